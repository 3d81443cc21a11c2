/*
 * Builds the Castor XML class descriptor for CorrelationEventSetsDescriptorsComplexType, a wrapper
 * whose only content is a repeating correlationEventSetsDescriptor element. Each such element maps
 * to one CorrelationEventSetsDescriptorComplexType entry.
 */
package nl.ixvodex.fews.castor;

/**
 * Class CorrelationEventSetsDescriptorsComplexTypeDescriptor: the XML form of CorrelationEventSetsDescriptorsComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class CorrelationEventSetsDescriptorsComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public CorrelationEventSetsDescriptorsComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("CorrelationEventSetsDescriptorsComplexType");
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _correlationEventSetsDescriptorList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.CorrelationEventSetsDescriptorComplexType.class, "_correlationEventSetsDescriptorList", "correlationEventSetsDescriptor", org.exolab.castor.xml.NodeType.Element);
        // Entries go in through the adder and come out through the getter; no setter replaces the
        // list as a whole.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<CorrelationEventSetsDescriptorsComplexType, nl.ixvodex.fews.castor.CorrelationEventSetsDescriptorComplexType>(CorrelationEventSetsDescriptorsComplexType::getCorrelationEventSetsDescriptor, CorrelationEventSetsDescriptorsComplexType::addCorrelationEventSetsDescriptor, nl.ixvodex.fews.castor.CorrelationEventSetsDescriptorComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Multivalued, so any number of correlationEventSetsDescriptor elements, each in the
        // package namespace, map to list entries.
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
        // Ties the descriptor to CorrelationEventSetsDescriptorsComplexType, the owner of the
        // getter and adder used above.
        return nl.ixvodex.fews.castor.CorrelationEventSetsDescriptorsComplexType.class;
    }
}
