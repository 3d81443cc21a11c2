/*
 * Tells Castor how StatisticsSummaryChoiceComplexType maps to XML. The constructor registers
 * sixteen element field descriptors under a choice compositor, one for each kind of statistic, and
 * the getters below report the class's XML name, namespace, Java class and validator. Each
 * descriptor pairs a Java field name and an element name with a getter, a setter and a constructor
 * reference for the child type, so the handler can read, store and create child objects. Eleven of
 * the sixteen elements share StatisticsSummaryComplexType, so only the element name and the
 * accessor pair tell them apart. All field setup happens in the constructor, so the descriptor is
 * complete as soon as it is built.
 */
package nl.ixvodex.fews.castor;

//---------------------/
//- Class/Interface -/
//---------------------/

/**
 * Class StatisticsSummaryChoiceComplexTypeDescriptor.
 * 
 *
 */
public class StatisticsSummaryChoiceComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl
{


      //----------------/
     //- Constructors -/
    //----------------/

    public StatisticsSummaryChoiceComplexTypeDescriptor() {
        // Builds the empty XMLClassDescriptorImpl state that setCompositorAsChoice and
        // addFieldDescriptor then fill in.
        super();
        //-- set grouping compositor
        setCompositorAsChoice();
        // The choice compositor set just above makes the elements added below alternatives for one
        // content slot rather than an ordered sequence. The desc and fieldValidator locals are
        // reused by every block below, so each block must finish configuring its descriptor before
        // the next block reassigns desc.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl  desc           = null;
        org.exolab.castor.xml.XMLFieldHandler             handler        = null;
        org.exolab.castor.xml.FieldValidator              fieldValidator = null;

        //-- initialize element descriptors

        //-- _count
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.StatisticsSummaryCountComplexType.class, "_count", "count", org.exolab.castor.xml.NodeType.Element);
        // The casts give each method reference a target functional type: Function1 for the getter,
        // Procedure2 for the setter and Supplier for the child factory. Without them the
        // references have no type to convert to. The Supplier gives the handler a way to create a
        // fresh StatisticsSummaryCountComplexType for the count element.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance((org.ixvodex.castor.Function1<StatisticsSummaryChoiceComplexType, StatisticsSummaryCountComplexType>) StatisticsSummaryChoiceComplexType::getCount, (org.ixvodex.castor.Procedure2<StatisticsSummaryChoiceComplexType, StatisticsSummaryCountComplexType>) StatisticsSummaryChoiceComplexType::setCount, (java.util.function.Supplier<StatisticsSummaryCountComplexType>) StatisticsSummaryCountComplexType::new));
        // Binds the child element to the same namespace the class reports from getNameSpaceURI, so
        // children are written and matched in the class's own namespace.
        desc.setNameSpaceURI("http://www.schemas.example/hydro");
        // Marked required like every other alternative in this descriptor. Which alternatives may
        // appear together is left to the choice compositor.
        desc.setRequired(true);
        // Single-valued, so one count element maps to the one property behind getCount and
        // setCount. A repeated element would need this set to true and a collection-typed
        // property.
        desc.setMultivalued(false);
        // Registers the descriptor as an element of this class. The Java name "_count" and the XML
        // name "count" passed to the constructor above are what Castor uses to connect the element
        // to the field.
        addFieldDescriptor(desc);

