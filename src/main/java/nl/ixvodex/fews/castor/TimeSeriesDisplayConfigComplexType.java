package nl.ixvodex.fews.castor;

import nl.ixvodex.fews.castor.types.GraphicalEditEnumStringType;

/**
 * Class TimeSeriesDisplayConfigComplexType.
 *
 */
public class TimeSeriesDisplayConfigComplexType implements java.io.Serializable
{
    private EnsemblesDisplayConfigComplexType _ensemblesDisplayConfig;

	//--------------------------/
	//- Class/Member Variables -/
	//--------------------------/

	/**
	 * default=1.0
	 */
	private String _version = "1.0";

	private String _description;
	private GeneralDisplayOptionComplexType _generalDisplayConfig;
	private RelativePeriodComplexType _defaultViewPeriod;
	private String _globalDatumLocationSetId;
	/**
	 * This holds the scroller settings as one object and stays null until a choice is set.
	 */
	private TimeSeriesDisplayConfigComplexTypeChoice _timeSeriesDisplayConfigComplexTypeChoice;
	/**
	 * This is a raw list. Elements enter only through the typed add and set methods, which keeps
	 * the casts in the index and array getters from failing.
	 */
	private java.util.ArrayList _readOnlyPeriodList;
	private RelativePeriodComplexType _timeOfValidityDefaultViewPeriod;
	private RelativePeriodComplexType _timeOfValiditySearchPeriod;
	private ThresholdDisplayConfigComplexType _thresholdDisplayConfig;
	private ToolTipsConfigComplexType _toolTipsConfig;
	private LegendDisplayOptionsComplexType _legend;
	/**
	 * default=false
	 */
	private boolean _showValueInLegend = false;

	/**
	 * keeps track of state for field: _showValueInLegend
	 */
	private boolean _has_showValueInLegend;

	/**
	 * default=false
	 */
	private boolean _hideFooter = false;

	/**
	 * keeps track of state for field: _hideFooter
	 */
	private boolean _has_hideFooter;

	private ClassBreaksConfigComplexType _classBreaks;
	private TimeMarkersDisplayConfigComplexType _timeMarkersDisplayConfig;
	private ColorsConfigComplexType _defaultColorList;
	private TableBackgroundColorsComplexType _tableBackgroundColors;
	private String _highlightedDateTickColor;
	private RatingCurveDisplayConfigComplexType _ratingCurveDisplayConfig;
	private ParametersDisplayConfigComplexType _parametersDisplayConfig;
	private ModuleInstanceIdMappingsComplexType _moduleInstanceIdMappings;
	private SampleFunctionsComplexType _sampleFunctions;
	private TimeSeriesStatisticalFunctionsComplexType _statisticalFunctions;
	/**
	 * Same rule as the read-only period list: only the typed quick view methods put elements in.
	 */
	private java.util.ArrayList _quickViewStatisticalFunctionList;
	private CombinedTimeSeriesStatisticalFunctions _combinedTimeSeriesStatisticalFunctions;
	private DescriptiveStatisticalFunctionGroupsComplexType _descriptiveFunctionGroups;
	private TickUnitsConfigComplexType _tickUnitsConfig;
	private GraphicalEditEnumStringType _defaultGraphicalEditMode;
	private GraphicalEditingConfigComplexType _graphicalEditingConfig;
	private ThresholdGroupSelectionButtonComplexType _thresholdGroupSelectionButton;
	private ButtonSettingsComplexType _buttonSettings;
	/**
	 * default=false
	 */
	private boolean _invertTableOrder = false;

	/**
	 * keeps track of state for field: _invertTableOrder
	 */
	private boolean _has_invertTableOrder;

	private ShowDisplayGroupsHideAllToolWindowsComplexType _showDisplayGroupsHideAllToolWindows;
	private ResamplingComplexType _resampling;
	/**
	 * Same rule for info attributes. All three lists are created in the constructor and never
	 * reassigned, so they are never null.
	 */
	private java.util.ArrayList _infoAttributeList;
	private TimeSeriesDisplayDocumentViewerComplexType _documentViewer;

	//----------------/
	//- Constructors -/
	//----------------/

	public TimeSeriesDisplayConfigComplexType()
	{
		super();
		// This repeats the field initializer, so every new instance starts at "1.0". setVersion
		// accepts any string afterwards, null included.
		setVersion("1.0");
		// Creating the lists here lets the count methods return 0 and the array getters return
		// empty arrays on a fresh object, instead of throwing NullPointerException.
		_readOnlyPeriodList = new java.util.ArrayList();
		_quickViewStatisticalFunctionList = new java.util.ArrayList();
		_infoAttributeList = new java.util.ArrayList();
	}

	//-----------/
	//- Methods -/
	//-----------/

	public void addInfoAttribute( final InfoAttributeComplexType vInfoAttribute )
		throws IndexOutOfBoundsException
	{
		// This appends at the end. Null and duplicates are stored as given.
		_infoAttributeList.add( vInfoAttribute );
	} //-- void addInfoAttribute( InfoAttributeComplexType )

	/**
	 * This inserts before the element now at index, shifting later ones right. The valid range is
	 * 0 to size inclusive: with 3 elements, index 3 appends and index 4 makes ArrayList throw
	 * IndexOutOfBoundsException.
	 */
	public void addInfoAttribute( final int index, final InfoAttributeComplexType vInfoAttribute )
		throws IndexOutOfBoundsException
	{
		_infoAttributeList.add( index, vInfoAttribute );
	} //-- void addInfoAttribute( int, InfoAttributeComplexType )

	public void addQuickViewStatisticalFunction( final QuickViewTimeSeriesStatisticalFunctionComplexType vQuickViewTimeSeriesStatisticalFunction )
		throws IndexOutOfBoundsException
	{
		// This appends at the end; null and duplicates are stored as given.
		_quickViewStatisticalFunctionList.add( vQuickViewTimeSeriesStatisticalFunction );
	} //-- void addQuickViewStatisticalFunction( QuickViewTimeSeriesStatisticalFunctionComplexType )

	/**
	 * Insert rule as for the indexed addInfoAttribute: index runs from 0 to size, and size
	 * appends.
	 */
	public void addQuickViewStatisticalFunction( final int index, final QuickViewTimeSeriesStatisticalFunctionComplexType vQuickViewTimeSeriesStatisticalFunction )
		throws IndexOutOfBoundsException
	{
		_quickViewStatisticalFunctionList.add( index, vQuickViewTimeSeriesStatisticalFunction );
	} //-- void addQuickViewStatisticalFunction( int, QuickViewTimeSeriesStatisticalFunctionComplexType )

