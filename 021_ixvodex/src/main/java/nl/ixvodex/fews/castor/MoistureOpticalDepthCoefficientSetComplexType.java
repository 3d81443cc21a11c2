package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Class MoistureOpticalDepthCoefficientSetComplexType.
 */
public class MoistureOpticalDepthCoefficientSetComplexType extends nl.ixvodex.fews.castor.CoefficientSetBaseComplexType
implements java.io.Serializable {


    /**
     * Every float field is paired with a _has_ flag. A float starts at 0.0, so only the flag tells
     * an unset value from an explicit 0.0. The setters raise the flag and nothing in this class
     * lowers it again.
     */
    private float _frequency;

    /**
     * keeps track of state for field: _frequency
     */
    private boolean _has_frequency;

    private float _soilMoisture;

    /**
     * keeps track of state for field: _soilMoisture
     */
    private boolean _has_soilMoisture;

    private float _incidenceAngle;

    /**
     * keeps track of state for field: _incidenceAngle
     */
    private boolean _has_incidenceAngle;

    private float _scatteringAlbedo;

    /**
     * keeps track of state for field: _scatteringAlbedo
     */
    private boolean _has_scatteringAlbedo;

    private float _polarizationFraction;

    /**
     * keeps track of state for field: _polarizationFraction
     */
    private boolean _has_polarizationFraction;

    private float _roughness;

    /**
     * keeps track of state for field: _roughness
     */
    private boolean _has_roughness;

    private float _soilPorosity;

    /**
     * keeps track of state for field: _soilPorosity
     */
    private boolean _has_soilPorosity;


      //----------------/
     //- Constructors -/
    //----------------/

    public MoistureOpticalDepthCoefficientSetComplexType() {
        // No field is set here. A new instance reports false from every has method and 0.0 from
        // every getter.
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'frequency'.
     * 
     * @return the value of field 'Frequency'.
     */
    public float getFrequency()
    {
        // Gives 0.0 when never set. Call hasFrequency first to tell that from a stored zero. The
        // same holds for every getter below.
        return this._frequency;
    }

    /**
     * Returns the value of field 'incidenceAngle'.
     * 
     * @return the value of field 'IncidenceAngle'.
     */
    public float getIncidenceAngle()
    {
        return this._incidenceAngle;
    }

    /**
     * Returns the value of field 'polarizationFraction'.
     * 
     * @return the value of field 'PolarizationFraction'.
     */
    public float getPolarizationFraction()
    {
        return this._polarizationFraction;
    }

    /**
     * Returns the value of field 'roughness'.
     * 
     * @return the value of field 'Roughness'.
     */
    public float getRoughness()
    {
        return this._roughness;
    }

    /**
     * Returns the value of field 'scatteringAlbedo'.
     * 
     * @return the value of field 'ScatteringAlbedo'.
     */
    public float getScatteringAlbedo()
    {
        return this._scatteringAlbedo;
    }

    /**
     * Returns the value of field 'soilMoisture'.
     * 
     * @return the value of field 'SoilMoisture'.
     */
    public float getSoilMoisture()
    {
        return this._soilMoisture;
    }

    /**
     * Returns the value of field 'soilPorosity'.
     * 
     * @return the value of field 'SoilPorosity'.
     */
    public float getSoilPorosity()
    {
        return this._soilPorosity;
    }

    /**
     * Method hasFrequency.
     * 
     * @return true if Frequency has been set
     */
    public boolean hasFrequency()
    {
        // Becomes true on the first setFrequency call and stays true. The value passed is
        // irrelevant, so 0.0 or NaN also count as set.
        return this._has_frequency;
    }

    /**
     * Method hasIncidenceAngle.
     * 
     * @return true if IncidenceAngle has been set
     */
    public boolean hasIncidenceAngle()
    {
        return this._has_incidenceAngle;
    }

    /**
     * Method hasPolarizationFraction.
     * 
     * @return true if PolarizationFraction has been set
     */
    public boolean hasPolarizationFraction()
    {
        return this._has_polarizationFraction;
    }

    /**
     * Method hasRoughness.
     * 
     * @return true if Roughness has been set
     */
    public boolean hasRoughness()
    {
        return this._has_roughness;
    }

    /**
     * Method hasScatteringAlbedo.
     * 
     * @return true if ScatteringAlbedo has been set
     */
    public boolean hasScatteringAlbedo()
    {
        return this._has_scatteringAlbedo;
    }

    /**
     * Method hasSoilMoisture.
     * 
     * @return true if SoilMoisture has been set
     */
    public boolean hasSoilMoisture()
    {
        return this._has_soilMoisture;
    }

    /**
     * Method hasSoilPorosity.
     * 
     * @return true if SoilPorosity has been set
     */
    public boolean hasSoilPorosity()
    {
        return this._has_soilPorosity;
    }

    /**
     * Only a ValidationException becomes false. Other exceptions from validate propagate.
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
    public void marshal(final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Marshals this instance through Castor's static Marshaller, which may reject it with a
        // ValidationException.
        Marshaller.marshal(this, out);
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
    public void marshal(final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value of field 'frequency'.
     * 
     * @param frequency the value of field 'frequency'.
     */
    public void setFrequency(final float frequency)
    {
        this._frequency = frequency;
        // Value and flag are written together. Dropping this line would make a set value look
        // absent to hasFrequency.
        this._has_frequency = true;
    }

    /**
     * Sets the value of field 'incidenceAngle'.
     * 
     * @param incidenceAngle the value of field 'incidenceAngle'.
     */
    public void setIncidenceAngle(final float incidenceAngle)
    {
        this._incidenceAngle = incidenceAngle;
        this._has_incidenceAngle = true;
    }

    /**
     * Sets the value of field 'polarizationFraction'.
     * 
     * @param polarizationFraction the value of field
     * 'polarizationFraction'.
     */
    public void setPolarizationFraction(final float polarizationFraction)
    {
        this._polarizationFraction = polarizationFraction;
        this._has_polarizationFraction = true;
    }

    /**
     * Sets the value of field 'roughness'.
     * 
     * @param roughness the value of field 'roughness'.
     */
    public void setRoughness(final float roughness)
    {
        this._roughness = roughness;
        this._has_roughness = true;
    }

    /**
     * Sets the value of field 'scatteringAlbedo'.
     * 
     * @param scatteringAlbedo the value of field
     * 'scatteringAlbedo'.
     */
    public void setScatteringAlbedo(final float scatteringAlbedo)
    {
        this._scatteringAlbedo = scatteringAlbedo;
        this._has_scatteringAlbedo = true;
    }

    /**
     * Sets the value of field 'soilMoisture'.
     * 
     * @param soilMoisture the value of field 'soilMoisture'.
     */
    public void setSoilMoisture(final float soilMoisture)
    {
        // This soilMoisture is a float coefficient. It is unrelated to the soil-moisture list in
        // MoistureCoefficientSetChoiceComplexType.
        this._soilMoisture = soilMoisture;
        this._has_soilMoisture = true;
    }

    /**
     * Sets the value of field 'soilPorosity'.
     * 
     * @param soilPorosity the value of field 'soilPorosity'.
     */
    public void setSoilPorosity(final float soilPorosity)
    {
        this._soilPorosity = soilPorosity;
        this._has_soilPorosity = true;
    }

    /**
     * Method unmarshalMoistureOpticalDepthCoefficientSetComplexType.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * MoistureOpticalDepthCoefficientSetComplexType
     */
    public static nl.ixvodex.fews.castor.MoistureOpticalDepthCoefficientSetComplexType unmarshalMoistureOpticalDepthCoefficientSetComplexType(final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Castor is asked for exactly this class, which is what makes the cast hold.
        return (nl.ixvodex.fews.castor.MoistureOpticalDepthCoefficientSetComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.MoistureOpticalDepthCoefficientSetComplexType.class, reader);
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
        // A fresh Validator per call, so results reflect the object's current state only.
        validator.validate(this);
    }

}