        //-- validation code for: _count
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // With minOccurs 1, validation treats zero count elements as missing. No maxOccurs is set,
        // so the single-valued flag above is what limits the field to one value.
        fieldValidator.setMinOccurs(1);
        // Each field gets its own new FieldValidator. If one instance were shared, a later
        // setMinOccurs call would change the rule for every field using it.
        desc.setValidator(fieldValidator);
        //-- _countFlags
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.StatisticsSummaryCountFlagsComplexType.class, "_countFlags", "countFlags", org.exolab.castor.xml.NodeType.Element);
        // countFlags has its own child type, StatisticsSummaryCountFlagsComplexType, whose mapping
        // is given by StatisticsSummaryCountFlagsComplexTypeDescriptor, so its content is
        // described separately.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance((org.ixvodex.castor.Function1<StatisticsSummaryChoiceComplexType, StatisticsSummaryCountFlagsComplexType>) StatisticsSummaryChoiceComplexType::getCountFlags, (org.ixvodex.castor.Procedure2<StatisticsSummaryChoiceComplexType, StatisticsSummaryCountFlagsComplexType>) StatisticsSummaryChoiceComplexType::setCountFlags, (java.util.function.Supplier<StatisticsSummaryCountFlagsComplexType>) StatisticsSummaryCountFlagsComplexType::new));
        desc.setNameSpaceURI("http://www.schemas.example/hydro");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _countFlags
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
        //-- _kurtosis
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.StatisticsSummaryComplexType.class, "_kurtosis", "kurtosis", org.exolab.castor.xml.NodeType.Element);
        // kurtosis is the first of eleven elements typed as StatisticsSummaryComplexType. For
        // example, a kurtosis element is routed through getKurtosis and setKurtosis only because
        // the element name "kurtosis" matches here, since the child type alone cannot distinguish
        // it from max or mean.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance((org.ixvodex.castor.Function1<StatisticsSummaryChoiceComplexType, StatisticsSummaryComplexType>) StatisticsSummaryChoiceComplexType::getKurtosis, (org.ixvodex.castor.Procedure2<StatisticsSummaryChoiceComplexType, StatisticsSummaryComplexType>) StatisticsSummaryChoiceComplexType::setKurtosis, (java.util.function.Supplier<StatisticsSummaryComplexType>) StatisticsSummaryComplexType::new));
        desc.setNameSpaceURI("http://www.schemas.example/hydro");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _kurtosis
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // Same occurrence rule as count: one kurtosis element is expected when this alternative is
        // validated.
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
        //-- _max
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.StatisticsSummaryComplexType.class, "_max", "max", org.exolab.castor.xml.NodeType.Element);
        // When copying a block like this one, change the Java field name, the element name and
        // both method references together. Otherwise two elements would read and write the same
        // property.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance((org.ixvodex.castor.Function1<StatisticsSummaryChoiceComplexType, StatisticsSummaryComplexType>) StatisticsSummaryChoiceComplexType::getMax, (org.ixvodex.castor.Procedure2<StatisticsSummaryChoiceComplexType, StatisticsSummaryComplexType>) StatisticsSummaryChoiceComplexType::setMax, (java.util.function.Supplier<StatisticsSummaryComplexType>) StatisticsSummaryComplexType::new));
        desc.setNameSpaceURI("http://www.schemas.example/hydro");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _max
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
        //-- _mean
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.StatisticsSummaryComplexType.class, "_mean", "mean", org.exolab.castor.xml.NodeType.Element);
        // mean follows the same pattern; it differs from max only in names and accessors.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance((org.ixvodex.castor.Function1<StatisticsSummaryChoiceComplexType, StatisticsSummaryComplexType>) StatisticsSummaryChoiceComplexType::getMean, (org.ixvodex.castor.Procedure2<StatisticsSummaryChoiceComplexType, StatisticsSummaryComplexType>) StatisticsSummaryChoiceComplexType::setMean, (java.util.function.Supplier<StatisticsSummaryComplexType>) StatisticsSummaryComplexType::new));
        desc.setNameSpaceURI("http://www.schemas.example/hydro");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _mean
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
        //-- _median
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.StatisticsSummaryComplexType.class, "_median", "median", org.exolab.castor.xml.NodeType.Element);
        // median shares StatisticsSummaryComplexType and is told apart from the others only by its
        // element name.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance((org.ixvodex.castor.Function1<StatisticsSummaryChoiceComplexType, StatisticsSummaryComplexType>) StatisticsSummaryChoiceComplexType::getMedian, (org.ixvodex.castor.Procedure2<StatisticsSummaryChoiceComplexType, StatisticsSummaryComplexType>) StatisticsSummaryChoiceComplexType::setMedian, (java.util.function.Supplier<StatisticsSummaryComplexType>) StatisticsSummaryComplexType::new));
        desc.setNameSpaceURI("http://www.schemas.example/hydro");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _median
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
        //-- _min
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.StatisticsSummaryComplexType.class, "_min", "min", org.exolab.castor.xml.NodeType.Element);
        // min completes the group of simple extremes and averages, all using
        // StatisticsSummaryComplexType.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance((org.ixvodex.castor.Function1<StatisticsSummaryChoiceComplexType, StatisticsSummaryComplexType>) StatisticsSummaryChoiceComplexType::getMin, (org.ixvodex.castor.Procedure2<StatisticsSummaryChoiceComplexType, StatisticsSummaryComplexType>) StatisticsSummaryChoiceComplexType::setMin, (java.util.function.Supplier<StatisticsSummaryComplexType>) StatisticsSummaryComplexType::new));
        desc.setNameSpaceURI("http://www.schemas.example/hydro");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _min
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
        //-- _percentileExceedence
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.StatisticsSummaryPercentileExceedenceComplexType.class, "_percentileExceedence", "percentileExceedence", org.exolab.castor.xml.NodeType.Element);
        // percentileExceedence uses its own child type, so its element content is governed by that
        // type's descriptor rather than by StatisticsSummaryComplexType.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance((org.ixvodex.castor.Function1<StatisticsSummaryChoiceComplexType, StatisticsSummaryPercentileExceedenceComplexType>) StatisticsSummaryChoiceComplexType::getPercentileExceedence, (org.ixvodex.castor.Procedure2<StatisticsSummaryChoiceComplexType, StatisticsSummaryPercentileExceedenceComplexType>) StatisticsSummaryChoiceComplexType::setPercentileExceedence, (java.util.function.Supplier<StatisticsSummaryPercentileExceedenceComplexType>) StatisticsSummaryPercentileExceedenceComplexType::new));
        desc.setNameSpaceURI("http://www.schemas.example/hydro");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _percentileExceedence
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
        //-- _percentileNonExceedence
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.StatisticsSummaryPercentileNonExceedenceComplexType.class, "_percentileNonExceedence", "percentileNonExceedence", org.exolab.castor.xml.NodeType.Element);
        // percentileNonExceedence has a separate type from percentileExceedence, so the two
        // elements can carry different content even though both are percentile alternatives.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance((org.ixvodex.castor.Function1<StatisticsSummaryChoiceComplexType, StatisticsSummaryPercentileNonExceedenceComplexType>) StatisticsSummaryChoiceComplexType::getPercentileNonExceedence, (org.ixvodex.castor.Procedure2<StatisticsSummaryChoiceComplexType, StatisticsSummaryPercentileNonExceedenceComplexType>) StatisticsSummaryChoiceComplexType::setPercentileNonExceedence, (java.util.function.Supplier<StatisticsSummaryPercentileNonExceedenceComplexType>) StatisticsSummaryPercentileNonExceedenceComplexType::new));
        desc.setNameSpaceURI("http://www.schemas.example/hydro");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _percentileNonExceedence
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
        //-- _quartile
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.StatisticsSummaryQuartileComplexType.class, "_quartile", "quartile", org.exolab.castor.xml.NodeType.Element);
        // quartile also has a dedicated type, which is the fifth and last alternative in this
        // descriptor that does not use StatisticsSummaryComplexType.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance((org.ixvodex.castor.Function1<StatisticsSummaryChoiceComplexType, StatisticsSummaryQuartileComplexType>) StatisticsSummaryChoiceComplexType::getQuartile, (org.ixvodex.castor.Procedure2<StatisticsSummaryChoiceComplexType, StatisticsSummaryQuartileComplexType>) StatisticsSummaryChoiceComplexType::setQuartile, (java.util.function.Supplier<StatisticsSummaryQuartileComplexType>) StatisticsSummaryQuartileComplexType::new));
        desc.setNameSpaceURI("http://www.schemas.example/hydro");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _quartile
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
        //-- _rootMeanSquareError
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.StatisticsSummaryComplexType.class, "_rootMeanSquareError", "rootMeanSquareError", org.exolab.castor.xml.NodeType.Element);
        // The Java field "_rootMeanSquareError" and the element "rootMeanSquareError" differ only
        // by the leading underscore. This is the same naming rule used for every field in this
        // file.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance((org.ixvodex.castor.Function1<StatisticsSummaryChoiceComplexType, StatisticsSummaryComplexType>) StatisticsSummaryChoiceComplexType::getRootMeanSquareError, (org.ixvodex.castor.Procedure2<StatisticsSummaryChoiceComplexType, StatisticsSummaryComplexType>) StatisticsSummaryChoiceComplexType::setRootMeanSquareError, (java.util.function.Supplier<StatisticsSummaryComplexType>) StatisticsSummaryComplexType::new));
        desc.setNameSpaceURI("http://www.schemas.example/hydro");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _rootMeanSquareError
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
        //-- _rsquared
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.StatisticsSummaryComplexType.class, "_rsquared", "rsquared", org.exolab.castor.xml.NodeType.Element);
        // The element name is "rsquared" in lower case, and it must match the incoming element
        // name exactly for the element to reach setRsquared.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance((org.ixvodex.castor.Function1<StatisticsSummaryChoiceComplexType, StatisticsSummaryComplexType>) StatisticsSummaryChoiceComplexType::getRsquared, (org.ixvodex.castor.Procedure2<StatisticsSummaryChoiceComplexType, StatisticsSummaryComplexType>) StatisticsSummaryChoiceComplexType::setRsquared, (java.util.function.Supplier<StatisticsSummaryComplexType>) StatisticsSummaryComplexType::new));
        desc.setNameSpaceURI("http://www.schemas.example/hydro");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _rsquared
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
        //-- _skewness
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.StatisticsSummaryComplexType.class, "_skewness", "skewness", org.exolab.castor.xml.NodeType.Element);
        // skewness is another StatisticsSummaryComplexType alternative, registered after rsquared.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance((org.ixvodex.castor.Function1<StatisticsSummaryChoiceComplexType, StatisticsSummaryComplexType>) StatisticsSummaryChoiceComplexType::getSkewness, (org.ixvodex.castor.Procedure2<StatisticsSummaryChoiceComplexType, StatisticsSummaryComplexType>) StatisticsSummaryChoiceComplexType::setSkewness, (java.util.function.Supplier<StatisticsSummaryComplexType>) StatisticsSummaryComplexType::new));
        desc.setNameSpaceURI("http://www.schemas.example/hydro");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _skewness
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
        //-- _standardDeviation
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.StatisticsSummaryComplexType.class, "_standardDeviation", "standardDeviation", org.exolab.castor.xml.NodeType.Element);
        // standardDeviation follows the same wiring as the other shared-type statistics.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance((org.ixvodex.castor.Function1<StatisticsSummaryChoiceComplexType, StatisticsSummaryComplexType>) StatisticsSummaryChoiceComplexType::getStandardDeviation, (org.ixvodex.castor.Procedure2<StatisticsSummaryChoiceComplexType, StatisticsSummaryComplexType>) StatisticsSummaryChoiceComplexType::setStandardDeviation, (java.util.function.Supplier<StatisticsSummaryComplexType>) StatisticsSummaryComplexType::new));
        desc.setNameSpaceURI("http://www.schemas.example/hydro");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _standardDeviation
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
        //-- _sum
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.StatisticsSummaryComplexType.class, "_sum", "sum", org.exolab.castor.xml.NodeType.Element);
        // sum uses the shared StatisticsSummaryComplexType like the blocks above.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance((org.ixvodex.castor.Function1<StatisticsSummaryChoiceComplexType, StatisticsSummaryComplexType>) StatisticsSummaryChoiceComplexType::getSum, (org.ixvodex.castor.Procedure2<StatisticsSummaryChoiceComplexType, StatisticsSummaryComplexType>) StatisticsSummaryChoiceComplexType::setSum, (java.util.function.Supplier<StatisticsSummaryComplexType>) StatisticsSummaryComplexType::new));
        desc.setNameSpaceURI("http://www.schemas.example/hydro");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _sum
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
        //-- _variance
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.StatisticsSummaryComplexType.class, "_variance", "variance", org.exolab.castor.xml.NodeType.Element);
        // variance is the last descriptor registered. Adding another alternative means adding a
        // block here with its own new FieldValidator.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance((org.ixvodex.castor.Function1<StatisticsSummaryChoiceComplexType, StatisticsSummaryComplexType>) StatisticsSummaryChoiceComplexType::getVariance, (org.ixvodex.castor.Procedure2<StatisticsSummaryChoiceComplexType, StatisticsSummaryComplexType>) StatisticsSummaryChoiceComplexType::setVariance, (java.util.function.Supplier<StatisticsSummaryComplexType>) StatisticsSummaryComplexType::new));
        desc.setNameSpaceURI("http://www.schemas.example/hydro");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _variance
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        // This final validator completes the constructor. After this line, all sixteen field
        // descriptors carry a minOccurs 1 rule.
        desc.setValidator(fieldValidator);
    }

     //-----------/
    //- Fields -/
   //-----------/

    private java.lang.String nsPrefix;

    /**
     * The initializer runs before the constructor body, right after super(), so the value is set
     * before any field is registered. It holds the same namespace string given to every element
     * above.
     */
    private java.lang.String nsURI = "http://www.schemas.example/hydro";

    /**
     * The schema type name reported by getXMLName. It is the type name, not the name of any
     * element that uses it.
     */
    private java.lang.String xmlName = "StatisticsSummaryChoiceComplexType";


    //-----------/
   //- Methods -/
  //-----------/

    /**
     * Method getAccessMode.
     *
     * @return the access mode specified for this class.
     */
    public org.exolab.castor.mapping.AccessMode getAccessMode(
    ) {
        // No access mode is declared for this class.
        return null;
    }

    /**
     * Method getExtends.
     *
     * @return the extended ClassDescriptor.
     */
    public org.exolab.castor.mapping.ClassDescriptor getExtends(
    ) {
        // No base descriptor is declared, so the class's XML content comes only from the sixteen
        // fields registered in the constructor.
        return null;
    }

    /**
     * Method getIdentity.
     *
     * @return the identity FieldDescriptor.
     */
    public org.exolab.castor.mapping.FieldDescriptor getIdentity(
    ) {
        // No identity field is declared, so instances are not keyed by any of their fields.
        return null;
    }

    /**
     * Method getJavaClass.
     *
     * @return the Java class represented by this descriptor.
     */
    @SuppressWarnings("unchecked")
    public java.lang.Class getJavaClass(
    ) {
        // Fixes the Java class whose instances the getters and setters registered in the
        // constructor operate on.
        return nl.ixvodex.fews.castor.StatisticsSummaryChoiceComplexType.class;
    }

    /**
     * Method getNameSpacePrefix.
     *
     * @return the namespace prefix to use when marshaling as XML.
     */
    public java.lang.String getNameSpacePrefix(
    ) {
        // nsPrefix is never assigned in this class, so this returns null and no particular prefix
        // is requested.
        return nsPrefix;
    }

    /**
     * Method getNameSpaceURI.
     *
     * @return the namespace URI used when marshaling and
     * unmarshaling as XML.
     */
    public java.lang.String getNameSpaceURI(
    ) {
        // Returns the namespace initialized at the field declaration, which matches the namespace
        // set on every element descriptor.
        return nsURI;
    }

    /**
     * Method getValidator.
     *
     * @return a specific validator for the class described by this
     * ClassDescriptor.
     */
    public org.exolab.castor.xml.TypeValidator getValidator(
    ) {
        // The descriptor is its own TypeValidator. Validating an instance therefore uses the
        // compositor, field descriptors and FieldValidators set up in the constructor.
        return this;
    }

    /**
     * Method getXMLName.
     *
     * @return the XML Name for the Class being described.
     */
    public java.lang.String getXMLName(
    ) {
        // Returns the fixed type name from the field declaration.
        return xmlName;
    }

}
