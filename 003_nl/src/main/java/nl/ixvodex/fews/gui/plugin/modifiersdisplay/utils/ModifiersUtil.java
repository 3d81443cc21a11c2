/*
 * Static helpers for the modifiers display. They read stored modifiers from the DataStore's Runs
 * and wrap them in display Modifier objects: time series modifiers, module parameter modifiers,
 * and location attribute modifiers grouped per descriptor. They also work out which modifier
 * types, time series sets, config files and neighbouring segments apply to a segment node, and
 * they save, copy, commit, delete and restore modifiers. Saving runs from saveModifier through
 * addModifier, which stores one descriptor per changed editor result via
 * addModifierDescriptorFromTemplate, then deletes the descriptors that became obsolete.
 * Descriptors move between synch level 98, written in the current session, and 5, committed:
 * commitModifiers raises 98 to 5, and deleteModifiers hides 98 descriptors and replaces committed
 * ones with invisible templates. The only static state is the shared Permissions instance and the
 * logger.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.utils;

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
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.Messages;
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
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.api.provider.ViewPeriodTimeSpanExtensionProvider;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.api.provider.ViewPeriodTimeStepExtensionProvider;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.locationattribute.LocationAttributeEditor;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.moduleparameter.MultipleModelParameterModifier.AutoCalibrationParameterSettings;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.result.EditorResult;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.result.EditorResultStorage;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.result.EditorResultStorageFactory;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.result.EditorResults;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.result.LocationAttributeEditorResults;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.result.MultipleLocationAttributeEditorResult;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.result.MultipleModifierLocationAttributeEditorResults;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.result.SingleLocationAttributeEditorResult;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.result.TimeSeriesEditorResults;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.parametermodeditor.PiModuleParameters;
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
import nl.ixvodex.fews.system.data.config.region.LocationUtils;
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
import nl.ixvodex.sql.ExtendedDataSource;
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
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.XmlUtils;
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

import org.apache.commons.collections4.map.HashedMap;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Final class with a private constructor, so it is used only through its static methods and holds
 * no per-call state.
 */
public final class ModifiersUtil {

	/**
	 * Fetched once when the class loads and shared by every call; enableShortCutButton checks the
	 * node's run-at-server permission against it.
	 */
	private static final Permissions permissions = Permissions.getInstance();

	private static final Logger log = LogManager.getLogger();

	public static final String SYNCH_LEVEL = "synchLevel";
	public static final String TASK_RUN_ID = "taskRunId";
	public static final String MODIFIER_ID = "modifierId";

	/**
	 * Private so the utility class cannot be instantiated.
	 */
	private ModifiersUtil() {
	}

	/**
	 * Method is used to delete all the modifiers from the modifier table
	 */
	public static void deleteAllModifiers(DataStore dataStore, boolean runRefresh) throws Exception {
		// Passes false for the exclusion flag, so the pending list holds every descriptor whose
		// attribute modifier array is non-null, including descriptors with an empty array.
		deleteAllModifiers(dataStore, runRefresh, false);
	}

	/**
	 * Method is used to delete all the modifiers from the modifier table
	 */
	public static void deleteAllModifiers(
		final DataStore d, boolean runRefresh, boolean excludeModifiersWithoutAttributeModifiers) throws Exception {
		// The list is built from every descriptor currently known to the Runs, filtered only on
		// its attribute modifier array.
		ModifierDescriptor[] modifiersList = buildModifiersPendingForDeletionList(
			d, excludeModifiersWithoutAttributeModifiers).build();

		// With nothing to delete the method returns before touching the database, so there is no
		// refresh and no change event.
		if (modifiersList.length == 0) return;
		try {
			d.getRuns().removeModifiersFromDatabase(modifiersList, d);
		} catch (DataStoreException e) {
			 // A failed removal is logged and rethrown, so detectDeleted, refresh and the change
			 // event below do not run.
			 log.error("Error when trying to delete modifiers %s", e);
			 throw e;
		}

		// The order matters: the Runs first detect the deleted rows, then the whole DataStore
		// refreshes, and only after that are listeners told which descriptors changed, so they see
		// the refreshed state.
		d.getRuns().detectDeleted(false, runRefresh);
		d.refresh();
		d.getRuns().getModifierDescriptors().fireChangeEvent(modifiersList);

	}

	/**
	 * Moves each modifier out of its what-if scenario by storing a copy bound to
	 * WhatIfScenarioDescriptor.NONE, committing that copy without the auto-commit check, and then
	 * deleting the original. Modifiers that already have no scenario are skipped, so calling this
	 * twice has no further effect.
	 */
	public static void removeWhatIfScenarioFromModifier(
		DataStore dataStore, RegionConfig config, Set<Modifier> modifiers, SystemActivityDescriptor taskRunDescriptor
	) {

		for (Modifier modifier: modifiers){
			if (modifier.getDescriptor().getWhatIfScenarioDescriptor().isNone()) continue;
			// showAll is false and units are off, so the copy keeps the original's user id,
			// enabled flag and creation time.
			ModifierDescriptor modifierDescriptor = copyModifier(
				WhatIfScenarioDescriptor.NONE, modifier, false, dataStore, config, taskRunDescriptor, false);

			// The copy is committed before the original is deleted, so a stored copy exists by the
			// time the original is hidden or replaced by an invisible template; deleteModifiers is
			// called with updateVisible false.
			commitModifiers(new ModifierDescriptor[]{modifierDescriptor}, dataStore, config, false);
			deleteModifiers(new ModifierDescriptor[]{modifier.getDescriptor()}, dataStore, config, taskRunDescriptor, false);
		}
	}

	/**
	 * Collects descriptors for deleteAllModifiers into an ArrayBuilder so the caller can build a
	 * typed array in one step.
	 */
	private static ArrayBuilder<ModifierDescriptor> buildModifiersPendingForDeletionList(
		DataStore d, boolean excludeModifiersWithoutAttributeModifiers) {
		ArrayBuilder<ModifierDescriptor> modifiers = ModifierDescriptor.clasz.newArrayBuilder();

		for (ModifierDescriptor descriptor : d.getRuns().getModifierDescriptors()) {
			AttributeModifier[] attributeModifiers = d.getRuns().getAttributeModifiers().get(descriptor);
			// Because && binds tighter than ||, a descriptor with a null attribute array is always
			// skipped, while one with an empty array is skipped only when
			// excludeModifiersWithoutAttributeModifiers is true.
			if (attributeModifiers == null || attributeModifiers.length == 0 && excludeModifiersWithoutAttributeModifiers) continue;
			modifiers.add( descriptor );
		}
		return modifiers;
	}

	/**
	 * A modifier type is editable when no editor restriction applies (ModifierEditorType.NONE) or
	 * when the restricted editor type is the very same object as the modifier's type; the
	 * comparison is by reference.
	 */
	private static boolean modifierIsEditable(ModifierType editorType, ModifierType modifierType) {
		return (editorType == ModifierEditorType.NONE || editorType == modifierType);
	}

	/**
	 * Returns true for an empty array; otherwise stops at the first modifier that
	 * modifyingIsAllowed rejects.
	 */
	public static boolean modifyingIsAllowedForAllMods(SegmentNode node, Modifier mods[]) {
		for (Modifier mod: mods) {
			if (!modifyingIsAllowed(node, mod)) return false;
		}
		return true;
	}

	/**
	 * Looks for stored content in three places in turn: a module parameter modifier, any attribute
	 * modifiers, and finally time series sets resolved at the current wall-clock time. The first
	 * hit returns true without doing the later, more costly lookups.
	 */
	public static boolean modifierExists(
		ModifierDescriptor modifierDescriptor,
		DataStore dataStore,
		RegionConfig regionConfig) {

		if (dataStore.getRuns().getModuleParameterModifiers().get(modifierDescriptor) != null) {
			return true;
		}
		if (dataStore.getRuns().getAttributeModifiers().get(modifierDescriptor).length > 0) {
			return true;
		}

		TimeSeriesSets result;
		try {
			// A DataStoreException while building the view is rethrown unchecked, so callers get
			// no false result on a read failure.
			result = dataStore.createTimeSeriesView(regionConfig, System.currentTimeMillis()).getAllTimeSeriesSetsForModifierDescriptor(modifierDescriptor);
		} catch (DataStoreException e) {
			throw new RuntimeException(e);
		}
		// Both an empty collection and the NONE sentinel count as "no time series content".
		return !(result.isEmpty() || result == TimeSeriesSets.NONE);

	}

	/**
	 * Decides whether a shortcut button for one modifier type is enabled on a segment node. The
	 * checks run in order: run-at-server permission, read-only node, type visibility on the node,
	 * presence of modifiable content for the type, and finally the editor restriction from the
	 * node or its group.
	 */
	public static boolean enableShortCutButton(
		SegmentNode segmentNode,
		ModifierType modifierType,
		Map<String, TimeSeriesSets> modifiableTimeSeriesSets,
		Map<String, List<ConfigFile>> modifiableConfigFiles,
		Map<ModifierType, ModifiableLocations> modifiableLocations) {

		ModifierType editorType = ModifierEditorType.NONE;

		// Permission is tested before anything else, so a user without it never gets an enabled
		// button, whatever content exists.
		if (!permissions.hasPermission(segmentNode.getNode().getRunWorkflowAtServerPermission())) return false;

		// When the node or one of its group nodes allows only the default modifier, the node's
		// default editor type becomes the only editable type; otherwise NONE means no restriction.
		if (nodeOrGroupNodeOnlyAllowsEditByDefaultModifier(segmentNode)) {
			editorType = segmentNode.getDefaultModifierEditorType();
		}

		if (segmentNode.getNode().isReadOnly()) return false;

		if (!segmentNode.isModifierVisible(modifierType)) return false;


		// A null config-file or time-series map means modifiable content has not been resolved,
		// and the button stays disabled.
		if (modifiableConfigFiles == null || modifiableTimeSeriesSets == null) return false;
		boolean filesFound = false;
		// Only the first map that holds the type id is consulted: config files win, then time
		// series sets, which must also be non-empty, then modifiable locations keyed by the type
		// object itself. For example, a type present in the time series map with an empty set
		// collection is not looked up in the locations map.
		if (modifiableConfigFiles.containsKey(modifierType.getId())) filesFound = true;
		else if (modifiableTimeSeriesSets.containsKey(modifierType.getId())) {
			filesFound = !modifiableTimeSeriesSets.get(modifierType.getId()).isEmpty();
		}
		else if (modifiableLocations.containsKey(modifierType)) filesFound = true;

		if (filesFound && modifierIsEditable(editorType, modifierType)) {
			return true;
		}
		return false;

	}

	/**
	 * A modifier may be edited unless the node is read-only, the modifier belongs to a persistent
	 * what-if scenario, or the node restricts edits to a default editor type that differs from the
	 * modifier's editor type.
	 */
	public static boolean modifyingIsAllowed(SegmentNode segmentNode, Modifier modifier) {
		if (segmentNode.getNode().isReadOnly()) return false;

		WhatIfScenarioDescriptor whatIfScenarioDescriptor = modifier.getDescriptor().getWhatIfScenarioDescriptor();
		// Non-persistent what-if scenarios stay editable; only persistent ones block editing.
		if (whatIfScenarioDescriptor != WhatIfScenarioDescriptor.NONE && whatIfScenarioDescriptor.isPersistent()) return false;

		ModifierType editorType = ModifierEditorType.NONE;

		if (nodeOrGroupNodeOnlyAllowsEditByDefaultModifier(segmentNode)) {
			editorType = segmentNode.getDefaultModifierEditorType();
		}
		return modifierIsEditable(editorType, modifier.getModifierEditorType());
	}

	/**
	 * Walks up the group chain: the first node that defines the only-edit-default flag decides,
	 * and a chain without any definition yields false. For example, a leaf without the flag under
	 * a group that sets it to true returns true.
	 */
	private static boolean nodeOrGroupNodeOnlyAllowsEditByDefaultModifier(SegmentNode segmentNode){
		if (segmentNode.getNode().isOnlyEditDefaultModifierDefined()) {
			return segmentNode.getNode().isOnlyEditDefaultModifier();
		}
		if (segmentNode.getGroupNode() != SegmentNode.NONE) {
			return nodeOrGroupNodeOnlyAllowsEditByDefaultModifier(segmentNode.getGroupNode());
		}
		return false;
	}

	/**
	 * Joins the short names with commas and no trailing comma, e.g. locations A, B and C give
	 * "A,B,C"; an empty Locations gives an empty string.
	 */
	public static String createTableContentForLocations(Locations locations) {
		StringBuilder b = new StringBuilder(20);

		for (int j = 0; j < locations.size(); j++) {
			b.append(locations.get(j).getShortName());
			if (j != locations.size()-1) b.append(',');
		}

		return b.toString();
	}

	/**
	 * Linear scan using fastEquals on descriptors; getParameterModifiers uses it to avoid listing
	 * one descriptor twice when it applies to several config files.
	 */
	private static boolean listContainsParameterMod(ArrayList<Modifier>list, ModifierDescriptor newMod) {
		for (Modifier mod: list) {
			if (mod.getDescriptor().fastEquals(newMod)) return true;
		}
		return false;
	}

	/**
	 * Reads one attribute value of a location at the latest possible time (Long.MAX_VALUE). With
	 * modify true the result includes modifier effects; with false it comes from the unmodified
	 * attributes. The returned object's type follows the attribute definition: text, number,
	 * boolean or date-time.
	 */
	public static Object getValue(Location location, AttributeDef attDef, boolean modify) {
		Attributes attributes;
		if (modify) attributes = location.getAttributes(Long.MAX_VALUE);
		else attributes = location.getAttributes(Long.MAX_VALUE).getUnmodified();
		switch (attDef.getType()) {
		case TEXT:
			return attributes.getText(TaskRunDescriptor.NONE, attDef);
		case NUMBER:
			return attributes.getNumber(TaskRunDescriptor.NONE, attDef);
		case BOOLEAN:
			return attributes.getBoolean(TaskRunDescriptor.NONE, attDef);
		case DATETIME:
			return attributes.getDateTime(TaskRunDescriptor.NONE, attDef);
		default:
			// Any other attribute type is a configuration error and fails loudly rather than
			// returning null.
			throw new RuntimeException("Unknown type");
		}
	}

	/**
	 * Convenience overload: the data period is first merged from the edit and view periods by
	 * determineDataPeriod and then passed to the main overload.
	 */
	public static TimeSeriesArrays readTimeSeriesArrays(
		long startTime, DataStore dataStore, RegionConfig regionConfig,
		SystemActivityDescriptor taskRunDescriptor, ModifiersEditor modifiersEditor,
		TimeSeriesSets timeSeriesSets, Period editPeriod, Period viewPeriod, boolean modified, boolean unitsUsed) {
		return readTimeSeriesArrays(startTime, dataStore, regionConfig,
		                            taskRunDescriptor, modifiersEditor,
		                            timeSeriesSets, determineDataPeriod(modifiersEditor, editPeriod, viewPeriod),
		                            modified, unitsUsed);
	}

	/**
	 * Reads the original arrays for the editor. The period is widened by the editor's extension
	 * providers, the arrays are read relative to startTime, and the result is grouped per location
	 * unless all arrays already share one location.
	 */
	public static TimeSeriesArrays readTimeSeriesArrays(
		final long startTime, final DataStore dataStore, final RegionConfig regionConfig,
		final SystemActivityDescriptor taskRunDescriptor, ModifiersEditor modifiersEditor,
		TimeSeriesSets timeSeriesSets, Period period, boolean modified, boolean unitsUsed) {

		Period viewPeriod = extendViewPeriod(modifiersEditor, timeSeriesSets, period);
		TimeSeriesArrays original;
		try {
			original = ModifiersCreationUtil.getTimeSeriesArrays(
				taskRunDescriptor, dataStore, regionConfig, startTime,
				viewPeriod.toRelativePeriod(startTime), timeSeriesSets, unitsUsed, modified);
		} catch (DataStoreException e) {
			log.error("Error when trying to read data %s", e);
			JOptionPane.showMessageDialog(WindowUtils.findTopWindow(), Messages.get("Error.createModifier") + " " + e.getMessage(), "", JOptionPane.ERROR_MESSAGE);
			// On a read failure the user sees an error dialog and the caller receives null, so
			// callers must handle a null result.
			return null;
		}
		// A common location id means every array is for one location, so no regrouping is needed.
		if (original.getCommonLocationId() != null) {
			return original;
		}
		return getSortedPerLocation(original);
	}

	/**
	 * When the editor type injects data for the entire forecast period, the data period becomes
	 * the union of the edit and view periods, except that a YEAR1800 start or a YEAR3000 end of
	 * the edit period is treated as open and replaced by the view bound. Example: edit 10:00–14:00
	 * and view 12:00–18:00 give 10:00–18:00; an edit period starting at YEAR1800 takes the view's
	 * 12:00 start instead.
	 */
	private static Period determineDataPeriod(ModifiersEditor modifiersEditor, Period period, Period viewPeriod) {
		Period dataPeriod = period;
		if (modifiersEditor.getEditorType().isInjectDataForEntireForecastPeriod()) {
				long startTime = dataPeriod.getStartTime() < viewPeriod.getStartTime() &&
					                             dataPeriod.getStartTime() != DateUtils.YEAR1800
					                 ? dataPeriod.getStartTime() : viewPeriod.getStartTime();
				long endTime = dataPeriod.getEndTime() > viewPeriod.getEndTime() &&
					                           dataPeriod.getEndTime() != DateUtils.YEAR3000
					               ? dataPeriod.getEndTime() : viewPeriod.getEndTime();
				dataPeriod = new Period(startTime, endTime);
		}
		return dataPeriod;
	}

	/**
	 * Both extension kinds can apply to one editor and then add up: first a number of time steps,
	 * then a fixed span in milliseconds, each subtracted from the start and added to the end.
	 */
	private static Period extendViewPeriod(ModifiersEditor modifiersEditor, TimeSeriesSets timeSeriesSets, Period period) {
		if (modifiersEditor instanceof ViewPeriodTimeStepExtensionProvider) {
			int modifierEditorViewPeriodExtension =
				((ViewPeriodTimeStepExtensionProvider) modifiersEditor).provideModifierEditorViewPeriodExtension();
			// The step extension uses the largest maximum step among the regular time steps of the
			// sets. Example: an extension of 3 with hourly and daily sets widens each side by 3 ×
			// 86,400,000 ms, i.e. three days.
			long stepMillis = 0;
			for (int j = 0; j < timeSeriesSets.size(); j++) {
				TimeSeriesSet timeSeriesSet1 = timeSeriesSets.get(j);
				TimeStep timeStep = timeSeriesSet1.getTimeStep();
				// Irregular steps are ignored; when every set is irregular stepMillis stays 0 and
				// the step-based extension changes nothing.
				if (timeStep.isRegular()) {
					if (stepMillis < timeStep.getMaximumStepMillis()) stepMillis = timeStep.getMaximumStepMillis();
				}
			}
			period = new Period(period.getStartTime() - modifierEditorViewPeriodExtension * stepMillis,
			                    period.getEndTime() + modifierEditorViewPeriodExtension * stepMillis);
		}

		if (modifiersEditor instanceof ViewPeriodTimeSpanExtensionProvider) {
			long extensionMillis = ((ViewPeriodTimeSpanExtensionProvider) modifiersEditor).extendViewPeriod();
			period = new Period(period.getStartTime() - extensionMillis, period.getEndTime() + extensionMillis);
		}
		return period;
	}

	/**
	 * Tells whether the property panel (valid time, priority, name, enabled period, user
	 * descriptions) differs from the descriptor. Long.MAX_VALUE for valid time and
	 * Integer.MIN_VALUE for priority mean "not set" and never count as a change.
	 */
	private static boolean  propertyPanelValuesAreChangedByUser(Modifier modifier,
	                                                       long validTime,
	                                                       String name,
	                                                       int priority,
	                                                       Period period,
	                                                       Properties userDefinedDescriptions) {

		//valid time
		if (modifier.getDescriptor().getValidTime() != validTime &&
		    modifier.getDescriptor().getValidTime() != Long.MAX_VALUE &&
		    validTime != Long.MAX_VALUE) {
			return true;
		}

		//priority
		if (modifier.getDescriptor().getPriority() != priority && priority != Integer.MIN_VALUE) {
			return true;
		}

		// name
		if (!modifier.getDescriptor().getName().equals(name)) {
			return true;
		}

		// time
		Period descriptorPeriod = modifier.getDescriptor().getEnabledPeriod();
		// A period ending at YEAR3000 is treated as open-ended and skips the period comparison.
		if (period.getEndTime()!= DateUtils.YEAR3000) {

			// The stored period is snapped with nearestTime on a fifteen-minute step before
			// comparing, so the panel's period only counts as changed when it differs from the
			// snapped stored bounds.
			long start =
				SimpleEquidistantTimeStep.FIFTEEN_MINUTES.nearestTime(descriptorPeriod.getStartTime());
			long end = SimpleEquidistantTimeStep.FIFTEEN_MINUTES.nearestTime(descriptorPeriod.getEndTime());

			if (!new Period(start, end).equals(period)) {
				return true;
			}
		}

		// userDefinedDescriptions
		return !userDefinedDescriptions.equals(modifier.getDescriptor().getUserDefinedDescriptions());
	}

	/**
	 * A modifier counts as edited or new when it is a new, user-created modifier, when the chosen
	 * what-if scenario is not the same object as the stored one, or when the editor reports edits.
	 */
	private static boolean modifierIsEditedOrNew(WhatIfScenarioDescriptor whatIfScenarioDescriptor, ModifiersEditor modifiersEditor, Modifier modifier) {
		//isNew
		if (modifier.isNewModifier() && modifier.isCreatedByUser()) return true;
		// whatIfScenario
		if (whatIfScenarioDescriptor != modifier.getDescriptor().getWhatIfScenarioDescriptor()) return true;
		return modifiersEditor.isEdited();
	}

