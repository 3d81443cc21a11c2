/*
 * Maps the result strings "error", "ok" and "warning" of a response line to constants, and back
 * through value().
 */
package nl.ixvodex.fews.master.mastercontroller.processes.systemalerter.alarmmodule.externalbindings;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;

@XmlEnum
public enum AddAlarmResponseLineResultEnum {

    @XmlEnumValue("error")
    ERROR("error"),
    @XmlEnumValue("ok")
    OK("ok"),
    @XmlEnumValue("warning")
    WARNING("warning");
    private final String value;

    AddAlarmResponseLineResultEnum(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Matches the exact XML string case-sensitively: "ok" gives OK but "OK" throws
     * IllegalArgumentException; a null argument matches no constant, so v.toString() throws
     * NullPointerException.
     */
    public static AddAlarmResponseLineResultEnum fromValue(String v) {
        for (AddAlarmResponseLineResultEnum c : AddAlarmResponseLineResultEnum.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v.toString());
    }

}
