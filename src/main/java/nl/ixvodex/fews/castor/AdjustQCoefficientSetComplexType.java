package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * A coefficient set with optional tuning values. An int, float or boolean cannot be null, so for
 * those fields a _has_ flag records whether the value was set explicitly. The defaults are
 * errorTolerance 0.025 and maxNumberOfIterations 15.
 */
public class AdjustQCoefficientSetComplexType
        extends nl.ixvodex.fews.castor.CoefficientSetBaseComplexType
        implements java.io.Serializable {


  //--------------------------/
  //- Class/Member Variables -/
  //--------------------------/

  /**
   * Error tolerance
   */
  private float _errorTolerance = (float) 0.025;

  /**
   * keeps track of state for field: _errorTolerance
   */
  private boolean _has_errorTolerance;

  /**
   * Maximum number of iterations
   */
  private int _maxNumberOfIterations = 15;

  /**
   * keeps track of state for field: _maxNumberOfIterations
   */
  private boolean _has_maxNumberOfIterations;

  /**
   * Interpolation type
   */
  private nl.ixvodex.fews.castor.types.AdjustQUsingObservedInstantaneousDischargeInterpolationTypeEnumStringType _interpolationType;

  /**
   * Number of blending steps
   */
  private int _blendingSteps;

  /**
   * keeps track of state for field: _blendingSteps
   */
  private boolean _has_blendingSteps;

  /**
   * Disable adjustment
   */
  private boolean _disableAdjustment;

  /**
   * keeps track of state for field: _disableAdjustment
   */
  private boolean _has_disableAdjustment;


  //----------------/
  //- Constructors -/
  //----------------/

  public AdjustQCoefficientSetComplexType() {
    super();
  } //-- AdjustQCoefficientSetComplexType() 


  //-----------/
  //- Methods -/
  //-----------/

  /**
   * Method deleteDisableAdjustment
   */
  public void deleteDisableAdjustment()
  {
      // Clears only the flag. The stored value stays, so getDisableAdjustment() still returns the
      // last value set.
      this._has_disableAdjustment= false;
  } //-- void deleteDisableAdjustment() 

  /**
   * Returns the value of field 'blendingSteps'. The field
   * 'blendingSteps' has the following description: Number of
   * blending steps
   * 
   * @return the value of field 'blendingSteps'.
   */
  public int getBlendingSteps()
  {
      // Returns 0 when the value was never set. Use hasBlendingSteps() to tell that apart from an
      // explicit 0.
      return this._blendingSteps;
  } //-- int getBlendingSteps() 

  /**
   * Returns the value of field 'disableAdjustment'.
   * 
   * @return the value of field 'disableAdjustment'.
   */
  public boolean getDisableAdjustment()
  {
      // Returns false when never set. Use hasDisableAdjustment() to tell that apart from an
      // explicit false.
      return this._disableAdjustment;
  } //-- boolean getDisableAdjustment() 

  /**
   * Returns the value of field 'errorTolerance'.
   * 
   * @return the value of field 'errorTolerance'.
   */
  public float getErrorTolerance()
  {
      // Returns 0.025 until set, while hasErrorTolerance() stays false. The getter alone cannot
      // tell the default from an explicit 0.025.
      return this._errorTolerance;
  } //-- float getErrorTolerance() 

  /**
   * Returns the value of field 'interpolationType'. The field
   * 'interpolationType' has the following description:
   * Interpolation type
   * 
   * @return the value of field 'interpolationType'.
   */
  public nl.ixvodex.fews.castor.types.AdjustQUsingObservedInstantaneousDischargeInterpolationTypeEnumStringType getInterpolationType()
  {
      // This field has no presence flag; null means it was not set.
      return this._interpolationType;
  } //-- nl.ixvodex.fews.castor.types.AdjustQUsingObservedInstantaneousDischargeInterpolationTypeEnumStringType getInterpolationType() 

  /**
   * Returns the value of field 'maxNumberOfIterations'. The field
   * 'maxNumberOfIterations' has the following description:
   * Maximum number of iterations
   * 
   * @return the value of field 'maxNumberOfIterations'.
   */
  public int getMaxNumberOfIterations()
  {
      // Returns 15 until set, and hasMaxNumberOfIterations() stays false until then.
      return this._maxNumberOfIterations;
  } //-- int getMaxNumberOfIterations() 

  /**
   * Method hasBlendingSteps
   */
  public boolean hasBlendingSteps()
  {
      return this._has_blendingSteps;
  } //-- boolean hasBlendingSteps() 

  /**
   * Method hasDisableAdjustment
   */
  public boolean hasDisableAdjustment()
  {
      return this._has_disableAdjustment;
  } //-- boolean hasDisableAdjustment() 

  /**
   * Method hasErrorTolerance
   */
  public boolean hasErrorTolerance()
  {
      return this._has_errorTolerance;
  } //-- boolean hasErrorTolerance() 

  /**
   * Method hasMaxNumberOfIterations
   */
  public boolean hasMaxNumberOfIterations()
  {
      return this._has_maxNumberOfIterations;
  } //-- boolean hasMaxNumberOfIterations() 

  /**
   * Method isValid
   */
  public boolean isValid()
  {
      try {
          // A validation failure becomes false and its message is lost.
          validate();
      }
      catch (org.exolab.castor.xml.ValidationException vex) {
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
   * Sets the value of field 'blendingSteps'. The field
   * 'blendingSteps' has the following description: Number of
   * blending steps
   * 
   * @param blendingSteps the value of field 'blendingSteps'.
   */
  public void setBlendingSteps(int blendingSteps)
  {
      this._blendingSteps = blendingSteps;
      // Any call marks the field as present, including a call with 0.
      this._has_blendingSteps = true;
  } //-- void setBlendingSteps(int) 

  /**
   * Sets the value of field 'disableAdjustment'.
   * 
   * @param disableAdjustment the value of field
   * 'disableAdjustment'.
   */
  public void setDisableAdjustment(boolean disableAdjustment)
  {
      this._disableAdjustment = disableAdjustment;
      this._has_disableAdjustment = true;
  } //-- void setDisableAdjustment(boolean) 

  /**
   * Sets the value of field 'errorTolerance'.
   * 
   * @param errorTolerance the value of field 'errorTolerance'.
   */
  public void setErrorTolerance(float errorTolerance)
  {
      this._errorTolerance = errorTolerance;
      // Marks the field as present even when the value equals the 0.025 default.
      this._has_errorTolerance = true;
  } //-- void setErrorTolerance(float) 

  /**
   * Sets the value of field 'interpolationType'. The field
   * 'interpolationType' has the following description:
   * Interpolation type
   * 
   * @param interpolationType the value of field
   * 'interpolationType'.
   */
  public void setInterpolationType(
          nl.ixvodex.fews.castor.types.AdjustQUsingObservedInstantaneousDischargeInterpolationTypeEnumStringType interpolationType)
  {
      // Passing null unsets the value; there is no flag to reset.
      this._interpolationType = interpolationType;
  } //-- void setInterpolationType(nl.ixvodex.fews.castor.types.AdjustQUsingObservedInstantaneousDischargeInterpolationTypeEnumStringType) 

  /**
   * Sets the value of field 'maxNumberOfIterations'. The field
   * 'maxNumberOfIterations' has the following description:
   * Maximum number of iterations
   * 
   * @param maxNumberOfIterations the value of field
   * 'maxNumberOfIterations'.
   */
  public void setMaxNumberOfIterations(int maxNumberOfIterations)
  {
      this._maxNumberOfIterations = maxNumberOfIterations;
      // Marks the field as present even when the value equals the default of 15.
      this._has_maxNumberOfIterations = true;
  } //-- void setMaxNumberOfIterations(int) 

  /**
   * Method unmarshalAdjustQCoefficientSetComplexType
   * 
   * @param reader
   */
  public static nl.ixvodex.fews.castor.AdjustQCoefficientSetComplexType unmarshalAdjustQCoefficientSetComplexType(
          java.io.Reader reader)
          throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
  {
      return (nl.ixvodex.fews.castor.AdjustQCoefficientSetComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.AdjustQCoefficientSetComplexType.class, reader);
  } //-- nl.ixvodex.fews.castor.AdjustQCoefficientSetComplexType unmarshalAdjustQCoefficientSetComplexType(java.io.Reader) 

  /**
   * Method validate
   */
  public void validate()
          throws org.exolab.castor.xml.ValidationException
  {
      // A new Validator is created on each call; a ValidationException propagates to the caller.
      Validator validator = new Validator();
      validator.validate(this);
  } //-- void validate() 

}
