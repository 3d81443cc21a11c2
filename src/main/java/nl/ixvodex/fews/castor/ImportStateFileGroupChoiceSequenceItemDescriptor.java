/*
 * Describes to Castor how an ImportStateFileGroupChoiceSequenceItem maps to XML. The constructor
 * registers one field descriptor per child element, in the order the sequence compositor expects
 * them. Each descriptor gets a handler built from the item's getter and setter and a string
 * validator. The getters below report the mapped class, namespace and validator that Castor's
 * marshaller, unmarshaller and Validator ask for. The descriptor itself acts as the validator, so
 * validating an item checks the rules set up here.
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

public class ImportStateFileGroupChoiceSequenceItemDescriptor extends XMLClassDescriptorImpl
{
    /**
     * Only nsURI is assigned, in the constructor; nothing in this class assigns nsPrefix, xmlName
     * or identity, so their getters return null.
     */
    private String nsPrefix;
    private String nsURI;
    private String xmlName;
    private XMLFieldDescriptor identity;

    @SuppressWarnings({"UnnecessaryBoxing", "UnnecessaryLocalVariable"})
    public ImportStateFileGroupChoiceSequenceItemDescriptor()
    {
        super();
        nsURI = "http://www.ixvodex.nl/fews";
        // Sequence compositor: child elements are matched in the order the field descriptors are
        // added below, so reordering the addFieldDescriptor calls changes the expected element
        // order.
        setCompositorAsSequence();
        XMLFieldDescriptorImpl  desc           = null;
        FieldValidator          fieldValidator = null;
        //-- initialize element descriptors

        //-- _stateFileDateTimePattern
        desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_stateFileDateTimePattern", "stateFileDateTimePattern", NodeType.Element);
        desc.setImmutable(true);
        desc.setHandler( new XmlFieldGetterSetter(ImportStateFileGroupChoiceSequenceItem::getStateFileDateTimePattern, ImportStateFileGroupChoiceSequenceItem::setStateFileDateTimePattern));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _stateFileDateTimePattern
        fieldValidator = new FieldValidator();
        { //-- local scope
            StringValidator typeValidator = new StringValidator();
            // The element is optional because neither setRequired nor minOccurs is set. When
            // present it must hold at least one character, and whitespace is kept as written, so a
            // single space passes.
            typeValidator.setMinLength(1);
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
        //-- _relativeExportFile
        desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_relativeExportFile", "relativeExportFile", NodeType.Element);
        desc.setImmutable(true);
        desc.setHandler( new XmlFieldGetterSetter(ImportStateFileGroupChoiceSequenceItem::getRelativeExportFile, ImportStateFileGroupChoiceSequenceItem::setRelativeExportFile));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _relativeExportFile
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        { //-- local scope
            StringValidator typeValidator = new StringValidator();
            typeValidator.setMaxLength(255);
            typeValidator.setWhiteSpace("preserve");
            // The pattern allows either one non-space character, or a string whose first and last
            // characters are non-space. For example "a" and "a b.xml" pass, while " a.xml" and
            // "a.xml " fail. Together with the 255 limit and minOccurs 1, the element must be
            // present, non-blank and untrimmed.
            typeValidator.addPattern("([^\\s])|([^\\s].*[^\\s])");
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
    }

    public AccessMode getAccessMode()
    {
        // No access mode is declared for this mapping.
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
        return nl.ixvodex.fews.castor.ImportStateFileGroupChoiceSequenceItem.class;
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
        // Returning the descriptor itself makes Castor check instances against the field
        // validators registered in the constructor.
        return this;
    }

    public String getXMLName()
    {
        return xmlName;
    }
}
