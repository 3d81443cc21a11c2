/*
 * Tells Castor how DisplayInstanceDescriptorComplexType maps to XML in the fews namespace. The
 * constructor registers one field descriptor per property, and each descriptor binds an XML name
 * and node type to the type's getter and setter. id and name become attributes. description and
 * displayId become namespace-qualified child elements, read and written in the order they are
 * registered.
 */
package nl.ixvodex.fews.castor;

/**
 * Class DisplayInstanceDescriptorComplexTypeDescriptor: the XML form of DisplayInstanceDescriptorComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class DisplayInstanceDescriptorComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public DisplayInstanceDescriptorComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("DisplayInstanceDescriptorComplexType");
        // A sequence compositor makes the child elements follow the order of the
        // addFieldDescriptor calls below, so description must come before displayId; moving a
        // block changes the element order expected in the document.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _id
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_id", "id", org.exolab.castor.xml.NodeType.Attribute);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(DisplayInstanceDescriptorComplexType::getId, DisplayInstanceDescriptorComplexType::setId));
        // The String value is marked immutable, so it is set as a whole value rather than changed
        // in place.
        desc.setImmutable(true);
        desc.setMultivalued(false);
        // Each descriptor gets its own fresh FieldValidator, with no extra constraints configured
        // here.
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _description
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_description", "description", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(DisplayInstanceDescriptorComplexType::getDescription, DisplayInstanceDescriptorComplexType::setDescription));
        desc.setImmutable(true);
        // Element fields carry the fews namespace, so a description element in any other namespace
        // does not match this field.
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _name
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_name", "name", org.exolab.castor.xml.NodeType.Attribute);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(DisplayInstanceDescriptorComplexType::getName, DisplayInstanceDescriptorComplexType::setName));
        desc.setImmutable(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _displayId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_displayId", "displayId", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(DisplayInstanceDescriptorComplexType::getDisplayId, DisplayInstanceDescriptorComplexType::setDisplayId));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    /**
     * No access mode is given for this descriptor; null is returned instead of an AccessMode
     * value.
     */
    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    /**
     * Ties the descriptor back to the bean class whose accessors the handlers above call.
     */
    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.DisplayInstanceDescriptorComplexType.class;
    }
}
