/*
 * Starts a configured workflow from a grid plot, with the user's map sketch as input. It takes the
 * workflow id from the plot's configuration, turns a single sketched point into Latitude,
 * Longitude, X and Y properties, and adds the workflow's configured properties. It then shows the
 * modal PropertiesEditor so the user can edit the values. After OK it builds TaskProperties,
 * attaches a polygon sketch as shapefile bytes, and dispatches the task. It returns early without
 * dispatching when the plot has no workflow, when the selection is not accepted, or when the user
 * cancels the dialog.
 */
package nl.ixvodex.fews.gui.plugin.grid;

import java.awt.Frame;
import java.awt.Window;

import javax.swing.JOptionPane;

import nl.ixvodex.fews.castor.GridPlotWorkflowComplexType;
import nl.ixvodex.fews.castor.PropertiesComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptors;
import nl.ixvodex.fews.system.data.runs.TaskProperties;
import nl.ixvodex.geomap.SketchLayer;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.ShapeType;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoMultiPoints;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.io.ChunkedByteArrayOutputStream;
import nl.ixvodex.util.io.ShapeFileType;
import nl.ixvodex.util.io.ShapeFileWriter;

public class GridDisplayWorkflowRunner {

    public static void runWorkflow(final Window window, final GridDisplay.GridPlot gridPlot, final ConfigFile configFile,
                                   final FewsEnvironment fewsEnvironment, final SketchLayer sketchLayer, GeoDatum memoryDatum) throws Exception {
        if (gridPlot == null) return;
        GridPlotWorkflowComplexType workflowComplexType = gridPlot.castor.getWorkflow();
        if (workflowComplexType == null) return;
        RegionConfig regionConfig = fewsEnvironment.getRegionConfig();
        WorkflowDescriptors workflowDescriptors = regionConfig.getWorkflowDescriptors();
        String workflowId = workflowComplexType.getWorkflowId();
        // An id with no descriptor in the region configuration is rejected, with a message that
        // names the id.
        final WorkflowDescriptor workflowDescriptor = ObjectUtils.requireNonNull(workflowDescriptors.get(workflowId), configFile.message("Unknown workflow id %s", workflowId));

        Properties.Builder pb = new Properties.Builder();
        ShapeType sketchLayerType = sketchLayer.getSketchType();
        GeoMultiPoints geometry = sketchLayer.getGeoMultiPoints();
        // An empty sketch is handled as a point selection, so the one-point check below applies
        // and the user is asked to select a point.
        if (geometry.isEmpty()) {
            sketchLayerType = ShapeType.POINT;
        }
        // POLYGON has no case here, so no coordinate properties are added for it; the area is
        // passed later as shapefile bytes.
        switch (sketchLayerType) {
            case POINT:
                GeoPoint[] geoPoints = sketchLayer.getGeoPoints();
                if (geoPoints.length != 1) {
                    JOptionPane.showMessageDialog(window, "Select one point a the map");
                    return;
                }
                // Add geographic values
                GeoPoint point = geoPoints[0];
                pb.addDouble("Latitude", point.getLatitude());
                pb.addDouble("Longitude", point.getLongitude());
                // Add X,Y values
                GeoPoint newPoint = memoryDatum.create(point);
                pb.addDouble("X", newPoint.getX());
                pb.addDouble("Y", newPoint.getY());
                break;
            case LINE:
                JOptionPane.showMessageDialog(window, "Select one point or one or more areas at the map");
                return;
        }
        // Add workflow properties
        PropertiesComplexType propertiesComplexType = workflowComplexType.getProperties();
        // Configured workflow properties are added after the coordinate properties, so they follow
        // them in the editor.
        if (propertiesComplexType != null) pb.addAll(CastorUtils.createPropertiesFromCastor(propertiesComplexType, configFile));

        // The window must be a Frame or this cast fails. The editor is modal, so setVisible below
        // blocks until the user closes it.
        final PropertiesEditor propertiesEditor = new PropertiesEditor((Frame)window, pb.build());
        propertiesEditor.setTitle(sketchLayerType == ShapeType.POLYGON ? "Area" : "Point");
        propertiesEditor.pack();
        WindowUtils.centerToOwner(propertiesEditor);
        propertiesEditor.setVisible(true);
        // Cancelling, or closing the dialog without OK, leaves okPressed false, and nothing is
        // dispatched.
        if (!propertiesEditor.isOkPressed()) return;

        final TaskProperties taskProperties = new TaskProperties(workflowDescriptor, fewsEnvironment.getSystemTime());
        // The task gets the edited values from the dialog, not the builder's original values.
        taskProperties.setProperties(propertiesEditor.toNewProperties());

        if (sketchLayerType == ShapeType.POLYGON) {
            // convert the sketches to geomultypoints and write as shapefile to byte array in taskproperties
            try (ChunkedByteArrayOutputStream bos = new ChunkedByteArrayOutputStream()) {
                // The inner try closes the writer before toByteArray is called, so everything the
                // writer produced is in the stream when the bytes are taken.
                try (ShapeFileWriter shapeFileWriter = new ShapeFileWriter(bos, "taskProperties.getAreaSelectionBytes()", ShapeFileType.POLYGON, false, false, Clasz.bytes.emptyArray())) {
                    shapeFileWriter.write(geometry);
                }
                taskProperties.setAreaSelectionBytes(bos.toByteArray());
            }
        }
        // Every path that reaches this line dispatches the task once, with the same region config
        // used to look up the descriptor.
        fewsEnvironment.getTaskDispatcher().dispatch(taskProperties, null, regionConfig);
    }

}
