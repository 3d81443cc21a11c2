/*
 * Prepares Hymos transfer databases in the region's import/HymosTransfer directory and fills them
 * from an external data source. The run first checks that the import and template directories
 * exist. It then runs FileUtils.cleanDir on the import directory and copies every .mdb template
 * into it. Finally it derives a time window from the task run and asks each copied database to
 * pull series for that window. The copy must finish before the second listing, because that
 * listing reads the copies rather than the templates.
 */
package nl.ixvodex.fews.system.plugin.hymos;

import java.io.File;
import java.io.IOException;

import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.plugin.WorkflowPlugin;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.lib.hymos.transferdb.HymosException;
import nl.ixvodex.lib.hymos.transferdb.HymosTransferDb;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.Period;

public class ExternalDataSourceToHymosTransferDbPlugin implements WorkflowPlugin {

    @Override
    public void run(DataStore dataStore,
                    TaskRunDescriptor taskRunDescriptor,
                    ModuleInstanceDescriptor moduleInstanceDescriptor,
                    Ensemble ensemble,
                    ConfigFile moduleConfigFile)
            throws Exception {
        File importDir = new File(FewsInstance.getRegionDir(), "import/HymosTransfer");
        File hymosTemplatesDir = new File(FewsInstance.getRegionDir(), "config/HymosTransferTemplateFiles");
        // Both directories are checked before anything is cleaned or copied, so a missing one
        // stops the run with the directory path in the message.
        if (!importDir.exists())
            throw new WorkflowPluginException("Can not find " + importDir);
        if (!hymosTemplatesDir.exists())
            throw new WorkflowPluginException("Can not find " + hymosTemplatesDir);

        FileUtils.cleanDir(importDir);
        File[] templateFiles = hymosTemplatesDir.listFiles(FileUtils.getExtFilter("mdb"));
        try {
            FileUtils.copy(templateFiles, importDir);
        } catch (IOException e) {
            throw new WorkflowPluginException(e.getMessage(), e);
        }

        Period overrulingViewPeriod = taskRunDescriptor.getRunTime().getOverrulingViewPeriod(ensemble);
        //if unbounded, fill in last 24 hours till the start of this run
        long start = overrulingViewPeriod.getStartTime();
        long end = overrulingViewPeriod.getEndTime();
        // An open start becomes 24 hours (86,400,000 ms) before time zero, so with time zero at
        // 100,000,000 ms the start is 13,600,000 ms; an open end becomes time zero itself.
        if (start == Long.MIN_VALUE)
            start = taskRunDescriptor.getTime0() - 24* 60 * 60 * 1000L;
        if (end == Long.MAX_VALUE)
            end = taskRunDescriptor.getTime0();
        final Period period = new Period(start, end);

        File[] files = importDir.listFiles(FileUtils.getExtFilter("mdb"));
        for(int i = 0; i < files.length; i++){
            try {
                // Each database is closed in the finally block even when copying fails, and a
                // HymosException stops the loop as a WorkflowPluginException, so later files are
                // not processed.
                HymosTransferDb hymosTransferDb = new HymosTransferDb(files[i]);
                try {
                    hymosTransferDb.copySeriesFromExternalDataSource(period);
                } finally {
                    hymosTransferDb.close();
                }
            } catch (HymosException e) {
                throw new WorkflowPluginException(e.getMessage(), e);
            }
        }
    }

}
