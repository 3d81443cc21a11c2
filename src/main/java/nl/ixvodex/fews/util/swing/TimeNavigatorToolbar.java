/*
 * Builds a Swing toolbar that selects one entry from an array of timestamps through a slider, step
 * buttons and timer-driven playback, and can record that playback to an AVI or animated GIF file.
 * The selected position lives in index; it is changed through setIndex, or cleared to -1 by
 * setTimes. setIndex moves the slider, updates the label and notifies registered ChangeListeners
 * with one shared event. Play starts animationTimer, whose listener advances one step per frame
 * and reschedules itself through the event queue, and the enabled state of the stop button doubles
 * as the animating flag. Per-index colors, marker colors and tooltips are drawn onto the slider
 * ticks by a custom slider UI, and in colored mode stepping and playback visit only colored
 * indexes.
 */
package nl.ixvodex.fews.util.swing;


import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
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
import java.awt.image.BufferedImage;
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

import nl.ixvodex.lib.avimoviemaker.AnimationWriter;
import nl.ixvodex.lib.avimoviemaker.AviWriterGeneral;
import nl.ixvodex.lib.avimoviemaker.AviWriterWindows;
import nl.ixvodex.lib.avimoviemaker.ImageFileWriter;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.EventListeners;
import nl.ixvodex.util.swing.SimpleFileFilter;

/**
 * A toolbar with buttons to play, stop, step
 * through a selected time period. The selected time can be read @link getSelectedTime().
 * A list of listeners can be added that can react to a change is the selected time. The
 * client time zone is used for displaying the time.
 */
public class TimeNavigatorToolbar extends JToolBar
{
	/**
	 * Time to reselect when the times change. It starts at Long.MIN_VALUE, is stored by
	 * selectNearestTime even when there are no times yet, and is overwritten by setIndex with the
	 * chosen time, so setTimes can move the selection to the nearest entry of the new array.
	 */
	private long autoSelectNearestTime = Long.MIN_VALUE;
	private Window parentWindow = null;
	/**
	 * Holds the ChangeListeners; init gives it one shared ChangeEvent and a dispatcher that casts
	 * each listener, so every fireStaticEvent call sends the same event object.
	 */
	private EventListeners changeListeners = new EventListeners();
	/**
	 * setTimes stores a clone and getTimes returns another clone, so callers cannot change this
	 * array in place.
	 */
	private long[] times = LongArrayUtils.EMPTY_ARRAY;
    /**
     * Spans the first and last entry of times, or NEVER when there are none.
     */
    private Period period = Period.NEVER;
	/**
	 * Per-index colors, used both to paint the slider track and, in colored mode, to decide which
	 * indexes playback and stepping may visit; null until setTimes first accepts an array
	 * different from the current one.
	 */
	private Color[] colors = null;
    /**
     * Marker colors draw a short vertical line over a tick; eraseAllMarkers clears these and the
     * tooltips but keeps colors.
     */
    private Color[] markerColors = null;
    private String[] toolTips = null;

	/**
	 * Frame length for playback and for the AVI/GIF writers. The step timers take this value once
	 * in init, so later changes affect only playback and new recordings.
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
	private Timer animationTimer;
	/**
	 * Non-null exactly while recording; isRecording tests this field and stopRecording closes and
	 * clears it.
	 */
	private AnimationWriter aviWriter = null;
	private Timer stepForwardTimer;
	private Timer stepBackTimer;
	/**
	 * Set by refireAnimationEvent; the next animation tick then notifies listeners again without
	 * advancing the index.
	 */
	private boolean refireAnimationEvent = false;
	/**
	 * Set when play is clicked with Ctrl held; it makes following frames start without waiting out
	 * the frame duration.
	 */
	private boolean ignoreAnimationDelay = false;
	/**
	 * Time of the last frame advance, used to subtract listener processing time from the next
	 * frame's delay.
	 */
	private long lastAnimationEventTimeNanos = 0;

	/**
	 * Index of the tick painted just before the current one; the slider UI carries it across paint
	 * calls to find day boundaries.
	 */
	private int previousIndex = 0;

