/*
 * Describes to the Castor XML framework how a RatingCurveComplexType maps to XML, so that
 * Marshaller, Unmarshaller and Validator can read, write and check it. The constructor builds one
 * field descriptor per property, attaches a handler that reaches the property through the class's
 * own getter, setter, has and delete methods, and attaches a FieldValidator carrying the schema
 * limits. All element fields use the descriptor's namespace URI, while ratingCurveId is mapped as
 * an attribute. The accessor methods at the end report class-level metadata: the described Java
 * class, the XML name, the namespace and the validator to use.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.XmlListFieldHandler;
import org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter;
import org.exolab.castor.xml.handlers.EnumFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.BooleanValidator;
import org.exolab.castor.xml.validators.StringValidator;

/**
 * Adding or renaming a property on RatingCurveComplexType needs a matching descriptor and handler
 * here, because the descriptor and not reflection decides what is marshalled.
 */
public class RatingCurveComplexTypeDescriptor
        extends XMLClassDescriptorImpl {

    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    private String nsPrefix;

    /**
     * Same URI as the one given to each element field below; changing one without the others would
     * put child elements in a different namespace from their parent.
     */
    private String nsURI = "http://www.ixvodex.nl/fews";

    /**
     * Returned by getXMLName as the name Castor uses for this type in XML.
     */
    private String xmlName = "RatingCurveComplexType";

    /**
     * No code in this descriptor assigns this field, so getIdentity reports null as long as that
     * holds.
     */
    private XMLFieldDescriptor identity;


    //----------------/
    //- Constructors -/
    //----------------/

    public RatingCurveComplexTypeDescriptor() {
        super();
        // Under a sequence compositor the element descriptors are expected in the order they are
        // added below: description, location, ratingCurveType, reversible, validPeriod,
        // correction, ratingCurveTable, ratingCurveEquation. Reordering the addFieldDescriptor
        // calls changes that order.
        setCompositorAsSequence();
        Object nullValue = null;

        //-- initialize element descriptors

        //-- _ratingCurveId
        XMLFieldDescriptorImpl ratingCurveIdField = new XMLFieldDescriptorImpl(java.lang.String.class,
                "_ratingCurveId", "ratingCurveId", org.exolab.castor.xml.NodeType.Attribute);
        // Strings are marked immutable so Castor builds a new value and passes it to the setter
        // rather than trying to change an existing instance.
        ratingCurveIdField.setImmutable(true);
        // The attribute is read and written only through the bean's getter and setter, so any
        // logic added to those methods also applies during marshalling.
        ratingCurveIdField.setHandler(
                new XmlFieldGetterSetter(
                        RatingCurveComplexType::getRatingCurveId, RatingCurveComplexType::setRatingCurveId));
        addFieldDescriptor(ratingCurveIdField);

        //-- validation code for: ratingCurveIdField
        FieldValidator ratingCurveIdFieldValidator = new FieldValidator();
        { //-- local scope
            StringValidator ratingCurveIdStringValidator = new StringValidator();
            // Together with the maximum below, an id must be 1 to 64 characters long: an empty id
            // or one of 65 characters fails validation, and a 64-character id passes.
            ratingCurveIdStringValidator.setMinLength(1);
            ratingCurveIdStringValidator.setMaxLength(64);
            // "preserve" keeps spaces, tabs and newlines in the value as given, so they count
            // toward the length limits.
            ratingCurveIdStringValidator.setWhiteSpace("preserve");
            ratingCurveIdFieldValidator.setValidator(ratingCurveIdStringValidator);
        }
        ratingCurveIdField.setValidator(ratingCurveIdFieldValidator);
        //-- _description
        XMLFieldDescriptorImpl descriptionField = new XMLFieldDescriptorImpl(java.lang.String.class,
                "_description", "description", org.exolab.castor.xml.NodeType.Element);
        descriptionField.setImmutable(true);
        descriptionField.setHandler(
                new XmlFieldGetterSetter(
                        RatingCurveComplexType::getDescription, RatingCurveComplexType::setDescription));
        // Child elements are qualified with the same namespace as the owning type.
        descriptionField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        descriptionField.setMultivalued(false);
        addFieldDescriptor(descriptionField);

        //-- validation code for: descriptionField
        FieldValidator descriptionFieldValidator = new FieldValidator();
        { //-- local scope
            StringValidator descriptionStringValidator = new StringValidator();
            descriptionStringValidator.setWhiteSpace("preserve");
            descriptionFieldValidator.setValidator(descriptionStringValidator);
        }
        descriptionField.setValidator(descriptionFieldValidator);
        //-- _location
        XMLFieldDescriptorImpl locationField = new XMLFieldDescriptorImpl(RatingCurveLocationComplexType.class,
                "_location", "location", org.exolab.castor.xml.NodeType.Element);
        // The third argument supplies a fresh RatingCurveLocationComplexType for the unmarshaller
        // to fill when a location element is read.
        locationField.setHandler(new XmlFieldGetterSetterNewInstance(RatingCurveComplexType::getLocation, RatingCurveComplexType::setLocation, RatingCurveLocationComplexType::new));
        locationField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Location is mandatory; together with minOccurs 1 below, validating an object whose
        // location is null reports an error.
        locationField.setRequired(true);
        locationField.setMultivalued(false);
        addFieldDescriptor(locationField);

        //-- validation code for: locationField
        FieldValidator locationFieldValidator = new FieldValidator();
        { //-- local scope
            locationFieldValidator.setMinOccurs(1);
        }
        locationField.setValidator(locationFieldValidator);
        //-- _ratingCurveType
        XMLFieldDescriptorImpl ratingCurveTypeField = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.types.RatingCurveTypeEnumStringType.class,
                "_ratingCurveType", "ratingCurveType", org.exolab.castor.xml.NodeType.Element);
        // The plain getter and setter are wrapped in an EnumFieldHandler for the
        // RatingCurveTypeEnumStringType class, which sits between the XML text and the bean's
        // enum-typed getter and setter.
        XmlFieldGetterSetter ratingCurveTypeSetter = new XmlFieldGetterSetter(RatingCurveComplexType::getRatingCurveType, RatingCurveComplexType::setRatingCurveType);
        ratingCurveTypeField.setHandler(new EnumFieldHandler(nl.ixvodex.fews.castor.types.RatingCurveTypeEnumStringType.class, ratingCurveTypeSetter));
        ratingCurveTypeField.setImmutable(true);
        ratingCurveTypeField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Like location, the curve type must be present for the object to validate.
        ratingCurveTypeField.setRequired(true);
        ratingCurveTypeField.setMultivalued(false);
        addFieldDescriptor(ratingCurveTypeField);

        //-- validation code for: ratingCurveTypeField
        FieldValidator ratingCurveTypeFieldValidator = new FieldValidator();
        { //-- local scope
            ratingCurveTypeFieldValidator.setMinOccurs(1);
        }
        ratingCurveTypeField.setValidator(ratingCurveTypeFieldValidator);
        //-- _reversible
        XMLFieldDescriptorImpl reversibleField = new XMLFieldDescriptorImpl(Boolean.TYPE,
                "_reversible", "reversible", org.exolab.castor.xml.NodeType.Element);
        // A primitive boolean cannot be null, so the handler also gets hasReversible and
        // deleteReversible; this lets an absent element be told apart from an explicit false,
        // since the bean starts with both the value and its has flag false.
        reversibleField.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(
                RatingCurveComplexType::getReversible, RatingCurveComplexType::hasReversible, RatingCurveComplexType::setReversible, RatingCurveComplexType::deleteReversible));
        reversibleField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        reversibleField.setMultivalued(false);
        addFieldDescriptor(reversibleField);

        //-- validation code for: reversibleField
        FieldValidator reversibleFieldValidator = new FieldValidator();
        { //-- local scope
            // Checks that the value of the reversible field is a valid boolean.
            BooleanValidator typeValidator = new BooleanValidator();
            reversibleFieldValidator.setValidator(typeValidator);
        }
        reversibleField.setValidator(reversibleFieldValidator);
        //-- _validPeriodList
        XMLFieldDescriptorImpl validPeriodField = new XMLFieldDescriptorImpl(ValidPeriodComplexType.class,
                "_validPeriodList", "validPeriod", org.exolab.castor.xml.NodeType.Element);
        // For this repeated element the handler reads the whole list through the array-returning
        // getValidPeriod and appends each unmarshalled item through the single-argument
        // addValidPeriod, with ValidPeriodComplexType::new creating each item.
        validPeriodField.setHandler(new XmlListFieldHandler<RatingCurveComplexType, ValidPeriodComplexType>(
                RatingCurveComplexType::getValidPeriod, RatingCurveComplexType::addValidPeriod, ValidPeriodComplexType::new));
        validPeriodField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        validPeriodField.setMultivalued(true);
        addFieldDescriptor(validPeriodField);

        //-- validation code for: validPeriodField
        FieldValidator validPeriodFieldValidator = new FieldValidator();
        { //-- local scope
            // Zero valid periods are allowed, so an object with an empty list still validates.
            validPeriodFieldValidator.setMinOccurs(0);
        }
        validPeriodField.setValidator(validPeriodFieldValidator);
        //-- _correction
        XMLFieldDescriptorImpl correctionField = new XMLFieldDescriptorImpl(RatingCurveCorrectionComplexType.class,
                "_correction", "correction", org.exolab.castor.xml.NodeType.Element);
        // Correction is optional: it is not marked required and its validator below sets no
        // minimum.
        correctionField.setHandler(new XmlFieldGetterSetterNewInstance(RatingCurveComplexType::getCorrection, RatingCurveComplexType::setCorrection, RatingCurveCorrectionComplexType::new));
        correctionField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        correctionField.setMultivalued(false);
        addFieldDescriptor(correctionField);

        //-- validation code for: correctionField
        FieldValidator correctionFieldValidator = new FieldValidator();
        // The validator carries no extra rules; it is attached so the field is still passed
        // through Castor's validation.
        correctionField.setValidator(correctionFieldValidator);
        //-- _ratingCurveTable
        XMLFieldDescriptorImpl ratingCurveTableField = new XMLFieldDescriptorImpl(RatingCurveTableComplexType.class,
                "_ratingCurveTable", "ratingCurveTable", org.exolab.castor.xml.NodeType.Element);
        // The rating-curve table is optional as well, mapped like correction with a factory for
        // new table instances.
        ratingCurveTableField.setHandler(new XmlFieldGetterSetterNewInstance(RatingCurveComplexType::getRatingCurveTable, RatingCurveComplexType::setRatingCurveTable, RatingCurveTableComplexType::new));
        ratingCurveTableField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        ratingCurveTableField.setMultivalued(false);
        addFieldDescriptor(ratingCurveTableField);

        //-- validation code for: ratingCurveTableField
        FieldValidator ratingCurveTableFieldValidator = new FieldValidator();
        ratingCurveTableField.setValidator(ratingCurveTableFieldValidator);
        //-- _ratingCurveEquationList
        XMLFieldDescriptorImpl ratingCurveEquationField = new XMLFieldDescriptorImpl(RatingCurveEquationComplexType.class,
                "_ratingCurveEquationList", "ratingCurveEquation", org.exolab.castor.xml.NodeType.Element);
        // Follows the same array-get and add-per-item pattern as validPeriod, here over the
        // equation list.
        ratingCurveEquationField.setHandler(new XmlListFieldHandler<RatingCurveComplexType, RatingCurveEquationComplexType>(
                RatingCurveComplexType::getRatingCurveEquation, RatingCurveComplexType::addRatingCurveEquation, RatingCurveEquationComplexType::new));
        ratingCurveEquationField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        ratingCurveEquationField.setMultivalued(true);
        addFieldDescriptor(ratingCurveEquationField);

        //-- validation code for: ratingCurveEquationField
        FieldValidator ratingCurveEquationFieldValidator = new FieldValidator();
        { //-- local scope
            // An empty equation list is accepted by validation.
            ratingCurveEquationFieldValidator.setMinOccurs(0);
        }
        ratingCurveEquationField.setValidator(ratingCurveEquationFieldValidator);
    }


    //-----------/
    //- Methods -/
    //-----------/

    /**
     * Method getAccessMode.
     *
     * @return the access mode specified for this class.
     */
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // Returning null leaves the access mode unspecified.
        return null;
    }

    /**
     * Method getExtends.
     *
     * @return the class descriptor of the class extended by this
     * class, null if none.
     */
    public ClassDescriptor getExtends() {
        // Null means this descriptor declares no parent class descriptor.
        return null;
    }

    /**
     * Method getIdentity.
     *
     * @return the identity field, null if this class has no
     * identity.
     */
    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        return identity;
    }

    /**
     * Method getJavaClass.
     *
     * @return the Java class represented by this descriptor.
     */
    public java.lang.Class getJavaClass() {
        // Tells Castor which class to instantiate when unmarshalling with this descriptor.
        return nl.ixvodex.fews.castor.RatingCurveComplexType.class;
    }

    /**
     * Method getNameSpacePrefix.
     *
     * @return the namespace prefix to use when marshaling as XML.
     */
    public java.lang.String getNameSpacePrefix() {
        // nsPrefix is never assigned in this class, so the prefix returned is null.
        return nsPrefix;
    }

    /**
     * Method getNameSpaceURI.
     *
     * @return the namespace URI used when marshaling and
     * unmarshaling as XML.
     */
    public java.lang.String getNameSpaceURI() {
        return nsURI;
    }

    /**
     * Method getValidator.
     *
     * @return a specific validator for the class described by this
     * ClassDescriptor.
     */
    public TypeValidator getValidator() {
        // The descriptor itself is the validator; as an XMLClassDescriptorImpl it checks an
        // instance against the field validators attached in the constructor.
        return this;
    }

    /**
     * Method getXMLName.
     *
     * @return the XML Name for the Class being described.
     */
    public java.lang.String getXMLName() {
        // Must stay in step with the type name the XML uses, since this name is what Castor
        // matches elements against.
        return xmlName;
    }

}
