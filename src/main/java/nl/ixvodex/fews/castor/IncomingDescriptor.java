/*
 * Maps Incoming to XML as a sequence of repeated modifier elements followed by repeated table
 * elements, all in the package namespace. Each list goes through a handler built from Incoming's
 * array getter and add method. Both descriptors are multivalued, so each occurrence becomes one
 * list entry.
 */
package nl.ixvodex.fews.castor;

/**
 * Class IncomingDescriptor: the XML form of Incoming: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class IncomingDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public IncomingDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("Incoming");
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _modifierList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ModifierComplexType.class, "_modifierList", "modifier", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<Incoming, nl.ixvodex.fews.castor.ModifierComplexType>(Incoming::getModifier, Incoming::addModifier, nl.ixvodex.fews.castor.ModifierComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _tableList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_tableList", "table", org.exolab.castor.xml.NodeType.Element);
        // No factory is passed here because table entries are plain Strings built from element
        // text, unlike the ModifierComplexType entries above.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<Incoming, java.lang.String>(Incoming::getTable, Incoming::addTable));
        // Immutable: each String entry is added whole through addTable rather than changed in
        // place.
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // Null means no access mode is specified for this class.
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.Incoming.class;
    }
}
