/*
 * Builds the correlation plugin panel. On the left is a scrollable control column holding a tool
 * bar, an optional display config chooser and a control panel. On the right a card area switches
 * between the plot, the events table and an optional forecast view. run parses its argument string
 * first, because the flags choose between a segment-selection model and a display-config model and
 * decide whether the forecast view exists; every panel then shares that one model. After the GUI
 * is built, a background thread waits for the controller to initialize and then applies the first
 * segment or config. Tool bar toggles write datum, unit and plot type choices back into the model.
 */
package nl.ixvodex.fews.gui.plugin.correlation;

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
import nl.ixvodex.util.Timeout;
import nl.ixvodex.util.TitleProvider;
import nl.ixvodex.util.swing.JPopupMenuPlus;
import nl.ixvodex.util.swing.JToolBarPlus;
import nl.ixvodex.util.swing.VerticalFlowLayout;
import nl.ixvodex.util.swing.dropdownbutton.DropDownButtonModel;

public class CorrelationDialog extends JPanel implements FewsExplorerPlugin, TitleProvider, SegmentSelectionConsumer {

	/**
	 * Started by run to poll for controller initialization, and stopped by dispose with a one
	 * second timeout.
	 */
	private Thread waitForInitializationThread =null;
	private JPopupMenuPlus debugPopupMenu = new JPopupMenuPlus();
	/**
	 * Assigned in initGui to the control panel, so it stays null until run has built the GUI;
	 * setSegment and setConfigFile rely on it being set by then.
	 */
	private ErrorHandler errorHandler = null;
	private FewsEnvironment environment = null;
	private JPanel cardPanel = null;
	/**
	 * Compared by reference in the plot type listener to tell the two PLOT buttons apart, so each
	 * button must hold the exact instance loaded in getViewControlButtons.
	 */
	private ImageIcon scatterplotIcon = null;
	private ImageIcon travelTimeIcon = null;
	private JToolBarPlus toolBar = null;

	/**
	 * Enum names serve both as CardLayout keys and as toggle button names, so the view listener
	 * can show a card straight from button.getName().
	 */
	private enum CardViews{PLOT,EVENTS,FORECAST};
	private boolean alive = true;
	/**
	 * Created once by getViewControlButtons and returned unchanged on later calls.
	 */
	private ArrayList<Component>cardViewControls = null;
	private String title;
	/**
	 * Created in run as either the segment-selection or the display variant; the casts in
	 * setSegment, setConfigFile and initGui depend on which one the flag chose.
	 */
	private CorrelationEventSelectionModel eventSelectionModel = null;
	/**
	 * Both flags are set only by parseArgs and stay false when run gets a null or empty argument
	 * string.
	 */
	private boolean listenToSegmentSelection = false;
	private boolean hideForecast = false;

	private static Messages messages = Messages.initLanguage( CorrelationDialog.class.getPackage().getName(), "messages");
	public static Messages getLanguage() {
		return messages;
	}
	public String getTitle() {
		return title;
	}

	public CorrelationDialog() throws HeadlessException {
		title = messages.getString( "Global.CorrelationModule" );
	}

	/**
	 * Ignored unless segment selection mode is on, which also guarantees the cast below matches
	 * the model created in run. Any earlier error message is cleared first, and a null segment or
	 * one with no locations leaves the model unchanged. The segment's first location becomes the
	 * downstream location, and a failure is shown through the error handler rather than thrown.
	 */
	public void setSegment( SegmentNode segmentNode ) {
		if (!listenToSegmentSelection)
			return;
		errorHandler.setErrorMessage( null );
		if( segmentNode == null || segmentNode.getLocations().isEmpty() )
			return;
		final Location downstreamLocation = segmentNode.getLocations().getFirst();
		try {
			((SegmentSelectionCorrelationEventSelectionModel)eventSelectionModel).setDownstreamLocation( downstreamLocation.getId() );
		} catch( Exception e ) {
			errorHandler.setErrorMessage( "Error setting segment selection " + downstreamLocation.getId()  + ": " + e.getMessage()  );
		}
	}


