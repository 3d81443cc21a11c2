/*
 * Provides a Swing toolbar for moving through an array of times. It has play, pause, stop, step
 * and record buttons, a slider whose ticks show colours, markers and local day starts, and a label
 * with the selected time. Selection changes from the buttons, the slider and the animation timer
 * all end in setIndex, which moves the slider, updates the label and notifies change listeners.
 * While playing, a Swing Timer ticks every 20 ms but advances to the next coloured index only once
 * per movie frame duration, adding a movie frame after each advance when a writer is open. The
 * colour, marker and tooltip arrays are parallel to times and are reset by setTimes, so per-index
 * decorations must be set after the times.
 */
package nl.ixvodex.fews.util.swing;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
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
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSlider;
import javax.swing.JToolBar;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.plaf.basic.BasicSliderUI;

import nl.ixvodex.fews.system.data.config.system.PredefinedColor;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.lib.avimoviemaker.AnimationWriter;
import nl.ixvodex.lib.avimoviemaker.AviWriterGeneral;
import nl.ixvodex.lib.avimoviemaker.ImageFileWriter;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.DateFormatUtils;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IconUtils;
import nl.ixvodex.util.Listener;
import nl.ixvodex.util.Listeners;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.ActionListenerDecorator;
import nl.ixvodex.util.swing.MouseClickedAdapter;
import nl.ixvodex.util.swing.MouseMovedAdapter;
import nl.ixvodex.util.swing.MouseReleasedAdapter;
import nl.ixvodex.util.swing.SimpleFileFilter;

public class TimeNavigatorToolbar extends JToolBar {

    private static final Messages MESSAGES = Messages.initLanguage(TimeNavigatorToolbar.class.getPackage().getName(), "messages");

    /**
     * Zone used to find the local midnights drawn as day-start lines on the slider.
     */
    private final TimeZone timeZone = TimeZone.getDefault();

    private long autoSelectNearestTime = Long.MIN_VALUE;
    private Listeners<TimeNavigatorToolbar> changeListeners = new Listeners<>();
    /**
     * Treated as ascending milliseconds: the binary searches in nearestIndexOf and
     * nearestIndexBefore and the Period built in setTimes rely on that order.
     */
    private long[] times = Clasz.longs.emptyArray();
    private Period period = Period.NEVER;
    /**
     * Per-index decorations parallel to times; colors stays null until the first setColor call,
     * while markerColors and toolTips are recreated at full length by setTimes.
     */
    private Color[] colors = null;
    private Color[] markerColors = null;
    private String[] toolTips = null;
    /**
     * Serves both as the minimum gap between animation steps and as the frame duration handed to
     * the movie writers.
     */
    private int movieFrameDurationMillis = 200;
    
    
	/**
	 * Formats the time label and the day-start tooltips; it defaults to GMT even though day starts
	 * are computed in the local zone.
	 */
	private FastDateFormat dateFormat = FastDateFormat.getInstance("MM/dd/yyyy HH:mm", TimeZoneUtils.GMT, Locale.getDefault(), null);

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
     * Non-null exactly while recording, which is what isRecording reports; stopRecording closes it
     * and clears the field.
     */
    private AnimationWriter aviWriter = null;

    /**
     * Set by refireAnimationEvent so that the next timer tick notifies listeners once without
     * advancing.
     */
    private boolean refireAnimationEvent = false;
    private boolean ignoreAnimationDelay = false;
    /**
     * Starts at 0, so the very first tick after starting advances at once instead of waiting a
     * frame duration.
     */
    private long lastAnimationEventTimeNanos = 0;
	/**
	 * Element painted by the previous call to paintMajorTickForHorizSlider in the same paint pass;
	 * used to find day changes and indices that got no tick of their own.
	 */
	private int previousIndex = 0;
	
	private boolean useColoredSlider = true;

	/**
	 * Selected position in times, or -1 when nothing is selected (initially, and after setTimes
	 * when no nearest time is found).
	 */
	private int index = -1;

