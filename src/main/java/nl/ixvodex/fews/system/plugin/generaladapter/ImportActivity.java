/*
 * Base for import activities; it adds a resolved import file and its file type to the shared
 * description and adapter.
 */
package nl.ixvodex.fews.system.plugin.generaladapter;

import java.io.File;

public abstract class ImportActivity extends GeneralAdapterActivity {

    public ImportActivity(String description, GeneralAdapter generalAdapter) throws Exception {
        super(description, generalAdapter);
    }
    
    public abstract File getImportFile();

    public abstract FileType getImportFileType();
}
