/*
 * Tells Castor how to read and write ImportTimeSeriesActivitySequenceChoice. The compositor is a
 * choice, and each of its two fields is a container holding one of the two nested sequence types,
 * described by that type's own descriptor. Handlers get and set the branch on the choice object
 * and also carry the branch's constructor, so unmarshalling can create the nested object before
 * filling it. The getters below answer Castor's questions about the mapped class, namespace and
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
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

public class ImportTimeSeriesActivitySequenceChoiceDescriptor extends XMLClassDescriptorImpl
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
    public ImportTimeSeriesActivitySequenceChoiceDescriptor()
    {
        super();
        nsURI = "http://www.ixvodex.nl/fews";
        // Choice compositor: the field descriptors added below are the alternatives, and the XML
        // carries the elements of one branch.
        setCompositorAsChoice();
        XMLFieldDescriptorImpl  desc           = null;
        FieldValidator          fieldValidator = null;
        //-- initialize element descriptors

        //-- _importTimeSeriesActivitySequenceChoiceSequence
        desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ImportTimeSeriesActivitySequenceChoiceSequence.class, "_importTimeSeriesActivitySequenceChoiceSequence", "-error-if-this-is-used-", NodeType.Element);
        // The constructor reference lets the handler create a new branch object when its elements
        // appear; the getter and setter move the branch on and off the choice.
        desc.setHandler( new XmlFieldGetterSetterNewInstance(ImportTimeSeriesActivitySequenceChoice::getImportTimeSeriesActivitySequenceChoiceSequence, ImportTimeSeriesActivitySequenceChoice::setImportTimeSeriesActivitySequenceChoiceSequence, ImportTimeSeriesActivitySequenceChoiceSequence::new));
        // Container field: the branch has no element of its own, and its members appear inside the
        // parent's element. That is why the XML name given above is a placeholder rather than a
        // real element name.
        desc.setContainer(true);
        // The nested descriptor supplies the branch's element rules, so the checks on the import
        // file live there rather than here.
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.ImportTimeSeriesActivitySequenceChoiceSequenceDescriptor());
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _importTimeSeriesActivitySequenceChoiceSequence
        fieldValidator = new FieldValidator();
        // minOccurs 1 repeats the setRequired(true) above for the validator.
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
        //-- _importTimeSeriesActivitySequenceChoiceSequence2
        desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ImportTimeSeriesActivitySequenceChoiceSequence2.class, "_importTimeSeriesActivitySequenceChoiceSequence2", "-error-if-this-is-used-", NodeType.Element);
        // The second branch is wired the same way, with its own constructor reference for creating
        // the folder branch.
        desc.setHandler( new XmlFieldGetterSetterNewInstance(ImportTimeSeriesActivitySequenceChoice::getImportTimeSeriesActivitySequenceChoiceSequence2, ImportTimeSeriesActivitySequenceChoice::setImportTimeSeriesActivitySequenceChoiceSequence2, ImportTimeSeriesActivitySequenceChoiceSequence2::new));
        desc.setContainer(true);
        // This descriptor carries the folder and file-name pattern rules for the second branch.
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.ImportTimeSeriesActivitySequenceChoiceSequence2Descriptor());
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _importTimeSeriesActivitySequenceChoiceSequence2
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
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
        // Ties this descriptor to the choice class, which is how Castor knows which objects it
        // maps.
        return nl.ixvodex.fews.castor.ImportTimeSeriesActivitySequenceChoice.class;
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
        // Returning the descriptor itself makes Castor check the choice against the field
        // validators registered in the constructor.
        return this;
    }

    public String getXMLName()
    {
        return xmlName;
    }
}