	/**
	 * Order matters here: parseArgs must run before the model is created because its flags choose
	 * the model class. initGui must follow, so the panels receive that model and errorHandler
	 * exists before the background thread uses it.
	 */
	public void run( FewsEnvironment environment, String args ) throws Exception {
		if( environment == null ) throw new IllegalArgumentException( "Argument 'environment' is null.");
		parseArgs( args );
		this.environment = environment;
		if (listenToSegmentSelection) {
			eventSelectionModel = new SegmentSelectionCorrelationEventSelectionModel( environment );
		} else {
			eventSelectionModel = new DisplayCorrelationEventSelectionModel( environment );
		}
		// The frame title is set only when this panel sits directly inside a Frame.
		final Container parent = getParent();
		if(parent instanceof Frame)
			((Frame)parent).setTitle(messages.getString( "Global.CorrelationModule" ));
		initGui();
		// Polls every 50 ms for at most 100 tries, so it waits about five seconds. It then applies
		// the initial selection whether or not the controller reported itself initialized.
		waitForInitializationThread = ThreadUtils.newThread(()-> {
			int numberOfRetries = 0;
			while (!eventSelectionModel.getCorrelationController().isInitialized() && numberOfRetries < 100) {
				ThreadUtils.sleep( 50L );
				numberOfRetries++;
			}
			// Only one initial selection applies: the current explorer segment in segment mode,
			// otherwise the first display config.
			if (listenToSegmentSelection) {
				setSegment( environment.getSegmentSelection().getSelectedSegment() );
			} else {
				setConfigFile();
			}
			updateUI();
		} , "waitForInitializationThread" );
		waitForInitializationThread.start();
	}

	/**
	 * Select the first available correlation display config file.
	 */
	private void setConfigFile(){
		// An empty config file list leaves nothing selected. This is called only in display mode,
		// where the model is the display variant, so the cast holds; errors go to the error
		// handler.
		if( eventSelectionModel.getCorrelationDisplayConfigFiles().isEmpty() )
			return;
		final ConfigFile configToSelect = (ConfigFile) eventSelectionModel.getCorrelationDisplayConfigFiles().get( 0 );
		try {
			((DisplayCorrelationEventSelectionModel)eventSelectionModel).setSelectedConfigFile( configToSelect );
		}catch( Exception e ) {
			errorHandler.setErrorMessage( "Error setting display group " + configToSelect.getName() + ": " + e.getMessage() );
		}
	}


	/**
	 * Marks the plugin dead, gives the wait thread up to 1000 ms to stop, then disposes the model.
	 * The model is still null if run never got as far as creating it, hence the check.
	 */
	public void dispose() {
		alive = false;
		ThreadUtils.stop( Timeout.start( 1000L ), new Thread[]{waitForInitializationThread} );
		if (eventSelectionModel != null)
			eventSelectionModel.dispose();
	}

	public boolean isAlive() {
		return alive;
	}

	/**
	 * The tool bar is built first because addDisplayUnitToggleButton adds to it. errorHandler is
	 * assigned before the config chooser and forecast panels are constructed, since both take it
	 * and DisplayConfigSelectionPanel rejects a null handler.
	 */
	private void initGui() {
		setLayout( new BorderLayout() );
		JScrollPane controlPane = new JScrollPane();
		controlPane.setHorizontalScrollBarPolicy( JScrollPane.HORIZONTAL_SCROLLBAR_NEVER );
		controlPane.setVerticalScrollBarPolicy( JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED );
		JPanel controlPanel = new JPanel( new VerticalFlowLayout() );

		toolBar = initButtonBar();
		controlPanel.add(toolBar);
		final CorrelationControlPanel correlationControlPanel = new CorrelationControlPanel( eventSelectionModel );
		errorHandler = correlationControlPanel;
		// The control panel's own view buttons are appended to the same tool bar, after the card
		// view toggles and separator.
		for( Component component:correlationControlPanel.getViewControlButtons() ) {
			toolBar.add(component);
		}
		addDisplayUnitToggleButton();
		// The config chooser appears only in display mode; in segment mode the explorer's segment
		// selection drives the model instead.
		if (!listenToSegmentSelection)
			controlPanel.add( new DisplayConfigSelectionPanel( (DisplayCorrelationEventSelectionModel)eventSelectionModel, errorHandler ));
		controlPanel.add( correlationControlPanel );
		correlationControlPanel.setMinimumSize( new Dimension( 120, 100 ) );
		correlationControlPanel.setPreferredSize( new Dimension( 120, 800 ) );
		controlPane.getViewport().add( controlPanel );
		controlPane.getViewport().setPreferredSize( new Dimension( 200, 500 ) );
		cardPanel = new JPanel( new CardLayout() );
		final ScatterPlotPanel plotPanel = new ScatterPlotPanel( eventSelectionModel );
		cardPanel.add( CardViews.PLOT.name(), plotPanel );
		final EventsTablePanel eventsTablePanel = new EventsTablePanel( eventSelectionModel );
		cardPanel.add( CardViews.EVENTS.name(), eventsTablePanel );
		// With hideForecast no FORECAST card is added, matching getViewControlButtons, which then
		// creates no forecast button either.
		if (!hideForecast) {
			final ForecastPanel forecastPanel = new ForecastPanel( eventSelectionModel, errorHandler );
			cardPanel.add( CardViews.FORECAST.name(), forecastPanel );
		}
		cardPanel.setPreferredSize( new Dimension(  300, 500 ) );
		cardPanel.setMinimumSize( new Dimension(  50, 50 ) );
		final JSplitPane splitPane = new JSplitPane( JSplitPane.HORIZONTAL_SPLIT);
		splitPane.setLeftComponent( controlPane );
		splitPane.setRightComponent( cardPanel );
		add( splitPane, BorderLayout.CENTER );
		splitPane.setDividerLocation( 250 );

		initDebugPopUpMenu();
	}

