package nl.ixvodex.fews.pi;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import nl.ixvodex.util.CharArrayUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.io.CharsetProvider;
import nl.ixvodex.util.io.LineReader;
import nl.ixvodex.util.io.TextParser;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class EsriAsciiGridParser implements TextParser<TimeSeriesContentHandler>, FileFilter, CharsetProvider {
    private static final Logger log = LogManager.getLogger();

    private float[] values = Clasz.floats.emptyArray();
    private char[] line = new char[10];
    private long time = 0;
    private char separatorChar = 0;
    private boolean footerLineAllowed = false;

    public EsriAsciiGridParser() {
    }

    public void parse(LineReader lineReader, String fileName, TimeSeriesContentHandler contentHandler) throws Exception {
        lineReader.setCommentLinePrefix('/');
        boolean useGeometryInFile = contentHandler.getOverrulingGeometry() == null;
        StringBuilder missing = new StringBuilder(16);
        Geometry geometry = EsriAsciiGridUtils.parseHeader(lineReader, contentHandler.getDefaultGeoDatum(), missing, useGeometryInFile);
        if (geometry == null) {
            log.warn("Import file " + fileName + " is empty, value will be set to missing");
            contentHandler.setTime(time);
            contentHandler.setCoverageValues((float[]) null);
            contentHandler.applyCurrentFields();
            return;
        }
        contentHandler.setGeometry(geometry);
        String missingString = missing.toString();
        try {
            contentHandler.addMissingValue(TextUtils.parseFloat(missingString));
        } catch (Exception e) {
            // missing value is not a number, it is still matched as text below
        }
        char[] missingArray = missingString.toCharArray();
        contentHandler.setTime(time);
        contentHandler.setTimeSeriesHeader(new DefaultTimeSeriesHeader());
        if (contentHandler.isCurrentTimeSeriesHeaderForCurrentTimeRejected()) return;
        int numberOfCells = geometry.getCols() * geometry.getRows();
        if (numberOfCells == 0) {
            contentHandler.setCoverageValues((float[]) null);
            contentHandler.applyCurrentFields();
            return;
        }
        float[] ascValues = values;
        if (ascValues.length != numberOfCells) {
            ascValues = new float[numberOfCells];
            values = ascValues;
        }
        float minimumValueResolution = Float.POSITIVE_INFINITY;
        int count = 0;
        int len;
        char[] line = this.line;
        char separator = separatorChar;
        // -1: end of file, -2: line does not fit in the buffer
        while ((len = lineReader.readLine(line)) != -1) {
            if (len == -2) {
                line = new char[line.length * 3 / 2];
                this.line = line;
                continue;
            }
            if (separator == 0) separator = CharArrayUtils.indexOf(line, 0, len, '\u0009') != -1 ? '\u0009' : ' ';
            int left = -1;
            if (footerLineAllowed && count == numberOfCells) break;
            for (int i = 0, n = len + 1; i < n; i++)
                if (i == len || line[i] == separator) {
                    int begin = left + 1;
                    int end = i - 1;
                    if (separator != ' ') {
                        //Trim whitespace.
                        while (begin < end && line[begin] == ' ') begin++;
                        while (end > begin && line[end] == ' ') end--;
                    } else if (end < begin) {
                        // two consecutive separators
                        left = i;
                        continue;
                    }

                    if (begin == len) continue; // empty trailing cell, happens when the ascii grid file contains a trailing whitespace
                    if (count >= numberOfCells)
                        throw new IOException("More values in ascii grid file than specified in header (cols * rows) " +
                                count + " > " + geometry.getCols() + " * " + geometry.getRows());
                    float ascValue;
                    int valueLength = end - begin + 1;
                    if (valueLength == 0 || valueLength == missingArray.length && line[begin] == missingArray[0] &&
                            CharArrayUtils.equals(line, begin, valueLength, missingArray, 0, missingArray.length)) {
                        ascValue = Float.NaN;
                    }
                    else {
                        ascValue = (float) TextUtils.parseDouble(line, begin, valueLength, '.');
                        float valueResolution = TextUtils.getValueResolution(line, begin, valueLength, '.');
                        if (valueResolution < minimumValueResolution) minimumValueResolution = valueResolution;
                    }
                    ascValues[count++] = ascValue;
                    left = i;
                }
        }
        if (count < numberOfCells)
            throw new IOException("Less values in ascii grid file than specified in header (cols * rows) " +
                    count + " < " + geometry.getCols() + " * " + geometry.getRows());
        contentHandler.setValueResolution(minimumValueResolution);
        contentHandler.setCoverageValues(ascValues);
        contentHandler.applyCurrentFields();
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setSeparatorChar(char separatorChar) {
        this.separatorChar = separatorChar;
    }

    public void setFooterLineAllowed(boolean footerLineAllowed) {
        this.footerLineAllowed = footerLineAllowed;
    }

    public boolean accept(File file) {
        return !"hdr".equalsIgnoreCase(FileUtils.getFileExt(file));
    }

    @Override
    public Charset getCharset() {
        return StandardCharsets.US_ASCII;
    }
}
