/*
 * Shows a dialog where the user picks a date and time with a calendar chooser built around a
 * spinner editor driven by a time-step model, and picks a time zone from a combo box. The
 * constructors store the step, formatter and zones, build the step model and editor, call
 * initComponents to build the widgets, style the chooser, and then call init for key bindings,
 * modality, localized texts and packing. The Apply, OK and Now buttons and the zone combo all act
 * on the one chooser. Callers register a listener with setApplyListener and read the result
 * through getTime and getTimeZone when Apply or OK fires it.
 */
package nl.ixvodex.fews.gui.plugin.timeseries;

import com.toedter.calendar.JDateChooser;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import nl.ixvodex.fews.system.data.VirtualTime;
import nl.ixvodex.fews.util.FewsSpinnerDateEditor;
import nl.ixvodex.fews.util.swing.KeyStrokes;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.IconUtils;
import nl.ixvodex.util.swing.ActionAdapter;
import nl.ixvodex.util.swing.JButtonPanel;
import nl.ixvodex.util.swing.JDisposableDialog;
import nl.ixvodex.util.swing.MnemonicUtils;
import nl.ixvodex.util.swing.SwingUtils;
import nl.ixvodex.util.swing.WindowGainedFocusAdapter;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 *
 * Dialog to select a date, time and time zone
 */
public class DateTimeSelectDialog extends JDisposableDialog {
    private static final Logger log = LogManager.getLogger();

    private ActionListener applyListener = null;
    private TimeStep timeStep = null;
    /**
     * Editor shared between the step model and the chooser: initComponents passes it to
     * JDateChooser as its date editor, and its first child gets focus each time the window gains
     * focus.
     */
    FewsSpinnerDateEditor spinnerDateEditor;
    private TimeZone[] selectableTimeZones = null;
    private final SimpleDateFormat dateFormat;
    private TimeZone initialTimeZone = null;
    private SpinnerTimeStepDateModel spinnerDateModel;

    private JLabel labelDateTime;
    private JLabel labelTimeZone;

    private JDateChooser timeChooser;
    private JComboBox timeZoneList;
    private JButton nowButton;

    /**
     * Single-zone form: selectableTimeZones stays null, so the combo holds only initialTimeZone
     * and is disabled, and getTimeZone always returns initialTimeZone. The model and editor must
     * exist before initComponents, because the chooser is built around the editor.
     */
    public DateTimeSelectDialog(Window parent, TimeStep timestep, FastDateFormat dateFormat, TimeZone initialTimeZone) {
        super(parent);
        this.timeStep = timestep;
        this.dateFormat = dateFormat;
        this.initialTimeZone = initialTimeZone;
        spinnerDateModel = new SpinnerTimeStepDateModel(timestep);
        spinnerDateEditor = new FewsSpinnerDateEditor(spinnerDateModel, dateFormat);
        initComponents();
        timeChooser.setDateFormatString(dateFormat.toPattern());
        timeChooser.setFont(labelDateTime.getFont());
        // Replaces the calendar button icon with a copy scaled by the display scaling percentage.
        timeChooser.getCalendarButton()
                .setIcon(IconUtils.getScaledInstance(timeChooser.getCalendarButton().getIcon(),
                        SwingUtils.getDisplayScalingPercentage(), "calendar"));
        init();
    }

    public DateTimeSelectDialog(Frame parent, TimeStep timestep, FastDateFormat dateFormat, TimeZone[] selectableTimeZones, TimeZone initialTimeZone) {
        super(parent);
        this.timeStep = timestep;
        // Must be set before initComponents, which fills the combo from this array and disables it
        // when it holds fewer than two zones.
        this.selectableTimeZones = selectableTimeZones;
        this.dateFormat = dateFormat;
        this.initialTimeZone = initialTimeZone;
        spinnerDateModel = new SpinnerTimeStepDateModel(timestep);
        spinnerDateEditor = new FewsSpinnerDateEditor(spinnerDateModel, dateFormat);
        initComponents();
        timeChooser.setDateFormatString(dateFormat.toPattern());
        timeChooser.setFont(labelDateTime.getFont());
        timeChooser.getCalendarButton()
                .setIcon(IconUtils.getScaledInstance(timeChooser.getCalendarButton().getIcon(),
                        SwingUtils.getDisplayScalingPercentage(), "calendar"));
        init();
    }

