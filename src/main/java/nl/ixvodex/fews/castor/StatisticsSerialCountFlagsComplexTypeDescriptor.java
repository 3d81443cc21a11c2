/*
 * Describes to Castor XML how StatisticsSerialCountFlagsComplexType maps to a type in the fews
 * namespace. The type is an ordered sequence: inputVariable, reliability, validationRule and
 * outputVariable are each required, and className follows as an optional string.
 * FunctionBaseComplexTypeDescriptor is linked as the base without copying its fields, and
 * getExtends and getIdentity defer to that base. Object-valued children get handlers with a
 * constructor reference, while the two enumerated children go through EnumFieldHandler.
 */
package nl.ixvodex.fews.castor;

import nl.ixvodex.fews.castor.types.StatisticsSerialCountFlagsReliabilityEnumStringType;
import nl.ixvodex.fews.castor.types.StatisticsSerialCountFlagsValidationRuleEnumStringType;

import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.handlers.EnumFieldHandler;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.StringValidator;

/**
 * Class StatisticsSerialCountFlagsComplexTypeDescriptor.

 */
@SuppressWarnings({"ALL"})
public class StatisticsSerialCountFlagsComplexTypeDescriptor extends nl.ixvodex.fews.castor.FunctionBaseComplexTypeDescriptor {


    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field identity.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    /**
     * Field nsPrefix.
     */
    private java.lang.String nsPrefix;

    /**
     * Field nsURI.
     */
    private java.lang.String nsURI;

    /**
     * Field xmlName.
     */
    private java.lang.String xmlName;


    //----------------/
    //- Constructors -/
    //----------------/

    public StatisticsSerialCountFlagsComplexTypeDescriptor() {
        super();
        // The base descriptor is recorded without merging its field descriptors into this one, and
        // getExtends later returns it through super.
        setExtendsWithoutFlatten(new nl.ixvodex.fews.castor.FunctionBaseComplexTypeDescriptor());
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "StatisticsSerialCountFlagsComplexType";


        //-- set compositor type
        setCompositorAsSequence();

        //-- initialize element descriptors

        //-- _inputVariable
        XMLFieldDescriptorImpl _inputVariable = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.InputVariableComplexType.class, "_inputVariable", "inputVariable", NodeType.Element);
        // Under the sequence compositor set above, the order of registration here is the expected
        // element order. inputVariable is first, and InputVariableComplexType::new creates its
        // child object.
        _inputVariable.setHandler(
                new XmlFieldGetterSetterNewInstance(StatisticsSerialCountFlagsComplexType::getInputVariable, StatisticsSerialCountFlagsComplexType::setInputVariable, InputVariableComplexType::new)
        );
        _inputVariable.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _inputVariable.setRequired(true);
        _inputVariable.setMultivalued(false);
        addFieldDescriptor(_inputVariable);

        //-- validation code for: _inputVariable
        FieldValidator _inputVariableValidator = new FieldValidator();
        _inputVariableValidator.setMinOccurs(1);
        _inputVariable.setValidator(_inputVariableValidator);