	public void addReadOnlyPeriod( final ReadOnlyPeriodComplexType vReadOnlyPeriod )
		throws IndexOutOfBoundsException
	{
		// This appends at the end; null and duplicates are stored as given.
		_readOnlyPeriodList.add( vReadOnlyPeriod );
	} //-- void addReadOnlyPeriod( ReadOnlyPeriodComplexType )

	/**
	 * Insert rule as for the indexed addInfoAttribute: index runs from 0 to size, and size
	 * appends.
	 */
	public void addReadOnlyPeriod( final int index, final ReadOnlyPeriodComplexType vReadOnlyPeriod )
		throws IndexOutOfBoundsException
	{
		_readOnlyPeriodList.add( index, vReadOnlyPeriod );
	} //-- void addReadOnlyPeriod( int, ReadOnlyPeriodComplexType )

	public void clearInfoAttribute( )
	{
		// This empties the list in place, so any enumeration already started over it can no longer
		// be read on.
		_infoAttributeList.clear();
	} //-- void clearInfoAttribute( )

	public void clearQuickViewStatisticalFunction( )
	{
		_quickViewStatisticalFunctionList.clear();
	} //-- void clearQuickViewStatisticalFunction( )

	public void clearReadOnlyPeriod( )
	{
		_readOnlyPeriodList.clear();
	} //-- void clearReadOnlyPeriod( )

	public void deleteHideFooter( )
	{
		// This clears only the presence flag and leaves the stored value alone. After
		// setHideFooter(true) then deleteHideFooter(), getHideFooter still returns true while
		// hasHideFooter returns false.
		_has_hideFooter = false;
	} //-- void deleteHideFooter( )

	public void deleteInvertTableOrder( )
	{
		// This clears only the presence flag; getInvertTableOrder keeps returning the last stored
		// value.
		_has_invertTableOrder = false;
	} //-- void deleteInvertTableOrder( )

	public void deleteShowValueInLegend( )
	{
		// This clears only the presence flag; getShowValueInLegend keeps returning the last stored
		// value.
		_has_showValueInLegend = false;
	} //-- void deleteShowValueInLegend( )

	/**
	 * Method enumerateInfoAttribute.
	 * 
	 * @return an Enumeration over all
	 * InfoAttributeComplexType elements
	 */
	public java.util.Enumeration enumerateInfoAttribute( )
	{
		// The enumeration reads a live iterator over the list. Adding or removing elements before
		// it finishes makes the ArrayList iterator throw ConcurrentModificationException on the
		// next read.
		return new org.exolab.castor.util.IteratorEnumeration( _infoAttributeList.iterator() );
	} //-- java.util.Enumeration enumerateInfoAttribute( )

	/**
	 * Method enumerateQuickViewStatisticalFunction.
	 * 
	 * @return an Enumeration over all
	 * QuickViewTimeSeriesStatisticalFunctionComplexType elements
	 */
	public java.util.Enumeration enumerateQuickViewStatisticalFunction( )
	{
		// This is backed by a live iterator, so do not change the list while enumerating it.
		return new org.exolab.castor.util.IteratorEnumeration( _quickViewStatisticalFunctionList.iterator() );
	} //-- java.util.Enumeration enumerateQuickViewStatisticalFunction( )

	/**
	 * Method enumerateReadOnlyPeriod.
	 * 
	 * @return an Enumeration over all ReadOnlyPeriodComplexType
	 * elements
	 */
	public java.util.Enumeration enumerateReadOnlyPeriod( )
	{
		// This is backed by a live iterator, so do not change the list while enumerating it.
		return new org.exolab.castor.util.IteratorEnumeration( _readOnlyPeriodList.iterator() );
	} //-- java.util.Enumeration enumerateReadOnlyPeriod( )

	/**
	 * Returns the value of field 'buttonSettings'.
	 * 
	 * @return the value of field 'ButtonSettings'.
	 */
	public ButtonSettingsComplexType getButtonSettings( )
	{
		// This returns the stored reference, which is null until set; no default object is
		// created.
		return _buttonSettings;
	} //-- ButtonSettingsComplexType getButtonSettings( )

	/**
	 * Returns the value of field 'classBreaks'.
	 * 
	 * @return the value of field 'ClassBreaks'.
	 */
	public ClassBreaksConfigComplexType getClassBreaks( )
	{
		return _classBreaks;
	} //-- ClassBreaksConfigComplexType getClassBreaks( )

	/**
	 * Returns the value of field
	 * 'combinedTimeSeriesStatisticalFunctions'.
	 * 
	 * @return the value of field 'CombinedTimeSeriesStatisticalFunctions'.
	 */
	public CombinedTimeSeriesStatisticalFunctions getCombinedTimeSeriesStatisticalFunctions( )
	{
		return _combinedTimeSeriesStatisticalFunctions;
	} //-- CombinedTimeSeriesStatisticalFunctions getCombinedTimeSeriesStatisticalFunctions( )

	/**
	 * Returns the value of field 'defaultColorList'.
	 * 
	 * @return the value of field 'DefaultColorList'.
	 */
	public ColorsConfigComplexType getDefaultColorList( )
	{
		return _defaultColorList;
	} //-- ColorsConfigComplexType getDefaultColorList( )

	/**
	 * Returns the value of field 'defaultGraphicalEditMode'.
	 * 
	 * @return the value of field 'DefaultGraphicalEditMode'.
	 */
	public GraphicalEditEnumStringType getDefaultGraphicalEditMode( )
	{
		return _defaultGraphicalEditMode;
	} //-- GraphicalEditEnumStringType getDefaultGraphicalEditMode( )

	/**
	 * Returns the value of field 'defaultViewPeriod'.
	 * 
	 * @return the value of field 'DefaultViewPeriod'.
	 */
	public RelativePeriodComplexType getDefaultViewPeriod( )
	{
		return _defaultViewPeriod;
	} //-- RelativePeriodComplexType getDefaultViewPeriod( )

	/**
	 * Returns the value of field 'description'.
	 * 
	 * @return the value of field 'Description'.
	 */
	public String getDescription( )
	{
		return _description;
	} //-- String getDescription( )

