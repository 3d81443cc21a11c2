/*
 * Non-modal dialog for picking a date-time and, when more than one is offered, a time zone. Both
 * constructors store the time step, format and zones and build the spinner editor from the time
 * step. They then call initComponents() followed by init(). The order matters: init() localizes
 * and sizes buttons created in initComponents() and overrides the modal flag and title that
 * initComponents() set. The format object is shared state; choosing another zone changes the
 * format's zone and re-renders the same instant. OK and Apply call the apply listener, and Cancel
 * restores the initial zone and disposes.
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
import java.awt.event.KeyEvent;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import nl.ixvodex.fews.util.FewsSpinnerDateEditor;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.swing.ActionAdapter;
import nl.ixvodex.util.swing.JButtonPanel;
import nl.ixvodex.util.swing.WindowGainedFocusAdapter;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * DateTimeSelectDialog is used for setting datetime and timezone
 */
public class DateTimeSelectDialog extends JDialog
{
    private static final Logger log = LogManager.getLogger();
    /**
     * The texts come from the "messages" bundle of the TimeSeriesDialog package.
     */
    private static Messages messages = Messages.initLanguage(TimeSeriesDialog.class.getPackage().getName(), "messages");
    private ActionListener applyListener = null;
    private TimeStep timeStep = null;
    FewsSpinnerDateEditor spinnerDateEditor;
    /**
     * Null when built with a single zone. In that case the combo holds only the initial zone and
     * getTimeZone() returns initialTimeZone.
     */
    private TimeZone[] selectableTimeZones = null;
    /**
     * Holds the same object the caller passed in. The zone listener changes its time zone in
     * place, so the caller's format sees the new zone as well.
     */
    private final SimpleDateFormat dateFormat;
    private TimeZone initialTimeZone = null;
    private SpinnerTimeStepDateModel spinnerDateModel;
    private JButton okButton;
    private JButton cancelButton;
    private JButton applyButton;
    private JLabel labelDateTime;
    private JLabel labelTimeZone;
    private JDateChooser timeChooser;
    private JComboBox timeZoneList;
    private JButton nowButton;

    public DateTimeSelectDialog(Window window, TimeStep timeStep, FastDateFormat timeFormat, TimeZone timeZone)
    {
        super(window);

        this.timeStep = timeStep;
        this.dateFormat = timeFormat;
        initialTimeZone = timeZone;

        spinnerDateModel = new SpinnerTimeStepDateModel(timeStep);
        spinnerDateEditor = new FewsSpinnerDateEditor(spinnerDateModel, timeFormat);

        // initComponents() reads spinnerDateEditor, dateFormat and the zone fields, so these must
        // be assigned first.
        initComponents();
        timeChooser.setDateFormatString(timeFormat.toPattern());
        init();
    }

    public DateTimeSelectDialog(Frame frame, TimeStep timeStep, FastDateFormat timeFormat, TimeZone[] selectableTimeZones,
                                TimeZone selectedTimeZone)
    {
        super(frame);

        this.timeStep = timeStep;
        this.selectableTimeZones = selectableTimeZones;
        this.dateFormat = timeFormat;
        initialTimeZone = selectedTimeZone;

        spinnerDateModel = new SpinnerTimeStepDateModel(timeStep);
        spinnerDateEditor = new FewsSpinnerDateEditor(spinnerDateModel, timeFormat);

        initComponents();
        timeChooser.setDateFormatString(timeFormat.toPattern());

        init();
    }

    void init()
    {
        getRootPane().setDefaultButton(okButton);
        addActions();
        // Overrides the setModal(true) call made in initComponents(), so the dialog is shown
        // non-modal.
        setModal(false);
        // Replaces the hard-coded English title and labels set in initComponents(), so it must run
        // after that method.
        localize();

        // Runs after localize() so the minimum size applies to the final translated text, and
        // before pack() lays out the dialog.
        sizeButton(okButton);
        sizeButton(cancelButton);
        sizeButton(applyButton);
        this.pack();
    }

