/*
 * Describes to the Castor XML framework how a GridPlotComplexType object maps to and from XML in
 * the fews namespace. The constructor builds one field descriptor for each attribute, element,
 * repeated element or choice group and registers it with addFieldDescriptor. Each descriptor pairs
 * the XML name with getter and setter method references on GridPlotComplexType, and with a
 * validator that holds the schema limits such as required flags, string lengths and integer
 * ranges. Choice groups are container fields whose own nested descriptors handle their members.
 * The overridden accessors at the end return the class-level mapping: the Java class, namespace,
 * element name and this descriptor as its validator.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.XmlListFieldHandler;
import org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.BooleanValidator;
import org.exolab.castor.xml.validators.IntegerValidator;
import org.exolab.castor.xml.validators.StringValidator;

/**
 * Class GridPlotComplexTypeDescriptor.
 */
@SuppressWarnings("unused")
public class GridPlotComplexTypeDescriptor extends XMLClassDescriptorImpl {

	/** Field nsPrefix. */
	private String nsPrefix;

	/** Field nsURI. */
	private String nsURI = "http://www.ixvodex.nl/fews";

	/** Field xmlName. */
	private String xmlName = "GridPlotComplexType";

	/** Field identity. */
	private XMLFieldDescriptor identity;

	/**
	 * Constructor GridPlotComplexTypeDescriptor
	 */
	public GridPlotComplexTypeDescriptor() {
		// The superclass must be built before any field can be added, and the compositor is set to
		// a sequence so the child elements are handled as an ordered sequence in the order their
		// descriptors are added below.
		super();
		setCompositorAsSequence();

		// -- initialize attribute descriptors

		XMLFieldDescriptorImpl id = new XMLFieldDescriptorImpl(
				String.class,
				"_id",
				"id",
				org.exolab.castor.xml.NodeType.Attribute);
		// A String cannot be changed in place, so the field is marked immutable and the
		// unmarshaller replaces the whole value through the setter.
		id.setImmutable(true);

		// The handler reads the attribute through getId when marshalling and stores the parsed
		// text through setId when unmarshalling.
		id.setHandler(new XmlFieldGetterSetter(
				GridPlotComplexType::getId,
				GridPlotComplexType::setId));
		// The attribute is required, and the minimum occurrence of 1 below backs this up, so a
		// grid plot without an id attribute fails validation.
		id.setRequired(true);
		this.addFieldDescriptor(id);

		{ //-- validation code for: _id
			FieldValidator fieldValidator = new FieldValidator();
			fieldValidator.setMinOccurs(1);
			StringValidator typeValidator = new StringValidator();
			// The id must be 1 to 64 characters long: an empty id or one of 65 characters is
			// rejected.
			typeValidator.setMinLength(1);
			typeValidator.setMaxLength(64);
			// With "preserve" the text is kept exactly as written, so leading and trailing spaces
			// count toward the 64-character limit.
			typeValidator.setWhiteSpace("preserve");
			fieldValidator.setValidator(typeValidator);
			id.setValidator(fieldValidator);
		}

		// The name attribute is not marked required, so it may be absent; when present it must not
		// be empty, and it has no upper length limit.
		XMLFieldDescriptorImpl name = new XMLFieldDescriptorImpl(
				String.class,
				"_name",
				"name",
				org.exolab.castor.xml.NodeType.Attribute);
		name.setImmutable(true);

		name.setHandler(new XmlFieldGetterSetter(
				GridPlotComplexType::getName,
				GridPlotComplexType::setName));
		this.addFieldDescriptor(name);

		{ //-- validation code for: _name
			FieldValidator fieldValidator = new FieldValidator();
			StringValidator typeValidator = new StringValidator();
			typeValidator.setMinLength(1);
			typeValidator.setWhiteSpace("preserve");
			fieldValidator.setValidator(typeValidator);
			name.setValidator(fieldValidator);
		}

		// -- initialize element descriptors

		XMLFieldDescriptorImpl _description = new XMLFieldDescriptorImpl(
				String.class,
				"_description",
				"description",
				org.exolab.castor.xml.NodeType.Element);
		// This and the following plain string elements are optional single elements in the fews
		// namespace; description has no length limits, so an empty element is accepted.
		_description.setImmutable(true);

		_description.setHandler(new XmlFieldGetterSetter(
				GridPlotComplexType::getDescription,
				GridPlotComplexType::setDescription));
		// Elements are qualified with the same namespace URI that getNameSpaceURI returns for the
		// class, so the children are matched in the fews namespace.
		_description.setNameSpaceURI("http://www.ixvodex.nl/fews");
		_description.setMultivalued(false);
		this.addFieldDescriptor(_description);

		{ //-- validation code for: _description
			FieldValidator fieldValidator = new FieldValidator();
			StringValidator typeValidator = new StringValidator();
			typeValidator.setWhiteSpace("preserve");
			fieldValidator.setValidator(typeValidator);
			_description.setValidator(fieldValidator);
		}

		// mapExtentId has only the whitespace rule, so any text, including an empty string, passes
		// validation.
		XMLFieldDescriptorImpl _mapExtentId = new XMLFieldDescriptorImpl(
				String.class,
				"_mapExtentId",
				"mapExtentId",
				org.exolab.castor.xml.NodeType.Element);
		_mapExtentId.setImmutable(true);

		_mapExtentId.setHandler(new XmlFieldGetterSetter(
				GridPlotComplexType::getMapExtentId,
				GridPlotComplexType::setMapExtentId));
		_mapExtentId.setNameSpaceURI("http://www.ixvodex.nl/fews");
		_mapExtentId.setMultivalued(false);
		this.addFieldDescriptor(_mapExtentId);

		{ //-- validation code for: _mapExtentId
			FieldValidator fieldValidator = new FieldValidator();
			StringValidator typeValidator = new StringValidator();
			typeValidator.setWhiteSpace("preserve");
			fieldValidator.setValidator(typeValidator);
			_mapExtentId.setValidator(fieldValidator);
		}

		// displayGroupPlotId uses the same 1 to 64 character limit as the id attribute.
		XMLFieldDescriptorImpl _displayGroupPlotId = new XMLFieldDescriptorImpl(
				String.class,
				"_displayGroupPlotId",
				"displayGroupPlotId",
				org.exolab.castor.xml.NodeType.Element);
		_displayGroupPlotId.setImmutable(true);

		_displayGroupPlotId.setHandler(new XmlFieldGetterSetter(
				GridPlotComplexType::getDisplayGroupPlotId,
				GridPlotComplexType::setDisplayGroupPlotId));
		_displayGroupPlotId.setNameSpaceURI("http://www.ixvodex.nl/fews");
		_displayGroupPlotId.setMultivalued(false);
		this.addFieldDescriptor(_displayGroupPlotId);

		{ //-- validation code for: _displayGroupPlotId
			FieldValidator fieldValidator = new FieldValidator();
			StringValidator typeValidator = new StringValidator();
			typeValidator.setMinLength(1);
			typeValidator.setMaxLength(64);
			typeValidator.setWhiteSpace("preserve");
			fieldValidator.setValidator(typeValidator);
			_displayGroupPlotId.setValidator(fieldValidator);
		}

		// dataFeedId must have at least one character and has no upper limit.
		XMLFieldDescriptorImpl _dataFeedId = new XMLFieldDescriptorImpl(
				String.class,
				"_dataFeedId",
				"dataFeedId",
				org.exolab.castor.xml.NodeType.Element);
		_dataFeedId.setImmutable(true);

		_dataFeedId.setHandler(new XmlFieldGetterSetter(
				GridPlotComplexType::getDataFeedId,
				GridPlotComplexType::setDataFeedId));
		_dataFeedId.setNameSpaceURI("http://www.ixvodex.nl/fews");
		_dataFeedId.setMultivalued(false);
		this.addFieldDescriptor(_dataFeedId);

		{ //-- validation code for: _dataFeedId
			FieldValidator fieldValidator = new FieldValidator();
			StringValidator typeValidator = new StringValidator();
			typeValidator.setMinLength(1);
			typeValidator.setWhiteSpace("preserve");
			fieldValidator.setValidator(typeValidator);
			_dataFeedId.setValidator(fieldValidator);
		}

		// This choice group has no element of its own: as a container, its members are written and
		// read directly inside the grid plot element. The name it is given here is therefore not
		// used as an XML name.
		XMLFieldDescriptorImpl _gridPlotComplexTypeChoice = new XMLFieldDescriptorImpl(
				nl.ixvodex.fews.castor.GridPlotComplexTypeChoice.class,
				"_gridPlotComplexTypeChoice",
				"-error-if-this-is-used-",
				org.exolab.castor.xml.NodeType.Element);

		// The constructor reference lets the unmarshaller create a new GridPlotComplexTypeChoice
		// when the first element of the group is found, before the nested descriptor fills it in.
		_gridPlotComplexTypeChoice.setHandler(new XmlFieldGetterSetterNewInstance(
				GridPlotComplexType::getGridPlotComplexTypeChoice,
				GridPlotComplexType::setGridPlotComplexTypeChoice,
				GridPlotComplexTypeChoice::new));
		_gridPlotComplexTypeChoice.setContainer(true);
		// The nested descriptor defines which elements belong to this choice and how each of them
		// is mapped.
		_gridPlotComplexTypeChoice.setClassDescriptor(new GridPlotComplexTypeChoiceDescriptor());
		// The group is required, with a minimum of one occurrence, so validation fails unless one
		// of its alternatives is present.
		_gridPlotComplexTypeChoice.setRequired(true);
		_gridPlotComplexTypeChoice.setMultivalued(false);
		this.addFieldDescriptor(_gridPlotComplexTypeChoice);

		{ //-- validation code for: _gridPlotComplexTypeChoice
			FieldValidator fieldValidator = new FieldValidator();
			fieldValidator.setMinOccurs(1);
			_gridPlotComplexTypeChoice.setValidator(fieldValidator);
		}

		// logo is an optional nested complex element, created through LogoComplexType::new while
		// unmarshalling; its empty FieldValidator adds no limits of its own.
		XMLFieldDescriptorImpl _logo = new XMLFieldDescriptorImpl(LogoComplexType.class, "_logo", "logo", NodeType.Element);
		_logo.setHandler(new XmlFieldGetterSetterNewInstance(
				GridPlotComplexType::getLogo, GridPlotComplexType::setLogo, LogoComplexType::new));
		_logo.setNameSpaceURI("http://www.ixvodex.nl/fews");
		_logo.setMultivalued(false);
		this.addFieldDescriptor(_logo);
		_logo.setValidator(new FieldValidator());

		// A primitive boolean cannot be null, so optional presence is tracked separately from the
		// value itself.
		XMLFieldDescriptorImpl _showThumbnailsPanel = new XMLFieldDescriptorImpl(
				Boolean.TYPE,
				"_showThumbnailsPanel",
				"showThumbnailsPanel",
				org.exolab.castor.xml.NodeType.Element);

		// The optional-primitive handler uses hasShowThumbnailsPanel to decide whether a value is
		// present and deleteShowThumbnailsPanel to clear it, so an unset field is told apart from
		// an explicit false.
		_showThumbnailsPanel.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(
				GridPlotComplexType::getShowThumbnailsPanel,
				GridPlotComplexType::hasShowThumbnailsPanel,
				GridPlotComplexType::setShowThumbnailsPanel,
				GridPlotComplexType::deleteShowThumbnailsPanel));
		_showThumbnailsPanel.setNameSpaceURI("http://www.ixvodex.nl/fews");
		_showThumbnailsPanel.setMultivalued(false);
		this.addFieldDescriptor(_showThumbnailsPanel);

