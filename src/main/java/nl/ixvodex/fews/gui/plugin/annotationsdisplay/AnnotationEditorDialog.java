/*
 * Presents a modal Swing form for creating or editing a text annotation tied to a location, with
 * optional start and end times and extra metadata fields defined by the region's annotation
 * metadata schema. The caller may pass an existing annotation through setAnnotation and then calls
 * run, which starts a background thread that polls until a time series view can be created, builds
 * the form, and blocks while the modal dialog is shown. Apply turns the form into a period, text
 * and property set and writes them into an irregular text annotation series. It either updates the
 * existing entry, or creates a new one and, when the location changed, deletes the old entry.
 * Enumeration properties become combo boxes, and some of their choices depend on the selection in
 * an earlier combo box; an item listener rebuilds those dependent lists when the controlling
 * selection changes.
 */
package nl.ixvodex.fews.gui.plugin.annotationsdisplay;

import com.toedter.calendar.JDateChooser;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ItemEvent;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpinnerDateModel;
import javax.swing.border.EmptyBorder;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.AnnotationMetadataEnumerationValue;
import nl.ixvodex.fews.system.data.config.region.AnnotationMetadataPropertyDef;
import nl.ixvodex.fews.system.data.config.region.AnnotationMetadataSchema;
import nl.ixvodex.fews.system.data.config.region.AnnotationMetadataValueType;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesReadWriteMode;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.util.FewsSpinnerDateEditor;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.ListBuilder;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.UnmodifiableList;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.JButtonPanel;
import nl.ixvodex.util.swing.JDisposableDialog;
import nl.ixvodex.util.swing.MnemonicUtils;
import nl.ixvodex.util.swing.SwingUtils;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import skt.swing.search.ComboFindAction;
import skt.swing.search.IncrementalSearchKeyListener;

public class AnnotationEditorDialog extends JDisposableDialog {

    private static final Logger log = LogManager.getLogger();
    private final FewsEnvironment environment;

    private final AnnotationDisplay.SaveAnnotationCallback saveAnnotationCallback;
    /**
     * Created once per dialog instance, and a Java thread can be started only once, so run starts
     * it at most once per instance while the view is still uninitialized.
     */
    private final Thread initTimeSeriesViewThread = ThreadUtils.newThread(this::initTimeSeriesViewRunnable,
            "_AnnotationEditorDialog.initTimeSeriesViewThread");
    /**
     * Set only by the background thread once the view has been created; it ends the polling loop.
     */
    private boolean timeSeriesViewInitialized = false;
    /**
     * Volatile because run sets it after the modal dialog returns, and the polling thread reads it
     * on each pass and must see the change to leave its loop.
     */
    private volatile boolean dialogClosed = false;

