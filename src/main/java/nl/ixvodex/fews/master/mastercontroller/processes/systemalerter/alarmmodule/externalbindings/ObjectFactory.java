/*
 * Registry that JAXB uses to build each bound type of this package when unmarshalling. Each create
 * method returns a fresh, empty instance. The one @XmlElementDecl method declares a global Diag
 * element, so a DiagComplexType can also be marshalled on its own, wrapped in a JAXBElement.
 */
package nl.ixvodex.fews.master.mastercontroller.processes.systemalerter.alarmmodule.externalbindings;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory {

    /**
     * Qualified name for the global Diag element; it must match the namespace set in package-info,
     * or Diag would be written and read under a different namespace.
     */
    private final static QName _Diag_QNAME = new QName("http://www.ixvodex.nl/fews/PI", "Diag");

    /**
     * JAXB instantiates the registry reflectively, so it needs this public no-argument
     * constructor.
     */
    public ObjectFactory() {
    }

    public AddAlarmResponseLine createAddAlarmResponseLine() {
        return new AddAlarmResponseLine();
    }

    public GlobalTableComplexType createGlobalTableComplexType() {
        return new GlobalTableComplexType();
    }

    public ColumnIdsComplexType createColumnIdsComplexType() {
        return new ColumnIdsComplexType();
    }

    public LineComplexType createLineComplexType() {
        return new LineComplexType();
    }

    public ColumnTypesComplexType createColumnTypesComplexType() {
        return new ColumnTypesComplexType();
    }

    public BoolPropertyComplexType createBoolPropertyComplexType() {
        return new BoolPropertyComplexType();
    }

    public PeriodConditionComplexType createPeriodConditionComplexType() {
        return new PeriodConditionComplexType();
    }

    public TimeStepUnitComplexType createTimeStepUnitComplexType() {
        return new TimeStepUnitComplexType();
    }

    public PropertiesComplexType createPropertiesComplexType() {
        return new PropertiesComplexType();
    }

    public AddAlarmResponse createAddAlarmResponse() {
        return new AddAlarmResponse();
    }

    public FloatPropertyComplexType createFloatPropertyComplexType() {
        return new FloatPropertyComplexType();
    }

    public IntPropertyComplexType createIntPropertyComplexType() {
        return new IntPropertyComplexType();
    }

    public DateTimeComplexType createDateTimeComplexType() {
        return new DateTimeComplexType();
    }

    public RowComplexType createRowComplexType() {
        return new RowComplexType();
    }

    public AddAlarmRequest createAddAlarmRequest() {
        return new AddAlarmRequest();
    }

    public DiagComplexType createDiagComplexType() {
        return new DiagComplexType();
    }

    public StringPropertyComplexType createStringPropertyComplexType() {
        return new StringPropertyComplexType();
    }

    public EnsembleMemberComplexType createEnsembleMemberComplexType() {
        return new EnsembleMemberComplexType();
    }

    public EnsembleMemberRangeComplexType createEnsembleMemberRangeComplexType() {
        return new EnsembleMemberRangeComplexType();
    }

    public TimeStepComplexType createTimeStepComplexType() {
        return new TimeStepComplexType();
    }

    /**
     * Scope null in the JAXBElement constructor means a global element, so the result marshals as
     * a top-level Diag element using the declared type DiagComplexType.
     */
    @XmlElementDecl(namespace = "http://www.ixvodex.nl/fews/PI", name = "Diag")
    public JAXBElement<DiagComplexType> createDiag(DiagComplexType value) {
        return new JAXBElement<DiagComplexType>(_Diag_QNAME, DiagComplexType.class, null, value);
    }

}
