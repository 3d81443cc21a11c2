/*
 * Shows animated longitudinal profiles that the user picks from a shortcuts tree. run checks the
 * environment and the instance argument. initialize then builds the Swing layout, loads the
 * display configuration for that instance, fills the tree with group and display nodes and puts
 * the chart to the right of it. Choosing a display node reads its time series through a
 * TimeSeriesView and passes them to LongitudinalChartBean. The chart's frame count then sets the
 * range of the slider, the step buttons and the Swing Timer, which all share the index and frames
 * fields and go through setIndex to keep the chart, slider and time label in step.
 */
package nl.ixvodex.fews.gui.plugin.longitudinaldisplay;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreePath;

import nl.ixvodex.fews.castor.LongitudinalDisplayComplexType;
import nl.ixvodex.fews.castor.LongitudinalDisplayConfigComplexType;
import nl.ixvodex.fews.castor.LongitudinalDisplayGroupComplexType;
import nl.ixvodex.fews.castor.LongitudinalDisplayGroupsComplexType;
import nl.ixvodex.fews.gui.FewsGuiUtil;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerPlugin;
import nl.ixvodex.fews.gui.explorer.FewsStatusBar;
import nl.ixvodex.fews.gui.plugin.FewsDialog;
import nl.ixvodex.fews.gui.plugin.FewsPanel;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.Branch;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.system.DisplayInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.system.SystemConfig;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesViewMode;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.fews.util.swing.TimeNavigatorToolbar;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

/**
 * This class display the selection dialog for longitudinal profiles. In the side panel the longitudinal profile points can be selected.
 */
@Deprecated
public class LongitudinalDisplayDialog extends FewsPanel implements FewsExplorerPlugin {
	
	private static final Logger log = Logger.getLogger(LongitudinalDisplayDialog.class);
	
	/**
	 * Timer period in milliseconds, so playback advances about four frames per second.
	 */
	private static final int ANIMATION_DELAY = 250;
	
	private long systemTime;
	private RegionConfig regionConfig;
	private DataStore dataStore;
	private LongitudinalChartBean chartBean;
	private FewsEnvironment environment;
	private LongitudinalDisplayConfigComplexType displayComplexType;
	private SystemActivityDescriptor systemActivityDescriptor;
	private SimpleDateFormat dateFormat;
	private JToolBar toolBar;
	private JButton playButton;
	private JButton pauseButton;
	private JButton stopButton;
	private JButton stepBackButton;
	private JButton stepForwardButton;
	private JSlider animationSlider;
	private JLabel timeLabel;
	private Timer animationTimer;
	/**
	 * Current frame shown, kept between 0 and frames - 1 once a display with frames has been
	 * applied.
	 */
	private int index = 0;
	/**
	 * Frame count of the chart for the last applied selection; while it is 0 the slider and
	 * animation buttons are ignored.
	 */
	private int frames = 0;
	private JPanel contentPanel = new JPanel(new BorderLayout());
	private JSplitPane splitPane = new JSplitPane();
	private JTree shortcutsTree = null;
	private JScrollPane shortcutsScrollPane = new JScrollPane();
	private FewsStatusBar statusBar = new FewsStatusBar();
	private boolean isLocalDatum = false;
	private boolean disableEvents = false;
	/**
	 * Shared by all instances and filled lazily by getLanguage.
	 */
	private static Messages messages = null;
  /**
   * Replaced by CURRENT_RUNS in initialize when the environment selection holds no task runs.
   */
  private TimeSeriesViewMode viewMode = TimeSeriesViewMode.SELECTED_RUNS;

	/**
	 * Only the frame and close behaviour are set up here; the content is built later by run.
	 */
	public LongitudinalDisplayDialog(String title) throws HeadlessException {
    super(title, FewsDialog.CloseAction.DONOTHING);
	}

	public LongitudinalDisplayDialog() {
    // getLanguage is static, so the default title can be looked up before the superclass
    // constructor runs.
    this(getLanguage().getString("Global.LongitudinalDisplay"));
	}

	/**
	 * Create the (Swing) GUI.
	 */
  private void jbInit() throws Exception {
		toolBar = super.getStandardCommandRow();
		toolBar.setFloatable(false);
		
		splitPane.setDividerSize(5);
		splitPane.setOneTouchExpandable(false);

		contentPanel.add(splitPane, BorderLayout.CENTER);
		contentPanel.add(getPlayToolbar(), BorderLayout.NORTH);
		
		// The timer is created stopped; the play button starts it, while pause, stop and
		// applySelection stop it.
		animationTimer = new Timer(ANIMATION_DELAY, new ActionListener(){
			public void actionPerformed(ActionEvent e){
				animationTimer_actionPerformed(e);
			}
		});

	}

