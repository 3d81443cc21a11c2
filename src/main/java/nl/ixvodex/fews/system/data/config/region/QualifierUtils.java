/*
 * Static helpers over Qualifiers. They turn collections, builders and arrays into Qualifiers,
 * giving Qualifier.NONE for zero entries and the lone Qualifier itself for one. They also collect
 * the attribute values of a list, write CSV export attributes onto each qualifier, and split a
 * list by QualifierGroup. getGroupedQualifiers feeds includes, which checks a QualifierSet against
 * those groups. intersection treats a RegionQualifiers operand as covering everything.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.Collection;

import javax.annotation.Nullable;

import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.TextUtils;

public final class QualifierUtils {

    private QualifierUtils() {
    }

    /**
     * Each distinct value of the attribute at the time once, in no defined order.
     */
    public static Object[] getAttributeValues(final Qualifiers qualifiers, final AttributeDef attributeDef, final long time) {
        final java.util.Set<Object> values = new java.util.HashSet<Object>();
        for (int i = 0, n = qualifiers.size(); i < n; i++) {
            final Attributes attributes = qualifiers.get(i).getAttributes(time);
            // Counts values at the given time with TaskRunDescriptor.NONE, and reads each value by
            // its position j through AttributeUtils.getValue.
            for (int j = 0, m = attributes.getValueCount(nl.ixvodex.fews.system.data.runs.TaskRunDescriptor.NONE, attributeDef); j < m; j++) {
                values.add(AttributeUtils.getValue(attributes, attributeDef, j));
            }
        }
        return values.toArray();
    }

    public static Qualifiers asList(final Collection<Qualifier> qualifiers) {
        final int size = qualifiers.size();
        // With no qualifiers the shared NONE is returned. With one, the Qualifier itself serves as
        // the list, so no wrapper is allocated.
        if (size == 0) return Qualifier.NONE;
        if (size == 1) return qualifiers.iterator().next();
        return new UnmodifiableQualifierList(Qualifier.clasz.newArrayFrom(qualifiers));
    }

    public static Qualifiers asList(final ArrayBuilder<Qualifier> builder) {
        return asList(builder.build());
    }

    public static Qualifiers asList(final Qualifier[] qualifiers) {
        return asList(qualifiers, 0, qualifiers.length);
    }

    public static Qualifiers asList(final Qualifier[] qualifiers, final int offset, final int length) {
        if (length == 0) return Qualifier.NONE;
        if (length == 1) return qualifiers[offset];
        // When the range spans the whole array, the array is wrapped as it is. Otherwise only the
        // range is copied, e.g. offset 2 and length 3 copy elements 2, 3 and 4.
        if (offset == 0 && qualifiers.length == length)
            return new UnmodifiableQualifierList(qualifiers);
        return new UnmodifiableQualifierList(Qualifier.clasz.copyOfArrayRange(qualifiers, offset, length));
    }

    public static Attributes[] getAttributes(final Qualifiers qualifiers) {
        return Attributes.clasz.newArrayFromMapped(qualifiers, Qualifier::getAttributes);
    }

    public static void createCsvExportColumns(final AttributeDefs attributeDefs, final Qualifiers qualifiers) {
        // addIfAbsent lets repeated calls reuse the same five column definitions instead of adding
        // new ones.
        final AttributeDef idColumn = attributeDefs.addIfAbsent("CSV_EXPORT_ID", AttributeDef.Type.TEXT);
        final AttributeDef nameColumn = attributeDefs.addIfAbsent("CSV_EXPORT_NAME", AttributeDef.Type.TEXT);
        final AttributeDef shortNameColumn = attributeDefs.addIfAbsent("CSV_EXPORT_SHORT_NAME", AttributeDef.Type.TEXT);
        final AttributeDef descriptionColumn = attributeDefs.addIfAbsent("CSV_EXPORT_DESCRIPTION", AttributeDef.Type.TEXT);
        final AttributeDef parentIdColumn = attributeDefs.addIfAbsent("CSV_EXPORT_PARENT_ID", AttributeDef.Type.TEXT);
        qualifiers.forEach(q -> {
            // Attributes are unfrozen, filled and frozen again for each qualifier. The initText
            // calls only work between those two steps.
            final Attributes attributes = q.unfreezeAttributes(attributeDefs);
            attributes.initText(idColumn, 0, q.getId());
            // The name column stays null when the name equals the id, and the short name column
            // stays null when the short name equals the id. Values that match the id are therefore
            // not exported twice.
            attributes.initText(nameColumn, 0, TextUtils.internEquals(q.getName(), q.getId()) ? null : q.getName());
            attributes.initText(shortNameColumn, 0, TextUtils.internEquals(q.getId(), q.getShortName()) ? null : q.getShortName());
            attributes.initText(descriptionColumn, 0, TextUtils.trimToNull(q.getDescription()));
            // A blank parent id exports as null.
            attributes.initText(parentIdColumn, 0, TextUtils.trimToNull(q.getParentQualifier().getId()));
            attributes.freeze();
        });
    }

    static int countQualifierGroup(final Qualifier[] qualifiers, final QualifierGroup qualifierGroup) {
        int count = 0;
        // Groups are compared by identity, not by equals.
        for (final Qualifier qualifier : qualifiers)
            if (qualifier.getGroup() == qualifierGroup) count++;
        return count;
    }

    private static QualifierGroup[] getQualifierGroups(final Qualifiers qualifiers) {
        final IntSet groupIndexSet = new IntSet();
        final ArrayBuilder<QualifierGroup> groupBuilder = QualifierGroup.clasz.newArrayBuilder();
        // The group index set acts as the filter, so each group is added once, in the order it
        // first appears in the list.
        qualifiers.forEachWhere(
                q -> groupIndexSet.add(q.getGroup().getIndex()),
                q -> groupBuilder.add(q.getGroup()));
        return groupBuilder.build();
    }

    @Nullable
    private static Qualifiers getQualifiers(final Qualifiers qualifiers, final QualifierGroup group) {
        final ArrayBuilder<Qualifier> builder = Qualifier.clasz.newArrayBuilder();
        qualifiers.forEachWhere(q -> q.getGroup() == group, builder::add);
        // Returns null for a real group whose qualifiers are all present. For example, a group of
        // 3 with all 3 in the list gives null, while 2 of 3 gives a list of those 2. Qualifiers in
        // the NONE group are always returned.
        return group.isNone() || group.getQualifiers().size() != builder.size() ? asList(builder.build()) : null;
    }

    public static Qualifiers[] getGroupedQualifiers(final Qualifiers qualifiers) {
        final QualifierGroup[] groups = getQualifierGroups(qualifiers);
        final Qualifiers[] result = new Qualifiers[groups.length];
        int count = 0;
        for (int i = 0; i < result.length; i++) {
            final Qualifiers group = getQualifiers(qualifiers, groups[i]);
            // Null results for complete groups are skipped, and the array is then trimmed to the
            // number kept.
            if (group != null) result[count++] = group;
        }
        return Qualifiers.clasz.resizeArray(result, count);
    }

    public static boolean includes(final QualifierSet includedQualifiers, final Qualifiers[] qualifierGroups) {
        for (final Qualifiers group : qualifierGroups) {
            // A NONE-group list that contains ALL_WITHOUT_QUALIFIERS is skipped when no qualifiers
            // are included. Every other group must share at least one qualifier with
            // includedQualifiers. get(0) relies on each group being non-empty, which
            // getGroupedQualifiers gives. An empty array returns true.
            if (group.get(0).getGroup().isNone() && group.anyMatch(q -> q == Qualifier.ALL_WITHOUT_QUALIFIERS) && includedQualifiers.isNone()) {
                continue; // no qualifierGroup
            } else if (!includedQualifiers.containsAny(group)) {
                return false;
            }
        }
        return true;
    }

    public static Qualifiers intersection(final Qualifiers a, final Qualifiers b) {
        // An exact RegionQualifiers class is treated as the full set, so the other operand is
        // returned unchanged. This is a class comparison, so subclasses do not take this shortcut.
        if (a.getClass() == RegionQualifiers.class) return b;
        if (b.getClass() == RegionQualifiers.class) return a;

        final ArrayBuilder<Qualifier> builder = Qualifier.clasz.newArrayBuilder();
        a.forEachWhere(b::contains, builder::add);

        // If every element of a is also in b, a itself is returned instead of a new list.
        return a.size() == builder.size() ? a : asList(builder.build());
    }

}
