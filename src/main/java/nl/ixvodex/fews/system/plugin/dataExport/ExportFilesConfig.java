/*
 * Holds the settings for one export run: the target folder, the file name, optional prefix and
 * suffix settings, a temporary prefix, reference times, the time zone and a forecast flag. The
 * constructor reads the file-naming choices from the export configuration, when one is given, and
 * turns them into two booleans. After construction only the file name can be changed.
 */
package nl.ixvodex.fews.system.plugin.dataExport;

import java.io.File;
import java.util.TimeZone;

import nl.ixvodex.fews.castor.AdditionComplexType;
import nl.ixvodex.fews.castor.TimeSeriesExportGeneralComplexTypeChoice2Sequence;

public class ExportFilesConfig
{
    private File folder;
    private AdditionComplexType suffix;
    private AdditionComplexType prefix;

    /**
     * Package-private, so other classes in this package can read or overwrite it without the
     * getter.
     */
    long time0 = 0;
    private String tmpPrefix = null;
    private long currentTime = 0;
    private TimeZone exportTimeZone = null;
    private String fileName;
    private boolean useExternalLocationIdAsName = false;
    private boolean filePerLocationEnabled = false;
    private boolean forecast;

    public ExportFilesConfig(File folder, String fileName, TimeSeriesExportGeneralComplexTypeChoice2Sequence export, String tmpPrefix, long time0, long currentTime, TimeZone exportTimeZone, boolean forecast)
    {
        this.folder = folder;
        this.fileName = fileName;
        // With a null export, prefix and suffix stay null and both naming flags stay false.
        if (export != null)
        {
            // True only when a naming choice exists and it asks for the external location id as
            // the name.
            useExternalLocationIdAsName = export.getExportFileName().getExportFileNameComplexTypeChoice() != null &&
                    export.getExportFileName().getExportFileNameComplexTypeChoice().getUseExternalLocationIdAsName();
            prefix = export.getExportFileName().getPrefix();
            suffix = export.getExportFileName().getSuffix();
            // One file per location is enabled when there is no naming choice or when the choice
            // has no fixed name; for example, a choice that sets only the external-id option still
            // enables it.
            filePerLocationEnabled = export.getExportFileName().getExportFileNameComplexTypeChoice() == null || export.getExportFileName().getExportFileNameComplexTypeChoice().getName() == null;
        }
        this.tmpPrefix = tmpPrefix;
        this.currentTime = currentTime;
        this.exportTimeZone = exportTimeZone;
        this.time0 = time0;
        this.forecast = forecast;
    }

    public File getFolder()
    {
        return folder;
    }

    public String getTmpPrefix()
    {
        return tmpPrefix;
    }

    public long getCurrentTime()
    {
        return currentTime;
    }

    public TimeZone getExportTimeZone()
    {
        return exportTimeZone;
    }
    
    /**
     * Lets the file name be replaced after construction, for example once a name has been worked
     * out for each file.
     */
    public void setFileName(String fileName)
    {
        this.fileName = fileName;
    }

    public String getFileName()
    {
        return fileName;
    }

    public boolean isUseExternalLocationIdAsName()
    {
        return useExternalLocationIdAsName;
    }

    public long getTime0()
    {
        return time0;
    }

    public AdditionComplexType getPrefix()
    {
        return prefix;
    }

    public AdditionComplexType getSuffix()
    {
        return suffix;
    }

    public boolean isFilePerLocationEnabled()
    {
        return filePerLocationEnabled;
    }
    
    public boolean isForecast()
	{
		return forecast;
	}
}