		{ //-- validation code for: _showThumbnailsPanel
			FieldValidator fieldValidator = new FieldValidator();
			BooleanValidator typeValidator = new BooleanValidator();
			fieldValidator.setValidator(typeValidator);
			_showThumbnailsPanel.setValidator(fieldValidator);
		}

		// numberOfRecentForecasts is an optional primitive int handled the same way as the boolean
		// above.
		XMLFieldDescriptorImpl _numberOfRecentForecasts = new XMLFieldDescriptorImpl(
				Integer.TYPE,
				"_numberOfRecentForecasts",
				"numberOfRecentForecasts",
				org.exolab.castor.xml.NodeType.Element);

		_numberOfRecentForecasts.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(
				GridPlotComplexType::getNumberOfRecentForecasts,
				GridPlotComplexType::hasNumberOfRecentForecasts,
				GridPlotComplexType::setNumberOfRecentForecasts,
				GridPlotComplexType::deleteNumberOfRecentForecasts));
		_numberOfRecentForecasts.setNameSpaceURI("http://www.ixvodex.nl/fews");
		_numberOfRecentForecasts.setMultivalued(false);
		this.addFieldDescriptor(_numberOfRecentForecasts);

		{ //-- validation code for: _numberOfRecentForecasts
			FieldValidator fieldValidator = new FieldValidator();
			IntegerValidator typeValidator = new IntegerValidator();
			// Both bounds are inclusive, so 1 and 10 pass while 0 or 11 fails validation.
			typeValidator.setMinInclusive(1);
			typeValidator.setMaxInclusive(10);
			fieldValidator.setValidator(typeValidator);
			_numberOfRecentForecasts.setValidator(fieldValidator);
		}

		// gapBetweenThumbnails only has a lower bound: 1 passes, 0 or a negative number fails, and
		// any larger int is accepted.
		XMLFieldDescriptorImpl _gapBetweenThumbnails = new XMLFieldDescriptorImpl(
				Integer.TYPE,
				"_gapBetweenThumbnails",
				"gapBetweenThumbnails",
				org.exolab.castor.xml.NodeType.Element);

		_gapBetweenThumbnails.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(
				GridPlotComplexType::getGapBetweenThumbnails,
				GridPlotComplexType::hasGapBetweenThumbnails,
				GridPlotComplexType::setGapBetweenThumbnails,
				GridPlotComplexType::deleteGapBetweenThumbnails));
		_gapBetweenThumbnails.setNameSpaceURI("http://www.ixvodex.nl/fews");
		_gapBetweenThumbnails.setMultivalued(false);
		this.addFieldDescriptor(_gapBetweenThumbnails);

		{ //-- validation code for: _gapBetweenThumbnails
			FieldValidator fieldValidator = new FieldValidator();
			IntegerValidator typeValidator = new IntegerValidator();
			typeValidator.setMinInclusive(1);
			fieldValidator.setValidator(typeValidator);
			_gapBetweenThumbnails.setValidator(fieldValidator);
		}

		// The frame duration must be at least 1, so 0 fails validation; there is no upper bound.
		XMLFieldDescriptorImpl _movieFrameDurationMillis = new XMLFieldDescriptorImpl(
				Integer.TYPE,
				"_movieFrameDurationMillis",
				"movieFrameDurationMillis",
				org.exolab.castor.xml.NodeType.Element);

		_movieFrameDurationMillis.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(
				GridPlotComplexType::getMovieFrameDurationMillis,
				GridPlotComplexType::hasMovieFrameDurationMillis,
				GridPlotComplexType::setMovieFrameDurationMillis,
				GridPlotComplexType::deleteMovieFrameDurationMillis));
		_movieFrameDurationMillis.setNameSpaceURI("http://www.ixvodex.nl/fews");
		_movieFrameDurationMillis.setMultivalued(false);
		this.addFieldDescriptor(_movieFrameDurationMillis);

		{ //-- validation code for: _movieFrameDurationMillis
			FieldValidator fieldValidator = new FieldValidator();
			IntegerValidator typeValidator = new IntegerValidator();
			typeValidator.setMinInclusive(1);
			fieldValidator.setValidator(typeValidator);
			_movieFrameDurationMillis.setValidator(fieldValidator);
		}

		// A second container choice group; unlike the first it is not marked required, so all of
		// its alternatives may be missing.
		XMLFieldDescriptorImpl _gridPlotComplexTypeChoice2 = new XMLFieldDescriptorImpl(
				GridPlotComplexTypeChoice2.class,
				"_gridPlotComplexTypeChoice2",
				"-error-if-this-is-used-",
				org.exolab.castor.xml.NodeType.Element);

		_gridPlotComplexTypeChoice2.setHandler(new XmlFieldGetterSetterNewInstance(
				GridPlotComplexType::getGridPlotComplexTypeChoice2,
				GridPlotComplexType::setGridPlotComplexTypeChoice2,
				GridPlotComplexTypeChoice2::new));
		_gridPlotComplexTypeChoice2.setContainer(true);
		_gridPlotComplexTypeChoice2.setClassDescriptor(new GridPlotComplexTypeChoice2Descriptor());
		_gridPlotComplexTypeChoice2.setMultivalued(false);
		this.addFieldDescriptor(_gridPlotComplexTypeChoice2);

		_gridPlotComplexTypeChoice2.setValidator(new FieldValidator());

		// The optional aggregation choice.
		XMLFieldDescriptorImpl _gridPlotComplexTypeChoice3 = new XMLFieldDescriptorImpl(
				GridPlotComplexTypeChoice3.class,
				"_gridPlotComplexTypeChoice3",
				"-error-if-this-is-used-",
				org.exolab.castor.xml.NodeType.Element);
		// As with the other choice groups, the constructor reference creates the holder object
		// when one of its elements appears.
		_gridPlotComplexTypeChoice3.setHandler(new XmlFieldGetterSetterNewInstance(
				GridPlotComplexType::getGridPlotComplexTypeChoice3,
				GridPlotComplexType::setGridPlotComplexTypeChoice3,
				GridPlotComplexTypeChoice3::new));
		_gridPlotComplexTypeChoice3.setContainer(true);
		_gridPlotComplexTypeChoice3.setClassDescriptor(new GridPlotComplexTypeChoice3Descriptor());
		_gridPlotComplexTypeChoice3.setMultivalued(false);
		this.addFieldDescriptor(_gridPlotComplexTypeChoice3);
		_gridPlotComplexTypeChoice3.setValidator(new FieldValidator());

		// Each repeated locationFilterAttributeId element holds one string of the list.
		XMLFieldDescriptorImpl _locationFilterAttributeIdList = new XMLFieldDescriptorImpl(
				String.class,
				"_locationFilterAttributeIdList",
				"locationFilterAttributeId",
				org.exolab.castor.xml.NodeType.Element);
		_locationFilterAttributeIdList.setImmutable(true);

		// The list handler reads the whole list for marshalling and, while unmarshalling, appends
		// each element in turn through addLocationFilterAttributeId, so document order is kept.
		_locationFilterAttributeIdList.setHandler(new XmlListFieldHandler<GridPlotComplexType, java.lang.String>(
				GridPlotComplexType::getLocationFilterAttributeId,
				GridPlotComplexType::addLocationFilterAttributeId));
		_locationFilterAttributeIdList.setNameSpaceURI("http://www.ixvodex.nl/fews");
		_locationFilterAttributeIdList.setMultivalued(true);
		this.addFieldDescriptor(_locationFilterAttributeIdList);

		{ //-- validation code for: _locationFilterAttributeIdList
			FieldValidator fieldValidator = new FieldValidator();
			// A minimum of 0 lets the list be empty, but each entry must have at least one
			// character.
			fieldValidator.setMinOccurs(0);
			StringValidator typeValidator = new StringValidator();
			typeValidator.setMinLength(1);
			typeValidator.setWhiteSpace("preserve");
			fieldValidator.setValidator(typeValidator);
			_locationFilterAttributeIdList.setValidator(fieldValidator);
		}

		// The legend choice is an optional single container group, with its members defined by
		// GridPlotLegendChoiceDescriptor.
		XMLFieldDescriptorImpl _gridPlotLegendChoice = new XMLFieldDescriptorImpl(
				GridPlotLegendChoice.class,
				"_gridPlotLegendChoice",
				"-error-if-this-is-used-",
				org.exolab.castor.xml.NodeType.Element);

		_gridPlotLegendChoice.setHandler(new XmlFieldGetterSetterNewInstance(
				GridPlotComplexType::getGridPlotLegendChoice,
				GridPlotComplexType::setGridPlotLegendChoice,
				GridPlotLegendChoice::new));
		_gridPlotLegendChoice.setContainer(true);
		_gridPlotLegendChoice.setClassDescriptor(new GridPlotLegendChoiceDescriptor());
		_gridPlotLegendChoice.setMultivalued(false);
		this.addFieldDescriptor(_gridPlotLegendChoice);

		_gridPlotLegendChoice.setValidator(new FieldValidator());

		// modifiedColor, like contourLinesColor further down, is free text with no length or
		// pattern limit.
		XMLFieldDescriptorImpl _modifiedColor = new XMLFieldDescriptorImpl(
				String.class,
				"_modifiedColor",
				"modifiedColor",
				org.exolab.castor.xml.NodeType.Element);
		_modifiedColor.setImmutable(true);

		_modifiedColor.setHandler(new XmlFieldGetterSetter(
				GridPlotComplexType::getModifiedColor,
				GridPlotComplexType::setModifiedColor));
		_modifiedColor.setNameSpaceURI("http://www.ixvodex.nl/fews");
		_modifiedColor.setMultivalued(false);
		this.addFieldDescriptor(_modifiedColor);

		{ //-- validation code for: _modifiedColor
			FieldValidator fieldValidator = new FieldValidator();
			StringValidator typeValidator = new StringValidator();
			typeValidator.setWhiteSpace("preserve");
			fieldValidator.setValidator(typeValidator);
			_modifiedColor.setValidator(fieldValidator);
		}

		// A repeated container group: each occurrence of one of its alternatives becomes a new
		// ClassBreaksChoice that is added to the list.
		XMLFieldDescriptorImpl _classBreaksChoiceList = new XMLFieldDescriptorImpl(
				ClassBreaksChoice.class,
				"_classBreaksChoiceList",
				"-error-if-this-is-used-",
				org.exolab.castor.xml.NodeType.Element);

		// The third argument supplies the constructor used to create each list entry before the
		// nested descriptor fills it in.
		_classBreaksChoiceList.setHandler(new XmlListFieldHandler<GridPlotComplexType, ClassBreaksChoice>(
				GridPlotComplexType::getClassBreaksChoice,
				GridPlotComplexType::addClassBreaksChoice,
				ClassBreaksChoice::new));
		_classBreaksChoiceList.setContainer(true);
		_classBreaksChoiceList.setClassDescriptor(new ClassBreaksChoiceDescriptor());
		_classBreaksChoiceList.setMultivalued(true);
		this.addFieldDescriptor(_classBreaksChoiceList);

		{ //-- validation code for: _classBreaksChoiceList
			FieldValidator fieldValidator = new FieldValidator();
			// Zero occurrences are allowed, so a grid plot may have no class breaks at all.
			fieldValidator.setMinOccurs(0);
			_classBreaksChoiceList.setValidator(fieldValidator);
		}

		// The arrow class breaks group is a single optional container, unlike the repeated class
		// breaks list above.
		XMLFieldDescriptorImpl _arrowClassBreaksChoice = new XMLFieldDescriptorImpl(
				ArrowClassBreaksChoice.class,
				"_arrowClassBreaksChoice",
				"-error-if-this-is-used-",
				org.exolab.castor.xml.NodeType.Element);

		_arrowClassBreaksChoice.setHandler(new XmlFieldGetterSetterNewInstance(
				GridPlotComplexType::getArrowClassBreaksChoice,
				GridPlotComplexType::setArrowClassBreaksChoice,
				ArrowClassBreaksChoice::new));
		_arrowClassBreaksChoice.setContainer(true);
		_arrowClassBreaksChoice.setClassDescriptor(new ArrowClassBreaksChoiceDescriptor());
		_arrowClassBreaksChoice.setMultivalued(false);
		this.addFieldDescriptor(_arrowClassBreaksChoice);

		_arrowClassBreaksChoice.setValidator(new FieldValidator());

		// This and the relative difference id below use the same 1 to 64 character limit as the
		// other ids.
		XMLFieldDescriptorImpl _absoluteDifferenceClassBreaksId = new XMLFieldDescriptorImpl(
				String.class,
				"_absoluteDifferenceClassBreaksId",
				"absoluteDifferenceClassBreaksId",
				org.exolab.castor.xml.NodeType.Element);
		_absoluteDifferenceClassBreaksId.setImmutable(true);

		_absoluteDifferenceClassBreaksId.setHandler(new XmlFieldGetterSetter(
				GridPlotComplexType::getAbsoluteDifferenceClassBreaksId,
				GridPlotComplexType::setAbsoluteDifferenceClassBreaksId));
		_absoluteDifferenceClassBreaksId.setNameSpaceURI("http://www.ixvodex.nl/fews");
		_absoluteDifferenceClassBreaksId.setMultivalued(false);
		this.addFieldDescriptor(_absoluteDifferenceClassBreaksId);

		{ //-- validation code for: _absoluteDifferenceClassBreaksId
			FieldValidator fieldValidator = new FieldValidator();
			StringValidator typeValidator = new StringValidator();
			typeValidator.setMinLength(1);
			typeValidator.setMaxLength(64);
			typeValidator.setWhiteSpace("preserve");
			fieldValidator.setValidator(typeValidator);
			_absoluteDifferenceClassBreaksId.setValidator(fieldValidator);
		}

		// relativeDifferenceClassBreaksId is validated in the same way as
		// absoluteDifferenceClassBreaksId.
		XMLFieldDescriptorImpl _relativeDifferenceClassBreaksId = new XMLFieldDescriptorImpl(
				String.class,
				"_relativeDifferenceClassBreaksId",
				"relativeDifferenceClassBreaksId",
				org.exolab.castor.xml.NodeType.Element);
		_relativeDifferenceClassBreaksId.setImmutable(true);

		_relativeDifferenceClassBreaksId.setHandler(new XmlFieldGetterSetter(
				GridPlotComplexType::getRelativeDifferenceClassBreaksId,
				GridPlotComplexType::setRelativeDifferenceClassBreaksId));
		_relativeDifferenceClassBreaksId.setNameSpaceURI("http://www.ixvodex.nl/fews");
		_relativeDifferenceClassBreaksId.setMultivalued(false);
		this.addFieldDescriptor(_relativeDifferenceClassBreaksId);

		{ //-- validation code for: _relativeDifferenceClassBreaksId
			FieldValidator fieldValidator = new FieldValidator();
			StringValidator typeValidator = new StringValidator();
			typeValidator.setMinLength(1);
			typeValidator.setMaxLength(64);
			typeValidator.setWhiteSpace("preserve");
			fieldValidator.setValidator(typeValidator);
			_relativeDifferenceClassBreaksId.setValidator(fieldValidator);
		}

		// contourLinesColor has only the whitespace rule, so any text is accepted.
		XMLFieldDescriptorImpl _contourLinesColor = new XMLFieldDescriptorImpl(
				String.class,
				"_contourLinesColor",
				"contourLinesColor",
				org.exolab.castor.xml.NodeType.Element);
		_contourLinesColor.setImmutable(true);

		_contourLinesColor.setHandler(new XmlFieldGetterSetter(
				GridPlotComplexType::getContourLinesColor,
				GridPlotComplexType::setContourLinesColor));
		_contourLinesColor.setNameSpaceURI("http://www.ixvodex.nl/fews");
		_contourLinesColor.setMultivalued(false);
		this.addFieldDescriptor(_contourLinesColor);

		{ //-- validation code for: _contourLinesColor
			FieldValidator fieldValidator = new FieldValidator();
			StringValidator typeValidator = new StringValidator();
			typeValidator.setWhiteSpace("preserve");
			fieldValidator.setValidator(typeValidator);
			_contourLinesColor.setValidator(fieldValidator);
		}

		// verticalSliderRange is a nested complex element with its own element name, so unlike the
		// choice groups it is not a container.
		XMLFieldDescriptorImpl _verticalSliderRange = new XMLFieldDescriptorImpl(
				VerticalSliderRangeComplexType.class,
				"_verticalSliderRange",
				"verticalSliderRange",
				org.exolab.castor.xml.NodeType.Element);

		_verticalSliderRange.setHandler(new XmlFieldGetterSetterNewInstance(
				GridPlotComplexType::getVerticalSliderRange,
				GridPlotComplexType::setVerticalSliderRange,
				VerticalSliderRangeComplexType::new));
		_verticalSliderRange.setNameSpaceURI("http://www.ixvodex.nl/fews");
		_verticalSliderRange.setMultivalued(false);
		this.addFieldDescriptor(_verticalSliderRange);

		_verticalSliderRange.setValidator(new FieldValidator());

		// geoMap is another optional nested complex element, created through
		// GeoMapComplexType::new when it is read.
		XMLFieldDescriptorImpl _geoMap = new XMLFieldDescriptorImpl(
				GeoMapComplexType.class,
				"_geoMap",
				"geoMap",
				org.exolab.castor.xml.NodeType.Element);

		_geoMap.setHandler(new XmlFieldGetterSetterNewInstance(
				GridPlotComplexType::getGeoMap,
				GridPlotComplexType::setGeoMap,
				GeoMapComplexType::new));
		_geoMap.setNameSpaceURI("http://www.ixvodex.nl/fews");
		_geoMap.setMultivalued(false);
		this.addFieldDescriptor(_geoMap);

		_geoMap.setValidator(new FieldValidator());

		{
			// The block keeps workflowFieldDesc local to this step. The workflow element is the
			// last descriptor added, so it comes last in the sequence.
			org.exolab.castor.xml.util.XMLFieldDescriptorImpl workflowFieldDesc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
					GridPlotWorkflowComplexType.class, "_workflow", "workflow",
					org.exolab.castor.xml.NodeType.Element);
			workflowFieldDesc.setHandler(new XmlFieldGetterSetterNewInstance(
					GridPlotComplexType::getWorkflow,
					GridPlotComplexType::setWorkflow,
					GridPlotWorkflowComplexType::new));
			workflowFieldDesc.setNameSpaceURI("http://www.ixvodex.nl/fews");
			workflowFieldDesc.setMultivalued(false);
			addFieldDescriptor(workflowFieldDesc);
			//validation code for: _workflow
			workflowFieldDesc.setValidator(new FieldValidator());
		}
	}

	/**
	 * Method getAccessMode.
	 *
	 * @return the access mode specified for this class.
	 */
	@Override
	public AccessMode getAccessMode() {
		// Returns null, so no access mode is given for this class.
		return null;
	}

	/**
	 * Method getExtends.
	 *
	 * @return the extends class for this descriptor class.
	 */
	@Override
	public ClassDescriptor getExtends() {
		// Returns null, so this descriptor extends no other class descriptor and its fields are
		// only those added in the constructor.
		return null;
	}

	/**
	 * Method getIdentity.
	 *
	 * @return the identity field, null if this class has no identity.
	 */
	@Override
	public FieldDescriptor getIdentity() {
		// Returns the identity field, which nothing in this class sets.
		return this.identity;
	}

	/**
	 * Method getJavaClass.
	 *
	 * @return the Java class represented by this descriptor.
	* @return GridPlotComplexType
	**/
	@Override
	public Class getJavaClass() {
		// Links this descriptor to GridPlotComplexType, the class whose getters and setters the
		// handlers above call.
		return nl.ixvodex.fews.castor.GridPlotComplexType.class;
	}

	/**
	 * Method getNameSpacePrefix.
	 *
	 * @return the namespace prefix to use when marshaling as XML.
	 */
	@Override
	public String getNameSpacePrefix() {
		// nsPrefix is never set in this class, so the value returned is null.
		return this.nsPrefix;
	}

	/**
	 * Method getNameSpaceURI.
	 *
	 * @return the namespace URI used when marshaling and unmarshaling as XML.
	 */
	@Override
	public String getNameSpaceURI() {
		// The namespace URI matches the one set on each child element.
		return this.nsURI;
	}

	/**
	 * Method getValidator.
	 *
	 * @return a specific validator for the class described by this ClassDescriptor.
	 */
	@Override
	public TypeValidator getValidator() {
		// The descriptor acts as its own type validator, so validating a GridPlotComplexType runs
		// the field validators set up in the constructor.
		return this;
	}

	/**
	 * Method getXMLName.
	 *
	 * @return the XML Name for the Class being described.
	 */
	@Override
	public String getXMLName() {
		// Returns "GridPlotComplexType", the XML name used for the class being described.
		return this.xmlName;
	}

}
