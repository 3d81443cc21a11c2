package nl.ixvodex.fews.castor;

/**
 * Class TransitionsDescriptor: the XML form of Transitions: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class TransitionsDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public TransitionsDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("Transitions");
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _stateTransitionList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.BarrierStateTransitionComplexType.class, "_stateTransitionList", "stateTransition", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<Transitions, nl.ixvodex.fews.castor.BarrierStateTransitionComplexType>(Transitions::getStateTransition, Transitions::addStateTransition, nl.ixvodex.fews.castor.BarrierStateTransitionComplexType::new));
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
        return nl.ixvodex.fews.castor.Transitions.class;
    }
}
