/*
 * JAXB type for a time step unit held as integer attributes: a required unit and an optional
 * divider that reads as 1 when absent.
 */
package nl.ixvodex.fews.master.mastercontroller.processes.systemalerter.alarmmodule.externalbindings;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TimeStepUnitComplexType")
public class TimeStepUnitComplexType {

    /**
     * Boxed so an absent divider attribute stays null and getDivider can substitute 1.
     */
    @XmlAttribute
    protected Integer divider;
    /**
     * Primitive int, so if the attribute is missing the field keeps 0 and no null check applies.
     */
    @XmlAttribute(required = true)
    protected int unit;

    /**
     * Unboxes the stored value, returning 1 when the divider attribute was absent, e.g. no divider
     * gives 1 and divider="4" gives 4.
     */
    public int getDivider() {
        if (divider == null) {
            return 1;
        } else {
            return divider;
        }
    }

    public void setDivider(Integer value) {
        this.divider = value;
    }

    public int getUnit() {
        return unit;
    }

    public void setUnit(int value) {
        this.unit = value;
    }

}
