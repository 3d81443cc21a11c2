/*
 * Shows an undecorated splash window with an image and, below it, a status line and a rotating
 * progress control. The constructor makes the window the target of LoggingSplashScreenLogAppender,
 * so log messages arrive through setMessage on whatever thread logs them. They are parked in an
 * atomic reference, and a Swing timer copies the latest one to the label every 200 ms on the event
 * thread. Messages that are replaced between two ticks are never shown. dispose detaches from the
 * appender and stops the progress control and the timer.
 */
package nl.ixvodex.fews.gui.explorer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Timer;

import nl.ixvodex.fews.gui.FewsIcons;
import nl.ixvodex.util.App;
import nl.ixvodex.util.WindowUtils;

import org.apache.log4j.Logger;

public class LoggingSplashScreen extends JFrame {
    private static final Logger log = Logger.getLogger(Application.class);
    /**
     * Latest message not yet shown; null means nothing is pending.
     */
    private AtomicReference<String> newMessage = new AtomicReference<String>();

    public void setMessage(String message) {
        // Null is ignored because null is the "nothing pending" marker.
        if (message == null) return;
        newMessage.set(message);
    }

    private final ActionListener updateTextActionListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            // getAndSet takes and clears the message in one step, so a message set at the same
            // moment is kept for the next tick.
            String message = newMessage.getAndSet(null);
            if (message == null) return;
            lblLogMessage.setText(message);
        }
    };
    /**
     * A Swing timer fires on the event dispatch thread, so the label is only touched there.
     */
    private Timer updateTextTimer = new Timer(200, updateTextActionListener);
    private ImageIcon imageIcon;
    private JLabel lblLogMessage;
    RotatingProgress progressControl;

    public String getMesssage() {
        return lblLogMessage.getText();
    }

    public LoggingSplashScreen(ImageIcon imageIcon) {
        this.imageIcon = imageIcon;
        // init builds the components before pack sizes the window from them.
        init();
        pack();
        WindowUtils.centerToScreen(this);
        // The appender target and the timer start only after the label exists, so no message is
        // applied to a half-built window.
        LoggingSplashScreenLogAppender.setTarget(this);
        updateTextTimer.start();
    }

    private void init() {
        // if icon was not set, use standard icon
        if (imageIcon == null || imageIcon.getIconWidth() == -1)
            imageIcon = new ImageIcon(getClass().getResource("images/fews-splash.png"));
        setIconImage(FewsIcons.getSystemIcon("wl.gif").getImage());
        setTitle(App.getProduct());
        setUndecorated(true);
        getRootPane().setLayout(new BorderLayout());
        getRootPane().setBorder(BorderFactory.createEtchedBorder());
        JLabel imageLabel = new JLabel(imageIcon);
        JPanel imagePanel = (JPanel) getContentPane();
        imagePanel.add(imageLabel);
        // The extra 20 pixels of height make room for the log row under the image.
        Dimension imageDimension = new Dimension(imageIcon.getIconWidth(), imageIcon.getIconHeight() + 20);
        imageLabel.setSize(imageDimension);
        setSize(imageDimension);
        getRootPane().add(imagePanel, BorderLayout.CENTER);
        final JPanel logPanel = new JPanel();
        Dimension dimLogPanel = new Dimension(imageIcon.getIconWidth(), 20);
        logPanel.setPreferredSize(dimLogPanel);
        logPanel.setLayout(new BorderLayout());
        logPanel.setBackground(Color.WHITE);
        lblLogMessage = new JLabel(Application.getLanguage().getString("LoggingSplashScreen.0"));
        lblLogMessage.setBackground(Color.WHITE);
        logPanel.add(lblLogMessage, BorderLayout.WEST);
        progressControl = new RotatingProgress("");
        progressControl.setPreferredSize(new Dimension(20, 20));
        progressControl.setSize(20, 20);
        progressControl.start();
        logPanel.add(progressControl, BorderLayout.EAST);
        getRootPane().add(logPanel, BorderLayout.SOUTH);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                // Closing the splash ends the whole application.
                System.exit(0);
            }
        });
    }

    public void dispose() {
        // Detaching from the appender first stops new messages from being posted to a window that
        // is going away.
        LoggingSplashScreenLogAppender.setTarget(null);
        progressControl.interrupt();
        if (updateTextTimer != null)
            updateTextTimer.stop();
        super.dispose();
    }
}