	public void toFront() {
	}

	/**
	 * Builds the card view toggles lazily; initButtonBar triggers the first call. The buttons
	 * behave as a hand-managed radio group with scatter selected at start. Both plot buttons share
	 * the PLOT name, so they show the same card and differ only in plot type.
	 */
	public ArrayList<Component> getViewControlButtons() {
		if( cardViewControls != null ) return cardViewControls;

		cardViewControls = new ArrayList<>();

		// Each button's listeners are removed while its selection is changed and restored
		// afterwards, so the setSelected calls do not re-enter this listener. Clicking the current
		// button again re-selects it, so the shown view does not become unselected. Selecting a
		// button shows the card named after it and deselects every other button.
		ItemListener viewItemListener = event -> {
				final JToggleButton item = (JToggleButton) event.getItem();
				int stateChange = event.getStateChange();
				for( Component  cardViewControl : cardViewControls ) {
					final JToggleButton button = (JToggleButton)cardViewControl;
					final ItemListener[] listeners = button.getItemListeners();
					for( ItemListener listener: listeners )
						button.removeItemListener( listener );
					if( button == item ){
						if( stateChange == ItemEvent.DESELECTED )
							item.setSelected( true );
						else { // ItemEvent.SELECTED
							final CardLayout cardLayout = (CardLayout) cardPanel.getLayout();
							cardLayout.show( cardPanel, item.getName() );
							item.setSelected( true );
						}
					} else
						button.setSelected( false );
					for( ItemListener listener: listeners )
						button.addItemListener( listener );
				}
		};

		// Reacts only to selection. A PLOT button sets the scatter or travel-time type by
		// comparing its icon instance, and the events button clears the plot type to null. The
		// forecast button does not get this listener, so choosing it keeps the previous plot type.
		final ItemListener plotTypeItemListener = event -> {
			if( event.getStateChange() == ItemEvent.SELECTED ) {
				final JToggleButton button = (JToggleButton) event.getItem();
				if (button.getName().equals( CardViews.PLOT.name() )){
					if (button.getIcon() == scatterplotIcon)
						eventSelectionModel.setPlotType( CorrelationEventSelectionModel.PlotType.SCATTER_PLOT );
					else if(button.getIcon() == travelTimeIcon)
						eventSelectionModel.setPlotType( CorrelationEventSelectionModel.PlotType.TRAVELTIME_PLOT );
				} else
					eventSelectionModel.setPlotType( null );
			}
		};

		// Every toggle is fixed at 25 by 25 pixels through its preferred, minimum and maximum
		// sizes.
		Dimension buttondim = new Dimension( 25, 25 );
		final JToggleButton scatterButton = new JToggleButton();
		scatterButton.setName( CardViews.PLOT.name() );
		scatterButton.setToolTipText( messages.getString( "Global.ScatterPlot" ) );
		scatterplotIcon = IconUtils.getIcon( this.getClass(), "icons", "chart_points.png" );
		scatterButton.setIcon( scatterplotIcon );
		scatterButton.setPreferredSize(buttondim);
		scatterButton.setMinimumSize( buttondim );
		scatterButton.setMaximumSize( buttondim );
		scatterButton.setSelected( true );
		scatterButton.addItemListener(viewItemListener);
		scatterButton.addItemListener( plotTypeItemListener );
		cardViewControls.add(scatterButton);

		final JToggleButton travelTimeButton = new JToggleButton();
		travelTimeButton.setName( CardViews.PLOT.name() );
		travelTimeButton.setToolTipText( messages.getString( "Global.TravelTimePlot" ) );
		travelTimeIcon = IconUtils.getIcon( this.getClass(), "icons", "chart_time_points.png" );
		travelTimeButton.setIcon( travelTimeIcon );
		travelTimeButton.setPreferredSize(buttondim);
		travelTimeButton.setMinimumSize( buttondim );
		travelTimeButton.setMaximumSize( buttondim );
		travelTimeButton.setSelected( false );
		travelTimeButton.addItemListener(viewItemListener);
		travelTimeButton.addItemListener( plotTypeItemListener );
		cardViewControls.add(travelTimeButton);

		final JToggleButton eventsButton = new JToggleButton();
		eventsButton.setName( CardViews.EVENTS.name() );
		eventsButton.setToolTipText( messages.getString( "Global.Events" ) );
		eventsButton.setIcon( IconUtils.getIcon( this.getClass(), "icons", "table.png" ) );
		eventsButton.setPreferredSize(buttondim);
		eventsButton.setMaximumSize( buttondim );
		eventsButton.setMinimumSize( buttondim );
		eventsButton.setSelected( false );
		eventsButton.addItemListener(viewItemListener);
		eventsButton.addItemListener( plotTypeItemListener );
		cardViewControls.add(eventsButton);

		if (!hideForecast) {
			final JToggleButton forecastButton = new JToggleButton();
			forecastButton.setName( CardViews.FORECAST.name() );
			forecastButton.setToolTipText( messages.getString( "Global.Forecast" ) );
			forecastButton.setIcon( IconUtils.getIcon( this.getClass(), "icons", "chart_line.png" ) );
			forecastButton.setPreferredSize( buttondim );
			forecastButton.setMaximumSize( buttondim );
			forecastButton.setMinimumSize( buttondim );
			forecastButton.setSelected( false );
			forecastButton.addItemListener( viewItemListener );
			cardViewControls.add( forecastButton );
		}

		return cardViewControls;
	}

