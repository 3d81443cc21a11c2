/*
 * Describes to Castor how DictionaryFilesType maps to XML. The element dictionaryFilesType in the
 * fews namespace holds repeated dictionaryFile child elements, and each one is bound to a
 * DictionaryFile in the object's list through getDictionaryFile and addDictionaryFile.
 */
package nl.ixvodex.fews.castor;

/**
 * Class DictionaryFilesTypeDescriptor: the dictionary files of a script, one per language.
 */
public class DictionaryFilesTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public DictionaryFilesTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("dictionaryFilesType");
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _dictionaryFileList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.DictionaryFile.class, "_dictionaryFileList", "dictionaryFile", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<DictionaryFilesType, nl.ixvodex.fews.castor.DictionaryFile>(DictionaryFilesType::getDictionaryFile, DictionaryFilesType::addDictionaryFile, nl.ixvodex.fews.castor.DictionaryFile::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Multivalued, so three dictionaryFile elements give three list items rather than one
        // field written three times.
        desc.setMultivalued(true);
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        // Castor pairs this descriptor with DictionaryFilesType through the class returned here.
        return nl.ixvodex.fews.castor.DictionaryFilesType.class;
    }
}
