/*
 * Binds one process-data variable from XML through JAXB, holding its name, comment, data type and
 * its bit size and bit offset as ints, each stored by its setter unchanged.
 */
package nrmk.ethercat.eni;

import javax.xml.bind.annotation.XmlElement;

public class EniVariable {
    private String _Name;
    private String _Comment;
    private String _DataType;
    private int _BitSize;
    private int _BitOffs;

    @XmlElement(name = "Name")
    public String getName() {
        return _Name;
    }

    public void setName(String _Name) {
        this._Name = _Name;
    }

    @XmlElement(name = "Comment")
    public String getComment() {
        return _Comment;
    }

    public void setComment(String _Comment) {
        this._Comment = _Comment;
    }

    @XmlElement(name = "DataType")
    public String getDataType() {
        return _DataType;
    }

    public void setDataType(String _DataType) {
        this._DataType = _DataType;
    }

    /**
     * Sizes and offsets are counted in bits, and they stay 0 when their elements are absent.
     */
    @XmlElement(name = "BitSize")
    public int getBitSize() {
        return _BitSize;
    }

    public void setBitSize(int _BitSize) {
        this._BitSize = _BitSize;
    }

    @XmlElement(name = "BitOffs")
    public int getBitOffs() {
        return _BitOffs;
    }

    public void setBitOffs(int _BitOffs) {
        this._BitOffs = _BitOffs;
    }

}
