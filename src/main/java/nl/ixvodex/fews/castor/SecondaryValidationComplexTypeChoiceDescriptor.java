/*
 * Tells Castor how a SecondaryValidationComplexTypeChoice maps to XML: its one field holds a
 * choice item, treated as a container whose content is laid out by the item's own descriptor.
 */
package nl.ixvodex.fews.castor;

/**
 * Class SecondaryValidationComplexTypeChoiceDescriptor: the XML form of SecondaryValidationComplexTypeChoice: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class SecondaryValidationComplexTypeChoiceDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public SecondaryValidationComplexTypeChoiceDescriptor() {
        super();
        setXMLName("SecondaryValidationComplexTypeChoice");
        // Declares the content model as a choice.
        setCompositorAsChoice();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _secondaryValidationComplexTypeChoiceItem
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.SecondaryValidationComplexTypeChoiceItem.class, "_secondaryValidationComplexTypeChoiceItem", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        // Besides the getter and setter, the handler receives the item's constructor as a factory
        // for a new item.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(SecondaryValidationComplexTypeChoice::getSecondaryValidationComplexTypeChoiceItem, SecondaryValidationComplexTypeChoice::setSecondaryValidationComplexTypeChoiceItem, nl.ixvodex.fews.castor.SecondaryValidationComplexTypeChoiceItem::new));
        // As a container the field is not written as a wrapper element, which is why it carries
        // the placeholder XML name; the nested descriptor set next describes what appears instead.
        desc.setContainer(true);
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.SecondaryValidationComplexTypeChoiceItemDescriptor());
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
        return nl.ixvodex.fews.castor.SecondaryValidationComplexTypeChoice.class;
    }
}