	/**
	 * A Ctrl-click on play makes the timer advance on every 20 ms tick instead of waiting for the
	 * frame duration; a plain click clears that again.
	 */
	private void playButtonMouseClickedListener(MouseEvent event) {
        ignoreAnimationDelay = (event.getModifiers() & InputEvent.CTRL_MASK) != 0;
    }

    /**
     * Refuses to start when nextColoredIndex finds nothing to move to, for example when times is
     * empty or only the current index is coloured. The event is not used, so record and
     * startAnimation pass null. Enabling pause here is what makes isAnimating true. The timer
     * fires at once and then every 20 ms; the real pace is set by the throttle in
     * animationTimerListener.
     */
    private void playButtonActionListener(ActionEvent event) {
    	if(nextColoredIndex(index) == -1)
    		return;
        playButton.setEnabled(false);
        recordButton.setEnabled(false);
        pauseButton.setEnabled(true);
        stopButton.setEnabled(true);
        stepForwardButton.setEnabled(false);
        stepBackButton.setEnabled(false);
        changeListeners.fire(this);
        animationTimer.setInitialDelay(0);
        animationTimer.setDelay(20);
        animationTimer.start();
    }

    /**
     * Stops the timer but keeps the current index, unlike stopAnimation, and leaves stop enabled
     * and record disabled so the run can still be reset.
     */
    private void pauseButtonActionListener(ActionEvent event) {
		if (times.length == 0)
			return;
	        
        animationTimer.stop();
        playButton.setEnabled(true);
        pauseButton.setEnabled(false);
        stepForwardButton.setEnabled(true);
        stepBackButton.setEnabled(true);
        changeListeners.fire(this);
    }

    private void stepForwardButtonActionListener(ActionEvent event) {
		if (times.length == 0)
			return;
        increaseIndex();
    }

    private void stepBackButtonActionListener(ActionEvent event) {
		if (times.length == 0)
			return;
        decreaseIndex();
    }

    /**
     * Asks for a target file, opens a GIF or AVI writer for it and then starts playback so that
     * each timer step writes a frame.
     */
    private void recordButtonActionListener(ActionEvent event) {
        if (times.length == 0) {
            return;
        }

        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle(MESSAGES.getString("TimeNavigatorToolbar.SaveAnimation"));
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        SimpleFileFilter aviFilter = new SimpleFileFilter(new String[]{"avi"}, "AVI Animation (*.avi)");
        SimpleFileFilter gifFilter = new SimpleFileFilter(new String[]{"", "gif"}, "Animated gif (*.gif)");
        chooser.addChoosableFileFilter(aviFilter);
        chooser.addChoosableFileFilter(gifFilter);
        chooser.setFileFilter(aviFilter);

        // Reopens the dialog until a file that is not a directory is chosen; only cancel leaves
        // without recording.
        do {
            if (chooser.showSaveDialog(this) == JFileChooser.CANCEL_OPTION)
                return;
        }
        while (chooser.getSelectedFile() == null || chooser.getSelectedFile().isDirectory());
        File selectedFile = chooser.getSelectedFile();

        try {
            if (selectedFile != null) {
                String fileExt = FileUtils.getFileExt(selectedFile.getName());
                Window containingWindow = WindowUtils.getContainingWindow(this);
            	// GIF is used when the name has no extension and the GIF filter is active, or when
            	// the GIF filter accepts the file; every other choice writes AVI, and the
            	// extension is replaced to match the format.
            	if((fileExt.isEmpty() && chooser.getFileFilter().equals(gifFilter)) || gifFilter.accept(selectedFile)) {
            		File gifFile = FileUtils.getFileWithOtherExtension(selectedFile, "gif");
                    aviWriter = new ImageFileWriter(gifFile, ImageFileWriter.ImageWriterSuffix.GIF, containingWindow, 1, movieFrameDurationMillis, 0, true, false);
            	} else {
            		File aviFile = FileUtils.getFileWithOtherExtension(selectedFile, "avi");
                    aviWriter = new AviWriterGeneral(aviFile, movieFrameDurationMillis, containingWindow, false);
            	}
            }
        }
        catch (IOException e) {
            // Playback still starts below; it records only if a writer was actually opened.
            JOptionPane.showMessageDialog(this, ExceptionUtils.getMessage(e));
        }
        //in case the play button was not pressed yet, do this now
        playButtonActionListener(null);
        // If play refused to start because there is no coloured index to step to, the freshly
        // opened writer is closed again so it does not stay open.
        if (!isAnimating())
            stopRecording();
    }

