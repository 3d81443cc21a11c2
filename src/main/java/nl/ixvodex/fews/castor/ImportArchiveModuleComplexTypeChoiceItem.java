package nl.ixvodex.fews.castor;

/**
 * 
 *         One of the import elements of the archive import module.
 * 
 */
public class ImportArchiveModuleComplexTypeChoiceItem implements
		java.io.Serializable {

	// --------------------------/
	// - Class/Member Variables -
	// --------------------------/

	/**
	 * Import of simulated data.
	 */
	private nl.ixvodex.fews.castor.ImportSimulatedComplexType _importSimulated;

	/**
	 * Import of observed data.
	 */
	private nl.ixvodex.fews.castor.ImportObservedComplexType _importObserved;

	/**
	 * Import of messages.
	 */
	private nl.ixvodex.fews.castor.ImportMessagesComplexType _importMessages;

	/**
	 * Import of external forecast data.
	 */
	private nl.ixvodex.fews.castor.ImportExternalForecastComplexType _importExternalForecast;

	/**
	 * Import of historical events.
	 */
	private nl.ixvodex.fews.castor.ImportHistoricalEventsComplexType _importHistoricalEvents;

	/**
	 * Import of rating curves.
	 */
	private nl.ixvodex.fews.castor.ImportRatingCurvesComplexType _importRatingCurves;

	/**
	 * Import of edited data.
	 */
	private nl.ixvodex.fews.castor.ImportEditedDataComplexType _importEditedData;

	/**
	 * Import of requested data sets.
	 */
	private nl.ixvodex.fews.castor.ImportRequestedDataSetsComplexType _importRequestedDataSets;

	// ----------------/
	// - Constructors -
	// ----------------/

	public ImportArchiveModuleComplexTypeChoiceItem() {
		// All eight import references start null, and nothing here requires any of them to be set.
		super();
	}

	// -----------/
	// - Methods -
	// -----------/

	/**
	 * Returns the value of field 'importEditedData'.
	 * 
	 * @return the value of field 'ImportEditedData'.
	 */
	public nl.ixvodex.fews.castor.ImportEditedDataComplexType getImportEditedData() {
		// Returns null when no edited-data import was set. Callers find the option in use by
		// testing each getter against null.
		return this._importEditedData;
	}

	/**
	 * Returns the value of field 'importExternalForecast'.
	 * 
	 * @return the value of field 'ImportExternalForecast'.
	 */
	public nl.ixvodex.fews.castor.ImportExternalForecastComplexType getImportExternalForecast() {
		return this._importExternalForecast;
	}

	/**
	 * Returns the value of field 'importHistoricalEvents'.
	 * 
	 * @return the value of field 'ImportHistoricalEvents'.
	 */
	public nl.ixvodex.fews.castor.ImportHistoricalEventsComplexType getImportHistoricalEvents() {
		return this._importHistoricalEvents;
	}

	/**
	 * Returns the value of field 'importMessages'.
	 * 
	 * @return the value of field 'ImportMessages'.
	 */
	public nl.ixvodex.fews.castor.ImportMessagesComplexType getImportMessages() {
		return this._importMessages;
	}

	/**
	 * Returns the value of field 'importObserved'.
	 * 
	 * @return the value of field 'ImportObserved'.
	 */
	public nl.ixvodex.fews.castor.ImportObservedComplexType getImportObserved() {
		// Null unless setImportObserved was called with a non-null value.
		return this._importObserved;
	}

	/**
	 * Returns the value of field 'importRatingCurves'.
	 * 
	 * @return the value of field 'ImportRatingCurves'.
	 */
	public nl.ixvodex.fews.castor.ImportRatingCurvesComplexType getImportRatingCurves() {
		return this._importRatingCurves;
	}

	/**
	 * Returns the value of field 'importRequestedDataSets'.
	 * 
	 * @return the value of field 'ImportRequestedDataSets'.
	 */
	public nl.ixvodex.fews.castor.ImportRequestedDataSetsComplexType getImportRequestedDataSets() {
		return this._importRequestedDataSets;
	}

	/**
	 * Returns the value of field 'importSimulated'.
	 * 
	 * @return the value of field 'ImportSimulated'.
	 */
	public nl.ixvodex.fews.castor.ImportSimulatedComplexType getImportSimulated() {
		// Null unless setImportSimulated was called with a non-null value.
		return this._importSimulated;
	}

	/**
	 * Sets the value of field 'importEditedData'.
	 * 
	 * @param importEditedData
	 *            the value of field 'importEditedData'.
	 */
	public void setImportEditedData(
			final nl.ixvodex.fews.castor.ImportEditedDataComplexType importEditedData) {
		// Accepts null, which clears this option. The other seven references are left untouched,
		// so nothing in this class stops more than one from being non-null at once.
		this._importEditedData = importEditedData;
	}

	/**
	 * Sets the value of field 'importExternalForecast'.
	 * 
	 * @param importExternalForecast
	 *            the value of field 'importExternalForecast'.
	 */
	public void setImportExternalForecast(
			final nl.ixvodex.fews.castor.ImportExternalForecastComplexType importExternalForecast) {
		this._importExternalForecast = importExternalForecast;
	}

	/**
	 * Sets the value of field 'importHistoricalEvents'.
	 * 
	 * @param importHistoricalEvents
	 *            the value of field 'importHistoricalEvents'.
	 */
	public void setImportHistoricalEvents(
			final nl.ixvodex.fews.castor.ImportHistoricalEventsComplexType importHistoricalEvents) {
		this._importHistoricalEvents = importHistoricalEvents;
	}

	/**
	 * Sets the value of field 'importMessages'.
	 * 
	 * @param importMessages
	 *            the value of field 'importMessages'.
	 */
	public void setImportMessages(
			final nl.ixvodex.fews.castor.ImportMessagesComplexType importMessages) {
		this._importMessages = importMessages;
	}

	/**
	 * Sets the value of field 'importObserved'.
	 * 
	 * @param importObserved
	 *            the value of field 'importObserved'.
	 */
	public void setImportObserved(
			final nl.ixvodex.fews.castor.ImportObservedComplexType importObserved) {
		// Stored by reference, so later changes to the passed object are visible through the
		// getter.
		this._importObserved = importObserved;
	}

	/**
	 * Sets the value of field 'importRatingCurves'.
	 * 
	 * @param importRatingCurves
	 *            the value of field 'importRatingCurves'.
	 */
	public void setImportRatingCurves(
			final nl.ixvodex.fews.castor.ImportRatingCurvesComplexType importRatingCurves) {
		this._importRatingCurves = importRatingCurves;
	}

	/**
	 * Sets the value of field 'importRequestedDataSets'.
	 * 
	 * @param importRequestedDataSets
	 *            the value of field 'importRequestedDataSets'.
	 */
	public void setImportRequestedDataSets(
			final nl.ixvodex.fews.castor.ImportRequestedDataSetsComplexType importRequestedDataSets) {
		this._importRequestedDataSets = importRequestedDataSets;
	}

	/**
	 * Sets the value of field 'importSimulated'.
	 * 
	 * @param importSimulated
	 *            the value of field 'importSimulated'.
	 */
	public void setImportSimulated(
			final nl.ixvodex.fews.castor.ImportSimulatedComplexType importSimulated) {
		// Like every setter here, this does not clear the other import references.
		this._importSimulated = importSimulated;
	}

}
