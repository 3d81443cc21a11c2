/*
 * Tells Castor how a FullIdMapSequenceChoiceItem maps to XML: a choice between a map element and a
 * function element, both in the fews namespace. The constructor builds one element descriptor per
 * field and registers it, and getJavaClass binds the descriptor to the item class.
 * FullIdMapSequenceChoiceDescriptor uses this descriptor as the class descriptor of its container
 * field.
 */
package nl.ixvodex.fews.castor;

/**
 * Class FullIdMapSequenceChoiceItemDescriptor: the XML form of FullIdMapSequenceChoiceItem: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class FullIdMapSequenceChoiceItemDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public FullIdMapSequenceChoiceItemDescriptor() {
        super();
        setXMLName("FullIdMapSequenceChoiceItem");
        // With a choice compositor, an item is read and written as one of the two elements below,
        // not as a sequence of both.
        setCompositorAsChoice();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _map
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ParameterLocationIdMapComplexType.class, "_map", "map", org.exolab.castor.xml.NodeType.Element);
        // The handler reads through getMap and writes through setMap, and the constructor
        // reference gives it a way to create the child object when a map element is read.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(FullIdMapSequenceChoiceItem::getMap, FullIdMapSequenceChoiceItem::setMap, nl.ixvodex.fews.castor.ParameterLocationIdMapComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _function
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ParameterLocationIdFunctionMapComplexType.class, "_function", "function", org.exolab.castor.xml.NodeType.Element);
        // Mirrors the map field, but for the function element and its own getter, setter and
        // constructor.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(FullIdMapSequenceChoiceItem::getFunction, FullIdMapSequenceChoiceItem::setFunction, nl.ixvodex.fews.castor.ParameterLocationIdFunctionMapComplexType::new));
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
        return nl.ixvodex.fews.castor.FullIdMapSequenceChoiceItem.class;
    }
}
