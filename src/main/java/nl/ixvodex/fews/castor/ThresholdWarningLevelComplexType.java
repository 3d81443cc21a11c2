package nl.ixvodex.fews.castor;

/**
 * Definition for a warning level.
 */
public class ThresholdWarningLevelComplexType
implements java.io.Serializable
{

      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * A reference ssed in the timeseries meta data
     */
    private java.lang.String _id;

    /**
     * A short display name for the warning level, e.g. low,
     *  medium, high
     */
    private java.lang.String _name;

    /**
     * A color string, e.g. a RGB string like #CCCCCC
     */
    private java.lang.String _color;

    /**
     * internal field used to keep track of whether
     * opaquenessPercentage has been set.
     */
    private boolean _has_opaquenessPercentage;

    /**
     * The opaqueness percentage between 0 and 100, e.g.
     * 0 = fully transparent and
     * 100 = fully opaque.
     */
    private int _opaquenessPercentage;

    /**
     * A icon file to visualize the historical warning
     */
    private java.lang.String _iconName;

    /**
     * Plain string reference, null until set; the setter checks neither format nor existence.
     */
    private java.lang.String _historicOverlayIconName;

    private java.lang.String _forecastOverlayIconName;

    /**
     * Plain string reference, null until set; no check is made on it here.
     */
    private java.lang.String _symbolId;

      //----------------/
     //- Constructors -/
    //----------------/

    public ThresholdWarningLevelComplexType() {
        // A fresh instance has every string null and the opaqueness flag false, so it reports no
        // opaqueness percentage.
        super();
    }

      //-----------/
     //- Methods -/
    //-----------/

    public void deleteOpaquenessPercentage()
    {
        // Only the presence flag is cleared. The stored percentage stays in the field, so
        // getOpaquenessPercentage still returns the last value set; check hasOpaquenessPercentage
        // before trusting it.
        this._has_opaquenessPercentage= false;
    }

    /**
     * Returns the value of field 'color'. The field 'color' has
     * the following description: A color string, e.g. a RGB
     *  string like #CCCCCC
     * 
     * @return the value of field 'color'.
     */
    public java.lang.String getColor()
    {
        return this._color;
    }

    public java.lang.String getForecastOverlayIconName()
    {
        return this._forecastOverlayIconName;
    }

    public java.lang.String getHistoricOverlayIconName()
    {
        return this._historicOverlayIconName;
    }

    /**
     * Returns the value of field 'iconName'. The field 'iconName'
     * has the following description: A icon file to visualize the
     *  historical warning
     * 
     * @return the value of field 'iconName'.
     */
    public java.lang.String getIconName()
    {
        return this._iconName;
    }

    /**
     * Returns the value of field 'id'. The field 'id' has the
     * following description: A reference ssed in the timeseries
     * meta data
     * 
     * @return the value of field 'id'.
     */
    public java.lang.String getId()
    {
        return this._id;
    }

    /**
     * Returns the value of field 'name'. The field 'name' has the
     * following description: A short display name for the warning
     * level, e.g. low, medium, high
     * 
     * @return the value of field 'name'.
     */
    public java.lang.String getName()
    {
        return this._name;
    }

    /**
     * Returns the value of field 'opaquenessPercentage'. The field
     * 'opaquenessPercentage' has the following description: The
     * opaqueness percentage between 0 and 100, e.g. 
     * 0 = fully transparent and 
     * 100 = fully opaque.
     * 
     * @return the value of field 'opaquenessPercentage'.
     */
    public int getOpaquenessPercentage()
    {
        // Returns 0 when no percentage was ever set. Without hasOpaquenessPercentage that cannot
        // be told apart from an explicit 0, which means fully transparent.
        return this._opaquenessPercentage;
    }

    public java.lang.String getSymbolId()
    {
        return this._symbolId;
    }

    /**
     * Method hasOpaquenessPercentage.
     * 
     * @return true if OpaquenessPercentage has been set
     */
    public boolean hasOpaquenessPercentage()
    {
        return this._has_opaquenessPercentage;
    }

    /**
     * 
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid()
    {
        // Any schema violation becomes false here. The ValidationException and its message are
        // dropped, so call validate directly to learn which rule failed.
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * 
     * 
     * @param out
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void marshal(java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Marshalling is done by Castor for this whole object; an instance that breaks the schema
        // ends in ValidationException.
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    /**
     * 
     * 
     * @param handler
     * @throws java.io.IOException if an IOException occurs during
     * marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     */
    public void marshal(org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value of field 'color'. The field 'color' has the
     * following description: A color string, e.g. a RGB string
     * like #CCCCCC
     * 
     * @param color the value of field 'color'.
     */
    public void setColor(java.lang.String color)
    {
        this._color = color;
    }

    public void setForecastOverlayIconName(java.lang.String forecastOverlayIconName)
    {
        this._forecastOverlayIconName = forecastOverlayIconName;
    }

    public void setHistoricOverlayIconName(java.lang.String historicOverlayIconName)
    {
        this._historicOverlayIconName = historicOverlayIconName;
    }

    /**
     * Sets the value of field 'iconName'. The field 'iconName' has
     * the following description: A icon file to visualize the
     * historical warning
     * 
     * @param iconName the value of field 'iconName'.
     */
    public void setIconName(java.lang.String iconName)
    {
        this._iconName = iconName;
    }

    /**
     * Sets the value of field 'id'. The field 'id' has the
     * following description: A reference ssed in the timeseries
     * meta data
     * 
     * @param id the value of field 'id'.
     */
    public void setId(java.lang.String id)
    {
        this._id = id;
    }

    /**
     * Sets the value of field 'name'. The field 'name' has the
     * following description: A short display name for the warning
     * level, e.g. low, medium, high
     * 
     * @param name the value of field 'name'.
     */
    public void setName(java.lang.String name)
    {
        this._name = name;
    }

    /**
     * Sets the value of field 'opaquenessPercentage'. The field
     * 'opaquenessPercentage' has the following description: The
     * opaqueness percentage between 0 and 100, e.g. 
     * 0 = fully transparent and 
     * 100 = fully opaque.
     * 
     * @param opaquenessPercentage the value of field
     * 'opaquenessPercentage'.
     */
    public void setOpaquenessPercentage(int opaquenessPercentage)
    {
        // No range check happens here, so a value outside 0 to 100 is stored as given.
        this._opaquenessPercentage = opaquenessPercentage;
        // This flag is what makes the value count as present. deleteOpaquenessPercentage clears
        // only the flag, so the stored value is kept until the next set.
        this._has_opaquenessPercentage = true;
    }

    public void setSymbolId(java.lang.String symbolId)
    {
        this._symbolId = symbolId;
    }

    /**
     * Method unmarshalThresholdWarningLevelComplexType.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.ThresholdWarningLevelComplexType
     */
    public static nl.ixvodex.fews.castor.ThresholdWarningLevelComplexType unmarshalThresholdWarningLevelComplexType(java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Castor is given this class explicitly, so the result is always of this type and the cast
        // cannot fail on success.
        return (nl.ixvodex.fews.castor.ThresholdWarningLevelComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ThresholdWarningLevelComplexType.class, reader);
    }

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate()
    throws org.exolab.castor.xml.ValidationException
    {
        // A new Validator is made on every call, so no state is kept between validations.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
