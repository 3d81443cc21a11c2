/*
 * Adapts a ConfigMetaDataRecord to DataSetRecord so configuration data sets can appear in the data
 * set table. Area, size, URLs and time span come from the metadata record, while source and
 * forecast time have no value for config data. The type is always config.
 */
package nl.ixvodex.fews.gui.plugin.event.panels.dataset;

import java.util.ArrayList;

import nl.ixvodex.archive.harvest.util.GeoNetworkMetaDataWrapper;
import nl.ixvodex.archive.util.metadata.config.ConfigMetaDataRecord;
import nl.ixvodex.fews.gui.plugin.event.panels.ArchiveModuleUtils;
import nl.ixvodex.util.Period;

public class ConfigDataSetTableRecord implements DataSetRecord {

    private final ConfigMetaDataRecord configMetaDataRecord;

    public ConfigDataSetTableRecord(ConfigMetaDataRecord configMetaDataRecord) {
        this.configMetaDataRecord = configMetaDataRecord;
    }

    @Override
    public String getSourceId() {
        // Config data sets have no source, and the table shows "--" for them.
        return null;
    }

    @Override
    public String getAreaId() {
        return configMetaDataRecord.getAreaId();
    }

    @Override
    public float getFileSize() {
        return configMetaDataRecord.getFileSize();
    }

    @Override
    public Period getPeriod() {
        // A new Period is built from the record's start and end times on every call.
        return new Period(configMetaDataRecord.getStartTime(), configMetaDataRecord.getEndTime());
    }

    @Override
    public long getForecastTime() {
        // Long.MIN_VALUE marks "no forecast time".
        return Long.MIN_VALUE;
    }

    @Override
    public long getDataSetCreationTime() {
        // Uses the recorded creation time unless it is the Long.MIN_VALUE marker, and falls back
        // to the archive time in that case.
        return configMetaDataRecord.getDataSetCreationTime() != Long.MIN_VALUE
                ? configMetaDataRecord.getDataSetCreationTime()
                : configMetaDataRecord.getArchiveTime();
    }

    @Override
    public GeoNetworkMetaDataWrapper.MetaDataType getType() {
        return GeoNetworkMetaDataWrapper.MetaDataType.config;
    }

    @Override
    public ArrayList<String> getRelativeUrls() {
        return configMetaDataRecord.getRelativeUrls();
    }

    @Override
    public String getDataSetDescription() {
        // The description is derived from the record's relative URLs.
        return ArchiveModuleUtils.getDataSetDescription(configMetaDataRecord.getRelativeUrls());
    }
}
