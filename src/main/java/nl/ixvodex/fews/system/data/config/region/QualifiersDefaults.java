package nl.ixvodex.fews.system.data.config.region;

import nl.ixvodex.util.UnmodifiableList;

/**
 * The default methods of Qualifiers. They live here so that Qualifiers declares none: a class is
 * initialised together with its superinterfaces that declare default methods, and Qualifiers.NONE,
 * which is Qualifier.NONE, would then be read while Qualifier is still being initialised and stay
 * null.
 */
public interface QualifiersDefaults extends UnmodifiableList<Qualifier> {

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

    /**
     * The set of these qualifiers. RegionQualifiers returns its shared (interned) instance; a
     * plain list builds a set outside the region's list.
     */
    default QualifierSet getQualifierSet(Qualifier... qualifiers) {
        if (qualifiers.length == 0) return QualifierSet.NONE;
        return new QualifierSet(qualifiers);
    }
}
