/*
 * Projects WGS 1984 shapes through a ProjectionAccelerator into pixel buffers and paints them on a
 * Graphics2D as points, polylines or polygons; it can also place rotated text labels along lines.
 * Each public paint or label call first sizes the reusable buffers and stores the shape or shape
 * list as the current source. A private loop then walks shapes and parts: loadFirstSrcLatLongs and
 * loadNextSrcLatLongs select the next visible shape and part, fillXYsBuffer projects and thins
 * that part into xsBuffer and ysBuffer, and a paint method draws the result. Polygon fills with
 * holes go to an offscreen donut image, where the holes are cleared, and that image is copied to
 * the target once at the end of the call. All iteration state lives in fields, so one instance
 * serves one call at a time, and a call that starts while painting is set throws.
 */
package nl.ixvodex.libx.openmap;

import com.bbn.openmap.proj.Projection;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.EventQueue;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Point;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;

import nl.ixvodex.util.ByteArrayUtils;
import nl.ixvodex.util.ColorUtils;
import nl.ixvodex.util.CompressUtils;
import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.ShapeType;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoMultiPoint;
import nl.ixvodex.util.geodatum.GeoMultiPoints;
import nl.ixvodex.util.swing.VolatileOrBufferedImage;

public class ShapePainter
{
    /**
     * Scratch output of every projectionAccelerator.forward call in this class, so its x and y
     * must be copied before the next projection.
     */
    private Point tempPoint			= new Point();
    
    /**
     * Filtered pixel x of the current part; only entries below xyBuffersSize are valid.
     * flushCandidate replaces it when full.
     */
    private int[] xsBuffer			= new int[1000];
    
    private int[] ysBuffer			= new int[1000];
    
    /**
     * Largest point count recorded by ensureBufferCapacity. It only grows, and checkBuffers sizes
     * the lat, long, byte and compress buffers to it.
     */
    private int pointsBufferCapacity= 0;
    
    /**
     * Largest part count recorded by ensureBufferCapacity; checkBuffers sizes partOffsetBuffer to
     * it.
     */
    private int partsBufferCapacity	= 0;
    
    /**
     * Start index of each part in latsBuffer and longsBuffer, filled by readPartOffSets for the
     * loaded shape.
     */
    private int[] partOffsetBuffer		= IntArrayUtils.EMPTY_ARRAY;
    
    private float[] latsBuffer			= FloatArrayUtils.EMPTY_ARRAY;
    
    private float[] longsBuffer			= FloatArrayUtils.EMPTY_ARRAY;
	
    private byte[] bytesBuffer 			= ByteArrayUtils.EMPTY_ARRAY;
	
    private byte[] compressBuffer 		= ByteArrayUtils.EMPTY_ARRAY;

    /**
     * Index into the xy buffers where getNextMostHorizontalLineElement resumes its scan;
     * paintLabel resets it to 0 for each part.
     */
    private int labelPos				= 0;
    
    /**
     * Pixel of the last point written to the xy buffers. It is the origin for the candidate
     * direction and for the error tests.
     */
    private int lastX					= Integer.MIN_VALUE;
    
    private int lastY					= Integer.MIN_VALUE;
    
    /**
     * True while candidateX and candidateY hold a projected point that has not yet been written to
     * the xy buffers.
     */
    private boolean candidate			= false;
    
    private int candidateX				= 0;
    
    private int candidateY				= 0;
    
    /**
     * Vector from the last flushed point to the candidate; candidateLength is its Euclidean
     * length.
     */
    private int candidateDx				= 0;
    
    private int candidateDy				= 0;
    
    private double candidateLength		= 0;
    
    /**
     * Direction errors summed over successive candidate replacements since the last flush.
     */
    private double xErrorSum			= 0;
    
    private double yErrorSum			= 0;
    
    /**
     * Bounding box of the points flushed for the current part; addFirstPoint resets it and getSize
     * and paintPolygon read it.
     */
    private int minX					= Integer.MIN_VALUE;
    
    private int minY					= Integer.MIN_VALUE;
    
    private int maxX					= Integer.MIN_VALUE;
    
    private int maxY					= Integer.MIN_VALUE;
	
    private int xyBuffersSize			= 0;

    /**
     * Copied from fillXYsBuffer; true when some vertex of the part lies in octant -1, the in-view
     * octant.
     */
    private boolean anyPointVisible 	= false;
    
    /**
     * Also true when a segment between outside octants may cross the view, as judged by
     * isCrossingVisibleArea.
     */
    private boolean anyLineVisible		= false;
	
    private ShapeType shapeType			= null;
	
    /**
     * Null in single-shape mode, which makes loadNextSrcLatLongs stop after the last part of
     * firstShape.
     */
    private GeoMultiPoints currentShapes= null;

    private GeoMultiPoint firstShape		= null;
	
    /**
     * Shape whose part is being processed; null ends the paint and label loops.
     */
    private GeoMultiPoint currentShape	= null;

    /**
     * Only a polygon can have this set; while it is set, parts are visited in two passes, outer
     * parts first and holes second.
     */
    private boolean currentShapeContainsHoles = false;

    /**
     * Per-part flags set by fillXYsBuffer for paintPolygon: the part belongs to a shape with
     * holes, and the part itself is a hole.
     */
    private boolean paintingDonut			= false;

    private boolean paintingHole			= false;
	
    /**
     * Shape whose points currently sit in the lat, long and offset buffers; fillBuffers compares
     * against it to avoid reading the same shape again.
     */
    private GeoMultiPoint loadedShape	= null;

    private int currentShapeIndex	= 0;
	
    private int currentPartIndex 	= 0;

    private int currentPartOffset 	= 0;

    private int currentPartLength 	= 0;

    /**
     * Tells incrementCurrentPartIndex which pass it is in: false while it visits outer parts, true
     * while it visits holes.
     */
    private boolean iteratingHoles		= true;

    private final ProjectionAccelerator projectionAccelerator;

    /**
     * Offscreen targets for polygons with holes; getDonutImage chooses one from
     * paintingColorIndices and donutImageAccelerationDisabled.
     */
    private final VolatileOrBufferedImage donutImage = new VolatileOrBufferedImage();

    private final VolatileOrBufferedImage nonAcceleratedDonutImage = new VolatileOrBufferedImage();

    private final VolatileOrBufferedImage colorIndexDonutImage = new VolatileOrBufferedImage();

