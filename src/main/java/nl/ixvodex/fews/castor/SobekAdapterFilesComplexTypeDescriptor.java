/*
 * Describes to Castor how SobekAdapterFilesComplexType maps to XML in the fews namespace. The
 * mapping covers five optional string elements: stateFile, diagnosticFile, branchFile,
 * controlsDefTemplateFile and triggersDefTemplateFile, read and written in that order as a
 * sequence. The constructor builds one field descriptor per element, gives it a handler made from
 * getter and setter method references, registers it, and then attaches a string validator. Because
 * the class extends XMLClassDescriptorImpl and getValidator returns the descriptor itself,
 * validating an instance goes through the field validators registered here.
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
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.StringValidator;

public class SobekAdapterFilesComplexTypeDescriptor extends XMLClassDescriptorImpl {
    /**
     * Nothing in this class assigns it, so getNameSpacePrefix returns null and no prefix is fixed
     * for this type.
     */
    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews";
    private String xmlName = "SobekAdapterFilesComplexType";
    /**
     * Nothing in this class assigns it, so getIdentity returns null: the type has no identity
     * field.
     */
    private XMLFieldDescriptor identity;

    public SobekAdapterFilesComplexTypeDescriptor() {
        super();
        // With a sequence compositor, the order of the addFieldDescriptor calls below is the
        // element order used on unmarshal and marshal, so moving a block changes the expected
        // document layout.
        setCompositorAsSequence();
        XMLFieldDescriptorImpl desc = null;
        FieldValidator fieldValidator = null;
        // Arguments are the Java type, the Java field name and the XML element name; the element
        // lives in the namespace set a few lines down.
        desc = new XMLFieldDescriptorImpl(String.class, "_stateFile", "stateFile",
                NodeType.Element);
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(SobekAdapterFilesComplexType::getStateFile,
                SobekAdapterFilesComplexType::setStateFile));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        // The validator is attached after registration, which still works because desc is the same
        // object that was just added; setValidator must come before desc is reassigned for the
        // next field.
        addFieldDescriptor(desc);

        // validation for stateFile
        fieldValidator = new FieldValidator();
        {
            StringValidator typeValidator;
            typeValidator = new StringValidator();
            // No setRequired and no minOccurs here, so stateFile may be absent; when present its
            // value is limited to 255 characters.
            typeValidator.setMaxLength(255);
            // Preserve keeps leading and trailing blanks, so the pattern below sees them and
            // rejects them instead of having them stripped first.
            typeValidator.setWhiteSpace("preserve");
            // Accepts a single non-whitespace character, or text that starts and ends with
            // non-whitespace: "state.xml" and "my state.xml" pass, while " state.xml", "state.xml
            // " and the empty string fail.
            typeValidator.addPattern("([^\\s])|([^\\s].*[^\\s])");
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
        // DiagnosticFile follows stateFile in the sequence and carries the same optional
        // 255-character, no-blank-edge rule.
        desc = new XMLFieldDescriptorImpl(String.class, "_diagnosticFile",
                "diagnosticFile", NodeType.Element);
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(SobekAdapterFilesComplexType::getDiagnosticFile,
                SobekAdapterFilesComplexType::setDiagnosticFile));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        // validation for diagnosticFile
        fieldValidator = new FieldValidator();
        {
            StringValidator typeValidator;
            typeValidator = new StringValidator();
            typeValidator.setMaxLength(255);
            typeValidator.setWhiteSpace("preserve");
            typeValidator.addPattern("([^\\s])|([^\\s].*[^\\s])");
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
        // BranchFile is third in the sequence, with the same optional string constraints.
        desc = new XMLFieldDescriptorImpl(String.class, "_branchFile", "branchFile",
                NodeType.Element);
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(SobekAdapterFilesComplexType::getBranchFile,
                SobekAdapterFilesComplexType::setBranchFile));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        // validation for branchFile
        fieldValidator = new FieldValidator();
        {
            StringValidator typeValidator;
            typeValidator = new StringValidator();
            typeValidator.setMaxLength(255);
            typeValidator.setWhiteSpace("preserve");
            typeValidator.addPattern("([^\\s])|([^\\s].*[^\\s])");
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
        // ControlsDefTemplateFile is fourth, again optional and limited to 255 characters with no
        // blank edges.
        desc = new XMLFieldDescriptorImpl(String.class, "_controlsDefTemplateFile",
                "controlsDefTemplateFile", NodeType.Element);
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(SobekAdapterFilesComplexType::getControlsDefTemplateFile,
                SobekAdapterFilesComplexType::setControlsDefTemplateFile));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        // validation for controlsDefTemplateFile
        fieldValidator = new FieldValidator();
        {
            StringValidator typeValidator;
            typeValidator = new StringValidator();
            typeValidator.setMaxLength(255);
            typeValidator.setWhiteSpace("preserve");
            typeValidator.addPattern("([^\\s])|([^\\s].*[^\\s])");
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
        // TriggersDefTemplateFile is the last element of the sequence; anything registered after
        // it would follow it in the document.
        desc = new XMLFieldDescriptorImpl(String.class, "_triggersDefTemplateFile",
                "triggersDefTemplateFile", NodeType.Element);
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(SobekAdapterFilesComplexType::getTriggersDefTemplateFile,
                SobekAdapterFilesComplexType::setTriggersDefTemplateFile));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        // validation for triggersDefTemplateFile
        fieldValidator = new FieldValidator();
        {
            StringValidator typeValidator;
            typeValidator = new StringValidator();
            typeValidator.setMaxLength(255);
            typeValidator.setWhiteSpace("preserve");
            typeValidator.addPattern("([^\\s])|([^\\s].*[^\\s])");
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
    }


    public AccessMode getAccessMode() {
        return null;
    }

    /**
     * No base descriptor is returned, so only the fields registered in the constructor make up
     * this type.
     */
    public ClassDescriptor getExtends() {
        return null;
    }

    public FieldDescriptor getIdentity() {
        return identity;
    }

    public Class getJavaClass() {
        return SobekAdapterFilesComplexType.class;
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

    /**
     * Type name used for this class, paired with the namespace returned by getNameSpaceURI.
     */
    public String getXMLName() {
        return xmlName;
    }
}
