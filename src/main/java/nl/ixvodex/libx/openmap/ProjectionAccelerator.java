/*
 * Speeds up an OpenMap Projection by sampling its inverse on a coarse grid of screen nodes that
 * reaches one cell past each edge of the view, then answering forward and inverse queries from
 * that grid instead of projecting every point. The grid, the per-cell latitude and longitude
 * ranges, the rotation flags and the visible bounds are rebuilt lazily: markDirty sets a flag, and
 * the next public query runs calculateLatLons. forward finds the cell that holds a point, derives
 * and memoizes pixels-per-degree factors for that cell, and uses the projection itself when no
 * usable cell exists. inverse blends the four corner nodes of the pixel's cell. The other public
 * methods use the cached visible bounds for quick overlap, size and octant tests, and all state,
 * including a last-point cache and the shared tempPoint, lives in mutable fields.
 */
package nl.ixvodex.libx.openmap;

import com.bbn.openmap.LatLonPoint;
import com.bbn.openmap.proj.Projection;

import java.awt.Point;
import java.util.Arrays;

import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.geodatum.GeoMultiPoint;
import nl.ixvodex.util.geodatum.GeoMultiPoints;

@SuppressWarnings("HardCodedStringLiteral")
public final class ProjectionAccelerator {
    private final Projection projection;
    /**
     * Latitude and longitude of each grid node, indexed row*cols+col; node (i,j) is the inverse of
     * pixel ((j-1)*cellWidth, (i-1)*cellHeight). NaN marks a node whose inverse equalled the
     * projection center.
     */
    private float[]lats = null;
    private float[]longs = null;
    /**
     * Per-cell bounds over the cell's four corner nodes, indexed by the upper-left node; NaN when
     * a corner is NaN or the span exceeds 50 degrees. Longitude bounds may lie in 0..360 for cells
     * that cross the dateline.
     */
    private float[]minLats = null;
    private float[]minLons = null;
    private float[]maxLats = null;
    private float[]maxLons = null;
    /**
     * Memoized pixels-per-degree factors per cell; NaN means not yet computed, and each completed
     * rebuild refills them with NaN.
     */
    private float[]xPerLats = null;
    private float[]xPerLons = null;
    private float[]yPerLats = null;
    private float[]yPerLons = null;
    private float[]pixelSizes = null;
    /**
     * True when a cell's edges are tilted enough that both latitude and longitude move x and y;
     * set by updateRotations.
     */
    private boolean[] rotations = null;

    /**
     * Upper limits for the cell size in pixels; the actual size is also capped by the view size.
     */
    private final int maxCellWidth;
    private final int maxCellHeight;

    private int cellWidth = 0;
    private int cellHeight = 0;
    /**
     * Grid size in nodes, -1 until the first rebuild.
     */
    private int cols = -1;
    private int rows = -1;

    /**
     * Bounds over all nodes, border ring included; isAccelerated uses them to decide whether a
     * point may lie in the grid. Longitudes switch to 0..360 when their span exceeds 180.
     */
    private float maxLat = Float.NaN;
    private float minLat = Float.NaN;
    private float minLon = Float.NaN;
    private float maxLon = Float.NaN;

    /**
     * Bounds over interior nodes only, approximating the on-screen area, with the same 0..360
     * switch.
     */
    private float visibleMaxLat = Float.NaN;
    private float visibleMinLat = Float.NaN;
    private float visibleMinLon = Float.NaN;
    private float visibleMaxLon = Float.NaN;

    /**
     * Set when any node's inverse equalled the projection center; off-map nodes are then NaN, and
     * the bounds above cannot describe the view.
     */
    private boolean wholeWorldVisible = false;


    /**
     * Copy of the current cell's data, so consecutive points in one cell skip the array lookups;
     * cellIndex -1 means there is no current cell.
     */
    private int cellIndex = -1;
    private float upperLeftCellLat = Float.NaN;
    private float upperLeftCellLon = Float.NaN;
    private int upperleftCellX = -1;
    private int upperLeftCellY = -1;
    private float xPerLat = Float.NaN;
    private float xPerLon = Float.NaN;
    private float yPerLat = Float.NaN;
    private float yPerLon = Float.NaN;
    private boolean rotation = false;
    private float pixelSize = Float.NaN;

    /**
     * Visible longitude span divided by view width, in degrees per pixel; used as the reuse radius
     * for points projected outside the grid.
     */
    private float defaultPixelSize = Float.NaN;

    /**
     * Last exactly projected point, plus the radius in degrees within which forward returns
     * lastX/lastY unchanged; NaN disables reuse.
     */
    private float lastLat = Float.NaN;
    private float lastLon = Float.NaN;
    private int lastX = 0;
    private int lastY = 0;
    private float lastPixelSize = Float.NaN;

    /**
     * Scratch point written by forward's probes, by getCellIndex and by hasMinSize.
     */
    private Point tempPoint = new Point();
    /**
     * Starts true so the grid is built on the first query.
     */
    private boolean dirty = true;
    private float pixelWidth = Float.NaN;

    /**
     * Repeats the build until a pass finishes with dirty still false; a pass stops early when
     * dirty is set again while it runs, for example by markDirty.
     */
    private void calculateLatLons(){
        while (dirty)
            calculateLatLonsOnce();
    }

