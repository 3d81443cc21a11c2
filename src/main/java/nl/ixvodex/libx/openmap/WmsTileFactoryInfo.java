/*
 * Describes a WMS service as a tile source for the SwingX map viewer. getTileUrl converts a tile
 * column, row and zoom into a geographic box and builds a GetMap request for it. getIconUrl and
 * getToolTipUrl build GetLegendGraphic and GetFeatureInfo requests for the same layers. The
 * configured version decides axis order and the name of the coordinate system parameter, and
 * vendor parameters are appended to every tile request. The stored user and password are exposed
 * through UserAndPasswordProvider.
 */
package nl.ixvodex.libx.openmap;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.UserAndPasswordProvider;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jdesktop.swingx.mapviewer.TileFactoryInfo;
import org.jdesktop.swingx.mapviewer.util.MercatorUtils;

public class WmsTileFactoryInfo extends TileFactoryInfo implements IconUrlProvider, ToolTipUrlProvider, UserAndPasswordProvider {

    private static final int TILE_SIZE = 256;
    private static final double DEGREES_PER_METER = 8.999999999999999e-06;

    private static final Logger log = LogManager.getLogger();

    private final String[] layerNames;
    private final String format;
    private final boolean transparent;
    private final boolean toolTipAvailable;
    private final Map<String, String> vendorParameters;
    private final String version;
    private final String user;
    private final String password;

    public WmsTileFactoryInfo(String serviceUrl, String wmsVersion,
                              String user, String password,
                              String[] layerNames, String format,
                              boolean transparent, boolean toolTipAvailable, Map<String, String> vendorParameters) {
        // The total zoom of 17 passed here is the same 17 that getTileUrl subtracts the viewer's
        // zoom level from.
        super(0, 15, 17, TILE_SIZE, true, true, serviceUrl, "x", "y", "zoom");

        // layerNames and vendorParameters are required because every request URL reads them.
        if (layerNames == null)
            throw new IllegalArgumentException("layerNames == null");
        if (vendorParameters == null)
            throw new IllegalArgumentException("vendorParameters == null");
        if (vendorParameters.containsKey("version"))
            log.warn("Config.Warn: configuring wms service version through <vendorParameter> element deprecated. Use the <wmsVersion> element instead.");

        this.version = wmsVersion;
        this.user = user;
        this.password = password;
        this.layerNames = layerNames;
        this.format = format;
        this.transparent = transparent;
        this.toolTipAvailable = toolTipAvailable;
        this.vendorParameters = vendorParameters;
    }

