/*
 * Turns one bitmap image into a single grid of coverage values for the content handler, using the
 * same fixed parameter and location ids for every file. The time comes from a digit run in the
 * file name, and the grid geometry is either the handler's overruling geometry or one built from
 * the world file that sits beside the image. Each pixel becomes the mean of its red, green and
 * blue channels, or NaN when it is fully transparent. The image, its pixel array and the value
 * array are kept between calls and reused while the image size stays the same. In parse, loadImage
 * must run before loadGeometry because the geometry checks read the loaded image's size.
 */
package nl.ixvodex.fews.system.plugin.dataImport;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nl.ixvodex.util.ColorUtils;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.coverage.RegularGridGeometry;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.io.BinaryParser;
import nl.ixvodex.util.io.LineReader;
import nl.ixvodex.util.io.VirtualInputDir;
import nl.ixvodex.util.io.VirtualInputDirConsumer;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;

import org.jdesktop.swingx.graphics.GraphicsUtilities;

public class GrayscaleImageTimeSeriesParser implements BinaryParser<TimeSeriesContentHandler>, VirtualInputDirConsumer, FileFilter {
	/**
	 * ARGB canvas that each loaded image is drawn onto, so pixels arrive in one known int layout
	 * whatever the source format.
	 */
	private BufferedImage bufferedImage;
	private Graphics2D graphics;
	/**
	 * The raster's own int array, not a copy, so drawing through graphics fills it directly with
	 * one ARGB int per pixel in row-major order.
	 */
	private int[] rgbs;
	private float[] values;

	private VirtualInputDir virtualInputDir;
	private String virtualFileName;
	private TimeSeriesContentHandler contentHandler;
	/**
	 * Passed back into getInstance on each call as the previous instance.
	 */
	private FastDateFormat fileNameDateFormat;

	public GrayscaleImageTimeSeriesParser() {
		bufferedImage = null;
		graphics = null;
		rgbs = null;
		values = null;

		virtualInputDir = null;
		virtualFileName = null;
		contentHandler = null;
	}

	public boolean accept(File file) {
		return getWorldFileExt(FileUtils.getFileExt(file)) != null;
	}

	public void setVirtualInputDir(VirtualInputDir virtualInputDir) {
		this.virtualInputDir = virtualInputDir;
	}

	/**
	 * The header and time rejection checks come before the image is read, so a rejected file is
	 * never decoded.
	 */
	public void parse(BufferedInputStream bis, String virtualFileName, TimeSeriesContentHandler contentHandler) throws Exception {
		this.virtualFileName = virtualFileName;
		this.contentHandler = contentHandler;

		DefaultTimeSeriesHeader header = new DefaultTimeSeriesHeader();
		header.setParameterId("image");
		header.setLocationId("image");
		contentHandler.setNewTimeSeriesHeader(header);
		if (contentHandler.isCurrentTimeSeriesHeaderForAllTimesRejected()) return;

		contentHandler.setTime(getTime(new File(virtualFileName).getName(), contentHandler.getDefaultTimeZone()));
		if (contentHandler.isCurrentTimeSeriesHeaderForCurrentTimeRejected()) return;

		loadImage(bis, virtualFileName);
		contentHandler.setGeometry(loadGeometry());
		contentHandler.setValueResolution(1f);
		contentHandler.setCoverageValues(values);
		contentHandler.applyCurrentFields();
	}

	private Geometry loadGeometry() throws Exception {
		Geometry geometry = contentHandler.getOverrulingGeometry();
		if (geometry == null) geometry = readWorldFile();
		// A geometry read from the world file is built from the image's own size and always passes
		// these checks, so in practice they guard the overruling geometry.
		if (geometry.getCols() != bufferedImage.getWidth()) {
			throw new Exception("Width of image file (" + bufferedImage.getWidth() +
					") differs from number of cols (" + geometry.getCols() + ") in grid required geometry or world file");
		}
		if (geometry.getRows() != bufferedImage.getHeight()) {
			throw new Exception("Height of image file (" + bufferedImage.getHeight() +
					") differs from number of rows (" + geometry.getRows() + ") in grid required geometry or world file");
		}
		return geometry;
	}

	private void loadImage(InputStream is, String virtualFileName) throws Exception {
		if (getJaiFormatId(FileUtils.getFileExt(virtualFileName)) == null) throw new Exception("Unsupported bitmap format " + virtualFileName);
		BufferedImage bufferedImage = GraphicsUtilities.loadCompatibleImage(is);
		checkBuffers(bufferedImage.getWidth(), bufferedImage.getHeight());
		// Resets every pixel to the transparent background first; without this, transparent parts
		// of the new image would keep the previous image's pixels.
		graphics.clearRect(0, 0, bufferedImage.getWidth(), bufferedImage.getHeight());
		graphics.drawImage(bufferedImage, 0, 0, null);
		for (int i = 0; i < values.length; i++) {
			final int rgb = rgbs[i];
			// Example: 0xFF804020 has alpha 255 and gives (128 + 64 + 32) / 3 ≈ 74.67, while any
			// pixel with alpha 0 becomes NaN.
			final int alpha = (rgb >>> 24) & 0xFF;
			if (alpha == 0) values[i] = Float.NaN;
			else values[i] = (((rgb >>> 16) & 0xFF) + ((rgb >>> 8) & 0xFF) + ((rgb >>> 0) & 0xFF)) / 3f;
		}
	}

