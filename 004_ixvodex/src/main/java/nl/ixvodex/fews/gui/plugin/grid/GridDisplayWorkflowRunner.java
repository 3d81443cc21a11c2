/*
 * Runs a grid plot's configured workflow from what is sketched on the map, and dispatches it as a
 * new task. runWorkflow looks up the workflow and its latest current run, and may refill an empty
 * sketch from that run. It then checks the sketch against the configured sketch type and builds
 * coordinate and workflow properties. Those are edited in a modal PropertiesEditor before the task
 * is dispatched. Any helper that shows a message or is cancelled makes runWorkflow return without
 * dispatching. Areas reach the task as shapefile bytes and points as Latitude/Longitude
 * properties; the first editor row becomes the task description.
 */
package nl.ixvodex.fews.gui.plugin.grid;

import java.awt.Frame;
import java.awt.Window;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Set;

import javax.swing.JOptionPane;

import nl.ixvodex.fews.castor.GridPlotComplexType;
import nl.ixvodex.fews.castor.GridPlotWorkflowComplexType;
import nl.ixvodex.fews.castor.PropertiesComplexType;
import nl.ixvodex.fews.castor.types.ShapeTypeEnumStringType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.plugin.forecast.ForecastDialog;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptors;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskProperties;
import nl.ixvodex.libx.openmap.SketchLayer;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.ShapeType;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoMultiPoint;
import nl.ixvodex.util.geodatum.GeoMultiPoints;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.geodatum.GeoPointUtils;
import nl.ixvodex.util.geodatum.Wgs1984Point;
import nl.ixvodex.util.io.ChunkedByteArrayOutputStream;
import nl.ixvodex.util.io.ShapeFileReader;
import nl.ixvodex.util.io.ShapeFileType;
import nl.ixvodex.util.io.ShapeFileWriter;

public final class GridDisplayWorkflowRunner {
    /**
     * Private constructor, so the class is reached only through its static runWorkflow.
     */
    private GridDisplayWorkflowRunner() {
    }

