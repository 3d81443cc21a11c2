package nl.ixvodex.fews.castor.pi;

/**
 * Class ConfigFileParametersGroupComplexTypeDescriptor.
 * 
 */
public class ConfigFileParametersGroupComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field identity.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    /**
     * Field nsPrefix.
     */
    private java.lang.String nsPrefix;

    /**
     * Field nsURI.
     */
    private java.lang.String nsURI;

    /**
     * Field xmlName.
     */
    private java.lang.String xmlName;


      //----------------/
     //- Constructors -/
    //----------------/

    public ConfigFileParametersGroupComplexTypeDescriptor() {
        // Describes ConfigFileParametersGroupComplexType as two required child elements in the PI
        // namespace.
        super();
        xmlName = "ConfigFileParametersGroupComplexType";
        nsURI = "http://www.ixvodex.nl/fews/PI";
        // Children must appear in sequence, so the order of the addFieldDescriptor calls below
        // sets the element order: moduleParameterFile, then modifierParametersGroup. Swapping the
        // two blocks changes the expected order.
        setCompositorAsSequence();
        
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl  desc           = null;
        org.exolab.castor.mapping.FieldHandler             handler        = null;
        org.exolab.castor.xml.FieldValidator               fieldValidator = null;

          //-- _moduleParameterFile
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_moduleParameterFile", "moduleParameterFile", org.exolab.castor.xml.NodeType.Element);
        // Strings are replaced rather than changed in place, so the value is always stored through
        // the setter.
        desc.setImmutable(true);
        handler = new org.exolab.castor.xml.XmlFieldGetterSetter(ConfigFileParametersGroupComplexType::getModuleParameterFile, ConfigFileParametersGroupComplexType::setModuleParameterFile);
        desc.setHandler(handler);
        // Unlike the attributes of ColumnTypesComplexType, each element here carries the PI
        // namespace itself.
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _moduleParameterFile
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // A missing or null moduleParameterFile fails validation.
        fieldValidator.setMinOccurs(1);
        { //-- local scope
          org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
          // preserve keeps the text exactly as written. Leading, trailing or repeated spaces in
          // the file name are neither trimmed nor collapsed.
          typeValidator.setWhiteSpace("preserve");
          fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
          //-- _modifierParametersGroup
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(ModelParametersComplexType.class, "_modifierParametersGroup", "modifierParametersGroup", org.exolab.castor.xml.NodeType.Element);
        // The factory gives the unmarshaller a new ModelParametersComplexType to fill from the
        // nested element; this field is not marked immutable.
        handler = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ConfigFileParametersGroupComplexType::getModifierParametersGroup, ConfigFileParametersGroupComplexType::setModifierParametersGroup, ModelParametersComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _modifierParametersGroup
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // Only presence is checked here; no type validator is attached for the nested content.
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
    } //-- ConfigFileParametersGroupComplexTypeDescriptor()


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
        return null;
    } //-- org.exolab.castor.mapping.AccessMode getAccessMode() 

    /**
     * Method getExtends.
     * 
     * @return the extends
     */
    public org.exolab.castor.mapping.ClassDescriptor getExtends(
    ) {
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
        return identity;
    } //-- org.exolab.castor.mapping.FieldDescriptor getIdentity() 

    /**
     * Method getJavaClass.
     * 
     * @return the Java class represented by this descriptor.
     */
    public java.lang.Class getJavaClass(
    ) {
        return nl.ixvodex.fews.castor.pi.ConfigFileParametersGroupComplexType.class;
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
        return this;
    } //-- org.exolab.castor.xml.TypeValidator getValidator() 

    /**
     * Method getXMLName.
     * 
     * @return the XML Name for the Class being described.
     */
    public java.lang.String getXMLName(
    ) {
        return xmlName;
    } //-- java.lang.String getXMLName() 

}