    private void animationSliderListener(ChangeEvent event) {
		if (times.length == 0)
			return;

        // setIndex moves the slider itself, which fires this listener again; the equality check
        // stops that from recursing.
        if (index == animationSlider.getValue()) {
            return;
        }
        setIndex(animationSlider.getValue());
    }

    private void animationTimerListener(ActionEvent event) {
        if (refireAnimationEvent) {
            refireAnimationEvent = false;
            changeListeners.fire(this);
        }
        else {
            // Ticks that come sooner than the frame duration are skipped: with 200 ms, 200 * 1000
            // * 1000 = 200,000,000 ns must pass, so about every tenth 20 ms tick advances.
            long nanoTime = System.nanoTime();
            if (!ignoreAnimationDelay
                && lastAnimationEventTimeNanos != 0
                && nanoTime - lastAnimationEventTimeNanos < movieFrameDurationMillis * 1000L * 1000L)
                return;
            lastAnimationEventTimeNanos = nanoTime;
            increaseIndex();
            // One frame is added after each advance.
            if (aviWriter != null) {
                try {
                    aviWriter.addFrame();
                }
                catch (IOException e) {
                    JOptionPane.showMessageDialog(this, ExceptionUtils.getMessage(e));
                    // A failed frame ends the recording but not the playback; close errors are
                    // ignored because the writer is dropped anyway.
                    try {
                        aviWriter.close();
                    }
                    catch (IOException e1) {
                        //ignore
                    }
                    aviWriter = null;
                }
                // While recording, stop as soon as the next step would wrap to a lower index, so
                // the movie covers one pass: with colours at 2 and 5 and index 5, the next
                // coloured index is 2, which is lower, so the animation stops.
                if(nextColoredIndex(index) < index)
                	stopAnimation();
            }
            // No index could be selected, so playback cannot continue.
            if (index == -1) {
            	stopAnimation();
            };
        }
    }
    
