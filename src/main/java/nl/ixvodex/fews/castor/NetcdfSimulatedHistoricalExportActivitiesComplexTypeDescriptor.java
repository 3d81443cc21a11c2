package nl.ixvodex.fews.castor;

/**
 *
 * Class NetcdfSimulatedHistoricalExportActivitiesComplexTypeDescriptor.
 * 
**/
@SuppressWarnings("serial")
public class NetcdfSimulatedHistoricalExportActivitiesComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


      //--------------------------/
     //- Instance Variables -----/
    //--------------------------/

    private java.lang.String nsPrefix;

    private java.lang.String nsURI = "http://www.ixvodex.nl/fews";

    private java.lang.String xmlName;
    
    private org.exolab.castor.xml.XMLFieldDescriptor identity;
    

      //----------------/
     //- Constructors -/
    //----------------/

    public NetcdfSimulatedHistoricalExportActivitiesComplexTypeDescriptor() {
        super();
        // Unlike the choice descriptors, this one names its XML type, so getXMLName returns this
        // string.
        xmlName = "NetcdfSimulatedHistoricalExportActivitiesComplexType";
        // The sequence compositor expects the fields in the order they are added below.
        setCompositorAsSequence();
        
        //-- initialize attribute descriptors
        
        //-- initialize element descriptors
        
        //-- _netcdfExportActivityList
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl  desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.NetcdfSimulatedHistoricalExportActivityComplexType.class, "_netcdfExportActivityList", "netcdfExportActivity", org.exolab.castor.xml.NodeType.Element);
        // The list handler reads through the array getter, adds each unmarshaled
        // netcdfExportActivity through the add method, and creates new elements with the
        // constructor reference.
        org.exolab.castor.xml.XMLFieldHandler handler1 = new org.exolab.castor.xml.XmlListFieldHandler<nl.ixvodex.fews.castor.NetcdfSimulatedHistoricalExportActivitiesComplexType, nl.ixvodex.fews.castor.NetcdfSimulatedHistoricalExportActivityComplexType>( nl.ixvodex.fews.castor.NetcdfSimulatedHistoricalExportActivitiesComplexType::getNetcdfExportActivity, nl.ixvodex.fews.castor.NetcdfSimulatedHistoricalExportActivitiesComplexType::addNetcdfExportActivity, nl.ixvodex.fews.castor.NetcdfSimulatedHistoricalExportActivityComplexType::new );
        desc.setHandler(handler1);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(true);
        addFieldDescriptor(desc);
        
        //-- validation code for: _netcdfExportActivityList
        org.exolab.castor.xml.FieldValidator fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // At least one netcdfExportActivity is required. For example, an instance with an empty
        // list fails validate, and isValid returns false.
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
    } //-- nl.ixvodex.fews.castor.NetcdfSimulatedHistoricalExportActivitiesComplexTypeDescriptor()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method getAccessMode.
     * 
     * @return the access mode specified for this class.
     */
    @Override()
    public org.exolab.castor.mapping.AccessMode getAccessMode(
    ) {
        // No access mode is declared for this class.
        return null;
    }

    /**
     * Method getExtends.
     * 
     * @return the extends
     */
    @Override()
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
    @Override()
    public org.exolab.castor.mapping.FieldDescriptor getIdentity(
    ) {
        return identity;
    }

    /**
     * Method getJavaClass.
     * 
     * @return the Java class represented by this descriptor.
     */
    @Override()
    public java.lang.Class getJavaClass(
    ) {
        return nl.ixvodex.fews.castor.NetcdfSimulatedHistoricalExportActivitiesComplexType.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override()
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
    @Override()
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
    @Override()
    public org.exolab.castor.xml.TypeValidator getValidator(
    ) {
        // The descriptor is its own validator, so the minOccurs rule above is what validation
        // enforces.
        return this;
    }

    /**
     * Method getXMLName.
     * 
     * @return the XML Name for the Class being described.
     */
    @Override()
    public java.lang.String getXMLName(
    ) {
        return xmlName;
    }

}
