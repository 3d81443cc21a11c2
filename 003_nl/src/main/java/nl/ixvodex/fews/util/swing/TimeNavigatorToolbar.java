/*
 * A Swing toolbar for stepping through, playing and recording an array of time stamps, which the
 * binary-search lookups expect in ascending order. The slider value is the selected index into
 * times, and setIndexSkipLastButtonCheck is where the slider, time label and change listeners are
 * brought in line with a new index. When colored stepping is on, stepping and playback jump only
 * between indices that have a non-null color. While the last-frame toggle is selected, the
 * selection stays on the last colored index. A 20 ms Swing timer drives playback, advancing once
 * the spinner's frame duration has passed and adding a frame to an open AVI or GIF writer on each
 * advance.
 */
package nl.ixvodex.fews.util.swing;

import com.formdev.flatlaf.ui.FlatSliderUI;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JToggleButton;
import javax.swing.SpinnerNumberModel;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.plaf.basic.BasicSliderUI;

import nl.ixvodex.fews.common.colors.PredefinedColor;
import nl.ixvodex.lib.avimoviemaker.AnimationWriter;
import nl.ixvodex.lib.avimoviemaker.AviWriterGeneral;
import nl.ixvodex.lib.avimoviemaker.ImageFileWriter;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.AutoOff;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.DateFormatUtils;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.HtmlUtils;
import nl.ixvodex.util.IconUtils;
import nl.ixvodex.util.Listener;
import nl.ixvodex.util.Listeners;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.ActionListenerDecorator;
import nl.ixvodex.util.swing.FastFileChooser;
import nl.ixvodex.util.swing.JPopupMenuPlus;
import nl.ixvodex.util.swing.JToolBarPlus;
import nl.ixvodex.util.swing.MnemonicUtils;
import nl.ixvodex.util.swing.MouseMovedAdapter;
import nl.ixvodex.util.swing.MouseReleasedAdapter;
import nl.ixvodex.util.swing.SimpleFileFilter;
import nl.ixvodex.util.swing.SwingUtils;

public class TimeNavigatorToolbar extends JToolBarPlus {

	/**
	 * Zone used by the tick painter to find local midnight, fixed when the toolbar is created and
	 * independent of the label format's zone.
	 */
	private final TimeZone timeZone = TimeZone.getDefault();
	/**
	 * While set, slider change events are ignored, so programmatic setValue calls do not loop back
	 * into setIndex.
	 */
	private final AutoOff disableEvents = new AutoOff();
	/**
	 * Time most recently requested through selectNearestTime or reached through
	 * setIndexSkipLastButtonCheck; Long.MIN_VALUE until then.
	 */
	private long autoSelectNearestTime = Long.MIN_VALUE;

	private Listeners<TimeNavigatorToolbar> changeListeners = new Listeners<TimeNavigatorToolbar>();
	/**
	 * Never null; empty until setTimes supplies values.
	 */
	private long[] times = Clasz.longs.emptyArray();
	/**
	 * Spans the first to the last time, or Period.NEVER when there are no times.
	 */
	private Period period = Period.NEVER;
	/**
	 * Per-index fill colors, reset to null by setTimes and created by the first setColor; a
	 * non-null entry makes that index a stop for stepping and playback.
	 */
	private Color[] colors = null;
	/**
	 * Per-index tick marker colors, reallocated to the length of times by setTimes and
	 * eraseAllMarkers.
	 */
	private Color[] markerColors = null;
	/**
	 * Per-index explicit tool tips; a null entry falls back to a date tip at local-midnight
	 * crossings.
	 */
	private String[] toolTips = null;
	/**
	 * Label format, GMT by default; the zone suffix shown in the label comes from this format's
	 * zone.
	 */
	private FastDateFormat dateFormat = FastDateFormat.getInstance("MM/dd/yyyy HH:mm", TimeZoneUtils.GMT,
		Locale.getDefault(), null);

	private JButton playPauseStopButton = new JButton();
	private JButton stepBackButton = new JButton();
	private JButton stepForwardButton = new JButton();
	private JToggleButton lastButton = new JToggleButton();
	private JButton recordButton = new JButton();
	private JSpinner frameDurationSpinner = new JSpinner();
	private JSlider animationSlider = new JSlider();
	private JLabel timeLabel = new JLabel();
	private JPopupMenuPlus contextMenu = null;

	private Timer animationTimer;
	/**
	 * Open writer while recording, null otherwise; while it is set, the play button shows stop
	 * instead of pause.
	 */
	private AnimationWriter aviWriter = null;

