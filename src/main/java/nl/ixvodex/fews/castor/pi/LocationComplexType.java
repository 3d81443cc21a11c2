package nl.ixvodex.fews.castor.pi;

/**
 * Class LocationComplexType.
 */
public class LocationComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * The name of the location, e.g. the station name of a
     * monitoring station (for example: obs or EB2). This name has
     * the same locationName as in series definitions
     */
    private java.lang.String _stationName;

    /**
     * The long name of the station
     */
    private java.lang.String _longName;

    /**
     * The x coordinate of the station
     */
    private double _x;

    /**
     * keeps track of state for field: _x
     */
    private boolean _has_x;

    /**
     * The y coordinate of the station
     */
    private double _y;

    /**
     * keeps track of state for field: _y
     */
    private boolean _has_y;

    /**
     * The z coordinate of the station
     */
    private double _z;

    /**
     * keeps track of state for field: _z
     */
    private boolean _has_z;

    /**
     * The location type
     */
    private java.lang.String _locationType;

    /**
     * The optional comment
     */
    private java.lang.String _comment;


      //----------------/
     //- Constructors -/
    //----------------/

    public LocationComplexType() {
        // All strings start null, and x, y and z start at 0.0 with their presence flags false.
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method deleteZ
     */
    public void deleteZ()
    {
        // Only the z flag is cleared, and getZ still returns the last value. x and y have no
        // matching delete, so once set they stay present.
        this._has_z= false;
    }

    /**
     * Returns the value of field 'comment'. The field 'comment' has
     * the following description: The optional comment
     * 
     * @return the value of field 'Comment'.
     */
    public java.lang.String getComment()
    {
        return this._comment;
    }

    /**
     * Returns the value of field 'locationType'. The field
     * 'locationType' has the following description: The location
     * type
     * 
     * @return the value of field 'LocationType'.
     */
    public java.lang.String getLocationType()
    {
        return this._locationType;
    }

    /**
     * Returns the value of field 'longName'. The field 'longName'
     * has the following description: The long name of the station
     * 
     * @return the value of field 'LongName'.
     */
    public java.lang.String getLongName()
    {
        return this._longName;
    }

    /**
     * Returns the value of field 'stationName'. The field
     * 'stationName' has the following description: The name of the
     * location, e.g. the station name of a monitoring station (for
     * example: obs or EB2). This name has the same locationName as
     * in series definitions
     * 
     * @return the value of field 'StationName'.
     */
    public java.lang.String getStationName()
    {
        return this._stationName;
    }

    /**
     * Returns the value of field 'x'. The field 'x' has the
     * following description: The x coordinate of the station
     * 
     * @return the value of field 'X'.
     */
    public double getX()
    {
        // Returns 0.0 when x was never set; hasX tells that apart from a real 0.0.
        return this._x;
    }

    /**
     * Returns the value of field 'y'. The field 'y' has the
     * following description: The y coordinate of the station
     * 
     * @return the value of field 'Y'.
     */
    public double getY()
    {
        // Returns 0.0 when y was never set; hasY tells that apart from a real 0.0.
        return this._y;
    }

    /**
     * Returns the value of field 'z'. The field 'z' has the
     * following description: The z coordinate of the station
     * 
     * @return the value of field 'Z'.
     */
    public double getZ()
    {
        // Returns 0.0 when z was never set or after deleteZ; check hasZ first.
        return this._z;
    }

    /**
     * Method hasX
     */
    public boolean hasX()
    {
        return this._has_x;
    }

    /**
     * Method hasY
     */
    public boolean hasY()
    {
        return this._has_y;
    }

    /**
     * Method hasZ
     */
    public boolean hasZ()
    {
        return this._has_z;
    }

    /**
     * Method isValid
     */
    public boolean isValid()
    {
        try {
            // Any ValidationException becomes false and its message is lost; call validate for the
            // reason.
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Method marshal
     * 
     * @param out
     */
    public void marshal(final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Castor resolves the descriptor from the runtime class, so a Location passed here is
        // written with its locationId too.
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    /**
     * Method marshal
     * 
     * @param handler
     */
    public void marshal(final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value of field 'comment'. The field 'comment' has
     * the following description: The optional comment
     * 
     * @param comment the value of field 'comment'.
     */
    public void setComment(final java.lang.String comment)
    {
        this._comment = comment;
    }

    /**
     * Sets the value of field 'locationType'. The field
     * 'locationType' has the following description: The location
     * type
     * 
     * @param locationType the value of field 'locationType'.
     */
    public void setLocationType(final java.lang.String locationType)
    {
        this._locationType = locationType;
    }

    /**
     * Sets the value of field 'longName'. The field 'longName' has
     * the following description: The long name of the station
     * 
     * @param longName the value of field 'longName'.
     */
    public void setLongName(final java.lang.String longName)
    {
        this._longName = longName;
    }

    /**
     * Sets the value of field 'stationName'. The field
     * 'stationName' has the following description: The name of the
     * location, e.g. the station name of a monitoring station (for
     * example: obs or EB2). This name has the same locationName as
     * in series definitions
     * 
     * @param stationName the value of field 'stationName'.
     */
    public void setStationName(final java.lang.String stationName)
    {
        // Stored as given, including null. No check against the names in series definitions is
        // made here.
        this._stationName = stationName;
    }

    /**
     * Sets the value of field 'x'. The field 'x' has the following
     * description: The x coordinate of the station
     * 
     * @param x the value of field 'x'.
     */
    public void setX(final double x)
    {
        this._x = x;
        // Every call marks x present, also when x is 0.0.
        this._has_x = true;
    }

    /**
     * Sets the value of field 'y'. The field 'y' has the following
     * description: The y coordinate of the station
     * 
     * @param y the value of field 'y'.
     */
    public void setY(final double y)
    {
        this._y = y;
        this._has_y = true;
    }

    /**
     * Sets the value of field 'z'. The field 'z' has the following
     * description: The z coordinate of the station
     * 
     * @param z the value of field 'z'.
     */
    public void setZ(final double z)
    {
        this._z = z;
        // Every call marks z present, also after deleteZ.
        this._has_z = true;
    }

    /**
     * Method unmarshalLocationComplexType
     * 
     * @param reader
     */
    public static nl.ixvodex.fews.castor.pi.LocationComplexType unmarshalLocationComplexType(final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // The cast holds because the unmarshaller is asked for this exact class.
        return (nl.ixvodex.fews.castor.pi.LocationComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.pi.LocationComplexType.class, reader);
    }

    /**
     * Method validate
     */
    public void validate()
    throws org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        // A fresh Validator per call, so no state carries over between validations.
        validator.validate(this);
    }

}
