/*
 * Maps DictionaryEntryType to a dictionaryEntryType element in the fews namespace holding a word
 * and a definition child element, both namespace-qualified strings.
 */
package nl.ixvodex.fews.castor;

/**
 * Class DictionaryEntryTypeDescriptor: a word of the dictionary and its definition (element names are the
 * field names).
 */
public class DictionaryEntryTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public DictionaryEntryTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("dictionaryEntryType");
        // No compositor is set here, unlike the descriptors that call setCompositorAsSequence.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _word
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_word", "word", org.exolab.castor.xml.NodeType.Element);
        // Plain getter and setter references: the string passes straight between the element text
        // and the field, with no immutable flag or validator attached.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(DictionaryEntryType::getWord, DictionaryEntryType::setWord));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- _definition
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_definition", "definition", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(DictionaryEntryType::getDefinition, DictionaryEntryType::setDefinition));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
    }

    /**
     * Null means no access mode is named for this class; getJavaClass tells Castor which class the
     * fields belong to.
     */
    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.DictionaryEntryType.class;
    }
}
