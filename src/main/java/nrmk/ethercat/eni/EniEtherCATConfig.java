/*
 * The root element of the ENI file. It creates an empty EniConfig and fills in a schema file name,
 * a format version and the XML Schema instance namespace, all written as attributes of
 * EtherCATConfig.
 */
package nrmk.ethercat.eni;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Class for the ENI EtherCATConfig root element.
 */
@XmlRootElement(name = "EtherCATConfig")
public class EniEtherCATConfig {
	/** Private fields */
	private EniConfig _Config;
	private String _SchemaLocation;
	private String _Version;
	private String _xsi;

	/** Constructors */
	public EniEtherCATConfig() {
		// Creating the Config here is what lets ENISavingController call getConfig() without
		// checking for null.
		_Config = new EniConfig();

		_SchemaLocation = "EtherCATConfig.xsd";
		_Version = "1.3";
		// Both prefixed names, xmlns:xsi and xsi:noNamespaceSchemaLocation, are given literally as
		// attribute names rather than through JAXB namespace settings.
		_xsi = "http://www.w3.org/2001/XMLSchema-instance";
	}

	/** Schema Location */
	@XmlAttribute(name = "xsi:noNamespaceSchemaLocation")
	public String getSchemaLocation() {
		return _SchemaLocation;
	}

	public void setSchemaLocation(String value) {
		_SchemaLocation = value;
	}

	/** Version */
	@XmlAttribute(name = "Version")
	public String getVersion() {
		return _Version;
	}

	public void setVersion(String value) {
		_Version = value;
	}

	/** Schema XSI */
	@XmlAttribute(name = "xmlns:xsi")
	public String getXsi() {
		return _xsi;
	}

	public void setXsi(String value) {
		_xsi = value;
	}

	/** Config */
	@XmlElement(name = "Config")
	public EniConfig getConfig() {
		return _Config;
	}

	public void setConfig(EniConfig value) {
		_Config = value;
	}
}
