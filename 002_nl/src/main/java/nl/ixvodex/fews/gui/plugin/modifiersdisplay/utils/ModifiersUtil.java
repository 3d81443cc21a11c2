/*
 * Static helpers for a modifiers display that find, build, save, copy, delete, commit and restore
 * user modifiers of three kinds: time series modifiers, module parameter modifiers and location
 * attribute modifiers. Reading starts from the workflow and plot configuration of a segment node,
 * which is resolved into time series sets, config files and locations per modifier type id; the
 * stored records in the data store's Runs are then wrapped in display modifier objects. Saving
 * clones a template descriptor for each editor result, stores the content through an editor result
 * storage, and then hides or deletes the descriptors it replaced. A descriptor's state is carried
 * by its synch level, where 5 is committed, 98 exists only in memory and 97 is hidden and pending.
 * Several checks read these levels back from the Modifiers, TimeSeries, ModuleParameterModifiers
 * and AttributeModifiers tables.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.utils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.JOptionPane;
import javax.swing.ListSelectionModel;

import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.ModifiersPanel;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.configscanner.ModifiableLocations;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.configscanner.ModifiersNodeLoader;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.displaymodifier.DisplayDescriptiveModifier;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.displaymodifier.DisplayLocationAttributeModifier;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.displaymodifier.DisplayParameterModifier;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.displaymodifier.DisplayParameterMultipleModelModifier;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.displaymodifier.DisplayTimeSeriesModifier;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.displaymodifier.MergeableModifier;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.displaymodifier.Modifier;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.api.ModifiersEditor;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.api.provider.ValidatableEditor;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.api.provider.ValidateTimeSeriesProvider;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.api.provider.ViewPeriodExtensionProvider;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.result.EditorResult;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.result.EditorResultStorage;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.result.EditorResultStorageFactory;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.result.EditorResults;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.result.SingleLocationAttributeEditorResult;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.result.TimeSeriesEditorResults;
import nl.ixvodex.fews.gui.plugin.selection.InteractiveForecastingUtil;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.Config;
import nl.ixvodex.fews.system.data.config.ModuleConfigQuickScanner;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.AttributeDefs;
import nl.ixvodex.fews.system.data.config.region.ChangeOrdinatesModifierType;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationAttributeModifierConfig;
import nl.ixvodex.fews.system.data.config.region.LocationAttributeModifierType;
import nl.ixvodex.fews.system.data.config.region.LocationRelation;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.ModifierEditorType;
import nl.ixvodex.fews.system.data.config.region.ModifierType;
import nl.ixvodex.fews.system.data.config.region.ModifierTypes;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptors;
import nl.ixvodex.fews.system.data.config.region.MultipleModelParameterModifierType;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.Parameters;
import nl.ixvodex.fews.system.data.config.region.Qualifier;
import nl.ixvodex.fews.system.data.config.region.QualifierSet;
import nl.ixvodex.fews.system.data.config.region.ReadTransformation;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.RegionLocations;
import nl.ixvodex.fews.system.data.config.region.ResolveInChartProvider;
import nl.ixvodex.fews.system.data.config.region.ResolveInWorkflowProvider;
import nl.ixvodex.fews.system.data.config.region.SegmentNode;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesFilter;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesFilters;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesModifierType;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.config.region.ValidationRuleSet;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.runs.AttributeModifier;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.EnsembleSelection;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptors;
import nl.ixvodex.fews.system.data.runs.ModuleParameterModifier;
import nl.ixvodex.fews.system.data.runs.ModuleParameterModifiers;
import nl.ixvodex.fews.system.data.runs.Runs;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesReadWriteMode;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.data.timeseries.validation.ValidationController;
import nl.ixvodex.fews.system.permissions.Permissions;
import nl.ixvodex.fews.util.FewsStatisticHeader;
import nl.ixvodex.fews.util.display.DisplayGroups;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.MultiHashMap;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.StringArrayUtils;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.XmlUtils;
import nl.ixvodex.util.swing.JOptionPanePlus;
import nl.ixvodex.util.timeseries.ConstantValueTimeSeriesModifier;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.QualityTimeSeriesModifier;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TableRatingCurveModifier;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesModifier;
import nl.ixvodex.util.timeseries.TimeStep;
import nl.ixvodex.util.timeseries.TransformationRatingCurveModifier;
import nl.ixvodex.util.timeseries.TransformationTimeSeriesModifier;

import org.apache.commons.collections.map.HashedMap;
import org.apache.log4j.Logger;

/**
 * Contains operations on modifiers.
 */
public final class ModifiersUtil {

	/**
	 * Permissions singleton; enableShortCutButton asks it whether the user may run the node's
	 * workflow at the server.
	 */
	private static final Permissions permissions = Permissions.getInstance();
	private static final Logger log = Logger.getLogger(ModifiersUtil.class.getName());
	/**
	 * Message bundle resolved from the package of ModifiersPanel, so the dialog and warning texts
	 * of this class share that panel's "messages" resource.
	 */
	private static final Messages MESSAGES = Messages.initLanguage(ModifiersPanel.class.getPackage().getName(), "messages");
	/**
	 * Shared zero-length result that retrieveModifiersForTopologyNode returns for
	 * SegmentNode.NONE, so callers always get an array rather than null.
	 */
	private static final Modifier[] EMPTY_MODIFIERS = new Modifier[0];

	/**
	 * Private constructor: the class holds only static methods and is never instantiated.
	 */
	private ModifiersUtil() {
	}

	/**
	 * Checks that the ModuleParameterModifiers rows of a descriptor, keyed by its task run id and
	 * modifier id, are fully committed. It returns true only when at least one row has synch level
	 * 5 and no row has any other level. Zero rows give false, and an SQLException while preparing
	 * or running the query also gives false. Each uncommitted row is logged as an error.
	 * verifySynchLevel uses this together with the two sibling checks for the other tables.
	 */
	private static boolean hasCommitedModuleParameterRecords(ExtendedConnection con, ModifierDescriptor modifierDescriptor) {
		try {

			int committedCount = 0;
			int notCommitterCount = 0;

			// The statement and result set sit in try-with-resources, so both are closed even when
			// reading a row fails; the connection stays owned by the caller.
			try (ExtendedPreparedStatement st = con.prepareStatement("SELECT synchLevel FROM ModuleParameterModifiers WHERE taskRunId=? AND  modifierId=?")) {
				st.setString("taskRunId", modifierDescriptor.getSystemActivityDescriptor().getId());
				st.setInt("modifierId", modifierDescriptor.getModifierId());
				try (ExtendedResultSet rs = st.executeQuery()) {
					while (rs.next()) {
						// A failure while reading one row is handed to rs.error and the loop goes
						// on. That row is then counted neither as committed nor as uncommitted.
						try {
							// synch level 5: committed
							if (rs.getInt("synchLevel") == 5)
								committedCount++;
							else {
								notCommitterCount++;
								log.error("Modifier with id " + modifierDescriptor + " has uncommited records in the moduleparameter table");
							}
						} catch (Exception e) {
							rs.error(e);
						}
					}
					if (committedCount > 0) {
						if (log.isDebugEnabled()) {
							log.debug("Found " + committedCount + " committed records in the moduleparameter for modifier " + modifierDescriptor);
						}
					}
				}
			}
			// Example: row levels 5,5 give true; levels 5,98 give false; no rows give false.
			return committedCount > 0 && notCommitterCount == 0;
		} catch (SQLException e) {
			return false;
		}
	}

	/**
	 * An editor type of ModifierEditorType.NONE means the node sets no restriction, so every
	 * modifier type is editable. Otherwise only the very same type object, compared by reference,
	 * is editable.
	 */
	private static boolean modifierIsEditable(ModifierType editorModifierType, ModifierType modifierType) {
		return editorModifierType == ModifierEditorType.NONE || editorModifierType == modifierType;
	}

	/**
	 * True only if modifyingIsAllowed holds for each given modifier; it stops at the first
	 * refusal, and an empty array gives true.
	 */
	public static boolean modifyingIsAllowedForAllMods(SegmentNode editableNode, Modifier[] otherModifiers) {
		for (Modifier otherModifier : otherModifiers) {
			if (!modifyingIsAllowed(editableNode, otherModifier))
				return false;
		}
		return true;
	}

	/**
	 * Looks for stored content of the descriptor in three places and stops at the first hit: a
	 * module parameter modifier, then attribute modifiers, then time series sets found through a
	 * time series view created at the current wall-clock time. A DataStoreException from creating
	 * the view is rethrown unchecked.
	 */
	public static boolean modifierExists(ModifierDescriptor descriptor, DataStore dataStore, RegionConfig regionConfig) {
		Runs runs = dataStore.getRuns();
		ModuleParameterModifiers paramModifiers = runs.getModuleParameterModifiers();
		ModuleParameterModifier parameterModifier = paramModifiers.get(descriptor);
		if (parameterModifier != null)
			return true;
		AttributeModifier[] attributeModifiers = runs.getAttributeModifiers().get(descriptor);

		if (attributeModifiers.length > 0)
			return true;
		TimeSeriesSets matchingTimeSeries;
		try {
			matchingTimeSeries = dataStore.createTimeSeriesView(regionConfig, System.currentTimeMillis()).getAllTimeSeriesSetsForModifierDescriptor(descriptor);
		} catch (DataStoreException e) {
			throw new RuntimeException(e);
		}

		// Both an empty result and the shared TimeSeriesSets.NONE value count as "no time series
		// content".
		return matchingTimeSeries.isEmpty() || matchingTimeSeries == TimeSeriesSets.NONE ? false : true;
	}

	/**
	 * Decides whether a quick create button for one modifier type should be enabled on a node. The
	 * checks run in this order: the run-at-server permission, read-only node, the type's
	 * visibility for the node, and null maps. After that the type needs modifiable content, and it
	 * must pass the default-modifier restriction inherited from the node or its group nodes. Any
	 * failing check returns false at once.
	 */
	public static boolean enableShortCutButton(SegmentNode editableNode, ModifierType modifierType,
			Map<String, TimeSeriesSets> timeSeriesSetsMap,
			Map<String, List<ConfigFile>> configFileMap, Map<ModifierType, ModifiableLocations> locationMap) {
		// Starting from NONE means no restriction, unless the node or one of its group ancestors
		// allows editing only through the default modifier type.
		ModifierType editModifierType = ModifierEditorType.NONE;
		if (!permissions.hasPermission(editableNode.getNode().getRunWorkflowAtServerPermission())) {
			return false;
		}
		if (nodeOrGroupNodeOnlyAllowsEditByDefaultModifier(editableNode)) {
			editModifierType = editableNode.getDefaultModifierEditorType();
		}

		if (editableNode.getNode().isReadOnly())
			return false;
		if (!editableNode.isModifierVisible(modifierType))
			return false;
		// Either map being null disables the button; locationMap is not checked for null and is
		// only read when the other two maps lack the type id.
		if (configFileMap == null || timeSeriesSetsMap == null)
			return false;
		boolean hasModifiableDataOrConfigs = false;

		// Sources are tried in priority order, and only the first source that holds the id
		// decides. Example: if configFileMap lacks the id but timeSeriesSetsMap maps it to empty
		// sets, the result is false even when locationMap holds the type, because the location
		// branch is reached only when both string-keyed maps lack the id.
		if (configFileMap.containsKey(modifierType.getId()))
			hasModifiableDataOrConfigs = true;
		else if (timeSeriesSetsMap.containsKey(modifierType.getId())) {
			hasModifiableDataOrConfigs = !timeSeriesSetsMap.get(modifierType.getId()).isEmpty();
		} else if (locationMap.containsKey(modifierType))
			hasModifiableDataOrConfigs = true;

		return hasModifiableDataOrConfigs && modifierIsEditable(editModifierType, modifierType);

	}

	/**
	 * A read-only node forbids every edit. Otherwise this is the same default-modifier restriction
	 * as in enableShortCutButton, applied to the editor type of the given modifier.
	 */
	public static boolean modifyingIsAllowed(SegmentNode editableNode, Modifier otherModifier) {
		if (editableNode.getNode().isReadOnly())
			return false;
		ModifierType editModifierType = ModifierEditorType.NONE;
		if (nodeOrGroupNodeOnlyAllowsEditByDefaultModifier(editableNode)) {
			editModifierType = editableNode.getDefaultModifierEditorType();
		}

		return modifierIsEditable(editModifierType, otherModifier.getModifierEditorType());
	}

	/**
	 * Walks up the group-node chain until it reaches a node that defines the
	 * only-edit-default-modifier flag explicitly, and that node's value wins. If no node defines
	 * it before a node whose group node is SegmentNode.NONE, the result is false.
	 */
	private static boolean nodeOrGroupNodeOnlyAllowsEditByDefaultModifier(SegmentNode editableNode) {
		if (editableNode.getNode().isOnlyEditDefaultModifierDefined()) {
			return editableNode.getNode().isOnlyEditDefaultModifier();
		} else if (editableNode.getGroupNode() != SegmentNode.NONE)
			return nodeOrGroupNodeOnlyAllowsEditByDefaultModifier(editableNode.getGroupNode());
		return false;
	}

	/**
	 * Creates a string that contains a comma separated list of the shortnames of
	 * the locations.
	 */
	public static String createTableContentForLocations(Locations locations) {
		// Example: locations with short names A, B and C give "A,B,C"; no locations give an empty
		// string, and one location gives its name without a comma.
		StringBuilder sb = new StringBuilder(20);
		for (int i = 0; i < locations.size(); i++) {
			sb.append(locations.get(i).getShortName());
			if (i != locations.size() - 1)
				sb.append(',');
		}
		return sb.toString();
	}

	/**
	 * Same committed-rows rule as hasCommitedModuleParameterRecords, applied to the
	 * AttributeModifiers table. The result is true only for at least one row at level 5 with none
	 * at any other level; no rows or an SQLException give false.
	 */
	private static boolean hasCommitedAttributeModifiersRecords(ExtendedConnection con, ModifierDescriptor modifierDescriptor) {
		try {

			int committedCount = 0;
			int notCommitterCount = 0;
			try (ExtendedPreparedStatement st = con.prepareStatement("SELECT synchLevel FROM AttributeModifiers WHERE taskRunId=? AND  modifierId=?")) {
				st.setString("taskRunId", modifierDescriptor.getSystemActivityDescriptor().getId());
				st.setInt("modifierId", modifierDescriptor.getModifierId());
				try (ExtendedResultSet rs = st.executeQuery()) {

					while (rs.next()) {
						try {
							if (rs.getInt("synchLevel") == 5)
								committedCount++;
							else {
								notCommitterCount++;
								log.error("Modifier with id:" + modifierDescriptor + "  has uncommitted records in the AttributeModifiers table");
							}
						} catch (Exception e) {
							rs.error(e);
						}
					}
					if (committedCount > 0) {
						if (log.isDebugEnabled())
							log.debug("Found " + committedCount + " commited records in the AttributeModifiers for modifier " + modifierDescriptor);
					}
				}

			}
			return committedCount > 0 && notCommitterCount == 0;
		} catch (SQLException e) {
			return false;
		}
	}

	/**
	 * Same committed-rows rule, applied to the TimeSeries table. Here the task run is matched on
	 * the creatorTaskRunId column rather than on taskRunId.
	 */
	private static boolean hasCommitedTimeSeriesRecords(ExtendedConnection con, ModifierDescriptor modifierDescriptor) {
		try {

			int committedCount = 0;
			int notCommitterCount = 0;
			try (ExtendedPreparedStatement st = con.prepareStatement("SELECT synchLevel FROM TimeSeries WHERE creatorTaskRunId=? AND  modifierId=?")) {
				st.setString("creatorTaskRunId", modifierDescriptor.getSystemActivityDescriptor().getId());
				st.setInt("modifierId", modifierDescriptor.getModifierId());
				try (ExtendedResultSet rs = st.executeQuery()) {
					while (rs.next()) {
						try {
							if (rs.getInt("synchLevel") == 5)
								committedCount++;
							else {
								log.error("Modifier with id:" + modifierDescriptor + "  has uncommitted records in the timeSeries table");
								notCommitterCount++;
							}
						} catch (Exception e) {
							rs.error(e);
						}
					}
					if (committedCount > 0) {
						if (log.isDebugEnabled())
							log.debug("Found " + committedCount + " commited records in the timeSeriesTable for modifier " + modifierDescriptor);
					}
				}

			}
			return committedCount > 0 && notCommitterCount == 0;
		} catch (SQLException e) {
			return false;
		}
	}

	/**
	 * Reads the visible flag of a descriptor from the Modifiers table. The start value of 1 makes
	 * a descriptor with no row count as visible, and when several rows match, the last one read
	 * decides. An SQLException gives false, which is the same answer as an explicitly hidden row.
	 */
	public static boolean isVisible(ExtendedConnection con, ModifierDescriptor modifierDescriptor) {
		try {
			int visible = 1;
			try (ExtendedPreparedStatement st = con.prepareStatement("SELECT visible FROM Modifiers WHERE taskRunId=? AND  modifierId=?")) {
				st.setString("taskRunId", modifierDescriptor.getSystemActivityDescriptor().getId());
				st.setInt("modifierId", modifierDescriptor.getModifierId());
				try (ExtendedResultSet rs = st.executeQuery()) {
					while (rs.next()) {
						try {
							visible = rs.getInt("visible");
						} catch (Exception e) {
							rs.error(e);
						}
					}

				}
			}

			return visible == 1;
		} catch (SQLException e) {
			return false;
		}
	}

	/**
	 * Polls verifySynchLevel up to ten times. After each failed check it sets synch level 5 on all
	 * given descriptors through runs, then sleeps one second before checking again, so a caller
	 * can wait about ten seconds before getting false. The deleted flag, spelled deteled here, is
	 * passed through so that deleted descriptors are also checked for being invisible.
	 */
	private static boolean verifyCommit(ExtendedDataSource dataSource, ModifierDescriptor[] modifierDescriptors, Runs runs, boolean deteled)
			throws DataStoreException {
		boolean committed = true;
		for (int i = 0; i < 10; i++) {
			committed = verifySynchLevel(dataSource, modifierDescriptors, deteled);
			if (committed)
				return true;
			runs.updateSynchLevel(modifierDescriptors, 5);
			log.debug("Modifiers are not finalized yet..waiting");
			ThreadUtils.sleep(1000);
		}
		return false;
	}

	/**
	 * Writes the Modifiers table rows of each descriptor to the info log. One prepared statement
	 * is reused by binding new parameters for each descriptor, and the connection is closed by
	 * try-with-resources. An SQLException is logged and stops the logging of the remaining
	 * descriptors.
	 */
	private static void logDatabaseInfo(ExtendedDataSource dataSource, ModifierDescriptor[] modifierDescriptors) {
		log.info("logging database info");
		try (ExtendedConnection con = dataSource.getConnection()) {
			try (ExtendedPreparedStatement st = con.prepareStatement("SELECT synchLevel,visible FROM Modifiers WHERE taskRunId=? AND  modifierId=?")) {

				for (ModifierDescriptor descriptor : modifierDescriptors) {
					st.setString("taskRunId", descriptor.getSystemActivityDescriptor().getId());
					st.setInt("modifierId", descriptor.getModifierId());
					try (ExtendedResultSet rs = st.executeQuery()) {

						while (rs.next()) {
							int synchLevel = rs.getInt("synchLevel");
							int visible = rs.getInt("visible");
							String taskRunId = rs.getString("taskRunId");
							int modifierId = FewsSqlUtils.readStringAsInt(rs, "modifierId");
							log.info("Task run id:" + taskRunId + " modifier id " + modifierId + " visible:" + visible + " synchlevel " + synchLevel);
						}
					}

				}
			}
		} catch (SQLException e) {
			log.error("error when logging modifiers info", e);
		}
	}

	/**
	 * Each descriptor is checked against three rules. Every Modifiers row for it must have synch
	 * level 5, and it must be invisible when deleted is true. It must also have fully committed
	 * rows in at least one of the time series, module parameter or attribute tables. Every problem
	 * is logged and the loop goes on, so one call reports all faulty descriptors. A descriptor
	 * without any Modifiers row is not checked at all, and an SQLException makes the whole result
	 * false.
	 */
	private static boolean verifySynchLevel(ExtendedDataSource dataSource, ModifierDescriptor[] modifierDescriptors, boolean deleted) {
		boolean hasExceptions = false;
		try (ExtendedConnection con = dataSource.getConnection();
				ExtendedPreparedStatement st = con.prepareStatement("SELECT synchLevel,visible FROM Modifiers WHERE taskRunId=? AND  modifierId=?")) {
			for (ModifierDescriptor descriptor : modifierDescriptors) {
				st.setString("taskRunId", descriptor.getSystemActivityDescriptor().getId());
				st.setInt("modifierId", descriptor.getModifierId());
				try (ExtendedResultSet rs = st.executeQuery()) {
					while (rs.next()) {
						if (rs.getInt("synchLevel") != 5) {
							log.error("Modifier descriptor with id " + descriptor + " has uncommited records in the modifiers table!");
							hasExceptions = true;
						}
						if (deleted) {
							int visible = rs.getInt("visible");
							if (visible == 1) {
								log.error("Deleted modifier was not set to invisible!");
								hasExceptions = true;
							}
						}

						// The three table checks share the open connection. Each runs its own
						// query and turns its own SQL errors into false, so a failing query looks
						// the same as a table without committed rows.
						boolean commitedTimeSeriesRecords = hasCommitedTimeSeriesRecords(con, descriptor);
						boolean commitedModuleParameterRecords = hasCommitedModuleParameterRecords(con, descriptor);
						boolean commitedAttributeRecords = hasCommitedAttributeModifiersRecords(con, descriptor);
						if (!commitedModuleParameterRecords && !commitedTimeSeriesRecords && !commitedAttributeRecords) {
							log.error("Modifier descriptor " + descriptor + " is not committed correctly the task will not be started");
							hasExceptions = true;
						}
					}
				}
			}
		} catch (SQLException e) {
			return false;
		}
		return !hasExceptions;
	}

