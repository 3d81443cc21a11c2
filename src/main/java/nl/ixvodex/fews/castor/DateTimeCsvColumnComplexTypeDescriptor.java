/*
 * Tells Castor how to map DateTimeCsvColumnComplexType to XML in the fews namespace. name and
 * pattern become attributes, and displayName becomes a child element in the same namespace, with
 * children in sequence order. Each field's handler is built from the bean's own getter and setter
 * method references. getJavaClass ties this descriptor to that bean class.
 */
package nl.ixvodex.fews.castor;

/**
 * Class DateTimeCsvColumnComplexTypeDescriptor: the XML form of DateTimeCsvColumnComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class DateTimeCsvColumnComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public DateTimeCsvColumnComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("DateTimeCsvColumnComplexType");
        // The sequence compositor fixes the order of child elements, so any element field added
        // later must be added in the order the XML lists it.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _name
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_name", "name", org.exolab.castor.xml.NodeType.Attribute);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(DateTimeCsvColumnComplexType::getName, DateTimeCsvColumnComplexType::setName));
        // String values cannot change in place, so each String field is marked immutable.
        desc.setImmutable(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _displayName
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_displayName", "displayName", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(DateTimeCsvColumnComplexType::getDisplayName, DateTimeCsvColumnComplexType::setDisplayName));
        desc.setImmutable(true);
        // Only the element field gets a namespace; the two attribute descriptors set none.
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _pattern
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_pattern", "pattern", org.exolab.castor.xml.NodeType.Attribute);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(DateTimeCsvColumnComplexType::getPattern, DateTimeCsvColumnComplexType::setPattern));
        desc.setImmutable(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // Returning null means this descriptor sets no access mode of its own.
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.DateTimeCsvColumnComplexType.class;
    }
}
