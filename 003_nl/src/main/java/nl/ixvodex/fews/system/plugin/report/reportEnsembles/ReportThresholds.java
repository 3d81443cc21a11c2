/*
 * Builds the set of thresholds for one ensemble report table, keyed by each threshold's UpIntId
 * and kept in insertion order in both a map and a parallel array. The configuration constructor
 * resolves either one single threshold or a list of level thresholds (given by id or taken from a
 * threshold group), looks up a colour by warning severity, and gives every entry its own duplicate
 * of the template counter series. getNew then makes a fresh set with the same thresholds and
 * zeroed counters.
 */
package nl.ixvodex.fews.system.plugin.report.reportEnsembles;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import nl.ixvodex.fews.castor.ReportEnsembleThresholdsTableComplexType;
import nl.ixvodex.fews.castor.SingleThresholdComplexType;
import nl.ixvodex.fews.system.data.config.region.LevelThreshold;
import nl.ixvodex.fews.system.data.config.region.Threshold;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroup;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroups;
import nl.ixvodex.fews.system.data.config.region.ThresholdWarningLevels;
import nl.ixvodex.fews.system.data.config.region.ValueAttributeMap;
import nl.ixvodex.fews.system.data.config.region.ValueAttributeMaps;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ReportThresholds
{
	private static final Logger log = LogManager.getLogger();
	/**
	 * Map and list always hold the same entries in the same order; the map serves lookup by
	 * UpIntId, the list serves positional access.
	 */
	private final LinkedHashMap<Integer, ReportThreshold> map;
	private final ReportThreshold[] list;

	public ReportThresholds(ReportThreshold[] list)
	{
		map = new LinkedHashMap<Integer, ReportThreshold>(list.length);
		for (int i = 0; i < list.length; i += 1)
		{
			ReportThreshold reportThreshold = list[i];
			// A later entry with an UpIntId already present replaces the earlier one but keeps its
			// original position, so the result can be shorter than the input array.
			map.put(reportThreshold.getUpIntId(), reportThreshold);
		}
		this.list = map.values().toArray(new ReportThreshold[map.size()]);
	}

	public ReportThresholds(ReportEnsembleThresholdsTableComplexType threshold, ThresholdGroups thresholdGroups, ValueAttributeMaps valueAttributeMaps,
		ThresholdWarningLevels thresholdWarningLevels, TimeSeriesArray tsa) throws WorkflowPluginException
	{
		// A configured single threshold takes precedence over ids, groups and colour maps, and is
		// stored with a null colour.
		final SingleThresholdComplexType singleThreshold = threshold.getReportEnsembleThresholdsTableComplexTypeChoice2().getSingleThreshold();
		if (singleThreshold != null)
		{
			map = new LinkedHashMap<Integer, ReportThreshold>(1);
			final Threshold singleTh = getThreshold(singleThreshold.getThresholdId(), thresholdGroups);
			map.put(singleTh.getUpIntId(), new ReportThreshold(singleTh, null, tsa.duplicate()));
		}
		else
		{
			String thresholdIds[];

			ValueAttributeMap valueAttributeMap = null;
			String mapId = threshold.getMapId();

			// An explicit map id selects a value attribute map; without one, the warning levels
			// supply the colours. An unknown map id is only logged, leaving every colour null.
			if (mapId != null)
			{
				valueAttributeMap = valueAttributeMaps.getValueAttributeMap(mapId);
				if (valueAttributeMap == null)
					log.error("No ValueAttributeMap found for map id %s", mapId);
			}
			else
				valueAttributeMap = thresholdWarningLevels.getAsValueAttributeMap();

			// Explicit threshold ids win over a threshold group; with neither, the group lookup
			// below fails and throws.
			if (threshold.getReportEnsembleThresholdsTableComplexTypeChoice2().getThresholdIdCount() > 0)
			{
				thresholdIds = threshold.getReportEnsembleThresholdsTableComplexTypeChoice2().getThresholdId();
			}
			else
			{
				String thresholdGroupId = threshold.getReportEnsembleThresholdsTableComplexTypeChoice2().getThresholdGroupId();
				ThresholdGroup thresholdGroup = thresholdGroups.get(thresholdGroupId);
				if (thresholdGroup == null)
					throw new WorkflowPluginException("Invalid configuration: threshold group with id '" + thresholdGroupId
						+ "' configured in reports configuration file is not defined " + "in thresholds configuration file.");

				ArrayList<LevelThreshold> list = thresholdGroup.getLevelThresholdsList();
				ArrayList<String> ids = new ArrayList<String>();
				for (LevelThreshold lt : list)
					ids.add(lt.getId());
				thresholdIds = ids.toArray(new String[ids.size()]);
			}
			// Every threshold is resolved, coloured and checked before it is stored, so any
			// unknown id or repeated UpIntId aborts construction with an exception.
			map = new LinkedHashMap<Integer, ReportThreshold>(thresholdIds.length);

			for (int i = 0; i < thresholdIds.length; i += 1)
			{
				LevelThreshold levelThreshold = getThreshold(thresholdIds[i], thresholdGroups);
				String color = null;
				if (valueAttributeMap != null)
				{
					// The colour comes from the attributes of the up warning level's severity; a
					// missing entry or colour leaves it null.
					ValueAttributeMap.Attributes attr = valueAttributeMap.getAttributes(levelThreshold.getUpWarningLevel().getSeverity());
					if (attr != null && attr.getColour() != null)
						color = attr.getColour();
				}
				// Unlike the array constructor, a repeated UpIntId here is a configuration error
				// rather than an overwrite.
				if (map.containsKey(levelThreshold.getUpIntId()))
					throw new WorkflowPluginException("Table declaration " + threshold.getId() + ": " + "LevelThreshold " + levelThreshold.getId()
						+ " configured more than once or the LevelThreshold's has the same UpIntId ! ");

				map.put(levelThreshold.getUpIntId(), new ReportThreshold(levelThreshold, color, tsa.duplicate()));
			}
		}

		list = map.values().toArray(new ReportThreshold[map.size()]);
	}

	/**
	 * Converts a null lookup result into an exception, so callers never receive a null threshold.
	 */
	private LevelThreshold getThreshold(String thresholdId, ThresholdGroups thresholdGroups) throws WorkflowPluginException
	{
		LevelThreshold th = thresholdGroups.getLevelThreshold(thresholdId);
		if (th == null)
			throw new WorkflowPluginException("LevelThreshold id " + thresholdId + "does not exist !");
		return th;
	}

	public int size()
	{
		return list.length;
	}

	public ReportThreshold getForIntId(int intId)
	{
		return map.get(intId);
	}

	public ReportThreshold get(int modIndex)
	{
		// Throws ArrayIndexOutOfBoundsException unless 0 <= modIndex < size().
		return list[modIndex];
	}

	public ReportThreshold[] toArray()
	{
		// Returns the internal array itself, so changes to it are seen by get and size.
		return list;
	}

	/**
	 * Each copy receives its own duplicate of tsa, which setCounterArray zeroes, so counts from
	 * this set never leak into the new one.
	 */
	public final ReportThresholds getNew(TimeSeriesArray tsa)
	{
		ArrayList<ReportThreshold> list = new ArrayList<ReportThreshold>(map.size());
		for (ReportThreshold reportT : map.values())
		{
			ReportThreshold rt = reportT.getNew();
			rt.setCounterArray(tsa.duplicate());
			list.add(rt);
		}
		ReportThreshold[] rt = list.toArray(new ReportThreshold[list.size()]);
		return new ReportThresholds(rt);
	}

	public String getThresholdNames()
	{
		// Each name is followed by two spaces, so the result has trailing spaces, or is empty when
		// there are no thresholds.
		StringBuilder sb = new StringBuilder();
		for (ReportThreshold reportT : map.values())
		{
			sb.append(reportT.getName()).append("  ");
		}
		return sb.toString();
	}
}
