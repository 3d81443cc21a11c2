/*
 * Imports a bitmap image as a single gridded coverage. Each pixel's RGB average becomes a cell
 * value, transparent pixels become NaN, and the time comes from the file name. World files passed
 * to parse are cached by upper-cased name and used up when the matching bitmap arrives; otherwise
 * the world file is read from disk. The image is decoded with JAI and drawn onto a reusable ARGB
 * image whose int raster backs rgbs, then turned into the float buffer and handed to the content
 * handler under a fixed "image" header. The pixel buffers are instance state reused by every parse
 * on one instance.
 */
package nl.ixvodex.fews.system.plugin.dataImport;

import com.sun.media.jai.codec.FileSeekableStream;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.awt.image.renderable.ParameterBlock;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.media.jai.JAI;
import javax.media.jai.RenderedOp;

import nl.ixvodex.util.ColorUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.coverage.RegularGridGeometry;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;
import nl.ixvodex.util.timeseries.TimeSeriesFileParser;

public class GrayscaleImageTimeSeriesParser implements TimeSeriesFileParser {
    private BufferedImage bufferedImage = null;
    private Graphics2D graphics = null;
    /**
     * Live int array behind bufferedImage's raster, so drawing through graphics fills it directly;
     * its length equals the buffer's cell count.
     */
    private int[] rgbs = null;
    private float[] buffer = null;

    /**
     * Entries are removed when read, so each cached world file georeferences at most one bitmap.
     */
    private Map<String, String[]> worldFileLines = new HashMap<String, String[]>();

    public void parse(File file, TimeSeriesContentHandler timeSeriesContentHandler) throws IOException {
        // Any name ending in w or W is stored as a world file and yields no coverage; the cache
        // only helps if the bitmap is parsed afterwards.
        if (TextUtils.endsWithIgnoreCase(file.getName(), "w")) {
            worldFileLines.put(file.getName().toUpperCase(), FileUtils.readAllLines(file));
            return;
        }

        // The time is parsed before decoding, so a badly named file fails without touching the
        // image.
        long time = getTime(file.getName(), timeSeriesContentHandler.getDefaultTimeZone());

        String ext = FileUtils.getFileExt(file);
        String jaiFormatId = getJaiFormatId(ext);
        // A pcx file has a world-file extension but no JAI id, so it is rejected here.
        if (jaiFormatId == null) {
            throw new IOException("Unsupported bitmap format " + file);
        }

        ParameterBlock parameterBlock = new ParameterBlock();
        FileSeekableStream inputStream = new FileSeekableStream(file);
        RegularGridGeometry geometry;
        try {
            parameterBlock.add(inputStream);
            RenderedOp image = JAI.create(jaiFormatId, parameterBlock);
            try {
                String worldFileExt = getWorldFileExt(ext);
                File worldFile = FileUtils.getFileWithOtherExtension(file, worldFileExt);
                // The image height is passed as rows and the width as cols.
                geometry = readWorldFile(worldFile, GeoDatum.WGS_1984, image.getHeight(), image.getWidth());

                checkBuffers(geometry);

                // Clearing to the transparent background leaves alpha 0 wherever the image draws
                // nothing, and those cells later become NaN.
                graphics.clearRect(0, 0, geometry.getCols(), geometry.getRows());
                graphics.drawImage(image.getAsBufferedImage(), 0, 0, null);
            } finally {
                // The decoded image is disposed before its input stream is closed.
                image.dispose();
            }
        } finally {
            inputStream.close();
        }
        // Reads rgbs as filled by drawImage above, so it must run after drawing and before the
        // next parse.
        Coverage coverage = createCoverage(timeSeriesContentHandler, geometry);

        DefaultTimeSeriesHeader header = new DefaultTimeSeriesHeader();
        header.setParameterId("image");
        header.setLocationId("image");

        // flush content handler
        timeSeriesContentHandler.setHeader(header);
        timeSeriesContentHandler.setTime(time);
        timeSeriesContentHandler.putValue(coverage);
    }

    private Coverage createCoverage(TimeSeriesContentHandler timeSeriesContentHandler, RegularGridGeometry geometry) {
        // create coverage from 32 bit rgba bytes
        for (int i = 0; i < buffer.length; i++) {
            int rgb = rgbs[i];
            int a = (rgb >>> 24) & 0xff;
            // Fully transparent pixels carry no value.
            if (a == 0) {
                buffer[i] = Float.NaN;
            } else {
                int r = (rgb >>> 16) & 0xff;
                int g = (rgb >>> 8) & 0xff;
                int b = (rgb >>> 0) & 0xff;
                // Integer division truncates; e.g. r=10, g=10, b=11 gives 31/3 = 10, and r=16,
                // g=32, b=48 gives 32.
                buffer[i] = (float) ((r + g + b) / 3);
            }
        }

        float defaultValueResolution = timeSeriesContentHandler.getDefaultValueResolution();
        // The resolution is clamped to at least 1, e.g. 0.1 becomes 1 and 5 stays 5.
        float valueResolution = defaultValueResolution > 1 ? defaultValueResolution : 1;

        Coverage res = new Coverage(geometry);
        res.putValues(buffer, valueResolution);
        return res;
    }

