package nl.ixvodex.libx.openmap;

import com.bbn.openmap.LatLonPoint;
import com.bbn.openmap.proj.LLXYView;

/**
 * The plain lat/lon grid (LLXY) with a degree of latitude and of longitude the same number of
 * pixels everywhere, taking the scale as the map bean keeps it (a double).
 */
public class FixedLLXY extends LLXYView {

    public FixedLLXY(LatLonPoint center, double scale, int width, int height) {
        super(center, (float) scale, width, height);
    }
}
