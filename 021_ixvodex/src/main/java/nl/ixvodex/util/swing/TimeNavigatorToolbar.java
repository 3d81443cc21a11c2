/*
 * Provides a Swing toolbar for stepping through, playing and recording a sorted list of
 * timestamps, with a slider whose ticks show per-index colors, markers and day boundaries.
 * setTimes loads the timestamps and allocates the color, marker and tooltip arrays, which the
 * setters then fill by index. Buttons, the slider and three Swing timers all move the selection
 * through setIndex, which updates the slider and label and notifies change listeners. With
 * coloring on, playback and stepping visit only colored indices. Recording plays the sequence once
 * and passes each frame to AviWriter until the cycle wraps.
 */
package nl.ixvodex.util.swing;

import com.sun.java.swing.plaf.windows.WindowsSliderUI;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.EventListener;
import java.util.EventObject;
import java.util.TimeZone;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSlider;
import javax.swing.JToolBar;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.basic.BasicSliderUI;

import nl.ixvodex.lib.avimoviemaker.AviWriter;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.SimpleFileFilter;

public class TimeNavigatorToolbar extends JToolBar {
    private Window parentWindow = null;
    /**
     * Every change listener receives the same ChangeEvent, set in init with this toolbar as its
     * source.
     */
    private EventListeners changeListeners = new EventListeners();
    /**
     * Parallel to colors, markerColors and toolTips once setTimes has run; all four have the same
     * length.
     */
    private long[] times = LongArrayUtils.EMPTY_ARRAY;
    private Period period = Period.NEVER;
    /**
     * Null until setTimes runs, so setColor, setMarkerColor and setToolTip need setTimes to be
     * called first.
     */
    private Color[] colors = null;
    private Color[] markerColors = null;
    private String[] toolTips = null;
    /**
     * Used as the play and record timer delay and as the AVI frame duration; the step timers take
     * it only once, in init.
     */
    private int movieFrameDurationMillis = 200;
    private DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm");
    private JButton playButton = new JButton();
    private JButton pauseButton = new JButton();
    private JButton stopButton = new JButton();
    private JButton stepBackButton = new JButton();
    private JButton stepForwardButton = new JButton();
    private JButton recordButton = new JButton();
    private JSlider animationSlider = new JSlider();
    private JLabel timeLabel = new JLabel();
    /**
     * Repeating timer that drives playback and recording by calling animationTimerListener on each
     * tick.
     */
    private Timer animationTimer;
    /**
     * Non-null only while a movie is being written; isRecording depends on this.
     */
    private AviWriter aviWriter = null;
    private Timer stepForwardTimer;
    private Timer stepBackTimer;
    private boolean useColoredSlider = true;
    private int index = -1; // not set

    /**
     * A click's action event fires before mouseClicked, so the action listener has already
     * switched the buttons by the time this handler starts the timer.
     */
    private MouseListener playButtonMouseListener = new MouseAdapter() {
        public void mouseClicked(MouseEvent e) {
            // ctrl-click plays at maximum speed
            if ((e.getModifiers() & InputEvent.CTRL_MASK) != 0) {
                animationTimer.setDelay(10);
            } else {
                animationTimer.setDelay(movieFrameDurationMillis);
            }
            animationTimer.start();
        }
    };

    /**
     * Switches the buttons to the playing state only when another index to move to exists. The
     * timer itself is started elsewhere, by the mouse listener or the record listener.
     */
    private ActionListener playButtonActionListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            int i = nextColoredIndex(index);
            if (i == -1) return;

