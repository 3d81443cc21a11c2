package nl.ixvodex.fews.castor;

/**
 * Class MoistureOpticalDepthComplexType.
 */
public class MoistureOpticalDepthComplexType extends nl.ixvodex.fews.castor.FunctionWithCoefficientSetBaseComplexType implements java.io.Serializable {

  //--------------------------/
  //- Class/Member Variables -/
  //--------------------------/

  /**
   * Field _horizontalSurfaceTemperature.
   */
  private nl.ixvodex.fews.castor.InputVariableComplexType _horizontalSurfaceTemperature;

  /**
   * Field _verticalSurfaceTemperature.
   */
  private nl.ixvodex.fews.castor.InputVariableComplexType _verticalSurfaceTemperature;

  /**
   * Field _soilTemperature.
   */
  private nl.ixvodex.fews.castor.InputVariableComplexType _soilTemperature;

  /**
   * Field _soilMoisture.
   */
  private nl.ixvodex.fews.castor.InputVariableComplexType _soilMoisture;

  /**
   * Field _moistureOpticalDepthComplexTypeChoice.
   */
  private nl.ixvodex.fews.castor.MoistureOpticalDepthComplexTypeChoice _moistureOpticalDepthComplexTypeChoice;

  /**
   * Field _opticalDepth.
   */
  private nl.ixvodex.fews.castor.OutputVariableComplexType _opticalDepth;

  /**
   * Field _className.
   */
  private java.lang.String _className =
    "nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.moisture.MoistureOpticalDephtFunction";


  //----------------/
  //- Constructors -/
  //----------------/

  public MoistureOpticalDepthComplexType() {
    // The function class is spelt MoistureOpticalDephtFunction.
    // The field initializer already holds this same name; passing it through setClassName as well
    // keeps both paths in agreement. Changing one string without the other makes the default
    // depend on which path ran last.
    super();
    setClassName("nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.moisture.MoistureOpticalDephtFunction");
  }


  //-----------/
  //- Methods -/
  //-----------/

  /**
   * Returns the value of field 'className'. The field 'className'
   * has the following description: Fully qualified class name.
   *
   * @return the value of field 'ClassName'.
   */
  @Override
  public java.lang.String getClassName() {
    // Overrides the base getter and reads this class's own _className field. It returns the
    // moisture optical depth function name unless setClassName replaced it.
    return this._className;
  }

  /**
   * Returns the value of field 'horizontalSurfaceTemperature'.
   *
   * @return the value of field 'HorizontalSurfaceTemperature'.
   */
  public nl.ixvodex.fews.castor.InputVariableComplexType getHorizontalSurfaceTemperature() {
    // Returns null until set; this class never fills any input variable itself.
    return this._horizontalSurfaceTemperature;
  }

  /**
   * Returns the value of field
   * 'moistureOpticalDepthComplexTypeChoice'.
   *
   * @return the value of field 'MoistureOpticalDepthComplexTypeChoice'.
   */
  public nl.ixvodex.fews.castor.MoistureOpticalDepthComplexTypeChoice getMoistureOpticalDepthComplexTypeChoice() {
    // Coefficients are reached through this choice object, which can carry coefficient sets and a
    // reference group. Returns null until set.
    return this._moistureOpticalDepthComplexTypeChoice;
  }

  /**
   * Returns the value of field 'opticalDepth'.
   *
   * @return the value of field 'OpticalDepth'.
   */
  public nl.ixvodex.fews.castor.OutputVariableComplexType getOpticalDepth() {
    // The result of this function. Here optical depth is the output and soil moisture an input,
    // whereas MoistureSoilMoistureComplexType has soil moisture as its output.
    return this._opticalDepth;
  }

  /**
   * Returns the value of field 'soilMoisture'.
   *
   * @return the value of field 'SoilMoisture'.
   */
  public nl.ixvodex.fews.castor.InputVariableComplexType getSoilMoisture() {
    // An input variable reference, not the float soilMoisture coefficient held in
    // MoistureOpticalDepthCoefficientSetComplexType.
    return this._soilMoisture;
  }

  /**
   * Returns the value of field 'soilTemperature'.
   *
   * @return the value of field 'SoilTemperature'.
   */
  public nl.ixvodex.fews.castor.InputVariableComplexType getSoilTemperature() {
    return this._soilTemperature;
  }

