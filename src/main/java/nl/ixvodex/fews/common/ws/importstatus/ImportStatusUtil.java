/*
 * Produces import-status rows for one module or for several, converting each ImportStatusData from
 * ImportStatusTable into a CommonImportStatusData. ImportStatusConfiguration is loaded first, and
 * a TransferStatusCellRenderer is created only when that configuration is available. In that case
 * each row gets a "#rrggbb" color chosen from its feed id, last import time and never-imported
 * flag; otherwise the color is null. The result is a Box pairing the row count with the converted
 * list.
 */
package nl.ixvodex.fews.common.ws.importstatus;

import java.awt.Color;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nl.ixvodex.fews.common.tables.ImportStatusData;
import nl.ixvodex.fews.common.tables.ImportStatusTable;
import nl.ixvodex.fews.common.ws.transferstatus.TransferStatusCellRenderer;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.util.Box;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.ValidationException;

public final class ImportStatusUtil {
    private ImportStatusUtil() {
    }

    /**
     * With mcId null, the rows of every id in nestedMcs are concatenated in order, so nestedMcs
     * must then be non-null; with mcId set, nestedMcs is not read.
     */
    public static Box<Integer, List<CommonImportStatusData>> getImportStatusList(String mcId, ExtendedDataSource dataSource, String[] nestedMcs) throws MarshalException, SQLException, ValidationException {
        // get settings
        ImportStatusConfiguration config = new ImportStatusConfiguration(dataSource);
        TransferStatusCellRenderer cellRenderer = null;
        if (config.isImportStatusConfigAvailable()) {
            cellRenderer = new TransferStatusCellRenderer(config.getDefaultTimeThresholds(), config.getExtraTimeThresholds());
        }

        // get data
        ImportStatusTable table = new ImportStatusTable(dataSource);
        try {
            ImportStatusData[] importStatusDatas;
            // if mcId isn't specified, we are selecting import status data from all the modules
            if (mcId == null) {
                List<Object> importStatusDataList = new ArrayList<>();
                for (String activeMcId : nestedMcs) {
                    // Each module's array is copied into the combined list, whose elements are
                    // typed Object, hence the typed toArray below.
                    importStatusDataList.addAll(new ArrayList(Arrays.asList(table.getAll(activeMcId))));
                }
                // toArray with an ImportStatusData array yields a typed array, so both branches
                // feed the same loop.
                importStatusDatas = importStatusDataList.toArray(new ImportStatusData[importStatusDataList.size()]);
            } else {
                importStatusDatas = table.getAll(mcId);
            }
            List<CommonImportStatusData> dataList = new ArrayList<>();
            for (ImportStatusData importStatusData : importStatusDatas) {
                Color backgroundColor;
                boolean neverImported = importStatusData.isNeverImported();
                String color = null;
                if (cellRenderer != null) {
                    backgroundColor = cellRenderer.getColorForDataFeed(importStatusData.getDataFeedId(),
                            importStatusData.getLastImportTime(), neverImported);
                    int red = backgroundColor.getRed();
                    int green = backgroundColor.getGreen();
                    int blue = backgroundColor.getBlue();
                    // Alpha is dropped; for example red 0, green 200, blue 83 gives "#00c853".
                    color = String.format("#%02x%02x%02x", red, green, blue);
                }

                // The table's files-imported count becomes the filesRead field, and the color
                // stays null when no renderer exists.
                CommonImportStatusData commonImportStatusData = new CommonImportStatusData(
                        importStatusData.getMcId(),
                        importStatusData.getDataFeedId(),
                        importStatusData.getTaskRunId(),
                        importStatusData.isSuspended(),
                        importStatusData.getDirectory(),
                        importStatusData.getLastImportTime(),
                        importStatusData.getLastFileImported(),
                        importStatusData.getFilesImportedCount(),
                        importStatusData.getFilesFailedCount(),
                        color);
                dataList.add(commonImportStatusData);
            }
            // The first element is the number of table rows, which equals the list size because
            // each row yields exactly one entry.
            return new Box<>(importStatusDatas.length, dataList);
        } catch (Exception e) {
            // Any failure while reading or converting rows is rethrown unchecked, with the cause's
            // message appended to the prefix.
            throw new IllegalStateException("Error getting ImportStatus: " + e.getMessage(), e);
        }
    }
}
