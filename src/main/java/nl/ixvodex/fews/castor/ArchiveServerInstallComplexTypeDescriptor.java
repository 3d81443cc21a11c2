package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.util.XMLClassDescriptorImpl;

/**
 * Class ArchiveServerInstallComplexTypeDescriptor.
 */
@SuppressWarnings("serial")
public class ArchiveServerInstallComplexTypeDescriptor extends XMLClassDescriptorImpl {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String nsPrefix;

    /**
     * The same namespace is set on each child element below, so a change here must be repeated
     * there.
     */
    private java.lang.String nsURI = "http://www.ixvodex.nl/fews";

    private java.lang.String xmlName = "ArchiveServerInstallComplexType";

    /**
     * Never assigned, so getIdentity() returns null and the type has no identity field.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public ArchiveServerInstallComplexTypeDescriptor() {
        super();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc           = null;
        org.exolab.castor.mapping.FieldHandler             handler        = null;
        org.exolab.castor.xml.FieldValidator               fieldValidator = null;
        //-- set grouping compositor
        setCompositorAsSequence();
        //-- initialize attribute descriptors

        //-- initialize element descriptors

        //-- _archiveServerName
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_archiveServerName", "archiveServerName", org.exolab.castor.xml.NodeType.Element);
        // The value is replaced through the setter and never changed in place.
        desc.setImmutable(true);
        handler = (new org.exolab.castor.xml.XmlFieldGetterSetter(nl.ixvodex.fews.castor.ArchiveServerInstallComplexType::getArchiveServerName, nl.ixvodex.fews.castor.ArchiveServerInstallComplexType::setArchiveServerName
        ));
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        //-- validation code for: _archiveServerName
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // Validation fails while the name is null.
        fieldValidator.setMinOccurs(1);
        { //-- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            // Keeps whitespace as written, with no trimming or collapsing before the checks.
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
        //-- _archiveServerPort
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Integer.TYPE, "_archiveServerPort", "archiveServerPort", org.exolab.castor.xml.NodeType.Element);
        // An int cannot hold null to mark it missing, so this handler consults
        // hasArchiveServerPort. An unset port counts as absent, not as 0.
        handler = (new org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter(nl.ixvodex.fews.castor.ArchiveServerInstallComplexType::getArchiveServerPort, nl.ixvodex.fews.castor.ArchiveServerInstallComplexType::hasArchiveServerPort, nl.ixvodex.fews.castor.ArchiveServerInstallComplexType::setArchiveServerPort
        ));
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        
        //-- validation code for: _archiveServerPort
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        { //-- local scope
            // Checks only that the value is an integer. No port range is enforced.
            org.exolab.castor.xml.validators.IntegerValidator typeValidator = new org.exolab.castor.xml.validators.IntegerValidator();
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
        //-- _archiveRootDir
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_archiveRootDir", "archiveRootDir", org.exolab.castor.xml.NodeType.Element);
        desc.setImmutable(true);
        handler = (new org.exolab.castor.xml.XmlFieldGetterSetter(nl.ixvodex.fews.castor.ArchiveServerInstallComplexType::getArchiveRootDir, nl.ixvodex.fews.castor.ArchiveServerInstallComplexType::setArchiveRootDir
        ));
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        //-- validation code for: _archiveRootDir
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        { //-- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            // A path of 256 characters or more fails validation.
            typeValidator.setMaxLength(255);
            typeValidator.setWhiteSpace("preserve");
            // Requires at least one character and no leading or trailing whitespace. "a" and "d:/x
            // y" pass; "" and " d:/x" fail.
            typeValidator.addPattern("([^\\s])|([^\\s].*[^\\s])");
            fieldValidator.setValidator(typeValidator);
        }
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
        // No access mode is declared for this class.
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
        // The type extends no other described type, so no inherited fields are added.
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
        return nl.ixvodex.fews.castor.ArchiveServerInstallComplexType.class;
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
        // The descriptor is its own type validator and applies the field validators registered in
        // the constructor.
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
