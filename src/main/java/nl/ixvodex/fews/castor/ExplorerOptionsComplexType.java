package nl.ixvodex.fews.castor;

/**
 * Bean for the explorer display options, read from and written to XML through Castor. Each option
 * is a primitive boolean paired with a _has_ flag. The description is the only reference field.
 */
public class ExplorerOptionsComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private boolean _legendScale;

    /**
     * The _has_ flag records whether legendScale was ever set, because the primitive alone cannot
     * tell an unset option from an explicit false. Every boolean below is paired the same way.
     */
    private boolean _has_legendScale;

    private boolean _scaleBar;

    private boolean _has_scaleBar;

    private boolean _mapLayersLegend;

    private boolean _has_mapLayersLegend;

    private boolean _northArrow;

    private boolean _has_northArrow;

    private boolean _dataOnStations;

    private boolean _has_dataOnStations;

    private boolean _timeGMT;

    private boolean _has_timeGMT;

    private boolean _timeCurrent;

    private boolean _has_timeCurrent;

    private boolean _timeLastRefresh;

    private boolean _has_timeLastRefresh;

    private boolean _statusOfSystem;

    private boolean _has_statusOfSystem;

    private boolean _mouseCoordinates;

    private boolean _has_mouseCoordinates;

    private boolean _userName;

    private boolean _has_userName;

    private boolean _userGroup;

    private boolean _has_userGroup;

    /**
     * No presence flag here, because null already means the description is absent.
     */
    private String _description;


      //----------------/
     //- Constructors -/
    //----------------/

    public ExplorerOptionsComplexType() {
        // Every option starts false with its flag false, so a new object reports every option as
        // unset.
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public void deleteUserGroup()
    {
        // Clears only the presence flag. _userGroup keeps its last value, so getUserGroup() still
        // returns it; check hasUserGroup() before relying on the getter. This is the only delete
        // method in the class, so every other flag stays set once its setter has run.
        this._has_userGroup= false;
    } //-- void deleteUserGroup() 

    /**
     * Returns the value of field 'dataOnStations'.
     * 
     * @return the value of field 'DataOnStations'.
     */
    public boolean getDataOnStations()
    {
        // Returns false both for an explicit false and for a value that was never set. Use
        // hasDataOnStations() to tell the two apart; every boolean getter here works the same way.
        return this._dataOnStations;
    } //-- boolean getDataOnStations() 

    /**
     * Returns the value of field 'description'.
     * 
     * @return the value of field 'Description'.
     */
    public String getDescription()
    {
        return this._description;
    } //-- String getDescription() 

    /**
     * Returns the value of field 'legendScale'.
     * 
     * @return the value of field 'LegendScale'.
     */
    public boolean getLegendScale()
    {
        return this._legendScale;
    } //-- boolean getLegendScale() 

    /**
     * Returns the value of field 'mapLayersLegend'.
     * 
     * @return the value of field 'MapLayersLegend'.
     */
    public boolean getMapLayersLegend()
    {
        return this._mapLayersLegend;
    } //-- boolean getMapLayersLegend() 

    /**
     * Returns the value of field 'mouseCoordinates'.
     * 
     * @return the value of field 'MouseCoordinates'.
     */
    public boolean getMouseCoordinates()
    {
        return this._mouseCoordinates;
    } //-- boolean getMouseCoordinates() 

    /**
     * Returns the value of field 'northArrow'.
     * 
     * @return the value of field 'NorthArrow'.
     */
    public boolean getNorthArrow()
    {
        return this._northArrow;
    } //-- boolean getNorthArrow() 

    /**
     * Returns the value of field 'scaleBar'.
     * 
     * @return the value of field 'ScaleBar'.
     */
    public boolean getScaleBar()
    {
        return this._scaleBar;
    } //-- boolean getScaleBar() 

    /**
     * Returns the value of field 'statusOfSystem'.
     * 
     * @return the value of field 'StatusOfSystem'.
     */
    public boolean getStatusOfSystem()
    {
        return this._statusOfSystem;
    } //-- boolean getStatusOfSystem() 

    /**
     * Returns the value of field 'timeCurrent'.
     * 
     * @return the value of field 'TimeCurrent'.
     */
    public boolean getTimeCurrent()
    {
        return this._timeCurrent;
    } //-- boolean getTimeCurrent() 

    /**
     * Returns the value of field 'timeGMT'.
     * 
     * @return the value of field 'TimeGMT'.
     */
    public boolean getTimeGMT()
    {
        return this._timeGMT;
    } //-- boolean getTimeGMT() 

    /**
     * Returns the value of field 'timeLastRefresh'.
     * 
     * @return the value of field 'TimeLastRefresh'.
     */
    public boolean getTimeLastRefresh()
    {
        return this._timeLastRefresh;
    } //-- boolean getTimeLastRefresh() 

    /**
     * Returns the value of field 'userGroup'.
     * 
     * @return the value of field 'UserGroup'.
     */
    public boolean getUserGroup()
    {
        return this._userGroup;
    } //-- boolean getUserGroup() 

    /**
     * Returns the value of field 'userName'.
     * 
     * @return the value of field 'UserName'.
     */
    public boolean getUserName()
    {
        return this._userName;
    } //-- boolean getUserName() 

    /**
     * Method hasDataOnStations
     * 
     * 
     * 
     * @return true if at least one DataOnStations has been added
     */
    public boolean hasDataOnStations()
    {
        // True once setDataOnStations has been called, whatever value it was given.
        return this._has_dataOnStations;
    } //-- boolean hasDataOnStations() 

    /**
     * Method hasLegendScale
     * 
     * 
     * 
     * @return true if at least one LegendScale has been added
     */
    public boolean hasLegendScale()
    {
        return this._has_legendScale;
    } //-- boolean hasLegendScale() 

    /**
     * Method hasMapLayersLegend
     * 
     * 
     * 
     * @return true if at least one MapLayersLegend has been added
     */
    public boolean hasMapLayersLegend()
    {
        return this._has_mapLayersLegend;
    } //-- boolean hasMapLayersLegend() 

    /**
     * Method hasMouseCoordinates
     * 
     * 
     * 
     * @return true if at least one MouseCoordinates has been added
     */
    public boolean hasMouseCoordinates()
    {
        return this._has_mouseCoordinates;
    } //-- boolean hasMouseCoordinates() 

    /**
     * Method hasNorthArrow
     * 
     * 
     * 
     * @return true if at least one NorthArrow has been added
     */
    public boolean hasNorthArrow()
    {
        return this._has_northArrow;
    } //-- boolean hasNorthArrow() 

    /**
     * Method hasScaleBar
     * 
     * 
     * 
     * @return true if at least one ScaleBar has been added
     */
    public boolean hasScaleBar()
    {
        return this._has_scaleBar;
    } //-- boolean hasScaleBar() 

    /**
     * Method hasStatusOfSystem
     * 
     * 
     * 
     * @return true if at least one StatusOfSystem has been added
     */
    public boolean hasStatusOfSystem()
    {
        return this._has_statusOfSystem;
    } //-- boolean hasStatusOfSystem() 

    /**
     * Method hasTimeCurrent
     * 
     * 
     * 
     * @return true if at least one TimeCurrent has been added
     */
    public boolean hasTimeCurrent()
    {
        return this._has_timeCurrent;
    } //-- boolean hasTimeCurrent() 

    /**
     * Method hasTimeGMT
     * 
     * 
     * 
     * @return true if at least one TimeGMT has been added
     */
    public boolean hasTimeGMT()
    {
        return this._has_timeGMT;
    } //-- boolean hasTimeGMT() 

    /**
     * Method hasTimeLastRefresh
     * 
     * 
     * 
     * @return true if at least one TimeLastRefresh has been added
     */
    public boolean hasTimeLastRefresh()
    {
        return this._has_timeLastRefresh;
    } //-- boolean hasTimeLastRefresh() 

    /**
     * Method hasUserGroup
     * 
     * 
     * 
     * @return true if at least one UserGroup has been added
     */
    public boolean hasUserGroup()
    {
        return this._has_userGroup;
    } //-- boolean hasUserGroup() 

    /**
     * Method hasUserName
     * 
     * 
     * 
     * @return true if at least one UserName has been added
     */
    public boolean hasUserName()
    {
        return this._has_userName;
    } //-- boolean hasUserName() 

    /**
     * Method isValid
     * 
     * 
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid()
    {
        try {
            // Any ValidationException turns into false and its message is lost. Call validate()
            // directly to learn which rule failed.
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    } //-- boolean isValid() 

    /**
     * Method marshal
     * 
     * 
     * 
     * @param out
     */
    public void marshal(java.io.Writer out)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Declares ValidationException because the Castor marshaller can validate the object
        // before writing it.
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    } //-- void marshal(java.io.Writer) 

    /**
     * Method marshal
     * 
     * 
     * 
     * @param handler
     */
    public void marshal(org.xml.sax.ContentHandler handler)
        throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    } //-- void marshal(org.xml.sax.ContentHandler) 

    /**
     * Sets the value of field 'dataOnStations'.
     * 
     * @param dataOnStations the value of field 'dataOnStations'.
     */
    public void setDataOnStations(boolean dataOnStations)
    {
        this._dataOnStations = dataOnStations;
        // The flag is raised even when the value is false, so an explicit false stays distinct
        // from an unset option. Every boolean setter here does the same.
        this._has_dataOnStations = true;
    } //-- void setDataOnStations(boolean) 

    /**
     * Sets the value of field 'description'.
     * 
     * @param description the value of field 'description'.
     */
    public void setDescription(String description)
    {
        // Passing null clears the description. There is no flag to update.
        this._description = description;
    } //-- void setDescription(String) 

    /**
     * Sets the value of field 'legendScale'.
     * 
     * @param legendScale the value of field 'legendScale'.
     */
    public void setLegendScale(boolean legendScale)
    {
        this._legendScale = legendScale;
        this._has_legendScale = true;
    } //-- void setLegendScale(boolean) 

    /**
     * Sets the value of field 'mapLayersLegend'.
     * 
     * @param mapLayersLegend the value of field 'mapLayersLegend'.
     */
    public void setMapLayersLegend(boolean mapLayersLegend)
    {
        this._mapLayersLegend = mapLayersLegend;
        this._has_mapLayersLegend = true;
    } //-- void setMapLayersLegend(boolean) 

    /**
     * Sets the value of field 'mouseCoordinates'.
     * 
     * @param mouseCoordinates the value of field
     * 'mouseCoordinates'.
     */
    public void setMouseCoordinates(boolean mouseCoordinates)
    {
        this._mouseCoordinates = mouseCoordinates;
        this._has_mouseCoordinates = true;
    } //-- void setMouseCoordinates(boolean) 

    /**
     * Sets the value of field 'northArrow'.
     * 
     * @param northArrow the value of field 'northArrow'.
     */
    public void setNorthArrow(boolean northArrow)
    {
        this._northArrow = northArrow;
        this._has_northArrow = true;
    } //-- void setNorthArrow(boolean) 

    /**
     * Sets the value of field 'scaleBar'.
     * 
     * @param scaleBar the value of field 'scaleBar'.
     */
    public void setScaleBar(boolean scaleBar)
    {
        this._scaleBar = scaleBar;
        this._has_scaleBar = true;
    } //-- void setScaleBar(boolean) 

    /**
     * Sets the value of field 'statusOfSystem'.
     * 
     * @param statusOfSystem the value of field 'statusOfSystem'.
     */
    public void setStatusOfSystem(boolean statusOfSystem)
    {
        this._statusOfSystem = statusOfSystem;
        this._has_statusOfSystem = true;
    } //-- void setStatusOfSystem(boolean) 

    /**
     * Sets the value of field 'timeCurrent'.
     * 
     * @param timeCurrent the value of field 'timeCurrent'.
     */
    public void setTimeCurrent(boolean timeCurrent)
    {
        this._timeCurrent = timeCurrent;
        this._has_timeCurrent = true;
    } //-- void setTimeCurrent(boolean) 

    /**
     * Sets the value of field 'timeGMT'.
     * 
     * @param timeGMT the value of field 'timeGMT'.
     */
    public void setTimeGMT(boolean timeGMT)
    {
        this._timeGMT = timeGMT;
        this._has_timeGMT = true;
    } //-- void setTimeGMT(boolean) 

    /**
     * Sets the value of field 'timeLastRefresh'.
     * 
     * @param timeLastRefresh the value of field 'timeLastRefresh'.
     */
    public void setTimeLastRefresh(boolean timeLastRefresh)
    {
        this._timeLastRefresh = timeLastRefresh;
        this._has_timeLastRefresh = true;
    } //-- void setTimeLastRefresh(boolean) 

    /**
     * Sets the value of field 'userGroup'.
     * 
     * @param userGroup the value of field 'userGroup'.
     */
    public void setUserGroup(boolean userGroup)
    {
        this._userGroup = userGroup;
        this._has_userGroup = true;
    } //-- void setUserGroup(boolean) 

    /**
     * Sets the value of field 'userName'.
     * 
     * @param userName the value of field 'userName'.
     */
    public void setUserName(boolean userName)
    {
        this._userName = userName;
        this._has_userName = true;
    } //-- void setUserName(boolean) 

    /**
     * Method unmarshalExplorerOptionsComplexType
     * 
     * 
     * 
     * @param reader
     * @return the unmarshaled ExplorerOptionsComplexType
     */
    public static ExplorerOptionsComplexType unmarshalExplorerOptionsComplexType(java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // The cast holds because this class is passed to the unmarshaller. A document that does
        // not fit the class raises MarshalException or ValidationException instead.
        return (ExplorerOptionsComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ExplorerOptionsComplexType.class, reader);
    } //-- ExplorerOptionsComplexType unmarshalExplorerOptionsComplexType(java.io.Reader) 

    /**
     * Method validate
     * 
     */
    public void validate()
        throws org.exolab.castor.xml.ValidationException
    {
        // A new Validator is created on every call, so no state carries over between validations.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    } //-- void validate() 

}
