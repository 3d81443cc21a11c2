package nl.ixvodex.visalmo;

import java.util.ArrayList;

/**
 * Ordered list of data blocks, addressed by a 0-based sequence number.
 */
public class TimeSeriesReaderData
{
    private ArrayList dataBlocks = new ArrayList();

    public void addDataBlock(ArrayList dataBlock)
    {
        dataBlocks.add(dataBlock);
    }

    public ArrayList getDataBlock(int sequence)
    {
        ArrayList dataBlock;

        // An out-of-range sequence, including a negative one, gives null instead of an exception.
        if(sequence > -1 && sequence < dataBlocks.size())
        {
            dataBlock = (ArrayList) dataBlocks.get(sequence);
        }
        else
        {
            dataBlock = null;
        }

        return dataBlock;
    }

    public void addItemToDataBlock(int sequence, Object dataItem)
    {
        // For an out-of-range sequence the item is silently dropped.
        if(sequence > -1 && sequence < dataBlocks.size())
        {
            ArrayList dataBlock = getDataBlock(sequence);

            if(dataBlock != null)
            {
                dataBlock.add(dataItem);
            }
        }
    }
}
