/*
 * Reads stored modifiers from the data store and turns them into display modifier objects for a
 * topology segment, and saves, deletes, restores, copies and commits those modifiers. Reading
 * starts from a segment node and the region config: the module config quick scanner resolves time
 * series sets and config files per modifier type id, and retrieveModifiersForTopologyNode joins
 * the time series, module parameter and location attribute modifiers that match them. Saving goes
 * from saveModifier through addModifier, which creates one new descriptor per editor result from
 * the template descriptor and hands the editor result to an EditorResultStorage. All methods share
 * descriptor state through the data store's Runs: a new descriptor gets sync level 98, or 5 when
 * auto commit is set on a non-embedded store, and commitModifiers raises 98 to 5, the level the
 * SQL checks count as committed. Deleting hides pending descriptors and replaces committed ones
 * with invisible templates that are committed in turn.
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

import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.ModifiersPanel;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.configscanner.ModifiableLocations;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.configscanner.ModifiersNodeLoader;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.displaymodifier.DisplayDescriptiveModifier;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.displaymodifier.DisplayLocationAttributeModifier;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.displaymodifier.DisplayNonMergableLocationAttributeModifier;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.displaymodifier.DisplayParameterModifier;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.displaymodifier.DisplayParameterMultipleModelModifier;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.displaymodifier.DisplayTimeSeriesModifier;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.displaymodifier.MergeableModifier;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.displaymodifier.Modifier;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.api.ModifiersEditor;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.api.provider.ValidTimeProvider;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.api.provider.ValidatableEditor;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.api.provider.ValidateTimeSeriesProvider;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.api.provider.ViewPeriodExtensionProvider;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.locationattribute.LocationAttributeEditor;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.result.EditorResult;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.result.EditorResultStorage;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.result.EditorResultStorageFactory;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.result.EditorResults;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.result.SingleLocationAttributeEditorResult;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.result.TimeSeriesEditorResults;
import nl.ixvodex.fews.gui.plugin.selection.InteractiveForecastingUtil;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.Config;
import nl.ixvodex.fews.system.data.config.ModuleConfigQuickScanner;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.AttributeDefs;
import nl.ixvodex.fews.system.data.config.region.Attributes;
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
import nl.ixvodex.fews.system.data.config.region.ShiftDateTimeModifierType;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesFilter;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesFilters;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesModifierEditorType;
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
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.MultiHashMap;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.StringArrayUtils;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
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
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Static-only helper; its shared state is the permissions singleton, the logger, the message
 * bundle and the column name constants, so calls from different threads share nothing else here.
 */
public final class ModifiersUtil {
    /**
     * Used only by enableShortCutButton to check that the user may run the node's workflow at the
     * server before a shortcut is offered.
     */
    private static final Permissions permissions = Permissions.getInstance();
    private static final Logger log = LogManager.getLogger();
    /**
     * Bundle named "messages" in the ModifiersPanel package; keys such as Error.createModifier,
     * Error.NoChangeDetected and Error.Validation are looked up for dialogs and log lines.
     */
    private static final Messages MESSAGES = Messages.initLanguage(ModifiersPanel.class.getPackage().getName(), "messages");
    /**
     * Returned for SegmentNode.NONE, so callers of retrieveModifiersForTopologyNode get an empty
     * array and never null for that case.
     */
    private static final Modifier[] EMPTY_MODIFIERS = {};
    /**
     * These column names serve twice: in the SQL text and as the named parameter keys of
     * ExtendedPreparedStatement, so renaming one changes both the query and the setter name
     * together.
     */
    public static final String SYNCH_LEVEL = "synchLevel";
    public static final String TASK_RUN_ID = "taskRunId";
    public static final String MODIFIER_ID = "modifierId";

    /**
     * Private so the class cannot be instantiated; every member is static.
     */
    private ModifiersUtil() {
    }

    /**
     * Deletes every stored modifier descriptor in batches. The number of passes is fixed once from
     * the starting count, count / batchSize + 1; for 250 descriptors and a batchSize of 100 that
     * gives 3 passes. Each pass takes the first batchSize descriptors still in the collection, so
     * the loop only advances when delete actually removes them from it. A batchSize of zero makes
     * the division throw ArithmeticException before any deletion.
     */
    public static void deleteAllModifiers(DataStore dataStore, int batchSize) {
        int batches = dataStore.getRuns().getModifierDescriptors().size() / batchSize + 1;
        for (int i = 0; i < batches; i++) {
            // The batch is rebuilt from the live collection on each pass rather than sliced from
            // one snapshot, so descriptors deleted in an earlier pass are not offered again.
            ModifierDescriptor[] modifierDescriptors = buildModifiersPendingForDeletionList(dataStore, batchSize).build();
            // An empty batch means the collection is exhausted, so the remaining passes are
            // skipped.
            if (modifierDescriptors.length == 0) {
                return;
            }
            try {
                // A failing delete is only logged; the loop carries on and the change event below
                // still fires for that batch.
                dataStore.getRuns().delete(modifierDescriptors);
            } catch (DataStoreException e) {
                log.error("Error when trying to delete modifiers", e);
            }
            // Listeners are told about each batch, whether or not the delete above succeeded.
            dataStore.getRuns().getModifierDescriptors().fireChangeEvent(modifierDescriptors);
        }
    }

    /**
     * Returns at most batchSize descriptors in the collection's iteration order; with batchSize
     * zero the first check breaks at once and the builder stays empty.
     */
    private static ArrayBuilder<ModifierDescriptor> buildModifiersPendingForDeletionList(DataStore dataStore, int batchSize) {
        int count = 0;
        ArrayBuilder<ModifierDescriptor> pendingForDeletion = ModifierDescriptor.clasz.newArrayBuilder();
        for (ModifierDescriptor descriptor : dataStore.getRuns().getModifierDescriptors()) {
            if (count >= batchSize) {
                break;
            }
            count++;
            pendingForDeletion.add(descriptor);
        }
        return pendingForDeletion;
    }

    /**
     * Reports whether the ModuleParameterModifiers table holds committed rows for the descriptor:
     * true only when at least one row matches its task run id and modifier id and every matching
     * row has sync level 5. Rows at 5 and 5 give true; rows at 5 and 98 give false and log one
     * error for the 98 row; no rows give false. Any SQLException, also from preparing the
     * statement, gives false. A row whose read fails is handed to rs.error and counts neither way.
     */
    private static boolean hasCommittedModuleParameterRecords(ExtendedConnection connection, ModifierDescriptor descriptor) {
        int countInactive = 0, countActive = 0;
        try (ExtendedPreparedStatement selectModuleParameterModifiers = connection.prepareStatement(
                "SELECT " + SYNCH_LEVEL + " FROM ModuleParameterModifiers " +
                        "WHERE " + TASK_RUN_ID + "=? AND  " + MODIFIER_ID + "=?"
        )) {
            // The task run id bound here is the id of the descriptor's system activity, the same
            // key under which the descriptor was stored.
            selectModuleParameterModifiers.setString(TASK_RUN_ID, descriptor.getSystemActivityDescriptor().getId());
            selectModuleParameterModifiers.setInt(MODIFIER_ID, descriptor.getModifierId());
            try (ExtendedResultSet rs = selectModuleParameterModifiers.executeQuery()) {
                while (rs.next()) {
                    try {
                        int synchLevel = rs.getInt(SYNCH_LEVEL);
                        // Sync level 5 is the committed level: commitModifiers writes it and every
                        // other value is logged as uncommitted.
                        if (synchLevel == 5) {
                            countActive++;
                        } else {
                            countInactive++;
                            log.error("Modifier with id " + descriptor + " has uncommitted records in the moduleparameter table");
                        }
                    } catch (Exception e) {
                        rs.error(e);
                    }
                }
                // The debug text is built only when debug logging is on, as it concatenates the
                // descriptor.
                if (countActive > 0 && log.isDebugEnabled()) {
                    log.debug("Found " + countActive + " committed records in the moduleparameter for modifier " + descriptor);
                }
            }
        } catch (SQLException ignore) {
            return false;
        }
        // One uncommitted row is enough to report false, even when committed rows also exist.
        return countActive > 0 && countInactive == 0;
    }

    /**
     * NONE as the restriction means no restriction, so any type passes; otherwise the checked type
     * must be the same object as the restriction, compared by reference.
     */
    private static boolean modifierIsEditable(ModifierType modifierIsEditable, ModifierType thisEditor) {
        return modifierIsEditable == ModifierEditorType.NONE || modifierIsEditable == thisEditor;
    }

