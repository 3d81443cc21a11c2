/*
 * Shows the configured TimeStep objects in a combo box in array order and passes selection changes
 * to the ItemListener supplied by the caller.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.usersettings;

import java.awt.FlowLayout;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;
import javax.swing.JPanel;

import nl.ixvodex.util.swing.JToolBarComboBox;
import nl.ixvodex.util.timeseries.TimeStep;

public class TimeStepSelectionPanel extends JPanel {

    JComboBox comboBox = new JToolBarComboBox();

    public TimeStepSelectionPanel( TimeStep[] timeSteps, ItemListener itemListener ) {

        for( int i = 0; i < timeSteps.length; i++){
            comboBox.addItem(timeSteps[i]);
        }

        // The listener is registered only after the box is filled, so the first item being
        // selected automatically while items are added never reaches it.
        comboBox.addItemListener(itemListener);
        this.setLayout(new FlowLayout(FlowLayout.LEADING, 5, 0));
        this.add(comboBox);
    }


}
