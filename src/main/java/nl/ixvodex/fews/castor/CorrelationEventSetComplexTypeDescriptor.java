/*
 * Builds the Castor XML class descriptor for CorrelationEventSetComplexType, using that type name
 * and the package namespace. The constructor registers fields in this order: parameterId and
 * locationId as single String child elements handled through the type's getter and setter, then
 * event as a repeating element handled through getEvent and addEvent. getJavaClass ties the
 * descriptor to the bound class.
 */
package nl.ixvodex.fews.castor;

/**
 * Class CorrelationEventSetComplexTypeDescriptor: the XML form of CorrelationEventSetComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class CorrelationEventSetComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public CorrelationEventSetComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("CorrelationEventSetComplexType");
        // With a sequence compositor, the element order follows the order of the
        // addFieldDescriptor calls below, so reordering those calls changes the element order.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _parameterId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_parameterId", "parameterId", org.exolab.castor.xml.NodeType.Element);
        // The compiler checks method references, so renaming getParameterId or setParameterId
        // makes this line fail at build time.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(CorrelationEventSetComplexType::getParameterId, CorrelationEventSetComplexType::setParameterId));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _locationId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_locationId", "locationId", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(CorrelationEventSetComplexType::getLocationId, CorrelationEventSetComplexType::setLocationId));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _eventList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.CorrelationEventComplexType.class, "_eventList", "event", org.exolab.castor.xml.NodeType.Element);
        // No setter is passed for the list. Entries are added one by one through addEvent, and
        // getEvent is the read side.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<CorrelationEventSetComplexType, nl.ixvodex.fews.castor.CorrelationEventComplexType>(CorrelationEventSetComplexType::getEvent, CorrelationEventSetComplexType::addEvent, nl.ixvodex.fews.castor.CorrelationEventComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // This field is multivalued and not marked immutable, unlike the two String fields, so
        // each repeated event element becomes one list entry.
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.CorrelationEventSetComplexType.class;
    }
}
