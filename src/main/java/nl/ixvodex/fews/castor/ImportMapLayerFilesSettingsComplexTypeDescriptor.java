/*
 * Castor XML class descriptor for ImportMapLayerFilesSettingsComplexType, mapping it to a sequence
 * of two optional string elements, failedDirectory then backupDirectory. For each one the
 * constructor builds a field descriptor, marks it immutable, wires a handler from the holder
 * class's getter and setter, attaches a whitespace-preserving string validator and registers it.
 * Neither field is marked required or given a minimum count, so either element may be absent. The
 * getters give Castor the namespace, XML name and Java class it matches, and getValidator returns
 * the descriptor itself so each field's validator runs during validation.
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
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.StringValidator;

public class ImportMapLayerFilesSettingsComplexTypeDescriptor extends XMLClassDescriptorImpl {
    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews";
    private String xmlName = "ImportMapLayerFilesSettingsComplexType";
    private XMLFieldDescriptor identity;

    public ImportMapLayerFilesSettingsComplexTypeDescriptor() {
        super();
        // The sequence compositor expects failedDirectory before backupDirectory, the order in
        // which they are registered below.
        setCompositorAsSequence();

        Class _autoComplexTypeX_javaClass = null;
        XMLFieldDescriptorImpl _autoComplexTypeX_descriptor = null;
        FieldHandler _autoComplexTypeX_handler = null;
        FieldValidator _autoComplexTypeX_validator = null;
        _autoComplexTypeX_javaClass = String.class;
        _autoComplexTypeX_descriptor = new XMLFieldDescriptorImpl(_autoComplexTypeX_javaClass, "_failedDirectory", "failedDirectory", NodeType.Element);
        // Immutable String field: the converted text becomes the field value directly rather than
        // an object Castor fills in.
        _autoComplexTypeX_descriptor.setImmutable(true);
        _autoComplexTypeX_handler = (new XmlFieldGetterSetter(ImportMapLayerFilesSettingsComplexType::getFailedDirectory, ImportMapLayerFilesSettingsComplexType::setFailedDirectory));
        _autoComplexTypeX_descriptor.setHandler(_autoComplexTypeX_handler);
        _autoComplexTypeX_descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Single-valued, and with no setRequired call the element is optional.
        _autoComplexTypeX_descriptor.setMultivalued(false);
        addFieldDescriptor(_autoComplexTypeX_descriptor);

        _autoComplexTypeX_validator = new FieldValidator();
        { //-- local scope
            StringValidator typeValidator = new StringValidator();
            // preserve keeps the element text as written, with no trimming or space collapsing.
            typeValidator.setWhiteSpace("preserve");
            _autoComplexTypeX_validator.setValidator(typeValidator);
        }
        _autoComplexTypeX_descriptor.setValidator(_autoComplexTypeX_validator);

        _autoComplexTypeX_javaClass = String.class;
        // The locals are reassigned for backupDirectory; the failedDirectory descriptor is already
        // registered and is unaffected.
        _autoComplexTypeX_descriptor = new XMLFieldDescriptorImpl(_autoComplexTypeX_javaClass, "_backupDirectory", "backupDirectory", NodeType.Element);
        _autoComplexTypeX_descriptor.setImmutable(true);
        _autoComplexTypeX_handler = (new XmlFieldGetterSetter(ImportMapLayerFilesSettingsComplexType::getBackupDirectory, ImportMapLayerFilesSettingsComplexType::setBackupDirectory));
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
        // Castor matches this class to choose the descriptor and instantiates it when
        // unmarshalling.
        return nl.ixvodex.fews.castor.ImportMapLayerFilesSettingsComplexType.class;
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
        return this;
    }

    @Override
    public String getXMLName() {
        return xmlName;
    }
}
