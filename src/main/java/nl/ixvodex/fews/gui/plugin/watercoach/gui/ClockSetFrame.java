package nl.ixvodex.fews.gui.plugin.watercoach.gui;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;

import nl.ixvodex.fews.gui.FewsIcons;
import nl.ixvodex.fews.gui.plugin.watercoach.Messages;
import nl.ixvodex.fews.gui.plugin.watercoach.system.Clock;
import nl.ixvodex.fews.gui.plugin.watercoach.system.Script;
import nl.ixvodex.fews.gui.plugin.watercoach.system.ScriptConfig;
import nl.ixvodex.fews.gui.plugin.watercoach.utils.Log;
import nl.ixvodex.fews.gui.plugin.watercoach.utils.io.ApplicationConfig;
import nl.ixvodex.util.FastGregorianCalendar;
import nl.ixvodex.util.swing.JDisposableDialog;
import nl.ixvodex.util.swing.MnemonicUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class represents a frame that allows for clock setting within the GUI of FewsSystem Time manually.
 */
public class ClockSetFrame extends JDisposableDialog {

    private final ApplicationConfig applicationConfig;
    private final ScriptConfig scriptConfig;
    private final Clock clock;
    private final Log log;
    private final JSpinner clockSet;
    private final JButton okButton = new JButton();
    private final JButton cancelButton = new JButton();

    /**
     * Default constructor for the clock set frame.
     *
     * @param applicationConfig the application configuration.
     * @param scriptConfig      the script configuration.
     * @param clock             the clock of the application.
     * @param log               the log for the application.
     */
    public ClockSetFrame(ApplicationConfig applicationConfig, ScriptConfig scriptConfig, Clock clock, Log log) {
        super();

        this.applicationConfig = applicationConfig;
        this.scriptConfig = scriptConfig;
        this.clock = clock;
        this.log = log;

        // Set the basics for this frame.
        setTitle(Messages.get("WaterCoach.clock_set_frame_title"));
        // Closing only hides the dialog, so it can be shown again through setVisibility without
        // being rebuilt.
        setDefaultCloseOperation(HIDE_ON_CLOSE);
        setSize(600, 200);
        setLocationRelativeTo(null);
        setIconImages(FewsIcons.getFewsIcons());
        setVisible(false);
        setLayout(new BoxLayout(getContentPane(), BoxLayout.PAGE_AXIS));

        // Create the clock set spinner

        final Date currentTime = clock.getTime().getTime();
        Script script = scriptConfig.getScript();
        Date minTime = script.getDisplayStart().getTime();
        Date maxTime = script.getDisplayStop().getTime();

        // The spinner shows the current clock time each time the dialog is shown, steps one hour at
        // a time and, where the year is shown, is bounded by the script's display period.
        boolean bounded = !applicationConfig.getHideYear();
        SpinnerDateModel dateModel = new SpinnerDateModel(minTime, bounded ? minTime : null, bounded ? maxTime : null, Calendar.HOUR_OF_DAY);
        clockSet = new JSpinner(dateModel);
        String formatPattern = applicationConfig.getDateFormat().toPattern();
        clockSet.setEditor(new JSpinner.DateEditor(clockSet, formatPattern + " HH:mm:ss"));
        ((JSpinner.DateEditor) clockSet.getEditor()).getFormat().setTimeZone(script.getTimeZone());

        // Create a panel to hold the clock set spinner.
        JPanel clockSetPanel = new JPanel();
        clockSetPanel.setBorder(BorderFactory.createEmptyBorder(10, 4, 4, 4));
        clockSetPanel.add(clockSet);

        // Create an OK button that fires the actionperformed method after it is pressed.
        MnemonicUtils.setTextAndMnemonic(okButton, Messages.get("WaterCoach.clock_set_ok"));
        // Both buttons share one handler, which tells them apart by event source.
        okButton.addActionListener(this::actionPerformed);

        // Create an CANCEL button that fires the actionperformed method after it is pressed.
        MnemonicUtils.setTextAndMnemonic(cancelButton, Messages.get("WaterCoach.clock_set_cancel"));
        cancelButton.addActionListener(this::actionPerformed);

        // Create a panel to hold the two buttons.
        JPanel buttonPanel = new JPanel();
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(10, 4, 4, 4));
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);

        this.add(clockSetPanel);
        this.add(buttonPanel);

        // Do a final pack and resize the application to get the frame to its final size.
        pack();
        // The first pack gives the natural size. The width is then widened by 50 px (e.g. 400 →
        // 450), and the second pack applies it after centring. Resizing is disabled afterwards.
        Dimension finalSize = this.getPreferredSize();
        finalSize.width += 50;
        this.setPreferredSize(finalSize);
        this.setResizable(false);
        setLocationRelativeTo(null);
        pack();
    }

    public void setVisibility(boolean visible) {
        if (visible)
            clockSet.setValue(clock.getDisplayTime().getTime());
        this.setVisible(visible);
    }

    /**
     * The the tasks associated with the OK and CANCEL buttons.
     *
     * @param actionEvent The incoming action (in this case a pressing of one of the buttons).
     */
    public void actionPerformed(ActionEvent actionEvent) {

        if (actionEvent.getSource() == okButton) {
            // Get the 'current time' from the simulator
            FastGregorianCalendar currentGregorianCal = clock.getTime();
            // The spinner value is an absolute instant. Putting it in a calendar set to the script
            // time zone makes its fields match what the editor displayed.
            Date userSetDate = (Date) clockSet.getModel().getValue();
            FastGregorianCalendar dataTime = FastGregorianCalendar.getInstance(TimeZone.getDefault(), Locale.getDefault(), null);
            dataTime.setTimeZone(scriptConfig.getScript().getTimeZone());
            dataTime.setTime(userSetDate);
            // Correct for any offset
            dataTime = clock.getDataTime(dataTime);
            // Applied after the offset correction. When the year is hidden, the simulator's
            // current year replaces whatever year the spinner held.
            if (applicationConfig.getHideYear()) {
                dataTime.set(Calendar.YEAR, currentGregorianCal.get(Calendar.YEAR));
            }
            logger.debug(currentGregorianCal.getTime() + "  Clock set to  " + dataTime.getTime());
            log.write("Clock adjusted manually; setting simulation time to " + log.getLogEntryFormat().format(dataTime.getTime()));
            // currentGregorianCal still holds the old time for the debug line above. It is
            // overwritten only here, then handed back to the clock before the system time is
            // updated.
            currentGregorianCal.setTime(dataTime.getTime());
            clock.setTime(currentGregorianCal);
            clock.updateFewsSystemTime();
            this.setVisible(false);
        } else if (actionEvent.getSource() == cancelButton) {
            this.setVisible(false);
        }
    }

    /**
     * Disposing this dialog also stops and disposes the clock passed to the constructor, so that
     * clock must not be used afterwards.
     */
    @Override
    public void dispose() {
        // Kill the clock.
        clock.stop();
        clock.dispose();
        // Now call the super for truly cleaning up.
        super.dispose();
    }

    private static final Logger logger = LogManager.getLogger();
}
