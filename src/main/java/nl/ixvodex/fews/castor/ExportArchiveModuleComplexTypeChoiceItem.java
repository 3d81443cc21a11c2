package nl.ixvodex.fews.castor;

import java.io.Serializable;

/**
 * Class ExportArchiveModuleComplexTypeChoiceItem.
 * 
 */
public class ExportArchiveModuleComplexTypeChoiceItem implements Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * exportSimulated
     */
    private ExportSimulatedComplexType _exportSimulated;

    /**
     * exportSimulatedHistorical
     */
    private ExportSimulatedHistoricalComplexType _exportSimulatedHistorical;

    /**
     * exportObserved
     */
    private ExportObservedComplexType _exportObserved;

    /**
     * exportExternalForecast
     */
    private ExportExternalForecastComplexType _exportExternalForecast;

    /**
     * exportMessages
     */
    private ExportMessagesComplexType _exportMessages;

    /**
     * exportRatingCurves
     */
    private ExportRatingCurvesComplexType _exportRatingCurves;

    /**
     * exportConfig
     */
    private ExportConfigComplexType _exportConfig;

    /**
     * exportSnapShot
     */
    private ExportSnapShotComplexType _exportSnapShot;

    /**
     * exportProducts
     */
    private ExportProductsComplexType _exportProducts;

    /**
     * amalgamateObserved
     */
    private AmalgamateObservedComplexType _amalgamateObserved;

    /**
     * mergeEditedObservedData
     */
    private MergEditedObservedDataComplexType _mergeEditedObservedData;

    /**
     * exportExternalHistoricalTimeSeriesToArchiveDatabase
     */
    private ExportObservedToArchiveDatabaseComplexType _exportExternalHistoricalTimeSeriesToArchiveDatabase;

    /**
     * exportSimulatedTimeSeriesToArchiveDatabase
     */
    private ExportSimulatedToArchiveDatabaseComplexType _exportSimulatedTimeSeriesToArchiveDatabase;

    /**
     * exportExternalForecastingTimeSeriesToArchiveDatabase
     */
    private ExportExternalForecastingTimeSeriesToArchiveDatabaseComplexType _exportExternalForecastingTimeSeriesToArchiveDatabase;

    /**
     * migrateOpenArchiveToArchiveDatabase
     */
    private MigrateOpenArchiveToArchiveDatabasePluginComplexType _migrateOpenArchiveToArchiveDatabase;

    /**
     * copyArchivedData
     */
    private CopyArchivedDataComplexType _copyArchivedData;


      //----------------/
     //- Constructors -/
    //----------------/

    public ExportArchiveModuleComplexTypeChoiceItem() {
        // All sixteen fields start null, so a new item has no branch chosen. Nothing in this class
        // keeps at most one field set: each setter writes only its own field, so setting a second
        // branch leaves the first one in place unless the caller sets that one back to null. Java
        // serialization writes every non-null branch, so each branch object's type must implement
        // Serializable or writing this item throws NotSerializableException.
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'amalgamateObserved'.
     * 
     * @return the value of field 'amalgamateObserved'.
     */
    public AmalgamateObservedComplexType getAmalgamateObserved(
    ) {
        // Returns null unless this branch was set. Testing each getter for null is the only way to
        // see which branch holds a value, since no separate marker field is kept.
        return this._amalgamateObserved;
    }

    /**
     * Returns the value of field 'copyArchivedData'.
     * 
     * @return the value of field 'copyArchivedData'.
     */
    public CopyArchivedDataComplexType getCopyArchivedData(
    ) {
        return this._copyArchivedData;
    }

    /**
     * Returns the value of field 'exportConfig'.
     * 
     * @return the value of field 'exportConfig'.
     */
    public ExportConfigComplexType getExportConfig(
    ) {
        return this._exportConfig;
    }

    /**
     * Returns the value of field 'exportExternalForecast'.
     * 
     * @return the value of field 'exportExternalForecast'.
     */
    public ExportExternalForecastComplexType getExportExternalForecast(
    ) {
        return this._exportExternalForecast;
    }

    /**
     * Returns the value of field
     * 'exportExternalForecastingTimeSeriesToArchiveDatabase'.
     * 
     * @return the value of field
     * 'exportExternalForecastingTimeSeriesToArchiveDatabase'.
     */
    public ExportExternalForecastingTimeSeriesToArchiveDatabaseComplexType getExportExternalForecastingTimeSeriesToArchiveDatabase(
    ) {
        return this._exportExternalForecastingTimeSeriesToArchiveDatabase;
    }

    /**
     * Returns the value of field
     * 'exportExternalHistoricalTimeSeriesToArchiveDatabase'.
     * 
     * @return the value of field
     * 'exportExternalHistoricalTimeSeriesToArchiveDatabase'.
     */
    public ExportObservedToArchiveDatabaseComplexType getExportExternalHistoricalTimeSeriesToArchiveDatabase(
    ) {
        // The field is named for external historical time series, but its type is
        // ExportObservedToArchiveDatabaseComplexType, so a search by type finds this branch under
        // the observed name.
        return this._exportExternalHistoricalTimeSeriesToArchiveDatabase;
    }

    /**
     * Returns the value of field 'exportMessages'.
     * 
     * @return the value of field 'exportMessages'.
     */
    public ExportMessagesComplexType getExportMessages(
    ) {
        return this._exportMessages;
    }

    /**
     * Returns the value of field 'exportObserved'.
     * 
     * @return the value of field 'exportObserved'.
     */
    public ExportObservedComplexType getExportObserved(
    ) {
        return this._exportObserved;
    }

    /**
     * Returns the value of field 'exportProducts'.
     * 
     * @return the value of field 'exportProducts'.
     */
    public ExportProductsComplexType getExportProducts(
    ) {
        return this._exportProducts;
    }

    /**
     * Returns the value of field 'exportRatingCurves'.
     * 
     * @return the value of field 'exportRatingCurves'.
     */
    public ExportRatingCurvesComplexType getExportRatingCurves(
    ) {
        return this._exportRatingCurves;
    }

    /**
     * Returns the value of field 'exportSimulated'.
     * 
     * @return the value of field 'exportSimulated'.
     */
    public ExportSimulatedComplexType getExportSimulated(
    ) {
        // Like every getter here, this returns the stored reference itself, so changes made
        // through it alter the object this item holds.
        return this._exportSimulated;
    }

    /**
     * Returns the value of field 'exportSimulatedHistorical'.
     * 
     * @return the value of field 'exportSimulatedHistorical'.
     */
    public ExportSimulatedHistoricalComplexType getExportSimulatedHistorical(
    ) {
        return this._exportSimulatedHistorical;
    }

    /**
     * Returns the value of field
     * 'exportSimulatedTimeSeriesToArchiveDatabase'.
     * 
     * @return the value of field
     * 'exportSimulatedTimeSeriesToArchiveDatabase'.
     */
    public ExportSimulatedToArchiveDatabaseComplexType getExportSimulatedTimeSeriesToArchiveDatabase(
    ) {
        return this._exportSimulatedTimeSeriesToArchiveDatabase;
    }

    /**
     * Returns the value of field 'exportSnapShot'.
     * 
     * @return the value of field 'exportSnapShot'.
     */
    public ExportSnapShotComplexType getExportSnapShot(
    ) {
        return this._exportSnapShot;
    }

    /**
     * Returns the value of field 'mergeEditedObservedData'.
     * 
     * @return the value of field 'mergeEditedObservedData'.
     */
    public MergEditedObservedDataComplexType getMergeEditedObservedData(
    ) {
        // The property is mergeEditedObservedData while its type is spelled
        // MergEditedObservedDataComplexType; searches for the type must use that spelling.
        return this._mergeEditedObservedData;
    }

    /**
     * Returns the value of field
     * 'migrateOpenArchiveToArchiveDatabase'.
     * 
     * @return the value of field
     * 'migrateOpenArchiveToArchiveDatabase'.
     */
    public MigrateOpenArchiveToArchiveDatabasePluginComplexType getMigrateOpenArchiveToArchiveDatabase(
    ) {
        // The type carries a Plugin suffix that the property name lacks.
        return this._migrateOpenArchiveToArchiveDatabase;
    }

    /**
     * Sets the value of field 'amalgamateObserved'.
     * 
     * @param amalgamateObserved the value of field
     * 'amalgamateObserved'.
     */
    public void setAmalgamateObserved(
            final AmalgamateObservedComplexType amalgamateObserved) {
        // The reference is stored as given, not copied, so later changes to the passed object are
        // seen through this item. Passing null clears this branch.
        this._amalgamateObserved = amalgamateObserved;
    }

    /**
     * Sets the value of field 'copyArchivedData'.
     * 
     * @param copyArchivedData the value of field 'copyArchivedData'
     */
    public void setCopyArchivedData(
            final CopyArchivedDataComplexType copyArchivedData) {
        // Only this field changes; the other fifteen branches keep whatever they held.
        this._copyArchivedData = copyArchivedData;
    }

    /**
     * Sets the value of field 'exportConfig'.
     * 
     * @param exportConfig the value of field 'exportConfig'.
     */
    public void setExportConfig(
            final ExportConfigComplexType exportConfig) {
        this._exportConfig = exportConfig;
    }

    /**
     * Sets the value of field 'exportExternalForecast'.
     * 
     * @param exportExternalForecast the value of field
     * 'exportExternalForecast'.
     */
    public void setExportExternalForecast(
            final ExportExternalForecastComplexType exportExternalForecast) {
        this._exportExternalForecast = exportExternalForecast;
    }

    /**
     * Sets the value of field
     * 'exportExternalForecastingTimeSeriesToArchiveDatabase'.
     * 
     * @param exportExternalForecastingTimeSeriesToArchiveDatabase
     * the value of field
     * 'exportExternalForecastingTimeSeriesToArchiveDatabase'.
     */
    public void setExportExternalForecastingTimeSeriesToArchiveDatabase(
            final ExportExternalForecastingTimeSeriesToArchiveDatabaseComplexType exportExternalForecastingTimeSeriesToArchiveDatabase) {
        // Its type keeps the full property name, unlike the simulated and external historical
        // archive branches beside it.
        this._exportExternalForecastingTimeSeriesToArchiveDatabase = exportExternalForecastingTimeSeriesToArchiveDatabase;
    }

    /**
     * Sets the value of field
     * 'exportExternalHistoricalTimeSeriesToArchiveDatabase'.
     * 
     * @param exportExternalHistoricalTimeSeriesToArchiveDatabase
     * the value of field
     * 'exportExternalHistoricalTimeSeriesToArchiveDatabase'.
     */
    public void setExportExternalHistoricalTimeSeriesToArchiveDatabase(
    final ExportObservedToArchiveDatabaseComplexType exportExternalHistoricalTimeSeriesToArchiveDatabase) {
        // Accepts only ExportObservedToArchiveDatabaseComplexType, so an object built for the
        // simulated or forecasting archive branches cannot be passed here.
        this._exportExternalHistoricalTimeSeriesToArchiveDatabase = exportExternalHistoricalTimeSeriesToArchiveDatabase;
    }

    /**
     * Sets the value of field 'exportMessages'.
     * 
     * @param exportMessages the value of field 'exportMessages'.
     */
    public void setExportMessages(
            final ExportMessagesComplexType exportMessages) {
        this._exportMessages = exportMessages;
    }

    /**
     * Sets the value of field 'exportObserved'.
     * 
     * @param exportObserved the value of field 'exportObserved'.
     */
    public void setExportObserved(
            final ExportObservedComplexType exportObserved) {
        this._exportObserved = exportObserved;
    }

    /**
     * Sets the value of field 'exportProducts'.
     * 
     * @param exportProducts the value of field 'exportProducts'.
     */
    public void setExportProducts(
            final ExportProductsComplexType exportProducts) {
        this._exportProducts = exportProducts;
    }

    /**
     * Sets the value of field 'exportRatingCurves'.
     * 
     * @param exportRatingCurves the value of field
     * 'exportRatingCurves'.
     */
    public void setExportRatingCurves(
            final ExportRatingCurvesComplexType exportRatingCurves) {
        this._exportRatingCurves = exportRatingCurves;
    }

    /**
     * Sets the value of field 'exportSimulated'.
     * 
     * @param exportSimulated the value of field 'exportSimulated'.
     */
    public void setExportSimulated(
            final ExportSimulatedComplexType exportSimulated) {
        this._exportSimulated = exportSimulated;
    }

    /**
     * Sets the value of field 'exportSimulatedHistorical'.
     * 
     * @param exportSimulatedHistorical the value of field
     * 'exportSimulatedHistorical'.
     */
    public void setExportSimulatedHistorical(
            final ExportSimulatedHistoricalComplexType exportSimulatedHistorical) {
        this._exportSimulatedHistorical = exportSimulatedHistorical;
    }

    /**
     * Sets the value of field
     * 'exportSimulatedTimeSeriesToArchiveDatabase'.
     * 
     * @param exportSimulatedTimeSeriesToArchiveDatabase the value
     * of field 'exportSimulatedTimeSeriesToArchiveDatabase'.
     */
    public void setExportSimulatedTimeSeriesToArchiveDatabase(
    final ExportSimulatedToArchiveDatabaseComplexType exportSimulatedTimeSeriesToArchiveDatabase) {
        // The parameter type is ExportSimulatedToArchiveDatabaseComplexType while the property
        // name adds TimeSeries; a search by type needs the shorter name.
        this._exportSimulatedTimeSeriesToArchiveDatabase = exportSimulatedTimeSeriesToArchiveDatabase;
    }

    /**
     * Sets the value of field 'exportSnapShot'.
     * 
     * @param exportSnapShot the value of field 'exportSnapShot'.
     */
    public void setExportSnapShot(
            final ExportSnapShotComplexType exportSnapShot) {
        this._exportSnapShot = exportSnapShot;
    }

    /**
     * Sets the value of field 'mergeEditedObservedData'.
     * 
     * @param mergeEditedObservedData the value of field
     * 'mergeEditedObservedData'.
     */
    public void setMergeEditedObservedData(
            final MergEditedObservedDataComplexType mergeEditedObservedData) {
        this._mergeEditedObservedData = mergeEditedObservedData;
    }

    /**
     * Sets the value of field 'migrateOpenArchiveToArchiveDatabase'
     * .
     * 
     * @param migrateOpenArchiveToArchiveDatabase the value of field
     * 'migrateOpenArchiveToArchiveDatabase'.
     */
    public void setMigrateOpenArchiveToArchiveDatabase(
    final MigrateOpenArchiveToArchiveDatabasePluginComplexType migrateOpenArchiveToArchiveDatabase) {
        // Setting this does not clear a branch set earlier, for example exportConfig; both then
        // stay non-null and both getters return values.
        this._migrateOpenArchiveToArchiveDatabase = migrateOpenArchiveToArchiveDatabase;
    }

}
