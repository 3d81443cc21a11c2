package nl.ixvodex.fews.castor;

/**
 * Class ThresholdOverviewDisplayComplexTypeDescriptor: the XML form of ThresholdOverviewDisplayComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class ThresholdOverviewDisplayComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public ThresholdOverviewDisplayComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("ThresholdOverviewDisplayComplexType");
        // Order matters: description, inputVariable, displayDescriptor, general, columnAttributes.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _description
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_description", "description", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ThresholdOverviewDisplayComplexType::getDescription, ThresholdOverviewDisplayComplexType::setDescription));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _inputVariableList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.VariableComplexType.class, "_inputVariableList", "inputVariable", org.exolab.castor.xml.NodeType.Element);
        // For each inputVariable element, a new VariableComplexType is built and appended with
        // addInputVariable, so list order follows document order. getInputVariable supplies the
        // items when writing.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<ThresholdOverviewDisplayComplexType, nl.ixvodex.fews.castor.VariableComplexType>(ThresholdOverviewDisplayComplexType::getInputVariable, ThresholdOverviewDisplayComplexType::addInputVariable, nl.ixvodex.fews.castor.VariableComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _displayDescriptor
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ThresholdOverviewDisplayDescriptorComplexType.class, "_displayDescriptor", "displayDescriptor", org.exolab.castor.xml.NodeType.Element);
        // A single nested object: the constructor reference makes a fresh
        // ThresholdOverviewDisplayDescriptorComplexType for setDisplayDescriptor. With no
        // container flag, it keeps its own displayDescriptor element.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ThresholdOverviewDisplayComplexType::getDisplayDescriptor, ThresholdOverviewDisplayComplexType::setDisplayDescriptor, nl.ixvodex.fews.castor.ThresholdOverviewDisplayDescriptorComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _general
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ThresholdOverviewDisplayGeneralComplexType.class, "_general", "general", org.exolab.castor.xml.NodeType.Element);
        // Same single-object handler pattern for the general block, which also appears as an
        // element of its own named general.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ThresholdOverviewDisplayComplexType::getGeneral, ThresholdOverviewDisplayComplexType::setGeneral, nl.ixvodex.fews.castor.ThresholdOverviewDisplayGeneralComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _columnAttributesList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ColumnAttributesComplexType.class, "_columnAttributesList", "columnAttributes", org.exolab.castor.xml.NodeType.Element);
        // columnAttributes repeats like inputVariable: two elements yield two addColumnAttributes
        // calls, with the first element added first.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<ThresholdOverviewDisplayComplexType, nl.ixvodex.fews.castor.ColumnAttributesComplexType>(ThresholdOverviewDisplayComplexType::getColumnAttributes, ThresholdOverviewDisplayComplexType::addColumnAttributes, nl.ixvodex.fews.castor.ColumnAttributesComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // No access mode is declared.
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        // Binds this descriptor to ThresholdOverviewDisplayComplexType.
        return nl.ixvodex.fews.castor.ThresholdOverviewDisplayComplexType.class;
    }
}
