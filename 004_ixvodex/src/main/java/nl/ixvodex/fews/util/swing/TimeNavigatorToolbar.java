/*
 * Swing toolbar that steps through an array of times with a slider, play/pause, step, jump-to-last
 * and record buttons, and shows the selected time in a label. Every selection goes through
 * setIndexSkipLastButtonCheck, which moves the slider with its events suppressed, updates the
 * label and fires the change listeners. Optional per-time colors decide which times stepping and
 * playback stop at, and marker colors and tooltips decorate the slider track. A 20 ms Swing timer
 * drives playback, throttled to the spinner's frame duration, and while a writer is open each step
 * also appends a frame to an AVI or GIF file. setTimes must be called before colors, markers or
 * tooltips are set, because it allocates those arrays.
 */
package nl.ixvodex.fews.util.swing;

import com.formdev.flatlaf.ui.FlatSliderUI;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Polygon;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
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
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JSpinner.DefaultEditor;
import javax.swing.JToggleButton;
import javax.swing.SpinnerNumberModel;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.plaf.basic.BasicSliderUI;

import nl.ixvodex.fews.util.language.Messages;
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
import nl.ixvodex.util.swing.MouseMovedAdapter;
import nl.ixvodex.util.swing.MouseReleasedAdapter;
import nl.ixvodex.util.swing.SimpleFileFilter;
import nl.ixvodex.util.swing.SwingUtils;

public class TimeNavigatorToolbar extends JToolBarPlus {
	private static final Messages MESSAGES = Messages.initLanguage(TimeNavigatorToolbar.class.getPackage().getName(), "messages");
	private final TimeZone timeZone = TimeZone.getDefault();
	/**
	 * Set around programmatic slider changes so that animationSliderListener ignores the change
	 * events they cause.
	 */
	private final AutoOff disableEvents = new AutoOff();
	private long autoSelectNearestTime = Long.MIN_VALUE;
	private Listeners<TimeNavigatorToolbar> changeListeners = new Listeners<>();
	/**
	 * The binary search in nearestIndexOf and the period built from the first and last entries
	 * both treat this array as ascending.
	 */
	private long[] times = Clasz.longs.emptyArray();
	private Period period = Period.NEVER;
	/**
	 * Stays null until setColor is first called, and setTimes resets it to null. While the colored
	 * slider is used, only indices with a non-null color are stops for stepping and playback.
	 */
	private Color[] colors = null;
	/**
	 * Same length as times once setTimes has run; paint draws these as bands on the track.
	 */
	private Color[] markerColors = null;
	private String[] toolTips = null;
	private FastDateFormat dateFormat = FastDateFormat.getInstance("MM/dd/yyyy HH:mm", TimeZoneUtils.GMT, Locale.getDefault(), null);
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
	private AnimationWriter aviWriter = null;
	/**
	 * One-shot flag: the next timer tick only fires the listeners and clears it, without
	 * advancing.
	 */
	private boolean refireAnimationEvent = false;
	/**
	 * Set when Ctrl is held while pressing play; it then skips the frame-duration throttle so that
	 * every 20 ms tick advances.
	 */
	private boolean ignoreAnimationDelay = false;
	/**
	 * Zero means no frame has been shown yet, so the first tick after that is never throttled.
	 */
	private long lastAnimationEventTimeNanos = 0L;
	private int previousIndex = 0;
	private boolean useColoredSlider = true;
	/**
	 * -1 means no time is selected; otherwise it indexes times and matches the slider value.
	 */
	private int index = -1;

	private void playPauseButtonActionListener(ActionEvent event) {
		// The flag keeps its value until the button is pressed again, so it also applies to a
		// later pause.
		ignoreAnimationDelay = (event.getModifiers() & InputEvent.CTRL_MASK) != 0;
		toggleAnimation();
	}

