package nl.ixvodex.fews.castor;

/**
 * Class FilterTimeSeriesSetsComplexTypeDescriptor: the XML form of FilterTimeSeriesSetsComplexType (id, name, value, version and label
 * as attributes, the other fields as elements, as in the other descriptors of this package).
 */
public class FilterTimeSeriesSetsComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public FilterTimeSeriesSetsComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("FilterTimeSeriesSetsComplexType");
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.FilterTimeSeriesSetsComplexType.class;
    }
}
