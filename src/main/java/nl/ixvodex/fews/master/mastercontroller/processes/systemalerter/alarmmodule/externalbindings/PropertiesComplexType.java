/*
 * JAXB binds an optional description element followed by a mixed list of typed properties.
 * @XmlElements picks the Java class from each child element's name, so string, int, float and bool
 * elements become the four property classes. All of them share one list in document order.
 */
package nl.ixvodex.fews.master.mastercontroller.processes.systemalerter.alarmmodule.externalbindings;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlType;

/**
 * Named properties of the types string, int, float and bool, in document order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PropertiesComplexType", propOrder = {"description", "stringOrIntOrFloat"})
public class PropertiesComplexType {
    protected String description;
    // Entries are typed as Object, so callers tell them apart by instanceof against the four
    // listed classes, whose order follows the XML.
    @XmlElements({@XmlElement(name = "string", type = StringPropertyComplexType.class), @XmlElement(name = "int", type = IntPropertyComplexType.class), @XmlElement(name = "float", type = FloatPropertyComplexType.class), @XmlElement(name = "bool", type = BoolPropertyComplexType.class)})
    protected List<Object> stringOrIntOrFloat;

    public String getDescription() {
        return description;
    }

    public void setDescription(String value) {
        this.description = value;
    }

    /** The live list, made empty on first use. */
    public List<Object> getStringOrIntOrFloat() {
        // The class has no setter, so JAXB and callers fill the list through this getter. The list
        // returned is the field itself, so any change to it changes this object.
        if (stringOrIntOrFloat == null) {
            stringOrIntOrFloat = new ArrayList<Object>();
        }
        return this.stringOrIntOrFloat;
    }
}
