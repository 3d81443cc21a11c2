package nl.ixvodex.fews.castor;

/**
 * Class TimeSeriesStatisticalFunctionsComplexTypeDescriptor: the XML form of TimeSeriesStatisticalFunctionsComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class TimeSeriesStatisticalFunctionsComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public TimeSeriesStatisticalFunctionsComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("TimeSeriesStatisticalFunctionsComplexType");
        // Marks the content as a sequence, so the order of the addFieldDescriptor calls below is
        // the expected element order.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _statisticalFunctionList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSeriesStatisticalFunctionComplexType.class, "_statisticalFunctionList", "statisticalFunction", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<TimeSeriesStatisticalFunctionsComplexType, nl.ixvodex.fews.castor.TimeSeriesStatisticalFunctionComplexType>(TimeSeriesStatisticalFunctionsComplexType::getStatisticalFunction, TimeSeriesStatisticalFunctionsComplexType::addStatisticalFunction, nl.ixvodex.fews.castor.TimeSeriesStatisticalFunctionComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Multivalued: each statisticalFunction element becomes one more list entry through
        // addStatisticalFunction instead of replacing a single value.
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        // Ties this descriptor to the bean class; the handler above uses method references on that
        // same class, so the two must change together.
        return nl.ixvodex.fews.castor.TimeSeriesStatisticalFunctionsComplexType.class;
    }
}
