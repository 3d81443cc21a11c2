/*
 * A progress dialog that appears only when the work looks long. setProgress estimates the total
 * run time from the elapsed time and the fraction done, and calls show once that estimate reaches
 * millisToPopup. show packs the message, a note label and a bar into an option pane with optional
 * OK and Cancel buttons. It then shows that pane in a dialog either on the caller's thread or, for
 * a non-blocking modal dialog, on a new thread so show returns. isCanceled and isOkPressed read
 * the pane's chosen value, and close disposes the dialog. The dialog field is volatile because
 * show, close, the popup thread and waitForModalDialog may run on different threads.
 */
package nl.ixvodex.util.swing;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.Timeout;
import nl.ixvodex.util.WindowUtils;

public final class ProgressMonitorPlus {

    /**
     * Top of a parent chain; a child monitor copies the root's start time and dialog.
     */
    private ProgressMonitorPlus root = null;
    private volatile JDialog dialog = null;
    private JOptionPane pane = null;
    private JProgressBar myBar = null;
    private JLabel noteLabel = null;
    private final Component parentComponent;
    private String note;
    private Object[] okCancelOption = null;
    private final Object message;
    private final long T0;
    /**
     * Elapsed time before any estimate is made; together with millisToPopup this means that by
     * default nothing appears in the first 500 ms, and after that only if the estimated total is
     * at least 2000 ms.
     */
    private int millisToDecideToPopup = 500;
    private int millisToPopup = 2000;
    private int min;
    private int max;
    /**
     * Last progress value accepted; a new value counts only if it is at least reportDelta above
     * this.
     */
    private int lastDisp = 0;
    /**
     * Smallest step worth showing, 1% of the range and at least 1: 0..1000 gives 10, 0..50 gives 0
     * and is raised to 1.
     */
    private int reportDelta;

    private boolean cancelable = true;
    private boolean focusable = true;
    private boolean okButtonVisible = false;
    private boolean modal = false;
    private boolean block = false;
    private boolean indeterminate = false;

    private final Timer keepTopMostTimer = null;
    private Thread thread = null;

    /**
     * Requires modal mode. Loops, passing currentThread and a 10 ms timeout to ThreadUtils.join
     * each round, until show has stored a dialog or that thread has ended.
     */
    public void waitForModalDialog(Thread currentThread) {
        if (!modal)
            throw new IllegalStateException("Call setModal(true) first");
        while (dialog == null && currentThread.isAlive())
            ThreadUtils.join(currentThread, Timeout.start(10));
    }

