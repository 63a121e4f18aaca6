/*
 * Binds one TxPdo XML element through JAXB: the Sm value comes from an attribute, the index and
 * name from child elements, and the repeated Exclude and Entry elements from lists. Only the index
 * setter transforms its input; the others store what they get.
 */
package nrmk.ethercat.eni;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "TxPdo")
public class EniTxPdo {
    private String _Sm;
    private String _Index;
    private String _Name;
    /**
     * Both lists start empty, so a PDO with no Exclude or Entry children reads as empty lists
     * rather than null.
     */
    private List<String> _Excludes = new ArrayList<>();
    private List<EniEntry> _Entries = new ArrayList<>();

    @XmlAttribute(name = "Sm")
    public String getSm() {
        return _Sm;
    }

    public void setSm(String _Sm) {
        this._Sm = _Sm;
    }

    @XmlElement(name = "Index")
    public String getIndex() {
        return _Index;
    }

    /**
     * Swaps the first '0' in the index for '#', so "0x1A00" is stored as "#x1A00";
     * Dc.setAssignActivate does the reverse swap. A null index throws NullPointerException.
     */
    public void setIndex(String _Index) {
        this._Index = _Index.replaceFirst("0", "#");
    }

    @XmlElement(name = "Name")
    public String getName() {
        return _Name;
    }

    public void setName(String _Name) {
        this._Name = _Name;
    }

    @XmlElement(name = "Exclude")
    public List<String> getExcludes() {
        return _Excludes;
    }

    public void setExcludes(List<String> _Excludes) {
        this._Excludes = _Excludes;
    }

    @XmlElement(name = "Entry")
    public List<EniEntry> getEntries() {
        return _Entries;
    }

    public void setEntries(List<EniEntry> _Entries) {
        this._Entries = _Entries;
    }
}
