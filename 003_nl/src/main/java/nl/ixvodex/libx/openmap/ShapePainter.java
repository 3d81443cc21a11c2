/*
 * Projects WGS 1984 geometry through a ProjectionAccelerator and paints it as points, polylines or
 * polygons, and can also place rotated labels along line segments. A paint call loads the first
 * shape into reusable lat/lon and part-offset buffers. It then repeatedly fills the pixel xs/ys
 * buffers for one visible part through fillXYsBuffer, which also advances to the next part or
 * shape through loadNextSrcLatLongs, until currentShape becomes null. Projected points are thinned
 * by a candidate-replacement simplifier and corrected for Mercator wrap-around, and a part may be
 * painted again shifted by one planet circumference. Filled polygons with holes are drawn into an
 * offscreen donut image where holes are cleared, then composited onto the target when the fill
 * color changes or the pass ends. All iteration state lives in fields, so one instance must not
 * run two paint calls at once.
 */
package nl.ixvodex.libx.openmap;

import java.awt.AlphaComposite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Point;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.util.HashMap;
import java.util.Map;

import nl.ixvodex.fews.system.data.config.system.PredefinedColor;
import nl.ixvodex.util.ByteArrayUtils;
import nl.ixvodex.util.ColorUtils;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.CompressUtils;
import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.DoubleArrayUtils;
import nl.ixvodex.util.EditableColor;
import nl.ixvodex.util.ImageCache;
import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.ShapeType;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoMultiPoint;
import nl.ixvodex.util.geodatum.GeoMultiPoints;

/**
 * Reuse objects of this type to avoid garbage collection. This class is NOT
 * thread safe, please serialize its method calls; use multiple instances to paint concurrently.
 */
public class ShapePainter implements Disposable {

    /**
     * Reused output point for projectionAccelerator.forward, so projecting a coordinate allocates
     * nothing.
     */
    private final Point tempPoint = new Point();

    /**
     * Projected pixel coordinates of the part being painted; flushCandidate grows both arrays
     * together when xyBuffersSize reaches their length, so they keep equal length.
     */
    private int[] xsBuffer = new int[1000];
    private int[] ysBuffer = new int[1000];
    /**
     * Largest point and part counts requested so far; these only grow, and checkBuffers
     * reallocates the source buffers when they are smaller.
     */
    private int pointsBufferCapacity = 0;
    private int partsBufferCapacity = 0;

    /**
     * Decoded source data of the loaded shape: part start offsets, latitudes, longitudes, and
     * scratch byte arrays handed to the shape reading and decompression calls. They start empty
     * and are sized by checkBuffers.
     */
    private int[] partOffsetBuffer = IntArrayUtils.EMPTY_ARRAY;
    private double[] latsBuffer = DoubleArrayUtils.EMPTY_ARRAY;
    private double[] longsBuffer = DoubleArrayUtils.EMPTY_ARRAY;
    private byte[] bytesBuffer = ByteArrayUtils.EMPTY_ARRAY;
    private byte[] compressBuffer = ByteArrayUtils.EMPTY_ARRAY;
    /**
     * Index into xsBuffer of the next segment to inspect while searching label positions;
     * getNextMostHorizontalLineElement advances it so repeated calls walk the part once.
     */
    private int labelPos = 0;
    /**
     * lastX is the previous projected x used for Mercator wrap detection; lastFlushedX/Y is the
     * last point actually stored in the xy buffers, from which candidate vectors are measured.
     */
    private int lastX = Integer.MIN_VALUE;
    private int lastFlushedX = Integer.MIN_VALUE;
    private int lastFlushedY = Integer.MIN_VALUE;
    /**
     * Pending simplified point: the tentative end of a straight run starting at the last flushed
     * point, with its offset and length cached, plus the accumulated deviation of the points it
     * replaced.
     */
    private boolean candidate = false;
    private int candidateX = 0;
    private int candidateY = 0;
    private int candidateDx = 0;
    private int candidateDy = 0;
    private double candidateLength = 0;
    private double xErrorSum = 0;
    private double yErrorSum = 0;
    /**
     * Pixel bounding box of the points stored for the current part, reset by addFirstPoint and
     * widened by flushCandidate.
     */
    private int minX = Integer.MIN_VALUE;
    private int minY = Integer.MIN_VALUE;
    private int maxX = Integer.MIN_VALUE;
    private int maxY = Integer.MIN_VALUE;
    private int xyBuffersSize = 0;
    /**
     * Set by fillXYsBuffer: whether any point of the part projected into view, and whether any
     * segment may cross the view; the paint methods skip work when these are false.
     */
    private boolean anyPointVisible = false;
    private boolean anyLineVisible = false;

    /**
     * currentShapes is null when painting a single shape; currentShape becomes null when iteration
     * is finished.
     */
    private ShapeType shapeType = null;
    private GeoMultiPoints currentShapes = null;
    private GeoMultiPoint firstShape = null;
    private GeoMultiPoint currentShape = null;

    /**
     * Size and part count of loadedShape, the shape whose data currently sits in the source
     * buffers; fillBuffers compares identity with loadedShape to skip re-reading.
     */
    private int currentShapeSize = 0;
    private int currentShapePartCount = 0;
    private boolean currentShapeContainsHoles = false;
    /**
     * paintingDonut marks a polygon part of a shape with holes, which is painted through the donut
     * image; paintingHole marks that the part is itself a hole.
     */
    private boolean paintingDonut = false;
    private boolean paintingHole = false;
    private GeoMultiPoint loadedShape = null;

    /**
     * Iteration cursor: shape index within currentShapes, part index within the shape, and the
     * point range of that part. iteratingHoles is true during the second pass over a shape's hole
     * parts after its outer parts.
     */
    private int currentShapeIndex = 0;
    private int currentPartIndex = 0;
    private int currentPartOffset = 0;
    private int currentPartLength = 0;
    private boolean iteratingHoles = true;

    private final ProjectionAccelerator projectionAccelerator;

    /**
     * Offscreen images for polygons with holes, one at projection size and one scaled for
     * color-index painting; donutGraphics draws into whichever is active and is disposed after
     * each flush.
     */
    private final ImageCache donutImage = new ImageCache();
    private final ImageCache colorIndexDonutImage = new ImageCache();
    private Graphics2D donutGraphics = null;

    /**
     * Pixel area touched in the donut image since it was last flushed; only this area is copied to
     * the target and then cleared.
     */
    private int donutImageMinX = 0;
    private int donutImageMaxX = 0;
    private int donutImageMinY = 0;
    private int donutImageMaxY = 0;

    /**
     * When painting color indices, the donut image is scaled by colorIndexDonutImageScale and
     * drawn with an identity transform.
     */
    private boolean paintingColorIndices = false;
    private double colorIndexDonutImageScale = .5;

    /**
     * Composite last set on donutGraphics, kept to avoid redundant setComposite calls.
     */
    private AlphaComposite currentDonutImageComposite = null;

    /**
     * donutImageWritten means the donut image holds content not yet drawn to the target;
     * donutImageContentsLost latches when the cached image reports lost contents, until the caller
     * resets it.
     */
    private boolean donutImageWritten = false;
    private boolean donutImageContentsLost = false;

    /**
     * Copied from the accelerator at the start of each pass; a NaN value disables all Mercator
     * wrap handling, since those checks test for NaN or compare false against it.
     */
    private double mercatorPlanetPixelCircumferencePixels = Double.NaN;
    private double mercatorPlanetPixelHalfCircumferencePixels = Double.NaN;

    /**
     * Set for the duration of a paint pass; starting another pass while it is set throws
     * IllegalStateException.
     */
    private volatile boolean painting = false;
    /**
     * Projection size and whole-world flag, copied from the accelerator at the start of each pass.
     */
    private int projectionWidth = 0;
    private int projectionHeight = 0;
    private boolean wholeWorldVisible = false;

