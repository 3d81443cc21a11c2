package nl.ixvodex.util;

/**
 * Takes the configured file name forecast creation date time pattern, e.g. a parser that reads the forecast time from
 * the names of the files it parses.
 */
public interface FileNameForecastCreationDateTimePatternConsumer {
    void setFileNameForecastCreationDateTimePattern(FastDateFormat fileNamePattern);
}
