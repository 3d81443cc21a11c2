/*
 * Records the screen into a movie file the user picks, with frames paced by a background clock
 * rather than by the Swing timer. A clock thread raises a shared tick counter once per frame
 * duration. A 1 ms Swing timer polls that counter and asks the writer for one frame whenever it
 * has moved, so slow captures drop frames instead of piling up. Callers must run chooseFile first,
 * which builds the writer and starts the clock, then any number of start/stop pairs, then close.
 * On stop, the generic writer's time scale is stretched so that playback length matches the
 * recorded time.
 */
package nl.ixvodex.lib.avimoviemaker;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.Timer;

import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.swing.SimpleFileFilter;

public class AviRecorder {

    /**
     * Also passed to the writers as the nominal length of each frame.
     */
    private static final long FRAME_DURATION = 100; // in millis
    private Window parentWindow = null;
    private AnimationWriter aviWriter = null;
    /**
     * Only the clock thread writes this and the event thread reads it, hence volatile;
     * lastFrameTick holds its value at the last written frame.
     */
    private volatile int tick = 0;
    private int lastFrameTick = 0;
    private int nFrames = 0;
    /**
     * startTick marks where the running segment began, and recordedTicks sums the ticks of all
     * finished segments.
     */
    private int startTick = 0;
    private int recordedTicks = 0;

    public Window getParentWindow() {
        return parentWindow;
    }

    public void setParentWindow(Window parentWindow) {
        this.parentWindow = parentWindow;
    }

    private Thread clockThread = new Thread() {
        @Override
        public void run() {
            // An interrupt during sleep ends the thread at once; one that arrives while the thread
            // is awake ends it after the next loop check.
            do {
                tick++;
                try {
                    Thread.sleep(FRAME_DURATION);
                } catch (InterruptedException e) {
                    return;
                }
            } while (!Thread.interrupted());
        }
    };

    private ActionListener actionListener = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
            // The timer fires up to every millisecond, but this check allows at most one frame per
            // tick.
            if (lastFrameTick == tick)
                return;
            lastFrameTick = tick;
            nFrames++;
            try {
                aviWriter.addFrame();
            } catch (IOException e1) {
                e1.printStackTrace();
                // A failed write stops recording before the dialog opens, so the timer asks for no
                // more frames.
                stop();
                JOptionPane.showMessageDialog(parentWindow, ExceptionUtils.getMessage(e1));
            }
        }
    };

    private Timer timer = new Timer(1, actionListener);

    public boolean chooseFile() {
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setDialogTitle("Save Avi file to");
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fileChooser.setFileFilter(new SimpleFileFilter("avi"));
        // Only Cancel leaves the loop; any other result reopens the dialog until a file that is
        // not a directory is selected.
        do {
            int res = fileChooser.showSaveDialog(parentWindow);
            if (res == JFileChooser.CANCEL_OPTION)
                return false;
        } while (fileChooser.getSelectedFile() == null || fileChooser.getSelectedFile().isDirectory());

        File file = fileChooser.getSelectedFile();
        try {
            // A null component makes either writer capture the whole screen, and true asks for the
            // mouse cursor in each frame.
            if (SystemUtils.IS_MS_WINDOWS)
                aviWriter = new AviWriterWindows(file, FRAME_DURATION, null, true);
            else
                aviWriter = new AviWriterGeneral(file, FRAME_DURATION, null, true);
        } catch (IOException e1) {
            JOptionPane.showMessageDialog(parentWindow, ExceptionUtils.getMessage(e1));
            return false;
        }

        clockThread.start();
        return true;
    }

    public void start() {
        // Calling start while already running keeps the original segment start.
        if (!timer.isRunning())
            startTick = tick;
        timer.start();
    }

    public void stop() {
        if (timer.isRunning())
            recordedTicks += tick - startTick;
        timer.stop();
        // Example: 30 recorded ticks over 12 frames gives 30 / 12 = 2, so each frame plays for two
        // durations. The floor of 1 keeps the scale positive when frames outnumber ticks. Only the
        // generic writer is adjusted.
        if (aviWriter instanceof AviWriterGeneral && nFrames > 0)
            ((AviWriterGeneral) aviWriter).setTimeScale(Math.max(1, recordedTicks / nFrames));
    }

    public void close() {
        if (aviWriter == null)
            return;
        timer.stop();
        // The clock is interrupted and joined before the writer closes, so no tick arrives
        // mid-close. The null check plus resetting aviWriter make repeated close calls do nothing.
        clockThread.interrupt();
        try {
            clockThread.join();
        } catch (InterruptedException e) {
        }
        try {
            aviWriter.close();
        } catch (IOException e) {
            JOptionPane.showMessageDialog(parentWindow, ExceptionUtils.getMessage(e));
        }
        aviWriter = null;
    }

    @Override
    protected void finalize() throws Throwable {
        close();
    }

}
