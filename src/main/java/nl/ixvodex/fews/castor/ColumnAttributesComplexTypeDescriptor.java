/*
 * Builds the Castor XML class descriptor for ColumnAttributesComplexType in the fews namespace.
 * Nine field descriptors each pair an XML name and node kind with the type's getter and setter
 * method references. variableId, columnName, multiplier and divider are attributes;
 * attributeMapId, analyse, display, userUnit and incrementer are elements. Unlike the other
 * descriptors in this package, it stores its namespace and name through inherited setters rather
 * than its own fields, and overrides just two methods.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ColumnAttributesComplexTypeDescriptor: the XML form of ColumnAttributesComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class ColumnAttributesComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public ColumnAttributesComplexTypeDescriptor() {
        super();
        // Set through the superclass, so this class keeps no _nsURI or _xmlName fields of its own.
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("ColumnAttributesComplexType");
        // Sequence order applies to the element fields in the order they are added below:
        // attributeMapId, analyse, display, userUnit, then incrementer.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _variableId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_variableId", "variableId", org.exolab.castor.xml.NodeType.Attribute);
        // Strings are read and written through the bound method references; setImmutable marks the
        // value as a whole value, not an object to fill in.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ColumnAttributesComplexType::getVariableId, ColumnAttributesComplexType::setVariableId));
        desc.setImmutable(true);
        desc.setMultivalued(false);
        // Each field gets its own FieldValidator, and none sets min or max occurrences here.
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _columnName
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_columnName", "columnName", org.exolab.castor.xml.NodeType.Attribute);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ColumnAttributesComplexType::getColumnName, ColumnAttributesComplexType::setColumnName));
        desc.setImmutable(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _attributeMapId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_attributeMapId", "attributeMapId", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ColumnAttributesComplexType::getAttributeMapId, ColumnAttributesComplexType::setAttributeMapId));
        desc.setImmutable(true);
        // Element descriptors carry the namespace URI explicitly, while the attribute descriptors
        // are given none.
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _analyse
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(boolean.class, "_analyse", "analyse", org.exolab.castor.xml.NodeType.Element);
        // A boolean cannot be null, so presence is tracked by hasAnalyse and cleared by
        // deleteAnalyse, following the has-flag pattern that setOpaquenessPercentage and
        // deleteOpaquenessPercentage follow in ColoredBackgroundAreaComplexType.
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(ColumnAttributesComplexType::getAnalyse, ColumnAttributesComplexType::hasAnalyse, ColumnAttributesComplexType::setAnalyse, ColumnAttributesComplexType::deleteAnalyse));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _display
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(boolean.class, "_display", "display", org.exolab.castor.xml.NodeType.Element);
        // Same optional-primitive handling as analyse, using hasDisplay and deleteDisplay to track
        // presence.
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(ColumnAttributesComplexType::getDisplay, ColumnAttributesComplexType::hasDisplay, ColumnAttributesComplexType::setDisplay, ColumnAttributesComplexType::deleteDisplay));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _userUnit
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_userUnit", "userUnit", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ColumnAttributesComplexType::getUserUnit, ColumnAttributesComplexType::setUserUnit));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _multiplier
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(float.class, "_multiplier", "multiplier", org.exolab.castor.xml.NodeType.Attribute);
        // A float attribute: it uses the optional-primitive handler with a has/delete pair and,
        // unlike the String fields, is not marked immutable.
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(ColumnAttributesComplexType::getMultiplier, ColumnAttributesComplexType::hasMultiplier, ColumnAttributesComplexType::setMultiplier, ColumnAttributesComplexType::deleteMultiplier));
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _divider
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(float.class, "_divider", "divider", org.exolab.castor.xml.NodeType.Attribute);
        // Handled like multiplier: an optional float written as an attribute.
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(ColumnAttributesComplexType::getDivider, ColumnAttributesComplexType::hasDivider, ColumnAttributesComplexType::setDivider, ColumnAttributesComplexType::deleteDivider));
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _incrementer
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(float.class, "_incrementer", "incrementer", org.exolab.castor.xml.NodeType.Element);
        // Also an optional float, but written as a namespaced element, so it takes part in the
        // element sequence.
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(ColumnAttributesComplexType::getIncrementer, ColumnAttributesComplexType::hasIncrementer, ColumnAttributesComplexType::setIncrementer, ColumnAttributesComplexType::deleteIncrementer));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    /**
     * Returning null leaves no access mode specified for this class.
     */
    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // Null is returned, not an AccessMode value.
        return null;
    }

    /**
     * Binds this descriptor to ColumnAttributesComplexType, the Java class Castor maps to and from
     * the XML type named above.
     */
    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.ColumnAttributesComplexType.class;
    }
}
