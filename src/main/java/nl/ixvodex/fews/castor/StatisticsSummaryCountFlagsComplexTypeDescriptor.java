/*
 * Tells Castor how StatisticsSummaryCountFlagsComplexType maps to XML as an extension of
 * FunctionBaseComplexTypeDescriptor. The constructor links that base descriptor, sets the
 * namespace and type name, and registers five element fields in sequence order: inputVariable,
 * reliability, validationRule, outputVariable and className. The two enumerated fields go through
 * an EnumFieldHandler, the two variable fields through a handler that also has a child
 * constructor, and className through a plain getter/setter pair with a string validator. The
 * getters report the stored names, defer extends and identity to the superclass, and return this
 * as the validator.
 */
package nl.ixvodex.fews.castor;

import nl.ixvodex.fews.castor.types.StatisticsSerialCountFlagsReliabilityEnumStringType;
import nl.ixvodex.fews.castor.types.StatisticsSerialCountFlagsValidationRuleEnumStringType;

//---------------------/
//- Class/Interface -/
//---------------------/

/**
 * Class StatisticsSummaryCountFlagsComplexTypeDescriptor.
 * 
 *
 */
public class StatisticsSummaryCountFlagsComplexTypeDescriptor extends nl.ixvodex.fews.castor.FunctionBaseComplexTypeDescriptor
{


      //----------------/
     //- Constructors -/
    //----------------/

