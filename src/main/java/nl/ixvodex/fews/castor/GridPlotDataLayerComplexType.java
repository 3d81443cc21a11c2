package nl.ixvodex.fews.castor;

/**
 * Parameters for a grid plot
 * 
 */
public class GridPlotDataLayerComplexType implements java.io.Serializable {

	// --------------------------/
	// - Class/Member Variables -/
	// --------------------------/

	/**
	 * Specifies if the layer will be shown in a time series display
	 * 
	 */
	private boolean _visibleInTimeSeriesDisplay = true;

	/**
	 * keeps track of state for field: _visibleInTimeSeriesDisplay
	 */
	private boolean _has_visibleInTimeSeriesDisplay;

	/**
	 * Specifies if the layer will be shown in a spatial display
	 * 
	 */
	private boolean _visibleInSpatialDisplay = true;

	/**
	 * keeps track of state for field: _visibleInSpatialDisplay
	 */
	private boolean _has_visibleInSpatialDisplay;

	/**
	 * Field _gridPlotDataLayerComplexTypeChoice.
	 */
	private GridPlotDataLayerComplexTypeChoice _gridPlotDataLayerComplexTypeChoice;

	/**
	 * Only circles are drawn, no colored cells.
	 * 
	 */
	private boolean _onlyCircles;

	/**
	 * keeps track of state for field: _onlyCircles
	 */
	private boolean _has_onlyCircles;

	/**
	 * Expression to evaluate the circle size.
	 * 
	 */
	private java.lang.String _circleSizeFunction;

	/**
	 * Field _gridPlotDataLayerComplexTypeSequence.
	 */
	private GridPlotDataLayerComplexTypeSequence _gridPlotDataLayerComplexTypeSequence;

	/**
	 * Color of the vector arrow
	 * 
	 */
	private java.lang.String _arrowColor;

	/**
	 * Preferred arrow symbol.
	 * 
	 */
	private nl.ixvodex.fews.castor.types.GridPlotArrowSymbolEnumStringType _arrowSymbol = nl.ixvodex.fews.castor.types.GridPlotArrowSymbolEnumStringType
			.valueOf("wind");

	/**
	 * Direction of the vector indicated as angle to a reference direction as
	 * defined 'from' or 'to' north.
	 * 
	 */
	private nl.ixvodex.fews.castor.types.GridPlotDirectionTypeEnumStringType _arrowDirection = nl.ixvodex.fews.castor.types.GridPlotDirectionTypeEnumStringType
			.valueOf("from");

	/**
	 * Defines if arrows are allowed to overlap.
	 * 
	 */
	private boolean _arrowOverlap = false;

	/**
	 * keeps track of state for field: _arrowOverlap
	 */
	private boolean _has_arrowOverlap;

	/**
	 * Defines if multiple arrows are allowed to be drawn on one position (cell
	 * center)
	 * 
	 */
	private boolean _multipleArrowsPerValue = true;

	/**
	 * keeps track of state for field: _multipleArrowsPerValue
	 */
	private boolean _has_multipleArrowsPerValue;

	/**
	 * Minimum distance in pixels between two cell centres for which arrows are
	 * drawn
	 * 
	 */
	private int _arrowMinimumPixelDistanceBetweenTwoCellCenters;

	/**
	 * keeps track of state for field:
	 * _arrowMinimumPixelDistanceBetweenTwoCellCenters
	 */
	private boolean _has_arrowMinimumPixelDistanceBetweenTwoCellCenters;

	/**
	 * Field _gridPlotDataLayerComplexTypeChoice2.
	 */
	private GridPlotDataLayerComplexTypeChoice2 _gridPlotDataLayerComplexTypeChoice2;

	/**
	 * Field _gridPlotDataLayerComplexTypeChoice3.
	 */
	private GridPlotDataLayerComplexTypeChoice3 _gridPlotDataLayerComplexTypeChoice3;

	// ----------------/
	// - Constructors -/
	// ----------------/

	public GridPlotDataLayerComplexType() {
		super();
		// Repeats the field initializer defaults, so a new instance reports symbol "wind" and
		// direction "from" before any XML is read. These two fields have no has flag, so a default
		// cannot be told from an explicit value.
		setArrowSymbol(nl.ixvodex.fews.castor.types.GridPlotArrowSymbolEnumStringType.valueOf("wind"));
		setArrowDirection(nl.ixvodex.fews.castor.types.GridPlotDirectionTypeEnumStringType.valueOf("from"));
	} // -- nl.ixvodex.fews.castor.GridPlotDataLayerComplexType()

