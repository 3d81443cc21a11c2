package nl.ixvodex.lib.contour;

import java.util.Arrays;

import nl.ixvodex.util.ObjectArrayUtils;

/**
 * Growable object array with nSize <= nMaxSize. Slots from nSize to nMaxSize are spare capacity.
 */
public class GPtrArray {
    private Object[] pData;

    // number of elements
    private int nSize;
    // max allocated
    private int nMaxSize;
    // grow amount
    private int nGrowBy;

    public GPtrArray() {
        pData = null;
        nGrowBy = 0;
        nMaxSize = nSize = 0;
    }

    public final int getSize() {
        return nSize;
    }

    private void setSize(int nNewSize) {
        setSize(nNewSize, -1);
    }

    /**
     * nGrowBy -1 keeps the current growth step.
     */
    private void setSize(int nNewSize, int nGrowBy) {
        if (nGrowBy != -1)
            this.nGrowBy = nGrowBy;

        // Size 0 drops the storage completely.
        if (nNewSize == 0) {
            // shrink to nothing
            pData = null;
            nMaxSize = nSize = 0;
        } else if (pData == null) {
            // create one with exact size
            pData = new Object[nNewSize];
            nMaxSize = nSize = nNewSize;
        } else if (nNewSize <= nMaxSize) {
            // it fits
            if (nNewSize > nSize) {
                // initialize the new elements
                Arrays.fill(pData, nSize, nNewSize, null);
            }
            nSize = nNewSize;
        } else {
            // otherwise, grow array
            nGrowBy = this.nGrowBy;
            if (nGrowBy == 0) {
                // heuristically determine growth when nGrowBy == 0
                //  (this avoids heap fragmentation in many situations)
                nGrowBy = Math.min(1024, Math.max(4, nSize / 8));
            }
            int nNewMax;
            // A request beyond capacity plus one step is allocated exactly.
            if (nNewSize < nMaxSize + nGrowBy)
                nNewMax = nMaxSize + nGrowBy;  // granularity
            else
                nNewMax = nNewSize; // no slush

            Object[] pNewData = new Object[nNewMax];

            // copy new data from old
            ObjectArrayUtils.arraycopy(pData, 0, pNewData, 0, nSize);

            // pData will be deleted by garbagecollecting
            pData = pNewData;

            nSize = nNewSize;
            nMaxSize = nNewMax;
        }
    }

    /**
     * Only the storage length bounds nIndex. Indexes between nSize and capacity return leftover or
     * null entries.
     */
    Object getAt(int nIndex) {
        return pData[nIndex];
    }

    private void setAt(int nIndex, Object newElement) {
        pData[nIndex] = newElement;
    }

    private void setAtGrow(int nIndex, Object newElement) {
        if (nIndex >= nSize)
            setSize(nIndex + 1);
        pData[nIndex] = newElement;
    }

    public final int add(Object newElement) {
        int nIndex = nSize;
        setAtGrow(nIndex, newElement);
        return nIndex;
    }

    public final int append(GPtrArray src) {
        int nOldSize = nSize;
        setSize(nSize + src.nSize);
        ObjectArrayUtils.arraycopy(src.pData, 0, pData, nOldSize, src.nSize);
        return nOldSize;
    }

    public final void copy(GPtrArray src) {
        setSize(src.nSize);
        ObjectArrayUtils.arraycopy(src.pData, 0, pData, 0, src.nSize);
    }

    /**
     * Opens a gap filled with the first element, then overwrites each slot with the matching
     * element of src.
     */
    void insertAt(int nIndex, GPtrArray src) {
        if (src.getSize() > 0) {
            insertAt(nIndex, src.getAt(0), src.getSize());
            for (int i = 0; i < src.getSize(); i++)
                setAt(nIndex + i, src.getAt(i));
        }
    }

    void insertAt(int nIndex, Object newElement) {
        insertAt(nIndex, newElement, 1);
    }

    private void insertAt(int nIndex, Object newElement, int nCount) {
        // Inserting past the end grows the array. The slots between the old end and nIndex stay
        // null.
        if (nIndex >= nSize) {
            // adding after the end of the array
            setSize(nIndex + nCount);  // grow so nIndex is valid
        } else {
            // inserting in the middle of the array
            int nOldSize = nSize;
            setSize(nSize + nCount);  // grow it to new size

            // shift old data up to fill gap
            ObjectArrayUtils.arraycopy(pData, nIndex, pData, nIndex + nCount, nOldSize - nIndex);

            // re-init slots we copied from
            Arrays.fill(pData, nIndex, nIndex + nCount, null);
        }

        // insert new value in the gap
        while (nCount-- != 0)
            pData[nIndex++] = newElement;
    }

    void removeAt(int nIndex) {
        removeAt(nIndex, 1);
    }

    private void removeAt(int nIndex, int nCount) {
        // just remove a range
        int nMoveCount = nSize - (nIndex + nCount);

        if (nMoveCount != 0)
            ObjectArrayUtils.arraycopy(pData, nIndex + nCount, pData, nIndex, nMoveCount);

        nSize -= nCount;
    }

    public void dispose() {
        pData = null;
    }
}