    /**
     * owner must be a Frame, because showPropertiesEditor casts it. The method returns quietly for
     * a null plot or a plot without workflow config. An unknown workflow id throws instead of
     * returning.
     */
    public static void runWorkflow(Window owner, GridDisplay.GridPlot gridPlot, ConfigFile gridDisplayFile, FewsEnvironment fewsEnvironment, SketchLayer sketchLayer, GeoDatum displayGeoDatum) throws Exception {
        if (gridPlot == null) return;

        GridPlotComplexType gridPlotComplexType = gridPlot.castor;
        GridPlotWorkflowComplexType workflow = gridPlotComplexType.getWorkflow();
        if (workflow == null) return;

        RegionConfig regionConfig = fewsEnvironment.getRegionConfig();
        WorkflowDescriptors workflowDescriptors = regionConfig.getWorkflowDescriptors();
        String workflowId = workflow.getWorkflowId();
        // A workflow id missing from the region config fails here, with a message that names the
        // grid display config file.
        WorkflowDescriptor workflowDescriptor = ObjectUtils.requireNonNull(
                workflowDescriptors.get(workflowId),
                gridDisplayFile.message("Unknown workflow id %s", workflowId));

        // With no current run, NONE keeps the chain below free of nulls;
        // restoreSketchFromCurrentRunWhenNeeded then sees a "none" task and skips restoring.
        ModuleRunDescriptor currentRunDescriptor = ObjectUtils.defaultIfNull(
                fewsEnvironment.getDataStore().getRuns().getModuleRunDescriptors().getCurrents().getLatest(
                        workflowDescriptor, Properties.NONE,
                        regionConfig.getModuleInstanceDescriptors(),
                        ModuleInstanceDescriptor.NONE), ModuleRunDescriptor.NONE);

        TaskProperties lastTaskProperties = currentRunDescriptor.getTaskRunDescriptor().getTaskDescriptor().getTaskProperties();
        Properties lastProperties = lastTaskProperties.getProperties();

        // This must come before the sketch is read below, because it may fill an empty sketch from
        // the current run.
        boolean useCurrentRunProperties = restoreSketchFromCurrentRunWhenNeeded(owner, sketchLayer, lastTaskProperties, lastProperties);

        ShapeType wantedShapeType = sketchLayer.getSketchType();
        GeoMultiPoints sketchGeoPoints = sketchLayer.getGeoMultiPoints();
        // An empty sketch counts as a point request. createProperties then asks for one point, or
        // validation asks for areas when the config wants polygons.
        if (sketchGeoPoints.isEmpty()) wantedShapeType = ShapeType.POINT;
        if (!validateWantedShapeType(owner, gridPlot, gridDisplayFile, workflow, wantedShapeType)) return;

        Properties properties = createProperties(owner, gridDisplayFile, sketchLayer, displayGeoDatum, workflow, wantedShapeType);
        if (properties == null) return;

        // Show a properties editor dialog
        boolean roundDisplayedCoordinatesToCentimeters = gridPlotComplexType.getWorkflow().getRoundDisplayedCoordinatesToCentimeters();
        // Null here means the dialog was closed without OK.
        Properties newProperties = showPropertiesEditor(owner, wantedShapeType, properties, lastProperties, displayGeoDatum, useCurrentRunProperties, roundDisplayedCoordinatesToCentimeters);
        if (newProperties == null) return;

        // Dispatch new task
        TaskProperties newTaskProperties = new TaskProperties(workflowDescriptor, fewsEnvironment.getSystemTime());
        // Row 0 is the description row that createProperties adds first, so it is split off here
        // and dropped from the task properties.
        newTaskProperties.setDescription(newProperties.getString(0));
        newTaskProperties.setProperties(removeDescription(newProperties));
        // For an area, the sketch itself is written as shapefile polygon bytes. A point instead
        // travels only in the Latitude/Longitude properties.
        if (wantedShapeType == ShapeType.POLYGON) {
            try (ChunkedByteArrayOutputStream os = new ChunkedByteArrayOutputStream()) {
                try (ShapeFileWriter shapeFileWriter = new ShapeFileWriter(os, "taskProperties.getAreaSelectionBytes()",
                        ShapeFileType.POLYGON, false, false, Clasz.bytes.emptyArray())) {
                    shapeFileWriter.write(sketchGeoPoints);
                }
                newTaskProperties.setAreaSelectionBytes(os.toByteArray());
            }
        } else {
            // The user may have edited Latitude/Longitude, so the sketch is replaced by the edited
            // point to keep the map in line with the dispatched task.
            sketchLayer.deleteSketch();
            double latitude = newProperties.getDouble("Latitude");
            double longitude = newProperties.getDouble("Longitude");
            sketchLayer.addGeoPoint(new Wgs1984Point(latitude, longitude, 0));
        }

        fewsEnvironment.getTaskDispatcher().dispatch(newTaskProperties, null, regionConfig);
    }

    /**
     * Returns true only when the sketch is empty, a current run exists and the user answers yes.
     * In that case the sketch is refilled from that run. The result sets the initial state of the
     * editor's "use current run" checkbox.
     */
    private static boolean restoreSketchFromCurrentRunWhenNeeded(Window owner, SketchLayer sketchLayer, TaskProperties lastTaskProperties, Properties lastProperties) throws IOException {
        if (!sketchLayer.isEmpty()) return false;
        if (lastTaskProperties.isNone()) return false;

        int optionChoice = JOptionPane.showConfirmDialog(owner, "No area/point selected. Do you want to use the settings from the current approved run?", "FEWS", JOptionPane.YES_NO_OPTION);
        if (optionChoice != JOptionPane.YES_OPTION) return false;

        byte[] areaSelectionBytes = lastTaskProperties.getAreaSelectionBytes();
        // A run without area bytes was a point run: its Latitude/Longitude restore a point. The
        // NaN defaults skip restoring when either is absent.
        if (areaSelectionBytes == null) {
            double latitude = lastProperties.getDouble("Latitude", Double.NaN);
            double longitude = lastProperties.getDouble("Longitude", Double.NaN);
            if (!Double.isNaN(latitude) && !Double.isNaN(longitude)) {
                sketchLayer.addGeoPoint(new Wgs1984Point(latitude, longitude));
            }
        } else {
            // The stored bytes are read as WGS 1984, and every part is added back as a polygon.
            try (ByteArrayInputStream in = new ByteArrayInputStream(areaSelectionBytes);
                 ShapeFileReader shapeFileReader = new ShapeFileReader(in, areaSelectionBytes.length, "taskProperties.getAreaSelectionBytes()", GeoDatum.WGS_1984, false)) {
                GeoMultiPoints geoMultiPoints = shapeFileReader.readAll();
                int size = geoMultiPoints.size();
                for (int i = 0; i < size; i++) {
                    GeoMultiPoint geoMultiPoint = geoMultiPoints.get(i);
                    sketchLayer.addToSketch(geoMultiPoint, ShapeType.POLYGON);
                }
            }
        }
        return true;
    }

