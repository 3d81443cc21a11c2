/*
 * Declares the query operations that clients call on the archive server. Most methods take a query
 * object and return a set of matching results. findMetadataKeys takes no argument, and
 * findWhatIfScenarios takes only a string infix.
 */
package nl.ixvodex.fews.archiveserver.service;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Set;

import nl.ixvodex.fews.archiveserver.model.MetadataKey;
import nl.ixvodex.fews.archiveserver.query.ConfigurationQuery;
import nl.ixvodex.fews.archiveserver.query.ConfigurationQueryResult;
import nl.ixvodex.fews.archiveserver.query.CustomDataQuery;
import nl.ixvodex.fews.archiveserver.query.CustomDataQueryResult;
import nl.ixvodex.fews.archiveserver.query.CustomPropertiesQuery;
import nl.ixvodex.fews.archiveserver.query.ExternalDataQuery;
import nl.ixvodex.fews.archiveserver.query.ExternalDataQueryResult;
import nl.ixvodex.fews.archiveserver.query.ForecastRunQuery;
import nl.ixvodex.fews.archiveserver.query.ForecastRunQueryResult;
import nl.ixvodex.fews.archiveserver.query.ThresholdCrossingsQuery;
import nl.ixvodex.fews.archiveserver.query.ThresholdCrossingsQueryResult;

/**
 * Extending Remote marks this as a Java RMI remote interface, so an implementation can be exported
 * and its methods called from another JVM.
 */
public interface QueryService extends Remote
{
	/**
	 * Results come back as a Set, so entries that are equal by their equals method appear only
	 * once.
	 */
	Set<ConfigurationQueryResult> findConfigurations(
		ConfigurationQuery configurationQuery );

	Set<CustomDataQueryResult> findCustomData(
		CustomDataQuery customDataQuery );

	/**
	 * The query object is passed under the name customPropertyId, and matches are returned as
	 * plain strings.
	 */
	Set<String> findCustomProperties(
		CustomPropertiesQuery customPropertyId )
		throws RemoteException;

	Set<ExternalDataQueryResult> findExternalData(
		ExternalDataQuery externalDataQuery );

	Set<ForecastRunQueryResult> findForecastRuns(
		ForecastRunQuery forecastRunsQuery )
		throws RemoteException;

	/**
	 * This is the only method with no query input.
	 */
	Set<MetadataKey> findMetadataKeys()
		throws RemoteException;

	Set<ThresholdCrossingsQueryResult> findThresholdCrossings(
		ThresholdCrossingsQuery thresholdCrossingsQuery );

	Set<String> findWhatIfScenarios(
		String infix );
}
