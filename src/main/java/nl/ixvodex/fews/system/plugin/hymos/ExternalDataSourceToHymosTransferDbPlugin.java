/*
 * Replaces the contents of the region's HymosTransfer import directory with the .mdb template
 * databases, then fills each copy with series from the external data source over one period. The
 * run checks that both directories exist, clears the import directory, copies the templates in,
 * and resolves the period from the task run. It then opens each .mdb with HymosTransferDb, copies
 * series into it and closes it. An IOException or HymosException becomes a
 * WorkflowPluginException, so the first failing database stops the run.
 */
package nl.ixvodex.fews.system.plugin.hymos;

import java.io.File;
import java.io.IOException;

import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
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
	public void run(DataStore dataStore, TaskRunDescriptor taskRunDescriptor,
			ModuleInstanceDescriptor moduleInstanceDescriptor, Ensemble ensemble)
			throws WorkflowPluginException, DataStoreException {
		File importDir = new File(FewsInstance.getRegionDir(), "import/HymosTransfer");
		File hymosTemplatesDir = new File(FewsInstance.getRegionDir(), "config/HymosTransferTemplateFiles");
		if (!importDir.exists())
			throw new WorkflowPluginException("Can not find " + importDir);
		if (!hymosTemplatesDir.exists())
			throw new WorkflowPluginException("Can not find " + hymosTemplatesDir);

		// remove old files first, then copy the templates
		// Only .mdb templates are copied, so every run starts from empty template databases.
		File[] templateFiles = hymosTemplatesDir.listFiles(FileUtils.getExtFilter("mdb"));
		try {
			FileUtils.delete(importDir.listFiles());
			FileUtils.copy(templateFiles, importDir);
		} catch (IOException e) {
			throw new WorkflowPluginException(e.getMessage(),e);
		}

		// create time period, defaulting to the day before time zero
		Period overrulingViewPeriod = taskRunDescriptor.getOverrulingViewPeriod(ensemble);
		long start = overrulingViewPeriod.getStartTime();
		long end = overrulingViewPeriod.getEndTime();
		// Long.MIN_VALUE and Long.MAX_VALUE mark open bounds, and each is replaced on its own.
		// With both open, the period ends at time zero and starts 86,400,000 ms (one day) earlier.
		// With only the end open, a configured start is kept and the period still ends at time
		// zero.
		if (start == Long.MIN_VALUE)
			start = taskRunDescriptor.getTime0() - 86400000L;
		if (end == Long.MAX_VALUE) end = taskRunDescriptor.getTime0();
		Period period = new Period(start, end);

		// copy timeseries from external database to each mdb database
		File[] files = importDir.listFiles(FileUtils.getExtFilter("mdb"));
		// The import directory is listed again, so the loop works on the fresh template copies,
		// not on the template directory.
		for(int i=0; i < files.length; i++) {
			try {
				HymosTransferDb hymosTransferDb = new HymosTransferDb(files[i]);
				try {
					hymosTransferDb.copySeriesFromExternalDataSource(period);
				} finally {
					// Closing in finally releases the database even when copying fails, before the
					// exception is wrapped.
					hymosTransferDb.close();
				}
			} catch (HymosException e) {
				// A failure here ends the loop, so databases later in the listing stay as unfilled
				// template copies.
				throw new WorkflowPluginException(e.getMessage(),e);
			}
		}
	}
}
