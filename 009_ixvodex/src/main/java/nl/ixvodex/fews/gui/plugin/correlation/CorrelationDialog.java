/*
 * Hosts the correlation module as an explorer plugin panel. run parses the space-separated
 * arguments, picks a segment-driven or display-config-driven event selection model, and builds a
 * split pane with selection controls on the left and switchable card views on the right. It then
 * starts a background thread that waits for the model's controller to initialize before applying
 * the first selection on the Swing event thread. The views and toolbar listeners share the one
 * eventSelectionModel and report failures through errorHandler. dispose clears the alive flag so a
 * pending initialization callback does nothing, then stops the waiting thread and disposes the
 * model.
 */
package nl.ixvodex.fews.gui.plugin.correlation;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerPlugin;
import nl.ixvodex.fews.gui.plugin.consumers.SegmentSelectionConsumer;
import nl.ixvodex.fews.gui.plugin.timeseries.TimeSeriesStatusBar;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.SegmentNode;
import nl.ixvodex.fews.util.swing.KeyStrokes;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ExtendedThread;
import nl.ixvodex.util.IconUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.Timeout;
import nl.ixvodex.util.TitleProvider;
import nl.ixvodex.util.swing.JPopupMenuPlus;
import nl.ixvodex.util.swing.JToolBarPlus;
import nl.ixvodex.util.swing.VerticalFlowLayout;
import nl.ixvodex.util.swing.dropdownbutton.DropDownButtonModel;

