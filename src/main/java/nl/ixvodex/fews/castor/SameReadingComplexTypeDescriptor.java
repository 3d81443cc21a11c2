/*
 * Describes to Castor how SameReadingComplexType maps to its XML type in the fews namespace. The
 * constructor registers two attributes, locationId and validationFlag. It then registers a
 * sequence of child elements: label, comment, an optional boolean
 * excludeMissingsFromSameReadingPeriod, and two required ValidationLimitComplexType children,
 * sameReadingDeviaton and sameReadingPeriod. Each entry pairs a handler that reads and writes the
 * field through the object's accessors with a FieldValidator that Castor runs when the object is
 * validated. The trailing overrides tell Castor which class, namespace and XML name this
 * descriptor belongs to.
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
 * Class SameReadingComplexTypeDescriptor.
 */
public class SameReadingComplexTypeDescriptor extends XMLClassDescriptorImpl {
    private java.lang.String nsPrefix;
    private java.lang.String nsURI = "http://www.ixvodex.nl/fews";
    private java.lang.String xmlName = "SameReadingComplexType";
    @SuppressWarnings("unused")
    private XMLFieldDescriptor identity;

    public SameReadingComplexTypeDescriptor() {
        super();
        // Only element descriptors take part in the sequence; their order of registration below is
        // the order in which the elements are expected and written.
        setCompositorAsSequence();

        XMLFieldDescriptorImpl desc;
        org.exolab.castor.mapping.FieldHandler handler;
        FieldValidator fieldValidator;

        //-- initialize attribute descriptors

        //-- _locationId
        desc = new XMLFieldDescriptorImpl(
                java.lang.String.class, "_locationId", "locationId",
                NodeType.Attribute);
        // Marks the String value as immutable, so Castor replaces the field through the setter
        // rather than changing the held object.
        desc.setImmutable(true);
        handler =
                new XmlFieldGetterSetter(
                        SameReadingComplexType::getLocationId,
                        SameReadingComplexType::setLocationId);
        desc.setHandler(handler);
        addFieldDescriptor(desc);

        //-- validation code for: _locationId
        fieldValidator = new FieldValidator();
        { //-- local scope
            StringValidator typeValidator1 = new StringValidator();
            // The length rules accept 1 to 64 characters, so an empty locationId or one of 65
            // characters fails validation.
            typeValidator1.setMinLength(1);
            typeValidator1.setMaxLength(64);
            // preserve leaves whitespace untouched, so leading and trailing spaces count toward
            // the length limits.
            typeValidator1.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator1);
        }
        desc.setValidator(fieldValidator);
        //-- _validationFlag
        desc = new XMLFieldDescriptorImpl(
                FlagEnumStringType.class, "_validationFlag", "validationFlag",
                NodeType.Attribute);
        XmlFieldGetterSetter v_validationFlag_handler =
                new XmlFieldGetterSetter(
                        SameReadingComplexType::getValidationFlag,
                        SameReadingComplexType::setValidationFlag);
        // EnumFieldHandler wraps the plain getter and setter so the attribute text is converted to
        // and from FlagEnumStringType values.
        desc.setHandler(new EnumFieldHandler(FlagEnumStringType.class, v_validationFlag_handler));
        desc.setImmutable(true);
        addFieldDescriptor(desc);

        //-- validation code for: _validationFlag
        fieldValidator = new FieldValidator();
        // No minimum occurrence or type validator is set on this validator, unlike the required
        // limit elements further down.
        desc.setValidator(fieldValidator);
        //-- initialize element descriptors

