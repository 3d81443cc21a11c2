/*
 * Castor XML class descriptor for TimeSeriesExportGeneralComplexTypeChoiceSequence, telling the
 * marshaller, unmarshaller and validator how each of its three string properties maps to an
 * element in the fews namespace. The constructor builds one field descriptor per property, binds
 * it to the bean's getter and setter, and attaches a string validator that keeps whitespace. Only
 * serializerClassName is marked required; binDir and moduleDataSetName may be left out. The
 * getters at the end report fixed class-level metadata and hand back the descriptor itself as the
 * type validator.
 */
package nl.ixvodex.fews.castor;

@SuppressWarnings({ "all" })
public class TimeSeriesExportGeneralComplexTypeChoiceSequenceDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {
    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/
    
    /**
     * Field _nsPrefix.
     */
    private String _nsPrefix;
    
    /**
     * Field _nsURI.
     */
    private String _nsURI = "http://www.ixvodex.nl/fews";
    
    /**
     * Field _xmlName.
     */
    private String _xmlName;
    
    /**
     * Field _identity.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor _identity;
    
    
      //----------------/
     //- Constructors -/
    //----------------/

    public TimeSeriesExportGeneralComplexTypeChoiceSequenceDescriptor() {
        super();
        // The content model is an XML sequence, so the fields are handled in the order they are
        // added below; moving an addFieldDescriptor call changes the expected element order.
        setCompositorAsSequence();
        org.exolab.castor.xml.XMLFieldDescriptor targetDesc = null;
        java.lang.String fieldName;
        org.exolab.castor.xml.FieldValidator trivalidator;
        org.exolab.castor.xml.XMLFieldHandler fieldhandler = null;
        org.exolab.castor.xml.NodeType nodeType;
        
        //-- _serializerClassName
        fieldName = "_serializerClassName";
        nodeType = org.exolab.castor.xml.NodeType.Element;
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl serializerClassNameField = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, fieldName, "serializerClassName", nodeType);
        // Strings are immutable, so Castor stores a new value through the setter instead of
        // changing the existing one in place.
        serializerClassNameField.setImmutable( true );
        // The getter supplies the value when marshalling and the setter receives the parsed text
        // when unmarshalling.
        serializerClassNameField.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(TimeSeriesExportGeneralComplexTypeChoiceSequence::getSerializerClassName,
                TimeSeriesExportGeneralComplexTypeChoiceSequence::setSerializerClassName));
        serializerClassNameField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Required, so validation fails when serializerClassName is null; the other two fields
        // below do not set this and may be null.
        serializerClassNameField.setRequired(true);
        serializerClassNameField.setMultivalued(false);
        addFieldDescriptor(serializerClassNameField);
        
        //-- validation code for: _serializerClassName
        trivalidator = new org.exolab.castor.xml.FieldValidator();
        // At least one serializerClassName element must be present for the object to pass
        // validation.
        trivalidator.setMinOccurs(1);
        { //-- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator;
            typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            // Element text is kept exactly as read, with no trimming or collapsing of spaces.
            typeValidator.setWhiteSpace("preserve");
            trivalidator.setValidator(typeValidator);
        }
        // The validator takes effect only once it is attached here; a field without one would get
        // no string checks.
        serializerClassNameField.setValidator(trivalidator);
        
        //-- _binDir
        fieldName = "_binDir";
        nodeType = org.exolab.castor.xml.NodeType.Element;
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl binDirField = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, fieldName, "binDir", nodeType);
        // Same immutable string handling as serializerClassName, but with no required flag or
        // minimum count, so a missing binDir element still validates.
        binDirField.setImmutable( true );
        binDirField.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(TimeSeriesExportGeneralComplexTypeChoiceSequence::getBinDir,
                TimeSeriesExportGeneralComplexTypeChoiceSequence::setBinDir));
        binDirField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        binDirField.setMultivalued(false);
        addFieldDescriptor(binDirField);
        
        //-- validation code for: _binDir
        trivalidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator;
            typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            typeValidator.setWhiteSpace("preserve");
            trivalidator.setValidator(typeValidator);
        }
        binDirField.setValidator(trivalidator);
        
        //-- _moduleDataSetName
        fieldName = "_moduleDataSetName";
        nodeType = org.exolab.castor.xml.NodeType.Element;
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl moduleDataSetNameField = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, fieldName, "moduleDataSetName", nodeType);
        // Same optional string mapping as binDir, placed last in the sequence.
        moduleDataSetNameField.setImmutable( true );
        moduleDataSetNameField.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(TimeSeriesExportGeneralComplexTypeChoiceSequence::getModuleDataSetName,
                TimeSeriesExportGeneralComplexTypeChoiceSequence::setModuleDataSetName));
        moduleDataSetNameField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        moduleDataSetNameField.setMultivalued(false);
        addFieldDescriptor(moduleDataSetNameField);
        
        //-- validation code for: _moduleDataSetName
        trivalidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator;
            typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            typeValidator.setWhiteSpace("preserve");
            trivalidator.setValidator(typeValidator);
        }
        moduleDataSetNameField.setValidator(trivalidator);
    }
    
    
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
        // No access mode is specified for this class, so the library's default applies.
        return null;
    }
    
    /**
     * Method getExtends.
     * 
     * @return the extended ClassDescriptor
     */
    public org.exolab.castor.mapping.ClassDescriptor getExtends(
    ) {
        // No parent descriptor, so the three fields added in the constructor are the only ones
        // Castor sees for this class.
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
        // _identity is never assigned, so this returns null and the class has no identity field.
        return _identity;
    }
    
    /**
     * Method getJavaClass.
     * 
     * @return the Java class represented by this descriptor.
     */
    public java.lang.Class getJavaClass(
    ) {
        // Ties this descriptor to the bean class whose getters and setters the field handlers
        // call.
        return nl.ixvodex.fews.castor.TimeSeriesExportGeneralComplexTypeChoiceSequence.class;
    }
    
    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    public java.lang.String getNameSpacePrefix(
    ) {
        // _nsPrefix is never assigned, so no prefix is supplied and the prefix choice is left to
        // the marshaller.
        return _nsPrefix;
    }
    
    /**
     * Method getNameSpaceURI.
     * 
     * @return the namespace URI used when marshaling and
     * unmarshaling as XML.
     */
    public java.lang.String getNameSpaceURI(
    ) {
        // Matches the namespace set on each field descriptor in the constructor.
        return _nsURI;
    }
    
    /**
     * Method getValidator.
     * 
     * @return a specific validator for the class described by this
     * ClassDescriptor.
     */
    public org.exolab.castor.xml.TypeValidator getValidator(
    ) {
        // The descriptor validates instances itself, applying the field validators registered in
        // the constructor.
        return this;
    }
    
    /**
     * Method getXMLName.
     * 
     * @return the XML Name for the Class being described.
     */
    public java.lang.String getXMLName(
    ) {
        // _xmlName is never assigned, so this returns null and the class has no element name of
        // its own.
        return _xmlName;
    }
    
}