	private boolean refireAnimationEvent = false;
	/**
	 * Set when play is clicked with Ctrl held; every timer tick then advances a frame instead of
	 * waiting for the frame duration.
	 */
	private boolean ignoreAnimationDelay = false;
	/**
	 * Zero means no frame has advanced yet, so the first tick after start advances at once.
	 */
	private long lastAnimationEventTimeNanos = 0;

	/**
	 * Index of the last tick painted, shared with the tick painter to detect midnight crossings
	 * and markers on ticks skipped between painted ones.
	 */
	private int previousIndex = 0;

	private boolean useColoredSlider = true;
	/**
	 * Selected index into times, or -1 when nothing is selected.
	 */
	private int index = -1;

	private void playPauseButtonActionListener(ActionEvent e) {
		ignoreAnimationDelay = (e.getModifiers() & ActionEvent.CTRL_MASK) != 0;
		toggleAnimation();
	}

	/**
	 * Stopping also closes any recording, so a finished recording ends with the animation. Step,
	 * last and record buttons stay disabled while the timer runs, and listeners are told on both
	 * start and stop so they can read isAnimating.
	 */
	private void toggleAnimation() {
		if (animationTimer.isRunning()) {
			animationTimer.stop();
			stopRecording();
		} else {
			animationTimer.start();
		}
		playPauseStopButton.setIcon(IconUtils.getIcon(TimeNavigatorToolbar.class, "icons", getPlayPauseStopButtonIconName()));
		playPauseStopButton.setToolTipText(getPlayPauseStopButtonToolTip());
		recordButton.setEnabled(!animationTimer.isRunning());
		stepForwardButton.setEnabled(!animationTimer.isRunning());
		stepBackButton.setEnabled(!animationTimer.isRunning());
		lastButton.setEnabled(!animationTimer.isRunning());
		changeListeners.fire(this);
	}

	/**
	 * Pause while plain playback runs, stop while recording, since stopping closes the file.
	 */
	private String getPlayPauseStopButtonIconName() {
		if (!animationTimer.isRunning())
			return "play.gif";
		return aviWriter == null ? "pause.gif" : "stop.gif";
	}

	private String getPlayPauseStopButtonToolTip() {
		if (!animationTimer.isRunning())
			return Messages.get("TimeNavigatorToolbar.Play");
		return aviWriter == null ? Messages.get("TimeNavigatorToolbar.Pause") : Messages.get("TimeNavigatorToolbar.Stop");
	}

	/**
	 * Clicking a step button releases the last-frame lock first, because setIndex ignores requests
	 * while it is selected.
	 */
	private void stepForwardButtonActionListener(ActionEvent e) {
		if (times.length == 0) return;
		lastButton.setSelected(false);
		increaseIndex();
	}

	private void stepBackButtonActionListener(ActionEvent e) {
		if (times.length == 0) return;
		lastButton.setSelected(false);
		decreaseIndex();
	}

	/**
	 * The action fires on both select and deselect; only selecting jumps, and the skip variant is
	 * used because setIndex would refuse while the toggle is selected.
	 */
	private void lastButtonActionListener(ActionEvent e) {
		if(!lastButton.isSelected()) return;
		int lastColoredIndex = lastColoredIndex();
		if (lastColoredIndex == -1) return;
		setIndexSkipLastButtonCheck(lastColoredIndex);
	}

