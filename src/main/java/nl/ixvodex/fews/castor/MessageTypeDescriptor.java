package nl.ixvodex.fews.castor;

import nl.ixvodex.fews.castor.types.LanguageType;

import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.handlers.EnumFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

/**
 * Class MessageTypeDescriptor.
 */
@SuppressWarnings("all")
public class MessageTypeDescriptor extends XMLClassDescriptorImpl {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _nsPrefix.
     */
    private java.lang.String _nsPrefix;

    /**
     * Field _nsURI.
     */
    private java.lang.String _nsURI = "http://www.ixvodex.nl/fews";

    /**
     * Field _xmlName.
     */
    private java.lang.String _xmlName = "messageType";

    /**
     * Field _identity.
     */
    private XMLFieldDescriptor _identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public MessageTypeDescriptor() {
        super();

        // Both variables are reused for every field, so each block must assign a fresh descriptor
        // and validator before configuring it.
        XMLFieldDescriptorImpl  desc          = null;
        FieldValidator          fieldValidator = null;

        //-- _content
        desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_content", "PCDATA", org.exolab.castor.xml.NodeType.Text);
        // The content is mapped to the element's text body, not to a child element or an
        // attribute.
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(MessageType::getContent, MessageType::setContent));
        addFieldDescriptor(desc);
        
                //-- validation code for: _content
                fieldValidator = new FieldValidator();
                final org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
                // Empty content fails; with whitespace preserved, a single space still has length
                // 1 and passes.
                typeValidator.setMinLength( 1);
                typeValidator.setWhiteSpace("preserve");
                fieldValidator.setValidator(typeValidator);
                desc.setValidator(fieldValidator);
        //-- _lang
        desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.types.LanguageType.class, "_lang", "lang", org.exolab.castor.xml.NodeType.Attribute);
        XmlFieldGetterSetter langHandler = new XmlFieldGetterSetter(MessageType::getLang, MessageType::setLang);
        // The enum handler wraps the plain getter and setter, converting between the lang
        // attribute text and LanguageType.
        desc.setHandler(new EnumFieldHandler(LanguageType.class, langHandler));
        desc.setImmutable(true);
        addFieldDescriptor(desc);
        
                //-- validation code for: _lang
                fieldValidator = new FieldValidator();
                // No type validator and not marked required, so the lang attribute may be absent.
                desc.setValidator(fieldValidator);
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method getAccessMode.
     * 
     * @return the access mode specified for this class.
     */
    @Override
	public org.exolab.castor.mapping.AccessMode getAccessMode(
    ) {
        // Null: no access mode is specified for this type.
        return null;
    }

    /**
     * Method getExtends.
     * 
     * @return the extended descriptor
     */
    @Override
	public org.exolab.castor.mapping.ClassDescriptor getExtends(
    ) {
        return null;
    }

    /**
     * Method getIdentity.
     * 
     * @return the identity field, null if this class has no
     * identity.
     */
    @Override
	public org.exolab.castor.mapping.FieldDescriptor getIdentity(
    ) {
        // _identity is never assigned, so this always returns null and the type has no identity
        // field.
        return _identity;
    }

    /**
     * Method getJavaClass.
     * 
     * @return the Java class represented by this descriptor.
     */
    @Override
	public java.lang.Class getJavaClass(
    ) {
        return nl.ixvodex.fews.castor.MessageType.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override
	public java.lang.String getNameSpacePrefix(
    ) {
        // Never assigned, so always null; no fixed namespace prefix is set for this type.
        return _nsPrefix;
    }

    /**
     * Method getNameSpaceURI.
     * 
     * @return the namespace URI used when marshaling and
     * unmarshaling as XML.
     */
    @Override
	public java.lang.String getNameSpaceURI(
    ) {
        return _nsURI;
    }

    /**
     * Method getValidator.
     * 
     * @return a specific validator for the class described by this
     * ClassDescriptor.
     */
    @Override
	public org.exolab.castor.xml.TypeValidator getValidator(
    ) {
        // The descriptor serves as its own type validator.
        return this;
    }

    /**
     * Method getXMLName.
     * 
     * @return the XML Name for the Class being described.
     */
    @Override
	public java.lang.String getXMLName(
    ) {
        return _xmlName;
    }

}