        //-- _label
        desc = new XMLFieldDescriptorImpl(
                ValidationLabelEnumStringType.class, "_label", "label",
                NodeType.Element);
        XmlFieldGetterSetter v_label_handler =
                new XmlFieldGetterSetter(
                        SameReadingComplexType::getLabel,
                        SameReadingComplexType::setLabel);
        // The label element goes through the same enum wrapping, here with
        // ValidationLabelEnumStringType.
        desc.setHandler(new EnumFieldHandler(ValidationLabelEnumStringType.class, v_label_handler));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Single-valued: one label element maps to the single field.
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _label
        fieldValidator = new FieldValidator();
        desc.setValidator(fieldValidator);
        //-- _comment
        desc = new XMLFieldDescriptorImpl(
                java.lang.String.class, "_comment", "comment",
                NodeType.Element);
        desc.setImmutable(true);
        handler =
                new XmlFieldGetterSetter(
                        SameReadingComplexType::getComment,
                        SameReadingComplexType::setComment);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _comment
        fieldValidator = new FieldValidator();
        { //-- local scope
            StringValidator typeValidator1 = new StringValidator();
            // Only a minimum length of 1 is set for comment, so any non-empty text passes while an
            // empty comment element fails.
            typeValidator1.setMinLength(1);
            typeValidator1.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator1);
        }
        desc.setValidator(fieldValidator);
        //-- _excludeMissingsFromSameReadingPeriod
        desc = new XMLFieldDescriptorImpl(
                boolean.class, "_excludeMissingsFromSameReadingPeriod", "excludeMissingsFromSameReadingPeriod",
                NodeType.Element);
        // The field is a primitive boolean, so the handler also takes has and delete accessors.
        // These tell Castor whether a value was ever set, letting an absent element be told apart
        // from false when marshalling.
        handler =
                new XmlOptionalPrimitiveFieldGetterSetter(
                        SameReadingComplexType::getExcludeMissingsFromSameReadingPeriod,
                        SameReadingComplexType::hasExcludeMissingsFromSameReadingPeriod,
                        SameReadingComplexType::setExcludeMissingsFromSameReadingPeriod,
                        SameReadingComplexType::deleteExcludeMissingsFromSameReadingPeriod);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _excludeMissingsFromSameReadingPeriod
        fieldValidator = new FieldValidator();
        { //-- local scope
            BooleanValidator typeValidator1;
            typeValidator1 = new BooleanValidator();
            // A BooleanValidator with no further settings is attached as the type check for this
            // optional element.
            fieldValidator.setValidator(typeValidator1);
        }
        desc.setValidator(fieldValidator);
        //-- _sameReadingDeviaton
        desc = new XMLFieldDescriptorImpl(
                nl.ixvodex.fews.castor.ValidationLimitComplexType.class, "_sameReadingDeviaton", "sameReadingDeviaton",
                NodeType.Element);
        // Uses the constructor reference to create a fresh ValidationLimitComplexType for each
        // sameReadingDeviaton element found while unmarshalling.
        handler =
                new XmlFieldGetterSetterNewInstance(
                        SameReadingComplexType::getSameReadingDeviaton,
                        SameReadingComplexType::setSameReadingDeviaton,
                        ValidationLimitComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Required with minOccurs 1: an instance whose sameReadingDeviaton or sameReadingPeriod is
        // still null fails validation.
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _sameReadingDeviaton
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
        //-- _sameReadingPeriod
        desc = new XMLFieldDescriptorImpl(
                nl.ixvodex.fews.castor.ValidationLimitComplexType.class, "_sameReadingPeriod", "sameReadingPeriod",
                NodeType.Element);
        // sameReadingPeriod is built the same way and must follow sameReadingDeviaton in the
        // sequence.
        handler =
                new XmlFieldGetterSetterNewInstance(
                        SameReadingComplexType::getSameReadingPeriod,
                        SameReadingComplexType::setSameReadingPeriod,
                        ValidationLimitComplexType::new);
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
        // identity is never assigned, so this returns null and the type has no identity field.
        return identity;
    }

    @Override
    public Class getJavaClass() {
        return nl.ixvodex.fews.castor.SameReadingComplexType.class;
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
        // The descriptor serves as its own type validator, applying the field validators set up in
        // the constructor.
        return this;
    }

    @Override
    public java.lang.String getXMLName() {
        return xmlName;
    }

}