	/**
	 * Splits the arguments on spaces and turns on a flag for each recognized keyword, compared
	 * without case; other tokens are ignored. For example, "segmentSelection hideForecast" turns
	 * on both flags, while "hideforecast" alone sets only hideForecast.
	 */
	private void parseArgs( String args ) {

		if( args == null ) return;
		if( args.isEmpty() ) return;

		final String[] arg = TextUtils.split( args, ' ', '\'' );
		for (String s : arg) {
			if (s.equalsIgnoreCase( "segmentSelection" ))
				listenToSegmentSelection = true;
			if (s.equalsIgnoreCase( "hideForecast" ))
				hideForecast = true;
		}
	}

	/**
	 * Creates a non-floating tool bar holding the cached view toggles followed by a separator;
	 * initGui appends further buttons after it.
	 */
	private JToolBarPlus initButtonBar() {
		JToolBarPlus toolBar = new JToolBarPlus();
		toolBar.setFloatable( false );
		toolBar.setIconResource( this.getClass(), "icons" );
		getViewControlButtons().forEach( toolBar::add );
		toolBar.add( new JToolBar.Separator() );
		return toolBar;
	}

	/**
	 * Must run on the event dispatch thread. Because items and invoker are cleared before
	 * registering, repeated calls leave a single "show location ids" entry.
	 */
	private void initDebugPopUpMenu(){
		assert EventQueue.isDispatchThread();
		// reset the popup menu before registering it as the debug menu
		debugPopupMenu.unregisterAsDebugMenu();
		debugPopupMenu.removeAll();
		debugPopupMenu.setInvoker( null );
		debugPopupMenu.setInvoker( this );
		debugPopupMenu.registerAsDebugMenu();
		debugPopupMenu.add( "show location ids", false, debugIdsVisible );
	}

	/**
	 * Reads the check box state from the event source and passes it to the model to show or hide
	 * location ids.
	 */
	private ActionListener debugIdsVisible = event -> {
		final boolean selected = ((JCheckBoxMenuItem)event.getSource()).isSelected();
		eventSelectionModel.setLocationIdsVisible( selected );
	};