    public StatisticsSummaryCountFlagsComplexTypeDescriptor() {
        // Runs the FunctionBaseComplexTypeDescriptor constructor before anything in this class is
        // configured.
        super();
        // Links a separate base descriptor as the extended type without flattening it, so the base
        // descriptor's fields are not copied into this descriptor. getExtends returns this link
        // through super.getExtends().
        setExtendsWithoutFlatten(new nl.ixvodex.fews.castor.FunctionBaseComplexTypeDescriptor());
        // Assigns this class's own private nsURI field declared below, not any superclass field.
        // That field has no initializer, so it is null until this line runs.
        nsURI = "http://www.schemas.example/hydro";
        xmlName = "StatisticsSummaryCountFlagsComplexType";
        
        //-- set grouping compositor
        setCompositorAsSequence();
        // The sequence compositor set just above makes the order of the addFieldDescriptor calls
        // below the element order, so moving a block changes the expected XML order.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl  desc           = null;
        org.exolab.castor.mapping.FieldHandler             handler        = null;
        org.exolab.castor.xml.FieldValidator              fieldValidator = null;

        //-- initialize element descriptors

        //-- _inputVariable
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.InputVariableComplexType.class, "_inputVariable", "inputVariable", org.exolab.castor.xml.NodeType.Element);
        // As in the other descriptors, the casts give the method references their functional
        // types, and the InputVariableComplexType constructor reference gives the handler a way to
        // create the child.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance((org.ixvodex.castor.Function1<StatisticsSummaryCountFlagsComplexType, InputVariableComplexType>) StatisticsSummaryCountFlagsComplexType::getInputVariable, (org.ixvodex.castor.Procedure2<StatisticsSummaryCountFlagsComplexType, InputVariableComplexType>) StatisticsSummaryCountFlagsComplexType::setInputVariable, (java.util.function.Supplier<InputVariableComplexType>) InputVariableComplexType::new));
        desc.setNameSpaceURI("http://www.schemas.example/hydro");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _inputVariable
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // One inputVariable element is required before the sequence continues.
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
        //-- _reliability
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.types.StatisticsSerialCountFlagsReliabilityEnumStringType.class, "_reliability", "reliability", org.exolab.castor.xml.NodeType.Element);
        // Enum values are treated as immutable: the setter stores a whole value instead of the
        // handler filling in an existing object.
        desc.setImmutable(true);
        org.exolab.castor.xml.XmlFieldGetterSetter fieldSetterReliability = new org.exolab.castor.xml.XmlFieldGetterSetter((org.ixvodex.castor.Function1<StatisticsSummaryCountFlagsComplexType, StatisticsSerialCountFlagsReliabilityEnumStringType>) StatisticsSummaryCountFlagsComplexType::getReliability, (org.ixvodex.castor.Procedure2<StatisticsSummaryCountFlagsComplexType, StatisticsSerialCountFlagsReliabilityEnumStringType>) StatisticsSummaryCountFlagsComplexType::setReliability);
        // Wraps the getter/setter pair in an EnumFieldHandler for
        // StatisticsSerialCountFlagsReliabilityEnumStringType, which converts between the enum
        // value and its XML text.
        handler = (new org.exolab.castor.xml.handlers.EnumFieldHandler(nl.ixvodex.fews.castor.types.StatisticsSerialCountFlagsReliabilityEnumStringType.class, fieldSetterReliability));
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.schemas.example/hydro");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _reliability
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // Reliability must appear once, between inputVariable and validationRule.
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
        //-- _validationRule
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.types.StatisticsSerialCountFlagsValidationRuleEnumStringType.class, "_validationRule", "validationRule", org.exolab.castor.xml.NodeType.Element);
        desc.setImmutable(true);
        org.exolab.castor.xml.XmlFieldGetterSetter fieldSetterValidationRule = new org.exolab.castor.xml.XmlFieldGetterSetter((org.ixvodex.castor.Function1<StatisticsSummaryCountFlagsComplexType, StatisticsSerialCountFlagsValidationRuleEnumStringType>) StatisticsSummaryCountFlagsComplexType::getValidationRule, (org.ixvodex.castor.Procedure2<StatisticsSummaryCountFlagsComplexType, StatisticsSerialCountFlagsValidationRuleEnumStringType>) StatisticsSummaryCountFlagsComplexType::setValidationRule);
        // Same enum wiring as reliability, using the validation-rule enum type and its own
        // getter/setter pair.
        handler = (new org.exolab.castor.xml.handlers.EnumFieldHandler(nl.ixvodex.fews.castor.types.StatisticsSerialCountFlagsValidationRuleEnumStringType.class, fieldSetterValidationRule));
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.schemas.example/hydro");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _validationRule
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
        //-- _outputVariable
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.OutputVariableComplexType.class, "_outputVariable", "outputVariable", org.exolab.castor.xml.NodeType.Element);
        // outputVariable comes after both enum fields in the sequence, and its handler has a
        // constructor reference for the child, like inputVariable.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance((org.ixvodex.castor.Function1<StatisticsSummaryCountFlagsComplexType, OutputVariableComplexType>) StatisticsSummaryCountFlagsComplexType::getOutputVariable, (org.ixvodex.castor.Procedure2<StatisticsSummaryCountFlagsComplexType, OutputVariableComplexType>) StatisticsSummaryCountFlagsComplexType::setOutputVariable, (java.util.function.Supplier<OutputVariableComplexType>) OutputVariableComplexType::new));
        desc.setNameSpaceURI("http://www.schemas.example/hydro");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _outputVariable
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
        //-- _className
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_className", "className", org.exolab.castor.xml.NodeType.Element);
        desc.setImmutable(true);
        // className is a plain String, so a bare getter/setter pair is enough, with no enum
        // conversion or child factory.
        handler = (new org.exolab.castor.xml.XmlFieldGetterSetter((org.ixvodex.castor.Function1<StatisticsSummaryCountFlagsComplexType, java.lang.String>) StatisticsSummaryCountFlagsComplexType::getClassName, (org.ixvodex.castor.Procedure2<StatisticsSummaryCountFlagsComplexType, java.lang.String>) StatisticsSummaryCountFlagsComplexType::setClassName));
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.schemas.example/hydro");
        // No setRequired call and no minOccurs are given, unlike the four fields above, so
        // className may be left out.
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _className
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            // When className is present, it must have at least one character, so an empty
            // className element fails validation.
            typeValidator.setMinLength(1);
            // Whitespace is preserved, so for example " Foo " is kept with its spaces and counts
            // as length 5, not trimmed to "Foo".
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
    }

     //-----------/
    //- Fields -/
   //-----------/

    private java.lang.String nsPrefix;

    /**
     * Set only in the constructor; it stays null until that assignment runs.
     */
    private java.lang.String nsURI;

    private java.lang.String xmlName;

    /**
     * Never assigned in this class, so getIdentity always falls back to the superclass.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    //-----------/
   //- Methods -/
  //-----------/

    /**
     * Method getAccessMode.
     *
     * @return the access mode specified for this class.
     */
    public org.exolab.castor.mapping.AccessMode getAccessMode(
    ) {
        // No access mode is declared for this class.
        return null;
    }

    /**
     * Method getExtends.
     *
     * @return the extended ClassDescriptor.
     */
    public org.exolab.castor.mapping.ClassDescriptor getExtends(
    ) {
        // Returns the base descriptor linked by setExtendsWithoutFlatten in the constructor.
        return super.getExtends();
    }

    /**
     * Method getIdentity.
     *
     * @return the identity FieldDescriptor.
     */
    public org.exolab.castor.mapping.FieldDescriptor getIdentity(
    ) {
        // Prefers a local identity field, but since identity is never set here, the result always
        // comes from super.getIdentity().
        return identity == null ? super.getIdentity() : identity;
    }

    /**
     * Method getJavaClass.
     *
     * @return the Java class represented by this descriptor.
     */
    @SuppressWarnings("unchecked")
    public java.lang.Class getJavaClass(
    ) {
        return nl.ixvodex.fews.castor.StatisticsSummaryCountFlagsComplexType.class;
    }

    /**
     * Method getNameSpacePrefix.
     *
     * @return the namespace prefix to use when marshaling as XML.
     */
    public java.lang.String getNameSpacePrefix(
    ) {
        // nsPrefix is never assigned, so this returns null.
        return nsPrefix;
    }

    /**
     * Method getNameSpaceURI.
     *
     * @return the namespace URI used when marshaling and
     * unmarshaling as XML.
     */
    public java.lang.String getNameSpaceURI(
    ) {
        return nsURI;
    }

    /**
     * Method getValidator.
     *
     * @return a specific validator for the class described by this
     * ClassDescriptor.
     */
    public org.exolab.castor.xml.TypeValidator getValidator(
    ) {
        // The descriptor is its own TypeValidator, so the five field rules registered in the
        // constructor apply when an instance is validated.
        return this;
    }

    /**
     * Method getXMLName.
     *
     * @return the XML Name for the Class being described.
     */
    public java.lang.String getXMLName(
    ) {
        // Returns the type name assigned in the constructor.
        return xmlName;
    }

}
