/*
 * Holds one event record: a time, a forecast location with its value, support locations with their
 * values, a travel time, tags and an active flag, plus a shared NONE placeholder. Identity rests
 * on event id, time, forecast location and travel time. hashCode hashes exactly those, and equals
 * compares the hash first, then those fields. compareTo orders by time alone, so two unequal items
 * can compare as 0. Text output uses a GMT date format, which setDateFormat can replace, and a
 * two-decimal number format.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.regression;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.None;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;

public final class EventItem implements Comparable, None {
    private final TravelTimeFormat travelTimeFormat = new TravelTimeFormat();

    public static final String NO_TAGS = "<no tags>";
    private final long myDate;
    private final String myForecastLocation;
    private final String myComment;
    private final long myTravelTime;
    private final String myEventId;
    private final String[] mySupportLocations;
    private final float[] mySupportValues;
    private final float myForecastValue;
    private final String[] myTags;
    /**
     * Cached hash code. Zero or a negative value means it is not cached, so hashCode recomputes
     * it.
     */
    private int result;

    private FastDateFormat dateFormat = FastDateFormat.getInstance("yyyy-MM-dd HH:mm", TimeZoneUtils.GMT,
            Locale.US, null);
    private DecimalFormat numberInstance = new DecimalFormat("#.00");

    /**
     * Placeholder built by the private constructor; isNone recognizes it by identity.
     */
    public static final EventItem NONE = new EventItem();
    private final boolean active;

    /**
     * Create a none EventItem object
     */
    private EventItem() {
        // The placeholder's time is taken when the class is initialized, so it is not a fixed
        // constant. Its travel time is Long.MIN_VALUE.
        myDate = System.currentTimeMillis();
        myForecastLocation = "<none>";
        myTravelTime = Long.MIN_VALUE;
        myEventId = "<none>";
        mySupportLocations = new String[]{"<none>"};
        myForecastValue = 0.0f;
        mySupportValues = new float[]{0.0f};
        myComment = "";
        active = true;
        myTags = Clasz.strings.emptyArray();
    }

    /**
     * Only forecastLocation and supportLocations are null-checked, and a null comment becomes an
     * empty string. The arrays are kept as passed in, not copied, so later changes by the caller
     * show through the getters. A null supportValues fails only later, in getMySupportValues or
     * toString.
     */
    public EventItem(final long date,
                     final String eventId,
                     final String forecastLocation,
                     final String[] supportLocations,
                     final long travelTime,
                     final float forecastValue,
                     final float[] supportValues,
                     final String comment,
                     final boolean active,
                     final String[] tags) {
        if (forecastLocation == null) {
            throw new NullPointerException("Argument myForecastLocation missing");
        }

        if (supportLocations == null) {
            throw new NullPointerException("Argument mySupportLocations missing");
        }

        myDate = date;
        myForecastLocation = forecastLocation;
        myTravelTime = travelTime;
        myEventId = eventId;
        mySupportLocations = supportLocations;
        myForecastValue = forecastValue;
        mySupportValues = supportValues;
        if (comment == null) {
            myComment = "";
        } else {
            myComment = comment;
        }
        this.active = active;
        myTags = tags;
    }

    public String getMyTimeText() {
        return dateFormat.format(myDate);
    }

    public long getMyTimeMillis() {
        return myDate;
    }

    public String getMyForecastLocation() {
        return myForecastLocation;
    }

    public String getMyComment() {
        return myComment;
    }

    public String getMyTravelTimeText() {
        StringBuffer buffer = new StringBuffer();
        // TravelTimeFormat decides the text, and an empty result is turned into null so toString
        // can skip it.
        String s = travelTimeFormat.format(myTravelTime, buffer, null).toString();
        if (s.length() == 0) {
            return null;
        }
        return s;
    }

    public long getMyTravelTime() {
        return myTravelTime;
    }

    public String getMyEventId() {
        return myEventId;
    }

    public Float[] getMySupportValues() {
        // Boxes the values into a fresh Float array, unlike getMySupportLocations and getMyTags,
        // which return the stored arrays themselves.
        final Float[] supportValues = new Float[mySupportValues.length];
        for (int i = 0; i < mySupportValues.length; i++) {
            supportValues[i] = mySupportValues[i];
        }
        return supportValues;
    }

    public Float getMyForecastValue() {
        return myForecastValue;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null) {
            return false;
        }
        // Unequal hash codes end the check early, and the exact class test follows, so objects of
        // other types never match.
        if (hashCode() != object.hashCode()) {
            return false;
        }
        if (EventItem.class != object.getClass()) {
            return false;
        }
        return equals((EventItem) object);
    }

    /**
     * Support locations and values, comment, active flag and tags are not compared, so items
     * differing only there are equal.
     */
    public boolean equals(EventItem eventItem) {
        if (this == eventItem) {
            return true;
        }
        if (eventItem == null) {
            return false;
        }

        if (hashCode() != eventItem.hashCode()) {
            return false;
        }

        if (!TextUtils.equals(myEventId, eventItem.myEventId)) {
            return false;
        }

        if (myDate != eventItem.myDate) {
            return false;
        }

        if (!TextUtils.equals(myForecastLocation, eventItem.myForecastLocation)) {
            return false;
        }

        if (myTravelTime != eventItem.myTravelTime) {
            return false;
        }

        return true;
    }

    public String[] getMySupportLocations() {
        return mySupportLocations;
    }

    public String getMySupportLocationsText() {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < mySupportLocations.length; i++) {
            builder.append(mySupportLocations[i]);
            // No separator is added after the last entry: {A, B} gives "A, B", and an empty array
            // gives an empty string.
            if (i < mySupportLocations.length - 1) {
                builder.append(", ");
            }
        }
        return builder.toString();
    }

    @Override
    public int hashCode() {
        // A computed hash of 0 or below is never cached, so such items recompute it on every call.
        // For example, date 0, travel time 0, an empty location and a null id give 0.
        if (result > 0) {
            return result;
        }
        // Each long is folded to an int by XOR with its upper 32 bits, and the parts are combined
        // with the multiplier 29 in a fixed order.
        result = (int) (myDate ^ (myDate >>> 32));
        result = 29 * result + ((myForecastLocation != null) ? myForecastLocation.hashCode() : 0);
        result = 29 * result + (int) (myTravelTime ^ (myTravelTime >>> 32));
        result = 29 * result + ((myEventId != null) ? myEventId.hashCode() : 0);
        return result;
    }

    /**
     * Only use the pattern of the given date format but always use GMT time zone and Locale.US.
     *
     * @param dataFormat used for the output datetime format.
     */
    public void setDateFormat(final SimpleDateFormat dataFormat) {
        if (dataFormat == null) {
            throw new NullPointerException("Argument dataFormat missing");
        }
        dateFormat = FastDateFormat.getInstance(dataFormat.toPattern(), TimeZoneUtils.GMT, Locale.US, null);
    }

    @Override
    public String toString() {
        StringBuilder string = new StringBuilder();
        string.append(getMyTimeText());
        string.append(", ");
        // The "#.00" format always writes two decimals but drops a leading zero, so 3.5 prints as
        // 3.50 and 0.25 as .25.
        string.append(numberInstance.format(getMyForecastValue()));
        string.append(", ");
        final Float[] supportValues = getMySupportValues();
        for (int i = 0; i < supportValues.length; i++) {
            // Every support value, including the last, is followed by ", ", so the travel time
            // text, when present, comes right after it.
            string.append(numberInstance.format(supportValues[i]));
            string.append(", ");
        }
        final String eventTravelTime = getMyTravelTimeText();
        if (eventTravelTime != null) {
            string.append(eventTravelTime);
        }
        return string.toString();
    }

    @Override
    public int compareTo(Object o) {
        // A null or non-EventItem argument returns -1, so this item sorts before it.
        if (o == null) {
            return -1;
        }
        if (o instanceof EventItem) {
            final EventItem eventItem = (EventItem) o;
            // Items are ordered only by time in milliseconds, earlier first.
            if (getMyTimeMillis() > eventItem.getMyTimeMillis()) {
                return 1;
            } else if (getMyTimeMillis() == eventItem.getMyTimeMillis()) {
                return 0;
            } else if (getMyTimeMillis() < eventItem.getMyTimeMillis()) {
                return -1;
            }
        }
        return -1;
    }

    public boolean isActive() {
        return active;
    }

    public String[] getMyTags() {
        return myTags;
    }

    public boolean isNone() {
        return this == NONE;
    }
}