	/**
	 * Stopping always closes an open recording, so a file ends when playback ends. The icon,
	 * tooltip and enabled states are read after the timer state has changed, and the listeners are
	 * fired even though the index did not move.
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

		changeListeners.fire(this);//notify listeners that state has changed as if a time was selected
	}

	private String getPlayPauseStopButtonIconName() {
		// Play when stopped, stop while recording, otherwise pause.
		if (!animationTimer.isRunning()) return "play.gif";
		return aviWriter == null ? "pause.gif" : "stop.gif";
	}

	private String getPlayPauseStopButtonToolTip() {
		if (!animationTimer.isRunning()) return MESSAGES.getString("TimeNavigatorToolbar.Play");
		return aviWriter == null ? MESSAGES.getString("TimeNavigatorToolbar.Pause") : MESSAGES.getString("TimeNavigatorToolbar.Stop");
	}

	private void stepForwardButtonActionListener(ActionEvent event) {
		if (times.length == 0) return;
		// Leaving last-frame mode is needed, because setIndex refuses to move while that button is
		// selected.
		lastButton.setSelected(false);
		increaseIndex();
	}

	private void stepBackButtonActionListener(ActionEvent event) {
		if (times.length == 0) return;
		lastButton.setSelected(false);
		decreaseIndex();
	}

	private void lastButtonActionListener(ActionEvent event) {
		if (!lastButton.isSelected()) return;
		int lastColoredIndex = lastColoredIndex();
		if (lastColoredIndex == -1) return;
		// Bypasses the check in setIndex, which would otherwise return early because the button
		// has just been selected.
		setIndexSkipLastButtonCheck(lastColoredIndex);
	}

	private void recordButtonActionListener(ActionEvent event) {
		if (times.length == 0) return;
		lastButton.setSelected(false);
		JFileChooser chooser = new FastFileChooser();
		chooser.setDialogTitle(MESSAGES.getString("TimeNavigatorToolbar.SaveAnimation"));
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		SimpleFileFilter aviFilter = new SimpleFileFilter(new String[]{"avi"}, "AVI Animation (*.avi)");
		SimpleFileFilter gifFilter = new SimpleFileFilter(new String[]{"", "gif"}, "Animated gif (*.gif)");
		chooser.addChoosableFileFilter(aviFilter);
		chooser.addChoosableFileFilter(gifFilter);
		chooser.setFileFilter(aviFilter);
		// Reopens the dialog until a non-directory file is chosen. Only a cancel ends the action
		// without starting playback.
		do {
			if (chooser.showSaveDialog(TimeNavigatorToolbar.this) == JFileChooser.CANCEL_OPTION) return;
		} while (chooser.getSelectedFile() == null || chooser.getSelectedFile().isDirectory());

		File selectedFile = chooser.getSelectedFile();
		try {
			if (selectedFile != null) {
				String fileExt = FileUtils.getFileExt(selectedFile.getName());
				Window containingWindow = WindowUtils.getContainingWindow(TimeNavigatorToolbar.this);
				// Gif is written when no extension was typed and the gif filter is active, or
				// when an extension was typed that the gif filter accepts. Otherwise avi is
				// written, and the extension is replaced in both cases.
				if (fileExt.isEmpty() ? chooser.getFileFilter().equals(gifFilter) : gifFilter.accept(selectedFile)) {
					File fileWithOtherExtension = FileUtils.getFileWithOtherExtension(selectedFile, "gif");
					int frameStep = 1;
					long frameDurationMillis = getMovieFrameDurationMillis();
					// Frames are written one per step, each lasting the spinner's frame duration.
					aviWriter = new ImageFileWriter(fileWithOtherExtension, ImageFileWriter.ImageWriterSuffix.GIF, containingWindow, frameStep, frameDurationMillis, 0, true, false);
				} else {
					File fileWithOtherExtension = FileUtils.getFileWithOtherExtension(selectedFile, "avi");
					aviWriter = new AviWriterGeneral(fileWithOtherExtension, getMovieFrameDurationMillis(), containingWindow, false);
				}
			}
		} catch (IOException e) {
			// If the writer cannot be created, the message is shown and playback below still
			// starts, but without recording.
			JOptionPane.showMessageDialog(this, ExceptionUtils.getMessage(e));
		}
		toggleAnimation();//start the animation; frames are recorded while a writer is open
	}

	private void animationSliderListener(ChangeEvent event) {
		if (disableEvents.isSet()) return;
		if (times.length == 0) return;
		// Programmatic slider moves have already set index, so only a real change of value goes
		// on.
		if (index == animationSlider.getValue()) return;
		lastButton.setSelected(false);
		setIndex(animationSlider.getValue());
	}

	private void animationTimerListener(ActionEvent event) {
		if (refireAnimationEvent) {
			refireAnimationEvent = false;
			changeListeners.fire(this);
			return;
		}
		// Example: with 200 ms in the spinner, ticks arriving within 200,000,000 ns of the last
		// frame return early, so roughly every tenth 20 ms tick advances.
		long nanoTime = System.nanoTime();
		//code to limit framerate of this timer
		if (!ignoreAnimationDelay && lastAnimationEventTimeNanos != 0 && nanoTime - lastAnimationEventTimeNanos < getMovieFrameDurationMillis() * 1000L * 1000L)
			return;
		lastAnimationEventTimeNanos = nanoTime;
		increaseIndex();
		if (aviWriter != null) {
			try {
				aviWriter.addFrame();
			} catch (IOException e) {
				JOptionPane.showMessageDialog(this, ExceptionUtils.getMessage(e));
				try {
					aviWriter.close();
				} catch (IOException ignored) {
				}
				aviWriter = null;
			}
			// nextColoredIndex returns a value at or below index only after wrapping, so the
			// recording stops once the last stop has been written; stopAnimation also closes the
			// writer.
			if (nextColoredIndex(index) <= index && aviWriter != null) {
				stopAnimation();
			}
		}
		// Index is still -1 only when increaseIndex found nothing to move to, such as with no
		// times.
		if (index == -1) stopAnimation();
	}

	/**
	 * Custom slider look that paints colored stops, marker bands and a small pointer for each
	 * time, and snaps clicks to colored times.
	 */
	private FlatSliderUI animationSliderUI = new FlatSliderUI() {
		private final Polygon selectionPointer = new Polygon();

		{
			selectionPointer.addPoint(0, 0);
			selectionPointer.addPoint(1, -1);
			selectionPointer.addPoint(-1, -1);
		}

		// snaps a position without color to the next colored time
		@Override
		public int valueForXPosition(int screenValue) {
			// Positions left of the first time or right of the last are clamped to the ends. An
			// uncolored position moves forward to the next colored time and keeps its own value if
			// none follows.
			if (screenValue <= xPositionForValue(0)) return 0;
			if (screenValue >= xPositionForValue(times.length - 1)) return times.length - 1;
			int value = super.valueForXPosition(screenValue);
			if (colors == null || value < 0 || value >= colors.length) return value;
			Color color = TimeNavigatorToolbar.getColor(colors, value);
			if (color != null) return value;
			for (int i = value + 1; i < colors.length; i++) {
				if (TimeNavigatorToolbar.getColor(colors, i) != null) return i;
			}
			return value;
		}

		public void paint(Graphics g, JComponent c) {
			super.paint(g, c);
			if (times.length == 0) return;
			// Dense mode starts when fewer than 5 px are available per time. For example, 500
			// times on a 2000 px track give 2500 > 2000, so the gap becomes 1 px.
			boolean dynamicWidth = times.length * 5 > trackRect.width;
			// In sparse mode the gap is so large that each colored time's band runs to the right
			// until a later time paints over it, and the final fill clears what lies after the
			// last colored time.
			int horizontalGap = dynamicWidth ? 1 : Short.MAX_VALUE;

			g.setColor(trackColor);
			g.fillRect(trackRect.x, trackRect.y, xPositionForValue(0), trackRect.height);

			int lastColoredScreenValue = 0;
			for (int i = 0; i < times.length; i++) {
				int screenValue = xPositionForValue(i);
				Color color = null;
				if (useColoredSlider) {
					color = TimeNavigatorToolbar.getColor(colors, i);
					if (color != null) {
						// In dense mode, when more than 1 px separates this colored time from the
						// previous one, that stretch is first reset to the track color.
						if (screenValue - lastColoredScreenValue <= horizontalGap) lastColoredScreenValue = screenValue;
						else {
							g.setColor(trackColor);
							g.fillRect(lastColoredScreenValue, trackRect.y, screenValue - lastColoredScreenValue, trackRect.height);
							lastColoredScreenValue = screenValue;
						}
						g.setColor(color);
						int x1 = screenValue;
						int y1 = trackRect.y;
						int x2 = screenValue;
						int y2 = trackRect.y + trackRect.height - 1;
						g.drawLine(x1, y1, x2, y2);
					}
				}
				// In both modes this is the same x as screenValue, so the widths computed from it
				// below are one pixel.
				int nextTickX = useColoredSlider ? screenValue : xPositionForValue(i);
				int minValue = slider.getMinimum();
				int maxValue = slider.getMaximum();
				int spacing = slider.getMajorTickSpacing();
				if (spacing > 0) {
					if (!useColoredSlider) {
						// Without the colored slider, marker colors are drawn only at times that
						// also have a color.
						if (color != null) color = getColor(markerColors, i);
					}
					if (color != null) {
						g.setColor(color);
						g.fillRect(screenValue, trackRect.y, horizontalGap + 1, trackRect.height);
					} else if (minValue == 0 && maxValue == times.length - 1) {
						// In dense colored mode an interior time without a color searches forward
						// for the next marker and fills the whole stretch up to it. Setting i
						// makes the loop continue at that marker, and the times in between get no
						// tick.
						if (useColoredSlider && dynamicWidth && 0 < i && i < times.length - 1) {
							int nextValue = i + 1;
							while (nextValue < times.length) {
								if ((color = getColor(markerColors, nextValue)) != null) {
									g.setColor(color);
									g.fillRect(screenValue, trackRect.y, xPositionForValue(nextValue) - screenValue + 1, trackRect.height);
									i = nextValue - 1;
									break;
								}
								nextValue++;
							}
						} else if ((color = getColor(markerColors, i, Math.min(i + 1, times.length - 1))) != null) {
							g.setColor(color);
							g.fillRect(screenValue, trackRect.y, nextTickX - screenValue + 1, trackRect.height);
						} else if ((color = getColor(markerColors, Math.max(i - 1, 0), i)) != null) {
							g.setColor(color);
							g.fillRect(screenValue - 1, trackRect.y, nextTickX - screenValue + 1, trackRect.height);
						}
					}
					if (useColoredSlider && dynamicWidth && color != null) {
						// already drawn above
					} else if (color != null && nextTickX - screenValue >= 4) {
						g.setColor(Color.blue.equals(color) ? Color.white : Color.blue);
						g.fillRect(screenValue, trackRect.y, nextTickX - screenValue + 1, trackRect.height);
					} else if (color != null && nextTickX - screenValue >= 2) {
						g.setColor(Color.white);
						g.fillRect(screenValue + 1, trackRect.y, nextTickX - screenValue - 1, trackRect.height);
						g.setColor(Color.blue);
						g.drawLine(screenValue, trackRect.y, screenValue, trackRect.y + trackRect.height - 1);
					} else if (color != null) g.setColor(Color.blue);
					else if (spacing != Integer.MAX_VALUE) {
						g.setColor(getForeground());
						if (i % spacing == 0) g.drawLine(screenValue, trackRect.y, screenValue, trackRect.y + trackRect.height - 1);
						else {
							int x = useColoredSlider ? screenValue : xPositionForValue(i);
							int y1 = trackRect.y;
							int y2 = trackRect.y + trackRect.height - 1;
							int y = y2 - y1 + 1;
							if (y > 4) y -= 4;
							else if (y > 3) y -= 3;
							else if (y > 2) y -= 2;
							g.drawLine(x, y1, x, y);
						}
					}

				}
				// The pointer of previousIndex uses the value color, uncolored times use the thumb
				// color, and colored ones use blue, or white when the color itself is blue.
				if (i == previousIndex) g.setColor(trackValueColor);
				else if (color == null) g.setColor(thumbColor);
				else g.setColor(Color.blue.equals(color) ? Color.white : Color.blue);
				drawTick(g, screenValue);
			}
			g.setColor(trackColor);
			g.fillRect(lastColoredScreenValue, trackRect.y, trackRect.x + trackRect.width - lastColoredScreenValue, trackRect.height);
		}

		// Moves the shared triangle to the tick row and back, so that it stays anchored at the
		// origin for the next call.
		protected void drawTick(final Graphics g, final int xPos) {
			selectionPointer.translate(xPos, tickRect.y);
			g.fillPolygon(selectionPointer);
			selectionPointer.translate(-xPos, -tickRect.y);
		}
	};

