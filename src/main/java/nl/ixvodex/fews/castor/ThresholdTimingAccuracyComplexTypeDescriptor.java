/*
 * Describes to Castor how ThresholdTimingAccuracyComplexType maps to XML. The type has three
 * required attributes: indicatorType, held as a ThresholdTimingAccuracyEnumStringType value, plus
 * calculatedVariableId and observedVariableId, each 1 to 64 characters. These are followed by a
 * sequence of zero or more additionalCriteria elements and an optional thresholdIds element. The
 * constructor reuses the descriptor and fieldValidator variables for each field in turn, so every
 * validator must be attached before those variables are reassigned for the next field. The getters
 * report the described class, the namespace and the type's XML name.
 */
package nl.ixvodex.fews.castor;

import nl.ixvodex.fews.castor.types.ThresholdTimingAccuracyEnumStringType;

import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.XmlListFieldHandler;
import org.exolab.castor.xml.handlers.EnumFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.StringValidator;

/**
 * Class ThresholdTimingAccuracyComplexTypeDescriptor.
 */
@SuppressWarnings("all")
public class ThresholdTimingAccuracyComplexTypeDescriptor extends XMLClassDescriptorImpl {
    private String nsPrefix;

    private String nsURI = "http://www.ixvodex.nl/fews";

    private String xmlName = "ThresholdTimingAccuracyComplexType";

    /**
     * Never assigned in this class, so getIdentity returns null.
     */
    private XMLFieldDescriptor identity;