	/**
	 * The save dialog repeats until a non-directory file is chosen or it is cancelled. A GIF
	 * writer is made when the name has no extension and the GIF filter is active, or when the
	 * extension is accepted by the GIF filter; any other choice is written as AVI. For example
	 * "movie" with the GIF filter active gives movie.gif, and "movie" with the AVI filter gives
	 * movie.avi. Playback then starts, and each timer advance adds a frame.
	 */
	private void recordButtonActionListener(ActionEvent e) {
		if (times.length == 0) return;
		lastButton.setSelected(false);
		JFileChooser chooser = new FastFileChooser();
		chooser.setDialogTitle(Messages.get("TimeNavigatorToolbar.SaveAnimation"));
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		SimpleFileFilter aviFilter = new SimpleFileFilter(new String[]{"avi"}, "AVI Animation (*.avi)");
		SimpleFileFilter gifFilter = new SimpleFileFilter(new String[]{"", "gif"}, "Animated gif (*.gif)");
		chooser.addChoosableFileFilter(aviFilter);
		chooser.addChoosableFileFilter(gifFilter);
		chooser.setFileFilter(aviFilter);
		do {
			if (chooser.showSaveDialog(this) == JFileChooser.CANCEL_OPTION) return;
		} while (chooser.getSelectedFile() == null || chooser.getSelectedFile().isDirectory());
		File file = chooser.getSelectedFile();
		try {
			if (file != null) {
				String fileExt = FileUtils.getFileExt(file.getName());
				Window containingWindow = WindowUtils.getContainingWindow(this);
				// && binds tighter than ||, so this reads as two separate cases joined by or.
				if (fileExt.isEmpty() && chooser.getFileFilter().equals(gifFilter) || !fileExt.isEmpty() && gifFilter.accept(file)) {
					file = FileUtils.getFileWithOtherExtension(file, "gif");
					int imageHandlingType = 1;
					long movieFrameDurationMillis = getMovieFrameDurationMillis();
					aviWriter = new ImageFileWriter(file, ImageFileWriter.ImageWriterSuffix.GIF, containingWindow,
						imageHandlingType, movieFrameDurationMillis, 0, true, false);
				} else {
					file = FileUtils.getFileWithOtherExtension(file, "avi");
					aviWriter = new AviWriterGeneral(file, getMovieFrameDurationMillis(), containingWindow, false);
				}
			}
		} catch (IOException ex) {
			JOptionPane.showMessageDialog(this, ExceptionUtils.getMessage(ex));
		}
		// Starts the timer; with a writer open, frames are recorded from here on.
		toggleAnimation();
	}

	/**
	 * Only user-driven slider changes get past these checks, since programmatic moves run with
	 * disableEvents set and an unchanged value is filtered out.
	 */
	private void animationSliderListener(ChangeEvent e) {
		if (disableEvents.isSet()) return;
		if (times.length == 0) return;
		if (index == animationSlider.getValue()) return;
		lastButton.setSelected(false);
		setIndex(animationSlider.getValue());
	}

	/**
	 * Runs every 20 ms, but advances only once per frame duration: with 200 ms, roughly every
	 * tenth tick advances. A pending refire request uses up one tick to notify listeners without
	 * moving.
	 */
	private void animationTimerListener(ActionEvent e) {
		if (refireAnimationEvent) {
			refireAnimationEvent = false;
			changeListeners.fire(this);
			return;
		}
		long nanoTime = System.nanoTime();
		if (!ignoreAnimationDelay && lastAnimationEventTimeNanos != 0 &&
			nanoTime - lastAnimationEventTimeNanos < getMovieFrameDurationMillis() * 1000L * 1000L) return;
		lastAnimationEventTimeNanos = nanoTime;
		increaseIndex();
		if (aviWriter != null) {
			try {
				aviWriter.addFrame();
			} catch (IOException e1) {
				JOptionPane.showMessageDialog(this, ExceptionUtils.getMessage(e1));
				try {
					aviWriter.close();
				} catch (IOException ignore) {}
				aviWriter = null;
			}
			// While recording, a next colored index not after the current one means the sequence
			// would wrap or not move, so playback stops and the file is closed after the last
			// frame.
			if (nextColoredIndex(index) <= index && aviWriter != null) stopAnimation();
		}
		// Stepping from no selection can leave index at -1, and then playback stops.
		if (index == -1) stopAnimation();
	}

