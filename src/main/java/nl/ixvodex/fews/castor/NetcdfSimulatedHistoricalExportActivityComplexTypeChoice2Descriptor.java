package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.XmlListFieldHandler;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

/**
 * Class NetcdfSimulatedHistoricalExportActivityComplexTypeChoice2Descriptor.
 *
 */
@SuppressWarnings("all")
public class NetcdfSimulatedHistoricalExportActivityComplexTypeChoice2Descriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String nsPrefix;
    /**
     * Both fields below are declared in this same namespace.
     */
    private java.lang.String nsURI = "http://www.ixvodex.nl/fews";
    /**
     * xmlName is never assigned. The choice group has no element of its own, and its fields appear
     * inside the parent element.
     */
    private java.lang.String xmlName;
    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    /**
     * Registers a choice: an instance carries either timeSeriesSet elements or
     * workflowTimeSeriesSelection elements.
     */
    public NetcdfSimulatedHistoricalExportActivityComplexTypeChoice2Descriptor() {
        //-- set grouping compositor
        setCompositorAsChoice();
        Object _fda_Stylesheet = null;
        Object _fldStylesheet = null;
        Object _classDescriptor = null;
        FieldValidator _fieldValidator = null;

        //-- _timeSeriesSetList
        XMLFieldDescriptorImpl _descTimeSeriesSetList = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSeriesSetComplexType.class, "_timeSeriesSetList", "timeSeriesSet", NodeType.Element);
        // Castor reads through the array getter and adds one element at a time through the
        // single-argument adder. The constructor reference creates each new element before its
        // content is filled in.
        _descTimeSeriesSetList.setHandler(new XmlListFieldHandler<NetcdfSimulatedHistoricalExportActivityComplexTypeChoice2, nl.ixvodex.fews.castor.TimeSeriesSetComplexType>(NetcdfSimulatedHistoricalExportActivityComplexTypeChoice2::getTimeSeriesSet, NetcdfSimulatedHistoricalExportActivityComplexTypeChoice2::addTimeSeriesSet,TimeSeriesSetComplexType::new));
        _descTimeSeriesSetList.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Required together with multivalued means one or more timeSeriesSet elements whenever
        // this branch is the one used.
        _descTimeSeriesSetList.setRequired(true);
        _descTimeSeriesSetList.setMultivalued(true);

        addFieldDescriptor(_descTimeSeriesSetList);
            //-- validation code for: _descTimeSeriesSetList
            _fieldValidator = new FieldValidator();
            // With minOccurs 1, validate() rejects this branch when its list is empty.
            _fieldValidator.setMinOccurs(1);
            _descTimeSeriesSetList.setValidator(_fieldValidator);
        //-- _workflowTimeSeriesSelectionList
        XMLFieldDescriptorImpl _descWorkflowTimeSeriesSelectionList = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.WorkflowTimeSeriesSelectionComplexType.class, "_workflowTimeSeriesSelectionList", "workflowTimeSeriesSelection", NodeType.Element);
        // Uses the same pattern as timeSeriesSet: array getter to read, single adder to fill,
        // constructor reference for each new element.
        _descWorkflowTimeSeriesSelectionList.setHandler(new XmlListFieldHandler<NetcdfSimulatedHistoricalExportActivityComplexTypeChoice2, nl.ixvodex.fews.castor.WorkflowTimeSeriesSelectionComplexType>(NetcdfSimulatedHistoricalExportActivityComplexTypeChoice2::getWorkflowTimeSeriesSelection, NetcdfSimulatedHistoricalExportActivityComplexTypeChoice2::addWorkflowTimeSeriesSelection,WorkflowTimeSeriesSelectionComplexType::new));
        _descWorkflowTimeSeriesSelectionList.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _descWorkflowTimeSeriesSelectionList.setRequired(true);
        _descWorkflowTimeSeriesSelectionList.setMultivalued(true);

        addFieldDescriptor(_descWorkflowTimeSeriesSelectionList);
            //-- validation code for: _descWorkflowTimeSeriesSelectionList
            _fieldValidator = new FieldValidator();
            // The same minimum of one applies to workflowTimeSeriesSelection.
            _fieldValidator.setMinOccurs(1);
            _descWorkflowTimeSeriesSelectionList.setValidator(_fieldValidator);
    }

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
     * @return the extends set to this class (descriptor) or null
     * if this class/descriptor does not have one.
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
        // identity is never assigned in this class, so this always returns null.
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
        return nl.ixvodex.fews.castor.NetcdfSimulatedHistoricalExportActivityComplexTypeChoice2.class;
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
        // The descriptor itself acts as the validator and checks the fields registered in the
        // constructor.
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
