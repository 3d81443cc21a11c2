/*
 * Tells Castor how to map PeakVariable to and from the XML element PeakVariable in the fews
 * namespace. The constructor registers three element fields, each with a handler built from
 * PeakVariable's getter and setter method references; the two period fields also get a
 * RelativeTimeComplexType constructor so a child object can be made while reading. All three
 * fields are elements, none attributes.
 */
package nl.ixvodex.fews.castor;

/**
 * Class PeakVariableDescriptor: the XML form of PeakVariable: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class PeakVariableDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public PeakVariableDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("PeakVariable");
        // With a sequence compositor the elements are expected in the order their descriptors are
        // added below: influencePeriodAfter, influencePeriodBefore, variableId.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _influencePeriodAfter
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.RelativeTimeComplexType.class, "_influencePeriodAfter", "influencePeriodAfter", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(PeakVariable::getInfluencePeriodAfter, PeakVariable::setInfluencePeriodAfter, nl.ixvodex.fews.castor.RelativeTimeComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _influencePeriodBefore
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.RelativeTimeComplexType.class, "_influencePeriodBefore", "influencePeriodBefore", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(PeakVariable::getInfluencePeriodBefore, PeakVariable::setInfluencePeriodBefore, nl.ixvodex.fews.castor.RelativeTimeComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _variableId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_variableId", "variableId", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(PeakVariable::getVariableId, PeakVariable::setVariableId));
        // Marked immutable because a String value is replaced through the setter rather than
        // changed in place; the two period fields are not marked so.
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // No access mode is given for this class.
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        // Links this descriptor to PeakVariable, the class whose getters and setters the handlers
        // above call.
        return nl.ixvodex.fews.castor.PeakVariable.class;
    }
}