	// -----------/
	// - Methods -/
	// -----------/

	/**
	 * Method deleteArrowMinimumPixelDistanceBetweenTwoCellCenters.
	 */
	public void deleteArrowMinimumPixelDistanceBetweenTwoCellCenters() {
		// Clears only the presence flag. The stored value is kept, so the getter still returns the
		// last value set, or 0 if never set.
		this._has_arrowMinimumPixelDistanceBetweenTwoCellCenters = false;
	} // -- void deleteArrowMinimumPixelDistanceBetweenTwoCellCenters()

	/**
	 * Method deleteArrowOverlap.
	 */
	public void deleteArrowOverlap() {
		// Only the flag is cleared; getArrowOverlap keeps returning the last value set, which may
		// be true rather than the initial false.
		this._has_arrowOverlap = false;
	} // -- void deleteArrowOverlap()

	/**
	 * Method deleteMultipleArrowsPerValue.
	 */
	public void deleteMultipleArrowsPerValue() {
		// Only the flag is cleared; getMultipleArrowsPerValue keeps the last value, initially
		// true.
		this._has_multipleArrowsPerValue = false;
	} // -- void deleteMultipleArrowsPerValue()

	/**
	 * Method deleteOnlyCircles.
	 */
	public void deleteOnlyCircles() {
		// Only the flag is cleared; getOnlyCircles keeps the last value, initially false.
		this._has_onlyCircles = false;
	} // -- void deleteOnlyCircles()

	/**
	 * Method deleteVisibleInSpatialDisplay.
	 */
	public void deleteVisibleInSpatialDisplay() {
		// Only the flag is cleared; the getter keeps the last value, initially true.
		this._has_visibleInSpatialDisplay = false;
	} // -- void deleteVisibleInSpatialDisplay()

	/**
	 * Method deleteVisibleInTimeSeriesDisplay.
	 */
	public void deleteVisibleInTimeSeriesDisplay() {
		// Same as deleteVisibleInSpatialDisplay: the flag goes false and the value stays.
		this._has_visibleInTimeSeriesDisplay = false;
	} // -- void deleteVisibleInTimeSeriesDisplay()

	/**
	 * Returns the value of field 'arrowColor'. The field 'arrowColor' has the
	 * following description: Color of the vector arrow
	 * 
	 * 
	 * @return the value of field 'ArrowColor'.
	 */
	public java.lang.String getArrowColor() {
		// Null until set; there is no default color.
		return this._arrowColor;
	} // -- java.lang.String getArrowColor()

	/**
	 * Returns the value of field 'arrowDirection'. The field
	 * 'arrowDirection' has the following description: Direction of the vector
	 * indicated as angle to a reference direction as defined 'from' or 'to'
	 * north.
	 * 
	 * 
	 * @return the value of field 'ArrowDirection'.
	 */
	public nl.ixvodex.fews.castor.types.GridPlotDirectionTypeEnumStringType getArrowDirection() {
		// "from" unless the setter was given another value or null.
		return this._arrowDirection;
	} // -- nl.ixvodex.fews.castor.types.GridPlotDirectionTypeEnumStringType
		// getArrowDirection()

	/**
	 * Returns the value of field
	 * 'arrowMinimumPixelDistanceBetweenTwoCellCenters'.
	 * 
	 * @return the value of field 'ArrowMinimumPixelDistanceBetweenTwoCellCenters'.
	 */
	public int getArrowMinimumPixelDistanceBetweenTwoCellCenters() {
		// Returns 0 when never set; call hasArrowMinimumPixelDistanceBetweenTwoCellCenters to tell
		// that from an explicit 0.
		return this._arrowMinimumPixelDistanceBetweenTwoCellCenters;
	} // -- int getArrowMinimumPixelDistanceBetweenTwoCellCenters()

	/**
	 * Returns the value of field 'arrowOverlap'. The field 'arrowOverlap' has
	 * the following description: Defines if arrows are allowed to overlap.
	 * 
	 * 
	 * @return the value of field 'ArrowOverlap'.
	 */
	public boolean getArrowOverlap() {
		// False both when unset and when set to false; hasArrowOverlap tells them apart.
		return this._arrowOverlap;
	} // -- boolean getArrowOverlap()

