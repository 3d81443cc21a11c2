package nl.ixvodex.fews.castor;

/**
 * Class SampleDisplayComplexTypeDescriptor.
 */
@SuppressWarnings("all")
public class SampleDisplayComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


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
    private java.lang.String _xmlName = "SampleDisplayComplexType";

    /**
     * Field _identity.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor _identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public SampleDisplayComplexTypeDescriptor() {
        super();
        // Element order in XML follows the order of the addFieldDescriptor calls below:
        // enableEditor, then permissions, then season elements.
        setCompositorAsSequence();
        org.exolab.castor.xml.XMLFieldDescriptor  _xmlField = null;
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl  _fieldInfo = null;
        org.exolab.castor.mapping.FieldHandler   _fieldHandler = null;
        org.exolab.castor.xml.FieldValidator     _fieldValidator = null;
        //-- initialize element descriptors
        
        //-- _enableEditor
        _fieldInfo = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_enableEditor", "enableEditor", org.exolab.castor.xml.NodeType.Element);
        // The optional handler uses hasEnableEditor and deleteEnableEditor, so a missing
        // enableEditor element leaves the field unset rather than false.
        _fieldHandler = new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter((nl.ixvodex.fews.castor.SampleDisplayComplexType::getEnableEditor), (nl.ixvodex.fews.castor.SampleDisplayComplexType::hasEnableEditor), (nl.ixvodex.fews.castor.SampleDisplayComplexType::setEnableEditor), (nl.ixvodex.fews.castor.SampleDisplayComplexType::deleteEnableEditor));
        _fieldInfo.setHandler(_fieldHandler);
        _fieldInfo.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _fieldInfo.setMultivalued(false);
        addFieldDescriptor(_fieldInfo);
        
        //-- validation code for: _enableEditor
        _fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // Only boolean content is accepted for enableEditor.
        org.exolab.castor.xml.validators.BooleanValidator typeValidator = new org.exolab.castor.xml.validators.BooleanValidator();
        _fieldValidator.setValidator(typeValidator);
        _fieldInfo.setValidator(_fieldValidator);
        //-- _permissions
        _fieldInfo = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.SampleDisplayPermissionsComplexType.class, "_permissions", "permissions", org.exolab.castor.xml.NodeType.Element);
        // The constructor reference lets the handler create a new permissions object when that
        // element is read.
        _fieldHandler = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance((nl.ixvodex.fews.castor.SampleDisplayComplexType::getPermissions), (nl.ixvodex.fews.castor.SampleDisplayComplexType::setPermissions), (nl.ixvodex.fews.castor.SampleDisplayPermissionsComplexType::new));
        _fieldInfo.setHandler(_fieldHandler);
        _fieldInfo.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _fieldInfo.setMultivalued(false);
        addFieldDescriptor(_fieldInfo);
        
        //-- validation code for: _permissions
        _fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // Permissions gets a plain field validator with no occurrence or type limits set here.
        _fieldInfo.setValidator(_fieldValidator);
        //-- _seasonList
        _fieldInfo = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.SeasonComplexType.class, "_seasonList", "season", org.exolab.castor.xml.NodeType.Element);
        // Reading uses getSeason(), which returns an array copy. Each parsed season is added
        // through addSeason, so document order is kept.
        _fieldHandler = new org.exolab.castor.xml.XmlListFieldHandler<nl.ixvodex.fews.castor.SampleDisplayComplexType, nl.ixvodex.fews.castor.SeasonComplexType>((nl.ixvodex.fews.castor.SampleDisplayComplexType::getSeason), (nl.ixvodex.fews.castor.SampleDisplayComplexType::addSeason), (nl.ixvodex.fews.castor.SeasonComplexType::new));
        _fieldInfo.setHandler(_fieldHandler);
        _fieldInfo.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Multivalued, so repeated season elements collect into the list instead of replacing one
        // value.
        _fieldInfo.setMultivalued(true);
        addFieldDescriptor(_fieldInfo);
        
        //-- validation code for: _seasonList
        _fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // A display with zero seasons is valid. No maximum count is set.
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
        // Null means no access mode is specified for this class.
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
        // Null means this descriptor extends no other class descriptor.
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
        // _identity is never assigned in this class, so this returns null.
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
        return nl.ixvodex.fews.castor.SampleDisplayComplexType.class;
    }

    /**
     * Method getNameSpacePrefix
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override()
    public java.lang.String getNameSpacePrefix(
    ) {
        // _nsPrefix is never assigned, so this descriptor supplies no prefix.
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
        // The descriptor acts as its own type validator, applying the field validators registered
        // in the constructor.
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
