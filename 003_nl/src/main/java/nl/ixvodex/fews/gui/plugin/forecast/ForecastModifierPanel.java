/*
 * Shows the forecast runs in a list at the top of a vertical split and the modifiers of the
 * selected run in a table below it, with an optional read-only detail editor. A background loader
 * thread rebuilds the modifier array whenever modifiersDataDirty is set, by a data-store change or
 * by its own Interruption handler, and then raises modifiersTableDirty. A 100 ms Swing Timer
 * consumes that flag on the event thread and pushes the array into the table. The constructor
 * starts the timer but not the thread: startRefreshing must be called to start it, and dispose
 * ends both.
 */
package nl.ixvodex.fews.gui.plugin.forecast;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileNotFoundException;
import java.text.DateFormat;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.Timer;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import nl.ixvodex.fews.common.colors.PredefinedColor;
import nl.ixvodex.fews.gui.FewsGuiUtil;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.ModifiersMainPanel;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.ModifiersPanel;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.config.ModifierDisplayConfig;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.controller.ModifiersEditorController;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.displaymodifier.DisplayParameterMultipleModelModifier;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.displaymodifier.Modifier;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.ModifierEditorFactory;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.api.ModifiersEditor;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.runner.ModifierEditorRunnerUtil;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.runner.MultipleModelParameterRunner;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.panels.ModifiersPropertiesPanel;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.table.ModifiersTablePanel;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.utils.ModifiersUtil;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.ModifierEditorType;
import nl.ixvodex.fews.system.data.config.region.ModifierType;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptors;
import nl.ixvodex.fews.system.data.runs.ArchiveMetaData;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.Timeout;
import nl.ixvodex.util.swing.MnemonicUtils;
import nl.ixvodex.util.swing.VerticalFlowLayout;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Modifiers panel for the forecast dialog
 */

public class ForecastModifierPanel extends JPanel implements ModifiersMainPanel {

	private static final Logger log = LogManager.getLogger();
    TitledBorder bottomForecastBorder;
    TitledBorder topForecastBorder;
    TitledBorder titledBorder1;
    
    /**
     * Single-selection list of forecast runs; a selection change hides the details and interrupts
     * the loader thread.
     */
    ForecastListBox forecastListBox;

    private final ModifiersTablePanel modifiersTablePanel;

	private ForecastDialogEnvironment environment = null;
    
    private final FewsEnvironment fewsEnvironment;

    private DataStore dataStore = null;

    private DateFormat dateFormat = DateFormat.getDateInstance(); 

    private final JSplitPane splitPane = new JSplitPane();

    JButton addFilterButton = new JButton(); 

    JButton removeFilterButton = new JButton(); 

    JButton showModifierDetailsButton = new JButton();
    
    private boolean showModifierdetails = false;
    
    JPanel optionsPanel = new JPanel();

    /**
     * Set by the data-store listener and by the Interruption handler; the loader clears it with
     * getAndSet, so one reload runs per burst of changes.
     */
    private final AtomicBoolean modifiersDataDirty = new AtomicBoolean(false);

    /**
     * Raised by the loader once the modifiers field holds a new array, and consumed by
     * updateTableTimer on the event thread.
     */
    private final AtomicBoolean modifiersTableDirty = new AtomicBoolean(false);

    /**
     * Loop condition for updateDataRunnable; set at the end of the constructor and cleared by
     * dispose, which ends the loop after its current pass.
     */
    private boolean alive = false;

    private boolean displayUnitsUsed = true;

    /**
     * Written by the loader thread and read by the timer; it is only ever replaced by a complete
     * array, never filled in place.
     */
    private Modifier[] modifiers = null;

    /**
     * Created here but started only by startRefreshing, after alive is already true.
     */
    private final Thread updateDataThread = ThreadUtils.newThread("_ForecastModifiersPanel", this::updateDataRunnable);

    private final Timer updateTableTimer = new Timer(100, new ActionListener() {

        @Override
        public void actionPerformed(ActionEvent event) {
            if (!isShowing()) return;
            // getAndSet(false) consumes the flag, so the table is rebuilt once per loader result,
            // not on every tick.
            if (modifiersTableDirty.getAndSet(false)) {
                modifiersTablePanel.setModifiers(modifiers, null, null);
            }
        }});

