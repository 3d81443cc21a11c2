/*
 * Describes to the Castor XML binding how a StatisticsMultipleTimeChoiceComplexType is marshalled
 * and unmarshalled. The constructor registers fourteen field descriptors, one per statistic. Each
 * maps to a child element in the same namespace and is reached through a getter and setter on
 * StatisticsMultipleTimeChoiceComplexType. Ten of them, kurtosis through variance, hold a
 * StatisticsMultipleTimeComplexType, while quartile, percentileExceedence, percentileNonExceedence
 * and count each hold their own dedicated type. No field is marked required or given a minimum
 * occurrence, and getJavaClass ties the descriptor back to the bound class.
 */
package nl.ixvodex.fews.castor;

/**
 * Class StatisticsMultipleTimeChoiceComplexTypeDescriptor: the XML form of StatisticsMultipleTimeChoiceComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class StatisticsMultipleTimeChoiceComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    /**
     * Builds the whole field table for each new descriptor. Every block below follows one pattern:
     * create the descriptor with the field's Java type, private field name and XML element name,
     * then attach a handler, set the namespace, mark it single-valued, give it a validator and
     * register it.
     */
    public StatisticsMultipleTimeChoiceComplexTypeDescriptor() {
        super();
        // Namespace and element name of the type itself go through the inherited setters, so the
        // inherited accessors report them; no override here returns them.
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("StatisticsMultipleTimeChoiceComplexType");
        // The compositor is a sequence, and the element fields are kept in the order they are
        // added below, kurtosis first and count last.
        setCompositorAsSequence();
        // A single reusable local. Each block reassigns it only after the previous descriptor has
        // been registered, so reassigning it leaves the earlier descriptors untouched.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _kurtosis
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.StatisticsMultipleTimeComplexType.class, "_kurtosis", "kurtosis", org.exolab.castor.xml.NodeType.Element);
        // The handler gets getKurtosis and setKurtosis as method references plus a constructor
        // reference for the field's type, which gives it a way to create a new
        // StatisticsMultipleTimeComplexType and store it through setKurtosis.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(StatisticsMultipleTimeChoiceComplexType::getKurtosis, StatisticsMultipleTimeChoiceComplexType::setKurtosis, nl.ixvodex.fews.castor.StatisticsMultipleTimeComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Single-valued: the kurtosis element binds to one object, not a collection.
        desc.setMultivalued(false);
        // A bare FieldValidator with no setMinOccurs call and no type validator, so unlike the
        // inputVariable fields of the other descriptors nothing here forces the element to appear.
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _max
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.StatisticsMultipleTimeComplexType.class, "_max", "max", org.exolab.castor.xml.NodeType.Element);
        // Max, and every statistic through variance, uses the same
        // StatisticsMultipleTimeComplexType as its field type; only the element name and the
        // getter/setter pair differ, so a change to that type affects all ten elements.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(StatisticsMultipleTimeChoiceComplexType::getMax, StatisticsMultipleTimeChoiceComplexType::setMax, nl.ixvodex.fews.castor.StatisticsMultipleTimeComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _mean
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.StatisticsMultipleTimeComplexType.class, "_mean", "mean", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(StatisticsMultipleTimeChoiceComplexType::getMean, StatisticsMultipleTimeChoiceComplexType::setMean, nl.ixvodex.fews.castor.StatisticsMultipleTimeComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _median
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.StatisticsMultipleTimeComplexType.class, "_median", "median", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(StatisticsMultipleTimeChoiceComplexType::getMedian, StatisticsMultipleTimeChoiceComplexType::setMedian, nl.ixvodex.fews.castor.StatisticsMultipleTimeComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _min
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.StatisticsMultipleTimeComplexType.class, "_min", "min", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(StatisticsMultipleTimeChoiceComplexType::getMin, StatisticsMultipleTimeChoiceComplexType::setMin, nl.ixvodex.fews.castor.StatisticsMultipleTimeComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _rsquared
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.StatisticsMultipleTimeComplexType.class, "_rsquared", "rsquared", org.exolab.castor.xml.NodeType.Element);
        // The element name is the lower-case rsquared, and the XML must use exactly that name to
        // reach setRsquared.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(StatisticsMultipleTimeChoiceComplexType::getRsquared, StatisticsMultipleTimeChoiceComplexType::setRsquared, nl.ixvodex.fews.castor.StatisticsMultipleTimeComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _skewness
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.StatisticsMultipleTimeComplexType.class, "_skewness", "skewness", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(StatisticsMultipleTimeChoiceComplexType::getSkewness, StatisticsMultipleTimeChoiceComplexType::setSkewness, nl.ixvodex.fews.castor.StatisticsMultipleTimeComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _standardDeviation
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.StatisticsMultipleTimeComplexType.class, "_standardDeviation", "standardDeviation", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(StatisticsMultipleTimeChoiceComplexType::getStandardDeviation, StatisticsMultipleTimeChoiceComplexType::setStandardDeviation, nl.ixvodex.fews.castor.StatisticsMultipleTimeComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _sum
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.StatisticsMultipleTimeComplexType.class, "_sum", "sum", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(StatisticsMultipleTimeChoiceComplexType::getSum, StatisticsMultipleTimeChoiceComplexType::setSum, nl.ixvodex.fews.castor.StatisticsMultipleTimeComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _variance
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.StatisticsMultipleTimeComplexType.class, "_variance", "variance", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(StatisticsMultipleTimeChoiceComplexType::getVariance, StatisticsMultipleTimeChoiceComplexType::setVariance, nl.ixvodex.fews.castor.StatisticsMultipleTimeComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _quartile
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.StatisticsMultipleTimeQuartileComplexType.class, "_quartile", "quartile", org.exolab.castor.xml.NodeType.Element);
        // From here on each field has its own type: quartile binds
        // StatisticsMultipleTimeQuartileComplexType, and the constructor reference passed to the
        // handler names the same type as the descriptor, so both have to change together.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(StatisticsMultipleTimeChoiceComplexType::getQuartile, StatisticsMultipleTimeChoiceComplexType::setQuartile, nl.ixvodex.fews.castor.StatisticsMultipleTimeQuartileComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _percentileExceedence
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.StatisticsMultipleTimePercentileExceedenceComplexType.class, "_percentileExceedence", "percentileExceedence", org.exolab.castor.xml.NodeType.Element);
        // percentileExceedence binds StatisticsMultipleTimePercentileExceedenceComplexType, whose
        // own descriptor requires a value attribute, so that attribute is checked on the nested
        // element and not here.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(StatisticsMultipleTimeChoiceComplexType::getPercentileExceedence, StatisticsMultipleTimeChoiceComplexType::setPercentileExceedence, nl.ixvodex.fews.castor.StatisticsMultipleTimePercentileExceedenceComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _percentileNonExceedence
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.StatisticsMultipleTimePercentileNonExceedenceComplexType.class, "_percentileNonExceedence", "percentileNonExceedence", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(StatisticsMultipleTimeChoiceComplexType::getPercentileNonExceedence, StatisticsMultipleTimeChoiceComplexType::setPercentileNonExceedence, nl.ixvodex.fews.castor.StatisticsMultipleTimePercentileNonExceedenceComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _count
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.StatisticsMultipleTimeCountComplexType.class, "_count", "count", org.exolab.castor.xml.NodeType.Element);
        // count binds StatisticsMultipleTimeCountComplexType, which adds an includeMissingValues
        // flag next to the input and output variables.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(StatisticsMultipleTimeChoiceComplexType::getCount, StatisticsMultipleTimeChoiceComplexType::setCount, nl.ixvodex.fews.castor.StatisticsMultipleTimeCountComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // No access mode is defined for this type, so callers get null rather than a mode.
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        // Names the class whose getters and setters all the handlers above call.
        return nl.ixvodex.fews.castor.StatisticsMultipleTimeChoiceComplexType.class;
    }
}
