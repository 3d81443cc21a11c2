package nl.ixvodex.lib.contour;

/**
 *
 * Isoline is defined as a collection of contourlines (=collection of point_XY)
 */
public class GIsoLine extends GPtrArray {
    /**
     * GIsoLines.insertIsoline orders isolines by this value.
     */
    double dValue = 0.0D; // value of the isoline

    public GIsoLine() {
    }

    /**
     * add contourline to isoline
     *
     * @param glIn - contour line object to add
     * @return - number of contour lines, belonging to the isoline
     */
    int addLine(GLine glIn) {
        add(glIn);
        return getSize();
    }

    private int delete() {
        for (int i = 0; i < getSize(); i++) {
            final GLine line = (GLine) getAt(i);
            if (line != null)
                line.dispose();
        }
        return 0;
    }

    /**
     * Every contained line is disposed before the array is dropped. Null slots are skipped.
     */
    public void dispose() {
        delete();
        super.dispose();
    }
}
