/*
 * Storage contract behind ModifierDescriptors: incremental scans, inserts, updates, visibility
 * changes, deletes and row id lookup. It also gives the valid-time range that add checks against
 * and a full pass that applies an action to each stored descriptor, used by detectDeleted.
 */
package nl.ixvodex.fews.system.data.runs;

import java.sql.SQLException;

import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.function.Consumer;

public interface ModifierDescriptorsStorage {

	ModifierDescriptor[] continueScan(
			SystemActivityDescriptors systemActivityDescriptors,
			WhatIfScenarioDescriptors whatIfScenarioDescriptors,
			long since,
			boolean fullScan) throws Exception;

	void addAll(ModifierDescriptor[] descriptors) throws Exception;

	void updateAll(final ModifierDescriptor[] descriptors) throws Exception;

	void updateVisible(ModifierDescriptor[] descriptors, boolean visible) throws Exception;

	void delete(ModifierDescriptor[] descriptors) throws Exception;

	Period getSupportedTimeStampPeriod();

	RowIdSet getGlobalRowIds(ModifierDescriptor[] descriptors) throws SQLException;

	boolean forEach(
			ModifierDescriptors memory,
			SystemActivityDescriptors systemActivityDescriptors,
			Consumer<ModifierDescriptor, Exception> action,
			boolean includeInvisible,
			boolean includeTemplates) throws Exception;
}
