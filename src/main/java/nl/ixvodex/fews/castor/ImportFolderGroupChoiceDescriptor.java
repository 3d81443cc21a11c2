/*
 * Maps ImportFolderGroupChoice to a choice of two string elements. With the choice compositor,
 * only one of fileNameProductDateTimePattern and productFileNamePostFixDateTimePattern is
 * expected. The unmarshaller fills only the property whose element is present and leaves the other
 * null. ImportFolderGroupDescriptor uses this descriptor inline, so these elements appear directly
 * inside importFolderGroup.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ImportFolderGroupChoiceDescriptor: the XML form of ImportFolderGroupChoice: either fileNameProductDateTimePattern
 * or productFileNamePostFixDateTimePattern.
 */
public class ImportFolderGroupChoiceDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public ImportFolderGroupChoiceDescriptor() {
        super();
        setXMLName("importFolderGroupChoice");
        // Choice rather than sequence: validation accepts one of the two fields, not both in a
        // fixed order.
        setCompositorAsChoice();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _fileNameProductDateTimePattern
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_fileNameProductDateTimePattern", "fileNameProductDateTimePattern", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ImportFolderGroupChoice::getFileNameProductDateTimePattern, ImportFolderGroupChoice::setFileNameProductDateTimePattern));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Neither field is required here. The need for one of them to be present comes from
        // ImportFolderGroupDescriptor, which marks the whole choice as required.
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _productFileNamePostFixDateTimePattern
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_productFileNamePostFixDateTimePattern", "productFileNamePostFixDateTimePattern", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ImportFolderGroupChoice::getProductFileNamePostFixDateTimePattern, ImportFolderGroupChoice::setProductFileNamePostFixDateTimePattern));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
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
        return nl.ixvodex.fews.castor.ImportFolderGroupChoice.class;
    }
}
