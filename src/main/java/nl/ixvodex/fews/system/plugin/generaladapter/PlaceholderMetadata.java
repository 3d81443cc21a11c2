/*
 * Supplies fixed descriptive metadata for a placeholder file that external model software is meant
 * to fill. The title is required and kept as given, while source, summary and history are fixed
 * texts, and institution, references, comment, keywords and all custom attribute maps are returned
 * as null. The creation time is taken once, in the constructor, and reused by both the date and
 * the history text.
 */
package nl.ixvodex.fews.system.plugin.generaladapter;

import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import nl.ixvodex.netcdf.Metadata;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.TimeZoneUtils;

public class PlaceholderMetadata implements Metadata {

    private final String title;
    private final String dateCreated;

    public PlaceholderMetadata(String title) {
        // A null title is rejected at construction, so getTitle never returns null.
        if (title == null) throw new IllegalArgumentException("Title argument should not be null");
        this.title = title;
        // Formatted in GMT with a US locale, so the stamp is the same wherever the run takes
        // place; it records construction time, not the time the file is written.
        dateCreated = FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss z", TimeZoneUtils.GMT, Locale.US, null).format(new Date(System.currentTimeMillis()));
    }

    public String getTitle() {
        return title;
    }

    public String getInstitution() {
        return null;
    }

    public String getSource() {
        return "Placeholder file exported from Delft-FEWS";
    }

    public String getHistory() {
        // Built from the same stored stamp as getDateCreated, so the two always agree.
        return dateCreated + ": placeholder file exported from Delft-FEWS";
    }

    public String getReferences() {
        return null;
    }

    @Override
    public String getComment() {
        return null;
    }

    public String getSummary() {
        return "Placeholder file to be filled by external model software";
    }

    public List<String> getKeywords() {
        return null;
    }

    public String getDateCreated() {
        return dateCreated;
    }

    public Map<String, String> getCustomStringAttributes() {
        return null;
    }

    public Map<String, Integer> getCustomIntegerAttributes() {
        return null;
    }

    public Map<String, Float> getCustomFloatAttributes() {
        return null;
    }

    public Map<String, Boolean> getCustomBooleanAttributes() {
        return null;
    }
}