	/**
	 * Returns the value of field 'descriptiveFunctionGroups'.
	 * 
	 * @return the value of field 'DescriptiveFunctionGroups'.
	 */
	public DescriptiveStatisticalFunctionGroupsComplexType getDescriptiveFunctionGroups( )
	{
		return _descriptiveFunctionGroups;
	} //-- DescriptiveStatisticalFunctionGroupsComplexType getDescriptiveFunctionGroups( )

	/**
	 * Returns the value of field 'documentViewer'.
	 * 
	 * @return the value of field 'DocumentViewer'.
	 */
	public TimeSeriesDisplayDocumentViewerComplexType getDocumentViewer( )
	{
		return _documentViewer;
	} //-- TimeSeriesDisplayDocumentViewerComplexType getDocumentViewer( )

	/**
	 * Returns the value of field 'generalDisplayConfig'.
	 * 
	 * @return the value of field 'GeneralDisplayConfig'.
	 */
	public GeneralDisplayOptionComplexType getGeneralDisplayConfig( )
	{
		return _generalDisplayConfig;
	} //-- GeneralDisplayOptionComplexType getGeneralDisplayConfig( )

	/**
	 * Returns the value of field 'globalDatumLocationSetId'.
	 * 
	 * @return the value of field 'GlobalDatumLocationSetId'.
	 */
	public String getGlobalDatumLocationSetId( )
	{
		return _globalDatumLocationSetId;
	} //-- String getGlobalDatumLocationSetId( )

	/**
	 * Returns the value of field 'graphicalEditingConfig'.
	 * 
	 * @return the value of field 'GraphicalEditingConfig'.
	 */
	public GraphicalEditingConfigComplexType getGraphicalEditingConfig( )
	{
		return _graphicalEditingConfig;
	} //-- GraphicalEditingConfigComplexType getGraphicalEditingConfig( )

	/**
	 * Returns the value of field 'hideFooter'.
	 * 
	 * @return the value of field 'HideFooter'.
	 */
	public boolean getHideFooter( )
	{
		// The value is returned whether or not hasHideFooter is true. When unset it is the default
		// false or whatever a later deleteHideFooter left behind.
		return _hideFooter;
	} //-- boolean getHideFooter( )

	/**
	 * Returns the value of field 'highlightedDateTickColor'.
	 * 
	 * @return the value of field 'HighlightedDateTickColor'.
	 */
	public String getHighlightedDateTickColor( )
	{
		return _highlightedDateTickColor;
	} //-- String getHighlightedDateTickColor( )

	/**
	 * Negative indexes are turned away before the list is touched. The cast holds because only
	 * this element type is ever added.
	 */
	public InfoAttributeComplexType getInfoAttribute( final int index )
		throws IndexOutOfBoundsException
	{
		//-- check bounds for index
		if ( index < 0 || index > _infoAttributeList.size() )
		{
			throw new IndexOutOfBoundsException();
		}

		return (InfoAttributeComplexType) _infoAttributeList.get( index );
	} //-- InfoAttributeComplexType getInfoAttribute( int )

	/**
	 * Method getInfoAttribute.Returns the contents of the
	 * collection in an Array.
	 * 
	 * @return this collection as an Array
	 */
	public InfoAttributeComplexType[] getInfoAttribute( )
	{
		// The element references are copied into a new array of exact size. Resizing or writing
		// into the array leaves the list alone, but the elements themselves are shared. For
		// example, 2 elements give length 2, and an empty list gives length 0.
		final int size = _infoAttributeList.size();
		final InfoAttributeComplexType[] mArray = new InfoAttributeComplexType[size];

		for ( int index = 0; index < size; index++)
		{
			mArray[index] = (InfoAttributeComplexType) _infoAttributeList.get(index);
		}

		return mArray;
	} //-- InfoAttributeComplexType[] getInfoAttribute( )

	/**
	 * Method getInfoAttributeCount.
	 * 
	 * @return the size of this collection
	 */
	public int getInfoAttributeCount( )
	{
		// The count includes null entries and duplicates.
		return _infoAttributeList.size();
	} //-- int getInfoAttributeCount( )

	/**
	 * Returns the value of field 'invertTableOrder'.
	 * 
	 * @return the value of field 'InvertTableOrder'.
	 */
	public boolean getInvertTableOrder( )
	{
		// The value is returned regardless of hasInvertTableOrder, so check that first to know
		// whether it was set.
		return _invertTableOrder;
	} //-- boolean getInvertTableOrder( )

	/**
	 * Returns the value of field 'legend'.
	 * 
	 * @return the value of field 'Legend'.
	 */
	public LegendDisplayOptionsComplexType getLegend( )
	{
		return _legend;
	} //-- LegendDisplayOptionsComplexType getLegend( )

	/**
	 * Returns the value of field 'moduleInstanceIdMappings'.
	 * 
	 * @return the value of field 'ModuleInstanceIdMappings'.
	 */
	public ModuleInstanceIdMappingsComplexType getModuleInstanceIdMappings( )
	{
		return _moduleInstanceIdMappings;
	} //-- ModuleInstanceIdMappingsComplexType getModuleInstanceIdMappings( )

	/**
	 * Returns the value of field 'parametersDisplayConfig'.
	 * 
	 * @return the value of field 'ParametersDisplayConfig'.
	 */
	public ParametersDisplayConfigComplexType getParametersDisplayConfig( )
	{
		return _parametersDisplayConfig;
	} //-- ParametersDisplayConfigComplexType getParametersDisplayConfig( )

	/**
	 * Negative indexes are refused here; the cast relies on the typed add and set methods.
	 */
	public QuickViewTimeSeriesStatisticalFunctionComplexType getQuickViewStatisticalFunction( final int index )
		throws IndexOutOfBoundsException
	{
		//-- check bounds for index
		if ( index < 0 || index > _quickViewStatisticalFunctionList.size() )
		{
			throw new IndexOutOfBoundsException();
		}

		return (QuickViewTimeSeriesStatisticalFunctionComplexType) _quickViewStatisticalFunctionList.get( index );
	} //-- QuickViewTimeSeriesStatisticalFunctionComplexType getQuickViewStatisticalFunction( int )

