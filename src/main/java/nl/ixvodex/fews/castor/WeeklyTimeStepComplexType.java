/*
 * Holds a weekly time step that Castor binds to XML: an id, a label, a time zone string and one
 * TimesOfWeekDayComplexType for each weekday from Sunday to Saturday. Every field is a plain
 * reference that starts null and changes only through its setter, with no presence flags or
 * defaults. validate hands the object to Castor's Validator, which applies whatever rules the
 * class's descriptor defines, and isValid reports the same check as a boolean. The marshal methods
 * write the object to a Writer or a SAX ContentHandler, and the static unmarshal method builds one
 * from a Reader.
 */
package nl.ixvodex.fews.castor;

public class WeeklyTimeStepComplexType implements java.io.Serializable {
  private java.lang.String _id;

  private java.lang.String _label;

  private java.lang.String _timeZone;

  private nl.ixvodex.fews.castor.TimesOfWeekDayComplexType _sunday;

  private nl.ixvodex.fews.castor.TimesOfWeekDayComplexType _monday;

  private nl.ixvodex.fews.castor.TimesOfWeekDayComplexType _tuesday;

  private nl.ixvodex.fews.castor.TimesOfWeekDayComplexType _wednesday;

  private nl.ixvodex.fews.castor.TimesOfWeekDayComplexType _thursday;

  private nl.ixvodex.fews.castor.TimesOfWeekDayComplexType _friday;

  private nl.ixvodex.fews.castor.TimesOfWeekDayComplexType _saturday;

  public nl.ixvodex.fews.castor.TimesOfWeekDayComplexType getFriday() {
    return this._friday;
  }

  public java.lang.String getId() {
    return this._id;
  }

  public java.lang.String getLabel() {
    return this._label;
  }

  public nl.ixvodex.fews.castor.TimesOfWeekDayComplexType getMonday() {
    return this._monday;
  }

  public nl.ixvodex.fews.castor.TimesOfWeekDayComplexType getSaturday() {
    return this._saturday;
  }

  public nl.ixvodex.fews.castor.TimesOfWeekDayComplexType getSunday() {
    return this._sunday;
  }

  public nl.ixvodex.fews.castor.TimesOfWeekDayComplexType getThursday() {
    return this._thursday;
  }

  public java.lang.String getTimeZone() {
    return this._timeZone;
  }

  public nl.ixvodex.fews.castor.TimesOfWeekDayComplexType getTuesday() {
    return this._tuesday;
  }

  public nl.ixvodex.fews.castor.TimesOfWeekDayComplexType getWednesday() {
    return this._wednesday;
  }

  /**
   * Only ValidationException is caught; any other exception thrown during validation still
   * propagates to the caller.
   */
  public boolean isValid() {
    try {
      validate();
    } catch (org.exolab.castor.xml.ValidationException vex) {
      return false;
    }
    return true;
  }

  public void marshal(java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
    org.exolab.castor.xml.Marshaller.marshal(this, out);
  }

  public void marshal(org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
    org.exolab.castor.xml.Marshaller.marshal(this, handler);
  }

  /**
   * Each setter stores the reference it is given as is, so later changes to the passed day object
   * show through this instance.
   */
  public void setFriday(nl.ixvodex.fews.castor.TimesOfWeekDayComplexType friday) {
    this._friday = friday;
  }

  public void setId(java.lang.String id) {
    this._id = id;
  }

  public void setLabel(java.lang.String label) {
    this._label = label;
  }

  public void setMonday(nl.ixvodex.fews.castor.TimesOfWeekDayComplexType monday) {
    this._monday = monday;
  }

  public void setSaturday(nl.ixvodex.fews.castor.TimesOfWeekDayComplexType saturday) {
    this._saturday = saturday;
  }

  public void setSunday(nl.ixvodex.fews.castor.TimesOfWeekDayComplexType sunday) {
    this._sunday = sunday;
  }

  public void setThursday(nl.ixvodex.fews.castor.TimesOfWeekDayComplexType thursday) {
    this._thursday = thursday;
  }

  public void setTimeZone(java.lang.String timeZone) {
    this._timeZone = timeZone;
  }

  public void setTuesday(nl.ixvodex.fews.castor.TimesOfWeekDayComplexType tuesday) {
    this._tuesday = tuesday;
  }

  public void setWednesday(nl.ixvodex.fews.castor.TimesOfWeekDayComplexType wednesday) {
    this._wednesday = wednesday;
  }

  /**
   * The cast is needed because Unmarshaller.unmarshal returns Object; the method throws
   * MarshalException or ValidationException when the XML cannot be read into this class.
   */
  public static nl.ixvodex.fews.castor.WeeklyTimeStepComplexType unmarshalWeeklyTimeStepComplexType(java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
    return (nl.ixvodex.fews.castor.WeeklyTimeStepComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.WeeklyTimeStepComplexType.class, reader);
  }

  public void validate() throws org.exolab.castor.xml.ValidationException {
    org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
    validator.validate(this);
  }
}
