/*
 * Describes to Castor how a SynchChannelComplexType maps to XML. The object becomes one element
 * named SynchChannelComplexType in the fews namespace, with id as an attribute and description,
 * incoming and outgoing as namespaced child elements. The constructor builds one field descriptor
 * per field and registers it. Each descriptor holds the Java type, the Java field name, the XML
 * name and the node kind, plus a handler built from the bean's method references. getJavaClass
 * binds all of this to SynchChannelComplexType.
 */
package nl.ixvodex.fews.castor;

/**
 * Class SynchChannelComplexTypeDescriptor: the XML form of SynchChannelComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class SynchChannelComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public SynchChannelComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("SynchChannelComplexType");
        // Under a sequence compositor the element descriptors keep the order in which they are
        // added, so the child order this describes is description, incoming, outgoing. The id
        // attribute is registered between them but takes no part in that order.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _description
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_description", "description", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(SynchChannelComplexType::getDescription, SynchChannelComplexType::setDescription));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _id
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_id", "id", org.exolab.castor.xml.NodeType.Attribute);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(SynchChannelComplexType::getId, SynchChannelComplexType::setId));
        // Only the two String-typed descriptors are marked immutable; the nested Incoming and
        // Outgoing descriptors are not.
        desc.setImmutable(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _incoming
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.Incoming.class, "_incoming", "incoming", org.exolab.castor.xml.NodeType.Element);
        // Besides the getter and setter, this handler receives the Incoming constructor reference,
        // which the get/set-only handlers of the String fields do not.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(SynchChannelComplexType::getIncoming, SynchChannelComplexType::setIncoming, nl.ixvodex.fews.castor.Incoming::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _outgoing
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.Outgoing.class, "_outgoing", "outgoing", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(SynchChannelComplexType::getOutgoing, SynchChannelComplexType::setOutgoing, nl.ixvodex.fews.castor.Outgoing::new));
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
        // Must stay the class whose methods the handlers above reference; changing one without the
        // other breaks the binding.
        return nl.ixvodex.fews.castor.SynchChannelComplexType.class;
    }
}