    /**
     * editableColor is one mutable color reused for every setColor; currentColor and
     * currentColorGraphics remember what was last applied to which graphics.
     */
    private final EditableColor editableColor = new EditableColor(0);
    private int currentColor = 0;
    private Graphics currentColorGraphics = null;

    /**
     * Value threaded through ThreadUtils.checkInterrupted; each call stores the returned value for
     * the next call.
     */
    private long checkInterruptedTime = Long.MIN_VALUE;

    /**
     * String bounds keyed by font and text, used when drawing rotated labels; cleared wholesale
     * once it holds more than 10000 entries.
     */
    private final Map<CompoundKey<Font, String>, Rectangle2D> stringBoundsCache = new HashMap<CompoundKey<Font, String>, Rectangle2D>();

    /**
     * @param projectionAccelerator used to check shape visibility to reduce paint overhead
     */
    public ShapePainter(final ProjectionAccelerator projectionAccelerator) {
        this.projectionAccelerator = projectionAccelerator;
    }

    /**
     * Raises the required capacities to the largest shape size and part count in the collection;
     * the allocation itself is left to checkBuffers.
     */
    private void ensureBufferCapacity(GeoMultiPoints shapes) {
        if (shapes.getMaxSize() > pointsBufferCapacity) pointsBufferCapacity = shapes.getMaxSize();
        if (shapes.getMaxPartCount() > partsBufferCapacity) partsBufferCapacity = shapes.getMaxPartCount();
    }

    /**
     * Same as for a collection, for one shape; callers can use it to presize the buffers before
     * painting.
     */
    public void ensureBufferCapacity(GeoMultiPoint shape) {
        if (shape.size() > pointsBufferCapacity) pointsBufferCapacity = shape.size();
        if (shape.getPartCount() > partsBufferCapacity) partsBufferCapacity = shape.getPartCount();
    }

    /**
     * Reallocates the source buffers when the capacities exceed them. bytesBuffer gets 8 bytes per
     * point, one double, and compressBuffer the worst-case compressed size CompressUtils reports
     * for that many values. Old contents are not copied into the new arrays.
     */
    private void checkBuffers() {
        if (latsBuffer.length < pointsBufferCapacity) {
            latsBuffer = new double[pointsBufferCapacity];
            longsBuffer = new double[pointsBufferCapacity];
            bytesBuffer = new byte[pointsBufferCapacity * 8];
            compressBuffer = new byte[CompressUtils.getMaxCompressedSize(pointsBufferCapacity, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY, 0F)];
        }

        if (partOffsetBuffer.length < partsBufferCapacity) {
            partOffsetBuffer = new int[partsBufferCapacity];
        }
    }

    /**
     * Starts iteration at firstShape: captures projection state for the pass, checks polygon holes
     * and positions the cursor on the first visible part. If the first shape or all its parts are
     * invisible, loadNextSrcLatLongs moves on, leaving currentShape null when nothing remains.
     */
    private void loadFirstSrcLatLongs() {
        assert firstShape != null;
        assert projectionAccelerator.isShapeProberlyVisible(firstShape) || projectionAccelerator.isAnyShapeProberlyVisible(currentShapes);
        currentShape = firstShape;

        // Half the circumference is the jump threshold used by addNextPoint and by the shifted
        // repaint in paintShapes.
        mercatorPlanetPixelCircumferencePixels = projectionAccelerator.getMercatorPlanetPixelCircumferencePixels();
        mercatorPlanetPixelHalfCircumferencePixels = mercatorPlanetPixelCircumferencePixels / 2;
        projectionWidth = projectionAccelerator.getProjection().getWidth();
        projectionHeight = projectionAccelerator.getProjection().getHeight();
        wholeWorldVisible = projectionAccelerator.isWholeWorldVisible();
        // Only polygons have holes; for other types containsHoles is not consulted and parts are
        // iterated in stored order.
        if (shapeType == ShapeType.POLYGON) {
            currentShape.validateHoles(bytesBuffer, longsBuffer, latsBuffer, partOffsetBuffer);
        }

        currentShapeContainsHoles = shapeType == ShapeType.POLYGON && currentShape.containsHoles();
        assert projectionAccelerator.isShapeProberlyVisible(currentShape) || projectionAccelerator.isAnyShapeProberlyVisible(currentShapes);
        currentShapeIndex = 0;

        if (projectionAccelerator.isShapeProberlyVisible(currentShape)) {
            assert !currentShape.isEmpty();
            fillBuffers();
            iteratingHoles = false;
            // Starting at -1 makes incrementCurrentPartIndex test part 0 first.
            currentPartIndex = -1;
            incrementCurrentPartIndex();
            if (currentPartIndex == currentShapePartCount) loadNextSrcLatLongs();
            else updateCurrentPartOffSetAndLength();

        } else {
            // Positioned on the last part so loadNextSrcLatLongs finds no remaining part and
            // searches the following shapes.
            currentPartIndex = currentShapePartCount - 1;
            iteratingHoles = true;
            loadNextSrcLatLongs();
        }
    }

    /**
     * Advances the cursor to the next visible part, first within the current shape and then across
     * later shapes in currentShapes, decoding each candidate shape into the buffers. A shape is
     * taken only if it is probably visible and has at least one visible part. In single-shape
     * mode, or at the end of the collection, currentShape becomes null, which ends the paint
     * loops.
     */
    private void loadNextSrcLatLongs() {
        assert currentShape != null;
        assert currentPartIndex <= currentShapePartCount;

        if (currentPartIndex != currentShapePartCount) incrementCurrentPartIndex();

        if (currentPartIndex == currentShapePartCount) {
            if (currentShapes == null) {
                currentShapeIndex++;
                currentShape = null;
                return;
            }

            while (true) { // searching next visible shape
                currentShapeIndex++;
                if (currentShapeIndex == currentShapes.size()) {
                    currentShape = null;
                    return;
                }

                // Decodes the shape at this index with the current pixel width into the shared
                // scratch buffers.
                currentShape = currentShapes.get(
                    currentShapeIndex,
                    projectionAccelerator.getPixelWidth(),
                    longsBuffer,
                    latsBuffer,
                    partOffsetBuffer,
                    bytesBuffer,
                    compressBuffer);

                if (!projectionAccelerator.isShapeProberlyVisible(currentShape)) {
                    continue;
                }

                if (shapeType == ShapeType.POLYGON) {
                    currentShape.validateHoles(bytesBuffer, longsBuffer, latsBuffer, partOffsetBuffer);
                }

                currentShapeContainsHoles = shapeType == ShapeType.POLYGON && currentShape.containsHoles();
                iteratingHoles = false;
                // Reset to -1 so part 0 is the first one tested for the new shape.
                currentPartIndex = -1;
                fillBuffers();
                incrementCurrentPartIndex();
                assert currentPartIndex <= currentShapePartCount;
                if (currentPartIndex != currentShapePartCount) break;
            }
        }
        updateCurrentPartOffSetAndLength();
        assert currentPartLength > 0;
    }

