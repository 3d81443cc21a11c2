/*
 * Value type for a travel time location, identified by a required id, an optional name and an
 * optional parameter id, built from configured complex types one at a time or as an array. Its
 * text form, hash code and equality come from these fields, and the text and hash are cached until
 * setName clears them.
 */
package nl.ixvodex.fews.system.data.config.traveltimes;

import nl.ixvodex.fews.castor.TravelTimeLocationComplexType;
import nl.ixvodex.util.TextUtils;

public final class TravelTimeLocation implements Comparable {

    private final String id;
    private String name;
    private final String parameterId;

    public static TravelTimeLocation createFromCastor(TravelTimeLocationComplexType castor) {
        if (castor == null)
            throw new IllegalArgumentException("Argument 'castor' missing");
        return new TravelTimeLocation(castor.getId(), castor.getName(), castor.getParameterId());
    }

    public static TravelTimeLocation[] createFromCastor(TravelTimeLocationComplexType[] castor) {
        if (castor == null)
            throw new IllegalArgumentException("Argument 'castor' missing");
        // Elements are converted in order; a null element fails with IllegalArgumentException from
        // the single-item overload.
        TravelTimeLocation[] locations = new TravelTimeLocation[castor.length];
        for (int i = 0; i < castor.length; i++)
            locations[i] = createFromCastor(castor[i]);
        return locations;
    }

    public TravelTimeLocation(String id, String name, String parameterId) {
        if (id == null)
            throw new IllegalArgumentException("Argument 'id' is missing");
        this.id = id;
        this.name = name;
        this.parameterId = parameterId;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getParameterId() {
        return parameterId;
    }

    private transient String cachedToString = null;

    @Override
    public String toString() {
        // The text is the name, or the id when no name is set, followed by the parameter id in
        // parentheses when present: id A, no name and parameter Q give A (Q).
        if (cachedToString == null) {
            if (name == null)
                cachedToString = id;
            else cachedToString = name;
            if (parameterId != null)
                cachedToString = cachedToString + " (" + parameterId + ')';
        }
        return cachedToString;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;
        if (hashCode() != o.hashCode()) return false;
        if (TravelTimeLocation.class != o.getClass())
            return false;
        return equals((TravelTimeLocation) o);
    }

    public boolean equals(TravelTimeLocation o) {
        if (this == o) return true;
        if (o == null) return false;
        if (hashCode() != o.hashCode()) return false;

        // All three fields must match, each compared through TextUtils.equals.
        if (!TextUtils.equals(id, o.id)) return false;
        if (!TextUtils.equals(name, o.name)) return false;
        if (!TextUtils.equals(parameterId, o.parameterId)) return false;

        return true;
    }

    private transient int cachedHashCode = 0;

    @Override
    public int hashCode() {
        int h = cachedHashCode;
        if (h != 0) return h;
        // Only id and name feed the hash, so locations that differ only by parameter id share a
        // hash code and are told apart by equals.
        h = id.hashCode();
        h = 31 * h + (name != null ? name.hashCode() : 0);
        // Zero is reserved to mean not yet computed, so a real hash of 0 is stored as 1.
        if (h == 0)
            h = 1;
        return cachedHashCode = h;
    }

    /**
     * Equal locations compare as 0. Others are ordered by their text form, so sorting follows the
     * displayed name or id.
     */
    public int compareTo(Object location) {
        if (equals(location))
            return 0;
        return toString().compareTo(location.toString());
    }

    protected void setName(String name) {
        this.name = name;
        // Both caches depend on the name, so both are reset.
        cachedToString = null;
        cachedHashCode = 0;
    }
}
