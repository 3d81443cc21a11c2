/*
 * Tells Castor how FileType maps to XML: the element's text goes to the content property and an
 * optional lang attribute goes to the language enum. The constructor registers both field
 * descriptors, each with getter and setter method references and a default field validator. The
 * overriding getters then give Castor the fixed namespace, XML name and Java class. No identity or
 * namespace prefix is ever assigned, so those getters return null.
 */
package nl.ixvodex.fews.castor;

/**
 * Class FileTypeDescriptor.
 * 
 * A file element of a frame: its text is the file name, the optional lang attribute its language.
 */
public class FileTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String nsPrefix;

    private java.lang.String nsURI;

    private java.lang.String xmlName;

    private org.exolab.castor.xml.XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public FileTypeDescriptor() {
        super();
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "fileType";
        // One descriptor variable is reused for each field in turn, so each field must be fully
        // configured before the variable is reassigned.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl temp = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        //-- _content
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_content", "PCDATA", org.exolab.castor.xml.NodeType.Text);
        temp.setImmutable(true);
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(FileType::getContent, FileType::setContent));
        addFieldDescriptor(temp);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        temp.setValidator(fieldValidator);
        //-- _lang
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.types.LanguageType.class, "_lang", "lang", org.exolab.castor.xml.NodeType.Attribute);
        temp.setImmutable(true);
        // The enum handler wraps the plain getter and setter so that the attribute text is
        // converted to and from LanguageType values.
        temp.setHandler(new org.exolab.castor.xml.handlers.EnumFieldHandler(nl.ixvodex.fews.castor.types.LanguageType.class, new org.exolab.castor.xml.XmlFieldGetterSetter(FileType::getLang, FileType::setLang)));
        addFieldDescriptor(temp);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        temp.setValidator(fieldValidator);
    }


      //-----------/
     //- Methods -/
    //-----------/

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    @Override
    public org.exolab.castor.mapping.ClassDescriptor getExtends() {
        // Null means there is no parent class descriptor, so the two fields registered above are
        // the whole mapping.
        return null;
    }

    @Override
    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        return identity;
    }

    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.FileType.class;
    }

    @Override
    public java.lang.String getNameSpacePrefix() {
        return nsPrefix;
    }

    @Override
    public java.lang.String getNameSpaceURI() {
        return nsURI;
    }

    @Override
    public org.exolab.castor.xml.TypeValidator getValidator() {
        // The descriptor itself acts as the type validator.
        return this;
    }

    @Override
    public java.lang.String getXMLName() {
        return xmlName;
    }

}