	/**
	 * Each tick does nothing while the environment is compacting; otherwise it moves one frame
	 * forward, wrapping from the last frame to 0.
	 */
	protected void animationTimer_actionPerformed(ActionEvent e) {
		if(environment.isCompacting())
			return;
								
		increaseIndex();
	}

	/**
	 * Create root node of shortcuts tree.
	 */
	private MutableTreeNode createRootNode(){
		// The tree has three levels: the root label, one node per display group holding the group
		// name, and leaves whose user object is a LongitudinalDisplayNode; selectShortcut reacts
		// only to those leaves.
		DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode(getLanguage().getString("Global.Shortcuts"));

    LongitudinalDisplayGroupsComplexType displayGroups = displayComplexType.getDisplayGroups();
    for(int i = 0; i < displayGroups.getDisplayGroupCount(); i++){
      LongitudinalDisplayGroupComplexType displayGroup = displayGroups.getDisplayGroup(i);
      DefaultMutableTreeNode groupNode = new DefaultMutableTreeNode(displayGroup.getName());
			rootNode.add(groupNode);

      for(int j = 0; j < displayGroup.getDisplayCount(); j++){
        LongitudinalDisplayComplexType display = displayGroup.getDisplay(j);
        LongitudinalDisplayNode node = new LongitudinalDisplayNode(display);
				groupNode.add(new DefaultMutableTreeNode(node));
			}
		}
		
		return rootNode;
	}

	/**
	 * @param environment The environment used to gather configuration and data.
	 * @throws DataStoreException Thrown when an error occurs initializing the dataStore by accessing the configuration.
	 */
	private boolean initialize(FewsEnvironment environment, String instanceId) throws DataStoreException {
		// init panel
		try {
			// jbInit has to come first because the tree and chart added below go into the split
			// pane it configures, and applySelection needs the timer it creates; checked
			// exceptions are wrapped so that run disposes the panel.
			jbInit();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	  this.dataStore = environment.getDataStore();
    // The cast assumes the environment supplies a SimpleDateFormat; any other DateFormat makes
    // this throw ClassCastException.
    this.dateFormat = (SimpleDateFormat) environment.getDateFormat();
    this.dateFormat = (SimpleDateFormat) environment.getDateFormat();
    this.systemActivityDescriptor = environment.getSystemActivityDescriptor();
    this.systemTime = environment.getSelection().getSystemTime();
    // Without selected task runs, show the current runs
    TaskRunDescriptors taskRunDescriptors = environment.getSelection().getTaskRunDescriptors();    
    // With no task runs selected, SELECTED_RUNS would have nothing to show, so the view falls back
    // to current runs.
    if (taskRunDescriptors.size() == 0) {      
      viewMode = TimeSeriesViewMode.CURRENT_RUNS;
    }

    regionConfig = dataStore.getConfig().getDefaultRegionConfig();
    SystemConfig systemConfig = dataStore.getConfig().getSystemConfig();

    // Finds this display type's instance by instanceId; when none matches, the user is told and
    // false makes run dispose the panel.
    DisplayInstanceDescriptor displayInstanceDescriptor =
      FewsGuiUtil.getDisplayInstanceDescriptor(systemConfig, FewsGuiUtil.getDisplayDescriptor(systemConfig, LongitudinalDisplayDialog.class), instanceId);
    if(displayInstanceDescriptor == null) {
      JOptionPane.showMessageDialog(environment.getExplorerFrame(), getLanguage().getString("LongitudinalDisplayDialog.6") + instanceId);
      return false;
    }

    // A missing default config file is logged and also returns false, so the panel is disposed.
    ConfigFile configFile = dataStore.getConfig().getDisplayConfigFiles().getDefaults().get(displayInstanceDescriptor);
    if (configFile == null) {
      log.error("Cannot find configfile for " + displayInstanceDescriptor.getDescription());
      return false;
    }
    // A null unmarshal result becomes an IllegalArgumentException, which run wraps in a
    // RuntimeException after disposing.
    displayComplexType = configFile.unmarshal(LongitudinalDisplayConfigComplexType.class);
    if(displayComplexType == null)
      throw new IllegalArgumentException(getLanguage().getString("LongitudinalDisplayDialog.1") + instanceId);

		// Create tree with shortcuts
		MutableTreeNode rootNode = createRootNode();
		shortcutsTree = new JTree(rootNode);
		// Keeps the tree at 200 pixels preferred width inside its scroll pane.
		shortcutsTree.setPreferredSize(new Dimension(200, 0));
		shortcutsTree.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
		// Replaces the empty scroll pane created at field initialization with one that wraps the
		// tree.
		shortcutsScrollPane = new JScrollPane(shortcutsTree);
		shortcutsTree.addTreeSelectionListener(new TreeSelectionListener(){
			public void valueChanged(TreeSelectionEvent e){
				selectShortcut(shortcutsTree.getSelectionPath());
			}
		});
		
		splitPane.add(shortcutsScrollPane, JSplitPane.LEFT);
		
		// Attached below to status field 5, the datum field, so clicks on that field reach
		// datum_mouseClicked.
		MouseListener datumChange = new MouseAdapter(){
			public void mouseClicked(MouseEvent e){
				datum_mouseClicked(e);
			}
		};
		
		chartBean = new LongitudinalChartBean();
		chartBean.init();
		
		splitPane.add(chartBean, JSplitPane.RIGHT);
		// Puts the divider at one third of the split pane's width.
		splitPane.setDividerLocation(0.33);

		// Status fields are keyed "1", "3", "4" and "5": system time, client type, time of opening
		// and datum; setDatumText later rewrites field "5" by that key.
		statusBar.addField(getLanguage().getString("LongitudinalDisplayDialog.2") + environment.getStatusBarSystemTimeDateFormat().format(new Date(systemTime)), String.valueOf(1));
		statusBar.addField(environment.getClientTypeId(), String.valueOf(3));
		statusBar.addField(getLanguage().getString("LongitudinalDisplayDialog.3") + environment.getStatusBarSystemTimeDateFormat().format(new Date()), String.valueOf(4));
		statusBar.addField(getLanguage().getString("Global.LocalDatum"), String.valueOf(5), datumChange);
		
		// isLocalDatum is false here, so field 5 shows the global datum, or the ordnance datum
		// label when the global datum is empty.
		setDatumText(isLocalDatum);
		
		showDialog();
		
		return true;
	}

	/**
	 * Builds the animation toolbar; pause and stop start disabled, and the slider range starts as
	 * 0..frames, which is 0..0 before any selection.
	 */
	private JToolBar getPlayToolbar(){
		ActionListener animationListener = new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				animationButtons_actionPerformed(e);
			}
		};

