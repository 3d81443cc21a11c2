package nl.ixvodex.fews.castor;

/**
 * Class CopyArchivedDataComplexTypeDescriptor.
 */
@SuppressWarnings("rawtypes")
public class CopyArchivedDataComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field nsPrefix.
     */
    private java.lang.String nsPrefix;

    /**
     * Field nsURI.
     */
    private java.lang.String nsURI;

    /**
     * Field xmlName.
     */
    private java.lang.String xmlName;

    /**
     * Field identity.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public CopyArchivedDataComplexTypeDescriptor() {
        super();
        // The namespace and element name the type is matched against in XML.
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "CopyArchivedDataComplexType";

        //-- set grouping compositor
        setCompositorAsSequence();
        // Fields are registered below in sequence order, so general must come before the
        // archiveNetcdf elements.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc      = null;
        org.exolab.castor.xml.XMLFieldDescriptor        referenceFDs[] = null;
        org.exolab.castor.xml.XMLFieldDescriptor        identityFDs[]  = null;
        org.exolab.castor.mapping.FieldHandler          handler        = null;
        org.exolab.castor.xml.FieldValidator            fieldValidator = null;
        //-- initialize element descriptors
        
        //-- _general
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.GeneralCopyArchivedDataComplexType.class, "_general", "general", org.exolab.castor.xml.NodeType.Element);
        // The constructor reference lets Castor create a GeneralCopyArchivedDataComplexType when
        // the element is read and store it through setGeneral.
        handler = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(CopyArchivedDataComplexType::getGeneral,
                CopyArchivedDataComplexType::setGeneral, nl.ixvodex.fews.castor.GeneralCopyArchivedDataComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        // Required and not repeating, so exactly one general element is expected.
        desc.setMultivalued(false);        addFieldDescriptor(desc);
        
        
        //-- validation code for: _general
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(1);
        }
        desc.setValidator(fieldValidator);
        //-- _archiveNetcdfList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ArchiveNetcdfComplexType.class, "_archiveNetcdfList", "archiveNetcdf", org.exolab.castor.xml.NodeType.Element);
        // Each archiveNetcdf element gets a new instance, which is appended with addArchiveNetcdf
        // in document order.
        handler = new org.exolab.castor.xml.XmlListFieldHandler<CopyArchivedDataComplexType, nl.ixvodex.fews.castor.ArchiveNetcdfComplexType>(CopyArchivedDataComplexType::getArchiveNetcdf,
                CopyArchivedDataComplexType::addArchiveNetcdf, nl.ixvodex.fews.castor.ArchiveNetcdfComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(true);        addFieldDescriptor(desc);
        
        
        //-- validation code for: _archiveNetcdfList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            // At least one archiveNetcdf element is needed; no upper bound is set.
            fieldValidator.setMinOccurs(1);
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
    public org.exolab.castor.mapping.AccessMode getAccessMode()
    {
        return null;
    }

    /**
     * Method getExtends.
     * 
     * @return the extended ClassDescriptor
     */
    @Override
    public org.exolab.castor.mapping.ClassDescriptor getExtends()
    {
        // Null means this type extends no other described type.
        return null;
    }

    /**
     * Method getIdentity.
     * 
     * @return the identity field, null if this class has no
     * identity.
     */
    @Override
    public org.exolab.castor.mapping.FieldDescriptor getIdentity()
    {
        return identity;
    }

    /**
     * Method getJavaClass.
     * 
     * @return the Java class represented by this descriptor.
     */
    @Override
    public java.lang.Class getJavaClass()
    {
        return nl.ixvodex.fews.castor.CopyArchivedDataComplexType.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override
    public java.lang.String getNameSpacePrefix()
    {
        return nsPrefix;
    }

    /**
     * Method getNameSpaceURI.
     * 
     * @return the namespace URI used when marshaling and
     * unmarshaling as XML.
     */
    @Override
    public java.lang.String getNameSpaceURI()
    {
        return nsURI;
    }

    /**
     * Method getValidator.
     * 
     * @return a specific validator for the class described by this
     * ClassDescriptor.
     */
    @Override
    public org.exolab.castor.xml.TypeValidator getValidator()
    {
        // The descriptor itself validates, applying the field validators registered in the
        // constructor.
        return this;
    }

    /**
     * Method getXMLName.
     * 
     * @return the XML Name for the Class being described.
     */
    @Override
    public java.lang.String getXMLName()
    {
        return xmlName;
    }

}