	/**
	 * Selected position in times, or -1 when nothing is selected.
	 */
	private int index = -1;

	public TimeNavigatorToolbar()
	{
		super("Time Navigator");
		// The listener and UI fields used by init are field initializers, which Java runs before
		// this constructor body, so they already exist here.
		init();
	}

	public DateFormat getDateFormat()
	{
		return dateFormat;
	}

    public void setDateFormat(DateFormat dateFormat)
	{
		this.dateFormat = dateFormat;
		// Without a selection there is no time to reformat, and the label keeps its current text.
		if (index == -1) return;
		timeLabel.setText(dateFormat.format(new Date(times[index])));
	}

    private boolean useColoredSlider = true;

    public void setUseColoredSlider(boolean b) {
        useColoredSlider = b;
    }

	public int getTimeCount()
	{
		return times.length;
	}

	public long[] getTimes()
	{
		return times.clone();
	}

    public void setTimes(long[] times)
	{
		// Any recording is closed even when the array turns out unchanged, so a movie never mixes
		// frames from two time sets.
		stopRecording();

		// An equal array keeps the selection, colors, markers and tooltips as they are.
		if (Arrays.equals(times, this.times)) return;
		this.times = times.clone();
        this.period = (times.length == 0) ? Period.NEVER : new Period(times[0], times[times.length - 1]);
		// With no times the slider collapses to a single position and the label shows a
		// placeholder; the slider listener ignores changes while the array is empty.
		if (times.length == 0)
		{
			animationSlider.setMinimum(0);
			animationSlider.setMaximum(0);
			animationSlider.setValue(0);
			timeLabel.setText("no times");
		}
		else
		{
			animationSlider.setMinimum(0);
			animationSlider.setMaximum(times.length - 1);
		}
		// The new arrays start all null, so earlier colors, markers and tooltips are dropped; in
		// colored mode, playback and stepping stay idle until setColor marks some index.
		colors = new Color[times.length];
        markerColors = new Color[times.length];
        toolTips = new String[times.length];
        previousIndex = 0;
		// Index is cleared before reselecting, so it stays -1 only if nearestIndexOf reports -1
		// for the remembered time.
		index = -1;
		selectNearestTime(autoSelectNearestTime);
	}

    public void eraseAllMarkers() {
        markerColors = new Color[times.length];
        toolTips = new String[times.length];
    }

    /**
     * Delegates to a closest-value binary search over times; selectNearestTime treats a result of
     * -1 as no match.
     */
    public int nearestIndexOf(long time) {
        return LongArrayUtils.binarySearchClosest(times, time);
    }

	public void setColor(int index, Color color)
	{
		// Like the marker and tooltip setters, this ends any recording first, so a recorded movie
		// shows one consistent coloring. The index must lie within the arrays allocated by
		// setTimes.
		stopRecording();
		this.colors[index] = color;
	}

    public void setMarkerColor(int index, Color color)
    {
        stopRecording();
        this.markerColors[index] = color;
    }

    public void setToolTip(int index, String toolTip)
    {
        stopRecording();
        this.toolTips[index] = toolTip;
    }