        //-- _reliability
        XMLFieldDescriptorImpl _reliability = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.types.StatisticsSerialCountFlagsReliabilityEnumStringType.class, "_reliability", "reliability", NodeType.Element);
        // The getter and setter are not used directly but wrapped by EnumFieldHandler, which
        // converts between the element text and
        // StatisticsSerialCountFlagsReliabilityEnumStringType values.
        XmlFieldGetterSetter _reliabilityXmlFieldGetterSetter = new XmlFieldGetterSetter(StatisticsSerialCountFlagsComplexType::getReliability, StatisticsSerialCountFlagsComplexType::setReliability);
        _reliability.setHandler(new EnumFieldHandler(StatisticsSerialCountFlagsReliabilityEnumStringType.class, _reliabilityXmlFieldGetterSetter));
        // The enum value is treated as immutable, so Castor replaces it through the setter rather
        // than filling in an existing instance.
        _reliability.setImmutable(true);
        _reliability.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _reliability.setRequired(true);
        _reliability.setMultivalued(false);
        addFieldDescriptor(_reliability);

        //-- validation code for: _reliability
        FieldValidator _reliabilityValidator = new FieldValidator();
        _reliabilityValidator.setMinOccurs(1);
        _reliability.setValidator(_reliabilityValidator);

        //-- _validationRule
        XMLFieldDescriptorImpl _validationRule = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.types.StatisticsSerialCountFlagsValidationRuleEnumStringType.class, "_validationRule", "validationRule", NodeType.Element);
        // validationRule uses the same enum-handler arrangement as reliability, with its own
        // StatisticsSerialCountFlagsValidationRuleEnumStringType.
        XmlFieldGetterSetter _validationRuleXmlFieldGetterSetter = new XmlFieldGetterSetter(StatisticsSerialCountFlagsComplexType::getValidationRule, StatisticsSerialCountFlagsComplexType::setValidationRule);
        _validationRule.setHandler(new EnumFieldHandler(StatisticsSerialCountFlagsValidationRuleEnumStringType.class, _validationRuleXmlFieldGetterSetter));
        _validationRule.setImmutable(true);
        _validationRule.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _validationRule.setRequired(true);
        _validationRule.setMultivalued(false);
        addFieldDescriptor(_validationRule);

        //-- validation code for: _validationRule
        FieldValidator _validationRuleValidator = new FieldValidator();
        _validationRuleValidator.setMinOccurs(1);
        _validationRule.setValidator(_validationRuleValidator);

        //-- _outputVariable
        XMLFieldDescriptorImpl _outputVariable = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.OutputVariableComplexType.class, "_outputVariable", "outputVariable", NodeType.Element);
        // outputVariable comes after the two enumerated elements in the sequence, and its child
        // object is created with OutputVariableComplexType::new.
        _outputVariable.setHandler(
                new XmlFieldGetterSetterNewInstance(StatisticsSerialCountFlagsComplexType::getOutputVariable, StatisticsSerialCountFlagsComplexType::setOutputVariable, OutputVariableComplexType::new)
        );
        _outputVariable.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _outputVariable.setRequired(true);
        _outputVariable.setMultivalued(false);
        addFieldDescriptor(_outputVariable);

        //-- validation code for: _outputVariable
        FieldValidator _outputVariableValidator = new FieldValidator();
        _outputVariableValidator.setMinOccurs(1);
        _outputVariable.setValidator(_outputVariableValidator);

        //-- _className
        XMLFieldDescriptorImpl _className = new XMLFieldDescriptorImpl(java.lang.String.class, "_className", "className", NodeType.Element);
        // A String is marked immutable and handled by a plain getter and setter with no factory,
        // because the value comes straight from the element text.
        _className.setImmutable(true);
        _className.setHandler(
                new XmlFieldGetterSetter(StatisticsSerialCountFlagsComplexType::getClassName, StatisticsSerialCountFlagsComplexType::setClassName)
        );
        _className.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // There is no setRequired call and no minOccurs, so className is optional, unlike the four
        // elements before it.
        _className.setMultivalued(false);
        addFieldDescriptor(_className);

        //-- validation code for: _className
        FieldValidator _classNameValidator = new FieldValidator();
        {
            //-- local scope
            StringValidator typeValidator = new StringValidator();
            // A className element that is present must be at least one character long, so an empty
            // element fails validation.
            typeValidator.setMinLength(1);
            // With "preserve", whitespace is not trimmed before the length check. A value of two
            // spaces has length 2 and passes.
            typeValidator.setWhiteSpace("preserve");
            _classNameValidator.setValidator(typeValidator);
        }
        // The string rules go in the field validator, which holds no occurrence minimum.
        _className.setValidator(_classNameValidator);
    }


    //-----------/
    //- Methods -/
    //-----------/

    /**
     * Method getAccessMode.
     *
     * @return the access mode specified for this class.
     */
    @Override()
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // No access mode is declared for this type.
        return null;
    }

    /**
     * Method getExtends.
     *
     * @return the extended descriptor
     */
    @Override()
    public org.exolab.castor.mapping.ClassDescriptor getExtends() {
        // Returns the FunctionBaseComplexTypeDescriptor set in the constructor.
        return super.getExtends();
    }

    /**
     * Method getIdentity.
     *
     * @return the identity field, null if this class has no
     * identity.
     */
    @Override()
    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        // identity is never assigned in this class, so this branch always returns the base
        // descriptor's identity.
        if (identity == null) {
            return super.getIdentity();
        }
        return identity;
    }

    /**
     * Method getJavaClass.
     *
     * @return the Java class represented by this descriptor.
     */
    @Override()
    public java.lang.Class getJavaClass() {
        return StatisticsSerialCountFlagsComplexType.class;
    }

    /**
     * Method getNameSpacePrefix.
     *
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override()
    public java.lang.String getNameSpacePrefix() {
        // nsPrefix is never assigned here, so no prefix is requested.
        return nsPrefix;
    }

    /**
     * Method getNameSpaceURI.
     *
     * @return the namespace URI used when marshaling and
     * unmarshaling as XML.
     */
    @Override()
    public java.lang.String getNameSpaceURI() {
        return nsURI;
    }

    /**
     * Method getValidator.
     *
     * @return a specific validator for the class described by this
     * ClassDescriptor.
     */
    @Override()
    public TypeValidator getValidator() {
        // Returns the descriptor itself, so the sequence order and the field validators above are
        // applied to instances.
        return this;
    }

    /**
     * Method getXMLName.
     *
     * @return the XML Name for the Class being described.
     */
    @Override()
    public java.lang.String getXMLName() {
        // Returns the type name set in the constructor.
        return xmlName;
    }

}
