package nl.ixvodex.fews.castor;

/**
 * Castor metadata for ExportExternalForecastingTimeSeriesToArchiveDatabaseComplexType. It maps
 * that class to its element name, its namespace and two ordered child elements.
 */
public class ExportExternalForecastingTimeSeriesToArchiveDatabaseComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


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

    public ExportExternalForecastingTimeSeriesToArchiveDatabaseComplexTypeDescriptor() {
        super();
        // The class namespace must equal the namespace set on each field, or children would not be
        // matched when unmarshalling.
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "ExportExternalForecastingTimeSeriesToArchiveDatabaseComplexType";
        // Sequence compositor: general must appear before the activities elements.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl  desc           = null;
        org.exolab.castor.xml.FieldValidator               fieldValidator = null;

        //-- initialize element descriptors

        //-- _general
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.GeneralExportExternalForecastToArchiveDatabaseSectionComplexType.class, "_general", "general", org.exolab.castor.xml.NodeType.Element);
        // Getter, setter and a factory. The factory creates the general section when its element
        // is read.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                ExportExternalForecastingTimeSeriesToArchiveDatabaseComplexType::getGeneral,
                ExportExternalForecastingTimeSeriesToArchiveDatabaseComplexType::setGeneral,
                nl.ixvodex.fews.castor.GeneralExportExternalForecastToArchiveDatabaseSectionComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        
        //-- validation code for: _general
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // Together with setRequired(true), a missing general element fails validation.
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
        //-- _activitiesList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.OpenDatabaseForecastExportActivityComplexType.class, "_activitiesList", "activities", org.exolab.castor.xml.NodeType.Element);
        // The list handler reads the whole list through the array getter and appends one element
        // per activities element through addActivities.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<ExportExternalForecastingTimeSeriesToArchiveDatabaseComplexType, nl.ixvodex.fews.castor.OpenDatabaseForecastExportActivityComplexType>(
                ExportExternalForecastingTimeSeriesToArchiveDatabaseComplexType::getActivities,
                ExportExternalForecastingTimeSeriesToArchiveDatabaseComplexType::addActivities,
                nl.ixvodex.fews.castor.OpenDatabaseForecastExportActivityComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        // Multivalued allows repeated activities elements. No maxOccurs is set, so there is no
        // upper bound.
        desc.setMultivalued(true);
        addFieldDescriptor(desc);
        
        
        //-- validation code for: _activitiesList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // Requires at least one activities element. An empty list fails validate().
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
    } //-- nl.ixvodex.fews.castor.ExportExternalForecastingTimeSeriesToArchiveDatabaseComplexTypeDescriptor()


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
     * @return the class descriptor of the class extended by this
     * class.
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
        // identity is never assigned, so this always returns null and the class has no identity
        // field.
        return identity;
    }

    /**
     * Method getJavaClass.
     * 
     * @return the Java class represented by this descriptor.
     */
    @Override
	public java.lang.Class<?> getJavaClass(
    ) {
        return nl.ixvodex.fews.castor.ExportExternalForecastingTimeSeriesToArchiveDatabaseComplexType.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override
	public java.lang.String getNameSpacePrefix(
    ) {
        // nsPrefix is never assigned, so this always returns null and no fixed prefix is
        // requested.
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
        // The descriptor acts as its own type validator, applying the field validators registered
        // in the constructor.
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
