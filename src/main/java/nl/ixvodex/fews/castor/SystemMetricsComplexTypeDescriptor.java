/*
 * Tells Castor how SystemMetricsComplexType maps to the XML element named by xmlName, through
 * seven child elements: general, database, table, logEntry, mcStatus, fssStatus and workflow. Each
 * child is bound to accessor references on the bound class. The four single-valued children use
 * XmlFieldGetterSetterNewInstance with a constructor reference that creates the nested object. The
 * three repeating ones use XmlListFieldHandler over the bound class's array getter and add method.
 * Each field gets a FieldValidator, and only general has a lower occurrence bound above zero. The
 * getters at the end expose the bound class, the names and the validator that Castor reads while
 * marshalling, unmarshalling and validating.
 */
package nl.ixvodex.fews.castor;

/**
 * Class SystemMetricsComplexTypeDescriptor.
 */
public class SystemMetricsComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    /**
     * Nothing here assigns this, so getNameSpacePrefix returns null.
     */
    private java.lang.String nsPrefix;

    private java.lang.String nsURI = "http://www.ixvodex.nl/fews";

    private java.lang.String xmlName = "SystemMetricsComplexType";

    // field descriptors

    /** Identity field, null if class has no identity. */
    @SuppressWarnings("unused")
    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    public SystemMetricsComplexTypeDescriptor() {
        super();
        // Sequence compositor: the elements are expected in the order they are registered below:
        // general, database, table, logEntry, mcStatus, fssStatus, workflow.
        setCompositorAsSequence();

        org.exolab.castor.xml.util.XMLFieldDescriptorImpl _fieldDescriptor;
        org.exolab.castor.xml.FieldValidator      _fv;

        //-- initialize element descriptors

        //-- _general
        _fieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.SystemMetricGeneralSectionComplexType.class, "_general", "general", org.exolab.castor.xml.NodeType.Element);
        // SystemMetricGeneralSectionComplexType::new supplies the nested object that unmarshalling
        // fills from the children of the general element.
        _fieldDescriptor.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(SystemMetricsComplexType::getGeneral, SystemMetricsComplexType::setGeneral, SystemMetricGeneralSectionComplexType::new));
        _fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // general is required, with minOccurs 1: a SystemMetricsComplexType with no general
        // section fails validate().
        _fieldDescriptor.setRequired(true);
        _fieldDescriptor.setMultivalued(false);
        addFieldDescriptor(_fieldDescriptor);

        //-- validation code for: _general
        _fv = new org.exolab.castor.xml.FieldValidator();
        _fv.setMinOccurs(1);
        _fieldDescriptor.setValidator(_fv);
        //-- _database
        _fieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.DatabaseMetricComplexType.class, "_database", "database", org.exolab.castor.xml.NodeType.Element);
        _fieldDescriptor.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(SystemMetricsComplexType::getDatabase, SystemMetricsComplexType::setDatabase, DatabaseMetricComplexType::new));
        _fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _fieldDescriptor.setMultivalued(false);
        addFieldDescriptor(_fieldDescriptor);

        //-- validation code for: _database
        _fv = new org.exolab.castor.xml.FieldValidator();
        // database gets an empty FieldValidator, as do mcStatus and fssStatus below, so each of
        // them may be omitted.
        _fieldDescriptor.setValidator(_fv);
        //-- _tableList
        _fieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TableMetricComplexType.class, "_tableList", "table", org.exolab.castor.xml.NodeType.Element);
        // The list handler reads entries through getTable and adds each unmarshalled entry through
        // addTable, creating it with the TableMetricComplexType constructor; logEntry and workflow
        // below follow the same pattern.
        _fieldDescriptor.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<SystemMetricsComplexType, nl.ixvodex.fews.castor.TableMetricComplexType>(SystemMetricsComplexType::getTable, SystemMetricsComplexType::addTable,TableMetricComplexType::new));
        _fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Multivalued, with minOccurs 0 and no upper bound set here: a document with no table
        // elements is valid, and one with three table elements yields three list entries.
        _fieldDescriptor.setMultivalued(true);
        addFieldDescriptor(_fieldDescriptor);

        //-- validation code for: _tableList
        _fv = new org.exolab.castor.xml.FieldValidator();
        _fv.setMinOccurs(0);
        _fieldDescriptor.setValidator(_fv);
        //-- _logEntryList
        _fieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.LogEntryMetricComplexType.class, "_logEntryList", "logEntry", org.exolab.castor.xml.NodeType.Element);
        _fieldDescriptor.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<SystemMetricsComplexType, nl.ixvodex.fews.castor.LogEntryMetricComplexType>(SystemMetricsComplexType::getLogEntry, SystemMetricsComplexType::addLogEntry,LogEntryMetricComplexType::new));
        _fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _fieldDescriptor.setMultivalued(true);
        addFieldDescriptor(_fieldDescriptor);

        //-- validation code for: _logEntryList
        _fv = new org.exolab.castor.xml.FieldValidator();
        _fv.setMinOccurs(0);
        _fieldDescriptor.setValidator(_fv);
        //-- _mcStatus
        _fieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.MCStatusMetricComplexType.class, "_mcStatus", "mcStatus", org.exolab.castor.xml.NodeType.Element);
        _fieldDescriptor.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(SystemMetricsComplexType::getMcStatus, SystemMetricsComplexType::setMcStatus, MCStatusMetricComplexType::new));
        _fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _fieldDescriptor.setMultivalued(false);
        addFieldDescriptor(_fieldDescriptor);

        //-- validation code for: _mcStatus
        _fv = new org.exolab.castor.xml.FieldValidator();
        _fieldDescriptor.setValidator(_fv);
        //-- _fssStatus
        _fieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.FSSStatusMetricComplexType.class, "_fssStatus", "fssStatus", org.exolab.castor.xml.NodeType.Element);
        _fieldDescriptor.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(SystemMetricsComplexType::getFssStatus, SystemMetricsComplexType::setFssStatus,FSSStatusMetricComplexType::new));
        _fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _fieldDescriptor.setMultivalued(false);
        addFieldDescriptor(_fieldDescriptor);

        //-- validation code for: _fssStatus
        _fv = new org.exolab.castor.xml.FieldValidator();
        _fieldDescriptor.setValidator(_fv);
        //-- _workflowList
        _fieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.WorkflowMetricComplexType.class, "_workflowList", "workflow", org.exolab.castor.xml.NodeType.Element);
        _fieldDescriptor.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<SystemMetricsComplexType, nl.ixvodex.fews.castor.WorkflowMetricComplexType>(SystemMetricsComplexType::getWorkflow, SystemMetricsComplexType::addWorkflow, WorkflowMetricComplexType::new));
        _fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _fieldDescriptor.setMultivalued(true);
        addFieldDescriptor(_fieldDescriptor);

        //-- validation code for: _workflowList
        _fv = new org.exolab.castor.xml.FieldValidator();
        _fv.setMinOccurs(0);
        // Like table and logEntry, workflow may occur zero or more times.
        _fieldDescriptor.setValidator(_fv);

    }

    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    public org.exolab.castor.mapping.ClassDescriptor getExtends() {
        // No base descriptor: this type is described on its own, unlike the bulletin board Plus
        // descriptor, which returns its parent.
        return null;
    }

    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        // identity is never assigned, so this returns null.
        return identity;
    }

    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.SystemMetricsComplexType.class;
    }

    public java.lang.String getNameSpacePrefix() {
        return nsPrefix;
    }

    public java.lang.String getNameSpaceURI() {
        return nsURI;
    }

    public org.exolab.castor.xml.TypeValidator getValidator() {
        // Returning this makes the descriptor its own TypeValidator, which applies the
        // FieldValidators set in the constructor.
        return this;
    }

    public java.lang.String getXMLName() {
        return xmlName;
    }

}
