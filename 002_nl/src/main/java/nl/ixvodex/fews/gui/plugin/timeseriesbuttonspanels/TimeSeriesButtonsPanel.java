/*
 * Shows a grid of toggle buttons for the selected topology segment and passes the time series
 * picked by the selected buttons to the grid display selection consumers. setConfigFile must
 * supply the display config before run, which unmarshals every panel definition into a map keyed
 * by panel id. setSegment stores the new segment and schedules refresh on the Swing event thread.
 * refresh reloads the available time series, then either reuses the current buttons when the
 * node's panel id is unchanged or rebuilds the buttons, filters and layout. Button clicks and
 * refreshes both end in updateTimeSeriesDialogs, which sends the current selection.
 */
package nl.ixvodex.fews.gui.plugin.timeseriesbuttonspanels;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowStateListener;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;

import nl.ixvodex.fews.castor.ButtonComplexType;
import nl.ixvodex.fews.castor.TimeSeriesButtonsPanelComplexType;
import nl.ixvodex.fews.castor.TimeSeriesButtonsPanelsComplexType;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerPlugin;
import nl.ixvodex.fews.gui.plugin.consumers.SegmentSelectionConsumer;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileConsumer;
import nl.ixvodex.fews.system.data.config.region.SegmentNode;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesFilter;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesFilters;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.util.display.DisplayGroups;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.WildcardPattern;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.swing.MousePressedAdapter;
import nl.ixvodex.util.swing.MouseReleasedAdapter;

import org.apache.log4j.Logger;

public class TimeSeriesButtonsPanel extends JPanel implements FewsExplorerPlugin, SegmentSelectionConsumer, ConfigFileConsumer, WindowStateListener
{
	private static final Logger log=Logger.getLogger(TimeSeriesButtonsPanel.class);

	/**
	 * Set to false only by dispose and reported by isAlive; it is volatile so a change made on one
	 * thread is seen on others.
	 */
	private volatile boolean alive=true;
	/**
	 * Starts as SegmentNode.NONE rather than null, so refresh can call getNode on it before any
	 * segment has been set.
	 */
	private SegmentNode segmentNode=SegmentNode.NONE;

	private FewsEnvironment environment=null;

	private final JScrollPane scrollPane=new JScrollPane();

	/**
	 * Must be set through setConfigFile before run unmarshals it; refresh also passes it to the
	 * sort and filter helpers.
	 */
	private ConfigFile displayConfigFile=null;
	/**
	 * Filled once in run and looked up in refresh by the panel id of the segment's node; if two
	 * panels share an id, the later one replaces the earlier.
	 */
	private final Map<String,TimeSeriesButtonsPanelComplexType> map=new HashMap<String,TimeSeriesButtonsPanelComplexType>();

	private final JPanel panel=new JPanel();
	/**
	 * These four arrays are parallel, each with rows*columns slots in row-major order (index =
	 * row*columns + column); a slot stays null where no button is configured.
	 */
	private JToggleButton[] buttons=null;
	private ButtonComplexType[] buttonComplexTypes=null;
	private WildcardPattern[] autoSelectForTopologyNodeIdPatterns=null;
	private TimeSeriesFilter[] filters=null;
	private int columns=0;
	private int rows=0;
	/**
	 * Id of the panel currently built, or null when the node has no panel or its id was not found;
	 * refresh compares it with the node's id to skip rebuilding.
	 */
	private String panelId=null;
	/**
	 * Written on mouse press and release, and read in buttonClicked to decide whether the other
	 * buttons in the group are deselected.
	 */
	private boolean controlDown=false;

	private FewsTimeSeriesHeaders availableHeaders=null;
	private Map<TimeSeriesSet,DisplayGroups.PlotNode> sourcePlotNodes=null;

	/**
	 * Set on each segment change and cleared by getAndSet in refresh, so pattern-based
	 * auto-selection runs once per new segment and not on every window-state refresh.
	 */
	private final AtomicBoolean autoSelectButtons=new AtomicBoolean(true);

