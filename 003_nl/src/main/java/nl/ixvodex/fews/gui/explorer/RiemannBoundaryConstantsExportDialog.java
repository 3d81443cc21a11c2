/*
 * Lets the user choose a coarse quadrilateral grid (optionally staggered), a fine grid and a
 * boundary location set, then computes per-location constants and writes them as
 * semicolon-separated CSV files. The public constructor shows a modal dialog whose OK button
 * stores the selection; the caller checks getOption and then calls exportConstants once.
 * exportConstants validates the selection and places each boundary location in a fine grid cell.
 * It then derives the cell's border, the angle between fine and coarse grid directions, and the
 * nearest coarse cells with inverse-distance weights. The results are written as a boundary
 * location set file, a coarse grid location set file and attribute files. The selection fields and
 * the two caches of coarse staggered points are shared by all these steps.
 */
package nl.ixvodex.fews.gui.explorer;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.Charset;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationSet;
import nl.ixvodex.fews.system.data.config.region.LocationSets;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.interpolationspatial.InterpolationSpatialRiemannBoundaryFunction.Borders;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Transaction;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.coverage.GeometryUtils;
import nl.ixvodex.util.function.Supplier;
import nl.ixvodex.util.geodatum.EditableGeoMultiPoint;
import nl.ixvodex.util.geodatum.GeoMultiPoint;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.geodatum.GeoPointUtils;
import nl.ixvodex.util.geodatum.LargeGeoMultiPoint;
import nl.ixvodex.util.io.LineWriter;
import nl.ixvodex.util.swing.JButtonPanel;
import nl.ixvodex.util.swing.JDisposableDialog;
import nl.ixvodex.util.swing.SwingUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Modal dialog that also holds the selection and performs the export after it has closed.
 */
public class RiemannBoundaryConstantsExportDialog extends JDisposableDialog {

    private static final Logger log = LogManager.getLogger();

    /**
     * Values reported by getOption; only the OK and Cancel buttons, and the package constructor,
     * change option.
     */
    private static final int APPROVE_OPTION = 0;
    private static final int CANCEL_OPTION = 2;

    /**
     * Stays -1 when the dialog is closed through the window frame, since DISPOSE_ON_CLOSE sets no
     * option.
     */
    private int option = -1;

    private Location coarseGrid = null;
    private boolean coarseGridStaggered = false;
    /**
     * Prefix for coarse grid location ids, built as the coarse grid id plus "_", so grid "C" and
     * cell 17 give "C_17" in both the coarse location set file and the attribute files.
     */
    private String coarseGridPrefix = null;
    private Location fineGrid = null;
    private LocationSet boundaryLocations = null;
    /**
     * Caches of staggered U and V points of coarse grid cells, keyed by cell index. Non-empty maps
     * also tell exportConstants that a calculation already ran.
     */
    private final Map<Integer, GeoPoint> coarseCellToUPointMap = new HashMap<>();
    private final Map<Integer, GeoPoint> coarseCellToVPointMap = new HashMap<>();

    /**
     * Creates the dialog with the selection already made, without showing it.
     */
    RiemannBoundaryConstantsExportDialog(Location coarseGrid, boolean coarseGridStaggered, Location fineGrid,
                                         LocationSet boundaryLocations) {
        // Marks the selection as approved so exportConstants can be called directly, without any
        // Swing components being built or shown.
        this.option = APPROVE_OPTION;
        this.coarseGrid = coarseGrid;
        this.coarseGridStaggered = coarseGridStaggered;
        this.coarseGridPrefix = coarseGrid.getId() + "_";
        this.fineGrid = fineGrid;
        this.boundaryLocations = boundaryLocations;
    }

