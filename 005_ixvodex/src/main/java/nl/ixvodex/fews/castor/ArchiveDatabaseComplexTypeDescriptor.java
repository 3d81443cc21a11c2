package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.StringValidator;

public class ArchiveDatabaseComplexTypeDescriptor extends XMLClassDescriptorImpl {
    /**
     * Never assigned, so the namespace prefix reported to Castor is null.
     */
    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews";
    private String xmlName = "ArchiveDatabaseComplexType";
    /**
     * Never assigned, so getIdentity returns null and the type has no identity field.
     */
    private XMLFieldDescriptor identity;
    
    public ArchiveDatabaseComplexTypeDescriptor() {
        // Sequence compositor: child elements are expected in the order their descriptors are
        // added below, so reordering the addFieldDescriptor calls changes the XML order that is
        // written and accepted.
        setCompositorAsSequence();
        Object unused = null;
        Object unused1 = null;
        Object unused2 = null;
        // A required single element; with minOccurs 1 a missing URL fails validation. Its handler
        // also gets String::new as the factory for new values, unlike the immutable string fields
        // below.
        XMLFieldDescriptorImpl archiveDatabaseUrlField = new XMLFieldDescriptorImpl(String.class, "_archiveDatabaseUrl", "archiveDatabaseUrl", NodeType.Element);
        archiveDatabaseUrlField.setHandler(new XmlFieldGetterSetterNewInstance(ArchiveDatabaseComplexType::getArchiveDatabaseUrl, ArchiveDatabaseComplexType::setArchiveDatabaseUrl, String::new));
        archiveDatabaseUrlField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        archiveDatabaseUrlField.setRequired(true);
        archiveDatabaseUrlField.setMultivalued(false);
        addFieldDescriptor(archiveDatabaseUrlField);
        FieldValidator archiveDatabaseUrlValidator = new FieldValidator();
        archiveDatabaseUrlValidator.setMinOccurs(1);
        archiveDatabaseUrlField.setValidator(archiveDatabaseUrlValidator);
        // The user and password group is a container with its own UserAndPasswordDescriptor. Its
        // elements sit directly in this element's sequence rather than under a wrapper element, so
        // the placeholder XML name is not meant to appear in documents. The empty FieldValidator
        // sets no minimum, so the group may be absent.
        XMLFieldDescriptorImpl userAndPasswordField = new XMLFieldDescriptorImpl(UserAndPassword.class, "_userAndPassword", "-error-if-this-is-used-", NodeType.Element);
        userAndPasswordField.setHandler(new XmlFieldGetterSetterNewInstance(ArchiveDatabaseComplexType::getUserAndPassword, ArchiveDatabaseComplexType::setUserAndPassword, UserAndPassword::new));
        userAndPasswordField.setContainer(true);
        userAndPasswordField.setClassDescriptor(new UserAndPasswordDescriptor());
        userAndPasswordField.setMultivalued(false);
        addFieldDescriptor(userAndPasswordField);
        userAndPasswordField.setValidator(new FieldValidator());
        // Required with minOccurs 1 like the URL, but marked immutable and given a plain getter
        // and setter handler with no factory. The string validator preserves whitespace, so
        // leading or trailing spaces in the value are kept as written.
        XMLFieldDescriptorImpl pluginClassField = new XMLFieldDescriptorImpl(String.class, "_pluginClass", "pluginClass", NodeType.Element);
        pluginClassField.setImmutable(true);
        pluginClassField.setHandler(new XmlFieldGetterSetter(ArchiveDatabaseComplexType::getPluginClass, ArchiveDatabaseComplexType::setPluginClass));
        pluginClassField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        pluginClassField.setRequired(true);
        pluginClassField.setMultivalued(false);
        addFieldDescriptor(pluginClassField);
        FieldValidator pluginClassValidator = new FieldValidator();
        pluginClassValidator.setMinOccurs(1);
        StringValidator pluginClassStringValidator = new StringValidator();
        pluginClassStringValidator.setWhiteSpace("preserve");
        pluginClassValidator.setValidator(pluginClassStringValidator);
        pluginClassField.setValidator(pluginClassValidator);
        // Same rules as pluginClass: required, minOccurs 1, whitespace preserved.
        XMLFieldDescriptorImpl pluginFactoryMethodField = new XMLFieldDescriptorImpl(String.class, "_pluginFactoryMethod", "pluginFactoryMethod", NodeType.Element);
        pluginFactoryMethodField.setImmutable(true);
        pluginFactoryMethodField.setHandler(new XmlFieldGetterSetter(ArchiveDatabaseComplexType::getPluginFactoryMethod, ArchiveDatabaseComplexType::setPluginFactoryMethod));
        pluginFactoryMethodField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        pluginFactoryMethodField.setRequired(true);
        pluginFactoryMethodField.setMultivalued(false);
        addFieldDescriptor(pluginFactoryMethodField);
        FieldValidator pluginFactoryMethodValidator = new FieldValidator();
        pluginFactoryMethodValidator.setMinOccurs(1);
        StringValidator pluginFactoryMethodStringValidator = new StringValidator();
        pluginFactoryMethodStringValidator.setWhiteSpace("preserve");
        pluginFactoryMethodValidator.setValidator(pluginFactoryMethodStringValidator);
        pluginFactoryMethodField.setValidator(pluginFactoryMethodValidator);
        // Unlike the three fields before it, this one is neither required nor given a minOccurs,
        // so the bin directory may be left out entirely.
        XMLFieldDescriptorImpl openDatabasePluginPanelBinDirField = new XMLFieldDescriptorImpl(String.class, "_openDatabasePluginPanelBinDir", "openDatabasePluginPanelBinDir", NodeType.Element);
        openDatabasePluginPanelBinDirField.setImmutable(true);
        openDatabasePluginPanelBinDirField.setHandler(new XmlFieldGetterSetter(ArchiveDatabaseComplexType::getOpenDatabasePluginPanelBinDir, ArchiveDatabaseComplexType::setOpenDatabasePluginPanelBinDir));
        openDatabasePluginPanelBinDirField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        openDatabasePluginPanelBinDirField.setMultivalued(false);
        addFieldDescriptor(openDatabasePluginPanelBinDirField);
        FieldValidator openDatabasePluginPanelBinDirValidator = new FieldValidator();
        StringValidator openDatabasePluginPanelBinDirStringValidator = new StringValidator();
        openDatabasePluginPanelBinDirStringValidator.setWhiteSpace("preserve");
        openDatabasePluginPanelBinDirValidator.setValidator(openDatabasePluginPanelBinDirStringValidator);
        openDatabasePluginPanelBinDirField.setValidator(openDatabasePluginPanelBinDirValidator);
    }
    
    @Override
    public AccessMode getAccessMode() {
        return null;
    }
    
    @Override
    public ClassDescriptor getExtends() {
        return null;
    }
    
    @Override
    public FieldDescriptor getIdentity() {
        return identity;
    }
    
    @Override
    public Class getJavaClass() {
        return ArchiveDatabaseComplexType.class;
    }
    
    @Override
    public String getNameSpacePrefix() {
        return nsPrefix;
    }
    
    @Override
    public String getNameSpaceURI() {
        return nsURI;
    }
    
    /**
     * The descriptor serves as its own TypeValidator, so validating an instance runs the field
     * validators registered in the constructor.
     */
    @Override
    public TypeValidator getValidator() {
        return this;
    }
    
    @Override
    public String getXMLName() {
        return xmlName;
    }
    
}