	/**
	 * Builds the Swing containers and fills the panel map; displayConfigFile must already be set,
	 * or the unmarshal call dereferences null.
	 */
	public void run(final FewsEnvironment environment,String name) throws Exception
	{
		this.environment=environment;
		setSize(500,500);
		// add scroll pane and panel
		scrollPane.setAutoscrolls(true);
		scrollPane.setViewportView(panel);
		// With no layout manager, buttons are placed by setBounds in addButtonsToPanel, and the
		// panel's preferred size is set there explicitly so the scroll pane can size its view.
		panel.setLayout(null);
		setLayout(new BorderLayout());
		add(scrollPane,BorderLayout.CENTER);
		// store display config
		TimeSeriesButtonsPanelsComplexType panels=displayConfigFile.unmarshal(TimeSeriesButtonsPanelsComplexType.class);
		int panelCount=panels.getPanelCount();
		for(int i=0;i<panelCount;++i)
		{
			TimeSeriesButtonsPanelComplexType panel=panels.getPanel(i);
			map.put(panel.getId(),panel);
		}
	}

	/**
	 * Runs on the event thread from setSegment, or directly from windowStateChanged.
	 */
	private void refresh()
	{
		// fast exit if plugin is not visible
		if (!isShowing()) return;

		// get available time series
		try
		{
			sourcePlotNodes=DisplayGroups.getInstance(environment.getDataStore(),
				environment.getRegionConfig(),environment.getSystemTime(),environment.isShowLocationsOutsideVisibilityPeriod()).
				getScalarsAndSamplesWithPlotNodesForTopologyNode(segmentNode);
			TimeSeriesSets availableTimeSeries=new TimeSeriesSets(sourcePlotNodes.keySet());
			TimeSeriesView view=environment.createTimeSeriesView();
			view.setRemoveDuplicateTimeSeries(true);
			availableHeaders=view.createTimeSeriesHeaders(availableTimeSeries);
		}
		catch(DataStoreException e)
		{
			// Data store failures are rethrown unchecked, so refresh stops before touching any
			// buttons.
			throw new RuntimeException(e);
		}

		// fast exit if button panel id has not changed
		String timeSeriesButtonsPanelId=segmentNode.getNode().getTimeSeriesButtonsPanelId();
		// Same panel as before: keep the buttons, re-enable them against the newly loaded headers,
		// apply any pending auto-selection and resend the selection; when both ids are null there
		// is nothing to update.
		if (TextUtils.equals(panelId,timeSeriesButtonsPanelId))
		{
			if (panelId==null) return;
			enableButtons();
			if (autoSelectButtons.getAndSet(false))
				TimeSeriesButtonsPanelUtils.selectButtons(buttons,autoSelectForTopologyNodeIdPatterns,segmentNode);
			TimeSeriesButtonsPanelUtils.ensureAtLeastOneButtonSelectedPerGroup(buttons,buttonComplexTypes);
			TimeSeriesButtonsPanelUtils.updateFonts(buttons);
			updateTimeSeriesDialogs();
			return;
		}

		// remove old buttons
		panel.removeAll();
		scrollPane.setViewportView(panel);

		// store new panel id
		panelId=timeSeriesButtonsPanelId;
		if (panelId==null) return;

		// find panel with given id
		TimeSeriesButtonsPanelComplexType type=map.get(panelId);
		if (type==null)
		{
			log.error("Config.Error: Can not find time series button panel "+panelId+
				" referenced in topology node "+segmentNode.getNode().getId());
			// Cleared so the next refresh for the same id takes the rebuild path again instead of
			// the fast path with no buttons.
			panelId=null;
			return;
		}

		// create buttons and filters
		columns=TimeSeriesButtonsPanelUtils.getColumns(type);
		rows=TimeSeriesButtonsPanelUtils.getRows(type);
		// For example, 3 rows and 4 columns give 12 slots.
		buttons=new JToggleButton[rows*columns];
		buttonComplexTypes=new ButtonComplexType[rows*columns];
		autoSelectForTopologyNodeIdPatterns=new WildcardPattern[rows*columns];
		TimeSeriesButtonsPanelUtils.sortButtonComplexTypes(type,buttonComplexTypes,columns,displayConfigFile);
		filters=TimeSeriesButtonsPanelUtils.createFilters(buttonComplexTypes,environment.getRegionConfig(),displayConfigFile);
		// The order matters: buttons must exist before addButtonsToPanel measures them, and
		// filters must exist before enableButtons reads them.
		createButtons();
		createAutoSelectForTopologyNodeIdPatterns();
		addButtonsToPanel();
		enableButtons();
		if (autoSelectButtons.getAndSet(false))
			TimeSeriesButtonsPanelUtils.selectButtons(buttons,autoSelectForTopologyNodeIdPatterns,segmentNode);
		TimeSeriesButtonsPanelUtils.ensureAtLeastOneButtonSelectedPerGroup(buttons,buttonComplexTypes);
		TimeSeriesButtonsPanelUtils.updateFonts(buttons);
		// Setting the view again lets the scroll pane pick up the panel's new preferred size.
		scrollPane.setViewportView(panel);

		// update time series dialogs
		updateTimeSeriesDialogs();
	}

