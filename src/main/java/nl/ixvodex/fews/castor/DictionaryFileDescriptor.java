/*
 * Maps DictionaryFile to a dictionaryFile element whose character content becomes the content
 * string and whose lang attribute becomes a LanguageType value.
 */
package nl.ixvodex.fews.castor;

/**
 * Class DictionaryFileDescriptor: a dictionary file name (text) with its optional language attribute, as
 * FileTypeDescriptor.
 */
public class DictionaryFileDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public DictionaryFileDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("dictionaryFile");
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _content
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_content", "PCDATA", org.exolab.castor.xml.NodeType.Text);
        // The Text node type with the PCDATA name binds the element's own text rather than a child
        // element, so an element holding only text fills _content from that text.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(DictionaryFile::getContent, DictionaryFile::setContent));
        desc.setImmutable(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- _lang
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.types.LanguageType.class, "_lang", "lang", org.exolab.castor.xml.NodeType.Attribute);
        // EnumFieldHandler converts the attribute string to a LanguageType and back; since
        // DictionaryFile sets no default, _lang stays null unless this handler's setter is called.
        desc.setHandler(new org.exolab.castor.xml.handlers.EnumFieldHandler(nl.ixvodex.fews.castor.types.LanguageType.class, new org.exolab.castor.xml.XmlFieldGetterSetter(DictionaryFile::getLang, DictionaryFile::setLang)));
        desc.setImmutable(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.DictionaryFile.class;
    }
}
