/*
 * Shows historical events in a modal check-box list and overlays the checked event's time series
 * on the current time series view, shifted in time. Checking a box records the selected event,
 * marks the cached series dirty and notifies the action listener; the caller then calls load,
 * which rereads the event's series over the event's own period and moves them by a per-event delay
 * so they land inside the view period it had on entry. refresh rebuilds the list only after load
 * has found a different event array. The arrow buttons, arrow keys and press-and-hold timers call
 * shift, which moves the loaded series and adds the step to that event's stored delay.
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
import javax.swing.KeyStroke;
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
import nl.ixvodex.fews.util.language.Messages;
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
    private static final Messages MESSAGES =
            Messages.initLanguage(TimeSeriesDialog.class.getPackage().getName(), "messages");

    private final JCheckBoxList histEventsList = new JCheckBoxList();

    private final HistoricalEvents historicalEvents;
    private final TimeSeriesBlobs timeSeriesBlobs;
    private final RegionConfig regionConfig;

    /**
     * Starts true so the first load always reads; set again by a new selection, markDirty or a
     * failed read.
     */
    private final AtomicBoolean timeSeriesDirty = new AtomicBoolean(true);
    /**
     * Set by load when the event array changes and cleared by refresh, which rebuilds the list
     * model only then.
     */
    private final AtomicBoolean guiDirty = new AtomicBoolean(false);
    /**
     * Last result of load, returned unchanged while the cache is valid; shift moves it in place.
     */
    private volatile TimeSeriesArrays loadedEventTimeSeries = new TimeSeriesArrays(FewsTimeSeriesHeader.class, 0);
    /**
     * Cache key together with the time series groups: a change in display-unit use forces a
     * reread.
     */
    private boolean displayUnitsUsedForLoadedEventTimeSeries = false;
    private Set<TimeSeriesGroup> loadedNonEventTimeSeriesGroups = Collections.emptySet();

    /**
     * Replaced only by load, when the fetched array differs by element equality.
     */
    private volatile HistoricalEvent[] events = (HistoricalEvent[]) HistoricalEvent.clasz.emptyArray();
    /**
     * HistoricalEvent.NONE is a sentinel compared by reference; while it is selected, shift does
     * nothing and load returns an empty result.
     */
    private volatile HistoricalEvent selectedHistoricalEvent = HistoricalEvent.NONE;
    /**
     * Called with a null event after a selection change or an effective shift, so implementations
     * must not read the event.
     */
    private volatile ActionListener actionListener = null;

    // shift step in milliseconds per key press, recomputed from the view period and time step on load
    private final AtomicLong shiftMillis = new AtomicLong(3600000L);
    /**
     * Total offset in milliseconds applied to each event's series, kept across loads so a reread
     * event returns at the same position while it still overlaps the view.
     */
    private final Map<HistoricalEvent, Long> delaysPerEvent = new ConcurrentHashMap<HistoricalEvent, Long>();

    private final Timer moveLeftTimer;
    private final Timer moveRightTimer;

    /**
     * Bound on the size of a single shift, applied in both directions.
     */
    private static final long MAX_TIME_SHIFT = 10000L * TimeUnit.YEAR.getMaximumMillis();

    public ActionListener getActionListener() {
        return actionListener;
    }

    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Throws IllegalArgumentException for any null argument. The timers are created after
     * initSwing, which is fine because the button mouse listeners only read them when a mouse
     * event fires.
     */
    public HistoricalEventsTool(JFrame parent, HistoricalEvents historicalEvents,
                                TimeSeriesBlobs timeSeriesBlobs, RegionConfig regionConfig) {
        super(parent, true);
        if (historicalEvents == null) throw new IllegalArgumentException("historicalEvents == null");
        if (timeSeriesBlobs == null) throw new IllegalArgumentException("timeSeriesBlobs == null");
        if (regionConfig == null) throw new IllegalArgumentException("regionConfig == null");
        initSwing();

        setTitle(MESSAGES.getString("Historical Events"));
        setIconImages(FewsIcons.getFewsIcons());
        this.historicalEvents = historicalEvents;
        this.timeSeriesBlobs = timeSeriesBlobs;
        this.regionConfig = regionConfig;

        // Holding a button down for 1000 ms starts repeated single steps every 100 ms until
        // release; a plain click shifts once through the button's action listener.
        moveLeftTimer = new Timer(100, event -> shift(KeyEvent.VK_LEFT, 1));
        moveLeftTimer.setInitialDelay(1000);
        moveRightTimer = new Timer(100, event -> shift(KeyEvent.VK_RIGHT, 1));
        moveRightTimer.setInitialDelay(1000);

        // Escape only hides the dialog, as closing the window does, so the instance and its delays
        // can be shown again.
        getRootPane().registerKeyboardAction(
                event -> setVisible(false),
                KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                JComponent.WHEN_IN_FOCUSED_WINDOW);

        setVisible(false);
    }

    private void initSwing() {
        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());
        contentPane.add(new JPanel(), BorderLayout.CENTER);

        //handle closing manually
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                setVisible(false);
            }
        });
        histEventsList.setCheckingMode(0);
        histEventsList.addKeyListener(new IncrementalSearchKeyListener(new ListFindAction(true)));
        // Only the first checked item is used; a null item means nothing is checked.
        histEventsList.addCheckBoxListener(listener ->
                treeValueChanged(((JCheckBoxList) listener).getFirstCheckedItem()));
        add(new JScrollPane(histEventsList), BorderLayout.CENTER);

        add(createTimeShiftPanel(), BorderLayout.SOUTH);

        setPreferredSize(new Dimension(300, 400));
        pack();
    }

    private JPanel createTimeShiftPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(2, 40, 2, 40));

        JButton leftButton = new JButton(leftArrowIcon);
        leftButton.setToolTipText(MESSAGES.getString("Global.ShiftTime.Left.Tooltip") + " (" +
                SwingUtils.getKeyStrokeText(KeyStroke.getKeyStroke("LEFT")) + ")");
        leftButton.addActionListener(event -> shift(KeyEvent.VK_LEFT, 1));
        leftButton.addKeyListener(new KeyPressedAdapter(event -> keyPressedListener((KeyEvent) event)));
        // Pressing restarts the timer so its initial delay is counted from this press.
        leftButton.addMouseListener(new MousePressedAdapter(event -> moveLeftTimer.restart()));
        leftButton.addMouseListener(new MouseReleasedAdapter(event -> moveLeftTimer.stop()));

        JButton rightButton = new JButton(rightArrowIcon);
        rightButton.setToolTipText(MESSAGES.getString("Global.ShiftTime.Right.Tooltip") + " (" +
                SwingUtils.getKeyStrokeText(KeyStroke.getKeyStroke("RIGHT")) + ")");
        rightButton.addActionListener(event -> shift(KeyEvent.VK_RIGHT, 1));
        rightButton.addKeyListener(new KeyPressedAdapter(event -> keyPressedListener((KeyEvent) event)));
        rightButton.addMouseListener(new MousePressedAdapter(event -> moveRightTimer.restart()));
        rightButton.addMouseListener(new MouseReleasedAdapter(event -> moveRightTimer.stop()));

        panel.add(leftButton, BorderLayout.WEST);
        panel.add(rightButton, BorderLayout.EAST);

        JPanel panel1 = new JPanel(new BorderLayout());
        panel1.setBorder(BorderFactory.createTitledBorder(MESSAGES.getString("Global.TimeShift")));
        panel1.add(panel, BorderLayout.CENTER);
        return panel1;
    }

    /**
     * Every call marks the series dirty, even when the same event stays selected, so the next load
     * rereads.
     */
    private void treeValueChanged(JCheckBox checkBox) {
        if (checkBox != null)
            selectedHistoricalEvent = getSelectedHistoricalEvent(checkBox);
        else
            selectedHistoricalEvent = HistoricalEvent.NONE;

        timeSeriesDirty.set(true);

        if (actionListener != null)
            actionListener.actionPerformed(null);
    }

    private static HistoricalEvent getSelectedHistoricalEvent(JCheckBox checkBox) {
        // The check box must be a CheckBoxListEntry whose value is a HistoricalEvent; anything
        // else fails with ClassCastException.
        return (HistoricalEvent) ((CheckBoxListEntry) (Object) checkBox).getValue();
    }

    private ActionListener createActionListenerFromKeyListener(final KeyListener keyListener, final int keyCode) {
        return event -> keyListener.keyPressed(new KeyEvent(this, KeyEvent.KEY_PRESSED, event.getWhen(), event.getModifiers(), keyCode, (char) keyCode));
    }

    /**
     * Shift multiplies the step by 10 and Control by 2, so both give 20; with a step of 3,600,000
     * ms, Shift+Control+Left moves by -72,000,000 ms. Keys other than left or right end with a
     * zero shift and have no effect.
     */
    private void keyPressedListener(final KeyEvent event) {
        event.consume();
        int keyCode = event.getKeyCode();
        long jump = 1;
        if (event.isShiftDown())
            jump *= 10;
        if (event.isControlDown())
            jump *= 2;
        shift(keyCode, jump);
    }

    /**
     * The applied shift is the step size times the multiplier. Only this increment moves the
     * loaded series, which already carry the earlier delay, while the stored value becomes the
     * running total: a stored 7,200,000 plus a step of 3,600,000 moves the series by 3,600,000 and
     * stores 10,800,000.
     */
    private void shift(final int keyCode, final long step) {
        long shiftMillis = this.shiftMillis.get();
        long shift = 0;
        if (keyCode == KeyEvent.VK_LEFT || keyCode == KeyEvent.VK_KP_LEFT)
            shift = -shiftMillis * step;
        if (keyCode == KeyEvent.VK_RIGHT || keyCode == KeyEvent.VK_KP_RIGHT)
            shift = shiftMillis * step;

        if (shift > MAX_TIME_SHIFT) shift = MAX_TIME_SHIFT;
        if (shift < -MAX_TIME_SHIFT) shift = -MAX_TIME_SHIFT;

        // With no event selected, or a zero shift, nothing moves and the listener is not called.
        if (shift != 0 && selectedHistoricalEvent != HistoricalEvent.NONE) {
            loadedEventTimeSeries.applyDelay(shift);
            Long delay = delaysPerEvent.get(selectedHistoricalEvent);
            if (delay != null && delay != 0) shift += delay;
            delaysPerEvent.put(selectedHistoricalEvent, shift);
            if (actionListener != null) actionListener.actionPerformed(null);
        }
    }

    public HistoricalEvent getSelectedHistoricalEvent() {
        return selectedHistoricalEvent;
    }

    public boolean hasHistoricalEvents() {
        return events.length > 0;
    }

    /**
     * Returns the selected event's series aligned to the view, the cached result when nothing
     * relevant changed, or an empty array when no listed event is selected. The view is changed as
     * a side effect: its period is replaced by the event's period and several display settings are
     * changed for the read.
     */
    public TimeSeriesArrays load(final TimeSeriesView view, final FewsTimeSeriesHeaders headers)
            throws DataStoreException {

        final Set<TimeSeriesGroup> timeSeriesGroups = headers.getTimeSeriesGroups();
        // Step size is the largest of one hundredth of the view period, the smallest time step in
        // the headers and one second. A 10-day view (864,000,000 ms) with a 900,000 ms time step
        // gives 8,640,000 ms. It is recomputed even when the cached result is returned.
        shiftMillis.set(MathUtils.max(view.getOverrulingViewPeriod().getDuration() / 100,
                headers.getMinTimeStepMillis(), 1000L));

        // getAndSet is the first operand, so the dirty flag is always cleared here; a failed read
        // sets it again in the finally block.
        if (!timeSeriesDirty.getAndSet(false) && loadedNonEventTimeSeriesGroups.equals(timeSeriesGroups) &&
                view.isDisplayUnitsUsed() == displayUnitsUsedForLoadedEventTimeSeries)
            return loadedEventTimeSeries;

        loadedNonEventTimeSeriesGroups = timeSeriesGroups;

        final HistoricalEvent[] events = this.historicalEvents.getEvents(headers, timeSeriesBlobs, regionConfig);
        if (!Arrays.equals(events, this.events)) {
            this.events = events;
            guiDirty.set(true);
        }

        final HistoricalEvent histEvent = selectedHistoricalEvent;
        // The selected event must be the same object as one in the fetched array; otherwise the
        // code below is skipped and an empty result is cached.
        if (histEvent != HistoricalEvent.NONE && ObjectArrayUtils.containsReference(events, histEvent)) {
            boolean success = false;
            try {
                final TimeSeriesSets sets = histEvent.toTimeSeriesSets(headers, timeSeriesBlobs, regionConfig);

                // The view's period on entry is kept, because the event's series are aligned to it
                // and the view is about to be switched to the event's period.
                Period overrulingViewPeriod = view.getOverrulingViewPeriod();
                view.setExtendIrregularTimeStepPeriod(false);
                view.setOverrulingViewPeriod(histEvent.getPeriod());
                view.setOverruleViewPeriodAlways(true);
                view.setMaximumViewPeriod(Period.ANY_TIME);
                view.setLocalDatum(true);
                view.setThresholdsVisible(false);
                view.setRemoveEmptyAndFullyCompletedMissing(true);

                final TimeSeriesArrays result;
                try {
                    result = view.read(sets);
                } finally {
                    // Only this flag is reset after the read; the other settings made above stay
                    // on the view.
                    view.setRemoveEmptyAndFullyCompletedMissing(false);
                }

                if (!result.isEmpty()) {
                    Long delay = delaysPerEvent.get(histEvent);
                    // The stored delay is reused only if the shifted series still overlap the view
                    // period from entry; otherwise the series' start is moved onto the view's
                    // start. With the view starting at T and the event at E, the new delay is T −
                    // E.
                    if (delay == null || !result.getPeriod().shiftToPast(-delay).isAnyTimeCommon(overrulingViewPeriod)) {
                        delay = overrulingViewPeriod.getStartTime() - result.getPeriod().getStartTime();
                        delaysPerEvent.put(histEvent, delay);
                    }
                    result.applyDelay(delay);
                }
                loadedEventTimeSeries = result;
                displayUnitsUsedForLoadedEventTimeSeries = view.isDisplayUnitsUsed();
                success = true;
                return result;
            } finally {
                if (!success)
                    timeSeriesDirty.set(true);
            }
        }

        // The empty result is cached with the dirty flag already cleared, so later loads return it
        // until the selection, groups or display units change.
        loadedEventTimeSeries = new TimeSeriesArrays(FewsTimeSeriesHeader.class, 0);
        return loadedEventTimeSeries;
    }

    /**
     * Does nothing unless load has recorded a new event array since the last rebuild.
     */
    public void refresh() {
        if (!guiDirty.getAndSet(false)) return;

        DefaultListModel model = new DefaultListModel<CheckBoxListEntry>();
        for (HistoricalEvent event : events) {
            // Matching by reference restores the check mark on the currently selected event.
            if (event == selectedHistoricalEvent)
                model.addElement(new CheckBoxListEntry(event, event.getName(), true));
            else
                model.addElement(new CheckBoxListEntry(event, event.getName(), false));
        }
        histEventsList.setModel(model);

        // Scrolls to the checked entry, if any, so the selection stays in sight after rebuilding.
        int[] checkedIndices = histEventsList.getCheckedIndexes();
        if (checkedIndices.length < 1)
            return;
        histEventsList.ensureIndexIsVisible(checkedIndices[0]);
    }

    /**
     * Forces the next load to reread instead of returning the cached result.
     */
    public void markDirty() {
        timeSeriesDirty.set(true);
    }

    @Override
    public void dispose() {
        // Stopping the timers keeps a held button from calling shift after the dialog is gone.
        moveLeftTimer.stop();
        moveRightTimer.stop();
        actionListener = null;
        super.dispose();
    }

}
