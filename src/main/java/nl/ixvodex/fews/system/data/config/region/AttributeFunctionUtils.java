/*
 * Helpers that resolve attribute values of locations and parameters, directly or through a
 * one-to-one location relation. The relations and attribute arrays are parallel: entry i of each
 * belongs together, and a NONE relation means the attribute is read from the location itself. The
 * time functions find the times at which any of these values may change, either the single first
 * time when all are constant, the location's own times, or a union with the times of related
 * locations whose attributes vary; toPeriods turns such times into consecutive periods. Other
 * methods check value counts, test availability, pick the Attributes to read, and parse
 * "relation:attribute" tags.
 */
package nl.ixvodex.fews.system.data.config.region;

import javax.annotation.Nullable;

import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.runs.AttributeModifiers;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeSet;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class AttributeFunctionUtils {
    private static final Logger log = LogManager.getLogger();

    private AttributeFunctionUtils() {
    }

    /**
     * Constant only if every pair is constant over the location's visibility period; for a
     * relation, both the relation itself and the attribute on each location related at the
     * period's end must be constant.
     */
    private static boolean isConstant(Location location, LocationRelation[] relations, AttributeDef[] attributeDefs) {
        for (int i = 0; i < relations.length; i++) {
            LocationRelation relation = relations[i];
            if (relation.isNone()) {
                if (!location.isAttributeConstant(attributeDefs[i], location.getVisibilityPeriod())) return false;
            } else {
                if (!location.isRelationConstant(relation, location.getVisibilityPeriod())) return false;

                Locations locations = location.getRelatedLocations(location.getVisibilityPeriod().getEndTime()).getAll(relation);
                if (locations != null) {
                    int size = locations.size();
                    for (int j = 0; j < size; j++) {
                        if (!locations.get(j).isAttributeConstant(attributeDefs[i], location.getVisibilityPeriod()))
                            return false;
                    }
                }
            }
        }
        return true;
    }

    public static int getTimeCount(Location location, LocationRelation[] relations, AttributeDef[] attributeDefs) {
        // A constant combination needs one time; otherwise the union size, or the location's own
        // count when no related attribute varies.
        if (isConstant(location, relations, attributeDefs)) return 1;

        TimeSet times = getTimesAsSet(location, relations, attributeDefs);
        if (times == null) return location.getTimeCount();
        return times.size();
    }

    public static long[] getTimes(Location location, LocationRelation[] relations, AttributeDef[] attributeDefs) {
        if (isConstant(location, relations, attributeDefs)) {
            // Constant values are read at the location's first time only.
            return new long[]{location.getTime(0)};
        }

        TimeSet times = getTimesAsSet(location, relations, attributeDefs);
        // Null means no related attribute varies, so the location's own times are copied in their
        // stored order.
        if (times == null) {
            long[] result = new long[location.getTimeCount()];
            for (int i = 0; i < result.length; i++) result[i] = location.getTime(i);
            return result;
        } else {
            return times.toSortedArray();
        }
    }

    /**
     * Returns null when nothing varies; otherwise a set seeded lazily with the location's own
     * times plus every time of each related location whose attribute is not constant. For example
     * location times 0 and 100 with a varying related location at 50 give 0, 50 and 100.
     */
    private static @Nullable TimeSet getTimesAsSet(Location location, LocationRelation[] relations, AttributeDef[] attributeDefs) {
        TimeSet times = null;
        for (int i = 0; i < relations.length; i++) {
            LocationRelation relation = relations[i];
            if (!relation.isNone()) {
                // Only one-to-one relations are expected here; parseTag refuses one-to-many
                // relations.
                assert !relation.isOneToMany();

                int timeCount = location.getTimeCount();
                for (int j = 0; j < timeCount; j++) {
                    long time = location.getTime(j);
                    Location related = location.getRelatedLocations(time).get(relation);
                    // A time with no related location adds nothing.
                    if (related == null) continue;
                    if (related.isAttributeConstant(attributeDefs[i], location.getVisibilityPeriod())) continue;
                    int relatedTimeCount = related.getTimeCount();
                    for (int k = 0; k < relatedTimeCount; k++) {
                        time = related.getTime(k);
                        if (times == null) times = getTimesAsSet(location);
                        times.add(time);
                    }
                }
            }
        }
        return times;
    }

    private static TimeSet getTimesAsSet(Location location) {
        TimeSet times = new TimeSet(16);
        int timeCount = location.getTimeCount();
        for (int j = 0; j < timeCount; j++) times.add(location.getTime(j));
        return times;
    }

    /**
     * Each period runs from one time up to one before the next, and the last stays open up to
     * Long.MAX_VALUE; for example 0 and 100 give 0 to 99 and 100 onward. The times must be sorted
     * and there must be at least one.
     */
    public static Period[] toPeriods(long[] times) {
        Period[] periods = new Period[times.length];
        for (int i = 0; i < periods.length - 1; i++) periods[i] = new Period(times[i], times[i + 1] - 1);
        periods[periods.length - 1] = new Period(times[times.length - 1], Long.MAX_VALUE);
        return periods;
    }

    /**
     * Counts of 1 are skipped, and every count above 1 must agree: counts 1, 3, 3 give 3, while 2
     * then 3 log an error and give 1. A count of 0 leaves the result unchanged while no count
     * above 1 has been seen yet.
     */
    public static int getValueCount(Location location, AttributeDef[] attributeDefs, long time, Object owner, ConfigFile owningConfigFile) {
        int valueCount = 1;
        Attributes attributes = location.getAttributes(time);
        for (AttributeDef key : attributeDefs) {
            int valueCountCurrent = attributes.getValueCount(TaskRunDescriptor.NONE, key);
            if (valueCountCurrent == 1) continue;
            if (valueCount == 1 || valueCount == valueCountCurrent) {
                if (valueCountCurrent > 1) valueCount = valueCountCurrent;
            } else {
                log.error("Value count of all attributes '%s' in %s should be the same%n%s", key.getId(), owner, owningConfigFile);
                valueCount = 1;
                break;
            }
        }
        return valueCount;
    }

    /**
     * Same rules as the location variant, applied to the parameter's attributes, which are not
     * tied to a time.
     */
    public static int getValueCount(Parameter parameter, AttributeDef[] attributeDefs, Object owner, ConfigFile owningConfigFile) {
        int valueCount = 1;
        Attributes attributes = parameter.getAttributes();
        for (AttributeDef key : attributeDefs) {
            int valueCountCurrent = attributes.getValueCount(TaskRunDescriptor.NONE, key);
            if (valueCountCurrent == 1) continue;
            if (valueCount == 1 || valueCount == valueCountCurrent) {
                if (valueCountCurrent > 1) valueCount = valueCountCurrent;
            } else {
                log.error("Value count of all attributes '%s' in %s should be the same%n%s", key.getId(), owner, owningConfigFile);
                valueCount = 1;
                break;
            }
        }
        return valueCount;
    }

    /**
     * True as soon as any attribute is available, on the location itself or on the location
     * related at the given time; a missing related location is skipped.
     */
    public static boolean hasValue(Location location, LocationRelation[] relations, AttributeDef[] attributeDefs, long time) {
        Attributes attributes = location.getAttributes(time);
        for (int i = 0; i < attributeDefs.length; i++) {
            LocationRelation relation = relations[i];
            AttributeDef attributeDef = attributeDefs[i];
            if (relation.isNone()) {
                if (attributes.isAvailable(attributeDef)) return true;
            } else {
                Location referenced = location.getRelatedLocations(time).get(relation);
                if (referenced != null && referenced.getAttributes(time).isAvailable(attributeDef)) return true;
            }
        }
        return false;
    }

    /**
     * When the relation finds no location, the error is logged and an Attributes set with a fresh
     * empty registry, initialised for this location, is returned instead of null.
     */
    public static Attributes getAttributes(Location location, LocationRelation relation, long time) {
        if (relation.isNone()) return location.getAttributes(time);

        Location referenced = location.getRelatedLocations(time).get(relation);
        if (referenced != null) return referenced.getAttributes(time);

        log.error("Config.Error: no relation %s defined for %s", relation, location);
        Attributes attributes = new Attributes(new AttributeDefs(), AttributeModifiers.NONE);
        attributes.initLocation(location);
        return attributes;
    }

    public static @Nullable Box<AttributeDef, LocationRelation> parseTag(String tag, AttributeDefs attributeDefs,
                                                                         LocationRelations relations,
                                                                         ConfigFile owningConfigFile, Object owner) {
        String attributeName;
        attributeName = tag;
        // The whole tag is tried as an attribute id first, so an id that itself contains ':' is
        // found before any splitting.
        AttributeDef attributeDef = attributeDefs.get(attributeName);
        LocationRelation relation = LocationRelation.NONE;
        if (attributeDef == null) {
            // Otherwise the part before ':' names the relation and the part after it the
            // attribute; an unknown or one-to-many relation logs an error and yields null.
            String relationName = TextUtils.leftFrom(tag, ':');
            if (relationName != null) {
                relation = relations.get(relationName);
                if (relation == null) {
                    log.error("Config.Error: Location relation '%s' in %s is not defined for any location%n%s", relationName, owner, owningConfigFile);
                    return null;
                }
                if (relation.isOneToMany()) {
                    log.error("Config.Error: One to many Location relation '%s' in %s is not allowed%n%s", relationName, owner, owningConfigFile);
                    return null;
                }
                attributeName = TextUtils.rightFrom(tag, ':');
                assert attributeName != null;
                attributeDef = attributeDefs.get(attributeName);
            }
        }
        // An attribute that is still not found, with or without a relation, logs an error and
        // yields null rather than throwing.
        if (attributeDef == null) {
            log.error("Config.Error: Attribute '%s' in %s is not defined for any location or parameter%n%s", attributeName, owner, owningConfigFile);
            return null;
        }
        return new Box<>(attributeDef, relation);
    }

}
