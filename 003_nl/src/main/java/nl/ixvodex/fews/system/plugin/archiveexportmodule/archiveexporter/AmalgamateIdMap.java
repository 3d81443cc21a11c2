/*
 * Translates internal time series ids to external ones by looking up the location and the
 * parameter in two string maps given to the constructor, and copies the ensemble ids unchanged.
 * Only the internal-to-external direction is implemented, and no descriptor, config file or memory
 * size is reported.
 */
package nl.ixvodex.fews.system.plugin.archiveexportmodule.archiveexporter;

import java.util.Map;

import nl.ixvodex.fews.openapi.ExternalIds;
import nl.ixvodex.fews.openapi.InternalId;
import nl.ixvodex.fews.openapi.InternalIds;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.idmap.ExternalId;
import nl.ixvodex.fews.system.data.config.idmap.IdMap;
import nl.ixvodex.fews.system.data.config.region.IdMapDescriptor;

public class AmalgamateIdMap implements IdMap {
	
	private Map<String, String> locationMap;
	private Map<String, String> parameterMap;

	public AmalgamateIdMap(Map<String, String> locationMap, Map<String, String> parameterMap) {
		this.locationMap = locationMap;
		this.parameterMap = parameterMap;
	}

	@Override
	public IdMapDescriptor getDescriptor() {
		return IdMapDescriptor.NONE;
	}

	@Override
	public ConfigFile getConfigFile() {
		return ConfigFile.NONE;
	}

	@Override
	public void toExternal(InternalId internalId, ExternalIds result) {
		// Clearing first means the result holds exactly one external id after each call.
		result.clear();
		ExternalId res = (ExternalId) result.add();

		String internalLocationId = internalId.getLocation().getId();
		// A location missing from the map gives null, and that null is set as is, with no fallback
		// to the internal id; the parameter lookup below behaves the same way.
		String locationId = locationMap.get(internalLocationId);
		res.setLocationId(locationId);

		String internalParameterId  = internalId.getParameter().getId();
		String parameterId = parameterMap.get(internalParameterId);
		res.setParameterId(parameterId);
		res.setEnsembleId(internalId.getEnsembleId());
		res.setEnsembleMemberId(internalId.getEnsembleMemberId());
	}

	@Override
	public void toInternal(nl.ixvodex.fews.openapi.ExternalId externalId, InternalIds result) {
		throw new UnsupportedOperationException("Not implemented");
	}

	public long getMemorySize() {
		return 0;
	}
}
