package nl.ixvodex.fews.castor;

/**
 * Holds one reference per selection kind, and every one starts as null. Setting one field never
 * clears the others, so several can be non-null at once.
 */
public class SelectionTransformationChoiceComplexType implements java.io.Serializable {
   private AstronomicalNumberSelectedPeakComplexType _astronomicalNumberForPeaksAndLows;

   private EnsembleMemberByIndexSelectionComplexType _ensembleMemberByIndex;

   private SelectionGridEnsembleMemberIndexComplexType _gridEnsembleMemberByIndex;

   private SelectionIndependentLowsComplexType _independentLows;

   private SelectionIndependentPeaksComplexType _independentPeaks;

   private SelectionLowsComplexType _lows;

   private SelectionMaximumComplexType _maximum;

   private MaximumAroundPeakComplexType _maximumAroundPeak;

   private SelectionMinimumComplexType _minimum;

   private SelectionPeaksComplexType _peaks;

   private SelectNumberedTidalLowsComplexType _selectNumberedTidalLows;

   private SelectNumberedTidalPeaksComplexType _selectNumberedTidalPeaks;

   private SelectionScalarTimeSeriesFromScalarMapComplexType _selectionScalarTimeSeriesFromScalarMap;

   private SelectionScalarTimeSeriesLayersFromScalarMapComplexType _selectionScalarTimeSeriesLayersFromScalarMap;

   private TimeToSelectionComplexType _timeToSelection;

   private TopographicProminencePeaksComplexType _topographicProminencePeaks;

   private SelectionValuesAfterChangeWithTimeWindowComplexType _valuesAfterChangeWithTimeWindow;

   /**
    * Returns the value of field 'astronomicalNumberForPeaksAndLows'.
    * 
    * @return the value of field 'AstronomicalNumberForPeaksAndLows'.
    */
   public AstronomicalNumberSelectedPeakComplexType getAstronomicalNumberForPeaksAndLows() {
      // Getters return the stored reference itself, not a copy. Null means the field was never set
      // or was set to null.
      return _astronomicalNumberForPeaksAndLows;
   }

   /**
    * Returns the value of field 'ensembleMemberByIndex'.
    * 
    * @return the value of field 'EnsembleMemberByIndex'.
    */
   public EnsembleMemberByIndexSelectionComplexType getEnsembleMemberByIndex() {
      return _ensembleMemberByIndex;
   }

   /**
    * Returns the value of field 'gridEnsembleMemberByIndex'.
    * 
    * @return the value of field 'GridEnsembleMemberByIndex'.
    */
   public SelectionGridEnsembleMemberIndexComplexType getGridEnsembleMemberByIndex() {
      return _gridEnsembleMemberByIndex;
   }

   /**
    * Returns the value of field 'independentLows'.
    * 
    * @return the value of field 'IndependentLows'.
    */
   public SelectionIndependentLowsComplexType getIndependentLows() {
      return _independentLows;
   }

   /**
    * Returns the value of field 'independentPeaks'.
    * 
    * @return the value of field 'IndependentPeaks'.
    */
   public SelectionIndependentPeaksComplexType getIndependentPeaks() {
      return _independentPeaks;
   }

   /**
    * Returns the value of field 'lows'.
    * 
    * @return the value of field 'Lows'.
    */
   public SelectionLowsComplexType getLows() {
      return _lows;
   }

   /**
    * Returns the value of field 'maximum'.
    * 
    * @return the value of field 'Maximum'.
    */
   public SelectionMaximumComplexType getMaximum() {
      return _maximum;
   }

   /**
    * Returns the value of field 'maximumAroundPeak'.
    * 
    * @return the value of field 'MaximumAroundPeak'.
    */
   public MaximumAroundPeakComplexType getMaximumAroundPeak() {
      return _maximumAroundPeak;
   }

   /**
    * Returns the value of field 'minimum'.
    * 
    * @return the value of field 'Minimum'.
    */
   public SelectionMinimumComplexType getMinimum() {
      return _minimum;
   }

   /**
    * Returns the value of field 'peaks'.
    * 
    * @return the value of field 'Peaks'.
    */
   public SelectionPeaksComplexType getPeaks() {
      return _peaks;
   }

   /**
    * Returns the value of field 'selectNumberedTidalLows'.
    * 
    * @return the value of field 'SelectNumberedTidalLows'.
    */
   public SelectNumberedTidalLowsComplexType getSelectNumberedTidalLows() {
      return _selectNumberedTidalLows;
   }

   /**
    * Returns the value of field 'selectNumberedTidalPeaks'.
    * 
    * @return the value of field 'SelectNumberedTidalPeaks'.
    */
   public SelectNumberedTidalPeaksComplexType getSelectNumberedTidalPeaks() {
      return _selectNumberedTidalPeaks;
   }

