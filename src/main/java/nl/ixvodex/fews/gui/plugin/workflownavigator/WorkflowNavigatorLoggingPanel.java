/*
 * Swing panel that shows log text newest-first in a read-only text area fed by a
 * WorkflowNavigatorLogAppender. addText may be called from any thread and only queues messages. A
 * 500 ms Swing timer drains the queue, trims the document and inserts the batch at the top. A
 * popup menu offers clearing and saving the text, and the error flag is read from and cleared on
 * the appender given to setAppender. dispose must be called to stop the timer that the constructor
 * starts.
 */
package nl.ixvodex.fews.gui.plugin.workflownavigator;

import java.awt.BorderLayout;
import java.awt.Font;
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

import nl.ixvodex.fews.gui.explorer.Application;
import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.swing.SimpleFileFilter;

import skt.swing.search.IncrementalSearchKeyListener;
import skt.swing.search.TextComponentFindAction;

public class WorkflowNavigatorLoggingPanel extends JPanel implements Disposable {
    private WorkflowNavigatorLogAppender logAppender;
    private BorderLayout borderLayout1 = new BorderLayout();
    private JScrollPane jScrollPane1 = new JScrollPane();
    private JTextArea outputArea = new JTextArea();
    private JPopupMenu popupMenu = new JPopupMenu();
    private JMenuItem clearMenuItem = new JMenuItem();
    private JMenuItem saveAsMenuItem = new JMenuItem();
    private Timer refreshTimer;
    /**
     * This queue is shared between logging threads and the timer; it is guarded by synchronizing
     * on the list itself.
     */
    private LinkedList<String> messagesBuffer = new LinkedList<String>();

    public void setAppender(WorkflowNavigatorLogAppender logAppender ) {
         this.logAppender = logAppender;
    }

    public WorkflowNavigatorLoggingPanel() {
        try {
            // An init failure is only printed; the timer and the search listener are still set up.
            init();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The Swing timer fires on the event dispatch thread, so refresh may touch the text area
        // directly.
        refreshTimer = new Timer(500, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                    refresh();
            }
        });
        refreshTimer.start();
        // Typing in the text area starts an incremental text search.
        outputArea.addKeyListener(new IncrementalSearchKeyListener(new TextComponentFindAction(true)));
    }

    private void refresh() {
        // The emptiness check outside the lock is only a shortcut; the real copy-and-clear happens
        // under the lock.
        if (messagesBuffer.isEmpty()) return;


        String[] messages; 
        synchronized (messagesBuffer) {
            messages = messagesBuffer.toArray(new String[messagesBuffer.size()]);
            messagesBuffer.clear();
        }

        // trim
        if (outputArea.getDocument().getLength() > 1000000) {
            try {
                final int maxSize = 900000;
                outputArea.getDocument().remove(maxSize - 1, outputArea.getDocument().getLength() - maxSize + 1);
            } catch (BadLocationException e) {
                throw new RuntimeException(e);
            }
        }

        String text = TextUtils.join(messages, '\n', '\0');
        // Inserting at offset 0 and moving the caret there keeps the newest messages visible at
        // the top.
        outputArea.insert(text, 0);
        outputArea.setCaretPosition(0);

    }

    void init() throws Exception {
        setLayout(borderLayout1);

        // 12 pt version of the default font
        final Font font = outputArea.getFont();
        // Keeps the default font family and style but sets the size to 12 points.
        outputArea.setFont(font.deriveFont(12f));

        outputArea.setEditable(false);
        jScrollPane1.setBorder(null);
        jScrollPane1.setAutoscrolls(true);
        add(jScrollPane1, BorderLayout.CENTER);
        jScrollPane1.getViewport().add(outputArea, null);
        outputArea.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                doMouseClicked(e);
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

    void doMouseClicked(MouseEvent e) {
        // Modifier value 4 is InputEvent.BUTTON3_MASK, the right mouse button. The second value is
        // compared as it stands.
        if (e.getModifiers() == 4 || e.getModifiers() == 500) {
            popupMenu.show(outputArea, e.getX(), e.getY());
        }
    }

    // gets called from the appender and therefore from different threads
    public void addText(String text) {
        synchronized (messagesBuffer) {
            // Each message goes to the front, so the queue is newest-first, and the empty entry
            // added to an empty queue ends up last. For example, adding a then b gives b, a, "".
            // The joined batch then ends with a separator before the older text.
            if (messagesBuffer.isEmpty()) messagesBuffer.add("");
            messagesBuffer.add(0, text);
        }
    }

    public void clear() {
        // This clears only the text area; queued messages and the appender's error flag are
        // untouched.
        outputArea.setText("");
    }


    private final ActionListener clearMenuItemActionListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            clear();
        }
    };

    private final ActionListener saveAsMenuItemActionListener = new ActionListener() {
        public void actionPerformed(final ActionEvent event) {
            final JFileChooser fileChooser = new JFileChooser();
            SimpleFileFilter fileFilter = new SimpleFileFilter(new String[]{"txt"}, "Txt files");
            fileChooser.addChoosableFileFilter(fileFilter);
            int option = fileChooser.showSaveDialog(getParent());
            // Only an explicit cancel aborts the save; otherwise the chosen file is written.
            if (option == JFileChooser.CANCEL_OPTION) return;
            File selectedFile = fileChooser.getSelectedFile();

            // The chosen file is given the txt extension before writing.
            selectedFile = FileUtils.getFileWithOtherExtension(selectedFile, "txt");

            try {
                // The whole displayed text, newest first, is written; a write failure is reported
                // in an error dialog.
                FileUtils.writeText(selectedFile, outputArea.getText());
            } catch (IOException e) {
                JOptionPane.showMessageDialog(outputArea, "Writing to file failed\n" + selectedFile +
                        "\n" + ExceptionUtils.getMessage(e), "Error", JOptionPane.ERROR_MESSAGE);
            }
        }
    };

    public boolean containsError() {
        // Without an appender there is nothing to report, so this returns false.
        if (logAppender == null) return false;
        return logAppender.containsError();
    }

    public void clearError() {
        if (logAppender != null) logAppender.clearError();
    }

    public void dispose() {
        // Stopping the timer ends the periodic refresh started in the constructor.
        if (refreshTimer != null) refreshTimer.stop();
    }
}
