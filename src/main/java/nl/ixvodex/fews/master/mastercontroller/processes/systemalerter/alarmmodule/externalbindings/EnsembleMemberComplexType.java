/*
 * JAXB binds an ensemble member reference to two optional XML attributes, id and index, through
 * field access. Either one may be null, and nothing here requires one of them or forbids setting
 * both.
 */
package nl.ixvodex.fews.master.mastercontroller.processes.systemalerter.alarmmodule.externalbindings;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * One ensemble member, by id or index.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "EnsembleMemberComplexType")
public class EnsembleMemberComplexType {
    @XmlAttribute
    protected String id;
    /**
     * This is a boxed Integer, so an absent attribute stays null rather than turning into index 0.
     */
    @XmlAttribute
    protected Integer index;

    public String getId() {
        return id;
    }

    public void setId(String value) {
        this.id = value;
    }

    public Integer getIndex() {
        return index;
    }

    public void setIndex(Integer value) {
        this.index = value;
    }
}
