package nl.ixvodex.fews.castor;

/**
 * Class TransitionRulesComplexTypeDescriptor: the XML form of TransitionRulesComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class TransitionRulesComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public TransitionRulesComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("TransitionRulesComplexType");
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _transitionRuleList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TransitionRuleComplexType.class, "_transitionRuleList", "transitionRule", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<TransitionRulesComplexType, nl.ixvodex.fews.castor.TransitionRuleComplexType>(TransitionRulesComplexType::getTransitionRule, TransitionRulesComplexType::addTransitionRule, nl.ixvodex.fews.castor.TransitionRuleComplexType::new));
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
        return nl.ixvodex.fews.castor.TransitionRulesComplexType.class;
    }
}
