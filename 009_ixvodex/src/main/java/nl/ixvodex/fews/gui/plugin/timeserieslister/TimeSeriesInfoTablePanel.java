/*
 * Lists time series infos in a Swing JTable backed by TimeSeriesInfoModel and offers a context
 * menu and mouse gestures to filter, sort, hide columns, export to CSV and, once enabled, edit,
 * comment or delete the first value of the selected series. Each write reads the arrays for the
 * selected infos through one lazily created TimeSeriesView, changes element 0, writes them back
 * and flushes the data store. Row selection changes are sent to registered selection listeners and
 * pushed into an open time series frame or grid display frame. The disableEvents guard suppresses
 * re-entrant selection events while the panel itself rewrites the selection. Column visibility is
 * stored in user settings under the given subject, and the scroll pane's border title serves as a
 * footer showing load progress, row count or truncation.
 */
package nl.ixvodex.fews.gui.plugin.timeserieslister;

import com.xduke.xswing.DataTipManager;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import nl.ixvodex.fews.gui.FewsGuiUtil;
import nl.ixvodex.fews.gui.explorer.ExplorerPluginLauncher;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.plugin.FewsExplorerPluginFrame;
import nl.ixvodex.fews.gui.plugin.grid.GridDisplay;
import nl.ixvodex.fews.gui.plugin.timeseries.DateTimeSelectDialog;
import nl.ixvodex.fews.gui.plugin.timeseries.HistoryFrame;
import nl.ixvodex.fews.gui.plugin.timeseries.LookupTableFrame;
import nl.ixvodex.fews.gui.plugin.timeseries.TimeSeriesDialog;
import nl.ixvodex.fews.gui.plugin.workflownavigator.WorkflowNavigator;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.VirtualTime;
import nl.ixvodex.fews.system.data.config.region.AttributeDefs;
import nl.ixvodex.fews.system.data.config.region.FlagSourceColumn;
import nl.ixvodex.fews.system.data.config.region.QualifierGroups;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.SampleMetadataPropertyDef;
import nl.ixvodex.fews.system.data.config.region.SampleMetadataValueType;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfo;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfos;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesReadWriteMode;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesViewMode;
import nl.ixvodex.fews.util.UserSettings;
import nl.ixvodex.fews.util.display.TimeSeriesDisplayOptions;
import nl.ixvodex.fews.util.swing.KeyStrokes;
import nl.ixvodex.util.AutoOff;
import nl.ixvodex.util.ClipboardUtils;
import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.Listener;
import nl.ixvodex.util.Listeners;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.Transaction;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.io.LineWriter;
import nl.ixvodex.util.swing.FastFileChooser;
import nl.ixvodex.util.swing.JPopupMenuPlus;
import nl.ixvodex.util.swing.MouseClickedAdapter;
import nl.ixvodex.util.swing.SimpleFileFilter;
import nl.ixvodex.util.swing.VerticalAlignment;
import nl.ixvodex.util.swing.WindowClosedAdapter;
import nl.ixvodex.util.timeseries.FlagSource;
import nl.ixvodex.util.timeseries.OutOfDetectionRangeFlag;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeStep;
import nl.ixvodex.util.timeseries.ValueSource;

import org.jetbrains.annotations.NotNull;

import skt.swing.search.IncrementalSearchKeyListener;
import skt.swing.search.TableFindAction;

import static java.nio.charset.Charset.defaultCharset;
import static javax.swing.JOptionPane.INFORMATION_MESSAGE;
import static javax.swing.JOptionPane.YES_NO_OPTION;
import static javax.swing.JOptionPane.YES_OPTION;
import static javax.swing.JOptionPane.showConfirmDialog;
import static javax.swing.JOptionPane.showInputDialog;
import static javax.swing.JOptionPane.showMessageDialog;
import static nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType.GRID;
import static nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType.LONGITUDINAL_PROFILE;
import static nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType.POLYGON;
import static nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType.RATING_CURVE;
import static nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType.SAMPLE;
import static nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType.SCALAR;
import static nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType.TEXT;
import static nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfos.NONE;
import static nl.ixvodex.util.ObjectArrayUtils.containsReference;
import static nl.ixvodex.util.TextUtils.join;
import static nl.ixvodex.util.TextUtils.split;
import static nl.ixvodex.util.ThreadUtils.newThread;
import static nl.ixvodex.util.ThreadUtils.sleep;
import static nl.ixvodex.util.WindowUtils.centerToOwner;
import static nl.ixvodex.util.WindowUtils.getContainingWindow;
import static nl.ixvodex.util.WindowUtils.getParentFrame;
import static nl.ixvodex.util.swing.JTableUtils.scrollRowToVisible;
import static nl.ixvodex.util.swing.MnemonicUtils.setTextAndMnemonic;
import static nl.ixvodex.util.swing.SwingUtils.setBorderTitle;

/**
 * A Disposable panel: dispose closes the date-time dialog, the time series and grid frames, the
 * history popup and any remaining lookup table frames that this panel opened.
 */
public final class TimeSeriesInfoTablePanel extends JPanel implements Disposable {
    private final FewsEnvironment environment;
    private final TimeSeriesInfoModel model;
    private final JTable table;

    private final JScrollPane scrollPane;
    private final JPopupMenuPlus popupMenu;
    private final JMenuItem showTSDMenuOption;
    private final JMenuItem showHistoryMenuItem;
    private final JMenuItem deleteMenuItem;
    private final JMenuItem deleteUntilReimportMenuItem;
    private final JMenuItem editMenuItem;
    private final JMenuItem addCommentMenuItem;
    /**
     * One TableColumn per model column, indexed by model index. showHideColumns removes and
     * re-adds these same objects, so per-column state kept on a TableColumn, such as width,
     * survives a re-layout. createColumns must rebuild the array whenever the model's column count
     * changes.
     */
    private TableColumn[] tableColumns;

    /**
     * At most one of each frame is opened; the opening actions return early while the frame is
     * alive, and selectionListener pushes new selections into a live frame.
     */
    private FewsExplorerPluginFrame timeSeriesDialog=null;
    private FewsExplorerPluginFrame gridDisplay=null;

    /**
     * Cached by getTimeSeriesView on first use and reused for every later read and write.
     */
    private TimeSeriesView timeSeriesView = null;
    /**
     * Applied to the header factory when the view is created, and again by setTimeSeriesInfos once
     * the view exists.
     */
    private TimeSeriesViewMode timeSeriesViewMode = TimeSeriesViewMode.CURRENT_AND_SELECTED_RUNS;
    /**
     * Percentage of loading; below 100 the footer shows the percentage instead of the row count.
     */
    private int loadProgress = 100;
    /**
     * When true, the footer shows "Too many rows"; any change of load progress clears it.
     */
    private boolean truncatedForMemoryReasons = false;