    void init() {
        // add some actions for different buttons and menu items
        addActions();

        // Runs after initComponents, so this overrides the setModal(true) made there and the
        // dialog ends up non-modal.
        setModal(false);
        //
        // load the text and the mnemonics.
        //
        localize();
        // Packed last so the dialog is sized for the localized texts rather than the English
        // placeholders.
        pack();
    }

    /**
     * Replaces the hard-coded English title and texts set in initComponents.
     */
    void localize() {
        // set the title for the dialog.
        setTitle(Messages.get("SelectTimeDialog.Title"));
        // set text and mnemonics for components
        MnemonicUtils.setTextAndMnemonic(nowButton, Messages.get("SelectTimeDialog.Now"));
        MnemonicUtils.setTextAndMnemonic(labelDateTime, Messages.get("SelectTimeDialog.DateTime"));
        MnemonicUtils.setTextAndMnemonic(labelTimeZone, Messages.get("SelectTimeDialog.TimeZone"));

    }

    public void setApplyListener(ActionListener listenener) {
        this.applyListener = listenener;
    }

    /**
     * Only the chooser and the Now button are affected; the zone combo keeps its own enabled
     * state.
     */
    public void setDateTimeSelectionEnabled(boolean enabled) {
        timeChooser.setEnabled(enabled);
        nowButton.setEnabled(enabled);
    }

