/*
 * Shows log messages in a read-only text area, newest at the top. A log4j appender registered by
 * the constructor formats each event on whatever thread logs it and pushes it onto the front of a
 * locked buffer. A 500 ms Swing timer then drains that buffer on the event thread and inserts the
 * batch at the top of the text area. When the document grows past a million characters, its oldest
 * tail is trimmed. Events already held by the rolling memory appender are replayed first. An ERROR
 * event raises a flag that callers can read and clear. A right-click popup offers clear and
 * save-as, and dispose stops the timer and removes the appender.
 */
package nl.ixvodex.fews.gui.explorer;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.util.LinkedList;

import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.Timer;
import javax.swing.text.BadLocationException;

import nl.ixvodex.fews.system.data.VirtualTime;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.LogUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.logging.RollingMemoryAppender;
import nl.ixvodex.util.swing.MouseClickedAdapter;
import nl.ixvodex.util.swing.SimpleFileFilter;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.Appender;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.appender.AbstractAppender;

import skt.swing.search.IncrementalSearchKeyListener;
import skt.swing.search.TextComponentFindAction;

public class ExplorerLoggingPanel extends JPanel implements Disposable {
    private static final Logger log = LogManager.getLogger(ExplorerLoggingPanel.class);
    /**
     * Character limit, used both for the pending buffer and for the text area document.
     */
    private static final int MAX_CHARS_IN_PANEL = 1_000_000;

    private final BorderLayout borderLayout1 = new BorderLayout();
    private final JScrollPane jScrollPane1 = new JScrollPane();
    private final JTextArea outputArea = new JTextArea();
    private final JPopupMenu popupMenu = new JPopupMenu();
    private final JMenuItem clearMenuItem = new JMenuItem();
    private final JMenuItem saveAsMenuItem = new JMenuItem();

    private final Timer refreshTimer;
    /**
     * Pending lines, newest at index 0, guarded by its own monitor; messagesBufferSize is the sum
     * of their lengths.
     */
    private final LinkedList<String> messagesBuffer = new LinkedList<String>();
    private final FastDateFormat dateFormat;

    private int messagesBufferSize = 0;
    /**
     * Reused by formatLogEvent, which touches it only inside its synchronized block.
     */
    private static final StringBuilder stringBuilder = new StringBuilder(100);

    /**
     * Volatile because the appender sets it on logging threads while other threads read and clear
     * it.
     */
    private volatile boolean containsError = false;

