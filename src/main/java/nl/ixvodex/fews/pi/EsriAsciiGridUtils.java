/*
 * Reads, writes and splits ESRI ASCII grid text files, which hold a keyword header (column and row
 * counts, lower-left coordinate, cell size, no-data value) followed by whitespace-separated
 * values. parseHeader calls the keyword readers in a fixed order. Each reader peeks at the next
 * line and consumes it only when its keyword matches. The result is turned into a regular grid
 * geometry anchored at the top-left cell center. split reuses parseHeader, then streams the data
 * lines, counting values per line to find row boundaries, and hands each chunk to
 * writeSubAsciiGrid, which derives the chunk's geometry and writes its header through writeHeader.
 */
package nl.ixvodex.fews.pi;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.CharArrayUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.Transaction;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.coverage.GeometryType;
import nl.ixvodex.util.coverage.RegularGridGeometry;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.io.LineReader;
import nl.ixvodex.util.io.LineWriter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class EsriAsciiGridUtils {
    /**
     * Used only for the debug messages in writeHeader.
     */
    private static final Logger log = LogManager.getLogger();

    /**
     * Not instantiable; every member is static.
     */
    private EsriAsciiGridUtils() {
    }

    /**
     * Selects whether a written header gives the lower-left corner of the bottom-left cell
     * (xllcorner/yllcorner) or that cell's center (xllcenter/yllcenter).
     */
    public static enum FirstCellCoordinate {CENTER, CORNER}

    /**
     * Parses only the header, with coordinate checks on, and returns null for an empty file; the
     * no-data value is read into a scratch builder and dropped.
     */
    public static Geometry readGeometry(File sourceFile, GeoDatum geoDatum) throws Exception {
        try (LineReader lineReader = new LineReader(sourceFile, Charset.defaultCharset())) {
            lineReader.setCommentLinePrefix('/');
            return parseHeader(lineReader, geoDatum, new StringBuilder(16), true);
        }
    }

    /**
     * Cuts the grid into files named <name>_<n>.asc, numbered from 0, each holding whole rows
     * under its own header. A new file starts at the first row boundary where the running size
     * estimate, including the line just read, exceeds chunkSize. Each later file repeats the last
     * overlap rows of the previous one. If anything throws, the files created so far are deleted.
     */
    public static File[] split(File sourceFile, File destinationDirectory,
                               GeoDatum geoDatum,
                               int overlap,
                               long chunkSize) throws Exception {
        ArrayBuilder splits = Clasz.files.newArrayBuilder();
        // Raw text lines of the chunk being built, starting with any overlap lines carried over
        // from the previous chunk.
        List<String> overlapLines = new ArrayList<>();

        String fileNamePrefix = FileUtils.getNameWithoutExt(sourceFile);
        StringBuilder nodataValue = new StringBuilder(16);
        Geometry completeGeometry = null;
        // linesStartIndex is the value index where the current chunk begins; lineStartIndex counts
        // the values read before the current line.
        long linesStartIndex = 0;
        long lineStartIndex = 0;

        int splitId = 0;
        boolean finished = false;
        try (LineReader lineReader = new LineReader(sourceFile, Charset.defaultCharset())) {
            lineReader.setCommentLinePrefix('/');
            completeGeometry = parseHeader(lineReader, geoDatum, nodataValue, true);
            if (completeGeometry == null) {
                return Clasz.files.emptyArray();
            }
            int cols = completeGeometry.getCols();
            int rows = completeGeometry.getRows();
            // Computed in long so that cols * rows cannot overflow int.
            long values = (long) cols * rows;
            if (values == 0) {
                return Clasz.files.emptyArray();
            }
            long chunkByteSize = 0;
            char delimiterChar = 0;

            char[] chars = new char[100];
            for (int lineLength; ; ) {
                lineLength = lineReader.readLine(chars);
                // -2: line does not fit in the buffer
                if (lineLength == -2) {
                    // The next readLine call gets a buffer half again as large, so 100 chars grows
                    // to 150, then 225, until the line fits.
                    chars = new char[chars.length * 3 / 2];
                    continue;
                }
                // -1: end of file
                if (lineLength == -1) {
                    // Too many values is caught line by line below, so only too few values needs
                    // checking at end of file.
                    if (lineStartIndex < values) {
                        throw new IOException("Less values in ascii grid file than specified in header (cols * rows) " +
                                lineStartIndex + " < " + cols + " * " + rows);
                    }
                    break;
                }
                // The delimiter is fixed once from the first data line: tab if that line has any
                // tab, otherwise space.
                if (delimiterChar == 0) {
                    delimiterChar = CharArrayUtils.indexOf(chars, 0, lineLength, '\t') != -1
                            ? '\t' : ' ';
                }
                int elements = countElements(delimiterChar, chars, 0, lineLength);
                long elementsAfterThisLine = lineStartIndex + elements;
                if (elementsAfterThisLine > values) {
                    throw new IOException("More values in ascii grid file than specified in header (cols * rows) " +
                            elementsAfterThisLine + " > " + cols + " * " + rows);
                }

                // The 2 extra bytes per line estimate a CRLF line end; the same accounting is used
                // in copyOverlap.
                chunkByteSize += lineLength + 2;
                // only split at row boundaries
                if (lineStartIndex != 0 && lineStartIndex % cols == 0
                        && chunkByteSize > chunkSize) {

                    File destinationFile = new File(destinationDirectory, fileNamePrefix + "_" + splitId++ + ".asc");
                    splits.add(destinationFile);

                    // Value offsets become rows. For example, cols 4, linesStartIndex 8 and
                    // lineStartIndex 20 give startRow 2 and 3 rows. The current line is not
                    // written here; it opens the next chunk.
                    int startRow = (int) (linesStartIndex / cols);
                    int countRows = (int) ((lineStartIndex - linesStartIndex) / cols);
                    writeSubAsciiGrid(overlapLines, completeGeometry, nodataValue.toString(), startRow, countRows, destinationFile);
                    // The next chunk starts overlap rows before the current line; with overlap 1
                    // and cols 4, lineStartIndex 20 gives 16.
                    linesStartIndex = lineStartIndex - overlap * cols;
                    // Converts overlap rows to text lines using this line's value count, so it
                    // relies on every line holding the same number of values. With cols 8, 4
                    // values per line and overlap 1, that is 2 lines.
                    int overlapLineCount = overlap * cols / elements;
                    List<String> newOverlapLines = new ArrayList<>();
                    // The size estimate restarts from the copied overlap lines, and the current
                    // line is added next.
                    chunkByteSize = copyOverlap(overlapLines, newOverlapLines, overlapLineCount);
                    newOverlapLines.add(new String(chars, 0, lineLength));
                    chunkByteSize += (lineLength + 2);
                    overlapLines = newOverlapLines;

                } else {
                    overlapLines.add(new String(chars, 0, lineLength));
                }
                lineStartIndex += elements;
            }

            finished = true;
        } finally {
            // finished is set only when the loop ends normally, so any exception removes the
            // partial output.
            if (!finished) {
                FileUtils.deleteIfExists((File[]) splits.build());
            }
        }
        // The pending lines form the last chunk; at this point lineStartIndex equals the total
        // value count.
        if (overlapLines.isEmpty()) {
            return (File[]) splits.build();
        }

        File destinationFile = new File(destinationDirectory, fileNamePrefix + "_" + splitId + ".asc");
        splits.add(destinationFile);

        int startRow = (int) (linesStartIndex / completeGeometry.getCols());
        int countRows = (int) ((lineStartIndex - linesStartIndex) / completeGeometry.getCols());
        writeSubAsciiGrid(overlapLines, completeGeometry, nodataValue.toString(), startRow, countRows, destinationFile);
        return (File[]) splits.build();
    }

    /**
     * Appends the last overlapLineCount lines of overlapLines to newOverlapLines and returns their
     * size estimate, counting line length plus 2 for each line.
     */
    private static long copyOverlap(List<String> overlapLines, List<String> newOverlapLines, int overlapLineCount) {
        long length = 0;
        for (int i = overlapLines.size() - overlapLineCount, size = overlapLines.size(); i < size; i++) {
            String line = overlapLines.get(i);
            newOverlapLines.add(line);
            length += line.length() + 2;
        }
        return length;
    }

    /**
     * Counts the values on one line by scanning delimiters. With a space delimiter, runs of spaces
     * and leading or trailing spaces add nothing, so "1  2 3" counts 3 and " 1 2 " counts 2.
     */
    private static int countElements(char delimiterChar, char[] chars, int startIndex, int lineLength) {
        int prevSeparatorIndex = -1;
        int count = 0;
        // The bound includes index lineLength, which acts as a virtual delimiter that closes the
        // last token.
        for (int i = startIndex, end = startIndex + lineLength + 1; i < end; i++) {
            if (chars[i] != delimiterChar && i != lineLength) {
                continue;
            }
            int start = prevSeparatorIndex + 1;
            int end2 = i - 1;

            // For tab-separated lines, spaces around a field are trimmed. An empty field between
            // two tabs still counts.
            if (delimiterChar != ' ') {
                while (start < end2 && chars[start] == ' ') {
                    start++;
                }
                while (end2 > start && chars[end2] == ' ') {
                    end2--;
                }
            } else if (end2 < start) {
                prevSeparatorIndex = i;
                continue;
            }

            // A token starting at lineLength lies after a trailing delimiter, so it is not a
            // value.
            if (start != lineLength) {
                count++;
                prevSeparatorIndex = i;
            }
        }
        return count;
    }

    /**
     * Writes one chunk file: a header for the row range startRow to startRow + countRows, always
     * with center coordinates and the source no-data text, then the lines verbatim. commit is the
     * last step, so it is reached only after every line was written.
     */
    private static void writeSubAsciiGrid(List<String> overlapLines, Geometry completeGeometry, String nodataValue, int startRow, int countRows, File destinationFile) throws Exception {
        try (Transaction transaction = new Transaction();
             LineWriter lineWriter = new LineWriter(destinationFile, Charset.defaultCharset(), transaction)) {
            Geometry geometry = getSubGeometry(completeGeometry, startRow, countRows);
            EsriAsciiGridUtils.writeHeader(lineWriter, geometry, FirstCellCoordinate.CENTER, nodataValue);
            for (int i = 0, size = overlapLines.size(); i < size; i++) {
                String line = overlapLines.get(i);
                lineWriter.writeLine(line);
            }

            transaction.commit();
        }
    }

    /**
     * Keeps the cell size and column count and moves the origin down by startRow cell heights from
     * the first cell. For example, a first-cell Y of 100, cell height 10 and startRow 3 give 70.
     */
    private static Geometry getSubGeometry(Geometry completeGeometry, int startRow, int countRows) {
        GeoDatum geoDatum = completeGeometry.getGeoDatum();
        return RegularGridGeometry.create(
                geoDatum,
                geoDatum.createXYZ(completeGeometry.getX(0), completeGeometry.getY(0) - startRow * completeGeometry.getCellHeight(), completeGeometry.getZ(0)),
                completeGeometry.getCellWidth(),
                completeGeometry.getCellHeight(),
                countRows,
                completeGeometry.getCols());
    }

    /**
     * Returns null for an empty stream. Otherwise the header keywords must appear in the order
     * read here, because each reader examines only the next line. An absent optional keyword
     * leaves the stream where it was, so when both XLLCENTER and XLLCORNER are given, XLLCENTER
     * must come first.
     */
    public static Geometry parseHeader(LineReader reader, GeoDatum geoDatum, StringBuilder nodataValue, boolean checkLegalCoordinates) throws Exception {
        // A one-char peek with mark and reset detects an empty stream without consuming anything.
        reader.mark(1);
        if (reader.read() == -1) {
            return null;
        }
        reader.reset();
        int cols = readPositiveInt(reader, "NCOLS");
        int rows = readPositiveInt(reader, "NROWS");
        double xllCenter;
        double xllCorner;
        double yllCenter;
        double yllCorner;
        xllCenter = readDouble(reader, "XLLCENTER", Double.NaN);
        xllCorner = readDouble(reader, "XLLCORNER", Double.NaN);
        if (Double.isNaN(xllCenter) && Double.isNaN(xllCorner)) {
            throw new Exception("Expected XLLCENTER or XLLCORNER");
        }
        yllCenter = readDouble(reader, "YLLCENTER", Double.NaN);
        yllCorner = readDouble(reader, "YLLCORNER", Double.NaN);
        if (Double.isNaN(yllCenter) && Double.isNaN(yllCorner)) {
            throw new Exception("Expected YLLCENTER or YLLCORNER");
        }
        double cellsize = readDouble(reader, "CELLSIZE");
        // nodataValue is an output parameter, cleared and then filled; the text is "-9999" when
        // the keyword is absent.
        nodataValue.setLength(0);
        nodataValue.append(readString(reader, "NODATA_VALUE", "-9999"));

        if (rows == 0 || cols == 0) {
            return null;
        }
        // A corner coordinate is turned into a cell center by adding half a cell; yllcorner 0 with
        // cellsize 10 gives 5.
        if (Double.isNaN(xllCenter)) {
            xllCenter = xllCorner + cellsize / 2;
        }
        if (Double.isNaN(yllCenter)) {
            yllCenter = yllCorner + cellsize / 2;
        }
        // upLeft is the center of the top-left cell; yllcenter 5, 5 rows and cellsize 10 give 45.
        GeoPoint upLeft = geoDatum.createXYZ(xllCenter, yllCenter + (rows - 1) * cellsize, 0);

        // With coordinate checks on, the top-left point must map to a latitude strictly inside ±90
        // for meter-based datums and a longitude within ±181 for the WGS 1984 datums, and it must
        // have XY available.
        if (checkLegalCoordinates && geoDatum.isUsingMeters() && (upLeft.getLatitude() <= -90 || upLeft.getLatitude() >= 90)) {
            throw new Exception("Coordinates specified in ascii grid file are not valid for " + geoDatum + "\n" + reader);
        }
        if (checkLegalCoordinates && (geoDatum == GeoDatum.WGS_1984 || geoDatum == GeoDatum.WGS_1984_RADIANS)
                && (upLeft.getLongitude() < -181 || upLeft.getLongitude() > 181)) {
            throw new Exception("Coordinates specified in ascii grid file are not valid for " + geoDatum + "\n" + reader);
        }
        if (checkLegalCoordinates && !upLeft.isXYAvailable()) {
            throw new Exception("Coordinates specified in ascii grid file are not valid for " + geoDatum + "\n" + reader);
        }
        return RegularGridGeometry.create(geoDatum, upLeft, cellsize, cellsize, rows, cols);
    }

    /**
     * Reads one header line of the form "<keyword><space or tab><value>". Leading spaces and tabs
     * are skipped, comment lines are consumed, and the keyword is matched case-insensitively. When
     * the next line holds another keyword, the stream is reset and defaultValue is returned.
     */
    private static String readString(LineReader reader, String keyword, String defaultValue) throws Exception {
        char commentCharPrefix = reader.getCommentLinePrefix();
        // The reader's own comment handling is switched off so raw characters come back, and the
        // saved prefix is handled here instead.
        reader.setCommentLinePrefix((char) 0);

        // Despite its name, this counts leading whitespace characters on the current line, not
        // lines.
        int linesToSkip = 0;
        char[] chars = new char[keyword.length() + 1];
        int count;
        while (true) {
            // The mark spans the skipped characters plus the probe, so reset always returns to the
            // start of the current line.
            reader.mark(chars.length + linesToSkip);
            int skipCount = IOUtils.trySkipFully(reader, linesToSkip);
            assert skipCount == linesToSkip;
            count = IOUtils.tryReadFully(reader, chars, 0, chars.length);
            // On a comment line, reset followed by readLine drops the whole line, including
            // leading whitespace, and the probe restarts on the next line.
            if (count > 0 && chars[0] == commentCharPrefix) {
                reader.reset();
                reader.readLine();
                linesToSkip = 0;
                continue;
            }
            // With leading whitespace, the probe is retried after it. For keyword NROWS and the
            // line "   NROWS 12", the first probe "   NRO" gives 3, and the second reads "NROWS ".
            int whiteSpaceLength = countWhiteSpace(chars, count);
            if (whiteSpaceLength > 0) {
                linesToSkip += whiteSpaceLength;
                reader.reset();
            } else {
                break;
            }
        }

        // A match needs exactly the keyword followed by a space or tab. Anything else resets to
        // the line start, so "NCOLSX" does not match NCOLS.
        if (count != keyword.length() + 1
                || !keyword.equalsIgnoreCase(new String(chars, 0, keyword.length()))
                || chars[keyword.length()] != '\t' && chars[keyword.length()] != ' ') {
            reader.reset();
            reader.setCommentLinePrefix(commentCharPrefix);
            return defaultValue;
        }

        // After a match the reader sits just past the separator, so the rest of the line, trimmed,
        // is the value.
        String line = reader.readLine();
        if (line == null) {
            return defaultValue;
        }
        reader.setCommentLinePrefix(commentCharPrefix);

        return line.trim();
    }

    /**
     * Returns the number of leading whitespace characters before the first non-whitespace
     * character. It returns 0 when the range is empty or all whitespace, and also when a CR or LF
     * comes first, so a blank line ends the search in readString rather than being skipped.
     */
    private static int countWhiteSpace(char[] chars, int length) {
        for (int i = 0; i < length; i++) {
            char c = chars[i];
            if (c == '\r')
                return i;
            if (c == '\n')
                return i;
            if (!Character.isWhitespace(c))
                return i;
        }
        return 0;
    }

    /**
     * Required variant: an absent keyword raises an exception instead of giving a default.
     */
    public static String readString(LineReader reader, String keyword) throws Exception {
        String value = readString(reader, keyword, null);
        if (value != null)
            return value;
        throw new Exception("Expected header element " + keyword);
    }

    /**
     * Zero, negative and non-numeric values are all rejected, so a header declaring an empty grid
     * fails here.
     */
    public static int readPositiveInt(LineReader reader, String keyword) throws Exception {
        String value = readString(reader, keyword);
        try {
            int i = TextUtils.parseInt(value);
            if (i > 0)
                return i;
        } catch (NumberFormatException e) {
            throw new Exception("Expected integer instead of " + value + "for header element " + keyword);
        }
        throw new Exception("Expected positive integer instead of " + value + "for header element " + keyword);
    }

    public static double readDouble(LineReader reader, String keyword) throws Exception {
        String stringValue = readString(reader, keyword);
        try {
            return TextUtils.parseDouble(stringValue);
        } catch (NumberFormatException e) {
            throw new Exception("Expected number instead of " + stringValue + "for header element " + keyword);
        }
    }

    /**
     * An absent keyword yields defaultValue, but a value that is present and not a number still
     * throws.
     */
    public static double readDouble(LineReader reader, String keyword, double defaultValue) throws Exception {
        String stringValue = readString(reader, keyword, null);
        if (stringValue == null) {
            return defaultValue;
        }
        try {
            return TextUtils.parseDouble(stringValue);
        } catch (NumberFormatException e) {
            throw new Exception("Expected number instead of " + stringValue + "for header element " + keyword);
        }
    }

    /**
     * With dxDySupported, a regular grid whose cells are not square gets dx and dy header lines
     * (cell width and height) instead of the dummy cell size; otherwise as writeHeader below.
     */
    public static void writeHeader(LineWriter lineWriter, Geometry geometry, FirstCellCoordinate firstCellCoordinate,
                                   String noDataValue, boolean dxDySupported) throws Exception {
        // Cells count as square when width and height differ by less than 0.05 percent; 10 by
        // 10.004 gives 0.0004 and falls back to the plain header.
        if (!dxDySupported || geometry == null || !geometry.getType().isRegularGrid()
                || Math.abs(1 - geometry.getCellWidth() / geometry.getCellHeight()) < 0.0005) {
            writeHeader(lineWriter, geometry, firstCellCoordinate, noDataValue);
            return;
        }
        double dx = geometry.getCellWidth();
        double dy = geometry.getCellHeight();
        lineWriter.writeLine("ncols " + geometry.getCols());
        lineWriter.writeLine("nrows " + geometry.getRows());
        // Column 0 of the last row is the bottom-left cell, whose center the xll/yll lines
        // describe.
        int index = geometry.indexOfColRow(0, geometry.getRows() - 1);
        double xllCenter = geometry.getX(index);
        double yllCenter = geometry.getY(index);
        // The corner lies half a cell before the center on each axis; a center X of 105 with dx 10
        // gives 100.
        if (firstCellCoordinate == FirstCellCoordinate.CORNER) {
            lineWriter.writeLine("xllcorner " + (xllCenter - 0.5 * dx));
            lineWriter.writeLine("yllcorner " + (yllCenter - 0.5 * dy));
        } else {
            lineWriter.writeLine("xllcenter " + xllCenter);
            lineWriter.writeLine("yllcenter " + yllCenter);
        }
        lineWriter.writeLine("dx " + dx);
        lineWriter.writeLine("dy " + dy);
        lineWriter.writeLine("NODATA_value " + noDataValue);
    }

    /**
     * Writes the six header lines for a geometry. Square regular grids get their real cell size,
     * and other geometries get the dummy cell size 0.999, which is allowed only with center
     * coordinates.
     */
    public static void writeHeader(LineWriter lineWriter,
                                   Geometry geometry,
                                   FirstCellCoordinate firstCellCoordinate,
                                   String noDataValue) throws Exception {
        // A null geometry yields a zero-size header with the dummy cell size.
        if (geometry == null) {
            lineWriter.writeLine("ncols 0");
            lineWriter.writeLine("nrows 0");
            if (firstCellCoordinate == FirstCellCoordinate.CORNER) {
                lineWriter.writeLine("xllcorner 0");
                lineWriter.writeLine("yllcorner 0");
            } else {
                lineWriter.writeLine("xllcenter 0");
                lineWriter.writeLine("yllcenter 0");
            }
            lineWriter.writeLine("cellsize 0.999");
            lineWriter.writeLine("NODATA_value " + noDataValue);
            return;
        }

        double cellSize;
        if (geometry.getType().isRegularGrid()
                && Math.abs(1 - geometry.getCellWidth() / geometry.getCellHeight()) < 0.0005) {
            // Width and height agree within the 0.05 percent tolerance, and their mean is written.
            cellSize = (geometry.getCellWidth() + geometry.getCellHeight()) / 2;
        } else if (firstCellCoordinate == FirstCellCoordinate.CORNER) {
            // Without one true cell size the corner cannot be derived from the cell center.
            throw new Exception("Not a grid with square cells,  type CORNER cannot be used as first cell coordinate");
        } else {
            if (geometry.getType().isRegularGrid()) {
                if (log.isDebugEnabled())
                    log.debug("Not a grid with square cells, 0.999 used as dummy cell size. cell size=" + geometry.getCellWidth() + "x" + geometry.getCellHeight());
            } else {
                log.debug("Not a grid with square cells, 0.999 used as dummy cell size");
            }
            cellSize = 0.999;
        }

        // A geometry that is not a grid is written as a single column with one row per point, and
        // its first point is used as the lower-left cell.
        int ncols = geometry.getType().isGrid() ? geometry.getCols() : 1;
        lineWriter.writeLine("ncols " + ncols);
        int nrows = geometry.getType().isGrid() ? geometry.getRows() : geometry.size();
        lineWriter.writeLine("nrows " + nrows);

        int index = geometry.getType().isGrid() ? geometry.indexOfColRow(0, geometry.getRows() - 1) : 0;
        // A non-georeferenced grid has no coordinates, so 0.0 is written in their place.
        boolean containsCoordinates = geometry.getType() != GeometryType.NON_GEO_REFERENCED_GRID_GEOMETRY;
        double xllCenter = containsCoordinates ? geometry.getX(index) : Double.NaN;
        double yllCenter = containsCoordinates ? geometry.getY(index) : Double.NaN;

        if (firstCellCoordinate == FirstCellCoordinate.CORNER) {
            lineWriter.writeLine("xllcorner " + (Double.isNaN(xllCenter) ? 0.0 : xllCenter - 0.5 * cellSize));
            lineWriter.writeLine("yllcorner " + (Double.isNaN(yllCenter) ? 0.0 : yllCenter - 0.5 * cellSize));
        } else {
            lineWriter.writeLine("xllcenter " + (Double.isNaN(xllCenter) ? 0.0 : xllCenter));
            lineWriter.writeLine("yllcenter " + (Double.isNaN(yllCenter) ? 0.0 : yllCenter));
        }
        lineWriter.writeLine("cellsize " + cellSize);
        lineWriter.writeLine("NODATA_value " + noDataValue);
    }

}