    // paints the colors, day starts and markers on the ticks of the timeline
    private ExtendedSliderUI animationSliderUI = new ExtendedSliderUI(animationSlider) {
    	
    	// clicking in the track should not scroll the slider. instead, a left/right drag should be used.
		@Override		protected void scrollDueToClickInTrack(int direction) {}
		
		// With a major tick spacing of 1 this runs once per painted tick, and previousIndex
		// carries the element of the previous call in the same pass. Several values can share a
		// pixel, so indices between two calls may be skipped.
		@Override protected void paintMajorTickForHorizSlider(Graphics g, Rectangle tickBounds, int x)
		{
			if (times.length == 0)
			return;	
			
			Color originalColor = g.getColor();
			
			// enter here only when an element on the slider is painted
			
			// find out what element is being painted
			int curElementIndex = super.valueForXPosition(x);
			
			// Reaching index 1 means a new pass has begun, so the previous element is reset to the
			// first one.
			if(curElementIndex == 1)
				previousIndex = 0;
			
			// After times shrink, the stored index may point past the end; fall back to the
			// current element.
			if (previousIndex > times.length -1)
				previousIndex = curElementIndex;
			
			// The bar reaches from the previous tick to the next one plus a pixel on each side, so
			// coloured neighbours join without gaps: ticks at 90, 100 and 110 give 11 and 11, i.e.
			// a bar 22 wide starting at x 89. The end elements extend only one pixel outward.
			int backwardEnergyPixels   = (curElementIndex == 0 ) ? 1 : x - super.xPositionForValue(curElementIndex - 1) + 1;
			int forwardEnergyPixels    = (curElementIndex == times.length -1 ) ? 1 : super.xPositionForValue(curElementIndex + 1) - x + 1;
			
			// draw the rectangle painted on top of current element
			Color rectColor = getColor(colors, curElementIndex);
			// Elements without a colour get no bar.
			if (rectColor != null) {
				g.setColor(rectColor);
				g.fillRect( x - backwardEnergyPixels, /*top*/ tickBounds.height - 8, backwardEnergyPixels + forwardEnergyPixels, /* height */ 5);
			}

			
			// draw the day start on top of this element(if any)
	        long curElementTime = times[curElementIndex];
	        // A day-start line is drawn when the local midnight at or before this element lies
	        // after the previously painted element, so a day change among skipped indices still
	        // shows on the first tick after it. floorTime receives the negated zone offset to
	        // floor to local rather than GMT days.
	        if(curElementIndex > 0) {
		        long previousElementTime = times[previousIndex];	        
		        long dayStart = DateUtils.floorTime(curElementTime, -timeZone.getOffset(curElementTime), 86400000L);
	    		boolean infringesDay = previousElementTime < dayStart && dayStart <= curElementTime; 
	    		if(infringesDay){
	        		g.setColor(PredefinedColor.TIME_NAVIGATION_START_DAY.getColor());	        
	    			g.drawLine(x, tickBounds.height - 25,  x, tickBounds.height - 15);
	    		}
	        }
	        
	        // When indices between the previous and the current tick got no tick of their own, the
	        // first marker among them is shown on this tick so it is not lost.
	        Color markerColor = getColor(markerColors, curElementIndex);

	        // perform a 2nd check if current marker is empty, and the slider has multiple unmarked positions
	        if(markerColor == null && (curElementIndex - previousIndex) > 1)
	        	markerColor = getColor(markerColors, previousIndex +1 , curElementIndex);
	        
			if (markerColor != null) {
				g.setColor(markerColor);
				g.drawLine(x, tickBounds.height - 25,  x, tickBounds.height - 15);
			}
			
			// Remember this element for the next call of the same pass.
			if(previousIndex != curElementIndex)
			    previousIndex = curElementIndex;
			
			// Restores the graphics colour for the remaining slider painting.
			g.setColor(originalColor);
		}

		// if a new location is set, immediately repaint the slider
		@Override public void setThumbLocation(int x, int y)  
		{
			super.setThumbLocation(x, y);
			slider.repaint(); 
		}
	};
	
    /**
     * Shows the tooltip of the hovered index; if it has none, searches outward, alternately below
     * and above, up to the number of indices spanned by 50 pixels on either side, and takes the
     * nearest hit. The slider UI is null while the toolbar is inactive, hence the check.
     */
    private void animationSliderMouseMovedListener(MouseEvent event) {
		if (times.length == 0)
			return;

        BasicSliderUI ui = (BasicSliderUI)animationSlider.getUI();
        if (ui == null) {
            return;
        }
        int index = ui.valueForXPosition(event.getX());
        String tooltip = getTooltip(index);
        if (tooltip == null) {
            // Example: if 50 pixels span 4 indices to the right and 6 to the left, up to 6 steps
            // are tried each way, with indices clamped to the array ends.
            int maxDelta = Math.max(ui.valueForXPosition(event.getX() + 50) - index,
                                    index - ui.valueForXPosition(event.getX() - 50));
            for (int i = 1; i <= maxDelta; i++) {
                tooltip = getTooltip(Math.max(index - i, 0));
                if (tooltip != null) {
                    break;
                }
                tooltip = getTooltip(Math.min(index + i, times.length - 1));
                if (tooltip != null) {
                    break;
                }
            }
        }
        animationSlider.setToolTipText(tooltip);
    }
    
    /**
     * Returns the explicit tooltip, or for the first index at or after a local midnight a
     * formatted date with the short zone name, otherwise null. index must lie within times, and
     * toolTips must already have been created by setTimes.
     */
    public String getTooltip(int index){
    	
		String tooltip = toolTips[index];
	
		// Fill in time tooltip where local day starts
	    if(index > 0 && tooltip == null){
	        long timeAtIndex = times[index];	        
	        long dayStart = DateUtils.floorTime(timeAtIndex, -TimeZone.getDefault().getOffset(timeAtIndex), 86400000L);
			boolean infringesDay = times[index-1] < dayStart && dayStart <= timeAtIndex; 
			if(infringesDay){
				tooltip = dateFormat.format(new Date(timeAtIndex)) + " " + TimeZoneUtils.getShortDisplayName(dateFormat.getTimeZone(), timeAtIndex);
			}
	    }

	    
	    return tooltip;
    }
    
