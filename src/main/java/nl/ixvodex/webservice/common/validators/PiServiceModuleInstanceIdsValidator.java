package nl.ixvodex.webservice.common.validators;

import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.webservice.common.ValidationErrors;

/**
 * Checks the module instance ids of a web service request against the module instances of the
 * region.
 */
public final class PiServiceModuleInstanceIdsValidator {

	private PiServiceModuleInstanceIdsValidator() {
	}

	/**
	 * Adds an error for each id that is no module instance of the region.
	 */
	public static void validateModuleInstanceIds(String[] moduleInstanceIds, RegionConfig regionConfig, ValidationErrors validationErrors) {
		for (String moduleInstanceId : moduleInstanceIds) {
			if (regionConfig.getModuleInstanceDescriptors().get(moduleInstanceId) == null) {
				validationErrors.add("Module instance " + moduleInstanceId + " does not exist");
			}
		}
	}
}
