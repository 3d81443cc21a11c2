/*
 * Lets the user snap a location, given by an x and a y parameter, to one of the grid cell centres
 * around it, and returns the chosen point. mapToGrid builds the dialog, shows it, and after it
 * closes returns getSelectedGridPoint only when the confirm button set the response to OK; cancel,
 * window close and a failing constructor all yield null. The constructor resolves the rectangular
 * grid of the specification's location, picks the nearest cell and its neighbours with bracket,
 * and offers them both as combo box entries and as clickable symbols on a copy of the scenario
 * editor map. A map click selects the matching combo entry, and each combo change redraws the map
 * and highlights the chosen point, so the combo selection together with userResponse decides the
 * result.
 */
package nl.ixvodex.fews.gui.plugin.scenarioeditor.extlocation;

import com.bbn.openmap.omGraphics.OMRect;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.UIManager;

import nl.ixvodex.fews.castor.LocationParameterSpecificationComplexType;
import nl.ixvodex.fews.castor.RefToMapDisplayComplexType;
import nl.ixvodex.fews.gui.FewsGuiUtil;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.ScenarioEditorDialog;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.ScenarioEditorMap;
import nl.ixvodex.fews.pi.PiParameter;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.util.FewsException;
import nl.ixvodex.libx.openmap.BufferedMapBeanx;
import nl.ixvodex.libx.openmap.SymbolLayer;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.coverage.GeometryUtils;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.swing.JButtonPanel;
import nl.ixvodex.util.swing.JDisposableDialog;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jdesktop.layout.GroupLayout;

/**
 * Instances are only created through mapToGrid, since the constructor is private.
 */
public final class MapToGridDialog extends JDisposableDialog
{
    private static final Logger log = LogManager.getLogger();

    private final LocationParameterSpecificationComplexType locationParameterSpecification;
    /**
     * Candidate grid points in the order built by bracket: the nearest cell, the cell one row
     * away, the cell one column away and the diagonal cell; combo entry i+1 and geoPointNames
     * entry i refer to element i.
     */
    private final List<GeoPoint> geoPoints;
    /**
     * The location built from the x and y parameters; it is drawn as a temporary marker and used
     * as the map centre.
     */
    private final GeoPoint locationGeoPoint;
    /**
     * Labels of the form "x, y", parallel to geoPoints; they serve both as combo entries and as
     * symbol keys on the map, so a clicked symbol is mapped back through indexOf.
     */
    private final List<String> geoPointNames;
    /**
     * The constructor guarantees this grid is non-null and rectangular before anything else uses
     * it.
     */
    private final Geometry grid;
    /**
     * Entry 0 is a prompt; the following entries are geoPointNames in the same order.
     */
    private final JComboBox gridCellComboBox = new JComboBox();
    private final JButton saveButton;
    private final JScrollPane mapScrollPane = new JScrollPane();
    /**
     * Starts as CANCEL_OPTION; only the confirm button sets OK_OPTION, the cancel button sets
     * CANCEL_OPTION and the window close sets CLOSED_OPTION.
     */
    private int userResponse = JOptionPane.CANCEL_OPTION;
    /**
     * Copy of the scenario editor map owned by this dialog and disposed together with it.
     */
    private ScenarioEditorMap map;

    /**
     * Returns the chosen grid point, or null when the user cancels or closes the window, or when
     * the constructor fails with a FewsException, which is logged instead of thrown.
     */
    public static GeoPoint mapToGrid(final ScenarioEditorDialog scenarioEditorDialog, final LocationParameterSpecificationComplexType locationParameterSpecification, PiParameter locationParameter, PiParameter xParameter, PiParameter yParameter)
    {
        try
        {
            MapToGridDialog mapToGridDialog = new MapToGridDialog(scenarioEditorDialog, locationParameterSpecification, locationParameter, xParameter, yParameter);
            mapToGridDialog.setVisible(true);
            // The response is read right after setVisible returns, so the dialog is expected to be
            // closed by then; the buttons and the window listener set userResponse before
            // disposing it.
            if (JOptionPane.OK_OPTION == mapToGridDialog.getUserResponse())
            {
                // The selection is read from the combo box, which still holds it after the confirm
                // button closed the dialog.
                GeoPoint geoPoint = mapToGridDialog.getSelectedGridPoint();
                mapToGridDialog.dispose();
                return geoPoint;
            }
            else
            {
                mapToGridDialog.dispose();
                return null;
            }
        }
        catch (FewsException e)
        {
            log.error("Cannot show dialog, an error occurred: {}", e.getMessage(), e);
            return null;
        }
    }

