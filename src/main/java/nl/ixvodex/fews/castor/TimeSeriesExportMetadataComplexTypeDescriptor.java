package nl.ixvodex.fews.castor;

/**
 * Class TimeSeriesExportMetadataComplexTypeDescriptor.
 */
public class TimeSeriesExportMetadataComplexTypeDescriptor
    extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String nsPrefix;

    /**
     * nsPrefix is never assigned in this class, so getNameSpacePrefix returns null.
     */
    private java.lang.String nsURI;

    private java.lang.String xmlName;

    private org.exolab.castor.xml.XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public TimeSeriesExportMetadataComplexTypeDescriptor() {
        // Tells Castor how TimeSeriesExportMetadataComplexType maps to XML, with one field
        // descriptor for each of its three properties.
        super();
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "TimeSeriesExportMetadataComplexType";
        // The content model is an XML Schema choice, so the elements described below are
        // alternatives rather than a fixed sequence.
        setCompositorAsChoice();
        // temp and fieldValidator are reused for each field, so every block must finish
        // configuring temp before the next reassignment.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl  temp = null;
        org.exolab.castor.xml.FieldValidator      fieldValidator = null;
        //-- initialize element descriptors
        
        //-- _netcdfMapDPhase
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.NetcdfMapDPhaseMetadataComplexType.class, "_netcdfMapDPhase", "netcdfMapDPhase", org.exolab.castor.xml.NodeType.Element);
        // The handler reads and writes through the accessor pair and uses the constructor
        // reference to create the child object when unmarshalling meets this element.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(TimeSeriesExportMetadataComplexType::getNetcdfMapDPhase,
                TimeSeriesExportMetadataComplexType::setNetcdfMapDPhase, NetcdfMapDPhaseMetadataComplexType::new));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);
        
        //-- validation code for: _netcdfMapDPhase
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // This validator sets no occurrence bounds, unlike the one for metadataGroup, which
        // requires at least one.
        temp.setValidator(fieldValidator);
        //-- _alertMapDPhase
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.AlertMapDPhaseMetadataComplexType.class, "_alertMapDPhase", "alertMapDPhase", org.exolab.castor.xml.NodeType.Element);
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(TimeSeriesExportMetadataComplexType::getAlertMapDPhase,
                TimeSeriesExportMetadataComplexType::setAlertMapDPhase, AlertMapDPhaseMetadataComplexType::new));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);
        
        //-- validation code for: _alertMapDPhase
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        temp.setValidator(fieldValidator);
        //-- _metadataGroup
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.MetadataGroup.class, "_metadataGroup", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(TimeSeriesExportMetadataComplexType::getMetadataGroup,
                TimeSeriesExportMetadataComplexType::setMetadataGroup, MetadataGroup::new));
        temp.setContainer(true);
        // A container has no element of its own to look up, so its members come from this nested
        // descriptor.
        temp.setClassDescriptor(new nl.ixvodex.fews.castor.MetadataGroupDescriptor());
        // Required here and minOccurs 1 below, so validation fails while metadataGroup is null.
        temp.setRequired(true);
        temp.setMultivalued(false);
        addFieldDescriptor(temp);
        
        //-- validation code for: _metadataGroup
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        temp.setValidator(fieldValidator);
    } //-- nl.ixvodex.fews.castor.TimeSeriesExportMetadataComplexTypeDescriptor()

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
        // Returns null because no access mode is specified for this type.
        return null;
    } //-- org.exolab.castor.mapping.AccessMode getAccessMode() 

    /**
     * Method getExtends.
     * 
     * @return the extends defined for the Class nl.ixvodex.fews.castor.TimeSeriesExportMetadataComplexType
     */
    public org.exolab.castor.mapping.ClassDescriptor getExtends(
    ) {
        // Returns null because this type extends no other described type.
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
        // Nothing in this class assigns identity, so this returns null and the type has no
        // identity field.
        return identity;
    } //-- org.exolab.castor.mapping.FieldDescriptor getIdentity() 

    /**
     * Method getJavaClass.
     * 
     * @return the Java Class represented by this descriptor.
     */
    public java.lang.Class getJavaClass(
    ) {
        return nl.ixvodex.fews.castor.TimeSeriesExportMetadataComplexType.class;
    } //-- java.lang.Class getJavaClass() 

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    public java.lang.String getNameSpacePrefix(
    ) {
        // Returns null, so no fixed prefix is requested and the prefix for nsURI is left to the
        // marshaller.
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
        // The descriptor is its own validator: XMLClassDescriptorImpl implements TypeValidator and
        // checks each field with the FieldValidator set in the constructor.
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