    void localize()
    {
        this.setTitle(messages.getString("SelectTimeDialog.Title"));
        okButton.setText(messages.getString("Global.OK"));
        applyButton.setText(messages.getString("Global.Apply"));
        cancelButton.setText(messages.getString("Global.Cancel"));
        nowButton.setText(messages.getString("SelectTimeDialog.Now"));
        labelDateTime.setText(messages.getString("SelectTimeDialog.DateTime"));
        labelTimeZone.setText(messages.getString("SelectTimeDialog.TimeZone"));
    }

    public void setApplyListener(ActionListener actionListener)
    {
        applyListener = actionListener;
    }

    /**
     * Disables only the date chooser and the Now button; the zone combo keeps its own enabled
     * state.
     */
    public void setDateTimeSelectionEnabled(boolean enabled)
    {
        timeChooser.setEnabled(enabled);
        nowButton.setEnabled(enabled);
    }

    /**
     * Binds Escape on each of these four buttons, while that button has focus, to cancel().
     */
    private void addActions()
    {
        // Add cancel action to the escape key on all buttons
        ActionAdapter closeActionListener = new ActionAdapter(event -> cancel());

        nowButton.getActionMap().put("CANCEL", closeActionListener);
        okButton.getActionMap().put("CANCEL", closeActionListener);
        cancelButton.getActionMap().put("CANCEL", closeActionListener);
        applyButton.getActionMap().put("CANCEL", closeActionListener);

        KeyStroke escapeKey = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false);
        nowButton.getInputMap(JComponent.WHEN_FOCUSED).put(escapeKey, "CANCEL");
        okButton.getInputMap(JComponent.WHEN_FOCUSED).put(escapeKey, "CANCEL");
        cancelButton.getInputMap(JComponent.WHEN_FOCUSED).put(escapeKey, "CANCEL");
        applyButton.getInputMap(JComponent.WHEN_FOCUSED).put(escapeKey, "CANCEL");
    }

    public void setTime(long time)
    {
        setTime(new Date(time));
    }

    public void setTime(Date time)
    {
        timeChooser.setDate(time);
    }

    public long getTime()
    {
        // Returns epoch milliseconds. A date must already be set, because a null chooser date
        // makes this line throw.
        return timeChooser.getDate().getTime();
    }

    public TimeZone getTimeZone()
    {
        final int index = timeZoneList.getSelectedIndex();
        // The combo was filled in array order, so the selected index maps directly into
        // selectableTimeZones. With a single zone the combo selection is ignored.
        return selectableTimeZones == null ? initialTimeZone : selectableTimeZones[index];
    }

    private void cancel()
    {
        // If the initial zone's ID is not one of the items, a non-editable JComboBox keeps its
        // current selection.
        timeZoneList.setSelectedItem(initialTimeZone.getID());
        // The combo is reset before disposing, so a later getTimeZone() reports the initial zone
        // again when its ID is in the list.
        dispose();
    }

    private void apply()
    {
        // setApplyListener must have been called first. The event has this dialog as source, id 0
        // and the command "apply".
        applyListener.actionPerformed(new ActionEvent(this, 0, "apply"));
    }

    private void confirm()
    {
        // OK applies first and then closes, so the listener runs while the dialog still holds its
        // values.
        apply();
        dispose();
    }

    private void initComponents()
    {
        //---- declare components

        JPanel buttonsPanel = new JPanel();
        okButton = new JButton();
        cancelButton = new JButton();
        applyButton = new JButton();
        JPanel timePanel = new JPanel(new BorderLayout());
        labelDateTime = new JLabel();
        labelTimeZone = new JLabel();
        // The chooser starts with no date and edits through the shared spinner editor with the
        // format's pattern.
        timeChooser = new JDateChooser(null, null, dateFormat.toPattern(), spinnerDateEditor);
        timeZoneList = new JComboBox();

        // Timezones
        if (selectableTimeZones != null)
        {
            for (TimeZone selectableTimeZone : selectableTimeZones)
            {
                timeZoneList.addItem(selectableTimeZone.getID());
            }
        }
        else
        {
            timeZoneList.addItem(initialTimeZone.getID());
        }
        // Changing zone keeps the same instant and only re-renders it in the new zone. Without a
        // date in the chooser only the format's zone is updated.
        timeZoneList.addActionListener(e ->
        {
            final Date date = timeChooser.getDate();
            if (date == null)
            {
                dateFormat.setTimeZone(getTimeZone());
                return;
            }
            long time = date.getTime();

            dateFormat.setTimeZone(getTimeZone());
            // The chooser takes the format's calendar, so its day view follows the new zone.
            timeChooser.setCalendar(dateFormat.getCalendar());

            // Force day highlight
            // We must switch from date before day switch before we can force highlight of day after switch
            timeChooser.setDate(new Date(0L));
            timeChooser.setDate(new Date(time));
        });
        timeZoneList.setSelectedItem(initialTimeZone.getID());
        nowButton = new JButton();

        setTitle("Set current system date and time");
        setModal(true);
        setResizable(false);
        // Each time the window gains focus, focus moves to the first child of the spinner editor's
        // editor.
        addWindowFocusListener(new WindowGainedFocusAdapter(e -> spinnerDateEditor.getEditor().getComponent(0).requestFocus()));

        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());

        //======== buttonsPanel ========
        {
            buttonsPanel.setLayout(new BorderLayout());

            // ---- buttonPanel ----
            JButtonPanel buttonPanel = new JButtonPanel(getRootPane());
            buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));

            // The visible OK, Cancel and Apply buttons are created by JButtonPanel and call
            // confirm(), cancel() and apply().
            buttonPanel.addOkButton(e -> confirm());
            buttonPanel.addCancelButton(e -> cancel());
            buttonPanel.addApplyButton(e -> apply());

            buttonsPanel.add(buttonPanel, BorderLayout.SOUTH);
        }

        //labels
        labelDateTime.setText("Date and time:");
        labelTimeZone.setText("Time Zone:");
        labelDateTime.setHorizontalAlignment(SwingConstants.RIGHT);
        labelTimeZone.setHorizontalAlignment(SwingConstants.RIGHT);

        //time chooser
        timeChooser.setBorder(new EmptyBorder(5, 5, 5, 5));

        //now button
        nowButton.setText("Now");
        nowButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Fills in the current system time; the selected zone only changes how that time
                // is displayed.
                timeChooser.setDate(new Date());
            }
        });

        JPanel labelPanel = new JPanel(new GridLayout(0, 1));
        JPanel chooserPanel = new JPanel(new GridLayout(0, 1));
        JPanel nowPanel = new JPanel();
        JPanel timezonePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        labelPanel.add(labelDateTime);
        labelPanel.add(labelTimeZone);
        chooserPanel.add(timeChooser);
        chooserPanel.add(timezonePanel);
        timePanel.add(labelPanel, BorderLayout.WEST);
        timePanel.add(chooserPanel, BorderLayout.CENTER);
        timezonePanel.add(timeZoneList);
        timePanel.add(nowPanel, BorderLayout.EAST);
        nowPanel.add(nowButton);

        buttonsPanel.add(timePanel, BorderLayout.CENTER);

        contentPane.add(buttonsPanel, BorderLayout.CENTER);

        // The zone combo can only be changed when at least two zones are offered. With one zone or
        // none it stays visible but disabled.
        if (selectableTimeZones == null || selectableTimeZones.length < 2)
        {
            timeZoneList.setEnabled(false);
        }
    }

    private static void sizeButton(JButton button)
    {
        final Dimension prefSize = button.getPreferredSize();
        // Enforces a minimum size of 90x27. For example, a preferred size of 70x25 becomes 90x27,
        // while 120x30 stays 120x30.
        button.setPreferredSize(new Dimension(Math.max(prefSize.width, 90), Math.max(prefSize.height, 27)));
    }
}