	/**
	 * Slider UI that paints per-index color bands, day-start lines and marker ticks, and repaints
	 * the slider whenever the thumb moves.
	 */
	private FlatSliderUI animationSliderUI = new FlatSliderUI() {
		// X of the last day-start line drawn; -100 lets the first crossing draw.
		private int lastStartDayX = -100;

		// Clicks in the track do not page the thumb; the mouse-release handler jumps straight to
		// the clicked index instead.
		@Override
		protected void scrollDueToClickInTrack(int dir) {
			// clicking in the track does not scroll the thumb
		}

		// Called for each tick from left to right. A colored tick's band stretches halfway toward
		// each colored neighbour, so runs of colored ticks merge into one strip, while an isolated
		// one gets a band three pixels wide. For example, at x=100 with a colored neighbour at
		// x=110, the right edge is 105.
		@Override
		protected void paintMajorTickForHorizSlider(Graphics g, Rectangle tickBounds, int x) {
			if (times.length == 0) return; // nothing to paint
			Color savedColor = g.getColor();
			int index = super.valueForXPosition(x);
			// Reaching index 1 resets the reference to index 0, so a new paint pass does not
			// compare against the last tick of the previous pass.
			if (index == 1) previousIndex = 0;
			// Guards against a stale reference after times became shorter.
			if (previousIndex > times.length - 1) previousIndex = index;
			Color color = TimeNavigatorToolbar.getColor(colors, index);
			if (color != null) {
				//use for colored rectangle
				boolean leftColored = index > 0 && TimeNavigatorToolbar.getColor(colors, index - 1) != null;
				boolean rightColored = index < times.length - 1 && TimeNavigatorToolbar.getColor(colors, index + 1) != null;
				// min and max keep at least one pixel on each side of x when neighbouring ticks
				// are closer than two pixels.
				int fillLeft = leftColored ? Math.min((x + super.xPositionForValue(index - 1)) / 2, x - 1) : x - 1;
				int fillRight = rightColored ? Math.max((x + super.xPositionForValue(index + 1)) / 2, x + 1) : x + 1;
				g.setColor(color);
				g.fillRect(fillLeft, tickBounds.height - 8, fillRight - fillLeft + 1, 5);
			}
			long time = times[index];
			if (index > 0) {
				long previousTime = times[previousIndex];
				// one day in milliseconds
				long beginningOfDay = DateUtils.floorTime(time, -timeZone.getOffset(time), 86400000L);
				boolean crossesMidnight = previousTime < beginningOfDay && beginningOfDay <= time;
				if (crossesMidnight) {
					// Lines within 10 px of the last one are skipped to avoid clutter; a smaller x
					// means a new pass has begun.
					if (lastStartDayX > x || x - lastStartDayX > 10) {
						g.setColor(PredefinedColor.TIME_NAVIGATION_START_DAY.getColor());
						g.drawLine(x, tickBounds.height - 25, x, tickBounds.height - 15);
						lastStartDayX = x;
					}
				}
			}
			// Marker color, or the first marker color among the skipped ticks
			color = TimeNavigatorToolbar.getColor(markerColors, index);
			// When the slider is too dense to paint every tick, the first marker among the skipped
			// indices is shown on this tick so it is not lost.
			if (color == null && index - previousIndex > 1) color = TimeNavigatorToolbar.getColor(markerColors, previousIndex + 1, index);
			if (color != null) {
				g.setColor(color);
				g.drawLine(x, tickBounds.height - 25, x, tickBounds.height - 15);
			}
			if (previousIndex != index) previousIndex = index; // remember the index of the last painted tick
			g.setColor(savedColor);
		}

		@Override
		public void setThumbLocation(int x, int y) {
			super.setThumbLocation(x, y);
			slider.repaint();
		}
	};

	/**
	 * If the hovered index has no tip, the search widens alternately left and right over as many
	 * indices as 50 px covers. For example, if 50 px spans five indices, it checks i-1, i+1, up to
	 * i-5 and i+5, clamped to the array.
	 */
	private void animationSliderMouseMovedListener(MouseEvent e) {
		if (times.length == 0) return; // nothing to tooltip
		BasicSliderUI ui = (BasicSliderUI) animationSlider.getUI();
		if (ui == null) return;
		int i = ui.valueForXPosition(e.getX());
		String tooltip = getTooltip(i);
		if (tooltip == null) {
			int deviation = Math.max(ui.valueForXPosition(e.getX() + 50) - i, i - ui.valueForXPosition(e.getX() - 50));
			for (int j = 1; j <= deviation; j++) {
				tooltip = getTooltip(Math.max(i - j, 0));
				if (tooltip != null) break;
				tooltip = getTooltip(Math.min(i + j, times.length - 1));
				if (tooltip != null) break;
			}
		}
		animationSlider.setToolTipText(tooltip);
	}

	/**
	 * An explicit tip wins; otherwise the first tick of a new local day gets its date and zone
	 * name, and other indices get null. Index 0 never gets the fallback because it has no
	 * predecessor.
	 */
	public String getTooltip(int index) {
		String tooltip = toolTips[index];
		if (index > 0 && tooltip == null) {
			long time = times[index];
			// one day in milliseconds
			long beginningOfDay = DateUtils.floorTime(time, -TimeZone.getDefault().getOffset(time), 86400000L);
			boolean crossesMidnight = times[index - 1] < beginningOfDay && beginningOfDay <= time;
			if (crossesMidnight) {
				tooltip = dateFormat.format(new Date(time)) + " " + TimeZoneUtils.getShortDisplayName(dateFormat.getTimeZone(), time);
			}
		}
		return tooltip;
	}