    /**
     * Moves currentPartIndex to the next visible part, or to currentShapePartCount when none is
     * left. For shapes with holes the order has two passes: all visible outer parts first, then
     * all visible holes from index 0, so holes are painted after the outer rings they clear in the
     * donut image. Example: parts [outer, hole, outer] are visited as 0, 2, 1.
     */
    private void incrementCurrentPartIndex() {
        assert currentPartIndex < currentShapePartCount;

        currentPartIndex++;
        if (!currentShapeContainsHoles) {
            for (int i = currentPartIndex, n = currentShapePartCount; i < n; i++) {
                if (isPartVisible(i)) return;
                currentPartIndex++;
            }
            assert currentPartIndex == currentShapePartCount;
            return;
        }

        if (iteratingHoles) {
            for (int i = currentPartIndex, n = currentShapePartCount; i < n; i++) {
                if (currentShape.isHole(i) && isPartVisible(i)) return;
                currentPartIndex++;
            }
            assert currentPartIndex == currentShapePartCount;
            return;
        }

        for (int i = currentPartIndex, n = currentShapePartCount; i < n; i++) {
            if (!currentShape.isHole(i) && isPartVisible(i)) return;
            currentPartIndex++;
        }

        // Outer parts are exhausted; restart from part 0 collecting holes.
        iteratingHoles = true;
        currentPartIndex = 0;
        for (int i = currentPartIndex, n = currentShapePartCount; i < n; i++) {
            if (currentShape.isHole(i) && isPartVisible(i)) return;
            currentPartIndex++;
        }
        assert currentPartIndex == currentShapePartCount;
    }

    /**
     * Computes the latitude and longitude range of the points between the offset at
     * currentPartIndex and the next offset, or the shape size for the last part index, and asks
     * the accelerator whether that box is probably visible.
     */
    private boolean isPartVisible(int partIndex) {
        final int nextPartOffset = partIndex == currentShapePartCount - 1 ? currentShapeSize : partOffsetBuffer[currentPartIndex + 1];
        final int partOffset = partOffsetBuffer[currentPartIndex];

        final double[] latsBuffer = this.latsBuffer;
        double minLat = latsBuffer[partOffset], maxLat = minLat;
        for (int i = partOffset + 1; i < nextPartOffset; i++) {
            double v = latsBuffer[i];
            if (v < minLat) minLat = v;
            if (v > maxLat) maxLat = v;
        }

        final double[] longsBuffer = this.longsBuffer;
        double minLon = longsBuffer[partOffset], maxLon = minLon;
        for (int i = partOffset + 1; i < nextPartOffset; i++) {
            double v = longsBuffer[i];
            if (v < minLon) minLon = v;
            if (v > maxLon) maxLon = v;
        }

        return projectionAccelerator.isProberlyVisible(minLat, maxLat, minLon, maxLon);
    }

    /**
     * Reads coordinates and part offsets of currentShape into the source buffers, skipping the
     * read when the same object is already loaded; paint entry points reset loadedShape to null to
     * force a fresh read.
     */
    private void fillBuffers() {
        if (loadedShape == currentShape) return;

        currentShapeSize = currentShape.readXYs(longsBuffer, latsBuffer, bytesBuffer);
        currentShapePartCount = currentShape.readPartOffSets(partOffsetBuffer, bytesBuffer);
        loadedShape = currentShape;
    }

    /**
     * A part ends at the next part's offset, or at the shape size for the last part. Example:
     * offsets [0, 5, 9] with size 12 give part 1 offset 5 and length 4, and part 2 offset 9 and
     * length 3.
     */
    private void updateCurrentPartOffSetAndLength() {
        final int nextPartOffset = currentPartIndex == currentShapePartCount - 1 ? currentShapeSize : partOffsetBuffer[currentPartIndex + 1];
        currentPartOffset = partOffsetBuffer[currentPartIndex];
        currentPartLength = nextPartOffset - currentPartOffset;
        assert currentPartLength > 0;
    }

    /**
     * Starts a new xy buffer with the projected first point and resets the bounding box, the
     * flushed reference point and the candidate state. Returns whether the point projected into
     * view.
     */
    private boolean addFirstPoint(final double lat, final double lon) {
        final boolean visible = projectionAccelerator.forward(lat, lon, tempPoint);
        int x = tempPoint.x;
        int y = tempPoint.y;

        // this is a patch for mercator projected maps
        // if the first x position of the shape is outside of the projection, shift it by one planet circumference
        if (!Double.isNaN(mercatorPlanetPixelCircumferencePixels)) {
            // Example: circumference 1000 and width 800: x = -300 becomes 700, but x = -100 stays,
            // since 900 would still lie beyond the right edge.
            if (x < 0 && x + mercatorPlanetPixelCircumferencePixels < projectionWidth) {
                x = (int) (x + mercatorPlanetPixelCircumferencePixels);
            } else if (x > projectionWidth && x - mercatorPlanetPixelCircumferencePixels > 0) {
                x = (int) (x - mercatorPlanetPixelCircumferencePixels);
            }
        }

        xsBuffer[0] = x;
        ysBuffer[0] = y;
        lastFlushedX = x;
        lastFlushedY = y;
        lastX = x;
        minX = x;
        maxX = x;
        minY = y;
        maxY = y;
        xyBuffersSize = 1;
        candidate = false;
        return visible;
    }

    /**
     * Projects a following point and either stores it or merges it into the pending candidate.
     * Points outside the view (octant other than -1) are always stored exactly, flushing any
     * pending candidate first; inside points go through tryReplaceCandidate. Returns whether the
     * point projected into view, or false when the Mercator check drops it.
     */
    private boolean addNextPoint(final double lat, final double lon, final int octant, final int pixelTolerance, Point tempPoint) {
        final boolean visible = projectionAccelerator.forward(lat, lon, tempPoint);
        int x = tempPoint.x;
        int y = tempPoint.y;

        // this is a patch for mercator projected maps
        // a segment that still spans more than half the planet circumference after wrapping is not drawn
        final double planetPixelCircumferencePixels = mercatorPlanetPixelCircumferencePixels;
        if (!Double.isNaN(planetPixelCircumferencePixels)) {
            final int lastX = this.lastX;
            final double mercatorPlanetPixelHalfCircumferencePixels = this.mercatorPlanetPixelHalfCircumferencePixels;
            // Wraps a jump of more than half a circumference. Example: circumference 1000, lastX
            // 950, x 20: lastX - x = 930 > 500, so x becomes 1020, a step of 70, and the point is
            // kept.
            if (x - lastX > mercatorPlanetPixelHalfCircumferencePixels) {
                x = (int) (x - planetPixelCircumferencePixels);
            } else if (lastX - x > mercatorPlanetPixelHalfCircumferencePixels) {
                x = (int) (x + planetPixelCircumferencePixels);
            }

            // Still too far after wrapping: the point is dropped without updating lastX, so the
            // next point is compared with the same previous x.
            if (Math.abs(x - lastX) > mercatorPlanetPixelHalfCircumferencePixels) {
                return false;
            }
        }

        this.lastX = x;

        if (octant != -1) {
            if (candidate) flushCandidate();
            candidateX = x;
            candidateY = y;
            candidate = true;
            flushCandidate();
            return visible;
        }

        // A point merged into the candidate extends the current straight run; otherwise the old
        // candidate is stored and this point starts a new run.
        if (candidate) {
            boolean successful = tryReplaceCandidate(x, y, pixelTolerance);
            if (successful) return visible;
            flushCandidate();
        }

        candidateX = x;
        candidateY = y;
        candidate = true;
        final int dx = x - lastFlushedX;
        final int dy = y - lastFlushedY;
        candidateDx = dx;
        candidateDy = dy;
        candidateLength = Math.sqrt(dx * dx + dy * dy); // cache it to avoid recalculation
        return visible;
    }