	/**
	 * Returns the value of field 'arrowSymbol'. The field 'arrowSymbol' has the
	 * following description: Preferred arrow symbol.
	 * 
	 * 
	 * @return the value of field 'ArrowSymbol'.
	 */
	public nl.ixvodex.fews.castor.types.GridPlotArrowSymbolEnumStringType getArrowSymbol() {
		return this._arrowSymbol;
	} // -- nl.ixvodex.fews.castor.types.GridPlotArrowSymbolEnumStringType
		// getArrowSymbol()

	/**
	 * Returns the value of field 'circleSizeFunction'. The field
	 * 'circleSizeFunction' has the following description: Expression to
	 * evaluate the circle size.
	 * 
	 * 
	 * @return the value of field 'CircleSizeFunction'.
	 */
	public java.lang.String getCircleSizeFunction() {
		// Null until set; the expression text is stored as given.
		return this._circleSizeFunction;
	} // -- java.lang.String getCircleSizeFunction()

	/**
	 * Returns the value of field 'gridPlotDataLayerComplexTypeChoice'.
	 */
	public GridPlotDataLayerComplexTypeChoice getGridPlotDataLayerComplexTypeChoice() {
		// Null until set; the same holds for the other choice and sequence group getters.
		return this._gridPlotDataLayerComplexTypeChoice;
	} // -- GridPlotDataLayerComplexTypeChoice
		// getGridPlotDataLayerComplexTypeChoice()

	/**
	 * Returns the value of field 'gridPlotDataLayerComplexTypeChoice2'.
	 */
	public GridPlotDataLayerComplexTypeChoice2 getGridPlotDataLayerComplexTypeChoice2() {
		return this._gridPlotDataLayerComplexTypeChoice2;
	} // -- GridPlotDataLayerComplexTypeChoice2
		// getGridPlotDataLayerComplexTypeChoice2()

	/**
	 * Returns the value of field 'gridPlotDataLayerComplexTypeChoice3'.
	 */
	public GridPlotDataLayerComplexTypeChoice3 getGridPlotDataLayerComplexTypeChoice3() {
		return this._gridPlotDataLayerComplexTypeChoice3;
	} // -- GridPlotDataLayerComplexTypeChoice3
		// getGridPlotDataLayerComplexTypeChoice3()

	/**
	 * Returns the value of field 'gridPlotDataLayerComplexTypeSequence'.
	 */
	public GridPlotDataLayerComplexTypeSequence getGridPlotDataLayerComplexTypeSequence() {
		return this._gridPlotDataLayerComplexTypeSequence;
	} // -- GridPlotDataLayerComplexTypeSequence
		// getGridPlotDataLayerComplexTypeSequence()

	/**
	 * Returns the value of field 'multipleArrowsPerValue'. The field
	 * 'multipleArrowsPerValue' has the following description: Defines if
	 * multiple arrows are allowed to be drawn on one position (cell center)
	 * 
	 * 
	 * @return the value of field 'MultipleArrowsPerValue'.
	 */
	public boolean getMultipleArrowsPerValue() {
		// True when never set, because of the field initializer, while hasMultipleArrowsPerValue
		// still returns false.
		return this._multipleArrowsPerValue;
	} // -- boolean getMultipleArrowsPerValue()

	/**
	 * Returns the value of field 'onlyCircles'. The field 'onlyCircles' has the
	 * following description: Only circles are drawn, no colored cells.
	 * 
	 * 
	 * @return the value of field 'OnlyCircles'.
	 */
	public boolean getOnlyCircles() {
		return this._onlyCircles;
	} // -- boolean getOnlyCircles()

	/**
	 * Returns the value of field 'visibleInSpatialDisplay'. The field
	 * 'visibleInSpatialDisplay' has the following description: Specifies if the
	 * layer will be shown in a spatial display
	 * 
	 * 
	 * @return the value of field 'VisibleInSpatialDisplay'.
	 */
	public boolean getVisibleInSpatialDisplay() {
		// True when never set, while hasVisibleInSpatialDisplay returns false.
		return this._visibleInSpatialDisplay;
	} // -- boolean getVisibleInSpatialDisplay()

