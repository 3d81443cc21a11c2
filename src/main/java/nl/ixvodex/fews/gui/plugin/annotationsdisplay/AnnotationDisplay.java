/*
 * Shows stored annotation time series entries as a table in an explorer plugin panel and lets the
 * user create, edit, duplicate and delete them. A background load thread wakes every 500 ms and,
 * while annotationsDirty is set, rereads all annotation series, rebuilds the Annotation list for
 * the current location selection and sets tableDirty. A 100 ms Swing timer then pushes that list
 * into the table model and switches the launcher icon. Change listeners and the save, duplicate
 * and remove callbacks only set annotationsDirty, so each change leads to one reread on the next
 * pass. setConfigFile must come before run, and run before any selection call, because initGui
 * reads the config and creates the editor and checkbox.
 */
package nl.ixvodex.fews.gui.plugin.annotationsdisplay;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.RowFilter;
import javax.swing.Timer;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableRowSorter;

import nl.ixvodex.fews.castor.AnnotationDisplayComplexType;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerPlugin;
import nl.ixvodex.fews.gui.explorer.FewsExplorerSelection;
import nl.ixvodex.fews.gui.explorer.FewsExplorerSelectionConsumer;
import nl.ixvodex.fews.gui.plugin.consumers.LocationSelectionConsumer;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileConsumer;
import nl.ixvodex.fews.system.data.config.region.AnnotationMetadataSchema;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.permissions.Permissions;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.IconUtils;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.ListBuilder;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.UnmodifiableList;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.MnemonicUtils;
import nl.ixvodex.util.swing.MouseClickedAdapter;
import nl.ixvodex.util.swing.SwingUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import skt.swing.search.IncrementalSearchKeyListener;
import skt.swing.search.TableFindAction;

