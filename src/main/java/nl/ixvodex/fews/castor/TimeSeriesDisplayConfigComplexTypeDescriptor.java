/*
 * Builds the Castor XML class descriptor for TimeSeriesDisplayConfigComplexType. The constructor
 * registers one field descriptor for each XML attribute, child element or choice group. Each
 * descriptor pairs an XML name and Java type with a handler built from the bound class's accessor
 * method references, and with a FieldValidator that holds occurrence and value rules. Because the
 * compositor is a sequence, the order of registration is the order in which child elements are
 * expected and written. Nested complex children get handlers that also receive the child type's
 * constructor, and repeated children get list handlers built on a getter and an add method. The
 * overridden getters report the bound class, XML name and namespace, and the descriptor acts as
 * its own type validator.
 */
package nl.ixvodex.fews.castor;

import nl.ixvodex.fews.castor.types.GraphicalEditEnumStringType;

/**
 * Class TimeSeriesDisplayConfigComplexTypeDescriptor.
 * 
 */
public class TimeSeriesDisplayConfigComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

	/** Field nsPrefix. */
	private java.lang.String nsPrefix;

	/** Field nsURI. */
	private java.lang.String nsURI = "http://www.ixvodex.nl/fews";

	/** Field xmlName. */
	private java.lang.String xmlName = "TimeSeriesDisplayConfigComplexType";

	/** Field identity. */
	private org.exolab.castor.xml.XMLFieldDescriptor identity;

	// ----------------/
	// - Constructors -/
	// ----------------/

	public TimeSeriesDisplayConfigComplexTypeDescriptor() {
		super();
		// Declares the children as an XML sequence. The order of the addFieldDescriptor calls
		// below therefore defines the expected element order, from description first to
		// documentViewer last. Moving a block changes that order. For example, registering
		// generalDisplayConfig before description would expect generalDisplayConfig to come first.
		this.setCompositorAsSequence();
		// desc and fieldValidator are reused by every block below, and each block reassigns both
		// before registering. A new block must create its own FieldValidator before calling
		// setValidator, or the previous field's rules would be attached to it.
		org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;
		org.exolab.castor.xml.FieldValidator fieldValidator;

		// -- initialize attribute descriptors

		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
		    java.lang.String.class, "_version", "version", org.exolab.castor.xml.NodeType.Attribute);
		// Strings are immutable, so the framework sets the attribute value as a whole through the
		// setter instead of filling in an existing object.
		desc.setImmutable(true);
		// The handler is built from the getVersion and setVersion method references. Those
		// accessors, not the _version name passed above, decide where the value is stored on the
		// bound object.
		desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(TimeSeriesDisplayConfigComplexType::getVersion,
		    TimeSeriesDisplayConfigComplexType::setVersion));
		// Makes the version attribute mandatory. It is one of three required items in this type,
		// together with defaultViewPeriod and parametersDisplayConfig.
		desc.setRequired(true);
		addFieldDescriptor(desc);

		// -- validation code for: _version
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		// The occurrence minimum of one matches setRequired above. Keep the two in step if the
		// attribute ever becomes optional.
		fieldValidator.setMinOccurs(1);
		{ // -- local scope
			// The braces give each field its own scope, so every block can reuse the name
			// typeValidator2 without clashing.
			final org.exolab.castor.xml.validators.StringValidator typeValidator2
			                 = new org.exolab.castor.xml.validators.StringValidator();
			// Together with the maximum on the next line, this limits the text to 1 to 64
			// characters. An empty version is rejected, and so is a 65-character one.
			typeValidator2.setMinLength(1);
			typeValidator2.setMaxLength(64);
			// preserve keeps the text exactly as written, so surrounding spaces count toward the
			// length and take part in the fixed-value comparison. For example, " 1.0" has four
			// characters and does not equal the fixed value.
			typeValidator2.setWhiteSpace("preserve");
			// Fixes the only accepted value. "1.0" passes, while "1.1" or "1" is rejected even
			// though both fit within the length limits.
			typeValidator2.setFixed("1.0");
			fieldValidator.setValidator(typeValidator2);
		}
		// The FieldValidator carries the occurrence rule and wraps the string validator that
		// carries the value rules. Both take effect only once attached to the descriptor here.
		desc.setValidator(fieldValidator);

		// -- initialize element descriptors

		// -- _description
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
		    java.lang.String.class, "_description", "description", org.exolab.castor.xml.NodeType.Element);
		// description is an optional string element: neither setRequired nor an occurrence minimum
		// is set for it.
		desc.setImmutable(true);
		desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(TimeSeriesDisplayConfigComplexType::getDescription,
		    TimeSeriesDisplayConfigComplexType::setDescription));
		// Child elements are qualified with the same namespace URI that nsURI holds for the type
		// itself. The version attribute above sets no namespace URI.
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		// -- validation code for: _description
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		{ // -- local scope
			final org.exolab.castor.xml.validators.StringValidator typeValidator2
			                 = new org.exolab.castor.xml.validators.StringValidator();
			// Only whitespace handling is configured here. Unlike version and
			// globalDatumLocationSetId, description gets no length bounds.
			typeValidator2.setWhiteSpace("preserve");
			fieldValidator.setValidator(typeValidator2);
		}
		desc.setValidator(fieldValidator);

		// -- _generalDisplayConfig
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
		    nl.ixvodex.fews.castor.GeneralDisplayOptionComplexType.class, "_generalDisplayConfig",
		    "generalDisplayConfig", org.exolab.castor.xml.NodeType.Element);
		// For a nested complex child, the handler also receives the child type's constructor
		// reference, here GeneralDisplayOptionComplexType::new, in addition to the getter and
		// setter. The single complex children registered below use the same pattern.
		desc.setHandler(
		    new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
		        TimeSeriesDisplayConfigComplexType::getGeneralDisplayConfig, TimeSeriesDisplayConfigComplexType::setGeneralDisplayConfig,
		        GeneralDisplayOptionComplexType::new));
		// Without this URI the element would be described with no namespace, unlike the type's own
		// nsURI.
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		// -- validation code for: _generalDisplayConfig
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		// A FieldValidator with no settings, and no setRequired call, leaves generalDisplayConfig
		// optional. Many blocks below repeat this empty-validator pattern for their optional
		// children.
		desc.setValidator(fieldValidator);

		// -- _defaultViewPeriod
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
		    nl.ixvodex.fews.castor.RelativePeriodComplexType.class, "_defaultViewPeriod", "defaultViewPeriod",
		    org.exolab.castor.xml.NodeType.Element);
		// defaultViewPeriod, timeOfValidityDefaultViewPeriod and timeOfValiditySearchPeriod all
		// bind RelativePeriodComplexType. They are told apart only by their XML names and
		// accessors.
		desc.setHandler(
		    new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
		        TimeSeriesDisplayConfigComplexType::getDefaultViewPeriod, TimeSeriesDisplayConfigComplexType::setDefaultViewPeriod,
		        RelativePeriodComplexType::new));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		// defaultViewPeriod is required, so a document that omits it fails validation.
		desc.setRequired(true);
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		// -- validation code for: _defaultViewPeriod
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		// Both the descriptor flag and the occurrence minimum express the requirement. Change them
		// together.
		fieldValidator.setMinOccurs(1);
		desc.setValidator(fieldValidator);

		// -- _globalDatumLocationSetId
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
		    java.lang.String.class, "_globalDatumLocationSetId", "globalDatumLocationSetId",
		    org.exolab.castor.xml.NodeType.Element);
		// Like version, this string is set as a whole value through its setter.
		desc.setImmutable(true);
		desc.setHandler(
		    new org.exolab.castor.xml.XmlFieldGetterSetter(
		        TimeSeriesDisplayConfigComplexType::getGlobalDatumLocationSetId,
		        TimeSeriesDisplayConfigComplexType::setGlobalDatumLocationSetId));
		// Namespace-qualified like the other child elements, so a globalDatumLocationSetId element
		// without that namespace does not match this descriptor.
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		// -- validation code for: _globalDatumLocationSetId
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		{ // -- local scope
			final org.exolab.castor.xml.validators.StringValidator typeValidator2
			                 = new org.exolab.castor.xml.validators.StringValidator();
			// Bounds the id to 1 to 64 characters. A 64-character id passes; an empty id or a
			// 65-character one does not. The element itself stays optional because no occurrence
			// minimum is set.
			typeValidator2.setMinLength(1);
			typeValidator2.setMaxLength(64);
			typeValidator2.setWhiteSpace("preserve");
			fieldValidator.setValidator(typeValidator2);
		}
		desc.setValidator(fieldValidator);

		// -- _timeSeriesDisplayConfigComplexTypeChoice
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
		    nl.ixvodex.fews.castor.TimeSeriesDisplayConfigComplexTypeChoice.class,
		    "_timeSeriesDisplayConfigComplexTypeChoice", "-error-if-this-is-used-",
		    org.exolab.castor.xml.NodeType.Element);
		// The choice object is reached through its own getter and setter, and can be created with
		// its constructor reference, like the single complex children.
		desc.setHandler(
		    new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
		    TimeSeriesDisplayConfigComplexType::getTimeSeriesDisplayConfigComplexTypeChoice,
		    TimeSeriesDisplayConfigComplexType::setTimeSeriesDisplayConfigComplexTypeChoice,
		    TimeSeriesDisplayConfigComplexTypeChoice::new));
		// Marks this field as a container, so it has no element of its own. The placeholder XML
		// name above is therefore never matched or written. The alternatives of the choice appear
		// directly inside this type's element, at this position in the sequence.
		desc.setContainer(true);
		// The nested choice descriptor supplies the field descriptors for the alternatives. Which
		// elements can fill the choice is defined there, not in this class.
		desc.setClassDescriptor(new nl.ixvodex.fews.castor.TimeSeriesDisplayConfigComplexTypeChoiceDescriptor());
		// Only one choice object is held, so a single alternative group is bound per instance.
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		// -- validation code for: _timeSeriesDisplayConfigComplexTypeChoice
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		// No minimum is set, so the choice group may be left out entirely.
		desc.setValidator(fieldValidator);

		// -- _readOnlyPeriodList
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
		    nl.ixvodex.fews.castor.ReadOnlyPeriodComplexType.class, "_readOnlyPeriodList", "readOnlyPeriod",
		    org.exolab.castor.xml.NodeType.Element);
		// A list handler serves repeated readOnlyPeriod elements. It is built from
		// getReadOnlyPeriod, addReadOnlyPeriod and the element constructor, and each occurrence is
		// passed to the add method as its own ReadOnlyPeriodComplexType. Three readOnlyPeriod
		// elements therefore give three entries.
		desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<TimeSeriesDisplayConfigComplexType, nl.ixvodex.fews.castor.ReadOnlyPeriodComplexType>(
		    TimeSeriesDisplayConfigComplexType::getReadOnlyPeriod,
		    TimeSeriesDisplayConfigComplexType::addReadOnlyPeriod,
		    nl.ixvodex.fews.castor.ReadOnlyPeriodComplexType::new));
		// The repeated elements use the same namespace as the single children.
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		// Multivalued is what allows more than one readOnlyPeriod. The XML name is singular
		// because it names one occurrence; the field name refers to the whole list.
		desc.setMultivalued(true);
		addFieldDescriptor(desc);

		// -- validation code for: _readOnlyPeriodList
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		// The minimum is zero and no maximum is set, so the list may be empty or hold any number
		// of entries.
		fieldValidator.setMinOccurs(0);
		desc.setValidator(fieldValidator);

		// -- _timeOfValidityDefaultViewPeriod
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
		    nl.ixvodex.fews.castor.RelativePeriodComplexType.class, "_timeOfValidityDefaultViewPeriod",
		    "timeOfValidityDefaultViewPeriod", org.exolab.castor.xml.NodeType.Element);
		// Same type as defaultViewPeriod, but without setRequired, so this period may be omitted.
		desc.setHandler(
		    new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
		        TimeSeriesDisplayConfigComplexType::getTimeOfValidityDefaultViewPeriod,
		        TimeSeriesDisplayConfigComplexType::setTimeOfValidityDefaultViewPeriod,
		        RelativePeriodComplexType::new));
		// The element name, not the bound type, decides which accessor pair receives a
		// RelativePeriodComplexType.
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		// -- validation code for: _timeOfValidityDefaultViewPeriod
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		desc.setValidator(fieldValidator);

		// -- _timeOfValiditySearchPeriod
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
		    nl.ixvodex.fews.castor.RelativePeriodComplexType.class, "_timeOfValiditySearchPeriod",
		    "timeOfValiditySearchPeriod", org.exolab.castor.xml.NodeType.Element);
		// The third RelativePeriodComplexType child. It is optional, like
		// timeOfValidityDefaultViewPeriod, and it follows that child in the sequence.
		desc.setHandler(
		    new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
		        TimeSeriesDisplayConfigComplexType::getTimeOfValiditySearchPeriod,
		        TimeSeriesDisplayConfigComplexType::setTimeOfValiditySearchPeriod, RelativePeriodComplexType::new));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		// -- validation code for: _timeOfValiditySearchPeriod
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		desc.setValidator(fieldValidator);

		// -- _thresholdDisplayConfig
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
		    nl.ixvodex.fews.castor.ThresholdDisplayConfigComplexType.class, "_thresholdDisplayConfig",
		    "thresholdDisplayConfig", org.exolab.castor.xml.NodeType.Element);
		// thresholdDisplayConfig is optional. Its handler follows the getter, setter and
		// constructor pattern of the other nested complex children.
		desc.setHandler(
		    new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
		        TimeSeriesDisplayConfigComplexType::getThresholdDisplayConfig,
		        TimeSeriesDisplayConfigComplexType::setThresholdDisplayConfig,
		        ThresholdDisplayConfigComplexType::new));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		// -- validation code for: _thresholdDisplayConfig
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		desc.setValidator(fieldValidator);

		// -- _toolTipsConfig
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
		    nl.ixvodex.fews.castor.ToolTipsConfigComplexType.class, "_toolTipsConfig", "toolTipsConfig",
		    org.exolab.castor.xml.NodeType.Element);
		// toolTipsConfig comes after thresholdDisplayConfig in the sequence, and both are
		// optional.
		desc.setHandler(
		    new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
		        TimeSeriesDisplayConfigComplexType::getToolTipsConfig,
		        TimeSeriesDisplayConfigComplexType::setToolTipsConfig,
		        ToolTipsConfigComplexType::new));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		// -- validation code for: _toolTipsConfig
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		desc.setValidator(fieldValidator);

		// -- _legend
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
		    nl.ixvodex.fews.castor.LegendDisplayOptionsComplexType.class, "_legend", "legend",
		    org.exolab.castor.xml.NodeType.Element);
		// legend binds LegendDisplayOptionsComplexType through getLegend and setLegend.
		desc.setHandler(
		    new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
		        TimeSeriesDisplayConfigComplexType::getLegend,
		        TimeSeriesDisplayConfigComplexType::setLegend, LegendDisplayOptionsComplexType::new));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		// -- validation code for: _legend
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		desc.setValidator(fieldValidator);

		// -- _showValueInLegend
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
		    java.lang.Boolean.TYPE, "_showValueInLegend", "showValueInLegend",
		    org.exolab.castor.xml.NodeType.Element);
		// A primitive boolean cannot be null, so the handler also gets hasShowValueInLegend and
		// deleteShowValueInLegend. These let the bound object tell an absent element apart from an
		// explicit false.
		desc.setHandler(
		    new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(
		        TimeSeriesDisplayConfigComplexType::getShowValueInLegend, TimeSeriesDisplayConfigComplexType::hasShowValueInLegend,
		        TimeSeriesDisplayConfigComplexType::setShowValueInLegend,
		        TimeSeriesDisplayConfigComplexType::deleteShowValueInLegend));
		// Despite the primitive type, this is a namespaced child element, not an attribute.
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		// -- validation code for: _showValueInLegend
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		{ // -- local scope
			// A BooleanValidator with no further configuration. No occurrence minimum is set, so
			// showValueInLegend may be omitted.
			final org.exolab.castor.xml.validators.BooleanValidator typeValidator2
			                 = new org.exolab.castor.xml.validators.BooleanValidator();
			fieldValidator.setValidator(typeValidator2);
		}
		desc.setValidator(fieldValidator);

		// -- _hideFooter
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
		    java.lang.Boolean.TYPE, "_hideFooter", "hideFooter", org.exolab.castor.xml.NodeType.Element);
		// Same optional-primitive pattern as showValueInLegend: the has and delete methods track
		// whether hideFooter was present.
		desc.setHandler(
		    new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(
		        TimeSeriesDisplayConfigComplexType::getHideFooter, TimeSeriesDisplayConfigComplexType::hasHideFooter,
		        TimeSeriesDisplayConfigComplexType::setHideFooter,
		        TimeSeriesDisplayConfigComplexType::deleteHideFooter));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		// -- validation code for: _hideFooter
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		{ // -- local scope
			final org.exolab.castor.xml.validators.BooleanValidator typeValidator2
			                 = new org.exolab.castor.xml.validators.BooleanValidator();
			fieldValidator.setValidator(typeValidator2);
		}
		desc.setValidator(fieldValidator);

		// -- _classBreaks
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
		    nl.ixvodex.fews.castor.ClassBreaksConfigComplexType.class, "_classBreaks", "classBreaks",
		    org.exolab.castor.xml.NodeType.Element);
		// classBreaks is optional and uses the constructor-backed handler like the other complex
		// children.
		desc.setHandler(
		    new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
		        TimeSeriesDisplayConfigComplexType::getClassBreaks,
		        TimeSeriesDisplayConfigComplexType::setClassBreaks,
		        ClassBreaksConfigComplexType::new));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		// -- validation code for: _classBreaks
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		desc.setValidator(fieldValidator);

		// -- _timeMarkersDisplayConfig
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
		    nl.ixvodex.fews.castor.TimeMarkersDisplayConfigComplexType.class, "_timeMarkersDisplayConfig",
		    "timeMarkersDisplayConfig", org.exolab.castor.xml.NodeType.Element);
		// timeMarkersDisplayConfig is optional and holds a single
		// TimeMarkersDisplayConfigComplexType.
		desc.setHandler(
		    new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
		        TimeSeriesDisplayConfigComplexType::getTimeMarkersDisplayConfig,
		        TimeSeriesDisplayConfigComplexType::setTimeMarkersDisplayConfig,
		        TimeMarkersDisplayConfigComplexType::new));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		// -- validation code for: _timeMarkersDisplayConfig
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		desc.setValidator(fieldValidator);

		// -- _defaultColorList
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
		    nl.ixvodex.fews.castor.ColorsConfigComplexType.class, "_defaultColorList", "defaultColorList",
		    org.exolab.castor.xml.NodeType.Element);
		// defaultColorList is a single element holding a ColorsConfigComplexType. It is not
		// multivalued, despite the word List in its name.
		desc.setHandler(
		    new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
		        TimeSeriesDisplayConfigComplexType::getDefaultColorList,
		        TimeSeriesDisplayConfigComplexType::setDefaultColorList, ColorsConfigComplexType::new));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		// -- validation code for: _defaultColorList
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		desc.setValidator(fieldValidator);

		// -- _tableBackgroundColors
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
		    nl.ixvodex.fews.castor.TableBackgroundColorsComplexType.class, "_tableBackgroundColors",
		    "tableBackgroundColors", org.exolab.castor.xml.NodeType.Element);
		// tableBackgroundColors is optional and single-valued.
		desc.setHandler(
		    new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
		        TimeSeriesDisplayConfigComplexType::getTableBackgroundColors,
		        TimeSeriesDisplayConfigComplexType::setTableBackgroundColors,
		        TableBackgroundColorsComplexType::new));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		// -- validation code for: _tableBackgroundColors
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		desc.setValidator(fieldValidator);

		// -- _highlightedDateTickColor
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
		    java.lang.String.class, "_highlightedDateTickColor", "highlightedDateTickColor",
		    org.exolab.castor.xml.NodeType.Element);
		// This color is kept as plain text. No format check is configured for it here.
		desc.setImmutable(true);
		desc.setHandler(
		    new org.exolab.castor.xml.XmlFieldGetterSetter(
		        TimeSeriesDisplayConfigComplexType::getHighlightedDateTickColor,
		        TimeSeriesDisplayConfigComplexType::setHighlightedDateTickColor));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		// -- validation code for: _highlightedDateTickColor
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		{ // -- local scope
			final org.exolab.castor.xml.validators.StringValidator typeValidator2
			                 = new org.exolab.castor.xml.validators.StringValidator();
			// Whitespace is preserved and no length bounds are set, so any text, including
			// surrounding spaces, is passed to the setter unchanged.
			typeValidator2.setWhiteSpace("preserve");
			fieldValidator.setValidator(typeValidator2);
		}
		desc.setValidator(fieldValidator);

		// -- _ratingCurveDisplayConfig
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
		    nl.ixvodex.fews.castor.RatingCurveDisplayConfigComplexType.class, "_ratingCurveDisplayConfig",
		    "ratingCurveDisplayConfig", org.exolab.castor.xml.NodeType.Element);
		// ratingCurveDisplayConfig is optional and comes right after highlightedDateTickColor in
		// the sequence.
		desc.setHandler(
		    new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
		        TimeSeriesDisplayConfigComplexType::getRatingCurveDisplayConfig,
		        TimeSeriesDisplayConfigComplexType::setRatingCurveDisplayConfig,
		        RatingCurveDisplayConfigComplexType::new));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		// -- validation code for: _ratingCurveDisplayConfig
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		desc.setValidator(fieldValidator);

		// -- _parametersDisplayConfig
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
		    nl.ixvodex.fews.castor.ParametersDisplayConfigComplexType.class, "_parametersDisplayConfig",
		    "parametersDisplayConfig", org.exolab.castor.xml.NodeType.Element);
		desc.setHandler(
		    new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
		        TimeSeriesDisplayConfigComplexType::getParametersDisplayConfig,
		        TimeSeriesDisplayConfigComplexType::setParametersDisplayConfig,
		        ParametersDisplayConfigComplexType::new));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		// parametersDisplayConfig is the last of the three required items. Omitting it fails
		// validation.
		desc.setRequired(true);
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		// -- validation code for: _parametersDisplayConfig
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		// The occurrence minimum of one matches setRequired above. Keep the two consistent.
		fieldValidator.setMinOccurs(1);
		desc.setValidator(fieldValidator);

		// -- _moduleInstanceIdMappings
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
		    nl.ixvodex.fews.castor.ModuleInstanceIdMappingsComplexType.class, "_moduleInstanceIdMappings",
		    "moduleInstanceIdMappings", org.exolab.castor.xml.NodeType.Element);
		// moduleInstanceIdMappings is optional and single-valued.
		desc.setHandler(
		    new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
		        TimeSeriesDisplayConfigComplexType::getModuleInstanceIdMappings,
		        TimeSeriesDisplayConfigComplexType::setModuleInstanceIdMappings,
		        ModuleInstanceIdMappingsComplexType::new));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		// -- validation code for: _moduleInstanceIdMappings
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		desc.setValidator(fieldValidator);

		// -- _sampleFunctions
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
		    nl.ixvodex.fews.castor.SampleFunctionsComplexType.class, "_sampleFunctions", "sampleFunctions",
		    org.exolab.castor.xml.NodeType.Element);
		// sampleFunctions binds SampleFunctionsComplexType through its getter, setter and
		// constructor reference.
		desc.setHandler(
		    new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
		        TimeSeriesDisplayConfigComplexType::getSampleFunctions,
		        TimeSeriesDisplayConfigComplexType::setSampleFunctions, SampleFunctionsComplexType::new));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		// -- validation code for: _sampleFunctions
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		desc.setValidator(fieldValidator);

		// -- _statisticalFunctions
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
		    nl.ixvodex.fews.castor.TimeSeriesStatisticalFunctionsComplexType.class, "_statisticalFunctions",
		    "statisticalFunctions", org.exolab.castor.xml.NodeType.Element);
		// The XML name statisticalFunctions maps to TimeSeriesStatisticalFunctionsComplexType, so
		// the element name and the class name differ here.
		desc.setHandler(
		    new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
		        TimeSeriesDisplayConfigComplexType::getStatisticalFunctions,
		        TimeSeriesDisplayConfigComplexType::setStatisticalFunctions,
		        TimeSeriesStatisticalFunctionsComplexType::new));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		// -- validation code for: _statisticalFunctions
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		desc.setValidator(fieldValidator);

		// -- _quickViewStatisticalFunctionList
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
		    nl.ixvodex.fews.castor.QuickViewTimeSeriesStatisticalFunctionComplexType.class,
		    "_quickViewStatisticalFunctionList", "quickViewStatisticalFunction",
		    org.exolab.castor.xml.NodeType.Element);
		// Each quickViewStatisticalFunction occurrence is passed to
		// addQuickViewStatisticalFunction as a new
		// QuickViewTimeSeriesStatisticalFunctionComplexType. getQuickViewStatisticalFunction
		// provides access to the collected entries.
		desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<TimeSeriesDisplayConfigComplexType, nl.ixvodex.fews.castor.QuickViewTimeSeriesStatisticalFunctionComplexType>(
		    TimeSeriesDisplayConfigComplexType::getQuickViewStatisticalFunction,
		    TimeSeriesDisplayConfigComplexType::addQuickViewStatisticalFunction,
		    QuickViewTimeSeriesStatisticalFunctionComplexType::new));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(true);
		addFieldDescriptor(desc);

		// -- validation code for: _quickViewStatisticalFunctionList
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		// Zero occurrences are allowed and no maximum is set.
		fieldValidator.setMinOccurs(0);
		desc.setValidator(fieldValidator);

		// -- _combinedTimeSeriesStatisticalFunctions
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
		    nl.ixvodex.fews.castor.CombinedTimeSeriesStatisticalFunctions.class,
		    "_combinedTimeSeriesStatisticalFunctions", "combinedTimeSeriesStatisticalFunctions",
		    org.exolab.castor.xml.NodeType.Element);
		// combinedTimeSeriesStatisticalFunctions is optional and follows the repeated quick-view
		// functions in the sequence.
		desc.setHandler(
		    new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
		        TimeSeriesDisplayConfigComplexType::getCombinedTimeSeriesStatisticalFunctions,
		        TimeSeriesDisplayConfigComplexType::setCombinedTimeSeriesStatisticalFunctions,
		        CombinedTimeSeriesStatisticalFunctions::new));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		// -- validation code for: _combinedTimeSeriesStatisticalFunctions
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		desc.setValidator(fieldValidator);

		// -- _descriptiveFunctionGroups
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
		    nl.ixvodex.fews.castor.DescriptiveStatisticalFunctionGroupsComplexType.class,
		    "_descriptiveFunctionGroups", "descriptiveFunctionGroups", org.exolab.castor.xml.NodeType.Element);
		// The XML name descriptiveFunctionGroups differs from the bound class name
		// DescriptiveStatisticalFunctionGroupsComplexType.
		desc.setHandler(
		    new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
		        TimeSeriesDisplayConfigComplexType::getDescriptiveFunctionGroups,
		        TimeSeriesDisplayConfigComplexType::setDescriptiveFunctionGroups,
		        DescriptiveStatisticalFunctionGroupsComplexType::new));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		// -- validation code for: _descriptiveFunctionGroups
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		desc.setValidator(fieldValidator);

		// -- _tickUnitsConfig
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
		    nl.ixvodex.fews.castor.TickUnitsConfigComplexType.class, "_tickUnitsConfig", "tickUnitsConfig",
		    org.exolab.castor.xml.NodeType.Element);
		// tickUnitsConfig is optional and single-valued.
		desc.setHandler(
		    new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
		        TimeSeriesDisplayConfigComplexType::getTickUnitsConfig,
		        TimeSeriesDisplayConfigComplexType::setTickUnitsConfig,
		        TickUnitsConfigComplexType::new));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		// -- validation code for: _tickUnitsConfig
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		desc.setValidator(fieldValidator);

		// -- _defaultGraphicalEditMode
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
		    nl.ixvodex.fews.castor.types.GraphicalEditEnumStringType.class, "_defaultGraphicalEditMode",
		    "defaultGraphicalEditMode", org.exolab.castor.xml.NodeType.Element);
		// The plain getter and setter pair is built first and is not set directly as the handler.
		// It is wrapped on the next line.
		org.exolab.castor.xml.XmlFieldGetterSetter setter = new org.exolab.castor.xml.XmlFieldGetterSetter(
		    TimeSeriesDisplayConfigComplexType::getDefaultGraphicalEditMode,
		    TimeSeriesDisplayConfigComplexType::setDefaultGraphicalEditMode);
		// EnumFieldHandler receives GraphicalEditEnumStringType.class together with the plain
		// pair, so the element text is converted to and from that enum type around the getter and
		// setter calls.
		desc.setHandler(new org.exolab.castor.xml.handlers.EnumFieldHandler(
		                GraphicalEditEnumStringType.class, setter));
		// As with the strings above, an enum value is set as a whole value instead of being filled
		// in.
		desc.setImmutable(true);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		// -- validation code for: _defaultGraphicalEditMode
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		// Only an empty FieldValidator is attached, so defaultGraphicalEditMode is optional.
		desc.setValidator(fieldValidator);

		// -- _graphicalEditingConfig
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
		    nl.ixvodex.fews.castor.GraphicalEditingConfigComplexType.class, "_graphicalEditingConfig",
		    "graphicalEditingConfig", org.exolab.castor.xml.NodeType.Element);
		// graphicalEditingConfig directly follows defaultGraphicalEditMode in the sequence.
		desc.setHandler(
		    new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
		        TimeSeriesDisplayConfigComplexType::getGraphicalEditingConfig,
		        TimeSeriesDisplayConfigComplexType::setGraphicalEditingConfig, GraphicalEditingConfigComplexType::new));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		// -- validation code for: _graphicalEditingConfig
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		desc.setValidator(fieldValidator);

		// -- _thresholdGroupSelectionButton
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
		    nl.ixvodex.fews.castor.ThresholdGroupSelectionButtonComplexType.class, "_thresholdGroupSelectionButton",
		    "thresholdGroupSelectionButton", org.exolab.castor.xml.NodeType.Element);
		// thresholdGroupSelectionButton is optional and single-valued.
		desc.setHandler(
		    new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
		        TimeSeriesDisplayConfigComplexType::getThresholdGroupSelectionButton,
		        TimeSeriesDisplayConfigComplexType::setThresholdGroupSelectionButton,
		        ThresholdGroupSelectionButtonComplexType::new));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		// -- validation code for: _thresholdGroupSelectionButton
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		desc.setValidator(fieldValidator);

		// -- _buttonSettings
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
		    nl.ixvodex.fews.castor.ButtonSettingsComplexType.class, "_buttonSettings", "buttonSettings",
		    org.exolab.castor.xml.NodeType.Element);
		// buttonSettings binds ButtonSettingsComplexType through its getter, setter and
		// constructor reference.
		desc.setHandler(
		    new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
		        TimeSeriesDisplayConfigComplexType::getButtonSettings,
		        TimeSeriesDisplayConfigComplexType::setButtonSettings,
		        ButtonSettingsComplexType::new));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		// -- validation code for: _buttonSettings
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		desc.setValidator(fieldValidator);

		// -- _invertTableOrder
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
		    java.lang.Boolean.TYPE, "_invertTableOrder", "invertTableOrder",
		    org.exolab.castor.xml.NodeType.Element);
		// Another optional primitive boolean. hasInvertTableOrder and deleteInvertTableOrder
		// record whether the element was given, because a false value alone cannot show absence.
		desc.setHandler(
		    new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(
		        TimeSeriesDisplayConfigComplexType::getInvertTableOrder,
		        TimeSeriesDisplayConfigComplexType::hasInvertTableOrder,
		        TimeSeriesDisplayConfigComplexType::setInvertTableOrder,
		        TimeSeriesDisplayConfigComplexType::deleteInvertTableOrder));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		// -- validation code for: _invertTableOrder
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		{ // -- local scope
			final org.exolab.castor.xml.validators.BooleanValidator typeValidator2
			                 = new org.exolab.castor.xml.validators.BooleanValidator();
			// No occurrence minimum is set, so invertTableOrder may be left out.
			fieldValidator.setValidator(typeValidator2);
		}
		desc.setValidator(fieldValidator);

		// -- _showDisplayGroupsHideAllToolWindows
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
		    nl.ixvodex.fews.castor.ShowDisplayGroupsHideAllToolWindowsComplexType.class,
		    "_showDisplayGroupsHideAllToolWindows", "showDisplayGroupsHideAllToolWindows",
		    org.exolab.castor.xml.NodeType.Element);
		// showDisplayGroupsHideAllToolWindows is a complex child, not a boolean, so it uses the
		// constructor-backed handler.
		desc.setHandler(
		    new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
		        TimeSeriesDisplayConfigComplexType::getShowDisplayGroupsHideAllToolWindows,
		        TimeSeriesDisplayConfigComplexType::setShowDisplayGroupsHideAllToolWindows,
		        ShowDisplayGroupsHideAllToolWindowsComplexType::new));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		// -- validation code for: _showDisplayGroupsHideAllToolWindows
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		desc.setValidator(fieldValidator);

		// -- _resampling
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
		    nl.ixvodex.fews.castor.ResamplingComplexType.class, "_resampling", "resampling",
		    org.exolab.castor.xml.NodeType.Element);
		// resampling is optional and single-valued.
		desc.setHandler(
		    new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
		        TimeSeriesDisplayConfigComplexType::getResampling,
		        TimeSeriesDisplayConfigComplexType::setResampling,
		        ResamplingComplexType::new));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		// -- validation code for: _resampling
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		desc.setValidator(fieldValidator);

		// -- _infoAttributeList
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
		    nl.ixvodex.fews.castor.InfoAttributeComplexType.class, "_infoAttributeList", "infoAttribute",
		    org.exolab.castor.xml.NodeType.Element);
		// Each infoAttribute occurrence is passed to addInfoAttribute as a new
		// InfoAttributeComplexType, the same list pattern as readOnlyPeriod.
		desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<TimeSeriesDisplayConfigComplexType, nl.ixvodex.fews.castor.InfoAttributeComplexType>(
		    TimeSeriesDisplayConfigComplexType::getInfoAttribute,
		    TimeSeriesDisplayConfigComplexType::addInfoAttribute,
		    InfoAttributeComplexType::new));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(true);
		addFieldDescriptor(desc);

		// -- validation code for: _infoAttributeList
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		// Zero or more infoAttribute elements are accepted.
		fieldValidator.setMinOccurs(0);
		desc.setValidator(fieldValidator);

		// -- _documentViewer
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
		    nl.ixvodex.fews.castor.TimeSeriesDisplayDocumentViewerComplexType.class, "_documentViewer",
		    "documentViewer", org.exolab.castor.xml.NodeType.Element);
		// documentViewer is the last registered child, so it is the final element of the sequence.
		// Blocks appended after it would follow it.
		desc.setHandler(
		    new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
		        TimeSeriesDisplayConfigComplexType::getDocumentViewer,
		        TimeSeriesDisplayConfigComplexType::setDocumentViewer,
		        TimeSeriesDisplayDocumentViewerComplexType::new));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		// -- validation code for: _documentViewer
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		// The constructor ends with all descriptors registered. No field descriptors are added
		// after construction in this class.
		desc.setValidator(fieldValidator);

	}

	/**
	 * Method getAccessMode.
	 * 
	 * @return the access mode specified for this class.
	 */
	@Override
	public org.exolab.castor.mapping.AccessMode getAccessMode() {
		// Returns null, so no access mode is declared for this bound class.
		return null;
	}

	/**
	 * Method getExtends.
	 */
	@Override
	public org.exolab.castor.mapping.ClassDescriptor getExtends() {
		// No parent class descriptor is reported, so all fields of the bound class are described
		// by this descriptor alone.
		return null;
	}

	/**
	 * Method getIdentity.
	 */
	@Override
	public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
		// identity is not assigned anywhere in this class, so this returns null and no identity
		// field is reported.
		return identity;
	}

	/**
	 * Method getJavaClass.
	 */
	@Override
	public java.lang.Class getJavaClass() {
		// Ties the descriptor to TimeSeriesDisplayConfigComplexType. The accessor references
		// passed in the constructor are all declared on this same class.
		return nl.ixvodex.fews.castor.TimeSeriesDisplayConfigComplexType.class;
	}

	/**
	 * Method getNameSpacePrefix.
	 */
	@Override
	public java.lang.String getNameSpacePrefix() {
		// nsPrefix is never assigned in this class, so no namespace prefix is reported.
		return nsPrefix;
	}

	/**
	 * Method getNameSpaceURI.
	 */
	@Override
	public java.lang.String getNameSpaceURI() {
		// Returns the same namespace URI that the constructor sets on the child element
		// descriptors, so the type and its children share one namespace.
		return nsURI;
	}

	/**
	 * Method getValidator.
	 */
	@Override
	public org.exolab.castor.xml.TypeValidator getValidator() {
		// XMLClassDescriptorImpl implements TypeValidator, so the descriptor validates instances
		// itself using the field validators registered in the constructor.
		return this;
	}

	/**
	 * Method getXMLName.
	 */
	@Override
	public java.lang.String getXMLName() {
		// The name used for this type in XML, held in xmlName.
		return xmlName;
	}

}