    /**
     * Builds the selection UI and shows it. Because the dialog is application modal,
     * setVisible(true) at the end blocks until a button or the frame disposes it, so the selection
     * fields are set once this constructor returns.
     */
    public RiemannBoundaryConstantsExportDialog(Window parent, Locations locations, LocationSets locationSets) {
        super(parent, Dialog.ModalityType.APPLICATION_MODAL);
        setTitle("Riemann Boundary Constants Export Menu");

        // The same filtered and sorted grid array feeds both the coarse and the fine combo box, so
        // either grid can be picked from the same candidates.
        Location[] gridLocations = getSortedGrids(locations);

        // Coarse grid selection
        JLabel coarseGridDescription = new JLabel("Select a coarse grid: ");

        final JComboBox<Location> coarseGridComboBox = new JComboBox<>(gridLocations);

        // Take whether the coarse grid is staggered into account as well.
        JCheckBox staggeredCheckBox = new JCheckBox("staggered");

        JPanel coarseGridPanel = SwingUtils.alignHorizontal(coarseGridDescription, coarseGridComboBox, staggeredCheckBox);

        // Fine grid selection
        JPanel fineGridPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));

        JLabel gridDescription = new JLabel("Select a fine grid: ");
        fineGridPanel.add(gridDescription);

        final JComboBox<Location> fineGridDropdown = new JComboBox<>(gridLocations);
        fineGridPanel.add(fineGridDropdown);

        // Boundary location set selection
        LocationSet[] locationSetArray = getSortedLocationSets(locationSets);

        JPanel locationSetPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        JLabel description = new JLabel("Select the boundary locations: ");
        locationSetPanel.add(description);

        final JComboBox<LocationSet> locationSetDropdown = new JComboBox<>(locationSetArray);
        locationSetPanel.add(locationSetDropdown);

        JPanel upperContainer = SwingUtils.alignVertical(coarseGridPanel, fineGridPanel, locationSetPanel);

        // Set up ok and cancel buttons
        JButtonPanel buttonPanel = initButtonPanel(coarseGridComboBox, staggeredCheckBox, fineGridDropdown,
                locationSetDropdown);

        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());
        contentPane.add(upperContainer, BorderLayout.NORTH);
        contentPane.add(buttonPanel, BorderLayout.SOUTH);

        // Closing through the frame disposes without touching option, which then stays -1.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setSize(new Dimension(700, 200));
        WindowUtils.centerToOwner(this);
        setVisible(true);
    }

    private JButtonPanel initButtonPanel(final JComboBox<Location> coarseGridComboBox,
                                         final JCheckBox staggeredCheckBox,
                                         final JComboBox<Location> fineGridDropdown,
                                         final JComboBox<LocationSet> locationSetDropdown) {
        JButtonPanel buttonPanel = new JButtonPanel(rootPane);
        // The OK handler copies every selection into the fields before disposing, so the blocked
        // constructor returns with a complete selection.
        buttonPanel.addOkButton(e -> {
            option = APPROVE_OPTION;

            coarseGrid = (Location) coarseGridComboBox.getSelectedItem();
            coarseGridStaggered = staggeredCheckBox.isSelected();
            // Recomputed here so the prefix always matches the coarse grid just selected.
            coarseGridPrefix = coarseGrid.getId() + "_";

            fineGrid = (Location) fineGridDropdown.getSelectedItem();
            boundaryLocations = (LocationSet) locationSetDropdown.getSelectedItem();

            this.dispose();
        });

        buttonPanel.addCancelButton(e -> {
            option = CANCEL_OPTION;
            this.dispose();
        });
        return buttonPanel;
    }

    /**
     * Keeps only locations without time-dependent attributes or relations whose grid geometry at
     * Long.MIN_VALUE exists and is quadrilateral. Long.MIN_VALUE is the time used for every
     * geometry lookup in this class, which is consistent because time-dependent locations are left
     * out here.
     */
    private static Location[] getSortedGrids(Locations locations) {
        List<Location> gridList = new ArrayList<>(locations.size());
        for (int i = 0; i < locations.size(); i++) {
            if (!locations.get(i).hasTimeDependentAttributesOrRelations()) {
                Geometry gridGeometry = locations.get(i).getGridGeometry(Long.MIN_VALUE);
                if (gridGeometry != null && gridGeometry.getType().isQuadrilateral()) {
                    gridList.add(locations.get(i));
                }
            }
        }

        // Sorting on the lower-cased id makes the order case-insensitive, so "b" comes before "C".
        gridList.sort(Comparator.comparing(l -> l.getId().toLowerCase()));

        return Location.clasz.newArrayFrom(gridList);
    }

    /**
     * Keeps only location sets that are not time-dependent, sorted case-insensitively by id like
     * the grids.
     */
    private static LocationSet[] getSortedLocationSets(LocationSets locationSets) {
        List<LocationSet> list = new ArrayList<>(locationSets.size());
        for (int i = 0; i < locationSets.size(); i++) {
            if (!locationSets.get(i).isTimeDependentSet()) {
                list.add(locationSets.get(i));
            }
        }
        list.sort(Comparator.comparing(l -> l.getId().toLowerCase()));

        return LocationSet.clasz.newArrayFrom(list);
    }

    /**
     * Returns APPROVE_OPTION (0), CANCEL_OPTION (2) or -1 when the dialog was closed without a
     * button.
     */
    public int getOption() {
        return option;
    }

    /**
     * Requires an approved selection, a first call on this instance and an existing directory; it
     * then checks both grids again before running the calculation and writing all files into
     * exportDirectory.
     */
    public void exportConstants(File exportDirectory) {
        if (option != APPROVE_OPTION) {
            throw new IllegalStateException(
                    "Attempting to export Riemann boundary constants when no selection is made.");
        }

        // The caches are filled as soon as a staggered point of a coarse cell is computed, so a
        // second call after such a run is refused instead of mixing cached points with a new run.
        if (!coarseCellToVPointMap.isEmpty() || !coarseCellToUPointMap.isEmpty()) {
            throw new IllegalStateException("Attempting to run Riemann boundary constants calculation twice.");
        }

        if (!exportDirectory.isDirectory()) {
            throw new IllegalArgumentException(
                    "The export directory given for Riemann boundary constants export is not " +
                            "an existing directory.");
        }

        Geometry fineGridGeometry = fineGrid.getGridGeometry(Long.MIN_VALUE);
        Geometry coarseGridGeometry = coarseGrid.getGridGeometry(Long.MIN_VALUE);

        // Both grids are checked again because the package constructor accepts any locations
        // without the filtering done for the combo boxes.
        if (fineGridGeometry == null || !fineGridGeometry.getType().isQuadrilateral() ||
                coarseGridGeometry == null || !coarseGridGeometry.getType().isQuadrilateral()) {
            throw new IllegalStateException(
                    "Attempting to export Riemann boundary calculations for non-existing or " +
                            "non-quadrilateral grid.");
        }
        // The fine grid must provide cell polygons, since runCalculation tests containment with
        // getPolygon.
        assert fineGridGeometry.getType().hasPolygons();

        outputStartingInfoMessage();

        runCalculation(exportDirectory, fineGridGeometry, coarseGridGeometry);
        log.info("Riemann boundary constants calculation completed.");
    }

    private void runCalculation(File exportDirectory, Geometry fineGridGeometry, Geometry coarseGridGeometry) {
        // Every per-location array is indexed by the location's position in boundaryLocations. -1
        // marks a location for which no containing fine cell has been found yet.
        int[] indexOfFineGridCellPerRow = new int[boundaryLocations.size()];
        Arrays.fill(indexOfFineGridCellPerRow, -1);

        // signPerRow entries stay null and the jagged rows stay null for locations whose
        // calculation stopped early; the export methods write empty fields or skip rows for them.
        Borders[] signPerRow = new Borders[boundaryLocations.size()];
        double[] anglePerRow = new double[boundaryLocations.size()];

        int[][] coarseGridCellsPerRow = new int[boundaryLocations.size()][];
        double[][] weightsPerRow = new double[boundaryLocations.size()][];

        int[][] uCoarseGridCellsPerRow = null;
        double[][] uWeightsPerRow = null;

        int[][] vCoarseGridCellsPerRow = null;
        double[][] vWeightsPerRow = null;
        // The U and V arrays exist only for a staggered coarse grid. They stay null otherwise, and
        // constructNeededCoarseGridCells and exportAttributeFiles rely on that.
        if (coarseGridStaggered) {
            uCoarseGridCellsPerRow = new int[boundaryLocations.size()][];
            uWeightsPerRow = new double[boundaryLocations.size()][];

            vCoarseGridCellsPerRow = new int[boundaryLocations.size()][];
            vWeightsPerRow = new double[boundaryLocations.size()][];
        }

        runCalculation(fineGridGeometry, coarseGridGeometry, indexOfFineGridCellPerRow, signPerRow, anglePerRow,
                coarseGridCellsPerRow, weightsPerRow, uCoarseGridCellsPerRow, uWeightsPerRow, vCoarseGridCellsPerRow,
                vWeightsPerRow);

        // A location not found by the scan still gets a row in the boundary file, with empty
        // fields after its id.
        for (int row = 0; row < boundaryLocations.size(); row++) {
            if (indexOfFineGridCellPerRow[row] == -1) {
                log.warn("Unable to determine Riemann boundary constants for location " +
                        boundaryLocations.get(row).getId() + ", location is not contained in any fine grid cell.");
            }
        }

        // The boundary location set file comes first, then the coarse grid location set file, then
        // the center attribute file and, for a staggered grid, the U and V attribute files.
        exportBoundaryLocationSet(exportDirectory, indexOfFineGridCellPerRow, signPerRow, anglePerRow);
        exportCoarseGridLocationSet(exportDirectory, coarseGridCellsPerRow, uCoarseGridCellsPerRow,
                vCoarseGridCellsPerRow);

        exportAttributeFiles(exportDirectory, coarseGridCellsPerRow, weightsPerRow, uCoarseGridCellsPerRow,
                uWeightsPerRow, vCoarseGridCellsPerRow, vWeightsPerRow);
    }

    private void exportAttributeFiles(File exportDirectory, int[][] coarseGridCellsPerRow, double[][] weightsPerRow,
                                      int[][] uCoarseGridCellsPerRow, double[][] uWeightsPerRow,
                                      int[][] vCoarseGridCellsPerRow, double[][] vWeightsPerRow) {
        // For a location set "B" this gives B_AttributeFile_Center.csv and, when staggered,
        // B_AttributeFile_U.csv and B_AttributeFile_V.csv.
        String baseFileName = boundaryLocations.getId() + "_AttributeFile";

        String baseFileCenter = baseFileName + "_Center.csv";
        log.info("Exporting weights for cell center time series to " + baseFileCenter);

        exportAttributeFile(exportDirectory, baseFileCenter, coarseGridCellsPerRow, weightsPerRow);
        if (coarseGridStaggered) {
            assert uCoarseGridCellsPerRow != null;

            String baseFileU = baseFileName + "_U.csv";
            log.info("Exported weights for staggered u time series to " + baseFileU);

            exportAttributeFile(exportDirectory, baseFileU, uCoarseGridCellsPerRow, uWeightsPerRow);


            String baseFileV = baseFileName + "_V.csv";
            log.info("Exported weights for staggered v time series to " + baseFileV);

            exportAttributeFile(exportDirectory, baseFileV, vCoarseGridCellsPerRow, vWeightsPerRow);
        }


    }

    /**
     * Exports a .csv file to exportDirectory / targetFileName with headers headers and records given by the supplier.
     *
     * The supplier should give records as long as it has new records, and when it reaches end of data, return null.
     */
    private static void exportToCsvFile(File exportDirectory, String targetFileName, String[] headers,
                                        Supplier<String[], RuntimeException> supplier) {
        // Writes one header line, then one line per record from the supplier until it returns
        // null. Fields are separated by ';' and quoted with '"', and the file is written under a
        // Transaction that is committed only at the end.
        assert targetFileName.endsWith(".csv");

        // The target name is resolved against the export directory, so it is always treated
        // relative to that directory.
        File targetFile = exportDirectory.toPath().resolve(Paths.get(targetFileName)).toFile();

        try (Transaction transaction = new Transaction();
             LineWriter lineWriter = new LineWriter(targetFile, Charset.defaultCharset(), transaction)) {

            lineWriter.writeLine(headers, ';', '\"');

            String[] buffer;

            // The suppliers in this class reuse one buffer array per file, which works because
            // each record is written before the next get overwrites it.
            while ((buffer = supplier.get()) != null) {
                assert buffer.length == headers.length;

                lineWriter.writeLine(buffer, ';', '\"');
            }

            // Commit is reached only after the header and every record were written. An
            // IOException is rethrown unchecked, so exportConstants does not report completion.
            transaction.commit();
        } catch (IOException e) {
            throw new UncheckedIOException("Unable to export Riemann Boundary constants to file " + targetFile.getAbsolutePath(), e);
        }
    }


    /**
     * Writes one row per boundary location in set order: its id, border, angle in degrees, fine
     * cell index and that cell's centre X and Y. Fields after the id are empty when the location
     * lay in no fine cell.
     */
    private void exportBoundaryLocationSet(File exportDirectory, int[] indexOfFineGridCellPerRow, Borders[] signPerRow,
                                           double[] anglePerRow) {
        assert indexOfFineGridCellPerRow.length == boundaryLocations.size();
        assert signPerRow.length == boundaryLocations.size();
        assert anglePerRow.length == boundaryLocations.size();

        String baseFileName = boundaryLocations.getId() + "_LocationSet.csv";
        log.info("Exporting location set attributes for boundary location set to " + baseFileName);

        final Geometry fineGridGeometry = fineGrid.getGridGeometry(Long.MIN_VALUE);
        assert fineGridGeometry != null;

        exportToCsvFile(exportDirectory, baseFileName, new String[]{"BOUNDARY_LOCATION_ID", "BORDER", "ANGLE",
                        "FINE_GRID_CELL", "CELL_CENTER_X", "CELL_CENTER_Y"},
                new Supplier<String[], RuntimeException>() {
                    // Starts at -1 so the first increment in get yields location 0.
                    int loc = -1;
                    String[] buffer = new String[6];

                    @Override
                    public String[] get() {
                        loc++;

                        if (loc >= boundaryLocations.size()) {
                            return null;
                        }

                        buffer[0] = boundaryLocations.get(loc).getId();

                        int indexOfFineGridCell = indexOfFineGridCellPerRow[loc];
                        // The border is also empty when calculateSign returned null or the
                        // calculation stopped before the sign step.
                        buffer[1] = indexOfFineGridCell != -1 && signPerRow[loc] != null ? signPerRow[loc].toString() :
                                "";
                        // The angle and the cell fields are written whenever a fine cell was
                        // found, even if later steps for that location were skipped.
                        buffer[2] = indexOfFineGridCell != -1 ? String.valueOf(anglePerRow[loc]) : "";
                        buffer[3] = indexOfFineGridCell != -1 ? String.valueOf(indexOfFineGridCell) : "";
                        buffer[4] = indexOfFineGridCell != -1 ? String.valueOf(fineGridGeometry.getX(indexOfFineGridCell)) : "";
                        buffer[5] = indexOfFineGridCell != -1 ? String.valueOf(fineGridGeometry.getY(indexOfFineGridCell)) : "";

                        return ObjectUtils.unsafe(buffer);
                    }
                });
    }

    /**
     * Writes every coarse cell referenced by any center, U or V row once, in ascending index
     * order. Each row holds the prefixed id and the cell centre X and Y, and the file is named
     * after the coarse grid id.
     */
    private void exportCoarseGridLocationSet(File exportDirectory, int[][] coarseGridCellsPerRow,
                                             int[][] uCoarseGridCellsPerRow, int[][] vCoarseGridCellsPerRow) {
        assert coarseGridCellsPerRow.length == boundaryLocations.size();

        if (coarseGridStaggered) {
            assert uCoarseGridCellsPerRow != null && vCoarseGridCellsPerRow != null;
            assert uCoarseGridCellsPerRow.length == boundaryLocations.size();
            assert vCoarseGridCellsPerRow.length == boundaryLocations.size();
        }

        String baseFileName = coarseGrid.getId() + "_LocationSet.csv";
        log.info("Exporting location set file for the required coarse grid locations to " + baseFileName);

        final Geometry coarseGridGeometry = coarseGrid.getGridGeometry(Long.MIN_VALUE);
        assert coarseGridGeometry != null;

        final Set<Integer> coarseGridCells = constructNeededCoarseGridCells(coarseGridCellsPerRow,
                uCoarseGridCellsPerRow, vCoarseGridCellsPerRow);

        // No file is written when no coarse cell is referenced. The supplier below calls
        // iterator.next() on its first call, which would fail on an empty set.
        if (coarseGridCells.isEmpty()) {
            return;
        }

        exportToCsvFile(exportDirectory, baseFileName, new String[]{"COARSE_GRID_LOCATION_ID", "CELL_CENTER_X",
                        "CELL_CENTER_Y"},
                new Supplier<String[], RuntimeException>() {
                    Iterator<Integer> iterator = coarseGridCells.iterator();
                    String[] buffer = new String[3];

                    @Override
                    public String[] get() {
                        // The iterator is set to null right after handing out the last element, so
                        // the next call ends the file without calling next() on an exhausted
                        // iterator.
                        if (iterator == null) {
                            return null;
                        }

                        int gridCellIndex = iterator.next();
                        if (!iterator.hasNext()) {
                            iterator = null;
                        }

                        buffer[0] = coarseGridPrefix + gridCellIndex;
                        buffer[1] = String.valueOf(coarseGridGeometry.getX(gridCellIndex));
                        buffer[2] = String.valueOf(coarseGridGeometry.getY(gridCellIndex));

                        return ObjectUtils.unsafe(buffer);
                    }
                });
    }

    /**
     * The TreeSet drops duplicate cells shared by several locations or by the center, U and V
     * rows, and it keeps the indices sorted.
     */
    private Set<Integer> constructNeededCoarseGridCells(int[][] coarseGridCellsPerRow, int[][] uCoarseGridCellsPerRow,
                                                        int[][] vCoarseGridCellsPerRow) {

        Set<Integer> coarseGridCells = new TreeSet<>();

        for (int loc = 0; loc < boundaryLocations.size(); loc++) {
            addAllToSet(coarseGridCells, coarseGridCellsPerRow[loc]);

            // Both staggered arrays are non-null only for a staggered coarse grid.
            if (uCoarseGridCellsPerRow != null && vCoarseGridCellsPerRow != null) {
                addAllToSet(coarseGridCells, uCoarseGridCellsPerRow[loc]);
                addAllToSet(coarseGridCells, vCoarseGridCellsPerRow[loc]);
            }
        }

        return coarseGridCells;
    }

    /**
     * Null rows belong to locations whose calculation stopped early and contribute no cells.
     */
    private static void addAllToSet(Set<Integer> target, int[] toAdd) {
        if (toAdd == null) {
            return;
        }
        for (int e : toAdd) {
            target.add(e);
        }
    }

    /**
     * Flattens the jagged cell and weight arrays into one row per (boundary location, coarse cell)
     * pair. findClosestSurroundingCells allocates both rows of a location with the same length, so
     * row indexes both arrays.
     */
    private void exportAttributeFile(File exportDirectory, String targetFileName, final int[][] coarseCellsPerRow,
                                     final double[][] weightsPerRow) {
        assert coarseCellsPerRow.length == boundaryLocations.size();
        assert weightsPerRow.length == boundaryLocations.size();

        final String[] columns = new String[]{"BOUNDARY_LOCATION_ID", "COARSE_GRID_LOCATION_ID", "WEIGHT"};

        exportToCsvFile(exportDirectory, targetFileName, columns, new Supplier<String[], RuntimeException>() {

            // loc and row point at the next pair to emit. Starting row at -1 makes the first
            // updateIndices land on row 0 of location 0.
            int loc = 0;
            int row = -1;
            String[] buffer = new String[3];

            // Advances row, and on passing the end of a location's cells moves to the next
            // location with a non-null row. For rows [[5,6], null, [9]] successive calls visit
            // (0,0), (0,1), (2,0) and then loc 3, which ends the file.
            private void updateIndices() {
                if (loc >= boundaryLocations.size()) {
                    return;
                }
                row++;
                if (coarseCellsPerRow[loc] == null || row >= coarseCellsPerRow[loc].length) {
                    row = 0;
                    loc++;

                    while (loc < boundaryLocations.size() && coarseCellsPerRow[loc] == null) {
                        loc++;
                    }
                }
            }

            @Override
            public String[] get() {
                updateIndices();

                if (loc >= boundaryLocations.size()) {
                    return null;
                }

                buffer[0] = boundaryLocations.get(loc).getId();
                buffer[1] = coarseGridPrefix + coarseCellsPerRow[loc][row];
                buffer[2] = String.valueOf(weightsPerRow[loc][row]);

                return ObjectUtils.unsafe(buffer);
            }
        });
    }

    /**
     * Scans the fine grid cell by cell, row by row, and tests every still-unplaced boundary
     * location against each non-empty cell polygon. For a contained location it records the cell,
     * checks neighbours, derives the border, finds the closest coarse cell to the fine cell
     * centre, computes the angle and then selects weighted coarse cells for the center and, when
     * staggered, the U and V points.
     */
    private void runCalculation(Geometry fineGridGeometry, Geometry coarseGridGeometry,
                                int[] indexOfFineGridCellPerRow, Borders[] signPerRow, double[] anglePerRow,
                                int[][] coarseGridCellsPerRow, double[][] weightsPerRow, int[][] uCoarseGridCellsPerRow,
                                double[][] uWeightsPerRow, int[][] vCoarseGridCellsPerRow, double[][] vWeightsPerRow) {

        for (int row = 0; row < fineGridGeometry.getRows(); row++) {
            for (int col = 0; col < fineGridGeometry.getCols(); col++) {

                int indexOfGridCell = fineGridGeometry.indexOfColRow(col, row);
                LargeGeoMultiPoint polygon = getPolygon(fineGridGeometry, indexOfGridCell);

                if (polygon.isEmpty()) {
                    continue;
                }

                for (int boundaryRow = 0; boundaryRow < boundaryLocations.size(); boundaryRow++) {
                    // Each location is placed at most once, so a point on a shared edge belongs to
                    // the first containing cell in scan order.
                    if (indexOfFineGridCellPerRow[boundaryRow] != -1) { // Already found.
                        continue;
                    }

                    Location boundaryLocation = boundaryLocations.get(boundaryRow);

                    final GeoPoint boundaryPoint = boundaryLocation.getGeoPoint(Long.MIN_VALUE);
                    assert boundaryPoint != null;

                    if (!polygon.contains(boundaryPoint.getLongitude(), boundaryPoint.getLatitude())) {
                        continue;
                    }

                    // The cell is recorded before the checks below, so a location stopped by them
                    // is not also reported as lying outside every fine cell.
                    indexOfFineGridCellPerRow[boundaryRow] = indexOfGridCell;

                    // calculateAngle asserts that the fine cell's staggered V or U point exists.
                    // These two checks stop the location before that step when a direction has no
                    // neighbour at all.
                    if (!GeometryUtils.upperCellExists(fineGridGeometry, row, col) && !GeometryUtils.lowerCellExists(fineGridGeometry, row, col)) {
                        log.warn("Unable to determine Riemann boundary constants for location " +
                                boundaryLocation.getId() + ", corresponding fine grid cell has neither an upper, " +
                                "nor a lower neighbour.");
                        continue;
                    }

                    if (!GeometryUtils.rightCellExists(fineGridGeometry, row, col) && !GeometryUtils.leftCellExists(fineGridGeometry, row, col)) {
                        log.warn("Unable to determine Riemann boundary constants for location " +
                                boundaryLocation.getId() + ", corresponding fine grid cell has neither a left, " +
                                "nor a right neighbour.");
                        continue;
                    }

                    signPerRow[boundaryRow] = calculateSign(fineGridGeometry, row, col, boundaryLocation);

                    GeoPoint cellCenter = getCenterPoint(fineGridGeometry, indexOfGridCell);
                    // The coarse cell is chosen by the closest grid point to the fine cell centre.
                    // -1 means the coarse geometry returned no cell.
                    int indexOfCoarseGridCell = coarseGridGeometry.indexOfClosestPoint(cellCenter);
                    if (indexOfCoarseGridCell == -1) {
                        log.warn("Unable to determine Riemann boundary constants for location " +
                                boundaryLocation.getId() + ", fine grid cell " + indexOfGridCell +
                                " is not contained in any coarse grid cell.");
                        continue;
                    }

                    // The index is treated as row-major: with 10 columns, index 23 gives row 2 and
                    // column 3. The assert confirms that indexOfColRow uses the same layout.
                    final int coarseRow = indexOfCoarseGridCell / coarseGridGeometry.getCols();
                    final int coarseCol = indexOfCoarseGridCell % coarseGridGeometry.getCols();

                    assert indexOfCoarseGridCell ==
                            coarseGridGeometry.indexOfColRow(coarseCol, coarseRow);

                    // Math.toDegrees passes NaN through, which is how the no-neighbour case of
                    // calculateAngle is detected below.
                    anglePerRow[boundaryRow] = Math.toDegrees(calculateAngle(fineGridGeometry, cellCenter, row, col,
                            coarseGridGeometry, indexOfCoarseGridCell, coarseRow, coarseCol));

                    if (Double.isNaN(anglePerRow[boundaryRow])) {
                        log.warn("Unable to determine Riemann boundary constants for location " +
                                boundaryLocation.getId() + ", coarse grid cell " + indexOfCoarseGridCell +
                                " has no direct neighbours.");
                        continue;
                    }

                    // The radius sets the distance limit used when deciding how many coarse cells
                    // to keep.
                    double gridCellRadius = getGridCellRadius(coarseGridGeometry, indexOfCoarseGridCell);

                    // The center search looks at the 3×3 block around the coarse cell, while the U
                    // and V searches below use the 5×5 block.
                    findClosestSurroundingCells(coarseGridGeometry, coarseRow, coarseCol, cellCenter, gridCellRadius,
                            PointOption.CENTER, coarseGridCellsPerRow, weightsPerRow, boundaryRow);

                    if (coarseGridStaggered) {

                        findClosestSurroundingCells(coarseGridGeometry, coarseRow, coarseCol, cellCenter,
                                gridCellRadius, PointOption.U, uCoarseGridCellsPerRow, uWeightsPerRow, boundaryRow);

                        findClosestSurroundingCells(coarseGridGeometry, coarseRow, coarseCol, cellCenter,
                                gridCellRadius, PointOption.V, vCoarseGridCellsPerRow, vWeightsPerRow, boundaryRow);
                    }
                }
            }
        }
    }

    /**
     * Returns the angle from GeoPointUtils.getAngle between the fine direction (centre to
     * staggered point) and the matching coarse direction. The V direction is preferred, the U
     * direction is used when the coarse cell has no V point, and NaN is returned when it has
     * neither.
     */
    private double calculateAngle(Geometry fineGridGeometry, GeoPoint cellCenter, int row, int col,
                                  Geometry coarseGridGeometry, int indexOfCoarseGridCell, int coarseRow, int coarseCol) {

        GeoPoint coarseGridCenter = getCenterPoint(coarseGridGeometry, indexOfCoarseGridCell);

        GeoPoint coarseVPoint = getStaggeredVPoint(coarseGridGeometry, coarseGridCenter, coarseRow, coarseCol);
        if (coarseVPoint != null) {
            GeoPoint fineVPoint = getStaggeredVPoint(fineGridGeometry, cellCenter, row, col);
            assert fineVPoint != null;

            return GeoPointUtils.getAngle(cellCenter, fineVPoint, coarseGridCenter, coarseVPoint);
        }

        GeoPoint coarseUPoint = getStaggeredUPoint(coarseGridGeometry, coarseGridCenter, coarseRow, coarseCol);
        if (coarseUPoint != null) {
            GeoPoint flowPointEast = getStaggeredUPoint(fineGridGeometry, cellCenter, row, col);
            assert flowPointEast != null;

            return GeoPointUtils.getAngle(cellCenter, flowPointEast, coarseGridCenter, coarseUPoint);
        }

        return Double.NaN;
    }

    /**
     * Takes the smaller of the centre-to-U and centre-to-V distances. A missing point counts as
     * infinitely far, so it never lowers the minimum.
     */
    private double getGridCellRadius(Geometry geometry, int gridCell) {
        GeoPoint vPoint = getGridPoint(geometry, gridCell, PointOption.V);
        GeoPoint uPoint = getGridPoint(geometry, gridCell, PointOption.U);
        GeoPoint center = getGridPoint(geometry, gridCell, PointOption.CENTER);
        return Math.min(getDistance(center, uPoint), getDistance(center, vPoint));
    }

    /**
     * Reports the first missing neighbour in the order up, down, left, right, so a corner cell
     * missing both its upper and left neighbour gets UP. It returns null, after a warning, when
     * all four neighbours exist.
     */
    private static Borders calculateSign(Geometry geometry, int row, int col, Location boundaryLocation) {

        // A boundary location is expected in a cell on the grid border, so at least one of the
        // neighbours of this cell should be missing.
        if (!GeometryUtils.upperCellExists(geometry, row, col)) {
            return Borders.UP;
        } else if (!GeometryUtils.lowerCellExists(geometry, row, col)) {
            return Borders.DOWN;
        } else if (!GeometryUtils.leftCellExists(geometry, row, col)) {
            return Borders.LEFT;
        } else if (!GeometryUtils.rightCellExists(geometry, row, col)) {
            return Borders.RIGHT;
        }

        log.warn("Unable to determine border for boundary location " + boundaryLocation.getId()
                + ", location appears to not correspond to a grid cell on the grid border.");

        return null;
    }

    /**
     * Returns the cell polygon as a LargeGeoMultiPoint, whose contains is used for the
     * point-in-cell test. Other GeoMultiPoint results are copied point by point into a new one
     * with the same datum.
     */
    @SuppressWarnings("unchecked")
    private static LargeGeoMultiPoint getPolygon(Geometry geometry, int gridCell) {
        GeoMultiPoint polygon = geometry.getPolygon(gridCell, new EditableGeoMultiPoint(5));

        if (polygon instanceof LargeGeoMultiPoint) {
            return (LargeGeoMultiPoint) polygon;
        } else {
            GeoPoint[] polygonPoints = GeoPointUtils.toArray(polygon);

            return new LargeGeoMultiPoint(polygon.getGeoDatum(), polygonPoints);
        }
    }

    /**
     * Collects every existing cell in the block around (row, col) together with its distance from
     * the fine cell centre to the chosen point. The cells are sorted nearest first and at most
     * four are kept with inverse-distance weights. Fewer are kept when the centre lies very close
     * to one point or near the line through the two nearest points.
     */
    private void findClosestSurroundingCells(Geometry geometry, int row, int col, GeoPoint cellCenter,
                                             double gridCellRadius, PointOption option, int[][] indexOfGridCellsPerRow,
                                             double[][] weightPerRow, int boundaryLocationRow) {

        // The fine cell centre is brought into the coarse grid's datum, which getDistanceToCell
        // asserts before measuring.
        GeoPoint newPoint = GeoPointUtils.ensureGeoDatum(cellCenter, geometry.getGeoDatum());
        List<Box<Integer, Double>> list = new ArrayList<>(25);

        // A distance of 1 gives at most 9 candidate cells, and 2 gives at most 25, matching the
        // list capacity.
        final int distance = option == PointOption.CENTER ? 1 : 2;

        for (int deltaRow = -distance; deltaRow <= distance; deltaRow++) {
            for (int deltaCol = -distance; deltaCol <= distance; deltaCol++) {
                if (!GeometryUtils.cellExists(geometry, row + deltaRow, col + deltaCol)) {
                    continue;
                }

                int index = geometry.indexOfColRow(col + deltaCol, row + deltaRow);
                double distanceToCell = getDistanceToCell(geometry, row + deltaRow, col + deltaCol, index,
                        newPoint, option);
                list.add(new Box<>(index, distanceToCell));
            }
        }

        // getObject1 is the distance, so the nearest cell comes first.
        list.sort(Comparator.comparing(Box::getObject1));

        int numCells = Math.min(4, list.size()); // Convert 4 to something more sensible
        // With a cell radius of 1000 m the limit is 100 m, so a centre 40 m from the nearest point
        // keeps only that cell.
        double distanceLimit = 0.1 * gridCellRadius;

        // The second case compares the value of MathUtils.squaredTriangleHeight, fed with the
        // distance between the two nearest points and their two distances to the centre, against
        // the squared limit. When it is smaller, only those two cells are kept.
        if (list.get(0).getObject1() < distanceLimit) {
            numCells = 1;
        } else if (MathUtils.squaredTriangleHeight(getDistance(getGridPoint(geometry, list.get(0).getObject0(), option),
                getGridPoint(geometry, list.get(1).getObject0(), option)), list.get(0).getObject1(), list.get(1).getObject1())
                < distanceLimit * distanceLimit) {
            numCells = 2;
        }

        indexOfGridCellsPerRow[boundaryLocationRow] = new int[numCells];
        weightPerRow[boundaryLocationRow] = new double[numCells];

        for (int i = 0; i < numCells; i++) {
            indexOfGridCellsPerRow[boundaryLocationRow][i] = list.get(i).getObject0();

            // A single cell gets weight 1. Otherwise each weight is the raw inverse distance, not
            // scaled to sum to one: distances of 200 m and 400 m give 0.005 and 0.0025. A point at
            // infinite distance gets weight 0.
            if (numCells == 1) {
                weightPerRow[boundaryLocationRow][i] = 1;
            } else {
                weightPerRow[boundaryLocationRow][i] = 1 / list.get(i).getObject1();
            }
        }
    }

    /**
     * Returns metres between two points. A null point, such as a missing staggered point, yields
     * positive infinity, so it sorts last and never wins a minimum.
     */
    private static double getDistance(GeoPoint a, GeoPoint b) {
        if (a == null || b == null) {
            return Double.POSITIVE_INFINITY;
        }

        return a.metersTo(b);
    }

    /**
     * Option given to getGridPoint, indicating which cell point is desirable.
     */
    private enum PointOption {
        CENTER, U, V
    }

    private double getDistanceToCell(Geometry geometry, int row, int col, int index, GeoPoint cellCenter,
                                     PointOption option) {

        // Both geometries here are grid geometries, and the datum must match for metersTo to
        // compare like with like.
        assert geometry.getGeoDatum() == cellCenter.getGeoDatum(); // Grid geometries

        GeoPoint gridPoint = getGridPoint(geometry, row, col, index, option);

        return getDistance(gridPoint, cellCenter);
    }

    /**
     * Derives row and column from the index in the same row-major layout used elsewhere in this
     * class.
     */
    private GeoPoint getGridPoint(Geometry geometry, int indexOfGridCell, PointOption option) {
        return getGridPoint(geometry, indexOfGridCell / geometry.getCols(), indexOfGridCell % geometry.getCols(),
                indexOfGridCell, option);
    }

    private GeoPoint getGridPoint(Geometry geometry, int row, int col, int indexOfGridCell, PointOption option) {
        // getStaggeredUPoint and getStaggeredVPoint rely on row and col describing the same cell
        // as the index.
        assert geometry.getCols() * row + col == indexOfGridCell;

        GeoPoint cellCenter = getCenterPoint(geometry, indexOfGridCell);

        switch (option) {
            case CENTER:
                return cellCenter;
            case U:
                return getStaggeredUPoint(geometry, cellCenter, row, col);
            case V:
                return getStaggeredVPoint(geometry, cellCenter, row, col);
            default:
                assert false;
                return null;
        }
    }

    /**
     * Builds the cell centre from the geometry's X, Y and Z in the geometry's own datum.
     */
    @SuppressWarnings("SuspiciousNameCombination")
    private static GeoPoint getCenterPoint(Geometry geometry, int indexOfGridCell) {
        return geometry.getGeoDatum().createXYZ(
                geometry.getX(indexOfGridCell), geometry.getY(indexOfGridCell),
                geometry.getZ(indexOfGridCell));
    }

    /**
     * Staggered V points of any geometry other than the coarse grid's are computed on every call.
     * For the coarse grid they are computed once per cell and cached, and a cell without both
     * vertical neighbours gets null. Null results are not cached, so that neighbour check repeats
     * on each request.
     */
    private GeoPoint getStaggeredVPoint(Geometry geometry, GeoPoint cellCenter, int row, int col) {

        if (geometry != coarseGrid.getGridGeometry(Long.MIN_VALUE)) {
            return GeometryUtils.getStaggeredVPoint(geometry, cellCenter, row, col);
        }

        int indexOfCell = geometry.indexOfColRow(col, row);

        GeoPoint vPoint = coarseCellToVPointMap.get(indexOfCell);
        if (vPoint != null) {
            return vPoint;
        }

        // Without a lower or an upper neighbour there is no staggered V point.
        if (!GeometryUtils.lowerCellExists(geometry, row, col) && !GeometryUtils.upperCellExists(geometry, row, col)) {
            return null;
        }

        vPoint = GeometryUtils.getStaggeredVPoint(geometry, cellCenter, row, col);
        coarseCellToVPointMap.put(indexOfCell, vPoint);

        return vPoint;
    }

    /**
     * Same scheme as getStaggeredVPoint for the U point, where a coarse cell without both
     * horizontal neighbours yields null.
     */
    private GeoPoint getStaggeredUPoint(Geometry geometry, GeoPoint cellCenter, int row, int col) {

        if (geometry != coarseGrid.getGridGeometry(Long.MIN_VALUE)) {
            return GeometryUtils.getStaggeredUPoint(geometry, cellCenter, row, col);
        }

        int indexOfCell = geometry.indexOfColRow(col, row);

        GeoPoint uPoint = coarseCellToUPointMap.get(indexOfCell);
        if (uPoint != null) {
            return uPoint;
        }

        // Without a left or a right neighbour there is no staggered U point.
        if (!GeometryUtils.leftCellExists(geometry, row, col) && !GeometryUtils.rightCellExists(geometry, row, col)) {
            return null;
        }

        uPoint = GeometryUtils.getStaggeredUPoint(geometry, cellCenter, row, col);
        coarseCellToUPointMap.put(indexOfCell, uPoint);

        return uPoint;
    }

    /**
     * Logs, for example, "Started calculation of Riemann boundary constants for coarse grid C (not
     * staggered), fine grid F, and boundary locations B."
     */
    private void outputStartingInfoMessage() {
        StringBuilder infoMessageBuilder = new StringBuilder(168);

        infoMessageBuilder.append("Started calculation of Riemann boundary constants for coarse grid " +
                coarseGrid.getId() + " (");

        if (!coarseGridStaggered) {
            infoMessageBuilder.append("not ");
        }

        infoMessageBuilder.append("staggered), fine grid " + fineGrid.getId() + ", and boundary locations " +
                boundaryLocations.getId() + ".");

        log.info(infoMessageBuilder.toString());
    }
}
