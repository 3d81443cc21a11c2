package nl.ixvodex.fews.master.data.datamanager.recordupdating;

import java.rmi.server.UID;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.common.root.MCInvalidRequestException;
import nl.ixvodex.fews.master.data.dataaccess.DatabaseConnection.SqlNull;
import nl.ixvodex.fews.master.data.dataaccess.RecordSet;
import nl.ixvodex.fews.master.data.datarequestcontext.DataRequestContext;
import nl.ixvodex.fews.master.data.recordupdateexpirydata.RecordUpdateExpiry;
import nl.ixvodex.fews.master.data.recordupdateexpirydata.RecordUpdateExpiryManipulater;
import nl.ixvodex.fews.master.data.recordupdateexpirydata.RecordUpdateTimeSeriesType;

import org.apache.log4j.Logger;

/**
 * Minimise database usage by grouping updates on the same table so that they can
 * be performed in a batch. This approach does not preserve the ordering of updates as they were found in
 * RecordsPendingUpdateExpiry records, but as each record expiry date is a 'maximum' value, it
 * is safe to do this.
 * 
 *
 */
public final class UpdateExpiryManager
{
    private final static Logger log = Logger.getLogger(UpdateExpiryManager.class);
    /**
     * The context provides both the database connection and the logger used for record-level
     * errors. Each statement goes through the connection obtained from it at the time of the call.
     */
    private final DataRequestContext context;

    /**
     * These lists hold the state between getRecordsForUpdate and the update phase of one
     * updateExpiryTimes call. They are mutated without synchronisation, so concurrent runs on one
     * instance would mix their entries.
     */
    private final List<Forecast> forecastList = new ArrayList<>(); //... for forecast updates
    private final List<ModifierData> modifierList = new ArrayList<>(); //... for modifier updates
    private final List<WhatIfData> whatIfList = new ArrayList<>(); //... for what if scenario updates

    public UpdateExpiryManager(final DataRequestContext context)
    {
        this.context = context;
    }

      /** 
     * Inner class representing a RecordsPendingUpdateExpiry entry for a forecast.
     * 
     *
     */
    private static class Forecast
    {

        private final String taskRunId;
        private final String taskId;
        private final String whatIfId;
        private final Date newExpiryTime;
        private final RecordUpdateTimeSeriesType timeSeriesType;

        /** 
         * Construct a new forecast entry with newExpiryTime
         * 
         */
        public Forecast(final String taskRunId, final String taskId, final String whatIfId, final Date newExpiryTime,
                        final RecordUpdateTimeSeriesType timeSeriesType)
        {
            this.taskRunId = taskRunId;
            this.taskId = taskId;
            this.whatIfId = whatIfId;
            this.newExpiryTime = newExpiryTime;
            this.timeSeriesType = timeSeriesType;
        }

        public String getTaskRunId() {
            return taskRunId;
        }

        public String getTaskId() {
            return taskId;
        }

        /** 
         * @return the whatIfId (may be NULL)
         */
        public String getWhatIfId() {
            return whatIfId;
        }

        public Date getNewExpiryTime() {
            return newExpiryTime;
        }

        public RecordUpdateTimeSeriesType getTimeSeriesType() {
            return timeSeriesType;
        }

    }

    /** 
     * Inner class representing a RecordsPendingUpdateExpiry entry for a modifier.
     * 
     *
     */
    private static class ModifierData
    {

        private final String taskRunId;
        private final String modifierId;
        private final Date newExpiryTime;

        /** 
         * Construct a new Mapping of modifierExpiry records.
         * 
         */
        public ModifierData(final String taskRunId, final String modifierId, final Date newExpiryTime)
        {
            this.taskRunId = taskRunId;
            this.modifierId = modifierId;
            this.newExpiryTime = newExpiryTime;
        }

        public String getTaskRunId() {
            return taskRunId;
        }

        public String getModifierId() {
            return modifierId;
        }

        public Date getNewExpiryTime() {
            return newExpiryTime;
        }

    }

    /**
     * Inner class representing a RecordsPendingUpdateExpiry entry for a what if scenario
     *
     *
     */
    private static class WhatIfData
    {

        private final String whatIfId;
        private final Date newExpiryTime;

        /**
         * Construct a new mapping of whatIfScenario records.
         *
         */
        public WhatIfData(final String whatIfId, final Date newExpiryTime)
        {
            this.whatIfId = whatIfId;
            this.newExpiryTime = newExpiryTime;
        }

        /**
         * @return the whatIfId
         */
        public String getWhatIfId() {
            return whatIfId;
        }

        /**
         * @return the newExpiryTime
         */
        public Date getNewExpiryTime() {
            return newExpiryTime;
        }


    }
    /**
     * Insert a RecordsPendingUpdateExpiry record with a new record expiry time. Note
     * that a RecordsPendingUpdateExpiry record has it's own expiry time, although this should
     * not be used in current implementation.
     * 
     * @param newExpiryTime - must not be null
     * @param taskRunId - must not be null
     * @param modifierId - the id of the modifier
     * @throws MCException
     */
    public void markModifierForExpiryUpdate(final Date newExpiryTime, final String taskRunId, final String modifierId) throws IllegalArgumentException,
                                                                                                                           MCException
    {
        if (newExpiryTime == null) {
            throw new IllegalArgumentException("newExpiryTime == null");
        }
        if (taskRunId == null) {
            throw new IllegalArgumentException("taskRunId == null");
        }

        if (log.isDebugEnabled()) {
            log.debug("Marking Modifier for expiry update with new Expiry time=" + newExpiryTime.toString() + ", taskRunId=" + taskRunId + ", modifierId="
                      + modifierId);
        }

        // java.rmi.server.UID is unique only with respect to the host that generates it.
        final String pendingUpdateExpiryId = new UID().toString(); //Only used as an ID
        final Date timeNow = new Date();
        // Column layout shared by all mark methods and read back in getRecordsForUpdate: 0 id, 1
        // creation time, 2 taskRunId, 3 taskId, 4 whatIfId, 5 modifierId, 6 requested expiry, 7
        // time series type id, 8 expiry of this pending record itself. A non-null value at 5 is
        // what marks the row as a modifier row when it is read back.
        final Object[] recordData = new Object[9];
        recordData[0] = pendingUpdateExpiryId;
        recordData[1] = timeNow;
        recordData[2] = taskRunId;
        recordData[3] = null; //...forecast record: null taskId
        recordData[4] = null; //...forecast record: null whatif
        recordData[5] = modifierId; //...modifier record
        recordData[6] = newExpiryTime;
        recordData[7] = null; //...forecast record: null timeseries type
        // The pending record gets its own expiry derived from the insert time, separate from the
        // requested expiry in column 6.
        recordData[8] = RecordUpdateExpiry.getNewRecordExpiryTime(timeNow);
        final RecordUpdateExpiry record = RecordUpdateExpiryManipulater.createRecordUpdateExpiry(recordData);
        //This is for a tiny record, so just insert directly in the database
        record.insert(this.context.getDBConnection(), false);
    }
    
