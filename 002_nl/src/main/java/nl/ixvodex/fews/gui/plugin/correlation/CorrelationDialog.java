/*
 * A Swing plugin panel for correlation analysis, with controls on the left and switchable views on
 * the right (scatter or travel-time plot, events table, optional forecast), all sharing one
 * CorrelationEventSelectionModel. run must be called first: it reads the debug parameters, which
 * choose between a segment-driven model and a display-config-driven model, then builds the GUI. A
 * background thread then waits for the model's controller to initialise and applies the first
 * selection on the event dispatch thread. Toolbar toggle buttons switch cards and plot type, datum
 * and unit buttons flip model flags, and dispose ends the waiting thread and the model.
 */
package nl.ixvodex.fews.gui.plugin.correlation;

import com.borland.jbcl.layout.VerticalFlowLayout;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerPlugin;
import nl.ixvodex.fews.gui.plugin.consumers.SegmentSelectionConsumer;
import nl.ixvodex.fews.gui.plugin.timeseries.TimeSeriesStatusBar;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.SegmentNode;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.IconUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TitleProvider;
import nl.ixvodex.util.swing.JPopupMenuPlus;
import nl.ixvodex.util.swing.JToolBarPlus;
import nl.ixvodex.util.swing.dropdownbutton.DropDownButtonModel;

