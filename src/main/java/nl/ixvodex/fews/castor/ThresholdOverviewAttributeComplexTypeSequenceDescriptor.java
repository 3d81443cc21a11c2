package nl.ixvodex.fews.castor;

/**
 * Class ThresholdOverviewAttributeComplexTypeSequenceDescriptor: the XML form of ThresholdOverviewAttributeComplexTypeSequence: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class ThresholdOverviewAttributeComplexTypeSequenceDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public ThresholdOverviewAttributeComplexTypeSequenceDescriptor() {
        super();
        setXMLName("ThresholdOverviewAttributeComplexTypeSequence");
        // Order: attributeMapId first, then attributeValue.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _attributeMapId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_attributeMapId", "attributeMapId", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ThresholdOverviewAttributeComplexTypeSequence::getAttributeMapId, ThresholdOverviewAttributeComplexTypeSequence::setAttributeMapId));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _attributeValue
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(float.class, "_attributeValue", "attributeValue", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ThresholdOverviewAttributeComplexTypeSequence::getAttributeValue, ThresholdOverviewAttributeComplexTypeSequence::setAttributeValue));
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
        return nl.ixvodex.fews.castor.ThresholdOverviewAttributeComplexTypeSequence.class;
    }
}