    /**
     * Insert a RecordsPendingUpdateExpiry record with a new record expiry time. Note
     * that a RecordsPendingUpdateExpiry record has it's own expiry time, although this should
     * not be used in current implementation. This method will handle any type of forecast,
     * that is: SIMULATED, EXTERNAL_HISTORICAL, SIMULATED_AND_EXTERNAL_HISTORICAL and ALL.
     * 
     * @param newExpiryTime - the requested new expiry time, must not be null
     * @param taskRunId - must not be null
     * @param taskId - must not be null
     * @param whatIfId - the id of affected what if scenario may be null
     * @param timeSeriesType - may be null, in which case SIMULATED is used
     * @throws MCException
     */
    public void markForecastForExpiryUpdate(final Date newExpiryTime, final String taskRunId, 
        final String taskId, final String whatIfId, RecordUpdateTimeSeriesType timeSeriesType)
    throws IllegalArgumentException,MCException
    {
        
        if (newExpiryTime == null) {
            throw new IllegalArgumentException("newExpiryTime == null");
        }
        if (taskRunId == null) {
            throw new IllegalArgumentException("taskRunId == null");
        }
        if (taskId == null) {
            throw new IllegalArgumentException("taskId == null");
        }
        // A null type is defaulted here, so the stored column is never null for rows written by
        // this method. A null is still accepted when reading older rows, with the same SIMULATED
        // default.
        if (timeSeriesType == null) {
            timeSeriesType = RecordUpdateTimeSeriesType.SIMULATED;
        }

        if (log.isDebugEnabled()) {
            log.debug("Marking Forecast for expiry update with new Expiry time=" + newExpiryTime.toString() + ", taskRunId=" + taskRunId + ", taskId="
                      + taskId + ", whatIfId=" + whatIfId);
        }

        final String pendingUpdateExpiryId = new UID().toString(); //Only used as an ID
        final Date timeNow = new Date();
        final Object[] recordData = new Object[9];
        recordData[0] = pendingUpdateExpiryId;
        recordData[1] = timeNow;
        recordData[2] = taskRunId;
        recordData[3] = taskId; //...forecast record
        recordData[4] = whatIfId; //...forecast record
        recordData[5] = null; //...modifier record: null modifierId
        recordData[6] = newExpiryTime;
        // Stored as the integer id, and converted back with getByIntId when the row is read. A
        // null here is read back as SIMULATED.
        recordData[7] = timeSeriesType.getIntId(); //...forecast record: time series type
        recordData[8] = RecordUpdateExpiry.getNewRecordExpiryTime(timeNow);
        final RecordUpdateExpiry record = RecordUpdateExpiryManipulater.createRecordUpdateExpiry(recordData);
        //This is for a tiny record, so just insert directly in the database
        record.insert(this.context.getDBConnection(), false);
    }
    
    /**
     * Entry method for a forecast without what if scenario
     */
    public void markForecastForExpiryUpdate(final Date newExpiryTime, final String taskRunId, 
        final String taskId, RecordUpdateTimeSeriesType timeSeriesType)
    throws IllegalArgumentException,MCException
    {
        // The timeSeriesType passed on may still be null and is then defaulted to SIMULATED by the
        // full overload.
        markForecastForExpiryUpdate(newExpiryTime,taskRunId,taskId,null,timeSeriesType);
    }
    
    /**
     * Entry method for the default case, updating SIMULATED time series
     */
    public void markForecastForExpiryUpdate(final Date newExpiryTime, final String taskRunId, final String taskId)
    throws IllegalArgumentException,MCException
    {
        markForecastForExpiryUpdate(newExpiryTime,taskRunId,taskId,null,RecordUpdateTimeSeriesType.SIMULATED);
    }