    /**
     * Edits the selected cell. Only a value property column, the comment column or the value
     * column is accepted. The cell's current value is offered as the default text, and the result
     * is written into element 0 of the single array that is read back for the row's info.
     */
    private void editActionListener(final ActionEvent actionEvent) {
        final Column column = getColumn(table.getSelectedColumn());
        final boolean editProperty = column instanceof ValuePropertyColumn;
        final boolean editComment = column == FixedColumn.COMMENT;
        final boolean editValue = column == FixedColumn.VALUE;
        if (!editProperty && !editValue && !editComment) {
            showMessageDialog(
                    TimeSeriesInfoTablePanel.this, Messages.get("TimeSeriesLister.EditSelectOtherColumn"));
            return;
        }
        final int viewIndex = table.getSelectedColumn();
        // The model index is needed because getValueAt is called on the model while the user may
        // have reordered the view's columns.
        final int columnIndex = table.convertColumnIndexToModel(viewIndex);
        if (columnIndex == -1) {
            showMessageDialog(TimeSeriesInfoTablePanel.this, Messages.get("TimeSeriesLister.EditSelectACell"));
            return;
        }

        final int viewRowIndex = table.getSelectedRow();
        if (viewRowIndex == -1) {
            showMessageDialog(TimeSeriesInfoTablePanel.this, Messages.get("TimeSeriesLister.EditSelectACell"));
            return;
        }
        // The view row is converted because sorting can make view order differ from model order.
        final int rowIndex = table.convertRowIndexToModel(viewRowIndex);
        final TimeSeriesInfo info = model.getInfo(rowIndex);
        final Object value = model.getValueAt(rowIndex, columnIndex);

        final String textValue = showInputDialog(
                TimeSeriesInfoTablePanel.this, Messages.get("TimeSeriesLister.EditMessage"), value);
        // showInputDialog returns null only on cancel. An empty string after OK reaches the edit
        // paths, where it clears a property or marks the value missing.
        if (textValue == null) {
            // edit dialog cancelled
            return;
        }

        try {
            final TimeSeriesView timeSeriesView = getTimeSeriesView();

            // Headers are built for exactly one info, so the read yields one array and every edit
            // below targets its element 0.
            final FewsTimeSeriesHeaders headers = timeSeriesView.createTimeSeriesHeaders(new TimeSeriesInfos(new TimeSeriesInfo[]{info}));
            final TimeSeriesArrays<FewsTimeSeriesHeader> timeSeries = timeSeriesView.read(headers);
            assert timeSeries.size()==1;
                    
            final TimeSeriesArray<FewsTimeSeriesHeader> timeSeriesArray = timeSeries.get(0);

            // A property edit does its own write and flush, including the user stamp and flag
            // change, so it returns here to skip the common write below.
            if (editProperty) {
                editProperty((ValuePropertyColumn)column, textValue, timeSeriesView, timeSeriesArray);
                return;
            } else if (editComment) {
                timeSeriesArray.setComment(0, textValue);
            } else try {
                // A NumberFormatException from parsing aborts before anything is written. On
                // success the value source is set to MANUAL.
                setValueAndOutOfDetectionRangeFlag(textValue, timeSeriesArray);
                timeSeriesArray.setValueSource(0, ValueSource.Bytes.MANUAL);
            } catch(final NumberFormatException e) {
                showMessageDialog(this, Messages.get("TimeSeriesLister.InvalidNumberFormat") + ' ' + textValue);
                return;
            }

            // Comment edits and value edits are both stamped with the current user's display name
            // before the single write and flush.
            timeSeriesArray.setUser(0, SystemUtils.getUserDisplayName());
            timeSeriesView.write(timeSeriesArray);
            environment.getDataStore().flush();

        } catch (final DataStoreException ex) {
            // ActionListener methods cannot throw checked exceptions, so DataStoreException is
            // rethrown unchecked.
            throw new RuntimeException(ex);
        }
    }

    /**
     * Parses edited value text into element 0. A leading '<', '>' or '~' is stripped and selects
     * below, above or varying detection range; without a prefix the value is inside the range. For
     * example, "<0,5" with a comma decimal separator stores 0.5 flagged as below range. If the
     * remaining text is empty, for example "<" alone, the value is set missing and the range flag
     * is left as it was. A parse failure propagates as NumberFormatException.
     */
    private static void setValueAndOutOfDetectionRangeFlag(String textValue, final TimeSeriesArray<FewsTimeSeriesHeader> timeSeriesArray) {
        OutOfDetectionRangeFlag outOfDetectionRangeFlag=OutOfDetectionRangeFlag.INSIDE_DETECTION_RANGE;
        if (textValue.startsWith("<")) {
            outOfDetectionRangeFlag=OutOfDetectionRangeFlag.BELOW_DETECTION_RANGE;
            textValue=textValue.substring(1);
        } else if (textValue.startsWith(">")) {
            outOfDetectionRangeFlag=OutOfDetectionRangeFlag.ABOVE_DETECTION_RANGE;
            textValue=textValue.substring(1);
        } else if (textValue.startsWith("~")) {
            outOfDetectionRangeFlag=OutOfDetectionRangeFlag.VARYING;
            textValue=textValue.substring(1);
        }
        if (textValue.isEmpty()) {
            timeSeriesArray.setValueMissing(0);
        } else {
            final float value = TextUtils.parseFloat(textValue, TextUtils.getDecimalSeparator());
            timeSeriesArray.setValue(0, value);
            timeSeriesArray.setOutOfDetectionRange(0, outOfDetectionRangeFlag.toByte());
        }
    }

    /**
     * Sets the comment of element 0 for the selected row's series, whichever column is selected.
     * The row's existing comment is offered as the default text. Cancel writes nothing.
     */
    private void addCommentActionListener(final ActionEvent actionEvent) {
        final int viewRowIndex = table.getSelectedRow();
        if (viewRowIndex == -1) {
            showMessageDialog(TimeSeriesInfoTablePanel.this, Messages.get("TimeSeriesLister.EditSelectACell"));
            return;
        }
        final int rowIndex = table.convertRowIndexToModel(viewRowIndex);
        final TimeSeriesInfo info = model.getInfo(rowIndex);

        final String textValue = showInputDialog(
                TimeSeriesInfoTablePanel.this, Messages.get("TimeSeriesLister.AddComment"), info.getComment());
        if (textValue == null) {
            // edit dialog cancelled
            return;
        }

        try {
            final TimeSeriesView timeSeriesView = getTimeSeriesView();
            final FewsTimeSeriesHeaders headers = timeSeriesView.createTimeSeriesHeaders(new TimeSeriesInfos(new TimeSeriesInfo[]{info}));
            // Same single-info read as in editActionListener, so index 0 addresses the one value
            // belonging to the row.
            final TimeSeriesArrays timeSeries = timeSeriesView.read(headers);
            assert timeSeries.size() == 1;

            final TimeSeriesArray timeSeriesArray = timeSeries.get(0);

            timeSeriesArray.setComment(0, textValue);

            timeSeriesArray.setUser(0, SystemUtils.getUserDisplayName());
            timeSeriesView.write(timeSeriesArray);
            environment.getDataStore().flush();

        } catch (final DataStoreException ex) {
            throw new RuntimeException(ex);
        }
    }

    private void deleteActionListener(final ActionEvent actionEvent) {
        deleteSelectedRows(true);
    }

    private void deleteUntilReimportActionListener(final ActionEvent actionEvent) {
        deleteSelectedRows(false);
    }

