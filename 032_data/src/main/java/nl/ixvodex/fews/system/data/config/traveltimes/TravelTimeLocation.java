/*
 * Holds an immutable travel-time location read from the Castor configuration type: an id, a
 * display name and an optional parameter id, plus a shared NONE placeholder. Instances come only
 * from createFromCastor, for one item or a whole array, which passes the values to the private
 * constructor. A single static flag, set through setLocationIdVisible, switches getName and
 * toString between id and name for every instance at once. Display text and the ordering from
 * compareTo therefore depend on that global setting. Equality compares id, name and parameter id
 * after a quick hash check.
 */
package nl.ixvodex.fews.system.data.config.traveltimes;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

import nl.ixvodex.fews.castor.TravelTimeLocationComplexType;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.None;
import nl.ixvodex.util.NoneConstructor;
import nl.ixvodex.util.ReferencesOtherNones;
import nl.ixvodex.util.TextUtils;

@Immutable
public final  class TravelTimeLocation implements Comparable<TravelTimeLocation>, None {

    public static final Clasz<TravelTimeLocation> clasz = Clasz.get(TravelTimeLocation.class);
    public static final TravelTimeLocation NONE = new TravelTimeLocation();

    /**
     * Shared by all instances, so changing it alters the display text and compareTo order of
     * locations that already exist.
     */
    private static boolean locationIdVisible = false;

    private final String id;
    private final String name;

    @Nullable
    private final String parameterId;

    @NoneConstructor(ReferencesOtherNones.NO)
    private TravelTimeLocation() {
        id = "none";
        name = "none";
        parameterId = "none";
    }

    public static TravelTimeLocation createFromCastor(TravelTimeLocationComplexType locationType) {
        Arguments.require.notNull(locationType);
        String locationId = TextUtils.intern(locationType.getId());
        String locationName = TextUtils.intern(locationType.getName(), locationId);
        return new TravelTimeLocation(locationId, locationName, locationType.getParameterId());
    }

    /**
     * Converts item by item into an array of the same length and order; each item goes through the
     * single-item overload and its notNull check.
     */
    public static TravelTimeLocation[] createFromCastor(TravelTimeLocationComplexType[] locationTypes) {
        Arguments.require.notNull(locationTypes);

        TravelTimeLocation[] locations = new TravelTimeLocation[locationTypes.length];
        for (int i = 0; i < locationTypes.length; i++)
            locations[i] = createFromCastor(locationTypes[i]);
        return locations;
    }

    /**
     * Only id is checked here; name and parameterId are stored as given.
     */
    private TravelTimeLocation(String id, String name, String parameterId) {
        Arguments.require.notNull(id);
        this.id = id;
        this.name = name;
        this.parameterId = parameterId;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return locationIdVisible ? id : name;
    }

    @Nullable
    public String getParameterId() {
        return parameterId;
    }

    @Override
    public String toString() {
        if (this == NONE) return "NONE";
        String text = locationIdVisible ? id : name;
        return parameterId != null ? String.format("%s (%s)", text, parameterId) : text;
    }

    @Override
	public boolean equals(@Nullable Object o) {
        return o instanceof TravelTimeLocation && fastEquals((TravelTimeLocation) o);
    }

    private boolean fastEquals(@Nullable TravelTimeLocation travelTimeLocation) {
        if (this == travelTimeLocation)
            return true;

        if (travelTimeLocation == null)
            return false;

        // Unequal hashes prove inequality cheaply; hashCode ignores parameterId, so locations that
        // differ only there still reach the last comparison.
        if (hashCode() != travelTimeLocation.hashCode())
            return false;

        if (!TextUtils.equals(id, travelTimeLocation.id))
            return false;

        if (!TextUtils.equals(name, travelTimeLocation.name))
            return false;

        return TextUtils.equals(parameterId, travelTimeLocation.parameterId);
    }

    @Override
	public int hashCode() {
        int result = 31 * id.hashCode() + name.hashCode();
        // Zero is never returned; a combined value of 0 becomes 1.
        if (result == 0) result = 1;
        return result;
    }

    @Override
	public int compareTo(TravelTimeLocation travelTimeLocation) {
        assert travelTimeLocation != null;
        // Equal locations always compare as 0; otherwise they are ordered by their display text,
        // then by id, name and parameter id.
        if (fastEquals(travelTimeLocation))
            return 0;
        int result = toString().compareTo(travelTimeLocation.toString());
        if (result == 0) result = id.compareTo(travelTimeLocation.id);
        if (result == 0) result = name.compareTo(travelTimeLocation.name);
        // Reached only when display text, id and name all match, which leaves a difference in
        // parameterId, with null placed before a present value.
        if (result == 0) result = parameterId == null ? -1 : travelTimeLocation.parameterId == null ? 1 : parameterId.compareTo(travelTimeLocation.parameterId);
        return result;
    }

    public static void setLocationIdVisible(boolean locationIdVisible) {
        TravelTimeLocation.locationIdVisible = locationIdVisible;
    }

    @Override
	public boolean isNone() {
        // Identity check: a location built with the same "none" values equals NONE but is not
        // none.
        return this == NONE;
    }
}
