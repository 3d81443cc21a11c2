/*
 * Supplies the metadata for a placeholder file that external model software is expected to fill: a
 * required title, fixed source, summary and history texts, and a creation timestamp. The timestamp
 * is formatted once in the constructor, in GMT with US locale, so getHistory and getDateCreated
 * always report the same moment. Institution, references, comment, keywords and all custom
 * attribute maps are returned as null.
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
        if(title == null) {
            throw new IllegalArgumentException("Title argument should not be null");
        }
        this.title = title;
        // Formats the construction time with the pattern "yyyy-MM-dd HH:mm:ss z", so the zone
        // suffix is always GMT.
        dateCreated = FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss z", TimeZoneUtils.GMT, Locale.US, null).format( new Date(System.currentTimeMillis()));
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getInstitution() {
        return null;
    }

    @Override
    public String getSource() {
        return "Placeholder file exported from Delft-FEWS";
    }

    @Override
    public String getHistory() {
        // Prefixes the creation timestamp, so the history line matches getDateCreated exactly.
        return dateCreated + ": placeholder file exported from Delft-FEWS";
    }

    @Override
    public String getReferences() {
        return null;
    }

    @Override
    public String getComment() {
        return null;
    }

    @Override
    public String getSummary() {
        return "Placeholder file to be filled by external model software";
    }

    @Override
    public List<String> getKeywords() {
        return null;
    }

    @Override
    public String getDateCreated() {
        return dateCreated;
    }

    @Override
    public Map<String,String> getCustomStringAttributes() {
        return null;
    }

    @Override
    public Map<String,Integer> getCustomIntegerAttributes() {
        return null;
    }

    @Override
    public Map<String,Float> getCustomFloatAttributes() {
        return null;
    }

    @Override
    public Map<String,Boolean> getCustomBooleanAttributes() {
        return null;
    }
}