	private void animationSliderMouseMovedListener(MouseEvent event) {
		if (times.length == 0) return;
		BasicSliderUI ui = (BasicSliderUI)animationSlider.getUI();
		if (ui == null) return;
		int valueForXPosition = ui.valueForXPosition(event.getX());
		String tooltip = getTooltip(valueForXPosition);
		if (tooltip == null) {
			// When the hovered time has no tooltip, nearby times are tried alternately left and
			// right, up to the number of indices covered by 50 px on either side; e.g. if that is
			// 10, i-1, i+1, … i-10, i+10 are checked.
			int max = Math.max(ui.valueForXPosition(event.getX() + 50) - valueForXPosition, valueForXPosition - ui.valueForXPosition(event.getX() - 50));
			for (int i = 1; i <= max; i++) {
				tooltip = getTooltip(Math.max(valueForXPosition - i, 0));
				if (tooltip != null) break;
				tooltip = getTooltip(Math.min(valueForXPosition + i, times.length - 1));
				if (tooltip != null) break;
			}
		}
		animationSlider.setToolTipText(tooltip);
	}

	/**
	 * An explicit tooltip wins. Otherwise only the first time of a day gets the formatted date
	 * with its zone name, and index 0 never gets one because it has no predecessor.
	 */
	public String getTooltip(int index) {
		String tooltip = toolTips[index];
		if (index > 0 && tooltip == null) {
			long time = times[index];
			// 86400000 ms is one day. A time is the first of a day when the boundary computed from
			// the date format zone's offset lies after the previous time and at or before this one.
			long lastUpdateTime = DateUtils.floorTime(time, -dateFormat.getTimeZone().getOffset(time), 86400000L);
			boolean newDay = times[index - 1] < lastUpdateTime && lastUpdateTime <= time;
			if (newDay) {
				tooltip = dateFormat.format(new Date(time)) + " " + TimeZoneUtils.getShortDisplayName(dateFormat.getTimeZone(), time);
			}
		}
		return tooltip;
	}

