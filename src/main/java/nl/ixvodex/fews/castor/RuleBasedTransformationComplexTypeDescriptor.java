/*
 * Describes to the Castor XML framework how RuleBasedTransformationComplexType maps to XML. The
 * constructor builds one field descriptor per property and registers it on the inherited
 * descriptor: first nine attributes, then four optional child elements, each with a handler made
 * from the bean's getter and setter method references and a FieldValidator holding that field's
 * limits. Castor then reads these descriptors when marshalling or unmarshalling the type, and the
 * overridden getters below supply the class-level facts it asks for: Java class, XML name,
 * namespace, and this object as the type validator.
 */
package nl.ixvodex.fews.castor;

/**
 * Each instance holds its own field descriptors, built entirely in the constructor, so a new
 * descriptor is complete once construction returns.
 */
public class RuleBasedTransformationComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String nsPrefix;
    /**
     * Returned by getNameSpaceURI. Each element descriptor below repeats this literal, while the
     * attribute descriptors set no namespace, so attributes stay unqualified.
     */
    private java.lang.String nsURI = "http://www.ixvodex.nl/fews";
    /**
     * Local name of the XML type, returned by getXMLName.
     */
    private java.lang.String xmlName = "RuleBasedTransformationComplexType";
    /**
     * Never assigned in this class, so getIdentity returns null and the type has no identity
     * field.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public RuleBasedTransformationComplexTypeDescriptor() {
        super();
        // A sequence compositor makes the child elements ordered. The element descriptors must
        // therefore be added in the order the sequence expects, so reordering the
        // addFieldDescriptor calls below changes the expected element order.
        setCompositorAsSequence();
        // These three locals are reused for every field. Each field still gets a fresh descriptor,
        // handler and FieldValidator, so limits set for one field never leak into another.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl temp = null;
        org.exolab.castor.mapping.FieldHandler handler = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;


        //-- initialize attribute descriptors

        //-- _rule
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.types.RuleEnumStringType.class, "_rule", "rule", org.exolab.castor.xml.NodeType.Attribute);
        // Plain handler over the bean accessors for rule. It is not registered directly but
        // wrapped by the enum handler on the next line.
        org.exolab.castor.xml.XmlFieldGetterSetter temp_handler = new org.exolab.castor.xml.XmlFieldGetterSetter(
                nl.ixvodex.fews.castor.RuleBasedTransformationComplexType::getRule, 
                nl.ixvodex.fews.castor.RuleBasedTransformationComplexType::setRule);
        // The enum handler sits between Castor and the plain accessors and converts the
        // attribute's text to and from RuleEnumStringType.
        handler = (new org.exolab.castor.xml.handlers.EnumFieldHandler(nl.ixvodex.fews.castor.types.RuleEnumStringType.class, temp_handler));
        temp.setHandler( handler );
        // Marked immutable, so Castor treats the value as a whole to be replaced, not an object to
        // be filled in.
        temp.setImmutable(true);
        // rule is the only attribute flagged required. Combined with minOccurs 1, validation fails
        // when the attribute is absent.
        temp.setRequired(true);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(1);
        }
        temp.setValidator(fieldValidator);
        addFieldDescriptor(temp);

        //-- _userDefinedFunction
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_userDefinedFunction", "userDefinedFunction", org.exolab.castor.xml.NodeType.Attribute);
        temp.setImmutable(true);
        handler = (new org.exolab.castor.xml.XmlFieldGetterSetter(
                nl.ixvodex.fews.castor.RuleBasedTransformationComplexType::getUserDefinedFunction, 
                nl.ixvodex.fews.castor.RuleBasedTransformationComplexType::setUserDefinedFunction) );
        temp.setHandler( handler );
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            // Only whitespace handling is set for userDefinedFunction, with no length bounds,
            // unlike the identifier attributes that follow.
            org.exolab.castor.xml.validators.StringValidator typeValidator;
            typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        temp.setValidator(fieldValidator);
        addFieldDescriptor(temp);

        //-- _inputVariableId
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_inputVariableId", "inputVariableId", org.exolab.castor.xml.NodeType.Attribute);
        temp.setImmutable(true);
        handler = (new org.exolab.castor.xml.XmlFieldGetterSetter(
                nl.ixvodex.fews.castor.RuleBasedTransformationComplexType::getInputVariableId, 
                nl.ixvodex.fews.castor.RuleBasedTransformationComplexType::setInputVariableId) );
        temp.setHandler( handler );
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator;
            typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            // inputVariableId must be 1 to 64 characters. For example, an empty string or a
            // 65-character id fails validation, while a 64-character id passes. With "preserve",
            // surrounding spaces count toward that length.
            typeValidator.setMinLength(1);
            typeValidator.setMaxLength(64);
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        temp.setValidator(fieldValidator);
        addFieldDescriptor(temp);

        //-- _outputVariableId
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_outputVariableId", "outputVariableId", org.exolab.castor.xml.NodeType.Attribute);
        temp.setImmutable(true);
        handler = (new org.exolab.castor.xml.XmlFieldGetterSetter(
                nl.ixvodex.fews.castor.RuleBasedTransformationComplexType::getOutputVariableId, 
                nl.ixvodex.fews.castor.RuleBasedTransformationComplexType::setOutputVariableId) );
        temp.setHandler( handler );
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator;
            typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            // Same 1 to 64 character limits as inputVariableId. The attribute is not flagged
            // required, so the limits apply only when a value is present.
            typeValidator.setMinLength(1);
            typeValidator.setMaxLength(64);
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        temp.setValidator(fieldValidator);
        addFieldDescriptor(temp);

        //-- _constant
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(float.class, "_constant", "constant", org.exolab.castor.xml.NodeType.Attribute);
        // A primitive float cannot be null, so this handler takes has and delete references
        // alongside get and set. These extra references give an explicit way to tell whether
        // constant was set, since a default 0.0 alone does not.
        org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter temp_handler2 = new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(
                nl.ixvodex.fews.castor.RuleBasedTransformationComplexType::getConstant, 
                nl.ixvodex.fews.castor.RuleBasedTransformationComplexType::hasConstant, 
                nl.ixvodex.fews.castor.RuleBasedTransformationComplexType::setConstant, 
                nl.ixvodex.fews.castor.RuleBasedTransformationComplexType::deleteConstant);
        handler = (temp_handler2);
        temp.setHandler( handler );
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            org.exolab.castor.xml.validators.FloatValidator typeValidator;
            // The FloatValidator gets no minimum or maximum here, so any float value passes.
            typeValidator = new org.exolab.castor.xml.validators.FloatValidator();
            fieldValidator.setValidator(typeValidator);
        }
        temp.setValidator(fieldValidator);
        addFieldDescriptor(temp);

        //-- _hierarchyMethod
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.types.HierarchyMethodEnumStringType.class, "_hierarchyMethod", "hierarchyMethod", org.exolab.castor.xml.NodeType.Attribute);
        org.exolab.castor.xml.XmlFieldGetterSetter temp_handler3 = new org.exolab.castor.xml.XmlFieldGetterSetter(
                nl.ixvodex.fews.castor.RuleBasedTransformationComplexType::getHierarchyMethod, 
                nl.ixvodex.fews.castor.RuleBasedTransformationComplexType::setHierarchyMethod);
        // Same enum wrapping as for rule, here converting text to and from
        // HierarchyMethodEnumStringType.
        handler = (new org.exolab.castor.xml.handlers.EnumFieldHandler(nl.ixvodex.fews.castor.types.HierarchyMethodEnumStringType.class, temp_handler3));
        temp.setHandler( handler );
        temp.setImmutable(true);
        addFieldDescriptor(temp);
        // This FieldValidator carries no limits, and the attribute is not required, so
        // hierarchyMethod may be omitted.
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
        }
        temp.setValidator(fieldValidator);

        //-- _timeShiftValues
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_timeShiftValues", "timeShiftValues", org.exolab.castor.xml.NodeType.Attribute);
        temp.setImmutable(true);
        handler = (new org.exolab.castor.xml.XmlFieldGetterSetter(
                nl.ixvodex.fews.castor.RuleBasedTransformationComplexType::getTimeShiftValues, 
                nl.ixvodex.fews.castor.RuleBasedTransformationComplexType::setTimeShiftValues) );
        temp.setHandler( handler );
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator;
            typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            // timeShiftValues is held as a single String limited to 1 to 64 characters. Any finer
            // structure inside the text is not checked by this descriptor.
            typeValidator.setMinLength(1);
            typeValidator.setMaxLength(64);
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        temp.setValidator(fieldValidator);
        addFieldDescriptor(temp);

        //-- _timeDifferenceReference
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_timeDifferenceReference", "timeDifferenceReference", org.exolab.castor.xml.NodeType.Attribute);
        temp.setImmutable(true);
        handler = (new org.exolab.castor.xml.XmlFieldGetterSetter(
                nl.ixvodex.fews.castor.RuleBasedTransformationComplexType::getTimeDifferenceReference, 
                nl.ixvodex.fews.castor.RuleBasedTransformationComplexType::setTimeDifferenceReference) );
        temp.setHandler( handler );
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator;
            typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            // timeDifferenceReference follows the same 1 to 64 character, whitespace-preserving
            // rule as the other identifier-like attributes.
            typeValidator.setMinLength(1);
            typeValidator.setMaxLength(64);
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        temp.setValidator(fieldValidator);
        addFieldDescriptor(temp);

        //-- _lookupDirection
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.types.LookupDirectionEnumStringType.class, "_lookupDirection", "lookupDirection", org.exolab.castor.xml.NodeType.Attribute);
        org.exolab.castor.xml.XmlFieldGetterSetter temp_handler4 = new org.exolab.castor.xml.XmlFieldGetterSetter(
                nl.ixvodex.fews.castor.RuleBasedTransformationComplexType::getLookupDirection, 
                nl.ixvodex.fews.castor.RuleBasedTransformationComplexType::setLookupDirection);
        // Converts lookupDirection text to and from LookupDirectionEnumStringType. Like
        // hierarchyMethod, it is optional with an empty validator.
        handler = (new org.exolab.castor.xml.handlers.EnumFieldHandler(nl.ixvodex.fews.castor.types.LookupDirectionEnumStringType.class, temp_handler4));
        temp.setHandler( handler );
        temp.setImmutable(true);
        addFieldDescriptor(temp);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
        }
        temp.setValidator(fieldValidator);

        //-- _dataHierarchyIndexOutputVariableId
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_dataHierarchyIndexOutputVariableId", "dataHierarchyIndexOutputVariableId", org.exolab.castor.xml.NodeType.Attribute);
        temp.setImmutable(true);
        handler = (new org.exolab.castor.xml.XmlFieldGetterSetter(
                nl.ixvodex.fews.castor.RuleBasedTransformationComplexType::getDataHierarchyIndexOutputVariableId, 
                nl.ixvodex.fews.castor.RuleBasedTransformationComplexType::setDataHierarchyIndexOutputVariableId) );
        temp.setHandler( handler );
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            // The last attribute has the same 1 to 64 character bound, so an output id longer than
            // 64 characters is rejected here as well.
            org.exolab.castor.xml.validators.StringValidator typeValidator;
            typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            typeValidator.setMinLength(1);
            typeValidator.setMaxLength(64);
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        temp.setValidator(fieldValidator);
        addFieldDescriptor(temp);

        //-- initialize element descriptors

        //-- _segments
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl( nl.ixvodex.fews.castor.SegmentsComplexType.class, "_segments", "segments", org.exolab.castor.xml.NodeType.Element);
        // This handler also gets a SegmentsComplexType constructor reference, which it can use to
        // create the child object for an incoming segments element before filling it.
        handler = (new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                nl.ixvodex.fews.castor.RuleBasedTransformationComplexType::getSegments, 
                nl.ixvodex.fews.castor.RuleBasedTransformationComplexType::setSegments,
                nl.ixvodex.fews.castor.SegmentsComplexType::new) );
        temp.setHandler( handler );
        // Elements, unlike the attributes above, are qualified with the same namespace as the type
        // itself.
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // At most one segments element maps to this single-valued property.
        temp.setMultivalued(false);
        // No minOccurs is set and the element is not flagged required, so segments is optional.
        // The same holds for the three elements after it.
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
        }
        temp.setValidator(fieldValidator);
        addFieldDescriptor(temp);

        //-- _maxGapLength
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl( nl.ixvodex.fews.castor.TimeSpanComplexType.class, "_maxGapLength", "maxGapLength", org.exolab.castor.xml.NodeType.Element);
        // maxGapLength is read into a TimeSpanComplexType, created through the constructor
        // reference when the element appears.
        handler = (new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                nl.ixvodex.fews.castor.RuleBasedTransformationComplexType::getMaxGapLength, 
                nl.ixvodex.fews.castor.RuleBasedTransformationComplexType::setMaxGapLength,
                nl.ixvodex.fews.castor.TimeSpanComplexType::new) );
        temp.setHandler( handler );
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
        }
        temp.setValidator(fieldValidator);
        addFieldDescriptor(temp);

        //-- _sampleWindow
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl( nl.ixvodex.fews.castor.RelativePeriodComplexType.class, "_sampleWindow", "sampleWindow", org.exolab.castor.xml.NodeType.Element);
        // sampleWindow maps to a RelativePeriodComplexType. It is the third element in the
        // sequence order.
        handler = (new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                nl.ixvodex.fews.castor.RuleBasedTransformationComplexType::getSampleWindow, 
                nl.ixvodex.fews.castor.RuleBasedTransformationComplexType::setSampleWindow,
                nl.ixvodex.fews.castor.RelativePeriodComplexType::new) );
        temp.setHandler( handler );
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
        }
        temp.setValidator(fieldValidator);
        addFieldDescriptor(temp);

        //-- _coefficients
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl( nl.ixvodex.fews.castor.RuleBasedCoefficientPerFunctionComplexType.class, "_coefficients", "coefficients", org.exolab.castor.xml.NodeType.Element);
        // coefficients, the last element of the sequence, holds a
        // RuleBasedCoefficientPerFunctionComplexType. Its own descriptor uses a choice over
        // soilMoisture, elevationLapse and sampleHistoric.
        handler = (new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                nl.ixvodex.fews.castor.RuleBasedTransformationComplexType::getCoefficients, 
                nl.ixvodex.fews.castor.RuleBasedTransformationComplexType::setCoefficients,
                nl.ixvodex.fews.castor.RuleBasedCoefficientPerFunctionComplexType::new) );
        temp.setHandler( handler );
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
        }
        temp.setValidator(fieldValidator);
        addFieldDescriptor(temp);

    }//-- nl.ixvodex.fews.castor.RuleBasedTransformationComplexTypeDescriptor()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method getAccessMode.
     * 
     * @return the access mode specified for this class.
     */
    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode(
    ) {
        // Returning null leaves the access mode unspecified for this class.
        return null;
    }

    /**
     * Method getExtends.
     * 
     * @return the class descriptor of the class extended by this
     * class, null if there is none.
     */
    @Override
    public org.exolab.castor.mapping.ClassDescriptor getExtends(
    ) {
        // No parent descriptor, so every field Castor knows for this type is the one registered in
        // the constructor.
        return null;
    }

    /**
     * Method getIdentity.
     * 
     * @return the identity field, null if this class has no
     * identity.
     */
    @Override
    public org.exolab.castor.mapping.FieldDescriptor getIdentity(
    ) {
        // Always null, since identity is never assigned.
        return identity;
    }

    /**
     * Method getJavaClass.
     * 
     * @return the Java class represented by this descriptor.
     */
    @Override
    public java.lang.Class getJavaClass(
    ) {
        // The class Castor instantiates and populates when unmarshalling an element described
        // here.
        return nl.ixvodex.fews.castor.RuleBasedTransformationComplexType.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override
    public java.lang.String getNameSpacePrefix(
    ) {
        // nsPrefix is never assigned, so no prefix is supplied from this descriptor.
        return nsPrefix;
    }

    /**
     * Method getNameSpaceURI.
     * 
     * @return the namespace URI used when marshaling and
     * unmarshaling as XML.
     */
    @Override
    public java.lang.String getNameSpaceURI(
    ) {
        // Same namespace URI that the element descriptors carry.
        return nsURI;
    }

    /**
     * Method getValidator.
     * 
     * @return a specific validator for the class described by this
     * ClassDescriptor.
     */
    @Override
    public org.exolab.castor.xml.TypeValidator getValidator(
    ) {
        // The descriptor acts as its own type validator, so validating an instance walks the
        // FieldValidators registered in the constructor.
        return this;
    }

    /**
     * Method getXMLName.
     * 
     * @return the XML Name for the Class being described.
     */
    @Override
    public java.lang.String getXMLName(
    ) {
        // Name used for the type when matching or writing XML.
        return xmlName;
    }

}