    private void checkBuffers(RegularGridGeometry geometry) {
        int cols = geometry.getCols();
        int rows = geometry.getRows();

        // The buffers are reused when the grid size is unchanged, so reallocation happens only on
        // a size change.
        if (bufferedImage != null && bufferedImage.getWidth() == cols && bufferedImage.getHeight() == rows) {
            return;
        }

        bufferedImage = new BufferedImage(cols, rows, BufferedImage.TYPE_INT_ARGB);
        graphics = bufferedImage.createGraphics(); // we will redraw the image using this graphics object insted of using the "raw draw" route
        graphics.setBackground(ColorUtils.TRANSPARANT_COLOR); // initially transparant
        DataBufferInt dataBufferInt = (DataBufferInt)bufferedImage.getRaster().getDataBuffer();
        // getData returns the raster's backing array, not a copy.
        rgbs = dataBufferInt.getData();

        buffer = new float[geometry.getCellCount()]; // set the buffer
    }

    /**
     * Case-insensitive lookup; unknown extensions return null.
     */
    public static String getWorldFileExt(String bitMapExt) {
        if (bitMapExt.equalsIgnoreCase("tif")) return "tfw";
        if (bitMapExt.equalsIgnoreCase("gif")) return "gfw";
        if (bitMapExt.equalsIgnoreCase("png")) return "pgw";
        if (bitMapExt.equalsIgnoreCase("bmp")) return "bpw";
        if (bitMapExt.equalsIgnoreCase("pcx")) return "pxw";
        if (bitMapExt.equalsIgnoreCase("jpg")) return "jgw";
        return null;
    }

    private static String getJaiFormatId(String bitmapExt) {
        if (bitmapExt.equalsIgnoreCase("tif")) return "tiff";
        if (bitmapExt.equalsIgnoreCase("gif")) return "gif";
        if (bitmapExt.equalsIgnoreCase("bmp")) return "bmp";
        if (bitmapExt.equalsIgnoreCase("png")) return "png";
        if (bitmapExt.equalsIgnoreCase("jpg")) return "jpeg";
        return null;
    }

    private RegularGridGeometry readWorldFile(File worldFile, GeoDatum geoDatumType, int rows, int cols) throws IOException {
        // A cached copy is consumed if present; otherwise the file is read from disk.
        String[] values = worldFileLines.remove(worldFile.getName().toUpperCase());
        if (values == null)
            values = IOUtils.readAllLines(new BufferedReader(new FileReader(worldFile)));
        // A world file written on one line is split into its six tokens.
        if (values.length == 1)
            values = TextUtils.splitString(values[0]);

        double cellWidth = Double.parseDouble(values[0]);
        // World-file lines are pixel width, two rotation terms, negative pixel height, then the
        // upper-left x and y; the rotation terms are ignored, and negating e.g. -0.01 gives a cell
        // height of 0.01.
        double cellHeight = -Double.parseDouble(values[3]);
        double x = Double.parseDouble(values[4]);
        double y = Double.parseDouble(values[5]);
        GeoPoint bitMapUpperLeft = geoDatumType.createXYZ(x, y, 0);

        return RegularGridGeometry.create(geoDatumType, bitMapUpperLeft, cellWidth, cellHeight, rows, cols);
    }

    public static long getTime(String fileName, TimeZone timeZone) throws IOException {
        // Eight digits, any single character, then four digits; only the first match in the name
        // is used.
        Pattern p = Pattern.compile("\\d{8}.\\d{4}");
		Matcher matcher = p.matcher(fileName);
        boolean successfull = matcher.find();
        if (!successfull)
            throw new IOException("File name should contain date time yyyyMMdd_HHmm " + fileName);
		String dateTimeText = matcher.group();
        // The separator character, which may be a letter such as 'T', is replaced by '_' so it
        // is matched literally.
        dateTimeText = dateTimeText.substring(0, 8) + '_' + dateTimeText.substring(9);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmm");
        // The time zone comes from the content handler's default.
        dateFormat.setTimeZone(timeZone);
		try {
            return dateFormat.parse(dateTimeText).getTime();
        } catch (ParseException e) {
            throw new IOException("File name should contain valid date time yyyyMMdd_HHmm " + fileName);
        }
    }
}
