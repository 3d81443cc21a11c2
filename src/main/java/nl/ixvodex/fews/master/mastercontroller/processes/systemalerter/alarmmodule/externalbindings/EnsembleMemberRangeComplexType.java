/*
 * JAXB binds the optional start and end attributes of a member range through field access. Nothing
 * checks that start is at most end, or that either one is set.
 */
package nl.ixvodex.fews.master.mastercontroller.processes.systemalerter.alarmmodule.externalbindings;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * A range of ensemble member indices, start and end included.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "EnsembleMemberRangeComplexType")
public class EnsembleMemberRangeComplexType {
    /**
     * Both bounds are boxed, so an absent attribute reads as null, which is distinct from index 0.
     */
    @XmlAttribute
    protected Integer start;
    @XmlAttribute
    protected Integer end;

    public Integer getStart() {
        return start;
    }

    public void setStart(Integer value) {
        this.start = value;
    }

    public Integer getEnd() {
        return end;
    }

    public void setEnd(Integer value) {
        this.end = value;
    }
}