    private void calculateLatLonsOnce() {
        dirty = false;

        // Cells never exceed the view, so a view smaller than the maximum gets one full cell per
        // axis.
        cellWidth = Math.min(projection.getWidth(), maxCellWidth);
        cellHeight = Math.min(projection.getHeight(), maxCellHeight);

        // Three extra rows give a border node above and below plus the closing node, and a partial
        // last cell adds one more. Example: height 500 with cellHeight 64 gives 500/64+3 = 10,
        // remainder 52, so 11 rows with nodes at y = -64 up to 576.
        rows = projection.getHeight() / cellHeight + 3;
        if ((projection.getHeight() % cellHeight) != 0)
            rows++;

        cols = projection.getWidth() / cellWidth + 3;
        if ((projection.getWidth() % cellWidth) != 0)
            cols++;

        int cellCount = rows * cols;
        // Arrays are reused only when strictly longer than the new grid; otherwise all twelve are
        // reallocated together, so their lengths stay equal.
        if ((lats==null) || (lats.length <= cellCount)){

            lats = new float[cellCount];
            longs = new float[cellCount];
            minLats = new float[cellCount];
            minLons = new float[cellCount];
            maxLats = new float[cellCount];
            maxLons = new float[cellCount];
            xPerLats = new float[cellCount];
            xPerLons = new float[cellCount];
            yPerLats = new float[cellCount];
            yPerLons = new float[cellCount];
            rotations = new boolean[cellCount];
            pixelSizes = new float[cellCount];
        }

        float lat, lon;

        LatLonPoint latLonPoint = new LatLonPoint();

        float centerLat;
        float centerLon;
        LatLonPoint center = projection.getCenter();
        centerLat = center.getLatitude();
        centerLon = center.getLongitude();

        wholeWorldVisible=false;
        // Locals shadow the fields, so a pass aborted by dirty leaves the old bounds intact. The R
        // variants track longitude mapped into 0..360.
        float visibleMinLat = Float.POSITIVE_INFINITY;
        float visibleMinLon = Float.POSITIVE_INFINITY;
        float visibleMinLonR = Float.POSITIVE_INFINITY;
        float visibleMaxLat = Float.NEGATIVE_INFINITY;;
        float visibleMaxLon = Float.NEGATIVE_INFINITY;
        float visibleMaxLonR = Float.NEGATIVE_INFINITY;

        float minLat = Float.POSITIVE_INFINITY;
        float minLon = Float.POSITIVE_INFINITY;
        float minLonR = Float.POSITIVE_INFINITY;
        float maxLat = Float.NEGATIVE_INFINITY;;
        float maxLon = Float.NEGATIVE_INFINITY;
        float maxLonR = Float.NEGATIVE_INFINITY;

        // Both loops stop as soon as dirty is set again.
        for (int i=0; i<rows && !dirty; i++){
            for (int j=0; j<cols && !dirty; j++){
                int x, y;
                y = -cellHeight+i*cellHeight;
                x = -cellWidth+j*cellWidth;
                // The returned point object is reused for the next node.
                latLonPoint  = projection.inverse(x,y,latLonPoint);
                int index = i*cols+j;
                lat = latLonPoint.getLatitude();
                lon = latLonPoint.getLongitude();
                assert (-180.1f <= lon) && (lon<=180.1f);
                assert (-90.1f <= lat) && (lat<=90.1f);
                // An inverse equal to the center is taken as a pixel off the map: the node becomes
                // NaN and the view is treated as showing the whole world. NaN fails every min/max
                // comparison below, so it never changes the bounds.
                if ((lat==centerLat) && (lon==centerLon)){
                    lat=Float.NaN;
                    lon=Float.NaN;
                    wholeWorldVisible = true;
                }
                lats[index] = lat;
                longs[index] = lon;
                // Example: lon -170 maps to 190, so a view that spans the dateline gets a
                // continuous range.
                float lonR = lon >=0?lon:lon+360;

                if (lat>maxLat)
                    maxLat = lat;
                if (lon>maxLon)
                    maxLon = lon;
                if (lonR>maxLonR)
                    maxLonR = lonR;
                if (lat<minLat)
                    minLat = lat;
                if (lon<minLon)
                    minLon = lon;
                if (lonR<minLonR)
                    minLonR = lonR;

                // Only interior nodes, excluding the off-screen border ring, feed the visible
                // bounds.
                if ((i != 0) && (i !=rows-1) &&
                    (j != 0) && (j !=cols-1)){
                    if (lat>visibleMaxLat)
                        visibleMaxLat = lat;
                    if (lon>visibleMaxLon)
                        visibleMaxLon = lon;
                    if (lonR>visibleMaxLonR)
                        visibleMaxLonR = lonR;
                    if (lat<visibleMinLat)
                        visibleMinLat = lat;
                    if (lon<visibleMinLon)
                        visibleMinLon = lon;
                    if (lonR<visibleMinLonR)
                        visibleMinLonR = lonR;
                }
            }
        }
        if (dirty)
            return;
        this.minLat = minLat;
        this.maxLat = maxLat;
        // A span over 180 means the nodes straddle the dateline, so the 0..360 bounds are used
        // instead. Example: nodes at 170 and -170 span 340, so the bounds become 170..190.
        if ((maxLon-minLon)>180){
            this.minLon = minLonR;
            this.maxLon = maxLonR;
        }else {
            this.minLon = minLon;
            this.maxLon = maxLon;
        }
        this.visibleMinLat = visibleMinLat;
        this.visibleMaxLat = visibleMaxLat;
        if ((visibleMaxLon-visibleMinLon)>180){
            this.visibleMinLon = visibleMinLonR;
            this.visibleMaxLon = visibleMaxLonR;
        }else{
            this.visibleMinLon = visibleMinLon;
            this.visibleMaxLon = visibleMaxLon;
        }
        // Example: a visible span of 8 degrees over 800 pixels gives 0.01 degrees per pixel.
        defaultPixelSize = (this.visibleMaxLon - this.visibleMinLon)/ projection.getWidth();
        // Ranges and rotations must be ready before the cell caches are reset below, since every
        // later lookup reads them.
        updateCellRanges();
        updateRotations();
        if (dirty)
            return;
        // Clear the memoized factors, the current-cell cache and the last-point cache, which all
        // refer to the old grid.
        Arrays.fill(xPerLats, Float.NaN);
        Arrays.fill(xPerLons, Float.NaN);
        Arrays.fill(yPerLats, Float.NaN);
        Arrays.fill(yPerLons, Float.NaN);
        cellIndex = -1;
        upperLeftCellLat = Float.NaN;
        upperLeftCellLon = Float.NaN;
        upperleftCellX = -1;
        upperLeftCellY = -1;
        xPerLat = Float.NaN;
        xPerLon = Float.NaN;
        yPerLat = Float.NaN;
        yPerLon = Float.NaN;
        lastLat = Float.NaN;
        lastLon = Float.NaN;
        lastPixelSize = Float.NaN;

        updatePixelWidth();
    }

