package nl.ixvodex.webservice.common.utils;

import jakarta.servlet.http.HttpSession;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.runs.TimeSeriesSetGroupUtils;
import nl.ixvodex.fews.system.plugin.archiveimportmodule.importers.modifiers.ImportModifiers;
import nl.ixvodex.util.Period;
import nl.ixvodex.webservice.common.ValidationErrors;

/**
 * The modifiers of the PI REST service: the selection of the store's modifiers and the check of a
 * requested modifier type.
 */
public final class WebserviceModifiersUtils {

	private WebserviceModifiersUtils() {
	}

	/**
	 * The visible modifiers of the store whose enabled period meets the search period, of the given
	 * modifier type (none: all types).
	 */
	public static Set<ModifierDescriptor> getModifiers(Period searchPeriod, DataStore dataStore, RegionConfig regionConfig, String modifierTypeId) {
		Set<ModifierDescriptor> res = new LinkedHashSet<>();
		for (ModifierDescriptor descriptor : dataStore.getRuns().getModifierDescriptors()) {
			if (!descriptor.isVisible()) continue;
			if (modifierTypeId != null && !modifierTypeId.equals(descriptor.getModType())) continue;
			Period enabledPeriod = descriptor.getEnabledPeriod();
			if (enabledPeriod != null && !enabledPeriod.isAnyTimeCommon(searchPeriod)) continue;
			res.add(descriptor);
		}
		return res;
	}

	/**
	 * A requested modifier type that the region does not configure is an error of the request.
	 */
	public static void validateModifierType(ValidationErrors validationErrors, String modifierTypeId, RegionConfig regionConfig) {
		if (modifierTypeId == null) return;
		if (regionConfig.getModifierTypes().getModifierType(modifierTypeId) == null)
			validationErrors.add("Modifier type " + modifierTypeId + " does not exist");
	}

	/**
	 * As getModifiers, then only the enabled ones when active is set, those of the user when given,
	 * those whose description holds every given key=value pair, and, when locations or module
	 * instances are given, those with a modified time series of one of them.
	 */
	public static Set<ModifierDescriptor> getTimeSeriesModifiers(Period searchPeriod, List<String> userDefinedDescriptions, List<String> locations,
			List<String> moduleInstanceIds, String userId, String modifierTypeId, boolean active, DataStore dataStore, RegionConfig regionConfig) throws Exception {
		Set<ModifierDescriptor> res = new LinkedHashSet<>();
		for (ModifierDescriptor descriptor : getModifiers(searchPeriod, dataStore, regionConfig, modifierTypeId)) {
			if (active && !descriptor.isEnabled()) continue;
			if (userId != null && !userId.equals(descriptor.getUserId())) continue;
			if (!hasDescriptions(descriptor, userDefinedDescriptions)) continue;
			if ((!locations.isEmpty() || !moduleInstanceIds.isEmpty()) && !hasTimeSeries(descriptor, locations, moduleInstanceIds, dataStore, regionConfig)) continue;
			res.add(descriptor);
		}
		return res;
	}

	private static boolean hasDescriptions(ModifierDescriptor descriptor, List<String> userDefinedDescriptions) {
		for (String keyValuePair : userDefinedDescriptions) {
			if (descriptor.getDescription() == null || !descriptor.getDescription().contains(keyValuePair)) return false;
		}
		return true;
	}

	private static boolean hasTimeSeries(ModifierDescriptor descriptor, List<String> locations, List<String> moduleInstanceIds, DataStore dataStore, RegionConfig regionConfig) throws Exception {
		for (TimeSeriesGroup group : dataStore.getRuns().getTimeSeriesBlobs().getModifierTimeSeriesGroups(descriptor)) {
			TimeSeriesSet set = TimeSeriesSetGroupUtils.getTimeSeriesSetLocation(group, descriptor.getSynchLevel(), regionConfig, false);
			if (set == null) continue;
			if (!moduleInstanceIds.isEmpty() && !moduleInstanceIds.contains(set.getModuleInstanceDescriptors().get(0).getId())) continue;
			if (locations.isEmpty()) return true;
			for (int i = 0; i < set.getOriginalLocations().size(); i++) {
				if (locations.contains(set.getOriginalLocations().get(i).getId())) return true;
			}
		}
		return false;
	}

	/**
	 * Imports the PI modifiers document into the store as new modifiers of the session's system
	 * activity: with deleteAllModifiers the store's visible modifiers are deleted first; with
	 * commitModifiers the imported ones are marked for saving at the store's next flush (else kept
	 * for this session). Answers what was done or the error of the document.
	 */
	public static String putModifiers(HttpSession session, String modifiersXml, DataStore dataStore, SystemActivityDescriptor systemActivityDescriptor,
			RegionConfig regionConfig, boolean commitModifiers, boolean deleteAllModifiers) {
		try {
			int deleted = 0;
			if (deleteAllModifiers) {
				Set<ModifierDescriptor> all = new LinkedHashSet<>();
				for (ModifierDescriptor descriptor : dataStore.getRuns().getModifierDescriptors()) {
					if (descriptor.isVisible()) all.add(descriptor);
				}
				dataStore.getRuns().delete(all.toArray(new ModifierDescriptor[0]));
				deleted = all.size();
			}
			int before = countVisible(dataStore);
			ImportModifiers importModifiers = new ImportModifiers(dataStore, regionConfig, System.currentTimeMillis(), systemActivityDescriptor);
			importModifiers.setCommit(commitModifiers);
			importModifiers.importFromXml(modifiersXml, false);
			return (deleteAllModifiers ? "Deleted " + deleted + " modifiers. " : "") + "Imported " + (countVisible(dataStore) - before) + " modifiers.";
		} catch (Exception e) {
			return "Error importing modifiers: " + e.getMessage();
		}
	}

	private static int countVisible(DataStore dataStore) {
		int res = 0;
		for (ModifierDescriptor descriptor : dataStore.getRuns().getModifierDescriptors()) {
			if (descriptor.isVisible()) res++;
		}
		return res;
	}
}
