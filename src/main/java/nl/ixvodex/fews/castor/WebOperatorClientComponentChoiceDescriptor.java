/*
 * Tells Castor how WebOperatorClientComponentChoice maps to XML. The constructor declares a choice
 * compositor in the fews namespace and registers seven single-valued element descriptors, each
 * wired to a getter, setter and constructor reference of the bean.
 * WebOperatorClientComponentsComplexTypeDescriptor installs a new instance of this class as the
 * class descriptor of its multivalued container field, so every repeated component entry is read
 * and written through these element bindings. The overridden accessors return the fields prepared
 * here, or null where the constructor sets nothing.
 */
package nl.ixvodex.fews.castor;

/**
 * Class WebOperatorClientComponentChoiceDescriptor.
 */
public class WebOperatorClientComponentChoiceDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String nsPrefix;

    /**
     * Set to the fews namespace in the constructor and returned by getNameSpaceURI when
     * marshalling and unmarshalling.
     */
    private java.lang.String nsURI;

    /**
     * Never assigned in this class, so it stays null and getXMLName returns null for this choice
     * group.
     */
    private java.lang.String xmlName;

    /**
     * Never assigned, so getIdentity always returns null and the class has no identity field.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public WebOperatorClientComponentChoiceDescriptor() {
        super();
        // This is the class namespace, and every element descriptor below repeats the same URI so
        // its child elements are matched in this namespace too.
        nsURI = "http://www.ixvodex.nl/fews";
        // Marks the field group as an XML choice, so the seven element descriptors registered
        // below are alternatives within one component entry rather than a sequence.
        setCompositorAsChoice();
        // One variable is reused: each block creates a fresh descriptor, configures it and passes
        // it to addFieldDescriptor before the variable is reassigned, so no two elements share a
        // descriptor object.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl temp = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        //-- initialize attribute descriptors

        //-- initialize element descriptors

        //-- _archiveDisplay
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.WebOperatorClientArchiveDisplayComplexType.class, "_archiveDisplay", "archiveDisplay", 
                org.exolab.castor.xml.NodeType.Element);
        // The handler reads and writes the bean through the getter and setter references, and the
        // constructor reference supplies a new archive display object when one has to be created.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(WebOperatorClientComponentChoice::getArchiveDisplay, WebOperatorClientComponentChoice::setArchiveDisplay,
                nl.ixvodex.fews.castor.WebOperatorClientArchiveDisplayComplexType::new));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Single-valued, so the element binds to one plain field of the bean rather than to a
        // list.
        temp.setMultivalued(false);
        // The other six blocks repeat this pattern and change only the Java type, the field name
        // and the element name.
        addFieldDescriptor(temp);

        //-- _dataViewer
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.WebOperatorClientDataViewerComplexType.class, "_dataViewer", "dataViewer", 
                org.exolab.castor.xml.NodeType.Element);
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(WebOperatorClientComponentChoice::getDataViewer, WebOperatorClientComponentChoice::setDataViewer,
                nl.ixvodex.fews.castor.WebOperatorClientDataViewerComplexType::new));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _schematicStatusDisplay
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.WebOperatorClientSchematicStatusDisplayComplexType.class, "_schematicStatusDisplay", "schematicStatusDisplay", 
                org.exolab.castor.xml.NodeType.Element);
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(WebOperatorClientComponentChoice::getSchematicStatusDisplay, WebOperatorClientComponentChoice::setSchematicStatusDisplay,
                nl.ixvodex.fews.castor.WebOperatorClientSchematicStatusDisplayComplexType::new));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _spatialDisplay
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.WebOperatorClientSpatialDisplayComplexType.class, "_spatialDisplay", "spatialDisplay", 
                org.exolab.castor.xml.NodeType.Element);
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(WebOperatorClientComponentChoice::getSpatialDisplay, WebOperatorClientComponentChoice::setSpatialDisplay,
                nl.ixvodex.fews.castor.WebOperatorClientSpatialDisplayComplexType::new));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _systemMonitor
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.WebOperatorClientSystemMonitorDisplayComplexType.class, "_systemMonitor", "systemMonitor", 
                org.exolab.castor.xml.NodeType.Element);
        // The element name systemMonitor is bound to the SystemMonitorDisplay complex type, and
        // the element name, not the type name, is what appears in the XML.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(WebOperatorClientComponentChoice::getSystemMonitor, WebOperatorClientComponentChoice::setSystemMonitor,
                nl.ixvodex.fews.castor.WebOperatorClientSystemMonitorDisplayComplexType::new));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _timeSeriesDisplay
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.WebOperatorClientTimeSeriesDisplayComplexType.class, "_timeSeriesDisplay", "timeSeriesDisplay", 
                org.exolab.castor.xml.NodeType.Element);
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(WebOperatorClientComponentChoice::getTimeSeriesDisplay, WebOperatorClientComponentChoice::setTimeSeriesDisplay,
                nl.ixvodex.fews.castor.WebOperatorClientTimeSeriesDisplayComplexType::new));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _topologyDisplay
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.WebOperatorClientTopologyDisplayComplexType.class, "_topologyDisplay", "topologyDisplay", 
                org.exolab.castor.xml.NodeType.Element);
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(WebOperatorClientComponentChoice::getTopologyDisplay, WebOperatorClientComponentChoice::setTopologyDisplay,
                nl.ixvodex.fews.castor.WebOperatorClientTopologyDisplayComplexType::new));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        // Last of the seven alternatives; a new alternative needs a bean field with a getter and
        // setter plus a block like these.
        addFieldDescriptor(temp);

    } //-- WebOperatorClientComponentChoiceDescriptor()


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
        // Binds this descriptor to WebOperatorClientComponentChoice, the class whose instances are
        // created and filled for each choice entry.
        return nl.ixvodex.fews.castor.WebOperatorClientComponentChoice.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override
    public java.lang.String getNameSpacePrefix(
    ) {
        // Returns null, because nsPrefix is never assigned.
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
        // The descriptor serves as its own type validator, so validation works from the field
        // descriptors and the choice setting registered in the constructor.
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