   /**
    * Returns the value of field 'selectionScalarTimeSeriesFromScalarMap'.
    * 
    * @return the value of field 'SelectionScalarTimeSeriesFromScalarMap'.
    */
   public SelectionScalarTimeSeriesFromScalarMapComplexType getSelectionScalarTimeSeriesFromScalarMap() {
      return _selectionScalarTimeSeriesFromScalarMap;
   }

   /**
    * Returns the value of field 'selectionScalarTimeSeriesLayersFromScalarMap'.
    * 
    * @return the value of field 'SelectionScalarTimeSeriesLayersFromScalarMap'.
    */
   public SelectionScalarTimeSeriesLayersFromScalarMapComplexType getSelectionScalarTimeSeriesLayersFromScalarMap(
         ) {
      return _selectionScalarTimeSeriesLayersFromScalarMap;
   }

   /**
    * Returns the value of field 'timeToSelection'.
    * 
    * @return the value of field 'TimeToSelection'.
    */
   public TimeToSelectionComplexType getTimeToSelection() {
      return _timeToSelection;
   }

   /**
    * Returns the value of field 'topographicProminencePeaks'.
    * 
    * @return the value of field 'TopographicProminencePeaks'.
    */
   public TopographicProminencePeaksComplexType getTopographicProminencePeaks(
         ) {
      return _topographicProminencePeaks;
   }

   /**
    * Returns the value of field 'valuesAfterChangeWithTimeWindow'.
    * 
    * @return the value of field 'ValuesAfterChangeWithTimeWindow'.
    */
   public SelectionValuesAfterChangeWithTimeWindowComplexType getValuesAfterChangeWithTimeWindow(
         ) {
      return _valuesAfterChangeWithTimeWindow;
   }

   /**
    * Method isValid.
    * 
    * @return true if this object is valid according to the schema
    */
   public boolean isValid() {
      // Any ValidationException becomes false and its message is lost; call validate() directly to
      // see why an object fails. Other runtime exceptions are not caught and still propagate.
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
   public void marshal(java.io.Writer out)
         throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
      // Castor writes this object using the descriptor it finds for this class. The declared
      // exceptions reach the caller unchanged.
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
   public void marshal(org.xml.sax.ContentHandler handler)
         throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
      org.exolab.castor.xml.Marshaller.marshal(this, handler);
   }

   /**
    * Sets the value of field 'astronomicalNumberForPeaksAndLows'.
    * 
    * @param astronomicalNumberForPeaksAndLows the value of field
    * 'astronomicalNumberForPeaksAndLows'.
    */
   public void setAstronomicalNumberForPeaksAndLows(
         AstronomicalNumberSelectedPeakComplexType astronomicalNumberForPeaksAndLows) {
      // Setters store the given reference without copying it. Passing null clears the field, and
      // no other field is touched.
      _astronomicalNumberForPeaksAndLows = astronomicalNumberForPeaksAndLows;
   }

   /**
    * Sets the value of field 'ensembleMemberByIndex'.
    * 
    * @param ensembleMemberByIndex the value of field
    * 'ensembleMemberByIndex'.
    */
   public void setEnsembleMemberByIndex(
         EnsembleMemberByIndexSelectionComplexType ensembleMemberByIndex) {
      _ensembleMemberByIndex = ensembleMemberByIndex;
   }

   /**
    * Sets the value of field 'gridEnsembleMemberByIndex'.
    * 
    * @param gridEnsembleMemberByIndex the value of field
    * 'gridEnsembleMemberByIndex'.
    */
   public void setGridEnsembleMemberByIndex(
         SelectionGridEnsembleMemberIndexComplexType gridEnsembleMemberByIndex) {
      _gridEnsembleMemberByIndex = gridEnsembleMemberByIndex;
   }

   /**
    * Sets the value of field 'independentLows'.
    * 
    * @param independentLows the value of field 'independentLows'.
    */
   public void setIndependentLows(
         SelectionIndependentLowsComplexType independentLows) {
      _independentLows = independentLows;
   }

   /**
    * Sets the value of field 'independentPeaks'.
    * 
    * @param independentPeaks the value of field 'independentPeaks'
    */
   public void setIndependentPeaks(
         SelectionIndependentPeaksComplexType independentPeaks) {
      _independentPeaks = independentPeaks;
   }

   /**
    * Sets the value of field 'lows'.
    * 
    * @param lows the value of field 'lows'.
    */
   public void setLows(SelectionLowsComplexType lows) {
      _lows = lows;
   }

   /**
    * Sets the value of field 'maximum'.
    * 
    * @param maximum the value of field 'maximum'.
    */
   public void setMaximum(SelectionMaximumComplexType maximum) {
      _maximum = maximum;
   }

   /**
    * Sets the value of field 'maximumAroundPeak'.
    * 
    * @param maximumAroundPeak the value of field 'maximumAroundPeak'.
    */
   public void setMaximumAroundPeak(
         MaximumAroundPeakComplexType maximumAroundPeak) {
      _maximumAroundPeak = maximumAroundPeak;
   }