    private final ModifiersPropertiesPanel modifiersPropertiesPanel;

    private final JPanel modifierEditorPanel;

    private ModifiersEditor modifierEditor = null;

    /**
     * Null until details are shown for the first time; hideModifiersDetails does nothing while it
     * is still null.
     */
    private JSplitPane modifiersSplitPanel = null;

    /**
     * Polls rather than waits: every pass either idles or checks the dirty flag, so a change is
     * picked up within about 100–150 ms.
     */
    private void updateDataRunnable() {
        while (alive) {
            try {
                // No loading while repair/defrag runs or while the panel is off screen; the dirty
                // flag stays set, so the load happens once this is over.
                if (fewsEnvironment.isRepairAndDefragRunning() || !isShowing()) {
                    ThreadUtils.sleep(150);
                }
                else {
                    if (modifiersDataDirty.getAndSet(false)) {
                        final TaskRunDescriptor taskRun = getSelectedTaskRun();
                        // With no selected run, or a run without archive metadata, the table is
                        // cleared; continue skips the pacing sleep.
                        if (taskRun == TaskRunDescriptor.NONE || taskRun.getArchiveMetaData() == ArchiveMetaData.NONE) {
                            modifiers = Modifier.clasz.emptyArray();
                            modifiersTableDirty.set(true);
                            continue;
                        }
                        final ModifierDescriptor[] modDescriptors = taskRun.getArchiveMetaData()
                            .getModifierDescriptors();

                        // This local shadows the field: the array is filled here and published
                        // only once it is complete, so the timer never sees a half-built result.
                        Modifier[] modifiers = new Modifier[modDescriptors.length];
                        for (int i = 0; i < modDescriptors.length; ++i) {
                            // Lets an interrupt from a selection change abort a long rebuild
                            // partway through.
                            ThreadUtils.checkInterrupted();
                            final ModifierDescriptor modDescriptor = modDescriptors[i];
                            ModifierType modType = fewsEnvironment.getRegionConfig().getModifierTypes()
                                .getModifierType(modDescriptor.getModType());
                            // Descriptors whose type is not in the region config pass a null type on,
                            // as ModifiersUtil does when restoring modifiers.
                            try {
                                // Each descriptor is turned back into a Modifier against the
                                // current data store, region config, display-unit setting, system
                                // time and date format.
                                modifiers[i] = ModifiersUtil.recreateModifierFromDescriptor(modDescriptor, dataStore,
                                    fewsEnvironment.getRegionConfig(), modType, displayUnitsUsed, true,
                                    fewsEnvironment.getSystemTime(), environment.getFewsEnvironment().getDateFormat());
                            }
                            catch (DataStoreException e) {
                                // Wrapped so that the generic catch below logs it;
                                // modifiersDataDirty was already cleared, so nothing retries until
                                // the next change marks it dirty.
                                throw new RuntimeException(e);
                            }
                        }
                        // removeNull is applied before the array is published to the table.
                        this.modifiers = Modifier.clasz.removeNull(modifiers);
                        modifiersTableDirty.set(true);
                    }
                    // Paces the loop after each check, whether or not anything was loaded.
                    ThreadUtils.sleep(100); // pace
                }
            }
            catch (Interruption e) {
                // On Interruption the table is emptied at once and both flags are raised, so the
                // next pass reloads for the new selection.
                modifiers = Modifier.clasz.emptyArray();
                modifiersTableDirty.set(true);
                modifiersDataDirty.set(true);
            }
            catch (Exception e) {
                // Any other failure, including the multi-selection error from getSelectedTaskRun,
                // is logged and the loop keeps running.
                log.error("Error when trying to load modifiers data %s", e);
            }
        }
    }

    /**
     * Ignored: the table in this panel follows only the forecast list selection.
     */
    @Override
	public void updateForSelected(Locations location) {
		
	}

	@Override
	public void updateForSelected(ModuleInstanceDescriptors md) {
		
	}

