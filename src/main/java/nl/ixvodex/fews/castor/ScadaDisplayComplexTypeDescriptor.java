/*
 * Describes to Castor how a ScadaDisplayComplexType is read from and written to XML in the
 * package's namespace. The constructor registers one field descriptor per bean property, and each
 * is wired to the bean's getter with either its setter or its add method. All six fields are child
 * elements: two single strings come first, followed by four repeatable lists of nested objects.
 * The two overrides tie the descriptor to the bean class and leave its access mode unset.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ScadaDisplayComplexTypeDescriptor: the XML form of ScadaDisplayComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class ScadaDisplayComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public ScadaDisplayComplexTypeDescriptor() {
        super();
        // Namespace and XML name are stored through the base-class setters, so the inherited
        // getters report them and this class needs no fields of its own for them.
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("ScadaDisplayComplexType");
        // With a sequence compositor, Castor expects the child elements in the order of the
        // addFieldDescriptor calls below, so moving a block changes the element order it accepts.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _displayName
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_displayName", "displayName", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ScadaDisplayComplexType::getDisplayName, ScadaDisplayComplexType::setDisplayName));
        // Immutable means a change to this field produces a new value passed to the setter, not an
        // edit of the existing String.
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        // Every field in this class gets a plain FieldValidator, and no occurrence bounds or type
        // validator are set on it here.
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _backgroundColor
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_backgroundColor", "backgroundColor", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ScadaDisplayComplexType::getBackgroundColor, ScadaDisplayComplexType::setBackgroundColor));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _dateFormatList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ScadaDateFormatComplexType.class, "_dateFormatList", "dateFormat", org.exolab.castor.xml.NodeType.Element);
        // The XML name is the singular dateFormat while the field is a list: each dateFormat
        // element becomes one ScadaDateFormatComplexType passed to addDateFormat, and
        // getDateFormat supplies the entries when writing. Unlike the string handlers, this one
        // also receives the item type's constructor reference.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<ScadaDisplayComplexType, nl.ixvodex.fews.castor.ScadaDateFormatComplexType>(ScadaDisplayComplexType::getDateFormat, ScadaDisplayComplexType::addDateFormat, nl.ixvodex.fews.castor.ScadaDateFormatComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Multivalued lets any number of dateFormat elements map to this one field instead of a
        // single value.
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _numberFormatList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ScadaNumberFormatComplexType.class, "_numberFormatList", "numberFormat", org.exolab.castor.xml.NodeType.Element);
        // numberFormat elements follow the same list pattern, and each maps to a
        // ScadaNumberFormatComplexType, whose descriptor writes id and pattern as attributes.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<ScadaDisplayComplexType, nl.ixvodex.fews.castor.ScadaNumberFormatComplexType>(ScadaDisplayComplexType::getNumberFormat, ScadaDisplayComplexType::addNumberFormat, nl.ixvodex.fews.castor.ScadaNumberFormatComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _variableList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ScadaVariableDefinitionComplexType.class, "_variableList", "variable", org.exolab.castor.xml.NodeType.Element);
        // variable elements map to ScadaVariableDefinitionComplexType items held behind
        // getVariable and addVariable.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<ScadaDisplayComplexType, nl.ixvodex.fews.castor.ScadaVariableDefinitionComplexType>(ScadaDisplayComplexType::getVariable, ScadaDisplayComplexType::addVariable, nl.ixvodex.fews.castor.ScadaVariableDefinitionComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _scadaPanelList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ScadaPanelComplexType.class, "_scadaPanelList", "scadaPanel", org.exolab.castor.xml.NodeType.Element);
        // scadaPanel elements map to ScadaPanelComplexType, the class described by
        // ScadaPanelComplexTypeDescriptor.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<ScadaDisplayComplexType, nl.ixvodex.fews.castor.ScadaPanelComplexType>(ScadaDisplayComplexType::getScadaPanel, ScadaDisplayComplexType::addScadaPanel, nl.ixvodex.fews.castor.ScadaPanelComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _transformationList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TransformationFunctionComplexType.class, "_transformationList", "transformation", org.exolab.castor.xml.NodeType.Element);
        // transformation elements come last in the sequence, and each maps to a
        // TransformationFunctionComplexType.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<ScadaDisplayComplexType, nl.ixvodex.fews.castor.TransformationFunctionComplexType>(ScadaDisplayComplexType::getTransformation, ScadaDisplayComplexType::addTransformation, nl.ixvodex.fews.castor.TransformationFunctionComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // Null leaves no access mode set for this class.
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        // Tells Castor which bean class this descriptor builds when reading and inspects when
        // writing.
        return nl.ixvodex.fews.castor.ScadaDisplayComplexType.class;
    }
}
