package nl.ixvodex.fews.castor;

/**
 * Class ChartComplexTypeSequenceDescriptor: the XML form of ChartComplexTypeSequence: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class ChartComplexTypeSequenceDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public ChartComplexTypeSequenceDescriptor() {
        super();
        setXMLName("ChartComplexTypeSequence");
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.ChartComplexTypeSequence.class;
    }
}