    public void markWhatIfScenarioForExpiryUpdate(final Date newExpiryTime, final String whatIfId) throws IllegalArgumentException,
            MCException
    {
        if (newExpiryTime == null) {
            throw new IllegalArgumentException("newExpiryTime == null");
        }
        if (whatIfId == null) {
            throw new IllegalArgumentException("whatIfId == null");
        }
        // This check runs when the request is made; a similar check runs again in
        // updateWhatIfExpiryTimes, because a task using the scenario can become active between
        // marking and processing. Here a conflict throws, so no pending record is written.
        final List<String> activeTasks = getActiveTaskIdsUsingWhatIf(whatIfId);
        if (!activeTasks.isEmpty()) {
            final StringBuilder tasksBuf = new StringBuilder();
            for (String activeId : activeTasks) {
                tasksBuf.append(activeId);
                tasksBuf.append(" ");
            }
            throw new MCInvalidRequestException("UpdateExpiry.Error", String.format("Cannot update expiry time of WhatIfScenario with whatIfId %s as it is still associated with active Task(s): { %s}", whatIfId, tasksBuf.toString()));
        }

        if (log.isDebugEnabled()) {
            log.debug("Marking WhatIfScenario for expiry update with new Expiry time=" + newExpiryTime.toString() + ", whatIfId=" + whatIfId);
        }

        final String pendingUpdateExpiryId = new UID().toString(); //Only used as an ID
        final Date timeNow = new Date();
        final Object[] recordData = new Object[9];
        recordData[0] = pendingUpdateExpiryId;
        recordData[1] = timeNow;
        // Both taskRunId and taskId are left null, and that pair is exactly what
        // getRecordsForUpdate uses to recognise a what-if row.
        recordData[2] = null; //taskRunId is null
        recordData[3] = null; //taskId is null
        recordData[4] = whatIfId; //whatIfScenario id
        recordData[5] = null; //modifierId is null
        recordData[6] = newExpiryTime;
        recordData[7] = null; //time series type is null
        // What-if pending records use their own expiry rule, distinct from forecast and modifier
        // records.
        recordData[8] = RecordUpdateExpiry.getNewWhatIfRecordExpiryTime(timeNow);
        final RecordUpdateExpiry record = RecordUpdateExpiryManipulater.createRecordUpdateExpiry(recordData);
        //This is for a tiny record, so just insert directly in the database
        record.insert(this.context.getDBConnection(), false);
    }

    
    /**
     * Updates the expiry times for RecordsPendingUpdateExpiry records found since the last purge time,
     * and then records the time at which the records were read as the new purge time.
     * @throws MCException 
     */
    public void updateExpiryTimes() throws MCException
    {
        // The purge time is captured before the pending records are read, and it is written only
        // after every update has run. If any update throws, recordPurgeTime is never reached, so
        // the same pending records are read again on the next run. Repeating them only rewrites
        // the same expiry values.
        final Date purgeTime = getRecordsForUpdate();
        //Group updates on same database table together so that they
        //will be quicker, when run in a batch type execution.
        updateForecastExpiryTimes();
        updateModifierExpiryTimes();
        updateWhatIfExpiryTimes();
        //Finally, now that all the data has been updated, record
        //the purge time.
        recordPurgeTime(purgeTime);
    }

    /**
     * Read all RecordsPendingUpdateExpiry records since the last expiry update
     * and sort them into forecast, modifier and what if scenario updates.
     * @return the time at which the records were read
     * @throws MCException 
     * 
     */
    private Date getRecordsForUpdate() throws MCException
    {
        // Taken before the query so that no record inserted while the read is running falls behind
        // the recorded purge time. A record inserted in that window may be read now and again next
        // run, which is harmless because it only sets the same expiry again.
        final Date purgeTime = new Date();
        final RecordSet newRecords = RecordUpdateExpiryManipulater.getAllSinceLastExpiryUpdate(this.context.getDBConnection());
        Object[] recordRow = null;
        // The lists are cleared on every read, so one instance can be reused across runs without
        // reapplying entries from the previous run. This also holds when the query returns null
        // and nothing is added.
        this.forecastList.clear();
        this.modifierList.clear();
        this.whatIfList.clear();

        if (newRecords != null)
            try {
                while (newRecords.hasRow()) {
                    recordRow = newRecords.getRow();
                    //Check if this is a modifier record
                    if (!(recordRow[5] instanceof SqlNull)) {
                        processModifierRecord(recordRow);
                    } else if (recordRow[2] instanceof SqlNull && recordRow[3] instanceof SqlNull) {
                        //No task or modifier information so it is a whatIfRecord
                        processWhatIfRecord(recordRow);
                    } else {
                        //This is a forecast record
                        processForecastRecord(recordRow);
                    }
                    // The cursor is advanced only after a row is fully sorted. Processing methods
                    // return early on invalid rows but never throw for them, so one bad row does
                    // not stop the rest.
                    newRecords.nextRow();
                }
            } finally {
                newRecords.close();
            }
        return purgeTime;
    }

    /**
     * @param recordRow
     * @throws MCException 
     */
    private void processForecastRecord(final Object[] recordRow) throws MCException
    {
        //Process a forecast record, first check that is has a taskRunId
        if (!hasTaskRunId(recordRow[2], recordRow[0])) {
            // Rows without a taskRunId are logged and skipped rather than thrown on, so the rest
            // of the batch continues.
            return;
        }

        final Date newExpTime = (Date) recordRow[6];
        String trId = (String) recordRow[2];
        String tskId;
        //Resolve the taskId
        if (recordRow[3] instanceof SqlNull) {
            //We have no taskId, try to retrieve it from the database using the taskRunId
            tskId = getTaskIdForTaskRun(trId);
            if (tskId == null) {
                this.context.getLogger().logError(0, "UpdateExpiry.InvalidRecord",
                                                  "No taskId specified in RecordsPendingUpdateExpiry record with pendingUpdateExpiryId=" + (String) recordRow[0]
                                                      + " and unable to retrieve taskId for taskRunId=" + trId
                                                      + ". Forecast expiry time will not be updated.");
                //Skip processing this record
                return;
            }
            this.context.getLogger().logWarning(0, "UpdateExpiry.InvalidRecord",
                                                "No taskId specified in RecordsPendingUpdateExpiry record with pendingUpdateExpiryId=" + (String) recordRow[0]
                                                    + " using taskId found in database: " + tskId);
        } else {
            tskId = (String) recordRow[3];
        }
        String wifId;
        if (recordRow[4] instanceof SqlNull) { //whatIfId is optional
            wifId = null;
        } else {
            wifId = (String) recordRow[4];
        }
        RecordUpdateTimeSeriesType tsType;
        // A missing type falls back to SIMULATED, the same default the mark methods apply.
        if (recordRow[7] instanceof SqlNull) { //ts type is optional
            tsType = RecordUpdateTimeSeriesType.SIMULATED;
        } else {
            tsType = RecordUpdateTimeSeriesType.getByIntId((Integer)recordRow[7]);
        }

        if (log.isDebugEnabled()) {
            log.debug(String.format("Found forecast with taskRunId=%s, taskId=%s, whatIfId=%s, timeSeriesType=%s to update with new expiry time %s.", trId, tskId,
                                    wifId, tsType.toString(), newExpTime.toString()));
        }
        final Forecast forecast = new Forecast(trId, tskId, wifId, newExpTime,tsType);
        this.forecastList.add(forecast);
    }