		JToolBar playToolBar = new JToolBar();
		
		playButton = new JButton(new ImageIcon(TimeNavigatorToolbar.class.getResource("icons/play.gif")));
		playButton.addActionListener(animationListener);
		playToolBar.add(playButton);

		pauseButton = new JButton(new ImageIcon(TimeNavigatorToolbar.class.getResource("icons/pause.gif")));
		pauseButton.addActionListener(animationListener);
		pauseButton.setEnabled(false);
		playToolBar.add(pauseButton);

		stopButton = new JButton(new ImageIcon(TimeNavigatorToolbar.class.getResource("icons/stop.gif")));
		stopButton.addActionListener(animationListener);
		stopButton.setEnabled(false);
		playToolBar.add(stopButton);
		
		stepBackButton = new JButton(new ImageIcon(TimeNavigatorToolbar.class.getResource("icons/step_back.gif")));
		stepBackButton.addActionListener(animationListener);
		playToolBar.add(stepBackButton);
		
		stepForwardButton = new JButton(new ImageIcon(TimeNavigatorToolbar.class.getResource("icons/step_forward.gif")));
		stepForwardButton.addActionListener(animationListener);
		playToolBar.add(stepForwardButton);
		
		// Orientation 0 is JSlider.HORIZONTAL, with minimum 0, maximum frames and value 0.
		animationSlider = new JSlider(0,0,frames,0);
		animationSlider.addChangeListener(new ChangeListener(){
			public void stateChanged(ChangeEvent e){
				animationSlider_stateChanged(e);
			}
		});
		playToolBar.add(animationSlider);
		
		timeLabel = new JLabel("00:00");
		playToolBar.add(timeLabel);
		playToolBar.add(Box.createHorizontalGlue());

