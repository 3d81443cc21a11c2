/*
 * Draws a georeferenced raster image as a map layer. setProperties configures it; initResources
 * may be called before it so that the image and world file come from resources rather than a file.
 * projectionChanged must supply a projection before paint. The first paint decodes the whole image
 * with JAI and reads its world file, caching the image size, pixel ground size and corner points.
 * Each later paint crops the part that overlaps the view, scales it to the screen's ground
 * resolution and draws it; clones share the decoded image and these cached points.
 */
package nl.ixvodex.libx.openmap;

import com.bbn.openmap.LatLonPoint;
import com.bbn.openmap.Layer;
import com.bbn.openmap.event.ProjectionEvent;
import com.bbn.openmap.proj.Projection;
import com.sun.media.jai.codec.ByteArraySeekableStream;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.AffineTransform;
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

import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.Resource;
import nl.ixvodex.util.Selectable;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoPoint;

import org.apache.log4j.Logger;

public class BitmapLayer extends Layer implements LayerPainter, StaticLayer, Cloneable,
		LegendLayer, Selectable {
	private static final Logger log = Logger.getLogger(BitmapLayer.class);
	private static final ImageIcon ICON = new ImageIcon(LayerPanel.class.getResource("icons/bitmap_layer.gif"));
	private Projection projection = null;
	private String prefix = null;
	private Properties properties = null;
	private GeoDatum geoDatum = null;
	private File bitMapFile = null;
	private int bitMapWidth = 0;
	private int bitMapHeight = 0;
	/**
	 * Ground size of one bitmap pixel in datum X/Y units, taken from the world file; the height is
	 * kept positive.
	 */
	private double originalPixelWidth = 0;
	private double originalPixelHeight = 0;
	private GeoPoint bitMapUpperLeft = null;
	private GeoPoint bitMapLowerRight = null;
	private GeoPoint bitMapCenter = null;
	/**
	 * Ground size of one screen pixel in the same units, recomputed on every paint.
	 */
	private double visibleBitmapPixelWidth = 0;
	private double visibleBitmapPixelHeight = 0;
	private RenderedOp completeBitMap = null;
	/**
	 * Bounds on the inverted projection scale (1/scale), filled by setProperties; the defaults let
	 * every scale through.
	 */
	private double minScale = Double.NEGATIVE_INFINITY;
	private double maxScale = Double.POSITIVE_INFINITY;
	private float scale = 1;
	private LayerGroup group = null;
	private Resource bitmapResource = null;
	private Resource worldFileResource = null;
	private String bitmapExt = null;

	/**
	 * Stores the scale inverted so that paint can compare it directly with minScale and maxScale,
	 * which are inverted the same way.
	 */
	public void projectionChanged(final ProjectionEvent ev) {
		this.projection = ev.getProjection();
		final float invertedScale = this.projection.getScale();
		this.scale = 1 / invertedScale;
	}

	public void paint(final Graphics2D g, final boolean paintFills, final boolean drawLines) {
		// Only the fill pass draws the bitmap.
		if(!paintFills) return;
		final boolean visibleScale = this.minScale <= this.scale && this.scale <= this.maxScale;
		if(!visibleScale) return;
		// Skips drawing when the view is less than 4 pixels wide or high.
		if(this.projection.getWidth() < 4 || this.projection.getHeight() < 4) return;
		// The image and world file are loaded lazily on the first paint. A failure clears the
		// image so the next paint tries again, and it is rethrown rather than logged.
		// readCompleteBitMap must run first because readWorldFile needs bitMapWidth and
		// bitMapHeight.
		if(this.completeBitMap == null) {
			try {
				readCompleteBitMap();
				readWorldFile();
			} catch (final IOException | RuntimeException e) {
				this.completeBitMap = null;
				throw new RuntimeException(e);
			}
		}
		if(this.bitMapUpperLeft == null) { return; }
		calculatePixelWidthAndHeight();
		// Screen pixels per bitmap pixel: a 2-unit bitmap pixel shown where a screen pixel covers
		// 4 units gives 0.5.
		final double xScale = this.originalPixelWidth / this.visibleBitmapPixelWidth;
		final double yScale = this.originalPixelHeight / this.visibleBitmapPixelHeight;
		// The anchor that links bitmap and screen coordinates is the bitmap center when it is on
		// screen, otherwise the view center.
		GeoPoint origin;
		if(isVisible((float) this.bitMapCenter.getLatitude(), (float) this.bitMapCenter.getLongitude())) {
			origin = this.bitMapCenter;
		}
		else {
			final LatLonPoint latLonPoint = this.projection.getCenter();
			origin = this.geoDatum.createLatLongZ(latLonPoint.getLatitude(), latLonPoint.getLongitude(), 0);
		}
		// Bitmap pixel coordinates of the anchor; Y is flipped because datum Y grows upward while
		// bitmap rows grow downward.
		int bitmapOriginX = (int) ((origin.getX() - this.bitMapUpperLeft.getX()) / this.originalPixelWidth);
		int bitmapOriginY = (int) ((this.bitMapUpperLeft.getY() - origin.getY()) / this.originalPixelHeight);
		final Point projectionOrigin = this.projection.forward((float) origin.getLatitude(),
				(float) origin.getLongitude());
		// The visible window in bitmap pixels is found by walking from the anchor to the screen
		// edges and dividing screen distances by the scale.
		int visibleUpperLeftBitmapX = (int) (bitmapOriginX - projectionOrigin.getX() / xScale);
		int visibleUpperLeftBitmapY = (int) (bitmapOriginY - projectionOrigin.getY() / yScale);
		int visibleLowerRightBitmapX = (int) (bitmapOriginX + (this.projection.getWidth() - projectionOrigin.getX())
				/ xScale);
		int visibleLowerRightBitmapY = (int) (bitmapOriginY + (this.projection.getHeight() - projectionOrigin.getY())
				/ yScale);
		// Stops when the window lies wholly outside the bitmap.
		if(visibleUpperLeftBitmapX >= this.bitMapWidth) { return; }
		if(visibleUpperLeftBitmapY >= this.bitMapHeight) { return; }
		if(visibleLowerRightBitmapX < 0) { return; }
		if(visibleLowerRightBitmapY < 0) { return; }
		int upperLeftPixelX = 0;
		// When the window starts left of the bitmap, the drawing is shifted right by that many
		// bitmap pixels times the scale, and the window is clamped to column 0.
		if(visibleUpperLeftBitmapX < 0) {
			upperLeftPixelX = (int) (-visibleUpperLeftBitmapX * xScale);
			visibleUpperLeftBitmapX = 0;
		}
		int upperLeftPixelY = 0;
		if(visibleUpperLeftBitmapY < 0) {
			upperLeftPixelY = (int) (-visibleUpperLeftBitmapY * yScale);
			visibleUpperLeftBitmapY = 0;
		}
		int lowerRightPixelX = this.projection.getWidth();
		if(visibleLowerRightBitmapX >= this.bitMapWidth) {
			lowerRightPixelX = this.projection.getWidth()
					- (int) ((visibleLowerRightBitmapX - this.bitMapWidth) * xScale);
			visibleLowerRightBitmapX = this.bitMapWidth - 1;
		}
		int lowerRightPixelY = this.projection.getHeight();
		if(visibleLowerRightBitmapY >= this.bitMapHeight) {
			lowerRightPixelY = this.projection.getHeight()
					- (int) ((visibleLowerRightBitmapY - this.bitMapHeight) * yScale);
			visibleLowerRightBitmapY = this.bitMapHeight - 1;
		}
		try {
			final ParameterBlock pb = new ParameterBlock();
			pb.addSource(this.completeBitMap);
			pb.add((float) visibleUpperLeftBitmapX);
			pb.add((float) visibleUpperLeftBitmapY);
			// The bounds are inclusive, hence the +1 for the width and height.
			pb.add((float) visibleLowerRightBitmapX - visibleUpperLeftBitmapX + 1);
			pb.add((float) visibleLowerRightBitmapY - visibleUpperLeftBitmapY + 1);
			final RenderedOp croppedImage = JAI.create("crop", pb);
			try {
				final ParameterBlock pb2 = new ParameterBlock();
				pb2.addSource(croppedImage);
				pb2.add((float) xScale);
				pb2.add((float) yScale);
				// The translation cancels the crop offset so that the scaled image starts at 0,0
				// and is then placed by the AffineTransform.
				pb2.add((float) -(visibleUpperLeftBitmapX * xScale));
				pb2.add((float) -(visibleUpperLeftBitmapY * yScale));
				final RenderedOp scaledImage = JAI.create("scale", pb2);
				try {
					g.drawRenderedImage(scaledImage,
							AffineTransform.getTranslateInstance(upperLeftPixelX, upperLeftPixelY));
				} finally {
					scaledImage.dispose();
				}
			} finally {
				croppedImage.dispose();
			}
		} catch (final Exception e) {
			BitmapLayer.log.error(e.getMessage());
		}
	}

	/**
	 * True when the point projects inside the view, with the right and bottom edges excluded.
	 */
	private boolean isVisible(final float lat, final float lon) {
		final Point point = this.projection.forward(lat, lon);
		if(point.getX() < 0) return false;
		if(point.getY() < 0) return false;
		if(point.getX() >= this.projection.getWidth()) return false;
		if(point.getY() >= this.projection.getHeight()) return false;
		return true;
	}

	/**
	 * Measures ground size per screen pixel by inverse-projecting the view center and a point 100
	 * pixels right and down, then dividing the datum X and Y differences by 100.
	 */
	private void calculatePixelWidthAndHeight() {
		final Point point = this.projection.forward(this.projection.getCenter());
		final int x = (int) point.getX();
		final int y = (int) point.getY();
		final LatLonPoint latLonPoint1 = this.projection.inverse(x, y);
		final LatLonPoint latLonPoint2 = this.projection.inverse(x + 100, y + 100);
		final GeoPoint geoPoint1 = this.geoDatum.createLatLongZ(latLonPoint1.getLatitude(), latLonPoint1.getLongitude(),
				0);
		final GeoPoint geoPoint2 = this.geoDatum.createLatLongZ(latLonPoint2.getLatitude(), latLonPoint2.getLongitude(),
				0);
		this.visibleBitmapPixelWidth = Math.abs(geoPoint2.getX() - geoPoint1.getX()) / 100d;
		this.visibleBitmapPixelHeight = Math.abs(geoPoint2.getY() - geoPoint1.getY()) / 100d;
	}

	/**
	 * Reads prefix.file, prefix.geoDatum and the optional prefix.minScale and prefix.maxScale. A
	 * missing file property is accepted only when initResources already set a bitmap resource. The
	 * scale limits are stored inverted, so with minScale 100000 and maxScale 1000 a projection
	 * scale of 50000 gives 1/50000, which lies between 1/100000 and 1/1000 and is shown.
	 */
	public void setProperties(final String prefix, final Properties props) {
		super.setProperties(prefix, props);
		this.prefix = prefix;
		this.properties = props;
		final String fileProperty = props.getProperty(prefix + ".file");
		if(fileProperty == null && this.bitmapResource == null)
			throw new RuntimeException("Can not find openmap property:" + prefix + ".file");
		if(fileProperty != null) {
			this.bitMapFile = new File(fileProperty);
			this.bitmapExt = FileUtils.getFileExt(this.bitMapFile);
		}
		final String geoDatumName = props.getProperty(prefix + ".geoDatum");
		if(geoDatumName == null) { throw new RuntimeException("Can not find openmap property:" + prefix + ".geoDatum"); }
		this.geoDatum = GeoDatum.get(geoDatumName);
		if(this.geoDatum == null) {
			throw new RuntimeException("Can not find " + geoDatumName + " specified by property " + prefix + ".geoDatum");
		}
		final String minScaleText = props.getProperty(prefix + ".minScale", null);
		if(minScaleText != null) {
			this.minScale = 1d / Double.parseDouble(minScaleText);
		}
		final String maxScaleText = props.getProperty(prefix + ".maxScale", null);
		if(maxScaleText != null) {
			this.maxScale = 1d / Double.parseDouble(maxScaleText);
		}
	}

	public File getBitMapFile() {
		return this.bitMapFile;
	}

	/**
	 * Decodes the whole image from memory, reading the bytes either from the resource or from the
	 * file. The JAI codec is chosen from the extension.
	 */
	private void readCompleteBitMap() throws IOException {
		final String jaiFormatId = getJaiFormatId(this.bitmapExt);
		if(jaiFormatId == null) { throw new IOException("Unsupported bitmap format " + this.bitMapFile); }
		final byte[] bytes = this.bitmapResource == null
				? FileUtils.readBytes(this.bitMapFile)
				: this.bitmapResource.getBytes();
		final ParameterBlock parameterBlock = new ParameterBlock();
		parameterBlock.add(new ByteArraySeekableStream(bytes));
		this.completeBitMap = JAI.create(jaiFormatId, parameterBlock);
		this.bitMapWidth = this.completeBitMap.getWidth();
		this.bitMapHeight = this.completeBitMap.getHeight();
	}

	/**
	 * Maps a file extension to the JAI operation name that decodes it; unknown extensions give
	 * null.
	 */
	private static String getJaiFormatId(final String bitmapExt) {
		if(bitmapExt.equalsIgnoreCase("tif")) return "tiff";
		if(bitmapExt.equalsIgnoreCase("gif")) return "gif";
		if(bitmapExt.equalsIgnoreCase("bmp")) return "bmp";
		if(bitmapExt.equalsIgnoreCase("png")) return "png";
		if(bitmapExt.equalsIgnoreCase("jpg")) return "jpeg";
		return null;
	}

	/**
	 * Reads the world file beside the bitmap, or from the world file resource. In the world file
	 * format, value 0 is the pixel width, value 3 the negative pixel height and values 4 and 5 the
	 * X and Y of the upper-left pixel; rotation values 1 and 2 are not used. For example, with 2,
	 * -2, 1000, 5000 and a 100x50 image, the lower right is (1200, 4900) and the center (1100,
	 * 4950).
	 */
	private void readWorldFile() throws IOException {
		String[] values = null;
		if(this.bitmapResource == null) {
			final String bitMapExt = FileUtils.getFileExt(this.bitMapFile);
			final String worldFileExt = getWorldFileExt(bitMapExt);
			// The assert only runs with assertions enabled; with them disabled, an unknown
			// extension gives a null world file extension.
			assert worldFileExt != null;
			final File wordFile = FileUtils.getFileWithOtherExtension(this.bitMapFile, worldFileExt);
			if(!wordFile.exists()) throw new RuntimeException("Can not find:" + wordFile);
			values = FileUtils.readAllLines(wordFile);
		}
		else {
			final InputStream inputStream = this.worldFileResource.createInputStream();
			try {
				final BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
				values = IOUtils.readAllLines(reader);
			} finally {
				// Only the input stream is closed; the reader wraps it and holds nothing else.
				inputStream.close();
			}
		}
		// world file values may also be given space separated on a single line
		if(values.length == 1) values = TextUtils.split(values[0], ' ', '"');
		this.originalPixelWidth = Double.parseDouble(values[0]);
		this.originalPixelHeight = -Double.parseDouble(values[3]);
		final double x = Double.parseDouble(values[4]);
		final double y = Double.parseDouble(values[5]);
		this.bitMapUpperLeft = this.geoDatum.createXYZ(x, y, 0);
		final double x2 = x + this.bitMapWidth * this.originalPixelWidth;
		final double y2 = y - this.bitMapHeight * this.originalPixelHeight;
		this.bitMapLowerRight = this.geoDatum.createXYZ(x2, y2, 0);
		final double x3 = x + this.bitMapWidth * this.originalPixelWidth / 2d;
		final double y3 = y - this.bitMapHeight * this.originalPixelHeight / 2d;
		this.bitMapCenter = this.geoDatum.createXYZ(x3, y3, 0);
	}

	/**
	 * Conventional world file extension for each bitmap extension; unknown extensions give null.
	 */
	public static String getWorldFileExt(final String bitMapExt) {
		if(bitMapExt.equalsIgnoreCase("tif")) return "tfw";
		if(bitMapExt.equalsIgnoreCase("gif")) return "gfw";
		if(bitMapExt.equalsIgnoreCase("png")) return "pgw";
		if(bitMapExt.equalsIgnoreCase("bmp")) return "bpw";
		if(bitMapExt.equalsIgnoreCase("pcx")) return "pxw";
		if(bitMapExt.equalsIgnoreCase("jpg")) return "jgw";
		return null;
	}

	/**
	 * Builds a new layer from the same properties and shares the decoded image and georeference
	 * objects by reference. The projection is not copied, so the clone needs a projectionChanged
	 * call before it paints.
	 */
	public Object clone() throws CloneNotSupportedException {
		final BitmapLayer res = new BitmapLayer();
		res.setProperties(this.prefix, this.properties);
		res.bitmapResource = this.bitmapResource;
		res.worldFileResource = this.worldFileResource;
		res.bitmapExt = this.bitmapExt;
		res.completeBitMap = this.completeBitMap;
		res.bitMapWidth = this.bitMapWidth;
		res.bitMapHeight = this.bitMapHeight;
		res.originalPixelWidth = this.originalPixelWidth;
		res.originalPixelHeight = this.originalPixelHeight;
		res.bitMapUpperLeft = this.bitMapUpperLeft;
		res.bitMapLowerRight = this.bitMapLowerRight;
		res.bitMapCenter = this.bitMapCenter;
		res.setVisible(isVisible());
		return res;
	}

	/**
	 * No-op.
	 */
	public void paintImmediately(final int x, final int y, final int w, final int h) {
	}

	public Icon getIcon() {
		return BitmapLayer.ICON;
	}

	public LayerGroup getGroup() {
		return this.group;
	}

	public void setGroup(final LayerGroup layerGroup) {
		this.group = layerGroup;
	}

	public String toString() {
		return getMarker();
	}

	/**
	 * Selection is the layer's visibility.
	 */
	public boolean isSelected() {
		return isVisible();
	}

	public void setSelected(final boolean selected) {
		setVisible(selected);
	}

	public boolean isStatic() {
		return true;
	}

	/**
	 * Supplies the image and world file as resources. The extension is passed explicitly because a
	 * resource has no file name; call this before setProperties if no prefix.file property is set.
	 */
	public void initResources(final Resource bitmapResource, final Resource worldFileResource, final String bitmapExt) {
		if(bitmapResource == null) throw new IllegalArgumentException("bitmapResource == null");
		if(worldFileResource == null) throw new IllegalArgumentException("worldFileResource == null");
		this.bitmapResource = bitmapResource;
		this.worldFileResource = worldFileResource;
		this.bitmapExt = bitmapExt;
	}
}