    /**
     * Decides whether the new point can replace the pending candidate. The vector from the last
     * flushed point to the new point is scaled down to the candidate's length and compared with
     * the candidate's vector; both this error and the running error sum, in Manhattan distance
     * less half a pixel, must stay within pixelTolerance. Example: flushed (0,0), candidate
     * (10,0), new (20,1), tolerance 1: factor about 0.4995, errors about -0.01 and 0.50, 0.51 -
     * 0.5 = 0.01 ≤ 1, so the candidate becomes (20,1).
     */
    private boolean tryReplaceCandidate(final int x, final int y, final int pixelTolerance) {
        assert candidate;
        // Same pixel as the candidate: nothing changes and the point counts as merged.
        if (candidateX == x && candidateY == y) return true;
        final int dx = x - lastFlushedX;
        final int dy = y - lastFlushedY;
        final double length = Math.sqrt((double) dx * dx + (double) dy * dy);
        // For point shapes only points within pixelTolerance of the last stored point merge, so
        // distant points are never thinned away.
        if (shapeType == ShapeType.POINT && length > pixelTolerance) return false;
        assert !Double.isNaN(length);
        // The factor never exceeds 1, so a new vector shorter than the candidate's is compared
        // unscaled.
        final double factor = candidateLength >= length ? 1 : candidateLength / length;

        final double xError = factor * dx - candidateDx;
        final double yError = factor * dy - candidateDy;
        final double absXError = xError < 0 ? -xError : xError;
        final double absYError = yError < 0 ? -yError : yError;
        if (absXError + absYError - .5 > pixelTolerance) return false;
        xErrorSum += xError;
        yErrorSum += yError;
        final double absXErrorSum = xErrorSum < 0 ? -xErrorSum : xErrorSum;
        final double absYErrorSum = yErrorSum < 0 ? -yErrorSum : yErrorSum;
        if (absXErrorSum + absYErrorSum - .5 > pixelTolerance) return false;
        candidateX = x;
        candidateY = y;
        candidateDx = dx;
        candidateDy = dy;
        candidateLength = length;
        return true;
    }

    /**
     * Appends the candidate to the xy buffers, makes it the reference point for later candidates,
     * clears the accumulated error and widens the bounding box.
     */
    private void flushCandidate() {
        assert candidate;
        candidate = false;
        if (xyBuffersSize == xsBuffer.length) {
            xsBuffer = IntArrayUtils.ensureCapacity(xsBuffer, xyBuffersSize + 1);
            ysBuffer = IntArrayUtils.ensureCapacity(ysBuffer, xyBuffersSize + 1);
        }
        xsBuffer[xyBuffersSize] = candidateX;
        ysBuffer[xyBuffersSize] = candidateY;
        xyBuffersSize++;
        lastFlushedX = candidateX;
        lastFlushedY = candidateY;
        xErrorSum = 0;
        yErrorSum = 0;
        if (candidateX < minX) minX = candidateX;
        if (candidateX > maxX) maxX = candidateX;
        if (candidateY < minY) minY = candidateY;
        if (candidateY > maxY) maxY = candidateY;
    }

    // CHECKSTYLE:OFF
    public final void fillXYsBuffer(final int pixelTolerance, final ShapeType shapeType) {
        assert currentPartLength > 0;

        final ProjectionAccelerator projectionAccelerator = this.projectionAccelerator;
        final double[] latsBuffer = this.latsBuffer;
        final double[] longsBuffer = this.longsBuffer;
        double lat = latsBuffer[currentPartOffset];
        double lon = longsBuffer[currentPartOffset];
        // The first point's longitude above 180 is shifted into range; later points above 180, or
        // NaN, are skipped instead.
        if (lon > 180) lon -= 360;
        int octant;
        int lastOctant = projectionAccelerator.getOctant(lat, lon);

        boolean anyPointVisible = addFirstPoint(lat, lon);
        boolean anyLineVisible = anyPointVisible;
        int startPos = currentPartOffset + 1;

        paintingDonut = currentShapeContainsHoles;
        paintingHole = paintingDonut && currentShape.isHole(currentPartIndex);
        boolean lastPointSkipped = false;
        double lastSkippedLat = 0;
        double lastSkippedLon = 0;
        Point tempPoint = this.tempPoint;
        boolean visible;
        int octantCrossing;
        int lastOctantCrossing = -2;

        while (true) {
            // fill points
            for (int i = startPos, n = currentPartOffset + currentPartLength; i < n; i++) {
                lat = latsBuffer[i];
                lon = longsBuffer[i];
                // lat and lon keep these last read values even when the point is skipped, and
                // bordering later receives them.
                if (Double.isNaN(lon) || lon > 180) continue;

                octant = projectionAccelerator.getOctant(lat, lon);

                // points outside the visible area are not drawn
                if (shapeType == ShapeType.POINT && octant != -1) continue;

                // in this if statement the last point is added when it crosses a border
                if (lastOctant != octant) {
                    octantCrossing = ProjectionAccelerator.getOctantCrossing(lastOctant, octant);

                    // A repeated crossing other than -1 is not added here; the point falls through
                    // to the skip-or-add step below.
                    if (octantCrossing == -1 || lastOctantCrossing != octantCrossing) {
                        // make sure that the last skipped point is added first
                        if (lastPointSkipped) {
                            visible = addNextPoint(lastSkippedLat, lastSkippedLon, lastOctant, pixelTolerance, tempPoint);
                            anyPointVisible |= visible;
                            anyLineVisible |= visible;
                            lastPointSkipped = false;
                        }
                        visible = addNextPoint(lat, lon, octant, pixelTolerance, tempPoint);
                        anyPointVisible |= visible;
                        anyLineVisible |= visible;
                        // A segment between two outside points can still cross the view; the
                        // accelerator decides from the two octants.
                        if (!anyLineVisible) anyLineVisible = ProjectionAccelerator.isCrossingVisibleArea(octant, lastOctant);
                        lastOctant = octant;
                        lastOctantCrossing = octantCrossing;
                        continue;
                    }
                }

                // Outside point: remembered instead of added, replacing any earlier skipped point
                // in this octant.
                if (octant != -1) {
                    lastOctant = octant;
                    lastPointSkipped = true;
                    lastSkippedLat = lat;
                    lastSkippedLon = lon;
                } else {
                    visible = addNextPoint(lat, lon, octant, pixelTolerance, tempPoint);
                    anyPointVisible |= visible;
                    anyLineVisible |= visible;
                    lastPointSkipped = false;
                }
            }

            // The cursor is advanced now because bordering needs the next part's first point.
            loadNextSrcLatLongs();

            // Polygons never join parts. For a bordering next part, reading restarts at its first
            // point, continuing the same polyline.
            if (shapeType == ShapeType.POLYGON || !bordering(lat, lon, lastOctant, pixelTolerance, shapeType)) break;
            startPos = currentPartOffset;
        }

        // Adds the final remembered outside point so the path ends in the right direction.
        if (lastPointSkipped) {
            visible = addNextPoint(lastSkippedLat, lastSkippedLon, lastOctant, pixelTolerance, tempPoint);
            anyPointVisible |= visible;
            anyLineVisible |= visible;
        }

        this.anyPointVisible = anyPointVisible;
        this.anyLineVisible = anyLineVisible;
        // The pending candidate is the part's last point and must be stored before painting.
        if (candidate) flushCandidate();
    }
    // CHECKSTYLE:ON

    private double getSize() {
        // Diagonal of the pixel bounding box, counting both end pixels. Example: minX 0, maxX 2,
        // minY 0, maxY 3 gives sqrt(9 + 16) = 5.
        int dx = maxX - minX + 1;
        int dy = maxY - minY + 1;
        return Math.sqrt(dx * dx + dy * dy);
    }

    // checks whether the first point of the next part continues the last point of the previous part,
    // so that non polygon parts can be joined
    private boolean bordering(double lastLat, double lastLon, int lastOctant, final int pixelTolerance, ShapeType shapeType) {
        // Returns true when the next part starts at the same coordinates as the last point, or
        // when both points are inside the view and their projections lie no more than
        // pixelTolerance pixels apart. Points outside the view never join by distance.
        if (currentShape == null) return false;
        if (currentShape.isEmpty()) return false;
        if (shapeType == ShapeType.POLYGON) return false;
        double nextLat = latsBuffer[currentPartOffset];
        double nextLon = longsBuffer[currentPartOffset];
        if (lastLat == nextLat && lastLon == nextLon) return true;
        if (projectionAccelerator.getOctant(nextLat, nextLon) != -1) return false;
        if (lastOctant != -1) return false;

        // Both projections reuse tempPoint, so the first result is copied out before the second
        // call.
        projectionAccelerator.forward(lastLat, lastLon, tempPoint);
        int x = tempPoint.x;
        int y = tempPoint.y;
        projectionAccelerator.forward(nextLat, nextLon, tempPoint);
        if (tempPoint.x == x && tempPoint.y == y) return true;
        final int dx = tempPoint.x - x;
        final int dy = tempPoint.y - y;
        double error = Math.sqrt(dx * dx + dy * dy);
        return error <= pixelTolerance;
    }

