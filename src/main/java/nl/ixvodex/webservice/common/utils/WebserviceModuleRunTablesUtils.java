package nl.ixvodex.webservice.common.utils;

import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.runs.ModuleRunTable;

/**
 * The module run tables of the data store for the moduleruntables requests of the web service.
 */
public final class WebserviceModuleRunTablesUtils {

	private WebserviceModuleRunTablesUtils() {
	}

	/**
	 * The current module run tables of the module instance and of the task run; a null id selects
	 * any.
	 */
	public static List<ModuleRunTable> getCurrentModuleRunTable(DataStore dataStore, String moduleInstanceId, String taskRunId) {
		List<ModuleRunTable> res = new ArrayList<>();
		for (ModuleRunTable table : dataStore.getRuns().getModuleRunTables().getCurrentModuleRunTables()) {
			if (moduleInstanceId != null && !moduleInstanceId.equals(table.getModuleInstanceId())) continue;
			if (taskRunId != null && !taskRunId.equals(table.getTaskRunDescriptor().getId())) continue;
			res.add(table);
		}
		return res;
	}

	/**
	 * The table created last.
	 */
	public static ModuleRunTable getMostRecentRunTable(List<ModuleRunTable> moduleRunTables) {
		ModuleRunTable res = null;
		for (ModuleRunTable table : moduleRunTables) {
			if (res == null || table.getCreationTime() > res.getCreationTime()) res = table;
		}
		return res;
	}
}