    /**
     * Returns true for an empty array and stops at the first modifier that may not be modified.
     */
    public static boolean modifyingIsAllowedForAllMods(SegmentNode node, Modifier[] modifiers) {
        for (Modifier modifier : modifiers) {
            if (!ModifiersUtil.modifyingIsAllowed(node, modifier)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Checks the three stores in turn: a module parameter modifier, then attribute modifiers, then
     * time series sets, returning at the first hit. The time series view is created at the current
     * wall clock time rather than at a caller-supplied creation time. A DataStoreException from
     * creating or querying the view is wrapped in a RuntimeException.
     */
    public static boolean modifierExists(ModifierDescriptor descriptor, DataStore dataStore, RegionConfig config) {
        if (dataStore.getRuns().getModuleParameterModifiers().get(descriptor) != null) {
            return true;
        }
        if (dataStore.getRuns().getAttributeModifiers().get(descriptor).length > 0) {
            return true;
        }
        try {
            TimeSeriesSets timeSeriesSets = dataStore.createTimeSeriesView(config, System.currentTimeMillis())
                    .getAllTimeSeriesSetsForModifierDescriptor(descriptor);
            // Both an empty result and the TimeSeriesSets.NONE sentinel count as no time series
            // data for the descriptor.
            return !timeSeriesSets.isEmpty() && timeSeriesSets != TimeSeriesSets.NONE;
        } catch (DataStoreException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Decides whether the shortcut button for a modifier type is enabled on a node. The checks run
     * in order: run-at-server permission, the default-modifier restriction, read-only node, type
     * visibility, and non-null maps. The type then needs stored config files for its id, a
     * non-empty set of time series sets for its id, or an entry in the modifiable locations map.
     * allModifiableLocations is not null-checked; it is read only when the type id is absent from
     * both other maps.
     */
    public static boolean enableShortCutButton(SegmentNode node, ModifierType type, Map<String, TimeSeriesSets> allTimeSeriesSets,
                                               Map<String, List<ConfigFile>> templateModuleFiles, Map<ModifierType, ModifiableLocations> allModifiableLocations) {
        ModifierType modifiableType = ModifierEditorType.NONE;
        if (!permissions.hasPermission(node.getNode().getRunWorkflowAtServerPermission())) {
            return false;
        }
        // When the node or a group above it allows editing only with its default modifier, only
        // that default type can pass modifierIsEditable at the end.
        if (nodeOrGroupNodeOnlyAllowsEditByDefaultModifier(node)) {
            modifiableType = node.getDefaultModifierEditorType();
        }
        if (node.getNode().isReadOnly()) {
            return false;
        }
        if (!node.isModifierVisible(type)) {
            return false;
        }
        // Without either map nothing can be resolved for the type, so the button stays disabled.
        if (templateModuleFiles == null || allTimeSeriesSets == null) {
            return false;
        }
        boolean foundMod = false;
        // The three sources are checked in priority order; a type id present in the time series
        // map with an empty set counts as not found even when modifiable locations exist for it.
        if (templateModuleFiles.containsKey(type.getId())) {
            foundMod = true;
        } else if (allTimeSeriesSets.containsKey(type.getId())) {
            foundMod = !allTimeSeriesSets.get(type.getId()).isEmpty();
        } else if (allModifiableLocations.containsKey(type)) {
            foundMod = true;
        }
        return foundMod && modifierIsEditable(modifiableType, type);
    }

    /**
     * Read-only nodes refuse all modifiers; otherwise the modifier's editor type must match the
     * node's default editor type when the node restricts editing to it.
     */
    public static boolean modifyingIsAllowed(SegmentNode node, Modifier modifier) {
        if (node.getNode().isReadOnly()) {
            return false;
        }
        ModifierType modifierType = ModifierEditorType.NONE;
        if (nodeOrGroupNodeOnlyAllowsEditByDefaultModifier(node)) {
            modifierType = node.getDefaultModifierEditorType();
        }
        return modifierIsEditable(modifierType, modifier.getModifierEditorType());
    }

    /**
     * Walks up the group nodes: the nearest node that defines the only-edit-default flag decides,
     * and when no node up to SegmentNode.NONE defines it the answer is false.
     */
    private static boolean nodeOrGroupNodeOnlyAllowsEditByDefaultModifier(SegmentNode node)   {
        if (node.getNode().isOnlyEditDefaultModifierDefined()) {
            return node.getNode().isOnlyEditDefaultModifier();
        }
        if (node.getGroupNode() != SegmentNode.NONE) {
            return nodeOrGroupNodeOnlyAllowsEditByDefaultModifier(node.getGroupNode());
        }
        return false;
    }

    /**
     * Joins the short names of the locations with commas, for example locations A and B give
     * "A,B"; an empty Locations gives an empty string.
     */
    public static String createTableContentForLocations(Locations templateLocations) {
        StringBuilder content = new StringBuilder(20);
        for (int i = 0; i < templateLocations.size(); i++) {
            content.append(templateLocations.get(i).getShortName());
            // The comma is left out after the last element, so the result never ends with a
            // separator.
            if (i != templateLocations.size() - 1) {
                content.append(',');
            }
        }
        return content.toString();
    }

    /**
     * Same commit check as hasCommittedModuleParameterRecords, but against the AttributeModifiers
     * table: true only when rows exist and all have sync level 5, false on any SQLException.
     */
    private static boolean hasCommittedAttributeModifiersRecords(ExtendedConnection connection, ModifierDescriptor descriptor) {
        int countInactive = 0, countActive = 0;
        try (ExtendedPreparedStatement selectAttributeModifiers = connection.prepareStatement(
                "SELECT " + SYNCH_LEVEL + " FROM AttributeModifiers " +
                        "WHERE " + TASK_RUN_ID + "=? AND  " + MODIFIER_ID + "=?"
        )) {
            selectAttributeModifiers.setString(TASK_RUN_ID, descriptor.getSystemActivityDescriptor().getId());
            selectAttributeModifiers.setInt(MODIFIER_ID, descriptor.getModifierId());
            try (ExtendedResultSet rs = selectAttributeModifiers.executeQuery()) {
                while (rs.next()) {
                    try {
                        int synchLevel = rs.getInt(SYNCH_LEVEL);
                        if (synchLevel == 5) {
                            countActive++;
                        } else {
                            countInactive++;
                            log.error("Modifier with id:" + descriptor + "  has uncommitted records in the AttributeModifiers table");
                        }
                    } catch (Exception e) {
                        rs.error(e);
                    }
                }
                if (countActive > 0 && log.isDebugEnabled()) {
                    log.debug("Found " + countActive + " committed records in the AttributeModifiers for modifier " + descriptor);
                }
            }
        } catch (SQLException ignore) {
            return false;
        }
        return countActive > 0 && countInactive == 0;
    }

    /**
     * Same commit check against the TimeSeries table, which keys the task run by its
     * creatorTaskRunId column, so that name is bound directly instead of through TASK_RUN_ID.
     */
    private static boolean hasCommittedTimeSeriesRecords(ExtendedConnection connection, ModifierDescriptor descriptor) {
        int countInactive = 0, countActive = 0;
        try (ExtendedPreparedStatement selectTimeSeries = connection.prepareStatement(
                "SELECT " + SYNCH_LEVEL + " FROM TimeSeries " +
                        "WHERE creatorTaskRunId=? AND  " + MODIFIER_ID + "=?"
        )) {
            // The named parameter must match the column name written in the SQL above.
            selectTimeSeries.setString("creatorTaskRunId", descriptor.getSystemActivityDescriptor().getId());
            selectTimeSeries.setInt(MODIFIER_ID, descriptor.getModifierId());
            try (ExtendedResultSet rs = selectTimeSeries.executeQuery()) {
                while (rs.next()) {
                    try {
                        int synchLevel = rs.getInt(SYNCH_LEVEL);
                        if (synchLevel == 5) {
                            countActive++;
                        } else {
                            countInactive++;
                            log.error("Modifier with id:" + descriptor + "  has uncommitted records in the timeSeries table");
                        }
                    } catch (Exception e) {
                        rs.error(e);
                    }
                }
                if (countActive > 0 && log.isDebugEnabled()) {
                    log.debug("Found " + countActive + " committed records in the timeSeriesTable for modifier " + descriptor);
                }
            }
        } catch (SQLException ignore) {
            return false;
        }
        return countActive > 0 && countInactive == 0;
    }

    /**
     * Reads the visible column of the descriptor's row in the Modifiers table. With no row the
     * default of 1 makes the result true; with several rows the last one read decides; any value
     * other than 1 counts as invisible. Any SQLException returns false, so a failed query reports
     * the descriptor as not visible.
     */
    public static boolean isVisible(ExtendedConnection connection, ModifierDescriptor descriptor) {
        boolean visible;
        try (ExtendedPreparedStatement selectModifiers = connection.prepareStatement(
                "SELECT visible FROM Modifiers " +
                        "WHERE " + TASK_RUN_ID + "=? AND  " + MODIFIER_ID + "=?"
        )) {
            selectModifiers.setString(TASK_RUN_ID, descriptor.getSystemActivityDescriptor().getId());
            selectModifiers.setInt(MODIFIER_ID, descriptor.getModifierId());
            try (ExtendedResultSet rs = selectModifiers.executeQuery()) {
                int isVisible = 1;
                while (rs.next()) {
                    try {
                        isVisible = rs.getInt("visible");
                    } catch (Exception e) {
                        rs.error(e);
                    }
                }
                visible = isVisible == 1;
            }
        } catch (SQLException throwables) {
            return false;
        }
        return visible;
    }

    /**
     * Runs verifySynchLevel and adds a summary error line when it fails; the individual causes are
     * logged by the per-descriptor check.
     */
    private static boolean verifyCommit(ExtendedDataSource dataSource, ModifierDescriptor[] modifierDescriptors, boolean logDatabase) {
        boolean verifySynchLevel = verifySynchLevel(dataSource, modifierDescriptors, logDatabase);
        if (verifySynchLevel) {
            return true;
        }
        log.error("The synch level of the modifiers are not set correctly!");
        return false;
    }

    /**
     * Logs sync level and visibility of every Modifiers row for the given descriptors on a
     * connection of its own, reusing one prepared statement by rebinding both parameters per
     * descriptor. An SQLException stops the logging and is logged, not thrown.
     */
    private static void logDatabaseInfo(ExtendedDataSource dataSource, ModifierDescriptor[] modifierDescriptors) {
        log.info("logging database info");
        try (ExtendedConnection connection = dataSource.getConnection()) {
            try (ExtendedPreparedStatement selectModifiers = connection.prepareStatement(
                    "SELECT " + SYNCH_LEVEL + ",visible FROM Modifiers " +
                            "WHERE " + TASK_RUN_ID + "=? AND  " + MODIFIER_ID + "=?"
            )) {
                for (ModifierDescriptor descriptor : modifierDescriptors) {
                    selectModifiers.setString(TASK_RUN_ID, descriptor.getSystemActivityDescriptor().getId());
                    selectModifiers.setInt(MODIFIER_ID, descriptor.getModifierId());
                    try (ExtendedResultSet rs = selectModifiers.executeQuery()) {
                        while (rs.next()) {
                            int synchLevel = rs.getInt(SYNCH_LEVEL);
                            int visible = rs.getInt("visible");
                            String taskRunId = rs.getString(TASK_RUN_ID);
                            // The modifier id is read through FewsSqlUtils.readStringAsInt rather
                            // than getInt, converting the column's text form to an int.
                            int modifierId = FewsSqlUtils.readStringAsInt(rs, MODIFIER_ID);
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
     * Checks every descriptor's Modifiers rows on one shared connection and statement. With
     * logDatabase the visible column is selected as well, because the per-descriptor check then
     * also tests it; without it the text is rebuilt without that column. The failed flag is
     * threaded through each descriptor, so a single failure makes the whole result false. An
     * SQLException anywhere returns false.
     */
    private static boolean verifySynchLevel(ExtendedDataSource dataSource, ModifierDescriptor[] modifierDescriptors, boolean logDatabase) {
        boolean failed;
        try {
            String prefixedParams = SYNCH_LEVEL, preparedStatementText = "SELECT " + prefixedParams +
                    (logDatabase ? ",visible " : " ")
                    + " FROM Modifiers " +
                    "WHERE " + TASK_RUN_ID + "=? AND  " + MODIFIER_ID + "=?";
            if (!logDatabase) {
                preparedStatementText = "SELECT " + prefixedParams +
                        " FROM Modifiers " +
                        "WHERE " + TASK_RUN_ID + "=? AND  " + MODIFIER_ID + "=?";
            }
            // Starts as success; verifySynchLevelForDescriptor can only ever set it to true, never
            // back.
            failed = false;
            try (
                    ExtendedConnection connection = dataSource.getConnection();
                    ExtendedPreparedStatement selectModifiers = connection.prepareStatement(
                            preparedStatementText
                    )
            ) {
                for (ModifierDescriptor descriptor : modifierDescriptors) {
                    // The flag goes in and comes back out so earlier failures are kept while later
                    // descriptors are still checked and logged.
                    failed = verifySynchLevelForDescriptor(logDatabase, failed, connection, selectModifiers, descriptor);
                }
            }
        } catch (SQLException ignored) {
            return false;
        }
        return !failed;
    }

    /**
     * For each Modifiers row of the descriptor it fails when the row's sync level is not 5, when
     * logDatabase is set and the row is still visible, or when none of the TimeSeries,
     * ModuleParameterModifiers and AttributeModifiers tables holds fully committed records for it.
     * A descriptor without any Modifiers row leaves the flag unchanged. The three data table
     * queries run on the same connection while this result set is still open.
     */
    private static boolean verifySynchLevelForDescriptor(boolean logDatabase, boolean failed, ExtendedConnection connection,
                                                         ExtendedPreparedStatement selectModifiers, ModifierDescriptor descriptor)
            throws SQLException {
        selectModifiers.setString(TASK_RUN_ID, descriptor.getSystemActivityDescriptor().getId());
        selectModifiers.setInt(MODIFIER_ID, descriptor.getModifierId());
        try (ExtendedResultSet rs = selectModifiers.executeQuery()) {
            while (rs.next()) {
                if (rs.getInt(SYNCH_LEVEL) != 5) {
                    log.error("Modifier descriptor with id " + descriptor + " has uncommitted records in the modifiers table!");
                    failed = true;
                }
                // The visible column is only selected when logDatabase is set, so it may only be
                // read in that case.
                if (logDatabase && rs.getInt("visible") == 1) {
                    log.error("Deleted modifier was not set to invisible!");
                    failed = true;
                }
                boolean timeSeriesCommitted = hasCommittedTimeSeriesRecords(connection, descriptor);
                boolean moduleParameterCommitted = hasCommittedModuleParameterRecords(connection, descriptor);
                boolean attributeModCommitted = hasCommittedAttributeModifiersRecords(connection, descriptor);
                // Committed data in any one of the three tables is enough; a descriptor needs data
                // in only one of them.
                if (!moduleParameterCommitted && !timeSeriesCommitted && !attributeModCommitted) {
                    log.error("Modifier descriptor " + descriptor + " is not committed correctly the task will not be started");
                    failed = true;
                }
            }
        }
        return failed;
    }

    /**
     * Linear scan with equals on the descriptors; getParameterModifiers uses it to keep one
     * modifier per descriptor when a descriptor turns up under several config files.
     */
    private static boolean listContainsParameterMod(ArrayList<Modifier> dpmModifiers, ModifierDescriptor descriptor) {
        for (Modifier modifier : dpmModifiers) {
            if (modifier.getDescriptor().equals(descriptor)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads a location attribute's value at time Long.MAX_VALUE. With useGlobalModifiers the
     * attributes as changed by attribute modifiers are read; otherwise getUnmodified gives the
     * configured values. The return type follows the attribute type: text, number, boolean or date
     * time. TaskRunDescriptor.NONE is passed as the task run for every lookup. Any other attribute
     * type throws a RuntimeException.
     */
    public static Object getValue(Location location, AttributeDef attribute, boolean useGlobalModifiers) {
        Attributes attributes;
        if (useGlobalModifiers) {
            attributes = location.getAttributes(Long.MAX_VALUE);
        } else {
            attributes = location.getAttributes(Long.MAX_VALUE).getUnmodified();
        }
        switch (attribute.getType()) {
            case TEXT:
                return attributes.getText(TaskRunDescriptor.NONE, attribute);
            case NUMBER:
                return attributes.getNumber(TaskRunDescriptor.NONE, attribute);
            case BOOLEAN:
                return attributes.getBoolean(TaskRunDescriptor.NONE, attribute);
            case DATETIME:
                return attributes.getDateTime(TaskRunDescriptor.NONE, attribute);
            default:
                throw new RuntimeException("Unknown type");
        }
    }

    /**
     * Derives the data period from the editor type and both periods through determineDataPeriod,
     * then reads exactly as the overload below does.
     */
    public static TimeSeriesArrays readTimeSeriesArrays(long creationTime, DataStore dataStore, RegionConfig config, SystemActivityDescriptor tmpRun, ModifiersEditor modifiersEditor,
                                                        TimeSeriesSets modifiableTimeSeriesSets, Period userSpecifiedPeriod, Period computedViewPeriod, boolean onlyOriginals, boolean readAllEnsembles) {
        Period dataPeriod = determineDataPeriod(modifiersEditor, userSpecifiedPeriod, computedViewPeriod);
        return readTimeSeriesArrays(creationTime, dataStore, config, tmpRun, modifiersEditor, modifiableTimeSeriesSets, dataPeriod, onlyOriginals, readAllEnsembles);
    }

    /**
     * Reads the arrays the editor shows. The period is first widened for editors that ask for
     * extra steps, then original arrays are read for all modifiable sets. On a DataStoreException
     * the user sees an error dialog and the method returns null, so callers must handle null.
     */
    public static TimeSeriesArrays readTimeSeriesArrays(long creationTime, DataStore dataStore, RegionConfig config, SystemActivityDescriptor tmpRun,
                                                        ModifiersEditor modifiersEditor, TimeSeriesSets modifiableTimeSeriesSets, Period dataPeriod,
                                                        boolean onlyOriginals, boolean readAllEnsembles) {
        // make sure that viewPeriod is extended if necessary
        Period viewPeriod = extendViewPeriod(modifiersEditor, modifiableTimeSeriesSets, dataPeriod);
        // read original arrays for all parameters locations from the database
        TimeSeriesArrays arrays;
        try {
            arrays = ModifiersCreationUtil.getTimeSeriesArrays(tmpRun, dataStore, config, creationTime, viewPeriod.toRelativePeriod(creationTime), modifiableTimeSeriesSets, readAllEnsembles, onlyOriginals);
        } catch (DataStoreException e) {
            log.error("Error when trying to read data", e);
            JOptionPane.showMessageDialog(WindowUtils.findTopWindow(), MESSAGES.getString("Error.createModifier") + " " + e.getMessage(), "", JOptionPane.ERROR_MESSAGE);
            return null;
        }
        // without a common location the arrays are sorted per location
        return arrays.getCommonLocationId() != null ? arrays : getSortedPerLocation(arrays);
    }

    /**
     * For editor types that inject data over the whole forecast period, takes the earlier start
     * and the later end of the user and computed periods, but treats a user start of YEAR1800 and
     * a user end of YEAR3000 as open bounds and uses the computed ones instead. User 10:00 to
     * 12:00 with computed 08:00 to 20:00 gives 08:00 to 20:00; user 06:00 to YEAR3000 gives 06:00
     * to 20:00. Other editor types keep the user period unchanged.
     */
    private static Period determineDataPeriod(ModifiersEditor modifiersEditor, Period userSpecifiedPeriod, Period computedViewPeriod) {
        Period dataPeriod = userSpecifiedPeriod;
        if (modifiersEditor.getEditorType().isInjectDataForEntireForecastPeriod()) {
            // extend the data period to the complete computed view period
            long start = dataPeriod.getStartTime() < computedViewPeriod.getStartTime() && dataPeriod.getStartTime() != DateUtils.YEAR1800
                    ? dataPeriod.getStartTime() : computedViewPeriod.getStartTime();
            long end = dataPeriod.getEndTime() > computedViewPeriod.getEndTime() && dataPeriod.getEndTime() != DateUtils.YEAR3000
                    ? dataPeriod.getEndTime() : computedViewPeriod.getEndTime();
            dataPeriod = new Period(start, end);
        }
        return dataPeriod;
    }

    /**
     * For editors that provide a view period extension, widens both ends by the number of steps
     * times the largest regular time step among the sets; irregular steps are ignored. With 2
     * steps and a largest step of one hour the period grows by two hours on each side. When no set
     * has a regular step the widening is zero. Other editors get the period back unchanged.
     */
    private static Period extendViewPeriod(ModifiersEditor modifiersEditor, TimeSeriesSets rmTimeSeriesSets, Period userSpecifiedPeriod) {
        if (modifiersEditor instanceof ViewPeriodExtensionProvider) {
            int steps = ((ViewPeriodExtensionProvider) modifiersEditor).provideModifierEditorViewPeriodExtension();
            long maximumStepMillis = 0;
            for (int rmTimeSeriesSetIx = 0; rmTimeSeriesSetIx < rmTimeSeriesSets.size(); rmTimeSeriesSetIx++) {
                TimeStep timeStep = rmTimeSeriesSets.get(rmTimeSeriesSetIx).getTimeStep();
                if (timeStep.isRegular()) {
                    if (maximumStepMillis < timeStep.getMaximumStepMillis())
                        maximumStepMillis = timeStep.getMaximumStepMillis();
                }
            }
            // The int step count is multiplied by a long, so the product is computed in long
            // arithmetic and a large step count does not wrap at int range.
            userSpecifiedPeriod = new Period(
                    userSpecifiedPeriod.getStartTime() - steps * maximumStepMillis,
                    userSpecifiedPeriod.getEndTime() + steps * maximumStepMillis);
        }
        return userSpecifiedPeriod;
    }

    /**
     * Compares the property panel input with the stored descriptor: valid time, name, enabled
     * period and user-defined descriptions. A valid time of Long.MAX_VALUE on the descriptor never
     * counts as a change, even when it differs from the panel. The enabled period is only compared
     * when the panel end is not YEAR3000, and then against the stored start and end rounded to the
     * nearest fifteen minutes, so a stored 10:07 matches a panel 10:00.
     */
    private static boolean propertyPanelValuesAreChangedByUser(Modifier modifier, long oldValidTime, String descriptorName, Period tspEnabledPeriod, Properties tspProperties) {
        if (modifier.getDescriptor().getValidTime() != oldValidTime) {
            // a different valid time only counts as a change when it is not the max long value
            if (modifier.getDescriptor().getValidTime() != Long.MAX_VALUE) {
                return true;
            }
        }
        if (!modifier.getDescriptor().getName().equals(descriptorName)) return true;
        Period enabledPeriod = modifier.getDescriptor().getEnabledPeriod();
        if (tspEnabledPeriod.getEndTime() != DateUtils.YEAR3000) {
            // compare with the enabled period rounded to fifteen minutes
            long roundedStartTime = SimpleEquidistantTimeStep.FIFTEEN_MINUTES.nearestTime(enabledPeriod.getStartTime());
            long roundedEndTime = SimpleEquidistantTimeStep.FIFTEEN_MINUTES.nearestTime(enabledPeriod.getEndTime());
            if (!new Period(roundedStartTime, roundedEndTime).equals(tspEnabledPeriod)) return true;
        }
        return !tspProperties.equals(modifier.getDescriptor().getUserDefinedDescriptions());
    }

    /**
     * The what-if scenario is compared by reference, so only the very same scenario object counts
     * as unchanged.
     */
    private static boolean modifierIsEditedOrNew(WhatIfScenarioDescriptor whatIfScenarioDescriptor, ModifiersEditor modifiersEditor, Modifier modifier) {
        // when clicking en empty new modifier the editor must always open
        if (modifier.isNewModifier() && modifier.isCreatedByUser()) return true;
        // the selected whatIfScenario for saving is different from the whatIf in which the modifier was created
        if (whatIfScenarioDescriptor != modifier.getDescriptor().getWhatIfScenarioDescriptor()) return true;
        // the editor itself was edited
        return modifiersEditor.isEdited();
    }

    /**
     * Equal start and end times are valid; only a start after the end shows an error dialog and
     * returns false.
     */
    public static boolean isStartEndTimeValid(long startTime, long endTime) {
        if (startTime > endTime) {
            final String errorMsg = "Start time must be before or equal to end time !";
            JOptionPane.showMessageDialog(WindowUtils.findTopWindow(), errorMsg, "ModifiersDisplay", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }

    /**
     * Saves the editor's state as one or more new descriptors. The steps run in order: scenario
     * check, editor input validation, valid time override, start/end check, commit of pending
     * table edits, change detection, validation rules, reading the editor result, then
     * addModifier. Every rejection returns null, including a DataStoreException while storing; an
     * exception from validateUserInput is wrapped in a RuntimeException. A non-null result lists
     * the stored descriptors and the ones scheduled for deletion.
     */
    public static SaveModifiersResult saveModifier(WhatIfScenarioDescriptor whatIfScenarioDescriptor, SystemActivityDescriptor systemActivityDescriptor, DataStore dataStore,
                                                   RegionConfig config, TimeSeriesSets editableTimeSeriesSets, ModifiersEditor editor, Modifier modifierTemplate, long validTime,
                                                   String name, long startTime, long endTime, boolean editMode, long referenceTime,
                                                   Properties userDefinedDescriptions) {
        if (whatIfScenarioDescriptor == null) {
            throw new IllegalArgumentException("whatIfScenarioDescriptor == null");
        }
        try {
            if (editor instanceof ValidatableEditor && !((ValidatableEditor) editor).validateUserInput()) {
                return null;
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        if (editor instanceof ValidTimeProvider) {
            // An editor that supplies its own valid time overrides the caller's value before the
            // change detection below, so the comparison uses the editor's time.
            validTime = ((ValidTimeProvider) editor).getValidTime();
        }
        if (!isStartEndTimeValid(startTime, endTime)) return null;
        if (editor instanceof LocationAttributeEditor) {
            // commit pending table edits before the editor result is read
            ((LocationAttributeEditor) editor).commitEdits();
        }
        // Nothing is saved only when both tests say so: the panel values are unchanged and the
        // modifier is not a user's new one, not moved to another what-if scenario and not edited.
        if (!propertyPanelValuesAreChangedByUser(modifierTemplate, validTime, name, new Period(startTime, endTime), userDefinedDescriptions) && !modifierIsEditedOrNew(whatIfScenarioDescriptor, editor, modifierTemplate)) {
            return null;
        }
        // verifyValidationRules returns true on failure and has already shown the dialog; the
        // reference time is used as the validation time.
        if (verifyValidationRules(config, editor, referenceTime)) return null;
        EditorResults editorResults = editor.getEditorResult();
        if (editorResults == null) {
            JOptionPane.showMessageDialog(WindowUtils.findTopWindow(), MESSAGES.getString("Error.NoChangeDetected"));
            return null;
        }
        // Only the modifier type and the time series modifiers are taken from the editor result;
        // the editable sets passed in replace the ones it held.
        if (editorResults instanceof TimeSeriesEditorResults && editableTimeSeriesSets != null) {
            // overwrite the set as the user can change which values are modified or not.
            TimeSeriesEditorResults timeSeriesEditorResults = (TimeSeriesEditorResults) editorResults;
            editorResults = new TimeSeriesEditorResults(
                    timeSeriesEditorResults.getModifierType(),
                    timeSeriesEditorResults.getTimeSeriesModifiers(), editableTimeSeriesSets);
        }
        try {
            return addModifier(whatIfScenarioDescriptor, systemActivityDescriptor, dataStore, config, modifierTemplate,
                    validTime, name, startTime, endTime, editorResults, editMode, referenceTime, userDefinedDescriptions
            );
        } catch (DataStoreException e) {
            log.error("Error when trying to save the changed modifier to the database", e);
            return null;
        }
    }

    /**
     * For editors that provide modified time series, each array is validated against every rule
     * set that applies to its header at validTime. All rule sets still run after a failure, but
     * the validation dialog is shown only once. Returns true when any validation failed, false
     * otherwise and for other editors.
     */
    private static boolean verifyValidationRules(RegionConfig config, ModifiersEditor editor, long validTime) {
        if (editor instanceof ValidateTimeSeriesProvider) {
            boolean validationFailed = false;
            TimeSeriesArrays<FewsTimeSeriesHeader> timeSeriesArrays = ((ValidateTimeSeriesProvider) editor).provideModifiedTimeSeries();
            for (int i = 0; i < timeSeriesArrays.size(); i++) {
                TimeSeriesArray<FewsTimeSeriesHeader> timeSeriesArray = timeSeriesArrays.get(i);
                FewsTimeSeriesHeader fewsTimeSeriesHeader = timeSeriesArray.getHeader();
                for (ValidationRuleSet validationRuleSet : config.getValidationRuleSets()
                        .getAll(
                                fewsTimeSeriesHeader, Period.create(validTime)
                        )) {
                    boolean fail = new ValidationController().validate(
                            validationRuleSet, timeSeriesArray, null, fewsTimeSeriesHeader, true, false
                    );
                    if (fail) validationFailed = true;
                }
            }
            if (validationFailed) {
                JOptionPane.showMessageDialog(
                        WindowUtils.findTopWindow(), MESSAGES.getString("Error.Validation")
                );
                return true;
            }
        }
        return false;
    }

    /**
     * Stores one descriptor per editor result. Priority is computed once for the template. For
     * each result it finds the edited descriptor, per location for mergeable modifiers, and its
     * original committed descriptor, picks the period, where NEVER falls back to the caller's
     * start and end, builds the name and stores a new descriptor from the template. It then links
     * the previous modifier and passes the result to storage. Afterwards storage post-processing
     * runs, obsolete non-template descriptors are deleted and a change event fires for all stored
     * descriptors.
     */
    public static SaveModifiersResult addModifier(WhatIfScenarioDescriptor whatIfScenarioDescriptor,
                                                  SystemActivityDescriptor systemActivityDescriptor,
                                                  DataStore dataStore, RegionConfig config, Modifier modifierTemplate, long validTime, String name, long startTime,
                                                  long endTime, EditorResults editorResults, boolean editMode, long editorValidTime, Properties userDefinedDescriptions
    ) throws DataStoreException {
        // The storage implementation is chosen by the factory from the kind of editor result; it
        // performs the type-specific writes below.
        EditorResultStorage storage = new EditorResultStorageFactory(dataStore, config, editMode)
                .getEditorResultStorage(editorResults, editorValidTime);
        ModifierDescriptor[] descriptors = new ModifierDescriptor[editorResults.numberOfModifiers()];
        Set<ModifierDescriptor> descriptorsPendingForDeletion = new HashSet<>();
        int priority = determinePriority(
                config, modifierTemplate
        );

        ModifierDescriptor editedModifier;
        for (int i = 0; i < editorResults.numberOfModifiers(); i++) {
            EditorResult editorResult = editorResults.getEditorResult(i);
            editedModifier = getOriginalDescriptor(modifierTemplate, editorResult);
            // isNewModifier is passed as the editMode argument here, so for a new template a
            // committed edited descriptor is not itself taken as origin, only its recorded origin.
            ModifierDescriptor descriptorOriginalCommittedModifier = getDescriptorOriginalCommittedModifier(modifierTemplate.isNewModifier(), editedModifier);
            Period period = editorResults.getPeriod(i);
            if (period.equals(Period.NEVER)) {
                period = new Period(startTime, endTime);
            }
            // Names get an index suffix only for non-mergeable modifiers with several results; see
            // createNameForModifier.
            String modifierName = ModifiersUtil.createNameForModifier(
                    modifierTemplate.isNewModifier(),
                    modifierTemplate instanceof MergeableModifier,
                    name, editorResults.numberOfModifiers(), i
            );
            // The original committed descriptor, which may be null, is passed as the edited
            // descriptor, which selects the one-argument ModifierDescriptor constructor when it is
            // null.
            descriptors[i] = addModifierDescriptorFromTemplate(
                    whatIfScenarioDescriptor, priority,
                    dataStore, config, systemActivityDescriptor,
                    modifierTemplate.getDescriptor(),
                    descriptorOriginalCommittedModifier,
                    validTime,
                    period.getStartTime(), period.getEndTime(),
                    modifierName,
                    userDefinedDescriptions
            );
            // A null descriptor means addModifierDescriptorFromTemplate already logged a
            // DataStoreException; throwing stops the loop before anything is written to storage
            // for this result.
            if (descriptors[i] == null)
                throw new DataStoreException("No descriptor created, modifier will not be stored");
            if (editedModifier != null) {
                saveOriginalDescriptor(modifierTemplate.isNewModifier(), descriptors[i], editedModifier);
            }

            assert descriptors[i].isTemplate() == false;
            // When storage accepts the result, the descriptor it replaces is queued for deletion
            // once all results are stored.
            if (storage.add(modifierTemplate, editorResult, descriptors[i])) {
                if (editedModifier != null) {
                    descriptorsPendingForDeletion.add(editedModifier);
                }
            }
            // Storage may point to a different descriptor that overrules the one just created;
            // that one is then reported in the result and the change event.
            ModifierDescriptor overRulingDescriptor = storage.getOverrulingDescriptor();
            if (overRulingDescriptor != null) {
                descriptors[i] = overRulingDescriptor;
            }
        }
        // Post-processing runs before obsolete descriptors are deleted, so it sees the full
        // pending set.
        storage.postProcess(modifierTemplate, editorResults, descriptorsPendingForDeletion);
        deleteObsoleteDescriptors(systemActivityDescriptor, dataStore, config, descriptorsPendingForDeletion);
        dataStore.getRuns().getModifierDescriptors().fireChangeEvent(descriptors);
        return new SaveModifiersResult(Arrays.asList(descriptors), new ArrayList<>(descriptorsPendingForDeletion));
    }

    /**
     * Filters the pending set down to non-template descriptors and deletes them through
     * deleteModifiers with restoreOriginals false, under the given system activity.
     */
    private static void deleteObsoleteDescriptors(SystemActivityDescriptor systemActivityDescriptor,
                                                  DataStore dataStore, RegionConfig config, Set<ModifierDescriptor> descriptorsPendingForDeletion) {
        Set<ModifierDescriptor> onlyObsoleteDescriptors = new HashSet<>();
        for (ModifierDescriptor modifierDescriptor : descriptorsPendingForDeletion) {
            if (modifierDescriptor.isTemplate()) {
                continue;
            }
            onlyObsoleteDescriptors.add(modifierDescriptor);
        }
        deleteModifiers(onlyObsoleteDescriptors.toArray(new ModifierDescriptor[onlyObsoleteDescriptors.size()]), dataStore, config, systemActivityDescriptor, false);
    }

    /**
     * Picks the previous modifier to link to the new descriptor: an origin already recorded on the
     * edited descriptor wins; otherwise, outside edit mode, the edited descriptor itself when it
     * is committed at sync level 5; otherwise null is linked. addModifier passes isNewModifier as
     * editMode.
     */
    public static void saveOriginalDescriptor(boolean editMode, ModifierDescriptor descriptor,
                                              ModifierDescriptor editedDescriptor) {
        ModifierDescriptor originalDescriptor = null;
        if (editedDescriptor.getDescriptorOriginatingCommittedModifier() != null) {
            originalDescriptor = editedDescriptor.getDescriptorOriginatingCommittedModifier();
        } else if (!editMode) {
            // link a committed edited descriptor as previous modifier
            if (editedDescriptor.getSynchLevel() == 5) {
                originalDescriptor = editedDescriptor;
            }
        }
        ModifierDescriptor.savePreviousModifier(descriptor, originalDescriptor);
    }

    /**
     * Adds an index suffix only in edit mode with more than one editor result and a non-mergeable
     * modifier: name "Q" with 3 results gives "Q_0", "Q_1" and "Q_2"; a mergeable modifier or a
     * single result keeps "Q".
     */
    static String createNameForModifier(boolean editMode, boolean mergeable, String name, int nrOfEditorModifiers, int index) {
        String modifierName = name;
        if (editMode) {
            if (nrOfEditorModifiers > 1) {
                if (!mergeable) {
                    // give each non mergeable modifier a unique name
                    modifierName = name + "_" + index;
                }
            }
        }
        return modifierName;
    }

    /**
     * Mergeable modifiers hold one descriptor per location, so the editor result must be a
     * SingleLocationAttributeEditorResult and its location selects the descriptor; a different
     * result type throws ClassCastException. The returned descriptor may be null, which
     * addModifier checks before linking.
     */
    private static ModifierDescriptor getOriginalDescriptor(Modifier modifier, EditorResult editorResult) {
        ModifierDescriptor editedModifier;
        if (modifier instanceof MergeableModifier) {
            Location location = ((SingleLocationAttributeEditorResult) editorResult).getLocation();
            editedModifier = ((MergeableModifier) modifier).getDescriptorForLocation(location);
        } else {
            editedModifier = modifier.getDescriptor();
        }
        return editedModifier;
    }


    /**
     * Returns null for a null descriptor. Outside edit mode a committed descriptor, sync level 5,
     * is its own origin; in edit mode, or when it is not committed, its recorded originating
     * committed descriptor is returned, and null when there is none.
     */
    public static ModifierDescriptor getDescriptorOriginalCommittedModifier(boolean editMode, ModifierDescriptor modifierDescriptor) {
        if (modifierDescriptor == null) {
            return null;
        }
        if (!editMode) {
            if (modifierDescriptor.getSynchLevel() == 5) {
                return modifierDescriptor;
            }
        }
        if (modifierDescriptor.getDescriptorOriginatingCommittedModifier() != null) {
            return modifierDescriptor.getDescriptorOriginatingCommittedModifier();
        }
        return null;
    }

    /**
     * Deletes, one at a time, only the non-template descriptors still at sync level 98; each
     * DataStoreException is logged and the remaining descriptors are still processed.
     */
    private static void deleteOldDescriptorsAfterUpdate(DataStore dataStore, Set<ModifierDescriptor> obsoleteDescriptors) {
        obsoleteDescriptors.forEach(obsoleteDescriptor -> {
            if (obsoleteDescriptor.isTemplate() == false) {
                Runs dbRuns = dataStore.getRuns();
                try {
                    ModifierDescriptor[] descriptors = {obsoleteDescriptor};
                    if (obsoleteDescriptor.getSynchLevel() == 98) {
                        // only delete descriptors that are not committed yet
                        dbRuns.delete(descriptors);
                    }
                } catch (DataStoreException e) {
                    log.error(e.getMessage(), e);
                }
            }
        });
    }

    /**
     * Makes deleted descriptors usable again: only invisible descriptors are taken, their
     * replaced-by link is cleared, the nulls left by visible ones are removed, and the rest are
     * set back to sync level 98 with a change event on the time series blobs. A DataStoreException
     * is wrapped in a RuntimeException.
     */
    private static void restoreDeletedModifiersOnStandAlone(ModifierDescriptor[] deletedModifiers, Runs runs) {
        ModifierDescriptor[] result = new ModifierDescriptor[deletedModifiers.length];
        for (int i = 0; i < result.length; i++) {
            //for standAlone the modifierDescriptor is currently invisible, but it must be visible again.
            if (!deletedModifiers[i].isVisible()) {
                result[i] = deletedModifiers[i];
                //set the ReplacedByModifier to null
                ModifierDescriptor.saveReplacedByModifierDescriptor(result[i], null);
            }
        }
        result = ModifierDescriptor.clasz.removeNull(result);
        try {
            runs.updateSynchLevel(result, 98);
            runs.getTimeSeriesBlobs().fireChangeEvent(result);
        } catch (DataStoreException e) {
            throw new RuntimeException(e);
        }
    }


    /**
     * Priority is the number of targets the modifier covers: a parameter modifier applying to 3
     * config files gets 3, a time series modifier whose type enables the apply-to button gets its
     * number of sets, anything else gets 1.
     */
    private static int determinePriority(RegionConfig config, Modifier modifier) {
        if (modifier instanceof DisplayParameterModifier) {
            String[] files = ((DisplayParameterModifier) modifier).getModAppliesToConfigFiles();
            return files.length;
        } else if (modifier instanceof DisplayTimeSeriesModifier) {
            DisplayTimeSeriesModifier timeSeriesModifier = (DisplayTimeSeriesModifier) modifier;
            ModifierType modifierType = config
                    .getModifierTypes().getModifierType(modifier.getModifierTypeId());
            if (modifierType.isEnableApplyToButton()) {
                return timeSeriesModifier.getTimeSeriesSets().size();
            }
        }
        return 1;
    }

    /**
     * Collects module parameter modifiers for the module parameter config files of the segment, or
     * of its child nodes for a group. A descriptor is kept when global modifiers are requested,
     * when it is the same object as the new descriptor, or when it is visible. Unknown modifier
     * types are skipped with a warning. A descriptor found under several config files is kept only
     * once, with the modifier built for the first file; a DataStoreException from resolving files
     * is wrapped in a RuntimeException.
     */
    public static ArrayList<Modifier> getParameterModifiers(DataStore dataStore, RegionConfig config, SegmentNode node,
                                                            boolean globalModifiers,
                                                            ModifierDescriptor newModifierDescriptor,
                                                            Map<ConfigFile, Locations> moduleConfigFiles) {
        ModuleParameterModifiers moduleParameterModifiers = dataStore.getRuns().getModuleParameterModifiers();
        //get all templates
        ConfigFile[] files;
        try {
            files = getModuleParametersConfigFilesForSegment(node, dataStore.getConfig(), config);
        } catch (DataStoreException e) {
            throw new RuntimeException(e);
        }
        RegionLocations regionLocations = config.getLocations();
        ArrayList<Modifier> dpmModifiers = new ArrayList<>();
        for (ConfigFile configFile : files) {
            for (ModuleParameterModifier moduleParameterModifier :
                    moduleParameterModifiers.get(configFile.getName(), moduleConfigFiles)) {

                ModifierDescriptor modifierDescriptor = moduleParameterModifier.getModifierDescriptor();
                // The new descriptor is matched by reference, so a freshly created, possibly still
                // invisible descriptor is shown even when global modifiers are off.
                if (globalModifiers || modifierDescriptor == newModifierDescriptor || modifierDescriptor.isVisible()) {
                    ModifierType modifierType = config.getModifierTypes()
                            .getModifierType(moduleParameterModifier.getModifierDescriptor().getModType());
                    if (modifierType == null) {
                        log.warn("Unknown modifier type " + moduleParameterModifier.getModifierDescriptor().getModType());
                        continue;
                    }
                    Modifier modifier = createDisplayParameterModifier(files, regionLocations, configFile, moduleParameterModifier,
                            modifierDescriptor, modifierType);
                    if (!listContainsParameterMod(dpmModifiers, moduleParameterModifier.getModifierDescriptor())) {
                        // skip modifiers that were already added for another config file
                        dpmModifiers.add(modifier);
                    }
                }
            }
        }
        return dpmModifiers;
    }

    /**
     * Builds one of three modifiers: a location-bound parameter modifier when the record has a
     * location id, a multiple-model modifier for multiple-model types using the segment files the
     * record names, or a plain parameter modifier for the given config file.
     */
    private static Modifier createDisplayParameterModifier(ConfigFile[] files, RegionLocations regionLocations,
                                                           ConfigFile configFile,
                                                           ModuleParameterModifier moduleParameterModifier,
                                                           ModifierDescriptor modifierDescriptor,
                                                           ModifierType modifierType) {
        Modifier modifier;
        if (moduleParameterModifier.getLocationId() != null) {
            Location location = regionLocations.get(moduleParameterModifier.getLocationId());
            modifier = new DisplayParameterModifier(location, modifierDescriptor, modifierType, configFile,
                    moduleParameterModifier.getConfigXml());
        } else {
            if (modifierType instanceof MultipleModelParameterModifierType) {
                // Only config files of the segment are considered, so a name the segment does not
                // provide leaves a null slot.
                ConfigFile[] configFiles = getConfigFiles(moduleParameterModifier, files);
                modifier = new DisplayParameterMultipleModelModifier(moduleParameterModifier.getModifierDescriptor(),
                        modifierType, configFiles, moduleParameterModifier.getConfigXmls());
            } else {
                modifier = createDisplayParameterModifier(configFile, moduleParameterModifier, modifierType);
            }
        }
        return modifier;
    }

    /**
     * Same as the full overload with returnEmptyModifier false, so null is returned when no stored
     * data is found.
     */
    public static Modifier recreateModifierFromDescriptor(ModifierDescriptor modifierDescriptor, DataStore dataStore, RegionConfig config,
                                                          ModifierType modifierType, boolean editMode, long creationTime,
                                                          FastDateFormat dateFormat)
            throws DataStoreException {
        return recreateModifierFromDescriptor(modifierDescriptor, dataStore, config, modifierType, editMode, false, creationTime, dateFormat);
    }

    /**
     * Rebuilds a display modifier from stored data, trying the stores in order: module parameter
     * record, attribute modifiers, time series. For module parameters each config file name is
     * looked up as a module instance descriptor and its active module parameter file is used;
     * non-multiple-model types use only the first file. Attribute modifiers use the type's
     * configured location groups. Time series modifiers are read with global modifiers on, so
     * invisible descriptors are found too. Without data the result is null, or a descriptive
     * modifier when returnEmptyModifier is set.
     */
    public static Modifier recreateModifierFromDescriptor(ModifierDescriptor modifierDescriptor, DataStore dataStore, RegionConfig config,
                                                          ModifierType modifierType, boolean editMode, boolean returnEmptyModifier, long creationTime,
                                                          FastDateFormat dateFormat)
            throws DataStoreException {
        ModuleParameterModifier moduleParameterModifier = dataStore.getRuns().getModuleParameterModifiers().get(modifierDescriptor);
        if (moduleParameterModifier != null) {
            String[] configFileNames = moduleParameterModifier.getConfigFileNames();
            ConfigFile[] configFiles = new ConfigFile[configFileNames.length];
            for (int i = 0; i < configFiles.length; i++) {
                ModuleInstanceDescriptor moduleInstanceDescriptor = config.getModuleInstanceDescriptors().get(configFileNames[i]);
                ConfigFile configFile = dataStore.getConfig().getModuleParFiles().getActive(moduleInstanceDescriptor);
                configFiles[i] = configFile;
            }
            if (modifierType instanceof MultipleModelParameterModifierType) {
                return new DisplayParameterMultipleModelModifier(modifierDescriptor, modifierType, configFiles, moduleParameterModifier.getConfigXmls());
            } else {
                return createDisplayParameterModifier(configFiles[0], moduleParameterModifier, modifierType);
            }
        }
        AttributeModifier[] attributeModifiers = dataStore.getRuns().getAttributeModifiers().get(modifierDescriptor);
        if (attributeModifiers.length > 0) {
            HashMap<String, Locations> modifiableLocationsMap = getModifiableLocations(modifierType);
            return createLocationAttributeModifier(modifierDescriptor, modifierType,
                    new ModifiableLocations(modifiableLocationsMap), Arrays.asList(attributeModifiers), config, dateFormat);
        }
        TimeSeriesView timeSeriesView = dataStore.createTimeSeriesView(config, creationTime);
        TimeSeriesSets rmTimeSeriesSets;

        rmTimeSeriesSets = timeSeriesView.getAllTimeSeriesSetsForModifierDescriptor(modifierDescriptor);

        // editMode is passed in the readAllDisplayUnits position of getTimeSeriesModifiers.
        ArrayList<Modifier> timeSeriesModifiers = getTimeSeriesModifiers(rmTimeSeriesSets, dataStore, config, true, modifierDescriptor, editMode, creationTime);
        for (Modifier modifier : timeSeriesModifiers) {
            // Several descriptors can share the descriptor's sets, so the result is picked out by
            // equals on the descriptor.
            if (modifier.getDescriptor().equals(modifierDescriptor)) {
                return modifier;
            }
        }
        if (!returnEmptyModifier) {
            return null;
        }
        return new DisplayDescriptiveModifier(modifierDescriptor, modifierType);
    }

    /**
     * Only location attribute types carry location groups; each group id maps to its configured
     * locations and any other type yields an empty map.
     */
    private static HashMap<String, Locations> getModifiableLocations(ModifierType modifierType) {
        HashMap<String, Locations> result = new HashMap<>();
        if (modifierType instanceof LocationAttributeModifierType) {
            LocationAttributeModifierConfig config = ((LocationAttributeModifierType) modifierType).getModifierTypeConfig();
            for (String groupId : config.getGroupNames()) {
                Locations locations = config.getLocations(groupId);
                result.put(groupId, locations);
            }
        }
        return result;
    }


    /**
     * The applies-to file names are taken from the stored record, so determinePriority counts the
     * files the modifier was saved for.
     */
    private static Modifier createDisplayParameterModifier(ConfigFile configFile, ModuleParameterModifier moduleParameterModifier, ModifierType modifierType) {
        Modifier dpm;
        dpm = new DisplayParameterModifier(moduleParameterModifier.getModifierDescriptor(), modifierType, configFile, moduleParameterModifier.getConfigXml());
        ((DisplayParameterModifier) dpm).setModAppliesToConfigFiles(moduleParameterModifier.getConfigFileNames());
        return dpm;
    }

    /**
     * Matches each stored config file name against the given files by name; when several files
     * share a name the last one wins, and a name with no match leaves a null entry.
     */
    private static ConfigFile[] getConfigFiles(ModuleParameterModifier multipleModuleParModElements, ConfigFile[] configFiles) {
        ConfigFile[] ret = new ConfigFile[multipleModuleParModElements.getConfigFileNames().length];
        for (int i = 0; i < ret.length; i++) {
            for (ConfigFile configFile : configFiles) {
                if (TextUtils.equals(configFile.getName(), multipleModuleParModElements.getConfigFileNames()[i])) {
                    ret[i] = configFile;
                }
            }
        }
        return ret;
    }

    /**
     * Without a workflow the list is returned unfiltered. Otherwise a modifier survives only when
     * its type is known, its type id belongs to the workflow's enabled modifier groups and the
     * node shows that type.
     */
    private static ArrayList<Modifier> filterDisabledModifierTypes(ArrayList<Modifier> modifiers, SegmentNode node,
                                                                   ModifierTypes modifierTypes) {
        WorkflowDescriptor workflowDescriptor = node.getWorkflowDescriptor();
        if (workflowDescriptor == WorkflowDescriptor.NONE) {
            return modifiers;
        }
        List<String> enabledModifierGroups = workflowDescriptor.getEnabledModifierGroups();
        Set<String> enabledModifierIds = modifierTypes.enabledModifiersIds(enabledModifierGroups);

        ArrayList<Modifier> filteredModifiers = new ArrayList<>();
        for (Modifier modifier : modifiers) {
            String modifierTypeId = modifier.getModifierTypeId();
            ModifierType modifierType = modifierTypes.getModifierType(modifierTypeId);
            if (modifierType == null) {
                continue;
            }
            if (!enabledModifierIds.contains(modifierTypeId)) {
                continue;
            }
            if (!node.isModifierVisible(modifierType)) {
                continue;
            }
            filteredModifiers.add(modifier);
        }
        return filteredModifiers;
    }

    /**
     * Passes null template config files and an empty HashedMap for module config files, so only
     * modifiable locations feed the location attribute modifiers.
     */
    public static Modifier[] retrieveModifiersForTopologyNode(SegmentNode node, DataStore dataStore, RegionConfig config,
                                                              Map<String, TimeSeriesSets> allTimeSeriesSets,
                                                              Map<ModifierType, ModifiableLocations> allModifiableLocations,
                                                              boolean globalModifiers,
                                                              long creationTime, FastDateFormat dateFormat
    ) throws DataStoreException {
        return ModifiersUtil.retrieveModifiersForTopologyNode(node, dataStore, config, null,
                allTimeSeriesSets, allModifiableLocations, globalModifiers, ModifierDescriptor.NONE,
                false, new HashedMap(), creationTime, dateFormat);
    }

    /**
     * Same as the overload above but with the caller's module config files, which also feed
     * parameter and attribute modifier lookups.
     */
    public static Modifier[] retrieveModifiersForTopologyNode(SegmentNode node, DataStore dataStore, RegionConfig config,
                                                              Map<String, TimeSeriesSets> allTimeSeriesSets,
                                                              Map<ModifierType, ModifiableLocations> allModifiableLocations,
                                                              boolean globalModifiers,
                                                              Map<ConfigFile, Locations> moduleConfigFiles,
                                                              long creationTime, FastDateFormat dateFormat
    ) throws DataStoreException {
        return ModifiersUtil.retrieveModifiersForTopologyNode(node, dataStore, config, null,
                allTimeSeriesSets, allModifiableLocations, globalModifiers, ModifierDescriptor.NONE,
                false, moduleConfigFiles, creationTime, dateFormat);
    }

    /**
     * Locations of the modifiable sets that share parameters with the sets
     * determineTimeSeriesSetsToReadOriginalArrays selects for the modifier, evaluated at
     * creationTime.
     */
    public static Locations getLocations(long creationTime, DisplayTimeSeriesModifier modifier, TimeSeriesSets rmTimeSeriesSets) {
        TimeSeriesSets filterdRmTimeSeriesSets = getTimeSeriesSets(rmTimeSeriesSets,
                determineTimeSeriesSetsToReadOriginalArrays(modifier, rmTimeSeriesSets, creationTime).getParameters());
        return filterdRmTimeSeriesSets.getLocations(creationTime);
    }

    /**
     * When parameters is the Parameter.NONE sentinel, compared by reference, the sets are returned
     * unfiltered; otherwise only sets with those parameters are kept, and null input sets give a
     * new empty TimeSeriesSets.
     */
    public static TimeSeriesSets getTimeSeriesSets(TimeSeriesSets rmTimeSeriesSets, Parameters parameters) {
        TimeSeriesSets filterdRmTimeSeriesSets;
        if (parameters == Parameter.NONE) {
            filterdRmTimeSeriesSets = rmTimeSeriesSets;
        } else {
            if (rmTimeSeriesSets != null) {
                //filter out the sets of the template modifier (it can be that for example an IAEAV arrays was added on location 2 but the modifier is only for location 1.
                filterdRmTimeSeriesSets = rmTimeSeriesSets.extractSubSets(parameters);
            } else {
                filterdRmTimeSeriesSets = new TimeSeriesSets(new ArrayList<>(0));
            }
        }
        return filterdRmTimeSeriesSets;
    }

    /**
     * Finds the modifiable sets that correspond to one of the modifier's own sets. The modifier
     * set must have exactly one location and at most one module instance descriptor, otherwise a
     * RuntimeException is thrown; this is checked inside the loop, so with no candidates nothing
     * is thrown. A candidate matches on parameter, aggregation period, qualifier set and time step
     * and must cover the location; the module instance is only checked when the modifier set names
     * one.
     */
    private static Set<TimeSeriesSet> getMatchingSet(TimeSeriesSets rmTimeSeriesSets, TimeSeriesSet set) {
        Set<TimeSeriesSet> matching = new HashSet<>();
        for (int i = 0; i < rmTimeSeriesSets.size(); i++) {
            TimeSeriesSet rmTssSet = rmTimeSeriesSets.get(i);
            if (set.getLocations(Period.ANY_TIME).size() != 1) {
                throw new RuntimeException("only 1 location allowed");
            }
            Location loc = set.getLocations(Period.ANY_TIME).getFirst();
            if (set.getModuleInstanceDescriptors() != ModuleInstanceDescriptor.NONE) {
                if (set.getModuleInstanceDescriptors().size() != 1) {
                    throw new RuntimeException("only 1 descriptor allowed");
                }
                ModuleInstanceDescriptor descriptor = set.getModuleInstanceDescriptors().get(0);
                if (!rmTssSet.getModuleInstanceDescriptors().contains(descriptor)) {
                    continue;
                }
            }
            if (set.getParameter().equals(rmTssSet.getParameter())
                    && set.getAggregationPeriod().equals(rmTssSet.getAggregationPeriod())
                    && set.getQualifierSet().equals(rmTssSet.getQualifierSet())
                    && rmTssSet.getLocations(Period.ANY_TIME).contains(loc)
                    && set.getTimeStep().equals(rmTssSet.getTimeStep())) {
                matching.add(rmTssSet);
            }
        }
        return matching;
    }

    /**
     * Chooses the sets whose original arrays are read when the modifier is opened. For editor
     * types with multiple module instances the modifiable sets at the modifier's locations are
     * used, falling back to the modifier's own sets. New and per-ensemble-member modifiers use
     * their own sets. Existing modifiers use every modifiable set that matches one of their own
     * sets, through getMatchingSet.
     */
    public static TimeSeriesSets determineTimeSeriesSetsToReadOriginalArrays(DisplayTimeSeriesModifier modifier,
                                                                             TimeSeriesSets rmTimeSeriesSets, long creationTime) {
        // extract relevant part of the rmTimeSeriesSets
        TimeSeriesSets modifiableTimeSeriesSets = rmTimeSeriesSets.createTimeSeriesSetPerLocation(
                modifier.getTimeSeriesSets().getLocations(creationTime),
                creationTime
        );
        if (modifier.getModifierEditorType().hasMultipleModuleInstances()) {
            // in case of multiple module instanceIds use the modifiable sets for the locations of the modifier,
            // falling back to the sets of the modifier itself
            return addMissingTimeSeriesSets(modifier.getTimeSeriesSets(), modifiableTimeSeriesSets, creationTime);
        } else {
            //for editing the modifier determine the sets to read, for new modifiers and per ensemble modifiers the sets of the modifier are used
            boolean perEnsemble = modifier.getModifierEditorType() instanceof TimeSeriesModifierEditorType
                    && ((TimeSeriesModifierEditorType) modifier.getModifierEditorType()).isPerEnsembleMember();
            if (modifier.isNewModifier() || perEnsemble) {
                return modifier.getTimeSeriesSets();
            } else {
                Set<TimeSeriesSet> tssSets = new HashSet<>(); //use a set to ensure we don't add the same rmTssSet twice as we call this method iteratively
                for (int i = 0; i < modifier.getTimeSeriesSets().size(); i++) {
                    tssSets.addAll(getMatchingSet(modifiableTimeSeriesSets, modifier.getTimeSeriesSets().get(i)));
                }
                return new TimeSeriesSets(tssSets);
            }
        }
    }

    /**
     * Gathers all modifiers shown for a node. Time series modifiers are collected per entry of
     * allTimeSeriesSets and restricted to that entry's modifier type; an id without a known type
     * gives a null type, which accepts every type for that entry. Parameter and location attribute
     * modifiers are added next, all are filtered by the workflow's enabled types, sorted new to
     * old, and every result has its new flag cleared.
     */
    public static Modifier[] retrieveModifiersForTopologyNode(SegmentNode node, DataStore dataStore, RegionConfig config,
                                                              Map<String, List<ConfigFile>> allTemplateConfigFiles,
                                                              Map<String, TimeSeriesSets> allTimeSeriesSets,
                                                              Map<ModifierType, ModifiableLocations> allModifiableLocations,
                                                              boolean globalModifiers, ModifierDescriptor newModifierDescriptor,
                                                              boolean readAllDisplayUnits,
                                                              Map<ConfigFile, Locations> moduleConfigFiles,
                                                              long creationTime, FastDateFormat dateFormat
    ) throws DataStoreException {
        if (node == SegmentNode.NONE) {
            return EMPTY_MODIFIERS;
        }
        ArrayList<Modifier> modifiers = new ArrayList<>();
        for (Map.Entry<String, TimeSeriesSets> entry : allTimeSeriesSets.entrySet()) {
            modifiers.addAll(getTimeSeriesModifiers(entry.getValue(), dataStore, config, globalModifiers, newModifierDescriptor,
                    readAllDisplayUnits, creationTime, config.getModifierTypes().getModifierType(entry.getKey())));
        }
        modifiers.addAll(getParameterModifiers(dataStore, config, node, globalModifiers, newModifierDescriptor, moduleConfigFiles));
        modifiers.addAll(getLocationAttributeModifiers(dataStore, config, allTemplateConfigFiles, allModifiableLocations,
                globalModifiers, newModifierDescriptor, moduleConfigFiles, dateFormat));
        ArrayList<Modifier> filteredModifiers = filterDisabledModifierTypes(modifiers, node, config.getModifierTypes());
        Modifier[] result = filteredModifiers.toArray(new Modifier[filteredModifiers.size()]);
        // Sorting happens before the new flags are cleared, so the comparator still sees the
        // original flags.
        Arrays.sort(result, Modifier::newToOldComparator);
        for (Modifier modifier : result) {
            modifier.setNewModifier(false);
        }
        return result;
    }

    /**
     * Builds a display modifier for one descriptor. Attribute modifiers come first: each value is
     * stored as text when present, else as a number when not NaN, else as a boolean, keyed by
     * location and attribute definition. Otherwise time series modifiers are read from a view at
     * creationTime. DataStoreExceptions are wrapped in RuntimeExceptions; an unknown modifier type
     * or no stored time series modifiers gives null.
     */
    public static Modifier getModifier(ModifierDescriptor modifierDescriptor, DataStore dataStore, RegionConfig config,
                                       long creationTime, FastDateFormat dateFormat) {
        AttributeModifier[] attributeModifiers = dataStore.getRuns().getAttributeModifiers().get(modifierDescriptor);
        if (attributeModifiers.length > 0) {
            ModifierType modifierType = config.getModifierTypes().getModifierType(modifierDescriptor.getModType());
            DisplayLocationAttributeModifier displayModifier = new DisplayLocationAttributeModifier(modifierDescriptor, modifierType,
                    config.getAttributeDefs(), dateFormat);
            Map<CompoundKey<Location, AttributeDef>, Object> modifiedAttributes = new HashMap<>();
            AttributeDefs attributeDefs = config.getAttributeDefs();
            for (AttributeModifier attributeModifier : attributeModifiers) {
                Location location = config.getLocations().get(attributeModifier.getLocationId());
                AttributeDef attributeDef = attributeDefs.get(attributeModifier.getAttributeId());
                CompoundKey<Location, AttributeDef> key = new CompoundKey<>(location, attributeDef);
                if (attributeModifier.getText() != null) {
                    modifiedAttributes.put(key, attributeModifier.getText());
                } else if (!Double.isNaN(attributeModifier.getNumber())) {
                    modifiedAttributes.put(key, attributeModifier.getNumber());
                } else {
                    modifiedAttributes.put(key, attributeModifier.getBoolean());
                }
            }
            displayModifier.setModifiedAttributes(modifiedAttributes);
            return displayModifier;
        }
        TimeSeriesView view;
        try {
            view = dataStore.createTimeSeriesView(config, creationTime);
        } catch (DataStoreException e) {
            throw new RuntimeException(e);
        }
        MultiHashMap<TimeSeriesSet, TimeSeriesModifier> timeSeriesModifiers;
        try {
            timeSeriesModifiers = view.getTimeSeriesModifiers(modifierDescriptor);
        } catch (DataStoreException e) {
            throw new RuntimeException(e);
        }
        if (timeSeriesModifiers != null) {
            ArrayList<TimeSeriesModifier> modifiers = new ArrayList<>();
            ArrayList<TimeSeriesSet> timeSeriesSets = new ArrayList<>();
            // Each set can hold several modifiers; both lists grow together, so index i of the
            // modifier array belongs to index i of the set array.
            timeSeriesModifiers.keySet().forEach(set -> timeSeriesModifiers.iterator(set).forEachRemaining(box -> {
                modifiers.add(box.getObject1());
                timeSeriesSets.add(set);
            }));
            ModifierType modifierType = config.getModifierTypes().getModifierType(modifierDescriptor.getModType());
            if (modifierType == null) {
                return null;
            }
            TimeSeriesModifier[] modifierArray = modifiers.toArray(new TimeSeriesModifier[modifiers.size()]);
            return new DisplayTimeSeriesModifier(modifierDescriptor, modifierType, modifierArray,
                    new TimeSeriesSets(timeSeriesSets.toArray(new TimeSeriesSet[timeSeriesSets.size()])));
        }
        return null;
    }

    /**
     * Collects attribute modifiers for every modifiable location group and every module config
     * file's locations into one set, so records found twice are kept once. Visible ones, or all
     * with global modifiers, or the new descriptor's, are grouped per descriptor. Each group is
     * offered to three builders in turn: location attribute, multiple model and change ordinates.
     * Unknown types are logged and skipped.
     */
    private static ArrayList<Modifier> getLocationAttributeModifiers(DataStore dataStore, RegionConfig config,
                                                                     Map<String, List<ConfigFile>> allTemplateConfigFiles,
                                                                     Map<ModifierType, ModifiableLocations> allModifiableLocations,
                                                                     boolean globalModifiers, ModifierDescriptor newModifierDescriptor,
                                                                     Map<ConfigFile, Locations> moduleConfigFiles,
                                                                     FastDateFormat dateFormat) {
        Set<AttributeModifier> allAttributeModifiers = new HashSet<>();
        for (ModifiableLocations modifiableLocations : allModifiableLocations.values()) {
            allAttributeModifiers.addAll(Arrays.asList(dataStore.getRuns().getAttributeModifiers().get(modifiableLocations.getLocations())));
        }
        moduleConfigFiles.values().forEach(locations -> {
            allAttributeModifiers.addAll(Arrays.asList(dataStore.getRuns().getAttributeModifiers().get(locations)));
        });
        Map<ModifierDescriptor, ArrayList<AttributeModifier>> attributeModifiersMap = new HashMap<>();
        ModifierTypes modifierTypes = config.getModifierTypes();
        for (AttributeModifier attributeModifier : allAttributeModifiers) {
            ModifierDescriptor modifierDescriptor = attributeModifier.getModifierDescriptor();
            if (globalModifiers || modifierDescriptor == newModifierDescriptor || modifierDescriptor.isVisible()) {
                ArrayList<AttributeModifier> attributeModifierList;
                // Groups records by descriptor; putting back an existing list is harmless since it
                // is the same list object.
                if (attributeModifiersMap.containsKey(modifierDescriptor)) {
                    attributeModifierList = attributeModifiersMap.get(modifierDescriptor);
                } else {
                    attributeModifierList = new ArrayList<>();
                }
                attributeModifierList.add(attributeModifier);
                attributeModifiersMap.put(modifierDescriptor, attributeModifierList);
            }
        }
        ArrayList<Modifier> attributeModifiers = new ArrayList<>();
        for (Map.Entry<ModifierDescriptor, ArrayList<AttributeModifier>> entry : attributeModifiersMap.entrySet()) {
            ModifierDescriptor modifierDescriptor = entry.getKey();
            String modifierTypeId = modifierDescriptor.getModType();
            ModifierType modifierType = modifierTypes.getModifierType(modifierTypeId);
            List<AttributeModifier> modifiers = entry.getValue();
            if (modifierType == null) {
                log.info("Could not find modifierType " + modifierTypeId + " for modifier:" + modifierDescriptor.getName()
                        + ", this modifier will not be loaded");
                continue;
            }
            // A builder's true stops the chain only when it recognises the type but has nothing to
            // add; after a successful add it returns false and the later builders run, relying on
            // their own type checks.
            if (!addLocationAttributeModifier(config, allModifiableLocations, attributeModifiers, modifierDescriptor, modifierType, modifiers, dateFormat)) {
                if (!addMultipleModelModifier(dataStore, allTemplateConfigFiles, moduleConfigFiles, attributeModifiers, modifierDescriptor, modifierTypeId, modifierType)) {
                    addChangeOrdinatesModifier(moduleConfigFiles, config, allTemplateConfigFiles, attributeModifiers, modifierDescriptor, modifierTypeId, modifierType, modifiers);
                }
            }
        }
        return attributeModifiers;
    }

    /**
     * For change ordinates types, all records of the descriptor must share one location, which
     * determineTemplateLocation enforces by throwing. Among the module config files that are
     * template files of this type, the one whose locations contain that location is used, the last
     * match winning. Without template files for the type nothing is added. The result is a
     * location-bound parameter modifier that applies to that one file.
     */
    private static void addChangeOrdinatesModifier(Map<ConfigFile, Locations> moduleConfigFiles, RegionConfig config, Map<String, List<ConfigFile>> allTemplateConfigFiles, ArrayList<Modifier> attributeModifiers, ModifierDescriptor modifierDescriptor, String modifierTypeId, ModifierType modifierType, List<AttributeModifier> modifiers) {
        if (modifierType instanceof ChangeOrdinatesModifierType) {
            Location changeOrdinatesModLocation = determineTemplateLocation(modifiers, config);
            List<ConfigFile> allTemplateConfigFile = allTemplateConfigFiles.get(modifierTypeId);
            if (allTemplateConfigFile == null) {
                return;
            }
            ConfigFile changeOrdinatesConfigFile = null;
            for (Map.Entry<ConfigFile, Locations> entryset : moduleConfigFiles.entrySet()) {
                if (allTemplateConfigFile.contains(entryset.getKey())) {
                    if (entryset.getValue().contains(changeOrdinatesModLocation)) {
                        changeOrdinatesConfigFile = entryset.getKey();
                    }
                }
            }
            DisplayParameterModifier displayParameterModifier = new DisplayParameterModifier(changeOrdinatesModLocation, modifierDescriptor,
                    modifierType, changeOrdinatesConfigFile, null, modifiers);
            displayParameterModifier.setModAppliesToConfigFiles(new String[]{changeOrdinatesConfigFile.getName()});
            attributeModifiers.add(displayParameterModifier);
        }
    }

    /**
     * For multiple model types, maps each template config file of the type to its single location;
     * files with any other number of locations are logged and skipped. The modifier is built from
     * the attribute modifiers stored for the descriptor, read again from the data store. Returns
     * true only when the type id has no template files, false otherwise, also after adding.
     */
    private static boolean addMultipleModelModifier(DataStore dataStore, Map<String, List<ConfigFile>> allTemplateConfigFiles, Map<ConfigFile, Locations> moduleConfigFiles, ArrayList<Modifier> attributeModifiers, ModifierDescriptor modifierDescriptor, String modifierTypeId, ModifierType modifierType) {
        if (modifierType instanceof MultipleModelParameterModifierType) {
            List<ConfigFile> configFiles = allTemplateConfigFiles.get(modifierTypeId);
            if (configFiles == null) {
                return true;
            }
            Map<ConfigFile, Location> multipleModelParameterAttributes = new HashMap<>();
            for (ConfigFile configFile : configFiles) {
                Locations locations = moduleConfigFiles.get(configFile);
                if (locations.size() != 1) {
                    log.error("Config file should be mapped to a single location");
                    continue;
                }
                multipleModelParameterAttributes.put(configFile, locations.getFirst());
            }
            attributeModifiers.add(new DisplayParameterMultipleModelModifier(modifierDescriptor, modifierType,
                    dataStore.getRuns().getAttributeModifiers().get(modifierDescriptor), multipleModelParameterAttributes,
                    configFiles.toArray(new ConfigFile[configFiles.size()])));
        }
        return false;
    }

    /**
     * Handles location attribute and shift date time types. Returns true when the type has no
     * modifiable locations or none of the records fall into them; otherwise adds a modifier built
     * from the matching records. Returns false for other types and after adding, so the chain in
     * getLocationAttributeModifiers carries on.
     */
    private static boolean addLocationAttributeModifier(RegionConfig config,
                                                        Map<ModifierType, ModifiableLocations> allModifiableLocations,
                                                        ArrayList<Modifier> attributeModifiers,
                                                        ModifierDescriptor modifierDescriptor,
                                                        ModifierType modifierType,
                                                        List<AttributeModifier> modifiers, FastDateFormat dateFormat) {
        if (modifierType instanceof LocationAttributeModifierType
                || modifierType instanceof ShiftDateTimeModifierType) {
            ModifiableLocations modifiableLocations = allModifiableLocations
                    .get(modifierType);
            if (modifiableLocations == null) {
                return true;
            }
            List<AttributeModifier> modifiersForLocations = getAttributeModifiersForModifiableLocation(config.getLocations(), modifiableLocations, modifiers);
            if (modifiersForLocations.isEmpty()) {
                return true;
            }
            attributeModifiers.add(createLocationAttributeModifier(modifierDescriptor, modifierType, modifiableLocations, modifiersForLocations, config, dateFormat));
        }
        return false;
    }

    /**
     * Keeps the records whose location id resolves to a location inside the modifiable locations,
     * preserving their order.
     */
    private static List<AttributeModifier> getAttributeModifiersForModifiableLocation(RegionLocations locations, ModifiableLocations modifiableLocations, List<AttributeModifier> modifiers) {
        List<AttributeModifier> attributeModifiers = new ArrayList<>(modifiers.size());
        for (AttributeModifier attributeModifier : modifiers) {
            Location location = locations.get(attributeModifier.getLocationId());
            if (modifiableLocations.contains(location)) {
                attributeModifiers.add(attributeModifier);
            }
        }
        return attributeModifiers;
    }

    /**
     * Requires every record to name the same location id and throws a RuntimeException on the
     * first one that differs; the id must also resolve to a configured location, otherwise a
     * RuntimeException is thrown.
     */
    private static Location determineTemplateLocation(List<AttributeModifier> modifiersForLocations, RegionConfig config) {
        String templateLocationId = null;
        for (AttributeModifier attributeModifier : modifiersForLocations) {
            if (templateLocationId != null) {
                if (!attributeModifier.getLocationId().equals(templateLocationId)) {
                    throw new RuntimeException("All modifiers should be applied to the same location");
                }
            }
            templateLocationId = attributeModifier.getLocationId();
        }
        Location location = config.getLocations().get(templateLocationId);
        if (location == null) {
            throw new RuntimeException(templateLocationId + " does not exists");
        }
        return location;
    }

    /**
     * Location attribute types get the mergeable display modifier, which knows the modifiable
     * locations; every other type, such as shift date time, gets the non-mergeable one, which is
     * built without them. Both get the same attribute value map.
     */
    private static Modifier createLocationAttributeModifier(ModifierDescriptor modifierDescriptor, ModifierType modifierType,
                                                            ModifiableLocations modifiableLocations, List<AttributeModifier> modifiersForLocations,
                                                            RegionConfig config, FastDateFormat dateFormat) {
        Map<CompoundKey<Location, AttributeDef>, Object> modifiedAttributes = getModifiedAttributesForAttributeModifiers(modifiersForLocations, config);
        if (modifierType instanceof LocationAttributeModifierType) {
            DisplayLocationAttributeModifier displayModifier = new DisplayLocationAttributeModifier(modifierDescriptor, modifierType, modifiableLocations, config.getAttributeDefs(), dateFormat);
            displayModifier.setModifiedAttributes(modifiedAttributes);
            return displayModifier;
        } else {
            DisplayNonMergableLocationAttributeModifier displayModifier = new DisplayNonMergableLocationAttributeModifier(modifierDescriptor, modifierType, config.getAttributeDefs(), dateFormat);
            displayModifier.setModifiedAttributes(modifiedAttributes);
            return displayModifier;
        }
    }

    /**
     * The LinkedHashMap keeps record order for display. Records whose location or attribute
     * definition cannot be resolved are skipped, and a later record for the same location and
     * attribute overwrites an earlier one.
     */
    private static Map<CompoundKey<Location, AttributeDef>, Object> getModifiedAttributesForAttributeModifiers(List<AttributeModifier> attributeModifiers, RegionConfig config) {
        Map<CompoundKey<Location, AttributeDef>, Object> modifiedAttributes = new LinkedHashMap<>();
        RegionLocations locations = config.getLocations();
        AttributeDefs attributeDefs = config.getAttributeDefs();
        for (AttributeModifier modifier : attributeModifiers) {
            Location location = locations.get(modifier.getLocationId());
            if (location == null) {
                continue;
            }
            AttributeDef attributeDef = attributeDefs.get(modifier.getAttributeId());
            if (attributeDef == null) {
                continue;
            }
            addModifiedAttribute(modifiedAttributes, modifier, location, attributeDef);
        }
        return modifiedAttributes;
    }

    /**
     * Stores the value that matches the attribute type, so a date time attribute is keyed with a
     * date time and a number with a number; an unknown type stores nothing.
     */
    private static void addModifiedAttribute(Map<CompoundKey<Location, AttributeDef>, Object> modifiedAttributes, AttributeModifier modifier, Location location, AttributeDef attributeDef) {
        CompoundKey<Location, AttributeDef> key = new CompoundKey<>(location, attributeDef);
        switch (attributeDef.getType()) {
            case TEXT:
                modifiedAttributes.put(key, modifier.getText());
                break;
            case NUMBER:
                modifiedAttributes.put(key, modifier.getNumber());
                break;
            case BOOLEAN:
                modifiedAttributes.put(key, modifier.getBoolean());
                break;
            case DATETIME:
                modifiedAttributes.put(key, modifier.getDateTime());
                break;
            default:
                break;
        }
    }

    /**
     * True when any of the files is named in the array; an empty list gives false.
     */
    private static boolean isModified(List<ConfigFile> configFiles, String[] moduleConfigFilesToCheck) {
        for (ConfigFile configFile : configFiles) {
            if (!StringArrayUtils.contains(moduleConfigFilesToCheck, configFile.getName())) continue;
            return true;
        }
        return false;
    }


    /**
     * Picks a modifier type's sets from the segment's display group sets. A type without filters
     * gets TimeSeriesSets.NONE; an empty filter list accepts every set. Otherwise each set is
     * added once for every location a filter accepts, so the list may hold the same set several
     * times; getModifiableTimeSeriesSets removes such duplicates with a HashSet.
     */
    private static TimeSeriesSets filterTimeSeriesSetsPlot(Map<ModifierType, TimeSeriesFilters> allProvidedTimeSeriesFilters,
                                                           TimeSeriesSets timeSeriesSetsAllSegment,
                                                           ModifierType modifierType, long creationTime) {
        TimeSeriesFilters filters = allProvidedTimeSeriesFilters.get(modifierType);
        if (filters == null) {
            return TimeSeriesSets.NONE;
        }
        if (filters.isEmpty()) {
            return timeSeriesSetsAllSegment;
        } else {
            ArrayList<TimeSeriesSet> timeSeriesSets = new ArrayList<>();
            for (int i = 0; i < filters.size(); i++) {
                TimeSeriesFilter filter = filters.get(i);
                for (int j = 0; j < timeSeriesSetsAllSegment.size(); j++) {
                    addPerLocation(creationTime, timeSeriesSets, filter, timeSeriesSetsAllSegment.get(j));
                }
            }
            return new TimeSeriesSets(timeSeriesSets);
        }
    }

    /**
     * Adds the set once for each of its locations the filter accepts: a set with three locations
     * of which two match is added twice.
     */
    private static void addPerLocation(long creationTime, ArrayList<TimeSeriesSet> timeSeriesSets,
                                       TimeSeriesFilter filter, TimeSeriesSet timeSeriesSet) {
        Locations locations = timeSeriesSet.getLocations(creationTime);
        for (int locationIx = 0; locationIx < locations.size(); locationIx++) {
            if (filter.appliesTo(timeSeriesSet.forAnyLocation(), locations.get(locationIx)))
                timeSeriesSets.add(timeSeriesSet);
        }
    }

    /**
     * Resolves, through the workflow, the sets of modifier types that have default value filters,
     * narrowed to the node's visible locations. Without a workflow an empty map is returned. On a
     * DataStoreException only a warning is logged and the empty starting map is returned. Unlike
     * retrieveTimeSeriesSetsFromWorkflow no ensemble filter is applied.
     */
    public static Map<String/*modifierType id*/, TimeSeriesSets> retrieveDefaultValueTimeSeriesSets(SegmentNode node,
                                                                                                    DataStore dataStore,
                                                                                                    RegionConfig config, long creationTime) {
        Map<String/*modifierType id*/, TimeSeriesSets> allTimeSeriesSets = new HashMap<>(0);
        WorkflowDescriptor workflowDescriptor = node.getWorkflowDescriptor();
        if (workflowDescriptor != WorkflowDescriptor.NONE) {
            try {
                allTimeSeriesSets = getModifiersTimeSeriesSets(dataStore, config,
                        config.getModifierTypes().getModifierTypesDefaultValueTimeSeriesFilters(),
                        creationTime, node.getProperties(),
                        workflowDescriptor, node.getModuleInstanceDescriptors()
                );
                createFiltersForLocations(node, allTimeSeriesSets, creationTime);
            } catch (DataStoreException e) {
                log.warn(MESSAGES.getString("Error.retrieveModifiers"));
            }
        }
        return allTimeSeriesSets;
    }

    /**
     * Copies the values of an ensemble member array into the other arrays of the same set. Nothing
     * happens when the arrays do not carry FewsTimeSeriesHeader headers or when the source is the
     * main member. Targets must share the source's set by reference and must not be statistic
     * headers; values are copied from index 0 over the source's length.
     */
    public static void copyToAllEnsembleMembers(TimeSeriesArrays timeSeriesArrays, TimeSeriesArray timeSeriesArray) {
        //noinspection unchecked
        if (!FewsTimeSeriesHeader.class.isAssignableFrom(timeSeriesArrays.getHeaderClass())) {
            return;
        }
        FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();
        if (header.getEnsembleMember() == EnsembleMember.MAIN) {
            return;
        }
        TimeSeriesSet timeSeriesSet = header.getTimeSeriesSet();
        int size = timeSeriesArrays.size();
        for (int i = 0; i < size; i++) {
            TimeSeriesArray otherTimeSeriesArray = timeSeriesArrays.get(i);
            // && binds tighter than ||: the source itself is skipped, and so is any modifier
            // header whose type is not MODIFIED.
            if (otherTimeSeriesArray == timeSeriesArray || otherTimeSeriesArray.getHeader() instanceof ModifierTimeSeriesHeader
                    && ((ModifierTimeSeriesHeader) otherTimeSeriesArray.getHeader()).getType() != ModifierTimeSeriesHeader.Type.MODIFIED) {
                continue;
            }
            FewsTimeSeriesHeader otherHeader = (FewsTimeSeriesHeader) otherTimeSeriesArray.getHeader();
            if (otherHeader.getTimeSeriesSet() != timeSeriesSet) continue;
            if (otherHeader instanceof FewsStatisticHeader) continue;
            otherTimeSeriesArray.copy(0, timeSeriesArray, 0, timeSeriesArray.size());
        }
    }

    /**
     * Tells whether an equivalent set is already listed: parameter compared by reference, original
     * locations, module instances, qualifier set and time step by equals; ensemble selection and
     * value type are not compared.
     */
    private static boolean containsTimeSeriesSet(ArrayList<TimeSeriesSet> timeSeriesSets, TimeSeriesSet timeSeriesSet) {
        for (TimeSeriesSet tss : timeSeriesSets) {
            if (tss.getParameter() != timeSeriesSet.getParameter()) continue;
            if (!tss.getOriginalLocations().equals(timeSeriesSet.getOriginalLocations())) continue;
            if (!tss.getModuleInstanceDescriptors().equals(timeSeriesSet.getModuleInstanceDescriptors())) continue;
            if (!tss.getQualifierSet().equals(timeSeriesSet.getQualifierSet())) continue;
            if (!tss.getTimeStep().equals(timeSeriesSet.getTimeStep())) continue;
            return true;
        }
        return false;
    }

    /**
     * Resolves the rating curve sets of the workflow once and assigns the same sets to every
     * rating curve modifier type, skipping all of them when there are none. Afterwards the
     * ensemble filter runs over the whole map, including entries the caller put there before.
     */
    public static void retrieveTimeSeriesSetsForRatingCurveModifiers(Properties userSettings,
                                                                     WorkflowDescriptor workflowDescriptor,
                                                                     ModuleInstanceDescriptors statisticsModuleInstanceDescriptors,
                                                                     DataStore dataStore, RegionConfig config,
                                                                     Map<String, TimeSeriesSets> allTimeSeriesSets) {
        TimeSeriesSets ratingCurvesTimeSeriesSets = ModifiersUtil.getRatingCurvesTimeSeriesSets(dataStore, config,
                userSettings, workflowDescriptor, statisticsModuleInstanceDescriptors);
        for (ModifierType modifierType : config.getModifierTypes().getRatingCurveModifiers()) {
            if (ratingCurvesTimeSeriesSets.isEmpty()) {
                continue;
            }
            allTimeSeriesSets.put(modifierType.getId(), ratingCurvesTimeSeriesSets);
        }
        filterResolvedTimeSeriesSetsForAllowedEnsembles(allTimeSeriesSets, config.getModifierTypes());
    }

    /**
     * Resolves, through the workflow, the sets for each type in the given filters, narrows them to
     * the node's visible locations and removes sets whose ensemble the type does not allow.
     * Without a workflow, or after a DataStoreException, which is only warned about, an empty map
     * is returned.
     */
    public static Map<String, TimeSeriesSets> retrieveTimeSeriesSetsFromWorkflow(SegmentNode node, DataStore dataStore,
                                                                                 RegionConfig config, Map<ModifierType, TimeSeriesFilters> allProvidedTimeSeriesFilters,
                                                                                 long creationTime) {
        Map<String, TimeSeriesSets> allTimeSeriesSets = new HashMap<>(0);
        WorkflowDescriptor workflowDescriptor = node.getWorkflowDescriptor();
        if (workflowDescriptor != WorkflowDescriptor.NONE) {
            try {
                allTimeSeriesSets = getModifiersTimeSeriesSets(dataStore, config, allProvidedTimeSeriesFilters,
                        creationTime, node.getProperties(),
                        workflowDescriptor, node.getModuleInstanceDescriptors()
                );
                createFiltersForLocations(node, allTimeSeriesSets, creationTime);
                filterResolvedTimeSeriesSetsForAllowedEnsembles(allTimeSeriesSets, config.getModifierTypes());
            } catch (DataStoreException e) {
                log.warn(MESSAGES.getString("Error.retrieveModifiers"));
            }
        }
        return allTimeSeriesSets;
    }

    /**
     * When the node has locations, every entry is replaced by its sets for the node's locations
     * visible at creationTime. Replacing the value of an existing key while iterating a HashMap is
     * not a structural change, so the iteration goes on.
     */
    private static void createFiltersForLocations(SegmentNode node, Map<String, TimeSeriesSets> allTimeSeriesSets, long creationTime) {
        if (!node.getLocations().isEmpty()) {
            for (Map.Entry<String, TimeSeriesSets> entry : allTimeSeriesSets.entrySet()) {
                // Visibility is evaluated at the single instant creationTime.
                Locations timeEnabledLocations = node.getLocations().getVisible(Period.create(creationTime));
                TimeSeriesSets subSetModifier = entry.getValue().createTimeSeriesSetPerLocation(timeEnabledLocations, creationTime);
                allTimeSeriesSets.put(entry.getKey(), subSetModifier);
            }
        }
    }

    /**
     * A node without a workflow passes an empty group list to getEnabledModifierTypes.
     */
    public static Set<ModifierType> getEnabledModifiers(SegmentNode node, RegionConfig config) {
        WorkflowDescriptor workflowDescriptor = node.getWorkflowDescriptor();
        List<String> enabledModifierGroups = workflowDescriptor == WorkflowDescriptor.NONE ? Collections.emptyList() :
                workflowDescriptor.getEnabledModifierGroups();
        return config.getModifierTypes().getEnabledModifierTypes(enabledModifierGroups);
    }


    /**
     * Finds the modifier type that can edit the time series of a header in a plot. Sets come from
     * the plots of the node for types resolved in charts. A type must be enabled, an empty enabled
     * set meaning no restriction, must be a time series editor type that allows editing in plots
     * and must have sets. Its sets are narrowed to the header's location, parameter and module
     * instance, and the first set with the header's qualifier set and time step selects that type.
     * Map iteration order decides between several matching types; null when none matches.
     */
    public static ModifierType resolveModifier(DataStore dataStore, RegionConfig config,
                                               long creationTime,
                                               SegmentNode node,
                                               FewsTimeSeriesHeader header,
                                               boolean globalFilter
    ) {
        Map<String, TimeSeriesSets> allTimeSeriesSets = new HashMap<>();
        retrieveTimeSeriesSetsFromPlots(dataStore, config, creationTime,
                node,
                allTimeSeriesSets, config.getModifierTypes().getModifierTypesTimeSeriesFilters(),
                true, globalFilter
        );
        // If we have Enabled Modifier Types, filter for only them to prevent resolving modifies which are filtered out
        Set<ModifierType> enabledModifiers = getEnabledModifiers(node, config);
        for (Map.Entry<String, TimeSeriesSets> entry : allTimeSeriesSets.entrySet()) {
            ModifierType modifierType = config.getModifierTypes().getModifierType(entry.getKey());
            // An empty enabled set lets every type through; otherwise types outside the workflow's
            // enabled groups are skipped.
            if (!enabledModifiers.isEmpty() && !enabledModifiers.contains(modifierType)) {
                continue;
            }
            log.debug("Verify if modifier type " + modifierType.getId() + " can be applied to header " + header);
            if (!(modifierType instanceof TimeSeriesModifierEditorType)) {
                continue;
            }
            if (!((TimeSeriesModifierEditorType) modifierType).isEditInPlots()) {
                continue;
            }
            TimeSeriesSets value = entry.getValue();
            if (value == null || value.isEmpty()) {
                log.debug("No applicable sets for found!");
                continue;
            }
            log.debug("The following sets were found for segmentNode " + node);
            if (log.isDebugEnabled()) {
                for (int i = 0; i < value.size(); i++) {
                    log.debug(value.get(i));
                }
            }
            value = value.createTimeSeriesSetPerLocation(header.getLocation(), creationTime);
            value = value.extractSubSets(header.getParameter());
            value = value.extractSubSets(header.getModuleInstanceDescriptor());
            if (value.isEmpty()) {
                log.debug("No applicable sets found with correct location, parameter and moduleinstance descriptor");

            }
            for (int i = 0; i < value.size(); i++) {
                TimeSeriesSet timeSeriesSet = value.get(i);
                if (timeSeriesSet.getQualifierSet().equals(header.getQualifierSet())) {
                    log.debug("Check for qualifier was successful");
                    if (timeSeriesSet.getTimeStep().equals(header.getTimeStep())) {
                        log.debug("applicable type found after checking time step");
                        return modifierType;
                    }
                }
            }
        }
        log.debug("No applicable modifier found!");
        return null;
    }


    /**
     * Adds, into the caller's map, the sets of chart-resolved modifier types found in the node's
     * display groups, merging with entries already present. Any exception is logged and leaves the
     * map as far as it got.
     */
    public static void retrieveTimeSeriesSetsFromPlots(DataStore dataStore, RegionConfig config,
                                                       long creationTime, SegmentNode node,
                                                       Map<String, TimeSeriesSets> allTimeSeriesSets,
                                                       Map<ModifierType, TimeSeriesFilters> allProvidedTimeSeriesFilters,
                                                       boolean containsSpatialDisplay,
                                                       boolean globalFilter) {
        try {
            TimeSeriesSets allTimeSeriesSetsAllSegment = getDisplayGroupsTimeSeriesSets(node, dataStore, config, creationTime,
                    containsSpatialDisplay, globalFilter);
            getModifiableTimeSeriesSets(config, creationTime,
                    allTimeSeriesSets, allTimeSeriesSetsAllSegment,
                    allProvidedTimeSeriesFilters
            );
        } catch (Exception e) {
            log.error(MESSAGES.getString("Error.retrieveModifiersForDisplayGroups"), e);
        }
    }

    /**
     * Replaces every entry's sets with those whose ensemble id the modifier type allows. The put
     * only replaces values of existing keys, so it does not disturb the forEach; the order of the
     * sets is lost through the HashSet.
     */
    private static void filterResolvedTimeSeriesSetsForAllowedEnsembles(Map<String, TimeSeriesSets> allTimeSeriesSets,
                                                                        ModifierTypes modifierTypes) {
        allTimeSeriesSets.forEach((modifierTypeId, sets) -> {
            Set<TimeSeriesSet> filterSet = new HashSet<>();
            for (int i = 0; i < sets.size(); i++) {
                TimeSeriesSet timeSeriesSet = sets.get(i);
                String ensembleId = timeSeriesSet.getEnsembleSelection().getEnsembleId();
                ModifierType modifierType = modifierTypes.getModifierType(modifierTypeId);
                if (modifierTypes.applyToEnsemble(modifierType, ensembleId)) {
                    filterSet.add(timeSeriesSet);
                }
            }
            allTimeSeriesSets.put(modifierTypeId, new TimeSeriesSets(filterSet));
        });
    }

    /**
     * For every type that resolves in charts, unites its existing sets with the sets its filters
     * pick from the segment's display group sets; the HashSet drops duplicates, including those
     * filterTimeSeriesSetsPlot produces. The ensemble filter runs over the whole map afterwards.
     */
    private static void getModifiableTimeSeriesSets(RegionConfig config, long creationTime,
                                                    Map<String, TimeSeriesSets> allTimeSeriesSets,
                                                    TimeSeriesSets timeSeriesSetsAllSegment,
                                                    Map<ModifierType, TimeSeriesFilters> allProvidedTimeSeriesFilters) {
        for (ModifierType modifierType : config.getModifierTypes().getAllModifiers()) {
            if (modifierType instanceof ResolveInChartProvider
                    && ((ResolveInChartProvider) modifierType).isResolveInChart()) {
                TimeSeriesSets timeSeriesSetsForModifierType = filterTimeSeriesSetsPlot(allProvidedTimeSeriesFilters,
                        timeSeriesSetsAllSegment,
                        modifierType, creationTime);
                TimeSeriesSets existingTimeSeriesSets = allTimeSeriesSets.get(modifierType.getId());
                HashSet<TimeSeriesSet> allTimeSeriesSet = new HashSet<>();
                if (existingTimeSeriesSets != null) {
                    for (int i = 0; i < existingTimeSeriesSets.size(); i++) {
                        allTimeSeriesSet.add(existingTimeSeriesSets.get(i));
                    }
                }
                for (int i = 0; i < timeSeriesSetsForModifierType.size(); i++) {
                    allTimeSeriesSet.add(timeSeriesSetsForModifierType.get(i));
                }
                timeSeriesSetsForModifierType = new TimeSeriesSets(allTimeSeriesSet.toArray(new TimeSeriesSet[allTimeSeriesSet.size()]));
                allTimeSeriesSets.put(modifierType.getId(), timeSeriesSetsForModifierType);
            }
        }
        filterResolvedTimeSeriesSetsForAllowedEnsembles(allTimeSeriesSets, config.getModifierTypes());
    }

    /**
     * Creates a new descriptor based on the template descriptor and adds it to the data store.
     */
    public static ModifierDescriptor addModifierDescriptorFromTemplate(WhatIfScenarioDescriptor whatIfScenarioDescriptor,
                                                                       int priority,
                                                                       DataStore dataStore, RegionConfig config,
                                                                       SystemActivityDescriptor systemActivityDescriptor,
                                                                       ModifierDescriptor templateDescriptor,
                                                                       long validTime, long startTime, long endTime, String name,
                                                                       Properties userDefinedDescriptions) {
        // Delegates with a null edited descriptor, so the new descriptor is copied from the
        // template alone.
        return addModifierDescriptorFromTemplate(whatIfScenarioDescriptor, priority, dataStore, config,
                systemActivityDescriptor, templateDescriptor, null, validTime, startTime, endTime, name,
                userDefinedDescriptions);
    }

    /**
     * Creates a new descriptor based on the template descriptor and, when given, the edited descriptor,
     * and adds it to the data store.
     */
    public static ModifierDescriptor addModifierDescriptorFromTemplate(WhatIfScenarioDescriptor whatIfScenarioDescriptor,
                                                                       int priority,
                                                                       DataStore dataStore, RegionConfig config,
                                                                       SystemActivityDescriptor systemActivityDescriptor,
                                                                       ModifierDescriptor templateDescriptor,
                                                                       ModifierDescriptor editedModifierDescriptor, long validTime, long startTime,
                                                                       long endTime, String name, Properties userDefinedDescriptions) {
        // Builds the descriptor from the template, or from template and edited descriptor, and
        // sets name, descriptions, enabled period, what-if scenario and creation time, which is
        // the current wall clock time. The descriptor returned by the data store's add is the one
        // the caller must use.
        try {
            ModifierDescriptor modifierDescriptor = editedModifierDescriptor != null ?
                    new ModifierDescriptor(templateDescriptor, editedModifierDescriptor) :
                    new ModifierDescriptor(templateDescriptor);
            modifierDescriptor.setName(name);
            modifierDescriptor.setUserDefinedDescriptions(userDefinedDescriptions);
            modifierDescriptor.setEnabledPeriod(new Period(startTime, endTime));
            modifierDescriptor.setWhatIfScenarioDescriptor(whatIfScenarioDescriptor);
            modifierDescriptor.setUserCreationTime(System.currentTimeMillis());
            // Long.MIN_VALUE stands for no valid time chosen and is stored as Long.MAX_VALUE;
            // propertyPanelValuesAreChangedByUser treats Long.MAX_VALUE as no change.
            if (validTime == Long.MIN_VALUE) {
                modifierDescriptor.setValidTime(Long.MAX_VALUE);
            } else {
                modifierDescriptor.setValidTime(validTime);
            }
            //priority is the number of files or sets the modifier applies to
            modifierDescriptor.setPriority(priority);
            ModifierDescriptors dbModifierDescriptors = dataStore.getRuns().getModifierDescriptors();

            long expiryTime = config.getModifierTypes().getExpiryTime(templateDescriptor.getModType());
            ExtendedDataSource dataSource = dataStore.getDataSource();
            // A missing or embedded data source counts as an in-memory store, which always gets
            // sync level 98 and so needs an explicit commit.
            boolean inMemoryDatastore = dataSource == null || dataSource.isEmbedded();
            // 5 only when auto commit is set for a store with a non-embedded data source;
            // otherwise the descriptor starts at 98 and waits for commitModifiers.
            int synchLevel = !inMemoryDatastore &&
                    config.getModifierTypes().isAutoCommit() ? 5 : 98;
            return dbModifierDescriptors.add(systemActivityDescriptor, synchLevel, modifierDescriptor, expiryTime);
        } catch (DataStoreException e) {
            // A DataStoreException is logged and null returned; addModifier turns that null into a
            // DataStoreException.
            log.error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * For a parameter modifier, scans each child of the segment's group for module parameter files
     * that contain the parameters the modifier type requires. A child with any such files is
     * selectable, and it is preselected when any of those files is among the files the modifier
     * applies to. Children without a workflow are skipped, and a scan error is logged and only
     * skips that child.
     */
    public static void determinePreSelectedAndSelectableSegments(ModifierType modifierType, Config config,
                                                                 RegionConfig assignedRegionConfig,
                                                                 SegmentNode segmentNode,
                                                                 DisplayParameterModifier modifier,
                                                                 List<SegmentNode> preSelectedSegments,
                                                                 List<SegmentNode> selectableSegmentsNodes) {
        SegmentNode groupNode = segmentNode.getGroupNode();
        List<String> requiredModuleParameters = ModuleParameterModifiersUtil.getRequiredModuleParameters(modifierType);
        String[] modConfigFiles = modifier.getModAppliesToConfigFiles();
        for (int i = 0; i < groupNode.getChildNodes().size(); i++) {
            SegmentNode childSegment = groupNode.getChildNodes().get(i);
            // The scanner is fetched per child; it comes from the same config each time.
            ModuleConfigQuickScanner moduleConfigQuickScanner = config.getModuleConfigQuickScanner();
            WorkflowDescriptor workflowDescriptor = childSegment.getWorkflowDescriptor();
            if (workflowDescriptor != WorkflowDescriptor.NONE) {
                try {
                    List<ConfigFile> moduleParameterFiles = moduleConfigQuickScanner.getModuleParameterFiles(
                            requiredModuleParameters, assignedRegionConfig, childSegment.getProperties(),
                            workflowDescriptor, childSegment.getModuleInstanceDescriptors());
                    if (!moduleParameterFiles.isEmpty()) {
                        selectableSegmentsNodes.add(groupNode.getChildNodes().get(i));
                        if (isModified(moduleParameterFiles, modConfigFiles)) {
                            preSelectedSegments.add(childSegment);
                        }
                    }
                } catch (DataStoreException e) {
                    log.error(e.getMessage(), e);
                    continue;
                }
            }
        }
    }

    /**
     * Dispatches by modifier class: time series modifiers get the per-child set map, parameter
     * modifiers fill the lists and return null, location attribute and multiple-model modifiers
     * throw IllegalStateException, and any other class throws DataStoreException.
     */
    public static Map<SegmentNode, TimeSeriesSets> determinePreSelectedAndSelectableSegments(List<SegmentNode> preSelectedSegments, List<SegmentNode> selectableSegmentsNodes,
                                                                                             SegmentNode segmentNode, Modifier modifier, DataStore dataStore,
                                                                                             RegionConfig config, long creationTime, boolean includeModInstance, boolean globalFilter) throws DataStoreException {
        Map<SegmentNode, TimeSeriesSets> filteredTimeSeriesSets = null;

        if (modifier instanceof DisplayTimeSeriesModifier) {
            filteredTimeSeriesSets = determinePreSelectedAndSelectableSegments(
                    dataStore, config, creationTime, segmentNode,
                    (DisplayTimeSeriesModifier) modifier, selectableSegmentsNodes, preSelectedSegments,
                    includeModInstance, globalFilter
            );
        } else if (modifier instanceof DisplayParameterModifier) {
            determinePreSelectedAndSelectableSegments(modifier.getModifierEditorType(), dataStore.getConfig(), config,
                    segmentNode, (DisplayParameterModifier) modifier, selectableSegmentsNodes, preSelectedSegments
            );
        } else if ((modifier instanceof DisplayLocationAttributeModifier)
                || (modifier instanceof DisplayParameterMultipleModelModifier)) {
            throw new IllegalStateException("unexpected modifier type!");
        } else {
            throw new DataStoreException("Unknown modifier type found");
        }
        return filteredTimeSeriesSets;
    }

    /**
     * For a time series modifier, resolves for each child of the segment's group its sets for the
     * modifier's type, from both workflow and plots. The sets are narrowed to the modifier's
     * parameters and, when includeModInstance is set, to the modifier's time step. A child with
     * sets left is selectable and its narrowed sets are recorded; it is added as preselected once
     * for each of its locations the modifier also covers, so it can appear there more than once.
     */
    public static Map<SegmentNode, TimeSeriesSets> determinePreSelectedAndSelectableSegments(DataStore dataStore,
                                                                                             RegionConfig config, long creationTime,
                                                                                             SegmentNode segmentNode,
                                                                                             DisplayTimeSeriesModifier displayModifier,
                                                                                             List<SegmentNode> preSelectedSegments,
                                                                                             List<SegmentNode> selectableSegmentsNodes,
                                                                                             boolean includeModInstance, boolean globalFilter) {
        Map<SegmentNode, TimeSeriesSets> filteredTimeSeriesSets = new HashMap<>();
        TimeSeriesSets rmTimeSeriesSets = displayModifier.getTimeSeriesSets();
        if (rmTimeSeriesSets == null) { //just prevent a null pointer exception.
            return filteredTimeSeriesSets;
        }
        // The time step restriction is only applied when includeModInstance is set; null means no
        // time step filter.
        TimeStep rmTimeStep = includeModInstance ? displayModifier.getTimeSeriesSets().getTimeStep() : null;

        // The modifier's own locations decide which children are preselected.
        Locations modifierLocations = rmTimeSeriesSets.getLocations(creationTime);
        SegmentNode group = segmentNode.getGroupNode();
        for (int i = 0; i < group.getChildNodes().size(); i++) {
            SegmentNode childSegment = group.getChildNodes().get(i);
            Map<ModifierType, TimeSeriesFilters> allProvidedTimeSeriesFilters = config.getModifierTypes().getModifierTypesTimeSeriesFilters();
            Map<String, TimeSeriesSets> allTimeSeriesSets = retrieveTimeSeriesSetsFromWorkflow(childSegment,
                    dataStore, config, allProvidedTimeSeriesFilters, creationTime);

            // Plot sets are merged into the workflow sets of the same child, so either source can
            // make the child selectable.
            retrieveTimeSeriesSetsFromPlots(dataStore, config, creationTime, childSegment,
                    allTimeSeriesSets, allProvidedTimeSeriesFilters, true, globalFilter
            );
            TimeSeriesSets timeSeriesSets = allTimeSeriesSets.get(displayModifier.getModifierDescriptor().getModType());
            if (timeSeriesSets == null) {
                continue;
            }
            if (timeSeriesSets.isEmpty()) {
                continue;
            }
            timeSeriesSets = timeSeriesSets.extractSubSets(displayModifier.getTimeSeriesSets().getParameters());
            if (rmTimeStep != null) {
                timeSeriesSets = timeSeriesSets.extractSubSets(rmTimeStep);
            }
            if (timeSeriesSets.isEmpty()) {
                continue;
            }
            Locations locations = timeSeriesSets.getLocations(creationTime);
            for (int j = 0; j < locations.size(); j++) {
                if (modifierLocations.contains(locations.get(j))) {
                    preSelectedSegments.add(childSegment);
                }
            }
            selectableSegmentsNodes.add(childSegment);
            filteredTimeSeriesSets.put(childSegment, timeSeriesSets);
        }
        return filteredTimeSeriesSets;
    }

    /**
     * Locations of modules which may read template files
     */
    public static Map<ConfigFile, Locations> getTemplateLocations(Config dataStoreConfig, RegionConfig config,
                                                                  Properties properties,
                                                                  WorkflowDescriptor workflowDescriptor,
                                                                  ModuleInstanceDescriptors statModuleInstanceDescriptors) {
        // Without a workflow no module can read template files, so an empty map is returned.
        if (workflowDescriptor == WorkflowDescriptor.NONE) {
            return new HashMap<>();
        }
        return dataStoreConfig.getModuleConfigQuickScanner().getTemplateLocations(config, properties,
                workflowDescriptor, statModuleInstanceDescriptors);
    }

    /**
     * For every module parameter modifier type, lists the workflow's module parameter files that
     * contain the parameters the type requires; types with no such files get no entry. A scan
     * error is logged and stops the loop, returning the entries found so far. Without a workflow
     * the map is empty.
     */
    public static Map<String/*modifierType*/, List<ConfigFile>> getModifiableModuleParameterFiles(Config dataStoreConfig,
                                                                                                  RegionConfig config,
                                                                                                  Properties properties,
                                                                                                  WorkflowDescriptor workflowDescriptor,
                                                                                                  ModuleInstanceDescriptors statModuleInstanceDescriptors) {
        Map<String, List<ConfigFile>> modifiableModuleParameterFiles = new HashMap<>();
        if (workflowDescriptor == WorkflowDescriptor.NONE) {
            return modifiableModuleParameterFiles;
        }
        String[] moduleParameterFileModifiers = config.getModifierTypes().getModuleParameterModifiers();
        ModuleConfigQuickScanner moduleConfigQuickScanner = dataStoreConfig.getModuleConfigQuickScanner();
        try {
            for (String moduleParameterFileModifier : moduleParameterFileModifiers) {
                List<String> requiredModuleParameters = ModuleParameterModifiersUtil.getRequiredModuleParameters(
                        config.getModifierTypes().getModifierType(moduleParameterFileModifier));

                List<ConfigFile> configFiles = moduleConfigQuickScanner.getModuleParameterFiles(requiredModuleParameters,
                        config, properties, workflowDescriptor, statModuleInstanceDescriptors);
                if (!configFiles.isEmpty()) {
                    modifiableModuleParameterFiles.put(moduleParameterFileModifier, configFiles);
                }
            }
        } catch (DataStoreException e) {
            log.error(e.getMessage(), e);
        }
        return modifiableModuleParameterFiles;
    }

    /**
     * Builds an unsaved time series modifier for the given sets. Sets are narrowed to their own
     * module instances unless they are rating curves, split per location and stripped of
     * equivalent duplicates. The descriptor is named from the per-location sets, gets priority 1,
     * and the type's default modifier is copied with the given period. A default of an unsupported
     * class logs an error and returns null; a default that is no TimeSeriesModifier throws
     * IllegalStateException.
     */
    public static DisplayTimeSeriesModifier createTimeSeriesModifierTemplate(ModifierType modifierType,
                                                                             long validTime, Period timeSeriesModifierPeriod, TimeSeriesSets filteredTimeSeriesSets,
                                                                             long creationTime) {
        if (modifierType == null) {
            throw new IllegalArgumentException("type == null");
        }
        if (filteredTimeSeriesSets == null) {
            throw new IllegalArgumentException("timeSeriesSets == null");
        }

        Locations locations = filteredTimeSeriesSets.getLocations(creationTime);
        ModuleInstanceDescriptors moduleInstanceDescriptors = filteredTimeSeriesSets.getModuleInstanceDescriptors();
        log.debug("Creating modifier " + modifierType.getId() + " for : "
                + getTimeSeriesSetsInfo(filteredTimeSeriesSets, creationTime));

        TimeSeriesSets rmTimeSeriesSets = filteredTimeSeriesSets;
        // Rating curve sets carry no module instance, so they are not narrowed by module instance
        // descriptors.
        if (filteredTimeSeriesSets.getValueType() != TimeSeriesValueType.RATING_CURVE) {
            rmTimeSeriesSets = filteredTimeSeriesSets.extractSubSets(moduleInstanceDescriptors);
        }
        rmTimeSeriesSets = rmTimeSeriesSets.createTimeSeriesSetPerLocation(locations, creationTime);
        // remove duplicate sets
        ArrayList<TimeSeriesSet> cloneSets = new ArrayList<>();
        for (int i = 0; i < rmTimeSeriesSets.size(); i++) {
            TimeSeriesSet timeSeriesSet = rmTimeSeriesSets.get(i);
            // containsTimeSeriesSet decides equivalence, so sets differing only in ensemble
            // selection or value type collapse into the first one.
            if (!containsTimeSeriesSet(cloneSets, timeSeriesSet)) {
                cloneSets.add(timeSeriesSet);
            }
        }
        TimeSeriesSets cloneRmTimeSeriesSets = new TimeSeriesSets(cloneSets);
        // The name is built from the per-location sets before duplicates were removed.
        String modifierDescriptorName = createModifierName(rmTimeSeriesSets, modifierType, creationTime);
        ModifierDescriptor modifierDescriptor = new ModifierDescriptor(modifierType);
        modifierDescriptor.setName(modifierDescriptorName);
        modifierDescriptor.setEnabledPeriod(timeSeriesModifierPeriod);
        modifierDescriptor.setValidTime(validTime);
        modifierDescriptor.setPriority(1);
        Object defaultModifierObject = modifierType.getDefaultModifier();
        if (!(defaultModifierObject instanceof TimeSeriesModifier)) {
            throw new IllegalStateException("Programming error : defaultModifierObject should be an instance of TimeSeriesModifier !");
        }
        TimeSeriesModifier defaultModifier = (TimeSeriesModifier) defaultModifierObject;
        TimeSeriesModifier timeSeriesModifier;
        // Each supported default type is copied field by field into a new instance with the
        // template period, so the type's default object is never changed by the editor.
        if (defaultModifier instanceof TransformationTimeSeriesModifier) {
            TransformationTimeSeriesModifier transformationTimeSeriesModifier = (TransformationTimeSeriesModifier) defaultModifier;
            timeSeriesModifier = new TransformationTimeSeriesModifier(
                    timeSeriesModifierPeriod,
                    transformationTimeSeriesModifier.getDelayMillis(),
                    transformationTimeSeriesModifier.getMultiplier(),
                    transformationTimeSeriesModifier.getDivider(),
                    transformationTimeSeriesModifier.getIncrementer()
            );
        } else if (defaultModifier instanceof ConstantValueTimeSeriesModifier) {
            ConstantValueTimeSeriesModifier constantValueTimeSeriesModifier = (ConstantValueTimeSeriesModifier) defaultModifier;
            timeSeriesModifier = new ConstantValueTimeSeriesModifier(
                    timeSeriesModifierPeriod, constantValueTimeSeriesModifier.getValue()
            );
        } else if (defaultModifier instanceof QualityTimeSeriesModifier) {
            QualityTimeSeriesModifier qualityTimeSeriesModifier = (QualityTimeSeriesModifier) defaultModifier;
            timeSeriesModifier = new QualityTimeSeriesModifier(timeSeriesModifierPeriod, qualityTimeSeriesModifier.getQuality());
        } else if (defaultModifier instanceof TransformationRatingCurveModifier) {
            TransformationRatingCurveModifier transformationRatingCurveModifier = (TransformationRatingCurveModifier) defaultModifier;
            timeSeriesModifier = new TransformationRatingCurveModifier(timeSeriesModifierPeriod, transformationRatingCurveModifier.getMultiplier(), transformationRatingCurveModifier.getIncrementer(), transformationRatingCurveModifier.getStage(), transformationRatingCurveModifier.getDischarge());
        } else if (defaultModifier instanceof TableRatingCurveModifier) {
            TableRatingCurveModifier tableRatingCurveModifier = (TableRatingCurveModifier) defaultModifier;
            timeSeriesModifier = new TableRatingCurveModifier(timeSeriesModifierPeriod, tableRatingCurveModifier.getComment(),
                    tableRatingCurveModifier.getStages(), tableRatingCurveModifier.getDischarges(), tableRatingCurveModifier.getFlags());
        } else {
            log.error("Creating a TimeSeriesModifier for type " + modifierType.getId()
                    + " and default modifier " + defaultModifier.getClass().getName() + " not supported yet !");
            return null;
        }
        return new DisplayTimeSeriesModifier(modifierDescriptor, modifierType, timeSeriesModifier, cloneRmTimeSeriesSets);
    }


    /**
     * Builds a rating curve set for one location and qualifier set with no parameter and no module
     * instance, an irregular time step, only the main ensemble member and the add-originals read
     * mode; the shared builder is passed through.
     */
    public static TimeSeriesSet getReadRatingCurveTimeSeriesSet(Location location, QualifierSet qualifierSet,
                                                                TimeSeriesSet.Builder builder) {
        RelativePeriod relativeViewPeriod = RelativePeriod.NEVER;
        RelativePeriod timeZeroRelativePeriod = new RelativePeriod(0L, 0L);
        return new TimeSeriesSet("", ModuleInstanceDescriptor.NONE, TimeSeriesValueType.RATING_CURVE,
                Parameter.NONE, Parameter.NONE, qualifierSet, LocationRelation.NONE, location,
                TimeSeriesType.EXTERNAL_HISTORICAL, IrregularTimeStep.INSTANCE, relativeViewPeriod,
                TimeSpan.NONE, timeZeroRelativePeriod, 0, RelativePeriod.NEVER, RelativePeriod.TO_ZERO,
                null, IrregularTimeStep.INSTANCE, TimeSeriesReadWriteMode.ADD_ORIGINALS, 315360000000L,
                TimeSeriesSet.getDefaultSyncLevel(TimeSeriesType.EXTERNAL_HISTORICAL),
                ReadTransformation.NONE, EnsembleSelection.ONLY_MAIN,
                -1,
                builder
        );
    }

    /**
     * Creates one rating curve set for every distinct location and qualifier pair used by rating
     * curves in the workflow. A pair with Qualifier.NONE gets QualifierSet.NONE; any other pair
     * gets the qualifier set of its single qualifier. Without a workflow, or on a scan error,
     * which is logged, TimeSeriesSets.NONE is returned.
     */
    public static TimeSeriesSets getRatingCurvesTimeSeriesSets(DataStore dataStore, RegionConfig config,
                                                               Properties properties, WorkflowDescriptor workflowDescriptor,
                                                               ModuleInstanceDescriptors statModuleInstanceDescriptors) {
        if (workflowDescriptor == WorkflowDescriptor.NONE) {
            return TimeSeriesSets.NONE;
        }

        ModuleConfigQuickScanner moduleConfigQuickScanner = dataStore.getConfig().getModuleConfigQuickScanner();
        CompoundKey<Location, Qualifier>[] locationQualifierPairs;
        try {
            // get all unique location qualifier pairs of modules using rating curves
            locationQualifierPairs = moduleConfigQuickScanner.getRatingCurves(config, properties,
                    workflowDescriptor, statModuleInstanceDescriptors);
        } catch (DataStoreException e) {
            log.error(e.getMessage(), e);
            return TimeSeriesSets.NONE;
        }
        // One builder from the region config's factory is shared by all sets created below.
        TimeSeriesSet.Builder builder = config.getTimeSeriesSetBuilderFactory().create();

        TimeSeriesSet[] timeSeriesSets = new TimeSeriesSet[locationQualifierPairs.length];
        for (int i = 0; i < locationQualifierPairs.length; i++) {
            CompoundKey<Location, Qualifier> compoundKey = locationQualifierPairs[i];
            final TimeSeriesSet readRatingCurveTimeSeriesSet;
            if (compoundKey.getKey1() == Qualifier.NONE) {
                readRatingCurveTimeSeriesSet = getReadRatingCurveTimeSeriesSet(
                        compoundKey.getKey0(), QualifierSet.NONE, builder
                );
            } else {
                readRatingCurveTimeSeriesSet = getReadRatingCurveTimeSeriesSet(
                        compoundKey.getKey0(), config.getQualifiers().getQualifierSet(new Qualifier[]{compoundKey.getKey1()}), builder
                );
            }
            timeSeriesSets[i] = readRatingCurveTimeSeriesSet;
        }
        return new TimeSeriesSets(timeSeriesSets);
    }

    /**
     * Collects the replacing descriptors that are still pending at sync level 98, so
     * commitModifiers can commit them together with the descriptors themselves.
     */
    public static ArrayList<ModifierDescriptor> getReplacedByModifiers(ModifierDescriptor[] modifierDescriptors) {
        ArrayList<ModifierDescriptor> replacedByModifiers = new ArrayList<>();
        for (ModifierDescriptor md : modifierDescriptors) {
            if (md.getReplacedByModifierDescriptor() != null) {
                if (md.getReplacedByModifierDescriptor().getSynchLevel() == 98)
                    replacedByModifiers.add(md.getReplacedByModifierDescriptor());
            }
        }
        return replacedByModifiers;
    }

    /**
     * @return false when committing is not allowed or failed.
     */
    public static boolean commitModifiers(ModifierDescriptor[] modifierDescriptors, DataStore dataStore,
                                          RegionConfig config, boolean calledFromExistingTask) {
        // Commits only when not called from an existing task or when auto commit is set, the same
        // gate uploadModifiers applies. Deleted temporary modifiers are deleted first, even when
        // nothing is left to commit afterwards. Pending descriptors at 98 and pending replacements
        // are then raised to 5 and the runs are flushed. Any exception is logged and gives false;
        // with nothing pending the result is true.
        boolean isAutoCommitSet = config.getModifierTypes().isAutoCommit();
        if (!calledFromExistingTask || isAutoCommitSet) {
            Runs dbRuns = dataStore.getRuns();
            try {
                ModifierDescriptor[] temporaryModifiers = ModifierDescriptor.getDeletedTemporaryModifiers(modifierDescriptors);
                dataStore.getRuns().delete(temporaryModifiers);
                ModifierDescriptor[] pendingDescriptors = ModifierDescriptor.getBySyncLevel(modifierDescriptors, 98);
                ArrayList<ModifierDescriptor> replacedByModifiers = getReplacedByModifiers(modifierDescriptors);
                if (pendingDescriptors.length == 0 && replacedByModifiers.isEmpty()) {
                    return true;
                }
                dbRuns.updateSynchLevel(pendingDescriptors, 5);
                dbRuns.updateSynchLevel(ModifierDescriptor.clasz.newArrayFrom(replacedByModifiers), 5);
                dbRuns.flush();
                return true;
            } catch (Exception e) {
                log.error(e.getMessage(), e);
            }
        }
        return false;
    }

    /**
     * Every array in both arguments must carry a ModifierTimeSeriesHeader, otherwise the cast
     * throws. Returns the first ORIGINAL array with the same module instance, parameter and time
     * step, all compared by reference, or null.
     */
    public static TimeSeriesArray findMatchingArray(TimeSeriesArrays timeSeriesArrays, TimeSeriesArray timeSeriesArray) {
        ModifierTimeSeriesHeader timeSeriesArrayHeader = (ModifierTimeSeriesHeader) timeSeriesArray.getHeader();
        for (int i = 0; i < timeSeriesArrays.size(); i++) {
            TimeSeriesArray timeSeriesArray2 = timeSeriesArrays.get(i);
            ModifierTimeSeriesHeader timeSeriesArrayHeader2 = (ModifierTimeSeriesHeader) timeSeriesArray2.getHeader();
            if (timeSeriesArrayHeader2.getType() == ModifierTimeSeriesHeader.Type.ORIGINAL
                    && timeSeriesArrayHeader2.getModuleInstanceDescriptor() == timeSeriesArrayHeader.getModuleInstanceDescriptor()
                    && timeSeriesArrayHeader2.getParameter() == timeSeriesArrayHeader.getParameter()
                    && timeSeriesArrayHeader2.getTimeStep() == timeSeriesArrayHeader.getTimeStep()) {
                return timeSeriesArray2;
            }
        }
        return null;
    }


    /**
     * Deletes under the session of the running FEWS instance.
     */
    public static void deleteModifiers(ModifierDescriptor[] modifierDescriptors, DataStore dataStore, RegionConfig config,
                                       boolean restoreOriginals) {
        deleteModifiers(modifierDescriptors, dataStore, config, FewsInstance.getEnvironment().getSession(), restoreOriginals);
    }

    /**
     * Pending descriptors at sync level 98 are hidden, and with restoreOriginals their origins
     * lose the replaced-by link, so the committed originals count as current again. Every other
     * descriptor, picked out by reference, is replaced by a committed invisible template through
     * deleteCommittedModifiers. A change event fires for all descriptors; a DataStoreException is
     * only logged.
     */
    public static void deleteModifiers(ModifierDescriptor[] modifierDescriptors, DataStore dataStore, RegionConfig config,
                                       SystemActivityDescriptor systemActivityDescriptor, boolean restoreOriginals) {
        try {
            Runs dbRuns = dataStore.getRuns();
            ModifierDescriptor[] invisibleModifiers = ModifierDescriptor.getBySyncLevel(modifierDescriptors, 98);
            dbRuns.updateVisible(invisibleModifiers, false);
            if (restoreOriginals) {
                restoreOriginalCommittedModifier(dbRuns, invisibleModifiers);
            }
            ModifierDescriptor[] committedVisibleModifiers = ModifierDescriptor.clasz.newArrayFromWhere(modifierDescriptors, (ModifierDescriptor descriptor) -> {
                return !ObjectArrayUtils.containsReference(invisibleModifiers, descriptor);
            });
            deleteCommittedModifiers(committedVisibleModifiers, dataStore, config, systemActivityDescriptor);
            dbRuns.getTimeSeriesBlobs().fireChangeEvent(modifierDescriptors);
        } catch (DataStoreException e) {
            log.error(e.getMessage(), e);
        }
    }

    /**
     * For each committed descriptor an invisible template is created, linked back to it as the
     * previous modifier, stored at sync level 98 and set as its replacement. The commit call
     * passes calledFromExistingTask true, so it only commits when auto commit is set; otherwise
     * the replacement stays at 98 until a later commitModifiers picks it up through
     * getReplacedByModifiers.
     */
    private static void deleteCommittedModifiers(ModifierDescriptor[] committedVisibleModifiers, DataStore dataStore, RegionConfig config,
                                                 SystemActivityDescriptor systemActivityDescriptor) {
        for (ModifierDescriptor modifierDescriptor : committedVisibleModifiers) {
            ModifierDescriptor pendingInvisibleTemplate = modifierDescriptor.createInvisibleTemplate();
            ModifierDescriptor.savePreviousModifier(pendingInvisibleTemplate, modifierDescriptor);
            ModifierDescriptor pendingInvisibleDescriptor = addNewDescriptorToDataStore(dataStore, config, systemActivityDescriptor, pendingInvisibleTemplate);
            ModifierDescriptor.saveReplacedByModifierDescriptor(modifierDescriptor, pendingInvisibleDescriptor);
            commitModifiers(new ModifierDescriptor[]{pendingInvisibleDescriptor}, dataStore, config, true);
        }

    }

    /**
     * Brings the node back to the modifiers of an earlier run. Current visible modifiers of the
     * preselected segments that are not in the deleted list are deleted, and deleted descriptors
     * that are invisible are rebuilt and restored. When neither list has entries nothing happens;
     * otherwise the user may be asked to confirm first. Afterwards the modifiers of each
     * preselected segment are committed.
     */
    public static void restoreModifiersFromPreviousRun(ModifierDescriptor[] deletedModifiers,
                                                       ArrayList<SegmentNode> preSelectedSegments,
                                                       FewsEnvironment fewsEnvironment, boolean askConfirmation) throws DataStoreException {
        if (preSelectedSegments == null) {
            return;
        }
        ModifiersNodeLoader configFileLoader = new ModifiersNodeLoader(fewsEnvironment);
        Set<Modifier> newModifiers = new HashSet<>();
        for (SegmentNode toSelectedSegmentNode : preSelectedSegments) {
            configFileLoader.load(toSelectedSegmentNode);
            Map<String, TimeSeriesSets> allTimeSeriesSets = configFileLoader.getModifiableTimeSeriesSets();
            // Global modifiers are off, so only visible modifiers count as current.
            Collections.addAll(newModifiers, retrieveModifiersForTopologyNode(toSelectedSegmentNode,
                    fewsEnvironment.getDataStore(), fewsEnvironment.getRegionConfig(), allTimeSeriesSets,
                    configFileLoader.getModifiableLocations(),
                    false, configFileLoader.getTemplateLocations(), fewsEnvironment.getSystemTime(),
                    fewsEnvironment.getDateFormat())
            );
        }
        Set<ModifierDescriptor> currentModifiers = new HashSet<>();
        for (Modifier newModifier : newModifiers) {
            if (!contains(deletedModifiers, newModifier.getDescriptor())) {
                currentModifiers.add(newModifier.getDescriptor());
            }
        }
        Set<Modifier> deletedMods = new HashSet<>();
        for (ModifierDescriptor deletedModifier : deletedModifiers) {
            if (!deletedModifier.isVisible()) {
                ModifierType deletedModType = fewsEnvironment.getRegionConfig().getModifierTypes().getModifierType(deletedModifier.getModType());
                // The modifier is rebuilt in edit mode from its stored data so it can be copied or
                // made visible again below.
                Modifier modifierToCopy = recreateModifierFromDescriptor(deletedModifier, fewsEnvironment.getDataStore(),
                        fewsEnvironment.getRegionConfig(), deletedModType, true, fewsEnvironment.getSystemTime(),
                        fewsEnvironment.getDateFormat());
                deletedMods.add(modifierToCopy);
            }
        }
        if (currentModifiers.isEmpty() && deletedMods.isEmpty()) {
            //no different modifiers found
            return;
        }
        if (askConfirmation && JOptionPanePlus.showConfirmDialog(WindowUtils.getContainingWindow(
                WindowUtils.findTopWindow()),
                MESSAGES.getString("Confirm.RestoreModifiersFromRun"), "", JOptionPane.YES_NO_OPTION)
                != JOptionPane.YES_OPTION) {
            return;
        }
        ModifierDescriptor[] currentModifiersArray = currentModifiers.toArray(
                new ModifierDescriptor[currentModifiers.size()]);
        ModifiersUtil.deleteModifiers(
                currentModifiersArray, fewsEnvironment.getDataStore(),
                fewsEnvironment.getRegionConfig(), fewsEnvironment.getSession(), false);

        //restore previously deleted modifiers
        Modifier[] deletedMods2Array = deletedMods.toArray(new Modifier[deletedMods.size()]);
        ModifiersUtil.restoreDeletedModifiers(deletedMods2Array, fewsEnvironment);
        for (SegmentNode segment : preSelectedSegments) {
            InteractiveForecastingUtil.commitModifiers(fewsEnvironment, segment);
        }
    }


    /**
     * Restore the given modifiers.
     */
    public static void restoreDeletedModifiers(Modifier[] modifiersToRestore, FewsEnvironment fewsEnvironment) {
        // For sessions of type SO the descriptor itself is made visible and pending again; for any
        // other session type its data is copied into a new pending descriptor.
        for (Modifier modifier : modifiersToRestore) {
            if (fewsEnvironment.getSession().getType() == SystemActivityType.SO) {
                ModifiersUtil.restoreDeletedModifiersOnStandAlone(new ModifierDescriptor[]{modifier.getDescriptor()}, fewsEnvironment.getDataStore().getRuns());
            } else {
                copyModifier(modifier, false, fewsEnvironment.getDataStore(), fewsEnvironment.getRegionConfig(), fewsEnvironment.getSession(), fewsEnvironment.isDisplayUnitsUsed());
            }
        }
    }

    /**
     * Linear search with equals; used to leave deleted descriptors out of the modifiers that are
     * about to be deleted.
     */
    private static boolean contains(ModifierDescriptor[] deletedModifiers, ModifierDescriptor modifierDescriptor) {
        for (ModifierDescriptor deletedModifier : deletedModifiers) {
            if (deletedModifier.equals(modifierDescriptor)) {
                return true;
            }
        }
        return false;
    }

    public static void deleteModifiers(DataStore dataStore, RegionConfig config, Modifier[] toDelete,
                                       boolean restoreDeletedModifier) {
        // Deletes under the session of the running FEWS instance.
        deleteModifiers(dataStore, config, FewsInstance.getEnvironment().getSession(), toDelete, restoreDeletedModifier);
    }

    /**
     * Collects the descriptors in array order and hands them to the descriptor-based
     * deleteModifiers.
     */
    public static void deleteModifiers(DataStore dataStore, RegionConfig config, SystemActivityDescriptor systemActivityDescriptor,
                                       Modifier[] toDelete,
                                       boolean restoreDeletedModifier) {
        ModifierDescriptor[] modifierDescriptors = new ModifierDescriptor[toDelete.length];
        for (int i = 0; i < modifierDescriptors.length; i++) {
            if (log.isDebugEnabled()) {
                log.debug("Deleting modifier " + toDelete[i].getDescriptor());
            }
            modifierDescriptors[i] = toDelete[i].getDescriptor();
        }
        deleteModifiers(modifierDescriptors, dataStore, config, systemActivityDescriptor, restoreDeletedModifier);
    }


    /**
     * For every hidden pending descriptor, clears the replaced-by link of its originating
     * committed descriptor, so that original no longer counts as replaced.
     */
    private static void restoreOriginalCommittedModifier(Runs dbRuns, ModifierDescriptor[] invisibleModifiers) throws
            DataStoreException {

        for (ModifierDescriptor mdDescriptor : invisibleModifiers) {
            ModifierDescriptor originalCommittedModifierDescriptor = mdDescriptor.getDescriptorOriginatingCommittedModifier();
            if (originalCommittedModifierDescriptor != null) {
                //restore the originalCommittedModifier by clearing its replaced-by link
                ModifierDescriptor.saveReplacedByModifierDescriptor(originalCommittedModifierDescriptor, null);
            }
        }
    }

    /**
     * Determines whether modifiers must be uploaded.
     *
     * @return true when not called from an existing task or when auto commit is set.
     */
    public static boolean uploadModifiers(FewsEnvironment fewsEnvironment, boolean calledFromExisting) {
        RegionConfig config = fewsEnvironment.getRegionConfig();
        boolean isAutoCommitSet = config.getModifierTypes().isAutoCommit();
        if (!calledFromExisting || isAutoCommitSet) {
            return true;
        }
        return false;
    }

    /**
     * Returns null when the file is null, when its text cannot be read, which is logged, or when
     * the text fails the schema check in validatePiModelParametersXmlText.
     */
    public static String getPiModelParametersXmlText(ConfigFile configFile) {
        if (configFile == null) {
            return null;
        }
        String piModelParametersXmlText;
        try {
            piModelParametersXmlText = configFile.getText();
        } catch (DataStoreException e) {
            log.error("Cannot obtain default model parameters from the configFile " + configFile.getUrl(), e);
            return null;
        }
        if (!ModifiersUtil.validatePiModelParametersXmlText(configFile.getUrl(), piModelParametersXmlText)) {
            return null;
        }
        return piModelParametersXmlText;
    }

    /**
     * The template gets no name. A valid time of Long.MIN_VALUE means none was chosen and is
     * replaced by creationTime, whereas addModifierDescriptorFromTemplate stores Long.MAX_VALUE
     * for it.
     */
    public static DisplayParameterMultipleModelModifier createMultipleModelParameterModifierTemplate(ModifierType modifierType,
                                                                                                     long validTime,
                                                                                                     Period modifierPeriod,
                                                                                                     Map<ConfigFile, Location> rmModuleConfigFiles,
                                                                                                     ConfigFile[] allConfigFiles,
                                                                                                     long creationTime) {
        ModifierDescriptor modifierDescriptor = new ModifierDescriptor(modifierType);
        modifierDescriptor.setPriority(1);
        modifierDescriptor.setEnabledPeriod(modifierPeriod);
        if (validTime == Long.MIN_VALUE) {
            modifierDescriptor.setValidTime(creationTime);
        } else {
            modifierDescriptor.setValidTime(validTime);
        }
        return new DisplayParameterMultipleModelModifier(modifierDescriptor, modifierType,
                allConfigFiles, rmModuleConfigFiles);
    }

    public static DisplayParameterModifier createParameterModifierTemplate(ModifierType modifierType,
                                                                           long validTime, Period timeSeriesModifierPeriod,
                                                                           ConfigFile selectedConfigFile,
                                                                           long creationTime) {
        // Without module config files the template is built without a location.
        return createParameterModifierTemplate(modifierType, validTime, timeSeriesModifierPeriod, selectedConfigFile, creationTime, null);
    }

    /**
     * Named after the selected file with priority 1; Long.MIN_VALUE as valid time is replaced by
     * creationTime. When the file appears in moduleConfigFiles the modifier is bound to its single
     * template location. Several locations log an error and leave the location null, and no
     * location also gives null. A file missing from the map, or a null map, gives a modifier
     * without location.
     */
    public static DisplayParameterModifier createParameterModifierTemplate(ModifierType modifierType, long validTime,
                                                                           Period timeSeriesModifierPeriod,
                                                                           ConfigFile selectedConfigFile,
                                                                           long creationTime,
                                                                           Map<ConfigFile, Locations> moduleConfigFiles) {
        ModifierDescriptor modifierDescriptor = new ModifierDescriptor(modifierType);
        modifierDescriptor.setName(selectedConfigFile.getName());
        modifierDescriptor.setPriority(1); //default priority modifier is 1
        modifierDescriptor.setEnabledPeriod(timeSeriesModifierPeriod);
        if (validTime == Long.MIN_VALUE) {
            modifierDescriptor.setValidTime(creationTime);
        } else {
            modifierDescriptor.setValidTime(validTime);
        }
        if (moduleConfigFiles != null) {
            if (moduleConfigFiles.containsKey(selectedConfigFile)) {
                Locations locations = moduleConfigFiles.get(selectedConfigFile);
                if (locations.size() > 1) {
                    log.error("It is not allowed to modify a module parameter file with more than 1 template locations");
                }
                Location location = null;
                if (locations.size() == 1) {
                    location = locations.get(0);
                }
                return new DisplayParameterModifier(location, modifierDescriptor, modifierType, selectedConfigFile, null);
            }
        }
        return new DisplayParameterModifier(modifierDescriptor, modifierType, selectedConfigFile);
    }

    /**
     * The text must name the pi_modelparameters.xsd schema, compared case-insensitively, before it
     * is validated against it.
     */
    public static boolean validatePiModelParametersXmlText(String location, String piModelParameters) {

        if (!XmlUtils.getSchemaFileName(XmlUtils.getSchemaLocationString(piModelParameters)).equalsIgnoreCase("pi_modelparameters.xsd")) {
            return false;
        }
        return validateXmlText(location, piModelParameters);
    }

    /**
     * Runtime exceptions are rethrown as they are; checked validation errors are logged and give
     * false.
     */
    public static boolean validateXmlText(String configFileUrl, String xmlText) {
        try {
            XmlUtils.validate(configFileUrl, xmlText, CastorUtils.SCHEMA_FACTORY);
            return true;
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return false;
        }
    }

    /**
     * Builds a readable name from the single parameter id, or the upper-cased type id when there
     * are several or none, followed by the locations' short names. Parameter Q at locations A and
     * B gives "Q_A_B"; two parameters with type id levelMod give "LEVELMOD_A_B"; with no locations
     * the name ends in an underscore, as in "Q_".
     */
    public static String createModifierName(TimeSeriesSets timeSeriesSets, ModifierType modifierType, long creationTime) {
        StringBuilder name = new StringBuilder(10);
        Parameters parameters = timeSeriesSets.getParameters();
        if (parameters.size() == 1 && parameters.get(0) != Parameter.NONE) {
            name.append(parameters.get(0).getId());
            name.append('_');
        } else {
            name.append(modifierType.getId().toUpperCase());
            name.append('_');
        }
        Locations locations = timeSeriesSets.getLocations(creationTime);
        int nrLocations = locations.size();
        for (int i = 0; i < nrLocations; i++) {
            name.append(locations.get(i).getShortName());
            if (i < nrLocations - 1) {
                name.append('_');
            }
        }
        return name.toString();
    }

    /**
     * Short header text with parameter and location id, used in messages.
     */
    public static String getHeaderInfo(TimeSeriesHeader header) {
        return "par=" + header.getParameterId() + " loc=" + header.getLocationId();
    }

    /**
     * Debug text listing parameters, locations and module instances of the sets; only
     * createTimeSeriesModifierTemplate uses it.
     */
    private static String getTimeSeriesSetsInfo(TimeSeriesSets sets, long creationTime) {
        StringBuilder buf = new StringBuilder(100);
        Parameters parameters = sets.getParameters();
        Locations locations = sets.getLocations(creationTime);
        ModuleInstanceDescriptors moduleInstanceDescriptors = sets.getModuleInstanceDescriptors();
        buf.append("  parameters: " + parameters);
        buf.append("    locations: " + locations);
        buf.append("    moduleInstances: " + moduleInstanceDescriptors);
        return buf.toString();
    }

    /**
     * Applies the matching time series modifiers of the given modifier to copies of the given arrays.
     *
     * @return the modified copies
     */
    public static TimeSeriesArrays applyModifiers(DisplayTimeSeriesModifier originalModifier, TimeSeriesArrays timeSeriesArraysFromGui) {
        // For each array the modifier of its set and ensemble member is looked up. An array is
        // kept only when parameter, original locations at the end of the modifier period,
        // qualifier set and time step match; the rest are dropped, so the result can be shorter
        // than the input.
        ArrayList<TimeSeriesArray> guiTimeSeriesArrays = new ArrayList<>();
        for (int i = 0; i < timeSeriesArraysFromGui.size(); i++) {
            TimeSeriesArray acceptedModifiedTimeSeriesFromGui = timeSeriesArraysFromGui.get(i);
            FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) acceptedModifiedTimeSeriesFromGui.getHeader();
            TimeSeriesSet timeSeriesSet = header.getTimeSeriesSet();
            TimeSeriesModifier timeSeriesModifier = originalModifier.getTimeSeriesModifier(timeSeriesSet, header.getEnsembleMember());
            if (timeSeriesModifier != null) {
                if (FewsTimeSeriesHeader.class.isAssignableFrom(acceptedModifiedTimeSeriesFromGui.getHeader().getClass())) {
                    TimeSeriesSet fromGui = ((FewsTimeSeriesHeader) acceptedModifiedTimeSeriesFromGui.getHeader()).getTimeSeriesSet();
                    if (timeSeriesSet.getParameter().equals(fromGui.getParameter())) {
                        // Original locations can depend on time, so both sets are compared at the
                        // modifier period's end.
                        long time = originalModifier.getModifierPeriod().getEndTime();
                        if (timeSeriesSet.getOriginalLocations(time).equals(fromGui.getOriginalLocations(time))
                                && fromGui.getQualifierSet().equals(timeSeriesSet.getQualifierSet())) {
                            if (acceptedModifiedTimeSeriesFromGui.getTimeStep().equals(timeSeriesSet.getTimeStep())) {
                                guiTimeSeriesArrays.add(applyModifier(timeSeriesModifier, acceptedModifiedTimeSeriesFromGui));
                            }
                        }
                    }
                }
            }
        }
        return new TimeSeriesArrays(guiTimeSeriesArrays.toArray(new TimeSeriesArray[guiTimeSeriesArrays.size()]));
    }

    /**
     * Clones the array so the input stays untouched, then applies the modifier over its own period
     * with the period end as the evaluation time.
     */
    private static TimeSeriesArray applyModifier(TimeSeriesModifier rmModifier, TimeSeriesArray originalTimeSeriesArray) {
        TimeSeriesArray viewArray = originalTimeSeriesArray.clone();
        rmModifier.applyTo(viewArray, rmModifier.getPeriod(), rmModifier.getPeriod().getEndTime());
        return viewArray;
    }

    /**
     * Returns one of the two, never a union: the new sets narrowed to the modifier's locations
     * when that leaves any, otherwise the modifier's own sets. Null modifier sets throw
     * IllegalArgumentException, and empty ones fail the assertion when assertions are on.
     */
    private static TimeSeriesSets addMissingTimeSeriesSets(TimeSeriesSets modifierSets, TimeSeriesSets newTimeSeriesSets, long creationTime) {
        if (modifierSets == null) {
            throw new IllegalArgumentException("modifierSets == null");
        }
        assert !modifierSets.isEmpty();
        if (newTimeSeriesSets == null || newTimeSeriesSets.isEmpty()) { //without new timeSeriesSets just include the modifierSets
            return modifierSets;
        }
        //filter on the location as the newTimeSeriesSets may hold parameters from other locations.
        TimeSeriesSets filteredTimeSeriesSets = newTimeSeriesSets.createTimeSeriesSetPerLocation(modifierSets.getLocations(creationTime), creationTime);
        if (filteredTimeSeriesSets.isEmpty()) {
            return modifierSets;
        }
        return filteredTimeSeriesSets;
    }

    public static ArrayList<Modifier> getTimeSeriesModifiers(TimeSeriesSets rmTimeSeriesSets, DataStore dataStore, RegionConfig config,
                                                             boolean globalModifiers, ModifierDescriptor newModifierDescriptor,
                                                             boolean readAllDisplayUnits, long creationTime) throws DataStoreException {
        // A null type accepts modifiers of every type.
        return getTimeSeriesModifiers(rmTimeSeriesSets, dataStore, config, globalModifiers, newModifierDescriptor, readAllDisplayUnits, creationTime, null);
    }

    /**
     * Splits the sets per location and asks the view for the modifiers of each. Descriptors are
     * kept when global, the same object as the new descriptor, or visible; unknown types are
     * logged and skipped, and when a type is given only modifiers of that type are kept. For each
     * ensemble member a set specific to that member is derived. The first hit creates a display
     * modifier per descriptor; later hits for a new set rebuild it with the modifier and set
     * appended; hits for a set it already has are ignored.
     */
    private static ArrayList<Modifier> getTimeSeriesModifiers(TimeSeriesSets rmTimeSeriesSets, DataStore dataStore, RegionConfig config,
                                                              boolean globalModifiers, ModifierDescriptor newModifierDescriptor,
                                                              boolean readAllDisplayUnits, long creationTime, ModifierType type) throws DataStoreException {
        TimeSeriesView view = dataStore.createTimeSeriesView(config, creationTime);
        TimeSeriesSets selectedPerLocation = rmTimeSeriesSets.createTimeSeriesSetPerLocation(creationTime);
        HashMap<ModifierDescriptor, DisplayTimeSeriesModifier> displayModifiers = new HashMap<>();
        for (int i = 0; i < selectedPerLocation.size(); i++) {
            TimeSeriesSet timeSeriesSets = selectedPerLocation.get(i);
            // The display unit setting is applied to the shared view before each query.
            view.setDisplayUnitsUsed(readAllDisplayUnits);
            MultiHashMap<ModifierDescriptor, TimeSeriesModifier> modifiers =
                    view.getTimeSeriesModifiers(new TimeSeriesSets(timeSeriesSets));
            for (ModifierDescriptor descriptor : modifiers.keySet()) {
                if (globalModifiers || descriptor == newModifierDescriptor || descriptor.isVisible()) {
                    ModifierType modifierType = config.getModifierTypes().getModifierType(descriptor.getModType());
                    if (modifierType == null) {
                        log.warn("Unknown modifier type " + descriptor.getName());
                        continue;
                    }
                    if (type == null || type == modifierType) {
                        Iterator<Box<EnsembleMember, TimeSeriesModifier>> modifierBoxes = modifiers.iterator(descriptor);
                        while (modifierBoxes.hasNext()) {
                            Box<EnsembleMember, TimeSeriesModifier> box = modifierBoxes.next();
                            TimeSeriesModifier modifier = box.getObject1();
                            EnsembleSelection ensembleSelection = box.getObject0().toSelection();
                            TimeSeriesSet tmpSet = timeSeriesSets.createForEnsembleSelection(ensembleSelection);
                            if (displayModifiers.containsKey(descriptor)) {
                                DisplayTimeSeriesModifier mod = displayModifiers.get(descriptor);
                                // Modifiers and sets stay parallel arrays, so both are extended
                                // together through createTimeSeriesSetArray and
                                // TimeSeriesModifier.clasz.join.
                                if (!mod.getTimeSeriesSets().contains(tmpSet)) {
                                    TimeSeriesModifier[] modifiersforTimeSeriesModifier =
                                            TimeSeriesModifier.clasz.join(mod.getTimeSeriesModifiers(),
                                                    new TimeSeriesModifier[]{modifier});
                                    TimeSeriesSet[] timeSeriesSetForModifier = createTimeSeriesSetArray(tmpSet, mod);
                                    displayModifiers.put(descriptor, new DisplayTimeSeriesModifier(descriptor, modifierType,
                                            modifiersforTimeSeriesModifier, new TimeSeriesSets(timeSeriesSetForModifier)));
                                }
                            } else {
                                displayModifiers.put(descriptor, new DisplayTimeSeriesModifier(descriptor, modifierType, modifier, new TimeSeriesSets(tmpSet)));
                            }
                        }
                    }
                }
            }
        }
        ArrayList<Modifier> modifiers = new ArrayList<>();
        // The result order follows the HashMap and is not sorted; retrieveModifiersForTopologyNode
        // sorts afterwards.
        for (Map.Entry<ModifierDescriptor, DisplayTimeSeriesModifier> entry : displayModifiers.entrySet()) {
            DisplayTimeSeriesModifier mod = entry.getValue();
            mod.setLoadedTimeSeriesSetsOutSideSegment(false);
            modifiers.add(mod);
        }
        return modifiers;
    }


    /**
     * Copies the modifier's sets and appends the new one last, matching the position of the
     * modifier appended by the join.
     */
    private static TimeSeriesSet[] createTimeSeriesSetArray(TimeSeriesSet set,
                                                            DisplayTimeSeriesModifier mod) {
        TimeSeriesSet[] setsForMod = new TimeSeriesSet[mod.getTimeSeriesSets().size() + 1];
        TimeSeriesSets timeSeriesSets = mod.getTimeSeriesSets();
        for (int i = 0; i < setsForMod.length - 1; i++) {
            setsForMod[i] = timeSeriesSets.get(i);
        }
        setsForMod[setsForMod.length - 1] = set;
        return setsForMod;
    }

    /**
     * For each type in the filters, unless it declares that it is not resolved in the workflow,
     * scans the workflow for matching sets at creationTime. Types with no sets, NONE or empty, get
     * no entry. A null workflow descriptor throws IllegalArgumentException.
     */
    private static Map<String, TimeSeriesSets> getModifiersTimeSeriesSets(DataStore dataStore, RegionConfig config,
                                                                          Map<ModifierType, TimeSeriesFilters> allProvidedTimeSeriesFilters,
                                                                          long creationTime, Properties properties,
                                                                          WorkflowDescriptor workflowDescriptor,
                                                                          ModuleInstanceDescriptors moduleInstanceDescriptors
    ) throws DataStoreException {
        if (workflowDescriptor == null) {
            throw new IllegalArgumentException("workflowDescriptor == null");
        }
        ModuleConfigQuickScanner moduleConfigQuickScanner = dataStore.getConfig().getModuleConfigQuickScanner();
        Map<String, TimeSeriesSets> allTimeSeriesSets = new HashMap<>();
        for (Map.Entry<ModifierType, TimeSeriesFilters> entry : allProvidedTimeSeriesFilters.entrySet()) {
            ModifierType modifierType = entry.getKey();
            boolean resolveMod = true;
            if (modifierType instanceof ResolveInWorkflowProvider) {
                resolveMod = ((ResolveInWorkflowProvider) modifierType).resolveInWorkflow();
            }
            if (!resolveMod) {
                continue;
            }
            TimeSeriesSets timeSeriesSets = moduleConfigQuickScanner.getTimeSeriesSets(entry.getValue(),
                    Period.create(creationTime), config, properties, workflowDescriptor, moduleInstanceDescriptors);
            if (timeSeriesSets != TimeSeriesSets.NONE && !timeSeriesSets.isEmpty()) {
                allTimeSeriesSets.put(modifierType.getId(), timeSeriesSets);
            }
        }
        return allTimeSeriesSets;
    }

    /**
     * Returns the scalar and sample sets of the node's display groups. When the node has a
     * workflow and spatial displays are included, those sets are turned into filters and resolved
     * again through the workflow, and the resolved sets replace the display group sets.
     * SegmentNode.NONE gives TimeSeriesSets.NONE.
     */
    private static TimeSeriesSets getDisplayGroupsTimeSeriesSets(SegmentNode segmentNode,
                                                                 DataStore dataStore,
                                                                 RegionConfig config, long creationTime,
                                                                 boolean containsSpatialDisplay,
                                                                 boolean globalFilter) throws DataStoreException {
        if (segmentNode == SegmentNode.NONE) {
            return TimeSeriesSets.NONE;
        }
        DisplayGroups displayGroups = DisplayGroups.getInstance(dataStore, config, creationTime, globalFilter);
        TimeSeriesSets allDisplayGroupsTimeSeriesSets = displayGroups.getScalarsAndSamplesForTopologyNode(segmentNode);
        if (segmentNode.getWorkflowDescriptor() != WorkflowDescriptor.NONE && containsSpatialDisplay) {
            Period creationPeriod = new Period(creationTime, creationTime);
            // resolve the display group sets in the workflow of the segment
            TimeSeriesFilters filters = allDisplayGroupsTimeSeriesSets.getScalarsAndSamples().toFilters(creationPeriod);
            ModuleConfigQuickScanner moduleConfigQuickScanner = dataStore.getConfig().getModuleConfigQuickScanner();
            allDisplayGroupsTimeSeriesSets = moduleConfigQuickScanner.getTimeSeriesSets(filters,
                    creationPeriod, config, segmentNode.getProperties(),
                    segmentNode.getWorkflowDescriptor(),
                    segmentNode.getModuleInstanceDescriptors());
        }
        return allDisplayGroupsTimeSeriesSets;
    }


    /**
     * Finds the config files of the workflow that use the given sets at creationTime, then the
     * general adapter module parameter file of each, without duplicates. Errors are logged and
     * give an empty array, as does finding no config file at all. The order of the result is not
     * kept through the HashSet.
     */
    public static ConfigFile[] getModuleParameterFiles(DataStore dataStore, RegionConfig config, long creationTime,
                                                       TimeSeriesSets timeSeriesSets, Properties properties,
                                                       WorkflowDescriptor workflowDescriptor,
                                                       ModuleInstanceDescriptors moduleInstanceDescriptors) {
        if (timeSeriesSets == null) {
            throw new IllegalArgumentException("sets == null");
        }
        if (workflowDescriptor == null) {
            throw new IllegalArgumentException("workflowDescriptor == null");
        }
        ModuleConfigQuickScanner moduleConfigQuickScanner = dataStore.getConfig().getModuleConfigQuickScanner();
        ConfigFile[] configFiles;
        try {
            Period creationPeriod = new Period(creationTime, creationTime);
            TimeSeriesFilters filters = timeSeriesSets.toFilters(creationPeriod);
            configFiles = moduleConfigQuickScanner.getConfigFiles(filters,
                    creationPeriod, config, properties, workflowDescriptor, moduleInstanceDescriptors);
        } catch (DataStoreException e) {
            log.error(e.getMessage(), e);
            return ConfigFile.clasz.emptyArray();
        }
        if (configFiles.length == 0) {
            log.error("No GA moduleConfigFile(s) found in the workflow-tree starting with workflow " + workflowDescriptor.getId()
                    + ", for locations " + timeSeriesSets.getLocations(creationTime)
                    + ",  parameters " + timeSeriesSets.getParameters()
                    + ",  moduleInst " + timeSeriesSets.getModuleInstanceDescriptors());
            return ConfigFile.clasz.emptyArray();
        }
        Set<ConfigFile> finalConfigFiles = new HashSet<>(configFiles.length);
        try {
            for (ConfigFile configFile : configFiles) {
                ConfigFile gaModuleConfigFile = moduleConfigQuickScanner.getGeneralAdapterModuleParameterFile(configFile, config, properties, workflowDescriptor,
                        moduleInstanceDescriptors);
                if (gaModuleConfigFile != null) {
                    if (!finalConfigFiles.contains(gaModuleConfigFile)) {
                        finalConfigFiles.add(gaModuleConfigFile);
                    }
                }
            }
        } catch (DataStoreException e) {
            log.error(e.getMessage(), e);
            return ConfigFile.clasz.emptyArray();
        }
        return ConfigFile.clasz.newArrayFrom(finalConfigFiles);
    }

    /**
     * Names of the workflow's module parameter files that contain the parameters the modifier's
     * type requires; the collector builds an ArrayList, so the cast holds.
     */
    public static ArrayList<String> getConfigFileNameWhichAreEditableByMod(ModuleConfigQuickScanner moduleConfigQuickScanner, Modifier modifier,
                                                                           RegionConfig config, Properties properties,
                                                                           WorkflowDescriptor workflowDescriptor,
                                                                           ModuleInstanceDescriptors statModuleInstanceDescriptors)
            throws DataStoreException {
        List<String> requiredModuleParameters = ModuleParameterModifiersUtil
                .getRequiredModuleParameters(modifier.getModifierEditorType());
        return (ArrayList<String>) moduleConfigQuickScanner
                .getModuleParameterFiles(requiredModuleParameters, config, properties, workflowDescriptor,
                        statModuleInstanceDescriptors).stream().map(ConfigFile::getName).collect(Collectors.toCollection(ArrayList::new));
    }

    /**
     * Without a workflow the result is empty. A leaf node contributes its own module parameter
     * files; a group node concatenates the files of its children that have workflows, so the same
     * file can appear more than once.
     */
    public static ConfigFile[] getModuleParametersConfigFilesForSegment(SegmentNode segmentNode, Config config,
                                                                        RegionConfig assignedRegionConfig) throws
            DataStoreException {
        List<ConfigFile> moduleParameterFiles;
        if (segmentNode.getWorkflowDescriptor() == WorkflowDescriptor.NONE) {
            return ConfigFile.clasz.emptyArray();
        }
        WorkflowDescriptor workflowDescriptor = segmentNode.getWorkflowDescriptor();

        ModuleConfigQuickScanner moduleConfigQuickScanner = config.getModuleConfigQuickScanner();
        moduleParameterFiles = new ArrayList<>();
        if (segmentNode == SegmentNode.NONE || segmentNode.isLeaf()) {
            moduleParameterFiles = moduleConfigQuickScanner.getModuleParameterFiles(assignedRegionConfig,
                    segmentNode.getProperties(), workflowDescriptor, segmentNode.getModuleInstanceDescriptors());
        } else {
            //for multiple sets get each parameter files for its' own set
            for (SegmentNode group : segmentNode.getChildNodes()) {
                WorkflowDescriptor groupDescriptor = group.getWorkflowDescriptor();
                if (groupDescriptor == WorkflowDescriptor.NONE) {
                    continue;
                }
                List<ConfigFile> parameterFiles = moduleConfigQuickScanner.getModuleParameterFiles(
                        assignedRegionConfig, group.getProperties(), groupDescriptor,
                        group.getModuleInstanceDescriptors());
                if (parameterFiles == null) {
                    continue;
                }
                moduleParameterFiles.addAll(parameterFiles);
            }
        }
        return moduleParameterFiles.toArray(new ConfigFile[moduleParameterFiles.size()]);
    }

    /**
     * Retrieves enabled moduleParameterModifiers for a given taskRun and ConfigFile
     */
    public static List<ModuleParameterModifier> getEnabledGroups(TaskRunDescriptor taskRunDescriptor, DataStore dataStore, RegionConfig config,
                                                                 ConfigFile configFile) {
        WorkflowDescriptor workflowDescriptor = config.getWorkflowDescriptors().get(taskRunDescriptor.getTaskDescriptor().getWorkflowId());
        if (workflowDescriptor == null) {
            return Collections.emptyList();
        }
        List<String> enabledGroups = workflowDescriptor.getEnabledModifierGroups();
        Set<String> enabledModifierIds = config.getModifierTypes().enabledModifiersIds(enabledGroups);
        return dataStore.getRuns().getModuleParameterModifiers().getEnabled(configFile.getName(), enabledModifierIds, null);
    }


    /**
     * Copies a modifier into a new descriptor stored at sync level 98 under the given system
     * activity, then copies its data by modifier class. The class checks are independent ifs, not
     * an else chain, so each matching branch copies its part.
     */
    public static ModifierDescriptor copyModifier(Modifier modifierToCopy, boolean newValidTime,
                                                  DataStore dataStore, RegionConfig config,
                                                  SystemActivityDescriptor systemActivityDescriptor,
                                                  boolean readAllDisplayUnits) {
        ModifierDescriptor originalDescriptor = modifierToCopy.getDescriptor();
        ModifierDescriptor copiedDescriptor = createNewDescriptor(modifierToCopy, newValidTime, originalDescriptor);
        copiedDescriptor = addNewDescriptorToDataStore(dataStore, config, systemActivityDescriptor, copiedDescriptor);

        if (modifierToCopy instanceof DisplayParameterMultipleModelModifier) {
            createCopyOfMultipleModelParameterModifier(modifierToCopy, dataStore, config, originalDescriptor, copiedDescriptor);
        }
        if (modifierToCopy instanceof DisplayTimeSeriesModifier) {
            DisplayTimeSeriesModifier tmpMod = (DisplayTimeSeriesModifier) modifierToCopy;
            createCopyOfDisplayTimeSeriesModifier(tmpMod, dataStore, config, readAllDisplayUnits, copiedDescriptor);
        }
        if (modifierToCopy instanceof DisplayParameterModifier) {
            createCopyOfDisplayParameterModifier((DisplayParameterModifier) modifierToCopy, dataStore, copiedDescriptor, config);
        }
        if (modifierToCopy instanceof DisplayLocationAttributeModifier) {
            createCopyOfLocationAttributeModifier(((DisplayLocationAttributeModifier) modifierToCopy).getModifiedAttributes(), dataStore, copiedDescriptor);
        }
        if (modifierToCopy instanceof DisplayNonMergableLocationAttributeModifier) {
            createCopyOfLocationAttributeModifier(((DisplayNonMergableLocationAttributeModifier) modifierToCopy).getModifiedAttributes(), dataStore, copiedDescriptor);
        }
        return copiedDescriptor;
    }


    /**
     * Always stores at sync level 98 with the type's expiry time, whatever the auto commit
     * setting; a DataStoreException is wrapped in a RuntimeException.
     */
    private static ModifierDescriptor addNewDescriptorToDataStore(DataStore dataStore, RegionConfig config,
                                                                  SystemActivityDescriptor systemActivityDescriptor,
                                                                  ModifierDescriptor mdToStore) {
        ModifierDescriptors dbModifierDescriptors = dataStore.getRuns().getModifierDescriptors();
        try {
            return dbModifierDescriptors.add(systemActivityDescriptor, 98,
                    mdToStore, config.getModifierTypes().getExpiryTime(mdToStore.getModType()));
        } catch (DataStoreException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Copies the descriptor. With newValidTime the user id becomes the current user's display
     * name, cut to 30 characters with TextUtils.leftUtf, the enabled flag is inverted and the user
     * creation time is taken from the source modifier.
     */
    private static ModifierDescriptor createNewDescriptor(Modifier modifierToCopy, boolean newValidTime,
                                                          ModifierDescriptor originalDescriptor) {
        ModifierDescriptor copiedDescriptor = new ModifierDescriptor(originalDescriptor);
        if (newValidTime) {
            copiedDescriptor.setUserId(TextUtils.leftUtf(SystemUtils.getUserDisplayName(), 30));
            copiedDescriptor.setEnabled(!originalDescriptor.isEnabled());
            copiedDescriptor.setUserCreationTime(modifierToCopy.getDescriptor().getUserCreationTime());
        }
        return copiedDescriptor;
    }

    /**
     * Returns a module instance id with the pattern replaced by the new id, or null. All sets must
     * use one module instance descriptor, compared by reference; a second one returns null. The
     * first map key found in that descriptor's id is replaced, at every occurrence, by
     * newModuleInsantceId: id "Forecast_A" with key "A" and new id "B" gives "Forecast_B". Which
     * key wins when several match depends on the map's iteration order.
     */
    public static String getNewModuleInstanceId(DisplayTimeSeriesModifier displayTimeSeriesModifier,
                                                Map<String, String> matchesWithNewModInstanceId,
                                                String newModuleInsantceId) {
        TimeSeriesSets timeSeriesSets = displayTimeSeriesModifier.getTimeSeriesSets();
        ModuleInstanceDescriptor oldDescriptor = null;
        for (int tss = 0; tss < timeSeriesSets.size(); tss++) {
            for (int md = 0; md < timeSeriesSets.get(tss).getModuleInstanceDescriptors().size(); md++) {
                ModuleInstanceDescriptor tssModuleInsta = timeSeriesSets.get(tss).getModuleInstanceDescriptors().get(md);
                if (oldDescriptor == null) {
                    oldDescriptor = tssModuleInsta;
                }
                if (tssModuleInsta != oldDescriptor) {
                    return null;
                }
            }
        }
        //check if the old string is found in the ModuleInstanceId
        //if so return the new generated id
        for (Map.Entry<String, String> entry : matchesWithNewModInstanceId.entrySet()) {
            if (oldDescriptor.getId().contains(entry.getKey())) {
                return oldDescriptor.getId().replace(entry.getKey(), newModuleInsantceId);
            }
        }
        return null;
    }


    /**
     * Collects module instance descriptors only from sets that name exactly one; sets with none or
     * several contribute nothing.
     */
    public static Set<ModuleInstanceDescriptor> getModuleInstanceDescriptors(ArrayList<DisplayTimeSeriesModifier> displayTimeSeriesModifiers) {
        Set<ModuleInstanceDescriptor> uniqueModuleInstanceIds = new HashSet<>();
        for (DisplayTimeSeriesModifier dtm : displayTimeSeriesModifiers) {
            TimeSeriesSets timeSeriesSets = dtm.getTimeSeriesSets();
            for (int tss = 0; tss < timeSeriesSets.size(); tss++) {
                if (timeSeriesSets.get(tss).getModuleInstanceDescriptors().size() == 1) {
                    uniqueModuleInstanceIds.add(timeSeriesSets.get(tss).getModuleInstanceDescriptors().get(0));
                }
            }
        }
        return uniqueModuleInstanceIds;
    }

    /**
     * True when every descriptor's id contains at least one pattern key; an empty set gives true.
     */
    public static boolean moduleInstanceDescriptorsMatchWithAnyPattern(Map<String, String> patterns, Set<ModuleInstanceDescriptor> moduleInstanceDescriptors) {
        for (ModuleInstanceDescriptor moduleInstanceDescriptor : moduleInstanceDescriptors) {
            if (findMatchingModuleInstanceId(patterns, moduleInstanceDescriptor) == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the value of the first key contained in the descriptor's id, in map iteration order,
     * or null.
     */
    private static String findMatchingModuleInstanceId(Map<String, String> patterns,
                                                       ModuleInstanceDescriptor moduleInstanceDescriptor) {
        for (Map.Entry<String, String> patterntchId : patterns.entrySet()) {
            if (moduleInstanceDescriptor.getId().contains(patterntchId.getKey())) {
                return patterntchId.getValue();
            }
        }
        return null;
    }

    /**
     * Copies a multiple-model modifier's data to the new descriptor. When the type's config uses
     * attribute modifiers, each stored attribute record is copied with the value that matches its
     * attribute type, and a failing record is logged while the rest continue. Otherwise one module
     * parameter record with the original config file names and parameter XMLs is added.
     */
    private static void createCopyOfMultipleModelParameterModifier(Modifier modifierToCopy, DataStore dataStore,
                                                                   RegionConfig config, ModifierDescriptor originalDescriptor,
                                                                   ModifierDescriptor copiedDescriptor) {
        MultipleModelParameterModifierType multipleModelParameterModifierType =
                (MultipleModelParameterModifierType) modifierToCopy.getModifierEditorType();
        DisplayParameterMultipleModelModifier displayParameterMultipleModelModifier =
                (DisplayParameterMultipleModelModifier) modifierToCopy;
        String[] configFileNames = new String[displayParameterMultipleModelModifier.getOriginalConfigFiles().length];
        for (int i = 0; i < configFileNames.length; i++) {
            configFileNames[i] = displayParameterMultipleModelModifier.getOriginalConfigFiles()[i].getName();
        }
        if (multipleModelParameterModifierType.getMultipleModuleParameterModifierConfig().isUseAttributeModifiers()) {
            AttributeModifier[] attributeModifiers =
                    dataStore.getRuns().getAttributeModifiers().get(originalDescriptor);
            for (AttributeModifier attributeModifier : attributeModifiers) {
                AttributeDef attributeDef = config.getAttributeDefs().get(attributeModifier.getAttributeId());
                Location location = config.getLocations().get(attributeModifier.getLocationId());
                try {
                    if (attributeDef.getType() == AttributeDef.Type.NUMBER) {
                        dataStore.getRuns().getAttributeModifiers().add(copiedDescriptor, location, attributeDef, attributeModifier.getNumber());
                    }
                    if (attributeDef.getType() == AttributeDef.Type.TEXT) {
                        dataStore.getRuns().getAttributeModifiers().add(copiedDescriptor, location, attributeDef, attributeModifier.getText());
                    }
                    if (attributeDef.getType() == AttributeDef.Type.BOOLEAN) {
                        dataStore.getRuns().getAttributeModifiers().add(copiedDescriptor, location, attributeDef, attributeModifier.getBoolean().booleanValue());
                    }
                    if (attributeDef.getType() == AttributeDef.Type.DATETIME) {
                        dataStore.getRuns().getAttributeModifiers().add(copiedDescriptor, location, attributeDef, attributeModifier.getDateTime());
                    }
                } catch (DataStoreException e) {
                    log.error("An error occurred during the copying of modifier:" + originalDescriptor, e);
                }
            }
        } else {
            dataStore.getRuns().getModuleParameterModifiers().add(copiedDescriptor, configFileNames, displayParameterMultipleModelModifier.getParameterXmls());
        }
    }

    /**
     * A modifier with several time series modifiers is copied per set; otherwise its single
     * modifier is added for all its sets at once.
     */
    private static void createCopyOfDisplayTimeSeriesModifier(DisplayTimeSeriesModifier tmpMod, DataStore dataStore,
                                                              RegionConfig config, boolean readAllDisplayUnits,
                                                              ModifierDescriptor copiedDescriptor) {
        if (tmpMod.hasMultipleModifiers()) {
            copyMultipleModifiers(tmpMod, copiedDescriptor, dataStore, config, readAllDisplayUnits);
        } else {
            ModifiersCreationUtil.addTimeSeriesModifier(copiedDescriptor,
                    tmpMod.getFirstTimeSeriesModifier(),
                    tmpMod.getTimeSeriesSets(), dataStore, config,
                    readAllDisplayUnits);
        }
    }

    /**
     * Copies a time series modifier to another module instance: the descriptor is copied unchanged
     * and stored at sync level 98, and every set is rewritten for the new module instance. With
     * one modifier all rewritten sets go into a HashSet, so sets that become equal are added once.
     */
    public static void createCopyNewModuleInstanceId(DisplayTimeSeriesModifier tmpMod, DataStore dataStore,
                                                     RegionConfig config, boolean readAllDisplayUnits,
                                                     ModuleInstanceDescriptor newMid, SystemActivityDescriptor systemActivityDescriptor) {
        ModifierDescriptor copiedDescriptor = createNewDescriptor(tmpMod, false, tmpMod.getModifierDescriptor());
        copiedDescriptor = addNewDescriptorToDataStore(dataStore, config, systemActivityDescriptor, copiedDescriptor);
        if (tmpMod.hasMultipleModifiers()) {
            createCopyNewModuleInstanceId(tmpMod, copiedDescriptor, dataStore, config, readAllDisplayUnits, newMid);
        } else {
            TimeSeriesSets timeSeriesSets = tmpMod.getTimeSeriesSets();
            Set<TimeSeriesSet> timeSeriesSetWithNewModInstance = new HashSet<>();
            for (int i = 0; i < timeSeriesSets.size(); i++) {
                timeSeriesSetWithNewModInstance.add(timeSeriesSets.get(i).createForModuleInstance(newMid));
            }
            ModifiersCreationUtil.addTimeSeriesModifier(copiedDescriptor,
                    tmpMod.getFirstTimeSeriesModifier(),
                    new TimeSeriesSets(timeSeriesSetWithNewModInstance), dataStore, config,
                    readAllDisplayUnits);
        }
    }

    /**
     * Copies a parameter modifier: without attribute records one module parameter record with its
     * applies-to files, XML and location is added; otherwise each attribute record is copied with
     * the value that matches its attribute type. Any DataStoreException is wrapped in a
     * RuntimeException.
     */
    private static void createCopyOfDisplayParameterModifier(DisplayParameterModifier modifierToCopy,
                                                             DataStore dataStore,
                                                             ModifierDescriptor copiedDescriptor,
                                                             RegionConfig config) {
        ModuleParameterModifiers dbModuleParameterModifiers = dataStore.getRuns().
                getModuleParameterModifiers();
        if (modifierToCopy.getAttributeModifiers().isEmpty()) {
            dbModuleParameterModifiers.add(copiedDescriptor, modifierToCopy.getModAppliesToConfigFiles(),
                    modifierToCopy.getConfigXml(), modifierToCopy.getLocation());
        } else {
            List<AttributeModifier> attributeModifiers = modifierToCopy.getAttributeModifiers();
            for (AttributeModifier attributeModifier : attributeModifiers) {
                Location location = config.getLocations().get(attributeModifier.getLocationId());
                AttributeDef attributeDef = config.getAttributeDefs().get(attributeModifier.getAttributeId());
                switch (attributeDef.getType()) {
                    case TEXT:
                        try {
                            dataStore.getRuns().getAttributeModifiers().add(copiedDescriptor, location, attributeDef, attributeModifier.getText());
                        } catch (DataStoreException e) {
                            throw new RuntimeException(e);
                        }
                        break;
                    case NUMBER:
                        try {
                            dataStore.getRuns().getAttributeModifiers().add(copiedDescriptor, location, attributeDef, attributeModifier.getNumber());
                        } catch (DataStoreException e) {
                            throw new RuntimeException(e);
                        }
                        break;
                    case BOOLEAN:
                        try {
                            dataStore.getRuns().getAttributeModifiers().add(copiedDescriptor, location, attributeDef, attributeModifier.getBoolean().booleanValue());
                        } catch (DataStoreException e) {
                            throw new RuntimeException(e);
                        }
                        break;
                    case DATETIME:
                        try {
                            dataStore.getRuns().getAttributeModifiers().add(copiedDescriptor, location, attributeDef, attributeModifier.getDateTime());
                        } catch (DataStoreException e) {
                            throw new RuntimeException(e);
                        }
                    default:
                        break;
                }
            }
        }
    }

    /**
     * CompoundKey holds the location first and the attribute definition second, so the two parts
     * are passed swapped to match the order of addLocationAttributeModifier's parameters.
     */
    private static void createCopyOfLocationAttributeModifier(Map<CompoundKey<Location, AttributeDef>, Object> modifiedAttributes,
                                                              DataStore dataStore, ModifierDescriptor newModifier) {
        for (Map.Entry<CompoundKey<Location, AttributeDef>, Object> edits : modifiedAttributes.entrySet()) {
            addLocationAttributeModifier(dataStore, newModifier, edits.getKey().getKey1(), edits.getKey().getKey0(),
                    edits.getValue());
        }
    }

    /**
     * The stored value is cast to the type the attribute definition declares: String, Double,
     * Boolean or Long; a value of another class throws ClassCastException. A DataStoreException is
     * wrapped in a RuntimeException.
     */
    private static void addLocationAttributeModifier(DataStore dataStore, ModifierDescriptor copiedDescriptor, AttributeDef attributeDef,
                                                     Location location, Object value) {
        switch (attributeDef.getType()) {
            case TEXT:
                try {
                    dataStore.getRuns().getAttributeModifiers().add(copiedDescriptor, location, attributeDef, (String) value);
                } catch (DataStoreException e) {
                    throw new RuntimeException(e);
                }
                break;
            case NUMBER:
                try {
                    dataStore.getRuns().getAttributeModifiers().add(copiedDescriptor, location, attributeDef, ((Double) value).doubleValue());
                } catch (DataStoreException e) {
                    throw new RuntimeException(e);
                }
                break;
            case BOOLEAN:
                try {
                    dataStore.getRuns().getAttributeModifiers().add(copiedDescriptor, location, attributeDef, ((Boolean) value).booleanValue());
                } catch (DataStoreException e) {
                    throw new RuntimeException(e);
                }
                break;
            case DATETIME:
                try {
                    dataStore.getRuns().getAttributeModifiers().add(copiedDescriptor, location, attributeDef, ((Long) value).longValue());
                } catch (DataStoreException e) {
                    throw new RuntimeException(e);
                }
            default:
                break;
        }
    }

    /**
     * Modifiers and sets are parallel arrays: modifier i is added for set i rewritten to the new
     * module instance, each as a separate record.
     */
    private static void createCopyNewModuleInstanceId(DisplayTimeSeriesModifier timeSeriesModifier, ModifierDescriptor copiedDescriptor,
                                                      DataStore dataStore, RegionConfig config, boolean readAllDisplayUnits,
                                                      ModuleInstanceDescriptor newModuleInstanceDescriptor) {
        TimeSeriesModifier[] timeSeriesModifiers = timeSeriesModifier.getTimeSeriesModifiers();
        TimeSeriesSets timeSeriesSets = timeSeriesModifier.getTimeSeriesSets();
        assert timeSeriesModifiers.length == timeSeriesSets.size();
        for (int i = 0, len = timeSeriesModifiers.length; i < len; i++) {
            TimeSeriesSet setWithNewModInst = timeSeriesSets.get(i).createForModuleInstance(newModuleInstanceDescriptor);
            ModifiersCreationUtil.addTimeSeriesModifier(copiedDescriptor, timeSeriesModifiers[i],
                    new TimeSeriesSets(setWithNewModInst),
                    dataStore, config, readAllDisplayUnits);
        }
    }


    /**
     * Modifiers and sets are parallel arrays: modifier i is added for set i alone, keeping each
     * modifier bound to its own set.
     */
    private static void copyMultipleModifiers(DisplayTimeSeriesModifier timeSeriesModifier, ModifierDescriptor copiedDescriptor,
                                              DataStore dataStore, RegionConfig config, boolean readAllDisplayUnits) {
        TimeSeriesModifier[] timeSeriesModifiers = timeSeriesModifier.getTimeSeriesModifiers();
        TimeSeriesSets timeSeriesSets = timeSeriesModifier.getTimeSeriesSets();
        assert timeSeriesModifiers.length == timeSeriesSets.size();
        for (int i = 0, len = timeSeriesModifiers.length; i < len; i++) {
            ModifiersCreationUtil.addTimeSeriesModifier(copiedDescriptor, timeSeriesModifiers[i],
                    new TimeSeriesSets(timeSeriesSets.get(i)),
                    dataStore, config, readAllDisplayUnits);
        }
    }

    /**
     * Fewer than two selected locations always give 0; with two or more, a type with the apply-to
     * button enabled gives 2, any other type 0.
     */
    public static int getEditorTypeLocationSelectionMode(ModifierType modifierType, int nrOfSelectedLocations) {
        if (nrOfSelectedLocations < 2) {
            return 0;
        } else if (modifierType.isEnableApplyToButton()) {
            return 2;
        }
        return 0;
    }

    /**
     * Regroups the arrays by location in sorted location order, comparing each array's location by
     * reference; when no headers can be derived the arrays are returned unchanged.
     */
    private static TimeSeriesArrays getSortedPerLocation(TimeSeriesArrays<FewsTimeSeriesHeader> arrays) {
        FewsTimeSeriesHeaders headers = FewsTimeSeriesHeaders.getHeaders(arrays);
        if (headers == FewsTimeSeriesHeaders.NONE) {
            return arrays;
        }

        Locations locations = headers.getLocations().getSorted();
        TimeSeriesArrays<FewsTimeSeriesHeader> sortedArrays = new TimeSeriesArrays<>(FewsTimeSeriesHeader.class, arrays.size());
        locations.forEach(l -> sortedArrays.addAll(arrays.filterIfNeeded(a -> ((FewsTimeSeriesHeader) a.getHeader()).getLocation() == l)));
        return sortedArrays;
    }
}
