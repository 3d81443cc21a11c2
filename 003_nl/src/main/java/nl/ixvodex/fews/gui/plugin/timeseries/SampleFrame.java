/*
 * Opens a read-only window that lists one lab-style sample as text. The header gives the sample
 * id, location and date, followed by one line per parameter with its name, an optional below or
 * above detection range marker, its value and its display unit. Tab stops line these columns up,
 * and Escape closes the window.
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
import java.util.Iterator;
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
import nl.ixvodex.fews.system.data.config.region.QualifierSet;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.timeseries.Sample;
import nl.ixvodex.fews.util.display.TimeSeriesDisplayOptions;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

public class SampleFrame extends JFrame {
    private static final ImageIcon IMAGE_ICON = new ImageIcon(SampleFrame.class.getResource("icons/chart.gif"));

    private final TimeSeriesDisplayOptions displayOptions;
    private final DateFormat dateFormat;

    public SampleFrame(Sample sample, Map<Parameter, TimeSeriesArray> sampleValues,
                       TimeSeriesDisplayOptions displayOptions, DateFormat dateFormat) throws HeadlessException {
        this.displayOptions = displayOptions;
        this.dateFormat = dateFormat;

        // Runs before the text pane exists; the displayOptions and dateFormat fields it reads have
        // already been set above.
        String sampleDescription = formatSampleValues(sample, sampleValues);

        JTextPane textPane = new JTextPane();
        TabStop[] tabs = new TabStop[3];
        // Three left-aligned stops at 200, 300 and 350 points set the columns for the
        // tab-separated text from formatSampleValues.
        tabs[0] = new TabStop(200, TabStop.ALIGN_LEFT, TabStop.LEAD_NONE);
        tabs[1] = new TabStop(300, TabStop.ALIGN_LEFT, TabStop.LEAD_NONE);
        tabs[2] = new TabStop(350, TabStop.ALIGN_LEFT, TabStop.LEAD_NONE);
        TabSet tabset = new TabSet(tabs);
        StyleContext sc = StyleContext.getDefaultStyleContext();
        AttributeSet attibuteSet = sc.addAttribute(SimpleAttributeSet.EMPTY, StyleConstants.TabSet, tabset);
        textPane.setParagraphAttributes(attibuteSet, false);
        textPane.setText(sampleDescription);
        textPane.setEditable(false);
        // closeActionListener is declared below, but its field initializer has run before this
        // constructor body, so it is not null. The action fires whenever the window has focus.
        textPane.registerKeyboardAction(closeActionListener, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                JComponent.WHEN_IN_FOCUSED_WINDOW);
        setTitle("Sample " + sample.getId());
        setIconImage(IMAGE_ICON.getImage());
        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());
        contentPane.add(new JScrollPane(textPane), BorderLayout.CENTER);
        pack();
    }

    private final ActionListener closeActionListener = new ActionListener() {

        public void actionPerformed(final ActionEvent e) {
            dispose();
        }

    };

    /**
     * Each map entry must hold exactly one value, at the sample's time, as the assertions check.
     * Only index 0 is read.
     */
    private String formatSampleValues(Sample sample, Map<Parameter, TimeSeriesArray> sampleValues) {
        final StringBuilder res = new StringBuilder(16);

        res.append("Sample id = " + sample.getId() + '\n');
        res.append("Location id = " + sample.getLocation().getId() + '\n');
        res.append("Location name = " + sample.getLocation().getName() + '\n');
        res.append("Date = " + dateFormat.format(new Date(sample.getTime())) + "\n\n");

        Iterator<Map.Entry<Parameter, TimeSeriesArray>> entries = sampleValues.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<Parameter, TimeSeriesArray> entry = entries.next();

            TimeSeriesArray timeSeriesArray = entry.getValue();
            assert timeSeriesArray.getStartTime() == sample.getTime();
            assert timeSeriesArray.getEndTime() == sample.getTime();

            final Parameter parameter = entry.getKey();
            // Integer.MIN_VALUE marks that no precision is configured for the parameter.
            int precision = displayOptions.getPrecision(parameter, QualifierSet.NONE, false, EnsembleMember.MAIN);
            // Without a configured precision the pattern shows 3 to 5 decimals, so 2.5 gives
            // 2.500. A precision of 1 fixes both limits, so 2.5 gives 2.5.
            final DecimalFormat decimalFormat = new DecimalFormat("0.000##");

            if (precision != Integer.MIN_VALUE) {
                decimalFormat.setMinimumFractionDigits(precision);
                decimalFormat.setMaximumFractionDigits(precision);
            }

            float value = timeSeriesArray.getValue(0);
            String valueText = decimalFormat.format(value);
            res.append(parameter.getName() + '\t');

            // 1: below the detection range, 2: above the detection range
            byte flag = timeSeriesArray.getOutOfDetectionRangeFlag(0);
            // Any other flag value adds no marker.
            if (flag == 1) {
                res.append(" < ");
            } else if (flag == 2) {
                res.append(" > ");
            }

            res.append(valueText + '\t');
            res.append(parameter.getGroup().getDisplayUnit() + '\n');
        }
        return res.toString();
    }

}
