package nl.ixvodex.fews.castor;

import java.util.ArrayList;

/**
 * Performance indicator specification for a module.
 * 
 * 
 */
@SuppressWarnings("serial")
public class ModulePerformanceComplexType implements java.io.Serializable {

  // --------------------------/
  // - Class/Member Variables -/
  // --------------------------/

  private nl.ixvodex.fews.castor.types.ModulePerformanceEnumStringType _indicatorType;

  /**
   * Each variable id below stays null until set. Nothing in this class checks the ids against each
   * other or against the indicator type.
   */
  private java.lang.String _calculatedVariableId;

  private java.lang.String _observedVariableId;

  private java.lang.String _outputVariableId;

  private java.lang.String _sampleOutputVariableId;

  private java.lang.String _analysedCalculatedVariableId;

  private java.lang.String _analysedObservedVariableId;

  /**
   * Raw list that holds only CriteriaComplexType through the typed methods. It keeps insertion
   * order and accepts duplicates and null.
   */
  private java.util.ArrayList _additionalCriteriaList;

  // ----------------/
  // - Constructors -/
  // ----------------/

  public ModulePerformanceComplexType() {
    super();
    // The list is created eagerly, so the list methods never meet a null list and a new instance
    // reports a count of 0.
    _additionalCriteriaList = new ArrayList();
  }

  // -----------/
  // - Methods -/
  // -----------/

  /**
   * Method addAdditionalCriteria
   * 
   * @param vAdditionalCriteria
   */
  public void addAdditionalCriteria(
      final nl.ixvodex.fews.castor.CriteriaComplexType vAdditionalCriteria)
      throws java.lang.IndexOutOfBoundsException {
    // An append cannot go out of range, so the declared IndexOutOfBoundsException is not raised
    // here.
    _additionalCriteriaList.add(vAdditionalCriteria);
  }

  /**
   * Method addAdditionalCriteria
   * 
   * @param vIndex
   * @param vAdditionalCriteria
   */
  public void addAdditionalCriteria(final int vIndex,
      final nl.ixvodex.fews.castor.CriteriaComplexType vAdditionalCriteria)
      throws java.lang.IndexOutOfBoundsException {
    // ArrayList accepts indexes 0 to size inclusive. For example, index 3 on a list of 3 appends,
    // and index 4 throws IndexOutOfBoundsException.
    _additionalCriteriaList.add(vIndex, vAdditionalCriteria);
  }

  /**
   * Method clearAdditionalCriteria
   */
  public void clearAdditionalCriteria() {
    _additionalCriteriaList.clear();
  }

  /**
   * Method enumerateAdditionalCriteria
   */
  public java.util.Enumeration enumerateAdditionalCriteria() {
    // The enumeration wraps a live iterator. Adding or removing elements while enumerating makes
    // the next step throw ConcurrentModificationException.
    return new org.exolab.castor.util.IteratorEnumeration(_additionalCriteriaList.iterator());
  }

  /**
   * Method getAdditionalCriteria
   * 
   * @param vIndex
   */
  public nl.ixvodex.fews.castor.CriteriaComplexType getAdditionalCriteria(final int vIndex)
      throws java.lang.IndexOutOfBoundsException {
    // check bounds for index
    if (vIndex < 0 || vIndex > _additionalCriteriaList.size()) {
      throw new IndexOutOfBoundsException();
    }

    // The cast cannot fail, because only the typed add and set methods fill the list.
    return (nl.ixvodex.fews.castor.CriteriaComplexType) _additionalCriteriaList.get(vIndex);
  }

  /**
   * Method getAdditionalCriteria
   */
  public nl.ixvodex.fews.castor.CriteriaComplexType[] getAdditionalCriteria() {
    final int size = _additionalCriteriaList.size();
    // Builds a fresh array on each call. Changing the array leaves the list alone, but the
    // elements themselves are shared.
    final nl.ixvodex.fews.castor.CriteriaComplexType[] mArray = new nl.ixvodex.fews.castor.CriteriaComplexType[size];
    for (int index = 0; index < size; index++) {
      mArray[index] = (nl.ixvodex.fews.castor.CriteriaComplexType) _additionalCriteriaList.get(
          index);
    }
    return mArray;
  }

  /**
   * Method getAdditionalCriteriaCount
   */
  public int getAdditionalCriteriaCount() {
    return _additionalCriteriaList.size();
  }

  /**
   * Returns the value of field 'analysedCalculatedVariableId'.
   * 
   * @return the value of field 'AnalysedCalculatedVariableId'.
   */
  public java.lang.String getAnalysedCalculatedVariableId() {
    return this._analysedCalculatedVariableId;
  }

  /**
   * Returns the value of field 'analysedObservedVariableId'.
   * 
   * @return the value of field 'AnalysedObservedVariableId'.
   */
  public java.lang.String getAnalysedObservedVariableId() {
    return this._analysedObservedVariableId;
  }

  /**
   * Returns the value of field 'calculatedVariableId'.
   * 
   * @return the value of field 'CalculatedVariableId'.
   */
  public java.lang.String getCalculatedVariableId() {
    return this._calculatedVariableId;
  }

  /**
   * Returns the value of field 'indicatorType'.
   * 
   * @return the value of field 'IndicatorType'.
   */
  public nl.ixvodex.fews.castor.types.ModulePerformanceEnumStringType getIndicatorType() {
    return this._indicatorType;
  }

