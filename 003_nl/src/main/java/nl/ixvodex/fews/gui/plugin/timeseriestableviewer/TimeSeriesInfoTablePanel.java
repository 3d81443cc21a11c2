/*
 * A Swing panel lists time series info records in a JTable backed by a TimeSeriesInfoModel and
 * offers a context menu to filter, sort, pick columns, export to CSV and open related windows for
 * the selected rows. Editing actions read one time series through a lazily created TimeSeriesView,
 * change the value, comment, properties or deletion mark of its first entry, and write it back.
 * The AutoOff field disableEvents suppresses selection handling while the panel changes selections
 * or model contents itself. Column visibility is stored per userSettingsSubject and restored in
 * the constructor. After each filter or visibility change, showHideColumns rebuilds the table's
 * columns from a fixed array of TableColumns. Callers supply data through setTimeSeriesInfos and
 * progress through setLoadProgress, and both refresh the footer title.
 */
package nl.ixvodex.fews.gui.plugin.timeseriestableviewer;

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
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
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
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.plugin.FewsExplorerPluginFrame;
import nl.ixvodex.fews.gui.plugin.grid.GridDisplay;
import nl.ixvodex.fews.gui.plugin.timeseries.DateTimeSelectDialog;
import nl.ixvodex.fews.gui.plugin.timeseries.HistoryFrame;
import nl.ixvodex.fews.gui.plugin.timeseries.LookupTableFrame;
import nl.ixvodex.fews.gui.plugin.timeseries.TimeSeriesDialog;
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
import nl.ixvodex.util.swing.JTableUtils;
import nl.ixvodex.util.swing.MnemonicUtils;
import nl.ixvodex.util.swing.MouseClickedAdapter;
import nl.ixvodex.util.swing.SimpleFileFilter;
import nl.ixvodex.util.swing.SwingUtils;
import nl.ixvodex.util.swing.VerticalAlignment;
import nl.ixvodex.util.swing.WindowClosedAdapter;
import nl.ixvodex.util.timeseries.OutOfDetectionRangeFlag;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeStep;

import skt.swing.search.IncrementalSearchKeyListener;
import skt.swing.search.TableFindAction;

/**
 * Implements Disposable so the owner can close every window this panel opened: the time series
 * dialog, the grid display, the history frame and the lookup table frames.
 */
public class TimeSeriesInfoTablePanel extends JPanel implements Disposable {
	private final FewsEnvironment environment;
	private final TimeSeriesInfoModel model;
	private final JTable table;
	private final JScrollPane scrollPane;
	private final JPopupMenuPlus popupMenu;
	private final JMenuItem showTSDMenuOption;
	private final JMenuItem showHistoryMenuItem;
	private final JMenuItem deleteMenuItem;
	private final JMenuItem editMenuItem;
	private final JMenuItem addCommentMenuItem;

	/**
	 * Holds one TableColumn per model column, indexed by model index and built by createColumns.
	 * showHideColumns re-adds these same objects, so per-column state such as width survives each
	 * rebuild.
	 */
	private TableColumn[] tableColumns;
	/**
	 * Holds the open time series dialog. A new one is created only when this is null or no longer
	 * alive, and selectionListener keeps a live one in step with the table selection.
	 */
	private FewsExplorerPluginFrame timeSeriesDialog = null;
	private FewsExplorerPluginFrame gridDisplay = null;
	/**
	 * Created on first use by getTimeSeriesView and cached afterwards. updateDefaultPeriod and
	 * setSelectionInTimeSeriesDialog read it directly, so getTimeSeriesView must have run before
	 * them.
	 */
	private TimeSeriesView timeSeriesView = null;
	private TimeSeriesViewMode timeSeriesViewMode = TimeSeriesViewMode.CURRENT_AND_SELECTED_RUNS;
	/**
	 * 100 means loading is complete. Below 100, updateFooter shows this percentage instead of the
	 * row count.
	 */
	private int loadProgress = 100;
	/**
	 * When true, the footer shows "Too many rows". setLoadProgress clears it as soon as a new
	 * progress value arrives.
	 */
	private boolean truncatedForMemoryReasons = false;
	/**
	 * Lookup table frames opened by showRatingCurveActionListener. Each one removes itself when
	 * closed, and dispose closes whatever is left.
	 */
	private final List<Window> childWindows = new ArrayList<Window>();
	private final Listeners<TimeSeriesInfoTablePanel> columnVisibilityChangeListeners = new Listeners<TimeSeriesInfoTablePanel>();
	private final String userSettingsSubject;

	/**
	 * Set by makeSampleColumnsVisible. It switches the footer label from time series to values.
	 */
	private boolean samples = false;
	private final Listeners<TimeSeriesInfos> selectionListeners = new Listeners<TimeSeriesInfos>();

	/**
	 * While set, selectionListener, selectColumnsActionListener and setSelection return
	 * immediately. This breaks the loop where a selection listener calls setSelection back, and it
	 * hides the panel's own programmatic selection changes.
	 */
	private final AutoOff disableEvents = new AutoOff();
	private boolean footerVisible = true;
	private final JMenuItem selectColumnsMenuItem;
	/**
	 * When false, showHideColumns shows only the visible columns that have data. Interval
	 * statistic mode turns it on.
	 */
	private boolean showEmptyColumns = false;
	/**
	 * When true, the time series dialog opens in "table" mode and its headers are converted to the
	 * editing read/write mode.
	 */
	private boolean useTSDEditor = false;
	/**
	 * Reused across calls as long as its parent is still the frame that contains this panel.
	 */
	private HistoryFrame historyPopup = null;


