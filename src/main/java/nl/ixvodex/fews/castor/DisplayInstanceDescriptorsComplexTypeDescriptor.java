/*
 * Describes to Castor the XML form of DisplayInstanceDescriptorsComplexType, a container with a
 * version attribute and a repeated list of displayInstanceDescriptor child elements. Each child
 * element is mapped to a DisplayInstanceDescriptorComplexType bean, whose own descriptor covers
 * that child's attributes and elements.
 */
package nl.ixvodex.fews.castor;

/**
 * Class DisplayInstanceDescriptorsComplexTypeDescriptor: the XML form of DisplayInstanceDescriptorsComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class DisplayInstanceDescriptorsComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public DisplayInstanceDescriptorsComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("DisplayInstanceDescriptorsComplexType");
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _version
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_version", "version", org.exolab.castor.xml.NodeType.Attribute);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(DisplayInstanceDescriptorsComplexType::getVersion, DisplayInstanceDescriptorsComplexType::setVersion));
        desc.setImmutable(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _displayInstanceDescriptorList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.DisplayInstanceDescriptorComplexType.class, "_displayInstanceDescriptorList", "displayInstanceDescriptor", org.exolab.castor.xml.NodeType.Element);
        // The list handler reads through getDisplayInstanceDescriptor, builds each new item with
        // the no-argument constructor, and appends it with addDisplayInstanceDescriptor; three
        // child elements give three add calls in document order.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<DisplayInstanceDescriptorsComplexType, nl.ixvodex.fews.castor.DisplayInstanceDescriptorComplexType>(DisplayInstanceDescriptorsComplexType::getDisplayInstanceDescriptor, DisplayInstanceDescriptorsComplexType::addDisplayInstanceDescriptor, nl.ixvodex.fews.castor.DisplayInstanceDescriptorComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Multivalued lets displayInstanceDescriptor repeat; unlike the version field, this
        // descriptor is not marked immutable.
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    /**
     * Names the container class that this descriptor maps to XML.
     */
    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.DisplayInstanceDescriptorsComplexType.class;
    }
}
