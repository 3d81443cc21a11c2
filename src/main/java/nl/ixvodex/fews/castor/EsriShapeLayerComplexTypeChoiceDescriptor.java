package nl.ixvodex.fews.castor;

/**
 * Class EsriShapeLayerComplexTypeChoiceDescriptor: the XML form of EsriShapeLayerComplexTypeChoice: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class EsriShapeLayerComplexTypeChoiceDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public EsriShapeLayerComplexTypeChoiceDescriptor() {
        super();
        setXMLName("EsriShapeLayerComplexTypeChoice");
        setCompositorAsChoice();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.EsriShapeLayerComplexTypeChoice.class;
    }
}
