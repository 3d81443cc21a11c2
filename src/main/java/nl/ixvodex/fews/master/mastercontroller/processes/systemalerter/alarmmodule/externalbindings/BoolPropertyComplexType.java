/*
 * Binds a key and a value, both as XML attributes named after the fields and both marked required.
 */
package nl.ixvodex.fews.master.mastercontroller.processes.systemalerter.alarmmodule.externalbindings;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * A named bool property.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "BoolPropertyComplexType")
public class BoolPropertyComplexType {
    @XmlAttribute(required = true)
    protected String key;
    /**
     * A boxed Boolean, so the getter returns null rather than false when the attribute was never
     * set or read.
     */
    @XmlAttribute(required = true)
    protected Boolean value;

    public String getKey() {
        return key;
    }

    public void setKey(String value) {
        this.key = value;
    }

    public Boolean getValue() {
        return value;
    }

    public void setValue(Boolean value) {
        this.value = value;
    }
}