  /**
   * Returns the value of field 'verticalSurfaceTemperature'.
   *
   * @return the value of field 'VerticalSurfaceTemperature'.
   */
  public nl.ixvodex.fews.castor.InputVariableComplexType getVerticalSurfaceTemperature() {
    return this._verticalSurfaceTemperature;
  }

  /**
   * Method isValid.
   *
   * @return true if this object is valid according to the schema
   */
  @Override
  public boolean isValid() {
    try {
      // Any failure reported by validate() becomes false, and the reason is lost. Call validate()
      // directly to see why an object was rejected.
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
    // As declared, invalid content surfaces as ValidationException and writer or SAX trouble as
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
   * Sets the value of field 'className'. The field 'className' has
   * the following description: Fully qualified class name.
   *
   * @param className the value of field 'className'.
   */
  @Override
  public void setClassName(final java.lang.String className) {
    // The value is not checked, so null or any other name is stored as given and then returned by
    // getClassName().
    this._className = className;
  }

  /**
   * Sets the value of field 'horizontalSurfaceTemperature'.
   *
   * @param horizontalSurfaceTemperature the value of field
   * 'horizontalSurfaceTemperature'.
   */
  public void setHorizontalSurfaceTemperature(final nl.ixvodex.fews.castor.InputVariableComplexType horizontalSurfaceTemperature) {
    this._horizontalSurfaceTemperature = horizontalSurfaceTemperature;
  }

  /**
   * Sets the value of field 'moistureOpticalDepthComplexTypeChoice'.
   *
   * @param moistureOpticalDepthComplexTypeChoice the value of field
   * 'moistureOpticalDepthComplexTypeChoice'.
   */
  public void setMoistureOpticalDepthComplexTypeChoice(final nl.ixvodex.fews.castor.MoistureOpticalDepthComplexTypeChoice moistureOpticalDepthComplexTypeChoice) {
    this._moistureOpticalDepthComplexTypeChoice = moistureOpticalDepthComplexTypeChoice;
  }

  /**
   * Sets the value of field 'opticalDepth'.
   *
   * @param opticalDepth the value of field 'opticalDepth'.
   */
  public void setOpticalDepth(final nl.ixvodex.fews.castor.OutputVariableComplexType opticalDepth) {
    this._opticalDepth = opticalDepth;
  }

  /**
   * Sets the value of field 'soilMoisture'.
   *
   * @param soilMoisture the value of field 'soilMoisture'.
   */
  public void setSoilMoisture(final nl.ixvodex.fews.castor.InputVariableComplexType soilMoisture) {
    this._soilMoisture = soilMoisture;
  }

  /**
   * Sets the value of field 'soilTemperature'.
   *
   * @param soilTemperature the value of field 'soilTemperature'.
   */
  public void setSoilTemperature(final nl.ixvodex.fews.castor.InputVariableComplexType soilTemperature) {
    this._soilTemperature = soilTemperature;
  }

  /**
   * Sets the value of field 'verticalSurfaceTemperature'.
   *
   * @param verticalSurfaceTemperature the value of field
   * 'verticalSurfaceTemperature'.
   */
  public void setVerticalSurfaceTemperature(final nl.ixvodex.fews.castor.InputVariableComplexType verticalSurfaceTemperature) {
    this._verticalSurfaceTemperature = verticalSurfaceTemperature;
  }

  /**
   * Method unmarshalMoistureOpticalDepthComplexType
   * 
   * @param reader
   * @throws org.exolab.castor.xml.MarshalException if object is
   * null or if any SAXException is thrown during marshaling
   * @throws org.exolab.castor.xml.ValidationException if this
   * object is an invalid instance according to the schema
   * @return the unmarshaled
   * nl.ixvodex.fews.castor.MoistureOpticalDepthComplexType
   */
  public static nl.ixvodex.fews.castor.MoistureOpticalDepthComplexType unmarshalMoistureOpticalDepthComplexType(final java.io.Reader reader)
  throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
    // The result is cast to this class because that is the class passed to Unmarshaller; parse
    // errors surface as MarshalException.
    return (nl.ixvodex.fews.castor.MoistureOpticalDepthComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.MoistureOpticalDepthComplexType.class, reader);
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
    // A fresh Validator on each call; nothing is cached between checks.
    org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
    validator.validate(this);
  }

}
