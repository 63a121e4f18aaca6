/*
 * Holds shared integer and byte constants in separate groups: PDO mode values stored by Entry,
 * domain and configuration modes, EtherCAT mode flags, character codes and a command byte. Domain
 * uses DOMAIN_OUTPUT as the default type for every new domain.
 */
package nrmk.ethercat.model;

/**
 * EtherCAT Word Constants
 */
public class EtherCAT {

	public static final String ICON_DIR = "res/NRMKEcatToolIcon.png";
	
	// -------------------------------------------------------------------------------------------
	// PDO Mode
	// -------------------------------------------------------------------------------------------
	public static final int NONE	= 0;
	/**
	 * These PDO mode values share numbers with DOMAIN_INPUT and DOMAIN_OUTPUT, so the field that
	 * holds a value decides what it means.
	 */
	public static final int MODE_TxPDO	= 1;
	public static final int MODE_RxPDO	= 2;
	
	// End of PDO Mode ==========================================================================
	
	
	
	// -------------------------------------------------------------------------------------------
	// Domain Mode
	// -------------------------------------------------------------------------------------------
	public static final int DOMAIN_INPUT 			= 1;
	/**
	 * The Domain constructors set this as the starting type.
	 */
	public static final int DOMAIN_OUTPUT 			= 2;
	public static final int SLAVE_CONFIGURATION 	= 3;
	public static final int DOMAIN_CONFIGURATION	= 4;
	// End of Domain Mode ==========================================================================
	
	
	// -------------------------------------------------------------------------------------------
	// EtherCAT Mode State
	// -------------------------------------------------------------------------------------------
	public static final int ETHERCAT_MODE_COE = 1;
	public static final int ETHERCAT_MODE_DC = 2;
	
	
	// -------------------------------------------------------------------------------------------
	// Codes

    public static final byte CODE_B = 'B';
    /**
     * Each code is the byte value of its character literal, so 'E' is stored as the same number
     * the char has.
     */
    public static final byte CODE_E = 'E';
    public static final byte CODE_N = 'N';
    public static final byte CODE_O = 'O';
    public static final byte CODE_R = 'R';
    public static final byte CODE_S = 'S';
    
	// -------------------------------------------------------------------------------------------
    // Commands
    // Note: all command constants are lower than the code constants
	public static final byte CMD_CLOSE	= 0x01;
	
}