	private void init()
	{
		this.setRollover(true);
		this.setBorderPainted(false);
		this.setFloatable(false);

		playButton.addActionListener(playButtonActionListener);
		playButton.addMouseListener(playButtonMouseListener);
		playButton.setIcon(new ImageIcon(TimeNavigatorToolbar.class.getResource("icons/play.gif")));
		this.add(playButton);
		pauseButton.addActionListener(pauseButtonActionListener);
		// Pause and stop start disabled; the stop button's enabled state is what isAnimating
		// reports.
		pauseButton.setEnabled(false);
		pauseButton.setIcon(new ImageIcon(TimeNavigatorToolbar.class.getResource("icons/pause.gif")));
		this.add(pauseButton);
		stopButton.addActionListener(stopButtonActionListener);
		stopButton.setEnabled(false);
		stopButton.setIcon(new ImageIcon(TimeNavigatorToolbar.class.getResource("icons/stop.gif")));
		this.add(stopButton);
		// Step timers repeat while a step button is held; the button mouse listeners start and
		// stop them.
		stepBackTimer = new Timer(movieFrameDurationMillis, stepBackTimerActionListener);
		stepBackButton.addMouseListener(stepBackButtonMouseListener);
		stepBackButton.setIcon(new ImageIcon(TimeNavigatorToolbar.class.getResource("icons/step_back.gif")));
		this.add(stepBackButton);
		stepForwardTimer = new Timer(movieFrameDurationMillis, stepForwardTimerActionListener);
		stepForwardButton.addMouseListener(stepForwardButtonMouseListener);
		stepForwardButton.setIcon(new ImageIcon(TimeNavigatorToolbar.class.getResource("icons/step_forward.gif")));
		this.add(stepForwardButton);

		recordButton.addActionListener(recordButtonActionListener);
		recordButton.setIcon(new ImageIcon(TimeNavigatorToolbar.class.getResource("icons/record.gif")));
		this.add(recordButton);

		animationSlider.setOrientation(JSlider.HORIZONTAL);
		animationSlider.addChangeListener(animationSliderListener);
		// The very wide preferred width lets the slider take all the room the toolbar can give it.
		animationSlider.setPreferredSize(new Dimension(10000, 29));
		animationSlider.setPaintTicks(true);
		// One major tick per entry of times; the custom UI paints each tick as colored bars, day
		// lines and markers.
		animationSlider.setMajorTickSpacing(1);
		animationSlider.setUI(animationSliderUI);
		// Clicking in the track does not page (see scrollDueToClickInTrack); this listener jumps
		// to the clicked position instead.
		animationSlider.addMouseListener(timeSliderMouseListener);
		animationSlider.setMinimum(0);
		animationSlider.setMaximum(0);
		animationSlider.setValue(0); // WILL NOT TRIGGER animationSliderListener
		animationSlider.addMouseMotionListener(animationSliderMouseMotionListener);
		this.add(animationSlider);
		timeLabel.setText("no times");
		this.add(timeLabel);
		this.add(Box.createHorizontalGlue());

		changeListeners.setStaticEvent(new ChangeEvent(this));
		changeListeners.setEventDispatcher(new EventListeners.EventDispatcher()
		{
			public void dispatch(EventListener listener, EventObject event)
			{
				ChangeListener changeListener = (ChangeListener) listener;
				changeListener.stateChanged((ChangeEvent) event);
			}
		});

		// The animation timer is stopped in every tick and restarted with a computed initial
		// delay, so it acts as a one-shot timer per frame.
		animationTimer = new Timer(movieFrameDurationMillis, animationTimerListener);
	}

	public void selectNearestTime(long time)
	{
		// Stored before the lookup so that, with no times yet, a later setTimes can still select
		// the entry nearest to this time.
		this.autoSelectNearestTime = time;
		int index = nearestIndexOf(time);
		if (index == -1) return;
		setIndex(index);
	}

	// does not stop ongoing recording!
	public void setIndex(int index)
	{
		// When setValue below actually changes the slider, animationSliderListener calls back into
		// this method with the same index before the label update runs.
		if (index < 0) throw new IllegalArgumentException("index < 0");
		if (index >= times.length)
			throw new IllegalArgumentException("index >= times.length:" + index + " >= " + times.length);
		this.index = index;
		animationSlider.setValue(index);
		timeLabel.setText(dateFormat.format(new Date(times[index])));
		changeListeners.fireStaticEvent();
		// Remembering the time lets a later setTimes reselect the closest entry in the new array.
		autoSelectNearestTime = times[index];
	}

	public Window getParentWindow()
	{
		return parentWindow;
	}

	public void setParentWindow(Window parentWindow)
	{
		this.parentWindow = parentWindow;
	}

	private void increaseIndex()
	{
        // Nothing happens when no other index qualifies, e.g. in colored mode with no colored
        // index besides the current one.
        final int i = nextColoredIndex(index);
        if (i == -1) return;
		setIndex(i);
	}

