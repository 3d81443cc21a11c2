/*
 * An undecorated splash window that shows a startup image above a 20-pixel strip holding a status
 * label and a rotating progress indicator. Callers on any thread hand text to setMessage, which
 * only records the latest value. A 200 ms Swing timer later moves that value into the label, so
 * rapid messages collapse into the most recent one. The constructor registers the window with
 * LoggingSplashScreenLogAppender, and dispose unregisters it before stopping the indicator and the
 * timer.
 */
package nl.ixvodex.fews.gui.explorer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.Timer;

import nl.ixvodex.fews.gui.FewsIcons;
import nl.ixvodex.fews.system.data.config.system.PredefinedColor;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.WindowClosingAdapter;

public final class LoggingSplashScreen extends JFrame {

    /**
     * Holds only the latest unshown message; older messages overwritten before the next tick are
     * never displayed.
     */
    private final AtomicReference<String> newMessage = new AtomicReference<String>();
    private final ActionListener updateTextActionListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            // getAndSet(null) clears the pending message so the label is only updated when new
            // text has arrived since the last tick.
            String message = newMessage.getAndSet(null);
            if (message != null) {
                logMessageLabel.setText(message);
            }
        }
    };
    /**
     * A Swing timer fires on the event dispatch thread, so the label is changed there even when
     * setMessage was called from another thread.
     */
    private final Timer updateTextTimer = new Timer(200, updateTextActionListener);
    private final JLabel logMessageLabel;
    private final RotatingProgress progressControl;

    public LoggingSplashScreen(ImageIcon fewsSplashImageIcon) {
        // ImageIcon reports a width of -1 when its image failed to load, so both a missing and an
        // unloadable icon fall back to the bundled image.
        if (fewsSplashImageIcon == null || fewsSplashImageIcon.getIconWidth() == -1) {
            fewsSplashImageIcon = new ImageIcon(getClass().getResource("images/fews-splash.png"));
        }

        setIconImages(FewsIcons.FEWS_ICONS);
        setTitle("Delft-FEWS");
        setUndecorated(true);

        JRootPane rootPane = getRootPane();
        rootPane.setLayout(new BorderLayout());
        rootPane.setBorder(BorderFactory.createEtchedBorder());

        JLabel imageLabel = new JLabel(fewsSplashImageIcon);
        JPanel imagePanel = (JPanel) getContentPane();
        imagePanel.add(imageLabel);
        // The extra 20 pixels of height leave room for the 20-pixel-high log strip added below the
        // image.
        Dimension imageDimension = new Dimension(fewsSplashImageIcon.getIconWidth(), fewsSplashImageIcon.getIconHeight() + 20);
        imageLabel.setSize(imageDimension);
        setSize(imageDimension);
        rootPane.add(imagePanel, BorderLayout.CENTER);

        JPanel logPanel = new JPanel();
        logPanel.setPreferredSize(new Dimension(fewsSplashImageIcon.getIconWidth(), 20));
        logPanel.setLayout(new BorderLayout());
        logPanel.setBackground(PredefinedColor.GENERAL_BACKGROUND.getColor());

        JLabel logMessageLabel = new JLabel(Application.getLanguage().getString("LoggingSplashScreen.0")); // NON-NLS
        this.logMessageLabel = logMessageLabel;
        logMessageLabel.setBackground(PredefinedColor.TEXT_BACKGROUND.getColor());
        logPanel.add(logMessageLabel, BorderLayout.WEST);

        RotatingProgress progressControl = new RotatingProgress("");
        this.progressControl = progressControl;
        progressControl.setPreferredSize(new Dimension(20, 20));
        progressControl.setSize(20, 20);
        progressControl.start();
        logPanel.add(progressControl, BorderLayout.EAST);

        rootPane.add(logPanel, BorderLayout.SOUTH);
        // Closing the splash window ends the whole JVM rather than just hiding the window.
        addWindowListener(new WindowClosingAdapter(e -> System.exit(0)));
        pack();
        WindowUtils.centerToScreen(this);
        LoggingSplashScreenLogAppender.setTarget(this);

        // Started last, after logMessageLabel has been assigned, because the timer's listener
        // writes to that label.
        updateTextTimer.start();
    }

    @Override
    public void dispose() {
        // Unregisters first so the appender stops handing messages to a window that is being torn
        // down.
        LoggingSplashScreenLogAppender.setTarget(null);
        progressControl.interrupt();
        if (updateTextTimer != null) updateTextTimer.stop();

        super.dispose();
    }

    public void setMessage(String message) {
        // Null messages are ignored, so they cannot clear a pending message.
        if (message == null) return;
        newMessage.set(message);
    }

}
