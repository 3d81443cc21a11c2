/*
 * Describes to Castor XML data binding how a FunctionChoiceGroup object maps to XML. The
 * constructor first marks the group as a choice. It then builds one element descriptor for each
 * alternative child element. Each descriptor is tied to a FunctionChoiceGroup getter and setter
 * and to a constructor reference for that child's own type. Every alternative goes through the
 * same steps in the same order: create the descriptor, attach its handler, set the namespace,
 * required and single-valued flags, register it with addFieldDescriptor, then attach a
 * FieldValidator with a minimum of one occurrence. The overrides at the end report the bound
 * class, XML name and namespace held in the fields, and they return the descriptor itself as its
 * type validator.
 */
package nl.ixvodex.fews.castor;

/**
 * Extends Castor's XMLClassDescriptorImpl, whose addFieldDescriptor and setCompositorAsChoice the
 * constructor calls. The overrides below add only class-level facts, such as the bound Java class
 * and the group's XML name.
 */
@SuppressWarnings("unused") 
public class FunctionChoiceGroupDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    /**
     * The hiding suppression applies to the nsPrefix declaration that follows the banner. None of
     * the four fields below is assigned anywhere in this class after its initializer, so the
     * getters at the end always return these starting values.
     */
    @SuppressWarnings("hiding")
    //--------------------------------/
    //- Class/Member Variables -/
    //--------------------------------/

    private java.lang.String nsPrefix;
    /**
     * Namespace reported by getNameSpaceURI for the group itself. The same literal is passed to
     * setNameSpaceURI in every element block below. Moving the schema to another namespace means
     * changing this value and each of those calls together, or the group and its child elements
     * would end up in different namespaces.
     */
    private java.lang.String nsURI = "http://www.ixvodex.nl/fews";
    /**
     * Element name returned by getXMLName. It is fixed at declaration and never reassigned, so
     * this literal is the only name this descriptor gives the group's own element.
     */
    private java.lang.String xmlName = "FunctionChoiceGroup";
    /**
     * Never assigned in this class, so getIdentity returns null and no field of the group is
     * declared as its identity.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;


    /**
     * Builds the whole descriptor during construction, so an instance is complete once the
     * constructor returns. The body is a fixed run of blocks, one for each alternative element,
     * and they all reuse the same locals desc, handler and desc_validator.
     */
    public FunctionChoiceGroupDescriptor() {
        super();
        // Marks the group as a choice compositor, so Castor treats the element descriptors
        // registered below as alternatives to one another rather than as a sequence of children
        // that all appear together.
        setCompositorAsChoice();
        Object coll = null;
        Object arg = null;
        Object value = null;

        //-- initialize element descriptors

        //-- _accumulation
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc =
                new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
                        AccumulationTransformationChoiceComplexType.class,
                        "_accumulation", "accumulation",
                        org.exolab.castor.xml.NodeType.Element);
        // Handler for the accumulation branch. Its getter and setter are FunctionChoiceGroup
        // method references, and its third argument is the constructor reference for
        // AccumulationTransformationChoiceComplexType. That is the same type given as the
        // descriptor's field type just above, so the declared type, accessors and factory all name
        // one class.
        org.exolab.castor.xml.XmlFieldGetterSetterNewInstance handler =
                new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                        FunctionChoiceGroup::getAccumulation,
                        FunctionChoiceGroup::setAccumulation,
                        AccumulationTransformationChoiceComplexType::new);
        // Attaches the handler built just above. Both handler and desc are reassigned in every
        // later block, so this call has to stay inside its own block for each branch to keep its
        // own accessors.
        desc.setHandler(handler);
        // Places the accumulation element in the same namespace as nsURI. An element named
        // accumulation in a different namespace has a different qualified XML name from the one
        // this descriptor declares.
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Flags the branch as required, as every block here does. The choice compositor set at the
        // top governs how these alternatives relate, so changing this flag on one branch alone
        // would make it differ from all the others.
        desc.setRequired(true);
        // Single-valued: the group holds at most one accumulation object. It is read and written
        // through the plain getter and setter, not through a collection.
        desc.setMultivalued(false);
        // Registers the finished descriptor with the base class. The blocks call
        // addFieldDescriptor in the order they appear, accumulation first and
        // statisticsMultipleTime last, and that call order is the order in which the descriptors
        // are added.
        addFieldDescriptor(desc);

        //-- validation code for: _accumulation
        org.exolab.castor.xml.FieldValidator desc_validator =
                new org.exolab.castor.xml.FieldValidator();
        // A minimum of one occurrence matches the required flag set above, so the validator and
        // the descriptor state the same cardinality for this branch.
        desc_validator.setMinOccurs(1);
        // The validator is attached after addFieldDescriptor but before desc is reassigned for the
        // next branch. Moving that reassignment above this line would give the accumulation
        // validator to the adjust descriptor instead.
        desc.setValidator(desc_validator);
        //-- _adjust
        desc =
                new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
                        AdjustTransformationChoiceComplexType.class,
                        "_adjust", "adjust",
                        org.exolab.castor.xml.NodeType.Element);
        // AdjustTransformationChoiceComplexType appears both as the descriptor's field type and in
        // the constructor reference. A type change for this branch has to update both places and
        // the getAdjust and setAdjust signatures together.
        handler =
                new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                        FunctionChoiceGroup::getAdjust,
                        FunctionChoiceGroup::setAdjust,
                        AdjustTransformationChoiceComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _adjust
        desc_validator = new org.exolab.castor.xml.FieldValidator();
        desc_validator.setMinOccurs(1);
        desc.setValidator(desc_validator);
        //-- _aggregation
        desc =
                new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
                        AggregationTransformationChoiceComplexType.class,
                        "_aggregation", "aggregation",
                        org.exolab.castor.xml.NodeType.Element);
        // The string _aggregation is the Java field name and aggregation is the XML element name.
        // They differ only by the leading underscore, a pattern every block in this constructor
        // follows.
        handler =
                new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                        FunctionChoiceGroup::getAggregation,
                        FunctionChoiceGroup::setAggregation,
                        AggregationTransformationChoiceComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _aggregation
        desc_validator = new org.exolab.castor.xml.FieldValidator();
        desc_validator.setMinOccurs(1);
        desc.setValidator(desc_validator);
        //-- _altitude
        desc =
                new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
                        AltitudeTransformationChoiceComplexType.class,
                        "_altitude", "altitude",
                        org.exolab.castor.xml.NodeType.Element);
        // Both accessors are FunctionChoiceGroup method references, so they apply to instances of
        // the class that getJavaClass returns. The altitude branch therefore belongs only to that
        // bound class.
        handler =
                new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                        FunctionChoiceGroup::getAltitude,
                        FunctionChoiceGroup::setAltitude,
                        AltitudeTransformationChoiceComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _altitude
        desc_validator = new org.exolab.castor.xml.FieldValidator();
        desc_validator.setMinOccurs(1);
        desc.setValidator(desc_validator);
        //-- _conditional
        desc =
                new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
                        ConditionalTransformationChoiceComplexType.class,
                        "_conditional", "conditional",
                        org.exolab.castor.xml.NodeType.Element);
        // The conditional block depends on the earlier blocks only through the shared locals. A
        // block can be moved as a whole, which changes only its place in the registration order,
        // but splitting one would mix up desc and handler between branches.
        handler =
                new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                        FunctionChoiceGroup::getConditional,
                        FunctionChoiceGroup::setConditional,
                        ConditionalTransformationChoiceComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _conditional
        desc_validator = new org.exolab.castor.xml.FieldValidator();
        desc_validator.setMinOccurs(1);
        desc.setValidator(desc_validator);
        //-- _custom
        desc =
                new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
                        CustomTransformationChoiceComplexType.class,
                        "_custom", "custom",
                        org.exolab.castor.xml.NodeType.Element);
        // The string custom is the name an element must carry to match this branch. That name does
        // not depend on the CustomTransformationChoiceComplexType class name.
        handler =
                new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                        FunctionChoiceGroup::getCustom,
                        FunctionChoiceGroup::setCustom,
                        CustomTransformationChoiceComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _custom
        desc_validator = new org.exolab.castor.xml.FieldValidator();
        desc_validator.setMinOccurs(1);
        desc.setValidator(desc_validator);
        //-- _deaccumulation
        desc =
                new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
                        DeAccumulationTransformationChoiceComplexType.class,
                        "_deaccumulation", "deaccumulation",
                        org.exolab.castor.xml.NodeType.Element);
        // Here the type is spelled DeAccumulationTransformationChoiceComplexType, while the
        // element and the accessors use deaccumulation and getDeaccumulation. The XML name comes
        // only from the string argument, so the type's capitalization has no effect on the element
        // name.
        handler =
                new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                        FunctionChoiceGroup::getDeaccumulation,
                        FunctionChoiceGroup::setDeaccumulation,
                        DeAccumulationTransformationChoiceComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _deaccumulation
        desc_validator = new org.exolab.castor.xml.FieldValidator();
        desc_validator.setMinOccurs(1);
        desc.setValidator(desc_validator);
        //-- _disaggregation
        desc =
                new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
                        DisaggregationTransformationChoiceComplexType.class,
                        "_disaggregation", "disaggregation",
                        org.exolab.castor.xml.NodeType.Element);
        // Disaggregation is a branch separate from aggregation, which was registered third. The
        // two have their own types and accessors and share only the namespace literal and the flag
        // settings.
        handler =
                new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                        FunctionChoiceGroup::getDisaggregation,
                        FunctionChoiceGroup::setDisaggregation,
                        DisaggregationTransformationChoiceComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _disaggregation
        desc_validator = new org.exolab.castor.xml.FieldValidator();
        desc_validator.setMinOccurs(1);
        desc.setValidator(desc_validator);
        //-- _dischargeStage
        desc =
                new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
                        DischargeStageTransformationChoiceComplexType.class,
                        "_dischargeStage", "dischargeStage",
                        org.exolab.castor.xml.NodeType.Element);
        // dischargeStage is matched by its exact camel-case string. It is a different branch from
        // stageDischarge, registered later, which has its own type, accessors and element name.
        handler =
                new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                        FunctionChoiceGroup::getDischargeStage,
                        FunctionChoiceGroup::setDischargeStage,
                        DischargeStageTransformationChoiceComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _dischargeStage
        desc_validator = new org.exolab.castor.xml.FieldValidator();
        desc_validator.setMinOccurs(1);
        desc.setValidator(desc_validator);
        //-- _events
        desc =
                new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
                        EventsTransformationChoiceComplexType.class,
                        "_events", "events",
                        org.exolab.castor.xml.NodeType.Element);
        // The events branch is single-valued despite its plural name, as setMultivalued(false)
        // below states. It holds one EventsTransformationChoiceComplexType object, not a list.
        handler =
                new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                        FunctionChoiceGroup::getEvents,
                        FunctionChoiceGroup::setEvents,
                        EventsTransformationChoiceComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _events
        desc_validator = new org.exolab.castor.xml.FieldValidator();
        desc_validator.setMinOccurs(1);
        desc.setValidator(desc_validator);
        //-- _filter
        desc =
                new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
                        FilterTransformationChoiceComplexType.class,
                        "_filter", "filter",
                        org.exolab.castor.xml.NodeType.Element);
        // The filter handler is a new instance built for this branch alone; the handler variable
        // is only reused to hold it until setHandler.
        handler =
                new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                        FunctionChoiceGroup::getFilter,
                        FunctionChoiceGroup::setFilter,
                        FilterTransformationChoiceComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _filter
        desc_validator = new org.exolab.castor.xml.FieldValidator();
        // The validator set here is the FieldValidator created two lines above for filter, not the
        // one from the previous block, so changing this minimum affects only the filter branch.
        desc_validator.setMinOccurs(1);
        desc.setValidator(desc_validator);
        //-- _generation
        desc =
                new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
                        GenerationChoiceComplexType.class,
                        "_generation", "generation",
                        org.exolab.castor.xml.NodeType.Element);
        // generation and generationEnsemble, registered next, are separate branches. An element
        // name has to match the whole string, so generation does not also cover
        // generationEnsemble.
        handler =
                new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                        FunctionChoiceGroup::getGeneration,
                        FunctionChoiceGroup::setGeneration,
                        GenerationChoiceComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _generation
        desc_validator = new org.exolab.castor.xml.FieldValidator();
        desc_validator.setMinOccurs(1);
        desc.setValidator(desc_validator);
        //-- _generationEnsemble
        desc =
                new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
                        GenerationEnsembleChoiceComplexType.class,
                        "_generationEnsemble", "generationEnsemble",
                        org.exolab.castor.xml.NodeType.Element);
        // Binds GenerationEnsembleChoiceComplexType through getGenerationEnsemble and
        // setGenerationEnsemble. The field string _generationEnsemble keeps the camel case of the
        // element name.
        handler =
                new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                        FunctionChoiceGroup::getGenerationEnsemble,
                        FunctionChoiceGroup::setGenerationEnsemble,
                        GenerationEnsembleChoiceComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _generationEnsemble
        desc_validator = new org.exolab.castor.xml.FieldValidator();
        desc_validator.setMinOccurs(1);
        desc.setValidator(desc_validator);
        //-- _gradient
        desc =
                new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
                        GradientChoiceComplexType.class,
                        "_gradient", "gradient",
                        org.exolab.castor.xml.NodeType.Element);
        // GradientChoiceComplexType::new only compiles while the gradient type keeps a constructor
        // that fits the handler's third parameter, so removing or changing that constructor breaks
        // this descriptor.
        handler =
                new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                        FunctionChoiceGroup::getGradient,
                        FunctionChoiceGroup::setGradient,
                        GradientChoiceComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _gradient
        desc_validator = new org.exolab.castor.xml.FieldValidator();
        desc_validator.setMinOccurs(1);
        desc.setValidator(desc_validator);
        //-- _interpolationSerial
        desc =
                new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
                        InterpolationSerialTransformationChoiceComplexType.class,
                        "_interpolationSerial", "interpolationSerial",
                        org.exolab.castor.xml.NodeType.Element);
        // interpolationSerial and interpolationSpatial, registered next, are two branches told
        // apart only by the suffix of their element names.
        handler =
                new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                        FunctionChoiceGroup::getInterpolationSerial,
                        FunctionChoiceGroup::setInterpolationSerial,
                        InterpolationSerialTransformationChoiceComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _interpolationSerial
        desc_validator = new org.exolab.castor.xml.FieldValidator();
        desc_validator.setMinOccurs(1);
        desc.setValidator(desc_validator);
        //-- _interpolationSpatial
        desc =
                new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
                        InterpolationSpatialTransformationChoiceComplexType.class,
                        "_interpolationSpatial", "interpolationSpatial",
                        org.exolab.castor.xml.NodeType.Element);
        // InterpolationSpatialTransformationChoiceComplexType is both the declared field type and
        // the factory type, so both spellings must change together if that class is renamed.
        handler =
                new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                        FunctionChoiceGroup::getInterpolationSpatial,
                        FunctionChoiceGroup::setInterpolationSpatial,
                        InterpolationSpatialTransformationChoiceComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _interpolationSpatial
        desc_validator = new org.exolab.castor.xml.FieldValidator();
        desc_validator.setMinOccurs(1);
        desc.setValidator(desc_validator);
        //-- _lookup
        desc =
                new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
                        LookupTransformationChoiceComplexType.class,
                        "_lookup", "lookup",
                        org.exolab.castor.xml.NodeType.Element);
        // XML names are case-sensitive, so an element named Lookup would not match the lookup
        // string given to this descriptor.
        handler =
                new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                        FunctionChoiceGroup::getLookup,
                        FunctionChoiceGroup::setLookup,
                        LookupTransformationChoiceComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _lookup
        desc_validator = new org.exolab.castor.xml.FieldValidator();
        desc_validator.setMinOccurs(1);
        desc.setValidator(desc_validator);
        //-- _merge
        desc =
                new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
                        MergeTransformationChoiceComplexType.class,
                        "_merge", "merge",
                        org.exolab.castor.xml.NodeType.Element);
        // The merge branch differs from its neighbours only in its three method and constructor
        // references and its two name strings. Namespace, flags and validator minimum are the same
        // as everywhere else.
        handler =
                new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                        FunctionChoiceGroup::getMerge,
                        FunctionChoiceGroup::setMerge,
                        MergeTransformationChoiceComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _merge
        desc_validator = new org.exolab.castor.xml.FieldValidator();
        desc_validator.setMinOccurs(1);
        desc.setValidator(desc_validator);
        //-- _multipleLocationAttributes
        desc =
                new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
                        MultipleLocationAttributesComplexType.class,
                        "_multipleLocationAttributes", "multipleLocationAttributes",
                        org.exolab.castor.xml.NodeType.Element);
        // The type here is MultipleLocationAttributesComplexType, without the Choice part found in
        // every other branch type. That name is used as it stands, both as the field type and in
        // the factory.
        handler =
                new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                        FunctionChoiceGroup::getMultipleLocationAttributes,
                        FunctionChoiceGroup::setMultipleLocationAttributes,
                        MultipleLocationAttributesComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _multipleLocationAttributes
        desc_validator = new org.exolab.castor.xml.FieldValidator();
        desc_validator.setMinOccurs(1);
        desc.setValidator(desc_validator);
        //-- _moisture
        desc =
                new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
                        MoistureTransformationChoiceComplexType.class,
                        "_moisture", "moisture",
                        org.exolab.castor.xml.NodeType.Element);
        // moisture is registered after multipleLocationAttributes, so the registration order is
        // not alphabetical. It simply follows the order of the blocks in this constructor.
        handler =
                new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                        FunctionChoiceGroup::getMoisture,
                        FunctionChoiceGroup::setMoisture,
                        MoistureTransformationChoiceComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _moisture
        desc_validator = new org.exolab.castor.xml.FieldValidator();
        desc_validator.setMinOccurs(1);
        desc.setValidator(desc_validator);
        //-- _performanceIndicatorsLeadTimeAccuracy
        desc =
                new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
                        PerformanceIndicatorsLeadTimeAccuracyChoiceComplexType.class,
                        "_performanceIndicatorsLeadTimeAccuracy", "performanceIndicatorsLeadTimeAccuracy",
                        org.exolab.castor.xml.NodeType.Element);
        // The element name performanceIndicatorsLeadTimeAccuracy must match in full. The field
        // string only adds the leading underscore, giving _performanceIndicatorsLeadTimeAccuracy.
        handler =
                new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                        FunctionChoiceGroup::getPerformanceIndicatorsLeadTimeAccuracy,
                        FunctionChoiceGroup::setPerformanceIndicatorsLeadTimeAccuracy,
                        PerformanceIndicatorsLeadTimeAccuracyChoiceComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _performanceIndicatorsLeadTimeAccuracy
        desc_validator = new org.exolab.castor.xml.FieldValidator();
        desc_validator.setMinOccurs(1);
        desc.setValidator(desc_validator);
        //-- _precipitation
        desc =
                new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
                        PrecipitationTransformationChoiceComplexType.class,
                        "_precipitation", "precipitation",
                        org.exolab.castor.xml.NodeType.Element);
        // The precipitation branch uses the same handler class as every block; only the getter,
        // setter and constructor reference change from one branch to the next.
        handler =
                new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                        FunctionChoiceGroup::getPrecipitation,
                        FunctionChoiceGroup::setPrecipitation,
                        PrecipitationTransformationChoiceComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _precipitation
        desc_validator = new org.exolab.castor.xml.FieldValidator();
        desc_validator.setMinOccurs(1);
        desc.setValidator(desc_validator);
        //-- _profile
        desc =
                new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
                        ProfileTransformationChoiceComplexType.class,
                        "_profile", "profile",
                        org.exolab.castor.xml.NodeType.Element);
        // The profile branch binds ProfileTransformationChoiceComplexType through getProfile and
        // setProfile, with the same namespace, required flag and single value as the other
        // branches.
        handler =
                new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                        FunctionChoiceGroup::getProfile,
                        FunctionChoiceGroup::setProfile,
                        ProfileTransformationChoiceComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _profile
        desc_validator = new org.exolab.castor.xml.FieldValidator();
        desc_validator.setMinOccurs(1);
        desc.setValidator(desc_validator);
        //-- _regression
        desc =
                new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
                        RegressieTransformationChoiceComplexType.class,
                        "_regression", "regression",
                        org.exolab.castor.xml.NodeType.Element);
        // The element and the accessors are named regression, while the bound type is
        // RegressieTransformationChoiceComplexType. The descriptor links the two, so the type's
        // name never appears in the XML.
        handler =
                new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                        FunctionChoiceGroup::getRegression,
                        FunctionChoiceGroup::setRegression,
                        RegressieTransformationChoiceComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _regression
        desc_validator = new org.exolab.castor.xml.FieldValidator();
        desc_validator.setMinOccurs(1);
        desc.setValidator(desc_validator);
        //-- _review
        desc =
                new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
                        ReviewTransformationChoiceComplexType.class,
                        "_review", "review",
                        org.exolab.castor.xml.NodeType.Element);
        // Renaming the element means changing the XML name string only. The accessors getReview
        // and setReview just have to keep exchanging ReviewTransformationChoiceComplexType.
        handler =
                new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                        FunctionChoiceGroup::getReview,
                        FunctionChoiceGroup::setReview,
                        ReviewTransformationChoiceComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _review
        desc_validator = new org.exolab.castor.xml.FieldValidator();
        desc_validator.setMinOccurs(1);
        desc.setValidator(desc_validator);
        //-- _rotation
        desc =
                new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
                        RotationTransformationChoiceComplexType.class,
                        "_rotation", "rotation",
                        org.exolab.castor.xml.NodeType.Element);
        // Rotation branch. As in every block, desc is reassigned before a new handler is built, so
        // the previous sample-free chain of calls cannot touch the earlier review descriptor.
        handler =
                new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                        FunctionChoiceGroup::getRotation,
                        FunctionChoiceGroup::setRotation,
                        RotationTransformationChoiceComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _rotation
        desc_validator = new org.exolab.castor.xml.FieldValidator();
        desc_validator.setMinOccurs(1);
        desc.setValidator(desc_validator);
        //-- _sample
        desc =
                new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
                        SampleTransformationChoiceComplexType.class,
                        "_sample", "sample",
                        org.exolab.castor.xml.NodeType.Element);
        // The sample branch pairs getSample and setSample with
        // SampleTransformationChoiceComplexType::new, the same type passed as the field type.
        handler =
                new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                        FunctionChoiceGroup::getSample,
                        FunctionChoiceGroup::setSample,
                        SampleTransformationChoiceComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _sample
        desc_validator = new org.exolab.castor.xml.FieldValidator();
        desc_validator.setMinOccurs(1);
        desc.setValidator(desc_validator);
        //-- _selection
        desc =
                new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
                        SelectionTransformationChoiceComplexType.class,
                        "_selection", "selection",
                        org.exolab.castor.xml.NodeType.Element);
        // selection is matched by its whole name. Its type,
        // SelectionTransformationChoiceComplexType, is distinct from the sample type registered
        // just before it.
        handler =
                new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                        FunctionChoiceGroup::getSelection,
                        FunctionChoiceGroup::setSelection,
                        SelectionTransformationChoiceComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _selection
        desc_validator = new org.exolab.castor.xml.FieldValidator();
        desc_validator.setMinOccurs(1);
        desc.setValidator(desc_validator);
        //-- _stageDischarge
        desc =
                new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
                        StageDischargeTransformationChoiceComplexType.class,
                        "_stageDischarge", "stageDischarge",
                        org.exolab.castor.xml.NodeType.Element);
        // stageDischarge mirrors dischargeStage with the word order swapped. They are two separate
        // alternatives, each with its own type, accessors and validator.
        handler =
                new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                        FunctionChoiceGroup::getStageDischarge,
                        FunctionChoiceGroup::setStageDischarge,
                        StageDischargeTransformationChoiceComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _stageDischarge
        desc_validator = new org.exolab.castor.xml.FieldValidator();
        desc_validator.setMinOccurs(1);
        desc.setValidator(desc_validator);
        //-- _statisticsSameAttributeValue
        desc =
                new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
                        StatisticsSameAttributeValueChoiceComplexType.class,
                        "_statisticsSameAttributeValue", "statisticsSameAttributeValue",
                        org.exolab.castor.xml.NodeType.Element);
        // The statistics branches start here and continue in a run. Each uses its own
        // ChoiceComplexType and accessor pair; the shared statistics prefix in their names creates
        // no link between them.
        handler =
                new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                        FunctionChoiceGroup::getStatisticsSameAttributeValue,
                        FunctionChoiceGroup::setStatisticsSameAttributeValue,
                        StatisticsSameAttributeValueChoiceComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _statisticsSameAttributeValue
        desc_validator = new org.exolab.castor.xml.FieldValidator();
        desc_validator.setMinOccurs(1);
        desc.setValidator(desc_validator);
        //-- _statisticsChildrenLocations
        desc =
                new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
                        StatisticsChildLocationsChoiceComplexType.class,
                        "_statisticsChildrenLocations", "statisticsChildrenLocations",
                        org.exolab.castor.xml.NodeType.Element);
        // The element and accessors say statisticsChildrenLocations, but the bound type is
        // StatisticsChildLocationsChoiceComplexType. The element name is taken from the string
        // argument, not from the type.
        handler =
                new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                        FunctionChoiceGroup::getStatisticsChildrenLocations,
                        FunctionChoiceGroup::setStatisticsChildrenLocations,
                        StatisticsChildLocationsChoiceComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _statisticsChildrenLocations
        desc_validator = new org.exolab.castor.xml.FieldValidator();
        desc_validator.setMinOccurs(1);
        desc.setValidator(desc_validator);
        //-- _statisticsRelatedLocations
        desc =
                new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
                        StatisticsRelatedLocationsChoiceComplexType.class,
                        "_statisticsRelatedLocations", "statisticsRelatedLocations",
                        org.exolab.castor.xml.NodeType.Element);
        // statisticsRelatedLocations binds StatisticsRelatedLocationsChoiceComplexType. Only the
        // element name separates it from statisticsChildrenLocations, registered just before.
        handler =
                new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                        FunctionChoiceGroup::getStatisticsRelatedLocations,
                        FunctionChoiceGroup::setStatisticsRelatedLocations,
                        StatisticsRelatedLocationsChoiceComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _statisticsRelatedLocations
        desc_validator = new org.exolab.castor.xml.FieldValidator();
        desc_validator.setMinOccurs(1);
        desc.setValidator(desc_validator);
        //-- _statisticsValueProperties
        desc =
                new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
                        StatisticsValuePropertiesChoiceComplexType.class,
                        "_statisticsValueProperties", "statisticsValueProperties",
                        org.exolab.castor.xml.NodeType.Element);
        // The statisticsValueProperties branch registers its descriptor before its validator, in
        // the same order as every other block.
        handler =
                new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                        FunctionChoiceGroup::getStatisticsValueProperties,
                        FunctionChoiceGroup::setStatisticsValueProperties,
                        StatisticsValuePropertiesChoiceComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _statisticsValueProperties
        desc_validator = new org.exolab.castor.xml.FieldValidator();
        desc_validator.setMinOccurs(1);
        desc.setValidator(desc_validator);
        //-- _statisticsEnsemble
        desc =
                new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
                        StatisticsEnsembleChoiceComplexType.class,
                        "_statisticsEnsemble", "statisticsEnsemble",
                        org.exolab.castor.xml.NodeType.Element);
        // statisticsEnsemble is a separate branch from generationEnsemble. They share a suffix but
        // differ in full element name, type and accessors.
        handler =
                new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                        FunctionChoiceGroup::getStatisticsEnsemble,
                        FunctionChoiceGroup::setStatisticsEnsemble,
                        StatisticsEnsembleChoiceComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _statisticsEnsemble
        desc_validator = new org.exolab.castor.xml.FieldValidator();
        desc_validator.setMinOccurs(1);
        desc.setValidator(desc_validator);
        //-- _statisticsPeriodic
        desc =
                new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
                        StatisticsPeriodicChoiceComplexType.class,
                        "_statisticsPeriodic", "statisticsPeriodic",
                        org.exolab.castor.xml.NodeType.Element);
        // The statisticsPeriodic branch binds StatisticsPeriodicChoiceComplexType through
        // getStatisticsPeriodic and setStatisticsPeriodic.
        handler =
                new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                        FunctionChoiceGroup::getStatisticsPeriodic,
                        FunctionChoiceGroup::setStatisticsPeriodic,
                        StatisticsPeriodicChoiceComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _statisticsPeriodic
        desc_validator = new org.exolab.castor.xml.FieldValidator();
        desc_validator.setMinOccurs(1);
        desc.setValidator(desc_validator);
        //-- _statisticsSerial
        desc =
                new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
                        StatisticsSerialChoiceComplexType.class,
                        "_statisticsSerial", "statisticsSerial",
                        org.exolab.castor.xml.NodeType.Element);
        // statisticsSerial is distinct from interpolationSerial. Element names must match in full,
        // so a shared suffix creates no overlap.
        handler =
                new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                        FunctionChoiceGroup::getStatisticsSerial,
                        FunctionChoiceGroup::setStatisticsSerial,
                        StatisticsSerialChoiceComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _statisticsSerial
        desc_validator = new org.exolab.castor.xml.FieldValidator();
        desc_validator.setMinOccurs(1);
        desc.setValidator(desc_validator);
        //-- _statisticsSummary
        desc =
                new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
                        StatisticsSummaryChoiceComplexType.class,
                        "_statisticsSummary", "statisticsSummary",
                        org.exolab.castor.xml.NodeType.Element);
        // The statisticsSummary branch holds a single StatisticsSummaryChoiceComplexType object,
        // as setMultivalued(false) below states.
        handler =
                new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                        FunctionChoiceGroup::getStatisticsSummary,
                        FunctionChoiceGroup::setStatisticsSummary,
                        StatisticsSummaryChoiceComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _statisticsSummary
        desc_validator = new org.exolab.castor.xml.FieldValidator();
        desc_validator.setMinOccurs(1);
        desc.setValidator(desc_validator);
        //-- _statisticsVerticalLayers
        desc =
                new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
                        StatisticsVerticalLayersChoiceComplexType.class,
                        "_statisticsVerticalLayers", "statisticsVerticalLayers",
                        org.exolab.castor.xml.NodeType.Element);
        // The statisticsVerticalLayers branch, like every branch, sets minOccurs to one on its own
        // fresh validator.
        handler =
                new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                        FunctionChoiceGroup::getStatisticsVerticalLayers,
                        FunctionChoiceGroup::setStatisticsVerticalLayers,
                        StatisticsVerticalLayersChoiceComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _statisticsVerticalLayers
        desc_validator = new org.exolab.castor.xml.FieldValidator();
        desc_validator.setMinOccurs(1);
        desc.setValidator(desc_validator);
        //-- _structure
        desc =
                new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
                        StructureTransformationChoiceComplexType.class,
                        "_structure", "structure",
                        org.exolab.castor.xml.NodeType.Element);
        // The structure branch binds StructureTransformationChoiceComplexType. Its element name
        // structure is matched case-sensitively within the namespace from nsURI.
        handler =
                new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                        FunctionChoiceGroup::getStructure,
                        FunctionChoiceGroup::setStructure,
                        StructureTransformationChoiceComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _structure
        desc_validator = new org.exolab.castor.xml.FieldValidator();
        desc_validator.setMinOccurs(1);
        desc.setValidator(desc_validator);
        //-- _timeShift
        desc =
                new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
                        TimeShiftTransformationChoiceComplexType.class,
                        "_timeShift", "timeShift",
                        org.exolab.castor.xml.NodeType.Element);
        // The field string _timeShift and the element name timeShift keep the same camel case.
        // Only the underscore separates them.
        handler =
                new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                        FunctionChoiceGroup::getTimeShift,
                        FunctionChoiceGroup::setTimeShift,
                        TimeShiftTransformationChoiceComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _timeShift
        desc_validator = new org.exolab.castor.xml.FieldValidator();
        desc_validator.setMinOccurs(1);
        desc.setValidator(desc_validator);
        //-- _user
        desc =
                new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
                        UserTransformationChoiceComplexType.class,
                        "_user", "user",
                        org.exolab.castor.xml.NodeType.Element);
        // The user branch pairs getUser and setUser with UserTransformationChoiceComplexType::new.
        handler =
                new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                        FunctionChoiceGroup::getUser,
                        FunctionChoiceGroup::setUser,
                        UserTransformationChoiceComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _user
        desc_validator = new org.exolab.castor.xml.FieldValidator();
        desc_validator.setMinOccurs(1);
        desc.setValidator(desc_validator);
        //-- _wave
        desc =
                new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
                        WaveTransformationChoiceComplexType.class,
                        "_wave", "wave",
                        org.exolab.castor.xml.NodeType.Element);
        // The wave branch is the last one in alphabetical sequence here, but it is not the last
        // one registered; statisticsMultipleTime follows it.
        handler =
                new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                        FunctionChoiceGroup::getWave,
                        FunctionChoiceGroup::setWave,
                        WaveTransformationChoiceComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _wave
        desc_validator = new org.exolab.castor.xml.FieldValidator();
        desc_validator.setMinOccurs(1);
        desc.setValidator(desc_validator);
        //-- _statisticsMultipleTime
        desc =
                new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
                        StatisticsMultipleTimeChoiceComplexType.class,
                        "_statisticsMultipleTime", "statisticsMultipleTime",
                        org.exolab.castor.xml.NodeType.Element);
        // statisticsMultipleTime is registered last, after wave. Its place comes from the order of
        // the addFieldDescriptor calls, not from its name. Adding a new branch after this block
        // would make that branch the last one registered.
        handler =
                new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                        FunctionChoiceGroup::getStatisticsMultipleTime,
                        FunctionChoiceGroup::setStatisticsMultipleTime,
                        StatisticsMultipleTimeChoiceComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _statisticsMultipleTime
        desc_validator = new org.exolab.castor.xml.FieldValidator();
        desc_validator.setMinOccurs(1);
        desc.setValidator(desc_validator);
    } //-- nl.ixvodex.fews.castor.FunctionChoiceGroupDescriptor()


    //-----------/
    //- Methods -/
    //-----------/

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // No access mode is declared for the group, so getAccessMode returns null.
        return null;
    }

    /**
     * getExtends returns null, so this descriptor names no parent class descriptor, and the
     * group's element descriptors are only those added in the constructor.
     */
    @Override
    public org.exolab.castor.mapping.ClassDescriptor getExtends() {
        return null;
    }

    @Override
    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        return identity;
    }

    @Override
    public Class<?> getJavaClass() {
        // Binds the descriptor to FunctionChoiceGroup, the class whose accessors every handler in
        // the constructor references. Returning a different class here would leave those method
        // references describing a class other than the one reported.
        return FunctionChoiceGroup.class;
    }

    @Override
    public java.lang.String getNameSpacePrefix() {
        // nsPrefix is never assigned, so this returns null and the descriptor declares no
        // namespace prefix.
        return nsPrefix;
    }

    @Override
    public java.lang.String getNameSpaceURI() {
        // Returns the namespace held in nsURI, the same literal that each element descriptor was
        // given in the constructor.
        return nsURI;
    }

    @Override
    public org.exolab.castor.xml.TypeValidator getValidator() {
        // The descriptor acts as its own type validator. Returning this compiles because the base
        // class implements TypeValidator, so type validation for FunctionChoiceGroup is handled by
        // this descriptor's inherited validate method.
        return this;
    }

    @Override
    public java.lang.String getXMLName() {
        // Returns the fixed name in xmlName. It names the group's own element, which is separate
        // from the child element names registered in the constructor.
        return xmlName;
    }

}