	/**
	 * Creates one button for each non-null slot; each listener captures its slot index so clicks
	 * map back to the parallel arrays.
	 */
	private void createButtons()
	{
		for(int i=0;i<buttonComplexTypes.length;++i)
		{
			ButtonComplexType type=buttonComplexTypes[i];
			if (type==null) continue;

			// create button
			String name=type.getName();
			JToggleButton button=new JToggleButton(name);
			button.setMargin(new Insets(2,2,2,2));
			// Starts disabled; enableButtons enables it only when its filter matches an available
			// header.
			button.setEnabled(false);
			button.setRequestFocusEnabled(false);
			button.addActionListener(createActionListener(i));
			// Recording the modifier on both press and release gives buttonClicked the Ctrl state
			// of the click that fired it.
			button.addMouseListener(new MousePressedAdapter((MouseEvent event)->{controlDown=event.isControlDown();}));
			button.addMouseListener(new MouseReleasedAdapter((MouseEvent event)->{controlDown=event.isControlDown();}));
			button.setToolTipText(type.getToolTip());
			button.setFont(button.getFont().deriveFont(Font.BOLD));
			buttons[i]=button;
		}
	}

	private void createAutoSelectForTopologyNodeIdPatterns()
	{
		for(int i=0;i<buttonComplexTypes.length;++i)
		{
			ButtonComplexType type=buttonComplexTypes[i];
			if (type==null) continue;

			String defaultForTopologyNodeIdPattern=type.getDefaultForTopologyNodeIdPattern();
			if (defaultForTopologyNodeIdPattern!=null)
				autoSelectForTopologyNodeIdPatterns[i]=new WildcardPattern(defaultForTopologyNodeIdPattern);
		}
	}

	/**
	 * Buttons whose filter matches no visible header are disabled and also unselected, so they
	 * drop out of the selection; a button with a null filter keeps its previous state.
	 */
	private void enableButtons()
	{
		for(int i=0;i<buttons.length;++i)
		{
			JToggleButton button=buttons[i];
			if (button==null) continue;

			TimeSeriesFilter filter=filters[i];
			if (filter==null) continue;

			boolean anyHeaderVisible=TimeSeriesButtonsPanelUtils.isAnyHeaderVisible(availableHeaders,filter);
			button.setEnabled(anyHeaderVisible);
			if (!anyHeaderVisible) button.setSelected(false);
		}
	}

	private ActionListener createActionListener(final int i)
	{
		return (ActionEvent event) -> buttonClicked(i);
	}

	/**
	 * Every button gets the largest preferred size of all buttons, and the axes are built from
	 * that size, a gap of 10 and the detected separators; slot i goes to column i%columns and row
	 * i/columns, so with 4 columns slot 6 lands in column 2, row 1.
	 */
	private void addButtonsToPanel()
	{
		// detect row and column separators
		boolean[] rowSeparators=new boolean[rows],columnSeparators=new boolean[columns];
		TimeSeriesButtonsPanelUtils.detectSeparators(buttonComplexTypes,rowSeparators,columnSeparators);

		// compute column coordinates and row coordinates
		Dimension maxPreferredSize=TimeSeriesButtonsPanelUtils.getMaxPreferredSize(buttons);
		final int gap=10;
		int[] columnX=TimeSeriesButtonsPanelUtils.createAxis(maxPreferredSize.width,gap,columnSeparators);
		int[] rowY=TimeSeriesButtonsPanelUtils.createAxis(maxPreferredSize.height,gap,rowSeparators);

		// set preferred size of panel
		panel.setPreferredSize(new Dimension(
			columnX[columnX.length-1]+maxPreferredSize.width
			,rowY[rowY.length-1]+maxPreferredSize.height
		));

		// add buttons at correct location
		for(int i=0;i<buttons.length;++i)
		{
			JToggleButton button=buttons[i];
			if (button==null) continue;
			button.setBounds(columnX[i%columns],rowY[i/columns],maxPreferredSize.width,maxPreferredSize.height);
			panel.add(button);
		}
	}

