package nl.ixvodex.fews.castor;

/**
 * Class ThresholdOverviewAttributeComplexTypeDescriptor: the XML form of ThresholdOverviewAttributeComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class ThresholdOverviewAttributeComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public ThresholdOverviewAttributeComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("ThresholdOverviewAttributeComplexType");
        // Sequence compositor: the first container's content comes before the second's, so the
        // registration order below fixes the element order in the XML.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _thresholdOverviewAttributeComplexTypeSequence
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ThresholdOverviewAttributeComplexTypeSequence.class, "_thresholdOverviewAttributeComplexTypeSequence", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ThresholdOverviewAttributeComplexType::getThresholdOverviewAttributeComplexTypeSequence, ThresholdOverviewAttributeComplexType::setThresholdOverviewAttributeComplexTypeSequence, nl.ixvodex.fews.castor.ThresholdOverviewAttributeComplexTypeSequence::new));
        // As a container, the field adds its nested object's fields directly inside this element
        // instead of under a wrapper element of its own.
        desc.setContainer(true);
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.ThresholdOverviewAttributeComplexTypeSequenceDescriptor());
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _thresholdOverviewAttributeComplexTypeSequence2
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ThresholdOverviewAttributeComplexTypeSequence2.class, "_thresholdOverviewAttributeComplexTypeSequence2", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ThresholdOverviewAttributeComplexType::getThresholdOverviewAttributeComplexTypeSequence2, ThresholdOverviewAttributeComplexType::setThresholdOverviewAttributeComplexTypeSequence2, nl.ixvodex.fews.castor.ThresholdOverviewAttributeComplexTypeSequence2::new));
        desc.setContainer(true);
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.ThresholdOverviewAttributeComplexTypeSequence2Descriptor());
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // Returning null declares no access mode for this class.
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.ThresholdOverviewAttributeComplexType.class;
    }
}
