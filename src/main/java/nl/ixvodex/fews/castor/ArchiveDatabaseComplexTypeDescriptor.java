/*
 * Tells Castor how ArchiveDatabaseComplexType maps to XML in the fews namespace. The constructor
 * registers six field descriptors in sequence order, each pairing an element name with getter and
 * setter method references and a FieldValidator; Castor expects and writes the child elements in
 * this order. Three strings are required with at least one occurrence, while the two nested groups
 * and the bin directory are optional. String values keep their whitespace. The remaining getters
 * expose the fixed namespace, element name and Java class, and the descriptor itself acts as the
 * validator.
 */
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
    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews";
    private String xmlName = "ArchiveDatabaseComplexType";
    private XMLFieldDescriptor identity;

    public ArchiveDatabaseComplexTypeDescriptor() {
        super();
        // Sequence compositor: the children must appear in the order their descriptors are added
        // below, so moving a block changes the expected XML.
        this.setCompositorAsSequence();

        XMLFieldDescriptorImpl fieldDescriptor;
        { //-- create new XML Field --
            fieldDescriptor = new XMLFieldDescriptorImpl( java.lang.String.class, "_archiveDatabaseUrl", "archiveDatabaseUrl", NodeType.Element);
            // The handler's factory supplies a fresh empty string when Castor needs a new value
            // for this field.
            fieldDescriptor.setHandler(new XmlFieldGetterSetterNewInstance(ArchiveDatabaseComplexType::getArchiveDatabaseUrl, ArchiveDatabaseComplexType::setArchiveDatabaseUrl, () -> new String()));
            fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
            fieldDescriptor.setRequired(true);
            fieldDescriptor.setMultivalued(false);
            addFieldDescriptor(fieldDescriptor);

            FieldValidator fieldValidator = new FieldValidator();
            // Together with the required flag, minOccurs 1 makes validation fail when
            // archiveDatabaseUrl is missing.
            fieldValidator.setMinOccurs(1);
            fieldDescriptor.setValidator(fieldValidator);
        }
        
        // -- Descriptor for _userAndPassword
        fieldDescriptor = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.UserAndPassword.class, "_userAndPassword", "-error-if-this-is-used-", NodeType.Element);
        fieldDescriptor.setHandler(new XmlFieldGetterSetterNewInstance(ArchiveDatabaseComplexType::getUserAndPassword, ArchiveDatabaseComplexType::setUserAndPassword, nl.ixvodex.fews.castor.UserAndPassword::new ));
        // As a container, the credentials group's own elements sit directly in this type's content
        // rather than under an element of this field's name. The factory creates the group when
        // unmarshalling reaches those elements.
        fieldDescriptor.setContainer(true);
        fieldDescriptor.setClassDescriptor(new nl.ixvodex.fews.castor.UserAndPasswordDescriptor());
        fieldDescriptor.setMultivalued(false);
        addFieldDescriptor(fieldDescriptor);

        {//-- local scope
            // This validator keeps the default occurrence bounds, and the field is not marked
            // required, so the whole credentials group may be left out.
            FieldValidator basicValidator = new FieldValidator();
            fieldDescriptor.setValidator(basicValidator);
        }
        
        // -- Descriptor for _pluginClass
        fieldDescriptor = new XMLFieldDescriptorImpl(String.class, "_pluginClass", "pluginClass", NodeType.Element);
        // Immutable tells Castor to build the string from the element text and hand it to the
        // setter whole, rather than create an instance and fill it, so no factory is given.
        fieldDescriptor.setImmutable(true);
        fieldDescriptor.setHandler(new XmlFieldGetterSetter(ArchiveDatabaseComplexType::getPluginClass, ArchiveDatabaseComplexType::setPluginClass));
        fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        fieldDescriptor.setRequired(true);
        fieldDescriptor.setMultivalued(false);
        addFieldDescriptor(fieldDescriptor);

        FieldValidator fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        { //-- local scope
            StringValidator fieldStringValidator = new StringValidator();
            // Preserve keeps the text exactly as read, without replacing or collapsing whitespace,
            // so a class name with stray spaces is stored as it is.
            fieldStringValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(fieldStringValidator);
        }
        fieldDescriptor.setValidator(fieldValidator);
        // -- Descriptor for _pluginFactoryMethod
        fieldDescriptor = new XMLFieldDescriptorImpl(String.class, "_pluginFactoryMethod", "pluginFactoryMethod", NodeType.Element);
        fieldDescriptor.setImmutable(true);
        fieldDescriptor.setHandler(new XmlFieldGetterSetter(ArchiveDatabaseComplexType::getPluginFactoryMethod, ArchiveDatabaseComplexType::setPluginFactoryMethod));
        fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        fieldDescriptor.setRequired(true);
        fieldDescriptor.setMultivalued(false);
        addFieldDescriptor(fieldDescriptor);

        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        { //-- local scope
            StringValidator fieldStringValidator = new StringValidator();
            fieldStringValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(fieldStringValidator);
        }
        fieldDescriptor.setValidator(fieldValidator);

        // -- Descriptor for _openDatabasePluginPanelBinDir
        fieldDescriptor = new XMLFieldDescriptorImpl(String.class, "_openDatabasePluginPanelBinDir", "openDatabasePluginPanelBinDir", NodeType.Element);
        fieldDescriptor.setImmutable(true);
        fieldDescriptor.setHandler(new XmlFieldGetterSetter(ArchiveDatabaseComplexType::getOpenDatabasePluginPanelBinDir, ArchiveDatabaseComplexType::setOpenDatabasePluginPanelBinDir));
        fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // This field is not marked required and has no minOccurs, so the element may be absent;
        // when it is present, its whitespace is preserved like the other strings.
        fieldDescriptor.setMultivalued(false);
        addFieldDescriptor(fieldDescriptor);

        {//-- local scope
            FieldValidator basicValidator = new FieldValidator();
            StringValidator fieldStringValidator = new StringValidator();
            fieldStringValidator.setWhiteSpace("preserve");
            basicValidator.setValidator(fieldStringValidator);
            fieldDescriptor.setValidator(basicValidator);
        }
        // -- Descriptor for _seamlessIntegrationTimeSeriesGroup
        fieldDescriptor = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.SeamlessIntegrationTimeSeriesGroup.class, "_seamlessIntegrationTimeSeriesGroup", "-error-if-this-is-used-", NodeType.Element);
        fieldDescriptor.setHandler(new XmlFieldGetterSetterNewInstance(ArchiveDatabaseComplexType::getSeamlessIntegrationTimeSeriesGroup, ArchiveDatabaseComplexType::setSeamlessIntegrationTimeSeriesGroup, nl.ixvodex.fews.castor.SeamlessIntegrationTimeSeriesGroup::new));
        fieldDescriptor.setContainer(true);
        fieldDescriptor.setClassDescriptor(new nl.ixvodex.fews.castor.SeamlessIntegrationTimeSeriesGroupDescriptor());
        fieldDescriptor.setMultivalued(false);
        addFieldDescriptor(fieldDescriptor);

        {//-- local scope
            FieldValidator basicValidator = new FieldValidator();
            fieldDescriptor.setValidator(basicValidator);
        }
        
    }

    public AccessMode getAccessMode() {
        return null;
    }

    public ClassDescriptor getExtends() {
        return null;
    }

    /**
     * Always null here, since identity is never assigned; the type has no identity field.
     */
    public FieldDescriptor getIdentity() {
        return identity;
    }

    /**
     * Links this descriptor to the bean class, so Castor can find one from the other.
     */
    public Class getJavaClass() {
        return nl.ixvodex.fews.castor.ArchiveDatabaseComplexType.class;
    }

    public String getNameSpacePrefix() {
        return nsPrefix;
    }

    public String getNameSpaceURI() {
        return nsURI;
    }

    public TypeValidator getValidator() {
        return this;
    }

    public String getXMLName() {
        return xmlName;
    }
}
