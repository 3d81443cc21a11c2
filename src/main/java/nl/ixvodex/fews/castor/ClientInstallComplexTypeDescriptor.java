package nl.ixvodex.fews.castor;

import nl.ixvodex.fews.castor.types.ClientModeEnumStringType;

import org.exolab.castor.mapping.FieldHandler;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.handlers.EnumFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.StringValidator;

/**
 * Class ClientInstallComplexTypeDescriptor.
 */
@SuppressWarnings("serial")
public class ClientInstallComplexTypeDescriptor extends XMLClassDescriptorImpl {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private String nsPrefix;

    /**
     * Repeated on each child element below, so the two must stay the same.
     */
    private String nsURI = "http://www.ixvodex.nl/fews";

    private String xmlName = "ClientInstallComplexType";

    /**
     * Never assigned, so getIdentity() returns null.
     */
    private XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public ClientInstallComplexTypeDescriptor() {
        super();
        XMLFieldDescriptorImpl desc           = null;
        FieldHandler             handler        = null;
        FieldValidator               fieldValidator = null;
        //-- set grouping compositor
        setCompositorAsSequence();
        //-- initialize attribute descriptors

        //-- initialize element descriptors

        //-- _ocDir
        desc = new XMLFieldDescriptorImpl(String.class, "_ocDir", "ocDir", NodeType.Element);
        desc.setImmutable(true);
        handler = new XmlFieldGetterSetter(nl.ixvodex.fews.castor.ClientInstallComplexType::getOcDir, nl.ixvodex.fews.castor.ClientInstallComplexType::setOcDir);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        //-- validation code for: _ocDir
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        { //-- local scope
            StringValidator typeValidator = new StringValidator();
            // Same limits as archiveRootDir: at most 255 characters.
            typeValidator.setMaxLength(255);
            typeValidator.setWhiteSpace("preserve");
            // "d:/fews/" passes, but "d:/fews/ " fails because of its trailing space, and "" fails
            // too.
            typeValidator.addPattern("([^\\s])|([^\\s].*[^\\s])");
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
        //-- _clientMode
        desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.types.ClientModeEnumStringType.class, "_clientMode", "clientMode", NodeType.Element);
        {
            // A typed getter/setter pair. It is not used directly but wrapped by the enum handler
            // below.
            XmlFieldGetterSetter setter = new XmlFieldGetterSetter(nl.ixvodex.fews.castor.ClientInstallComplexType::getClientMode, nl.ixvodex.fews.castor.ClientInstallComplexType::setClientMode);
            // Wraps the getter and setter with enum handling for ClientModeEnumStringType, so the
            // element maps to that type.
            handler = new EnumFieldHandler(nl.ixvodex.fews.castor.types.ClientModeEnumStringType.class, setter);
        }
        desc.setHandler(handler);
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        
        //-- validation code for: _clientMode
        fieldValidator = new FieldValidator();
        // Only presence is checked. No type validator is attached to this field.
        fieldValidator.setMinOccurs(1);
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
        return null;
    }

    /**
     * Method getExtends.
     * 
     * @return the extended XMLClassDescriptor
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
        return identity;
    }

    /**
     * Method getJavaClass.
     * 
     * @return the Java class represented by this descriptor.
     */
    @Override
    public java.lang.Class getJavaClass(
    ) {
        return nl.ixvodex.fews.castor.ClientInstallComplexType.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override
    public java.lang.String getNameSpacePrefix(
    ) {
        return nsPrefix;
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
        return nsURI;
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
        // The descriptor validates with the field validators it registered in the constructor.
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
        return xmlName;
    }

}
