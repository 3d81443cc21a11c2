/*
 * Describes to Castor the XML form of RegularGridComplexTypeChoice2Sequence2, a sequence of three
 * string elements in the fews namespace: zBottomMapLayerName, zMapLayerName and zTopMapLayerName.
 * Each element is bound through a getter and setter pair on the target class, and they are written
 * in the order they are registered.
 */
package nl.ixvodex.fews.castor;

/**
 * Class RegularGridComplexTypeChoice2Sequence2Descriptor: the XML form of RegularGridComplexTypeChoice2Sequence2: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class RegularGridComplexTypeChoice2Sequence2Descriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public RegularGridComplexTypeChoice2Sequence2Descriptor() {
        super();
        setXMLName("RegularGridComplexTypeChoice2Sequence2");
        // As a sequence, the order of the addFieldDescriptor calls below is the element order, so
        // reordering the three blocks changes the XML written.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _zBottomMapLayerName
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_zBottomMapLayerName", "zBottomMapLayerName", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(RegularGridComplexTypeChoice2Sequence2::getZBottomMapLayerName, RegularGridComplexTypeChoice2Sequence2::setZBottomMapLayerName));
        // A String is immutable, so the whole value is passed through the setter rather than
        // changed in place.
        desc.setImmutable(true);
        // The element is qualified with the fews namespace, while this descriptor sets no
        // namespace for its own XML name.
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _zMapLayerName
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_zMapLayerName", "zMapLayerName", org.exolab.castor.xml.NodeType.Element);
        // Same string binding as zBottomMapLayerName, for the middle layer name.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(RegularGridComplexTypeChoice2Sequence2::getZMapLayerName, RegularGridComplexTypeChoice2Sequence2::setZMapLayerName));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _zTopMapLayerName
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_zTopMapLayerName", "zTopMapLayerName", org.exolab.castor.xml.NodeType.Element);
        // Same string binding again, for the top layer name, which closes the sequence.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(RegularGridComplexTypeChoice2Sequence2::getZTopMapLayerName, RegularGridComplexTypeChoice2Sequence2::setZTopMapLayerName));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // Null leaves the access mode unspecified.
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        // Ties this descriptor to the class whose accessors the three handlers use.
        return nl.ixvodex.fews.castor.RegularGridComplexTypeChoice2Sequence2.class;
    }
}
