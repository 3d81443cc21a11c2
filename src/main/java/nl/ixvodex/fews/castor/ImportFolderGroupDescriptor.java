/*
 * Maps ImportFolderGroup to an importFolderGroup element that holds an importFolder string
 * followed by the elements of an ImportFolderGroupChoice. The sequence compositor fixes that
 * order. Both fields are required, so validation rejects a group that lacks either the folder or
 * one of the two pattern elements. On reading, the choice object is created through its
 * constructor reference and then filled by ImportFolderGroupChoiceDescriptor.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ImportFolderGroupDescriptor: the XML form of ImportFolderGroup (a group of an export product activity): the
 * importFolder element, then the date time pattern of the product file names (ImportFolderGroupChoice, inline).
 */
public class ImportFolderGroupDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public ImportFolderGroupDescriptor() {
        super();
        setXMLName("importFolderGroup");
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _importFolder
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_importFolder", "importFolder", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ImportFolderGroup::getImportFolder, ImportFolderGroup::setImportFolder));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Required: a missing importFolder fails validation instead of leaving the property null.
        desc.setRequired(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _importFolderGroupChoice (a container: its elements stand directly in the group)
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ImportFolderGroupChoice.class, "_importFolderGroupChoice", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ImportFolderGroup::getImportFolderGroupChoice, ImportFolderGroup::setImportFolderGroupChoice, nl.ixvodex.fews.castor.ImportFolderGroupChoice::new));
        desc.setContainer(true);
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.ImportFolderGroupChoiceDescriptor());
        // The choice has no element of its own, so marking this container as required means one of
        // the choice's elements must be present.
        desc.setRequired(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.ImportFolderGroup.class;
    }
}