	/**
	 * Null for a missing array or for an index past its end.
	 */
	private static Color getColor(Color[] colors, int index) {
		
		if (colors == null) {
			return null;
		}
		if (index >= colors.length) {
			return null;
		}
		return colors[index];
	}
    
	/* returns the first color found, starting at the lowest index */
	private static Color getColor(Color[] colors, int startIndex, int endIndex) {
		
		for (int index = startIndex; index <= endIndex; index++) {
			if (colors[index] != null) {
				return colors[index];
			}
		}
		return null;
	}

    /**
     * Moves the thumb straight to the released position, because clicks in the track do not
     * scroll; the resulting change event makes animationSliderListener call setIndex. Failures of
     * valueForXPosition are ignored.
     */
    private void timeSliderMouseReleasedListener(MouseEvent e) {
        int index;
    	try {                    
            index = animationSliderUI.valueForXPosition(e.getX());
        } catch(Exception exception) {
            return;
        }
        if (animationSlider.getValue() == index) {
            return;
        }
        animationSlider.setValue(index);
        e.consume();
    }

    public TimeNavigatorToolbar() {
        super("Time Navigator");
        init();
    }

    public DateFormat getDateFormat() {
        return dateFormat;
    }

    /**
     * Also refreshes the label for the current selection; before anything is selected only the
     * format is stored.
     */
    public void setDateFormat(FastDateFormat fastDateFormat) {
        this.dateFormat = fastDateFormat;
    	if(index == -1)
    		return; // not yet initialized

    	long currentTime = times[index];

        String timeZoneLabel = " " + TimeZoneUtils.getShortDisplayName(dateFormat.getTimeZone(), currentTime);
        setMinTimeLabelWidth(timeZoneLabel);
        timeLabel.setText(dateFormat.format(currentTime) + timeZoneLabel);
    }
    

    public void setUseColoredSlider(boolean useColoredSlider)
    {
    	this.useColoredSlider = useColoredSlider;
    }
    
    
    
	public int getTimeCount() {
        return times.length;
    }

    /**
     * Returns a copy so callers cannot change the array this class searches.
     */
    public long[] getTimes() {
        return times.clone();
    }

	/**
	 * Replaces the times, clears every per-index decoration and then reselects the time nearest to
	 * the previous selection, so the view stays near the same moment. An equal array is ignored,
	 * which also keeps the existing colours and markers.
	 */
	public void setTimes(long[] times) {
        if (Arrays.equals(times, this.times)) {
            return;
        }
        // Long.MIN_VALUE when nothing was selected.
        long selectedTime = getSelectedTime();
        this.times = times.clone();
        // Period runs from the first to the last time, relying on ascending order.
        this.period = (times.length == 0) ? Period.NEVER : new Period(times[0], times[times.length - 1]);
        if (times.length == 0) {
            animationSlider.setMinimum(0);
            animationSlider.setMaximum(0);
            animationSlider.setValue(0);
            timeLabel.setText(MESSAGES.getString("TimeNavigatorToolbar.NoTimes"));
        }
        else {
            animationSlider.setMinimum(0);
            animationSlider.setMaximum(times.length - 1);
        }
        colors = null; // Invalidate all colors
        markerColors = new Color[times.length]; // Invalidate all markers
        toolTips = new String[times.length]; // Invalidate all tooltips
        // The paint-pass state refers to old indices, so it is reset.
        previousIndex = 0;

        // Cleared before reselecting, so when no nearest index is found the toolbar reports no
        // selection instead of a stale index.
        index = -1;
        selectNearestTime(selectedTime);
    }

    /**
     * Unlike setTimes, keeps colours and leaves any recording running.
     */
    public void eraseAllMarkers(){
        markerColors = new Color[times.length]; // Invalidate all markers
        toolTips = new String[times.length]; // Invalidate all tooltips
        
    }
    
