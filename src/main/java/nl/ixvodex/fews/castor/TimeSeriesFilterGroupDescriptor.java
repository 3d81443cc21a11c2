/*
 * Describes to the Castor XML framework how TimeSeriesFilterGroup maps to an element named
 * TimeSeriesFilterGroup in the FEWS namespace. The constructor builds one field descriptor per
 * child in a fixed order. Each descriptor gets a handler that reads and writes the bean through
 * method references, then a FieldValidator carrying occurrence and string-length rules. Castor
 * consults this descriptor when marshalling, unmarshalling and validating. The class-level getters
 * expose the name, namespace and Java class that tie the descriptor to the bean. Two fields are
 * containers whose own class descriptors describe choice groups nested inline.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.XmlListFieldHandler;

/**
 * Class TimeSeriesFilterGroupDescriptor.
 */
@SuppressWarnings("all")
public class TimeSeriesFilterGroupDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    private java.lang.String nsPrefix;

    /**
     * Each element field below also sets this same URI explicitly, so changing the namespace means
     * editing every setNameSpaceURI call as well as this default.
     */
    private java.lang.String nsURI = "http://www.ixvodex.nl/fews";

    /**
     * Local element name returned by getXMLName, used for the element that wraps a
     * TimeSeriesFilterGroup.
     */
    private java.lang.String xmlName = "TimeSeriesFilterGroup";

    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    public TimeSeriesFilterGroupDescriptor() {
        super();
        // With the sequence compositor, children are expected in the order their descriptors are
        // added below, so reordering the addFieldDescriptor blocks changes the element order that
        // is expected and written.
        this.setCompositorAsSequence();
        // temp and fieldValidator are reused for every field. Each block must finish configuring
        // temp before the next block reassigns it, because setValidator applies to whatever temp
        // currently holds.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl temp;
        org.exolab.castor.xml.FieldValidator fieldValidator;

        //-- initialize element descriptors
        org.exolab.castor.xml.XMLFieldHandler handler = null;
        org.exolab.castor.xml.FieldValidator fieldValidator2 = null;
        org.exolab.castor.mapping.FieldDescriptor desc = null;

        //-- _moduleInstanceIdsChoice
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(ModuleInstanceIdsChoice.class,
                "_moduleInstanceIdsChoice", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        // The handler takes the bean's getter and setter plus a constructor reference for the
        // choice type, so a ModuleInstanceIdsChoice can be created when input supplies its
        // content.
        temp.setHandler(new XmlFieldGetterSetterNewInstance(TimeSeriesFilterGroup::getModuleInstanceIdsChoice,
                TimeSeriesFilterGroup::setModuleInstanceIdsChoice, ModuleInstanceIdsChoice::new));
        // As a container the field has no element of its own, so the placeholder XML name is not
        // meant to appear. The children described by ModuleInstanceIdsChoiceDescriptor sit
        // directly inside the parent element.
        temp.setContainer(true);
        temp.setClassDescriptor(new ModuleInstanceIdsChoiceDescriptor());
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- validation code for: _moduleInstanceIdsChoice
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // This FieldValidator gets no type validator and no occurrence settings, so no string or
        // length rule applies to the choice field itself.
        temp.setValidator(fieldValidator);
        //-- _valueType
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_valueType",
                "valueType", org.exolab.castor.xml.NodeType.Element);
        // String values are marked immutable, so they are set through the setter as whole values
        // rather than updated in place.
        temp.setImmutable(true);
        temp.setHandler(new XmlFieldGetterSetter(TimeSeriesFilterGroup::getValueType,
                TimeSeriesFilterGroup::setValueType));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- validation code for: _valueType
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        {
            //-- ValueType
            org.exolab.castor.xml.validators.StringValidator typeValidator;
            typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            // The preserve setting keeps whitespace in valueType text as written. No length bound
            // is set, so any string passes the type check.
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        temp.setValidator(fieldValidator);
        //-- _parameterGroupIdList
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_parameterGroupIdList",
                "parameterGroupId", org.exolab.castor.xml.NodeType.Element);
        temp.setImmutable(true);
        // The list handler pairs the bean's parameterGroupId accessor with addParameterGroupId, so
        // each repeated parameterGroupId element on input is appended one at a time.
        temp.setHandler(new XmlListFieldHandler<TimeSeriesFilterGroup, java.lang.String>(TimeSeriesFilterGroup::getParameterGroupId,
                TimeSeriesFilterGroup::addParameterGroupId));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Multivalued lets the element repeat, and with minOccurs 0 below the list may also be
        // empty.
        temp.setMultivalued(true);
        addFieldDescriptor(temp);

        //-- validation code for: _parameterGroupIdList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // Zero occurrences are allowed, and there is no setMaxOccurs call, so the count is not
        // capped here.
        fieldValidator.setMinOccurs(0);
        {
            //-- ParameterGroupId
            org.exolab.castor.xml.validators.StringValidator typeValidator;
            typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            // Each id must be 1 to 64 characters long. An empty parameterGroupId fails validation,
            // and a 65-character id exceeds setMaxLength(64) and fails as well.
            typeValidator.setMinLength(1);
            typeValidator.setMaxLength(64);
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        temp.setValidator(fieldValidator);
        //-- _parameterIdList
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_parameterIdList",
                "parameterId", org.exolab.castor.xml.NodeType.Element);
        temp.setImmutable(true);
        temp.setHandler(new XmlListFieldHandler<TimeSeriesFilterGroup, java.lang.String>(TimeSeriesFilterGroup::getParameterId,
                TimeSeriesFilterGroup::addParameterId));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(true);
        addFieldDescriptor(temp);

        //-- validation code for: _parameterIdList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // These are the same rules as for parameterGroupId: optional, repeatable, each value 1 to
        // 64 characters.
        fieldValidator.setMinOccurs(0);
        {
            //-- ParameterId
            org.exolab.castor.xml.validators.StringValidator typeValidator;
            typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            typeValidator.setMinLength(1);
            typeValidator.setMaxLength(64);
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        temp.setValidator(fieldValidator);
        //-- _qualifierIdList
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_qualifierIdList",
                "qualifierId", org.exolab.castor.xml.NodeType.Element);
        temp.setImmutable(true);
        temp.setHandler(new XmlListFieldHandler<TimeSeriesFilterGroup, java.lang.String>(TimeSeriesFilterGroup::getQualifierId,
                TimeSeriesFilterGroup::addQualifierId));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(true);
        addFieldDescriptor(temp);

        //-- validation code for: _qualifierIdList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // qualifierId repeats the optional-list pattern with the same 1 to 64 character bound per
        // value.
        fieldValidator.setMinOccurs(0);
        {
            //-- QualifierId
            org.exolab.castor.xml.validators.StringValidator typeValidator;
            typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            typeValidator.setMinLength(1);
            typeValidator.setMaxLength(64);
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        temp.setValidator(fieldValidator);
        //-- _timeSeriesFilterGroupChoice
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(TimeSeriesFilterGroupChoice.class,
                "_timeSeriesFilterGroupChoice", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        temp.setHandler(new XmlFieldGetterSetterNewInstance(TimeSeriesFilterGroup::getTimeSeriesFilterGroupChoice,
                TimeSeriesFilterGroup::setTimeSeriesFilterGroupChoice, TimeSeriesFilterGroupChoice::new));
        // This is the second container: the children from TimeSeriesFilterGroupChoiceDescriptor
        // appear inline here, after the qualifierId elements and before timeSeriesType in sequence
        // order.
        temp.setContainer(true);
        temp.setClassDescriptor(new TimeSeriesFilterGroupChoiceDescriptor());
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- validation code for: _timeSeriesFilterGroupChoice
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        temp.setValidator(fieldValidator);
        //-- _timeSeriesType
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_timeSeriesType",
                "timeSeriesType", org.exolab.castor.xml.NodeType.Element);
        temp.setImmutable(true);
        temp.setHandler(new XmlFieldGetterSetter(TimeSeriesFilterGroup::getTimeSeriesType,
                TimeSeriesFilterGroup::setTimeSeriesType));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- validation code for: _timeSeriesType
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        {
            //-- TimeSeriesType
            org.exolab.castor.xml.validators.StringValidator typeValidator;
            typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            // timeSeriesType, like valueType, only preserves whitespace and sets no length limits.
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        temp.setValidator(fieldValidator);
        //-- _timeStep
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeStepComplexType.class,
                "_timeStep", "timeStep", org.exolab.castor.xml.NodeType.Element);
        // This is a complex child whose handler gets a TimeStepComplexType constructor reference.
        // Unlike the container fields, it has no setClassDescriptor call and keeps its own
        // timeStep element name.
        temp.setHandler(new XmlFieldGetterSetterNewInstance(TimeSeriesFilterGroup::getTimeStep,
                TimeSeriesFilterGroup::setTimeStep, nl.ixvodex.fews.castor.TimeStepComplexType::new));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- validation code for: _timeStep
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        temp.setValidator(fieldValidator);
        //-- _aggregationPeriod
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
                nl.ixvodex.fews.castor.RelativePeriodComplexType.class, "_aggregationPeriod", "aggregationPeriod",
                org.exolab.castor.xml.NodeType.Element);
        // The aggregationPeriod child follows the same pattern, with a RelativePeriodComplexType
        // constructor reference and an empty FieldValidator.
        temp.setHandler(new XmlFieldGetterSetterNewInstance(TimeSeriesFilterGroup::getAggregationPeriod,
                TimeSeriesFilterGroup::setAggregationPeriod, nl.ixvodex.fews.castor.RelativePeriodComplexType::new));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- validation code for: _aggregationPeriod
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        temp.setValidator(fieldValidator);
        //-- _cycle
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
                nl.ixvodex.fews.castor.TimeSpanComplexType.class, "_cycle", "cycle", org.exolab.castor.xml.NodeType.Element);
        // The cycle child uses TimeSpanComplexType in the same way, again with no type validator
        // attached.
        temp.setHandler(new XmlFieldGetterSetterNewInstance(TimeSeriesFilterGroup::getCycle,
                TimeSeriesFilterGroup::setCycle, nl.ixvodex.fews.castor.TimeSpanComplexType::new));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- validation code for: _cycle
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        temp.setValidator(fieldValidator);
        //-- _ensembleId
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_ensembleId",
                "ensembleId", org.exolab.castor.xml.NodeType.Element);
        temp.setImmutable(true);
        temp.setHandler(new XmlFieldGetterSetter(TimeSeriesFilterGroup::getEnsembleId,
                TimeSeriesFilterGroup::setEnsembleId));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- validation code for: _ensembleId
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        {
            //-- EnsembleId
            org.exolab.castor.xml.validators.StringValidator typeValidator;
            typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            // ensembleId shares the 1 to 64 character bound used by the id lists.
            typeValidator.setMinLength(1);
            typeValidator.setMaxLength(64);
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        temp.setValidator(fieldValidator);
        //-- _ensembleMemberId
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_ensembleMemberId",
                "ensembleMemberId", org.exolab.castor.xml.NodeType.Element);
        temp.setImmutable(true);
        temp.setHandler(new XmlFieldGetterSetter(TimeSeriesFilterGroup::getEnsembleMemberId,
                TimeSeriesFilterGroup::setEnsembleMemberId));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- validation code for: _ensembleMemberId
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        {
            //-- EnsembleMemberId
            org.exolab.castor.xml.validators.StringValidator typeValidator;
            typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            // ensembleMemberId has a minimum length of 1 but no maximum, so unlike ensembleId a
            // value longer than 64 characters passes.
            typeValidator.setMinLength(1);
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        temp.setValidator(fieldValidator);
        //-- _not
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
                nl.ixvodex.fews.castor.TimeSeriesFilterNotComplexType.class, "_not", "not",
                org.exolab.castor.xml.NodeType.Element);
        // not is the last descriptor added, so under the sequence compositor it is the final child
        // element.
        temp.setHandler(new XmlFieldGetterSetterNewInstance(TimeSeriesFilterGroup::getNot,
                TimeSeriesFilterGroup::setNot, nl.ixvodex.fews.castor.TimeSeriesFilterNotComplexType::new));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- validation code for: _not
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        temp.setValidator(fieldValidator);
    }

    /**
     * Method getAccessMode.
     * 
     * @return the access mode specified for this class.
     */
    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // Returning null leaves the access mode unspecified for this class.
        return null;
    }

    /**
     * Method getExtends.
     * 
     * @return the extended ClassDescriptor
     */
    @Override
    public org.exolab.castor.mapping.ClassDescriptor getExtends() {
        // Null means this descriptor extends no other class descriptor; every field is registered
        // in the constructor above.
        return null;
    }

    /**
     * Method getIdentity.
     * 
     * @return the identity field, null if this class has no identity.
     */
    @Override
    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        // identity is never assigned in this class, so this returns null and the class has no
        // identity field.
        return identity;
    }

    /**
     * Method getJavaClass.
     * 
     * @return the Java class represented by this descriptor.
     */
    @Override
    public java.lang.Class getJavaClass() {
        // This ties the descriptor to TimeSeriesFilterGroup, the bean whose methods the handlers
        // above reference.
        return nl.ixvodex.fews.castor.TimeSeriesFilterGroup.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override
    public java.lang.String getNameSpacePrefix() {
        // nsPrefix is not assigned in this class, so the result is null and no specific prefix is
        // requested.
        return nsPrefix;
    }

    /**
     * Method getNameSpaceURI.
     * 
     * @return the namespace URI used when marshaling and
     * unmarshaling as XML.
     */
    @Override
    public java.lang.String getNameSpaceURI() {
        // This is the same URI that each element field sets individually in the constructor.
        return nsURI;
    }

    /**
     * Method getValidator.
     * 
     * @return a specific validator for the class described by this
     * ClassDescriptor.
     */
    @Override
    public org.exolab.castor.xml.TypeValidator getValidator() {
        // The descriptor acts as its own TypeValidator, so validating a TimeSeriesFilterGroup runs
        // the FieldValidators attached in the constructor.
        return this;
    }

    /**
     * Method getXMLName.
     * 
     * @return the XML Name for the Class being described.
     */
    @Override
    public java.lang.String getXMLName() {
        return xmlName;
    }
}