    private void processWhatIfRecord(final Object[] recordRow) throws MCException
    {
        //Check that the record has a what if id
        if (recordRow[4] instanceof SqlNull) {
            // This branch is reached only for rows with no modifierId, taskRunId or taskId. A row
            // that also lacks a whatIfId carries no target at all.
            this.context.getLogger().logError(0, "UpdateExpiry.InvalidRecord",
                                              "No WhatIfId specified in RecordsPendingUpdateExpiry record with pendingUpdateExpiryId=" + (String) recordRow[0]);
            //Skip processing this record
            return;
        }

        final Date newExpTime = (Date) recordRow[6];
        final String wifId = (String) recordRow[4];

        if (log.isDebugEnabled()) {
            log.debug(String.format("Found WhatIfScenario with whatIfId=%s to update with new expiry time %s.", wifId, newExpTime.toString()));
        }
        final WhatIfData whatIf = new WhatIfData(wifId, newExpTime);
        this.whatIfList.add(whatIf);
    }

    /**
     * @param recordRow
     * @throws MCException 
     */
    private void processModifierRecord(final Object[] recordRow) throws MCException
    {
        //Process a modifier record, first check that is has a taskRunId
        if (!hasTaskRunId(recordRow[2], recordRow[0])) {
            // A modifier update needs both taskRunId and modifierId, because every modifier table
            // is matched on the pair.
            return;
        }

        final Date newExpTime = (Date) recordRow[6];
        final String trId = (String) recordRow[2];
        final String modId = (String) recordRow[5];

        if (log.isDebugEnabled()) {
            log.debug(String.format("Found modifier with taskRunId=%s, modifierId=%s to update with new expiry time %s.", trId, modId, newExpTime.toString()));
        }

        final ModifierData modifier = new ModifierData(trId, modId, newExpTime);
        this.modifierList.add(modifier);
    }

    /**
     * @param taskRunId
     * @param pendingUpdateExpiryId
     * @return true if the taskRunId is not null
     * @throws MCException 
     */
    private boolean hasTaskRunId(final Object taskRunId, final Object pendingUpdateExpiryId) throws MCException
    {
        if (taskRunId instanceof SqlNull) {
            this.context.getLogger().logError(0, "UpdateExpiry.InvalidRecord",
                                              "No taskRunId specified in RecordsPendingUpdateExpiry record with pendingUpdateExpiryId=" + (String) pendingUpdateExpiryId);
            return false;
        }
        return true;
    }

    /**
     * Update expiry times for forecasts: task runs, tasks, time series, archive metadata,
     * threshold events, module run tables, warm states and reports.
	 * 	
     * @throws MCException
     */
    private void updateForecastExpiryTimes() throws MCException
    {
        final nl.ixvodex.fews.master.common.logging.Logger logger = this.context.getLogger();

        // Each forecast is applied table by table as separate statements with no surrounding
        // transaction here. A failure partway leaves the earlier tables updated, and the later
        // ones are redone on the next run because the purge time is not recorded.
        for (Forecast forecast : forecastList) {
            if (logger.isDebugEnabled()) {
                logger.logDebug(0, "UpdateExpiry.Debug",
                                "Started update of expiry times for forecast with taskRunId " + forecast.getTaskRunId());
            }

            updateTaskRuns(forecast.getTaskRunId(), forecast.getNewExpiryTime());
            // Only this step is conditional: it may skip the Tasks row, while the other tables for
            // the run are still updated.
            updateTasks(forecast.getTaskId(), forecast.getNewExpiryTime());
            updateTimeSeries(forecast.getTaskRunId(), forecast.getTimeSeriesType(), forecast.getNewExpiryTime());
            updateArchiveMetaData(forecast.getTaskRunId(), forecast.getNewExpiryTime());
            updateThresholdEvents(forecast.getTaskRunId(), forecast.getNewExpiryTime());
            updateModuleRunTables(forecast.getTaskRunId(), forecast.getNewExpiryTime());
            updateWarmStates(forecast.getTaskRunId(), forecast.getNewExpiryTime());
            updateReports(forecast.getTaskRunId(), forecast.getNewExpiryTime());
            if (logger.isDebugEnabled()) {
                logger.logDebug(0, "UpdateExpiry.Debug",
                                "Finished update of expiry times for forecast with taskRunId " + forecast.getTaskRunId());
            }
        }

    }


    /**
     * Update expiry times for modifiers: modifiers, module parameter modifiers
     * and the time series of the modifier.
     * 
     * @throws MCException
     */
    private void updateModifierExpiryTimes() throws MCException
    {
        final nl.ixvodex.fews.master.common.logging.Logger logger = this.context.getLogger();
        for (ModifierData modifier : modifierList) {
            if (logger.isDebugEnabled()) {
                logger.logDebug(0, "UpdateExpiry.Debug",
                                "Started update of expiry times for modifier with taskRunId " + modifier.getTaskRunId() + " and modifierId "
                                    + modifier.getModifierId());
            }

            updateModifiers(modifier.getTaskRunId(), modifier.getModifierId(), modifier.getNewExpiryTime());
            updateModuleParameterModifiers(modifier.getTaskRunId(), modifier.getModifierId(), modifier.getNewExpiryTime());
            updateTimeSeriesModifiers(modifier.getTaskRunId(), modifier.getModifierId(), modifier.getNewExpiryTime());
            if (logger.isDebugEnabled()) {
                logger.logDebug(0, "UpdateExpiry.Debug",
                                "Finished update of expiry times for modifier with taskRunId " + modifier.getTaskRunId() + " and modifierId "
                                    + modifier.getModifierId());
            }
        }

    }