	/**
	 * The array is kept, so coloured stepping stays active but finds no coloured index; while
	 * useColoredSlider is on, play will then not start.
	 */
	public void eraseAllColors() {
		if(colors == null)
			return;
		
		Arrays.fill(colors, null);
	};
    
	public int nearestIndexOf(long time) {
		return LongArrayUtils.binarySearchClosest(times, time);
	}


	/**
	 * Steps the closest index down when it lies after time: for times 10, 20, 30 and time 26 the
	 * closest is index 2 (30), so 1 is returned. A result of 0 or -1 is returned unchanged even if
	 * that time is later.
	 */
	public int nearestIndexBefore(long time) {
		int closestIndex = LongArrayUtils.binarySearchClosest(times, time);
		if(closestIndex <= 0) return closestIndex;
		if(times[closestIndex] > time) closestIndex--;
		return closestIndex;
	}
	
	/**
	 * Any change to colours, markers or tooltips first ends a running recording. The colour array
	 * is created on first use with the current length of times.
	 */
	public void setColor(int index, Color color){
		if(colors == null)
			colors = new Color[times.length];
		stopRecording();
		colors[index] = color;
	}

	/**
	 * markerColors exists only after setTimes has run, and index must lie within times.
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
     * Builds the controls in toolbar order. One major tick per index makes the custom UI paint
     * every element, and the timer gets the frame duration as its first delay, which play
     * overrides.
     */
    private void init() {
        setRollover(true);
        setBorderPainted(false);
        setFloatable(false);

        playButton.addActionListener(new ActionListenerDecorator(this::playButtonActionListener));
        playButton.addMouseListener(new MouseClickedAdapter(e -> playButtonMouseClickedListener((MouseEvent) e)));
        playButton.setIcon(IconUtils.getIcon(TimeNavigatorToolbar.class, "icons", "play.gif"));
        playButton.setToolTipText(MESSAGES.getString("TimeNavigatorToolbar.Play"));
        add(playButton);

        pauseButton.addActionListener(new ActionListenerDecorator(this::pauseButtonActionListener));
        pauseButton.setEnabled(false);
        pauseButton.setIcon(IconUtils.getIcon(TimeNavigatorToolbar.class, "icons", "pause.gif"));
        pauseButton.setToolTipText(MESSAGES.getString("TimeNavigatorToolbar.Pause"));
        add(pauseButton);

        stopButton.addActionListener(new ActionListenerDecorator(e -> stopAnimation()));
        stopButton.setEnabled(false);
        stopButton.setIcon(IconUtils.getIcon(TimeNavigatorToolbar.class, "icons", "stop.gif"));
        stopButton.setToolTipText(MESSAGES.getString("TimeNavigatorToolbar.Stop"));
        add(stopButton);

        stepBackButton.addActionListener(new ActionListenerDecorator(this::stepBackButtonActionListener));
        stepBackButton.setIcon(IconUtils.getIcon(TimeNavigatorToolbar.class, "icons", "step_back.gif"));
        stepBackButton.setToolTipText(MESSAGES.getString("TimeNavigatorToolbar.StepBack"));
        add(stepBackButton);

        stepForwardButton.addActionListener(new ActionListenerDecorator(this::stepForwardButtonActionListener));
        stepForwardButton.setIcon(IconUtils.getIcon(TimeNavigatorToolbar.class, "icons", "step_forward.gif"));
        stepForwardButton.setToolTipText(MESSAGES.getString("TimeNavigatorToolbar.StepForward"));
        add(stepForwardButton);

        recordButton.addActionListener(new ActionListenerDecorator(this::recordButtonActionListener));
        recordButton.setIcon(IconUtils.getIcon(TimeNavigatorToolbar.class, "icons", "record.gif"));
        recordButton.setToolTipText(MESSAGES.getString("TimeNavigatorToolbar.Record"));
        add(recordButton);

        animationSlider.setOrientation(JSlider.HORIZONTAL);
        animationSlider.addChangeListener(this::animationSliderListener);
        animationSlider.setPreferredSize(new Dimension(10000, 29));
        animationSlider.setPaintTicks(true);
        animationSlider.setMajorTickSpacing(1);
        animationSlider.setUI(animationSliderUI);
        animationSlider.addMouseListener(new MouseReleasedAdapter(e -> timeSliderMouseReleasedListener((MouseEvent)e)));
        animationSlider.setMinimum(0);
        animationSlider.setMaximum(0);
        animationSlider.setValue(0);
        animationSlider.addMouseMotionListener(new MouseMovedAdapter(e -> animationSliderMouseMovedListener((MouseEvent) e)));
        add(animationSlider);

        timeLabel.setText(MESSAGES.getString("TimeNavigatorToolbar.NoTimes"));
        add(timeLabel);

        add(Box.createHorizontalGlue());

        animationTimer = new Timer(movieFrameDurationMillis, this::animationTimerListener);
    }