    /**
     * Takes MathUtils.modules of the latitude and longitude differences between the pixels offset
     * by (-5,-5) and (+5,+5) from the view center, and divides it by modules of the 10-by-10 pixel
     * offset, giving a degrees-per-pixel scale near the center.
     */
    private void updatePixelWidth() {
        int centerX = projection.getWidth() / 2;
        int centerY = projection.getHeight() / 2;
        LatLonPoint point1 = projection.inverse(centerX - 5, centerY - 5);
        LatLonPoint point2 = projection.inverse(centerX + 5, centerY + 5);
        pixelWidth =(float)(MathUtils.modules(
                point2.getLatitude() - point1.getLatitude(),
                point2.getLongitude() - point1.getLongitude()
                )/MathUtils.modules(10.0,10.0));
    }

    /**
     * Covers every cell, that is every node except the last row and column, because each cell also
     * reads its right and lower neighbours.
     */
    private void updateCellRanges() {
        int n = rows-1;
        for (int i=0;i<n && !dirty;i++){
            int m = cols-1;
            for (int j=0;j<m && !dirty;j++){
                int index = i*cols+j;
                updateRange(lats, index, minLats, maxLats);
                updateRange(longs, index, minLons, maxLons);
            }
        }
    }

    /**
     * Flags a cell as rotated when its top edge changes latitude by more than a tenth of its
     * longitude change, or its left edge changes longitude by more than a tenth of its latitude
     * change. Example: a top edge with dLon 10 and dLat 2 gives 2 > 1, so the cell is rotated.
     * Comparisons with NaN are false, so such cells stay unrotated.
     */
    private void updateRotations() {
        int n = rows-1;
        for (int i=0;i<n && !dirty;i++){
            int m = cols-1;
            for (int j=0;j<m && !dirty;j++){
                int index = i*cols+j;
                float dHorzLat = Math.abs(lats[index + 1] - lats[index]);
                float dHorzLon = Math.abs(longs[index + 1] - longs[index]);
                // Folds a dateline jump: 179 to -179 gives 358, which becomes 2.
                if (dHorzLon>180)
                    dHorzLon = 360 - dHorzLon;
                float dVerLat = Math.abs(lats[index + cols] - lats[index]);
                float dVerLon = Math.abs(longs[index + cols] - longs[index]);
                rotations[index] = ((dHorzLat > (dHorzLon / 10)) || (dVerLon >
                dVerLat / 10));
            }
        }
    }


    /**
     * Makes the cell containing (lat,lon) current and loads its factors into the cache fields;
     * returns false when no cell holds the point. Factors are computed once per cell per grid and
     * memoized in the arrays.
     */
    private boolean updateCellInfo(float lat, float lon) {
        int newCellIndex = getCellIndex(lat, lon);
        if (newCellIndex==-1)
            //Cell is not found.
            return false;
        if (newCellIndex == cellIndex)
            //Cell info didn't change
            return true;
        cellIndex = newCellIndex;
        int row = cellIndex / cols;
        int col = cellIndex % cols;
        upperLeftCellLat = lats[cellIndex];
        upperLeftCellLon = longs[cellIndex];
        upperleftCellX = -cellWidth+col*cellWidth;
        upperLeftCellY = -cellHeight+row*cellHeight;
        rotation = rotations[cellIndex];
        xPerLat = xPerLats[cellIndex];
        if (!Float.isNaN(xPerLat)){
            yPerLat = yPerLats[cellIndex];
            xPerLon = xPerLons[cellIndex];
            yPerLon = yPerLons[cellIndex];
            pixelSize = pixelSizes[cellIndex];
            return true;
        }
        // Zero factors make forward see dx and dy of 0 and fall back to the exact projection. They
        // are chosen next to off-map cells in whole-world mode and for cells whose longitude range
        // was shifted past 180.
        if (hasAnyNonProjectableNeighbourCell(row, col) || (maxLons[cellIndex]>180)){
            yPerLon = 0;
            xPerLat = 0;
            xPerLon = 0;
            yPerLat = 0;
            pixelSize = 0;
        } else
        if (rotation) {
            float dLat = maxLats[cellIndex] - minLats[cellIndex];
            float dLon = maxLons[cellIndex] - minLons[cellIndex];
            // Coarse degrees per pixel: the larger span spread over the cell height.
            pixelSize = Math.max(dLat,dLon)/ cellHeight;
            int x = upperleftCellX;
            int y = upperLeftCellY;
            float d=Math.min(dLat,dLon);
            projection.forward(upperLeftCellLat+d, upperLeftCellLon,tempPoint);
            int dy1=tempPoint.y-y;
            int dx1=tempPoint.x-x;
            projection.forward(upperLeftCellLat, upperLeftCellLon+d,tempPoint);
            int dy2=tempPoint.y-y;
            int dx2=tempPoint.x-x;
            yPerLat = dy1/d;
            xPerLat = dx1/d;
            yPerLon = dy2/d;
            xPerLon = dx2/d;

        } else{
            // Unrotated cell: x depends only on longitude and y only on latitude, each scaled from
            // the node to the right or below. Example: cellWidth 64 with node longitudes 10 and 12
            // gives xPerLon 32 pixels per degree.
            float dLat = lats[cellIndex+cols]-lats[cellIndex];
            float dLon = longs[cellIndex+1]-longs[cellIndex];
            // Wraps the longitude step into -180..180 across the dateline.
            if (dLon>180)
                dLon -=360;
            if (dLon<-180)
                dLon +=360;
            xPerLon = cellWidth/dLon;
            yPerLon = 0;
            xPerLat = 0;
            yPerLat = cellHeight/dLat;
            // The tighter of the two degree-per-pixel steps.
            pixelSize = Math.min(Math.abs(dLat) / cellHeight, Math.abs(dLon) / cellWidth);
        }
        xPerLats[cellIndex] = xPerLat;
        yPerLats[cellIndex]=yPerLat;
        xPerLons[cellIndex]=xPerLon;
        yPerLons[cellIndex]=yPerLon;
        pixelSizes[cellIndex]=pixelSize;
        return true;
    }

