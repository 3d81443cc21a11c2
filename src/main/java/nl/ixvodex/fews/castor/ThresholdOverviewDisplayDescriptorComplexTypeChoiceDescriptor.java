package nl.ixvodex.fews.castor;

/**
 * Class ThresholdOverviewDisplayDescriptorComplexTypeChoiceDescriptor: the XML form of ThresholdOverviewDisplayDescriptorComplexTypeChoice: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class ThresholdOverviewDisplayDescriptorComplexTypeChoiceDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public ThresholdOverviewDisplayDescriptorComplexTypeChoiceDescriptor() {
        super();
        setXMLName("ThresholdOverviewDisplayDescriptorComplexTypeChoice");
        // Choice compositor: content matches one of the two fields below, not a mix of both.
        setCompositorAsChoice();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _thresholdOverviewDisplayDescriptorComplexTypeChoiceSequence
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ThresholdOverviewDisplayDescriptorComplexTypeChoiceSequence.class, "_thresholdOverviewDisplayDescriptorComplexTypeChoiceSequence", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ThresholdOverviewDisplayDescriptorComplexTypeChoice::getThresholdOverviewDisplayDescriptorComplexTypeChoiceSequence, ThresholdOverviewDisplayDescriptorComplexTypeChoice::setThresholdOverviewDisplayDescriptorComplexTypeChoiceSequence, nl.ixvodex.fews.castor.ThresholdOverviewDisplayDescriptorComplexTypeChoiceSequence::new));
        // The sequence branch is a container, so forecastTime, tab1 and the other fields of the
        // sequence class appear directly inside the parent element. Their layout comes from the
        // descriptor set just after this.
        desc.setContainer(true);
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.ThresholdOverviewDisplayDescriptorComplexTypeChoiceSequenceDescriptor());
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _thresholdCrossingCountsTabList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ThresholdOverviewCrossingCountsTabComplexType.class, "_thresholdCrossingCountsTabList", "thresholdCrossingCountsTab", org.exolab.castor.xml.NodeType.Element);
        // Each thresholdCrossingCountsTab element creates a
        // ThresholdOverviewCrossingCountsTabComplexType and appends it with
        // addThresholdCrossingCountsTab, keeping document order.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<ThresholdOverviewDisplayDescriptorComplexTypeChoice, nl.ixvodex.fews.castor.ThresholdOverviewCrossingCountsTabComplexType>(ThresholdOverviewDisplayDescriptorComplexTypeChoice::getThresholdCrossingCountsTab, ThresholdOverviewDisplayDescriptorComplexTypeChoice::addThresholdCrossingCountsTab, nl.ixvodex.fews.castor.ThresholdOverviewCrossingCountsTabComplexType::new));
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
        return nl.ixvodex.fews.castor.ThresholdOverviewDisplayDescriptorComplexTypeChoice.class;
    }
}
