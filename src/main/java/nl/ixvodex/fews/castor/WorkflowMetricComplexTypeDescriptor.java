/*
 * Describes to the Castor XML framework how WorkflowMetricComplexType maps to the XML element of
 * the same name in the fews namespace. The constructor builds one field descriptor per child
 * element and registers each with addFieldDescriptor. Each descriptor ties an element name to the
 * bean's getter and setter through a handler. No attribute descriptors are declared. The
 * overridden methods then report the fixed class, XML name and namespace set up there, while
 * prefix, identity and access mode stay null.
 */
package nl.ixvodex.fews.castor;

/**
 * Class WorkflowMetricComplexTypeDescriptor.
 */
public class WorkflowMetricComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String nsPrefix;

    /**
     * Set once in the constructor and returned by getNameSpaceURI; each field descriptor is also
     * given the same URI on its own.
     */
    private java.lang.String nsURI;

    private java.lang.String xmlName;

    /**
     * Never assigned, so getIdentity reports that this class has no identity field.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public WorkflowMetricComplexTypeDescriptor() {
        super();
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "WorkflowMetricComplexType";
        // Reused for every field: each block overwrites it with a new descriptor after the
        // previous one has been registered.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl temp = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        //-- initialize attribute descriptors

        //-- initialize element descriptors

        //-- _maximalAge
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSpanComplexType.class, "_maximalAge", "maximalAge", 
                org.exolab.castor.xml.NodeType.Element);
        // Besides getter and setter, this handler also receives a TimeSpanComplexType constructor
        // reference, which the String-valued fields below do not take.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(WorkflowMetricComplexType::getMaximalAge, WorkflowMetricComplexType::setMaximalAge,
                nl.ixvodex.fews.castor.TimeSpanComplexType::new));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // False means a single maximalAge element maps to one value, not a list.
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _minimalAge
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSpanComplexType.class, "_minimalAge", "minimalAge", 
                org.exolab.castor.xml.NodeType.Element);
        // Built the same way as maximalAge, with the same type and handler kind, but bound to the
        // minimalAge accessors.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(WorkflowMetricComplexType::getMinimalAge, WorkflowMetricComplexType::setMinimalAge,
                nl.ixvodex.fews.castor.TimeSpanComplexType::new));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _taskRunDurationParameterId
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_taskRunDurationParameterId", "taskRunDurationParameterId", 
                org.exolab.castor.xml.NodeType.Element);
        // A plain String element, so the handler needs only the getter and setter.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(WorkflowMetricComplexType::getTaskRunDurationParameterId, WorkflowMetricComplexType::setTaskRunDurationParameterId));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _timeSeriesByteCountParameterId
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_timeSeriesByteCountParameterId", "timeSeriesByteCountParameterId", 
                org.exolab.castor.xml.NodeType.Element);
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(WorkflowMetricComplexType::getTimeSeriesByteCountParameterId, WorkflowMetricComplexType::setTimeSeriesByteCountParameterId));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _timeSeriesRowCountParameterId
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_timeSeriesRowCountParameterId", "timeSeriesRowCountParameterId", 
                org.exolab.castor.xml.NodeType.Element);
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(WorkflowMetricComplexType::getTimeSeriesRowCountParameterId, WorkflowMetricComplexType::setTimeSeriesRowCountParameterId));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _workflowIdList
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_workflowIdList", "workflowId", 
                org.exolab.castor.xml.NodeType.Element);
        // The Java field _workflowIdList maps to repeated workflowId elements. The list handler
        // reads through getWorkflowId and passes each element to addWorkflowId, which appends
        // rather than replaces.
        temp.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<WorkflowMetricComplexType, java.lang.String>(WorkflowMetricComplexType::getWorkflowId, WorkflowMetricComplexType::addWorkflowId));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // True makes each workflowId occurrence one more entry in the list.
        temp.setMultivalued(true);
        addFieldDescriptor(temp);

        //-- validation code for: _workflowIdList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // Zero lets a WorkflowMetricComplexType with no workflowId elements pass validation; no
        // upper bound is set.
        fieldValidator.setMinOccurs(0);
        // temp still refers to the workflowId descriptor, so the validator is attached to that
        // field only.
        temp.setValidator(fieldValidator);

    } //-- WorkflowMetricComplexTypeDescriptor()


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
        // Null: no access mode is specified for this class.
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
        // Ties this descriptor to WorkflowMetricComplexType, the class whose method references the
        // handlers above use.
        return nl.ixvodex.fews.castor.WorkflowMetricComplexType.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override
    public java.lang.String getNameSpacePrefix(
    ) {
        // nsPrefix is never assigned, so null is returned and this descriptor picks no prefix.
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
        // The descriptor itself is the validator, so validation relies on the field descriptors
        // and validators registered in the constructor.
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