  /**
   * Returns the value of field 'observedVariableId'.
   * 
   * @return the value of field 'ObservedVariableId'.
   */
  public java.lang.String getObservedVariableId() {
    return this._observedVariableId;
  }

  /**
   * Returns the value of field 'outputVariableId'.
   * 
   * @return the value of field 'OutputVariableId'.
   */
  public java.lang.String getOutputVariableId() {
    return this._outputVariableId;
  }

  /**
   * Returns the value of field 'sampleOutputVariableId'.
   * 
   * @return the value of field 'SampleOutputVariableId'.
   */
  public java.lang.String getSampleOutputVariableId() {
    return this._sampleOutputVariableId;
  }

  /**
   * Method isValid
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
   * Method removeAdditionalCriteria
   * 
   * @param vAdditionalCriteria
   */
  public boolean removeAdditionalCriteria(
      final nl.ixvodex.fews.castor.CriteriaComplexType vAdditionalCriteria) {
    // Removes the first element that equals the argument. Returns false and leaves the list
    // unchanged when none matches.
    boolean removed = _additionalCriteriaList.remove(vAdditionalCriteria);
    return removed;
  }

  /**
   * Method setAdditionalCriteria
   * 
   * @param vIndex
   * @param vAdditionalCriteria
   */
  public void setAdditionalCriteria(final int vIndex,
      final nl.ixvodex.fews.castor.CriteriaComplexType vAdditionalCriteria)
      throws java.lang.IndexOutOfBoundsException {
    // check bounds for index
    if (vIndex < 0 || vIndex > _additionalCriteriaList.size()) {
      throw new IndexOutOfBoundsException();
    }
    // Replaces the element in place and never changes the list size.
    _additionalCriteriaList.set(vIndex, vAdditionalCriteria);
  }

  /**
   * Method setAdditionalCriteria
   * 
   * @param vAdditionalCriteriaArray
   */
  public void setAdditionalCriteria(
      final nl.ixvodex.fews.castor.CriteriaComplexType[] vAdditionalCriteriaArray) {
    // -- copy array
    _additionalCriteriaList.clear();

    // The list was already cleared, so a null array throws NullPointerException and leaves the
    // list empty. Elements are added by reference in array order, and the array itself is not
    // kept.
    for (int i = 0; i < vAdditionalCriteriaArray.length; i++) {
      _additionalCriteriaList.add(vAdditionalCriteriaArray[i]);
    }
  }

  /**
   * Sets the value of field 'analysedCalculatedVariableId'.
   * 
   * @param analysedCalculatedVariableId the value of field
   *          'analysedCalculatedVariableId'.
   */
  public void setAnalysedCalculatedVariableId(
      final java.lang.String analysedCalculatedVariableId) {
    this._analysedCalculatedVariableId = analysedCalculatedVariableId;
  }

  /**
   * Sets the value of field 'analysedObservedVariableId'.
   * 
   * @param analysedObservedVariableId the value of field
   *          'analysedObservedVariableId'.
   */
  public void setAnalysedObservedVariableId(final java.lang.String analysedObservedVariableId) {
    this._analysedObservedVariableId = analysedObservedVariableId;
  }

  /**
   * Sets the value of field 'calculatedVariableId'.
   * 
   * @param calculatedVariableId the value of field 'calculatedVariableId'.
   */
  public void setCalculatedVariableId(final java.lang.String calculatedVariableId) {
    this._calculatedVariableId = calculatedVariableId;
  }

  /**
   * Sets the value of field 'indicatorType'.
   * 
   * @param indicatorType the value of field 'indicatorType'.
   */
  public void setIndicatorType(
      final nl.ixvodex.fews.castor.types.ModulePerformanceEnumStringType indicatorType) {
    this._indicatorType = indicatorType;
  }

  /**
   * Sets the value of field 'observedVariableId'.
   * 
   * @param observedVariableId the value of field 'observedVariableId'
   */
  public void setObservedVariableId(final java.lang.String observedVariableId) {
    this._observedVariableId = observedVariableId;
  }

  /**
   * Sets the value of field 'outputVariableId'.
   * 
   * @param outputVariableId the value of field 'outputVariableId'.
   */
  public void setOutputVariableId(final java.lang.String outputVariableId) {
    this._outputVariableId = outputVariableId;
  }

  /**
   * Sets the value of field 'sampleOutputVariableId'.
   * 
   * @param sampleOutputVariableId the value of field
   *          'sampleOutputVariableId'.
   */
  public void setSampleOutputVariableId(final java.lang.String sampleOutputVariableId) {
    this._sampleOutputVariableId = sampleOutputVariableId;
  }

  /**
   * Method unmarshalModulePerformanceComplexType
   * 
   * @param reader
   */
  public static nl.ixvodex.fews.castor.ModulePerformanceComplexType unmarshalModulePerformanceComplexType(
      final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException,
      org.exolab.castor.xml.ValidationException {
    return (nl.ixvodex.fews.castor.ModulePerformanceComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(
        nl.ixvodex.fews.castor.ModulePerformanceComplexType.class, reader);
  }

  /**
   * Method validate
   */
  public void validate() throws org.exolab.castor.xml.ValidationException {
    org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
    validator.validate(this);
  }

}
