package nl.ixvodex.fews.castor;

import java.io.Serializable;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * Castor-bound bean for the explorer's display options. All eleven options are primitive booleans,
 * each paired with a _has_ flag, because a boolean cannot be null. Unlike the other classes here,
 * this one has no delete methods. Once a setter has run, its flag stays true for the life of the
 * object; only a new instance brings back the "not set" state.
 */
public class ExplorerOptionsComplexType implements Serializable {
    
    /**
     * Field _legendScale
     */
    private boolean _legendScale;
    
    /**
     * keeps track of state for field: _legendScale
     */
    private boolean _has_legendScale;
    
    /**
     * Field _scaleBar
     */
    private boolean _scaleBar;
    
    /**
     * keeps track of state for field: _scaleBar
     */
    private boolean _has_scaleBar;
    
    /**
     * Field _mapLayersLegend
     */
    private boolean _mapLayersLegend;
    
    /**
     * keeps track of state for field: _mapLayersLegend
     */
    private boolean _has_mapLayersLegend;
    
    /**
     * Field _northArrow
     */
    private boolean _northArrow;
    
    /**
     * keeps track of state for field: _northArrow
     */
    private boolean _has_northArrow;
    
    /**
     * Field _dataOnStations
     */
    private boolean _dataOnStations;
    
    /**
     * keeps track of state for field: _dataOnStations
     */
    private boolean _has_dataOnStations;
    
    /**
     * Field _timeGMT
     */
    private boolean _timeGMT;
    
    /**
     * keeps track of state for field: _timeGMT
     */
    private boolean _has_timeGMT;
    
    /**
     * Field _timeCurrent
     */
    private boolean _timeCurrent;
    
    /**
     * keeps track of state for field: _timeCurrent
     */
    private boolean _has_timeCurrent;
    
    /**
     * Field _timeLastRefresh
     */
    private boolean _timeLastRefresh;
    
    /**
     * keeps track of state for field: _timeLastRefresh
     */
    private boolean _has_timeLastRefresh;
    
    /**
     * Field _statusOfSystem
     */
    private boolean _statusOfSystem;
    
    /**
     * keeps track of state for field: _statusOfSystem
     */
    private boolean _has_statusOfSystem;
    
    /**
     * Field _mouseCoordinates
     */
    private boolean _mouseCoordinates;
    
    /**
     * keeps track of state for field: _mouseCoordinates
     */
    private boolean _has_mouseCoordinates;
    
    /**
     * Field _userName
     */
    private boolean _userName;
    
    /**
     * keeps track of state for field: _userName
     */
    private boolean _has_userName;
    
    /**
     * Field _description
     */
    private String _description;
    
    
      //----------------/
     //- Constructors -/
    //----------------/
    
    public ExplorerOptionsComplexType() {
        // A new instance has every option false and every presence flag false. _description is
        // null until set.
        super();
    }
    
    
      //-----------/
     //- Methods -/
    //-----------/
    
    /**
     * Returns the value of field 'dataOnStations'.
     * 
     * @return boolean
     * @return the value of field 'dataOnStations'.
     */
    public boolean getDataOnStations()
    {
        // This getter and the other boolean getters below return false both for an option never
        // set and for one set to false. Use the matching has method to tell them apart.
        return this._dataOnStations;
    } //-- boolean getDataOnStations()

    /**
     * Returns the value of field 'description'.
     * 
     * @return String
     * @return the value of field 'description'.
     */
    public String getDescription()
    {
        return this._description;
    } //-- java.lang.String getDescription()

    /**
     * Returns the value of field 'legendScale'.
     * 
     * @return boolean
     * @return the value of field 'legendScale'.
     */
    public boolean getLegendScale()
    {
        return this._legendScale;
    } //-- boolean getLegendScale()

    /**
     * Returns the value of field 'mapLayersLegend'.
     * 
     * @return boolean
     * @return the value of field 'mapLayersLegend'.
     */
    public boolean getMapLayersLegend()
    {
        return this._mapLayersLegend;
    } //-- boolean getMapLayersLegend()

    /**
     * Returns the value of field 'mouseCoordinates'.
     * 
     * @return boolean
     * @return the value of field 'mouseCoordinates'.
     */
    public boolean getMouseCoordinates()
    {
        return this._mouseCoordinates;
    } //-- boolean getMouseCoordinates()

    /**
     * Returns the value of field 'northArrow'.
     * 
     * @return boolean
     * @return the value of field 'northArrow'.
     */
    public boolean getNorthArrow()
    {
        return this._northArrow;
    } //-- boolean getNorthArrow()