    /**
     * Builds the widgets first, then validates the grid and fills them in; it throws FewsException
     * when the location id is unknown, has no grid, has a non-rectangular grid, or when the
     * location lies outside the grid.
     */
    private MapToGridDialog(final ScenarioEditorDialog scenarioEditorDialog, final LocationParameterSpecificationComplexType locationParameterSpecification, PiParameter locationParameter, PiParameter xParameter, PiParameter yParameter) throws FewsException
    {
        super(scenarioEditorDialog.getView(), true);

        JPanel locationParametersPanel = new JPanel();
        JLabel locationParameterLabel_1 = new JLabel();
        JLabel locationParameterLabel_2 = new JLabel();
        JLabel locationParameterLabel_3 = new JLabel();
        JLabel locationParameterValueTextField_1 = new JLabel();
        JLabel locationParameterValueTextField_2 = new JLabel();
        JLabel locationParameterValueTextField_3 = new JLabel();
        JLabel selectPlotLabel = new JLabel();
        JLabel infoLabel = new JLabel();

        JPanel buttonPanel = new JPanel();

        // Closing through the title bar is routed to formWindowClosing, so userResponse becomes
        // CLOSED_OPTION instead of staying CANCEL_OPTION.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        setTitle(ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.plotLocation.title"));
        addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent evt)
            {
                formWindowClosing();
            }
        });

        locationParametersPanel.setBorder(BorderFactory.createTitledBorder(ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.plotLocation.title")));
        // Placeholder texts; they are replaced by the parameter names and values once the grid has
        // been validated.
        locationParameterLabel_1.setText("Location");
        locationParameterLabel_2.setText("Northing");
        locationParameterLabel_3.setText("Easting");
        locationParameterValueTextField_1.setText("location");
        locationParameterValueTextField_2.setText("northing");
        locationParameterValueTextField_3.setText("easting");
        selectPlotLabel.setText(ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.plotLocation.titles.SelectPlot"));
        infoLabel.setIcon(UIManager.getIcon("OptionPane.informationIcon"));
        infoLabel.setText(ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.plotLocation.Info"));

        // Fires on every selection change, including those made by map clicks through
        // setSelectedIndex.
        gridCellComboBox.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                gridCellComboBoxActionPerformed();
            }
        });

        // Two columns, labels aligned trailing and values next to them with a stretching combo
        // box; below them the info label and the map scroll pane, which take extra width and, for
        // the map, extra height.
        GroupLayout locationParametersPanelLayout = new GroupLayout(locationParametersPanel);
        locationParametersPanel.setLayout(locationParametersPanelLayout);
        locationParametersPanelLayout.setHorizontalGroup(
                locationParametersPanelLayout.createParallelGroup(GroupLayout.LEADING).add(
                        locationParametersPanelLayout.createSequentialGroup().add(
                                locationParametersPanelLayout.createParallelGroup(GroupLayout.LEADING).add(
                                        locationParametersPanelLayout.createSequentialGroup().addContainerGap().add(
                                                locationParametersPanelLayout.createParallelGroup(GroupLayout.LEADING).add(
                                                        GroupLayout.TRAILING, selectPlotLabel).add(
                                                        GroupLayout.TRAILING, locationParameterLabel_3).add(
                                                        GroupLayout.TRAILING, locationParameterLabel_2).add(
                                                        GroupLayout.TRAILING, locationParameterLabel_1)).addPreferredGap(0).add(
                                                locationParametersPanelLayout.createParallelGroup(GroupLayout.LEADING).add(
                                                        locationParameterValueTextField_1).add(
                                                        locationParameterValueTextField_2).add(
                                                        locationParameterValueTextField_3).add(
                                                        gridCellComboBox, 0, 352, Short.MAX_VALUE)).addPreferredGap(0)).add(
                                        locationParametersPanelLayout.createSequentialGroup().add(10, 10, 10).add(
                                                mapScrollPane, GroupLayout.DEFAULT_SIZE, 429, Short.MAX_VALUE)).add(
                                        locationParametersPanelLayout.createSequentialGroup().addContainerGap().add(
                                                infoLabel, GroupLayout.DEFAULT_SIZE, 429, Short.MAX_VALUE))).addContainerGap()));
        locationParametersPanelLayout.setVerticalGroup(
                locationParametersPanelLayout.createParallelGroup(GroupLayout.LEADING).add(
                        locationParametersPanelLayout.createSequentialGroup().add(
                                locationParametersPanelLayout.createParallelGroup(GroupLayout.BASELINE).add(
                                        locationParameterLabel_1).add(locationParameterValueTextField_1)).addPreferredGap(0).add(
                                locationParametersPanelLayout.createParallelGroup(GroupLayout.BASELINE).add(
                                        locationParameterLabel_2).add(locationParameterValueTextField_2)).add(
                                6, 6, 6).add(
                                locationParametersPanelLayout.createParallelGroup(GroupLayout.BASELINE).add(
                                        locationParameterLabel_3).add(locationParameterValueTextField_3)).addPreferredGap(0).add(
                                locationParametersPanelLayout.createParallelGroup(GroupLayout.BASELINE).add(
                                        selectPlotLabel).add(gridCellComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(0).add(
                                infoLabel).addPreferredGap(0).add(
                                mapScrollPane, GroupLayout.DEFAULT_SIZE, 206, Short.MAX_VALUE).addContainerGap()));
        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));

        // The content pane stacks the titled panel, which grows, over the right-aligned button
        // panel kept at its preferred size.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.LEADING).add(
                        GroupLayout.TRAILING,
                        layout.createSequentialGroup().addContainerGap().add(
                                layout.createParallelGroup(GroupLayout.TRAILING).add(
                                        GroupLayout.LEADING, locationParametersPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(
                                        buttonPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addContainerGap()));
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.LEADING).add(
                        GroupLayout.TRAILING,
                        layout.createSequentialGroup().addContainerGap().add(locationParametersPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addPreferredGap(0).add(
                                buttonPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addContainerGap()));
        // Sized before the map view is placed in the scroll pane, so the initial map area comes
        // from the preferred 429 by 206 given in the layout.
        pack();

        this.locationParameterSpecification = locationParameterSpecification;
        RegionConfig regionConfig = scenarioEditorDialog.getEnvironment().getRegionConfig();
        String locationId = this.locationParameterSpecification.getLocationId();
        // An unknown location id aborts with FewsException before any map copy is created.
        Location gridLocation = regionConfig.getLocations().get(locationId);
        if (gridLocation == null)
            throw new FewsException("Cannot find location with locationId: " + locationId + " specified in locationParameterSpecification with name: " + locationParameterSpecification.getName());
        grid = gridLocation.getGridGeometry(Long.MAX_VALUE);
        if (grid == null)
            throw new FewsException("Cannot find grid with locationId: " + locationId + " specified in locationParameterSpecification with name: " + locationParameterSpecification.getName());
        // Only rectangular grids are accepted because bracket derives rows and columns from the
        // cell index and the column count.
        if (grid.getType().isRectangularGrid() == false)
            throw new FewsException("Grid with locationId: " + locationId + " specified in locationParameterSpecification with name: " + locationParameterSpecification.getName() + " should be rectangular.");

        // Shows the location, then the y parameter in the northing row and the x parameter in the
        // easting row.
        locationParameterLabel_1.setText(locationParameter.getName());
        locationParameterValueTextField_1.setText(locationParameter.getStringValue());
        locationParameterLabel_2.setText(yParameter.getName());
        locationParameterValueTextField_2.setText(yParameter.getStringValue());
        locationParameterLabel_3.setText(xParameter.getName());
        locationParameterValueTextField_3.setText(xParameter.getStringValue());

        // Both parameters must hold Number values, otherwise these casts throw.
        double x = ((Number)xParameter.getValue()).doubleValue();
        double y = ((Number)yParameter.getValue()).doubleValue();
        // Created before the outside-grid check, so that check disposes the dialog, and with it
        // this map copy, before throwing.
        map = scenarioEditorDialog.createNewMapCopy();
        map.getMapBean().addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent evt)
            {
                bufferedMapBeanMouseClicked(evt);
            }
        });
        // The point uses the datum of the grid geometry fetched with 0, while bracket works on the
        // one fetched with Long.MAX_VALUE and converts the point when the two datum objects
        // differ.
        locationGeoPoint = gridLocation.getGridGeometry(0L).getGeoDatum().createXYZ(x, y, 0.0);
        // A negative index means the point lies outside the grid.
        int cellIndex = grid.indexOfClosestPoint(locationGeoPoint);
        if (cellIndex < 0)
        {
            dispose();
            throw new FewsException("Location (x=" + locationGeoPoint.getX() + " y=" + locationGeoPoint.getY() + ") is outside of grid boundaries: " + grid);
        }

        geoPoints = bracket(locationGeoPoint);
        // Built from the same list so names and points stay index-aligned.
        geoPointNames = createGeoPointNames(geoPoints);

        // initMap needs geoPoints and geoPointNames, so it runs after both are set.
        initMap();
        List<String> list = new ArrayList<String>(geoPointNames);
        // The prompt shifts every real entry by one; every index lookup adds or subtracts 1 for
        // this.
        list.add(0, ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.MakeSelection"));
        gridCellComboBox.setModel(new DefaultComboBoxModel(list.toArray()));

        JButtonPanel jButtonPanel = new JButtonPanel(this.getRootPane());
        saveButton = jButtonPanel.addButton(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                userResponse = JOptionPane.OK_OPTION;
                MapToGridDialog.this.dispose();
            }
        }, ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.Confirm"));
        // Confirm stays disabled until a real grid point is chosen, so OK is only reported with a
        // selection.
        saveButton.setEnabled(false);
        jButtonPanel.addButton(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                userResponse = JOptionPane.CANCEL_OPTION;
                MapToGridDialog.this.dispose();
            }
        }, ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.Cancel"));
        jButtonPanel.addHelpButton(FewsGuiUtil.createHelpTopicListener(this, 29, "Scenario Editor"));
        buttonPanel.add(jButtonPanel);
    }

    /**
     * Maps a click on a drawn symbol back to its combo entry; the SymbolLayer returns the key of
     * the clicked shape, and keys not found in geoPointNames, as well as clicks that hit no shape,
     * are ignored.
     */
    private void bufferedMapBeanMouseClicked(MouseEvent evt)
    {
        BufferedMapBeanx mapBeanx = map.getMapBean();
        SymbolLayer layer = (SymbolLayer) mapBeanx.getLayer(SymbolLayer.class);
        String name = layer.findClickedShapeKey(evt.getX(), evt.getY());
        if (name != null)
        {
            int index = geoPointNames.indexOf(name);
            if (index >= 0)
            {
                // The +1 skips the prompt entry; this selection fires the combo action, which
                // redraws the map and highlights the point.
                gridCellComboBox.setSelectedIndex(index+1);
            }
        }
    }

    /**
     * Formats each point as its x, then its y; when bracket repeats a point for a grid with a
     * single row or column, its name repeats too and indexOf finds the first one.
     */
    private static List<String> createGeoPointNames(final List<GeoPoint> geoPoints)
    {
        List<String> geoPointNames = new ArrayList<String>();
        for (GeoPoint geoPoint : geoPoints)
        {
            geoPointNames.add(geoPoint.getX() + ", " + geoPoint.getY());
        }
        return geoPointNames;
    }

    /**
     * Does nothing when the specification has no map display reference, leaving the scroll pane
     * empty; any failure while switching the plot or drawing is logged at debug level only, and
     * the map is then not put into the scroll pane.
     */
    private void initMap()
    {
        RefToMapDisplayComplexType refToMapDisplay = locationParameterSpecification.getMapDisplayReference();
        if (refToMapDisplay != null)
        {
            String mapDisplayId = refToMapDisplay.getGeoMapId();

            try
            {
                map.changePlot(mapDisplayId);
                setUpMap();
                mapScrollPane.setViewportView(map.getMapBean());
            }
            catch (Exception e)
            {
                if (log.isDebugEnabled())
                {
                    log.debug("Unable to display map: " + e);
                }
            }
        }
    }

    private void setUpMap()
    {
        // Clearing first means repeated calls from the combo box start from a map without the
        // previous highlight.
        map.clear();
        for (int geoPointIndex = 0; geoPointIndex < geoPoints.size(); geoPointIndex++)
        {
            map.addCellCenter(geoPoints.get(geoPointIndex), geoPointNames.get(geoPointIndex));
        }
        String locationName = "New Location";
        // Temporary location used only to draw a marker at the original position among the
        // candidate cells.
        Location location  = Location.createTempLocation("-", locationName, locationName, locationName, locationGeoPoint, null, Location.getDefaultIcon());
        map.addMapLocation(location, "");
        BufferedMapBeanx mapBeanx = map.getMapBean();
        mapBeanx.setCenter ( (float)locationGeoPoint.getLatitude(), (float)locationGeoPoint.getLongitude() );
        // Indices 0 and 3 are the nearest and the diagonal cell, opposite corners of the bracketed
        // block, so together they span it.
        GeoPoint gp1 = geoPoints.get(0);
        GeoPoint gp2 = geoPoints.get(3);
        double lat1 = gp1.getLatitude();
        double lat2 = gp2.getLatitude();
        // Here north holds the smaller latitude and south the larger one.
        float north = (float) Math.min(lat1, lat2);
        float south = (float) Math.max(lat1, lat2);
        double lon1 = gp1.getLongitude();
        double lon2 = gp2.getLongitude();
        float west = (float) Math.min(lon1, lon2);
        float east = (float) Math.max(lon1, lon2);

        float deltaLat = south - north;
        float deltaLon = east - west;
        // The extent grows by ten times the block's span on every side; latitudes 52.0 and 52.1
        // give deltaLat 0.1 and a range from 51.0 to 53.1; when both points share a latitude,
        // deltaLat is 0 and no margin is added in that direction.
        float expand = 10.0f;

        mapBeanx.setExtent(new OMRect(south + expand * deltaLat,
                                      west - expand * deltaLon,
                                      north - expand * deltaLat,
                                      east + expand * deltaLon,
                                      0));
    }

    /**
     * CLOSED_OPTION is not OK_OPTION, so mapToGrid treats a window close like a cancel.
     */
    private void formWindowClosing()
    {
        userResponse = JOptionPane.CLOSED_OPTION;
        dispose();
    }

    private void gridCellComboBoxActionPerformed()
    {
        int selectedIndex = gridCellComboBox.getSelectedIndex();
        // initMap clears and redraws the map first, so only the newly chosen point ends up
        // highlighted.
        initMap();
        // Index 0 is the prompt, so confirming stays blocked.
        if (selectedIndex == 0)
        {
            saveButton.setEnabled(false);
        }
        else
        {
            saveButton.setEnabled(true);
            map.highlightCellCenter(geoPoints.get(selectedIndex-1), geoPointNames.get(selectedIndex-1));
            map.getMapBean().repaint();
        }
    }

    /**
     * Returns null while the prompt is selected; otherwise the point behind the chosen entry,
     * undoing the prompt offset.
     */
    public GeoPoint getSelectedGridPoint()
    {
        int selectedIndex = gridCellComboBox.getSelectedIndex();
        if (selectedIndex >= 1)
        {
            return geoPoints.get(selectedIndex - 1);
        }
        else
        {
            return null;
        }
    }

    /**
     * Returns the nearest grid point and the three neighbours that form the two by two block of
     * cells around the given point, or null when the point lies outside the grid; the point is
     * first converted to the grid's datum when its datum object differs.
     */
    private List<GeoPoint> bracket(GeoPoint geoPoint)
    {
        GeoDatum gridGeoDatum = grid.getGeoDatum();
        if (geoPoint.getGeoDatum() != gridGeoDatum)
        {
            geoPoint = gridGeoDatum.createLatLongZ(geoPoint.getLatitude(), geoPoint.getLongitude(), geoPoint.getZ());
        }
        int cellIndex = grid.indexOfClosestPoint(geoPoint);
        if (cellIndex == -1) return null;
        int cols = grid.getCols();
        // Cells are numbered row by row: with 4 columns, index 7 is row 1, column 3.
        int row = cellIndex / cols;
        int col = cellIndex % cols;
        double gridPointX = grid.getX(cellIndex);
        double gridPointY = grid.getY(cellIndex);
        boolean xBigger = gridPointX > geoPoint.getX();
        // Steps towards the side of the nearest grid point where the location lies. In the first
        // column it always steps forward and in the last column it always steps back, so
        // col + xOffset stays within 0 and cols - 1. A single column does not step.
        int xOffset = cols < 2 ? 0 : ((xBigger && col > 0) || col >= cols - 1)? -1 : 1;
        boolean ySmaller = gridPointY < geoPoint.getY();
        // Same rule for rows. A grid y smaller than the point's y steps to the previous row, and
        // the last row also always steps back, the first row always steps forward.
        int yOffset = grid.getRows() < 2 ? 0 : ((ySmaller && row > 0) || row >= grid.getRows() - 1)? -1 : 1;
        // Example with 4 columns and 3 rows, index 7 and a grid y smaller than the point's: the
        // last column forces xOffset -1 and yOffset is -1, giving cells (3,1), (3,0), (2,1), (2,0)
        // as column, row.
        List<GeoPoint> geoPoints = new ArrayList<GeoPoint>();
        geoPoints.add(GeometryUtils.getPoint(grid, grid.indexOfColRow(col, row)));
        geoPoints.add(GeometryUtils.getPoint(grid, grid.indexOfColRow(col, row + yOffset)));
        geoPoints.add(GeometryUtils.getPoint(grid, grid.indexOfColRow(col + xOffset, row)));
        geoPoints.add(GeometryUtils.getPoint(grid, grid.indexOfColRow(col + xOffset, row + yOffset)));
        return geoPoints;
    }

    /**
     * Stays CANCEL_OPTION until a button or the window close sets it.
     */
    public int getUserResponse()
    {
        return this.userResponse;
    }

    /**
     * Releases the map copy along with the window.
     */
    public void dispose()
    {
        super.dispose();
        map.dispose();
    }
}
