package nl.ixvodex.fews.castor;

/**
 * Class ProductComplexType.
 */
public class ProductComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _editPermission;

    private nl.ixvodex.fews.castor.TimeSpanComplexType _expiryTime;

    private java.lang.String _id;

    private java.lang.String _name;

    private nl.ixvodex.fews.castor.TimeSeriesFilterComplexType _timeSeriesFilter;

    private java.lang.String _viewPermission;


      //----------------/
     //- Constructors -/
    //----------------/

    public ProductComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.ProductComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'editPermission'.
     * 
     * @return the value of field 'EditPermission'.
     */
    public java.lang.String getEditPermission(
    ) {
        return this._editPermission;
    }

    /**
     * Returns the value of field 'expiryTime'.
     * 
     * @return the value of field 'ExpiryTime'.
     */
    public nl.ixvodex.fews.castor.TimeSpanComplexType getExpiryTime(
    ) {
        return this._expiryTime;
    }

    /**
     * Returns the value of field 'id'.
     * 
     * @return the value of field 'Id'.
     */
    public java.lang.String getId(
    ) {
        return this._id;
    }

    /**
     * Returns the value of field 'name'.
     * 
     * @return the value of field 'Name'.
     */
    public java.lang.String getName(
    ) {
        return this._name;
    }

    /**
     * Returns the value of field 'timeSeriesFilter'.
     * 
     * @return the value of field 'TimeSeriesFilter'.
     */
    public nl.ixvodex.fews.castor.TimeSeriesFilterComplexType getTimeSeriesFilter(
    ) {
        return this._timeSeriesFilter;
    }

    /**
     * Returns the value of field 'viewPermission'.
     * 
     * @return the value of field 'ViewPermission'.
     */
    public java.lang.String getViewPermission(
    ) {
        return this._viewPermission;
    }

    /**
     * Sets the value of field 'editPermission'.
     * 
     * @param editPermission the value of field 'editPermission'.
     */
    public void setEditPermission(
            final java.lang.String editPermission) {
        this._editPermission = editPermission;
    }

    /**
     * Sets the value of field 'expiryTime'.
     * 
     * @param expiryTime the value of field 'expiryTime'.
     */
    public void setExpiryTime(
            final nl.ixvodex.fews.castor.TimeSpanComplexType expiryTime) {
        this._expiryTime = expiryTime;
    }

    /**
     * Sets the value of field 'id'.
     * 
     * @param id the value of field 'id'.
     */
    public void setId(
            final java.lang.String id) {
        this._id = id;
    }

    /**
     * Sets the value of field 'name'.
     * 
     * @param name the value of field 'name'.
     */
    public void setName(
            final java.lang.String name) {
        this._name = name;
    }

    /**
     * Sets the value of field 'timeSeriesFilter'.
     * 
     * @param timeSeriesFilter the value of field 'timeSeriesFilter'.
     */
    public void setTimeSeriesFilter(
            final nl.ixvodex.fews.castor.TimeSeriesFilterComplexType timeSeriesFilter) {
        this._timeSeriesFilter = timeSeriesFilter;
    }

    /**
     * Sets the value of field 'viewPermission'.
     * 
     * @param viewPermission the value of field 'viewPermission'.
     */
    public void setViewPermission(
            final java.lang.String viewPermission) {
        this._viewPermission = viewPermission;
    }

}
