/*
 * JAXB binding for the AddAlarmResponse root element, holding a repeated responseline element with
 * one AddAlarmResponseLine per entry.
 */
package nl.ixvodex.fews.master.mastercontroller.processes.systemalerter.alarmmodule.externalbindings;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "responseline"
})
@XmlRootElement(name = "AddAlarmResponse")
public class AddAlarmResponse {

    @XmlElement(required = true)
    protected List<AddAlarmResponseLine> responseline;

    // Creates the list on first call and returns the live list itself, so callers add lines
    // through it, as there is no setter; an empty response yields an empty list, not null.
    public List<AddAlarmResponseLine> getResponseline() {
        if (responseline == null) {
            responseline = new ArrayList<AddAlarmResponseLine>();
        }
        return this.responseline;
    }

}
