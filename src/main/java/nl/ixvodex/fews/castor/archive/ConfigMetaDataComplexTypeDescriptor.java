/*
 * Builds, in its constructor, the Castor description of ConfigMetaDataComplexType as one required,
 * single-valued config element in the archive namespace, accessed through the bean's getConfig and
 * setConfig. The handler is also given ConfigComplexType::new, and the nested
 * ConfigComplexTypeDescriptor is attached for the element's content. The overrides report the
 * bound class, namespace and XML name, and no access mode.
 */
package nl.ixvodex.fews.castor.archive;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

/**
 * Class ConfigMetaDataComplexTypeDescriptor: the XML form of ConfigMetaDataComplexType: its one
 * config element.
 */
public class ConfigMetaDataComplexTypeDescriptor extends
        XMLClassDescriptorImpl {

    private String nsURI = "http://www.ixvodex.nl/fews/archive";

    private String xmlName = "ConfigMetaDataComplexType";

    public ConfigMetaDataComplexTypeDescriptor() {
        super();
        // Declares the child elements as a sequence, so they are expected in the order they are
        // added below.
        setCompositorAsSequence();
        XMLFieldDescriptorImpl desc = null;
        FieldValidator fieldValidator = null;

        // -- _config
        desc = new XMLFieldDescriptorImpl(
                ConfigComplexType.class,
                "_config",
                "config",
                NodeType.Element);
        desc.setHandler(new XmlFieldGetterSetterNewInstance(ConfigMetaDataComplexType::getConfig,
                ConfigMetaDataComplexType::setConfig, ConfigComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/archive");
        desc.setRequired(true);
        desc.setMultivalued(false);
        // Supplies the descriptor for the nested config element directly on this field.
        desc.setClassDescriptor(new ConfigComplexTypeDescriptor());
        addFieldDescriptor(desc);

        // -- validation code for: _config
        fieldValidator = new FieldValidator();
        // A minOccurs of 1 matches setRequired(true), so validation reports a missing config
        // element.
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
    }

    @Override
    public AccessMode getAccessMode() {
        return null;
    }

    @Override
    public Class getJavaClass() {
        return ConfigMetaDataComplexType.class;
    }

    @Override
    public String getNameSpaceURI() {
        return nsURI;
    }

    @Override
    public String getXMLName() {
        return xmlName;
    }
}