    /**
     * Stores the min and max of a cell's four corner values, indexed by its upper-left node. It is
     * used for both latitudes and longitudes; only longitudes can span more than 180, in which
     * case negative corners move into 0..360. Example: corners 179 and -179 span 358 and become
     * 179 and 181.
     */
    private void updateRange(float[] degrees, int cellIndex, float[] minDegress,
                             float[] maxDegrees) {
        float upperLeft = degrees[cellIndex];
        float upperRight = degrees[cellIndex+1];
        float lowerRight = degrees[cellIndex+1 + cols];
        float lowerLeft = degrees[cellIndex + cols];
        float min = min(upperLeft,upperRight,lowerRight,lowerLeft);
        float max = max(upperLeft,upperRight,lowerRight,lowerLeft);
        if (max-min>180){
            if (upperLeft<0)
                upperLeft += 360;
            if (upperRight<0)
                upperRight += 360;
            if (lowerLeft<0)
                lowerLeft += 360;
            if (lowerRight<0)
                lowerRight += 360;
            min = min(upperLeft,upperRight,lowerRight,lowerLeft);
            max = max(upperLeft,upperRight,lowerRight,lowerLeft);
        }
        if ((max-min)>50){
            //a range this wide is not usable; the NaN range
            //indicates no values in this cell
            min = Float.NaN;
            max = Float.NaN;
        }
        minDegress[cellIndex] = min;
        maxDegrees[cellIndex] = max;
    }

    /**
     * Returns NaN for any NaN input, so a cell touching an off-map node gets a NaN range.
     */
    private static float min(float f1, float f2, float f3, float f4) {
        if ((Float.isNaN(f1) || Float.isNaN(f2) || Float.isNaN(f3) ||
            Float.isNaN(f4)))
            return Float.NaN;
        float res = f1;
        if (f2<res) res = f2;
        if (f3<res) res = f3;
        if (f4<res) res = f4;
        return res;
    }
    private static float max(float f1, float f2, float f3, float f4) {
        if ((Float.isNaN(f1) || Float.isNaN(f2) || Float.isNaN(f3) ||
        Float.isNaN(f4)))
            return Float.NaN;
        float res = f1;
        if (f2>res) res = f2;
        if (f3>res) res = f3;
        if (f4>res) res = f4;
        return res;
    }
    /**
     * Finds the cell for a point, cheapest search first: the current cell, its eight neighbours, a
     * cell forecast from the current cell's factors and that cell's neighbours, and finally an
     * exact forward projection. Returns -1 when the point is outside the accelerated area or no
     * cell range contains it.
     */
    private int getCellIndex(float lat, float lon){
        if (!isAccelerated(lat, lon))
            return -1;
        if (cellIndex!=-1){
            //Seek in the current cell
            if (isInCell(lat, lon, cellIndex))
               return cellIndex;

            //Seek in neighbor cells
            int newCellIndex = getNeighbourCellIndex(cellIndex, lat, lon);
            if (newCellIndex!=-1)
                return newCellIndex;

            //Seek by forecasting
            float dLat = lat-upperLeftCellLat;
            float dLon = lon-upperLeftCellLon;

            // Converts the degree offset to a pixel offset from the current upper-left node. The
            // +1 below maps a pixel row back to a node row, since node row i sits at y =
            // (i-1)*cellHeight.
            int dx = (int)(dLat*xPerLat+dLon*xPerLon);
            int dy = (int)(dLat*yPerLat+dLon*yPerLon);

            int newRow = (upperLeftCellY + dy)/cellHeight+1;
            int newCol = (upperleftCellX + dx)/cellWidth+1;
            newCellIndex = newRow*cols + newCol;

            if (isInCell(lat, lon, newRow, newCol))
                return newCellIndex;

            newCellIndex = getNeighbourCellIndex(newCellIndex, lat, lon);
            if (newCellIndex!=-1)
                return newCellIndex;

        }
        // The exact result is kept in the last-point fields; lastPixelSize is 0.2 degrees when no
        // cell was found, and otherwise the current pixelSize field.
        tempPoint=projection.forward(lat, lon, tempPoint);
        int newRow = tempPoint.y/cellHeight+1;
        int newCol = tempPoint.x/cellWidth+1;
        if ((newRow <0) || (newRow>=rows-1))
            return -1;
        if ((newCol <0) || (newCol>=cols-1))
            return -1;
        int newCellIndex = newRow*cols + newCol;
        if (!isInCell(lat, lon, newRow, newCol))
            newCellIndex = getNeighbourCellIndex(newCellIndex, lat, lon);
        lastX = tempPoint.x;
        lastY = tempPoint.y;
        lastLat = lat;
        lastLon = lon;
        lastPixelSize = (newCellIndex==-1)?0.2f:pixelSize;
        return newCellIndex;

    }

