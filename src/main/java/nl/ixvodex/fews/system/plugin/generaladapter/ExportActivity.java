/*
 * Base for activities that write an export file or directory and report its FileType; subclasses
 * supply both.
 */
package nl.ixvodex.fews.system.plugin.generaladapter;

import java.io.File;

public abstract class ExportActivity extends GeneralAdapterActivity {
	public ExportActivity(String description, GeneralAdapter generalAdapter) throws Exception {
		super(description, generalAdapter);
	}

	public abstract File getExportFile();

	public abstract FileType getExportFileType();
}
