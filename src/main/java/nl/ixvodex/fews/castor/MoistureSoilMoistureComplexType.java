package nl.ixvodex.fews.castor;

/**
 * Class MoistureSoilMoistureComplexType.
 */
public class MoistureSoilMoistureComplexType extends nl.ixvodex.fews.castor.FunctionWithCoefficientSetBaseComplexType implements java.io.Serializable {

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
   * Field _moistureSoilMoistureComplexTypeChoice.
   */
  private nl.ixvodex.fews.castor.MoistureSoilMoistureComplexTypeChoice _moistureSoilMoistureComplexTypeChoice;

  /**
   * Field _soilMoisture.
   */
  private nl.ixvodex.fews.castor.OutputVariableComplexType _soilMoisture;

  /**
   * Field _className.
   */
  private java.lang.String _className =
    "nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.moisture.MoistureSoilMoistureFunction";


  //----------------/
  //- Constructors -/
  //----------------/

  public MoistureSoilMoistureComplexType() {
    super();
    // The field initializer already holds this name. Passing it through the setter as well keeps
    // both in step, so edit the two strings together.
    setClassName("nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.moisture.MoistureSoilMoistureFunction");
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
    // Overrides the base getter with this class's own field. It defaults to the moisture soil
    // moisture function name until setClassName changes it.
    return this._className;
  }

  /**
   * Returns the value of field 'horizontalSurfaceTemperature'.
   *
   * @return the value of field 'HorizontalSurfaceTemperature'.
   */
  public nl.ixvodex.fews.castor.InputVariableComplexType getHorizontalSurfaceTemperature() {
    // Returns null until set; this class never supplies a default input.
    return this._horizontalSurfaceTemperature;
  }

  /**
   * Returns the value of field 'moistureSoilMoistureComplexTypeChoice'.
   *
   * @return the value of field 'MoistureSoilMoistureComplexTypeChoice'.
   */
  public nl.ixvodex.fews.castor.MoistureSoilMoistureComplexTypeChoice getMoistureSoilMoistureComplexTypeChoice() {
    // Coefficient sets or a reference group come through this choice object; it is null until set.
    return this._moistureSoilMoistureComplexTypeChoice;
  }

  /**
   * Returns the value of field 'soilMoisture'.
   *
   * @return the value of field 'SoilMoisture'.
   */
  public nl.ixvodex.fews.castor.OutputVariableComplexType getSoilMoisture() {
    // Here soil moisture is the output. In MoistureOpticalDepthComplexType the same name is an
    // input.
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
      // A validation failure becomes false, and its reason is discarded.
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
    // As declared, invalid content gives ValidationException and writer or SAX errors give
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
    // No check is made, so null or a different class name is stored and returned unchanged.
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
   * Sets the value of field 'moistureSoilMoistureComplexTypeChoice'.
   *
   * @param moistureSoilMoistureComplexTypeChoice the value of field
   * 'moistureSoilMoistureComplexTypeChoice'.
   */
  public void setMoistureSoilMoistureComplexTypeChoice(final nl.ixvodex.fews.castor.MoistureSoilMoistureComplexTypeChoice moistureSoilMoistureComplexTypeChoice) {
    this._moistureSoilMoistureComplexTypeChoice = moistureSoilMoistureComplexTypeChoice;
  }

  /**
   * Sets the value of field 'soilMoisture'.
   *
   * @param soilMoisture the value of field 'soilMoisture'.
   */
  public void setSoilMoisture(final nl.ixvodex.fews.castor.OutputVariableComplexType soilMoisture) {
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
   * Method unmarshalMoistureSoilMoistureComplexType
   * 
   * @param reader
   * @throws org.exolab.castor.xml.MarshalException if object is
   * null or if any SAXException is thrown during marshaling
   * @throws org.exolab.castor.xml.ValidationException if this
   * object is an invalid instance according to the schema
   * @return the unmarshaled
   * nl.ixvodex.fews.castor.MoistureSoilMoistureComplexType
   */
  public static nl.ixvodex.fews.castor.MoistureSoilMoistureComplexType unmarshalMoistureSoilMoistureComplexType(final java.io.Reader reader)
  throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
    // The cast holds because Unmarshaller is told to build exactly this class.
    return (nl.ixvodex.fews.castor.MoistureSoilMoistureComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.MoistureSoilMoistureComplexType.class, reader);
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
    // A new Validator per call; isValid() relies on this throwing on failure.
    org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
    validator.validate(this);
  }

}
