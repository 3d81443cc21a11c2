/*
 * Produces the rows of the locations view, one per location in the default region configuration.
 * Each row holds the location's names, parent id, planar and geographic coordinates, and its icon
 * as PNG bytes. Icons are encoded through PngEncoder and cached per command instance, so locations
 * sharing one icon object reuse the same array.
 */
package nl.ixvodex.fews.jdbc;

import com.keypoint.PngEncoder;

import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.util.geodatum.GeoPoint;

public class LocationSqlCommand extends SqlCommand {

    private RowData rowData = null;
    private DataStore dataStore = null;
    /**
     * Keyed by the icon object; the cache is kept across getRowData calls on this instance.
     */
    private HashMap<Icon, byte[]> iconMap = new HashMap<Icon, byte[]>();
    private static final TableDescriptor tableDescriptor = new LocationTableDescriptor();

    public LocationSqlCommand(FewsStatement statement, String sql) {
        super(statement, sql);
        dataStore = statement.connection.getDataStore();
    }

    @Override
    protected TableDescriptor getTableDescriptor() {
        return tableDescriptor;
    }

    @Override
    protected RowData getRowData() {
        rowData = new RowData(new ArrayList<Field>(tableDescriptor.getFields().values()));

        Locations locations = dataStore.getConfig().getDefaultRegionConfig().getLocations();
        int n = locations.size();
        for (int i = 0; i < n; i++) {
            Location loc = locations.get(i);
            // Values are positional, so their order has to follow the field list handed to
            // RowData.
            ArrayList<Object> values = new ArrayList<Object>(tableDescriptor.getFieldCount());
            values.add(loc.getName());  // NAME
            values.add(loc.getId());  // ID
            values.add(loc.getParentLocationId());  // PARENTID
            values.add(loc.getDescription());  // DESCRIPTION
            values.add(loc.getShortName());  // SHORTNAME
            values.add(loc.getToolTipText());  // TOOLTIPTEXT
            GeoPoint point = loc.getGeoPoint();
            values.add(point.getX());  // X
            values.add(point.getY());  // Y
            values.add(point.getZ());  // Z
            values.add(point.getLongitude());  // LONGITUDE
            values.add(point.getLatitude());  // LATITUDE
            // The icon must be an ImageIcon or null; any other Icon type makes this cast throw
            // ClassCastException.
            ImageIcon icon = (ImageIcon) loc.getIcon();
            if (icon != null) {
                values.add(getBytes(icon));  // ICON
            } else {
                // A location without an icon still gets a null value, so the row keeps one value
                // per field.
                values.add(null);
            }
            rowData.addRow(values);
        }

        return rowData;
    }

    /**
     * Callers receive the cached array itself, so rows that share an icon reference one byte
     * array.
     */
    private byte[] getBytes(ImageIcon icon) {
        // Do not encode the same icon multiple times
        byte[] bytes = iconMap.get(icon);
        if (bytes != null)
            return bytes;

        PngEncoder encoder = new PngEncoder(icon.getImage(), false, 0, 5);
        bytes = encoder.pngEncode();

        // Store as readily available for other locations
        iconMap.put(icon, bytes);

        return bytes;
    }
}
