/*
 * Tells Castor how SeriesComparisonCheckComplexType maps to XML. The constructor registers one
 * field descriptor per bound field, and the order of the addFieldDescriptor calls matters because
 * the compositor is set to a sequence. Each descriptor pairs a Java field name with an XML name
 * and node type, plus a handler built from method references to the bound class's getter and
 * setter, or its getter and adder for lists. Only id is an attribute; the other fields are
 * elements, and all of them except the log event group are placed in the fews namespace.
 */
package nl.ixvodex.fews.castor;

/**
 * Class SeriesComparisonCheckComplexTypeDescriptor: the XML form of SeriesComparisonCheckComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class SeriesComparisonCheckComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public SeriesComparisonCheckComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("SeriesComparisonCheckComplexType");
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _id
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_id", "id", org.exolab.castor.xml.NodeType.Attribute);
        // The attribute descriptor gets no namespace URI, unlike the element descriptors that
        // follow.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(SeriesComparisonCheckComplexType::getId, SeriesComparisonCheckComplexType::setId));
        // Immutable is set on the String and enum fields only; the list of variable definitions
        // and the log event group, whose values are complex objects, leave it unset.
        desc.setImmutable(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _variableDefinitionList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.SecondaryValidationVariableDefinitionComplexType.class, "_variableDefinitionList", "variableDefinition", org.exolab.castor.xml.NodeType.Element);
        // On unmarshalling, each variableDefinition element becomes a new instance from the
        // constructor reference and is appended through addVariableDefinition. On marshalling, the
        // array from getVariableDefinition is written out one element per entry.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<SeriesComparisonCheckComplexType, nl.ixvodex.fews.castor.SecondaryValidationVariableDefinitionComplexType>(SeriesComparisonCheckComplexType::getVariableDefinition, SeriesComparisonCheckComplexType::addVariableDefinition, nl.ixvodex.fews.castor.SecondaryValidationVariableDefinitionComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _expression
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_expression", "expression", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(SeriesComparisonCheckComplexType::getExpression, SeriesComparisonCheckComplexType::setExpression));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _validatingVariableIdList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_validatingVariableIdList", "validatingVariableId", org.exolab.castor.xml.NodeType.Element);
        // No constructor reference is passed here, because the values are Strings; each
        // validatingVariableId element's text goes to addValidatingVariableId in document order.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<SeriesComparisonCheckComplexType, java.lang.String>(SeriesComparisonCheckComplexType::getValidatingVariableId, SeriesComparisonCheckComplexType::addValidatingVariableId));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _outputFlag
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.types.FlagEnumStringType.class, "_outputFlag", "outputFlag", org.exolab.castor.xml.NodeType.Element);
        // The enum handler wraps the plain getter and setter and converts between the element text
        // and FlagEnumStringType, the class given as its first argument.
        desc.setHandler(new org.exolab.castor.xml.handlers.EnumFieldHandler(nl.ixvodex.fews.castor.types.FlagEnumStringType.class, new org.exolab.castor.xml.XmlFieldGetterSetter(SeriesComparisonCheckComplexType::getOutputFlag, SeriesComparisonCheckComplexType::setOutputFlag)));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _outputMode
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.types.SecondaryValidationOutputModeEnumStringType.class, "_outputMode", "outputMode", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.handlers.EnumFieldHandler(nl.ixvodex.fews.castor.types.SecondaryValidationOutputModeEnumStringType.class, new org.exolab.castor.xml.XmlFieldGetterSetter(SeriesComparisonCheckComplexType::getOutputMode, SeriesComparisonCheckComplexType::setOutputMode)));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _logEventGroup
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.LogEventGroup.class, "_logEventGroup", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        // This field has no element of its own: it is marked as a container, so the fields
        // described by LogEventGroupDescriptor are read and written directly inside this type's
        // element. The placeholder XML name is therefore never used as a tag. When reading, a
        // LogEventGroup is created through the constructor reference if the getter returns none.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(SeriesComparisonCheckComplexType::getLogEventGroup, SeriesComparisonCheckComplexType::setLogEventGroup, nl.ixvodex.fews.castor.LogEventGroup::new));
        desc.setContainer(true);
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.LogEventGroupDescriptor());
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _className
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_className", "className", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(SeriesComparisonCheckComplexType::getClassName, SeriesComparisonCheckComplexType::setClassName));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // Returns no access mode, like the other descriptors in this package.
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        // Links this descriptor to the class it binds; the method references above must refer to
        // the same class.
        return nl.ixvodex.fews.castor.SeriesComparisonCheckComplexType.class;
    }
}
