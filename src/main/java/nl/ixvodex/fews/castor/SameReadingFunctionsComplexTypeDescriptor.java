/*
 * Describes to Castor how SameReadingFunctionsComplexType maps to its XML type in the fews
 * namespace. Its layout matches the same-reading descriptor, except that it has no locationId
 * attribute and its sameReadingDeviaton and sameReadingPeriod children are
 * ValidationLimitFunctionComplexType objects. The constructor registers the validationFlag
 * attribute, then the label, comment, excludeMissingsFromSameReadingPeriod, sameReadingDeviaton
 * and sameReadingPeriod elements in sequence order. Each has a handler over the object's accessors
 * and a FieldValidator run during validation.
 */
package nl.ixvodex.fews.castor;

import nl.ixvodex.fews.castor.types.FlagEnumStringType;
import nl.ixvodex.fews.castor.types.ValidationLabelEnumStringType;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter;
import org.exolab.castor.xml.handlers.EnumFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.BooleanValidator;
import org.exolab.castor.xml.validators.StringValidator;

/**
 * Class SameReadingFunctionsComplexTypeDescriptor.
 */
public class SameReadingFunctionsComplexTypeDescriptor extends XMLClassDescriptorImpl {
    private java.lang.String nsPrefix;
    private java.lang.String nsURI = "http://www.ixvodex.nl/fews";
    private java.lang.String xmlName = "SameReadingFunctionsComplexType";
    @SuppressWarnings("unused")
    private XMLFieldDescriptor identity;

