/*
 * Builds the list of export-status rows for one module or for a set of modules, turning each row
 * into a CommonExportStatusData with an optional hex background color for its last export time.
 * The thresholds are read first through ExportStatusConfiguration, and a
 * TransferStatusCellRenderer is created only when that configuration is available; otherwise every
 * row's color is null. Rows come from ExportStatusTable and are returned together with their count
 * in a CountAndTransferStatusDataList.
 */
package nl.ixvodex.fews.common.ws.exportstatus;

import java.awt.Color;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.fews.common.tables.ExportStatusData;
import nl.ixvodex.fews.common.tables.ExportStatusTable;
import nl.ixvodex.fews.common.ws.transferstatus.CountAndTransferStatusDataList;
import nl.ixvodex.fews.common.ws.transferstatus.TransferStatusCellRenderer;
import nl.ixvodex.sql.ExtendedDataSource;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.ValidationException;

public final class ExportStatusUtil {
    private ExportStatusUtil() {
    }

    /**
     * With mcId null, the rows of every id in nestedMcs are concatenated in array order, so
     * nestedMcs must then be non-null; with mcId set, only that module's rows are read and
     * nestedMcs is ignored.
     */
    public static CountAndTransferStatusDataList<CommonExportStatusData> getExportStatusList(String mcId, ExtendedDataSource extendedDataSource, String[] nestedMcs) throws MarshalException, ValidationException, SQLException {
        // get settings
        ExportStatusConfiguration config = new ExportStatusConfiguration(extendedDataSource);
        TransferStatusCellRenderer cellRenderer = null;
        if (config.isExportStatusConfigurationAvailable()) {
            cellRenderer = new TransferStatusCellRenderer(config.getDefaultTimeThresholds(), config.getExtraTimeThresholds());
        }

        // get data
        ExportStatusTable table = new ExportStatusTable(extendedDataSource);
        try {
            ExportStatusData[] exportStatusDatas;
            if (mcId == null) {
                java.util.List<ExportStatusData> exportStatusDataList = new ArrayList<>();
                for (String activeMcId :nestedMcs) {
                    exportStatusDataList.addAll(List.of(table.getAll(activeMcId)));
                }
                // Turns the collected list back into an ExportStatusData array so both branches
                // feed the same conversion loop.
                exportStatusDatas = (ExportStatusData[]) ExportStatusData.clasz.newArrayFrom(exportStatusDataList);
            } else {
                exportStatusDatas = table.getAll(mcId);
            }
            java.util.List<CommonExportStatusData> dataList = new ArrayList<>();
            for (ExportStatusData exportStatusData : exportStatusDatas) {
                Color backgroundColor;
                boolean neverExported = exportStatusData.isNeverExported();
                String color = null;
                if (cellRenderer != null) {
                    // The renderer chooses the color from the feed id, the last export time and
                    // the neverExported flag.
                    backgroundColor = cellRenderer.getColorForDataFeed(exportStatusData.getDataFeedId(),
                            exportStatusData.getLastExportTime(), neverExported);
                    int red = backgroundColor.getRed();
                    int green = backgroundColor.getGreen();
                    int blue = backgroundColor.getBlue();
                    // Alpha is dropped; for example red 255, green 128, blue 0 gives "#ff8000".
                    color = String.format("#%02x%02x%02x", red, green, blue);
                }

                CommonExportStatusData commonExportStatusData = new CommonExportStatusData(
                        exportStatusData.getMcId(),
                        exportStatusData.getDataFeedId(),
                        exportStatusData.getTaskRunId(),
                        exportStatusData.isSuspended(),
                        exportStatusData.getDirectory(),
                        exportStatusData.getLastExportTime(),
                        exportStatusData.getLastFileExported(),
                        exportStatusData.getFilesExportedCount(),
                        exportStatusData.getFilesFailedCount(),
                        color);
                dataList.add(commonExportStatusData);
            }
            // The count is the number of table rows, which equals dataList's size because each row
            // yields exactly one entry.
            return new CountAndTransferStatusDataList<>(exportStatusDatas.length, dataList);
        } catch (Exception e) {
            // Any failure while reading or converting rows is rethrown unchecked, with the cause's
            // message appended to the prefix.
            throw new IllegalStateException("Error getting ExportStatus: " + e.getMessage(), e);
        }
    }
}
