package nl.ixvodex.fews.castor;

/**
 *
 * Class NetcdfObservedExportActivityComplexTypeChoice2Descriptor.
 * 
**/
@SuppressWarnings("serial")
public class NetcdfObservedExportActivityComplexTypeChoice2Descriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


      //--------------------------/
     //- Instance Variables -----/
    //--------------------------/

    private java.lang.String nsPrefix;

    private java.lang.String nsURI = "http://www.ixvodex.nl/fews";

    /**
     * No xmlName is ever assigned, so getXMLName returns null and the choice group has no element
     * name of its own.
     */
    private java.lang.String xmlName;
    
    private org.exolab.castor.xml.XMLFieldDescriptor identity;
    

      //----------------/
     //- Constructors -/
    //----------------/

    public NetcdfObservedExportActivityComplexTypeChoice2Descriptor() {
        super();
        // The choice compositor makes the two element fields below alternatives. An instance
        // carries timeSeriesSet elements or workflowTimeSeriesSelection elements, not both.
        setCompositorAsChoice();
        
        //-- initialize attribute descriptors
        
        //-- initialize element descriptors
        
        //-- _timeSeriesSetList
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl  desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSeriesSetComplexType.class, "_timeSeriesSetList", "timeSeriesSet", org.exolab.castor.xml.NodeType.Element);
        // The list handler reads through the array getter, appends each unmarshaled element
        // through the add method, and builds fresh elements with the constructor reference.
        org.exolab.castor.xml.XMLFieldHandler handler1 = new org.exolab.castor.xml.XmlListFieldHandler<nl.ixvodex.fews.castor.NetcdfObservedExportActivityComplexTypeChoice2, nl.ixvodex.fews.castor.TimeSeriesSetComplexType>( nl.ixvodex.fews.castor.NetcdfObservedExportActivityComplexTypeChoice2::getTimeSeriesSet, nl.ixvodex.fews.castor.NetcdfObservedExportActivityComplexTypeChoice2::addTimeSeriesSet, nl.ixvodex.fews.castor.TimeSeriesSetComplexType::new );
        desc.setHandler(handler1);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Required is checked only on the branch that is chosen, because the compositor is a
        // choice.
        desc.setRequired(true);
        desc.setMultivalued(true);
        addFieldDescriptor(desc);
        
        //-- validation code for: _timeSeriesSetList
        org.exolab.castor.xml.FieldValidator fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // There must be at least one timeSeriesSet on this branch. No maximum is set, so any
        // higher count passes.
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
        
        //-- _workflowTimeSeriesSelectionList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.WorkflowTimeSeriesSelectionComplexType.class, "_workflowTimeSeriesSelectionList", "workflowTimeSeriesSelection", org.exolab.castor.xml.NodeType.Element);
        handler1 = new org.exolab.castor.xml.XmlListFieldHandler<nl.ixvodex.fews.castor.NetcdfObservedExportActivityComplexTypeChoice2, nl.ixvodex.fews.castor.WorkflowTimeSeriesSelectionComplexType>( nl.ixvodex.fews.castor.NetcdfObservedExportActivityComplexTypeChoice2::getWorkflowTimeSeriesSelection, nl.ixvodex.fews.castor.NetcdfObservedExportActivityComplexTypeChoice2::addWorkflowTimeSeriesSelection, nl.ixvodex.fews.castor.WorkflowTimeSeriesSelectionComplexType::new );
        desc.setHandler(handler1);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(true);
        addFieldDescriptor(desc);
        
        //-- validation code for: _workflowTimeSeriesSelectionList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // Same rule as above: the workflowTimeSeriesSelection branch, when chosen, needs one or
        // more elements.
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
    } //-- nl.ixvodex.fews.castor.NetcdfObservedExportActivityComplexTypeChoice2Descriptor()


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
        return nl.ixvodex.fews.castor.NetcdfObservedExportActivityComplexTypeChoice2.class;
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
        // The descriptor serves as its own TypeValidator, so validation uses the field validators
        // added in the constructor.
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
