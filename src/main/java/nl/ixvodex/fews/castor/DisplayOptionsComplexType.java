package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/** 
 * used within the locationView
 *  
 */
public class DisplayOptionsComplexType implements java.io.Serializable {


    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _key;

    private java.lang.String _preferredColor;

    /**
     * This is used to set the line style according to one of the
     * supported names. If not given a continuous line is
     * generated. Only used for line charts.
     */
    private nl.ixvodex.fews.castor.types.ChartLineStyleEnumStringType _lineStyle;

    /**
     * Specifies the symbols to config adjacent marker. For
     * instance CIRCLE, TRIANGLE or SQUARE. If a valid style name
     * is given GnuPlot will create the correct symbol otherwise
     * the given string is used.
     */
    private nl.ixvodex.fews.castor.types.MarkerStyleEnumStringType _markerStyle;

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
     * When set to true the marker will be fully coloured.
     */
    private boolean _markerFilled;

    /**
     * keeps track of state for field: _markerFilled
     */
    private boolean _has_markerFilled;


      //----------------/
     //- Constructors -/
    //----------------/

    public DisplayOptionsComplexType() {
        // Both optional primitives start unset: markerSize reads 0 and markerFilled reads false,
        // with their has-flags false. A caller can tell an explicit 0 or false from absence only
        // through hasMarkerSize and hasMarkerFilled.
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method deleteMarkerFilled
     * 
     */
    public void deleteMarkerFilled()
    {
        // Only the flag is cleared. The last value stays in the field, and getMarkerFilled still
        // returns it, so check hasMarkerFilled first.
        this._has_markerFilled= false;
    } //-- void deleteMarkerFilled() 

    /**
     * Method deleteMarkerSize
     * 
     */
    public void deleteMarkerSize()
    {
        // Only the flag is cleared. getMarkerSize still returns the last size set, so check
        // hasMarkerSize first.
        this._has_markerSize= false;
    } //-- void deleteMarkerSize() 

    /**
     * Returns the value of field 'key'.
     * 
     * @return String
     * @return the value of field 'key'.
     */
    public java.lang.String getKey()
    {
        // Null when no key was set. Object fields have no has-flag, so null stands for absence.
        return this._key;
    } //-- java.lang.String getKey() 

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
     * Returns the value of field 'markerFilled'. The field
     * 'markerFilled' has the following description: When set to
     * true the marker will be fully coloured.
     * 
     * @return boolean
     * @return the value of field 'markerFilled'.
     */
    public boolean getMarkerFilled()
    {
        // Returns false both when never set and when set to false; hasMarkerFilled tells the two
        // apart.
        return this._markerFilled;
    } //-- boolean getMarkerFilled() 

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
        // Returns 0 when never set. After deleteMarkerSize it still returns the last value set.
        return this._markerSize;
    } //-- int getMarkerSize() 

    /**
     * Specifies the symbols to config adjacent marker. For
     * instance CIRCLE, TRIANGLE or SQUARE. If a valid style name
     * is given GnuPlot will create the correct symbol otherwise
     * the given string is used.
     * 
     * @return MarkerStyleEnumStringType
     * @return the value of field 'markerStyle'.
     */
    public nl.ixvodex.fews.castor.types.MarkerStyleEnumStringType getMarkerStyle()
    {
        return this._markerStyle;
    } //-- nl.ixvodex.fews.castor.types.MarkerStyleEnumStringType getMarkerStyle() 

    /**
     * Returns the value of field 'preferredColor'.
     * 
     * @return String
     * @return the value of field 'preferredColor'.
     */
    public java.lang.String getPreferredColor()
    {
        return this._preferredColor;
    } //-- java.lang.String getPreferredColor() 

    /**
     * Method hasMarkerFilled
     * 
     * @return boolean
     */
    public boolean hasMarkerFilled()
    {
        return this._has_markerFilled;
    } //-- boolean hasMarkerFilled() 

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
     * Method isValid
     * 
     * @return boolean
     */
    public boolean isValid()
    {
        try {
            // Only ValidationException becomes false, and its message is lost.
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
     * Sets the value of field 'key'.
     * 
     * @param key the value of field 'key'.
     */
    public void setKey(java.lang.String key)
    {
        this._key = key;
    } //-- void setKey(java.lang.String) 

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
     * Sets the value of field 'markerFilled'. The field
     * 'markerFilled' has the following description: When set to
     * true the marker will be fully coloured.
     * 
     * @param markerFilled the value of field 'markerFilled'.
     */
    public void setMarkerFilled(boolean markerFilled)
    {
        this._markerFilled = markerFilled;
        // Setting the value always marks it present, even when it equals the initial false.
        this._has_markerFilled = true;
    } //-- void setMarkerFilled(boolean) 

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
        // Marks the size present for any int, including 0 and negatives. No range is checked here.
        this._has_markerSize = true;
    } //-- void setMarkerSize(int) 

    /**
     * Specifies the symbols to config adjacent marker. For
     * instance CIRCLE, TRIANGLE or SQUARE. If a valid style name
     * is given GnuPlot will create the correct symbol otherwise
     * the given string is used.
     * 
     * @param markerStyle the value of field 'markerStyle'.
     */
    public void setMarkerStyle(nl.ixvodex.fews.castor.types.MarkerStyleEnumStringType markerStyle)
    {
        this._markerStyle = markerStyle;
    } //-- void setMarkerStyle(nl.ixvodex.fews.castor.types.MarkerStyleEnumStringType) 

    /**
     * Sets the value of field 'preferredColor'.
     * 
     * @param preferredColor the value of field 'preferredColor'.
     */
    public void setPreferredColor(java.lang.String preferredColor)
    {
        this._preferredColor = preferredColor;
    } //-- void setPreferredColor(java.lang.String) 

    /**
     * Method unmarshalDisplayOptionsComplexType
     * 
     * @param reader
     * @return DisplayOptionsComplexType
     */
    public static nl.ixvodex.fews.castor.DisplayOptionsComplexType unmarshalDisplayOptionsComplexType(java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        return (nl.ixvodex.fews.castor.DisplayOptionsComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.DisplayOptionsComplexType.class, reader);
    } //-- nl.ixvodex.fews.castor.DisplayOptionsComplexType unmarshalDisplayOptionsComplexType(java.io.Reader) 

    /**
     * Method validate
     */
    public void validate()
        throws org.exolab.castor.xml.ValidationException
    {
        Validator validator = new Validator();
        validator.validate(this);
    } //-- void validate() 

}