    /**
     * Union of the bounding boxes drawn into the donut image during the current call.
     * paintDonutImage clips it to the view before copying.
     */
    private int donutImageMinX			= 0;
    
    private int donutImageMaxX			= 0;
    
    private int donutImageMinY			= 0;
    
    private int donutImageMaxY			= 0;

    private boolean paintingColorIndices= false;

    private boolean donutImageAccelerationDisabled = false;

    /**
     * Size factor of the colour-index donut image; the default 0.5 halves its width and height.
     */
    private float colorIndexDonutImageScale = 0.5f;

    /**
     * Last composite set on the donut image graphics, kept so that setComposite runs only when the
     * composite changes.
     */
    private AlphaComposite currentDonutImageComposite = null;

    /**
     * Set on the first fill into the donut image during a call; only then does paintShapes copy
     * the image at the end.
     */
    private boolean donutImageWritten           = false;

    /**
     * Latched by paintDonutImage when the image reports lost contents; it stays set until
     * resetDonutImageContentsLostFlag.
     */
    private boolean donutImageContentsLost      = false;

    /**
     * Guards the private paintShapes against a second entry while a call is running; the finally
     * block clears it.
     */
    private volatile boolean painting           = false;

    public ShapePainter(ProjectionAccelerator projectionAccelerator)
    {
        this.projectionAccelerator = projectionAccelerator;
        // Only donutImage may use hardware acceleration; the colour-index and non-accelerated
        // images are forced to software.
        colorIndexDonutImage.setHardwareAccelerationDisabled(true);
        nonAcceleratedDonutImage.setHardwareAccelerationDisabled(true);
    }

    /**
     * Only records the maximum sizes over all shapes; checkBuffers does the actual allocation.
     */
    public void ensureBufferCapacity(GeoMultiPoints shapes)
    {
        int n = shapes.size();
        for (int i = 0; i < n; i++)
        {
            ensureBufferCapacity(shapes.get(i));
        }
    }

    public void ensureBufferCapacity(GeoMultiPoint shape)
    {
        if (shape.size() > pointsBufferCapacity)
        {
            pointsBufferCapacity = shape.size();
        }
        if (shape.getPartCount() > partsBufferCapacity)
        {
            partsBufferCapacity = shape.getPartCount();
        }
    }

    private void checkBuffers()
    {
        // The length of latsBuffer stands for all four point buffers, so they are replaced
        // together. New arrays are allocated without copying, which discards their contents.
        if (latsBuffer.length < pointsBufferCapacity)
        {
            latsBuffer = new float[pointsBufferCapacity];
            longsBuffer = new float[pointsBufferCapacity];
            // Four bytes per point.
            bytesBuffer = new byte[pointsBufferCapacity * 4]; 
            compressBuffer = new byte[CompressUtils.getMaxCompressedSize(pointsBufferCapacity,
            		Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY, 0.0D)];
        }
        if (partOffsetBuffer.length < partsBufferCapacity)
        {
            partOffsetBuffer = new int[partsBufferCapacity];
        }
    }

	/**
	 * Loads shape and part info from the first shape.
	 * If that shape is not visible, continues with the next visible shape.
	 */
    private void loadFirstSrcLatLongs()
    {
        assert firstShape != null;
        assert projectionAccelerator.isShapeProberlyVisible(firstShape) || projectionAccelerator.isAnyShapeProberlyVisible(currentShapes);
        currentShape = firstShape;
        if (shapeType == ShapeType.POLYGON)
        {
            // validateHoles must run before containsHoles and isHole are read on the next lines.
            currentShape.validateHoles(bytesBuffer, longsBuffer, latsBuffer, partOffsetBuffer); //Sets part types
        }
        
        currentShapeContainsHoles = shapeType == ShapeType.POLYGON && currentShape.containsHoles();

        assert projectionAccelerator.isShapeProberlyVisible(currentShape) || projectionAccelerator.isAnyShapeProberlyVisible(currentShapes);
        // The index is 0 even when the first shape is invisible; loadNextSrcLatLongs then advances
        // it.
        currentShapeIndex = 0;
        if (projectionAccelerator.isShapeProberlyVisible(currentShape))
        {
            assert !currentShape.isEmpty();
            fillBuffers();
            iteratingHoles = false;
            // Starting at -1 makes the increment land on the first outer part, or on part 0 for a
            // shape without holes.
            currentPartIndex = -1;
            incrementCurrentPartIndex();
            updateCurrentPartOffSetAndLength();
        }
        else
        {
            // With the index on the last part and the hole pass marked as current, the next
            // increment reaches getPartCount, which makes loadNextSrcLatLongs move on to the next
            // shape.
            currentPartIndex = currentShape.getPartCount() - 1;
            iteratingHoles = true;
            loadNextSrcLatLongs();
        }
    }
    
    /**
     * Moves to the next part of currentShape. When its parts are used up, it moves to the next
     * visible shape of currentShapes, or sets currentShape to null when none is left.
     */
    private void loadNextSrcLatLongs()
    {
        assert currentShape != null;
        incrementCurrentPartIndex();
        if (currentPartIndex == currentShape.getPartCount()) 
        {
            if (currentShapes == null) {
                currentShapeIndex++;
                currentShape = null;
                return;
            }
            
            do {
                currentShapeIndex++;
                if (currentShapeIndex == currentShapes.size()) {
                    currentShape = null;
                    return;
                }

                // Shapes are fetched at the current pixel width, and invisible ones are skipped
                // until a visible one or the end of the list.
                currentShape = currentShapes.get(currentShapeIndex, projectionAccelerator.getPixelWidth(),
                        longsBuffer, latsBuffer, partOffsetBuffer, bytesBuffer, compressBuffer);
            }
            while (!projectionAccelerator.isShapeProberlyVisible(currentShape));

            if (shapeType == ShapeType.POLYGON)
            {
                currentShape.validateHoles(bytesBuffer, longsBuffer, latsBuffer, partOffsetBuffer); //Sets part types
            }
            
            currentShapeContainsHoles = shapeType == ShapeType.POLYGON && currentShape.containsHoles();
            
            iteratingHoles = false;
            currentPartIndex = -1;
            incrementCurrentPartIndex();
            // fillBuffers has to run before updateCurrentPartOffSetAndLength below, because that
            // method reads the new shape's partOffsetBuffer.
            fillBuffers();
        }
        updateCurrentPartOffSetAndLength();
        assert currentPartLength > 0;
    }
    
