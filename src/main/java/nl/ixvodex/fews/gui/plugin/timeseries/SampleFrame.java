/*
 * Shows one sample as read-only, tab-aligned text with Escape bound to closing the window. The
 * text opens with the sample id, location id and name, and the date of the first value series.
 * Then comes one line per parameter with its name, an optional " < " or " > " detection-range
 * marker, the formatted first value and the group's display unit. The display options and date
 * format are stored in fields before the text is built, because formatSampleValues reads them.
 */
package nl.ixvodex.fews.gui.plugin.timeseries;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.text.AttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.TabSet;
import javax.swing.text.TabStop;

import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.util.display.TimeSeriesDisplayOptions;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

public class SampleFrame extends JFrame {

    /**
     * The icon is loaded from a resource path relative to this class's package.
     */
    private static final ImageIcon IMAGE_ICON = new ImageIcon(SampleFrame.class.getResource("icons/chart.gif"));

    private final TimeSeriesDisplayOptions displayOptions;
    private final DateFormat dateFormat;

    public SampleFrame(final String sampleId,
                       final Map<Parameter, TimeSeriesArray> sampleValues,
                       final FewsTimeSeriesHeader header,
                       final TimeSeriesDisplayOptions displayOptions,
                       final DateFormat dateFormat) throws HeadlessException {

        this.displayOptions = displayOptions;
        this.dateFormat = dateFormat;
        // Both fields are assigned above because formatSampleValues reads them.
        final String text = formatSampleValues(sampleId, sampleValues, header);

        final JTextPane pane = new JTextPane();
        // Each value line has two tabs, so the marker and value start at 200 and the unit at 300.
        final TabStop[] tabs = {new TabStop(200, TabStop.ALIGN_LEFT, TabStop.LEAD_NONE),
                                new TabStop(300, TabStop.ALIGN_LEFT, TabStop.LEAD_NONE),
                                new TabStop(350, TabStop.ALIGN_LEFT, TabStop.LEAD_NONE)};

        final TabSet tabset = new TabSet(tabs);

        final StyleContext sc = StyleContext.getDefaultStyleContext();
        final AttributeSet set = sc.addAttribute(SimpleAttributeSet.EMPTY, StyleConstants.TabSet, tabset);
        pane.setParagraphAttributes(set,false);

        pane.setText(text);
        pane.setEditable(false);
        // closeActionListener is a field initializer, which runs before the constructor body, so
        // it is already set here.
        pane.registerKeyboardAction(closeActionListener, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);

        setTitle("Sample " + sampleId);
        setIconImage(IMAGE_ICON.getImage());

        final Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());

        contentPane.add(new JScrollPane(pane), BorderLayout.CENTER);

        pack();
    }

    /**
     * Disposes this frame when Escape is pressed while the window has focus.
     */
    private final ActionListener closeActionListener = new ActionListener() {
        public void actionPerformed(final ActionEvent e) {
            dispose();
        }
    };

    /**
     * The header block is written once, at the first map entry, and its date is that entry's start
     * time; an empty map gives only the sample id line. Lines follow the map's iteration order.
     */
    private String formatSampleValues(final String sampleId,
                                      final Map<Parameter, TimeSeriesArray> sampleValues,
                                      final FewsTimeSeriesHeader header) {
        final StringBuilder res = new StringBuilder(16);
        res.append("Sample id = "+ sampleId + '\n');
        boolean first = true;
        for (Map.Entry<Parameter, TimeSeriesArray> entry : sampleValues.entrySet()) {
            TimeSeriesArray timeSeriesArray = entry.getValue();
            if (first) {
                res.append("Location id = "+ header.getLocationId() + '\n');
                res.append("Location name = "+ header.getLocationName() + '\n');
                res.append("Date = "+dateFormat.format(new Date(timeSeriesArray.getStartTime())) +"\n\n");
                first = false;
            }
            Parameter parameter = entry.getKey();
            // Integer.MIN_VALUE means no precision, so the pattern "0.000##" gives three to five
            // decimals: 1.5 shows as "1.500". A precision of 1 fixes both limits, so 1.5 shows as
            // "1.5".
            int precision = displayOptions.getPrecision(parameter,header.getQualifierSet(),false,header.getEnsembleMember());
            DecimalFormat format = new DecimalFormat("0.000##");
            if(precision!=Integer.MIN_VALUE) {
                format.setMinimumFractionDigits(precision);
                format.setMaximumFractionDigits(precision);
            }
            // Only the value at index 0 of each series is shown.
            float value = timeSeriesArray.getValue(0);
            String valueText = format.format(value);
            res.append(parameter.getName() + '\t');

            // check OutOfDetectionRangeFlag: 1 = below, 2 = above the detection range
            byte flag = timeSeriesArray.getOutOfDetectionRangeFlag(0);
            // For flag 1 and value 0.05 with the default pattern, the line reads name, tab, " <
            // 0.050", tab, unit; any flag other than 1 or 2 adds no marker.
            if (flag == 1)
            {
                res.append(" < ");
            }
            else if (flag == 2)
            {
                res.append(" > ");

            }

            res.append(valueText + '\t');
            // The unit comes from the parameter's group rather than from the series header.
            res.append(parameter.getGroup().getDisplayUnit() + '\n');
        }
        return res.toString();
    }


}
