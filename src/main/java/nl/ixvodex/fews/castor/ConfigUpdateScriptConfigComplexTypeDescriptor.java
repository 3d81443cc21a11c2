/*
 * Castor XML class descriptor for ConfigUpdateScriptConfigComplexType, mapping it to a sequence of
 * five child elements in this order: versionIncrement, scriptDirectory, failedDirectory,
 * backupDirectory and importMapLayerFilesSettings. The constructor builds each field descriptor in
 * turn with the same local variables, sets its handler, namespace, required flag and validator,
 * and registers it; the registration order is the element order the sequence expects. Only
 * versionIncrement and scriptDirectory are marked required with a minimum of one; the other three
 * may be left out. getValidator returns the descriptor, so those counts and the per-element type
 * validators are applied when an object is validated.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.mapping.FieldHandler;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.FloatValidator;
import org.exolab.castor.xml.validators.StringValidator;

public class ConfigUpdateScriptConfigComplexTypeDescriptor extends XMLClassDescriptorImpl {
    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews";
    private String xmlName = "ConfigUpdateScriptConfigComplexType";
    private XMLFieldDescriptor identity;

    public ConfigUpdateScriptConfigComplexTypeDescriptor() {
        super();
        setCompositorAsSequence();

        Class _autoComplexTypeX_javaClass = null;
        XMLFieldDescriptorImpl _autoComplexTypeX_descriptor = null;
        FieldHandler _autoComplexTypeX_handler = null;
        FieldValidator _autoComplexTypeX_validator = null;
        // versionIncrement is a primitive float, so the handler cannot use null to mean absent.
        _autoComplexTypeX_javaClass = float.class;
        _autoComplexTypeX_descriptor = new XMLFieldDescriptorImpl(_autoComplexTypeX_javaClass, "_versionIncrement", "versionIncrement", NodeType.Element);
        // Besides getter and setter, the handler gets hasVersionIncrement, which reports whether a
        // value was set, so an unset field can be told apart from a stored 0.0.
        _autoComplexTypeX_handler = (new XmlRequiredPrimitiveFieldGetterSetter(ConfigUpdateScriptConfigComplexType::getVersionIncrement, ConfigUpdateScriptConfigComplexType::hasVersionIncrement, ConfigUpdateScriptConfigComplexType::setVersionIncrement));
        _autoComplexTypeX_descriptor.setHandler(_autoComplexTypeX_handler);
        _autoComplexTypeX_descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _autoComplexTypeX_descriptor.setRequired(true);
        // Single-valued: at most one versionIncrement element is bound to the field.
        _autoComplexTypeX_descriptor.setMultivalued(false);
        addFieldDescriptor(_autoComplexTypeX_descriptor);

        _autoComplexTypeX_validator = new FieldValidator();
        { //-- local scope
            _autoComplexTypeX_validator.setMinOccurs(1);
            // The FloatValidator is given no minimum or maximum, so it adds no range limit beyond
            // the value being a float.
            FloatValidator typeValidator = new FloatValidator();
            _autoComplexTypeX_validator.setValidator(typeValidator);
        }
        _autoComplexTypeX_descriptor.setValidator(_autoComplexTypeX_validator);

        _autoComplexTypeX_javaClass = String.class;
        _autoComplexTypeX_descriptor = new XMLFieldDescriptorImpl(_autoComplexTypeX_javaClass, "_scriptDirectory", "scriptDirectory", NodeType.Element);
        // Immutable suits String: Castor sets the converted text as the field value instead of
        // creating an object and filling it in.
        _autoComplexTypeX_descriptor.setImmutable(true);
        _autoComplexTypeX_handler = (new XmlFieldGetterSetter(ConfigUpdateScriptConfigComplexType::getScriptDirectory, ConfigUpdateScriptConfigComplexType::setScriptDirectory));
        _autoComplexTypeX_descriptor.setHandler(_autoComplexTypeX_handler);
        _autoComplexTypeX_descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _autoComplexTypeX_descriptor.setRequired(true);
        _autoComplexTypeX_descriptor.setMultivalued(false);
        addFieldDescriptor(_autoComplexTypeX_descriptor);

        _autoComplexTypeX_validator = new FieldValidator();
        { //-- local scope
            // scriptDirectory is required, and the minimum of one makes validation fail when it is
            // missing.
            _autoComplexTypeX_validator.setMinOccurs(1);
            StringValidator typeValidator = new StringValidator();
            // The preserve whitespace rule keeps the text exactly as written, with no trimming or
            // collapsing of spaces.
            typeValidator.setWhiteSpace("preserve");
            _autoComplexTypeX_validator.setValidator(typeValidator);
        }
        _autoComplexTypeX_descriptor.setValidator(_autoComplexTypeX_validator);

        _autoComplexTypeX_javaClass = String.class;
        // failedDirectory is not marked required and gets no minimum, so the element may be
        // omitted.
        _autoComplexTypeX_descriptor = new XMLFieldDescriptorImpl(_autoComplexTypeX_javaClass, "_failedDirectory", "failedDirectory", NodeType.Element);
        _autoComplexTypeX_descriptor.setImmutable(true);
        _autoComplexTypeX_handler = (new XmlFieldGetterSetter(ConfigUpdateScriptConfigComplexType::getFailedDirectory, ConfigUpdateScriptConfigComplexType::setFailedDirectory));
        _autoComplexTypeX_descriptor.setHandler(_autoComplexTypeX_handler);
        _autoComplexTypeX_descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _autoComplexTypeX_descriptor.setMultivalued(false);
        addFieldDescriptor(_autoComplexTypeX_descriptor);

        _autoComplexTypeX_validator = new FieldValidator();
        { //-- local scope
            StringValidator typeValidator = new StringValidator();
            typeValidator.setWhiteSpace("preserve");
            _autoComplexTypeX_validator.setValidator(typeValidator);
        }
        _autoComplexTypeX_descriptor.setValidator(_autoComplexTypeX_validator);

        _autoComplexTypeX_javaClass = String.class;
        // backupDirectory follows the same optional pattern as failedDirectory; these two bind to
        // this class's own fields, separate from the like-named elements inside
        // importMapLayerFilesSettings.
        _autoComplexTypeX_descriptor = new XMLFieldDescriptorImpl(_autoComplexTypeX_javaClass, "_backupDirectory", "backupDirectory", NodeType.Element);
        _autoComplexTypeX_descriptor.setImmutable(true);
        _autoComplexTypeX_handler = (new XmlFieldGetterSetter(ConfigUpdateScriptConfigComplexType::getBackupDirectory, ConfigUpdateScriptConfigComplexType::setBackupDirectory));
        _autoComplexTypeX_descriptor.setHandler(_autoComplexTypeX_handler);
        _autoComplexTypeX_descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _autoComplexTypeX_descriptor.setMultivalued(false);
        addFieldDescriptor(_autoComplexTypeX_descriptor);

        _autoComplexTypeX_validator = new FieldValidator();
        { //-- local scope
            StringValidator typeValidator = new StringValidator();
            typeValidator.setWhiteSpace("preserve");
            _autoComplexTypeX_validator.setValidator(typeValidator);
        }
        _autoComplexTypeX_descriptor.setValidator(_autoComplexTypeX_validator);

        _autoComplexTypeX_javaClass = ImportMapLayerFilesSettingsComplexType.class;
        _autoComplexTypeX_descriptor = new XMLFieldDescriptorImpl(_autoComplexTypeX_javaClass, "_importMapLayerFilesSettings", "importMapLayerFilesSettings", NodeType.Element);
        // For the nested settings object the handler also gets the
        // ImportMapLayerFilesSettingsComplexType constructor, alongside the getter and setter.
        _autoComplexTypeX_handler = (new XmlFieldGetterSetterNewInstance(ConfigUpdateScriptConfigComplexType::getImportMapLayerFilesSettings, ConfigUpdateScriptConfigComplexType::setImportMapLayerFilesSettings, ImportMapLayerFilesSettingsComplexType::new));
        _autoComplexTypeX_descriptor.setHandler(_autoComplexTypeX_handler);
        _autoComplexTypeX_descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _autoComplexTypeX_descriptor.setMultivalued(false);
        addFieldDescriptor(_autoComplexTypeX_descriptor);

        // This FieldValidator sets no count and no type validator, so the element is optional; the
        // rules for its own children come from that type's descriptor.
        _autoComplexTypeX_validator = new FieldValidator();
        _autoComplexTypeX_descriptor.setValidator(_autoComplexTypeX_validator);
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
        return nl.ixvodex.fews.castor.ConfigUpdateScriptConfigComplexType.class;
    }

    @Override
    public String getNameSpacePrefix() {
        return nsPrefix;
    }

    @Override
    public String getNameSpaceURI() {
        return nsURI;
    }

    @Override
    public TypeValidator getValidator() {
        // Returning this makes the descriptor its own TypeValidator, which runs each registered
        // field's FieldValidator in turn.
        return this;
    }

    @Override
    public String getXMLName() {
        return xmlName;
    }
}
