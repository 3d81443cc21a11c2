/*
 * JAXB binds one diagnostics line to XML attributes through field access. Level and description
 * are marked required, while source and code are optional. DiagComplexType gathers these objects
 * in its line list.
 */
package nl.ixvodex.fews.master.mastercontroller.processes.systemalerter.alarmmodule.externalbindings;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * One diagnostics line: level, description, source and code.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "LineComplexType")
public class LineComplexType {
    /**
     * level is a primitive int, so an absent level reads as 0 instead of null, unlike the boxed
     * values of the sibling types.
     */
    @XmlAttribute(required = true)
    protected int level;
    @XmlAttribute(required = true)
    protected String description;
    /**
     * source and code are optional, so either can be null after unmarshalling, and JAXB leaves a
     * null attribute out when marshalling.
     */
    @XmlAttribute
    protected String source;
    @XmlAttribute
    protected String code;

    public int getLevel() {
        return level;
    }

    public void setLevel(int value) {
        this.level = value;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String value) {
        this.description = value;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String value) {
        this.source = value;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String value) {
        this.code = value;
    }
}
