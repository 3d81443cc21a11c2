package nl.ixvodex.fews.master.data.synchdata;

import java.util.List;

import nl.ixvodex.fews.master.common.root.MCException;

/**
 * Class that implements SynchQuery from a List of Objects.
 */
public class SimpleSynchQuery implements SynchQuery {

    private final int mySize;
    private final List myData;
    private boolean amFinished;

    private List myReturned;

    /**
     * Constructs a query from the data passed.
     * @param theData the data to return
     */
    public SimpleSynchQuery(List theData) {
        myData = theData;
        mySize = theData.size();
        if (mySize == 0) {
            amFinished = true;
        } else {
            amFinished = false;
        }
    }

    public List getAllResults() throws MCException {
        amFinished = true;
        myReturned = myData;
        return myReturned;
    }

    public List getNextResults(int theMaxRecords, int theMaxBytes) throws MCException {
        // clearing the previously returned sub list removes those records from the data
        if (myReturned != null) {
            myReturned.clear();
        }
        if (myData.size() <= theMaxRecords) {
            amFinished = true;
            myReturned = myData;
            return myReturned;
        } else {
            myReturned = myData.subList(0, theMaxRecords);
            return myReturned;
        }
    }

    public boolean hasResults() {
        return !amFinished;
    }

    public int estimateLength() throws MCException {
        return mySize;
    }

    public void close() {
        amFinished =true;
    }
}