	/**
	 * Clears the editor area and hides the details button; setSelectedModifier calls it first on
	 * every selection.
	 */
	@Override
    public void emptyModifierPanel() {
        modifierEditorPanel.removeAll();
        modifierEditorPanel.updateUI();
        // Only Disposable editors are disposed and have the field reset; any other editor stays
        // referenced until it is replaced.
        if (modifierEditor != null && modifierEditor instanceof Disposable) {
			((Disposable) modifierEditor).dispose();
			modifierEditor = null;
		}
        showModifierDetailsButton.setVisible(false);
    }
    
   	/**
   	 * A null modifier, or one of any other type, leaves the editor empty and the button hidden.
   	 */
   	@Override
	public void setSelectedModifier(Modifier modifier) {
		emptyModifierPanel();
		// details are only available for multiple-model parameter modifiers
		if (!(modifier instanceof DisplayParameterMultipleModelModifier))
			return;
		// The button appears for every multiple-model modifier, but the editor is built only while
		// the details toggle is on.
		showModifierDetailsButton.setVisible(true);
		showModifierDetailsButton.setEnabled(true);
		if (showModifierdetails)
			showDetailsModifier(modifier);			
	}

	/**
	 * Builds the editor for the modifier's editor type, puts the property panel and editor into
	 * modifierEditorPanel, and runs the editor on the modifier.
	 */
	private void showDetailsModifier(Modifier modifier) {
		modifierEditor = ModifierEditorFactory.getModifierEditor(modifier.getModifierEditorType());
        ModifierEditorRunnerUtil.initPropertyPanel(modifiersPropertiesPanel, modifier, modifierEditor, modifierEditorPanel);
        modifiersPropertiesPanel.setPreferredSize(new Dimension(100, 100));
     // Run the editor
        final MultipleModelParameterRunner editorRunner = new MultipleModelParameterRunner();
        editorRunner.addComponentsToPanel(modifierEditor, modifierEditorPanel, modifier);
        // The editor runs first and the property panel is then made non-editable, so the view
        // stays read-only.
        editorRunner.run(modifierEditor, modifier);
        //disable editor
        modifiersPropertiesPanel.setEditable(false);
		
	}

