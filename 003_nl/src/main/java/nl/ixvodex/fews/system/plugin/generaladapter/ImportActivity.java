/*
 * Base for adapter activities that import a file, adding its location, its FileType and whether a
 * placeholder export applies.
 */
package nl.ixvodex.fews.system.plugin.generaladapter;

import java.io.File;

public abstract class ImportActivity extends GeneralAdapterActivity {

    public ImportActivity(final String description, final GeneralAdapter generalAdapter) throws Exception {
        super(description, generalAdapter);
    }

    public abstract File getImportFile();

    public abstract FileType getImportFileType();

    public abstract boolean getExportPlaceholder();
}
