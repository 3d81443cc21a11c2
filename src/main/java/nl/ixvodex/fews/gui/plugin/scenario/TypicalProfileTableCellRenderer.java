/*
 * Renders table cells with one shared opaque label whose border and background follow cell
 * editability and selection, and whose text color follows the state of the dataset given at
 * construction. The label's border, background, foreground and text are reset on every call, so no
 * styling carries over from the previous cell. Dataset flags are checked as new, then changed,
 * then saved, and the first true flag decides the text color.
 */
package nl.ixvodex.fews.gui.plugin.scenario;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;

import nl.ixvodex.fews.util.whatIfScenario.WhatIfScenarioDataSet;

public class TypicalProfileTableCellRenderer implements TableCellRenderer {

    /**
     * Reused for every cell and returned each time.
     */
    private JLabel label = new JLabel();
    private Border selectionBorder;
    private WhatIfScenarioDataSet dataSet;

    public TypicalProfileTableCellRenderer(WhatIfScenarioDataSet dataSet) {

        selectionBorder = BorderFactory.createEtchedBorder(Color.black, new Color(0x868686));
        // A null dataset is rejected at construction, so the renderer never has to check it later.
        if (dataSet == null)
            throw new IllegalArgumentException(WhatIfScenarioDialog.getLanguage().getString("Global.nodatasets"));
        this.dataSet = dataSet;
        label.setOpaque(true);
    }

    public Component getTableCellRendererComponent(JTable table,
                                                   Object value,
                                                   boolean isSelected,
                                                   boolean hasFocus,
                                                   int row,
                                                   int column) {

        // Read-only cells never get the selection border, even when selected.
        if (isSelected && table.isCellEditable(row, column)) {
            label.setBorder(selectionBorder);
        } else {
            label.setBorder(null);
        }

        if (table.isCellEditable(row, column)) {
            label.setBackground(java.awt.Color.white);
        } else {
            label.setBackground(new Color(0xe6e6e6));
        }

        if (this.dataSet.isNew()) {
            label.setForeground(Color.blue);
        } else {
            if (this.dataSet.isChanged()) {
                // Overrides the editability background, so a read-only cell in a changed dataset
                // turns light yellow instead of grey.
                label.setBackground(new Color(0xffffd8)); //light yellow
                label.setForeground(Color.blue);
            } else {
                if (this.dataSet.isSaved()) {
                    label.setForeground(Color.MAGENTA);
                } else {
                    label.setForeground(Color.black);
                }
            }
        }

        // Null values show as empty text, not the text "null" that String.valueOf would give.
        if (value != null) {
            label.setText(String.valueOf(value));
        } else {
            label.setText("");
        }

        return label;
    }
}
