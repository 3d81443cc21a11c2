/*
 * Static helpers behind the modifiers display. They find what a topology segment lets the user
 * modify: time series sets from the workflow and display groups, module parameter files, rating
 * curves and location attributes. They also rebuild display modifiers from stored descriptors and
 * save edited modifiers as new descriptors, and they copy, delete, commit and upload modifiers. A
 * save runs saveModifier, which checks the input and calls addModifier. addModifier creates
 * descriptors through addModifierDescriptorFromTemplate, stores each editor result and retires the
 * old descriptor. Later, commitModifiers raises synch levels and polls the database through
 * verifyCommit, and uploadModifiers schedules synch activities and polls their status. Apart from
 * a logger and a message bundle, all state read or changed here lives in the DataStore and its
 * Runs.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.utils;

import java.sql.Date;
import java.sql.SQLException;
import java.sql.SQLRecoverableException;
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

import javax.swing.JOptionPane;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerEnvironment;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.ModifiersPanel;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.configscanner.ModifiableLocations;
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
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.result.LocationAttributeEditorResult;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.result.TimeSeriesEditorResults;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.CastorUtils;
import nl.ixvodex.fews.system.data.config.Config;
import nl.ixvodex.fews.system.data.config.ModuleConfigQuickScanner;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.AttributeDefs;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationAttributeModifierConfig;
import nl.ixvodex.fews.system.data.config.region.LocationAttributeModifierType;
import nl.ixvodex.fews.system.data.config.region.LocationRelation;
import nl.ixvodex.fews.system.data.config.region.LocationUtils;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.ModifiableGroup;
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
import nl.ixvodex.fews.system.data.config.region.SingleModifiableLocationAttributeConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesFilter;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesFilters;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesModifierType;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesPostProcessingType;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.config.region.ValidationRuleSet;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptors;
import nl.ixvodex.fews.system.data.runs.AttributeModifier;
import nl.ixvodex.fews.system.data.runs.AttributeModifiers;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.EnsembleSelection;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptors;
import nl.ixvodex.fews.system.data.runs.ModuleParameterModifier;
import nl.ixvodex.fews.system.data.runs.ModuleParameterModifiers;
import nl.ixvodex.fews.system.data.runs.Runs;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.runs.TimeSeriesSetGroupUtils;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesReadWriteMode;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.data.timeseries.validation.ValidationController;
import nl.ixvodex.fews.system.purge.RecordRemover;
import nl.ixvodex.fews.system.synch.SynchActivity;
import nl.ixvodex.fews.system.synch.SynchException;
import nl.ixvodex.fews.system.synch.SynchManager;
import nl.ixvodex.fews.system.synch.SynchManagerFactory;
import nl.ixvodex.fews.util.FewsStatisticHeader;
import nl.ixvodex.fews.util.display.DisplayGroups;
import nl.ixvodex.fews.util.language.Messages;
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
import nl.ixvodex.util.geodatum.EmptyGeoMultiPoint;
import nl.ixvodex.util.sql.ExtendedConnection;
import nl.ixvodex.util.sql.ExtendedDataSource;
import nl.ixvodex.util.sql.ExtendedPreparedStatement;
import nl.ixvodex.util.sql.ExtendedResultSet;
import nl.ixvodex.util.timeseries.ConstantValueTimeSeriesModifier;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.QualityTimeSeriesModifier;
import nl.ixvodex.util.timeseries.TableRatingCurveModifier;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesModifier;
import nl.ixvodex.util.timeseries.TimeStep;
import nl.ixvodex.util.timeseries.TransformationRatingCurveModifier;
import nl.ixvodex.util.timeseries.TransformationTimeSeriesModifier;

import org.apache.log4j.Logger;

/**
 * Holder of static methods only; the private constructor below keeps it from being instantiated,
 * so every caller works through the class name.
 */
public class ModifiersDisplayUtil {
    /**
     * Logger shared by all methods. Most failures are logged here and turned into a null, false or
     * empty return value rather than thrown.
     */
    private static final Logger log = Logger.getLogger(ModifiersDisplayUtil.class.getName());
    /**
     * Message bundle named "messages", loaded from the package of ModifiersPanel rather than from
     * this utility's package. Its keys (Error.createModifier, Error.NoChangeDetected,
     * Error.Validation, Error.retrieveModifiers, Error.retrieveModifiersForDisplayGroups) supply
     * the dialog and warning texts.
     */
    private static final Messages MESSAGES = Messages.initLanguage(ModifiersPanel.class.getPackage().getName(), "messages");

    /**
     * Empty private constructor so the class cannot be instantiated.
     */
    private ModifiersDisplayUtil() {

    }

    /**
     * Checks the ModuleParameterModifiers table for the descriptor's task run id and modifier id.
     * It counts rows whose synchLevel is 5 separately from rows with any other level, and each row
     * of the second kind is logged as an error. The result is true only when at least one row has
     * level 5 and none has another level. No rows at all gives false, and any SQLException gives
     * false. verifySynchLevel calls this with a connection it keeps open.
     */
    private static boolean hasCommitedModuleParameterRecords(ExtendedConnection connection, ModifierDescriptor modifierDescriptor) {
        try {
            int commitedRecords = 0;
            int unCommitedRecords = 0;
            // The statement binds named parameters through ExtendedPreparedStatement. The numeric
            // modifier id is bound as a string with String.valueOf, and the same binding is used
            // in the other table checks below.
            try (final ExtendedPreparedStatement statement = connection.prepareStatement("SELECT taskRunId, modifierId,synchLevel FROM ModuleParameterModifiers WHERE taskRunId=? AND  modifierId=?")) {
                statement.setString("taskRunId", modifierDescriptor.getSystemActivityDescriptor().getId());
                statement.setString("modifierId", String.valueOf(modifierDescriptor.getModifierId()));
                try (final ExtendedResultSet resultSet = statement.executeQuery()) {
                    while (resultSet.next()) {
                        // A non-recoverable failure while reading one row goes to resultSet.error
                        // and that row is counted in neither total, so a bad row alone neither
                        // passes nor blocks the check.
                        try {
                            int synchlevel = resultSet.getInt("synchLevel");
                            if (synchlevel != 5) {
                                unCommitedRecords++;
                                log.error("Modifier with id " + modifierDescriptor + " has uncommited records in the moduleparameter table");
                            } else {
                                commitedRecords++;
                            }
                        } catch (SQLRecoverableException ex) {
                            // A recoverable SQL exception is rethrown instead of handed to
                            // resultSet.error. It leaves the loop and reaches the outer
                            // SQLException handler, so the whole check answers false.
                            throw ex;
                        } catch (Exception ex) {
                            resultSet.error(ex);
                        }
                    }
                    if (commitedRecords > 0) {
                        if (log.isDebugEnabled()) {
                            log.debug("Found " + commitedRecords + " committed records in the moduleparameter for modifier " + modifierDescriptor);
                        }
                    }
                }
            }
            // Worked cases: rows with levels 5 and 5 give true; rows with levels 5 and 98 give
            // false; no rows give false, because the committed count is 0.
            return (commitedRecords > 0 && unCommitedRecords == 0);
        } catch (SQLException e) {
            return false;
        }
    }

    /**
     * A restriction of ModifierEditorType.NONE means the node imposes no default type, so any type
     * passes. Otherwise only the very same type object passes, because the comparison is by
     * reference.
     */
    private static boolean modifierIsEditable(ModifierType onlyAllowableType, ModifierType modifierEditorType) {
        return onlyAllowableType == ModifierEditorType.NONE || onlyAllowableType == modifierEditorType;
    }

