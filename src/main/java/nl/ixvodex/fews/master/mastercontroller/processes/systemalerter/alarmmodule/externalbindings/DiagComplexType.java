package nl.ixvodex.fews.master.mastercontroller.processes.systemalerter.alarmmodule.externalbindings;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The diagnostics lines of a PI diag document (pi_diag.xsd), sent as the alarms of an AddAlarm request.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DiagComplexType", propOrder = {"line"})
public class DiagComplexType {
    @XmlElement(required = true)
    protected List<LineComplexType> line;
    @XmlAttribute
    protected Double version;

    public Double getVersion() {
        return version;
    }

    public void setVersion(Double value) {
        this.version = value;
    }

    /** The live list, made empty on first use. */
    public List<LineComplexType> getLine() {
        if (line == null) {
            line = new ArrayList<LineComplexType>();
        }
        return this.line;
    }
}