	/**
	 * Method getQuickViewStatisticalFunction.Returns the contents
	 * of the collection in an Array.
	 * 
	 * @return this collection as an Array
	 */
	public QuickViewTimeSeriesStatisticalFunctionComplexType[] getQuickViewStatisticalFunction( )
	{
		// A new array of exact size is returned each call; writes to it do not reach the list.
		final int size = _quickViewStatisticalFunctionList.size();
		final QuickViewTimeSeriesStatisticalFunctionComplexType[] mArray = new QuickViewTimeSeriesStatisticalFunctionComplexType[size];

		for ( int index = 0; index < size; index++)
		{
			mArray[index] = (QuickViewTimeSeriesStatisticalFunctionComplexType) _quickViewStatisticalFunctionList.get(index);
		}

		return mArray;
	} //-- QuickViewTimeSeriesStatisticalFunctionComplexType[] getQuickViewStatisticalFunction( )

	/**
	 * Method getQuickViewStatisticalFunctionCount.
	 * 
	 * @return the size of this collection
	 */
	public int getQuickViewStatisticalFunctionCount( )
	{
		return _quickViewStatisticalFunctionList.size();
	} //-- int getQuickViewStatisticalFunctionCount( )

	/**
	 * Returns the value of field 'ratingCurveDisplayConfig'.
	 * 
	 * @return the value of field 'RatingCurveDisplayConfig'.
	 */
	public RatingCurveDisplayConfigComplexType getRatingCurveDisplayConfig( )
	{
		return _ratingCurveDisplayConfig;
	} //-- RatingCurveDisplayConfigComplexType getRatingCurveDisplayConfig( )

	/**
	 * Negative indexes are refused here; the cast relies on the typed add and set methods.
	 */
	public ReadOnlyPeriodComplexType getReadOnlyPeriod( final int index )
		throws IndexOutOfBoundsException
	{
		//-- check bounds for index
		if ( index < 0 || index > _readOnlyPeriodList.size() )
		{
			throw new IndexOutOfBoundsException();
		}

		return (ReadOnlyPeriodComplexType) _readOnlyPeriodList.get( index );
	} //-- ReadOnlyPeriodComplexType getReadOnlyPeriod( int )

	/**
	 * Method getReadOnlyPeriod.Returns the contents of the
	 * collection in an Array.
	 * 
	 * @return this collection as an Array
	 */
	public ReadOnlyPeriodComplexType[] getReadOnlyPeriod( )
	{
		// A new array of exact size is returned each call; writes to it do not reach the list.
		final int size = _readOnlyPeriodList.size();
		final ReadOnlyPeriodComplexType[] mArray = new ReadOnlyPeriodComplexType[size];

		for ( int index = 0; index < size; index++)
		{
			mArray[index] = (ReadOnlyPeriodComplexType) _readOnlyPeriodList.get(index);
		}

		return mArray;
	} //-- ReadOnlyPeriodComplexType[] getReadOnlyPeriod( )

	/**
	 * Method getReadOnlyPeriodCount.
	 * 
	 * @return the size of this collection
	 */
	public int getReadOnlyPeriodCount( )
	{
		return _readOnlyPeriodList.size();
	} //-- int getReadOnlyPeriodCount( )

	/**
	 * Returns the value of field 'resampling'.
	 * 
	 * @return the value of field 'Resampling'.
	 */
	public ResamplingComplexType getResampling( )
	{
		return _resampling;
	} //-- ResamplingComplexType getResampling( )

	/**
	 * Returns the value of field 'sampleFunctions'.
	 * 
	 * @return the value of field 'SampleFunctions'.
	 */
	public SampleFunctionsComplexType getSampleFunctions( )
	{
		return _sampleFunctions;
	} //-- SampleFunctionsComplexType getSampleFunctions( )

	/**
	 * Returns the value of field 'showDisplayGroupsHideAllToolWindows'.
	 * 
	 * @return the value of field 'ShowDisplayGroupsHideAllToolWindows'.
	 */
	public ShowDisplayGroupsHideAllToolWindowsComplexType getShowDisplayGroupsHideAllToolWindows( )
	{
		return _showDisplayGroupsHideAllToolWindows;
	} //-- ShowDisplayGroupsHideAllToolWindowsComplexType getShowDisplayGroupsHideAllToolWindows( )

	/**
	 * Returns the value of field 'showValueInLegend'.
	 * 
	 * @return the value of field 'ShowValueInLegend'.
	 */
	public boolean getShowValueInLegend( )
	{
		// The value is returned regardless of hasShowValueInLegend, so check that first to know
		// whether it was set.
		return _showValueInLegend;
	} //-- boolean getShowValueInLegend( )

	/**
	 * Returns the value of field 'statisticalFunctions'.
	 * 
	 * @return the value of field 'StatisticalFunctions'.
	 */
	public TimeSeriesStatisticalFunctionsComplexType getStatisticalFunctions( )
	{
		return _statisticalFunctions;
	} //-- TimeSeriesStatisticalFunctionsComplexType getStatisticalFunctions( )

	/**
	 * Returns the value of field 'tableBackgroundColors'.
	 * 
	 * @return the value of field 'TableBackgroundColors'.
	 */
	public TableBackgroundColorsComplexType getTableBackgroundColors( )
	{
		return _tableBackgroundColors;
	} //-- TableBackgroundColorsComplexType getTableBackgroundColors( )

	/**
	 * Returns the value of field 'thresholdDisplayConfig'.
	 * 
	 * @return the value of field 'ThresholdDisplayConfig'.
	 */
	public ThresholdDisplayConfigComplexType getThresholdDisplayConfig( )
	{
		return _thresholdDisplayConfig;
	} //-- ThresholdDisplayConfigComplexType getThresholdDisplayConfig( )

	/**
	 * Returns the value of field 'ThresholdGroupSelectionButton'.
	 * 
	 * @return the value of field 'ThresholdGroupSelectionButton'.
	 */
	public ThresholdGroupSelectionButtonComplexType getThresholdGroupSelectionButton( )
	{
		return _thresholdGroupSelectionButton;
	} //-- ThresholdGroupSelectionButtonComplexType getThresholdGroupSelectionButton( )

	/**
	 * Returns the value of field 'tickUnitsConfig'.
	 * 
	 * @return the value of field 'TickUnitsConfig'.
	 */
	public TickUnitsConfigComplexType getTickUnitsConfig( )
	{
		return _tickUnitsConfig;
	} //-- TickUnitsConfigComplexType getTickUnitsConfig( )

	/**
	 * Returns the value of field 'timeMarkersDisplayConfig'.
	 * 
	 * @return the value of field 'TimeMarkersDisplayConfig'.
	 */
	public TimeMarkersDisplayConfigComplexType getTimeMarkersDisplayConfig( )
	{
		return _timeMarkersDisplayConfig;
	} //-- TimeMarkersDisplayConfigComplexType getTimeMarkersDisplayConfig( )

