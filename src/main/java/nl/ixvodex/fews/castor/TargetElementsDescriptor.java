/*
 * Maps TargetElements to a "TargetElements" element with three child elements, each holding a
 * TargetVariableComplexType that its own descriptor describes. The constructor registers the lower
 * limit, the target and the upper limit, in that order, under a sequence compositor. Each handler
 * pairs a getter and setter of TargetElements with the nested type's no-argument constructor,
 * which gives the handler a way to create the child object it fills. getJavaClass ties these
 * descriptors back to TargetElements.
 */
package nl.ixvodex.fews.castor;

/**
 * Class TargetElementsDescriptor: the XML form of TargetElements: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class TargetElementsDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public TargetElementsDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("TargetElements");
        // With a sequence compositor the child order follows the order of the addFieldDescriptor
        // calls below. Moving one of them changes where lowerTargetLimitVariable, targetVariable
        // or upperTargetLimitVariable is expected.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _lowerTargetLimitVariable
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TargetVariableComplexType.class, "_lowerTargetLimitVariable", "lowerTargetLimitVariable", org.exolab.castor.xml.NodeType.Element);
        // TargetVariableComplexType::new is the factory handed to this handler. The same type and
        // factory recur for all three fields, so only the getter and setter pair differs between
        // them.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(TargetElements::getLowerTargetLimitVariable, TargetElements::setLowerTargetLimitVariable, nl.ixvodex.fews.castor.TargetVariableComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _targetVariable
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TargetVariableComplexType.class, "_targetVariable", "targetVariable", org.exolab.castor.xml.NodeType.Element);
        // The middle field holds the target value itself. It uses the same nested type as the two
        // limits around it.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(TargetElements::getTargetVariable, TargetElements::setTargetVariable, nl.ixvodex.fews.castor.TargetVariableComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _upperTargetLimitVariable
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TargetVariableComplexType.class, "_upperTargetLimitVariable", "upperTargetLimitVariable", org.exolab.castor.xml.NodeType.Element);
        // Unlike the String element fields in the other descriptors, none of these nested object
        // descriptors is marked immutable. The child is a bean that is filled through its setters.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(TargetElements::getUpperTargetLimitVariable, TargetElements::setUpperTargetLimitVariable, nl.ixvodex.fews.castor.TargetVariableComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // No access mode is declared for TargetElements.
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.TargetElements.class;
    }
}
