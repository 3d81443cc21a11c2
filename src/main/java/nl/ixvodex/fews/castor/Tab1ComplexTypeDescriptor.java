/*
 * Maps Tab1ComplexType to a fews-namespace XML sequence of ten fields: description, tabName, a
 * first choice group, columnVariable, aggregationTimeStep, displayThresholdName, a second choice
 * group, columnHeaderToolTipText, columnWidth and siteColumnWidth. The two choice groups are
 * container fields with no element of their own; their children, described by
 * Tab1ComplexTypeChoiceDescriptor and Tab1ComplexTypeChoice2Descriptor, sit directly inside the
 * tab element at that point in the sequence. Primitive fields use handlers that pair the value
 * with a has check, so a set value can be told apart from the primitive default.
 */
package nl.ixvodex.fews.castor;

/**
 * Class Tab1ComplexTypeDescriptor: the XML form of Tab1ComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class Tab1ComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public Tab1ComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("Tab1ComplexType");
        // Sequence compositor: the order of the addFieldDescriptor calls below is the element
        // order, so inserting a field elsewhere changes the expected XML.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _description
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_description", "description", org.exolab.castor.xml.NodeType.Element);
        // Single-valued String through getter and setter; immutable because the String is replaced
        // whole.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(Tab1ComplexType::getDescription, Tab1ComplexType::setDescription));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _tabName
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_tabName", "tabName", org.exolab.castor.xml.NodeType.Element);
        // tabName follows description in the sequence, with the same handler form.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(Tab1ComplexType::getTabName, Tab1ComplexType::setTabName));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _tab1ComplexTypeChoice
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.Tab1ComplexTypeChoice.class, "_tab1ComplexTypeChoice", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        // The handler gets and sets the choice object and creates one through
        // Tab1ComplexTypeChoice::new; the XML name above is a placeholder that is not meant to be
        // used because this field is a container.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(Tab1ComplexType::getTab1ComplexTypeChoice, Tab1ComplexType::setTab1ComplexTypeChoice, nl.ixvodex.fews.castor.Tab1ComplexTypeChoice::new));
        // Container: no wrapping element, so columnHeader or dateTimeFormattingString appears
        // directly at this position in the tab's sequence.
        desc.setContainer(true);
        // The nested descriptor supplies the choice group's own fields and its choice compositor.
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.Tab1ComplexTypeChoiceDescriptor());
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _columnVariable
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_columnVariable", "columnVariable", org.exolab.castor.xml.NodeType.Element);
        // Plain text element placed after the first choice group.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(Tab1ComplexType::getColumnVariable, Tab1ComplexType::setColumnVariable));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _aggregationTimeStep
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeStepComplexType.class, "_aggregationTimeStep", "aggregationTimeStep", org.exolab.castor.xml.NodeType.Element);
        // Complex element: the handler is given TimeStepComplexType::new as the factory for the
        // aggregationTimeStep object.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(Tab1ComplexType::getAggregationTimeStep, Tab1ComplexType::setAggregationTimeStep, nl.ixvodex.fews.castor.TimeStepComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _displayThresholdName
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(boolean.class, "_displayThresholdName", "displayThresholdName", org.exolab.castor.xml.NodeType.Element);
        // Primitive boolean handled with get, has and set references and no delete reference,
        // unlike the two int widths below; its validator sets no minimum.
        desc.setHandler(new org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter(Tab1ComplexType::getDisplayThresholdName, Tab1ComplexType::hasDisplayThresholdName, Tab1ComplexType::setDisplayThresholdName));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _tab1ComplexTypeChoice2
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.Tab1ComplexTypeChoice2.class, "_tab1ComplexTypeChoice2", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        // Second choice group, the same container pattern as the first, backed by
        // Tab1ComplexTypeChoice2 and its descriptor.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(Tab1ComplexType::getTab1ComplexTypeChoice2, Tab1ComplexType::setTab1ComplexTypeChoice2, nl.ixvodex.fews.castor.Tab1ComplexTypeChoice2::new));
        desc.setContainer(true);
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.Tab1ComplexTypeChoice2Descriptor());
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _columnHeaderToolTipText
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_columnHeaderToolTipText", "columnHeaderToolTipText", org.exolab.castor.xml.NodeType.Element);
        // Text element following the second choice group.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(Tab1ComplexType::getColumnHeaderToolTipText, Tab1ComplexType::setColumnHeaderToolTipText));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _columnWidth
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(int.class, "_columnWidth", "columnWidth", org.exolab.castor.xml.NodeType.Element);
        // Optional int: get, has, set and delete references, so the has check lets a missing
        // columnWidth be told apart from a stored 0.
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(Tab1ComplexType::getColumnWidth, Tab1ComplexType::hasColumnWidth, Tab1ComplexType::setColumnWidth, Tab1ComplexType::deleteColumnWidth));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _siteColumnWidth
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(int.class, "_siteColumnWidth", "siteColumnWidth", org.exolab.castor.xml.NodeType.Element);
        // Same optional-int handling as columnWidth; it is the final element of the sequence.
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(Tab1ComplexType::getSiteColumnWidth, Tab1ComplexType::hasSiteColumnWidth, Tab1ComplexType::setSiteColumnWidth, Tab1ComplexType::deleteSiteColumnWidth));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // Returns null: no access mode declared for this class.
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        // The class whose instances this descriptor reads and writes.
        return nl.ixvodex.fews.castor.Tab1ComplexType.class;
    }
}
