/*
 * Tells Castor how ThresholdExceedanceEvaluationComplexType maps to XML in the fews namespace. The
 * constructor registers one field descriptor per child element, in the order the elements must
 * appear. Each descriptor ties an element name to the bean's getter plus setter or adder, and, for
 * object elements, to a constructor that supplies new child instances. Each then gets a
 * FieldValidator with its minimum occurrence count, and className also gets a string rule.
 * Inherited fields stay with the FunctionBaseComplexTypeDescriptor registered as parent, and the
 * remaining methods report class, XML name, namespace and parent back to Castor.
 */
package nl.ixvodex.fews.castor;

public class ThresholdExceedanceEvaluationComplexTypeDescriptor extends nl.ixvodex.fews.castor.FunctionBaseComplexTypeDescriptor {


    /**
     * Only read and never assigned in this class, so the prefix reported through
     * getNameSpacePrefix() is null.
     */
    private java.lang.String nsPrefix;
    private java.lang.String nsURI;
    private java.lang.String xmlName;
    /**
     * Left null in this class, so getIdentity() falls back to the parent descriptor.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    public ThresholdExceedanceEvaluationComplexTypeDescriptor() {
        super();
        // Registers a base-type descriptor as parent without copying its field descriptors into
        // this one, so inherited fields are described by that parent descriptor rather than by
        // this one.
        setExtendsWithoutFlatten(new nl.ixvodex.fews.castor.FunctionBaseComplexTypeDescriptor());
        // The same URI is set on every field descriptor below, so every child element is expected
        // in this namespace as well.
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "ThresholdExceedanceEvaluationComplexType";
        // These three locals are reused by every block below: each block builds a new desc and
        // fieldValidator. The sequence compositor set next makes the elements ordered, so they
        // must appear in the order they are registered here.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = null;
        org.exolab.castor.xml.XMLFieldHandler    handler        = null;
        org.exolab.castor.xml.FieldValidator     fieldValidator = null;
        //-- initialize element descriptors
        setCompositorAsSequence();
        //-- _inputObservedVariable
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.InputVariableComplexType.class, "_inputObservedVariable", "inputObservedVariable", org.exolab.castor.xml.NodeType.Element);
        // The handler pairs the bean's getter and setter with the InputVariableComplexType
        // constructor, which Castor can use to create the child object for an incoming element.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(nl.ixvodex.fews.castor.ThresholdExceedanceEvaluationComplexType::getInputObservedVariable, nl.ixvodex.fews.castor.ThresholdExceedanceEvaluationComplexType::setInputObservedVariable, nl.ixvodex.fews.castor.InputVariableComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Required and not multivalued, so exactly one inputObservedVariable element is expected.
        desc.setRequired(true);
        desc.setMultivalued(false);
        // The descriptor is registered before its validator is attached; this works because the
        // registered object itself receives setValidator below, not a copy.
        addFieldDescriptor(desc);
        
        //-- validation code for: _inputObservedVariable
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // A minimum of one occurrence makes validation fail when this element is absent, i.e. when
        // the getter returns null.
        fieldValidator.setMinOccurs(1);
        
        
        desc.setValidator(fieldValidator);
        //-- _inputForecastVariable
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.InputVariableComplexType.class, "_inputForecastVariable", "inputForecastVariable", org.exolab.castor.xml.NodeType.Element);
        // Same getter/setter/constructor wiring as inputObservedVariable, for the forecast input.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(nl.ixvodex.fews.castor.ThresholdExceedanceEvaluationComplexType::getInputForecastVariable, nl.ixvodex.fews.castor.ThresholdExceedanceEvaluationComplexType::setInputForecastVariable, nl.ixvodex.fews.castor.InputVariableComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        //-- validation code for: _inputForecastVariable
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        
        
        desc.setValidator(fieldValidator);
        //-- _inputForecastSequenceVariable
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.InputVariableComplexType.class, "_inputForecastSequenceVariable", "inputForecastSequenceVariable", org.exolab.castor.xml.NodeType.Element);
        // Third required single input; all three inputs share the InputVariableComplexType
        // constructor as factory.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(nl.ixvodex.fews.castor.ThresholdExceedanceEvaluationComplexType::getInputForecastSequenceVariable, nl.ixvodex.fews.castor.ThresholdExceedanceEvaluationComplexType::setInputForecastSequenceVariable, nl.ixvodex.fews.castor.InputVariableComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        
        
        
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        //-- validation code for: _inputForecastSequenceVariable
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        
        
        desc.setValidator(fieldValidator);
        //-- _thresholdCrossingList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ThresholdCrossingAttributesComplexType.class, "_thresholdCrossingList", "thresholdCrossing", org.exolab.castor.xml.NodeType.Element);
        // For the list, the handler goes through the bean's getThresholdCrossing and
        // addThresholdCrossing methods rather than the list field, so entries read from XML are
        // appended one element at a time.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<nl.ixvodex.fews.castor.ThresholdExceedanceEvaluationComplexType, nl.ixvodex.fews.castor.ThresholdCrossingAttributesComplexType>(nl.ixvodex.fews.castor.ThresholdExceedanceEvaluationComplexType::getThresholdCrossing, nl.ixvodex.fews.castor.ThresholdExceedanceEvaluationComplexType::addThresholdCrossing, nl.ixvodex.fews.castor.ThresholdCrossingAttributesComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        
        
        
        desc.setRequired(true);
        // Multivalued with a minimum of one: any number of thresholdCrossing entries is allowed,
        // but an object whose list is empty, e.g. after clearThresholdCrossing(), fails isValid().
        desc.setMultivalued(true);
        addFieldDescriptor(desc);
        
        //-- validation code for: _thresholdCrossingList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        
        
        desc.setValidator(fieldValidator);
        //-- _forecastSearchPeriod
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.RelativePeriodComplexType.class, "_forecastSearchPeriod", "forecastSearchPeriod", org.exolab.castor.xml.NodeType.Element);
        // Required single element backed by a RelativePeriodComplexType created through its
        // constructor when read.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(nl.ixvodex.fews.castor.ThresholdExceedanceEvaluationComplexType::getForecastSearchPeriod, nl.ixvodex.fews.castor.ThresholdExceedanceEvaluationComplexType::setForecastSearchPeriod, nl.ixvodex.fews.castor.RelativePeriodComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        
        
        
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        //-- validation code for: _forecastSearchPeriod
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        
        
        desc.setValidator(fieldValidator);
        //-- _startSequenceValueProperty
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ValuePropertyComplexType.class, "_startSequenceValueProperty", "startSequenceValueProperty", org.exolab.castor.xml.NodeType.Element);
        // Start and end sequence value properties both use ValuePropertyComplexType and are each
        // required once.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(nl.ixvodex.fews.castor.ThresholdExceedanceEvaluationComplexType::getStartSequenceValueProperty, nl.ixvodex.fews.castor.ThresholdExceedanceEvaluationComplexType::setStartSequenceValueProperty, nl.ixvodex.fews.castor.ValuePropertyComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        
        
        
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        //-- validation code for: _startSequenceValueProperty
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        
        
        desc.setValidator(fieldValidator);
        //-- _endSequenceValueProperty
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ValuePropertyComplexType.class, "_endSequenceValueProperty", "endSequenceValueProperty", org.exolab.castor.xml.NodeType.Element);
        // Shares the ValuePropertyComplexType factory with startSequenceValueProperty and the
        // forecast-select list, but is a separate single-valued element.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(nl.ixvodex.fews.castor.ThresholdExceedanceEvaluationComplexType::getEndSequenceValueProperty, nl.ixvodex.fews.castor.ThresholdExceedanceEvaluationComplexType::setEndSequenceValueProperty, nl.ixvodex.fews.castor.ValuePropertyComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        
        
        
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        //-- validation code for: _endSequenceValueProperty
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        
        
        desc.setValidator(fieldValidator);
        //-- _forecastSelectValuePropertyList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ValuePropertyComplexType.class, "_forecastSelectValuePropertyList", "forecastSelectValueProperty", org.exolab.castor.xml.NodeType.Element);
        // List handler for forecastSelectValueProperty, wired like thresholdCrossing but to the
        // ValuePropertyComplexType accessors.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<nl.ixvodex.fews.castor.ThresholdExceedanceEvaluationComplexType, nl.ixvodex.fews.castor.ValuePropertyComplexType>(nl.ixvodex.fews.castor.ThresholdExceedanceEvaluationComplexType::getForecastSelectValueProperty, nl.ixvodex.fews.castor.ThresholdExceedanceEvaluationComplexType::addForecastSelectValueProperty, nl.ixvodex.fews.castor.ValuePropertyComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        
        
        
        
        // setRequired is not called here, and the validator below uses a minimum of 0, so
        // forecastSelectValueProperty may be absent or repeated; zero entries still validate.
        desc.setMultivalued(true);
        addFieldDescriptor(desc);
        
        //-- validation code for: _forecastSelectValuePropertyList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // A minimum of 0 is the only occurrence rule for this list, so an empty list passes
        // validation.
        fieldValidator.setMinOccurs(0);
        
        
        desc.setValidator(fieldValidator);
        //-- _outputFalseAlarmCountVariable
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.OutputVariableComplexType.class, "_outputFalseAlarmCountVariable", "outputFalseAlarmCountVariable", org.exolab.castor.xml.NodeType.Element);
        // The four output count elements from here on are each required and single-valued with a
        // minimum of one, registered in this order: false alarms, missed crossings, missed time,
        // hits.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(nl.ixvodex.fews.castor.ThresholdExceedanceEvaluationComplexType::getOutputFalseAlarmCountVariable, nl.ixvodex.fews.castor.ThresholdExceedanceEvaluationComplexType::setOutputFalseAlarmCountVariable, nl.ixvodex.fews.castor.OutputVariableComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        
        
        
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        //-- validation code for: _outputFalseAlarmCountVariable
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        
        
        desc.setValidator(fieldValidator);
        //-- _outputMissedCrossingsCountVariable
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.OutputVariableComplexType.class, "_outputMissedCrossingsCountVariable", "outputMissedCrossingsCountVariable", org.exolab.castor.xml.NodeType.Element);
        // Missed-crossings output, wired to its own getter and setter with an
        // OutputVariableComplexType factory.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(nl.ixvodex.fews.castor.ThresholdExceedanceEvaluationComplexType::getOutputMissedCrossingsCountVariable, nl.ixvodex.fews.castor.ThresholdExceedanceEvaluationComplexType::setOutputMissedCrossingsCountVariable, nl.ixvodex.fews.castor.OutputVariableComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        
        
        
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        //-- validation code for: _outputMissedCrossingsCountVariable
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        
        
        desc.setValidator(fieldValidator);
        //-- _outputMissedTimeCountVariable
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.OutputVariableComplexType.class, "_outputMissedTimeCountVariable", "outputMissedTimeCountVariable", org.exolab.castor.xml.NodeType.Element);
        // Missed-time output; placing it after missed crossings fixes its position in the element
        // sequence.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(nl.ixvodex.fews.castor.ThresholdExceedanceEvaluationComplexType::getOutputMissedTimeCountVariable, nl.ixvodex.fews.castor.ThresholdExceedanceEvaluationComplexType::setOutputMissedTimeCountVariable, nl.ixvodex.fews.castor.OutputVariableComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        
        
        
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        //-- validation code for: _outputMissedTimeCountVariable
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        
        
        desc.setValidator(fieldValidator);
        //-- _outputHitCountVariable
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.OutputVariableComplexType.class, "_outputHitCountVariable", "outputHitCountVariable", org.exolab.castor.xml.NodeType.Element);
        // Hit-count output, the last required element registered before className.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(nl.ixvodex.fews.castor.ThresholdExceedanceEvaluationComplexType::getOutputHitCountVariable,nl.ixvodex.fews.castor.ThresholdExceedanceEvaluationComplexType::setOutputHitCountVariable,nl.ixvodex.fews.castor.OutputVariableComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        
        
        
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        //-- validation code for: _outputHitCountVariable
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        
        
        desc.setValidator(fieldValidator);
        //-- _className
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_className", "className", org.exolab.castor.xml.NodeType.Element);
        // Flags the field's type as immutable, matching java.lang.String.
        desc.setImmutable(true);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(nl.ixvodex.fews.castor.ThresholdExceedanceEvaluationComplexType::getClassName,nl.ixvodex.fews.castor.ThresholdExceedanceEvaluationComplexType::setClassName));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        
        
        
        
        // Not marked required and given no minimum occurrence, so className may be absent; when
        // present it must pass the string rules below.
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        //-- validation code for: _className
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
          org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
          // A non-empty string is required when present, e.g. an empty className element fails
          // validation.
          typeValidator.setMinLength(1);
          // Whitespace is preserved, so surrounding spaces stay part of the class name instead of
          // being trimmed.
          typeValidator.setWhiteSpace("preserve");
          fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
    }

    //-----------/
    //- Methods -/
    //-----------/

    /**
     * @return the Access Mode for nl.ixvodex.fews.castor.ThresholdExceedanceEvaluationComplexType
     */
    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode(
    ) {
        // Returns null, leaving no access mode set for this type.
        return null;
    }