    /**
     * Finds the first colored index after index, wrapping to the start; it returns -1 when no
     * other index is colored. Example: colors {null, red, null, blue} with index 3 finds nothing
     * from 4 on, then scans 0..2 and returns 1. With index -1 it returns the first colored index.
     */
    private int nextColoredIndex(int index)
	{
		if (times.length == 0) return -1;
		if (!useColoredSlider) return nextIndex(index);
		for (int i=index+1; i< times.length; i++)
		  if (colors == null) return index;
		  else if (colors[i] != null) return i;
		for (int i=0; i< index; i++)
		  if (colors == null) return index;
		  else if (colors[i] != null) return i;
        return -1;
	}

	/**
	 * Mirror of nextColoredIndex: scans down from index-1, then wraps from the last index down to
	 * index+1. Example: colors {red, null, blue} with index 0 finds nothing below it and returns
	 * 2.
	 */
	private int previousColoredIndex(int index)
	{
		if (times.length == 0) return -1;
        if (!useColoredSlider) return previousIndex(index);
        for (int i=index-1; i>=0; i--)
          if (colors == null) return index;
          else if (colors[i] != null) return i;
        for (int i=times.length-1; i>index; i--)
          if (colors == null) return index;
          else if (colors[i] != null) return i;
        return -1;
	}

	/**
	 * Plain wrap-around step: with 3 times, index 2 gives 0 and index -1 gives 0.
	 */
	private int nextIndex(int index) {
		int i = index + 1;
		if (i == times.length) i = 0;
    return i;
	}

	/**
	 * Steps one back and wraps from 0 to the last index: with 3 times, index 0 gives 2.
	 */
	private int previousIndex(int index) {
    index--;
		if (index == -1) index = times.length - 1;
    return index;
	}

	private void decreaseIndex()
	{
		final int i = previousColoredIndex(index);
        if (i == -1) return;
		setIndex(i);
	}

	public void addChangeListener(ChangeListener changeListener)
	{
		changeListeners.add(changeListener);
	}

	public void removeChangeListener(ChangeListener changeListener)
	{
		changeListeners.remove(changeListener);
	}

	public long getSelectedTime()
	{
		// Long.MIN_VALUE signals that nothing is selected.
		if (index == -1) return Long.MIN_VALUE;
		return times[index];
	}

	public int getIndex()
	{
		return index;
	}

	public void dispose()
	{
		// Stops the timers so no further ticks touch this toolbar, then closes any open recording.
		animationTimer.stop();
		stepBackTimer.stop();
		stepForwardTimer.stop();
		stepForwardTimer.stop();
		stopRecording();
	}

