package nl.ixvodex.fews.castor;

/**
 * Class ThresholdOverviewAttributeComplexTypeSequence2Descriptor: the XML form of ThresholdOverviewAttributeComplexTypeSequence2: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class ThresholdOverviewAttributeComplexTypeSequence2Descriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public ThresholdOverviewAttributeComplexTypeSequence2Descriptor() {
        super();
        setXMLName("ThresholdOverviewAttributeComplexTypeSequence2");
        // Sequence order means the color element comes before the text element.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _color
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_color", "color", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ThresholdOverviewAttributeComplexTypeSequence2::getColor, ThresholdOverviewAttributeComplexTypeSequence2::setColor));
        // Marked immutable, so a parsed String is handed over whole through setColor rather than
        // changed in place.
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _text
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_text", "text", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ThresholdOverviewAttributeComplexTypeSequence2::getText, ThresholdOverviewAttributeComplexTypeSequence2::setText));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // No access mode is declared here.
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.ThresholdOverviewAttributeComplexTypeSequence2.class;
    }
}
