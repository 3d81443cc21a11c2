/*
 * Static helpers for IPF parsing. They split a record line by trying a comma and then a space as
 * the separator and strip surrounding quotes from each item. They also return the sub-record
 * handler for a file type and find a field by index or by name.
 */
package nl.ixvodex.fews.system.plugin.dataImport;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import nl.ixvodex.util.io.LineReader;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;

public class IPFUtils {

    private static final int READ_AHEAD_LIMIT = 512;
    private final static char[] AVAILABLE_SEPARATORS = new char[] {',',' '};

    public static final int TIME_SERIES_TYPE_ID     = 1;
    public static final int DRILL_INFORMATION_TYPE_ID = 2;
    public static final int SONDERINGEN_TYPE_ID     = 3;

    /**
     * Only the time series type is registered. The drill information and sonderingen ids therefore
     * make getHandler throw.
     */
    private static final Map<Integer, IPFSubRecordHandler> recordHandlers = initRecordHandlersMap();

    private IPFUtils() {}

    private static Map<Integer, IPFSubRecordHandler> initRecordHandlersMap() {
        Map<Integer, IPFSubRecordHandler> map = new HashMap<Integer, IPFSubRecordHandler>();
        map.put(TIME_SERIES_TYPE_ID, new IPFSubTimeSeriesRecordHandler());
        return map;
    }

    static String[] parseRecord(LineReader reader, int numberOfItems) throws IOException {
        int separatorIndex = 0;
        // For example, "1 2 3" with three items expected gives one item when split on commas and
        // fails the count. The reader is reset, and a split on spaces then gives three items.
        while( separatorIndex < AVAILABLE_SEPARATORS.length) {
            char separator = AVAILABLE_SEPARATORS[separatorIndex++];
            // Marking lets the reader return to the start of the line after a failed split, so the
            // next separator can read the same line.
            reader.mark(READ_AHEAD_LIMIT);
            String[] items = tryReadItems(reader, numberOfItems, separator);
            if (items != null)
                return items;
            reader.reset();
        }

        // This is reached only when neither separator produces exactly numberOfItems items.
        throw new IllegalArgumentException("could not get " + numberOfItems + " items from line " + (reader.getLineNumber() + 1) + ": \"" + reader.getCurrentLine() + '"');
    }

    private static String[] tryReadItems(LineReader reader, int numberOfItems, char separator) throws IOException {
        String[] items = reader.readLine(separator);
        // A null result, meaning no line is left, counts as a failed split, just like a wrong item
        // count.
        if (items == null || items.length != numberOfItems)
            return null;
        for( int i = 0; i < numberOfItems; i++) {
            items[i] = fixParsedString(items[i]);
        }
        return items;
    }

    /**
     * Trims the item and then drops at most one leading and one trailing quote, so ` "abc" `
     * becomes abc and a lone `"` becomes an empty string.
     */
    private static String fixParsedString(String s) {
        s = s.trim();
        if (s.startsWith("\""))
            s = s.substring(1);
        if (s.endsWith("\""))
            s = s.substring(0, s.length() - 1);
        return s;
    }

    static IPFSubRecordHandler getHandler(int fileType, TimeSeriesContentHandler contentHandler) {
        final IPFSubRecordHandler recordHandler = recordHandlers.get(fileType);
        if (recordHandler == null)
            throw new IllegalArgumentException("unsupported file type: " + fileType);
        // Each file type has one shared handler instance, so this call replaces the content
        // handler for every caller of that type.
        recordHandler.setContentHandler(contentHandler);
        return recordHandler;
    }

    /**
     * Returns the first field whose index equals id, or null if none does.
     */
    static IPFField getField(IPFField[] fields, int id) {
        for (IPFField field : fields) {
            if (field.index == id)
                return field;
        }
        return null;
    }

    /**
     * Returns the first field whose name matches, ignoring case, or null if none does.
     */
    static IPFField getField(IPFField[] fields, String name) {
        for (IPFField field : fields) {
            if (field.name.equalsIgnoreCase(name))
                return field;
        }
        return null;
    }
}
