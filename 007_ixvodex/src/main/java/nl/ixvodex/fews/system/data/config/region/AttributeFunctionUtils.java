/*
 * Static helpers that work out when and how a group of attributes can change, where each attribute
 * is read from a location itself or, through a location relation, from a related location. The
 * relations and attribute definitions arrays are parallel: entry i of one belongs to entry i of
 * the other. getTimeCount and getTimes report a single time when every pair stays constant.
 * Otherwise they merge the location's own times with those of any varying related location, or
 * fall back to the location's own times. The other methods count values, test availability,
 * resolve attributes through a relation and split relation:attribute tags.
 */
package nl.ixvodex.fews.system.data.config.region;

import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.runs.AttributeModifiers;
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
     * True when no pair can change during the visibility period. A direct attribute must be
     * constant on the location. A related attribute needs a constant relation and a constant
     * attribute on the location related at the period's end time. A missing related location
     * counts as constant, and an empty array yields true.
     */
    private static boolean isConstant(final Location location, final LocationRelation[] relations, final AttributeDef[] attributeDefs) {
        for (int i = 0; i < relations.length; i++) {
            final LocationRelation relation = relations[i];
            if (relation == LocationRelation.NONE) {
                if (!location.isAttributeConstant(attributeDefs[i], location.getVisibilityPeriod()))
                    return false;
            } else {
                if (!location.isRelationConstant(relation, location.getVisibilityPeriod()))
                    return false;
                final Location relatedLocation = location.getRelatedLocations(location.getVisibilityPeriod().getEndTime()).get(relation);
                if (relatedLocation != null && !relatedLocation.isAttributeConstant(attributeDefs[i], location.getVisibilityPeriod()))
                    return false;
            }
        }
        return true;
    }

    /**
     * Follows the same three cases as getTimes: 1 when constant, the merged set's size, or the
     * location's own time count when no related location varies.
     */
    public static int getTimeCount(final Location location, final LocationRelation[] relations, final AttributeDef[] attributeDefs) {
        if (isConstant(location, relations, attributeDefs))
            return 1;
        final TimeSet timesAsSet = getTimesAsSet(location, relations, attributeDefs);
        if (timesAsSet == null)
            return location.getTimeCount();
        return timesAsSet.size();
    }

    public static long[] getTimes(final Location location, final LocationRelation[] relations, final AttributeDef[] attributeDefs) {
        if (isConstant(location, relations, attributeDefs)) {
            // getTime(0) requires the location to have at least one time.
            return new long[]{location.getTime(0)};
        }
        final TimeSet timesAsSet = getTimesAsSet(location, relations, attributeDefs);
        if (timesAsSet == null) {
            final long[] times = new long[location.getTimeCount()];
            for (int i = 0; i < times.length; i++)
                times[i] = location.getTime(i);
            return times;
        }
        return timesAsSet.toSortedArray();
    }

    /**
     * Returns null when no relation leads to a related location whose attribute varies. Otherwise
     * it returns a set seeded with the location's own times plus every time of each varying
     * related location. The relation is looked up at each of the location's own times.
     */
    private static TimeSet getTimesAsSet(
            final Location location, final LocationRelation[] relations, final AttributeDef[] attributeDefs) {
        TimeSet timesAsSet = null;
        for (int i = 0; i < relations.length; i++) {
            final LocationRelation relation = relations[i];
            if (relation != LocationRelation.NONE) {
                final int timeCount = location.getTimeCount();
                for (int j = 0; j < timeCount; j++) {
                    final long time = location.getTime(j);
                    final Location relatedLocation = location.getRelatedLocations(time).get(relation);
                    if (relatedLocation != null && !relatedLocation.isAttributeConstant(attributeDefs[i], location.getVisibilityPeriod())) {
                        final int relatedTimeCount = relatedLocation.getTimeCount();
                        for (int k = 0; k < relatedTimeCount; k++) {
                            final long relatedTime = relatedLocation.getTime(k);
                            // Created lazily so that null can signal that no related times were
                            // added.
                            if (timesAsSet == null)
                                timesAsSet = getTimesAsSet(location);
                            timesAsSet.add(relatedTime);
                        }
                    }
                }
            }
        }
        return timesAsSet;
    }

    private static TimeSet getTimesAsSet(final Location location) {
        final TimeSet timeSet = new TimeSet(16);
        final int timeCount = location.getTimeCount();
        for (int i = 0; i < timeCount; i++) {
            timeSet.add(location.getTime(i));
        }
        return timeSet;
    }

    /**
     * Turns ascending start times into back-to-back periods, each ending one before the next
     * start, with the last left open. For example, {100, 200, 350} gives [100, 199], [200, 349]
     * and [350, Long.MAX_VALUE].
     */
    public static Period[] toPeriods(long[] times) {
        final Period[] periods = new Period[times.length];
        for (int i = 0; i < periods.length - 1; i++)
            periods[i] = new Period(times[i], times[i + 1] - 1);
        periods[periods.length - 1] = new Period(times[times.length - 1], Long.MAX_VALUE);
        return periods;
    }

    /**
     * Single-valued attributes are ignored, so counts 1, 3 and 3 give 3. When two multi-valued
     * attributes disagree, such as 3 and 4, an error with the formatted context and config file is
     * logged and 1 is returned.
     */
    public static int getValueCount(final Location location, final AttributeDef[] attributeDefs, final long time, final String format,
                                    final Object[] qualifiers, final ConfigFile configFile) {
        int valueCount = 1;
        Attributes attributes = location.getAttributes(time);
        for (final AttributeDef def : attributeDefs) {
            final int newValueCount = attributes.getValueCount(def);
            if (newValueCount == 1)
                continue;
            if (valueCount != 1 && valueCount != newValueCount) {
                log.error("Value count of all attributes '" + def.getId() + "' in " + String.format(format, qualifiers) + " should be the same\n" + configFile);
                return 1;
            }
            if (newValueCount > valueCount)
                valueCount = newValueCount;
        }
        return valueCount;
    }

    /**
     * True as soon as any attribute is available at the time, read directly or from the location
     * related at that same time; otherwise false, as it is for empty arrays.
     */
    public static boolean hasValue(final Location location, final LocationRelation[] relations, final AttributeDef[] attributeDefs, final long time) {
        final Attributes attributes = location.getAttributes(time);
        for (int i = 0; i < attributeDefs.length; i++) {
            final LocationRelation relation = relations[i];
            final AttributeDef attributeDef = attributeDefs[i];
            if (relation == LocationRelation.NONE) {
                if (attributes.isAvailable(attributeDef))
                    return true;
            } else {
                final Location relatedLocation = location.getRelatedLocations(time).get(relation);
                if (relatedLocation != null && relatedLocation.getAttributes(time).isAvailable(attributeDef))
                    return true;
            }
        }
        return false;
    }

    /**
     * Never returns null. When no related location exists, it logs a configuration error and
     * returns an empty Attributes initialised with the location.
     */
    public static Attributes getAttributes(final Location location, final LocationRelation relation, final long time) {
        if (relation == LocationRelation.NONE)
            return location.getAttributes(time);

        final Location relatedLocation = location.getRelatedLocations(time).get(relation);
        if (relatedLocation != null)
            return relatedLocation.getAttributes(time);

        if (log.isErrorEnabled()) log.error("Config.Error: no relation " + relation + " defined for " + location);
        final Attributes attributes = new Attributes(new AttributeDefs(), AttributeModifiers.NONE);
        attributes.initLocation(location);
        return attributes;
    }

    /**
     * A direct attribute id gets relation NONE. Otherwise the id is split at ':', so "up:level"
     * looks up relation "up" and attribute "level". Null is returned after logging when the
     * relation or attribute is unknown. Context is added only when both contextFormat and
     * contextArgs are non-null.
     */
    public static Box<AttributeDef, LocationRelation> parseTag(
            final String attributeId, final AttributeDefs attributeDefs, final LocationRelations locationRelations,
            final ConfigFile configFile, final String contextFormat, final Object... contextArgs) {
        String tag = attributeId;
        AttributeDef attributeDef = attributeDefs.get(tag);
        LocationRelation relation = LocationRelation.NONE;
        if (attributeDef == null) {
            // tag may be of the form relationId:attributeId
            final String locationRelation = TextUtils.leftFrom(attributeId, ':');
            if (locationRelation != null) {
                relation = locationRelations.get(locationRelation);
                if (relation == null) {
                    if (contextFormat != null && contextArgs != null)
                        log.error("Location relation '" + locationRelation + "' in " + String.format(contextFormat, contextArgs) + " is not defined for any location\n" + configFile);
                    else
                        log.error("Location relation '" + locationRelation + "' is not defined for any location\n" + configFile);
                    return null;
                }
                tag = TextUtils.rightFrom(attributeId, ':');
                attributeDef = attributeDefs.get(tag);
            }
        }
        if (attributeDef == null) {
            if (contextFormat != null && contextArgs != null)
                log.error("Attribute '" + tag + "' in " + String.format(contextFormat, contextArgs) + " is not defined for any location or parameter\n" + configFile);
            else
                log.error("Attribute '" + tag + "' is not defined for any location or parameter\n" + configFile);
            return null;
        }
        return new Box<AttributeDef, LocationRelation>(attributeDef, relation);
    }
}