    /**
     * Does nothing when nearestIndexOf reports -1, leaving the selection as it was.
     */
    public void selectNearestTime(long time) {
        autoSelectNearestTime = time;
        int index = nearestIndexOf(time);
        if (index == -1) {
            return;
        }
        setIndex(index);
    }

    /**
     * The index is stored before the slider moves, so the change event raised by setValue finds
     * the two equal and does not call setIndex again. An index outside times is rejected by the
     * Arguments check.
     */
    public void setIndex(int index) {
        Arguments.require.notNullArrayWithValidIndex(times, index);
        this.index = index;
        animationSlider.setValue(index);

        long currentTime = this.times[index];

        String timeZoneLabel = " " + TimeZoneUtils.getShortDisplayName(dateFormat.getTimeZone(), currentTime);
        setMinTimeLabelWidth(timeZoneLabel);
        timeLabel.setText(dateFormat.format(currentTime) + timeZoneLabel);
        changeListeners.fire(this);
        autoSelectNearestTime = times[index];
    }

	// reserves room for the widest formatted date plus the time zone label
    private void setMinTimeLabelWidth(String timeZoneLabel) {
		FontMetrics fontMetrics = getFontMetrics(getFont());
        int timeLabelWidth = fontMetrics.stringWidth(timeZoneLabel);
        int maxStringWidth = DateFormatUtils.calculateMaxStringWidth(dateFormat, fontMetrics);
        timeLabelWidth += maxStringWidth;
		int height = timeLabel.getHeight();
        Dimension dimension = new Dimension(timeLabelWidth, height);
        timeLabel.setMinimumSize(dimension);
    }

    /**
     * Moves to the next coloured index, wrapping around, or stays put when there is none.
     */
    private void increaseIndex() {
    	int colored = nextColoredIndex(index);
    	if (colored == -1)
    		return;
        setIndex(colored);
    }

    /**
     * Scans the indices after index, then those from 0 up to it, and returns the first with a
     * non-null colour; index itself is never checked, so -1 results when it is the only coloured
     * one. With colours at 2 and 5 among 8 times and index 5, indices 6 and 7 have none and the
     * wrap finds 2. While colors is null, the first scanned index returns index itself. In
     * uncoloured mode it simply steps with wrap-around.
     */
    private int nextColoredIndex(int index) {
    	if (times.length == 0)
    		return -1;
    	if(!useColoredSlider)
    		return nextIndex(index);
        for (int i = index + 1; i < times.length; i++)
        	if(colors == null)
        		return index;
        	else if(colors[i] != null)
        		return i;

        for (int i = 0; i < index; i++)
        	if(colors == null)
        		return index;
        	else if(colors[i] != null)
        		return i;
        return -1;
    }

	/**
	 * Mirror of nextColoredIndex: scans downward, then from the last index down to just above
	 * index.
	 */
	private int previousColoredIndex(int index) {
    	if (times.length == 0)
    		return -1;
    	if(!useColoredSlider)
    		return previousIndex(index);
        for (int i = index - 1; i >= 0; i--)
        	if(colors == null)
        		return index;
        	else if(colors[i] != null)
        		return i;

        for (int i = times.length - 1; i > index; i--)
        	if(colors == null)
        		return index;
        	else if(colors[i] != null)
        		return i;
        return -1;
    }