	/**
	 * Null-tolerant lookup, also used for markerColors, that returns null for a missing array or
	 * an index past its end.
	 */
	private static Color getColor(Color[] colors, int index) {
		if (colors == null) return null;
		if (index >= colors.length) return null;
		return colors[index];
	}

	/**
	 * Returns the first non-null entry in the inclusive range; unlike the overload above, the
	 * array must not be null.
	 */
	private static Color getColor(Color[] colors, int fromIndex, int toIndex) {
		for (int i = fromIndex; i <= toIndex; i++) {
			if (colors[i] != null) return colors[i];
		}
		return null;
	}

	private void timeSliderMouseReleasedListener(MouseEvent event) {
		// The context menu opens on a popup-trigger release and the event is consumed, so the
		// slider does not move.
		if (contextMenu != null && event.isPopupTrigger()) {
			contextMenu.show(TimeNavigatorToolbar.this, event.getX(), event.getY());
			event.consume();
			return;
		}
		int valueForXPosition;
		try {
			// Any failure of the snapping calculation just leaves the selection unchanged.
			valueForXPosition = animationSliderUI.valueForXPosition(event.getX());
		} catch (Exception ignored) {
			return;
		}
		if (animationSlider.getValue() == valueForXPosition) return;
		// This change event reaches animationSliderListener, which selects the index and fires the
		// listeners.
		animationSlider.setValue(valueForXPosition);
		event.consume();
	}