        /**
         * Update expiry times for what if scenarios.
         *
         * Note that updates should only be applied to what if scenarios that are not
         * associated with any active tasks. For now we log an error if any associated
         * tasks still have a null expiry time.
         *
         * @throws MCException
         */
        private void updateWhatIfExpiryTimes() throws MCException
        {
            final nl.ixvodex.fews.master.common.logging.Logger logger = this.context.getLogger();
            for (WhatIfData whatIf : whatIfList) {
                if (logger.isDebugEnabled()) {
                    logger.logDebug(0, "UpdateExpiry.Debug",
                            "Started update of expiry times for WhatIfScenario with whatIfId " + whatIf.getWhatIfId());
                }

                // Unlike the mark method, a conflict here is only logged and the scenario is
                // skipped. This way, one blocked scenario does not stop the others or the purge
                // time update.
                ArrayList<String> activeTasks = getActiveTaskIdsUsingWhatIf(whatIf.getWhatIfId());
                if (!activeTasks.isEmpty()) {
                    //All associated tasks should have a non null expiry time
                    StringBuffer tasksBuf = new StringBuffer();
                    for (String activeId : activeTasks) {
                        tasksBuf.append(activeId);
                        tasksBuf.append(" ");
                    }
                    logger.logError(0, "UpdateExpiry.Error", String.format("Cannot update expiry time of WhatIfScenario with whatIfId %s as it is still associated with active Task(s): { %s}", whatIf.getWhatIfId(), tasksBuf.toString()));
                    //The RecordsPendingUpdateExpiry records are purged even when processing fails
                    continue;
                }
                // The effective expiry is the later of the requested time and the latest non-null
                // expiry of any task using the scenario, so a scenario never expires before a task
                // that refers to it. Example: if the requested expiry is day 10 and the latest
                // task expiry is day 20, day 20 is written. If the latest task expiry is day 5,
                // day 10 is written.
                Date newExpiryTime = getMaxTaskExpiryTime(whatIf.getWhatIfId());
                if (newExpiryTime != null) {
                    if (newExpiryTime.after(whatIf.getNewExpiryTime())) {
                        //..associated task expiry time is after the requested expiry time. Use associated task expiry time
                        if (logger.isDebugEnabled()) {
                            logger.logDebug(0,"UpdateExpiry.Info",String.format("Found associated Task with an expiry time (%s) after the requested WhatIfScenario expiry time(%s), using that expiryTime instead.",
                                    newExpiryTime.toString(), whatIf.getNewExpiryTime().toString()));
                        }
                    } else {
                        // Equal times also fall through to here, which gives the same value either
                        // way.
                        newExpiryTime = whatIf.getNewExpiryTime();
                    }
                } else {
                    newExpiryTime = whatIf.getNewExpiryTime();
                }
                updateWhatIfScenarios(whatIf.getWhatIfId(), newExpiryTime);
                if (logger.isDebugEnabled()) {
                    logger.logDebug(0, "UpdateExpiry.Debug",
                            "Finished update of expiry times for WhatIfScenario with whatIfId " + whatIf.getWhatIfId());
                 }
            }
        }

    /**
     * Update TaskRuns table for given taskRunId with new record expiry time.
     * @param taskRunId - must not be null
     * @param newExpiryTime - must not be null
     * @throws MCException
     */
    private void updateTaskRuns(final String taskRunId, final Date newExpiryTime) throws MCException
    {
        if (log.isDebugEnabled()) {
            log.debug(String.format("Updating TaskRuns for taskRunId %s with new expiryTime %s.", taskRunId, newExpiryTime.toString()));
        }
        final String sqlString = "UPDATE TaskRuns   SET expiryTime = ?  WHERE taskRunId = ?";
        this.context.getDBConnection().executeStatement(sqlString, (new Object[] { newExpiryTime, taskRunId }));
    }

    /**
     * Update Modifiers for given taskRunId and modifierId with new record expiry time.
     * @param taskRunId - must not be null
     * @param modifierId - must not be null
     * @param newExpiryTime - must not be null
     * @throws MCException
     */
    private void updateModifiers(final String taskRunId, final String modifierId, final Date newExpiryTime) throws MCException
    {
        if (log.isDebugEnabled()) {
            log.debug(String.format("Updating Modifiers for taskRunId %s and modifierId %s with new expiryTime %s.", taskRunId, modifierId,
                                    newExpiryTime.toString()));
        }
        final String sqlString = "UPDATE Modifiers   SET expiryTime = ?  WHERE taskRunId = ? AND modifierId = ?";
        this.context.getDBConnection().executeStatement(sqlString, (new Object[] { newExpiryTime, taskRunId, modifierId }));
    }

    /**
     * Update ModuleParameterModifiers for given taskRunId and modifierId with new record expiry time.
     * @param taskRunId - must not be null
     * @param modifierId - must not be null
     * @param newExpiryTime - must not be null
     * @throws MCException
     */
    private void updateModuleParameterModifiers(final String taskRunId, final String modifierId, final Date newExpiryTime) throws MCException
    {
        if (log.isDebugEnabled()) {
            log.debug(String.format("Updating ModuleParameterModifiers for taskRunId %s and modifierId %s with new expiryTime %s.", taskRunId, modifierId,
                                    newExpiryTime.toString()));
        }
        final String sqlString = "UPDATE ModuleParameterModifiers   SET expiryTime = ?  WHERE taskRunId = ? AND modifierId = ?";
        this.context.getDBConnection().executeStatement(sqlString, (new Object[] { newExpiryTime, taskRunId, modifierId }));
    }