    /**
     * Copies every row except index 0. For example, [Description, Latitude, Longitude] becomes
     * [Latitude, Longitude].
     */
    private static Properties removeDescription(Properties properties) {
        Properties.Builder propertiesBuilder = new Properties.Builder();
        int propertiesSize = properties.size();
        for (int i = 1; i < propertiesSize; i++) {
            propertiesBuilder.addObject(properties.getKey(i), properties.getObject(i));
        }
        return propertiesBuilder.build();
    }

    /**
     * Drops the last run's coordinates, so the editor's "use current run" option carries over
     * other settings but never replaces the coordinates of the present sketch.
     */
    private static Properties removeCoordinates(Properties properties) {
        Properties.Builder propertiesBuilder = new Properties.Builder();
        Set<String> removedKeys = Set.of("Latitude", "Longitude", "X", "Y", "Centroid Latitude", "Centroid Longitude", "Centroid X", "Centroid Y");
        int propertiesSize = properties.size();
        for (int i = 0; i < propertiesSize; i++) {
            String key = properties.getKey(i);
            if (!removedKeys.contains(key)) {
                propertiesBuilder.addObject(key, properties.getObject(i));
            }
        }
        return propertiesBuilder.build();
    }

    /**
     * With no configured sketch type, any shape passes. A configured line is a config error and
     * throws. Otherwise a mismatch shows a hint and returns false.
     */
    private static boolean validateWantedShapeType(Window owner, GridDisplay.GridPlot gridPlot, ConfigFile gridDisplayFile, GridPlotWorkflowComplexType workflow, ShapeType wantedShapeType) throws Exception {
        ShapeTypeEnumStringType configuredSketchType = workflow.getSketchType();
        if (configuredSketchType == null) return true;
        if (configuredSketchType == ShapeTypeEnumStringType.LINE)
            throw gridDisplayFile.error("Sketch type line not supported for plot %s", gridPlot.getId());
        if (wantedShapeType == ShapeType.get(workflow.getSketchType().toString())) return true;
        if (configuredSketchType == ShapeTypeEnumStringType.POINT) {
            JOptionPane.showMessageDialog(owner, "Select one point a the map");
            return false;
        }
        JOptionPane.showMessageDialog(owner, "Select one or more areas at the map");
        return false;
    }

