/*
 * Declares a list of qualifiers with sub-setting by a constraint, containment checks against a
 * QualifierSet or an array, and addTo for a long array. Its empty value NONE is Qualifier.NONE,
 * the same object QualifierUtils.asList returns for zero qualifiers.
 */
package nl.ixvodex.fews.system.data.config.region;

import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.NotNone;
import nl.ixvodex.util.UnmodifiableList;

public interface Qualifiers
        extends MemorySizeProvider, QualifiersDefaults, NotNone {

    Clasz<Qualifiers> clasz = Clasz.get(Qualifiers.class);

    /**
     * The empty list: Qualifier.NONE, which holds no qualifier.
     */
    Qualifiers NONE = Qualifier.NONE;

    Qualifiers getSubSet(Constraint<Qualifier> constraint);

    boolean containsAll(QualifierSet qualifierSet);

    boolean containsAny(Qualifier[] qualifiers);

    void addTo(long[] array);

}