    /**
     * Update TimeSeries for given taskRunId and modifierId with new record expiry time.
     * @param taskRunId - must not be null
     * @param modifierId - must not be null
     * @param newExpiryTime - must not be null
     * @throws MCException
     */
    private void updateTimeSeriesModifiers(final String taskRunId, final String modifierId, final Date newExpiryTime) throws MCException
    {
        if (log.isDebugEnabled()) {
            log.debug(String.format("Updating TimeSeries for taskRunId %s and modifierId %s with new expiryTime %s.", taskRunId, modifierId,
                                    newExpiryTime.toString()));
        }
        // This statement uses the creatorTaskRunId column, unlike the other modifier tables, which
        // use taskRunId.
        final String sqlString = "UPDATE TimeSeries   SET expiryTime = ?  WHERE creatorTaskRunId = ? AND modifierId = ?";
        this.context.getDBConnection().executeStatement(sqlString, (new Object[] { newExpiryTime, taskRunId, modifierId }));
    }

    /**
     * Update Tasks for given taskId with new record expiry time. Don't update task 
     * expiry time if the current expiry time is null, or if the current expiry time is after the
     * new expiry time.
     * @param taskId - must not be null
     * @param newExpiryTime - must not be null
     * @throws MCException
     */
    private void updateTasks(final String taskId, final Date newExpiryTime) throws MCException
    {
        // Task expiry is only ever moved later or kept equal, never earlier. A null expiry,
        // meaning the task is still active, leaves the Tasks row alone. A missing task also reads
        // as null and is skipped. Example: current day 20, new day 10 gives no update; current day
        // 10, new day 10 updates to the same value.
        final Date currentExpiryTime = getTaskExpiryTime(taskId);

        if (currentExpiryTime == null) {
            if (log.isDebugEnabled()) {
                log.debug(String.format("Updating expiry time for all records, except Tasks for taskId %s, because it is still active (has null expiryTime)",
                                        taskId));
            }
            return;
        } else if (currentExpiryTime.after(newExpiryTime)) {
            if (log.isDebugEnabled()) {
                log.debug(String.format(
                                        "Updating expiry time for all records, except Tasks for taskId %s, because the current expiryTime (%s) is after the desired expiryTime (%s)",
                                        taskId, currentExpiryTime.toString(), newExpiryTime.toString()));
            }
            return;
        }

        if (log.isDebugEnabled()) {
            log.debug(String.format("Updating Tasks for taskId %s, from current expiryTime %s to new expiryTime %s", taskId, currentExpiryTime.toString(),
                                    newExpiryTime.toString()));
        }

        final String sqlString = "UPDATE Tasks   SET expiryTime = ?  WHERE taskId = ?";
        this.context.getDBConnection().executeStatement(sqlString, (new Object[] { newExpiryTime, taskId }));
    }

    /**
     * Update WhatIfScenarios for given whatIfId with new record expiry time.
     *
     * @param whatIfId - must not be null
     * @param newExpiryTime - must not be null
     * @throws MCException
     */
    private void updateWhatIfScenarios(final String whatIfId, final Date newExpiryTime) throws MCException
    {

        // The current expiry is read only for the debug message below; the update itself is
        // unconditional. Any max rule has already been applied by updateWhatIfExpiryTimes.
        final Date currentExpiryTime = getWhatIfExpiryTime(whatIfId);

        if (log.isDebugEnabled()) {
            log.debug(String.format("Updating WhatIfScenarios for whatIfId %s, from current expiryTime %s to new expiryTime %s", whatIfId,
                    (currentExpiryTime == null ? "" : currentExpiryTime.toString()), newExpiryTime.toString()));
        }

        final String sqlString = "UPDATE WhatIfScenarios   SET expiryTime = ?  WHERE whatIfId = ?";
        this.context.getDBConnection().executeStatement(sqlString, (new Object[] { newExpiryTime, whatIfId }));
    }

    /**
     * Update TimeSeries for given taskRunId and timeSeriesType with new record expiry time.
     * @param taskRunId - not null
     * @param timeSeriesType - no null
     * @param newExpiryTime - must not be null
     * @throws MCException
     */
    private void updateTimeSeries(final String taskRunId, final RecordUpdateTimeSeriesType timeSeriesType, final Date newExpiryTime)
            throws MCException, IllegalArgumentException
    {
        // A null type cannot reach the switch, because switching on a null enum throws a
        // NullPointerException.
        if (timeSeriesType == null) {
            throw new IllegalArgumentException("timeSeriesType == null");
        }
        String logMsgString = "";
        String sqlTypeString = null;
        // Parameters must be appended in the same order as the placeholders: expiry, taskRunId,
        // then the type values in the order they appear in sqlTypeString.
        final ArrayList<Object> dbParams = new ArrayList<Object>();
        dbParams.add(newExpiryTime);
        dbParams.add(taskRunId);

        switch (timeSeriesType) {
        case EXTERNAL_HISTORICAL : {
            // 0 -> EXTERNAL_HISTORICAL_FORECAST
            logMsgString = "0";
            sqlTypeString = "timeSeriesType = ?";
            dbParams.add(0);
            break;
        }
        case SIMULATED_AND_EXTERNAL_HISTORICAL : {
                // 0 -> EXTERNAL_HISTORICAL_FORECAST
                // 2 -> FLAGGED_SIMULATED_FORECAST
                // 3 -> SIMULATED_FORECAST
                logMsgString = "0, 2 or 3";
                // For SIMULATED_AND_EXTERNAL_HISTORICAL, code 1 is excluded, which is why three
                // explicit equalities are used instead of a range.
                sqlTypeString = "(timeSeriesType = ? OR timeSeriesType = ? OR timeSeriesType = ?)";
                dbParams.add(0);
                dbParams.add(2);
                dbParams.add(3);
                break;
        }
        case ALL : {
            // 0 -> EXTERNAL_HISTORICAL_FORECAST
            // 1 -> EXTERNAL_REALTIME_FORECAST
            // 2 -> FLAGGED_SIMULATED_FORECAST
            // 3 -> SIMULATED_FORECAST
            logMsgString = "0, 1, 2 or 3";
            // For ALL, BETWEEN 0 AND 3 covers the codes 0, 1, 2 and 3 listed above. Adding a new
            // code outside 0..3 would not be covered by this range.
            sqlTypeString = "(timeSeriesType BETWEEN ? AND ?)";
            dbParams.add(0);
            dbParams.add(3);
            break;
        }
        case SIMULATED : {
            // 2 -> FLAGGED_SIMULATED_FORECAST
            // 3 -> SIMULATED_FORECAST
            logMsgString = "2 or 3";
            sqlTypeString = "(timeSeriesType BETWEEN ? AND ?)";
            dbParams.add(2);
            dbParams.add(3);
            break;
        }
        default: {
            this.context.getLogger().logError(0, "UpdateExpiry.Error", "Unknown timeSeriesType " +
                    timeSeriesType.toString() + " for creatorTaskRunId " + taskRunId + ". TimeSeries records will not be updated." );
            break;
        }
        }
        // An unknown type leaves sqlTypeString null. Returning here keeps the statement from
        // running without a type filter, which would otherwise touch every series of the task run.
        if (sqlTypeString == null) {
            return;
        }

        if (log.isDebugEnabled()) {
            log.debug(String.format("Updating TimeSeries for creatorTaskRunId %s and timeSeriesType %s with new expiryTime %s.", taskRunId, logMsgString,
                                    newExpiryTime.toString()));
        }

        final String sqlString = "UPDATE TimeSeries   SET expiryTime = ?  WHERE creatorTaskRunId = ? AND " + sqlTypeString;
        this.context.getDBConnection().executeStatement(sqlString, (dbParams.toArray()));
    }