            playButton.setEnabled(false);
            recordButton.setEnabled(false);
            pauseButton.setEnabled(true);
            stopButton.setEnabled(true);
            stepForwardButton.setEnabled(false);
            stepBackButton.setEnabled(false);
            // Leaving the stop button enabled is what makes isAnimating return true.
            changeListeners.fireStaticEvent();
        }
    };

    /**
     * Pausing stops the timer but leaves the stop button enabled, so isAnimating still returns
     * true and the record button stays disabled until the animation is stopped.
     */
    private ActionListener pauseButtonActionListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            if (times.length == 0) return;
            animationTimer.stop();

            playButton.setEnabled(true);
            pauseButton.setEnabled(false);
            stepForwardButton.setEnabled(true);
            stepBackButton.setEnabled(true);
            changeListeners.fireStaticEvent();
        }
    };

    private ActionListener stopButtonActionListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            stopAnimation();
        }
    };

    /**
     * Holding the button fires the repeating step timer. Its first tick comes after
     * movieFrameDurationMillis, as the Timer constructor also sets that as the initial delay. A
     * click shorter than that, say 100 ms against 200, leaves index at oldIndex, so the release
     * performs the single step itself.
     */
    private MouseAdapter stepForwardButtonMouseListener = new MouseAdapter() {
        private int oldIndex = 0;

        public void mousePressed(MouseEvent e) {
            oldIndex = index;
            stepForwardTimer.start();
        }

        public void mouseReleased(MouseEvent e) {
            stepForwardTimer.stop();
            if (index == oldIndex) stepForwardTimerActionListener.actionPerformed(null);
        }
    };

    private MouseAdapter stepBackButtonMouseListener = new MouseAdapter() {
        private int oldIndex = 0;

        public void mousePressed(MouseEvent e) {
            oldIndex = index;
            stepBackTimer.start();
        }

        public void mouseReleased(MouseEvent e) {
            stepBackTimer.stop();
            if (index == oldIndex) stepBackTimerActionListener.actionPerformed(null);
        }
    };

    /**
     * Shared by the repeating step timer and by the single step that a short click performs on
     * release.
     */
    private ActionListener stepForwardTimerActionListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            if (times.length == 0) return;
            increaseIndex();
        }
    };

    private ActionListener stepBackTimerActionListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            if (times.length == 0) return;
            decreaseIndex();
        }
    };

    /**
     * Asks for a target file, repeating the dialog until a non-directory file is chosen or the
     * user cancels, then forces the "avi" extension.
     */
    private ActionListener recordButtonActionListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            if (times.length == 0) return;
            JFileChooser fileChooser = new JFileChooser();
            fileChooser.setDialogTitle("Save Avi file to");
            fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
            fileChooser.setFileFilter(new SimpleFileFilter("avi"));
            while (true) {
                int res = fileChooser.showSaveDialog(parentWindow);
                if (res == JFileChooser.CANCEL_OPTION) return;
                if (fileChooser.getSelectedFile() != null)
                    if (!fileChooser.getSelectedFile().isDirectory())
                        break;
            }
            File file = FileUtils.getFileWithOtherExtension(fileChooser.getSelectedFile(), "avi");
            try {
                // If creation fails the user sees the message, aviWriter stays null, and playback
                // still proceeds without recording.
                aviWriter = new AviWriter(file, movieFrameDurationMillis, parentWindow, false);
            } catch (IOException e1) {
                JOptionPane.showMessageDialog(parentWindow, e1.getMessage());
            }
            // Reuses the play logic to switch buttons. If no index could be played, isAnimating
            // stays false and the new writer is closed again.
            playButtonActionListener.actionPerformed(null);
            if (isAnimating()) {
                animationTimer.setDelay(movieFrameDurationMillis);
                animationTimer.start();
            } else {
                stopRecording();
            }
        }
    };

    /**
     * Invoked both for user drags and for setValue called from setIndex. In the latter case it
     * re-enters setIndex with the same value, and the slider fires no further event because its
     * value is unchanged.
     */
    private ChangeListener animationSliderListener = new ChangeListener() {
        public void stateChanged(ChangeEvent e) {
            if (times.length == 0) return;
            setIndex(animationSlider.getValue());
        }
    };

    /**
     * Each tick advances one (colored) index and, while recording, captures one frame after the
     * view has moved.
     */
    private ActionListener animationTimerListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            increaseIndex();
            if (aviWriter != null) {
                try {
                    aviWriter.addFrame();
                } catch (IOException e2) {
                    JOptionPane.showMessageDialog(parentWindow, e2.getMessage());
                    try {
                        aviWriter.close();
                    } catch (IOException e1) {
                    }
                    aviWriter = null;
                }
                // Ends a recording after one pass. For example, with colored indices 2, 5 and 8,
                // at index 8 the next colored index is 2, which is below 8, so the stop listener
                // runs.
                if (nextColoredIndex(index) < index) stopButtonActionListener.actionPerformed(null);
            }
            // Stops playback when no index was ever selected, because increaseIndex found nothing
            // to move to.
            if (index == -1) stopButtonActionListener.actionPerformed(null);

        }
    };

    /**
     * Custom slider UI that draws per-index decorations instead of plain ticks.
     */
    private WindowsSliderUI animationSliderUI =
        new WindowsSliderUI(animationSlider) {
            // Left empty so a click in the track does not page the thumb; timeSliderMouseListener
            // jumps straight to the clicked index instead.
            protected void scrollDueToClickInTrack(int dir) {
            }

            // Called for each index because the major tick spacing is 1. The colored bar reaches
            // from the previous tick's position to the next tick's position, plus one pixel at
            // each side, and is only one pixel wide at either end of the range.
            protected void paintMajorTickForHorizSlider(Graphics g, Rectangle tickBounds, int x) {
                if (times.length == 0) return;
                Color oldColor = g.getColor();
                int index = super.valueForXPosition(x);
                int widthLeft = (index == 0) ? 1 : (x - super.xPositionForValue(index - 1) + 1);
                int widthRight = (index == times.length - 1) ? 1 : (super.xPositionForValue(index + 1) - x + 1);
                Color color = getColor(colors, index);
                if (color != null) {
                    g.setColor(color);
                    g.fillRect(x - widthLeft, tickBounds.height - 8, widthLeft + widthRight, 5);
                }
                long time = times[index];
                if (index > 0) {
                    // Local midnight of the day containing time, found by flooring to a day of
                    // 86400000 ms after shifting by the default time zone's offset at that
                    // instant.
                    long midnight = DateUtils.floorTime(time, -TimeZone.getDefault().getOffset(time), 86400000L);
                    long previousTime = times[index - 1];
                    // True when this index is the first one at or after a local midnight. Index 0
                    // never qualifies because it has no predecessor.
                    boolean startDay = previousTime < midnight && midnight <= time;
                    if (startDay) {
                        g.setColor(Color.BLACK);
                        g.drawLine(x, tickBounds.height - 25, x, tickBounds.height - 15);
                    }
                }

                // Drawn after the day line in the same place, so a marker color covers the black
                // day line there.
                Color markerColor = getColor(markerColors, index);
                if (markerColor != null) {
                    g.setColor(markerColor);
                    g.drawLine(x, tickBounds.height - 25, x, tickBounds.height - 15);
                }

                g.setColor(oldColor);
            }

            // Repaints the whole slider rather than just the thumb area, so the colored ticks the
            // thumb uncovers are redrawn.
            public void setThumbLocation(int x, int y) {
                super.setThumbLocation(x, y);
                slider.repaint();
            }
        };
    private final MouseMotionAdapter animationSliderMouseMotionListener = new MouseMotionAdapter() {
        public void mouseMoved(MouseEvent e) {
            if (times.length == 0) return;
            BasicSliderUI basicSliderUI = (BasicSliderUI) animationSlider.getUI();
            int index = basicSliderUI.valueForXPosition(e.getX());
            String toolTip = getTooltip(index);
            if (toolTip == null) {
                // search for the nearest tooltip within 50 pixels of the mouse
                int maxIndex = basicSliderUI.valueForXPosition(e.getX() + 50);
                int minIndex = basicSliderUI.valueForXPosition(e.getX() - 50);
                int max = Math.max(maxIndex - index, index - minIndex);
                for (int i = 1; i <= max; i++) {
                    toolTip = getTooltip(Math.max(index - i, 0));
                    if (toolTip != null) break;
                    toolTip = getTooltip(Math.min(index + i, times.length - 1));
                    if (toolTip != null) break;
                }
            }
            animationSlider.setToolTipText(toolTip);
        }
    };

    /**
     * An explicit tooltip wins; otherwise, only indices that begin a new local day get the
     * formatted date as their tooltip. Any other index returns null.
     */
    private String getTooltip(int index) {
        String toolTip = toolTips[index];
        if (index > 0 && toolTip == null) {
            long time = times[index];
            long midnight = DateUtils.floorTime(time, -TimeZone.getDefault().getOffset(time), 86400000L);
            long previousTime = times[index - 1];
            boolean startDay = previousTime < midnight && midnight <= time;
            if (startDay) {
                toolTip = dateFormat.format(new Date(time));
            }
        }
        return toolTip;
    }

    /**
     * Returns null both for an absent array and for an index past its end, which
     * paintMajorTickForHorizSlider treats as "draw nothing".
     */
    private Color getColor(Color[] colors, int index) {
        if (colors == null) return null;
        if (index >= colors.length) return null;
        return colors[index];
    }

    /**
     * Completes the track-click behavior: on release the slider jumps to the index under the
     * mouse. The event is consumed only when that changes the value.
     */
    private MouseListener timeSliderMouseListener = new MouseAdapter() {
        public void mouseReleased(MouseEvent e) {
            int value = animationSliderUI.valueForXPosition(e.getX());
            if (animationSlider.getValue() == value) return;
            animationSlider.setValue(value);
            e.consume();
        }
    };

    public TimeNavigatorToolbar() {
        super("Time Navigator");
        init();
    }

    public DateFormat getDateFormat() {
        return dateFormat;
    }

    /**
     * Refreshes the label immediately when an index is selected; otherwise the new format is used
     * by the next setIndex.
     */
    public void setDateFormat(DateFormat dateFormat) {
        this.dateFormat = dateFormat;
        if (index == -1) return;
        timeLabel.setText(dateFormat.format(new Date(times[index])));
    }

    public void setUseColoredSlider(boolean use) {
        useColoredSlider = use;
    }

    /**
     * Returns a copy, so callers cannot alter the array the slider and navigation use.
     */
    public long[] getTimes() {
        return (long[]) times.clone();
    }

    /**
     * Any running recording is closed first. An array equal to the current one returns early and
     * keeps the existing colors, markers and tooltips. Any other array replaces all three with
     * fresh arrays of nulls.
     */
    public void setTimes(long[] times) {
        stopRecording();
        if (Arrays.equals(times, this.times)) return;
        this.times = (long[]) times.clone();
        // Uses the first and last elements as the range, which presumes the times are in ascending
        // order; nearestIndexOf's binary search presumes the same.
        period = times.length == 0 ? Period.NEVER : new Period(times[0], times[times.length - 1]);
        if (times.length == 0) {
            animationSlider.setMinimum(0);
            animationSlider.setMaximum(0);
            animationSlider.setValue(0);
            timeLabel.setText("no times");
            // Only the empty case resets the selection; for non-empty input, index is left as it
            // was.
            index = -1;
        } else {
            animationSlider.setMinimum(0);
            animationSlider.setMaximum(times.length - 1);
        }

        colors = new Color[times.length];
        markerColors = new Color[times.length];
        toolTips = new String[times.length];

    }

    public int nearestIndexOf(long time) {
        return LongArrayUtils.binarySearchClosest(times, time);
    }

    /**
     * index must lie within 0 to times.length - 1, or the array access throws
     * ArrayIndexOutOfBoundsException. Changing colors alters which indices playback visits, so any
     * recording is closed first.
     */
    public void setColor(int index, Color color) {
        stopRecording();
        colors[index] = color;
    }

    public void setMarkerColor(int index, Color color) {
        stopRecording();
        markerColors[index] = color;
    }

    public void setToolTip(int index, String toolTip) {
        stopRecording();
        toolTips[index] = toolTip;
    }

    /**
     * Each timer is created before its button or the slider can fire events that use it. The
     * slider's setValue calls here reach animationSliderListener, which returns at once because
     * times is still empty.
     */
    private void init() {
        setRollover(true);
        setBorderPainted(false);
        setFloatable(false);
        playButton.addActionListener(playButtonActionListener);
        playButton.addMouseListener(playButtonMouseListener);

        playButton.setIcon(new ImageIcon(TimeNavigatorToolbar.class.getResource("icons/play.gif")));
        add(playButton);
        pauseButton.addActionListener(pauseButtonActionListener);
        pauseButton.setEnabled(false);
        pauseButton.setIcon(new ImageIcon(TimeNavigatorToolbar.class.getResource("icons/pause.gif")));
        add(pauseButton);
        stopButton.addActionListener(stopButtonActionListener);
        stopButton.setEnabled(false);
        stopButton.setIcon(new ImageIcon(TimeNavigatorToolbar.class.getResource("icons/stop.gif")));
        add(stopButton);
        stepBackTimer = new Timer(movieFrameDurationMillis, stepBackTimerActionListener);
        stepBackButton.addMouseListener(stepBackButtonMouseListener);
        stepBackButton.setIcon(new ImageIcon(TimeNavigatorToolbar.class.getResource("icons/step_back.gif")));
        add(stepBackButton);
        stepForwardTimer = new Timer(movieFrameDurationMillis, stepForwardTimerActionListener);
        stepForwardButton.addMouseListener(stepForwardButtonMouseListener);
        stepForwardButton.setIcon(new ImageIcon(TimeNavigatorToolbar.class.getResource("icons/step_forward.gif")));
        add(stepForwardButton);
        recordButton.addActionListener(recordButtonActionListener);
        recordButton.setIcon(new ImageIcon(TimeNavigatorToolbar.class.getResource("icons/record.gif")));
        add(recordButton);

        animationSlider.setOrientation(JSlider.HORIZONTAL);
        animationSlider.addChangeListener(animationSliderListener);
        animationSlider.setPreferredSize(new Dimension(10000, 29));
        animationSlider.setPaintTicks(true);
        animationSlider.setMajorTickSpacing(1);
        animationSlider.setUI(animationSliderUI);
        animationSlider.addMouseListener(timeSliderMouseListener);
        animationSlider.setMinimum(0);
        animationSlider.setMaximum(0);
        animationSlider.setValue(0);
        animationSlider.addMouseMotionListener(animationSliderMouseMotionListener);
        add(animationSlider);

        timeLabel.setText("no times");
        add(timeLabel);
        add(Box.createHorizontalGlue());

        changeListeners.setStaticEvent(new ChangeEvent(this));
        // Delivers the shared event by casting each registered listener to ChangeListener, so only
        // ChangeListeners may be added.
        changeListeners.setEventDispatcher(new EventListeners.EventDispatcher() {
            public void dispatch(EventListener listener, EventObject event) {
                ChangeListener changeListener = (ChangeListener) listener;
                changeListener.stateChanged((ChangeEvent) event);
            }
        });
        animationTimer = new Timer(movieFrameDurationMillis, animationTimerListener);
    }

    /**
     * The single path for selection changes. The field is set before the slider, so when the
     * slider's listener re-enters this method it finds the same value.
     */
    public void setIndex(int index) {
        if (index < 0) throw new IllegalArgumentException("index < 0");
        if (index >= times.length)
            throw new IllegalArgumentException("index >= times.length:" + index + " >= " + times.length);

        this.index = index;
        animationSlider.setValue(index);
        timeLabel.setText(dateFormat.format(new Date(times[index])));
        changeListeners.fireStaticEvent();
    }

    public Window getParentWindow() {
        return parentWindow;
    }

    public void setParentWindow(Window parentWindow) {
        this.parentWindow = parentWindow;
    }

    private void increaseIndex() {
        int i = nextColoredIndex(index);
        if (i == -1) return;
        setIndex(i);
    }

    /**
     * With coloring on, searches forward from index + 1 and then wraps from 0 up to index - 1. The
     * current index itself is never returned, so a lone colored index gives -1. For example, with
     * colors at 3 and 7, index 7 gives 3 and index 3 gives 7; index -1 starts the search at 0.
     */
    private int nextColoredIndex(int index) {
        if (times.length == 0) return -1;
        // Without coloring, every index is visited in order and the sequence wraps from the last
        // index to 0.
        if (!useColoredSlider) return nextIndex(index);
        for (int i = index + 1; i < times.length; i++) {
            if (colors == null) return index;
            if (colors[i] != null) return i;
        }
        for (int i = 0; i < index; i++) {
            if (colors == null) return index;
            if (colors[i] != null) return i;
        }
        return -1;
    }

    /**
     * Mirror of nextColoredIndex: searches backward from index - 1, then wraps from the end down
     * to index + 1, and returns -1 when no other colored index exists.
     */
    private int previousColoredIndex(int index) {
        if (times.length == 0) return -1;
        if (!useColoredSlider) return previousIndex(index);
        for (int i = index - 1; i >= 0; i--) {
            if (colors == null) return index;
            if (colors[i] != null) return i;
        }
        for (int i = times.length - 1; i > index; i--) {
            if (colors == null) return index;
            if (colors[i] != null) return i;
        }
        return -1;
    }

    private int nextIndex(int index) {
        index++;
        if (index == times.length) index = 0;
        return index;
    }

    /**
     * Wraps from index 0 to the last index.
     */
    private int previousIndex(int index) {
        if (--index == -1) index = times.length - 1;
        return index;
    }

    private void decreaseIndex() {
        int i = previousColoredIndex(index);
        if (i == -1) return;
        setIndex(i);
    }

    public void addChangeListener(ChangeListener changeListener) {
        changeListeners.add(changeListener);
    }

    public void removeChangeListener(ChangeListener changeListener) {
        changeListeners.remove(changeListener);
    }

    /**
     * Long.MIN_VALUE indicates that nothing is selected.
     */
    public long getSelectedTime() {
        if (index == -1) return Long.MIN_VALUE;
        return times[index];
    }

    public int getIndex() {
        return index;
    }

    /**
     * Halts all three timers and closes any recording that is in progress.
     */
    public void dispose() {
        animationTimer.stop();
        stepBackTimer.stop();
        stepForwardTimer.stop();
        stepForwardTimer.stop();
        stopRecording();
    }

    /**
     * Failures while closing are printed rather than rethrown. The writer is discarded either way,
     * so isRecording becomes false.
     */
    private void stopRecording() {
        if (aviWriter == null) return;
        try {
            aviWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        aviWriter = null;
    }

    /**
     * Works for both the playing and the paused state, since both leave the stop button enabled.
     * It moves the selection to nextColoredIndex(0), or to 0 when that returns -1, then restores
     * the idle button states.
     */
    public void stopAnimation() {
        if (!isAnimating()) return;
        if (times.length == 0) return;
        stopRecording();
        animationTimer.stop();

        int i = nextColoredIndex(0);
        if (i == -1) i = 0;
        setIndex(i);

        playButton.setEnabled(true);
        recordButton.setEnabled(true);
        pauseButton.setEnabled(false);
        stepForwardButton.setEnabled(true);
        stepBackButton.setEnabled(true);
        stopButton.setEnabled(false);
        changeListeners.fireStaticEvent();
    }

    public boolean isRecording() {
        return aviWriter != null;
    }

    /**
     * The state is read from the stop button: play enables it and stopAnimation disables it.
     */
    public boolean isAnimating() {
        return stopButton.isEnabled();
    }

    public Period getPeriod() {
        return period;
    }

    public int getMovieFrameDurationMillis() {
        return movieFrameDurationMillis;
    }

    /**
     * Takes effect when play or record next sets the timer delay, and for the next AVI file. The
     * step timers keep the delay they were created with.
     */
    public void setMovieFrameDurationMillis(int movieFrameDurationMillis) {
        this.movieFrameDurationMillis = movieFrameDurationMillis;
    }
}
