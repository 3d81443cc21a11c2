/*
 * Shows the event table in a scroll pane with a custom header whose height and column widths
 * follow the measured size of the column titles. Each table model event triggers
 * calculateHeaderSize, which sets columnHeight and the preferred column widths. The header's
 * getHeight and the renderer's preferred size both read columnHeight. A press on a header cell
 * asks the sort renderer for that column's state and sorts the model in that direction.
 */
package nl.ixvodex.fews.gui.plugin.correlation;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

import nl.ixvodex.fews.common.colors.PredefinedColor;
import nl.ixvodex.util.swing.DeprecatedSortButtonRenderer;

import org.jfree.text.G2TextMeasurer;
import org.jfree.text.TextUtilities;
import org.jfree.ui.Size2D;

public class EventsTablePanel extends JPanel
{
    private final CorrelationEventSelectionModel model;

    private JTable eventsTable = new JTable();

    /**
     * Header height in pixels shared by the header and its renderer; calculateHeaderSize keeps it
     * at 20 or more.
     */
    private int columnHeight;

    public EventsTablePanel(CorrelationEventSelectionModel model)
    {
        if (model == null) throw new IllegalArgumentException("model == null");
        this.model = model;
        jbInitEventsTab();
    }

    private void jbInitEventsTab()
    {
        setLayout(new BorderLayout());

        JScrollPane scrollPane = new JScrollPane(eventsTable);
        scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        scrollPane.getViewport().setBackground(PredefinedColor.PANEL_BACKGROUND.getColor());
        add(scrollPane, BorderLayout.CENTER);
        eventsTable.setShowVerticalLines(true);
        EventTableModel eventTableModel = new EventTableModel(model);
        // The listener is added before the model is installed, so every later model change,
        // including the structure change after a new selection, resizes the header.
        eventTableModel.addTableModelListener(new TableModelListener()
        {
            public void tableChanged(TableModelEvent e)
            {
                // When table is changed, change the header size
                calculateHeaderSize();
            }
        });
        eventsTable.setModel(eventTableModel);

        final DeprecatedSortButtonRenderer renderer = new DeprecatedSortButtonRenderer()
        {
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
            {
                Component component = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                int width = table.getColumnModel().getColumn(column).getWidth();
                // Forcing the height to columnHeight gives every header cell the same height as
                // the header itself.
                component.setPreferredSize(new Dimension(width, columnHeight));
                return component;
            }
        };
        JTableHeader header = new JTableHeader(eventsTable.getColumnModel())
        {
            // Overriding getHeight pins the header to the computed height instead of a height
            // derived from the renderer.
            public int getHeight()
            {
                return columnHeight;
            }
        };
        eventsTable.setTableHeader(header);
        header.setResizingAllowed(true);
        header.setReorderingAllowed(false);
        header.setDefaultRenderer(renderer);
        header.addMouseListener(new HeaderListener(header, renderer));
    }

    private void calculateHeaderSize()
    {
        TableColumnModel colModel = eventsTable.getColumnModel();
        // Default height
        columnHeight = 20;

        // Set preferred size for all columns
        for (int iCol = 0; iCol < colModel.getColumnCount(); iCol++)
        {
            // create a TextBlock and calculate its dimensions
            String columnTitle = (String)colModel.getColumn(iCol).getHeaderValue();
            // Breaks become newlines so each part is measured as its own line; plus signs are
            // treated as line breaks too.
            columnTitle = columnTitle.replace("<br>", "\n").replace("+", "\n");
            Graphics2D g2 = (Graphics2D)getGraphics();
            // The text block is laid out at most 200 pixels wide and at most 10 lines, using the
            // panel's font and a graphics context for measuring.
            Size2D dimensions = TextUtilities.createTextBlock(
                    columnTitle,
                    getFont(),
                    getForeground(),
                    200,
                    10,
                    new G2TextMeasurer(g2)).
                    calculateDimensions(g2);
            // Each measuring pass takes its own graphics context, released here.
            g2.dispose();
            // Adds 20 pixels of padding to height and width, e.g. a title measuring 90 by 30 gets
            // width 110 and raises columnHeight to 50 if it was lower.
            columnHeight = (int)Math.max(columnHeight, dimensions.getHeight() + 20.);

            // Set width of the column based on title
            colModel.getColumn(iCol).setPreferredWidth(
                    (int)(dimensions.getWidth() + 20.));
        }
    }

    private class HeaderListener extends MouseAdapter
    {
        private JTableHeader header;

        private DeprecatedSortButtonRenderer renderer;

        HeaderListener(JTableHeader header, DeprecatedSortButtonRenderer renderer)
        {
            this.header = header;
            this.renderer = renderer;
        }

        public void mousePressed(MouseEvent e)
        {
            int col = header.columnAtPoint(e.getPoint());
            sort(col);
        }

        private void sort(int col)
        {
            // The pressed view column is turned into a model column for sorting, while the
            // renderer keeps working with the view column.
            int sortCol = header.getTable().convertColumnIndexToModel(col);
            renderer.setPressedColumn(col);
            renderer.setSelectedColumn(col);
            header.repaint();
            // The renderer's state for the column decides the direction: state 1 sorts ascending,
            // any other state descending.
            boolean assent = renderer.getState(col) == 1;
            EventTableModel tableModel = (EventTableModel)header.getTable().getModel();
            tableModel.sortByColumn(sortCol, assent);
            // Clearing the pressed column after sorting returns the header cell to its normal
            // look.
            renderer.setPressedColumn(-1);
            header.repaint();
        }
    }
}
