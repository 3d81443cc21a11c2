/*
 * Storage contract for threshold events and action events, both queried against a set of threshold
 * groups. Besides bulk adding, it answers presence checks for a threshold event (given a falling
 * flag and a referenced expiry time) and for issued or non-issued actions identified by task run
 * id, start time and label. It also fetches the last issued action for a location at a time and
 * flags events as acknowledged or not. Every method may throw DataStoreException.
 */
package nl.ixvodex.fews.system.data.runs;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroups;
import nl.ixvodex.fews.system.data.timeseries.threshold.ThresholdEvent;

/**
 * Storage interface for a global threshold events manager
 */
public interface ThresholdEventsStorage {

	public ThresholdEvent[] getAllEvents(final ThresholdGroups thresholdGroups) throws DataStoreException;
	public ThresholdEvent[] getAllActionEvents(final ThresholdGroups thresholdGroups) throws DataStoreException;
	public void addAll(ThresholdEvent[] events) throws DataStoreException;
	public boolean isThresholdEventInTable(final ThresholdEvent event, final boolean falling, final long referencedExpiryTime) throws DataStoreException;

	public boolean isIssuedActionInTable(final String taskRunId, final long startTime, final String label) throws DataStoreException;

	public boolean isNonIssuedActionInTable(final String taskRunId, final long startTime, final String label) throws DataStoreException;

	public ThresholdEvent getLastIssuedAction(final String locationId, final long time, final ThresholdGroups thresholdGroups) throws DataStoreException;

	public void acknowledgeEvents(final ThresholdEvent[] events) throws DataStoreException;

	public void unAcknowledgeEvents(final ThresholdEvent[] events) throws DataStoreException;

}
