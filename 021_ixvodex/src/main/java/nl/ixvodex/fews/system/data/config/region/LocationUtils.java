package nl.ixvodex.fews.system.data.config.region;

import java.util.Collection;
import java.util.List;

import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.geodatum.GeoPoint;

/**
 * Factory helpers. An empty input gives the shared NONE, a single location gives that location's
 * own asList(), and anything else gives an ImmutableLocationList.
 */
public class LocationUtils {

    private LocationUtils() {
    }

    public static Locations asList(Collection<Location> collection) {
        int length = collection.size();
        if (length == 0)
            return Locations.NONE;
        if (length == 1)
            return collection.iterator().next().asList();
        return new ImmutableLocationList(collection.toArray(new Location[length]));
    }

    public static Locations asList(List<Location> list) {
        int length = list.size();
        if (length == 0)
            return Locations.NONE;
        if (length == 1)
            return list.get(0).asList();
        return new ImmutableLocationList(list.toArray(new Location[length]));
    }

    public static Locations asList(Location[] locations) {
        int length = locations.length;
        if (length == 0)
            return Locations.NONE;
        if (length == 1)
            return locations[0].asList();
        // The array is passed on as is; no copy is made here.
        return new ImmutableLocationList(locations);
    }

    public static Locations asList(Location[] locations, int pos, int length) {
        if (length == 0)
            return Locations.NONE;
        if (length == 1)
            return locations[pos].asList();
        // The caller's array is reused only when the range starts at 0 and has the array's full
        // length. Any other range is copied.
        if (pos == 0 && locations.length == length)
            return new ImmutableLocationList(locations);
        return new ImmutableLocationList((Location[]) ObjectArrayUtils.copyOfRange(locations, pos, length));
    }

    /**
     * Adds the DBF_EXPORT_* attribute defs if they are absent, then fills them for every location,
     * overwriting earlier values.
     */
    public static void createDbfExportColumns(Locations locations) {
        LocationAttributeDef idAttributeDef = LocationAttributeDefs.addIfAbsent("DBF_EXPORT_ID", LocationAttributeDef.Type.TEXT);
        LocationAttributeDef parentIdAttributeDef = LocationAttributeDefs.addIfAbsent("DBF_EXPORT_PARENT_ID", LocationAttributeDef.Type.TEXT);
        LocationAttributeDef nameAttributeDef = LocationAttributeDefs.addIfAbsent("DBF_EXPORT_NAME", LocationAttributeDef.Type.TEXT);
        LocationAttributeDef shortNameAttributeDef = LocationAttributeDefs.addIfAbsent("DBF_EXPORT_SHORT_NAME", LocationAttributeDef.Type.TEXT);
        LocationAttributeDef descriptionAttributeDef = LocationAttributeDefs.addIfAbsent("DBF_EXPORT_DSCRPTN", LocationAttributeDef.Type.TEXT);
        LocationAttributeDef toolTipAttributeDef = LocationAttributeDefs.addIfAbsent("DBF_EXPORT_TOOLTIP", LocationAttributeDef.Type.TEXT);
        LocationAttributeDef xAttributeDef = LocationAttributeDefs.addIfAbsent("DBF_EXPORT_X", LocationAttributeDef.Type.NUMBER);
        LocationAttributeDef yAttributeDef = LocationAttributeDefs.addIfAbsent("DBF_EXPORT_Y", LocationAttributeDef.Type.NUMBER);
        LocationAttributeDef zAttributeDef = LocationAttributeDefs.addIfAbsent("DBF_EXPORT_Z", LocationAttributeDef.Type.NUMBER);

        int n = locations.size();
        for (int i = 0; i < n; i++) {
            Location loc = locations.get(i);
            LocationAttributes attributes = loc.getAttributes();
            attributes.setText(idAttributeDef, loc.getId());
            // This is a reference comparison, not equals(). The name is left out only when
            // getName() returns the very same String object as getId(); an equal but separate name
            // is still exported. The same applies to the short name against the name.
            attributes.setText(nameAttributeDef, loc.getName() == loc.getId() ? null : loc.getName());
            attributes.setText(descriptionAttributeDef, TextUtils.trimToNull(loc.getDescription()));
            attributes.setText(shortNameAttributeDef, loc.getShortName() == loc.getName() ? null : TextUtils.trimToNull(loc.getShortName()));
            attributes.setText(parentIdAttributeDef, TextUtils.trimToNull(loc.getParentLocationId()));
            attributes.setText(toolTipAttributeDef, TextUtils.trimToNull(loc.getToolTipText()));

            // getGeoPoint() must not be null. Coordinates are narrowed to float, so an x of
            // 123456.789 is stored as about 123456.79.
            GeoPoint geoPoint = loc.getGeoPoint();
            attributes.setNumber(xAttributeDef, (float) geoPoint.getX());
            attributes.setNumber(yAttributeDef, (float) geoPoint.getY());
            attributes.setNumber(zAttributeDef, (float) geoPoint.getZ());

        }
    }
}