    /**
     * For a shape with holes, all non-hole parts come first in index order, then all hole parts.
     * Parts [outer, hole, outer, hole] are visited as 0, 2, 1, 3, and the index then ends at
     * getPartCount.
     */
    private void incrementCurrentPartIndex()
    {
        currentPartIndex++;

        if (!currentShapeContainsHoles)
        {
            return;
        }

        if (iteratingHoles)
        {
            for (int i = currentPartIndex, n = currentShape.getPartCount(); i < n; i++)
            {
                if (currentShape.isHole(i))
                {
                    return;
                }
                currentPartIndex++;
            }
            assert currentPartIndex == currentShape.getPartCount();
        }
        else
        {
            for (int i = currentPartIndex, n = currentShape.getPartCount(); i < n; i++)
            {
                if (!currentShape.isHole(i))
                {
                    return;
                }
                currentPartIndex++;
            }
            // After the last outer part, the scan restarts from part 0 and looks for holes.
            iteratingHoles = true;
            currentPartIndex = 0;
            for (int i = currentPartIndex, n = currentShape.getPartCount(); i < n; i++)
            {
                if (currentShape.isHole(i))
                {
                    return;
                }
                currentPartIndex++;
            }
            assert currentPartIndex == currentShape.getPartCount();    //ensure that we have iterated all parts
        }
    }
    
    private void fillBuffers()
    {
        // Identity check only, so painting the same shape again skips readXYs and readPartOffSets.
        if (loadedShape == currentShape)
            return;
        
        assert projectionAccelerator.isShapeProberlyVisible(currentShape);
        
        currentShape.readXYs(longsBuffer, latsBuffer, bytesBuffer);
        currentShape.readPartOffSets(partOffsetBuffer, bytesBuffer);
        loadedShape = currentShape;
    }
    
    private void updateCurrentPartOffSetAndLength()
    {
        // The last part ends at the shape size and every other part ends at the next part's
        // offset. With size 10 and offsets [0, 4], part 1 gets offset 4 and length 6.
        int nextPartOffset = currentPartIndex == currentShape.getPartCount() - 1 ? currentShape.size() : partOffsetBuffer[currentPartIndex + 1];
        currentPartOffset = partOffsetBuffer[currentPartIndex];
        currentPartLength = nextPartOffset - currentPartOffset;
        assert currentPartLength > 0;
    }

	/*
	 * Filtering of projected points: each new point becomes a candidate. A following visible point
	 * may replace the candidate when the direction from the last flushed point stays within the
	 * pixel tolerance; otherwise the candidate is flushed to the xy buffers first.
	 */

    private void addFirstPoint(float lat, float lon)
    {
        // The first point is written directly instead of becoming a candidate; it seeds both the
        // last flushed point and the bounding box.
        projectionAccelerator.forward(lat, lon, tempPoint);
        int x = tempPoint.x;
        int y = tempPoint.y;

        xsBuffer[0] = x;
        ysBuffer[0] = y;
        lastX = x;
        lastY = y;
        minX = x;
        maxX = x;
        minY = y;
        maxY = y;
        xyBuffersSize = 1;
        candidate = false; //Not required, just to be sure
    }

    /**
     * A visible point can merge into the current candidate. An invisible point is always flushed
     * at once, so points outside the view stay exact vertices.
     */
    private void addNextPoint(float lat, float lon, boolean visible, int pixelTollerance)
    {
        projectionAccelerator.forward(lat, lon, tempPoint);
        int x = tempPoint.x;
        int y = tempPoint.y;

        if (candidate && visible)
        {
            boolean succesful = tryReplaceCandidate(x, y, pixelTollerance);
            if(succesful)
            {
                return;
            }
        }

        //Not succesful, flush if required and then set new candidate
        if (candidate)
        {
            // When the merge fails, the old candidate is flushed first, and the new point then
            // becomes the candidate measured from that flushed point.
            flushCandidate();
        }
        candidateX = x;
        candidateY = y;
        candidateDx = x - lastX;
        candidateDy = y - lastY;
        candidateLength = Math.sqrt(candidateDx * candidateDx + candidateDy * candidateDy);
        candidate = true;

        if (!visible)
        {
            flushCandidate();
        }
    }

    private boolean tryReplaceCandidate(int x, int y, int pixelTolerance)
    {
        assert candidate;

        //Shortcut: replace candidate means nothing
        if(candidateX == x && candidateY == y)
        {
            return true;
        }
        
        //Direction from the last flushed point to the new point
        int dx = x - lastX;
        int dy = y - lastY;
        double length = Math.sqrt(dx * dx + dy * dy);

        //Line normalized to candidate length
        double factor = candidateLength >= length ? 1.0D : candidateLength / length;
        double xError = factor * dx - candidateDx;
        double yError = factor * dy - candidateDy;

        //Taxicab length of error
        double absXError = xError < 0D ? -xError : xError;
        double absYError = yError < 0D ? -yError : yError;
        // The 0.5 allows half a pixel for rounding, so even a tolerance of 0 accepts an error of
        // up to 0.5.
        if (absXError + absYError - 0.5D > pixelTolerance)
        {
            return false;
        }

        //Taxicab length of accumulated error
        xErrorSum += xError;
        yErrorSum += yError;
        double absXErrorSum = xErrorSum < 0D ? -xErrorSum : xErrorSum;
        double absYErrorSum = yErrorSum < 0D ? -yErrorSum : yErrorSum;
        if (absXErrorSum + absYErrorSum - 0.5D > pixelTolerance)
        {
            return false;
        }

        // The candidate moves to the new point, and its direction is now measured from the last
        // flushed point to that point.
        candidateX = x;
        candidateY = y;
        candidateDx = dx;
        candidateDy = dy;
        candidateLength = length;
        return true;
    }

    private void flushCandidate()
    {
        assert candidate;

        candidate = false;
        
        // When both arrays are full, IntArrayUtils.ensureCapacity is asked for room for one more
        // entry in each.
        if (xyBuffersSize == xsBuffer.length) {
            xsBuffer = IntArrayUtils.ensureCapacity(xsBuffer, xyBuffersSize+1);
            ysBuffer = IntArrayUtils.ensureCapacity(ysBuffer, xyBuffersSize+1);
        }
        xsBuffer[xyBuffersSize] = candidateX;
        ysBuffer[xyBuffersSize] = candidateY;

        xyBuffersSize++;

        //Must reset error
        lastX = candidateX;
        lastY = candidateY;
        xErrorSum = 0;
        yErrorSum = 0;

        // The bounding box grows with each flushed point, so it covers only the filtered points
        // and not every source vertex.
        if (candidateX < minX)
        {
            minX = candidateX;
        }
        if (candidateX > maxX)
        {
            maxX = candidateX;
        }
        if (candidateY < minY)
        {
            minY = candidateY;
        }
        if (candidateY > maxY)
        {
            maxY = candidateY;
        }
    }

