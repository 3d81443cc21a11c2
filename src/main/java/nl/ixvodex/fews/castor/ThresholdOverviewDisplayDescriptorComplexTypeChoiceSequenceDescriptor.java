package nl.ixvodex.fews.castor;

/**
 * Class ThresholdOverviewDisplayDescriptorComplexTypeChoiceSequenceDescriptor: the XML form of ThresholdOverviewDisplayDescriptorComplexTypeChoiceSequence: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class ThresholdOverviewDisplayDescriptorComplexTypeChoiceSequenceDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public ThresholdOverviewDisplayDescriptorComplexTypeChoiceSequenceDescriptor() {
        super();
        setXMLName("ThresholdOverviewDisplayDescriptorComplexTypeChoiceSequence");
        // Sequence compositor: the seven elements are expected in the registration order below.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _forecastTime
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ForecastTimeComplexType.class, "_forecastTime", "forecastTime", org.exolab.castor.xml.NodeType.Element);
        // forecastTime is read into a new ForecastTimeComplexType made by the constructor
        // reference and passed to setForecastTime. Writing reads it back through getForecastTime.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ThresholdOverviewDisplayDescriptorComplexTypeChoiceSequence::getForecastTime, ThresholdOverviewDisplayDescriptorComplexTypeChoiceSequence::setForecastTime, nl.ixvodex.fews.castor.ForecastTimeComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _attributeNoCrossing
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ThresholdOverviewAttributeComplexType.class, "_attributeNoCrossing", "attributeNoCrossing", org.exolab.castor.xml.NodeType.Element);
        // attributeNoCrossing and attributeMissingValues share one type,
        // ThresholdOverviewAttributeComplexType, and differ only by element name and accessor
        // pair. Within each one, the attribute map id and value come before color and text,
        // because of that type's two container fields.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ThresholdOverviewDisplayDescriptorComplexTypeChoiceSequence::getAttributeNoCrossing, ThresholdOverviewDisplayDescriptorComplexTypeChoiceSequence::setAttributeNoCrossing, nl.ixvodex.fews.castor.ThresholdOverviewAttributeComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _attributeMissingValues
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ThresholdOverviewAttributeComplexType.class, "_attributeMissingValues", "attributeMissingValues", org.exolab.castor.xml.NodeType.Element);
        // Same type as attributeNoCrossing, so an attributeMissingValues element is parsed by the
        // same nested descriptor and reaches this object only through setAttributeMissingValues.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ThresholdOverviewDisplayDescriptorComplexTypeChoiceSequence::getAttributeMissingValues, ThresholdOverviewDisplayDescriptorComplexTypeChoiceSequence::setAttributeMissingValues, nl.ixvodex.fews.castor.ThresholdOverviewAttributeComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _tab1
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.Tab1ComplexType.class, "_tab1", "tab1", org.exolab.castor.xml.NodeType.Element);
        // Each of the four tab fields has its own type, Tab1ComplexType to Tab4ComplexType. All
        // four are single-valued, so each field stores at most one object.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ThresholdOverviewDisplayDescriptorComplexTypeChoiceSequence::getTab1, ThresholdOverviewDisplayDescriptorComplexTypeChoiceSequence::setTab1, nl.ixvodex.fews.castor.Tab1ComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _tab2
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.Tab2ComplexType.class, "_tab2", "tab2", org.exolab.castor.xml.NodeType.Element);
        // tab2 uses the same handler pattern; its place between tab1 and tab3 comes from where it
        // is registered.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ThresholdOverviewDisplayDescriptorComplexTypeChoiceSequence::getTab2, ThresholdOverviewDisplayDescriptorComplexTypeChoiceSequence::setTab2, nl.ixvodex.fews.castor.Tab2ComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _tab3
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.Tab3ComplexType.class, "_tab3", "tab3", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ThresholdOverviewDisplayDescriptorComplexTypeChoiceSequence::getTab3, ThresholdOverviewDisplayDescriptorComplexTypeChoiceSequence::setTab3, nl.ixvodex.fews.castor.Tab3ComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _tab4
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.Tab4ComplexType.class, "_tab4", "tab4", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ThresholdOverviewDisplayDescriptorComplexTypeChoiceSequence::getTab4, ThresholdOverviewDisplayDescriptorComplexTypeChoiceSequence::setTab4, nl.ixvodex.fews.castor.Tab4ComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        // Registered last, so tab4 is the final element of the sequence.
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // No access mode is declared.
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        // Binds this descriptor to ThresholdOverviewDisplayDescriptorComplexTypeChoiceSequence,
        // whose accessors the handlers above call.
        return nl.ixvodex.fews.castor.ThresholdOverviewDisplayDescriptorComplexTypeChoiceSequence.class;
    }
}
