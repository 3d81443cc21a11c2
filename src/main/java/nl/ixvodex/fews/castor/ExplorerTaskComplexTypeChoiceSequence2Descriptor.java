/*
 * Describes to Castor's XML binding how an ExplorerTaskComplexTypeChoiceSequence2 maps to elements
 * in the fews namespace. The constructor builds one field descriptor per element, pairing the
 * element name with the bean's accessors and with a validator, and adds them in a fixed order
 * under a sequence compositor. Marshalling, unmarshalling and the bean's validate() consult these
 * descriptors, so limits stated here, such as the cap of ten arguments, must agree with the bean's
 * own checks. The overridden accessors report the namespace, the described class and this object
 * as the validator.
 */
package nl.ixvodex.fews.castor;

public class ExplorerTaskComplexTypeChoiceSequence2Descriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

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

    /**
     * Field identity
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public ExplorerTaskComplexTypeChoiceSequence2Descriptor() {
        super();
        // The same URI is applied to every field below, so all child elements are read and written
        // in this namespace, and elements in another namespace will not match.
        nsURI = "http://www.ixvodex.nl/fews";
        // With a sequence compositor, the order of the addFieldDescriptor calls below is the
        // expected element order, so moving a block reorders the XML.
        setCompositorAsSequence();
        // temp and fieldValidator are reused for every field, but each block assigns fresh
        // instances before configuring them, so no settings carry over from one field to the next.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl temp = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        //-- _pluginPanelClass
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_pluginPanelClass", "pluginPanelClass", org.exolab.castor.xml.NodeType.Element);
        temp.setImmutable(true);
        // The method references route reads and writes of this element through the bean's getter
        // and setter rather than through the private field named in the constructor call.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ExplorerTaskComplexTypeChoiceSequence2::getPluginPanelClass,
                ExplorerTaskComplexTypeChoiceSequence2::setPluginPanelClass));
        temp.setNameSpaceURI(nsURI);
        // Being required, together with a minimum occurrence of 1 below, makes validation fail
        // when pluginPanelClass is absent, and pluginPanelFactoryMethod follows the same rule.
        temp.setRequired(true);
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- validation code for: _pluginPanelClass
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        org.exolab.castor.xml.validators.StringValidator typeValidator;
        typeValidator = new org.exolab.castor.xml.validators.StringValidator();
        // "preserve" keeps leading, trailing and inner whitespace of the element text as written,
        // and every string field in this descriptor uses it.
        typeValidator.setWhiteSpace("preserve");
        fieldValidator.setValidator(typeValidator);
        temp.setValidator(fieldValidator);
        //-- _pluginPanelFactoryMethod
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_pluginPanelFactoryMethod", "pluginPanelFactoryMethod", org.exolab.castor.xml.NodeType.Element);
        temp.setImmutable(true);
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ExplorerTaskComplexTypeChoiceSequence2::getPluginPanelFactoryMethod,
                ExplorerTaskComplexTypeChoiceSequence2::setPluginPanelFactoryMethod));
        temp.setNameSpaceURI(nsURI);
        temp.setRequired(true);
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- validation code for: _pluginPanelFactoryMethod
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        typeValidator = new org.exolab.castor.xml.validators.StringValidator();
        typeValidator.setWhiteSpace("preserve");
        fieldValidator.setValidator(typeValidator);
        temp.setValidator(fieldValidator);
        //-- _pluginPanelFactoryMethodArguments
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_pluginPanelFactoryMethodArguments", "pluginPanelFactoryMethodArguments", org.exolab.castor.xml.NodeType.Element);
        temp.setImmutable(true);
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ExplorerTaskComplexTypeChoiceSequence2::getPluginPanelFactoryMethodArguments,
                ExplorerTaskComplexTypeChoiceSequence2::setPluginPanelFactoryMethodArguments));
        temp.setNameSpaceURI(nsURI);
        // No setRequired call or minimum occurrence is given, so this element is optional, as is
        // pluginPanelBinDir.
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- validation code for: _pluginPanelFactoryMethodArguments
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        typeValidator = new org.exolab.castor.xml.validators.StringValidator();
        typeValidator.setWhiteSpace("preserve");
        fieldValidator.setValidator(typeValidator);
        temp.setValidator(fieldValidator);
        //-- _pluginPanelFactoryMethodArgumentList
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_pluginPanelFactoryMethodArgumentList", "pluginPanelFactoryMethodArgument", org.exolab.castor.xml.NodeType.Element);
        temp.setImmutable(true);
        // The list handler reads through the bean's argument getter and adds each parsed
        // pluginPanelFactoryMethodArgument element through the bean's add method, which throws
        // IndexOutOfBoundsException once ten values are held.
        temp.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<ExplorerTaskComplexTypeChoiceSequence2, java.lang.String>(ExplorerTaskComplexTypeChoiceSequence2::getPluginPanelFactoryMethodArgument,
                ExplorerTaskComplexTypeChoiceSequence2::addPluginPanelFactoryMethodArgument));
        temp.setNameSpaceURI(nsURI);
        temp.setMultivalued(true);
        addFieldDescriptor(temp);

        //-- validation code for: _pluginPanelFactoryMethodArgumentList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(0);
        // The maximum of 10 matches the size check of ten in the bean's add and set methods, and
        // changing one without the other lets validation and adding disagree.
        fieldValidator.setMaxOccurs(10);
        typeValidator = new org.exolab.castor.xml.validators.StringValidator();
        typeValidator.setWhiteSpace("preserve");
        fieldValidator.setValidator(typeValidator);
        temp.setValidator(fieldValidator);
        //-- _pluginPanelBinDir
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_pluginPanelBinDir", "pluginPanelBinDir", org.exolab.castor.xml.NodeType.Element);
        temp.setImmutable(true);
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ExplorerTaskComplexTypeChoiceSequence2::getPluginPanelBinDir,
                ExplorerTaskComplexTypeChoiceSequence2::setPluginPanelBinDir));
        temp.setNameSpaceURI(nsURI);
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- validation code for: _pluginPanelBinDir
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        typeValidator = new org.exolab.castor.xml.validators.StringValidator();
        typeValidator.setWhiteSpace("preserve");
        fieldValidator.setValidator(typeValidator);
        temp.setValidator(fieldValidator);
    } //-- nl.ixvodex.fews.castor.ExplorerTaskComplexTypeChoiceSequence2Descriptor()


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
        // Returning null means no access mode is declared for this class.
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
        // Null means there is no parent descriptor, so only the five fields added in the
        // constructor describe the class.
        return null;
    } //-- org.exolab.castor.mapping.ClassDescriptor getExtends() 

    /**
     * Method getIdentity.
     * 
     * @return the identity field, null if this class has no
     * identity.
     */
    @Override()
    public org.exolab.castor.mapping.FieldDescriptor getIdentity(
    ) {
        // identity is never assigned, so this returns null and the class has no identity field.
        return identity;
    } //-- org.exolab.castor.mapping.FieldDescriptor getIdentity() 

    /**
     * Method getJavaClass.
     * 
     * @return the Java class represented by this descriptor.
     */
    @Override()
    public java.lang.Class getJavaClass(
    ) {
        return nl.ixvodex.fews.castor.ExplorerTaskComplexTypeChoiceSequence2.class;
    } //-- java.lang.Class getJavaClass() 

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override()
    public java.lang.String getNameSpacePrefix(
    ) {
        // nsPrefix is never assigned here, so this returns null and no prefix is supplied for
        // marshalling.
        return nsPrefix;
    } //-- java.lang.String getNameSpacePrefix() 

    /**
     * Method getNameSpaceURI.
     * 
     * @return the namespace URI used when marshaling and
     * unmarshaling as XML.
     */
    @Override()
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
    @Override()
    public org.exolab.castor.xml.TypeValidator getValidator(
    ) {
        // The descriptor serves as its own type validator, so validating the bean applies the
        // field validators set up in the constructor.
        return this;
    } //-- org.exolab.castor.xml.TypeValidator getValidator() 

    /**
     * Method getXMLName.
     * 
     * @return the XML Name for the Class being described.
     */
    @Override()
    public java.lang.String getXMLName(
    ) {
        // xmlName is never assigned in this class, so this returns null.
        return xmlName;
    } //-- java.lang.String getXMLName() 

}