	/**
	 * Returns the value of field
	 * 'timeOfValidityDefaultViewPeriod'.
	 * 
	 * @return the value of field 'TimeOfValidityDefaultViewPeriod'.
	 */
	public RelativePeriodComplexType getTimeOfValidityDefaultViewPeriod( )
	{
		return _timeOfValidityDefaultViewPeriod;
	} //-- RelativePeriodComplexType getTimeOfValidityDefaultViewPeriod( )

	/**
	 * Returns the value of field 'timeOfValiditySearchPeriod'.
	 * 
	 * @return the value of field 'TimeOfValiditySearchPeriod'.
	 */
	public RelativePeriodComplexType getTimeOfValiditySearchPeriod( )
	{
		return _timeOfValiditySearchPeriod;
	} //-- RelativePeriodComplexType getTimeOfValiditySearchPeriod( )

	/**
	 * Returns the value of field
	 * 'timeSeriesDisplayConfigComplexTypeChoice'.
	 * 
	 * @return the value of field
	 * 'TimeSeriesDisplayConfigComplexTypeChoice'.
	 */
	public TimeSeriesDisplayConfigComplexTypeChoice getTimeSeriesDisplayConfigComplexTypeChoice( )
	{
		return _timeSeriesDisplayConfigComplexTypeChoice;
	} //-- TimeSeriesDisplayConfigComplexTypeChoice getTimeSeriesDisplayConfigComplexTypeChoice( )

	/**
	 * Returns the value of field 'ToolTipsConfig'.
	 * 
	 * @return the value of field 'ToolTipsConfig'.
	 */
	public ToolTipsConfigComplexType getToolTipsConfig( )
	{
		return _toolTipsConfig;
	} //-- ToolTipsConfigComplexType getToolTipsConfig( )

	/**
	 * Returns the value of field 'version'.
	 * 
	 * @return the value of field 'Version'.
	 */
	public String getVersion( )
	{
		// This is "1.0" unless setVersion replaced it.
		return _version;
	} //-- String getVersion( )

	/**
	 * Method hasHideFooter.
	 * 
	 * @return true if at least one HideFooter has been added
	 */
	public boolean hasHideFooter( )
	{
		// This is true only after setHideFooter and before any deleteHideFooter. The boolean value
		// on its own cannot show whether it was ever set.
		return _has_hideFooter;
	} //-- boolean hasHideFooter( )

	/**
	 * Method hasInvertTableOrder.
	 * 
	 * @return true if at least one InvertTableOrder has been added
	 */
	public boolean hasInvertTableOrder( )
	{
		// This is true only after setInvertTableOrder and before any deleteInvertTableOrder.
		return _has_invertTableOrder;
	} //-- boolean hasInvertTableOrder( )

	/**
	 * Method hasShowValueInLegend.
	 * 
	 * @return true if at least one ShowValueInLegend has been added
	 */
	public boolean hasShowValueInLegend( )
	{
		// This is true only after setShowValueInLegend and before any deleteShowValueInLegend.
		return _has_showValueInLegend;
	} //-- boolean hasShowValueInLegend( )

	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid( )
	{
		try
		{
			// Only ValidationException is turned into false; any other exception from validation
			// still reaches the caller.
			validate();
		}
		catch( org.exolab.castor.xml.ValidationException vex )
		{
			return false;
		}

		return true;
	} //-- boolean isValid( )

	/**
	 * Method marshal.
	 * 
	 * @param out
	 */
	public void marshal( final java.io.Writer out )
		throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
	{
		// Castor's Marshaller writes this object and its nested objects as XML. A
		// ValidationException can stop the write when the content breaks the schema rules.
		org.exolab.castor.xml.Marshaller.marshal(this, out);
	} //-- void marshal( java.io.Writer )

	/**
	 * Method marshal.
	 * 
	 * @param handler
	 */
	public void marshal( final org.xml.sax.ContentHandler handler )
		throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
	{
		// This works like the Writer form but emits SAX events to the handler. It also passes on
		// IOException.
		org.exolab.castor.xml.Marshaller.marshal(this, handler);
	} //-- void marshal( org.xml.sax.ContentHandler )

	public boolean removeInfoAttribute( final InfoAttributeComplexType vInfoAttribute )
	{
		// Only the first element equal by equals is removed, so a duplicate stays in the list. It
		// returns false and changes nothing when no element matches.
		final boolean removed = _infoAttributeList.remove( vInfoAttribute );
		return removed;
	} //-- boolean removeInfoAttribute( InfoAttributeComplexType )

	public boolean removeQuickViewStatisticalFunction( final QuickViewTimeSeriesStatisticalFunctionComplexType vQuickViewTimeSeriesStatisticalFunction )
	{
		// Only the first equal element is removed; it returns false when none matches.
		final boolean removed = _quickViewStatisticalFunctionList.remove( vQuickViewTimeSeriesStatisticalFunction );
		return removed;
	} //-- boolean removeQuickViewStatisticalFunction( QuickViewTimeSeriesStatisticalFunctionComplexType )

	public boolean removeReadOnlyPeriod( final ReadOnlyPeriodComplexType vReadOnlyPeriod )
	{
		// Only the first equal element is removed; it returns false when none matches.
		final boolean removed = _readOnlyPeriodList.remove( vReadOnlyPeriod );
		return removed;
	} //-- boolean removeReadOnlyPeriod( ReadOnlyPeriodComplexType )

	/**
	 * Sets the value of field 'buttonSettings'.
	 * 
	 * @param buttonSettings the value of field 'buttonSettings'.
	 */
	public void setButtonSettings( final ButtonSettingsComplexType buttonSettings )
	{
		// The reference is stored as given, not copied, and null clears the setting. The other
		// object setters follow the same rule.
		_buttonSettings = buttonSettings;
	} //-- void setButtonSettings( ButtonSettingsComplexType )

	/**
	 * Sets the value of field 'classBreaks'.
	 * 
	 * @param classBreaks the value of field 'classBreaks'.
	 */
	public void setClassBreaks( final ClassBreaksConfigComplexType classBreaks )
	{
		_classBreaks = classBreaks;
	} //-- void setClassBreaks( ClassBreaksConfigComplexType )

