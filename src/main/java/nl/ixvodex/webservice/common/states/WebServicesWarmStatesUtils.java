package nl.ixvodex.webservice.common.states;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.StreamingOutput;

import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.WarmState;
import nl.ixvodex.fews.system.data.states.State;
import nl.ixvodex.webservice.common.utils.WebserviceResponseUtils;

/**
 * The warm states of the data store for the warm state requests of the web service (main ensemble
 * member only).
 */
public final class WebServicesWarmStatesUtils {

	private WebServicesWarmStatesUtils() {
	}

	/**
	 * Per requested module instance id (in request order) the times of its warm states, ascending;
	 * a module instance without states has no times.
	 */
	public static Map<String, long[]> getWarmStatesTimeForModuleInstanceIds(DataStore dataStore, List<String> moduleInstanceIds) {
		Map<String, TreeSet<Long>> times = new LinkedHashMap<>();
		for (String moduleInstanceId : moduleInstanceIds) times.put(moduleInstanceId, new TreeSet<>());
		for (WarmState warmState : dataStore.getRuns().getWarmStates()) {
			if (!EnsembleMember.MAIN.equals(warmState.getEnsembleMember())) continue;
			TreeSet<Long> moduleTimes = times.get(warmState.getModuleInstanceId());
			if (moduleTimes != null) moduleTimes.add(warmState.getTime());
		}
		Map<String, long[]> res = new LinkedHashMap<>();
		times.forEach((id, set) -> res.put(id, set.stream().mapToLong(Long::longValue).toArray()));
		return res;
	}

	/**
	 * The warm state of the module instance at the state time (the most recently created one when
	 * there are several); null when there is none.
	 */
	public static State getWarmStates(DataStore dataStore, String moduleInstanceId, long stateTime) {
		WarmState res = null;
		for (WarmState warmState : dataStore.getRuns().getWarmStates()) {
			if (!EnsembleMember.MAIN.equals(warmState.getEnsembleMember())) continue;
			if (!moduleInstanceId.equals(warmState.getModuleInstanceId()) || warmState.getTime() != stateTime) continue;
			if (res == null || warmState.getCreationTime() > res.getCreationTime()) res = warmState;
		}
		return res;
	}

	/**
	 * The state's bytes (a zip file) as an attachment of the file name.
	 */
	public static Response writeStateToBinaryOutputStream(String fileName, String mimeType, State state) {
		StreamingOutput output = outputStream -> {
			try (InputStream inputStream = state.createInputStream()) {
				inputStream.transferTo(outputStream);
			} catch (nl.ixvodex.fews.system.data.DataStoreException e) {
				throw new java.io.IOException(e.getMessage(), e);
			}
		};
		return Response.ok(output, mimeType)
				.cacheControl(WebserviceResponseUtils.getNoCache())
				.header("Content-Disposition", "attachment; filename=" + fileName)
				.build();
	}
}
