package nl.ixvodex.fews.gui.plugin.watercoach.gui;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Timer;

import nl.ixvodex.fews.gui.plugin.watercoach.system.Clock;
import nl.ixvodex.util.Disposable;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class represents a digital clock that shows the time in the GUI of FewsSystem Time.
 */
public class DigitalClock extends JPanel implements Disposable {
    private static final Logger log = LogManager.getLogger();
    /**
     * Stays null if the font cannot be loaded. Passing null to setFont makes the labels inherit
     * the panel's font.
     */
    Font font;

    private final DigitLabel hoursLabel1 = new DigitLabel();
    private final DigitLabel hoursLabel2 = new DigitLabel();
    private final DigitLabel minutesLabel1 = new DigitLabel();
    private final DigitLabel minutesLabel2 = new DigitLabel();
    private final DigitLabel secondsLabel1 = new DigitLabel();
    private final DigitLabel secondsLabel2 = new DigitLabel();
    private final TickLabel tickLabel = new TickLabel();
    private final TickLabel tockLabel = new TickLabel();
    private boolean tick = false;
    private final Clock clock;
    private final Timer timer;

    /**
     * Default constructor for the clock.
     *
     * @param clock The associated clock.
     */
    public DigitalClock(final Clock clock) {
        super();
        this.clock = clock;
        // Get the font and adjust the size.

        try (InputStream fontStream = this.getClass().getResourceAsStream("fonts/Let's go Digital Regular.ttf")) {
            // The loaded face is derived at 36 pt.
            font = Font.createFont(Font.PLAIN, fontStream).deriveFont(Font.PLAIN, 36.0F);
        } catch (IOException e) {
            //if this fails we will just use the defaultFont
            log.debug(e);
        } catch (FontFormatException e) {
            //if this fails we will just use the defaultFont
            log.debug(e);
        }

        // Set all digit  labels font
        hoursLabel1.setFont(font);
        hoursLabel2.setFont(font);
        minutesLabel1.setFont(font);
        minutesLabel2.setFont(font);
        secondsLabel1.setFont(font);
        secondsLabel2.setFont(font);

        tickLabel.setText(":");
        tickLabel.setFont(font);
        tockLabel.setText(":");
        tockLabel.setFont(font);

        add(hoursLabel1);
        add(hoursLabel2);
        add(tickLabel);
        add(minutesLabel1);
        add(minutesLabel2);
        add(tockLabel);
        add(secondsLabel1);
        add(secondsLabel2);

        // Start the timer.
        this.timer = new Timer(1000, this::updateFace);
        timer.start();
    }

    /**
     * Update the clock face every time the timer fires.
     *
     * @param actionEvent The action to fire an update.
     */
    private void updateFace(final ActionEvent actionEvent) {
        updateFace();
    }

    /**
     * (Re)start the digital clock face.
     */
    public void start() {
        updateFace();
        timer.start();
    }

    /**
     * Stop the digital clock face.
     */
    public void stop() {
        // The colons are forced visible on stop, so a frozen face never shows them blanked.
        tickLabel.setText(":");
        tockLabel.setText(":");
        timer.stop();
    }


    /**
     * Update the clock face.
     */
    public void updateFace() {
        // Each value is zero-padded to two characters and split into one label per character: 7 →
        // "07" → "0" and "7". Hours run 0–23, so the result is always two digits.
        final Calendar displayTime = clock.getDisplayTime();
        String twoDigitHoursString = String.format("%02d", displayTime.get(Calendar.HOUR_OF_DAY));
        hoursLabel1.setText(twoDigitHoursString.substring(0, 1));
        hoursLabel2.setText(twoDigitHoursString.substring(1));
        String twoDigitMinutesString = String.format("%02d", displayTime.get(Calendar.MINUTE));
        minutesLabel1.setText(twoDigitMinutesString.substring(0, 1));
        minutesLabel2.setText(twoDigitMinutesString.substring(1));
        String twoDigitSecondsString = String.format("%02d", displayTime.get(Calendar.SECOND));
        secondsLabel1.setText(twoDigitSecondsString.substring(0, 1));
        secondsLabel2.setText(twoDigitSecondsString.substring(1));
        // Blink the colons on every update
        if (tick) {
            tickLabel.setText("");
            tockLabel.setText("");
            tick = false;
        } else {
            tickLabel.setText(":");
            tockLabel.setText(":");
            tick = true;
        }
    }

    /**
     * ClockDigit label used in the clock to display numbers.
     */
    public class DigitLabel extends JLabel {
        /**
         * Each digit slot is sized to the width of "0", so the face keeps a fixed width whichever
         * digits are shown.
         */
        @Override
        public Dimension getPreferredSize() {
            FontMetrics fontMetrics = getFontMetrics(getFont());
            return new Dimension(fontMetrics.stringWidth("0"), fontMetrics.getHeight());
        }
    }

    /**
     * ClockDigit label used in the clock to display colons.
     */
    public class TickLabel extends JLabel {
        @Override
        public Dimension getPreferredSize() {
            FontMetrics fontMetrics = getFontMetrics(getFont());
            return new Dimension(fontMetrics.stringWidth(":"), fontMetrics.getHeight());
        }
    }

    /**
     * Clean up the digital clock.
     */
    @Override
    public void dispose() {
        // Only the timer is stopped here; the clock is left to its owner.
        if (timer != null) {
            timer.stop();
        }
    }

}
