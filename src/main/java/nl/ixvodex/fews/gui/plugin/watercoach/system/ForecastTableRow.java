package nl.ixvodex.fews.gui.plugin.watercoach.system;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Class implementing a forecast table row
 */

public class ForecastTableRow {

    private String id;
    /**
     * Keyed by column id. Adding the same id again replaces the earlier value.
     */
    private final Map<String, String> content = new HashMap<>();
    private final Map<String, Boolean> isPublished = new HashMap<>();
    private final Map<String, Calendar> publicationTime = new HashMap<>();

    public ForecastTableRow(String id) {
        setId(id);
    }

    /**
     * Set the id
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * Get the value for the Id
     */
    public String getId() {
        return id;
    }

    /**
     * Set the content of an entry in the map
     */
    public void addEntry(String id, String value) {
        content.put(id, value);
    }

    /**
     * Get the value of a certain entry
     */
    public String getContent(String id) {
        return content.get(id);
    }

    /**
     * Get the value of a certain id
     */
    public int getIntegerForecast(String id) {
        // Throws NullPointerException if there is no entry for the id. The parsed float is
        // truncated toward zero, e.g. "3.7" gives 3 and "-2.5" gives -2.
        return Float.valueOf(content.get(id).trim()).intValue();
    }

    /**
     * Set the publication time of a certain id
     */
    public void setForecastPublicationTime(String id, Calendar cal) {
        publicationTime.put(id, cal);
    }

    /**
     * Return the publication time of a certain id
     */
    public Calendar getForecastPublicationTime(String id) {
        return publicationTime.get(id);
    }

    /**
     * Set an entryId in the map to published
     */
    public void setPublished(String id) {
        isPublished.put(id, true);
    }

    /**
     * Set an entryId in the map to unpublished
     */
    public void setUnPublished(String id) {
        isPublished.put(id, false);
    }

    /**
     * Check if an entryId in the map is published
     */
    public boolean isPublished(String id) {
        // An id that was never marked counts as unpublished.
        if (isPublished.get(id) == null) {
            return false;
        }
        return isPublished.get(id);
    }

    /**
     * Check if an entryId is contained in the map
     */
    public boolean hasEntry(String id) {
        return content.containsKey(id);
    }
}
