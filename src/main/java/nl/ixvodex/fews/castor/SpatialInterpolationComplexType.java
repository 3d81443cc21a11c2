package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Configuration of spatial interpolation engine parameters
 */
public class SpatialInterpolationComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Interpolation method option
     */
    private nl.ixvodex.fews.castor.types.SpatialInterpolationOptionEnumStringType _interpolationOption;

    /**
     * Spatial interpolation criterium
     */
    private nl.ixvodex.fews.castor.types.InterpolationEnumStringType _interpolationType;

    /**
     * value option
     */
    private nl.ixvodex.fews.castor.types.ValuesEnumStringType _valueOption;

    /**
     * Element containing variogram parameters
     */
    private nl.ixvodex.fews.castor.VariogramComplexType _variogram;

    /**
     * Maximum number of stations involved in the spatial
     * interpolation
     */
    private int _numberOfStations;

    /**
     * keeps track of state for field: _numberOfStations
     */
    private boolean _has_numberOfStations;

    /**
     * Elevation for regressionous refferenxe
     */
    private float _regressionElevation;

    /**
     * keeps track of state for field: _regressionElevation
     */
    private boolean _has_regressionElevation;

    /**
     * Minimum value
     */
    private float _minimumValue;

    /**
     * keeps track of state for field: _minimumValue
     */
    private boolean _has_minimumValue;

    /**
     * Distance geographic parameters
     */
    private nl.ixvodex.fews.castor.DistanceGeographicComplexType _distanceParameters;

    /**
     * Debug settings
     */
    private nl.ixvodex.fews.castor.DebugComplexType _debug;

    /**
     * Holds whether extrapolation is allowed.
     */
    private nl.ixvodex.fews.castor.types.SpatialExtrapolationOptionEnumStringType _extrapolationOption;

    /**
     * Area extension factor
     */
    private float _coordinateScalingFactor = 1.0F;

    /**
     * keeps track of state for field: _coordinateScalingFactor
     */
    private boolean _has_coordinateScalingFactor;

    /**
     * File holding coordiantes of the extended area.
     */
    private java.lang.String _coordinateFile;

    /**
     * Coordinate system to use: 0 = lat/lon, 1 = easting/northing
     */
    private int _coordinateSytem;

    /**
     * keeps track of state for field: _coordinateSytem
     */
    private boolean _has_coordinateSytem;

    /**
     * Invers distance parameter b. Parameter to calculate weigth
     * factors
     */
    private float _inversDistancePower;

    /**
     * keeps track of state for field: _inversDistancePower
     */
    private boolean _has_inversDistancePower;

    /**
     * Search criterium for local by SpatialInterpolator
     */
    private int _searchCriteria = 1;

    /**
     * keeps track of state for field: _searchCriteria
     */
    private boolean _has_searchCriteria;

    /**
     * Search radius for local by SpatialInterpolator
     */
    private float _searchRadius = 1.0E8F;

    /**
     * keeps track of state for field: _searchRadius
     */
    private boolean _has_searchRadius;


      //----------------/
     //- Constructors -/
    //----------------/

    public SpatialInterpolationComplexType() {
        super();
        // New instances start with extrapolation set to "disabled". Unmarshalled XML or
        // setExtrapolationOption may replace it. The other enum and object fields start as null.
        setExtrapolationOption(nl.ixvodex.fews.castor.types.SpatialExtrapolationOptionEnumStringType.valueOf("disabled"));
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method deleteCoordinateScalingFactor.
     */
    public void deleteCoordinateScalingFactor()
    {
        // Only the presence flag is cleared; the stored factor stays. getCoordinateScalingFactor
        // keeps returning the last value, or 1.0 if none was set, so use
        // hasCoordinateScalingFactor to tell absent from set.
        this._has_coordinateScalingFactor= false;
    } //-- void deleteCoordinateScalingFactor() 

    /**
     * Method deleteCoordinateSytem.
     */
    public void deleteCoordinateSytem()
    {
        // Clears only the flag. The getter still returns the old value, or 0 when never set, and 0
        // is also the lat/lon code. Check hasCoordinateSytem before treating a 0 as chosen.
        this._has_coordinateSytem= false;
    } //-- void deleteCoordinateSytem() 

    /**
     * Method deleteInversDistancePower.
     */
    public void deleteInversDistancePower()
    {
        // Clears only the flag. The getter keeps returning the last power, or 0.0 if none was set.
        this._has_inversDistancePower= false;
    } //-- void deleteInversDistancePower() 

    /**
     * Method deleteMinimumValue.
     */
    public void deleteMinimumValue()
    {
        // Clears only the flag. The getter keeps returning the last minimum, or 0.0 if none was
        // set.
        this._has_minimumValue= false;
    } //-- void deleteMinimumValue() 

    /**
     * Method deleteNumberOfStations.
     */
    public void deleteNumberOfStations()
    {
        // Clears only the flag. The getter keeps returning the last count, or 0 if none was set.
        this._has_numberOfStations= false;
    } //-- void deleteNumberOfStations() 

    /**
     * Method deleteRegressionElevation.
     */
    public void deleteRegressionElevation()
    {
        // Clears only the flag. The getter keeps returning the last elevation, or 0.0 if none was
        // set.
        this._has_regressionElevation= false;
    } //-- void deleteRegressionElevation() 

    /**
     * Method deleteSearchCriteria.
     */
    public void deleteSearchCriteria()
    {
        // Clears only the flag. The getter keeps returning the last criterion, or the field
        // default 1 if none was set.
        this._has_searchCriteria= false;
    } //-- void deleteSearchCriteria() 

    /**
     * Method deleteSearchRadius.
     */
    public void deleteSearchRadius()
    {
        // Clears only the flag. The getter keeps returning the last radius, or the field default
        // 1.0E8 if none was set.
        this._has_searchRadius= false;
    } //-- void deleteSearchRadius() 

    /**
     * Returns the value of field 'coordinateFile'. The field
     * 'coordinateFile' has the following description: File holding
     * coordiantes of the extended area.
     * 
     * @return String
     * @return the value of field 'coordinateFile'.
     */
    public java.lang.String getCoordinateFile()
    {
        return this._coordinateFile;
    } //-- java.lang.String getCoordinateFile() 

    /**
     * Returns the value of field 'coordinateScalingFactor'. The
     * field 'coordinateScalingFactor' has the following
     * description: Area extension factor
     * 
     * @return float
     * @return the value of field 'coordinateScalingFactor'.
     */
    public float getCoordinateScalingFactor()
    {
        // Returns 1.0 until a value is set, while hasCoordinateScalingFactor is still false. The
        // default value and the presence flag are independent.
        return this._coordinateScalingFactor;
    } //-- float getCoordinateScalingFactor() 

    /**
     * Returns the value of field 'coordinateSytem'. The field
     * 'coordinateSytem' has the following description: Coordinate
     * system to use: 0 = lat/lon, 1 = easting/northing
     * 
     * @return int
     * @return the value of field 'coordinateSytem'.
     */
    public int getCoordinateSytem()
    {
        // Returns 0 when never set, which matches the lat/lon code in the field description. Only
        // hasCoordinateSytem shows whether 0 was actually chosen.
        return this._coordinateSytem;
    } //-- int getCoordinateSytem() 

    /**
     * Returns the value of field 'debug'.
     * 
     * @return DebugComplexType
     * @return the value of field 'debug'.
     */
    public nl.ixvodex.fews.castor.DebugComplexType getDebug()
    {
        return this._debug;
    } //-- nl.ixvodex.fews.castor.DebugComplexType getDebug() 

    /**
     * Returns the value of field 'distanceParameters'. The field
     * 'distanceParameters' has the following description: Distance
     * geographic parameters
     * 
     * @return DistanceGeographicComplexType
     * @return the value of field 'distanceParameters'.
     */
    public nl.ixvodex.fews.castor.DistanceGeographicComplexType getDistanceParameters()
    {
        return this._distanceParameters;
    } //-- nl.ixvodex.fews.castor.DistanceGeographicComplexType getDistanceParameters() 

    /**
     * Returns the value of field 'extrapolationOption'. The field
     * 'extrapolationOption' has the following description: Holds
     * whether extrapolation is allowed.
     * 
     * @return SpatialExtrapolationOptionEnumStringType
     * @return the value of field 'extrapolationOption'.
     */
    public nl.ixvodex.fews.castor.types.SpatialExtrapolationOptionEnumStringType getExtrapolationOption()
    {
        return this._extrapolationOption;
    } //-- nl.ixvodex.fews.castor.types.SpatialExtrapolationOptionEnumStringType getExtrapolationOption() 

    /**
     * Returns the value of field 'interpolationOption'. The field
     * 'interpolationOption' has the following description:
     * Interpolation method option
     * 
     * @return SpatialInterpolationOptionEnumStringType
     * @return the value of field 'interpolationOption'.
     */
    public nl.ixvodex.fews.castor.types.SpatialInterpolationOptionEnumStringType getInterpolationOption()
    {
        return this._interpolationOption;
    } //-- nl.ixvodex.fews.castor.types.SpatialInterpolationOptionEnumStringType getInterpolationOption() 

    /**
     * Returns the value of field 'interpolationType'. The field
     * 'interpolationType' has the following description: Spatial
     * interpolation criterium
     * 
     * @return InterpolationEnumStringType
     * @return the value of field 'interpolationType'.
     */
    public nl.ixvodex.fews.castor.types.InterpolationEnumStringType getInterpolationType()
    {
        return this._interpolationType;
    } //-- nl.ixvodex.fews.castor.types.InterpolationEnumStringType getInterpolationType() 

    /**
     * Returns the value of field 'inversDistancePower'. The field
     * 'inversDistancePower' has the following description:
     * Invers distance parameter b. Parameter to calculate weigth
     * factors
     * 
     * @return float
     * @return the value of field 'inversDistancePower'.
     */
    public float getInversDistancePower()
    {
        // Returns 0.0 when never set. Check hasInversDistancePower before using this value as a
        // weight exponent.
        return this._inversDistancePower;
    } //-- float getInversDistancePower() 

    /**
     * Returns the value of field 'minimumValue'. The field
     * 'minimumValue' has the following description: Minimum value
     * 
     * @return float
     * @return the value of field 'minimumValue'.
     */
    public float getMinimumValue()
    {
        // Returns 0.0 when never set, which cannot be told apart from a configured minimum of 0.0
        // without hasMinimumValue.
        return this._minimumValue;
    } //-- float getMinimumValue() 

    /**
     * Returns the value of field 'numberOfStations'. The field
     * 'numberOfStations' has the following description: Maximum
     * number of stations involved in the spatial interpolation
     * 
     * @return int
     * @return the value of field 'numberOfStations'.
     */
    public int getNumberOfStations()
    {
        // Returns 0 when never set. A 0 here may mean an unset limit rather than zero stations, so
        // check hasNumberOfStations.
        return this._numberOfStations;
    } //-- int getNumberOfStations() 

    /**
     * Returns the value of field 'regressionElevation'. The field
     * 'regressionElevation' has the following description:
     * Elevation for regressionous refferenxe
     * 
     * @return float
     * @return the value of field 'regressionElevation'.
     */
    public float getRegressionElevation()
    {
        // Returns 0.0 when never set. Only hasRegressionElevation shows whether an elevation was
        // configured.
        return this._regressionElevation;
    } //-- float getRegressionElevation() 

    /**
     * Returns the value of field 'searchCriteria'. The field
     * 'searchCriteria' has the following description: Search
     * criterium for local by SpatialInterpolator
     * 
     * @return int
     * @return the value of field 'searchCriteria'.
     */
    public int getSearchCriteria()
    {
        // Returns the field default 1 when never set, while hasSearchCriteria stays false.
        return this._searchCriteria;
    } //-- int getSearchCriteria() 

    /**
     * Returns the value of field 'searchRadius'. The field
     * 'searchRadius' has the following description: Search radius
     * for local by SpatialInterpolator
     * 
     * @return float
     * @return the value of field 'searchRadius'.
     */
    public float getSearchRadius()
    {
        // Returns the field default 1.0E8 when never set, while hasSearchRadius stays false.
        return this._searchRadius;
    } //-- float getSearchRadius() 

    /**
     * Returns the value of field 'valueOption'. The field
     * 'valueOption' has the following description: value option
     * 
     * @return ValuesEnumStringType
     * @return the value of field 'valueOption'.
     */
    public nl.ixvodex.fews.castor.types.ValuesEnumStringType getValueOption()
    {
        return this._valueOption;
    } //-- nl.ixvodex.fews.castor.types.ValuesEnumStringType getValueOption() 

    /**
     * Returns the value of field 'variogram'. The field
     * 'variogram' has the following description: Element
     * containing variogram parameters
     * 
     * @return VariogramComplexType
     * @return the value of field 'variogram'.
     */
    public nl.ixvodex.fews.castor.VariogramComplexType getVariogram()
    {
        return this._variogram;
    } //-- nl.ixvodex.fews.castor.VariogramComplexType getVariogram() 

    /**
     * Method hasCoordinateScalingFactor.
     * 
     * @return true if CoordinateScalingFactor has been set
     */
    public boolean hasCoordinateScalingFactor()
    {
        // Becomes true only through the setter, even though the field already holds 1.0 from its
        // initialiser.
        return this._has_coordinateScalingFactor;
    } //-- boolean hasCoordinateScalingFactor() 

    /**
     * Method hasCoordinateSytem.
     * 
     * @return true if CoordinateSytem has been set
     */
    public boolean hasCoordinateSytem()
    {
        return this._has_coordinateSytem;
    } //-- boolean hasCoordinateSytem() 

    /**
     * Method hasInversDistancePower.
     * 
     * @return true if InversDistancePower has been set
     */
    public boolean hasInversDistancePower()
    {
        return this._has_inversDistancePower;
    } //-- boolean hasInversDistancePower() 

    /**
     * Method hasMinimumValue.
     * 
     * @return true if MinimumValue has been set
     */
    public boolean hasMinimumValue()
    {
        return this._has_minimumValue;
    } //-- boolean hasMinimumValue() 

    /**
     * Method hasNumberOfStations.
     * 
     * @return true if NumberOfStations has been set
     */
    public boolean hasNumberOfStations()
    {
        return this._has_numberOfStations;
    } //-- boolean hasNumberOfStations() 

    /**
     * Method hasRegressionElevation.
     * 
     * @return true if RegressionElevation has been set
     */
    public boolean hasRegressionElevation()
    {
        return this._has_regressionElevation;
    } //-- boolean hasRegressionElevation() 

    /**
     * Method hasSearchCriteria.
     * 
     * @return true if SearchCriteria has been set
     */
    public boolean hasSearchCriteria()
    {
        return this._has_searchCriteria;
    } //-- boolean hasSearchCriteria() 

    /**
     * Method hasSearchRadius.
     * 
     * @return true if SearchRadius has been set
     */
    public boolean hasSearchRadius()
    {
        return this._has_searchRadius;
    } //-- boolean hasSearchRadius() 

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid()
    {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            // Any validation failure becomes false and the exception detail is dropped. Call
            // validate() directly to learn which constraint failed.
            return false;
        }
        return true;
    } //-- boolean isValid() 

    /**
     * Method marshal.
     * 
     * @param out
     */
    public void marshal(java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Castor writes this object as XML to the writer. A ValidationException aborts marshalling
        // when the content breaks the schema constraints.
        Marshaller.marshal(this, out);
    } //-- void marshal(java.io.Writer) 

    /**
     * Method marshal.
     * 
     * @param handler
     */
    public void marshal(org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // This variant sends the same XML as SAX events to the handler instead of writing text.
        Marshaller.marshal(this, handler);
    } //-- void marshal(org.xml.sax.ContentHandler) 

    /**
     * Sets the value of field 'coordinateFile'. The field
     * 'coordinateFile' has the following description: File holding
     * coordiantes of the extended area.
     * 
     * @param coordinateFile the value of field 'coordinateFile'.
     */
    public void setCoordinateFile(java.lang.String coordinateFile)
    {
        this._coordinateFile = coordinateFile;
    } //-- void setCoordinateFile(java.lang.String) 

    /**
     * Sets the value of field 'coordinateScalingFactor'. The
     * field 'coordinateScalingFactor' has the following
     * description: Area extension factor
     * 
     * @param coordinateScalingFactor the value of field
     * 'coordinateScalingFactor'.
     */
    public void setCoordinateScalingFactor(float coordinateScalingFactor)
    {
        // The value and the flag are set together. Setting a value equal to the default, for
        // example 1.0, still marks the factor as present.
        this._coordinateScalingFactor = coordinateScalingFactor;
        // Keep this line with the assignment above. Without it, the has method would report a
        // value just set as absent.
        this._has_coordinateScalingFactor = true;
    } //-- void setCoordinateScalingFactor(float) 

    /**
     * Sets the value of field 'coordinateSytem'. The field
     * 'coordinateSytem' has the following description: Coordinate
     * system to use: 0 = lat/lon, 1 = easting/northing
     * 
     * @param coordinateSytem the value of field 'coordinateSytem'.
     */
    public void setCoordinateSytem(int coordinateSytem)
    {
        this._coordinateSytem = coordinateSytem;
        // No range check: any int is stored, although the field description lists only 0 and 1.
        this._has_coordinateSytem = true;
    } //-- void setCoordinateSytem(int) 

    /**
     * Sets the value of field 'debug'.
     * 
     * @param debug the value of field 'debug'.
     */
    public void setDebug(nl.ixvodex.fews.castor.DebugComplexType debug)
    {
        this._debug = debug;
    } //-- void setDebug(nl.ixvodex.fews.castor.DebugComplexType) 

    /**
     * Sets the value of field 'distanceParameters'. The field
     * 'distanceParameters' has the following description: Distance
     * geographic parameters
     * 
     * @param distanceParameters the value of field
     * 'distanceParameters'.
     */
    public void setDistanceParameters(nl.ixvodex.fews.castor.DistanceGeographicComplexType distanceParameters)
    {
        this._distanceParameters = distanceParameters;
    } //-- void setDistanceParameters(nl.ixvodex.fews.castor.DistanceGeographicComplexType) 

    /**
     * Sets the value of field 'extrapolationOption'. The field
     * 'extrapolationOption' has the following description: Holds
     * whether extrapolation is allowed.
     * 
     * @param extrapolationOption the value of field
     * 'extrapolationOption'.
     */
    public void setExtrapolationOption(nl.ixvodex.fews.castor.types.SpatialExtrapolationOptionEnumStringType extrapolationOption)
    {
        // Null is accepted and replaces the "disabled" value set by the constructor.
        this._extrapolationOption = extrapolationOption;
    } //-- void setExtrapolationOption(nl.ixvodex.fews.castor.types.SpatialExtrapolationOptionEnumStringType) 

    /**
     * Sets the value of field 'interpolationOption'. The field
     * 'interpolationOption' has the following description:
     * Interpolation method option
     * 
     * @param interpolationOption the value of field
     * 'interpolationOption'.
     */
    public void setInterpolationOption(nl.ixvodex.fews.castor.types.SpatialInterpolationOptionEnumStringType interpolationOption)
    {
        this._interpolationOption = interpolationOption;
    } //-- void setInterpolationOption(nl.ixvodex.fews.castor.types.SpatialInterpolationOptionEnumStringType) 

    /**
     * Sets the value of field 'interpolationType'. The field
     * 'interpolationType' has the following description: Spatial
     * interpolation criterium
     * 
     * @param interpolationType the value of field
     * 'interpolationType'.
     */
    public void setInterpolationType(nl.ixvodex.fews.castor.types.InterpolationEnumStringType interpolationType)
    {
        this._interpolationType = interpolationType;
    } //-- void setInterpolationType(nl.ixvodex.fews.castor.types.InterpolationEnumStringType) 

    /**
     * Sets the value of field 'inversDistancePower'. The field
     * 'inversDistancePower' has the following description:
     * Invers distance parameter b. Parameter to calculate weigth
     * factors
     * 
     * @param inversDistancePower the value of field
     * 'inversDistancePower'.
     */
    public void setInversDistancePower(float inversDistancePower)
    {
        this._inversDistancePower = inversDistancePower;
        // The value and the flag are set together, so any power, including 0.0 or a negative one,
        // counts as present.
        this._has_inversDistancePower = true;
    } //-- void setInversDistancePower(float) 

    /**
     * Sets the value of field 'minimumValue'. The field
     * 'minimumValue' has the following description: Minimum value
     * 
     * @param minimumValue the value of field 'minimumValue'.
     */
    public void setMinimumValue(float minimumValue)
    {
        this._minimumValue = minimumValue;
        this._has_minimumValue = true;
    } //-- void setMinimumValue(float) 

    /**
     * Sets the value of field 'numberOfStations'. The field
     * 'numberOfStations' has the following description: Maximum
     * number of stations involved in the spatial interpolation
     * 
     * @param numberOfStations the value of field 'numberOfStations'
     */
    public void setNumberOfStations(int numberOfStations)
    {
        this._numberOfStations = numberOfStations;
        // No range check: zero or negative counts are stored and flagged as present.
        this._has_numberOfStations = true;
    } //-- void setNumberOfStations(int) 

    /**
     * Sets the value of field 'regressionElevation'. The field
     * 'regressionElevation' has the following description:
     * Elevation for regressionous refferenxe
     * 
     * @param regressionElevation the value of field
     * 'regressionElevation'.
     */
    public void setRegressionElevation(float regressionElevation)
    {
        this._regressionElevation = regressionElevation;
        this._has_regressionElevation = true;
    } //-- void setRegressionElevation(float) 

    /**
     * Sets the value of field 'searchCriteria'. The field
     * 'searchCriteria' has the following description: Search
     * criterium for local by SpatialInterpolator
     * 
     * @param searchCriteria the value of field 'searchCriteria'.
     */
    public void setSearchCriteria(int searchCriteria)
    {
        this._searchCriteria = searchCriteria;
        // The value and the flag are set together, so even the default 1 counts as present once
        // set.
        this._has_searchCriteria = true;
    } //-- void setSearchCriteria(int) 

    /**
     * Sets the value of field 'searchRadius'. The field
     * 'searchRadius' has the following description: Search radius
     * for local by SpatialInterpolator
     * 
     * @param searchRadius the value of field 'searchRadius'.
     */
    public void setSearchRadius(float searchRadius)
    {
        this._searchRadius = searchRadius;
        // The value and the flag are set together, so even the default 1.0E8 counts as present
        // once set.
        this._has_searchRadius = true;
    } //-- void setSearchRadius(float) 

    /**
     * Sets the value of field 'valueOption'. The field
     * 'valueOption' has the following description: value option
     * 
     * @param valueOption the value of field 'valueOption'.
     */
    public void setValueOption(nl.ixvodex.fews.castor.types.ValuesEnumStringType valueOption)
    {
        this._valueOption = valueOption;
    } //-- void setValueOption(nl.ixvodex.fews.castor.types.ValuesEnumStringType) 

    /**
     * Sets the value of field 'variogram'. The field 'variogram'
     * has the following description: Element containing variogram
     * parameters
     * 
     * @param variogram the value of field 'variogram'.
     */
    public void setVariogram(nl.ixvodex.fews.castor.VariogramComplexType variogram)
    {
        this._variogram = variogram;
    } //-- void setVariogram(nl.ixvodex.fews.castor.VariogramComplexType) 

    /**
     * Method unmarshalSpatialInterpolationComplexType.
     * 
     * @param reader
     * @return SpatialInterpolationComplexType
     */
    public static nl.ixvodex.fews.castor.SpatialInterpolationComplexType unmarshalSpatialInterpolationComplexType(
            java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Castor builds a new instance from the XML read from the reader. Its constructor first
        // sets extrapolation to "disabled", and the XML may then replace that.
        return (nl.ixvodex.fews.castor.SpatialInterpolationComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.SpatialInterpolationComplexType.class, reader);
    } //-- nl.ixvodex.fews.castor.SpatialInterpolationComplexType unmarshalSpatialInterpolationComplexType(java.io.Reader) 

    /**
     * Method validate.
     */
    public void validate()
    throws org.exolab.castor.xml.ValidationException
    {
        // A fresh Validator checks this object, including the nested variogram, distance and debug
        // objects, against the constraints Castor holds for the class.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    } //-- void validate() 

}
