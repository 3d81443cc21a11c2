/*
 * Describes to Castor how ValidationRuleComplexType maps to XML: a sequence of five child elements
 * in the namespace held in nsURI. Four of them are Strings bound through plain getter and setter
 * handlers. outputValueFlag instead goes through an enum handler that converts between element
 * text and ValidationRuleFlagEnumStringType. The constructor builds, registers and validates each
 * field in turn. Only outputValueFlag is required, and the string validators differ per field in
 * which length limits they set. The methods after the constructor return fixed metadata, and the
 * descriptor acts as its own type validator.
 */
package nl.ixvodex.fews.castor;

import nl.ixvodex.fews.castor.types.ValidationRuleFlagEnumStringType;

/** Class Descriptor for ValidationRuleComplexType. */
public class ValidationRuleComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {
    /**
     * nsPrefix is never assigned, so getNameSpacePrefix returns null.
     */
    private java.lang.String nsPrefix;
    private java.lang.String nsURI = "http://www.ixvodex.nl/fews";
    private java.lang.String xmlName = "ValidationRuleComplexType";

    /**
     * identity is never assigned in this class, so getIdentity returns null.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    public ValidationRuleComplexTypeDescriptor() {
        // The sequence compositor uses the order in which fields are added below:
        // minimumInputValuesCount, inputDoubtfulPercentage, inputMissingPercentage,
        // outputValueFlag, outputCustomFlagSourceId.
        setCompositorAsSequence();
        // - - - - - - - - - - - - - - - - //
        // - - - - Member Fields - - - - - //
        // - - - - - - - - - - - - - - - - //

        org.exolab.castor.xml.FieldValidator fieldValidator;
        org.exolab.castor.xml.XMLFieldDescriptor desc;
        org.exolab.castor.xml.validators.StringValidator typeValidator;
        // - - - - - - - - - - - //
        // - - - - Fields - - - //
        // - - - - - - - - - - - //
        // -----------------------------------------------//
        // ------ _minimumInputValuesCount Field ---------//
        // -----------------------------------------------//
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl fieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class,
                "_minimumInputValuesCount", "minimumInputValuesCount",
                org.exolab.castor.xml.NodeType.Element);
        // minimumInputValuesCount is held as a String, not a number, so any numeric meaning is
        // left to the code that reads it.
        fieldDescriptor.setImmutable(true);
        fieldDescriptor.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ValidationRuleComplexType::getMinimumInputValuesCount,
                ValidationRuleComplexType::setMinimumInputValuesCount));
        // Neither setRequired nor minOccurs is set, so this element may be left out.
        fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        fieldDescriptor.setMultivalued(false);
        addFieldDescriptor(fieldDescriptor);

        // The string validator here sets no length limits, only whitespace handling, so an empty
        // element is accepted.
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        {
            typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            // Whitespace is preserved, so surrounding spaces stay part of the stored String.
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        fieldDescriptor.setValidator(fieldValidator);
        // -----------------------------------------------//
        // ------ _inputDoubtfulPercentage Field ---------//
        // -----------------------------------------------//
        fieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_inputDoubtfulPercentage", "inputDoubtfulPercentage",
                org.exolab.castor.xml.NodeType.Element);
        fieldDescriptor.setImmutable(true);
        fieldDescriptor.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ValidationRuleComplexType::getInputDoubtfulPercentage,
                ValidationRuleComplexType::setInputDoubtfulPercentage));
        fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        fieldDescriptor.setMultivalued(false);
        addFieldDescriptor(fieldDescriptor);

        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        {
            typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        fieldDescriptor.setValidator(fieldValidator);
        // -----------------------------------------------//
        // ------ _inputMissingPercentage Field ----------//
        // -----------------------------------------------//
        fieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_inputMissingPercentage", "inputMissingPercentage",
                org.exolab.castor.xml.NodeType.Element);
        fieldDescriptor.setImmutable(true);
        fieldDescriptor.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ValidationRuleComplexType::getInputMissingPercentage,
                ValidationRuleComplexType::setInputMissingPercentage));
        fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        fieldDescriptor.setMultivalued(false);
        addFieldDescriptor(fieldDescriptor);

        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        {
            typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        fieldDescriptor.setValidator(fieldValidator);
        // -----------------------------------------------//
        // ---------- _outputValueFlag Field ---------//
        // -----------------------------------------------//
        fieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(ValidationRuleFlagEnumStringType.class, "_outputValueFlag", "outputValueFlag",
                org.exolab.castor.xml.NodeType.Element);
        // This plain getter and setter pair is not installed directly; it is wrapped by the enum
        // handler on the next line.
        org.exolab.castor.xml.XmlFieldGetterSetter handler = new org.exolab.castor.xml.XmlFieldGetterSetter(ValidationRuleComplexType::getOutputValueFlag,
                ValidationRuleComplexType::setOutputValueFlag);
        // EnumFieldHandler sits between Castor and the accessors and converts between element text
        // and ValidationRuleFlagEnumStringType values.
        org.exolab.castor.xml.handlers.EnumFieldHandler handler2 = new org.exolab.castor.xml.handlers.EnumFieldHandler(ValidationRuleFlagEnumStringType.class, handler);
        fieldDescriptor.setHandler(handler2);
        fieldDescriptor.setImmutable(true);
        fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // outputValueFlag is the only required field in this descriptor, backed by minOccurs 1
        // below.
        fieldDescriptor.setRequired(true);
        fieldDescriptor.setMultivalued(false);
        addFieldDescriptor(fieldDescriptor);

        // Only an occurrence check is attached here, with no string validator, because the value
        // is an enum type and not a String.
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        fieldDescriptor.setValidator(fieldValidator);
        // -----------------------------------------------//
        // ---------- _outputCustomFlagSourceId Field ----//
        // -----------------------------------------------//
        fieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_outputCustomFlagSourceId", "outputCustomFlagSourceId",
                org.exolab.castor.xml.NodeType.Element);
        // outputCustomFlagSourceId is optional: it has no setRequired and no minOccurs.
        fieldDescriptor.setImmutable(true);
        fieldDescriptor.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ValidationRuleComplexType::getOutputCustomFlagSourceId,
                ValidationRuleComplexType::setOutputCustomFlagSourceId));
        fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        fieldDescriptor.setMultivalued(false);
        addFieldDescriptor(fieldDescriptor);

        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        {
            typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            // When present, the value must be between 1 and 64 characters long, so "" fails and a
            // 65-character value fails, while a value of 64 characters passes.
            typeValidator.setMinLength(1);
            typeValidator.setMaxLength(64);
            // With whitespace preserved, spaces count toward the 1 to 64 character limit.
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        fieldDescriptor.setValidator(fieldValidator);
    }

    /**
     * Returns null; no access mode is defined for this type.
     */
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    /**
     * Returns null because ValidationRuleComplexType has no base class descriptor.
     */
    public org.exolab.castor.mapping.ClassDescriptor getExtends() {
        return null;
    }

    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        return identity;
    }

    /**
     * This class object links the descriptor to the Java type that is created during unmarshalling
     * and read during marshalling.
     */
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.ValidationRuleComplexType.class;
    }

    public java.lang.String getNameSpacePrefix() {
        return nsPrefix;
    }

    public java.lang.String getNameSpaceURI() {
        return nsURI;
    }

    /**
     * Returning this makes the descriptor the TypeValidator, which checks instances against the
     * field validators built in the constructor.
     */
    public org.exolab.castor.xml.TypeValidator getValidator() {
        return this;
    }

    public java.lang.String getXMLName() {
        return xmlName;
    }
}
