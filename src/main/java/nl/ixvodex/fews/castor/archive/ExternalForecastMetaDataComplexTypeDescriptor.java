package nl.ixvodex.fews.castor.archive;

/**
 * Class ExternalForecastMetaDataComplexTypeDescriptor.
 */
@SuppressWarnings("serial")
public class ExternalForecastMetaDataComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String nsPrefix;
    private java.lang.String nsURI;
    private java.lang.String xmlName;
    /**
     * identity is never assigned in this class, so getIdentity always returns null.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public ExternalForecastMetaDataComplexTypeDescriptor() {
        super();
        nsURI = "http://www.ixvodex.nl/fews/archive";
        xmlName = "ExternalForecastMetaDataComplexType";
        // The elements follow sequence order: version, then the settings group's own elements,
        // then the netcdf entries, in the order the descriptors are added below.
        setCompositorAsSequence();
        org.exolab.castor.xml.FieldValidator fieldValidator = null;

        //-- initialize element descriptors

        //-- _version
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.archive.types.MetaDataVersionType.class, "_version", "version", org.exolab.castor.xml.NodeType.Element);
        org.exolab.castor.xml.XmlFieldGetterSetter handler = new org.exolab.castor.xml.XmlFieldGetterSetter((nl.ixvodex.fews.castor.archive.ExternalForecastMetaDataComplexType::getVersion),
                      (nl.ixvodex.fews.castor.archive.ExternalForecastMetaDataComplexType::setVersion));
        // The plain getter and setter are wrapped so that the version element text is converted to
        // and from MetaDataVersionType.
        desc.setHandler(new org.exolab.castor.xml.handlers.EnumFieldHandler(nl.ixvodex.fews.castor.archive.types.MetaDataVersionType.class, handler));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/archive");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
    
        //-- validation code for: _version
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // version has no minimum occurrence and is not required, so it may be absent.
        desc.setValidator(fieldValidator);
        //-- _sharedGeneralSettingsGroup
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.archive.SharedGeneralSettingsGroup.class, "_sharedGeneralSettingsGroup", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance((nl.ixvodex.fews.castor.archive.ExternalForecastMetaDataComplexType::getSharedGeneralSettingsGroup),
                      (nl.ixvodex.fews.castor.archive.ExternalForecastMetaDataComplexType::setSharedGeneralSettingsGroup),
                      (nl.ixvodex.fews.castor.archive.SharedGeneralSettingsGroup::new)));
        desc.setContainer(true);
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.archive.SharedGeneralSettingsGroupDescriptor());
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
    
        //-- validation code for: _sharedGeneralSettingsGroup
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // The settings group is optional, so this validator sets no minimum.
        desc.setValidator(fieldValidator);
        //-- _netcdfList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.archive.ExternalForecastNetcdfComplexType.class, "_netcdfList", "netcdf", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<nl.ixvodex.fews.castor.archive.ExternalForecastMetaDataComplexType, nl.ixvodex.fews.castor.archive.ExternalForecastNetcdfComplexType>((nl.ixvodex.fews.castor.archive.ExternalForecastMetaDataComplexType::getNetcdf),
                      (nl.ixvodex.fews.castor.archive.ExternalForecastMetaDataComplexType::addNetcdf),
                      (nl.ixvodex.fews.castor.archive.ExternalForecastNetcdfComplexType::new)));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/archive");
        // At least one netcdf element is required. A freshly constructed
        // ExternalForecastMetaDataComplexType with an empty list fails validation until addNetcdf
        // is called.
        desc.setRequired(true);
        desc.setMultivalued(true);
        addFieldDescriptor(desc);
    
        //-- validation code for: _netcdfList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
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
    @SuppressWarnings("unchecked")
    public org.exolab.castor.mapping.AccessMode getAccessMode(
    ) {
        return null;
    }

    /**
     * Method getExtends.
     * 
     * @return the extends/inherits property for this class.
     */
    @SuppressWarnings("unchecked")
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
    @SuppressWarnings("unchecked")
    public org.exolab.castor.mapping.FieldDescriptor getIdentity(
    ) {
        return identity;
    }

    /**
     * Method getJavaClass.
     * 
     * @return the Java Class represented by this descriptor.
     */
    @SuppressWarnings("unchecked")
    public java.lang.Class getJavaClass(
    ) {
        return nl.ixvodex.fews.castor.archive.ExternalForecastMetaDataComplexType.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    @SuppressWarnings("unchecked")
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
    @SuppressWarnings("unchecked")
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
    @SuppressWarnings("unchecked")
    public org.exolab.castor.xml.TypeValidator getValidator(
    ) {
        // The descriptor validates instances itself through the field validators set in the
        // constructor.
        return this;
    }

    /**
     * Method getXMLName.
     * 
     * @return the XML Name for the Class being described.
     */
    @SuppressWarnings("unchecked")
    public java.lang.String getXMLName(
    ) {
        return xmlName;
    }

}
