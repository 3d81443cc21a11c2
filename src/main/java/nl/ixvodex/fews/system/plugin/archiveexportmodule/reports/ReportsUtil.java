/*
 * Resolves where reports go: a subfolder of the archive folder, or the archive folder itself when
 * subDir is null; it creates nothing.
 */
package nl.ixvodex.fews.system.plugin.archiveexportmodule.reports;

import java.io.File;

public class ReportsUtil {
	private ReportsUtil() {}

	public static File createReportDirectory(String subDir, File archiveFolder) {
		File reportDirectory;
		if (subDir != null) {
			reportDirectory = new File(archiveFolder, subDir);
		} else {
			reportDirectory = archiveFolder;
		}
		return reportDirectory;
	}
}
