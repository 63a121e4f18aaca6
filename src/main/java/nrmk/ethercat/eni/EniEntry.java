/*
 * Holds one PDO entry as strings written as child elements of Entry. Only the index is changed on
 * the way in.
 */
package nrmk.ethercat.eni;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Class for the ENI PDO Entry element.
 */
@XmlRootElement(name = "Entry")
public class EniEntry {
	/** Private fields */
	private String _Index;
	private String _SubIndex;
	private String _BitLen;
	private String _Name;
	/**
	 * ENISavingController never sets this field, so it stays null and no Comment element is
	 * written for the entries it builds.
	 */
	private String _Comment;
	private String _DataType;

	/** Index */
	@XmlElement(name = "Index")
	public String getIndex() {
		return _Index;
	}

	public void setIndex(String value) {
		// Replaces the first '0' character with '#', so "0x6041" is stored as "#x6041". A null
		// value throws NullPointerException.
		_Index = value.replaceFirst("0", "#");
	}

	/** Sub Index */
	@XmlElement(name = "SubIndex")
	public String getSubIndex() {
		return _SubIndex;
	}

	public void setSubIndex(String value) {
		_SubIndex = value;
	}

	/** Bit Length */
	@XmlElement(name = "BitLen")
	public String getBitLen() {
		return _BitLen;
	}

	public void setBitLen(String value) {
		_BitLen = value;
	}

	/** Name */
	@XmlElement(name = "Name")
	public String getName() {
		return _Name;
	}

	public void setName(String value) {
		_Name = value;
	}

	/** Comment */
	@XmlElement(name = "Comment")
	public String getComment() {
		return _Comment;
	}

	public void setComment(String value) {
		_Comment = value;
	}

	/** Data Type */
	@XmlElement(name = "DataType")
	public String getDataType() {
		return _DataType;
	}

	public void setDataType(String value) {
		_DataType = value;
	}
}