    /**
     * Returns the value of field 'scaleBar'.
     * 
     * @return boolean
     * @return the value of field 'scaleBar'.
     */
    public boolean getScaleBar()
    {
        return this._scaleBar;
    } //-- boolean getScaleBar()

    /**
     * Returns the value of field 'statusOfSystem'.
     * 
     * @return boolean
     * @return the value of field 'statusOfSystem'.
     */
    public boolean getStatusOfSystem()
    {
        return this._statusOfSystem;
    } //-- boolean getStatusOfSystem()

    /**
     * Returns the value of field 'timeCurrent'.
     * 
     * @return boolean
     * @return the value of field 'timeCurrent'.
     */
    public boolean getTimeCurrent()
    {
        return this._timeCurrent;
    } //-- boolean getTimeCurrent()

    /**
     * Returns the value of field 'timeGMT'.
     * 
     * @return boolean
     * @return the value of field 'timeGMT'.
     */
    public boolean getTimeGMT()
    {
        return this._timeGMT;
    } //-- boolean getTimeGMT()

    /**
     * Returns the value of field 'timeLastRefresh'.
     * 
     * @return boolean
     * @return the value of field 'timeLastRefresh'.
     */
    public boolean getTimeLastRefresh()
    {
        return this._timeLastRefresh;
    } //-- boolean getTimeLastRefresh()

    /**
     * Returns the value of field 'userName'.
     * 
     * @return boolean
     * @return the value of field 'userName'.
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
     * @return boolean
     */
    public boolean hasDataOnStations()
    {
        // This and the has methods below are false on a fresh instance. Each becomes true on the
        // first call to its setter, and with no delete method it never goes back to false.
        return this._has_dataOnStations;
    } //-- boolean hasDataOnStations()

    /**
     * Method hasLegendScale
     * 
     * 
     * 
     * @return boolean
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
     * @return boolean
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
     * @return boolean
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
     * @return boolean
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
     * @return boolean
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
     * @return boolean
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
     * @return boolean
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
     * @return boolean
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
     * @return boolean
     */
    public boolean hasTimeLastRefresh()
    {
        return this._has_timeLastRefresh;
    } //-- boolean hasTimeLastRefresh()

    /**
     * Method hasUserName
     * 
     * 
     * 
     * @return boolean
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
     * @return boolean
     */
    public boolean isValid()
    {
        try {
            // Any ValidationException is swallowed and reported as false, so the reason is lost.
            // Call validate() directly to see it.
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    } //-- boolean isValid()

    /**
     * Method marshal
     * 
     * @param out
     */
    public void marshal(java.io.Writer out)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Marshaller.marshal is static and uses this class's descriptor. The declared
        // ValidationException means writing can fail on content that does not pass validation.
        Marshaller.marshal(this, out);
    } //-- void marshal(java.io.Writer)

    /**
     * Method marshal
     * 
     * @param handler
     */
    public void marshal(org.xml.sax.ContentHandler handler)
        throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Same as the Writer form, but the document goes out as SAX events to handler.
        Marshaller.marshal(this, handler);
    } //-- void marshal(org.xml.sax.ContentHandler)

    /**
     * Sets the value of field 'dataOnStations'.
     * 
     * @param dataOnStations the value of field 'dataOnStations'.
     */
    public void setDataOnStations(boolean dataOnStations)
    {
        this._dataOnStations = dataOnStations;
        // The flag is set whatever the value, so an explicit false counts as present. Every
        // boolean setter below follows the same pattern.
        this._has_dataOnStations = true;
    } //-- void setDataOnStations(boolean)

    /**
     * Sets the value of field 'description'.
     * 
     * @param description the value of field 'description'.
     */
    public void setDescription(String description)
    {
        // Stores null as given; description has no presence flag and no default.
        this._description = description;
    } //-- void setDescription(java.lang.String)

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
     * @param mouseCoordinates the value of field 'mouseCoordinates'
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
     * @param reader
     * @return ExplorerOptionsComplexType
     */
    public static ExplorerOptionsComplexType unmarshalExplorerOptionsComplexType(
            java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Reads one whole document from reader into a new instance. Failures surface as
        // MarshalException or ValidationException; the reader is not closed here.
        return (ExplorerOptionsComplexType) Unmarshaller.unmarshal(ExplorerOptionsComplexType.class, reader);
    } //-- ExplorerOptionsComplexType unmarshalExplorerOptionsComplexType(java.io.Reader)

    /**
     * Method validate
     * 
     */
    public void validate()
        throws org.exolab.castor.xml.ValidationException
    {
        Validator validator = new Validator();
        // A new Validator is made on each call, so validate() keeps no state between calls.
        validator.validate(this);
    } //-- void validate()
    
}
