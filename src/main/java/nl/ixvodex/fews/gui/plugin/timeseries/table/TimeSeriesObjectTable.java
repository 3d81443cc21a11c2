/*
 * Swing panel that shows non-scalar time series, meaning coverages or rating curves, in a table
 * with one column per series. A second table serves as the row header and shares the main table's
 * row selection, and a label fills the upper-left corner. The constructor builds the components
 * through init, and nothing is shown until updateTimeSeriesArrays stores the arrays and runs
 * update, which rebuilds the models, renderers and editor. Column headers are drawn by a renderer
 * and a border that pass the current header's colour, caption and font through shared fields. The
 * context menu is optional: until initContextMenu runs, every right-click and selection hook
 * returns early.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.table;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import javax.swing.DefaultCellEditor;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.AbstractBorder;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.swing.JTablePlus;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

public class TimeSeriesObjectTable extends JPanel
{
    /**
     * Used for the row-header column. It keeps two to four fraction digits, so 1.5 shows as 1.50
     * and 1.23456 as 1.2346.
     */
    private static final DecimalFormat decimalFormat = new DecimalFormat("0.00##");

    private final TableListeners listeners;
    private final TimeSeriesObjectListeners timeSeriesObjectListeners;

    /**
     * This field and the two after it are written by headerRenderer for the header cell being
     * rendered and read by tableHeaderTextRenderer while that cell paints. They therefore only
     * ever hold the values of the most recently rendered header.
     */
    private Color currentColumnHeaderColor = null;
    private String currentColumnHeaderCaption = null;
    private Font currentColumnHeaderFont = null;
    /**
     * Captured once from the look-and-feel header renderer, so the custom border can paint it
     * underneath the caption.
     */
    private Border originalColumnHeaderBorder = null;
    private String cornerText = "x";

    private TimeSeriesArrays timeSeriesArrays = null;
    private TimeSeriesObjectTableModel timeSeriesTableModel = null;
    private JScrollPane tableScrollPane = new JScrollPane();
    private JTablePlus table = null;
    private JLabel cornerLabel = new JLabel();
	/**
	 * Preferred pixel width of each series column; it stays fixed because auto-resize is switched
	 * off.
	 */
	private static final int COLUMN_WIDTH = 90;

	private JTable chainageColumn;
    private TimeSeriesObjectTableBeanContextMenu contextMenu = null;
    /**
     * Remembered so that models built by later update calls start with the same setting.
     */
    private boolean datumLocal = true;

    public TimeSeriesObjectTable(String cornerText, TableListeners listeners, TimeSeriesObjectListeners timeSeriesObjectListeners)
    {
        this.cornerText = cornerText;
        this.listeners = listeners;
        this.timeSeriesObjectListeners = timeSeriesObjectListeners;
        init();
    }

    /**
     * Throws NullPointerException on null, and IllegalArgumentException when the arrays hold
     * neither coverages nor a rating curve. After rebuilding, it scrolls back to the top-left
     * cell.
     */
    public void updateTimeSeriesArrays(TimeSeriesArrays timeSeriesArrays)
    {
    	if (timeSeriesArrays == null) { throw new NullPointerException("argument timeSeriesArrays"); }
    	if (!timeSeriesArrays.containsCoverages() && !timeSeriesArrays.containsRatingCurve()) { throw new IllegalArgumentException("Argument timeSeriesArrays should contain NON-scalar timeseries !"); }

        this.timeSeriesArrays = timeSeriesArrays;
        update();
		
        Rectangle rect = table.getCellRect(0, 0, true);
        table.scrollRectToVisible(rect);
    }

    public TimeSeriesArrays getTimeSeriesArrays()
    {
        return timeSeriesArrays;
    }
    
    private void init()
    {
        // Overrides the header factory so that header tooltips come from getHeaderToolTipText,
        // which shows the full caption of the series under the mouse.
        table = new JTablePlus(){
			@Override
			protected JTableHeader createDefaultTableHeader() {
				return new JTableHeader(columnModel) {
					@Override
					public String getToolTipText(MouseEvent e) {
						return getHeaderToolTipText(e);
					}
				};
			}
		};
        
        table.getTableHeader().addMouseListener(this.tableHeaderMouseListener);
        table.addMouseListener(tableMouseListener);
        tableScrollPane.getViewport().add(table, null);

        super.setLayout(new BorderLayout());
        super.add(tableScrollPane, BorderLayout.CENTER);

        // The same listener watches both row and column selection, so the popup position follows
        // every change of the selected cell.
        table.getSelectionModel().addListSelectionListener(tableSelectionListener);
        table.getColumnModel().getSelectionModel().addListSelectionListener(tableSelectionListener);
        table.setRowSelectionAllowed(true);
        table.setColumnSelectionAllowed(true);
        table.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        // With auto-resize off, columns keep COLUMN_WIDTH and a horizontal scrollbar appears
        // instead of squeezing the columns.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		table.requestFocus();
		
		// Row header column shares the row selection of the main table
		chainageColumn = new JTablePlus();
		chainageColumn.setAutoscrolls(false);
		// Clicking the row header would take keyboard focus; the focus listener hands it straight
		// back to the main table.
		chainageColumn.addFocusListener(this.timesColumnFocusListener);
		chainageColumn.setSelectionModel(table.getSelectionModel());
		chainageColumn.addMouseListener(this.timesColumnMouseListener);

		tableScrollPane.setRowHeaderView(this.chainageColumn);

        cornerLabel.setBorder(new EtchedBorder());
        cornerLabel.addMouseListener(cornerMouseListener);
        tableScrollPane.setCorner(ScrollPaneConstants.UPPER_LEFT_CORNER, cornerLabel);
    }

	/**
	 * Replacing the table model resets the selection, so the selected row and column are saved
	 * first and restored at the end as a single cell.
	 */
	private void update()
    {
        int selectedRow = table.getSelectedRow();
        int selectedColumn = table.getSelectedColumn();

        // Each series needs its own DecimalFormat instance because precision is set by mutating
        // the format. The default pattern gives three to five fraction digits. A listener
        // precision of 2 fixes both limits, so 12.3 shows as 12.30.
        NumberFormat[] numberFormats = new NumberFormat[timeSeriesArrays.size()];
		for (int i = 0, n = timeSeriesArrays.size(); i < n; i++)
		{
		    DecimalFormat decimalFormat = new DecimalFormat("0.000##");
			numberFormats[i] = decimalFormat;
			TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(i);
			Integer precision = listeners.fireGetPrecision(timeSeriesArray);
			if (precision != null)
			{
				decimalFormat.setMinimumFractionDigits(precision);
				decimalFormat.setMaximumFractionDigits(precision);
			}
		}
		
		timeSeriesTableModel = new TimeSeriesObjectTableModel(timeSeriesArrays, numberFormats, this.timeSeriesObjectListeners);
		// Set before the model is installed, so the first paint already uses the current datum
		// choice.
		timeSeriesTableModel.setDatumLocal(this.datumLocal);
		table.setModel(timeSeriesTableModel);

		// The row-header model gets the static two-to-four-digit format, not the per-series
		// formats.
		this.chainageColumnModel = new NumberColumnModel(timeSeriesArrays, this.timeSeriesObjectListeners, this.decimalFormat);
		this.chainageColumn.setModel(chainageColumnModel);
		
        cornerLabel.setText(cornerText);
        // One right-aligned editor with a black line border is shared by all columns.
        JTextField editorTextField = new JTextField();
        editorTextField.setFont(table.getFont());
        editorTextField.setHorizontalAlignment(JTextField.TRAILING);
        editorTextField.setBorder(new LineBorder(Color.black));
        DefaultCellEditor editor = new DefaultCellEditor(editorTextField);

        // Assumes the model exposes one column per series in series order. setModelIndex(i) ties
        // view column i to series i, and headerRenderer and getHeaderToolTipText rely on that
        // mapping after columns are reordered.
        for (int i = 0, n = timeSeriesArrays.size(); i < n; i++)
        {
            TableColumn column = table.getColumnModel().getColumn(i);
            column.setPreferredWidth(COLUMN_WIDTH);
            column.setHeaderRenderer(headerRenderer);
            FloatTableCellRenderer renderer = new FloatTableCellRenderer();
            column.setCellRenderer(renderer);
            column.setCellEditor(editor);
            column.setModelIndex(i);
        }
        
		// The row-header renderer receives the main table's selection model, so it can highlight
		// the rows selected there.
		NumberTableCellRenderer chainageCellRenderer = new NumberTableCellRenderer(this.decimalFormat, table.getSelectionModel());
		
		TableColumn timeColumn = chainageColumn.getColumnModel().getColumn(0);
        timeColumn.setCellRenderer(chainageCellRenderer);

	    // The row header's viewport takes the width the renderer computes, and the row height is
	    // copied so that header rows line up with table rows.
	    Dimension d = chainageColumn.getPreferredScrollableViewportSize();
    	d.width = chainageCellRenderer.getCellWidth();
	    chainageColumn.setPreferredScrollableViewportSize(d);
	    chainageColumn.setRowHeight(table.getRowHeight());

        if(contextMenu != null)
        {
        }
		
        if ((selectedColumn != -1) && (selectedRow != -1))
        {
            table.getSelectionModel().setSelectionInterval(selectedRow, selectedRow);
            table.getColumnModel().getSelectionModel().setSelectionInterval(selectedColumn, selectedColumn);
        }
    }

    /**
     * Paints the whole header cell; the header label's own text is emptied. It first paints the
     * original border, then clips to the insets, keeping at least 3 pixels of padding left and
     * right. Within that area it draws a 10-pixel colour band when a colour is set, then the
     * caption in black. '\n' starts a new line and '\r' starts a new section, separated from the
     * next by a light gray line.
     */
    private Border tableHeaderTextRenderer = new AbstractBorder()
    {
        @Override
        public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
        {
            Insets borderInsets;
            if (originalColumnHeaderBorder == null)
            {
                borderInsets = new Insets(0, 3, 0, 3);
            }
            else
            {
                originalColumnHeaderBorder.paintBorder(c, g, x, y, width, height);
                borderInsets = originalColumnHeaderBorder.getBorderInsets(c);
                borderInsets = new Insets(borderInsets.top, Math.max(3, borderInsets.left), borderInsets.bottom, Math.max(3, borderInsets.right));
            }

            int lineLeft = x + borderInsets.left;
            int lineRight = x + width - borderInsets.right;

			final Shape oldClip = g.getClip();
			Rectangle bounds = new Rectangle(x + borderInsets.left, y + borderInsets.top, width - borderInsets.left - borderInsets.right, height - borderInsets.top - borderInsets.bottom);
			// Intersecting with the existing clip keeps the drawing inside both the cell's insets
			// and the region being repainted.
			g.setClip(bounds.intersection(oldClip.getBounds()));

			y += borderInsets.top;
            final Color oldColor = g.getColor();
            if (currentColumnHeaderColor != null)
            {
                g.setColor(currentColumnHeaderColor);
                // Ten one-pixel lines make the 10-pixel band that getHeight reserves through
                // colorHeight.
                for (int i = 0; i < 10; i++)
                {
                    g.drawLine(lineLeft, y + i, lineRight, y + i);
                }
                y += 10;
            }

            // drawString takes a baseline, so the first line is pushed 12 pixels down to leave
            // room for its ascent.
            y += 12;
            g.setFont(currentColumnHeaderFont);
            if (currentColumnHeaderCaption != null)
            {
                String[] segments = TextUtils.split(currentColumnHeaderCaption, '\r');
                for (int i = 0; i < segments.length; i++)
                {
                    String[] lines = TextUtils.split(segments[i], '\n');
                    for (int j = 0; j < lines.length; j++)
                    {
                        // Every line except the very first advances by the font's maximum
                        // character height, which is the same row height getHeight uses.
                        if (j > 0 || i > 0)
                        {
                            y += g.getFontMetrics().getMaxCharBounds(g).getHeight();
                        }
                        String line = lines[j];
                        g.setColor(Color.BLACK);
                        g.drawString(line, x + borderInsets.left, y);
                    }
                    // The separator is drawn 5 pixels below the last line of every section except
                    // the final one.
                    if (i < segments.length - 1)
                    {
                        y += 5;
                        g.setColor(Color.LIGHT_GRAY);
                        g.drawLine(lineLeft, y, lineRight, y);
                    }
                }
            }
            g.setColor(oldColor);
			g.setClip(oldClip);
        }
    };

    /**
     * Reuses the default header renderer's component and only changes it when that component is a
     * DefaultTableCellRenderer; any other component is returned unchanged. It loads the shared
     * colour, font and caption fields, sizes the cell from getHeight, clears the text and installs
     * tableHeaderTextRenderer as the border. The painting that follows then reads those fields.
     */
    private TableCellRenderer headerRenderer = new TableCellRenderer()
    {
        public Component getTableCellRendererComponent(JTable table, Object value, boolean hasFocus, boolean isSelected, int row, int col)
        {
            // Converts the view column to the model index, which update made equal to the series
            // index.
            int seriesIndex = table.getColumnModel().getColumn(col).getModelIndex();

            TableCellRenderer defaultRenderer = table.getTableHeader().getDefaultRenderer();
            Component component = defaultRenderer.getTableCellRendererComponent(table, value, hasFocus, isSelected, row, col);
            if (!(component instanceof DefaultTableCellRenderer))
            {
                return component;
            }
            TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(seriesIndex);

            DefaultTableCellRenderer defaultTableCellRenderer = (DefaultTableCellRenderer) component;
            // The default renderer component is reused, so after the first call its border is
            // already tableHeaderTextRenderer. Capturing only while the field is null keeps the
            // custom border from painting itself as its own background.
            if (originalColumnHeaderBorder == null)
            {
                originalColumnHeaderBorder = defaultTableCellRenderer.getBorder();
            }

            currentColumnHeaderColor = listeners.fireGetColumnHeaderColor(timeSeriesArray);
            currentColumnHeaderFont = defaultTableCellRenderer.getFont();
            currentColumnHeaderCaption = listeners.fireGetColumnCaption(timeSeriesArray);

            Graphics graphics = table.getGraphics();
            FontMetrics fontMetrics = graphics.getFontMetrics(currentColumnHeaderFont);
            double rowHeight = fontMetrics.getMaxCharBounds(graphics).getHeight();
            graphics.dispose();
            double headerHeight = getHeight(rowHeight, currentColumnHeaderCaption, currentColumnHeaderColor != null);
            // Only the height matters here; the 1000 width is not what sets the column width,
            // which comes from the column itself.
            defaultTableCellRenderer.setPreferredSize(new Dimension(1000, (int) headerHeight));
            defaultTableCellRenderer.setText("");
            defaultTableCellRenderer.setBorder(tableHeaderTextRenderer);
            return component;
        }
    };

    /**
     * A left click on a header selects entire columns. Press coordinates are kept so that drags,
     * such as resizing or moving a column, are ignored.
     */
    private MouseAdapter tableHeaderMouseListener = new MouseAdapter()
    {
        int mousePressedX = 0;
        int mousePressedY = 0;

        public void mousePressed(MouseEvent e)
        {
            mousePressedX = e.getX();
            mousePressedY = e.getY();
        }

		public void mouseReleased(MouseEvent e)
		{
			if (SwingUtilities.isRightMouseButton(e))
			{
				return;
			}
			int dx = mousePressedX - e.getX();
			int dy = mousePressedY - e.getY();
			// A squared distance above 4 counts as a drag. With dx=2 and dy=1 the value is 5, so
			// the release is ignored; with dx=2 and dy=0 it is 4, which still counts as a click.
			boolean moved = (dx * dx + dy * dy) > 4;
			if (moved)
			{
				return;
			}

			TableColumnModel columnModel = table.getColumnModel();
			int column = columnModel.getColumnIndexAtX(e.getX());

			ListSelectionModel columnSelectionModel = table.getColumnModel().getSelectionModel();
			ListSelectionModel rowSelectionModel = table.getSelectionModel();

			// Only the first and last rows are checked as a quick test that whole columns are
			// selected.
			boolean allRowsSelected = rowSelectionModel.isSelectedIndex(0) && rowSelectionModel.isSelectedIndex(table.getRowCount() - 1);
			boolean colAlreadySelected = columnSelectionModel.isSelectedIndex(column) && allRowsSelected;

			// A plain click replaces the selection, Ctrl adds or toggles a column, and Shift
			// extends from the lowest selected column to the clicked one. Clicking a column that
			// is already fully selected deselects it.
			if (!e.isControlDown() && !e.isShiftDown())
			{
				table.clearSelection();
			}
			if (e.isShiftDown())
			{
				// Select columns interval
				columnSelectionModel.addSelectionInterval(table.getSelectedColumn(), column);
			}
			else if (colAlreadySelected)
			{
				// Deselect
				columnSelectionModel.removeSelectionInterval(column, column);
			}
			else
			{
				// Select
				columnSelectionModel.addSelectionInterval(column, column);
			}

			// Always select all rows 
			rowSelectionModel.setSelectionInterval(0, table.getRowCount() - 1);
		}

        // Right clicks open the menu here; mouseReleased ignores the right button, so the
        // selection stays as it was.
        public void mouseClicked(MouseEvent e)
        {
            if (!SwingUtilities.isRightMouseButton(e))
            {
                return;
            }
            if (contextMenu == null)
            {
                return;
            }
            contextMenu.show(table.getTableHeader(), e.getX(), e.getY());
        }
    };
    
    /**
     * A left click on the corner selects every cell; a right click opens the context menu there.
     */
    private MouseAdapter cornerMouseListener = new MouseAdapter()
    {
        public void mouseClicked(MouseEvent e)
        {
            if (SwingUtilities.isRightMouseButton(e))
            {
                if (contextMenu == null)
                {
                    return;
                }
                contextMenu.show(cornerLabel, e.getX(), e.getY());
            }
            else
            {
                table.selectAll();
            }
        }
    };
    
    private MouseAdapter tableMouseListener = new MouseAdapter()
    {
        public void mouseClicked(MouseEvent e)
        {
            if (!SwingUtilities.isRightMouseButton(e))
            {
                return;
            }
            if (contextMenu == null)
            {
                return;
            }

            // Consumed so that other listeners on the table do not also react to the right click.
            contextMenu.show(table, e.getX(), e.getY());
			e.consume();
        }
    };

    /**
     * Only a right click does anything here. Left clicks select rows through the selection model
     * shared with the main table.
     */
    private MouseAdapter timesColumnMouseListener = new MouseAdapter()
	{
		public void mouseClicked(MouseEvent e)
		{
			int notice = SwingUtilities.isRightMouseButton(e) ? 1 : 2;
			switch(notice)
			{
				case 1:
				{
					if (contextMenu == null)
					{
						return;
					}
					contextMenu.show(chainageColumn, e.getX(), e.getY());
					e.consume();
					break;
				}
				case 2:
				{
					break;
				}
			}
		}
	};

    private FocusListener timesColumnFocusListener = new FocusListener()
    {
        @Override
        public void focusGained(FocusEvent e)
        {
            table.requestFocus();
        }
        @Override
        public void focusLost(FocusEvent e)
        {
        }
    };

    /**
     * Places the popup at the bottom-right corner of the selected cell, adding up the panel and
     * table offsets, the row-header width and the header height. For example, with zero offsets, a
     * 60-pixel row header and a cell at x=90 that is 90 wide, x becomes 240.
     */
    private ListSelectionListener tableSelectionListener = new ListSelectionListener()
    {
        public void valueChanged(ListSelectionEvent e)
        {
            if (contextMenu == null) { return; }
			Rectangle cellRect = table.getCellRect(table.getSelectedRow(), table.getSelectedColumn(), true);
			contextMenu.setPopupLocation(TimeSeriesObjectTable.this.getX() + table.getX() + chainageColumn.getWidth() + cellRect.x + cellRect.width,
										 TimeSeriesObjectTable.this.getY() + table.getY() + table.getTableHeader().getHeight() + cellRect.y + cellRect.height);
		}
    };

    /**
     * Rebuilt by each update call for the current arrays.
     */
    private NumberColumnModel chainageColumnModel = null;
    
    /**
     * Must match what tableHeaderTextRenderer draws. For the caption "A\nB\rC" with a colour and a
     * 15-pixel row height: 2 sections and 3 lines give 10 + 3*15 + 5*2 = 65 pixels.
     */
    private static double getHeight(double rowHeight, String caption, boolean hasColor)
    {
        int colorHeight = hasColor ? 10 : 0;
        int sectionCount = TextUtils.countChar(caption, '\r') + 1;
        int lineCount = TextUtils.countChar(caption, '\n') + sectionCount;
        return colorHeight + lineCount * rowHeight + 5 * sectionCount;
    }

    /**
     * Returns null when the mouse is past the last column, so no tooltip appears there. The view
     * index is mapped to the model index, so moved columns still show their own caption.
     */
    private String getHeaderToolTipText(MouseEvent e)
    {
        Point p = e.getPoint();
        TableColumnModel columnModel = table.getColumnModel();
        int index = columnModel.getColumnIndexAtX(p.x);
        if(index == -1) return null;
        int realIndex = columnModel.getColumn(index).getModelIndex();
        TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(realIndex);
        return listeners.fireGetColumnCaption(timeSeriesArray);
    }

    /**
     * Creates a new menu each time, handing it the arrays held at that moment together with the
     * tables, corner text and table listeners. Until this runs, every context-menu handler returns
     * early.
     */
    public void initContextMenu()
    {
        contextMenu = new TimeSeriesObjectTableBeanContextMenu();
        contextMenu.init(this.getRootPane(), timeSeriesArrays, table, this.chainageColumn, cornerText, listeners);
    }

    public boolean isDatumLocal()
    {
        return datumLocal;
    }
	
	/**
	 * Pushes the value into the current model, if one exists, and stores it for models built by
	 * later updates.
	 */
	public void setDatumLocal(boolean datumLocal)
	{
		if(this.timeSeriesTableModel != null) this.timeSeriesTableModel.setDatumLocal(datumLocal);
		this.datumLocal = datumLocal;
	}

    /**
     * The width is the table's preferred width plus 30, clamped to 200 to 300 pixels. A 500-pixel
     * table gives 300, a 120-pixel table gives 200, and a 220-pixel table gives 250. The height
     * follows the table.
     */
    public Dimension getPreferredSize()
    {
        int width = table.getPreferredSize().width + 30;
        if(width>300) width=300;
        if(width<200) width=200;
        return new Dimension(width, table.getPreferredSize().height);
    }
}