    /**
     * Checks the eight surrounding cells clockwise, starting from the right. Cell ranges are
     * bounding boxes that can overlap, so the first match in this order wins.
     */
    private int getNeighbourCellIndex(int cellIndex, float lat, float lon) {
        int row = cellIndex / cols;
        int col = cellIndex % cols;
        if (isInCell(lat, lon, row, col+1)) {
            return cellIndex + 1;
        }
        if (isInCell(lat, lon, row + 1, col + 1)) {
            return cellIndex + cols+1;
        }
        if (isInCell(lat, lon, row + 1, col)) {
            return cellIndex + cols;
        }
        if (isInCell(lat, lon, row+1, col - 1)) {
            return cellIndex + cols - 1;
        }
        if (isInCell(lat, lon, row, col-1)) {
            return cellIndex - 1;
        }
        if (isInCell(lat, lon, row - 1, col - 1)) {
            return cellIndex - cols - 1;
        }
        if (isInCell(lat, lon, row - 1, col)) {
            return cellIndex - cols ;
        }
        if (isInCell(lat, lon, row - 1, col + 1)) {
            return cellIndex-cols +1;
        }
        return -1;
    }

    /**
     * Rejects indices outside the cell grid, since the last node row and column are not cells,
     * before the range test.
     */
    private boolean isInCell(float lat, float lon, int row, int col) {
        if ((row <0) || (row>=rows-1))
            return false;
        if ((col <0) || (col>=cols-1))
            return false;
        return isInCell(lat, lon, row * cols + col);
    }

    /**
     * Inclusive bounding-box test against the cell's range; a NaN range never matches.
     */
    private boolean isInCell(float lat, float lon, int cellIndex) {
        if (cellIndex==-1)
            return false;
        float minLat = minLats[cellIndex];
        float maxLat = maxLats[cellIndex];
        float minLon = minLons[cellIndex];
        float maxLon = maxLons[cellIndex];
        if (Float.isNaN(minLat))
            return false;
        if (lat<minLat)
            return false;
        if (lat>maxLat)
            return false;

        assert (lon<=180.1f);

        // When a bound was shifted above 180 and lon is negative, the bound is moved back by 360
        // before comparing. Example: minLon 181 with lon -179.5 compares -179.5 against -179, so
        // the point is outside.
        if ((minLon > 180) && (lon<0)){
            if (lon<minLon-360) {
                return false;
            }
        }else if (lon<minLon) {
            return false;
        }

        assert (lon<=180.1f);

        if ((maxLon > 180) && (lon<0)){
            if (lon>maxLon-360) {
                return false;
            }
        }else if (lon>maxLon) {
            return false;
        }
        return true;
    }

    /**
     * Fast forward projection. It rebuilds if dirty, reuses the last exact result when the point
     * lies strictly within lastPixelSize degrees of it, and projects exactly when the point is
     * outside the grid bounds or no cell is found; otherwise it applies the cell's linear factors
     * to the offset from the cell's upper-left node.
     */
    public final Point forward(float lat, float lon, Point pt) {
     	if (dirty)
            calculateLatLons();
        // Example: lastLat 52.0 with lastPixelSize 0.01 reuses lastX/lastY for lat 52.005. NaN in
        // any of these fields fails every comparison.
        if ((lastLat - lastPixelSize) < lat &&
        		lat < (lastLat + lastPixelSize) &&
            (lastLon - lastPixelSize) < lon &&
            lon < (lastLon + lastPixelSize)){
            pt.x=lastX;
            pt.y=lastY;
            return pt;
        }

        if (!isAccelerated(lat,lon)){
            return slowForward(lat, lon, pt,defaultPixelSize);
        }

        boolean successful = updateCellInfo(lat, lon);
        // In whole-world mode the reuse radius is 2 degrees; otherwise it is the default degrees
        // per pixel.
        if (!successful)
            return slowForward(lat, lon, pt,wholeWorldVisible?2:defaultPixelSize);
        assert (-180.1f <= lon) && (lon<=180.1f);
        float dLat = lat-upperLeftCellLat;
        float dLon = lon-upperLeftCellLon;
        // Setting lastLon to NaN disables reuse on the next call, including any point that
        // getCellIndex just stored.
        lastLon = Float.NaN;

        float dx,dy;
        if (!rotation){
            dx = dLon*xPerLon;
            dy = dLat*yPerLat;
            // Zero offsets come from the zero factors set for unusable cells, or from a point
            // exactly on the upper-left node; both go to the exact projection with a 2-degree
            // reuse radius.
            if ((dx==0) && (dy==0)){
            	return slowForward(lat, lon, pt,2);
            }
        }else{
            dx =  dLat*xPerLat + dLon*xPerLon;
            dy =  dLat*yPerLat + dLon*yPerLon;
            if ((dx==0) && (dy==0)){
            	return slowForward(lat, lon, pt,2);
            }
        }

        // Casts truncate toward zero, so a 31.9-pixel offset adds 31.
        pt.x = upperleftCellX + (int)dx;
        pt.y = upperLeftCellY + (int)dy;
        return pt;
    }