	/**
	 * Sets the value of field 'combinedTimeSeriesStatisticalFunctions'.
	 * 
	 * @param combinedTimeSeriesStatisticalFunctions the value of
	 * field 'combinedTimeSeriesStatisticalFunctions'.
	 */
	public void setCombinedTimeSeriesStatisticalFunctions( final CombinedTimeSeriesStatisticalFunctions combinedTimeSeriesStatisticalFunctions )
	{
		_combinedTimeSeriesStatisticalFunctions = combinedTimeSeriesStatisticalFunctions;
	} //-- void setCombinedTimeSeriesStatisticalFunctions( CombinedTimeSeriesStatisticalFunctions )

	/**
	 * Sets the value of field 'defaultColorList'.
	 * 
	 * @param defaultColorList the value of field 'defaultColorList'
	 */
	public void setDefaultColorList( final ColorsConfigComplexType defaultColorList )
	{
		_defaultColorList = defaultColorList;
	} //-- void setDefaultColorList( ColorsConfigComplexType )

	/**
	 * Sets the value of field 'defaultGraphicalEditMode'.
	 * 
	 * @param defaultGraphicalEditMode the value of field
	 * 'defaultGraphicalEditMode'.
	 */
	public void setDefaultGraphicalEditMode( final GraphicalEditEnumStringType defaultGraphicalEditMode )
	{
		_defaultGraphicalEditMode = defaultGraphicalEditMode;
	} //-- void setDefaultGraphicalEditMode( GraphicalEditEnumStringType )

	/**
	 * Sets the value of field 'defaultViewPeriod'.
	 * 
	 * @param defaultViewPeriod the value of field 'defaultViewPeriod'.
	 */
	public void setDefaultViewPeriod( final RelativePeriodComplexType defaultViewPeriod )
	{
		_defaultViewPeriod = defaultViewPeriod;
	} //-- void setDefaultViewPeriod( RelativePeriodComplexType )

	/**
	 * Sets the value of field 'description'.
	 * 
	 * @param description the value of field 'description'.
	 */
	public void setDescription( final String description )
	{
		_description = description;
	} //-- void setDescription( String )

	/**
	 * Sets the value of field 'descriptiveFunctionGroups'.
	 * 
	 * @param descriptiveFunctionGroups the value of field
	 * 'descriptiveFunctionGroups'.
	 */
	public void setDescriptiveFunctionGroups( final DescriptiveStatisticalFunctionGroupsComplexType descriptiveFunctionGroups )
	{
		_descriptiveFunctionGroups = descriptiveFunctionGroups;
	} //-- void setDescriptiveFunctionGroups( DescriptiveStatisticalFunctionGroupsComplexType )

	/**
	 * Sets the value of field 'documentViewer'.
	 * 
	 * @param documentViewer the value of field 'documentViewer'.
	 */
	public void setDocumentViewer( final TimeSeriesDisplayDocumentViewerComplexType documentViewer )
	{
		_documentViewer = documentViewer;
	} //-- void setDocumentViewer( TimeSeriesDisplayDocumentViewerComplexType )

	/**
	 * Sets the value of field 'generalDisplayConfig'.
	 * 
	 * @param generalDisplayConfig the value of field
	 * 'generalDisplayConfig'.
	 */
	public void setGeneralDisplayConfig( final GeneralDisplayOptionComplexType generalDisplayConfig )
	{
		_generalDisplayConfig = generalDisplayConfig;
	} //-- void setGeneralDisplayConfig( GeneralDisplayOptionComplexType )

	/**
	 * Sets the value of field 'globalDatumLocationSetId'.
	 * 
	 * @param globalDatumLocationSetId the value of field
	 * 'globalDatumLocationSetId'.
	 */
	public void setGlobalDatumLocationSetId( final String globalDatumLocationSetId )
	{
		_globalDatumLocationSetId = globalDatumLocationSetId;
	} //-- void setGlobalDatumLocationSetId( String )

	/**
	 * Sets the value of field 'graphicalEditingConfig'.
	 * 
	 * @param graphicalEditingConfig the value of field
	 * 'graphicalEditingConfig'.
	 */
	public void setGraphicalEditingConfig( final GraphicalEditingConfigComplexType graphicalEditingConfig )
	{
		_graphicalEditingConfig = graphicalEditingConfig;
	} //-- void setGraphicalEditingConfig( GraphicalEditingConfigComplexType )

	/**
	 * Sets the value of field 'hideFooter'.
	 * 
	 * @param hideFooter the value of field 'hideFooter'.
	 */
	public void setHideFooter( final boolean hideFooter )
	{
		_hideFooter = hideFooter;
		// The presence flag is set even when the value equals the default false. This lets
		// hasHideFooter tell an explicit false apart from a value that was never set.
		_has_hideFooter = true;
	} //-- void setHideFooter( boolean )

	/**
	 * Sets the value of field 'highlightedDateTickColor'.
	 * 
	 * @param highlightedDateTickColor the value of field
	 * 'highlightedDateTickColor'.
	 */
	public void setHighlightedDateTickColor( final String highlightedDateTickColor )
	{
		_highlightedDateTickColor = highlightedDateTickColor;
	} //-- void setHighlightedDateTickColor( String )

	/**
	 * This replaces an element in place and never inserts, so the count stays the same.
	 */
	public void setInfoAttribute( final int index, final InfoAttributeComplexType vInfoAttribute )
		throws IndexOutOfBoundsException
	{
		//-- check bounds for index
		if ( index < 0 || index > _infoAttributeList.size() )
		{
			throw new IndexOutOfBoundsException();
		}

		_infoAttributeList.set( index, vInfoAttribute );
	} //-- void setInfoAttribute( int, InfoAttributeComplexType )

	/**
	 * This replaces the whole list with the array's elements in order. The list holds the same
	 * references, not copies; an empty array leaves it empty.
	 */
	public void setInfoAttribute( final InfoAttributeComplexType[] vInfoAttributeArray )
	{
		//-- copy array
		_infoAttributeList.clear();

		// A null array throws NullPointerException here, after the old contents were already
		// cleared.
		for ( int i = 0; i < vInfoAttributeArray.length; i++ )
		{
			_infoAttributeList.add( vInfoAttributeArray[i] );
		}
	} //-- void setInfoAttribute( InfoAttributeComplexType[] )

	/**
	 * Sets the value of field 'invertTableOrder'.
	 * 
	 * @param invertTableOrder the value of field 'invertTableOrder'
	 */
	public void setInvertTableOrder( final boolean invertTableOrder )
	{
		_invertTableOrder = invertTableOrder;
		// The presence flag is set even for false, so hasInvertTableOrder separates an explicit
		// false from an unset field.
		_has_invertTableOrder = true;
	} //-- void setInvertTableOrder( boolean )

