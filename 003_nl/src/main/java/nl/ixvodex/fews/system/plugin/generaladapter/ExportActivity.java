package nl.ixvodex.fews.system.plugin.generaladapter;

import java.io.File;

public abstract class ExportActivity extends GeneralAdapterActivity {

    public ExportActivity(String description, GeneralAdapter generalAdapter) throws Exception {
        super(description, generalAdapter);
    }

    public abstract File getExportFile();

    /** Returns the type of the file to export
     * @return FileType
     */
    public abstract FileType getExportFileType();

    /**
     * Never skipped unless a subclass overrides this.
     */
    public boolean isSkipped() {
        return false;
    }
}
