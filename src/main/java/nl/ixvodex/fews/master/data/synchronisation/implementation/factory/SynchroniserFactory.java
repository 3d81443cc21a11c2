/*
 * Builds Synchroniser instances from a fixed catalogue of processors. getSynchProcessorList
 * creates a fresh processor object for every record type each time it is called, and
 * getCompleteSynchroniser passes that whole list on in catalogue order. getSynchroniser instead
 * indexes a fresh catalogue by processor id through obtainProcessors and keeps only the ids the
 * caller names, in the caller's order. SynchroniserImpl then sets up and runs the chosen
 * processors in that order.
 */
package nl.ixvodex.fews.master.data.synchronisation.implementation.factory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.jms.Queue;

import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.common.root.MCUnavailableException;
import nl.ixvodex.fews.master.common.util.Interval;
import nl.ixvodex.fews.master.data.datarequestcontext.DataRequestContext;
import nl.ixvodex.fews.master.data.schema.ConfigFileDetails;
import nl.ixvodex.fews.master.data.synchronisation.api.Synchroniser;
import nl.ixvodex.fews.master.data.synchronisation.implementation.core.SynchProcessor;
import nl.ixvodex.fews.master.data.synchronisation.implementation.core.SynchroniserImpl;
import nl.ixvodex.fews.master.data.synchronisation.implementation.processors.ArchiveMetadataProcessor;
import nl.ixvodex.fews.master.data.synchronisation.implementation.processors.ArchiveProcessor;
import nl.ixvodex.fews.master.data.synchronisation.implementation.processors.AttributeModifierProcessor;
import nl.ixvodex.fews.master.data.synchronisation.implementation.processors.ConfigProcessor;
import nl.ixvodex.fews.master.data.synchronisation.implementation.processors.ConfigRevisionSetProcessor;
import nl.ixvodex.fews.master.data.synchronisation.implementation.processors.ConfigRevisionStoreProcessor;
import nl.ixvodex.fews.master.data.synchronisation.implementation.processors.ConfigRevisionsProcessor;
import nl.ixvodex.fews.master.data.synchronisation.implementation.processors.CurrentModuleInstanceRunProcessor;
import nl.ixvodex.fews.master.data.synchronisation.implementation.processors.DefaultConfigProcessor;
import nl.ixvodex.fews.master.data.synchronisation.implementation.processors.FewsSessionProcessor;
import nl.ixvodex.fews.master.data.synchronisation.implementation.processors.HistoricalEventProcessor;
import nl.ixvodex.fews.master.data.synchronisation.implementation.processors.ImportStatusProcessor;
import nl.ixvodex.fews.master.data.synchronisation.implementation.processors.LiveStatusProcessor;
import nl.ixvodex.fews.master.data.synchronisation.implementation.processors.LogentryProcessor;
import nl.ixvodex.fews.master.data.synchronisation.implementation.processors.MCCptProcessor;
import nl.ixvodex.fews.master.data.synchronisation.implementation.processors.McFailoverPriorityProcessor;
import nl.ixvodex.fews.master.data.synchronisation.implementation.processors.ModifierProcessor;
import nl.ixvodex.fews.master.data.synchronisation.implementation.processors.ModuleParameterModifierProcessor;
import nl.ixvodex.fews.master.data.synchronisation.implementation.processors.ModuleRunProcessor;
import nl.ixvodex.fews.master.data.synchronisation.implementation.processors.ModuleRunTableProcessor;
import nl.ixvodex.fews.master.data.synchronisation.implementation.processors.PendingDeletionProcessor;
import nl.ixvodex.fews.master.data.synchronisation.implementation.processors.PendingUpdateExpiryProcessor;
import nl.ixvodex.fews.master.data.synchronisation.implementation.processors.PiClientDataSetProcessor;
import nl.ixvodex.fews.master.data.synchronisation.implementation.processors.ReportProcessor;
import nl.ixvodex.fews.master.data.synchronisation.implementation.processors.SampleProcessor;
import nl.ixvodex.fews.master.data.synchronisation.implementation.processors.TaskProcessor;
import nl.ixvodex.fews.master.data.synchronisation.implementation.processors.TaskRunCompletionProcessor;
import nl.ixvodex.fews.master.data.synchronisation.implementation.processors.TaskRunProcessor;
import nl.ixvodex.fews.master.data.synchronisation.implementation.processors.ThresholdEventProcessor;
import nl.ixvodex.fews.master.data.synchronisation.implementation.processors.TimeSeriesProcessor;
import nl.ixvodex.fews.master.data.synchronisation.implementation.processors.WarmStateProcessor;
import nl.ixvodex.fews.master.data.synchronisation.implementation.processors.WhatIfScenarioProcessor;

public final class SynchroniserFactory {

	/**
	 * Instances come only from getInstance, which returns a new object on each call, while every
	 * builder method is static.
	 */
	private SynchroniserFactory(){};

