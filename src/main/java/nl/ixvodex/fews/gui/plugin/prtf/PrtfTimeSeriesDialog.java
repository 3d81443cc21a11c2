/*
 * Shows an editable time series panel in a dialog, with a Close/Help command row and a status bar
 * of times and a datum toggle. A caller builds the dialog and then calls a run overload. Run
 * copies time0 and the date formats from the environment, fills the status bar, starts a
 * one-second clock timer, hands the data to the panel and shows the dialog. When the dialog is
 * modal, setVisible blocks until it closes, and getUpdatedTimeSeriesArrays then reads the panel's
 * edited arrays. Closing by button or window frame stops the timer and disposes.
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
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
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
import javax.swing.WindowConstants;

import nl.ixvodex.fews.gui.FewsGuiUtil;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsStatusBar;
import nl.ixvodex.fews.gui.plugin.FewsDialogUtil;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.App;
import nl.ixvodex.util.timeseries.ConstantValueFiller;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

public class PrtfTimeSeriesDialog extends JDialog {

    /**
     * Created in jbInit. Run passes the data in, and getUpdatedTimeSeriesArrays reads the edits
     * back from it.
     */
    private PrtfTimeSeriesPanel timeSeriesPanel;

    /**
     * Reference time given to run. Status bar field 1 shows it, and displayTime is set equal to
     * it.
     */
    private long time0;
    private Date systemTime = new Date();
    private long displayTime;
    /**
     * Starts true and flips on each click of status bar field 7. It drives both the chart bean's
     * datum and that field's text.
     */
    private boolean datumLocal = true;

    private BorderLayout borderLayout = new BorderLayout();

    private JButton closeButton = new JButton();
    private JButton helpButton = new JButton();

    private Timer currentTimeTimer;

    private FewsStatusBar statusBar = new FewsStatusBar();
    /**
     * These stay null until run copies them from the environment. Initialize and the timer
     * listener format with them, so both must run after run has set them.
     */
    private SimpleDateFormat statusBarGmtDateFormat = null;
    private SimpleDateFormat statusBarLocalDateFormat = null;
    private SimpleDateFormat statusBarSystemTimeDateFormat = null;
    private String clientTypeId;

    /**
     * The timer fires every 1000 ms and rewrites fields 2 and 3 with the current moment in the GMT
     * and local formats.
     */
    private ActionListener curentTimeTimerActionListener = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
            Date date = new Date();
            statusBar.setText(statusBarGmtDateFormat.format(date), String.valueOf(2));
            statusBar.setText(statusBarLocalDateFormat.format(date), String.valueOf(3));
        }
    };

    /**
     * Pushes the flipped flag to the chart bean and rebuilds the chart before relabelling field 7,
     * so the chart and the label stay in step.
     */
    private MouseListener statusBarDatumMouseListener = new MouseAdapter() {
        @Override
        public void mouseClicked(MouseEvent e) {
            datumLocal = !datumLocal;
            timeSeriesPanel.getTimeSeriesChartBean().setDatumLocal(datumLocal);
            timeSeriesPanel.getTimeSeriesChartBean().rebuild();
            updateUi();
        }
    };

    /**
     * The default close operation is DO_NOTHING_ON_CLOSE, so this listener is what makes the
     * window frame's close control stop the timer and dispose.
     */
    private WindowAdapter windowListener = new WindowAdapter() {
        @Override
        public void windowClosing(WindowEvent e) {
            close();
        }
    };

    private ActionListener closeButtonActionListener = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent actionEvent) {
            close();
        }
    };

    private static Messages messages = PrtfMessages.getLanguage();

    /**
     * Opens owned by the application's main window cast to Frame, modal, with the localized title.
     */
    public PrtfTimeSeriesDialog() throws HeadlessException {

        this((Frame) App.getMainWindow(),
                messages.getString("PRTFTimeSeriesEditor.title"),
                true);
    }

    public PrtfTimeSeriesDialog(Dialog owner, String title, boolean modal) throws HeadlessException {

        super(owner, title, modal);

        // jbInit declares Exception. Wrapping it unchecked lets the constructors declare only
        // HeadlessException.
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

    private void jbInit() throws Exception {

        this.getContentPane().setLayout(borderLayout);
        // Routes every frame close through the window listener and close(), instead of letting
        // Swing dispose without stopping the timer.
        this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        this.addWindowListener(windowListener);

        timeSeriesPanel = new PrtfTimeSeriesPanel();
        timeSeriesPanel.setEditable(true);
        // The panel is given a filler built with the constant 0.0.
        timeSeriesPanel.setTimeSeriesFiller(new ConstantValueFiller(0.0f));
        getContentPane().add(timeSeriesPanel, BorderLayout.CENTER);

        // Both buttons are pinned to 90 by 27 pixels at minimum, preferred and maximum size.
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
        // The same listener serves the button and F1. WHEN_IN_FOCUSED_WINDOW makes F1 work
        // whichever component in the dialog has focus.
        ActionListener helpButtonActionListener = FewsGuiUtil.createHelpTopicListener(this, 23, "PRTF Display");
        helpButton.addActionListener(helpButtonActionListener);
        getRootPane().registerKeyboardAction(helpButtonActionListener, KeyStroke.getKeyStroke("F1"), JComponent.WHEN_IN_FOCUSED_WINDOW);

        // Close then Help is the order handed to the standard command row.
        List buttons = new ArrayList();
        buttons.add(closeButton);
        buttons.add(helpButton);

        JToolBar bottomToolBar = FewsDialogUtil.getStandardCommandRow(buttons);

        // Created here but started only in initialize, after status bar fields 2 and 3, which it
        // rewrites, have been added.
        currentTimeTimer = new Timer(1000, curentTimeTimerActionListener);

        JPanel bottomPanel = new JPanel();
        bottomPanel.setLayout(new BorderLayout());
        bottomPanel.add(bottomToolBar, BorderLayout.NORTH);
        bottomPanel.add(statusBar, BorderLayout.SOUTH);
        getContentPane().add(bottomPanel, BorderLayout.SOUTH);
    }

    /**
     * Called from run once the formats, time0 and displayTime are set. It adds seven status bar
     * fields keyed "1" to "7" and starts the clock.
     */
    private void initialize() {

        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Fills the screen width and leaves 100 pixels of height, e.g. a 1920x1080 screen gives a
        // 1920x980 dialog at the top-left.
        setSize((int)screenSize.getWidth(), (int)screenSize.getHeight() - 100);
        setLocation(0, 0);

        Date date = new Date();
        // Fields 1 and 4 both show time0, because run sets displayTime to time0. Field 6 records
        // when initialize ran.
        statusBar.addField(messages.getString("PRTFTimeSeriesEditor.SystemTime") + statusBarSystemTimeDateFormat.format(new Date(time0)), String.valueOf(1));
        statusBar.addField(statusBarGmtDateFormat.format(date), String.valueOf(2));
        statusBar.addField(statusBarLocalDateFormat.format(date), String.valueOf(3));
        statusBar.addField(messages.getString("PRTFTimeSeriesEditor.DisplayTime") + statusBarSystemTimeDateFormat.format(new Date(displayTime)), String.valueOf(4));
        statusBar.addField(clientTypeId, String.valueOf(5));
        statusBar.addField(messages.getString("PRTFTimeSeriesEditor.LastRefresh") + statusBarSystemTimeDateFormat.format(date), String.valueOf(6));
        // Only field 7 gets a mouse listener. Its initial local-datum text matches datumLocal
        // starting true.
        statusBar.addField(messages.getString("PRTFTimeSeriesEditor.LocalDatum"), String.valueOf(7), statusBarDatumMouseListener);

        currentTimeTimer.start();

        updateUi();
    }

    private void close() {

        currentTimeTimer.stop();
        dispose();
    }

    private void updateUi() {

        updateDatumStatusBarText();
    }

    private void updateDatumStatusBarText() {

        if (datumLocal) {
            statusBar.setText(messages.getString("PRTFTimeSeriesEditor.LocalDatum"), String.valueOf(7));
        } else {
            statusBar.setText(messages.getString("PRTFTimeSeriesEditor.OrdnanceDatum"), String.valueOf(7));
        }
    }

    @Override
    public String toString() {

        return messages.getString("PRTFTimeSeriesEditor.title");
    }

    /**
     * Uses the current clock time as time0 and fillGaps false. The null check on timeSeriesSets
     * happens in the five-argument overload.
     */
    public void run(
            FewsEnvironment environment,
            TimeSeriesSets timeSeriesSets,
            TimeSeriesArrays arrays) {

        if (environment == null) {
            throw new IllegalArgumentException("Argument 'environment' is null.");
        }

        run(environment, timeSeriesSets, arrays, System.currentTimeMillis());
    }

    public void run(
            FewsEnvironment environment,
            TimeSeriesSets timeSeriesSets,
            TimeSeriesArrays arrays,
            long time0,
            boolean fillGaps) {

        if (environment == null) {
            throw new IllegalArgumentException("Argument 'environment' is null.");
        }

        if (timeSeriesSets == null) {
            throw new IllegalArgumentException("Argument 'timeSeriesSets' is null");
        }

        // All fields are assigned before initialize, which reads time0, displayTime, clientTypeId
        // and the three formats.
        this.time0 = time0;
        this.systemTime.setTime(this.time0);
        this.clientTypeId = environment.getClientTypeId();
        this.displayTime = this.time0;
        // The environment's formats must be SimpleDateFormat instances, or these casts throw
        // ClassCastException.
        this.statusBarGmtDateFormat = (SimpleDateFormat)environment.getStatusBarGmtDateFormat();
        this.statusBarLocalDateFormat = (SimpleDateFormat)environment.getStatusBarLocalDateFormat();
        this.statusBarSystemTimeDateFormat = (SimpleDateFormat)environment.getStatusBarSystemTimeDateFormat();

        initialize();

        timeSeriesPanel.run(environment, timeSeriesSets, arrays, TaskRunDescriptors.NONE, time0, fillGaps);

        timeSeriesPanel.setTableButton(true);

        // For a modal dialog this call returns only after the dialog is closed.
        setVisible(true);
    }

    public void run(
            FewsEnvironment environment,
            TimeSeriesSets timeSeriesSets,
            TimeSeriesArrays arrays,
            long time0) {

        run(environment, timeSeriesSets, arrays, time0, false);
    }

    /**
     * Meaningful after run has returned, since the panel receives its data in run.
     */
    public TimeSeriesArrays getUpdatedTimeSeriesArrays() {

        return timeSeriesPanel.getUpdatedTimeSeriesArrays();
    }

    /**
     * Stopping the timer here also covers disposal that does not go through close().
     */
    @Override
    public void dispose() {

        currentTimeTimer.stop();
        super.dispose();
    }
}
