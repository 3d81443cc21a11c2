/*
 * Lets the user pick one historical event and overlays its time series on the current view,
 * shifted in time. Checking an event updates selectedHistoricalEvent, marks the series dirty and
 * fires the action listener. The caller then calls load, which reads the event's series through
 * the view and moves them so they overlap the view period. Between reads it returns a cached
 * result, and refresh rebuilds the list when the event set has changed. The arrow buttons, arrow
 * keys and held-mouse timers call shift, which moves the cached series by a step and adds that
 * step to the per-event total in delaysPerEvent. Shared state is kept in volatile or atomic fields
 * so it can be read and written from different threads.
 */
package nl.ixvodex.fews.gui.plugin.timeseries;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.Timer;

import nl.ixvodex.fews.gui.FewsIcons;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.runs.HistoricalEvent;
import nl.ixvodex.fews.system.data.runs.HistoricalEvents;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobs;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.util.swing.KeyStrokes;
import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.IconUtils;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.swing.CheckBoxListEntry;
import nl.ixvodex.util.swing.JCheckBoxList;
import nl.ixvodex.util.swing.JDisposableDialog;
import nl.ixvodex.util.swing.KeyPressedAdapter;
import nl.ixvodex.util.swing.MousePressedAdapter;
import nl.ixvodex.util.swing.MouseReleasedAdapter;
import nl.ixvodex.util.swing.SwingUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import skt.swing.search.IncrementalSearchKeyListener;
import skt.swing.search.ListFindAction;

public class HistoricalEventsTool extends JDisposableDialog implements Disposable {
	private final ImageIcon rightArrowIcon = IconUtils.getIcon(HistoricalEventsTool.class, "icons", "next.png");
	private final ImageIcon leftArrowIcon = IconUtils.getIcon(HistoricalEventsTool.class, "icons", "previous.png");

	private final JCheckBoxList histEventsList = new JCheckBoxList();
	private final HistoricalEvents historicalEvents;
	private final TimeSeriesBlobs timeSeriesBlobs;
	private final RegionConfig regionConfig;

	/**
	 * Starts true so the first load always reads; selection changes, markDirty and a failed read
	 * set it again.
	 */
	private final AtomicBoolean timeSeriesDirty = new AtomicBoolean(true);
	/**
	 * Set by load when the event array changes and cleared by refresh, which rebuilds the list
	 * only then.
	 */
	private final AtomicBoolean guiDirty = new AtomicBoolean(false);
	/**
	 * Result of the last read, returned as is while nothing is dirty; shift moves it in place.
	 */
	private volatile TimeSeriesArrays loadedEventTimeSeries = new TimeSeriesArrays(FewsTimeSeriesHeader.class, 0);
	private boolean displayUnitsUsedForLoadedEventTimeSeries = false;
	/**
	 * Groups of the headers used for the last read; a different set forces a re-read.
	 */
	private Set<TimeSeriesGroup> loadedNonEventTimeSeriesGroups = Collections.emptySet();
	private volatile HistoricalEvent[] events = (HistoricalEvent[]) HistoricalEvent.clasz.emptyArray();
	/**
	 * HistoricalEvent.NONE means nothing is checked; it is compared by reference.
	 */
	private volatile HistoricalEvent selectedHistoricalEvent = HistoricalEvent.NONE;

	/**
	 * Fired with a null event after a selection change and after each effective shift, so the
	 * owner can call load again.
	 */
	private volatile ActionListener actionListener = null;
	public ActionListener getActionListener() {
		return actionListener;
	}
	public void setActionListener(ActionListener actionListener) {
		this.actionListener = actionListener;
	}

	// one hour
	private final AtomicLong shiftMillis = new AtomicLong(3600000L);
	/**
	 * Total time offset in milliseconds per event, kept across reloads so a shifted event keeps
	 * its position.
	 */
	private final Map<HistoricalEvent,Long> delaysPerEvent = new ConcurrentHashMap<>();

	/**
	 * Repeat a one-step shift every 100 ms while an arrow button is held, after a one-second
	 * initial delay.
	 */
	private final Timer moveLeftTimer, moveRightTimer;
	/**
	 * Upper bound for the size of a single shift step in either direction.
	 */
	private static final long MAX_TIME_SHIFT = 10000L * TimeUnit.YEAR.getMaximumMillis();

