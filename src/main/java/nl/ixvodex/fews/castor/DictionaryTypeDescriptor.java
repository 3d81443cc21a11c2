/*
 * Maps DictionaryType to the XML element dictionary in the fews namespace. Its repeated entry
 * children each become a DictionaryEntryType in the object's entry list, read through getEntry and
 * filled through addEntry.
 */
package nl.ixvodex.fews.castor;

/**
 * Class DictionaryTypeDescriptor: a dictionary file of a script (root element dictionary), its entries.
 */
public class DictionaryTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public DictionaryTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("dictionary");
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _entryList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.DictionaryEntryType.class, "_entryList", "entry", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<DictionaryType, nl.ixvodex.fews.castor.DictionaryEntryType>(DictionaryType::getEntry, DictionaryType::addEntry, nl.ixvodex.fews.castor.DictionaryEntryType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Multivalued, so each entry element adds one item, and a dictionary of five entries gives
        // five list items in document order.
        desc.setMultivalued(true);
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // Returns null, so this descriptor sets no access mode of its own.
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.DictionaryType.class;
    }
}
