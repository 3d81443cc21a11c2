/*
 * Maps an archive data type to a new handler object that reads and inserts that kind of archived
 * data, and names the manifest entry that archive zip files carry.
 */
package nl.ixvodex.fews.system.plugin.archive;

public abstract class ArchiveDataFactory {

    private final static String ARCHIVE_MANIFEST_FILENAME = "ArchiveManifest.xml";

    /**
     * Returns a new handler on every call. Types without a handler here, such as CONFIGURATION or
     * the id, name and info.txt entries, throw ForecastArchiverException. A null type throws
     * NullPointerException from the first equals call.
     */
    public static ArchiveData getInstance(final ArchiveDataType type) throws ForecastArchiverException {

        if (type.equals(ArchiveDataType.MODULEINSTANCERUNS)) {
            return new ModuleInstanceRunData();
        } else if (type.equals(ArchiveDataType.TASKRUNCOMPLETIONS)) {
            return new TaskRunCompletionsData();
        } else if (type.equals(ArchiveDataType.TASKRUNS)) {
            return new TaskRunsData();
        } else if (type.equals(ArchiveDataType.TASKS)) {
            return new TasksData();
        } else if (type.equals(ArchiveDataType.TIMESERIES)) {
            return new TimeSeriesData();
        } else if (type.equals(ArchiveDataType.WHATIFSCENARIOS)) {
            return new WhatIfScenarioData();
        } else if (type.equals(ArchiveDataType.FEWSSESSIONS)) {
            return new FewsSessionsData();
        } else if (type.equals(ArchiveDataType.WARMSTATES)) {
        	return new WarmStateData();
        } else if (type.equals(ArchiveDataType.THRESHOLDEVENTS)){
        	return new ThresholdEventsData();
        } else if (type.equals(ArchiveDataType.MODIFIERDESCRIPTORS)){
            return new ModifierDescriptorData();
        } else {
            throw new ForecastArchiverException("Unknown data type: " + type);
        }
    }

    public static String getArchiveManifestFilename() {
        return ARCHIVE_MANIFEST_FILENAME;
    }

}