	public HistoricalEventsTool(final JFrame owner, final HistoricalEvents historicalEvents,final TimeSeriesBlobs timeSeriesBlobs,final RegionConfig regionConfig) {
		// Modal dialog; the three sources are required because load uses all of them.
		super(owner, true);
		if (historicalEvents == null) throw new IllegalArgumentException("historicalEvents == null");
		if (timeSeriesBlobs   == null) throw new IllegalArgumentException("timeSeriesBlobs == null");
		if (regionConfig      == null) throw new IllegalArgumentException("regionConfig == null");

		initSwing();

		setTitle(Messages.get("Historical Events"));
		setIconImages(FewsIcons.getFewsIcons());

		this.historicalEvents = historicalEvents;
		this.timeSeriesBlobs = timeSeriesBlobs;
		this.regionConfig = regionConfig;

		moveLeftTimer = new Timer(100, e -> shift(KeyEvent.VK_LEFT, 1L));
		moveLeftTimer.setInitialDelay(1000);

		moveRightTimer = new Timer(100, e -> shift(KeyEvent.VK_RIGHT, 1L));
		moveRightTimer.setInitialDelay(1000);

		// Escape only hides the dialog so it can be shown again with its state intact.
		getRootPane().registerKeyboardAction(e -> setVisible(false), KeyStrokes.ESCAPE.getKeyStroke(), JComponent.WHEN_IN_FOCUSED_WINDOW);
		setVisible(false);
	}