	/**
	 * Linear search by descriptor equality. getParameterModifiers uses it to keep one display
	 * modifier per descriptor when the same stored modifier is reached through several config
	 * files.
	 */
	private static boolean listContainsParameterMod(ArrayList<Modifier> modifiers, ModifierDescriptor modDescriptor) {
		for (Modifier modifier : modifiers)
			if (modifier.getDescriptor().equals(modDescriptor))
				return true;
		return false;
	}

	/**
	 * Reads the original arrays that a modifier editor shows. The read period is widened in up to
	 * two steps, the data is read through ModifiersCreationUtil, and the arrays are regrouped by
	 * location unless they all share one location. If reading fails, an error dialog is shown and
	 * null is returned, so callers must handle null.
	 */
	public static TimeSeriesArrays readTimeSeriesArrays(long validTime, DataStore dataStore, RegionConfig config, SystemActivityDescriptor forTaskRunDescriptor,
			ModifiersEditor modifiersEditor, TimeSeriesSets timeSeriesSets, Period modifierPeriod, Period period, boolean readAll, boolean hasUnits) {

		Period periodUsedForReading = modifierPeriod;

		// Editors that inject data for the whole forecast period read the union of the modifier
		// period and the given period. An open bound, YEAR1800 at the start or YEAR3000 at the
		// end, is never kept. Example: a modifier from 10:00 to 12:00 with a period from 06:00 to
		// 18:00 reads 06:00 to 18:00. A modifier from 04:00 to YEAR3000 reads 04:00 to 18:00.
		if (modifiersEditor.getEditorType().isInjectDataForEntireForecastPeriod()) {
			long newStart = periodUsedForReading.getStartTime() < period.getStartTime() && periodUsedForReading.getStartTime() != DateUtils.YEAR1800
					? periodUsedForReading.getStartTime() : period.getStartTime();
			long newEnd = periodUsedForReading.getEndTime() > period.getEndTime() && periodUsedForReading.getEndTime() != DateUtils.YEAR3000
					? periodUsedForReading.getEndTime() : period.getEndTime();
			periodUsedForReading = new Period(newStart, newEnd);
		}

		// Extends both ends of the read period by the editor's number of steps times the largest
		// maximum step among the regular time steps of the sets. Example: an extension of 2 with
		// sets on 15-minute and hourly steps widens each side by 2 hours. When every set is
		// irregular, the step stays 0 and the period is unchanged.
		if (modifiersEditor instanceof ViewPeriodExtensionProvider) {
			int viewPeriodExtension = ((ViewPeriodExtensionProvider) modifiersEditor).provideModifierEditorViewPeriodExtension();
			long step = 0;
			for (int i = 0; i < timeSeriesSets.size(); i++) {
				TimeSeriesSet timeSeriesSet = timeSeriesSets.get(i);
				TimeStep timeStep = timeSeriesSet.getTimeStep();
				if (timeStep.isRegular() && step < timeStep.getMaximumStepMillis()) {
					step = timeStep.getMaximumStepMillis();
				}
			}
			// The casts to long make the multiplication long, so a large extension times a long
			// step in milliseconds does not overflow int.
			periodUsedForReading = new Period(
					periodUsedForReading.getStartTime() - (long) viewPeriodExtension * step,
					periodUsedForReading.getEndTime() + (long) viewPeriodExtension * step);
		}

		TimeSeriesArrays originalTimeSeriesArrays;
		try {
			originalTimeSeriesArrays = ModifiersCreationUtil.getTimeSeriesArrays(forTaskRunDescriptor, dataStore, config, validTime,
					periodUsedForReading.toRelativePeriod(validTime), timeSeriesSets, hasUnits, readAll);
		} catch (DataStoreException e) {
			log.error("Error when trying to read data", e);
			JOptionPane.showMessageDialog(WindowUtils.findTopWindow(), MESSAGES.getString("Error.createModifier") + ' ' + e.getMessage(), "", JOptionPane.ERROR_MESSAGE);
			return null;
		}
		// A common location id means every array belongs to the same location, so the arrays are
		// returned in read order without sorting.
		if (originalTimeSeriesArrays.getCommonLocationId() != null)
			return originalTimeSeriesArrays;

		return getSortedPerLocation(originalTimeSeriesArrays);
	}

	/**
	 * True if any property panel value differs from the stored descriptor: valid time, name,
	 * enabled period or user descriptions. A stored valid time of Long.MAX_VALUE, which
	 * addModifierDescriptorFromTemplate stores when no valid time was given, is never reported as
	 * changed.
	 */
	private static boolean propertyPanelValuesAreChangedByUser(Modifier oldModifier, long startTime, String name, Period enabledPeriod,
			Properties userDefinedDescriptions) {
		if (oldModifier.getDescriptor().getValidTime() != startTime && oldModifier.getDescriptor().getValidTime() != Long.MAX_VALUE) {
			return true;
		}

		if (!oldModifier.getDescriptor().getName().equals(name)) {
			return true;
		}

		Period oldModifierPeriod = oldModifier.getDescriptor().getEnabledPeriod();
		// A panel period ending at YEAR3000 skips the period comparison entirely. Otherwise the
		// stored start and end are first passed through FIFTEEN_MINUTES.nearestTime, so a stored
		// period off the quarter-hour grid can still equal a panel period on it.
		if (enabledPeriod.getEndTime() != DateUtils.YEAR3000) {
			long originalStart = SimpleEquidistantTimeStep.FIFTEEN_MINUTES.nearestTime(oldModifierPeriod.getStartTime());
			long originalEnd = SimpleEquidistantTimeStep.FIFTEEN_MINUTES.nearestTime(oldModifierPeriod.getEndTime());
			if (!new Period(originalStart, originalEnd).equals(enabledPeriod)) {
				return true;
			}
		}

		if (!userDefinedDescriptions.equals(oldModifier.getDescriptor().getUserDefinedDescriptions()))
			return true;
		return false;
	}

	/**
	 * A modifier counts as needing a save when it is new and created by the user, or when it
	 * belongs to another what-if scenario (compared by reference), or when the editor reports
	 * edits.
	 */
	private static boolean modifierIsEditedOrNew(WhatIfScenarioDescriptor whatIfScenarioDescriptor, ModifiersEditor editor, Modifier originalModifier) {
		if (originalModifier.isNewModifier() && originalModifier.isCreatedByUser())
			return true;

		if (whatIfScenarioDescriptor != originalModifier.getDescriptor().getWhatIfScenarioDescriptor()) {
			return true;
		}

		if (editor.isEdited())
			return true;
		return false;
	}