    private void saveAsMenuItemActionListener(ActionEvent event) {
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.addChoosableFileFilter(new SimpleFileFilter(new String[]{"txt"}, "Txt files"));
        // Only an explicit cancel aborts; the chosen file is then given a txt extension.
        if (fileChooser.showSaveDialog(getParent()) == JFileChooser.CANCEL_OPTION)
            return;
        File file = FileUtils.getFileWithOtherExtension(fileChooser.getSelectedFile(), "txt");
        try {
            FileUtils.writeText(file, outputArea.getText());
        } catch (IOException e) {
            // A write failure is reported in a dialog instead of being thrown.
            JOptionPane.showMessageDialog(outputArea, "Writing to file failed\n" + file + "\n" + ExceptionUtils.getMessage(e),
                "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Called on logging threads; it only buffers text and leaves the Swing component to refresh().
     */
    private final Appender appender = new AbstractAppender("ExplorerLoggingPanel", null, null) {
        @Override
        public void append(LogEvent event) {
            if (event.getLevel() == Level.ERROR)
                containsError = true;
            addText(formatLogEvent(event));
        }
    };


    public ExplorerLoggingPanel(FastDateFormat dateFormat) {
        this.dateFormat = dateFormat;
        RollingMemoryAppender rollingMemoryAppender = (RollingMemoryAppender) LogUtils.getAppender("RollingMemoryAppender");
        init();
        // Replays earlier events before the live appender is added, so older history lands below
        // newer lines.
        ObjectArrayUtils.forEach(rollingMemoryAppender.toArray(), object -> addText(formatLogEvent((LogEvent) object)));
        LogUtils.addAppender(appender);
        // javax.swing.Timer fires on the event thread, so refresh() may touch the text area
        // directly.
        refreshTimer = new Timer(500, e -> refresh());
        refreshTimer.start();
        outputArea.addKeyListener(new IncrementalSearchKeyListener(new TextComponentFindAction(true)));
    }

    private void refresh() {
        // Cheap unlocked check; a line that arrives just after it is picked up on the next tick.
        if (messagesBuffer.isEmpty())
            return;

        String[] messages;
        // The buffer is copied and emptied under the lock, so logging threads wait only for the
        // copy, not for the document update.
        synchronized (messagesBuffer) {
            messages = Clasz.strings.newArrayFrom(messagesBuffer);
            messagesBuffer.clear();
            messagesBufferSize = 0;
        }
        // The newest text sits at the top, so the end is cut. At a length of 1,050,000 this
        // removes 150,001 characters from offset 899,999, leaving 899,999.
        if (outputArea.getDocument().getLength() > MAX_CHARS_IN_PANEL)
            try {
                int maxLengthLowerBound = MAX_CHARS_IN_PANEL * 90 / 100;
                outputArea.getDocument().remove(maxLengthLowerBound - 1, outputArea.getDocument().getLength() - maxLengthLowerBound + 1);
            } catch (BadLocationException e) {
                throw new RuntimeException(e);
            }
        // The messages are in newest-first order, matching their insertion at offset 0.
        String joined = TextUtils.join(messages, '\n', '\0');
        outputArea.insert(joined, 0);
        // The caret goes to offset 0 so the view stays on the newest lines.
        outputArea.setCaretPosition(0);
    }

    void init() {
        setLayout(borderLayout1);
        outputArea.setEditable(false);
        outputArea.setLineWrap(true);
        outputArea.setWrapStyleWord(true);
        jScrollPane1.setBorder(null);
        jScrollPane1.setAutoscrolls(true);
        add(jScrollPane1, BorderLayout.CENTER);
        jScrollPane1.getViewport().add(outputArea, null);

        outputArea.addMouseListener(new MouseClickedAdapter(e -> this_mouseClicked(e)));
        clearMenuItem.setText(Messages.getGlobal().getString("ExplorerLoggingPanel.1"));
        clearMenuItem.setMnemonic(Messages.getGlobal().getMnemonic("ExplorerLoggingPanel.1"));
        clearMenuItem.addActionListener(e -> clear());

        saveAsMenuItem.setText(Messages.getGlobal().getString("ExplorerLoggingPanel.saveas"));
        saveAsMenuItem.setMnemonic(Messages.getGlobal().getMnemonic("ExplorerLoggingPanel.saveas"));
        saveAsMenuItem.addActionListener(this::saveAsMenuItemActionListener);

        popupMenu.add(clearMenuItem);
        popupMenu.add(saveAsMenuItem);
        // The popup is shown by this_mouseClicked at the click position.
        outputArea.add(popupMenu);
    }

    void this_mouseClicked(MouseEvent e) {
        if (e.getModifiers() == InputEvent.BUTTON3_MASK || e.getModifiers() == 500)
            popupMenu.show(outputArea, e.getX(), e.getY());
    }

    private String formatLogEvent(LogEvent logEvent) {
        String message;
        synchronized (dateFormat) {
            stringBuilder.setLength(0);
            // Under water coach virtual time, the virtual clock is stamped instead of the event's
            // own time. The line reads: time, space, level, " - ", then the message together with
            // any throwable.
            stringBuilder.append(dateFormat.format(VirtualTime.isWaterCoachTimeSet()
                ? VirtualTime.currentTimeMillis()
                : logEvent.getTimeMillis()));
            stringBuilder.append(' ');
            stringBuilder.append(logEvent.getLevel());
            stringBuilder.append(" - ");
            stringBuilder.append(ExceptionUtils.getMessage(logEvent.getMessage().getFormattedMessage(), logEvent.getThrown()));
            message = stringBuilder.toString();
        }
        return message;
    }

    public void addText(String line) {
        synchronized (messagesBuffer) {
            // Oldest lines are dropped while the total is over the limit, before the new line is
            // added. The buffer can therefore exceed the limit by at most the latest line until
            // the next add.
            while (messagesBufferSize > MAX_CHARS_IN_PANEL) {
                String removedLine = messagesBuffer.removeLast();
                messagesBufferSize -= removedLine.length();
            }
            if (messagesBuffer.isEmpty())
                messagesBuffer.add("");
            messagesBufferSize += line.length();
            messagesBuffer.add(0, line);
        }
    }

    public void clear() {
        // Only the text area is emptied; lines still buffered appear at the next refresh.
        outputArea.setText("");
    }

    public boolean containsError() {
        return containsError;
    }

    public void clearError() {
        containsError = false;
    }

    @Override
    public void dispose() {
        if (refreshTimer != null)
            refreshTimer.stop();
        LogUtils.removeAppender(appender);
    }
}