    /**
     * Paints all shapes with one line and fill color and a point size of 10.
     */
    public void paintShapes(
        final Graphics2D g,
        final ImageObserver imageObserver,
        final GeoMultiPoints shapes,
        final ShapeType shapeType,
        final int lineColor,
        final int fillColor,
        final BufferedImage pointImage,
        final int minPolygonPixelSize,
        final int pixelTolerance) {

        paintShapes(g,
            imageObserver,
            shapes,
            shapeType,
            lineColor,
            null,
            fillColor,
            null,
            0,
            pointImage,
            10,
            minPolygonPixelSize,
            pixelTolerance);
    }

    /**
     * Paints a collection, taking per-shape colors from lineColors and fillColors at colorsPos
     * plus the shape index when those arrays are given. Returns without painting for an empty
     * collection, one not probably visible, or polygons below minPolygonPixelSize; a datum other
     * than WGS 1984 throws IllegalArgumentException.
     */
    public void paintShapes(final Graphics2D g,
                            final ImageObserver imageObserver,
                            final GeoMultiPoints shapes,
                            final ShapeType shapeType,
                            final int lineColor,
                            final int[] lineColors,
                            final int fillColor,
                            final int[] fillColors,
                            final int colorsPos,
                            final BufferedImage pointImage,
                            final int pointSize,
                            final int minPolygonPixelSize,
                            final int pixelTolerance) {
        if (shapes.getGeoDatum() != GeoDatum.WGS_1984) {
            throw new IllegalArgumentException("shapes.getGeoDatum() != GeoDatum.WGS_1984");
        }

        if (shapes.size() == 0) return;
        if (!projectionAccelerator.isAnyShapeProberlyVisible(shapes)) return;
        if (shapeType == ShapeType.POLYGON && !projectionAccelerator.hasMinSize(shapes, minPolygonPixelSize)) return;

        // Buffers are sized before the first shape is decoded into them.
        ensureBufferCapacity(shapes);

        checkBuffers();

        this.currentShapes = shapes;
        this.firstShape = shapes.get(
            0,
            projectionAccelerator.getPixelWidth(),
            longsBuffer,
            latsBuffer,
            partOffsetBuffer,
            bytesBuffer,
            compressBuffer);

        this.shapeType = shapeType;
        paintShapes(
            g,
            null,
            imageObserver,
            shapeType,
            lineColor,
            lineColors,
            fillColor,
            fillColors,
            colorsPos,
            pointImage,
            pointSize,
            minPolygonPixelSize,
            pixelTolerance);
    }

    /**
     * Paints one shape; when pixels is given, an int array of projection width times height, small
     * filled points and rectangles are written straight into it. The datum is only checked by an
     * assertion here.
     */
    public void paintShape(final Graphics2D g,
                           final int[] pixels,
                           final ImageObserver imageObserver,
                           final GeoMultiPoint shape,
                           final ShapeType shapeType,
                           final int lineColor,
                           final int fillColor,
                           final BufferedImage pointImage,
                           final int pointSize,
                           final int minPolygonPixelSize,
                           final int pixelTolerance) {
        assert shape.getGeoDatum() == GeoDatum.WGS_1984;

        if (shape.isEmpty()) return;
        if (!projectionAccelerator.isShapeProberlyVisible(shape)) return;

        ensureBufferCapacity(shape);
        checkBuffers();

        // Clearing currentShapes puts the iteration into single-shape mode; clearing loadedShape
        // forces the shape to be read even if the same object was painted before.
        currentShapes = null;
        loadedShape = null;
        firstShape = shape;
        this.shapeType = shapeType;
        paintShapes(
            g,
            pixels,
            imageObserver,
            shapeType,
            lineColor,
            null,
            fillColor,
            null,
            0,
            pointImage,
            pointSize,
            minPolygonPixelSize,
            pixelTolerance);
    }

    // CHECKSTYLE:OFF
    private void paintShapes(
        final Graphics2D g,
        final int[] pixels,
        final ImageObserver imageObserver,
        final ShapeType type,
        final int lineColor,
        final int[] lineColors,
        final int fillColor,
        final int[] fillColors,
        final int colorsPos,
        final BufferedImage pointImage,
        final int pointSize,
        final int minPolygonPixelSize,
        final int pixelTolerance) {

        // Loop shared by the collection and single-shape entry points: loads the first part, then
        // for each visible part fills the pixel buffers and paints them, plus up to two copies
        // shifted by one Mercator circumference when the projection is wider than half of it. The
        // painting flag is cleared and donutGraphics disposed in finally, even when painting
        // throws.
        if (painting) throw new IllegalStateException("Do not call this method from multiple threads at the same time");
        painting = true;
        loadedShape = null;

        try {
            // Reset so donut content from an earlier pass is not flushed again.
            donutImageWritten = false;
            loadFirstSrcLatLongs();
            final int projectionWidth = this.projectionWidth;
            final double mercatorPlanetPixelHalfCircumferencePixels = this.mercatorPlanetPixelHalfCircumferencePixels;
            final double mercatorPlanetPixelCircumferencePixels = this.mercatorPlanetPixelCircumferencePixels;
            checkBuffers();
            int lastFillColor = 0;

            while (currentShape != null) {

                // Colors are picked before fillXYsBuffer, which may advance currentShapeIndex to
                // the next shape.
                final int currentLineColor = lineColors == null ? lineColor : lineColors[colorsPos + currentShapeIndex];
                final int currentFillColor = fillColors == null ? fillColor : fillColors[colorsPos + currentShapeIndex];

                // The donut image holds one fill color at a time, so its content is flushed to g
                // when a shape with another fill color follows.
                if (lastFillColor != 0 && lastFillColor != currentFillColor && donutImageWritten) {
                    paintDonutImage(g, imageObserver);
                    if (donutGraphics != null) donutGraphics.dispose();
                    donutGraphics = null;
                    donutImageWritten = false;
                }
                lastFillColor = currentFillColor;

                fillXYsBuffer(pixelTolerance, type);
                checkInterruptedTime = ThreadUtils.checkInterrupted(checkInterruptedTime);

                // fillXYsBuffer has already advanced the cursor, so skipping here moves on to the
                // next part.
                if (!isXYBufferVisible()) continue;

                paintShape(g, pixels, imageObserver, type, currentLineColor, currentFillColor, pointImage, pointSize, minPolygonPixelSize);

                // A NaN circumference makes this comparison false, so other projections paint each
                // part once. Example: width 800, circumference 600: minX 100 gives 700 < 800, so a
                // copy is painted 600 to the right; maxX 650 gives 50 > 0, so another is painted
                // 600 to the left of the original.
                if (projectionWidth > mercatorPlanetPixelHalfCircumferencePixels) {
                    final boolean shiftRight = minX + mercatorPlanetPixelCircumferencePixels < projectionWidth;
                    final boolean shiftLeft = maxX - mercatorPlanetPixelCircumferencePixels > 0;
                    if (shiftRight) {
                        shiftXBuffer((int) mercatorPlanetPixelCircumferencePixels);
                        paintShape(g, pixels, imageObserver, type, currentLineColor, currentFillColor, pointImage, pointSize, minPolygonPixelSize);
                    }
                    if (shiftLeft) {
                        // After a right shift the buffer must first move back, hence twice the
                        // circumference.
                        if (shiftRight) shiftXBuffer(-2 * (int) mercatorPlanetPixelCircumferencePixels);
                        else shiftXBuffer((int) -mercatorPlanetPixelCircumferencePixels);
                        paintShape(g, pixels, imageObserver, type, currentLineColor, currentFillColor, pointImage, pointSize, minPolygonPixelSize);
                    }
                }
            }

            if (donutImageWritten) paintDonutImage(g, imageObserver);
        } finally {
            if (donutGraphics != null) donutGraphics.dispose();
            donutGraphics = null;
            painting = false;
        }
    }
    // CHECKSTYLE:ON

