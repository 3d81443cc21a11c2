package nl.ixvodex.fews.castor;

/**
 * Definition of a modification applied to a given instance of the
 *         module parameters
 * 
 * 
 */
@SuppressWarnings("serial")
public class ModuleParameterModifierComplexType extends
    nl.ixvodex.fews.castor.ModifierBaseComplexType implements java.io.Serializable {

  // --------------------------/
  // - Class/Member Variables -/
  // --------------------------/

  private nl.ixvodex.fews.castor.Filter _filter;

  /**
   * Null means the defaultValidTime element is absent.
   */
  private nl.ixvodex.fews.castor.EmptyElement _defaultValidTime;

  /**
   * A primitive boolean cannot express absence, so _has_overwriteParameterValues records whether a
   * value was set. False is reported while unset.
   */
  private boolean _overwriteParameterValues = false;

  private boolean _has_overwriteParameterValues;

  // ----------------/
  // - Constructors -/
  // ----------------/

  public ModuleParameterModifierComplexType() {
    super();
  }

  // -----------/
  // - Methods -/
  // -----------/

  /**
   * Method deleteOverwriteParameterValues
   */
  public void deleteOverwriteParameterValues() {
    // Clears only the presence flag. The stored value is kept, so getOverwriteParameterValues can
    // still return an earlier true.
    this._has_overwriteParameterValues = false;
  }

  /**
   * Returns the value of field 'defaultValidTime'.
   * 
   * @return the value of field 'DefaultValidTime'.
   */
  public nl.ixvodex.fews.castor.EmptyElement getDefaultValidTime() {
    return this._defaultValidTime;
  }

  /**
   * Returns the value of field 'filter'.
   * 
   * @return the value of field 'Filter'.
   */
  public nl.ixvodex.fews.castor.Filter getFilter() {
    return this._filter;
  }

  /**
   * Returns the value of field 'overwriteParameterValues'.
   * 
   * @return the value of field 'OverwriteParameterValues'.
   */
  public boolean getOverwriteParameterValues() {
    // Returns false when never set. Use hasOverwriteParameterValues to tell an unset field from an
    // explicit false.
    return this._overwriteParameterValues;
  }

  /**
   * Method hasOverwriteParameterValues
   */
  public boolean hasOverwriteParameterValues() {
    return this._has_overwriteParameterValues;
  }

  /**
   * Method isValid
   */
  public boolean isValid() {
    // Any ValidationException becomes false and its message is dropped. Call validate directly to
    // learn why.
    try {
      validate();
    } catch (org.exolab.castor.xml.ValidationException vex) {
      return false;
    }
    return true;
  }

  /**
   * Method marshal
   * 
   * @param out
   */
  public void marshal(final java.io.Writer out)
      throws org.exolab.castor.xml.MarshalException,
      org.exolab.castor.xml.ValidationException {
    org.exolab.castor.xml.Marshaller.marshal(this, out);
  }

  /**
   * Method marshal
   * 
   * @param handler
   */
  public void marshal(final org.xml.sax.ContentHandler handler)
      throws java.io.IOException, org.exolab.castor.xml.MarshalException,
      org.exolab.castor.xml.ValidationException {
    org.exolab.castor.xml.Marshaller.marshal(this, handler);
  }

  /**
   * Sets the value of field 'defaultValidTime'.
   * 
   * @param defaultValidTime the value of field 'defaultValidTime'.
   */
  public void setDefaultValidTime(
      final nl.ixvodex.fews.castor.EmptyElement defaultValidTime) {
    this._defaultValidTime = defaultValidTime;
  }

  /**
   * Sets the value of field 'filter'.
   * 
   * @param filter the value of field 'filter'.
   */
  public void setFilter(final nl.ixvodex.fews.castor.Filter filter) {
    this._filter = filter;
  }

  /**
   * Sets the value of field 'overwriteParameterValues'.
   * 
   * @param overwriteParameterValues the value of field
   *          'overwriteParameterValues'.
   */
  public void setOverwriteParameterValues(final boolean overwriteParameterValues) {
    this._overwriteParameterValues = overwriteParameterValues;
    // Setting always marks the field present, even when the value is false.
    this._has_overwriteParameterValues = true;
  }

  /**
   * Method unmarshalModuleParameterModifierComplexType
   * 
   * @param reader
   */
  public static nl.ixvodex.fews.castor.ModuleParameterModifierComplexType unmarshalModuleParameterModifierComplexType(
      final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException,
      org.exolab.castor.xml.ValidationException {
    // The cast holds because the unmarshaller is asked for exactly this class.
    return (nl.ixvodex.fews.castor.ModuleParameterModifierComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(
        nl.ixvodex.fews.castor.ModuleParameterModifierComplexType.class, reader);
  }

  /**
   * Method validate
   */
  public void validate() throws org.exolab.castor.xml.ValidationException {
    org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
    validator.validate(this);
  }

}
