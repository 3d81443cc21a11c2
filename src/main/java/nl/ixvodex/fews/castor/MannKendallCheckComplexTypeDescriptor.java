package nl.ixvodex.fews.castor;

/**
 * Class MannKendallCheckComplexTypeDescriptor.
 *
 *
 */
public class MannKendallCheckComplexTypeDescriptor extends SecondaryValidationBaseComplexTypeDescriptor
{
    private java.lang.String nsPrefix;
    private java.lang.String nsURI;
    private java.lang.String xmlName;
    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    public MannKendallCheckComplexTypeDescriptor() {
        super();
        // The parent descriptor is linked as the base type without flattening, so the inherited
        // fields stay with that descriptor and are not copied into this one; getExtends hands it
        // back.
        setExtendsWithoutFlatten(new nl.ixvodex.fews.castor.SecondaryValidationBaseComplexTypeDescriptor());
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "MannKendallCheckComplexType";
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        // A sequence compositor makes the child elements ordered, so the order of the
        // addFieldDescriptor calls below is the element order expected in the XML.
        setCompositorAsSequence();
        org.exolab.castor.mapping.FieldHandler fieldHandler = null;

        //-- _id
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc= new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_id", "id", org.exolab.castor.xml.NodeType.Attribute);
        // The id is stored as an attribute, not an element, and is required.
        desc.setImmutable(true);
        fieldHandler = new org.exolab.castor.xml.XmlFieldGetterSetter(MannKendallCheckComplexType::getId,
                MannKendallCheckComplexType::setId);
        desc.setHandler(fieldHandler);
        desc.setRequired(true);
        addFieldDescriptor(desc);

        //-- validation code for: _id
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // Example of the string rules: an empty id fails minLength 1, a 65-character id fails
        // maxLength 64, and surrounding spaces count toward the length because whitespace is
        // preserved.
        fieldValidator.setMinOccurs(1);
        { //-- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            typeValidator.setMinLength(1);
            typeValidator.setMaxLength(64);
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
       desc.setValidator(fieldValidator);
        //-- _variableDefinitionList
        desc= new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.SecondaryValidationVariableDefinitionComplexType.class, "_variableDefinitionList", "variableDefinition", org.exolab.castor.xml.NodeType.Element);
        // The getter, adder and constructor here are resolved on MannKendallCheckComplexType or
        // inherited by it; the empty FieldValidator sets no minimum, so zero variableDefinition
        // elements pass validation.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<MannKendallCheckComplexType, nl.ixvodex.fews.castor.SecondaryValidationVariableDefinitionComplexType>(MannKendallCheckComplexType::getVariableDefinition, MannKendallCheckComplexType::addVariableDefinition, nl.ixvodex.fews.castor.SecondaryValidationVariableDefinitionComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _inputVariableIdList
        desc= new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_inputVariableIdList", "inputVariableId", org.exolab.castor.xml.NodeType.Element);
        // Strings are handled as immutable values, so unmarshalling adds each parsed
        // inputVariableId through the adder and needs no constructor reference.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<MannKendallCheckComplexType, java.lang.String>(MannKendallCheckComplexType::getInputVariableId, MannKendallCheckComplexType::addInputVariableId));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _outputVariableIdList
        desc= new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_outputVariableIdList", "outputVariableId", org.exolab.castor.xml.NodeType.Element);
        // Handled the same way as inputVariableId, but through the outputVariableId getter and
        // adder.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<MannKendallCheckComplexType, java.lang.String>(MannKendallCheckComplexType::getOutputVariableId, MannKendallCheckComplexType::addOutputVariableId));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _inputList
        desc= new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.SecondaryValidationVariableComplexType.class, "_inputList", "input", org.exolab.castor.xml.NodeType.Element);
        // During unmarshalling each input element becomes a new
        // SecondaryValidationVariableComplexType that is appended through addInput, so the
        // elements keep their document order in _inputList.
        fieldHandler = new org.exolab.castor.xml.XmlListFieldHandler<MannKendallCheckComplexType, nl.ixvodex.fews.castor.SecondaryValidationVariableComplexType>(MannKendallCheckComplexType::getInput,
                MannKendallCheckComplexType::addInput, SecondaryValidationVariableComplexType::new);
        desc.setHandler(fieldHandler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        //-- validation code for: _inputList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // With minOccurs 1, a check with no inputs fails validate(), and isValid on the complex
        // type then returns false.
        fieldValidator.setMinOccurs(1);
       desc.setValidator(fieldValidator);
        //-- _logSensSlope
        desc= new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(Boolean.TYPE, "_logSensSlope", "logSensSlope", org.exolab.castor.xml.NodeType.Element);
        // The has and delete references tie this element to _has_logSensSlope. If the element is
        // absent, getLogSensSlope still returns its default of true while hasLogSensSlope stays
        // false; reading a value calls setLogSensSlope, which sets both fields.
        fieldHandler = new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(
                MannKendallCheckComplexType::getLogSensSlope,
                MannKendallCheckComplexType::hasLogSensSlope,
                MannKendallCheckComplexType::setLogSensSlope,
                MannKendallCheckComplexType::deleteLogSensSlope);
        desc.setHandler(fieldHandler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _logSensSlope
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // There is no minOccurs, so logSensSlope is optional; when it is present its value must
        // still be a valid boolean.
        fieldValidator.setValidator(new org.exolab.castor.xml.validators.BooleanValidator());
       desc.setValidator(fieldValidator);
        //-- _checkRelativePeriod
        desc= new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.RelativePeriodComplexType.class, "_checkRelativePeriod", "checkRelativePeriod", org.exolab.castor.xml.NodeType.Element);
        // The handler can create a new RelativePeriodComplexType, so unmarshalling can build the
        // period and store it through setCheckRelativePeriod.
        fieldHandler = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(MannKendallCheckComplexType::getCheckRelativePeriod,
                MannKendallCheckComplexType::setCheckRelativePeriod, RelativePeriodComplexType::new);
        desc.setHandler(fieldHandler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _checkRelativePeriod
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // This period is required, so a check without checkRelativePeriod fails validation.
        fieldValidator.setMinOccurs(1);
       desc.setValidator(fieldValidator);
        //-- _thresholdList
        desc= new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.MannKendallThresholdComplexType.class, "_thresholdList", "threshold", org.exolab.castor.xml.NodeType.Element);
        // Each threshold element becomes a new MannKendallThresholdComplexType; its constructor
        // presets testTrend, outputFlag and outputMode, so values missing from the XML keep those
        // presets.
        fieldHandler = new org.exolab.castor.xml.XmlListFieldHandler<MannKendallCheckComplexType, nl.ixvodex.fews.castor.MannKendallThresholdComplexType>(MannKendallCheckComplexType::getThreshold,
                MannKendallCheckComplexType::addThreshold, MannKendallThresholdComplexType::new);
        desc.setHandler(fieldHandler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        //-- validation code for: _thresholdList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // At least one threshold must be present for validation to pass.
        fieldValidator.setMinOccurs(1);
       desc.setValidator(fieldValidator);
        //-- _output
        desc= new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.SecondaryValidationVariableComplexType.class, "_output", "output", org.exolab.castor.xml.NodeType.Element);
        // There is no required flag and no minOccurs, so output may be absent and getOutput then
        // returns null.
        fieldHandler = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(MannKendallCheckComplexType::getOutput,
                MannKendallCheckComplexType::setOutput, SecondaryValidationVariableComplexType::new);
        desc.setHandler(fieldHandler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _output
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
       desc.setValidator(fieldValidator);
        //-- _logEventGroup
        desc= new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.LogEventGroup.class, "_logEventGroup", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        fieldHandler = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(MannKendallCheckComplexType::getLogEventGroup,
                MannKendallCheckComplexType::setLogEventGroup, LogEventGroup::new);
        desc.setHandler(fieldHandler);
        // As a container, the log event group gets no element of its own. Its members are read and
        // written through LogEventGroupDescriptor, directly among this element's children.
        desc.setContainer(true);
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.LogEventGroupDescriptor());
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _logEventGroup
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
       desc.setValidator(fieldValidator);
        //-- _className
        desc= new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_className", "className", org.exolab.castor.xml.NodeType.Element);
        // The constructor of the complex type sets className to a fixed implementation class name,
        // so the XML only needs this element to replace that preset value.
        desc.setImmutable(true);
        fieldHandler = new org.exolab.castor.xml.XmlFieldGetterSetter(MannKendallCheckComplexType::getClassName,
                MannKendallCheckComplexType::setClassName);
        desc.setHandler(fieldHandler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _className
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            // Only a minimum length of 1 applies here; there is no maximum, unlike the
            // 64-character cap on id.
            typeValidator.setMinLength(1);
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
       desc.setValidator(fieldValidator);
    } //-- nl.ixvodex.fews.castor.MannKendallCheckComplexTypeDescriptor()


    //-----------/
    //- Methods -/
    //-----------/

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    @Override
    public org.exolab.castor.mapping.ClassDescriptor getExtends() {
        return super.getExtends();
    }

    /**
     * The local identity field is not set in this class, so the identity comes from the parent
     * descriptor for as long as that field stays null.
     */
    @Override
    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        if (identity == null) {
            return super.getIdentity();
        }
        return identity;
    }

    @Override
    public java.lang.Class getJavaClass() {
        // Tells Castor which class to instantiate when it unmarshals this XML type.
        return nl.ixvodex.fews.castor.MannKendallCheckComplexType.class;
    }

    @Override
    public java.lang.String getNameSpacePrefix() {
        // No prefix is assigned anywhere in this class, so this returns null and only the
        // namespace URI qualifies the element.
        return nsPrefix;
    }

    @Override
    public java.lang.String getNameSpaceURI() {
        return nsURI;
    }

    @Override
    public org.exolab.castor.xml.TypeValidator getValidator() {
        // The descriptor serves as its own TypeValidator, so validating an instance runs the field
        // validators registered in the constructor.
        return this;
    }

    @Override
    public java.lang.String getXMLName() {
        return xmlName;
    }

}
