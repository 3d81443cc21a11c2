/*
 * Builds the Castor XML class descriptor for FlagsComparisonCheckComplexType in the constructor,
 * registering one field descriptor per field of that type. Each descriptor binds an XML name and
 * node kind to method references on the type, so marshalling reads values through its getters and
 * unmarshalling writes them back through its setters and adders. With the sequence compositor, the
 * order in which descriptors are added is the order in which the child elements are written:
 * variableDefinition, inputVariableId, outputVariableId, outputMode, the log event group, then
 * className.
 */
package nl.ixvodex.fews.castor;

/**
 * Class FlagsComparisonCheckComplexTypeDescriptor: the XML form of FlagsComparisonCheckComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class FlagsComparisonCheckComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public FlagsComparisonCheckComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("FlagsComparisonCheckComplexType");
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _id
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_id", "id", org.exolab.castor.xml.NodeType.Attribute);
        // The id attribute is read and written as a plain string through getId and setId; it is
        // the only field here mapped to an attribute.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(FlagsComparisonCheckComplexType::getId, FlagsComparisonCheckComplexType::setId));
        desc.setImmutable(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _variableDefinitionList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.SecondaryValidationVariableDefinitionComplexType.class, "_variableDefinitionList", "variableDefinition", org.exolab.castor.xml.NodeType.Element);
        // When unmarshalling, the list handler creates each element with the constructor reference
        // and appends it through addVariableDefinition, so list order follows document order. When
        // marshalling, it reads the whole list at once as the array from getVariableDefinition.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<FlagsComparisonCheckComplexType, nl.ixvodex.fews.castor.SecondaryValidationVariableDefinitionComplexType>(FlagsComparisonCheckComplexType::getVariableDefinition, FlagsComparisonCheckComplexType::addVariableDefinition, nl.ixvodex.fews.castor.SecondaryValidationVariableDefinitionComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _inputVariableIdList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_inputVariableIdList", "inputVariableId", org.exolab.castor.xml.NodeType.Element);
        // Unlike the variableDefinition list, no factory is passed here, because each entry is
        // just the element's text passed to addInputVariableId.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<FlagsComparisonCheckComplexType, java.lang.String>(FlagsComparisonCheckComplexType::getInputVariableId, FlagsComparisonCheckComplexType::addInputVariableId));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _outputVariableIdList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_outputVariableIdList", "outputVariableId", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<FlagsComparisonCheckComplexType, java.lang.String>(FlagsComparisonCheckComplexType::getOutputVariableId, FlagsComparisonCheckComplexType::addOutputVariableId));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _outputMode
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.types.SecondaryValidationOutputModeEnumStringType.class, "_outputMode", "outputMode", org.exolab.castor.xml.NodeType.Element);
        // EnumFieldHandler wraps the plain getter and setter so the element text is converted to
        // and from SecondaryValidationOutputModeEnumStringType. If the element is absent, the
        // type's constructor default of flags_and_logs remains.
        desc.setHandler(new org.exolab.castor.xml.handlers.EnumFieldHandler(nl.ixvodex.fews.castor.types.SecondaryValidationOutputModeEnumStringType.class, new org.exolab.castor.xml.XmlFieldGetterSetter(FlagsComparisonCheckComplexType::getOutputMode, FlagsComparisonCheckComplexType::setOutputMode)));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _logEventGroup
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.LogEventGroup.class, "_logEventGroup", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(FlagsComparisonCheckComplexType::getLogEventGroup, FlagsComparisonCheckComplexType::setLogEventGroup, nl.ixvodex.fews.castor.LogEventGroup::new));
        // The log event group is marked as a container and given its own LogEventGroupDescriptor,
        // so the fields of LogEventGroup are mapped by that descriptor. No namespace is set on
        // this descriptor, unlike the element fields above.
        desc.setContainer(true);
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.LogEventGroupDescriptor());
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _className
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_className", "className", org.exolab.castor.xml.NodeType.Element);
        // The type's constructor presets className, so a document without a className element
        // keeps that preset value.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(FlagsComparisonCheckComplexType::getClassName, FlagsComparisonCheckComplexType::setClassName));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // Returning null means this descriptor specifies no access mode of its own.
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        // Castor uses this class to match objects to this descriptor when marshalling and as the
        // type to create when unmarshalling.
        return nl.ixvodex.fews.castor.FlagsComparisonCheckComplexType.class;
    }
}
