/*
 * Maps ClassBreaksGroupChoiceItem to Castor XML as a choice among three fields. The first is a
 * nested sequence whose own elements appear in place; the other two are a color element and a
 * break element, both holding ClassBreakComplexType values. Each field is read back through method
 * references on the item and a constructor reference that creates its value.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ClassBreaksGroupChoiceItemDescriptor: the XML form of ClassBreaksGroupChoiceItem: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class ClassBreaksGroupChoiceItemDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public ClassBreaksGroupChoiceItemDescriptor() {
        super();
        setXMLName("ClassBreaksGroupChoiceItem");
        // Under the choice compositor, an item is expected to carry one of the three alternatives
        // registered below, not all of them together.
        setCompositorAsChoice();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _classBreaksGroupChoiceSequence
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ClassBreaksGroupChoiceSequence.class, "_classBreaksGroupChoiceSequence", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ClassBreaksGroupChoiceItem::getClassBreaksGroupChoiceSequence, ClassBreaksGroupChoiceItem::setClassBreaksGroupChoiceSequence, nl.ixvodex.fews.castor.ClassBreaksGroupChoiceSequence::new));
        // This is a container field, so its XML name is only a placeholder; the nested sequence
        // has its own class descriptor, and its elements sit directly in this item's content.
        desc.setContainer(true);
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.ClassBreaksGroupChoiceSequenceDescriptor());
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _color
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ClassBreakComplexType.class, "_color", "color", org.exolab.castor.xml.NodeType.Element);
        // color and break share the same ClassBreakComplexType and the same factory, so only the
        // element name tells them apart when reading, and the two names must stay distinct.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ClassBreaksGroupChoiceItem::getColor, ClassBreaksGroupChoiceItem::setColor, nl.ixvodex.fews.castor.ClassBreakComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _break
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ClassBreakComplexType.class, "_break", "break", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ClassBreaksGroupChoiceItem::getBreak, ClassBreaksGroupChoiceItem::setBreak, nl.ixvodex.fews.castor.ClassBreakComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // No access mode is defined; null is returned.
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        // Fixed to ClassBreaksGroupChoiceItem, whose getters and setters the constructor binds.
        return nl.ixvodex.fews.castor.ClassBreaksGroupChoiceItem.class;
    }
}