    public boolean isCancelable() {
        return cancelable;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public boolean isOkButtonVisible() {
        return okButtonVisible;
    }

    public void setOkButtonVisible(boolean okButtonVisible) {
        this.okButtonVisible = okButtonVisible;
    }

    public boolean isModal() {
        return modal;
    }

    public void setModal(boolean modal) {
        this.modal = modal;
    }

    public boolean isBlock() {
        return block;
    }

    public void setBlock(boolean block) {
        this.block = block;
    }

    public boolean isFocusable() {
        return focusable;
    }

    public void setFocusable(boolean focusable) {
        this.focusable = focusable;
    }

    public ProgressMonitorPlus(Component component, Object message, String note, int min, int max) {
        this(component, message, note, min, max, null);
    }

    /**
     * indeterminate can only be set after the delegated constructor returns, since this(...) must
     * come first.
     */
    public ProgressMonitorPlus(Component component, Object message, String note) {
        this(component, message, note, 0, 100, null);
        this.indeterminate = true;
    }

    public ProgressMonitorPlus(Component component, Object message) {
        this(component, message, "", 0, 100, null);
        this.indeterminate = true;
    }

    private ProgressMonitorPlus(Component component, Object message, String note, int min, int max,
            ProgressMonitorPlus parent) {
        this.min = min;
        this.max = max;
        this.parentComponent = component;
        this.reportDelta = (max - min) / 100;
        if (this.reportDelta < 1)
            this.reportDelta = 1;
        this.message = message;
        this.note = note;

        if (parent != null) {
            // Links straight to the top of the chain, so nested children all share the first
            // monitor's T0 and dialog.
            root = parent.root != null ? parent.root : parent;
            T0 = root.T0;
            dialog = root.dialog; // not synchronized (bad programming style but for a progress monitor fine)
        } else {
            T0 = System.currentTimeMillis();
        }
    }

    /**
     * Values at or above max are clamped to max. Values smaller than lastDisp + reportDelta are
     * ignored, so backward steps stay hidden until reset. Once the bar exists, accepted values
     * only move it.
     */
    public void setProgress(int progress) {
        indeterminate = false;
        if (progress >= max)
            progress = max;
        if (progress >= lastDisp + reportDelta) {
            lastDisp = progress;

            if (myBar != null) {
                myBar.setValue(progress);
            } else {
                long milliBackInTime = (int)(System.currentTimeMillis() - T0);
                if (milliBackInTime >= millisToDecideToPopup) {
                    int nettTotalMilli;
                    // Estimate worked through: range 0..100 with progress 20 after 600 ms gives
                    // 600*100/20 = 3000 ms, which reaches 2000, so the dialog appears; progress 40
                    // after 600 ms gives 1500 and it stays hidden. Progress at min has no rate and
                    // falls back to millisToPopup, which always pops up.
                    if (progress > min) {
                        nettTotalMilli = (int)(milliBackInTime * (max - min) / (progress - min));
                    } else {
                        nettTotalMilli = millisToPopup;
                    }
                    if (nettTotalMilli >= millisToPopup)
                        show();
                }
            }
        }
    }

    public void show() {
        // Closing first makes a repeated show replace the old dialog instead of stacking a second
        // one.
        close();
        myBar = new JProgressBar();
        myBar.setMinimum(min);
        myBar.setMaximum(max);
        myBar.setValue(lastDisp);
        myBar.setIndeterminate(indeterminate);

        if (note != null) {
            noteLabel = new JLabel(note);
            noteLabel.setPreferredSize(new Dimension(300, 20));
        }
        Object[] msg = new Object[] { message, noteLabel, myBar };
        // OK goes first and Cancel last; isOkPressed checks index 0 and isCanceled checks the last
        // index, so this order must stay. With both flags off the array is empty.
        List<String> optionList = new ArrayList<>(2);
        if (okButtonVisible) {
            optionList.add(UIManager.getString("OptionPane.okButtonText"));
        }
        if (cancelable) {
            optionList.add(UIManager.getString("OptionPane.cancelButtonText"));
        }

        okCancelOption = optionList.toArray();
        pane = new ProgressOptionPane(msg, okCancelOption);

        // close may run on another thread meanwhile and clear the field, so this call keeps its own reference
        JDialog dialog = pane.createDialog(parentComponent, UIManager.getString("ProgressMonitor.progressText"));
        this.dialog = dialog;
        Window parentWindow = WindowUtils.getContainingWindow(parentComponent);
        if (parentWindow != null)
            dialog.setIconImages(parentWindow.getIconImages());

        // Paired with windowClosing below, which also does nothing when the monitor is not
        // cancelable, so the close box cannot end the dialog.
        if (!cancelable)
            dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

        if (!focusable) {

            dialog.setFocusable(false);
            dialog.setFocusableWindowState(false);
        }

        // A modal dialog's setVisible blocks until it closes. So modal plus block makes show wait
        // here, while plain modal runs setVisible on a new thread and swallows key events on the
        // dialog. That thread re-reads the field and gives up if close already cleared it.
        if (!modal || block) {
            dialog.setVisible(true);
        } else {
            dialog.addKeyListener(new KeyPressedAdapter(e -> e.consume()));
            dialog.addKeyListener(new KeyReleasedAdapter(e -> e.consume()));
            dialog.addKeyListener(new KeyTypedAdapter(e -> e.consume()));

            thread = ThreadUtils.newThread(() -> {
                JDialog dialog1 = this.dialog;
                if (dialog1 == null)
                    return;
                dialog1.setVisible(true);
            }, "_progress monitor " + message);
            thread.start();
        }
    }

    /**
     * The field is cleared before dispose so other threads see null at once. pane is cleared too,
     * so isCanceled and isOkPressed return false afterwards, while noteLabel stays.
     */
    public void close() {
        if (dialog == null)
            return;

        JDialog localDialog = dialog;
        dialog = null;

        localDialog.dispose();
        pane = null;
        myBar = null;
        if (keepTopMostTimer != null)
            keepTopMostTimer.stop();
    }

    public int getMinimum() {
        return min;
    }

    /**
     * lastDisp goes back to 0, not to the new minimum. reportDelta is recomputed only in
     * setMaximum, so when both bounds change, set the maximum afterwards.
     */
    public void setMinimum(int minimum) {
        indeterminate = false;
        lastDisp = 0;
        min = minimum;
    }

    public int getMaximum() {
        return max;
    }

    public void setMaximum(int maximum) {
        max = maximum;
        reportDelta = (max - min) / 100;
        if (reportDelta < 1)
            reportDelta = 1;
        if (myBar != null)
            myBar.setMaximum(this.max);
    }

    /**
     * True when the chosen value is the last option, which is Cancel whenever cancelable is set;
     * closing the window with the close box sets that same value.
     */
    public boolean isCanceled() {
        if (pane == null)
            return false;
        Object v = pane.getValue();
        return v != null && cancelable && okCancelOption.length >= 1 && v.equals(okCancelOption[okCancelOption.length - 1]);
    }

    public boolean isOkPressed() {
        if (pane == null)
            return false;
        Object v = pane.getValue();
        return v != null && okButtonVisible && okCancelOption.length >= 1 && v.equals(okCancelOption[0]);
    }

    public void setMillisToDecideToPopup(int millisToDecideToPopup) {
        this.millisToDecideToPopup = millisToDecideToPopup;
    }

    public int getMillisToDecideToPopup() {
        return millisToDecideToPopup;
    }

    public void setMillisToPopup(int millisToPopup) {
        this.millisToPopup = millisToPopup;
    }

    public int getMillisToPopup() {
        return millisToPopup;
    }

    public void setNote(String note) {
        this.note = note;
        if (noteLabel != null)
            noteLabel.setText(note);
    }

    public String getNote() {
        return note;
    }

    /**
     * Lets later, smaller progress values be displayed again.
     */
    public void reset() {
        lastDisp = 0;
    }

    public boolean isVisible() {
        JDialog localDialog = dialog;
        if (localDialog == null)
            return false;
        return localDialog.isVisible();
    }

    public boolean isIndeterminate() {
        return indeterminate;
    }

    public void setIndeterminate(boolean indeterminate) {
        this.indeterminate = indeterminate;
    }

    public boolean hasWindow(Window window) {
        return dialog == window;
    }

    public boolean hasThread(Thread thread) {
        return this.thread == thread;
    }

    private class ProgressOptionPane extends JOptionPane {
        ProgressOptionPane(Object messageList, Object[] options) {
            super(messageList, JOptionPane.INFORMATION_MESSAGE, JOptionPane.DEFAULT_OPTION, null, options, null);
        }

        @Override
        public int getMaxCharactersPerLineCount() {
            // JOptionPane wraps string messages at this many characters per line.
            return 60;
        }

        /**
         * The dialog is built here so that it takes the monitor's modal flag, with this pane
         * filling its centre.
         */
        @Override
        public JDialog createDialog(Component parentComponent, String title) {
            Frame owner = getFrameForComponent(parentComponent);
            final JDialog pcDialog = new JDialog(owner, title, modal);
            Container contentPane = pcDialog.getContentPane();
            contentPane.setLayout(new BorderLayout());
            contentPane.add(this, BorderLayout.CENTER);
            pcDialog.pack();
            pcDialog.setLocationRelativeTo(parentComponent);
            pcDialog.addWindowListener(new WindowAdapter() {
                // Lets selectInitialValue run only on the first activation, not each time the
                // dialog regains focus.
                boolean gotFocus = false;

                public void windowClosing(WindowEvent we) {
                    if (cancelable)
                        setValue(okCancelOption[okCancelOption.length - 1]);
                }

                public void windowActivated(WindowEvent we) {
                    if (!gotFocus) {
                        selectInitialValue();
                        gotFocus = true;
                    }
                }
            });
            // Any button press sets the value property and hides and disposes the dialog right
            // away. The monitor's dialog and pane fields still hold it until close, so isCanceled
            // keeps answering.
            addPropertyChangeListener(e -> {
                if (pcDialog.isVisible() && e.getSource() == this && (e.getPropertyName().equals(VALUE_PROPERTY)
                        || e.getPropertyName().equals(INPUT_VALUE_PROPERTY))) {
                    pcDialog.setVisible(false);
                    pcDialog.dispose();
                }
            });
            return pcDialog;
        }
    }
}
