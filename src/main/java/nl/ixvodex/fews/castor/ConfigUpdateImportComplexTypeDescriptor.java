/*
 * Castor class descriptor for ConfigUpdateImportComplexType, with no base type. The constructor
 * adds three element descriptors in sequence order, importDir, backupDir and failedDir, each bound
 * to the data class's getter and setter. Each gets the same validation: the element is required,
 * at most 255 characters long, kept with its whitespace as written, and must start and end with a
 * non-whitespace character. The overridden getters return the fixed class, namespace and XML name,
 * and the descriptor also acts as its own type validator.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ConfigUpdateImportComplexTypeDescriptor.
 */
@SuppressWarnings("all")
public class ConfigUpdateImportComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    private String nsPrefix;
    private String nsURI;
    private String xmlName;
    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    /**
     * Tells Castor how ConfigUpdateImportComplexType maps to XML in the ixvodex fews namespace.
     */
    public ConfigUpdateImportComplexTypeDescriptor() {
        super();
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "ConfigUpdateImportComplexType";
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = null;
        org.exolab.castor.xml.XMLFieldHandler handler = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        // -- initialize attribute descriptors

        // -- initialize element descriptors

        // -- _importDir
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_importDir", "importDir", org.exolab.castor.xml.NodeType.Element);
        desc.setImmutable(true);
        handler = new org.exolab.castor.xml.XmlFieldGetterSetter(
                ConfigUpdateImportComplexType::getImportDir,
                ConfigUpdateImportComplexType::setImportDir);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Being required, together with minOccurs 1 below, makes validation fail when the element
        // is missing or the field is null.
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        // -- validation code for: _importDir
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        {
            //-- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator;
            typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            // A directory value of 256 or more characters fails validation.
            typeValidator.setMaxLength(255);
            // Preserve keeps the value as written, so leading or trailing spaces reach the pattern
            // and are rejected instead of being trimmed away.
            typeValidator.setWhiteSpace("preserve");
            // The first alternative matches one non-whitespace character, the second a value whose
            // first and last characters are not whitespace; so "a" and "data in" pass while "" and
            // " data" fail.
            typeValidator.addPattern("([^\\s])|([^\\s].*[^\\s])");
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);

        desc = null;

        handler = null;
        // backupDir gets the same required, length and pattern rules as importDir.
        handler = new org.exolab.castor.xml.XmlFieldGetterSetter(
                ConfigUpdateImportComplexType::getBackupDir,
                ConfigUpdateImportComplexType::setBackupDir);
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_backupDir", "backupDir", org.exolab.castor.xml.NodeType.Element);
        desc.setImmutable(true);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        // -- validation code for: _backupDir
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        {
            //-- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator;
            typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            typeValidator.setMaxLength(255);
            typeValidator.setWhiteSpace("preserve");
            typeValidator.addPattern("([^\\s])|([^\\s].*[^\\s])");
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
        desc = null;

        handler = null;
        // failedDir also gets the same rules, and it is the last element of the sequence.
        handler = new org.exolab.castor.xml.XmlFieldGetterSetter(
                ConfigUpdateImportComplexType::getFailedDir,
                ConfigUpdateImportComplexType::setFailedDir);
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_failedDir", "failedDir", org.exolab.castor.xml.NodeType.Element);
        desc.setImmutable(true);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        // -- validation code for: _failedDir
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        {
            //-- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator;
            typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            typeValidator.setMaxLength(255);
            typeValidator.setWhiteSpace("preserve");
            typeValidator.addPattern("([^\\s])|([^\\s].*[^\\s])");
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);

    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    @Override
    public org.exolab.castor.mapping.ClassDescriptor getExtends() {
        // Null means the type has no base descriptor.
        return null;
    }

    @Override
    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        // identity is never assigned, so this returns null.
        return identity;
    }

    @Override
    public Class getJavaClass() {
        return ConfigUpdateImportComplexType.class;
    }

    @Override
    public String getNameSpacePrefix() {
        // nsPrefix is never assigned, so this returns null.
        return nsPrefix;
    }

    @Override
    public String getNameSpaceURI() {
        return nsURI;
    }

    @Override
    public org.exolab.castor.xml.TypeValidator getValidator() {
        return this;
    }

    @Override
    public String getXMLName() {
        return xmlName;
    }

}
