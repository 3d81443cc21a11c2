/*
 * Describes to Castor XML how StatisticsSerialChoiceComplexType maps to the type
 * StatisticsSerialChoiceComplexType in the fews namespace. The constructor registers seventeen
 * element descriptors, one per statistic. Each pairs an XML element name with getter and setter
 * references on the bound class, a constructor reference for the child object, and a validator
 * requiring one occurrence. The compositor is set to choice, so these elements are alternatives
 * rather than a fixed sequence. The getter overrides then give Castor the bound class, the
 * namespace, the XML name, and this descriptor itself as the validator.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

/**
 * Class StatisticsSerialChoiceComplexTypeDescriptor.

 */
@SuppressWarnings({"ALL"})
public class StatisticsSerialChoiceComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field identity.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    /**
     * Field nsPrefix.
     */
    private java.lang.String nsPrefix;

    /**
     * Field nsURI.
     */
    private java.lang.String nsURI;

    /**
     * Field xmlName.
     */
    private java.lang.String xmlName;


    //----------------/
    //- Constructors -/
    //----------------/

    public StatisticsSerialChoiceComplexTypeDescriptor() {
        // The parent constructor sets up the inherited descriptor state that the
        // addFieldDescriptor calls below fill in.
        super();
        // Each element descriptor below repeats this namespace URI, so changing the namespace
        // means changing it here and in every setNameSpaceURI call.
        nsURI = "http://www.ixvodex.nl/fews";
        // getXMLName returns this value as the name Castor uses for this type.
        xmlName = "StatisticsSerialChoiceComplexType";


        //-- set compositor type
        setCompositorAsChoice();

        //-- initialize element descriptors

        //-- _count
        XMLFieldDescriptorImpl _count = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.StatisticsSerialCountComplexType.class, "_count", "count", NodeType.Element);
        // Castor reads the value with getCount when marshalling and stores it with setCount when
        // unmarshalling. StatisticsSerialCountComplexType::new creates the child object, a type
        // separate from the StatisticsSerialComplexType shared by most other statistics.
        _count.setHandler(
                new XmlFieldGetterSetterNewInstance(StatisticsSerialChoiceComplexType::getCount, StatisticsSerialChoiceComplexType::setCount, StatisticsSerialCountComplexType::new)
        );
        // Each child element is qualified with the same fews namespace as the parent type.
        _count.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Every alternative is marked required with minOccurs 1. Castor reads these flags together
        // with the choice compositor set above, not as a demand that all seventeen elements
        // appear.
        _count.setRequired(true);
        // The value is a single object rather than a collection, so one count value is bound per
        // instance.
        _count.setMultivalued(false);
        // Registering the descriptor is what makes "count" one of the recognised alternatives. An
        // element name with no descriptor here has no mapping to a field of the bound class.
        addFieldDescriptor(_count);

        //-- validation code for: _count
        FieldValidator _countValidator = new FieldValidator();
        // Only a minimum of one occurrence is set; no maximum is configured on this validator.
        _countValidator.setMinOccurs(1);
        _count.setValidator(_countValidator);

        //-- _countFlags
        XMLFieldDescriptorImpl _countFlags = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.StatisticsSerialCountFlagsComplexType.class, "_countFlags", "countFlags", NodeType.Element);
        // countFlags binds StatisticsSerialCountFlagsComplexType. Its inner layout is a sequence
        // defined by StatisticsSerialCountFlagsComplexTypeDescriptor.
        _countFlags.setHandler(
                new XmlFieldGetterSetterNewInstance(StatisticsSerialChoiceComplexType::getCountFlags, StatisticsSerialChoiceComplexType::setCountFlags, StatisticsSerialCountFlagsComplexType::new)
        );
        _countFlags.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _countFlags.setRequired(true);
        _countFlags.setMultivalued(false);
        addFieldDescriptor(_countFlags);

        //-- validation code for: _countFlags
        FieldValidator _countFlagsValidator = new FieldValidator();
        _countFlagsValidator.setMinOccurs(1);
        _countFlags.setValidator(_countFlagsValidator);

        //-- _kurtosis
        XMLFieldDescriptorImpl _kurtosis = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.StatisticsSerialComplexType.class, "_kurtosis", "kurtosis", NodeType.Element);
        // kurtosis and eleven of the statistics that follow all bind StatisticsSerialComplexType:
        // max, mean, median, min, rootMeanSquareError, rsquared, skewness, standardDeviation, sum,
        // variance and geometricMean. Only the getter and setter pair tells them apart, so the
        // element name decides which property receives the object.
        _kurtosis.setHandler(
                new XmlFieldGetterSetterNewInstance(StatisticsSerialChoiceComplexType::getKurtosis, StatisticsSerialChoiceComplexType::setKurtosis, StatisticsSerialComplexType::new)
        );
        _kurtosis.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _kurtosis.setRequired(true);
        _kurtosis.setMultivalued(false);
        addFieldDescriptor(_kurtosis);

        //-- validation code for: _kurtosis
        FieldValidator _kurtosisValidator = new FieldValidator();
        _kurtosisValidator.setMinOccurs(1);
        _kurtosis.setValidator(_kurtosisValidator);

        //-- _max
        XMLFieldDescriptorImpl _max = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.StatisticsSerialComplexType.class, "_max", "max", NodeType.Element);
        // For example, a "max" element in the document is stored through setMax on a fresh
        // StatisticsSerialComplexType, and is read back through getMax when marshalling.
        _max.setHandler(
                new XmlFieldGetterSetterNewInstance(StatisticsSerialChoiceComplexType::getMax, StatisticsSerialChoiceComplexType::setMax, StatisticsSerialComplexType::new)
        );
        _max.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _max.setRequired(true);
        _max.setMultivalued(false);
        addFieldDescriptor(_max);

        //-- validation code for: _max
        FieldValidator _maxValidator = new FieldValidator();
        _maxValidator.setMinOccurs(1);
        _max.setValidator(_maxValidator);

        //-- _mean
        XMLFieldDescriptorImpl _mean = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.StatisticsSerialComplexType.class, "_mean", "mean", NodeType.Element);
        // The mean alternative follows the same pattern, and the required, multivalued and
        // validator settings are identical to those of the other statistics.
        _mean.setHandler(
                new XmlFieldGetterSetterNewInstance(StatisticsSerialChoiceComplexType::getMean, StatisticsSerialChoiceComplexType::setMean, StatisticsSerialComplexType::new)
        );
        _mean.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _mean.setRequired(true);
        _mean.setMultivalued(false);
        addFieldDescriptor(_mean);

        //-- validation code for: _mean
        FieldValidator _meanValidator = new FieldValidator();
        _meanValidator.setMinOccurs(1);
        _mean.setValidator(_meanValidator);

        //-- _median
        XMLFieldDescriptorImpl _median = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.StatisticsSerialComplexType.class, "_median", "median", NodeType.Element);
        _median.setHandler(
                new XmlFieldGetterSetterNewInstance(StatisticsSerialChoiceComplexType::getMedian, StatisticsSerialChoiceComplexType::setMedian, StatisticsSerialComplexType::new)
        );
        _median.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _median.setRequired(true);
        _median.setMultivalued(false);
        addFieldDescriptor(_median);

        //-- validation code for: _median
        FieldValidator _medianValidator = new FieldValidator();
        _medianValidator.setMinOccurs(1);
        _median.setValidator(_medianValidator);

        //-- _min
        XMLFieldDescriptorImpl _min = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.StatisticsSerialComplexType.class, "_min", "min", NodeType.Element);
        // The Java field name "_min" and the element name "min" differ only by the leading
        // underscore, as for every descriptor here.
        _min.setHandler(
                new XmlFieldGetterSetterNewInstance(StatisticsSerialChoiceComplexType::getMin, StatisticsSerialChoiceComplexType::setMin, StatisticsSerialComplexType::new)
        );
        _min.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _min.setRequired(true);
        _min.setMultivalued(false);
        addFieldDescriptor(_min);

        //-- validation code for: _min
        FieldValidator _minValidator = new FieldValidator();
        _minValidator.setMinOccurs(1);
        _min.setValidator(_minValidator);

        //-- _percentileExceedence
        XMLFieldDescriptorImpl _percentileExceedence = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.StatisticsSerialPercentileExceedenceComplexType.class, "_percentileExceedence", "percentileExceedence", NodeType.Element);
        // percentileExceedence uses its own type, StatisticsSerialPercentileExceedenceComplexType.
        // It is kept distinct from the type used by percentileNonExceedence below.
        _percentileExceedence.setHandler(
                new XmlFieldGetterSetterNewInstance(StatisticsSerialChoiceComplexType::getPercentileExceedence, StatisticsSerialChoiceComplexType::setPercentileExceedence, StatisticsSerialPercentileExceedenceComplexType::new)
        );
        _percentileExceedence.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _percentileExceedence.setRequired(true);
        _percentileExceedence.setMultivalued(false);
        addFieldDescriptor(_percentileExceedence);

        //-- validation code for: _percentileExceedence
        FieldValidator _percentileExceedenceValidator = new FieldValidator();
        _percentileExceedenceValidator.setMinOccurs(1);
        _percentileExceedence.setValidator(_percentileExceedenceValidator);

        //-- _percentileNonExceedence
        XMLFieldDescriptorImpl _percentileNonExceedence = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.StatisticsSerialPercentileNonExceedenceComplexType.class, "_percentileNonExceedence", "percentileNonExceedence", NodeType.Element);
        // percentileNonExceedence binds StatisticsSerialPercentileNonExceedenceComplexType, so its
        // content is described separately from the exceedence variant.
        _percentileNonExceedence.setHandler(
                new XmlFieldGetterSetterNewInstance(StatisticsSerialChoiceComplexType::getPercentileNonExceedence, StatisticsSerialChoiceComplexType::setPercentileNonExceedence, StatisticsSerialPercentileNonExceedenceComplexType::new)
        );
        _percentileNonExceedence.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _percentileNonExceedence.setRequired(true);
        _percentileNonExceedence.setMultivalued(false);
        addFieldDescriptor(_percentileNonExceedence);

        //-- validation code for: _percentileNonExceedence
        FieldValidator _percentileNonExceedenceValidator = new FieldValidator();
        _percentileNonExceedenceValidator.setMinOccurs(1);
        _percentileNonExceedence.setValidator(_percentileNonExceedenceValidator);

        //-- _quartile
        XMLFieldDescriptorImpl _quartile = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.StatisticsSerialQuartileComplexType.class, "_quartile", "quartile", NodeType.Element);
        // quartile has a dedicated child type, StatisticsSerialQuartileComplexType, rather than
        // the shared statistics type.
        _quartile.setHandler(
                new XmlFieldGetterSetterNewInstance(StatisticsSerialChoiceComplexType::getQuartile, StatisticsSerialChoiceComplexType::setQuartile, StatisticsSerialQuartileComplexType::new)
        );
        _quartile.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _quartile.setRequired(true);
        _quartile.setMultivalued(false);
        addFieldDescriptor(_quartile);

        //-- validation code for: _quartile
        FieldValidator _quartileValidator = new FieldValidator();
        _quartileValidator.setMinOccurs(1);
        _quartile.setValidator(_quartileValidator);

        //-- _rootMeanSquareError
        XMLFieldDescriptorImpl _rootMeanSquareError = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.StatisticsSerialComplexType.class, "_rootMeanSquareError", "rootMeanSquareError", NodeType.Element);
        _rootMeanSquareError.setHandler(
                new XmlFieldGetterSetterNewInstance(StatisticsSerialChoiceComplexType::getRootMeanSquareError, StatisticsSerialChoiceComplexType::setRootMeanSquareError, StatisticsSerialComplexType::new)
        );
        _rootMeanSquareError.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _rootMeanSquareError.setRequired(true);
        _rootMeanSquareError.setMultivalued(false);
        addFieldDescriptor(_rootMeanSquareError);

        //-- validation code for: _rootMeanSquareError
        FieldValidator _rootMeanSquareErrorValidator = new FieldValidator();
        _rootMeanSquareErrorValidator.setMinOccurs(1);
        _rootMeanSquareError.setValidator(_rootMeanSquareErrorValidator);

        //-- _rsquared
        XMLFieldDescriptorImpl _rsquared = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.StatisticsSerialComplexType.class, "_rsquared", "rsquared", NodeType.Element);
        // The element name is all lowercase "rsquared", and the accessors getRsquared and
        // setRsquared match it.
        _rsquared.setHandler(
                new XmlFieldGetterSetterNewInstance(StatisticsSerialChoiceComplexType::getRsquared, StatisticsSerialChoiceComplexType::setRsquared, StatisticsSerialComplexType::new)
        );
        _rsquared.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _rsquared.setRequired(true);
        _rsquared.setMultivalued(false);
        addFieldDescriptor(_rsquared);

        //-- validation code for: _rsquared
        FieldValidator _rsquaredValidator = new FieldValidator();
        _rsquaredValidator.setMinOccurs(1);
        _rsquared.setValidator(_rsquaredValidator);

        //-- _skewness
        XMLFieldDescriptorImpl _skewness = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.StatisticsSerialComplexType.class, "_skewness", "skewness", NodeType.Element);
        _skewness.setHandler(
                new XmlFieldGetterSetterNewInstance(StatisticsSerialChoiceComplexType::getSkewness, StatisticsSerialChoiceComplexType::setSkewness, StatisticsSerialComplexType::new)
        );
        _skewness.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _skewness.setRequired(true);
        _skewness.setMultivalued(false);
        addFieldDescriptor(_skewness);

        //-- validation code for: _skewness
        FieldValidator _skewnessValidator = new FieldValidator();
        _skewnessValidator.setMinOccurs(1);
        _skewness.setValidator(_skewnessValidator);

        //-- _standardDeviation
        XMLFieldDescriptorImpl _standardDeviation = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.StatisticsSerialComplexType.class, "_standardDeviation", "standardDeviation", NodeType.Element);
        _standardDeviation.setHandler(
                new XmlFieldGetterSetterNewInstance(StatisticsSerialChoiceComplexType::getStandardDeviation, StatisticsSerialChoiceComplexType::setStandardDeviation, StatisticsSerialComplexType::new)
        );
        _standardDeviation.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _standardDeviation.setRequired(true);
        _standardDeviation.setMultivalued(false);
        addFieldDescriptor(_standardDeviation);

        //-- validation code for: _standardDeviation
        FieldValidator _standardDeviationValidator = new FieldValidator();
        _standardDeviationValidator.setMinOccurs(1);
        _standardDeviation.setValidator(_standardDeviationValidator);

        //-- _sum
        XMLFieldDescriptorImpl _sum = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.StatisticsSerialComplexType.class, "_sum", "sum", NodeType.Element);
        // sum is bound like the other shared-type statistics, through getSum and setSum with a new
        // StatisticsSerialComplexType.
        _sum.setHandler(
                new XmlFieldGetterSetterNewInstance(StatisticsSerialChoiceComplexType::getSum, StatisticsSerialChoiceComplexType::setSum, StatisticsSerialComplexType::new)
        );
        _sum.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _sum.setRequired(true);
        _sum.setMultivalued(false);
        addFieldDescriptor(_sum);

        //-- validation code for: _sum
        FieldValidator _sumValidator = new FieldValidator();
        _sumValidator.setMinOccurs(1);
        _sum.setValidator(_sumValidator);

        //-- _variance
        XMLFieldDescriptorImpl _variance = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.StatisticsSerialComplexType.class, "_variance", "variance", NodeType.Element);
        _variance.setHandler(
                new XmlFieldGetterSetterNewInstance(StatisticsSerialChoiceComplexType::getVariance, StatisticsSerialChoiceComplexType::setVariance, StatisticsSerialComplexType::new)
        );
        _variance.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _variance.setRequired(true);
        _variance.setMultivalued(false);
        addFieldDescriptor(_variance);

        //-- validation code for: _variance
        FieldValidator _varianceValidator = new FieldValidator();
        _varianceValidator.setMinOccurs(1);
        _variance.setValidator(_varianceValidator);

        //-- _geometricMean
        XMLFieldDescriptorImpl _geometricMean = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.StatisticsSerialComplexType.class, "_geometricMean", "geometricMean", NodeType.Element);
        // geometricMean is the last alternative registered. A new alternative needs a full block
        // like this one: handler, namespace, required and multivalued flags, addFieldDescriptor,
        // and a validator.
        _geometricMean.setHandler(
                new XmlFieldGetterSetterNewInstance(StatisticsSerialChoiceComplexType::getGeometricMean, StatisticsSerialChoiceComplexType::setGeometricMean, StatisticsSerialComplexType::new)
        );
        _geometricMean.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _geometricMean.setRequired(true);
        _geometricMean.setMultivalued(false);
        addFieldDescriptor(_geometricMean);

        //-- validation code for: _geometricMean
        FieldValidator _geometricMeanValidator = new FieldValidator();
        _geometricMeanValidator.setMinOccurs(1);
        // The validator is attached after addFieldDescriptor, the same order used for every field
        // in this constructor.
        _geometricMean.setValidator(_geometricMeanValidator);
    }


    //-----------/
    //- Methods -/
    //-----------/

    /**
     * Method getAccessMode.
     *
     * @return the access mode specified for this class.
     */
    @Override()
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // No access mode is declared for this type.
        return null;
    }

    /**
     * Method getExtends.
     *
     * @return the extended descriptor
     */
    @Override()
    public org.exolab.castor.mapping.ClassDescriptor getExtends() {
        // Returns null, so this type reports no base descriptor, unlike the count-flags
        // descriptor, which extends a function base.
        return null;
    }

    /**
     * Method getIdentity.
     *
     * @return the identity field, null if this class has no
     * identity.
     */
    @Override()
    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        // identity is not assigned anywhere in this class, so elements of this type report no
        // identity field.
        return identity;
    }

    /**
     * Method getJavaClass.
     *
     * @return the Java class represented by this descriptor.
     */
    @Override()
    public java.lang.Class getJavaClass() {
        // Castor uses this class as the target of the getter and setter references registered in
        // the constructor.
        return StatisticsSerialChoiceComplexType.class;
    }

    /**
     * Method getNameSpacePrefix.
     *
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override()
    public java.lang.String getNameSpacePrefix() {
        // nsPrefix is never assigned, so no particular prefix is requested for this namespace when
        // marshalling.
        return nsPrefix;
    }

    /**
     * Method getNameSpaceURI.
     *
     * @return the namespace URI used when marshaling and
     * unmarshaling as XML.
     */
    @Override()
    public java.lang.String getNameSpaceURI() {
        // Returns the URI set in the constructor, the same one given to each element descriptor.
        return nsURI;
    }

    /**
     * Method getValidator.
     *
     * @return a specific validator for the class described by this
     * ClassDescriptor.
     */
    @Override()
    public TypeValidator getValidator() {
        // Returns the descriptor itself, so instances are checked by the validation inherited from
        // XMLClassDescriptorImpl. That validation applies the choice compositor and each field's
        // validator.
        return this;
    }

    /**
     * Method getXMLName.
     *
     * @return the XML Name for the Class being described.
     */
    @Override()
    public java.lang.String getXMLName() {
        // Returns the type name assigned in the constructor.
        return xmlName;
    }

}