	/**
	 * Edits the selected cell. Only the VALUE column, the COMMENT column and value property
	 * columns are editable, and every other column shows a message. The row's time series is read
	 * through the view, entry 0 of the array is changed, and the array is written and flushed to
	 * the data store.
	 */
	private void editActionListener(final ActionEvent event) {
		Column column = getColumn(table.getSelectedColumn());
		final boolean isValueProperty = column instanceof ValuePropertyColumn;
		boolean isComment = column == FixedColumn.COMMENT;
		boolean isValue = column == FixedColumn.VALUE;

		if (!isValueProperty && !isValue && !isComment) {
			JOptionPane.showMessageDialog(this, Messages.get("TimeSeriesLister.EditSelectOtherColumn"));
			return;
		}
		// Converts the view column to a model column because columns can be hidden or reordered.
		// -1 means no column is selected.
		int columnIndex = table.convertColumnIndexToModel(table.getSelectedColumn());
		if (columnIndex == -1) {
			JOptionPane.showMessageDialog(this, Messages.get("TimeSeriesLister.EditSelectACell"));
			return;
		}
		int rowIndex = table.getSelectedRow();
		if (rowIndex == -1) {
			JOptionPane.showMessageDialog(this, Messages.get("TimeSeriesLister.EditSelectACell"));
			return;
		}
		// Maps the view row to a model row so that the info and the old value belong to the
		// clicked row.
		rowIndex = table.convertRowIndexToModel(rowIndex);
		TimeSeriesInfo timeSeriesInfo = model.getInfo(rowIndex);
		Object oldValue = model.getValueAt(rowIndex, columnIndex);
		// The dialog is prefilled with the current cell value. A null result means the user
		// cancelled, and nothing is read or written.
		final String newValue = JOptionPane.showInputDialog(this, Messages.get("TimeSeriesLister.EditMessage"), oldValue);
		if (newValue == null) return;
		try {
			final TimeSeriesView view = getTimeSeriesView();
			// Wraps the single info so headers can be created for it. The read is expected to
			// return exactly one array, as the assert states.
			FewsTimeSeriesHeaders headers = view.createTimeSeriesHeaders(new TimeSeriesInfos(new TimeSeriesInfo[] {timeSeriesInfo}));
			TimeSeriesArrays arrays = view.read(headers);
			assert arrays.size() == 1;
			TimeSeriesArray ts = arrays.get(0);
			if (isValueProperty) {
				// editProperty sets the user and writes the array itself, so the shared tail below
				// is skipped.
				editProperty((ValuePropertyColumn) column, newValue, view, ts);
				return;
			}
			else if (isComment) {
				ts.setComment(0, newValue);
			}
			else {
				try {
					// If parsing fails, NumberFormatException is thrown before the value source is
					// set. A message is shown and nothing is written.
					setValueAndOutOfDetectionRangeFlag(newValue, ts);
					ts.setValueSource(0, (byte) 1);
				}
				catch (NumberFormatException x) {
					JOptionPane.showMessageDialog(this, Messages.get("TimeSeriesLister.InvalidNumberFormat") + " " + newValue);
					return;
				}
			}
			// Records the editing user on the changed entry before writing.
			ts.setUser(0, SystemUtils.getUserDisplayName());
			view.write(ts);
			environment.getDataStore().flush();
		}
		catch (DataStoreException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Parses an edited value that may begin with one detection range marker. "<" means below
	 * range, ">" above range and "~" varying. Only the first character is checked and removed. The
	 * rest is parsed with the locale decimal separator. For example, "<0,5" with separator ','
	 * gives flag BELOW and value 0.5. An empty rest, as in "" or ">", marks the value missing and
	 * leaves the flag unchanged. An unparsable rest throws NumberFormatException to the caller.
	 */
	private static void setValueAndOutOfDetectionRangeFlag(String newValue, TimeSeriesArray<FewsTimeSeriesHeader> tsa) {
		OutOfDetectionRangeFlag flag = OutOfDetectionRangeFlag.INSIDE_DETECTION_RANGE;

		if (newValue.startsWith("<")) {
			flag = OutOfDetectionRangeFlag.BELOW_DETECTION_RANGE;
			newValue = newValue.substring(1);
		}
		else if (newValue.startsWith(">")) {
			flag = OutOfDetectionRangeFlag.ABOVE_DETECTION_RANGE;
			newValue = newValue.substring(1);
		}
		else if (newValue.startsWith("~")) {
			flag = OutOfDetectionRangeFlag.VARYING;
			newValue = newValue.substring(1);
		}

		if(newValue.isEmpty()){
			tsa.setValueMissing(0);
		}
		else{
			// The value is set before the flag, so a parse failure leaves both the value and the
			// flag of entry 0 unchanged.
			tsa.setValue(0, TextUtils.parseFloat(newValue, TextUtils.getDecimalSeparator()));
			tsa.setOutOfDetectionRange(0, flag.toByte());
		}
	}

	/**
	 * Replaces the comment of the selected row's first entry. The dialog is prefilled with the
	 * info's current comment, and the result is written with the user name and flushed.
	 */
	private void addCommentActionListener(final ActionEvent event) {
		int selectedRow = table.getSelectedRow();
		if (selectedRow == -1) {
			JOptionPane.showMessageDialog(this, Messages.get("TimeSeriesLister.EditSelectACell"));
			return;
		}
		selectedRow = table.convertRowIndexToModel(selectedRow);
		TimeSeriesInfo timeSeriesInfo = model.getInfo(selectedRow);
		final String newComment = JOptionPane.showInputDialog(this, Messages.get("TimeSeriesLister.AddComment"),
				timeSeriesInfo.getComment());
		if (newComment == null) return;
		try {
			TimeSeriesView view = getTimeSeriesView();
			FewsTimeSeriesHeaders headers = view.createTimeSeriesHeaders(new TimeSeriesInfos(new TimeSeriesInfo[] {timeSeriesInfo}));
			TimeSeriesArrays arrays = view.read(headers);
			assert arrays.size() == 1;
			TimeSeriesArray ts = arrays.get(0);
			ts.setComment(0, newComment);
			ts.setUser(0, SystemUtils.getUserDisplayName());
			view.write(ts);
			environment.getDataStore().flush();
		}
		catch (DataStoreException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Marks entry 0 of every selected row's time series as deleted after the user confirms. All
	 * infos are collected first, so one header creation, one read and one write cover the whole
	 * selection.
	 */
	private void deleteActionListener(final ActionEvent event) {
		int[] selection = table.getSelectedRows();
		if (selection.length == 0) {
			JOptionPane.showMessageDialog(this, Messages.get("TimeSeriesLister.EditSelectACell"));
			return;
		}
		int option = JOptionPane.showConfirmDialog(this, Messages.get("TimeSeriesLister.DeleteQuestion"),
			Messages.get("TimeSeriesLister.DeleteTitle"), JOptionPane.YES_NO_OPTION);
		// JOptionPane.OK_OPTION has the same value as YES_OPTION, so only a Yes answer continues.
		// No, or closing the dialog, cancels.
		if (option != JOptionPane.OK_OPTION) return;
		try {
			TimeSeriesView view = getTimeSeriesView();
			TimeSeriesInfo[] infos = new TimeSeriesInfo[selection.length];
			for (int i = 0; i < selection.length; i++) {
				int index = selection[i];
				index = table.convertRowIndexToModel(index);
				infos[i] = model.getInfo(index);
			}
			FewsTimeSeriesHeaders headers = view.createTimeSeriesHeaders(new TimeSeriesInfos(infos));
			TimeSeriesArrays arrays = view.read(headers);
			arrays.forEach(ts->ts.markDeleted(0));
			view.write(arrays);
		}
		catch (DataStoreException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Sets or removes one sample metadata property on entry 0. Date, time and date-time properties
	 * are rejected with a message. An empty value removes the property. Enumeration values must
	 * match a defined value, and doubles are parsed with the locale decimal separator. On success
	 * the flag is converted to its corrected form, and the value source and user are set before
	 * the write.
	 */
	private void editProperty(ValuePropertyColumn column, String newValue, TimeSeriesView view, TimeSeriesArray<FewsTimeSeriesHeader> ts) throws DataStoreException {
		SampleMetadataPropertyDef valuePropertyDef = column.getValuePropertyDef();
		SampleMetadataValueType valueType = valuePropertyDef.getValueType();
		SampleMetadataValueType.ValueType type = valueType.getType();
		if (type == SampleMetadataValueType.ValueType.DATE_TIME ||
				type == SampleMetadataValueType.ValueType.DATE ||
				type == SampleMetadataValueType.ValueType.TIME) {
			JOptionPane.showMessageDialog(this, Messages.get("TimeSeriesLister.DateTimeEditNotSupported"));
			return;
		}
		// Starts from the entry's current properties, so only the edited id changes and the other
		// properties are kept.
		Properties.Builder builder = ts.getProperties(0).toBuilder();
		String id = valuePropertyDef.getId();
		if (newValue == null || newValue.isEmpty()) {
			builder.removeIfExists(id);
		}
		else {
			switch (type) {
				case ENUMERATION:
					// An unknown enumeration value shows the list of allowed values and returns
					// before anything is written.
					if (valueType.getEnumerationValue(newValue) == null) {
						showInvalidEnumerationValueMessage(valueType);
						return;
					}
					builder.putString(id, newValue);
					break;
				case STRING:
					builder.putString(id, newValue);
					break;
				case DOUBLE:
					try {
						builder.putDouble(id, TextUtils.parseDouble(newValue, TextUtils.getDecimalSeparator()));
					}
					catch (NumberFormatException x) {
						JOptionPane.showMessageDialog(this, Messages.get("TimeSeriesLister.InvalidNumberFormat") + " " + newValue);
						return;
					}
					break;
			}
		}
		ts.setProperties(0, builder.build());
		ts.setUser(0, SystemUtils.getUserDisplayName());
		ts.setValueSource(0, (byte) 1);
		ts.setFlag(0, TimeSeriesArray.toCorrected(ts.getFlag(0)));
		view.write(ts);
	}

	/**
	 * Builds the message as a header line followed by each allowed enumeration value on its own
	 * line.
	 */
	private void showInvalidEnumerationValueMessage(SampleMetadataValueType valueType) {
		StringBuilder sb = new StringBuilder(Messages.get("TimeSeriesLister.InvalidEnumeration"));
		for (int i = 0; i < valueType.getEnumerationValueCount(); i++) {
			sb.append("\n" + valueType.getEnumerationValue(i));
		}
		JOptionPane.showMessageDialog(this, sb.toString());
	}

	/**
	 * Adds a filter that keeps rows matching the selected cell's value in the selected column.
	 * After filtering, showHideColumns hides columns that have become empty and updateFooter
	 * refreshes the row count. Every filter action below follows this same sequence.
	 */
	private void filterForSelectionActionListener(final ActionEvent event) {
		Column column = getColumn(table.getSelectedColumn());
		if (column == null) return;
		int rowIndex = table.getSelectedRow();
		if (rowIndex == -1) return;
		model.filterFor(rowIndex, column);
		model.applyFilters();
		showHideColumns();
		updateFooter();
	}

	private void removeFilterForColumnActionListener(final ActionEvent event) {
		Column column = getColumn(table.getSelectedColumn());
		if (column == null) return;
		model.removeFilterForColumn(column);
		model.applyFilters();
		showHideColumns();
		updateFooter();
	}

	/**
	 * Also resets the maximum period to ANY_TIME. That period is narrowed separately by
	 * double-clicking the START or END column, so removing the column filters alone would not
	 * clear it.
	 */
	private void removeAllFiltersActionListener(final ActionEvent event) {
		model.removeAllFilters();
		model.applyFilters();
		model.setMaximumPeriod(Period.ANY_TIME);
		showHideColumns();
		updateFooter();
	}

	/**
	 * Opens the modal column visibility dialog. Only when it is not cancelled are the columns
	 * rebuilt, saved to the user settings and announced to the registered listeners.
	 */
	private void selectColumnsActionListener(final ActionEvent event) {
		if (disableEvents.isSet()) return;
		FlagSourceColumn timeOfValidityColumn = environment.getRegionConfig().getFlagSourceColumns().getTimeOfValidityColumn();
		final TimeSeriesInfoVisibilityDialog dialog = new TimeSeriesInfoVisibilityDialog(WindowUtils.getParentFrame(this), model, timeOfValidityColumn);
		WindowUtils.centerToOwner(dialog);
		dialog.pack();
		dialog.setVisible(true);
		if (dialog.isCanceled()) return;
		showHideColumns();
		saveColumnVisibility();
		columnVisibilityChangeListeners.fire(this);
	}

	/**
	 * Sorts the model by the selected column and repaints the table to show the new row order.
	 */
	private void sortColumnActionListener(final ActionEvent event) {
		Column column = getColumn(table.getSelectedColumn());
		if (column == null) return;
		model.sortColumn(column);
		table.repaint();
	}

	/**
	 * Opens a single time series dialog for the selection. Scalar and sample rows are preferred,
	 * and longitudinal profiles are used only when none of those are selected, so the two groups
	 * are never shown together. All selected series must share their domain parameters.
	 */
	private void showTimeSeriesDialogActionListener(final ActionEvent event) {
		if (timeSeriesDialog != null && timeSeriesDialog.isAlive()) return;
		TimeSeriesInfos selection = getSelectedTimeSeriesInfos(TimeSeriesValueType.SCALAR, TimeSeriesValueType.SAMPLE);
		if (selection.isEmpty()) selection = getSelectedTimeSeriesInfos(TimeSeriesValueType.LONGITUDINAL_PROFILE);
		if (selection.isEmpty()) return;
		if (!selection.domainParametersEqualForAll()) {
			JOptionPane.showMessageDialog(this, "All selected time series should share the same domain parameters");
			return;
		}
		TimeSeriesDialog pluginPanel = new TimeSeriesDialog("Database viewer");
		pluginPanel.initTimeDialog(environment);
		pluginPanel.markAsNonDockableDialog();
		timeSeriesDialog = new FewsExplorerPluginFrame(WindowUtils.getParentFrame(this), pluginPanel);
		// The selection is set before run, while the frame exists but has not been started.
		// updateDefaultPeriod is applied again after run.
		setSelectionInTimeSeriesDialog(selection);
		try {
			timeSeriesDialog.run(environment, useTSDEditor?"table":"chart");
		}
		catch (Exception e) {
			throw new RuntimeException(e);
		}
		updateDefaultPeriod(pluginPanel, selection);
	}

	/**
	 * Sets the view mode and a default period covering the selection. It reads the cached
	 * timeSeriesView, so the caller must have created it first. A NEVER period keeps the dialog's
	 * own default. A single moment at time t becomes t − 3600000 ms to t + 3600000 ms, so 7200000
	 * to 7200000 becomes 3600000 to 10800000.
	 */
	private void updateDefaultPeriod(TimeSeriesDialog panel, TimeSeriesInfos selection) {
		panel.setViewMode(timeSeriesView.getViewMode());
		Period period = selection.getPeriod();
		if (period == Period.NEVER) return;
		// widen a single moment by one hour on both sides
		if (period.getDuration() == 0) period = Period.create(period.getStartTime() - 3600000L, period.getEndTime() + 3600000L);
		panel.setFreezeSystemTime(true);
		panel.updateDefaultPeriod(period);
	}

	/**
	 * Opens a single grid display for grid, profile, sample and scalar rows. It refuses the
	 * selection when two headers share a location.
	 */
	private void showSpatialDisplayActionListener(final ActionEvent event) {
		if (gridDisplay != null && gridDisplay.isAlive()) return;
		TimeSeriesInfos selectedTimeSeriesInfos = getSelectedTimeSeriesInfos(
			TimeSeriesValueType.GRID,
			TimeSeriesValueType.LONGITUDINAL_PROFILE,
			TimeSeriesValueType.SAMPLE,
			TimeSeriesValueType.SCALAR);
		if (selectedTimeSeriesInfos.isEmpty()) return;
		try {
			final TimeSeriesView view = getTimeSeriesView();
			FewsTimeSeriesHeaders headers = view.createTimeSeriesHeaders(selectedTimeSeriesInfos);
			if (headers.hasDuplicateLocations()) {
				JOptionPane.showMessageDialog(this, "Duplicate locations in selection");
				return;
			}
			final GridDisplay pluginPanel = new GridDisplay();
			gridDisplay = new FewsExplorerPluginFrame(WindowUtils.getParentFrame(this), pluginPanel);
			pluginPanel.setSelectedFewsTimeSeriesHeaders(headers);
			pluginPanel.setViewMode(view.getViewMode());
			gridDisplay.run(environment, null);
		}
		catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Reads the selected rating curve series and shows them in a lookup table frame. The frame is
	 * tracked in childWindows until it closes. The menu item for this action exists only when no
	 * deprecated rating curves are configured.
	 */
	private void showRatingCurveActionListener(final ActionEvent event) {
		TimeSeriesInfos selection = getSelectedTimeSeriesInfos(TimeSeriesValueType.RATING_CURVE);
		if (selection.isEmpty()) return;
		try {
			final TimeSeriesView view = getTimeSeriesView();
			FewsTimeSeriesHeaders headers = view.createTimeSeriesHeaders(selection);
			TimeSeriesArrays timeSeriesArrays = view.read(headers);
			RegionConfig regionConfig = environment.getRegionConfig();
			LookupTableFrame frame = new LookupTableFrame(regionConfig, timeSeriesArrays);
			frame.addWindowListener(new WindowClosedAdapter(xEvent->childWindowClosedListener((WindowEvent)xEvent)));
			childWindows.add(frame);
			frame.setVisible(true);
		}
		catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Puts the XML of the time series sets for the selected rows on the clipboard and shows the
	 * same text in a message.
	 */
	private void copyTimeSeriesSetXmlToClipboardActionListener(final ActionEvent event) {
		TimeSeriesInfos selectedTimeSeriesInfos = getSelectedTimeSeriesInfos(
			TimeSeriesValueType.SCALAR,
			TimeSeriesValueType.SAMPLE,
			TimeSeriesValueType.LONGITUDINAL_PROFILE,
			TimeSeriesValueType.GRID);
		if (selectedTimeSeriesInfos.isEmpty()) return;
		final String xml = selectedTimeSeriesInfos.getTimeSeriesSets().getXmlText();
		ClipboardUtils.setText(xml);
		JOptionPane.showMessageDialog(this, xml, "Copied to clipboard", JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * Shows the history of the first selected series only. The popup is reused while its parent is
	 * this panel's frame; otherwise it is disposed and recreated, then centred. It is made visible
	 * only when hidden, so an open popup keeps its position.
	 */
	private void showHistory(ActionEvent event) {
		TimeSeriesInfos selection = getSelectedTimeSeriesInfos(TimeSeriesValueType.SCALAR, TimeSeriesValueType.SAMPLE, TimeSeriesValueType.LONGITUDINAL_PROFILE, TimeSeriesValueType.GRID);
		if (selection.isEmpty()) return;
		try {
			final TimeSeriesView view = getTimeSeriesView();
			FewsTimeSeriesHeaders headers = view.createTimeSeriesHeaders(selection);
			FewsTimeSeriesHeader header = headers.get(0);
			if (historyPopup != null && historyPopup.getParent() == WindowUtils.getParentFrame(this)) {
				historyPopup.showHistory(header);
			}
			else {
				if (historyPopup != null) historyPopup.dispose();
				historyPopup = new HistoryFrame(environment, WindowUtils.getParentFrame(this), TimeSeriesDisplayOptions.NONE);
				historyPopup.showHistory(header);
				WindowUtils.centerToScreen(historyPopup);
			}
		}
		catch (DataStoreException e) {
			throw new RuntimeException(e);
		}
		if (!historyPopup.isVisible()) historyPopup.setVisible(true);
	}

	/**
	 * Asks for a CSV target and writes the table to it. The last used directory is restored, and
	 * the file filters are replaced by a single CSV filter. A name without ".csv" or ".txt" gets
	 * ".csv" appended: "report" becomes "report.csv" and "data.TXT" is kept. Errors are shown as a
	 * message. The directory is stored even when writing failed.
	 */
	private void exportToCsvActionListener(final ActionEvent event) {
		JFileChooser chooser = new FastFileChooser();
		if (UserSettings.variableExistsAndNotEmpty("Export", "LastUsedExportDir")) {
			File exportDir = new File(UserSettings.getString("Export", "LastUsedExportDir"));
			chooser.setCurrentDirectory(exportDir);
		}
		FileFilter[] filters = chooser.getChoosableFileFilters();
		for (FileFilter filter : filters) {
			chooser.removeChoosableFileFilter(filter);
		}
		SimpleFileFilter csvFilter = new SimpleFileFilter(new String[]{"csv"}, "CSV files");
		chooser.addChoosableFileFilter(csvFilter);
		chooser.setFileFilter(csvFilter);
		if (chooser.showSaveDialog(getParent()) == JFileChooser.CANCEL_OPTION) return;
		File selection = chooser.getSelectedFile();
		if (selection == null) return;
		if (!selection.toString().toLowerCase().endsWith(".csv") && !selection.toString().toLowerCase().endsWith(".txt")) {
			selection = new File(selection + ".csv");
		}
		try {
			writeCsvFile(selection);
		}
		catch (Exception e) {
			JOptionPane.showMessageDialog(getParent(), ExceptionUtils.getMessage(e));
		}
		UserSettings.setString("Export", "LastUsedExportDir", chooser.getCurrentDirectory().getPath());
	}

	/**
	 * Writes the table in view order. When non-general columns are visible, a row of column groups
	 * comes first. Then comes a row of column names, then the data rows. More than one selected
	 * column limits the output to those columns, and the same holds for rows. For example, 3
	 * selected rows out of 10 write 3 data lines, while a single selected row writes all 10.
	 */
	public void writeCsvFile(File selection) throws IOException {
		int selectedRowCount = table.getSelectedRowCount();
		int selectedColumnCount = table.getSelectedColumnCount();
		int columnCount = table.getColumnCount();
		// The transaction is committed only after every line is written. An exception skips the
		// commit, and both resources are closed on the way out.
		try (Transaction transaction = new Transaction(); LineWriter writer = new LineWriter(selection, Charset.defaultCharset(), transaction)) {

			// One cells array is sized for the exported column count and reused for every line.
			String[] cells = new String[selectedColumnCount > 1 ? selectedColumnCount : columnCount];
			if (model.isNonGeneralColumnVisible()) {
				int count = 0;
				for (int i = 0; i < columnCount; i++) {
					if (selectedColumnCount > 1 && !table.isColumnSelected(i))
						continue;
					Column column = model.getColumn(table.convertColumnIndexToModel(i));
					cells[count++] = column.getGroup().toString();
				}
				//noinspection MagicNumber
				writer.writeLine(cells, ',', '"');
			}

			int count = 0;
			for (int i = 0; i < columnCount; i++) {
				if (selectedColumnCount > 1 && !table.isColumnSelected(i))
					continue;
				Column column = model.getColumn(table.convertColumnIndexToModel(i));
				cells[count++] = column.toString();
			}
			//noinspection MagicNumber
			writer.writeLine(cells, ',', '"');

			int rowCount = table.getRowCount();
			for (int i = 0; i < rowCount; i++) {
				if (selectedRowCount > 1 && !table.isRowSelected(i))
					continue;
				count = 0;
				for (int j = 0; j < columnCount; j++) {
					if (selectedColumnCount > 1 && !table.isColumnSelected(j))
						continue;
					// Reads through the table rather than the model, so row and column indices are
					// view indices and values appear as displayed.
					Object value = table.getValueAt(i, j);
					cells[count++] = value == null ? "" : value.toString();
				}
				//noinspection MagicNumber
				writer.writeLine(cells, ',', '"');
			}
			transaction.commit();
		}
	}

	/**
	 * Handles double-clicks on a cell. For ordinary columns it toggles a filter on the clicked
	 * value. For START or END it either clears that bound of the maximum period when it is already
	 * set, or opens a date picker to set it.
	 */
	private void timeSeriesTableMouseClickedListener(final MouseEvent event) {
		if (event.getClickCount() != 2) return;
		final Point point = event.getPoint();
		int columnIndex = table.columnAtPoint(point);
		Column column = getColumn(columnIndex);
		if (column == null) return;
		final int rowIndex = table.rowAtPoint(point);
		if (rowIndex == -1) return;
		boolean columnHasFilter = model.isColumnFiltered(column);
		if (column != FixedColumn.START && column != FixedColumn.END) {
			if (columnHasFilter) model.removeFilterForColumn(column);
			else model.filterFor(rowIndex, column);
			model.applyFilters();
			showHideColumns();
			updateFooter();
		}
		else {
			if (columnHasFilter) {
				if (column == FixedColumn.START) {
					// Clearing the START bound opens it to Long.MIN_VALUE and keeps the current
					// end. The END branch mirrors this with Long.MAX_VALUE.
					model.setMaximumPeriod(Period.create(Long.MIN_VALUE, model.getMaximumPeriod().getEndTime()));
				}
				else {
					model.setMaximumPeriod(Period.create(model.getMaximumPeriod().getStartTime(), Long.MAX_VALUE));
				}
			}
			else {
				final Column columnToSet = column;
				final DateTimeSelectDialog dateTimeSelectDialog = new DateTimeSelectDialog(
					WindowUtils.getContainingWindow(this),
					SimpleEquidistantTimeStep.MINUTE,
					environment.getDateFormat(),
					environment.getDateFormat().getTimeZone());
				dateTimeSelectDialog.setApplyListener(
					new ActionListener() {
						@Override
						public void actionPerformed(final ActionEvent e) {
							// Replaces only the edited bound. If the new bound crosses the other
							// one, the other bound is opened. For example, with period 100..200,
							// setting START to 250 gives end < start, so the period becomes
							// 250..Long.MAX_VALUE.
							Period period = model.getMaximumPeriod();
							long start = columnToSet == FixedColumn.START ? dateTimeSelectDialog.getTime() : period.getStartTime();
							long end = columnToSet == FixedColumn.END ? dateTimeSelectDialog.getTime() : period.getEndTime();
							if (columnToSet == FixedColumn.START && end < start) end = Long.MAX_VALUE;
							if (columnToSet == FixedColumn.END && start > end) start = Long.MIN_VALUE;
							model.setMaximumPeriod(Period.create(start, end));
						}
					});
				// The picker starts at the clicked cell's time. It falls back to the current
				// virtual time when the cell is empty or holds an open bound (Long.MIN_VALUE or
				// Long.MAX_VALUE).
				Date startValue = (Date) model.getValue(rowIndex, column);
				long time = startValue == null ? VirtualTime.currentTimeMillis() : startValue.getTime();
				if (time == Long.MIN_VALUE || time == Long.MAX_VALUE) time = VirtualTime.currentTimeMillis();
				// Moves the point to the right by the dialog's height before using it as the
				// dialog location.
				point.translate(dateTimeSelectDialog.getHeight(), 0);
				dateTimeSelectDialog.setLocation(point);
				dateTimeSelectDialog.setTime(time);
				dateTimeSelectDialog.setTitle(columnToSet.getLocalName());
				dateTimeSelectDialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
				dateTimeSelectDialog.setVisible(true);
			}
		}
	}

	/**
	 * Converts the column from a view index to a model column. The row index is passed to the
	 * model unchanged.
	 */
	public Object getValueFromModel(int columnIndex, int rowIndex) {
		Column column = getColumn(columnIndex);
		return model.getValue(rowIndex, column);
	}

	/**
	 * Disposes a closed lookup table frame and stops tracking it.
	 */
	private void childWindowClosedListener(final WindowEvent event) {
		Window window = event.getWindow();
		window.dispose();
		childWindows.remove(window);
	}

	/**
	 * Handles clicks on the header. Ctrl-click hides the clicked column, and a plain click sorts
	 * by it.
	 */
	private void tableHeaderMouseClickedListener(final MouseEvent event) {
		int columnIndex = table.getColumnModel().getColumnIndexAtX(event.getX());
		Column column = getColumn(columnIndex);
		if (column == null) return;
		if (event.isControlDown()) {
			model.hideColumn(column);
			showHideColumns();
		}
		else {
			model.sortColumn(column);
			table.repaint();
		}
	}

	/**
	 * Fires the selection to external listeners with disableEvents set, so a listener that calls
	 * setSelection back does nothing. Afterwards, any open time series dialog or grid display is
	 * updated with the new selection.
	 */
	private void selectionListener(final ListSelectionEvent event) {
		if (disableEvents.isSet()) return;
		try (AutoOff off = disableEvents.set()) {
			selectionListeners.fire(getSelectedTimeSeriesInfos(
				TimeSeriesValueType.SCALAR,
				TimeSeriesValueType.SAMPLE,
				TimeSeriesValueType.LONGITUDINAL_PROFILE,
				TimeSeriesValueType.GRID,
				TimeSeriesValueType.RATING_CURVE));
		}

		if (timeSeriesDialog != null && timeSeriesDialog.isAlive()) {
			TimeSeriesInfos selectedTimeSeriesInfos = getSelectedTimeSeriesInfos(
				TimeSeriesValueType.SCALAR,
				TimeSeriesValueType.SAMPLE,
				TimeSeriesValueType.LONGITUDINAL_PROFILE);
			if (selectedTimeSeriesInfos != null) {
				setSelectionInTimeSeriesDialog(selectedTimeSeriesInfos);
				TimeSeriesDialog timeSeriesDialogPanel = (TimeSeriesDialog) timeSeriesDialog.getPluginPanel();
				timeSeriesDialogPanel.showSelectedTimeSeriesSets();
			}
		}
		if (gridDisplay != null && gridDisplay.isAlive()) {
			TimeSeriesInfos selectedTimeSeriesInfos = getSelectedTimeSeriesInfos(
				TimeSeriesValueType.GRID,
				TimeSeriesValueType.POLYGON,
				TimeSeriesValueType.LONGITUDINAL_PROFILE,
				TimeSeriesValueType.SCALAR,
				TimeSeriesValueType.SAMPLE);
			if (selectedTimeSeriesInfos == null) return;
			try {
				final TimeSeriesView view = getTimeSeriesView();
				FewsTimeSeriesHeaders headers = view.createTimeSeriesHeaders(selectedTimeSeriesInfos);
				// A selection with duplicate locations leaves the grid display showing its
				// previous headers.
				if (headers.hasDuplicateLocations()) return;
				if (!headers.isEmpty()) {
					final GridDisplay gridDisplayPanel = (GridDisplay) gridDisplay.getPluginPanel();
					gridDisplayPanel.setSelectedFewsTimeSeriesHeaders(headers);
					gridDisplayPanel.setViewMode(view.getViewMode());
					gridDisplayPanel.showSelectedTimeSeriesHeaders();
				}
			}
			catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Builds the model from the data store's task runs, date format and qualifier groups. It then
	 * builds a cell-selectable table with incremental search, data tips and a custom renderer, and
	 * the context menu. The edit, delete, history and comment items start hidden until
	 * makeSampleValuesEditable or makeSampleColumnsVisible reveals them.
	 */
	public TimeSeriesInfoTablePanel(final FewsEnvironment environment, String userSettingsSubject) {
		this.environment = environment;
		this.userSettingsSubject = userSettingsSubject;

		QualifierGroups qualifierGroups = environment.getRegionConfig().getQualifiers().getGroups();
		model = new TimeSeriesInfoModel(environment.getDataStore().getRuns().getTaskRunDescriptors(), environment.getDateFormat(), qualifierGroups, environment);

		table = new JTable(model);
		// Turns off automatic columns so that the table's columns come only from tableColumns via
		// showHideColumns.
		table.setAutoCreateColumnsFromModel(false);
		table.setRowSelectionAllowed(true);
		table.setColumnSelectionAllowed(true);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		table.addKeyListener(new IncrementalSearchKeyListener(new TableFindAction(true)));
		DataTipManager.get().register(table);
		TimeSeriesTableCellRenderer renderer = new TimeSeriesTableCellRenderer(model);
		table.setDefaultRenderer(Object.class, renderer);
		table.addMouseListener(new MouseClickedAdapter(xEvent->timeSeriesTableMouseClickedListener((MouseEvent)xEvent)));
		table.getSelectionModel().addListSelectionListener(this::selectionListener);
		// Repaints the header whenever the column selection changes, so the header renderer is
		// redrawn for the selected columns.
		table.getColumnModel().getSelectionModel().addListSelectionListener(xEvent->table.getTableHeader().repaint());
		table.getTableHeader().addMouseListener(new MouseClickedAdapter(xEvent->tableHeaderMouseClickedListener((MouseEvent)xEvent)));

		scrollPane = new JScrollPane(table);
		scrollPane.setAutoscrolls(false);

		popupMenu = new JPopupMenuPlus();
		popupMenu.setTextPrefixedWithNumber(false);
		popupMenu.setInvoker(table);
		popupMenu.add(Messages.get("TimeSeriesLister.FilterForSelection"), KeyStrokes.INSERT, this::filterForSelectionActionListener);
		deleteMenuItem = popupMenu.add(Messages.get("TimeSeriesLister.Delete"), KeyStrokes.F1, this::deleteActionListener);
		deleteMenuItem.setVisible(false);
		editMenuItem = popupMenu.add(Messages.get("TimeSeriesLister.Edit"), KeyStrokes.F2, this::editActionListener);
		editMenuItem.setVisible(false);
		popupMenu.add(Messages.get("TimeSeriesLister.RemoveFilterForColumn"), KeyStrokes.F3, this::removeFilterForColumnActionListener);
		popupMenu.add(Messages.get("TimeSeriesLister.RemoveAllFilters"), KeyStrokes.F6, this::removeAllFiltersActionListener);
		popupMenu.add(Messages.get("TimeSeriesLister.SortColumn"), KeyStrokes.F7, this::sortColumnActionListener);
		selectColumnsMenuItem = popupMenu.add(Messages.get("TimeSeriesLister.SelectColumns"), KeyStrokes.F8, this::selectColumnsActionListener);
		showTSDMenuOption = popupMenu.add(Messages.get("TimeSeriesLister.ShowTimeSeriesDialog"), KeyStrokes.F10, this::showTimeSeriesDialogActionListener);
		// The spatial display item is added only when a gridDisplay.xsd configuration file is
		// found.
		if (FewsGuiUtil.getConfigFile(environment.getDataStore().getConfig(), "gridDisplay.xsd") != null) {
			popupMenu.add(Messages.get("TimeSeriesLister.ShowSpatialDisplay"), KeyStrokes.F11, this::showSpatialDisplayActionListener);
		}
		if (this.environment.getRegionConfig().getDeprecatedRatingCurves().size() < 1) {
			popupMenu.add(Messages.get("TimeSeriesLister.ShowRatingCurve"), KeyStrokes.F12, this::showRatingCurveActionListener);
		}
		showHistoryMenuItem = popupMenu.add(Messages.get("TimeSeriesLister.ShowHistory"), this::showHistory);
		showHistoryMenuItem.setVisible(false);
		addCommentMenuItem = popupMenu.add(Messages.get("TimeSeriesLister.AddComment"), this::addCommentActionListener);
		addCommentMenuItem.setVisible(false);
		popupMenu.add(Messages.get("TimeSeriesLister.CopyTimeSeriesSetXmlToClipboard"), this::copyTimeSeriesSetXmlToClipboardActionListener);
		popupMenu.add(Messages.get("TimeSeriesLister.ExportToCsv"), this::exportToCsvActionListener);

		popupMenu.registerAsContextMenu();

		setLayout(new BorderLayout());
		add(scrollPane, BorderLayout.CENTER);

		table.getTableHeader().setDefaultRenderer(new RowHeaderRenderer(table.getTableHeader().getDefaultRenderer(), model));
		// createColumns must run before loadColumnVisibility and any showHideColumns call, because
		// those index into tableColumns.
		createColumns();
		loadColumnVisibility();
	}

	/**
	 * Restores visible columns from a semicolon-separated id list such as "A;B;C". Ids that the
	 * model does not know are skipped. If the model rejects the set with IllegalArgumentException,
	 * the current visibility is kept.
	 */
	private void loadColumnVisibility() {
		if (userSettingsSubject == null) return;
		String visibleColumnIdTypes = UserSettings.getString(userSettingsSubject, "visibleColumnIds", null);
		if (visibleColumnIdTypes == null) return;
		String[] visibleColumnIds = TextUtils.split(visibleColumnIdTypes, ';');
		try {
			Set<Column> columnSet = new HashSet<Column>();
			for (String id : visibleColumnIds) {
				Column column = model.getColumn(id);
				if (column != null) columnSet.add(column);
			}
			model.setVisibleColumns(columnSet);
		}
		catch (IllegalArgumentException ignore) {
			// keep the current column visibility
		}
	}

	/**
	 * Stores the visible column names joined with ';'. Interval statistic columns get no id and
	 * leave their slot null.
	 */
	private void saveColumnVisibility() {
		if (userSettingsSubject == null) return;
		Column[] columns = model.getVisibleColumns();
		String[] columnIds = new String[columns.length];
		for (int i = 0; i < columnIds.length; i++) {
			Column column = columns[i];
			if (!(column instanceof IntervalStatisticColumn)) columnIds[i] = column.name();
		}
		UserSettings.setString(userSettingsSubject, "visibleColumnIds", TextUtils.join(columnIds, ';'));
	}

	/**
	 * Passes the selection's headers, the view mode and the default period to the open time series
	 * dialog. timeSeriesDialog must be non-null. getTimeSeriesView runs first, so timeSeriesView
	 * is set before its mode is read.
	 */
	private void setSelectionInTimeSeriesDialog(TimeSeriesInfos selection) {
		TimeSeriesDialog pluginPanel = (TimeSeriesDialog) timeSeriesDialog.getPluginPanel();
		try {
			pluginPanel.setSelectedTimeSeriesHeaders(getHeadersFromInfos(selection, getTimeSeriesView()));
		}
		catch (Exception e) {
			throw new RuntimeException(e);
		}
		pluginPanel.setViewMode(timeSeriesView.getViewMode());
		updateDefaultPeriod(pluginPanel, selection);
	}

	/**
	 * In editor mode, each header is replaced by a copy in EDITING_FOR_ALL_TASK_RUNS mode so the
	 * dialog can edit the data. Otherwise the headers are returned as created.
	 */
	private FewsTimeSeriesHeaders getHeadersFromInfos(TimeSeriesInfos selection, TimeSeriesView view) throws DataStoreException {
		FewsTimeSeriesHeaders headers = view.createTimeSeriesHeaders(selection);
		if (!useTSDEditor) return headers;
		headers.size();
		FewsTimeSeriesHeaders result = new FewsTimeSeriesHeaders(headers.size());
		headers.forEach(header->result.add(header.createForReadWriteMode(TimeSeriesReadWriteMode.EDITING_FOR_ALL_TASK_RUNS)));
		return result;
	}

	/**
	 * Maps each selected view column to its model Column. An index beyond the column model's count
	 * leaves a null in that slot.
	 */
	public Column[] getSelectedColumns() {
		int[] selection = table.getSelectedColumns();
		TableColumnModel columnModel = table.getColumnModel();
		Column[] columns = new Column[selection.length];
		for (int i = 0; i < selection.length; i++) {
			int modelIndex = selection[i];
			if (modelIndex < columnModel.getColumnCount()) {
				modelIndex = columnModel.getColumn(modelIndex).getModelIndex();
				columns[i] = model.getColumn(modelIndex);
			}
		}
		return columns;
	}

	/**
	 * Returns the selected rows whose value type matches one of the given types, compared by
	 * reference. For example, rows of types SCALAR, GRID and SCALAR queried for SCALAR give 2
	 * infos. If any selected row has no info, or none match, NONE is returned. The array is
	 * trimmed to the match count.
	 */
	public TimeSeriesInfos getSelectedTimeSeriesInfos(TimeSeriesValueType... valueTypes) {
		int[] rowIndices = table.getSelectedRows();
		if (rowIndices.length == 0) return TimeSeriesInfos.NONE;
		TimeSeriesInfo[] timeSeriesInfos = new TimeSeriesInfo[rowIndices.length];
		int count = 0;
		for (int rowIndex : rowIndices) {
			TimeSeriesInfo timeSeriesInfo = model.getInfo(rowIndex);
			if (timeSeriesInfo == null) return TimeSeriesInfos.NONE;
			if (ObjectArrayUtils.containsReference(valueTypes, timeSeriesInfo.getValueType())) {
				timeSeriesInfos[count++] = timeSeriesInfo;
			}
		}
		if (count == 0) return TimeSeriesInfos.NONE;
		return new TimeSeriesInfos(TimeSeriesInfo.clasz.resizeArray(timeSeriesInfos, count));
	}

	/**
	 * Returns null for -1 (no column). Otherwise it converts the view index to a model index
	 * before the lookup.
	 */
	public Column getColumn(final int columnIndex) {
		if (columnIndex == -1) return null;
		int index = table.convertColumnIndexToModel(columnIndex);
		return model.getColumn(index);
	}

	/**
	 * Must be called again whenever the model's column count changes, as after adding interval
	 * statistic columns.
	 */
	private void createColumns() {
		tableColumns = new TableColumn[model.getColumnCount()];
		for (int i = 0; i < tableColumns.length; i++) {
			tableColumns[i] = new TableColumn(i);
		}
	}

	/**
	 * Replaces the listed infos. The progress and truncation flags are stored before the identity
	 * check, so they update even when the same instance is passed again. Row and column selections
	 * are captured as objects and restored by lookup after the model changes, because row and
	 * column indices shift.
	 */
	public void setTimeSeriesInfos(final TimeSeriesInfos timeSeriesInfos,
								   final TimeSeriesViewMode timeSeriesViewMode,
								   final boolean truncatedForMemoryReasons) {
		loadProgress = 100;
		this.truncatedForMemoryReasons = truncatedForMemoryReasons;
		this.timeSeriesViewMode = timeSeriesViewMode;
		if (model.getTimeSeriesInfos() == timeSeriesInfos) return;
		boolean selectLead = table.getSelectedRow() != -1;
		final TimeSeriesInfos selection = getSelectedTimeSeriesInfos(
			TimeSeriesValueType.SCALAR,
			TimeSeriesValueType.SAMPLE,
			TimeSeriesValueType.LONGITUDINAL_PROFILE);
		Column[] selectedColumns = getSelectedColumns();

		try (AutoOff off = disableEvents.set()) {
			// Changing the model fires selection events. disableEvents keeps them from reaching
			// listeners while the model is in flux.
			model.setTimeSeriesInfos(timeSeriesInfos, environment.isDisplayUnitsUsed(), environment.getSystemTime());
		}

		showHideColumns();
		updateFooter();
		setSelectedColumns(selectedColumns);
		if (!selection.isEmpty()) setSelectedRows(selection);
		// If something was selected before, row 0 and column 0 are selected when the restore found
		// nothing, so a lead selection is always present again.
		if (selectLead) {
			ensureSelection(table.getSelectionModel());
			ensureSelection(table.getColumnModel().getSelectionModel());
		}

		JTableUtils.scrollRowToVisible(table, table.getSelectedRow(), table.getSelectedColumn(), VerticalAlignment.NONE);
		if (timeSeriesView != null) timeSeriesView.setViewMode(timeSeriesViewMode);
	}

	/**
	 * Selects index 0 only when the model has no lead index. Events are suppressed so external
	 * listeners are not triggered.
	 */
	private void ensureSelection(ListSelectionModel selectionModel) {
		if (selectionModel.getLeadSelectionIndex() != -1) return;
		try (AutoOff off = disableEvents.set()) {
			selectionModel.setSelectionInterval(0, 0);
		}
	}

	/**
	 * Re-selects columns by model identity. Columns no longer in the model are skipped.
	 */
	private void setSelectedColumns(Column[] selectedColumns) {
		ListSelectionModel selectionModel = table.getColumnModel().getSelectionModel();
		try (AutoOff off = disableEvents.set()) {
			selectionModel.clearSelection();
			for (Column selected : selectedColumns) {
				int modelIndex = model.indexOf(selected);
				if (modelIndex == -1) continue;
				int viewIndex = table.convertColumnIndexToView(modelIndex);
				selectionModel.addSelectionInterval(viewIndex, viewIndex);
			}
		}
	}

	private void setSelectedRows(TimeSeriesInfos selection) {
		ListSelectionModel selectionModel = table.getSelectionModel();
		try (AutoOff off = disableEvents.set()) {
			selectionModel.clearSelection();
			selection.forEach(info->{
				int index = model.indexOf(info);
				if (index == -1) return;
				selectionModel.addSelectionInterval(index, index);
			});
		}
	}

	/**
	 * Ignores repeated values. A new progress value clears the truncation flag and refreshes the
	 * footer.
	 */
	public void setLoadProgress(final int loadProgress) {
		if (this.loadProgress == loadProgress) return;
		this.loadProgress = loadProgress;
		this.truncatedForMemoryReasons = false;
		updateFooter();
	}

	/**
	 * Writes the footer into the scroll pane's border title: blank when hidden, "Too many rows"
	 * when truncated, otherwise the label followed by the percentage while loading, such as 42%,
	 * or by the visible row count once loading reaches 100.
	 */
	private void updateFooter() {
		if (!footerVisible) {
			SwingUtils.setBorderTitle(scrollPane, "", 6);
		}
		else {
			if (truncatedForMemoryReasons) {
				SwingUtils.setBorderTitle(scrollPane, "Too many rows", 6);
			}
			else {
				String countPercentage = loadProgress < 100 ? loadProgress + "%" : Integer.toString(model.getVisibleTimeSeriesCount());
				String scalarOrSample = samples ? Messages.get("TimeSeriesInfoPanel.Values")
					: Messages.get("TimeSeriesInfoPanel.TimeSeries");
				SwingUtils.setBorderTitle(scrollPane, scalarOrSample + ' ' + countPercentage, 6);
			}
		}
	}

	/**
	 * Removes every table column from last to first, then re-adds the visible ones in model order,
	 * so any column reordering by the user is reset. Setting the header value to null makes
	 * JTable.addColumn take the header from the model's current column name.
	 */
	private void showHideColumns() {
		for (int i = table.getColumnCount() - 1; i >= 0; i--) {
			TableColumn column = table.getColumnModel().getColumn(i);
			table.removeColumn(column);
		}
		// Without showEmptyColumns, columns with no data in the current rows are hidden even when
		// marked visible.
		Column[] visibleColumns = (showEmptyColumns ? model.getVisibleColumns() : model.getNonEmptyVisibleColumns());
		for (int i = 0, count = model.getColumnCount(); i < count; i++) {
			if (containsColumn(visibleColumns, model.getColumn(i))) {
				TableColumn column = tableColumns[i];
				column.setHeaderValue(null);
				table.addColumn(column);
			}
		}
	}

	/**
	 * Location attribute columns are matched with equals and all other columns by reference.
	 */
	private boolean containsColumn(Column[] visibleColumns, Column column) {
		if (column instanceof LocationAttributeColumn) {
			if (!ObjectArrayUtils.contains(visibleColumns, column)) return false;
		}
		else if (!ObjectArrayUtils.containsReference(visibleColumns, column)) return false;
		return true;
	}

	@Override
	public void dispose() {
		if (gridDisplay != null) gridDisplay.dispose();
		if (timeSeriesDialog != null) timeSeriesDialog.dispose();
		if (historyPopup != null) historyPopup.dispose();
		for (int i = 0, size = childWindows.size(); i < size; i++) {
			childWindows.get(i).dispose();
		}
	}

	public void addColumnVisibilityChangeListener(Listener<TimeSeriesInfoTablePanel> listener) {
		this.columnVisibilityChangeListeners.add(listener);
	}

	public long getCalculatedStatistics() {
		return model.getCalculatedStatistics();
	}

	public Period getMaximumPeriod() {
		return model.getMaximumPeriod();
	}

	/**
	 * Switches to sample mode. The sample columns are shown and the column picker is hidden. The
	 * footer counts values, and the history item becomes available.
	 */
	public void makeSampleColumnsVisible() {
		model.makeSampleColumnsVisible();
		selectColumnsMenuItem.setVisible(false);
		samples = true;
		showHistoryMenuItem.setVisible(true);
	}

	/**
	 * Creates the view once, with the display unit setting, the current view mode and a required
	 * sync level of 5. Later mode changes arrive through setTimeSeriesInfos.
	 */
	private TimeSeriesView getTimeSeriesView() throws DataStoreException {
		if (timeSeriesView != null) return timeSeriesView;
		final TimeSeriesView view = environment.createTimeSeriesView();
		view.setDisplayUnitsUsed(environment.isDisplayUnitsUsed());
		view.setViewMode(timeSeriesViewMode);
		view.setRequiredSyncLevel(5);
		timeSeriesView = view;
		return view;
	}

	/**
	 * Adds interval statistic columns to the model. The TableColumns are then recreated for the
	 * new column count. Empty columns are shown, and the time series dialog opens in editor mode.
	 */
	public void makeIntervalStatisticColumnsVisible(Period[] periods, TimeStep timeStep, boolean relative, AttributeDefs locationAttributeDefs) {
		model.makeIntervalStatisticsColumnsVisible(periods, timeStep, relative, locationAttributeDefs);
		createColumns();
		showEmptyColumns = true;
		useTSDEditor = true;
		showHideColumns();
	}

	/**
	 * Selects the rows matching the given headers. It does nothing while disableEvents is set,
	 * which blocks the echo of this panel's own selection events. Headers not in the model are
	 * skipped.
	 */
	public void setSelection(FewsTimeSeriesHeaders headers) {
		if (disableEvents.isSet()) return;
		try (AutoOff off = disableEvents.set()) {
			table.getSelectionModel().clearSelection();
			headers.forEach(header->{
				int index = model.indexOf(header);
				if (index == -1) return;
				table.getSelectionModel().addSelectionInterval(index, index);
			});
		}
	}

	public void addSelectionListener(Listener<TimeSeriesInfos> listener) {
		selectionListeners.add(listener);
	}

	/**
	 * Takes effect at the next updateFooter call; the title is not refreshed here.
	 */
	public void setFooterVisible(boolean footerVisible) {
		this.footerVisible = footerVisible;
	}

	/**
	 * Changes only the model. The table shows the change at the next showHideColumns call.
	 */
	public void setColumnVisible(Column column, boolean visible) {
		model.setColumnVisible(column, visible);
	}

	public int getVisibleColumnCount() {
		return model.getVisibleColumns().length;
	}

	/**
	 * Turns on editing. The edit, delete and add comment items become visible, and the dialog item
	 * is relabelled as the editor, which then opens in table mode.
	 */
	public void makeSampleValuesEditable() {
		useTSDEditor = true;
		editMenuItem.setVisible(true);
		deleteMenuItem.setVisible(true);
		addCommentMenuItem.setVisible(true);
		MnemonicUtils.setTextAndMnemonic(showTSDMenuOption, Messages.get("TimeSeriesLister.ShowEditor"));
	}
}