    /**
     * Builds the layout, then registers the data-store listener and sets alive last, just before
     * starting the table timer.
     */
    public ForecastModifierPanel(ForecastDialogEnvironment environment, FewsEnvironment fewsEnvironment) {
	    this.environment = environment;	
	    this.fewsEnvironment = fewsEnvironment;
        dataStore = fewsEnvironment.getDataStore();

        displayUnitsUsed = fewsEnvironment.isDisplayUnitsUsed();

        TitledBorder forecastEmptyBorder;
        forecastEmptyBorder =  new TitledBorder(Messages.get("ForecastPanel.4")); 
        
        splitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
        splitPane.setBorder(null);
        splitPane.setDividerSize(15);

        forecastListBox = new ForecastListBox(dateFormat,true,null,null);
        forecastListBox.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        forecastListBox.addRowSelectionListener(new ListSelectionListener() {
            @Override
             public void valueChanged(ListSelectionEvent e) {
            	// disable show details button when selection is switched
                showModifierDetailsButton.setVisible(false);
				MnemonicUtils.setTextAndMnemonic(showModifierDetailsButton, Messages.get("ForecastDialog.modifiers.showDetails"));
				// Resets the toggle so that a new run always starts with details hidden.
				showModifierdetails = false;
                hideModifiersDetails();
            	// The loader's Interruption handler clears the table and marks the data dirty, so
            	// the new run gets loaded.
            	ThreadUtils.interrupt(updateDataThread);
            }
          });      

        modifiersTablePanel = new ModifiersTablePanel(this, fewsEnvironment, false);

        modifierEditorPanel = new JPanel();
        modifierEditorPanel.setLayout(new BorderLayout());

        final ModifiersEditorController controller = new ModifiersEditorController(fewsEnvironment);

        // make display settings available for the properties panel
        ConfigFile configFile;
        try
        {
            // A FileNotFoundException leaves configFile null, and ModifierDisplayConfig is then
            // built without the display file.
            configFile = FewsGuiUtil.getObsoleteDisplayConfigFile(dataStore.getConfig(), null, ModifiersPanel.class);
        }
        catch (FileNotFoundException e)
        {
            // no error message; continue without the file
            configFile = null;
        }

        ModifierDisplayConfig modifierDisplayConfig = null;
        try
        {
            modifierDisplayConfig = new ModifierDisplayConfig(fewsEnvironment.getRegionConfig(), configFile);
        }
        catch (DataStoreException e)
        {
            throw new RuntimeException(e);
        }
        modifiersPropertiesPanel = new ModifiersPropertiesPanel(this, controller, fewsEnvironment, modifierDisplayConfig);

        bottomForecastBorder = new TitledBorder(Messages.get("ForecastPanel.7"));
        topForecastBorder = new TitledBorder(Messages.get("ForecastPanel.8"));
        titledBorder1 = new TitledBorder(Messages.get("ForecastPanel.9"));
        BorderLayout borderLayout2 = new BorderLayout();
        BorderLayout borderLayout1 = new BorderLayout();
        this.setLayout(borderLayout1);
        JPanel topPanel = new JPanel();
        topPanel.setLayout(borderLayout2);
         
        JPanel buttonPanel =  new  JPanel();
        // A fixed width of 180 px keeps the button column from squeezing the list; a height of 1
        // lets the vertical layout grow it.
        buttonPanel.setMinimumSize(new Dimension(180,1));
        buttonPanel.setPreferredSize(new Dimension(180,1));
        buttonPanel.setLayout(new VerticalFlowLayout());
        
        
        addFilterButton.setText("jButton");
        addFilterButton.setBounds(new Rectangle(7, 120, 100, 23));
        addFilterButton.addActionListener(this::buttonActionPerformed);

        removeFilterButton.setText("jButton");
        removeFilterButton.setBounds(new Rectangle(7, 160, 100, 23));
        removeFilterButton.addActionListener(this::buttonActionPerformed);
        
        showModifierDetailsButton.setText("jButton");
        showModifierDetailsButton.setBounds(new Rectangle(7, 160, 100, 23));
        showModifierDetailsButton.addActionListener(new ActionListener() {
        	public void actionPerformed(ActionEvent e) {
        		// Flips the toggle; turning it on nests the table and the editor in a second
        		// split, turning it off restores the table as the bottom pane.
        		showModifierdetails =  !showModifierdetails;
        		if (showModifierdetails) {
                	// The outer divider position is saved and restored because replacing the
                	// bottom component can move it.
                	int dl = splitPane.getDividerLocation();
                	splitPane.remove(modifiersTablePanel);
                	addModifiersDetailPanels();
                	splitPane.setDividerLocation(dl);
					MnemonicUtils.setTextAndMnemonic(showModifierDetailsButton,Messages.get("ForecastDialog.modifiers.hideDetails"));
	        		// Fills the editor for the current table selection; if that selection is not a
	        		// multiple-model modifier, setSelectedModifier hides the button again.
	        		setSelectedModifier(modifiersTablePanel.getSelectedModifier());
        		} else { 	       		
        			hideModifiersDetails();
        		}
        	}
        });
        
        optionsPanel.setBorder(forecastEmptyBorder);
        optionsPanel.setBounds(new Rectangle(5, 0, 168, 81));
        optionsPanel.setLayout(null);
        
        JLabel lForecasts = MnemonicUtils.createLabel(Messages.get("ForecastModifierPanel.Forecasts"));
        lForecasts.setForeground(PredefinedColor.FORECAST_LIST_BOX_TITLE.getColor());
        
        borderLayout1.setHgap(5);
        borderLayout1.setVgap(5);
        this.add(splitPane, BorderLayout.CENTER);
        lForecasts.setMinimumSize(new Dimension(1,25));
        lForecasts.setPreferredSize(new Dimension(1,25));
        topPanel.add(lForecasts, BorderLayout.NORTH);
        topPanel.add(forecastListBox, BorderLayout.CENTER); 
        splitPane.add(modifiersTablePanel, JSplitPane.BOTTOM);
        splitPane.add(topPanel, JSplitPane.TOP);
        topPanel.add(buttonPanel,BorderLayout.EAST);
        buttonPanel.add(addFilterButton);
        buttonPanel.add(removeFilterButton);
        buttonPanel.add(showModifierDetailsButton);
        
        // The forecast list starts with a top pane 150 px high.
        splitPane.setDividerLocation(150);

        // The listener is registered with this panel as owner, so dispose can remove it with
        // removeListeners(this).
        dataStore.getRuns().getModifierDescriptors().addChangeListener(this, modifierDescriptors -> modifiersDataDirty.set(true));
        alive = true;
        updateTableTimer.start();
	}
    
