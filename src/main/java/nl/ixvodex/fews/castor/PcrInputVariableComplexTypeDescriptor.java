/*
 * Describes to Castor how a PcrInputVariableComplexType maps to XML in one namespace. The
 * constructor builds one field descriptor for each bean property: six attributes (variableId,
 * dataType, scalarType, convertDatum, referenceDate, spatialType) and three child elements
 * (timeSeriesSet, value, external). Each descriptor gets a handler that reads and writes the bean
 * through method references, plus a FieldValidator that holds the schema limits. The child
 * elements are grouped as a choice, so they are alternatives rather than a sequence. The
 * Marshaller, Unmarshaller and Validator read this descriptor through the getters at the end of
 * the class.
 */
package nl.ixvodex.fews.castor;

/**
 * Class PcrInputVariableComplexTypeDescriptor.
 * 
 */
public class PcrInputVariableComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field identity
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    /**
     * Field nsPrefix
     */
    private java.lang.String nsPrefix;

    /**
     * Field nsURI
     */
    private java.lang.String nsURI;

    /**
     * Field xmlName
     */
    private java.lang.String xmlName;


      //----------------/
     //- Constructors -/
    //----------------/

    public PcrInputVariableComplexTypeDescriptor() {
        // Only the namespace URI and XML name are assigned here; nsPrefix and identity stay null,
        // so getNameSpacePrefix and getIdentity return null.
        super();
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "PcrInputVariableComplexType";
        
        //-- set grouping compositor
        setCompositorAsChoice();
        // These locals are reassigned for each field in turn, so each field's validator must be
        // attached before the next field's descriptor replaces xmlFieldDescriptor.
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        org.exolab.castor.xml.TypeValidator typeValidator = null;
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl xmlFieldDescriptor = null;
        
        
        //-- initialize attribute descriptors
        
        //-- _variableId
        xmlFieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_variableId", "variableId", org.exolab.castor.xml.NodeType.Attribute);
        // A String is marked immutable because the handler always stores a whole new value and
        // never changes one in place.
        xmlFieldDescriptor.setImmutable(true);
        // The handler turns Castor's generic get and set calls into calls on the bean's own
        // accessors.
        xmlFieldDescriptor.setHandler( new org.exolab.castor.xml.XmlFieldGetterSetter(PcrInputVariableComplexType::getVariableId, PcrInputVariableComplexType::setVariableId) );
        // A required attribute must be present; setMinOccurs(1) below applies the same rule during
        // validation.
        xmlFieldDescriptor.setRequired(true);
        addFieldDescriptor(xmlFieldDescriptor);
        
        //-- validation code for: _variableId
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        { //-- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator1;
            typeValidator1 = new org.exolab.castor.xml.validators.StringValidator();
            // Together with the maximum below, the length must be 1 to 64 characters, so "" fails
            // and a 65-character id fails.
            typeValidator1.setMinLength(1);
            typeValidator1.setMaxLength(64);
            // With "preserve", spaces are not trimmed before the length is checked, so " a "
            // counts as three characters.
            typeValidator1.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator1);
        }
        xmlFieldDescriptor.setValidator(fieldValidator);
        //-- _dataType
        xmlFieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.types.PcrDataEnumStringType.class, "_dataType", "dataType", org.exolab.castor.xml.NodeType.Attribute);
        org.exolab.castor.xml.XmlFieldGetterSetter handler2 = new org.exolab.castor.xml.XmlFieldGetterSetter(PcrInputVariableComplexType::getDataType, PcrInputVariableComplexType::setDataType);
        // EnumFieldHandler wraps the plain getter and setter so that attribute text is converted
        // to and from PcrDataEnumStringType; text that is not one of the enum's values fails here,
        // not in the validator.
        xmlFieldDescriptor.setHandler( new org.exolab.castor.xml.handlers.EnumFieldHandler(nl.ixvodex.fews.castor.types.PcrDataEnumStringType.class, handler2));
        xmlFieldDescriptor.setImmutable(true);
        addFieldDescriptor(xmlFieldDescriptor);
        
        //-- validation code for: _dataType
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // The validator is empty because the enum conversion in the handler already limits the
        // allowed values.
        xmlFieldDescriptor.setValidator(fieldValidator);
        //-- _scalarType
        xmlFieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.types.PcrScalarDataEnumStringType.class, "_scalarType", "scalarType", org.exolab.castor.xml.NodeType.Attribute);
        org.exolab.castor.xml.XmlFieldGetterSetter handler3 = new org.exolab.castor.xml.XmlFieldGetterSetter(PcrInputVariableComplexType::getScalarType, PcrInputVariableComplexType::setScalarType);
        xmlFieldDescriptor.setHandler( new org.exolab.castor.xml.handlers.EnumFieldHandler(nl.ixvodex.fews.castor.types.PcrScalarDataEnumStringType.class, handler3));
        xmlFieldDescriptor.setImmutable(true);
        addFieldDescriptor(xmlFieldDescriptor);
        
        //-- validation code for: _scalarType
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        xmlFieldDescriptor.setValidator(fieldValidator);
        //-- _convertDatum
        xmlFieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_convertDatum", "convertDatum", org.exolab.castor.xml.NodeType.Attribute);
        // The has and delete methods let Castor tell an unset boolean from false, so an unset
        // convertDatum is left out of the output instead of being written as false.
        xmlFieldDescriptor.setHandler( new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(PcrInputVariableComplexType::getConvertDatum, PcrInputVariableComplexType::hasConvertDatum, PcrInputVariableComplexType::setConvertDatum, PcrInputVariableComplexType::deleteConvertDatum) );
        // convertDatum is not marked required, so the attribute may be missing.
        addFieldDescriptor(xmlFieldDescriptor);
        
        //-- validation code for: _convertDatum
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            org.exolab.castor.xml.validators.BooleanValidator typeValidator2;
            typeValidator2 = new org.exolab.castor.xml.validators.BooleanValidator();
            fieldValidator.setValidator(typeValidator2);
        }
        xmlFieldDescriptor.setValidator(fieldValidator);
        //-- _referenceDate
        xmlFieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(org.exolab.castor.types.Date.class, "_referenceDate", "referenceDate", org.exolab.castor.xml.NodeType.Attribute);
        // While unmarshalling, the attribute text is parsed with Date.parseDate; Date::new
        // supplies a fresh instance when Castor needs one.
        xmlFieldDescriptor.setHandler( new org.exolab.castor.xml.XmlFieldGetterSetterParserNewInstance(PcrInputVariableComplexType::getReferenceDate, PcrInputVariableComplexType::setReferenceDate, org.exolab.castor.types.Date::parseDate, org.exolab.castor.types.Date::new) );
        addFieldDescriptor(xmlFieldDescriptor);
        
        //-- validation code for: _referenceDate
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            org.exolab.castor.xml.validators.DateTimeValidator typeValidator3;
            // Checks referenceDate with Castor's date/time rules during validation.
            typeValidator3 = new org.exolab.castor.xml.validators.DateTimeValidator();
            fieldValidator.setValidator(typeValidator3);
        }
        xmlFieldDescriptor.setValidator(fieldValidator);
        //-- _spatialType
        xmlFieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.types.PcrSpatialEnumStringType.class, "_spatialType", "spatialType", org.exolab.castor.xml.NodeType.Attribute);
        org.exolab.castor.xml.XmlFieldGetterSetter handler6 = new org.exolab.castor.xml.XmlFieldGetterSetter(PcrInputVariableComplexType::getSpatialType, PcrInputVariableComplexType::setSpatialType);
        // Same enum wrapping as dataType, here for PcrSpatialEnumStringType.
        xmlFieldDescriptor.setHandler( new org.exolab.castor.xml.handlers.EnumFieldHandler(nl.ixvodex.fews.castor.types.PcrSpatialEnumStringType.class, handler6));
        xmlFieldDescriptor.setImmutable(true);
        addFieldDescriptor(xmlFieldDescriptor);
        
        //-- validation code for: _spatialType
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        xmlFieldDescriptor.setValidator(fieldValidator);
        //-- initialize element descriptors
        
        //-- _timeSeriesSet
        xmlFieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSeriesSetComplexType.class, "_timeSeriesSet", "timeSeriesSet", org.exolab.castor.xml.NodeType.Element);
        // When unmarshalling, Castor gets a new TimeSeriesSetComplexType from its constructor and
        // then fills its content from the child element.
        xmlFieldDescriptor.setHandler( new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(PcrInputVariableComplexType::getTimeSeriesSet, PcrInputVariableComplexType::setTimeSeriesSet, nl.ixvodex.fews.castor.TimeSeriesSetComplexType::new) );
        // Elements carry the namespace explicitly; the attribute descriptors above set none.
        xmlFieldDescriptor.setNameSpaceURI( "http://www.ixvodex.nl/fews" );
        xmlFieldDescriptor.setRequired(true);
        // At most one timeSeriesSet element is bound; a repeated element is not collected into a
        // list.
        xmlFieldDescriptor.setMultivalued(false);
        addFieldDescriptor(xmlFieldDescriptor);
        
        //-- validation code for: _timeSeriesSet
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        xmlFieldDescriptor.setValidator(fieldValidator);
        //-- _value
        xmlFieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Float.TYPE, "_value", "value", org.exolab.castor.xml.NodeType.Element);
        // Unlike convertDatum, there is no delete method, because value is required; hasValue
        // still tells Castor whether the float was ever set.
        xmlFieldDescriptor.setHandler( new org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter(PcrInputVariableComplexType::getValue, PcrInputVariableComplexType::hasValue, PcrInputVariableComplexType::setValue) );
        xmlFieldDescriptor.setNameSpaceURI( "http://www.ixvodex.nl/fews" );
        xmlFieldDescriptor.setRequired(true);
        xmlFieldDescriptor.setMultivalued(false);
        addFieldDescriptor(xmlFieldDescriptor);
        
        //-- validation code for: _value
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        { //-- local scope
            org.exolab.castor.xml.validators.FloatValidator typeValidator4;
            typeValidator4 = new org.exolab.castor.xml.validators.FloatValidator();
            // Checks only that the content is a valid float; no range is set.
            fieldValidator.setValidator(typeValidator4);
        }
        xmlFieldDescriptor.setValidator(fieldValidator);
        //-- _external
        xmlFieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_external", "external", org.exolab.castor.xml.NodeType.Element);
        xmlFieldDescriptor.setImmutable(true);
        xmlFieldDescriptor.setHandler( new org.exolab.castor.xml.XmlFieldGetterSetter(PcrInputVariableComplexType::getExternal, PcrInputVariableComplexType::setExternal) );
        xmlFieldDescriptor.setNameSpaceURI( "http://www.ixvodex.nl/fews" );
        xmlFieldDescriptor.setRequired(true);
        xmlFieldDescriptor.setMultivalued(false);
        addFieldDescriptor(xmlFieldDescriptor);
        
        //-- validation code for: _external
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        { //-- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator5;
            typeValidator5 = new org.exolab.castor.xml.validators.StringValidator();
            // Up to 255 characters, with no minimum length set on the validator itself.
            typeValidator5.setMaxLength(255);
            typeValidator5.setWhiteSpace("preserve");
            // The pattern requires a non-space first and last character: "a" matches the first
            // alternative, "a b" matches the second, and " a", "a " or "" match neither and fail.
            typeValidator5.addPattern("([^\\s])|([^\\s].*[^\\s])");
            fieldValidator.setValidator(typeValidator5);
        }
        xmlFieldDescriptor.setValidator(fieldValidator);
    } //-- nl.ixvodex.fews.castor.PcrInputVariableComplexTypeDescriptor()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method getAccessMode.
     * 
     * @return the access mode specified for this class.
     */
    @Override()
    public org.exolab.castor.mapping.AccessMode getAccessMode(
    ) {
        // Returning null means this descriptor does not set an access mode.
        return null;
    } //-- org.exolab.castor.mapping.AccessMode getAccessMode() 

    /**
     * Method getExtends.
     * 
     * @return the extended descriptor
     */
    @Override()
    public org.exolab.castor.mapping.ClassDescriptor getExtends(
    ) {
        // No parent descriptor, so every field Castor maps for this type comes from the
        // descriptors added in the constructor.
        return null;
    } //-- org.exolab.castor.mapping.ClassDescriptor getExtends() 

    /**
     * Method getIdentity.
     * 
     * @return the identity field, null if this class has no
     * identity.
     */
    public org.exolab.castor.mapping.FieldDescriptor getIdentity(
    ) {
        // identity is never assigned in this class, so this returns null and the type has no
        // identity field.
        return identity;
    } //-- org.exolab.castor.mapping.FieldDescriptor getIdentity() 

    /**
     * Method getJavaClass.
     * 
     * @return the Java class represented by this descriptor.
     */
    public java.lang.Class getJavaClass(
    ) {
        // Tells Castor which bean class to create and fill when it unmarshals the element named by
        // getXMLName.
        return nl.ixvodex.fews.castor.PcrInputVariableComplexType.class;
    } //-- java.lang.Class getJavaClass() 

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    public java.lang.String getNameSpacePrefix(
    ) {
        return nsPrefix;
    } //-- java.lang.String getNameSpacePrefix() 

    /**
     * Method getNameSpaceURI.
     * 
     * @return the namespace URI used when marshaling and
     * unmarshaling as XML.
     */
    public java.lang.String getNameSpaceURI(
    ) {
        return nsURI;
    } //-- java.lang.String getNameSpaceURI() 

    /**
     * Method getValidator.
     * 
     * @return a specific validator for the class described by this
     * ClassDescriptor.
     */
    public org.exolab.castor.xml.TypeValidator getValidator(
    ) {
        // The descriptor acts as its own TypeValidator, so validating an instance uses the field
        // validators registered in the constructor.
        return this;
    } //-- org.exolab.castor.xml.TypeValidator getValidator() 

    /**
     * Method getXMLName.
     * 
     * @return the XML Name for the Class being described.
     */
    public java.lang.String getXMLName(
    ) {
        // Returns "PcrInputVariableComplexType", the name set in the constructor, which Castor
        // pairs with nsURI to match elements.
        return xmlName;
    } //-- java.lang.String getXMLName() 

}