    /**
     * Exact projection that also records its result for reuse within pixelWidth degrees.
     */
    private Point slowForward(float lat, float lon, Point pt, float pixelWidth) {
        assert (-180.1f <= lon) && (lon<=180.1f);
        projection.forward(lat,lon,pt);


        // In whole-world mode, a step of at most 20 degrees in both axes that moves more than 20
        // pixels is answered with the last point, and the cache is left unchanged. A NaN lastLat
        // or lastLon makes the step test false.
        if (wholeWorldVisible && !Float.isNaN(lastX)){
            float dLat = lat - lastLat;
            float dLon = lon - lastLon;
            if ((-20<=dLat) && (dLat<=20) && (-20<=dLon) && (dLon<=20)){
                int dx = Math.abs(pt.x-lastX);
                int dy = Math.abs(pt.y-lastY);
                if ((dx>20) || (dy>20)){
                    //a jump this large for a small step is a wrong projection; reuse the last point
                    pt.x=lastX;
                    pt.y=lastY;
                    return pt;
                }
            }
        }
        lastX = pt.x;
        lastY = pt.y;
        lastLat = lat;
        lastLon = lon;
        lastPixelSize = pixelWidth;
        return pt;
    }

  /**
   * Off-screen pixels go straight to the projection, while on-screen pixels are interpolated
   * bilinearly from the four nodes around them. Returns null when all four nodes are NaN, or when
   * the projection answers with its center for a pixel outside the small box at the view center.
   */
  public LatLonPoint inverse(int x, int y, LatLonPoint llpt) {
     	if (dirty)
            calculateLatLons();
		if (!isVisible(x, y)){
            LatLonPoint res = projection.inverse(x,y);
        	if (res.equals(projection.getCenter()) && !isCenter(x,y))
            	return null;
            return res;
        }
        // The +1 skips the border ring. Example: x 100 with cellWidth 64 gives col 2 and an offset
        // of 36, so relX2 is 0.5625.
        int col = x / cellWidth + 1;
        int row = y / cellHeight + 1;
        int ulCellIndex = col + (row * cols);
        int urCellIndex = ulCellIndex + 1;
        int llCellIndex = ulCellIndex + cols;
        int lrCellIndex = llCellIndex + 1;
        int cellWidth1 = x % cellWidth;
        int cellHeight1 = y % cellHeight;

        double ulLat = lats[ulCellIndex];
        double urLat = lats[urCellIndex];
        double llLat = lats[llCellIndex];
        double lrLat = lats[lrCellIndex];

        double ulLong = longs[ulCellIndex];
        double urLong = longs[urCellIndex];
        double llLong = longs[llCellIndex];
        double lrLong = longs[lrCellIndex];

        if (Double.isNaN(ulLat) && Double.isNaN(urLat) && Double.isNaN(llLat) &&
        	Double.isNaN(lrLat))
        	return null;

        // A partly off-map cell cannot be interpolated, so the projection answers directly.
        if (Double.isNaN(ulLat) || Double.isNaN(urLat) || Double.isNaN(llLat) ||
        	Double.isNaN(lrLat)){
        	LatLonPoint res = projection.inverse(x,y); //Give an indication in case we are outside of the map
        	if (res.equals(projection.getCenter()) && !isCenter(x,y))
            	return null;
            return res;
        }

        //Fix in case we are crossing dateline
        if (urLong+180<ulLong)
            urLong +=360;
        if (lrLong+180<llLong)
            lrLong +=360;

        // relX2 and relY2 are the fractional position in the cell, 0 at the upper-left node; relX1
        // and relY1 weight the left and upper nodes.
        double relX2 = (double) cellWidth1 / (double) cellWidth;
        double relY2 = (double) cellHeight1 / (double) cellHeight;
        double relX1 = 1.0f - relX2;
        double relY1 = 1.0f - relY2;

        double uLat = (relX1 * ulLat) + (relX2 * urLat);
        double uLong = (relX1 * ulLong) + (relX2 * urLong);

        double lLat = (relX1 * llLat) + (relX2 * lrLat);
        double lLong = (relX1 * llLong) + (relX2 * lrLong);

        if (uLong+180<lLong)
            uLong -=360;
        if (lLong+180<uLong)
            lLong -=360;

        // The vertical blend weights the upper edge by relY1 and the lower edge by relY2.
        double lat = (relY1 * uLat) + (relY2 * lLat);
        double lon = (relY1 * uLong) + (relY2 * lLong);

        llpt.setLatLon((float) lat, (float) lon);
        return llpt;
    }

    /**
     * True within 2 pixels of the view center on both axes, using integer halves. Example: width
     * 800 accepts x from 398 to 402.
     */
    private boolean isCenter(int x, int y) {
        int width = projection.getWidth();
        if (x>=width/2-2 && x <= width/2 + 2){
            int height = projection.getHeight();
            return y>=height/2-2 && y <= height/2 + 2;
        }else{
            return false;
        }
    }

	/**
	 * Coarse test against the bounds of all nodes. In whole-world mode those bounds don't describe
	 * the view, so every point is tried.
	 */
	private boolean isAccelerated(float lat, float lon) {
        if (wholeWorldVisible)
            return true;
        if (lat<minLat) return false;
        if (lat>maxLat) return false;
        if (lon<minLon) return false;
        if (lon>maxLon) return false;
        return true;
    }

    public boolean isVisible(int x, int y){
        return (0 <= x) && (x < projection.getWidth()) && (0 <= y) &&
            (y < projection.getHeight());
    }