    /**
     * Swaps the nested split back for the plain table and restores both the divider position and
     * the "show details" label.
     */
    private void hideModifiersDetails() {
        if (modifiersSplitPanel == null) return;
        int dl = splitPane.getDividerLocation();
    	splitPane.remove(modifiersSplitPanel);
    	splitPane.add(modifiersTablePanel, JSplitPane.BOTTOM);
    	splitPane.setDividerLocation(dl);
		MnemonicUtils.setTextAndMnemonic(showModifierDetailsButton,Messages.get("ForecastDialog.modifiers.showDetails"));
    }
    
    /**
     * A new nested split is made each time; adding the table to it takes the table out of its
     * previous parent, as Swing allows one parent per component.
     */
    private void addModifiersDetailPanels() {
       	modifiersSplitPanel = new JSplitPane();
    	modifiersSplitPanel.setOrientation(JSplitPane.VERTICAL_SPLIT);
    	modifiersSplitPanel.add(modifiersTablePanel, JSplitPane.TOP);
    	modifiersSplitPanel.add(modifierEditorPanel, JSplitPane.BOTTOM);
       	// Inside the details view the table gets the top 150 px and the editor the rest.
       	modifiersSplitPanel.setDividerLocation(150);
    	splitPane.add(modifiersSplitPanel, JSplitPane.BOTTOM);
    }

    /**
     * Must be called once, after construction; a Thread cannot be started twice.
     */
    void startRefreshing() {
        updateDataThread.start();
     }

    /**
     * alive is cleared first so the loop ends, then the listener and timer are removed, and then
     * up to 10 s are allowed for the thread to stop.
     */
    public void dispose() {
        alive = false;
        dataStore.removeListeners(this);
        updateTableTimer.stop();
        ThreadUtils.stop(Timeout.start(10000), updateDataThread);
    }

	/**
	 * Shared by the add and remove filter buttons; the environment tells them apart by the command
	 * strings from setFilterButtonActionCommands.
	 */
	private void buttonActionPerformed(ActionEvent e) {
		environment.buttonActionPerform(e.getActionCommand());
	}

	/**
	 * The field only feeds the list box at construction; later changes have to be forwarded here
	 * explicitly.
	 */
	public void setDateFormat(DateFormat dateFormat) {
		this.dateFormat = dateFormat;
		forecastListBox.setDateFormat(dateFormat);
	}

	public void setFilterButtonActionCommands(String addCommand, String removeCommand) {
        addFilterButton.setActionCommand(addCommand);
        removeFilterButton.setActionCommand(removeCommand);
	}

	/**
	 * An empty or null array leaves the add button's enabled state as it was; it is never disabled
	 * here.
	 */
	public void forecastListSetItems(ForecastTaskRun[] taskRuns) {
		forecastListBox.setItems(taskRuns);
		// enable add button
		if (taskRuns != null && taskRuns.length > 0)
			addFilterButton.setEnabled(true);
	}
	
	/**
	 * Called from the loader thread; returns TaskRunDescriptor.NONE when nothing is selected.
	 */
	private TaskRunDescriptor getSelectedTaskRun() {
		ForecastTaskRun[] taskRun = forecastListBox.getSelectedItems();
		if (taskRun == null || taskRun.length == 0)
			return TaskRunDescriptor.NONE;
		// The list is set to single selection in the constructor, so more than one selected item
		// is treated as an error.
		if(taskRun.length == 1)
			return taskRun[0].getTaskRunDescriptor();
		else
			throw new RuntimeException("only single selection allowed!");
	}

	public void setContextMenuListener(ForecastListBox.ContextMenuListener contextMenuListener)
	{
		forecastListBox.setContextMenuListener(contextMenuListener);
	}

}
