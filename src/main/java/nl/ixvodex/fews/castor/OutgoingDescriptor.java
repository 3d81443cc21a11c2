/*
 * Maps Outgoing to XML for Castor. The constructor sets the namespace and element name through the
 * base class setters and registers, in sequence order, a repeating modifier element and a
 * repeating table element. Each list is read back as an array and filled one item at a time
 * through the add methods, so item order follows the document.
 */
package nl.ixvodex.fews.castor;

/**
 * Class OutgoingDescriptor: the XML form of Outgoing: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class OutgoingDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public OutgoingDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("Outgoing");
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _modifierList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ModifierComplexType.class, "_modifierList", "modifier", org.exolab.castor.xml.NodeType.Element);
        // On reading, each modifier element gets a fresh ModifierComplexType from the factory and
        // is appended by addModifier; writing uses the array copy from getModifier.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<Outgoing, nl.ixvodex.fews.castor.ModifierComplexType>(Outgoing::getModifier, Outgoing::addModifier, nl.ixvodex.fews.castor.ModifierComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _tableList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_tableList", "table", org.exolab.castor.xml.NodeType.Element);
        // Strings need no factory: the text of each table element is passed to addTable.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<Outgoing, java.lang.String>(Outgoing::getTable, Outgoing::addTable));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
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
        return nl.ixvodex.fews.castor.Outgoing.class;
    }
}
