/*
 * Maps LookupDisplayComplexType to and from XML for Castor. The layout is a version attribute,
 * then an optional general element read into a LookupDisplayGeneralComplexType, then any number of
 * lookupDisplayDescriptor elements collected through addLookupDisplayDescriptor. Each field
 * reaches the object through method references. The nested element types are laid out by
 * LookupDisplayGeneralComplexTypeDescriptor and LookupDisplayDescriptorComplexTypeDescriptor.
 */
package nl.ixvodex.fews.castor;

/**
 * Class LookupDisplayComplexTypeDescriptor: the XML form of LookupDisplayComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class LookupDisplayComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public LookupDisplayComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("LookupDisplayComplexType");
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _version
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_version", "version", org.exolab.castor.xml.NodeType.Attribute);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(LookupDisplayComplexType::getVersion, LookupDisplayComplexType::setVersion));
        desc.setImmutable(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _general
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.LookupDisplayGeneralComplexType.class, "_general", "general", org.exolab.castor.xml.NodeType.Element);
        // Single element field: the constructor reference gives the handler a new
        // LookupDisplayGeneralComplexType to fill when a general element is read. No minimum is
        // set, so the element may be absent.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(LookupDisplayComplexType::getGeneral, LookupDisplayComplexType::setGeneral, nl.ixvodex.fews.castor.LookupDisplayGeneralComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _lookupDisplayDescriptorList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.LookupDisplayDescriptorComplexType.class, "_lookupDisplayDescriptorList", "lookupDisplayDescriptor", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<LookupDisplayComplexType, nl.ixvodex.fews.castor.LookupDisplayDescriptorComplexType>(LookupDisplayComplexType::getLookupDisplayDescriptor, LookupDisplayComplexType::addLookupDisplayDescriptor, nl.ixvodex.fews.castor.LookupDisplayDescriptorComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Multivalued without a minimum count, so a display with no lookupDisplayDescriptor
        // elements still validates.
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
        return nl.ixvodex.fews.castor.LookupDisplayComplexType.class;
    }
}
