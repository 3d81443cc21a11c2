/*
 * Maps the DisplayDescriptorsComplexType container to XML as a version attribute followed by any
 * number of displayDescriptor elements, each holding one DisplayDescriptorComplexType. The version
 * field works the same way as the String fields of the other descriptors. The list field relies on
 * a factory and an adder instead of a plain setter.
 */
package nl.ixvodex.fews.castor;

/**
 * Class DisplayDescriptorsComplexTypeDescriptor: the XML form of DisplayDescriptorsComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class DisplayDescriptorsComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public DisplayDescriptorsComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("DisplayDescriptorsComplexType");
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _version
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_version", "version", org.exolab.castor.xml.NodeType.Attribute);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(DisplayDescriptorsComplexType::getVersion, DisplayDescriptorsComplexType::setVersion));
        desc.setImmutable(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _displayDescriptorList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.DisplayDescriptorComplexType.class, "_displayDescriptorList", "displayDescriptor", org.exolab.castor.xml.NodeType.Element);
        // When unmarshalling, the constructor reference creates one new
        // DisplayDescriptorComplexType per displayDescriptor element and hands it to
        // addDisplayDescriptor. When marshalling, the entries are read back through
        // getDisplayDescriptor.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<DisplayDescriptorsComplexType, nl.ixvodex.fews.castor.DisplayDescriptorComplexType>(DisplayDescriptorsComplexType::getDisplayDescriptor, DisplayDescriptorsComplexType::addDisplayDescriptor, nl.ixvodex.fews.castor.DisplayDescriptorComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Multivalued lets the element repeat. With zero occurrences the adder is never called.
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
        return nl.ixvodex.fews.castor.DisplayDescriptorsComplexType.class;
    }
}
