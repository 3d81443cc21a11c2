package nl.ixvodex.fews.castor;

/**
 * Maps TimeSeriesExportGeneralComplexTypeSequenceChoice; _xmlName stays null, and the enclosing
 * descriptor registers this one as a container, so password and encryptedPassword appear directly
 * inside the parent element.
 */
@SuppressWarnings({ "all" })
public class TimeSeriesExportGeneralComplexTypeSequenceChoiceDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {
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

    public TimeSeriesExportGeneralComplexTypeSequenceChoiceDescriptor() {
        super();
        // Choice compositor: only one of the elements added below may appear in the document.
        setCompositorAsChoice();
        org.exolab.castor.xml.XMLFieldDescriptor targetDesc = null;
        java.lang.String fieldName;
        org.exolab.castor.xml.FieldValidator trivalidator;
        org.exolab.castor.xml.XMLFieldHandler fieldhandler = null;
        org.exolab.castor.xml.NodeType nodeType;
        
        //-- _password
        fieldName = "_password";
        nodeType = org.exolab.castor.xml.NodeType.Element;
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl passwordField = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, fieldName, "password", nodeType);
        // Immutable String value: replaced through the setter, never modified in place.
        passwordField.setImmutable( true );
        passwordField.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(TimeSeriesExportGeneralComplexTypeSequenceChoice::getPassword,
                TimeSeriesExportGeneralComplexTypeSequenceChoice::setPassword));
        passwordField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Both branches carry the same required flag and minOccurs 1, so neither is preferred over
        // the other.
        passwordField.setRequired(true);
        passwordField.setMultivalued(false);
        addFieldDescriptor(passwordField);
        
        //-- validation code for: _password
        trivalidator = new org.exolab.castor.xml.FieldValidator();
        trivalidator.setMinOccurs(1);
        { //-- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator;
            typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            // Whitespace is kept exactly as written; spaces inside a password or encrypted string
            // are part of the value.
            typeValidator.setWhiteSpace("preserve");
            trivalidator.setValidator(typeValidator);
        }
        passwordField.setValidator(trivalidator);
        
        //-- _encryptedPassword
        fieldName = "_encryptedPassword";
        nodeType = org.exolab.castor.xml.NodeType.Element;
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl encryptedPasswordField = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, fieldName, "encryptedPassword", nodeType);
        encryptedPasswordField.setImmutable( true );
        encryptedPasswordField.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(TimeSeriesExportGeneralComplexTypeSequenceChoice::getEncryptedPassword,
                TimeSeriesExportGeneralComplexTypeSequenceChoice::setEncryptedPassword));
        encryptedPasswordField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        encryptedPasswordField.setRequired(true);
        encryptedPasswordField.setMultivalued(false);
        addFieldDescriptor(encryptedPasswordField);
        
        //-- validation code for: _encryptedPassword
        trivalidator = new org.exolab.castor.xml.FieldValidator();
        trivalidator.setMinOccurs(1);
        { //-- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator;
            typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            typeValidator.setWhiteSpace("preserve");
            trivalidator.setValidator(typeValidator);
        }
        encryptedPasswordField.setValidator(trivalidator);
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
        // No access mode is specified for this class.
        return null;
    }
    
    /**
     * Method getExtends.
     * 
     * @return the extended ClassDescriptor
     */
    public org.exolab.castor.mapping.ClassDescriptor getExtends(
    ) {
        // No base descriptor; the two choice fields are all there is.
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
        // _identity is never assigned, so this returns null.
        return _identity;
    }
    
    /**
     * Method getJavaClass.
     * 
     * @return the Java class represented by this descriptor.
     */
    public java.lang.Class getJavaClass(
    ) {
        return nl.ixvodex.fews.castor.TimeSeriesExportGeneralComplexTypeSequenceChoice.class;
    }
    
    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    public java.lang.String getNameSpacePrefix(
    ) {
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
        // The descriptor is its own validator, which enforces the choice and field rules set up in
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
        // Always null, as the class has no element name of its own.
        return _xmlName;
    }
    
}
