package nl.ixvodex.fews.system.archiveexportmodule.exporters;

import nl.ixvodex.fews.system.data.tables.external.ExternalTables;

public final class ArchiveExportUtils {
import nl.ixvodex.fews.system.data.tables.external.ExternalTables;
    /**
     * Imports the exported netcdf files into a temporary local datastore and compares the data with the original data.
     *
     * @param taskRunDescriptor  taskrun descriptor
     * @param workflowDescriptor workflow descriptor
     * @param netcdfWriters      writers that exported the files
     * @param originalView       view used to export the data
     * @throws Exception when the verification fails
     */
    public static void verifyExportedNetcdfFiles(final TaskRunDescriptor taskRunDescriptor, final WorkflowDescriptor workflowDescriptor,
                                                 final NetcdfWriters netcdfWriters, final TimeSeriesView originalView) throws Exception {
        // Nothing was exported, so no temporary database is created.
        if (!netcdfWriters.isAnySeriesExported()) {
            return;
        }

        // The temporary directory only supplies a unique path. It is deleted again before Derby
        // creates it.
        File verificationDir = Files.createTempDirectory("verification").toFile();
        ExtendedDataSource dataSource = null;
        DataStore dataStore = null;
        try {
            // the derby database creates the directory itself
            FileUtils.deleteIfExists(verificationDir);
            dataSource = new DerbyExtendedDataSource.Builder().setDir(verificationDir)
                    .setTableModificationTimes(new FewsTableModificationTimes())
                    .setSqlPreprocessor(new FewsSqlPreprocessor()).setCreateIfNotExist(true).create();
            dataSource.execute(connection -> FewsSqlPreprocessor.registerDerbyEnsureLaterFunction((ExtendedConnection) connection));
            FewsSqlUtils.updateDatabaseSchema(dataSource, true);
            // This lets a second DataStore exist next to the running one. The finally block always
            // switches it back off.
            DataStore.setAllowMultipleDataSourceBasedInstances(true);
            File localDataStoreDir = new File(verificationDir, "localDataStore");
            localDataStoreDir.mkdirs();
            dataStore = new DataStore(localDataStoreDir, localDataStoreDir, null, null, dataSource, ExternalTables.NONE, localDataStoreDir, 536870912L, null);
            dataStore.refresh();

            TaskProperties taskProperties = new TaskProperties(workflowDescriptor, taskRunDescriptor.getTime0());
            SystemActivityDescriptor systemActivityDescriptor = dataStore.getRuns().getSystemActivityDescriptors().addSSD();
            TimeSeriesView importedView = dataStore.createTimeSeriesView(dataStore.getRuns().getTaskRunDescriptors()
                    .addArchivedIfAbsent(systemActivityDescriptor.getId(), SystemActivityType.ARCHIVE_INTEGRATION, taskProperties,
                            taskRunDescriptor.getTime0()), System.currentTimeMillis());
            // The period is overruled to any time so that re-imported values outside the normal
            // view period are still read back.
            importedView.setOverruleViewPeriodAlways(true);
            importedView.setOverrulingViewPeriod(Period.ANY_TIME);

            NetcdfArchiveFileImporter importer = new NetcdfArchiveFileImporter(dataStore, importedView, false, dataStore.getConfig().unmarshalRegionConfig());
            importer.setVerificationMode(true);
            for (Map.Entry<File, Set<FewsTimeSeriesHeader>> entry : netcdfWriters.getExportedHeaders().entrySet()) {
                if (entry.getKey() == null) {
                    continue;
                }
                log.info("Verifying file " + entry.getKey());
                // Null location metadata and a null export period are passed. The period only
                // appears in log messages.
                if (!verifyExportedNetcdfFile(null, null, originalView, importedView, importer, entry.getValue(), entry.getKey())) {
                    throw new Exception("Verification failed for netcdf file " + entry.getKey());
                }
            }
        } finally {
            if (dataSource != null) {
                dataSource.close();
            }
            if (dataStore != null) {
                dataStore.close();
            }
            DataStore.setAllowMultipleDataSourceBasedInstances(false);
        }
    }

}