	public TimeNavigatorToolbar() {
		init();
	}

	public DateFormat getDateFormat() {
		// Returns a copy, so callers cannot change the format used by the label.
		return dateFormat.duplicate();
	}

	public void setDateFormat(FastDateFormat dateFormat) {
		this.dateFormat = dateFormat.duplicate();
		// With no selection there is no label text to refresh.
		if (index == -1) return;
		long time = times[index];
		String suffix = " " + TimeZoneUtils.getShortDisplayName(
				dateFormat.getTimeZone(), time);
		setMinTimeLabelWidth(suffix);
		timeLabel.setText(dateFormat.format(time) + suffix);
	}

	public void setUseColoredSlider(boolean useColoredSlider) {
		this.useColoredSlider = useColoredSlider;
	}

	public int getTimeCount() {
		return times.length;
	}

	public long[] getTimes() {
		return Clasz.longs.copyOfArray(times);
	}

	public void setTimes(long[] times) {
		// An equal array keeps colors, markers, tooltips and the selection untouched.
		if (Arrays.equals(times, this.times)) return;

		// Read before the array is replaced, so the new times can select the one nearest to the
		// old selection; it is Long.MIN_VALUE when nothing was selected.
		long selectedTime = getSelectedTime();

		this.times = Clasz.longs.copyOfArray(times);
		period = times.length == 0 ? Period.NEVER : new Period(times[0], times[times.length - 1]);

		disableEvents.runOn(() -> { // Must set maximum to zero before setting value
			// About 100 major ticks at most: 250 times give spacing 2, and fewer than 200 give 1.
			animationSlider.setMajorTickSpacing(Math.max(1, times.length / 100));
			if (times.length == 0) {
				animationSlider.setMinimum(0);
				animationSlider.setMaximum(0);
				animationSlider.setValue(0);
				timeLabel.setText(MESSAGES.getString("TimeNavigatorToolbar.NoTimes"));
			} else {
				animationSlider.setMinimum(0);
				animationSlider.setMaximum(times.length - 1);
			}
		});

		// All decorations belong to the old times and are dropped, and index becomes -1 until one
		// of the selections below runs.
		colors = null;
		markerColors = new Color[times.length];
		toolTips = new String[times.length];
		previousIndex = 0;
		index = -1;

		if (lastButton.isSelected()) {
			// In last-frame mode, colors is null at this point, so this picks the last time.
			int lastColoredIndex = lastColoredIndex();
			if (lastColoredIndex == -1) return;
			setIndexSkipLastButtonCheck(lastColoredIndex);
		} else {
			selectNearestTime(selectedTime);
		}
	}

