/*
 * JAXB type for a period condition: an optional time zone, optional start, end and validity
 * bounds, optional start and end month-days, and repeatable monthDay, month and day values. Single
 * values use plain get/set. The three repeated lists are created on first access and have no
 * setters, so callers fill them through the getters.
 */
package nl.ixvodex.fews.master.mastercontroller.processes.systemalerter.alarmmodule.externalbindings;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PeriodConditionComplexType", propOrder = {
        "timeZone",
        "startDate",
        "endDate",
        "validBeforeDate",
        "validAfterDate",
        "startMonthDay",
        "endMonthDay",
        "monthDay",
        "month",
        "day"
})
public class PeriodConditionComplexType {

    // Boxed so an absent time zone element stays null instead of reading as 0.0.
    protected Double timeZone;
    // Optional date bounds; each is null when its element is missing.
    protected DateTimeComplexType startDate;
    protected DateTimeComplexType endDate;
    protected DateTimeComplexType validBeforeDate;
    protected DateTimeComplexType validAfterDate;
    // Optional month-day bounds held as XMLGregorianCalendar, null when not in the XML.
    protected XMLGregorianCalendar startMonthDay;
    protected XMLGregorianCalendar endMonthDay;
    // JAXB fills this list while unmarshalling; an absent element leaves it null until a getter
    // creates it.
    @XmlElement(required = true)
    protected List<XMLGregorianCalendar> monthDay;
    @XmlElement(required = true)
    protected List<XMLGregorianCalendar> month;
    @XmlElement(required = true)
    protected List<XMLGregorianCalendar> day;

    public Double getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(Double value) {
        this.timeZone = value;
    }

    public DateTimeComplexType getStartDate() {
        return startDate;
    }

    public void setStartDate(DateTimeComplexType value) {
        this.startDate = value;
    }

    public DateTimeComplexType getEndDate() {
        return endDate;
    }

    public void setEndDate(DateTimeComplexType value) {
        this.endDate = value;
    }

    public DateTimeComplexType getValidBeforeDate() {
        return validBeforeDate;
    }

    public void setValidBeforeDate(DateTimeComplexType value) {
        this.validBeforeDate = value;
    }

    public DateTimeComplexType getValidAfterDate() {
        return validAfterDate;
    }

    public void setValidAfterDate(DateTimeComplexType value) {
        this.validAfterDate = value;
    }

    public XMLGregorianCalendar getStartMonthDay() {
        return startMonthDay;
    }

    public void setStartMonthDay(XMLGregorianCalendar value) {
        this.startMonthDay = value;
    }

    public XMLGregorianCalendar getEndMonthDay() {
        return endMonthDay;
    }

    public void setEndMonthDay(XMLGregorianCalendar value) {
        this.endMonthDay = value;
    }

    // Returns the live list, creating it on first call, so an absent element reads as empty and
    // additions are written back on marshal.
    public List<XMLGregorianCalendar> getMonthDay() {
        if (monthDay == null) {
            monthDay = new ArrayList<XMLGregorianCalendar>();
        }
        return this.monthDay;
    }

    // Same lazy creation as getMonthDay: the caller mutates the returned list directly.
    public List<XMLGregorianCalendar> getMonth() {
        if (month == null) {
            month = new ArrayList<XMLGregorianCalendar>();
        }
        return this.month;
    }

    // Same lazy creation as the other lists: the result is never null.
    public List<XMLGregorianCalendar> getDay() {
        if (day == null) {
            day = new ArrayList<XMLGregorianCalendar>();
        }
        return this.day;
    }

}
