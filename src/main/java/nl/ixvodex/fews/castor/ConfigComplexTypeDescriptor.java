/*
 * Tells Castor how ConfigComplexType maps to XML: six elements in one namespace, registered in a
 * fixed sequence, each wired to the bean's getter and setter by method reference. The three
 * complex parts and two EmptyElement parts also get a constructor reference that yields a new
 * child instance, while the String part is marked immutable and validated with whitespace
 * preserved. The getters at the end report the Java class, XML name and namespace that the
 * marshaller, unmarshaller and validator look up.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ConfigComplexTypeDescriptor.
 */
@SuppressWarnings("all")
public class ConfigComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {
    /**
     * Never assigned, so getNameSpacePrefix returns null.
     */
    private java.lang.String nsPrefix;

    private java.lang.String nsURI;

    private java.lang.String xmlName;

    /**
     * Never assigned, so getIdentity returns null.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    public ConfigComplexTypeDescriptor() {
        super();
        // The same URI that each field descriptor below sets on its own element.
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "ConfigComplexType";
        
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl  desc = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        //-- set grouping compositor
        setCompositorAsSequence();
        
        final org.exolab.castor.xml.XMLFieldHandler handler = null;
        final org.exolab.castor.xml.FieldValidator fieldValidator2 = null;
        //-- _moduleParameterFiles
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl fieldDescriptor1 = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
            nl.ixvodex.fews.castor.ModuleParameterFilesComplexType.class, "_moduleParameterFiles",
            "moduleParameterFiles", org.exolab.castor.xml.NodeType.Element);
        desc = fieldDescriptor1;
        
        // The third argument gives the handler a way to make a fresh
        // ModuleParameterFilesComplexType, which the unmarshaller can fill in when it meets this
        // element.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ConfigComplexType::getModuleParameterFiles, 
                ConfigComplexType::setModuleParameterFiles, 
                ModuleParameterFilesComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        // With a sequence compositor, the fields are registered in this order:
        // moduleParameterFiles, moduleDataSetFiles, hideModuleDataSetFilesPanel, moduleParameters,
        // hideModuleParameterFilesPanel, then piModelParametersContent.
        addFieldDescriptor(desc);
        // A bare FieldValidator with no type validator; setting it after registration works
        // because desc is the same object that was added.
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());

        //-- _moduleDataSetFiles
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl fieldDescriptor2 = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
            nl.ixvodex.fews.castor.ModuleDataSetFilesComplexType.class, "_moduleDataSetFiles",
            "moduleDataSetFiles", org.exolab.castor.xml.NodeType.Element);
        desc = fieldDescriptor2;
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ConfigComplexType::getModuleDataSetFiles, 
                ConfigComplexType::setModuleDataSetFiles, 
                ModuleDataSetFilesComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());

        //-- _hideModuleDataSetFilesPanel
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl fieldDescriptor3 = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
            nl.ixvodex.fews.castor.EmptyElement.class, "_hideModuleDataSetFilesPanel",
            "hideModuleDataSetFilesPanel", org.exolab.castor.xml.NodeType.Element);
        desc = fieldDescriptor3;
        // Both hide-panel elements map to EmptyElement and use EmptyElement::new to make an
        // instance.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ConfigComplexType::getHideModuleDataSetFilesPanel, 
                                                                                  ConfigComplexType::setHideModuleDataSetFilesPanel, 
                                                                                  EmptyElement::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());

        //-- _moduleParameters
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl fieldDescriptor4 = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
            nl.ixvodex.fews.castor.ModuleParametersComplexType.class, "_moduleParameters",
            "moduleParameters", org.exolab.castor.xml.NodeType.Element);
        desc = fieldDescriptor4;

        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ConfigComplexType::getModuleParameters, 
                ConfigComplexType::setModuleParameters, 
                ModuleParametersComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());

        //-- _hideModuleParameterFilesPanel
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl fieldDescriptor5 = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
            nl.ixvodex.fews.castor.EmptyElement.class, "_hideModuleParameterFilesPanel",
            "hideModuleParameterFilesPanel", org.exolab.castor.xml.NodeType.Element);
        desc = fieldDescriptor5;
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ConfigComplexType::getHideModuleParameterFilesPanel, 
                                                                                  ConfigComplexType::setHideModuleParameterFilesPanel, 
                                                                                  EmptyElement::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());

        //-- _piModelParametersContent
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl fieldDescriptor6 = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
            java.lang.String.class, "_piModelParametersContent", "piModelParametersContent",
            org.exolab.castor.xml.NodeType.Element);
        desc = fieldDescriptor6;
        // A String cannot be filled in place, so this field is marked immutable and uses a
        // getter-setter with no instance factory, unlike the five before it.
        desc.setImmutable(true);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ConfigComplexType::getPiModelParametersContent,
                                                                       ConfigComplexType::setPiModelParametersContent));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        final org.exolab.castor.xml.FieldValidator fieldValidator5 = new org.exolab.castor.xml.FieldValidator();
        final org.exolab.castor.xml.validators.StringValidator stringValidator6 = new org.exolab.castor.xml.validators.StringValidator();
        // The preserve setting keeps spaces, tabs and line breaks in the element text as read
        // instead of collapsing them.
        stringValidator6.setWhiteSpace("preserve");
        fieldValidator5.setValidator(stringValidator6);
        // Only this field carries a type validator; the other five use an empty FieldValidator.
        desc.setValidator(fieldValidator5);
    }

    public org.exolab.castor.mapping.AccessMode getAccessMode(
    ) {
        // No access mode is declared for this type.
        return null;
    }

    public org.exolab.castor.mapping.ClassDescriptor getExtends(
    ) {
        // Null means ConfigComplexType has no parent descriptor whose fields it inherits.
        return null;
    }

    public org.exolab.castor.mapping.FieldDescriptor getIdentity(
    ) {
        return identity;
    }

    public java.lang.Class getJavaClass(
    ) {
        return nl.ixvodex.fews.castor.ConfigComplexType.class;
    }

    public java.lang.String getNameSpacePrefix(
    ) {
        return nsPrefix;
    }

    public java.lang.String getNameSpaceURI(
    ) {
        return nsURI;
    }

    public org.exolab.castor.xml.TypeValidator getValidator(
    ) {
        // Returns itself, so this descriptor is also the type validator for ConfigComplexType.
        return this;
    }

    public java.lang.String getXMLName(
    ) {
        return xmlName;
    }

}