    /**
     * Set default behaviours for various actions.
     */
    private void addActions() {
        // add a cancel behaviour for the dialog window.
        ActionAdapter cancelAction = new ActionAdapter(event -> cancel());
        //
        // bind the escape key to cancel while the now button has focus.
        //
        nowButton.getActionMap().put("CANCEL", cancelAction);
        // WHEN_FOCUSED means Escape runs cancel only while the Now button has keyboard focus.
        nowButton.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStrokes.ESCAPE.getKeyStroke(), "CANCEL");
    }

    /**
     * Set the time.
     *
     * @param time in milliseconds.
     */
    public void setTime(long time) {
        setTime(new Date(time));
    }

    public void setTime(Date time) {
        timeChooser.setDate(time);
    }

    public long getTime() {
        return timeChooser.getDate().getTime();
    }

    public TimeZone getTimeZone() {
        int selectedIdx = timeZoneList.getSelectedIndex();
        // The combo index matches the array index because initComponents adds the zone IDs in
        // array order; with no array there is only the single initial zone.
        return selectableTimeZones == null ? initialTimeZone : selectableTimeZones[selectedIdx];
    }

    private void cancel() {
       // Selecting an item fires the zone combo's action listener, so the chooser is redrawn in
       // the default zone before hiding. The apply listener is not called.
       timeZoneList.setSelectedItem(TimeZone.getDefault().getID());
        setVisible(false);
    }

    private void apply() {
        // Sends an event with id 0, command "apply" and this dialog as source; the dialog stays
        // open, so the listener can read getTime and getTimeZone.
        applyListener.actionPerformed(new ActionEvent(this, 0, "apply"));
    }

    private void confirm() {
        // OK button: notifies the listener first, then hides.
        apply();
        setVisible(false);
    }

    private void initComponents() {

        JPanel panel = new JPanel();
        JPanel panelInner = new JPanel(new BorderLayout());

        labelDateTime = new JLabel();
        labelTimeZone = new JLabel();

        // No initial date; the spinner editor supplied by the constructor does the editing in the
        // formatter's pattern.
        timeChooser = new JDateChooser(null, null, dateFormat.toPattern(), spinnerDateEditor);
        timeZoneList = new JComboBox();
        if (selectableTimeZones != null) {
            for (TimeZone tz : selectableTimeZones) {
                timeZoneList.addItem(tz.getID());
            }
        } else timeZoneList.addItem(initialTimeZone.getID());
        // On a zone change the instant is kept and only its display changes: the formatter
        // switches to the new zone, the chooser takes the formatter's calendar, and setting the
        // epoch before the saved instant makes the chooser see a change even though the instant is
        // the same.
        timeZoneList.addActionListener(event -> {
            long time = timeChooser.getDate().getTime();
            dateFormat.setTimeZone(getTimeZone());
            timeChooser.setCalendar(dateFormat.getCalendar());
            timeChooser.setDate(new Date(0)); // Dummy to reset date change listener before back to time
            timeChooser.setDate(new Date(time));
        });
        // Registered before this call, so the initial selection already runs the zone listener,
        // because JComboBox fires an action event on setSelectedItem.
        timeZoneList.setSelectedItem(initialTimeZone.getID());

        nowButton = new JButton();

        setTitle("Set current system date and time");
        setModal(true);
        setResizable(false);
        addWindowFocusListener(new WindowGainedFocusAdapter(event ->
                spinnerDateEditor.getEditor().getComponent(0).requestFocusInWindow()));

        Container pane = getContentPane();
        pane.setLayout(new BorderLayout());

        panel.setLayout(new BorderLayout());
        JButtonPanel buttonPanel = new JButtonPanel(rootPane);
        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        // OK, Cancel and Apply go to confirm, cancel and apply respectively.
        buttonPanel.addOkButton(e -> confirm());
        buttonPanel.addCancelButton(e -> cancel());
        buttonPanel.addApplyButton(e -> apply());
        panel.add(buttonPanel, BorderLayout.SOUTH);

        labelDateTime.setText("Date and time:");
        labelTimeZone.setText("Time Zone:");
        labelDateTime.setHorizontalAlignment(SwingConstants.RIGHT);
        labelTimeZone.setHorizontalAlignment(SwingConstants.RIGHT);
        timeChooser.setBorder(new EmptyBorder(5, 5, 5, 5));
        nowButton.setText("Now");

        nowButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                // The virtual clock's time goes through timeStep.previousTime before it is shown.
                long currentTime = timeStep.previousTime(VirtualTime.currentTimeMillis());
                timeChooser.setDate(new Date(currentTime));
            }
        });

        // Labels and values sit in matching one-column grids so each label lines up with its
        // widget; the Now button sits to the east.
        JPanel panelLabels = new JPanel(new GridLayout(0, 1));
        JPanel panelValues = new JPanel(new GridLayout(0, 1));
        JPanel panelButton = new JPanel();
        JPanel panelTimeZone = new JPanel(new FlowLayout(FlowLayout.LEFT));

        panelLabels.add(labelDateTime);
        panelLabels.add(labelTimeZone);

        panelValues.add(timeChooser);
        panelValues.add(panelTimeZone);

        panelInner.add(panelLabels, BorderLayout.WEST);
        panelInner.add(panelValues, BorderLayout.CENTER);

        panelTimeZone.add(timeZoneList);

        panelInner.add(panelButton, BorderLayout.EAST);

        panelButton.add(nowButton);
        panel.add(panelInner, BorderLayout.CENTER);

        pane.add(panel, BorderLayout.CENTER);

        if (selectableTimeZones == null || selectableTimeZones.length < 2)
            timeZoneList.setEnabled(false);
    }

    private static void sizeButton(JButton button) {
        final Dimension pref = button.getPreferredSize();
        button.setPreferredSize(
                new Dimension(Math.max(pref.width, 90), Math.max(pref.height, 27)));
    }

}
