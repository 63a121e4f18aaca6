/*
 * Holds a device's distributed-clock settings: a list of op modes and an observable AssignActivate
 * string that follows them. Both constructors and setOpModes use the same rule: each op mode's
 * AssignActivate is parsed, and the last one that is non-zero becomes the Dc's value. When no op
 * modes are given, a single "Default" mode at 0x0300 is created.
 */
package nrmk.ethercat.model;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "Dc")
public class Dc {
    private List<OpMode> _opModes;
    private StringProperty _assignActivate;

    /**
     * Starts with one "Default" op mode whose AssignActivate is 0x0300, and mirrors that value in
     * this Dc's own property.
     */
    public Dc() {
        _opModes = new ArrayList<>();
        _assignActivate = new SimpleStringProperty();
        _opModes.clear();
        OpMode opMode = new OpMode();
        opMode.setName("Default");
        opMode.setDesc("Default OpMode");
        opMode.setAssignActivate("0x0300");
        this.setAssignActivate("0x0300");
        _opModes.add(opMode);
    }

    public Dc(Dc dc) {
        _opModes = new ArrayList<>();
        _assignActivate = new SimpleStringProperty();
        _opModes.clear();
        // A source with a null op-mode list gets the same single default mode as the no-argument
        // constructor.
        if (dc.getOpModes() == null) {
            OpMode opMode = new OpMode();
            opMode.setName("Default");
            opMode.setDesc("Default OpMode");
            opMode.setAssignActivate("0x0300");
            this.setAssignActivate("0x0300");
            _opModes.add(opMode);
        } else {
            for (OpMode opMode : dc.getOpModes()) {
                // Each op mode is deep-copied, so later edits to the copy leave the source Dc
                // alone.
                OpMode opMode2 = new OpMode(opMode);
                this._opModes.add(opMode2);
                String assignActivate = opMode2.getAssignActivate();
                // Text containing 'x' is parsed as hex from the character after 'x', so "0x0300"
                // gives 768 and "#x0300" also works; text without 'x' is parsed as decimal.
                // Non-numeric text throws NumberFormatException.
                int assignActivateVal = (assignActivate.indexOf('x') != -1)
                        ? Integer.parseInt(assignActivate.substring(assignActivate.indexOf('x') + 1), 16)
                        : Integer.parseInt(assignActivate);
                // Zero values are skipped, so with modes "0x0000" then "0x0300" the result is
                // "0x0300".
                if (assignActivateVal != 0) {
                    this.setAssignActivate(assignActivate);
                }
            }
        }
    }

    @XmlElement(name = "OpMode")
    public List<OpMode> getOpModes() {
        return _opModes;
    }

    /**
     * Follows the constructor's rule; if every mode is zero, the earlier AssignActivate is kept as
     * it was.
     */
    public void setOpModes(List<OpMode> opModes) {
        _opModes = opModes;
        for (OpMode opMode : _opModes) {
            String assignActivate = opMode.getAssignActivate();
            int assignActivateVal = (assignActivate.indexOf('x') != -1)
                    ? Integer.parseInt(assignActivate.substring(assignActivate.indexOf('x') + 1), 16)
                    : Integer.parseInt(assignActivate);
            if (assignActivateVal != 0) {
                this.setAssignActivate(assignActivate);
            }
        }
    }

    public String getAssignActivate() {
        return _assignActivate.get();
    }

    /**
     * Changes the first '#' to '0', undoing the mark that EniTxPdo.setIndex adds: "#x0300" becomes
     * "0x0300".
     */
    public void setAssignActivate(String assignActivate) {
        _assignActivate.set(assignActivate.replaceFirst("#", "0"));
    }

    public StringProperty getAssignActivateProperty() {
        return _assignActivate;
    }
}