    private boolean isXYBufferVisible() {
        // Compares the pixel bounding box of the filled part against the projection rectangle.
        if (xyBuffersSize == 0) return false;
        return 0 <= maxX && minX < projectionWidth && 0 <= maxY && minY < projectionHeight;
    }

    private void shiftXBuffer(final int delta) {
        for (int i = 0, n = xyBuffersSize; i < n; i++) {
            xsBuffer[i] += delta;
        }
    }

    /**
     * Dispatches on the shape type; any type other than point or polygon is painted as a polyline.
     */
    private void paintShape(final Graphics2D g,
                            final int[] pixels,
                            final ImageObserver imageObserver,
                            final ShapeType type,
                            final int lineColor,
                            final int fillColor,
                            final BufferedImage pointImage,
                            final int pointSize,
                            final int minPolygonPixelSize) {

        if (type == ShapeType.POINT) {
            paintPoints(g, pixels, imageObserver, lineColor, fillColor, pointImage, pointSize);
        } else if (type == ShapeType.POLYGON) {
            paintPolygon(g, pixels, lineColor, fillColor, minPolygonPixelSize);
        } else {
            assert type == ShapeType.LINE;
            paintPolyLine(g, lineColor);
        }
    }

    /**
     * Copies the touched area of the donut image onto g and clears that area in the image for the
     * next batch. The area is first clamped to the projection; for color indices it is then scaled
     * and drawn with g's transform temporarily set to identity. Example: scale 0.5 and a clamped
     * maxX of 799 give 399.
     */
    private void paintDonutImage(final Graphics2D g, final ImageObserver imageObserver) {
        final ImageCache donutImage = getDonutImage();

        if (donutImageMinX < 0) donutImageMinX = 0;
        if (donutImageMaxX >= projectionWidth) donutImageMaxX = projectionWidth - 1;
        if (donutImageMinY < 0) donutImageMinY = 0;
        if (donutImageMaxY >= projectionHeight) donutImageMaxY = projectionHeight - 1;

        if (paintingColorIndices) {
            donutImageMinX = (int) (donutImageMinX * colorIndexDonutImageScale);
            donutImageMaxX = (int) (donutImageMaxX * colorIndexDonutImageScale);
            donutImageMinY = (int) (donutImageMinY * colorIndexDonutImageScale);
            donutImageMaxY = (int) (donutImageMaxY * colorIndexDonutImageScale);

            final AffineTransform oldTransform = g.getTransform();
            g.setTransform(new AffineTransform());  // always use the default transform for the index image
            g.drawImage(donutImage.getImage(), //index image needs its own transform
                donutImageMinX,
                donutImageMinY,
                donutImageMaxX,
                donutImageMaxY,
                donutImageMinX,
                donutImageMinY,
                donutImageMaxX,
                donutImageMaxY,
                imageObserver);
            g.setTransform(oldTransform);
        } else {
            g.drawImage(donutImage.getImage(),
                donutImageMinX,
                donutImageMinY,
                donutImageMaxX,
                donutImageMaxY,
                donutImageMinX,
                donutImageMinY,
                donutImageMaxX,
                donutImageMaxY,
                imageObserver);
        }

        // Lost contents are only recorded; the caller reads the flag through
        // isDonutImageContentsLost.
        if (donutImage.contentsLost()) donutImageContentsLost = true;
        if (paintingColorIndices) {
            // donutGraphics carries the scale transform, so clearing in scaled image pixels needs
            // the identity transform for the moment.
            final AffineTransform oldDonutTransform = donutGraphics.getTransform();
            donutGraphics.setTransform(new AffineTransform());
            donutGraphics.clearRect(donutImageMinX, donutImageMinY, donutImageMaxX - donutImageMinX + 1, donutImageMaxY - donutImageMinY + 1);
            donutGraphics.setTransform(oldDonutTransform);
        } else {
            donutGraphics.clearRect(donutImageMinX, donutImageMinY, donutImageMaxX - donutImageMinX + 1, donutImageMaxY - donutImageMinY + 1);
        }
    }

    private ImageCache getDonutImage() {
        if (paintingColorIndices) return colorIndexDonutImage;
        return donutImage;
    }

    /**
     * Draws label along visible segments of a shape. pixels is read at segment midpoints, and
     * midpoints whose pixel equals backColor or foreColor are not chosen. A datum other than WGS
     * 1984 throws IllegalArgumentException.
     */
    public void paintLabel(final Graphics g, final int[] pixels, final GeoMultiPoint shape, final String label, final int backColor, final int foreColor) {
        if (shape.getGeoDatum() != GeoDatum.WGS_1984) {
            throw new IllegalArgumentException("shape.getGeoDatum() != GeoDatum.WGS_1984");
        }
        if (shape.isEmpty()) return;
        if (!projectionAccelerator.isShapeProberlyVisible(shape)) return;

        ensureBufferCapacity(shape);
        checkBuffers();
        currentShapes = null;
        firstShape = shape;
        paintLabel(g, pixels, backColor, foreColor, label);
    }

    /**
     * Walks every part of the shape, building a simplified polyline with a 5 pixel tolerance, and
     * draws the label on each segment returned by getNextMostHorizontalLineElement until it
     * returns -1. Parts reduced to one point or none are skipped.
     */
    private void paintLabel(final Graphics g, final int[] pixels, final int backColor, final int foreColor, final String label) {
        checkBuffers();
        loadFirstSrcLatLongs();
        // Measured once for the whole shape and used as the preferred minimum segment length.
        int labelWidth = (int) g.getFontMetrics().getStringBounds(label, g).getWidth();

        while (currentShape != null) {
            if (!projectionAccelerator.isShapeProberlyVisible(currentShape)) {
                currentPartIndex = currentShapePartCount - 1;
                loadNextSrcLatLongs();
                continue;
            }

            fillXYsBuffer(5, ShapeType.LINE);
            checkInterruptedTime = ThreadUtils.checkInterrupted(checkInterruptedTime);
            if (xyBuffersSize <= 1) continue;

            labelPos = 0;
            int index;
            while ((index = getNextMostHorizontalLineElement(labelWidth, pixels, backColor, foreColor)) != -1) {
                final int x1 = xsBuffer[index];
                final int x2 = xsBuffer[index + 1];
                final int y1 = ysBuffer[index];
                final int y2 = ysBuffer[index + 1];
                paintRotated((Graphics2D) g, x1, y1, x2, y2, label, backColor, foreColor);
            }
        }
    }

