/*
 * JAXB binds a key/value pair with a float value, both as required XML attributes with field
 * access. PropertiesComplexType holds instances of this class under the element name float.
 */
package nl.ixvodex.fews.master.mastercontroller.processes.systemalerter.alarmmodule.externalbindings;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * A named float property.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "FloatPropertyComplexType")
public class FloatPropertyComplexType {
    @XmlAttribute(required = true)
    protected String key;
    /**
     * This is a boxed Float, so getValue can return null when the document was not validated, and
     * unboxing that null throws NullPointerException.
     */
    @XmlAttribute(required = true)
    protected Float value;

    public String getKey() {
        return key;
    }

    public void setKey(String value) {
        this.key = value;
    }

    public Float getValue() {
        return value;
    }

    public void setValue(Float value) {
        this.value = value;
    }
}