	private void initSwing() {
		final Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());
		contentPane.add(new JPanel(), BorderLayout.CENTER);

		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		// Closing the window also just hides it; dispose is left to the owner.
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(final WindowEvent e) {
				HistoricalEventsTool.this.setVisible(false);
			}
		});

		histEventsList.setCheckingMode(0);
		histEventsList.addKeyListener(new IncrementalSearchKeyListener(new ListFindAction(true)));
		// The first checked entry, or null when none is checked, becomes the selected event.
		histEventsList.addCheckBoxListener(rl -> treeValueChanged(rl.getFirstCheckedItem()));

		add(new JScrollPane(histEventsList), BorderLayout.CENTER);
		add(createTimeShiftPanel(), BorderLayout.SOUTH);

		setPreferredSize(new Dimension(300, 400));

		pack();
	}

	private JPanel createTimeShiftPanel() {
		JPanel outerPanel = new JPanel();
		outerPanel.setLayout(new BorderLayout());
		outerPanel.setBorder(BorderFactory.createEmptyBorder(2, 40, 2, 40));

		JButton leftButton = new JButton(leftArrowIcon);
		leftButton.setToolTipText(Messages.get("Global.ShiftTime.Left.Tooltip")+" ("+SwingUtils.getKeyStrokeText(KeyStrokes.LEFT)+")");
		leftButton.addActionListener(e -> shift(KeyEvent.VK_LEFT, 1L));
		leftButton.addKeyListener(new KeyPressedAdapter(e -> keyPressedListener(e)));
		// Pressing restarts the repeat timer and releasing stops it, so a short click shifts once
		// through the action listener and a long press keeps shifting.
		leftButton.addMouseListener(new MousePressedAdapter(e -> moveLeftTimer.restart()));
		leftButton.addMouseListener(new MouseReleasedAdapter(e -> moveLeftTimer.stop()));

		JButton rightButton = new JButton(rightArrowIcon);
		rightButton.setToolTipText(Messages.get("Global.ShiftTime.Right.Tooltip")+" ("+SwingUtils.getKeyStrokeText(KeyStrokes.RIGHT)+")");
		rightButton.addActionListener(e -> shift(KeyEvent.VK_RIGHT, 1L));
		rightButton.addKeyListener(new KeyPressedAdapter(e -> keyPressedListener(e)));
		rightButton.addMouseListener(new MousePressedAdapter(e -> moveRightTimer.restart()));
		rightButton.addMouseListener(new MouseReleasedAdapter(e -> moveRightTimer.stop()));

		outerPanel.add(leftButton, BorderLayout.WEST);
		outerPanel.add(rightButton, BorderLayout.EAST);

		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(BorderFactory.createTitledBorder(Messages.get("Global.TimeShift")));
		panel.add(outerPanel,BorderLayout.CENTER);

		return panel;
	}

	/**
	 * A null entry clears the selection; either way the cache is marked dirty so the next load
	 * re-reads.
	 */
	private void treeValueChanged(final JCheckBox checkBoxListEntry) {
		if (checkBoxListEntry != null) {
			selectedHistoricalEvent = getSelectedHistoricalEvent(checkBoxListEntry);
		} else {
			selectedHistoricalEvent = HistoricalEvent.NONE;
		}
		timeSeriesDirty.set(true);
		if (actionListener != null) {
			actionListener.actionPerformed(null);
		}
	}

	/**
	 * Relies on each entry being a CheckBoxListEntry whose value is a HistoricalEvent, as refresh
	 * builds them.
	 */
	private static HistoricalEvent getSelectedHistoricalEvent(final JCheckBox checkBoxListEntry) {
		return (HistoricalEvent) ((CheckBoxListEntry) checkBoxListEntry).getValue();
	}

	/**
	 * Wraps a key listener as an action listener by creating a KEY_PRESSED event for the given
	 * key, with the action's time and modifiers.
	 */
	private ActionListener createActionListenerFromKeyListener(final KeyListener keyListener, final int key) {
		return e -> {
			keyListener.keyPressed(new KeyEvent(HistoricalEventsTool.this, KeyEvent.KEY_PRESSED, e.getWhen(), e.getModifiers(),
					key, (char) key));
		};
	}

	/**
	 * Shift multiplies the step by 10 and Ctrl by 2, so both together give 20 steps. Keys other
	 * than the arrows end up as a zero shift and are ignored.
	 */
	private void keyPressedListener(final KeyEvent e) {
		e.consume();
		int keyCode = e.getKeyCode();
		long multiplier = 1L;
		if (e.isShiftDown()) {
			multiplier *= 10L;
		}
		if (e.isControlDown()) {
			multiplier *= 2L;
		}
		shift(keyCode, multiplier);
	}

	/**
	 * Example: with shiftMillis 3,600,000, Shift+Left gives -36,000,000. If the stored total was
	 * 7,200,000, the new total is -28,800,000.
	 */
	private void shift(final int keyCode, final long multiplier) {
		long delay = 0L;
		if (keyCode == KeyEvent.VK_LEFT || keyCode == KeyEvent.VK_KP_LEFT) {
			delay = -shiftMillis.get() * multiplier;
		}
		if (keyCode == KeyEvent.VK_RIGHT || keyCode == KeyEvent.VK_KP_RIGHT) {
			delay = shiftMillis.get() * multiplier;
		}

		if (delay > MAX_TIME_SHIFT) {
			delay = MAX_TIME_SHIFT;
		}
		if (delay < -MAX_TIME_SHIFT) {
			delay = -MAX_TIME_SHIFT;
		}

		// Nothing changes when the key is not an arrow or no event is selected.
		if (delay == 0L) return;

		if (selectedHistoricalEvent == HistoricalEvent.NONE) return;

		// The cached series moves by this step only, while the map stores the running total that
		// load applies to a fresh read.
		loadedEventTimeSeries.applyDelay(delay);
		final Long prevDelay = delaysPerEvent.get(selectedHistoricalEvent);

		if (prevDelay != null && prevDelay != 0L) {
			delay += prevDelay;
		}

		delaysPerEvent.put(selectedHistoricalEvent, delay);
		if (actionListener != null) {
			actionListener.actionPerformed(null);
		}
	}

	public HistoricalEvent getSelectedHistoricalEvent() {
		return selectedHistoricalEvent;
	}

	public boolean hasHistoricalEvents() {
		return events.length > 0;
	}

	public TimeSeriesArrays load(final TimeSeriesView timeSeriesView, final FewsTimeSeriesHeaders timeSeriesData) throws DataStoreException {
		final Set<TimeSeriesGroup> timeSeriesGroups = timeSeriesData.getTimeSeriesGroups();

		// The step is the largest of one hundredth of the view period, the smallest time step and
		// one second. A 10-day view gives 8,640,000 ms unless the time step is larger.
		shiftMillis.set(MathUtils.max(timeSeriesView.getOverrulingViewPeriod().getDuration() / 100L, timeSeriesData.getMinTimeStepMillis(), 1000L));

		// getAndSet clears the dirty flag here even when a read follows; the finally block below
		// sets it again if that read fails.
		if (!timeSeriesDirty.getAndSet(false) &&
			loadedNonEventTimeSeriesGroups.equals(timeSeriesGroups) &&
			timeSeriesView.isDisplayUnitsUsed() == displayUnitsUsedForLoadedEventTimeSeries) {
			return loadedEventTimeSeries;
		}

		loadedNonEventTimeSeriesGroups = timeSeriesGroups;

		final HistoricalEvent[] events = historicalEvents.getEvents(timeSeriesData, timeSeriesBlobs, regionConfig);
		if (!Arrays.equals(events, this.events)) {
			this.events = events;
			guiDirty.set(true);
		}
		final HistoricalEvent currentlySelectedHistoricalEvent = selectedHistoricalEvent;
		// The event must still be in the fresh event array, compared by reference; otherwise an
		// empty result is cached.
		if (currentlySelectedHistoricalEvent != HistoricalEvent.NONE && ObjectArrayUtils.containsReference(events, currentlySelectedHistoricalEvent)) {
			boolean ok = false;
			try {
				TimeSeriesSets timeSeriesSets = currentlySelectedHistoricalEvent.toTimeSeriesSets(timeSeriesData, timeSeriesBlobs, regionConfig);
				// The view period is captured before the view is switched to the event's own
				// period, because the delay check below must use the period the user was viewing.
				final Period viewPeriod = timeSeriesView.getOverrulingViewPeriod();
				timeSeriesView.setExtendIrregularTimeStepPeriod(false);
				timeSeriesView.setOverrulingViewPeriod(currentlySelectedHistoricalEvent.getPeriod());
				timeSeriesView.setOverruleViewPeriodAlways(true);
				timeSeriesView.setMaximumViewPeriod(Period.ANY_TIME);
				timeSeriesView.setLocalDatum(true);
				timeSeriesView.setThresholdsVisible(false);
				timeSeriesView.setRemoveEmptyAndFullyCompletedMissing(true);
				final TimeSeriesArrays timeSeriesArrays;
				// Removal of empty series applies only to this read and is switched off again even
				// if the read throws.
				try {
					timeSeriesArrays = timeSeriesView.read(timeSeriesSets);
				} finally {
					timeSeriesView.setRemoveEmptyAndFullyCompletedMissing(false);
				}
				if (!timeSeriesArrays.isEmpty()) {
					Long delay = delaysPerEvent.get(currentlySelectedHistoricalEvent);
					// A stored delay is reused only while the series moved by it still overlaps
					// the view. Otherwise the series start is aligned to the view start; for
					// example, view start T and series start S give delay T minus S.
					if (delay == null || !timeSeriesArrays.getPeriod().shiftToPast(-delay).isAnyTimeCommon(viewPeriod)) {
						delay = viewPeriod.getStartTime() - timeSeriesArrays.getPeriod().getStartTime();
						delaysPerEvent.put(currentlySelectedHistoricalEvent, delay);
					}
					timeSeriesArrays.applyDelay(delay);
				}
				loadedEventTimeSeries = timeSeriesArrays;
				displayUnitsUsedForLoadedEventTimeSeries = timeSeriesView.isDisplayUnitsUsed();
				ok = true;
				return timeSeriesArrays;
			} finally {
				// Any exception leaves the cache dirty so the next load retries.
				if (!ok) {
					timeSeriesDirty.set(true);
				}
			}
		} else {
			// Because the dirty flag was cleared, this empty result is returned on later calls
			// until a selection change, group or unit change, or markDirty.
			final TimeSeriesArrays emptyTimeSeriesArrays = new TimeSeriesArrays(FewsTimeSeriesHeader.class, 0);
			loadedEventTimeSeries = emptyTimeSeriesArrays;
			return emptyTimeSeriesArrays;
		}
	}

	/**
	 * Does nothing unless load found a changed event array. The entry identical to the selected
	 * event is checked, and the list scrolls to the first checked entry.
	 */
	public void refresh() {
		if (!guiDirty.getAndSet(false)) {
			return;
		}
		final DefaultListModel<CheckBoxListEntry> listModel = new DefaultListModel<>();
		for (final HistoricalEvent event : events) {
			if (event == selectedHistoricalEvent) {
				listModel.addElement(new CheckBoxListEntry(event, event.getName(), true));
			} else {
				listModel.addElement(new CheckBoxListEntry(event, event.getName(), false));
			}
		}
		histEventsList.setModel(listModel);
		final int[] checked = histEventsList.getCheckedIndexes();
		if (checked.length < 1) return;
		histEventsList.ensureIndexIsVisible(checked[0]);
	}

	public void markDirty() {
		timeSeriesDirty.set(true);
	}

	/**
	 * Timers are stopped and the listener dropped so no shift or callback reaches the owner after
	 * disposal.
	 */
	@Override
	public void dispose() {
		moveLeftTimer.stop();
		moveRightTimer.stop();

		actionListener = null;

		super.dispose();
	}
}