    /**
     * Draws the label centred on the segment midpoint, rotated to the segment's angle, over a
     * background rectangle 2 pixels wider on each side. atan keeps the angle within plus or minus
     * 90 degrees, so text is not drawn upside down. Rotation and translation are undone in reverse
     * order afterwards.
     */
    private void paintRotated(final Graphics2D g2d, final int x1, final int y1, final int x2, final int y2, final String label, final int backColor,
                              final int foreColor) {
        final int x = (x1 + x2) / 2;
        final int y = (y1 + y2) / 2;

        if (!projectionAccelerator.isVisible(x, y)) return;

        g2d.translate(x, y);
        int dx = x2 - x1;
        int dy = y2 - y1;
        double angle = dx == 0 ? Math.PI / 2 : Math.atan((double) dy / dx);
        final FontMetrics fontMetrics = g2d.getFontMetrics();
        final Rectangle2D bounds = getStringRectangle(fontMetrics, g2d, label);
        g2d.rotate(angle);
        int width = (int) bounds.getWidth();
        int height = (int) bounds.getHeight();
        setColor(g2d, backColor);
        g2d.fillRect(-width / 2 - 2, -height / 2, width + 4, height);
        setColor(g2d, foreColor);
        g2d.drawString(label, -width / 2, height / 2 - fontMetrics.getMaxDescent());
        g2d.rotate(-angle);
        g2d.translate(-x, -y);
    }

    /**
     * Returns cached string bounds for this font and text, computing and storing them on a miss.
     */
    private Rectangle2D getStringRectangle(final FontMetrics fontMetrics, final Graphics graphics, final String text) {
        final Font font = fontMetrics.getFont();
        Rectangle2D res = stringBoundsCache.get(new CompoundKey<>(font, text));
        if (res != null) return res;
        if (stringBoundsCache.size() > 10000) stringBoundsCache.clear();
        res = fontMetrics.getStringBounds(text, graphics);
        stringBoundsCache.put(new CompoundKey<>(font, text), res);
        return res;
    }

    // this to label shapes
    private int getNextMostHorizontalLineElement(final int minPixelLength, final int[] pixels, final int backColor, final int foreColor) {
        // Scans segments from labelPos through the next run whose midpoints are visible and picks
        // one for a label. A segment qualifies when its midpoint pixel is neither backColor nor
        // foreColor and lies at least half minPixelLength inside every edge. Among qualifying
        // segments at least minPixelLength long the flattest, smallest |dy/dx|, wins; otherwise
        // the longest qualifying one. Returns its start index, or -1 at the end of the buffer or
        // when none qualifies, leaving labelPos after the run.
        if (labelPos == xyBuffersSize) return -1;
        int lastX = xsBuffer[labelPos];
        int lastY = ysBuffer[labelPos];
        labelPos++;
        final int projectionWidth = this.projectionWidth;
        final int projectionHeight = this.projectionHeight;

        int res = -1;
        int largestLine = -1;
        int firstVisible = -1;
        boolean visibleFound = false;
        double maxLength = Double.NEGATIVE_INFINITY;
        double minAngle = Double.POSITIVE_INFINITY;

        while (labelPos < xyBuffersSize) {
            final int x = xsBuffer[labelPos];
            final int y = ysBuffer[labelPos];
            final int centerX = (lastX + x) / 2;
            final int centerY = (lastY + y) / 2;
            final boolean visible = projectionAccelerator.isVisible(centerX, centerY);
            // A hidden midpoint after visible ones ends the run; the next call resumes from this
            // segment.
            if (!visible && visibleFound) break;
            if (!visible) {
                lastX = x;
                lastY = y;
            } else {
                visibleFound = true;
                // Row-major index into pixels with the projection width as row length.
                int color = pixels[centerX + centerY * projectionWidth];

                if (color != backColor && color != foreColor &&
                    centerX >= minPixelLength / 2 && centerY >= minPixelLength / 2 &&
                    centerX <= projectionWidth - minPixelLength / 2 && centerY <= projectionHeight - minPixelLength / 2) {

                    if (firstVisible == -1) firstVisible = labelPos - 1;
                    final int dx = x - lastX;
                    final int dy = y - lastY;
                    lastX = x;
                    lastY = y;
                    double length = Math.sqrt(dx * dx + dy * dy);
                    if (length >= minPixelLength) {
                        // Vertical segments get the largest possible angle so any sloped segment
                        // beats them.
                        double angle = dx == 0 ? Double.MAX_VALUE : Math.abs((double) dy / dx);
                        if (angle > minAngle) {
                            labelPos++;
                            continue;
                        }
                        minAngle = angle;
                        res = labelPos - 1;
                    }
                    if (length > maxLength) {
                        maxLength = length;
                        largestLine = labelPos - 1;
                    }
                }
                lastX = x;
                lastY = y;
            }
            labelPos++;
        }

        if (res == -1 && largestLine == -1) return firstVisible;
        if (res == -1) return largestLine;
        return res;
    }

    /**
     * Paints each stored point as a filled circle with an optional outline, or centres pointImage
     * on it when one is given. With a pixel array and a point size up to 4, the fill is written
     * directly as a square into pixels. A fillColor or lineColor of 0 is not painted.
     */
    private void paintPoints(final Graphics g,
                             final int[] pixels,
                             final ImageObserver imageObserver,
                             final int lineColor,
                             final int fillColor,
                             final BufferedImage pointImage,
                             final int pointSize) {
        if (!anyPointVisible) return;
        if (pointImage == null) {
            for (int i = 0, n = xyBuffersSize; i < n; i++) {
                final int x = xsBuffer[i];
                final int y = ysBuffer[i];
                if (fillColor != 0) {
                    if (pixels != null && pointSize <= 4) {
                        fillRect(pixels, projectionWidth, projectionHeight, x - pointSize / 2, y - pointSize / 2, pointSize, pointSize, fillColor);
                    } else {
                        setColor(g, fillColor);
                        g.fillOval(x - pointSize / 2, y - pointSize / 2, pointSize, pointSize);
                    }
                }
                if (fillColor != lineColor && lineColor != 0) {
                    setColor(g, lineColor);
                    g.drawOval(x - pointSize / 2, y - pointSize / 2, pointSize, pointSize);
                }
                checkInterruptedTime = ThreadUtils.checkInterrupted(checkInterruptedTime);
            }
        } else {
            for (int i = 0, n = xyBuffersSize; i < n; i++) {
                final int x = xsBuffer[i];
                final int y = ysBuffer[i];
                final int w = pointImage.getWidth();
                final int h = pointImage.getHeight();
                g.drawImage(pointImage, x - w / 2, y - h / 2, imageObserver);
                checkInterruptedTime = ThreadUtils.checkInterrupted(checkInterruptedTime);
            }
        }
    }

    /**
     * Paints the current polygon part, either directly on g or through the donut image when the
     * shape has holes and is filled. Parts whose pixel diagonal is below minPolygonPixelSize are
     * skipped. When no edge may cross the view and no donut is needed, only the fill is painted,
     * without an outline.
     */
    private void paintPolygon(final Graphics2D g, final int[] pixels, final int lineColor, final int fillColor, final int minPolygonPixelSize) {
        // With the whole world in view, a part with no visible point is not painted.
        if (!anyPointVisible && wholeWorldVisible) return;
        final double size = getSize(); // diagonal of the bounding box in pixels
        if (size < minPolygonPixelSize) return;
        final boolean donutImageRequired = fillColor != 0 && paintingDonut;

        if (!anyLineVisible && !donutImageRequired) {
            if (fillColor == 0) return;
            fillPolygon(g, pixels, size, fillColor);
            return;

        }

        // The first donut part of a batch prepares the image and starts the touched area at this
        // part's box.
        if (donutImageRequired && !donutImageWritten) {
            validateDonutImage(g.getDeviceConfiguration());
            donutImageWritten = true;
            donutImageMinX = minX;
            donutImageMaxX = maxX;
            donutImageMinY = minY;
            donutImageMaxY = maxY;
        }

        final Graphics g2 = donutImageRequired ? donutGraphics : g;

        if (fillColor != 0) {
            if (donutImageRequired) {
                // Holes erase the already filled outer ring in the donut image; outer parts are
                // painted with SrcOver.
                final AlphaComposite composite = paintingHole ? AlphaComposite.Clear : AlphaComposite.SrcOver;
                if (currentDonutImageComposite != composite) ((Graphics2D) g2).setComposite(composite);
                currentDonutImageComposite = composite;
                if (minX < donutImageMinX) donutImageMinX = minX;
                if (maxX > donutImageMaxX) donutImageMaxX = maxX;
                if (minY < donutImageMinY) donutImageMinY = minY;
                if (maxY > donutImageMaxY) donutImageMaxY = maxY;
            }
            fillPolygon(g2, pixels, size, fillColor);
        }
        // Outlines always use SrcOver, so a hole's outline is drawn rather than cleared.
        if (anyLineVisible && fillColor != lineColor && lineColor != 0) {
            if (donutImageRequired) {
                if (currentDonutImageComposite != AlphaComposite.SrcOver) ((Graphics2D) g2).setComposite(AlphaComposite.SrcOver);
                currentDonutImageComposite = AlphaComposite.SrcOver;
            }
            setColor(g2, lineColor);
            g2.drawPolygon(xsBuffer, ysBuffer, xyBuffersSize);
        }
    }