    /**
     * Deletes element 0 of every selected row's series in one write. The parameter picks the value
     * source: MANUAL for the plain delete (true) and AUTOMATIC for delete-until-reimport (false).
     * Nothing happens when no row is selected or the user does not confirm with Yes.
     */
    private void deleteSelectedRows(final boolean markAsChangedToAvoidImportedReProcessingInWorkflow) {
        final int[] rowIndices = table.getSelectedRows();
        if (rowIndices.length == 0) {
            showMessageDialog(TimeSeriesInfoTablePanel.this, Messages.get("TimeSeriesLister.EditSelectACell"));
            return;
        }
        final int returnValue = showConfirmDialog(
                TimeSeriesInfoTablePanel.this,
                Messages.get("TimeSeriesLister.DeleteQuestion"),
                Messages.get("TimeSeriesLister.DeleteTitle"),
                YES_NO_OPTION);
        if (returnValue != YES_OPTION) {
            return;
        }
        try {
            final TimeSeriesView timeSeriesView = getTimeSeriesView();
            final TimeSeriesInfo[] infos = new TimeSeriesInfo[rowIndices.length];
            // rowIndexIndex walks the selection. rowIndex holds the view index and is then
            // overwritten with the model index used to fetch the info.
            for (int rowIndex, rowIndexIndex = 0; rowIndexIndex < rowIndices.length; rowIndexIndex++) {
                rowIndex = rowIndices[rowIndexIndex];
                rowIndex = table.convertRowIndexToModel(rowIndex);
                infos[rowIndexIndex] = model.getInfo(rowIndex);
            }
            final FewsTimeSeriesHeaders headers = timeSeriesView.createTimeSeriesHeaders(new TimeSeriesInfos(infos));
            final TimeSeriesArrays<FewsTimeSeriesHeader> timeSeries = timeSeriesView.read(headers);
            // Each array is changed in three passes: marked deleted, stamped with the user, then
            // given the chosen value source.
            timeSeries.forEach((timeSeriesArray -> timeSeriesArray.markDeleted(0)));
            timeSeries.forEach((timeSeriesArray -> timeSeriesArray.setUser(0, SystemUtils.getUserDisplayName())));
            timeSeries.forEach((timeSeriesArray ->
                    timeSeriesArray.setValueSource(0, markAsChangedToAvoidImportedReProcessingInWorkflow ? ValueSource.Bytes.MANUAL : ValueSource.Bytes.AUTOMATIC)));
            // Only for delete-until-reimport: the first array's flag source decides. If it is
            // MANUAL, every array's flag source is reset to NONE.
            if (!markAsChangedToAvoidImportedReProcessingInWorkflow && timeSeries.get(0).getFlagSource(0)== FlagSource.Bytes.MANUAL) {
                timeSeries.forEach(timeSeriesArray->timeSeriesArray.setFlagSource(0, FlagSource.Bytes.NONE));
            }

            // All arrays go to the store in one write call, followed by one flush.
            timeSeriesView.write(timeSeries);
            environment.getDataStore().flush();
            // This listener is only set through makeSampleColumnsVisible. Otherwise it is null and
            // deletes notify nobody.
            if (sampleValueDeleteChangeListener!=null) {
                sampleValueDeleteChangeListener.performed(this);
            }
            return;

        } catch (final DataStoreException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Sets or clears the sample metadata property for the column in element 0's properties. Date,
     * time and date-time types are refused. Empty text removes the key. Doubles are parsed with
     * the locale decimal separator, enumeration text must match one of the defined values, and
     * string and template id text is stored unchanged. Every refusal returns before anything is
     * written. On success the user, a MANUAL value source and a corrected flag are set, then the
     * array is written and flushed.
     */
    private void editProperty(
            final ValuePropertyColumn column,
            final String textValue,
            final TimeSeriesView timeSeriesView,
            final TimeSeriesArray<FewsTimeSeriesHeader> timeSeriesArray) throws DataStoreException {
        final SampleMetadataPropertyDef propertyDef = column.getValuePropertyDef();
        final SampleMetadataValueType valueType = propertyDef.getValueType();
        final SampleMetadataValueType.ValueType type = valueType.getType();
        if (type == SampleMetadataValueType.ValueType.DATE_TIME ||
                type == SampleMetadataValueType.ValueType.DATE ||
                type == SampleMetadataValueType.ValueType.TIME) {
            showMessageDialog(
                    TimeSeriesInfoTablePanel.this, Messages.get("TimeSeriesLister.DateTimeEditNotSupported"));
            return;
        }

        // Editing a builder copy of the existing properties keeps every other property of the
        // value intact.
        final Properties.Builder properties = timeSeriesArray.getProperties(0).toBuilder();
        final String key = propertyDef.getId();
        // textValue cannot be null when called from editActionListener, because cancel returns
        // earlier; the null test only covers other callers.
        if (textValue == null || textValue.isEmpty() ) {
            properties.removeIfExists(key);
        } else {
            switch (type) {
                case DOUBLE:
                    try {
                        properties.putDouble(key, TextUtils.parseDouble(textValue, TextUtils.getDecimalSeparator()));
                    } catch (final NumberFormatException e) {
                        showMessageDialog(TimeSeriesInfoTablePanel.this, Messages.get("TimeSeriesLister.InvalidNumberFormat") + ' ' + textValue);
                        return;
                    }
                    break;
                case ENUMERATION:
                    if (valueType.getEnumerationValue(textValue) == null) {
                        showInvalidEnumerationValueMessage(valueType);
                        return;
                    }
                    properties.putString(key, textValue);
                    break;
                case TEMPLATE_ID:
                case STRING:
                    properties.putString(key, textValue);
                    break;
            }
        }
        timeSeriesArray.setProperties(0, properties.build());

        timeSeriesArray.setUser(0, SystemUtils.getUserDisplayName());
        timeSeriesArray.setValueSource(0, ValueSource.Bytes.MANUAL);
        // toCorrected derives the new flag from the current one instead of setting a fixed flag.
        timeSeriesArray.setFlag(0, TimeSeriesArray.toCorrected(timeSeriesArray.getFlag(0)));
        timeSeriesView.write(timeSeriesArray);
        environment.getDataStore().flush();
    }

    /**
     * Builds the error message: the localized header, then each allowed enumeration value on its
     * own line, in the order returned by getEnumerationValue(i).
     */
    private void showInvalidEnumerationValueMessage(final SampleMetadataValueType valueType) {
        final StringBuilder message = new StringBuilder(Messages.get("TimeSeriesLister.InvalidEnumeration"));
        for (int i = 0; i < valueType.getEnumerationValueCount(); i++) {
            message.append('\n').append(valueType.getEnumerationValue(i));
        }
        showMessageDialog(TimeSeriesInfoTablePanel.this, message.toString());
    }

    /**
     * Adds a model filter on the selected column for the value in the selected row. Nothing
     * happens without a selected column and a selected row.
     */
    private void filterForSelectionActionListener(final ActionEvent actionEvent) {
        final int viewIndex = table.getSelectedColumn();
        final Column column = getColumn(viewIndex);
        if (column == null) {
            return;
        }
        final int viewRowIndex = table.getSelectedRow();
        if (viewRowIndex == -1) {
            return;
        }

        // Every filter action follows the same sequence: change the filters, apply them, rebuild
        // the table columns, then refresh the footer count.
        model.filterFor(viewRowIndex, column);
        model.applyFilters();
        showHideColumns();
        updateFooter();
    }

    private void removeFilterForColumnActionListener(final ActionEvent actionEvent) {
        final int viewIndex = table.getSelectedColumn();
        final Column column = getColumn(viewIndex);
        if (column == null) {
            return;
        }
        model.removeFilterForColumn(column);
        model.applyFilters();
        showHideColumns();
        updateFooter();
    }

    /**
     * Also resets the maximum period to any time, undoing start and end limits set by
     * double-clicking the START or END column.
     */
    private void removeAllFiltersActionListener(final ActionEvent actionEvent) {
        model.removeAllFilters();
        model.applyFilters();
        model.setMaximumPeriod(Period.ANY_TIME);
        showHideColumns();
        updateFooter();
    }

    /**
     * Hidden in sample mode by makeSampleColumnsVisible.
     */
    private final JMenuItem selectColumnsMenuItem;
    /**
     * Opens the column visibility dialog, which receives the model and the time-of-validity
     * column. On cancel nothing else happens. Otherwise the table columns are rebuilt, visibility
     * is saved to user settings and visibility listeners are notified. The action is ignored while
     * disableEvents is set.
     */
    private void selectColumnsActionListener(final ActionEvent actionEvent) {
        if (disableEvents.isSet()) return;
        final FlagSourceColumn timeOfValidityColumn = environment.getRegionConfig().getFlagSourceColumns().getTimeOfValidityColumn();
        final TimeSeriesInfoVisibilityDialog dialog =
                new TimeSeriesInfoVisibilityDialog(getParentFrame(this), model, timeOfValidityColumn);
        centerToOwner(dialog);
        dialog.pack();
        dialog.setVisible(true);
        if (dialog.isCanceled()) {
            return;
        }
        showHideColumns();
        saveColumnVisibility();
        columnVisibilityChangeListeners.fire(this);
    }

    /**
     * Sorts by the selected column through the model; a repaint is enough because the model
     * provides the order to the table.
     */
    private void sortColumnActionListener(final ActionEvent actionEvent) {
        final int viewIndex = table.getSelectedColumn();
        final Column column = getColumn(viewIndex);
        if (column == null) {
            return;
        }
        model.sortColumn(column);
        table.repaint();
    }

    /**
     * Opens one time series frame for the selection. Scalar, sample and text series are preferred;
     * longitudinal profiles are used only when none of those are selected, so the two groups are
     * never shown together. All chosen series must share the same domain parameters. The frame
     * starts in "table" mode when the editor is enabled, otherwise in "chart".
     */
    private void showTimeSeriesDialogActionListener(final ActionEvent actionEvent) {
        if (timeSeriesDialog!=null && timeSeriesDialog.isAlive()) return;
        TimeSeriesInfos selectedTimeSeriesInfos = getSelectedTimeSeriesInfos(SCALAR, SAMPLE,TEXT);
        if (selectedTimeSeriesInfos.isEmpty()) {
            selectedTimeSeriesInfos=getSelectedTimeSeriesInfos(LONGITUDINAL_PROFILE);
            if (selectedTimeSeriesInfos.isEmpty()) return;
        }
        if (!selectedTimeSeriesInfos.domainParametersEqualForAll()) {
            showMessageDialog(this, "All selected time series should share the same domain parameters");
            return;
        }
        final TimeSeriesDialog timeSeriesPlugin = new TimeSeriesDialog("Time Series Lister");
        timeSeriesPlugin.initTimeDialog(environment);
        timeSeriesPlugin.markAsNonDockableDialog();
        // The frame must exist before setSelectionInTimeSeriesDialog, which reads its plugin
        // panel. That call also invokes getTimeSeriesView, filling the timeSeriesView field that
        // updateDefaultPeriod dereferences.
        timeSeriesDialog = new FewsExplorerPluginFrame(getParentFrame(this), timeSeriesPlugin);
        setSelectionInTimeSeriesDialog(selectedTimeSeriesInfos);
        try {
            timeSeriesDialog.run(environment, useTSDEditor ? "table" : "chart");
        } catch (final Exception e) {
            throw new RuntimeException(e);
        }
        // The view mode and default period are applied once more after run, in addition to the
        // call inside setSelectionInTimeSeriesDialog.
        updateDefaultPeriod(timeSeriesPlugin, selectedTimeSeriesInfos);
    }

    /**
     * Copies the view mode to the plugin and, unless the selection's period is NEVER, freezes
     * system time and sets the default period. Example: selection start and end both at time T
     * become T minus 3,600,000 ms to T plus 3,600,000 ms, a two-hour window.
     */
    private void updateDefaultPeriod(final TimeSeriesDialog timeSeriesPlugin, final TimeSeriesInfos selectedTimeSeriesInfos) {
        timeSeriesPlugin.setViewMode(timeSeriesView.getHeaderFactory().getViewMode());
        Period period = selectedTimeSeriesInfos.getPeriod();
        if (period==Period.NEVER) return;

        // widen a zero-length period by one hour on both sides
        if (period.getDuration()==0) {
            period=Period.create(period.getStartTime()- 3600000L, period.getEndTime()+ 3600000L);
        }
        timeSeriesPlugin.setFreezeSystemTime(true);
        timeSeriesPlugin.updateDefaultPeriod(period);
    }

    /**
     * Reused while its parent is the panel's current parent frame; it is replaced otherwise.
     */
    private HistoryFrame historyPopup = null;

    /**
     * When true, headers passed to the time series frame are switched to editing mode and the
     * frame opens in table mode. Set by makeSampleValuesEditable and
     * makeIntervalStatisticColumnsVisible.
     */
    private boolean useTSDEditor = false;

    /**
     * Opens one grid display for selected grid, polygon, profile, sample and scalar series. A
     * selection whose headers contain duplicate locations is refused with a message. The menu item
     * exists only when the configuration has a gridDisplay.xsd file.
     */
    private void showSpatialDisplayActionListener(final ActionEvent actionEvent) {
        if (gridDisplay != null && gridDisplay.isAlive()) return;
        final TimeSeriesInfos selectedTimeSeriesInfos = getSelectedTimeSeriesInfos(GRID, POLYGON, LONGITUDINAL_PROFILE, SAMPLE, SCALAR);
        if (selectedTimeSeriesInfos.isEmpty()) return;
        try {
            final TimeSeriesView timeSeriesView=getTimeSeriesView();
            final FewsTimeSeriesHeaders headers = timeSeriesView.createTimeSeriesHeaders(selectedTimeSeriesInfos);
            if (headers.hasDuplicateLocations()) {
                showMessageDialog(this, "Duplicate locations in selection");
                return;
            }
            final GridDisplay plugin = new GridDisplay();
            gridDisplay = new FewsExplorerPluginFrame(getParentFrame(this), plugin);
            plugin.setSelectedFewsTimeSeriesHeaders(headers);
            plugin.setViewMode(timeSeriesView.getHeaderFactory().getViewMode());
            gridDisplay.run(environment, null);
            gridDisplay.requestFocus();

        } catch (final Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Reads the selected rating curve series and shows them in a new lookup table frame. There is
     * no alive check, so several frames can be open at once. Each frame is tracked in childWindows
     * until it is closed.
     */
    private void showRatingCurveActionListener(final ActionEvent actionEvent) {
        final TimeSeriesInfos selectedTimeSeriesInfos = getSelectedTimeSeriesInfos(RATING_CURVE);
        if (selectedTimeSeriesInfos.isEmpty()) return;
        try {
            final TimeSeriesView timeSeriesView=getTimeSeriesView();
            final FewsTimeSeriesHeaders headers = timeSeriesView.createTimeSeriesHeaders(selectedTimeSeriesInfos);
            final TimeSeriesArrays lookupTables = timeSeriesView.read(headers);
            final RegionConfig config = environment.getRegionConfig();
            final LookupTableFrame lookupTableFrame = new LookupTableFrame(config, lookupTables);
            lookupTableFrame.addWindowListener(new WindowClosedAdapter(this::childWindowClosedListener));
            childWindows.add(lookupTableFrame);
            lookupTableFrame.setVisible(true);
        } catch (final Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Copies the time series set XML of the selected scalar, sample, profile and grid series to
     * the clipboard and also shows the same text in an information dialog.
     */
    private void copyTimeSeriesSetXmlToClipboardActionListener(final ActionEvent actionEvent) {
        final TimeSeriesInfos selectedTimeSeriesInfos = getSelectedTimeSeriesInfos(SCALAR, SAMPLE,LONGITUDINAL_PROFILE, GRID);
        if (selectedTimeSeriesInfos.isEmpty()) return;
        final String text = selectedTimeSeriesInfos.getTimeSeriesSets().getXmlText();
        ClipboardUtils.setText(text);
        showMessageDialog(this, text, "Copied to clipboard", INFORMATION_MESSAGE);
    }

    /**
     * Launches a new workflow navigator and highlights the selected series in it. The headers are
     * computed on the calling thread. A background thread polls every 100 ms until the navigator's
     * tree has loaded and only then sets the highlight.
     */
    private void showInWorkflowNavigatorActionListener(final ActionEvent actionEvent) {
        final FewsTimeSeriesHeaders headers = getTimeSeriesHeaders(
                getSelectedTimeSeriesInfos(SCALAR, SAMPLE,LONGITUDINAL_PROFILE, GRID));
        final WorkflowNavigator workflowNavigator = getWorkflowNavigator();
        newThread(() -> {
                    while (workflowNavigator.isLoadingTree()) sleep(100);
                    workflowNavigator.setHighlightedTimeSeriesHeaders(headers);
                },
                        "_MarkTimeSeriesInWorkflowNavigator").start();
    }

    @NotNull
    private FewsTimeSeriesHeaders getTimeSeriesHeaders(final TimeSeriesInfos timeSeriesInfos) {
        try {
            final TimeSeriesView timeSeriesView=getTimeSeriesView();
            return timeSeriesView.createTimeSeriesHeaders(timeSeriesInfos);
        } catch (final DataStoreException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Each call creates and launches a fresh navigator through the global launcher. The panel is
     * returned right away, possibly before its tree has loaded.
     */
    private static WorkflowNavigator getWorkflowNavigator() {
        final ExplorerPluginLauncher launcher = FewsInstance.getLauncher();
        final WorkflowNavigator panel = new WorkflowNavigator();
        launcher.launchFewsExplorerPlugin(panel, null, "Workflow Navigator", WorkflowNavigator.getIcon(), false);
        return panel;
    }

    /**
     * Shows the history of the first selected series only. The existing popup is reused when its
     * parent is this panel's current parent frame; otherwise the old popup is disposed and a new
     * one is created and centred on screen. Finally the popup is made visible if it is hidden.
     */
    private void showHistory(final ActionEvent actionEvent) {
        final TimeSeriesInfos selectedTimeSeriesInfos = getSelectedTimeSeriesInfos(SCALAR, SAMPLE,LONGITUDINAL_PROFILE, GRID);
        if (selectedTimeSeriesInfos.isEmpty()) return;
        try {
            final FewsTimeSeriesHeader timeSeriesHeader = getTimeSeriesView().createTimeSeriesHeaders(selectedTimeSeriesInfos).get(0);
            if (historyPopup != null && historyPopup.getParent()== getParentFrame(this)) {
                historyPopup.showHistory(timeSeriesHeader);
            } else {
                if (historyPopup != null) {
                    historyPopup.dispose();
                }

                historyPopup = new HistoryFrame(environment, getParentFrame(this), TimeSeriesDisplayOptions.NONE);
                historyPopup.showHistory(timeSeriesHeader);

                WindowUtils.centerToScreen(historyPopup);
            }
        } catch (final DataStoreException e) {
            throw new RuntimeException(e);
        }
        if (!historyPopup.isVisible()) {
            historyPopup.setVisible(true);
        }
    }

    /**
     * Asks for a target file offering only a CSV filter. A name ending in neither ".csv" nor
     * ".txt", compared case-insensitively, gets ".csv" appended: "report" becomes "report.csv",
     * while "data.TXT" is kept. Write errors are shown as a message instead of being thrown.
     */
    private void exportToCsvActionListener(final ActionEvent actionEvent) {
        final JFileChooser fileChooser = new FastFileChooser();
        final FileFilter[] fileFilters = fileChooser.getChoosableFileFilters();
        for (final FileFilter fileFilter : fileFilters) {
            fileChooser.removeChoosableFileFilter(fileFilter);
        }
        final SimpleFileFilter csvFilter = new SimpleFileFilter(new String[] {"csv"}, "CSV files");
        fileChooser.addChoosableFileFilter(csvFilter);
        fileChooser.setFileFilter(csvFilter);
        final int choice = fileChooser.showSaveDialog(getParent());
        if (choice == JFileChooser.CANCEL_OPTION) {
            return;
        }
        File file = fileChooser.getSelectedFile();
        if (file == null) {
            return;
        } else if (!file.toString().toLowerCase().endsWith(".csv") && !file.toString().toLowerCase().endsWith(".txt")) {
            file = new File(file + ".csv");
        }

        try {
            writeCsvFile(file);
        } catch (final Exception e) {
            showMessageDialog(getParent(), ExceptionUtils.getMessage(e));
        }
    }

    /**
     * Writes the table as displayed, in view order for rows and columns. If more than one column
     * is selected, only the selected columns are written, otherwise all of them; rows follow the
     * same rule. Example: three selected rows with one selected cell column give a header line
     * plus three rows of all columns. An optional group line comes first, then column names, then
     * cell text, where null becomes "". Fields are comma separated and quoted with double quotes.
     * The transaction is committed only after every line is written.
     */
    public void writeCsvFile(final File file) throws IOException {
        final int rowCount = table.getSelectedRowCount();
        final int columnCount = table.getSelectedColumnCount();
        final int allColumnCount = table.getColumnCount();
        try (Transaction transaction = new Transaction(); final LineWriter writer = new LineWriter(file, defaultCharset(), transaction)) {
            // The buffer is reused for every line. Each line fills exactly its length, because the
            // same column test decides both the size and which columns are filled.
            final String[] values = new String[columnCount > 1 ? columnCount : allColumnCount];
            // The group line appears only when the model reports a non-general column as visible.
            if (model.isNonGeneralColumnVisible()) {
                int index = 0;
                for (int i = 0; i < allColumnCount; i++) {
                    if (columnCount <= 1 || table.isColumnSelected(i)) {
                        values[index++] = model.getColumn(table.convertColumnIndexToModel(i)).getGroup().toString();
                    }
                }
                writer.writeLine(values, ',', '\"');
            }
            int index = 0;
            for (int i = 0; i < allColumnCount; i++) {
                if (columnCount <= 1 || table.isColumnSelected(i)) {
                    values[index++] = model.getColumn(table.convertColumnIndexToModel(i)).toString();
                }
            }
            writer.writeLine(values, ',', '\"');
            // All view rows are scanned, so sorting and filtering decide which rows and in what
            // order they appear.
            final int viewRowCount = table.getRowCount();
            for (int i = 0; i < viewRowCount; i++) {
                if (rowCount <= 1 || table.isRowSelected(i)) {
                    index = 0;
                    for (int j = 0; j < allColumnCount; j++) {
                        if (columnCount <= 1 || table.isColumnSelected(j)) {
                            final Object value = table.getValueAt(i, j);
                            values[index++] = value == null ? "" : value.toString();
                        }
                    }
                    writer.writeLine(values, ',', '\"');
                }
            }
            transaction.commit();
        }
    }

    /**
     * Handles a double-click on a cell. On START or END, a filtered column has that bound reset to
     * open-ended (Long.MIN_VALUE or Long.MAX_VALUE); an unfiltered one opens a date-time dialog to
     * choose the bound. On any other column, the click toggles a value filter for the clicked
     * row's value.
     */
    private void timeSeriesTableMouseClickedListener(final MouseEvent e) {
        if (e.getClickCount() != 2) return;
        final Point point = e.getPoint();
        final Column column = getColumn(table.columnAtPoint(point));
        if (column == null) {
            return;
        }
        final int row = table.rowAtPoint(point);
        if (row == -1) {
            return;
        }
        final boolean filtered = model.isColumnFiltered(column);
        if (column == FixedColumn.START || column == FixedColumn.END) {
            if (filtered) {
                if (column == FixedColumn.START) {
                    model.setMaximumPeriod(
                            Period.create(Long.MIN_VALUE, model.getMaximumPeriod().getEndTime()));
                } else {
                    model.setMaximumPeriod(
                            Period.create(model.getMaximumPeriod().getStartTime(), Long.MAX_VALUE));
                }
            } else {
                final Column columnToSet = column;
                // Any earlier date-time dialog is disposed first, so at most one is open.
                ExceptionUtils.dispose(dateTimeSelectDialog);
                dateTimeSelectDialog = new DateTimeSelectDialog(
                        getContainingWindow(this),
                        SimpleEquidistantTimeStep.MINUTE,
                        environment.getDateFormat(),
                        environment.getDateFormat().getTimeZone());
                // On apply, only the clicked bound changes and the other bound is kept unless it
                // would invert the period. Example: with 10:00 to 12:00, setting START to 13:00
                // makes end < start, so the period becomes 13:00 to Long.MAX_VALUE. Setting END
                // before the start opens the start to Long.MIN_VALUE in the same way.
                dateTimeSelectDialog.setApplyListener(new ActionListener() {
                    public void actionPerformed(final ActionEvent e) {
                        final Period period = model.getMaximumPeriod();
                        long start = columnToSet == FixedColumn.START ?
                                dateTimeSelectDialog.getTime() :
                                period.getStartTime();
                        long end = columnToSet == FixedColumn.END ?
                                dateTimeSelectDialog.getTime() :
                                period.getEndTime();
                        if (columnToSet == FixedColumn.START && end < start) {
                            end = Long.MAX_VALUE;
                        }
                        if (columnToSet == FixedColumn.END && start > end) {
                            start = Long.MIN_VALUE;
                        }
                        model.setMaximumPeriod(Period.create(start, end));
                    }
                });
                // The dialog starts at the clicked cell's date. A null date or an open-ended
                // sentinel falls back to the current virtual time.
                final Date date = (Date) model.getValue(row, column);
                long time = date == null ? VirtualTime.currentTimeMillis() : date.getTime();
                if (time == Long.MIN_VALUE || time == Long.MAX_VALUE) {
                    time = VirtualTime.currentTimeMillis();
                }
                // The click point, in table coordinates, is shifted right by the dialog's height
                // before it is used as the dialog location.
                point.translate(dateTimeSelectDialog.getHeight(), 0);
                dateTimeSelectDialog.setLocation(point);
                dateTimeSelectDialog.setTime(time);
                dateTimeSelectDialog.setTitle(columnToSet.getLocalName());
                dateTimeSelectDialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
                dateTimeSelectDialog.setVisible(true);
            }
        } else {
            if (filtered) {
                model.removeFilterForColumn(column);
            } else {
                model.filterFor(row, column);
            }
            model.applyFilters();
            showHideColumns();
            updateFooter();
        }
    }

    /**
     * Converts the view column to a model column, but passes rowIndex to the model unchanged.
     */
    public Object getValueFromModel(final int viewColumn, final int rowIndex) {
        Column column= getColumn(viewColumn);
        return model.getValue(rowIndex, column);
    }

    /**
     * Lookup table frames opened by showRatingCurveActionListener; each is removed when it closes,
     * and dispose closes the rest.
     */
    private final List<Window> childWindows = new ArrayList<>();

    /**
     * Disposes a closed lookup table frame and stops tracking it.
     */
    private void childWindowClosedListener(final WindowEvent event) {
        final Window window = event.getWindow();
        window.dispose();
        childWindows.remove(window);
    }

    /**
     * A header click with Ctrl held hides the column; a plain click sorts by it. Unlike the column
     * dialog, hiding here does not save visibility or notify the visibility listeners.
     */
    private void tableHeaderMouseClickedListener(final MouseEvent e) {
        final Column column =
                getColumn(table.getColumnModel().getColumnIndexAtX(e.getX()));
        if (column == null) {
            return;
        }
        if (e.isControlDown()) {
            model.hideColumn(column);
            showHideColumns();
        } else {
            model.sortColumn(column);
            table.repaint();
        }
    }

    /**
     * Runs on every row selection change. Listeners receive the selected infos of all listable
     * types inside the guard, so a listener that calls back into setSelection is ignored.
     * Afterwards, a live time series frame gets the scalar, sample, text and profile subset. A
     * live grid display gets the grid, polygon, profile, scalar and sample subset unless its
     * headers are empty or contain duplicate locations.
     */
    private void selectionListener(final ListSelectionEvent e) {
        if (disableEvents.isSet()) return;
        try (AutoOff autoOff = disableEvents.set()) {
            selectionListeners.fire(getSelectedTimeSeriesInfos(SCALAR, SAMPLE, TEXT, LONGITUDINAL_PROFILE, GRID, RATING_CURVE));
        }
        if (timeSeriesDialog!=null && timeSeriesDialog.isAlive()) {
            final TimeSeriesInfos selectedTimeSeriesInfos = getSelectedTimeSeriesInfos(SCALAR, SAMPLE, TEXT, LONGITUDINAL_PROFILE);
            if (selectedTimeSeriesInfos !=null) {
                setSelectionInTimeSeriesDialog(selectedTimeSeriesInfos);
                final TimeSeriesDialog plugin = (TimeSeriesDialog) timeSeriesDialog.getPluginPanel();
                plugin.showSelectedTimeSeriesSets();
            }
        }
        if (gridDisplay!=null && gridDisplay.isAlive()) {
            final TimeSeriesInfos selectedTimeSeriesInfos = getSelectedTimeSeriesInfos(GRID, POLYGON, LONGITUDINAL_PROFILE, SCALAR, SAMPLE);
            if (selectedTimeSeriesInfos ==null) return;
            try {
                final TimeSeriesView timeSeriesView = getTimeSeriesView();
                final FewsTimeSeriesHeaders headers = timeSeriesView.createTimeSeriesHeaders(selectedTimeSeriesInfos);
                if (headers.hasDuplicateLocations()) return;
                if (!headers.isEmpty()) {
                    final GridDisplay plugin = (GridDisplay) gridDisplay.getPluginPanel();
                    plugin.setSelectedFewsTimeSeriesHeaders(headers);
                    plugin.setViewMode(timeSeriesView.getHeaderFactory().getViewMode());
                    plugin.showSelectedTimeSeriesHeaders();
                }
            } catch (final Exception e1) {
                throw new RuntimeException(e1);
            }
        }
    }

    private final Listeners<TimeSeriesInfoTablePanel> columnVisibilityChangeListeners = new Listeners<>();
    private final String userSettingsSubject;
    private boolean samples=false;
    private final Listeners<TimeSeriesInfos> selectionListeners = new Listeners<>();
    /**
     * set() returns an AutoOff that ends the guarded scope when closed by try-with-resources;
     * isSet is true while such a scope is open.
     */
    private final AutoOff disableEvents = new AutoOff();

    /**
     * Builds the model from the data store's task run descriptors, the date format and the
     * qualifier groups, then the table, renderers, listeners and context menu. Edit, delete,
     * comment and history items start hidden until the enabling methods run. No table columns are
     * added here: visibility is loaded into the model, and the columns appear on the first
     * showHideColumns call, for example from setTimeSeriesInfos.
     */
    public TimeSeriesInfoTablePanel(final FewsEnvironment environment,String userSettingsSubject) {
        this.environment = environment;
        this.userSettingsSubject=userSettingsSubject;

        final QualifierGroups qualifierGroups =
                environment.getRegionConfig().getQualifiers().getGroups();
        model = new TimeSeriesInfoModel(
                environment.getDataStore().getRuns().getTaskRunDescriptors(),
                environment.getDateFormat(),
                qualifierGroups,
                environment);
        table = new JTable(model);
        // Automatic column creation is off, so the table's columns come only from tableColumns
        // through showHideColumns.
        table.setAutoCreateColumnsFromModel(false);
        table.setRowSelectionAllowed(true);
        // Allowing row and column selection together lets a single cell be selected, which edit,
        // filter and sort rely on.
        table.setColumnSelectionAllowed(true);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        table.addKeyListener(new IncrementalSearchKeyListener(new TableFindAction(true)));
        DataTipManager.get().register(table);

        final TimeSeriesTableCellRenderer renderer = new TimeSeriesTableCellRenderer(model);
        table.setDefaultRenderer(Object.class, renderer);
        table.addMouseListener(new MouseClickedAdapter(this::timeSeriesTableMouseClickedListener));
        table.getSelectionModel().addListSelectionListener(this::selectionListener);
        // Repaints the header on column selection changes so the header appearance follows the
        // selected columns.
        table.getColumnModel().getSelectionModel().addListSelectionListener(
                (ListSelectionEvent lsEvent) ->
                    table.getTableHeader().repaint());
        table.getTableHeader().addMouseListener(
                new MouseClickedAdapter(this::tableHeaderMouseClickedListener));

        scrollPane = new JScrollPane(table);
        scrollPane.setAutoscrolls(false);

        popupMenu = new JPopupMenuPlus();
        popupMenu.setTextPrefixedWithNumber(false);
        popupMenu.setInvoker(table);
        popupMenu.add(
                Messages.get("TimeSeriesLister.FilterForSelection"),
                KeyStrokes.INSERT,
                this::filterForSelectionActionListener);
        deleteMenuItem = popupMenu.add(
                Messages.get("TimeSeriesLister.Delete"),
                KeyStrokes.F1,
                this::deleteActionListener);
        // Delete, delete-until-reimport and edit are added hidden; makeSampleValuesEditable shows
        // them.
        deleteMenuItem.setVisible(false);
        deleteUntilReimportMenuItem=popupMenu.add(
                Messages.get("TimeSeriesLister.DeleteUntilReimport"),
                this::deleteUntilReimportActionListener
        );
        deleteUntilReimportMenuItem.setVisible(false);
        editMenuItem = popupMenu.add(Messages.get("TimeSeriesLister.Edit"), KeyStrokes.F2, this::editActionListener);
        editMenuItem.setVisible(false);
        popupMenu.add(
                Messages.get("TimeSeriesLister.RemoveFilterForColumn"),
                KeyStrokes.F3,
                this::removeFilterForColumnActionListener);
        popupMenu.add(
                Messages.get("TimeSeriesLister.RemoveAllFilters"),
                KeyStrokes.F6,
                this::removeAllFiltersActionListener);
        popupMenu.add(
                Messages.get("TimeSeriesLister.SortColumn"),
                KeyStrokes.F7,
                this::sortColumnActionListener);
        selectColumnsMenuItem = popupMenu.add(Messages.get("TimeSeriesLister.SelectColumns"), KeyStrokes.F8, this::selectColumnsActionListener);
        showTSDMenuOption = popupMenu.add(
                Messages.get("TimeSeriesLister.ShowTimeSeriesDialog"),
                KeyStrokes.F10,
                this::showTimeSeriesDialogActionListener);

        // The spatial display item is added only when the configuration contains the
        // gridDisplay.xsd file.
        if (FewsGuiUtil.getConfigFile(environment.getDataStore().getConfig(), "gridDisplay.xsd")!=null) {
            popupMenu.add(
                    Messages.get("TimeSeriesLister.ShowSpatialDisplay"),
                    KeyStrokes.F11,
                    this::showSpatialDisplayActionListener
            );
        }

        // The rating curve item is added only when no deprecated rating curves are configured.
        if (this.environment.getRegionConfig().getDeprecatedRatingCurves().size()<1) {
            popupMenu.add(Messages.get("TimeSeriesLister.ShowRatingCurve"),
                    KeyStrokes.SHIFT_F12,
                    this::showRatingCurveActionListener);
        }
        showHistoryMenuItem = popupMenu.add(Messages.get("TimeSeriesLister.ShowHistory"), this::showHistory);
        showHistoryMenuItem.setVisible(false);
        addCommentMenuItem=popupMenu.add(Messages.get("TimeSeriesLister.AddComment"),this::addCommentActionListener);
        addCommentMenuItem.setVisible(false);
        popupMenu.add(
                Messages.get("TimeSeriesLister.CopyTimeSeriesSetXmlToClipboard"),
                this::copyTimeSeriesSetXmlToClipboardActionListener);

        popupMenu.add(Messages.get("TimeSeriesLister.ShowInWorkflowNavigator"),this::showInWorkflowNavigatorActionListener);
        popupMenu.add( Messages.get("TimeSeriesLister.ExportToCsv"),this::exportToCsvActionListener);

        popupMenu.registerAsContextMenu();

        setLayout(new BorderLayout());
        add(scrollPane, BorderLayout.CENTER);
        // The default header renderer is wrapped together with the model instead of being
        // replaced.
        table.getTableHeader().setDefaultRenderer(
                new RowHeaderRenderer(table.getTableHeader().getDefaultRenderer(), model));
        createColumns();
        loadColumnVisibility();
    }

    /**
     * Restores visible columns from the ';'-separated id list in user settings. For example "A;B"
     * selects the columns the model finds for ids A and B, and unknown ids are skipped. Without a
     * subject or a stored value, the model's defaults stay. An IllegalArgumentException from
     * setVisibleColumns is swallowed, leaving the defaults.
     */
    private void loadColumnVisibility() {
        if (userSettingsSubject==null) return;
        final String columnListString = UserSettings.getString(userSettingsSubject, "visibleColumnIds", null);
        if (columnListString==null) return;
        final String[] columnIds = split(columnListString, ';');
        try {
            final Set<Column> columns = new HashSet<>();
            for (final String columnId : columnIds) {
                final Column column = model.getColumn(columnId);
                if (column!=null) {
                    columns.add(column);
                }
            }
            model.setVisibleColumns(columns);
        } catch (final IllegalArgumentException e) {
        }
    }

    /**
     * Stores the visible columns' names joined with ';' under the same settings key that
     * loadColumnVisibility reads. Interval statistic columns are not given an id.
     */
    private void saveColumnVisibility() {
        if (userSettingsSubject==null) return;
        final Column[] visibleColumns = model.getVisibleColumns();
        final String[] columnIds = new String[visibleColumns.length];
        for (int i = 0; i < columnIds.length; i++) {
            final Column column = visibleColumns[i];
            if (column instanceof IntervalStatisticColumn) {
                continue;
            }
            columnIds[i] = column.name();
        }
        UserSettings.setString(userSettingsSubject, "visibleColumnIds", join(columnIds, ';'));
    }

    /**
     * Pushes the selection into the open time series frame's plugin, then copies the view mode and
     * default period. timeSeriesDialog must already be set.
     */
    private void setSelectionInTimeSeriesDialog(final TimeSeriesInfos selectedTimeSeriesInfos) {
        final TimeSeriesDialog plugin = (TimeSeriesDialog)timeSeriesDialog.getPluginPanel();
        try {
            plugin.setSelectedTimeSeriesHeaders(
                getHeadersFromInfos(selectedTimeSeriesInfos, getTimeSeriesView()));

        } catch (final Exception e) {
            throw new RuntimeException(e);
        }
        plugin.setViewMode(timeSeriesView.getHeaderFactory().getViewMode());
        updateDefaultPeriod(plugin, selectedTimeSeriesInfos);
    }

    /**
     * Without the editor flag, the headers are returned unchanged. With it, each header is
     * replaced by a copy in EDITING_FOR_ALL_TASK_RUNS mode, keeping the order.
     */
    private FewsTimeSeriesHeaders getHeadersFromInfos(final TimeSeriesInfos selectedInfos, final TimeSeriesView view) throws DataStoreException {
        final FewsTimeSeriesHeaders headers = view.createTimeSeriesHeaders(selectedInfos);

        if (!useTSDEditor)
            return headers;

        final int size = headers.size();
        final FewsTimeSeriesHeaders newHeaders = new FewsTimeSeriesHeaders(headers.size());
        headers.forEach((FewsTimeSeriesHeader header)->newHeaders.add(header.createForReadWriteMode(TimeSeriesReadWriteMode.EDITING_FOR_ALL_TASK_RUNS)));

        return newHeaders;
    }

    /**
     * Maps each selected view column to its model Column. A view index outside the column model
     * leaves a null entry in the result.
     */
    public Column[] getSelectedColumns() {
        final int[] viewIndices = table.getSelectedColumns();
        final TableColumnModel columnModel = table.getColumnModel();
        final Column[] columns = new Column[viewIndices.length];
        for (int i = 0; i < viewIndices.length; i++) {
            final int viewIndex = viewIndices[i];
            if (viewIndex < columnModel.getColumnCount()) {
                final int modelIndex = columnModel.getColumn(viewIndex).getModelIndex();
                columns[i] = model.getColumn(modelIndex);
            }
        }
        return columns;
    }

    /**
     * Returns the infos of the selected rows whose value type is one of valueTypes, in selection
     * order, with the array trimmed to the match count. Example: selected rows typed SCALAR, GRID,
     * SCALAR with filter SCALAR give the first and third infos. The shared NONE instance is
     * returned when nothing is selected, when any selected row has no info, or when nothing
     * matches.
     */
    public TimeSeriesInfos getSelectedTimeSeriesInfos(final TimeSeriesValueType... valueTypes) {
        final int[] rows = table.getSelectedRows();
        if (rows.length == 0) return NONE;
        final TimeSeriesInfo[] selectedTimeSeriesInfos = new TimeSeriesInfo[rows.length];
        int index = 0;
        for (final int row : rows) {
            final TimeSeriesInfo info = model.getInfo(row);
            if (info == null) return NONE;
            if (ObjectArrayUtils.containsReference(valueTypes,info.getValueType())) {
                selectedTimeSeriesInfos[index++] = info;
            }
        }
        return index == 0 ? NONE : new TimeSeriesInfos(TimeSeriesInfo.clasz.resizeArray(selectedTimeSeriesInfos, index));
    }

    /**
     * -1 means no column is selected and yields null. Callers treat null as nothing to do.
     */
    public Column getColumn(final int viewIndex) {
        if (viewIndex == -1) {
            return null;
        }
        final int modelIndex = table.convertColumnIndexToModel(viewIndex);
        return model.getColumn(modelIndex);
    }

    /**
     * Creates one TableColumn per current model column; column i shows model column i.
     */
    private void createColumns() {
        tableColumns = new TableColumn[model.getColumnCount()];
        for (int i = 0; i < tableColumns.length; i++) {
            tableColumns[i] = new TableColumn(i);
        }
    }

    /**
     * Loads a new info set while keeping the user's place. Progress, the truncation flag and the
     * view mode are stored before the identity check, so passing the same instance updates these
     * fields without redrawing the footer. Otherwise the selected scalar, sample and profile infos
     * and the selected columns are remembered, the model is reloaded under the guard, and columns
     * and footer are rebuilt. Selection is then restored by identity, with the first row and
     * column selected if a selection existed before but none survives, and the table scrolls to
     * the selected cell.
     */
    public void setTimeSeriesInfos(
            final TimeSeriesInfos timeSeriesInfos,
            final TimeSeriesViewMode timeSeriesViewMode,
            final boolean truncatedForMemoryReasons) {
        this.loadProgress = 100;
        this.truncatedForMemoryReasons = truncatedForMemoryReasons;
        this.timeSeriesViewMode = timeSeriesViewMode;
        if (model.getTimeSeriesInfos() == timeSeriesInfos) {
            return;
        }
        // True when some row was selected before the reload; it decides whether a fallback
        // selection is forced below.
        final boolean selectionChanged = table.getSelectedRow() != -1;

        final TimeSeriesInfos selectedTimeSeriesInfos = getSelectedTimeSeriesInfos(SCALAR, SAMPLE, LONGITUDINAL_PROFILE);
        final Column[] columns = getSelectedColumns();

        try (final AutoOff autoOff    = disableEvents.set()){
            // Reloading under the guard keeps the model's selection churn from firing
            // selectionListener.
            model.setTimeSeriesInfos(timeSeriesInfos, environment.isDisplayUnitsUsed(), environment.getSystemTime());
        }
        showHideColumns();
        updateFooter();

        setSelectedColumns(columns);
        if (!selectedTimeSeriesInfos.isEmpty()) {
            setSelectedRows(selectedTimeSeriesInfos);
        }
        if (selectionChanged) {
            ensureSelection(table.getSelectionModel());
            ensureSelection(table.getColumnModel().getSelectionModel());
        }
        scrollRowToVisible(table, table.getSelectedRow(), table.getSelectedColumn(), VerticalAlignment.NONE);
        // The cached view, if already created, follows the new view mode; a view created later
        // takes it in getTimeSeriesView.
        if (timeSeriesView!=null) {
            timeSeriesView.getHeaderFactory().setViewMode(timeSeriesViewMode);
        }
    }

    /**
     * Selects index 0 when the model has no lead index, without firing selection events.
     */
    private void ensureSelection(final ListSelectionModel listSelectionModel) {
        if (listSelectionModel.getLeadSelectionIndex() != -1) return;
        try (AutoOff autoOff =disableEvents.set()) {
            listSelectionModel.setSelectionInterval(0, 0);
        }
    }

    /**
     * Reselects columns by Column identity after a reload; columns no longer in the model (indexOf
     * -1) are skipped.
     */
    private void setSelectedColumns(final Column[] selectedColumns) {
        final ListSelectionModel columnSelectionModel = table.getColumnModel().getSelectionModel();
        try (AutoOff autoOff = disableEvents.set()) {
            columnSelectionModel.clearSelection();
            for (final Column column : selectedColumns) {
                final int modelIndex = model.indexOf(column);
                if (modelIndex == -1) continue;
                final int viewIndex = table.convertColumnIndexToView(modelIndex);
                columnSelectionModel.addSelectionInterval(viewIndex, viewIndex);
            }
        }
    }

    /**
     * Reselects rows whose infos are still in the model, using the index returned by
     * model.indexOf; infos not found are skipped. Runs under the guard so listeners are not
     * notified.
     */
    private void setSelectedRows(final TimeSeriesInfos toBeSelected) {
        final ListSelectionModel rowSelectionModel = table.getSelectionModel();
        try (final AutoOff  autoOff=disableEvents.set()) {
            rowSelectionModel.clearSelection();
            toBeSelected.forEach((TimeSeriesInfo i)->
            {
                final int index = model.indexOf(i);
                if (index == -1) return;
                rowSelectionModel.addSelectionInterval(index,index);
            });

        }
    }

    /**
     * Repeated equal values are ignored. Any change clears the truncation flag and redraws the
     * footer.
     */
    public void setLoadProgress(final int load) {
        if (loadProgress == load) {
            return;
        }
        loadProgress = load;
        truncatedForMemoryReasons = false;
        updateFooter();
    }

    /**
     * Picks the footer text in priority order: empty when hidden, "Too many rows" when truncated,
     * otherwise the intro plus either the percentage (42 gives "42%") or the visible series count
     * once loading reaches 100. The intro reads as values in sample mode and as time series
     * otherwise.
     */
    private void updateFooter() {
        if (!footerVisible) {
            setBorderTitle(scrollPane, "", 6);
            return;
        }
        if (truncatedForMemoryReasons) {
            setBorderTitle(scrollPane, "Too many rows", 6);
            return;
        }
        final String progressText =
                loadProgress < 100 ?
                        loadProgress + "%" :
                        Integer.toString(model.getVisibleTimeSeriesCount());
        final String intro =
                samples ?
                        Messages.get("TimeSeriesInfoPanel.Values") :
                        Messages.get("TimeSeriesInfoPanel.TimeSeries");
        setBorderTitle(scrollPane,intro + ' ' + progressText,6);
    }

    /**
     * Removes every table column from last to first, then re-adds, in model order, each prepared
     * TableColumn whose model column is in the chosen set. Empty columns are left out unless
     * showEmptyColumns is set. Because columns are re-added in model order, a column order dragged
     * by the user is not kept.
     */
    private void showHideColumns() {
        for (int i = table.getColumnCount() - 1; i >= 0; i--) {
            table.removeColumn(table.getColumnModel().getColumn(i));
        }
        final Column[] columns =
                showEmptyColumns ? model.getVisibleColumns() : model.getNonEmptyVisibleColumns();
        final int count = model.getColumnCount();
        for (int i = 0; i < count; i++) {
            if (containsColumn(columns,model.getColumn(i))) {
                final TableColumn column = tableColumns[i];
                // The header value is cleared before each column is re-added.
                column.setHeaderValue(null);
                table.addColumn(column);
            }
        }
    }

    /**
     * Location attribute columns are matched by equality; every other column must be the same
     * instance.
     */
    private boolean containsColumn(final Column[] columns, final Column column) {
        if (column instanceof LocationAttributeColumn) {
            if (!ObjectArrayUtils.contains(columns, column)) {
                return false;
            }
        } else if (!containsReference(columns, column)) {
            return false;
        }
        return true;
    }

    /**
     * Closes every secondary window this panel opened; the panel itself is not removed from its
     * parent.
     */
    public void dispose() {
        ExceptionUtils.dispose(dateTimeSelectDialog);
        if (gridDisplay!=null) gridDisplay.dispose();
        if (timeSeriesDialog !=null) timeSeriesDialog.dispose();
        if (historyPopup != null) {
            historyPopup.dispose();
        }
        for (int i = 0, n = childWindows.size(); i < n; i++) {
            childWindows.get(i).dispose();
        }
    }

    public void addColumnVisibilityChangeListener(final Listener<TimeSeriesInfoTablePanel> listener) {
        columnVisibilityChangeListeners.add(listener);
    }

    public long getCalculatedStatistics() {
        return model.getCalculatedStatistics();
    }

    public Period getMaximumPeriod() {
        return model.getMaximumPeriod();
    }

    /**
     * Switches to sample mode: stores the listener called after deletes, shows the model's sample
     * columns, hides the column chooser, shows the history item and makes the footer count values.
     * The footer text changes only on its next update.
     */
    public void makeSampleColumnsVisible(Listener<TimeSeriesInfoTablePanel> sampleValueDeleteChangeListener ) {
        this.sampleValueDeleteChangeListener=sampleValueDeleteChangeListener;

        model.makeSampleColumnsVisible();
        selectColumnsMenuItem.setVisible(false);
        samples=true;
        showHistoryMenuItem.setVisible(true);
    }
    private Listener<TimeSeriesInfoTablePanel> sampleValueDeleteChangeListener=null;

    /**
     * Creates the view on first use and caches it. Display-unit use and the view mode are copied
     * at creation, with sync level 5 and all preserve options switched off. Later display-unit
     * changes do not reach the cached view; the view mode is updated by setTimeSeriesInfos.
     */
    private TimeSeriesView getTimeSeriesView() throws DataStoreException {
        if (timeSeriesView!=null) return timeSeriesView;

        final TimeSeriesView view = environment.createTimeSeriesView();
        view.getHeaderFactory().setDisplayUnitsUsed(environment.isDisplayUnitsUsed());
        view.getHeaderFactory().setViewMode(timeSeriesViewMode);
        view.setRequiredSyncLevel(5);
        view.setPreserveFlagSourceColumns(false);
        view.setPreserveExistingValueWhenOverwrittenWithCompletedMissing(false);
        view.setPreservePersistentValues(false);
        view.setPreservePersistentFlags(false);
        view.setPreservePersistentComments(false);
        timeSeriesView = view;

        return timeSeriesView;
    }

    /**
     * The model adds interval statistic columns, so tableColumns is rebuilt before
     * showHideColumns. Empty columns are shown from now on and the editor mode is switched on.
     */
    public void makeIntervalStatisticColumnsVisible(final Period[] periods, final TimeStep timeStep, final boolean isCumulative, final AttributeDefs attributeDefs) {
        model.makeIntervalStatisticsColumnsVisible(periods, timeStep, isCumulative,attributeDefs);
        createColumns();
        showEmptyColumns=true;
        useTSDEditor=true;
        showHideColumns();
    }

    /**
     * Selects the rows matching the given headers, using the index returned by model.indexOf;
     * headers not in the model are skipped. The call is ignored while the guard is set, which
     * stops a selection this panel just broadcast from coming back to it. Changes made under the
     * guard are not rebroadcast.
     */
    public void setSelection(final FewsTimeSeriesHeaders timeSeriesHeaders) {
        if (disableEvents.isSet()) return;
        try (AutoOff autoOff =disableEvents.set()){
            table.getSelectionModel().clearSelection();
            timeSeriesHeaders.forEach((FewsTimeSeriesHeader header)->{
                final int index = model.indexOf(header);
                if (index == -1) return;
                table.getSelectionModel().addSelectionInterval(index,index);
            });
        }
    }

    public void addSelectionListener(final Listener<TimeSeriesInfos> listener) {
        selectionListeners.add(listener);
    }

    /**
     * setFooterVisible only stores this flag; the title changes at the next updateFooter.
     */
    private boolean footerVisible = true;

    public void setFooterVisible(final boolean visible) {
        footerVisible = visible;
    }

    /**
     * Changes model visibility only; the table columns change at the next showHideColumns.
     */
    public void setColumnVisible(final Column column, final boolean visible) {
        model.setColumnVisible(column,visible);
    }

    public int getVisibleColumnCount() {
        return model.getVisibleColumns().length;
    }
    /**
     * When true, showHideColumns uses all visible columns instead of only the non-empty ones.
     */
    private boolean showEmptyColumns = false;

    /**
     * Enables editing: shows the edit, delete, delete-until-reimport and comment items, switches
     * headers to editing mode and relabels the time series item as the editor.
     */
    public void makeSampleValuesEditable() {
        useTSDEditor=true;
        editMenuItem.setVisible(true);
        deleteMenuItem.setVisible(true);
        deleteUntilReimportMenuItem.setVisible(true);
        addCommentMenuItem.setVisible(true);
        setTextAndMnemonic(showTSDMenuOption, Messages.get("TimeSeriesLister.ShowEditor"));
    }

    /**
     * At most one open at a time: replaced on each double-click on START or END and disposed in
     * dispose.
     */
    private DateTimeSelectDialog dateTimeSelectDialog = null;

}
