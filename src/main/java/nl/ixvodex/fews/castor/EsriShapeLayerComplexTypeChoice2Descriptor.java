package nl.ixvodex.fews.castor;

/**
 * Class EsriShapeLayerComplexTypeChoice2Descriptor: the XML form of EsriShapeLayerComplexTypeChoice2: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class EsriShapeLayerComplexTypeChoice2Descriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public EsriShapeLayerComplexTypeChoice2Descriptor() {
        super();
        setXMLName("EsriShapeLayerComplexTypeChoice2");
        setCompositorAsChoice();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.EsriShapeLayerComplexTypeChoice2.class;
    }
}