public class CorrelationDialog
    extends JPanel
    implements FewsExplorerPlugin, TitleProvider, SegmentSelectionConsumer {

    /**
     * Created and started at the end of run; dispose stops it.
     */
    private ExtendedThread waitForInitializationThread = null;
    private JPopupMenuPlus debugPopupMenu = new JPopupMenuPlus();
    /**
     * Assigned in initGui to the control panel, so it stays null until initGui has run; the
     * listeners and setSegment rely on it being set.
     */
    private ErrorHandler errorHandler = null;
    private FewsEnvironment environment = null;

    private JSplitPane splitPane = null;
    private JPanel cardPanel = null;

    private ImageIcon scatterplotIcon = null;
    private ImageIcon travelTimeIcon = null;

    private JToolBarPlus toolBar = null;

    /**
     * The constant names serve both as CardLayout keys in cardPanel and as toggle button names, so
     * showing the card named by a button's getName selects the matching view.
     */
    private enum CardViews {
        PLOT, EVENTS, FORECAST;
    }

    /**
     * Volatile so that the false written by dispose is seen when the callback queued by the
     * initialization thread checks it.
     */
    private volatile boolean alive = true;
    /**
     * Built once by getViewControlButtons and returned on later calls.
     */
    private ArrayList<Component> cardViewControls = null;
    private String title;
    private CorrelationEventSelectionModel eventSelectionModel = null;
    /**
     * Both flags are set only by parseArgs, before initGui, because they decide the model type and
     * whether the forecast card and button exist.
     */
    private boolean listenToSegmentSelection = false;
    private boolean hideForecast = false;

    public String getTitle() {
        return title;
    }

    public String getName() {
        return "nl.ixvodex.fews.gui.plugin.correlation.CorrelationDialog";
    }

    /**
     * Ignored unless the segmentSelection argument was given. In that mode run always creates a
     * SegmentSelectionCorrelationEventSelectionModel, so the cast holds. A null segment or one
     * without locations clears the error message but leaves the downstream location unchanged.
     */
    public void setSegment(SegmentNode segment) {
        if (!listenToSegmentSelection) return;

        errorHandler.setErrorMessage(null);
        if (segment != null && !segment.getLocations().isEmpty()) {
            // Only the first location of the segment is used as the downstream location.
            Location location = segment.getLocations().getFirst();
            try {
                ((SegmentSelectionCorrelationEventSelectionModel)eventSelectionModel).setDownstreamLocation(
                    location.getId());
            } catch (Exception e) {
                errorHandler.setErrorMessage(
                    "Error setting segment selection " + location.getId() + ": " + e.getMessage());
            }
        }
    }

    public CorrelationDialog() throws HeadlessException {
        // The title is fixed at construction from the message bundle.
        title = Messages.get("Global.CorrelationModule");
    }

    public void run(final FewsEnvironment environment, String args) throws Exception {
        Arguments.require.notNull(environment);

        // Must come first, because the model chosen just below depends on
        // listenToSegmentSelection.
        parseArgs(args);

        this.environment = environment;
        if (listenToSegmentSelection) {
            eventSelectionModel = new SegmentSelectionCorrelationEventSelectionModel(environment);
        }
        else {
            eventSelectionModel = new DisplayCorrelationEventSelectionModel(environment);
        }

        // When the panel sits directly in a Frame, that frame's title is set as well.
        Container parent = getParent();
        if (parent instanceof Frame) {
            Frame frame = (Frame)parent;
            frame.setTitle(Messages.get("Global.CorrelationModule"));
        }
        // Runs after environment and eventSelectionModel are assigned, because initGui passes the
        // model to every panel and the datum/unit buttons read environment.
        initGui();

        waitForInitializationThread = ThreadUtils.newThread(
            () -> {

                // Polls up to 100 times with 50 ms sleeps, so it waits about 5 seconds at most and
                // then continues even if the controller is still not initialized.
                for (int i = 0; !eventSelectionModel.getCorrelationController().isInitialized() && i < 100; i++) ThreadUtils.sleep(50);

                // The first selection and the relayout touch Swing components, so they run on the
                // event dispatch thread.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        // Skips the work if dispose ran while the thread was waiting.
                        if (!alive) return;
                        if (listenToSegmentSelection) {
                            setSegment(environment.getSegmentSelection().getSelectedSegment());
                        }
                        else {
                            setConfigFile();
                        }

                        resizeSelectionPanel(splitPane);
                    }
                });
            },
            "waitForInitializationThread"
        );

        waitForInitializationThread.start();
    }

    private void setConfigFile() {
        // In display mode the first available display config file is selected initially.
        ConfigFile configFile = eventSelectionModel.getCorrelationDisplayConfigFiles().get(0);
        try {
            ((DisplayCorrelationEventSelectionModel)eventSelectionModel).setSelectedConfigFile(configFile);
        } catch (Exception e) {
            errorHandler.setErrorMessage("Error setting display group " + configFile.getName() + ": " + e.getMessage());
        }
    }

    /**
     * alive is cleared before stopping the thread, so a callback already queued returns at once.
     * The model can still be null if run never got that far.
     */
    public void dispose() {
        alive = false;
        ThreadUtils.stop(Timeout.start(1000), waitForInitializationThread);

        if (eventSelectionModel != null) {
            eventSelectionModel.dispose();
        }
    }

    public boolean isAlive() {
       return alive;
    }

    /**
     * The left side is a scroll pane holding the toolbar, the optional display config selector and
     * the control panel. The right side is a CardLayout panel with the plot, events and optional
     * forecast views.
     */
    private void initGui() {
        setLayout(new BorderLayout());
        JScrollPane uiScrollPane = new JScrollPane();
        uiScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        uiScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        uiScrollPane.getVerticalScrollBar().setUnitIncrement(16);

        JPanel leftPanel = new JPanel(new VerticalFlowLayout());

        toolBar = initButtonBar();
        leftPanel.add(toolBar);

        CorrelationControlPanel controlPanel = new CorrelationControlPanel(eventSelectionModel);
        // The control panel doubles as the error handler and is assigned before the display config
        // selector and forecast panel receive it.
        errorHandler = controlPanel;

        // The toolbar already holds this dialog's view buttons and a separator. The control
        // panel's own buttons are appended after them, followed by the datum/unit control, which
        // needs toolBar to exist.
        for (Component cardViewControl : controlPanel.getViewControlButtons()) {
            toolBar.add(cardViewControl);
        }
        addDisplayUnitToggleButton();

        // Only shown when not following segment selection; the cast holds because run created a
        // DisplayCorrelationEventSelectionModel in that case.
        if (!listenToSegmentSelection) {
            leftPanel.add(new DisplayConfigSelectionPanel((DisplayCorrelationEventSelectionModel) eventSelectionModel, errorHandler));
        }

        leftPanel.add(controlPanel);

        controlPanel.setMinimumSize(new Dimension(120, 100));
        controlPanel.setLayout(new BoxLayout(controlPanel, BoxLayout.Y_AXIS));

        uiScrollPane.getViewport().add(leftPanel);
        uiScrollPane.getViewport().setPreferredSize(new Dimension(200, 500));

        // PLOT is added first, so CardLayout shows it initially, matching the plot button that
        // starts selected.
        cardPanel = new JPanel(new CardLayout());
        ScatterPlotPanel scatterPlotPanel = new ScatterPlotPanel(eventSelectionModel);
        cardPanel.add(CardViews.PLOT.name(), scatterPlotPanel);
        EventsTablePanel eventsPanel = new EventsTablePanel(eventSelectionModel);
        cardPanel.add(CardViews.EVENTS.name(), eventsPanel);
        if (!hideForecast) {
            ForecastPanel forecastPanel = new ForecastPanel(eventSelectionModel, errorHandler);
            cardPanel.add(CardViews.FORECAST.name(), forecastPanel);
        }

        cardPanel.setPreferredSize(new Dimension(300, 500));
        cardPanel.setMinimumSize(new Dimension(50, 50));

        splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        splitPane.setLeftComponent(uiScrollPane);
        splitPane.setRightComponent(cardPanel);

        add(splitPane, BorderLayout.CENTER);
        // Sets the initial width of the left selection pane to 250 pixels.
        splitPane.setDividerLocation(250);

        initDebugPopUpMenu();
    }

    /**
     * Called once from the initialization callback. It assumes the split pane's left component is
     * the JScrollPane built in initGui, and it revalidates and repaints it after the first
     * selection has been applied.
     */
    private static void resizeSelectionPanel(JSplitPane splitPane) {
        JScrollPane scrollPane = (JScrollPane)splitPane.getLeftComponent();
        JPanel selectionPanel = (JPanel)scrollPane.getViewport().getView();
        int verticalBarSpace = scrollPane.getVerticalScrollBar().getWidth() + splitPane.getDividerSize() + 5;
        Dimension predefinedSize = new Dimension(scrollPane.getWidth() - verticalBarSpace, scrollPane.getHeight() - verticalBarSpace);
        scrollPane.validate();
        scrollPane.repaint();
    }

    public void toFront() {
    }

    /**
     * Creates the toggle buttons lazily. initButtonBar calls it during initGui, which stores the
     * plot icons the plot-type listener compares against.
     */
    public ArrayList<Component> getViewControlButtons() {
        if (cardViewControls != null) {
            return cardViewControls;
        }

        cardViewControls = new ArrayList<Component>();

        // Makes the buttons behave as an exclusive group that cannot be emptied. Each button's
        // listeners are removed while its state is changed and then re-added from the saved array,
        // so these setSelected calls neither re-enter this listener nor fire plotTypeListener.
        // Example: clicking the selected plot button deselects it, so it is reselected. Clicking
        // the events button shows the EVENTS card and unselects the others.
        ItemListener cardSwitchListener = e -> {
            JToggleButton button = (JToggleButton)e.getItem();
            int stateChange = e.getStateChange();
            for (Component b : cardViewControls) {
                JToggleButton cardViewControl = (JToggleButton)b;
                ItemListener[] itemListeners = cardViewControl.getItemListeners();
                for (ItemListener itemListener : itemListeners) {
                    cardViewControl.removeItemListener(itemListener);
                }
                if (cardViewControl == button) {
                    if (stateChange == ItemEvent.DESELECTED) {
                        cardViewControl.setSelected(true);
                    } else {
                        CardLayout cl = (CardLayout)(cardPanel.getLayout());
                        cl.show(cardPanel, cardViewControl.getName());
                        cardViewControl.setSelected(true);
                    }
                } else {
                    cardViewControl.setSelected(false);
                }
                for (ItemListener itemListener : itemListeners) {
                    cardViewControl.addItemListener(itemListener);
                }
            }
        };

        // Both plot buttons carry the PLOT name, so the icon instance decides between scatter and
        // travel-time plots. Selecting the events button sets the plot type to null.
        ItemListener plotTypeListener = e -> {
            if (e.getStateChange() == ItemEvent.SELECTED) {
                JToggleButton button = (JToggleButton)e.getItem();
                if (button.getName().equals(CardViews.PLOT.name())) {
                    if (button.getIcon() == scatterplotIcon) {
                        eventSelectionModel.setPlotType(CorrelationEventSelectionModel.PlotType.SCATTER_PLOT);
                    } else if (button.getIcon() == travelTimeIcon) {
                        eventSelectionModel.setPlotType(CorrelationEventSelectionModel.PlotType.TRAVELTIME_PLOT);
                    }
                } else {
                    eventSelectionModel.setPlotType(null);
                }
            }
        };

        // Every view button is fixed at 25 by 25 pixels.
        final Dimension size = new Dimension(25, 25);
        JToggleButton plotButton = new JToggleButton();
        plotButton.setName(CardViews.PLOT.name());
        plotButton.setToolTipText(Messages.get("Global.ScatterPlot"));
        scatterplotIcon = IconUtils.getIcon(getClass(), "icons", "chart_points.png");
        plotButton.setIcon(scatterplotIcon);
        plotButton.setPreferredSize(size);
        plotButton.setMinimumSize(size);
        plotButton.setMaximumSize(size);
        plotButton.setSelected(true);
        plotButton.addItemListener(cardSwitchListener);
        plotButton.addItemListener(plotTypeListener);
        cardViewControls.add(plotButton);

        JToggleButton traveltimeButton = new JToggleButton();
        // Shares the PLOT card name with plotButton, so both show the same plot card and differ
        // only in plot type.
        traveltimeButton.setName(CardViews.PLOT.name());
        traveltimeButton.setToolTipText(Messages.get("Global.TravelTimePlot"));
        travelTimeIcon = IconUtils.getIcon(getClass(), "icons", "chart_time_points.png");
        traveltimeButton.setIcon(travelTimeIcon);
        traveltimeButton.setPreferredSize(size);
        traveltimeButton.setMinimumSize(size);
        traveltimeButton.setMaximumSize(size);
        traveltimeButton.setSelected(false);
        traveltimeButton.addItemListener(cardSwitchListener);
        traveltimeButton.addItemListener(plotTypeListener);
        cardViewControls.add(traveltimeButton);

        JToggleButton eventsButton = new JToggleButton();
        eventsButton.setName(CardViews.EVENTS.name());
        eventsButton.setToolTipText(Messages.get("Global.Events"));
        eventsButton.setIcon(IconUtils.getIcon(getClass(), "icons", "table.png"));
        eventsButton.setPreferredSize(size);
        eventsButton.setMaximumSize(size);
        eventsButton.setMinimumSize(size);
        eventsButton.setSelected(false);
        eventsButton.addItemListener(cardSwitchListener);
        eventsButton.addItemListener(plotTypeListener);
        cardViewControls.add(eventsButton);

        if (!hideForecast) {
            JToggleButton forecastButton = new JToggleButton();
            forecastButton.setName(CardViews.FORECAST.name());
            forecastButton.setToolTipText(Messages.get("Global.Forecast"));
            forecastButton.setIcon(IconUtils.getIcon(getClass(), "icons", "chart_line.png"));
            forecastButton.setPreferredSize(size);
            forecastButton.setMaximumSize(size);
            forecastButton.setMinimumSize(size);
            forecastButton.setSelected(false);
            forecastButton.addItemListener(cardSwitchListener);
            cardViewControls.add(forecastButton);
        }
        return cardViewControls;
    }

    /**
     * Tokens are compared case-insensitively, and unknown ones are ignored. A null or empty string
     * leaves both flags false. Example: "SegmentSelection hideforecast" sets both flags.
     */
    private void parseArgs(String args) {
        if (args == null) return;

        if (args.isEmpty()) return;

        for (String arg : TextUtils.split(args, ' ', '\'')) {
            if (arg.equalsIgnoreCase("segmentSelection")) {
                listenToSegmentSelection = true;
            }
            if (arg.equalsIgnoreCase("hideForecast")) {
                hideForecast = true;
            }
        }
    }

    /**
     * A non-floatable bar holding the view buttons followed by a separator; initGui appends the
     * remaining controls later.
     */
    private JToolBarPlus initButtonBar() {
        JToolBarPlus bar = new JToolBarPlus();
        bar.setFloatable(false);
        bar.setIconResource(getClass(), "icons");

        for (Component component : getViewControlButtons()) {
            bar.add(component);
        }
        bar.add(new JToolBar.Separator());
        return bar;
    }

    // Debug

    private void initDebugPopUpMenu() {
        // The menu is unregistered and cleared first, so calling this again rebuilds it instead of
        // adding a second item.
        assert ThreadUtils.isEventDispatchThread();
        debugPopupMenu.unregisterAsDebugMenu();
        debugPopupMenu.removeAll();
        debugPopupMenu.setInvoker(null);
        debugPopupMenu.setInvoker(this);
        debugPopupMenu.registerAsDebugMenu();
        debugPopupMenu.add("show location ids", false, debugIdsVisible);
    }

    /**
     * Like the other listener fields, this is initialized during construction, so it is non-null
     * by the time run builds the GUI.
     */
    private ActionListener debugIdsVisible = e -> {
        boolean visible = ((JCheckBoxMenuItem)e.getSource()).isSelected();
        eventSelectionModel.setLocationIdsVisible(visible);
    };

    /**
     * Without display unit conversions, there is a single datum toggle whose selected state is the
     * inverse of showLocalDatum. With conversions, a drop-down toggle holds two radio groups:
     * "datum" (local/global) and "units" (display/system). These are initialized from the model's
     * current settings.
     */
    private void addDisplayUnitToggleButton() {
        RegionConfig regionConfig = environment.getRegionConfig();
        boolean showDisplayUnits = eventSelectionModel.isShowDisplayUnits();
        boolean showLocalDatum = eventSelectionModel.isShowLocalDatum();

        if (regionConfig.getParameters().getDisplayUnitConversions() == null) {
            toolBar.add("peilschaal.png", TimeSeriesStatusBar.getDatumText(environment, true), statusBarDatumActionListener, !showLocalDatum, "datumLocal");
        } else {
            DropDownButtonModel dropDownButtonModel = toolBar.addToggleDropDownToggleButton("peilschaal.png", TimeSeriesStatusBar.getDatumText(environment, true), KeyStrokes.CTRL_O, statusBarDatumActionListener, false, "datumLocal", true).getDropDownButtonModel();
            dropDownButtonModel.addRadioButtonMenuItem(null, TimeSeriesStatusBar.getDatumText(environment, true), null, localDatumActionListener, showLocalDatum, "datum", "localDatum");
            dropDownButtonModel.addRadioButtonMenuItem(null, TimeSeriesStatusBar.getDatumText(environment, false), null, globalDatumActionListener, !showLocalDatum, "datum", "globalDatum");
            dropDownButtonModel.addSeparator();
            dropDownButtonModel.addRadioButtonMenuItem(null, TimeSeriesStatusBar.getDisplayUnitsText(environment), null, displayUnitsListener, showDisplayUnits, "units", "displayUnits");
            dropDownButtonModel.addRadioButtonMenuItem(null, TimeSeriesStatusBar.getSystemUnitsText(environment), null, systemUnitsActionListener, !showDisplayUnits, "units", "systemUnits");
        }
    }

    private ActionListener localDatumActionListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            // The local item being selected means the local datum is shown. The main datum toggle
            // is then set to the opposite state, and its tooltip is updated to the matching datum
            // text.
            boolean showLocal = toolBar.isSelected(this);
            try {
                eventSelectionModel.setShowLocalDatum(showLocal);
            } catch (Exception e2) {
                errorHandler.setErrorMessage("Error changing datum: " + e2.getMessage());
            }
            toolBar.setSelected(statusBarDatumActionListener, !showLocal);
            toolBar.setToolTipText(statusBarDatumActionListener, TimeSeriesStatusBar.getDatumText(environment, showLocal));
        }
    };

    private ActionListener globalDatumActionListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            // The global item being selected means the local datum is not shown, hence the
            // negation.
            boolean showLocal = !toolBar.isSelected(this);
            try {
                eventSelectionModel.setShowLocalDatum(showLocal);
            } catch (Exception e2) {
                errorHandler.setErrorMessage("Error changing datum: " + e2.getMessage());
            }
            toolBar.setSelected(statusBarDatumActionListener, !showLocal);
            toolBar.setToolTipText(statusBarDatumActionListener, TimeSeriesStatusBar.getDatumText(environment, showLocal));
        }
    };

    private ActionListener systemUnitsActionListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            try {
                // Selecting system units turns display units off, hence the negation.
                eventSelectionModel.setShowDisplayUnits(!toolBar.isSelected(this));
            } catch (Exception e2) {
                errorHandler.setErrorMessage("Error changing display units: " + e2.getMessage());
            }
        }
    };

    private ActionListener displayUnitsListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            try {
                eventSelectionModel.setShowDisplayUnits(toolBar.isSelected(this));
            } catch (Exception e2) {
                errorHandler.setErrorMessage("Error changing display units: " + e2.getMessage());
            }
        }
    };

    /**
     * Flips the model's current datum setting. Example: local shown is true, so showLocal becomes
     * false, the local radio item is unselected and the global one selected, and the tooltip
     * switches to the global datum text. The radio items exist only when display unit conversions
     * are configured, so they are synced only then.
     */
    private ActionListener statusBarDatumActionListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            boolean showLocal = !eventSelectionModel.isShowLocalDatum();

            if (environment.getRegionConfig().getParameters().getDisplayUnitConversions() != null) {
                toolBar.setSelected(localDatumActionListener, showLocal);
                toolBar.setSelected(globalDatumActionListener, !showLocal);
            }
            String toolTipText = TimeSeriesStatusBar.getDatumText(environment, showLocal);
            toolBar.setToolTipText(statusBarDatumActionListener, toolTipText);
            try {
                eventSelectionModel.setShowLocalDatum(showLocal);
            } catch (Exception e2) {
                errorHandler.setErrorMessage("Error changing datum: " + e2.getMessage());
            }
        }
    };
}
