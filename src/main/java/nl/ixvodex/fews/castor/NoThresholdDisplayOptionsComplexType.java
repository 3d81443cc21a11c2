package nl.ixvodex.fews.castor;

/**
* Class NoThresholdDisplayOptionsComplexType.
*/
public class NoThresholdDisplayOptionsComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _color;

    /**
     * The opaqueness of the background as a percentage (0 to 100).
     */
    private int _backgroundOpaquenessPercentage;

    /**
     * keeps track of state for field: _backgroundOpaquenessPercentage
     */
    private boolean _has_backgroundOpaquenessPercentage;


      //----------------/
     //- Constructors -/
    //----------------/

    public NoThresholdDisplayOptionsComplexType() {
        // Until it is set, backgroundOpaquenessPercentage reads 0 while
        // hasBackgroundOpaquenessPercentage is false. Check the has method to tell an unset value
        // from an explicit 0.
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public void deleteBackgroundOpaquenessPercentage()
    {
        // Only the flag is cleared and the stored value stays, so the getter still returns the
        // last value set.
        this._has_backgroundOpaquenessPercentage= false;
    }

    /**
     * Returns the value of field 'backgroundOpaquenessPercentage'.
     * 
     * @return the value of field 'BackgroundOpaquenessPercentage'.
     */
    public int getBackgroundOpaquenessPercentage()
    {
        // Returns 0 when never set. The 0 to 100 range is enforced only by validate(), not by the
        // setter.
        return this._backgroundOpaquenessPercentage;
    }

    /**
     * Returns the value of field 'color'.
     * 
     * @return the value of field 'Color'.
     */
    public java.lang.String getColor()
    {
        return this._color;
    }

    /**
     * Method hasBackgroundOpaquenessPercentage.
     * 
     * @return true if field 'backgroundOpaquenessPercentage' has
     * been set
     */
    public boolean hasBackgroundOpaquenessPercentage()
    {
        return this._has_backgroundOpaquenessPercentage;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid()
    {
        try {
            // A false result gives no reason; call validate() to get the ValidationException
            // message.
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    public void marshal(java.io.Writer out)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    public void marshal(org.xml.sax.ContentHandler handler)
        throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value of field 'backgroundOpaquenessPercentage'.
     * 
     * @param backgroundOpaquenessPercentage the value of field
     * 'backgroundOpaquenessPercentage'.
     */
    public void setBackgroundOpaquenessPercentage(int backgroundOpaquenessPercentage)
    {
        // Any int is accepted here; for example 150 is stored and only fails at validate(). Both
        // assignments are needed for hasBackgroundOpaquenessPercentage() to report true.
        this._backgroundOpaquenessPercentage = backgroundOpaquenessPercentage;
        this._has_backgroundOpaquenessPercentage = true;
    }

    /**
     * Sets the value of field 'color'.
     * 
     * @param color the value of field 'color'.
     */
    public void setColor(java.lang.String color)
    {
        // null is accepted. color has no length or pattern rule, so any string passes validation.
        this._color = color;
    }

    /**
     * Method unmarshal.
     * 
     * @param reader
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.NoThresholdDisplayOptionsComplexType
     */
    public static nl.ixvodex.fews.castor.NoThresholdDisplayOptionsComplexType unmarshalNoThresholdDisplayOptionsComplexType(java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        return (nl.ixvodex.fews.castor.NoThresholdDisplayOptionsComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.NoThresholdDisplayOptionsComplexType.class, reader);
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
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
