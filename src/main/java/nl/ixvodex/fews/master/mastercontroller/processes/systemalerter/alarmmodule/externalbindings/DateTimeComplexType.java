/*
 * JAXB reads and writes the two XML attributes date and time straight into the fields, because
 * access is by field. The getters and setters only read and write those fields. Nothing here joins
 * the date and the time into one instant.
 */
package nl.ixvodex.fews.master.mastercontroller.processes.systemalerter.alarmmodule.externalbindings;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * A date and a time of day.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DateTimeComplexType")
public class DateTimeComplexType {
    /**
     * required = true is schema metadata only. Without schema validation, an unmarshalled date can
     * still be null.
     */
    @XmlAttribute(required = true)
    protected XMLGregorianCalendar date;
    @XmlAttribute(required = true)
    protected XMLGregorianCalendar time;

    public XMLGregorianCalendar getDate() {
        return date;
    }

    public void setDate(XMLGregorianCalendar value) {
        this.date = value;
    }

    public XMLGregorianCalendar getTime() {
        return time;
    }

    public void setTime(XMLGregorianCalendar value) {
        this.time = value;
    }
}
