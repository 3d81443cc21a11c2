/*
 * Describes the fields of one DisplayGroupComplexTypeChoiceItem: display, singleLocationDisplays,
 * singleParentLocationDisplays, a nested displayGroup, or a displayGroupId, all as elements in the
 * fews namespace. DisplayGroupComplexTypeDescriptor attaches an instance of this descriptor to its
 * container field, so these elements sit directly inside a displayGroup element. Unlike the other
 * descriptors, this class sets no namespace of its own; each field carries it instead.
 */
package nl.ixvodex.fews.castor;

/**
 * Class DisplayGroupComplexTypeChoiceItemDescriptor: the XML form of DisplayGroupComplexTypeChoiceItem: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class DisplayGroupComplexTypeChoiceItemDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public DisplayGroupComplexTypeChoiceItemDescriptor() {
        super();
        setXMLName("DisplayGroupComplexTypeChoiceItem");
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _display
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.DisplayComplexType.class, "_display", "display", org.exolab.castor.xml.NodeType.Element);
        // Complex-typed fields get a handler with a factory, so unmarshalling can build a new
        // DisplayComplexType for the element before storing it with setDisplay. For that reason
        // these fields are not marked immutable.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(DisplayGroupComplexTypeChoiceItem::getDisplay, DisplayGroupComplexTypeChoiceItem::setDisplay, nl.ixvodex.fews.castor.DisplayComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Single-valued: one item holds at most one of each element. Repetition is handled by the
        // group's multivalued list of items.
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _singleLocationDisplays
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.DisplayComplexType.class, "_singleLocationDisplays", "singleLocationDisplays", org.exolab.castor.xml.NodeType.Element);
        // singleLocationDisplays and singleParentLocationDisplays use the same DisplayComplexType
        // class as display, so only their element names tell the three apart.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(DisplayGroupComplexTypeChoiceItem::getSingleLocationDisplays, DisplayGroupComplexTypeChoiceItem::setSingleLocationDisplays, nl.ixvodex.fews.castor.DisplayComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _singleParentLocationDisplays
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.DisplayComplexType.class, "_singleParentLocationDisplays", "singleParentLocationDisplays", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(DisplayGroupComplexTypeChoiceItem::getSingleParentLocationDisplays, DisplayGroupComplexTypeChoiceItem::setSingleParentLocationDisplays, nl.ixvodex.fews.castor.DisplayComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _displayGroup
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.DisplayGroupComplexType.class, "_displayGroup", "displayGroup", org.exolab.castor.xml.NodeType.Element);
        // A displayGroup here is a full nested DisplayGroupComplexType, and that type's own list
        // can again hold displayGroup entries, so groups nest to any depth.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(DisplayGroupComplexTypeChoiceItem::getDisplayGroup, DisplayGroupComplexTypeChoiceItem::setDisplayGroup, nl.ixvodex.fews.castor.DisplayGroupComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _displayGroupId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_displayGroupId", "displayGroupId", org.exolab.castor.xml.NodeType.Element);
        // displayGroupId is a plain String, unlike displayGroup, which carries the whole group
        // inline. It is immutable and set whole through the setter.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(DisplayGroupComplexTypeChoiceItem::getDisplayGroupId, DisplayGroupComplexTypeChoiceItem::setDisplayGroupId));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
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
        return nl.ixvodex.fews.castor.DisplayGroupComplexTypeChoiceItem.class;
    }
}
