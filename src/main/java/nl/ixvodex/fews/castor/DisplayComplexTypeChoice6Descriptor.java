package nl.ixvodex.fews.castor;

/**
 * Class DisplayComplexTypeChoice6Descriptor: the XML form of DisplayComplexTypeChoice6: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class DisplayComplexTypeChoice6Descriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public DisplayComplexTypeChoice6Descriptor() {
        super();
        setXMLName("DisplayComplexTypeChoice6");
        setCompositorAsChoice();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _plotId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_plotId", "plotId", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(DisplayComplexTypeChoice6::getPlotId, DisplayComplexTypeChoice6::setPlotId));
        desc.setImmutable(true);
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
        return nl.ixvodex.fews.castor.DisplayComplexTypeChoice6.class;
    }
}
