/*
 * Holds an ordered list of data blocks, each itself a list of items, addressed by their position
 * in insertion order.
 */
package nl.ixvodex.fews.system.plugin.dataImport;

import java.util.ArrayList;

public class TimeSeriesReaderData {
    //This class makes grouping the data easier
    private ArrayList dataBlocks = new ArrayList();

    public TimeSeriesReaderData() {
    }

    public void addDataBlock(ArrayList dataBlock) {
        dataBlocks.add(dataBlock);
    }

    /**
     * Returns null for any position outside zero to size minus one instead of throwing.
     */
    public ArrayList getDataBlock(int sequence) {
        ArrayList dataBlock;
        if ((sequence > -1) && (sequence < dataBlocks.size())) {
            dataBlock = (ArrayList) dataBlocks.get(sequence);
        } else {
            dataBlock = null;
        }
        return dataBlock;
    }

    /**
     * Items for a position with no block are dropped silently.
     */
    public void addItemToDataBlock(int sequence, Object dataItem) {
        if ((sequence > -1) && (sequence < dataBlocks.size())) {
            ArrayList dataBlock = getDataBlock(sequence);
            if (dataBlock != null) {
                dataBlock.add(dataItem);
            }
        }
    }
}
