/*
 * Shows log output in a read-only, newest-first text area. An anonymous log4j appender formats
 * each event and pushes it onto a locked in-memory buffer, and it may be called on any logging
 * thread. A Swing timer drains that buffer every 500 ms on the dispatch thread and inserts the
 * batch at the top of the document. Formatting off the dispatch thread uses a duplicate of the
 * dispatch-thread date format, which each refresh brings back in line with the original. dispose
 * must be called to stop the timer and detach the appender.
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

import nl.ixvodex.fews.gui.Messages;
import nl.ixvodex.fews.system.data.VirtualTime;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.LogUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.logging.RollingMemoryAppender;
import nl.ixvodex.util.logging.UnitTestAppenderFilter;
import nl.ixvodex.util.swing.FastFileChooser;
import nl.ixvodex.util.swing.MnemonicUtils;
import nl.ixvodex.util.swing.MouseClickedAdapter;
import nl.ixvodex.util.swing.SimpleFileFilter;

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
     * Cap in characters, used both for the pending buffer total and for the document length before
     * it is trimmed.
     */
    private static final int MAX_CHARS_IN_PANEL = 1000000;
    private final BorderLayout borderLayout1 = new BorderLayout();
    private final JScrollPane jScrollPane1 = new JScrollPane();
    private final JTextArea outputArea = new JTextArea();
    private final JPopupMenu popupMenu = new JPopupMenu();
    private final JMenuItem clearMenuItem = new JMenuItem();
    private final JMenuItem saveAsMenuItem = new JMenuItem();
    private final Timer refreshTimer;
    /**
     * Pending messages, newest first, followed by an empty entry; guarded by its own monitor
     * together with messagesBufferSize.
     */
    private final LinkedList<String> messagesBuffer = new LinkedList<String>();
    /**
     * dateFormat is the private duplicate used off the dispatch thread; edtDateFormat is the
     * caller's instance, read here only for its zone and calendar.
     */
    private final FastDateFormat dateFormat, edtDateFormat;
    /**
     * Sum of the lengths of the buffered messages; separators and the empty entry add nothing.
     */
    private int messagesBufferSize = 0;
    /**
     * Static, so its monitor is shared by every panel; it also serialises dateFormat use against
     * the calendar swap in refresh.
     */
    private final static StringBuilder stringBuilder = new StringBuilder(100);

    private final Appender appender = new AbstractAppender("ExplorerLoggingPanel", UnitTestAppenderFilter.create(), null) {
        @Override
        public void append(final LogEvent event) {
            // Only formats and buffers; the text area is touched later by refresh on the dispatch
            // thread.
            addText(formatLogEvent(event));
        }
    };

    private void saveAsMenuItemActionListener(final ActionEvent event) {
        final JFileChooser chooser = new FastFileChooser();
        chooser.addChoosableFileFilter(new SimpleFileFilter(new String[]{"txt"}, "Txt files"));
        // Any chooser result other than cancel goes on to write the file.
        if (chooser.showSaveDialog(getParent()) == JFileChooser.CANCEL_OPTION) return;
        final File fileWithOtherExtension = FileUtils.getFileWithOtherExtension(chooser.getSelectedFile(), "txt");
        try {FileUtils.writeText(fileWithOtherExtension, outputArea.getText());}
        catch (IOException e) {
            JOptionPane.showMessageDialog(outputArea, "Writing to file failed\n" + fileWithOtherExtension +
                "\n" + ExceptionUtils.getMessage(e), "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    public ExplorerLoggingPanel(final FastDateFormat edtDateFormat) {
        // The given format must have a calendar that only allows dispatch-thread calls, which is
        // why background formatting uses the duplicate made below.
        assert edtDateFormat.getCalendar().isOnlyAllowCallsFromDispatchThread();
        this.edtDateFormat = edtDateFormat;
        this.dateFormat = edtDateFormat.duplicate();
        final RollingMemoryAppender appender = LogUtils.getAppender(RollingMemoryAppender.class);
        init();
        // Events already held by the rolling memory appender are replayed first; each is pushed to
        // the front of the buffer, so later array entries end up above earlier ones.
        ObjectArrayUtils.forEach(appender.toArray(), event -> addText(formatLogEvent((LogEvent) event)));
        LogUtils.addAppender(this.appender);
        // javax.swing.Timer fires on the event dispatch thread, so refresh may edit the text area
        // directly.
        refreshTimer = new Timer(500, event -> refresh());
        refreshTimer.start();
        outputArea.addKeyListener(new IncrementalSearchKeyListener(new TextComponentFindAction(true)));
    }

    private void refresh() {
        // The time zones are compared by identity. When the EDT format changes zone, its
        // calendar is copied here on the dispatch thread so that background formatting follows.
        synchronized (stringBuilder) {
            if (edtDateFormat.getTimeZone() != dateFormat.getTimeZone())
                dateFormat.setCalendar(edtDateFormat.getCalendar().duplicate());
        }
        // Unlocked quick check; a message that arrives just after it is shown on the next tick.
        if (messagesBuffer.isEmpty()) return;
        final String[] ss;
        synchronized (messagesBuffer) {
            // Copy and clear under the lock so appender threads are held only briefly and never
            // during the document edits below.
            ss = Clasz.strings.newArrayFrom(messagesBuffer);
            messagesBuffer.clear();
            messagesBufferSize = 0;
        }
        // Trimming cuts the oldest text at the bottom; e.g. at 1,200,000 characters keptLength is
        // 900,000 and removal starts at 899,999, leaving 899,999 characters before the new batch
        // goes in.
        if (outputArea.getDocument().getLength() > MAX_CHARS_IN_PANEL) {
            try {
                final int keptLength = 9 * MAX_CHARS_IN_PANEL / 10;
                outputArea.getDocument().remove(keptLength - 1, outputArea.getDocument().getLength() - keptLength + 1);
            } catch (BadLocationException e) {
                throw new RuntimeException(e);
            }
        }
        // The buffer is newest first, and its trailing empty entry makes the joined block end with
        // a separator, keeping it apart from the older text below.
        final String s = TextUtils.join(ss, '\n', (char) 0);
        outputArea.insert(s, 0);
        // Puts the caret at the top so the view shows the newest line.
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
        outputArea.addMouseListener(new MouseClickedAdapter(event -> this_mouseClicked((MouseEvent) event)));

        MnemonicUtils.setTextAndMnemonic(clearMenuItem, Messages.get("ExplorerLoggingPanel.1")); //$NON-NLS-1$
        clearMenuItem.addActionListener(event -> clear());
        MnemonicUtils.setTextAndMnemonic(saveAsMenuItem, Messages.get("ExplorerLoggingPanel.saveas")); //$NON-NLS-1$
        saveAsMenuItem.addActionListener(this::saveAsMenuItemActionListener);

        popupMenu.add(clearMenuItem);
        popupMenu.add(saveAsMenuItem);
        outputArea.add(popupMenu);
    }

    void this_mouseClicked(final MouseEvent event) {
        // Opens the popup at the click point only when the modifiers exactly equal the
        // right-button mask or the other listed value; clicks with extra modifier keys do not
        // match.
        if (event.getModifiers() == InputEvent.BUTTON3_MASK || event.getModifiers() == 500) {
            popupMenu.show(outputArea, event.getX(), event.getY());
        }
    }

    /**
     * Builds "<time> <level> - <message>", where ExceptionUtils combines the formatted text with
     * any attached throwable.
     */
    private String formatLogEvent(final LogEvent event) {
        final String s;
        synchronized (stringBuilder) {
            stringBuilder.setLength(0);
            // When VirtualTime reports its time as set, its current time replaces the event's own
            // timestamp.
            stringBuilder.append(dateFormat.format(VirtualTime.isWaterCoachTimeSet() ? VirtualTime.currentTimeMillis() : event.getTimeMillis()));
            stringBuilder.append(' ').append(event.getLevel()).append(" - ");
            stringBuilder.append(ExceptionUtils.getMessage(event.getMessage().getFormattedMessage(), event.getThrown()));
            s = stringBuilder.toString();
        }
        return s;
    }

    /**
     * Callable from any thread. Oldest messages are dropped while the total is over the cap before
     * this one is added, so the pending block can exceed the cap by one message.
     */
    public void addText(final String s) {
        synchronized (messagesBuffer) {
            while (messagesBufferSize > MAX_CHARS_IN_PANEL) {
                final String s2 = messagesBuffer.removeLast();
                messagesBufferSize -= s2.length();
            }
            // Ensures the buffer ends with an empty entry: from empty, adding "a" gives ["a", ""],
            // then adding "b" gives ["b", "a", ""].
            if (messagesBuffer.isEmpty() || !messagesBuffer.getLast().isEmpty()) messagesBuffer.add("");
            messagesBufferSize += s.length();
            messagesBuffer.add(0, s);
        }
    }

    /**
     * Only empties the text area; messages still waiting in the buffer appear at the next refresh.
     */
    public void clear() {
        outputArea.setText("");
    }

    /**
     * Stops the refresh timer and detaches the appender so no more events are buffered; the text
     * area keeps its content.
     */
    public void dispose() {
        if (refreshTimer != null) refreshTimer.stop();
        LogUtils.removeAppender(appender);
    }

}