	public void eraseAllMarkers() {
		markerColors = new Color[times.length];
		toolTips = new String[times.length];
	}

	public void eraseAllColors() {
		if (colors == null) return;
		Arrays.fill(colors, null);
	}

	public int nearestIndexOf(long time) {
		return LongArrayUtils.binarySearchClosest(times, time);
	}
	public int nearestIndexBefore(long time) {
		// Example: for times {10, 20, 30} and time 27, if the closest is index 2 (30), it lies
		// after 27 and index 1 is returned.
		int closestIndex = LongArrayUtils.binarySearchClosest(times, time);
		if (closestIndex <= 0) return closestIndex;
		if (times[closestIndex] > time ) return closestIndex-1;
		return closestIndex;
	}

	public void setColor(int index, Color color) {
		// Allocated on first use with one slot per time.
		if (colors == null) colors = new Color[times.length];
		// Changing a decoration closes any recording in progress; the same holds for markers and
		// tooltips below.
		stopRecording();
		colors[index] = color;
		// In last-frame mode the selection follows the last colored time.
		if (!lastButton.isSelected()) return;
		int lastColoredIndex = lastColoredIndex();
		if (lastColoredIndex == -1) return;
		setIndexSkipLastButtonCheck(lastColoredIndex);
	}

	public void setMarkerColor(int index, Color color) {
		stopRecording();
		markerColors[index] = color;
	}

	public void setToolTip(int index, String toolTip) {
		stopRecording();
		toolTips[index] = toolTip;
	}

