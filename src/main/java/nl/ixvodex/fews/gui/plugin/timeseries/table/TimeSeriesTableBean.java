/*
 * A Swing panel that shows time series as table columns, one row per time, with a date/time row
 * header, a corner label and a context menu. The rows are the times of all series plus user-added
 * extra times and, when editing irregular series, one trailing insert row. update() rebuilds the
 * table model, times column model and renderers from timeSeriesArrays, times and extraTimes, and
 * restores the selection and scroll position by time rather than by row index. Edits are tracked
 * in changedTimeSeriesArrays and originalChangedTimeSeriesArrays, which are shared with both
 * models and the context menu. Column selection is reported to the registered listeners, and
 * colours, captions and precision come from them. One of the init methods taking TimeSeriesArrays
 * must run before update, the value accessors or the selection handlers are used.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.table;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.DefaultCellEditor;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.AbstractBorder;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import nl.ixvodex.fews.gui.plugin.timeseries.TimeSeriesModifierUtils;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.swing.JTablePlus;
import nl.ixvodex.util.swing.SwingUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

/**
 * Registered TableListeners supply per-series colour, caption and precision, and receive selection
 * changes.
 */
public class TimeSeriesTableBean extends JPanel implements TimeSeriesDisplayTableBean {

	// internal
	private static String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
	/**
	 * Set by init with both ends rounded to whole seconds; it bounds the time placed in the insert
	 * row.
	 */
	private Period validPeriod = null;
	private TimeSeriesArrays timeSeriesArrays = null;
	/**
	 * The header renderer sets these four fields for a column just before that column's header is
	 * painted, and tableHeaderTextRenderer reads them back. All columns share them, so they always
	 * hold the values of the last rendered header.
	 */
	private Color currentColumnHeaderColor = null;
	private String currentColumnHeaderCaption = null;
	private int currentColumnIndex;
	private Font currentColumnHeaderFont = null;
	/**
	 * Captured from the default header renderer on its first call, before that renderer's border
	 * is replaced, so the custom border can still paint the standard look underneath.
	 */
	private Border originalColumnHeaderBorder = null;
	private String cornerText = "date/time";
	private TimeSeriesTableModel timeSeriesTableModel = null;
	private JScrollPane tableScrollPane = new JScrollPane();


	// gui
	private JTablePlus table = null;
	private JLabel cornerLabel = new JLabel();

	// listeners
	private final TableListeners listeners = new TableListeners();

	// table content
	private long[] times = null;
	/**
	 * Boxed Long times that become rows although no series has a value there; update drops those
	 * that the data has since acquired.
	 */
	private ArrayList extraTimes = new ArrayList();
	/**
	 * Handed to DateTableRenderer on each update.
	 */
	private long time0; // time0 used for numbering
	private DateFormat dateFormat = new SimpleDateFormat("dd - MMM - yyyy HH:mm");
	/**
	 * Also decides whether extra times and the insert row appear, and is the answer of
	 * isSeriesEditable when no editableSeries is set.
	 */
	private boolean editingEnabled = false;
	private boolean removeExistingTimesEnabled = false;
	private boolean datumLocal = true;
	private static final int COLUMN_WIDTH = 90;

	// row header
	private JTable timesColumn;

	//context menu
	private TimeSeriesTableBeanContextMenu contextMenu = null;

	// changes
	private TimeSeriesArrays changedTimeSeriesArrays = null;
	private TimeSeriesArrays originalChangedTimeSeriesArrays = null;
	/**
	 * When null, every series is editable exactly when editingEnabled is true.
	 */
	private TimeSeriesArrays editableSeries = null; //series that can be edited


