/*
 * Shows an undecorated splash dialog: an image with a strip below it holding the latest log
 * message and a progress animation. A log4j appender registered in the constructor feeds each
 * formatted log message into newMessage from whatever thread logs it. A Swing timer copies the
 * newest message to the label every 200 ms on the event thread. A hidden 10x10 owner frame carries
 * the title and icons, and setVisible and dispose are mirrored onto it. dispose unregisters the
 * appender and stops the timer.
 */
package nl.ixvodex.fews.gui.explorer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.Timer;
import javax.swing.border.LineBorder;

import nl.ixvodex.fews.common.colors.PredefinedColor;
import nl.ixvodex.fews.gui.FewsIcons;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.LogUtils;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.WindowClosingAdapter;

import org.apache.logging.log4j.core.Appender;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.appender.AbstractAppender;

public final class LoggingSplashScreen extends JDialog {
    /**
     * Holds only the newest pending message, so messages arriving within one timer tick overwrite
     * each other and only the last is shown.
     */
    private final AtomicReference<String> newMessage = new AtomicReference<>();
    private final ActionListener updateTextActionListener = new ActionListener() {
        @Override public void actionPerformed(ActionEvent e) {
            // While hidden, the pending message is left in place rather than cleared, so it
            // appears once the dialog shows.
            if (!isShowing())
                return; // ignore
            // getAndSet(null) consumes the message, so each one is written to the label at most
            // once.
            String text = newMessage.getAndSet(null);
            if (text == null)
                return;
            logMessageLabel.setText(text);
        }
    };
    private final Timer updateTextTimer = new Timer(200, updateTextActionListener);
    private final JLabel logMessageLabel;
    private final Appender appender = new AbstractAppender("LoggingSplashScreenAppender", null, null) {
        @Override public void append(LogEvent event) {
            setMessage(event.getMessage().getFormattedMessage());
        }
    };

    public LoggingSplashScreen(File imageFile, String title) throws IOException {
        super(getTaskBarFrame(title));
        ImageIcon imageIcon;
        // The configured image is skipped in demo builds and when no file is given, and the
        // bundled splash is used instead.
        if (imageFile != null && !FewsInstance.DEMO_VERSION)
            imageIcon = new ImageIcon(imageFile.getPath());
        else
            imageIcon = new ImageIcon(getClass().getResource("images/fews-splash.jpg"));
        // ImageIcon reports width -1 when the file could not be loaded, which triggers the same
        // bundled fallback.
        if (imageIcon.getIconWidth() == -1) // image could not be loaded
            imageIcon = new ImageIcon(getClass().getResource("images/fews-splash.jpg"));

        // custom appender
        LogUtils.addAppender(appender);

        setFocusableWindowState(false);

        setUndecorated(true);
        JRootPane rootPane = getRootPane();
        rootPane.setLayout(new BorderLayout());
        rootPane.setBorder(new LineBorder(Color.LIGHT_GRAY, 1));

        JLabel imageLabel = new JLabel(imageIcon);
        JPanel contentPane = (JPanel) this.getContentPane();
        contentPane.add(imageLabel);

        // The extra 20 px in height is room for the status strip added below the image.
        Dimension size = new Dimension(imageIcon.getIconWidth(), imageIcon.getIconHeight() + 20);
        imageLabel.setSize(size);
        setSize(size);

        rootPane.add(contentPane, BorderLayout.CENTER);

        JPanel panel = new JPanel();
        panel.setPreferredSize(new Dimension(imageIcon.getIconWidth(), 20));
        panel.setLayout(new BorderLayout());
        panel.setBackground(PredefinedColor.GENERAL_BACKGROUND.getColor());

        JLabel label = new JLabel(Messages.getGlobal().getString("LoggingSplashScreen.0"));
        label.setBackground(PredefinedColor.TEXT_BACKGROUND.getColor());
        this.logMessageLabel = label;
        panel.add(label, BorderLayout.WEST);
        label = new JLabel(new ImageIcon(getClass().getResource("/nl/ixvodex/fews/gui/icons/progress.gif")));
        panel.add(label, BorderLayout.EAST);

        rootPane.add(panel, BorderLayout.SOUTH);

        // Closing the splash window ends the whole JVM.
        addWindowListener(new WindowClosingAdapter(event -> System.exit(0)));

        pack();
        WindowUtils.centerToScreen(this);

        updateTextTimer.start();
    }

    /**
     * The dialog's owner frame is never shown on its own; it exists so the splash carries the
     * application title and icons, and it is kept non-focusable.
     */
    private static JFrame getTaskBarFrame(String fewsApplicationTitle) {
        JFrame taskBarFrame = new JFrame();
        taskBarFrame.setIconImages(FewsIcons.FEWS_ICONS);
        taskBarFrame.setTitle(fewsApplicationTitle);
        taskBarFrame.setSize(10, 10);
        WindowUtils.centerToScreen(taskBarFrame);
        taskBarFrame.setFocusableWindowState(false);
        return taskBarFrame;
    }

    @Override public void setVisible(boolean visible) {
        super.setVisible(visible);
        getOwner().setVisible(visible);
    }

    /**
     * The appender is removed before anything is disposed, so no further log messages reach this
     * dialog.
     */
    @Override public void dispose() {
        LogUtils.removeAppender(appender);
        if (updateTextTimer != null)
            updateTextTimer.stop();
        super.dispose();
        getOwner().dispose();
    }

    /**
     * Null messages are dropped so they do not clear a pending message.
     */
    public void setMessage(String message) {
        if (message == null)
            return;
        newMessage.set(message);
    }
}
