package nl.ixvodex.fews.castor;

/**
 * Class MoistureOpticalDepthCoefficientSetComplexType.
 */
public class MoistureOpticalDepthCoefficientSetComplexType extends nl.ixvodex.fews.castor.CoefficientSetBaseComplexType implements java.io.Serializable {

  //--------------------------/
  //- Class/Member Variables -/
  //--------------------------/

  /**
   * Microwave frequency [GHz].
   */
  private float _frequency;

  /**
   * keeps track of state for field: _frequency
   */
  private boolean _has_frequency;

  /**
   * Field _soilMoisture.
   */
  private float _soilMoisture;

  /**
   * keeps track of state for field: _soilMoisture
   */
  private boolean _has_soilMoisture;

  /**
   * Incidence angle of microwave measurement [degrees].
   */
  private float _incidenceAngle;

  /**
   * keeps track of state for field: _incidenceAngle
   */
  private boolean _has_incidenceAngle;

  /**
   * Scattering Albedo.
   */
  private float _scatteringAlbedo;

  /**
   * keeps track of state for field: _scatteringAlbedo
   */
  private boolean _has_scatteringAlbedo;

  /**
   * Polarization Fraction.
   */
  private float _polarizationFraction;

  /**
   * keeps track of state for field: _polarizationFraction
   */
  private boolean _has_polarizationFraction;

  /**
   * Soil roughness [cm].
   */
  private float _roughness;

  /**
   * keeps track of state for field: _roughness
   */
  private boolean _has_roughness;

  /**
   * Field _soilPorosity.
   */
  private float _soilPorosity;

  /**
   * keeps track of state for field: _soilPorosity
   */
  private boolean _has_soilPorosity;


  //----------------/
  //- Constructors -/
  //----------------/

  public MoistureOpticalDepthCoefficientSetComplexType() {
    // Each coefficient is a primitive float, so a value that was never set reads as 0.0. The
    // matching _has_ flag is turned on only by that field's setter. Call hasX() before trusting
    // getX(), because 0.0 may also be a real coefficient.
    super();
  }


  //-----------/
  //- Methods -/
  //-----------/

  /**
   * Returns the value of field 'frequency'. The field 'frequency' has
   * the following description: Microwave frequency [GHz].
   *
   * @return the value of field 'Frequency'.
   */
  public float getFrequency() {
    // Returns 0.0 when frequency was never set; hasFrequency() separates that case from a stored
    // 0.0.
    return this._frequency;
  }

  /**
   * Returns the value of field 'incidenceAngle'. The field
   * 'incidenceAngle' has the following description: Incidence angle
   * of microwave measurement [degrees].
   *
   * @return the value of field 'IncidenceAngle'.
   */
  public float getIncidenceAngle() {
    return this._incidenceAngle;
  }

  /**
   * Returns the value of field 'polarizationFraction'. The field
   * 'polarizationFraction' has the following description:
   * Polarization Fraction.
   *
   * @return the value of field 'PolarizationFraction'.
   */
  public float getPolarizationFraction() {
    return this._polarizationFraction;
  }

  /**
   * Returns the value of field 'roughness'. The field 'roughness'
   * has the following description: Soil roughness [cm].
   *
   * @return the value of field 'Roughness'.
   */
  public float getRoughness() {
    return this._roughness;
  }

  /**
   * Returns the value of field 'scatteringAlbedo'. The field
   * 'scatteringAlbedo' has the following description: Scattering
   * Albedo.
   *
   * @return the value of field 'ScatteringAlbedo'.
   */
  public float getScatteringAlbedo() {
    return this._scatteringAlbedo;
  }

  /**
   * Returns the value of field 'soilMoisture'.
   *
   * @return the value of field 'SoilMoisture'.
   */
  public float getSoilMoisture() {
    // This is a single float coefficient. It is distinct from the soilMoisture field of
    // MoistureOpticalDepthComplexType, which is an InputVariableComplexType.
    return this._soilMoisture;
  }

  /**
   * Returns the value of field 'soilPorosity'.
   *
   * @return the value of field 'SoilPorosity'.
   */
  public float getSoilPorosity() {
    return this._soilPorosity;
  }

  /**
   * Method hasFrequency.
   *
   * @return true if Frequency has been set
   */
  public boolean hasFrequency() {
    // No method in this class clears the flag, so once set it stays true for the life of the
    // object, even if the stored value is 0.0.
    return this._has_frequency;
  }

  /**
   * Method hasIncidenceAngle.
   *
   * @return true if IncidenceAngle has been set
   */
  public boolean hasIncidenceAngle() {
    return this._has_incidenceAngle;
  }

  /**
   * Method hasPolarizationFraction.
   *
   * @return true if PolarizationFraction has been set
   */
  public boolean hasPolarizationFraction() {
    return this._has_polarizationFraction;
  }

  /**
   * Method hasRoughness.
   *
   * @return true if Roughness has been set
   */
  public boolean hasRoughness() {
    return this._has_roughness;
  }

  /**
   * Method hasScatteringAlbedo.
   *
   * @return true if ScatteringAlbedo has been set
   */
  public boolean hasScatteringAlbedo() {
    return this._has_scatteringAlbedo;
  }