		return playToolBar;
	}

	/**
	 * Dragging the slider jumps to that frame. setIndex sets the slider back to the same value,
	 * which fires no further change event, so there is no loop.
	 */
	protected void animationSlider_stateChanged(ChangeEvent e) {
		if(frames == 0)
			return;
			
		setIndex(animationSlider.getValue());
	}

	/**
	 * Button state machine: while playing, only pause and stop are enabled; pause re-enables play
	 * and stepping; stop also rewinds to frame 0 and disables itself. With no frames, every button
	 * press is ignored.
	 */
	protected void animationButtons_actionPerformed(ActionEvent e) {
		if(frames == 0)
			return;
			
		if(e.getSource() == playButton){
			animationTimer.start();
			playButton.setEnabled(false);
			pauseButton.setEnabled(true);
			stopButton.setEnabled(true);
			stepForwardButton.setEnabled(false);
			stepBackButton.setEnabled(false);
		}else if (e.getSource() == pauseButton){
			animationTimer.stop();
			playButton.setEnabled(true);
			pauseButton.setEnabled(false);
			stepForwardButton.setEnabled(true);
			stepBackButton.setEnabled(true);
		} else if (e.getSource() == stopButton){
			animationTimer.stop();
			setIndex(0);
			playButton.setEnabled(true);
			pauseButton.setEnabled(false);
			stepForwardButton.setEnabled(true);
			stepBackButton.setEnabled(true);
			stopButton.setEnabled(false);
		} else if (e.getSource() == stepForwardButton){
			// check for last frame and restart
			increaseIndex();
		}else if (e.getSource() == stepBackButton){
			decreaseIndex();
		}
	}

	/**
	 * Steps back with wrap-around; for example, with frames 5 and index 0 the result is 4.
	 */
	private void decreaseIndex(){
		if(index > 0)
			index--;
		else
			index = frames - 1;

		setIndex(index);
	}

	/**
	 * The parameter shadows the field. The label shows the chart's time for the new frame in the
	 * environment date format.
	 */
	private void setIndex(int index){
		this.index = index;
		chartBean.setIndex(index);
		animationSlider.setValue(index);
		timeLabel.setText(dateFormat.format(new Date(chartBean.getTime())));
	}

	/**
	 * Steps forward with wrap-around; for example, with frames 5 and index 4 the result is 0.
	 */
	private void increaseIndex(){
		if(index < frames - 1)
			index++;
		else
			index = 0;

		setIndex(index);
	}

	/**
	 * The path is null when the selection is cleared, and root or group nodes carry no
	 * LongitudinalDisplayNode, so both cases do nothing.
	 */
	private void selectShortcut(TreePath selPath){
		if(selPath != null){
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) selPath.getLastPathComponent();
			if(node.getUserObject() instanceof LongitudinalDisplayNode){
        LongitudinalDisplayNode displayNode = (LongitudinalDisplayNode)node.getUserObject();
				applySelection(displayNode);
			}
		}
	}

	/**
	 * @see nl.ixvodex.fews.gui.explorer.FewsExplorerPlugin#getGUI()
	 */
	public JComponent getGUI() {
    // Prefers 95% of the screen width and 80% of its height; a 1920x1080 screen gives 1824x864.
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		screenSize.setSize(0.95 * screenSize.getWidth(), 0.8 * screenSize.getHeight());
    contentPanel.setPreferredSize(screenSize);

		return contentPanel;
	}

	/**
	 * @see nl.ixvodex.fews.gui.explorer.FewsExplorerPlugin#getStatusBar()
	 */
	public JComponent getStatusBar() {
		return statusBar;
	}

	/**
	 * @see nl.ixvodex.fews.gui.explorer.FewsExplorerPlugin#createHelpTopicListener()
	 */
	public ActionListener createHelpTopicListener() {
		return FewsGuiUtil.createHelpTopicListener(
        WindowUtils.getContainingWindow(this), 11, "Longitudinal Profile Display");
	}

	/**
	 * @see nl.ixvodex.fews.gui.explorer.FewsExplorerPlugin#getCommandRow()
	 */
	public JToolBar getCommandRow() {
		return toolBar;
	}

	/**
	 * @see nl.ixvodex.fews.gui.explorer.FewsExplorerPlugin#getDefaultButton()
	 */
	public JButton getDefaultButton() {
		// The plugin has no default button.
		return null;
	}
	
	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return getLanguage().getString("LongitudinalDisplayDialog.4");
	}
  
  /**
   * Loads the chosen display into the chart. The timer is stopped first so no tick advances frames
   * of the old data while it is replaced.
   */
  private void applySelection(LongitudinalDisplayNode node) {
    animationTimer.stop();
    try {
      TimeSeriesSet[] sets = new TimeSeriesSet[1];
      sets[0] = node.getTimeSeriesSet(regionConfig);
      TimeSeriesView timeSeriesView = dataStore.createTimeSeriesView(systemActivityDescriptor, systemTime);
      // The view period comes from the set's relative view period, resolved at the system time,
      // and overrides the view's own period.
      timeSeriesView.setOverrulingViewPeriod(sets[0].getRelativeViewPeriod().getPeriod(systemTime));
      timeSeriesView.setOverruleViewPeriodAlways(true);
      timeSeriesView.setThresholdsVisible(true);
      timeSeriesView.setDisplayUnitsUsed(true);
      timeSeriesView.setViewMode(viewMode);
      // Task runs come from the current environment selection, not from the selection at
      // initialization.
      timeSeriesView.setTaskRunSelection(environment.getSelection().getTaskRunDescriptors());
      TimeSeriesArrays timeSeriesArrays = timeSeriesView.read(new TimeSeriesSets(sets));

      // I have to get the real branch here:
      Branch branch = regionConfig.getBranches().get(sets[0].getLocations().get(0).getId());
      chartBean.update(timeSeriesArrays, branch, node.getUnit(), regionConfig);
      // With frames, the slider range becomes 0..frames-1 and the display jumps to frame 0. With
      // none, the slider range collapses to 0 and the buttons and slider stop responding.
      frames = chartBean.getFrameCount();
      if(frames > 0) {
        animationSlider.setMaximum(frames - 1);
        setIndex(0);
      }
      else {
        animationSlider.setMaximum(0);
      }
    }
    catch(ValidationException e) {
      log.error("Validation error occured while selecting longitudinal profile", e);
    }
    catch(DataStoreException e) {
    log.error("DataStore error occured while selecting longitudinal profile", e);
    }
  }

	/**
	 * Entry point from the explorer. An empty argument, or a null environment, datastore,
	 * selection or activity descriptor, throws IllegalArgumentException. A false result or
	 * exception from initialize is rethrown as RuntimeException, and in every unsuccessful case
	 * the finally block disposes the panel.
	 */
	public void run(FewsEnvironment environment, String arguments) {
		boolean succesfull = false;
		
		try {
			if(environment == null)
				throw new IllegalArgumentException("Argument 'environment' is null.");

      this.environment = environment;
      
			String displayInstanceDescriptor;

			// The argument is used directly as the display instance id.
			if(arguments.equalsIgnoreCase("")){
				throw new IllegalArgumentException(getLanguage().getString("LongitudinalDisplayDialog.5"));
			}
      else{
        displayInstanceDescriptor = arguments;
      }

			if(environment.getDataStore() == null)
				throw new IllegalArgumentException("datastore is null");
			if(environment.getSelection() == null)
				throw new IllegalArgumentException("selection is null");
			if(environment.getSystemActivityDescriptor() == null)
				throw new IllegalArgumentException("systemactivitydescriptor is null");
			
			try{
				succesfull = initialize(environment, displayInstanceDescriptor);
      }catch(Exception e) {
				succesfull = false;
				throw new RuntimeException(e);
			}
		} finally {
			if (!succesfull)
				dispose();
		}
	}
	
	private void datum_mouseClicked(MouseEvent e) {
		assert e != null; // parameter is not used otherwise
		
		if(disableEvents)
			return;
	}
	
	/**
	 * Writes the datum label into status field 5 and passes the flag to the chart if one exists.
	 */
	private void setDatumText(boolean isLocalDatum){
		if(isLocalDatum){
			statusBar.setText(getLanguage().getString("Global.LocalDatum"), String.valueOf(5));
			if(chartBean != null)
				chartBean.setIsDatumLocal(isLocalDatum);
		}else{
			String globalDatum = environment.getGlobalDatum();
			if(globalDatum.length() < 1)
				statusBar.setText(getLanguage().getString("Global.OrdnanceDatum"), String.valueOf(5));
			else
				statusBar.setText(globalDatum, String.valueOf(5));
			if(chartBean != null)
				chartBean.setIsDatumLocal(isLocalDatum);
		}
	}

	private static void initLanguage() {
		messages = Messages.initLanguage(LongitudinalDisplayDialog.class.getPackage().getName(), "messages");
	}

	/**
	 * Loads the package's "messages" bundle on the first call and returns the same instance
	 * afterwards.
	 */
	public static Messages getLanguage() {
		if(messages == null) {
			initLanguage();
		}
		return messages;
	}
}