public class AnnotationDisplay extends JPanel implements FewsExplorerPlugin, ConfigFileConsumer,
    LocationSelectionConsumer, FewsExplorerSelectionConsumer {

  private static final Logger log = LogManager.getLogger();

  /**
   * Written by run and dispose but read by the load thread on each loop pass, hence volatile.
   */
  private volatile boolean alive = false;

  private JTable annotationsTable = null;

  /**
   * Fires on the event dispatch thread, so model updates happen there even though loading happens
   * on loadThread.
   */
  private final Timer refreshGuiTimer = new Timer(100, this::refreshGuiTimerActionListener);
  private final AtomicBoolean tableDirty = new AtomicBoolean(false);
  private final Thread loadThread = ThreadUtils.newThread(this::loadRunnable, "_AnnotationDisplay.loadLoadTimeSeriesThread");
  /**
   * Starts true so the first pass that finds the data store ready loads the annotations without
   * waiting for a change.
   */
  private final AtomicBoolean annotationsDirty = new AtomicBoolean(true);

  private FewsEnvironment environment = null;
  private AnnotationModel annotationModel = null;
  /**
   * Replaced by the load thread and by selection changes, and read by the timer on the event
   * dispatch thread, hence volatile.
   */
  private volatile UnmodifiableList<Annotation> annotations = Annotation.clasz.emptyList();
  private ConfigFile configFile = null;
  private Locations locationSelection = Location.NONE;
  /**
   * Holds the last read annotation series, so a selection change can refilter them without
   * rereading the data store.
   */
  private TimeSeriesArrays<FewsTimeSeriesHeader> arrays = new TimeSeriesArrays<>(FewsTimeSeriesHeader.class, 0);
  private final Icon filledIcon = IconUtils.getIcon(getClass(), "icons", "annotationsFilled.png");
  private final Icon emptyIcon = IconUtils.getIcon(getClass(), "icons", "annotationsEmpty.png");
  /**
   * One array of accepted values per model column; an empty array means that column is not
   * filtered.
   */
  private Object[][] filterValuesPerColumn = null;
  private TableRowSorter<AnnotationModel> sorter = null;
  private AnnotationTableCellEditor editor = null;
  private JCheckBox filterForSelection = null;

  /**
   * getAndSet clears the flag atomically, so a list published while this runs sets it again and is
   * picked up on the next tick.
   */
  private void refreshGuiTimerActionListener(ActionEvent event) {
    if (!tableDirty.getAndSet(false))
      return;
    annotationModel.setAnnotations(annotations);
    FewsInstance.getLauncher().setIcon(this, annotations.isEmpty() ? emptyIcon : filledIcon);
  }

  /**
   * Loops until alive turns false, skipping reads while the initial run refresh is unfinished or
   * repair and defrag is running.
   */
  private void loadRunnable() {
    try {
      while (alive) {
        try {
          if (environment.getDataStore().getRuns().isInitialRefreshFinished() && !environment.isRepairAndDefragRunning()) {
            TimeSeriesView view = environment.createTimeSeriesView();
            // Only a dirty flag triggers a reread; clearing it before reading lets a change
            // arriving during the read schedule another pass.
            if (annotationsDirty.getAndSet(false)) {
              view.setEmptyTimeSeriesVisible(false);
              this.arrays = view.read(view.createAvailableAnnotationHeaders());
              updateAnnotations();
              tableDirty.set(true);
            }
          }
          ThreadUtils.sleep(500);
        } catch (Interruption e) {
          // An interrupt from dispose ends the loop; any other interrupt is ignored and polling
          // continues.
          if (!alive) break;
        }
      }
    } catch (Exception e) {
      // Any other failure is rethrown as a RuntimeException, which ends the load thread.
      throw new RuntimeException(e);
    }
  }

  /**
   * Synchronized because it runs on the load thread and also on the event dispatch thread from the
   * checkbox and selection setters.
   */
  private synchronized void updateAnnotations() {
    this.annotations = getAnnotations(arrays, locationSelection);
    tableDirty.set(true);
  }

  private final nl.ixvodex.fews.system.data.ChangeListener blobsChangeListener = () -> annotationsDirty.set(true);

  /**
   * Sets the dirty flag once if any changed group is of annotation type; break skips the remaining
   * groups after the first match.
   */
  private void timeSeriesTableChangeListener(TimeSeriesGroup[] changes) {
    for (TimeSeriesGroup change : changes) {
      if (change.getTimeSeriesType() == TimeSeriesType.ANNOTATION) {
        annotationsDirty.set(true);
        break;
      }
    }
  }

  @Override
  public void run(FewsEnvironment environment, String languageCode) {
    // Null is rejected before it is stored, because initGui and the listener registration below
    // both use it.
    if (environment == null) throw new IllegalArgumentException("Argument 'environment' is null.");
    this.environment = environment;
    try {
      initGui(environment);
    } catch (DataStoreException e) {
      throw new RuntimeException(e);
    }
    // the time series blobs fire a change without the changed groups: every change rereads
    environment.getDataStore().getRuns().getTimeSeriesBlobs().addChangeListener(blobsChangeListener);
    refreshGuiTimer.start();
    // alive must be true before the thread starts, otherwise loadRunnable would see false at once
    // and return.
    alive = true;
    loadThread.start();
  }

  /**
   * A permission counts as granted when there is no config file or the config sets no permission
   * for that action.
   */
  private void initGui(FewsEnvironment environment) throws DataStoreException {
    AnnotationDisplayComplexType config = configFile != null ?
        configFile.unmarshal(AnnotationDisplayComplexType.class) : null;
    String createPermission = config == null ? null : config.getCreatePermission();
    boolean canCreate = createPermission == null || Permissions.getInstance().hasPermission(createPermission);
    String deletePermission = config == null ? null : config.getDeletePermission();
    boolean canDelete = deletePermission == null || Permissions.getInstance().hasPermission(deletePermission);
    String editPermission = config == null ? null : config.getEditPermission();
    boolean canEdit = editPermission == null || Permissions.getInstance().hasPermission(editPermission);
    AnnotationMetadataSchema annotationMetadataSchema = environment.getRegionConfig().getAnnotationMetadataSchema();
    this.setLayout(new BorderLayout());
    annotationModel = new AnnotationModel(environment, annotationMetadataSchema, annotations);
    annotationsTable = new JTable(annotationModel);

    // Sized from the model so the row filter can index it by model column; the renderer gets the
    // same array, so filter changes show up without handing it over again.
    filterValuesPerColumn = new Object[annotationModel.getColumnCount()][];
    Arrays.fill(filterValuesPerColumn, Clasz.objects.emptyArray());

    AnnotationTableCellRenderer renderer = new AnnotationTableCellRenderer(filterValuesPerColumn,
        canCreate, canDelete, canEdit, FastDateFormat.get(environment.getDateFormat()));
    annotationsTable.setDefaultRenderer(Object.class, renderer);
    annotationsTable.setDefaultRenderer(Long.class, renderer);
    annotationsTable.setDefaultRenderer(String.class, renderer);
    editor = new AnnotationTableCellEditor(new JTextField(), this::saveAnnotation, this::duplicateAnnotation, this::removeAnnotation, environment, canCreate, canDelete, canEdit, locationSelection,this);
    // One click starts editing, leaving double clicks free for the value filter in
    // mouseClickedListener.
    editor.setClickCountToStart(1);
    annotationsTable.setDefaultEditor(Object.class, editor);

    annotationsTable.addKeyListener(new IncrementalSearchKeyListener(new TableFindAction(true)));

    sorter = new TableRowSorter<>(annotationModel);
    sorter.setRowFilter(rowFilter);
    annotationsTable.setRowSorter(sorter);

    annotationsTable.addMouseListener(new MouseClickedAdapter(e -> mouseClickedListener(e)));

    TableColumnModel columnModel = annotationsTable.getColumnModel();
    // Setting widths for columns 0 to 5 requires the model to have at least six columns; any later
    // columns get 300 each.
    columnModel.getColumn(0).setPreferredWidth(100);
    columnModel.getColumn(1).setPreferredWidth(200);
    columnModel.getColumn(2).setPreferredWidth(180);
    columnModel.getColumn(3).setPreferredWidth(180);
    columnModel.getColumn(4).setPreferredWidth(180);
    columnModel.getColumn(5).setPreferredWidth(400);
    for (int i = 6; i < columnModel.getColumnCount(); i++) {
      columnModel.getColumn(i).setPreferredWidth(300);
    }

    // Turning auto resize off keeps these widths and relies on the horizontal scroll bar when the
    // table is wider than the view.
    annotationsTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    JScrollPane scrollPane = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
    scrollPane.getViewport().add(annotationsTable);
    scrollPane.getViewport().setPreferredSize(annotationsTable.getPreferredSize());

    add(scrollPane, BorderLayout.CENTER);

    filterForSelection = MnemonicUtils.createCheckBox(Messages.get("AnnotationDisplay.filterForSelection"));
    filterForSelection.setSelected(true);
    // Toggling the checkbox refilters the loaded arrays without rereading them.
    filterForSelection.addActionListener(e -> updateAnnotations());
    if (canCreate) {
      JButton showEdit = MnemonicUtils.createButton(Messages.get("AnnotationDisplay.create"));
      showEdit.addActionListener(e -> openAnnotationEditorDisplay());
      add(SwingUtils.alignHorizontal(showEdit, filterForSelection), BorderLayout.SOUTH);
    } else {
      add(filterForSelection, BorderLayout.SOUTH);
    }
  }

  private void mouseClickedListener(MouseEvent event) {
    // Only double clicks change filters; single clicks are left to the cell editor.
    if (event.getClickCount() != 2) return;
    Point p = event.getPoint();
    filterForValue(annotationsTable.rowAtPoint(p), annotationsTable.columnAtPoint(p));
  }

  /**
   * Accepts a row only if every filtered column holds one of its accepted values. For example,
   * with column 1 holding {X}, a row whose column 1 value is Y is hidden and the other columns do
   * not matter.
   */
  private final RowFilter rowFilter = new RowFilter() {
    @Override
    public boolean include(Entry entry) {
      for (int i = 0; i < filterValuesPerColumn.length; i++) {
        Object[] filterValues = filterValuesPerColumn[i];
        if (filterValues.length != 0 && !ObjectArrayUtils.contains(filterValues, entry.getValue(i))) return false;
      }
      return true;
    }
  };

  /**
   * Double clicking a cell toggles a filter on its column: the first time it keeps only rows with
   * that cell's value, and a second double click anywhere in that column clears it.
   */
  private void filterForValue(int viewRow, int viewCol) {
    if (viewRow == -1) return;
    if (viewCol == -1) return;
    // Maps the view column to its model column so the filter index still matches after the user
    // moves columns.
    int modelRow = annotationsTable.getColumnModel().getColumn(viewCol).getModelIndex();
    if (isColumnFiltered(modelRow))
      removeFilter(modelRow);
    else
      setColumnFilter(modelRow, annotationsTable.getValueAt(viewRow, viewCol));
    // The sorter reapplies the row filter only when asked, so without this the table would keep
    // its old rows.
    sorter.sort();
  }

  /**
   * The index here is the model column, as passed in by filterForValue.
   */
  public boolean isColumnFiltered(int viewCol) {
    return filterValuesPerColumn[viewCol].length > 0;
  }

  public void removeFilter(int viewCol) {
    filterValuesPerColumn[viewCol] = Clasz.objects.emptyArray();
  }

  public void setColumnFilter(int viewCol, Object filterValue) {
    filterValuesPerColumn[viewCol] = new Object[] { filterValue };
  }

  private void duplicateAnnotation(Annotation annotation) {
    try {
      TimeSeriesView view = environment.createTimeSeriesView();

      TimeSeriesArray array = annotation.getArray();
      // Adds a new text entry stamped with the current time, covering the original's start and end
      // period and carrying its text. The original properties are then set on the new entry using
      // the value putText returns.
      array.setProperties(array.putText(System.currentTimeMillis(), Period.create(annotation.getStartTime(), annotation.getEndTime()), annotation.getText()), annotation.properties);

      view.write(array);
      // Flushing makes the write visible to the next reread, which the dirty flag below triggers.
      environment.getDataStore().flush();
    } catch (DataStoreException e) {
      log.error("Failed to duplicate annotation due to %s", e);
      return;
    }
    // Reached only when the write and flush succeed; a failure is logged and the table is left
    // unchanged.
    annotationsDirty.set(true);
  }

  private void saveAnnotation(Annotation annotation) {
    try {
      environment.createTimeSeriesView().write(annotation.getArray());
      environment.getDataStore().flush();
    } catch (DataStoreException e) {
      log.error("Failed to save annotation due to %s", e);
      return;
    }
    annotationsDirty.set(true);
  }

  private void removeAnnotation(Annotation annotation) {
    try {
      TimeSeriesView view = environment.createTimeSeriesView();
      TimeSeriesArray array = annotation.getArray();
      // Marks only the entry at this annotation's index; the other entries in the same array are
      // written back unchanged.
      array.markDeleted(annotation.getIndex());
      view.write(array);
      environment.getDataStore().flush();
    } catch (DataStoreException e) {
      log.error("Failed to remove annotation due to %s", e);
      return;
    }
    annotationsDirty.set(true);
  }

  /**
   * Builds one Annotation per entry of each array. An entry is skipped only when the checkbox is
   * on, the selection is not empty and the array's location is not selected, so an empty selection
   * shows everything.
   */
  private UnmodifiableList<Annotation> getAnnotations(TimeSeriesArrays<FewsTimeSeriesHeader> arrays, Locations locations) {
    ListBuilder<Annotation> buf = Annotation.clasz.newListBuilder();
    for (int i = 0; i < arrays.size(); i++) {
      TimeSeriesArray array = arrays.get(i);
      int n = array.size();
      for (int j = 0; j < n; j++) {
        if (filterForSelection.isSelected() && !locations.isEmpty() && !locations.contains(((FewsTimeSeriesHeader)array.getHeader()).getLocation())) continue;
        buf.add(new Annotation(array, j));
      }
    }
    return buf.build();
  }

  private void openAnnotationEditorDisplay() {
    // The new annotation gets the selected locations only when location filtering is on, and it is
    // stored through saveAnnotation.
    AnnotationEditorDialog editorDialog = new AnnotationEditorDialog(
        WindowUtils.findTopWindow(), Messages.get("AnnotationDisplay.editor"), environment,
        filterForSelection.isSelected() ? locationSelection : Location.NONE, this::saveAnnotation);
    editorDialog.setAnnotation(null);
    editorDialog.run();
  }

  @Override
  public boolean isAlive() {
    return alive;
  }

  @Override
  public void toFront() {

  }

  @Override
  public void dispose() {
    // The timer is stopped and alive is cleared before the interrupt, so the load thread leaves
    // its loop instead of resuming its polling.
    refreshGuiTimer.stop();
    alive = false;
    ThreadUtils.interrupt(loadThread);
    environment.getDataStore().removeListeners(this);
    environment.getDataStore().getRuns().getTimeSeriesBlobs().removeChangeListener(blobsChangeListener);
  }

  @Override
  public void setConfigFile(ConfigFile file) {
    configFile = file;
  }

  @Override
  public void setLocationSelection(Locations selection) {
    this.locationSelection = selection;
    // The editor gets no locations while filtering is off, the same rule
    // openAnnotationEditorDisplay applies.
    editor.setLocationSelection(filterForSelection.isSelected() ? selection : Location.NONE);
    updateAnnotations();
  }

  @Override
  public void setFewsExplorerSelection(FewsExplorerSelection selection) {
    this.locationSelection = selection.getLocations();
    editor.setLocationSelection(filterForSelection.isSelected() ? locationSelection : Location.NONE);
    updateAnnotations();
  }

  /**
   * One entry of an annotation series, addressed by its array and index. Location and properties
   * are captured when the object is built, while text, times and user are read from the array on
   * each call.
   */
  static class Annotation {

    public static final Clasz<Annotation> clasz = Clasz.get(Annotation.class);

    private final TimeSeriesArray<FewsTimeSeriesHeader> array;
    private final int index;
    private final String locationName;
    private final Properties properties;
    private final Location location;

    Annotation(TimeSeriesArray<FewsTimeSeriesHeader> array, int index) {
      this.array = array;
      this.index = index;
      FewsTimeSeriesHeader header = array.getHeader();
      this.locationName = header.getLocationName();
      this.location = header.getLocation();
      this.properties = array.getProperties(index);
    }

    public TimeSeriesArray<FewsTimeSeriesHeader> getArray() {
      return array;
    }

    public Location getLocation() {
      return location;
    }

    public int getIndex() {
      return index;
    }

    public String getText() {
      return array.getText( index);
    }

    public String getLocationName() {
      return locationName;
    }

    public String getPropertyValue(String propertyName) {
      // Returns null when the entry has no value for the property.
      return properties.getString(propertyName, null);
    }

    public long getTime() {
      return array.getTime(index);
    }

    public long getStartTime() {
      return array.getStartTime(index);
    }

    public long getEndTime() {
      return array.getEndTime(index);
    }

    public String getUser() {
      return array.getUser(index);
    }
  }

  /**
   * Same shape as removeAnnotation, which deletes the entry and schedules a reread.
   */
  interface RemoveAnnotationCallback {
    void removeAnnotation(Annotation annotation);
  }

  /**
   * Same shape as duplicateAnnotation, which writes a copy of the entry and schedules a reread.
   */
  interface DuplicateAnnotationCallback {
    void duplicateAnnotation(Annotation annotation);
  }

  /**
   * Same shape as saveAnnotation, which writes the annotation's whole array and schedules a
   * reread.
   */
  interface SaveAnnotationCallback {
    void saveAnnotation(Annotation annotation);
  }
}