	// action listeners
	private boolean keepEditsOnUpdate = false;
    /**
     * The set of rows may have changed, so the whole table is rebuilt, not just repainted.
     */
    private ActionListener timesChangedActionListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            update();
            repaint();
        }
    };
	/**
	 * Only cell contents changed, so the existing rows and columns stay valid.
	 */
	private ActionListener valuesChangedActionListener = new ActionListener() {
		public void actionPerformed(final ActionEvent e) {
			repaint();
		}
	};


	// graphics and event handlers
	private Border tableHeaderTextRenderer = new AbstractBorder() {
		// Layout from the top: an optional 10 px colour band with the column letter drawn in white
		// just above its lower edge, then the caption baseline 12 px lower. Each '\n' starts a new
		// line one max-char height lower. Each '\r' starts a section and draws a light-grey rule 5
		// px below the previous section's last baseline.
		public void paintBorder(final Component c, final Graphics g, int x, int y, final int width, final int height) {
			SwingUtils.setDefaultTextRenderingHints(g);

			Insets borderInsets;
			// Without a captured border, 3 px horizontal padding is used; with one, its insets
			// apply but are widened to at least 3 px on each side.
			if (originalColumnHeaderBorder == null) {
				borderInsets = new Insets(0, 3, 0, 3);
			}
			else {
				originalColumnHeaderBorder.paintBorder(c, g, x, y, width, height);
				borderInsets = originalColumnHeaderBorder.getBorderInsets(c);
				borderInsets = new Insets(borderInsets.top, Math.max(3, borderInsets.left), borderInsets.bottom, Math.max(3, borderInsets.right));
			}
			final int lineLeft = x + borderInsets.left;
			final int lineRight = x + width - borderInsets.right;

			// clip
			final Shape oldClip = g.getClip();
			final Rectangle bounds = new Rectangle(
				x + borderInsets.left,
				y + borderInsets.top,
				width - borderInsets.left - borderInsets.right,
				height - borderInsets.top - borderInsets.bottom
			);
			// Drawing is limited to the area inside the insets, intersected with the clip already
			// in place.
			g.setClip(bounds.intersection(oldClip.getBounds()));
			y += borderInsets.top;

			// draw color block header if needed
			final Color oldColor = g.getColor();
			if (currentColumnHeaderColor != null) {
				g.setColor(currentColumnHeaderColor);
				for (int i = 0; i < 10; i++) {
					g.drawLine(lineLeft, y + i, lineRight, y + i);
				}
				g.setColor(Color.WHITE);
				y += 10;
				// The letter is placed about half the header width to the right of the left inset,
				// moved 6 px left to roughly centre it.
				g.drawString(getAlphabeticColumnId(currentColumnIndex), (int)(lineLeft + 0.5 * width - 6), y - 1);
			}

			//draw the caption and lines (if needed)
			y += 12;
			// Bold when the series is selected; see headerRenderer.
			g.setFont(currentColumnHeaderFont);

			if (currentColumnHeaderCaption != null) {
				final String[] segments = TextUtils.split(currentColumnHeaderCaption, '\r');
				for (int i = 0; i < segments.length; i++) {
					final String[] lines = TextUtils.split(segments[i], '\n');
					for (int j = 0; j < lines.length; j++) {
						// The first line of the first section stays on the starting baseline;
						// every later line moves down.
						if (j > 0 || i > 0) y += g.getFontMetrics().getMaxCharBounds(g).getHeight();
						final String line = lines[j];
						g.setColor(Color.BLACK);
						g.drawString(line, x + borderInsets.left, y);
					}
					if (i < segments.length - 1) {
						y += 5;
						g.setColor(Color.LIGHT_GRAY);
						g.drawLine(lineLeft, y, lineRight, y);
					}
				}
			}
			// Colour and clip are restored because the Graphics object is shared with the rest of
			// the header painting.
			g.setColor(oldColor);
			g.setClip(oldClip);
		}
	};

	/**
	 * Maps 0 to 25 to "A".."Z" and 26 to 51 to "a".."z", so index 27 gives "b". Negative or larger
	 * indices give an empty string and draw no letter.
	 */
	private String getAlphabeticColumnId(final int columnIndex) {
		if (columnIndex >= 0 && columnIndex < ALPHABET.length()) {
			return String.valueOf(ALPHABET.charAt(columnIndex));
		}
		return "";
	}

	/**
	 * Uses the header's default renderer component but blanks its text and swaps in
	 * tableHeaderTextRenderer, which draws the caption itself. Any other component type is
	 * returned unchanged.
	 */
	private TableCellRenderer headerRenderer = new TableCellRenderer() {
		public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean hasFocus, final boolean isSelected, final int row, final int col) {
			// The model index selects the series, so captions stay with their series when columns
			// are moved.
			final int seriesIndex = table.getColumnModel().getColumn(col).getModelIndex();

			final TableCellRenderer defaultRenderer = table.getTableHeader().getDefaultRenderer();
			final Component component = defaultRenderer.getTableCellRendererComponent(table, value, hasFocus, isSelected, row, col);
			if (!(component instanceof DefaultTableCellRenderer)) return component;
			final TimeSeriesArray array = timeSeriesArrays.get(seriesIndex);

			final DefaultTableCellRenderer defaultTableCellRenderer = (DefaultTableCellRenderer)component;
			// After the first call the border is the custom one, so the null check keeps the
			// original border from being overwritten by it.
			if (originalColumnHeaderBorder == null) originalColumnHeaderBorder = defaultTableCellRenderer.getBorder();
			currentColumnHeaderColor = listeners.fireGetColumnHeaderColor(array);
			currentColumnHeaderFont = defaultTableCellRenderer.getFont();
			// Series in the current selection get a bold caption.
			if (TimeSeriesModifierUtils.containsArray(selectedSeries, array)) currentColumnHeaderFont = currentColumnHeaderFont.deriveFont(Font.BOLD);
			currentColumnHeaderCaption = listeners.fireGetColumnCaption(array);
			currentColumnIndex = seriesIndex;

			// calculate preferred column height
			final Graphics graphics = table.getGraphics();
			final FontMetrics fontMetrics = graphics.getFontMetrics(currentColumnHeaderFont);
			final double rowHeight = fontMetrics.getMaxCharBounds(graphics).getHeight();
			graphics.dispose();
			// Only the height is computed; the preferred width is a fixed 1000, while the actual
			// column widths come from the column model.
			final double headerHeight = getHeight(rowHeight, currentColumnHeaderCaption, currentColumnHeaderColor != null);
			defaultTableCellRenderer.setPreferredSize(new Dimension(1000, (int)headerHeight));

			// The text is cleared so the label paints nothing of its own; the caption comes from
			// the border.
			defaultTableCellRenderer.setText("");
			defaultTableCellRenderer.setBorder(tableHeaderTextRenderer);
			return component;
		}
	};


	/**
	 * Handles column selection
	 **/
	private MouseAdapter tableHeaderMouseListener = new MouseAdapter() {
		// The press position, so that mouseReleased can tell a click from a drag.
		int mousePressedX = 0, mousePressedY = 0;

		public void mousePressed(final MouseEvent e) {
			mousePressedX = e.getX();
			mousePressedY = e.getY();
		}

		public void mouseReleased(final MouseEvent e) {
			if (SwingUtilities.isRightMouseButton(e)) return;

			final int dx = mousePressedX - e.getX();
			final int dy = mousePressedY - e.getY();
			// A release more than 2 px from the press, for example dx 2 and dy 1 giving 5 > 4,
			// counts as a drag such as a column resize or move and leaves the selection alone.
			final boolean moved = dx * dx + dy * dy > 4;
			if (moved) return;

			final TableColumnModel columnModel = table.getColumnModel();
			final int column = columnModel.getColumnIndexAtX(e.getX());

			final ListSelectionModel columnSelectionModel = table.getColumnModel().getSelectionModel();
			// A plain click toggles the column as the sole selection. With Shift or Ctrl held, the
			// click toggles only this column and leaves the others selected.
			if (!e.isShiftDown() && !e.isControlDown()) {
				if (columnSelectionModel.isSelectedIndex(column)) {
					// remove selection if only one selected
					columnSelectionModel.removeSelectionInterval(column, column);
				}
				else {
					// new selection for one column only
					columnSelectionModel.setSelectionInterval(column, column);
				}
			}
			else {
				if (columnSelectionModel.isSelectedIndex(column)) {
					// deselect a column
					columnSelectionModel.removeSelectionInterval(column, column);
				}
				else {
					// add a column to selection
					columnSelectionModel.addSelectionInterval(column, column);
				}
			}
		}

		public void mouseClicked(final MouseEvent e) {
			// A right click opens the context menu at the header; any other click gives the table
			// the keyboard focus.
			if (SwingUtilities.isRightMouseButton(e)) {
				getContextMenu().show(table.getTableHeader(), e.getX(), e.getY());
			}
			else {
				table.requestFocus();
			}
		}
	};

	/**
	 * Handles select all on corner label click.
	 **/
	private MouseAdapter cornerMouseListener = new MouseAdapter() {
		// A left click selects every cell. A right click opens the context menu at the corner
		// label.
		public void mouseClicked(final MouseEvent e) {
			if (SwingUtilities.isRightMouseButton(e)) {
				getContextMenu().show(cornerLabel, e.getX(), e.getY());
			}
			else {
				table.selectAll();
				table.requestFocus();
			}
		}
	};

	private MouseAdapter tableMouseListener = new MouseAdapter() {
		public void mouseReleased(final MouseEvent e) {
			// cells selected with the mouse: the period of their rows
			if (SwingUtilities.isRightMouseButton(e) || selectedPeriodListener == null || times == null) return;
			// getSelectedRows returns ascending indices, so the first and last entries span the
			// period. A selection that reaches a row beyond times is ignored.
			final int[] rows = table.getSelectedRows();
			if (rows.length == 0 || rows[rows.length - 1] >= times.length) return;
			final Period period = new Period(times[rows[0]], times[rows[rows.length - 1]]);
			// told after the column selection of the same press has been handled
			EventQueue.invokeLater(() -> selectedPeriodListener.accept(period));
		}

		public void mouseClicked(final MouseEvent e) {
			// Only right clicks are handled here; the event is consumed so other handlers don't
			// act on it too.
			if (!SwingUtilities.isRightMouseButton(e)) return;

			getContextMenu().show(table, e.getX(), e.getY());
			e.consume();
		}
	};

	private MouseAdapter timesColumnMouseListener = new MouseAdapter() {
		public void mouseClicked(final MouseEvent e) {
			if (!SwingUtilities.isRightMouseButton(e)) return;

			getContextMenu().show(timesColumn, e.getX(), e.getY());
			e.consume();
		}
	};

	/** Prevents focus on the times column. */
	private FocusListener timesColumnFocusListener = new FocusListener() {
		// Focus is sent back to the main table unless a time cell is being edited.
		public void focusGained(final FocusEvent e) {
			if (timesColumn.isEditing()) return;
			table.requestFocus();
		}

		public void focusLost(final FocusEvent e) {
		}
	};

	private ListSelectionListener tableSelectionListener = new ListSelectionListener() {
		public void valueChanged(final ListSelectionEvent e) {
			// getSelectedRow and getSelectedColumn return the lowest selected index, so the menu
			// is placed at the bottom-right corner of that cell.
			final Rectangle cellRect = table.getCellRect(table.getSelectedRow(), table.getSelectedColumn(), true);
			getContextMenu().setPopupLocation(cellRect.x + cellRect.width, cellRect.y + cellRect.height);
		}
	};

	/**
	 * Null means no one is told about mouse selections.
	 */
	private java.util.function.Consumer<Period> selectedPeriodListener = null;

	/**
	 * Told the period of the selected rows each time cells are selected with the mouse.
	 */
	public void setSelectedPeriodListener(final java.util.function.Consumer<Period> selectedPeriodListener) {
		// Passing null stops the notifications.
		this.selectedPeriodListener = selectedPeriodListener;
	}

	// selecting can be done via column header and (column) table
	private TableColumnModelListener columnSelectionListener = new TableColumnModelListener() {
		public void columnAdded(final TableColumnModelEvent e) {}

		public void columnRemoved(final TableColumnModelEvent e) {}

		public void columnMoved(final TableColumnModelEvent e) {}

		public void columnMarginChanged(final ChangeEvent e) {}

		// Updates selectedSeries and notifies the listeners only for user-driven changes: update
		// and setSelection detach this listener while they change the column selection. Adjusting
		// events are skipped until the gesture ends.
		public void columnSelectionChanged(final ListSelectionEvent e) {
			if (e.getValueIsAdjusting()) return;
			final int[] selectedColumns = table.getSelectedColumns();
			assert EventQueue.isDispatchThread();

			final TimeSeriesArray[] arrays = new TimeSeriesArray[selectedColumns.length];
			final TableColumnModel columnModel = table.getColumnModel();
			for (int i = 0; i < selectedColumns.length; i++) {
					final TableColumn column = columnModel.getColumn(selectedColumns[i]);
					// View column indices are converted to series through each column's model
					// index.
					arrays[i] = timeSeriesArrays.get(column.getModelIndex());
			}
			final TimeSeriesArrays selection = new TimeSeriesArrays(arrays);
			// No event is fired when TimeSeriesModifierUtils reports the selection unchanged.
			if (TimeSeriesModifierUtils.areArraysSame(selectedSeries, selection)) return;

			selectedSeries = selection;
			listeners.fireSelectionChanged(selectedSeries);
		}
	};

	private TimesColumnModel timesColumnModel = null;
	/**
	 * These three flags are passed to the context menu only when it is created; later changes to
	 * them don't reach an existing menu. setValueEditingEnabled does also apply its flag to the
	 * table directly.
	 */
	private boolean valueEditingEnabled = true;
	private boolean commentEditingEnabled = true;
	private boolean labelEditingEnabled = true;
	/**
	 * Limits which times isSeriesEditable(array, time) accepts; ANY_TIME leaves every time open.
	 */
	private Period editablePeriod = Period.ANY_TIME;
	/**
	 * Null until the first selection, and null again when setSelection(null) is called.
	 */
	private TimeSeriesArrays selectedSeries;


	//	methods

	public TimeSeriesTableBean(final long time0) {
		// Builds the widgets only; there is no data until init(TimeSeriesArrays) is called.
		this.time0 = time0;
		init();
	}

	/**
	 * The date format and corner text given here are used by update and by the context menu.
	 */
	public TimeSeriesTableBean(final long time0, final DateFormat dateFormat, final String cornerText) {
		this.time0 = time0;
		this.dateFormat = dateFormat;
		this.cornerText = cornerText;
		init();
	}

	/**
	 * Takes effect at the next update, which is when DateTableRenderer receives time0.
	 */
	public void setTime0(long time0) {
		this.time0 = time0;
	}

	@Override
	public void initContextMenu() {
		// Called lazily through getContextMenu. It captures the current flags, the change
		// containers and the times arrays, and update later gives it newer times via
		// initTimeSeriesArrays.
		contextMenu = new TimeSeriesTableBeanContextMenu();
		contextMenu.init(table, table, timesColumn, cornerText, dateFormat, timesChangedActionListener, valuesChangedActionListener, listeners, editingEnabled, commentEditingEnabled, valueEditingEnabled, labelEditingEnabled);
		contextMenu.initTimeSeriesArrays(timeSeriesArrays, changedTimeSeriesArrays, originalChangedTimeSeriesArrays, times, extraTimes, validPeriod);
	}

	private void init() {
		// A header subclass whose tooltip is the caption of the series under the mouse.
		table = new JTablePlus() {
			protected JTableHeader createDefaultTableHeader() {
				return new JTableHeader(columnModel) {
					public String getToolTipText(final MouseEvent e) {
						return getHeaderToolTipText(e);
					}
				};
			}
		};

		// Table
		table.getTableHeader().addMouseListener(tableHeaderMouseListener);
		table.addMouseListener(tableMouseListener);
		// The table is placed in the viewport and the times table becomes the row header, so both
		// scroll vertically together.
		tableScrollPane.getViewport().add(table, null);
		super.setLayout(new BorderLayout());
		super.add(tableScrollPane, BorderLayout.CENTER);
		table.getSelectionModel().addListSelectionListener(tableSelectionListener);
		// Registered on both the row and the column selection models, so the popup position
		// follows either kind of change.
		table.getColumnModel().getSelectionModel().addListSelectionListener(tableSelectionListener);
		table.getColumnModel().addColumnModelListener(columnSelectionListener);
		table.setRowSelectionAllowed(true);
		table.setColumnSelectionAllowed(true);
		table.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		// Columns keep their fixed width and the pane scrolls horizontally instead of squeezing
		// them.
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		table.requestFocus();

		// times column
		timesColumn = new JTablePlus();
		timesColumn.setAutoscrolls(false);
		timesColumn.addFocusListener(timesColumnFocusListener);
		timesColumn.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		// Sharing the row selection model keeps the times column and the table selecting the same
		// rows.
		timesColumn.setSelectionModel(table.getSelectionModel());
		timesColumn.addMouseListener(timesColumnMouseListener);
		tableScrollPane.setRowHeaderView(timesColumn);

		// corner
		cornerLabel.setBorder(new EtchedBorder());
		cornerLabel.addMouseListener(cornerMouseListener);
		tableScrollPane.setCorner(JScrollPane.UPPER_LEFT_CORNER, cornerLabel);
	}


	/**
	 * The valid period is the arrays' own period.
	 */
	public void init(final TimeSeriesArrays timeSeriesArrays) {
		init(timeSeriesArrays, timeSeriesArrays.getPeriod());
	}
	/**
	 * Coverages are rejected. When keepEditsOnUpdate is set, pending edits are carried onto the
	 * new data; otherwise they are discarded.
	 */
	public void init(final TimeSeriesArrays timeSeriesArrays, final Period validPeriod) {

		if (timeSeriesArrays == null) throw new NullPointerException("argument timeSeriesArrays");
		if (validPeriod == null) throw new IllegalArgumentException("validPeriod == null");
		if (timeSeriesArrays.containsCoverages()) {
			throw new IllegalArgumentException("argument timeSeriesArrays should only contain TimeSeriesFloatArrays");
		}

		this.validPeriod = new Period(
			DateUtils.roundTimeToWholeSeconds(validPeriod.getStartTime()),
			DateUtils.roundTimeToWholeSeconds(validPeriod.getEndTime())
		);

		//merge new timeseries with changed timeseries
		if (keepEditsOnUpdate && changedTimeSeriesArrays != null) {
			// For each edited series that is also in the new data as a different object: its
			// changed period is taken against its stored original, the original is reset to the
			// new data, the edited values in that period are written over the new array, and the
			// new array takes the edited entry's place. Edits therefore survive a reload only
			// within their changed period.
			final int n = changedTimeSeriesArrays.size();
			for (int i = 0; i < n; i++) {
				final TimeSeriesArray changedTimeSeriesArray = changedTimeSeriesArrays.get(i);
				final TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(changedTimeSeriesArray.getHeader());
				// A series that is missing from the new data, or is the same instance, keeps its
				// entry as it is.
				if (timeSeriesArray == null || timeSeriesArray == changedTimeSeriesArray) continue;

				final TimeSeriesArray originalArray = originalChangedTimeSeriesArrays.get(changedTimeSeriesArray.getHeader());
				final Period changedPeriod = changedTimeSeriesArray.getChangedPeriod(originalArray);
				originalArray.clear();
				originalArray.putAll(timeSeriesArray);
				timeSeriesArray.put(changedTimeSeriesArray, changedPeriod);
				changedTimeSeriesArrays.set(i, timeSeriesArray);
			}
		}
		else {
			forgetChanges();
		}

		// init/update
		this.timeSeriesArrays = timeSeriesArrays;
		// The containers are created only once and reused afterwards, because the models and the
		// context menu hold references to them.
		if (originalChangedTimeSeriesArrays == null) {
			originalChangedTimeSeriesArrays = new TimeSeriesArrays(timeSeriesArrays.getHeaderClass(), 0);
			changedTimeSeriesArrays = new TimeSeriesArrays(timeSeriesArrays.getHeaderClass(), 0);
		}
		update();
	}

	public boolean isEditingEnabled() { return editingEnabled; }

	@Override
	public void setEditingEnabled(final boolean editingEnabled) {
		// The menu is told only when the value actually changes; getContextMenu creates the menu
		// if it doesn't exist yet.
		final boolean oldValue = this.editingEnabled;
		this.editingEnabled = editingEnabled;
		if (oldValue != this.editingEnabled) {
			// update the editing context menu items if needed
			setContextMenuEditingEnabled(editingEnabled);
		}
	}

	@Override
	public void setRemoveExistingTimesEnabled(boolean removeExistingTimesEnabled) {
		this.removeExistingTimesEnabled = removeExistingTimesEnabled;
		// Forwarded at once, which also creates the context menu if needed.
		getContextMenu().setRemoveExistingTimesEnabled(this.removeExistingTimesEnabled);
	}

	private void setContextMenuEditingEnabled(final boolean editingEnabled) {
		getContextMenu().setEditingEnabled(editingEnabled);
	}

	public boolean isKeepEditsOnUpdate() {
		return keepEditsOnUpdate;
	}

	public void setKeepEditsOnUpdate(boolean keepEditsOnUpdate) {
		this.keepEditsOnUpdate = keepEditsOnUpdate;
	}

	@Override
	public void setCommentEditingEnabled(boolean commentEditingEnabled) {
		this.commentEditingEnabled = commentEditingEnabled;
	}

	@Override
	public void setLabelEditingEnabled(boolean labelEditingEnabled) {
		this.labelEditingEnabled = labelEditingEnabled;
	}

	@Override
	public void setValueEditingEnabled(boolean valueEditingEnabled) {
		this.valueEditingEnabled = valueEditingEnabled;
		// Unlike the comment and label flags, this one also reaches the table immediately.
		table.setCellEditingEnabled(valueEditingEnabled);
	}

	/**
	 * Runs on the event thread with repaint suppressed. It remembers the selection and scroll
	 * position as times, rebuilds the rows and both models, then looks those times up again in the
	 * new rows.
	 */
	public void update() {
		assert EventQueue.isDispatchThread();
		setIgnoreRepaint(true);

		// remember last selection
		int minRow = this.table.getSelectionModel().getMinSelectionIndex();
		int maxRow = this.table.getSelectionModel().getMaxSelectionIndex();
		// The selection is stored as times because rows may be inserted or removed. Long.MIN_VALUE
		// marks no selection.
		final long minTime = times != null && minRow != -1 && minRow < times.length ? times[minRow] : Long.MIN_VALUE;
		final long maxTime = times != null && maxRow != -1 && maxRow < times.length ? times[maxRow] : Long.MIN_VALUE;

		// remember last vertical scrollbar position
		final Rectangle visibleRect = this.table.getVisibleRect();
		final int rowHeight = table.getRowHeight();
		// First fully visible row: with row height 16 and a visible top of 40, 40 / 16 = 2 and the
		// remainder 8 shows that row 2 is cut, so row 3 is used.
		int firstVisibleRow = visibleRect.y / rowHeight;
		if (visibleRect.y % rowHeight != 0) firstVisibleRow++;

		int y = visibleRect.y + visibleRect.height;
		int lastVisibleRow = y / rowHeight;
		// Last visible row: a bottom edge of 200 gives row 12, which is partly visible. A bottom
		// edge of exactly 192 lies on the border of row 12, so row 11 is used.
		if (y % rowHeight == 0 && lastVisibleRow > 0) lastVisibleRow--;
		final long firstSelectedTime = times != null && firstVisibleRow < times.length ? times[firstVisibleRow] : Long.MIN_VALUE;
		final long lastSelectedTime = times != null && lastVisibleRow < times.length ? times[lastVisibleRow] : Long.MIN_VALUE;

		// remember last horizontal scrollbar position
		final int firstVisibleColumn = this.table.columnAtPoint(visibleRect.getLocation());

		// get and store last new time and insert row
		final boolean containsExtraTimes = editingEnabled && this.timeSeriesArrays.containsIrregularTimeStep();
		// Treated as sorted by the binary searches below.
		this.times = this.timeSeriesArrays.toAllTimesArray();
		final long lastNewTime = timesColumnModel == null ? Long.MIN_VALUE : timesColumnModel.getLastNewTime();
		if (containsExtraTimes) {
			final ArrayList list = new ArrayList(1);
			final int n = extraTimes.size();
			for (int i = 0; i < n; i++) {
				final Long extraTime = (Long)extraTimes.get(i);
				// Extra times that the data now contains are dropped, so they don't appear twice.
				if (Arrays.binarySearch(times, extraTime.longValue()) >= 0) {
					list.add(extraTime);
				}
			}
			extraTimes.removeAll(list);
		}

		// A new time typed into the times column that is neither in the data nor already an extra
		// time replaces the extra time it was typed over, or is added when the old time was not an
		// extra time.
		if (containsExtraTimes &&
			lastNewTime != Long.MIN_VALUE &&
			Arrays.binarySearch(times, lastNewTime) < 0 &&
			!extraTimes.contains(new Long(lastNewTime))
			) {
			// replace the old extra time by the new one, or add the new one
			 final int index = extraTimes.indexOf(new Long(timesColumnModel.getLastOldTime()));
			if (index == -1) {
				extraTimes.add(lastNewTime);
			}
			else {
				extraTimes.set(index, lastNewTime);
			}
		}

		if (extraTimes.size() > 0) {
			final Long[] array = (Long[])extraTimes.toArray(new Long[extraTimes.size()]);
			// The extra times are merged in and the result is sorted again, so row order is
			// chronological.
			times = LongArrayUtils.join(times, LongArrayUtils.unbox(array));
			Arrays.sort(times);
		}

		// add insert row
		final boolean containsInsertRow = containsExtraTimes &&
			(times.length == 0 || times[times.length - 1] < validPeriod.getEndTime());
		// The insert time continues the last step. For rows t, t+1h, t+3h the insert time is t+3h
		// + 2h = t+5h. With no rows it is the valid start, and with one row it is that time plus
		// one hour. In every case it is capped at the valid end.
		if (containsInsertRow) {
			times = LongArrayUtils.resize(times, times.length + 1);
			final long insertTime;
			if (times.length == 1) insertTime = validPeriod.getStartTime();
			else if (times.length == 2) insertTime = times[0] + 3600000L;
			else insertTime = times[times.length - 2] + times[times.length - 2] - times[times.length - 3];
			times[times.length - 1] = Math.min(insertTime, validPeriod.getEndTime());
		}

		// create number formats (precision)
		final NumberFormat[] numberFormats;
		numberFormats = new NumberFormat[timeSeriesArrays.size()];
		final int n = timeSeriesArrays.size();
		for (int i = 0; i < n; i++) {
			// By default at least 3 and at most 5 fraction digits are shown. A listener precision
			// fixes both limits, so precision 1 shows 2.345 as "2.3".
			final DecimalFormat decimalFormat = new DecimalFormat("0.000##");
			numberFormats[i] = decimalFormat;
			final TimeSeriesArray array = timeSeriesArrays.get(i);
			final Integer precision = listeners.fireGetPrecision(array);
			if (precision != null) {
				decimalFormat.setMinimumFractionDigits(precision.intValue());
				decimalFormat.setMaximumFractionDigits(precision.intValue());
			}
		}

		// Detached while the model is replaced, so that resetting the columns does not fire
		// selection events; it is reattached at the end of update.
		table.getColumnModel().removeColumnModelListener(columnSelectionListener);
		// init table model
		timeSeriesTableModel = new TimeSeriesTableModel(this.timeSeriesArrays, listeners, originalChangedTimeSeriesArrays, changedTimeSeriesArrays, numberFormats, times, timesChangedActionListener);
		timeSeriesTableModel.setDatumLocal(datumLocal);
		table.setModel(timeSeriesTableModel);

		// init times column model
		timesColumnModel = new TimesColumnModel(this.timeSeriesArrays, originalChangedTimeSeriesArrays, changedTimeSeriesArrays, times, validPeriod, dateFormat, listeners, timesChangedActionListener);
		timesColumn.setModel(timesColumnModel);

		// init corner label
		cornerLabel.setText(this.cornerText);

		// init cell editors and column widths
		final JTextField editorTextField = new JTextField();
		editorTextField.setFont(table.getFont());
		editorTextField.setHorizontalAlignment(SwingConstants.TRAILING);
		editorTextField.setBorder(new LineBorder(Color.black));
		SwingUtils.fixDecimalKey(editorTextField);
		SwingUtils.fixDecimalKey(table);

		final DefaultCellEditor editor = new DefaultCellEditor(editorTextField);
    	ArrayList<Integer> selectedColumns = null;
		// Column i is bound to series i, and the columns of the current selectedSeries are
		// collected for reselection.
		for (int i = 0; i < table.getColumnCount(); i++) {
			final TableColumn column = table.getColumnModel().getColumn(i);
			column.setWidth(COLUMN_WIDTH);
			column.setHeaderRenderer(headerRenderer);
			final TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(i);
			FloatTableRenderer renderer = new FloatTableRenderer(times, timeSeriesArray);
			column.setCellRenderer(renderer);
			column.setCellEditor(editor);
			column.setModelIndex(i);
			if (TimeSeriesModifierUtils.containsArray(selectedSeries, timeSeriesArray)) {
				if (selectedColumns == null) selectedColumns = new ArrayList<>();
				selectedColumns.add(i);
			}
		}

		// init times column
		DateTableRenderer timeCellRenderer = new DateTableRenderer(time0, dateFormat, validPeriod, timesColumnModel, times, containsInsertRow, table.getSelectionModel());

		// The times table has a single column; its width comes from the renderer.
		TableColumn timeColumn = timesColumn.getColumnModel().getColumn(0);
		timeColumn.setCellRenderer(timeCellRenderer);
		final Dimension d = timesColumn.getPreferredScrollableViewportSize();
		d.width = timeCellRenderer.getWidth();
		timesColumn.setPreferredScrollableViewportSize(d);
		// Equal row heights keep the times column aligned with the value rows.
		timesColumn.setRowHeight(table.getRowHeight());

		// The menu receives the rebuilt times and the current extraTimes list.
		getContextMenu().initTimeSeriesArrays(timeSeriesArrays, changedTimeSeriesArrays, originalChangedTimeSeriesArrays, times, extraTimes, validPeriod);

		// reselect selection intervals
		minRow = LongArrayUtils.binarySearchClosest(times, minTime);
		// If only one end of the old selection can be found, it is used for both ends.
		maxRow = LongArrayUtils.binarySearchClosest(times, maxTime);
		if (minRow == -1 && maxRow != -1) minRow = maxRow;
		if (maxRow == -1 && minRow != -1) maxRow = minRow;
		if (minRow != -1 && maxRow != -1)
			this.table.getSelectionModel().setSelectionInterval(minRow, maxRow);
        // The column selection is restored as one interval from the first to the last matching
        // column. The listener is still detached, so no selection event fires.
        if (selectedColumns != null)
		    this.table.getColumnModel().getSelectionModel().setSelectionInterval(selectedColumns.get(0), selectedColumns.get(selectedColumns.size() - 1));

    	// reposition scrollpane
		this.tableScrollPane.getViewport().setScrollMode(JViewport.SIMPLE_SCROLL_MODE);

		// The view scrolls to the old first visible row and then to the old last one, in the
		// column that was leftmost before.
		firstVisibleRow = LongArrayUtils.binarySearchClosest(times, firstSelectedTime);
		if (firstVisibleRow != -1 && firstVisibleColumn != -1) {
			final Rectangle rect = table.getCellRect(firstVisibleRow, firstVisibleColumn, true);
			table.scrollRectToVisible(rect);
		}

		lastVisibleRow = LongArrayUtils.binarySearchClosest(times, lastSelectedTime);
		if (lastVisibleRow != -1 && firstVisibleColumn != -1) {
			final Rectangle rect = table.getCellRect(lastVisibleRow, firstVisibleColumn, true);
			table.scrollRectToVisible(rect);
		}

		this.tableScrollPane.getViewport().setScrollMode(JViewport.BLIT_SCROLL_MODE);

		setIgnoreRepaint(false);
		table.getColumnModel().addColumnModelListener(columnSelectionListener);
	}

	/**
	 * For caption "a\nb\rc" with a colour band and row height 15: 2 sections, 1 + 2 = 3 lines, so
	 * 10 + 45 + 2 * 5 = 65 px.
	 */
	private static double getHeight(final double rowHeight, final String caption, final boolean hasColor) {
		int colorHeight = hasColor ? 10 : 0;
		final int sectionCount = TextUtils.countChar(caption, '\r') + 1;
		final int lineCount = TextUtils.countChar(caption, '\n') + sectionCount;
		return colorHeight + lineCount * rowHeight + sectionCount * 5;
	}

	@Override
	public TimeSeriesArrays getChangedTimeSeriesArrays() {
		assert EventQueue.isDispatchThread();
		// Returns a new TimeSeriesArrays built from the contents rather than the container the
		// models share.
		return new TimeSeriesArrays(changedTimeSeriesArrays.toArray());
	}

	@Override
	public TimeSeriesArrays getOriginalChangedTimeSeriesArrays() {
		assert EventQueue.isDispatchThread();
		return new TimeSeriesArrays(originalChangedTimeSeriesArrays.toArray());
	}


	@Override
	public void updateTimeSeriesArrays(final TimeSeriesArrays timeSeriesArrays, final Period validPeriod) {
		assert EventQueue.isDispatchThread();
		// Same as init, so edits survive only when keepEditsOnUpdate is set.
		init(timeSeriesArrays, validPeriod);
	}

	public void addListener(final TimeSeriesTableBeanListener listener) {
		listeners.add(listener);
	}

	public void removeListener(final TimeSeriesTableBeanListener listener) {
		listeners.remove(listener);
	}

	@Override
	public boolean isEditing() {
		return table.isEditing();
	}

	@Override
	public boolean stopCellEditing() {
		return table.getCellEditor().stopCellEditing();
	}

	public DateFormat getDateFormat() {
		return dateFormat;
	}

	public void setDateFormat(final DateFormat dateFormat) {
		this.dateFormat = dateFormat;
		// The menu gets the format now; the renderer and the times column model get it at the next
		// update.
		getContextMenu().setDateFormat(dateFormat);
	}

	@Override
	public void setCursorAt(final long time, final TimeSeriesHeader header) {
		assert EventQueue.isDispatchThread();

		if (times == null) return;

		final int timeIndex = LongArrayUtils.binarySearchClosest(times, time);
		if (timeIndex < 0) return;

		int col = getColumnIndex(header);
		if (col < 0) col = 0;

		// select the current position
		table.getSelectionModel().setSelectionInterval(timeIndex, timeIndex);

		// scroll to the current position
		final Rectangle rect = table.getCellRect(timeIndex, col, true);
		table.scrollRectToVisible(rect);
	}

	/**
	 * Sets the currently (highlighted) selected series.
	 */
	@Override
	public void setSelection(final TimeSeriesArrays selection) {
		if (TimeSeriesModifierUtils.areArraysSame(selectedSeries, selection)) return;

		table.getColumnModel().removeColumnModelListener(columnSelectionListener);
		table.getColumnModel().getSelectionModel().clearSelection();
		if (selection != null) {
			final int n = selection.size();
			for (int i = 0; i < n; i++) {
				final int columnIndex = getColumnIndex(selection.get(i).getHeader());
				// Series that are not shown are skipped.
				if (columnIndex > -1 && columnIndex < table.getColumnCount()) {
					table.getColumnModel().getSelectionModel().addSelectionInterval(columnIndex, columnIndex);
				}
			}
		}
		table.getColumnModel().addColumnModelListener(columnSelectionListener);
		selectedSeries = selection;
		repaint();
	}

	/**
	 * The selected (highlighted) series; null before any selection.
	 */
	public TimeSeriesArrays getSelection() {
		return selectedSeries;
	}

	public int getFirstSelectedColumn() {
		return table.getSelectedColumn();
	}

	/**
	 * Converts a model index to a view index, or returns -1 when no column has it.
	 */
	private int getColumnIndex(final int modelIndex) {
		assert EventQueue.isDispatchThread();
		final TableColumnModel columnModel = table.getColumnModel();
		final int n = columnModel.getColumnCount();
		for (int i = 0; i < n; i++) {
			if (columnModel.getColumn(i).getModelIndex() == modelIndex) return i;
		}
		return -1;
	}

	public String getCornerText() {
		return cornerText;
	}

	public void setCornerText(final String cornerText) {
		this.cornerText = cornerText;
	}

	/**
	 * The tooltip is the full caption of the series under the mouse, or null beside the columns.
	 */
	private String getHeaderToolTipText(final MouseEvent e) {
		assert EventQueue.isDispatchThread();
		Point p = e.getPoint();
		TableColumnModel columnModel = table.getColumnModel();
		int index = columnModel.getColumnIndexAtX(p.x);
		if (index == -1) {
			return null;
		}
		else {
			final int realIndex = columnModel.getColumn(index).getModelIndex();
			final TimeSeriesArray array = timeSeriesArrays.get(realIndex);
			return listeners.fireGetColumnCaption(array);
		}
	}

	@Override
	public void setStartEditActionListener(final ActionListener startEditActionListener) {
		table.setStartEditActionListener(startEditActionListener);
	}

	@Override
	public TimeSeriesArrays getTimeSeriesArrays() {
		assert EventQueue.isDispatchThread();
		return timeSeriesArrays;
	}

	@Override
	public long getSelectedTime() {
		// The time of the lowest selected row, or Long.MIN_VALUE when nothing is selected or the
		// row is beyond times.
		assert EventQueue.isDispatchThread();
		if (times == null) return Long.MIN_VALUE;
		final int selectedRow = table.getSelectedRow();
		if (selectedRow == -1) return Long.MIN_VALUE;
		if (selectedRow >= times.length) return Long.MIN_VALUE;
		return times[selectedRow];
	}

	@Override
	public TimeSeriesArray getSelectedTimeSeriesArray() {
		assert EventQueue.isDispatchThread();
		final int column = table.getSelectedColumn();
		if (column == -1) return null;
		// A view index is turned into a series through the model index, so moved columns still
		// resolve correctly.
		final int modelIndex = table.convertColumnIndexToModel(column);
		return timeSeriesArrays.get(modelIndex);
	}

	public int getMaxInterpolationGap() {
		// Stored statically on the context menu class, so the value is shared by every table.
		return TimeSeriesTableBeanContextMenu.getMaxInterpolationGap();
	}

	public void setMaxInterpolationGap(final int maxInterpolationGap) {
		TimeSeriesTableBeanContextMenu.setMaxInterpolationGap(maxInterpolationGap);
	}

	public boolean isDatumLocal() {
		return datumLocal;
	}

	@Override
	public void setDatumLocal(final boolean datumLocal) {
		// The flag is also kept for the models created by later updates.
		if (timeSeriesTableModel != null) {
			timeSeriesTableModel.setDatumLocal(datumLocal);
		}
		this.datumLocal = datumLocal;
	}

	@Override
	public void forgetChanges() {
		// extraTimes is cleared even before the first init, when the containers don't exist yet.
		extraTimes.clear();
		if (changedTimeSeriesArrays == null) return;
		changedTimeSeriesArrays.clear();
		originalChangedTimeSeriesArrays.clear();
	}

	@Override
	public Dimension getPreferredSize() {
		// Times width plus table width plus 30, limited to 100..400: 120 + 900 + 30 = 1050 becomes
		// 400.
		int width = timesColumn.getPreferredScrollableViewportSize().width + table.getPreferredSize().width + 30;
		if (width > 400) width = 400;
		if (width < 100) width = 100;
		return new Dimension(width, table.getPreferredSize().height);
	}

	@Override
	public void setEditableSeries(final TimeSeriesArrays editableSeries) {
		assert EventQueue.isDispatchThread();
		this.editableSeries = editableSeries;
	}

	@Override
	public boolean isSeriesEditable(final TimeSeriesArray array) {
		assert EventQueue.isDispatchThread();
		// With an editableSeries set, membership alone decides and editingEnabled is not
		// consulted.
		if (editableSeries == null) return editingEnabled;
		return editableSeries.containsHeader(array.getHeader());
	}

	@Override
	public boolean isSeriesEditable(final TimeSeriesArray array, final long time) {
		return isSeriesEditable(array) && editablePeriod.contains(time);
	}

	/**
	 * Maps a header to a series index and then to a view column; returns -1 for a null header, no
	 * data or an unknown series.
	 */
	private int getColumnIndex(final TimeSeriesHeader header) {
		if (header == null) return -1;
		if (timeSeriesArrays == null) return -1;
		int timeSeriesIndex = timeSeriesArrays.indexOf(header);
		if (timeSeriesIndex == -1) return -1;
		return getColumnIndex(timeSeriesIndex);
	}

	public void setValueAt(final float value, final long time, final TimeSeriesArray array) {
		assert EventQueue.isDispatchThread();
		// Returns silently when the series or time is not editable, or when the time or series has
		// no cell. An open cell editor is stopped first.
		if (!isSeriesEditable(array, time)) return;
		if (table.isEditing()) table.getCellEditor().stopCellEditing();

		final int rowIndex = timeSeriesTableModel.getRowIndex(time);
		final int columnIndex = timeSeriesTableModel.getColumnIndex(array.getHeader());
		if (rowIndex == -1 || columnIndex == -1) return;
		timeSeriesTableModel.setValueAt(value, rowIndex, columnIndex);
	}

	public TimeSeriesArray getFirstEditableArray() {
		assert EventQueue.isDispatchThread();
		final int n = timeSeriesArrays.size();
		for (int i = 0; i < n; i++) {
			final TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(i);
			// Series are checked in model order.
			if (isSeriesEditable(timeSeriesArray)) return timeSeriesArray;
		}
		return null;
	}

	public Object getValueAt(final long time, final TimeSeriesArray array) {
		assert EventQueue.isDispatchThread();
		if (array == null) return null;
		final int rowIndex = timeSeriesTableModel.getRowIndex(time);
		final int columnIndex = timeSeriesTableModel.getColumnIndex(array.getHeader());
		if (rowIndex == -1 || columnIndex == -1) return null;
		final Object value = timeSeriesTableModel.getValueAt(rowIndex, columnIndex);
		// Empty cells come back as null, like an unknown time or series.
		if (value != null && !value.equals("")) {
			return value;
		}
		else {
			return null;
		}
	}

	public TimeSeriesTableBeanContextMenu getContextMenu() {
		// Created on first use, so every method that reaches the menu works even before
		// initContextMenu is called.
		if (contextMenu == null) {
			initContextMenu();
		}
		return this.contextMenu;
	}

	public void setEditablePeriod(final Period editablePeriod) {
		assert EventQueue.isDispatchThread();

		// Null resets the period to ANY_TIME instead of being stored.
		if (editablePeriod == null) {
			this.editablePeriod = Period.ANY_TIME;
		} else {
			this.editablePeriod = editablePeriod;
		}
	}

	public void fillGapLinear(long currentTime, TimeSeriesArray array) {
		if (array == null) return;
		// Non-editable series are left unchanged.
		if (!isSeriesEditable(array)) return;
		fillGap(currentTime, array);
	}

	private void fillGap(final long currentTime, TimeSeriesArray array) {
		final TimeSeriesArray editSeries = this.timeSeriesArrays.get(array.getHeader());
		final int columnIndex = timeSeriesTableModel.getColumnIndex(editSeries.getHeader());
		if (columnIndex == -1) return;

		// The gap runs from the last non-missing value before the current time to the first one
		// after it. Without a neighbour on a side, the current index is used as that end.
		final int currentIndex = editSeries.indexOfTime(currentTime);
		if (currentIndex == -1) return;

		int startIndex = editSeries.lastIndexOfNonMissing(currentIndex - 1);
		if (startIndex == -1) startIndex = currentIndex;

		int endIndex;
		if (currentIndex >= editSeries.size() - 1) {
			endIndex = currentIndex;
		}
		else {
			endIndex = editSeries.indexOfNonMissing(currentIndex + 1);
			if (endIndex == -1) endIndex = currentIndex;
		}

		final int startRowIndex = timeSeriesTableModel.getRowIndex(editSeries.getTime(startIndex));
		final int endRowIndex = timeSeriesTableModel.getRowIndex(editSeries.getTime(endIndex));

		// The rows from gap start to gap end are selected, and the context menu's linear fill does
		// the interpolation on that selection.
		table.setRowSelectionInterval(startRowIndex, endRowIndex);
		getContextMenu().fillGapLinear();
	}

	public void fillValues(final TimeSeriesArray timeSeriesArray, final long startTime, final long endTime) {
		int startIndex = timeSeriesArray.indexOfTime(startTime);
		final int endIndex = timeSeriesArray.indexOfTime(endTime);
		if (startIndex == -1 || endIndex == -1) return;
		int i;
		// Both end points are excluded: for indices 2 and 6, only 3, 4 and 5 are interpolated and
		// then written through setValueAt, so they are tracked as edits.
		startIndex++;
		timeSeriesArray.interpolateLinear(startIndex, endIndex - startIndex);
		for (i = startIndex; i < endIndex; i++) {
			setValueAt(timeSeriesArray.getValue(i), timeSeriesArray.getTime(i), timeSeriesArray);
		}
	}

	/**
	 * Values at the times of the array: a time the array lacks is added (see addTimes).
	 */
	public void fillValues(final TimeSeriesArray timeSeriesArray, final long[] times, final float[] values) {
		// Both arrays must be the same length; values go through setValueAt, so times the table
		// lacks are skipped.
		if (times.length != values.length) throw new IllegalArgumentException("times.length != values.length");
		for (int i = 0; i < times.length; i++) setValueAt(values[i], times[i], timeSeriesArray);
	}

	/**
	 * Rows for the times, for values of non-equidistant series (as the context menu's insert time).
	 */
	public void addTimes(final long[] times) {
		for (int i = 0; i < times.length; i++) {
			// Times already in extraTimes are not added twice; one update then rebuilds the rows.
			if (!extraTimes.contains(new Long(times[i]))) extraTimes.add(new Long(times[i]));
		}
		update();
	}

	/**
	 * Deletes the values of the arrays at the times: the cells are set to missing.
	 */
	public void removeTimes(final TimeSeriesArrays arrays, final long[] times) {
		for (int i = 0, n = arrays.size(); i < n; i++) {
			// Every listed array gets NaN at every listed time, through the same editability
			// checks as setValueAt.
			for (int j = 0; j < times.length; j++) setValueAt(Float.NaN, times[j], arrays.get(i));
		}
		update();
	}

	public boolean isEdited() {
		final TimeSeriesArrays changedTimeSeriesArrays = this.changedTimeSeriesArrays;
		if (changedTimeSeriesArrays == null) return false;
		// True when any series has a tracked edit; false before the first init.
		return !changedTimeSeriesArrays.isEmpty();
	}

	public Period getEditedPeriod() {
		assert EventQueue.isDispatchThread();
		// Period.NEVER when there are no edits; otherwise the join of each edited series' changed
		// period against its original.
		if (changedTimeSeriesArrays == null) return Period.NEVER;
		Period res = Period.NEVER;
		final int n = changedTimeSeriesArrays.size();
		for (int i = 0; i < n; i++) {
			final TimeSeriesArray changedTimeSeriesArray = changedTimeSeriesArrays.get(i);
			final TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(changedTimeSeriesArray.getHeader());
			if (timeSeriesArray == null) continue;
			final TimeSeriesArray originalArray = originalChangedTimeSeriesArrays.get(changedTimeSeriesArray.getHeader());
			final Period changedPeriod = changedTimeSeriesArray.getChangedPeriod(originalArray);
			res = res.join(changedPeriod);
		}
		return res;
	}
}