    /**
     * Stops at the first modifier that modifyingIsAllowed rejects. An empty array returns true.
     */
    public static boolean modifyingIsAllowedForAllMods(SegmentNode segmentNode, Modifier[] modifiers) {
        for (Modifier mod : modifiers) {
            if (!ModifiersDisplayUtil.modifyingIsAllowed(segmentNode, mod)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Looks for the descriptor's payload in three places, in the same order
     * recreateModifierFromDescriptor uses: module parameter modifiers, then attribute modifiers,
     * then the time series blobs. A DataStoreException while reading the time series groups is
     * rethrown unchecked, so callers see a RuntimeException.
     */
    public static boolean modifierExists(ModifierDescriptor modifierDescriptor, DataStore dataStore) {
        if (dataStore.getRuns().getModuleParameterModifiers().get(modifierDescriptor) != null) {
            return true;
        }
        if (dataStore.getRuns().getAttributeModifiers().get(modifierDescriptor).length > 0) {
            return true;
        }
        TimeSeriesSets timeSeriesSets = null;
        try {
            timeSeriesSets = getAllTimeSeriesSetsForDescriptor(modifierDescriptor, dataStore);
        } catch (DataStoreException e) {
            throw new RuntimeException(e);
        }
        // Both an empty result and the TimeSeriesSets.NONE constant count as having no time series
        // data.
        return !timeSeriesSets.isEmpty() && timeSeriesSets != TimeSeriesSets.NONE;
    }

    /**
     * Decides whether the shortcut button for one modifier type is enabled for the selected node.
     * The node must not be read-only, and the type must be visible on it. Both the module
     * parameter map and the time series map must be non-null, and one of the three maps must offer
     * something for the type. Finally the node's default-modifier restriction must allow the type.
     */
    public static boolean enableShortCutButton(SegmentNode selectedSegmentNode, ModifierType modifierEditorTypeForThisButton,
                                               Map<String, TimeSeriesSets> modifiableTimeSeriesSets,
                                               Map<String, List<ConfigFile>> modifiableModuleParameterFiles,
                                               Map<ModifierType, ModifiableLocations> modifiableLocations) {
        ModifierType onlyAllowableType = ModifierEditorType.NONE;
        // The restriction is worked out before the read-only and visibility checks, but it is only
        // used in the final return.
        if (ModifiersDisplayUtil.nodeOrGroupNodeOnlyAllowsEditByDefaultModifier(selectedSegmentNode)) {
            onlyAllowableType = selectedSegmentNode.getDefaultModifierEditorType();
        }
        if (selectedSegmentNode.getNode().isReadOnly()) {
            return false;
        }
        if (!selectedSegmentNode.isModifierVisible(modifierEditorTypeForThisButton)) {
            return false;
        }
        // When either of the first two maps is null the button is disabled. When both are given,
        // modifiableLocations must be non-null too, because it is consulted whenever neither of
        // them holds the type id.
        if (modifiableModuleParameterFiles != null && modifiableTimeSeriesSets != null) {
            boolean enableButton = false;
            // The first two maps are keyed by the type's id string; the locations map is keyed by
            // the ModifierType object itself.
            if (modifiableModuleParameterFiles.containsKey(modifierEditorTypeForThisButton.getId())) {
                enableButton = true;
            } else if (modifiableTimeSeriesSets.containsKey(modifierEditorTypeForThisButton.getId())) {
                // An entry in the time series map enables the button only if its sets are
                // non-empty. Because of the else-if, an empty entry here also stops the locations
                // lookup: a type with empty sets that also appears in modifiableLocations stays
                // disabled.
                enableButton = !modifiableTimeSeriesSets.get(modifierEditorTypeForThisButton.getId()).isEmpty();
            } else if (modifiableLocations.containsKey(modifierEditorTypeForThisButton)) {
                enableButton = true;
            }
            return enableButton && modifierIsEditable(onlyAllowableType, modifierEditorTypeForThisButton);
        } else {
            return false;
        }
    }

    /**
     * Same gate as enableShortCutButton, but for an existing modifier: a read-only node refuses
     * all edits. Otherwise the modifier's own editor type must pass the node's default-modifier
     * restriction.
     */
    public static boolean modifyingIsAllowed(SegmentNode segmentNode, Modifier modifier) {
        if (segmentNode.getNode().isReadOnly()) {
            return false;
        }
        ModifierType onlyAllowableType = ModifierEditorType.NONE;
        if (ModifiersDisplayUtil.nodeOrGroupNodeOnlyAllowsEditByDefaultModifier(segmentNode)) {
            onlyAllowableType = segmentNode.getDefaultModifierEditorType();
        }
        return modifierIsEditable(onlyAllowableType, modifier.getModifierEditorType());
    }

    /**
     * Walks from the node up through its group nodes until SegmentNode.NONE. It returns true as
     * soon as any level has the only-edit-default-modifier flag, so one flagged group restricts
     * every node below it.
     */
    public static boolean nodeOrGroupNodeOnlyAllowsEditByDefaultModifier(SegmentNode segmentNode) {
        if (segmentNode.getNode().isOnlyEditDefaultModifier()) {
            return true;
        }
        if (segmentNode.getGroupNode() != SegmentNode.NONE) {
            return nodeOrGroupNodeOnlyAllowsEditByDefaultModifier(segmentNode.getGroupNode());
        }
        return false;
    }

    /**
     * Joins the short names with a comma and no spaces; for example A, B and C give "A,B,C", and
     * an empty list gives "". The capacity of 20 is only the initial buffer size.
     */
    public static String createTableContentForLocations(Locations modifiedLocationsList) {
        StringBuilder builder = new StringBuilder(20);
        for (int i = 0; i < modifiedLocationsList.size(); i++) {
            builder.append(modifiedLocationsList.get(i).getShortName());
            if (i != modifiedLocationsList.size() - 1) {
                builder.append(',');
            }
        }
        return builder.toString();
    }

    /**
     * Same counting rule as hasCommitedModuleParameterRecords, applied to the AttributeModifiers
     * table. It still filters on taskRunId and modifierId; attributeModifierId is only selected.
     * True needs at least one row at synchLevel 5 and no row at any other level.
     */
    private static boolean hasCommitedAttributeModifiersRecords(ExtendedConnection connection, ModifierDescriptor modifierDescriptor) {
        try {
            int commitedRecords = 0;
            int unCommitedRecords = 0;
            try (final ExtendedPreparedStatement statement = connection.prepareStatement("SELECT taskRunId, attributeModifierId,synchLevel FROM AttributeModifiers WHERE taskRunId=? AND  modifierId=?")) {
                statement.setString("taskRunId", modifierDescriptor.getSystemActivityDescriptor().getId());
                statement.setString("modifierId", String.valueOf(modifierDescriptor.getModifierId()));
                try (final ExtendedResultSet resultSet = statement.executeQuery()) {
                    while (resultSet.next()) {
                        try {
                            int synchlevel = resultSet.getInt("synchLevel");
                            if (synchlevel != 5) {
                                unCommitedRecords++;
                                log.error("Modifier with id:" + modifierDescriptor + "  has uncommitted records in the AttributeModifiers table");
                            } else {
                                commitedRecords++;
                            }
                        } catch (SQLRecoverableException ex) {
                            throw ex;
                        } catch (Exception ex) {
                            resultSet.error(ex);
                        }
                    }
                    if (commitedRecords > 0) {
                        if (log.isDebugEnabled()) {
                            log.debug("Found " + commitedRecords + " commited records in the AttributeModifiers for modifier " + modifierDescriptor);
                        }
                    }
                }
            }
            return (commitedRecords > 0 && unCommitedRecords == 0);
        } catch (SQLException e) {
            return false;
        }
    }

    /**
     * Same counting rule applied to the TimeSeries table. There the task run is matched through
     * the creatorTaskRunId column.
     */
    private static boolean hasCommitedTimeSeriesRecords(ExtendedConnection connection, ModifierDescriptor modifierDescriptor) {
        try {
            int commitedRecords = 0;
            int unCommitedRecords = 0;
            try (final ExtendedPreparedStatement statement = connection.prepareStatement("SELECT creatorTaskRunId, modifierId,synchLevel FROM TimeSeries WHERE creatorTaskRunId=? AND  modifierId=?")) {
                // The named parameter is creatorTaskRunId here, matching the column name in this
                // query rather than the taskRunId used by the other checks.
                statement.setString("creatorTaskRunId", modifierDescriptor.getSystemActivityDescriptor().getId());
                statement.setString("modifierId", String.valueOf(modifierDescriptor.getModifierId()));
                try (final ExtendedResultSet resultSet = statement.executeQuery()) {
                    while (resultSet.next()) {
                        try {
                            int synchlevel = resultSet.getInt("synchLevel");
                            if (synchlevel != 5) {
                                unCommitedRecords++;
                                log.error("Modifier with id:" + modifierDescriptor + "  has uncommitted records in the timeSeries table");
                            } else {
                                commitedRecords++;
                            }
                        } catch (SQLRecoverableException ex) {
                            throw ex;
                        } catch (Exception ex) {
                            resultSet.error(ex);
                        }
                    }
                    if (commitedRecords > 0) {
                        if (log.isDebugEnabled()) {
                            log.debug("Found " + commitedRecords + " commited records in the timeSeriesTable for modifier " + modifierDescriptor);
                        }
                    }
                }
            }
            return (commitedRecords > 0 && unCommitedRecords == 0);
        } catch (SQLException e) {
            return false;
        }
    }

    /**
     * Reads the visible column of the descriptor's Modifiers row. visible starts at 1, so a
     * descriptor without any row counts as visible. When several rows come back, the last one read
     * wins. An SQLException makes the answer false.
     */
    public static boolean isVisible(ExtendedConnection connection, ModifierDescriptor modifierDescriptor) {
        try {
            try (final ExtendedPreparedStatement statement = connection.prepareStatement("SELECT visible FROM Modifiers WHERE taskRunId=? AND  modifierId=?")) {
                statement.setString("taskRunId", modifierDescriptor.getSystemActivityDescriptor().getId());
                statement.setString("modifierId", String.valueOf(modifierDescriptor.getModifierId()));
                try (final ExtendedResultSet resultSet = statement.executeQuery()) {
                    int visible = 1;
                    while (resultSet.next()) {
                        // A row that fails with a non-recoverable error goes to resultSet.error
                        // and leaves visible at its previous value.
                        try {
                            visible = resultSet.getInt("visible");
                        } catch (SQLRecoverableException ex) {
                            throw ex;
                        } catch (Exception ex) {
                            resultSet.error(ex);
                        }
                    }
                    return visible == 1;
                }
            }
        } catch (SQLException e) {
            return false;
        }
    }

    /**
     * Polls verifySynchLevel up to 10 times. After each failed round it asks Runs again to set the
     * descriptors to synch level 5 and sleeps one second, so a commit that never verifies gives up
     * after about ten seconds plus query time. An empty array passes in the first round, because
     * verifySynchLevel then runs no query.
     */
    private static boolean verifyCommit(ExtendedDataSource dataSource, ModifierDescriptor[] modifierDescriptors, Runs runs) throws DataStoreException {
        for (int i = 0; i < 10; i++) {
            boolean success = verifySynchLevel(dataSource, modifierDescriptors);
            if (success) {
                return true;
            }
            // The update is repeated on every failed round, not only once before the loop, so a
            // level that did not stick is written again before the next check.
            runs.updateSynchLevel(modifierDescriptors, 5);
            log.debug("Modifiers are not finalized yet..waiting");
            ThreadUtils.sleep(1000);
        }
        return false;
    }

    /**
     * Opens one connection and prepares one statement for the Modifiers table, reusing the
     * statement for every descriptor by binding new parameters. For each matching row the
     * descriptor's synchLevel must be 5. At least one of its payload tables must also hold fully
     * committed records. All descriptors are checked even after an error, so every problem gets
     * logged, and the result is true only when none was found. A descriptor with no Modifiers row
     * adds no error. Any SQLException gives false.
     */
    private static boolean verifySynchLevel(ExtendedDataSource dataSource, ModifierDescriptor[] modifierDescriptors) {
        try {
            boolean errorsFound = false;
            try (final ExtendedConnection connection = dataSource.getConnection()) {
                try (final ExtendedPreparedStatement statement = connection.prepareStatement("SELECT taskRunId, modifierId,synchLevel FROM Modifiers WHERE taskRunId=? AND  modifierId=?")) {
                    for (ModifierDescriptor modifierDescriptor : modifierDescriptors) {
                        statement.setString("taskRunId", modifierDescriptor.getSystemActivityDescriptor().getId());
                        statement.setString("modifierId", String.valueOf(modifierDescriptor.getModifierId()));
                        try (final ExtendedResultSet resultSet = statement.executeQuery()) {
                            while (resultSet.next()) {
                                int synchlevel = resultSet.getInt("synchLevel");
                                if (synchlevel != 5) {
                                    log.error("Modifier descriptor with id " + modifierDescriptor + " has uncommited records in the modifiers table!");
                                    errorsFound = true;
                                }
                                // The three payload checks run on the same connection while the
                                // Modifiers result set is still open. They run once per Modifiers
                                // row that matches.
                                boolean commitedTimeSeriesData = hasCommitedTimeSeriesRecords(connection, modifierDescriptor);
                                boolean commitedModuleParameterData = hasCommitedModuleParameterRecords(connection, modifierDescriptor);
                                boolean commitedAttributeModifiersData = hasCommitedAttributeModifiersRecords(connection, modifierDescriptor);
                                // One kind of committed payload is enough. For example, a time
                                // series modifier with committed TimeSeries rows and no module
                                // parameter or attribute rows passes; a descriptor whose payload
                                // rows are all missing or mixed fails.
                                if (!commitedModuleParameterData && !commitedTimeSeriesData && !commitedAttributeModifiersData) {
                                    log.error("Modifier descriptor " + modifierDescriptor + " is not committed correctly the task will not be started");
                                    errorsFound = true;
                                }
                            }
                        }
                    }
                }
            }
            return !errorsFound;
        } catch (SQLException e) {
            return false;
        }
    }

    /**
     * Linear search by descriptor equality. getParameterModifiers calls it once per candidate, so
     * that loop grows quadratically with the number of stored parameter modifiers.
     */
    private static boolean listContainsParameterMod(ArrayList<Modifier> list, ModifierDescriptor newModifier) {
        for (Modifier modifier : list) {
            if (modifier.getDescriptor().equals(newModifier)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the unmodified series an editor starts from. First the view period may be widened to
     * the forecast period, then stretched by the editor's step extension. The data is read for the
     * resulting relative period, and the arrays are ordered by location when they do not share
     * one. On a read failure it logs, shows an error dialog and returns null, so callers must
     * handle null.
     */
    public static TimeSeriesArrays readOriginalTimeSeriesArrays(long timeZero, DataStore dataStore, SystemActivityDescriptor systemActivityDescriptor,
                                                                ModifiersEditor modifierEditor,
                                                                TimeSeriesSets timeSeriesSets, Period period, Period forecastPeriod, boolean displayUnitsUsed) {
        Period dataPeriod = period;
        // For editors that inject data over the whole forecast period, the read period becomes the
        // union of view and forecast periods. A YEAR1800 start or YEAR3000 end of the view is
        // treated as unbounded and replaced by the forecast bound. Example: view 10 to 20 and
        // forecast 12 to 30 give 10 to 30; a view starting at YEAR1800 takes the forecast start.
        if (modifierEditor.getEditorType().isInjectDataForEntireForecastPeriod()) {
            long startTime = dataPeriod.getStartTime() < forecastPeriod.getStartTime() && dataPeriod.getStartTime() != DateUtils.YEAR1800 ? dataPeriod.getStartTime() : forecastPeriod.getStartTime();
            long endTime = dataPeriod.getEndTime() > forecastPeriod.getEndTime() && dataPeriod.getEndTime() != DateUtils.YEAR3000 ? dataPeriod.getEndTime() : forecastPeriod.getEndTime();
            dataPeriod = new Period(startTime, endTime);
        }
        if (modifierEditor instanceof ViewPeriodExtensionProvider) {
            // The extension counts time steps. Each side grows by that count times the largest
            // maximum step among the regular time steps of the sets. Irregular steps are ignored,
            // so with only irregular sets timeStepMillis stays 0 and the period does not change.
            // Example: extend 2 with hourly and daily sets adds two days on each side.
            int extend = ((ViewPeriodExtensionProvider) modifierEditor).provideModifierEditorViewPeriodExtension();
            long timeStepMillis = 0;
            for (int i = 0; i < timeSeriesSets.size(); i++) {
                TimeStep timeStep = timeSeriesSets.get(i).getTimeStep();
                if (timeStep.isRegular() && (timeStepMillis < timeStep.getMaximumStepMillis())) {
                    timeStepMillis = timeStep.getMaximumStepMillis();
                }
            }
            // extend is an int but timeStepMillis is a long, so the product is computed in long
            // arithmetic.
            dataPeriod = new Period(dataPeriod.getStartTime() - extend * timeStepMillis, dataPeriod.getEndTime() + extend * timeStepMillis);
        }
        TimeSeriesArrays originalTimeSeriesArrays;
        try {
            originalTimeSeriesArrays = ModifiersCreationUtil.
                    getTimeSeriesArrays(systemActivityDescriptor, dataStore, timeZero,
                            dataPeriod.toRelativePeriod(timeZero), timeSeriesSets, false, displayUnitsUsed);
        } catch (DataStoreException e) {
            log.error("Error when trying to read data", e);
            JOptionPane.showMessageDialog(WindowUtils.findTopWindow(), MESSAGES.getString("Error.createModifier") + ' ' + e.getMessage(), "", JOptionPane.ERROR_MESSAGE);
            return null;
        }
        // When all arrays share one location id, no reordering is needed and the arrays are
        // returned as read.
        if (originalTimeSeriesArrays.getCommonLocationId() != null) {
            return originalTimeSeriesArrays;
        }
        // Otherwise the locations of all headers are collected and sorted. For each sorted
        // location the first array carrying it is taken, so the result follows location order. The
        // headers must be FewsTimeSeriesHeader for the casts here to succeed.
        ArrayList<Location> list = new ArrayList<>();
        for (int i = 0; i < originalTimeSeriesArrays.size(); i++) {
            FewsTimeSeriesHeader fewsTimeSeriesHeader = ((FewsTimeSeriesHeader) originalTimeSeriesArrays.get(i).getHeader());
            list.add(fewsTimeSeriesHeader.getLocation());
        }
        Locations locations = LocationUtils.asList(list);
        Locations sortedLocations = locations.getSorted();
        TimeSeriesArray[] sortedArrays = new TimeSeriesArray[sortedLocations.size()];
        for (int i = 0; i < sortedArrays.length; i++) {
            sortedArrays[i] = getTimeSeriesArray(sortedLocations.get(i), originalTimeSeriesArrays);
        }
        return new TimeSeriesArrays(sortedArrays);
    }

    /**
     * Returns the first array whose header location equals the given one, and throws a
     * RuntimeException when none matches. readOriginalTimeSeriesArrays only passes locations taken
     * from these same headers.
     */
    private static TimeSeriesArray getTimeSeriesArray(Location location, TimeSeriesArrays timeSeriesArrays) {
        for (int i = 0; i < timeSeriesArrays.size(); i++) {
            FewsTimeSeriesHeader fewsTimeSeriesHeader = ((FewsTimeSeriesHeader) timeSeriesArrays.get(i).getHeader());
            if (location.equals(fewsTimeSeriesHeader.getLocation())) {
                return timeSeriesArrays.get(i);
            }
        }
        throw new RuntimeException("Error when trying to find correct array!");
    }

    /**
     * Tells whether the property panel differs from the stored descriptor, checking four things in
     * turn: valid time, name, enabled period and user descriptions. A stored valid time of
     * Long.MAX_VALUE counts as unset, so any user value is then not a change. The stored name must
     * be non-null because equals is called on it.
     */
    private static boolean propertyPanelValuesAreChangedByUser(Modifier currentModifier, long userDefinedValidTime, String userDefinedName, Period userDefinedPeriod,
                                                               Properties userDefinedDescriptionsValues) {
        if (currentModifier.getDescriptor().getValidTime() != userDefinedValidTime && currentModifier.getDescriptor().getValidTime() != Long.MAX_VALUE) {
            return true;
        }
        String modName = currentModifier.getDescriptor().getName();
        boolean equals = modName.equals(userDefinedName);
        if (!equals) {
            return true;
        }
        // A different period counts as a change only when the user's end time is not YEAR3000.
        // Example: stored 0 to 100 and user 0 to YEAR3000 is not a change, while user 0 to 200 is.
        if (!currentModifier.getDescriptor().getEnabledPeriod().equals(userDefinedPeriod)) {
            if (userDefinedPeriod.getEndTime() != DateUtils.YEAR3000) {
                return true;
            }
        }
        return !userDefinedDescriptionsValues.equals(currentModifier.getDescriptor().getUserDefinedDescriptions());
    }

    /**
     * A modifier counts as changed when it is new and created by the user, or when it belongs to a
     * different what-if scenario object, compared by reference. Otherwise it defers to the
     * editor's own edited flag.
     */
    private static boolean modifierIsEditedOrNew(WhatIfScenarioDescriptor whatIfScenarioDescriptor, ModifiersEditor modifierEditor, Modifier currentModifier) {
        if (currentModifier.isNewModifier() && currentModifier.isCreatedByUser()) {
            return true;
        }
        if (whatIfScenarioDescriptor != currentModifier.getDescriptor().getWhatIfScenarioDescriptor()) {
            return true;
        }
        return modifierEditor.isEdited();
    }

    /**
     * Equal start and end times are accepted. Only a start after the end is rejected, after an
     * error dialog is shown.
     */
    public static boolean isStartEndTimeValid(long start, long end) {
        if (start > end) {
            JOptionPane.showMessageDialog(WindowUtils.findTopWindow(), "Start time must be before or equal to end time !", "ModifiersDisplay", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }

    /**
     * Entry point for the save button. It runs the editor's own validation and the start/end
     * check, then the change detection and the configured validation rules. If the editor has a
     * result, it is handed to addModifier. Each failed step returns null without storing anything,
     * and a DataStoreException from addModifier is logged and also gives null. Only a null
     * scenario and an exception from validateUserInput are thrown, the latter wrapped in a
     * RuntimeException.
     */
    public static ModifierDescriptor saveModifier(WhatIfScenarioDescriptor whatIfScenarioDescriptor, SystemActivityDescriptor systemActivityDescriptor, DataStore dataStore, TimeSeriesSets timeSeriesSetsFromApplyToDialog,
                                                  ModifiersEditor modifiersEditor, Modifier currentModifier,
                                                  long userDefinedValidTime, String userDefinedName, long startTime, long endTime, SegmentNode segmentNode,
                                                  boolean displayUnitsUsed, long timeZero, Properties userDefinedDescriptionsValues) {
        if (whatIfScenarioDescriptor == null) {
            throw new IllegalArgumentException("whatIfScenarioDescriptor == null");
        }
        try {
            // Editors that do not implement ValidatableEditor are treated as valid.
            boolean validate = !(modifiersEditor instanceof ValidatableEditor)
                    || ((ValidatableEditor) modifiersEditor).validateUserInput();
            if (!validate) {
                return null;
            }
        } catch (Exception e1) {
            throw new RuntimeException(e1);
        }
        if (!isStartEndTimeValid(startTime, endTime)) {
            return null;
        }
        // The property panel check runs first and short-circuits, so the editor's edited flag is
        // only asked when the panel shows no change.
        boolean changed = propertyPanelValuesAreChangedByUser(currentModifier, userDefinedValidTime, userDefinedName, new Period(startTime, endTime), userDefinedDescriptionsValues)
                || modifierIsEditedOrNew(whatIfScenarioDescriptor, modifiersEditor, currentModifier);
        if (!changed) {
            return null;
        }
        // verifyValidationRules returns true on a violation, so true here means abort; it has
        // already shown its own dialog.
        if (verifyValidationRules(dataStore, modifiersEditor, timeZero)) {
            return null;
        }
        EditorResults editorResult = modifiersEditor.getEditorResult();
        if (editorResult == null) {
            JOptionPane.showMessageDialog(WindowUtils.findTopWindow(), MESSAGES.getString("Error.NoChangeDetected"));
            return null;
        } else {
            // When the apply-to dialog supplied sets, the time series result is rebuilt with the
            // same modifier type and modifiers but with those sets as targets. Other result kinds
            // are passed on unchanged.
            if ((editorResult instanceof TimeSeriesEditorResults) && (timeSeriesSetsFromApplyToDialog != null)) {
                TimeSeriesEditorResults timeSeriesEditorResults = (TimeSeriesEditorResults) editorResult;
                editorResult = new TimeSeriesEditorResults(timeSeriesEditorResults.getModifierType(),
                        timeSeriesEditorResults.getTimeSeriesModifiers(), timeSeriesSetsFromApplyToDialog);
            }
            try {
                return addModifier(whatIfScenarioDescriptor, systemActivityDescriptor, dataStore,
                        currentModifier, userDefinedValidTime,
                        userDefinedName, startTime, endTime, segmentNode, editorResult, displayUnitsUsed, timeZero, userDefinedDescriptionsValues);
            } catch (DataStoreException e) {
                log.error("Error when trying to save the changed modifier to the database", e);
                return null;
            }
        }
    }

    /**
     * Only for editors implementing ValidateTimeSeriesProvider. Every modified array is checked
     * against every rule set of the default region that applies to its header and module instance
     * at time0. A true result from ValidationController.validate counts as a violation. All arrays
     * are checked before a single dialog is shown, and true is returned to tell the caller to
     * stop.
     */
    private static boolean verifyValidationRules(DataStore dataStore, ModifiersEditor modifiersEditor, long time0) {
        if (modifiersEditor instanceof ValidateTimeSeriesProvider) {
            TimeSeriesArrays arrays = ((ValidateTimeSeriesProvider) modifiersEditor).provideModifiedTimeSeries();
            boolean violation = false;
            for (int i = 0; i < arrays.size(); i++) {
                TimeSeriesArray timeSeriesArray = (TimeSeriesArray) arrays.get(i);
                FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();
                for (ValidationRuleSet validationRuleSet : dataStore.getConfig().getDefaultRegionConfig().getValidationRuleSets()) {
                    if (!validationRuleSet.isApplicable(header, header.getModuleInstanceDescriptor(), Period.create(time0))) {
                        continue;
                    }
                    ValidationController validationController = new ValidationController();
                    if (validationController.validate(validationRuleSet, timeSeriesArray, null, header, true, false)) {
                        violation = true;
                    }
                }
            }
            if (violation) {
                JOptionPane.showMessageDialog(WindowUtils.findTopWindow(), MESSAGES.getString("Error.Validation"));
                return true;
            }
        }
        return false;
    }

    /**
     * Stores one new descriptor for each modifier in the editor results. All of them share one
     * priority. Each takes its own period, or the user's start and end when its period is
     * Period.NEVER. Each is named by createNameForModifier and linked to the committed descriptor
     * it replaces, and then its payload is written by the storage from EditorResultStorageFactory.
     * Only after the loop is the old descriptor retired and a single change event fired. The first
     * new descriptor is returned, or null when there are no results.
     */
    public static ModifierDescriptor addModifier(WhatIfScenarioDescriptor whatIfScenarioDescriptor,
                                                 SystemActivityDescriptor systemActivityDescriptor,
                                                 DataStore dataStore,
                                                 Modifier currentModifier,
                                                 long userDefinedValidTime,
                                                 String name,
                                                 long startTime,
                                                 long endTime,
                                                 SegmentNode segmentNode,
                                                 EditorResults editorResults,
                                                 boolean displayUnitsUsed,
                                                 long timeZero,
                                                 Properties userDefinedDescriptionsValues) throws DataStoreException {

        EditorResultStorageFactory editorResultStorageFactory = new EditorResultStorageFactory(dataStore, displayUnitsUsed);
        // The storage is chosen once from the kind of editor results and receives every result in
        // the loop below.
        EditorResultStorage editorResultStorage = editorResultStorageFactory.getEditorResultStorage(editorResults, timeZero);
        ModifierDescriptor[] newDescriptors = new ModifierDescriptor[editorResults.numberOfModifiers()];
        // Priority comes from the modifier being edited; see determinePriority.
        int priority = determinePriority(dataStore, currentModifier);
        for (int i = 0; i < editorResults.numberOfModifiers(); i++) {
            EditorResult result = editorResults.getEditorResult(i);
            ModifierDescriptor originalDescriptor = getOriginalDescriptor(currentModifier, result);
            Period period = editorResults.getPeriod(i);
            if (period.equals(Period.NEVER)) {
                period = new Period(startTime, endTime);
            }
            String nameForModifier = createNameForModifier(currentModifier.isNewModifier(), currentModifier instanceof MergeableModifier, name, editorResults.numberOfModifiers(), i);
            newDescriptors[i] = addModifierDescriptorFromTemplate(whatIfScenarioDescriptor, priority,
                    dataStore, systemActivityDescriptor, currentModifier.getDescriptor(),
                    originalDescriptor, userDefinedValidTime,
                    period.getStartTime(), period.getEndTime(), nameForModifier, userDefinedDescriptionsValues);
            // A null descriptor means addModifierDescriptorFromTemplate logged a
            // DataStoreException. The save stops with a checked exception, and descriptors stored
            // in earlier iterations are not undone by this method.
            if (newDescriptors[i] == null) {
                throw new DataStoreException("No descriptor created, modifier will not be stored");
            }

            // For mergeable modifiers the original can be null for a location that had no earlier
            // descriptor. No link is saved then.
            if (originalDescriptor != null) {
                saveOriginalDescriptor(currentModifier.isNewModifier(), newDescriptors[i], originalDescriptor);
            }
            // This assertion only runs with assertions enabled; it documents that storage always
            // gets a real descriptor and never the template.
            assert !newDescriptors[i].isTemplate();
            editorResultStorage.add(currentModifier, result, newDescriptors[i]);

        }
        // Retiring the old descriptor waits until every new one is stored, so an exception inside
        // the loop leaves the old modifier in place.
        deleteOldDescriptorsAfterUpdate(dataStore, timeZero, currentModifier, segmentNode);
        dataStore.getRuns().getModifierDescriptors().fireChangeEvent();
        return newDescriptors.length > 0 ? newDescriptors[0] : null;
    }

    /**
     * A suffix with the result index is added only when a new, non-mergeable modifier produces
     * more than one result. Example: "Flow" with three results gives "Flow_0", "Flow_1" and
     * "Flow_2". An edit of an existing modifier keeps the user's name for every result.
     */
    public static String createNameForModifier(boolean newModifier, boolean mergeableModifier, String userDefinedName, int numberOfModifiers, int i) {
        String nameForModifier = userDefinedName;
        if (newModifier && numberOfModifiers > 1 && !mergeableModifier) {
            nameForModifier = userDefinedName + '_' + i;
        }
        return nameForModifier;
    }

    /**
     * A mergeable modifier holds one descriptor per location, so the result is cast to
     * LocationAttributeEditorResult and the descriptor for its location is used. Mergeable
     * modifiers must therefore only produce location attribute results. Any other modifier uses
     * its single descriptor.
     */
    private static ModifierDescriptor getOriginalDescriptor(Modifier currentModifier, EditorResult editorResult) {
        ModifierDescriptor originalDescriptor;
        if (currentModifier instanceof MergeableModifier) {
            Location location = ((LocationAttributeEditorResult) editorResult).getLocation();
            originalDescriptor = ((MergeableModifier) currentModifier).getDescriptorForLocation(location);
        } else {
            originalDescriptor = currentModifier.getDescriptor();
        }
        return originalDescriptor;
    }

    /**
     * Links the new descriptor to the committed descriptor a chain of edits started from. An
     * inherited origin is kept, so repeated edits all point at the first committed one. Example:
     * committed A is edited to B (origin A), and B is edited to C; C gets origin A, not B. For a
     * new modifier without an origin, null is passed on.
     */
    public static void saveOriginalDescriptor(boolean newModifier, ModifierDescriptor newDescriptor, ModifierDescriptor currentModifierDescriptor) {
        ModifierDescriptor descriptorOriginatingCommittedModifier = null;
        if (currentModifierDescriptor.getDescriptorOriginatingCommittedModifier() != null) {
            descriptorOriginatingCommittedModifier = currentModifierDescriptor.getDescriptorOriginatingCommittedModifier();
        } else if (!newModifier) {
            descriptorOriginatingCommittedModifier = currentModifierDescriptor;
        }

        ModifierDescriptor.savePreviousModifier(newDescriptor, descriptorOriginatingCommittedModifier);
    }

    /**
     * Retires the descriptor that was edited. Templates are skipped, since they were never stored.
     * A mergeable modifier with merged descriptors retires all of them, otherwise just the single
     * descriptor. The synch level of the edited descriptor alone decides the way: at 98 the
     * descriptors are deleted from Runs. Otherwise they are set to level 97 and hidden, and a time
     * series blob change event is fired. Errors are only logged.
     */
    private static void deleteOldDescriptorsAfterUpdate(DataStore dataStore, long timeZero, Modifier currentModifier, SegmentNode segmentNode) {
        ModifierDescriptor oldModifierDescriptor = currentModifier.getDescriptor();
        if (!oldModifierDescriptor.isTemplate()) {
            Runs runs = dataStore.getRuns();
            try {
                ModifierDescriptor[] oldModifierDescriptors;
                if (currentModifier instanceof MergeableModifier && ((MergeableModifier) currentModifier).getMergedDescriptors().length > 0) {
                    oldModifierDescriptors = ((MergeableModifier) currentModifier).getMergedDescriptors();
                } else {
                    oldModifierDescriptors = new ModifierDescriptor[]{oldModifierDescriptor};
                }
                if (oldModifierDescriptor.getSynchLevel() == 98) {
                    runs.delete(oldModifierDescriptors);
                } else {
                    runs.getModifierDescriptors().updateSynchLevelAndVisible(oldModifierDescriptors,
                            97, false);
                    runs.getTimeSeriesBlobs().fireChangeEvent(oldModifierDescriptors);
                }
            } catch (DataStoreException e) {
                log.error(e.getMessage(), e);
            }
        }
    }

    /**
     * Priority of new descriptors. For a parameter modifier it is the number of config files it
     * applies to. For a time series modifier whose type enables the apply-to button it is the
     * number of its time series sets. Anything else gets 1. Example: a parameter modifier over
     * three config files gets priority 3.
     */
    private static int determinePriority(DataStore dataStore, Modifier modifier) {
        if (modifier instanceof DisplayParameterModifier) {
            DisplayParameterModifier paramMod = (DisplayParameterModifier) modifier;
            String[] configFileNames = paramMod.getModAppliesToConfigFiles();
            return configFileNames.length;
        } else if (modifier instanceof DisplayTimeSeriesModifier) {
            DisplayTimeSeriesModifier displayTimeSeriesModifier = (DisplayTimeSeriesModifier) modifier;
            ModifierType modifierEditorType = dataStore.getConfig().getDefaultRegionConfig().getModifierTypes().getModifierType(modifier.getModifierTypeId());
            if (modifierEditorType.isEnableApplyToButton()) {
                return displayTimeSeriesModifier.getTimeSeriesSets().size();
            } else {
                return 1;
            }
        } else {
            return 1;
        }
    }

    /**
     * Collects the display modifiers for module parameter files reachable from the segment. For
     * each file it loads the stored modifiers and drops hidden ones unless asked to keep them.
     * Modifiers of unknown types are skipped with a warning. Each remaining one is wrapped in a
     * display modifier of the right kind, and a descriptor seen under an earlier file is skipped.
     * A DataStoreException while finding the files is rethrown unchecked.
     */
    public static ArrayList<Modifier> getParameterModifiers(DataStore dataStore, SegmentNode segmentNode, boolean includeInvisibleModifiers, ModifierDescriptor alwaysVisibleModifierDescriptor, Map<ConfigFile, Locations> templateLocations) {
        ArrayList<Modifier> res = new ArrayList<>();
        ModuleParameterModifiers moduleParameterModifiers = dataStore.getRuns().getModuleParameterModifiers();
        ConfigFile[] configFileSelection = null;
        try {
            configFileSelection = getModuleParametersConfigFilesForSegment(segmentNode, dataStore.getConfig());
        } catch (DataStoreException e) {
            throw new RuntimeException(e);
        }
        RegionLocations locations = dataStore.getConfig().getDefaultRegionConfig().getLocations();
        for (ConfigFile configFile : configFileSelection) {
            ArrayList<ModuleParameterModifier> list = moduleParameterModifiers.get(configFile.getName(), templateLocations);
            for (ModuleParameterModifier modifier : list) {
                ModifierDescriptor descriptor = modifier.getModifierDescriptor();
                // The always-visible exemption compares by reference, so passing
                // ModifierDescriptor.NONE exempts nothing in practice.
                if (!includeInvisibleModifiers && descriptor != alwaysVisibleModifierDescriptor && !descriptor.isVisible()) {
                    continue;
                }

                ModifierType type = dataStore.getConfig().getDefaultRegionConfig().getModifierTypes().
                        getModifierType(modifier.getModifierDescriptor().getModType());
                if (type == null) {
                    log.warn("Unknown modifier type " + modifier.getModifierDescriptor().getModType());
                    continue;
                }
                Modifier item;
                // A modifier bound to a location takes precedence over the multiple-model case. It
                // becomes a location-specific parameter modifier for the file being scanned.
                if (modifier.getLocationId() != null) {
                    Location location = locations.get(modifier.getLocationId());
                    item = new DisplayParameterModifier(location, descriptor, type, configFile, modifier.getConfigXml());
                } else if (type instanceof MultipleModelParameterModifierType) {
                    // Multiple-model modifiers get one entry for each stored config file name,
                    // resolved against the segment's own file selection. A name not in that
                    // selection leaves a null entry.
                    ConfigFile[] configFiles = getConfigFiles(modifier, configFileSelection);
                    item = new DisplayParameterMultipleModelModifier(modifier.getModifierDescriptor(), type, configFiles, modifier.getConfigXmls());
                } else {
                    item = createDisplayParameterModifier(configFile, modifier, type);
                }
                // The wrapper is built before this check, but a descriptor that spans several
                // config files is kept only once, from the first file that listed it.
                if (listContainsParameterMod(res, modifier.getModifierDescriptor())) {
                    continue;
                }
                res.add(item);
            }
        }
        return res;
    }

    /**
     * Convenience overload that returns null instead of a descriptive placeholder when no payload
     * matches.
     */
    public static Modifier recreateModifierFromDescriptor(ModifierDescriptor modifierDescriptor, DataStore dataStore, ModifierType modifierEditorType,
                                                          boolean displayUnitsUsed, long systemTime) throws DataStoreException {
        return recreateModifierFromDescriptor(modifierDescriptor, dataStore, modifierEditorType, displayUnitsUsed, false, systemTime);
    }

    /**
     * Rebuilds a display modifier for one stored descriptor. It tries module parameters first,
     * then attribute modifiers, then time series, and the first store holding data for the
     * descriptor wins. With none of them it returns a DisplayDescriptiveModifier when requested,
     * otherwise null.
     */
    public static Modifier recreateModifierFromDescriptor(ModifierDescriptor modifierDescriptor, DataStore dataStore, ModifierType modifierEditorType,
                                                          boolean displayUnitsUsed, boolean createDescriptiveModifier, long systemTime) throws DataStoreException {
        ModuleParameterModifier moduleParameterModifier = dataStore.getRuns().getModuleParameterModifiers().get(modifierDescriptor);
        if (moduleParameterModifier != null) {
            // Each stored config file name is treated as a module instance id, and the active
            // module parameter file of that module instance is used.
            String[] names = moduleParameterModifier.getConfigFileNames();
            ConfigFile[] configFiles = new ConfigFile[names.length];
            for (int i = 0; i < configFiles.length; i++) {
                ModuleInstanceDescriptor moduleInstanceDescriptor = dataStore.getConfig().getDefaultRegionConfig().getModuleInstanceDescriptors().get(names[i]);
                configFiles[i] = dataStore.getConfig().getModuleParFiles().getActive(moduleInstanceDescriptor);
            }
            if (modifierEditorType instanceof MultipleModelParameterModifierType) {
                return new DisplayParameterMultipleModelModifier(modifierDescriptor, modifierEditorType, configFiles, moduleParameterModifier.getConfigXmls());
            } else {
                // A single-model type uses only the first file, so the stored modifier must list
                // at least one config file name here.
                return createDisplayParameterModifier(configFiles[0], moduleParameterModifier, modifierEditorType);
            }
        }

        AttributeModifier[] attributeModifiers = dataStore.getRuns().getAttributeModifiers().get(modifierDescriptor);
        if (attributeModifiers.length > 0) {
            // An attribute-backed descriptor must have a LocationAttributeModifierType, because of
            // the cast. Every group of its configuration becomes modifiable, not just the groups
            // of one segment.
            LocationAttributeModifierConfig locationAttributeModifierConfig = ((LocationAttributeModifierType) modifierEditorType).getModifierTypeConfig();
            String[] groups = locationAttributeModifierConfig.getGroupNames();
            HashMap<String, Locations> modifiableLocations = new HashMap<>();
            for (String group : groups) {
                modifiableLocations.put(group, locationAttributeModifierConfig.getLocations(group));
            }
            return createLocationAttributeModifier(modifierDescriptor, modifierEditorType,
                    new ModifiableLocations(modifiableLocations), locationAttributeModifierConfig, Arrays.asList(attributeModifiers), dataStore);
        }

        TimeSeriesSets timeSeriesSets = getAllTimeSeriesSetsForDescriptor(modifierDescriptor, dataStore);
        // includeInvisible is true here so that hidden descriptors can still be recreated, for
        // example after a toggle or copy.
        ArrayList<Modifier> list = getTimeSeriesModifiers(timeSeriesSets, dataStore, true, modifierDescriptor, displayUnitsUsed, systemTime);
        for (Modifier modifier : list) {
            if (modifier.getDescriptor().equals(modifierDescriptor)) {
                return modifier;
            }
        }
        if (!createDescriptiveModifier) {
            return null;
        } else {
            return new DisplayDescriptiveModifier(modifierDescriptor, modifierEditorType);
        }
    }

    /**
     * Wraps a stored module parameter modifier for one file. It also records all file names the
     * stored modifier applies to, which determinePriority later counts.
     */
    private static Modifier createDisplayParameterModifier(ConfigFile configFile, ModuleParameterModifier modifier, ModifierType type) {
        Modifier item;
        item = new DisplayParameterModifier(modifier.getModifierDescriptor(), type, configFile, modifier.getConfigXml());
        ((DisplayParameterModifier) item).setModAppliesToConfigFiles(modifier.getConfigFileNames());
        return item;
    }

    /**
     * Resolves each stored file name against the given files. When two files share a name the last
     * one wins, because the inner loop does not stop at a match. A name without a match leaves
     * null at its index.
     */
    private static ConfigFile[] getConfigFiles(ModuleParameterModifier modifier, ConfigFile[] configFilesForNode) {
        ConfigFile[] configFiles = new ConfigFile[modifier.getConfigFileNames().length];
        for (int k = 0; k < configFiles.length; k++) {
            for (ConfigFile file : configFilesForNode) {
                if (TextUtils.equals(file.getName(), modifier.getConfigFileNames()[k])) {
                    configFiles[k] = file;
                }
            }
        }
        return configFiles;
    }

    /**
     * Keeps only modifiers whose type id is enabled by the segment's workflow. With no workflow,
     * or a workflow listing no enabled modifier groups, the same list object is returned
     * unfiltered. Otherwise a new list keeps the original order.
     */
    private static ArrayList<Modifier> filterDisabledModifierTypes(ArrayList<Modifier> originalList, SegmentNode segmentNode, ModifierTypes modifierTypes) {
        final WorkflowDescriptor workflowDescriptor = segmentNode.getWorkflowDescriptor();
        if (workflowDescriptor == WorkflowDescriptor.NONE) {
            return originalList;
        }
        if (workflowDescriptor.getEnabledModifierGroups().isEmpty()) {
            return originalList;
        }
        Set<String> enabledModifiers = modifierTypes.enabledModifiersIds(workflowDescriptor.getEnabledModifierGroups());
        final ArrayList<Modifier> filteredList = new ArrayList<>();
        for (final Modifier originalModifier : originalList) {
            String modifierId = originalModifier.getModifierTypeId();
            if (!enabledModifiers.contains(modifierId)) {
                continue;
            }
            filteredList.add(originalModifier);
        }
        return filteredList;
    }

    /**
     * Overload without template locations. It uses the defaults: hidden modifiers excluded and no
     * always-visible exemption.
     */
    public static Modifier[] retrieveModifiersForTopologyNode(SegmentNode segmentNode, DataStore dataStore,
                                                              TimeSeriesSets timeSeriesSets,
                                                              Map<ModifierType, ModifiableLocations> modifiableLocations,
                                                              boolean displayUnitsUsed, long systemTime) throws DataStoreException {
        return retrieveModifiersForTopologyNode(segmentNode, dataStore, timeSeriesSets, modifiableLocations, false, ModifierDescriptor.NONE, displayUnitsUsed, null, systemTime);
    }

    /**
     * Overload with template locations, using the same visibility defaults as the overload above.
     */
    public static Modifier[] retrieveModifiersForTopologyNode(SegmentNode segmentNode, DataStore dataStore,
                                                              TimeSeriesSets timeSeriesSets,
                                                              Map<ModifierType, ModifiableLocations> modifiableLocations,
                                                              boolean displayUnitsUsed, Map<ConfigFile, Locations> templateLocations, long systemTime) throws DataStoreException {
        return retrieveModifiersForTopologyNode(segmentNode, dataStore, timeSeriesSets, modifiableLocations, false, ModifierDescriptor.NONE, displayUnitsUsed, templateLocations, systemTime);
    }

    /**
     * Gathers all modifiers shown for a segment. Time series, parameter and location attribute
     * modifiers are collected in that order, filtered by the workflow's enabled modifier groups
     * and sorted from new to old. The sort decides the final order regardless of collection order.
     * A NONE segment gets an empty array without touching the data store.
     */
    public static Modifier[] retrieveModifiersForTopologyNode(SegmentNode segmentNode, DataStore dataStore,
                                                              TimeSeriesSets timeSeriesSets,
                                                              Map<ModifierType, ModifiableLocations> modifiableLocations, boolean includeInvisibleModifiers,
                                                              ModifierDescriptor alwaysVisibleModifierDescriptor, boolean displayUnitsUsed, Map<ConfigFile, Locations> templateLocations, long systemTime) throws DataStoreException {
        if (segmentNode == SegmentNode.NONE) {
            return new Modifier[0];
        }
        ArrayList<Modifier> modList = getTimeSeriesModifiers(timeSeriesSets, dataStore, includeInvisibleModifiers, alwaysVisibleModifierDescriptor, displayUnitsUsed, systemTime);
        ArrayList<Modifier> parModList = getParameterModifiers(dataStore, segmentNode, includeInvisibleModifiers, alwaysVisibleModifierDescriptor, templateLocations);
        modList.addAll(parModList);
        ArrayList<Modifier> locationAttributeModifierList = getLocationAttributeModifiers(dataStore, modifiableLocations, includeInvisibleModifiers, alwaysVisibleModifierDescriptor);
        modList.addAll(locationAttributeModifierList);
        modList = filterDisabledModifierTypes(modList, segmentNode, dataStore.getConfig().getDefaultRegionConfig().getModifierTypes());
        Modifier[] modifierDescriptors = modList.toArray(new Modifier[modList.size()]);
        Arrays.sort(modifierDescriptors, Modifier.NEW_TO_OLD_COMPARATOR);
        // modifiers loaded from the datastore are existing ones, so none of them counts as newly created
        for (Modifier modifier : modifierDescriptors) {
            modifier.setNewModifier(false);
        }
        return modifierDescriptors;
    }

    /**
     * Collects location attribute modifiers for all modifiable locations of all types into one
     * set. A record reached through several types is therefore counted once. The records are then
     * grouped by descriptor, after dropping hidden descriptors unless requested, and each group
     * becomes one DisplayLocationAttributeModifier. The output follows HashMap iteration order,
     * which retrieveModifiersForTopologyNode later replaces by sorting.
     */
    private static ArrayList<Modifier> getLocationAttributeModifiers(DataStore dataStore, Map<ModifierType,
            ModifiableLocations> modifiableLocations, boolean includeInvisibleModifiers,
                                                                     ModifierDescriptor alwaysVisibleModifierDescriptor) {
        ArrayList<Modifier> displayLocationAttributeModifiers = new ArrayList<>();
        Set<AttributeModifier> attributeModifiersForLocation = new HashSet<>();
        for (ModifiableLocations locations : modifiableLocations.values()) {
            attributeModifiersForLocation.addAll(Arrays.asList(dataStore.getRuns().getAttributeModifiers().get(locations.getLocations())));
        }
        Map<ModifierDescriptor, ArrayList<AttributeModifier>> modifierDescriptorAttributeModifiersMap = new HashMap<>();
        ModifierTypes types = dataStore.getConfig().getDefaultRegionConfig().getModifierTypes();
        for (AttributeModifier attributeModifier : attributeModifiersForLocation) {
            ModifierDescriptor modifierDescriptor = attributeModifier.getModifierDescriptor();
            if (!includeInvisibleModifiers && modifierDescriptor != alwaysVisibleModifierDescriptor && !modifierDescriptor.isVisible()) {
                continue;
            }
            ArrayList<AttributeModifier> attributeModifiers;
            // The list is fetched or created, and the map entry is put again on every record. For
            // an existing key this just stores the same list again.
            if (modifierDescriptorAttributeModifiersMap.containsKey(modifierDescriptor)) {
                attributeModifiers = modifierDescriptorAttributeModifiersMap.get(modifierDescriptor);
            } else {
                attributeModifiers = new ArrayList<>();
            }
            attributeModifiers.add(attributeModifier);
            modifierDescriptorAttributeModifiersMap.put(modifierDescriptor, attributeModifiers);
        }
        for (Map.Entry<ModifierDescriptor, ArrayList<AttributeModifier>> modifierDescriptorArrayListEntry : modifierDescriptorAttributeModifiersMap.entrySet()) {
            String modType = modifierDescriptorArrayListEntry.getKey().getModType();
            ModifierType modifierEditorType = types.getModifierType(modType);
            // Descriptors whose type is no longer configured are skipped with an info message
            // rather than failing the whole load.
            if (modifierEditorType == null) {
                log.info("Could not find modifierType " + modType + " for modifier:" +
                        modifierDescriptorArrayListEntry.getKey().getName() + ", this modifier will not be loaded");
                continue;
            }
            // The type must be a LocationAttributeModifierType, or the cast fails. The cast
            // happens before the check that the type has modifiable locations, and a type missing
            // from the map drops its descriptor.
            LocationAttributeModifierConfig locationAttributeModifierConfig = ((LocationAttributeModifierType) modifierEditorType).getModifierTypeConfig();
            List<AttributeModifier> attributeModifiers = modifierDescriptorArrayListEntry.getValue();
            ModifiableLocations modifiableLocationsForEditorType = modifiableLocations.get(modifierEditorType);
            if (modifiableLocationsForEditorType == null) {
                continue;
            }
            DisplayLocationAttributeModifier displayLocationAttributeModifier = createLocationAttributeModifier(modifierDescriptorArrayListEntry.getKey(),
                    modifierEditorType, modifiableLocationsForEditorType, locationAttributeModifierConfig, attributeModifiers, dataStore);
            displayLocationAttributeModifiers.add(displayLocationAttributeModifier);
        }
        return displayLocationAttributeModifiers;
    }

    /**
     * Builds the display modifier for one descriptor and its attribute records. The modifier's own
     * values come first. Then the newest shareable values for its locations are laid over them
     * with putAll, so for the same location and attribute a shareable value replaces the
     * descriptor's own value.
     */
    private static DisplayLocationAttributeModifier createLocationAttributeModifier(ModifierDescriptor modifierDescriptor, ModifierType modifierEditorType, ModifiableLocations modifiableLocations,
                                                                                    LocationAttributeModifierConfig locationAttributeModifierConfig, List<AttributeModifier> attributeModifiers,
                                                                                    DataStore dataStore) {
        DisplayLocationAttributeModifier displayLocationAttributeModifier = new DisplayLocationAttributeModifier(
                modifierDescriptor,
                modifierEditorType,
                modifiableLocations,
                locationAttributeModifierConfig);
        Map<CompoundKey<Location, AttributeDef>, Object> modifiedAttributes = getModifiedAttributesForAttributeModifiers(attributeModifiers, dataStore);
        Map<CompoundKey<Location, AttributeDef>, Object> shareableMods = getShareableLocationAttributeMods(displayLocationAttributeModifier.getLocations(),
                locationAttributeModifierConfig,
                dataStore.getConfig().getDefaultRegionConfig().getModifierTypes(),
                dataStore.getRuns().getAttributeModifiers());
        modifiedAttributes.putAll(shareableMods);
        displayLocationAttributeModifier.setModifiedAttributes(modifiedAttributes);
        return displayLocationAttributeModifier;
    }

    /**
     * For every group and attribute of the configuration, it looks up the locations where
     * modifiers of that attribute are shareable; null means not shareable, and the attribute is
     * skipped. Each group location that is also in the modifier and in the shareable list gets the
     * newest attribute modifier across all task runs, queried with TaskRunDescriptor.NONE.
     * Locations without any modifier add nothing.
     */
    public static Map<CompoundKey<Location, AttributeDef>, Object> getShareableLocationAttributeMods(Locations locationsInModifier,
                                                                                                     LocationAttributeModifierConfig locationAttributeModifierConfig,
                                                                                                     ModifierTypes modifierTypes, AttributeModifiers attributeModifiers) {
        Map<CompoundKey<Location, AttributeDef>, Object> map = new HashMap<>();
        for (int i = 0; i < locationAttributeModifierConfig.getGroupCount(); i++) {
            ModifiableGroup modifiableGroup = locationAttributeModifierConfig.getGroup(i);
            Locations locations = locationAttributeModifierConfig.getLocations(modifiableGroup.getGroupName());
            SingleModifiableLocationAttributeConfig[] attributeConfigs = modifiableGroup.getAttributeConfigs();
            for (int j = 0; j < attributeConfigs.length; j++) {
                AttributeDef attributeDef = attributeConfigs[j].getAttributeDef();
                Locations locationsForWhichModifiersAreShareable = modifierTypes.getLocationsForWhichAttributeModifiersAreShareable(attributeDef);
                if (locationsForWhichModifiersAreShareable != null) {
                    for (int k = 0; k < locations.size(); k++) {
                        Location location = locations.get(k);
                        if (locationsInModifier.contains(location) && locationsForWhichModifiersAreShareable.contains(location)) {
                            AttributeModifier attributeModifier = attributeModifiers.getNewest(TaskRunDescriptor.NONE, location, attributeDef);
                            if (attributeModifier != null) {
                                addModifiedAttribute(map, attributeModifier, location, attributeDef);
                            }
                        }
                    }
                }
            }
        }
        return map;
    }

    /**
     * Turns attribute records into a location-and-attribute to value map, resolving the location
     * id in the default region and the attribute id through AttributeDefs. A LinkedHashMap keeps
     * record order, and a later record for the same key overwrites the earlier value.
     */
    private static Map<CompoundKey<Location, AttributeDef>, Object> getModifiedAttributesForAttributeModifiers(List<AttributeModifier> attributeModifiers, DataStore dataStore) {
        Map<CompoundKey<Location, AttributeDef>, Object> modifiedAttributes = new LinkedHashMap<>();
        RegionLocations locations = dataStore.getConfig().getDefaultRegionConfig().getLocations();
        for (AttributeModifier attributeModifier : attributeModifiers) {
            Location location = locations.get(attributeModifier.getLocationId());
            AttributeDef attributeDef = AttributeDefs.get(attributeModifier.getAttributeId());
            addModifiedAttribute(modifiedAttributes, attributeModifier, location, attributeDef);
        }
        return modifiedAttributes;
    }

    /**
     * The value is read with the getter matching the attribute's type: number, text or boolean.
     * Attributes of any other type are not put in the map. copyModifier later casts the values
     * back by these same types.
     */
    private static void addModifiedAttribute(Map<CompoundKey<Location, AttributeDef>, Object> modifiedAttributes,
                                             AttributeModifier attributeModifier, Location location
            , AttributeDef attributeDef) {
        // CompoundKey is created raw, which needs the unchecked suppression to assign it to the
        // typed key.
        @SuppressWarnings("unchecked")
        CompoundKey<Location, AttributeDef> key = new CompoundKey(location, attributeDef);
        if (attributeDef.getType() == AttributeDef.Type.NUMBER) {
            modifiedAttributes.put(key, attributeModifier.getNumber());
        } else if (attributeDef.getType() == AttributeDef.Type.TEXT) {
            modifiedAttributes.put(key, attributeModifier.getText());
        } else if (attributeDef.getType() == AttributeDef.Type.BOOLEAN) {
            modifiedAttributes.put(key, attributeModifier.getBoolean());
        }
    }

    /**
     * True as soon as any of the files appears by name in the modifier's applies-to list; an empty
     * file list gives false.
     */
    private static boolean isModified(List<ConfigFile> moduleParameterFiles, String[] modifiedModuleParameterFileNames) {
        for (ConfigFile moduleParameterFile : moduleParameterFiles) {
            if (!StringArrayUtils.contains(modifiedModuleParameterFileNames, moduleParameterFile.getName())) {
                continue;
            }
            return true;
        }
        return false;
    }

    /**
     * Narrows display group sets to those a type's filters accept. A type with no filter entry
     * gets TimeSeriesSets.NONE, meaning it is not editable from plots. An empty filter list
     * accepts all sets unchanged. A set that matches two filters is added twice here.
     * getModifiableTimeSeriesSets removes such duplicates when it merges the sets into a HashSet.
     */
    private static TimeSeriesSets filterTimeSeriesSetsPlot(Map<ModifierType, TimeSeriesFilters> filtersPerModifierId, TimeSeriesSets displayGroupsSets, ModifierType modifierEditorType, long timeZero) {
        TimeSeriesFilters timeSeriesFilters = filtersPerModifierId.get(modifierEditorType);
        if (timeSeriesFilters == null) {
            return TimeSeriesSets.NONE;
        } else {
            if (timeSeriesFilters.isEmpty()) {
                return displayGroupsSets;
            }
        }

        final ArrayList<TimeSeriesSet> filteredTimeSeriesSets = new ArrayList<>();
        for (int i = 0; i < timeSeriesFilters.size(); i++) {
            TimeSeriesFilter timeSeriesFilter = timeSeriesFilters.get(i);
            for (int j = 0; j < displayGroupsSets.size(); j++) {
                TimeSeriesSet timeSeriesSet = displayGroupsSets.get(j);
                if (timeSeriesFilter.appliesTo(timeSeriesSet, timeSeriesSet.getLocations(timeZero))) {
                    filteredTimeSeriesSets.add(timeSeriesSet);
                }
            }
        }
        return new TimeSeriesSets(filteredTimeSeriesSets);
    }

    /**
     * Same flow as retrieveTimeSeriesSetsFromWorkflow, but resolved with each type's default-value
     * filters. Without a workflow, or after a DataStoreException that is logged as a warning, it
     * returns an empty map.
     */
    public static Map<String, TimeSeriesSets> retrieveDefaultValueTimeSeriesSets(SegmentNode node,
                                                                                 DataStore dataStore,
                                                                                 long systemTime) {
        Map<String, TimeSeriesSets> defaultValueTimeSeriesSetsSegment = new HashMap<>(0);
        WorkflowDescriptor workflowDescriptor = node.getWorkflowDescriptor();
        if (workflowDescriptor != WorkflowDescriptor.NONE) {
            try {
                ModifierTypes modifierTypes = dataStore.getConfig().getDefaultRegionConfig().getModifierTypes();
                Map<ModifierType, TimeSeriesFilters> defaultValueFiltersperModifierId = modifierTypes
                        .getModifierTypesDefaultValueTimeSeriesFilters();

                defaultValueTimeSeriesSetsSegment = getModifiersTimeSeriesSets(dataStore, defaultValueFiltersperModifierId,
                        systemTime, node.getProperties(), workflowDescriptor, node.getModuleInstanceDescriptors());
                createFiltersForLocations(node, defaultValueTimeSeriesSetsSegment, systemTime);
            } catch (DataStoreException e) {
                log.warn(MESSAGES.getString("Error.retrieveModifiers"));
            }
        }
        return defaultValueTimeSeriesSetsSegment;
    }

    /**
     * Copies the values of an edited ensemble member array into the other displayed arrays of the
     * same time series set. This keeps all members in step with the edit. Nothing happens when the
     * displayed headers are not FewsTimeSeriesHeader or when the edited array is the main member.
     * Arrays are matched by set identity, and statistic headers are skipped.
     */
    public static void copyToAllEnsembleMembers(TimeSeriesArrays displayedTimeSeriesArrays, TimeSeriesArray array) {
        if (!FewsTimeSeriesHeader.class.isAssignableFrom(displayedTimeSeriesArrays.getHeaderClass())) {
            return;
        }
        FewsTimeSeriesHeader fewsHeader = (FewsTimeSeriesHeader) array.getHeader();
        if (fewsHeader.getEnsembleMember() == EnsembleMember.MAIN) {
            return;
        }
        TimeSeriesSet sourceSet = fewsHeader.getTimeSeriesSet();
        for (int i = 0, n = displayedTimeSeriesArrays.size(); i < n; i++) {
            TimeSeriesArray timeSeriesArray = displayedTimeSeriesArrays.get(i);
            if (timeSeriesArray == array) {
                continue;
            }
            // Arrays that carry a modifier header but are not of type MODIFIED, such as the
            // originals shown for comparison, keep their own values.
            if (timeSeriesArray.getHeader() instanceof ModifierTimeSeriesHeader) {
                ModifierTimeSeriesHeader.Type type = ((ModifierTimeSeriesHeader) timeSeriesArray.getHeader()).getType();
                if (type != ModifierTimeSeriesHeader.Type.MODIFIED) {
                    continue;
                }
            }
            FewsTimeSeriesHeader timeSeriesHeader = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();
            if (timeSeriesHeader.getTimeSeriesSet() == sourceSet && !(timeSeriesHeader instanceof FewsStatisticHeader)) {
                // Copies array.size() values from index 0 of the edited array to index 0 of the
                // target.
                timeSeriesArray.copy(0, array, 0, array.size());
            }
        }
    }

    /**
     * Rewrites every entry of the map in place. The sets are split into one set per location,
     * reduced to the parameter and module instance subsets they already declare, and stripped of
     * duplicates per containsTimeSeriesSet. Replacing the value of an existing key in a HashMap
     * while iterating its entries is not a structural change, so the iteration continues normally.
     */
    public static void filterTimeSeriesSets(Map<String, TimeSeriesSets> modEditorTimeSeriesSetsSegment, long systemTime) {
        for (Map.Entry<String, TimeSeriesSets> entry : modEditorTimeSeriesSetsSegment.entrySet()) {
            ArrayList<TimeSeriesSet> filteredSets = new ArrayList<>();
            TimeSeriesSets sets = entry.getValue();
            sets = sets.createTimeSeriesSetPerLocation(systemTime);

            // NONE parameters or module instances mean no narrowing on that axis.
            if (sets.getParameters() != Parameters.NONE) {
                sets = sets.extractSubSets(sets.getParameters());
            }
            if (sets.getModuleInstanceDescriptors() != ModuleInstanceDescriptors.NONE) {
                sets = sets.extractSubSets(sets.getModuleInstanceDescriptors());
            }
            for (int i = 0; i < sets.size(); i++) {
                if (!containsTimeSeriesSet(filteredSets, sets.get(i))) {
                    filteredSets.add(sets.get(i));
                }
            }
            modEditorTimeSeriesSetsSegment.put(entry.getKey(), new TimeSeriesSets(filteredSets));
        }
    }

    /**
     * Two sets count as the same when they share the parameter object, original locations, module
     * instances, qualifier set and time step. Other properties, such as value type or ensemble
     * selection, are not compared, so sets that differ only there are merged into one.
     */
    private static boolean containsTimeSeriesSet(ArrayList<TimeSeriesSet> timeSeriesSets, TimeSeriesSet timeSeriesSet) {
        for (TimeSeriesSet set : timeSeriesSets) {
            if (set.getParameter() == timeSeriesSet.getParameter() &&
                    set.getOriginalLocations().equals(timeSeriesSet.getOriginalLocations()) &&
                    set.getModuleInstanceDescriptors().equals(timeSeriesSet.getModuleInstanceDescriptors()) &&
                    set.getQualifierSet().equals(timeSeriesSet.getQualifierSet()) &&
                    set.getTimeStep().equals(timeSeriesSet.getTimeStep())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Every rating curve modifier type of the default region gets the same rating curve sets found
     * through the workflow. When the workflow has no rating curves, no entry is added and the map
     * is left as it was.
     */
    public static void retrieveTimeSeriesSetsForRatingCurveModifiers(Properties properties, WorkflowDescriptor workflowDescriptor, ModuleInstanceDescriptors moduleInstanceDescriptors, DataStore dataStore, Map<String, TimeSeriesSets> modEditorTimeSeriesSetsSegment) {
        TimeSeriesSets ratingCurvesTimeSeriesSets = getRatingCurvesTimeSeriesSets(dataStore, properties, workflowDescriptor, moduleInstanceDescriptors);
        Set<ModifierType> types = dataStore.getConfig().getDefaultRegionConfig().getModifierTypes().getRatingCurveModifiers();
        for (ModifierType modifierEditorType : types) {
            if (ratingCurvesTimeSeriesSets.isEmpty()) {
                continue;
            }
            modEditorTimeSeriesSetsSegment.put(modifierEditorType.getId(), ratingCurvesTimeSeriesSets);
        }
    }

    /**
     * Resolves, per modifier type, the time series sets its filters select in the node's workflow.
     * When the node lists locations, the sets are then split onto those locations. Returns an
     * empty map for a node without workflow or after a DataStoreException, which is only logged as
     * a warning.
     */
    public static Map<String, TimeSeriesSets> retrieveTimeSeriesSetsFromWorkflow(SegmentNode node, DataStore dataStore,
                                                                                 Map<ModifierType, TimeSeriesFilters> filtersPerModifierId,
                                                                                 long systemTime) {
        Map<String, TimeSeriesSets> modEditorTimeSeriesSetsSegment = new HashMap<>(0);
        WorkflowDescriptor workflowDescriptor = node.getWorkflowDescriptor();
        if (workflowDescriptor != WorkflowDescriptor.NONE) {
            try {
                modEditorTimeSeriesSetsSegment = getModifiersTimeSeriesSets(dataStore, filtersPerModifierId,
                        systemTime, node.getProperties(), workflowDescriptor, node.getModuleInstanceDescriptors());
                createFiltersForLocations(node, modEditorTimeSeriesSetsSegment, systemTime);
            } catch (DataStoreException e) {
                log.warn(MESSAGES.getString("Error.retrieveModifiers"));
            }
        }
        return modEditorTimeSeriesSetsSegment;
    }

    /**
     * Only nodes that list locations are narrowed. For them each entry becomes the sets split onto
     * the node's locations visible at systemTime. A location that is not visible at that time
     * drops out.
     */
    private static void createFiltersForLocations(SegmentNode node, Map<String, TimeSeriesSets> filtersMap, long systemTime) {
        if (!node.getLocations().isEmpty()) {
            Iterator<String> iterator = filtersMap.keySet().iterator();
            while (iterator.hasNext()) {
                String modifierType = iterator.next();
                TimeSeriesSets timeSeriesSets = filtersMap.get(modifierType);
                timeSeriesSets = timeSeriesSets.createTimeSeriesSetPerLocation(node.getLocations().getVisible(Period.create(systemTime)),
                        systemTime);
                filtersMap.put(modifierType, timeSeriesSets);
            }
        }
    }

    /**
     * Finds a modifier type that can edit the plotted series described by the header. The
     * candidate types must be time series types editable in plots. Their plot sets are narrowed to
     * the header's location, parameter and module instance, and must then match its qualifier set
     * and time step exactly. The first match is returned, or null when none matches. Candidates
     * come from a HashMap, so when several types match, which one is returned is not fixed.
     */
    public static ModifierType resolveModifier(DataStore dataStore, long timeZero, SegmentNode segmentNode, FewsTimeSeriesHeader fewsTimeSeriesHeader) {
        Map<String, TimeSeriesSets> modifiableSets = new HashMap<String, TimeSeriesSets>();
        Map<ModifierType, TimeSeriesFilters> modifierTypesTimeSeriesFilters = dataStore.getConfig().
                getDefaultRegionConfig().getModifierTypes().getModifierTypesTimeSeriesFilters();
        retrieveTimeSeriesSetsFromPlots(dataStore, timeZero, segmentNode, modifiableSets, modifierTypesTimeSeriesFilters, true);
        for (Map.Entry<String, TimeSeriesSets> entry : modifiableSets.entrySet()) {

            ModifierType modifierEditorType = dataStore.getConfig().getDefaultRegionConfig().getModifierTypes().getModifierType(entry.getKey());
            if (modifierEditorType instanceof TimeSeriesModifierType &&
                    ((TimeSeriesModifierType) modifierEditorType).isEditInPlots()) {
                TimeSeriesSets sets = entry.getValue();
                sets = sets.createTimeSeriesSetPerLocation(fewsTimeSeriesHeader.getLocation().asList(), timeZero);
                sets = sets.extractSubSets(fewsTimeSeriesHeader.getParameter().asList());
                sets = sets.extractSubSets(fewsTimeSeriesHeader.getModuleInstanceDescriptor().asList());
                for (int i = 0; i < sets.size(); i++) {
                    TimeSeriesSet timeSeriesSet = sets.get(i);
                    if (timeSeriesSet.getQualifierSet().equals(fewsTimeSeriesHeader.getQualifierSet()) &&
                            timeSeriesSet.getTimeStep().equals(fewsTimeSeriesHeader.getTimeStep())) {
                        return modifierEditorType;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Merges sets from the segment's display groups into the map for every resolve-in-chart type.
     * Any exception is logged, and the map keeps whatever was put before the failure.
     */
    public static void retrieveTimeSeriesSetsFromPlots(DataStore dataStore, long timeZero, SegmentNode segmentNode, Map<String, TimeSeriesSets> modEditorTimeSeriesSetsSegment, Map<ModifierType, TimeSeriesFilters> filtersPerModifierId, boolean filterForWorkflow) {
        try {
            TimeSeriesSets displayGroupsSets = getDisplayGroupsTimeSeriesSets(segmentNode, dataStore, timeZero, filterForWorkflow);
            getModifiableTimeSeriesSets(dataStore, timeZero, modEditorTimeSeriesSetsSegment, displayGroupsSets,
                    filtersPerModifierId);
        } catch (Exception e) {
            log.error(MESSAGES.getString("Error.retrieveModifiersForDisplayGroups"), e);
        }
    }


    /**
     * For each type resolved in charts, it unions the sets already in the map for that type with
     * the plot sets its filters accept, and stores the union under the type id. The union goes
     * through a HashSet, which removes duplicates by TimeSeriesSet equality and leaves the order
     * unspecified. An entry is stored even when the union is empty. enableShortCutButton treats
     * such an empty entry as disabled.
     */
    public static void getModifiableTimeSeriesSets(DataStore dataStore, long timeZero, Map<String, TimeSeriesSets> modEditorTimeSeriesSetsSegment, TimeSeriesSets timeSeriesSets, Map<ModifierType, TimeSeriesFilters> filtersPerModifierId) {
        for (ModifierType modifierEditorType : dataStore.getConfig().getDefaultRegionConfig().getModifierTypes().getAllModifiers()) {
            if (modifierEditorType instanceof ResolveInChartProvider) {
                if (((ResolveInChartProvider) modifierEditorType).isResolveInChart()) {
                    final TimeSeriesSets filteredTimeSeriesSets =
                            filterTimeSeriesSetsPlot(filtersPerModifierId, timeSeriesSets, modifierEditorType, timeZero);
                    TimeSeriesSets workflowTimeSeriesSets = modEditorTimeSeriesSetsSegment.get(modifierEditorType.getId());
                    HashSet<TimeSeriesSet> sets = new HashSet<>();
                    if (workflowTimeSeriesSets != null) {
                        for (int i = 0; i < workflowTimeSeriesSets.size(); i++) {
                            TimeSeriesSet timeSeriesSet = workflowTimeSeriesSets.get(i);
                            sets.add(timeSeriesSet);
                        }
                    }
                    for (int i = 0; i < filteredTimeSeriesSets.size(); i++) {
                        sets.add(filteredTimeSeriesSets.get(i));
                    }

                    TimeSeriesSets mergedSets = new TimeSeriesSets(sets.toArray(new TimeSeriesSet[sets.size()]));
                    modEditorTimeSeriesSetsSegment.put(modifierEditorType.getId(), mergedSets);
                }
            }
        }
    }

    /**
     * Makes the stored copy of a descriptor. The copy gets the given name, descriptions, enabled
     * period, scenario and priority. A valid time of Long.MIN_VALUE is replaced by Long.MAX_VALUE,
     * the value propertyPanelValuesAreChangedByUser treats as unset. The expiry span comes from
     * the type configuration. Returns the descriptor Runs stored, or null when storing throws a
     * DataStoreException, which is logged.
     */
    public static ModifierDescriptor addModifierDescriptorFromTemplate(WhatIfScenarioDescriptor whatIfScenarioDescriptor,
                                                                       int priority, DataStore dataStore,
                                                                       SystemActivityDescriptor systemActivityDescriptor,
                                                                       ModifierDescriptor modifierDescriptor,
                                                                       ModifierDescriptor originalModifierDescriptor,
                                                                       long validTime, long startTime,
                                                                       long endTime, String name, Properties userDefinedDescriptionsValues) {
        try {
            ModifierDescriptor template = new ModifierDescriptor(modifierDescriptor);
            template.setName(name);
            template.setUserDefinedDescriptions(userDefinedDescriptionsValues);
            template.setEnabledPeriod(new Period(startTime, endTime));
            template.setWhatIfScenarioDescriptor(whatIfScenarioDescriptor);
            if (validTime != Long.MIN_VALUE) {
                template.setValidTime(validTime);
            } else {
                template.setValidTime(Long.MAX_VALUE);
            }
            template.setPriority(priority);
            ModifierDescriptors modifierDescriptors = dataStore.getRuns().getModifierDescriptors();
            long customExpiryTimeSpanMillis = dataStore.getConfig().getDefaultRegionConfig().getModifierTypes().getExpiryTime(modifierDescriptor.getModType());
            ExtendedDataSource dataSource = dataStore.getDataSource();
            int synchLevel;
            // New descriptors start at synch level 98 when there is no data source, the data
            // source is embedded, or auto commit is off. Otherwise they start at level 5. Level 98
            // descriptors are the ones commitModifiers later raises and deleteModifiers keeps out
            // of the level 97 path.
            if (dataSource == null || dataSource.isEmbedded() || !dataStore.getConfig().getDefaultRegionConfig().getModifierTypes().isAutoCommit()) {
                synchLevel = 98;
            } else {
                synchLevel = 5;
            }
            return modifierDescriptors.add(systemActivityDescriptor, synchLevel, template, customExpiryTimeSpanMillis);
        } catch (DataStoreException e) {
            log.error(e.getMessage(), e);
        }
        return null;
    }

    /**
     * For a parameter modifier, it scans the children of the node's group node, so the node itself
     * and its siblings. A child with a workflow is selectable when its workflow yields any module
     * parameter file the type requires. It is also preselected when one of those files is among
     * the modifier's applies-to files. A scan error on one child is logged and the loop goes on
     * with the next.
     */
    public static void determinePreSelectedAndSelectableSegments(ModifierType modifierEditorType,
                                                                 Config config,
                                                                 SegmentNode segmentNode,
                                                                 DisplayParameterModifier displayParameterModifier,
                                                                 ArrayList<SegmentNode> preSelectedNodes,
                                                                 ArrayList<SegmentNode> selectableNodes) {
        SegmentNode parentNode = segmentNode.getGroupNode();
        List<String> requiredModuleParameterIds = ModuleParameterModifiersUtil.getRequiredModuleParameters(modifierEditorType);
        String[] modifiedModuleParameterFileNames = displayParameterModifier.getModAppliesToConfigFiles();
        for (int i = 0; i < parentNode.getChildNodes().size(); i++) {
            SegmentNode childNode = parentNode.getChildNodes().get(i);
            ModuleConfigQuickScanner quickScanner = config.getModuleConfigQuickScanner();
            WorkflowDescriptor workflowDescriptor = childNode.getWorkflowDescriptor();
            if (workflowDescriptor != WorkflowDescriptor.NONE) {
                try {
                    List<ConfigFile> moduleParameterFiles = quickScanner.getModuleParameterFiles(requiredModuleParameterIds, config
                            .getDefaultRegionConfig(), childNode.getProperties(), workflowDescriptor, childNode.getModuleInstanceDescriptors());
                    if (!moduleParameterFiles.isEmpty()) {
                        selectableNodes.add(parentNode.getChildNodes().get(i));
                        if (isModified(moduleParameterFiles, modifiedModuleParameterFileNames)) {
                            preSelectedNodes.add(childNode);
                        }
                    }
                } catch (DataStoreException e) {
                    log.error(e.getMessage(), e);
                }
            }
        }
    }

    /**
     * Dispatches on the modifier kind. Time series modifiers fill both lists and return the sets
     * per selectable segment. Parameter modifiers fill the lists and return null. Location
     * attribute and multiple-model modifiers leave the lists untouched and return null. Any other
     * kind throws, so callers must handle a null map.
     */
    public static Map<SegmentNode, TimeSeriesSets> determinePreSelectedAndSelectableSegments(ArrayList<SegmentNode> selectableSegments,
                                                                                             ArrayList<SegmentNode> preSelectedSegments, SegmentNode segmentNode, Modifier modifier, DataStore dataStore, long timeZero, boolean sameTimeStep) throws DataStoreException {
        Map<SegmentNode, TimeSeriesSets> modifiableTimeSeriesSets = null;
        if (modifier instanceof DisplayTimeSeriesModifier) {
            modifiableTimeSeriesSets = determinePreSelectedAndSelectableSegments(dataStore, timeZero, segmentNode, (DisplayTimeSeriesModifier) modifier, preSelectedSegments, selectableSegments, sameTimeStep);
        } else if (modifier instanceof DisplayParameterModifier) {
            determinePreSelectedAndSelectableSegments(modifier.getModifierEditorType(), dataStore.getConfig(), segmentNode, (DisplayParameterModifier) modifier, preSelectedSegments, selectableSegments);
        } else if (modifier instanceof DisplayLocationAttributeModifier || modifier instanceof DisplayParameterMultipleModelModifier) {
            // known types without segment selection
        } else {
            throw new DataStoreException("Unknown modifier type found");
        }
        return modifiableTimeSeriesSets;
    }

    /**
     * For a time series modifier, each child of the group node is resolved through its workflow
     * and plots for the modifier's type. The sets found are narrowed to the modifier's parameters,
     * and to its time step when sameTimeStep is set. A child with sets left is selectable and has
     * them recorded. It is also preselected when any of its locations is one of the modifier's
     * locations. A modifier without time series sets gets an empty map and no selections.
     */
    public static Map<SegmentNode, TimeSeriesSets> determinePreSelectedAndSelectableSegments(DataStore dataStore, long timeZero, SegmentNode segmentNode,
                                                                                             DisplayTimeSeriesModifier displayTimeSeriesModifier,
                                                                                             ArrayList<SegmentNode> preSelectedNodes, ArrayList<SegmentNode> selectableNodes, boolean sameTimeStep) {
        Map<SegmentNode, TimeSeriesSets> modifiableTimeSeriesSets = new HashMap<>();
        TimeSeriesSets modAppliesToTimeSeriesSets = displayTimeSeriesModifier.getTimeSeriesSets();
        if (modAppliesToTimeSeriesSets != null) {

            // With sameTimeStep false, timeStep stays null and no time step narrowing is done
            // below.
            TimeStep timeStep = sameTimeStep ? displayTimeSeriesModifier.getTimeSeriesSets().getTimeStep() : null;
            Locations locations = modAppliesToTimeSeriesSets.getLocations(timeZero);
            SegmentNode parentNode = segmentNode.getGroupNode();
            for (int i = 0; i < parentNode.getChildNodes().size(); i++) {
                SegmentNode childNode = parentNode.getChildNodes().get(i);
                // The filters are the same for every child; they are fetched again on each pass of
                // the loop.
                Map<ModifierType, TimeSeriesFilters> modifierTypesTimeSeriesFilters = dataStore.getConfig().
                        getDefaultRegionConfig().getModifierTypes().getModifierTypesTimeSeriesFilters();
                // timeZero is passed where the retrieval methods expect the system time.
                Map<String, TimeSeriesSets> list = retrieveTimeSeriesSetsFromWorkflow(childNode, dataStore,
                        modifierTypesTimeSeriesFilters, timeZero);
                retrieveTimeSeriesSetsFromPlots(dataStore, timeZero, childNode, list, modifierTypesTimeSeriesFilters, true);
                TimeSeriesSets timeSeriesSets = list.get(displayTimeSeriesModifier.getModifierTypeId());
                if (timeSeriesSets != null && !timeSeriesSets.isEmpty()) {

                    timeSeriesSets = timeSeriesSets.extractSubSets(displayTimeSeriesModifier.getTimeSeriesSets().getParameters());
                    timeSeriesSets = (timeStep != null ? timeSeriesSets.extractSubSets(timeStep) : timeSeriesSets);
                    if (!timeSeriesSets.isEmpty()) {
                        Locations segmentLocations = timeSeriesSets.getLocations(timeZero);
                        for (int j = 0; j < segmentLocations.size(); j++) {
                            Location location = segmentLocations.get(j);
                            if (locations.contains(location)) {
                                preSelectedNodes.add(childNode);
                                //only one of the original locations of the displayTimeSeriesModifier is
                                //necessary to permit the selection of a segmentNode
                                break;
                            }
                        }
                        selectableNodes.add(childNode);
                        modifiableTimeSeriesSets.put(childNode, timeSeriesSets);
                    }
                }
            }
        }
        return modifiableTimeSeriesSets;
    }


    /**
     * Without a workflow an empty map is returned; otherwise the quick scanner reports the
     * template locations per module parameter file.
     */
    public static Map<ConfigFile, Locations> getTemplateLocations(Config config, Properties properties, WorkflowDescriptor workflowDescriptor, ModuleInstanceDescriptors moduleInstanceDescriptors) {
        if (workflowDescriptor == WorkflowDescriptor.NONE) {
            return new HashMap<>();
        }
        ModuleConfigQuickScanner quickScanner = config.getModuleConfigQuickScanner();
        return quickScanner.getTemplateLocations(config.getDefaultRegionConfig(), properties, workflowDescriptor, moduleInstanceDescriptors);

    }

    /**
     * Maps each module parameter modifier type id to the required files its workflow reaches,
     * leaving out types with no file. A DataStoreException ends the loop early, and types handled
     * before it stay in the map.
     */
    public static Map<String, List<ConfigFile>> getModifiableModuleParameterFiles(Config config, Properties properties, WorkflowDescriptor workflowDescriptor, ModuleInstanceDescriptors moduleInstanceDescriptors) {
        Map<String, List<ConfigFile>> res = new HashMap<>();
        if (workflowDescriptor == WorkflowDescriptor.NONE) {
            return res;
        }
        RegionConfig regionConfig = config.getDefaultRegionConfig();
        String[] modifierTypeIds = regionConfig.getModifierTypes().getModuleParameterModifiers();
        ModuleConfigQuickScanner quickScanner = config.getModuleConfigQuickScanner();
        try {
            for (String modifierTypeId : modifierTypeIds) {
                ModifierType modifierEditorType = regionConfig.getModifierTypes().getModifierType(modifierTypeId);
                List<String> requiredModuleParameterIds = ModuleParameterModifiersUtil.getRequiredModuleParameters(modifierEditorType);
                List<ConfigFile> moduleParameterFiles = quickScanner.getModuleParameterFiles(requiredModuleParameterIds, regionConfig, properties, workflowDescriptor, moduleInstanceDescriptors);
                if (!moduleParameterFiles.isEmpty()) {
                    res.put(modifierTypeId, moduleParameterFiles);
                }
            }
        } catch (DataStoreException e) {
            log.error(e.getMessage(), e);
        }
        return res;
    }


    /**
     * Builds an unsaved time series modifier of the given type. The sets are narrowed to their own
     * module instances (except rating curves), split per location and stripped of duplicates. The
     * name is derived from parameters and locations, and priority is 1. The modifier itself is
     * built from the type's default modifier, with defaultModifierPeriod as its period. A default
     * modifier that is not a TimeSeriesModifier throws an IllegalStateException. A default of an
     * unhandled subclass is logged and gives null.
     */
    public static DisplayTimeSeriesModifier createTimeSeriesModifierTemplate(ModifierType type, long defaultValidTime, Period defaultModifierPeriod, TimeSeriesSets timeSeriesSets, long systemTime) {
        if (type == null) {
            throw new IllegalArgumentException("type == null");
        }
        if (timeSeriesSets == null) {
            throw new IllegalArgumentException("timeSeriesSets == null");
        }
        Locations locations = timeSeriesSets.getLocations(systemTime);
        ModuleInstanceDescriptors moduleInstanceList = timeSeriesSets.
                getModuleInstanceDescriptors();

        log.debug("Creating modifier " + type.getId() + " for : " + getTimeSeriesSetsInfo(timeSeriesSets, systemTime));
        TimeSeriesSets tmpSets = timeSeriesSets;
        // Rating curve sets are not narrowed by module instance; getReadRatingCurveTimeSeriesSet
        // builds them with ModuleInstanceDescriptors.NONE.
        if (timeSeriesSets.getValueType() != TimeSeriesValueType.RATING_CURVE) {
            tmpSets = timeSeriesSets.extractSubSets(moduleInstanceList);
        }
        TimeSeriesSets sets = tmpSets.createTimeSeriesSetPerLocation(locations, systemTime);
        final ArrayList<TimeSeriesSet> filteredSet = new ArrayList<>();
        for (int i = 0; i < sets.size(); i++) {
            TimeSeriesSet timeSeriesSet = sets.get(i);
            if (!containsTimeSeriesSet(filteredSet, timeSeriesSet)) {
                filteredSet.add(timeSeriesSet);
            }
        }
        final TimeSeriesSets uniqueTimeSeriesSets = new TimeSeriesSets(filteredSet);

        // The name is taken from the per-location sets before duplicates are removed; parameters
        // and locations are the same either way.
        String modName = createModifierName(sets, type, systemTime);

        ModifierDescriptor template = new ModifierDescriptor(type);
        template.setName(modName);
        template.setEnabledPeriod(defaultModifierPeriod);
        template.setValidTime(defaultValidTime);
        template.setPriority(1);
        Object defaultModifierObject = type.getDefaultModifier();
        if (!(defaultModifierObject instanceof TimeSeriesModifier)) {
            throw new IllegalStateException("Programming error : defaultModifierObject should " +
                    "be an instance of TimeSeriesModifier !");
        }
        final TimeSeriesModifier defaultMod = (TimeSeriesModifier) defaultModifierObject;
        Object newModifier;
        // Each supported default type is rebuilt as a new object from its own values, with only
        // the period replaced by defaultModifierPeriod.
        if (defaultMod instanceof TransformationTimeSeriesModifier) {
            final TransformationTimeSeriesModifier mod = (TransformationTimeSeriesModifier) defaultMod;
            newModifier = new TransformationTimeSeriesModifier(defaultModifierPeriod, mod.getDelayMillis(),
                    mod.getMultiplier(), mod.getDivider(), mod.getIncrementer());
        } else if (defaultMod instanceof ConstantValueTimeSeriesModifier) {
            final ConstantValueTimeSeriesModifier mod = (ConstantValueTimeSeriesModifier) defaultMod;
            newModifier = new ConstantValueTimeSeriesModifier(defaultModifierPeriod, mod.getValue());
        } else if (defaultMod instanceof QualityTimeSeriesModifier) {
            final QualityTimeSeriesModifier mod = (QualityTimeSeriesModifier) defaultMod;
            newModifier = new QualityTimeSeriesModifier(defaultModifierPeriod, mod.getQuality());
        } else if (defaultMod instanceof TransformationRatingCurveModifier) {
            final TransformationRatingCurveModifier mod = (TransformationRatingCurveModifier) defaultMod;
            newModifier = new TransformationRatingCurveModifier(defaultModifierPeriod, mod.getMultiplier(), mod.getIncrementer(), mod.getStage(), mod.getDischarge());
        } else if (defaultMod instanceof TableRatingCurveModifier) {
            final TableRatingCurveModifier mod = (TableRatingCurveModifier) defaultMod;
            newModifier = new TableRatingCurveModifier(defaultModifierPeriod, mod.getComment(), mod.getStages(), mod.getDischarges(), mod.getFlags());
        } else {
            log.error("Creating a TimeSeriesModifier for type " + type.getId() + " and default modifier " +
                    defaultMod.getClass().getName() + " not supported yet !");
            return null;
        }
        return new DisplayTimeSeriesModifier(template, type, (TimeSeriesModifier) newModifier, uniqueTimeSeriesSets);
    }

    /**
     * Builds the set used to read one location's rating curve with the given qualifiers. It has no
     * module instances and no parameter, an irregular time step and a zero-length relative view
     * period. The ensemble selection takes the main member only.
     */
    public static TimeSeriesSet getReadRatingCurveTimeSeriesSet(Location location, QualifierSet qualifierSet) {
        RelativePeriod relativeViewPeriod = new RelativePeriod(0, 0);
        return new TimeSeriesSet("", ModuleInstanceDescriptors.NONE,
                TimeSeriesValueType.RATING_CURVE, Parameter.NONE, Parameters.NONE, qualifierSet,
                LocationRelation.NONE, location.asList(), TimeSeriesType.EXTERNAL_HISTORICAL,
                IrregularTimeStep.INSTANCE, RelativePeriod.NEVER, TimeSpan.NONE,
                relativeViewPeriod, false, false, RelativePeriod.NEVER,
                RelativePeriod.TO_ZERO, IrregularTimeStep.INSTANCE,
                TimeSeriesReadWriteMode.ADD_ORIGINALS, 315360000000L, TimeSeriesSet.getDefaultSyncLevel(TimeSeriesType.EXTERNAL_HISTORICAL), ReadTransformation.NONE, EnsembleSelection.ONLY_MAIN, EmptyGeoMultiPoint.WGS_1984, TimeSeriesPostProcessingType.NONE);
    }

    /**
     * Makes one rating curve set for each location and qualifier pair the workflow's modules refer
     * to. Qualifier.NONE leads to an empty qualifier set. Without a workflow, or when the scan
     * fails (logged), it returns TimeSeriesSets.NONE.
     */
    public static TimeSeriesSets getRatingCurvesTimeSeriesSets(DataStore dataStore, Properties
            properties, WorkflowDescriptor workflowDescriptor, ModuleInstanceDescriptors moduleInstanceDescriptors) {
        if (workflowDescriptor == WorkflowDescriptor.NONE) {
            return TimeSeriesSets.NONE;
        }
        ModuleConfigQuickScanner moduleConfigQuickScanner = dataStore.getConfig().getModuleConfigQuickScanner();
        CompoundKey<Location, Qualifier>[] ratingCurvesCollection;
        try {
            ratingCurvesCollection = moduleConfigQuickScanner.getRatingCurves(dataStore.getConfig().getDefaultRegionConfig(), properties, workflowDescriptor,
                    moduleInstanceDescriptors);
        } catch (DataStoreException e) {
            log.error(e.getMessage(), e);
            return TimeSeriesSets.NONE;
        }
        TimeSeriesSet[] timeSeriesSets = new TimeSeriesSet[ratingCurvesCollection.length];
        for (int i = 0; i < ratingCurvesCollection.length; i++) {
            CompoundKey<Location, Qualifier> ratingCurve = ratingCurvesCollection[i];
            TimeSeriesSet timeSeriesSet;
            Qualifier qualifier = ratingCurve.getKey1();
            if (qualifier == Qualifier.NONE) {
                timeSeriesSet = getReadRatingCurveTimeSeriesSet(ratingCurve.getKey0(), QualifierSet.NONE);
            } else {
                timeSeriesSet = getReadRatingCurveTimeSeriesSet(ratingCurve.getKey0(), new QualifierSet(ratingCurve.getKey1()));
            }
            timeSeriesSets[i] = timeSeriesSet;
        }
        return new TimeSeriesSets(timeSeriesSets);
    }

    /**
     * Finalizes modifiers in the database. An automatic commit is refused with false when the
     * configuration does not allow it. Descriptors at synch level 97 are raised to 5 and verified
     * first, then those at 98, each through verifyCommit. After that, when a synch manager is
     * initialised, each level 97 descriptor is marked for an expiry update. Any exception on the
     * way is logged and gives false.
     */
    public static boolean commitModifiers(ModifierDescriptor[] modifierDescriptors, DataStore dataStore, boolean autoCommit) {
        boolean allowAutoCommit = dataStore.getConfig().getDefaultRegionConfig().getModifierTypes().isAutoCommit();
        if (autoCommit && !allowAutoCommit) {
            return false;
        }
        ModifierDescriptor[] pendingDeletionModifiers = ModifierDescriptor.getBySyncLevel(modifierDescriptors, 97);
        for (ModifierDescriptor modifierDescriptor : pendingDeletionModifiers) {
            log.debug("Modifier id:" + modifierDescriptor.getModifierId() + ' ' + modifierDescriptor.getSystemActivityDescriptor() + " name:" + modifierDescriptor.getName() + " is pending for deleting");
        }
        ModifierDescriptor[] newModifiers = ModifierDescriptor.getBySyncLevel(modifierDescriptors, 98);
        for (ModifierDescriptor modifierDescriptor : newModifiers) {
            log.debug("Modifier id:" + modifierDescriptor.getModifierId() + ' ' + modifierDescriptor.getSystemActivityDescriptor() + " name:" + modifierDescriptor.getName() + " is newly created and will be finalized to the datastore");

        }
        Runs runs = dataStore.getRuns();
        try {
            // Runs is flushed before any level is changed, so the verification queries can see
            // what was written.
            runs.flush();
            // This first raise goes through the descriptors' own updateSynchLevel, while the one
            // for level 98 goes through Runs.updateSynchLevel.
            runs.getModifierDescriptors().updateSynchLevel(pendingDeletionModifiers, 5);
            if (!verifyCommit(dataStore.getDataSource(), pendingDeletionModifiers, runs)) {
                log.error("An error occurred when trying to upload the modifiers to the server (most likely cause is a network and/or database problem), please try to start the run again");
                return false;
            }
            log.debug("Verification of the commit of the deleted modifiers was successful");
            runs.updateSynchLevel(newModifiers, 5);
            if (!verifyCommit(dataStore.getDataSource(), newModifiers, runs)) {
                log.error("An error occured when trying to upload the modifiers to the server (most likely cause is a network and/or database problem), please try to start the run again");
                return false;
            }
            log.debug("Verification of the commit of the newly created modifiers was successful");

        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return false;
        }

        // Without an initialised synch manager no expiry marks are written and the commit counts
        // as done.
        if (!SynchManagerFactory.isInitialised()) {
            return true;
        }
        try {
            long now = System.currentTimeMillis();
            RecordRemover recordRemover = new RecordRemover(dataStore.getDataSource(), TaskRunDescriptor.NONE);
            for (ModifierDescriptor modifierDescriptor : pendingDeletionModifiers) {
                long expiryTimeDeletedMod = dataStore.getConfig().getDefaultRegionConfig().getModifierTypes().getExpiryTimeDeletedModifier(modifierDescriptor.getModType());
                // The expiry moment is now plus the type's expiry for deleted modifiers, or now
                // itself when that is Long.MIN_VALUE. Example: an expiry of 3600000 ms gives now
                // plus one hour.
                if (expiryTimeDeletedMod != Long.MIN_VALUE) {
                    expiryTimeDeletedMod += now;
                } else {
                    expiryTimeDeletedMod = now;
                }
                recordRemover.markModifierForExpiryUpdate(new Date(expiryTimeDeletedMod), modifierDescriptor.getSystemActivityDescriptor().getId(), String.valueOf(modifierDescriptor.getModifierId()));
            }
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return false;
        }
        log.info("Modifiers are flushed to the database");
        return true;
    }

    /**
     * Returns the first ORIGINAL array with the same module instance, parameter and time step as
     * the given array. All three are compared by reference and location is not compared. Both the
     * given array and every candidate must carry a ModifierTimeSeriesHeader, or the casts fail.
     * Returns null when none matches.
     */
    public static TimeSeriesArray findMatchingArray(TimeSeriesArrays timeSeriesArrays, TimeSeriesArray timeSeriesArray) {
        ModifierTimeSeriesHeader modifierTimeSeriesHeader = (ModifierTimeSeriesHeader) timeSeriesArray.getHeader();
        for (int i = 0; i < timeSeriesArrays.size(); i++) {
            TimeSeriesArray currentTimeSeriesArray = timeSeriesArrays.get(i);
            ModifierTimeSeriesHeader currentHeader = (ModifierTimeSeriesHeader) currentTimeSeriesArray.getHeader();
            if (currentHeader.getType() == ModifierTimeSeriesHeader.Type.ORIGINAL &&
                    (currentHeader.getModuleInstanceDescriptor() == modifierTimeSeriesHeader.getModuleInstanceDescriptor() &&
                            currentHeader.getParameter() == modifierTimeSeriesHeader.getParameter() &&
                            currentHeader.getTimeStep() == modifierTimeSeriesHeader.getTimeStep())) {
                return currentTimeSeriesArray;
            }
        }
        return null;
    }


    /**
     * Hides the given modifiers in two ways. Descriptors still at synch level 98 stay at 98 but
     * become invisible, and with the flag set their originating committed descriptor is made
     * visible again. All other descriptors are set to level 97 and hidden, and a time series blob
     * change event is fired for them. The descriptors of all given modifiers are returned in input
     * order, also when a DataStoreException was logged halfway.
     */
    public static ModifierDescriptor[] deleteModifiers(DataStore dataStore, Modifier[] mods, boolean restoreOriginalCommittedModifier) {
        ModifierDescriptor[] modifierDescriptors = new ModifierDescriptor[mods.length];
        for (int i = 0; i < modifierDescriptors.length; i++) {
            modifierDescriptors[i] = mods[i].getDescriptor();
        }
        try {
            Runs runs = dataStore.getRuns();
            ModifierDescriptor[] uncommittedModifiers = ModifierDescriptor.getBySyncLevel(modifierDescriptors, 98);
            runs.getModifierDescriptors().updateSynchLevelAndVisible(uncommittedModifiers, 98, false);
            if (restoreOriginalCommittedModifier) {
                restoreOriginalCommittedModifier(runs, uncommittedModifiers);
            }
            // The level 97 group is the input minus the level 98 descriptors, whatever their
            // actual level.
            ModifierDescriptor[] committedModifiers = ModifierDescriptor.remove(modifierDescriptors, uncommittedModifiers);
            runs.getModifierDescriptors().updateSynchLevelAndVisible(committedModifiers, 97, false);
            runs.getTimeSeriesBlobs().fireChangeEvent(committedModifiers);
        } catch (DataStoreException e) {
            log.error(e.getMessage(), e);
        }
        return modifierDescriptors;
    }

    /**
     * Each uncommitted descriptor that records an originating committed descriptor brings it back
     * at synch level 5 and visible. Descriptors without one are left alone.
     */
    private static void restoreOriginalCommittedModifier(Runs runs, ModifierDescriptor[] uncommittedModifiers) throws DataStoreException {
        for (ModifierDescriptor unCommittedModifier : uncommittedModifiers) {
            if (unCommittedModifier.getDescriptorOriginatingCommittedModifier() != null) {
                ModifierDescriptor[] descriptorsOriginalCommittedModifier = {unCommittedModifier.getDescriptorOriginatingCommittedModifier()};
                //make original committedModifier visible again
                runs.getModifierDescriptors().updateSynchLevelAndVisible(descriptorsOriginalCommittedModifier, 5, true);
            }
        }
    }


    /**
     * Pushes modifiers to the server through the synch manager. An automatic call is refused when
     * auto commit is off. Without an initialised synch manager it returns true at once. With a
     * started manager, the modifications activity is run, then the expiry records activity, up to
     * five attempts each, and false is returned if either never succeeds. With no manager it
     * offers a login. With no manager or an unstarted one it returns false.
     */
    public static boolean uploadModifiers(FewsEnvironment environment, boolean autoCommit) {
        boolean allowAutoCommit = environment.getDataStore().getConfig().getDefaultRegionConfig().getModifierTypes().isAutoCommit();
        if (autoCommit && !allowAutoCommit) {
            return false;
        }

        if (!SynchManagerFactory.isInitialised()) {
            return true;
        }
        SynchManager synchManager = environment.getSynchManager();
        if (synchManager != null && synchManager.isStarted()) {
            boolean uploadSucceeded = false;
            final int max = 5;
            // Each attempt can itself wait about ten minutes in executeSynchTask, so five failed
            // attempts can take close to an hour.
            for (int i = 0; i < max; i++) {
                if (executeAndVerifySynchTask(synchManager, "Activity.Out.Modifications")) {
                    uploadSucceeded = true;
                    break;
                }
            }
            if (!uploadSucceeded) {
                log.error("The upload of the modifiers failed! The run will not be started at the server!");
                return false;
            }
            uploadSucceeded = false;
            for (int i = 0; i < max; i++) {
                if (executeAndVerifySynchTask(synchManager, "Activity.Out.RecordsPendingUpdateExpiry")) {
                    uploadSucceeded = true;
                    break;
                }
                // This error is logged after every failed attempt, including the last one.
                log.error("upload of records pending deletion failed..retrying..");
            }
            if (!uploadSucceeded) {
                log.error("The upload of the records pending deletion failed! The run will not be started at the server!");
                return false;
            }
            return true;
        }
        // A manager that exists but is not started gets no dialog and simply false. With no
        // manager, the environment is cast to FewsExplorerEnvironment to log in. A login failure
        // is only logged, and false is returned even after a successful login.
        if (environment.getSynchManager() == null) {
            int answer = JOptionPane.showConfirmDialog(environment.getExplorerFrame(), "Do you want to login?", "", JOptionPane.YES_NO_OPTION);
            if (answer == JOptionPane.YES_OPTION) {
                FewsExplorerEnvironment explorer = (FewsExplorerEnvironment) environment;
                try {
                    explorer.login(false);
                } catch (Exception e) {
                    log.warn("Warning: login error: " + e.getMessage(), e);
                }
            }
        }
        return false;
    }

    /**
     * Turns a SynchException into a logged error and false, so the retry loops in uploadModifiers
     * continue instead of aborting.
     */
    private static boolean executeAndVerifySynchTask(SynchManager synchManager, String activityId) {
        try {
            boolean uploadFinished = executeSynchTask(synchManager, activityId);
            if (!uploadFinished) {
                return false;
            }
            log.info("Finished task " + activityId);
            return true;
        } catch (SynchException e) {
            log.error(e.getMessage(), e);
        }
        return false;
    }

    /**
     * Schedules the activity named by the id and waits for it. Ids other than the two handled
     * schedule nothing, but the activity is still looked up and polled. The start time is taken
     * after scheduling and rounded to whole seconds. Polling then runs every second, at most 600
     * times, which is about ten minutes.
     */
    private static boolean executeSynchTask(SynchManager synchManager, String synchActivityId) throws SynchException {
        if (synchActivityId.equals("Activity.Out.Modifications")) {
            synchManager.scheduleModifiersUpload(null);
        } else if (synchActivityId.equals("Activity.Out.RecordsPendingUpdateExpiry")) {
            synchManager.scheduleRecordsPendingUpdateExpiryUpload();
        }
        long now = DateUtils.roundTimeToWholeSeconds(System.currentTimeMillis());
        log.info("Scheduled task " + synchActivityId);
        SynchActivity synchActivity = synchManager.getCurrentProfile().getSynchActivities().get(synchActivityId);
        for (int i = 0; i < 10 * 60; i++) {
            ThreadUtils.sleep(1000);
            SynchManager.ActivityStatus activityStatus = synchManager.getStatus(synchActivity);
            // The wait ends early only when the status has left QUEUED, is EXECUTED and a last
            // synch time is known. An EXECUTED status without a time keeps polling.
            if (activityStatus != SynchManager.ActivityStatus.QUEUED) {
                if (activityStatus == SynchManager.ActivityStatus.EXECUTED) {
                    java.util.Date date = synchManager.getLastSynchTime(synchActivity);
                    if (date != null) {
                        break;
                    }
                }
            }
        }
        // Success means the recorded last synch time is not before the rounded start time, so an
        // older time from a previous run, or no time at all after the wait, counts as failure.
        java.util.Date lastSynchDate = synchManager.getLastSynchTime(synchActivity);
        if (lastSynchDate == null) {
            return false;
        }
        long lastSynchTime = lastSynchDate.getTime();
        return lastSynchTime >= now;
    }


    /**
     * Returns the file's text only when it reads without error and passes
     * validatePiModelParametersXmlText. A null file, a read error (logged with the file URL) or
     * failed validation all give null.
     */
    public static String getPiModelParametersXmlText(ConfigFile configFile) {
        if (configFile == null) {
            return null;
        }
        String xmlText;
        try {
            xmlText = configFile.getText();
        } catch (DataStoreException e) {
            log.error("Cannot obtain default model parameters from the configFile " + configFile.getUrl(), e);
            return null;
        }
        if (!validatePiModelParametersXmlText(configFile.getUrl(), xmlText)) {
            return null;
        }
        return xmlText;
    }

    /**
     * Unsaved multiple-model parameter modifier with priority 1 and no name. A default valid time
     * of Long.MIN_VALUE is replaced by timeZero here, whereas addModifierDescriptorFromTemplate
     * maps the same value to Long.MAX_VALUE.
     */
    public static DisplayParameterMultipleModelModifier createMultipleModelParameterModifierTemplate(ModifierType type,
                                                                                                     long defaultValidTime, Period defaultModifierPeriod, ConfigFile[] configFiles, long timeZero) {
        ModifierDescriptor template = new ModifierDescriptor(type);
        template.setPriority(1);
        template.setEnabledPeriod(defaultModifierPeriod);
        if (defaultValidTime == Long.MIN_VALUE) {
            template.setValidTime(timeZero);
        } else {
            template.setValidTime(defaultValidTime);
        }
        return new DisplayParameterMultipleModelModifier(template, type, configFiles);
    }

    /**
     * Overload without template locations, so the modifier is never tied to a location.
     */
    public static DisplayParameterModifier createParameterModifierTemplate(ModifierType type, long defaultValidTime, Period defaultModifierPeriod, ConfigFile configFile, long timeZero) {
        return createParameterModifierTemplate(type, defaultValidTime, defaultModifierPeriod, configFile, timeZero, null);
    }

    /**
     * Unsaved parameter modifier named after the config file, with priority 1 and the same valid
     * time rule as the multiple-model template. When template locations list the file, the
     * modifier is created with a location. That location is set only when exactly one is listed;
     * zero or several leave it null, and several also log an error.
     */
    public static DisplayParameterModifier createParameterModifierTemplate(ModifierType type, long defaultValidTime, Period defaultModifierPeriod, ConfigFile configFile, long timeZero, Map<ConfigFile, Locations> templateLocations) {
        ModifierDescriptor template = new ModifierDescriptor(type);
        template.setName(configFile.getName());
        template.setPriority(1);
        template.setEnabledPeriod(defaultModifierPeriod);
        if (defaultValidTime == Long.MIN_VALUE) {
            template.setValidTime(timeZero);
        } else {
            template.setValidTime(defaultValidTime);
        }
        if (templateLocations != null && templateLocations.containsKey(configFile)) {
            Locations locations = templateLocations.get(configFile);
            if (locations.size() > 1) {
                log.error("It is now allowed to modify a modulepararmeter file with more than 1 template locations");
            }
            Location templateLocation = null;
            if (locations.size() == 1) {
                templateLocation = locations.get(0);
            }
            return new DisplayParameterModifier(templateLocation, template, type, configFile, null);
        } else {
            return new DisplayParameterModifier(template, type, configFile);
        }
    }

    /**
     * Accepts only text whose schema location names the file pi_modelparameters.xsd, in any letter
     * case; other text returns false without schema validation. Matching text is then validated
     * against its schema.
     */
    public static boolean validatePiModelParametersXmlText(String resource, String xmlText) {
        String schemaFileName = XmlUtils.getSchemaFileName(XmlUtils.getSchemaLocationString(xmlText));
        if (!schemaFileName.equalsIgnoreCase("pi_modelparameters.xsd")) {
            return false;
        }
        return validateXmlText(resource, xmlText);
    }

    /**
     * Runtime exceptions from validation propagate to the caller; checked failures, such as a
     * schema violation, are logged and give false.
     */
    private static boolean validateXmlText(String resource, String xmlText) {
        try {
            XmlUtils.validate(resource, xmlText, CastorUtils.SCHEMA_FACTORY);
            return true;
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return false;
        }
    }

    /**
     * Names a modifier from its sets. It starts with the single parameter id when there is exactly
     * one real parameter, otherwise with the upper-cased type id, and then adds an underscore and
     * the location short names joined by underscores. Example: parameter Q with locations A and B
     * gives "Q_A_B"; two parameters, type "ts" and location A give "TS_A". With no locations the
     * name ends in the underscore.
     */
    public static String createModifierName(TimeSeriesSets sets, ModifierType modType, long systemTime) {
        StringBuilder modName = new StringBuilder(10);
        Parameters params = sets.getParameters();
        if (params.size() == 1 && params.get(0) != Parameter.NONE) {
            modName.append(params.get(0).getId());
            modName.append('_');
        } else {
            modName.append(modType.getId().toUpperCase());
            modName.append('_');
        }
        Locations locations = sets.getLocations(systemTime);
        for (int i = 0, n = locations.size(); i < n; i++) {
            modName.append(locations.get(i).getShortName());
            if (i < n - 1) {
                modName.append('_');
            }
        }
        return modName.toString();
    }

    /**
     * Short text with parameter and location ids of a header, for log messages.
     */
    public static String getHeaderInfo(TimeSeriesHeader header) {
        return "par=" + header.getParameterId() + " loc=" + header.getLocationId();
    }

    /**
     * Builds the parameters, locations and module instances text used in the debug message of
     * createTimeSeriesModifierTemplate.
     */
    private static String getTimeSeriesSetsInfo(TimeSeriesSets timeSeriesSets, long systemTime) {
        StringBuilder s = new StringBuilder(100);
        final Parameters parameters = timeSeriesSets.getParameters();
        final Locations locations = timeSeriesSets.getLocations(systemTime);
        final ModuleInstanceDescriptors moduleInstanceSelection = timeSeriesSets.
                getModuleInstanceDescriptors();
        s.append("  parameters: " + parameters);
        s.append("    locations: " + locations);
        s.append("    moduleInstances: " + moduleInstanceSelection);
        return s.toString();
    }


    /**
     * Returns modified copies of the arrays the display modifier has a time series modifier for,
     * matched by the header's set and ensemble member. An array is used only when its own set
     * matches in parameter, original locations and qualifiers, and the array's time step equals
     * the set's. Arrays without a match are left out of the result rather than passed through
     * unchanged, so the result can be shorter than the input.
     */
    public static TimeSeriesArrays applyModifiers(DisplayTimeSeriesModifier displayModifier, TimeSeriesArrays
            timeSeriesArrays) {
        ArrayList<TimeSeriesArray> appliedArrays = new ArrayList<>();
        for (int j = 0, m = timeSeriesArrays.size(); j < m; j++) {
            TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(j);
            FewsTimeSeriesHeader fewsTimeSeriesHeader = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();
            final TimeSeriesSet timeSeriesSet = fewsTimeSeriesHeader.getTimeSeriesSet();
            final TimeSeriesModifier modifier =
                    displayModifier.getTimeSeriesModifier(timeSeriesSet, fewsTimeSeriesHeader.getEnsembleMember());
            if (modifier  != null) {
                if (!FewsTimeSeriesHeader.class.isAssignableFrom(timeSeriesArray.getHeader().getClass())) {
                    continue;
                }
                TimeSeriesSet timeSeriesSetArray = ((FewsTimeSeriesHeader) timeSeriesArray.getHeader()).getTimeSeriesSet();
                if (timeSeriesSet.getParameter().equals(timeSeriesSetArray.getParameter()) &&
                        timeSeriesSet.getOriginalLocations().equals(timeSeriesSetArray.getOriginalLocations()) &&
                        timeSeriesSetArray.getQualifierSet().equals(timeSeriesSet.getQualifierSet()) &&
                        timeSeriesArray.getTimeStep().equals(timeSeriesSet.getTimeStep()))
                {
                    appliedArrays.add(applyModifier(modifier, timeSeriesArray));
                }
            }
        }
        return new TimeSeriesArrays(appliedArrays.toArray(new TimeSeriesArray[appliedArrays.size()]));
    }

    /**
     * The modifier is applied to timeSeriesArray.clone() over the modifier's own period, with that
     * period's end time as the third argument, and the clone is returned.
     */
    private static TimeSeriesArray applyModifier(TimeSeriesModifier modifier, TimeSeriesArray timeSeriesArray) {
        TimeSeriesArray array = timeSeriesArray.clone();
        modifier.applyTo(array, modifier.getPeriod(), modifier.getPeriod().getEndTime());
        return array;
    }

    /**
     * Chooses which sets a modifier is offered. With no defined sets, or when the defined sets
     * have nothing at the modifier's locations, the modifier's own sets are used. Otherwise the
     * defined sets split onto the modifier's locations replace them. Example: a modifier on
     * location A and defined sets for A and B with two parameters give both parameters for A. The
     * modifier's sets must be non-null and, when assertions are on, non-empty.
     */
    public static TimeSeriesSets addMissingTimeSeriesSets(TimeSeriesSets modifierSets, TimeSeriesSets definedSets, long systemTime) {
        if (modifierSets == null) {
            throw new IllegalArgumentException("modifierSets == null");
        }
        assert !modifierSets.isEmpty();
        if (definedSets == null || definedSets.isEmpty()) {
            return modifierSets;
        } else {
            TimeSeriesSets definedSubSets = definedSets.createTimeSeriesSetPerLocation(modifierSets.getLocations(systemTime), systemTime);
            if (definedSubSets.isEmpty()) {
                return modifierSets;
            } else {
                return definedSubSets;
            }
        }
    }


    /**
     * Builds time series display modifiers from the stored modifiers the data store reports for
     * the sets, split one set per location. Each set is read through a fresh view that respects
     * the display units choice. Results are gathered per descriptor: every ensemble member adds
     * one time series modifier together with the set for that member. Hidden descriptors are
     * skipped unless includeInvisible or the always-visible descriptor applies, and descriptors of
     * unknown types are skipped with a warning. The output follows HashMap order.
     */
    public static ArrayList<Modifier> getTimeSeriesModifiers(TimeSeriesSets sets, DataStore dataStore,
                                                             boolean includeInvisible,
                                                             ModifierDescriptor alwaysVisibleModifierDescriptor, boolean displayUnitsUsed, long systemTime) throws DataStoreException {
        HashMap<ModifierDescriptor, DisplayTimeSeriesModifier> modifierDescriptors = new HashMap<>();
        sets = sets.createTimeSeriesSetPerLocation(systemTime);
        for (int i = 0; i < sets.size(); i++) {
            final TimeSeriesSet timeSeriesSet = sets.get(i);
            final TimeSeriesView timeSeriesView = dataStore.createTimeSeriesView(systemTime);
            timeSeriesView.setDisplayUnitsUsed(displayUnitsUsed);
            MultiHashMap<ModifierDescriptor, Box<EnsembleMember, TimeSeriesModifier>> modifiers = timeSeriesView.
                    getTimeSeriesModifiers(new TimeSeriesSets(timeSeriesSet));
            for (ModifierDescriptor descriptor : modifiers.keySet()) {
                if (!includeInvisible && descriptor != alwaysVisibleModifierDescriptor && !descriptor.isVisible()) {
                    continue;
                }

                final ModifierType type = dataStore.getConfig().getDefaultRegionConfig().getModifierTypes().
                        getModifierType(descriptor.getModType());
                if (type == null) {
                    log.warn("Unknown modifier type " + descriptor.getName());
                    continue;
                }

                Iterator<Box<EnsembleMember, TimeSeriesModifier>> iterator = modifiers.iterator(descriptor);
                while (iterator.hasNext()) {
                    final Box<EnsembleMember, TimeSeriesModifier> entry = iterator.next();
                    final TimeSeriesModifier modifier = entry.getObject1();
                    final EnsembleMember ensembleMember = entry.getObject0();
                    // The set is narrowed to the member's ensemble selection, so the member of
                    // each modifier stays known through its set.
                    final TimeSeriesSet set = timeSeriesSet.createForEnsembleSelection(ensembleMember.toSelection());
                    DisplayTimeSeriesModifier displayTimeSeriesModifier;
                    if (modifierDescriptors.containsKey(descriptor)) {
                        displayTimeSeriesModifier = modifierDescriptors.get(descriptor);
                        // A set already held by the descriptor's display modifier is skipped, so a
                        // second stored modifier for the same descriptor and set is not added.
                        if (displayTimeSeriesModifier.getTimeSeriesSets().contains(set)) {
                            continue;
                        }
                        TimeSeriesModifier[] timeSeriesModifiers = displayTimeSeriesModifier.getTimeSeriesModifiers();
                        // The modifier array and the set array grow together, each with its new
                        // element at the end, which keeps modifiers[i] paired with sets[i].
                        // copyMultipleModifiers later relies on that pairing.
                        timeSeriesModifiers = ObjectArrayUtils.join(timeSeriesModifiers,
                                new TimeSeriesModifier[]{modifier});
                        TimeSeriesSet[] timeSeriesSetsArray =
                                createTimeSeriesSetArray(set, displayTimeSeriesModifier);
                        // A new display modifier replaces the previous one in the map instead of
                        // changing it.
                        displayTimeSeriesModifier = new DisplayTimeSeriesModifier(descriptor, type,
                                timeSeriesModifiers, new TimeSeriesSets(timeSeriesSetsArray));
                        modifierDescriptors.put(descriptor, displayTimeSeriesModifier);
                    } else {
                        displayTimeSeriesModifier = new DisplayTimeSeriesModifier(descriptor, type, modifier, new TimeSeriesSets(set));
                        modifierDescriptors.put(descriptor, displayTimeSeriesModifier);
                    }
                }
            }
        }
        ArrayList<Modifier> modifiers = new ArrayList<>();
        for (ModifierDescriptor modifierDescriptor : modifierDescriptors.keySet()) {
            final DisplayTimeSeriesModifier displayTimeSeriesModifier = modifierDescriptors.get(modifierDescriptor);
            // Every returned modifier is marked as having its sets loaded within the segment.
            displayTimeSeriesModifier.setLoadedTimeSeriesSetsOutSideSegment(false);
            modifiers.add(displayTimeSeriesModifier);
        }
        return modifiers;
    }

    /**
     * Copies the existing sets in order and puts the new set at the last index, where it pairs
     * with the modifier passed as the second argument to ObjectArrayUtils.join.
     */
    private static TimeSeriesSet[] createTimeSeriesSetArray(TimeSeriesSet timeSeriesSet, DisplayTimeSeriesModifier displayTimeSeriesModifier) {
        TimeSeriesSet[] timeSeriesSetsArray = new TimeSeriesSet[displayTimeSeriesModifier.getTimeSeriesSets().size() +
                1];
        TimeSeriesSets timeSeriesSets = displayTimeSeriesModifier.getTimeSeriesSets();
        for (int j = 0; j < timeSeriesSetsArray.length - 1; j++) {
            timeSeriesSetsArray[j] = timeSeriesSets.get(j);
        }
        timeSeriesSetsArray[timeSeriesSetsArray.length - 1] = timeSeriesSet;
        return timeSeriesSetsArray;
    }


    /**
     * For each type with filters, asks the quick scanner which sets the filters select in the
     * workflow at systemTime, and keeps the type id with a non-empty result. Types implementing
     * ResolveInWorkflowProvider may opt out; all other types are resolved. A null workflow is
     * rejected; callers pass WorkflowDescriptor.NONE guarded before reaching here.
     */
    private static Map<String, TimeSeriesSets> getModifiersTimeSeriesSets(DataStore dataStore,
                                                                          Map<ModifierType, TimeSeriesFilters> filtersPerModifierId,
                                                                          long systemTime, Properties properties,
                                                                          WorkflowDescriptor workflowDescriptor,
                                                                          ModuleInstanceDescriptors moduleInstanceDescriptors) throws DataStoreException {
        if (workflowDescriptor == null) {
            throw new IllegalArgumentException("workflowDescriptor == null");
        }
        Config config = dataStore.getConfig();
        ModuleConfigQuickScanner quickScanner = config.getModuleConfigQuickScanner();
        Map<String, TimeSeriesSets> res = new HashMap<>();
        for (Map.Entry<ModifierType, TimeSeriesFilters> entry : filtersPerModifierId.entrySet()) {
            ModifierType modifierEditorType = entry.getKey();
            boolean resolveInWorkflow = true;
            if (modifierEditorType instanceof ResolveInWorkflowProvider) {
                resolveInWorkflow = ((ResolveInWorkflowProvider) modifierEditorType).resolveInWorkflow();
            }
            if (!resolveInWorkflow) {
                continue;
            }
            TimeSeriesFilters modifierFilters = entry.getValue();
            TimeSeriesSets resolvedSets = quickScanner.getTimeSeriesSets(modifierFilters, Period.create(systemTime), config.
                    getDefaultRegionConfig(), properties, workflowDescriptor, moduleInstanceDescriptors);
            if (resolvedSets != TimeSeriesSets.NONE && !resolvedSets.isEmpty()) {
                res.put(modifierEditorType.getId(), resolvedSets);
            }
        }
        return res;
    }

    /**
     * Converts each stored time series group of the descriptor into a set at the descriptor's
     * synch level with a NEVER view period, narrowed to the group's ensemble member. Groups that
     * convert to null are left out, and the array is trimmed to the count kept. Example: three
     * groups with one null conversion give two sets.
     */
    public static TimeSeriesSets getAllTimeSeriesSetsForDescriptor(ModifierDescriptor modifierDescriptor, DataStore dataStore) throws DataStoreException {
        final TimeSeriesGroup[] timeSeriesGroups = dataStore.getRuns().getTimeSeriesBlobs().getModifierTimeSeriesGroups(modifierDescriptor);
        TimeSeriesSet[] convertedTimeSeriesSets = new TimeSeriesSet[timeSeriesGroups.length];
        int j = 0;
        for (TimeSeriesGroup timeSeriesGroup : timeSeriesGroups) {
            TimeSeriesSet timeSeriesSet = TimeSeriesSetGroupUtils.getTimeSeriesSetLocation(timeSeriesGroup,
                    modifierDescriptor.getSynchLevel(), dataStore.getConfig().getDefaultRegionConfig(), RelativePeriod
                    .NEVER, false);
            if (timeSeriesSet != null) {
                convertedTimeSeriesSets[j++] = timeSeriesSet.createForEnsembleSelection(timeSeriesGroup.getEnsembleMember().toSelection());
            }
        }
        return new TimeSeriesSets(ObjectArrayUtils.resize(convertedTimeSeriesSets, j));
    }

    /**
     * Takes the scalar and sample sets the display groups show for the segment. When the segment
     * has a workflow and filterForWorkflow is set, they are used as filters, and the sets the
     * workflow actually uses within a zero-length period at displayTime are returned instead. A
     * NONE segment gives TimeSeriesSets.NONE.
     */
    private static TimeSeriesSets getDisplayGroupsTimeSeriesSets(SegmentNode segment, DataStore dataStore, final long displayTime, boolean filterForWorkflow) throws DataStoreException {
        if (segment == SegmentNode.NONE) {
            return TimeSeriesSets.NONE;
        }
        DisplayGroups displayGroups = DisplayGroups.getInstance(dataStore, displayTime);
        TimeSeriesSets timeSeriesSets = displayGroups.getScalarsAndSamplesForTopologyNode(segment);
        RegionConfig regionConfig = dataStore.getConfig().getDefaultRegionConfig();
        if (segment.getWorkflowDescriptor() != WorkflowDescriptor.NONE && filterForWorkflow) {
            Period locationVisibilityPeriod = new Period(displayTime, displayTime);
            TimeSeriesFilters filters = timeSeriesSets.getScalarsAndSamples().toFilters(locationVisibilityPeriod);
            return dataStore.getConfig().getModuleConfigQuickScanner().getTimeSeriesSets(
                    filters, locationVisibilityPeriod, regionConfig, segment.getProperties(),
                    segment.getWorkflowDescriptor(), segment.getModuleInstanceDescriptors());
        } else {
            return timeSeriesSets;
        }
    }

    /**
     * Finds the general adapter module parameter files serving the given sets. First the module
     * config files that read the sets at displayTime are found. Each is then mapped to its module
     * parameter file, and duplicates are removed through a HashSet, so the order is unspecified.
     * Any scan error, no config file or no parameter file gives ConfigFile.EMPTY_ARRAY. A null set
     * or workflow is rejected with an IllegalArgumentException.
     */
    public static ConfigFile[] getModuleParameterFiles(DataStore dataStore,
                                                       long displayTime, TimeSeriesSets sets,
                                                       Properties properties,
                                                       WorkflowDescriptor workflowDescriptor,
                                                       ModuleInstanceDescriptors moduleInstanceDescriptors) {
        if (sets == null) {
            throw new IllegalArgumentException("sets == null");
        }
        if (workflowDescriptor == null) {
            throw new IllegalArgumentException("workflowDescriptor == null");
        }
        Config config = dataStore.getConfig();
        ModuleConfigQuickScanner quickScanner = config.getModuleConfigQuickScanner();
        ConfigFile[] configFiles;
        try {
            final Period locationVisibilityPeriod = new Period(displayTime, displayTime);
            configFiles = quickScanner.getConfigFiles(sets.toFilters(locationVisibilityPeriod), locationVisibilityPeriod,
                    config.getDefaultRegionConfig(), properties, workflowDescriptor, moduleInstanceDescriptors);
        } catch (DataStoreException e) {
            log.error(e.getMessage(), e);
            return ConfigFile.EMPTY_ARRAY;
        }
        // The check compares against the shared EMPTY_ARRAY constant by reference. Any other empty
        // array yields no parameter files and still ends as EMPTY_ARRAY below.
        if (configFiles == ConfigFile.EMPTY_ARRAY) {
            log.error("No GA moduleConfigFile(s) found in the workflow-tree starting with workflow " +
                    workflowDescriptor.getId() + ", for locations " + sets.getLocations(displayTime) + ",  parameters " +
                    sets.getParameters() + ",  moduleInst " + sets.getModuleInstanceDescriptors());
            return ConfigFile.EMPTY_ARRAY;
        }
        Set<ConfigFile> res = new HashSet<>(configFiles.length);
        try {
            for (ConfigFile configFile : configFiles) {
                ConfigFile moduleParFile = quickScanner.getGeneralAdapterModuleParameterFile(configFile, config.
                        getDefaultRegionConfig(), properties, workflowDescriptor, moduleInstanceDescriptors);
                if (moduleParFile != null) {
                    if (!res.contains(moduleParFile)) {
                        res.add(moduleParFile);
                    }
                }
            }
        } catch (DataStoreException e) {
            log.error(e.getMessage(), e);
            return ConfigFile.EMPTY_ARRAY;
        }
        if (res.isEmpty()) {
            return ConfigFile.EMPTY_ARRAY;
        }
        return res.toArray(new ConfigFile[res.size()]);
    }

    /**
     * Names of the module parameter files, reached by the workflow, that hold the module
     * parameters the modifier's type requires. Scan errors propagate as DataStoreException.
     */
    public static ArrayList<String> getConfigFileNameWhichAreEditableByMod(ModuleConfigQuickScanner quickScanner,
                                                                           Modifier modifier,
                                                                           Config config,
                                                                           Properties properties,
                                                                           WorkflowDescriptor workflowDescriptor,
                                                                           ModuleInstanceDescriptors moduleInstanceDescriptors) throws DataStoreException {
        ModifierType modifierEditorType = modifier.getModifierEditorType();
        List<String> requiredModuleParameterIds = ModuleParameterModifiersUtil.getRequiredModuleParameters(modifierEditorType);
        List<ConfigFile> list = quickScanner.getModuleParameterFiles(requiredModuleParameterIds, config.getDefaultRegionConfig(), properties, workflowDescriptor, moduleInstanceDescriptors);
        ArrayList<String> names = new ArrayList<>();
        for (ConfigFile configFile : list) {
            names.add(configFile.getName());
        }
        return names;
    }

    /**
     * A node without a workflow gives no files, even when it is a group whose children have
     * workflows. A leaf gives the files of its own workflow. A group gives the files of each child
     * that has a workflow, collected in a list, so the same file can appear more than once.
     * getParameterModifiers skips the repeated descriptors this produces.
     */
    public static ConfigFile[] getModuleParametersConfigFilesForSegment(SegmentNode modifiersContext, Config
            config) throws DataStoreException {
        if (modifiersContext.getWorkflowDescriptor() == WorkflowDescriptor.NONE) {
            return ConfigFile.EMPTY_ARRAY;
        }
        WorkflowDescriptor workflowDescriptor = modifiersContext.getWorkflowDescriptor();
        ModuleConfigQuickScanner quickScanner = config.getModuleConfigQuickScanner();
        List<ConfigFile> res = new ArrayList<ConfigFile>();
        if (modifiersContext == SegmentNode.NONE || modifiersContext.isLeaf()) {
            res.addAll(quickScanner.getModuleParameterFiles(config.getDefaultRegionConfig(),
                    modifiersContext.getProperties(), workflowDescriptor, modifiersContext.getModuleInstanceDescriptors()));
        } else {
            ArrayList<SegmentNode> childSegmentNodes = modifiersContext.getChildNodes();
            for (SegmentNode leaf : childSegmentNodes) {
                workflowDescriptor = leaf.getWorkflowDescriptor();
                if (workflowDescriptor == WorkflowDescriptor.NONE) {
                    continue;
                }
                List<ConfigFile> resultsChildNode = quickScanner.getModuleParameterFiles(config.getDefaultRegionConfig(),
                        leaf.getProperties(), workflowDescriptor, leaf.getModuleInstanceDescriptors());
                if (resultsChildNode == null) {
                    continue;
                }
                res.addAll(resultsChildNode);
            }
        }
        return res.toArray(new ConfigFile[res.size()]);
    }

    /**
     * Stored module parameter modifiers for the config file whose type ids are enabled by the
     * modifier groups of the task run's workflow. A workflow id not found in the region gives an
     * empty list.
     */
    public static List<ModuleParameterModifier> getEnabledGroups(TaskRunDescriptor taskRunDescriptor, DataStore dataStore, ConfigFile configFile) {
        RegionConfig regionConfig = dataStore.getConfig().getDefaultRegionConfig();
        WorkflowDescriptors workflowDescriptors = regionConfig.getWorkflowDescriptors();
        WorkflowDescriptor workflowDescriptor = workflowDescriptors.get(taskRunDescriptor.getTaskDescriptor().getWorkflowId());
        if (workflowDescriptor == null) {
            return Collections.emptyList();
        }
        final List<String> enabledModifierGroups = workflowDescriptor.getEnabledModifierGroups();
        Set<String> enabledModifierIds = regionConfig.getModifierTypes().enabledModifiersIds(enabledModifierGroups);
        return dataStore.getRuns().getModuleParameterModifiers().getEnabled(configFile.getName(), enabledModifierIds, null);
    }

    /**
     * Stores a copy of a modifier under a new descriptor at synch level 98, with expiry
     * Long.MIN_VALUE. Its payload is then copied by modifier kind: multiple-model files and XMLs,
     * time series modifiers with their sets, parameter file XML and location, or typed attribute
     * values. With toggle, the copy gets the current user's display name through TextUtils.leftUtf
     * with limit 30, the original's creation time and the opposite enabled flag.
     * DataStoreExceptions are rethrown unchecked.
     */
    public static ModifierDescriptor copyModifier(Modifier modifier, boolean toggle, DataStore dataStore, SystemActivityDescriptor systemActivityDescriptor, SegmentNode node, boolean displayUnitsUsed, long time) {
        ModifierDescriptor existingDescriptor = modifier.getDescriptor();
        ModifierDescriptor template = new ModifierDescriptor(existingDescriptor);
        if (toggle) {
            template.setUserId(TextUtils.leftUtf(SystemUtils.getUserDisplayName(), 30));
            template.setCreationTime(existingDescriptor.getCreationTime());
            template.setEnabled(!existingDescriptor.isEnabled());
        }
        ModifierDescriptors modifierDescriptors = dataStore.getRuns().getModifierDescriptors();
        ModifierDescriptor newDescriptor;
        try {
            newDescriptor = modifierDescriptors.add(systemActivityDescriptor, 98, template, Long.MIN_VALUE);
        } catch (DataStoreException e) {
            throw new RuntimeException(e);
        }
        if (modifier instanceof DisplayParameterMultipleModelModifier) {
            DisplayParameterMultipleModelModifier multipleModelModifier = (DisplayParameterMultipleModelModifier) modifier;
            ModuleParameterModifiers moduleParameterModifiers = dataStore.getRuns().getModuleParameterModifiers();
            // Stored under the names of the modifier's original config files, in the same order as
            // its parameter XMLs.
            String[] configFileNames = new String[multipleModelModifier.getOriginalConfigFiles().length];
            for (int i = 0; i < configFileNames.length; i++) {
                configFileNames[i] = multipleModelModifier.getOriginalConfigFiles()[i].getName();

            }
            moduleParameterModifiers.add(newDescriptor, configFileNames, multipleModelModifier.getParameterXmls());
        }

        if (modifier instanceof DisplayTimeSeriesModifier) {
            final DisplayTimeSeriesModifier displayModifier = (DisplayTimeSeriesModifier) modifier;
            // A display modifier spanning several sets stores one time series modifier per set; a
            // single one is stored with all its sets at once.
            if (displayModifier.hasMultipleModifiers()) {
                copyMultipleModifiers(displayModifier, newDescriptor, dataStore, displayUnitsUsed);
            } else {
                ModifiersCreationUtil.addTimeSeriesModifier(newDescriptor, displayModifier.getFirstTimeSeriesModifier(),
                        displayModifier.getTimeSeriesSets(), dataStore, displayUnitsUsed);
            }
        }

        if (modifier instanceof DisplayParameterModifier) {
            final DisplayParameterModifier paramModifier = (DisplayParameterModifier) modifier;
            ModuleParameterModifiers moduleParameterModifiers = dataStore.getRuns().getModuleParameterModifiers();
            moduleParameterModifiers.add(newDescriptor, paramModifier.getModAppliesToConfigFiles(), paramModifier.
                    getConfigXml(), paramModifier.getLocation());
        }
        if (modifier instanceof DisplayLocationAttributeModifier) {
            DisplayLocationAttributeModifier displayLocationAttributeModifier = (DisplayLocationAttributeModifier) modifier;
            Map<CompoundKey<Location, AttributeDef>, Object> map = displayLocationAttributeModifier.getModifiedAttributes();
            for (Map.Entry<CompoundKey<Location, AttributeDef>, Object> compoundKeyObjectEntry : map.entrySet()) {
                AttributeDef attributeDef = compoundKeyObjectEntry.getKey().getKey1();
                // Each value is cast by the attribute's type, matching how addModifiedAttribute
                // filled the map. A value of another Java class would fail the cast.
                if (attributeDef.getType() == AttributeDef.Type.NUMBER) {
                    try {
                        dataStore.getRuns().getAttributeModifiers().add(newDescriptor, compoundKeyObjectEntry.getKey().getKey0(), attributeDef, ((Double) compoundKeyObjectEntry.getValue()).doubleValue());
                    } catch (DataStoreException e) {
                        throw new RuntimeException(e);
                    }
                } else if (attributeDef.getType() == AttributeDef.Type.TEXT) {
                    try {
                        dataStore.getRuns().getAttributeModifiers().add(newDescriptor, compoundKeyObjectEntry.getKey().getKey0(), attributeDef, (String) compoundKeyObjectEntry.getValue());
                    } catch (DataStoreException e) {
                        throw new RuntimeException(e);
                    }
                } else if (attributeDef.getType() == AttributeDef.Type.BOOLEAN) {
                    try {
                        dataStore.getRuns().getAttributeModifiers().add(newDescriptor, compoundKeyObjectEntry.getKey().getKey0(), attributeDef, ((Boolean) compoundKeyObjectEntry.getValue()).booleanValue());
                    } catch (DataStoreException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        }
        return newDescriptor;
    }

    /**
     * Stores mods[i] against sets[i] alone, one call per pair. When assertions are on, equal
     * lengths are asserted; the pairing is the one getTimeSeriesModifiers builds.
     */
    private static void copyMultipleModifiers(DisplayTimeSeriesModifier displayModifier, ModifierDescriptor newDescriptor, DataStore dataStore, boolean displayUnitsUsed) {
        final TimeSeriesModifier[] mods = displayModifier.getTimeSeriesModifiers();
        TimeSeriesSets sets = displayModifier.getTimeSeriesSets();
        assert mods.length == sets.size();
        for (int i = 0, n = mods.length; i < n; i++) {
            ModifiersCreationUtil.addTimeSeriesModifier(newDescriptor, mods[i], new TimeSeriesSets(sets.get(i)), dataStore, displayUnitsUsed);
        }
    }

    /**
     * Returns 0 for fewer than two locations or when the type does not enable the apply-to button,
     * and 2 otherwise. Example: five locations with apply-to enabled give 2, one location gives 0.
     */
    public static int getEditorTypeLocationSelectionMode(ModifierType modifierEditorType, int numLocations) {
        if (numLocations < 2) {
            return 0;
        }
        if (modifierEditorType.isEnableApplyToButton()) {
            return 2;
        }
        return 0;
    }
}