    /**
     * Update ArchiveMetadata for given taskRunId with new record expiry time.
     * @param taskRunId - must not be null
     * @param newExpiryTime - must not be null
     * @throws MCException
     */
    private void updateArchiveMetaData(final String taskRunId, final Date newExpiryTime) throws MCException
    {
        if (log.isDebugEnabled()) {
            log.debug(String.format("Updating ArchiveMetadata for taskRunId %s with new expiryTime %s.", taskRunId, newExpiryTime.toString()));
        }
        final String sqlString = "UPDATE ArchiveMetadata   SET expiryTime = ?  WHERE taskRunId = ?";
        this.context.getDBConnection().executeStatement(sqlString, (new Object[] { newExpiryTime, taskRunId }));
    }

    /**
     * Update ThresholdEvents for given taskRunId with new record expiry time.
     * @param taskRunId - must not be null
     * @param newExpiryTime - must not be null
     * @throws MCException
     */
    private void updateThresholdEvents(final String taskRunId, final Date newExpiryTime) throws MCException
    {
        if (log.isDebugEnabled()) {
            log.debug(String.format("Updating ThresholdEvents for taskRunId %s with new expiryTime %s.", taskRunId, newExpiryTime.toString()));
        }
        final String sqlString = "UPDATE ThresholdEvents   SET expiryTime = ?  WHERE taskRunId = ?";
        this.context.getDBConnection().executeStatement(sqlString, (new Object[] { newExpiryTime, taskRunId }));
    }

    /**
     * Update WarmStates for given taskRunId with new record expiry time.
     * @param taskRunId
     * @param newExpiryTime
     * @throws MCException
     */
    private void updateWarmStates(final String taskRunId, final Date newExpiryTime) throws MCException
    {
        if (log.isDebugEnabled()) {
            log.debug(String.format("Updating WarmStates for taskRunId %s with new expiryTime %s.", taskRunId, newExpiryTime.toString()));
        }
        final String sqlString = "UPDATE WarmStates   SET expiryTime = ?  WHERE taskRunId = ?";
        this.context.getDBConnection().executeStatement(sqlString, (new Object[] { newExpiryTime, taskRunId }));
    }

    /**
     * Update ModuleRunTables for given taskRunId with new record expiry time.
     * @param taskRunId
     * @param newExpiryTime
     * @throws MCException
     */
    private void updateModuleRunTables(final String taskRunId, final Date newExpiryTime) throws MCException
    {
        if (log.isDebugEnabled()) {
            log.debug(String.format("Updating ModuleRunTables for taskRunId %s with new expiryTime %s.", taskRunId, newExpiryTime.toString()));
        }
        final String sqlString = "UPDATE ModuleRunTables SET expiryTime = ? WHERE taskRunId = ?";
        this.context.getDBConnection().executeStatement(sqlString, (new Object[] { newExpiryTime, taskRunId }));
    }

    /**
     * Update Reports for given taskRunId with new record expiry time.
     * @param taskRunId
     * @param newExpiryTime
     * @throws MCException
     */
    private void updateReports(final String taskRunId, final Date newExpiryTime) throws MCException
    {
        if (log.isDebugEnabled()) {
            log.debug(String.format("Updating Reports for taskRunId %s with new expiryTime %s.", taskRunId, newExpiryTime.toString()));
        }
        final String sqlString = "UPDATE Reports   SET expiryTime = ?  WHERE taskRunId = ?";
        this.context.getDBConnection().executeStatement(sqlString, (new Object[] { newExpiryTime, taskRunId }));
    }

