/*
 * Tells Castor how ExternalTablesComplexTypeSequence maps to XML. The constructor registers one
 * field descriptor for each property, in the order the elements must appear, and gives each a
 * handler that calls the bean's getter, setter and constructor reference. Plain table fields map
 * to elements in the fews namespace. The three nested group fields are flagged as containers and
 * carry their own class descriptors, so their children appear inline in the same sequence. The
 * remaining methods report the bound Java class and namespace, return null for access mode and
 * superclass and the unassigned identity field, and offer the descriptor itself as validator.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ExternalTablesComplexTypeSequenceDescriptor.
 */
public class ExternalTablesComplexTypeSequenceDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl
{
    // --------------------------/
    // - Class/Member Variables -
    // --------------------------/

    private java.lang.String nsPrefix;

    /**
     * Namespace reported by getNameSpaceURI. Each table element also sets the same URI on its own
     * field descriptor, so the two must change together.
     */
    private java.lang.String nsURI = "http://www.ixvodex.nl/fews";

    /**
     * Never assigned in this class, so getXMLName returns null.
     */
    private java.lang.String xmlName;

    /**
     * Never assigned here, so getIdentity returns null and no field serves as an identity key.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    // ----------------/
    // - Constructors -
    // ----------------/

    public ExternalTablesComplexTypeSequenceDescriptor()
    {
        super();
        // Makes the content model an XML sequence: the order of the addFieldDescriptor calls below
        // is the element order, so moving a block moves its element.
        this.setCompositorAsSequence();

        // -- initialize element descriptors

        org.exolab.castor.xml.util.XMLFieldDescriptorImpl elemDesc = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        org.exolab.castor.xml.TypeValidator typeValidator = null;

        // -- _parameterGroupsTable
        elemDesc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ParametersGroupsTableComplexType.class, "_parameterGroupsTable", "parameterGroupsTable", org.exolab.castor.xml.NodeType.Element);
        // The handler links the descriptor to the bean. Castor reads through the getter when
        // marshalling, writes through the setter when unmarshalling, and uses the constructor
        // reference to create the child object it fills before setting it.
        elemDesc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(nl.ixvodex.fews.castor.ExternalTablesComplexTypeSequence::getParameterGroupsTable, nl.ixvodex.fews.castor.ExternalTablesComplexTypeSequence::setParameterGroupsTable, nl.ixvodex.fews.castor.ParametersGroupsTableComplexType::new));
        elemDesc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Single-valued: the handler gets and sets one object rather than adding to a collection.
        elemDesc.setMultivalued(false);
        // This is the first registration, so parameterGroupsTable comes first in the sequence.
        addFieldDescriptor(elemDesc);
	  // The validator is attached after registration, with no occurrence limits configured here;
	  // it is what validating the bean consults for this field.
	  elemDesc.setValidator(new org.exolab.castor.xml.FieldValidator());
        // -- _parametersTable
        elemDesc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ParametersTableComplexType.class, "_parametersTable", "parametersTable", org.exolab.castor.xml.NodeType.Element);
        // parametersTable follows parameterGroupsTable. The same pattern of handler, namespace,
        // single value, registration and validator repeats for each plain table element below.
        elemDesc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(nl.ixvodex.fews.castor.ExternalTablesComplexTypeSequence::getParametersTable, nl.ixvodex.fews.castor.ExternalTablesComplexTypeSequence::setParametersTable, nl.ixvodex.fews.castor.ParametersTableComplexType::new));
        elemDesc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        elemDesc.setMultivalued(false);
        addFieldDescriptor(elemDesc);
	  elemDesc.setValidator(new org.exolab.castor.xml.FieldValidator());
        // -- _externalTablesComplexTypeSequenceSequence
        elemDesc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ExternalTablesComplexTypeSequenceSequence.class, "_externalTablesComplexTypeSequenceSequence", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        elemDesc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(nl.ixvodex.fews.castor.ExternalTablesComplexTypeSequence::getExternalTablesComplexTypeSequenceSequence, nl.ixvodex.fews.castor.ExternalTablesComplexTypeSequence::setExternalTablesComplexTypeSequenceSequence, nl.ixvodex.fews.castor.ExternalTablesComplexTypeSequenceSequence::new));
        // Container: the nested group's fields are marshalled and unmarshalled as direct children
        // of this sequence, so no wrapper element appears in the XML.
        elemDesc.setContainer(true);
        // The group gets an explicit class descriptor, since Castor must know the group's own
        // fields to read and write them inline.
        elemDesc.setClassDescriptor(new nl.ixvodex.fews.castor.ExternalTablesComplexTypeSequenceSequenceDescriptor());
        elemDesc.setMultivalued(false);
        // Third position, so the first group's elements come right after parametersTable.
        addFieldDescriptor(elemDesc);
	  elemDesc.setValidator(new org.exolab.castor.xml.FieldValidator());
        // -- _locationsTable
        elemDesc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.LocationsTableComplexType.class, "_locationsTable", "locationsTable", org.exolab.castor.xml.NodeType.Element);
        // locationsTable sits between the first and the second nested groups.
        elemDesc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(nl.ixvodex.fews.castor.ExternalTablesComplexTypeSequence::getLocationsTable, nl.ixvodex.fews.castor.ExternalTablesComplexTypeSequence::setLocationsTable, nl.ixvodex.fews.castor.LocationsTableComplexType::new));
        elemDesc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        elemDesc.setMultivalued(false);
        addFieldDescriptor(elemDesc);
	  elemDesc.setValidator(new org.exolab.castor.xml.FieldValidator());
        // -- _externalTablesComplexTypeSequenceSequence2
        elemDesc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ExternalTablesComplexTypeSequenceSequence2.class, "_externalTablesComplexTypeSequenceSequence2", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        // The second group's descriptor maps qualifiersTable and qualifierSetsTable, so those two
        // elements appear right after locationsTable.
        elemDesc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(nl.ixvodex.fews.castor.ExternalTablesComplexTypeSequence::getExternalTablesComplexTypeSequenceSequence2, nl.ixvodex.fews.castor.ExternalTablesComplexTypeSequence::setExternalTablesComplexTypeSequenceSequence2, nl.ixvodex.fews.castor.ExternalTablesComplexTypeSequenceSequence2::new));
        elemDesc.setContainer(true);
        // A new instance of the group descriptor is made for this field and not shared with other
        // fields.
        elemDesc.setClassDescriptor(new nl.ixvodex.fews.castor.ExternalTablesComplexTypeSequenceSequence2Descriptor());
        elemDesc.setMultivalued(false);
        addFieldDescriptor(elemDesc);
	  elemDesc.setValidator(new org.exolab.castor.xml.FieldValidator());
        // -- _moduleInstancesTable
        elemDesc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ModuleInstancesTableComplexType.class, "_moduleInstancesTable", "moduleInstancesTable", org.exolab.castor.xml.NodeType.Element);
        // moduleInstancesTable and the tables after it, up to samplesTable, are plain
        // single-valued elements kept in the order they are registered.
        elemDesc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(nl.ixvodex.fews.castor.ExternalTablesComplexTypeSequence::getModuleInstancesTable, nl.ixvodex.fews.castor.ExternalTablesComplexTypeSequence::setModuleInstancesTable, nl.ixvodex.fews.castor.ModuleInstancesTableComplexType::new));
        elemDesc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        elemDesc.setMultivalued(false);
        addFieldDescriptor(elemDesc);
	  elemDesc.setValidator(new org.exolab.castor.xml.FieldValidator());
        // -- _timeStepsTable
        elemDesc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeStepsTableComplexType.class, "_timeStepsTable", "timeStepsTable", org.exolab.castor.xml.NodeType.Element);
        elemDesc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(nl.ixvodex.fews.castor.ExternalTablesComplexTypeSequence::getTimeStepsTable, nl.ixvodex.fews.castor.ExternalTablesComplexTypeSequence::setTimeStepsTable, nl.ixvodex.fews.castor.TimeStepsTableComplexType::new));
        elemDesc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        elemDesc.setMultivalued(false);
        addFieldDescriptor(elemDesc);
	  elemDesc.setValidator(new org.exolab.castor.xml.FieldValidator());
        // -- _aggregationPeriodsTable
        elemDesc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.AggregationPeriodsTableComplexType.class, "_aggregationPeriodsTable", "aggregationPeriodsTable", org.exolab.castor.xml.NodeType.Element);
        elemDesc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(nl.ixvodex.fews.castor.ExternalTablesComplexTypeSequence::getAggregationPeriodsTable, nl.ixvodex.fews.castor.ExternalTablesComplexTypeSequence::setAggregationPeriodsTable, nl.ixvodex.fews.castor.AggregationPeriodsTableComplexType::new));
        elemDesc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        elemDesc.setMultivalued(false);
        addFieldDescriptor(elemDesc);
	  elemDesc.setValidator(new org.exolab.castor.xml.FieldValidator());
        // -- _usersTableTable
        elemDesc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.UsersTableComplexType.class, "_usersTableTable", "usersTableTable", org.exolab.castor.xml.NodeType.Element);
        // The element name usersTableTable matches the Java field, doubled word included, so
        // documents must use that spelling.
        elemDesc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(nl.ixvodex.fews.castor.ExternalTablesComplexTypeSequence::getUsersTableTable, nl.ixvodex.fews.castor.ExternalTablesComplexTypeSequence::setUsersTableTable, nl.ixvodex.fews.castor.UsersTableComplexType::new));
        elemDesc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        elemDesc.setMultivalued(false);
        addFieldDescriptor(elemDesc);
	  elemDesc.setValidator(new org.exolab.castor.xml.FieldValidator());
        // -- _timeSeriesKeysTable
        elemDesc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSeriesSeriesKeysTableComplexType.class, "_timeSeriesKeysTable", "timeSeriesKeysTable", org.exolab.castor.xml.NodeType.Element);
        // The element name is timeSeriesKeysTable, although the mapped type is
        // TimeSeriesSeriesKeysTableComplexType.
        elemDesc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(nl.ixvodex.fews.castor.ExternalTablesComplexTypeSequence::getTimeSeriesKeysTable, nl.ixvodex.fews.castor.ExternalTablesComplexTypeSequence::setTimeSeriesKeysTable, nl.ixvodex.fews.castor.TimeSeriesSeriesKeysTableComplexType::new));
        elemDesc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        elemDesc.setMultivalued(false);
        addFieldDescriptor(elemDesc);
	  elemDesc.setValidator(new org.exolab.castor.xml.FieldValidator());
        // -- _timeSeriesValuesAndFlagsTable
        elemDesc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSeriesValuesAndFlagsTableComplexType.class, "_timeSeriesValuesAndFlagsTable", "timeSeriesValuesAndFlagsTable", org.exolab.castor.xml.NodeType.Element);
        elemDesc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(nl.ixvodex.fews.castor.ExternalTablesComplexTypeSequence::getTimeSeriesValuesAndFlagsTable, nl.ixvodex.fews.castor.ExternalTablesComplexTypeSequence::setTimeSeriesValuesAndFlagsTable, nl.ixvodex.fews.castor.TimeSeriesValuesAndFlagsTableComplexType::new));
        elemDesc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        elemDesc.setMultivalued(false);
        addFieldDescriptor(elemDesc);
	  elemDesc.setValidator(new org.exolab.castor.xml.FieldValidator());
        // -- _timeSeriesCommentsTable
        elemDesc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSeriesCommentsTableComplexType.class, "_timeSeriesCommentsTable", "timeSeriesCommentsTable", org.exolab.castor.xml.NodeType.Element);
        elemDesc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(nl.ixvodex.fews.castor.ExternalTablesComplexTypeSequence::getTimeSeriesCommentsTable, nl.ixvodex.fews.castor.ExternalTablesComplexTypeSequence::setTimeSeriesCommentsTable, nl.ixvodex.fews.castor.TimeSeriesCommentsTableComplexType::new));
        elemDesc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        elemDesc.setMultivalued(false);
        addFieldDescriptor(elemDesc);
	  elemDesc.setValidator(new org.exolab.castor.xml.FieldValidator());
        // -- _timeSeriesManualEditsHistoryTable
        elemDesc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSeriesManualEditsHistoryTableComplexType.class, "_timeSeriesManualEditsHistoryTable", "timeSeriesManualEditsHistoryTable", org.exolab.castor.xml.NodeType.Element);
        elemDesc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(nl.ixvodex.fews.castor.ExternalTablesComplexTypeSequence::getTimeSeriesManualEditsHistoryTable, nl.ixvodex.fews.castor.ExternalTablesComplexTypeSequence::setTimeSeriesManualEditsHistoryTable, nl.ixvodex.fews.castor.TimeSeriesManualEditsHistoryTableComplexType::new));
        elemDesc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        elemDesc.setMultivalued(false);
        addFieldDescriptor(elemDesc);
	  elemDesc.setValidator(new org.exolab.castor.xml.FieldValidator());
        // -- _samplesTable
        elemDesc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.SamplesTableComplexType.class, "_samplesTable", "samplesTable", org.exolab.castor.xml.NodeType.Element);
        // samplesTable is the last plain table before the third group.
        elemDesc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(nl.ixvodex.fews.castor.ExternalTablesComplexTypeSequence::getSamplesTable, nl.ixvodex.fews.castor.ExternalTablesComplexTypeSequence::setSamplesTable, nl.ixvodex.fews.castor.SamplesTableComplexType::new));
        elemDesc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        elemDesc.setMultivalued(false);
        addFieldDescriptor(elemDesc);
	  elemDesc.setValidator(new org.exolab.castor.xml.FieldValidator());
        // -- _externalTablesComplexTypeSequenceSequence3
        elemDesc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ExternalTablesComplexTypeSequenceSequence3.class, "_externalTablesComplexTypeSequenceSequence3", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        // The third and final group is handled as a container like the first two, so its elements
        // close the sequence.
        elemDesc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(nl.ixvodex.fews.castor.ExternalTablesComplexTypeSequence::getExternalTablesComplexTypeSequenceSequence3, nl.ixvodex.fews.castor.ExternalTablesComplexTypeSequence::setExternalTablesComplexTypeSequenceSequence3, nl.ixvodex.fews.castor.ExternalTablesComplexTypeSequenceSequence3::new));
        elemDesc.setContainer(true);
        elemDesc.setClassDescriptor(new nl.ixvodex.fews.castor.ExternalTablesComplexTypeSequenceSequence3Descriptor());
        elemDesc.setMultivalued(false);
        addFieldDescriptor(elemDesc);
	  elemDesc.setValidator(new org.exolab.castor.xml.FieldValidator());
    }

    // -----------/
    // - Methods -
    // -----------/

    public org.exolab.castor.mapping.AccessMode getAccessMode()
    {
        return null;
    }

    public org.exolab.castor.mapping.ClassDescriptor getExtends()
    {
        // No parent descriptor, so every mapped field comes from this class's constructor.
        return null;
    }

    public org.exolab.castor.mapping.FieldDescriptor getIdentity()
    {
        return identity;
    }

    public java.lang.Class getJavaClass()
    {
        // Binds this descriptor to the bean class, which Castor uses to create and cast instances.
        return nl.ixvodex.fews.castor.ExternalTablesComplexTypeSequence.class;
    }

    public java.lang.String getNameSpacePrefix()
    {
        return nsPrefix;
    }

    public java.lang.String getNameSpaceURI()
    {
        return nsURI;
    }

    public org.exolab.castor.xml.TypeValidator getValidator()
    {
        // The descriptor acts as its own TypeValidator, so validating a bean checks the field
        // validators registered in the constructor.
        return this;
    }

    public java.lang.String getXMLName()
    {
        return xmlName;
    }

}
