/*
 * Shows log4j events in a read-only text area, newest at the top, with a popup to clear or save
 * the text. The constructor first replays the events held by the appender named
 * "RollingMemoryAppender" and then registers its own appender. Logging threads only format each
 * event and push it onto messagesBuffer; a 500 ms Swing timer drains that buffer on the event
 * thread and inserts the batch at the top of the area. Any event at WARN or more severe sets
 * containsError until clearError is called. dispose must be called to stop the timer and detach
 * the appender.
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
     * Caps both the pending character count in addText and the document length in refresh.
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
     * Pending messages, newest at the head; guarded by its own monitor.
     */
    private final LinkedList<String> messagesBuffer = new LinkedList<>();

    private final FastDateFormat dateFormat;

    /**
     * Sum of the lengths of the pending messages, changed only under the messagesBuffer lock.
     */
    private int messagesBufferSize = 0;
    /**
     * One per panel. It is only used inside the lock on dateFormat.
     */
    private final StringBuilder stringBuilder = new StringBuilder(100);

    /**
     * Volatile because logging threads set it and the UI reads and clears it.
     */
    private volatile boolean containsError = false;

    /**
     * Runs on whichever thread logs, so it only formats and buffers and never touches the text
     * area.
     */
    private final Appender appender = new AbstractAppender("ExplorerLoggingPanel", null, null) {

        @Override
        public void append(LogEvent event) {
            String formattedText = formatLogEvent(event);
            addText(formattedText);

            if (!containsError && event.getLevel().isMoreSpecificThan(Level.WARN))
                containsError = true;
        }
    };

    /**
     * Cancelling the dialog does nothing; an IOException while writing is shown in an error
     * dialog, not thrown.
     */
    private void saveAsMenuItemActionListener(final ActionEvent event) {
        final JFileChooser chooser = new JFileChooser();
        chooser.addChoosableFileFilter(new SimpleFileFilter(new String[]{"txt"},"Txt files"));
        if (chooser.showSaveDialog(getParent()) == JFileChooser.CANCEL_OPTION) return;
        final File file = FileUtils.getFileWithOtherExtension(chooser.getSelectedFile(), "txt");
        try {
            FileUtils.writeText(file, outputArea.getText());
        } catch (IOException ex) {
            JOptionPane.showMessageDialog(outputArea, "Writing to file failed\n" + file + '\n' + ExceptionUtils.getMessage(ex), "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    public ExplorerLoggingPanel(FastDateFormat dateFormat) {
        this.dateFormat = dateFormat;

        // The cast requires the logging setup to hold an appender of that name and type.
        RollingMemoryAppender loggerMemoryBuffer = (RollingMemoryAppender) LogUtils.getAppender("RollingMemoryAppender");
        init();
        // History goes through addText, so it appears on the first timer tick like any new
        // message.
        ObjectArrayUtils.forEach(loggerMemoryBuffer.toArray(), event -> {
            String formattedText = formatLogEvent((LogEvent) event);
            addText(formattedText);
        });

        LogUtils.addAppender(appender);

        refreshTimer = new Timer(500, l -> refresh());
        refreshTimer.start();
        
        outputArea.addKeyListener(new IncrementalSearchKeyListener(new TextComponentFindAction(true)));
    }

    /**
     * Runs on the Swing event thread. The pending list is copied and cleared under the lock, so
     * logging threads wait only for the copy, not for the document update.
     */
    private void refresh() {
        if (messagesBuffer.isEmpty()) return;

        final String[] messages;
        synchronized (messagesBuffer) {
            messages = Clasz.strings.newArrayFrom(messagesBuffer);
            messagesBuffer.clear();
            messagesBufferSize = 0;
        }

        if (outputArea.getDocument().getLength() > MAX_CHARS_IN_PANEL) {
            try {
                // Trimming keeps the newest text at the top: length is 1,000,000 - 100,000 =
                // 900,000, and removal starts at offset 899,999 and runs to the end, leaving
                // 899,999 characters.
                final int length = MAX_CHARS_IN_PANEL - MAX_CHARS_IN_PANEL/10;
                outputArea.getDocument().remove(length - 1, outputArea.getDocument().getLength() - length + 1);
            } catch (BadLocationException e) { throw new RuntimeException(e); }
        }

        // The empty string that addText keeps at the tail makes the joined block end with a line
        // break before the older text below it.
        final String text = TextUtils.join(messages, '\n', Character.MIN_VALUE);
        outputArea.insert(text, 0);
        // Caret to the start keeps the view on the newest messages.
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
        outputArea.addMouseListener(new MouseClickedAdapter(e -> this_mouseClicked((MouseEvent) e)));

        clearMenuItem.setText(Messages.getGlobal().getString("ExplorerLoggingPanel.1"));
        clearMenuItem.setMnemonic(Messages.getGlobal().getMnemonic("ExplorerLoggingPanel.1"));
        clearMenuItem.addActionListener(l -> clear());

        saveAsMenuItem.setText(Messages.getGlobal().getString("ExplorerLoggingPanel.saveas"));
        saveAsMenuItem.setMnemonic(Messages.getGlobal().getMnemonic("ExplorerLoggingPanel.saveas"));
        saveAsMenuItem.addActionListener(this::saveAsMenuItemActionListener);

        popupMenu.add(clearMenuItem);
        popupMenu.add(saveAsMenuItem);
        outputArea.add(popupMenu);

    }

    void this_mouseClicked(final MouseEvent event) {
        // Opens the popup at the click point; the exact equality means a right click with a
        // modifier key held does not match BUTTON3_MASK.
        if (event.getModifiers() == InputEvent.BUTTON3_MASK || event.getModifiers() == MouseEvent.MOUSE_CLICKED)
            popupMenu.show(outputArea, event.getX(), event.getY());
    }

    /**
     * Locking dateFormat also guards the shared stringBuilder, since logging threads call this
     * concurrently. Output is "time LEVEL - message", the message combined with any throwable by
     * ExceptionUtils.getMessage.
     */
    private String formatLogEvent(final LogEvent event) {
        synchronized (dateFormat) {
            stringBuilder.setLength(0);
            stringBuilder.append(dateFormat.format(event.getTimeMillis())).append(' ')
                    .append(event.getLevel()).append(" - ")
                    .append(ExceptionUtils.getMessage(event.getMessage().getFormattedMessage(), event.getThrown()));
            return stringBuilder.toString();
        }
    }

    /**
     * Before adding, drops the oldest pending messages from the tail while the total is over the
     * cap, so the total can exceed the cap by one message. The first message into an empty buffer
     * gets an empty string at the tail.
     */
    public void addText(final String message) {
        synchronized (messagesBuffer) {
            while (messagesBufferSize > MAX_CHARS_IN_PANEL) {
                String lastMessage = messagesBuffer.removeLast();
                messagesBufferSize -= lastMessage.length();
            }
            if(messagesBuffer.isEmpty()) messagesBuffer.add("");
            messagesBufferSize += message.length();
            messagesBuffer.add(0, message);
        }
    }

    /**
     * Clears only the displayed text; pending messages and containsError are kept.
     */
    public void clear() {
        outputArea.setText("");
    }

    public boolean containsError() {
        return containsError;
    }

    public void clearError() {
        this.containsError = false;
    }

	@Override
	public void dispose() {
		if (refreshTimer != null)
			refreshTimer.stop();
        LogUtils.removeAppender(appender);
	}
}
