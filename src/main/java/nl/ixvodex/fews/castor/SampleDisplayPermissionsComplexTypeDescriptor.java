package nl.ixvodex.fews.castor;

/**
 * Class SampleDisplayPermissionsComplexTypeDescriptor.
 */
@SuppressWarnings("all")
public class SampleDisplayPermissionsComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _nsPrefix.
     */
    private java.lang.String _nsPrefix;

    /**
     * Field _nsURI.
     */
    private java.lang.String _nsURI = "http://www.ixvodex.nl/fews";

    /**
     * Field _xmlName.
     */
    private java.lang.String _xmlName = "SampleDisplayPermissionsComplexType";

    /**
     * Field _identity.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor _identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public SampleDisplayPermissionsComplexTypeDescriptor() {
        super();
        // The sequence compositor writes editorPermission before the moduleInstance elements,
        // following the order they are added below.
        setCompositorAsSequence();
        org.exolab.castor.xml.XMLFieldDescriptor  _xmlField = null;
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl  _fieldInfo = null;
        org.exolab.castor.mapping.FieldHandler   _fieldHandler = null;
        org.exolab.castor.xml.FieldValidator     _fieldValidator = null;
        //-- initialize element descriptors
        
        //-- _editorPermission
        _fieldInfo = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_editorPermission", "editorPermission", org.exolab.castor.xml.NodeType.Element);
        // Marked immutable because a String value is replaced as a whole, never filled in place.
        _fieldInfo.setImmutable(true);
        _fieldHandler = new org.exolab.castor.xml.XmlFieldGetterSetter((nl.ixvodex.fews.castor.SampleDisplayPermissionsComplexType::getEditorPermission), (nl.ixvodex.fews.castor.SampleDisplayPermissionsComplexType::setEditorPermission));
        _fieldInfo.setHandler(_fieldHandler);
        _fieldInfo.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _fieldInfo.setMultivalued(false);
        addFieldDescriptor(_fieldInfo);
        
        //-- validation code for: _editorPermission
        _fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            // Length is in characters: "" fails, a 64-character value passes, and 65 characters
            // fail.
            typeValidator.setMinLength(1);
            typeValidator.setMaxLength(64);
            // Whitespace is kept as written, so "  edit" stays six characters and its spaces count
            // toward the limit.
            typeValidator.setWhiteSpace("preserve");
            _fieldValidator.setValidator(typeValidator);
        }
        _fieldInfo.setValidator(_fieldValidator);
        //-- _moduleInstanceList
        _fieldInfo = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ModuleInstancePermissionComplexType.class, "_moduleInstanceList", "moduleInstance", org.exolab.castor.xml.NodeType.Element);
        // Each parsed moduleInstance is created by the constructor reference and appended with
        // addModuleInstance, in document order.
        _fieldHandler = new org.exolab.castor.xml.XmlListFieldHandler<nl.ixvodex.fews.castor.SampleDisplayPermissionsComplexType, nl.ixvodex.fews.castor.ModuleInstancePermissionComplexType>((nl.ixvodex.fews.castor.SampleDisplayPermissionsComplexType::getModuleInstance), (nl.ixvodex.fews.castor.SampleDisplayPermissionsComplexType::addModuleInstance), (nl.ixvodex.fews.castor.ModuleInstancePermissionComplexType::new));
        _fieldInfo.setHandler(_fieldHandler);
        _fieldInfo.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Multivalued, so repeated moduleInstance elements collect into the list.
        _fieldInfo.setMultivalued(true);
        addFieldDescriptor(_fieldInfo);
        
        //-- validation code for: _moduleInstanceList
        _fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // An empty set of module instance permissions is valid. No maximum count is set.
        _fieldValidator.setMinOccurs(0);
        _fieldInfo.setValidator(_fieldValidator);
    }

      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method getAccessMode
     * 
     * @return the access mode specified for this class.
     */
    @Override()
    public org.exolab.castor.mapping.AccessMode getAccessMode(
    ) {
        // Null means no access mode is specified.
        return null;
    }

    /**
     * Method getExtends
     * 
     * @return the class descriptor this class extends, null if none.
     */
    @Override()
    public org.exolab.castor.mapping.ClassDescriptor getExtends(
    ) {
        // Null means there is no parent class descriptor.
        return null;
    }

    /**
     * Method getIdentity
     * 
     * @return the identity field, null if this class has no
     * identity.
     */
    @Override()
    public org.exolab.castor.mapping.FieldDescriptor getIdentity(
    ) {
        // _identity is never assigned here, so this returns null.
        return _identity;
    }

    /**
     * Method getJavaClass
     * 
     * @return the Java class represented by this descriptor.
     */
    @Override()
    public java.lang.Class getJavaClass(
    ) {
        return nl.ixvodex.fews.castor.SampleDisplayPermissionsComplexType.class;
    }

    /**
     * Method getNameSpacePrefix
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override()
    public java.lang.String getNameSpacePrefix(
    ) {
        // _nsPrefix is never assigned, so no prefix comes from this descriptor.
        return _nsPrefix;
    }

    /**
     * Method getNameSpaceURI
     * 
     * @return the namespace URI used when marshaling and
     * unmarshaling as XML.
     */
    @Override()
    public java.lang.String getNameSpaceURI(
    ) {
        return _nsURI;
    }

    /**
     * Method getValidator
     * 
     * @return a specific validator for the class described by this
     * ClassDescriptor.
     */
    @Override()
    public org.exolab.castor.xml.TypeValidator getValidator(
    ) {
        // The descriptor validates its own class using the field validators set up in the
        // constructor, including the editorPermission length rule.
        return this;
    }

    /**
     * Method getXMLName
     * 
     * @return the XML Name for the Class being described.
     */
    @Override()
    public java.lang.String getXMLName(
    ) {
        return _xmlName;
    }

}