	/**
	 * Bounding-box test that reads Y as latitude and X as longitude; an empty shape is never
	 * visible.
	 */
	public final boolean isShapeProberlyVisible(GeoMultiPoint geoMultiPoint) {
     	if (dirty)
            calculateLatLons();
        if (geoMultiPoint.isEmpty())
            return false;
		float minLat = (float) geoMultiPoint.getMinY();
		float maxLat = (float) geoMultiPoint.getMaxY();
		float minLong = (float) geoMultiPoint.getMinX();
		float maxLong = (float) geoMultiPoint.getMaxX();
		return isProberlyVisible(minLat, minLong, maxLat, maxLong);
	}

    /**
     * Returns true in whole-world mode. When the visible longitude range was not shifted past 180,
     * the collection's own isVisible test runs with the visible bounds; otherwise the collection's
     * overall bounding box goes through isProberlyVisible.
     */
    public final boolean isAnyShapeProberlyVisible(
        GeoMultiPoints geoMultiPoints) {
     	if (dirty)
            calculateLatLons();
        if (wholeWorldVisible)
            return true;
        if (visibleMaxLon<=180)
            return geoMultiPoints.isVisible(visibleMinLon, visibleMaxLon,
            visibleMinLat, visibleMaxLat);
        if (geoMultiPoints.size()==0)
            return false;

        float minLat = (float) geoMultiPoints.getMinY();
		float maxLat = (float) geoMultiPoints.getMaxY();
		float minLong = (float) geoMultiPoints.getMinX();
		float maxLong = (float) geoMultiPoints.getMaxX();
		return isProberlyVisible(minLat, minLong, maxLat, maxLong);
    }

    /**
     * Projects the bounding-box corners (minY,minX) and (maxY,maxX) and compares their pixel
     * offset with size. A box spanning exactly -180 to 180 always passes.
     */
    public final boolean hasMinSize(GeoMultiPoints geoMultiPoints, int size) {
     	if (dirty)
            calculateLatLons();
        double minX = geoMultiPoints.getMinX();
        double maxX = geoMultiPoints.getMaxX();
        if ((minX == -180) && (maxX == 180))
            return true;
        // tempPoint is also written inside forward, so x1 and y1 are copied before the second call
        // overwrites it.
        forward((float) geoMultiPoints.getMinY(), (float) minX, tempPoint);
        int x1 = tempPoint.x;
        int y1 = tempPoint.y;
        forward((float) geoMultiPoints.getMaxY(), (float) maxX, tempPoint);
        int x2 =tempPoint.x;
        int y2 = tempPoint.y;
        // dx and dy keep their sign, so only positive differences pass these two tests; the
        // diagonal length uses squares and covers the rest.
        int dx = x2-x1;
        if (dx > size)
            return true;
        int dy = y2-y1;
        if (dy > size)
            return true;
        return Math.sqrt(dx*dx+dy*dy) > size;
    }

    /**
     * Overlap test between a lat/lon box and the visible bounds, after putting both longitude
     * ranges on the same 0..360 or -180..180 scale.
     */
    public final boolean isProberlyVisible(float minLat, float minLong,
                                        float maxLat, float maxLong) {
     	if (dirty)
            calculateLatLons();
        // A box covering nearly all longitudes is tested by latitude only.
        if ((minLong < -179.9f) && (maxLong > 179.9f))
            return isAnyCommon(minLat, maxLat, visibleMinLat, visibleMaxLat);
        // The visible bounds don't hold in whole-world mode, so the box counts as visible if any
        // corner is plottable by the projection.
        if (wholeWorldVisible){
            return
                projection.isPlotable(minLat, minLong) ||
                projection.isPlotable(minLat, maxLong) ||
                projection.isPlotable(maxLat, maxLong) ||
                projection.isPlotable(maxLat, minLong);
        }

        assert (-180.1f <= minLong) && (minLong<=180.1f);
        assert (-180.1f <= maxLong) && (maxLong<=180.1f);

        // Example: visible bounds 170..190 and a box of -175..-170 become 185..190, which
        // overlaps.
        if ((visibleMaxLon > 180) || ((maxLong-minLong)>180)){
            float minLonR = minLong <0?minLong+360:minLong;
            float maxLonR = maxLong <0?maxLong+360:maxLong;
            minLong = Math.min(minLonR,maxLonR);
            maxLong = Math.max(minLonR,maxLonR);
        }
        float visibleMinLon = this.visibleMinLon;
        float visibleMaxLon = this.visibleMaxLon;
        // A shifted box against unshifted visible bounds: shift the visible bounds as well.
        if ((maxLong > 180) && (visibleMaxLon <=180)){
            float minLonR = visibleMinLon <0?visibleMinLon+360:visibleMinLon;
            float maxLonR = visibleMaxLon <0?visibleMaxLon+360:visibleMaxLon;
            visibleMinLon = Math.min(minLonR,maxLonR);
            visibleMaxLon = Math.max(minLonR,maxLonR);
        }
        return isAnyCommon(minLat, maxLat, visibleMinLat, visibleMaxLat) &&
            isAnyCommon(minLong, maxLong, visibleMinLon, visibleMaxLon);
    }

    /**
     * Overlap of a pixel box with the view, from 0 to width and 0 to height inclusive; the
     * argument order minX, maxX, minY, maxY differs from the lat/lon overload.
     */
    public final boolean isProberlyVisible(int minX, int maxX,
                                        int minY, int maxY){
        return isAnyCommon(minX, maxX, 0, projection.getWidth()) &&
               isAnyCommon(minY, maxY, 0, projection.getHeight());

    }


    /**
     * Closed-interval overlap: one range holds the other, or an end of a lies in b. Example:
     * [5,10] and [8,20] share 8..10. Touching ends count, and any NaN gives false.
     */
    private static boolean isAnyCommon(double aMin, double aMax, double bMin,
                                       double bMax) {
        return ((aMin <= bMin) && (bMax <= aMax)) ||
               ((bMin <= aMin) && (aMax <= bMax)) ||
               ((bMin <= aMin) && (aMin <= bMax)) ||
               ((bMin <= aMax) && (aMax <= bMax));

    }

