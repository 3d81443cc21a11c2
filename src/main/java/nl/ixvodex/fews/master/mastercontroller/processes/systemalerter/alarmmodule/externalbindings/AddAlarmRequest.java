/*
 * JAXB binding for the AddAlarmRequest root element, which carries one required Diag child. Field
 * access means JAXB reads and writes the protected field directly, so the getter and setter are
 * only for Java callers.
 */
package nl.ixvodex.fews.master.mastercontroller.processes.systemalerter.alarmmodule.externalbindings;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "diag"
})
@XmlRootElement(name = "AddAlarmRequest")
public class AddAlarmRequest {

    @XmlElement(name = "Diag", required = true)
    protected DiagComplexType diag;

    public DiagComplexType getDiag() {
        return diag;
    }

    public void setDiag(DiagComplexType value) {
        this.diag = value;
    }

}