	/**
	 * Most inner shape loop for all shape painting.
	 *
	 * <p/>
	 * Projects the points of the current part into the xy buffers. Points outside the view are
	 * skipped, except where the line crosses between octants around the visible area.
	 */
    public final void fillXYsBuffer(int pixelTolerance, ShapeType shapeType) //XY that can be drawn are filled into buffers
    {
        assert currentPartLength > 0;

        // Fields are copied into locals for the per-point loop.
        ProjectionAccelerator projectionAccelerator = this.projectionAccelerator;
        float[] latsBuffer = this.latsBuffer;
        float[] longsBuffer = this.longsBuffer;
        float lat = latsBuffer[currentPartOffset];
        float lon = longsBuffer[currentPartOffset];

        int lastOctant = projectionAccelerator.getOctant(lat, lon);
        addFirstPoint(lat, lon);

        // Local flags start from the first point and are stored into the fields only after the
        // part is done.
        boolean anyPointVisible = lastOctant == -1;
        boolean anyLineVisible = anyPointVisible;

        int startPos = currentPartOffset + 1;
        // Set once per part for paintPolygon; a hole part is filled with a clear composite there.
        paintingDonut = currentShapeContainsHoles;
        paintingHole = paintingDonut && currentShape.isHole(currentPartIndex);

        int lastOctantCrossing = -2; //Not -1, because in one point points can be inside
        boolean lastPointSkipped = false;
        float lastSkippedLat = 0, lastSkippedLon = 0;
        // After a part ends, a point or line shape continues into the next part when bordering
        // says they join, and appends that part to the same buffers. The next pass starts at that
        // part's own first point.
        for (; ; )
        {
            for (int i = startPos, n = currentPartOffset + currentPartLength; i < n; i++)
            {
                lat = latsBuffer[i];
                lon = longsBuffer[i];
                final int octant = projectionAccelerator.getOctant(lat, lon);

                if (shapeType == ShapeType.POINT && octant != -1)
                {
                    continue; //No points must be drawn outside view
                }

                if (octant == -1)
                {
                    anyPointVisible = true;
                    anyLineVisible = true;
                }

                if (lastOctant != octant) //Fast check, which returns false often
                {
					//This is needed to really ensure that Octant crossings are sent, not Octant passings
                    int octantCrossing = ProjectionAccelerator.getOctantCrossing(lastOctant, octant);
                    // A change between outside octants that repeats the previous crossing does not
                    // emit the point; it falls through and is remembered as a skipped point.
                    if (octantCrossing == -1 || lastOctantCrossing != octantCrossing) //If stayed outside then lastOctantCrossing can never be -1, so no second 2nd condition needed
                    {
                        // The previous skipped outside point is emitted first as invisible, so the
                        // segment enters from its real last outside position.
                        if (lastPointSkipped)
                        {
                            addNextPoint(lastSkippedLat, lastSkippedLon, false, pixelTolerance);
                            lastPointSkipped = false;
                        }

                        addNextPoint(lat, lon, octant == -1, pixelTolerance);

                        if (!anyLineVisible)
                        {
                            // Only a segment between two outside points needs this test; an
                            // in-view point has already set the flag.
                            anyLineVisible = ProjectionAccelerator.isCrossingVisibleArea(octant, lastOctant);
                        }
                        lastOctant = octant;
                        lastOctantCrossing = octantCrossing;
                        continue;
                    }
                }

                if (octant == -1)
                {
                    addNextPoint(lat, lon, true, pixelTolerance);
                    lastPointSkipped = false;
                }
                else
                {
                    lastOctant = octant;
                    lastPointSkipped = true;
                    lastSkippedLat = lat;
                    lastSkippedLon = lon;
                }
            }

            // The iteration advances here, so when this method returns, the current part and shape
            // already refer to the next part; the paint loop depends on that.
            loadNextSrcLatLongs();
            // Each polygon part is closed on its own, so polygon parts are never joined.
            if (shapeType == ShapeType.POLYGON || !bordering(lat, lon, lastOctant, pixelTolerance, shapeType))
            {
                break;
            }
            startPos = currentPartOffset;
        }

        if (lastPointSkipped) //The last skipped point is still needed to end the line correctly
        {
            addNextPoint(lastSkippedLat, lastSkippedLon, false, pixelTolerance);
        }
        this.anyPointVisible = anyPointVisible;
        this.anyLineVisible = anyLineVisible;

        // The last candidate is flushed so the buffers hold the complete part.
        if (candidate)
        {
            flushCandidate();
        }
    }
    