	private void stopRecording()
	{
		// A failure to close is only printed; the writer is cleared in every case, so isRecording
		// reports false afterwards.
		if (aviWriter == null) return;
		try
		{
			aviWriter.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		aviWriter = null;
	}

	public void stopAnimation()
	{
		// Acts only while the stop button is enabled, that is between play and stop, including
		// while paused.
		if (!isAnimating()) return;
		stopRecording();
		animationTimer.stop();
		if (times.length != 0)
		{
	        // Stopping rewinds to the first index that playback would visit: the first colored
	        // index, or 0 when none qualifies.
	        final int i = nextColoredIndex(-1);
			setIndex(i == -1 ? 0 : i);
		}
		playButton.setEnabled(true);
		recordButton.setEnabled(true);
		pauseButton.setEnabled(false);
		stepForwardButton.setEnabled(true);
		stepBackButton.setEnabled(true);
		stopButton.setEnabled(false);
		// Fired after the buttons change, so listeners that query isAnimating see the stopped
		// state; setIndex above has already notified them once for the rewind.
		changeListeners.fireStaticEvent();
	}

    public boolean isRecording()
	{
		return aviWriter != null;
	}

	public boolean isAnimating()
	{
		// The stop button is enabled by play and disabled only by stopAnimation, so a paused
		// animation still counts as animating.
		return stopButton.isEnabled();
	}

	public Period getPeriod()
	{
		return period;
	}

	public int getMovieFrameDurationMillis()
	{
		return movieFrameDurationMillis;
	}

	public void setMovieFrameDurationMillis(int movieFrameDurationMillis)
	{
		// Read when each frame is scheduled and when a recording starts; the step timers keep the
		// delay they were created with.
		this.movieFrameDurationMillis = movieFrameDurationMillis;
	}

	public void refireAnimationEvent()
	{
		// Takes effect only on the next animationTimer tick, so while the timer is stopped (not
		// playing, or paused) the request waits.
		refireAnimationEvent = true;
	}

	private Runnable startLaterAnimationTimerRunnable = new Runnable()
	{
		public void run()
		{
			// Posted through EventQueue.invokeLater after each tick, so events queued while
			// listeners handled the tick are processed before the next frame is timed.
			final int delay;
			if (!ignoreAnimationDelay && !refireAnimationEvent)
			{
				// The delay is the frame duration minus the time since the last advance, at least
				// 1 ms. With 200 ms frames and listeners that took 150 ms, the next tick comes
				// after 50 ms; if they took 300 ms, it comes after 1 ms.
				final int elapsedMillis = Math.max(0, (int) ((System.nanoTime() - lastAnimationEventTimeNanos)/1000000));
				delay = Math.max(movieFrameDurationMillis - elapsedMillis, 1);
			}
			else delay = 0;
			animationTimer.setInitialDelay(delay);
			animationTimer.start();
		}
	};

	private ActionListener animationTimerListener = new ActionListener()
	{
		public void actionPerformed(ActionEvent e)
		{
			// Stopping first makes each tick one-shot; the timer runs again only through
			// startLaterAnimationTimerRunnable.
			animationTimer.stop();
			// A refire request notifies listeners for the current index without advancing or
			// adding a movie frame. It reschedules if playback is still on, or if a listener asked
			// for another refire.
			if (refireAnimationEvent)
			{
				refireAnimationEvent = false;
				changeListeners.fireStaticEvent();
				if (isAnimating() || refireAnimationEvent)
				{
					EventQueue.invokeLater(startLaterAnimationTimerRunnable);
				}
				return;
			}
			// The timestamp is taken before advancing, so the time listeners spend in setIndex
			// counts against the next frame's delay.
			lastAnimationEventTimeNanos = System.nanoTime();
			increaseIndex();
			// The frame is added after increaseIndex has notified listeners of the new index.
			if (aviWriter != null)
			{
				try
				{
					aviWriter.addFrame();
				}
				catch (IOException e2)
				{
					// On a write error the user is told, the writer is closed quietly and
					// recording ends. Playback itself goes on unless the check below stops it.
					JOptionPane.showMessageDialog(parentWindow, ExceptionUtils.getMessage(e2));
					try
					{
						aviWriter.close();
					}
					catch (IOException ignore)
					{
					}
					aviWriter = null;
				}
				// While recording, playback stops after one pass: a next index lower than the
				// current one means the sequence would wrap. Example: colored indexes {0, 2, 5} at
				// index 5 give next 0 < 5, so the recording ends at 5. Without a recording,
				// playback loops.
				if (nextColoredIndex(index) < index) stopButtonActionListener.actionPerformed(null);
			}

			// Stops when increaseIndex found nothing to advance to from an unselected state.
			if (index == -1)
				stopButtonActionListener.actionPerformed(null);
			if (isAnimating() || refireAnimationEvent) EventQueue.invokeLater(startLaterAnimationTimerRunnable);
		}
	};

	private BasicSliderUI animationSliderUI = new BasicSliderUI(animationSlider)
	{
		// Disables paging by track clicks; timeSliderMouseListener jumps to the clicked tick
		// instead.
		protected void scrollDueToClickInTrack(int dir)
		{
			// do nothing
		}

		protected void paintMajorTickForHorizSlider(Graphics g, Rectangle tickBounds, int x)
		{
			// BasicSliderUI paints ticks in ascending value order, which this method relies on,
			// because previousIndex carries the last painted index between calls.
			if (times.length == 0) return;
			Color oldColor = g.getColor();
			int index = super.valueForXPosition(x);
            // Painting index 1 resets previousIndex, so each full paint compares the first pair
            // against index 0.
            if (index == 1) {previousIndex = 0;}

            // After times shrink, the carried index may point past the end; it is then reset to
            // the current index.
            if (previousIndex > times.length-1) {   // previousIndex is corrupt somehow.
              previousIndex = index;
            }

      // The color bar spans from the previous tick to the next. Ticks at x=10, 20, 30 give index 1
      // a widthLeft of 11 and a widthRight of 11, a 22-pixel bar from 9 to 31; end ticks get width
      // 1 on their outer side.
      int widthLeft = index == 0 ? 1 : x - super.xPositionForValue(index-1) + 1;
      int widthRight = index == times.length - 1 ? 1 : super.xPositionForValue(index+1) - x + 1;

      final Color color = getColor(colors, index);
            if (color!= null)
            {
                g.setColor(color);
                g.fillRect(x-widthLeft,tickBounds.height - 8, widthLeft + widthRight, 5);
            }

            long time = times[index];

            if (index > 0) {
              long day = 86400000L;
              // The day floor uses the default time zone's offset at this time, so day boundaries
              // follow the client's local clock.
              long midnight = DateUtils.floorTime(time, -TimeZone.getDefault().getOffset(time), day);
              long previousTime = times[previousIndex];
              if (previousIndex != index) {
                previousIndex = index;
              }
              // A black line marks a tick when the floored day value lies after the previously
              // painted time and at or before this tick's time, e.g. a previous tick at 23:00 and
              // this one at 01:00 the next day.
              boolean startDay = previousTime < midnight && midnight <= time;
              if (startDay) {
                g.setColor(Color.BLACK);
                g.drawLine(x, tickBounds.height-25, x, tickBounds.height-15);
              }
            }

            // The marker line is drawn at the same place as the day line, so its color shows when
            // both apply.
            final Color markerColor = getColor(markerColors, index);
            if(markerColor!=null)
            {
                g.setColor(markerColor);
                g.drawLine(x, tickBounds.height-25, x, tickBounds.height-15);
            }
			g.setColor(oldColor);
		}

		@Override
		public void setThumbLocation(int x, int y)
		{
			// Repainting the whole slider after the thumb moves redraws all ticks, not only the
			// thumb's old and new areas.
			super.setThumbLocation(x, y);
			slider.repaint();
		}
	};

    public String getTooltip(int index) {
        // Returns the explicit tooltip, or the formatted time for a tick that starts a new day,
        // using the same test as the slider painting against index-1. Index 0 without an explicit
        // tooltip yields null. toolTips must have been allocated by setTimes.
        String toolTip = toolTips[index];
        if (index > 0 && toolTip == null) {
          long time = times[index];
          long day = 86400000L;
          long midnight = DateUtils.floorTime(time, -TimeZone.getDefault().getOffset(time), day);
          long previousTime = times[index-1];
          boolean startDay = previousTime < midnight && midnight <= time;
          if (startDay) {
            toolTip = dateFormat.format(new Date(time));
          }
        }
        return toolTip;
    }

	private final MouseMotionAdapter animationSliderMouseMotionListener = new MouseMotionAdapter()
	{
		@Override
		public void mouseMoved(MouseEvent e)
		{
			if(times.length==0) return;
			final BasicSliderUI basicSliderUI = (BasicSliderUI) animationSlider.getUI();
			final int index = basicSliderUI.valueForXPosition(e.getX());
            String toolTip = getTooltip(index);
            if (toolTip == null)
			{
				// search between 50 pixels range
				int maxIndex = basicSliderUI.valueForXPosition(e.getX() + 50);
				int minIndex = basicSliderUI.valueForXPosition(e.getX() - 50);
				// The search radius is the larger index distance covered by 50 pixels either side,
				// and candidates alternate left then right, clamped to the ends. Example: ticks 10
				// pixels apart with the cursor on index 20 give max 5, checking 19, 21, 18, 22 and
				// so on.
				final int max = Math.max(maxIndex - index, index - minIndex);
				for (int i=1; i<=max; i++)
				{
                    toolTip = getTooltip(Math.max(index - i, 0));
                    if (toolTip != null) break;
                    toolTip = getTooltip(Math.min(index + i, times.length-1));
                    if (toolTip != null) break;
				}
			}
			// A null tooltip removes the slider's tooltip.
			animationSlider.setToolTipText(toolTip);
		}
	};

	private static Color getColor(final Color[] colors, final int index)
	{
		// Returns null for a null array or for an index past its end, so painting works even when
		// the arrays lag behind times.
		if (colors == null) return null;
		if (index >= colors.length) return null;
		return colors[index];
	}

	private ActionListener playButtonActionListener = new ActionListener()
	{
		public void actionPerformed(ActionEvent e)
		{
			int i = nextColoredIndex(index);
			// Play does nothing when no index qualifies as next, e.g. in colored mode with no
			// colored index other than the current one.
			if(i==-1) return;
			playButton.setEnabled(false);
			recordButton.setEnabled(false);
			pauseButton.setEnabled(true);
			stopButton.setEnabled(true);
			stepForwardButton.setEnabled(false);
			stepBackButton.setEnabled(false);
			// Listeners are told after the buttons switch, so isAnimating already returns true.
			changeListeners.fireStaticEvent();
			// Zero initial delay makes the first tick advance right away, so the first recorded
			// frame is the index after the current one.
			animationTimer.setInitialDelay(0);
			animationTimer.start();
		}
	};

	private ActionListener pauseButtonActionListener = new ActionListener()
	{
		public void actionPerformed(ActionEvent e)
		{
			// Pausing only stops the timer and re-enables play and stepping. Stop stays enabled
			// and record stays disabled, and an open recording stays open to continue on the next
			// play.
			if (times.length == 0) return;
			animationTimer.stop();
			playButton.setEnabled(true);
			pauseButton.setEnabled(false);
			stepForwardButton.setEnabled(true);
			stepBackButton.setEnabled(true);
			changeListeners.fireStaticEvent();
		}
	};

	private ActionListener stopButtonActionListener = new ActionListener()
	{
		public void actionPerformed(ActionEvent e)
		{
			stopAnimation();
		}
	};

	private MouseListener timeSliderMouseListener = new MouseAdapter()
	{
		public void mouseReleased(MouseEvent e)
		{
			// A mouse release sets the slider to the tick under the pointer, which reaches
			// setIndex through animationSliderListener; if a drag already put it there, nothing is
			// done.
			int value = animationSliderUI.valueForXPosition(e.getX());
			if (animationSlider.getValue() == value) return;
			animationSlider.setValue(value);
			e.consume();
		}
	};


	private MouseListener playButtonMouseListener = new MouseAdapter()
	{
		@Override
		public void mouseClicked(MouseEvent e)
		{
			// The flag is read each time a frame is scheduled and keeps its value until play is
			// clicked again.
			ignoreAnimationDelay = (e.getModifiers() & InputEvent.CTRL_MASK) != 0;
		}
	};

	private MouseAdapter stepForwardButtonMouseListener = new MouseAdapter()
	{
		// Remembers the index at press time so the release can tell whether the held timer already
		// stepped.
		private int oldIndex = 0;

		@Override
		public void mousePressed(MouseEvent e)
		{
			oldIndex = index;
			stepForwardTimer.start();
		}

		@Override
		public void mouseReleased(MouseEvent e)
		{
			stepForwardTimer.stop();
			// Holding the button steps repeatedly at the timer's interval; a click released before
			// the first tick steps exactly once, here.
			if (index == oldIndex) stepForwardTimerActionListener.actionPerformed(null);
		}
	};

	private MouseAdapter stepBackButtonMouseListener = new MouseAdapter()
	{
		private int oldIndex = 0;

		@Override
		public void mousePressed(MouseEvent e)
		{
			oldIndex = index;
			stepBackTimer.start();
		}

		@Override
		public void mouseReleased(MouseEvent e)
		{
			stepBackTimer.stop();
			if (index == oldIndex) stepBackTimerActionListener.actionPerformed(null);
		}
	};

	private ActionListener stepForwardTimerActionListener = new ActionListener()
	{
		public void actionPerformed(ActionEvent e)
		{
			// With no times there is nothing to step to.
			if (times.length == 0) return;
			increaseIndex();
		}
	};

	private ActionListener stepBackTimerActionListener = new ActionListener()
	{
		public void actionPerformed(ActionEvent e)
		{
			if (times.length == 0) return;
			decreaseIndex();
		}
	};

	private ActionListener recordButtonActionListener = new ActionListener()
	{
		public void actionPerformed(ActionEvent e)
		{
			// Recording needs at least one time.
			if (times.length == 0) return;

            JFileChooser fileChooser = new JFileChooser();
            fileChooser.setDialogTitle("Save animation to file");
			fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

			SimpleFileFilter aviFileFilter= new SimpleFileFilter(new String[]{"avi"}, "AVI Animation (*.avi)");
			SimpleFileFilter animatedGifFileFilter = new SimpleFileFilter(new String[]{"", "gif"}, "Animated gif (*.gif)");
			fileChooser.addChoosableFileFilter(aviFileFilter);
			fileChooser.addChoosableFileFilter(animatedGifFileFilter);
			fileChooser.setFileFilter(aviFileFilter);

			int res;
			// Repeats the dialog until a non-directory file is picked; only Cancel leaves without
			// recording.
			do
			{
			 res = fileChooser.showSaveDialog(parentWindow);
			 if (res == JFileChooser.CANCEL_OPTION) return;
			}
			while (fileChooser.getSelectedFile() == null || fileChooser.getSelectedFile().isDirectory());
			File file = fileChooser.getSelectedFile();
			try
			{
				if (file != null)
				{
					String filename = file.getName();
					String fileExt = FileUtils.getFileExt(filename);
					// && binds tighter than ||: gif is used when the name has no extension and the
					// gif filter is active, or when the gif filter accepts the file by its extension.
					if (fileExt.isEmpty()
						&&
						fileChooser.getFileFilter().equals(animatedGifFileFilter)
						||
						!fileExt.isEmpty() && animatedGifFileFilter.accept(file)
						)
					{
						file = FileUtils.getFileWithOtherExtension(file, "gif");
						final int imageType = BufferedImage.TYPE_INT_RGB;
						final long frameDelayMS = movieFrameDurationMillis;
						final int transparentColorIndex = 0;
						final boolean loopContinuously = true;
						final boolean captureMouse = false;
						// The frame delay equals movieFrameDurationMillis and the GIF loops
						// continuously.
						aviWriter = new ImageFileWriter(file, ImageFileWriter.ImageWriterSuffix.GIF, parentWindow,
									imageType, frameDelayMS, transparentColorIndex, loopContinuously, captureMouse);
					}
					else
					{
						// This local shadows the field: AVI writers get the window that contains
						// the toolbar, while the GIF writer and the dialogs use parentWindow as
						// set by the client.
						Window parentWindow = WindowUtils.getContainingWindow(TimeNavigatorToolbar.this);
						file = FileUtils.getFileWithOtherExtension(file, "avi");
						// The writer implementation depends on whether the platform is Windows.
						if (SystemUtils.IS_MS_WINDOWS)
						{
							aviWriter = new AviWriterWindows(file, movieFrameDurationMillis, parentWindow, false);
						}
						else
						{
							aviWriter = new AviWriterGeneral(file, movieFrameDurationMillis, parentWindow, false);
						}
					}
				}
			}
			catch (IOException e1)
			{
				// If creating a writer fails, the user is informed and aviWriter stays null, so
				// the play call below still starts playback, just without recording.
				JOptionPane.showMessageDialog(parentWindow, ExceptionUtils.getMessage(e1));
			}

			// Playback drives recording, since each tick adds a frame; if play refused to start,
			// the writer just opened is closed again.
			playButtonActionListener.actionPerformed(null);
			if (!isAnimating()) stopRecording();
		}
	};

	private ChangeListener animationSliderListener = new ChangeListener()
	{
		public void stateChanged(ChangeEvent e)
		{
			if (times.length == 0) return;
			// Slider drags and any setValue on the slider end up in setIndex here; with no times,
			// the slider's 0..0 range is ignored.
			setIndex(animationSlider.getValue());
		}
	};
}
