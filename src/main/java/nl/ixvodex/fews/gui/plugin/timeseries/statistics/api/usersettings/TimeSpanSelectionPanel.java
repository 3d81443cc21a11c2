/*
 * Shows a combo box of readable labels for configured time spans and passes selection changes to
 * an ItemListener supplied by the caller. The static getTimeSpanText turns each span into a label,
 * and the constructor adds one label per span in array order.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.usersettings;

import java.awt.FlowLayout;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;
import javax.swing.JPanel;

import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.swing.JToolBarComboBox;

public class TimeSpanSelectionPanel extends JPanel {

    JComboBox comboBox = new JToolBarComboBox();

    public static String getTimeSpanText( long timeSpan){

        if( timeSpan == 0 )
            return "";
        TimeUnit timeUnit = TimeUnit.getLargestUnit(timeSpan, null);

        // The count is the span divided by the unit's milliseconds and then cast to int, so any
        // remainder is dropped.
        String text = (int)(timeSpan / timeUnit.getMillis())+" " + timeUnit.getLocaleName();

        return text;
    }

        public TimeSpanSelectionPanel( long[] timeSpans, ItemListener itemListener ) {

            for( int i = 0; i < timeSpans.length; i++){
                String text = getTimeSpanText(timeSpans[i]);
                comboBox.addItem(text);
            }

            comboBox.addItemListener(itemListener);
            this.setLayout(new FlowLayout(FlowLayout.LEADING, 5, 0));
            this.add(comboBox);
        }

}
