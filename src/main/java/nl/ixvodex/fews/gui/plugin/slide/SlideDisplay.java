/*
 * Builds a plugin panel that shows a slide table and, optionally, a chart below it, configured
 * from an argument string of the form "<displayGroup display> ; <displayGroup display>". run
 * splits that string into two halves and reads a module parameter file named after the second word
 * of the first half to build gate properties. It gives the table dialog a value applier and lays
 * both dialogs out in a split pane. An application-wide key dispatcher passes the Delete key state
 * to the applier. A 100 ms timer waits for the table's time series to load and then restores a
 * saved selection. dispose saves the current selection, closes the dialogs and removes the
 * dispatcher; it reads fields that only run sets, so run must come first.
 */
package nl.ixvodex.fews.gui.plugin.slide;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.Timer;

import nl.ixvodex.fews.common.colors.PredefinedColor;
import nl.ixvodex.fews.gui.FewsGuiUtil;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerPlugin;
import nl.ixvodex.fews.gui.plugin.FewsExplorerPluginFrame;
import nl.ixvodex.fews.gui.plugin.timeseries.TimeSeriesDialog;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFiles;
import nl.ixvodex.fews.util.swing.KeyStrokes;
import nl.ixvodex.util.ColorUtils;
import nl.ixvodex.util.IconUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TitleProvider;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.ImageIconProvider;
import nl.ixvodex.util.swing.JButtonPanel;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SlideDisplay extends JPanel implements FewsExplorerPlugin, TitleProvider, ImageIconProvider {
	
	private static final Logger log = LogManager.getLogger();
	private static final String UNKNOWN = "unknown";
	/**
	 * Set to false only by dispose; isAlive reports it.
	 */
	private boolean alive = true;
	private String defaultTitle = "Schuifstanden";
	/**
	 * Replaced in run by composeTitle when arguments are given; it is also the key passed to
	 * GateDisplayUserDefinedSettings.
	 */
	private String title = defaultTitle;
	/**
	 * Stays UNKNOWN unless the first half of the arguments has exactly two words, and is then used
	 * as the module parameter file name.
	 */
	private String structureName = UNKNOWN;
	private GateDisplayUserDefinedSettings userDefinedSettings;
	private JButtonPanel closeHelpButtonPanel = null;
	private TimeSeriesDialog slideTimeSeriesDialog;
	private TimeSeriesDialog infoTimeSeriesDialog;
	/**
	 * Cleared in run when the second half of the arguments is empty or missing, so only the table
	 * is shown.
	 */
	private boolean showInfoTimeSeriesDialog = true;
	private SlideValueApplier slideValuesApplier = null;

	private final ActionListener closeButtonListener = new ActionListener() {
		public void actionPerformed(ActionEvent event) {
			dispose();
		}
	};
	
	/**
	 * Registered with the global KeyboardFocusManager, so it sees Delete in every component of the
	 * application, not only in this panel. Returning true consumes Delete so no component gets it;
	 * all other keys pass through. The applier it uses is created in run before registration.
	 */
	private KeyEventDispatcher keyEventDispatcher = new KeyEventDispatcher() {
		public boolean dispatchKeyEvent(KeyEvent event) {
			if (event.getKeyCode() == KeyEvent.VK_DELETE) {
				if (event.getID() == KeyEvent.KEY_PRESSED) {
					slideValuesApplier.setDeleteKeyPressed(true);
				}
				if (event.getID() == KeyEvent.KEY_RELEASED) {
					slideValuesApplier.setDeleteKeyPressed(false);
				}
				event.consume();				
				return true;
			}
			return false;
		}
	};

	/**
	 * Fires every 100 ms and does nothing while getDisplayedTimeSeries is still null. Once the
	 * series are loaded it stops the timer, so the selection is restored only once.
	 */
	private ActionListener initializationTimerActionListener = new ActionListener() {
		public void actionPerformed(ActionEvent event) {
			TimeSeriesArrays timeSeriesSelection;
			TimeSeriesArrays displayedTimeSeries = slideTimeSeriesDialog.getDisplayedTimeSeries();
			if (displayedTimeSeries != null) {
				// The displayed timeseries have been loaded, so we stop the timer
				initializationTimer.stop();
				timeSeriesSelection = userDefinedSettings.getTimeSeriesSelection(displayedTimeSeries);  
				if ((timeSeriesSelection == null) || (timeSeriesSelection.isEmpty()==true)) {
					// no stored selection to restore 
					return;	
				}
				// restore the saved selection
				slideTimeSeriesDialog.setSelectedTimeSeries(timeSeriesSelection);
			}
		}
	};
	private Timer initializationTimer = null;
	private FewsEnvironment environment;

	/**
	 * Example: "Schuifstanden Hartelkering ; Waterstanden Hartelkering" gives the table half
	 * "Schuifstanden Hartelkering", the structure name and title "Hartelkering", and a non-empty
	 * chart half, so the split pane is built.
	 */
	public void run(FewsEnvironment environment, String arguments) {
		if (environment == null) throw new IllegalArgumentException("environment == null");
		String slideDialogArguments;
		String infoDialogArguments;
		if (arguments != null) {
			slideDialogArguments = getDialogArguments (arguments, 0);
			infoDialogArguments = getDialogArguments (arguments, 1);
			structureName = getStructureName(slideDialogArguments);
			title = composeTitle (slideDialogArguments);
		} else {
		slideDialogArguments = new String("");
		infoDialogArguments = new String("");
		}
		// A null argument string also arrives here, with both halves empty.
		if (infoDialogArguments.isEmpty() == true) {
			showInfoTimeSeriesDialog = false;
		}

		// Created after the title is composed because the title is its key.
		userDefinedSettings = new GateDisplayUserDefinedSettings(title);
		this.environment = environment;
		// environment must be stored first, because getModelParameterFile reads this.environment.
		GateProperties properties =  createGateProperties(structureName);				
		slideValuesApplier = new SlideValueApplier(this.environment);
		slideValuesApplier.setGateProperties(properties);
		setLayout(new BorderLayout());
		// Built before either layout branch, because both add it at the bottom.
		initCloseHelpButtonPanel();
		
		slideTimeSeriesDialog = new TimeSeriesDialog(slideDialogArguments);
		initSlideTimeSeriesDialog(slideDialogArguments);
		if (showInfoTimeSeriesDialog == true) {
			infoTimeSeriesDialog = new TimeSeriesDialog(infoDialogArguments);
			initInfoTimeSeriesDialog(infoDialogArguments);
			JSplitPane pane = new JSplitPane();
			pane.setOrientation(JSplitPane.VERTICAL_SPLIT);
			pane.setBorder(null);
			// The table gets the top 600 pixels; the one-touch arrows can collapse either side.
			pane.setDividerLocation(600);
			pane.setOneTouchExpandable(true);
			pane.setDividerSize(10);
			pane.add (slideTimeSeriesDialog, JSplitPane.TOP);
			pane.add (infoTimeSeriesDialog, JSplitPane.BOTTOM);
			add (pane, BorderLayout.CENTER);
			add(closeHelpButtonPanel, BorderLayout.SOUTH);
		} else {
			add(slideTimeSeriesDialog, BorderLayout.CENTER);
			add(closeHelpButtonPanel, BorderLayout.SOUTH);
		}
		
		// Must be matched by the removal in dispose, or the dispatcher keeps taking Delete keys
		// after the panel closes.
		KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(keyEventDispatcher);

		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// Example: a 1920x1080 screen gives a preferred size of 1536x864.
		setPreferredSize(new Dimension((int)(screenSize.getWidth() * 0.8), (int)(screenSize.getHeight() * 0.8)));  // The display occupies 80% of the screen

		initializationTimer = new Timer(100,initializationTimerActionListener);
		initializationTimer.start();

		setVisible(true);
	}
	
	public String getTitle() {
		return title;
	}

	public ImageIcon getImageIcon() {
		return (ImageIcon) IconUtils.getIcon(SlideDisplay.class, "icons", "slide_display.gif");
	}

	public void toFront() {
		setVisible(true);
	}

	public boolean isAlive() {
		return alive;
	}

	public void dispose() {
		// Stopped first so the listener cannot restore a selection while the dialogs are being
		// disposed.
		initializationTimer.stop();
		// The stored settings are removed before the current selection, if it is non-empty, is
		// saved again.
		userDefinedSettings.remove();
		TimeSeriesArrays selectedTimeSeries = slideTimeSeriesDialog.getSelectedTimeSeries();
		if ((selectedTimeSeries != null) && (selectedTimeSeries.isEmpty()==false)) {
			userDefinedSettings.saveTimeSeriesSelection (selectedTimeSeries);
		}
		slideTimeSeriesDialog.dispose();
		if (infoTimeSeriesDialog != null) {
			infoTimeSeriesDialog.dispose();
		}
		KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(keyEventDispatcher);
		alive = false;
	}


	/**
	 * Falls back to the name "GlobalDatum" when the environment's global datum is an empty string.
	 */
	private String getGlobalDatumName () {
		String globalDatum = environment.getGlobalDatum();
		if (globalDatum.length() < 1) {
			globalDatum = "GlobalDatum";
		}
		return globalDatum;		
	}


	private void initSlideTimeSeriesDialog (String arguments) {
		slideTimeSeriesDialog.setSlideDisplayPanel(true);
		slideTimeSeriesDialog.setUseStartupDisplayGroupNodeAlways(true);
		slideTimeSeriesDialog.setCloseHelpButtonsVisible(false);
		slideTimeSeriesDialog.setStatusBarVisible(false);
		slideTimeSeriesDialog.setPlotBackgroundColor(ColorUtils.createAlphaColor(PredefinedColor.PLOT_SLIDE_BACKGROUND.getColor(), 30));
		slideTimeSeriesDialog.setValueApplier(slideValuesApplier);

		String[] parts = TextUtils.split(arguments, ' ', '\'');
		String command;
		// Any count other than exactly two words gives a bare "table" command. Example:
		// "Schuifstanden Hartelkering" gives "table displayGroup Schuifstanden display
		// Hartelkering".
		if (parts.length != 2) {
			command = "table";
		} else {
			command = "table displayGroup " + parts [0] + " display " + parts [1];
		}
		// Runs with FewsInstance.getEnvironment(), not with the environment passed to run.
		slideTimeSeriesDialog.run(FewsInstance.getEnvironment(), command);
	}

	private void initInfoTimeSeriesDialog (String arguments) {
		String[] parts = TextUtils.split(arguments, ' ', '\'');
		String command;
		// Same two-word rule as the table, but it builds a "chart" command.
		if (parts.length != 2) {
			command = "chart";
		} else {
			command = "chart displayGroup " + parts [0] + " display " + parts [1];
		}
		infoTimeSeriesDialog.setUseStartupDisplayGroupNodeAlways(true);
		infoTimeSeriesDialog.setCloseHelpButtonsVisible(false);
		infoTimeSeriesDialog.setStatusBarVisible(false);
		infoTimeSeriesDialog.setShortcutsButtonVisible(false);
		infoTimeSeriesDialog.run(FewsInstance.getEnvironment(), command);
	}

	/**
	 * Index 0 selects the table half and index 1 the chart half; any other index throws. A missing
	 * second half returns "" without logging, while an empty part logs the expected format.
	 * Example: "A B" with index 1 gives one part, so it returns "".
	 */
	private String getDialogArguments (String arguments, int index) {
		if ((index >= 0) && (index <=1)) {
			String[] parts = TextUtils.split(arguments, ';');
			if (parts.length < 1) {
				log.error(composeMessage(arguments));
				return new String("");
			}
			if (index > parts.length -1) {
				return new String("");			
			} 
			if (parts[index].isEmpty()==true) {
				log.error(composeMessage(arguments));
				return new String("");			
			} else {
				return parts[index];
			}
		} else {		
			throw new IllegalStateException("index must be 0 or 1");
		}	
	}
	
	/**
	 * Example: "Schuifstanden Hartelkering" gives "Hartelkering"; one word or three words give
	 * UNKNOWN.
	 */
	private String getStructureName(String dialogArguments) {
		String[] parts = TextUtils.split(dialogArguments, ' ', '\'');
		if (parts.length != 2) {
			return UNKNOWN;
		} else {
			return parts [1];
		}
	}

	private String composeMessage (String arguments) {
		StringBuffer buffer = new StringBuffer("Incorrect arguments passed to the display: ");
		buffer.append(arguments);
		buffer.append("\n   Expected: <displayGroup and display for slides> ; <displayGroup and display for waterlevels>  , e.g. Schuifstanden Hartelkering ; Waterstanden Hartelkering");
		return buffer.toString();
	}

	/**
	 * Takes the second word when there is one, then the first, then defaultTitle. Unlike
	 * getStructureName, it still takes the second word when there are more than two.
	 */
	private String composeTitle(String arguments) {
		String[] words = TextUtils.splitToWords(arguments);
		if (words.length > 1) {
			return words [1];
		} else if (words.length > 0) {
			return words [0];
		}
		return defaultTitle;
	}

	private void initCloseHelpButtonPanel() {
		// The button panel is attached to the root pane when the parent frame is a
		// FewsExplorerPluginFrame, and otherwise to this panel.
		closeHelpButtonPanel = new JButtonPanel(WindowUtils.getParentFrame(this) instanceof FewsExplorerPluginFrame ? getRootPane() : this);
		closeHelpButtonPanel.addCloseButton(closeButtonListener);
		ActionListener listener = FewsGuiUtil.createHelpTableOfContentsListener(WindowUtils.getParentFrame(this));
		closeHelpButtonPanel.addHelpButton(listener);
		// F1 opens the help whenever the window containing this panel has focus.
		registerKeyboardAction(listener, KeyStrokes.F1.getKeyStroke(), JComponent.WHEN_IN_FOCUSED_WINDOW);
	}

	/**
	 * Falls back to GateProperties.DEFAULT when no parameter file matches the name, which includes
	 * the UNKNOWN case.
	 */
	private GateProperties createGateProperties(String fileName) {
		ConfigFile modelParameterFile = getModelParameterFile(fileName);
		if (modelParameterFile != null) {
			return GateProperties.createFromConfigFile(modelParameterFile);
		}
		return GateProperties.DEFAULT;
	}

	private ConfigFile getModelParameterFile(String fileName) {
		ConfigFiles moduleParFiles = environment.getDataStore().getConfig().getModuleParFiles();
		// Linear scan in which the first case-insensitive name match wins; for example
		// "hartelkering" matches a file named "Hartelkering".
		for (int i = 0, size = moduleParFiles.size(); i < size; i++) {
			ConfigFile modelParameterFile = moduleParFiles.get(i);
			if (modelParameterFile.getName().equalsIgnoreCase(fileName)) {
				return modelParameterFile;
			}
		}
		log.debug("Cannot find module parameter file " + fileName + ".xml  in the directory ModuleParFiles.");
		return null;
	}
}
