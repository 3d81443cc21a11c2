/*
 * Plain bean that pairs a threshold group id string with a TimeSeriesSetsGroup; both fields start
 * null, and marshal, unmarshal and validate are delegated to Castor's static entry points.
 */
package nl.ixvodex.fews.castor;

import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;

@SuppressWarnings("serial")
public class ThresholdValuesSetsCrossingsComplexType implements Serializable {

  /**
   * The descriptor limits this id to 1 to 64 characters with whitespace preserved.
   */
  private String _thresholdGroupId;
  /**
   * The descriptor marks this field required with a minimum of one occurrence, so validate rejects
   * an instance where it is null.
   */
  private TimeSeriesSetsGroup _timeSeriesSetsGroup;

  public ThresholdValuesSetsCrossingsComplexType() {
    super();
  }

  public String getThresholdGroupId() {
    return this._thresholdGroupId;
  }

  public TimeSeriesSetsGroup getTimeSeriesSetsGroup() {
    return this._timeSeriesSetsGroup;
  }

  /**
   * Only a ValidationException becomes false; other exceptions propagate.
   */
  public boolean isValid() {
    try {
      validate();
    } catch (org.exolab.castor.xml.ValidationException vex) {
      return false;
    }
    return true;
  }

  /**
   * Castor writes the XML using the descriptor for this class, so the id length and required-group
   * rules can raise ValidationException here.
   */
  public void marshal(Writer out)
      throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
    org.exolab.castor.xml.Marshaller.marshal(this, out);
  }

  public void marshal(org.xml.sax.ContentHandler handler)
      throws java.io.IOException,
          org.exolab.castor.xml.MarshalException,
          org.exolab.castor.xml.ValidationException {
    org.exolab.castor.xml.Marshaller.marshal(this, handler);
  }

  public void setThresholdGroupId(String vThresholdGroupId) {
    this._thresholdGroupId = vThresholdGroupId;
  }

  public void setTimeSeriesSetsGroup(TimeSeriesSetsGroup vTimeSeriesSetsGroup) {
    this._timeSeriesSetsGroup = vTimeSeriesSetsGroup;
  }

  /**
   * The unmarshaller returns Object, so the new instance is cast back to this type.
   */
  public static ThresholdValuesSetsCrossingsComplexType unmarshalThresholdValuesSetsCrossingsComplexType(
      Reader reader)
      throws org.exolab.castor.xml.MarshalException,
          org.exolab.castor.xml.ValidationException {
    return (ThresholdValuesSetsCrossingsComplexType)
        org.exolab.castor.xml.Unmarshaller.unmarshal(ThresholdValuesSetsCrossingsComplexType.class, reader);
  }

  /**
   * A fresh Castor Validator per call applies the descriptor's length and required rules.
   */
  public void validate() throws org.exolab.castor.xml.ValidationException {
    org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
    validator.validate(this);
  }

}
