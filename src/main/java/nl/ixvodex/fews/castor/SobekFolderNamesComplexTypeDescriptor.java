/*
 * Describes to Castor how SobekFolderNamesComplexType maps to a sequence of elements in the fews
 * namespace. The mapping covers five required directory strings (configDir, workDir, moduleDir,
 * importDir, exportDir) and two optional boolean flags, with purgeWorkDir after workDir and
 * purgeExportDir after exportDir. The constructor registers the fields in document order, each
 * with a handler built from method references and a validator attached after registration.
 * Required strings carry both setRequired and a minOccurs of 1. The flags use a handler with has
 * and delete accessors, so an absent element can be told apart from false.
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
import org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.BooleanValidator;
import org.exolab.castor.xml.validators.StringValidator;

public class SobekFolderNamesComplexTypeDescriptor extends XMLClassDescriptorImpl {
    /**
     * Never assigned here, so getNameSpacePrefix returns null.
     */
    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews";
    private String xmlName = "SobekFolderNamesComplexType";
    /**
     * Never assigned here, so getIdentity returns null and the type has no identity field.
     */
    private XMLFieldDescriptor identity;

    public SobekFolderNamesComplexTypeDescriptor() {
        super();
        // The sequence order follows the registration order: configDir, workDir, purgeWorkDir,
        // moduleDir, importDir, exportDir, purgeExportDir; for example, a purgeWorkDir placed
        // after moduleDir is out of order.
        setCompositorAsSequence();
        XMLFieldDescriptorImpl desc = null;
        FieldValidator fieldValidator = null;
        desc = new XMLFieldDescriptorImpl(String.class, "_configDir", "configDir",
                NodeType.Element);
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(SobekFolderNamesComplexType::getConfigDir,
                SobekFolderNamesComplexType::setConfigDir));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // The descriptor marks configDir as required, and the validator below also sets minOccurs
        // 1, so a document or object without configDir fails validation.
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        // validation for configDir
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        {
            StringValidator typeValidator;
            typeValidator = new StringValidator();
            // Directory paths are capped at 255 characters, the same limit used for the adapter
            // file names.
            typeValidator.setMaxLength(255);
            typeValidator.setWhiteSpace("preserve");
            // Same edge rule as the other paths: "my config" passes, while "config " or an empty
            // value fails, because whitespace is preserved and the pattern needs non-whitespace at
            // both ends.
            typeValidator.addPattern("([^\\s])|([^\\s].*[^\\s])");
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
        // WorkDir is required and registered second, directly before its purge flag.
        desc = new XMLFieldDescriptorImpl(String.class, "_workDir", "workDir",
                NodeType.Element);
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(SobekFolderNamesComplexType::getWorkDir,
                SobekFolderNamesComplexType::setWorkDir));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        // validation for workDir
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        {
            StringValidator typeValidator;
            typeValidator = new StringValidator();
            typeValidator.setMaxLength(255);
            typeValidator.setWhiteSpace("preserve");
            typeValidator.addPattern("([^\\s])|([^\\s].*[^\\s])");
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
        // A primitive boolean cannot be null, so whether purgeWorkDir was given has to be tracked
        // apart from its value.
        desc = new XMLFieldDescriptorImpl(boolean.class, "_purgeWorkDir", "purgeWorkDir",
                NodeType.Element);
        // The four accessors are get, has, set and delete. The has check reports whether the flag
        // was set, which the getter alone cannot express because it returns false both when unset
        // and when set to false; delete returns it to the unset state.
        desc.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(SobekFolderNamesComplexType::getPurgeWorkDir,
                SobekFolderNamesComplexType::hasPurgeWorkDir, SobekFolderNamesComplexType::setPurgeWorkDir,
                SobekFolderNamesComplexType::deletePurgeWorkDir));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        // validation for purgeWorkDir
        fieldValidator = new FieldValidator();
        {
            // Only a plain BooleanValidator is used, with minOccurs left at its default, so the
            // element may be omitted.
            BooleanValidator typeValidator;
            typeValidator = new BooleanValidator();
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
        // ModuleDir is required and comes after purgeWorkDir, not directly after workDir.
        desc = new XMLFieldDescriptorImpl(String.class, "_moduleDir", "moduleDir",
                NodeType.Element);
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(SobekFolderNamesComplexType::getModuleDir,
                SobekFolderNamesComplexType::setModuleDir));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        // validation for moduleDir
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        {
            StringValidator typeValidator;
            typeValidator = new StringValidator();
            typeValidator.setMaxLength(255);
            typeValidator.setWhiteSpace("preserve");
            typeValidator.addPattern("([^\\s])|([^\\s].*[^\\s])");
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
        // ImportDir is required, with the same 255-character, no-blank-edge rule.
        desc = new XMLFieldDescriptorImpl(String.class, "_importDir", "importDir",
                NodeType.Element);
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(SobekFolderNamesComplexType::getImportDir,
                SobekFolderNamesComplexType::setImportDir));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        // validation for importDir
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        {
            StringValidator typeValidator;
            typeValidator = new StringValidator();
            typeValidator.setMaxLength(255);
            typeValidator.setWhiteSpace("preserve");
            typeValidator.addPattern("([^\\s])|([^\\s].*[^\\s])");
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
        // ExportDir is required, with the same string rule, and is followed only by
        // purgeExportDir.
        desc = new XMLFieldDescriptorImpl(String.class, "_exportDir", "exportDir",
                NodeType.Element);
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(SobekFolderNamesComplexType::getExportDir,
                SobekFolderNamesComplexType::setExportDir));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        // validation for exportDir
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        {
            StringValidator typeValidator;
            typeValidator = new StringValidator();
            typeValidator.setMaxLength(255);
            typeValidator.setWhiteSpace("preserve");
            typeValidator.addPattern("([^\\s])|([^\\s].*[^\\s])");
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
        // PurgeExportDir mirrors purgeWorkDir as an optional boolean tracked through has and
        // delete accessors; it closes the sequence.
        desc = new XMLFieldDescriptorImpl(boolean.class, "_purgeExportDir", "purgeExportDir",
                NodeType.Element);
        desc.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(SobekFolderNamesComplexType::getPurgeExportDir,
                SobekFolderNamesComplexType::hasPurgeExportDir, SobekFolderNamesComplexType::setPurgeExportDir,
                SobekFolderNamesComplexType::deletePurgeExportDir));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        // validation for purgeExportDir
        fieldValidator = new FieldValidator();
        {
            BooleanValidator typeValidator;
            typeValidator = new BooleanValidator();
            fieldValidator.setValidator(typeValidator);
        }
        // Last validator attached; the descriptor now lists seven fields in document order.
        desc.setValidator(fieldValidator);
    }


    public AccessMode getAccessMode() {
        return null;
    }

    public ClassDescriptor getExtends() {
        return null;
    }

    public FieldDescriptor getIdentity() {
        return identity;
    }

    public Class getJavaClass() {
        return SobekFolderNamesComplexType.class;
    }

    public String getNameSpacePrefix() {
        return nsPrefix;
    }

    public String getNameSpaceURI() {
        return nsURI;
    }

    /**
     * Returning the descriptor itself ties instance validation to the seven field validators
     * registered in the constructor.
     */
    public TypeValidator getValidator() {
        return this;
    }

    public String getXMLName() {
        return xmlName;
    }
}
