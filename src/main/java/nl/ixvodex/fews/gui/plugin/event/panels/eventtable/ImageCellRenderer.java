/*
 * Renders the non-date cells of the event table. Plain values get the same filter and change-state
 * background as dates, and inactive events show struck through in HTML, while icon values are
 * returned in a fresh label. For the attachment column that label carries a tooltip listing the
 * attachment file names. Events are read from EventTableModel by model row, and column state from
 * the shared EventTableFilter.
 */
package nl.ixvodex.fews.gui.plugin.event.panels.eventtable;

import java.awt.Component;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import nl.ixvodex.archive.util.events.Event;
import nl.ixvodex.fews.common.colors.PredefinedColor;
import nl.ixvodex.util.HtmlUtils;

public class ImageCellRenderer extends DefaultTableCellRenderer {

    private EventTableFilter eventTableFilter;

    public ImageCellRenderer(EventTableFilter eventTableFilter) {
        this.eventTableFilter = eventTableFilter;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

        EventTableModel eventTableModel = (EventTableModel) table.getModel();
        int modelRow = table.convertRowIndexToModel(row);
        final Event event = eventTableModel.getEvent(modelRow);

        // Non-icon values, including the null of an attachment cell without attachments, go
        // through the default renderer.
        if (!(value instanceof ImageIcon)) {
            if (eventTableFilter.columnHasFilter(table.convertColumnIndexToModel(column)))
                setBackground(PredefinedColor.TIME_SERIES_FILTERED_BACKGROUND.getColor());
            else if (event.isChangedOrNewEvent())
                setBackground(PredefinedColor.TABLE_CELL_CHANGED_AND_UNCOMMITTED.getColor());
            else
                setBackground(PredefinedColor.TABLE_CELL_CHANGED_AND_COMMITTED.getColor());
            // The background is set before this call so the default renderer applies it to
            // unselected cells; the returned component is the renderer itself, cast to JLabel.
            JLabel tableCellRendererComponent = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            if (!event.isActive()) {
                // Inactive events get their text struck through, with whitespace kept as
                // non-breaking spaces.
                tableCellRendererComponent.setText(convertTextToHtml(tableCellRendererComponent.getText(), true));
            }
            return tableCellRendererComponent;
        }

        ImageIcon icon = (ImageIcon) value;
        // A new label on each call bypasses the default renderer, so icon cells get neither the
        // coloured background nor selection highlighting.
        JLabel label = new JLabel();
        label.setIcon(icon);
        if (column == 0) {
            String[] attachments = eventTableModel.getEvent(modelRow).getAttachments();
            if (attachments != null && attachments.length > 0) {
                StringBuilder stringBuilder = new StringBuilder(10);
                for (String attachment : attachments) {
                    // Only the file name part of each path is listed, one per line; for example
                    // "a/b/report.pdf" becomes "report.pdf".
                    stringBuilder.append(new File(attachment).getName()).append('\n');
                }
                label.setToolTipText(HtmlUtils.getMultiLineHtmlText(stringBuilder.toString()));
            }
        }
        return label;
    }


    /**
     * Wraps text in html tags, optionally inside strike tags; for example "Flood alert" with
     * strike true becomes "<html><strike>Flood&nbsp;alert</strike></html>".
     */
    private static String convertTextToHtml(String text, boolean strike) {
        String html = text;
        if (html != null) {
            // Whitespace becomes &nbsp; so the HTML label neither collapses nor wraps the text.
            // Null text renders as the literal "null" inside the tags.
            html = html.replaceAll("\\s", "&nbsp;");
        }
        if (strike) {
            html = "<strike>" + html + "</strike>";
        }
        return "<html>" + html + "</html>";
    }

}