	private void init() {
		setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));

		playPauseStopButton.addActionListener(new ActionListenerDecorator(this::playPauseButtonActionListener));
		playPauseStopButton.setIcon(IconUtils.getIcon(TimeNavigatorToolbar.class, "icons", "play.gif"));
		playPauseStopButton.setToolTipText(MESSAGES.getString("TimeNavigatorToolbar.Play"));
		playPauseStopButton.setEnabled(true);
		add(playPauseStopButton);

		stepBackButton.addActionListener(new ActionListenerDecorator(this::stepBackButtonActionListener));
		stepBackButton.setIcon(IconUtils.getIcon(TimeNavigatorToolbar.class, "icons", "step_back.gif"));
		stepBackButton.setToolTipText(MESSAGES.getString("TimeNavigatorToolbar.StepBack"));
		add(stepBackButton);

		stepForwardButton.addActionListener(new ActionListenerDecorator(this::stepForwardButtonActionListener));
		stepForwardButton.setIcon(IconUtils.getIcon(TimeNavigatorToolbar.class, "icons", "step_forward.gif"));
		stepForwardButton.setToolTipText(MESSAGES.getString("TimeNavigatorToolbar.StepForward"));
		add(stepForwardButton);

		lastButton.addActionListener(new ActionListenerDecorator(this::lastButtonActionListener));
		lastButton.setIcon(IconUtils.getIcon(TimeNavigatorToolbar.class, "icons", "step_forward_fast.gif"));
		lastButton.setToolTipText(MESSAGES.getString("TimeNavigatorToolbar.Last"));
		add(lastButton);

		recordButton.addActionListener(new ActionListenerDecorator(this::recordButtonActionListener));
		recordButton.setIcon(IconUtils.getIcon(TimeNavigatorToolbar.class, "icons", "record.gif"));
		recordButton.setToolTipText(MESSAGES.getString("TimeNavigatorToolbar.Record"));
		add(recordButton);

		// Frame duration defaults to 200 ms, with a range of 20 to 1000 and a step of 100.
		SpinnerNumberModel model = new SpinnerNumberModel(200, 20, 1000, 100);
		frameDurationSpinner.setModel(model);
		Dimension dimension = new Dimension(SwingUtils.scale(60), SwingUtils.scale(20));
		frameDurationSpinner.setPreferredSize(dimension);
		frameDurationSpinner.setMaximumSize(dimension);
		frameDurationSpinner.setToolTipText(MESSAGES.getString("TimeNavigatorToolbar.FrameDuration"));
		((DefaultEditor)frameDurationSpinner.getEditor()).getTextField().setColumns(3);

		add(frameDurationSpinner);

		animationSlider.setOrientation(JSlider.HORIZONTAL);
		animationSlider.addChangeListener(this::animationSliderListener);
		animationSlider.setPreferredSize(new Dimension(2000, 29));
		animationSlider.setPaintTicks(true);
		animationSlider.setMajorTickSpacing(1);
		animationSlider.setUI(animationSliderUI);
		animationSlider.addMouseListener(new MouseReleasedAdapter(event -> timeSliderMouseReleasedListener((MouseEvent)event)));

		// Maximum and value start at 0 so that an empty toolbar shows a single, inert slider
		// position.
		animationSlider.setMinimum(0);
		animationSlider.setMaximum(0);
		animationSlider.setValue(0);

		animationSlider.addMouseMotionListener(new MouseMovedAdapter(event -> animationSliderMouseMovedListener((MouseEvent)event)));

		add(animationSlider);
		timeLabel.setText(MESSAGES.getString("TimeNavigatorToolbar.NoTimes"));

		add(timeLabel);

		add(Box.createHorizontalGlue());

		// The 20 ms tick is only the polling rate; getMovieFrameDurationMillis sets the real pace.
		// Zero initial delay shows the first frame as soon as playback starts.
		animationTimer = new Timer(20, this::animationTimerListener);
		animationTimer.setInitialDelay(0);
	}

	public void selectNearestTime(long time) {
		// Last-frame mode owns the selection, so external requests are ignored.
		if (lastButton.isSelected()) return;
		autoSelectNearestTime = time;
		int index = nearestIndexOf(time);
		if (index == -1) return;
		setIndex(index);
	}

	public void setIndex(int index) {
		// An index outside times fails here, before the last-frame check.
		Arguments.require.notNullArrayWithValidIndex(times, index);
		if (lastButton.isSelected()) return;
		setIndexSkipLastButtonCheck(index);
	}

	private void setIndexSkipLastButtonCheck(int index) {
		this.index = index;

		// The slider is moved with events disabled so that its listener does not call setIndex
		// again.
		disableEvents.runOn(() -> animationSlider.setValue(index));

		long time = times[index];
		FastDateFormat format = dateFormat.duplicate();
		String suffix = " " + TimeZoneUtils.getShortDisplayName(format.getTimeZone(), time);
		setMinTimeLabelWidth(suffix);
		timeLabel.setText(format.format(time) + suffix);

		changeListeners.fire(this);
		// Set after the listeners have run.
		autoSelectNearestTime = times[index];
	}

	private void setMinTimeLabelWidth(String suffix) {
		// The minimum width comes from the widest string the format can produce plus the zone
		// suffix, so it does not depend on the digits currently shown.
		FontMetrics metrics = getFontMetrics(getFont());

		int suffixWith = metrics.stringWidth(suffix);
		int formatWidth = DateFormatUtils.calculateMaxStringWidth(dateFormat, metrics) + suffixWith;
		int height = timeLabel.getHeight();
		Dimension minimumSize = new Dimension(formatWidth, height);
		timeLabel.setMinimumSize(minimumSize);
	}

	private void increaseIndex() {
		int nextIndex = nextColoredIndex(index);
		if (nextIndex == -1) return;
		setIndex(nextIndex);
	}

	/**
	 * Searches forward and then wraps to the start. For example, with colors at 2 and 5, starting
	 * from 5 gives 2. It returns -1 when no other index is colored, and fromIndex itself when
	 * colors is null.
	 */
	private int nextColoredIndex(int fromIndex) {
		if (times.length == 0) return -1;
		if (!useColoredSlider) return nextIndex(fromIndex);
		for (int i = fromIndex + 1; i < times.length; i++) {
			if (colors == null) return fromIndex;
			if (colors[i] != null) return i;
		}
		for (int i = 0; i < fromIndex; i++) {
			if (colors == null) return fromIndex;
			if (colors[i] != null) return i;
		}
		return -1;
	}

	/**
	 * Mirror of nextColoredIndex: searches backward and then wraps from the end.
	 */
	private int previousColoredIndex(int fromIndex) {
		if (times.length == 0) return -1;
		if (!useColoredSlider) return previousIndex(fromIndex);
		for (int i = fromIndex - 1; i >= 0; i--) {
			if (colors == null) return fromIndex;
			if (colors[i] != null) return i;
		}
		for (int i = times.length - 1; i > fromIndex; i--) {
			if (colors == null) return fromIndex;
			if (colors[i] != null) return i;
		}
		return -1;
	}

	private int lastColoredIndex() {
		if (times.length == 0) return -1;
		if (!useColoredSlider) return times.length - 1;
		if (colors == null) return times.length - 1;
		// Without colors every time counts, so the last index is returned.
		return ObjectArrayUtils.lastIndexOfNonNull(colors, 0, Math.max(times.length, colors.length));
	}

	/**
	 * Wraps around: with 3 times, 2 gives 0, and -1 gives 0.
	 */
	private int nextIndex(int fromIndex) {
		fromIndex++;
		if (fromIndex == times.length) fromIndex = 0;
		return fromIndex;
	}

	private int previousIndex(int fromIndex) {
		fromIndex--;
		if (fromIndex == -1) fromIndex = times.length - 1;
		return fromIndex;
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
	 * Long.MIN_VALUE signals that nothing is selected.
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
	 * A close failure is rethrown unchecked and the writer stays assigned.
	 */
	private void stopRecording() {
		if (aviWriter == null) return;
		try {
			aviWriter.close();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		aviWriter = null;
	}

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

	private int getMovieFrameDurationMillis() {
		// Reads the editor text directly, so a typed but uncommitted value such as 50 takes effect
		// at once. Values from 0 to 1000 are accepted; anything else falls back to the spinner
		// model.
		int duration = TextUtils.tryParseInt(((DefaultEditor)frameDurationSpinner.getEditor()).getTextField().getText(), -1);
		if (0 <= duration && duration <= 1000) return duration;
		return (Integer)frameDurationSpinner.getValue();
	}

	public void setMovieFrameDurationMillis(int durationMillis) {
		frameDurationSpinner.setValue(durationMillis);
	}

	public void refireAnimationEvent() {
		// It only takes effect on the next timer tick, so it needs the animation to be running.
		refireAnimationEvent = true;
	}

	public void setActive(boolean active) {
		playPauseStopButton.setEnabled(active);
		recordButton.setEnabled(active);
		stepForwardButton.setEnabled(active);
		stepBackButton.setEnabled(active);
		lastButton.setEnabled(active);
		frameDurationSpinner.setEnabled(active);
		timeLabel.setVisible(active);
		// Inactive mode hides the label and removes the custom slider painting.
		animationSlider.setUI(active ? animationSliderUI : null);
	}

	public void addContextMenu(JPopupMenuPlus contextMenu) {
		this.contextMenu = contextMenu;
	}

	public void removeContextMenu() {
		contextMenu = null;
	}

	public boolean isMoveToLastFrameButtonSelected() {
		return lastButton.isSelected();
	}

	public void setMoveToLastFrameButtonSelected(boolean moveToLastFrame) {
		lastButton.setSelected(moveToLastFrame);
	}

	/**
	 * Swing tooltips show line breaks only when the text is HTML, so multi-line entries are
	 * converted in place.
	 */
	public void convertMultiLineTooltipsToHtml() {
		for (int i = 0; i < toolTips.length; i++) {
			String toolTip = toolTips[i];
			if (toolTip != null && toolTip.contains("\n")) {
				toolTips[i] = HtmlUtils.getMultiLineHtmlText(toolTip);
			}
		}
	}
}