    /**
     * The column and row are shifted by half the number of tiles across the world, so they become
     * tile offsets from the centre of the map. These offsets are scaled by the tile size and
     * converted to longitude and latitude with Mercator formulas. For example, zoomLevel 16 gives
     * zoom 1, a 512-pixel world and numTilesAtZoom 1, so tile x 0 gets left -1 and spans pixel
     * offsets -256 to 0.
     */
    public String getTileUrl(int x, int y, int zoomLevel) {
        try {
            int zoom = 17 - zoomLevel;
            int numTilesAtZoom = (int) Math.pow(2, zoom - 1);
            int left = x - numTilesAtZoom;
            int top = numTilesAtZoom - 1 - y;

            // World size
            int size = TILE_SIZE * (int) Math.pow(2, zoom);
            double rMinor = size / (2 * Math.PI);
            double minLon = MercatorUtils.xToLong(left * TILE_SIZE, rMinor);
            double minLat = MercatorUtils.yToLat(top * TILE_SIZE, rMinor);
            double maxLon = MercatorUtils.xToLong((left + 1) * TILE_SIZE, rMinor);
            double maxLat = MercatorUtils.yToLat((top + 1) * TILE_SIZE, rMinor);
            // When the east edge wraps past the antimeridian to below the west edge, 360 degrees
            // are added so that the box stays increasing in longitude.
            if (maxLon < minLon) maxLon += 360;

            // WMS 1.1.1 takes the EPSG:4326 box in longitude, latitude order. Any other version
            // gets latitude, longitude order, which is the axis order EPSG:4326 defines for WMS
            // 1.3.0.
            String coordinateOrder = version.equals("1.1.1") ? minLon + "," + minLat + "," + maxLon + "," + maxLat : minLat + "," + minLon + "," + maxLat + "," + maxLon;

            List<String> parameters = new ArrayList<>();
            parameters.add(baseURL + "SERVICE=WMS");
            parameters.add("version=" + version);
            parameters.add("request=GetMap");
            // Layers and Styles are only added here when the vendor parameters do not supply them,
            // so the same key is not sent twice.
            if (!vendorParameters.containsKey("Layers")) parameters.add("Layers=" + URLEncoder.encode(TextUtils.join(layerNames, ','), "UTF-8"));
            parameters.add("format=" + format);
            parameters.add("BBOX=" + coordinateOrder);
            parameters.add("width=" + TILE_SIZE);
            parameters.add("height=" + TILE_SIZE);
            parameters.add((version.equals("1.1.1") ? "SRS" : "CRS") + "=EPSG:4326");
            if (!vendorParameters.containsKey("Styles")) parameters.add("Styles=");
            if (transparent) parameters.add("transparent=TRUE");
            // Vendor values are URL-encoded but their keys are not.
            for (Map.Entry<String, String> entry : vendorParameters.entrySet())
                parameters.add(entry.getKey() + "=" + URLEncoder.encode(entry.getValue(), "UTF-8"));
            return TextUtils.join(parameters, '&');

        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The legend request always uses version 1.1.1 and PNG, whatever version is configured for
     * tiles.
     */
    public String getIconUrl() {
        try {
            String layerNamesEncoded = URLEncoder.encode(TextUtils.join(layerNames, ','), "UTF-8");
            return baseURL + "REQUEST=GetLegendGraphic&LAYER=" + layerNamesEncoded + "&STYLE=&FORMAT=image/png&VERSION=1.1.1&SERVICE=WMS";
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    public boolean isToolTipAvailable() {
        return toolTipAvailable;
    }

    /**
     * Returns null when tooltips are switched off. Otherwise it asks GetFeatureInfo for the pixel
     * at (5, 5), the centre of a 10 by 10 image whose box is centred on the given point, in the
     * 1.1.1 longitude, latitude order.
     */
    public String getToolTipUrl(double latitude, double longitude) {
        if (!toolTipAvailable) return null;
        try {
            String layerNamesEncoded = URLEncoder.encode(TextUtils.join(layerNames, ','), "UTF-8");
            // half size of the query box in degrees, about 100 meters
            double r = 0.0008999999999999999;
            return baseURL + "Y=5&X=5&SERVICE=WMS&FORMAT=" + format + "&HEIGHT=10&REQUEST=GetFeatureInfo&WIDTH=10&BBOX=" +
                    (longitude - r)
                    + "," + (latitude - r)
                    + "," + (longitude + r)
                    + "," + (latitude + r)
                    + "&SRS=EPSG:4326&LAYERS=" + layerNamesEncoded + "&QUERY_LAYERS=" + layerNamesEncoded + "&VERSION=1.1.1";
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    public String getUser() {
        return user;
    }

    public String getPassword() {
        return password;
    }

    public String toString() {
        return baseURL;
    }

    @SuppressWarnings("SimplifiableIfStatement")
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        WmsTileFactoryInfo that = (WmsTileFactoryInfo) o;

        if (toolTipAvailable != that.toolTipAvailable) return false;
        if (transparent != that.transparent) return false;
        if (format != null ? !format.equals(that.format) : that.format != null) return false;
        if (!Arrays.equals(layerNames, that.layerNames)) return false;
        if (password != null ? !password.equals(that.password) : that.password != null) return false;
        if (user != null ? !user.equals(that.user) : that.user != null) return false;
        if (baseURL != null ? !baseURL.equals(that.baseURL) : that.baseURL != null) return false;
        if (version != null ? !version.equals(that.version) : that.version != null) return false;
        return vendorParameters != null ? vendorParameters.equals(that.vendorParameters) : that.vendorParameters == null;
    }

    @Override
    public int hashCode() {
        int result = layerNames != null ? Arrays.hashCode(layerNames) : 0;
        result = 31 * result + (format != null ? format.hashCode() : 0);
        result = 31 * result + (transparent ? 1 : 0);
        result = 31 * result + (toolTipAvailable ? 1 : 0);
        result = 31 * result + (vendorParameters != null ? vendorParameters.hashCode() : 0);
        result = 31 * result + (user != null ? user.hashCode() : 0);
        result = 31 * result + (password != null ? password.hashCode() : 0);
        result = 31 * result + (baseURL != null ? baseURL.hashCode() : 0);
        result = 31 * result + (version != null ? version.hashCode() : 0);
        return result;
    }
}
