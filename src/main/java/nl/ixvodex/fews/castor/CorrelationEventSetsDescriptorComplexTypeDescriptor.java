/*
 * Builds the Castor XML class descriptor for CorrelationEventSetsDescriptorComplexType, binding id
 * and name as XML attributes and description as a child element. Each field goes through the
 * getter and setter pair shown on that type, so reading a file fills the object through setId,
 * setDescription and setName. The sequence compositor orders only element content, and description
 * is the only element here.
 */
package nl.ixvodex.fews.castor;

/**
 * Class CorrelationEventSetsDescriptorComplexTypeDescriptor: the XML form of CorrelationEventSetsDescriptorComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class CorrelationEventSetsDescriptorComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public CorrelationEventSetsDescriptorComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("CorrelationEventSetsDescriptorComplexType");
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _id
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_id", "id", org.exolab.castor.xml.NodeType.Attribute);
        // No namespace is set on this attribute descriptor, unlike the description element. So id
        // is an unqualified attribute, while description is qualified with the package namespace.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(CorrelationEventSetsDescriptorComplexType::getId, CorrelationEventSetsDescriptorComplexType::setId));
        desc.setImmutable(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _description
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_description", "description", org.exolab.castor.xml.NodeType.Element);
        // description is an Element node, so its text sits in a child element rather than in an
        // attribute.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(CorrelationEventSetsDescriptorComplexType::getDescription, CorrelationEventSetsDescriptorComplexType::setDescription));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _name
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_name", "name", org.exolab.castor.xml.NodeType.Attribute);
        // name follows the same pattern as id: an attribute, with no namespace and a single value.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(CorrelationEventSetsDescriptorComplexType::getName, CorrelationEventSetsDescriptorComplexType::setName));
        desc.setImmutable(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.CorrelationEventSetsDescriptorComplexType.class;
    }
}
