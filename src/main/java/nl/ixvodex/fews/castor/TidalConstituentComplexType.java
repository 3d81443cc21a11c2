package nl.ixvodex.fews.castor;

/**
 * Class TidalConstituentComplexType.
 * 
 */
public class TidalConstituentComplexType
implements java.io.Serializable
{

      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.types.HarmonicDataEnumStringType _name;

    /**
     * internal field used to keep track of whether amplitude has
     * been set.
     */
    private boolean _has_amplitude;

    /**
     * Meaningful only while _has_amplitude is true; it is 0.0f until set.
     */
    private float _amplitude;

    /**
     * internal field used to keep track of whether phase has been
     * set.
     */
    private boolean _has_phase;

    /**
     * Meaningful only while _has_phase is true; it is 0.0f until set.
     */
    private float _phase;

      //----------------/
     //- Constructors -/
    //----------------/

    public TidalConstituentComplexType() {
        // A new constituent has a null name and both presence flags false.
        super();
    }

      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'amplitude'.
     * 
     * @return the value of field 'amplitude'.
     */
    public float getAmplitude()
    {
        // Returns 0.0f when never set. Use hasAmplitude to tell that apart from an explicit zero.
        return this._amplitude;
    }

    /**
     * Returns the value of field 'name'.
     * 
     * @return the value of field 'name'.
     */
    public nl.ixvodex.fews.castor.types.HarmonicDataEnumStringType getName()
    {
        return this._name;
    }

    /**
     * Returns the value of field 'phase'.
     * 
     * @return the value of field 'phase'.
     */
    public float getPhase()
    {
        // Returns 0.0f when never set. Use hasPhase to tell that apart from an explicit zero.
        return this._phase;
    }

    /**
     * Method hasAmplitude.
     * 
     * @return true if Amplitude has been set
     */
    public boolean hasAmplitude()
    {
        return this._has_amplitude;
    }

    /**
     * Method hasPhase.
     * 
     * @return true if Phase has been set
     */
    public boolean hasPhase()
    {
        return this._has_phase;
    }

    /**
     * 
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid()
    {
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
     * Sets the value of field 'amplitude'.
     * 
     * @param amplitude the value of field 'amplitude'.
     */
    public void setAmplitude(float amplitude)
    {
        this._amplitude = amplitude;
        // No method here clears this flag, so once set an amplitude stays present for the life of
        // the object.
        this._has_amplitude = true;
    }

    /**
     * Sets the value of field 'name'.
     * 
     * @param name the value of field 'name'.
     */
    public void setName(nl.ixvodex.fews.castor.types.HarmonicDataEnumStringType name)
    {
        // null is accepted and leaves the constituent without a name.
        this._name = name;
    }

    /**
     * Sets the value of field 'phase'.
     * 
     * @param phase the value of field 'phase'.
     */
    public void setPhase(float phase)
    {
        this._phase = phase;
        // As with amplitude, nothing here clears this flag once it is set.
        this._has_phase = true;
    }

    /**
     * Method unmarshalTidalConstituentComplexType.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.TidalConstituentComplexType
     */
    public static nl.ixvodex.fews.castor.TidalConstituentComplexType unmarshalTidalConstituentComplexType(java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        return (nl.ixvodex.fews.castor.TidalConstituentComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.TidalConstituentComplexType.class, reader);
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
