package nl.ixvodex.fews.castor;

/**
 * Class MoistureSoilMoistureCoefficientSetComplexType.
 */
public class MoistureSoilMoistureCoefficientSetComplexType extends nl.ixvodex.fews.castor.CoefficientSetBaseComplexType implements java.io.Serializable {

  //--------------------------/
  //- Class/Member Variables -/
  //--------------------------/

  /**
   * Field _soilPorosity.
   */
  private float _soilPorosity;

  /**
   * keeps track of state for field: _soilPorosity
   */
  private boolean _has_soilPorosity;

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
   * Atmospheric opacity.
   */
  private float _atmosphericOpacity;

  /**
   * keeps track of state for field: _atmosphericOpacity
   */
  private boolean _has_atmosphericOpacity;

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


  //----------------/
  //- Constructors -/
  //----------------/

  public MoistureSoilMoistureCoefficientSetComplexType() {
    // Same layout as the optical depth coefficient set, plus atmosphericOpacity. Every coefficient
    // is a float that reads 0.0 until set, paired with a _has_ flag that only its own setter turns
    // on.
    super();
  }


  //-----------/
  //- Methods -/
  //-----------/

  /**
   * Returns the value of field 'atmosphericOpacity'.
   *
   * @return the value of field 'AtmosphericOpacity'.
   */
  public float getAtmosphericOpacity() {
    // Returns 0.0 when never set. hasAtmosphericOpacity() is the only way to tell that apart from
    // an opacity that was really given as 0.0.
    return this._atmosphericOpacity;
  }

  /**
   * Returns the value of field 'frequency'. The field 'frequency' has
   * the following description: Microwave frequency [GHz].
   *
   * @return the value of field 'Frequency'.
   */
  public float getFrequency() {
    // A default 0.0 and an assigned 0.0 look the same here; check hasFrequency().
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
    // A float coefficient. It is not the soilMoisture output variable of
    // MoistureSoilMoistureComplexType, which is an OutputVariableComplexType.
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
   * Method hasAtmosphericOpacity.
   *
   * @return true if AtmosphericOpacity has been set
   */
  public boolean hasAtmosphericOpacity() {
    // The flag cannot be cleared by any method in this class, so it stays true once any value has
    // been stored.
    return this._has_atmosphericOpacity;
  }

  /**
   * Method hasFrequency.
   *
   * @return true if Frequency has been set
   */
  public boolean hasFrequency() {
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
      // Only ValidationException is caught and turned into false; any other exception passes
      // through.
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
    // Writes this object through Castor's static Marshaller. Schema violations surface as
    // ValidationException and SAX or null problems as MarshalException, as declared.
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
   * Sets the value of field 'atmosphericOpacity'.
   *
   * @param atmosphericOpacity the value of field
   * 'atmosphericOpacity'.
   */
  public void setAtmosphericOpacity(final float atmosphericOpacity) {
    this._atmosphericOpacity = atmosphericOpacity;
    // The flag is raised after the value on every call, including for 0.0 or NaN. It records
    // assignment, not a sensible value.
    this._has_atmosphericOpacity = true;
  }

  /**
   * Sets the value of field 'frequency'. The field 'frequency' has
   * the following description: Microwave frequency [GHz].
   *
   * @param frequency the value of field 'frequency'.
   */
  public void setFrequency(final float frequency) {
    this._frequency = frequency;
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
    // Assigning any value, even 0.0, marks soilMoisture as present permanently.
    this._has_soilMoisture = true;
  }

  /**
   * Sets the value of field 'soilPorosity'.
   *
   * @param soilPorosity the value of field 'soilPorosity'.
   */
  public void setSoilPorosity(final float soilPorosity) {
    this._soilPorosity = soilPorosity;
    // Same rule as the other setters: the flag turns true whatever value is passed.
    this._has_soilPorosity = true;
  }

  /**
   * Method unmarshalMoistureSoilMoistureCoefficientSetComplexType
   * 
   * @param reader
   * @throws org.exolab.castor.xml.MarshalException if object is
   * null or if any SAXException is thrown during marshaling
   * @throws org.exolab.castor.xml.ValidationException if this
   * object is an invalid instance according to the schema
   * @return the unmarshaled
   * nl.ixvodex.fews.castor.MoistureSoilMoistureCoefficientSetComplexType
   */
  public static nl.ixvodex.fews.castor.MoistureSoilMoistureCoefficientSetComplexType unmarshalMoistureSoilMoistureCoefficientSetComplexType(final java.io.Reader reader)
  throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
    // The cast holds because this class is what Unmarshaller was asked to build. Unreadable input
    // gives MarshalException; rule violations give ValidationException.
    return (nl.ixvodex.fews.castor.MoistureSoilMoistureCoefficientSetComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.MoistureSoilMoistureCoefficientSetComplexType.class, reader);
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
    // A fresh Validator on each call, so nothing carries over between checks.
    org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
    validator.validate(this);
  }

}
