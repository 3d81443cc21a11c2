/*
 * Holds the metadata of one external forecast dataset: the path of its metadata file, the netcdf
 * files that belong to it, its time range, time series, file size and several timestamps. The full
 * constructor sets every value and the getters only read them back. Equality depends only on the
 * metadata file path and the set of netcdf files, hashing only on the path, and compareTo orders
 * records by external forecast time. getRelativeUrls gives the metadata path followed by the
 * netcdf files.
 */
package nl.ixvodex.archive.util.metadata.externalforecast;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import nl.ixvodex.archive.util.metadata.MetaDataRecord;
import nl.ixvodex.archive.util.metadata.timeseries.TimeSeriesRecord;

public class ExternalForecastMetaDataRecord  implements MetaDataRecord{

    private String elasticId;

    private String areaId = null;

    /**
     * Filled by the full constructor from the set it receives, so the list order is whatever order
     * that set iterates in.
     */
    private List<String> sourceId = null;

    private String relativePathMetaDataFile = null;
    /**
     * The no-arg constructor leaves this empty. The full constructor stores the caller's list
     * itself, not a copy, so later changes the caller makes show up here and in equals.
     */
    private ArrayList<String> netcdfFiles = new ArrayList<>();

    private long startTime = 0L;
    private long endTime = 0L;
    private ArrayList<TimeSeriesRecord> timeSeries = new ArrayList<>();
    private long elasticSearchRecordCreationTime = 0L;
    private long fileSize = 0;
    private long externalForecastTime = 0L;
    private long dataSetCreationTime = 0L;


    public ExternalForecastMetaDataRecord() {
    }



    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ExternalForecastMetaDataRecord)) return false;

        ExternalForecastMetaDataRecord that = (ExternalForecastMetaDataRecord) o;

        // Objects.equals treats two null paths as equal. No field other than the path and the
        // netcdf files affects equality.
        if (!Objects.equals(this.relativePathMetaDataFile, that.relativePathMetaDataFile)) {
            return false;
        }

        // Together with the two containment checks this ignores order: [a,b] equals [b,a]. It also
        // treats [a,a,b] and [a,b,b] as equal, because the sizes match and every element of each
        // list occurs in the other.
        if (netcdfFiles.size() != that.netcdfFiles.size()) {
            return false;
        }

        // order of the netcdf files is not relevant
        for(int i=0;i<this.netcdfFiles.size();i++) {
            if (!that.netcdfFiles.contains(netcdfFiles.get(i)))
                return false;
        }
        if (!netcdfFiles.containsAll(that.netcdfFiles)) {
            return false;
        }

        return true;
    }

    /**
     * Only the path is hashed, which agrees with equals because equal records always share the
     * same path. A null path hashes to 0.
     */
    @Override
    public int hashCode() {
        return (relativePathMetaDataFile != null ? relativePathMetaDataFile.hashCode() : 0);
    }

    public ExternalForecastMetaDataRecord(String areaId, Set<String> sourceId, String relativePathMetaDataFile, ArrayList<String> netcdfFiles, long startTime,
                                          long endTime, ArrayList<TimeSeriesRecord> timeSeries, long elasticSearchRecordCreationTime, long fileSize, long externalForecastTime, long dataSetCreationTime) {

        this.areaId = areaId;
        // The set is streamed, so a null set throws NullPointerException here.
        this.sourceId = sourceId.stream().collect(Collectors.toList());
        this.relativePathMetaDataFile = relativePathMetaDataFile;
        this.netcdfFiles = netcdfFiles;
        this.startTime = startTime;
        this.endTime = endTime;
        this.timeSeries = timeSeries;
        this.elasticSearchRecordCreationTime = elasticSearchRecordCreationTime;
        this.fileSize = fileSize;
        this.externalForecastTime = externalForecastTime;
        this.dataSetCreationTime = dataSetCreationTime;
    }

    /**
     * Orders records by externalForecastTime, ascending. For example, 100 against 200 gives -1.
     * Comparing with == and > rather than subtracting avoids long overflow. Equal times give 0
     * even when equals is false. A null argument gives -1, and an argument that is not an
     * ExternalForecastMetaDataRecord throws ClassCastException at the cast.
     */
    public int compareTo(Object o) {
        if (this == o) {
            return 0;
        }

        if(o == null){
            return -1;
        }

        ExternalForecastMetaDataRecord rt  = (ExternalForecastMetaDataRecord)o;
        if(this.externalForecastTime == rt.externalForecastTime)
            return 0;

        return this.externalForecastTime > rt.externalForecastTime ? 1:-1;
    }

    public long getDataSetCreationTime() {
        return dataSetCreationTime;
    }

    public String getAreaId() {
        return areaId;
    }

    public List<String> getSourceId() {
        return sourceId;
    }

    public ArrayList<String> getNetcdfFiles() {
        return netcdfFiles;
    }

    public String getRelativePathMetaDataFile() {
        return relativePathMetaDataFile;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public ArrayList<TimeSeriesRecord> getTimeSeries() {
        return timeSeries;
    }

    public long getElasticSearchRecordCreationTime() {
        return elasticSearchRecordCreationTime;
    }

    public long getFileSize() {
        return fileSize;
    }

    public long getExternalForecastTime() {
        return externalForecastTime;
    }

    /**
     * Builds a new list on each call, so callers can change it without touching the record. The
     * metadata path comes first, then the netcdf files in stored order. A null path is added as a
     * null entry.
     */
    @Override
    public ArrayList<String> getRelativeUrls() {
        ArrayList<String> urls = new ArrayList<>();
        urls.add(relativePathMetaDataFile);
        urls.addAll(netcdfFiles);
        return urls;
    }

}