	/**
	 * Equal start and end times are accepted. A start after the end shows a blocking error dialog
	 * and returns false.
	 */
	public static boolean isStartEndTimeValid(long startTime, long endTime) {
		if (startTime > endTime) {
			JOptionPane.showMessageDialog(WindowUtils.findTopWindow(), "Start time must be before or equal to end time !", "ModifiersDisplay",
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}

	/**
	 * Runs the save chain in order: editor input validation, start and end check, a change-or-new
	 * check, validation rules, editor result, then addModifier. Each failed step returns null,
	 * some after a dialog and some silently, so null means "nothing saved" without a reason. Only
	 * a null what-if scenario throws.
	 */
	public static SaveModifiersResult saveModifier(WhatIfScenarioDescriptor whatIfScenarioDescriptor, SystemActivityDescriptor taskRunDescriptor,
			DataStore dataStore, RegionConfig regionConfig, TimeSeriesSets timeSeriesSets,
			ModifiersEditor editor, Modifier originalModifier, long startTime, String modifierName, long startModifierPeriodTime,
			long endModifierPeriodTime, boolean editMode, long currentMemoryTime, Properties properties) {

		if (whatIfScenarioDescriptor == null)
			throw new IllegalArgumentException("whatIfScenarioDescriptor == null");

		boolean separateModifiers = false;
		try {
			// Editors that are not ValidatableEditor always count as valid. An exception thrown
			// during validation is rethrown unchecked instead of being reported as invalid input.
			if (editor instanceof ValidatableEditor) {
				boolean validated = ((ValidatableEditor) editor).validateUserInput();
				if (validated) {
					separateModifiers = true;
				}
			} else {
				separateModifiers = true;
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		if (!separateModifiers)
			return null;

		if (!isStartEndTimeValid(startModifierPeriodTime, endModifierPeriodTime))
			return null;

		// The save goes on only when a panel value changed or the modifier is new, edited or in
		// another scenario. Otherwise null is returned and no dialog is shown.
		boolean valuesAreCorrect = propertyPanelValuesAreChangedByUser(originalModifier, startTime, modifierName,
				new Period(startModifierPeriodTime, endModifierPeriodTime), properties) || modifierIsEditedOrNew(whatIfScenarioDescriptor, editor, originalModifier);

		if (!valuesAreCorrect)
			return null;
		// verifyValidationRules returns true when it found errors and has already shown its
		// dialog, so true here stops the save.
		if (verifyValidationRules(regionConfig, editor,currentMemoryTime))
			return null;

		EditorResults editorResult = editor.getEditorResult();

		if (editorResult == null) {
			JOptionPane.showMessageDialog((WindowUtils.findTopWindow()), MESSAGES.getString("Error.NoChangeDetected"));
			return null;
		}

		// The time series result is rebuilt around the timeSeriesSets passed in, keeping its
		// modifier type and modifiers, so that storage uses these sets rather than the ones the
		// editor held. When timeSeriesSets is null, the editor's own result is kept.
		if (editorResult instanceof TimeSeriesEditorResults && timeSeriesSets != null) {
			TimeSeriesEditorResults timeSeriesEditorResults = (TimeSeriesEditorResults) editorResult;
			editorResult = new TimeSeriesEditorResults(timeSeriesEditorResults.getModifierType(), timeSeriesEditorResults.getTimeSeriesModifiers(),
					timeSeriesSets);
		}

		// A DataStoreException from storing is only logged and turned into null, the same answer
		// as the aborts above.
		try {
			return addModifier(whatIfScenarioDescriptor, taskRunDescriptor, dataStore, regionConfig, originalModifier, startTime, modifierName, startModifierPeriodTime,
					endModifierPeriodTime, editorResult, editMode, currentMemoryTime, properties);
		} catch (DataStoreException e) {
			log.error("Error when trying to save the changed modifier to the database", e);
		}
		return null;
	}

	/**
	 * Only ValidateTimeSeriesProvider editors are checked. Every validation rule set that applies
	 * to a modified array's header at currentTime is run on that array, and a validate call
	 * returning true marks an error. All arrays and rules are checked before the single error
	 * dialog appears. Each header must be a FewsTimeSeriesHeader because of the cast. Other
	 * editors always give false.
	 */
	private static boolean verifyValidationRules(RegionConfig regionConfig, ModifiersEditor editor, long currentTime) {
		if (editor instanceof ValidateTimeSeriesProvider) {
			TimeSeriesArrays timeSeriesArrays = ((ValidateTimeSeriesProvider) editor).provideModifiedTimeSeries();
			boolean validationErrors = false;
			for (int i = 0; i < timeSeriesArrays.size(); i++) {
				TimeSeriesArray modifiedTimeSeriesArray = timeSeriesArrays.get(i);
				FewsTimeSeriesHeader modifiedHeader = (FewsTimeSeriesHeader) modifiedTimeSeriesArray.getHeader();
				for (ValidationRuleSet rule : regionConfig.getValidationRuleSets().getAll(modifiedHeader, Period.create(currentTime))) {
					boolean result = new ValidationController().validate(rule, modifiedTimeSeriesArray, null, modifiedHeader, true, false);
					if (result) {
						validationErrors = true;
					}
				}
			}
			if (validationErrors) {
				JOptionPane.showMessageDialog(WindowUtils.findTopWindow(), MESSAGES.getString("Error.Validation"));
				return true;
			}
		}
		return false;
	}

	/**
	 * Stores editor results as new modifiers, one per editor result. Each new descriptor is cloned
	 * from the modifier's descriptor and gets the shared priority, its own period and its own
	 * name. The content is stored by the storage chosen by the factory. Originals that were
	 * replaced are collected, post-processed, then hidden or deleted, and a change event is fired
	 * for the saved descriptors. The result lists both the saved and the removed descriptors.
	 */
	public static SaveModifiersResult addModifier(WhatIfScenarioDescriptor whatIfScenarioDescriptor, SystemActivityDescriptor taskRunDescriptor,
			DataStore dataStore, RegionConfig regionConfig, Modifier modifier, long startTime, String modifierName,
			long startModifierPeriodTime, long endModifierPeriodTime, EditorResults editorResults, boolean editMode, long currentMemoryTime,
			Properties properties) throws DataStoreException {

		EditorResultStorageFactory factory = new EditorResultStorageFactory(dataStore, regionConfig, editMode);
		EditorResultStorage editorResultStorage = factory.getEditorResultStorage(editorResults, currentMemoryTime);

		ModifierDescriptor[] savedModifierDescriptor = new ModifierDescriptor[editorResults.numberOfModifiers()];
		Set<ModifierDescriptor> modifierDescriptorsToRemove = new HashSet<>();
		// Priority is worked out once from the modifier, so all descriptors created in this call
		// share it.
		int priority = determinePriority(regionConfig, modifier);

		for (int i = 0; i < editorResults.numberOfModifiers(); i++) {

			EditorResult editorResult = editorResults.getEditorResult(i);
			ModifierDescriptor originalDecriptor = getOriginalDescriptor(modifier, editorResult);

			Period period = editorResults.getPeriod(i);
			// Period.NEVER from an editor result means it has no period of its own, so the panel's
			// start and end are used.
			if (period.equals(Period.NEVER)) {
				period = new Period(startModifierPeriodTime, endModifierPeriodTime);
			}

			// Names get an index suffix only for new non-mergeable modifiers with several results;
			// see createNameForModifier.
			String name = createNameForModifier(modifier.isNewModifier(), modifier instanceof MergeableModifier, modifierName, editorResults.numberOfModifiers(), i);
			savedModifierDescriptor[i] = addModifierDescriptorFromTemplate(whatIfScenarioDescriptor, priority, dataStore, regionConfig, taskRunDescriptor, modifier.getDescriptor(), startTime, period.getStartTime(), period.getEndTime(),
					name, properties);

			// A null descriptor, meaning addModifierDescriptorFromTemplate hit a
			// DataStoreException, aborts with an exception. Descriptors already saved for earlier
			// results in this loop remain in the store.
			if (savedModifierDescriptor[i] == null)
				throw new DataStoreException("No descriptor created, modifier will not be stored");

			// Links the new descriptor back to the committed version it replaces, so an undo can
			// restore that version later.
			if (originalDecriptor != null)
				saveOriginalDescriptor(modifier.isNewModifier(), savedModifierDescriptor[i], originalDecriptor);
			assert !savedModifierDescriptor[i].isTemplate();

			// The original is queued for removal only when the storage reports that it stored the
			// result. Otherwise the original stays visible next to the new descriptor.
			if (editorResultStorage.add(modifier, editorResult, savedModifierDescriptor[i])) {
				// if the result was stored, the original modifier should be deleted
				if (originalDecriptor != null) {
					modifierDescriptorsToRemove.add(originalDecriptor);
				}
			}
			// When the storage reports an overruling descriptor, that descriptor replaces the new
			// one in the returned list and in the change event.
			ModifierDescriptor overrulingDescriptor = editorResultStorage.getOverrulingDescriptor();
			if (overrulingDescriptor != null) {
				savedModifierDescriptor[i] = overrulingDescriptor;
			}

		}

		// postProcess runs before the replaced descriptors are hidden or deleted, so it still sees
		// them in their old state.
		editorResultStorage.postProcess(modifier,editorResults, modifierDescriptorsToRemove);

		// clean up the original modifiers which where updated to look like new
		// modifiers
		deleteOldDescriptorsAfterUpdate(dataStore, modifierDescriptorsToRemove);
		dataStore.getRuns().getModifierDescriptors().fireChangeEvent(savedModifierDescriptor);
		return new SaveModifiersResult(Arrays.asList(savedModifierDescriptor), new ArrayList<>(modifierDescriptorsToRemove));
	}

	/**
	 * Only new modifiers with more than one result get an index suffix, and mergeable ones never
	 * do. Example: a new non-mergeable modifier named "Q_A" with three results gives "Q_A_0",
	 * "Q_A_1" and "Q_A_2"; an edited modifier, or a single result, keeps "Q_A".
	 */
	static String createNameForModifier(boolean newModifier, boolean mergable, String originalName, int nrOfModifiers, int modifierIndex) {

		String name = originalName;
		if (newModifier && nrOfModifiers > 1) {
			if (!mergable)
				name = originalName + '_' + modifierIndex;
		}
		return name;
	}

	/**
	 * For a mergeable modifier, the original is the descriptor stored for the editor result's
	 * location, so each location's own earlier descriptor is replaced. That editor result must
	 * then be a SingleLocationAttributeEditorResult because of the cast. Every other modifier uses
	 * its own descriptor.
	 */
	private static ModifierDescriptor getOriginalDescriptor(Modifier oldModifier, EditorResult editorResult) {
		ModifierDescriptor originalDescriptor;
		if (oldModifier instanceof MergeableModifier) {
			MergeableModifier mergeableModifier = (MergeableModifier) oldModifier;
			Location location = ((SingleLocationAttributeEditorResult) editorResult).getLocation();
			originalDescriptor = mergeableModifier.getDescriptorForLocation(location);
		} else {
			originalDescriptor = oldModifier.getDescriptor();
		}
		return originalDescriptor;
	}

	/**
	 * Chooses which committed descriptor the saved one points back to. If the original already
	 * points to an originating committed modifier, that target is kept, so repeated edits keep
	 * pointing to the first committed version. Otherwise an edited modifier whose original is
	 * committed at level 5 points to the original itself. In every other case null is passed to
	 * savePreviousModifier.
	 */
	public static void saveOriginalDescriptor(boolean newModifier, ModifierDescriptor savedModifierDescriptor, ModifierDescriptor originalDecriptor) {
		ModifierDescriptor originalModifierDescriptor = null;
		if (originalDecriptor.getDescriptorOriginatingCommittedModifier() != null)
			originalModifierDescriptor = originalDecriptor.getDescriptorOriginatingCommittedModifier();
		else if (!newModifier) {
			if (originalDecriptor.getSynchLevel() == 5)
				originalModifierDescriptor = originalDecriptor;
		}

		ModifierDescriptor.savePreviousModifier(savedModifierDescriptor, originalModifierDescriptor);
	}

	/**
	 * Removes the descriptors of edited modifiers. Descriptors that only exist in
	 * memory (synch level 98) are deleted, the others are made invisible and get
	 * synch level 97.
	 */
	private static void deleteOldDescriptorsAfterUpdate(DataStore dataStore, Set<ModifierDescriptor> modifierDescriptorsToRemove) {
		// Template descriptors are skipped. A DataStoreException is logged for that descriptor
		// only, and the loop goes on with the rest of the set.
		modifierDescriptorsToRemove.forEach(descriptor -> {
			if (!descriptor.isTemplate()) {
				Runs runs = dataStore.getRuns();
				try {
					ModifierDescriptor[] modifierDescriptors = new ModifierDescriptor[] { descriptor };
					// A descriptor at level 98 exists only in memory and is deleted outright. Any
					// other descriptor is kept but hidden at level 97, which commitModifiers later
					// moves to 5, and listeners of the time series blobs are notified.
					if (descriptor.getSynchLevel() == 98) {
						runs.delete(modifierDescriptors);
					} else {
						runs.updateSynchLevelAndVisible(modifierDescriptors, 97, false);
						runs.getTimeSeriesBlobs().fireChangeEvent(modifierDescriptors);
					}
				} catch (DataStoreException e) {
					log.error(e.getMessage(), e);
				}
			}
		});
	}

	/**
	 * Collects only the descriptors that are currently invisible, drops the null slots left for
	 * the visible ones, and sets the rest visible at synch level 98. Descriptors that were already
	 * visible are left as they are. A DataStoreException is rethrown unchecked.
	 */
	private static void makeModifiersVisible(ModifierDescriptor[] modifierDescriptors, Runs runs) {
		ModifierDescriptor[] descriptors = new ModifierDescriptor[modifierDescriptors.length];

		for (int i = 0; i < descriptors.length; i++) {
			if (!modifierDescriptors[i].isVisible()) {
				descriptors[i] = modifierDescriptors[i];
			}
		}
		ModifierDescriptor[] descriptorsWithoutNull = ModifierDescriptor.clasz.removeNull(descriptors);

		try {
			runs.updateSynchLevelAndVisible(descriptorsWithoutNull, 98, true);
			runs.getTimeSeriesBlobs().fireChangeEvent(descriptorsWithoutNull);
		} catch (DataStoreException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Priority equals the number of items the modifier applies to. Example: a parameter modifier
	 * applied to 3 config files gets 3; a time series modifier whose type enables the apply-to
	 * button and that holds 4 sets gets 4. Everything else, including time series types without
	 * that button, gets 1.
	 */
	private static int determinePriority(RegionConfig regionConfig, Modifier modifier) {
		if (modifier instanceof DisplayParameterModifier)
			return ((DisplayParameterModifier) modifier).getModAppliesToConfigFiles().length;

		if (modifier instanceof DisplayTimeSeriesModifier) {
			DisplayTimeSeriesModifier timeSeriesModifier = (DisplayTimeSeriesModifier) modifier;
			ModifierType modifierType = regionConfig.getModifierTypes().getModifierType(modifier.getModifierTypeId());
			if (modifierType.isEnableApplyToButton())
				return timeSeriesModifier.getTimeSeriesSets().size();
		}

		return 1;
	}

	/**
	 * Collects the stored module parameter modifiers of every parameter config file that the
	 * segment's workflow or its child workflows use. Hidden ones are skipped unless loadAll is set
	 * or the descriptor is the one to skip. Modifiers of unknown types are logged and skipped. A
	 * DataStoreException while finding the config files is rethrown unchecked.
	 */
	public static ArrayList<Modifier> getParameterModifiers(DataStore dataStore, RegionConfig regionConfig, final SegmentNode segmentNode, boolean loadAll,
			ModifierDescriptor descriptorToSkip, Map<ConfigFile, Locations> combinedLocations) {

		ModuleParameterModifiers moduleParameterModifiers = dataStore.getRuns().getModuleParameterModifiers();

		ConfigFile[] configFiles;
		try {
			configFiles = getModuleParametersConfigFilesForSegment(segmentNode, dataStore.getConfig(), regionConfig);

		} catch (DataStoreException e) {
			throw new RuntimeException(e);
		}

		RegionLocations regionLocations = regionConfig.getLocations();
		ArrayList<Modifier> parameterModifiers = new ArrayList<>();
		for (ConfigFile configFile : configFiles) {
			// combinedLocations is handed to the store lookup together with the file name, so
			// records tied to those locations are also returned.
			for (ModuleParameterModifier moduleParameterModifier : moduleParameterModifiers.get(configFile.getName(), combinedLocations)) {
				ModifierDescriptor descriptor = moduleParameterModifier.getModifierDescriptor();
				// The skip test compares descriptorToSkip by reference, so only that exact
				// descriptor object is loaded while hidden.
				if (!loadAll && descriptor != descriptorToSkip && !descriptor.isVisible()) {
					continue;
				}

				ModifierType type = regionConfig.getModifierTypes().getModifierType(moduleParameterModifier.getModifierDescriptor().getModType());
				if (type == null) {
					log.warn("Unknown modifier type " + moduleParameterModifier.getModifierDescriptor().getModType());
					continue;
				}

				Modifier modifier;
				// Three shapes are built. A record bound to a location gives a location-bound
				// parameter modifier. A multiple-model type gives a modifier over the config files
				// matched by name among the segment's files. Any other record gives a plain
				// parameter modifier for the current file.
				if (moduleParameterModifier.getLocationId() != null) {
					Location location = regionLocations.get(moduleParameterModifier.getLocationId());
					modifier = new DisplayParameterModifier(location, descriptor, type, configFile, moduleParameterModifier.getConfigXml());
				} else if (type instanceof MultipleModelParameterModifierType) {
					ConfigFile[] originalConfigFiles = getConfigFiles(moduleParameterModifier, configFiles);
					modifier = new DisplayParameterMultipleModelModifier(moduleParameterModifier.getModifierDescriptor(), type, originalConfigFiles, moduleParameterModifier.getConfigXmls());
				} else {
					modifier = createDisplayParameterModifier(configFile, moduleParameterModifier, type);
				}
				// The first config file that yields a descriptor wins; the same descriptor reached
				// through a later file is dropped.
				if (!listContainsParameterMod(parameterModifiers, moduleParameterModifier.getModifierDescriptor()))
					parameterModifiers.add(modifier);
			}
		}
		return parameterModifiers;
	}

	/**
	 * Creates (recreate) the modifier from a descriptor. This might be necessary
	 * when for example when the memory is reset and all the modifications are
	 * rollback and then you want to create a new modifier based on the descriptor
	 * case.
	 */
	public static Modifier recreateModifierFromDescriptor(ModifierDescriptor modifierDescriptor, DataStore dataStore, RegionConfig regionConfig,
			ModifierType modifierType, boolean hasUnits, long currentMemoryTime) throws DataStoreException {
		// Delegates with createDescriptiveModifier set to false, so null comes back when no stored
		// content is found.
		return recreateModifierFromDescriptor(modifierDescriptor, dataStore, regionConfig, modifierType, hasUnits, false, currentMemoryTime);
	}

	/**
	 * Rebuilds a display modifier from stored content, trying three sources in order: a module
	 * parameter modifier, attribute modifiers, and time series modifiers. For time series, all
	 * modifiers of the descriptor's sets are loaded, including hidden ones, and the one with an
	 * equal descriptor is returned. When nothing matches, the result is a content-free descriptive
	 * modifier if createDescriptiveModifier is set, otherwise null.
	 */
	public static Modifier recreateModifierFromDescriptor(ModifierDescriptor modifierDescriptor, DataStore dataStore, RegionConfig regionConfig,
			ModifierType modifierType, boolean hasUnits, boolean createDescriptiveModifier, long currentMemoryTime) throws DataStoreException {

		Runs runs = dataStore.getRuns();
		ModuleParameterModifiers moduleParamModifiers = runs.getModuleParameterModifiers();
		ModuleParameterModifier moduleParameterModifier = moduleParamModifiers.get(modifierDescriptor);
		if (moduleParameterModifier != null) {
			String[] modAppliesToConfigFileNames = moduleParameterModifier.getConfigFileNames();
			ConfigFile[] configFiles = new ConfigFile[modAppliesToConfigFileNames.length];
			for (int i = 0; i < configFiles.length; i++) {
				// Each stored config file name is looked up as a module instance id, and the
				// active module parameter file of that instance is used.
				ModuleInstanceDescriptor moduleInstDescriptor = regionConfig.getModuleInstanceDescriptors().get(modAppliesToConfigFileNames[i]);
				configFiles[i] = dataStore.getConfig().getModuleParFiles().getActive(moduleInstDescriptor);

			}
			if (modifierType instanceof MultipleModelParameterModifierType) {
				return new DisplayParameterMultipleModelModifier(modifierDescriptor, modifierType, configFiles, moduleParameterModifier.getConfigXmls());
			} else {
				// A non-multiple-model modifier takes only the first file as its file, but
				// createDisplayParameterModifier still records every applies-to name. This
				// requires at least one stored file name.
				return createDisplayParameterModifier(configFiles[0], moduleParameterModifier, modifierType);
			}

		}
		AttributeModifier[] attributeModifiers = runs.getAttributeModifiers().get(modifierDescriptor);
		if (attributeModifiers.length > 0) {
			// The modifier type must be a LocationAttributeModifierType because of the cast. The
			// modifiable locations are rebuilt from every group in the type's configuration, not
			// from a segment.
			LocationAttributeModifierConfig locationAttributeModifierConfig = ((LocationAttributeModifierType) modifierType).getModifierTypeConfig();
			String[] groups = locationAttributeModifierConfig.getGroupNames();
			HashMap<String, Locations> locationsPerGroup = new HashMap<>();
			for (String group : groups) {
				locationsPerGroup.put(group, locationAttributeModifierConfig.getLocations(group));
			}

			return createLocationAttributeModifier(modifierDescriptor, modifierType, new ModifiableLocations(locationsPerGroup),
					locationAttributeModifierConfig, Arrays.asList(attributeModifiers), regionConfig);
		}

		TimeSeriesView timeSeriesView = dataStore.createTimeSeriesView(regionConfig, currentMemoryTime);

		TimeSeriesSets timeSeriesSetsToUse = timeSeriesView.getAllTimeSeriesSetsForModifierDescriptor(modifierDescriptor);

		ArrayList<Modifier> tsModifiers = getTimeSeriesModifiers(timeSeriesSetsToUse, dataStore, regionConfig, true, modifierDescriptor, hasUnits, currentMemoryTime);
		// Comparison uses equals, so a copy of the descriptor matches as well as the same object.
		for (Modifier tsModifier : tsModifiers) {
			if (tsModifier.getDescriptor().equals(modifierDescriptor))
				return tsModifier;
		}
		if (!createDescriptiveModifier)
			return null;
		return new DisplayDescriptiveModifier(modifierDescriptor, modifierType);

	}

	/**
	 * The applies-to names are set after construction, so a modifier built around one file still
	 * knows every file it applies to.
	 */
	private static Modifier createDisplayParameterModifier(ConfigFile configFile, ModuleParameterModifier moduleParamModifier, ModifierType modifierType) {
		DisplayParameterModifier parameterModifier = new DisplayParameterModifier(moduleParamModifier.getModifierDescriptor(), modifierType, configFile,
				moduleParamModifier.getConfigXml());
		parameterModifier.setModAppliesToConfigFiles(moduleParamModifier.getConfigFileNames());
		return parameterModifier;
	}

	/**
	 * Matches the stored config file names to the given files by name, so the result follows the
	 * order of the stored names. A name with no matching file leaves a null entry, and when
	 * several files share a name, the last one wins.
	 */
	private static ConfigFile[] getConfigFiles(ModuleParameterModifier moduleParameterModifier, ConfigFile[] configFiles) {

		ConfigFile[] originalConfigFiles = new ConfigFile[moduleParameterModifier.getConfigFileNames().length];

		for (int i = 0; i < originalConfigFiles.length; i++) {
			for (ConfigFile configFile : configFiles) {
				if (TextUtils.equals(configFile.getName(), moduleParameterModifier.getConfigFileNames()[i])) {
					originalConfigFiles[i] = configFile;
				}
			}
		}
		return originalConfigFiles;
	}

	/**
	 * Removes the modifiers whose type is unknown, not enabled for the workflow of
	 * the segment or not visible for the segment. E.g. Dam A and Dam B have the
	 * same parameter file with the modifiers mod1 and mod2. If for Dam A only mod1
	 * is enabled, mod2 is not returned for Dam A.
	 */
	private static ArrayList<Modifier> filterDisabledModifierTypes(ArrayList<Modifier> modifiers, final SegmentNode segmentNode,
			ModifierTypes modifierTypes) {

		// Without a workflow nothing is filtered, and even modifiers of unknown types are
		// returned.
		WorkflowDescriptor workflowDescriptor = segmentNode.getWorkflowDescriptor();
		if (workflowDescriptor == WorkflowDescriptor.NONE)
			return modifiers;
		// The enabled type ids come from the modifier groups that the segment's workflow enables.
		Set<String> enenabledModifiersIds = modifierTypes.enabledModifiersIds(workflowDescriptor.getEnabledModifierGroups());
		ArrayList<Modifier> filteredModifiers = new ArrayList<>();
		for (Modifier modifier : modifiers) {
			String id = modifier.getModifierTypeId();
			ModifierType modifierType = modifierTypes.getModifierType(id);

			if (modifierType == null) {
				continue;
			}
			if (!enenabledModifiersIds.contains(id))
				continue;

			if (!segmentNode.isModifierVisible(modifierType))
				continue;

			filteredModifiers.add(modifier);
		}
		return filteredModifiers;
	}

	public static Modifier[] retrieveModifiersForTopologyNode(SegmentNode segmentNode, DataStore dataStore, RegionConfig regionConfig,
			Map<String, TimeSeriesSets> originalTimeSeriesSetsMap, Map<ModifierType, ModifiableLocations> locations,
			boolean hasUnit, long currentMemoryTime) throws DataStoreException {
		// Short form used without config files: it passes no modifiable config files, loadAll
		// false, ModifierDescriptor.NONE as the descriptor to skip, and an empty map of combined
		// locations.
		return retrieveModifiersForTopologyNode(segmentNode, dataStore, regionConfig, null,
				originalTimeSeriesSetsMap, locations, false, ModifierDescriptor.NONE, hasUnit, new HashedMap(), currentMemoryTime);
	}

	public static Modifier[] retrieveModifiersForTopologyNode(SegmentNode segmentNode, DataStore dataStore, RegionConfig regionConfig,
			Map<String, TimeSeriesSets> originalTimeSeriesSetsMap, Map<ModifierType, ModifiableLocations> locations,
			boolean hasUnit, Map<ConfigFile, Locations> combinedLocations, long currentMemoryTime) throws DataStoreException {
		// Same as the short form, but with caller-supplied combined locations.
		return retrieveModifiersForTopologyNode(segmentNode, dataStore, regionConfig, null,
				originalTimeSeriesSetsMap, locations, false, ModifierDescriptor.NONE, hasUnit, combinedLocations, currentMemoryTime);
	}

	/**
	 * Gets the locations of the original time series sets that have the parameters
	 * of the time series sets to read for the given modifier.
	 */
	public static Locations getLocations(long memoryTime, DisplayTimeSeriesModifier timeSeriesModifier, TimeSeriesSets originalTimeSeriesSets) {

		// First picks the sets the modifier reads its originals from, then keeps those original
		// sets that have any of the picked parameters, and returns their locations at memoryTime.
		TimeSeriesSets resultedTimeSeriesSets = determineTimeSeriesSetsToReadOriginalArrays(timeSeriesModifier, originalTimeSeriesSets, memoryTime);
		resultedTimeSeriesSets = getTimeSeriesSets(originalTimeSeriesSets, resultedTimeSeriesSets.getParameters());
		return resultedTimeSeriesSets.getLocations(memoryTime);
	}

	/**
	 * Filter the time series only on the parameters
	 */
	public static TimeSeriesSets getTimeSeriesSets(TimeSeriesSets originalTimeSeriesSets, Parameters parameters) {
		TimeSeriesSets timeSeriesSetsWihtOnlyTheRightParameter;
		// Identity with Parameter.NONE returns the originals unfiltered. Null originals give a new
		// empty collection instead of null.
		if (parameters == Parameter.NONE)
			timeSeriesSetsWihtOnlyTheRightParameter = originalTimeSeriesSets;
		else if (originalTimeSeriesSets != null) {
			timeSeriesSetsWihtOnlyTheRightParameter = originalTimeSeriesSets.extractSubSets(parameters);
		} else {
			timeSeriesSetsWihtOnlyTheRightParameter = new TimeSeriesSets(new ArrayList<TimeSeriesSet>(0));
		}
		return timeSeriesSetsWihtOnlyTheRightParameter;
	}

	/**
	 * Returns the time series sets that match the given time series set on module
	 * instance, parameter, aggregation period, qualifiers, location and time step.
	 * The given time series set must have a single location and at most one module
	 * instance.
	 */
	private static Set<TimeSeriesSet> getMatchingSet(TimeSeriesSets timeSeriesSets, TimeSeriesSet timeSeriesSet) {
		// The precondition on the given set, one location and at most one module instance, is
		// checked inside the loop, so an empty timeSeriesSets returns an empty set without
		// checking it. A set with ModuleInstanceDescriptor.NONE matches candidates from any module
		// instance.
		Set<TimeSeriesSet> foundSets = new HashSet<>();
		for (int i = 0; i < timeSeriesSets.size(); i++) {
			TimeSeriesSet timeSeriesSetToCheck = timeSeriesSets.get(i);
			if (timeSeriesSet.getLocations(Period.ANY_TIME).size() != 1) {
				throw new RuntimeException("only 1 location allowed");
			}
			Location location = timeSeriesSet.getLocations(Period.ANY_TIME).getFirst();
			if (timeSeriesSet.getModuleInstanceDescriptors() != ModuleInstanceDescriptor.NONE) {
				if (timeSeriesSet.getModuleInstanceDescriptors().size() != 1) {
					throw new RuntimeException("only 1 descriptor allowed");
				}
				ModuleInstanceDescriptor moduleInstanceDescriptor = timeSeriesSet.getModuleInstanceDescriptors().get(0);
				if (!timeSeriesSetToCheck.getModuleInstanceDescriptors().contains(moduleInstanceDescriptor)) {
					continue;
				}
			}
			boolean sameParameter = timeSeriesSet.getParameter().equals(timeSeriesSetToCheck.getParameter());
			boolean sameConstraints = timeSeriesSet.getAggregationPeriod().equals(timeSeriesSetToCheck.getAggregationPeriod())
					&& timeSeriesSet.getQualifierSet().equals(timeSeriesSetToCheck.getQualifierSet());
			boolean containsLocation = timeSeriesSetToCheck.getLocations(Period.ANY_TIME).contains(location);
			boolean sameTimeStep = timeSeriesSet.getTimeStep().equals(timeSeriesSetToCheck.getTimeStep());
			// The location test uses contains, so a candidate covering several locations matches
			// as long as it includes the given one.
			if (sameParameter && sameConstraints && containsLocation && sameTimeStep)
				foundSets.add(timeSeriesSetToCheck);
		}
		return foundSets;
	}

	public static TimeSeriesSets determineTimeSeriesSetsToReadOriginalArrays(DisplayTimeSeriesModifier displayTimeSeriesModifier, TimeSeriesSets originalTimeSeriesSets,
			long readTime) {
		// The originals are first split into one set per location of the modifier's sets at
		// readTime, so all later matching works per location.
		originalTimeSeriesSets = originalTimeSeriesSets.createTimeSeriesSetPerLocation(displayTimeSeriesModifier.getTimeSeriesSets().getLocations(readTime), readTime);

		// Editors spanning several module instances read the view's sets at the modifier's
		// locations, or fall back to the modifier's own sets when the view has none there.
		if (displayTimeSeriesModifier.getModifierEditorType().hasMultipleModuleInstances()) {
			return addMissingTimeSeriesSets(displayTimeSeriesModifier.getTimeSeriesSets(), originalTimeSeriesSets, readTime);
		} else {

			boolean perEnsembleMember = displayTimeSeriesModifier.getModifierEditorType() instanceof TimeSeriesModifierType
					&& ((TimeSeriesModifierType) displayTimeSeriesModifier.getModifierEditorType()).isPerEnsembleMember();
			// New modifiers and per-ensemble-member types read exactly their own sets.
			if (displayTimeSeriesModifier.isNewModifier() || perEnsembleMember) {
				return displayTimeSeriesModifier.getTimeSeriesSets();
			} else {
				// for editing a modifier the original time series sets should be returned
				Set<TimeSeriesSet> originalTimeSeriesSetsToRead = new HashSet<>();
				for (int i = 0; i < displayTimeSeriesModifier.getTimeSeriesSets().size(); i++) {
					TimeSeriesSet timeseriesSet = displayTimeSeriesModifier.getTimeSeriesSets().get(i);
					// For each set of the edited modifier, every matching original set is added,
					// and the HashSet removes sets found more than once.
					originalTimeSeriesSetsToRead.addAll(getMatchingSet(originalTimeSeriesSets, timeseriesSet));
				}
				return new TimeSeriesSets(originalTimeSeriesSetsToRead);
			}
		}

	}

	/**
	 * Gets the modifiers for the given topology node.
	 *
	 * @param modifiableConfigFiles     the module parameter files which can be
	 *                                  modified per modifier type
	 * @param modifiableTimeSeriesSets  the time series sets which can be modified
	 * @param modifiableLocations       the locations with module parameter files
	 *                                  which can be modified
	 * @param loadAll allow loading modifiers which are hidden
	 * @param descriptorToSkip this modifier descriptor is loaded even if it is hidden
	 * @param hasUnits the dataStore should have times series arrays using the display units from the config
	 * @param combinedLocations the locations which are loaded due the simultaneous editing.
	 */
	public static Modifier[] retrieveModifiersForTopologyNode(final SegmentNode segmentNode, DataStore dataStore, RegionConfig regionConfig,
			Map<String, List<ConfigFile>> modifiableConfigFiles, Map<String, TimeSeriesSets> modifiableTimeSeriesSets,
			Map<ModifierType, ModifiableLocations> modifiableLocations, boolean loadAll, ModifierDescriptor descriptorToSkip,
			boolean hasUnits, Map<ConfigFile, Locations> combinedLocations, long currentMemoryTime) throws DataStoreException {

		// Collects the modifiers of a node from three sources: the time series modifiers of each
		// modifiable type, the parameter modifiers of the node's config files, and the location
		// attribute modifiers. Types that the workflow does not enable, or that the node does not
		// show, are removed. The result is sorted newest first and every entry is marked as not
		// new.
		if (segmentNode == SegmentNode.NONE)
			return EMPTY_MODIFIERS;

		ArrayList<Modifier> modifiers = new ArrayList<>();

		/* -- get time series modifiers -- */

		for (Map.Entry<String, TimeSeriesSets> entry : modifiableTimeSeriesSets.entrySet()) {
			// Each entry restricts the search to its own modifier type, so a stored modifier of
			// another type on the same sets is not picked up here.
			modifiers.addAll(getTimeSeriesModifiers(entry.getValue(), dataStore, regionConfig, loadAll, descriptorToSkip, hasUnits, currentMemoryTime,
					regionConfig.getModifierTypes().getModifierType(entry.getKey())));

		}
		/* -- get parameter modifiers -- */

		modifiers.addAll(getParameterModifiers(dataStore, regionConfig, segmentNode, loadAll, descriptorToSkip, combinedLocations));

		/* -- get location attribute modifiers -- */

		modifiers.addAll(getLocationAttributeModifiers(dataStore, regionConfig, modifiableConfigFiles, modifiableLocations, loadAll, descriptorToSkip, combinedLocations));

		modifiers = filterDisabledModifierTypes(modifiers, segmentNode, regionConfig.getModifierTypes());

		Modifier[] result = modifiers.toArray(new Modifier[modifiers.size()]);
		// Modifier::newToOldComparator puts the most recently created modifiers first.
		Arrays.sort(result,Modifier::newToOldComparator);
		for (Modifier modifier : result) {
			// Everything loaded counts as existing. That affects createNameForModifier and
			// saveOriginalDescriptor when the modifier is later saved.
			modifier.setNewModifier(false);
		}

		return result;
	}

	/**
	 * Gets the location attribute or time series modifier based on the given
	 * descriptor.
	 */
	public static Modifier getModifier(ModifierDescriptor modifierDescriptor, DataStore dataStore, RegionConfig regionConfig, long currentMemoryTime) {
		// Attribute records are tried first, then time series modifiers read through a view at
		// currentMemoryTime. When neither holds content, the result is null. DataStoreExceptions
		// from the view are rethrown unchecked.
		Runs runs = dataStore.getRuns();
		AttributeModifier[] locationAttributes = runs.getAttributeModifiers().get(modifierDescriptor);
		if (locationAttributes.length > 0) {
			ModifierType modifierType = regionConfig.getModifierTypes().getModifierType(modifierDescriptor.getModType());
			DisplayLocationAttributeModifier attributeModifier = new DisplayLocationAttributeModifier(modifierDescriptor, modifierType, regionConfig);
			Map<CompoundKey<Location, AttributeDef>, Object> modifiedAttributes = new HashMap<>();
			AttributeDefs attributeDefs = regionConfig.getAttributeDefs();
			for (AttributeModifier locationAttribute : locationAttributes) {
				Location location = regionConfig.getLocations().get(locationAttribute.getLocationId());
				AttributeDef def = attributeDefs.get(locationAttribute.getAttributeId());
				CompoundKey<Location, AttributeDef> key = new CompoundKey<>(location, def);
				// The value is chosen by content, not by attribute definition type: text when
				// present, else the number when it is not NaN, else the boolean.
				// getModifiedAttributesForAttributeModifiers chooses by definition type instead.
				if (locationAttribute.getText() != null) {
					modifiedAttributes.put(key, locationAttribute.getText());
				} else if (!Double.isNaN(locationAttribute.getNumber())) {
					modifiedAttributes.put(key, locationAttribute.getNumber());
				} else {
					modifiedAttributes.put(key, locationAttribute.getBoolean());
				}
			}
			attributeModifier.setModifiedAttributes(modifiedAttributes);
			return attributeModifier;
		}

		TimeSeriesView timeSeriesView;
		try {
			timeSeriesView = dataStore.createTimeSeriesView(regionConfig, currentMemoryTime);
		} catch (DataStoreException e) {
			throw new RuntimeException(e);
		}

		MultiHashMap<TimeSeriesSet, EnsembleMember, TimeSeriesModifier> timeSeriesModifiers;
		try {
			timeSeriesModifiers = timeSeriesView.getTimeSeriesModifiers(modifierDescriptor);
		} catch (DataStoreException e) {
			throw new RuntimeException(e);
		}
	

		if (timeSeriesModifiers != null) {

			ArrayList<TimeSeriesModifier> modifiers = new ArrayList<>();
			ArrayList<TimeSeriesSet> sets = new ArrayList<>();
			
			// Flattens the set-by-ensemble-member map into two parallel lists, so a set appears
			// once for each member entry and the i-th modifier stays paired with the i-th set.
			timeSeriesModifiers.keySet().forEach(set -> timeSeriesModifiers.iterator(set).forEachRemaining(v -> {
				modifiers.add(v.getObject1());
				sets.add(set);
			}));
			

			ModifierType modifierType = regionConfig.getModifierTypes().getModifierType(modifierDescriptor.getModType());
			// An unknown modifier type gives null even though stored content exists.
			if (modifierType == null) {
				return null;
			}

			TimeSeriesModifier[] tsModifiers = modifiers.toArray(new TimeSeriesModifier[modifiers.size()]);
			TimeSeriesSets tsSets = new TimeSeriesSets(sets.toArray(new TimeSeriesSet[sets.size()]));
			return new DisplayTimeSeriesModifier(modifierDescriptor, modifierType, tsModifiers, tsSets);

		}
		return null;
	}

	/**
	 * Gets the location attribute modifiers.
	 *
	 * @param modifiableConfigFiles the config files which are modifiable per modifier
	 *                          type.
	 * @param loadAll           retrieve also modifiers which are hidden
	 * @param descriptorToSkip  this modifier descriptor is retrieved even if it is hidden
	 * @return return a list of all available attribute based modifiers which can be
	 *         displayed in the gui
	 */
	private static ArrayList<Modifier> getLocationAttributeModifiers(DataStore dataStore, RegionConfig regionConfig,
			Map<String, List<ConfigFile>> modifiableConfigFiles,
			Map<ModifierType, ModifiableLocations> modifiableLocations, boolean loadAll, ModifierDescriptor descriptorToSkip,
			Map<ConfigFile, Locations> combinedLocations) {

		// A HashSet merges records found through both the modifiable locations and the combined
		// locations, so a record reached twice is kept once.
		Set<AttributeModifier> attributeModifiers = new HashSet<>( );

		for (ModifiableLocations modifiableLocation : modifiableLocations.values()) {
			attributeModifiers.addAll(Arrays.asList(dataStore.getRuns().getAttributeModifiers().get(modifiableLocation.getLocations())));
		}

		combinedLocations.values().forEach(locations->
		attributeModifiers.addAll(Arrays.asList(dataStore.getRuns().getAttributeModifiers().get(locations)))
				);

		Map<ModifierDescriptor, List<AttributeModifier>> attributeModifierPerDescriptor = new HashMap<>();
		ModifierTypes modifierTypes = regionConfig.getModifierTypes();
		for (AttributeModifier attributeModifier : attributeModifiers) {
			ModifierDescriptor descriptor = attributeModifier.getModifierDescriptor();
			// Hidden descriptors are skipped unless loadAll is set or the descriptor is the same
			// object as descriptorToSkip.
			if (!loadAll && descriptor != descriptorToSkip && !descriptor.isVisible()) {
				continue;
			}

			ArrayList<AttributeModifier> modifiers;
			// Records are grouped per descriptor; re-putting the same list is harmless, and the
			// cast holds because every stored list is an ArrayList.
			if (attributeModifierPerDescriptor.containsKey(descriptor)) {
				modifiers = (ArrayList<AttributeModifier>) attributeModifierPerDescriptor.get(descriptor);
			} else {
				modifiers = new ArrayList<>();
			}
			modifiers.add(attributeModifier);
			attributeModifierPerDescriptor.put(descriptor, modifiers);
		}

		ArrayList<Modifier> displayAttributeModifiers = new ArrayList<>();
		for (Map.Entry<ModifierDescriptor, List<AttributeModifier>> entry : attributeModifierPerDescriptor.entrySet()) {
			ModifierDescriptor modifierDescriptor = entry.getKey();
			String modifierTypeId = modifierDescriptor.getModType();

			ModifierType type = modifierTypes.getModifierType(modifierTypeId);
			List<AttributeModifier> attributeFromModifier = entry.getValue();
			if (type == null) {
				log.info("Could not find modifierType " + modifierTypeId + " for modifier:" + modifierDescriptor.getName() + ", this modifier will not be loaded");
				continue;
			}
			// The add helpers return true to mean "drop this descriptor now".
			// addLocationAttributeModifier returns true only for a location attribute type with no
			// modifiable locations. After adding a modifier it returns false, so the later helpers
			// still run but act only when the type also passes their own instanceof test.
			if (addLocationAttributeModifier(regionConfig, modifiableLocations, displayAttributeModifiers, modifierDescriptor, type, attributeFromModifier))
				continue;
			if (addMultipleModelModifier(dataStore, modifiableConfigFiles, combinedLocations, displayAttributeModifiers, modifierDescriptor, modifierTypeId, type))
				continue;

			addChangeOrdinatesModifier(combinedLocations, regionConfig, modifiableConfigFiles, displayAttributeModifiers, modifierDescriptor, modifierTypeId, type, attributeFromModifier);

		}

		return displayAttributeModifiers;
	}

	private static void addChangeOrdinatesModifier(Map<ConfigFile, Locations> combinedLocations, RegionConfig regionConfig,
            Map<String, List<ConfigFile>> modifiableConfigFiles, ArrayList<Modifier> displayAttributeModifiers,
            ModifierDescriptor modifierDescriptor, String modifierTypeId, ModifierType type,
            List<AttributeModifier> attributesPerModifier) {
        if (type instanceof ChangeOrdinatesModifierType) {

			// All attribute records of the descriptor must share one location, otherwise a
			// RuntimeException is thrown.
			Location location = determineTemplateLocation(attributesPerModifier, regionConfig);

			List<ConfigFile> configFileList = modifiableConfigFiles.get(modifierTypeId);
			if (configFileList == null)
				return;
			ConfigFile relatedFile = null;

			// The related file must be modifiable for the type and must list the location among
			// its combined locations. When several files qualify, the last one met in the map's
			// iteration order wins.
			for (Map.Entry<ConfigFile, Locations> entry : combinedLocations.entrySet()) {

				if (configFileList.contains(entry.getKey()) && entry.getValue().contains(location)) {
					relatedFile = entry.getKey();
				}
			}

			// Without a related file no modifier is added, and the descriptor is silently left out
			// of the display.
			if (relatedFile == null)
				return;
			// No XML is passed; the modifier carries the attribute records instead.
			DisplayParameterModifier parameterModifier = new DisplayParameterModifier(location, modifierDescriptor,type,relatedFile,null,attributesPerModifier);
			parameterModifier.setModAppliesToConfigFiles(new String[] {relatedFile.getName()});
			displayAttributeModifiers.add(parameterModifier);
		}
    }

    private static boolean addMultipleModelModifier(DataStore dataStore, Map<String, List<ConfigFile>> modifiableConfigFiles, Map<ConfigFile, Locations> combinedLocations,
			ArrayList<Modifier> displayAttributeModifiers, ModifierDescriptor modifierDescriptor, String modifierTypeId, ModifierType type) {
        if (type instanceof MultipleModelParameterModifierType) {
			// A type with no modifiable config files returns true, so the descriptor is dropped.
			List<ConfigFile> configFileList = modifiableConfigFiles.get(modifierTypeId);
			if (configFileList == null)
				return true;
			Map<ConfigFile, Location> fileLocations = new HashMap<>();

			for (ConfigFile file : configFileList) {

				Locations locations = combinedLocations.get(file);
				// A file that is not mapped to exactly one location is logged and left out of
				// fileLocations, but it is still passed in the config file array.
				if (locations.size() != 1) {
					log.error("Config file should be mapped to a single location");
					continue;
				}
				fileLocations.put(file, locations.getFirst());
			}

			// The attribute records are fetched again from the store by descriptor instead of
			// using the grouped list.
			displayAttributeModifiers.add(
					new DisplayParameterMultipleModelModifier(modifierDescriptor, type, dataStore.getRuns().getAttributeModifiers().get(modifierDescriptor), fileLocations,
							configFileList.toArray(new ConfigFile[configFileList.size()])));
		}
		return false;
    }

    private static boolean addLocationAttributeModifier(RegionConfig regionConfig, Map<ModifierType, ModifiableLocations> modifiableLocations,
			ArrayList<Modifier> displayAttributeModifiers, ModifierDescriptor modifierDescriptor, ModifierType type,
			List<AttributeModifier> attributeFromModifier) {
        if (type instanceof LocationAttributeModifierType) {
			LocationAttributeModifierConfig modifierTypeConfig = ((LocationAttributeModifierType) type).getModifierTypeConfig();
			// Locations are looked up by the type object, so the map must be keyed by the same
			// instances that the region config returns.
			ModifiableLocations locations = modifiableLocations.get(type);
			if (locations == null)
				return true;

			DisplayLocationAttributeModifier attributeModifier = createLocationAttributeModifier(modifierDescriptor, type, locations, modifierTypeConfig, attributeFromModifier,regionConfig);

			displayAttributeModifiers.add(attributeModifier);
		}
		return false;
    }

    /**
	 * checks if all the attribute modifiers was done for the same location and
	 * returns that location.
	 */
	private static Location determineTemplateLocation(List<AttributeModifier> attributesPerModifier, RegionConfig regionConfig) {
		// Takes the location of the first record. Any record with a different location id throws,
		// and an id that the region does not know throws too.
		String locationId = null;

		for (AttributeModifier attributeModifier : attributesPerModifier) {
			if (locationId == null) {
				locationId = attributeModifier.getLocationId();
			} else {
				if (!attributeModifier.getLocationId().equals(locationId))
					throw new RuntimeException("All modifiers should be applied to the same location");
				locationId = attributeModifier.getLocationId();
			}
			
		}
		Location location = regionConfig.getLocations().get(locationId);
		if (location == null) {
			throw new RuntimeException(locationId + " does not exists");
		}
		return location;
	}

    private static DisplayLocationAttributeModifier createLocationAttributeModifier(ModifierDescriptor modifierDescriptor, ModifierType type,
			ModifiableLocations locations, LocationAttributeModifierConfig modifierTypeConfig, List<AttributeModifier> attributesPerModifier, RegionConfig regionConfig) {
		// The modified attributes are filled in after construction from the stored records, in
		// record order.
		DisplayLocationAttributeModifier attributeModifier = new DisplayLocationAttributeModifier(modifierDescriptor, type, locations, modifierTypeConfig, regionConfig);
		attributeModifier.setModifiedAttributes(getModifiedAttributesForAttributeModifiers(attributesPerModifier,regionConfig));
		return attributeModifier;
	}

	/**
	 * creates an ordered map containing the attributes for a location 
	 */
	private static Map<CompoundKey<Location, AttributeDef>, Object> getModifiedAttributesForAttributeModifiers(List<AttributeModifier> list, RegionConfig regionConfig) {
		// A LinkedHashMap keeps the order of the stored records. Records whose location or
		// attribute definition is unknown to the region are skipped without notice.
		Map<CompoundKey<Location, AttributeDef>, Object> modifiedAttributes = new LinkedHashMap<>();
		RegionLocations locations = regionConfig.getLocations();
		AttributeDefs defs = regionConfig.getAttributeDefs();
		for (AttributeModifier attributeModifier : list) {
			Location location = locations.get(attributeModifier.getLocationId());
			if (location == null)
				continue;
			AttributeDef definition = defs.get(attributeModifier.getAttributeId());
			if (definition == null)
				continue;
			addModifiedAttribute(modifiedAttributes, attributeModifier, location, definition);
		}
		return modifiedAttributes;
	}

	private static void addModifiedAttribute(Map<CompoundKey<Location, AttributeDef>, Object> modifiedAttributes, AttributeModifier attributeModifier,
			Location location, AttributeDef definition) {
		// The stored value is chosen by the definition's type; a definition of any other type adds
		// nothing.
		CompoundKey<Location, AttributeDef> key = new CompoundKey<>(location, definition);
		if (definition.getType() == AttributeDef.Type.NUMBER) {
			modifiedAttributes.put(key, attributeModifier.getNumber());

		} else if (definition.getType() == AttributeDef.Type.TEXT) {
			modifiedAttributes.put(key, attributeModifier.getText());
		} else if (definition.getType() == AttributeDef.Type.BOOLEAN) {
			modifiedAttributes.put(key, attributeModifier.getBoolean());
		}
	}

	/**
	 * True as soon as any given file's name appears in the list of names.
	 */
	private static boolean isModified(List<ConfigFile> configFiles, String[] configFileList) {
		for (ConfigFile file : configFiles) {
			if (StringArrayUtils.contains(configFileList, file.getName()))
				return true;
		}
		return false;
	}

	/**
	 * Picks the sets a modifier type may edit in plots. A type without filters gets
	 * TimeSeriesSets.NONE, and a type with an empty filter list gets all sets. Otherwise a set is
	 * added once for each filter and location that match, so duplicates can occur. Example: two
	 * filters that both accept location A of set S add S twice; getModifiableTimeSeriesSets
	 * removes such duplicates.
	 */
	private static TimeSeriesSets filterTimeSeriesSetsPlot(Map<ModifierType, TimeSeriesFilters> filterPerModifierType, TimeSeriesSets timeSeriesSets,
			ModifierType modifierType, long time) {

		final TimeSeriesFilters filters = filterPerModifierType.get(modifierType);
		if (filters == null)
			return TimeSeriesSets.NONE;
		if (filters.isEmpty()) {
			return timeSeriesSets;
		}
		ArrayList<TimeSeriesSet> timeSeries = new ArrayList<>();
		for (int i = 0; i < filters.size(); i++) {
			TimeSeriesFilter filter = filters.get(i);
			for (int j = 0; j < timeSeriesSets.size(); j++) {
				TimeSeriesSet set = timeSeriesSets.get(j);
				addPerLocation(time, timeSeries, filter, set);

			}
		}
		return new TimeSeriesSets(timeSeries);

	}

	/**
	 * The filter test uses the set's any-location form together with one location of the set, so a
	 * set covering several locations is added once for each accepted location.
	 */
	private static void addPerLocation(long time, ArrayList<TimeSeriesSet> timeSeries, TimeSeriesFilter filter, TimeSeriesSet set) {
		Locations locations = set.getLocations(time);
		for (int k = 0; k < locations.size(); k++) {
			if (filter.appliesTo(set.forAnyLocation(), locations.get(k))) {
				timeSeries.add(set);
			}
		}
	}

	/**
	 * Unlike retrieveTimeSeriesSetsFromWorkflow, the default-value sets are not filtered for
	 * allowed ensembles. A DataStoreException is logged as a warning and an empty map is returned.
	 */
	public static Map<String, TimeSeriesSets> retrieveDefaultValueTimeSeriesSets(SegmentNode segmentNode, DataStore dataStore, RegionConfig regionConfig,
			long currentTime) {
		Map<String, TimeSeriesSets> map = new HashMap<>(0);
		WorkflowDescriptor descriptor = segmentNode.getWorkflowDescriptor();
		if (descriptor != WorkflowDescriptor.NONE) {
			try {
				Map<ModifierType, TimeSeriesFilters> filterPerModifier = regionConfig.getModifierTypes().getModifierTypesDefaultValueTimeSeriesFilters();

				Map<String, TimeSeriesSets> modifiableTimeSeriesSets = getModifiersTimeSeriesSets(dataStore, regionConfig,
						filterPerModifier, currentTime, segmentNode.getProperties(), descriptor, segmentNode.getModuleInstanceDescriptors());
				// filter out the right locations
				createFiltersForLocations(segmentNode, modifiableTimeSeriesSets, currentTime);

				return modifiableTimeSeriesSets;
			} catch (DataStoreException e) {
				log.warn(MESSAGES.getString("Error.retrieveModifiers"));
			}
		}
		return map;
	}

	/**
	 * Copies the values of the given ensemble member array to the arrays of the
	 * other ensemble members of the same time series set.
	 */
	public static void copyToAllEnsembleMembers(TimeSeriesArrays timeSeriesArrays, TimeSeriesArray timeSeriesArrayForFirstEnsembleMember) {
		// Only arrays with FewsTimeSeriesHeader headers can be matched by set; any other header
		// class, or a source from the main member, returns without copying.
		if (!FewsTimeSeriesHeader.class.isAssignableFrom(timeSeriesArrays.getHeaderClass()))
			return;
		FewsTimeSeriesHeader firsEnsembleMemberHeader  = (FewsTimeSeriesHeader) timeSeriesArrayForFirstEnsembleMember.getHeader();

		if (firsEnsembleMemberHeader.getEnsembleMember()  == EnsembleMember.MAIN)
			return;

		TimeSeriesSet firstSet = firsEnsembleMemberHeader.getTimeSeriesSet();
		
		int size = timeSeriesArrays.size();
		for (int i = 0; i < size; i++) {

			TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(i);
			// The source array itself is skipped.
			if (timeSeriesArray == timeSeriesArrayForFirstEnsembleMember)
				continue;

			// Among modifier headers only MODIFIED arrays are overwritten, so the original arrays
			// keep their read values.
			if (timeSeriesArray.getHeader() instanceof ModifierTimeSeriesHeader) {
				ModifierTimeSeriesHeader modifierTimeSeriesHeader = (ModifierTimeSeriesHeader) timeSeriesArray.getHeader();
				if (modifierTimeSeriesHeader.getType() != ModifierTimeSeriesHeader.Type.MODIFIED)
					continue;
				
				
			}
			FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();
			TimeSeriesSet currentSet = header.getTimeSeriesSet();
			// Targets must come from the same set object, compared by reference, and must not be
			// statistics. The whole source, from index 0 to its size, is copied over the start of
			// each target.
			if (currentSet == firstSet&& !(header instanceof FewsStatisticHeader))
				timeSeriesArray.copy(0, timeSeriesArrayForFirstEnsembleMember, 0, timeSeriesArrayForFirstEnsembleMember.size());

		}
	}

	/**
	 * For each modifier type, the sets are split per location at nowTime and restricted to their
	 * own parameters and module instances. Sets that are duplicates by containsTimeSeriesSet are
	 * then dropped, the first one seen being kept. The map is updated in place, only replacing
	 * values of existing keys.
	 */
	public static void filterTimeSeriesSets(Map<String, TimeSeriesSets> timeSeriesSetsPerType, long nowTime) {
		for (Map.Entry<String, TimeSeriesSets> entry : timeSeriesSetsPerType.entrySet()) {

			TimeSeriesSets timeSeriesSets = entry.getValue().createTimeSeriesSetPerLocation(nowTime);
			if (timeSeriesSets.getParameters() != Parameter.NONE) {
				timeSeriesSets = timeSeriesSets.extractSubSets(timeSeriesSets.getParameters());
			}

			if (timeSeriesSets.getModuleInstanceDescriptors() != ModuleInstanceDescriptor.NONE) {
				timeSeriesSets = timeSeriesSets.extractSubSets(timeSeriesSets.getModuleInstanceDescriptors());
			}

			ArrayList<TimeSeriesSet> filtered = new ArrayList<>();
			for (int i = 0; i < timeSeriesSets.size(); i++) {
				TimeSeriesSet set = timeSeriesSets.get(i);
				if (!containsTimeSeriesSet(filtered, set)) {
					filtered.add(timeSeriesSets.get(i));
				}
			}
			timeSeriesSetsPerType.put(entry.getKey(), new TimeSeriesSets(filtered));
		}

	}

	/**
	 * Two sets count as the same when they share the parameter object (by reference), original
	 * locations, module instances, qualifiers and time step. Ensemble selection and value type are
	 * not compared.
	 */
	private static boolean containsTimeSeriesSet(ArrayList<TimeSeriesSet> filteredSets, TimeSeriesSet newSet) {
		for (TimeSeriesSet prevSet : filteredSets) {
			if (prevSet.getParameter() == newSet.getParameter()
					&& prevSet.getOriginalLocations().equals(newSet.getOriginalLocations())
					&& prevSet.getModuleInstanceDescriptors().equals(newSet.getModuleInstanceDescriptors())
					&& prevSet.getQualifierSet().equals(newSet.getQualifierSet())
					&& prevSet.getTimeStep().equals(newSet.getTimeStep())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Every rating-curve type gets the same sets object; when the workflow has no rating curves,
	 * no entry is added. The ensemble filter then runs over the whole map, including entries that
	 * were there before.
	 */
	public static void retrieveTimeSeriesSetsForRatingCurveModifiers(Properties properties, WorkflowDescriptor workflowDescriptor, ModuleInstanceDescriptors moduleInstanceDescriptors, DataStore dataStore, RegionConfig regionConfig,
			Map<String, TimeSeriesSets> timeSeriesPerModifer) {
		TimeSeriesSets ratingCurvesTimeSeriesSets = getRatingCurvesTimeSeriesSets(dataStore, regionConfig,
				properties, workflowDescriptor, moduleInstanceDescriptors);

		for (ModifierType modifierType : regionConfig.getModifierTypes().getRatingCurveModifiers()) {
			if (ratingCurvesTimeSeriesSets.isEmpty())
				continue;
			timeSeriesPerModifer.put(modifierType.getId(), ratingCurvesTimeSeriesSets);
		}

		filterResolvedTimeSeriesSetsForAllowedEnsembles(timeSeriesPerModifer, regionConfig.getModifierTypes());

	}

	/**
	 * Resolves the sets each modifier type may edit from the node's workflow. They are then
	 * limited to the node's visible locations and filtered for allowed ensembles. A
	 * DataStoreException is logged as a warning and an empty map is returned.
	 */
	public static Map<String, TimeSeriesSets> retrieveTimeSeriesSetsFromWorkflow(final SegmentNode segmentNode, DataStore dataStore, RegionConfig regionConfig,
			Map<ModifierType, TimeSeriesFilters> filterPerModifier,
			long currentTime) {
		Map<String, TimeSeriesSets> map = new HashMap<>(0);
		WorkflowDescriptor workflowDescriptor = segmentNode.getWorkflowDescriptor();
		if (workflowDescriptor != WorkflowDescriptor.NONE) {
			try {
				Map<String, TimeSeriesSets> modifiableTimeSeriesSets = getModifiersTimeSeriesSets(dataStore, regionConfig,
						filterPerModifier, currentTime, segmentNode.getProperties(), workflowDescriptor, segmentNode.getModuleInstanceDescriptors());

				createFiltersForLocations(segmentNode, modifiableTimeSeriesSets, currentTime);

				filterResolvedTimeSeriesSetsForAllowedEnsembles(modifiableTimeSeriesSets, regionConfig.getModifierTypes());

				return modifiableTimeSeriesSets;
			} catch (DataStoreException e) {
				log.warn(MESSAGES.getString("Error.retrieveModifiers"));
			}
		}
		return map;
	}

	private static void createFiltersForLocations(final SegmentNode segmentNode, Map<String, TimeSeriesSets> modifiableTimeSeriesSets, long currentTime) {
		// A node without locations keeps every set unchanged. Otherwise each type's sets are split
		// into one set per location visible at currentTime, and sets at other locations disappear.
		if (segmentNode.getLocations().isEmpty())
			return;
		for (Map.Entry<String, TimeSeriesSets> entry : modifiableTimeSeriesSets.entrySet()) {

			TimeSeriesSets filteredtimeSeriesSets = entry.getValue();
			filteredtimeSeriesSets = filteredtimeSeriesSets
					.createTimeSeriesSetPerLocation(segmentNode.getLocations().getVisible(Period.create(currentTime)), currentTime);

			modifiableTimeSeriesSets.put(entry.getKey(), filteredtimeSeriesSets);

		}
	}

	public static Set<ModifierType> getEnabledModifiers(SegmentNode topologyNode, RegionConfig regionConfig) {

		List<String> workflowModifierGroups;
		WorkflowDescriptor workflowDescriptor = topologyNode.getWorkflowDescriptor();
		// Without a workflow, an empty group list is passed to getEnabledModifierTypes.
		if (workflowDescriptor == WorkflowDescriptor.NONE) {
			workflowModifierGroups = Collections.emptyList();
		} else {
			workflowModifierGroups = workflowDescriptor.getEnabledModifierGroups();
		}
		return regionConfig.getModifierTypes().getEnabledModifierTypes(workflowModifierGroups);
	}

	/**
	 * This method check if a time series array from the plot display group can be
	 * linked with a modifier. The following steps will be taken for this: 1. Check
	 * if time series sets are available from the module instances configured in the
	 * workflow. 2. Check if time series sets are configured for the plot display
	 * groups which support the modifier. 3. Check if the given time series array
	 * matches with the time series set for the workflow. 4. Check if the given time
	 * series array matches with the time series set for the plot display groups.
	 * For example only the stage time series can be edited in a given plot but
	 * discharge time series could be loaded as well.
	 * 
	 * @param currentTime
	 * @param segmentNode
	 * @param originalTimeSeriesHeader
	 */
	public static ModifierType resolveModifier(DataStore dataStore, RegionConfig regionConfig, long currentTime, SegmentNode segmentNode,
			FewsTimeSeriesHeader originalTimeSeriesHeader, boolean hasUnitsUsed) {
		// Finds a time series modifier type that can edit the given array from a plot. The
		// candidates are the sets each type may edit in the node's plots. They are narrowed to the
		// header's location, parameter and module instance, and then the qualifiers and time step
		// must be equal. Because the map is a HashMap, it is not fixed which type wins when
		// several match.
		Map<String, TimeSeriesSets> tsDisplayGroupsTimeSeriesSets = new HashMap<>();

		retrieveTimeSeriesSetsFromPlots(dataStore, regionConfig, currentTime, segmentNode, tsDisplayGroupsTimeSeriesSets,
				regionConfig.getModifierTypes().getModifierTypesTimeSeriesFilters(), true, hasUnitsUsed);

		Set<ModifierType> enabledModifiers = getEnabledModifiers(segmentNode, regionConfig);
		for (Map.Entry<String, TimeSeriesSets> entry : tsDisplayGroupsTimeSeriesSets.entrySet()) {

			ModifierType modifierType = regionConfig.getModifierTypes().getModifierType(entry.getKey());
			// An empty set of enabled types means no restriction; otherwise types outside the set
			// are skipped.
			if (!enabledModifiers.isEmpty() && !enabledModifiers.contains(modifierType))
				continue;

			log.debug("Verify if modifier type " + modifierType.getId() + " can be applied to header " + originalTimeSeriesHeader);

			// Only time series types that allow editing in plots are considered.
			if (modifierType instanceof TimeSeriesModifierType) {
				if (((TimeSeriesModifierType) modifierType).isEditInPlots()) {
					TimeSeriesSets timeSeriesSets = entry.getValue();
					if (timeSeriesSets != null && !timeSeriesSets.isEmpty()) {
						log.debug("The following sets were found for segmentNode " + segmentNode);
						if (log.isDebugEnabled()) {
							for (int i = 0; i < timeSeriesSets.size(); i++) {
								log.debug(timeSeriesSets.get(i));
							}
						}

						timeSeriesSets = timeSeriesSets.createTimeSeriesSetPerLocation(originalTimeSeriesHeader.getLocation(), currentTime)
								.extractSubSets(originalTimeSeriesHeader.getParameter())
								.extractSubSets(originalTimeSeriesHeader.getModuleInstanceDescriptor());

						if (timeSeriesSets.isEmpty())
							log.debug("No applicable sets found with correct location, parameter and moduleinstance descriptor");

						// The first set matching both qualifier set and time step returns its type
						// at once.
						for (int i = 0; i < timeSeriesSets.size(); i++) {
							TimeSeriesSet set = timeSeriesSets.get(i);

							if (set.getQualifierSet().equals(originalTimeSeriesHeader.getQualifierSet())) {

								log.debug("Check for qualifier was successful");
								if (set.getTimeStep().equals(originalTimeSeriesHeader.getTimeStep())) {
									log.debug("applicable type found after checking time step");
									return modifierType;
								}
							}
						}
					} else {
						log.debug("No applicable sets for found!");
					}
				}
			}
		}
		log.debug("No applicable modifier found!");
		return null;
	}

	/**
	 * Fills the given map with the plot sets each type may edit. Any exception is logged, so the
	 * map may be left unchanged or only partly filled.
	 */
	public static void retrieveTimeSeriesSetsFromPlots(DataStore dataStore, RegionConfig regionConfig, long validTime, SegmentNode segmentNode,
			Map<String, TimeSeriesSets> tsDisplayGroupsTimeSeriesSets, Map<ModifierType, TimeSeriesFilters> everyModifierFilters, boolean timeSpecificResult,
			boolean hasUnitsUsed) {

		try {
			TimeSeriesSets tsDisplaysOtherDownstreamGroup = getDisplayGroupsTimeSeriesSets(segmentNode, dataStore, regionConfig, validTime, timeSpecificResult,
					hasUnitsUsed);
			getModifiableTimeSeriesSets(regionConfig, validTime, tsDisplayGroupsTimeSeriesSets, tsDisplaysOtherDownstreamGroup, everyModifierFilters);
		} catch (Exception e) {
			log.error(MESSAGES.getString("Error.retrieveModifiersForDisplayGroups"), e);
		}
	}

	/**
	 * Replaces each entry with the sets whose ensemble id is allowed for that type. A HashSet is
	 * used, so duplicates vanish and order is not kept. Only values of existing keys are replaced
	 * during the iteration.
	 */
	private static void filterResolvedTimeSeriesSetsForAllowedEnsembles(Map<String, TimeSeriesSets> timeSeriesPerModifer, ModifierTypes modifierTypes) {

		timeSeriesPerModifer.forEach((k, v) -> {

			Set<TimeSeriesSet> filtered = new HashSet<>();
			for (int i = 0; i < v.size(); i++) {
				TimeSeriesSet timeSeriesSet = v.get(i);
				String ensembleId = timeSeriesSet.getEnsembleSelection().getEnsembleId();
				if (modifierTypes.applyToEnsemble(modifierTypes.getModifierType(k), ensembleId)) {
					filtered.add(timeSeriesSet);
				}
			}
			timeSeriesPerModifer.put(k, new TimeSeriesSets(filtered));
		});

	}

	/**
	 * For each type that resolves in charts, the filtered plot sets are merged with any sets
	 * already stored for the type, and duplicates are removed. Other types are untouched apart
	 * from the final ensemble filter, which rewrites every entry in the map.
	 */
	public static void getModifiableTimeSeriesSets(RegionConfig regionConfig, long validTime, Map<String, TimeSeriesSets> tsDisplayGroupsTimeSeriesSets,
			TimeSeriesSets allTsDisplaysModifiableBySelectedNodes, Map<ModifierType, TimeSeriesFilters> filterPerModifierType) {
		for (ModifierType modifierType : regionConfig.getModifierTypes().getAllModifiers()) {
			if ((modifierType instanceof ResolveInChartProvider) && ((ResolveInChartProvider) modifierType).isResolveInChart()) {
				TimeSeriesSets timeSeriesSets = filterTimeSeriesSetsPlot(filterPerModifierType, allTsDisplaysModifiableBySelectedNodes, modifierType, validTime);

				TimeSeriesSets existingTimeSeries = tsDisplayGroupsTimeSeriesSets.get(modifierType.getId());

				HashSet<TimeSeriesSet> set = new HashSet<>();
				if (existingTimeSeries != null) {
					for (int i = 0; i < existingTimeSeries.size(); i++) {
						set.add(existingTimeSeries.get(i));
					}
				}
				for (int i = 0; i < timeSeriesSets.size(); i++) {
					set.add(timeSeriesSets.get(i));
				}

				timeSeriesSets = new TimeSeriesSets(set.toArray(new TimeSeriesSet[set.size()]));

				tsDisplayGroupsTimeSeriesSets.put(modifierType.getId(), timeSeriesSets);
			}
		}
		filterResolvedTimeSeriesSetsForAllowedEnsembles(tsDisplayGroupsTimeSeriesSets, regionConfig.getModifierTypes());
	}

	/**
	 * Adds a copy of the given template descriptor to the modifier descriptors.
	 * 
	 * @param descriptor               the what-if scenario of the new modifier
	 * @param systemActivityDescriptor the taskRun descriptor
	 * @param modifierDescriptor       the parent descriptor which was used to
	 *                                 create the new one
	 * @param startTime                the valid time of the modifier,
	 *                                 Long.MIN_VALUE for none
	 * @param validTime                the start of the period in which the
	 *                                 modifier must be applied
	 * @param endTime                  the end of the period in which the modifier
	 *                                 must be applied
	 * @param name                     the name of the modifier
	 * @return null if something went wrong
	 */
	public static ModifierDescriptor addModifierDescriptorFromTemplate(WhatIfScenarioDescriptor descriptor,int priority, DataStore dataStore,
			RegionConfig regionConfig, SystemActivityDescriptor systemActivityDescriptor, ModifierDescriptor modifierDescriptor,
			long startTime, long validTime, long endTime, String name, Properties properties) {
		ModifierDescriptor result = null;
		try {
			ModifierDescriptor parentModifierDescriptor = modifierDescriptor;
			// The clone keeps the template's type and other settings; only the fields set below
			// change.
			ModifierDescriptor clonedModifierDescriptor = new ModifierDescriptor(parentModifierDescriptor);
			clonedModifierDescriptor.setName(name);
			clonedModifierDescriptor.setUserDefinedDescriptions(properties);
			clonedModifierDescriptor.setEnabledPeriod(new Period(validTime, endTime));
			clonedModifierDescriptor.setWhatIfScenarioDescriptor(descriptor);
			clonedModifierDescriptor.setUserCreationTime(System.currentTimeMillis());
			
			// Long.MIN_VALUE as input is stored as Long.MAX_VALUE, which
			// propertyPanelValuesAreChangedByUser treats as "no valid time".
			if(startTime == Long.MIN_VALUE)
				clonedModifierDescriptor.setValidTime(Long.MAX_VALUE);
			else
				clonedModifierDescriptor.setValidTime(startTime);
			clonedModifierDescriptor.setPriority(priority);
			ModifierDescriptors modifierDescriptors = dataStore.getRuns().getModifierDescriptors();
			long expiryDuration = regionConfig.getModifierTypes().getExpiryTime(parentModifierDescriptor.getModType());
			ExtendedDataSource dataSource = dataStore.getDataSource();
			// Client mode means a data source exists and is not embedded. Only client mode with
			// auto commit stores the descriptor committed at level 5; every other case keeps it in
			// memory at level 98 until commitModifiers.
			boolean clientMode = dataSource != null && !dataSource.isEmbedded();
			int synchLevel;
			// committed (5) or only in memory (98)
			if (clientMode && regionConfig.getModifierTypes().isAutoCommit())
				synchLevel = 5;
			else
				synchLevel = 98;
			// The descriptor returned by the store is the result; a DataStoreException is logged
			// and null is returned, which addModifier turns into an exception.
			result = modifierDescriptors.add(systemActivityDescriptor, synchLevel, clonedModifierDescriptor, expiryDuration);

		} catch (DataStoreException e) {
			log.error(e.getMessage(), e);
		}
		return result;
	}

	public static void determinePreSelectedAndSelectableSegments(ModifierType modifierType, Config config, RegionConfig regionConfig,
			SegmentNode editableSegmentNode, DisplayParameterModifier displayParameterModifier, List<SegmentNode> preSelectedNodes,
			List<SegmentNode> selectedNodes) {
		// Candidates are the children of the editable node's group node, including the editable
		// node itself.
		SegmentNode groupNode = editableSegmentNode.getGroupNode();
		// Raw list of the module parameters that the modifier type requires, used to find
		// parameter files in each candidate's workflow.
		List requiredModuleParameters = ModuleParameterModifiersUtil.getRequiredModuleParameters(modifierType);

		String[] modAppliesToConfigFiles = displayParameterModifier.getModAppliesToConfigFiles();
		for (int i = 0; i < groupNode.getChildNodes().size(); i++) {
			SegmentNode candidate = groupNode.getChildNodes().get(i);
			ModuleConfigQuickScanner moduleConfigQuickScanner = config.getModuleConfigQuickScanner();
			WorkflowDescriptor workflowDescriptor = candidate.getWorkflowDescriptor();
			if (workflowDescriptor == WorkflowDescriptor.NONE)
				continue;

			List<ConfigFile> moduleParameterFiles;
			try {
				moduleParameterFiles = moduleConfigQuickScanner.getModuleParameterFiles(requiredModuleParameters, regionConfig, candidate.getProperties(),
						workflowDescriptor, candidate.getModuleInstanceDescriptors());
				if (moduleParameterFiles.isEmpty()) {
					continue;
				}
				// A candidate with matching parameter files becomes selectable. It is also
				// preselected when one of those files is already among the modifier's applies-to
				// files. A DataStoreException is logged and only that candidate is skipped.
				selectedNodes.add(groupNode.getChildNodes().get(i));
				if (isModified(moduleParameterFiles, modAppliesToConfigFiles)) {

					preSelectedNodes.add(candidate);
				}
			} catch (DataStoreException e) {
				log.error(e.getMessage(), e);
			}
		}
	}

	/**
	 * Fills the selectable and the preselected segments for the given modifier.
	 * 
	 * @param selectableNodes  receives the segments the modifier can be applied to
	 * @param preSelectedNodes receives the segments the modifier already applies to
	 * @return the time series sets per selectable segment for a time series
	 *         modifier, otherwise null
	 * @throws DataStoreException for an unknown modifier type
	 */
	public static Map<SegmentNode, TimeSeriesSets> determinePreSelectedAndSelectableSegments(List<SegmentNode> selectableNodes, List<SegmentNode> preSelectedNodes,
			SegmentNode editableSegmentNode, Modifier modifier, DataStore dataStore, RegionConfig regionConfig, long time, boolean overrule, boolean hasUnits) throws DataStoreException {
		// Dispatches on the modifier kind. Only time series modifiers return a map of sets per
		// selectable node. Parameter modifiers fill the lists and return null, and location
		// attribute and multiple-model modifiers leave the lists untouched.
		Map<SegmentNode, TimeSeriesSets> selectableSegmentsMap = null;
		if (modifier instanceof DisplayTimeSeriesModifier) {
			Map<SegmentNode, TimeSeriesSets> selectableSegments = determinePreSelectedAndSelectableSegments(dataStore, regionConfig, time, editableSegmentNode,
					(DisplayTimeSeriesModifier) modifier, preSelectedNodes, selectableNodes, overrule, hasUnits);
			selectableSegmentsMap = selectableSegments;
		} else if (modifier instanceof DisplayParameterModifier) {
			determinePreSelectedAndSelectableSegments(modifier.getModifierEditorType(), dataStore.getConfig(), regionConfig, editableSegmentNode,
					(DisplayParameterModifier) modifier, preSelectedNodes, selectableNodes);
		} else if (modifier instanceof DisplayLocationAttributeModifier || modifier instanceof DisplayParameterMultipleModelModifier) {
			// nothing to determine for these modifiers
		} else {
			throw new DataStoreException("Unknown modifier type found");
		}
		return selectableSegmentsMap;
	}

	public static Map<SegmentNode, TimeSeriesSets> determinePreSelectedAndSelectableSegments(DataStore dataStore, RegionConfig regionConfig, long readTime, SegmentNode editableSegmentNode,
			DisplayTimeSeriesModifier displayTimeSeriesModifier, List<SegmentNode> preSelectedSegments, List<SegmentNode> selectableSegments,
			boolean overrule, boolean hasUnits) {
		Map<SegmentNode, TimeSeriesSets> editableSegmentsMap = new HashMap<>();
		TimeSeriesSets originalTimeSeriesSets = displayTimeSeriesModifier.getTimeSeriesSets();
		// A modifier without sets returns an empty map and adds no nodes.
		if (originalTimeSeriesSets == null)
			return editableSegmentsMap;
		// In overrule mode, candidate sets are restricted to the modifier's own time step.
		TimeStep timeStepToRestrict = overrule ? displayTimeSeriesModifier.getTimeSeriesSets().getTimeStep() : null;
		Locations locationsForModifier = originalTimeSeriesSets.getLocations(readTime);
		SegmentNode groupNode = editableSegmentNode.getGroupNode();
		for (int i = 0; i < groupNode.getChildNodes().size(); i++) {
			SegmentNode candiadteSegment = groupNode.getChildNodes().get(i);

			Map<ModifierType, TimeSeriesFilters> everyModifierFilters = regionConfig.getModifierTypes().getModifierTypesTimeSeriesFilters();
			// The candidate's editable sets combine those resolved from its workflow and those
			// from its plots, both taken at readTime.
			Map<String, TimeSeriesSets> tsDisplayGroupsTimeSeriesSets = retrieveTimeSeriesSetsFromWorkflow(candiadteSegment, dataStore, regionConfig,
					everyModifierFilters, readTime);

			retrieveTimeSeriesSetsFromPlots(dataStore, regionConfig, readTime, candiadteSegment, tsDisplayGroupsTimeSeriesSets,
					everyModifierFilters, true, hasUnits);

			// Sets are looked up by the modifier descriptor's type id.
			TimeSeriesSets timeSeriesSetsForModType = tsDisplayGroupsTimeSeriesSets.get(displayTimeSeriesModifier.getModifierDescriptor().getModType());
			if (timeSeriesSetsForModType == null || timeSeriesSetsForModType.isEmpty())
				continue;
			// filter on the parameters of the modifier
			timeSeriesSetsForModType = timeSeriesSetsForModType.extractSubSets(displayTimeSeriesModifier.getTimeSeriesSets().getParameters());
			// filter out the time series sets which do not correspond with the given time
			// step
			// this is only necessary in overrule mode
			timeSeriesSetsForModType = timeStepToRestrict != null ? timeSeriesSetsForModType.extractSubSets(timeStepToRestrict) : timeSeriesSetsForModType;
			if (timeSeriesSetsForModType.isEmpty())
				continue;
			Locations locations = timeSeriesSetsForModType.getLocations(readTime);
			for (int j = 0; j < locations.size(); j++) {
				// A candidate is preselected once as soon as any of its locations is a location of
				// the modifier; selectable candidates are added whether or not they are
				// preselected.
				if (locationsForModifier.contains(locations.get(j))) {
					preSelectedSegments.add(candiadteSegment);
					break;
				}
			}
			selectableSegments.add(candiadteSegment);
			editableSegmentsMap.put(candiadteSegment, timeSeriesSetsForModType);
		}

		return editableSegmentsMap;
	}

	/**
	 * Gets the template locations per module parameter file for the given
	 * workflow.
	 */
	public static Map<ConfigFile, Locations> getTemplateLocations(Config config, RegionConfig regionConfig, Properties properties, WorkflowDescriptor workflowDescriptor, ModuleInstanceDescriptors moduleInstanceDescriptors) {
		// Without a workflow, an empty map is returned.
		if (workflowDescriptor == WorkflowDescriptor.NONE)
			return new HashMap<>();

		return config.getModuleConfigQuickScanner().getTemplateLocations(regionConfig, properties, workflowDescriptor , moduleInstanceDescriptors);
	}

	/**
	 * Gets all the parameter files which are modifiable by the editor types
	 * configured in the region config.
	 */
	public static Map<String, List<ConfigFile>> getModifiableModuleParameterFiles(Config config, RegionConfig regionConfig, Properties properties, WorkflowDescriptor workflowDescriptor, ModuleInstanceDescriptors moduleInstanceDescriptors) {
		Map<String, List<ConfigFile>> configFilesToReturn = new HashMap<>();

		if (workflowDescriptor == WorkflowDescriptor.NONE)
			return configFilesToReturn;

		// Only types with at least one modifiable file get an entry. A DataStoreException stops
		// the loop, so the types resolved so far are returned.
		String[] moduleParameterTypes = regionConfig.getModifierTypes().getModuleParameterModifiers();
		ModuleConfigQuickScanner moduleConfigQuickScanner = config.getModuleConfigQuickScanner();
		try {
			for (String type : moduleParameterTypes) {
				List parameters = ModuleParameterModifiersUtil.getRequiredModuleParameters(regionConfig.getModifierTypes().getModifierType(type));

				List<ConfigFile> moduleParameterFiles = moduleConfigQuickScanner.getModuleParameterFiles(parameters, regionConfig, properties, workflowDescriptor,moduleInstanceDescriptors);
				if (!moduleParameterFiles.isEmpty()) {
					configFilesToReturn.put(type, moduleParameterFiles);
				}
			}
		} catch (DataStoreException e) {
			log.error(e.getMessage(), e);
		}

		return configFilesToReturn;
	}

	/*
	 * ============================================== ================= TIME
	 * SERIES MODIFIERS ======================================
	 * =============================================
	 */

	public static DisplayTimeSeriesModifier createTimeSeriesModifierTemplate(ModifierType modifierType, long validTime, Period modifierPeriod,
			TimeSeriesSets originalTimeSeriesSets, long time) {
		// Builds an unsaved time series modifier for the given sets. The sets are narrowed to
		// their own module instances, unless they are rating curves, then split per location and
		// deduplicated. A name is derived from them and the descriptor is set up. The type's
		// default modifier is copied with the new period. Null or unsupported input throws or
		// returns null.
		if (modifierType == null)
			throw new IllegalArgumentException("type == null");

		if (originalTimeSeriesSets == null)
			throw new IllegalArgumentException("timeSeriesSets == null");

		Locations locationsForModifier = originalTimeSeriesSets.getLocations(time);
		ModuleInstanceDescriptors moduleInstanceDescriptors = originalTimeSeriesSets.getModuleInstanceDescriptors();

		if (log.isDebugEnabled())
			log.debug("Creating modifier " + modifierType.getId() + " for : " + getTimeSeriesSetsInfo(originalTimeSeriesSets, time));

		// Only keep the same module instances as the ones present in the original
		// timeSeriesSets.
		TimeSeriesSets originalTimeSeriesSetsWithOnlyTheRightModuleInstances = originalTimeSeriesSets;
		// Rating-curve sets skip the module instance restriction.
		if (originalTimeSeriesSets.getValueType() != TimeSeriesValueType.RATING_CURVE) {
			originalTimeSeriesSetsWithOnlyTheRightModuleInstances = originalTimeSeriesSets.extractSubSets(moduleInstanceDescriptors);
		}
		// filter out time series sets which does not have any node of the right location
		originalTimeSeriesSetsWithOnlyTheRightModuleInstances = originalTimeSeriesSetsWithOnlyTheRightModuleInstances.createTimeSeriesSetPerLocation(locationsForModifier,
				time);

		// Duplicates by containsTimeSeriesSet are removed, keeping the first one.
		ArrayList<TimeSeriesSet> copyModifier = new ArrayList<>();
		for (int i = 0; i < originalTimeSeriesSetsWithOnlyTheRightModuleInstances.size(); i++) {
			TimeSeriesSet timeSeriesSet = originalTimeSeriesSetsWithOnlyTheRightModuleInstances.get(i);
			if (!containsTimeSeriesSet(copyModifier, timeSeriesSet))
				copyModifier.add(timeSeriesSet);
		}
		TimeSeriesSets filteredTimeSeriesSets = new TimeSeriesSets(copyModifier);

		// The name comes from the sets before deduplication; see createModifierName for its
		// format.
		String name = createModifierName(originalTimeSeriesSetsWithOnlyTheRightModuleInstances, modifierType, time);

		final ModifierDescriptor modifierDescriptor = new ModifierDescriptor(modifierType);
		modifierDescriptor.setName(name);
		modifierDescriptor.setEnabledPeriod(modifierPeriod);
		modifierDescriptor.setValidTime(validTime);
		modifierDescriptor.setPriority(1);

		// A type whose default modifier is not a TimeSeriesModifier is a configuration the code
		// cannot handle, so it throws IllegalStateException.
		final Object defaultModifierObject = modifierType.getDefaultModifier();
		if (!(defaultModifierObject instanceof TimeSeriesModifier)) {
			throw new IllegalStateException("Programming error : defaultModifierObject should be an instance of TimeSeriesModifier !");
		}
		final TimeSeriesModifier defaultModifier = (TimeSeriesModifier) defaultModifierObject;

		// The defaultModifier might have been modified by the user, we need to keep the
		// initial settings but we must change the modifierPeriod only.
		// One exception is the RatingCurve : in that case you don't want to modify the
		// stages and the discharges.
		TimeSeriesModifier newTimeSeriesModifier;
		// Each supported subtype gets a new instance with the default's settings and the given
		// period, so the configured default object is never shared. An unsupported subtype is
		// logged and null is returned.
		if (defaultModifier instanceof TransformationTimeSeriesModifier) {
			final TransformationTimeSeriesModifier transformationTimeSeriesModifier = (TransformationTimeSeriesModifier) defaultModifier;
			newTimeSeriesModifier = new TransformationTimeSeriesModifier(modifierPeriod, transformationTimeSeriesModifier.getDelayMillis(),
					transformationTimeSeriesModifier.getMultiplier(), transformationTimeSeriesModifier.getDivider(), transformationTimeSeriesModifier.getIncrementer());
		} else if (defaultModifier instanceof ConstantValueTimeSeriesModifier) {
			final ConstantValueTimeSeriesModifier constantValueTimeSeriesModifier = (ConstantValueTimeSeriesModifier) defaultModifier;
			newTimeSeriesModifier = new ConstantValueTimeSeriesModifier(modifierPeriod, constantValueTimeSeriesModifier.getValue());
		} else if (defaultModifier instanceof QualityTimeSeriesModifier) {
			final QualityTimeSeriesModifier qualityTimeSeriesModifier = (QualityTimeSeriesModifier) defaultModifier;
			newTimeSeriesModifier = new QualityTimeSeriesModifier(modifierPeriod, qualityTimeSeriesModifier.getQuality());
		} else if (defaultModifier instanceof TransformationRatingCurveModifier) {
			final TransformationRatingCurveModifier transRatingCurveMod = (TransformationRatingCurveModifier) defaultModifier;
			newTimeSeriesModifier = new TransformationRatingCurveModifier(modifierPeriod, transRatingCurveMod.getMultiplier(), transRatingCurveMod.getIncrementer(),
					transRatingCurveMod.getStage(), transRatingCurveMod.getDischarge());
		} else if (defaultModifier instanceof TableRatingCurveModifier) {
			final TableRatingCurveModifier tableRatingCurveModifier = (TableRatingCurveModifier) defaultModifier;
			newTimeSeriesModifier = new TableRatingCurveModifier(modifierPeriod, tableRatingCurveModifier.getComment(), tableRatingCurveModifier.getStages(),
					tableRatingCurveModifier.getDischarges(), tableRatingCurveModifier.getFlags());
		} else {
			log.error(
					"Creating a TimeSeriesModifier for type " + modifierType.getId() + " and default modifier " + defaultModifier.getClass().getName() + " not supported yet !");
			return null;
		}
		return new DisplayTimeSeriesModifier(modifierDescriptor, modifierType, newTimeSeriesModifier, filteredTimeSeriesSets);
	}

	/**
	 * Describes how a rating curve is read for one location and qualifier set: an irregular time
	 * step, only the main ensemble member, no module instance and no parameter. The shared builder
	 * is passed in by the caller.
	 */
	public static TimeSeriesSet getReadRatingCurveTimeSeriesSet(Location location, QualifierSet qualifierSet, TimeSeriesSet.Builder builder) {
		RelativePeriod relativePeriod = new RelativePeriod(0L, 0L);
		return new TimeSeriesSet("", ModuleInstanceDescriptor.NONE, TimeSeriesValueType.RATING_CURVE, Parameter.NONE, Parameter.NONE, qualifierSet,
				LocationRelation.NONE, location, TimeSeriesType.EXTERNAL_HISTORICAL, IrregularTimeStep.INSTANCE, RelativePeriod.NEVER, TimeSpan.NONE, relativePeriod,
				0, RelativePeriod.NEVER, RelativePeriod.TO_ZERO, IrregularTimeStep.INSTANCE,
				TimeSeriesReadWriteMode.ADD_ORIGINALS, 315360000000L, TimeSeriesSet.getDefaultSyncLevel(TimeSeriesType.EXTERNAL_HISTORICAL),
				ReadTransformation.NONE, EnsembleSelection.ONLY_MAIN, -1, builder);
	}


	/**
	 * Builds one rating-curve read set for each location and qualifier pair found in the workflow.
	 * Qualifier.NONE maps to QualifierSet.NONE, and any other qualifier becomes a one-qualifier
	 * set. Without a workflow, or on a DataStoreException, the result is TimeSeriesSets.NONE.
	 */
	public static TimeSeriesSets getRatingCurvesTimeSeriesSets(DataStore dataStore, RegionConfig regionConfig, Properties properties, WorkflowDescriptor workflowDescriptor, ModuleInstanceDescriptors moduleInstanceDescriptors) {

		if (workflowDescriptor == WorkflowDescriptor.NONE)
			return TimeSeriesSets.NONE;
		ModuleConfigQuickScanner quickScanner = dataStore.getConfig().getModuleConfigQuickScanner();
		CompoundKey<Location, Qualifier>[] ratingCurves;
		try {
			ratingCurves = quickScanner.getRatingCurves(regionConfig, properties, workflowDescriptor,moduleInstanceDescriptors);
		} catch (DataStoreException e) {
			log.error(e.getMessage(), e);
			return TimeSeriesSets.NONE;

		}
		// One builder is created and shared by all sets built in the loop.
		TimeSeriesSet.Builder builder = regionConfig.getTimeSeriesSetBuilderFactory().create();
		TimeSeriesSet[] timeSeriesSets = new TimeSeriesSet[ratingCurves.length];
		for (int i = 0; i < ratingCurves.length; i++) {
			CompoundKey<Location, Qualifier> compoundKey = ratingCurves[i];
			TimeSeriesSet timeSeriesSet;
			if (compoundKey.getKey1() == Qualifier.NONE) {
				timeSeriesSet = getReadRatingCurveTimeSeriesSet(compoundKey.getKey0(), QualifierSet.NONE, builder);
			} else {
				QualifierSet qualifierSet = regionConfig.getQualifiers().getQualifierSet(new Qualifier[] { compoundKey.getKey1() });
				timeSeriesSet = getReadRatingCurveTimeSeriesSet(compoundKey.getKey0(), qualifierSet, builder);
			}
			timeSeriesSets[i] = timeSeriesSet;
		}
		return new TimeSeriesSets(timeSeriesSets);
	}

	/**
	 * When auto commit is required but disabled, the method returns false and changes nothing.
	 * Otherwise descriptors at level 97 (hidden, pending) and 98 (in memory) are moved to 5, and
	 * descriptors at any other level are left alone. Any exception returns false, possibly after
	 * the first update already took effect.
	 */
	public static boolean commitModifiers(final ModifierDescriptor[] modifierDescriptors, final DataStore dataStore, RegionConfig regionConfig,
			boolean requiresAutoCommit) {
		boolean autoCommit = regionConfig.getModifierTypes().isAutoCommit();
		if (requiresAutoCommit && !autoCommit)
			return false;

		ModifierDescriptor[] modifierDescriptorsInMemoryToBeDeleted = ModifierDescriptor.getBySyncLevel(modifierDescriptors, 97);
		ModifierDescriptor[] modifierDescriptorsInMemory = ModifierDescriptor.getBySyncLevel(modifierDescriptors, 98);

		Runs runs = dataStore.getRuns();
		try {
			runs.updateSynchLevel(modifierDescriptorsInMemoryToBeDeleted, 5);
			runs.updateSynchLevel(modifierDescriptorsInMemory, 5);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return false;
		}
		return true;
	}

	/**
	 * Logs each given descriptor as pending deletion, together with its id, task run, name and
	 * visibility.
	 */
	private static void logModifiersInMemoryInfo(ModifierDescriptor[] modifierDescriptors) {
		log.info("logging database info");

		for (ModifierDescriptor descriptor : modifierDescriptors) {
			log.info("Modifier id:" + descriptor.getModifierId() + " " + descriptor.getSystemActivityDescriptor() + " name:" + descriptor.getName() + " visible " + descriptor.isVisible()
					+ " is pending for deleting");
		}
	}

	/**
	 * Finds the ORIGINAL array that shares module instance, parameter and time step with the
	 * target, all compared by reference, and returns the first one. Every header, the target's
	 * included, must be a ModifierTimeSeriesHeader because of the casts. Null means no match.
	 */
	public static TimeSeriesArray findMatchingArray(final TimeSeriesArrays timeSeriesArrays, TimeSeriesArray targetTimeSeriesArray) {
		ModifierTimeSeriesHeader targetHeader = (ModifierTimeSeriesHeader) targetTimeSeriesArray.getHeader();
		for (int j = 0; j < timeSeriesArrays.size(); j++) {
			TimeSeriesArray m = timeSeriesArrays.get(j);
			ModifierTimeSeriesHeader orignalHeader = (ModifierTimeSeriesHeader) m.getHeader();
			if (orignalHeader.getType() == ModifierTimeSeriesHeader.Type.ORIGINAL
					&& orignalHeader.getModuleInstanceDescriptor() == targetHeader.getModuleInstanceDescriptor()
					&& orignalHeader.getParameter() == targetHeader.getParameter() && orignalHeader.getTimeStep() == targetHeader.getTimeStep())
				return m;
		}
		return null;
	}

	/*
	 * ============================================== ================= DATASTORE
	 * ======================================
	 * =============================================
	 */

	public static void deleteModifiers(ModifierDescriptor[] modifierDescriptors, DataStore dataStore, boolean isUndo) {
		// Descriptors at level 98 stay at 98 but become invisible. With isUndo, each of them that
		// replaced a committed modifier brings that committed descriptor back at level 5 and
		// visible. Every other descriptor becomes invisible at level 97, to be committed later.
		// Errors are logged rather than thrown.
		try {
			Runs runs = dataStore.getRuns();
			ModifierDescriptor[] deletedInMemoryDescriptors = ModifierDescriptor.getBySyncLevel(modifierDescriptors, 98);
			runs.updateSynchLevelAndVisible(deletedInMemoryDescriptors, 98, false);
			if (isUndo) {
				restoreOriginalCommittedModifier(runs, deletedInMemoryDescriptors);
			}
			// The remaining descriptors are picked by reference, so a copy of an in-memory
			// descriptor would be treated as one of the remaining ones.
			runs.updateSynchLevelAndVisible(ModifierDescriptor.clasz.newArrayFromWhere(modifierDescriptors, input -> !ObjectArrayUtils.containsReference(deletedInMemoryDescriptors, input)), 97, false);
			// The change event covers every given descriptor, not only the ones that changed
			// level.
			runs.getTimeSeriesBlobs().fireChangeEvent(modifierDescriptors);
		} catch (DataStoreException e) {
			log.error(e.getMessage(), e);
		}
	}

	/**
	 * 
	 * This methods calculates the difference between the current stored modifiers
	 * and the modifier descriptors which correspond to the frozen state ( the time
	 * when the last run of the segmentNodes took place). The in the frozen state newly
	 * added modifiers are deleted and for the deleted modifiers are made visible
	 * again.
	 * 
	 * @param currentMemoryDescriptors
	 * @param selectedNodes
	 * @param fewsEnvironment
	 * @param confirmMessage
	 * @throws DataStoreException
	 */
	public static void restoreModifiersFromPreviousRun(ModifierDescriptor[] currentMemoryDescriptors, ArrayList<SegmentNode> selectedNodes,
			FewsEnvironment fewsEnvironment, boolean confirmMessage) throws DataStoreException {
		// Brings the stored modifiers back to the state of the current memory descriptors.
		// Modifiers loaded for the selected nodes but missing from that state are deleted.
		// Descriptors in that state that are now invisible are recreated and restored. Nothing
		// happens when there is nothing to do or when the user declines the confirmation.
		if (selectedNodes == null)
			return;

		ModifiersNodeLoader nodeLoader = new ModifiersNodeLoader(fewsEnvironment);
		Set<Modifier> modifiersToRestore = new HashSet<>();
		for (SegmentNode segmentNode : selectedNodes) {
			// Loading a node fills the loader's modifiable sets, locations and template locations,
			// which are read right after.
			nodeLoader.load(segmentNode);
			Map<String, TimeSeriesSets> modifiableTimeSeries = nodeLoader.getModifiableTimeSeriesSets();
			Collections.addAll(modifiersToRestore,
					retrieveModifiersForTopologyNode(segmentNode, fewsEnvironment.getDataStore(), fewsEnvironment.getRegionConfig(), modifiableTimeSeries,
							nodeLoader.getModifiableLocations(), false, nodeLoader.getTemplateLocations(),fewsEnvironment.getSystemTime()));
		}

		Set<ModifierDescriptor> modifierDescriptorsToDelete = new HashSet<>();
		for (Modifier modifier : modifiersToRestore) {
			// A loaded modifier whose descriptor is not among the current memory descriptors is
			// deleted.
			if (!contains(currentMemoryDescriptors, modifier.getDescriptor()))
				modifierDescriptorsToDelete.add(modifier.getDescriptor());
		}

		Set<Modifier> modifiersToSaveToDatabase = new HashSet<>();
		for (ModifierDescriptor descriptor : currentMemoryDescriptors) {
			if (!descriptor.isVisible()) {
				ModifierType modifierType = fewsEnvironment.getRegionConfig().getModifierTypes().getModifierType(descriptor.getModType());
				// Recreation uses display units; a descriptor whose content cannot be found yields
				// null and is skipped.
				Modifier recreatedModifier = recreateModifierFromDescriptor(descriptor, fewsEnvironment.getDataStore(), fewsEnvironment.getRegionConfig(), modifierType, true,fewsEnvironment.getSystemTime());
				if (recreatedModifier != null)
					modifiersToSaveToDatabase.add(recreatedModifier);
			}
		}

		if (modifierDescriptorsToDelete.isEmpty() && modifiersToSaveToDatabase.isEmpty())
			return;

		if (confirmMessage) {
			String msg = MESSAGES.getString("Confirm.RestoreModifiersFromRun");
			int confirm = JOptionPanePlus.showConfirmDialog(WindowUtils.getContainingWindow(WindowUtils.findTopWindow()), msg, "", JOptionPane.YES_NO_OPTION);
			if (confirm != JOptionPane.YES_OPTION)
				return;
		}
		// Deleting runs first, then restoring, then a commit for each selected node.
		deleteModifiers(modifierDescriptorsToDelete.toArray(new ModifierDescriptor[modifierDescriptorsToDelete.size()]), fewsEnvironment.getDataStore(), false);
		restoreDeletedModifiers(modifiersToSaveToDatabase.toArray(new Modifier[modifiersToSaveToDatabase.size()]), fewsEnvironment);
		for (SegmentNode node : selectedNodes) {
			InteractiveForecastingUtil.commitModifiers(fewsEnvironment, node);

		}

	}

	/**
	 * In an SO session the stored descriptor is simply made visible again. In any other session
	 * the modifier is copied as a new modifier under the session's descriptor, without toggling
	 * its enabled state or owner.
	 */
	public static void restoreDeletedModifiers(final Modifier[] modifiersToRestore, FewsEnvironment fewsEnvironment) {
		for (Modifier modifier : modifiersToRestore) {
			if (fewsEnvironment.getSession().getType() == SystemActivityType.SO) {
				ModifierDescriptor[] modifierDescriptors = new ModifierDescriptor[] { modifier.getDescriptor() };
				makeModifiersVisible(modifierDescriptors, fewsEnvironment.getDataStore().getRuns());
			} else {
				copyModifier(modifier, false, fewsEnvironment.getDataStore(), fewsEnvironment.getRegionConfig(), fewsEnvironment.getSession(), fewsEnvironment.isDisplayUnitsUsed());
			}
		}

	}

	/**
	 * Linear search using descriptor equality rather than reference comparison.
	 */
	private static boolean contains(ModifierDescriptor[] currentMemoryDescriptors, ModifierDescriptor loadedDescriptor) {
		for (ModifierDescriptor currentMemoryDescriptor : currentMemoryDescriptors) {
			if (currentMemoryDescriptor.equals(loadedDescriptor))
				return true;
		}
		return false;
	}

	/**
	 * Collects the descriptors of the modifiers in order and delegates, so the same level rules
	 * apply.
	 */
	public static void deleteModifiers(DataStore dataStore, Modifier[] modifiers, boolean isUndo) {
		ModifierDescriptor[] descriptors = new ModifierDescriptor[modifiers.length];

		for (int i = 0; i < descriptors.length; i++) {
			if (log.isDebugEnabled())
				log.debug("Deleting modifier " + modifiers[i].getDescriptor());
			descriptors[i] = modifiers[i].getDescriptor();
		}
		deleteModifiers(descriptors, dataStore, isUndo);
	}

	private static void restoreOriginalCommittedModifier(Runs runs, ModifierDescriptor[] deletedModifierDescriptors) throws DataStoreException {
		for (ModifierDescriptor descriptor : deletedModifierDescriptors) {
			// Only descriptors that replaced a committed modifier have something to restore; that
			// modifier becomes committed and visible again.
			if (descriptor.getDescriptorOriginatingCommittedModifier() != null)
				runs.updateSynchLevelAndVisible(new ModifierDescriptor[] { descriptor.getDescriptorOriginatingCommittedModifier() }, 5,
						true);

		}
	}

	/**
	 * 
	 * @param fewsEnvironment
	 * @return false if auto commit is required but not enabled
	 */
	public static boolean uploadModifiers(FewsEnvironment fewsEnvironment, boolean requiresAutoCommit) {
		// Returns false only when auto commit is required but disabled; otherwise it returns true
		// and does nothing further.
		boolean autoCommit = fewsEnvironment.getRegionConfig().getModifierTypes().isAutoCommit();
		if (requiresAutoCommit && !autoCommit)
			return false;

		return true;
	}

	/**
	 * Null is returned when the file is null, when its text cannot be read (logged), or when the
	 * text does not pass validatePiModelParametersXmlText.
	 */
	public static String getPiModelParametersXmlText(ConfigFile configFile) {
		if (configFile == null)
			return null;

		String xmlText;
		try {
			xmlText = configFile.getText();
		} catch (DataStoreException e) {
			log.error("Cannot obtain default model parameters from the configFile " + configFile.getUrl(), e);
			return null;
		}

		if (!validatePiModelParametersXmlText(configFile.getUrl(), xmlText))
			return null;

		return xmlText;
	}

	public static DisplayParameterMultipleModelModifier createMultipleModelParameterModifierTemplate(ModifierType modifierType, long validTime, Period modifierPeriod,
			Map<ConfigFile, Location> configFiles, ConfigFile[] originalFiles, long defaultValidTime) {

		final ModifierDescriptor modifierDescriptor = new ModifierDescriptor(modifierType);
		modifierDescriptor.setPriority(1);
		modifierDescriptor.setEnabledPeriod(modifierPeriod);
		// Long.MIN_VALUE means no valid time was chosen, so the default valid time is used.
		if(validTime == Long.MIN_VALUE)
			modifierDescriptor.setValidTime(defaultValidTime);
		else
			modifierDescriptor.setValidTime(validTime);

		
		return new DisplayParameterMultipleModelModifier(modifierDescriptor, modifierType, originalFiles, configFiles);
	}

	public static DisplayParameterModifier createParameterModifierTemplate(ModifierType modifierType, long validTime, Period modifierPeriod, ConfigFile configFile, long defaultValidTime) {
		return createParameterModifierTemplate(modifierType, validTime, modifierPeriod, configFile, defaultValidTime, null);

	}

	/**
	 * A config file mapped to exactly one combined location gets that location as its template
	 * location. More than one location is logged and gives no template location. A file without an
	 * entry, or a null map, uses the constructor without a location.
	 */
	public static DisplayParameterModifier createParameterModifierTemplate(ModifierType modifierType, long validTime, Period modifierPeriod, ConfigFile configFile, long defaultValidTime,
			Map<ConfigFile, Locations> combinedLocations) {
		final ModifierDescriptor modifierDescriptor = new ModifierDescriptor(modifierType);
		// The modifier is named after the config file.
		modifierDescriptor.setName(configFile.getName());
		modifierDescriptor.setPriority(1);
		modifierDescriptor.setEnabledPeriod(modifierPeriod);
		if(validTime == Long.MIN_VALUE)
			modifierDescriptor.setValidTime(defaultValidTime);
		else
			modifierDescriptor.setValidTime(validTime);

		// a config file template location should always have a single location

		if (combinedLocations != null && combinedLocations.containsKey(configFile)) {
			Locations originalLocations = combinedLocations.get(configFile);
			if (originalLocations.size() > 1) {
				log.error("It is not allowed to modify a module parameter file with more than 1 template locations");
			}
			Location templateLocation = null;
			if (originalLocations.size() == 1)
				templateLocation = originalLocations.get(0);
			return new DisplayParameterModifier(templateLocation, modifierDescriptor, modifierType, configFile, null);

		}

		return new DisplayParameterModifier(modifierDescriptor, modifierType, configFile);
	}

	/**
	 * The schema location must point at a file whose base name equals pi_modelparameters.xsd,
	 * ignoring case; any other schema gives false before validation runs.
	 */
	public static boolean validatePiModelParametersXmlText(String filename, String xmlText) {
		final String schemaFileName = XmlUtils.getSchemaLocationString(xmlText);
		final String fileBasename = XmlUtils.getSchemaFileName(schemaFileName);
		if (!fileBasename.equalsIgnoreCase("pi_modelparameters.xsd"))
			return false;
		return validateXmlText(filename, xmlText);
	}

	/**
	 * Runtime exceptions from validation propagate to the caller, while checked exceptions are
	 * logged and give false.
	 */
	private static boolean validateXmlText(String filename, String xmlText) {
		try {
			XmlUtils.validate(filename, xmlText, CastorUtils.SCHEMA_FACTORY);
			return true;
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return false;
		}
	}

	/**
	 * The name is a prefix, an underscore, then the locations' short names joined by underscores.
	 * The prefix is the parameter id when the sets have exactly one real parameter; otherwise it
	 * is the type id in upper case. Example: parameter H at locations A and B gives "H_A_B"; two
	 * parameters with type id "abc" give "ABC_A_B".
	 */
	public static String createModifierName(TimeSeriesSets timeSeriesSets, ModifierType modifierType, long time) {
		StringBuilder builder = new StringBuilder(10);
		Parameters parameters = timeSeriesSets.getParameters();

		if ((parameters.size() == 1) && (parameters.get(0) != Parameter.NONE)) {
			builder.append(parameters.get(0).getId());
			builder.append('_');
		} else {
			builder.append(modifierType.getId().toUpperCase());
			builder.append('_');
		}

		Locations locations = timeSeriesSets.getLocations(time);
		int nrOfLocations = locations.size();
		for (int i = 0; i < nrOfLocations; i++) {
			builder.append(locations.get(i).getShortName());
			if (i < nrOfLocations - 1) {
				builder.append('_');
			}
		}
		return builder.toString();
	}

	/*
	 * ============================================== HELPER METHODS
	 * ======================================
	 * =============================================
	 */

	public static String getHeaderInfo(TimeSeriesHeader header) {
		// Short text for logs, for example "par=H loc=A".
		return "par=" + header.getParameterId() + " loc=" + header.getLocationId();
	}

	/**
	 * Debug text listing the parameters, locations at the given time and module instances of the
	 * sets.
	 */
	private static String getTimeSeriesSetsInfo(TimeSeriesSets timeSeriesSets, long time) {
		StringBuilder builder = new StringBuilder(100);
		Parameters parameters = timeSeriesSets.getParameters();
		Locations locations = timeSeriesSets.getLocations(time);
		ModuleInstanceDescriptors moduleInstanceDescriptors = timeSeriesSets.getModuleInstanceDescriptors();
		builder.append("  parameters: " + parameters);
		builder.append("    locations: " + locations);
		builder.append("    moduleInstances: " + moduleInstanceDescriptors);
		return builder.toString();
	}

	/**
	 * Returns modified clones of those arrays that have a time series modifier in the parent
	 * modifier. Arrays without one are left out of the result, so its size can be smaller than the
	 * input's. The input arrays are not changed.
	 */
	public static TimeSeriesArrays applyModifiers(DisplayTimeSeriesModifier parentModifier,TimeSeriesArrays arrays) {
		
		ArrayList<TimeSeriesArray> resultToReturn = new ArrayList<>();
		int size = arrays.size();
		for (int i = 0; i < size; i++) {
			TimeSeriesArray timeSeriesArray = arrays.get(i);
			FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();
			
			TimeSeriesSet firstSet = header.getTimeSeriesSet();
			// The modifier is looked up by the array's own set and ensemble member, so each member
			// gets the modifier stored for it.
			TimeSeriesModifier modifier = parentModifier.getTimeSeriesModifier(firstSet, header.getEnsembleMember());
			if (modifier == null)
				continue;

			if (!FewsTimeSeriesHeader.class.isAssignableFrom(timeSeriesArray.getHeader().getClass()))
				continue;

			TimeSeriesSet otherSet = ((FewsTimeSeriesHeader) timeSeriesArray.getHeader()).getTimeSeriesSet();
			boolean sameParameters = firstSet.getParameter().equals(otherSet.getParameter());
			if (!sameParameters)
				continue;
			
			long end = parentModifier.getModifierPeriod().getEndTime();
			boolean sameLocations = firstSet.getOriginalLocations(end).equals(otherSet.getOriginalLocations(end));
			if (!sameLocations)
				continue;

			boolean sameConstraints =  otherSet.getQualifierSet().equals(firstSet.getQualifierSet());
			if (!sameConstraints)
				continue;
			
			// The array's time step must equal its set's time step, otherwise the array is
			// skipped.
			boolean sameStep = timeSeriesArray.getTimeStep().equals(firstSet.getTimeStep());
			if (!sameStep)
				continue;
			
			resultToReturn.add(applyModifier(modifier, timeSeriesArray));
		}
		return new TimeSeriesArrays(resultToReturn.toArray(new TimeSeriesArray[resultToReturn.size()]));
	}

    /**
     * Works on a clone so the caller's array keeps its original values; the modifier is applied
     * over its own period.
     */
    private static TimeSeriesArray applyModifier(TimeSeriesModifier modifier, TimeSeriesArray timeSeriesArray) {
        TimeSeriesArray originalArray = timeSeriesArray.clone();
	    modifier.applyTo(originalArray, modifier.getPeriod(), modifier.getPeriod().getEndTime());
	    return originalArray;
    }

    /**
     * Returns the view sets split per location of the modifier's sets. When the view has no sets,
     * or none at those locations, the modifier's own sets are returned instead. Null modifier sets
     * throw.
     */
    private static TimeSeriesSets addMissingTimeSeriesSets(TimeSeriesSets modifierTimeSeriesSets, TimeSeriesSets viewTimeSeriesSets, long readTime) {
		if (modifierTimeSeriesSets == null)
			throw new IllegalArgumentException("modifierSets == null");
		assert (!modifierTimeSeriesSets.isEmpty());

		if (viewTimeSeriesSets == null || viewTimeSeriesSets.isEmpty())
			return modifierTimeSeriesSets;

		viewTimeSeriesSets = viewTimeSeriesSets.createTimeSeriesSetPerLocation(modifierTimeSeriesSets.getLocations(readTime), readTime);
		if (viewTimeSeriesSets.isEmpty())
			return modifierTimeSeriesSets;
		else
			return viewTimeSeriesSets;

	}

	/*
	 * ============================================== TIME SERIES MODIFIERS UTILS
	 * ============================================== =============================================
	 */

	public static ArrayList<Modifier> getTimeSeriesModifiers(TimeSeriesSets timeSeriesSets, DataStore dataStore, RegionConfig regionConfig,
			boolean loadAll, ModifierDescriptor descriptorToSkip, boolean hasUnits, long currentMemoryTime) throws DataStoreException {
		// Same search without restricting to one modifier type.
		return getTimeSeriesModifiers(timeSeriesSets, dataStore, regionConfig, loadAll, descriptorToSkip, hasUnits, currentMemoryTime, null);
	}

	/**
	 * Gets the modifiers for a topology node used in the modifier chart.
	 *
	 * @param timeSeriesSets        the time series sets
	 * @param loadAll               retrieve also modifiers which are hidden
	 * @param modifierDescriptor    this modifier descriptor is retrieved even if
	 *                              it is hidden
	 * @param onlyForModifierType   only return the modifier which are matching the
	 *                              type.
	 * @return return a list of all available time series modifiers which can be
	 *         displayed in the gui.
	 * @throws DataStoreException
	 */
	public static ArrayList<Modifier> getTimeSeriesModifiers(final TimeSeriesSets timeSeriesSets, DataStore dataStore, RegionConfig regionConfig,
			boolean loadAll, ModifierDescriptor modifierDescriptor, boolean hasUnits, long currentMemoryTime, ModifierType onlyForModifierType) throws DataStoreException {

		// Finds the stored time series modifiers for the given sets, one display modifier per
		// descriptor. The sets are split per location at currentMemoryTime and looked up one by
		// one. Each ensemble member entry adds its modifier together with a set narrowed to that
		// member. Hidden descriptors are skipped unless loadAll is set or the descriptor is the
		// one to keep, unknown types are logged and skipped, and other types are dropped when
		// onlyForModifierType is set.
		TimeSeriesSets validTimeSeriesSets = timeSeriesSets.createTimeSeriesSetPerLocation(currentMemoryTime);
		Map<ModifierDescriptor, DisplayTimeSeriesModifier> resultModifierMap = new HashMap<>();
		for (int i = 0; i < validTimeSeriesSets.size(); i++) {

			TimeSeriesSet set = validTimeSeriesSets.get(i);
			// Now get the time series modifiers for each time series sets.
			// This must be done as each modifier is applied to a single time series set.
			// When displaying it is not known to which time series the modifier is applied.
			// The only thing which is known is the ensemble id

			TimeSeriesView timeSeriesView = dataStore.createTimeSeriesView(regionConfig, currentMemoryTime);
			// A fresh view is created for each set, with the display-units flag applied before
			// reading.
			timeSeriesView.setDisplayUnitsUsed(hasUnits);
			MultiHashMap<ModifierDescriptor, EnsembleMember, TimeSeriesModifier> shortTimeSeriesModifierMap = timeSeriesView.getTimeSeriesModifiers(new TimeSeriesSets(set));

			for (ModifierDescriptor descriptor : shortTimeSeriesModifierMap.keySet()) {
				// The skip test compares modifierDescriptor by reference, like the other loaders.
				if (!loadAll && (descriptor != modifierDescriptor && !descriptor.isVisible()))
					continue;

				ModifierType modifierType = regionConfig.getModifierTypes().getModifierType(descriptor.getModType());

				if (modifierType == null) {
					log.warn("Unknown modifier type " + descriptor.getName());
					continue;
				}

				// The type filter compares type objects by reference.
				if (onlyForModifierType != null && onlyForModifierType != modifierType)
					continue;
				Iterator<Box<EnsembleMember, TimeSeriesModifier>> ensembleMap = shortTimeSeriesModifierMap.iterator(descriptor);

				while (ensembleMap.hasNext()) {
					Box<EnsembleMember, TimeSeriesModifier> box = ensembleMap.next();
					TimeSeriesModifier modifier = box.getObject1();

					// the modifier is not attached to the ensembleSelection only the single ensemble
					// members so
					// a new one should be created.
					TimeSeriesSet singleEnsembleTimeSeriesSet = set.createForEnsembleSelection(box.getObject0().toSelection());
					// A later entry for a descriptor already seen replaces its display modifier
					// with one holding all modifiers so far plus the new one. The set list grows
					// in the same order, so the i-th modifier stays paired with the i-th set.
					if (resultModifierMap.containsKey(descriptor)) {
						DisplayTimeSeriesModifier existingModifier = resultModifierMap.get(descriptor);
						// A member set already held by the descriptor is skipped.
						if (existingModifier.getTimeSeriesSets().contains(singleEnsembleTimeSeriesSet))
							continue;
						// TODO : fix the corner case that the timeseriesmodifier is applied to the same timeseriesset.
						TimeSeriesModifier[] updatedTimeSeriesModifiers = TimeSeriesModifier.clasz
								.join(existingModifier.getTimeSeriesModifiers(), new TimeSeriesModifier[] { modifier });
						TimeSeriesSet[] updatedTimeSeriesSets = createTimeSeriesSetArray(singleEnsembleTimeSeriesSet, existingModifier);
						resultModifierMap.put(descriptor,
								new DisplayTimeSeriesModifier(descriptor, modifierType, updatedTimeSeriesModifiers, new TimeSeriesSets(updatedTimeSeriesSets)));

					} else {
						resultModifierMap.put(descriptor,
								new DisplayTimeSeriesModifier(descriptor, modifierType, modifier, new TimeSeriesSets(singleEnsembleTimeSeriesSet)));
					}
				}

			}
		}

		// The order of the result follows the HashMap iteration, so callers sort it themselves
		// (retrieveModifiersForTopologyNode sorts newest first).
		ArrayList<Modifier> result = new ArrayList<>();

		for (Map.Entry<ModifierDescriptor, DisplayTimeSeriesModifier> entry : resultModifierMap.entrySet()) {
			DisplayTimeSeriesModifier m = entry.getValue();
			m.setLoadedTimeSeriesSetsOutSideSegment(false);
			result.add(m);
		}
		return result;
	}

	/**
	 * Returns a new array with the modifier's sets in order and the given set appended last.
	 */
	private static TimeSeriesSet[] createTimeSeriesSetArray(TimeSeriesSet singleEnsembleTimeSeriesSet, DisplayTimeSeriesModifier displayTimeSeriesModifier) {

		TimeSeriesSet[] timeSeriesSets = new TimeSeriesSet[displayTimeSeriesModifier.getTimeSeriesSets().size() + 1];
		TimeSeriesSets originalSets = displayTimeSeriesModifier.getTimeSeriesSets();
		for (int j = 0; j < timeSeriesSets.length - 1; j++) {
			timeSeriesSets[j] = originalSets.get(j);
		}
		timeSeriesSets[timeSeriesSets.length - 1] = singleEnsembleTimeSeriesSet;
		return timeSeriesSets;
	}

	/**
	 * Resolves, for each modifier type with filters, the sets its filters select in the workflow
	 * at timeZeroMillis. Types that do not implement ResolveInWorkflowProvider resolve by default.
	 * Types that opt out, or that find nothing, get no entry. A null workflow throws.
	 */
	private static Map<String, TimeSeriesSets> getModifiersTimeSeriesSets(DataStore dataStore, RegionConfig regionConfig,
			Map<ModifierType, TimeSeriesFilters> filtersPerModifier, long timeZeroMillis, Properties properties, WorkflowDescriptor workflowDescriptor, ModuleInstanceDescriptors moduleInstanceDescriptors) throws DataStoreException {
		if (workflowDescriptor == null)
			throw new IllegalArgumentException("workflowDescriptor == null");
		ModuleConfigQuickScanner moduleConfigQuickScanner = dataStore.getConfig().getModuleConfigQuickScanner();

		Map<String, TimeSeriesSets> timeSeriesSetsForTimeSeriesModifiers = new HashMap<>();
		for (Map.Entry<ModifierType, TimeSeriesFilters> entry : filtersPerModifier.entrySet()) {
			boolean resolveInWorkFlow = true;
			final ModifierType type = entry.getKey();
			if (type instanceof ResolveInWorkflowProvider)
				resolveInWorkFlow = ((ResolveInWorkflowProvider) type).resolveInWorkflow();
			if (!resolveInWorkFlow)
				continue;

			final TimeSeriesSets modifiableTimeSeriesSets = moduleConfigQuickScanner.getTimeSeriesSets(entry.getValue(), Period.create(timeZeroMillis), regionConfig, properties,
					workflowDescriptor, moduleInstanceDescriptors);
			if (modifiableTimeSeriesSets == TimeSeriesSets.NONE || modifiableTimeSeriesSets.isEmpty())
				continue;
			timeSeriesSetsForTimeSeriesModifiers.put(entry.getKey().getId(), modifiableTimeSeriesSets);

		}
		return timeSeriesSetsForTimeSeriesModifiers;
	}

	private static TimeSeriesSets getDisplayGroupsTimeSeriesSets(SegmentNode segmentNode, DataStore dataStore, RegionConfig regionConfig, long time,
			boolean combineWithSetsFilteredByWorkflow, boolean displayTimeUnits) throws DataStoreException {

		// A NONE node has no display groups, so the result is TimeSeriesSets.NONE.
		if (segmentNode == SegmentNode.NONE)
			return TimeSeriesSets.NONE;

		DisplayGroups viewEnvironment = DisplayGroups.getInstance(dataStore, regionConfig, time, displayTimeUnits);

		// Sets of every scalar and sample display linked to the node.
		TimeSeriesSets allOtherDownstreamTSDisplayGroups = viewEnvironment.getScalarsAndSamplesForTopologyNode(segmentNode);

		// from all the timeSeriesSets for the plot and display groups only take those
		// which are filtered by the available parameter configs in the workflow
		if ((segmentNode.getWorkflowDescriptor() == WorkflowDescriptor.NONE) || !combineWithSetsFilteredByWorkflow)
			return allOtherDownstreamTSDisplayGroups;
		// When the node has a workflow and combining is requested, the display sets are turned
		// into filters for the single instant time and resolved again against the workflow. Only
		// sets that the workflow's configuration produces are returned.
		Period period = new Period(time, time);

		TimeSeriesFilters timeSeriesFilters = allOtherDownstreamTSDisplayGroups.getScalarsAndSamples().toFilters(period);

		return dataStore.getConfig().getModuleConfigQuickScanner().getTimeSeriesSets(timeSeriesFilters, period, regionConfig, segmentNode.getProperties(), segmentNode.getWorkflowDescriptor(),
				segmentNode.getModuleInstanceDescriptors());
	}

	/*
	 * ============================================== MODULEPARAMETER MODIFIERS UTILS
	 * ============================================== =============================================
	 */

	/**
	 * Gets the config files that are modifiable by the next modifier.
	 *
	 * @param timeSeriesSets            time series sets used to determine the
	 *                                  template files
	 * @param moduleInstanceDescriptors 
	 * @return the available module config files
	 */
	public static ConfigFile[] getModuleParameterFiles(DataStore dataStore, RegionConfig regionConfig, long time, TimeSeriesSets timeSeriesSets, Properties properties,
			WorkflowDescriptor workflowDescriptor, ModuleInstanceDescriptors moduleInstanceDescriptors) {
		// Finds the general adapter module parameter files for the given sets. First the workflow
		// config files that the sets' filters select at time are found, then each one's general
		// adapter parameter file, with duplicates and nulls dropped. No match, or any
		// DataStoreException, gives an empty array; the no-match case is logged with the
		// locations, parameters and module instances.
		if (timeSeriesSets == null)
			throw new IllegalArgumentException("sets == null");
		if (workflowDescriptor == null)
			throw new IllegalArgumentException("workflowDescriptor == null");

		ModuleConfigQuickScanner moduleConfigQuickScanner = dataStore.getConfig().getModuleConfigQuickScanner();

		// note : the timeSeriesSets are the filtered sets (not those of the modifier !)
		ConfigFile[] configFilesList;
		try {
			Period period = new Period(time, time);
			configFilesList = moduleConfigQuickScanner.getConfigFiles(timeSeriesSets.toFilters(period), period, regionConfig, properties,
					workflowDescriptor, moduleInstanceDescriptors);
		} catch (DataStoreException e) {
			log.error(e.getMessage(), e);
			return ConfigFile.clasz.emptyArray();
		}
		if (configFilesList.length == 0) {
			log.error("No GA moduleConfigFile(s) found in the workflow-tree starting with workflow " + workflowDescriptor.getId() + ", for locations " + timeSeriesSets.getLocations(time)
					+ ",  parameters " + timeSeriesSets.getParameters() + ",  moduleInst " + timeSeriesSets.getModuleInstanceDescriptors());
			return ConfigFile.clasz.emptyArray();
		}

		Set<ConfigFile> result = new HashSet<>(configFilesList.length);
		try {
			for (ConfigFile configFile : configFilesList) {
				ConfigFile generalAdapterFile = moduleConfigQuickScanner.getGeneralAdapterModuleParameterFile(configFile, regionConfig, properties,
						workflowDescriptor, moduleInstanceDescriptors);
				if ((generalAdapterFile != null) && !result.contains(generalAdapterFile))
					result.add(generalAdapterFile);
			}
		} catch (DataStoreException e) {
			log.error(e.getMessage(), e);
			return ConfigFile.clasz.emptyArray();
		}
		return ConfigFile.clasz.newArrayFrom(result);
	}

	public static ArrayList<String> getConfigFileNameWhichAreEditableByMod(ModuleConfigQuickScanner moduleConfigQuickScanner, Modifier parentModifier, RegionConfig regionConfig, Properties properties, WorkflowDescriptor workflowDescriptor, ModuleInstanceDescriptors moduleInstanceDescriptors) throws DataStoreException {
		List<ConfigFile> moduleParameterFiles = moduleConfigQuickScanner.getModuleParameterFiles(ModuleParameterModifiersUtil.getRequiredModuleParameters(parentModifier.getModifierEditorType()), regionConfig,
				properties, workflowDescriptor,moduleInstanceDescriptors);
		// Maps the parameter files found for the modifier type's required module parameters to
		// their names.
		return moduleParameterFiles.stream().map(ConfigFile::getName).collect(Collectors.toCollection(ArrayList::new));
	}

	public static ConfigFile[] getModuleParametersConfigFilesForSegment(final SegmentNode segmentNode, Config config, RegionConfig regionConfig) throws DataStoreException {
		// A node without a workflow has no parameter files.
		if (segmentNode.getWorkflowDescriptor() == WorkflowDescriptor.NONE)
			return ConfigFile.clasz.emptyArray();
		WorkflowDescriptor workflowDescriptor = segmentNode.getWorkflowDescriptor();
		ModuleConfigQuickScanner moduleConfigQuickScanner = config.getModuleConfigQuickScanner();
		List<ConfigFile> configFiles = new ArrayList<>();
		// A leaf uses its own workflow. A group node collects the files of each child that has a
		// workflow, skipping null lists and keeping files that several children share as
		// duplicates.
		if (segmentNode == SegmentNode.NONE || segmentNode.isLeaf()) {
			configFiles = moduleConfigQuickScanner.getModuleParameterFiles(regionConfig, segmentNode.getProperties(), workflowDescriptor,segmentNode.getModuleInstanceDescriptors());
		} else {
			for (SegmentNode node : segmentNode.getChildNodes()) {
				WorkflowDescriptor workflow = node.getWorkflowDescriptor();
				if (workflow == WorkflowDescriptor.NONE)
					continue;
				List<ConfigFile> moduleParameterFiles = moduleConfigQuickScanner.getModuleParameterFiles(regionConfig, node.getProperties(), workflow, node.getModuleInstanceDescriptors());
				if (moduleParameterFiles == null)
					continue;

				configFiles.addAll(moduleParameterFiles);
			}
		}
		return configFiles.toArray(new ConfigFile[configFiles.size()]);
	}

	public static List<ModuleParameterModifier> getEnabledGroups(TaskRunDescriptor taskRunDescriptor, DataStore dataStore,
			RegionConfig regionConfig, ConfigFile configFile) {
		// The workflow is found through the task run's workflow id; an unknown id gives an empty
		// list.
		WorkflowDescriptor workflowDescriptor = regionConfig.getWorkflowDescriptors()
				.get(taskRunDescriptor.getTaskDescriptor().getWorkflowId());
		if (workflowDescriptor == null)
			return Collections.emptyList();
		List<String> groupIds = workflowDescriptor.getEnabledModifierGroups();
		Set<String> types = regionConfig.getModifierTypes().enabledModifiersIds(groupIds);

		// Returns the stored parameter modifiers of the config file whose types are enabled by the
		// workflow's modifier groups.
		return dataStore.getRuns().getModuleParameterModifiers().getEnabled(configFile.getName(), types, null);
	}

	/*
	 * ============================================== COPY MODIFIERS
	 * ============================================== =============================================
	 */

	/**
	 * Copies the given modifier by storing a new descriptor and a copy of the
	 * content of the modifier.
	 * 
	 * @param changeItemsToOpositeValue sets the current user and toggles the
	 *                                  enabled state of the copy
	 * @param originalTaskRunDescriptor the taskRunDescriptor which originally
	 *                                  created the modifier
	 * @param hasUnitsUsed              should the time series array be converted to the
	 *                                  display units
	 */
	public static ModifierDescriptor copyModifier(Modifier modifier,boolean changeItemsToOpositeValue, DataStore dataStore, RegionConfig regionConfig, SystemActivityDescriptor originalTaskRunDescriptor, boolean hasUnitsUsed) {

		// Stores a copy of a modifier under a new descriptor that always starts at level 98, then
		// copies the content for each matching modifier kind. The kind checks are independent, so
		// a modifier that passes more than one instanceof test is copied by each matching branch.
		// Returns the stored descriptor.
		ModifierDescriptor originalDescriptor = modifier.getDescriptor();
		ModifierDescriptor newModifier = createNewDescriptor(modifier,changeItemsToOpositeValue,originalDescriptor);
		
		ModifierDescriptor savedNewModifierDescriptor = addNewDescriptorToDataStore(dataStore, regionConfig, originalTaskRunDescriptor, newModifier);
		if (modifier instanceof DisplayParameterMultipleModelModifier) {
			createCopyOfMultipleModelParameterModifier(modifier, dataStore, regionConfig, originalDescriptor, savedNewModifierDescriptor);
		}

		if (modifier instanceof DisplayTimeSeriesModifier) {
			createCopyOfDisplayTimeSeriesModifier((DisplayTimeSeriesModifier) modifier, dataStore, regionConfig, hasUnitsUsed, savedNewModifierDescriptor);
		}

		if (modifier instanceof DisplayParameterModifier) {
			createCopyOfDisplayParameterModifier((DisplayParameterModifier) modifier, dataStore, savedNewModifierDescriptor);
		}
		if (modifier instanceof DisplayLocationAttributeModifier) {
			createCopyOfLocationAttributeModifier((DisplayLocationAttributeModifier) modifier, dataStore, savedNewModifierDescriptor);
		}
		return savedNewModifierDescriptor;

	}

	/**
	 * The copy always starts in memory at level 98, whatever the auto commit setting, with the
	 * type's expiry time. A DataStoreException is rethrown unchecked.
	 */
	private static ModifierDescriptor addNewDescriptorToDataStore(DataStore dataStore, RegionConfig regionConfig, SystemActivityDescriptor originalTaskRunDescriptor, ModifierDescriptor newModifier) {
		ModifierDescriptors modifierDescriptors = dataStore.getRuns().getModifierDescriptors();
		ModifierDescriptor savedNewModifierDescriptor;
		try {
			savedNewModifierDescriptor = modifierDescriptors.add(originalTaskRunDescriptor, 98, newModifier, regionConfig.getModifierTypes().getExpiryTime(newModifier.getModType()));
		} catch (DataStoreException e) {
			throw new RuntimeException(e);
		}
		return savedNewModifierDescriptor;
	}

	private static ModifierDescriptor createNewDescriptor(Modifier modifier, boolean changeItemsToOpositeValue, ModifierDescriptor originalDescriptor) {

		// The copy keeps the original's settings unless the flag asks for changes.
		ModifierDescriptor newModifier = new ModifierDescriptor(originalDescriptor);
		if (changeItemsToOpositeValue) {
			// The current user's display name is shortened by TextUtils.leftUtf to 30 before it is
			// stored as the owner.
			newModifier.setUserId(TextUtils.leftUtf(SystemUtils.getUserDisplayName(), 30));
			// The enabled state is flipped and the original's creation time is kept.
			newModifier.setEnabled(!originalDescriptor.isEnabled());
			newModifier.setUserCreationTime(modifier.getDescriptor().getUserCreationTime());
		}
		return newModifier;
	}

	private static void createCopyOfMultipleModelParameterModifier(Modifier modifier, DataStore dataStore, RegionConfig regionConfig, ModifierDescriptor originalModifierDescriptor, ModifierDescriptor savedModifierDescriptor) {
		MultipleModelParameterModifierType multipleModelParameterModifierType = (MultipleModelParameterModifierType) modifier.getModifierEditorType();
		DisplayParameterMultipleModelModifier multipleModel = (DisplayParameterMultipleModelModifier) modifier;
		// Holds the names of the original config files, which are stored as the modifier's
		// applies-to list.
		String[] moduleInstanceDescriptors = new String[multipleModel.getOriginalConfigFiles().length];
		for (int i = 0; i < moduleInstanceDescriptors.length; i++) {
			moduleInstanceDescriptors[i] = multipleModel.getOriginalConfigFiles()[i].getName();
		}
		// When the type uses attribute modifiers, each stored attribute value is copied under the
		// new descriptor according to its definition type, and a failed copy is logged and
		// skipped. Otherwise the parameter XMLs are copied for all original files in one call.
		if (multipleModelParameterModifierType.getMultipleModuleParameterModifierConfig().isUseAttributeModifiers()) {
			AttributeModifier[] attributeModifiers = dataStore.getRuns().getAttributeModifiers().get(originalModifierDescriptor);
			for (AttributeModifier attributeModifier : attributeModifiers) {
				AttributeDef definition = regionConfig.getAttributeDefs().get(attributeModifier.getAttributeId());
				Location location = regionConfig.getLocations().get(attributeModifier.getLocationId());
				try {
					if (definition.getType() == AttributeDef.Type.NUMBER)
						dataStore.getRuns().getAttributeModifiers().add(savedModifierDescriptor, location, definition, attributeModifier.getNumber());
					if (definition.getType() == AttributeDef.Type.TEXT)
						dataStore.getRuns().getAttributeModifiers().add(savedModifierDescriptor, location, definition, attributeModifier.getText());

					if (definition.getType() == AttributeDef.Type.BOOLEAN)
						dataStore.getRuns().getAttributeModifiers().add(savedModifierDescriptor, location, definition, attributeModifier.getBoolean().booleanValue());

				} catch (DataStoreException e) {
					log.error("An error occurred during the copying of modifier:" + originalModifierDescriptor, e);
				}
			}
		} else {
			dataStore.getRuns().getModuleParameterModifiers().add(savedModifierDescriptor, moduleInstanceDescriptors, multipleModel.getParameterXmls());

		}
	}

	private static void createCopyOfDisplayTimeSeriesModifier(DisplayTimeSeriesModifier originalModifier, DataStore dataStore, RegionConfig regionConfig, boolean hasUnitsUsed,
			ModifierDescriptor newModifier) {
		DisplayTimeSeriesModifier displayTimeSeriesModifier = originalModifier;

		// A modifier with several time series modifiers is copied pair by pair; one with a single
		// modifier is stored with all its sets in one call.
		if (displayTimeSeriesModifier.hasMultipleModifiers()) {
			copyMultipleModifiers(displayTimeSeriesModifier, newModifier, dataStore, regionConfig, hasUnitsUsed);
		} else {
			ModifiersCreationUtil.addTimeSeriesModifier(newModifier, displayTimeSeriesModifier.getFirstTimeSeriesModifier(), displayTimeSeriesModifier.getTimeSeriesSets(), dataStore,
					regionConfig, hasUnitsUsed);

		}
	}

	private static void createCopyOfDisplayParameterModifier(DisplayParameterModifier originalParameterModifier, DataStore dataStore, ModifierDescriptor newModifier) {
		// Copies the applies-to names, XML and location of the parameter modifier under the new
		// descriptor.
		dataStore.getRuns().getModuleParameterModifiers().add(newModifier, originalParameterModifier.getModAppliesToConfigFiles(), originalParameterModifier.getConfigXml(),
				originalParameterModifier.getLocation());
	}

	private static void createCopyOfLocationAttributeModifier(DisplayLocationAttributeModifier attributeModifier, DataStore dataStore, ModifierDescriptor newModifier) {
		// Each map key holds the location as key0 and the attribute definition as key1.
		attributeModifier.getModifiedAttributes().entrySet().forEach(entry -> {
			addLocationAttributeModifier(dataStore, newModifier, entry.getKey().getKey1(), entry.getKey().getKey0(), entry.getValue());
		});

	}

	/**
	 * The value must match the definition's type, Double for NUMBER, String for TEXT and Boolean
	 * for BOOLEAN, or the cast throws. A DataStoreException is rethrown unchecked, and definitions
	 * of other types copy nothing.
	 */
	private static void addLocationAttributeModifier(DataStore dataStore, ModifierDescriptor newModifier, AttributeDef attributeDefinition, Location location, Object value) {
		if (attributeDefinition.getType() == AttributeDef.Type.NUMBER) {
			try {
				dataStore.getRuns().getAttributeModifiers().add(newModifier, location, attributeDefinition, (double) value);
			} catch (DataStoreException e) {
				throw new RuntimeException(e);
			}
		} else if (attributeDefinition.getType() == AttributeDef.Type.TEXT) {
			try {
				dataStore.getRuns().getAttributeModifiers().add(newModifier, location, attributeDefinition, (String) value);
			} catch (DataStoreException e) {
				throw new RuntimeException(e);
			}
		} else if (attributeDefinition.getType() == AttributeDef.Type.BOOLEAN) {
			try {
				dataStore.getRuns().getAttributeModifiers().add(newModifier, location, attributeDefinition, (boolean) value);
			} catch (DataStoreException e) {
				throw new RuntimeException(e);
			}
		}

	}

	private static void copyMultipleModifiers(DisplayTimeSeriesModifier displayTimeSeriesModifier, ModifierDescriptor newModifierDescriptor, DataStore dataStore, RegionConfig regionConfig,
			boolean hasUnitsUsed) {
		TimeSeriesModifier[] timeSeriesModifiers = displayTimeSeriesModifier.getTimeSeriesModifiers();
		TimeSeriesSets sets = displayTimeSeriesModifier.getTimeSeriesSets();

		assert (timeSeriesModifiers.length == sets.size());
		// The i-th time series modifier is stored with only the i-th set, which needs both lists
		// to have the same length and order.
		for (int i = 0; i < timeSeriesModifiers.length; i++) {
			ModifiersCreationUtil.addTimeSeriesModifier(newModifierDescriptor, timeSeriesModifiers[i], new TimeSeriesSets(sets.get(i)), dataStore, regionConfig, hasUnitsUsed);
		}
	}

	/**
	 * Fewer than two locations always gives single selection, and several locations allow multiple
	 * interval selection only when the type enables the apply-to button. Example: 3 locations
	 * without that button give SINGLE_SELECTION.
	 */
	public static int getEditorTypeLocationSelectionMode(ModifierType type, int numLocations) {
		if (numLocations < 2)
			return ListSelectionModel.SINGLE_SELECTION;
		if (type.isEnableApplyToButton())
			return ListSelectionModel.MULTIPLE_INTERVAL_SELECTION;
		return ListSelectionModel.SINGLE_SELECTION;
	}

	/**
	 * Returns the equivalent of the given array sorted by locations.
	 */
	private static TimeSeriesArrays getSortedPerLocation(TimeSeriesArrays<FewsTimeSeriesHeader> arrays) {
		FewsTimeSeriesHeaders allHeaders = FewsTimeSeriesHeaders.getHeaders(arrays);
		// Arrays whose headers cannot be combined are returned unchanged.
		if (allHeaders == FewsTimeSeriesHeaders.NONE)
			return arrays;

		Locations sortedLocations = allHeaders.getLocations().getSorted();
		TimeSeriesArrays<FewsTimeSeriesHeader> sortedArrays = new TimeSeriesArrays<>(FewsTimeSeriesHeader.class, arrays.size());
		// Arrays are grouped by location in sorted location order, with each array matched to its
		// location by reference; within one location the original order is kept.
		sortedLocations.forEach(location -> sortedArrays.addAll(arrays.filterIfNeeded(array -> array.getHeader().getLocation() == location)));
		return sortedArrays;
	}

}