    public SameReadingFunctionsComplexTypeDescriptor() {
        super();
        // The sequence compositor makes the registration order of the element descriptors below
        // the order they are read and written in.
        setCompositorAsSequence();

        XMLFieldDescriptorImpl desc;
        org.exolab.castor.mapping.FieldHandler handler;
        FieldValidator fieldValidator;

        //-- initialize attribute descriptors

        //-- _validationFlag
        desc = new XMLFieldDescriptorImpl(
                FlagEnumStringType.class, "_validationFlag", "validationFlag",
                NodeType.Attribute);
        XmlFieldGetterSetter v_validationFlag_handler =
                new XmlFieldGetterSetter(
                        SameReadingFunctionsComplexType::getValidationFlag,
                        SameReadingFunctionsComplexType::setValidationFlag);
        // EnumFieldHandler converts the validationFlag attribute text to and from
        // FlagEnumStringType around the plain getter and setter.
        desc.setHandler(new EnumFieldHandler(FlagEnumStringType.class, v_validationFlag_handler));
        // Immutable: the enum value is replaced through the setter, not modified in place.
        desc.setImmutable(true);
        addFieldDescriptor(desc);

        //-- validation code for: _validationFlag
        fieldValidator = new FieldValidator();
        // Unlike the two limit elements, no minimum occurrence is set here.
        desc.setValidator(fieldValidator);
        //-- initialize element descriptors

        //-- _label
        desc = new XMLFieldDescriptorImpl(
                ValidationLabelEnumStringType.class, "_label", "label",
                NodeType.Element);
        XmlFieldGetterSetter v_label_handler =
                new XmlFieldGetterSetter(
                        SameReadingFunctionsComplexType::getLabel,
                        SameReadingFunctionsComplexType::setLabel);
        // label uses the same enum wrapping with ValidationLabelEnumStringType; no required flag
        // is set for it.
        desc.setHandler(new EnumFieldHandler(ValidationLabelEnumStringType.class, v_label_handler));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _label
        fieldValidator = new FieldValidator();
        desc.setValidator(fieldValidator);
        //-- _comment
        desc = new XMLFieldDescriptorImpl(
                java.lang.String.class, "_comment", "comment",
                NodeType.Element);
        // comment is held as an immutable String, so unmarshalling assigns a new value through
        // setComment.
        desc.setImmutable(true);
        handler =
                new XmlFieldGetterSetter(
                        SameReadingFunctionsComplexType::getComment,
                        SameReadingFunctionsComplexType::setComment);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _comment
        fieldValidator = new FieldValidator();
        { //-- local scope
            StringValidator typeValidator1 = new StringValidator();
            // A minimum length of 1 means an empty comment element fails validation; there is no
            // maximum length.
            typeValidator1.setMinLength(1);
            // With preserve, whitespace-only text such as a single space still counts as length 1.
            typeValidator1.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator1);
        }
        desc.setValidator(fieldValidator);
        //-- _excludeMissingsFromSameReadingPeriod
        desc = new XMLFieldDescriptorImpl(
                boolean.class, "_excludeMissingsFromSameReadingPeriod", "excludeMissingsFromSameReadingPeriod",
                NodeType.Element);
        // For the primitive boolean the handler also gets has and delete accessors, so Castor can
        // tell an unset value from false and omit the element when nothing was set.
        handler =
                new XmlOptionalPrimitiveFieldGetterSetter(
                        SameReadingFunctionsComplexType::getExcludeMissingsFromSameReadingPeriod,
                        SameReadingFunctionsComplexType::hasExcludeMissingsFromSameReadingPeriod,
                        SameReadingFunctionsComplexType::setExcludeMissingsFromSameReadingPeriod,
                        SameReadingFunctionsComplexType::deleteExcludeMissingsFromSameReadingPeriod);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _excludeMissingsFromSameReadingPeriod
        fieldValidator = new FieldValidator();
        { //-- local scope
            BooleanValidator typeValidator1;
            typeValidator1 = new BooleanValidator();
            // The BooleanValidator is attached without further settings as the type check.
            fieldValidator.setValidator(typeValidator1);
        }
        desc.setValidator(fieldValidator);
        //-- _sameReadingDeviaton
        desc = new XMLFieldDescriptorImpl(
                nl.ixvodex.fews.castor.ValidationLimitFunctionComplexType.class, "_sameReadingDeviaton", "sameReadingDeviaton",
                NodeType.Element);
        // The factory argument creates a new ValidationLimitFunctionComplexType for each
        // sameReadingDeviaton element read, which is then given to the setter.
        handler =
                new XmlFieldGetterSetterNewInstance(
                        SameReadingFunctionsComplexType::getSameReadingDeviaton,
                        SameReadingFunctionsComplexType::setSameReadingDeviaton,
                        ValidationLimitFunctionComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Required plus minOccurs 1 makes validation fail while getSameReadingDeviaton returns
        // null; sameReadingPeriod below follows the same rule.
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _sameReadingDeviaton
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
        //-- _sameReadingPeriod
        desc = new XMLFieldDescriptorImpl(
                nl.ixvodex.fews.castor.ValidationLimitFunctionComplexType.class, "_sameReadingPeriod", "sameReadingPeriod",
                NodeType.Element);
        // sameReadingPeriod comes last in the sequence and is created the same way.
        handler =
                new XmlFieldGetterSetterNewInstance(
                        SameReadingFunctionsComplexType::getSameReadingPeriod,
                        SameReadingFunctionsComplexType::setSameReadingPeriod,
                        ValidationLimitFunctionComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _sameReadingPeriod
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
    }

    @Override
    public AccessMode getAccessMode() {
        return null;
    }

    @Override
    public ClassDescriptor getExtends() {
        return null;
    }

    @Override
    public FieldDescriptor getIdentity() {
        // identity is never assigned, so no identity field is reported and this returns null.
        return identity;
    }

    @Override
    public Class getJavaClass() {
        // Tells Castor which class this descriptor builds and reads; it must match the class named
        // in the handlers' method references.
        return nl.ixvodex.fews.castor.SameReadingFunctionsComplexType.class;
    }

    @Override
    public java.lang.String getNameSpacePrefix() {
        return nsPrefix;
    }

    @Override
    public java.lang.String getNameSpaceURI() {
        return nsURI;
    }

    @Override
    public TypeValidator getValidator() {
        // Returning this lets Castor validate instances against the field validators registered in
        // the constructor.
        return this;
    }

    @Override
    public java.lang.String getXMLName() {
        return xmlName;
    }

}
