/*
 * Maps the eight PI time step unit names to enum constants. @XmlEnumValue gives JAXB the XML text
 * of each constant, and value() and fromValue() convert between text and constant by hand for
 * other callers.
 */
package nl.ixvodex.fews.master.mastercontroller.processes.systemalerter.alarmmodule.externalbindings;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * The units of a time step, as the PI schema names them.
 */
@XmlType(name = "TimeStepUnitEnumStringType")
@XmlEnum
public enum TimeStepUnitEnumStringType {

    @XmlEnumValue("second")
    SECOND("second"),
    @XmlEnumValue("minute")
    MINUTE("minute"),
    @XmlEnumValue("hour")
    HOUR("hour"),
    @XmlEnumValue("day")
    DAY("day"),
    @XmlEnumValue("week")
    WEEK("week"),
    @XmlEnumValue("month")
    MONTH("month"),
    @XmlEnumValue("year")
    YEAR("year"),
    @XmlEnumValue("nonequidistant")
    NONEQUIDISTANT("nonequidistant");
    private final String value;

    TimeStepUnitEnumStringType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Scans all constants in order and compares case-sensitively, so "hour" returns HOUR and
     * "Hour" throws.
     */
    public static TimeStepUnitEnumStringType fromValue(String v) {
        for (TimeStepUnitEnumStringType c : TimeStepUnitEnumStringType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        // A null argument also ends up here, because c.value.equals(null) is false for every
        // constant.
        throw new IllegalArgumentException(v);
    }
}
