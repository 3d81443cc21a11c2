/*
 * Describes to the Castor XML framework how ErrorModelInterpolationComplexType maps onto XML in
 * the fews namespace. The constructor registers three element fields in sequence order: a required
 * enumerated interpolationType, an optional int gapLength and an optional float defaultValue. Each
 * field is bound to the bean's accessors through method references and gets its own
 * FieldValidator. The overridden getters then report the fixed namespace, XML name and Java class
 * to the marshaller and unmarshaller.
 */
package nl.ixvodex.fews.castor;

import nl.ixvodex.fews.castor.types.ErrorModelInterpolationEnumStringType;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter;
import org.exolab.castor.xml.handlers.EnumFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.FloatValidator;
import org.exolab.castor.xml.validators.IntegerValidator;

/**
 * Class ErrorModelInterpolationComplexTypeDescriptor.
 */
public class ErrorModelInterpolationComplexTypeDescriptor extends XMLClassDescriptorImpl {

    private String nsPrefix;
    /**
     * The same URI literal is also set on every field descriptor in the constructor, so changing
     * the namespace means editing all four places.
     */
    private String nsURI = "http://www.ixvodex.nl/fews";
    private String xmlName = "ErrorModelInterpolationComplexType";
    /**
     * Never assigned here, so getIdentity returns null and the type has no identity field.
     */
    private XMLFieldDescriptor identity;

    /**
     * <p>Constructor ErrorModelInterpolationComplexTypeDescriptor.</p>
     */
    public ErrorModelInterpolationComplexTypeDescriptor() {
        // In a sequence, the elements are expected in the order the descriptors are added below:
        // interpolationType, gapLength, defaultValue.
        setCompositorAsSequence();
        // Reassigned to a new instance for each field, so no validator is shared between
        // descriptors.
        FieldValidator fieldValidator = null;
        //-- initialize element descriptors

        //-- _interpolationType
        XMLFieldDescriptorImpl descriptor37 = new XMLFieldDescriptorImpl(
                ErrorModelInterpolationEnumStringType.class,
                "_interpolationType",
                "interpolationType",
                NodeType.Element);
        // The plain getter/setter pair is wrapped in an EnumFieldHandler below, which converts
        // between the enumerated type and the element's text.
        XmlFieldGetterSetter interpolationTypeSetter = new XmlFieldGetterSetter(
                ErrorModelInterpolationComplexType::getInterpolationType,
                ErrorModelInterpolationComplexType::setInterpolationType);
        descriptor37.setHandler(new EnumFieldHandler(
                ErrorModelInterpolationEnumStringType.class, interpolationTypeSetter));
        descriptor37.setImmutable(true);
        descriptor37.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Together with setMinOccurs(1) at the validation step, this makes a document without
        // interpolationType fail validation.
        descriptor37.setRequired(true);
        descriptor37.setMultivalued(false);
        addFieldDescriptor(descriptor37);

        //-- validation code for: _interpolationType
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        descriptor37.setValidator(fieldValidator);

        //-- _gapLength
        XMLFieldDescriptorImpl descriptor38 = new XMLFieldDescriptorImpl(Integer.TYPE,
                "_gapLength",
                "gapLength",
                NodeType.Element);
        // A primitive int cannot be null, so the handler uses hasGapLength and deleteGapLength to
        // tell an absent element from a value of 0.
        descriptor38.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(ErrorModelInterpolationComplexType::getGapLength,
                ErrorModelInterpolationComplexType::hasGapLength, ErrorModelInterpolationComplexType::setGapLength,
                ErrorModelInterpolationComplexType::deleteGapLength));
        descriptor38.setNameSpaceURI("http://www.ixvodex.nl/fews");
        descriptor38.setMultivalued(false);
        addFieldDescriptor(descriptor38);

        //-- validation code for: _gapLength
        fieldValidator = new FieldValidator();
        { //-- local scope
            // No bounds are set, so only the integer form of the value is checked.
            IntegerValidator typeValidator = new IntegerValidator();
            fieldValidator.setValidator(typeValidator);
        }
        descriptor38.setValidator(fieldValidator);

        //-- _defaultValue
        XMLFieldDescriptorImpl descriptor39 = new XMLFieldDescriptorImpl(Float.TYPE,
                "_defaultValue",
                "defaultValue",
                NodeType.Element);
        // Same optional-primitive pattern as gapLength; without the has/delete methods an unset
        // float would be written out as 0.0.
        descriptor39.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(ErrorModelInterpolationComplexType::getDefaultValue,
                ErrorModelInterpolationComplexType::hasDefaultValue, ErrorModelInterpolationComplexType::setDefaultValue,
                ErrorModelInterpolationComplexType::deleteDefaultValue));
        descriptor39.setNameSpaceURI("http://www.ixvodex.nl/fews");
        descriptor39.setMultivalued(false);
        addFieldDescriptor(descriptor39);

        //-- validation code for: _defaultValue
        fieldValidator = new FieldValidator();
        { //-- local scope
            // No range is set, so any float value passes.
            FloatValidator typeValidator = new FloatValidator();
            fieldValidator.setValidator(typeValidator);
        }
        descriptor39.setValidator(fieldValidator);
    }

    /**
     * Method getAccessMode.
     *
     * @return the access mode specified for this class.
     */
    @Override
    public AccessMode getAccessMode() {
        // Null means no access mode is specified for this class.
        return null;
    }

    /**
     * Method getExtends.
     *
     * @return the extended ClassDescriptor.
     */
    @Override
    public ClassDescriptor getExtends() {
        // Null means this descriptor inherits field descriptors from no parent descriptor.
        return null;
    }

    /**
     * Method getIdentity.
     *
     * @return the identity FieldDescriptor.
     */
    @Override
    public FieldDescriptor getIdentity() {
        return identity;
    }

    /**
     * Method getJavaClass.
     *
     * @return the Class to which this descriptor applies.
     */
    @Override
    public Class getJavaClass() {
        return nl.ixvodex.fews.castor.ErrorModelInterpolationComplexType.class;
    }

    /**
     * Method getNameSpacePrefix.
     *
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override
    public String getNameSpacePrefix() {
        // nsPrefix is never assigned, so this returns null and no prefix is fixed for marshalling.
        return nsPrefix;
    }

    /**
     * Method getNameSpaceURI.
     *
     * @return the namespace URI used when marshaling and unmarshaling as XML.
     */
    @Override
    public String getNameSpaceURI() {
        return nsURI;
    }

    /**
     * Method getValidator.
     *
     * @return a specific validator for the class described by this ClassDescriptor.
     */
    @Override
    public TypeValidator getValidator() {
        // The descriptor is its own TypeValidator, so validating an instance runs the field
        // validators registered in the constructor.
        return this;
    }

    /**
     * Method getXMLName.
     *
     * @return the XML Name for the Class being described.
     */
    @Override
    public String getXMLName() {
        // Returns the complex type's name; the field element names come from the individual
        // descriptors.
        return xmlName;
    }

}
