/*
 * A dialog (modal when built through the no-argument constructor) that shows an editable PRTF
 * time-series panel above a Close/Help command row and a status bar. The constructors build only
 * the fixed layout. A run overload then copies the reference time, client type and date formats
 * from the environment and fills the status bar. It also starts a one-second clock, adds the panel
 * and shows the dialog. Closing by button or window stops the clock and disposes, after which
 * getUpdatedTimeSeriesArrays returns the edited arrays from the panel. Clicking status field 7
 * switches the chart between local and ordnance datum.
 */
package nl.ixvodex.fews.gui.plugin.prtf;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.Timer;

import nl.ixvodex.fews.gui.FewsGuiUtil;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsStatusBar;
import nl.ixvodex.fews.gui.plugin.FewsDialogUtil;
import nl.ixvodex.fews.system.ClientType;
import nl.ixvodex.fews.system.data.VirtualTime;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptorSelection;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.App;
import nl.ixvodex.util.swing.MouseClickedAdapter;
import nl.ixvodex.util.timeseries.ConstantValueFiller;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

public class PrtfTimeSeriesDialog extends JDialog {
    private PrtfTimeSeriesPanel timeSeriesPanel = null;
    private long time0 = 0;
    private Date systemTime = new Date();
    private long displayTime = 0;
    private boolean datumLocal = true;
    private BorderLayout borderLayout = new BorderLayout();
    private JButton closeButton = new JButton();
    private JButton helpButton = new JButton();
    private Timer currentTimeTimer;
    private FewsStatusBar statusBar = new FewsStatusBar();
    private SimpleDateFormat statusBarGmtDateFormat = null;
    private SimpleDateFormat statusBarLocalDateFormat = null;
    private SimpleDateFormat statusBarSystemTimeDateFormat = null;
    private ClientType clientType = null;
    /**
     * Each tick rewrites fields 2 and 3 with the wall-clock time (new Date(), not the reference
     * time) in the GMT and local formats. Ticks are skipped while the dialog is hidden. The
     * formats are null until run sets them, which is safe here only because the timer is started
     * in initialize, after they are assigned.
     */
    private ActionListener curentTimeTimerActionListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            if (!isShowing()) return;
            Date date = new Date();
            statusBar.setText(statusBarGmtDateFormat.format(date), String.valueOf(2));
            statusBar.setText(statusBarLocalDateFormat.format(date), String.valueOf(3));
        }
    };

    /**
     * Flips the datum flag and pushes it into the panel's chart bean. The chart is then rebuilt so
     * the new setting takes effect. updateUi relabels field 7 to match, so the label and the chart
     * stay in sync.
     */
    private void statusBarDatumMouseClickedListener(MouseEvent e) {
        datumLocal = !datumLocal;
        timeSeriesPanel.getTimeSeriesChartBean().setDatumLocal(datumLocal);
        timeSeriesPanel.getTimeSeriesChartBean().rebuild();
        updateUi();
    }

    /**
     * Because the default close operation is DO_NOTHING_ON_CLOSE, this listener is the only path
     * by which the window's close box ends the dialog.
     */
    private WindowAdapter windowListener = new WindowAdapter() {
        public void windowClosing(WindowEvent e) {
            close();
        }
    };
    private ActionListener closeButtonActionListener = new ActionListener() {
        public void actionPerformed(ActionEvent actionEvent) {
            close();
        }
    };

    private static Messages messages = PrtfMessages.getLanguage();

    /**
     * Uses the application's main window as owner and the localized title, and makes the dialog
     * modal.
     */
    public PrtfTimeSeriesDialog() throws HeadlessException {
        this(App.getMainWindow(), messages.getString("PRTFTimeSeriesEditor.title"), true);
    }

    /**
     * Checked exceptions from building the layout are rethrown unchecked, so callers need no try
     * block.
     */
    public PrtfTimeSeriesDialog(Dialog owner, String title, boolean modal) throws HeadlessException {
        super(owner, title, modal);
        try {
            jbInit();
            pack();
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    public PrtfTimeSeriesDialog(Frame frame, String title, boolean modal) throws HeadlessException {
        super(frame, title, modal);
        try {
            jbInit();
            pack();
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }

    }

    /**
     * Builds only the parts that need no run data: two fixed 90x27 buttons in the standard command
     * row, with the status bar beneath it in a panel docked south. Status fields are added later,
     * in initialize.
     */
    private void jbInit() throws Exception {
        getContentPane().setLayout(borderLayout);
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        addWindowListener(windowListener);

        closeButton.setMaximumSize(new Dimension(90, 27));
        closeButton.setMinimumSize(new Dimension(90, 27));
        closeButton.setPreferredSize(new Dimension(90, 27));
        closeButton.setMnemonic(messages.getMnemonic("PRTFTimeSeriesEditor.Close"));
        closeButton.setText(messages.getString("PRTFTimeSeriesEditor.Close"));
        closeButton.addActionListener(closeButtonActionListener);

        helpButton.setMaximumSize(new Dimension(90, 27));
        helpButton.setMinimumSize(new Dimension(90, 27));
        helpButton.setPreferredSize(new Dimension(90, 27));
        helpButton.setMnemonic(messages.getMnemonic("PRTFTimeSeriesEditor.Help"));
        helpButton.setText(messages.getString("PRTFTimeSeriesEditor.Help"));
        ActionListener helpButtonActionListener = FewsGuiUtil.createHelpTopicListener(this, 23, "PRTF Display");
        helpButton.addActionListener(helpButtonActionListener);
        // F1 anywhere in the focused dialog triggers the same help listener as the Help button.
        getRootPane().registerKeyboardAction(helpButtonActionListener,
                KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0),
                JComponent.WHEN_IN_FOCUSED_WINDOW);
        List buttons = new ArrayList();
        buttons.add(closeButton);
        buttons.add(helpButton);
        JToolBar bottomToolBar = FewsDialogUtil.getStandardCommandRow(buttons);

        // Created here but started only in initialize, once run has supplied the date formats that
        // the listener uses.
        this.currentTimeTimer = new Timer(1000, curentTimeTimerActionListener);
        JPanel bottomPanel = new JPanel();
        bottomPanel.setLayout(new BorderLayout());
        bottomPanel.add(bottomToolBar, BorderLayout.NORTH);
        bottomPanel.add(statusBar, BorderLayout.SOUTH);

        this.getContentPane().add(bottomPanel, java.awt.BorderLayout.SOUTH);
    }

    /**
     * Sizes the dialog to the full screen width and the screen height minus 100 pixels, at the
     * top-left corner; for example, a 1920x1080 screen gives a 1920x980 dialog at (0,0). It then
     * adds status fields keyed "1" to "7": system time, GMT now, local now, display time, client
     * type, last refresh and datum. Fields 1 and 4 both show time0, because run sets displayTime
     * equal to it. This relies on run having set clientType and the three formats first.
     */
    private void initialize() {
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        setSize((int) screenSize.getWidth(), (int) screenSize.getHeight() - 100);
        setLocation(0, 0);
        Date date = new Date();

        statusBar.addField(messages.getString("PRTFTimeSeriesEditor.SystemTime") + statusBarSystemTimeDateFormat.format(new Date(this.time0)), String.valueOf(1));
        statusBar.addField(statusBarGmtDateFormat.format(date), String.valueOf(2));
        statusBar.addField(statusBarLocalDateFormat.format(date), String.valueOf(3));
        statusBar.addField(messages.getString("PRTFTimeSeriesEditor.DisplayTime") + statusBarSystemTimeDateFormat.format(new Date(this.displayTime)), String.valueOf(4));
        statusBar.addField(clientType.toString(), String.valueOf(5));
        statusBar.addField(messages.getString("PRTFTimeSeriesEditor.LastRefresh") + statusBarSystemTimeDateFormat.format(date), String.valueOf(6));
        // Field 7 is the only clickable field; each click toggles the datum.
        statusBar.addField(messages.getString("PRTFTimeSeriesEditor.LocalDatum"), String.valueOf(7), new MouseClickedAdapter(e -> {
            statusBarDatumMouseClickedListener((MouseEvent) e);
        }));
        currentTimeTimer.start();
        // Sets field 7 to the label that matches the current datumLocal value (local by default).
        updateUi();
    }

    /**
     * Stops the clock before disposing, so no further tick touches the status bar.
     */
    private void close() {
        currentTimeTimer.stop();
        dispose();
    }

    private void updateUi() {
        updateDatumStatusBarText();
    }

    private void updateDatumStatusBarText() {
        if (this.datumLocal) {
            statusBar.setText(messages.getString("PRTFTimeSeriesEditor.LocalDatum"), String.valueOf(7));
        } else {
            statusBar.setText(messages.getString("PRTFTimeSeriesEditor.OrdnanceDatum"), String.valueOf(7));
        }
    }

    public String toString() {
        return messages.getString("PRTFTimeSeriesEditor.title");
    }

    /**
     * Uses the current virtual time as the reference time and leaves gap filling off, by way of
     * the four-argument overload.
     */
    public void run(FewsEnvironment fewsEnvironment, TimeSeriesSets timeSeriesSets, TimeSeriesArrays timeSeriesArrays) {
        if (fewsEnvironment == null) throw new IllegalArgumentException("Argument 'environment' is null.");
        run(fewsEnvironment, timeSeriesSets, timeSeriesArrays, VirtualTime.currentTimeMillis());
    }

    /**
     * The order matters here. The time, client type and formats must be stored before initialize,
     * because initialize formats them into the status bar. The panel is added after the fixed
     * layout, into the CENTER slot.
     */
    public void run(FewsEnvironment fewsEnvironment, TimeSeriesSets timeSeriesSets, TimeSeriesArrays timeSeriesArrays, long time0, boolean fillGaps) {
        if (fewsEnvironment == null) throw new IllegalArgumentException("Argument 'environment' is null.");
        if (timeSeriesSets == null) throw new IllegalArgumentException("Argument 'timeSeriesSets' is null");
        this.time0 = time0;
        this.systemTime.setTime(this.time0);
        this.clientType = fewsEnvironment.getClientType();
        this.displayTime = time0;
        this.statusBarGmtDateFormat = fewsEnvironment.getStatusBarGmtDateFormat();
        this.statusBarLocalDateFormat = fewsEnvironment.getStatusBarLocalDateFormat();
        this.statusBarSystemTimeDateFormat = fewsEnvironment.getStatusBarSystemTimeDateFormat();

        this.initialize();

        timeSeriesPanel = new PrtfTimeSeriesPanel(fewsEnvironment.getDateFormat());
        timeSeriesPanel.setEditable(true);
        // Gives the panel a filler that uses the constant value 0.
        timeSeriesPanel.setTimeSeriesFiller(new ConstantValueFiller(0f));
        getContentPane().add(timeSeriesPanel, BorderLayout.CENTER);

        // Runs the panel with no task-run selection, using the same reference time and gap-fill
        // flag passed to this method.
        timeSeriesPanel.run(fewsEnvironment, timeSeriesSets, timeSeriesArrays, TaskRunDescriptorSelection.NONE, time0, fillGaps);
        timeSeriesPanel.setTableButton(true);
        // For a modal dialog, this call blocks until the dialog is closed.
        setVisible(true);
    }
    public void run(FewsEnvironment fewsEnvironment, TimeSeriesSets timeSeriesSets, TimeSeriesArrays timeSeriesArrays, long time0) {
        run(fewsEnvironment, timeSeriesSets, timeSeriesArrays, time0, false);
    }

    /**
     * Valid only after run has created the panel; before that, timeSeriesPanel is null and this
     * throws a NullPointerException.
     */
    public TimeSeriesArrays getUpdatedTimeSeriesArrays() {
        return timeSeriesPanel.getUpdatedTimeSeriesArrays();
    }

    /**
     * Also stops the clock when dispose is called directly rather than through close.
     */
    public void dispose() {
        this.currentTimeTimer.stop();
        super.dispose();
    }
}
