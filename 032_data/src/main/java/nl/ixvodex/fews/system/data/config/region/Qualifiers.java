package nl.ixvodex.fews.system.data.config.region;

import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.NotNone;
import nl.ixvodex.util.UnmodifiableList;

/**
 * Read-only qualifier list. A single Qualifier also acts as a one-element list, and Qualifier.NONE
 * acts as the empty one.
 */
public interface Qualifiers
        extends MemorySizeProvider, UnmodifiableList<Qualifier>, NotNone {

    Clasz<Qualifiers> clasz = Clasz.get(Qualifiers.class);

    /**
     * The empty list: Qualifier.NONE, which holds no qualifier.
     */
    Qualifiers NONE = Qualifier.NONE;

    /**
     * The qualifier with this id, null when there is none. RegionQualifiers finds it by hash.
     */
    default Qualifier get(String id) {
        for (int i = 0, n = size(); i < n; i++) {
            Qualifier qualifier = get(i);
            if (qualifier.getId().equals(id)) return qualifier;
        }
        return null;
    }

    Qualifiers getSubSet(Constraint<Qualifier> constraint);

    boolean containsAll(QualifierSet qualifierSet);

    boolean containsAny(Qualifier[] qualifiers);

    void addTo(long[] array);

    /**
     * The set of these qualifiers. RegionQualifiers returns its shared (interned) instance; a
     * plain list builds a set outside the region's list.
     */
    default QualifierSet getQualifierSet(Qualifier... qualifiers) {
        if (qualifiers.length == 0) return QualifierSet.NONE;
        return new QualifierSet(qualifiers);
    }

}
