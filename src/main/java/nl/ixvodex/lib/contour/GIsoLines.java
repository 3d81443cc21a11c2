package nl.ixvodex.lib.contour;

/**
 * Collection of isolines
 */
public class GIsoLines extends GPtrArray {

    public GIsoLines() {
    }

    /**
     * add isoline in array of isolines. Inserting is performed in position
     * defined by isoline contour value
     *
     * @param glLineIn isoline to insert
     * @return - index of inserted isoline
     */
    int insertIsoline(GIsoLine glLineIn) {
        // Keeps isolines in ascending dValue order. An equal value is inserted before the existing
        // entries, e.g. inserting 3 into {1, 3} gives index 1.
        final int nSize = getSize();
        int index;
        for (index = 0; index < nSize; index++) {
            if ((((GIsoLine) getAt(index)).dValue) >= glLineIn.dValue) {
                insertAt(index, glLineIn);
                return index;
            }
        }
        // When no value is larger or equal, the isoline goes to the end, and index equals the old
        // size.
        add(glLineIn);
        return index;
    }

    private int delete() {
        final int nSize = getSize();
        for (int i = 0; i < nSize; i++) {
            final GIsoLine isoLine = ((GIsoLine) getAt(i));
            if (isoLine != null)
                isoLine.dispose();
        }
        return 0;

    }

    public void dispose() {
        delete();
        super.dispose();
    }
}
