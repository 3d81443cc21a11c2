/*
 * JAXB binds a key/value pair with an int value, both as required XML attributes with field
 * access. PropertiesComplexType holds instances of this class under the element name int.
 */
package nl.ixvodex.fews.master.mastercontroller.processes.systemalerter.alarmmodule.externalbindings;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * A named int property.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "IntPropertyComplexType")
public class IntPropertyComplexType {
    @XmlAttribute(required = true)
    protected String key;
    /**
     * This is a boxed Integer, so getValue can return null, and unboxing it to int then throws
     * NullPointerException.
     */
    @XmlAttribute(required = true)
    protected Integer value;

    public String getKey() {
        return key;
    }

    public void setKey(String value) {
        this.key = value;
    }

    public Integer getValue() {
        return value;
    }

    public void setValue(Integer value) {
        this.value = value;
    }
}