    /**
     * Diagonal of the bounding box, counted inclusively: a single pixel gives about 1.41, and a
     * box of 3 by 4 pixel steps gives sqrt(4*4+5*5), about 6.4.
     */
    private double getSize()
    {
		//Length of buffered shape, not the true shape
        int dx = (maxX - minX + 1);
        int dy = (maxY - minY + 1);
        return Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * The next part continues the line when its first point equals the last point in latitude and
     * longitude. Otherwise both points must be in view, and their pixels must be at most
     * pixelTollerance apart: (100,100) and (103,104) are 5 apart and join with a tolerance of 5.
     */
    private boolean bordering(float lastLat, float lastLon, int lastOctant, int pixelTollerance, ShapeType shapeType)
    {
        if (currentShape == null)
        {
            return false;
        }

        if (currentShape.isEmpty())
        {
            return false;
        }

        if (shapeType == ShapeType.POLYGON)
        {
            return false;
        }

        // The buffers already hold the next part, since loadNextSrcLatLongs has run; if it started
        // a new shape, fillBuffers loaded that shape.
        float nextLat = latsBuffer[currentPartOffset];
        float nextLon = longsBuffer[currentPartOffset];

        if (lastLat == nextLat && lastLon == nextLon)
        {
            return true; //also directly when outside
        }

        if (projectionAccelerator.getOctant(nextLat, nextLon) != -1)
        {
            return false;
        }

        if (lastOctant != -1) //result of first test
        {
            return false; //Surely invisible
        }

        // tempPoint is overwritten by the second forward call, so the first result is copied out
        // first.
        projectionAccelerator.forward(lastLat, lastLon, tempPoint); 
        int x = tempPoint.x;
        int y = tempPoint.y;
        projectionAccelerator.forward(nextLat, nextLon, tempPoint);

        if (tempPoint.x == x && tempPoint.y == y)
        {
            return true;
        }

        int dx = tempPoint.x - x;
        int dy = tempPoint.y - y;
        double error = Math.sqrt(dx * dx + dy * dy);
        return error <= pixelTollerance;
    }

    // (used by explorer: ShapeResourceLayer): colours given as ARGB values, 0 for not painted. The
    // colour objects are kept between calls, per line and fill, until resetColor.
    private int lastLineRgb = 0;
    private Color lastLineColor = null;
    private int lastFillRgb = 0;
    private Color lastFillColor = null;

    public void resetColor() {
        lastLineColor = null;
        lastFillColor = null;
    }

    /**
     * Returns null for 0 so the painter skips that colour. A new Color, keeping the alpha byte, is
     * made only when the ARGB value differs from the last one.
     */
    private Color getLineColor(int rgb) {
        if (rgb == 0) return null;
        if (lastLineColor == null || lastLineRgb != rgb) {
            lastLineRgb = rgb;
            lastLineColor = new Color(rgb, true);
        }
        return lastLineColor;
    }

    /**
     * Same caching as getLineColor, with its own cache, so alternating line and fill colours do
     * not evict each other.
     */
    private Color getFillColor(int rgb) {
        if (rgb == 0) return null;
        if (lastFillColor == null || lastFillRgb != rgb) {
            lastFillRgb = rgb;
            lastFillColor = new Color(rgb, true);
        }
        return lastFillColor;
    }

    /**
     * Paints the shapes, shape i with lineColors[colorOffset + i] and fillColors[colorOffset + i]
     * when those arrays are given, else with lineColor and fillColor. Points without image are
     * drawn pointSize (10) pixels wide, the size this painter uses.
     */
    public void paintShapes(Graphics2D g, ImageObserver imageObserver, GeoMultiPoints shapes, ShapeType shapeType,
                            int lineColor, int[] lineColors, int fillColor, int[] fillColors, int colorOffset,
                            BufferedImage pointImage, int pointSize, int minPolygonPixelSize, int pixelTolerance)
    {
        if (lineColors == null && fillColors == null)
        {
            // Without per-shape arrays, the whole collection is painted in one pass, unless both
            // colours are 0.
            if (lineColor == 0 && fillColor == 0) return;
            paintShapes(g, imageObserver, shapes, shapeType, getLineColor(lineColor), getFillColor(fillColor), pointImage, minPolygonPixelSize, pixelTolerance);
            return;
        }
        for (int i = 0, n = shapes.size(); i < n; i++)
        {
            // Per-shape colours are read from colorOffset + i, and each shape is painted through
            // paintShape. On this path the collection-wide hasMinSize test is not run, and size is
            // checked only per part in paintPolygon.
            int line = lineColors == null ? lineColor : lineColors[colorOffset + i];
            int fill = fillColors == null ? fillColor : fillColors[colorOffset + i];
            if (line == 0 && fill == 0) continue;
            GeoMultiPoint shape = shapes.get(i);
            if (shape == null) continue;
            paintShape(g, imageObserver, shape, shapeType, getLineColor(line), getFillColor(fill), pointImage, minPolygonPixelSize, pixelTolerance);
        }
    }

    public void paintShapes(Graphics2D g,
    	ImageObserver imageObserver,
		GeoMultiPoints shapes, ShapeType shapeType, Color lineColor, Color fillColor, BufferedImage pointImage,
		int minPolygonPixelSize, int pixelTolerance)
    {
        // Other datums throw before any field is changed.
        if (shapes.getGeoDatum() != GeoDatum.WGS_1984)
        {
            throw new IllegalArgumentException("shapes.getGeoDatum() != GeoDatum.WGS_1984");
        }

        if (shapes.size() == 0)
        {
            return;
        }
        
        // Cheap rejections come before any buffer work.
        if (!projectionAccelerator.isAnyShapeProberlyVisible(shapes))
        {
            return;
        }

        if (shapeType == ShapeType.POLYGON)
        {
            if (!projectionAccelerator.hasMinSize(shapes, minPolygonPixelSize))
            {
                return;
            }
        }

        // The buffers must be sized before get(0, ...) runs, because that call receives them.
        ensureBufferCapacity(shapes);
        checkBuffers();
        currentShapes = shapes;
        firstShape = shapes.get(0, projectionAccelerator.getPixelWidth(), longsBuffer, latsBuffer, partOffsetBuffer, bytesBuffer, compressBuffer);
        this.shapeType = shapeType;
        paintShapes(g, imageObserver,
        	shapeType, lineColor, fillColor, pointImage, minPolygonPixelSize, pixelTolerance);
    }

    public void paintShape(Graphics2D g,
    	ImageObserver imageObserver,
    	GeoMultiPoint shape, ShapeType shapeType, Color lineColor, Color fillColor, BufferedImage pointImage,
    	int minPolygonPixelSize, int pixelTolerance)
    {
        if (shape.getGeoDatum() != GeoDatum.WGS_1984)
        {
            throw new IllegalArgumentException("shape.getGeoDatum() != GeoDatum.WGS_1984");
        }

        if (shape.isEmpty())
        {
            return;
        }

        if (!projectionAccelerator.isShapeProberlyVisible(shape))
        {
            return;
        }

        ensureBufferCapacity(shape);
        checkBuffers();
        // Single-shape mode, so the iteration ends after this shape's last part.
        currentShapes = null;
        firstShape = shape;
        this.shapeType = shapeType;
        paintShapes(g, imageObserver,
        	shapeType, lineColor, fillColor, pointImage, minPolygonPixelSize, pixelTolerance);
    }

	/**
	 * Paints all parts of the loaded shapes.
	 * A polygon with line and fill is filled first, then its outline is drawn.
	 */
    private void paintShapes(
		Graphics2D g,
		ImageObserver imageObserver,
		ShapeType type, Color lineColor, Color fillColor, BufferedImage pointImage, 
		int minPolygonPixelSize, int pixelTollerance)
    {
        if(painting)
            throw new IllegalStateException("Do not call this method from multiple threads at the same time");

        painting = true;

	    try {
            // Counts the parts painted, so the interrupt check runs on every tenth part.
            int i = 0;

            // Reset per call, so the donut image is copied only when this call has filled it.
            donutImageWritten = false;
            loadFirstSrcLatLongs();

            boolean dispatchThread = EventQueue.isDispatchThread();

            checkBuffers();
            while(currentShape != null) {
                i++;
                // This call also advances the iteration, so the loop ends when it sets
                // currentShape to null.
                fillXYsBuffer(pixelTollerance, type); //Filter points 

                // Except for the AWT event thread, stop painting when this thread is interrupted.
                if (!dispatchThread && i %  10 == 0 && Thread.currentThread().isInterrupted())
                    return;

                if (xyBuffersSize == 0)
                    continue;

                if(type == ShapeType.POINT)
                    paintPoints(g, imageObserver, lineColor, fillColor, pointImage);
                else if (type == ShapeType.POLYGON)
                    paintPolygon(g, lineColor, fillColor, minPolygonPixelSize);
                else {
                    assert type == ShapeType.LINE;
                    paintPolyline(g, lineColor);
                }
            }
            if (donutImageWritten) {
                paintDonutImage(g, imageObserver);
            }
        } finally {
            painting = false;
        }
    }

    /**
     * Copies the written donut region to g, with the same source and destination rectangle, and
     * then clears that region so the next call starts from a transparent image.
     */
    private void paintDonutImage(Graphics g, ImageObserver imageObserver)
    {
        VolatileOrBufferedImage image = getDonutImage();
        Projection projection = projectionAccelerator.getProjection();
        int width = projection.getWidth();
        int height = projection.getHeight();
        if (donutImageMinX < 0) {
            donutImageMinX = 0;
        }
        if (donutImageMaxX >= width) {
            donutImageMaxX = width - 1;
        }
        if (donutImageMinY < 0) {
            donutImageMinY = 0;
        }
        if (donutImageMaxY >= height) {
            donutImageMaxY = height - 1;
        }
        // The colour-index image is smaller by the scale, so its bounds are scaled as well: with
        // 0.5, x from 100 to 300 becomes 50 to 150. Both transforms are set to identity so the
        // image is drawn at those scaled coordinates, and the target transform is restored
        // afterwards.
        if(paintingColorIndices)
        {
            donutImageMinX = (int) (donutImageMinX * colorIndexDonutImageScale);
            donutImageMaxX = (int) (donutImageMaxX * colorIndexDonutImageScale);
            donutImageMinY = (int) (donutImageMinY * colorIndexDonutImageScale);
            donutImageMaxY = (int) (donutImageMaxY * colorIndexDonutImageScale);
            Graphics2D g2 = (Graphics2D) g;
            AffineTransform oldTransform = g2.getTransform();
            g2.setTransform(new AffineTransform());
            // This undoes the scale set by validateDonutImage, so the clearRect below works in
            // scaled image coordinates.
            image.getGraphics().setTransform(new AffineTransform());
            g.drawImage(image.getImage(), donutImageMinX, donutImageMinY, donutImageMaxX, donutImageMaxY, donutImageMinX, donutImageMinY, donutImageMaxX, donutImageMaxY, imageObserver);
            g2.setTransform(oldTransform);
        }
        else
        {
            g.drawImage(image.getImage(), donutImageMinX, donutImageMinY, donutImageMaxX, donutImageMaxY, donutImageMinX, donutImageMinY, donutImageMaxX, donutImageMaxY, imageObserver);
        }
        // The background colour was set to transparent in validateDonutImage, so clearRect leaves
        // a transparent region.
        image.getGraphics().clearRect(donutImageMinX, donutImageMinY, donutImageMaxX - donutImageMinX + 1, donutImageMaxY - donutImageMinY + 1);
        if (image.contentsLost()) {
            donutImageContentsLost = true;
        }
    }

    private VolatileOrBufferedImage getDonutImage()
    {
        if(paintingColorIndices)
        {
            return colorIndexDonutImage;
        }
        else
        {
            if (donutImageAccelerationDisabled) {
                return nonAcceleratedDonutImage;
            } else {
                return donutImage;
            }
        }
    }

    /**
     * pixels holds the target's current colours in rows of the projection width. Segments whose
     * midpoint already shows a label colour are rejected, so labels avoid earlier labels.
     */
    public void paintLabel(Graphics g, final int[] pixels,
                           GeoMultiPoint shape, String label,
                           Color backColor, Color foreColor)
    {
        if (shape.getGeoDatum() != GeoDatum.WGS_1984) {
            throw new IllegalArgumentException("shape.getGeoDatum() != GeoDatum.WGS_1984");
        }

        if (shape.isEmpty()) {
            return;
        }

        if (!projectionAccelerator.isShapeProberlyVisible(shape)) {
            return;
        }

        ensureBufferCapacity(shape);
        checkBuffers();
        currentShapes = null;
        firstShape = shape;
        paintLabel(g, pixels, backColor, foreColor, label);
    }

    private void paintLabel(Graphics g, final int[] pixels,
                            Color backColor, Color foreColor,
                            String label)
    {
        checkBuffers();
        loadFirstSrcLatLongs();
        // Measured once with the current font; the label width serves as the minimum segment
        // length for a label.
        int labelWidth = (int) g.getFontMetrics().getStringBounds(label, g).getWidth();
        boolean dispatchThread = EventQueue.isDispatchThread();
        while (currentShape != null) {
            if (!projectionAccelerator.isShapeProberlyVisible(currentShape)) {
                // Moving to the last part forces loadNextSrcLatLongs to go on to the next shape.
                currentPartIndex = currentShape.getPartCount() - 1;
                loadNextSrcLatLongs();
                continue;
            }

            // Filtered with a fixed 5 pixel tolerance and as a line, so polygon outlines are
            // treated as open lines too.
            fillXYsBuffer(5, ShapeType.LINE);

            // Except for the AWT event thread, stop painting when this thread is interrupted.
            if (!dispatchThread && Thread.currentThread().isInterrupted())
            {
                return;
            }

            // A segment needs at least two points.
            if (xyBuffersSize <= 1) {
                continue;
            }

            labelPos = 0;

            int index;
            // Each call returns the first point index of one segment and moves labelPos past the
            // run it scanned, so one part can receive several labels.
            while ((index = getNextMostHorizontalLineElement(labelWidth, pixels, backColor, foreColor)) != -1) {
                int x1 = xsBuffer[index];
                int x2 = xsBuffer[index + 1];
                int y1 = ysBuffer[index];
                int y2 = ysBuffer[index + 1];
                paintRotated((Graphics2D) g, x1, y1, x2, y2, label, backColor, foreColor);
            }
        }
    }

    private void paintRotated(Graphics2D g2d, int x1, int y1, int x2, int y2,
                              String label, Color backColor, Color foreColor)
    {
        // The label is centred on the midpoint of the segment and skipped when that midpoint is
        // outside the view.
        int x = (x1 + x2) / 2;
        int y = (y1 + y2) / 2;

        if (!projectionAccelerator.isVisible(x, y)) {
            return;
        }

        g2d.translate(x, y);
        int dx = x2 - x1;
        int dy = y2 - y1;

        // atan keeps the angle between -pi/2 and pi/2, so the text is never upside down; a
        // vertical segment gets pi/2.
        double angle = dx == 0 ? Math.PI / 2 : Math.atan((double) dy / dx);
        g2d.rotate(angle);

        FontMetrics fontMetrics = g2d.getFontMetrics();
        Rectangle2D bounds = fontMetrics.getStringBounds(label, g2d);
        int width = (int) bounds.getWidth();
        int height = (int) bounds.getHeight();

        g2d.setColor(backColor);
        // The background box is centred on the origin and padded by 2 pixels on each side.
        g2d.fillRect(-width / 2 - 2, -height / 2, width + 4, height);

        g2d.setColor(foreColor);
        g2d.drawString(label, -width / 2, height / 2 - fontMetrics.getMaxDescent());

        // Rotation and translation are undone in reverse order, so g is left as it was found.
        g2d.rotate(-angle);
        g2d.translate(-x, -y);
    }

    /**
     * Scans from labelPos for a run of segments with visible midpoints, stopping at the first
     * invisible one after a visible one. Among segments at least minPixelLength long, it takes the
     * flattest by |dy/dx|; with a minimum of 30, slopes 0.5 at length 50 and 0.1 at length 40 give
     * the second. Otherwise it returns the longest accepted segment, and as a last resort the
     * first accepted one.
     */
    private int getNextMostHorizontalLineElement(int minPixelLength, final int[] pixels, Color backColor, Color foreColor)
    {
        if (labelPos == xyBuffersSize) {
            return -1;
        }

        int lastX = xsBuffer[labelPos];
        int lastY = ysBuffer[labelPos];
        labelPos++;

        Projection projection = projectionAccelerator.getProjection();
        int projectionWidth = projection.getWidth();
        int projectionHeight = projection.getHeight();

        double minAngle = Double.POSITIVE_INFINITY;
        boolean visibleFound = false;

        int res = -1;

        int largestLine = -1;
        int firstVisible = -1;
        double maxLength = Double.NEGATIVE_INFINITY;

        while (labelPos < xyBuffersSize) {
            int x = xsBuffer[labelPos];
            int y = ysBuffer[labelPos];

            int centerX = (lastX + x) / 2;
            int centerY = (lastY + y) / 2;
            boolean visible = projectionAccelerator.isVisible(centerX, centerY);

            if (!visible && visibleFound) {
                break;
            }

            if (visible || visibleFound) {
                visibleFound = true;

                // Row-major index of the midpoint pixel.
                int color = pixels[centerX + centerY * projectionAccelerator.getProjection().getWidth()];
                // A rejected segment still moves lastX and lastY, so the next segment starts at
                // its end.
                if (color == backColor.getRGB() || color == foreColor.getRGB() ||
                        centerX < minPixelLength / 2 || centerY < minPixelLength / 2 ||
                        centerX > projectionWidth - minPixelLength / 2 || centerY > projectionHeight - minPixelLength / 2) {
                    // not a good location for writing the label
                    lastX = x;
                    lastY = y;
                    labelPos++;
                    continue;
                }
                
                if (firstVisible == -1) {
                    firstVisible = labelPos - 1;
                }

                int dx = x - lastX;
                int dy = y - lastY;

                lastX = x;
                lastY = y;

                double length = Math.sqrt(dx * dx + dy * dy);

                if (length >= minPixelLength)
                {
                    // A vertical segment gets the largest value and is the least preferred.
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

            labelPos++;
        }

        if (res == -1 && largestLine == -1) {
            return firstVisible;
        }
        if (res == -1) {
            return largestLine;
        }
        return res;
    }

    private void paintPoints(Graphics g, ImageObserver imageObserver, Color lineColor, Color fillColor,
                             BufferedImage pointImage)
    {
        // A part with no point in the view draws nothing.
        if (!anyPointVisible)
        {
            return;
        }
        boolean dispatchThread = EventQueue.isDispatchThread();
        if(pointImage == null)
        {

            for (int i = 0, n = xyBuffersSize; i < n; i++)
            {
                int x = xsBuffer[i];
                int y = ysBuffer[i];
                //Points are drawn larger than lines so they stand out, hence size is 10
                int size = 10;
                if (fillColor != null)
                {
                    g.setColor(fillColor);
                    g.fillOval(x - (size / 2), y - (size / 2), size, size);
                }
                // The outline is drawn only when the line colour is not null and is not the same
                // Color object as the fill.
                if (fillColor != lineColor && lineColor != null)
                {
                    g.setColor(lineColor);
                    g.drawOval(x - (size / 2), y - (size / 2), size, size);
                }

                // Except for the AWT event thread, stop painting when this thread is interrupted.
                if (!dispatchThread && Thread.currentThread().isInterrupted())
                    return;
            }
        }
        else
        {
            for (int i = 0, n = xyBuffersSize; i < n; i++)
            {
                int x = xsBuffer[i];
                int y = ysBuffer[i]; 

                // The image is centred on the point.
                int w = pointImage.getWidth();
                int h = pointImage.getHeight();

                g.drawImage(pointImage, x - (w / 2), y - (h / 2), imageObserver);
                // Except for the AWT event thread, stop painting when this thread is interrupted.
                if (!dispatchThread && Thread.currentThread().isInterrupted())
                    return;
            }
        }
    }

    private void paintPolygon(Graphics2D g, Color lineColor, Color fillColor, int minPolygonPixelSize)
    {
        // Tested per part on the filtered bounding box, so thinning can shrink a part below the
        // minimum.
        double size = getSize();
        if (size < minPolygonPixelSize) {
            return;
        }

        // The donut image is used only to fill a shape with holes; drawing only the outline goes
        // straight to g.
        boolean donutImageRequired = fillColor != null && paintingDonut;
        // With no visible edge, the part may still cover the view, as when the view lies inside a
        // large polygon, so it is filled when its bounding box is probably visible.
        if (!anyLineVisible && !donutImageRequired)
        {
            if (fillColor == null) {
                return;
            }
            if (!projectionAccelerator.isProberlyVisible(minX, maxX, minY, maxY)) {
                return;
            }

            g.setColor(fillColor);
            g.fillPolygon(xsBuffer, ysBuffer, xyBuffersSize);
            return;
        }

        if (donutImageRequired && !donutImageWritten)
        {// First write to donut image
            // The image is sized to the projection before the first write of the call, and the
            // donut bounds start from this part's box.
            validateDonutImage(g.getDeviceConfiguration());
            donutImageWritten = true;
            donutImageMinX = minX;
            donutImageMaxX = maxX;
            donutImageMinY = minY;
            donutImageMaxY = maxY;
        }

        VolatileOrBufferedImage image = getDonutImage();
        Graphics g2 = donutImageRequired ? image.getGraphics() : g;

        if (fillColor != null) {
            if (donutImageRequired) {
                // Outer parts of a shape are visited before its holes, so a hole drawn with Clear
                // punches a transparent area into the fill already in the image.
                AlphaComposite composite = paintingHole ? AlphaComposite.Clear : AlphaComposite.SrcOver;
                if (currentDonutImageComposite != composite)
                {
                    ((Graphics2D) g2).setComposite(composite);
                }
                currentDonutImageComposite = composite;
                if (minX < donutImageMinX) {
                    donutImageMinX = minX;
                }
                if (maxX > donutImageMaxX) {
                    donutImageMaxX = maxX;
                }
                if (minY < donutImageMinY) {
                    donutImageMinY = minY;
                }
                if (maxY > donutImageMaxY) {
                    donutImageMaxY = maxY;
                }
            }
            g2.setColor(fillColor);

            // Tiny parts with a diagonal of at most 2 become a filled box; two points become a
            // line; larger parts are filled as polygons.
            if (size <= 2) {
                g2.fillRect(minX, minY, maxX - minX + 1, maxY - minY + 1);
            } else if (xyBuffersSize == 2) {
                g2.drawLine(xsBuffer[0], ysBuffer[0], xsBuffer[1], ysBuffer[1]);
            } else {
                g2.fillPolygon(xsBuffer, ysBuffer, xyBuffersSize);
            }
        }

        if (anyLineVisible && fillColor != lineColor && lineColor != null) {
            // Outlines go into the donut image with SrcOver even for holes, so hole edges stay
            // visible.
            if (donutImageRequired)
            {
                if (currentDonutImageComposite != AlphaComposite.SrcOver)
                {
                    ((Graphics2D) g2).setComposite(AlphaComposite.SrcOver);
                }
                currentDonutImageComposite = AlphaComposite.SrcOver;
            }
            g2.setColor(lineColor);
            g2.drawPolygon(xsBuffer, ysBuffer, xyBuffersSize);
        }
    }

    private void paintPolyline(Graphics g, Color lineColor)
    {
        // Parts with no visible segment are skipped.
        if (!anyLineVisible)
            return;
        g.setColor(lineColor);
        g.drawPolyline(xsBuffer, ysBuffer, xyBuffersSize);
    }

    public ProjectionAccelerator getProjectionAccelerator()
    {
        return projectionAccelerator;
    }

    /**
     * Sizes the chosen donut image to the projection, scaled in colour-index mode; 800 by 600 at
     * 0.5 gives 400 by 300. When validate returns false, the whole image is cleared to
     * transparent.
     */
    private void validateDonutImage(GraphicsConfiguration graphicsConfiguration) {
        Projection projection = projectionAccelerator.getProjection();
        VolatileOrBufferedImage image = getDonutImage();
        int width = projection.getWidth();
        int height = projection.getHeight();

        if(paintingColorIndices)
        {
            width = (int) (width * colorIndexDonutImageScale);
            height = (int) (height * colorIndexDonutImageScale);
        }

        boolean ok = image.validate(width, height, graphicsConfiguration);
        Graphics2D g = image.getGraphics();
        g.setBackground(ColorUtils.TRANSPARENT_COLOR);
        if (!ok) {
            g.clearRect(0, 0, width, height);
        }
        currentDonutImageComposite = AlphaComposite.SrcOver;

        if(!paintingColorIndices)
            return;

        // With this scale, drawing in projection pixel coordinates lands in the smaller image;
        // paintDonutImage resets it before clearing.
        AffineTransform transform = g.getTransform();
        transform.scale(colorIndexDonutImageScale, colorIndexDonutImageScale);
        g.setTransform(transform);
    }

    public boolean isDonutImageContentsLost()
    {
        return donutImageContentsLost;
    }

    /**
     * Clears the latched flag set by paintDonutImage.
     */
    public void resetDonutImageContentsLostFlag()
    {
        donutImageContentsLost = false;
    }

    public float getColorIndexDonutImageScale()
    {
        return colorIndexDonutImageScale;
    }

    public void setColorIndexDonutImageScale(float colorIndexDonutImageScale)
    {
        this.colorIndexDonutImageScale = colorIndexDonutImageScale;
    }
    
    public boolean isPaintingColorIndices()
    {
        return paintingColorIndices;
    }

    public void setPaintingColorIndices(boolean paintingColorIndices)
    {
        this.paintingColorIndices = paintingColorIndices;
    }

    public boolean isDonutImageAccelerationDisabled()
    {
        return donutImageAccelerationDisabled;
    }

    public void setDonutImageAccelerationDisabled(boolean donutImageAccelerationDisabled)
    {
        this.donutImageAccelerationDisabled = donutImageAccelerationDisabled;
    }

    /**
     * Sizes the buffers from the plain get(index) before fetching the same shape at the given
     * pixel width with those buffers.
     */
    public GeoMultiPoint getShape(GeoMultiPoints shapes, int index, float pixelWidth)
    {
        ensureBufferCapacity(shapes.get(index));
        checkBuffers();
        return shapes.get(index, pixelWidth, longsBuffer, latsBuffer, partOffsetBuffer, bytesBuffer, compressBuffer);
    }
}
