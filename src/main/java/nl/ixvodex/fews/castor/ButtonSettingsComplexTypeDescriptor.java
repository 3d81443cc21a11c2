/*
 * Tells the Castor XML framework how a ButtonSettingsComplexType object maps onto the
 * ButtonSettingsComplexType element in the fews namespace. The constructor builds one element
 * descriptor per child property. Each descriptor pairs an XML element name with a getter, a setter
 * and a constructor reference on the Java side. The descriptors are registered as a sequence, so
 * their registration order is the order in which the child elements are expected. Some children
 * are marked required with a minimum of one occurrence and the rest are optional, and none is
 * multivalued. The accessor methods then report the class-level facts Castor asks for: Java class,
 * namespace, XML name and validator.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

/**
 * Subclass of Castor's XMLClassDescriptorImpl in which all per-element configuration happens in
 * the constructor. Once built, an instance describes the whole type, and the fields below are only
 * read by the accessor methods.
 */
public class ButtonSettingsComplexTypeDescriptor extends XMLClassDescriptorImpl {
    /**
     * Left null by this class and handed back unchanged by getNameSpacePrefix.
     */
    private String nsPrefix;
    /**
     * Namespace reported by getNameSpaceURI. Each child block below repeats the same URI as a
     * literal rather than reading this field, so changing this value alone would leave the child
     * elements in the old namespace.
     */
    private String nsURI = "http://www.ixvodex.nl/fews";
    /**
     * Element name returned by getXMLName; it matches the Java class name reported by
     * getJavaClass.
     */
    private String xmlName = "ButtonSettingsComplexType";
    /**
     * Returned by getIdentity; nothing in this class assigns it, so it stays null.
     */
    private XMLFieldDescriptor identity;