	/**
	 * Sets the value of field 'legend'.
	 * 
	 * @param legend the value of field 'legend'.
	 */
	public void setLegend( final LegendDisplayOptionsComplexType legend )
	{
		_legend = legend;
	} //-- void setLegend( LegendDisplayOptionsComplexType )

	/**
	 * Sets the value of field 'moduleInstanceIdMappings'.
	 * 
	 * @param moduleInstanceIdMappings the value of field
	 * 'moduleInstanceIdMappings'.
	 */
	public void setModuleInstanceIdMappings( final ModuleInstanceIdMappingsComplexType moduleInstanceIdMappings )
	{
		_moduleInstanceIdMappings = moduleInstanceIdMappings;
	} //-- void setModuleInstanceIdMappings( ModuleInstanceIdMappingsComplexType )

	/**
	 * Sets the value of field 'parametersDisplayConfig'.
	 * 
	 * @param parametersDisplayConfig the value of field
	 * 'parametersDisplayConfig'.
	 */
	public void setParametersDisplayConfig( final ParametersDisplayConfigComplexType parametersDisplayConfig )
	{
		_parametersDisplayConfig = parametersDisplayConfig;
	} //-- void setParametersDisplayConfig( ParametersDisplayConfigComplexType )

	/**
	 * This replaces an element in place and never inserts, so the count stays the same.
	 */
	public void setQuickViewStatisticalFunction( final int index, final QuickViewTimeSeriesStatisticalFunctionComplexType vQuickViewTimeSeriesStatisticalFunction )
		throws IndexOutOfBoundsException
	{
		//-- check bounds for index
		if ( index < 0 || index > _quickViewStatisticalFunctionList.size() )
		{
			throw new IndexOutOfBoundsException();
		}

		_quickViewStatisticalFunctionList.set( index, vQuickViewTimeSeriesStatisticalFunction );
	} //-- void setQuickViewStatisticalFunction( int, QuickViewTimeSeriesStatisticalFunctionComplexType )

	/**
	 * This replaces the whole list with the array's elements in order; an empty array leaves it
	 * empty.
	 */
	public void setQuickViewStatisticalFunction( final QuickViewTimeSeriesStatisticalFunctionComplexType[] vQuickViewStatisticalFunctionArray )
	{
		//-- copy array
		_quickViewStatisticalFunctionList.clear();

		// A null array throws NullPointerException here, after the list was already cleared.
		for ( int i = 0; i < vQuickViewStatisticalFunctionArray.length; i++ )
		{
			_quickViewStatisticalFunctionList.add( vQuickViewStatisticalFunctionArray[i] );
		}
	} //-- void setQuickViewStatisticalFunction( QuickViewTimeSeriesStatisticalFunctionComplexType[] )

	/**
	 * Sets the value of field 'ratingCurveDisplayConfig'.
	 * 
	 * @param ratingCurveDisplayConfig the value of field
	 * 'ratingCurveDisplayConfig'.
	 */
	public void setRatingCurveDisplayConfig( final RatingCurveDisplayConfigComplexType ratingCurveDisplayConfig )
	{
		_ratingCurveDisplayConfig = ratingCurveDisplayConfig;
	} //-- void setRatingCurveDisplayConfig( RatingCurveDisplayConfigComplexType )

	/**
	 * This replaces an element in place and never inserts, so the count stays the same.
	 */
	public void setReadOnlyPeriod( final int index, final ReadOnlyPeriodComplexType vReadOnlyPeriod )
		throws IndexOutOfBoundsException
	{
		//-- check bounds for index
		if ( index < 0 || index > _readOnlyPeriodList.size() )
		{
			throw new IndexOutOfBoundsException();
		}

		_readOnlyPeriodList.set( index, vReadOnlyPeriod );
	} //-- void setReadOnlyPeriod( int, ReadOnlyPeriodComplexType )

	/**
	 * This replaces the whole list with the array's elements in order; an empty array leaves it
	 * empty.
	 */
	public void setReadOnlyPeriod( final ReadOnlyPeriodComplexType[] vReadOnlyPeriodArray )
	{
		//-- copy array
		_readOnlyPeriodList.clear();

		// A null array throws NullPointerException here, after the list was already cleared.
		for ( int i = 0; i < vReadOnlyPeriodArray.length; i++ )
		{
			_readOnlyPeriodList.add( vReadOnlyPeriodArray[i] );
		}
	} //-- void setReadOnlyPeriod( ReadOnlyPeriodComplexType[] )

	/**
	 * Sets the value of field 'resampling'.
	 * 
	 * @param resampling the value of field 'resampling'.
	 */
	public void setResampling( final ResamplingComplexType resampling )
	{
		_resampling = resampling;
	} //-- void setResampling( ResamplingComplexType )

	/**
	 * Sets the value of field 'sampleFunctions'.
	 * 
	 * @param sampleFunctions the value of field 'sampleFunctions'.
	 */
	public void setSampleFunctions( final SampleFunctionsComplexType sampleFunctions )
	{
		_sampleFunctions = sampleFunctions;
	} //-- void setSampleFunctions( SampleFunctionsComplexType )

	/**
	 * Sets the value of field
	 * 'showDisplayGroupsHideAllToolWindows'.
	 * 
	 * @param showDisplayGroupsHideAllToolWindows the value of field
	 * 'showDisplayGroupsHideAllToolWindows'.
	 */
	public void setShowDisplayGroupsHideAllToolWindows( final ShowDisplayGroupsHideAllToolWindowsComplexType showDisplayGroupsHideAllToolWindows )
	{
		_showDisplayGroupsHideAllToolWindows = showDisplayGroupsHideAllToolWindows;
	} //-- void setShowDisplayGroupsHideAllToolWindows( ShowDisplayGroupsHideAllToolWindowsComplexType )

	/**
	 * Sets the value of field 'showValueInLegend'.
	 * 
	 * @param showValueInLegend the value of field 'showValueInLegend'
	 */
	public void setShowValueInLegend( final boolean showValueInLegend )
	{
		_showValueInLegend = showValueInLegend;
		// The presence flag is set even for false, so hasShowValueInLegend separates an explicit
		// false from an unset field.
		_has_showValueInLegend = true;
	} //-- void setShowValueInLegend( boolean )

