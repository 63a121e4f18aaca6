/*
 * Reverses the byte order of primitive values, and of primitive arrays element by element in
 * place. The float and double versions swap the raw IEEE bit pattern rather than the numeric
 * value. ClientSocketComm swaps each float before DataOutputStream.writeFloat, which writes
 * big-endian, so the bytes reach the wire little-endian.
 */
package nrmk.ethercat.socketcomm;

public class ByteSwapper {
	public static short swap(short value) {
        int b1 = value & 0xff;
        int b2 = (value >> 8) & 0xff;
        // Example: 0x1234 gives b1 = 0x34 and b2 = 0x12, so the result is 0x3412; the cast keeps
        // the low 16 bits.
        return (short) (b1 << 8 | b2 << 0);
    }

    public static int swap(int value) {
        // The 0xff mask is needed because >> sign-extends: 0x80000000 >> 24 is 0xFFFFFF80, and
        // masking leaves 0x80.
        int b1 = (value >> 0) & 0xff;
        int b2 = (value >> 8) & 0xff;
        int b3 = (value >> 16) & 0xff;
        int b4 = (value >> 24) & 0xff;

        return b1 << 24 | b2 << 16 | b3 << 8 | b4 << 0;
    }

    public static long swap(long value) {
        // The 0xff literal is widened to long, so each mask keeps exactly one byte before it is
        // shifted back into place.
        long b1 = (value >> 0) & 0xff;
        long b2 = (value >> 8) & 0xff;
        long b3 = (value >> 16) & 0xff;
        long b4 = (value >> 24) & 0xff;
        long b5 = (value >> 32) & 0xff;
        long b6 = (value >> 40) & 0xff;
        long b7 = (value >> 48) & 0xff;
        long b8 = (value >> 56) & 0xff;
        
        return b1 << 56 | b2 << 48 | b3 << 40 | b4 << 32
             | b5 << 24 | b6 << 16 | b7 << 8 | b8 << 0;
    }

    public static float swap(float value) {
        // The swapped bits usually do not form a meaningful float; they only matter as the bytes
        // another reader will decode.
        int intValue = Float.floatToIntBits(value);
        intValue = swap(intValue);
        return Float.intBitsToFloat(intValue);
    }

    public static double swap(double value) {
        long longValue = Double.doubleToLongBits(value);
        longValue = swap(longValue);
        return Double.longBitsToDouble(longValue);
    }

    /**
     * Each element is overwritten in the caller's array; an empty array is left unchanged, and a
     * null array throws NullPointerException.
     */
    public static void swap(short[] array) {
        for (int i = 0; i < array.length; i++)
            array[i] = swap(array[i]);
    }

    public static void swap(int[] array) {
        for (int i = 0; i < array.length; i++)
            array[i] = swap(array[i]);
    }

    public static void swap(long[] array) {
        for (int i = 0; i < array.length; i++)
            array[i] = swap(array[i]);
    }

    public static void swap(float[] array) {
        for (int i = 0; i < array.length; i++)
            array[i] = swap(array[i]);
    }

    public static void swap(double[] array) {
        for (int i = 0; i < array.length; i++)
            array[i] = swap(array[i]);
    }
}