    private void initTimeSeriesViewRunnable() {
        // Polls until the data store is ready and the dialog is showing, then initializes the time series view,
        // or stops once the dialog has closed
        while (!timeSeriesViewInitialized && !dialogClosed) {
            // Any exception other than Interruption, including one from the sleep, is wrapped in a
            // RuntimeException, which ends this thread's loop.
            try {
                try {
                    // All three conditions must hold in the same pass: the initial run refresh has
                    // finished, no repair and defrag is running, and the dialog is on screen.
                    // Before setVisible(true) in run, isShowing is false, so passes made while
                    // initGui is still building the form just wait.
                    if (environment.getDataStore().getRuns().isInitialRefreshFinished() && !environment.isRepairAndDefragRunning() && isShowing()) {
                        // The created view is not kept in a field; elsewhere createTimeSeriesView
                        // is called again wherever a view is needed.
                        environment.createTimeSeriesView().setOverruleViewPeriodAlways(true);
                        timeSeriesViewInitialized = true;
                    }
                } catch (Interruption e) {
                    log.debug("Init time series view interrupted by " + e.getMessage(), e);
                }
                // Half-second pause between polls, also taken after success before the loop
                // condition ends the loop.
                ThreadUtils.sleep(500);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Null means the dialog creates a new annotation; set it through setAnnotation before run to
     * edit an existing one. A successful create replaces it with the newly written annotation.
     */
    private AnnotationDisplay.Annotation annotation = null;
    private JDateChooser startTimeChooser = null;
    private JDateChooser endTimeChooser = null;
    private JComboBox<LocationComboItem> locationInput = null;
    private JTextField textInput = null;

    private JCheckBox startTimeCheckBox = null;
    private JCheckBox endTimeCheckBox = null;
    private JDateChooser creationTimeChooser = null;

    /**
     * Pairs each schema property definition with its input, a text field or combo box, in schema
     * order; getPropertiesFromGui reads values back through these pairs.
     */
    private UnmodifiableList<Box<AnnotationMetadataPropertyDef, Component>> propertyGuiElements = null;
    /**
     * Maps the id of a controlling enumeration property to the combo boxes whose offered values
     * are constrained by it.
     */
    private Map<String, Set<JComboBox<EnumValueComboItem>>> connectedComboBoxes = null;
    /**
     * Last selected item per property id; itemStateChanged uses it to skip a rebuild when the same
     * item is selected again.
     */
    private Map<String, EnumValueComboItem> lastSelectedValues = null;

    /**
     * Combo box per enumeration property id, filled in schema order, so a constraint can only
     * refer to a property defined earlier in the schema.
     */
    private Map<String, JComboBox<EnumValueComboItem>> existingComboBoxes = null;
    /**
     * Locations offered in the location combo box; when this is empty, all locations of the region
     * config are offered instead.
     */
    private final Locations locationSelection;

    public AnnotationEditorDialog(final Window owner, final String title, FewsEnvironment environment,
                                  Locations locationSelection, AnnotationDisplay.SaveAnnotationCallback saveAnnotationCallback) {
        // APPLICATION_MODAL makes setVisible(true) in run block until the dialog is closed.
        super(owner, title, Dialog.ModalityType.APPLICATION_MODAL);
        this.locationSelection = locationSelection;
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        WindowUtils.centerToOwner(this);
        this.environment = environment;
        this.saveAnnotationCallback = saveAnnotationCallback;
    }

    /**
     * Blocks for the whole lifetime of the modal dialog. When setVisible returns, the dialog has
     * closed, so dialogClosed is raised to stop the polling thread if it is still waiting.
     */
    public void run() {
        if (!timeSeriesViewInitialized) {
            initTimeSeriesViewThread.start();
        }
        // The form is filled from the annotation field here, so setAnnotation must already have
        // been called.
        initGui(environment);
        setVisible(true);
        dialogClosed = true;
    }

    /**
     * Builds labels and inputs in two parallel arrays that must stay in the same order, because
     * alignLabelsAndInputs pairs them by position. The rows are creation time, start, end,
     * location, text, then one row per schema property.
     */
    private void initGui(final FewsEnvironment environment) {
        FastDateFormat dateFormat = FastDateFormat.get(environment.getDateFormat());
        long systemTime = environment.getSystemTime();
        RegionConfig regionConfig = environment.getRegionConfig();

        JLabel creationTimeLabel = MnemonicUtils.createLabel(Messages.get("AnnotationDisplay.creationTime"));
        creationTimeLabel.setBorder(new EmptyBorder(4, 0, 0, 0));
        creationTimeChooser = createDateChooser(dateFormat);
        // The chooser is disabled, so the date set here is exactly what createNewAnnotation uses
        // as the entry time: the current time for a new annotation, or the existing annotation's
        // time.
        creationTimeChooser.setDate(new Date(annotation == null ? System.currentTimeMillis() : annotation.getTime()));
        creationTimeChooser.setEnabled(false);

        startTimeCheckBox = MnemonicUtils.createCheckBox(Messages.get("AnnotationDisplay.startTime"));
        // Long.MIN_VALUE marks an open start, so the box starts ticked only for a bounded start;
        // getPeriodFromGui maps an unticked box back to MIN_VALUE.
        if (annotation != null && annotation.getStartTime() != Long.MIN_VALUE) {
            startTimeCheckBox.setSelected(true);
        }
        startTimeChooser = createDateChooser(dateFormat);
        // The chooser always gets a date, even for an open start, so ticking the box later yields
        // the system time rather than a null date.
        long startTime = getStartTime(systemTime);
        startTimeChooser.setDate(new Date(startTime));
        endTimeCheckBox = new JCheckBox(Messages.get("AnnotationDisplay.endTime"));
        // Long.MAX_VALUE marks an open end, mirroring the start handling above.
        if (annotation != null && annotation.getEndTime() != Long.MAX_VALUE) {
            endTimeCheckBox.setSelected(true);
        }
        endTimeChooser = createDateChooser(dateFormat);
        long endTime = getEndTime(systemTime);
        endTimeChooser.setDate(new Date(endTime));

        JLabel locationLabel = MnemonicUtils.createLabel(Messages.get("AnnotationDisplay.location"));
        locationLabel.setBorder(new EmptyBorder(4, 0, 0, 0));
        createLocationInputItem(regionConfig);

        JLabel textLabel = MnemonicUtils.createLabel(Messages.get("AnnotationDisplay.annotation"));
        textLabel.setBorder(new EmptyBorder(4, 0, 0, 0));
        textInput = (annotation != null) ? new JTextField(annotation.getText()) : new JTextField();
        ArrayBuilder<Component> labelBuilder = new ArrayBuilder<>(Clasz.get(Component.class));
        labelBuilder.add(creationTimeLabel);
        labelBuilder.add(startTimeCheckBox);
        labelBuilder.add(endTimeCheckBox);
        labelBuilder.add(locationLabel);
        labelBuilder.add(textLabel);

        ArrayBuilder<Component> inputBuilder = new ArrayBuilder<>(Clasz.get(Component.class));
        inputBuilder.add(creationTimeChooser);
        inputBuilder.add(startTimeChooser);
        inputBuilder.add(endTimeChooser);
        inputBuilder.add(locationInput);
        inputBuilder.add(textInput);

        // Unchecked cast of the untyped list builder to the typed builder needed for
        // propertyGuiElements.
        ListBuilder<Box<AnnotationMetadataPropertyDef, Component>> propertyBuilder = (ListBuilder) Box.clasz.newListBuilder();
        // Appends one label and one input per schema property after the fixed rows, and records
        // each definition and input pair in the property builder.
        addPropertyGuiElements(regionConfig, labelBuilder, inputBuilder, propertyBuilder);
        propertyGuiElements = propertyBuilder.build();

        JPanel panel = SwingUtils.alignLabelsAndInputs(labelBuilder.build(), inputBuilder.build());
        panel.setBorder(new EmptyBorder(5, 5, 5, 5));

        JButtonPanel buttonPanel = new JButtonPanel(getRootPane());
        // Apply keeps the dialog open when the period is invalid or creation fails, since close is
        // reached only on the success paths.
        buttonPanel.addApplyButton(event -> apply());
        buttonPanel.addCancelButton(event -> close());
        buttonPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

        add(panel, BorderLayout.CENTER);
        add(buttonPanel, BorderLayout.SOUTH);

        // Sizes the dialog to its contents before run makes it visible.
        pack();
    }

    /**
     * Resets the combo box bookkeeping maps, then walks the schema in index order. A property with
     * no enumeration values gets a free text field; any other property gets a combo box.
     */
    private void addPropertyGuiElements(RegionConfig regionConfig, ArrayBuilder<Component> labelBuilder,
                                        ArrayBuilder<Component> inputBuilder, ListBuilder<Box<AnnotationMetadataPropertyDef, Component>> propertyBuilder) {
        connectedComboBoxes = new HashMap<>();
        lastSelectedValues = new HashMap<>();

        AnnotationMetadataSchema annotationMetadataSchema = regionConfig.getAnnotationMetadataSchema();
        int propertyDefCount = annotationMetadataSchema.getPropertyDefCount();
        existingComboBoxes = new HashMap<>();
        for (int i = 0; i < propertyDefCount; i++) {
            AnnotationMetadataPropertyDef propertyDef = annotationMetadataSchema.getPropertyDef(i);
            String name = propertyDef.getName();
            JLabel label = new JLabel(name);
            label.setBorder(new EmptyBorder(4, 0, 0, 0));
            labelBuilder.add(label);
            AnnotationMetadataValueType valueType = propertyDef.getValueType();
            int enumerationValueCount = valueType.getEnumerationValueCount();
            if (enumerationValueCount == 0) {
                // For an existing annotation, the field is prefilled with the stored value for
                // this property id.
                JTextField field = (annotation != null) ? new JTextField(annotation.getPropertyValue(propertyDef.getId())) : new JTextField();
                propertyBuilder.add(new Box<>(propertyDef, field));
                inputBuilder.add(field);
            } else {
                addEnumerationComboBox(inputBuilder, propertyBuilder, existingComboBoxes, propertyDef, valueType,
                        enumerationValueCount, connectedComboBoxes, lastSelectedValues);
            }
        }
    }

    /**
     * Rebuilds every dependent combo box from scratch. For each controlling property it reads the
     * current enumeration value. For each dependent box it puts back the blank first item, then
     * adds the unconstrained values plus the constrained values whose constraint code matches the
     * controlling code. It reselects the earlier item if that item is still offered. Example: with
     * controlling code A and dependent values constrained to A, A and B, the box offers the blank
     * item and the two A values.
     */
    private void updateConstrainedComboBoxes() {
        for (Map.Entry<String, Set<JComboBox<EnumValueComboItem>>> entry : connectedComboBoxes.entrySet()) {
            String key = entry.getKey();
            // The controlling box is always found, because every key in connectedComboBoxes came
            // from a constraint id that was successfully looked up in existingComboBoxes.
            EnumValueComboItem item = (EnumValueComboItem) existingComboBoxes.get(key).getSelectedItem();
            AnnotationMetadataEnumerationValue enumValue = item.getEnumValue();
            for (JComboBox<EnumValueComboItem> comboBox : entry.getValue()) {
                // Saved before removeAllItems, which changes the selection.
                EnumValueComboItem selectedItem = (EnumValueComboItem) comboBox.getSelectedItem();
                comboBox.removeAllItems();
                AnnotationMetadataPropertyDef propertyDef = selectedItem.getPropertyDef();
                // A blank item with a null value always comes first, so a null enumeration value
                // means that no choice has been made.
                comboBox.addItem(new EnumValueComboItem(propertyDef, null));
                AnnotationMetadataValueType valueType = propertyDef.getValueType();
                int enumerationValueCount = valueType.getEnumerationValueCount();
                assert enumerationValueCount > 0;
                for (int i = 0; i < enumerationValueCount; i++) {
                    AnnotationMetadataEnumerationValue enumerationValue = valueType.getEnumerationValue(i);
                    String constraintEnumerationId = enumerationValue.getConstraintEnumerationId();
                    // With the blank controlling item selected, every constrained value is left
                    // out and only unconstrained values remain.
                    if (constraintEnumerationId != null && enumValue == null) {
                        continue;
                    }
                    if (constraintEnumerationId == null || enumValue.getCode().equals(enumerationValue.getConstraintEnumerationCode())) {
                        EnumValueComboItem comboItem = new EnumValueComboItem(propertyDef, enumerationValue);
                        comboBox.addItem(comboItem);
                        // equals compares the property definition and the enumeration value, so a
                        // freshly built item that matches the old selection is reselected.
                        if (selectedItem.equals(comboItem)) {
                            comboBox.setSelectedItem(comboItem);
                        } else {
                            lastSelectedValues.put(key, null);
                        }
                    }
                }
            }
        }
    }

    /**
     * Creates the combo box for one enumeration property, registers it by property id and wires it
     * to itemStateChanged. A constrained value is offered only when the controlling box's current
     * selection has the matching code; during construction that selection is the existing
     * annotation's value or the blank item. The box is also recorded under the controlling id so
     * that later selection changes rebuild it.
     */
    private void addEnumerationComboBox(ArrayBuilder<Component> inputBuilder, ListBuilder<Box<AnnotationMetadataPropertyDef, Component>> propertyBuilder, Map<String, JComboBox<EnumValueComboItem>> existingComboBoxes, AnnotationMetadataPropertyDef propertyDef, AnnotationMetadataValueType valueType, int enumerationValueCount, Map<String, Set<JComboBox<EnumValueComboItem>>> connectedComboBoxes, Map<String, EnumValueComboItem> lastSelectedValues) {
        JComboBox<EnumValueComboItem> comboBox = new JComboBox<>();
        // Registered before the values are walked; a second property with the same id throws.
        JComboBox<EnumValueComboItem> previousComboBox = existingComboBoxes.put(propertyDef.getId(), comboBox);
        if (previousComboBox != null) {
            throw new RuntimeException("Multiple properties with the same id, should not be possible");
        }
        Box<AnnotationMetadataPropertyDef, Component> propertyBox = new Box<>(propertyDef, comboBox);
        comboBox.addItem(new EnumValueComboItem(propertyDef, null));
        // Added before the selections below, so those selections already fire itemStateChanged; no
        // later property depends on this one yet, so the handler returns without rebuilding.
        comboBox.addItemListener(this::itemStateChanged);
        AnnotationMetadataEnumerationValue existingAnnotationEnumerationValue = getExistingAnnotationEnumerationValue(propertyDef, valueType);
        for (int i = 0; i < enumerationValueCount; i++) {
            AnnotationMetadataEnumerationValue enumerationValue = valueType.getEnumerationValue(i);
            String constraintEnumerationId = enumerationValue.getConstraintEnumerationId();
            if (constraintEnumerationId != null) {
                // A constraint must refer to a property earlier in the schema, or this lookup
                // finds nothing and construction throws.
                JComboBox<EnumValueComboItem> constraintEnumerationComboBox = existingComboBoxes.get(constraintEnumerationId);
                if (constraintEnumerationComboBox == null) {
                    throw new RuntimeException("ConstraintEnumeration with id " + constraintEnumerationId + " does not exist, only refer to previous properties when using constraints in AnnotationMetadataSchema.xml");
                }
                EnumValueComboItem selectedItem = (EnumValueComboItem) constraintEnumerationComboBox.getSelectedItem();
                assert selectedItem != null;
                AnnotationMetadataEnumerationValue enumValue = selectedItem.getEnumValue();
                // Registered even when this value is skipped, so the box is rebuilt whenever the
                // controlling selection changes.
                connectedComboBoxes.putIfAbsent(constraintEnumerationId, new HashSet<>());
                connectedComboBoxes.get(constraintEnumerationId).add(comboBox);
                // Skipped values are not lost: updateConstrainedComboBoxes adds them back once the
                // controlling code matches.
                if (enumValue == null || !enumValue.getCode().equals(enumerationValue.getConstraintEnumerationCode())) {
                    continue;
                }
            }
            EnumValueComboItem item = new EnumValueComboItem(propertyDef, enumerationValue);
            comboBox.addItem(item);
            // The stored value of an existing annotation is selected and remembered as the last
            // selection; the assert expects no earlier entry for this id.
            if (enumerationValue.equals(existingAnnotationEnumerationValue)) {
                comboBox.setSelectedItem(item);
                EnumValueComboItem previous = lastSelectedValues.put(propertyDef.getId(), item);
                assert previous == null;
            }
        }
        propertyBuilder.add(propertyBox);
        inputBuilder.add(comboBox);
    }

    /**
     * Returns null for a new annotation; otherwise it looks up the enumeration value of the value
     * type for the stored property string, which the combo box then preselects.
     */
    private AnnotationMetadataEnumerationValue getExistingAnnotationEnumerationValue(AnnotationMetadataPropertyDef propertyDef, AnnotationMetadataValueType valueType) {
        if (annotation == null) {
            return null;
        }
        return valueType.getEnumerationValue(annotation.getPropertyValue(propertyDef.getId()));
    }

    /**
     * Fills the location combo box, sorted by the same id, name and description text that
     * LocationComboItem.toString shows, so the list order follows the displayed text. It
     * preselects the annotation's location when editing.
     */
    private void createLocationInputItem(RegionConfig regionConfig) {
        locationInput = new JComboBox<>();
        locationInput.setMaximumRowCount(16);
        // The key listener lets typing search among the combo box items.
        locationInput.addKeyListener(new IncrementalSearchKeyListener(new ComboFindAction(true)));
        Locations locations = locationSelection.isEmpty() ? regionConfig.getLocations() : locationSelection;
        int size = locations.size();
        // Copied into an array so the locations can be sorted without changing the Locations
        // collection.
        Location[] locationsArray = new Location[size];
        for (int i = 0; i < size; i++) {
            locationsArray[i] = locations.get(i);
        }
        Arrays.sort(locationsArray, Comparator.comparing(location -> environment.getIdNameDescription(location.getId(), location.getShortName(), location.getDescription())));
        for (int i = 0; i < size; i++) {
            Location location = locationsArray[i];
            LocationComboItem item = new LocationComboItem(location);
            locationInput.addItem(item);
            if (annotation != null && location.equals(annotation.getLocation())) {
                locationInput.setSelectedItem(item);
            }
        }
    }

    private void close() {
        setVisible(false);
        dispose();
    }

    /**
     * Validates the period first; an invalid period shows a message and leaves the dialog open.
     * Then it takes one of three paths: with no annotation it creates one; with a changed location
     * it creates in the new location's series and then deletes the old entry; otherwise it updates
     * in place.
     */
    private void apply() {
        Period period = getPeriodFromGui();
        if (period == null) {
            return;
        }
        String text = textInput.getText();
        LocationComboItem locationComboItem = (LocationComboItem) locationInput.getSelectedItem();
        assert locationComboItem != null;
        Location location = locationComboItem.getLocation();
        if (annotation == null) {
            createNewAnnotation(period, text);
            // createNewAnnotation assigns annotation only on success, so after a failure it is
            // still null and the dialog stays open.
            if (annotation != null) {
                close();
            }
            return;
        }
        // The location belongs to the series header, so a location change creates the entry in
        // the series of the new location and then deletes it from the old series.
        if (!annotation.getArray().getHeader().getLocation().equals(location)) {
            AnnotationDisplay.Annotation oldAnnotation = annotation;
            createNewAnnotation(period, text);
            // A new object is assigned only when creation succeeded, so this identity check tells
            // success from failure, and the old entry is deleted only after a successful create.
            if (annotation != oldAnnotation) {
                removeAnnotation(oldAnnotation);
                close();
            }
            return;
        }
        editExistingAnnotation(period, text);
        close();
    }

    /**
     * Deletes the entry by marking its index deleted in its own array, writing the whole array
     * back through a new view and flushing the data store. A DataStoreException is logged and is
     * not shown to the user.
     */
    private void removeAnnotation(AnnotationDisplay.Annotation annotation) {
        try {
            TimeSeriesView timeSeriesView = environment.createTimeSeriesView();
            TimeSeriesArray array = annotation.getArray();
            array.markDeleted(annotation.getIndex());
            timeSeriesView.write(array);
            environment.getDataStore().flush();
        } catch (DataStoreException e) {
            log.error("Failed to remove annotation due to " + e.getMessage(), e);
        }
    }

    /**
     * Updates in place: putText at the annotation's time with the new period and text returns the
     * entry index. That index then gets the metadata properties and the current user's display
     * name before the callback saves the annotation.
     */
    private void editExistingAnnotation(Period period, String text) {
        TimeSeriesArray array = annotation.getArray();
        int index = array.putText(annotation.getTime(), period, text);
        array.setProperties(index, getPropertiesFromGui());
        array.setUser(index, SystemUtils.getUserDisplayName());
        saveAnnotationCallback.saveAnnotation(annotation);
        close();
    }

    /**
     * Reads the annotation series of the selected location as a text-valued ANNOTATION set with an
     * irregular time step. It puts the entry at the creation chooser's time, sets properties and
     * user, and replaces annotation with one pointing at that array and index. On a
     * DataStoreException it logs and returns before the callback, leaving annotation unchanged.
     */
    private void createNewAnnotation(Period period, String text) {
        try {
            RegionConfig regionConfig = environment.getRegionConfig();
            LocationComboItem locationComboItem = (LocationComboItem) locationInput.getSelectedItem();
            assert locationComboItem != null;
            Location location = locationComboItem.getLocation();

            TimeSeriesSet timeSeriesSet = regionConfig.getTimeSeriesSetBuilderFactory().create().
                    setOriginalLocations(location).
                    setTimeSeriesType(TimeSeriesType.ANNOTATION).
                    setValueType(TimeSeriesValueType.TEXT).
                    setTimeStep(IrregularTimeStep.INSTANCE).
                    setReadWriteMode(TimeSeriesReadWriteMode.READ_COMPLETE_FORECAST).build();
            TimeSeriesView timeSeriesView = environment.createTimeSeriesView();
            TimeSeriesArrays timeSeriesArrays = timeSeriesView.read(timeSeriesSet);

            // The set has a single original location, so exactly one array is expected.
            assert timeSeriesArrays.size() == 1;
            TimeSeriesArray array = timeSeriesArrays.get(0);
            // For a location move the disabled creation chooser holds the old annotation's time,
            // so the moved entry keeps its time.
            int index = array.putText(creationTimeChooser.getDate().getTime(), period, text);
            array.setProperties(index, getPropertiesFromGui());
            array.setUser(index, SystemUtils.getUserDisplayName());
            this.annotation = new AnnotationDisplay.Annotation(array, index);
        } catch (DataStoreException e) {
            log.error("Unable to create annotation due to " + e.getMessage(), e);
            return;
        }
        saveAnnotationCallback.saveAnnotation(annotation);
        close();
    }

    /**
     * Collects metadata as string properties keyed by property id, in schema order. Blank text
     * fields and blank combo selections add nothing, so an empty input yields no entry for that
     * id.
     */
    private Properties getPropertiesFromGui() {
        Properties.Builder builder = new Properties.Builder();
        for (int i = 0; i < propertyGuiElements.size(); i++) {
            Box<AnnotationMetadataPropertyDef, Component> propertyBean = propertyGuiElements.get(i);
            AnnotationMetadataPropertyDef propertyDef = propertyBean.getObject0();
            int enumerationValueCount = propertyDef.getValueType().getEnumerationValueCount();
            if (enumerationValueCount == 0) {
                String text = ((JTextField) propertyBean.getObject1()).getText();
                // Whitespace-only text counts as empty.
                if (text != null && !text.isEmpty() && !text.isBlank()) {
                    builder.addString(propertyDef.getId(), text);
                }
            } else {
                JComboBox<EnumValueComboItem> comboBox = (JComboBox<EnumValueComboItem>) propertyBean.getObject1();
                EnumValueComboItem item = (EnumValueComboItem) comboBox.getSelectedItem();
                if (item == null || item.getEnumValue() == null) {
                    continue;
                }
                // Stores the enumeration value's code, not the label shown in the combo box.
                builder.addString(propertyDef.getId(), item.enumerationValue.getCode());
            }
        }
        return builder.build();
    }

    /**
     * Unticked boxes give the open bounds Long.MIN_VALUE and Long.MAX_VALUE. Example: a ticked
     * start of 10:00 and a ticked end of 09:00 give start > end, so a message is shown and null is
     * returned. With the end unticked, the end is MAX_VALUE and any start passes; equal start and
     * end also pass.
     */
    private Period getPeriodFromGui() {
        long start = startTimeCheckBox.isSelected() ? startTimeChooser.getDate().getTime() : Long.MIN_VALUE;
        long end = endTimeCheckBox.isSelected() ? endTimeChooser.getDate().getTime() : Long.MAX_VALUE;
        if (start > end) {
            JOptionPane.showMessageDialog(WindowUtils.findTopWindow(), "Start time should not be after end time");
            return null;
        }
        return Period.create(start, end);
    }

    /**
     * An open end or a new annotation falls back to the system time, so the chooser always shows a
     * usable date.
     */
    private long getEndTime(long systemTime) {
        if (annotation == null) {
            return systemTime;
        }
        long endTime = annotation.getEndTime();
        if (endTime == Long.MAX_VALUE) {
            return systemTime;
        }
        return endTime;
    }

    /**
     * Mirrors getEndTime: an open start or a new annotation shows the system time.
     */
    private long getStartTime(long systemTime) {
        if (annotation == null) {
            return systemTime;
        }
        long startTime = annotation.getStartTime();
        if (startTime == Long.MIN_VALUE) {
            return systemTime;
        }
        return startTime;
    }

    /**
     * Uses the environment's date pattern both for the spinner editor and for the chooser's
     * displayed format.
     */
    private static JDateChooser createDateChooser(FastDateFormat dateFormat) {
        JDateChooser chooser = new JDateChooser(null, null, dateFormat.toPattern(),
                new FewsSpinnerDateEditor(new SpinnerDateModel(), dateFormat));
        chooser.setDateFormatString(dateFormat.toPattern());
        return chooser;
    }

    /**
     * Must be called before run, since initGui reads this field once while building the form.
     */
    public void setAnnotation(AnnotationDisplay.Annotation annotation) {
        this.annotation = annotation;
    }

    /**
     * Reacts only to SELECTED events, not deselections, and only for boxes that control others. It
     * returns early when the item equals the last remembered selection; otherwise it records the
     * item and rebuilds all dependent boxes.
     */
    private void itemStateChanged(ItemEvent imt) {
        if (imt.getStateChange() != ItemEvent.SELECTED) {
            return;
        }
        EnumValueComboItem item = (EnumValueComboItem) imt.getItem();
        String id = item.getPropertyDef().getId();
        Set<JComboBox<EnumValueComboItem>> set = connectedComboBoxes.get(id);
        if (set == null || set.isEmpty()) {
            return;
        }
        if (item.equals(lastSelectedValues.get(id))) {
            return;
        }
        lastSelectedValues.put(id, item);
        updateConstrainedComboBoxes();
    }

    /**
     * Wraps a location so the combo box shows the environment's id, name and description text for
     * it.
     */
    private final class LocationComboItem {

        private final Location location;

        private LocationComboItem(Location location) {
            this.location = location;
        }

        public Location getLocation() {
            return location;
        }

        @Override
        public String toString() {
            return environment.getIdNameDescription(location.getId(), location.getShortName(), location.getDescription());
        }
    }

    /**
     * Combo item for one enumeration value of a property; a null value is the blank choice and
     * shows as empty text. Equality by property definition and value lets rebuilt items match
     * earlier selections.
     */
    private static final class EnumValueComboItem {

        private final AnnotationMetadataPropertyDef propertyDef;
        private final AnnotationMetadataEnumerationValue enumerationValue;

        private EnumValueComboItem(AnnotationMetadataPropertyDef propertyDef, AnnotationMetadataEnumerationValue enumerationValue) {
            this.propertyDef = propertyDef;
            this.enumerationValue = enumerationValue;
        }

        public AnnotationMetadataEnumerationValue getEnumValue() {
            return enumerationValue;
        }

        public AnnotationMetadataPropertyDef getPropertyDef() {
            return propertyDef;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            EnumValueComboItem that = (EnumValueComboItem) o;
            return Objects.equals(propertyDef, that.propertyDef) && Objects.equals(enumerationValue, that.enumerationValue);
        }

        @Override
        public int hashCode() {
            return Objects.hash(propertyDef, enumerationValue);
        }

        @Override
        public String toString() {
            if (enumerationValue == null) {
                return "";
            }
            return enumerationValue.getLabel();
        }
    }
}