	private void checkBuffers(int width, int height) {
		// Same size as before means the canvas, its graphics and both arrays are reused rather
		// than reallocated.
		if (bufferedImage != null && bufferedImage.getWidth() == width && bufferedImage.getHeight() == height) return;
		bufferedImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        graphics = bufferedImage.createGraphics();
        graphics.setBackground(ColorUtils.TRANSPARENT_COLOR);
        rgbs =((DataBufferInt)bufferedImage.getRaster().getDataBuffer()).getData();
        values = new float[width * height];
	}

	/**
	 * The world file extension is the image extension's first and last letters plus 'w', for
	 * example "png" gives "pgw". Matching ignores case, and null marks an extension this class
	 * does not accept.
	 */
	public static String getWorldFileExt(String ext) {
		if (ext.equalsIgnoreCase("tif")) return "tfw";
		if (ext.equalsIgnoreCase("gif")) return "gfw";
		if (ext.equalsIgnoreCase("png")) return "pgw";
		if (ext.equalsIgnoreCase("bmp")) return "bpw";
		if (ext.equalsIgnoreCase("pcx")) return "pxw";
		if (ext.equalsIgnoreCase("jpg")) return "jgw";
		return null;
	}

    private static String getJaiFormatId(String ext) {
		if (ext.equalsIgnoreCase("tif")) return "tiff";
		if (ext.equalsIgnoreCase("gif")) return "gif";
		if (ext.equalsIgnoreCase("bmp")) return "bmp";
		if (ext.equalsIgnoreCase("png")) return "png";
		if (ext.equalsIgnoreCase("jpg")) return "jpeg";
		return null;
	}

	private RegularGridGeometry readWorldFile() throws Exception {
		final String fileExt = getWorldFileExt(FileUtils.getFileExt(virtualFileName));
		String fileName = FileUtils.getPathWithOtherExtension(virtualFileName, fileExt);
		if (!virtualInputDir.exists(fileName)) throw new FileNotFoundException("Can not find world file " + fileName);
		String[] s;
		try (final LineReader lr = virtualInputDir.getReader(fileName)) {
			s = IOUtils.readAllLines(lr);
		}

		double cellSizeX = Double.parseDouble(s[0]);
		// World files store the y step as a negative number, so "-10" gives a cellSizeY of 10.
		double cellSizeY = -Double.parseDouble(s[3]);
		double x = Double.parseDouble(s[4]);
		double y = Double.parseDouble(s[5]); //top left
		final GeoDatum geoDatum = contentHandler.getDefaultGeoDatum();
		return RegularGridGeometry.create(geoDatum, geoDatum.createXYZ(x, y, 0), cellSizeX, cellSizeY, bufferedImage.getHeight(), bufferedImage.getWidth());
	}

	/**
	 * The patterns are tried longest first, because a 12-digit run also matches the 10-digit
	 * pattern and would lose its minutes. Example: "rain_201203150930.png" gives 2012-03-15 09:30
	 * in the given zone. A match that fails to parse is not retried with a later pattern.
	 */
	public long getTime(String fileName, TimeZone timeZone) throws Exception {
		try{
			final Pattern pattern = Pattern.compile("\\d{12}");
			Matcher matcher = pattern.matcher(fileName);
			if (matcher.find()) {
				fileNameDateFormat = FastDateFormat.getInstance("yyyyMMddHHmm", timeZone, Locale.US, fileNameDateFormat);
				return fileNameDateFormat.parseToMillis(matcher.group());
			}

			// The dot matches any single character, which may be a letter such as 'T'; it is
			// replaced by '_' so it is matched literally.
			final Pattern pattern2 = Pattern.compile("\\d{8}.\\d{4}");
			matcher = pattern2.matcher(fileName);
			if (matcher.find()) {
				// Example: "20120315T0930" becomes "20120315_0930".
				final String dateTime = matcher.group().substring(0, 8) + '_' + matcher.group().substring(9);
				fileNameDateFormat = FastDateFormat.getInstance("yyyyMMdd_HHmm", timeZone, Locale.US, fileNameDateFormat);
				return fileNameDateFormat.parseToMillis(dateTime);
			}

			final Pattern pattern4 = Pattern.compile("\\d{10}");
			matcher = pattern4.matcher(fileName);
			if (matcher.find()) {
				fileNameDateFormat = FastDateFormat.getInstance("yyyyMMddHH", timeZone, Locale.US, fileNameDateFormat);
				return fileNameDateFormat.parseToMillis(matcher.group());
			}

		} catch (ParseException pe) { //do nothing
		}

		// Reached both when no pattern matches and when a matched run fails to parse.
		throw new Exception("File name should contain date time yyyyMMdd[?]HH[mm] " + fileName);
	}
}
