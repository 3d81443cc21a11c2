/*
 * JAXB binds a key/value pair of strings as required XML attributes through field access.
 * PropertiesComplexType stores instances of this class under the element name string.
 */
package nl.ixvodex.fews.master.mastercontroller.processes.systemalerter.alarmmodule.externalbindings;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * A named string property.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "StringPropertyComplexType")
public class StringPropertyComplexType {
    @XmlAttribute(required = true)
    protected String key;
    /**
     * An empty string is a valid value and stays distinct from null. A null value is marshalled
     * with no value attribute at all.
     */
    @XmlAttribute(required = true)
    protected String value;

    public String getKey() {
        return key;
    }

    public void setKey(String value) {
        this.key = value;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