    public ThresholdTimingAccuracyComplexTypeDescriptor() {
        super();
        // Sequence compositor: any additionalCriteria elements must come before thresholdIds,
        // which is the order in which the element descriptors are added.
        this.setCompositorAsSequence();
        XMLFieldDescriptorImpl descriptor;
        FieldValidator fieldValidator;
        java.lang.String _xmlName = null;
        java.lang.String _nsPrefix = null;
        java.lang.String _nsURI = null;
// -- initialize element and attribute fields
        descriptor = new XMLFieldDescriptorImpl(ThresholdTimingAccuracyEnumStringType.class, "_indicatorType",
                "indicatorType", NodeType.Attribute);
        XmlFieldGetterSetter handler = new XmlFieldGetterSetter(ThresholdTimingAccuracyComplexType::getIndicatorType, ThresholdTimingAccuracyComplexType::setIndicatorType);
        // EnumFieldHandler wraps the plain getter/setter handler with the enum class, so the
        // attribute text is converted to and from ThresholdTimingAccuracyEnumStringType.
        descriptor.setHandler(new EnumFieldHandler(ThresholdTimingAccuracyEnumStringType.class, handler));
        descriptor.setImmutable(true);
        descriptor.setRequired(true);
        addFieldDescriptor(descriptor);

        fieldValidator = new FieldValidator();
        // minOccurs 1 together with setRequired makes a missing indicatorType a validation error.
        // No StringValidator is attached to this attribute.
        fieldValidator.setMinOccurs(1);
        descriptor.setValidator(fieldValidator);

        descriptor = new XMLFieldDescriptorImpl(java.lang.String.class,
                "_calculatedVariableId", "calculatedVariableId", NodeType.Attribute);
        descriptor.setImmutable(true);
        descriptor.setHandler(new XmlFieldGetterSetter(ThresholdTimingAccuracyComplexType::getCalculatedVariableId, ThresholdTimingAccuracyComplexType::setCalculatedVariableId));
        descriptor.setRequired(true);
        addFieldDescriptor(descriptor);

        // A fresh FieldValidator is made for each field, so the rules of one attribute do not
        // carry over to the next.
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        {//-- local scope
            StringValidator stringValidator = new StringValidator();
            // calculatedVariableId must be 1 to 64 characters with whitespace preserved: "" fails,
            // "abc" passes, and a 65-character id fails.
            stringValidator.setMinLength(1);
            stringValidator.setMaxLength(64);
            stringValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(stringValidator);
        }

        // Attached only after the StringValidator is set on it, and before descriptor is
        // reassigned to observedVariableId.
        descriptor.setValidator(fieldValidator);

        descriptor = new XMLFieldDescriptorImpl(java.lang.String.class, "_observedVariableId",
                "observedVariableId", NodeType.Attribute);
        descriptor.setImmutable(true);
        descriptor.setHandler(new XmlFieldGetterSetter(ThresholdTimingAccuracyComplexType::getObservedVariableId, ThresholdTimingAccuracyComplexType::setObservedVariableId));
        descriptor.setRequired(true);
        addFieldDescriptor(descriptor);

        fieldValidator = new FieldValidator();
        // observedVariableId gets its own validator with the same required, 1 to 64 character rule
        // as calculatedVariableId.
        fieldValidator.setMinOccurs(1);
        {//-- local scope
            StringValidator stringValidator = new StringValidator();
            stringValidator.setMinLength(1);
            stringValidator.setMaxLength(64);
            stringValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(stringValidator);
        }

        descriptor.setValidator(fieldValidator);

        descriptor = new XMLFieldDescriptorImpl(CriteriaComplexType.class, "_additionalCriteriaList",
                "additionalCriteria", NodeType.Element);
        // Each additionalCriteria element read is created with the CriteriaComplexType constructor
        // and appended through addAdditionalCriteria. getAdditionalCriteria supplies the items to
        // write.
        descriptor.setHandler(new XmlListFieldHandler<ThresholdTimingAccuracyComplexType, CriteriaComplexType>(ThresholdTimingAccuracyComplexType::getAdditionalCriteria,
                ThresholdTimingAccuracyComplexType::addAdditionalCriteria, CriteriaComplexType::new));
        descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        descriptor.setMultivalued(true);
        addFieldDescriptor(descriptor);

        fieldValidator = new FieldValidator();
        // minOccurs 0 and no setRequired, so an entry with no additionalCriteria elements is
        // valid.
        fieldValidator.setMinOccurs(0);
        descriptor.setValidator(fieldValidator);

        descriptor = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ThresholdIdsComplexType.class, "_thresholdIds", "thresholdIds", NodeType.Element);
        // Maps the single thresholdIds element. The handler is given the ThresholdIdsComplexType
        // constructor, so a new object can be made and stored with setThresholdIds when the
        // element is read.
        descriptor.setHandler(new XmlFieldGetterSetterNewInstance(
                ThresholdTimingAccuracyComplexType::getThresholdIds,
                ThresholdTimingAccuracyComplexType::setThresholdIds,
                ThresholdIdsComplexType::new));
        descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        descriptor.setMultivalued(false);
        addFieldDescriptor(descriptor);

        // No minimum is set and the field is not marked required, so thresholdIds may be absent.
        fieldValidator = new FieldValidator();

        descriptor.setValidator(fieldValidator);
    }//-- ThresholdTimingAccuracyComplexTypeDescriptor()


    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }//-- org.exolab.castor.mapping.AccessMode getAccessMode() 

    public org.exolab.castor.mapping.ClassDescriptor getExtends() {
        return null;
    }//-- org.exolab.castor.mapping.ClassDescriptor getExtends() 

    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        return identity;
    }//-- org.exolab.castor.mapping.FieldDescriptor getIdentity() 

    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.ThresholdTimingAccuracyComplexType.class;
    }//-- java.lang.Class getJavaClass() 

    public java.lang.String getNameSpacePrefix() {
        return nsPrefix;
    }//-- java.lang.String getNameSpacePrefix() 

    public java.lang.String getNameSpaceURI() {
        return nsURI;
    }//-- java.lang.String getNameSpaceURI() 

    public org.exolab.castor.xml.TypeValidator getValidator() {
        // The descriptor itself serves as the TypeValidator, applying the field validators
        // registered in the constructor.
        return this;
    }//-- org.exolab.castor.xml.TypeValidator getValidator() 

    public java.lang.String getXMLName() {
        return xmlName;
    }//-- java.lang.String getXMLName() 

}
