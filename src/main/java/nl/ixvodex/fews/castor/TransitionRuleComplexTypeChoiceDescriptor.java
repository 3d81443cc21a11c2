package nl.ixvodex.fews.castor;

/**
 * Class TransitionRuleComplexTypeChoiceDescriptor: the XML form of TransitionRuleComplexTypeChoice: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class TransitionRuleComplexTypeChoiceDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public TransitionRuleComplexTypeChoiceDescriptor() {
        super();
        setXMLName("TransitionRuleComplexTypeChoice");
        setCompositorAsChoice();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _criticalConditionName
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_criticalConditionName", "criticalConditionName", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(TransitionRuleComplexTypeChoice::getCriticalConditionName, TransitionRuleComplexTypeChoice::setCriticalConditionName));
        desc.setImmutable(true);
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
        return nl.ixvodex.fews.castor.TransitionRuleComplexTypeChoice.class;
    }
}