    /**
     * @return the ClassDescriptor parent for nl.ixvodex.fews.castor.ThresholdExceedanceEvaluationComplexType
     */
    @Override
    public org.exolab.castor.mapping.ClassDescriptor getExtends(
    ) {
        // Returns the parent descriptor registered through setExtendsWithoutFlatten in the
        // constructor.
        return super.getExtends();
    }

    /**
     * @return the identity field for nl.ixvodex.fews.castor.ThresholdExceedanceEvaluationComplexType
     */
    @Override
    public org.exolab.castor.mapping.FieldDescriptor getIdentity(
    ) {
        // identity is never set in this class, so this returns the parent descriptor's identity.
        if (identity == null)return super.getIdentity();
        return identity;
    }

    /**
     * @return Returns the Java Class for {@link nl.ixvodex.fews.castor.ThresholdExceedanceEvaluationComplexType}.
     */
    @Override
    public java.lang.Class getJavaClass(
    ) {
        // Links this descriptor back to the bean class it describes.
        return nl.ixvodex.fews.castor.ThresholdExceedanceEvaluationComplexType.class;
    }

    /**
     * @return the namespace prefix to use when marshaling as
     * XML.
     */
    @Override
    public java.lang.String getNameSpacePrefix(
    ) {
        return nsPrefix;
    }

    /**
     * @return the namespace URI used when marshaling and
     * unmarshaling as XML.
     */
    @Override
    public java.lang.String getNameSpaceURI(
    ) {
        // Returns the fews namespace URI set in the constructor, the same one every field
        // descriptor uses.
        return nsURI;
    }

    /**
     * @return this descriptor as its own TypeValidator
     */
    @Override
    public org.exolab.castor.xml.TypeValidator getValidator(
    ) {
        // Castor calls the returned validator to check instances, and this descriptor applies the
        // field validators set up in the constructor.
        return this;
    }

    /**
     * @return the XML Name for {@link nl.ixvodex.fews.castor.ThresholdExceedanceEvaluationComplexType}.
     */
    @Override
    public java.lang.String getXMLName(
    ) {
        // Returns the type name set in the constructor, which matches the simple Java class name.
        return xmlName;
    }

}