	/**
	 * Without Ctrl, selecting a button makes it the only selected one in its group; with Ctrl
	 * held, several can stay selected, and deselecting a button leaves the others untouched.
	 */
	private void buttonClicked(int i)
	{
		// deselect other buttons in same group if 1) control is released and 2) button is selected
		if (!controlDown && buttons[i].isSelected()) deselectOtherButtonsInSameGroup(i);
		TimeSeriesButtonsPanelUtils.ensureAtLeastOneButtonSelectedPerGroup(buttons,buttonComplexTypes);

		// update
		TimeSeriesButtonsPanelUtils.updateFonts(buttons);
		updateTimeSeriesDialogs();
	}

	private void updateTimeSeriesDialogs()
	{
		// send selected time series to grid display selection consumers
		TimeSeriesFilters[] selectedFiltersPerGroup=TimeSeriesButtonsPanelUtils.getSelectedFiltersPerGroup(buttons,buttonComplexTypes,filters);
		TimeSeriesSets selectedTimeSeries=TimeSeriesButtonsPanelUtils.getSelectedTimeSeries(availableHeaders,selectedFiltersPerGroup);

		// keep only the array type of the first time series when array types are mixed
		if (!selectedTimeSeries.isEmpty())
			if (selectedTimeSeries.getCommonArrayType()==null)
			{
				selectedTimeSeries=selectedTimeSeries.remain(selectedTimeSeries.get(0).getArrayType());
			}

		// The selection goes out with the source plot nodes from the last refresh and a fixed WGS
		// 1984 datum.
		FewsInstance.getLauncher().updateGridDisplaySelectionConsumers(null,
			selectedTimeSeries,null,Long.MIN_VALUE,sourcePlotNodes,GeoDatum.WGS_1984,null);
	}

	private void deselectOtherButtonsInSameGroup(int i)
	{
		// Buttons exist only for non-null types, so every slot this loop reaches with a button
		// also has a type.
		String groupId=buttonComplexTypes[i].getGroupId();
		for(int i1=0;i1<buttons.length;++i1)
		{
			JToggleButton button=buttons[i1];
			if (button==null) continue;
			if (i1==i) continue;
			if (!TextUtils.equals(groupId,buttonComplexTypes[i1].getGroupId())) continue;
			button.setSelected(false);
		}
	}

	// FewsExplorerPlugin

	@Override
	public boolean isAlive()
	{
		return alive;
	}

	@Override
	public void toFront()
	{
		setVisible(true);
	}

	@Override
	public void dispose()
	{
		// Only marks the plugin as no longer alive; listeners and components stay in place.
		alive=false;
	}

	// SegmentSelectionConsumer

	public void setSegment(SegmentNode segmentNode)
	{
		// Compares by identity; passing the same instance again does not re-arm auto-selection or
		// schedule a refresh.
		if (this.segmentNode==segmentNode) return;
		this.segmentNode=segmentNode;
		autoSelectButtons.set(true);
		// Deferred to the Swing event thread, because refresh rebuilds Swing components.
		EventQueue.invokeLater(()->refresh());
	}

	// ConfigFileConsumer

	public void setConfigFile(ConfigFile displayConfigFile)
	{
		this.displayConfigFile=displayConfigFile;
	}

	// WindowStateListener

	public void windowStateChanged(WindowEvent e)
	{
		// Refreshes only after run has set the environment and the data store's initial run
		// refresh has finished; here it runs on the thread that delivers the window event.
		if(environment!=null && environment.getDataStore().getRuns().isInitialRefreshFinished()){
			refresh();
		}
	}
}
