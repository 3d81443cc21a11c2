package nl.ixvodex.fews.castor;

/**
 * Castor XML class descriptor for StatisticsEnsembleChoiceComplexType.
 */
public class StatisticsEnsembleChoiceComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String nsPrefix;
    /**
     * Namespace URI and local name of the described type, set once in the constructor and returned
     * unchanged by getNameSpaceURI and getXMLName. The nsPrefix field above is never assigned, so
     * it stays null.
     */
    private java.lang.String nsURI;
    private java.lang.String xmlName;
    /**
     * Never assigned in this class, so getIdentity returns null, which the method's contract reads
     * as a class without an identity field.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public StatisticsEnsembleChoiceComplexTypeDescriptor() {
        super();
        // The same URI literal is repeated on each of the seventeen field descriptors below,
        // eighteen occurrences in all, so changing the namespace means editing every one of them.
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "StatisticsEnsembleChoiceComplexType";
        
        // Declares the content model as an XML Schema choice, one alternative among the child
        // elements registered below rather than a sequence of all of them. It is set before any
        // field is added.
        setCompositorAsChoice();
        // Both locals are reused for every field. Each block assigns a fresh handler and a fresh
        // FieldValidator, so no two descriptors share an instance and a later block cannot alter
        // an earlier field's settings.
        org.exolab.castor.xml.XmlFieldGetterSetterNewInstance handler = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        //-- initialize element descriptors
        
        //-- _count
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl arg1 =
            new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(StatisticsEnsembleCountComplexType.class, "_count", "count", org.exolab.castor.xml.NodeType.Element);
        
        // The handler is given the choice type's getter and setter for the count property and a
        // constructor reference for StatisticsEnsembleCountComplexType. It is the only link
        // between this descriptor and the property; the method references must agree in type with
        // the class passed to the descriptor above.
        handler = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(StatisticsEnsembleChoiceComplexType::getCount, StatisticsEnsembleChoiceComplexType::setCount, StatisticsEnsembleCountComplexType::new);
        
        arg1.setHandler(handler);
        arg1.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Each field is flagged required and single-valued, so the property holds one object
        // rather than a collection. The same pair of settings is repeated for every statistic
        // below.
        arg1.setRequired(true);
        arg1.setMultivalued(false);
        // Fields are registered in alphabetical element order, count first and variance last, into
        // the field list inherited from the base descriptor.
        addFieldDescriptor(arg1);
        
        //-- validation code for: _count
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // A minimum of one occurrence, matching setRequired(true) above. No maximum is set here,
        // so the validator's own default upper bound applies.
        fieldValidator.setMinOccurs(1);
        // The validator belongs to this descriptor alone; the local variable is replaced by a new
        // instance in the next block.
        arg1.setValidator(fieldValidator);
        //-- _eventProbability
        arg1 = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(StatisticsEnsembleEventProbabilityComplexType.class, "_eventProbability", "eventProbability", org.exolab.castor.xml.NodeType.Element);
        
        // Same pattern as count, with the event probability accessors and their own value type.
        // Every remaining block differs only in element name, Java field name, accessors and value
        // type.
        handler = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(StatisticsEnsembleChoiceComplexType::getEventProbability, StatisticsEnsembleChoiceComplexType::setEventProbability, StatisticsEnsembleEventProbabilityComplexType::new);
        
        arg1.setHandler(handler);
        arg1.setNameSpaceURI("http://www.ixvodex.nl/fews");
        arg1.setRequired(true);
        arg1.setMultivalued(false);
        addFieldDescriptor(arg1);
        
        //-- validation code for: _eventProbability
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        arg1.setValidator(fieldValidator);
        //-- _kurtosis
        arg1 = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(StatisticsEnsembleComplexType.class, "_kurtosis", "kurtosis", org.exolab.castor.xml.NodeType.Element);
        
        // Kurtosis and ten more statistics (max, mean, median, min, rootMeanSquareError, rsquared,
        // skewness, standardDeviation, sum and variance) all use StatisticsEnsembleComplexType.
        // Those elements share one Java content type and are told apart only by element name.
        handler = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(StatisticsEnsembleChoiceComplexType::getKurtosis, StatisticsEnsembleChoiceComplexType::setKurtosis, StatisticsEnsembleComplexType::new);
        
        arg1.setHandler(handler);
        arg1.setNameSpaceURI("http://www.ixvodex.nl/fews");
        arg1.setRequired(true);
        arg1.setMultivalued(false);
        addFieldDescriptor(arg1);
        
        //-- validation code for: _kurtosis
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        arg1.setValidator(fieldValidator);
        //-- _max
        arg1 = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(StatisticsEnsembleComplexType.class, "_max", "max", org.exolab.castor.xml.NodeType.Element);
        
        handler = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(StatisticsEnsembleChoiceComplexType::getMax, StatisticsEnsembleChoiceComplexType::setMax, StatisticsEnsembleComplexType::new);
        
        arg1.setHandler(handler);
        arg1.setNameSpaceURI("http://www.ixvodex.nl/fews");
        arg1.setRequired(true);
        arg1.setMultivalued(false);
        addFieldDescriptor(arg1);
        
        //-- validation code for: _max
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        arg1.setValidator(fieldValidator);
        //-- _mean
        arg1 = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(StatisticsEnsembleComplexType.class, "_mean", "mean", org.exolab.castor.xml.NodeType.Element);
        
        handler = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(StatisticsEnsembleChoiceComplexType::getMean, StatisticsEnsembleChoiceComplexType::setMean, StatisticsEnsembleComplexType::new);
        
        arg1.setHandler(handler);
        arg1.setNameSpaceURI("http://www.ixvodex.nl/fews");
        arg1.setRequired(true);
        arg1.setMultivalued(false);
        addFieldDescriptor(arg1);
        
        //-- validation code for: _mean
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        arg1.setValidator(fieldValidator);
        //-- _median
        arg1 = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(StatisticsEnsembleComplexType.class, "_median", "median", org.exolab.castor.xml.NodeType.Element);
        
        handler = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(StatisticsEnsembleChoiceComplexType::getMedian, StatisticsEnsembleChoiceComplexType::setMedian, StatisticsEnsembleComplexType::new);
        
        arg1.setHandler(handler);
        arg1.setNameSpaceURI("http://www.ixvodex.nl/fews");
        arg1.setRequired(true);
        arg1.setMultivalued(false);
        addFieldDescriptor(arg1);
        
        //-- validation code for: _median
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        arg1.setValidator(fieldValidator);
        //-- _memberIndexOfMax
        arg1 = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(StatisticsEnsembleMemberIndexOfMaxComplexType.class, "_memberIndexOfMax", "memberIndexOfMax", org.exolab.castor.xml.NodeType.Element);
        
        // memberIndexOfMax has its own value type, as do count, eventProbability, the two
        // percentile elements and quartile.
        handler = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(StatisticsEnsembleChoiceComplexType::getMemberIndexOfMax, StatisticsEnsembleChoiceComplexType::setMemberIndexOfMax, StatisticsEnsembleMemberIndexOfMaxComplexType::new);
        
        arg1.setHandler(handler);
        arg1.setNameSpaceURI("http://www.ixvodex.nl/fews");
        arg1.setRequired(true);
        arg1.setMultivalued(false);
        addFieldDescriptor(arg1);
        
        //-- validation code for: _memberIndexOfMax
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        arg1.setValidator(fieldValidator);
        //-- _min
        arg1 = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(StatisticsEnsembleComplexType.class, "_min", "min", org.exolab.castor.xml.NodeType.Element);
        
        handler = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(StatisticsEnsembleChoiceComplexType::getMin, StatisticsEnsembleChoiceComplexType::setMin, StatisticsEnsembleComplexType::new);
        
        arg1.setHandler(handler);
        arg1.setNameSpaceURI("http://www.ixvodex.nl/fews");
        arg1.setRequired(true);
        arg1.setMultivalued(false);
        addFieldDescriptor(arg1);
        
        //-- validation code for: _min
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        arg1.setValidator(fieldValidator);
        //-- _percentileExceedence
        arg1 = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(StatisticsEnsemblePercentileExceedenceComplexType.class, "_percentileExceedence", "percentileExceedence", org.exolab.castor.xml.NodeType.Element);
        
        // The element name given to the descriptor is the only mapping between the XML element and
        // this property, so it must match the XML exactly.
        handler = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(StatisticsEnsembleChoiceComplexType::getPercentileExceedence, StatisticsEnsembleChoiceComplexType::setPercentileExceedence, StatisticsEnsemblePercentileExceedenceComplexType::new);
        
        arg1.setHandler(handler);
        arg1.setNameSpaceURI("http://www.ixvodex.nl/fews");
        arg1.setRequired(true);
        arg1.setMultivalued(false);
        addFieldDescriptor(arg1);
        
        //-- validation code for: _percentileExceedence
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        arg1.setValidator(fieldValidator);
        //-- _percentileNonExceedence
        arg1 = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(StatisticsEnsemblePercentileNonExceedenceComplexType.class, "_percentileNonExceedence", "percentileNonExceedence", org.exolab.castor.xml.NodeType.Element);
        
        handler = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(StatisticsEnsembleChoiceComplexType::getPercentileNonExceedence, StatisticsEnsembleChoiceComplexType::setPercentileNonExceedence, StatisticsEnsemblePercentileNonExceedenceComplexType::new);
        
        arg1.setHandler(handler);
        arg1.setNameSpaceURI("http://www.ixvodex.nl/fews");
        arg1.setRequired(true);
        arg1.setMultivalued(false);
        addFieldDescriptor(arg1);
        
        //-- validation code for: _percentileNonExceedence
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        arg1.setValidator(fieldValidator);
        //-- _quartile
        arg1 = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(StatisticsEnsembleQuartileComplexType.class, "_quartile", "quartile", org.exolab.castor.xml.NodeType.Element);
        
        handler = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(StatisticsEnsembleChoiceComplexType::getQuartile, StatisticsEnsembleChoiceComplexType::setQuartile, StatisticsEnsembleQuartileComplexType::new);
        
        arg1.setHandler(handler);
        arg1.setNameSpaceURI("http://www.ixvodex.nl/fews");
        arg1.setRequired(true);
        arg1.setMultivalued(false);
        addFieldDescriptor(arg1);
        
        //-- validation code for: _quartile
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        arg1.setValidator(fieldValidator);
        //-- _rootMeanSquareError
        arg1 = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(StatisticsEnsembleComplexType.class, "_rootMeanSquareError", "rootMeanSquareError", org.exolab.castor.xml.NodeType.Element);
        
        // The property is reached only through this handler's method references; the Java field
        // name string in the descriptor is not used to locate accessors anywhere in this class.
        handler = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(StatisticsEnsembleChoiceComplexType::getRootMeanSquareError, StatisticsEnsembleChoiceComplexType::setRootMeanSquareError, StatisticsEnsembleComplexType::new);
        
        arg1.setHandler(handler);
        arg1.setNameSpaceURI("http://www.ixvodex.nl/fews");
        arg1.setRequired(true);
        arg1.setMultivalued(false);
        addFieldDescriptor(arg1);
        
        //-- validation code for: _rootMeanSquareError
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        arg1.setValidator(fieldValidator);
        //-- _rsquared
        arg1 = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(StatisticsEnsembleComplexType.class, "_rsquared", "rsquared", org.exolab.castor.xml.NodeType.Element);
        
        handler = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(StatisticsEnsembleChoiceComplexType::getRsquared, StatisticsEnsembleChoiceComplexType::setRsquared, StatisticsEnsembleComplexType::new);
        
        arg1.setHandler(handler);
        arg1.setNameSpaceURI("http://www.ixvodex.nl/fews");
        arg1.setRequired(true);
        arg1.setMultivalued(false);
        addFieldDescriptor(arg1);
        
        //-- validation code for: _rsquared
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        arg1.setValidator(fieldValidator);
        //-- _skewness
        arg1 = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(StatisticsEnsembleComplexType.class, "_skewness", "skewness", org.exolab.castor.xml.NodeType.Element);
        
        handler = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(StatisticsEnsembleChoiceComplexType::getSkewness, StatisticsEnsembleChoiceComplexType::setSkewness, StatisticsEnsembleComplexType::new);
        
        arg1.setHandler(handler);
        arg1.setNameSpaceURI("http://www.ixvodex.nl/fews");
        arg1.setRequired(true);
        arg1.setMultivalued(false);
        addFieldDescriptor(arg1);
        
        //-- validation code for: _skewness
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        arg1.setValidator(fieldValidator);
        //-- _standardDeviation
        arg1 = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(StatisticsEnsembleComplexType.class, "_standardDeviation", "standardDeviation", org.exolab.castor.xml.NodeType.Element);
        
        handler = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(StatisticsEnsembleChoiceComplexType::getStandardDeviation, StatisticsEnsembleChoiceComplexType::setStandardDeviation, StatisticsEnsembleComplexType::new);
        
        arg1.setHandler(handler);
        arg1.setNameSpaceURI("http://www.ixvodex.nl/fews");
        arg1.setRequired(true);
        arg1.setMultivalued(false);
        addFieldDescriptor(arg1);
        
        //-- validation code for: _standardDeviation
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        arg1.setValidator(fieldValidator);
        //-- _sum
        arg1 = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(StatisticsEnsembleComplexType.class, "_sum", "sum", org.exolab.castor.xml.NodeType.Element);
        
        handler = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(StatisticsEnsembleChoiceComplexType::getSum, StatisticsEnsembleChoiceComplexType::setSum, StatisticsEnsembleComplexType::new);
        
        arg1.setHandler(handler);
        arg1.setNameSpaceURI("http://www.ixvodex.nl/fews");
        arg1.setRequired(true);
        arg1.setMultivalued(false);
        addFieldDescriptor(arg1);
        
        //-- validation code for: _sum
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        arg1.setValidator(fieldValidator);
        //-- _variance
        arg1 = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(StatisticsEnsembleComplexType.class, "_variance", "variance", org.exolab.castor.xml.NodeType.Element);
        
        handler = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(StatisticsEnsembleChoiceComplexType::getVariance, StatisticsEnsembleChoiceComplexType::setVariance, StatisticsEnsembleComplexType::new);
        
        arg1.setHandler(handler);
        arg1.setNameSpaceURI("http://www.ixvodex.nl/fews");
        arg1.setRequired(true);
        arg1.setMultivalued(false);
        addFieldDescriptor(arg1);
        
        //-- validation code for: _variance
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        // Last of the seventeen fields. Adding a statistic means copying a whole block, validator
        // included, and keeping its element name, accessors and value type consistent with each
        // other.
        arg1.setValidator(fieldValidator);
    }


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
        // Returning null leaves the access mode for this class unspecified instead of choosing
        // one.
        return null;
    }

    /**
     * Method getExtends.
     * 
     * @return the extended XMLClassDescriptor or null if none.
     */
    public org.exolab.castor.mapping.ClassDescriptor getExtends(
    ) {
        // No parent descriptor, so the seventeen fields registered in the constructor are the
        // complete description, with nothing inherited from another type's descriptor.
        return null;
    }

    /**
     * Method getIdentity.
     * 
     * @return the identity field, null if this class has no
     * identity.
     */
    public org.exolab.castor.mapping.FieldDescriptor getIdentity(
    ) {
        // Returns the identity field, which is null because it is never set.
        return identity;
    }

    /**
     * Method getJavaClass.
     * 
     * @return the Java class represented by this descriptor.
     */
    public java.lang.Class getJavaClass(
    ) {
        // Fixed to the choice type, the class whose getters and setters the handlers in the
        // constructor call.
        return nl.ixvodex.fews.castor.StatisticsEnsembleChoiceComplexType.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    public java.lang.String getNameSpacePrefix(
    ) {
        // Returns null because nsPrefix is never assigned, so no particular prefix is requested
        // for this namespace.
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
        // Returns the URI set in the constructor, the same one every child element descriptor
        // uses.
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
        // The descriptor acts as its own TypeValidator through the implementation inherited from
        // XMLClassDescriptorImpl. Validation therefore relies on the compositor and the per-field
        // FieldValidators set up in the constructor.
        return this;
    }

    /**
     * Method getXMLName.
     * 
     * @return the XML Name for the Class being described.
     */
    public java.lang.String getXMLName(
    ) {
        // Returns the local name set in the constructor; together with getNameSpaceURI it gives
        // the qualified XML name of this complex type.
        return xmlName;
    }

}
