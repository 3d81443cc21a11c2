/*
 * Shows log lines in a read-only text area, with the newest at the top, and fed by an
 * ExplorerLoggingPanelLogAppender. The constructor links the panel to the appender passed in, or
 * else to one registered on the root logger under the name explorerLogPanel. addText only queues
 * text in a locked list, so it can be called off the event thread. A 500 ms Swing timer drains
 * that list on the event thread, prepends the batch and trims the area when it grows past the cap.
 * Error-state queries go to the linked appender, and dispose stops the timer.
 */
package nl.ixvodex.fews.gui.explorer;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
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

import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.swing.SimpleFileFilter;

import org.apache.log4j.Appender;
import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

import skt.swing.search.IncrementalSearchKeyListener;
import skt.swing.search.TextComponentFindAction;

public class ExplorerLoggingPanel extends JPanel implements Disposable {

    private static final Logger log = Logger.getLogger(ExplorerLoggingPanel.class);
    private static final String EXPLORER_LOG_PANEL = "explorerLogPanel";
    /**
     * Character cap used in two places. It limits the queued text in addText, and it triggers
     * trimming of the text area in refresh, which cuts the area back to 90% of this value.
     */
    private static final int MAX_CHARS_IN_PANEL = 1000000;
    private ExplorerLoggingPanelLogAppender logAppender;

    private BorderLayout borderLayout1 = new BorderLayout();
    private JScrollPane jScrollPane1 = new JScrollPane();
    private JTextArea outputArea = new JTextArea();
    private JPopupMenu popupMenu = new JPopupMenu();
    private JMenuItem clearMenuItem = new JMenuItem();
    private JMenuItem saveAsMenuItem = new JMenuItem();
    private boolean logSystemEvent = true;
    private boolean logDebugEvent = false;
    private Level systemLogLevel = Level.INFO;
    private Level debugLogLevel = Level.INFO;
    private Timer refreshTimer;
    /**
     * Queued messages, newest at index 0, usually ending with an empty sentinel. The list object
     * itself is the lock for both this list and messagesBufferSize, which counts the queued
     * characters.
     */
    private LinkedList<String> messagesBuffer = new LinkedList<String>();
    private int messagesBufferSize = 0;

    public ExplorerLoggingPanel(ExplorerLoggingPanelLogAppender explorerLoggingPanelLogAppender) {
        if (explorerLoggingPanelLogAppender != null) {
            explorerLoggingPanelLogAppender.setTarget(this);
            logAppender = explorerLoggingPanelLogAppender;
        } else { // defaults
            if (log.isDebugEnabled()) {
                log.debug("No LogAppender specified. Try to get output from default " + ExplorerLoggingPanelLogAppender.class.getSimpleName());
            }

            // If no appender has this name, or it is of another type, logAppender stays null. Then
            // containsError reports false and no log level is synced.
            final Appender appender = LogManager.getRootLogger().getAppender(EXPLORER_LOG_PANEL);
            if (appender == null) {
                if (log.isDebugEnabled()) {
                    log.debug("No default " + ExplorerLoggingPanelLogAppender.class.getSimpleName() +
                            " found with name " + EXPLORER_LOG_PANEL);
                }
            } else if (appender instanceof ExplorerLoggingPanelLogAppender) {
                final ExplorerLoggingPanelLogAppender defaultExplorerLogAppender = (ExplorerLoggingPanelLogAppender) appender;
                defaultExplorerLogAppender.setTarget(this);
                logAppender = defaultExplorerLogAppender;
            } else {
                if (log.isDebugEnabled()) {
                    log.debug("Appender with name " + EXPLORER_LOG_PANEL + " should be of type " +
                            ExplorerLoggingPanelLogAppender.class.getName());
                }
            }
        }
        // Copies the appender's threshold into the application-wide current level, which the
        // appender's own filter consults.
        if (logAppender != null) FewsInstance.setCurrentLogLevel(logAppender.getLevel());

        // A failure while building the components is only printed, and construction carries on.
        try {
            jbInit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // A Swing Timer fires on the event thread, so refresh may edit the text area directly.
        refreshTimer = new Timer(500, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                refresh();
            }
        });
        refreshTimer.start();

