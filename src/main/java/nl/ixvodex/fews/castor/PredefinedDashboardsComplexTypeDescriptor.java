package nl.ixvodex.fews.castor;

/**
 * Class PredefinedDashboardsComplexTypeDescriptor.
 */
@SuppressWarnings("all")
public class PredefinedDashboardsComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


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

    public PredefinedDashboardsComplexTypeDescriptor() {
        super();
        this.nsURI = "http://www.ixvodex.nl/fews";
        this.xmlName = "PredefinedDashboardsComplexType";
        
        // Sequence compositor with a single repeated child element, dashboard.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl  temp        = null;
        org.exolab.castor.xml.FieldValidator      fieldValidator  = null;
        @SuppressWarnings("unused")
		java.lang.String _tempName             = null;
        @SuppressWarnings("unused")
		java.lang.String _tempXMLName          = null;
        @SuppressWarnings("unused")
		java.lang.String _tempDateTimePattern  = null;

        //-- initialize element descriptors

        //-- _dashboardList
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.DashboardComplexType.class, "_dashboardList", "dashboard", org.exolab.castor.xml.NodeType.Element);
        
        // The Java field is _dashboardList but the XML element is dashboard. On unmarshalling,
        // each element is created with DashboardComplexType::new and appended through
        // addDashboard.
        temp.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<PredefinedDashboardsComplexType, nl.ixvodex.fews.castor.DashboardComplexType>(PredefinedDashboardsComplexType::getDashboard, PredefinedDashboardsComplexType::addDashboard, DashboardComplexType::new)        );
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Required and multivalued with minOccurs 1 and no maximum set: one or more dashboard
        // elements are accepted.
        temp.setRequired(true);
        temp.setMultivalued(true);
        addFieldDescriptor(temp);
        //-- validation code for: _dashboardList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        
        
        { //-- local scope
            fieldValidator.setMinOccurs(1);
        }
        temp.setValidator(fieldValidator);
    } //-- nl.ixvodex.fews.castor.PredefinedDashboardsComplexTypeDescriptor()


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
        return null;
    }

    /**
     * Method getExtends.
     * 
     * @return the extended descriptor
     */
    @Override()
    public org.exolab.castor.mapping.ClassDescriptor getExtends(
    ) {
        // This type extends no other descriptor.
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
        // identity is never assigned, so this returns null.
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
        return nl.ixvodex.fews.castor.PredefinedDashboardsComplexType.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override()
    public java.lang.String getNameSpacePrefix(
    ) {
        // nsPrefix is never assigned, so no fixed namespace prefix is used.
        return this.nsPrefix;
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
        return this.nsURI;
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
        return this.xmlName;
    }

}