	public static SynchroniserFactory getInstance(){
		return new SynchroniserFactory();
	}

	/**
	 * Every catalogue processor is included, so the run order is the list order built below:
	 * configuration first, then run-related, then the rest.
	 */
	public static Synchroniser getCompleteSynchroniser(final DataRequestContext dataRequestContext, final Queue remoteQueue, final Interval queueTimeout) throws MCException {
		return new SynchroniserImpl(getSynchProcessorList(),dataRequestContext, remoteQueue,queueTimeout);
	}

	public static Synchroniser getSynchroniser(final String[] processorIds, final DataRequestContext dataRequestContext, final Queue remoteQueue, final Interval queueTimeout) throws MCException {
		// A new catalogue per call means each synchroniser gets its own processor objects rather
		// than ones already set up by another synchroniser.
		final Map<String, SynchProcessor> availableProcessors = obtainProcessors();
		final List<SynchProcessor> synchProcessors = new ArrayList<SynchProcessor>();

		// Caller order decides run order: for ids {"B","A"} processor B is set up and run before
		// A. The same id listed twice adds the same object twice, so it is set up twice and runs
		// twice. An empty array yields a synchroniser with no record types whose runs only report
		// start and finish events.
		for(int i = 0; i < processorIds.length; i++){
			final String processorId = processorIds[i];
			if("ConfigManConfigurations".equals(processorId)) {
				// This processor id is skipped rather than rejected
				continue;
			}
			
			// An unknown id aborts with MCUnavailableException before any SynchroniserImpl, and so
			// any requester, is created; processors already collected are dropped.
			if(!availableProcessors.containsKey(processorId)){
				throw new MCUnavailableException("Invalid synchroniser requested: " + processorId);
			}

			synchProcessors.add(availableProcessors.get(processorId));
		}

		return new SynchroniserImpl(synchProcessors,dataRequestContext, remoteQueue,queueTimeout);
	}

	private static Map<String,SynchProcessor> obtainProcessors() throws MCException {
		// If two catalogue entries share a processor id, the later one replaces the earlier in
		// this map.
		final Map<String,SynchProcessor> res = new HashMap<String,SynchProcessor>();
		for(Iterator<SynchProcessor> it = getSynchProcessorList().iterator(); it.hasNext();){
			final SynchProcessor synchProcessor = it.next();
			res.put(synchProcessor.getProcessorId(),synchProcessor);
		}

		return res;
	}

	/**
	 * Each configuration file type yields a ConfigProcessor and a DefaultConfigProcessor, in the
	 * iteration order of the set from ConfigFileDetails. With n types the list holds those 2n
	 * entries followed by 30 fixed ones.
	 */
	private static List<SynchProcessor> getSynchProcessorList() throws MCException {
		final List<SynchProcessor> res = new ArrayList<SynchProcessor>();

		// Include all configuration-related processors
		final Set<String> configFileTypes = ConfigFileDetails.getConfigFileTypes();
		for(Iterator<String> it = configFileTypes.iterator(); it.hasNext();){
			final String configFileType = it.next();
			// Both processors for a type receive the same type string; the ids used as map keys in
			// obtainProcessors come from the processors themselves.
			res.add(new ConfigProcessor(configFileType));
			res.add(new DefaultConfigProcessor(configFileType));
		}
		res.add(new ConfigRevisionsProcessor());
		res.add(new ConfigRevisionStoreProcessor());
		res.add(new ConfigRevisionSetProcessor());

		res.add(new WhatIfScenarioProcessor());

		// Add all run-related processors
		res.add(new TaskProcessor());
		res.add(new TaskRunProcessor());
		res.add(new FewsSessionProcessor());
		res.add(new LogentryProcessor());
		res.add(new TaskRunCompletionProcessor());
		res.add(new ModuleRunProcessor());
		res.add(new CurrentModuleInstanceRunProcessor());

		// Add all remaining processors
		res.add(new TimeSeriesProcessor());
		res.add(new ReportProcessor());
		res.add(new WarmStateProcessor());
		res.add(new ModuleRunTableProcessor());
		res.add(new ArchiveProcessor());
		res.add(new MCCptProcessor());
		res.add(new LiveStatusProcessor());
		res.add(new ArchiveMetadataProcessor());
		res.add(new ThresholdEventProcessor());
		res.add(new ImportStatusProcessor());
		res.add(new PendingDeletionProcessor());
		res.add(new ModifierProcessor());
		res.add(new PendingUpdateExpiryProcessor());
		res.add(new ModuleParameterModifierProcessor());
		res.add(new McFailoverPriorityProcessor());
		res.add(new PiClientDataSetProcessor());
		res.add(new AttributeModifierProcessor());
		res.add(new HistoricalEventProcessor());
		res.add(new SampleProcessor());

		// A processor added to this list becomes part of getCompleteSynchroniser and selectable by
		// id in getSynchroniser, and its position here sets its place in the complete run.
		return res;
	}
}
