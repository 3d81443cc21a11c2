/*
 * Describes the folder branch, ImportTimeSeriesActivitySequenceChoiceSequence2, to Castor. The
 * constructor registers element descriptors in sequence order for the folder, the file-name
 * pattern filter and the file-name location-id pattern. Each descriptor has a getter/setter
 * handler and a string validator. The folder is the only required element; the two patterns are
 * optional but may not be empty. The choice descriptor nests this descriptor as the class
 * descriptor of its second container field, and the descriptor doubles as the validator.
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

public class ImportTimeSeriesActivitySequenceChoiceSequence2Descriptor extends XMLClassDescriptorImpl
{
    /**
     * Only nsURI is assigned, in the constructor; nsPrefix, xmlName and identity stay null, and
     * their getters return that.
     */
    private String nsPrefix;
    private String nsURI;
    private String xmlName;
    private XMLFieldDescriptor identity;

    @SuppressWarnings({"UnnecessaryBoxing", "UnnecessaryLocalVariable"})
    public ImportTimeSeriesActivitySequenceChoiceSequence2Descriptor()
    {
        super();
        nsURI = "http://www.ixvodex.nl/fews";
        // Sequence order follows the addFieldDescriptor calls below: folder, then the filter, then
        // the location-id pattern.
        setCompositorAsSequence();
        XMLFieldDescriptorImpl  desc           = null;
        FieldValidator          fieldValidator = null;
        //-- initialize element descriptors

        //-- _folder
        desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_folder", "folder", NodeType.Element);
        desc.setImmutable(true);
        // The handler reads and writes the field through the branch's getter and setter method
        // references.
        desc.setHandler( new XmlFieldGetterSetter(ImportTimeSeriesActivitySequenceChoiceSequence2::getFolder, ImportTimeSeriesActivitySequenceChoiceSequence2::setFolder));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Required, together with minOccurs 1 below, so a branch without a folder element fails
        // validation.
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _folder
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        { //-- local scope
            StringValidator typeValidator = new StringValidator();
            typeValidator.setMaxLength(255);
            typeValidator.setWhiteSpace("preserve");
            // Whitespace is preserved, so nothing is trimmed before the pattern check. "data" and
            // "my data" pass, while " data" and "data/ " fail, and 255 characters is the upper
            // bound.
            typeValidator.addPattern("([^\\s])|([^\\s].*[^\\s])");
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
        //-- _fileNamePatternFilter
        desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_fileNamePatternFilter", "fileNamePatternFilter", NodeType.Element);
        desc.setImmutable(true);
        desc.setHandler( new XmlFieldGetterSetter(ImportTimeSeriesActivitySequenceChoiceSequence2::getFileNamePatternFilter, ImportTimeSeriesActivitySequenceChoiceSequence2::setFileNamePatternFilter));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // No setRequired here, so the filter element may be omitted.
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _fileNamePatternFilter
        fieldValidator = new FieldValidator();
        { //-- local scope
            StringValidator typeValidator = new StringValidator();
            // A present filter must be at least one character; whitespace counts as written, so "
            // " still passes.
            typeValidator.setMinLength(1);
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
        //-- _fileNameLocationIdPattern
        desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_fileNameLocationIdPattern", "fileNameLocationIdPattern", NodeType.Element);
        desc.setImmutable(true);
        desc.setHandler( new XmlFieldGetterSetter(ImportTimeSeriesActivitySequenceChoiceSequence2::getFileNameLocationIdPattern, ImportTimeSeriesActivitySequenceChoiceSequence2::setFileNameLocationIdPattern));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        // Added last, so in the sequence this element comes after the filter.
        addFieldDescriptor(desc);

        //-- validation code for: _fileNameLocationIdPattern
        fieldValidator = new FieldValidator();
        { //-- local scope
            StringValidator typeValidator = new StringValidator();
            // Same rules as the filter: optional, at least one character when present, whitespace
            // kept.
            typeValidator.setMinLength(1);
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
    }

    public AccessMode getAccessMode()
    {
        return null;
    }

    public ClassDescriptor getExtends()
    {
        return null;
    }

    public FieldDescriptor getIdentity()
    {
        return identity;
    }

    public Class getJavaClass()
    {
        // Ties this descriptor to the folder branch class.
        return nl.ixvodex.fews.castor.ImportTimeSeriesActivitySequenceChoiceSequence2.class;
    }

    public String getNameSpacePrefix()
    {
        return nsPrefix;
    }

    public String getNameSpaceURI()
    {
        return nsURI;
    }

    public TypeValidator getValidator()
    {
        // Returning the descriptor itself makes Castor check the branch against the three field
        // validators registered in the constructor.
        return this;
    }

    public String getXMLName()
    {
        return xmlName;
    }
}
