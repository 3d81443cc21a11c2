package nl.ixvodex.fews.castor;

/**
 * Castor class descriptor for ForecastActivitiesComplexTypes. It tells the marshaller which child
 * elements exist, in what order, and how to get, set and create each one.
 */
public class ForecastActivitiesComplexTypesDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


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

    public ForecastActivitiesComplexTypesDescriptor() {
        super();
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "ForecastActivitiesComplexTypes";
        // Sequence compositor: the three elements are described in the order their descriptors are
        // added below, so reordering the addFieldDescriptor calls changes the expected element
        // order.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl temp = null;
        org.exolab.castor.mapping.FieldHandler handler = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;

        //-- initialize element descriptors

        //-- _netcdfExportActivities
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.NetcdfForecastExportActivitiesComplexType.class, "_netcdfExportActivities", "netcdfExportActivities", org.exolab.castor.xml.NodeType.Element);
        // The third argument creates a fresh NetcdfForecastExportActivitiesComplexType when
        // unmarshalling meets this element. The getter and setter are used when writing and
        // reading the field.
        handler = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ForecastActivitiesComplexTypes::getNetcdfExportActivities, ForecastActivitiesComplexTypes::setNetcdfExportActivities, NetcdfForecastExportActivitiesComplexType::new);
        temp.setHandler(handler);
        temp.setNameSpaceURI(nsURI);
        // Single-valued: one netcdfExportActivities element maps to the field through
        // setNetcdfExportActivities.
        temp.setMultivalued(false);
        addFieldDescriptor(temp);


        //-- validation code for: _netcdfExportActivities
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // This validator sets no minimum occurrence, and setRequired is never called for this
        // field, so the element may be absent.
        temp.setValidator(fieldValidator);
        //-- _reportsExportActivities
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ReportsExportActivityComplexType.class, "_reportsExportActivities", "reportsExportActivities", org.exolab.castor.xml.NodeType.Element);
        handler = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ForecastActivitiesComplexTypes::getReportsExportActivities, ForecastActivitiesComplexTypes::setReportsExportActivities, ReportsExportActivityComplexType::new);
        temp.setHandler(handler);
        temp.setNameSpaceURI(nsURI);
        temp.setMultivalued(false);
        addFieldDescriptor(temp);


        //-- validation code for: _reportsExportActivities
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        temp.setValidator(fieldValidator);
        //-- _moduleStatesExportActivities
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ModuleStatesExportActivityComplexType.class, "_moduleStatesExportActivities", "moduleStatesExportActivities", org.exolab.castor.xml.NodeType.Element);
        handler = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ForecastActivitiesComplexTypes::getModuleStatesExportActivities, ForecastActivitiesComplexTypes::setModuleStatesExportActivities, ModuleStatesExportActivityComplexType::new);
        temp.setHandler(handler);
        temp.setNameSpaceURI(nsURI);
        temp.setMultivalued(false);
        addFieldDescriptor(temp);


        //-- validation code for: _moduleStatesExportActivities
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        temp.setValidator(fieldValidator);
    } //-- nl.ixvodex.fews.castor.ForecastActivitiesComplexTypesDescriptor()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method getAccessMode.
     * 
     * @return the access mode specified for this class.
     */
    public org.exolab.castor.mapping.AccessMode getAccessMode(
    ) {
        // Null means no access mode is declared for this class.
        return null;
    } //-- org.exolab.castor.mapping.AccessMode getAccessMode() 

    /**
     * Method getExtends.
     * 
     * @return the extends for this class
     */
    public org.exolab.castor.mapping.ClassDescriptor getExtends(
    ) {
        return null;
    } //-- org.exolab.castor.mapping.ClassDescriptor getExtends() 

    /**
     * Method getIdentity.
     * 
     * @return the identity field, null if this class has no
     * identity.
     */
    public org.exolab.castor.mapping.FieldDescriptor getIdentity(
    ) {
        // identity is never assigned in this class, so this always returns null.
        return identity;
    } //-- org.exolab.castor.mapping.FieldDescriptor getIdentity() 

    /**
     * Method getJavaClass.
     * 
     * @return the Java class represented by this descriptor.
     */
    public java.lang.Class getJavaClass(
    ) {
        return nl.ixvodex.fews.castor.ForecastActivitiesComplexTypes.class;
    } //-- java.lang.Class getJavaClass() 

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    public java.lang.String getNameSpacePrefix(
    ) {
        // nsPrefix is never assigned in this class, so this returns null. Elements are qualified
        // only by nsURI.
        return nsPrefix;
    } //-- java.lang.String getNameSpacePrefix() 

    /**
     * Method getNameSpaceURI.
     * 
     * @return the namespace URI used when marshaling and
     * unmarshaling as XML.
     */
    public java.lang.String getNameSpaceURI(
    ) {
        return nsURI;
    } //-- java.lang.String getNameSpaceURI() 

    /**
     * Method getValidator.
     * 
     * @return a specific validator for the class described by this
     * ClassDescriptor.
     */
    public org.exolab.castor.xml.TypeValidator getValidator(
    ) {
        // The descriptor serves as its own type validator, checking the field descriptors
        // registered in the constructor.
        return this;
    } //-- org.exolab.castor.xml.TypeValidator getValidator() 

    /**
     * Method getXMLName.
     * 
     * @return the XML Name for the Class being described.
     */
    public java.lang.String getXMLName(
    ) {
        return xmlName;
    } //-- java.lang.String getXMLName() 

}