	/**
	 * Returns the value of field 'visibleInTimeSeriesDisplay'. The field
	 * 'visibleInTimeSeriesDisplay' has the following description: Specifies if
	 * the layer will be shown in a time series display
	 * 
	 * 
	 * @return the value of field 'VisibleInTimeSeriesDisplay'.
	 */
	public boolean getVisibleInTimeSeriesDisplay() {
		// True when never set, while hasVisibleInTimeSeriesDisplay returns false.
		return this._visibleInTimeSeriesDisplay;
	} // -- boolean getVisibleInTimeSeriesDisplay()

	/**
	 * Method hasArrowMinimumPixelDistanceBetweenTwoCellCenters.
	 * 
	 * @return true if ArrowMinimumPixelDistanceBetweenTwoCellCenters has been
	 * set
	 */
	public boolean hasArrowMinimumPixelDistanceBetweenTwoCellCenters() {
		// Becomes true only through the setter and false again through delete; the field
		// initializer does not set it.
		return this._has_arrowMinimumPixelDistanceBetweenTwoCellCenters;
	} // -- boolean hasArrowMinimumPixelDistanceBetweenTwoCellCenters()

	/**
	 * Method hasArrowOverlap.
	 * 
	 * @return true if ArrowOverlap has been set
	 */
	public boolean hasArrowOverlap() {
		return this._has_arrowOverlap;
	} // -- boolean hasArrowOverlap()

	/**
	 * Method hasMultipleArrowsPerValue.
	 * 
	 * @return true if MultipleArrowsPerValue has been set
	 */
	public boolean hasMultipleArrowsPerValue() {
		return this._has_multipleArrowsPerValue;
	} // -- boolean hasMultipleArrowsPerValue()

	/**
	 * Method hasOnlyCircles.
	 * 
	 * @return true if OnlyCircles has been set
	 */
	public boolean hasOnlyCircles() {
		return this._has_onlyCircles;
	} // -- boolean hasOnlyCircles()

	/**
	 * Method hasVisibleInSpatialDisplay.
	 * 
	 * @return true if VisibleInSpatialDisplay has been set
	 */
	public boolean hasVisibleInSpatialDisplay() {
		return this._has_visibleInSpatialDisplay;
	} // -- boolean hasVisibleInSpatialDisplay()

	/**
	 * Method hasVisibleInTimeSeriesDisplay.
	 * 
	 * @return true if VisibleInTimeSeriesDisplay has been set
	 */
	public boolean hasVisibleInTimeSeriesDisplay() {
		return this._has_visibleInTimeSeriesDisplay;
	} // -- boolean hasVisibleInTimeSeriesDisplay()

	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid() {
		// Only ValidationException is turned into false; unchecked exceptions from validation
		// still propagate.
		try {
			validate();
		} catch (org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	} // -- boolean isValid()

	/**
	 * Method marshal.
	 * 
	 * @param out
	 */
	public void marshal(java.io.Writer out) throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		// Declares ValidationException, so an invalid instance can fail here rather than produce
		// XML.
		org.exolab.castor.xml.Marshaller.marshal(this, out);
	} // -- void marshal(java.io.Writer)