        outputArea.addKeyListener(new IncrementalSearchKeyListener(new TextComponentFindAction(true)));
    }

    private void refresh() {
        // Unlocked check as a cheap early exit. A message added just after it is picked up on the
        // next tick.
        if (messagesBuffer.isEmpty()) return;
        String messages[];
        // Copies and clears the queue under the lock, so callers of addText wait only for the copy
        // and not for the document update.
        synchronized (messagesBuffer) {
            messages = messagesBuffer.toArray(new String[messagesBuffer.size()]);
            messagesBuffer.clear();
            messagesBufferSize = 0;
        }

        // New text goes in at the top, so the oldest text sits at the end and is the part removed.
        // Example: at length 1,000,500, maxSize is 900,000 and 100,501 characters are removed from
        // offset 899,999, which leaves 899,999 characters.
        if (outputArea.getDocument().getLength() > MAX_CHARS_IN_PANEL) {
            try {
                int maxSize = (int) (MAX_CHARS_IN_PANEL * 0.9);
                outputArea.getDocument().remove(
                        maxSize - 1,
                        outputArea.getDocument().getLength() - maxSize + 1);
            } catch (BadLocationException e) {
                throw new RuntimeException(e);
            }
        }
        // The batch is newest first and its last element is the empty sentinel, so joining with
        // '\n' ends it in a line break that separates it from the older text below.
        String text = TextUtils.join(messages, '\n', '\0');
        outputArea.insert(text, 0);
        // Moving the caret to offset 0 keeps the view on the newest lines.
        outputArea.setCaretPosition(0);
    }

    void jbInit() throws Exception {
        this.setLayout(borderLayout1);
        outputArea.setEditable(false);
        jScrollPane1.setBorder(null);
        jScrollPane1.setAutoscrolls(true);
        this.add(jScrollPane1, BorderLayout.CENTER);
        jScrollPane1.getViewport().add(outputArea, null);
        outputArea.addMouseListener(new MouseAdapter() {

            public void mouseClicked(MouseEvent e) {
                this_mouseClicked(e);
            }
        });

        clearMenuItem.setText(Application.getLanguage().getString("ExplorerLoggingPanel.1"));
        clearMenuItem.setMnemonic(Application.getLanguage().getMnemonic("ExplorerLoggingPanel.1"));
        clearMenuItem.addActionListener(clearMenuItemActionListener);

        saveAsMenuItem.setText(Application.getLanguage().getString("ExplorerLoggingPanel.saveas"));
        saveAsMenuItem.setMnemonic(Application.getLanguage().getMnemonic("ExplorerLoggingPanel.saveas"));
        saveAsMenuItem.addActionListener(saveAsMenuItemActionListener);

        popupMenu.add(clearMenuItem);
        popupMenu.add(saveAsMenuItem);
        outputArea.add(popupMenu);
    }

    void this_mouseClicked(MouseEvent e) {
        // The popup opens only when the click's modifier value equals exactly one of these two
        // constants.
        if (e.getModifiers() == MouseEvent.META_MASK || e.getModifiers() == MouseEvent.MOUSE_CLICKED)
            popupMenu.show(outputArea, e.getX(), e.getY());
    }

    /**
     * Oldest entries are dropped from the tail before the new text is added, so the queue can go
     * past the cap by at most one message. The trimming can also remove the sentinel, and the next
     * line puts it back.
     */
    public void addText(String text) {
        synchronized (messagesBuffer) {
            while (messagesBufferSize > MAX_CHARS_IN_PANEL) {
                final String removed = messagesBuffer.removeLast();
                messagesBufferSize -= removed.length();
            }
            // The empty sentinel is added when the list is empty or trimming removed it, so it sits
            // after the oldest message.
            if (messagesBuffer.isEmpty() || messagesBuffer.getLast().length() != 0) messagesBuffer.add("");
            messagesBufferSize += text.length();
            messagesBuffer.add(0, text);
        }
    }

    /**
     * Clears only the visible text. Messages still queued appear on the next timer tick.
     */
    public void clear() {
        outputArea.setText("");
    }

    private final ActionListener clearMenuItemActionListener = new ActionListener() {

        public void actionPerformed(ActionEvent e) {
            clear();
        }
    };

    private final ActionListener saveAsMenuItemActionListener = new ActionListener() {

        public void actionPerformed(ActionEvent e) {
            JFileChooser fileChooser = new JFileChooser();
            SimpleFileFilter fileFilter = new SimpleFileFilter(new String[]{"txt",}, "Txt files");
            fileChooser.addChoosableFileFilter(fileFilter);

            int option = fileChooser.showSaveDialog(getParent());
            if (option == JFileChooser.CANCEL_OPTION) return;

            File selectedFile = fileChooser.getSelectedFile();
            // The chosen file is mapped through FileUtils to a .txt file before the write.
            selectedFile = FileUtils.getFileWithOtherExtension(selectedFile, "txt");

            try {
                // Saves the whole area in its displayed order, newest first. A write failure is
                // shown in an error dialog and not rethrown.
                FileUtils.writeText(selectedFile, outputArea.getText());
            } catch (IOException e1) {
                JOptionPane.showMessageDialog(outputArea, "Writing to file failed\n" + selectedFile + "\n" + ExceptionUtils.getMessage(e1), "Error", JOptionPane.ERROR_MESSAGE);
            }
        }
    };

    public boolean containsError() {
        if (logAppender == null) return false;
        return logAppender.containsError();
    }

    public void clearError() {
        if (logAppender != null) logAppender.clearError();
    }

    /**
     * After this, addText still queues text (trimmed to the cap), but nothing moves it into the
     * area.
     */
    public void dispose() {
        if (refreshTimer != null) {
            refreshTimer.stop();
        }
    }

}