	/**
	 * Sets the value of field 'statisticalFunctions'.
	 * 
	 * @param statisticalFunctions the value of field
	 * 'statisticalFunctions'.
	 */
	public void setStatisticalFunctions( final TimeSeriesStatisticalFunctionsComplexType statisticalFunctions )
	{
		_statisticalFunctions = statisticalFunctions;
	} //-- void setStatisticalFunctions( TimeSeriesStatisticalFunctionsComplexType )

	/**
	 * Sets the value of field 'tableBackgroundColors'.
	 * 
	 * @param tableBackgroundColors the value of field
	 * 'tableBackgroundColors'.
	 */
	public void setTableBackgroundColors( final TableBackgroundColorsComplexType tableBackgroundColors )
	{
		_tableBackgroundColors = tableBackgroundColors;
	} //-- void setTableBackgroundColors( TableBackgroundColorsComplexType )

	/**
	 * Sets the value of field 'thresholdDisplayConfig'.
	 * 
	 * @param thresholdDisplayConfig the value of field
	 * 'thresholdDisplayConfig'.
	 */
	public void setThresholdDisplayConfig( final ThresholdDisplayConfigComplexType thresholdDisplayConfig )
	{
		_thresholdDisplayConfig = thresholdDisplayConfig;
	} //-- void setThresholdDisplayConfig( ThresholdDisplayConfigComplexType )

	/**
	 * Sets the value of field 'ThresholdGroupSelectionButton'.
	 * 
	 * @param thresholdGroupSelectionButton the value of field
	 * 'thresholdGroupSelectionButton'.
	 */
	public void setThresholdGroupSelectionButton( final ThresholdGroupSelectionButtonComplexType thresholdGroupSelectionButton )
	{
		_thresholdGroupSelectionButton = thresholdGroupSelectionButton;
	} //-- void setThresholdGroupSelectionButton( ThresholdGroupSelectionButtonComplexType )

	/**
	 * Sets the value of field 'tickUnitsConfig'.
	 * 
	 * @param tickUnitsConfig the value of field 'tickUnitsConfig'.
	 */
	public void setTickUnitsConfig( final TickUnitsConfigComplexType tickUnitsConfig )
	{
		_tickUnitsConfig = tickUnitsConfig;
	} //-- void setTickUnitsConfig( TickUnitsConfigComplexType )

	/**
	 * Sets the value of field 'timeMarkersDisplayConfig'.
	 * 
	 * @param timeMarkersDisplayConfig the value of field
	 * 'timeMarkersDisplayConfig'.
	 */
	public void setTimeMarkersDisplayConfig( final TimeMarkersDisplayConfigComplexType timeMarkersDisplayConfig )
	{
		_timeMarkersDisplayConfig = timeMarkersDisplayConfig;
	} //-- void setTimeMarkersDisplayConfig( TimeMarkersDisplayConfigComplexType )

	/**
	 * Sets the value of field 'timeOfValidityDefaultViewPeriod'.
	 * 
	 * @param timeOfValidityDefaultViewPeriod the value of field
	 * 'timeOfValidityDefaultViewPeriod'.
	 */
	public void setTimeOfValidityDefaultViewPeriod( final RelativePeriodComplexType timeOfValidityDefaultViewPeriod )
	{
		_timeOfValidityDefaultViewPeriod = timeOfValidityDefaultViewPeriod;
	} //-- void setTimeOfValidityDefaultViewPeriod( RelativePeriodComplexType )

	/**
	 * Sets the value of field 'timeOfValiditySearchPeriod'.
	 * 
	 * @param timeOfValiditySearchPeriod the value of field
	 * 'timeOfValiditySearchPeriod'.
	 */
	public void setTimeOfValiditySearchPeriod( final RelativePeriodComplexType timeOfValiditySearchPeriod )
	{
		_timeOfValiditySearchPeriod = timeOfValiditySearchPeriod;
	} //-- void setTimeOfValiditySearchPeriod( RelativePeriodComplexType )

	/**
	 * Sets the value of field 'timeSeriesDisplayConfigComplexTypeChoice'.
	 * 
	 * @param timeSeriesDisplayConfigComplexTypeChoice the value of
	 * field 'timeSeriesDisplayConfigComplexTypeChoice'.
	 */
	public void setTimeSeriesDisplayConfigComplexTypeChoice( final TimeSeriesDisplayConfigComplexTypeChoice timeSeriesDisplayConfigComplexTypeChoice )
	{
		_timeSeriesDisplayConfigComplexTypeChoice = timeSeriesDisplayConfigComplexTypeChoice;
	} //-- void setTimeSeriesDisplayConfigComplexTypeChoice( TimeSeriesDisplayConfigComplexTypeChoice )

	/**
	 * Sets the value of field 'ToolTipsConfig'.
	 * 
	 * @param ToolTipsConfig the value of field 'ToolTipsConfig'.
	 */
	public void setToolTipsConfig( final ToolTipsConfigComplexType ToolTipsConfig )
	{
		// The parameter starts with a capital letter but is assigned to the ordinary field.
		_toolTipsConfig = ToolTipsConfig;
	} //-- void setToolTipsConfig( ToolTipsConfigComplexType )

	/**
	 * Sets the value of field 'version'.
	 * 
	 * @param version the value of field 'version'.
	 */
	public void setVersion( final String version )
	{
		// There is no check here; null or any other string replaces "1.0".
		_version = version;
	} //-- void setVersion( String )

	/**
	 * Method unmarshalTimeSeriesDisplayConfigComplexType.
	 * 
	 * @param reader
	 */
	public static TimeSeriesDisplayConfigComplexType unmarshalTimeSeriesDisplayConfigComplexType( final java.io.Reader reader )
		throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
	{
		// Passing this class tells Castor which type to build, so the cast matches. Unreadable XML
		// surfaces as MarshalException.
		return (TimeSeriesDisplayConfigComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(TimeSeriesDisplayConfigComplexType.class, reader);
	} //-- TimeSeriesDisplayConfigComplexType unmarshalTimeSeriesDisplayConfigComplexType( java.io.Reader )

	/**
	 * 
	 * 
	 * @throws org.exolab.castor.xml.ValidationException if this
	 * object is an invalid instance according to the schema
	 */
	public void validate( )
		throws org.exolab.castor.xml.ValidationException
	{
		// A fresh Validator is made on each call, so no state carries over between validations.
		final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	} //-- void validate( )


    public EnsemblesDisplayConfigComplexType getEnsemblesDisplayConfig() {
        return this._ensemblesDisplayConfig;
    }

}
