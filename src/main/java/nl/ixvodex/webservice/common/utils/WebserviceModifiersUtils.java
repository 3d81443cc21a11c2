package nl.ixvodex.webservice.common.utils;

import jakarta.servlet.http.HttpSession;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.util.Period;
import nl.ixvodex.webservice.common.ValidationErrors;

/**
 * The modifiers of the PI REST service: the selection of the store's modifiers and the check of a
 * requested modifier type. The PI modifiers document itself (writer and reader of castor PI
 * modifier types that are in no part) is absent: the requests that need it say so.
 */
public final class WebserviceModifiersUtils {

	public static final String PI_MODIFIERS_ABSENT = "PI modifiers documents are not in this build (the castor PI modifier types are in no part)";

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
	 * As getModifiers, also only the active (enabled) ones when asked and those of the user when
	 * given. The location, module instance and description selection needs the modifiers' PI
	 * document (absent): with any of them the request is refused.
	 */
	public static Set<ModifierDescriptor> getTimeSeriesModifiers(Period searchPeriod, List<String> userDefinedDescriptions, List<String> locations,
			List<String> moduleInstanceIds, String userId, String modifierTypeId, boolean active, DataStore dataStore, RegionConfig regionConfig) {
		if (!userDefinedDescriptions.isEmpty() || !locations.isEmpty() || !moduleInstanceIds.isEmpty())
			throw new UnsupportedOperationException(PI_MODIFIERS_ABSENT);
		Set<ModifierDescriptor> res = new LinkedHashSet<>();
		for (ModifierDescriptor descriptor : getModifiers(searchPeriod, dataStore, regionConfig, modifierTypeId)) {
			if (active && !descriptor.isEnabled()) continue;
			if (userId != null && !userId.equals(descriptor.getUserId())) continue;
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

	public static String putModifiers(HttpSession session, String modifiersXml, DataStore dataStore, SystemActivityDescriptor systemActivityDescriptor,
			RegionConfig regionConfig, boolean commitModifiers, boolean deleteAllModifiers) {
		throw new UnsupportedOperationException(PI_MODIFIERS_ABSENT);
	}
}
