/*
 * Context menu for a time series table that selects cells, exports the selection to a file, copies
 * and pastes through the clipboard, and edits values, times, comments and quality marks in place.
 * init builds the items from the editing flags. initTimeSeriesArrays must hand over the arrays,
 * the row times, the extra-times list and the changed/original collections before any action runs,
 * because every listener reads those fields. Each edit stops any active cell edit, changes arrays
 * through pasteCell or fill, records the touched arrays via markArrayChanged, and ends in
 * finishEditAction, which fires the listeners and resets the per-action state. View columns map to
 * arrays through the column model's model index; maxInterpolationGap and lastSelectedDir are
 * static, so every menu shares them.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.table;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.TableColumnModel;

import nl.ixvodex.fews.system.data.config.Config;
import nl.ixvodex.fews.system.plugin.dataExport.CsvTimeSeriesSerializer;
import nl.ixvodex.fews.pi.PiTimeSeriesSerializer;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.lib.hymos.transferdb.HymosTransferDbSerializer;
import nl.ixvodex.util.ArraySegmentIterator;
import nl.ixvodex.util.ArraySegmentIteratorUtils;
import nl.ixvodex.util.ClipboardUtils;
import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.swing.SimpleFileFilter;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.swing.JPopupMenuPlus;
import nl.ixvodex.util.timeseries.SimpleTimeSeriesContent;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrayFiller;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.io.Serializer;
import nl.ixvodex.util.timeseries.TimeSeriesContent;
import nl.ixvodex.util.timeseries.TimeSeriesFillers;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;
import nl.ixvodex.util.timeseries.TimeStep;

@SuppressWarnings({"NonSerializableFieldInSerializableClass", "ObjectToString",
    "CaughtExceptionImmediatelyRethrown"})
public class TimeSeriesTableBeanContextMenu extends JPopupMenuPlus {
    // Grid of values; its view column order can differ from the array order, so every lookup goes
    // through getModelIndex.
    private JTable table = null;
    // Separate one-column table holding the times, row-aligned with table; the edit-time action
    // edits its column 0.
    private JTable timesColumn = null;
    // Written in front of the header line when both times and headers are copied, above the time
    // column.
    private String cornerText = null;

    private TableListeners listeners = null;

    // Formats times when copying and parses the first clipboard cell when pasting; init and
    // setDateFormat replace it.
    private DateFormat dateFormat = new SimpleDateFormat("dd - MMM - yyyy HH:mm");
    private ActionListener timesChangedActionListener = null;
    private ActionListener valuesChangedActionListener = null;

    // Arrays shown as table columns, indexed by model index; the edit actions mutate them in
    // place.
    private TimeSeriesArrays timeSeriesArrays = null;
    // changedTimeSeriesArrays collects arrays edited since they were handed over;
    // originalChangedTimeSeriesArrays holds each one's state before its first edit, matched by
    // header.
    private TimeSeriesArrays changedTimeSeriesArrays = null, originalChangedTimeSeriesArrays = null;

    // One time per table row, ascending (paste looks rows up with binarySearch); rebuilt from all
    // array times after an action adds or removes a time.
    private long[] times = null;
    // Long times inserted by the insert action that need not belong to any array yet; the remove
    // action takes them out again.
    private ArrayList extraTimes = null;
    // Times can not be inserted before the start of this period; null for no limit.
    private Period validPeriod = null;
    private boolean removeExistingTimesEnabled = true;
    private Config config = null;
    // Default-locale number parser; text it cannot parse becomes NaN in parseFloat, which is how a
    // cell gets cleared.
    private DecimalFormat decimalParser = new DecimalFormat();

    // Arrays touched by the running action, each header once; finishEditAction fires a change
    // event for each and then empties it.
    private TimeSeriesArrays lastActionChangedTimeSeriesArrays = new TimeSeriesArrays(TimeSeriesHeader.class, 0);
    // Set when an action added or removed a time, so finishEditAction rebuilds times and fires the
    // times listener.
    private boolean lastActionCausedTimeChange = false;
    // Source array for the retrieve-historical-values action; null keeps that item hidden.
    private TimeSeriesArray copyHistoricalValuesArray = null;
    private JMenuItem retrieveHistoricalValuesMenuItem = null;

    private static Messages messages = Messages.initLanguage(TimeSeriesTableBeanContextMenu.class.getPackage().getName(), "messages");
    // Gap handed to the block and linear max-gap fillers and to the options dialog; starts at -1
    // until the dialog or setMaxInterpolationGap changes it.
    private static int maxInterpolationGap = -1;
    // Last directory of the save dialog, kept across all menus and across cancelled dialogs.
    private static File lastSelectedDir;

    // Must run once before the menu is used: it stores the tables and listeners and adds the
    // items, each bound to a key stroke. Items that change data are added only when editingEnabled
    // and the matching flag are true, so setEditingEnabled can later show only those.
    public void init(Component invoker, JTable table, JTable timesColumn, String cornerText,
            DateFormat dateFormat,
            ActionListener timesChanged,
            ActionListener valuesChanged,
            TableListeners listeners,
            boolean editingEnabled,
            boolean commentEditingEnabled,
            boolean valueEditingEnabled,
            boolean labelEditingEnabled) {
        this.table = table;
        this.timesColumn = timesColumn;
        this.cornerText = cornerText;
        this.dateFormat = dateFormat;
        this.timesChangedActionListener = timesChanged;
        this.valuesChangedActionListener = valuesChanged;
        this.listeners = listeners;

        setInvoker(invoker);
        setIconResource(getClass(), "icons");
        setTextPrefixedWithNumber(false);
        // Registration with the invoker is done by the base class; the shortcuts rely on it.
        registerAsContextMenu();

        add(messages.getString("select.all"), "ctrl A", selectAllActionListener);
        add(messages.getString("select.column"), "ctrl SPACE", selectColumnActionListener);
        add(messages.getString("select.row"), "shift SPACE", selectRowActionListener);
        addSeparator();
        add(messages.getString("expand.selection"),"ctrl E", expandSelectionActionListener);
        addSeparator();
        add(messages.getString("saveas"), "F12", saveAsActionListener);
        // Time items need both flags; checkInsertTimesVisible later hides them again while every
        // series is equidistant.
        if (editingEnabled && valueEditingEnabled) {
            addSeparator();
            add(messages.getString("edit.value"), "F2", editValueActionListener);
            add(messages.getString("edit.time"), "shift F2", editTimeActionListener);
            add(messages.getString("insert.time"), "INSERT", "insertRow.gif", insertTimeActionListener);
            add(messages.getString("remove.time"), "ctrl BACK_SPACE", "deleteRow.gif", removeTimeActionListener);
        }
        addSeparator();
        if (editingEnabled && valueEditingEnabled) {
            add(messages.getString("cut"), "ctrl X", "cut.gif", cutActionListener);
        }
        add(messages.getString("copy"), "ctrl C", "copy.gif", copyActionListener);
        add(messages.getString("copy.values.only"), "ctrl shift C", copyValuesOnlyActionListener);
        add(messages.getString("copy.reliable.values.only"), copyReliableValuesOnlyActionListener);
        add(messages.getString("copy.reliable.and.doubtful.values.only"), copyReliableAndDoubtfullValuesOnlyActionListener);
        add(messages.getString("copy.times.only"), copyTimesOnlyActionListener);
        add(messages.getString("copy.headers.only"), copyHeadersOnlyActionListener);
        if (editingEnabled) {
            if (valueEditingEnabled) {
                add(messages.getString("paste"), "ctrl V", "paste.gif", pasteActionListener);
                add(messages.getString("clear"), "DELETE", clearActionListener);
                add(messages.getString("clear.doubftfulls"), clearDoubftfullsActionListener);
                add(messages.getString("clear.unreliables"), clearUnreliablesActionListener);
                addSeparator();
                add(messages.getString("block.fill.missings.and.unreliables"), "ctrl B", blockFillActionListener);
                add(messages.getString("linear.fill.missings.and.unreliables"), "ctrl L", linearFillActionListener);
                add(messages.getString("clipboard.fill.missings.and.unreliables"), "ctrl shift V", clipboardFillActionListener);
                add(messages.getString("set.max.fill.gap"), "ctrl S", optionButtonActionListener);
            }
            if (commentEditingEnabled) {
                addSeparator();
                add(messages.getString("comment.add"), "ctrl INSERT", addCommentActionListener);
                add(messages.getString("comment.clear"), "ctrl DELETE", clearCommentsActionListener);
            }
            if (labelEditingEnabled) {
                addSeparator();
                add(messages.getString("mark.reliable"), "ctrl R", markReliableActionListener);
                add(messages.getString("mark.doubtful"), "ctrl D", markDoubtfulActionListener);
                add(messages.getString("mark.unreliable"), "ctrl U", markUnreliableActionListener);
                add(messages.getString("mark.clear"), "shift DELETE", clearManualMarksActionListener);
            }
        }
        addSeparator();
        // Added hidden; only setCopyHistoricalValuesVisible shows it, and only once a historical
        // array was set.
        retrieveHistoricalValuesMenuItem = add(messages.getString("retrieve.historical.values"), "ctrl alt H", historicalValueCopyActionListener);
        retrieveHistoricalValuesMenuItem.setVisible(false);
        // Does nothing until initTimeSeriesArrays has supplied arrays, so that method calls it
        // again.
        checkInsertTimesVisible();
    }

    // Only stores the array; showing the menu item takes a separate setCopyHistoricalValuesVisible
    // call.
    public void setHistoricalValuesArray(TimeSeriesArray array) {
        copyHistoricalValuesArray = array;
    }

    /**
     * Shows the retrieve item only when a historical array is set.
     */
    public void setCopyHistoricalValuesVisible() {
        if (copyHistoricalValuesArray != null && retrieveHistoricalValuesMenuItem != null)
            retrieveHistoricalValuesMenuItem.setVisible(true);
    }

    // For every selected row the value of the historical array at the same month, day and time of
    // day in the chosen year goes into view column 0; a time the array lacks clears the cell.
    private ActionListener historicalValueCopyActionListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            // A value still in the editor would otherwise be committed after, and over, the
            // retrieved value.
            if (table.isEditing())
                table.getCellEditor().stopCellEditing();
            final RetrieveHistoricalValuesDialog dialog = new RetrieveHistoricalValuesDialog(JOptionPane.getFrameForComponent(getRootPane()),
                    copyHistoricalValuesArray.getPeriod());
            dialog.setModal(true);
            dialog.setLocationRelativeTo(getRootPane());
            dialog.setVisible(true);
            if (!dialog.isOkPressed()) return;
            // The chosen year is read from a millisecond value in the default time zone.
            java.util.Calendar yearCalendar = java.util.Calendar.getInstance();
            yearCalendar.setTimeInMillis(dialog.selectedYearAsLong());
            int year = yearCalendar.get(java.util.Calendar.YEAR);
            for (int row : table.getSelectedRows()) {
                // Selected rows without a time in the times field are skipped.
                if (row >= times.length) continue;
                long t = projectDate(times[row], year);
                // Long.MIN_VALUE from projectDate means the day does not exist in that year, so it
                // is treated like a time the array lacks.
                int index = t == Long.MIN_VALUE ? -1 : copyHistoricalValuesArray.indexOfTime(t);
                // Always writes into view column 0, whatever column is selected; both flags false
                // overwrite the cell whatever its quality.
                if (index != -1)
                    pasteCell(times[row], 0, copyHistoricalValuesArray.getValue(index), false, false);
                else
                    pasteCell(times[row], 0, "", false, false);
            }
            // Fires the change events once for the whole selection instead of once per cell.
            finishEditAction();
        }
    };

    /**
     * Month, day and time of day of t in the given year, default time zone. 29 February into a
     * non-leap year gives Long.MIN_VALUE.
     */
    private static long projectDate(long t, int year) {
        // Example: 15 March 2010 06:30:45 projected onto 2012 gives 15 March 2012 06:30:45 in the
        // default time zone.
        java.util.GregorianCalendar calendar = new java.util.GregorianCalendar();
        calendar.setTimeInMillis(t);
        // Only 29 February can fail to exist in the target year; without this check the calendar
        // would roll it over to 1 March.
        if (!calendar.isLeapYear(year) && calendar.get(java.util.Calendar.MONTH) == java.util.Calendar.FEBRUARY && calendar.get(java.util.Calendar.DATE) == 29)
            return Long.MIN_VALUE;
        java.util.GregorianCalendar newDate = new java.util.GregorianCalendar();
        // clear() zeroes the milliseconds, so the result is always a whole second and sub-second
        // parts of t are dropped.
        newDate.clear();
        newDate.set(year, calendar.get(java.util.Calendar.MONTH), calendar.get(java.util.Calendar.DATE),
                calendar.get(java.util.Calendar.HOUR_OF_DAY), calendar.get(java.util.Calendar.MINUTE), calendar.get(java.util.Calendar.SECOND));
        return newDate.getTimeInMillis();
    }

    // Stores the given references; the actions later mutate these very arrays and lists, so the
    // caller sees every edit without copying back.
    public void initTimeSeriesArrays(TimeSeriesArrays timeSeriesArrays,
                                     TimeSeriesArrays changedTimeSeriesArrays,
                                     TimeSeriesArrays originalChangedTimeSeriesArrays,
                                     long[] times,
                                     ArrayList extraTimes,
                                     Period validPeriod) {
        this.timeSeriesArrays = timeSeriesArrays;
        this.changedTimeSeriesArrays = changedTimeSeriesArrays;
        this.originalChangedTimeSeriesArrays = originalChangedTimeSeriesArrays;
        this.times = times;
        this.extraTimes = extraTimes;
        this.validPeriod = validPeriod;
        checkInsertTimesVisible();
    }

    public void setConfig(Config config) {
        this.config = config;
    }

    public void setDateFormat(DateFormat dateFormat) {
        this.dateFormat = dateFormat;
    }

    /**
     * Removing times that are stored already (not only inserted ones) is offered only when enabled.
     */
    public void setRemoveExistingTimesEnabled(boolean removeExistingTimesEnabled) {
        // Turning this off hides the remove-time item even for non-equidistant series.
        this.removeExistingTimesEnabled = removeExistingTimesEnabled;
        checkInsertTimesVisible();
    }

    /**
     * Shows or hides the items that change values, times, comments or flags. Only the items that
     * init added (it adds them when editing was enabled then) can be shown.
     */
    public void setEditingEnabled(boolean editingEnabled) {
        // Items that init did not add return null from get and are skipped, so enabling cannot add
        // items that were never created.
        ActionListener[] editListeners = {editValueActionListener, editTimeActionListener, insertTimeActionListener,
                removeTimeActionListener, cutActionListener, pasteActionListener, clearActionListener,
                clearDoubftfullsActionListener, clearUnreliablesActionListener, blockFillActionListener,
                linearFillActionListener, clipboardFillActionListener, optionButtonActionListener,
                addCommentActionListener, clearCommentsActionListener, markReliableActionListener,
                markDoubtfulActionListener, markUnreliableActionListener, clearManualMarksActionListener};
        for (ActionListener listener : editListeners) {
            JMenuItem menuItem = get(listener);
            if (menuItem != null) menuItem.setVisible(editingEnabled);
        }
        // Showing every edit item also shows the time items, so they are hidden again for
        // equidistant-only data.
        if (editingEnabled) checkInsertTimesVisible();
    }

    /**
     * Fills the missing values of the selected cells linearly, however long the gap is; the gap
     * was chosen by the user.
     */
    public void fillGapLinear() {
        // Only missing values in the selection are filled, because onlyMissings is true.
        fill(TimeSeriesFillers.LINEAR_FILLER, true);
    }

    private void checkInsertTimesVisible() {
        if (timeSeriesArrays == null)
            return;

        // Times can only be added or removed in non-equidistant arrays (pasteCell drops new times
        // for equidistant ones), so the time items are shown only when at least one such array is
        // present.
        boolean containsNonEquidistant = timeSeriesArrays.containsNonEquidistantTimeStep();
        JMenuItem editTimeMenuItem = get(editTimeActionListener);
        JMenuItem insertTimeMenuItem = get(insertTimeActionListener);
        JMenuItem removeTimeMenuItem = get(removeTimeActionListener);
        if (editTimeMenuItem != null) editTimeMenuItem.setVisible(containsNonEquidistant);
        if (insertTimeMenuItem != null) insertTimeMenuItem.setVisible(containsNonEquidistant);
        // Remove additionally needs removeExistingTimesEnabled.
        if (removeTimeMenuItem != null) removeTimeMenuItem.setVisible(containsNonEquidistant && removeExistingTimesEnabled);
    }

    private ActionListener selectAllActionListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            table.selectAll();
        }
    };

    private ActionListener selectColumnActionListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            if (table.getRowCount() == 0)
                return;

            // Selects every row but leaves the column selection as it is, so the selected columns
            // become whole columns.
            table.getSelectionModel().setSelectionInterval(0, table.getRowCount() - 1);
        }
    };

    private ActionListener selectRowActionListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            if (table.getColumnCount() == 0)
                return;
            // Selects every column while the row selection stays, which selects whole rows.
            table.getColumnModel().getSelectionModel().setSelectionInterval(0, table.getColumnCount() - 1);
        }
    };

    // Repeats the gaps of the current row selection down to the end of the table. Does nothing without
    // a selected row. Example: rows 1, 2, 4 give steps 1, 2, 2, so the selection becomes 1, 2,
    // 4, 6, 7, 9, 11… On wrap-around the step is the last gap, not the distance back to the first
    // row. A single row gives step 1, which selects it and every row below.
    private ActionListener expandSelectionActionListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            if (table.getSelectedRow() == -1)
                return;

            int[] selectedRows = table.getSelectedRows();
            // Sized to the row count as an upper bound and trimmed once the next row would fall
            // past the end.
            int[] newSelectedRows = new int[table.getRowCount()];
            int lastRow = selectedRows[0];
            newSelectedRows[0] = lastRow;
            for (int i = 1; i < newSelectedRows.length; i++) {
                // Cycles through the gaps of the original selection; index 0 stands for the wrap
                // from the last selected row back to the first.
                int index = i % selectedRows.length;
                int step;
                if (index > 0) {
                    step = selectedRows[index] - selectedRows[index - 1];
                } else {
                    if (selectedRows.length > 1) {
                        step = selectedRows[selectedRows.length - 1] - selectedRows[selectedRows.length - 2];
                    } else {
                        step = 1;
                    }
                }
                int row = lastRow + step;
                if (row >= table.getRowCount()) {
                    // Keeps the i entries filled so far.
                    newSelectedRows = IntArrayUtils.resize(newSelectedRows, i);
                    break;
                }
                newSelectedRows[i] = row;
                lastRow = row;
            }
            // Turns the row list into contiguous intervals so the selection model gets one range
            // per run.
            setSelectedIndices(table.getSelectionModel(), newSelectedRows);
        }
    };

    private ActionListener saveAsActionListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            // Null when no row or no column is selected; the content spans from the first to the
            // last selected row.
            SimpleTimeSeriesContent content = createTimeSeriesContent();
            if (content == null) {
                JOptionPane.showMessageDialog(getParent(), "Please select timeseries(s) to save");
                return;
            }
            JFileChooser fileChooser = new JFileChooser();
            // On the first use lastSelectedDir is null, which leaves the chooser at its default
            // directory.
            fileChooser.setCurrentDirectory(lastSelectedDir);
            // remove all default filefilters
            FileFilter[] fileFilters = fileChooser.getChoosableFileFilters();
            for (FileFilter fileFilter : fileFilters) {
                fileChooser.removeChoosableFileFilter(fileFilter);
            }
            SimpleFileFilter piFilter = new SimpleFileFilter(new String[]{"xml"}, "PI xml files");
            SimpleFileFilter csvFilter = new SimpleFileFilter(new String[]{"csv"}, "CSV files");
            SimpleFileFilter hymos450Filter = new SimpleFileFilter(new String[]{"mdb"}, "Hymos tranfer DB 4.50 files");
            SimpleFileFilter hymos403Filter = new SimpleFileFilter(new String[]{"mdb"}, "Hymos tranfer DB 4.03 files");
            fileChooser.addChoosableFileFilter(hymos403Filter);
            fileChooser.addChoosableFileFilter(hymos450Filter);
            fileChooser.addChoosableFileFilter(csvFilter);
            fileChooser.addChoosableFileFilter(piFilter);

            int state = fileChooser.showSaveDialog(getRootPane());
            // Stored before the cancel check, so a cancelled dialog still moves the remembered
            // directory.
            lastSelectedDir = fileChooser.getCurrentDirectory();
            if (state == JFileChooser.CANCEL_OPTION)
                return;

            File selectedFile = fileChooser.getSelectedFile();
            if (selectedFile == null)
                return;

            // The cast holds because the defaults, accept-all included, were removed and only
            // SimpleFileFilter instances were added.
            SimpleFileFilter selectedFilter = (SimpleFileFilter)fileChooser.getFileFilter();
            // When the chosen filter rejects the file, its extension is appended, e.g. "levels"
            // with the CSV filter becomes "levels.csv"; both Hymos filters use the mdb extension.
            if (!selectedFilter.accept(selectedFile)) { // add default extension
                if (selectedFilter.equals(piFilter))
                    selectedFile = new File(selectedFile.getPath() + ".xml");
                else if (selectedFilter.equals(csvFilter))
                    selectedFile = new File(selectedFile.getPath() + ".csv");
                else if (selectedFilter.equals(hymos403Filter) || selectedFilter.equals(hymos450Filter))
                    selectedFile = new File(selectedFile.getPath() + ".mdb");
            }

            Serializer<TimeSeriesContent> serializer;
            if (selectedFilter.equals(piFilter))
                serializer = new PiTimeSeriesSerializer();
            else if (selectedFilter.equals(csvFilter))
                serializer = new CsvTimeSeriesSerializer();
            else if (selectedFilter.equals(hymos403Filter)) {
                // Both Hymos versions write missing values as -999.99.
                content.setDefaultMissingValue(-999.99f);
                serializer = new HymosTransferDbSerializer(403);
            }
            else if (selectedFilter.equals(hymos450Filter)) {
                content.setDefaultMissingValue(-999.99f);
                serializer = new HymosTransferDbSerializer(450);
            }
            else
                throw new UnsupportedOperationException("Unknown filter type: " + selectedFilter.getDescription());
            // Any failure while writing is shown to the user as its message; the file may already
            // be partly written.
            try {
                nl.ixvodex.util.FileUtils.write(selectedFile, (TimeSeriesContent) content, serializer);
            }
            catch (Exception e1) {
                JOptionPane.showMessageDialog(getParent(), e1.getMessage());
            }
        }
    };

    private ActionListener editValueActionListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            if (table.isEditing())
                table.getCellEditor().stopCellEditing();
            // Opens the editor on the lead selected cell.
            table.editCellAt(table.getSelectedRow(), table.getSelectedColumn());
        }
    };

    private ActionListener editTimeActionListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            if (table.isEditing())
                table.getCellEditor().stopCellEditing();
            // Times are edited in the separate times table at the same row, column 0.
            timesColumn.editCellAt(table.getSelectedRow(), 0);
        }
    };

    private ActionListener optionButtonActionListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            if (table.isEditing())
                table.getCellEditor().stopCellEditing();
            // The dialog starts from the current shared gap; the new gap is kept only when OK is
            // pressed and then applies to every menu.
            DataEditOptionsDialog dialog = new DataEditOptionsDialog(JOptionPane.getFrameForComponent(getRootPane()), maxInterpolationGap);
            dialog.setModal(true);
            dialog.setLocationRelativeTo(getRootPane());
            dialog.setVisible(true);

            if (dialog.isOkPressed())
                maxInterpolationGap = dialog.getIntGap();
        }
    };

    private ActionListener insertTimeActionListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            if (table.isEditing())
                table.getCellEditor().stopCellEditing();
            int row = table.getSelectedRow();
            // Without a selected row there is nothing to insert before.
            if (row == -1) return;

            long newTime;
            long time = times[row];
            if (row > 0) {
                long previousTime = times[row - 1];
                // New time is the midpoint with the previous row, e.g. 10:00 and 11:00 give 10:30.
                // It is then rounded down to a whole minute since the epoch, so 10:00 and 10:01
                // give 10:00 again and nothing is inserted.
                newTime = time - (time - previousTime) / 2;

                // round to minutes.
                newTime -= newTime % 60000;

                // if no gap left, do not insert
                if (newTime == previousTime || newTime == time) return;
            }
            else if (times.length > 1) {
                // Before the first row the step of the first two rows is repeated, e.g. rows 00:00
                // and 01:00 give 23:00 on the day before.
                long step = times[1] - times[0];
                newTime = times[0] - step;
            }
            else {
                // one hour before the only time
                newTime = times[0] - 3600000L;
            }
            // Not before the start of the valid period; nothing to insert when the first row is
            // at or before it already.
            if (row == 0 && validPeriod != null) {
                if (times[0] <= validPeriod.getStartTime()) return;
                newTime = Math.max(newTime, validPeriod.getStartTime());
            }

            // The time only goes into extraTimes; no array changes, so finishEditAction fires only
            // the times listener and does not rebuild the times field.
            extraTimes.add(new Long(newTime));
            lastActionCausedTimeChange = true;
            finishEditAction();

            // select row for editing
            table.getSelectionModel().setSelectionInterval(row, row);
        }
    };

    private ActionListener removeTimeActionListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            if (table.isEditing())
                table.getCellEditor().stopCellEditing();

            int[] selectedRows = table.getSelectedRows();

            // For each selected column, only times added by editing are removed from the array
            // itself.
            int[] selectedColumns = table.getSelectedColumns();
            for (int i = 0, n = selectedColumns.length; i < n; i++) {
                int index = table.getColumnModel().getColumn(selectedColumns[i]).getModelIndex();
                TimeSeriesArray array = timeSeriesArrays.get(index);
                // An equidistant column ends the whole action here, so the extraTimes pass and
                // finishEditAction are skipped as well.
                if (array.getTimeStep().isEquidistant()) return;
                
                // Only arrays with a stored original are touched, and times present in that
                // original are kept, so only times that editing added are removed; an array never
                // edited loses nothing here.
                TimeSeriesArray originalArray = originalChangedTimeSeriesArrays.get(array.getHeader());
                if (originalArray != null) {
                    for (int j = 0; j < selectedRows.length; j++) {
                        long time = times[selectedRows[j]];
                        if (originalArray.containsTime(time)) continue;
                        int timeIndex = array.indexOfTime(time);
                        if (timeIndex != -1) {
                            array.remove(timeIndex);
                            if (!lastActionChangedTimeSeriesArrays.containsHeader(array.getHeader()))
                                lastActionChangedTimeSeriesArrays.add(array);
                            lastActionCausedTimeChange = true;
                        }
                    }
                }
            }

            for (int i = 0; i < selectedRows.length; i++) {
                long time = times[selectedRows[i]];
                // Removal matches by Long equality; times that are not in the list are ignored.
                boolean successful = extraTimes.remove(new Long(time));
                if (successful) lastActionCausedTimeChange = true;
            }

            finishEditAction();
        }
    };

    private ActionListener cutActionListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            // Copy runs first; clear runs even when copy beeped because the active edit could not
            // be stopped.
            copyActionListener.actionPerformed(e);
            clearActionListener.actionPerformed(e);
        }
    };

    private ActionListener clearActionListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            // Both flags false: every selected cell is cleared, whatever its quality.
            clear(false, false);
        }
    };


    private ActionListener clearDoubftfullsActionListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            // Reliable values stay; every other selected value is cleared.
            clear(true, false);
        }
    };

    private ActionListener clearUnreliablesActionListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            // Reliable and doubtful values stay; the rest are cleared.
            clear(true, true);
        }
    };

    // Clearing writes NaN through pasteCell with empty text, so non-editable cells are skipped. In
    // a non-equidistant array a selected row without a value gets a new NaN value at that time,
    // which counts as a time change.
    private void clear(boolean keepReliables, boolean keepDoubtfuls) {
        if (table.isEditing())
            table.getCellEditor().stopCellEditing();
        
        int[] selectedRows = table.getSelectedRows();
        int[] selectedColumns = table.getSelectedColumns();
        for (int i = 0; i < selectedRows.length; i++) {
            int row = selectedRows[i];
            long time = times[row];
            clearRow(time, selectedColumns, keepReliables, keepDoubtfuls);
        }
        finishEditAction();
    }

    private ActionListener linearFillActionListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            // Fills only missing cells of the selection, bounded by the shared
            // maxInterpolationGap.
            fill(TimeSeriesFillers.createLinearMaxGapFiller(maxInterpolationGap), true);
        }
    };

    private ActionListener clipboardFillActionListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            // Paste with keepExisting true only overwrites cells that are not reliable; the
            // following linear fill then closes the gaps that are still missing.
            paste(false, true);
            fill(TimeSeriesFillers.createLinearMaxGapFiller(maxInterpolationGap), true);
        }
    };

    private ActionListener addCommentActionListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            String comment = JOptionPane.showInputDialog(getRootPane(),
                    "", messages.getString("comment.add"), JOptionPane.PLAIN_MESSAGE);
            // Null means the dialog was cancelled; an empty comment is still applied.
            if (comment == null) return;
            TimeSeriesArrayFiller filler = TimeSeriesFillers.createCommentFiller(comment);
            fill(filler, false);
        }
    };

    private ActionListener clearCommentsActionListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            fill(TimeSeriesFillers.CLEAR_COMMENTS, false);
        }
    };

    private ActionListener markReliableActionListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            fill(TimeSeriesFillers.MANUAL_MARK_RELIABLE, false);
        }
    };

    private ActionListener markDoubtfulActionListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            fill(TimeSeriesFillers.MANUAL_MARK_DOUBTFUL, false);
        }
    };
    private ActionListener markUnreliableActionListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            fill(TimeSeriesFillers.MANUAL_MARK_UNRELIABLE, false);
        }
    };

    private ActionListener clearManualMarksActionListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            // Clearing manual marks applies the MARK_RELIABLE filler.
            fill(TimeSeriesFillers.MARK_RELIABLE, false);
        }
    };

    // For each selected column the selected times are narrowed to the editable ones and the filler
    // runs over them, or only over their missing cells when onlyMissings is true. The array is
    // recorded as changed only when the fill reports success.
    private void fill(TimeSeriesArrayFiller filler, boolean onlyMissings) {
        if (table.isEditing())
            table.getCellEditor().stopCellEditing();

        int[] selectedColumns = table.getSelectedColumns();
        int[] selectedRows = table.getSelectedRows();

        // Row indexes become times, because the array positions differ per array.
        long[] selectedTimes = LongArrayUtils.select(times, selectedRows);
        for (int i = 0, n = selectedColumns.length; i < n; i++) {
            int index = table.getColumnModel().getColumn(selectedColumns[i]).getModelIndex();
            TimeSeriesArray array = timeSeriesArrays.get(index);

            long[] editableTimes = getEditableTimes(array, selectedTimes);
            // Taken before the fill changes the array, so a first edit stores the pre-edit state
            // as the original.
            TimeSeriesArray originalArray = getOriginalArray(index);

            // each fill gets its own iterator over the same segments
            ArraySegmentIterator manualEditedIterator = ArraySegmentIteratorUtils.createImmuatableIterator(createIterator(onlyMissings, array, editableTimes));

            // The iterator is created again here, not reused, because the marking pass below needs
            // its own.
            boolean successful = TimeSeriesUtils.fill(array, createIterator(onlyMissings, array, editableTimes), filler);
            // The marking pass runs even when the first fill reports no success.
            TimeSeriesUtils.fill(array, manualEditedIterator, TimeSeriesFillers.MARK_VALUE_MANUAL_EDITED);
            if (successful)
                markArrayChanged(index, originalArray);
        }

        finishEditAction();
    }

    // With onlyMissings the result covers only the segments shared by the editable times and the
    // array's missing values; otherwise it covers all editable times.
    private ArraySegmentIterator createIterator(boolean onlyMissings, TimeSeriesArray array, long[] editableTimes) {
        ArraySegmentIterator iterator;
        if (onlyMissings) {
            ArraySegmentIterator selectionIterator = TimeSeriesUtils.createTimesIterator(array, editableTimes);
            ArraySegmentIterator unreliableIterator = TimeSeriesUtils.createMissingIterator(array);
            iterator = ArraySegmentIteratorUtils.createSharedSegmentIterator(selectionIterator, unreliableIterator);
        }
        else
            iterator = TimeSeriesUtils.createTimesIterator(array, editableTimes);
        return iterator;
    }

    // Keeps the times for which the listeners report the array editable, in order. Example: t0,
    // t1, t2 with t1 not editable gives t0, t2. It returns the input itself when all are editable
    // and the shared empty array when none is.
    private long[] getEditableTimes(TimeSeriesArray array, long[] times) {
        long[] res = null;
        int j = 0;
        for (int i = 0; i < times.length; i++) {
            long time = times[i];
            // The input is cloned only after the first skipped time, when later entries must be
            // shifted down; until then res stays null and the unshifted prefix of times is kept.
            if (res == null && j != i) {
                res = times.clone();
            }
            if (listeners.fireIsColumnEditable(array, times[i])) {
                if (j != i) res[j] = time;
                j++;
            }
        }
        if (j == times.length)
            return times;
        if (j == 0)
            return LongArrayUtils.EMPTY_ARRAY;
        // With res still null only trailing times were dropped, so truncating the input is enough.
        return LongArrayUtils.resize(res == null ? times : res, j);
    }

    private ActionListener blockFillActionListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            // Block fill of missing cells, bounded by the shared gap.
            fill(TimeSeriesFillers.createBlockMaxGapFiller(maxInterpolationGap), true);
        }
    };

    private ActionListener copyActionListener  = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            // Everything: times, headers and values of every quality.
            copySelectionToClipboard(true, true, true, true, true);
        }
    };

    private ActionListener copyValuesOnlyActionListener  = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            // Values of every quality without times or headers.
            copySelectionToClipboard(false, false, true, true, true);
        }
    };

    private ActionListener copyReliableValuesOnlyActionListener  = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            // Only reliable values; doubtful and unreliable cells stay empty.
            copySelectionToClipboard(false, false, true, false, false);
        }
    };

    private ActionListener copyReliableAndDoubtfullValuesOnlyActionListener  = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            copySelectionToClipboard(false, false, true, true, false);
        }
    };

    private ActionListener copyTimesOnlyActionListener  = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            copySelectionToClipboard(true, false, false, false, false);
        }
    };

    private ActionListener copyHeadersOnlyActionListener  = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            copySelectionToClipboard(false, true, false, false, false);
        }
    };

    // Builds tab-separated text from the selection: an optional header line, then one line per
    // selected row with the formatted time and the values. Rows are separated by "\n"; a cell
    // filtered out by quality stays empty but keeps its tab, so columns stay aligned.
    private void copySelectionToClipboard(boolean copyTimes, boolean copyHeaders,
            boolean copyReliableValues, boolean copyDoubtfullValues, boolean copyUnreliableValues) {
        if (table.isEditing()) {
            // If the active edit cannot be committed, the copy is refused with a beep instead of
            // copying a stale value.
            boolean successfull = table.getCellEditor().stopCellEditing();
            if (!successfull) {
                Toolkit.getDefaultToolkit().beep();
                return;
            }
        }

        StringBuffer res = new StringBuffer();
        int[] selectedRows = table.getSelectedRows();
        int[] selectedColumns = table.getSelectedColumns();

        if (copyHeaders) {
            if (copyTimes)
                res.append(cornerText);

            TableColumnModel columnModel = table.getColumnModel();
            for (int i = 0; i < selectedColumns.length; i++) {
                // A tab goes before every caption except when nothing has been written yet.
                if (res.length() > 0)
                    res.append('\t');
                int realIndex = columnModel.getColumn(selectedColumns[i]).getModelIndex();
                TimeSeriesArray array = timeSeriesArrays.get(realIndex);
                String caption = listeners.fireGetColumnCaption(array);
                // Carriage returns become line feeds and then the platform line separator; a
                // caption containing a tab or line break is quoted so the quote-aware split in
                // paste keeps it as one cell.
                caption = caption.replace('\r', '\n');
                caption = TextUtils.replaceAll(caption, "\n", TextUtils.LINE_SEPARATOR);

                if (caption.indexOf('\t') != -1 || caption.indexOf(TextUtils.LINE_SEPARATOR) != -1)
                    caption = '"' + caption + '"';
                res.append(caption);
            }
        }

        // Headers only: nothing is added after the header line.
        if (!copyTimes && !copyReliableValues && !copyDoubtfullValues && !copyUnreliableValues) {
            ClipboardUtils.setText(res.toString());
            return;
        }
        Date date = new Date();
        for (int i = 0; i < selectedRows.length; i++) {
            // Newline before every row except the first, unless a header line comes first.
            if (i > 0 || copyHeaders)
                res.append("\n");
            
            int row = selectedRows[i];
            if (copyTimes) {
                date.setTime(times[row]);
                res.append(dateFormat.format(date));
            }
            // Times only: the row ends after its time.
            if (!copyReliableValues && !copyDoubtfullValues && !copyUnreliableValues)
                continue;
            for (int j = 0; j < selectedColumns.length; j++) {
                if (j > 0 || copyTimes)
                    res.append('\t');
                int col = selectedColumns[j];
                int arrayIndex = table.getColumnModel().getColumn(col).getModelIndex();
                TimeSeriesArray array = timeSeriesArrays.get(arrayIndex);
                int index = array.indexOfTime(times[row], arrayIndex);
                if (index != -1) {
                    // A value of an excluded quality is skipped; with copyReliableValues false,
                    // for example, a reliable value leaves an empty cell.
                    if (!copyReliableValues && array.isValueReliable(index)) continue;
                    if (!copyDoubtfullValues && array.isValueDoubtful(index)) continue;
                    if (!copyUnreliableValues && array.isValueUnreliable(index)) continue;
                    // Missing values stay empty; other values use the table's display text, not
                    // the raw float.
                    if (!array.isMissingValue(index))
                        res.append(table.getValueAt(row, col));
                }
            }
        }

        ClipboardUtils.setText(res.toString());
    }

    // Collects the selected columns' arrays, cut to the period from the first to the last selected
    // row, so rows between them are included even when not selected. Returns null when no row or
    // no column is selected.
    private SimpleTimeSeriesContent createTimeSeriesContent() {
        TimeSeriesArrays arrays = null;
        int[] selectedRows = table.getSelectedRows();
        if (selectedRows.length < 1) return null;

        int[] selectedColumns = table.getSelectedColumns();
        if (selectedColumns.length < 1) return null;

        TableColumnModel columnModel = table.getColumnModel();
        for (int i = 0; i < selectedColumns.length; i++) {
            int realIndex = columnModel.getColumn(selectedColumns[i]).getModelIndex();
            TimeSeriesArray array = timeSeriesArrays.get(realIndex);
            // The first array creates the collection; later arrays are added to it.
            if (arrays == null)
                arrays = new TimeSeriesArrays(array);
            else
                arrays.add(array);
        }
        if (arrays == null) return null;

        long firstSelectedTime = times[selectedRows[0]];
        long lastSelectedTime = times[selectedRows[selectedRows.length - 1]];
        Period period = new Period(firstSelectedTime, lastSelectedTime);
        TimeSeriesArrays subArrays = arrays.subArrays(period);
        // Built from the raw offset only, so daylight saving is ignored: a default zone at UTC+1
        // with summer time is written as fixed UTC+1 all year.
        TimeZone winterTimeZone = TimeZoneUtils.getTimeZone(TimeZone.getDefault().getRawOffset());
        SimpleTimeSeriesContent content = new SimpleTimeSeriesContent(subArrays);
        content.setDefaultTimeZone(winterTimeZone);
        return content;
    }

    private ActionListener pasteActionListener  = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            // An empty table takes its times from the clipboard's time column.
            paste(times.length == 0, false);
        }
    };

    // Reads the clipboard as tab-separated lines, skips a header line and a time column, and
    // writes the values into the selection, growing it to the clipboard's size. Lines and cells
    // repeat when the selection is larger. Rows past the end of the table get new times, and
    // afterwards times are rebuilt and the pasted cells selected. keepExisting leaves reliable
    // values in place.
    private void paste(boolean useClipboardTimes, boolean keepExisting) {
        if (table.isEditing())
            table.getCellEditor().stopCellEditing();

        long lastTime = Long.MIN_VALUE;
        long lastClipboardTime = lastTime;
        // Step between the last two table rows, 0 with fewer than two rows; the last fallback when
        // extending past the end.
        long stepMillis = times.length < 2 ? 0 : times[times.length - 1] - times[times.length - 2];
        long clipboardStepMillis = 0;
        // Only a common equidistant step is used to extend; a non-equidistant one is dropped.
        TimeStep timeStep = timeSeriesArrays.getCommonTimeStep();
        if (timeStep != null && !timeStep.isEquidistant())
            timeStep = null;

        try {
            String text = ClipboardUtils.getText();
	        if (text == null) {
		        return;
	        }
            String[] lines = TextUtils.getLines(text);
            if (lines.length == 0)
                return;

            String[] cells = TextUtils.splitString(lines[0], '\t', '"');
            // A header line is skipped; a header with no line after it pastes nothing.
            boolean headerRowExists = isHeader(cells);
            if (headerRowExists && lines.length == 1)
                return;

            int rowOffSet = headerRowExists ? 1 : 0;
            String firstValuesLine = lines[rowOffSet];
            String timeString = TextUtils.leftFrom(firstValuesLine, '\t');
            // A first cell containing a colon counts as a time even if it does not parse; such
            // rows then get Long.MIN_VALUE as clipboard time.
            boolean timeColExists = timeString != null && (timeString.contains(":") || parseTime(timeString) != Long.MIN_VALUE);
            int colOffSet = timeColExists ? 1 : 0;

            // Rows grow to the number of value lines with no upper bound, so they can run past the
            // table end; columns grow only up to the last table column.
            int[] selectedRows = resizeSelectedIndices(table.getSelectedRows(), lines.length - rowOffSet, Integer.MAX_VALUE);
            int[] selectedColumns = resizeSelectedIndices(table.getSelectedColumns(),  cells.length - colOffSet, table.getColumnCount() - 1);
            if (selectedRows.length == 0) return;
            if (selectedColumns.length == 0) return;

            long[] pastedTimes = new long[selectedRows.length];
            for (int i = 0, n = selectedRows.length; i < n; i++) {
                String line = lines[rowOffSet + (i % (lines.length - rowOffSet))];
                cells = TextUtils.splitString(line, '\t', '"');
                // An empty line is skipped and leaves 0 in its pastedTimes slot.
                if (cells.length == 0)
                    continue;
                long clipboardTime = timeColExists ? parseTime(cells[0]) : Long.MIN_VALUE;

                // Clipboard step between consecutive parsed times; it takes precedence over the
                // table's steps when extending.
                if (lastClipboardTime != Long.MIN_VALUE && clipboardTime != Long.MIN_VALUE)
                   clipboardStepMillis = clipboardTime - lastClipboardTime;

                long time;
                int row = selectedRows[i];
                // Time of the target row: the table time while inside the table, otherwise in
                // order the clipboard time (empty table), the previous time plus the clipboard
                // step, the common time step, or the last table step. With none of these the paste
                // stops. Example: hourly rows ending 12:00 and three lines pasted on the last row
                // give 12:00, 13:00, 14:00.
                if (row < times.length)
                    time = times[row];
                else if (useClipboardTimes)
                    time = clipboardTime;
                else if (clipboardStepMillis > 0)
                    time = lastTime + clipboardStepMillis;
                else if (lastTime != Long.MIN_VALUE && timeStep != null)
                    time = timeStep.nextTime(lastTime);
                else if (stepMillis != 0)
                    time = lastTime + stepMillis;
                else
                    break;
                
                // Checked only with assertions enabled.
                assert time > lastTime;
                lastTime = time;
                lastClipboardTime = clipboardTime;
                pastedTimes[i] = time;
                pasteRow(time, colOffSet, selectedColumns, cells, keepExisting);
            }

            // Selected rows are ascending, so checking the last one tells whether rows were added.
            if (selectedRows[selectedRows.length - 1] >= times.length) { // has added rows
                times = timeSeriesArrays.toAllTimesArray();
                int k = 0;
                for (int i = 0; i < selectedRows.length; i++) {
                    long pastedTime = pastedTimes[i];
                    // Pasted times map to their new row indexes; a time not found in the rebuilt
                    // times, e.g. because the cell was not editable or its array is equidistant,
                    // drops out of the selection.
                    int index = Arrays.binarySearch(times, pastedTime);
                    if (index >= 0) {
                        selectedRows[k++] = index;
                    }
                }
                selectedRows = IntArrayUtils.resize(selectedRows, k);
            }
            setSelectedIndices(table.getSelectionModel(), selectedRows);
            setSelectedIndices(table.getColumnModel().getSelectionModel(), selectedColumns);

            finishEditAction();
        }
        catch (Exception ex) {
            ex.printStackTrace();
            finishEditAction();
            JOptionPane.showMessageDialog(getParent(), ex.toString());
        }
    }

    // With no changed arrays, only the times listener may fire. In that branch the times field is
    // not rebuilt. Otherwise, per-array change events come first.
    // Times are rebuilt before the times listener when the action added or removed a time. Values
    // listeners fire last.
    private void finishEditAction() {
        if (lastActionChangedTimeSeriesArrays.isEmpty()) {
            if (lastActionCausedTimeChange)
                timesChangedActionListener.actionPerformed(null);
            lastActionCausedTimeChange = false;
            return;
        }

        for (int i = 0, n = lastActionChangedTimeSeriesArrays.size(); i < n; i++) {
            TimeSeriesArray array = lastActionChangedTimeSeriesArrays.get(i);
            listeners.fireChanged(array);
        }

        if (lastActionCausedTimeChange) {
            times = timeSeriesArrays.toAllTimesArray();
            timesChangedActionListener.actionPerformed(null);
        }
        valuesChangedActionListener.actionPerformed(null);

        // Leaves the per-action state empty for the next action.
        lastActionChangedTimeSeriesArrays.clear();
        lastActionCausedTimeChange = false;
    }

    // Empty text parses to NaN, which clears each cell subject to the keep flags.
    private void clearRow(long time, int[] selectedColumns, boolean keepReliables, boolean keepDoubtfuls) {
        for (int i = 0; i < selectedColumns.length; i++)
            pasteCell(time, selectedColumns[i], "", keepReliables, keepDoubtfuls);
    }

    // Value cells repeat over more selected columns, e.g. one value cell into three columns writes
    // it three times; a line with no value cells pastes nothing.
    private void pasteRow(long time, int colOffSet, int[] selectedColumns, String[] cells, boolean keepReliables) {
        if (cells.length <= colOffSet) return;
        for (int i = 0; i < selectedColumns.length; i++)
            pasteCell(time, selectedColumns[i], cells[colOffSet + i % (cells.length - colOffSet)], keepReliables, false);
    }

    // Unparseable text, the empty string included, becomes NaN.
    private void pasteCell(long time, int col, String text, boolean keepReliables, boolean keepDoubtfuls) {
        pasteCell(time, col, parseFloat(text), keepReliables, keepDoubtfuls);
    }

    // Writes one value at a time in a view column, skipping cells the listeners report as not
    // editable. A time the array lacks is added only in non-equidistant arrays and counts as a
    // time change. An existing value is kept when the keep flags protect its quality.
    private void pasteCell(long time, int col, float value, boolean keepReliables, boolean keepDoubtfuls) {
        int arrayIndex = table.getColumnModel().getColumn(col).getModelIndex();
        TimeSeriesArray array = timeSeriesArrays.get(arrayIndex);

        boolean editable = listeners.fireIsColumnEditable(array, time);
        if (!editable) return;

        int index = array.indexOfTime(time);
        if (index == -1) {
            if (array.getTimeStep().isEquidistant()) return;
            // Called before the value is written, so the clone made for a first edit holds the
            // pre-edit state.
            markArrayChanged(arrayIndex, null);
            lastActionCausedTimeChange = true;
            array.putValueWithSource(time, value, (byte) 1);
        }
        else {
            // keepReliables alone protects reliable values; with keepDoubtfuls too, doubtful ones
            // are also protected.
            if (keepReliables) {
                if (keepDoubtfuls) {
                    if (array.isValueReliable(index) || array.isValueDoubtful(index))
                        return;
                }
                else if (array.isValueReliable(index))
                    return;
            }

            markArrayChanged(arrayIndex, null);
            array.setValueWithSource(index, value, (byte) 1);
        }
    }

    // Returns the original stored at the first edit, or a clone of the current state when the
    // array has not been changed yet.
    private TimeSeriesArray getOriginalArray(int index) {
        TimeSeriesArray array = timeSeriesArrays.get(index);
        TimeSeriesArray res = originalChangedTimeSeriesArrays.get(array.getHeader());
        if (res != null) return res;
        return array.clone();
    }

    // Adds the array to the per-action list and, on its first edit, stores original and array in
    // the two changed collections. A null original means "clone now", so callers must call it
    // before changing the array.
    private void markArrayChanged(int index, TimeSeriesArray original) {
        TimeSeriesArray array = timeSeriesArrays.get(index);
        TimeSeriesHeader header = array.getHeader();

        if (!lastActionChangedTimeSeriesArrays.containsHeader(header))
           lastActionChangedTimeSeriesArrays.add(array);

        if (!changedTimeSeriesArrays.containsHeader(header)) {
            if (original == null) original = array.clone();
            originalChangedTimeSeriesArrays.add(original);
            changedTimeSeriesArrays.add(array);
        }
    }

    // Grows a sorted selection to size entries by appending consecutive indexes after the last
    // one, never past maxNewIndex. Example: selected 2, 3 with size 5 and max 9 gives 2, 3, 4, 5,
    // 6; selected 3 with size 4 and max 4 gives 3, 4.
    private int[] resizeSelectedIndices(int[] selectedIndices, int size, int maxNewIndex) {
        // A selection at least as large as the clipboard is kept, so the clipboard repeats over
        // it.
        if (selectedIndices.length >= size) return selectedIndices;
        // A single clipboard cell or line does not grow the selection; it fills the whole
        // selection instead.
        if (size == 1) size = selectedIndices.length;
        // An empty selection starts at index 0.
        int index = selectedIndices.length == 0 ? 0 : selectedIndices[selectedIndices.length - 1] + 1;

        int newSize;
        if (maxNewIndex == Integer.MAX_VALUE) newSize = size;
        else {
            int free = maxNewIndex - index + 1;
            newSize = Math.min(selectedIndices.length + free, size);
        }
        int[] res = IntArrayUtils.resize(selectedIndices, newSize);
        for (int i = selectedIndices.length; i < res.length; i++)
            res[i] = index++;
        return res;
    }

    // Replaces the selection with the given ascending indexes, merged into intervals: 1, 2, 4, 6,
    // 7 become 1-2, 4-4 and 6-7; needs at least one index.
    private void setSelectedIndices(ListSelectionModel selectionModel, int[] selectedIndices) {
        selectionModel.clearSelection();
        int startIndex = selectedIndices[0];
        int previousIndex = startIndex;
        for (int i = 1; i < selectedIndices.length; i++) {
            int index = selectedIndices[i];
            if (index > previousIndex + 1) {
                selectionModel.addSelectionInterval(startIndex, previousIndex);
                startIndex = index;
            }
            previousIndex = index;
        }
        selectionModel.addSelectionInterval(startIndex, previousIndex);
    }

    private int[] invertSelectedIndices(int[] selectedIndices, int count) {
        int[] res = new int[count - selectedIndices.length];
        int nextSelectedIndex = selectedIndices[0];
        int j = 1;
        int k = 0;
        for (int i = 0; i < count; i++) {
            while (i > nextSelectedIndex)
                nextSelectedIndex = j >= selectedIndices.length ? Integer.MAX_VALUE : selectedIndices[j++];
            if (i != nextSelectedIndex)
                res[k++] = i;
        }
        return res;
    }

    // Long.MIN_VALUE stands for text that is not a time in the current date format.
    private long parseTime(String text) {
        try {
            return dateFormat.parse(text).getTime();
        }
        catch (ParseException e) {
            return Long.MIN_VALUE;
        }
    }

    // NaN stands for text that is not a number; callers use it both to clear cells and to detect
    // header cells.
    private float parseFloat(String text) {
        try {
            return decimalParser.parse(text).floatValue();
        }
        catch (ParseException e) {
            return Float.NaN;
        }
    }

    /**
     * returns <code>true</code> if the first of the <code>cells</code> is not a time
     * and at least one non-empty cell is not numeric.
     */
    private boolean isHeader(String[] cells) {
        // Example: "Date\tLevel" is a header; "\t1.2" is not, because empty cells are ignored.
        if (parseTime(cells[0]) != Long.MIN_VALUE)
            return false;
        for (int i = 0; i < cells.length; i++) {
            String cell = cells[i];
            if (cell.length() != 0 && Float.isNaN(parseFloat(cell)))
                return true;
        }
        return false;
    }

    // Static: the gap applies to the fills of every menu.
    public static void setMaxInterpolationGap(int maxIntGap) {
        maxInterpolationGap = maxIntGap;
    }

    public static int getMaxInterpolationGap() {
        return maxInterpolationGap;
    }

}
