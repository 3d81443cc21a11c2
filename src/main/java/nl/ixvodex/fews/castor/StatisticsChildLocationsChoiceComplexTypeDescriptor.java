/*
 * Describes StatisticsChildLocationsChoiceComplexType to Castor as an XML choice among fifteen
 * child elements in the package namespace, one per statistic. Each element is bound to the bean's
 * getter and setter and to a constructor for its child type. Eleven of them (kurtosis, max, mean,
 * median, min, rootMeanSquareError, rsquared, skewness, standardDeviation, sum and variance) share
 * StatisticsChildLocationsComplexType. Count, percentileExceedence, percentileNonExceedence and
 * quartile each have a type of their own. For the shared-type statistics, the element name tells
 * them apart, not the child type.
 */
package nl.ixvodex.fews.castor;

/**
 * Class StatisticsChildLocationsChoiceComplexTypeDescriptor: the XML form of StatisticsChildLocationsChoiceComplexType
 * (the element statisticsChildrenLocations of a transformation), one element per statistic, named as the fields.
 */
public class StatisticsChildLocationsChoiceComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public StatisticsChildLocationsChoiceComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("StatisticsChildLocationsChoiceComplexType");
        // Choice compositor: the fifteen elements below are alternatives, so a document carries
        // one statistic element rather than all of them in sequence.
        setCompositorAsChoice();
        // Reused for every block below. Each new XMLFieldDescriptorImpl is fully configured and
        // handed to addFieldDescriptor before the variable moves on to the next one.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _count
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.StatisticsChildLocationsCountComplexType.class, "_count", "count", org.exolab.castor.xml.NodeType.Element);
        // count is one of the four statistics with its own child type,
        // StatisticsChildLocationsCountComplexType. The constructor reference gives the handler a
        // new instance of it for a count element, and getCount and setCount move that instance to
        // and from the bean.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(StatisticsChildLocationsChoiceComplexType::getCount, StatisticsChildLocationsChoiceComplexType::setCount, nl.ixvodex.fews.castor.StatisticsChildLocationsCountComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Single-valued: a count element maps to one object, not a list.
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _kurtosis
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.StatisticsChildLocationsComplexType.class, "_kurtosis", "kurtosis", org.exolab.castor.xml.NodeType.Element);
        // From here on most blocks use the shared StatisticsChildLocationsComplexType. For
        // kurtosis the handler creates that shared type and stores it through setKurtosis, so only
        // the element name kurtosis, and the setter chosen from it, decide which statistic the
        // object stands for.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(StatisticsChildLocationsChoiceComplexType::getKurtosis, StatisticsChildLocationsChoiceComplexType::setKurtosis, nl.ixvodex.fews.castor.StatisticsChildLocationsComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _max
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.StatisticsChildLocationsComplexType.class, "_max", "max", org.exolab.castor.xml.NodeType.Element);
        // max uses the same shared type; the XML name max is what routes a max element to setMax
        // rather than to setKurtosis or setMean.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(StatisticsChildLocationsChoiceComplexType::getMax, StatisticsChildLocationsChoiceComplexType::setMax, nl.ixvodex.fews.castor.StatisticsChildLocationsComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _mean
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.StatisticsChildLocationsComplexType.class, "_mean", "mean", org.exolab.castor.xml.NodeType.Element);
        // An example of the routing: reading a mean element makes a new
        // StatisticsChildLocationsComplexType and passes it to setMean, while getMean supplies the
        // object that is written back as mean.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(StatisticsChildLocationsChoiceComplexType::getMean, StatisticsChildLocationsChoiceComplexType::setMean, nl.ixvodex.fews.castor.StatisticsChildLocationsComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _median
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.StatisticsChildLocationsComplexType.class, "_median", "median", org.exolab.castor.xml.NodeType.Element);
        // median follows the shared-type pattern; its element name and accessor pair are the only
        // things that differ from the mean block.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(StatisticsChildLocationsChoiceComplexType::getMedian, StatisticsChildLocationsChoiceComplexType::setMedian, nl.ixvodex.fews.castor.StatisticsChildLocationsComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _min
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.StatisticsChildLocationsComplexType.class, "_min", "min", org.exolab.castor.xml.NodeType.Element);
        // min closes the first run of shared-type statistics; the blocks are added in alphabetical
        // order of field name.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(StatisticsChildLocationsChoiceComplexType::getMin, StatisticsChildLocationsChoiceComplexType::setMin, nl.ixvodex.fews.castor.StatisticsChildLocationsComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _percentileExceedence
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.StatisticsChildLocationsPercentileExceedenceComplexType.class, "_percentileExceedence", "percentileExceedence", org.exolab.castor.xml.NodeType.Element);
        // percentileExceedence has its own type,
        // StatisticsChildLocationsPercentileExceedenceComplexType, so the constructor reference
        // here creates that type and the accessors carry it.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(StatisticsChildLocationsChoiceComplexType::getPercentileExceedence, StatisticsChildLocationsChoiceComplexType::setPercentileExceedence, nl.ixvodex.fews.castor.StatisticsChildLocationsPercentileExceedenceComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _percentileNonExceedence
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.StatisticsChildLocationsPercentileNonExceedenceComplexType.class, "_percentileNonExceedence", "percentileNonExceedence", org.exolab.castor.xml.NodeType.Element);
        // percentileNonExceedence also uses a dedicated type, distinct from the
        // percentileExceedence one, even though the two names differ only by Non. Each block must
        // pair its setter with the constructor of the same type.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(StatisticsChildLocationsChoiceComplexType::getPercentileNonExceedence, StatisticsChildLocationsChoiceComplexType::setPercentileNonExceedence, nl.ixvodex.fews.castor.StatisticsChildLocationsPercentileNonExceedenceComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _quartile
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.StatisticsChildLocationsQuartileComplexType.class, "_quartile", "quartile", org.exolab.castor.xml.NodeType.Element);
        // quartile, the last of the four dedicated types, uses
        // StatisticsChildLocationsQuartileComplexType.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(StatisticsChildLocationsChoiceComplexType::getQuartile, StatisticsChildLocationsChoiceComplexType::setQuartile, nl.ixvodex.fews.castor.StatisticsChildLocationsQuartileComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _rootMeanSquareError
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.StatisticsChildLocationsComplexType.class, "_rootMeanSquareError", "rootMeanSquareError", org.exolab.castor.xml.NodeType.Element);
        // rootMeanSquareError returns to the shared type; its XML name is the full field name, not
        // an abbreviation.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(StatisticsChildLocationsChoiceComplexType::getRootMeanSquareError, StatisticsChildLocationsChoiceComplexType::setRootMeanSquareError, nl.ixvodex.fews.castor.StatisticsChildLocationsComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _rsquared
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.StatisticsChildLocationsComplexType.class, "_rsquared", "rsquared", org.exolab.castor.xml.NodeType.Element);
        // rsquared is spelled as one lower-case word in both the field name and the element name,
        // and a document must use that exact spelling to reach setRsquared.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(StatisticsChildLocationsChoiceComplexType::getRsquared, StatisticsChildLocationsChoiceComplexType::setRsquared, nl.ixvodex.fews.castor.StatisticsChildLocationsComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _skewness
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.StatisticsChildLocationsComplexType.class, "_skewness", "skewness", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(StatisticsChildLocationsChoiceComplexType::getSkewness, StatisticsChildLocationsChoiceComplexType::setSkewness, nl.ixvodex.fews.castor.StatisticsChildLocationsComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        // Until this call the descriptor is only configured; adding it is what makes skewness one
        // of the alternatives of the choice.
        addFieldDescriptor(desc);

        //-- _standardDeviation
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.StatisticsChildLocationsComplexType.class, "_standardDeviation", "standardDeviation", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(StatisticsChildLocationsChoiceComplexType::getStandardDeviation, StatisticsChildLocationsChoiceComplexType::setStandardDeviation, nl.ixvodex.fews.castor.StatisticsChildLocationsComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        // Each field gets its own new FieldValidator instance, and no block shares one with
        // another.
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _sum
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.StatisticsChildLocationsComplexType.class, "_sum", "sum", org.exolab.castor.xml.NodeType.Element);
        // sum is bound like the other shared-type statistics. A statistic added after it needs its
        // own getter and setter and a block of the same six steps, from creating the descriptor to
        // addFieldDescriptor.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(StatisticsChildLocationsChoiceComplexType::getSum, StatisticsChildLocationsChoiceComplexType::setSum, nl.ixvodex.fews.castor.StatisticsChildLocationsComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _variance
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.StatisticsChildLocationsComplexType.class, "_variance", "variance", org.exolab.castor.xml.NodeType.Element);
        // variance is the last of the fifteen alternatives added to the choice.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(StatisticsChildLocationsChoiceComplexType::getVariance, StatisticsChildLocationsChoiceComplexType::setVariance, nl.ixvodex.fews.castor.StatisticsChildLocationsComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // Returns null, so no access mode is supplied for this descriptor.
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.StatisticsChildLocationsChoiceComplexType.class;
    }
}