	/**
	 * Null-tolerant lookup: a null array or an index past its end yields null.
	 */
	private static Color getColor(Color[] colors, int index) {
		if (colors == null) return null;
		if (index >= colors.length) return null;
		return colors[index];
	}

	/**
	 * Inclusive on both ends; the array must be non-null and iTo within it.
	 */
	private static Color getColor(Color[] colors, int iFrom, int iTo) {
		for (int i = iFrom; i <= iTo; i++) {
			if (colors[i] != null) return colors[i];
		}
		return null;
	}

	/**
	 * A popup trigger on release shows the context menu. Otherwise the thumb jumps to the clicked
	 * index, and the resulting change event selects it. Failures to map x to a value are ignored.
	 */
	private void timeSliderMouseReleasedListener(MouseEvent e) {
		if (contextMenu != null && e.isPopupTrigger()) {
			contextMenu.show(TimeNavigatorToolbar.this, e.getX(), e.getY());
			e.consume();
		} else {
			int newIndex;
			try {
				newIndex = animationSliderUI.valueForXPosition(e.getX());
			} catch (Exception ex) {
				return;
			}
			if (animationSlider.getValue() == newIndex) return;
			animationSlider.setValue(newIndex);
			e.consume();
		}
	}

	public TimeNavigatorToolbar() {
		init();
	}

	public DateFormat getDateFormat() {
		return dateFormat;
	}

	/**
	 * If something is selected, the label is reformatted at once with the new format.
	 */
	public void setDateFormat(FastDateFormat dateFormat) {
		this.dateFormat = dateFormat;
		if (index == -1) return;
		long time = times[index];
		String tz = " " + TimeZoneUtils.getShortDisplayName(dateFormat.getTimeZone(), time);
		setMinTimeLabelWidth(tz);
		timeLabel.setText(dateFormat.format(time) + tz);
	}

	/**
	 * Read on the next step or jump; nothing is repainted here.
	 */
	public void setUseColoredSlider(boolean useColoredSlider) {
		this.useColoredSlider = useColoredSlider;
	}

	public int getTimeCount() {
		return times.length;
	}

	public long[] getTimes() {
		return Clasz.longs.copyOfArray(times);
	}

	/**
	 * Equal arrays return early and keep colors, markers and tips. Otherwise the old selected time
	 * is kept, the slider range is reset with events suppressed, colors are cleared, marker and
	 * tip arrays are reallocated and the index becomes -1. Then the lock jumps to the last entry
	 * (colors are now null), or the time nearest the old selection is chosen. For example, old
	 * 12:00 with new times 11:00 and 12:30 selects 12:30.
	 */
	public void setTimes(final long[] newTimes) {
		if (Arrays.equals(newTimes, times)) return;
		long selection = getSelectedTime();
		times = Clasz.longs.copyOfArray(newTimes);
		period = newTimes.length == 0 ? Period.NEVER : new Period(newTimes[0], newTimes[newTimes.length - 1]);
		disableEvents.runOn((Runnable)() -> {
			if (newTimes.length == 0) {
				animationSlider.setMajorTickSpacing(Math.max(1, newTimes.length / 100));
				animationSlider.setMinimum(0);
				animationSlider.setMaximum(0);
				animationSlider.setValue(0);
				MnemonicUtils.setTextAndMnemonic(timeLabel,Messages.get("TimeNavigatorToolbar.NoTimes"));
			} else {
				animationSlider.setMinimum(0);
				animationSlider.setMaximum(newTimes.length - 1);
			}
		});
		colors = null;
		markerColors = new Color[newTimes.length];
		toolTips = new String[newTimes.length];
		previousIndex = 0;
		index = -1;
		if(lastButton.isSelected()) {
			int lastColoredIndex = lastColoredIndex();
			if (lastColoredIndex == -1) return;
			setIndexSkipLastButtonCheck(lastColoredIndex);
			return;
		}
		selectNearestTime(selection);
	}

	/**
	 * Fresh arrays sized to the current times.
	 */
	public void eraseAllMarkers() {
		markerColors = new Color[times.length];
		toolTips = new String[times.length];
	}

	/**
	 * Cleared in place, so the array keeps its length while animation steps through it.
	 */
	public void eraseAllColors() {
		if(colors==null) return;
		Arrays.fill(colors, null); // setting colors null might disturb animation
	}

	public int nearestIndexOf(long time) {
		return LongArrayUtils.binarySearchClosest(times, time);
	}

