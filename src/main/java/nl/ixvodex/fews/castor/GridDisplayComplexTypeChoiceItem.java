package nl.ixvodex.fews.castor;

/**
 * Class GridDisplayComplexTypeChoiceItem.
 */
public class GridDisplayComplexTypeChoiceItem implements java.io.Serializable {

    // Field _gridPlotGroup
    private GridPlotGroupComplexType _gridPlotGroup;

    // Field _gridPlotGroupId
    private String _gridPlotGroupId;

    //----------------/
    //- Constructors -/
    //----------------/
    public GridDisplayComplexTypeChoiceItem() {
        // The two fields are alternatives of one XML choice, as set in its descriptor. Neither
        // setter clears the other field, so setting both gives an object that fails validation.
        super();
    } //-> GridDisplayComplexTypeChoiceItem()

    //-----------/
    //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'gridPlotGroup'.
     *
     * @return the value of field 'gridPlotGroup'.
     */
    public GridPlotGroupComplexType getGridPlotGroup() {
        return _gridPlotGroup;
    } //-> GridPlotGroupComplexType getGridPlotGroup()

    /**
     * Returns the value of field 'gridPlotGroupId'.
     *
     * @return the value of field 'gridPlotGroupId'.
     */
    public String getGridPlotGroupId() {
        return _gridPlotGroupId;
    } //-> String getGridPlotGroupId()

    /**
     * Sets the value of field 'gridPlotGroup'.
     *
     * @param gridPlotGroup
     *         the value of field 'gridPlotGroup'.
     */
    public void setGridPlotGroup(final GridPlotGroupComplexType gridPlotGroup) {
        // Stores the reference as given; null clears this alternative.
        _gridPlotGroup = gridPlotGroup;
    } //-> void setGridPlotGroup(GridPlotGroupComplexType)

    /**
     * Sets the value of field 'gridPlotGroupId'.
     *
     * @param gridPlotGroupId
     *         the value of field 'gridPlotGroupId'.
     */
    public void setGridPlotGroupId(final String gridPlotGroupId) {
        // Stores the id as given, with no checks here. Its length limits are applied only when the
        // object is validated.
        _gridPlotGroupId = gridPlotGroupId;
    } //-> void setGridPlotGroupId(String)

}
