/*
 * Tells Castor how AdjustStageRevComplexType maps to XML elements. The constructor builds one
 * field descriptor per property, giving each its Java field name, element name, namespace,
 * accessor handler, whether it is required and a field validator, and registers them with
 * addFieldDescriptor. Because the compositor is a sequence, the order of those registrations is
 * the order the elements must take in a document. The parent type's descriptor is attached without
 * flattening, so the inherited fields stay described there. The getter methods report the mapped
 * class, namespace and XML name, and getValidator returns the descriptor itself, so these field
 * rules are what a validation run checks.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter;

/**
 * Class AdjustStageRevComplexTypeDescriptor.
 */
    public class AdjustStageRevComplexTypeDescriptor extends nl.ixvodex.fews.castor.FunctionWithCoefficientSetBaseComplexTypeDescriptor {

    /**
     * Never assigned in this class, so getNameSpacePrefix returns null and no fixed prefix is
     * given for marshalled elements.
     */
    private java.lang.String nsPrefix;
    /**
     * Set once in the constructor and returned by getNameSpaceURI; each field descriptor below
     * repeats the same URI, so a change here must be matched there.
     */
    private java.lang.String nsURI;
    private java.lang.String xmlName;
    /**
     * Never assigned in this class, so getIdentity always falls back to the parent's identity.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;



      //----------------/
     //- Constructors -/
    //----------------/

    public AdjustStageRevComplexTypeDescriptor() {
        // The base descriptor's own setup must run before this constructor attaches the parent and
        // adds fields to it.
        super();
        // Keeps the base type's field descriptors in a separate parent descriptor instead of
        // copying them in, so inherited elements are handled by that descriptor rather than listed
        // here.
        setExtendsWithoutFlatten(new nl.ixvodex.fews.castor.FunctionWithCoefficientSetBaseComplexTypeDescriptor());
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "AdjustStageRevComplexType";
        // With a sequence compositor, the elements must appear in the order the field descriptors
        // are added below, starting with observedStage and ending with className.
        setCompositorAsSequence();
        // A single variable that is reused for every field; each block assigns a fresh
        // FieldValidator before configuring it, so no rules carry over from one field to the next.
        org.exolab.castor.xml.FieldValidator      fieldValidator = null;
        //-- _observedStage
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl descObservedStage = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.InputVariableComplexType.class, "_observedStage", "observedStage", org.exolab.castor.xml.NodeType.Element);
        // The handler reaches the bean only through its public getter and setter; the constructor
        // reference gives it a way to create an empty InputVariableComplexType for this element.
        descObservedStage.setHandler(new XmlFieldGetterSetterNewInstance(AdjustStageRevComplexType::getObservedStage,
                AdjustStageRevComplexType::setObservedStage, InputVariableComplexType::new));
        descObservedStage.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Required and single-valued: exactly one observedStage element is expected, and a null
        // field fails validation.
        descObservedStage.setRequired(true);
        descObservedStage.setMultivalued(false);
        addFieldDescriptor(descObservedStage);
        
        
        //-- validation code for: _observedStage
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            // A minimum of one occurrence reinforces setRequired, so a document without this
            // element fails validation.
            fieldValidator.setMinOccurs(1);
        }
        descObservedStage.setValidator(fieldValidator);
        //-- _forecastStage
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl descForecastStage = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.InputVariableComplexType.class, "_forecastStage", "forecastStage", org.exolab.castor.xml.NodeType.Element);
        descForecastStage.setHandler(new XmlFieldGetterSetterNewInstance(AdjustStageRevComplexType::getForecastStage,
                AdjustStageRevComplexType::setForecastStage, InputVariableComplexType::new));
        descForecastStage.setNameSpaceURI("http://www.ixvodex.nl/fews");
        descForecastStage.setRequired(true);
        descForecastStage.setMultivalued(false);
        addFieldDescriptor(descForecastStage);
        
        
        //-- validation code for: _forecastStage
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(1);
        }
        descForecastStage.setValidator(fieldValidator);
        //-- _averageBalanceFirstSegment
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl descAverageBalanceFirstSegment = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.OutputVariableComplexType.class, "_averageBalanceFirstSegment", "averageBalanceFirstSegment", org.exolab.castor.xml.NodeType.Element);
        descAverageBalanceFirstSegment.setHandler(new XmlFieldGetterSetterNewInstance(AdjustStageRevComplexType::getAverageBalanceFirstSegment,
                AdjustStageRevComplexType::setAverageBalanceFirstSegment, OutputVariableComplexType::new));
        descAverageBalanceFirstSegment.setNameSpaceURI("http://www.ixvodex.nl/fews");
        descAverageBalanceFirstSegment.setRequired(true);
        descAverageBalanceFirstSegment.setMultivalued(false);
        addFieldDescriptor(descAverageBalanceFirstSegment);
        
        
        //-- validation code for: _averageBalanceFirstSegment
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            // As with every required element here, a minimum of one occurrence means validate
            // throws while the field is null.
            fieldValidator.setMinOccurs(1);
        }
        descAverageBalanceFirstSegment.setValidator(fieldValidator);
        //-- _averageBalanceSecondSegment
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl descAverageBalanceSecondSegment = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.OutputVariableComplexType.class, "_averageBalanceSecondSegment", "averageBalanceSecondSegment", org.exolab.castor.xml.NodeType.Element);
        descAverageBalanceSecondSegment.setHandler(new XmlFieldGetterSetterNewInstance(AdjustStageRevComplexType::getAverageBalanceSecondSegment,
                AdjustStageRevComplexType::setAverageBalanceSecondSegment, OutputVariableComplexType::new));
        descAverageBalanceSecondSegment.setNameSpaceURI("http://www.ixvodex.nl/fews");
        descAverageBalanceSecondSegment.setRequired(true);
        descAverageBalanceSecondSegment.setMultivalued(false);
        addFieldDescriptor(descAverageBalanceSecondSegment);
        
        
        //-- validation code for: _averageBalanceSecondSegment
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(1);
        }
        descAverageBalanceSecondSegment.setValidator(fieldValidator);
        //-- _averageBalanceThirdSegment
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl descAverageBalanceThirdSegment = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.OutputVariableComplexType.class, "_averageBalanceThirdSegment", "averageBalanceThirdSegment", org.exolab.castor.xml.NodeType.Element);
        descAverageBalanceThirdSegment.setHandler(new XmlFieldGetterSetterNewInstance(AdjustStageRevComplexType::getAverageBalanceThirdSegment,
                AdjustStageRevComplexType::setAverageBalanceThirdSegment, OutputVariableComplexType::new));
        descAverageBalanceThirdSegment.setNameSpaceURI("http://www.ixvodex.nl/fews");
        descAverageBalanceThirdSegment.setRequired(true);
        descAverageBalanceThirdSegment.setMultivalued(false);
        addFieldDescriptor(descAverageBalanceThirdSegment);
        
        
        //-- validation code for: _averageBalanceThirdSegment
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(1);
        }
        descAverageBalanceThirdSegment.setValidator(fieldValidator);
        //-- _averageBalanceFourthSegment
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl descAverageBalanceFourthSegment = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.OutputVariableComplexType.class, "_averageBalanceFourthSegment", "averageBalanceFourthSegment", org.exolab.castor.xml.NodeType.Element);
        descAverageBalanceFourthSegment.setHandler(new XmlFieldGetterSetterNewInstance(AdjustStageRevComplexType::getAverageBalanceFourthSegment,
                AdjustStageRevComplexType::setAverageBalanceFourthSegment, OutputVariableComplexType::new));
        descAverageBalanceFourthSegment.setNameSpaceURI("http://www.ixvodex.nl/fews");
        descAverageBalanceFourthSegment.setRequired(true);
        descAverageBalanceFourthSegment.setMultivalued(false);
        addFieldDescriptor(descAverageBalanceFourthSegment);
        
        
        //-- validation code for: _averageBalanceFourthSegment
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(1);
        }
        descAverageBalanceFourthSegment.setValidator(fieldValidator);
        //-- _startFirstStageRange
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl descStartFirstStageRange = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.OutputVariableComplexType.class, "_startFirstStageRange", "startFirstStageRange", org.exolab.castor.xml.NodeType.Element);
        descStartFirstStageRange.setHandler(new XmlFieldGetterSetterNewInstance(AdjustStageRevComplexType::getStartFirstStageRange,
                AdjustStageRevComplexType::setStartFirstStageRange, OutputVariableComplexType::new));
        descStartFirstStageRange.setNameSpaceURI("http://www.ixvodex.nl/fews");
        descStartFirstStageRange.setRequired(true);
        descStartFirstStageRange.setMultivalued(false);
        addFieldDescriptor(descStartFirstStageRange);
        
        
        //-- validation code for: _startFirstStageRange
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            // Same minimum of one as the other outputs, so a null bound makes isValid return
            // false.
            fieldValidator.setMinOccurs(1);
        }
        descStartFirstStageRange.setValidator(fieldValidator);
        //-- _startSecondStageRange
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl descStartSecondStageRange = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.OutputVariableComplexType.class, "_startSecondStageRange", "startSecondStageRange", org.exolab.castor.xml.NodeType.Element);
        descStartSecondStageRange.setHandler(new XmlFieldGetterSetterNewInstance(AdjustStageRevComplexType::getStartSecondStageRange,
                AdjustStageRevComplexType::setStartSecondStageRange, OutputVariableComplexType::new));
        descStartSecondStageRange.setNameSpaceURI("http://www.ixvodex.nl/fews");
        descStartSecondStageRange.setRequired(true);
        descStartSecondStageRange.setMultivalued(false);
        addFieldDescriptor(descStartSecondStageRange);
        
        
        //-- validation code for: _startSecondStageRange
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(1);
        }
        descStartSecondStageRange.setValidator(fieldValidator);
        //-- _startThirdStageRange
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl descStartThirdStageRange = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.OutputVariableComplexType.class, "_startThirdStageRange", "startThirdStageRange", org.exolab.castor.xml.NodeType.Element);
        descStartThirdStageRange.setHandler(new XmlFieldGetterSetterNewInstance(AdjustStageRevComplexType::getStartThirdStageRange,
                AdjustStageRevComplexType::setStartThirdStageRange, OutputVariableComplexType::new));
        descStartThirdStageRange.setNameSpaceURI("http://www.ixvodex.nl/fews");
        descStartThirdStageRange.setRequired(true);
        descStartThirdStageRange.setMultivalued(false);
        addFieldDescriptor(descStartThirdStageRange);
        
        
        //-- validation code for: _startThirdStageRange
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(1);
        }
        descStartThirdStageRange.setValidator(fieldValidator);
        //-- _startFourthStageRange
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl descStartFourthStageRange = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.OutputVariableComplexType.class, "_startFourthStageRange", "startFourthStageRange", org.exolab.castor.xml.NodeType.Element);
        descStartFourthStageRange.setHandler(new XmlFieldGetterSetterNewInstance(AdjustStageRevComplexType::getStartFourthStageRange,
                AdjustStageRevComplexType::setStartFourthStageRange, OutputVariableComplexType::new));
        descStartFourthStageRange.setNameSpaceURI("http://www.ixvodex.nl/fews");
        descStartFourthStageRange.setRequired(true);
        descStartFourthStageRange.setMultivalued(false);
        addFieldDescriptor(descStartFourthStageRange);
        
        
        //-- validation code for: _startFourthStageRange
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(1);
        }
        descStartFourthStageRange.setValidator(fieldValidator);
        //-- _endFourthStageRange
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl descEndFourthStageRange = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.OutputVariableComplexType.class, "_endFourthStageRange", "endFourthStageRange", org.exolab.castor.xml.NodeType.Element);
        descEndFourthStageRange.setHandler(new XmlFieldGetterSetterNewInstance(AdjustStageRevComplexType::getEndFourthStageRange,
                AdjustStageRevComplexType::setEndFourthStageRange, OutputVariableComplexType::new));
        descEndFourthStageRange.setNameSpaceURI("http://www.ixvodex.nl/fews");
        descEndFourthStageRange.setRequired(true);
        descEndFourthStageRange.setMultivalued(false);
        addFieldDescriptor(descEndFourthStageRange);
        
        
        //-- validation code for: _endFourthStageRange
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(1);
        }
        descEndFourthStageRange.setValidator(fieldValidator);
        //-- _maxDifference
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl descMaxDifference = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(float.class, "_maxDifference", "maxDifference", org.exolab.castor.xml.NodeType.Element);
        // The handler takes four bean methods, a getter, the presence check, a setter and the
        // delete method, so it can tell an unset value from a stored one instead of relying on the
        // 0.0f default.
        descMaxDifference.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(AdjustStageRevComplexType::getMaxDifference,
                AdjustStageRevComplexType::hasMaxDifference, AdjustStageRevComplexType::setMaxDifference,
                AdjustStageRevComplexType::deleteMaxDifference));
        descMaxDifference.setNameSpaceURI("http://www.ixvodex.nl/fews");
        descMaxDifference.setMultivalued(false);
        addFieldDescriptor(descMaxDifference);
        
        
        //-- validation code for: _maxDifference
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            // The FloatValidator gets no minimum or maximum here, so it only checks the value's
            // type; negative values and zero are not rejected by these rules.
            org.exolab.castor.xml.validators.FloatValidator typeValidator;
            typeValidator = new org.exolab.castor.xml.validators.FloatValidator();
            fieldValidator.setValidator(typeValidator);
        }
        descMaxDifference.setValidator(fieldValidator);
        //-- _className
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl descClassName = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_className", "className", org.exolab.castor.xml.NodeType.Element);
        // Flags this field descriptor as immutable before its handler is attached; getClassName
        // and setClassName are still used to read and write the value.
        descClassName.setImmutable(true);
        descClassName.setHandler(new XmlFieldGetterSetter(AdjustStageRevComplexType::getClassName,
                AdjustStageRevComplexType::setClassName));
        descClassName.setNameSpaceURI("http://www.ixvodex.nl/fews");
        descClassName.setMultivalued(false);
        addFieldDescriptor(descClassName);
        
        
        //-- validation code for: _className
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator;
            typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            // With a minimum length of 1 and whitespace preserved, a class name with no characters
            // fails validation, while a single space passes because it is kept and counted.
            typeValidator.setMinLength(1);
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        descClassName.setValidator(fieldValidator);
    }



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
        // No access mode is specified for this class, so null is returned.
        return null;
    }

    /**
     * Method getExtends.
     *
     * @return the extends Class.
     */
    @Override
    public org.exolab.castor.mapping.ClassDescriptor getExtends(
    ) {
        // Returns what the base class stores as the parent descriptor, which the constructor set
        // through setExtendsWithoutFlatten.
        return super.getExtends();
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
        // identity is never set in this class, so this always returns the parent's identity field.
        return identity == null ? super.getIdentity() : identity;
    }

    /**
     * Method getJavaClass.
     *
     * @return the Java Class represented by this descriptor.
     */
    @Override
    public java.lang.Class getJavaClass(
    ) {
        // Fixed to the bean class, so this descriptor is paired only with
        // AdjustStageRevComplexType.
        return nl.ixvodex.fews.castor.AdjustStageRevComplexType.class;
    }

    /**
     * Method getNameSpacePrefix.
     *
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override
    public java.lang.String getNameSpacePrefix(
    ) {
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
        // Returns the URI set in the constructor; this is the namespace used when elements are
        // marshalled and unmarshalled.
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
        // The descriptor is its own TypeValidator, so validating an instance runs through the
        // field validators registered in the constructor, such as the minimum of one for each
        // required element and the className length check.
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
        // Returns the element name assigned in the constructor, which is the same as the Java
        // class's simple name.
        return xmlName;
    }

}
