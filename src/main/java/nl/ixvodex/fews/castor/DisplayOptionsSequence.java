package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/** 
 * Display options.
 *  
 */
public class DisplayOptionsSequence implements java.io.Serializable {


    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    /**
     * Either a six digit hex RGB value or a webcolor starting with
     * a hash (‘#’) e.g. #981AA4 for a ‘severe purple’ color or
     * ‘#0000FF’ for blue. Only used for line charts. In the
     * location views this overwrite the preferred color attribute
     * if it contains a six digit hex value.
     */
    private java.lang.String _preferredColor;

    /**
     * This is used to set the line style according to one of the
     * supported names. If not given a continuous line is
     * generated. Only used for line charts.
     */
    private nl.ixvodex.fews.castor.types.ChartLineStyleEnumStringType _lineStyle;

    /**
     * Line width is in relation to the default line plot width
     * (‘linewidth = 1’). Only used for line charts.
     */
    private double _lineWidth;

    /**
     * keeps track of state for field: _lineWidth
     */
    private boolean _has_lineWidth;

    /**
     * Unlike the primitive fields, this nested choice has no has-flag, so null means the element
     * is absent.
     */
    private nl.ixvodex.fews.castor.DisplayOptionsSequenceChoice _displayOptionsSequenceChoice;

    /**
     * Marker size is use in relation to the default line plot
     * point size (‘pointsize = 2’).
     */
    private int _markerSize;

    /**
     * keeps track of state for field: _markerSize
     */
    private boolean _has_markerSize;

    /**
     * Sets minimum y axis value. Only used for line charts.
     */
    private double _min;

    /**
     * keeps track of state for field: _min
     */
    private boolean _has_min;

    /**
     * Sets maximum y axis value. Only used for line charts.
     */
    private double _max;

    /**
     * keeps track of state for field: _max
     */
    private boolean _has_max;

    /**
     * Sets the digits behind the comma. Only used for line charts.
     */
    private int _precision = 3;

    /**
     * keeps track of state for field: _precision
     */
    private boolean _has_precision;

    /**
     * Through this unit the values that are displayed can be
     * scaled with a given factor. So if you multiply a value
     * expressed in m3/s with a unit, for example 1000, then the
     * display is shown in dm3/s. Only used for line charts.
     */
    private double _scaleUnit;

    /**
     * keeps track of state for field: _scaleUnit
     */
    private boolean _has_scaleUnit;

    /**
     * change the relation between values and the picture. It means
     * that high values are up in the picture and low values are
     * down. Only used for line charts.
     */
    private boolean _inverted;

    /**
     * keeps track of state for field: _inverted
     */
    private boolean _has_inverted;

    /**
     * Linear or logarithmic y axis. Only used for line charts.
     */
    private boolean _logarithmic;

    /**
     * keeps track of state for field: _logarithmic
     */
    private boolean _has_logarithmic;

    /**
     * Values are drawn like a staircase. Only used for line
     * charts.
     */
    private boolean _step = false;

    /**
     * keeps track of state for field: _step
     */
    private boolean _has_step;

    /**
     * max time span between values it is plotted still as a line.
     * The value should be in positive duration format (ISO8601).
     * Can also be used to set the maximum number of timesteps
     * between data points expressed in number of multiples of the
     * timestep. Only applicable for now for timeseries with a
     * fixed a timestep. To use a multiplier please use the Cp (cp)
     * notation, in which p is a positive integer, for example
     * ‘Cp3Mn’. Only used for line charts, not gate charts.
     */
    private nl.ixvodex.fews.castor.TimeSpanComplexType _maxTimeSpan;

    /**
     * Maximum difference between values before they are plotted as
     * a line
     */
    private float _maxValueDifference;

    /**
     * keeps track of state for field: _maxValueDifference
     */
    private boolean _has_maxValueDifference;

    /**
     * Flag to toggle generation of legend items for individual
     * ensemble members This can lead to a very large Legend if
     * there are large ensembles in the display and may cause a
     * rendering out of memory issue in some cases
     */
    private boolean _legendItemPerEnsembleMember;

