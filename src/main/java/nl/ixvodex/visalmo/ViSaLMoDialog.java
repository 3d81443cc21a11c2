/*
 * Modal dialog with a File > Exit menu that shows one enlarged chart bean. Construction builds the
 * menu and a screen-sized grid panel, then packs the window and centers it. A caller then calls
 * one of the initialize forms to put a ViSLaMoTimeSeriesChartBean in the center of contentPanel,
 * and shows the dialog.
 */
package nl.ixvodex.visalmo;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JToolBar;

import nl.ixvodex.fews.gui.plugin.FewsDialog;
import nl.ixvodex.util.App;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

public class ViSaLMoDialog extends FewsDialog {

    JPanel contentPanel = new JPanel(new BorderLayout());
    JPanel graphPanel = new JPanel();
    JMenuBar menuBar = new JMenuBar();

    /**
     * Any failure while building the menu or packing is rethrown unchecked; the dialog is centered
     * only when a top window is found.
     */
    private ViSaLMoDialog(JFrame frame, String title, boolean modal) {
        super(frame, title, modal);
        try {
            jbInit();
            pack();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        if (WindowUtils.findTopWindow() != null) {
            WindowUtils.centerToOwner(this);
        }
    }

    /**
     * The application main window must be a JFrame, because it is cast before use.
     */
    public ViSaLMoDialog(String title, boolean modal) throws HeadlessException {
        this((JFrame) App.getMainWindow(), title, modal);
    }

    /**
     * Sets the content panel's minimum size to 725 by 350 on every call and returns the panel as
     * the dialog body.
     */
    public JComponent getUI() {
        contentPanel.setMinimumSize(new Dimension(725, 350));
        return contentPanel;
    }

    public JComponent getGUI() {
        return getUI();
    }

    public JComponent getStatusBar() {
        return null;
    }

    public void helpAction() {
    }

    /**
     * The returned listener calls helpAction, which does nothing.
     */
    public ActionListener createHelpTopicListener() {
        return e -> helpAction();
    }

    public JToolBar getCommandRow() {
        return null;
    }

    public JButton getDefaultButton() {
        return null;
    }

    public void closeDialog() {
        super.closeDialog();
    }

    /**
     * The grid panel takes the full screen width and the screen height less 100 pixels, and this
     * preferred size drives the pack in the constructor, which runs before any chart is added.
     */
    private void jbInit() {
        setJMenuBar(menuBar);
        JMenu fileMenu = new JMenu();
        fileMenu.setMnemonic('F');
        fileMenu.setText("File");
        JMenuItem ExitMenuItem = new JMenuItem();
        ExitMenuItem.setMnemonic('X');
        ExitMenuItem.setText("Exit");
        ExitMenuItem.setEnabled(true);
        ExitMenuItem.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                ExitMenuItem_actionPerformed(e);
            }
        });
        fileMenu.add(ExitMenuItem);
        menuBar.add(fileMenu);
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        graphPanel.setLayout(new GridLayout(4, 5));
        graphPanel.setMinimumSize(new Dimension(screen.width, screen.height - 100));
        graphPanel.setPreferredSize(new Dimension(screen.width, screen.height - 100));
        contentPanel.add(graphPanel, BorderLayout.CENTER);
    }

    /**
     * Exit closes the dialog the same way as closeDialog.
     */
    private void ExitMenuItem_actionPerformed(ActionEvent e) {
        closeDialog();
    }

    /**
     * The bean always receives true for both axis-label flags, so the enlarged chart shows its
     * axis titles; the leftAxisLegend and rightAxisLegend arguments are not read. Adding the bean
     * at CENTER puts it in the place graphPanel held.
     */
    protected void initialize(TimeSeriesArray temperatureFloatArray, TimeSeriesArray precipitationFloatArray,
                              TimeSeriesArray cumPrecipitationFloatArray, String name, boolean leftAxisLegend, boolean rightAxisLegend,
                              boolean allowEnlarge, float leftAxisMaxValue, float rightAxisMaxValue) {
        ViSLaMoTimeSeriesChartBean timeSeriesBean = new ViSLaMoTimeSeriesChartBean(temperatureFloatArray,
                precipitationFloatArray, cumPrecipitationFloatArray, name, true, true, allowEnlarge,
                leftAxisMaxValue, rightAxisMaxValue);
        contentPanel.setLayout(new BorderLayout());

        // Now Put the Charts into the contentPanel
        contentPanel.add(timeSeriesBean, BorderLayout.CENTER);
    }

    /**
     * Same steps for the altitude chart, whose bean labels its one axis itself whatever flags it
     * receives.
     */
    protected void initialize(TimeSeriesArray zeroDegreeAltitutdeFloatArray, String name, boolean leftAxisLegend,
                              boolean rightAxisLegend, boolean allowEnlarge, float leftAxisMaxValue) {
        ViSLaMoTimeSeriesChartBean timeSeriesBean = new ViSLaMoTimeSeriesChartBean(zeroDegreeAltitutdeFloatArray,
                name, true, true, allowEnlarge, leftAxisMaxValue);
        contentPanel.setLayout(new BorderLayout());

        // Now Put the Charts into the contentPanel
        contentPanel.add(timeSeriesBean, BorderLayout.CENTER);
    }

}