   /**
    * Sets the value of field 'minimum'.
    * 
    * @param minimum the value of field 'minimum'.
    */
   public void setMinimum(SelectionMinimumComplexType minimum) {
      _minimum = minimum;
   }

   /**
    * Sets the value of field 'peaks'.
    * 
    * @param peaks the value of field 'peaks'.
    */
   public void setPeaks(SelectionPeaksComplexType peaks) {
      _peaks = peaks;
   }

   /**
    * Sets the value of field 'selectNumberedTidalLows'.
    * 
    * @param selectNumberedTidalLows the value of field
    * 'selectNumberedTidalLows'.
    */
   public void setSelectNumberedTidalLows(
         SelectNumberedTidalLowsComplexType selectNumberedTidalLows) {
      _selectNumberedTidalLows = selectNumberedTidalLows;
   }

   /**
    * Sets the value of field 'selectNumberedTidalPeaks'.
    * 
    * @param selectNumberedTidalPeaks the value of field
    * 'selectNumberedTidalPeaks'.
    */
   public void setSelectNumberedTidalPeaks(
         SelectNumberedTidalPeaksComplexType selectNumberedTidalPeaks) {
      _selectNumberedTidalPeaks = selectNumberedTidalPeaks;
   }

   /**
    * Sets the value of field 'selectionScalarTimeSeriesFromScalarMap'
    * .
    * 
    * @param selectionScalarTimeSeriesFromScalarMap the value of
    * field 'selectionScalarTimeSeriesFromScalarMap'.
    */
   public void setSelectionScalarTimeSeriesFromScalarMap(
         SelectionScalarTimeSeriesFromScalarMapComplexType selectionScalarTimeSeriesFromScalarMap) {
      _selectionScalarTimeSeriesFromScalarMap = selectionScalarTimeSeriesFromScalarMap;
   }

   /**
    * Sets the value of field
    * 'selectionScalarTimeSeriesLayersFromScalarMap'.
    * 
    * @param selectionScalarTimeSeriesLayersFromScalarMap the
    * value of field 'selectionScalarTimeSeriesLayersFromScalarMap'.
    */
   public void setSelectionScalarTimeSeriesLayersFromScalarMap(
         SelectionScalarTimeSeriesLayersFromScalarMapComplexType selectionScalarTimeSeriesLayersFromScalarMap) {
      _selectionScalarTimeSeriesLayersFromScalarMap = selectionScalarTimeSeriesLayersFromScalarMap;
   }

   /**
    * Sets the value of field 'timeToSelection'.
    * 
    * @param timeToSelection the value of field 'timeToSelection'.
    */
   public void setTimeToSelection(
         TimeToSelectionComplexType timeToSelection) {
      _timeToSelection = timeToSelection;
   }

   /**
    * Sets the value of field 'topographicProminencePeaks'.
    * 
    * @param topographicProminencePeaks the value of field
    * 'topographicProminencePeaks'.
    */
   public void setTopographicProminencePeaks(
         TopographicProminencePeaksComplexType topographicProminencePeaks) {
      _topographicProminencePeaks = topographicProminencePeaks;
   }

   /**
    * Sets the value of field 'valuesAfterChangeWithTimeWindow'.
    * 
    * @param valuesAfterChangeWithTimeWindow the value of field
    * 'valuesAfterChangeWithTimeWindow'.
    */
   public void setValuesAfterChangeWithTimeWindow(
         SelectionValuesAfterChangeWithTimeWindowComplexType valuesAfterChangeWithTimeWindow) {
      _valuesAfterChangeWithTimeWindow = valuesAfterChangeWithTimeWindow;
   }

   /**
    * Method unmarshalSelectionTransformationChoiceComplexType.
    * 
    * @param reader
    * @throws org.exolab.castor.xml.MarshalException if object is
    * null or if any SAXException is thrown during marshaling
    * @throws org.exolab.castor.xml.ValidationException if this
    * object is an invalid instance according to the schema
    * @return the unmarshaled
    * SelectionTransformationChoiceComplexType
    */
   public static nl.ixvodex.fews.castor.SelectionTransformationChoiceComplexType unmarshalSelectionTransformationChoiceComplexType(
         java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
      // The cast holds because this class is passed to unmarshal as the target type, so a new
      // instance of it is returned.
      return (nl.ixvodex.fews.castor.SelectionTransformationChoiceComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(
            nl.ixvodex.fews.castor.SelectionTransformationChoiceComplexType.class,
            reader);
   }

   /**
    * 
    * 
    * @throws org.exolab.castor.xml.ValidationException if this
    * object is an invalid instance according to the schema
    */
   public void validate() throws org.exolab.castor.xml.ValidationException {
      // A new Validator is made on every call, so no validator state is shared between calls.
      org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
      validator.validate(this);
   }

}