public class CorrelationDialog extends JPanel
	implements FewsExplorerPlugin, TitleProvider, SegmentSelectionConsumer {

	/**
	 * Polling thread started by run; kept so dispose can stop it.
	 */
	private Thread waitForInitializationThread = null;
	private JPopupMenuPlus debugPopupMenu = new JPopupMenuPlus();
	/**
	 * Assigned in initGui to the control panel, so setSegment and setConfigFile rely on initGui
	 * having run.
	 */
	private ErrorHandler errorHandler = null;
	private FewsEnvironment environment = null;
	private JPanel cardPanel = null;
	private ImageIcon scatterplotIcon = null;
	private ImageIcon travelTimeIcon = null;
	private JToolBarPlus toolBar = null;
	/**
	 * Cleared by dispose and checked by the queued startup task, so a disposed panel does not
	 * apply its first selection.
	 */
	private boolean alive = true;
	/**
	 * Built once by getViewControlButtons and cached, because the card-switch listener iterates
	 * this same list to keep exactly one button selected.
	 */
	private ArrayList<Component> cardViewControls = null;
	private String title;
	private CorrelationEventSelectionModel eventSelectionModel = null;
	/**
	 * Set only by parseArgs; it must be known before run creates the model, since it decides the
	 * model class and the casts that follow.
	 */
	private boolean listenToSegmentSelection = false;
	/**
	 * Set only by parseArgs; initGui and getViewControlButtons both check it, so the forecast card
	 * and its button appear together or not at all.
	 */
	private boolean hideForecast = false;
	private static Messages messages = Messages.initLanguage(CorrelationDialog.class.getPackage().getName(),
		"messages");

	public static Messages getLanguage( ) {
		return messages;
	}

	public String getTitle( ){ 
		return title;
	}

	/**
	 * Does nothing outside segment mode, where the model is a
	 * SegmentSelectionCorrelationEventSelectionModel and the cast below holds. Clears any old
	 * error, then uses the segment's first location as the downstream location; a null segment or
	 * one without locations only clears the error.
	 */
	public void setSegment( SegmentNode segment ) {
		
		if (!listenToSegmentSelection) {
			return;
		}
		errorHandler.setErrorMessage(null);
		SegmentNode selectedSegment = segment;
		if ( selectedSegment != null && !selectedSegment.getLocations().isEmpty() ) {
			Location downStreamLocation = selectedSegment.getLocations().getFirst();
			try{
				((SegmentSelectionCorrelationEventSelectionModel)eventSelectionModel).setDownstreamLocation(downStreamLocation.getId());
			}catch(Exception e){
				// A failure is shown through the control panel instead of being thrown to the
				// caller.
				errorHandler.setErrorMessage("Error setting segment selection " + downStreamLocation.getId() + ": " + e.getMessage());
			}
		}
	}

	/**
	 * Only sets the title; the GUI and model are created later in run.
	 */
	public CorrelationDialog( ) throws HeadlessException {
		title = messages.getString("Global.CorrelationModule");
	}

	public void run( FewsEnvironment environment, String debugParameters ) throws Exception {
		if ( environment == null )
			throw new IllegalArgumentException( "Argument 'environment' is null." );
		
		// Parsed first because the flags it sets choose the model class and the GUI built below.
		parseArgs(debugParameters);
		this.environment = environment;
		if (listenToSegmentSelection) {
			eventSelectionModel = new SegmentSelectionCorrelationEventSelectionModel(environment);
		} else {
			eventSelectionModel = new DisplayCorrelationEventSelectionModel(environment);
		} 
		// Only a Frame parent gets its title set; other containers are left as they are.
		Container parentWindow = this.getParent();
		if (parentWindow instanceof Frame) {
			((Frame)parentWindow).setTitle(messages.getString("Global.CorrelationModule"));
		}		
		initGui();
		// Polls every 50 ms at most 100 times, about five seconds, then goes on even if the
		// controller is still not initialised. An interrupt, as from dispose, ends the thread
		// without applying any selection.
		waitForInitializationThread = new Thread(() -> {
            int count = 0;
            int maxCount = 100;
            while (!eventSelectionModel.getCorrelationController().isInitialized() && count < maxCount) {
                try {
                    Thread.sleep(50);
                    count++;
                } catch (InterruptedException e) {
                    return;
                }
            }
            // These calls are handed to the event dispatch thread.
            EventQueue.invokeLater(() -> {
                if (!alive) {
                    return;
                }
                // Segment mode starts from the environment's current segment selection; display
                // mode starts from the first display config file.
                if (listenToSegmentSelection) {
                    setSegment(environment.getSegmentSelection().getSelectedSegment());
                } else {
                    setConfigFile();
                }
                updateUI();
            });
        },
            "waitForInitializationThread");
		waitForInitializationThread.start();
	}

	/**
	 * Takes element 0 of the model's display config files as the initial selection; only the call
	 * to setSelectedConfigFile is inside the try, and a failure there is shown as an error message
	 * naming the file.
	 */
	private void setConfigFile() {
		
		ConfigFile configFile = (ConfigFile) eventSelectionModel.getCorrelationDisplayConfigFiles().get(0);
		try {
			((DisplayCorrelationEventSelectionModel) eventSelectionModel).setSelectedConfigFile(configFile);
		} catch (Exception e) {
			errorHandler.setErrorMessage("Error setting display group " + configFile.getName() + ": " + e.getMessage());;
		}
	}

	/**
	 * alive is cleared first so a startup task already queued on the event dispatch thread returns
	 * without acting.
	 */
	public void dispose( ) {
		alive = false;
		if (waitForInitializationThread != null) {
			ThreadUtils.stop(1000, new Thread[] { waitForInitializationThread });
		}
		if (eventSelectionModel != null) {
			eventSelectionModel.dispose();
		}
	}

	public boolean isAlive( ) {
		return alive;
	}

	/**
	 * Order matters: the toolbar is built first, then the control panel, whose buttons are
	 * appended after the toolbar's separator, then the datum button, which needs toolBar and
	 * environment. The display config panel is added only in display mode because it requires the
	 * DisplayCorrelationEventSelectionModel.
	 */
	private void initGui( ) {
		setLayout(new BorderLayout());
		JScrollPane controlPane = new JScrollPane();
		controlPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		controlPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		
		JPanel panel = new JPanel(new VerticalFlowLayout());
		toolBar = initButtonBar();
		panel.add(toolBar);
		
		CorrelationControlPanel correlationControlPanel = new CorrelationControlPanel(eventSelectionModel);
		errorHandler = correlationControlPanel;
		for (Component button: correlationControlPanel.getViewControlButtons()) {
			toolBar.add(button);
		}
		addDisplayUnitToggleButton();
		if (!listenToSegmentSelection) {
			panel.add(
				new DisplayConfigSelectionPanel((DisplayCorrelationEventSelectionModel) eventSelectionModel, errorHandler));
		}
		panel.add(correlationControlPanel);
		correlationControlPanel.setMinimumSize(new Dimension(120, 100));
		correlationControlPanel.setPreferredSize(new Dimension(120, 800));
		controlPane.getViewport().add(panel);
		controlPane.getViewport().setPreferredSize(new Dimension(200, 500));
		cardPanel = new JPanel(new CardLayout());
		
		ScatterPlotPanel scatterPlotPanel = new ScatterPlotPanel(eventSelectionModel);
		// Card names match the button names set in getViewControlButtons, which is how
		// CardLayout.show in the switch listener finds them; the plot card is added first, so it
		// is shown first, matching the initially selected plot button.
		cardPanel.add(CardViews.PLOT.name(), scatterPlotPanel);
		EventsTablePanel eventsTablePanel = new EventsTablePanel(eventSelectionModel);
		cardPanel.add(CardViews.EVENTS.name(), eventsTablePanel);
		if (!hideForecast) {
			ForecastPanel forecastPanel = new ForecastPanel(eventSelectionModel, errorHandler);
			cardPanel.add(CardViews.FORECAST.name(), forecastPanel);
		}

		cardPanel.setPreferredSize(new Dimension(300, 500));
		cardPanel.setMinimumSize(new Dimension(50, 50));
		JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		splitPane.setLeftComponent(controlPane);
		splitPane.setRightComponent(cardPanel);
		add(splitPane, BorderLayout.CENTER);
		// Places the divider 250 pixels from the left, giving the control side a little more than
		// its 200 pixel viewport preference.
		splitPane.setDividerLocation(250);
		initDebugPopUpMenu();
	}

	public void toFront( ) {
	}
	
	/**
	 * Creates the buttons on first call and returns the same list afterwards. Both plot buttons
	 * are named PLOT and show the same card; only their icons tell scatter from travel time.
	 */
	public ArrayList<Component> getViewControlButtons( ) {
		if (cardViewControls != null) {
			return cardViewControls;
		}
		cardViewControls = new ArrayList<Component>();

		// Makes the buttons act as a radio group. Listeners are detached while states are set so
		// setSelected does not fire nested events. Example: with Plot selected, clicking Events
		// gives a SELECTED event, the EVENTS card is shown and every other button is deselected.
		// Clicking the already selected Events gives DESELECTED, and it is selected again, so one
		// button always stays on.
		ItemListener switchCardListener = e -> {
            JToggleButton source = (JToggleButton) e.getItem();
            int stateChange = e.getStateChange();
            for (Component button : cardViewControls) {
                JToggleButton button2 = (JToggleButton) button;
                ItemListener[] listeners = button2.getItemListeners();

                // listeners are detached while the selection states are synchronised
                for (ItemListener listener : listeners) {
                    button2.removeItemListener(listener);
                }
                if (button2 == source) {
                    if (stateChange == ItemEvent.DESELECTED) {
                        button2.setSelected(true);
                    } else {
                        CardLayout cardLayout = (CardLayout) cardPanel.getLayout();
                        cardLayout.show(cardPanel, button2.getName());
                        button2.setSelected(true);
                    }
                } else {
                    button2.setSelected(false);
                }

                for (ItemListener listener : listeners) {
                    button2.addItemListener(listener);
                }

            }
};
		// Acts only on SELECTED. The two PLOT buttons are told apart by comparing the icon object
		// with the cached icons, so those fields must keep the exact instances set on the buttons.
		// Any other button with this listener clears the plot type; the forecast button has none,
		// so it leaves the plot type unchanged.
		ItemListener switchPlotTypeListener = e -> {
            if (e.getStateChange() == ItemEvent.SELECTED) {
                JToggleButton source = (JToggleButton) e.getItem();
                if (source.getName().equals(CardViews.PLOT.name())) {
                    if (source.getIcon() == scatterplotIcon) {
                        eventSelectionModel.setPlotType(CorrelationEventSelectionModel.PlotType.SCATTER_PLOT);
                    } else if (source.getIcon() == travelTimeIcon) {
                        eventSelectionModel.setPlotType(CorrelationEventSelectionModel.PlotType.TRAVELTIME_PLOT);
                    }
                } else {
                    eventSelectionModel.setPlotType(null);
                }
            }
        };
		
		// Fixed 25 by 25 size for every card button.
		Dimension buttonSize= new Dimension(25, 25);
		JToggleButton cardButton = new JToggleButton();
		cardButton.setName(CardViews.PLOT.name());
		cardButton.setToolTipText(messages.getString("Global.ScatterPlot"));
		scatterplotIcon = IconUtils.getIcon(getClass(), "icons", "chart_points.png");
		cardButton.setIcon(scatterplotIcon);
		cardButton.setPreferredSize(buttonSize);
		cardButton.setMinimumSize(buttonSize);
		cardButton.setMaximumSize(buttonSize);
		// Starts selected to match the plot card, which CardLayout shows first.
		cardButton.setSelected(true);
		cardButton.addItemListener(switchCardListener);
		cardButton.addItemListener(switchPlotTypeListener);
		cardViewControls.add(cardButton);
		
		JToggleButton traveltimeCardButton = new JToggleButton();
		traveltimeCardButton .setName(CardViews.PLOT.name());
		traveltimeCardButton.setToolTipText(messages.getString("Global.TravelTimePlot"));
		travelTimeIcon = IconUtils.getIcon(getClass(), "icons", "chart_time_points.png");
		traveltimeCardButton.setIcon(travelTimeIcon);
		traveltimeCardButton.setPreferredSize(buttonSize);
		traveltimeCardButton.setMinimumSize(buttonSize);
		traveltimeCardButton.setMaximumSize(buttonSize);
		traveltimeCardButton.setSelected(false);
		traveltimeCardButton.addItemListener(switchCardListener);
		traveltimeCardButton.addItemListener(switchPlotTypeListener);
		cardViewControls.add(traveltimeCardButton);
		
		JToggleButton eventsCardButton = new JToggleButton();
		eventsCardButton .setName(CardViews.EVENTS.name());
		eventsCardButton.setToolTipText(messages.getString("Global.Events"));
		eventsCardButton.setIcon(IconUtils.getIcon(getClass(), "icons", "table.png"));
		eventsCardButton.setPreferredSize(buttonSize);
		eventsCardButton.setMaximumSize(buttonSize);
		eventsCardButton.setMinimumSize(buttonSize);
		eventsCardButton.setSelected(false);
		eventsCardButton.addItemListener(switchCardListener);
		eventsCardButton.addItemListener(switchPlotTypeListener);
		cardViewControls.add(eventsCardButton);
		
		if (!hideForecast) {
			JToggleButton forecastCardButton = new JToggleButton();
			forecastCardButton .setName(CardViews.FORECAST.name());
			forecastCardButton.setToolTipText(messages.getString("Global.Forecast"));
			forecastCardButton.setIcon(IconUtils.getIcon(getClass(), "icons", "chart_line.png"));
			forecastCardButton.setPreferredSize(buttonSize);
			forecastCardButton.setMaximumSize(buttonSize);
			forecastCardButton.setMinimumSize(buttonSize);
			forecastCardButton.setSelected(false);
			forecastCardButton.addItemListener(switchCardListener);
			cardViewControls.add(forecastCardButton);
		}
		return cardViewControls;
	}
	
	/**
	 * Null or empty input leaves both flags false. Tokens are split at spaces, with a single quote
	 * passed as the third argument, and matched ignoring case; unknown tokens are ignored and
	 * repeats are harmless. Example: "segmentSelection hideForecast" sets both flags.
	 */
	private void parseArgs( String debugString ) {
		if (debugString == null) {
			return;
		}
		if (debugString.isEmpty()) {
			return;
		}
		String[] args = TextUtils.split(debugString, ' ', '\'');

		for (String arg: args) {
			if (arg.equalsIgnoreCase("segmentSelection")) {
				listenToSegmentSelection = true;
			}
			if (arg.equalsIgnoreCase("hideForecast")) {
				hideForecast = true;
			}
		}
	}

	/**
	 * The card buttons come first, followed by a separator; initGui then appends the control
	 * panel's buttons after it.
	 */
	private JToolBarPlus initButtonBar( ) {
		JToolBarPlus toolBar = new JToolBarPlus();
		toolBar.setFloatable(false);
		toolBar.setIconResource(getClass(), "icons");
		getViewControlButtons().forEach(toolBar::add);
		toolBar.add(new JToolBar.Separator());
		return toolBar;
	}

	/**
	 * Must run on the event dispatch thread. The menu is unregistered and cleared before being
	 * registered again, so calling this twice does not duplicate the item.
	 */
	private void initDebugPopUpMenu( ) {
		assert EventQueue.isDispatchThread();
		debugPopupMenu.unregisterAsDebugMenu();
		debugPopupMenu.removeAll();
		debugPopupMenu.setInvoker( null );
		debugPopupMenu.setInvoker( this );
		debugPopupMenu.registerAsDebugMenu();
		debugPopupMenu.add("show location ids", false, debugIdsVisible);
	}

	/**
	 * Passes the check box's new state straight to the model.
	 */
	private ActionListener debugIdsVisible = event -> {
        boolean selected = ((JCheckBoxMenuItem) event.getSource()).isSelected();
        eventSelectionModel.setLocationIdsVisible(selected);
};
	
	/**
	 * Without display unit conversions, only a single datum toggle is added. With them, a
	 * drop-down toggle carries two radio groups, "datum" for local or global datum and "units" for
	 * display or system units, each starting from the model's current flags.
	 */
	private void addDisplayUnitToggleButton() {
		RegionConfig regionConfig = environment.getRegionConfig();

		boolean showDisplayUnits = eventSelectionModel.isShowDisplayUnits();
		boolean showLocalDatum = eventSelectionModel.isShowLocalDatum();
		
		if ( regionConfig.getParameters().getDisplayUnitConversions() == null ) {
			toolBar.add("peilschaal.png", TimeSeriesStatusBar.getDatumText(environment,true), statusBarDatumActionListener,
				!showLocalDatum, "datumLocal");
		} else {
			DropDownButtonModel dropDownButtonModel = toolBar.addToggleDropDownToggleButton("peilschaal.png",
				TimeSeriesStatusBar.getDatumText(environment,true), "ctrl O", statusBarDatumActionListener, false, "datumLocal")
				.getDropDownButtonModel();
			dropDownButtonModel.addRadioButtonMenuItem(null, TimeSeriesStatusBar.getDatumText(environment,true), null,
				localDatumActionListener, showLocalDatum, "datum", "localDatum");
			dropDownButtonModel.addRadioButtonMenuItem(null, TimeSeriesStatusBar.getDatumText(environment,false), null,
				globalDatumActionListener, !showLocalDatum, "datum", "globalDatum");
			dropDownButtonModel.addSeparator();
			dropDownButtonModel.addRadioButtonMenuItem(null, TimeSeriesStatusBar.getDisplayUnitsText(environment), null,
				displayUnitsListener, showDisplayUnits, "units", "displayUnits");
			dropDownButtonModel.addRadioButtonMenuItem(null, TimeSeriesStatusBar.getSystemUnitsText(environment), null,
				systemUnitsActionListener, !showDisplayUnits, "units", "systemUnits");
		}
	}
	  
	/**
	 * The radio items set fixed values, unlike the toggle listener below, which flips the current
	 * value.
	 */
	private ActionListener localDatumActionListener = new ActionListener(){
		public void actionPerformed(ActionEvent event) {
			eventSelectionModel.setShowLocalDatum(true);
		}
	};

	private ActionListener globalDatumActionListener = new ActionListener(){
		public void actionPerformed(ActionEvent event) {
			eventSelectionModel.setShowLocalDatum(false);
		}
	};

	private ActionListener systemUnitsActionListener = new ActionListener(){
		public void actionPerformed(ActionEvent event) {
			eventSelectionModel.setShowDisplayUnits(false);
		}
	};

	private ActionListener displayUnitsListener = new ActionListener(){
		public void actionPerformed(ActionEvent event) {
			eventSelectionModel.setShowDisplayUnits(true);
		}
	};

	/**
	 * Flips the model's local-datum flag and refreshes the tooltip from the model's new state, so
	 * the tooltip tracks the datum in use.
	 */
	private ActionListener statusBarDatumActionListener = new ActionListener(){
		public void actionPerformed(ActionEvent event) {
			AbstractButton button = (AbstractButton)event.getSource();
			eventSelectionModel.setShowLocalDatum( !eventSelectionModel.isShowLocalDatum() );
			button.setToolTipText(TimeSeriesStatusBar.getDatumText(environment, eventSelectionModel.isShowLocalDatum() ));
		}
	};
}
