/*
 * Read-only view of one archived data set as shown in a table row: where and when it applies, its
 * size, its type and the URLs of its files.
 */
package nl.ixvodex.fews.gui.plugin.event.panels.dataset;

import java.util.ArrayList;

import nl.ixvodex.archive.harvest.util.GeoNetworkMetaDataWrapper;
import nl.ixvodex.util.Period;

public interface DataSetRecord {

    /**
     * May be null, as config records return; the table model then shows "--".
     */
    String getSourceId();

    String getAreaId();

    float getFileSize();

    Period getPeriod();

    long getForecastTime();

    long getDataSetCreationTime();

    GeoNetworkMetaDataWrapper.MetaDataType getType();

    ArrayList<String> getRelativeUrls();

    String getDataSetDescription();
}
