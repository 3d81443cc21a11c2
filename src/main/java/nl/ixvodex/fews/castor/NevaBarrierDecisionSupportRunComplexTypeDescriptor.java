package nl.ixvodex.fews.castor;

/**
 * Class NevaBarrierDecisionSupportRunComplexTypeDescriptor. No part holds it: written for NevaBarrierDecisionSupport from the fields of the class (elements in field order).
 */
public class NevaBarrierDecisionSupportRunComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _elementDefinition.
     */
    private boolean _elementDefinition;

    /**
     * Field _nsPrefix.
     */
    private java.lang.String _nsPrefix;

    /**
     * Field _nsURI.
     */
    private java.lang.String _nsURI;

    /**
     * Field _xmlName.
     */
    private java.lang.String _xmlName;

    /**
     * Field _identity.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor _identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public NevaBarrierDecisionSupportRunComplexTypeDescriptor() {
        super();
        // Every element descriptor below repeats this same namespace URI in its own
        // setNameSpaceURI call. Changing the namespace therefore means editing each of those calls
        // as well as this field.
        _nsURI = "http://www.ixvodex.nl/fews";
        _xmlName = "NevaBarrierDecisionSupportRunComplexType";
        // isElementDefinition at the end reports this false value; nothing else in the class
        // changes it.
        _elementDefinition = false;

        //-- set grouping compositor
        setCompositorAsSequence();
        // desc and fieldValidator are reused for every field. Each block assigns a fresh
        // descriptor, registers it with addFieldDescriptor, and only then attaches a new validator
        // to that same descriptor instance.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl  desc           = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;

        //-- _setPointList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.NevaSetPointComplexType.class, "_setPointList", "setPoint", org.exolab.castor.xml.NodeType.Element);
        // The list handler is given getSetPoint to read the list, addSetPoint to append each
        // parsed item, and the NevaSetPointComplexType constructor to create new items.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<NevaBarrierDecisionSupportRunComplexType, nl.ixvodex.fews.castor.NevaSetPointComplexType>(NevaBarrierDecisionSupportRunComplexType::getSetPoint, NevaBarrierDecisionSupportRunComplexType::addSetPoint, nl.ixvodex.fews.castor.NevaSetPointComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Marks setPoint as a repeating element, which matches the list handler above.
        desc.setMultivalued(true);
        // The order of addFieldDescriptor calls is the element order of the sequence compositor
        // set above, from setPoint first down to gateOperations last. Moving a block changes the
        // order the XML is expected to follow.
        addFieldDescriptor(desc);

        //-- validation code for: _setPointList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // With minOccurs 1, a run containing zero setPoint elements fails validation, while one or
        // more passes.
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);

        //-- _gateList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.NevaGateComplexType.class, "_gateList", "gate", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<NevaBarrierDecisionSupportRunComplexType, nl.ixvodex.fews.castor.NevaGateComplexType>(NevaBarrierDecisionSupportRunComplexType::getGate, NevaBarrierDecisionSupportRunComplexType::addGate, nl.ixvodex.fews.castor.NevaGateComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        //-- validation code for: _gateList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // Same rule as setPoint: at least one gate element is required.
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);

        //-- _gateScenarioList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.NevaGateScenarioComplexType.class, "_gateScenarioList", "gateScenario", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<NevaBarrierDecisionSupportRunComplexType, nl.ixvodex.fews.castor.NevaGateScenarioComplexType>(NevaBarrierDecisionSupportRunComplexType::getGateScenario, NevaBarrierDecisionSupportRunComplexType::addGateScenario, nl.ixvodex.fews.castor.NevaGateScenarioComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        //-- validation code for: _gateScenarioList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // gateScenario may be absent entirely, since minOccurs is 0, unlike setPoint and gate.
        fieldValidator.setMinOccurs(0);
        desc.setValidator(fieldValidator);

        //-- _decisionRuleList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.types.DecisionRuleEnumStringType.class, "_decisionRuleList", "decisionRule", org.exolab.castor.xml.NodeType.Element);
        // decisionRule items are enum values rather than complex types. So the list handler gets
        // no constructor reference and is wrapped in an EnumFieldHandler, which converts between
        // element text and DecisionRuleEnumStringType.
        desc.setHandler(new org.exolab.castor.xml.handlers.EnumFieldHandler(nl.ixvodex.fews.castor.types.DecisionRuleEnumStringType.class, new org.exolab.castor.xml.XmlListFieldHandler<NevaBarrierDecisionSupportRunComplexType, nl.ixvodex.fews.castor.types.DecisionRuleEnumStringType>(NevaBarrierDecisionSupportRunComplexType::getDecisionRule, NevaBarrierDecisionSupportRunComplexType::addDecisionRule)));
        // Marked immutable, like the String fields in the gate descriptors, because an enum value
        // is set as a whole rather than filled in place.
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        //-- validation code for: _decisionRuleList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // decisionRule is optional: zero occurrences pass validation.
        fieldValidator.setMinOccurs(0);
        desc.setValidator(fieldValidator);

        //-- _chosenGateOpeningSequence
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSeriesSetComplexType.class, "_chosenGateOpeningSequence", "chosenGateOpeningSequence", org.exolab.castor.xml.NodeType.Element);
        // Single complex elements use a getter, a setter and a constructor reference instead of an
        // add method. Every remaining element in this constructor follows the same pattern with
        // TimeSeriesSetComplexType.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(NevaBarrierDecisionSupportRunComplexType::getChosenGateOpeningSequence, NevaBarrierDecisionSupportRunComplexType::setChosenGateOpeningSequence, nl.ixvodex.fews.castor.TimeSeriesSetComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Not multivalued, so at most one chosenGateOpeningSequence element maps to this field.
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _chosenGateOpeningSequence
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // No minOccurs is set on this validator, unlike setPoint and gate. The same holds for
        // every single-valued element that follows.
        desc.setValidator(fieldValidator);

        //-- _chosenGateClosingSequence
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSeriesSetComplexType.class, "_chosenGateClosingSequence", "chosenGateClosingSequence", org.exolab.castor.xml.NodeType.Element);
        // Shares the TimeSeriesSetComplexType type with the opening sequence; only the element
        // name and the accessor pair differ.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(NevaBarrierDecisionSupportRunComplexType::getChosenGateClosingSequence, NevaBarrierDecisionSupportRunComplexType::setChosenGateClosingSequence, nl.ixvodex.fews.castor.TimeSeriesSetComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _chosenGateClosingSequence
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);

        //-- _waterLevelInflow
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSeriesSetComplexType.class, "_waterLevelInflow", "waterLevelInflow", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(NevaBarrierDecisionSupportRunComplexType::getWaterLevelInflow, NevaBarrierDecisionSupportRunComplexType::setWaterLevelInflow, nl.ixvodex.fews.castor.TimeSeriesSetComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _waterLevelInflow
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);

        //-- _waterLevelsAtSetPoints
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSeriesSetComplexType.class, "_waterLevelsAtSetPoints", "waterLevelsAtSetPoints", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(NevaBarrierDecisionSupportRunComplexType::getWaterLevelsAtSetPoints, NevaBarrierDecisionSupportRunComplexType::setWaterLevelsAtSetPoints, nl.ixvodex.fews.castor.TimeSeriesSetComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _waterLevelsAtSetPoints
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);

        //-- _waterLevelsAtSetPointsReferenceRun
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSeriesSetComplexType.class, "_waterLevelsAtSetPointsReferenceRun", "waterLevelsAtSetPointsReferenceRun", org.exolab.castor.xml.NodeType.Element);
        // The reference-run series maps to its own field and accessors, kept apart from
        // waterLevelsAtSetPoints even though both use the same type.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(NevaBarrierDecisionSupportRunComplexType::getWaterLevelsAtSetPointsReferenceRun, NevaBarrierDecisionSupportRunComplexType::setWaterLevelsAtSetPointsReferenceRun, nl.ixvodex.fews.castor.TimeSeriesSetComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _waterLevelsAtSetPointsReferenceRun
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);

        //-- _waterLevelsInsideGates
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSeriesSetComplexType.class, "_waterLevelsInsideGates", "waterLevelsInsideGates", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(NevaBarrierDecisionSupportRunComplexType::getWaterLevelsInsideGates, NevaBarrierDecisionSupportRunComplexType::setWaterLevelsInsideGates, nl.ixvodex.fews.castor.TimeSeriesSetComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _waterLevelsInsideGates
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);

        //-- _waterLevelsOutsideGates
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSeriesSetComplexType.class, "_waterLevelsOutsideGates", "waterLevelsOutsideGates", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(NevaBarrierDecisionSupportRunComplexType::getWaterLevelsOutsideGates, NevaBarrierDecisionSupportRunComplexType::setWaterLevelsOutsideGates, nl.ixvodex.fews.castor.TimeSeriesSetComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _waterLevelsOutsideGates
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);

        //-- _waterLevelGateGradients
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSeriesSetComplexType.class, "_waterLevelGateGradients", "waterLevelGateGradients", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(NevaBarrierDecisionSupportRunComplexType::getWaterLevelGateGradients, NevaBarrierDecisionSupportRunComplexType::setWaterLevelGateGradients, nl.ixvodex.fews.castor.TimeSeriesSetComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _waterLevelGateGradients
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);

        //-- _gatesInService
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSeriesSetComplexType.class, "_gatesInService", "gatesInService", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(NevaBarrierDecisionSupportRunComplexType::getGatesInService, NevaBarrierDecisionSupportRunComplexType::setGatesInService, nl.ixvodex.fews.castor.TimeSeriesSetComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _gatesInService
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);

        //-- _gateOperations
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSeriesSetComplexType.class, "_gateOperations", "gateOperations", org.exolab.castor.xml.NodeType.Element);
        // gateOperations is the last element of the sequence, so it must follow gatesInService in
        // the XML.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(NevaBarrierDecisionSupportRunComplexType::getGateOperations, NevaBarrierDecisionSupportRunComplexType::setGateOperations, nl.ixvodex.fews.castor.TimeSeriesSetComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _gateOperations
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);

    } //-- nl.ixvodex.fews.castor.NevaBarrierDecisionSupportRunComplexTypeDescriptor()


      //-----------/
     //- Methods -/
    //-----------/

    @Override()
    public org.exolab.castor.mapping.AccessMode getAccessMode(
    ) {
        // No access mode is supplied; this returns null.
        return null;
    }

    @Override()
    public org.exolab.castor.mapping.FieldDescriptor getIdentity(
    ) {
        // _identity is never assigned in this class, so this returns null and no field serves as
        // the identity.
        return _identity;
    }

    @Override()
    public java.lang.Class getJavaClass(
    ) {
        // Returns the bound class directly rather than a stored field, matching the type of the
        // method references used in the constructor.
        return nl.ixvodex.fews.castor.NevaBarrierDecisionSupportRunComplexType.class;
    }

    @Override()
    public java.lang.String getNameSpacePrefix(
    ) {
        // _nsPrefix is never assigned, so no prefix is reported; only the namespace URI is fixed.
        return _nsPrefix;
    }

    @Override()
    public java.lang.String getNameSpaceURI(
    ) {
        return _nsURI;
    }

    @Override()
    public org.exolab.castor.xml.TypeValidator getValidator(
    ) {
        // The descriptor is its own TypeValidator, so validating a run uses the FieldValidators
        // attached in the constructor, such as the minimums on setPoint and gate.
        return this;
    }

    @Override()
    public java.lang.String getXMLName(
    ) {
        return _xmlName;
    }

    public boolean isElementDefinition(
    ) {
        // Reports the false value set in the constructor.
        return _elementDefinition;
    }

}
