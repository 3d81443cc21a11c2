/*
 * Holds, for JAXB, the alarm module's outcome for one request line: an optional code, a required
 * result and an optional description, each an XML attribute named after its field.
 */
package nl.ixvodex.fews.master.mastercontroller.processes.systemalerter.alarmmodule.externalbindings;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * The alarm module's result for one line of the request, by its code.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AddAlarmResponseLine")
public class AddAlarmResponseLine {
    @XmlAttribute
    protected String code;
    /**
     * Required in the schema sense only; without schema validation an unmarshalled instance still
     * holds null here when the attribute is absent.
     */
    @XmlAttribute(required = true)
    protected AddAlarmResponseLineResultEnum result;
    @XmlAttribute
    protected String description;

    public String getCode() {
        return code;
    }

    public void setCode(String value) {
        this.code = value;
    }

    public AddAlarmResponseLineResultEnum getResult() {
        return result;
    }

    public void setResult(AddAlarmResponseLineResultEnum value) {
        this.result = value;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String value) {
        this.description = value;
    }
}
