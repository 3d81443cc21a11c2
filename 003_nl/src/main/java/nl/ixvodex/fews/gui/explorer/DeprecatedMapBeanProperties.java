/*
 * Configures a map bean from an explorer configuration. It points the bean at the region's Map
 * directory, sets the geodatum from the rest settings (WGS 1984 when they are absent), and adds
 * zoom extents from the configuration or else one "Default" extent using the bean's current
 * extent. It adds scale bar, locations, north arrow and polygon layers when the bean has none of
 * that class, then sets each layer's visibility by type. Explorer options are applied last, so
 * their scale bar and north arrow flags override that default.
 */
package nl.ixvodex.fews.gui.explorer;

import com.bbn.openmap.Layer;
import com.bbn.openmap.omGraphics.OMRect;

import java.io.File;
import java.util.Properties;

import nl.ixvodex.fews.castor.DeprecatedRestSettingsComplexType;
import nl.ixvodex.fews.castor.DeprecatedZoomExtentComplexType;
import nl.ixvodex.fews.castor.DeprecatedZoomExtentsComplexType;
import nl.ixvodex.fews.castor.ExplorerComplexType;
import nl.ixvodex.fews.castor.ExplorerOptionsComplexType;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.geomap.BitmapLayer;
import nl.ixvodex.geomap.BufferedMapBeanx;
import nl.ixvodex.geomap.NorthArrowLayer;
import nl.ixvodex.geomap.PolygonLayer;
import nl.ixvodex.geomap.ScaleBarLayer;
import nl.ixvodex.geomap.SymbolLayer;
import nl.ixvodex.geomap.TiffLayer;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoPoint;

final class DeprecatedMapBeanProperties {
    private DeprecatedMapBeanProperties() {
    }
    /**
     * The datum must be set before the extents are built, because each extent is converted with
     * mapBean.getGeoDatum().
     */
    static void init(ExplorerComplexType explorerComplexType, BufferedMapBeanx mapBean) {
        mapBean.init(new File(FewsInstance.getRegionDir(), "/Map"));
        DeprecatedRestSettingsComplexType restSettings = explorerComplexType.getRestSettings();
        GeoDatum geoDatum;
        if (restSettings == null) {
            geoDatum = GeoDatum.WGS_1984;
        }
        else {
            geoDatum = GeoDatum.get(restSettings.getGeoDatum());
            assert geoDatum != null;
        }
        mapBean.setGeoDatum(geoDatum);
        DeprecatedZoomExtentsComplexType zoomExtents = explorerComplexType.getZoomExtents();
        if (zoomExtents != null) {
            for (DeprecatedZoomExtentComplexType zoomExtent : zoomExtents.getZoomExtent()) {
                OMRect gr = createDeprecatedExtentFromCastor(zoomExtent, mapBean.getGeoDatum());
                mapBean.addZoomExtent(zoomExtent.getTitle(), zoomExtent.getTitle(), gr);
            }
        }
        else {
            // Without configured extents, the bean's own extent after init is registered under the
            // title "Default".
            mapBean.addZoomExtent("Default", "Default", mapBean.getExtent());
        }
        // Each layer is inserted at index 0, so later ones end up ahead of earlier ones. When none
        // existed beforehand, the order from index 0 is polygons, north arrow, locations, scale
        // bar.
        if (mapBean.getLayer(ScaleBarLayer.class) == null) {
            ScaleBarLayer scaleBar = new ScaleBarLayer();
            Properties props = new Properties();
            // The property key carries the same prefix that is passed to setProperties.
            props.setProperty("scaleBar.prettyName", "Scale Bar");
            scaleBar.setProperties("scaleBar", props);
            mapBean.add(scaleBar, 0);
        }
        if (mapBean.getLayer(SymbolLayer.class) == null) {
            SymbolLayer symbolLayer = new SymbolLayer();
            Properties props = new Properties();
            props.setProperty("locations.prettyName", "Locations");
            symbolLayer.setProperties("locations", props);
            mapBean.add(symbolLayer, 0);
        }
        if (mapBean.getLayer(NorthArrowLayer.class) == null) {
            NorthArrowLayer northArrow = new NorthArrowLayer();
            Properties props = new Properties();
            props.setProperty("northArrow.prettyName", "North Arrow");
            northArrow.setProperties("northArrow", props);
            mapBean.add(northArrow, 0);
        }
        if (mapBean.getLayer(PolygonLayer.class) == null) {
            PolygonLayer polygonLayer = new PolygonLayer();
            Properties props = new Properties();
            props.setProperty("polygons.prettyName", "Polygons");
            polygonLayer.setProperties("polygons", props);
            mapBean.add(polygonLayer, 0);
        }
        // Every child component is cast to Layer, so the bean must hold only layers here.
        int n = mapBean.getComponentCount();
        for (int i = 0; i < n; i++) {
            Layer layer = (Layer) mapBean.getComponent(i);
            layer.setVisible(layerVisibleByDefault(layer));
        }
        ExplorerOptionsComplexType explorerOptions = explorerComplexType.getExplorerOptions();
        // Both layers are certain to exist because the steps above add any that were missing.
        if (explorerOptions != null) {
            ((ScaleBarLayer) mapBean.getLayer(ScaleBarLayer.class)).setVisible(explorerOptions.getScaleBar());
            ((NorthArrowLayer) mapBean.getLayer(NorthArrowLayer.class)).setVisible(explorerOptions.getNorthArrow());
        }
    }
    // background images, the north arrow and the scale bar start hidden
    private static boolean layerVisibleByDefault(Layer layer) {
        if (layer instanceof TiffLayer) {
            return false;
        }
        else if (layer instanceof BitmapLayer) {
            return false;
        }
        else if (layer instanceof NorthArrowLayer) {
            return false;
        }
        else if (layer instanceof ScaleBarLayer) {
            return false;
        }
        else {
            return true;
        }
    }
    /**
     * The configured left/top corner becomes the upper-left point and right/bottom the
     * lower-right, with height 0. Both are converted through the datum to latitude and longitude
     * and narrowed to float for the OMRect.
     */
    private static OMRect createDeprecatedExtentFromCastor(DeprecatedZoomExtentComplexType zoomExtent, GeoDatum geoDatum) {
        double top = zoomExtent.getTop();
        double l = zoomExtent.getLeft();
        double r = zoomExtent.getRight();
        double b = zoomExtent.getBottom();
        GeoPoint ul = geoDatum.createXYZ(l, top, 0);
        GeoPoint lr = geoDatum.createXYZ(r, b, 0);
        return new OMRect((float) ul.getLatitude(), (float) ul.getLongitude(), (float) lr.getLatitude(), (float) lr.getLongitude(), 0);
    }
}
