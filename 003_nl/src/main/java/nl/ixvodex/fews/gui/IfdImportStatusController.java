/*
 * Decides whether a forecast run should go ahead for the selected segment and leaves the answer in
 * runForecast for isRunForecast to read. checkImportStatus returns without prompting in three
 * cases: the segment has no workflow, its workflow is not a forecast, or the import-status lookup
 * gives no feed name. Otherwise init builds a modal dialog that names the feed and offers Yes and
 * No. Because the dialog is modal, setVisible blocks until it is disposed, so isRunForecast gives
 * the user's answer only once checkImportStatus has returned.
 */
package nl.ixvodex.fews.gui;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import nl.ixvodex.fews.common.tables.ImportStatusTable;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerEnvironment;
import nl.ixvodex.fews.system.data.config.region.SegmentNode;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.JButtonPanel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class IfdImportStatusController {

    private static final Logger log = LogManager.getLogger();

    /**
     * The feed name is appended directly to this prefix, so the trailing space separates it from
     * the name.
     */
    private static final String dataFeedLabelText = "while new data has become available for the data feed ";
    /**
     * Reset to false at the start of each call. After that only the Yes and No actions assign it,
     * apart from the no-new-data path. The returns for a segment without a forecast workflow leave
     * it false, and so does closing the dialog by its window button.
     */
    private boolean runForecast = false;
    /**
     * Read this after checkImportStatus returns; between calls it keeps the answer from the last
     * call.
     */
    public boolean isRunForecast() {
        return runForecast;
    }

    public void checkImportStatus(final FewsEnvironment environment) {

        // Without this reset, an early return below would report the previous call's answer.
        runForecast = false;

        // check workflow descriptor
        final SegmentNode selectedSegment = environment.getSegmentSelection().getSelectedSegment();
        if (selectedSegment.getWorkflowDescriptor() == WorkflowDescriptor.NONE  ) {
            return; // no workflow for the selected segment
        }
        if (!selectedSegment.getWorkflowDescriptor().isForecast()) {
            return; // no forecast run
        }

        // check if there is new data
        final String dataFeedName = getFirstDataFeedAfterSystemTime(environment);
        // Null also comes back when the lookup throws, so a failed lookup is treated like having
        // no new data and the run goes ahead without a prompt.
        if (dataFeedName == null) {

            // no new data fed after the system time
            runForecast = true;
            return;

        }

        // create dialog
        final JDialog dialog = new JDialog(environment.getExplorerFrame());
        // Disposing on close ends the blocking setVisible call even when neither button is
        // pressed.
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        dialog.setModal(true);
        dialog.setTitle("Ifd local run");
        dialog.setIconImages(FewsIcons.getFewsIcons());

        // Any checked or unchecked exception from building or showing the dialog reaches the
        // caller wrapped in a RuntimeException.
        try {
            init(dialog, environment, dataFeedName);
            dialog.pack();
            WindowUtils.centerToScreen(dialog);
            dialog.setVisible(true);
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Stacks three message labels and the checkbox in grid rows 0 to 3 of one column, with the Yes
     * and No panel below them.
     */
    private void init(final JDialog dialog, final FewsEnvironment environment, final String dataFeedName) throws Exception {

        // init dialog
        dialog.getContentPane().setLayout(new BorderLayout(10, 10));

        // heading
        final JPanel headerPanel = new JPanel();
        headerPanel.setLayout(new GridBagLayout());
        headerPanel.add(
                new JLabel("Your OC session has a paused system time,"),
                new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 0, 10), 0, 10));
        headerPanel.add(
                new JLabel(dataFeedLabelText +  dataFeedName),
                new GridBagConstraints(0, 1, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 10, 0, 10), 0, 10));
        headerPanel.add(
                new JLabel("Do you want to continue to run the model with the paused system time ?"),
                new GridBagConstraints(0, 2, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 10, 0, 10), 0, 10));

        // do not prompt flag
        final JCheckBox checkBox = new JCheckBox("If Yes button pressed, do not prompt me again during this session");
        headerPanel.add(
                checkBox,
                new GridBagConstraints(0, 3, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(20, 10, 0, 10), 0, 10));

        // init button panel
        final JButtonPanel buttonPanel = new JButtonPanel(dialog.getRootPane());
        // The checkbox is read only here, so ticking it and then pressing No changes nothing. The
        // cast assumes the environment passed to checkImportStatus is a FewsExplorerEnvironment.
        buttonPanel.addYesButton(new ActionListener() {
            public void actionPerformed(final ActionEvent event) {
                runForecast = true;
                if (checkBox.isSelected()) {
                    ((FewsExplorerEnvironment) environment).setShowSystemTimePausedDialog(false);
                }
                dialog.dispose();
            }
        });
        // Assigning false explicitly keeps No symmetric with Yes, although the reset in
        // checkImportStatus already gives false.
        buttonPanel.addNoButton(new ActionListener() {
            public void actionPerformed(final ActionEvent event) {
                runForecast = false;
                dialog.dispose();
            }
        });

        // add components
        dialog.getContentPane().add(headerPanel, BorderLayout.CENTER);
        dialog.getContentPane().add(buttonPanel, BorderLayout.SOUTH);
    }

    /**
     * Asks the import-status table for the first feed after the environment's system time and
     * returns its name, or null when there is none or the lookup throws.
     */
    private String getFirstDataFeedAfterSystemTime(final FewsEnvironment environment) {
        try {
            final String firstDataFeedAfterTime = new ImportStatusTable(environment.getDataSource()).getFirstDataFeedAfterTime(environment.getSystemTime());
            if (firstDataFeedAfterTime != null) {
                return firstDataFeedAfterTime;
            }
        }
        catch (Exception e) {
            log.error(e);
        }
        return null;
    }
}