    /**
     * Builds the full element list. Each block creates a descriptor for one property, attaches its
     * access handler, namespace, cardinality and validator, then registers it. Because the
     * children form a sequence, moving a block moves where that element is expected in the XML.
     */
    public ButtonSettingsComplexTypeDescriptor() {
        // Declares the children as a sequence, so the order of the addFieldDescriptor calls below
        // becomes the expected element order. For example, a document that lists showTable before
        // showDisplayGroups breaks the order these descriptors define.
        setCompositorAsSequence();

        // These three scratch variables are reused by every block. Each block reassigns them
        // before use, so the previous block's descriptor stays registered and unaffected once the
        // variable points at a new one.
        XMLFieldDescriptorImpl _desc = null;
        XmlFieldGetterSetterNewInstance _handler = null;
        FieldValidator _fieldValidator = null;
        // Element showDisplayGroups, bound to the Java field _showDisplayGroups. The class passed
        // here is the child's type, ButtonSettingComplexType, not the owning
        // ButtonSettingsComplexType that getJavaClass reports.
        _desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ButtonSettingComplexType.class,
                "_showDisplayGroups", "showDisplayGroups",
                org.exolab.castor.xml.NodeType.Element);
        // The getter and setter are method references on the owning type.
        // ButtonSettingComplexType::new supplies a fresh child object whenever the handler has to
        // create one, for instance when the element is read from XML.
        _handler = (new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                ButtonSettingsComplexType::getShowDisplayGroups,
                ButtonSettingsComplexType::setShowDisplayGroups,
                ButtonSettingComplexType::new));
        // Without a handler the descriptor would know the element's name and type but would have
        // no way to read or write the property on the parent object.
        _desc.setHandler(_handler);
        // Places the child element in the same namespace as the parent element, so an unqualified
        // showDisplayGroups in another namespace would not match this descriptor.
        _desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Marks showDisplayGroups as mandatory; the validator below enforces the same rule as a
        // minimum count.
        _desc.setRequired(true);
        // Single-valued: the property holds one child object, not a collection, so at most one
        // such element maps to it.
        _desc.setMultivalued(false);
        // Registers the descriptor; being first to be added makes showDisplayGroups the first
        // element of the sequence.
        addFieldDescriptor(_desc);
        // Each field gets its own validator instance, so the minimum set on it applies to this
        // element only.
        _fieldValidator = new FieldValidator();
        // With a minimum of one, a parent whose showDisplayGroups is null counts zero occurrences
        // and fails validation.
        _fieldValidator.setMinOccurs(1);
        _desc.setValidator(_fieldValidator);
        // Second element in the sequence, showTable, again typed ButtonSettingComplexType and
        // mandatory like the first.
        _desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ButtonSettingComplexType.class,
                "_showTable", "showTable",
                org.exolab.castor.xml.NodeType.Element);
        // Uses the showTable accessors. Each reference pair must match its own element name;
        // pointing this block at another property's accessors would still compile but map two
        // elements onto one field.
        _handler = (new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                ButtonSettingsComplexType::getShowTable,
                ButtonSettingsComplexType::setShowTable,
                ButtonSettingComplexType::new));
        _desc.setHandler(_handler);
        _desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _desc.setRequired(true);
        _desc.setMultivalued(false);
        // Registered second, so showTable must follow showDisplayGroups in the XML.
        addFieldDescriptor(_desc);
        _fieldValidator = new FieldValidator();
        // Same minimum of one as showDisplayGroups, so a missing showTable element fails
        // validation.
        _fieldValidator.setMinOccurs(1);
        _desc.setValidator(_fieldValidator);
        // First optional child, showValidationColumn: this block calls neither setRequired nor
        // setMinOccurs.
        _desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ButtonSettingComplexType.class,
                "_showValidationColumn", "showValidationColumn",
                org.exolab.castor.xml.NodeType.Element);
        // Handler for showValidationColumn; when the element is absent the setter is not driven by
        // it and the property keeps whatever value the parent object already has.
        _handler = (new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                ButtonSettingsComplexType::getShowValidationColumn,
                ButtonSettingsComplexType::setShowValidationColumn,
                ButtonSettingComplexType::new));
        _desc.setHandler(_handler);
        _desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Cardinality is still limited to one occurrence even though the element may be omitted,
        // so valid counts here are zero or one.
        _desc.setMultivalued(false);
        addFieldDescriptor(_desc);
        // A validator is attached even without a minimum, so this field is validated the same way
        // as the required ones, just without the lower bound.
        _fieldValidator = new FieldValidator();
        _desc.setValidator(_fieldValidator);

        // -- _showValidationStepsColumn
        _desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ButtonSettingComplexType.class,
                "_showValidationStepsColumn", "showValidationStepsColumn",
                org.exolab.castor.xml.NodeType.Element);
        // Optional element showValidationStepsColumn, fourth in the sequence. Like
        // showValidationColumn it may be absent, but when present it must appear after
        // showValidationColumn and before showUsersColumn.
        _handler = (new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                ButtonSettingsComplexType::getShowValidationStepsColumn,
                ButtonSettingsComplexType::setShowValidationStepsColumn,
                ButtonSettingComplexType::new));
        _desc.setHandler(_handler);
        _desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _desc.setMultivalued(false);
        addFieldDescriptor(_desc);
        _fieldValidator = new FieldValidator();
        _desc.setValidator(_fieldValidator);
        // -- _showUsersColumn
        _desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ButtonSettingComplexType.class,
                "_showUsersColumn", "showUsersColumn",
                org.exolab.castor.xml.NodeType.Element);
        // Optional showUsersColumn; shares the ButtonSettingComplexType child type and the
        // zero-or-one cardinality of the blocks around it.
        _handler = (new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                ButtonSettingsComplexType::getShowUsersColumn,
                ButtonSettingsComplexType::setShowUsersColumn,
                ButtonSettingComplexType::new));
        _desc.setHandler(_handler);
        _desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _desc.setMultivalued(false);
        addFieldDescriptor(_desc);
        _fieldValidator = new FieldValidator();
        _desc.setValidator(_fieldValidator);
        // -- _showCommentsColumn
        _desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ButtonSettingComplexType.class,
                "_showCommentsColumn", "showCommentsColumn",
                org.exolab.castor.xml.NodeType.Element);
        // Optional showCommentsColumn. Its position between showUsersColumn and showUnitsColumn is
        // fixed by the order of these addFieldDescriptor calls.
        _handler = (new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                ButtonSettingsComplexType::getShowCommentsColumn,
                ButtonSettingsComplexType::setShowCommentsColumn,
                ButtonSettingComplexType::new));
        _desc.setHandler(_handler);
        _desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _desc.setMultivalued(false);
        addFieldDescriptor(_desc);
        _fieldValidator = new FieldValidator();
        _desc.setValidator(_fieldValidator);
        // -- _showUnitsColumn
        _desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ButtonSettingComplexType.class,
                "_showUnitsColumn", "showUnitsColumn",
                org.exolab.castor.xml.NodeType.Element);
        // Optional showUnitsColumn; the constructor reference creates a new
        // ButtonSettingComplexType when the element is read and the handler needs an instance.
        _handler = (new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                ButtonSettingsComplexType::getShowUnitsColumn,
                ButtonSettingsComplexType::setShowUnitsColumn,
                ButtonSettingComplexType::new));
        _desc.setHandler(_handler);
        _desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _desc.setMultivalued(false);
        addFieldDescriptor(_desc);
        _fieldValidator = new FieldValidator();
        _desc.setValidator(_fieldValidator);
        // -- _showLocationNamesInTableHeader
        _desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ButtonSettingComplexType.class,
                "_showLocationNamesInTableHeader", "showLocationNamesInTableHeader",
                org.exolab.castor.xml.NodeType.Element);
        // Optional showLocationNamesInTableHeader. It begins a run of four consecutive optional
        // elements whose names end in InTableHeader, which must keep this relative order in a
        // document.
        _handler = (new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                ButtonSettingsComplexType::getShowLocationNamesInTableHeader,
                ButtonSettingsComplexType::setShowLocationNamesInTableHeader,
                ButtonSettingComplexType::new));
        _desc.setHandler(_handler);
        _desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _desc.setMultivalued(false);
        addFieldDescriptor(_desc);
        _fieldValidator = new FieldValidator();
        _desc.setValidator(_fieldValidator);
        // -- _showLocationIdsInTableHeader
        _desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ButtonSettingComplexType.class,
                "_showLocationIdsInTableHeader", "showLocationIdsInTableHeader",
                org.exolab.castor.xml.NodeType.Element);
        // Optional showLocationIdsInTableHeader, second of the InTableHeader run; it may appear
        // only after showLocationNamesInTableHeader if both are present.
        _handler = (new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                ButtonSettingsComplexType::getShowLocationIdsInTableHeader,
                ButtonSettingsComplexType::setShowLocationIdsInTableHeader,
                ButtonSettingComplexType::new));
        _desc.setHandler(_handler);
        _desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _desc.setMultivalued(false);
        addFieldDescriptor(_desc);
        _fieldValidator = new FieldValidator();
        _desc.setValidator(_fieldValidator);
        // -- _showModuleInstanceInTableHeader
        _desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ButtonSettingComplexType.class,
                "_showModuleInstanceInTableHeader", "showModuleInstanceInTableHeader",
                org.exolab.castor.xml.NodeType.Element);
        // Optional showModuleInstanceInTableHeader, third of the InTableHeader run, with the same
        // zero-or-one cardinality.
        _handler = (new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                ButtonSettingsComplexType::getShowModuleInstanceInTableHeader,
                ButtonSettingsComplexType::setShowModuleInstanceInTableHeader,
                ButtonSettingComplexType::new));
        _desc.setHandler(_handler);
        _desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _desc.setMultivalued(false);
        addFieldDescriptor(_desc);
        _fieldValidator = new FieldValidator();
        _desc.setValidator(_fieldValidator);
        // -- _showForecastTimesInTableHeader
        _desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ButtonSettingComplexType.class,
                "_showForecastTimesInTableHeader", "showForecastTimesInTableHeader",
                org.exolab.castor.xml.NodeType.Element);
        // Optional showForecastTimesInTableHeader, last of the InTableHeader run; the following
        // element is showColumnStatistics.
        _handler = (new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                ButtonSettingsComplexType::getShowForecastTimesInTableHeader,
                ButtonSettingsComplexType::setShowForecastTimesInTableHeader,
                ButtonSettingComplexType::new));
        _desc.setHandler(_handler);
        _desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _desc.setMultivalued(false);
        addFieldDescriptor(_desc);
        _fieldValidator = new FieldValidator();
        _desc.setValidator(_fieldValidator);
        // -- _showColumnStatistics
        _desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ButtonSettingComplexType.class,
                "_showColumnStatistics", "showColumnStatistics",
                org.exolab.castor.xml.NodeType.Element);
        // Optional showColumnStatistics. Its element name, Java field and accessor name all agree,
        // which is what the handler references depend on.
        _handler = (new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                ButtonSettingsComplexType::getShowColumnStatistics,
                ButtonSettingsComplexType::setShowColumnStatistics,
                ButtonSettingComplexType::new));
        _desc.setHandler(_handler);
        _desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _desc.setMultivalued(false);
        addFieldDescriptor(_desc);
        _fieldValidator = new FieldValidator();
        _desc.setValidator(_fieldValidator);
        // -- _showThresholdCrossings
        _desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ButtonSettingComplexType.class,
                "_showThresholdCrossings", "showThresholdCrossings",
                org.exolab.castor.xml.NodeType.Element);
        // Optional showThresholdCrossings, typed ButtonSettingComplexType like most children.
        _handler = (new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                ButtonSettingsComplexType::getShowThresholdCrossings,
                ButtonSettingsComplexType::setShowThresholdCrossings,
                ButtonSettingComplexType::new));
        _desc.setHandler(_handler);
        _desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _desc.setMultivalued(false);
        addFieldDescriptor(_desc);
        _fieldValidator = new FieldValidator();
        _desc.setValidator(_fieldValidator);
        // -- _twentyFourHourOptions
        _desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ButtonSettingComplexType.class,
                "_twentyFourHourOptions", "twentyFourHourOptions",
                org.exolab.castor.xml.NodeType.Element);
        // Optional twentyFourHourOptions. Despite a name that differs from the show-prefixed
        // siblings, its child type and handler wiring are identical.
        _handler = (new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                ButtonSettingsComplexType::getTwentyFourHourOptions,
                ButtonSettingsComplexType::setTwentyFourHourOptions,
                ButtonSettingComplexType::new));
        _desc.setHandler(_handler);
        _desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _desc.setMultivalued(false);
        addFieldDescriptor(_desc);
        _fieldValidator = new FieldValidator();
        _desc.setValidator(_fieldValidator);
        // -- _groupTableByTimeSeries
        _desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ButtonSettingComplexType.class,
                "_groupTableByTimeSeries", "groupTableByTimeSeries",
                org.exolab.castor.xml.NodeType.Element);
        // Optional groupTableByTimeSeries; an absent element leaves the property unset by this
        // descriptor.
        _handler = (new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                ButtonSettingsComplexType::getGroupTableByTimeSeries,
                ButtonSettingsComplexType::setGroupTableByTimeSeries,
                ButtonSettingComplexType::new));
        _desc.setHandler(_handler);
        _desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _desc.setMultivalued(false);
        addFieldDescriptor(_desc);
        _fieldValidator = new FieldValidator();
        _desc.setValidator(_fieldValidator);
        // -- _reverseTimeSeriesOrder
        _desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ButtonSettingComplexType.class,
                "_reverseTimeSeriesOrder", "reverseTimeSeriesOrder",
                org.exolab.castor.xml.NodeType.Element);
        // Optional reverseTimeSeriesOrder, the last optional element before the required
        // showTwentyFourHour.
        _handler = (new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                ButtonSettingsComplexType::getReverseTimeSeriesOrder,
                ButtonSettingsComplexType::setReverseTimeSeriesOrder,
                ButtonSettingComplexType::new));
        _desc.setHandler(_handler);
        _desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _desc.setMultivalued(false);
        addFieldDescriptor(_desc);
        _fieldValidator = new FieldValidator();
        _desc.setValidator(_fieldValidator);
        // -- _showTwentyFourHour
        _desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ButtonSettingForcedVisibilityComplexType.class,
                "_showTwentyFourHour", "showTwentyFourHour",
                org.exolab.castor.xml.NodeType.Element);
        // showTwentyFourHour is one of the children whose type is
        // ButtonSettingForcedVisibilityComplexType rather than ButtonSettingComplexType. The
        // declared type and the constructor reference must name the same class, because the
        // handler creates instances of it for this property.
        _handler = (new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                ButtonSettingsComplexType::getShowTwentyFourHour,
                ButtonSettingsComplexType::setShowTwentyFourHour,
                ButtonSettingForcedVisibilityComplexType::new));
        _desc.setHandler(_handler);
        _desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Required, unlike the optional elements just before it, so a document must contain
        // showTwentyFourHour after reverseTimeSeriesOrder's position.
        _desc.setRequired(true);
        _desc.setMultivalued(false);
        addFieldDescriptor(_desc);
        _fieldValidator = new FieldValidator();
        // Minimum of one; a null showTwentyFourHour on the parent fails validation.
        _fieldValidator.setMinOccurs(1);
        _desc.setValidator(_fieldValidator);
        // -- _showChart
        _desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ButtonSettingComplexType.class,
                "_showChart", "showChart",
                org.exolab.castor.xml.NodeType.Element);
        // Required showChart, back to the ButtonSettingComplexType child type.
        _handler = (new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                ButtonSettingsComplexType::getShowChart,
                ButtonSettingsComplexType::setShowChart,
                ButtonSettingComplexType::new));
        _desc.setHandler(_handler);
        _desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _desc.setRequired(true);
        _desc.setMultivalued(false);
        addFieldDescriptor(_desc);
        _fieldValidator = new FieldValidator();
        // Enforces exactly one showChart, since the minimum here is one and multivalued is false.
        _fieldValidator.setMinOccurs(1);
        _desc.setValidator(_fieldValidator);
        // -- _toggleGraphSplitting
        _desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ButtonSettingComplexType.class,
                "_toggleGraphSplitting", "toggleGraphSplitting",
                org.exolab.castor.xml.NodeType.Element);
        // Optional toggleGraphSplitting. It begins a long run of optional elements that ends with
        // toggleLongitudinalProfileMarkers.
        _handler = (new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                ButtonSettingsComplexType::getToggleGraphSplitting,
                ButtonSettingsComplexType::setToggleGraphSplitting,
                ButtonSettingComplexType::new));
        _desc.setHandler(_handler);
        _desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _desc.setMultivalued(false);
        addFieldDescriptor(_desc);
        _fieldValidator = new FieldValidator();
        _desc.setValidator(_fieldValidator);
        // -- _toggleGraphEqualScale
        _desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ButtonSettingComplexType.class,
                "_toggleGraphEqualScale", "toggleGraphEqualScale",
                org.exolab.castor.xml.NodeType.Element);
        // Optional toggleGraphEqualScale; expected right after toggleGraphSplitting when both are
        // present.
        _handler = (new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                ButtonSettingsComplexType::getToggleGraphEqualScale,
                ButtonSettingsComplexType::setToggleGraphEqualScale,
                ButtonSettingComplexType::new));
        _desc.setHandler(_handler);
        _desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _desc.setMultivalued(false);
        addFieldDescriptor(_desc);
        _fieldValidator = new FieldValidator();
        _desc.setValidator(_fieldValidator);
        // -- _scaleToShowUnreliableData
        _desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ButtonSettingComplexType.class,
                "_scaleToShowUnreliableData", "scaleToShowUnreliableData",
                org.exolab.castor.xml.NodeType.Element);
        // Optional scaleToShowUnreliableData, with the same zero-or-one rule as its neighbours.
        _handler = (new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                ButtonSettingsComplexType::getScaleToShowUnreliableData,
                ButtonSettingsComplexType::setScaleToShowUnreliableData,
                ButtonSettingComplexType::new));
        _desc.setHandler(_handler);
        _desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _desc.setMultivalued(false);
        addFieldDescriptor(_desc);
        _fieldValidator = new FieldValidator();
        _desc.setValidator(_fieldValidator);
        // -- _showDataLabels
        _desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ButtonSettingComplexType.class,
                "_showDataLabels", "showDataLabels",
                org.exolab.castor.xml.NodeType.Element);
        // Optional showDataLabels.
        _handler = (new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                ButtonSettingsComplexType::getShowDataLabels,
                ButtonSettingsComplexType::setShowDataLabels,
                ButtonSettingComplexType::new));
        _desc.setHandler(_handler);
        _desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _desc.setMultivalued(false);
        addFieldDescriptor(_desc);
        _fieldValidator = new FieldValidator();
        _desc.setValidator(_fieldValidator);
        // -- _switchFilterAndShortcuts
        _desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ButtonSettingComplexType.class,
                "_switchFilterAndShortcuts", "switchFilterAndShortcuts",
                org.exolab.castor.xml.NodeType.Element);
        // Optional switchFilterAndShortcuts; the getter and setter names follow the element name
        // with its first letter capitalised.
        _handler = (new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                ButtonSettingsComplexType::getSwitchFilterAndShortcuts,
                ButtonSettingsComplexType::setSwitchFilterAndShortcuts,
                ButtonSettingComplexType::new));
        _desc.setHandler(_handler);
        _desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _desc.setMultivalued(false);
        addFieldDescriptor(_desc);
        _fieldValidator = new FieldValidator();
        _desc.setValidator(_fieldValidator);
        // -- _hideUnreliableData
        _desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ButtonSettingComplexType.class,
                "_hideUnreliableData", "hideUnreliableData",
                org.exolab.castor.xml.NodeType.Element);
        // Optional hideUnreliableData. It comes after scaleToShowUnreliableData in the sequence,
        // not next to it.
        _handler = (new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                ButtonSettingsComplexType::getHideUnreliableData,
                ButtonSettingsComplexType::setHideUnreliableData,
                ButtonSettingComplexType::new));
        _desc.setHandler(_handler);
        _desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _desc.setMultivalued(false);
        addFieldDescriptor(_desc);
        _fieldValidator = new FieldValidator();
        _desc.setValidator(_fieldValidator);
        // -- _stackPlot
        _desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ButtonSettingComplexType.class,
                "_stackPlot", "stackPlot",
                org.exolab.castor.xml.NodeType.Element);
        // Optional stackPlot.
        _handler = (new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                ButtonSettingsComplexType::getStackPlot,
                ButtonSettingsComplexType::setStackPlot,
                ButtonSettingComplexType::new));
        _desc.setHandler(_handler);
        _desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _desc.setMultivalued(false);
        addFieldDescriptor(_desc);
        _fieldValidator = new FieldValidator();
        _desc.setValidator(_fieldValidator);
        // -- _legendDisplayOptions
        _desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ButtonSettingComplexType.class,
                "_legendDisplayOptions", "legendDisplayOptions",
                org.exolab.castor.xml.NodeType.Element);
        // Optional legendDisplayOptions, typed ButtonSettingComplexType like the other options
        // elements in this run.
        _handler = (new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                ButtonSettingsComplexType::getLegendDisplayOptions,
                ButtonSettingsComplexType::setLegendDisplayOptions,
                ButtonSettingComplexType::new));
        _desc.setHandler(_handler);
        _desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _desc.setMultivalued(false);
        addFieldDescriptor(_desc);
        _fieldValidator = new FieldValidator();
        _desc.setValidator(_fieldValidator);
        // -- _hideFooter
        _desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ButtonSettingComplexType.class,
                "_hideFooter", "hideFooter",
                org.exolab.castor.xml.NodeType.Element);
        // Optional hideFooter.
        _handler = (new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                ButtonSettingsComplexType::getHideFooter,
                ButtonSettingsComplexType::setHideFooter,
                ButtonSettingComplexType::new));
        _desc.setHandler(_handler);
        _desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _desc.setMultivalued(false);
        addFieldDescriptor(_desc);
        _fieldValidator = new FieldValidator();
        _desc.setValidator(_fieldValidator);
        // -- _thresholdDisplayOptions
        _desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ButtonSettingComplexType.class,
                "_thresholdDisplayOptions", "thresholdDisplayOptions",
                org.exolab.castor.xml.NodeType.Element);
        // Optional thresholdDisplayOptions; it sits after legendDisplayOptions and hideFooter in
        // the sequence.
        _handler = (new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                ButtonSettingsComplexType::getThresholdDisplayOptions,
                ButtonSettingsComplexType::setThresholdDisplayOptions,
                ButtonSettingComplexType::new));
        _desc.setHandler(_handler);
        _desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _desc.setMultivalued(false);
        addFieldDescriptor(_desc);
        _fieldValidator = new FieldValidator();
        _desc.setValidator(_fieldValidator);
        // -- _useColorMap
        _desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ButtonSettingComplexType.class,
                "_useColorMap", "useColorMap",
                org.exolab.castor.xml.NodeType.Element);
        // Optional useColorMap.
        _handler = (new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                ButtonSettingsComplexType::getUseColorMap,
                ButtonSettingsComplexType::setUseColorMap,
                ButtonSettingComplexType::new));
        _desc.setHandler(_handler);
        _desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _desc.setMultivalued(false);
        addFieldDescriptor(_desc);
        _fieldValidator = new FieldValidator();
        _desc.setValidator(_fieldValidator);
        // -- _toggleValidationInChart
        _desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ButtonSettingComplexType.class,
                "_toggleValidationInChart", "toggleValidationInChart",
                org.exolab.castor.xml.NodeType.Element);
        // Optional toggleValidationInChart. It begins four optional elements whose names end in
        // InChart, which keep this relative order.
        _handler = (new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                ButtonSettingsComplexType::getToggleValidationInChart,
                ButtonSettingsComplexType::setToggleValidationInChart,
                ButtonSettingComplexType::new));
        _desc.setHandler(_handler);
        _desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _desc.setMultivalued(false);
        addFieldDescriptor(_desc);
        _fieldValidator = new FieldValidator();
        _desc.setValidator(_fieldValidator);
        // -- _toggleUsersInChart
        _desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ButtonSettingComplexType.class,
                "_toggleUsersInChart", "toggleUsersInChart",
                org.exolab.castor.xml.NodeType.Element);
        // Optional toggleUsersInChart, second of the InChart elements.
        _handler = (new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                ButtonSettingsComplexType::getToggleUsersInChart,
                ButtonSettingsComplexType::setToggleUsersInChart,
                ButtonSettingComplexType::new));
        _desc.setHandler(_handler);
        _desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _desc.setMultivalued(false);
        addFieldDescriptor(_desc);
        _fieldValidator = new FieldValidator();
        _desc.setValidator(_fieldValidator);
        // -- _toggleCommentsInChart
        _desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ButtonSettingComplexType.class,
                "_toggleCommentsInChart", "toggleCommentsInChart",
                org.exolab.castor.xml.NodeType.Element);
        // Optional toggleCommentsInChart, third of the InChart elements.
        _handler = (new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                ButtonSettingsComplexType::getToggleCommentsInChart,
                ButtonSettingsComplexType::setToggleCommentsInChart,
                ButtonSettingComplexType::new));
        _desc.setHandler(_handler);
        _desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _desc.setMultivalued(false);
        addFieldDescriptor(_desc);
        _fieldValidator = new FieldValidator();
        _desc.setValidator(_fieldValidator);
        // -- _toggleProductInfoInChart
        _desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ButtonSettingComplexType.class,
                "_toggleProductInfoInChart", "toggleProductInfoInChart",
                org.exolab.castor.xml.NodeType.Element);
        // Optional toggleProductInfoInChart, last of the InChart elements.
        _handler = (new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                ButtonSettingsComplexType::getToggleProductInfoInChart,
                ButtonSettingsComplexType::setToggleProductInfoInChart,
                ButtonSettingComplexType::new));
        _desc.setHandler(_handler);
        _desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _desc.setMultivalued(false);
        addFieldDescriptor(_desc);
        _fieldValidator = new FieldValidator();
        _desc.setValidator(_fieldValidator);
        // -- _toggleLongitudinalProfileMarkers
        _desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ButtonSettingComplexType.class,
                "_toggleLongitudinalProfileMarkers", "toggleLongitudinalProfileMarkers",
                org.exolab.castor.xml.NodeType.Element);
        // Optional toggleLongitudinalProfileMarkers, last of the optional run that started at
        // toggleGraphSplitting.
        _handler = (new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                ButtonSettingsComplexType::getToggleLongitudinalProfileMarkers,
                ButtonSettingsComplexType::setToggleLongitudinalProfileMarkers,
                ButtonSettingComplexType::new));
        _desc.setHandler(_handler);
        _desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _desc.setMultivalued(false);
        addFieldDescriptor(_desc);
        _fieldValidator = new FieldValidator();
        _desc.setValidator(_fieldValidator);
        // -- _showStatistics
        _desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ButtonSettingComplexType.class,
                "_showStatistics", "showStatistics",
                org.exolab.castor.xml.NodeType.Element);
        // Required showStatistics; any document must contain it between the optional toggle
        // elements and showInteractionScatterPlot.
        _handler = (new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                ButtonSettingsComplexType::getShowStatistics,
                ButtonSettingsComplexType::setShowStatistics,
                ButtonSettingComplexType::new));
        _desc.setHandler(_handler);
        _desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _desc.setRequired(true);
        _desc.setMultivalued(false);
        addFieldDescriptor(_desc);
        _fieldValidator = new FieldValidator();
        // Minimum of one: omitting showStatistics fails validation even if every optional element
        // around it is present.
        _fieldValidator.setMinOccurs(1);
        _desc.setValidator(_fieldValidator);
        // -- _showInteractionScatterPlot
        _desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ButtonSettingForcedVisibilityComplexType.class,
                "_showInteractionScatterPlot", "showInteractionScatterPlot",
                org.exolab.castor.xml.NodeType.Element);
        // showInteractionScatterPlot also uses ButtonSettingForcedVisibilityComplexType, but
        // unlike showTwentyFourHour it is optional, because this block sets neither requiredness
        // nor a minimum.
        _handler = (new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                ButtonSettingsComplexType::getShowInteractionScatterPlot,
                ButtonSettingsComplexType::setShowInteractionScatterPlot,
                ButtonSettingForcedVisibilityComplexType::new));
        _desc.setHandler(_handler);
        _desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _desc.setMultivalued(false);
        addFieldDescriptor(_desc);
        _fieldValidator = new FieldValidator();
        _desc.setValidator(_fieldValidator);
        // -- _showLookupTable
        _desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ButtonSettingComplexType.class,
                "_showLookupTable", "showLookupTable",
                org.exolab.castor.xml.NodeType.Element);
        // Optional showLookupTable, typed ButtonSettingComplexType again.
        _handler = (new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                ButtonSettingsComplexType::getShowLookupTable,
                ButtonSettingsComplexType::setShowLookupTable,
                ButtonSettingComplexType::new));
        _desc.setHandler(_handler);
        _desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _desc.setMultivalued(false);
        addFieldDescriptor(_desc);
        _fieldValidator = new FieldValidator();
        _desc.setValidator(_fieldValidator);
        // -- _rotateChartAndTable
        _desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ButtonSettingComplexType.class,
                "_rotateChartAndTable", "rotateChartAndTable",
                org.exolab.castor.xml.NodeType.Element);
        // Required rotateChartAndTable. It opens a stretch of required elements that runs through
        // selectNextZoomLevel.
        _handler = (new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                ButtonSettingsComplexType::getRotateChartAndTable,
                ButtonSettingsComplexType::setRotateChartAndTable,
                ButtonSettingComplexType::new));
        _desc.setHandler(_handler);
        _desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _desc.setRequired(true);
        _desc.setMultivalued(false);
        addFieldDescriptor(_desc);
        _fieldValidator = new FieldValidator();
        _fieldValidator.setMinOccurs(1);
        _desc.setValidator(_fieldValidator);
        // -- _zoomIn
        _desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ButtonSettingComplexType.class,
                "_zoomIn", "zoomIn",
                org.exolab.castor.xml.NodeType.Element);
        // Required zoomIn.
        _handler = (new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                ButtonSettingsComplexType::getZoomIn,
                ButtonSettingsComplexType::setZoomIn,
                ButtonSettingComplexType::new));
        _desc.setHandler(_handler);
        _desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _desc.setRequired(true);
        _desc.setMultivalued(false);
        addFieldDescriptor(_desc);
        _fieldValidator = new FieldValidator();
        _fieldValidator.setMinOccurs(1);
        _desc.setValidator(_fieldValidator);
        // -- _zoomOut
        _desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ButtonSettingComplexType.class,
                "_zoomOut", "zoomOut",
                org.exolab.castor.xml.NodeType.Element);
        // Required zoomOut, which must follow zoomIn.
        _handler = (new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                ButtonSettingsComplexType::getZoomOut,
                ButtonSettingsComplexType::setZoomOut,
                ButtonSettingComplexType::new));
        _desc.setHandler(_handler);
        _desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _desc.setRequired(true);
        _desc.setMultivalued(false);
        addFieldDescriptor(_desc);
        _fieldValidator = new FieldValidator();
        _fieldValidator.setMinOccurs(1);
        _desc.setValidator(_fieldValidator);
        // -- _zoomToDefault
        _desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ButtonSettingComplexType.class,
                "_zoomToDefault", "zoomToDefault",
                org.exolab.castor.xml.NodeType.Element);
        // Required zoomToDefault.
        _handler = (new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                ButtonSettingsComplexType::getZoomToDefault,
                ButtonSettingsComplexType::setZoomToDefault,
                ButtonSettingComplexType::new));
        _desc.setHandler(_handler);
        _desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _desc.setRequired(true);
        _desc.setMultivalued(false);
        addFieldDescriptor(_desc);
        _fieldValidator = new FieldValidator();
        _fieldValidator.setMinOccurs(1);
        _desc.setValidator(_fieldValidator);
        // -- _selectPreviousZoomLevel
        _desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ButtonSettingComplexType.class,
                "_selectPreviousZoomLevel", "selectPreviousZoomLevel",
                org.exolab.castor.xml.NodeType.Element);
        // Required selectPreviousZoomLevel.
        _handler = (new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                ButtonSettingsComplexType::getSelectPreviousZoomLevel,
                ButtonSettingsComplexType::setSelectPreviousZoomLevel,
                ButtonSettingComplexType::new));
        _desc.setHandler(_handler);
        _desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _desc.setRequired(true);
        _desc.setMultivalued(false);
        addFieldDescriptor(_desc);
        _fieldValidator = new FieldValidator();
        _fieldValidator.setMinOccurs(1);
        _desc.setValidator(_fieldValidator);
        // -- _selectNextZoomLevel
        _desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ButtonSettingComplexType.class,
                "_selectNextZoomLevel", "selectNextZoomLevel",
                org.exolab.castor.xml.NodeType.Element);
        // Required selectNextZoomLevel, the last of the required zoom elements before the optional
        // moveToFirstDataPoint.
        _handler = (new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                ButtonSettingsComplexType::getSelectNextZoomLevel,
                ButtonSettingsComplexType::setSelectNextZoomLevel,
                ButtonSettingComplexType::new));
        _desc.setHandler(_handler);
        _desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _desc.setRequired(true);
        _desc.setMultivalued(false);
        addFieldDescriptor(_desc);
        _fieldValidator = new FieldValidator();
        _fieldValidator.setMinOccurs(1);
        _desc.setValidator(_fieldValidator);
        // -- _moveToFirstDataPoint
        _desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ButtonSettingComplexType.class,
                "_moveToFirstDataPoint", "moveToFirstDataPoint",
                org.exolab.castor.xml.NodeType.Element);
        // moveToFirstDataPoint is optional even though the four view-period elements after it are
        // required; only setRequired and setMinOccurs decide this, not the name.
        _handler = (new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                ButtonSettingsComplexType::getMoveToFirstDataPoint,
                ButtonSettingsComplexType::setMoveToFirstDataPoint,
                ButtonSettingComplexType::new));
        _desc.setHandler(_handler);
        _desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _desc.setMultivalued(false);
        addFieldDescriptor(_desc);
        _fieldValidator = new FieldValidator();
        _desc.setValidator(_fieldValidator);
        // -- _moveBackOneViewPeriod
        _desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ButtonSettingComplexType.class,
                "_moveBackOneViewPeriod", "moveBackOneViewPeriod",
                org.exolab.castor.xml.NodeType.Element);
        // Required moveBackOneViewPeriod. This element and the next three each carry a minimum of
        // one.
        _handler = (new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                ButtonSettingsComplexType::getMoveBackOneViewPeriod,
                ButtonSettingsComplexType::setMoveBackOneViewPeriod,
                ButtonSettingComplexType::new));
        _desc.setHandler(_handler);
        _desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _desc.setRequired(true);
        _desc.setMultivalued(false);
        addFieldDescriptor(_desc);
        _fieldValidator = new FieldValidator();
        _fieldValidator.setMinOccurs(1);
        _desc.setValidator(_fieldValidator);
        // -- _moveBackHalfViewPeriod
        _desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ButtonSettingComplexType.class,
                "_moveBackHalfViewPeriod", "moveBackHalfViewPeriod",
                org.exolab.castor.xml.NodeType.Element);
        // Required moveBackHalfViewPeriod.
        _handler = (new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                ButtonSettingsComplexType::getMoveBackHalfViewPeriod,
                ButtonSettingsComplexType::setMoveBackHalfViewPeriod,
                ButtonSettingComplexType::new));
        _desc.setHandler(_handler);
        _desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _desc.setRequired(true);
        _desc.setMultivalued(false);
        addFieldDescriptor(_desc);
        _fieldValidator = new FieldValidator();
        _fieldValidator.setMinOccurs(1);
        _desc.setValidator(_fieldValidator);
        // -- _moveForwardHalfViewPeriod
        _desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ButtonSettingComplexType.class,
                "_moveForwardHalfViewPeriod", "moveForwardHalfViewPeriod",
                org.exolab.castor.xml.NodeType.Element);
        // Required moveForwardHalfViewPeriod.
        _handler = (new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                ButtonSettingsComplexType::getMoveForwardHalfViewPeriod,
                ButtonSettingsComplexType::setMoveForwardHalfViewPeriod,
                ButtonSettingComplexType::new));
        _desc.setHandler(_handler);
        _desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _desc.setRequired(true);
        _desc.setMultivalued(false);
        addFieldDescriptor(_desc);
        _fieldValidator = new FieldValidator();
        _fieldValidator.setMinOccurs(1);
        _desc.setValidator(_fieldValidator);
        // -- _moveForwardOneViewPeriod
        _desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ButtonSettingComplexType.class,
                "_moveForwardOneViewPeriod", "moveForwardOneViewPeriod",
                org.exolab.castor.xml.NodeType.Element);
        // Required moveForwardOneViewPeriod, the last of the four required view-period elements.
        _handler = (new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                ButtonSettingsComplexType::getMoveForwardOneViewPeriod,
                ButtonSettingsComplexType::setMoveForwardOneViewPeriod,
                ButtonSettingComplexType::new));
        _desc.setHandler(_handler);
        _desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _desc.setRequired(true);
        _desc.setMultivalued(false);
        addFieldDescriptor(_desc);
        _fieldValidator = new FieldValidator();
        _fieldValidator.setMinOccurs(1);
        _desc.setValidator(_fieldValidator);
        // -- _moveToLastDataPoint
        _desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ButtonSettingComplexType.class,
                "_moveToLastDataPoint", "moveToLastDataPoint",
                org.exolab.castor.xml.NodeType.Element);
        // Optional moveToLastDataPoint, matching the optional moveToFirstDataPoint at the other
        // end of the view-period elements.
        _handler = (new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                ButtonSettingsComplexType::getMoveToLastDataPoint,
                ButtonSettingsComplexType::setMoveToLastDataPoint,
                ButtonSettingComplexType::new));
        _desc.setHandler(_handler);
        _desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _desc.setMultivalued(false);
        addFieldDescriptor(_desc);
        _fieldValidator = new FieldValidator();
        _desc.setValidator(_fieldValidator);
        // -- _showAllData
        _desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ButtonSettingComplexType.class,
                "_showAllData", "showAllData",
                org.exolab.castor.xml.NodeType.Element);
        // Required showAllData.
        _handler = (new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                ButtonSettingsComplexType::getShowAllData,
                ButtonSettingsComplexType::setShowAllData,
                ButtonSettingComplexType::new));
        _desc.setHandler(_handler);
        _desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _desc.setRequired(true);
        _desc.setMultivalued(false);
        addFieldDescriptor(_desc);
        _fieldValidator = new FieldValidator();
        _fieldValidator.setMinOccurs(1);
        _desc.setValidator(_fieldValidator);
        // -- _switchReferenceLevel
        _desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ButtonSettingComplexType.class,
                "_switchReferenceLevel", "switchReferenceLevel",
                org.exolab.castor.xml.NodeType.Element);
        // Required switchReferenceLevel.
        _handler = (new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                ButtonSettingsComplexType::getSwitchReferenceLevel,
                ButtonSettingsComplexType::setSwitchReferenceLevel,
                ButtonSettingComplexType::new));
        _desc.setHandler(_handler);
        _desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _desc.setRequired(true);
        _desc.setMultivalued(false);
        addFieldDescriptor(_desc);
        _fieldValidator = new FieldValidator();
        _fieldValidator.setMinOccurs(1);
        _desc.setValidator(_fieldValidator);
        // -- _setViewPeriod
        _desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ButtonSettingComplexType.class,
                "_setViewPeriod", "setViewPeriod",
                org.exolab.castor.xml.NodeType.Element);
        // The element name setViewPeriod already starts with set, so its accessors are
        // getSetViewPeriod and setSetViewPeriod. The handler references have to use these doubled
        // names.
        _handler = (new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                ButtonSettingsComplexType::getSetViewPeriod,
                ButtonSettingsComplexType::setSetViewPeriod,
                ButtonSettingComplexType::new));
        _desc.setHandler(_handler);
        _desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _desc.setRequired(true);
        _desc.setMultivalued(false);
        addFieldDescriptor(_desc);
        _fieldValidator = new FieldValidator();
        // Required, with a minimum of one like the surrounding elements.
        _fieldValidator.setMinOccurs(1);
        _desc.setValidator(_fieldValidator);
        // -- _copyTimeSeries
        _desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ButtonSettingComplexType.class,
                "_copyTimeSeries", "copyTimeSeries",
                org.exolab.castor.xml.NodeType.Element);
        // Required copyTimeSeries.
        _handler = (new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                ButtonSettingsComplexType::getCopyTimeSeries,
                ButtonSettingsComplexType::setCopyTimeSeries,
                ButtonSettingComplexType::new));
        _desc.setHandler(_handler);
        _desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _desc.setRequired(true);
        _desc.setMultivalued(false);
        addFieldDescriptor(_desc);
        _fieldValidator = new FieldValidator();
        _fieldValidator.setMinOccurs(1);
        _desc.setValidator(_fieldValidator);
        // -- _pasteTimeSeries
        _desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ButtonSettingComplexType.class,
                "_pasteTimeSeries", "pasteTimeSeries",
                org.exolab.castor.xml.NodeType.Element);
        // Required pasteTimeSeries, expected directly after copyTimeSeries.
        _handler = (new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                ButtonSettingsComplexType::getPasteTimeSeries,
                ButtonSettingsComplexType::setPasteTimeSeries,
                ButtonSettingComplexType::new));
        _desc.setHandler(_handler);
        _desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _desc.setRequired(true);
        _desc.setMultivalued(false);
        addFieldDescriptor(_desc);
        _fieldValidator = new FieldValidator();
        _fieldValidator.setMinOccurs(1);
        _desc.setValidator(_fieldValidator);
        // -- _lockSelection
        _desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ButtonSettingComplexType.class,
                "_lockSelection", "lockSelection",
                org.exolab.castor.xml.NodeType.Element);
        // Required lockSelection.
        _handler = (new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                ButtonSettingsComplexType::getLockSelection,
                ButtonSettingsComplexType::setLockSelection,
                ButtonSettingComplexType::new));
        _desc.setHandler(_handler);
        _desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _desc.setRequired(true);
        _desc.setMultivalued(false);
        addFieldDescriptor(_desc);
        _fieldValidator = new FieldValidator();
        _fieldValidator.setMinOccurs(1);
        _desc.setValidator(_fieldValidator);
        // -- _runWorkflow
        _desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ButtonSettingComplexType.class,
                "_runWorkflow", "runWorkflow",
                org.exolab.castor.xml.NodeType.Element);
        // Required runWorkflow.
        _handler = (new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                ButtonSettingsComplexType::getRunWorkflow,
                ButtonSettingsComplexType::setRunWorkflow,
                ButtonSettingComplexType::new));
        _desc.setHandler(_handler);
        _desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _desc.setRequired(true);
        _desc.setMultivalued(false);
        addFieldDescriptor(_desc);
        _fieldValidator = new FieldValidator();
        _fieldValidator.setMinOccurs(1);
        _desc.setValidator(_fieldValidator);
        // -- _undoTimeSeriesChanges
        _desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ButtonSettingComplexType.class,
                "_undoTimeSeriesChanges", "undoTimeSeriesChanges",
                org.exolab.castor.xml.NodeType.Element);
        // Required undoTimeSeriesChanges.
        _handler = (new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                ButtonSettingsComplexType::getUndoTimeSeriesChanges,
                ButtonSettingsComplexType::setUndoTimeSeriesChanges,
                ButtonSettingComplexType::new));
        _desc.setHandler(_handler);
        _desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _desc.setRequired(true);
        _desc.setMultivalued(false);
        addFieldDescriptor(_desc);
        _fieldValidator = new FieldValidator();
        _fieldValidator.setMinOccurs(1);
        _desc.setValidator(_fieldValidator);
        // -- _saveTimeSeriesChanges
        _desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ButtonSettingComplexType.class,
                "_saveTimeSeriesChanges", "saveTimeSeriesChanges",
                org.exolab.castor.xml.NodeType.Element);
        // Required saveTimeSeriesChanges.
        _handler = (new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                ButtonSettingsComplexType::getSaveTimeSeriesChanges,
                ButtonSettingsComplexType::setSaveTimeSeriesChanges,
                ButtonSettingComplexType::new));
        _desc.setHandler(_handler);
        _desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _desc.setRequired(true);
        _desc.setMultivalued(false);
        addFieldDescriptor(_desc);
        _fieldValidator = new FieldValidator();
        _fieldValidator.setMinOccurs(1);
        _desc.setValidator(_fieldValidator);
        // -- _setTimeSeriesEditableByClicking
        _desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ButtonSettingComplexType.class,
                "_setTimeSeriesEditableByClicking", "setTimeSeriesEditableByClicking",
                org.exolab.castor.xml.NodeType.Element);
        // Another element whose name starts with set, so its accessors are
        // getSetTimeSeriesEditableByClicking and setSetTimeSeriesEditableByClicking. It is the
        // last required element before a long optional run.
        _handler = (new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                ButtonSettingsComplexType::getSetTimeSeriesEditableByClicking,
                ButtonSettingsComplexType::setSetTimeSeriesEditableByClicking,
                ButtonSettingComplexType::new));
        _desc.setHandler(_handler);
        _desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _desc.setRequired(true);
        _desc.setMultivalued(false);
        addFieldDescriptor(_desc);
        _fieldValidator = new FieldValidator();
        _fieldValidator.setMinOccurs(1);
        _desc.setValidator(_fieldValidator);
        // -- _activateModify
        _desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ButtonSettingComplexType.class,
                "_activateModify", "activateModify",
                org.exolab.castor.xml.NodeType.Element);
        // Optional activateModify. It opens a run of optional elements that continues to
        // cancelEdit.
        _handler = (new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                ButtonSettingsComplexType::getActivateModify,
                ButtonSettingsComplexType::setActivateModify,
                ButtonSettingComplexType::new));
        _desc.setHandler(_handler);
        _desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _desc.setMultivalued(false);
        addFieldDescriptor(_desc);
        _fieldValidator = new FieldValidator();
        _desc.setValidator(_fieldValidator);
        // -- _useGraphicalEditorMovePointMode
        _desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ButtonSettingComplexType.class,
                "_useGraphicalEditorMovePointMode", "useGraphicalEditorMovePointMode",
                org.exolab.castor.xml.NodeType.Element);
        // Optional useGraphicalEditorMovePointMode.
        _handler = (new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                ButtonSettingsComplexType::getUseGraphicalEditorMovePointMode,
                ButtonSettingsComplexType::setUseGraphicalEditorMovePointMode,
                ButtonSettingComplexType::new));
        _desc.setHandler(_handler);
        _desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _desc.setMultivalued(false);
        addFieldDescriptor(_desc);
        _fieldValidator = new FieldValidator();
        _desc.setValidator(_fieldValidator);
        // -- _useSetToMissingBetweenSelectedPointsMode
        _desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ButtonSettingComplexType.class,
                "_useSetToMissingBetweenSelectedPointsMode", "useSetToMissingBetweenSelectedPointsMode",
                org.exolab.castor.xml.NodeType.Element);
        // Optional useSetToMissingBetweenSelectedPointsMode; here Set sits mid-name, so the
        // accessors keep a single get or set prefix.
        _handler = (new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                ButtonSettingsComplexType::getUseSetToMissingBetweenSelectedPointsMode,
                ButtonSettingsComplexType::setUseSetToMissingBetweenSelectedPointsMode,
                ButtonSettingComplexType::new));
        _desc.setHandler(_handler);
        _desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _desc.setMultivalued(false);
        addFieldDescriptor(_desc);
        _fieldValidator = new FieldValidator();
        _desc.setValidator(_fieldValidator);
        // -- _useInterpolateBetweenSelectedPointsMode
        _desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ButtonSettingComplexType.class,
                "_useInterpolateBetweenSelectedPointsMode", "useInterpolateBetweenSelectedPointsMode",
                org.exolab.castor.xml.NodeType.Element);
        // Optional useInterpolateBetweenSelectedPointsMode.
        _handler = (new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                ButtonSettingsComplexType::getUseInterpolateBetweenSelectedPointsMode,
                ButtonSettingsComplexType::setUseInterpolateBetweenSelectedPointsMode,
                ButtonSettingComplexType::new));
        _desc.setHandler(_handler);
        _desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _desc.setMultivalued(false);
        addFieldDescriptor(_desc);
        _fieldValidator = new FieldValidator();
        _desc.setValidator(_fieldValidator);
        // -- _useGraphicalEditorQuadraticInterpolationMode
        _desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ButtonSettingComplexType.class,
                "_useGraphicalEditorQuadraticInterpolationMode", "useGraphicalEditorQuadraticInterpolationMode",
                org.exolab.castor.xml.NodeType.Element);
        // Optional useGraphicalEditorQuadraticInterpolationMode.
        _handler = (new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                ButtonSettingsComplexType::getUseGraphicalEditorQuadraticInterpolationMode,
                ButtonSettingsComplexType::setUseGraphicalEditorQuadraticInterpolationMode,
                ButtonSettingComplexType::new));
        _desc.setHandler(_handler);
        _desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _desc.setMultivalued(false);
        addFieldDescriptor(_desc);
        _fieldValidator = new FieldValidator();
        _desc.setValidator(_fieldValidator);
        // -- _useGraphicalEditorVerticalMoveMode
        _desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ButtonSettingComplexType.class,
                "_useGraphicalEditorVerticalMoveMode", "useGraphicalEditorVerticalMoveMode",
                org.exolab.castor.xml.NodeType.Element);
        // Optional useGraphicalEditorVerticalMoveMode.
        _handler = (new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                ButtonSettingsComplexType::getUseGraphicalEditorVerticalMoveMode,
                ButtonSettingsComplexType::setUseGraphicalEditorVerticalMoveMode,
                ButtonSettingComplexType::new));
        _desc.setHandler(_handler);
        _desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _desc.setMultivalued(false);
        addFieldDescriptor(_desc);
        _fieldValidator = new FieldValidator();
        _desc.setValidator(_fieldValidator);
        // -- _useNoGraphicalEditMode
        _desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ButtonSettingComplexType.class,
                "_useNoGraphicalEditMode", "useNoGraphicalEditMode",
                org.exolab.castor.xml.NodeType.Element);
        // Optional useNoGraphicalEditMode, the last of the use-prefixed mode elements in this run.
        _handler = (new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                ButtonSettingsComplexType::getUseNoGraphicalEditMode,
                ButtonSettingsComplexType::setUseNoGraphicalEditMode,
                ButtonSettingComplexType::new));
        _desc.setHandler(_handler);
        _desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _desc.setMultivalued(false);
        addFieldDescriptor(_desc);
        _fieldValidator = new FieldValidator();
        _desc.setValidator(_fieldValidator);
        // -- _selectPoints
        _desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ButtonSettingComplexType.class,
                "_selectPoints", "selectPoints",
                org.exolab.castor.xml.NodeType.Element);
        // Optional selectPoints.
        _handler = (new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                ButtonSettingsComplexType::getSelectPoints,
                ButtonSettingsComplexType::setSelectPoints,
                ButtonSettingComplexType::new));
        _desc.setHandler(_handler);
        _desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _desc.setMultivalued(false);
        addFieldDescriptor(_desc);
        _fieldValidator = new FieldValidator();
        _desc.setValidator(_fieldValidator);
        // -- _deselectPoints
        _desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ButtonSettingComplexType.class,
                "_deselectPoints", "deselectPoints",
                org.exolab.castor.xml.NodeType.Element);
        // Optional deselectPoints, after selectPoints in the sequence.
        _handler = (new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                ButtonSettingsComplexType::getDeselectPoints,
                ButtonSettingsComplexType::setDeselectPoints,
                ButtonSettingComplexType::new));
        _desc.setHandler(_handler);
        _desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _desc.setMultivalued(false);
        addFieldDescriptor(_desc);
        _fieldValidator = new FieldValidator();
        _desc.setValidator(_fieldValidator);
        // -- _selectOrDeselectPoint
        _desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ButtonSettingComplexType.class,
                "_selectOrDeselectPoint", "selectOrDeselectPoint",
                org.exolab.castor.xml.NodeType.Element);
        // Optional selectOrDeselectPoint.
        _handler = (new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                ButtonSettingsComplexType::getSelectOrDeselectPoint,
                ButtonSettingsComplexType::setSelectOrDeselectPoint,
                ButtonSettingComplexType::new));
        _desc.setHandler(_handler);
        _desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _desc.setMultivalued(false);
        addFieldDescriptor(_desc);
        _fieldValidator = new FieldValidator();
        _desc.setValidator(_fieldValidator);
        // -- _selectPointsByDrawingRectangle
        _desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ButtonSettingComplexType.class,
                "_selectPointsByDrawingRectangle", "selectPointsByDrawingRectangle",
                org.exolab.castor.xml.NodeType.Element);
        // Optional selectPointsByDrawingRectangle.
        _handler = (new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                ButtonSettingsComplexType::getSelectPointsByDrawingRectangle,
                ButtonSettingsComplexType::setSelectPointsByDrawingRectangle,
                ButtonSettingComplexType::new));
        _desc.setHandler(_handler);
        _desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _desc.setMultivalued(false);
        addFieldDescriptor(_desc);
        _fieldValidator = new FieldValidator();
        _desc.setValidator(_fieldValidator);
        // -- _moveSelectedPointsVerticallyByDragging
        _desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ButtonSettingComplexType.class,
                "_moveSelectedPointsVerticallyByDragging", "moveSelectedPointsVerticallyByDragging",
                org.exolab.castor.xml.NodeType.Element);
        // Optional moveSelectedPointsVerticallyByDragging.
        _handler = (new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                ButtonSettingsComplexType::getMoveSelectedPointsVerticallyByDragging,
                ButtonSettingsComplexType::setMoveSelectedPointsVerticallyByDragging,
                ButtonSettingComplexType::new));
        _desc.setHandler(_handler);
        _desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _desc.setMultivalued(false);
        addFieldDescriptor(_desc);
        _fieldValidator = new FieldValidator();
        _desc.setValidator(_fieldValidator);
        // -- _markPeriod
        _desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ButtonSettingComplexType.class,
                "_markPeriod", "markPeriod",
                org.exolab.castor.xml.NodeType.Element);
        // Optional markPeriod.
        _handler = (new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                ButtonSettingsComplexType::getMarkPeriod,
                ButtonSettingsComplexType::setMarkPeriod,
                ButtonSettingComplexType::new));
        _desc.setHandler(_handler);
        _desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _desc.setMultivalued(false);
        addFieldDescriptor(_desc);
        _fieldValidator = new FieldValidator();
        _desc.setValidator(_fieldValidator);
        // -- _unmarkPeriod
        _desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ButtonSettingComplexType.class,
                "_unmarkPeriod", "unmarkPeriod",
                org.exolab.castor.xml.NodeType.Element);
        // Optional unmarkPeriod, expected after markPeriod when both are present.
        _handler = (new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                ButtonSettingsComplexType::getUnmarkPeriod,
                ButtonSettingsComplexType::setUnmarkPeriod,
                ButtonSettingComplexType::new));
        _desc.setHandler(_handler);
        _desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _desc.setMultivalued(false);
        addFieldDescriptor(_desc);
        _fieldValidator = new FieldValidator();
        _desc.setValidator(_fieldValidator);
        // -- _openManualEditor
        _desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ButtonSettingComplexType.class,
                "_openManualEditor", "openManualEditor",
                org.exolab.castor.xml.NodeType.Element);
        // Optional openManualEditor.
        _handler = (new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                ButtonSettingsComplexType::getOpenManualEditor,
                ButtonSettingsComplexType::setOpenManualEditor,
                ButtonSettingComplexType::new));
        _desc.setHandler(_handler);
        _desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _desc.setMultivalued(false);
        addFieldDescriptor(_desc);
        _fieldValidator = new FieldValidator();
        _desc.setValidator(_fieldValidator);
        // -- _moveHighLightedTimeStepToLeft
        _desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ButtonSettingComplexType.class,
                "_moveHighLightedTimeStepToLeft", "moveHighLightedTimeStepToLeft",
                org.exolab.castor.xml.NodeType.Element);
        // Optional moveHighLightedTimeStepToLeft. The capital L in HighLighted is part of the
        // element name and the accessor names, so the XML must spell it the same way to match.
        _handler = (new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                ButtonSettingsComplexType::getMoveHighLightedTimeStepToLeft,
                ButtonSettingsComplexType::setMoveHighLightedTimeStepToLeft,
                ButtonSettingComplexType::new));
        _desc.setHandler(_handler);
        _desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _desc.setMultivalued(false);
        addFieldDescriptor(_desc);
        _fieldValidator = new FieldValidator();
        _desc.setValidator(_fieldValidator);
        // -- _moveHighLightedTimeStepToRight
        _desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ButtonSettingComplexType.class,
                "_moveHighLightedTimeStepToRight", "moveHighLightedTimeStepToRight",
                org.exolab.castor.xml.NodeType.Element);
        // Optional moveHighLightedTimeStepToRight, after its ToLeft counterpart.
        _handler = (new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                ButtonSettingsComplexType::getMoveHighLightedTimeStepToRight,
                ButtonSettingsComplexType::setMoveHighLightedTimeStepToRight,
                ButtonSettingComplexType::new));
        _desc.setHandler(_handler);
        _desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _desc.setMultivalued(false);
        addFieldDescriptor(_desc);
        _fieldValidator = new FieldValidator();
        _desc.setValidator(_fieldValidator);
        // -- _moveTimeCursorToLeft
        _desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ButtonSettingComplexType.class,
                "_moveTimeCursorToLeft", "moveTimeCursorToLeft",
                org.exolab.castor.xml.NodeType.Element);
        // Optional moveTimeCursorToLeft.
        _handler = (new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                ButtonSettingsComplexType::getMoveTimeCursorToLeft,
                ButtonSettingsComplexType::setMoveTimeCursorToLeft,
                ButtonSettingComplexType::new));
        _desc.setHandler(_handler);
        _desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _desc.setMultivalued(false);
        addFieldDescriptor(_desc);
        _fieldValidator = new FieldValidator();
        _desc.setValidator(_fieldValidator);
        // -- _moveTimeCursorToRight
        _desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ButtonSettingComplexType.class,
                "_moveTimeCursorToRight", "moveTimeCursorToRight",
                org.exolab.castor.xml.NodeType.Element);
        // Optional moveTimeCursorToRight.
        _handler = (new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                ButtonSettingsComplexType::getMoveTimeCursorToRight,
                ButtonSettingsComplexType::setMoveTimeCursorToRight,
                ButtonSettingComplexType::new));
        _desc.setHandler(_handler);
        _desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _desc.setMultivalued(false);
        addFieldDescriptor(_desc);
        _fieldValidator = new FieldValidator();
        _desc.setValidator(_fieldValidator);
        // -- _increaseValue
        _desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ButtonSettingComplexType.class,
                "_increaseValue", "increaseValue",
                org.exolab.castor.xml.NodeType.Element);
        // Optional increaseValue.
        _handler = (new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                ButtonSettingsComplexType::getIncreaseValue,
                ButtonSettingsComplexType::setIncreaseValue,
                ButtonSettingComplexType::new));
        _desc.setHandler(_handler);
        _desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _desc.setMultivalued(false);
        addFieldDescriptor(_desc);
        _fieldValidator = new FieldValidator();
        _desc.setValidator(_fieldValidator);
        // -- _decreaseValue
        _desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ButtonSettingComplexType.class,
                "_decreaseValue", "decreaseValue",
                org.exolab.castor.xml.NodeType.Element);
        // Optional decreaseValue.
        _handler = (new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                ButtonSettingsComplexType::getDecreaseValue,
                ButtonSettingsComplexType::setDecreaseValue,
                ButtonSettingComplexType::new));
        _desc.setHandler(_handler);
        _desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _desc.setMultivalued(false);
        addFieldDescriptor(_desc);
        _fieldValidator = new FieldValidator();
        _desc.setValidator(_fieldValidator);
        // -- _undoEdit
        _desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ButtonSettingComplexType.class,
                "_undoEdit", "undoEdit",
                org.exolab.castor.xml.NodeType.Element);
        // Optional undoEdit. It is a separate element from the required undoTimeSeriesChanges,
        // with its own accessors.
        _handler = (new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                ButtonSettingsComplexType::getUndoEdit,
                ButtonSettingsComplexType::setUndoEdit,
                ButtonSettingComplexType::new));
        _desc.setHandler(_handler);
        _desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _desc.setMultivalued(false);
        addFieldDescriptor(_desc);
        _fieldValidator = new FieldValidator();
        _desc.setValidator(_fieldValidator);
        // -- _cancelEdit
        _desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ButtonSettingComplexType.class,
                "_cancelEdit", "cancelEdit",
                org.exolab.castor.xml.NodeType.Element);
        // Optional cancelEdit, closing the optional run that began at activateModify.
        _handler = (new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                ButtonSettingsComplexType::getCancelEdit,
                ButtonSettingsComplexType::setCancelEdit,
                ButtonSettingComplexType::new));
        _desc.setHandler(_handler);
        _desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _desc.setMultivalued(false);
        addFieldDescriptor(_desc);
        _fieldValidator = new FieldValidator();
        _desc.setValidator(_fieldValidator);
        // -- _showThresholdWarningLevels
        _desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ButtonSettingComplexType.class,
                "_showThresholdWarningLevels", "showThresholdWarningLevels",
                org.exolab.castor.xml.NodeType.Element);
        // Required showThresholdWarningLevels.
        _handler = (new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                ButtonSettingsComplexType::getShowThresholdWarningLevels,
                ButtonSettingsComplexType::setShowThresholdWarningLevels,
                ButtonSettingComplexType::new));
        _desc.setHandler(_handler);
        _desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _desc.setRequired(true);
        _desc.setMultivalued(false);
        addFieldDescriptor(_desc);
        _fieldValidator = new FieldValidator();
        // Minimum of one, so this element is mandatory even though the optional run before it may
        // be entirely absent.
        _fieldValidator.setMinOccurs(1);
        _desc.setValidator(_fieldValidator);
        // -- _thresholdGroupSelectionButton
        _desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ThresholdGroupSelectionButtonComplexType.class,
                "_thresholdGroupSelectionButton", "thresholdGroupSelectionButton",
                org.exolab.castor.xml.NodeType.Element);
        // thresholdGroupSelectionButton is typed ThresholdGroupSelectionButtonComplexType and
        // created through that type's constructor reference. It is optional: no setRequired call
        // and no minimum.
        _handler = (new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                ButtonSettingsComplexType::getThresholdGroupSelectionButton,
                ButtonSettingsComplexType::setThresholdGroupSelectionButton,
                ThresholdGroupSelectionButtonComplexType::new));
        _desc.setHandler(_handler);
        _desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _desc.setMultivalued(false);
        addFieldDescriptor(_desc);
        _fieldValidator = new FieldValidator();
        _desc.setValidator(_fieldValidator);
        // Required printChart, typed ButtonSettingComplexType; this block has the same required
        // wiring as the others.
        _desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ButtonSettingComplexType.class,
                "_printChart", "printChart",
                org.exolab.castor.xml.NodeType.Element);
        _handler = (new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                ButtonSettingsComplexType::getPrintChart,
                ButtonSettingsComplexType::setPrintChart,
                ButtonSettingComplexType::new));
        _desc.setHandler(_handler);
        _desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _desc.setRequired(true);
        _desc.setMultivalued(false);
        addFieldDescriptor(_desc);
        _fieldValidator = new FieldValidator();
        // Minimum of one for printChart.
        _fieldValidator.setMinOccurs(1);
        _desc.setValidator(_fieldValidator);
        // -- _saveChartAsPicture
        _desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ButtonSettingComplexType.class,
                "_saveChartAsPicture", "saveChartAsPicture",
                org.exolab.castor.xml.NodeType.Element);
        // Required saveChartAsPicture, expected right after printChart.
        _handler = (new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                ButtonSettingsComplexType::getSaveChartAsPicture,
                ButtonSettingsComplexType::setSaveChartAsPicture,
                ButtonSettingComplexType::new));
        _desc.setHandler(_handler);
        _desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _desc.setRequired(true);
        _desc.setMultivalued(false);
        addFieldDescriptor(_desc);
        _fieldValidator = new FieldValidator();
        _fieldValidator.setMinOccurs(1);
        _desc.setValidator(_fieldValidator);
        // -- _showLongTermScroller
        _desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ButtonSettingComplexType.class,
                "_showLongTermScroller", "showLongTermScroller",
                org.exolab.castor.xml.NodeType.Element);
        // Required showLongTermScroller.
        _handler = (new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                ButtonSettingsComplexType::getShowLongTermScroller,
                ButtonSettingsComplexType::setShowLongTermScroller,
                ButtonSettingComplexType::new));
        _desc.setHandler(_handler);
        _desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _desc.setRequired(true);
        _desc.setMultivalued(false);
        addFieldDescriptor(_desc);
        _fieldValidator = new FieldValidator();
        _fieldValidator.setMinOccurs(1);
        _desc.setValidator(_fieldValidator);
        // -- _searchAndSelectForecasts
        _desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.SearchAndSelectForecastButtonSettingComplexType.class,
                "_searchAndSelectForecasts", "searchAndSelectForecasts",
                org.exolab.castor.xml.NodeType.Element);
        // searchAndSelectForecasts uses the SearchAndSelectForecastButtonSettingComplexType child
        // type, both in the descriptor and in the constructor reference. It is required.
        _handler = (new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                ButtonSettingsComplexType::getSearchAndSelectForecasts,
                ButtonSettingsComplexType::setSearchAndSelectForecasts,
                SearchAndSelectForecastButtonSettingComplexType::new));
        _desc.setHandler(_handler);
        _desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _desc.setRequired(true);
        _desc.setMultivalued(false);
        addFieldDescriptor(_desc);
        _fieldValidator = new FieldValidator();
        // Minimum of one: a parent with a null searchAndSelectForecasts fails validation.
        _fieldValidator.setMinOccurs(1);
        _desc.setValidator(_fieldValidator);
        // -- _setTimeSeriesVisibility
        _desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ButtonSettingComplexType.class,
                "_setTimeSeriesVisibility", "setTimeSeriesVisibility",
                org.exolab.castor.xml.NodeType.Element);
        // Required setTimeSeriesVisibility; because the name starts with set, the accessors are
        // getSetTimeSeriesVisibility and setSetTimeSeriesVisibility.
        _handler = (new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                ButtonSettingsComplexType::getSetTimeSeriesVisibility,
                ButtonSettingsComplexType::setSetTimeSeriesVisibility,
                ButtonSettingComplexType::new));
        _desc.setHandler(_handler);
        _desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _desc.setRequired(true);
        _desc.setMultivalued(false);
        addFieldDescriptor(_desc);
        _fieldValidator = new FieldValidator();
        _fieldValidator.setMinOccurs(1);
        _desc.setValidator(_fieldValidator);
        // -- _setTimeSeriesResampling
        _desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ButtonSettingComplexType.class,
                "_setTimeSeriesResampling", "setTimeSeriesResampling",
                org.exolab.castor.xml.NodeType.Element);
        // Optional setTimeSeriesResampling, with the same doubled setSet accessor naming as
        // setTimeSeriesVisibility.
        _handler = (new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                ButtonSettingsComplexType::getSetTimeSeriesResampling,
                ButtonSettingsComplexType::setSetTimeSeriesResampling,
                ButtonSettingComplexType::new));
        _desc.setHandler(_handler);
        _desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _desc.setMultivalued(false);
        addFieldDescriptor(_desc);
        _fieldValidator = new FieldValidator();
        _desc.setValidator(_fieldValidator);
        // -- _hideEmptyTimeSeries
        _desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ButtonSettingComplexType.class,
                "_hideEmptyTimeSeries", "hideEmptyTimeSeries",
                org.exolab.castor.xml.NodeType.Element);
        // Optional hideEmptyTimeSeries.
        _handler = (new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                ButtonSettingsComplexType::getHideEmptyTimeSeries,
                ButtonSettingsComplexType::setHideEmptyTimeSeries,
                ButtonSettingComplexType::new));
        _desc.setHandler(_handler);
        _desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _desc.setMultivalued(false);
        addFieldDescriptor(_desc);
        _fieldValidator = new FieldValidator();
        _desc.setValidator(_fieldValidator);
        // -- _showValidationRules
        _desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ButtonSettingComplexType.class,
                "_showValidationRules", "showValidationRules",
                org.exolab.castor.xml.NodeType.Element);
        // Optional showValidationRules.
        _handler = (new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                ButtonSettingsComplexType::getShowValidationRules,
                ButtonSettingsComplexType::setShowValidationRules,
                ButtonSettingComplexType::new));
        _desc.setHandler(_handler);
        _desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _desc.setMultivalued(false);
        addFieldDescriptor(_desc);
        _fieldValidator = new FieldValidator();
        _desc.setValidator(_fieldValidator);
        // -- _showTimeSeriesLister
        _desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ButtonSettingComplexType.class,
                "_showTimeSeriesLister", "showTimeSeriesLister",
                org.exolab.castor.xml.NodeType.Element);
        // Optional showTimeSeriesLister.
        _handler = (new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                ButtonSettingsComplexType::getShowTimeSeriesLister,
                ButtonSettingsComplexType::setShowTimeSeriesLister,
                ButtonSettingComplexType::new));
        _desc.setHandler(_handler);
        _desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _desc.setMultivalued(false);
        addFieldDescriptor(_desc);
        _fieldValidator = new FieldValidator();
        _desc.setValidator(_fieldValidator);
        // -- _showHistoricalAnalysis
        _desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ButtonSettingComplexType.class,
                "_showHistoricalAnalysis", "showHistoricalAnalysis",
                org.exolab.castor.xml.NodeType.Element);
        // Optional showHistoricalAnalysis, the last element of the sequence. Any element added
        // after this block is expected after showHistoricalAnalysis in the XML.
        _handler = (new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                ButtonSettingsComplexType::getShowHistoricalAnalysis,
                ButtonSettingsComplexType::setShowHistoricalAnalysis,
                ButtonSettingComplexType::new));
        _desc.setHandler(_handler);
        _desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _desc.setMultivalued(false);
        addFieldDescriptor(_desc);
        _fieldValidator = new FieldValidator();
        // Final validator attachment; the constructor ends with this descriptor's full element
        // list registered.
        _desc.setValidator(_fieldValidator);
    }

    /**
     * Returns null, so this descriptor specifies no access mode of its own.
     */
    public AccessMode getAccessMode() {
        return null;
    }

    /**
     * Returns null: this descriptor names no parent class descriptor, so all mapped elements are
     * the ones registered in the constructor.
     */
    public ClassDescriptor getExtends() {
        return null;
    }

    /**
     * Hands back the identity field unchanged.
     */
    public FieldDescriptor getIdentity() {
        return identity;
    }

    /**
     * The owning Java class, whose instances the handlers read from and write to. It differs from
     * the child types passed to each XMLFieldDescriptorImpl.
     */
    public Class getJavaClass() {
        return nl.ixvodex.fews.castor.ButtonSettingsComplexType.class;
    }

    /**
     * Returns nsPrefix as it stands.
     */
    public String getNameSpacePrefix() {
        return nsPrefix;
    }

    /**
     * Returns nsURI, the same URI string that each child block sets as a literal.
     */
    public String getNameSpaceURI() {
        return nsURI;
    }

    /**
     * Returns the descriptor itself as its validator. The per-field FieldValidator objects
     * attached in the constructor hold the occurrence minimums that this class-level validation
     * applies.
     */
    public TypeValidator getValidator() {
        return this;
    }

    /**
     * Returns the element name held in xmlName.
     */
    public String getXMLName() {
        return xmlName;
    }
}
