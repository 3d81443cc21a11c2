/*
 * Describes the XML form of PcrAreaMapComplexType in the fews namespace as a choice among three
 * elements: a GridDefinitionComplexType, a String locationId and a TimeSeriesSetComplexType. The
 * constructor sets the namespace and name on the base class, then registers one descriptor per
 * element, each with a default field validator.
 */
package nl.ixvodex.fews.castor;

/**
 * Class PcrAreaMapComplexTypeDescriptor: the XML form of PcrAreaMapComplexType: the grid of the set, as a grid definition, a grid location or a grid time series set.
 */
public class PcrAreaMapComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public PcrAreaMapComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("PcrAreaMapComplexType");
        // Choice compositor: an instance validates only when at most one of the three fields is
        // set.
        setCompositorAsChoice();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _gridDefinition
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.GridDefinitionComplexType.class, "_gridDefinition", "gridDefinition", org.exolab.castor.xml.NodeType.Element);
        // Besides getter and setter, the handler gets the GridDefinitionComplexType constructor as
        // a factory for new child objects, unlike the String field below.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(PcrAreaMapComplexType::getGridDefinition, PcrAreaMapComplexType::setGridDefinition, nl.ixvodex.fews.castor.GridDefinitionComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        // A FieldValidator with no settings adds no minimum occurrence, which fits a choice where
        // the other two fields stay empty.
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _locationId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_locationId", "locationId", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(PcrAreaMapComplexType::getLocationId, PcrAreaMapComplexType::setLocationId));
        // Only the String field is immutable; it is set whole through the setter rather than built
        // through a factory.
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _timeSeriesSet
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSeriesSetComplexType.class, "_timeSeriesSet", "timeSeriesSet", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(PcrAreaMapComplexType::getTimeSeriesSet, PcrAreaMapComplexType::setTimeSeriesSet, nl.ixvodex.fews.castor.TimeSeriesSetComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // Returns null: no access mode is declared.
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        // Class paired with this descriptor; namespace and XML name come from the base-class
        // setters in the constructor rather than from overridden getters.
        return nl.ixvodex.fews.castor.PcrAreaMapComplexType.class;
    }
}
