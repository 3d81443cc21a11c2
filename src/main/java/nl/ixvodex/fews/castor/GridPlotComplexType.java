/*
 * Holds one grid plot's settings as a plain mutable bean: strings for ids, names and colours,
 * nested objects for choices, logo, geo map, slider range and workflow, two ordered lists, and
 * four primitive values. Because an int or boolean field cannot be null, each of those four
 * carries a companion flag: its setter stores the value and raises the flag, and its delete method
 * lowers only the flag. Callers should ask the matching has method before trusting a primitive
 * getter. No setter checks its argument, and there is no synchronization, so one instance should
 * not be written from several threads at once.
 */
package nl.ixvodex.fews.castor;

/**
 * Class GridPlotComplexType.
 * 
 * Bound through GridPlotComplexTypeDescriptor; fields and XML names follow the descriptor.
 */
public class GridPlotComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _id.
     */
    private java.lang.String _id;

    /**
     * Field _name.
     */
    private java.lang.String _name;

    /**
     * Field _description.
     */
    private java.lang.String _description;

    /**
     * Field _mapExtentId.
     */
    private java.lang.String _mapExtentId;

    /**
     * Field _displayGroupPlotId.
     */
    private java.lang.String _displayGroupPlotId;

    /**
     * Field _dataFeedId.
     */
    private java.lang.String _dataFeedId;

    /**
     * Field _gridPlotComplexTypeChoice.
     */
    private GridPlotComplexTypeChoice _gridPlotComplexTypeChoice;

    /**
     * Field _logo.
     */
    private LogoComplexType _logo;

    /**
     * Field _showThumbnailsPanel.
     */
    private boolean _showThumbnailsPanel;

    /**
     * keeps track of state for field: _showThumbnailsPanel
     */
    private boolean _has_showThumbnailsPanel;

    /**
     * Field _numberOfRecentForecasts.
     */
    private int _numberOfRecentForecasts;

    /**
     * keeps track of state for field: _numberOfRecentForecasts
     */
    private boolean _has_numberOfRecentForecasts;

    /**
     * Field _gapBetweenThumbnails.
     */
    private int _gapBetweenThumbnails;

    /**
     * keeps track of state for field: _gapBetweenThumbnails
     */
    private boolean _has_gapBetweenThumbnails;

    /**
     * Field _movieFrameDurationMillis.
     */
    private int _movieFrameDurationMillis;

    /**
     * keeps track of state for field: _movieFrameDurationMillis
     */
    private boolean _has_movieFrameDurationMillis;

    /**
     * Field _gridPlotComplexTypeChoice2.
     */
    private GridPlotComplexTypeChoice2 _gridPlotComplexTypeChoice2;

    /**
     * The aggregation choice (moving average or accumulation time spans, accumulation time steps,
     * hideLastValueCheckBox).
     */
    private GridPlotComplexTypeChoice3 _gridPlotComplexTypeChoice3;

    /**
     * Field _locationFilterAttributeIdList.
     */
    private java.util.ArrayList _locationFilterAttributeIdList;

    /**
     * Field _gridPlotLegendChoice.
     */
    private GridPlotLegendChoice _gridPlotLegendChoice;

    /**
     * Field _modifiedColor.
     */
    private java.lang.String _modifiedColor;

    /**
     * Field _classBreaksChoiceList.
     */
    private java.util.ArrayList _classBreaksChoiceList;

    /**
     * Field _arrowClassBreaksChoice.
     */
    private ArrowClassBreaksChoice _arrowClassBreaksChoice;

    /**
     * Field _absoluteDifferenceClassBreaksId.
     */
    private java.lang.String _absoluteDifferenceClassBreaksId;

    /**
     * Field _relativeDifferenceClassBreaksId.
     */
    private java.lang.String _relativeDifferenceClassBreaksId;

    /**
     * Field _contourLinesColor.
     */
    private java.lang.String _contourLinesColor;

    /**
     * Field _verticalSliderRange.
     */
    private VerticalSliderRangeComplexType _verticalSliderRange;

    /**
     * Field _geoMap.
     */
    private GeoMapComplexType _geoMap;

    /**
     * Field _workflow.
     */
    private GridPlotWorkflowComplexType _workflow;


      //----------------/
     //- Constructors -/
    //----------------/

    public GridPlotComplexType() {
        // Both lists are created up front so the add methods, counts and array getters never meet
        // a null list; a new object reports a count of 0 and returns empty arrays.
        super();
        this._locationFilterAttributeIdList = new java.util.ArrayList();
        this._classBreaksChoiceList = new java.util.ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public void addClassBreaksChoice(final ClassBreaksChoice vClassBreaksChoice) throws java.lang.IndexOutOfBoundsException {
        // Appends at the end, keeping insertion order; duplicates and null entries are kept, since
        // ArrayList allows both.
        this._classBreaksChoiceList.add(vClassBreaksChoice);
    }

    public void addLocationFilterAttributeId(final java.lang.String vLocationFilterAttributeId) throws java.lang.IndexOutOfBoundsException {
        // Same append rule as the class-break list: ids stay in the order added and repeats are
        // not removed.
        this._locationFilterAttributeIdList.add(vLocationFilterAttributeId);
    }

    public void deleteGapBetweenThumbnails() {
        // Only the flag is cleared; the stored number stays. After setGapBetweenThumbnails(5) then
        // this call, hasGapBetweenThumbnails() is false but getGapBetweenThumbnails() still
        // returns 5.
        this._has_gapBetweenThumbnails= false;
    }

    public void deleteMovieFrameDurationMillis() {
        // As with the gap, the old duration remains readable through the getter; only
        // hasMovieFrameDurationMillis() changes, to false.
        this._has_movieFrameDurationMillis= false;
    }

    public void deleteNumberOfRecentForecasts() {
        // Lowers the presence flag and leaves the last forecast count in the field.
        this._has_numberOfRecentForecasts= false;
    }

    public void deleteShowThumbnailsPanel() {
        // Lowers the presence flag; getShowThumbnailsPanel() keeps returning whatever was last
        // set.
        this._has_showThumbnailsPanel= false;
    }

    public java.lang.String getAbsoluteDifferenceClassBreaksId() {
        return this._absoluteDifferenceClassBreaksId;
    }

    public ArrowClassBreaksChoice getArrowClassBreaksChoice() {
        return this._arrowClassBreaksChoice;
    }

    public ClassBreaksChoice[] getClassBreaksChoice() {
        // A zero-length typed array is passed so toArray allocates a new array of exactly the
        // list's size with runtime type ClassBreaksChoice[], which is what lets the cast succeed.
        // With three entries added, the result has length 3.
        ClassBreaksChoice[] array = new ClassBreaksChoice[0];
        // The array is fresh on each call, so replacing its slots does not change the list, though
        // the element objects themselves are shared.
        return (ClassBreaksChoice[]) this._classBreaksChoiceList.toArray(array);
    }

    public int getClassBreaksChoiceCount() {
        // Equals the length of the array from getClassBreaksChoice(), without building that array.
        return this._classBreaksChoiceList.size();
    }

    public java.lang.String getContourLinesColor() {
        return this._contourLinesColor;
    }

    public java.lang.String getDataFeedId() {
        return this._dataFeedId;
    }

    public java.lang.String getDescription() {
        return this._description;
    }

    public java.lang.String getDisplayGroupPlotId() {
        return this._displayGroupPlotId;
    }

    public int getGapBetweenThumbnails() {
        // Returns 0 when never set, because that is the int default; only
        // hasGapBetweenThumbnails() tells an unset value apart from an explicit 0.
        return this._gapBetweenThumbnails;
    }

    public GeoMapComplexType getGeoMap() {
        return this._geoMap;
    }

    public GridPlotComplexTypeChoice getGridPlotComplexTypeChoice() {
        return this._gridPlotComplexTypeChoice;
    }

    public GridPlotComplexTypeChoice2 getGridPlotComplexTypeChoice2() {
        return this._gridPlotComplexTypeChoice2;
    }

    public GridPlotLegendChoice getGridPlotLegendChoice() {
        return this._gridPlotLegendChoice;
    }

    public java.lang.String getId() {
        return this._id;
    }

    public java.lang.String[] getLocationFilterAttributeId() {
        // Same copying scheme as getClassBreaksChoice: a new String[] sized to the list,
        // independent of later adds.
        java.lang.String[] array = new java.lang.String[0];
        return (java.lang.String[]) this._locationFilterAttributeIdList.toArray(array);
    }

    public LogoComplexType getLogo() {
        return this._logo;
    }

    public java.lang.String getMapExtentId() {
        return this._mapExtentId;
    }

    public java.lang.String getModifiedColor() {
        return this._modifiedColor;
    }

    public int getMovieFrameDurationMillis() {
        // Reads 0 if never set; check hasMovieFrameDurationMillis() first.
        return this._movieFrameDurationMillis;
    }

    public java.lang.String getName() {
        return this._name;
    }

    public int getNumberOfRecentForecasts() {
        // Reads 0 if never set; check hasNumberOfRecentForecasts() first.
        return this._numberOfRecentForecasts;
    }

    public java.lang.String getRelativeDifferenceClassBreaksId() {
        return this._relativeDifferenceClassBreaksId;
    }

    public boolean getShowThumbnailsPanel() {
        // Reads false if never set, which looks the same as an explicit false;
        // hasShowThumbnailsPanel() separates the two.
        return this._showThumbnailsPanel;
    }

    public VerticalSliderRangeComplexType getVerticalSliderRange() {
        return this._verticalSliderRange;
    }

    public GridPlotWorkflowComplexType getWorkflow() {
        return this._workflow;
    }

    public boolean hasGapBetweenThumbnails() {
        return this._has_gapBetweenThumbnails;
    }

    public boolean hasMovieFrameDurationMillis() {
        return this._has_movieFrameDurationMillis;
    }

    public boolean hasNumberOfRecentForecasts() {
        return this._has_numberOfRecentForecasts;
    }

    public boolean hasShowThumbnailsPanel() {
        return this._has_showThumbnailsPanel;
    }

    /**
     * Like every object setter here, the argument is stored as given; passing null clears the
     * field and nothing is validated.
     */
    public void setAbsoluteDifferenceClassBreaksId(final java.lang.String absoluteDifferenceClassBreaksId) {
        this._absoluteDifferenceClassBreaksId = absoluteDifferenceClassBreaksId;
    }

    public void setArrowClassBreaksChoice(final ArrowClassBreaksChoice arrowClassBreaksChoice) {
        this._arrowClassBreaksChoice = arrowClassBreaksChoice;
    }

    public void setContourLinesColor(final java.lang.String contourLinesColor) {
        this._contourLinesColor = contourLinesColor;
    }

    public void setDataFeedId(final java.lang.String dataFeedId) {
        this._dataFeedId = dataFeedId;
    }

    public void setDescription(final java.lang.String description) {
        this._description = description;
    }

    public void setDisplayGroupPlotId(final java.lang.String displayGroupPlotId) {
        this._displayGroupPlotId = displayGroupPlotId;
    }

    public void setGapBetweenThumbnails(final int gapBetweenThumbnails) {
        this._gapBetweenThumbnails = gapBetweenThumbnails;
        // The flag is raised even for 0, so setGapBetweenThumbnails(0) leaves
        // hasGapBetweenThumbnails() true and the getter returning 0.
        this._has_gapBetweenThumbnails = true;
    }

    public void setGeoMap(final GeoMapComplexType geoMap) {
        this._geoMap = geoMap;
    }

    public void setGridPlotComplexTypeChoice(final GridPlotComplexTypeChoice gridPlotComplexTypeChoice) {
        this._gridPlotComplexTypeChoice = gridPlotComplexTypeChoice;
    }

    public void setGridPlotComplexTypeChoice2(final GridPlotComplexTypeChoice2 gridPlotComplexTypeChoice2) {
        this._gridPlotComplexTypeChoice2 = gridPlotComplexTypeChoice2;
    }

    public GridPlotComplexTypeChoice3 getGridPlotComplexTypeChoice3() {
        return this._gridPlotComplexTypeChoice3;
    }

    public void setGridPlotComplexTypeChoice3(final GridPlotComplexTypeChoice3 gridPlotComplexTypeChoice3) {
        // Stores the reference directly; passing null removes the aggregation choice and makes the
        // getter return null.
        this._gridPlotComplexTypeChoice3 = gridPlotComplexTypeChoice3;
    }

    public void setGridPlotLegendChoice(final GridPlotLegendChoice gridPlotLegendChoice) {
        this._gridPlotLegendChoice = gridPlotLegendChoice;
    }

    public void setId(final java.lang.String id) {
        this._id = id;
    }

    public void setLogo(final LogoComplexType logo) {
        this._logo = logo;
    }

    public void setMapExtentId(final java.lang.String mapExtentId) {
        this._mapExtentId = mapExtentId;
    }

    public void setModifiedColor(final java.lang.String modifiedColor) {
        this._modifiedColor = modifiedColor;
    }

    public void setMovieFrameDurationMillis(final int movieFrameDurationMillis) {
        this._movieFrameDurationMillis = movieFrameDurationMillis;
        // Raises the presence flag along with the value; a later deleteMovieFrameDurationMillis()
        // lowers it again.
        this._has_movieFrameDurationMillis = true;
    }

    public void setName(final java.lang.String name) {
        this._name = name;
    }

    public void setNumberOfRecentForecasts(final int numberOfRecentForecasts) {
        this._numberOfRecentForecasts = numberOfRecentForecasts;
        // Value and flag are set together, so any count, including 0 or a negative number, counts
        // as present.
        this._has_numberOfRecentForecasts = true;
    }

    public void setRelativeDifferenceClassBreaksId(final java.lang.String relativeDifferenceClassBreaksId) {
        this._relativeDifferenceClassBreaksId = relativeDifferenceClassBreaksId;
    }

    public void setShowThumbnailsPanel(final boolean showThumbnailsPanel) {
        this._showThumbnailsPanel = showThumbnailsPanel;
        // Marks the flag present for both true and false; without this step a stored false could
        // not be told apart from an unset one.
        this._has_showThumbnailsPanel = true;
    }

    public void setVerticalSliderRange(final VerticalSliderRangeComplexType verticalSliderRange) {
        this._verticalSliderRange = verticalSliderRange;
    }

    public void setWorkflow(final GridPlotWorkflowComplexType workflow) {
        // Stores the workflow reference as given; the object is shared with the caller, not
        // copied.
        this._workflow = workflow;
    }

}