	/**
	 * Method marshal.
	 * 
	 * @param handler
	 */
	public void marshal(org.xml.sax.ContentHandler handler) throws java.io.IOException,
			org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, handler);
	} // -- void marshal(org.xml.sax.ContentHandler)

	/**
	 * Sets the value of field 'arrowColor'. The field 'arrowColor' has the
	 * following description: Color of the vector arrow
	 * 
	 * 
	 * @param arrowColor
	 *            the value of field 'arrowColor'.
	 */
	public void setArrowColor(java.lang.String arrowColor) {
		// Not tracked by a has flag; passing null clears the color.
		this._arrowColor = arrowColor;
	} // -- void setArrowColor(java.lang.String)

	/**
	 * Sets the value of field 'arrowDirection'. The field 'arrowDirection' has
	 * the following description: Direction of the vector indicated as angle to
	 * a reference direction as defined 'from' or 'to' north.
	 * 
	 * 
	 * @param arrowDirection
	 *            the value of field 'arrowDirection'.
	 */
	public void setArrowDirection(nl.ixvodex.fews.castor.types.GridPlotDirectionTypeEnumStringType arrowDirection) {
		// No presence flag; null replaces the "from" default.
		this._arrowDirection = arrowDirection;
	} // -- void setArrowDirection(nl.ixvodex.fews.castor.types.GridPlotDirectionTypeEnumStringType)

	/**
	 * Sets the value of field 'arrowMinimumPixelDistanceBetweenTwoCellCenters'.
	 * 
	 * @param arrowMinimumPixelDistanceBetweenTwoCellCenters
	 *            the value of field
	 *            'arrowMinimumPixelDistanceBetweenTwoCellCenters'.
	 */
	public void setArrowMinimumPixelDistanceBetweenTwoCellCenters(int arrowMinimumPixelDistanceBetweenTwoCellCenters) {
		// Any int is accepted, including 0 or negative values; no range check is made here.
		this._arrowMinimumPixelDistanceBetweenTwoCellCenters = arrowMinimumPixelDistanceBetweenTwoCellCenters;
		this._has_arrowMinimumPixelDistanceBetweenTwoCellCenters = true;
	} // -- void setArrowMinimumPixelDistanceBetweenTwoCellCenters(int)

	/**
	 * Sets the value of field 'arrowOverlap'. The field 'arrowOverlap' has the
	 * following description: Defines if arrows are allowed to overlap.
	 * 
	 * 
	 * @param arrowOverlap
	 *            the value of field 'arrowOverlap'.
	 */
	public void setArrowOverlap(boolean arrowOverlap) {
		// Setting false still marks the field present, unlike leaving it at its initial false.
		this._arrowOverlap = arrowOverlap;
		this._has_arrowOverlap = true;
	} // -- void setArrowOverlap(boolean)

	/**
	 * Sets the value of field 'arrowSymbol'. The field 'arrowSymbol' has the
	 * following description: Preferred arrow symbol.
	 * 
	 * 
	 * @param arrowSymbol
	 *            the value of field 'arrowSymbol'.
	 */
	public void setArrowSymbol(nl.ixvodex.fews.castor.types.GridPlotArrowSymbolEnumStringType arrowSymbol) {
		// No presence flag; null replaces the "wind" default.
		this._arrowSymbol = arrowSymbol;
	} // -- void setArrowSymbol(nl.ixvodex.fews.castor.types.GridPlotArrowSymbolEnumStringType)

	/**
	 * Sets the value of field 'circleSizeFunction'. The field
	 * 'circleSizeFunction' has the following description: Expression to
	 * evaluate the circle size.
	 * 
	 * 
	 * @param circleSizeFunction
	 *            the value of field 'circleSizeFunction'.
	 */
	public void setCircleSizeFunction(java.lang.String circleSizeFunction) {
		this._circleSizeFunction = circleSizeFunction;
	} // -- void setCircleSizeFunction(java.lang.String)

	/**
	 * Sets the value of field 'gridPlotDataLayerComplexTypeChoice'.
	 * 
	 * @param gridPlotDataLayerComplexTypeChoice
	 *            the value of field 'gridPlotDataLayerComplexTypeChoice'.
	 */
	public void setGridPlotDataLayerComplexTypeChoice(
			GridPlotDataLayerComplexTypeChoice gridPlotDataLayerComplexTypeChoice) {
		// Stores the reference as given. The group object is shared with the caller, not copied.
		this._gridPlotDataLayerComplexTypeChoice = gridPlotDataLayerComplexTypeChoice;
	} // -- void setGridPlotDataLayerComplexTypeChoice(GridPlotDataLayerComplexTypeChoice)

	/**
	 * Sets the value of field 'gridPlotDataLayerComplexTypeChoice2'.
	 * 
	 * @param gridPlotDataLayerComplexTypeChoice2
	 *            the value of field 'gridPlotDataLayerComplexTypeChoice2'.
	 */
	public void setGridPlotDataLayerComplexTypeChoice2(
			GridPlotDataLayerComplexTypeChoice2 gridPlotDataLayerComplexTypeChoice2) {
		this._gridPlotDataLayerComplexTypeChoice2 = gridPlotDataLayerComplexTypeChoice2;
	} // -- void
		// setGridPlotDataLayerComplexTypeChoice2(GridPlotDataLayerComplexTypeChoice2)

	/**
	 * Sets the value of field 'gridPlotDataLayerComplexTypeChoice3'.
	 * 
	 * @param gridPlotDataLayerComplexTypeChoice3
	 *            the value of field 'gridPlotDataLayerComplexTypeChoice3'.
	 */
	public void setGridPlotDataLayerComplexTypeChoice3(
			GridPlotDataLayerComplexTypeChoice3 gridPlotDataLayerComplexTypeChoice3) {
		this._gridPlotDataLayerComplexTypeChoice3 = gridPlotDataLayerComplexTypeChoice3;
	} // -- void
		// setGridPlotDataLayerComplexTypeChoice3(GridPlotDataLayerComplexTypeChoice3)

	/**
	 * Sets the value of field 'gridPlotDataLayerComplexTypeSequence'.
	 * 
	 * @param gridPlotDataLayerComplexTypeSequence
	 *            the value of field 'gridPlotDataLayerComplexTypeSequence'.
	 */
	public void setGridPlotDataLayerComplexTypeSequence(
			GridPlotDataLayerComplexTypeSequence gridPlotDataLayerComplexTypeSequence) {
		this._gridPlotDataLayerComplexTypeSequence = gridPlotDataLayerComplexTypeSequence;
	} // -- void setGridPlotDataLayerComplexTypeSequence(GridPlotDataLayerComplexTypeSequence)

	/**
	 * Sets the value of field 'multipleArrowsPerValue'. The field
	 * 'multipleArrowsPerValue' has the following description: Defines if
	 * multiple arrows are allowed to be drawn on one position (cell center)
	 * 
	 * 
	 * @param multipleArrowsPerValue
	 *            the value of field 'multipleArrowsPerValue'.
	 */
	public void setMultipleArrowsPerValue(boolean multipleArrowsPerValue) {
		// Setting true marks presence even though true is already the initial value.
		this._multipleArrowsPerValue = multipleArrowsPerValue;
		this._has_multipleArrowsPerValue = true;
	} // -- void setMultipleArrowsPerValue(boolean)

	/**
	 * Sets the value of field 'onlyCircles'. The field 'onlyCircles' has the
	 * following description: Only circles are drawn, no colored cells.
	 * 
	 * 
	 * @param onlyCircles
	 *            the value of field 'onlyCircles'.
	 */
	public void setOnlyCircles(boolean onlyCircles) {
		this._onlyCircles = onlyCircles;
		this._has_onlyCircles = true;
	} // -- void setOnlyCircles(boolean)

	/**
	 * Sets the value of field 'visibleInSpatialDisplay'. The field
	 * 'visibleInSpatialDisplay' has the following description: Specifies if the
	 * layer will be shown in a spatial display
	 * 
	 * 
	 * @param visibleInSpatialDisplay
	 *            the value of field 'visibleInSpatialDisplay'.
	 */
	public void setVisibleInSpatialDisplay(boolean visibleInSpatialDisplay) {
		this._visibleInSpatialDisplay = visibleInSpatialDisplay;
		this._has_visibleInSpatialDisplay = true;
	} // -- void setVisibleInSpatialDisplay(boolean)

	/**
	 * Sets the value of field 'visibleInTimeSeriesDisplay'. The field
	 * 'visibleInTimeSeriesDisplay' has the following description: Specifies if
	 * the layer will be shown in a time series display
	 * 
	 * 
	 * @param visibleInTimeSeriesDisplay
	 *            the value of field 'visibleInTimeSeriesDisplay'.
	 */
	public void setVisibleInTimeSeriesDisplay(boolean visibleInTimeSeriesDisplay) {
		this._visibleInTimeSeriesDisplay = visibleInTimeSeriesDisplay;
		this._has_visibleInTimeSeriesDisplay = true;
	} // -- void setVisibleInTimeSeriesDisplay(boolean)

	/**
	 * Method unmarshalGridPlotDataLayerComplexType.
	 * 
	 * @param reader
	 * @return the unmarshaled
	 * nl.ixvodex.fews.castor.GridPlotDataLayerComplexType
	 */
	public static nl.ixvodex.fews.castor.GridPlotDataLayerComplexType unmarshalGridPlotDataLayerComplexType(
			java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		// Castor returns Object; the cast matches the target class passed in.
		return (nl.ixvodex.fews.castor.GridPlotDataLayerComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(
				nl.ixvodex.fews.castor.GridPlotDataLayerComplexType.class, reader);
	} // -- nl.ixvodex.fews.castor.GridPlotDataLayerComplexType
		// unmarshalGridPlotDataLayerComplexType(java.io.Reader)

	/**
	 * Method validate.
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException {
		// A new Validator per call checks this object against its class descriptor.
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	} // -- void validate()

}
