/*
 * Draws each entry of a Swing list as a coloured ball icon followed by the entry's text, reusing
 * this one opaque label for every cell. The icon colour comes from the dataset at the same index
 * in the WhatIfScenarioDataSets given to the constructor, so the list's order must match that
 * collection's order.
 */
package nl.ixvodex.fews.gui.plugin.scenario;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

import nl.ixvodex.fews.util.whatIfScenario.WhatIfScenarioDataSets;
import nl.ixvodex.util.swing.BallIcons;

public class WhatIfScenarioListCellRenderer extends JLabel implements ListCellRenderer
{
    WhatIfScenarioDataSets dataSets;

    public WhatIfScenarioListCellRenderer(WhatIfScenarioDataSets dataSets_) {
        if (dataSets_ == null)
            throw new IllegalArgumentException(WhatIfScenarioDialog.getLanguage().getString("Global.nodatasets"));
        this.dataSets = dataSets_;
        // Opaque is required for the selection and list backgrounds set per cell to actually be
        // painted behind the label.
        setOpaque(true);
        setHorizontalAlignment(LEFT);
        setVerticalAlignment(CENTER);
    }

    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        // An index outside the dataset collection is not looked up; the label comes back exactly
        // as the previous cell left it.
        if (index < 0)
            return this;
        if (index >= dataSets.size())
            return this;
        if (isSelected) {
            setBackground(list.getSelectionBackground());
            setForeground(list.getSelectionForeground());
        } else {
            setBackground(list.getBackground());
            setForeground(list.getForeground());
        }
        // Red marks a dataset that is old or saved; any other dataset gets green.
        if ((dataSets.getWhatIfScenarioDataSet(index).isOld()) || (dataSets.getWhatIfScenarioDataSet(index).isSaved()) )
            setIcon(BallIcons.RED);
        else
            setIcon(BallIcons.GREEN);

        if (getIcon() != null) {
            setText(value.toString());
            setFont(list.getFont());
        }
        return this;
    }
}
