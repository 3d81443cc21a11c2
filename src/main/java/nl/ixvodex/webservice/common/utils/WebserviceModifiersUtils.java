package nl.ixvodex.webservice.common.utils;

import java.util.LinkedHashSet;
import java.util.Set;

import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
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
}