	/**
	 * Wraps from the last index to 0; from -1 it gives 0.
	 */
	private int nextIndex(int index) {
        index++;
        if (index == times.length) {
            index = 0;
        }
		return index;
	}
	
	/**
	 * Wraps from 0 to the last index.
	 */
	private int previousIndex(int index) {
        index--;
        if (index == -1) {
            index = times.length - 1;
        }
		return index;
	}
	
	private void decreaseIndex() {
        int colored = previousColoredIndex(index);
    	if (colored == -1)
    		return;
        setIndex(colored);
    }

    public void addChangeListener(Listener<TimeNavigatorToolbar> changeListener) {
        changeListeners.add(changeListener);
    }

    public void removeChangeListener(Listener<TimeNavigatorToolbar> changeListener) {
        changeListeners.remove(changeListener);
    }

    /**
     * Long.MIN_VALUE means no selection.
     */
    public long getSelectedTime() {
        if (index == -1) {
            return Long.MIN_VALUE;
        }
        else {
            return times[index];
        }
    }

    public int getIndex() {
        return index;
    }    

    /**
     * Stops the timer and closes any open movie when the toolbar is discarded.
     */
    public void dispose() {
        animationTimer.stop();
        stopRecording();
    }

    /**
     * A close failure is rethrown as RuntimeException before the field is cleared.
     */
    private void stopRecording() {
        if (aviWriter == null) {
            return;
        }
        try {
            aviWriter.close();
        }
        catch (IOException e) {
            throw new RuntimeException(e);
        }
        aviWriter = null;
    }

    /**
     * Takes the same path as the play button, and is skipped when already playing.
     */
    public void startAnimation() {
        if (isAnimating()) {
            return;
        }
        playButtonActionListener(null);
    }
    
    /**
     * A disabled stop button means no run is active, so repeated calls do nothing. It closes any
     * recording, then resets to the first coloured index, or to 0 when there is none.
     */
    public void stopAnimation() {
        if (!stopButton.isEnabled()) {
            return;
        }
		if (times.length == 0)
				return;
		stopRecording();
        animationTimer.stop();
        int firstcolor = nextColoredIndex(-1);
        if(firstcolor == -1)
        	firstcolor = 0;
        setIndex(firstcolor);
        playButton.setEnabled(true);
        recordButton.setEnabled(true);
        pauseButton.setEnabled(false);
        stepForwardButton.setEnabled(true);
        stepBackButton.setEnabled(true);
        stopButton.setEnabled(false);
        changeListeners.fire(this);
    }

    public boolean isRecording() {
        return aviWriter != null;
    }

    /**
     * Playing is tracked only through the enabled state of the pause button, so anything that
     * enables that button changes this result.
     */
    public boolean isAnimating() {
        return pauseButton.isEnabled();
    }

    public Period getPeriod() {
        return period;
    }

    public int getMovieFrameDurationMillis() {
        return movieFrameDurationMillis;
    }

    public void setMovieFrameDurationMillis(int movieFrameDurationMillis) {
        this.movieFrameDurationMillis = movieFrameDurationMillis;
    }

    /**
     * Takes effect only while the timer runs: the next tick notifies listeners instead of
     * stepping.
     */
    public void refireAnimationEvent() {
        refireAnimationEvent = true;
    }

    /**
     * Inactive mode stops playback and recording and removes the slider UI so the custom painting
     * stops; the mouse-moved handler checks for that null UI. Activating re-enables the controls
     * but leaves pause and stop off, as when nothing is playing.
     */
    public void setActive(boolean active) {
        if (!active) {
            animationTimer.stop();
            stopRecording();
        }
        playButton.setEnabled(active);
        recordButton.setEnabled(active);
        pauseButton.setEnabled(false);
        stepForwardButton.setEnabled(active);
        stepBackButton.setEnabled(active);
        stopButton.setEnabled(false);
        timeLabel.setVisible(active);
        animationSlider.setUI(active ? animationSliderUI : null);
    }		
}
