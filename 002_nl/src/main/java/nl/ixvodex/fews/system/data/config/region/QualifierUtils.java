/*
 * Static helpers for qualifier lists and qualifier groups, used by QualifierSet to check that each
 * group has a single member. A single Qualifier or Qualifier.NONE also serves as a one-element or
 * empty Qualifiers list, which the asList variants return for small sizes. getGroupedQualifiers
 * splits a list into one sublist for each group that restricts the selection, and includes tests a
 * QualifierSet against such sublists. The CSV export helper writes text attributes into each
 * qualifier by unfreezing, setting and re-freezing them.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.util.TextUtils;

public final class QualifierUtils {

    private QualifierUtils() {
        // Cannot be instantiated.
    }

    public static Qualifiers asList(final Collection<Qualifier> list) {
        final int n = list.size();
        // Sizes 0 and 1 return Qualifier.NONE or the qualifier itself instead of allocating a
        // list.
        if (n == 0)
            return Qualifier.NONE;
        if (n == 1)
            return list.iterator().next();
        return new UnmodifiableQualifierList(
                Qualifier.clasz.newArrayFrom(list));
    }

    public static Qualifiers asList(final Qualifier[] qualifiers) {
        return asList(qualifiers, 0, qualifiers.length);
    }

    public static Qualifiers asList(final Qualifier[] qualifiers, final int fromIndex, final int length) {
        if (length == 0)
            return Qualifier.NONE;
        if (length == 1)
            return qualifiers[fromIndex];
        // A range that covers the whole array wraps the caller's array without copying, so the
        // caller must not change it afterwards.
        if (fromIndex == 0 && qualifiers.length == length)
            return new UnmodifiableQualifierList(qualifiers);

        return new UnmodifiableQualifierList(
                Qualifier.clasz.copyOfArrayRange(qualifiers, fromIndex, length));
    }

    public static Attributes[] getAttributes(final Qualifiers qualifiers) {
        return Attributes.clasz.newArrayFromMapped(qualifiers, Qualifier::getAttributes);
    }

    public static void createCsvExportColumns(final AttributeDefs attributeDefs, final Qualifiers qualifiers) {
        // Each definition is added only when it is absent, so repeated calls reuse the same five
        // columns.
        final AttributeDef csvExportIdAttributeDef = attributeDefs.addIfAbsent("CSV_EXPORT_ID", AttributeDef.Type.TEXT);
        final AttributeDef csvExportNameAttributeDef = attributeDefs.addIfAbsent("CSV_EXPORT_NAME", AttributeDef.Type.TEXT);
        final AttributeDef csvExportShortNameAttributeDef = attributeDefs.addIfAbsent("CSV_EXPORT_SHORT_NAME", AttributeDef.Type.TEXT);
        final AttributeDef csvExportDescriptionAttributeDef = attributeDefs.addIfAbsent("CSV_EXPORT_DESCRIPTION", AttributeDef.Type.TEXT);
        final AttributeDef csvExportParentIdAttributeDef = attributeDefs.addIfAbsent("CSV_EXPORT_PARENT_ID", AttributeDef.Type.TEXT);

        for (int i = 0, n = qualifiers.size(); i < n; i++) {
            final Qualifier qualifier = qualifiers.get(i);
            final Attributes attributes = qualifier.unfreezeAttributes(attributeDefs);
            attributes.initText(csvExportIdAttributeDef, 0, qualifier.getId(), ConfigFile.NONE);
            // Names and short names are compared to the id by reference, and only the same object
            // yields null.
            attributes.initText(csvExportNameAttributeDef, 0, qualifier.getName() == qualifier.getId() ? null : qualifier.getName(), ConfigFile.NONE);
            attributes.initText(csvExportShortNameAttributeDef, 0, qualifier.getId() == qualifier.getShortName() ? null : qualifier.getShortName(), ConfigFile.NONE);
            attributes.initText(csvExportDescriptionAttributeDef, 0, TextUtils.trimToNull(qualifier.getDescription()), ConfigFile.NONE);
            attributes.initText(csvExportParentIdAttributeDef, 0, TextUtils.trimToNull(qualifier.getParentQualifier().getId()), ConfigFile.NONE);
            attributes.freeze();
        }
    }

    public static int countQualifierGroup(final Qualifier[] qualifiers, final QualifierGroup group) {
        int n = 0;
        for (final Qualifier qualifier : qualifiers) {
            if (qualifier.getGroup() == group)
                n++;
        }
        return n;
    }

    /**
     * Lists each distinct group, including QualifierGroup.NONE, in order of first appearance.
     */
    private static QualifierGroup[] getQualifierGroups(final Qualifiers qualifiers) {
        final Set<QualifierGroup> qualifierGroups = new LinkedHashSet<>();
        for (int i = 0, n = qualifiers.size(); i < n; i++)
            qualifierGroups.add(qualifiers.get(i).getGroup());
        return QualifierGroup.clasz.newArrayFrom(qualifierGroups);
    }

    private static Qualifiers getQualifiers(final Qualifiers qualifiers, final QualifierGroup qualifierGroup) {
        // Collect the qualifiers of the group and count them
        final Qualifier[] array = new Qualifier[qualifiers.size()];
        int n = 0;
        for (int i = 0, size = qualifiers.size(); i < size; i++) {
            final Qualifier qualifier = qualifiers.get(i);
            if (qualifier.getGroup() == qualifierGroup)
                array[n++] = qualifier;
        }

        // A group whose qualifiers are all present imposes no restriction
        if (qualifierGroup != QualifierGroup.NONE && qualifierGroup.getQualifiers().size() == n)
            return null;

        // Form list
        return asList(array, 0, n);
    }

    public static Qualifiers[] getGroupedQualifiers(Qualifiers qualifiers) {
        final QualifierGroup[] qualifierGroups = getQualifierGroups(qualifiers);

        // Get per-group sets of qualifiers
        final Qualifiers[] groupedQualifiers = new Qualifiers[qualifierGroups.length];
        int n = 0;
        for (int i = 0; i < groupedQualifiers.length; i++) {
            // Groups that impose no restriction return null and are left out; the rest are packed
            // to the front and the array is trimmed to n.
            final Qualifiers entityQualifiers = getQualifiers(qualifiers, qualifierGroups[i]);
            if (entityQualifiers != null)
                groupedQualifiers[n++] = entityQualifiers;
        }

        // Cut to right size and return
        return Qualifiers.clasz.resizeArray(groupedQualifiers, n);
    }

    /**
     * The superset must share at least one qualifier with every subset, so an empty subsets array
     * gives true.
     */
    public static boolean includes(final QualifierSet superset, final Qualifiers[] subsets) {
        for (final Qualifiers subset : subsets) {
            if (!superset.containsAny(subset))
                return false;
        }
        return true;
    }

    public static Qualifiers intersection(final Qualifiers left, final Qualifiers right) {
        // A RegionQualifiers operand stands for all qualifiers, so the other side is returned
        // unchanged.
        if (left.getClass() == RegionQualifiers.class)
            return right;
        if (right.getClass() == RegionQualifiers.class)
            return left;

        final Qualifier[] newArray = new Qualifier[left.size()];
        int n = 0;
        // Keeps left's order and returns left itself when right contains every one of its
        // qualifiers.
        for (int i = 0; i < newArray.length; i++) {
            final Qualifier q = left.get(i);
            if (right.contains(q))
                newArray[n++] = q;
        }
        return newArray.length == n ? left : asList(newArray, 0, n);
    }
}
