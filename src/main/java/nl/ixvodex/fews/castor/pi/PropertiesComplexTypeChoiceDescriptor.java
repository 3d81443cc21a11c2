/*
 * Maps PropertiesComplexTypeChoice for Castor as one multivalued container field whose entries are
 * PropertiesComplexTypeChoiceItem objects, laid out by PropertiesComplexTypeChoiceItemDescriptor.
 * The list handler pairs the class's array getter with its adder, and the item constructor
 * reference is how the handler can create new items while reading.
 */
package nl.ixvodex.fews.castor.pi;

/**
 * Class PropertiesComplexTypeChoiceDescriptor: the XML form of PropertiesComplexTypeChoice: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class PropertiesComplexTypeChoiceDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public PropertiesComplexTypeChoiceDescriptor() {
        super();
        setXMLName("PropertiesComplexTypeChoice");
        // The content is marked as a choice among alternatives, while the item descriptor it
        // points to uses a sequence.
        setCompositorAsChoice();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _items
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.pi.PropertiesComplexTypeChoiceItem.class, "_items", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<PropertiesComplexTypeChoice, nl.ixvodex.fews.castor.pi.PropertiesComplexTypeChoiceItem>(PropertiesComplexTypeChoice::getPropertiesComplexTypeChoiceItem, PropertiesComplexTypeChoice::addPropertiesComplexTypeChoiceItem, nl.ixvodex.fews.castor.pi.PropertiesComplexTypeChoiceItem::new));
        // As a container the field gets no wrapper element, so the placeholder XML name above
        // stands unused and the items' own elements appear directly.
        desc.setContainer(true);
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.pi.PropertiesComplexTypeChoiceItemDescriptor());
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
        return nl.ixvodex.fews.castor.pi.PropertiesComplexTypeChoice.class;
    }
}
