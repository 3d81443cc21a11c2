/*
 * Source of client data sets: it continues scans for them, stores added ones and opens a stream
 * over one data set's bytes.
 */
package nl.ixvodex.fews.system.data.runs;

import nl.ixvodex.util.io.FastBufferedInputStream;

public interface PiClientDataSetsStorage {
    PiClientDataSet[] continueScan(long scanTime, boolean firstScan) throws Exception;
    void addAll(PiClientDataSet[] added) throws Exception;
    FastBufferedInputStream createInputStream(PiClientDataSet dataSet) throws Exception;
}