	/**
	 * Returns the closest index and steps back one if that time lies after the query. With times
	 * 10, 20, 30 and query 27, the closest is 30, so index 1 is returned; query 5 still returns 0.
	 */
	public int nearestIndexBefore(long time) {
		int index = LongArrayUtils.binarySearchClosest(times, time);
		if (index <= 0) return index;
		if (times[index] > time) return index - 1;
		return index;
	}

	/**
	 * The colors array is created on first use, and any recording is closed. While the last-frame
	 * lock is on, the selection follows the new last colored index.
	 */
	public void setColor(int index, Color color) {
		if (colors == null) colors = new Color[times.length];
		stopRecording();
		colors[index] = color;
		if(!lastButton.isSelected()) return;
		int lastColoredIndex = lastColoredIndex();
		if(lastColoredIndex == -1) return;
		setIndexSkipLastButtonCheck(lastColoredIndex);
	}

	/**
	 * Index must be within the marker array sized by setTimes; any recording is closed first.
	 */
	public void setMarkerColor(int index, Color color) {
		stopRecording();
		markerColors[index] = color;
	}

	public void setToolTip(int index, String toolTip) {
		stopRecording();
		toolTips[index] = toolTip;
	}

	/**
	 * Controls are added left to right: play, step back, step forward, last, record, frame
	 * duration, slider, time label, then glue.
	 */
	private void init() {
		this.setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));

		playPauseStopButton.addActionListener(new ActionListenerDecorator(this::playPauseButtonActionListener));
		playPauseStopButton.setIcon(IconUtils.getIcon(TimeNavigatorToolbar.class, "icons", "play.gif"));
		playPauseStopButton.setToolTipText(Messages.get("TimeNavigatorToolbar.Play"));
		playPauseStopButton.setEnabled(true);
		this.add(playPauseStopButton);

		stepBackButton.addActionListener(new ActionListenerDecorator(this::stepBackButtonActionListener));
		stepBackButton.setIcon(IconUtils.getIcon(TimeNavigatorToolbar.class, "icons", "step_back.gif"));
		stepBackButton.setToolTipText(Messages.get("TimeNavigatorToolbar.StepBack"));
		this.add(stepBackButton);

		stepForwardButton.addActionListener(new ActionListenerDecorator(this::stepForwardButtonActionListener));
		stepForwardButton.setIcon(IconUtils.getIcon(TimeNavigatorToolbar.class, "icons", "step_forward.gif"));
		stepForwardButton.setToolTipText(Messages.get("TimeNavigatorToolbar.StepForward"));
		this.add(stepForwardButton);

		lastButton.addActionListener(new ActionListenerDecorator(this::lastButtonActionListener));
		lastButton.setIcon(IconUtils.getIcon(TimeNavigatorToolbar.class, "icons", "step_forward_fast.gif"));
		lastButton.setToolTipText(Messages.get("TimeNavigatorToolbar.Last"));
		this.add(lastButton);

		recordButton.addActionListener(new ActionListenerDecorator(this::recordButtonActionListener));
		recordButton.setIcon(IconUtils.getIcon(TimeNavigatorToolbar.class, "icons", "record.gif"));
		recordButton.setToolTipText(Messages.get("TimeNavigatorToolbar.Record"));
		this.add(recordButton);

		// Frame duration in ms: 200 by default, 20 to 1000, with steps of 100.
		SpinnerNumberModel spinnernumbermodel = new SpinnerNumberModel(200, 20, 1000, 100);
		frameDurationSpinner.setBackground(PredefinedColor.GENERAL_BACKGROUND_SELECTED.getColor());
		frameDurationSpinner.setModel(spinnernumbermodel);
		Dimension iconSize = new Dimension(SwingUtils.scale(60), SwingUtils.scale(20));
		frameDurationSpinner.setPreferredSize(iconSize);
		frameDurationSpinner.setMaximumSize(iconSize);
		frameDurationSpinner.setToolTipText(Messages.get("TimeNavigatorToolbar.FrameDuration"));
		((JSpinner.DefaultEditor) frameDurationSpinner.getEditor()).getTextField().setColumns(3);
		this.add(frameDurationSpinner);

		animationSlider.setOrientation(JSlider.HORIZONTAL);
		animationSlider.addChangeListener(this::animationSliderListener);
		// A large preferred width lets the slider take the room left by the fixed-size controls.
		animationSlider.setPreferredSize(new Dimension(2000, 29));
		animationSlider.setPaintTicks(true);
		animationSlider.setMajorTickSpacing(1);
		animationSlider.setUI(animationSliderUI);
		animationSlider.addMouseListener(new MouseReleasedAdapter(e -> {
			timeSliderMouseReleasedListener((MouseEvent) e);
		}));
		animationSlider.setMinimum(0);
		animationSlider.setMaximum(0);
		animationSlider.setValue(0);
		animationSlider.addMouseMotionListener(new MouseMovedAdapter(e -> {
			animationSliderMouseMovedListener((MouseEvent)e);
		}));
		this.add(animationSlider);

		MnemonicUtils.setTextAndMnemonic(timeLabel,Messages.get("TimeNavigatorToolbar.NoTimes"));
		this.add(timeLabel);
		this.add(Box.createHorizontalGlue());

		// initialise animation timer
		animationTimer = new Timer(20, this::animationTimerListener);
		// Zero initial delay makes the first tick fire as soon as playback starts.
		animationTimer.setInitialDelay(0);
	}

	/**
	 * Ignored while the last-frame lock is on; if no index is found, the current selection is left
	 * unchanged.
	 */
	public void selectNearestTime(long time) {
		if(lastButton.isSelected()) return;
		autoSelectNearestTime = time;
		int storedIndex = nearestIndexOf(time);
		if (storedIndex == -1) return;
		setIndex(storedIndex);
	}

	/**
	 * The index is validated before the lock check, so an out-of-range index throws even while
	 * locked.
	 */
	public void setIndex(int index) {
		Arguments.require.notNullArrayWithValidIndex(times, index);
		if (lastButton.isSelected()) return;
		setIndexSkipLastButtonCheck(index);
	}

	/**
	 * The slider moves with events suppressed, and the label is updated before listeners fire, so
	 * listeners see the new index and text.
	 */
	private void setIndexSkipLastButtonCheck(int index) {
		this.index = index;
		disableEvents.runOn((Runnable) ()-> {
			animationSlider.setValue(index);
		});
		long time = times[index];
		String tz = " " + TimeZoneUtils.getShortDisplayName(dateFormat.getTimeZone(), time);
		setMinTimeLabelWidth(tz);
		timeLabel.setText(dateFormat.format(time) + tz);
		changeListeners.fire(this);
		autoSelectNearestTime = times[index];
	}

	/**
	 * Sets the label's minimum width to the widest string the format can produce plus the zone
	 * suffix; the height is the label's current height.
	 */
	private void setMinTimeLabelWidth(String tz) {
		FontMetrics fontMetrics = getFontMetrics(getFont());
		int tzWidth = fontMetrics.stringWidth(tz);
		int maxDateWidth = DateFormatUtils.calculateMaxStringWidth(dateFormat, fontMetrics);
		int dateTimeWidth = maxDateWidth + tzWidth;
		int height = timeLabel.getHeight();
		Dimension minimumSize =new Dimension(dateTimeWidth, height);
		timeLabel.setMinimumSize(minimumSize);
	}

	private void increaseIndex() {
		int nextIndex = nextColoredIndex(index);
		if (nextIndex == -1) return;
		setIndex(nextIndex);
	}

	/**
	 * Scans forward from index+1, then wraps from 0 up to index-1, so the current index itself is
	 * never returned from the scan. With colors at 2 and 5 and index 5, it returns 2. If colors is
	 * still null, the given index comes back unchanged, and from -1 that is -1.
	 */
	private int nextColoredIndex(int index) {
		if (times.length == 0) return -1;
		if (!useColoredSlider) return nextIndex(index);
		for (int i = index + 1; i < times.length; i++) {
			if (colors == null) return index;
			if (colors[i] != null) {
				return i;
			}
		}
		for (int i = 0; i < index; i++) {
			if (colors == null) return index;
			if (colors[i] != null) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Mirror of nextColoredIndex: scans back from index-1, then wraps down from the end to
	 * index+1.
	 */
	private int previousColoredIndex(int index) {
		if (times.length == 0) return -1;
		if (!useColoredSlider) return previousIndex(index);
		for (int i = index - 1; i >= 0; i--) {
			if (colors == null) return index;
			if (colors[i] != null) {
				return i;
			}
		}
		for (int i = times.length - 1; i > index; i--) {
			if (colors == null) return index;
			if (colors[i] != null) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Without colored stepping, or before any color is set, this is the last index.
	 */
	private int lastColoredIndex() {
		if (times.length == 0) return -1;
		if(!useColoredSlider) return times.length - 1;
		if(colors==null) return times.length - 1;
		return ObjectArrayUtils.lastIndexOfNonNull(colors, 0, Math.max(times.length, colors.length));
	}

	/**
	 * Wraps from the last index to 0, and from -1 to 0.
	 */
	private int nextIndex(int index) {
		if (++index == times.length) index = 0;
		return index;
	}

	/**
	 * Wraps from 0 to the last index.
	 */
	private int previousIndex(int index) {
		if (--index == -1) index = times.length - 1;
		return index;
	}

	private void decreaseIndex() {
		int previousIndex = previousColoredIndex(index);
		if (previousIndex == -1) return;
		setIndex(previousIndex);
	}

	public void addChangeListener(Listener<TimeNavigatorToolbar> listener) {
		changeListeners.add(listener);
	}

	public void removeChangeListener(Listener<TimeNavigatorToolbar> listener) {
		changeListeners.remove(listener);
	}

	/**
	 * Long.MIN_VALUE when nothing is selected.
	 */
	public long getSelectedTime() {
		if (index == -1) return Long.MIN_VALUE;
		return times[index];
	}

	public int getIndex() {
		return index;
	}

	public void dispose() {
		animationTimer.stop();
		stopRecording();
	}

	/**
	 * A failure to close is reported in a dialog; the writer is dropped either way.
	 */
	private void stopRecording() {
		if (aviWriter == null) return;
		try {
			aviWriter.close();
		} catch (IOException e) {
			JOptionPane.showMessageDialog(this, ExceptionUtils.getMessage(e));
		}
		aviWriter = null;
	}

	/**
	 * Does nothing if already running, since toggleAnimation would otherwise stop it.
	 */
	public void startAnimation() {
		if (isAnimating()) return;
		toggleAnimation();
	}

	public void stopAnimation() {
		if (!isAnimating()) return;
		toggleAnimation();
	}

	public boolean isRecording() {
		return aviWriter != null;
	}

	public boolean isAnimating() {
		return animationTimer.isRunning();
	}

	public Period getPeriod() {
		return period;
	}

	/**
	 * Reads the editor text first, so a typed value that is not yet committed takes effect; values
	 * from 0 to 1000 are accepted. Unparsable text gives -1 and falls back to the model value, for
	 * example "abc" gives 200 by default.
	 */
	private int getMovieFrameDurationMillis() {
		int intValue = TextUtils.tryParseInt(((JSpinner.DefaultEditor) frameDurationSpinner.getEditor()).getTextField().getText(), -1);
		if (0 <= intValue && intValue <= 1000)
			return intValue;
		return (Integer) frameDurationSpinner.getValue();
	}

	public void setMovieFrameDurationMillis(int frameDurationMillis) {
		frameDurationSpinner.setValue(frameDurationMillis);
	}

	/**
	 * The next timer tick notifies listeners instead of advancing; this has effect only while the
	 * timer runs.
	 */
	public void refireAnimationEvent() {
		refireAnimationEvent = true;
	}

	/**
	 * Inactive mode also removes the slider UI, so its ticks are not painted; the mouse-moved
	 * handler checks for a missing UI.
	 */
	public void setActive(boolean active) {
		playPauseStopButton.setEnabled(active);
		recordButton.setEnabled(active);
		stepForwardButton.setEnabled(active);
		stepBackButton.setEnabled(active);
		lastButton.setEnabled(active);
		frameDurationSpinner.setEnabled(active);
		timeLabel.setVisible(active);
		animationSlider.setUI(active ? animationSliderUI : null);
	}

	/**
	 * Only one menu is kept; a new call replaces the old one.
	 */
	public void addContextMenu(JPopupMenuPlus contextMenuPopup) {
		contextMenu = contextMenuPopup;
	}

	public void removeContextMenu() {
		contextMenu = null;
	}

	public boolean isMoveToLastFrameButtonSelected() {
		return lastButton.isSelected();
	}

	public void setMoveToLastFrameButtonSelected(boolean moveToLastFrameButtonState) {
		lastButton.setSelected(moveToLastFrameButtonState);
	}

	/**
	 * Swing tool tips show line breaks only as HTML. Tips set after this call are not converted.
	 */
	public void convertMultiLineTooltipsToHtml() {
		for (int i = 0; i < toolTips.length; i++) {
			if (toolTips[i] != null && toolTips[i].contains("\n")) {
				toolTips[i] = HtmlUtils.getMultiLineHtmlText(toolTips[i]);
			}
		}
	}

}
