/*
 * Describes DisaggregationTransformationChoiceComplexType for Castor as an XML choice among eight
 * child elements in the namespace held in nsURI. Each element maps to one property whose value is
 * a complex child type. The constructor registers one field descriptor per alternative, each
 * single-valued, required and minOccurs 1. Each handler is built from the property's getter and
 * setter and the child type's constructor. Under the choice compositor a valid element carries one
 * of these children, and the getter overrides report the class, the namespace and the type name to
 * Castor.
 */
package nl.ixvodex.fews.castor;

public class DisaggregationTransformationChoiceComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {
    private java.lang.String nsPrefix;
    private java.lang.String nsURI = "http://www.ixvodex.nl/fews";
    private java.lang.String xmlName = "DisaggregationTransformationChoiceComplexType";

    public DisaggregationTransformationChoiceComplexTypeDescriptor() {
        super();
        // Choice compositor: the required flags below apply to whichever alternative is present. A
        // document holding only constant is valid; one holding both constant and weights is not.
        setCompositorAsChoice();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl _accumulativeFD = null;
        org.exolab.castor.xml.FieldValidator _accumulativeFV = null;
        // accumulative maps to a DisaggregationAccumulativeComplexType child. It is not marked
        // immutable, so the child object is handled as a mutable value.
        _accumulativeFD = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.DisaggregationAccumulativeComplexType.class, "_accumulative", "accumulative", org.exolab.castor.xml.NodeType.Element);
        // The constructor reference gives the handler a way to create the child object when the
        // element is read. setAccumulative then stores it on the choice object.
        _accumulativeFD.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(DisaggregationTransformationChoiceComplexType::getAccumulative, DisaggregationTransformationChoiceComplexType::setAccumulative, DisaggregationAccumulativeComplexType::new));
        _accumulativeFD.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _accumulativeFD.setRequired(true);
        _accumulativeFD.setMultivalued(false);
        addFieldDescriptor(_accumulativeFD);
        _accumulativeFV = new org.exolab.castor.xml.FieldValidator();
        _accumulativeFV.setMinOccurs(1);
        // The FieldValidator here carries only an occurrence count, with no type validator
        // attached, so it checks presence, not content.
        _accumulativeFD.setValidator(_accumulativeFV);
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl _accumulativeReferencePatternFD = null;
        org.exolab.castor.xml.FieldValidator _accumulativeReferencePatternFV = null;
        // accumulativeReferencePattern follows the same layout with its own child type,
        // DisaggregationAccumulativeReferencePatternComplexType.
        _accumulativeReferencePatternFD = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.DisaggregationAccumulativeReferencePatternComplexType.class, "_accumulativeReferencePattern", "accumulativeReferencePattern", org.exolab.castor.xml.NodeType.Element);
        _accumulativeReferencePatternFD.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(DisaggregationTransformationChoiceComplexType::getAccumulativeReferencePattern, DisaggregationTransformationChoiceComplexType::setAccumulativeReferencePattern, DisaggregationAccumulativeReferencePatternComplexType::new));
        _accumulativeReferencePatternFD.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _accumulativeReferencePatternFD.setRequired(true);
        _accumulativeReferencePatternFD.setMultivalued(false);
        addFieldDescriptor(_accumulativeReferencePatternFD);
        _accumulativeReferencePatternFV = new org.exolab.castor.xml.FieldValidator();
        _accumulativeReferencePatternFV.setMinOccurs(1);
        _accumulativeReferencePatternFD.setValidator(_accumulativeReferencePatternFV);
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl _constantFD = null;
        org.exolab.castor.xml.FieldValidator _constantFV = null;
        // constant is one of the eight alternatives. When it is the chosen element, reading calls
        // only setConstant, and the other seven setters are not called.
        _constantFD = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.DisaggregationConstantComplexType.class, "_constant", "constant", org.exolab.castor.xml.NodeType.Element);
        _constantFD.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(DisaggregationTransformationChoiceComplexType::getConstant, DisaggregationTransformationChoiceComplexType::setConstant, DisaggregationConstantComplexType::new));
        _constantFD.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _constantFD.setRequired(true);
        _constantFD.setMultivalued(false);
        addFieldDescriptor(_constantFD);
        _constantFV = new org.exolab.castor.xml.FieldValidator();
        _constantFV.setMinOccurs(1);
        _constantFD.setValidator(_constantFV);
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl _instantaneousFD = null;
        org.exolab.castor.xml.FieldValidator _instantaneousFV = null;
        // instantaneous maps to DisaggregationInstantaneousComplexType through getInstantaneous
        // and setInstantaneous.
        _instantaneousFD = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.DisaggregationInstantaneousComplexType.class, "_instantaneous", "instantaneous", org.exolab.castor.xml.NodeType.Element);
        _instantaneousFD.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(DisaggregationTransformationChoiceComplexType::getInstantaneous, DisaggregationTransformationChoiceComplexType::setInstantaneous, DisaggregationInstantaneousComplexType::new));
        _instantaneousFD.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _instantaneousFD.setRequired(true);
        _instantaneousFD.setMultivalued(false);
        addFieldDescriptor(_instantaneousFD);
        _instantaneousFV = new org.exolab.castor.xml.FieldValidator();
        _instantaneousFV.setMinOccurs(1);
        _instantaneousFD.setValidator(_instantaneousFV);
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl _meanToInstantaneousFD = null;
        org.exolab.castor.xml.FieldValidator _meanToInstantaneousFV = null;
        // meanToInstantaneous gets a new DisaggregationMeanToInstantaneousComplexType from its
        // constructor reference when the element is read.
        _meanToInstantaneousFD = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.DisaggregationMeanToInstantaneousComplexType.class, "_meanToInstantaneous", "meanToInstantaneous", org.exolab.castor.xml.NodeType.Element);
        _meanToInstantaneousFD.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(DisaggregationTransformationChoiceComplexType::getMeanToInstantaneous, DisaggregationTransformationChoiceComplexType::setMeanToInstantaneous, DisaggregationMeanToInstantaneousComplexType::new));
        _meanToInstantaneousFD.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _meanToInstantaneousFD.setRequired(true);
        _meanToInstantaneousFD.setMultivalued(false);
        addFieldDescriptor(_meanToInstantaneousFD);
        _meanToInstantaneousFV = new org.exolab.castor.xml.FieldValidator();
        _meanToInstantaneousFV.setMinOccurs(1);
        _meanToInstantaneousFD.setValidator(_meanToInstantaneousFV);
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl _meanToMeanFD = null;
        org.exolab.castor.xml.FieldValidator _meanToMeanFV = null;
        // meanToMean uses the same getter, setter and constructor arrangement, with
        // DisaggregationMeanToMeanComplexType as the child.
        _meanToMeanFD = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.DisaggregationMeanToMeanComplexType.class, "_meanToMean", "meanToMean", org.exolab.castor.xml.NodeType.Element);
        _meanToMeanFD.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(DisaggregationTransformationChoiceComplexType::getMeanToMean, DisaggregationTransformationChoiceComplexType::setMeanToMean, DisaggregationMeanToMeanComplexType::new));
        _meanToMeanFD.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _meanToMeanFD.setRequired(true);
        _meanToMeanFD.setMultivalued(false);
        addFieldDescriptor(_meanToMeanFD);
        _meanToMeanFV = new org.exolab.castor.xml.FieldValidator();
        _meanToMeanFV.setMinOccurs(1);
        _meanToMeanFD.setValidator(_meanToMeanFV);
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl _weightsFD = null;
        org.exolab.castor.xml.FieldValidator _weightsFV = null;
        // weights maps to DisaggregationWeightsComplexType. Like every alternative here, it is
        // single-valued, so a second weights element is not collected into a list.
        _weightsFD = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.DisaggregationWeightsComplexType.class, "_weights", "weights", org.exolab.castor.xml.NodeType.Element);
        _weightsFD.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(DisaggregationTransformationChoiceComplexType::getWeights, DisaggregationTransformationChoiceComplexType::setWeights, DisaggregationWeightsComplexType::new));
        _weightsFD.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _weightsFD.setRequired(true);
        _weightsFD.setMultivalued(false);
        addFieldDescriptor(_weightsFD);
        _weightsFV = new org.exolab.castor.xml.FieldValidator();
        _weightsFV.setMinOccurs(1);
        _weightsFD.setValidator(_weightsFV);
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl _closestTimestepFD = null;
        org.exolab.castor.xml.FieldValidator _closestTimestepFV = null;
        // closestTimestep is registered last. In a choice, the registration order does not limit
        // which alternative may appear.
        _closestTimestepFD = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.DisaggregationClosestTimestepComplexType.class, "_closestTimestep", "closestTimestep", org.exolab.castor.xml.NodeType.Element);
        _closestTimestepFD.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(DisaggregationTransformationChoiceComplexType::getClosestTimestep, DisaggregationTransformationChoiceComplexType::setClosestTimestep, DisaggregationClosestTimestepComplexType::new));
        _closestTimestepFD.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _closestTimestepFD.setRequired(true);
        _closestTimestepFD.setMultivalued(false);
        addFieldDescriptor(_closestTimestepFD);
        _closestTimestepFV = new org.exolab.castor.xml.FieldValidator();
        _closestTimestepFV.setMinOccurs(1);
        _closestTimestepFD.setValidator(_closestTimestepFV);
    }

    /**
     * No access mode, base descriptor or identity field is declared, so these three overrides
     * return null.
     */
    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }


    @Override
    public org.exolab.castor.mapping.ClassDescriptor getExtends() {
        return null;
    }

    @Override
    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        return null;

    }

    /**
     * The class that is created and filled when this element type is read.
     */
    @Override
    public java.lang.Class getJavaClass() {
        return DisaggregationTransformationChoiceComplexType.class;
    }

    /**
     * nsPrefix is never assigned, so null is returned here.
     */
    @Override
    public java.lang.String getNameSpacePrefix() {

        return nsPrefix;

    }

    @Override
    public java.lang.String getNameSpaceURI() {
        return nsURI;
    }

    /**
     * Because the descriptor is its own TypeValidator, validating an instance runs the choice and
     * occurrence checks set up in the constructor.
     */
    @Override
    public org.exolab.castor.xml.TypeValidator getValidator() {
        return this;
    }

    @Override
    public java.lang.String getXMLName() {
        return xmlName;
    }
}
