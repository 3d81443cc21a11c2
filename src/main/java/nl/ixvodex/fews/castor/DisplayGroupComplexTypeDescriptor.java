/*
 * Maps DisplayGroupComplexType to XML. Name and id become attributes, then description, nodeId,
 * viewPermission, editPermission and locationLoop follow as elements in that sequence, followed by
 * a list of display entries. The list is a container field whose items are described by
 * DisplayGroupComplexTypeChoiceItemDescriptor, and their elements appear directly inside the group
 * element. On unmarshalling, each item is wrapped in a new DisplayGroupComplexTypeChoice before it
 * reaches the group, so the group stores choices while the handler works with items.
 */
package nl.ixvodex.fews.castor;

/**
 * Class DisplayGroupComplexTypeDescriptor: the XML form of DisplayGroupComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class DisplayGroupComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    /**
     * Element descriptors are added in the order of the sequence. The two attributes added first
     * are not part of that element order.
     */
    public DisplayGroupComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("DisplayGroupComplexType");
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _name
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_name", "name", org.exolab.castor.xml.NodeType.Attribute);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(DisplayGroupComplexType::getName, DisplayGroupComplexType::setName));
        desc.setImmutable(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _id
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_id", "id", org.exolab.castor.xml.NodeType.Attribute);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(DisplayGroupComplexType::getId, DisplayGroupComplexType::setId));
        desc.setImmutable(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _description
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_description", "description", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(DisplayGroupComplexType::getDescription, DisplayGroupComplexType::setDescription));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _nodeId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_nodeId", "nodeId", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(DisplayGroupComplexType::getNodeId, DisplayGroupComplexType::setNodeId));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _viewPermission
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_viewPermission", "viewPermission", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(DisplayGroupComplexType::getViewPermission, DisplayGroupComplexType::setViewPermission));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _editPermission
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_editPermission", "editPermission", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(DisplayGroupComplexType::getEditPermission, DisplayGroupComplexType::setEditPermission));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _locationLoop
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.LocationLoopComplexType.class, "_locationLoop", "locationLoop", org.exolab.castor.xml.NodeType.Element);
        // locationLoop is a complex type, so it gets a factory that creates a new
        // LocationLoopComplexType, and it is not marked immutable.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(DisplayGroupComplexType::getLocationLoop, DisplayGroupComplexType::setLocationLoop, nl.ixvodex.fews.castor.LocationLoopComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _displayGroupComplexTypeChoiceList: each display (group) element is one choice; castor ends
        //-- only one container per element, so the list reads the choice's item and wraps it
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.DisplayGroupComplexTypeChoiceItem.class, "_displayGroupComplexTypeChoiceList", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        // The adder lambda builds one DisplayGroupComplexTypeChoice per item, sets the item into
        // it and adds the choice to the group. This wrapping is needed because
        // addDisplayGroupComplexTypeChoice takes a choice, not the item the handler produces.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<DisplayGroupComplexType, nl.ixvodex.fews.castor.DisplayGroupComplexTypeChoiceItem>(DisplayGroupComplexType::getDisplayGroupComplexTypeChoice, (group, item) -> {
            DisplayGroupComplexTypeChoice choice = new DisplayGroupComplexTypeChoice();
            choice.setDisplayGroupComplexTypeChoiceItem(item);
            group.addDisplayGroupComplexTypeChoice(choice);
        }, nl.ixvodex.fews.castor.DisplayGroupComplexTypeChoiceItem::new));
        // As a container, this field has no element of its own in the XML. The item's fields are
        // read and written as direct children of the group element, using the class descriptor set
        // on the next line.
        desc.setContainer(true);
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.DisplayGroupComplexTypeChoiceItemDescriptor());
        // Multivalued, so any number of entries can follow the fixed elements, and each entry
        // becomes one choice in the group.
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
        return nl.ixvodex.fews.castor.DisplayGroupComplexType.class;
    }
}
