/*
 * Tells Castor how a Tab2ComplexType maps to XML in the fews namespace. The constructor registers
 * four child elements, tabName, aggregationTimeStep, columnWidth and siteColumnWidth, and binds
 * each to the bean through method references to its accessors. Castor reads these field
 * descriptors when marshalling or unmarshalling, and getJavaClass links the descriptor back to the
 * bean class.
 */
package nl.ixvodex.fews.castor;

/**
 * Class Tab2ComplexTypeDescriptor: the XML form of Tab2ComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class Tab2ComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public Tab2ComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("Tab2ComplexType");
        // Declares the children as a sequence, so the order of the addFieldDescriptor calls below
        // is the order in which the elements are expected.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _tabName
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_tabName", "tabName", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(Tab2ComplexType::getTabName, Tab2ComplexType::setTabName));
        // Marks the String value as immutable, so it is replaced whole through setTabName rather
        // than changed in place.
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _aggregationTimeStep
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeStepComplexType.class, "_aggregationTimeStep", "aggregationTimeStep", org.exolab.castor.xml.NodeType.Element);
        // The extra TimeStepComplexType::new lets the handler create an empty nested object for
        // the aggregationTimeStep element; unlike tabName this field is not marked immutable,
        // since the nested object has fields of its own.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(Tab2ComplexType::getAggregationTimeStep, Tab2ComplexType::setAggregationTimeStep, nl.ixvodex.fews.castor.TimeStepComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _columnWidth
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(boolean.class, "_columnWidth", "columnWidth", org.exolab.castor.xml.NodeType.Element);
        // hasColumnWidth is passed as well because a boolean field cannot be null: before
        // setColumnWidth runs, both getColumnWidth and hasColumnWidth return false, so only the
        // flag tells an unset value from an explicit false; no delete method is passed, unlike the
        // optional handler in TabLayoutComplexTypeDescriptor.
        desc.setHandler(new org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter(Tab2ComplexType::getColumnWidth, Tab2ComplexType::hasColumnWidth, Tab2ComplexType::setColumnWidth));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _siteColumnWidth
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(boolean.class, "_siteColumnWidth", "siteColumnWidth", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter(Tab2ComplexType::getSiteColumnWidth, Tab2ComplexType::hasSiteColumnWidth, Tab2ComplexType::setSiteColumnWidth));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.Tab2ComplexType.class;
    }
}
