/*
 * JAXB type for a time step given by a required unit attribute and optional multiplier and divider
 * attributes. The getters replace an absent multiplier or divider with 1.
 */
package nl.ixvodex.fews.master.mastercontroller.processes.systemalerter.alarmmodule.externalbindings;

import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TimeStepComplexType")
public class TimeStepComplexType {

    @XmlAttribute
    protected BigInteger divider;
    @XmlAttribute
    protected BigInteger multiplier;
    @XmlAttribute(required = true)
    protected TimeStepUnitEnumStringType unit;

    /**
     * An absent divider reads as 1, e.g. a step with multiplier="15" and no divider gives
     * getDivider() 1; the field stays null, so the default is not written out on marshal.
     */
    public BigInteger getDivider() {
        if (divider == null) {
            return new BigInteger("1");
        } else {
            return divider;
        }
    }

    public void setDivider(BigInteger value) {
        this.divider = value;
    }

    /**
     * Same defaulting as getDivider: a missing multiplier returns a new BigInteger of 1, and the
     * stored field is left null.
     */
    public BigInteger getMultiplier() {
        if (multiplier == null) {
            return new BigInteger("1");
        } else {
            return multiplier;
        }
    }

    public void setMultiplier(BigInteger value) {
        this.multiplier = value;
    }

    public TimeStepUnitEnumStringType getUnit() {
        return unit;
    }

    public void setUnit(TimeStepUnitEnumStringType value) {
        this.unit = value;
    }

}