    /**
     * Returns null after showing a message when the sketch can't be used. Otherwise the result is
     * a description row, then coordinates, then workflow config properties. The description key is
     * localized and its value starts empty.
     */
    private static Properties createProperties(Window owner, ConfigFile gridDisplayFile, SketchLayer sketchLayer, GeoDatum displayGeoDatum, GridPlotWorkflowComplexType workflow, ShapeType wantedShapeType) throws Exception {
        Properties.Builder propertiesBuilder = new Properties.Builder();
        propertiesBuilder.addString(ForecastDialog.getLanguage().getString("ForecastListBox.Description"), "");
        switch (wantedShapeType) {
            case POINT: {
                GeoPoint[] geoPoints = sketchLayer.getGeoPoints();
                // A point workflow needs exactly one sketched point; zero or several are rejected.
                if (geoPoints.length != 1) {
                    JOptionPane.showMessageDialog(owner, "Select one point a the map");
                    return null;
                }
                GeoPoint geoPoint = geoPoints[0];
                propertiesBuilder.addDouble("Latitude", geoPoint.getLatitude());
                propertiesBuilder.addDouble("Longitude", geoPoint.getLongitude());
                // The projected X/Y are the same point converted to the display datum, next to its
                // WGS 1984 latitude and longitude.
                GeoPoint projectedGeoPoint = displayGeoDatum.create(geoPoint);
                propertiesBuilder.addDouble("X", projectedGeoPoint.getX());
                propertiesBuilder.addDouble("Y", projectedGeoPoint.getY());
                break;
            }
            case LINE:
                JOptionPane.showMessageDialog(owner, "Select one point or one or more areas at the map");
                return null;
            case POLYGON: {
                GeoMultiPoints geoMultiPoints = sketchLayer.getGeoMultiPoints();
                // A centroid is added only for a single area with one part. Several areas, or a
                // multi-part area, get no coordinate rows.
                if (geoMultiPoints.size() == 1 && geoMultiPoints.get(0).getPartCount() == 1) {
                    GeoMultiPoint geoMultiPoint = geoMultiPoints.get(0);
                    // bytes is a scratch buffer for reading coordinates, and xs/ys hold one entry
                    // per point of the area.
                    byte[] bytes = new byte[geoMultiPoint.getMinByteBufferSize()];
                    double[] xs = new double[geoMultiPoint.size()];
                    double[] ys = new double[geoMultiPoint.size()];
                    geoMultiPoint.readXs(xs, bytes);
                    geoMultiPoint.readYs(ys, bytes);
                    // The centroid is computed over all points in WGS 1984, then projected like
                    // the point case.
                    GeoPoint geoPoint = GeoPointUtils.getCentroid(xs, ys, 0, geoMultiPoint.size(), 0, GeoDatum.WGS_1984);
                    propertiesBuilder.addDouble("Centroid Latitude", geoPoint.getLatitude());
                    propertiesBuilder.addDouble("Centroid Longitude", geoPoint.getLongitude());
                    GeoPoint projectedGeoPoint = displayGeoDatum.create(geoPoint);
                    propertiesBuilder.addDouble("Centroid X", projectedGeoPoint.getX());
                    propertiesBuilder.addDouble("Centroid Y", projectedGeoPoint.getY());
                }
                break;
            }
        }

        // Add generic properties from the workflow config
        PropertiesComplexType workflowPropertiesComplexType = workflow.getProperties();
        if (workflowPropertiesComplexType != null) {
            Properties workflowProperties = CastorUtils.createPropertiesFromCastor(workflowPropertiesComplexType, gridDisplayFile);
            // Config properties only fill keys not already present, so the computed coordinates
            // and description win over same-named config entries.
            propertiesBuilder.addWhenKeyNotExists(workflowProperties);
        }
        return propertiesBuilder.build();
    }

    /**
     * The dialog is modal, so setVisible blocks until it closes. The result is null unless OK was
     * pressed.
     */
    private static Properties showPropertiesEditor(Window owner, ShapeType wantedShapeType, Properties properties,
                                                   Properties lastProperties, GeoDatum geoDatum, boolean useCurrentRunProperties, boolean roundDisplayedCoordinatesToCentimeters) {
        PropertiesEditor propertiesEditor = new PropertiesEditor(
                (Frame) owner, properties, removeCoordinates(lastProperties), useCurrentRunProperties);
        propertiesEditor.setTitle(wantedShapeType == ShapeType.POLYGON ? "Area" : "Point");
        // Decimals are configured only on request. Otherwise the sheet uses its default number
        // rendering.
        if (roundDisplayedCoordinatesToCentimeters)
            setDecimals(geoDatum, propertiesEditor);
        propertiesEditor.pack();
        WindowUtils.centerToOwner(propertiesEditor);
        propertiesEditor.setVisible(true);
        if (!propertiesEditor.isOkPressed()) return null;
        return propertiesEditor.toNewProperties();
    }

    /**
     * Registers decimals by property name. The editor applies them only to rows with these names;
     * for example, a point sheet has no Centroid rows, so those entries are never used.
     */
    private static void setDecimals(GeoDatum geoDatum, PropertiesEditor propertiesEditor) {
        // Projected coordinates in meters get 2 decimals (centimetres), others 2. Latitude and longitude get 5
        // decimals, a step of 0.00001 degree, about 1.1 m of latitude.
        int numberOfDecimalsProjected = geoDatum.isUsingMeters() ? 2 : 2;
        propertiesEditor.setNumberOfDecimals("Latitude", 5);
        propertiesEditor.setNumberOfDecimals("Longitude", 5);
        propertiesEditor.setNumberOfDecimals("X", numberOfDecimalsProjected);
        propertiesEditor.setNumberOfDecimals("Y", numberOfDecimalsProjected);
        propertiesEditor.setNumberOfDecimals("Centroid Latitude", 5);
        propertiesEditor.setNumberOfDecimals("Centroid Longitude", 5);
        propertiesEditor.setNumberOfDecimals("Centroid X", numberOfDecimalsProjected);
        propertiesEditor.setNumberOfDecimals("Centroid Y", numberOfDecimalsProjected);
    }
}