    /**
     * keeps track of state for field: _legendItemPerEnsembleMember
     */
    private boolean _has_legendItemPerEnsembleMember;

    /**
     * Color of the table header only used for table charts
     */
    private java.lang.String _tableHeaderBackgroundColor;


      //----------------/
     //- Constructors -/
    //----------------/

    public DisplayOptionsSequence() {
        // Every has-flag starts false. Precision already reads 3 and step reads false, while the
        // other numbers read 0 and the booleans false.
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method deleteInverted
     * 
     */
    public void deleteInverted()
    {
        // Clears the flag only. _inverted keeps its last value, so getInverted may still return
        // true afterwards.
        this._has_inverted= false;
    } //-- void deleteInverted() 

    /**
     * Method deleteLegendItemPerEnsembleMember
     * 
     */
    public void deleteLegendItemPerEnsembleMember()
    {
        this._has_legendItemPerEnsembleMember= false;
    } //-- void deleteLegendItemPerEnsembleMember() 

    /**
     * Method deleteLineWidth
     * 
     */
    public void deleteLineWidth()
    {
        this._has_lineWidth= false;
    } //-- void deleteLineWidth() 

    /**
     * Method deleteLogarithmic
     * 
     */
    public void deleteLogarithmic()
    {
        // Clears the flag only. getLogarithmic keeps returning the last value set.
        this._has_logarithmic= false;
    } //-- void deleteLogarithmic() 

    /**
     * Method deleteMarkerSize
     * 
     */
    public void deleteMarkerSize()
    {
        this._has_markerSize= false;
    } //-- void deleteMarkerSize() 

    /**
     * Method deleteMax
     * 
     */
    public void deleteMax()
    {
        // Clears the flag only. getMax keeps returning the last value, so a reader that skips
        // hasMax still sees it as a bound.
        this._has_max= false;
    } //-- void deleteMax() 

    /**
     * Method deleteMaxValueDifference
     * 
     */
    public void deleteMaxValueDifference()
    {
        this._has_maxValueDifference= false;
    } //-- void deleteMaxValueDifference() 

    /**
     * Method deleteMin
     * 
     */
    public void deleteMin()
    {
        // Clears the flag only. getMin keeps returning the last value, so a reader that skips
        // hasMin still sees it as a bound.
        this._has_min= false;
    } //-- void deleteMin() 

    /**
     * Method deletePrecision
     * 
     */
    public void deletePrecision()
    {
        // After this, hasPrecision is false while getPrecision returns the last value set, or 3 if
        // none was set. For example, after setPrecision(5) and then deletePrecision, getPrecision
        // still returns 5.
        this._has_precision= false;
    } //-- void deletePrecision() 

    /**
     * Method deleteScaleUnit
     * 
     */
    public void deleteScaleUnit()
    {
        // The factor stays in the field. Readers must check hasScaleUnit before multiplying, or
        // they may scale by a stale factor or by 0.
        this._has_scaleUnit= false;
    } //-- void deleteScaleUnit() 

    /**
     * Method deleteStep
     * 
     */
    public void deleteStep()
    {
        // Clears the flag only. _step keeps its last value rather than going back to false.
        this._has_step= false;
    } //-- void deleteStep() 

    /**
     * Returns the value of field 'displayOptionsSequenceChoice'.
     * 
     * @return DisplayOptionsSequenceChoice
     * @return the value of field 'displayOptionsSequenceChoice'.
     */
    public nl.ixvodex.fews.castor.DisplayOptionsSequenceChoice getDisplayOptionsSequenceChoice()
    {
        // Null when the element is absent.
        return this._displayOptionsSequenceChoice;
    } //-- nl.ixvodex.fews.castor.DisplayOptionsSequenceChoice getDisplayOptionsSequenceChoice() 

    /**
     * Returns the value of field 'inverted'. The field 'inverted'
     * has the following description: change the relation between
     * values and the picture. It means that high values are up in
     * the picture and low values are down. Only used for line
     * charts.
     * 
     * @return boolean
     * @return the value of field 'inverted'.
     */
    public boolean getInverted()
    {
        return this._inverted;
    } //-- boolean getInverted() 

    /**
     * Returns the value of field 'legendItemPerEnsembleMember'.
     * The field 'legendItemPerEnsembleMember' has the following
     * description: Flag to toggle generation of legend items for
     * individual ensemble members This can lead to a very large
     * Legend if there are large ensembles in the display and may
     * cause a rendering out of memory issue in some cases
     * 
     * @return boolean
     * @return the value of field 'legendItemPerEnsembleMember'.
     */
    public boolean getLegendItemPerEnsembleMember()
    {
        return this._legendItemPerEnsembleMember;
    } //-- boolean getLegendItemPerEnsembleMember() 

    /**
     * This is used to set the line style according to one of the
     * supported names. If not given a continuous line is
     * generated. Only used for line charts.
     * 
     * @return ChartLineStyleEnumStringType
     * @return the value of field 'lineStyle'.
     */
    public nl.ixvodex.fews.castor.types.ChartLineStyleEnumStringType getLineStyle()
    {
        return this._lineStyle;
    } //-- nl.ixvodex.fews.castor.types.ChartLineStyleEnumStringType getLineStyle() 

    /**
     * Returns the value of field 'lineWidth'. The field 'lineWidth'
     * has the following description: Line width is in relation to
     * the default line plot width (‘linewidth = 1’). Only used for
     * line charts.
     * 
     * @return double
     * @return the value of field 'lineWidth'.
     */
    public double getLineWidth()
    {
        // Returns 0.0 when never set, so check hasLineWidth before treating it as a width.
        return this._lineWidth;
    } //-- double getLineWidth() 

    /**
     * Returns the value of field 'logarithmic'. The field
     * 'logarithmic' has the following description: Linear or
     * logarithmic y axis. Only used for line charts.
     * 
     * @return boolean
     * @return the value of field 'logarithmic'.
     */
    public boolean getLogarithmic()
    {
        return this._logarithmic;
    } //-- boolean getLogarithmic() 

    /**
     * Returns the value of field 'markerSize'. The field
     * 'markerSize' has the following description: Marker size is
     * use in relation to the default line plot point size
     * (‘pointsize = 2’).
     * 
     * @return int
     * @return the value of field 'markerSize'.
     */
    public int getMarkerSize()
    {
        return this._markerSize;
    } //-- int getMarkerSize() 

    /**
     * Returns the value of field 'max'. The field 'max' has the
     * following description: Sets maximum y axis value. Only used
     * for line charts.
     * 
     * @return double
     * @return the value of field 'max'.
     */
    public double getMax()
    {
        // No check keeps max above min. With min 10 and max 5 both set, the two are returned as
        // stored.
        return this._max;
    } //-- double getMax() 

    /**
     * Returns the value of field 'maxTimeSpan'. The field
     * 'maxTimeSpan' has the following description: max time span
     * between values it is plotted still as a line. The value
     * should be in positive duration format (ISO8601). Can also be
     * used to set the maximum number of timesteps between data
     * points expressed in number of multiples of the timestep.
     * Only applicable for now for timeseries with a fixed a
     * timestep. To use a multiplier please use the Cp (cp)
     * notation, in which p is a positive integer, for example
     * ‘Cp3Mn’. Only used for line charts, not gate charts.
     * 
     * @return TimeSpanComplexType
     * @return the value of field 'maxTimeSpan'.
     */
    public nl.ixvodex.fews.castor.TimeSpanComplexType getMaxTimeSpan()
    {
        // Null when not set. No has-flag tracks this field.
        return this._maxTimeSpan;
    } //-- nl.ixvodex.fews.castor.TimeSpanComplexType getMaxTimeSpan() 

    /**
     * Returns the value of field 'maxValueDifference'. The field
     * 'maxValueDifference' has the following description: Maximum
     * difference between values before they are plotted as a line
     * 
     * @return float
     * @return the value of field 'maxValueDifference'.
     */
    public float getMaxValueDifference()
    {
        // Held as float, not double like min and max, so a value such as 0.1 is rounded to single
        // precision.
        return this._maxValueDifference;
    } //-- float getMaxValueDifference() 

    /**
     * Returns the value of field 'min'. The field 'min' has the
     * following description: Sets minimum y axis value. Only used
     * for line charts.
     * 
     * @return double
     * @return the value of field 'min'.
     */
    public double getMin()
    {
        return this._min;
    } //-- double getMin() 

    /**
     * Returns the value of field 'precision'. The field 'precision'
     * has the following description: Sets the digits after a
     * comma. Only used for line charts.
     * 
     * @return int
     * @return the value of field 'precision'.
     */
    public int getPrecision()
    {
        // Returns 3 even when hasPrecision is false, because the field starts at 3. A fresh
        // instance gives getPrecision 3 and hasPrecision false.
        return this._precision;
    } //-- int getPrecision() 

    /**
     * Returns the value of field 'preferredColor'. The field
     * 'preferredColor' has the following description: Either a six
     * digit hex RGB value or a webcolor starting with a hash (‘#’)
     * e.g. #981AA4 for a ‘severe purple’ color or ‘#0000FF’ for
     * blue. Only used for line charts. In the location views this
     * overwrite the preferred color attribute if it contains a six
     * digit hex value.
     * 
     * @return String
     * @return the value of field 'preferredColor'.
     */
    public java.lang.String getPreferredColor()
    {
        // Stored as given. The hex format in the field description is not checked here.
        return this._preferredColor;
    } //-- java.lang.String getPreferredColor() 

    /**
     * Returns the value of field 'scaleUnit'. The field 'scaleUnit'
     * has the following description: Through this unit the values
     * that are displayed can be scaled with a given factor. So if
     * you multiply a value expressed in m3/s with a unit, for
     * example 1000, then the display is shown in dm3/s. Only used
     * for line charts.
     * 
     * @return double
     * @return the value of field 'scaleUnit'.
     */
    public double getScaleUnit()
    {
        // Returns 0.0 when never set, so a reader that skips hasScaleUnit would multiply every
        // value by 0. With 1000 set, 2.5 m3/s shows as 2500 dm3/s.
        return this._scaleUnit;
    } //-- double getScaleUnit() 

    /**
     * Returns the value of field 'step'. The field 'step' has the
     * following description: Values are drawn like a staircase.
     * Only used for line charts.
     * 
     * @return boolean
     * @return the value of field 'step'.
     */
    public boolean getStep()
    {
        // Returns false both when unset and when set to false; hasStep separates the two.
        return this._step;
    } //-- boolean getStep() 

    /**
     * Returns the value of field
     * 'tableHeaderBackgroundColor'. The field
     * 'tableHeaderBackgroundColor' has the following description:
     * Color of the table header only used for table charts
     * 
     * @return String
     * @return the value of field 'tableHeaderBackgroundColor'.
     */
    public java.lang.String getTableHeaderBackgroundColor()
    {
        // Null when not set; no color format is checked.
        return this._tableHeaderBackgroundColor;
    } //-- java.lang.String getTableHeaderBackgroundColor() 

    /**
     * Method hasInverted
     * 
     * @return boolean
     */
    public boolean hasInverted()
    {
        return this._has_inverted;
    } //-- boolean hasInverted() 

    /**
     * Method hasLegendItemPerEnsembleMember
     * 
     * @return boolean
     */
    public boolean hasLegendItemPerEnsembleMember()
    {
        return this._has_legendItemPerEnsembleMember;
    } //-- boolean hasLegendItemPerEnsembleMember() 

    /**
     * Method hasLineWidth
     * 
     * @return boolean
     */
    public boolean hasLineWidth()
    {
        return this._has_lineWidth;
    } //-- boolean hasLineWidth() 

    /**
     * Method hasLogarithmic
     * 
     * @return boolean
     */
    public boolean hasLogarithmic()
    {
        return this._has_logarithmic;
    } //-- boolean hasLogarithmic() 

    /**
     * Method hasMarkerSize
     * 
     * @return boolean
     */
    public boolean hasMarkerSize()
    {
        return this._has_markerSize;
    } //-- boolean hasMarkerSize() 

    /**
     * Method hasMax
     * 
     * @return boolean
     */
    public boolean hasMax()
    {
        return this._has_max;
    } //-- boolean hasMax() 

    /**
     * Method hasMaxValueDifference
     * 
     * @return boolean
     */
    public boolean hasMaxValueDifference()
    {
        return this._has_maxValueDifference;
    } //-- boolean hasMaxValueDifference() 

    /**
     * Method hasMin
     * 
     * @return boolean
     */
    public boolean hasMin()
    {
        return this._has_min;
    } //-- boolean hasMin() 

    /**
     * Method hasPrecision
     * 
     * @return boolean
     */
    public boolean hasPrecision()
    {
        // False for a fresh instance, even though getPrecision already returns 3.
        return this._has_precision;
    } //-- boolean hasPrecision() 

    /**
     * Method hasScaleUnit
     * 
     * @return boolean
     */
    public boolean hasScaleUnit()
    {
        return this._has_scaleUnit;
    } //-- boolean hasScaleUnit() 

    /**
     * Method hasStep
     * 
     * @return boolean
     */
    public boolean hasStep()
    {
        return this._has_step;
    } //-- boolean hasStep() 

    /**
     * Method isValid
     * 
     * @return boolean
     */
    public boolean isValid()
    {
        try {
            // Only ValidationException becomes false, and its message is lost. Call validate() to
            // see which rule failed.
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
        // Any MarshalException or ValidationException from Castor reaches the caller unchanged.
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
        Marshaller.marshal(this, handler);
    } //-- void marshal(org.xml.sax.ContentHandler) 

    /**
     * Sets the value of field 'displayOptionsSequenceChoice'.
     * 
     * @param displayOptionsSequenceChoice the value of field
     * 'displayOptionsSequenceChoice'.
     */
    public void setDisplayOptionsSequenceChoice(nl.ixvodex.fews.castor.DisplayOptionsSequenceChoice displayOptionsSequenceChoice)
    {
        this._displayOptionsSequenceChoice = displayOptionsSequenceChoice;
    } //-- void setDisplayOptionsSequenceChoice(nl.ixvodex.fews.castor.DisplayOptionsSequenceChoice) 

    /**
     * Sets the value of field 'inverted'. The field 'inverted' has
     * the following description: change the relation between
     * values and the picture. It means that high values are up in
     * the picture and low values are down. Only used for line
     * charts.
     * 
     * @param inverted the value of field 'inverted'.
     */
    public void setInverted(boolean inverted)
    {
        this._inverted = inverted;
        // Marks the value present even when it is false, so hasInverted is true after
        // setInverted(false).
        this._has_inverted = true;
    } //-- void setInverted(boolean) 

    /**
     * Sets the value of field 'legendItemPerEnsembleMember'. The
     * field 'legendItemPerEnsembleMember' has the following
     * description: Flag to toggle generation of legend items for
     * individual ensemble members This can lead to a very large
     * Legend if there are large ensembles in the display and may
     * cause a rendering out of memory issue in some cases
     * 
     * @param legendItemPerEnsembleMember the value of field
     * 'legendItemPerEnsembleMember'.
     */
    public void setLegendItemPerEnsembleMember(boolean legendItemPerEnsembleMember)
    {
        this._legendItemPerEnsembleMember = legendItemPerEnsembleMember;
        // Marks the value present even when it is false. Only deleteLegendItemPerEnsembleMember
        // clears the flag again.
        this._has_legendItemPerEnsembleMember = true;
    } //-- void setLegendItemPerEnsembleMember(boolean) 

    /**
     * This is used to set the line style according to one of the
     * supported names. If not given a continuous line is
     * generated. Only used for line charts.
     * 
     * @param lineStyle the value of field 'lineStyle'.
     */
    public void setLineStyle(nl.ixvodex.fews.castor.types.ChartLineStyleEnumStringType lineStyle)
    {
        this._lineStyle = lineStyle;
    } //-- void setLineStyle(nl.ixvodex.fews.castor.types.ChartLineStyleEnumStringType) 

    /**
     * Sets the value of field 'lineWidth'. The field 'lineWidth'
     * has the following description: Line width is in relation to
     * the default line plot width (‘linewidth = 1’). Only used for
     * line charts.
     * 
     * @param lineWidth the value of field 'lineWidth'.
     */
    public void setLineWidth(double lineWidth)
    {
        this._lineWidth = lineWidth;
        // Any double is accepted, including 0, negatives and NaN. No range is checked here.
        this._has_lineWidth = true;
    } //-- void setLineWidth(double) 

    /**
     * Sets the value of field 'logarithmic'. The field
     * 'logarithmic' has the following description: Linear or
     * logarithmic y axis. Only used for line charts.
     * 
     * @param logarithmic the value of field 'logarithmic'.
     */
    public void setLogarithmic(boolean logarithmic)
    {
        this._logarithmic = logarithmic;
        this._has_logarithmic = true;
    } //-- void setLogarithmic(boolean) 

    /**
     * Sets the value of field 'markerSize'. The field 'markerSize'
     * has the following description: Marker size is use in
     * relation to the default line plot point size (‘pointsize =
     * 2’).
     * 
     * @param markerSize the value of field 'markerSize'.
     */
    public void setMarkerSize(int markerSize)
    {
        this._markerSize = markerSize;
        // Any int is stored and marked present, including 0 and negatives.
        this._has_markerSize = true;
    } //-- void setMarkerSize(int) 

    /**
     * Sets the value of field 'max'. The field 'max' has the
     * following description: Sets maximum y axis value. Only used
     * for line charts.
     * 
     * @param max the value of field 'max'.
     */
    public void setMax(double max)
    {
        this._max = max;
        // Stored without comparing to min. Setting max 5 after min 10 is accepted.
        this._has_max = true;
    } //-- void setMax(double) 

    /**
     * Sets the value of field 'maxTimeSpan'. The field
     * 'maxTimeSpan' has the following description: max time span
     * between values it is plotted still as a line. The value
     * should be in positive duration format (ISO8601). Can also be
     * used to set the maximum number of timesteps between data
     * points expressed in number of multiples of the timestep.
     * Only applicable for now for timeseries with a fixed a
     * timestep. To use a multiplier please use the Cp (cp)
     * notation, in which p is a positive integer, for example
     * ‘Cp3Mn’. Only used for line charts, not gate charts.
     * 
     * @param maxTimeSpan the value of field 'maxTimeSpan'.
     */
    public void setMaxTimeSpan(nl.ixvodex.fews.castor.TimeSpanComplexType maxTimeSpan)
    {
        this._maxTimeSpan = maxTimeSpan;
    } //-- void setMaxTimeSpan(nl.ixvodex.fews.castor.TimeSpanComplexType) 

    /**
     * Sets the value of field 'maxValueDifference'. The field
     * 'maxValueDifference' has the following description: Maximum
     * difference between values before they are plotted as a line
     * 
     * @param maxValueDifference the value of field
     * 'maxValueDifference'.
     */
    public void setMaxValueDifference(float maxValueDifference)
    {
        this._maxValueDifference = maxValueDifference;
        // The float is stored and marked present; no range is checked, and 0 counts as a set
        // value.
        this._has_maxValueDifference = true;
    } //-- void setMaxValueDifference(float) 

    /**
     * Sets the value of field 'min'. The field 'min' has the
     * following description: Sets minimum y axis value. Only used
     * for line charts.
     * 
     * @param min the value of field 'min'.
     */
    public void setMin(double min)
    {
        this._min = min;
        // Stored without comparing to max. Setting min above max is accepted.
        this._has_min = true;
    } //-- void setMin(double) 

    /**
     * Sets the value of field 'precision'. The field 'precision'
     * has the following description: Sets the digits after a
     * comma. Only used for line charts.
     * 
     * @param precision the value of field 'precision'.
     */
    public void setPrecision(int precision)
    {
        this._precision = precision;
        // Any int is stored and marked present, including negatives. Setting 3 still sets the
        // flag, so the result differs from a fresh instance.
        this._has_precision = true;
    } //-- void setPrecision(int) 

    /**
     * Sets the value of field 'preferredColor'. The field
     * 'preferredColor' has the following description: Either a six
     * digit hex RGB value or a webcolor starting with a hash (‘#’)
     * e.g. #981AA4 for a ‘severe purple’ color or ‘#0000FF’ for
     * blue. Only used for line charts. In the location views this
     * overwrite the preferred color attribute if it contains a six
     * digit hex value.
     * 
     * @param preferredColor the value of field 'preferredColor'.
     */
    public void setPreferredColor(java.lang.String preferredColor)
    {
        this._preferredColor = preferredColor;
    } //-- void setPreferredColor(java.lang.String) 

    /**
     * Sets the value of field 'scaleUnit'. The field 'scaleUnit'
     * has the following description: Through this unit the values
     * that are displayed can be scaled with a given factor. So if
     * you multiply a value expressed in m3/s with a unit, for
     * example 1000, then the display is shown in dm3/s. Only used
     * for line charts.
     * 
     * @param scaleUnit the value of field 'scaleUnit'.
     */
    public void setScaleUnit(double scaleUnit)
    {
        this._scaleUnit = scaleUnit;
        // Any factor is stored and marked present, including 0 or negatives.
        this._has_scaleUnit = true;
    } //-- void setScaleUnit(double) 

    /**
     * Sets the value of field 'step'. The field 'step' has the
     * following description: Values are drawn like a staircase.
     * Only used for line charts.
     * 
     * @param step the value of field 'step'.
     */
    public void setStep(boolean step)
    {
        this._step = step;
        // Sets the flag even for false, so hasStep turns true while getStep reads the same as on a
        // fresh instance.
        this._has_step = true;
    } //-- void setStep(boolean) 

    /**
     * Sets the value of field 'tableHeaderBackgroundColor'. The
     * field 'tableHeaderBackgroundColor' has the following
     * description: Color of the table header only used for table
     * charts
     * 
     * @param tableHeaderBackgroundColor the value of field
     * 'tableHeaderBackgroundColor'.
     */
    public void setTableHeaderBackgroundColor(java.lang.String tableHeaderBackgroundColor)
    {
        // Stored as given; it is not checked against any color format.
        this._tableHeaderBackgroundColor = tableHeaderBackgroundColor;
    } //-- void setTableHeaderBackgroundColor(java.lang.String) 

    /**
     * Method unmarshalDisplayOptionsSequence
     * 
     * @param reader
     * @return DisplayOptionsSequence
     */
    public static nl.ixvodex.fews.castor.DisplayOptionsSequence unmarshalDisplayOptionsSequence(java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Castor builds a new instance from the reader, and the cast matches the class passed in.
        return (nl.ixvodex.fews.castor.DisplayOptionsSequence) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.DisplayOptionsSequence.class, reader);
    } //-- nl.ixvodex.fews.castor.DisplayOptionsSequence unmarshalDisplayOptionsSequence(java.io.Reader) 

    /**
     * Method validate
     */
    public void validate()
        throws org.exolab.castor.xml.ValidationException
    {
        // A fresh Validator is made on each call, so nothing carries over between validations.
        Validator validator = new Validator();
        validator.validate(this);
    } //-- void validate() 

}