	/**
	 * Without display unit conversions, a single datum toggle is added. With them, a drop-down
	 * toggle carries two radio groups: one for local versus global datum and one for display
	 * versus system units. The toggle starts selected when the model is not showing the local
	 * datum, and each radio item starts from the model's current flags.
	 */
	private void addDisplayUnitToggleButton() {
		final RegionConfig regionConfig = environment.getRegionConfig();
		final boolean showDisplayUnits = eventSelectionModel.isShowDisplayUnits();
		final boolean showLocalDatum = eventSelectionModel.isShowLocalDatum();
		if( regionConfig.getParameters().getDisplayUnitConversions() == null ) {
			toolBar.add( "peilschaal.png", TimeSeriesStatusBar.getDatumText( environment, true ), statusBarDatumActionListener, !showLocalDatum, "datumLocal" );
		} else {
			final DropDownButtonModel dropDownMenu = toolBar.addToggleDropDownToggleButton( "peilschaal.png", TimeSeriesStatusBar.getDatumText( environment, true ),
					"ctrl O", statusBarDatumActionListener, !showLocalDatum, "datumLocal", true ).getDropDownButtonModel();
			dropDownMenu.addRadioButtonMenuItem( null, TimeSeriesStatusBar.getDatumText( environment, true), null, localDatumActionListener, showLocalDatum, "datum", "localDatum" );
			dropDownMenu.addRadioButtonMenuItem( null, TimeSeriesStatusBar.getDatumText( environment, false), null, globalDatumActionListener, !showLocalDatum, "datum", "globalDatum" );
			dropDownMenu.addSeparator();
			dropDownMenu.addRadioButtonMenuItem( null,TimeSeriesStatusBar.getDisplayUnitsText( environment ), null, displayUnitsListener, showDisplayUnits, "units", "displayUnits" );
			dropDownMenu.addRadioButtonMenuItem( null,TimeSeriesStatusBar.getSystemUnitsText( environment ), null, systemUnitsActionListener, !showDisplayUnits, "units", "systemUnits" );
		}
	}

	/**
	 * Fired by the local datum radio item, whose selected state becomes the local datum flag. The
	 * main datum toggle is then set to the opposite state and its tooltip updated, even when the
	 * model call fails.
	 */
	private ActionListener localDatumActionListener = new ActionListener() {
		public void actionPerformed( ActionEvent event ) {
			final boolean selected = toolBar.isSelected( this );
			try {
				eventSelectionModel.setShowLocalDatum( selected );
			} catch( Exception e ) {
				errorHandler.setErrorMessage( "Error changing datum: " + e.getMessage() );
			}
			toolBar.setSelected( statusBarDatumActionListener, !selected );
			toolBar.setToolTipText( statusBarDatumActionListener, TimeSeriesStatusBar.getDatumText( environment, selected ) );
		}
	};

	/**
	 * Mirrors the local listener: an unselected global item means local datum, so selected is the
	 * inverse of this item's state.
	 */
	private ActionListener globalDatumActionListener = new ActionListener() {
		public void actionPerformed( ActionEvent event ) {
			final boolean selected = !toolBar.isSelected( this );
			try {
				eventSelectionModel.setShowLocalDatum( selected );
			} catch( Exception e ) {
				errorHandler.setErrorMessage( "Error changing datum: " + e.getMessage() );
			}
			toolBar.setSelected( statusBarDatumActionListener, !selected );
			toolBar.setToolTipText( statusBarDatumActionListener, TimeSeriesStatusBar.getDatumText( environment, selected ) );
		}
	};

	/**
	 * Selecting the system units item sends false to the model, which turns display units off.
	 */
	private ActionListener systemUnitsActionListener = new ActionListener() {
		public void actionPerformed( ActionEvent event ) {
			try {
				eventSelectionModel.setShowDisplayUnits( !toolBar.isSelected( this ) );
			} catch( Exception e ) {
				errorHandler.setErrorMessage( "Error changing display units: " + e.getMessage() );
			}
		}
	};

	/**
	 * Selecting the display units item sends true to the model.
	 */
	private ActionListener displayUnitsListener = new ActionListener() {
		public void actionPerformed( ActionEvent event ) {
			try{
				eventSelectionModel.setShowDisplayUnits( toolBar.isSelected( this ) );
			} catch( Exception e ) {
				errorHandler.setErrorMessage( "Error changing display units: " + e.getMessage() );
			}
		}
	};

	/**
	 * Toggles the datum by inverting the model's current flag rather than reading the button. The
	 * radio items exist only when display unit conversions are configured, so they are synced only
	 * then. The tooltip is updated before the model call, so it changes even if that call fails.
	 */
	private ActionListener statusBarDatumActionListener = new ActionListener() {
		public void actionPerformed( ActionEvent event ) {
			final boolean selected = !eventSelectionModel.isShowLocalDatum();
			if( environment.getRegionConfig().getParameters().getDisplayUnitConversions() != null ) {
				toolBar.setSelected( localDatumActionListener, selected );
				toolBar.setSelected( globalDatumActionListener, !selected );
			}
			final String datumText = TimeSeriesStatusBar.getDatumText( environment, selected );
			toolBar.setToolTipText( statusBarDatumActionListener, datumText );
			try {
				eventSelectionModel.setShowLocalDatum( selected );
			} catch( Exception e ) {
				errorHandler.setErrorMessage( "Error changing datum: " + e.getMessage() );
			}
		}
	};
}
