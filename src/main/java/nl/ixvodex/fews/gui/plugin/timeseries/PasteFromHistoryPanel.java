/*
 * Builds a dialog that lists the header groups held in the clipboard history and lets the user
 * pick entries. A header whose set has an amplitude parameter is shown together with the header
 * after it as one Box entry. OK expands the selected entries back into headers and closes the
 * dialog; Cancel closes it with nothing collected. The constructor makes the dialog visible
 * itself, so when it is modal the call blocks until the dialog closes, and getSelectedHeaders can
 * be read right afterwards.
 */
package nl.ixvodex.fews.gui.plugin.timeseries;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import nl.ixvodex.fews.gui.explorer.FewsExplorerClipBoard;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.JButtonPanel;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

public class PasteFromHistoryPanel extends JDialog {
    private static final Messages MESSAGES = Messages.initLanguage(TimeSeriesDialog.class.getPackage().getName(), "messages");

    /**
     * Filled only by the OK action and left empty after Cancel; the getter returns this same list.
     */
    private ArrayList<TimeSeriesHeader> selectedHeaders = new ArrayList<TimeSeriesHeader>();

    public PasteFromHistoryPanel(final JFrame parent, final String title, final boolean modality, final FewsExplorerClipBoard clipBoard) {
        super(parent, title, modality);
        // The history groups are flattened into one list of entries, keeping their order.
        final ArrayList<ArrayList<TimeSeriesHeader>> temp = clipBoard.getHistorySelectedHeaders();
        final ArrayList guiElements = new ArrayList();
        for (final ArrayList<TimeSeriesHeader> timeSeriesHeaders : temp) {
            for (int i = 0, timeSeriesHeadersSize = timeSeriesHeaders.size(); i < timeSeriesHeadersSize; i++) {
                TimeSeriesHeader timeSeriesHeader = timeSeriesHeaders.get(i);
                // Headers that are not FewsTimeSeriesHeader are listed as they are, with no
                // amplitude pairing.
                if (!(timeSeriesHeader instanceof FewsTimeSeriesHeader)) {
                    guiElements.add(timeSeriesHeader);
                    continue;
                }
                FewsTimeSeriesHeader timeSeriesArray = (FewsTimeSeriesHeader) timeSeriesHeader;


                // A header with an amplitude parameter is boxed with the next header in its group,
                // and i is advanced past that partner. For example, a group [A (amplitude), B, C]
                // yields the entries Box(A, B) and C.
                if (timeSeriesArray.getTimeSeriesSet().getCoveragePostProcessing().getAmplitudeParameter() == Parameter.NONE) {
                    guiElements.add(timeSeriesHeader);
                } else {
                    // This relies on the partner existing in the same group; the assert checks it
                    // only when assertions are enabled.
                    assert i + 1 < timeSeriesHeaders.size();
                    TimeSeriesHeader timeSeriesHeader1 = timeSeriesHeaders.get(++i);
                    guiElements.add(new Box(timeSeriesArray, timeSeriesHeader1));
                }
            }
        }
        final JList list = new JList(guiElements.toArray());
        final JPanel listPanel = new JPanel();
        listPanel.setLayout(new BorderLayout());
        final JScrollPane scrollPane = new JScrollPane(list);
        listPanel.add(scrollPane, BorderLayout.CENTER);

        final JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        panel.add(listPanel, BorderLayout.CENTER);

        this.setLayout(new BorderLayout());
        this.add(panel, BorderLayout.CENTER);
        final JButtonPanel buttonPanel1 = new JButtonPanel(this.rootPane);
        buttonPanel1.addOkButton(new AbstractAction() {
            public void actionPerformed(final ActionEvent ae) {
                // Each Box entry expands back into its two headers in stored order, so the pairing
                // order is kept in selectedHeaders.
                for (Object o : list.getSelectedValues()) {
                    if (o instanceof TimeSeriesHeader) {
                        PasteFromHistoryPanel.this.selectedHeaders.add((TimeSeriesHeader) o);
                    } else {
                        Box box = (Box) o;
                        PasteFromHistoryPanel.this.selectedHeaders.add((TimeSeriesHeader) box.getObject0());
                        PasteFromHistoryPanel.this.selectedHeaders.add((TimeSeriesHeader) box.getObject1());
                    }
                }
                PasteFromHistoryPanel.this.dispose();
            }
        });
        buttonPanel1.addCancelButton(new AbstractAction() {
            public void actionPerformed(final ActionEvent ae) {
                PasteFromHistoryPanel.this.dispose();
            }
        });
        buttonPanel1.setLayout(new FlowLayout(FlowLayout.CENTER));
        panel.add(buttonPanel1, BorderLayout.SOUTH);
        this.setResizable(false);

        WindowUtils.centerToOwner(this);
        WindowUtils.changeToToolWindow(this);
        // The preferred size is set before pack so the non-resizable dialog opens at 320x300.
        this.setPreferredSize(new Dimension(320, 300));
        this.pack();
        // For a modal dialog this call blocks inside the constructor until OK or Cancel disposes
        // the dialog.
        this.setVisible(true);
    }

    public ArrayList<TimeSeriesHeader> getSelectedHeaders() {
        return this.selectedHeaders;
    }
}
