package nl.ixvodex.fews.castor;

/**
 * Class PanelLayoutComplexTypeChoiceItem.
 * 
 */
public class PanelLayoutComplexTypeChoiceItem implements java.io.Serializable {

    /** Field _locationListLayout. */
    private LocationListLayoutComplexType _locationListLayout;

    /** Field _tableLayout. */
    private TableLayoutComplexType _tableLayout;


    /**
     * Holds two layout alternatives, and both start as null. Nothing in this class stops both from
     * being set at once.
     */
    public PanelLayoutComplexTypeChoiceItem() {
        super();
    }


    /**
     * Returns the value of field 'locationListLayout'.
     * 
     * @return the value of field 'LocationListLayout'.
     */
    public LocationListLayoutComplexType getLocationListLayout() {
        return this._locationListLayout;
    }

    /**
     * Returns the value of field 'tableLayout'.
     * 
     * @return the value of field 'TableLayout'.
     */
    public TableLayoutComplexType getTableLayout() {
        return this._tableLayout;
    }

    /**
     * Sets the value of field 'locationListLayout'.
     * 
     * @param locationListLayout the value of field
     * 'locationListLayout'.
     */
    public void setLocationListLayout(LocationListLayoutComplexType locationListLayout) {
        // Setting this does not clear tableLayout.
        this._locationListLayout = locationListLayout;
    }

    /**
     * Sets the value of field 'tableLayout'.
     * 
     * @param tableLayout the value of field 'tableLayout'.
     */
    public void setTableLayout(TableLayoutComplexType tableLayout) {
        // Setting this does not clear locationListLayout.
        this._tableLayout = tableLayout;
    }

}