    /**
     * Update existing PurgeTimes record with new purge time, or create it if it
     * does not exist.
     * @param purgeTime
     * @throws MCException 
     */
    private void recordPurgeTime(final Date purgeTime) throws MCException
    {
        // The row is selected for update inside a transaction, so concurrent runs serialise on the
        // PurgeTimes row instead of both inserting it. endTransaction runs even when commit is not
        // reached.
        this.context.getDBConnection().beginTransaction();
        try {
            final Object[] purgeRecord = this.context.getDBConnection().executeQueryOneRowForUpdate("SELECT PurgeTimeId  FROM PurgeTimes WHERE PurgeTimeId = ? ",
                                                                                                    new Object[] { "RECORDS_UPDATE_EXPIRY" });

            // Upsert behaviour: the first run creates the RECORDS_UPDATE_EXPIRY row and every
            // later run overwrites its time.
            if (purgeRecord != null) { //Update existing record
                this.context.getDBConnection()
                        .executeStatement("UPDATE PurgeTimes   SET PurgeTime = ?  WHERE PurgeTimeId = ?",
                                          (new Object[] { purgeTime, "RECORDS_UPDATE_EXPIRY" }));
            } else { //Create new record 
                this.context.getDBConnection().executeStatement("INSERT  INTO PurgeTimes( PurgeTimeId, PurgeTime )  VALUES( ?, ?)",
                                                                new Object[] { "RECORDS_UPDATE_EXPIRY", purgeTime });
            }
            this.context.getDBConnection().commit();
        } finally {
            this.context.getDBConnection().endTransaction();
        }
    }

    /**
     * @param taskRunId
     * @return taskId, or null if no taskRunId found
     * @throws MCException 
     */
    private String getTaskIdForTaskRun(final String taskRunId) throws MCException
    {
        // Only the first matching row is used. A missing task run gives null, which the caller
        // treats as an unprocessable record.
        final RecordSet taskRun = this.context.getDBConnection().executeQuery("SELECT taskId  FROM taskRuns WHERE taskRunId = ?",
                                                                              new Object[] { taskRunId });
        try {
            if (!taskRun.hasRow()) {
                return null;
            }
            return (String) taskRun.getRow()[0];
        } finally {
            taskRun.close();
        }
    }

    /**
     * Retrieve the task expiry time from the database
     * @param taskId
     * @return a Date time or null if the expiry time is NULL or no task is found
     * @throws MCException 
     */
    private Date getTaskExpiryTime(final String taskId) throws MCException
    {
        final Object[] task = this.context.getDBConnection().executeQueryOneRow("SELECT expiryTime   FROM Tasks WHERE taskId = ? ", new Object[] { taskId });
        if (task == null) {
            return null;
        }

        // Both a Java null and SqlNull are treated as a NULL column, so callers see a single null
        // for "active" and "not found".
        if (task[0] == null || task[0] instanceof SqlNull) {
            return null;
        }

        return (Date) task[0];
    }

        /**
         * Retrieve the what if expiry time from the database
         * @param whatIfId
         * @return a Date time or null if the expiry time is NULL or no what if scenario is found
         * @throws MCException
         */
        public Date getWhatIfExpiryTime(final String whatIfId) throws MCException
        {
            final Object[] whatIf = this.context.getDBConnection().executeQueryOneRow("SELECT expiryTime   FROM WhatIfScenarios WHERE whatIfId = ? ", new Object[] { whatIfId });
            if (whatIf == null) {
                return null;
            }

            if (whatIf[0] == null || whatIf[0] instanceof SqlNull) {
                return null;
            }

            return (Date) whatIf[0];
        }

        /**
     * Retrieve the taskId for all tasks which are still active (have a null expiry time)
     * and are associated with the given whatIfsScenario.id
     * @param whatIfId
     * @return a String list of active taskIds that use the given whatIfId
     * @throws MCException
     */
    public ArrayList<String> getActiveTaskIdsUsingWhatIf(final String whatIfId) throws MCException
     {
         final ArrayList<String> taskList = new ArrayList<String>();
         // Tasks with a null expiry are treated as still active. Any such task blocks expiry
         // changes of the scenario it uses.
         final String sql = " SELECT taskId FROM Tasks  WHERE whatIfId = ? AND expiryTime IS NULL";
         final RecordSet tasks = this.context.getDBConnection().executeQuery(sql, (new Object[] { whatIfId }));
         // A null result set gives an empty list, which callers read as "no active tasks".
         if (tasks != null)
          try {
              while (tasks.hasRow()) {
                  Object[] recordRow = tasks.getRow();
                  // Rows with a NULL taskId are ignored, so they never block a what-if update.
                  if (!(recordRow[0] instanceof SqlNull)) {
                    //Found a task record with a null expiry time
                    String taskId = (String) recordRow[0];
                    if (log.isDebugEnabled()) {
                        log.debug(String.format("Found Task with taskId %s with NULL expiryTime and whatIfId %s", taskId, whatIfId));
                    }
                    taskList.add(taskId);
                  }
                  tasks.nextRow();
              }
          } finally {
              tasks.close();
          }

         return taskList;
     }

    /**
     * Calculate the maximum task expiry time that is associated with the given whatIfId.
     * Note that tasks without expiry time should be filtered out!
     *
     * @param whatIfId the what if scenario that is currently being processed
     * @return the task expiry time with the maximum date or null if no task found (or found
     * task with NULL expiry time
     * @throws MCException
     */
    public Date getMaxTaskExpiryTime(String whatIfId) throws MCException {
        Date expTime = null;
        // Descending order with NULL expiries excluded makes the first row the maximum, so only
        // one row is read.
        final String querySql = "SELECT expiryTime FROM Tasks WHERE whatIfId = ? AND expiryTime IS NOT NULL "
                + " ORDER BY expiryTime DESC";
        try (final RecordSet recordSet = this.context.getDBConnection().executeQuery(querySql, (new Object[]{whatIfId}))) {
            // With no matching rows, null is returned, and updateWhatIfExpiryTimes then uses the
            // requested expiry as given.
            if (recordSet.hasRow()) {
                if (!(recordSet.getRow()[0] instanceof SqlNull)) {
                    expTime = (Date)recordSet.getRow()[0];
                }
            }
        }
        return expTime;
    }

 }
