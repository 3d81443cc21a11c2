package nl.ixvodex.fews.master.util.mcrecoverytool;

import nl.ixvodex.fews.common.sql.FewsSqlUtils;

/**
 * Texts for the help of MCRecoveryTool.
 */
final class MCRecoveryToolUtils {

	private MCRecoveryToolUtils() {
	}

	/**
	 * The configuration tables that the -clear_config_* actions clear, separated by ", ".
	 */
	static String getListDefaultConfigurationFiles() {
		return String.join(", ", FewsSqlUtils.CONFIG_TABLES);
	}
}
