/*
 * Declares segment access keyed by system activity descriptor, blob version time, a char segment
 * key and a sub blob index: getSegment may return null, and loadSegmentInBackground returns
 * nothing.
 */
package nl.ixvodex.fews.system.data.runs;

import javax.annotation.Nullable;

public interface TimeSeriesBlobsSegmentsStorage {
    @Nullable
    byte[][] getSegment(SystemActivityDescriptor ssd, boolean sa, long blobVersionModificationTime,
                        char seq, int subBlobIndex, byte synchLevel, boolean checkSize) throws Exception;

    void loadSegmentInBackground(SystemActivityDescriptor ssd, boolean sa, long blobVersionModificationTime,
                                 char seq, int subBlobIndex, byte synchLevel);
}
