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

    /**
     * The tolerance grows with magnitude. Negative values and values up to 10 all get 0.0005.
     */
    private static float getFloatPrecision(float value) {
        if (value > 1000) {
            return 0.5f;
        }

        if (value > 100) {
            return 0.05f;
        }

        if (value > 10) {
            return 0.005f;
        }

        if (value > 1) {
            return 0.0005f;
        }
        return 0.0005f;
    }

    /**
     * Only the reliability class is compared, so two flags of the same class with different
     * underlying bytes still match.
     */
    private static boolean verifyFlag(Flag flag1, Flag flag2) {
        if (flag1.isReliable() && flag2.isReliable()) {
            return true;
        } else if (flag1.isDoubtful() && flag2.isDoubtful()) {
            return true;
        } else if (flag1.isUnreliable() && flag2.isUnreliable()) {
            return true;
        }

        return false;
    }

    private static boolean verifyValue(final float original, final float newValue, final float coverageValue) {
        // Two NaNs count as equal. One NaN against a number fails, because the final abs
        // comparison with NaN is false.
        if (Float.isNaN(original) && Float.isNaN(newValue)) {
            return true;
        }

        if (original == newValue) {
            return true;
        }

        float valueResolution = coverageValue;

        float precision1 = getFloatPrecision(original);
        float precision2 = getFloatPrecision(newValue);
        // Example: original 150.0 and new 150.04 give a tolerance of 0.05. With a parameter
        // resolution of 0.01 the larger 0.05 is used, and 0.04 < 0.05 passes.
        float tolerance = (precision1 > precision2) ? precision1 : precision2;
        if (tolerance > valueResolution || Float.isNaN(valueResolution)) {
            valueResolution = tolerance;
        }

        // The comparison is strict, so a difference exactly equal to the resolution fails.
        return Math.abs(original - newValue) < valueResolution;
    }

    private static TimeSeriesArray getMatchingSet(final TimeSeriesArray originalSeries, final TimeSeriesArrays newTimeSeriesArrays) {

        FewsTimeSeriesHeader originalHeader = (FewsTimeSeriesHeader) originalSeries.getHeader();
        for (int index = 0; index < newTimeSeriesArrays.size(); index++) {
            FewsTimeSeriesHeader tmpHeader = (FewsTimeSeriesHeader) newTimeSeriesArrays.get(index).getHeader();
            if (originalHeader.getLocationId().equals(tmpHeader.getLocationId())
                    && originalHeader.getEnsembleId().equals(tmpHeader.getEnsembleId())
                    && originalHeader.getEnsembleMemberId().equals(tmpHeader.getEnsembleMemberId())
                    && originalHeader.getTimeStep().equals(tmpHeader.getTimeStep())
                    && originalHeader.getParameter().getId().equals(tmpHeader.getParameter().getId())
                    && originalHeader.getAggregationPeriod().equals(tmpHeader.getAggregationPeriod())
                    && originalHeader.getModuleInstanceId().equals(tmpHeader.getModuleInstanceId())
                    && compareQualifierSet(originalHeader.getQualifierSet(), tmpHeader.getQualifierSet())) {
                return newTimeSeriesArrays.get(index);
            }
        }

        return null;
    }

    private static boolean compareQualifierSet(QualifierSet qualifiers1, QualifierSet qualifiers2) {

        // When both sets have a null id they match without their members being compared.
        if (qualifiers1.getId() == null && qualifiers2.getId() == null) {
            return true;
        }

        if (qualifiers1.size() != qualifiers2.size()) {
            return false;
        }

        Set<String> supQualifiers = new HashSet<String>();
        Set<String> subQualfiers = new HashSet<String>();
        for (int index2 = 0; index2 < qualifiers1.size(); index2++) {
            supQualifiers.add(qualifiers1.get(index2).getId());
        }

        for (int index2 = 0; index2 < qualifiers2.size(); index2++) {
            subQualfiers.add(qualifiers2.get(index2).getId());
        }

        // Sizes are equal here, so an empty difference means both id sets hold the same ids,
        // provided neither side contains duplicate ids.
        supQualifiers.removeAll(subQualfiers);
        return supQualifiers.isEmpty();
    }

    private static boolean isGrid(Set<FewsTimeSeriesHeader> headers) {
        boolean grid = false;
        for (FewsTimeSeriesHeader header : headers) {
            // Each header overwrites the result, so the value type of the last header iterated
            // decides how the whole file is imported.
            grid = !header.getTimeSeriesSet().getValueType().isScalarOrSample();
        }
        return grid;
    }

    /**
     * Verify timeseries exported to netcdf
     *
     * @param locationMetaDataPerLocation location metadata used by the import, may be null
     * @param exportPeriod                The actual exported period
     * @param originalView                View used to export the data
     * @param importedView                View used for validation, the data is imported into this view again
     * @param importer                    netcdf importer
     * @param exportedSeries              list of exported series
     * @param exportedFile                netcdf file FILE{@link File}
     * @return true when the data in the files matches
     * @throws Exception importing or reading the exported data failed
     */
    public static boolean verifyExportedNetcdfFile(final Map<String, LocationMetaData> locationMetaDataPerLocation, final Period exportPeriod, TimeSeriesView originalView, TimeSeriesView importedView, final NetcdfArchiveFileImporter importer,
                                                   final Set<FewsTimeSeriesHeader> exportedSeries, final File exportedFile) throws Exception {

        if (exportedSeries.isEmpty()) {
            return true;
        }

        // Files with domain parameters are accepted without any comparison.
        if (containsDomainParameters(exportedSeries)) {
            return true;
        }

        boolean grid = isGrid(exportedSeries);
        importer.importNetcdfFile(exportedFile, grid ? ValueType.GRID : ValueType.SCALAR, Period.ANY_TIME, null, null, null, locationMetaDataPerLocation);
        TimeSeriesArrays newTimeSeriesArrays = importedView.read(new TimeSeriesSets(importer.getImportedTimeSeriesSets().get(exportedFile.getName())));

        for (FewsTimeSeriesHeader header : exportedSeries) {
            TimeSeriesArray seriesArray = originalView.read(header);
            // Series with no values and series with no imported counterpart are skipped and do not
            // fail the check.
            if (seriesArray.isCompletelyMissing()) {
                continue;
            }

            // A match requires location, ensemble, ensemble member, time step, parameter,
            // aggregation period, module instance and qualifiers to be equal.
            TimeSeriesArray tmpSet = getMatchingSet(seriesArray, newTimeSeriesArrays);
            if (tmpSet == null) {
                continue;
            }

            for (int valueIndex = 0; valueIndex < seriesArray.size(); valueIndex++) {
                long originalTime = seriesArray.getTime(valueIndex);
                int oldIndex = tmpSet.indexOfTime(originalTime);
                if (grid) {
                    // The compare helpers return true on a mismatch, so a true result here means
                    // verification fails.
                    if (compareCoverage(exportPeriod, exportedFile, seriesArray, seriesArray.getCoverage(valueIndex), originalTime, tmpSet.getCoverage(oldIndex)))
                        return false;
                } else {
                    float value = seriesArray.getValue(valueIndex);
                    // A regular series may omit missing values in the file, so a time absent from
                    // the imported series is accepted when the original value is NaN.
                    if (oldIndex == -1 && Float.isNaN(value) && seriesArray.getHeader().getTimeStep().isRegular()) {
                        continue;
                    } else if (Float.isNaN(tmpSet.getValue(oldIndex)) && Float.isNaN(value)) {
                        continue;
                    }

                    if (compareValue(exportPeriod, exportedFile, seriesArray, value, originalTime, tmpSet.getValue(oldIndex)))
                        return false;
                    if (compareFlags(exportPeriod, exportedFile, seriesArray, tmpSet, valueIndex, originalTime, oldIndex))
                        return false;
                    if (compareComments(exportPeriod, exportedFile, seriesArray, tmpSet, valueIndex, originalTime, oldIndex))
                        return false;
                }


            }
        }
        return true;
    }

    private static boolean containsDomainParameters(Set<FewsTimeSeriesHeader> headers) {
        for (FewsTimeSeriesHeader header : headers) {
            if (!header.getDomainParameters().isEmpty()) {
                return true;
            }
        }
        return false;
    }

    private static boolean compareCoverage(final Period exportPeriod, final File exportedFile, final TimeSeriesArray seriesArray, Coverage coverage, final long originalTime, Coverage tmpCoverage) throws IOException {
        // Coverages are compared only when both are non-empty. Any other combination counts as a
        // match.
        if (coverage == null) {
            return false;
        }
        boolean oldCoverageIsEmpty = coverage == null || coverage.isCompletelyMissing();
        boolean newCoverageIsEmpty = tmpCoverage == null || tmpCoverage.isCompletelyMissing();

        if (!oldCoverageIsEmpty && !newCoverageIsEmpty) {
            float[] inputData = new float[coverage.getGeometry().size()];
            float[] outputData = new float[tmpCoverage.getGeometry().size()];
            coverage.read(inputData);
            tmpCoverage.read(outputData);
            // Cells are compared by position, so both coverages are expected to share the same
            // geometry order.
            for (int oldIndex = 0; oldIndex < inputData.length; oldIndex++) {
                if (compareValue(exportPeriod, exportedFile, seriesArray, inputData[oldIndex], originalTime, outputData[oldIndex]))
                    return true;
            }
        } else {
            return false;
        }
        return false;
    }

    private static boolean compareValue(final Period exportPeriod, final File exportedFile, final TimeSeriesArray seriesArray, float value, final long originalTime, final float newValue) {
        if (!verifyValue(newValue, value, ((FewsTimeSeriesHeader) seriesArray.getHeader()).getParameter().getValueResolution())) {
            log.error("Value check failed for file " + exportedFile.getAbsolutePath() + " and period " + exportPeriod + " at time " + new Date(originalTime) + " value in new file " + newValue + " value in old file " + value);
            return true;
        }
        return false;
    }

    private static boolean compareComments(final Period exportPeriod, final File exportedFile, final TimeSeriesArray seriesArray, final TimeSeriesArray tmpSet, final int valueIndex, final long originalTime, final int oldIndex) {
        String oldComment = tmpSet.getComment(oldIndex);
        String newComment = seriesArray.getComment(valueIndex);
        if (!TextUtils.equals(oldComment, newComment)) {
            log.error("Comment check failed for file " + exportedFile.getAbsolutePath() + " and period " + exportPeriod + " at time " + new Date(originalTime) + " comment in new file " + oldComment + " comment in old file " + newComment);
            return true;
        }
        return false;
    }

    private static boolean compareFlags(final Period exportPeriod, final File exportedFile, final TimeSeriesArray seriesArray, final TimeSeriesArray tmpSet, final int valueIndex, final long originalTime, final int oldIndex) {
        byte oldFlag = tmpSet.getFlag(oldIndex);
        byte newFlag = seriesArray.getFlag(valueIndex);
        if (!verifyFlag(Flag.get(oldFlag), Flag.get(newFlag))) {
            log.error("Flag check failed for file " + exportedFile.getAbsolutePath() + " and period " + exportPeriod + " at time " + new Date(originalTime) + " value in new file " + tmpSet.getFlag(oldIndex) + " value in old file " + seriesArray.getFlag(valueIndex));
            return true;
        }
        return false;
    }
}