    /**
     * Classifies a point against the visible box. It returns -1 inside the box or in whole-world
     * mode; otherwise 1 east, 2 north-east, 3 north, 4 north-west, 5 west, 6 south-west, 7 south,
     * 8 south-east, counting anticlockwise. Negative longitudes are shifted when the visible range
     * is in 0..360 form.
     */
    public int getOctant(float lat, float lon){
     	if (dirty)
            calculateLatLons();
        assert (-180.1f <= lon) && (lon<=180.1f);
        if (wholeWorldVisible)
            return -1;
        if ((visibleMaxLon > 180) && (lon <0))
            lon +=360;
        if (lat<visibleMinLat)
            if (lon<visibleMinLon)
                return 6;
            else if (lon>visibleMaxLon)
                return 8;
            else
                return 7;
        else if (lat>visibleMaxLat)
            if (lon<visibleMinLon)
                return 4;
            else if (lon>visibleMaxLon)
                return 2;
            else
                return 3;
        else
            if (lon<visibleMinLon)
                return 5;
            else if (lon>visibleMaxLon)
                return 1;
            else
                return -1;
    }
    /**
     * Decides from two octants whether a segment might cross the visible box. True when either end
     * is inside; false when both share an octant, are adjacent (including 8 and 1), or are two
     * corner octants on the same side (4 and 2 north, 6 and 8 south, 4 and 6 west, 2 and 8 east).
     * Every other pair may cross; for example 3 and 7 give true.
     */
    public static boolean isCrossingVisibleArea(int octant1, int octant2 ){
        if (octant1 == -1)
            return true;
        if (octant2 == -1)
            return true;
        if (octant1==octant2)
            return false;
        boolean neighBour = ((octant1-octant2 == 1) ||
        	(octant2-octant1 == 1) ||
            (octant2 == 1) && (octant1 ==8) ||
            (octant1 == 1) && (octant2 ==8)
            );
        boolean inOneLine = (
        	(octant1==4) && (octant2==2) ||
            (octant1==2) && (octant2==4) ||
            (octant1==6) && (octant2==8) ||
            (octant1==8) && (octant2==6) ||
            (octant1==4) && (octant2==6) ||
            (octant1==6) && (octant2==4) ||
            (octant1==2) && (octant2==8) ||
            (octant1==8) && (octant2==2));

        return !(neighBour || inOneLine);
    }

    /**
     * For adjacent octants returns the lower-numbered one, or 8 for the pair 8 and 1, and -1
     * otherwise. Example: 3 and 4 give 3 in either order.
     */
    public static int getOctantCrossing(int octant1, int octant2) {
        if (octant2-octant1==1)
            return octant1;
        if (octant1-octant2==1)
            return octant2;
        if ((octant1==8) && (octant2==1))
            return 8;
        if ((octant1==1) && (octant2==8))
            return 8;
        return -1;
    }

    /**
     * Stores the settings only; the grid is built on the first query because dirty starts true.
     * Cached data is rebuilt only after markDirty.
     */
    public ProjectionAccelerator(Projection projection,
        int maxCellWidth, int maxCellHeight) {
        this.projection = projection;
        this.maxCellWidth = maxCellWidth;
        this.maxCellHeight = maxCellHeight;
    }
    public Projection getProjection()
    {
        return projection;
    }

    /**
     * Call after the projection changes. The next public query rebuilds the grid, and a rebuild
     * already running restarts.
     */
    public void markDirty() {
        dirty = true;
    }


    /**
     * In whole-world mode, reports whether the cell at (row,col) touches the grid edge or whether
     * any of its eight neighbours has a NaN range; outside whole-world mode it always returns
     * false.
     */
    private boolean hasAnyNonProjectableNeighbourCell(int row, int col) {
        if (!wholeWorldVisible)
            return false;
        if ((row<1) || (col<1))
            return true;
        if ((row>=rows-1) || (col>=cols-1))
            return true;
        int cellIndex = col + row*cols;
        int cols1 = 1*cols;
        return isNaN(cellIndex - 1 -cols1) || isNaN(cellIndex + 1 - cols1) ||
            isNaN(cellIndex + 1 + cols1) || isNaN(cellIndex - 1 + cols1) ||
            isNaN(cellIndex - 1) || isNaN(cellIndex + 1) ||
            isNaN(cellIndex - cols1) || isNaN(cellIndex + cols1);

    }


    /**
     * updateRange sets min and max to NaN together, so either check marks an unusable cell.
     */
    private boolean isNaN(int cellIndex) {
        return (Float.isNaN(minLats[cellIndex])) || (Float.isNaN(maxLats[cellIndex]));
    }

    /**
     * Each getter rebuilds first when dirty, so its value matches the current projection.
     */
    public float getPixelWidth() {
     	if (dirty)
            calculateLatLons();
        return pixelWidth;
    }

    /**
     * Stays negative infinity when no interior node had a valid inverse.
     */
    public float getVisibleMaxLat() {
     	if (dirty)
            calculateLatLons();
        return visibleMaxLat;
    }

    public float getVisibleMaxLon() {
     	if (dirty)
            calculateLatLons();
        return visibleMaxLon;
    }

    public float getVisibleMinLon() {
     	if (dirty)
            calculateLatLons();
        return visibleMinLon;
    }

    public float getVisibleMinLat() {
     	if (dirty)
            calculateLatLons();
        return visibleMinLat;
    }
}