    /**
     * Fills the current xy buffer with a bounding-box rectangle for parts with a diagonal up to 2,
     * parts at most 2 pixels across in either direction, and four-point parts that are near
     * axis-aligned rectangles. Two-point parts are drawn as a line, others as a polygon. The
     * rectangle goes into pixels when an array is given.
     */
    private void fillPolygon(final Graphics g2, final int[] pixels, final double size, final int fillColor) {
        final int xyBuffersSize = this.xyBuffersSize;
        final int[] xsBuffer = this.xsBuffer;
        final int[] ysBuffer = this.ysBuffer;
        if (size <= 2 || maxX - minX <= 2 || maxY - minY <= 2 || (xyBuffersSize == 4 && isRectangle(xsBuffer, ysBuffer))) {
            if (pixels == null) {
                setColor(g2, fillColor);
                g2.fillRect(minX, minY, maxX - minX + 1, maxY - minY + 1);
            } else {
                fillRect(pixels, projectionWidth, projectionHeight, minX, minY, maxX - minX + 1, maxY - minY + 1, fillColor);
            }
        } else if (xyBuffersSize == 2) {
            // only two points, draw them as a line
            setColor(g2, fillColor);
            g2.drawLine(xsBuffer[0], ysBuffer[0], xsBuffer[1], ysBuffer[1]);
        } else {
            setColor(g2, fillColor);
            g2.fillPolygon(xsBuffer, ysBuffer, xyBuffersSize);
        }
    }

    /** test if the four points form an axis aligned rectangle, with a tolerance of 2 pixels */
    private static boolean isRectangle(final int[] xs, final int[] ys) {
        // Covers both vertex orders: first edge vertical then horizontal, or first edge horizontal
        // then vertical.
        if (eq(xs[0], xs[1]) && eq(xs[2], xs[3]) && eq(ys[1], ys[2]) && eq(ys[0], ys[3])) return true;
        if (eq(ys[0], ys[1]) && eq(ys[2], ys[3]) && eq(xs[1], xs[2]) && eq(xs[0], xs[3])) return true;
        return false;
    }

    /**
     * Equal within 2 pixels either way, so 5 and 7 match but 5 and 8 do not.
     */
    private static boolean eq(final int a, final int b) {
        final int diff = b - a;
        return -2 <= diff && diff <= 2;
    }

    /**
     * Draws the part as an open polyline; parts with no segment possibly in view are skipped.
     */
    private void paintPolyLine(final Graphics g, final int lineColor) {
        if (!anyLineVisible) return;
        setColor(g, lineColor);
        g.drawPolyline(xsBuffer, ysBuffer, xyBuffersSize);
    }

    public ProjectionAccelerator getProjectionAccelerator() {
        return projectionAccelerator;
    }

    /**
     * Sizes the active donut image to the projection, scaled for color indices, and opens
     * donutGraphics on it with a transparent background. When validate returns false the whole
     * image is cleared. For color indices the graphics gets the scale, so polygons can be drawn in
     * full-size pixel coordinates.
     */
    private void validateDonutImage(GraphicsConfiguration graphicsConfiguration) {
        final ImageCache donutImage = getDonutImage();
        int width = this.projectionWidth;
        int height = this.projectionHeight;
        if (paintingColorIndices) {
            width = (int) (width * colorIndexDonutImageScale);
            height = (int) (height * colorIndexDonutImageScale);
        }

        final boolean ok = donutImage.validate(width, height, graphicsConfiguration);
        final Graphics2D g = donutImage.createGraphics();
        donutGraphics = g;

        g.setBackground(ColorUtils.TRANSPARENT_COLOR);
        if (!ok) g.clearRect(0, 0, width, height);
        currentDonutImageComposite = AlphaComposite.SrcOver;

        if (!paintingColorIndices) return;  //apply scaled transform
        final AffineTransform transform = g.getTransform();
        transform.scale(colorIndexDonutImageScale, colorIndexDonutImageScale);
        g.setTransform(transform);

    }

    /**
     * True once any donut flush has seen lost image contents; stays true until
     * resetDonutImageContentsLostFlag.
     */
    public boolean isDonutImageContentsLost() {
        return donutImageContentsLost;
    }

    public void resetDonutImageContentsLostFlag() {
        donutImageContentsLost = false;
    }

    /**
     * Read by validateDonutImage and paintDonutImage, so it applies from the next donut image
     * preparation.
     */
    public void setColorIndexDonutImageScale(final double colorIndexDonutImageScale) {
        this.colorIndexDonutImageScale = colorIndexDonutImageScale;
    }

    /**
     * Selects which donut image and which transform handling the donut methods use.
     */
    public void setPaintingColorIndices(final boolean paintingColorIndices) {
        this.paintingColorIndices = paintingColorIndices;
    }

    /**
     * Clears both cached donut images.
     */
    @Override
    public void dispose() {
        donutImage.clear();
        colorIndexDonutImage.clear();
    }

    /**
     * Fills the rectangle [x, x+w) by [y, y+h) in a row-major pixel array of width by height,
     * clipped to the array. Throws IllegalArgumentException for a null array or one whose length
     * is not width times height. Example: width 10, x -3, w 5 fills columns 0 and 1.
     */
    public static void fillRect(final int[] pixels, final int width, final int height, final int x, final int y, final int w, final int h,
                                final int rgbColor) {
        if (pixels == null) {
            throw new IllegalArgumentException("pixels == null");
        }
        if (width * height != pixels.length) {
            throw new IllegalArgumentException("width * height != pixels.length");
        }
        int x1 = x;
        int y1 = y;
        int x2 = x + w;
        int y2 = y + h;
        if (x1 > width) return;
        if (x2 < 0) return;
        if (y1 > height) return;
        if (y2 < 0) return;
        if (x1 < 0) x1 = 0;
        if (x2 > width) x2 = width;
        if (y1 < 0) y1 = 0;
        if (y2 > height) y2 = height;

        for (int i = y1; i < y2; i++) {
            int pos = i * width + x1;
            for (int j = x1; j < x2; j++) {
                pixels[pos++] = rgbColor;
            }
        }
    }

    /**
     * Forgets the last applied color, so the next setColor with a nonzero color is applied even on
     * the same graphics.
     */
    public void resetColor() {
        currentColor = 0;
    }

    /**
     * Applies color to g unless it is already the last color set on that same graphics. Setting a
     * different color object first makes the graphics take editableColor, the same instance every
     * time and only mutated, as a new color.
     */
    private void setColor(Graphics g, int color) {
        if (currentColor == color && currentColorGraphics == g) return;
        currentColor = color;
        currentColorGraphics = g;
        EditableColor editableColor = this.editableColor;
        editableColor.setRGB(color);
        g.setColor(PredefinedColor.DUMMY.getColor());
        g.setColor(editableColor);
    }

}
