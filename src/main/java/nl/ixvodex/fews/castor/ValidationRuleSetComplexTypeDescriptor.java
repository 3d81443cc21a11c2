/*
 * Describes to the Castor XML framework how a ValidationRuleSetComplexType object maps to XML, so
 * that Castor can marshal, unmarshal and validate it. The constructor builds one field descriptor
 * per property, pairing each with a getter/setter handler and a FieldValidator. The fields are
 * registered in a fixed sequence: two attributes, three simple elements, then six choice groups
 * that are read and written inline. The overridden getters report the namespace, the XML name and
 * the bound Java class, and they name this descriptor as its own validator.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter;
import org.exolab.castor.xml.handlers.EnumFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;

public class ValidationRuleSetComplexTypeDescriptor extends XMLClassDescriptorImpl {

    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String nsPrefix;
    /**
     * Namespace applied to the complex type as a whole; each element field below repeats the same
     * URI on its own descriptor.
     */
    private java.lang.String nsURI = "http://www.ixvodex.nl/fews";
    private java.lang.String xmlName = "ValidationRuleSetComplexType";
    /**
     * Never assigned in this class, so getIdentity reports no identity field.
     */
    private XMLFieldDescriptor identity;


    //----------------/
    //- Constructors -/
    //----------------/

    public ValidationRuleSetComplexTypeDescriptor() {
        super();
        // With a sequence compositor, the order of the addFieldDescriptor calls below is the order
        // in which child elements are expected, so reordering these blocks changes what input
        // validates.
        setCompositorAsSequence();
        // Both locals are reused for every field, so each block must call desc.setValidator before
        // desc is reassigned; otherwise the validator would attach to the next field.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        //-- _validationRuleSetId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_validationRuleSetId", "validationRuleSetId", org.exolab.castor.xml.NodeType.Attribute);
        // Marks the String value as immutable, so Castor replaces it through the setter rather
        // than changing it in place.
        desc.setImmutable(true);
        // Method references bind the attribute to the bean's accessors, so no reflection on the
        // private field name is needed.
        desc.setHandler(new XmlFieldGetterSetter(ValidationRuleSetComplexType::getValidationRuleSetId, ValidationRuleSetComplexType::setValidationRuleSetId));
        this.addFieldDescriptor(desc);

        //-- validation code for: _validationRuleSetId
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator;
            typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            fieldValidator.setValidator(typeValidator);
            // No setRequired or setMinOccurs is called for this attribute, so it may be absent,
            // but a present value must be 1 to 64 characters long. An empty string fails the
            // minimum and a 65-character string fails the maximum.
            typeValidator.setMinLength(1);
            typeValidator.setMaxLength(64);
            // With preserve, whitespace is kept as written and counts toward the length limits, so
            // " ab " has length 4.
            typeValidator.setWhiteSpace("preserve");
        }
        // The type validator was configured after being attached to the FieldValidator, which
        // still works because the same object is held by reference.
        desc.setValidator(fieldValidator);
        //-- _timeZone
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_timeZone", "timeZone", org.exolab.castor.xml.NodeType.Attribute);
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(ValidationRuleSetComplexType::getTimeZone, ValidationRuleSetComplexType::setTimeZone));
        // Required at the descriptor level and given minOccurs 1 just below, so a missing timeZone
        // attribute fails validation; no length bounds are set.
        desc.setRequired(true);
        this.addFieldDescriptor(desc);

        //-- validation code for: _timeZone
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        { //-- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator;
            typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            fieldValidator.setValidator(typeValidator);
            typeValidator.setWhiteSpace("preserve");
        }
        desc.setValidator(fieldValidator);
        //-- _logLevel
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.types.LowerLogLevelEnumStringType.class, "_logLevel", "logLevel", org.exolab.castor.xml.NodeType.Element);
        XmlFieldGetterSetter getterSetter = new XmlFieldGetterSetter(ValidationRuleSetComplexType::getLogLevel, ValidationRuleSetComplexType::setLogLevel);
        // EnumFieldHandler wraps the plain getter/setter and converts between the XML string and
        // LowerLogLevelEnumStringType, so text that matches no enum value cannot be stored.
        desc.setHandler(new EnumFieldHandler(nl.ixvodex.fews.castor.types.LowerLogLevelEnumStringType.class, getterSetter));
        desc.setImmutable(true);
        // The namespace is set per element field so that logLevel is matched only when qualified
        // with the schema namespace.
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        this.addFieldDescriptor(desc);

        //-- validation code for: _logLevel
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // No type validator is attached, so only the FieldValidator's occurrence checks apply;
        // value checking relies on the enum conversion in the handler.
        desc.setValidator(fieldValidator);
        //-- _unit
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_unit", "unit", org.exolab.castor.xml.NodeType.Element);
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(ValidationRuleSetComplexType::getUnit, ValidationRuleSetComplexType::setUnit));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        this.addFieldDescriptor(desc);

        //-- validation code for: _unit
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator;
            typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            fieldValidator.setValidator(typeValidator);
            typeValidator.setWhiteSpace("preserve");
        }
        // Unlike validationRuleSetId, unit has no length bounds and is optional, so any string,
        // including an empty one, passes.
        desc.setValidator(fieldValidator);
        //-- _considerQualifiers
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(boolean.class, "_considerQualifiers", "considerQualifiers", org.exolab.castor.xml.NodeType.Element);
        // The has and delete accessors let Castor tell an absent element apart from an explicit
        // false on a primitive boolean. When hasConsiderQualifiers is false, the element is
        // skipped on marshalling.
        desc.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(ValidationRuleSetComplexType::getConsiderQualifiers, ValidationRuleSetComplexType::hasConsiderQualifiers, ValidationRuleSetComplexType::setConsiderQualifiers, ValidationRuleSetComplexType::deleteConsiderQualifiers));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        this.addFieldDescriptor(desc);

        //-- validation code for: _considerQualifiers
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            org.exolab.castor.xml.validators.BooleanValidator typeValidator;
            typeValidator = new org.exolab.castor.xml.validators.BooleanValidator();
            // BooleanValidator checks the element text as an XML boolean value.
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);

        //-- _validationRuleSetComplexTypeChoice
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ValidationRuleSetComplexTypeChoice.class, "_validationRuleSetComplexTypeChoice", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        // The third argument creates a fresh ValidationRuleSetComplexTypeChoice when the bean has
        // none, so unmarshalling can fill the group before the setter stores it.
        desc.setHandler(new XmlFieldGetterSetterNewInstance(ValidationRuleSetComplexType::getValidationRuleSetComplexTypeChoice, ValidationRuleSetComplexType::setValidationRuleSetComplexTypeChoice, ValidationRuleSetComplexTypeChoice::new));
        // As a container, the choice object adds no element of its own: its child elements appear
        // directly in this element's sequence, and its own descriptor supplies their names.
        desc.setContainer(true);
        // Each instance of this descriptor builds its own nested choice descriptor, which governs
        // the elements inside the group.
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.ValidationRuleSetComplexTypeChoiceDescriptor());
        desc.setMultivalued(false);
        this.addFieldDescriptor(desc);

        //-- validation code for: _validationRuleSetComplexTypeChoice
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);
        //-- _validationRuleSetComplexTypeChoice2
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ValidationRuleSetComplexTypeChoice2.class, "_validationRuleSetComplexTypeChoice2", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new XmlFieldGetterSetterNewInstance(ValidationRuleSetComplexType::getValidationRuleSetComplexTypeChoice2, ValidationRuleSetComplexType::setValidationRuleSetComplexTypeChoice2, ValidationRuleSetComplexTypeChoice2::new));
        desc.setContainer(true);
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.ValidationRuleSetComplexTypeChoice2Descriptor());
        desc.setMultivalued(false);
        this.addFieldDescriptor(desc);

        //-- validation code for: _validationRuleSetComplexTypeChoice2
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);
        //-- _validationRuleSetComplexTypeChoice3
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ValidationRuleSetComplexTypeChoice3.class, "_validationRuleSetComplexTypeChoice3", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new XmlFieldGetterSetterNewInstance(ValidationRuleSetComplexType::getValidationRuleSetComplexTypeChoice3, ValidationRuleSetComplexType::setValidationRuleSetComplexTypeChoice3, ValidationRuleSetComplexTypeChoice3::new));
        desc.setContainer(true);
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.ValidationRuleSetComplexTypeChoice3Descriptor());
        desc.setMultivalued(false);
        this.addFieldDescriptor(desc);

        //-- validation code for: _validationRuleSetComplexTypeChoice3
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);
        //-- _validationRuleSetComplexTypeChoice4
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ValidationRuleSetComplexTypeChoice4.class, "_validationRuleSetComplexTypeChoice4", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new XmlFieldGetterSetterNewInstance(ValidationRuleSetComplexType::getValidationRuleSetComplexTypeChoice4, ValidationRuleSetComplexType::setValidationRuleSetComplexTypeChoice4, ValidationRuleSetComplexTypeChoice4::new));
        desc.setContainer(true);
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.ValidationRuleSetComplexTypeChoice4Descriptor());
        desc.setMultivalued(false);
        this.addFieldDescriptor(desc);

        //-- validation code for: _validationRuleSetComplexTypeChoice4
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);
        //-- _validationRuleSetComplexTypeChoice5
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ValidationRuleSetComplexTypeChoice5.class, "_validationRuleSetComplexTypeChoice5", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new XmlFieldGetterSetterNewInstance(ValidationRuleSetComplexType::getValidationRuleSetComplexTypeChoice5, ValidationRuleSetComplexType::setValidationRuleSetComplexTypeChoice5, ValidationRuleSetComplexTypeChoice5::new));
        desc.setContainer(true);
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.ValidationRuleSetComplexTypeChoice5Descriptor());
        desc.setMultivalued(false);
        this.addFieldDescriptor(desc);

        //-- validation code for: _validationRuleSetComplexTypeChoice5
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);
        //-- _validationRuleSetComplexTypeChoice6
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ValidationRuleSetComplexTypeChoice6.class, "_validationRuleSetComplexTypeChoice6", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new XmlFieldGetterSetterNewInstance(ValidationRuleSetComplexType::getValidationRuleSetComplexTypeChoice6, ValidationRuleSetComplexType::setValidationRuleSetComplexTypeChoice6, ValidationRuleSetComplexTypeChoice6::new));
        desc.setContainer(true);
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.ValidationRuleSetComplexTypeChoice6Descriptor());
        // Only the sixth choice group is required; groups one to five have default FieldValidators
        // and may be omitted.
        desc.setRequired(true);
        desc.setMultivalued(false);
        this.addFieldDescriptor(desc);

        //-- validation code for: _validationRuleSetComplexTypeChoice6
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // minOccurs 1 makes validation fail when none of the elements belonging to the sixth group
        // is present.
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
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
	public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // Returning null leaves the access mode unspecified, so Castor's default handling applies.
        return null;
    }

    /**
     * Method getExtends.
     *
     * @return the extends of this class.
     */
    @Override
	public org.exolab.castor.mapping.ClassDescriptor getExtends() {
        // No base-type descriptor: every field this type has is registered in the constructor
        // above.
        return null;
    }

    /**
     * Method getIdentity.
     *
     * @return the identity field, null if this class has no
     * identity.
     */
    @Override
	public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        // Always null here, because identity is never set.
        return identity;
    }

    /**
     * Method getJavaClass.
     *
     * @return the Java class represented by this descriptor.
     */
    @Override
	public java.lang.Class getJavaClass() {
        // Binds this descriptor to ValidationRuleSetComplexType; Castor instantiates that class
        // when unmarshalling a matching element.
        return nl.ixvodex.fews.castor.ValidationRuleSetComplexType.class;
    }

    /**
     * Method getNameSpacePrefix.
     *
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override
	public java.lang.String getNameSpacePrefix() {
        // nsPrefix is never assigned, so this returns null and no prefix is chosen by this
        // descriptor.
        return nsPrefix;
    }

    /**
     * Method getNameSpaceURI.
     *
     * @return the namespace URI used when marshaling and
     * unmarshaling as XML.
     */
    @Override
	public java.lang.String getNameSpaceURI() {
        return nsURI;
    }

    /**
     * Method getValidator.
     *
     * @return a specific validator for the class described by this
     * ClassDescriptor.
     */
    @Override
	public TypeValidator getValidator() {
        // XMLClassDescriptorImpl itself implements TypeValidator, so validating an instance runs
        // through the FieldValidators registered in the constructor.
        return this;
    }

    /**
     * Method getXMLName.
     *
     * @return the XML Name for the Class being described.
     */
    @Override
	public java.lang.String getXMLName() {
        // Returns the complex type's name, which can differ from the name of the element that uses
        // this type.
        return xmlName;
    }

}
