/*
 * Tells Castor how a MergeMeanMissingValuesNotAllowedComplexType maps to XML: four required child
 * elements in a fixed sequence, interpolationType, extrapolateDirection, baseValue and
 * recessionConstant. The two enum fields go through an enum handler wrapping their getter and
 * setter, while the two floats go through a required-primitive handler that also consults the
 * has-methods. Unlike the merge mean descriptor, no parent descriptor is set, so these four fields
 * are all it describes.
 */
package nl.ixvodex.fews.castor;

import nl.ixvodex.fews.castor.types.InterpolationOptionMergeMeanSimpleType;
import nl.ixvodex.fews.castor.types.InterpolationSerialExtrapolateConstantDirectionEnumStringType;

import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter;
import org.exolab.castor.xml.handlers.EnumFieldHandler;

/**
 * Class MergeMeanMissingValuesNotAllowedComplexTypeDescriptor: the gap filling of merge mean, the
 * interpolation type, then the exponential extrapolation settings (as in
 * InterpolationSerialExtrapolateExponentialComplexTypeDescriptor).
 */
public class MergeMeanMissingValuesNotAllowedComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    private java.lang.String nsPrefix;

    private java.lang.String nsURI;

    private java.lang.String xmlName;

    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    public MergeMeanMissingValuesNotAllowedComplexTypeDescriptor() {
        super();
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "MergeMeanMissingValuesNotAllowedComplexType";
        // The four elements must appear in the order they are added below, so extrapolateDirection
        // placed before interpolationType is out of order.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;

        //-- _interpolationType
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(InterpolationOptionMergeMeanSimpleType.class, "_interpolationType", "interpolationType", org.exolab.castor.xml.NodeType.Element);
        // The enum handler wraps the plain getter and setter pair, so the setter receives an
        // InterpolationOptionMergeMeanSimpleType value rather than the element's raw text.
        desc.setHandler(new EnumFieldHandler(InterpolationOptionMergeMeanSimpleType.class, new XmlFieldGetterSetter(
                MergeMeanMissingValuesNotAllowedComplexType::getInterpolationType, MergeMeanMissingValuesNotAllowedComplexType::setInterpolationType)));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // Required plus a minimum of one makes a missing interpolationType a validation error; the
        // same pair is used for each of the four fields.
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);

        //-- _extrapolateDirection
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(InterpolationSerialExtrapolateConstantDirectionEnumStringType.class, "_extrapolateDirection", "extrapolateDirection", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new EnumFieldHandler(InterpolationSerialExtrapolateConstantDirectionEnumStringType.class, new XmlFieldGetterSetter(
                MergeMeanMissingValuesNotAllowedComplexType::getExtrapolateDirection, MergeMeanMissingValuesNotAllowedComplexType::setExtrapolateDirection)));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);

        //-- _baseValue
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(float.class, "_baseValue", "baseValue", org.exolab.castor.xml.NodeType.Element);
        // The has-method lets the handler tell an unset float from one set to 0.0, since the
        // getter alone returns 0.0 in both cases.
        desc.setHandler(new XmlRequiredPrimitiveFieldGetterSetter(MergeMeanMissingValuesNotAllowedComplexType::getBaseValue,
                MergeMeanMissingValuesNotAllowedComplexType::hasBaseValue, MergeMeanMissingValuesNotAllowedComplexType::setBaseValue));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        // No bounds are set on this FloatValidator, so any float value passes for baseValue,
        // negative ones included.
        fieldValidator.setValidator(new org.exolab.castor.xml.validators.FloatValidator());
        desc.setValidator(fieldValidator);

        //-- _recessionConstant
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(float.class, "_recessionConstant", "recessionConstant", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new XmlRequiredPrimitiveFieldGetterSetter(MergeMeanMissingValuesNotAllowedComplexType::getRecessionConstant,
                MergeMeanMissingValuesNotAllowedComplexType::hasRecessionConstant, MergeMeanMissingValuesNotAllowedComplexType::setRecessionConstant));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        {
            org.exolab.castor.xml.validators.FloatValidator typeValidator = new org.exolab.castor.xml.validators.FloatValidator();
            // Inclusive bounds: 0, 0.5 and 1 all pass, while -0.1 or 1.2 fail validation.
            typeValidator.setMinInclusive(0.0F);
            typeValidator.setMaxInclusive(1.0F);
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
    }

    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        // Returns the identity field as it stands, with no fallback to a parent since this
        // descriptor has none.
        return identity;
    }

    public java.lang.Class getJavaClass() {
        // Ties the descriptor to the class whose accessors the handlers reference.
        return nl.ixvodex.fews.castor.MergeMeanMissingValuesNotAllowedComplexType.class;
    }

    public java.lang.String getNameSpacePrefix() {
        return nsPrefix;
    }

    public java.lang.String getNameSpaceURI() {
        return nsURI;
    }

    public org.exolab.castor.xml.TypeValidator getValidator() {
        // The descriptor acts as its own type validator, applying the field validators registered
        // in the constructor.
        return this;
    }

    public java.lang.String getXMLName() {
        return xmlName;
    }

}