  /**
   * Method hasSoilMoisture.
   *
   * @return true if SoilMoisture has been set
   */
  public boolean hasSoilMoisture() {
    return this._has_soilMoisture;
  }

  /**
   * Method hasSoilPorosity.
   *
   * @return true if SoilPorosity has been set
   */
  public boolean hasSoilPorosity() {
    return this._has_soilPorosity;
  }

  /**
   * Method isValid.
   *
   * @return true if this object is valid according to the schema
   */
  @Override
  public boolean isValid() {
    try {
      // Only ValidationException is turned into false, and its message is dropped; any other
      // exception from validate() still reaches the caller.
      validate();
    }
    catch (org.exolab.castor.xml.ValidationException vex) {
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
  @Override
  public void marshal(final java.io.Writer out)
  throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
    // Writes this object as XML through Castor's static Marshaller. As declared, an object that
    // breaks its schema rules surfaces as ValidationException, and SAX or null problems as
    // MarshalException.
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
  @Override
  public void marshal(final org.xml.sax.ContentHandler handler)
  throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
    org.exolab.castor.xml.Marshaller.marshal(this, handler);
  }

  /**
   * Sets the value of field 'frequency'. The field 'frequency' has
   * the following description: Microwave frequency [GHz].
   *
   * @param frequency the value of field 'frequency'.
   */
  public void setFrequency(final float frequency) {
    this._frequency = frequency;
    // The flag is set on every call, whether the value is 0.0, negative or NaN, so hasFrequency()
    // means "was assigned", not "is meaningful".
    this._has_frequency = true;
  }

  /**
   * Sets the value of field 'incidenceAngle'. The field
   * 'incidenceAngle' has the following description: Incidence angle
   * of microwave measurement [degrees].
   *
   * @param incidenceAngle the value of field 'incidenceAngle'.
   */
  public void setIncidenceAngle(final float incidenceAngle) {
    this._incidenceAngle = incidenceAngle;
    this._has_incidenceAngle = true;
  }

  /**
   * Sets the value of field 'polarizationFraction'. The field
   * 'polarizationFraction' has the following description:
   * Polarization Fraction.
   *
   * @param polarizationFraction the value of field
   * 'polarizationFraction'.
   */
  public void setPolarizationFraction(final float polarizationFraction) {
    this._polarizationFraction = polarizationFraction;
    this._has_polarizationFraction = true;
  }

  /**
   * Sets the value of field 'roughness'. The field 'roughness' has
   * the following description: Soil roughness [cm].
   *
   * @param roughness the value of field 'roughness'.
   */
  public void setRoughness(final float roughness) {
    this._roughness = roughness;
    this._has_roughness = true;
  }

  /**
   * Sets the value of field 'scatteringAlbedo'. The field
   * 'scatteringAlbedo' has the following description: Scattering
   * Albedo.
   *
   * @param scatteringAlbedo the value of field 'scatteringAlbedo'.
   */
  public void setScatteringAlbedo(final float scatteringAlbedo) {
    this._scatteringAlbedo = scatteringAlbedo;
    this._has_scatteringAlbedo = true;
  }

  /**
   * Sets the value of field 'soilMoisture'.
   *
   * @param soilMoisture the value of field 'soilMoisture'.
   */
  public void setSoilMoisture(final float soilMoisture) {
    this._soilMoisture = soilMoisture;
    // Assigning any value, including 0.0, marks soilMoisture as present from then on.
    this._has_soilMoisture = true;
  }

  /**
   * Sets the value of field 'soilPorosity'.
   *
   * @param soilPorosity the value of field 'soilPorosity'.
   */
  public void setSoilPorosity(final float soilPorosity) {
    this._soilPorosity = soilPorosity;
    this._has_soilPorosity = true;
  }

  /**
   * Method unmarshalMoistureOpticalDepthCoefficientSetComplexType
   * 
   * @param reader
   * @throws org.exolab.castor.xml.MarshalException if object is
   * null or if any SAXException is thrown during marshaling
   * @throws org.exolab.castor.xml.ValidationException if this
   * object is an invalid instance according to the schema
   * @return the unmarshaled
   * nl.ixvodex.fews.castor.MoistureOpticalDepthCoefficientSetComplexType
   */
  public static nl.ixvodex.fews.castor.MoistureOpticalDepthCoefficientSetComplexType unmarshalMoistureOpticalDepthCoefficientSetComplexType(final java.io.Reader reader)
  throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
    // The cast holds because Unmarshaller is asked for exactly this class. Unreadable XML gives
    // MarshalException; content that breaks the schema rules gives ValidationException.
    return (nl.ixvodex.fews.castor.MoistureOpticalDepthCoefficientSetComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.MoistureOpticalDepthCoefficientSetComplexType.class, reader);
  }

  /**
   * 
   * 
   * @throws org.exolab.castor.xml.ValidationException if this
   * object is an invalid instance according to the schema
   */
  @Override
  public void validate()
  throws org.exolab.castor.xml.ValidationException {
    // A new Validator is built on every call, so no state carries over between checks. isValid()
    // relies on this method throwing rather than returning a result.
    org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
    validator.validate(this);
  }

}
