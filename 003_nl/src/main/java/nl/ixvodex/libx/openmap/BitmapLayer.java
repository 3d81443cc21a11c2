/*
 * Draws a georeferenced raster image (TIFF, GIF, BMP, PNG or JPEG) as a map layer, scaled and
 * positioned to match the current projection. setProperties must run first: it supplies the geo
 * datum, the optional scale limits and the image path. The first paint that passes its visibility
 * checks lazily decodes the whole image with JAI and reads the matching world file to find its
 * upper-left corner and pixel size. Each paint then works out which source pixels fall on screen,
 * crops them, rescales them to screen pixel size and draws the result. Image bytes may come from a
 * file or, after initResources, from stream factories.
 */
package nl.ixvodex.libx.openmap;

import com.bbn.openmap.LatLonPoint;
import com.bbn.openmap.Layer;
import com.bbn.openmap.event.ProjectionEvent;
import com.bbn.openmap.proj.Projection;
import com.sun.media.jai.codec.ByteArraySeekableStream;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Transparency;
import java.awt.geom.AffineTransform;
import java.awt.image.ColorModel;
import java.awt.image.renderable.ParameterBlock;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

import javax.media.jai.JAI;
import javax.media.jai.RenderedOp;
import javax.swing.Icon;
import javax.swing.ImageIcon;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.Duplicable;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.IconUtils;
import nl.ixvodex.util.InputStreamFactory;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Selectable;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoPoint;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class BitmapLayer extends Layer implements LayerPainter, StaticLayer, Duplicable<BitmapLayer>, LegendLayer, Selectable, MemorySizeProvider {

    public static final Clasz<BitmapLayer> clasz = Clasz.get(BitmapLayer.class);
    private final static Logger log = LogManager.getLogger();

    private final ImageIcon icon = IconUtils.getIcon(LayerPanel.class, "icons", "bitmap_layer.gif");

    private Projection projection = null;
    private String prefix = null;
    private Properties properties = null;
    private GeoDatum geoDatum = null;
    private File bitMapFile = null;

    private int bitMapWidth = 0;
    private int bitMapHeight = 0;
    /**
     * Map units per bitmap pixel, read from the world file; the y value is stored positive because
     * the world file's negative y step is negated on reading.
     */
    private double originalPixelWidth = 0.0;
    private double originalPixelHeight = 0.0;
    private GeoPoint bitMapUpperLeft = null;
    private GeoPoint bitMapLowerRight = null;
    private GeoPoint bitMapCenter = null;
    /**
     * Map units per screen pixel at the current projection, recomputed by
     * calculatePixelWidthAndHeight on every paint that gets past the early returns.
     */
    private double visibleBitmapPixelWidth = 0.0;
    private double visibleBitmapPixelHeight = 0.0;
    /**
     * Decoded full image, shared with duplicates; null until the first successful load and reset
     * to null when loading fails.
     */
    private RenderedOp completeBitMap = null;
    /**
     * Limits on scale, which is stored as 1 / scale denominator, so a larger value means zoomed
     * further in; the defaults let every scale pass.
     */
    private double minScale = Double.NEGATIVE_INFINITY;
    private double maxScale = Double.POSITIVE_INFINITY;
    private double scale = 1.0;
    private LayerGroup group = null;

    /**
     * Used to load the bitmap.
     * If this is set, the bitMapFile is not read and neither is the .?fw file loaded
      */
    private InputStreamFactory bitmapInputStreamFactory = null;
    /**
     * Used to load the bitmap worldfile.
     * If this is set, the corresponding .?fw file is not loaded
     */
    private InputStreamFactory worldFileInputStreamFactory = null;
    /**
     * File extension without the dot; getJaiFormatId uses it to choose the decoder.
     */
    private String bitmapExt = null;

    public void projectionChanged (ProjectionEvent e) {
        this.projection = e.getProjection();
        // Stored as the inverse so it compares directly with minScale and maxScale, e.g. a
        // projection scale of 50000 gives 0.00002.
        this.scale = 1.0 / projection.getScale();
    }

    @Override
    public void paint(Graphics2D g, boolean visible, boolean paintAll) {
        if (!visible) return;
        // With minScale 1/100000 and maxScale 1/10000, a projection scale of 50000 gives 0.00002
        // and draws, while 200000 gives 0.000005 and returns.
        if (!(minScale <= scale && scale <= maxScale)) return;
        if (projection.getWidth()<4 || projection.getHeight()<4) return;

        // readCompleteBitMap sets completeBitMap before readWorldFile runs, so a failing world
        // file must null it again; otherwise a later paint would skip loading and work with no
        // georeference.
        if (completeBitMap == null) {
            try {
                readCompleteBitMap();
                readWorldFile();
            } catch (IOException | RuntimeException e) {
                completeBitMap = null;
                throw new RuntimeException(e);
            }
        }

        // Without an upper-left corner from the world file there is nothing to position the image
        // against.
        if (bitMapUpperLeft == null) return;
        calculatePixelWidthAndHeight();

        //------------------------------------------------------------------------
        // Step 1: calculate extraction and translate parameters
        //------------------------------------------------------------------------
        double pixelScaleX = originalPixelWidth / visibleBitmapPixelWidth;
        double pixelScaleY = originalPixelHeight / visibleBitmapPixelHeight;

        // determine bitmap center either geo projection center or bitmap center
        GeoPoint bitMapCenter;

        // The anchor must be a point that is both geo-located and on screen: the image center when
        // it is visible, otherwise the projection center converted to this layer's datum.
        if (isVisible(this.bitMapCenter.getLatitude(), this.bitMapCenter.getLongitude())){
            bitMapCenter = this.bitMapCenter;
        }else{
            LatLonPoint center = projection.getCenter();
            bitMapCenter = geoDatum.createLatLongZ(center.getLatitude(), center.getLongitude(), 0);
        }

        // Bitmap column and row of the anchor; y runs down in the image but up in map coordinates,
        // hence upper-left minus center.
        int centerX = (int) ((bitMapCenter.getX()-bitMapUpperLeft.getX()) / originalPixelWidth);
        int centerY = (int) ((bitMapUpperLeft.getY()-bitMapCenter.getY()) / originalPixelHeight);

        // Screen position of the same anchor, which ties bitmap pixels to screen pixels.
        Point projectionCenter = projection.forward(bitMapCenter.getLatitude(), bitMapCenter.getLongitude());

        // The screen distance from the left and top edges to the anchor, converted into bitmap
        // pixels, e.g. anchor column 1000, screen x 200 and pixelScaleX 0.5 give 1000 - 400 = 600.
        int destinationBitmapUpperLeftX = (int) (centerX - (projectionCenter.getX() / pixelScaleX));
        int destinationBitmapUpperLeftY = (int) (centerY - (projectionCenter.getY() / pixelScaleY));

        // The remaining screen extent to the right and bottom, converted the same way, gives the
        // last bitmap column and row that land on screen; these bounds are inclusive.
        int destinationBitmapLowerRightX = (int) (centerX + (projection.getWidth() - projectionCenter.getX()) / pixelScaleX);
        int destinationBitmapLowerRightY = (int) (centerY + (projection.getHeight() - projectionCenter.getY()) / pixelScaleY);

        // no need to do anything when layer is complete out of projection
        if (destinationBitmapUpperLeftX >= bitMapWidth) return;
        if (destinationBitmapUpperLeftY >= bitMapHeight) return;
        if (destinationBitmapLowerRightX < 0) return;
        if (destinationBitmapLowerRightY < 0) return;

        int translateX = 0;
        // When the screen begins left of the image, the image is drawn shifted right, e.g. an
        // upper-left column of -100 at pixelScaleX 0.5 gives translateX 50 screen pixels.
        if (destinationBitmapUpperLeftX<0) {
            translateX = (int) (-destinationBitmapUpperLeftX * pixelScaleX);
            destinationBitmapUpperLeftX = 0;
        }

        int translateY = 0;
        if (destinationBitmapUpperLeftY<0) {
            translateY = (int) (-destinationBitmapUpperLeftY * pixelScaleY);
            destinationBitmapUpperLeftY = 0;
        }

        // Clamp to the last valid index because the lower-right coordinates are inclusive.
        if (destinationBitmapLowerRightX>=bitMapWidth) {
            destinationBitmapLowerRightX = bitMapWidth-1;
        }
        if (destinationBitmapLowerRightY>=bitMapHeight) {
            destinationBitmapLowerRightY = bitMapHeight-1;
        }

        try{
            // ------------------------------------------------------------------------
            // step 2:extraction of relevant bitmap part
            // ------------------------------------------------------------------------
            ParameterBlock cropblock = new ParameterBlock();
            cropblock.addSource(completeBitMap);
            cropblock.add((float)destinationBitmapUpperLeftX);       // x start coordinate in source
            cropblock.add((float)destinationBitmapUpperLeftY);       // y start coordinate in source
            // The +1 is there because both corners are inclusive pixel indices.
            cropblock.add((float)destinationBitmapLowerRightX - destinationBitmapUpperLeftX + 1);       // width
            cropblock.add((float)destinationBitmapLowerRightY - destinationBitmapUpperLeftY + 1);       // height

            RenderedOp cropedImage = JAI.create("crop", cropblock);
            try {
                // ---------------------------------------------
                // step 3: scaling extraction to right pixelsize
                // ---------------------------------------------
                ParameterBlock scaleblock = new ParameterBlock();
                scaleblock.addSource(cropedImage);
                scaleblock.add((float) pixelScaleX);                              // x scale factor
                scaleblock.add((float) pixelScaleY);                              // y scale factor
                // The crop keeps source pixel coordinates, so its corner sits at the upper-left
                // column and row; after scaling it would sit at scale times that position, and
                // this translation moves it back to the origin.
                scaleblock.add((float) -(pixelScaleX * destinationBitmapUpperLeftX));   // x translate  (values are in crop position)
                scaleblock.add((float) -(pixelScaleY * destinationBitmapUpperLeftY));   // y translate

                RenderedOp scaledImage = JAI.create("scale", scaleblock);

                try {
                    // ---------------------------------------------
                    // step 4: draw
                    // -----------
                    g.drawRenderedImage(scaledImage, AffineTransform.getTranslateInstance(translateX, translateY));
                } finally {
                    // Intermediate ops are disposed in reverse order of creation, even when
                    // drawing throws.
                    scaledImage.dispose();
                }
            } finally {
                cropedImage.dispose();
            }
        }catch(Exception e){
            log.error(e.getMessage());
        }
    }

    /**
     * True only when the point projects inside the screen rectangle, from 0 inclusive to width and
     * height exclusive.
     */
    private boolean isVisible(double latitude, double longitude) {
        Point point = projection.forward(latitude, longitude);
        if (point.getX() < 0)
            return false; // beyond left
        if (point.getY() < 0)
            return false;
        if (point.getX() >= projection.getWidth())
            return false; // beyond right
        if (point.getY() < projection.getHeight())
            return true;
        return false;
    }

    /**
     * Finds map units per screen pixel near the screen center: it inverts the center pixel and the
     * pixel 100 to the right and 100 down, converts both to the datum and divides each coordinate
     * difference by 100, so a difference of 400 units gives 4.0.
     */
    private void calculatePixelWidthAndHeight() {
        Point pos = projection.forward(projection.getCenter());
        int x = (int) pos.getX();
        int y = (int) pos.getY();
        LatLonPoint centerLatLon = projection.inverse(x, y);
        LatLonPoint offsetLatLon = projection.inverse(x + 100, y + 100);
        GeoPoint centerGeoPoint = geoDatum.createLatLongZ(centerLatLon.getLatitude(), centerLatLon.getLongitude(), 0.0);
        GeoPoint offsetGeoPoint = geoDatum.createLatLongZ(offsetLatLon.getLatitude(), offsetLatLon.getLongitude(), 0.0);
        visibleBitmapPixelWidth = Math.abs(offsetGeoPoint.getX() - centerGeoPoint.getX()) / 100.0;
        visibleBitmapPixelHeight = Math.abs(offsetGeoPoint.getY() - centerGeoPoint.getY()) / 100.0;
    }


    @Override
    public void setProperties(String prefix, Properties props) {
        super.setProperties(prefix, props);
        this.prefix = prefix;
        this.properties = (Properties)ObjectUtils.unsafe(props);

        String bitmapFileName = props.getProperty(prefix + ".file");
        if (bitmapFileName == null && bitmapInputStreamFactory == null)
            throw new RuntimeException("Can not find openmap property:" + prefix + ".file");
        // Setting a file path also replaces any extension given to initResources.
        if (bitmapFileName != null){
            bitMapFile = new File(bitmapFileName);
            bitmapExt = FileUtils.getFileExt(bitMapFile);
        }

        String datum = props.getProperty(prefix + ".geoDatum");
        if (datum == null)
            throw new RuntimeException("Can not find openmap property:" + prefix + ".geoDatum");
        this.geoDatum = GeoDatum.get(datum);
        if (geoDatum == null)
            throw new RuntimeException("Can not find " + datum + " specified by property " + prefix
                    + ".geoDatum");

        String minScale = props.getProperty(prefix + ".minScale", null);
        if (minScale != null)
        	this.minScale = 1 / Double.parseDouble(minScale);
        
        String maxScale = props.getProperty(prefix + ".maxScale", null);
        if (maxScale != null)
        	this.maxScale = 1 / Double.parseDouble(maxScale);
    }

    /**
     * Reads every byte into memory, then decodes it from a seekable byte stream with the JAI codec
     * chosen by extension. An unsupported extension fails with IOException before any bytes are
     * read.
     */
    private void readCompleteBitMap() throws IOException {
        String jaiFormatId = getJaiFormatId(bitmapExt);
        if (jaiFormatId==null) throw new IOException("Unsupported bitmap format " + bitMapFile);

        byte[] bytes;
        if (bitmapInputStreamFactory==null) {
            bytes = FileUtils.readBytes(bitMapFile);
        } else {
            // The factory's stream is closed once its bytes are read.
            try (InputStream is = bitmapInputStreamFactory.createInputStream()) {
                bytes = IOUtils.readBytes(is);
            }
        }
        ParameterBlock pb = new ParameterBlock();
        pb.add(new ByteArraySeekableStream(bytes));
        completeBitMap = JAI.create(jaiFormatId, pb);
        bitMapWidth = completeBitMap.getWidth();
        bitMapHeight = completeBitMap.getHeight();
    }

    /**
     * Maps an extension, case-insensitively, to a JAI codec name; PCX has a world-file extension
     * below but no codec here, so it is rejected when loaded.
     */
    private static String getJaiFormatId(String extWithoutDot) {
        // return null if JAI does not supports the format as specified by extension
        if (extWithoutDot.equalsIgnoreCase("tif")) return "tiff";
        if (extWithoutDot.equalsIgnoreCase("gif")) return "gif";
        if (extWithoutDot.equalsIgnoreCase("bmp")) return "bmp";
        if (extWithoutDot.equalsIgnoreCase("png")) return "png";
        if (extWithoutDot.equalsIgnoreCase("jpg")) return "jpeg";
        return null;
    }

    /**
     * Expects the standard six-value world file: x pixel size, two rotation terms that are not
     * read, y pixel size, then the x and y of the upper-left pixel. Needs bitMapWidth and
     * bitMapHeight, so it runs after the image is loaded.
     */
    private void readWorldFile() throws IOException {
        final String[] worldFile;

        if (bitmapInputStreamFactory==null) {
            final String fileExt = FileUtils.getFileExt(bitMapFile);
            final String worldFileExt = getWorldFileExt(fileExt);
            assert worldFileExt!=null;
            final File worldfile = FileUtils.getFileWithOtherExtension(bitMapFile, worldFileExt);
            // Loading from a file requires the world file beside it with the mapped extension,
            // e.g. map.tif needs map.tfw.
            if (!worldfile.exists()) throw new RuntimeException("Can not find:"+worldfile);

            worldFile = FileUtils.readAllLines(worldfile);
        } else {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(worldFileInputStreamFactory.createInputStream()))) {
                worldFile = IOUtils.readAllLines(in);
            }
        }

        final String[] lines;
        // A one-line world file is split on spaces, with double quotes as the grouping character,
        // into the same six values.
        if (worldFile.length == 1) {
            lines = TextUtils.split(worldFile[0], ' ', '\"');
        } else {
            lines = worldFile;
        }
        this.originalPixelWidth = Double.parseDouble(lines[0]);
        this.originalPixelHeight = -Double.parseDouble(lines[3]);

        final double ulx = Double.parseDouble(lines[4]);
        final double uly = Double.parseDouble(lines[5]);
        this.bitMapUpperLeft = geoDatum.createXYZ(ulx, uly, 0.0);
        // Opposite corner: for an upper-left x of 1000, a width of 500 pixels and 2.0 units per
        // pixel, x is 2000; y goes down by height times pixel height.
        final double llx = ulx + (bitMapWidth * originalPixelWidth);
        final double lly = uly - (bitMapHeight * originalPixelHeight);
        this.bitMapLowerRight = geoDatum.createXYZ(llx, lly,0.0);

        // Image center, found as half the extent from the upper-left corner; paint uses it as the
        // preferred anchor.
        final double centerx = ulx+(bitMapWidth*originalPixelWidth / 2.0);
        final double centery = uly-(bitMapHeight*originalPixelHeight / 2.0);
        this.bitMapCenter = geoDatum.createXYZ(centerx,centery,0.0);
    }

    /**
     * Returns the world-file extension for an image extension, or null when none is known.
     */
    public static String getWorldFileExt(String extWithoutDot) {
        if (extWithoutDot.equalsIgnoreCase("tif")) return "tfw";
        if (extWithoutDot.equalsIgnoreCase("gif")) return "gfw";
        if (extWithoutDot.equalsIgnoreCase("png")) return "pgw";
        if (extWithoutDot.equalsIgnoreCase("bmp")) return "bpw";
        if (extWithoutDot.equalsIgnoreCase("pcx")) return "pxw";
        if (extWithoutDot.equalsIgnoreCase("jpg")) return "jgw";
        return null;
    }

    @Override
    public BitmapLayer duplicate() {

        BitmapLayer layer = new BitmapLayer();

        layer.bitmapInputStreamFactory = bitmapInputStreamFactory;
        layer.worldFileInputStreamFactory = worldFileInputStreamFactory;
        layer.bitmapExt = bitmapExt;

        layer.completeBitMap = completeBitMap;
        layer.bitMapCenter = bitMapCenter;
        layer.bitMapWidth = bitMapWidth;
        layer.bitMapHeight = bitMapHeight;
        layer.originalPixelWidth = originalPixelWidth;
        layer.originalPixelHeight = originalPixelHeight;
        layer.bitMapUpperLeft = bitMapUpperLeft;
        layer.bitMapLowerRight = bitMapLowerRight;
        // The stream factories are copied before this call so it does not throw when there is no
        // .file property; it also restores the datum and scale limits.
        layer.setProperties(prefix, properties);
        layer.setVisible(this.isVisible());
        return layer;
    }

    public void paintImmediately(int x, int y, int w, int h) {
    }


    // ================================================== LAYERPAINTER ==================================================


    @Override
    public Icon getIcon() {
        return icon;
    }



    // ================================================== LAYERGROUPLAYER ==================================================



    @Override
    public LayerGroup getGroup() {
        return group;
    }

    @Override
    public void setGroup(LayerGroup group) {
        this.group = group;
    }


    // ================================================== LEGENDLAYER ==================================================


    @Override
    public boolean isVisibleInLegend() {
        return true;
    }


    // ================================================== TO STRING ==================================================


    @Override
    public String toString() {
        return getMarker();
    }


    // ================================================== SELECT ==================================================

    @Override
    public boolean isSelected() {
        // Selection mirrors layer visibility in both directions.
        return isVisible();
    }

    @Override
    public void setSelected(boolean selected) {
        setVisible(selected);
    }

    // ================================================== Resources API ==================================================

    public void initResources(
            final InputStreamFactory bitmapInputStreamFactory,
            final InputStreamFactory worldFileInputStreamFactory,
            final String bitmapExt
    ) {
        // Both factories are required; after this the bitmap and its world file are read only from
        // them, and bitmapExt picks the decoder.
        Arguments.require.notNull(bitmapInputStreamFactory).notNull(worldFileInputStreamFactory);
        this.bitmapInputStreamFactory = bitmapInputStreamFactory;
        this.worldFileInputStreamFactory = worldFileInputStreamFactory;
        this.bitmapExt = bitmapExt;
    }

    @Override
    public boolean isStatic() {
        return true;
    }

    @Override
    public int getTransparency() {
        return Transparency.BITMASK;
    }

    @Override
    public long getMemorySize() {
        // Shallow object size plus an estimate of the decoded pixels: width × height × bits per
        // pixel / 8, with 32 bits assumed when there is no color model.
        long memorySize = clasz.getShallowMemorySize();

        RenderedOp completeBitMap = this.completeBitMap;
        if (completeBitMap != null) {
            final ColorModel cm = completeBitMap.getColorModel();
            final int pixelSize = cm == null ? 32 : cm.getPixelSize();
            // The cast to long comes before the multiplication to avoid int overflow, e.g. 1000 ×
            // 500 pixels at 24 bits is 1,500,000 bytes.
            memorySize += (long) completeBitMap.getWidth() * completeBitMap.getHeight() * pixelSize / 8;
        }
        return memorySize;
    }

}
