package nl.ixvodex.fews.castor;

/**
 * Class LocationComplexTypeSequenceDescriptor: the XML form of LocationComplexTypeSequence (id, name, value, version and label
 * as attributes, the other fields as elements, as in the other descriptors of this package).
 */
public class LocationComplexTypeSequenceDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public LocationComplexTypeSequenceDescriptor() {
        super();
        setXMLName("LocationComplexTypeSequence");
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.LocationComplexTypeSequence.class;
    }
}
