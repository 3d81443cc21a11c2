/*
 * Describes to Castor how LocationSetGeoJSonComplexType maps to and from the XML element
 * LocationSetGeoJSonComplexType. The constructor builds one field descriptor per property, each
 * pairing a getter and setter handler with a validator, and registers them in schema order.
 * Castor's marshaller, unmarshaller and Validator read these descriptors when the marshal,
 * unmarshalLocationSetGeoJSonComplexType and validate methods of that class run. The three table
 * sequences are containers whose own descriptors supply their child elements.
 */
package nl.ixvodex.fews.castor;

/**
 * Class LocationSetGeoJSonComplexTypeDescriptor.
 *
 */
@SuppressWarnings("all")
public class LocationSetGeoJSonComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String nsPrefix;
    /**
     * Namespace reported by getNameSpaceURI; the field descriptors below set the same URI on their
     * elements.
     */
    private java.lang.String nsURI;
    /**
     * Element name returned by getXMLName.
     */
    private java.lang.String xmlName;
    /**
     * Never assigned here, so getIdentity returns null.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public LocationSetGeoJSonComplexTypeDescriptor() {
        super();
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "LocationSetGeoJSonComplexType";
        // Reused for each field in turn: every block below overwrites all three before registering
        // a new field.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl  desc           = null;
        org.exolab.castor.mapping.FieldHandler             handler        = null;
        org.exolab.castor.xml.FieldValidator               fieldValidator = null;
        
        // Sequence compositor: the child elements are expected in the order their descriptors are
        // added below, which is file, shapeType, the three table sequences, then attributeFile.
        setCompositorAsSequence();
        
          //-- initialize element descriptors
        
          //-- _file
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_file", "file", org.exolab.castor.xml.NodeType.Element);
        desc.setImmutable(true);
        handler = new org.exolab.castor.xml.XmlFieldGetterSetter(LocationSetGeoJSonComplexType::getFile,
                LocationSetGeoJSonComplexType::setFile);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        // Marked required; the matching validator below also demands at least one occurrence.
        desc.setRequired(true);
        addFieldDescriptor(desc);
        
            //-- validation code for: _file
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        { //-- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator;
            typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            // Together with minOccurs 1, an absent file element or an empty string fails
            // validation.
            typeValidator.setMinLength(1);
            
            // Whitespace is kept as written, so a value of only spaces still has length at least 1
            // and passes.
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
          //-- _shapeType
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.types.ShapeTypeEnumStringType.class, "_shapeType", "shapeType", org.exolab.castor.xml.NodeType.Element);
        handler = new org.exolab.castor.xml.XmlFieldGetterSetter(LocationSetGeoJSonComplexType::getShapeType,
                LocationSetGeoJSonComplexType::setShapeType);
        // Wraps the plain getter and setter so the enum type converts to and from its string form.
        handler = new org.exolab.castor.xml.handlers.EnumFieldHandler(nl.ixvodex.fews.castor.types.ShapeTypeEnumStringType.class, handler);
        desc.setHandler(handler);
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setRequired(true);
        addFieldDescriptor(desc);
        
            //-- validation code for: _shapeType
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // Only presence is checked; the enum conversion limits which values are accepted.
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
        // -- _locationSetTableSequence1
         desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.LocationSetTableSequence1.class, "_locationSetTableSequence1", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        // Also passes a constructor reference, so an instance of the sequence class can be created
        // when none is set yet.
        handler = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(LocationSetGeoJSonComplexType::getLocationSetTableSequence1,
                LocationSetGeoJSonComplexType::setLocationSetTableSequence1, nl.ixvodex.fews.castor.LocationSetTableSequence1::new);
        desc.setHandler(handler);
        // A container has no element of its own; its child elements, described by the class
        // descriptor set next, appear directly inside this element.
        desc.setContainer(true);
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.LocationSetTableSequence1Descriptor());
        desc.setMultivalued(false);
        // Required, like the second sequence; the XY sequence between them is not.
        desc.setRequired(true);
        addFieldDescriptor(desc);
        
            //-- validation code for: _locationSetTableSequence1
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
        // -- _locationSetTableXYSequence
         desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.LocationSetTableXYSequence.class, "_locationSetTableXYSequence", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        handler = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(LocationSetGeoJSonComplexType::getLocationSetTableXYSequence,
                LocationSetGeoJSonComplexType::setLocationSetTableXYSequence, nl.ixvodex.fews.castor.LocationSetTableXYSequence::new);
        desc.setHandler(handler);
        desc.setContainer(true);
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.LocationSetTableXYSequenceDescriptor());
        desc.setMultivalued(false);
        // Neither required nor given a minOccurs, so this sequence may be absent.
        addFieldDescriptor(desc);
        
            //-- validation code for: _locationSetTableXYSequence
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // Empty validator: no occurrence bound is set for this optional sequence.
        desc.setValidator(fieldValidator);
        // -- _locationSetTableSequence2
         desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.LocationSetTableSequence2.class, "_locationSetTableSequence2", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        handler = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(LocationSetGeoJSonComplexType::getLocationSetTableSequence2,
                LocationSetGeoJSonComplexType::setLocationSetTableSequence2, nl.ixvodex.fews.castor.LocationSetTableSequence2::new);
        desc.setHandler(handler);
        desc.setContainer(true);
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.LocationSetTableSequence2Descriptor());
        desc.setMultivalued(false);
        desc.setRequired(true);
        addFieldDescriptor(desc);
        
            //-- validation code for: _locationSetTableSequence2
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
        // -- _attributeFileList
         desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.AttributeFileComplexType.class, "_attributeFileList", "attributeFile", org.exolab.castor.xml.NodeType.Element);
        // Reads the whole list through the array getter and adds unmarshalled items one at a time
        // through addAttributeFile.
        handler = new org.exolab.castor.xml.XmlListFieldHandler<LocationSetGeoJSonComplexType, nl.ixvodex.fews.castor.AttributeFileComplexType>(LocationSetGeoJSonComplexType::getAttributeFile,
                LocationSetGeoJSonComplexType::addAttributeFile, nl.ixvodex.fews.castor.AttributeFileComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Multivalued, so each attributeFile element becomes one list entry, in document order.
        desc.setMultivalued(true);
        addFieldDescriptor(desc);
        
            //-- validation code for: _attributeFileList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // Zero occurrences are allowed, so an object with an empty list still validates.
        fieldValidator.setMinOccurs(0);
        desc.setValidator(fieldValidator);
    } //-- nl.ixvodex.fews.castor.LocationSetGeoJSonComplexTypeDescriptor()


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
        // No access mode is specified for this class.
        return null;
    }

    /**
     * Method getExtends.
     * 
     * @return the extended descriptor
     */
    public org.exolab.castor.mapping.ClassDescriptor getExtends(
    ) {
        // No base descriptor, so every field of the class is defined by this constructor alone.
        return null;
    }

    /**
     * Method getIdentity.
     * 
     * @return the identity field, null if this class has no
     * identity.
     */
    public org.exolab.castor.mapping.FieldDescriptor getIdentity(
    ) {
        // Always null here, since the constructor never sets an identity field.
        return identity;
    }

    /**
     * Method getJavaClass.
     * 
     * @return the Java class represented by this descriptor.
     */
    public java.lang.Class getJavaClass(
    ) {
        // Castor uses this class to instantiate objects when unmarshalling this element.
        return nl.ixvodex.fews.castor.LocationSetGeoJSonComplexType.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    public java.lang.String getNameSpacePrefix(
    ) {
        // Never assigned, so this returns null and no namespace prefix is specified.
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
        // Set in the constructor; the same URI is given to the element fields.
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
        // The descriptor serves as its own type validator.
        return this;
    }

    /**
     * Method getXMLName.
     * 
     * @return the XML Name for the Class being described.
     */
    public java.lang.String getXMLName(
    ) {
        // Set in the constructor to the element name LocationSetGeoJSonComplexType.
        return xmlName;
    }

}