	/**
	 * Equal start and end times are accepted; only a start after the end is rejected, with an
	 * error dialog shown before false is returned.
	 */
	public static boolean isStartEndTimeValid(long startTime, long endTime) {
		if (startTime > endTime) {
			JOptionPane.showMessageDialog(
				WindowUtils.findTopWindow(),
				"Start time must be before or equal to end time !",
				"ModifiersDisplay",
				JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}

	/**
	 * Main save entry point. It returns null whenever nothing is saved: failed editor validation,
	 * an invalid period, no detected change, a validation-rule alarm, no editor result, or a store
	 * error. Otherwise it widens the editor result to the apply-to selection, builds descriptor
	 * values from the panel and delegates to addModifier.
	 */
	public static SaveModifiersResult saveModifier(
		WhatIfScenarioDescriptor whatIfScenarioDescriptor,
		SystemActivityDescriptor activityDescriptor,
		DataStore dataStore,
		RegionConfig regionConfig,
		ApplyToSelection selection,
		ModifiersEditor modifiersEditor,
		Modifier modifier, long validTime,
		String name,
		int priority, long startTime, long endTime, boolean isUsingUnits, long startTimeHistory,
		Properties userDefinedDescriptions, boolean showNoChangeDetectedWarning) {


		//*** Validation ****
		if(whatIfScenarioDescriptor == null) throw new IllegalArgumentException("whatIfScenarioDescriptor == null");

		// Editors that can validate their input get the chance to veto the save; checked
		// exceptions from validation are rethrown unchecked.
		try {
			if (modifiersEditor instanceof ValidatableEditor && !((ValidatableEditor) modifiersEditor).validateUserInput()) return null;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

		// An editor that provides its own valid time overrides the valid time passed in, before
		// change detection uses it.
		if (modifiersEditor instanceof ValidTimeProvider) {
			validTime = ((ValidTimeProvider) modifiersEditor).getValidTime();
		}

		if (!isStartEndTimeValid(startTime, endTime)) {
			return null;
		}

		// Pending edits of a location attribute editor are committed before change detection and
		// before the editor result is read below.
		if (modifiersEditor instanceof LocationAttributeEditor) {
			((LocationAttributeEditor) modifiersEditor).commitEdits();
		}

		// what has changed
		Period period = new Period(startTime, endTime);

		boolean descriptionChanged = propertyPanelValuesAreChangedByUser(
			modifier, validTime, name, priority, period, userDefinedDescriptions);

		boolean modifierIsEditedOrNew = modifierIsEditedOrNew(whatIfScenarioDescriptor, modifiersEditor, modifier);


		// Saving goes ahead only when either the property panel changed or the modifier itself is
		// new or edited.
		if (!(descriptionChanged || modifierIsEditedOrNew)) return null;


		// verifyValidationRules returns true when a rule raised an alarm, and that blocks the
		// save.
		if (verifyValidationRules(regionConfig, modifiersEditor, startTimeHistory)) return null;

		// A null result means the editor produced nothing to store; the warning dialog is optional
		// so silent callers can skip it.
		EditorResults editorResult = modifiersEditor.getEditorResult();
		if (editorResult == null) {
			if (showNoChangeDetectedWarning) {
				JOptionPane.showMessageDialog(
					WindowUtils.findTopWindow(),
					Messages.get("Error.NoChangeDetected")
				);
			}
			return null;
		}

		//*** Make sure that all results are applied to the selectedSets
		if (editorResult instanceof TimeSeriesEditorResults && selection.hasTimeSeriesSets()) {
			// The editor's time series modifiers are re-targeted at the sets chosen in the
			// apply-to selection.
			TimeSeriesEditorResults ter = (TimeSeriesEditorResults)editorResult;
			// With unique modifiers requested, createForSingleLocation is used so each location
			// can get its own result; otherwise one result covers all selected sets.
			if (selection.isCreateUniqueModifiers()) {
				editorResult = TimeSeriesEditorResults.createForSingleLocation(ter.getModifierType() , ter.getTimeSeriesModifiers(), selection.getTimeSeriesSets());
			}
			else {
				editorResult = new TimeSeriesEditorResults(ter.getModifierType() , ter.getTimeSeriesModifiers(), selection.getTimeSeriesSets());
			}
		}

		// *** Add location attribute modifier to selected locations
		if (editorResult instanceof LocationAttributeEditorResults && selection.hasLocations()) {
			// Location attribute results are extended with entries for every selected location.
			LocationAttributeEditorResults laer = (LocationAttributeEditorResults)editorResult;
			laer.addResultsForLocations(selection.getLocations());
		}

		try {
			ModifierDescriptorValues.Builder builder = ModifierDescriptorValues.getBuilder();

			// Editing an inactive, non-template location attribute modifier asks the user whether
			// to activate it; index 0 of a YES_NO_OPTION dialog is the Yes button.
			if (!modifier.getDescriptor().isTemplate() &&
			    !modifier.getDescriptor().isEnabled() &&
			    modifiersEditor instanceof LocationAttributeEditor &&
			    modifierIsEditedOrNew) {
				if (JOptionPane.showConfirmDialog(
					WindowUtils.findTopWindow(), Messages.get("Warning.ModifyingInActiveModifier"), "", JOptionPane.YES_NO_OPTION) == 0) {
					builder.setActivateModifier(true);
				}
			}

			// The builder carries the panel values into addModifier; a priority of
			// Integer.MIN_VALUE there means "derive it".
			builder
				.setUserDefinedPriority(priority)
				.setStartTime(startTime)
				.setEndTime(endTime)
				.setName(name)
				.setUserDefinedProperties(userDefinedDescriptions)
				.setValidTime(validTime);

			// A DataStoreException from storing is logged and reported to the caller as null, like
			// the other no-save cases.
			return addModifier(builder.build(), whatIfScenarioDescriptor, activityDescriptor, dataStore, regionConfig,
			                   modifier, editorResult, isUsingUnits, startTimeHistory);
		} catch (DataStoreException e1) {
			log.error("Error when trying to save the changed modifier to the database %s", e1);
			return null;
		}
	}

	/**
	 * Runs every validation rule set applicable at validationTime against every modified array. It
	 * returns true, after showing one error dialog, when at least one rule raised an alarm;
	 * editors that cannot provide modified series always pass.
	 */
	private static boolean verifyValidationRules(RegionConfig regionConfig, ModifiersEditor modifiersEditor, long validationTime) {
		if (modifiersEditor instanceof ValidateTimeSeriesProvider) {
			TimeSeriesArrays modifiedTimeSeries = ((ValidateTimeSeriesProvider) modifiersEditor).provideModifiedTimeSeries();
			boolean alarm = false;
			for (int i = 0; i < modifiedTimeSeries.size(); i++) {
				TimeSeriesArray<FewsTimeSeriesHeader> timeSeriesArray = modifiedTimeSeries.get(i);
				FewsTimeSeriesHeader header = timeSeriesArray.getHeader();
				List<ValidationRuleSet> applicableRules = regionConfig.getValidationRuleSets().
					                                                      getAll(header, Period.create(validationTime));
				for (ValidationRuleSet validationRuleSet : applicableRules) {
					ValidationController validationController = new ValidationController();
					// validate is called before the || so it runs for every rule set even after an
					// earlier alarm, while the flag keeps any alarm seen.
					alarm = validationController.validate(validationRuleSet, timeSeriesArray, null, header, true, false)
					        || alarm;
				}
			}
			if (alarm) {
				JOptionPane.showMessageDialog(WindowUtils.findTopWindow()
					, Messages.get("Error.Validation"));
				return true;
			}
		}
		return false;
	}

	/**
	 * Stores one descriptor per changed editor result. Each iteration derives the period and name,
	 * creates the descriptor from the modifier's template, links it to the descriptor it replaces
	 * and lets the EditorResultStorage write the content. After the loop the storage
	 * post-processes, obsolete originals are deleted and listeners are notified with the saved
	 * descriptors.
	 */
	public static SaveModifiersResult addModifier(
		ModifierDescriptorValues modifierDescriptorValues,
		WhatIfScenarioDescriptor whatIfScenarioDescriptor,
		SystemActivityDescriptor activityDescriptor,
		DataStore dataStore,
		RegionConfig regionConfig,
		Modifier modifier,
		EditorResults editorResults,
		boolean isUsingUnits, long startTimeHistory)
		throws DataStoreException {

		// The builder starts from the given values, and each loop iteration overwrites its period
		// and name before building.
		ModifierDescriptorValues.Builder builder = ModifierDescriptorValues.createBuilderFromExistingValues(modifierDescriptorValues);

		EditorResultStorageFactory editorResultStorageFactory = new EditorResultStorageFactory(dataStore, regionConfig, isUsingUnits);
		// The storage strategy is chosen from the kind of editor results and decides per result
		// whether anything changed and how it is written.
		EditorResultStorage editorResultsUtil = editorResultStorageFactory.getEditorResultStorage(editorResults, startTimeHistory);

		List<ModifierDescriptor> savedDescriptors = new ArrayList<>(editorResults.numberOfModifiers());

		// Integer.MIN_VALUE means no priority was set by the user, so determinePriority derives
		// one from the modifier.
		int priority = modifierDescriptorValues.userDefinedPriority() != Integer.MIN_VALUE
			               ? modifierDescriptorValues.userDefinedPriority()
			               : determinePriority(regionConfig, modifier);

		builder.setUserDefinedPriority(priority);

		Set<ModifierDescriptor> obsoleteDescriptors = new HashSet<>();
		for (int i = 0; i < editorResults.numberOfModifiers(); i++) {
			EditorResult editorResult = editorResults.getEditorResult(i);

			// Unchanged results produce no descriptor and are not added to the saved list.
			if (!editorResultsUtil.isModifierChanged(modifier, editorResult)){
				continue;
			}

			ModifierDescriptor originalDescriptor;

			// When a result applies to every single location, the whole modifier is first copied
			// into a new stored descriptor, and that copy serves as the original being replaced.
			if (editorResultsUtil.isApplyToEverySingleLocation() ) {
				originalDescriptor = copyModifier(modifier, false, dataStore, regionConfig, activityDescriptor, isUsingUnits);
			}
			else {
				originalDescriptor = getOriginalDescriptor(modifier, editorResult);
			}
			// Finds the committed descriptor this one descends from, or null; it is passed on so
			// the new descriptor keeps that link and its what-if scenario.
			ModifierDescriptor descriptorOriginatingCommittedModifier = getDescriptorOriginalCommittedModifier(
				modifier.isNewModifier(), originalDescriptor
			);

			// update periods
			Period period = editorResults.getPeriod(i);
			// Period.NEVER from the editor means "no own period", so the period from the
			// descriptor values is used instead.
			if (period.equals(Period.NEVER)) {
				builder.setStartTime(period.getStartTime()).setEndTime(period.getEndTime());
				period = new Period(modifierDescriptorValues.startTime(), modifierDescriptorValues.endTime());
			}
			builder.setStartTime(period.getStartTime()).setEndTime(period.getEndTime());

			// Names get an index suffix only for new, non-mergeable modifiers split into several
			// results; see createNameForModifier.
			String name = createNameForModifier(modifier.isNewModifier(),
			                                    modifier instanceof MergeableModifier,
			                                    modifierDescriptorValues.name(), editorResults.numberOfModifiers(), i);

			builder.setName(name);

			ModifierDescriptor savedDescriptor = addModifierDescriptorFromTemplate(
				builder.build(), whatIfScenarioDescriptor, dataStore, regionConfig, activityDescriptor,
			                                                                       modifier.getDescriptor(), descriptorOriginatingCommittedModifier);

			// A failed descriptor creation stops the whole save; descriptors created in earlier
			// iterations are not undone here, and post-processing and deletion of obsolete
			// descriptors do not run.
			if (savedDescriptor == null) {
				throw new DataStoreException("No descriptor created, modifier will not be stored");
			}


			//store info on replaces descriptors in
			if (originalDescriptor != null) {
				// Records which committed descriptor the saved one replaces, so a later delete or
				// restore can find it.
				saveOriginalDescriptor(modifier.isNewModifier(), savedDescriptor, originalDescriptor);
			}


			assert !savedDescriptor.isTemplate();

			// Only when the storage reports that the result was added does the original become
			// obsolete and get deleted after the loop.
			if (editorResultsUtil.add(modifier, editorResult, savedDescriptor)) {
				if (originalDescriptor != null) {
					obsoleteDescriptors.add(originalDescriptor);
				}
			}

			// The storage may report an overruling descriptor, which is then returned and
			// announced in place of the one just created.
			ModifierDescriptor overrulingModifierDescriptor = editorResultsUtil.getOverrulingDescriptor();
			if (overrulingModifierDescriptor != null) {
				savedDescriptor = overrulingModifierDescriptor;
			}
			savedDescriptors.add(savedDescriptor);
		}

		// Post-processing runs before the obsolete descriptors are deleted, with the set it may
		// inspect.
		editorResultsUtil.postProcess(modifier, editorResults, obsoleteDescriptors);

		deleteObsoleteDescriptors(activityDescriptor, dataStore, regionConfig, obsoleteDescriptors);
		
		ModifierDescriptor[] savedDescriptorsArray = ModifierDescriptor.clasz.newArrayFrom(savedDescriptors);

		// Listeners are notified once for all saved descriptors, after storage and deletion have
		// finished.
		dataStore.getRuns().getModifierDescriptors().fireChangeEvent(savedDescriptorsArray);

		return new SaveModifiersResult(Arrays.asList(savedDescriptorsArray), new ArrayList<>(obsoleteDescriptors));
	}

	/**
	 * Templates in the obsolete set are skipped; the rest go through deleteModifiers with
	 * updateVisible false, so originating committed modifiers keep their replaced-by link.
	 */
	private static void deleteObsoleteDescriptors(
		SystemActivityDescriptor activityDescriptor,
		DataStore dataStore,
		RegionConfig regionConfig,
		Set<ModifierDescriptor> obsoleteDescriptors) {
		// delete the obsolete descriptors, skipping templates
		Set<ModifierDescriptor> modifierDescriptorsToDelete = new HashSet<>();
		for (ModifierDescriptor descriptor : obsoleteDescriptors) {
			if (descriptor.isTemplate()) continue;
			modifierDescriptorsToDelete.add(descriptor);
		}
		deleteModifiers(modifierDescriptorsToDelete.toArray(new ModifierDescriptor[modifierDescriptorsToDelete.size()]),
		                dataStore, regionConfig, activityDescriptor, false);
	}

	/**
	 * Chooses which committed descriptor to record as replaced: the original's own originating
	 * committed descriptor if it has one, else the original itself when it is an existing
	 * committed (level 5) descriptor, else null.
	 */
	public static void saveOriginalDescriptor(boolean isNew, ModifierDescriptor savedDescriptor, ModifierDescriptor originalDescriptor) {
		ModifierDescriptor originalCommittedDescr = null;
		if (originalDescriptor.getDescriptorOriginatingCommittedModifier() != null) {
			originalCommittedDescr = originalDescriptor.getDescriptorOriginatingCommittedModifier();
		} else if (!isNew && originalDescriptor.getSynchLevel() == 5) {
			originalCommittedDescr = originalDescriptor;
		}

		ModifierDescriptor.savePreviousModifier(savedDescriptor, originalCommittedDescr);
	}

	/**
	 * The suffix is added only for a new, non-mergeable modifier split into more than one result.
	 * Example: name "Flow", new, 3 results, index 1 gives "Flow_1"; for an existing modifier it
	 * stays "Flow".
	 */
	static String createNameForModifier(boolean isNewModifier, boolean isMergeable, String nameOfEditorResults, int numberOfModifiers, int i) {
		String name = nameOfEditorResults;
		if (isNewModifier && numberOfModifiers > 1 && !isMergeable) {
			name += "_"+i;
		}
		return name;
	}

	/**
	 * For a mergeable modifier and a single-location result, the descriptor stored for that
	 * location is the original; in every other case the modifier's own descriptor is.
	 */
	private static ModifierDescriptor getOriginalDescriptor(Modifier modifier, EditorResult editorResult) {
		ModifierDescriptor originalCommittedDescriptor;
		if (modifier instanceof MergeableModifier && editorResult instanceof SingleLocationAttributeEditorResult) {
			Location location = ((SingleLocationAttributeEditorResult) editorResult).getLocation();
			originalCommittedDescriptor = ((MergeableModifier) modifier).getDescriptorForLocation(location);
		} else {
			originalCommittedDescriptor = modifier.getDescriptor();
		}
		return originalCommittedDescriptor;
	}

	/**
	 * Unlike saveOriginalDescriptor, the level-5 test comes first here: an existing committed
	 * descriptor is its own origin. Otherwise its recorded originating committed descriptor is
	 * used, or null; a null input gives null.
	 */
	public static ModifierDescriptor getDescriptorOriginalCommittedModifier(boolean isNewModifier, ModifierDescriptor originalCommittedDescriptor) {
		if (originalCommittedDescriptor == null) return null;
		if (!isNewModifier && originalCommittedDescriptor.getSynchLevel() == 5) {
			return originalCommittedDescriptor;
		}
		if (originalCommittedDescriptor.getDescriptorOriginatingCommittedModifier() != null) {
			return originalCommittedDescriptor.getDescriptorOriginatingCommittedModifier();
		}
		return null;
	}

	/**
	 * Used in stand-alone sessions to bring back deleted modifiers. Each invisible descriptor
	 * loses its replaced-by link, is made visible, and, unless committed (level 5), is marked as a
	 * session change (98). A blob change event is fired last.
	 */
	private static void restoreDeletedModifiersOnStandAlone(ModifierDescriptor[] modifierDescriptors, Runs runs) {
		ModifierDescriptor[] descriptorsToUpdate = new ModifierDescriptor[modifierDescriptors.length];
		for (int i = 0; i < descriptorsToUpdate.length; i++) {
			if (!modifierDescriptors[i].isVisible()) {
				descriptorsToUpdate[i] = modifierDescriptors[i];
				ModifierDescriptor.saveReplacedByModifierDescriptor(descriptorsToUpdate[i], null);
			}
		}

		// Slots for descriptors that were already visible stay null and are removed here, so only
		// revived descriptors are updated.
		descriptorsToUpdate = (ModifierDescriptor[]) ModifierDescriptor.clasz.removeNull(descriptorsToUpdate);
		try {
			runs.updateVisible(descriptorsToUpdate, true);
			Arrays.stream(descriptorsToUpdate).forEach((ModifierDescriptor npM) -> {
				// Failures setting the synch level are logged per descriptor and do not stop the
				// others or the change event.
				if (npM.getSynchLevel() == 5) return;
				try {
					runs.updateSynchLevel(new ModifierDescriptor[]{npM}, 98);
				} catch (DataStoreException e) {
					log.error(e);
					log.error("An error was thrown when trying to set the synch level of a modifier");
				}
			});
			runs.getTimeSeriesBlobs().fireChangeEvent(descriptorsToUpdate);
		} catch (DataStoreException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Priority equals the number of config files for parameter modifiers, or the number of time
	 * series sets for time series types with the apply-to button; everything else gets 1. Example:
	 * a parameter modifier applying to 3 config files gets priority 3.
	 */
	private static int determinePriority(RegionConfig regionConfig, Modifier modifier) {
		if (modifier instanceof DisplayParameterModifier) {
			DisplayParameterModifier displayParameterModifier = (DisplayParameterModifier) modifier;
			return displayParameterModifier.getModAppliesToConfigFiles().length;
		} else if (modifier instanceof DisplayTimeSeriesModifier) {
			DisplayTimeSeriesModifier displayTimeSeriesModifier = (DisplayTimeSeriesModifier) modifier;
			if (regionConfig.getModifierTypes().getModifierType(modifier.getModifierTypeId()).isEnableApplyToButton()) {
				return displayTimeSeriesModifier.getTimeSeriesSets().size();
			}
		}
		return 1;
	}


	//*** Retrieval ****
	public static ArrayList<Modifier> getParameterModifiers(DataStore dataStore, RegionConfig regionConfig,
	                                                  SegmentNode node, boolean showAll, ModifierDescriptor newMod,
	                                                  Map<ConfigFile, Locations> templateLocations) {

		// Collects display modifiers for every module parameter modifier on the config files of
		// the node's workflow tree. Hidden descriptors are skipped unless showAll is set or the
		// descriptor is newMod, and descriptors of unknown types are logged and skipped.
		ModuleParameterModifiers moduleParameterModifiers = dataStore.getRuns().getModuleParameterModifiers();

		ConfigFile[] configFiles;
		try {
			// Config file resolution errors are rethrown unchecked.
			configFiles = getModuleParametersConfigFilesForSegment(node, dataStore.getConfig(), regionConfig);
		} catch (DataStoreException e) {
			throw new RuntimeException(e);
		}
		RegionLocations regionLocations = regionConfig.getLocations();
		ArrayList<Modifier> displayModifiers = new ArrayList<>();


		for (ConfigFile f : configFiles) {
			//Retrieve modifiers for ConfigFile f
			ArrayList<ModuleParameterModifier> modifiers =
				(ArrayList<ModuleParameterModifier>) moduleParameterModifiers.get(f.getName(), templateLocations, regionConfig.getModifierTypes(), TaskRunDescriptor.NONE);

			for (ModuleParameterModifier modifier : modifiers) {
				ModifierDescriptor modifierDescriptor = modifier.getModifierDescriptor();

				// newMod is compared by reference, so a just-created hidden descriptor still shows
				// even when showAll is false.
				if (!showAll && !(modifierDescriptor == newMod) && !modifierDescriptor.isVisible()) continue;
				ModifierType modifierType = regionConfig.getModifierTypes().getModifierType(modifier.getModifierDescriptor().getModType());
				if (modifierType == null) {
					log.warn("Unknown modifier type " + modifier.getModifierDescriptor().getModType());
					continue;
				}
				// The display modifier is built before the duplicate check, so a descriptor
				// reached through a second config file is built again and then dropped.
				Modifier displayModifier = createDisplayParameterModifier(configFiles, regionLocations, f, modifier, modifierDescriptor, modifierType);

				//No double binding
				if (listContainsParameterMod(displayModifiers, modifier.getModifierDescriptor())) continue;

				displayModifiers.add(displayModifier);
			}
		}
		return displayModifiers;
	}

	/**
	 * Chooses the display form: a location-bound modifier becomes a DisplayParameterModifier for
	 * that location; otherwise multiple-model types get all their config files and the rest a
	 * single-file modifier.
	 */
	private static Modifier createDisplayParameterModifier(ConfigFile[] configFiles, RegionLocations regionLocations, ConfigFile f, ModuleParameterModifier modifier, ModifierDescriptor modifierDescriptor, ModifierType modifierType) {
		Modifier displayModifier;
		if (modifier.getLocationId() != null) {
			Location location = regionLocations.get(modifier.getLocationId());
			displayModifier = new DisplayParameterModifier(location, modifierDescriptor, modifierType, f, modifier.getConfigXml());
		} else {
			if (modifierType instanceof MultipleModelParameterModifierType) {
				// Config files are resolved by name against the segment's files, so files outside
				// the segment stay null in the result.
				ConfigFile[] originalConfigFiles = getConfigFiles(modifier, configFiles);
				displayModifier = new DisplayParameterMultipleModelModifier(modifier.getModifierDescriptor(), modifierType, originalConfigFiles, modifier.getConfigXmls());
			} else {
				displayModifier = createDisplayParameterModifier(f, modifier, modifierType);
			}
		}
		return displayModifier;
	}

	/**
	 * Same as the full overload without creating a descriptive fallback, so an unresolvable
	 * descriptor yields null.
	 */
	public static Modifier recreateModifierFromDescriptor(ModifierDescriptor modifierDescriptor, DataStore dataStore, RegionConfig regionConfig, ModifierType modifierType, boolean showAll, long startHistoryTime, FastDateFormat fastDateFormat  )  throws DataStoreException{
		return recreateModifierFromDescriptor(modifierDescriptor, dataStore, regionConfig, modifierType, showAll, false, startHistoryTime, fastDateFormat);
	}

	/**
	 * Rebuilds a display modifier from a stored descriptor by trying, in order, module parameter
	 * content, attribute modifiers and time series modifiers; the first kind found decides the
	 * result. When none matches, a descriptive modifier is returned only if requested.
	 */
	public static Modifier recreateModifierFromDescriptor(ModifierDescriptor modifierDescriptor, DataStore dataStore, RegionConfig regionConfig, ModifierType modifierType, boolean showAll, boolean createDescriptiveModifier, long startHistoryTime, FastDateFormat fastDateFormat  )  throws DataStoreException{
		ModuleParameterModifiers moduleParameterModifiers = dataStore.getRuns().getModuleParameterModifiers();
		ModuleParameterModifier moduleParameterModifier = moduleParameterModifiers.get(modifierDescriptor);

		if (moduleParameterModifier != null) {

			String[] configFileNames = moduleParameterModifier.getConfigFileNames();
			ArrayList<ConfigFile> configFiles = new ArrayList<>(configFileNames.length);
			for (String name : configFileNames) {
				ModuleInstanceDescriptors descriptors = regionConfig.getModuleInstanceDescriptors();
				ModuleInstanceDescriptor descriptor = descriptors.get(name);
				// A config file name without a module instance descriptor is logged and skipped;
				// the other names are still used.
				if (descriptor == null) {
					ModifierDescriptor md = moduleParameterModifier.getModifierDescriptor();
					log.warn("moduleParameterModifier type " + md.getModType() + "   id=" + md.getModifierId()
					         + "   name=" + md.getName() + " :  cannot find moduleInstanceDescriptor for ConfigFile name " + name);
				} else {
					configFiles.add(dataStore.getConfig().getModuleParFiles().getActive(descriptor));
				}
			}

			// A parameter modifier whose config files cannot be resolved at all gives null rather
			// than a modifier with no files.
			if (configFiles.isEmpty()) return null;

			if (modifierType instanceof MultipleModelParameterModifierType) {
				return new DisplayParameterMultipleModelModifier(modifierDescriptor, modifierType, ConfigFile.clasz.newArrayFrom(configFiles), moduleParameterModifier.getConfigXmls());
			}
			// Single-file parameter modifiers use only the first resolved config file.
			return createDisplayParameterModifier(configFiles.get(0), moduleParameterModifier, modifierType);
		}

		AttributeModifier[] attributeModifiers = dataStore.getRuns().getAttributeModifiers().get(modifierDescriptor);
		// Attribute modifiers are wrapped with every modifiable location group configured for the
		// type.
		if (attributeModifiers.length > 0) {

			// there may be multiple modifiable locations for one modifierType
			HashMap<String, Locations> modifiableLocations = getModifiableLocations(modifierType);

			return createLocationAttributeModifier(
				modifierDescriptor, modifierType, new ModifiableLocations(modifiableLocations), Arrays.asList(attributeModifiers), regionConfig, fastDateFormat);
		}

		TimeSeriesView timeSeriesView = dataStore.createTimeSeriesView(regionConfig, startHistoryTime);
		TimeSeriesSets timeSeriesSets = timeSeriesView.getAllTimeSeriesSetsForModifierDescriptor(modifierDescriptor);

		ArrayList<Modifier> timeSeriesModifiers = getTimeSeriesModifiers(timeSeriesSets, dataStore, regionConfig, true, modifierDescriptor, showAll, startHistoryTime);
		// The time series path rebuilds all modifiers on the descriptor's sets and returns the one
		// whose descriptor is fastEquals to the requested one.
		for (Modifier existingModifier: timeSeriesModifiers) {
			if (existingModifier.getDescriptor().fastEquals(modifierDescriptor)) return existingModifier;
		}

		if (!createDescriptiveModifier) return null;
		return new DisplayDescriptiveModifier(modifierDescriptor, modifierType);
	}

	/**
	 * Returns modifiable locations per location group name for location attribute types; any other
	 * type gives an empty map.
	 */
	public static HashMap<String, Locations> getModifiableLocations(ModifierType modifierType) {
		//Create container for modifiable Locations
		HashMap<String, Locations> modifiableLocationsByGroup = new HashMap<>();

		//Check whether modifierType belongs to LocationAttributeModifierType
		if (modifierType instanceof LocationAttributeModifierType) {
			//Retrieve the modifierTypeConfig for the different locationGroups
			LocationAttributeModifierConfig modifierTypeConfig = ((LocationAttributeModifierType) modifierType).getModifierTypeConfig();

			//Loop over modifiable locations
			for (String locationGroupName: modifierTypeConfig.getGroupNames()) {
				modifiableLocationsByGroup.put(locationGroupName, modifierTypeConfig.getLocations(locationGroupName));
			}
		}
		return modifiableLocationsByGroup;
	}

	/**
	 * Wraps a stored module parameter modifier with one config file and records the names of every
	 * file it applies to.
	 */
	private static Modifier createDisplayParameterModifier(ConfigFile configFile, ModuleParameterModifier moduleParameterModifier, ModifierType modifierType) {
		DisplayParameterModifier displayModifier = new DisplayParameterModifier(
			moduleParameterModifier.getModifierDescriptor(), modifierType, configFile, moduleParameterModifier.getConfigXml()
			);
		displayModifier.setModAppliesToConfigFiles(moduleParameterModifier.getConfigFileNames());
		return displayModifier;
	}

	/**
	 * The result has one slot per config file name of the modifier, in the same order. A name with
	 * no match among configFiles leaves a null slot, and when several files share a name the last
	 * one wins.
	 */
	private static ConfigFile[] getConfigFiles(ModuleParameterModifier multipleModelParameterModifier, ConfigFile[] configFiles) {
		ConfigFile[] originalConfigFiles = new ConfigFile[multipleModelParameterModifier.getConfigFileNames().length];
		for (int i = 0; i < originalConfigFiles.length; i++) {
			for (ConfigFile configFile : configFiles) {
				if (TextUtils.equals(configFile.getName(), multipleModelParameterModifier.getConfigFileNames()[i])) {
					originalConfigFiles[i] = configFile;
				}
			}
		}
		return originalConfigFiles;
	}

	/**
	 * This method removes modifiers whose modifierType is unknown, not enabled for the workflow of the node
	 * or not visible for the node.
	 */
	private static ArrayList<Modifier> filterDisabledModifierTypes(ArrayList<Modifier> multipleModifiersList, SegmentNode node,
	                                                      ModifierTypes modifierTypes) {
		// Without a workflow no modifier groups are enabled or disabled, so the list is returned
		// unchanged.
		WorkflowDescriptor workflowDescriptor = node.getWorkflowDescriptor();
		if (workflowDescriptor == WorkflowDescriptor.NONE) return multipleModifiersList;

		List<String> enabledGroups = workflowDescriptor.getEnabledModifierGroups();
		Set<String> enabledModifiersIds = modifierTypes.enabledModifiersIds(enabledGroups);

		ArrayList<Modifier> result = new ArrayList<>();
		for (Modifier modifier : multipleModifiersList) {
			String modifierTypeId = modifier.getModifierTypeId();
			ModifierType modifierType = modifierTypes.getModifierType(modifierTypeId);
			if (modifierType == null) continue;
			if (!enabledModifiersIds.contains(modifierTypeId)) continue;
			if (!node.isModifierVisible(modifierType)) continue;
			result.add(modifier);
		}
		return result;
	}

	/**
	 * Convenience overload: no config-file map, showAll false, no new modifier and an empty
	 * template-location map.
	 */
	public static Modifier[] retrieveModifiersForTopologyNode(
			SegmentNode node, DataStore dataStore, RegionConfig regionConfig,
			Map<String, TimeSeriesSets> modifiableTimeSeriesSetsByGroup,
			Map<ModifierType, ModifiableLocations> modifiableLocationsByGroup,
			boolean isDisplayUnits, long startHistoryTime, FastDateFormat fastDateFormat) throws DataStoreException {

		return retrieveModifiersForTopologyNode(node, dataStore, regionConfig, null, modifiableTimeSeriesSetsByGroup,
		                                        modifiableLocationsByGroup, false, ModifierDescriptor.NONE,
		                                        isDisplayUnits, new HashedMap<>(), startHistoryTime, fastDateFormat);
	}

	/**
	 * Same as the previous overload but with caller-supplied template locations.
	 */
	public static Modifier[] retrieveModifiersForTopologyNode(
			SegmentNode node, DataStore dataStore, RegionConfig regionConfig,
			Map<String, TimeSeriesSets> modifiableTimeSeriesSetsByGroup,
			Map<ModifierType, ModifiableLocations> modifiableLocationsByGroup,
			boolean isDisplayUnits,
			Map<ConfigFile, Locations> templateLocations,
			long startHistoryTime, FastDateFormat fastDateFormat)  throws DataStoreException{

		return retrieveModifiersForTopologyNode(node, dataStore, regionConfig, null, modifiableTimeSeriesSetsByGroup,
		                                        modifiableLocationsByGroup, false, ModifierDescriptor.NONE, isDisplayUnits,
		                                        templateLocations, startHistoryTime, fastDateFormat);
	}

	/**
	 * Returns the locations, at viewTime, of the committed sets that share parameters with the
	 * sets the modifier's original arrays are read from.
	 */
	public static Locations getLocations(long viewTime, DisplayTimeSeriesModifier modifier, TimeSeriesSets oldCommittedSets) {
		TimeSeriesSets readSets = determineTimeSeriesSetsToReadOriginalArrays(modifier, oldCommittedSets, viewTime);
		return getTimeSeriesSets(oldCommittedSets, readSets.getParameters()).getLocations(viewTime);
	}

	/**
	 * Parameter.NONE means no parameter filter, so the sets are returned as they are; null sets
	 * give an empty collection.
	 */
	public static TimeSeriesSets getTimeSeriesSets(TimeSeriesSets sets, Parameters parameters) {
		if (parameters == Parameter.NONE) {
			return sets;
		}
		TimeSeriesSets timeSeriesSets;

		if (sets != null) {
			timeSeriesSets = sets.extractSubSets(parameters);
		} else {
			timeSeriesSets = new TimeSeriesSets(new ArrayList<>(0));
		}
		return timeSeriesSets;
	}

	/**
	 * Finds the sets in allTimeSeries that match one single-location set on parameter, aggregation
	 * period, qualifiers, location membership and time step, plus module instance when the set has
	 * one.
	 */
	private static Set<TimeSeriesSet> getMatchingSet(TimeSeriesSets allTimeSeries, TimeSeriesSet timeSeriesSet) {
		Set<TimeSeriesSet> timeSeriesSetSet = new HashSet<>();
		for (int i = 0; i < allTimeSeries.size(); i++) {
			TimeSeriesSet currentSet = allTimeSeries.get(i);
			// The set must have exactly one location; the check sits inside the loop, so an empty
			// allTimeSeries never triggers it.
			if (timeSeriesSet.getLocations(Period.ANY_TIME).size() != 1) {
				throw new RuntimeException("only 1 location allowed");
			}
			Location location = timeSeriesSet.getLocations(Period.ANY_TIME).getFirst();
			// When the set names a module instance it must be exactly one, and candidates must
			// include it; a set without module instances matches any instance.
			if (timeSeriesSet.getModuleInstanceDescriptors() != ModuleInstanceDescriptor.NONE) {
				if (timeSeriesSet.getModuleInstanceDescriptors().size() != 1) {
					throw new RuntimeException("only 1 descriptor allowed");
				}
				ModuleInstanceDescriptor moduleInstanceDescriptor = timeSeriesSet.getModuleInstanceDescriptors().get(0);
				if (!currentSet.getModuleInstanceDescriptors().contains(moduleInstanceDescriptor)) continue;
			}
			if (timeSeriesSet.getParameter().fastEquals(currentSet.getParameter()) && timeSeriesSet.getAggregationPeriod().equals(currentSet.getAggregationPeriod()) &&
				    timeSeriesSet.getQualifierSet().fastEquals(currentSet.getQualifierSet()) &&
				    currentSet.getLocations(Period.ANY_TIME).contains(location) &&
				    timeSeriesSet.getTimeStep().equals(currentSet.getTimeStep())) {
				timeSeriesSetSet.add(currentSet);
			}
		}
		return timeSeriesSetSet;
	}

	/**
	 * Picks the sets whose original arrays are read for a time series modifier. Committed sets are
	 * first split per location of the modifier. Multi-instance editor types fill in sets from the
	 * view, new or per-ensemble-member modifiers use their own sets, and anything else uses the
	 * committed sets matching each of the modifier's sets.
	 */
	public static TimeSeriesSets determineTimeSeriesSetsToReadOriginalArrays(
		DisplayTimeSeriesModifier modifier, TimeSeriesSets oldCommittedSets, long viewTime) {
		oldCommittedSets = oldCommittedSets
			                  .createTimeSeriesSetPerLocation(modifier.getTimeSeriesSets().getLocations(viewTime), viewTime);

		if (modifier.getModifierEditorType().hasMultipleModuleInstances()) {
			return addMissingTimeSeriesSets(modifier.getTimeSeriesSets(), oldCommittedSets, viewTime);
		}
		boolean isEnsembleModifier = modifier.getModifierEditorType() instanceof TimeSeriesModifierEditorType &&
			                             ((TimeSeriesModifierEditorType) modifier.getModifierEditorType()).isPerEnsembleMember();
		if (modifier.isNewModifier() || isEnsembleModifier) {
			return modifier.getTimeSeriesSets();
		}
		Set<TimeSeriesSet> found = new HashSet<>();

		for (int i = 0; i < modifier.getTimeSeriesSets().size(); i++) {
			found.addAll(getMatchingSet(oldCommittedSets, modifier.getTimeSeriesSets().get(i)));
		}
		return new TimeSeriesSets(found);
	}

	/**
	 * Main retrieval for a topology node: time series, module parameter and location attribute
	 * modifiers are gathered in that order, filtered to types enabled and visible for the node,
	 * sorted newest first and marked as not new.
	 */
	public static Modifier[] retrieveModifiersForTopologyNode(
			SegmentNode node, DataStore dataStore, RegionConfig regionConfig,
			Map<String, List<ConfigFile>> modifiableConfigFile,
			Map<String, TimeSeriesSets> modifiableTimeSeriesSetsByGroup,
			Map<ModifierType, ModifiableLocations> modifiableLocationsByGroup,
			boolean showAll, ModifierDescriptor newMod, boolean isDisplayUnits,
			Map<ConfigFile, Locations> templateLocations, long startHistoryTime, FastDateFormat fastDateFormat)  throws DataStoreException{

		// The NONE node has no modifiers, and an empty array is returned without touching the
		// store.
		if (node == SegmentNode.NONE) {
			return (Modifier[]) Modifier.clasz.emptyArray();
		}
		ArrayList<Modifier> multipleModifiersList = getTimeSeriesModifiers(dataStore, regionConfig, modifiableTimeSeriesSetsByGroup, showAll, newMod, isDisplayUnits, startHistoryTime);
		multipleModifiersList.addAll(getParameterModifiers(dataStore, regionConfig, node, showAll, newMod, templateLocations));
		multipleModifiersList.addAll(getLocationAttributeModifiers(dataStore, regionConfig, modifiableConfigFile, modifiableLocationsByGroup, showAll, newMod, templateLocations, fastDateFormat));

		multipleModifiersList = filterDisabledModifierTypes(multipleModifiersList, node, regionConfig.getModifierTypes());

		Modifier[] modifiers = multipleModifiersList.toArray(new Modifier[multipleModifiersList.size()]);
		// Sorting happens after filtering, so the display order covers all three kinds of modifier
		// together.
		Arrays.sort(modifiers, Modifier::newToOldComparator);

		// Clearing the new flag marks every loaded modifier as existing, which later affects
		// naming and change detection on save.
		for (Modifier mo : modifiers) mo.setNewModifier(false);
		return modifiers;

	}

	/**
	 * Location-attribute-only retrieval: no time series or parameter modifiers and no filtering by
	 * enabled types, but the same sort and new-flag reset.
	 */
	public static Modifier[] retrieveLocationAttributeModifiers(
			DataStore dataStore, RegionConfig regionConfig,
			Map<String, List<ConfigFile>> modifiableConfigFile,
			Map<ModifierType, ModifiableLocations> modifiableLocationsByGroup,
			boolean unimportantFlag, ModifierDescriptor newMod, Map<ConfigFile, Locations> templateLocations,
			FastDateFormat fastDateFormat) {

		ArrayList<Modifier> multipleModifiersList = getLocationAttributeModifiers(dataStore, regionConfig, modifiableConfigFile, modifiableLocationsByGroup, unimportantFlag, newMod, templateLocations, fastDateFormat);

		Modifier[] modifiers = multipleModifiersList.toArray(new Modifier[multipleModifiersList.size()]);
		Arrays.sort(modifiers, Modifier::newToOldComparator);

		for (Modifier mo : modifiers) mo.setNewModifier(false);
		return modifiers;

	}

	/**
	 * The map is keyed by modifier type id, and each entry's sets are scanned only for modifiers
	 * of that type.
	 */
	public static ArrayList<Modifier> getTimeSeriesModifiers(DataStore dataStore, RegionConfig regionConfig, Map<String, TimeSeriesSets> modifiableSets,
	                                                   boolean showAll, ModifierDescriptor newMod, boolean isDisplayUnits, long startHistoryTime) throws DataStoreException{

		ArrayList<Modifier> multipleModifiersList = new ArrayList<>();
		for (Map.Entry<String, TimeSeriesSets> entry : modifiableSets.entrySet()) {
			multipleModifiersList.addAll(
				getTimeSeriesModifiers(entry.getValue(), dataStore, regionConfig, showAll, newMod, isDisplayUnits,
				                       startHistoryTime, regionConfig.getModifierTypes().getModifierType(entry.getKey())));

		}
		return multipleModifiersList;
	}

	/**
	 * Builds a display modifier straight from stored data without modifiable-location context.
	 * Attribute modifiers win; otherwise time series modifiers are gathered from a view at
	 * startHistoryTime. null is returned when neither exists or the type is unknown.
	 */
	public static Modifier getModifier(
		ModifierDescriptor modifierDescriptor, DataStore dataStore,
		RegionConfig regionConfig, long startHistoryTime, FastDateFormat fastDateFormat) {

		AttributeModifier[] attributeModifiers = dataStore.getRuns().getAttributeModifiers().get(modifierDescriptor);
		if (attributeModifiers.length > 0) {
			ModifierType modifierType = regionConfig.getModifierTypes().getModifierType(modifierDescriptor.getModType());
			DisplayLocationAttributeModifier displayLocationAttributeModifier = new DisplayLocationAttributeModifier(
				modifierDescriptor, modifierType, regionConfig.getAttributeDefs(), fastDateFormat);
			Map<CompoundKey<Location, AttributeDef>, Object> modifiedAttributes = new HashMap<>();
			AttributeDefs attributeDefs = regionConfig.getAttributeDefs();

			for (AttributeModifier attributeModifier: attributeModifiers) {
				Location location = regionConfig.getLocations().get(attributeModifier.getLocationId());
				AttributeDef attributeDef = attributeDefs.get(attributeModifier.getAttributeId());
				CompoundKey<Location, AttributeDef> key = new CompoundKey<>(location, attributeDef);
				// The value kind is chosen per modifier: text when non-null, else the number when
				// it is not NaN, else the boolean value.
				if (attributeModifier.getText() != null) {
					modifiedAttributes.put(key, attributeModifier.getText());
				} else if (!Double.isNaN(attributeModifier.getNumber())) {
					modifiedAttributes.put(key, attributeModifier.getNumber());
				} else {
					modifiedAttributes.put(key, attributeModifier.getBoolean());
				}
			}
			displayLocationAttributeModifier.setModifiedAttributes(modifiedAttributes);
			return displayLocationAttributeModifier;
		}
		TimeSeriesView timeSeriesView;
		try {
			timeSeriesView = dataStore.createTimeSeriesView(regionConfig, startHistoryTime);
		} catch (DataStoreException e) {
			throw new RuntimeException(e);
		}

		MultiHashMap<TimeSeriesSet, Box<EnsembleMember, TimeSeriesModifier>> modifiers;
		try {
			modifiers = timeSeriesView.getTimeSeriesModifiers(modifierDescriptor);
		} catch (DataStoreException e) {
			throw new RuntimeException(e);
		}
		// Each (set, ensemble member) pair adds one modifier and repeats its set, so the two lists
		// stay index-aligned; the ensemble member itself is not kept.
		if (modifiers != null) {
			ArrayList<TimeSeriesModifier> timeSeriesModifiersList = new ArrayList<>();
			ArrayList<TimeSeriesSet> timeSeriesSetsList = new ArrayList<>();
			modifiers.keySet().forEach(timeSeriesSet -> {
					modifiers.iterator(timeSeriesSet).forEachRemaining(ensembleMemberTimeSeriesModifierBox -> {
						timeSeriesModifiersList.add(ensembleMemberTimeSeriesModifierBox.getObject1());
						timeSeriesSetsList.add(timeSeriesSet);
					});
				});
			ModifierType modifierType = regionConfig.getModifierTypes().getModifierType(modifierDescriptor.getModType());
			if (modifierType == null) {
				return null;
			}

			TimeSeriesModifier[] timeSeriesModifiers = timeSeriesModifiersList.toArray(new TimeSeriesModifier[timeSeriesModifiersList.size()]);
			return new DisplayTimeSeriesModifier(
				modifierDescriptor, modifierType, timeSeriesModifiers, new TimeSeriesSets(timeSeriesSetsList.toArray(new TimeSeriesSet[timeSeriesSetsList.size()])));
		}
		return null;
	}

	/**
	 * Gathers attribute modifiers on every modifiable and template location, groups them per
	 * descriptor and turns each group into a display modifier through the type-specific helpers.
	 */
	private static ArrayList<Modifier> getLocationAttributeModifiers(
			DataStore dataStore, RegionConfig regionConfig,
			Map<String, List<ConfigFile>> modifiableConfigFile,
			Map<ModifierType, ModifiableLocations> modifiableLocationsByGroup,
			boolean unimportantFlag, ModifierDescriptor newMod, Map<ConfigFile, Locations> templateLocations, FastDateFormat fastDateFormat) {

		Set<AttributeModifier> allAttributeModifiers = new HashSet<>();
		// *** First get all relevant LocationAttribute modifiers
		for (ModifiableLocations modifiableLocations: modifiableLocationsByGroup.values()) {
			allAttributeModifiers.addAll(Arrays.asList(dataStore.getRuns().getAttributeModifiers().get(modifiableLocations.getLocations())));
		}
		// Template locations of module parameter config files are scanned too, for multiple-model
		// and change-ordinates types.
		templateLocations.values().forEach(locations -> allAttributeModifiers.addAll(Arrays.asList(dataStore.getRuns().getAttributeModifiers().get(locations))));
		Map<ModifierDescriptor, List<AttributeModifier>> groupedAttributeModifiersRaw = new HashMap<>();
		ModifierTypes modifierTypes = regionConfig.getModifierTypes();

		for (AttributeModifier modifier: allAttributeModifiers) {
			ModifierDescriptor modifierDescriptor = modifier.getModifierDescriptor();
			// Hidden descriptors are dropped unless the flag is set or the descriptor is newMod by
			// reference.
			if (!unimportantFlag && !(modifierDescriptor == newMod) && !modifierDescriptor.isVisible()) continue;
			// A descriptor met for the first time gets a new list; later modifiers append to it.
			ArrayList<AttributeModifier> list = groupedAttributeModifiersRaw.containsKey(modifierDescriptor)
			                                    ? (ArrayList<AttributeModifier>) groupedAttributeModifiersRaw.get(
					modifierDescriptor)
			                                    : new ArrayList<>();

			list.add(modifier);
			groupedAttributeModifiersRaw.put(modifierDescriptor, list);
		}

		// *** Create modifiers
		ArrayList<Modifier> allLocationAttributeModifiers = new ArrayList<>();
		for (Map.Entry<ModifierDescriptor, List<AttributeModifier>> modifierDescriptorAttributeModifiersEntry: groupedAttributeModifiersRaw.entrySet()) {
			ModifierDescriptor modifierDescriptor = modifierDescriptorAttributeModifiersEntry.getKey();
			String modifierTypeId = modifierDescriptor.getModType();
			ModifierType modifierType = modifierTypes.getModifierType(modifierTypeId);
			List<AttributeModifier> attributeModifiers = modifierDescriptorAttributeModifiersEntry.getValue();

			// A descriptor whose type is missing from the configuration is logged and left out
			// rather than failing the whole load.
			if (modifierType == null) {
				log.info("Could not find modifierType " + modifierTypeId + " for modifier:" + modifierDescriptor.getName() + ", this modifier will not be loaded");
				continue;
			}

			// Each helper handles one family of types; true from a helper means the descriptor is
			// dropped, false lets the next helper test its own type.
			if (addLocationAttributeModifier(regionConfig, modifiableLocationsByGroup, allLocationAttributeModifiers,
			                                 modifierDescriptor, modifierType, attributeModifiers, fastDateFormat)) continue;

			if (addMultipleModelModifier(dataStore, modifiableConfigFile, templateLocations,
			                             allLocationAttributeModifiers,modifierDescriptor, modifierTypeId, modifierType)) continue;

			addChangeOrdinatesModifier(templateLocations, regionConfig, modifiableConfigFile, allLocationAttributeModifiers,
			                           modifierDescriptor, modifierTypeId, modifierType, attributeModifiers);
		}

		return allLocationAttributeModifiers;
	}

	/**
	 * Builds a display parameter modifier for a change-ordinates type. All attribute modifiers
	 * must share one template location, and the modifier is added only when a modifiable config
	 * file of the type lists that location among its template locations; when several do, the last
	 * one found wins.
	 */
	private static void addChangeOrdinatesModifier(Map<ConfigFile, Locations> templateLocations, RegionConfig regionConfig,
	                                     Map<String, List<ConfigFile>> modifiableConfigFile, ArrayList<Modifier> allLocationAttributeModifiers,
	                                     ModifierDescriptor modifierDescriptor, String modifierTypeId, ModifierType modifierType,
	                                     List<AttributeModifier> attributeModifiers) {
		if (modifierType instanceof ChangeOrdinatesModifierType) {
			Location templateLocation = determineTemplateLocation(attributeModifiers, regionConfig);
			List<ConfigFile> modifiableConfigFiles = modifiableConfigFile.get(modifierTypeId);
			if (modifiableConfigFiles == null) {
				return;
			}
			ConfigFile selectedConfigFile = null;
			for (Map.Entry<ConfigFile, Locations> locationsEntry : templateLocations.entrySet()) {
				if (modifiableConfigFiles.contains(locationsEntry.getKey())) {
					if (locationsEntry.getValue().contains(templateLocation)) {
						selectedConfigFile = locationsEntry.getKey();
					}
				}
			}

			Modifier modifier = new DisplayParameterModifier(templateLocation, modifierDescriptor, modifierType, selectedConfigFile, null, attributeModifiers);
			if (selectedConfigFile == null) {
				return;
			}
			((DisplayParameterModifier)modifier).setModAppliesToConfigFiles(new String[]{selectedConfigFile.getName()});
			allLocationAttributeModifiers.add(modifier);
		}
	}
	/**
	 * Builds a multiple-model modifier when its attribute modifiers touch at least one template
	 * location of the type's modifiable config files. It returns true only when the type has no
	 * modifiable config files; in every other case, including after adding, it returns false.
	 */
	private static boolean addMultipleModelModifier(
		DataStore dataStore,
		Map<String, List<ConfigFile>> modifiableConfigFile, Map<ConfigFile, Locations> templateLocations,
		ArrayList<Modifier> allLocationAttributeModifiers,
		ModifierDescriptor modifierDescriptor, String modifierTypeId, ModifierType modifierType) {
		if (modifierType instanceof MultipleModelParameterModifierType) {

			List<ConfigFile> modifiableConfigFiles = modifiableConfigFile.get(modifierTypeId);
			if (modifiableConfigFiles == null) return true;

			Map<ConfigFile, Locations> modifiableLocationsByConfigFile = new HashMap<>();
			for (ConfigFile configFile : modifiableConfigFiles) {
				Locations templateLocationsList = templateLocations.get(configFile);

				ArrayList<Location> list = new ArrayList<>();
				for (int i = 0; i < templateLocationsList.size(); i++) {
					list.add(templateLocationsList.get(i));
				}

				// Non-null only when the same config file appears twice in the list; its locations
				// are then merged with the ones already stored.
				Locations existingModifiableLocationsList = modifiableLocationsByConfigFile.get(configFile);
				if (existingModifiableLocationsList != null) {
					for (int i = 0; i < existingModifiableLocationsList.size(); i++) {
						list.add(existingModifiableLocationsList.get(i));
					}
				}
				modifiableLocationsByConfigFile.put(configFile, LocationUtils.asList(list).getSorted());
			}

			AttributeModifier[] attributeModifiers = dataStore.getRuns().getAttributeModifiers().get(modifierDescriptor);
			// Location ids of the descriptor's attribute modifiers, read afresh from the store,
			// decide whether any template location is actually modified.
			Set<String> locations = Arrays.stream(attributeModifiers)
			                              .map(AttributeModifier::getLocationId)
			                              .collect(Collectors.toUnmodifiableSet());

			ArrayBuilder<Location> validModifiableLocationsByConfigFile = Location.clasz.newArrayBuilder();
			modifiableLocationsByConfigFile.values().forEach(modifiableTemplateLocations
			                                                 -> modifiableTemplateLocations.
					forEachWhere(location -> locations.contains(location.getId()), validModifiableLocationsByConfigFile::add));

			// No modified template location means nothing is added for this descriptor.
			if(validModifiableLocationsByConfigFile.isEmpty()) return false;

			allLocationAttributeModifiers.add(
				new DisplayParameterMultipleModelModifier(modifierDescriptor, modifierType, attributeModifiers, modifiableLocationsByConfigFile, modifiableConfigFiles.toArray(new ConfigFile[modifiableConfigFiles.size()])));
		}
		return false;
	}

	/**
	 * Location attribute and shift date-time types are wrapped with their modifiable locations.
	 * True means the descriptor is dropped: no modifiable locations for the type, or none of its
	 * attribute modifiers lies on them.
	 */
	private static boolean addLocationAttributeModifier(RegionConfig regionConfig, Map<ModifierType, ModifiableLocations> modifiableLocationsByGroup,
	                                          ArrayList<Modifier> allLocationAttributeModifiers, ModifierDescriptor modifierDescriptor,
	                                          ModifierType modifierType, List<AttributeModifier> attributeModifiers,
	                                          FastDateFormat fastDateFormat) {
		if (modifierType instanceof LocationAttributeModifierType || modifierType instanceof ShiftDateTimeModifierType) {

			ModifiableLocations modifiableLocationsForGroupNames = modifiableLocationsByGroup.get(modifierType);
			if (modifiableLocationsForGroupNames == null) {
				return true;
			}

			List<AttributeModifier> attModifiersForModLocations = getAttributeModifiersForModifiableLocation(regionConfig.getLocations(), modifiableLocationsForGroupNames, attributeModifiers);
			if (attModifiersForModLocations.isEmpty()) return true;
			allLocationAttributeModifiers.add(createLocationAttributeModifier(modifierDescriptor, modifierType, modifiableLocationsForGroupNames, attModifiersForModLocations, regionConfig, fastDateFormat));
		}
		return false;
	}

	/**
	 * Keeps only attribute modifiers whose location, looked up by id, is in the modifiable set;
	 * input order is preserved.
	 */
	private static List<AttributeModifier> getAttributeModifiersForModifiableLocation(
		RegionLocations locations, ModifiableLocations modifiableLocations, List<AttributeModifier> attributeModifiers) {
		List<AttributeModifier> attributeModForModLocations = new ArrayList<>(attributeModifiers.size());
		for (AttributeModifier modifier : attributeModifiers) {
			if (modifiableLocations.contains(locations.get(modifier.getLocationId()))) {
				attributeModForModLocations.add(modifier);
			}
		}
		return attributeModForModLocations;
	}

	/**
	 * The modifier can be linked with multiple files/locations, this method determines the template location for the
	 * modifiers.
	 */
	private static Location determineTemplateLocation(List<AttributeModifier> attributeModifiers, RegionConfig regionConfig) {
		// Every attribute modifier must point at the same location id, otherwise loading fails;
		// with an empty list the id stays null.
		String locationId = null;
		for (AttributeModifier attributeModifier : attributeModifiers) {
			if (locationId != null && !attributeModifier.getLocationId().equals(locationId)) {
				throw new RuntimeException("All modifiers should be applied to the same location");
			}
			locationId = attributeModifier.getLocationId();
		}
		Location templateLocation = regionConfig.getLocations().get(locationId);
		if (templateLocation == null) {
			throw new RuntimeException(locationId+" does not exists");
		}
		return templateLocation;
	}

	/**
	 * Location attribute types get a mergeable display modifier bound to their modifiable
	 * locations; any other type reaching here gets the non-mergeable variant without them.
	 */
	private static Modifier createLocationAttributeModifier(
		ModifierDescriptor modifierDescriptor,
		ModifierType modifierTypeId,
		ModifiableLocations modifiableLocationsForModGroup,
		List<AttributeModifier> attributeModifiers,
		RegionConfig regionConfig,
		FastDateFormat fastDateFormat) {

		Map<CompoundKey<Location, AttributeDef>, Object> modifiedAttributes = getModifiedAttributesForAttributeModifiers(attributeModifiers, regionConfig);

		if (modifierTypeId instanceof LocationAttributeModifierType) {
			DisplayLocationAttributeModifier displayLocationAttributeModifier =
				new DisplayLocationAttributeModifier(modifierDescriptor, modifierTypeId, modifiableLocationsForModGroup,
				                                     regionConfig.getAttributeDefs(), fastDateFormat);

			displayLocationAttributeModifier.setModifiedAttributes(modifiedAttributes);
			return displayLocationAttributeModifier;
		}

		DisplayNonMergableLocationAttributeModifier displayNonMergableLocationAttributeModifier =
			new DisplayNonMergableLocationAttributeModifier(modifierDescriptor, modifierTypeId, regionConfig.getAttributeDefs(), fastDateFormat);

		displayNonMergableLocationAttributeModifier.setModifiedAttributes(modifiedAttributes);

		return displayNonMergableLocationAttributeModifier;
	}

	private static Map<CompoundKey<Location, AttributeDef>, Object> getModifiedAttributesForAttributeModifiers(
		List<AttributeModifier> attributeModifiers, RegionConfig regionConfig) {
		// A LinkedHashMap keeps the attribute modifiers' order; entries whose location or
		// attribute definition no longer exists are skipped.
		LinkedHashMap<CompoundKey<Location, AttributeDef>, Object> modifiedAttributes = new LinkedHashMap<>();

		RegionLocations regionLocations = regionConfig.getLocations();
		AttributeDefs attributeDefs = regionConfig.getAttributeDefs();

		for (AttributeModifier attributeModifier: attributeModifiers) {
			Location location = regionLocations.get(attributeModifier.getLocationId());
			if (location == null) continue;
			AttributeDef attributeDef = attributeDefs.get(attributeModifier.getAttributeId());
			if (attributeDef == null) continue;
			addModifiedAttribute(modifiedAttributes, attributeModifier, location, attributeDef);

		}

		return modifiedAttributes;
	}

	/**
	 * Stores the value matching the attribute definition's type under the (location, definition)
	 * key; a later modifier for the same key overwrites an earlier one.
	 */
	private static void addModifiedAttribute(
		Map<CompoundKey<Location, AttributeDef>, Object> modifiedAttributes,
		AttributeModifier attributeModifier,
		Location location,
		AttributeDef attributeDef) {

		CompoundKey<Location, AttributeDef> key = new CompoundKey<>(location, attributeDef);
		switch (attributeDef.getType()) {
		case TEXT:
			modifiedAttributes.put(key, attributeModifier.getText());
			break;
		case NUMBER:
			modifiedAttributes.put(key, attributeModifier.getNumber());
			break;
		case BOOLEAN:
			modifiedAttributes.put(key, attributeModifier.getBoolean());
			break;
		case DATETIME:
			modifiedAttributes.put(key, attributeModifier.getDateTime());
			break;
		default:
			break;
		}
	}

	/**
	 * Returns true if one of the given config files is also present in affectedConfigFiles.
	 * @param configFiles     list with configFiles linked to a specific modifier type
	 * @param affectedConfigFiles names of the config files the modifier applies to
	 */
	private static boolean isModified(List<ConfigFile> configFiles, String[] affectedConfigFiles) {
		// Stops at the first config file whose name is in the affected list.
		for (ConfigFile configFile : configFiles) {
			if (StringArrayUtils.contains(affectedConfigFiles, configFile.getName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A modifier type without configured filters contributes no sets, as opposed to all sets.
	 */
	private static TimeSeriesSets filterTimeSeriesSetsPlot(Map<ModifierType, TimeSeriesFilters> modifierTypeFilters
		, TimeSeriesSets timeSeriesSets, ModifierType modifierType, long viewTime) {

		TimeSeriesFilters filters = modifierTypeFilters.get(modifierType);
		if (filters == null) {
			return TimeSeriesSets.NONE;
		}
		return filterTimeSeriesSets(timeSeriesSets, viewTime, filters);
	}

	/**
	 * An empty filter collection returns the input unchanged. Otherwise every filter is tried on
	 * every location of every set and each match adds a single-location subset, so a location
	 * matched by two filters is added twice.
	 */
	public static TimeSeriesSets filterTimeSeriesSets(TimeSeriesSets coll, long viewTime, TimeSeriesFilters filters) {
		if (filters.isEmpty()) {
			return coll;
		}

		ArrayList<TimeSeriesSet> list = new ArrayList<>();
		for (int i = 0; i < filters.size(); i++) {
			TimeSeriesFilter filter = filters.get(i);
			for (int j = 0; j < coll.size(); j++) {
				addPerLocation(viewTime, list, filter, coll.get(j));
			}
		}
		return new TimeSeriesSets(list);
	}

	/**
	 * Splits one set per location at viewTime and keeps the single-location subsets the filter
	 * accepts.
	 */
	private static void addPerLocation(long viewTime, ArrayList<TimeSeriesSet> list, TimeSeriesFilter filter, TimeSeriesSet timeSeriesSet) {
		Locations locations = timeSeriesSet.getLocations(viewTime);
		for (int i = 0; i < locations.size(); i++) {
			if (filter.appliesTo(timeSeriesSet.forAnyLocation(), locations.get(i))) {
				list.add(timeSeriesSet.createSubSet(locations.get(i)));
			}
		}
	}

	/**
	 * Resolves, per modifier type id, the sets for the default-value filters in the node's
	 * workflow, split per visible node location.
	 */
	public static Map<String, TimeSeriesSets> retrieveDefaultValueTimeSeriesSets(
		SegmentNode node, DataStore dataStore, RegionConfig regionConfig,
		long startHistoryTime) {

		Map<String, TimeSeriesSets> timeSeriesSetsMap = new HashMap<>(0);
		WorkflowDescriptor workflowDescriptor = node.getWorkflowDescriptor();

		if (workflowDescriptor != WorkflowDescriptor.NONE) {
			try {
				timeSeriesSetsMap = getModifiersTimeSeriesSets(dataStore, regionConfig,
				                                               regionConfig.getModifierTypes().getModifierTypesDefaultValueTimeSeriesFilters(),
				                                               startHistoryTime, node.getProperties(), workflowDescriptor,
				                                               node.getModuleInstanceDescriptors());

				createFiltersForLocations(node, timeSeriesSetsMap, startHistoryTime);
			} catch (DataStoreException e) {
				log.warn(Messages.get("Error.retrieveModifiers"));
			}
		}

		return timeSeriesSetsMap;
	}

	/**
	 * make sure that all the ensemble members get the same modifier copied
	 */
	public static void copyToAllEnsembleMembers(TimeSeriesArrays modifierTimeSeriesArrays, TimeSeriesArray modifiedArray) {
		// Only arrays with Fews headers carry ensemble members; the main member is never copied to
		// others.
		if (!FewsTimeSeriesHeader.class.isAssignableFrom(modifierTimeSeriesArrays.getHeaderClass())) return;

		FewsTimeSeriesHeader currentHeader = (FewsTimeSeriesHeader)modifiedArray.getHeader();
		if (currentHeader.getEnsembleMember() == EnsembleMember.MAIN) return;

		TimeSeriesSet timeSeriesSet = currentHeader.getTimeSeriesSet();
		int size = modifierTimeSeriesArrays.size();
		for (int i=0; i< size; i++) {
			// Every other array of the same set, except the source array, statistics and
			// non-MODIFIED modifier arrays, receives the full values of the modified array from
			// index 0.
			TimeSeriesArray array = modifierTimeSeriesArrays.get(i);

			// skip current or not relevant ones:
			if (array == modifiedArray ||
			    (array.getHeader() instanceof ModifierTimeSeriesHeader &&
			     ((ModifierTimeSeriesHeader)array.getHeader()).getType() != ModifierTimeSeriesHeader.Type.MODIFIED)) {
				continue;
			}

			FewsTimeSeriesHeader potentialTarget = (FewsTimeSeriesHeader)array.getHeader();
			// The set is compared by reference, so only arrays built from the same set object
			// receive the copy.
			if (potentialTarget.getTimeSeriesSet() == timeSeriesSet && !(potentialTarget instanceof FewsStatisticHeader)) {
				array.copy(0, modifiedArray, 0, modifiedArray.size());
			}
		}
	}

	/**
	 * Two sets count as the same here when parameter (by reference), original locations, module
	 * instances, qualifiers and time step all match; ensemble selection and value type are not
	 * compared.
	 */
	private static boolean containsTimeSeriesSet(ArrayList<TimeSeriesSet> timeSeriesSets, TimeSeriesSet timeSeriesSet) {
		for (TimeSeriesSet otherTimeSeriesSet : timeSeriesSets) {
			if (otherTimeSeriesSet.getParameter() == timeSeriesSet.getParameter() &&
			    otherTimeSeriesSet.getOriginalLocations().equals(timeSeriesSet.getOriginalLocations()) &&
			    otherTimeSeriesSet.getModuleInstanceDescriptors().equals(timeSeriesSet.getModuleInstanceDescriptors()) &&
			    otherTimeSeriesSet.getQualifierSet().fastEquals(timeSeriesSet.getQualifierSet()) &&
			    otherTimeSeriesSet.getTimeStep().equals(timeSeriesSet.getTimeStep())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Retrieve all the ratingCurvesTimeSeries sets and add them to the timeSeriesSetsMap.
	 */
	public static void retrieveTimeSeriesSetsForRatingCurveModifiers(
		Properties properties, WorkflowDescriptor workflowDescriptor, ModuleInstanceDescriptors instances,
		DataStore dataStore, RegionConfig regionConfig, Map<String, TimeSeriesSets> timeSeriesSetsMap) {
		// Rating curve sets are resolved once and the same collection is put under every rating
		// curve modifier type.
		TimeSeriesSets ratingCurvesTimeSeriesSets =
			getRatingCurvesTimeSeriesSets(dataStore, regionConfig, properties, workflowDescriptor, instances);

		for (ModifierType modifierType: regionConfig.getModifierTypes().getRatingCurveModifiers()) {
			// An empty result adds no entries; the check sits inside the loop but does not depend
			// on the type.
			if (ratingCurvesTimeSeriesSets.isEmpty()) continue;
			timeSeriesSetsMap.put(modifierType.getId(), ratingCurvesTimeSeriesSets);
		}
		// The ensemble filter runs over the whole map, including entries the caller put in before
		// this call.
		filterResolvedTimeSeriesSetsForAllowedEnsembles(timeSeriesSetsMap, regionConfig.getModifierTypes());
	}
	
	/**
	 * Resolves sets per modifier type from the node's workflow with the given filters, splits them
	 * per visible node location and keeps only ensembles the type allows. Without a workflow the
	 * map is empty.
	 */
	public static Map<String, TimeSeriesSets> retrieveTimeSeriesSetsFromWorkflow(
		SegmentNode node, DataStore dataStore, RegionConfig regionConfig,
		Map<ModifierType, TimeSeriesFilters> modifierTypeTimeSeriesSetsOutgoingFilters,
		long startHistoryTime) {

		Map<String, TimeSeriesSets> timeSeriesSetsMap = new HashMap<>(0);
		WorkflowDescriptor workflowDescriptor = node.getWorkflowDescriptor();

		if (workflowDescriptor != WorkflowDescriptor.NONE) {
			try {
				timeSeriesSetsMap = getModifiersTimeSeriesSets(dataStore, regionConfig,
				                                               modifierTypeTimeSeriesSetsOutgoingFilters,
				                                               startHistoryTime, node.getProperties(), workflowDescriptor,
				                                               node.getModuleInstanceDescriptors());
				createFiltersForLocations(node, timeSeriesSetsMap, startHistoryTime);

				filterResolvedTimeSeriesSetsForAllowedEnsembles(timeSeriesSetsMap, regionConfig.getModifierTypes());
			} catch (DataStoreException e) {
				log.warn(Messages.get("Error.retrieveModifiers"));
			}
		}

		return timeSeriesSetsMap;
	}

	/**
	 * Only nodes with locations narrow the sets; put on an existing key does not change the
	 * HashMap's structure, so replacing values while iterating is allowed.
	 */
	private static void createFiltersForLocations(SegmentNode node, Map<String, TimeSeriesSets> timeSeriesSetsMap, long startHistoryTime) {
		if (!node.getLocations().isEmpty()) {
			for(Map.Entry<String, TimeSeriesSets> modifierGroupEntry: timeSeriesSetsMap.entrySet()){
				TimeSeriesSets perLocationTimeSeriesSetsFilter = modifierGroupEntry.getValue().createTimeSeriesSetPerLocation(
					node.getLocations().getVisible(Period.create(startHistoryTime)), startHistoryTime);
				timeSeriesSetsMap.put(modifierGroupEntry.getKey(), perLocationTimeSeriesSetsFilter);
			}
		}
	}

	/**
	 * Without a workflow the enabled group list is empty, and the result is whatever the modifier
	 * types report for no groups.
	 */
	public static Set<ModifierType> getEnabledModifiers(SegmentNode node, RegionConfig regionConfig) {
		WorkflowDescriptor workflowDescriptor = node.getWorkflowDescriptor();

		List<String> workflowEnabledModifiers = workflowDescriptor == WorkflowDescriptor.NONE ?
		                                        Collections.emptyList() : workflowDescriptor.getEnabledModifierGroups();
		return regionConfig.getModifierTypes().getEnabledModifierTypes(workflowEnabledModifiers);
	}

	/**
	 * Finds a modifier type that may edit the series of a chart header: enabled for the node,
	 * editable in plots, and resolving a set with the header's location, parameter, module
	 * instance, qualifiers and time step. Returns null when none fits.
	 */
	public static ModifierType resolveModifier(DataStore dataStore, RegionConfig regionConfig
		 , long startHistoryTime, SegmentNode node, FewsTimeSeriesHeader header, boolean unimportantFlag) {
		Map<String, TimeSeriesSets> segmentFilterTimeSeriesSets = new HashMap<>();

		retrieveTimeSeriesSetsFromPlots(dataStore, regionConfig, startHistoryTime, node, segmentFilterTimeSeriesSets, regionConfig.getModifierTypes().getModifierTypesTimeSeriesFilters(), true, unimportantFlag);

		Set<ModifierType> enabledModifiers = getEnabledModifiers(node, regionConfig);

		for (Map.Entry<String, TimeSeriesSets> modifierGroupEntry: segmentFilterTimeSeriesSets.entrySet()) {
			ModifierType modifierType = regionConfig.getModifierTypes().getModifierType(modifierGroupEntry.getKey());
			// An empty enabled set places no restriction on types.
			if (!enabledModifiers.isEmpty() && !enabledModifiers.contains(modifierType)) continue;

			log.debug("Verify if modifier type " + modifierType.getId() + " can be applied to header " + header);
			if (!(modifierType instanceof TimeSeriesModifierEditorType) ||
				!(((TimeSeriesModifierEditorType) modifierType).isEditInPlots()) ) continue;

			TimeSeriesSets plotTimeSeriesSets = modifierGroupEntry.getValue();

			if (plotTimeSeriesSets == null || plotTimeSeriesSets.isEmpty()) {
				log.debug("No applicable sets for found!");
				continue;
			}

			log.debug("The following sets were found for segmentNode " + node);
			if (log.isDebugEnabled()) {
				for (int i=0; i < plotTimeSeriesSets.size(); i++) {
					log.debug(plotTimeSeriesSets.get(i));
				}
			}
			// Sets are narrowed to the header's location, then parameter, then module instance;
			// qualifiers and time step are checked per set below.
			TimeSeriesSets timeSeriesSets = plotTimeSeriesSets
				                                .createTimeSeriesSetPerLocation(header.getLocation(), startHistoryTime)
				                                .extractSubSets(header.getParameter())
				                                .extractSubSets(header.getModuleInstanceDescriptor());

			if (timeSeriesSets.isEmpty()) {
				log.debug("No applicable sets found with correct location, parameter and moduleinstance descriptor");
			}

			// The first matching set decides. Types are visited in HashMap order, which is
			// unspecified, so when several types fit, which one is returned is not fixed.
			for (int i = 0; i < timeSeriesSets.size(); i++) {
				TimeSeriesSet set = timeSeriesSets.get(i);
				if (!set.getQualifierSet().fastEquals(header.getQualifierSet())) continue;
				log.debug("Check for qualifier was successful");
				if (!set.getTimeStep().equals(header.getTimeStep())) continue;

				log.debug("applicable type found after checking time step");
				return modifierType;
			}
		}
		log.debug("No applicable modifier found!");
		return null;
	}



	/**
	 * Adds, per chart-resolved modifier type, the node's display group sets to
	 * segmentFilterTimeSeriesSets. Any exception is logged and leaves the map as far as it got.
	 */
	public static void retrieveTimeSeriesSetsFromPlots(
		DataStore dataStore, RegionConfig regionConfig, long time, SegmentNode node,
		Map<String, TimeSeriesSets> segmentFilterTimeSeriesSets,
		Map<ModifierType, TimeSeriesFilters> modifierTypeTimeSeriesFilters, boolean isHistorical,
		boolean unimportantFlag) {
		try {
			TimeSeriesSets viewPeriodTimeSeriesSets = getDisplayGroupsTimeSeriesSets(node, dataStore, regionConfig, time, isHistorical, unimportantFlag);

			// **** Skip TimeSeriesSets with multiple module instances ****
			Set<TimeSeriesSet> filteredTimeSeriesSet = new HashSet<>();
			for (int i = 0; i < viewPeriodTimeSeriesSets.size(); i++) {
				TimeSeriesSet set = viewPeriodTimeSeriesSets.get(i);
				// Sets spanning two or more module instances are left out.
				if (set.getModuleInstanceDescriptors().size() < 2) {
					filteredTimeSeriesSet.add(set);
				}
			}
			getModifiableTimeSeriesSets(regionConfig, time, segmentFilterTimeSeriesSets,
			                            new TimeSeriesSets(filteredTimeSeriesSet), modifierTypeTimeSeriesFilters);
		} catch (Exception e) {
			log.error(Messages.get("Error.retrieveModifiersForDisplayGroups"), e);
		}
	}

	/**
	 * Keeps, per type id, only sets whose ensemble the type applies to; the HashSet also drops
	 * duplicate sets. Replacing a value for an existing key inside forEach does not change the
	 * map's structure.
	 */
	private static void filterResolvedTimeSeriesSetsForAllowedEnsembles(Map<String, TimeSeriesSets> segmentFilterTimeSeriesSets, ModifierTypes modifierTypes) {
		segmentFilterTimeSeriesSets.forEach((s, timeSeriesSets) -> {
			HashSet<TimeSeriesSet> sets = new HashSet<>();
			for (int i = 0; i < timeSeriesSets.size(); i++) {
				TimeSeriesSet set = timeSeriesSets.get(i);
				String ensembleId = set.getEnsembleSelection().getEnsembleId();
				ModifierType modifierType = modifierTypes.getModifierType(s);
				if (modifierTypes.applyToEnsemble(modifierType, ensembleId)) {
					sets.add(set);
				}
			}
			segmentFilterTimeSeriesSets.put(s, new TimeSeriesSets(sets));
		});
	}

	/*
	 * Find all timeSeriesSets which are selected by the modifier types for resolve per segment.
	 */
	private static void getModifiableTimeSeriesSets(
		RegionConfig regionConfig, long viewTime, Map<String, TimeSeriesSets> modifierTimeSeriesSets,
		TimeSeriesSets scalarRelevantSets, Map<ModifierType, TimeSeriesFilters> modifierTypeTimeSeriesFilters) {

		// For every type that resolves in charts, filtered plot sets are merged with sets already
		// present for that type, then the ensemble filter is applied to the whole map.
		ModifierTypes allTypes = regionConfig.getModifierTypes();
		for (ModifierType modifierType : allTypes.getAllModifiers()) {
			if (!(modifierType instanceof ResolveInChartProvider)
				     || !((ResolveInChartProvider) modifierType).isResolveInChart()) {
				continue;
			}
			TimeSeriesSets selectedTimeSeriesSets = filterTimeSeriesSetsPlot(modifierTypeTimeSeriesFilters, scalarRelevantSets, modifierType, viewTime);
			TimeSeriesSets allTimeSeriesSets = modifierTimeSeriesSets.get(modifierType.getId());
			Set<TimeSeriesSet> mergedList = new HashSet<>();
			if (allTimeSeriesSets != null) {
				for (int j = 0; j < allTimeSeriesSets.size(); j++) {
					mergedList.add(allTimeSeriesSets.get(j));
				}
			}
			for (int i = 0; i < selectedTimeSeriesSets.size(); i++) {
				mergedList.add(selectedTimeSeriesSets.get(i));
			}

			TimeSeriesSets result =
				new TimeSeriesSets(mergedList.toArray(new TimeSeriesSet[mergedList.size()]));
			modifierTimeSeriesSets.put(modifierType.getId(), result);
		}
		filterResolvedTimeSeriesSetsForAllowedEnsembles(modifierTimeSeriesSets, regionConfig.getModifierTypes());
	}

	// * Create modifier descriptor
	@Deprecated
	public static ModifierDescriptor addModifierDescriptorFromTemplate(
		WhatIfScenarioDescriptor whatIfScenarioDescriptor, int priority, DataStore dataStore, RegionConfig regionConfig,
		SystemActivityDescriptor activityDescriptor, ModifierDescriptor template,
		long validTimeHistory, long startTime, long endTime, String name, Properties properties

		) {
		// Old-style entry point: packs the separate values into descriptor values with activation
		// off and no committed descriptor.
		ModifierDescriptorValues.Builder builder = ModifierDescriptorValues.getBuilder();
		builder.setActivateModifier(false);
		builder.setName(name);
		builder.setValidTime(validTimeHistory);
		builder.setStartTime(startTime);
		builder.setEndTime(endTime);
		builder.setUserDefinedProperties(properties);
		builder.setUserDefinedPriority(priority);

		return addModifierDescriptorFromTemplate(builder.build(), whatIfScenarioDescriptor, dataStore, regionConfig,
		                                         activityDescriptor, template, null);
	}

	public static ModifierDescriptor addModifierDescriptorFromTemplate(
		ModifierDescriptorValues modifierDescriptorValues, WhatIfScenarioDescriptor whatIfScenarioDescriptor,
		DataStore dataStore, RegionConfig regionConfig, SystemActivityDescriptor activityDescriptor, ModifierDescriptor template,
		ModifierDescriptor committedModifierDescriptor) {

		// Creates and stores a descriptor from a template with the given name, period,
		// descriptions, valid time and priority. It returns null when the store fails, which
		// addModifier turns into an exception.
		boolean active = modifierDescriptorValues.activateModifier();
		String comment = modifierDescriptorValues.name();
		Properties userDefinedProperties = modifierDescriptorValues.userDefinedProperties();
		Period period = Period.create(modifierDescriptorValues.startTime(), modifierDescriptorValues.endTime());

		try {
			// Passing the committed descriptor to the constructor keeps the link to the committed
			// modifier it descends from.
			ModifierDescriptor descriptor = committedModifierDescriptor != null ?
				                                new ModifierDescriptor(template, committedModifierDescriptor)
				                                : new ModifierDescriptor(template);

			// Activation only ever switches the descriptor on; when not requested, the enabled
			// flag copied from the template stays.
			if (active) descriptor.setEnabled(true);
			descriptor.setName(comment);
			descriptor.setUserDefinedDescriptions(userDefinedProperties);
			descriptor.setEnabledPeriod(period);
			// A descriptor derived from a committed one keeps that descriptor's what-if scenario
			// and ignores the one passed in.
			descriptor.setWhatIfScenarioDescriptor(
				committedModifierDescriptor != null
					? committedModifierDescriptor.getWhatIfScenarioDescriptor()
					: whatIfScenarioDescriptor);
			descriptor.setUserCreationTime(System.currentTimeMillis());
			// Long.MIN_VALUE means no valid time was given and is stored as Long.MAX_VALUE.
			if (modifierDescriptorValues.validTime() == Long.MIN_VALUE) {
				descriptor.setValidTime(Long.MAX_VALUE);
			} else {
				descriptor.setValidTime(modifierDescriptorValues.validTime());
			}

			descriptor.setPriority(modifierDescriptorValues.userDefinedPriority());

			ModifierDescriptors modifierDescriptors = dataStore.getRuns().getModifierDescriptors();

			// The type's expiry time is passed to the store as its duplicate time.
			long duplicateTime = regionConfig.getModifierTypes().getExpiryTime(template.getModType());

			ExtendedDataSource pool = dataStore.getDataSource();
			// synch level 5 (committed) when connected to a non-embedded database with auto commit, else 98
			int synchLevel;
			if ((pool != null && !pool.isEmbedded()) && regionConfig.getModifierTypes().isAutoCommit()) {
				synchLevel = 5;
			} else {
				synchLevel = 98;
			}

			// The store returns the descriptor to use from now on, which may not be the object
			// built above.
			return modifierDescriptors.add(activityDescriptor, synchLevel, descriptor, duplicateTime);

		} catch (DataStoreException e) {
			log.error(e);
			return null;
		}

	}
	// ********

	public static void determinePreSelectedAndSelectableSegments(final ModifierType modifierType, final Config config,
																 RegionConfig regionConfig, final SegmentNode segmentNode,
																 final DisplayParameterModifier modifier,
																 final List<SegmentNode> preSelectedSegmentNodes, final List<SegmentNode> selectableSegmentNodes) {
		// Select all the sibling segment nodes belonging to one group

		SegmentNode groupNode = segmentNode.getGroupNode();
		// For a parameter modifier, every sibling in the node's group (the node included) with a
		// workflow and config files the type needs becomes selectable; those whose files overlap
		// the files the modifier applies to are also preselected.
		final List requiredModuleParameters = ModuleParameterModifiersUtil.getRequiredModuleParameters(modifierType);

		//Retrieve the ConfigFiles the given modifier is modifying from the modifier descriptor
		String[] configFiles = modifier.getModAppliesToConfigFiles();
		for (int i = 0; i < groupNode.getChildNodes().size(); i++) {
			SegmentNode childNode = (SegmentNode) groupNode.getChildNodes().get(i);
			ModuleConfigQuickScanner scanner = config.getModuleConfigQuickScanner();

			WorkflowDescriptor workflowDescriptor1 = childNode.getWorkflowDescriptor();
			if (workflowDescriptor1 == WorkflowDescriptor.NONE) {
				continue;
			}
			try {
				// determine for current segmentNode which ConfigFiles are modified by the given defaultModifier
				List<ConfigFile> configFileList =
					scanner.getModuleParameterFiles(requiredModuleParameters, regionConfig, childNode.getProperties(), workflowDescriptor1, childNode.getModuleInstanceDescriptors());

				if (!configFileList.isEmpty()) {
					selectableSegmentNodes.add((SegmentNode) groupNode.getChildNodes().get(i));

					// Determine for the current segment node if it is modified
					if (isModified(configFileList, configFiles)) {
						preSelectedSegmentNodes.add(childNode);
					}
				}
			} catch (DataStoreException e) {
				log.error(e);
			}
		}
	}

	/**
	 * For location attribute modifiers the node itself is always preselected, and siblings whose
	 * workflow yields exactly one attribute location become selectable.
	 */
	private static void determinePreSelectedAndSelectableSegments(
		Config config, RegionConfig regionConfig, SegmentNode node, List<SegmentNode> preSelected, List<SegmentNode> selectableSegmentNodes) {
		preSelected.add(node);

		ModuleConfigQuickScanner scanner = config.getModuleConfigQuickScanner();

		SegmentNode groupNode = node.getGroupNode();
		for (int i = 0; i < groupNode.getChildNodes().size(); i++) {
			SegmentNode childNode = (SegmentNode) groupNode.getChildNodes().get(i);

			if (childNode.getWorkflowDescriptor() == WorkflowDescriptor.NONE) {
				continue;
			}

			try {
				Locations locations = scanner.getAttributeLocations(
						childNode.getProperties(), childNode.getWorkflowDescriptor(), childNode.getModuleInstanceDescriptors(), regionConfig);
				if (locations.size() != 1) {
					if (log.isDebugEnabled()) {
						log.debug("Segment %s will be not included in ApplyTo, since ApplyTo is only allowed for segments with one location", childNode.getNode().getName());
					}
					continue;
				}
				selectableSegmentNodes.add((SegmentNode) groupNode.getChildNodes().get(i));
			} catch (DataStoreException e) {
				log.error(e);
			}
		}
	}

	// if modifier is a timeSeriesModifier, then return the resolved time series sets (avoiding refetching of the timeSeriesSets)
	public static Map<SegmentNode, TimeSeriesSets> determinePreSelectedAndSelectableSegments(
			List<SegmentNode> selectable, List<SegmentNode> preSelected, SegmentNode node,
			Modifier selectedModifier, DataStore dataStore, RegionConfig regionConfig,
			long startHistoryTime, boolean isHistorical, boolean unimportantFlag) throws DataStoreException {

		// Dispatches on the modifier's kind. Only the time series path returns resolved sets per
		// segment; the other paths fill the two lists and return null.
		Map<SegmentNode, TimeSeriesSets> resolvedTimeSeriesSetsForSegments = null;
		// First check which type of modifier is selected, differentiate between parameterModifier and TimeSeriesModifier
		if (selectedModifier instanceof DisplayTimeSeriesModifier){
			// Check the time series sets included in the modifier and check which can be found in neighbouring segments
			resolvedTimeSeriesSetsForSegments = determinePreSelectedAndSelectableSegments(dataStore, regionConfig, startHistoryTime, node, (DisplayTimeSeriesModifier)selectedModifier, preSelected, selectable, isHistorical, unimportantFlag);
		} else if (selectedModifier instanceof DisplayParameterModifier){
			//Check the configuration files used by the parameterModifier and check which can be found in neighbouring segments
			determinePreSelectedAndSelectableSegments(selectedModifier.getModifierEditorType(), dataStore.getConfig(), regionConfig, node, (DisplayParameterModifier) selectedModifier, preSelected, selectable);
		} else if(selectedModifier instanceof DisplayLocationAttributeModifier){
			determinePreSelectedAndSelectableSegments(dataStore.getConfig(), regionConfig, node, preSelected, selectable);
		} else if (selectedModifier instanceof DisplayParameterMultipleModelModifier){
			// Multiple-model parameter modifiers that reach this branch are rejected as
			// unexpected, while unknown kinds below raise a checked exception.
			throw new IllegalStateException("unexpected modifier type!");
		} else {
			throw new DataStoreException("Unknown modifier type found");
		}

		return resolvedTimeSeriesSetsForSegments;
	}

	public static Map<SegmentNode, TimeSeriesSets>  determinePreSelectedAndSelectableSegments(
		DataStore dataStore, RegionConfig regionConfig, long startHistoryTime, SegmentNode node, DisplayTimeSeriesModifier selectedModifier, List<SegmentNode> preSelected, List<SegmentNode> selectable, boolean isHistorical, boolean unimportantFlag
	) {
		// Checks the modifier's sets against each child of the node (or of its group, for a leaf).
		// A child with matching sets of the same type becomes selectable and has those sets
		// recorded; it is also preselected when one of their locations is among the modifier's
		// locations.
		Map<SegmentNode, TimeSeriesSets> resolvedTimeSeriesSetsForSegments = new HashMap<>();

		TimeSeriesSets selectedTimeSeriesSets = selectedModifier.getTimeSeriesSets();
		if (selectedTimeSeriesSets == null) {
			return resolvedTimeSeriesSetsForSegments;
		}

		// Historical use also requires the same time step; otherwise any time step matches.
		TimeStep selectedTimeStep = isHistorical ? selectedModifier.getTimeSeriesSets().getTimeStep() : null;
		Locations referenceLocations = selectedTimeSeriesSets.getLocations(startHistoryTime);

		SegmentNode selectedSegmentParent = node.isLeaf() ? node.getGroupNode() : node;

		for (int i=0; i < selectedSegmentParent.getChildNodes().size(); i++){
			SegmentNode currentSegmentNode = (SegmentNode) selectedSegmentParent.getChildNodes().get(i);
			Map<ModifierType, TimeSeriesFilters> outgoingFilters = regionConfig.getModifierTypes().getModifierTypesTimeSeriesFilters();

			Map<String, TimeSeriesSets> resolvedTimeSeriesSets = ModifiersUtil.retrieveTimeSeriesSetsFromWorkflow(currentSegmentNode, dataStore, regionConfig
				, outgoingFilters, startHistoryTime);

			ModifiersUtil.retrieveTimeSeriesSetsFromPlots(dataStore, regionConfig, startHistoryTime, currentSegmentNode, resolvedTimeSeriesSets, outgoingFilters, true, unimportantFlag);

			// Sets are looked up under the modifier's type id, as stored by the two retrieval
			// calls above.
			TimeSeriesSets availableTimeSeriesSets = resolvedTimeSeriesSets.get(selectedModifier.getModifierDescriptor().getModType());
			if (availableTimeSeriesSets == null) {
				continue;
			}
			if (!availableTimeSeriesSets.isEmpty()) {
				TimeSeriesSets matchingSets = availableTimeSeriesSets.extractSubSets(selectedModifier.getTimeSeriesSets().getParameters());

				if (selectedTimeStep != null) {
					matchingSets = matchingSets.extractSubSets(selectedTimeStep);
				}
				if (!matchingSets.isEmpty()) {
					Locations availableLocations = matchingSets.getLocations(startHistoryTime);

					for (int j = 0; j < availableLocations.size(); j++){
						// A child is added once for each matching location, so it may appear more
						// than once in preSelected.
						if (referenceLocations.contains(availableLocations.get(j))) {
							preSelected.add(currentSegmentNode);
						}
					}
					selectable.add(currentSegmentNode);
					resolvedTimeSeriesSetsForSegments.put(currentSegmentNode, matchingSets);
				}
			}
		}
		return resolvedTimeSeriesSetsForSegments;
	}

	/**
	 * Without a workflow there are no template locations; otherwise the quick scanner resolves
	 * them per config file.
	 */
	public static Map<ConfigFile, Locations> getTemplateLocations(
		Config config, RegionConfig regionConfig, Properties properties, WorkflowDescriptor workflowDescriptor, ModuleInstanceDescriptors instances) {

		if (workflowDescriptor == WorkflowDescriptor.NONE) {
			return new HashMap<>();
		}
		ModuleConfigQuickScanner scanner = config.getModuleConfigQuickScanner();

		return scanner.getTemplateLocations(regionConfig, properties, workflowDescriptor, instances);
	}

	/**
	 * Maps each module parameter modifier type id to the config files its required module
	 * parameters resolve to in the workflow tree; types with no files are left out, and a scanner
	 * error stops the loop and returns what was found so far.
	 */
	public static Map<String, List<ConfigFile>> getModifiableModuleParameterFiles(
		Config config, RegionConfig regionConfig, Properties ensembleProperties, WorkflowDescriptor workflowDescriptor, ModuleInstanceDescriptors instances) {

		Map<String, List<ConfigFile>> configFilesPerModifiersType = new HashMap<>();
		if (workflowDescriptor == WorkflowDescriptor.NONE) {
			return configFilesPerModifiersType;
		}

		String[] moduleParameterGroups = regionConfig.getModifierTypes().getModuleParameterModifiers();
		ModuleConfigQuickScanner scanner = config.getModuleConfigQuickScanner();

		//Check for every module parameter modifier type whether the configfiles can be found in the current workflow tree
		try {
			for (String modifierType : moduleParameterGroups) {
				List moduleParameters =
					ModuleParameterModifiersUtil.getRequiredModuleParameters(regionConfig.getModifierTypes().getModifierType(modifierType));
				List<ConfigFile> configFiles =
					scanner.getModuleParameterFiles(moduleParameters, regionConfig, ensembleProperties, workflowDescriptor, instances);
				if (!configFiles.isEmpty()) {
					configFilesPerModifiersType.put(modifierType, configFiles);
				}
			}
		} catch (DataStoreException e) {
			log.error(e);
		}
		return configFilesPerModifiersType;
	}

	// Create template modifiers !
	/**
	 * Create a timeSeriesModifier based on the given timeSeriesSets
	 *
	 * @param modifierType       type of modifier to be created
	 * @param startHistoryTime      valid time of the created modifier
	 * @param timeSeriesSets     timeSeriesSets which need to be adapted
	 * @param modifierEnabledPeriod   period in which the created modifier should be applied
	 * @return the template modifier, or null when the default modifier of the type is not supported
	 */
	@SuppressWarnings("ConstantConditions")
	public static DisplayTimeSeriesModifier createTimeSeriesModifierTemplate(
		ModifierType modifierType, long startHistoryTime, Period modifierEnabledPeriod,
		TimeSeriesSets timeSeriesSets, long viewTime) {
		// Builds an unsaved time series modifier template: the sets are split per location and
		// de-duplicated, the descriptor gets a generated name, period, valid time and priority,
		// and the type's default modifier is copied with the new period.
		if (modifierType == null) {
			throw new IllegalArgumentException("type == null");
		}
		if (timeSeriesSets == null) {
			throw new IllegalArgumentException("timeSeriesSets == null");
		}

		Locations locations = timeSeriesSets.getLocations(viewTime);
		ModuleInstanceDescriptors moduleInstanceDescriptors = timeSeriesSets.getModuleInstanceDescriptors();
		log.debug("Creating modifier " + modifierType.getId() + " for : "
			          + getTimeSeriesSetsInfo(timeSeriesSets, viewTime));

		TimeSeriesSets set = timeSeriesSets;
		// Rating curve sets are not narrowed by module instance, since their sets are built
		// without one.
		if (timeSeriesSets.getValueType() != TimeSeriesValueType.RATING_CURVE) {
			set = timeSeriesSets.extractSubSets(moduleInstanceDescriptors);
		}
		set = set.createTimeSeriesSetPerLocation(locations, viewTime);

		ArrayList<TimeSeriesSet> uniqueTimeSeriesSets = new ArrayList<>();
		for (int i = 0; i < set.size(); i++) {
			TimeSeriesSet timeSeriesSet = set.get(i);
			// De-duplication uses containsTimeSeriesSet, so the first of several equivalent
			// per-location sets is kept.
			if (!containsTimeSeriesSet(uniqueTimeSeriesSets, timeSeriesSet)) {
				uniqueTimeSeriesSets.add(timeSeriesSet);
			}
		}
		TimeSeriesSets selectedSets = new TimeSeriesSets(uniqueTimeSeriesSets);


		// The name is built from the split sets before de-duplication; since it lists each
		// location, duplicate sets can repeat a location in the name.
		String modifierName = createModifierName(set, modifierType, viewTime);
		ModifierDescriptor newModifierDescriptor = new ModifierDescriptor(modifierType);
		newModifierDescriptor.setName(modifierName);
		newModifierDescriptor.setEnabledPeriod(modifierEnabledPeriod);
		newModifierDescriptor.setValidTime(startHistoryTime);
		newModifierDescriptor.setPriority(1); // default prio

		TimeSeriesModifier newModifierTemplate;
		Object defaultModifierObject = modifierType.getDefaultModifier();

		// Time series types must provide a time series default modifier; anything else is a
		// configuration error.
		if (!(defaultModifierObject instanceof TimeSeriesModifier)) {
			throw new IllegalStateException("Programming error : defaultModifierObject should be an instance of TimeSeriesModifier !");
		}
		TimeSeriesModifier defaultModifier = (TimeSeriesModifier) defaultModifierObject;

		// Each supported default modifier is copied field by field with the enabled period swapped
		// in.
		if (defaultModifier instanceof TransformationTimeSeriesModifier) {
			TransformationTimeSeriesModifier tsm = (TransformationTimeSeriesModifier) defaultModifier;
			newModifierTemplate = new TransformationTimeSeriesModifier(modifierEnabledPeriod, tsm.getDelayMillis(),
			                                                           tsm.getMultiplier(), tsm.getDivider(),
			                                                           tsm.getIncrementer());
		} else if (defaultModifier instanceof ConstantValueTimeSeriesModifier) {
			ConstantValueTimeSeriesModifier cvtm = (ConstantValueTimeSeriesModifier) defaultModifier;
			newModifierTemplate = new ConstantValueTimeSeriesModifier(modifierEnabledPeriod, cvtm.getValue());
		} else if (defaultModifier instanceof QualityTimeSeriesModifier) {
			QualityTimeSeriesModifier cvtm = (QualityTimeSeriesModifier) defaultModifier;
			newModifierTemplate = new QualityTimeSeriesModifier(modifierEnabledPeriod, cvtm.getQuality());
		} else if (defaultModifier instanceof TransformationRatingCurveModifier) {
			TransformationRatingCurveModifier tm = (TransformationRatingCurveModifier) defaultModifier;
			newModifierTemplate = new TransformationRatingCurveModifier(modifierEnabledPeriod, tm.getMultiplier(),
			                                                            tm.getIncrementer(),
			                                                            tm.getStage(), tm.getDischarge());
		} else if (defaultModifier instanceof TableRatingCurveModifier) {
			TableRatingCurveModifier tm = (TableRatingCurveModifier) defaultModifier;
			newModifierTemplate = new TableRatingCurveModifier(modifierEnabledPeriod, tm.getComment(), tm.getStages(),
			                                                   tm.getDischarges(), tm.getFlags());
		} else {
			// Other default modifier kinds give a logged error and a null template.
			log.error("Creating a TimeSeriesModifier for type " + modifierType.getId() + " and default modifier " + defaultModifier.getClass().getName() + " not supported yet !");
			return null;
		}
		return new DisplayTimeSeriesModifier(newModifierDescriptor, modifierType, newModifierTemplate, selectedSets);
	}

	/**
	 * Builds a read-only, irregular, external historical rating curve set for one location and
	 * qualifier set, without parameter or module instance; the relative view period is zero on
	 * both sides.
	 */
	public static TimeSeriesSet getReadRatingCurveTimeSeriesSet(Location location, QualifierSet qualifierSet, TimeSeriesSet.Builder timeSeriesSetBuilder) {
		RelativePeriod relativePeriodToViewPeriod = new RelativePeriod(0, 0);

		// 315360000000L: ten years of 365 days in millis
		return new TimeSeriesSet(
			"", ModuleInstanceDescriptor.NONE, TimeSeriesValueType.RATING_CURVE, Parameter.NONE,
			Parameter.NONE, qualifierSet, LocationRelation.NONE, location, TimeSeriesType.EXTERNAL_HISTORICAL,
			IrregularTimeStep.INSTANCE, RelativePeriod.NEVER, TimeSpan.NONE,
			relativePeriodToViewPeriod, 0, RelativePeriod.NEVER, RelativePeriod.TO_ZERO, null,
			IrregularTimeStep.INSTANCE, TimeSeriesReadWriteMode.ADD_ORIGINALS, 315360000000L,
			TimeSeriesSet.getDefaultSyncLevel(TimeSeriesType.EXTERNAL_HISTORICAL), ReadTransformation.NONE, EnsembleSelection.ONLY_MAIN, -1, timeSeriesSetBuilder
		);
	}

	/**
	 * Turns the rating curves found in the workflow tree into sets, one per (location, qualifier)
	 * pair in the scanner's order. Without a workflow, or when scanning fails, TimeSeriesSets.NONE
	 * is returned.
	 */
	public static TimeSeriesSets getRatingCurvesTimeSeriesSets(
		DataStore dataStore, RegionConfig regionConfig,
		Properties properties, WorkflowDescriptor workflowDescriptor,
		ModuleInstanceDescriptors instances) {

		if (workflowDescriptor == WorkflowDescriptor.NONE) {
			return TimeSeriesSets.NONE;
		}
		ModuleConfigQuickScanner scanner = dataStore.getConfig().getModuleConfigQuickScanner();

		CompoundKey<Location, Qualifier>[] scalarSets;
		try {
			scalarSets =
				scanner.getRatingCurves(regionConfig, properties, workflowDescriptor, instances);
		} catch (DataStoreException e) {
			log.error(e);
			return TimeSeriesSets.NONE;
		}

		TimeSeriesSet.Builder timeSeriesSetBuilder = regionConfig.getTimeSeriesSetBuilderFactory().create();

		TimeSeriesSet[] sets = new TimeSeriesSet[scalarSets.length];
		for (int i = 0; i < scalarSets.length; i++) {
			CompoundKey<Location, Qualifier> x = scalarSets[i];
			TimeSeriesSet set;
			// Qualifier.NONE maps to QualifierSet.NONE; any other qualifier is wrapped in a
			// one-element qualifier set from the configuration.
			if (x.getKey1() == Qualifier.NONE) {
				set = getReadRatingCurveTimeSeriesSet(x.getKey0(), QualifierSet.NONE, timeSeriesSetBuilder);
			} else {
				QualifierSet qualifierSet = regionConfig.getQualifiers().getQualifierSet(new Qualifier[]{x.getKey1()});
				set = getReadRatingCurveTimeSeriesSet(x.getKey0(), qualifierSet, timeSeriesSetBuilder);
			}
			sets[i] = set;
		}
		return new TimeSeriesSets(sets);
	}

	/**
	 * A descriptor that has been replaced counts as deleted; its replacement's synch level is not
	 * checked here.
	 */
	private static ArrayList<ModifierDescriptor> getDeletedModifiers(ModifierDescriptor[] selectedDescriptors) {
		ArrayList<ModifierDescriptor> deletedDescriptors = new ArrayList<>();
		for (ModifierDescriptor selectedDescriptor: selectedDescriptors) {
			if (selectedDescriptor.getReplacedByModifierDescriptor() != null ){
				deletedDescriptors.add(selectedDescriptor);
			}
		}
		return deletedDescriptors;
	}

	/**
	 * Collects only replacements still at session level 98, the ones commitModifiers must raise to
	 * committed.
	 */
	public static ArrayList<ModifierDescriptor> getReplacedByModifiers(ModifierDescriptor[] selectedDescriptors) {
		ArrayList<ModifierDescriptor> replacedByDescriptors = new ArrayList<>();
		for (ModifierDescriptor selectedDescriptor: selectedDescriptors) {
			if (selectedDescriptor.getReplacedByModifierDescriptor() != null && selectedDescriptor.getReplacedByModifierDescriptor().getSynchLevel() == 98){
				replacedByDescriptors.add(selectedDescriptor.getReplacedByModifierDescriptor());
			}
		}
		return replacedByDescriptors;
	}

	/**
	 * Method checks whether the autocommit flag is set and updates to the database if it is allowed
	 */
	public static boolean commitModifiers(ModifierDescriptor[] selectedDescriptors, DataStore dataStore, RegionConfig regionConfig, boolean checkAutoCommit) {

		// With checkAutoCommit set and auto-commit off, nothing is committed and false is
		// returned.
		boolean autoCommit = regionConfig.getModifierTypes().isAutoCommit();

		if (checkAutoCommit && !autoCommit) {
			return false;
		}

		Runs runs = dataStore.getRuns();

		try {
			// Deleted temporary descriptors are removed outright before any synch levels change.
			ModifierDescriptor[] temporaryDescriptors = ModifierDescriptor.getDeletedTemporaryModifiers(selectedDescriptors);
			dataStore.getRuns().delete(temporaryDescriptors);

			//Select all the modifier descriptors with synch level 98 (changed or created within the current StandAlone session)
			ModifierDescriptor[] standAloneVisibleModifierDescriptors =
				ModifierDescriptor.getBySyncLevel(selectedDescriptors, 98);

			// The replacements are collected before the synch-level updates change the level they
			// are filtered on.
			ArrayList<ModifierDescriptor> replacedByDescriptors = getReplacedByModifiers(selectedDescriptors);

			// synch level 5: committed
			runs.updateSynchLevel(standAloneVisibleModifierDescriptors, 5);

			ModifierDescriptor[] replacedByDescriptorsArray =
				ModifierDescriptor.clasz.newArrayFrom(replacedByDescriptors);
			runs.updateSynchLevel(replacedByDescriptorsArray, 5);

			ArrayList<ModifierDescriptor> deletedDescriptors = getDeletedModifiers(selectedDescriptors);

			// Replaced descriptors are hidden with retries; see updateDeletedDescriptors.
			updateDeletedDescriptors(runs, deletedDescriptors);

			// Both outcomes return true; the Runs are flushed only when some descriptor was raised
			// or hidden.
			if (standAloneVisibleModifierDescriptors.length == 0
				&& replacedByDescriptors.isEmpty()
				&& deletedDescriptors.isEmpty()) {
				return true;
			}

			runs.flush();

			return true;
		} catch (Exception e) {
			log.error(e);
			return false;
		}
	}

	private static void updateDeletedDescriptors(Runs runs, ArrayList<ModifierDescriptor> deletedDescriptors) {

		// Up to five attempts, sleeping one second after each failure including the last, so a
		// persistent failure costs about five seconds and ends with only logged warnings.
		for (int i = 0; i < 5; i++) {
			if (updateVisible(runs, deletedDescriptors)) return;

			log.warn("Setting the modifiers to invisible failed in attempt {}", i);
			ThreadUtils.sleep(1000);
		}
	}

	private static boolean updateVisible(Runs runs, ArrayList<ModifierDescriptor> deletedDescriptors) {
		try {
			ModifierDescriptor[] toBeUpdated = ModifierDescriptor.clasz.newArrayFrom(deletedDescriptors);
			runs.updateVisible(toBeUpdated, false);
			return true;
		} catch (Exception e) {
			log.error(e);
		}
		return false;
	}

	/**
	 * Returns the first ORIGINAL array whose module instance, parameter and time step are the same
	 * objects as the template's, or null. Every header involved must be a
	 * ModifierTimeSeriesHeader, or the casts fail.
	 */
	public static TimeSeriesArray findMatchingArray(TimeSeriesArrays timeSeriesArrays, TimeSeriesArray templateArray) {
		ModifierTimeSeriesHeader sourceHeader = (ModifierTimeSeriesHeader)templateArray.getHeader();
		for (int i = 0; i < timeSeriesArrays.size(); i++) {
			TimeSeriesArray localArray = timeSeriesArrays.get(i);
			ModifierTimeSeriesHeader localHeader = (ModifierTimeSeriesHeader) localArray.getHeader();
			if ((localHeader.getType() == ModifierTimeSeriesHeader.Type.ORIGINAL) &&
				    localHeader.getModuleInstanceDescriptor() == sourceHeader.getModuleInstanceDescriptor() &&
				    localHeader.getParameter() == sourceHeader.getParameter() &&
				    localHeader.getTimeStep() == sourceHeader.getTimeStep()) {
				return localArray;
			}
		}
		return null;
	}

	/**
	 * Uses the current environment's session as the activity that records the deletion.
	 */
	public static void deleteModifiers(ModifierDescriptor[] selectedDescriptors, DataStore dataStore,
										RegionConfig regionConfig, boolean updateVisible){
		SystemActivityDescriptor activityDescriptor = FewsInstance.getEnvironment().getSession();

		deleteModifiers(selectedDescriptors, dataStore, regionConfig, activityDescriptor, updateVisible);
	}

	/**
	 * Session descriptors (level 98) are simply hidden; all others are treated as committed and
	 * replaced by committed invisible templates. Listeners of the blob store are then told about
	 * every selected descriptor.
	 */
	public static void deleteModifiers(
		ModifierDescriptor[] selectedDescriptors, DataStore dataStore, RegionConfig regionConfig,
		SystemActivityDescriptor activityDescriptor, boolean updateVisible){

		try {
			Runs runs = dataStore.getRuns();
			//Set (temporary) modifiers to invisible
			ModifierDescriptor[] standAloneSelectedModifierDescriptors = ModifierDescriptor.getBySyncLevel(
				selectedDescriptors, 98);

			runs.updateVisible(standAloneSelectedModifierDescriptors, false);



			// With updateVisible true, the committed modifiers the hidden session descriptors came
			// from lose their replaced-by link.
			if (updateVisible) {
				restoreOriginalCommittedModifier(runs, standAloneSelectedModifierDescriptors);
			}

			// Membership is tested by reference, so every selected descriptor that was not hidden
			// above goes down the committed path.
			ModifierDescriptor[] committedDescriptors = ModifierDescriptor.clasz
				                                                         .newArrayFromWhere(selectedDescriptors, descriptor -> !ObjectArrayUtils.containsReference(standAloneSelectedModifierDescriptors, descriptor));
			//Replace the remaining modifiers by committed invisible templates
			deleteCommitedModifiers(committedDescriptors, dataStore, regionConfig, activityDescriptor);

			runs.getTimeSeriesBlobs().fireChangeEvent(selectedDescriptors);
		} catch (DataStoreException e1) {
			log.error(e1);
		}
	}

	/**
	 * Each committed descriptor gets an invisible template that records it as the previous
	 * modifier. The template is stored at level 98, the original is marked as replaced by it, and
	 * the template is committed only if auto-commit is on.
	 */
	private static void deleteCommitedModifiers(ModifierDescriptor[] selectedDescriptors, DataStore d,
										 RegionConfig regionConfig,
										 SystemActivityDescriptor activityDescriptor) {
		for (ModifierDescriptor selectedDescriptor : selectedDescriptors) {

			//Create new invisible modifier
			ModifierDescriptor newModifierDescriptor = selectedDescriptor.createInvisibleTemplate();


			//Save the modifier descriptor which will be deleted
			ModifierDescriptor.savePreviousModifier(newModifierDescriptor, selectedDescriptor);

			ModifierDescriptor d1 = addNewDescriptorToDataStore(d, regionConfig, activityDescriptor, newModifierDescriptor);

			ModifierDescriptor.saveReplacedByModifierDescriptor(selectedDescriptor, d1);

			//Commit the created invisible modifier
			ModifierDescriptor[] newModifierDescriptorArray = {d1};

			commitModifiers(newModifierDescriptorArray, d, regionConfig, true);

		}
	}

	/**
	 * Aligns the current modifiers with a run's list: loaded modifiers missing from the run are
	 * deleted, and hidden descriptors of the run are rebuilt and restored, after an optional
	 * confirmation. The root nodes are committed afterwards.
	 */
	public static void restoreModifiersFromPreviousRun(
			ModifierDescriptor[] modifierDescriptorListOfRun
			, ArrayList<SegmentNode> rootNodes, FewsEnvironment environment
			, boolean isConfirmationRequired) throws DataStoreException {
		if (rootNodes == null) return;

		// Retrieve the original modifiers of the current tree
		ModifiersNodeLoader modifiersNodeLoader = new ModifiersNodeLoader(environment);
		Set<Modifier> loadedModifiers = new HashSet<>();
		for (SegmentNode currentRootNode: rootNodes){
			// One loader is reused for every root, so its modifiable sets, locations and template
			// locations are read right after each load.
			modifiersNodeLoader.load(currentRootNode);
			Map<String, TimeSeriesSets> modifiableTimeSeriesSets = modifiersNodeLoader.getModifiableTimeSeriesSets();

			Collections.addAll(loadedModifiers,
			                   retrieveModifiersForTopologyNode(currentRootNode, environment.getDataStore(),
			                                                    environment.getRegionConfig(), modifiableTimeSeriesSets,
			                                                    modifiersNodeLoader.getModifiableLocations(), false,
			                                                    modifiersNodeLoader.getTemplateLocations(),
			                                                    environment.getSystemTime(), environment.getDateFormat()));
		}

		Set<ModifierDescriptor> modifierDescriptorsToRemove = new HashSet<>();
		//check which modifiers have to be removed compared to the run
		for (Modifier modifier: loadedModifiers) {
			// Membership is by fastEquals on descriptors, not by reference.
			if (!contains(modifierDescriptorListOfRun, modifier.getDescriptor())) modifierDescriptorsToRemove.add(modifier.getDescriptor());
		}

		//Check which modifiers have to be restored
		Set<Modifier> restoredModifiers = new HashSet<>();
		for (ModifierDescriptor descriptor: modifierDescriptorListOfRun) {
			// Only hidden descriptors of the run need restoring; showAll is passed so hidden
			// content is still found.
			if (descriptor.isVisible()) continue;
			ModifierType modifierType = environment.getRegionConfig().getModifierTypes()
				                               .getModifierType(descriptor.getModType());
			Modifier recreatedModifier = recreateModifierFromDescriptor(descriptor, environment.getDataStore(),
			                                                            environment.getRegionConfig(),
			                                                            modifierType, true, environment.getSystemTime(), environment.getDateFormat());
			if (recreatedModifier == null) continue;

			restoredModifiers.add(recreatedModifier);
		}

		// With nothing to remove or restore the user is not asked and nothing is committed.
		if (modifierDescriptorsToRemove.isEmpty() && restoredModifiers.isEmpty()) return;

		if (isConfirmationRequired) {
			int confirmationResult = JOptionPane.showConfirmDialog(
				WindowUtils.findTopWindow(), Messages.get("Confirm.RestoreModifiersFromRun"), "", JOptionPane.YES_NO_OPTION);

			if (confirmationResult != JOptionPane.YES_OPTION) return;
		}

		//remove obsolete modifiers
		deleteModifiers(modifierDescriptorsToRemove.toArray(new ModifierDescriptor[modifierDescriptorsToRemove.size()]),
		                environment.getDataStore(), environment.getRegionConfig(), environment.getSession(), false);

		// restore deleted modifiers
		restoreDeletedModifiers(restoredModifiers.toArray(new Modifier[restoredModifiers.size()]), environment);


		//commit for all segments which are visible on the map
		for (SegmentNode currentRootNode: rootNodes){
			InteractiveForecastingUtil.commitModifiers(environment, currentRootNode);
		}
	}

	public static void restoreDeletedModifiers(
			Modifier[] restoredModifiers, FewsEnvironment environment) {
		// In a stand-alone session a deleted descriptor is revived in place; in any other session
		// a new copy of the modifier is stored instead.
		for (Modifier restoredModifier: restoredModifiers) {
			if (environment.getSession().getType() == SystemActivityType.SO) {
				restoreDeletedModifiersOnStandAlone(new ModifierDescriptor[]{restoredModifier.getDescriptor()}, environment.getDataStore().getRuns());
			} else {
				copyModifier(restoredModifier, false, environment.getDataStore(),
							 environment.getRegionConfig(), environment.getSession(), environment.isDisplayUnitsUsed());
			}
		}
	}

	/**
	 * Method to check whether descriptors contains modifier descriptor which has the same content as a given modifier
	 * @param descriptors array of descriptors
	 */
	private static boolean contains(ModifierDescriptor[] descriptors, ModifierDescriptor descriptor) {
		// Linear scan with fastEquals, so descriptors with the same content match even when they
		// are different objects.
		for (ModifierDescriptor compareDescriptor: descriptors) {
			if (compareDescriptor.fastEquals(descriptor)) return true;
		}
		return false;
	}
	

	public static void deleteModifiers(DataStore dataStore, RegionConfig regionConfig, Modifier[] modifiers, boolean showDeleted) {
		SystemActivityDescriptor activityDescriptor = FewsInstance.getEnvironment().getSession();

		deleteModifiers(dataStore, regionConfig, activityDescriptor, modifiers, showDeleted);
	}

	public static void deleteModifiers(
		DataStore dataStore, RegionConfig regionConfig,
		SystemActivityDescriptor activityDescriptor, Modifier[] modifiers, boolean showDeleted) {

		// Only descriptors are needed for deletion; the debug log is guarded so the message is not
		// built when debug is off.
		ModifierDescriptor[] selectedDescriptors = new ModifierDescriptor[modifiers.length];

		for (int i=0; i<selectedDescriptors.length; i++) {
			if(log.isDebugEnabled()){
				log.debug("Deleting modifier " + modifiers[i].getDescriptor());
			}
			selectedDescriptors[i] = modifiers[i].getDescriptor();
		}
		deleteModifiers(selectedDescriptors, dataStore, regionConfig, activityDescriptor, showDeleted);
	}

	/**
	 * Clears the replacedBy descriptor of the committed modifiers from which the given descriptors originate.
	 */
	private static void restoreOriginalCommittedModifier(Runs runs, ModifierDescriptor[] standAloneSelectedModifierDescriptors) throws
			DataStoreException {
		// Clearing the link makes the committed modifier count as not replaced again.
		for (ModifierDescriptor standAlonDescriptor: standAloneSelectedModifierDescriptors) {
			if (standAlonDescriptor.getDescriptorOriginatingCommittedModifier() != null){
				ModifierDescriptor.saveReplacedByModifierDescriptor(standAlonDescriptor.getDescriptorOriginatingCommittedModifier(), null);
			}
		}
	}

	/**
	 * Returns false only when the caller asks for the auto-commit check and auto-commit is off;
	 * otherwise true.
	 */
	public static boolean uploadModifiers(FewsEnvironment fewsEnvironment, boolean autoCommitCheck) {
		boolean autoCommit = fewsEnvironment.getRegionConfig().getModifierTypes().isAutoCommit();
		boolean upload = true;

		if (autoCommitCheck && !autoCommit) {
			 upload = false;
		}
		return upload;
	}

	// ***** create template-classes
	public static String getPiModelParametersXmlText(ConfigFile modelParametersFile) {
		// Returns the XML text of a model parameters file, or null when the file is null,
		// unreadable, or does not validate against the model parameters schema.
		if (modelParametersFile == null) {
			return null;
		}
		String xmlText = null;
		try {
			xmlText = modelParametersFile.getText();
		} catch (DataStoreException e) {
			log.error("Cannot obtain default model parameters from the configFile %s %s", modelParametersFile.getUrl(), e);
			return null;
		}
		if (!validatePiModelParametersXmlText(modelParametersFile.getUrl(), xmlText)) {
			return null;
		}
		return xmlText;
	}

	public static DisplayParameterMultipleModelModifier createMultipleModelParameterModifierTemplate(
		ModifierType modifierType, long startHistoryTime, Period modifierEnabledPeriod,
		Map<ConfigFile, Locations> modifiableLocationsByType, ConfigFile[] modifiedGroups, long defaultStartHistory) {

		// Template descriptor without a name; Long.MIN_VALUE as start history means no time was
		// given, and the default is used.
		ModifierDescriptor newModifierDescriptor = new ModifierDescriptor(modifierType);
		newModifierDescriptor.setPriority(1);
		newModifierDescriptor.setEnabledPeriod(modifierEnabledPeriod);
		if (startHistoryTime == Long.MIN_VALUE) {
			newModifierDescriptor.setValidTime(defaultStartHistory);
		} else {
			newModifierDescriptor.setValidTime(startHistoryTime);
		}

		return new DisplayParameterMultipleModelModifier(newModifierDescriptor, modifierType, modifiedGroups, modifiableLocationsByType);
	}

	public static DisplayParameterModifier createParameterModifierTemplate(ModifierType modifierType, long startHistoryTime, Period modifierEnabledPeriod, ConfigFile modifiedGroup, long defaultStartHistory) {
		return createParameterModifierTemplate(modifierType, startHistoryTime, modifierEnabledPeriod, modifiedGroup, defaultStartHistory, null);
	}

	public static DisplayParameterModifier createParameterModifierTemplate(ModifierType modifierType, long startHistoryTime,
	                                                                 Period modifierEnabledPeriod, ConfigFile modifiedGroup, long defaultStartHistory, Location location) {

		// The descriptor is named after the config file; with a location the modifier is bound to
		// it, otherwise it covers the file as a whole.
		ModifierDescriptor newModifierDescriptor = new ModifierDescriptor(modifierType);
		newModifierDescriptor.setName(modifiedGroup.getName());
		newModifierDescriptor.setPriority(1);

		newModifierDescriptor.setEnabledPeriod(modifierEnabledPeriod);
		if (startHistoryTime == Long.MIN_VALUE) {
			newModifierDescriptor.setValidTime(defaultStartHistory);
		} else {
			newModifierDescriptor.setValidTime(startHistoryTime);
		}

		if (location != null) {
			return new DisplayParameterModifier(location, newModifierDescriptor, modifierType, modifiedGroup, null);
		}

		return new DisplayParameterModifier(newModifierDescriptor, modifierType, modifiedGroup);
	}

	public static boolean validatePiModelParametersXmlText(String filename, String xmlText) {

		// Only documents whose schema location names pi_modelparameters.xsd (case-insensitive) are
		// validated; any other schema gives false.
		String schemaLocation = XmlUtils.getSchemaLocationString(xmlText);
		String schemaFileName = XmlUtils.getSchemaFileName(schemaLocation);
		if (!schemaFileName.equalsIgnoreCase("pi_modelparameters.xsd")) {
			return false;
		}
		return validateXmlText(filename, xmlText);
	}



	public static boolean validateXmlText(String filename, String xmlText) {
		// Runtime exceptions propagate to the caller, while checked validation failures are logged
		// and give false.
		try {
			XmlUtils.validate(filename, xmlText, CastorUtils.SCHEMA_FACTORY);
			return true;
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			log.error(e);
			return false;
		}
	}

	// ***** utilities

	public static String createModifierName(TimeSeriesSets timeSeriesSets, ModifierType modifierType, long startHistoryTime) {

		// Uses the parameter id when there is exactly one real parameter, otherwise the
		// upper-cased type id, followed by the locations' short names joined with underscores.
		// Example: parameter "Q" at locations A and B gives "Q_A_B".
		StringBuilder name = new StringBuilder(10);

		Parameters parameters = timeSeriesSets.getParameters();
		if (parameters.size() == 1 && parameters.get(0) != Parameter.NONE) {
			Parameter param = parameters.get(0);
			name.append(param.getId());
			name.append('_');
		} else {
			name.append(modifierType.getId().toUpperCase());
			name.append('_');
		}

		Locations locations = timeSeriesSets.getLocations(startHistoryTime);
		int nrLocations = locations.size();

		for (int j = 0; j < nrLocations; j++) {
			name.append(locations.get(j).getShortName());
			if (j < nrLocations - 1) {
				name.append('_');
			}
		}
		return name.toString();
	}

	public static String getHeaderInfo(TimeSeriesHeader header) {
		// Short log text such as "par=Q loc=A".
		return "par=" + header.getParameterId() + " loc=" + header.getLocationId();
	}


	private static String getTimeSeriesSetsInfo(
		TimeSeriesSets timeSeriesSets, long startHistoryTime) {
		StringBuilder sb = new StringBuilder(100);

		Parameters parameters = timeSeriesSets.getParameters();
		Locations locations = timeSeriesSets.getLocations(startHistoryTime);
		ModuleInstanceDescriptors moduleInstanceDescriptors = timeSeriesSets.getModuleInstanceDescriptors();

		sb.append("  parameters: " + parameters);
		sb.append("    locations: " + locations);
		sb.append("    moduleInstances: " + moduleInstanceDescriptors);
		return sb.toString();
	}

	/**
	 * Returns modified duplicates only for arrays that have a modifier for their set and ensemble
	 * member and that match it on parameter, original locations, qualifiers and time step; other
	 * arrays are left out of the result.
	 */
	public static TimeSeriesArrays applyModifiers(DisplayTimeSeriesModifier displayTimeSeriesModifier, TimeSeriesArrays originalArrays) {
		ArrayList<TimeSeriesArray> timeSeriesArrayList = new ArrayList<>();
		for (int i = 0; i < originalArrays.size(); i++) {
			TimeSeriesArray<FewsTimeSeriesHeader> timeSeriesArray = originalArrays.get(i);
			FewsTimeSeriesHeader header = timeSeriesArray.getHeader();
			// find and apply modifier
			TimeSeriesSet set = header.getTimeSeriesSet();
			TimeSeriesModifier modifier = displayTimeSeriesModifier.getTimeSeriesModifier(set, header.getEnsembleMember());
			if (modifier != null && FewsTimeSeriesHeader.class.isAssignableFrom(timeSeriesArray.getHeader().getClass())) {

				TimeSeriesSet arraySet = ((FewsTimeSeriesHeader) timeSeriesArray.getHeader()).getTimeSeriesSet();


				if (!set.getParameter().fastEquals(arraySet.getParameter())) continue;
				// Original locations are compared at the end of the modifier's period.
				long historyEnd = displayTimeSeriesModifier.getModifierPeriod().getEndTime();
				// location must be the same in groups
				if (!set.getOriginalLocations(historyEnd).equals(arraySet.getOriginalLocations(historyEnd))) continue;
				// qualifierSet must be the same
				if (!arraySet.getQualifierSet().fastEquals(set.getQualifierSet())) continue;
				// timeStep must be the same
				if (!timeSeriesArray.getTimeStep().equals(set.getTimeStep())) continue;

				timeSeriesArrayList.add(applyModifier(modifier, timeSeriesArray));
			}
		}
		return new TimeSeriesArrays(timeSeriesArrayList.toArray(new TimeSeriesArray[timeSeriesArrayList.size()]));
	}

	private static TimeSeriesArray applyModifier(TimeSeriesModifier modifier, TimeSeriesArray<FewsTimeSeriesHeader> timeSeriesArray) {
		// The modifier works on a duplicate, so the input array stays unchanged.
		TimeSeriesArray modifiedSeries = timeSeriesArray.duplicate();
		modifier.applyTo(modifiedSeries, modifier.getPeriod(), modifier.getPeriod().getEndTime());
		return modifiedSeries;
	}



	/**
	 * Multi-instance modifiers read from the view's sets split to the modifier's locations; when
	 * nothing is left, the modifier's own sets are used.
	 */
	private static TimeSeriesSets addMissingTimeSeriesSets(TimeSeriesSets modifierSets, TimeSeriesSets viewSets, long startHistoryTime) {
		if (modifierSets == null) {
			throw new IllegalArgumentException("modifierSets == null");
		}
		assert !modifierSets.isEmpty();

		if (viewSets == null || viewSets.isEmpty()) {
			return modifierSets;
		}
		viewSets = viewSets.createTimeSeriesSetPerLocation(modifierSets.getLocations(startHistoryTime), startHistoryTime);
		if (viewSets.isEmpty()) {
			return modifierSets;
		}
		return viewSets;
	}
	
	public static ArrayList<Modifier>  getTimeSeriesModifiers(TimeSeriesSets timeSeriesSets, DataStore dataStore, RegionConfig regionConfig,
															   boolean showAll, ModifierDescriptor newMod, boolean isDisplayUnits, long startHistoryTime)
		throws DataStoreException {
		return getTimeSeriesModifiers(timeSeriesSets, dataStore, regionConfig, showAll, newMod, isDisplayUnits, startHistoryTime, null);
	}
	
	 /**
	  * Scans each single-location set for stored modifiers and merges all entries of one
	  * descriptor into one display modifier. Each entry adds its modifier and its set narrowed to
	  * the entry's ensemble member, skipping sets already present. An optional type pre-filter
	  * drops other types.
	  */
	 private static ArrayList<Modifier> getTimeSeriesModifiers(
		 TimeSeriesSets timeSeriesSets, DataStore dataStore, RegionConfig regionConfig, boolean showAll, ModifierDescriptor newMod,
		 boolean isDisplayUnits, long startHistoryTime, ModifierType preFilterModifierType) throws DataStoreException{
		TimeSeriesView timeSeriesView = dataStore.createTimeSeriesView(regionConfig, startHistoryTime);
		// Sets are split per location so each lookup and each stored pair concerns one location.
		TimeSeriesSets singleLocationTimeSeriesSets = timeSeriesSets.createTimeSeriesSetPerLocation(startHistoryTime);
		Map<ModifierDescriptor, DisplayTimeSeriesModifier> multipleModifiers = new HashMap<>();
		for (int j = 0; j < singleLocationTimeSeriesSets.size(); j++) {
			TimeSeriesSet set = singleLocationTimeSeriesSets.get(j);
			timeSeriesView.setDisplayUnitsUsed(isDisplayUnits);
			MultiHashMap<ModifierDescriptor, Box<EnsembleMember, TimeSeriesModifier>> modifierMap =
				timeSeriesView.getTimeSeriesModifiers(new TimeSeriesSets(set));

			for (ModifierDescriptor descriptor : modifierMap.keySet()) {
				if (!showAll && !(descriptor == newMod) && !descriptor.isVisible())
					continue;
				ModifierType modifierType =
					regionConfig.getModifierTypes().getModifierType(descriptor.getModType());
				if (modifierType == null) {
					log.warn("Unknown modifier type " + descriptor.getName());
					continue;
				}
				if (preFilterModifierType != null && preFilterModifierType != modifierType) {
					continue;
				}

				Iterator<Box<EnsembleMember, TimeSeriesModifier>> iterator = modifierMap.iterator(descriptor);
				while (iterator.hasNext()) {
					Box<EnsembleMember, TimeSeriesModifier> next = iterator.next();
					TimeSeriesModifier modifier = next.getObject1();
					TimeSeriesSet sets = set.createForEnsembleSelection(next.getObject0().toSelection());

					// A descriptor seen before gets a new display modifier with the arrays
					// extended by one, rather than the old one being changed.
					if (multipleModifiers.containsKey(descriptor)) {
						DisplayTimeSeriesModifier oldModifier = multipleModifiers.get(descriptor);

						if (oldModifier.getTimeSeriesSets().contains(sets)) continue;

						TimeSeriesModifier[] previousModifiers = oldModifier.getTimeSeriesModifiers();

						TimeSeriesModifier[] newModifiers =
							(TimeSeriesModifier[])TimeSeriesModifier.clasz.join(previousModifiers,
									new TimeSeriesModifier[]{ modifier });

						TimeSeriesSet[] totalSets = createTimeSeriesSetArray(sets, oldModifier);

						multipleModifiers.put(descriptor,
								new DisplayTimeSeriesModifier(descriptor, modifierType, newModifiers,
										new TimeSeriesSets(totalSets)));
					} else {
						multipleModifiers.put(descriptor,
								new DisplayTimeSeriesModifier(descriptor, modifierType, modifier,
										new TimeSeriesSets(sets)));
					}
				}
			}
		}

		ArrayList<Modifier> multipleModifiersList = new ArrayList<>();
		for (Map.Entry<ModifierDescriptor, DisplayTimeSeriesModifier> modifierEntry : multipleModifiers.entrySet()) {
			DisplayTimeSeriesModifier timeSeriesModifier = modifierEntry.getValue();
			// Modifiers built here come from the sets passed in, so they are marked as not loaded
			// from outside the segment.
			timeSeriesModifier.setLoadedTimeSeriesSetsOutSideSegment(false);
			multipleModifiersList.add(timeSeriesModifier);
		}

		return multipleModifiersList;
	}

	 /**
	  * Appends one set after the old modifier's sets, e.g. two existing sets give a three-element
	  * array with the new set last.
	  */
	 private static TimeSeriesSet[] createTimeSeriesSetArray(TimeSeriesSet set,
															 DisplayTimeSeriesModifier oldModifier) {
		TimeSeriesSet[] totalSets =
			new TimeSeriesSet[oldModifier.getTimeSeriesSets().size() + 1];
		TimeSeriesSets sets2 = oldModifier.getTimeSeriesSets();
		for (int j = 0; j < totalSets.length - 1; j++) {
			totalSets[j] = sets2.get(j);
		}
		totalSets[totalSets.length - 1] = set;
		return totalSets;
	}
	
	// ** Retrieve timeSeriesSets per modifier type for the modifier types that are resolved in the workflow
	 private static Map<String, TimeSeriesSets> getModifiersTimeSeriesSets(
		 DataStore dataStore, RegionConfig regionConfig,
		 Map<ModifierType, TimeSeriesFilters> modifierTypeTimeSeriesSetsOutgoingFilters,
		 long startHistoryTime, Properties properties, WorkflowDescriptor workflowDescriptor,
		 ModuleInstanceDescriptors instances)
		throws DataStoreException {

		// Resolves sets per modifier type with the type's outgoing filters, keyed by type id;
		// types that do not resolve in the workflow, and types with no sets, are left out.
		if (workflowDescriptor == null) throw new IllegalArgumentException("workflowDescriptor == null");

		ModuleConfigQuickScanner moduleConfigQuickScanner = dataStore.getConfig().getModuleConfigQuickScanner();

		//Retrieve the TimeSeriesSets corresponding with the filters
		Map<String, TimeSeriesSets> modifiersTimeSeriesSets = new HashMap<>();
		for (Map.Entry<ModifierType, TimeSeriesFilters> outFilterEntry : modifierTypeTimeSeriesSetsOutgoingFilters.entrySet()) {
			ModifierType modifierType = outFilterEntry.getKey();
			boolean provideFilters = true;
			// Types that do not implement ResolveInWorkflowProvider are always resolved.
			if (modifierType instanceof ResolveInWorkflowProvider) {
				provideFilters = ((ResolveInWorkflowProvider) modifierType).resolveInWorkflow();
			}
			if (!provideFilters) continue;

			TimeSeriesSets timeSeriesSets =
				moduleConfigQuickScanner.getTimeSeriesSets(outFilterEntry.getValue(), Period.create(startHistoryTime), regionConfig, properties, workflowDescriptor, instances);
			if (timeSeriesSets == TimeSeriesSets.NONE || timeSeriesSets.isEmpty()) {
				continue;
			}
			modifiersTimeSeriesSets.put(modifierType.getId(), timeSeriesSets);
		}

		return modifiersTimeSeriesSets;
	}

	/**
	 * This method is used to retrieve the TimeSeriesSets corresponding to the selected Display Groups.
	 *
	 * @return timeSeriesSets
	 * @throws DataStoreException
	 */
	public static TimeSeriesSets getDisplayGroupsTimeSeriesSets(SegmentNode node, DataStore dataStore, RegionConfig regionConfig,
	                                                      long viewTime, boolean isHistorical, boolean unimportantFlag)  throws DataStoreException{
		// Returns the scalar and sample sets of the node's display groups. For historical use with
		// a workflow, they are turned into filters and resolved again through the workflow at the
		// single instant viewTime.
		if (node == SegmentNode.NONE) {
			return TimeSeriesSets.NONE;
		}

		DisplayGroups displayGroups = DisplayGroups.getInstance(dataStore, regionConfig, viewTime, unimportantFlag);
		TimeSeriesSets timeSeriesSets =
			displayGroups.getScalarsAndSamplesForTopologyNode(node);

		if (node.getWorkflowDescriptor() != WorkflowDescriptor.NONE && isHistorical) {
			Period period = new Period(viewTime, viewTime);
			TimeSeriesFilters filters = timeSeriesSets.getScalarsAndSamples().toFilters(period);
			ModuleConfigQuickScanner moduleConfigQuickScanner = dataStore.getConfig().getModuleConfigQuickScanner();
			return moduleConfigQuickScanner.getTimeSeriesSets(filters, period, regionConfig, node.getProperties(),
			                                    node.getWorkflowDescriptor(), node.getModuleInstanceDescriptors());
		}
		return timeSeriesSets;
	}






	// ***** Config file linking for module parameter modifiers.

	public static ConfigFile[] getModuleParameterFiles(DataStore dataStore, RegionConfig regionConfig, long startHistoryTime,
											   TimeSeriesSets timeSeriesSets, Properties properties, WorkflowDescriptor workflowDescriptor,
											   ModuleInstanceDescriptors instances) {

		// Finds the general adapter model parameter files behind the config files that use the
		// given sets at startHistoryTime. Any scanning error, or no config files at all, gives an
		// empty array after logging.
		if (timeSeriesSets == null) {
			throw new IllegalArgumentException("sets == null");
		}
		if (workflowDescriptor == null) {
			throw new IllegalArgumentException("workflowDescriptor == null");
		}
		ModuleConfigQuickScanner moduleConfigQuickScanner = dataStore.getConfig().getModuleConfigQuickScanner();
		ConfigFile[] configFiles;
		try {
			Period period = new Period(startHistoryTime, startHistoryTime);
			TimeSeriesFilters filters = timeSeriesSets.toFilters(period);
			configFiles = moduleConfigQuickScanner.getConfigFiles(filters, period, regionConfig, properties,
			                                                      workflowDescriptor, instances);

		} catch (DataStoreException e) {
			log.error(e);
			return ConfigFile.clasz.emptyArray();
		}
		if (configFiles.length == 0) {
			log.error("No GA moduleConfigFile(s) found in the workflow-tree starting with workflow "
			              + workflowDescriptor.getId() + ", for locations "
			              + timeSeriesSets.getLocations(startHistoryTime) + ",  parameters "
			              + timeSeriesSets.getParameters() + ",  moduleInst "
			              + timeSeriesSets.getModuleInstanceDescriptors());
			return ConfigFile.clasz.emptyArray();
		}

		// A set collects the general adapter files, so several config files sharing one file give
		// one entry; scanner results of null are skipped.
		Set<ConfigFile> filteredFiles = new HashSet<>(configFiles.length);
		try {
			for (ConfigFile configFile : configFiles) {
				ConfigFile gaFile = moduleConfigQuickScanner.getGeneralAdapterModuleParameterFile(configFile, regionConfig, properties, workflowDescriptor, instances);
				if (gaFile != null && !filteredFiles.contains(gaFile)) {
					filteredFiles.add(gaFile);
				}
			}
		} catch (DataStoreException e) {
			log.error(e);
			return ConfigFile.clasz.emptyArray();
		}
		return ConfigFile.clasz.newArrayFrom(filteredFiles);
	}

	public static ArrayList<String> getConfigFileNameWhichAreEditableByMod(ModuleConfigQuickScanner moduleConfigQuickScanner, Modifier selectedModifier,
																RegionConfig regionConfig, Properties properties, WorkflowDescriptor workflowDescriptor,
																ModuleInstanceDescriptors instances) throws DataStoreException {

		// Names of the workflow tree's config files that hold the module parameters required by
		// the modifier's editor type.
		List requiredModuleParam = ModuleParameterModifiersUtil.getRequiredModuleParameters(selectedModifier.getModifierEditorType());
		//Determine configFiles corresponding to the current topologyNode
		List<ConfigFile> gaConfigFiles = moduleConfigQuickScanner.getModuleParameterFiles(
			requiredModuleParam, regionConfig, properties, workflowDescriptor, instances);
		//Retrieve config file names from configFile
		return gaConfigFiles.stream().map(ConfigFile::getName).collect(Collectors.toCollection(ArrayList::new));
	}

	/**
	 * A leaf node uses its own workflow; a group node concatenates the files of every child with a
	 * workflow, keeping duplicates.
	 */
	public static ConfigFile[] getModuleParametersConfigFilesForSegment(
		SegmentNode node, Config config, RegionConfig regionConfig)
		 throws DataStoreException{

		if (node.getWorkflowDescriptor() == WorkflowDescriptor.NONE) return (ConfigFile[])ConfigFile.clasz.emptyArray();

		WorkflowDescriptor workflowDescriptor = node.getWorkflowDescriptor();

		ModuleConfigQuickScanner moduleConfigQuickScanner = config.getModuleConfigQuickScanner();
		List<ConfigFile> configFiles = new ArrayList<>();
		if (node == SegmentNode.NONE || node.isLeaf()) {
			configFiles = moduleConfigQuickScanner.getModuleParameterFiles(
				regionConfig, node.getProperties(), workflowDescriptor, node.getModuleInstanceDescriptors());
		} else {
			for (SegmentNode childNode : (ArrayList<SegmentNode>) (ArrayList) node.getChildNodes()) {
				WorkflowDescriptor workflowDescriptor1 = childNode.getWorkflowDescriptor();
				if (workflowDescriptor1 == WorkflowDescriptor.NONE) continue;
				List<ConfigFile> childConfigFiles =
					moduleConfigQuickScanner.getModuleParameterFiles(
						regionConfig, childNode.getProperties(), workflowDescriptor1, childNode.getModuleInstanceDescriptors());
				if (childConfigFiles == null) continue;
				configFiles.addAll(childConfigFiles);
			}
		}

		return configFiles.toArray(new ConfigFile[configFiles.size()]);
	}




	/**
	 * Returns the module parameter modifiers of one config file that are enabled for the modifier
	 * groups of the task run's workflow.
	 */
	public static List<ModuleParameterModifier> getEnabledGroups(
		TaskRunDescriptor taskRunDescriptor, DataStore dataStore, RegionConfig regionConfig, ConfigFile original) {

		final WorkflowDescriptor workflowDescriptor
			= regionConfig.getWorkflowDescriptors().get(taskRunDescriptor.getTaskDescriptor().getWorkflowId());


		// A task run whose workflow is not configured gets no modifiers.
		if (workflowDescriptor == null) {
			return Collections.emptyList();
		}

		List<String> enabledGroups = workflowDescriptor.getEnabledModifierGroups();
		Set<String> enabledModifiersIds = regionConfig.getModifierTypes().enabledModifiersIds(enabledGroups);

		return dataStore.getRuns().getModuleParameterModifiers()
			       .getEnabled(original.getName(), enabledModifiersIds
				       , null
				       , regionConfig.getModifierTypes(), taskRunDescriptor);
	}

	public static ModifierDescriptor copyModifier(Modifier fromModifier, boolean showAll, DataStore dataStore, RegionConfig regionConfig, SystemActivityDescriptor activityDescriptor, boolean isDisplayingInUnits) {
		return copyModifier(WhatIfScenarioDescriptor.NONE, fromModifier, showAll, dataStore, regionConfig, activityDescriptor, isDisplayingInUnits);
	}

	/**
	 * Stores a new descriptor (level 98) derived from the modifier and then copies its content by
	 * kind. The kind checks are independent, so every matching copy step runs. The new descriptor
	 * is returned for further linking or committing.
	 */
	public static ModifierDescriptor copyModifier(WhatIfScenarioDescriptor whatIfScenarioDescriptor, Modifier fromModifier, boolean showAll, DataStore dataStore,
												   RegionConfig regionConfig, SystemActivityDescriptor activityDescriptor, boolean isDisplayingInUnits) {
		ModifierDescriptor modifierDescriptor = fromModifier.getDescriptor();
		ModifierDescriptor newModifierDescriptor = createNewDescriptor(fromModifier, showAll, modifierDescriptor);

		newModifierDescriptor.setWhatIfScenarioDescriptor(whatIfScenarioDescriptor);
		newModifierDescriptor = addNewDescriptorToDataStore(dataStore, regionConfig, activityDescriptor, newModifierDescriptor);


		if (fromModifier instanceof DisplayParameterMultipleModelModifier) {
			createCopyOfMultipleModelParameterModifier(fromModifier, dataStore, regionConfig, modifierDescriptor, newModifierDescriptor);
		}

		if (fromModifier instanceof DisplayTimeSeriesModifier) {
			createCopyOfDisplayTimeSeriesModifier((DisplayTimeSeriesModifier)fromModifier, dataStore, regionConfig, isDisplayingInUnits, newModifierDescriptor);
		}

		if (fromModifier instanceof DisplayParameterModifier) {
			createCopyOfDisplayParameterModifier((DisplayParameterModifier)fromModifier, dataStore, newModifierDescriptor, regionConfig);
		}

		if (fromModifier instanceof DisplayLocationAttributeModifier) {
			createCopyOfLocationAttributeModifier(((DisplayLocationAttributeModifier)fromModifier).getModifiedAttributes(), dataStore, newModifierDescriptor);
		}

		if (fromModifier instanceof DisplayNonMergableLocationAttributeModifier) {
			createCopyOfLocationAttributeModifier(((DisplayNonMergableLocationAttributeModifier)fromModifier).getModifiedAttributes(), dataStore, newModifierDescriptor);
		}

		return newModifierDescriptor;
	}

	/**
	 * Always stores at session level 98, with the type's expiry time as duplicate time; a store
	 * error is rethrown unchecked.
	 */
	private static ModifierDescriptor addNewDescriptorToDataStore(DataStore dataStore, RegionConfig regionConfig, SystemActivityDescriptor activityDescriptor, ModifierDescriptor newModifierDescriptor) {
		ModifierDescriptors modifierDescriptors = dataStore.getRuns().getModifierDescriptors();
		try {
			long duplicateTime = regionConfig.getModifierTypes().getExpiryTime(newModifierDescriptor.getModType());
			newModifierDescriptor =
				modifierDescriptors.add(activityDescriptor, 98, newModifierDescriptor, duplicateTime);
		} catch (DataStoreException e) {
			throw new RuntimeException(e);
		}
		return newModifierDescriptor;
	}

	/**
	 * A plain copy keeps the source's fields; with showAll the copy gets the current user's
	 * display name (limited to 30 by TextUtils.leftUtf), the opposite enabled flag and the
	 * source's creation time.
	 */
	private static ModifierDescriptor createNewDescriptor(Modifier fromModifier, boolean showAll, ModifierDescriptor modifierDescriptor) {
		ModifierDescriptor newModifierDescriptor = new ModifierDescriptor(modifierDescriptor);

		if (showAll) {
			newModifierDescriptor.setUserId(TextUtils.leftUtf(SystemUtils.getUserDisplayName(), 30));
			newModifierDescriptor.setEnabled(!modifierDescriptor.isEnabled());
			newModifierDescriptor.setUserCreationTime(fromModifier.getDescriptor().getUserCreationTime());
		}
		return newModifierDescriptor;
	}

	/**
	 * Retrieve a new module instance id for a display time series modifier: the first key from replacements that is
	 * contained in the common module instance id is replaced by newId.
	 * @return null when the time series sets do not share a single module instance or when no key matches
	 */
	public static String getNewModuleInstanceId(DisplayTimeSeriesModifier timeSeriesModifier, Map<String, String> replacements, String newId) {
		// All sets must share one module instance. Every occurrence of the first replacement key
		// contained in its id is then replaced by newId. Example: id "Flow_Old", key "Old", newId
		// "New" give "Flow_New".
		TimeSeriesSets timeSeriesModifiers = timeSeriesModifier.getTimeSeriesSets();
		ModuleInstanceDescriptor currentInstanceDescriptor = null;
		for (int i=0;i<timeSeriesModifiers.size(); i++) {
			for (int j=0; j<timeSeriesModifiers.get(i).getModuleInstanceDescriptors().size(); j++) {
				ModuleInstanceDescriptor moduleInstanceDescriptor = timeSeriesModifiers.get(i).getModuleInstanceDescriptors().get(j);
				if (currentInstanceDescriptor == null) {
					currentInstanceDescriptor = moduleInstanceDescriptor;
				}
				if (moduleInstanceDescriptor != currentInstanceDescriptor) {
					return null;
				}
			}
		}
		if (currentInstanceDescriptor == null) return null;
		 for (Map.Entry<String, String> replacement: replacements.entrySet()) {
			if (currentInstanceDescriptor.getId().contains(replacement.getKey())) {
				return currentInstanceDescriptor.getId().replace(replacement.getKey(), newId);
			}
		}
			 
		return null;
	}

	/**
	 * Sets with zero or several module instances contribute nothing.
	 */
	public static Set<ModuleInstanceDescriptor> getModuleInstanceDescriptors(ArrayList<DisplayTimeSeriesModifier> displayTimeSeriesModifiers) {
		Set<ModuleInstanceDescriptor>  moduleInstanceDescriptors = new HashSet<>();
		for (DisplayTimeSeriesModifier timeSeriesModifier: displayTimeSeriesModifiers) {
			TimeSeriesSets timeSeriesModifiers = timeSeriesModifier.getTimeSeriesSets();
			for (int i=0;i<timeSeriesModifiers.size(); i++) {
				if (timeSeriesModifiers.get(i).getModuleInstanceDescriptors().size() == 1) {
					moduleInstanceDescriptors.add(timeSeriesModifiers.get(i).getModuleInstanceDescriptors().get(0));
				}
			}
		}
		return moduleInstanceDescriptors;
	}

	/**
	 * True for an empty set; otherwise every module instance id must contain at least one
	 * replacement key.
	 */
	public static boolean moduleInstanceDescriptorsMatchWithAnyPattern(Map<String, String> replacements, Set<ModuleInstanceDescriptor> currentInstanceIds) {
		for (ModuleInstanceDescriptor moduleInstanceDescriptor: currentInstanceIds) {
			if (findMatchingModuleInstanceId(replacements, moduleInstanceDescriptor) == null) return false;
		}
		return true;
	}

	/**
	 * Returns the value of the first matching key; callers only test it against null.
	 */
	private static String findMatchingModuleInstanceId(Map<String, String> replacements, ModuleInstanceDescriptor moduleInstanceDescriptor) {
		for (Map.Entry<String, String> replacement: replacements.entrySet()) {
			if (moduleInstanceDescriptor.getId().contains(replacement.getKey())) {
				return replacement.getValue(); 
			}
		}
		return null;
	}

	/**
	 * Depending on the type's configuration the copy is stored either as attribute modifiers per
	 * location or as parameter XML per original config file.
	 */
	private static void createCopyOfMultipleModelParameterModifier(Modifier fromModifier, DataStore dataStore, RegionConfig regionConfig, ModifierDescriptor modifierDescriptor, ModifierDescriptor newModifierDescriptor) {
		MultipleModelParameterModifierType modifierType = (MultipleModelParameterModifierType) fromModifier.getModifierEditorType();
		DisplayParameterMultipleModelModifier multipleModelModifier= (DisplayParameterMultipleModelModifier) fromModifier;
		String[] configFileNames = new String[multipleModelModifier.getOriginalConfigFiles().length];
		for (int i=0; i<configFileNames.length;i++) {
			configFileNames[i] = multipleModelModifier.getOriginalConfigFiles()[i].getName();
		}
		if (modifierType.getMultipleModuleParameterModifierConfig().isUseAttributeModifiers()) {
			AttributeModifier[] attributeModifiers = dataStore.getRuns().getAttributeModifiers().get(modifierDescriptor);
			for (AttributeModifier attributeModifier : attributeModifiers) {
				AttributeDef attributeDef = regionConfig.getAttributeDefs().get(attributeModifier.getAttributeId());
				Location location = regionConfig.getLocations().get(attributeModifier.getLocationId());

				try {
					// Exactly one of the four type checks matches per attribute.
					if (attributeDef.getType() == AttributeDef.Type.NUMBER) {
						dataStore.getRuns().getAttributeModifiers().add(newModifierDescriptor, location, attributeDef, attributeModifier.getNumber());
					}
					if (attributeDef.getType() == AttributeDef.Type.TEXT) {
						dataStore.getRuns().getAttributeModifiers().add(newModifierDescriptor, location, attributeDef, attributeModifier.getText());
					}
					if (attributeDef.getType() == AttributeDef.Type.BOOLEAN) {
						dataStore.getRuns().getAttributeModifiers().add(newModifierDescriptor, location, attributeDef, attributeModifier.getBoolean().booleanValue());
					}
					if (attributeDef.getType() == AttributeDef.Type.DATETIME) {
						dataStore.getRuns().getAttributeModifiers().add(newModifierDescriptor, location, attributeDef, attributeModifier.getDateTime());
					}

				} catch (DataStoreException e) {
					// A failure on one attribute is logged and the remaining attributes are still
					// copied.
					log.error("An error occurred during the copying of modifier:%s %s", modifierDescriptor, e);
				}
			}
		} else {
			dataStore.getRuns().getModuleParameterModifiers().add(newModifierDescriptor, configFileNames, multipleModelModifier.getParameterXmls());
		}
	}

	private static void createCopyOfDisplayTimeSeriesModifier(DisplayTimeSeriesModifier fromModifier, DataStore dataStore, RegionConfig regionConfig, boolean isDisplayingInUnits, ModifierDescriptor newModifierDescriptor) {
		// A modifier with several time series modifiers is copied pair by pair; a single one is
		// stored once for all its sets.
		if (fromModifier.hasMultipleModifiers()) {
			 copyMultipleModifiers(fromModifier, newModifierDescriptor, dataStore, regionConfig, isDisplayingInUnits);
		} else {
			TimeSeriesSets singleModifierTimeSeriesSets = fromModifier.getTimeSeriesSets();
			//noinspection ConstantConditions
			ModifiersCreationUtil.addTimeSeriesModifier(newModifierDescriptor, fromModifier.getFirstTimeSeriesModifier(), singleModifierTimeSeriesSets, dataStore, regionConfig, isDisplayingInUnits);
		}
	}

	/**
	 * Copies a time series modifier to a new descriptor with every set moved to the given module
	 * instance.
	 */
	public static void createCopyNewModuleInstanceId(DisplayTimeSeriesModifier timeSeriesModifier, DataStore dataStore
		, RegionConfig regionConfig, boolean unimportantFlag, ModuleInstanceDescriptor nameForModuleInstance
		, SystemActivityDescriptor activityDescriptor) {
		
		ModifierDescriptor newModifierDescriptor = createNewDescriptor(timeSeriesModifier, false, timeSeriesModifier.getModifierDescriptor());
		newModifierDescriptor = addNewDescriptorToDataStore(dataStore, regionConfig, activityDescriptor, newModifierDescriptor);
		if (timeSeriesModifier.hasMultipleModifiers()) {
			//Retrieve the set ids from the current timeSeriesSet ids
			createCopyNewModuleInstanceId(timeSeriesModifier, newModifierDescriptor, dataStore, regionConfig,
				                              unimportantFlag, nameForModuleInstance);
		} else {
			TimeSeriesSets singleModifierTimeSeriesSets = timeSeriesModifier.getTimeSeriesSets();
			// A HashSet holds the moved sets, so sets that become equal after the move are stored
			// once.
			Set<TimeSeriesSet> timeSeriesSets = new HashSet<>();
			for (int i=0; i < singleModifierTimeSeriesSets.size(); i++) {
				TimeSeriesSet newSet = singleModifierTimeSeriesSets.get(i).createForModuleInstance(nameForModuleInstance);
				timeSeriesSets.add(newSet);
			}
			//noinspection ConstantConditions
			ModifiersCreationUtil.addTimeSeriesModifier(newModifierDescriptor, timeSeriesModifier.getFirstTimeSeriesModifier(), new TimeSeriesSets(timeSeriesSets), dataStore, regionConfig,
			                                            unimportantFlag);
		}
	}

	private static void createCopyOfDisplayParameterModifier(DisplayParameterModifier fromModifier, DataStore dataStore, ModifierDescriptor newModifierDescriptor, RegionConfig regionConfig) {
		ModuleParameterModifiers moduleParameterModifiers = dataStore.getRuns().getModuleParameterModifiers();
		// Without attribute modifiers the copy is XML-based, bound to the same files and location;
		// otherwise each attribute value is copied, and unlike the multiple-model path a store
		// error here fails the whole copy.
		if (fromModifier.getAttributeModifiers().isEmpty()) {
			moduleParameterModifiers.add(newModifierDescriptor, fromModifier.getModAppliesToConfigFiles(), fromModifier.getConfigXml(),
			                             fromModifier.getLocation());
		} else {
			for (AttributeModifier attributeModifier : fromModifier.getAttributeModifiers()) {
				Location location = regionConfig.getLocations().get(attributeModifier.getLocationId());
				AttributeDef attributeDef = regionConfig.getAttributeDefs().get(attributeModifier.getAttributeId());
				switch (attributeDef.getType()) {
				case TEXT:
					try {
						dataStore.getRuns().getAttributeModifiers().add(newModifierDescriptor, location,
						                                                attributeDef, attributeModifier.getText());
					} catch (DataStoreException e) {
						throw new RuntimeException(e);
					}
					break;
				case NUMBER:
					try {
						dataStore.getRuns().getAttributeModifiers().add(newModifierDescriptor, location,
						                                                attributeDef, attributeModifier.getNumber());
					} catch (DataStoreException e) {
						throw new RuntimeException(e);
					}
					break;
				case BOOLEAN:
					try {
						dataStore.getRuns().getAttributeModifiers().add(newModifierDescriptor, location,attributeDef, attributeModifier.getBoolean().booleanValue());
					} catch (DataStoreException e) {
						throw new RuntimeException(e);
					}
					break;
				case DATETIME:
					try {
						dataStore.getRuns().getAttributeModifiers().add(newModifierDescriptor, location,attributeDef, attributeModifier.getDateTime());
					} catch (DataStoreException e) {
						throw new RuntimeException(e);
					}
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Keys hold the location in slot 0 and the attribute definition in slot 1, hence the swapped
	 * getter order.
	 */
	private static void createCopyOfLocationAttributeModifier(Map<CompoundKey<Location, AttributeDef>, Object> existingAttributes, DataStore dataStore, ModifierDescriptor newModifierDescriptor1) {
		for (Map.Entry<CompoundKey<Location, AttributeDef>, Object> modifiedAttributesEntry: existingAttributes.entrySet()) {
			addLocationAttributeModifier(dataStore, newModifierDescriptor1, modifiedAttributesEntry.getKey().getKey1(), modifiedAttributesEntry.getKey().getKey0(), modifiedAttributesEntry.getValue());
		}
	}

	/**
	 * The value's Java type must fit the definition's type (String, Double, Boolean or Long), or
	 * the cast fails.
	 */
	private static void addLocationAttributeModifier(DataStore dataStore, ModifierDescriptor newModifierDescriptor1, AttributeDef attributeDef, Location location, Object value ) {
		switch (attributeDef.getType()) {
		case TEXT:
			try {
				dataStore.getRuns().getAttributeModifiers().add(newModifierDescriptor1, location,
				                                                attributeDef, (String) value);
			} catch (DataStoreException e) {
				throw new RuntimeException(e);
			}
			break;
		case NUMBER:
			try {
				dataStore.getRuns().getAttributeModifiers().add(newModifierDescriptor1, location,
				                                                attributeDef, (double) value);
			} catch (DataStoreException e) {
				throw new RuntimeException(e);
			}
			break;
		case BOOLEAN:
			try {
				dataStore.getRuns().getAttributeModifiers().add(newModifierDescriptor1, location,
				                                                attributeDef, (boolean) value);
			} catch (DataStoreException e) {
				throw new RuntimeException(e);
			}
			break;
		case DATETIME:
			try {
				dataStore.getRuns().getAttributeModifiers().add(newModifierDescriptor1, location,
				                                                attributeDef, (long) value);
			} catch (DataStoreException e) {
				throw new RuntimeException(e);
			}
			break;
		default:
			break;
		}
	}

	private static void createCopyNewModuleInstanceId(DisplayTimeSeriesModifier timeSeriesModifier,
													  ModifierDescriptor newModifierDescriptor,
													  DataStore dataStore, RegionConfig regionConfig,
													  boolean unimportantFlag, ModuleInstanceDescriptor newInstanceName) {

		// Modifier m belongs to set m, so both arrays must have the same length, which the
		// assertion checks.
		TimeSeriesModifier[] modifiers = timeSeriesModifier.getTimeSeriesModifiers();
		TimeSeriesSets sets = timeSeriesModifier.getTimeSeriesSets();
		assert modifiers.length == sets.size();
		for (int m=0; m < modifiers.length; m++) {
			TimeSeriesSet newSet = sets.get(m).createForModuleInstance(newInstanceName);
			ModifiersCreationUtil.addTimeSeriesModifier(newModifierDescriptor, modifiers[m],
				                                        new TimeSeriesSets(newSet), dataStore, regionConfig, unimportantFlag);
		}
	}

	 private static void copyMultipleModifiers(DisplayTimeSeriesModifier timeSeriesModifier, ModifierDescriptor newModifierDescriptor,
											   DataStore dataStore, RegionConfig regionConfig,
											   boolean unimportantFlag) {

		// Same pairing as above, but the sets keep their module instances.
		TimeSeriesModifier[] modifiers = timeSeriesModifier.getTimeSeriesModifiers();
		TimeSeriesSets sets = timeSeriesModifier.getTimeSeriesSets();
		assert modifiers.length == sets.size();
		for (int m=0; m < modifiers.length; m++) {
			ModifiersCreationUtil.addTimeSeriesModifier(newModifierDescriptor, modifiers[m],
				                                        new TimeSeriesSets(sets.get(m)), dataStore, regionConfig, unimportantFlag);
		}
	}

	/**
	 * Fewer than two locations always give 0; with two or more, types with the apply-to button
	 * give 2, others 0.
	 */
	public static int getEditorTypeLocationSelectionMode(ModifierType modifierType, int numberLocations) {
		if (numberLocations < 2) {
			return 0;
		}
		if (modifierType.isEnableApplyToButton()) {
			return 2;
		}
		return 0;
	}

	/**
	 * Groups arrays by location in sorted location order; an array is matched to its location by
	 * reference, and headers other than Fews headers leave the input as it is.
	 */
	private static TimeSeriesArrays getSortedPerLocation(TimeSeriesArrays<FewsTimeSeriesHeader> original) {
		FewsTimeSeriesHeaders headers = FewsTimeSeriesHeaders.getHeaders(original);
		if (headers == FewsTimeSeriesHeaders.NONE) {
			return original;
		}
		Locations locations = headers.getLocations().getSorted();
		TimeSeriesArrays result = new TimeSeriesArrays(FewsTimeSeriesHeader.class, original.size()); // assume at most equal
		locations.forEach((Location location) ->
			                  result.addAll(original.filterIfNeeded((array) -> (array.getHeader()).getLocation() == location)));
		return result;
	}

	/**
	 * Turns calibrated model parameters into one single-location attribute result per template
	 * location. The counter total runs across all config files and their locations, so every array
	 * passed in must hold one entry per (file, location) pair in that order.
	 */
	public static MultipleModifierLocationAttributeEditorResults getAutoCalibrationLocationAttributeEditorResults(
		ConfigFile[] configFiles,
		Map<ConfigFile, Locations> modifiableTemplateLocations,
			AutoCalibrationParameterSettings settings[][],
			PiModuleParameters moduleParameter[], PiModuleParameters calibratedParameters[],
			PiModuleParameters originalPiModuleParameters[], AttributeDefs attributeDefs) {

		int total = 0;
		ArrayList<EditorResult> locationAttributeResults = new ArrayList<>();
		for (int k = 0; k < configFiles.length; k++) {
			Locations modifiableLocations = modifiableTemplateLocations.get(configFiles[k]);
			for (int j = 0; j < modifiableLocations.size(); j++) {
				Location templateLocation = modifiableLocations.get(j);

				//Create multipleLocationAttributeEditorResult

				SingleLocationAttributeEditorResult singleAttributeModifier = new SingleLocationAttributeEditorResult(templateLocation);

				// set parameterValues

				PiModuleParameters currentParameters = calibratedParameters[total];
				PiModuleParameters originalParameters = originalPiModuleParameters[total];
				//loop over parameters and create location attributes for every single parameter
				for (int i = 0; i < currentParameters.parameterCount(); i++) {
					String parameterName = currentParameters.getParameterId(i);
					// Table parameters cannot map to one attribute value and are skipped.
					if (currentParameters.isTable(i)) continue;
					AttributeDef attributeDef = getAttributeDef(i, moduleParameter[total], attributeDefs);
					if (attributeDef == null) {
						log.error("Attribute " + parameterName + " not found!");
						continue;
					}
					// Only double parameters produce modifiers; a selected user setting overrides
					// the calibrated value.
					if (currentParameters.isDouble(i)) {
						AutoCalibrationParameterSettings untrusteworthySettings = settings[total][i];
						//Check whether parameterobject exists and whether user selected a new value
						double beforeValue = (double) originalParameters.getParameterValue(i);
						double currentValue = (double) currentParameters.getParameterValue(i);

						addNumberAttributeModifier(beforeValue,
						                           untrusteworthySettings != null && untrusteworthySettings.isSelected() ? untrusteworthySettings.getValue() : currentValue, attributeDef, singleAttributeModifier);
					}
				}

				locationAttributeResults.add(singleAttributeModifier);
				total++;
			}
		}
		MultipleLocationAttributeEditorResult multipleAttributeModifier = new MultipleLocationAttributeEditorResult(locationAttributeResults);
		return new MultipleModifierLocationAttributeEditorResults(multipleAttributeModifier);
	}

	public static AttributeDef getAttributeDef(int i, PiModuleParameters piModuleParameters, AttributeDefs attributeDefs) {
		// The parameter must hold a string naming the attribute; its first and last characters are
		// stripped before lookup, so a 6-character value looks up its 4 middle characters.
		if (!piModuleParameters.isString(i)) {
			log.error("Parameter " + piModuleParameters.getParameterId(i) + " should be" +
				          " configured as a string value");
			return null;
		}
		String stringValue = (String) piModuleParameters.getParameterValue(i);
		String substring = stringValue.substring(1, stringValue.length() - 1);
		return attributeDefs.get(substring);

	}

	public static void addNumberAttributeModifier(double previousValue, double currentValue, AttributeDef attributeDef,
	                                          SingleLocationAttributeEditorResult singleLocationAttributeEditorResult) {

		//Ignore NAN -> NAN values
		if (Double.isNaN(previousValue) && Double.isNaN(currentValue)) {
			return;

		}
		// Equal values add nothing; because NaN never equals anything, a change from NaN to a
		// number, or back, always adds a modifier. Example: 1.5 to 2.0 adds 2.0.
		if (currentValue != previousValue) {
			singleLocationAttributeEditorResult.addValueAttributeModifier(currentValue, attributeDef);
		}
	}

	/**
	 * Builds one parameter set per entry from the fixed parameters' order. Each value is taken
	 * from a selected optimisation setting, else from the matching id and group in
	 * piModuleParameters, else from the fixed value itself.
	 */
	public static PiModuleParameters[] getAutoCalibrationPiModuleParameters(PiModuleParameters[] fixedParameters, PiModuleParameters[] piModuleParameters, AutoCalibrationParameterSettings[][] optimizeSettings) {
		PiModuleParameters[] autoCalibrationPiModuleParameters = new PiModuleParameters[piModuleParameters.length];
		for (int i=0; i< autoCalibrationPiModuleParameters.length; i++) {
			autoCalibrationPiModuleParameters[i] = new PiModuleParameters(piModuleParameters[i].getResolvedTemplateLocation());
			for (int j=0; j< fixedParameters[i].parameterCount(); j++) {
				String parameterId = fixedParameters[i].getParameterId(j);
				String paramGroupId = fixedParameters[i].getGroupId(j);
				String parameterName = fixedParameters[i].getParameterName(j);
				autoCalibrationPiModuleParameters[i].addParameter(parameterId, paramGroupId, parameterName, "");
				AutoCalibrationParameterSettings autoCalibrationParameterSettings = optimizeSettings[i][j];
				String[] identifierPair = {parameterId, paramGroupId};
				if (autoCalibrationParameterSettings != null && autoCalibrationParameterSettings.isSelected()) {
					autoCalibrationPiModuleParameters[i].setParameterValue(j,autoCalibrationParameterSettings.getValue());
				} else {
					int index = piModuleParameters[i].getIndexOfParameter(identifierPair);
					if (index == -1) {
						autoCalibrationPiModuleParameters[i].setParameterValue(j,fixedParameters[i].getParameterValue(j));
					} else {
						autoCalibrationPiModuleParameters[i].setParameterValue(j, piModuleParameters[i].getParameterValue(index));
					}
				}
			}
		}
		return autoCalibrationPiModuleParameters;
	}
}
