/*
 * Describes to Castor how LocationLoopComplexType maps to XML in the fews namespace, as three
 * child elements in sequence: a repeatable locationRelationId, a single locationSetId and an
 * optional boolean includeChildren. Each field descriptor pairs an XML name with a handler built
 * from accessor method references on the bound class. Marshalling reads values through the
 * getters, and unmarshalling writes them through the setter or adder.
 */
package nl.ixvodex.fews.castor;

/**
 * Class LocationLoopComplexTypeDescriptor: the XML form of LocationLoopComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class LocationLoopComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public LocationLoopComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("LocationLoopComplexType");
        // With a sequence compositor, the order in which descriptors are added below is the order
        // of the child elements.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _locationRelationIdList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_locationRelationIdList", "locationRelationId", org.exolab.castor.xml.NodeType.Element);
        // Each locationRelationId element read is passed to addLocationRelationId, and the whole
        // list is read back through getLocationRelationId; the multivalued flag lets the element
        // repeat.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<LocationLoopComplexType, java.lang.String>(LocationLoopComplexType::getLocationRelationId, LocationLoopComplexType::addLocationRelationId));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _locationSetId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_locationSetId", "locationSetId", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(LocationLoopComplexType::getLocationSetId, LocationLoopComplexType::setLocationSetId));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _includeChildren
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(boolean.class, "_includeChildren", "includeChildren", org.exolab.castor.xml.NodeType.Element);
        // Because includeChildren is a primitive boolean, the has and delete methods let the
        // handler tell an unset value apart from false.
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(LocationLoopComplexType::getIncludeChildren, LocationLoopComplexType::hasIncludeChildren, LocationLoopComplexType::setIncludeChildren, LocationLoopComplexType::deleteIncludeChildren));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // Returning null leaves no access mode specified for this class.
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        // This is the class Castor instantiates and fills when unmarshalling this XML type.
        return nl.ixvodex.fews.castor.LocationLoopComplexType.class;
    }
}
