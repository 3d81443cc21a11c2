/*
 * Describes to Castor how StatisticsPeriodicChoiceComplexType maps to XML in the fews namespace.
 * The constructor adds eight child elements: mean, max, min, sum, median, standardDeviation,
 * variance and quartile. Each is bound to the bean's accessors by method references and gets a
 * constructor reference for creating the nested object on reading. This descriptor extends
 * XMLClassDescriptorImpl directly, so it involves no className field and no parent function
 * descriptor. getJavaClass names the bean class Castor builds.
 */
package nl.ixvodex.fews.castor;

/**
 * Class StatisticsPeriodicChoiceComplexTypeDescriptor: the XML form of StatisticsPeriodicChoiceComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class StatisticsPeriodicChoiceComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public StatisticsPeriodicChoiceComplexTypeDescriptor() {
        super();
        // Namespace and XML name are set through the base class setters here, instead of being
        // held in fields that overridden getters read.
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("StatisticsPeriodicChoiceComplexType");
        // Sequence compositor: children that are present are expected in the order added below,
        // from mean through quartile.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _mean
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.StatisticsPeriodicComplexType.class, "_mean", "mean", org.exolab.castor.xml.NodeType.Element);
        // The third argument, the StatisticsPeriodicComplexType constructor, supplies the object
        // Castor fills when it meets a mean element.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(StatisticsPeriodicChoiceComplexType::getMean, StatisticsPeriodicChoiceComplexType::setMean, nl.ixvodex.fews.castor.StatisticsPeriodicComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        // A plain FieldValidator with no minOccurs set, and setRequired is never called, so mean
        // may be absent.
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _max
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.StatisticsPeriodicComplexType.class, "_max", "max", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(StatisticsPeriodicChoiceComplexType::getMax, StatisticsPeriodicChoiceComplexType::setMax, nl.ixvodex.fews.castor.StatisticsPeriodicComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        // Same optional setup as mean, so max may stay null on the bean.
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _min
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.StatisticsPeriodicComplexType.class, "_min", "min", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(StatisticsPeriodicChoiceComplexType::getMin, StatisticsPeriodicChoiceComplexType::setMin, nl.ixvodex.fews.castor.StatisticsPeriodicComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _sum
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.StatisticsPeriodicComplexType.class, "_sum", "sum", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(StatisticsPeriodicChoiceComplexType::getSum, StatisticsPeriodicChoiceComplexType::setSum, nl.ixvodex.fews.castor.StatisticsPeriodicComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _median
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.StatisticsPeriodicComplexType.class, "_median", "median", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(StatisticsPeriodicChoiceComplexType::getMedian, StatisticsPeriodicChoiceComplexType::setMedian, nl.ixvodex.fews.castor.StatisticsPeriodicComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _standardDeviation
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.StatisticsPeriodicComplexType.class, "_standardDeviation", "standardDeviation", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(StatisticsPeriodicChoiceComplexType::getStandardDeviation, StatisticsPeriodicChoiceComplexType::setStandardDeviation, nl.ixvodex.fews.castor.StatisticsPeriodicComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _variance
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.StatisticsPeriodicComplexType.class, "_variance", "variance", org.exolab.castor.xml.NodeType.Element);
        // variance uses the same bean type as standardDeviation, so the two differ only by element
        // name.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(StatisticsPeriodicChoiceComplexType::getVariance, StatisticsPeriodicChoiceComplexType::setVariance, nl.ixvodex.fews.castor.StatisticsPeriodicComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _quartile
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.StatisticsPeriodicQuartileComplexType.class, "_quartile", "quartile", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(StatisticsPeriodicChoiceComplexType::getQuartile, StatisticsPeriodicChoiceComplexType::setQuartile, nl.ixvodex.fews.castor.StatisticsPeriodicQuartileComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        // Like the others, quartile is optional, so an instance with every field null has no
        // required child to miss.
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // Returns null because this descriptor defines no access mode.
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        // This is the class Castor instantiates when it reads a
        // StatisticsPeriodicChoiceComplexType element through this descriptor.
        return nl.ixvodex.fews.castor.StatisticsPeriodicChoiceComplexType.class;
    }
}
