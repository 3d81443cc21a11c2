/*
 * Lets the user add extended locations to a what-if scenario and then view, edit or delete them.
 * The user fills in location parameters, maps the easting and northing to a grid cell, and builds
 * a typical profile. The add action then copies every parameter under a location-prefixed id into
 * the scenario's parameter list and registers the profile under a location-specific variable id.
 * setLocationParameterSpecification must run before any button handler: it validates the
 * configuration, clears the shared form state, and rebuilds the parameter form, the table of
 * existing locations and the map tab. After each change, the add and delete actions call it again
 * to rebuild, and showLocation redraws the graph tab for the chosen location.
 */
package nl.ixvodex.fews.gui.plugin.scenarioeditor.extlocation;

import static nl.ixvodex.fews.gui.plugin.scenarioeditor.ScenarioEditorDialog.MESSAGES;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

import nl.ixvodex.fews.castor.LocationParameterSpecificationComplexType;
import nl.ixvodex.fews.castor.ModuleParameterComplexType;
import nl.ixvodex.fews.castor.RefToMapDisplayComplexType;
import nl.ixvodex.fews.castor.TimeSeriesSetComplexType;
import nl.ixvodex.fews.castor.TimeSeriesSetComplexTypeChoice2;
import nl.ixvodex.fews.castor.VariableComplexType;
import nl.ixvodex.fews.gui.explorer.FewsExplorerSelection;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.ScenarioEditorDialog;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.ScenarioEditorModel;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.customnodes.ExtendedLocationInfo;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.customnodes.LocationParameterSpecificationInfo;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.muduleparameterdata.ModuleParameterComponent;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.muduleparameterdata.ModuleParameterComponentFactory;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.transformation.TransformationManager;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.utils.ChartBeanListener;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.utils.JTableButtonRenderer;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.utils.ScenarioUtils;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.utils.SimpleObjectTableModel;
import nl.ixvodex.fews.gui.plugin.timeseries.chart.TimeSeriesChartBean;
import nl.ixvodex.fews.pi.PiParameter;
import nl.ixvodex.fews.pi.PiParameters;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptors;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.util.CastorUtils;
import nl.ixvodex.fews.util.display.TimeSeriesDisplayOptions;
import nl.ixvodex.fews.util.swing.JTableButtonMouseListener;
import nl.ixvodex.fews.util.whatIfScenario.WhatIfScenarioDataSet;
import nl.ixvodex.fews.util.whatIfScenario.WhatIfScenarioTypicalProfileDataSet;
import nl.ixvodex.fews.util.whatIfScenario.WhatIfScenarioUtil;
import nl.ixvodex.libx.openmap.BufferedMapBeanx;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

/**
 * The panel's state is set up by setLocationParameterSpecification and is then read and changed by
 * the button handlers and the table's row actions.
 */
public class ExtendedLocationPanel extends JPanel {
	private static final Logger log = Logger.getLogger(ExtendedLocationPanel.class);
	/**
	 * These parameter ids are matched against the ids of the configured location parameters. The
	 * two cell-centre ids are never shown as input fields; instead they hold the grid coordinates
	 * produced by the map-to-grid dialog.
	 */
	public static final String Y_ID = "y_cellcentre";
	public static final String X_ID = "x_cellcentre";
	private static final String NORTHING_ID = "Northing";
	private static final String EASTING_ID = "Easting";
	public static final String NAME_ID = "name";
	private static final String LOCATION_ID = "locationId";

	/**
	 * Set only by setLocationParameterSpecification, and only when the configuration passes
	 * checkModuleParameters. Almost every handler dereferences it, so it must be set before the
	 * panel is used.
	 */
	private LocationParameterSpecificationInfo locationParameterSpecification;
	/**
	 * Becomes true only after the map-to-grid dialog returns a point, and is cleared by reset. The
	 * add action refuses to run while it is false, so the grid mapping must be redone after every
	 * rebuild.
	 */
	private boolean gridCellParametersUpToDate;

	/**
	 * Built from the hidden cell-centre parameters in populateParametersPanel and filled with grid
	 * coordinates by the map-to-grid handler. reset does not clear these.
	 */
	private PiParameter xPiParameter;
	private PiParameter yPiParameter;
	//timeseries prezentation
	private TimeSeriesDisplayOptions displayOptions;
	/**
	 * Owning dialog; supplies the region config, the environment, the data store, the chart bean
	 * and the change notifications.
	 */
	private ScenarioEditorDialog seController;
	/**
	 * Used to look up the typical profiles already stored in the scenario for a location-specific
	 * variable id.
	 */
	private TransformationManager transformationManager;
	/**
	 * Subset of the slot list chosen by ScenarioEditorModel.filterExistingExtendedLocations; it
	 * feeds both the table rows and the map markers.
	 */
	private List<ExtendedLocationInfo> existingExtendedLocations;
	/**
	 * Input components for the visible parameters, keyed by configured parameter id. It is empty
	 * when the scenario is persistent, because no form is built in that case.
	 */
	private Map<String, ModuleParameterComponent> moduleParameterComponentMap = new Hashtable<String, ModuleParameterComponent>();

	/**
	 * Taken from the first module instance descriptor when the profile button builds a profile.
	 * The add action uses it if it must create a new parameter list.
	 */
	private String moduleInstanceId;

	/**
	 * Profile under construction for the next location to be added. It is null until the profile
	 * button builds it, and reset clears it.
	 */
	private WhatIfScenarioTypicalProfileDataSet dataSet;
	private nl.ixvodex.fews.gui.plugin.scenarioeditor.ScenarioEditorMap map;
	/**
	 * The Explain and Graph tabs from initComponents sit at indices 0 and 1. The constructor then
	 * inserts the map tab at 1, which moves the graph tab to 2.
	 */
	private static final int GRAPH_TAB_INDEX = 2;
	private static final int MAP_TAB_INDEX = 1;

	/** Creates new form ExtendedLocationPanel */
	public ExtendedLocationPanel() {
		// Builds the layout. Every component field is created here, so nothing else may run first.
		initComponents();
	}

	public ExtendedLocationPanel(ScenarioEditorDialog scenarioEditorDialog) {
		// Runs initComponents through the no-argument constructor, so tabbedPane exists before the
		// map tab is inserted.
		this();
		// graphs
		seController = scenarioEditorDialog;
		// The map is a separate copy from the dialog, so markers added here do not affect the
		// dialog's own map.
		transformationManager = new TransformationManager(seController);
		// Map tab
		map = seController.createNewMapCopy();
		BufferedMapBeanx mapBean = map.getMapBean();
		tabbedPane.insertTab(MESSAGES.getString("ScenarioEditorDialog.Map"), null, new JScrollPane(mapBean), null, MAP_TAB_INDEX);
	}

	// <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
	private void initComponents() {
		// Builds a vertical split. The top holds the creation panel (the parameter form and
		// buttons, or a persistent-scenario warning) above the table of existing locations; the
		// bottom holds the tab pane.
		jSplitPane1 = new javax.swing.JSplitPane();
		tabbedPane = new javax.swing.JTabbedPane();
		explanationScrollPane = new javax.swing.JScrollPane();
		explanationEditorPane = new javax.swing.JEditorPane();
		jPanel3 = new javax.swing.JPanel();
		topPanel = new javax.swing.JPanel();
		createExtendedLocationPanel = new javax.swing.JPanel();
		nonPersistentPanel = new javax.swing.JPanel();
		addButton = new javax.swing.JButton();
		profileButton = new javax.swing.JButton();
		mapToGridButton = new javax.swing.JButton();
		parameterPanel = new javax.swing.JPanel();
		javax.swing.JLabel jLabel1 = new javax.swing.JLabel();
		persistentPanel = new javax.swing.JPanel();
		jLabel2 = new javax.swing.JLabel();
		existingLocationsOuterPanel = new javax.swing.JPanel();
		existingLocationsScrollPane = new javax.swing.JScrollPane();
		existingLocationsPanel = new javax.swing.JPanel();

		// A resize weight of 0.5 gives each side half of any extra height when the panel is
		// resized.
		jSplitPane1.setDividerLocation(400);
		jSplitPane1.setOrientation(javax.swing.JSplitPane.VERTICAL_SPLIT);
		jSplitPane1.setResizeWeight(0.5);
		explanationEditorPane.setEditable(false);
		// Uses the text area font so the HTML explanation matches the look of plain text.
		explanationEditorPane.setFont((java.awt.Font) UIManager.getDefaults().get("TextArea.font"));
		explanationEditorPane.setContentType("text/html");
		explanationEditorPane.setText(MESSAGES.getString("ScenarioEditorDialog.ExtendedLocationsDialog.Explanation"));
		explanationScrollPane.setViewportView(explanationEditorPane);

		tabbedPane.addTab(MESSAGES.getString("ScenarioEditorDialog.Explain"), explanationScrollPane);

		// Empty placeholder for the graph tab; showLocation replaces it with a chart bean.
		org.jdesktop.layout.GroupLayout jPanel3Layout = new org.jdesktop.layout.GroupLayout(jPanel3);
		jPanel3.setLayout(jPanel3Layout);
		jPanel3Layout.setHorizontalGroup(jPanel3Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(0, 569, Short.MAX_VALUE));
		jPanel3Layout.setVerticalGroup(jPanel3Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(0, 225, Short.MAX_VALUE));

		tabbedPane.addTab(MESSAGES.getString("ScenarioEditorDialog.Graph"), jPanel3);

		jSplitPane1.setBottomComponent(tabbedPane);

		createExtendedLocationPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(MESSAGES
				.getString("ScenarioEditorDialog.ExtendedLocationsDialog.createExtendedLocation")));
		addButton.setIcon(new javax.swing.ImageIcon(getClass().getResource(
				"/nl/ixvodex/fews/gui/plugin/scenarioeditor/icons/add.png"))); 
		addButton.setBorder(null);
		addButton.setPressedIcon(new javax.swing.ImageIcon(getClass().getResource( 
				"/nl/ixvodex/fews/gui/plugin/scenarioeditor/icons/add-pressed.png")));
		addButton.setSelectedIcon(new javax.swing.ImageIcon(getClass().getResource( 
				"/nl/ixvodex/fews/gui/plugin/scenarioeditor/icons/add-selected.png")));
		// The handlers for the three buttons all read the state built by
		// setLocationParameterSpecification.
		addButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				addButtonActionPerformed(evt);
			}
		});

		profileButton.setIcon(new javax.swing.ImageIcon(getClass().getResource(
				"/nl/ixvodex/fews/gui/plugin/scenarioeditor/icons/table_new.png"))); 
		profileButton.setToolTipText(MESSAGES.getString("ScenarioEditorDialog.Profile"));
		profileButton.setBorder(null);
		profileButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				profileButtonActionPerformed(evt);
			}
		});

		mapToGridButton.setIcon(new javax.swing.ImageIcon(getClass().getResource(
				"/nl/ixvodex/fews/gui/plugin/scenarioeditor/icons/environment.png"))); 
		mapToGridButton.setBorder(null);
		mapToGridButton.setBorderPainted(false);
		mapToGridButton.setContentAreaFilled(false);
		mapToGridButton.setRolloverEnabled(true);
		mapToGridButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				mapToGridButtonActionPerformed(evt);
			}
		});

		// Placeholder text only; populateParametersPanel removes it and builds the real form.
		jLabel1.setText("Dynamically created parameters");

		org.jdesktop.layout.GroupLayout parameterPanelLayout = new org.jdesktop.layout.GroupLayout(parameterPanel);
		parameterPanel.setLayout(parameterPanelLayout);
		parameterPanelLayout.setHorizontalGroup(parameterPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(
				parameterPanelLayout.createSequentialGroup().addContainerGap().add(jLabel1).addContainerGap(257, Short.MAX_VALUE)));
		parameterPanelLayout.setVerticalGroup(parameterPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(
				parameterPanelLayout.createSequentialGroup().addContainerGap().add(jLabel1).addContainerGap(
						org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

		// The form takes the remaining width, followed in a row by the map-to-grid, profile and
		// add buttons.
		org.jdesktop.layout.GroupLayout nonPersistentPanelLayout = new org.jdesktop.layout.GroupLayout(nonPersistentPanel);
		nonPersistentPanel.setLayout(nonPersistentPanelLayout);
		nonPersistentPanelLayout.setHorizontalGroup(nonPersistentPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(
				org.jdesktop.layout.GroupLayout.TRAILING,
				nonPersistentPanelLayout.createSequentialGroup().addContainerGap().add(parameterPanel,
						org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addPreferredGap(
						org.jdesktop.layout.LayoutStyle.RELATED).add(mapToGridButton).addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED).add(
						profileButton).addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED).add(addButton).addContainerGap()));
		nonPersistentPanelLayout.setVerticalGroup(nonPersistentPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(
				nonPersistentPanelLayout.createSequentialGroup().addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(
						nonPersistentPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(
								org.jdesktop.layout.GroupLayout.TRAILING,
								nonPersistentPanelLayout.createSequentialGroup().add(
										nonPersistentPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE).add(addButton).add(
												profileButton).add(mapToGridButton)).addContainerGap()).add(org.jdesktop.layout.GroupLayout.TRAILING, parameterPanel,
								org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
								org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))));

		// Warning row shown in place of the form when the scenario is persistent (see
		// populateParametersPanel).
		jLabel2.setIcon(new javax.swing.ImageIcon(getClass().getResource(
				"/nl/ixvodex/fews/gui/plugin/scenarioeditor/icons/warning.png"))); 
		jLabel2.setText(MESSAGES.getString("ScenarioEditorDialog.persistent"));

		org.jdesktop.layout.GroupLayout persistentPanelLayout = new org.jdesktop.layout.GroupLayout(persistentPanel);
		persistentPanel.setLayout(persistentPanelLayout);
		persistentPanelLayout.setHorizontalGroup(persistentPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(
				persistentPanelLayout.createSequentialGroup().addContainerGap().add(jLabel2, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 522, Short.MAX_VALUE)
						.addContainerGap()));
		persistentPanelLayout.setVerticalGroup(persistentPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(
				persistentPanelLayout.createSequentialGroup().addContainerGap().add(jLabel2).addContainerGap(
						org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

		org.jdesktop.layout.GroupLayout createExtendedLocationPanelLayout = new org.jdesktop.layout.GroupLayout(createExtendedLocationPanel);
		createExtendedLocationPanel.setLayout(createExtendedLocationPanelLayout);
		createExtendedLocationPanelLayout.setHorizontalGroup(createExtendedLocationPanelLayout.createParallelGroup(
				org.jdesktop.layout.GroupLayout.LEADING).add(org.jdesktop.layout.GroupLayout.TRAILING, nonPersistentPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
				Short.MAX_VALUE).add(persistentPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
		createExtendedLocationPanelLayout.setVerticalGroup(createExtendedLocationPanelLayout.createParallelGroup(
				org.jdesktop.layout.GroupLayout.LEADING).add(
				createExtendedLocationPanelLayout.createSequentialGroup().add(nonPersistentPanel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE,
						org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE).add(0, 0, 0).add(persistentPanel,
						org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE).add(0,
						0, 0)));

		existingLocationsOuterPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(MESSAGES
				.getString("ScenarioEditorDialog.ExtendedLocationsDialog.existingExtendedLocations")));

		// Initial view of the table area; populateExistingLocations replaces the viewport view
		// with a JTable.
		org.jdesktop.layout.GroupLayout existingLocationsPanelLayout = new org.jdesktop.layout.GroupLayout(existingLocationsPanel);
		existingLocationsPanel.setLayout(existingLocationsPanelLayout);
		existingLocationsPanelLayout.setHorizontalGroup(existingLocationsPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(0, 518,
				Short.MAX_VALUE));
		existingLocationsPanelLayout.setVerticalGroup(existingLocationsPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(0, 257,
				Short.MAX_VALUE));

		existingLocationsScrollPane.setViewportView(existingLocationsPanel);

		org.jdesktop.layout.GroupLayout existingLocationsOuterPanelLayout = new org.jdesktop.layout.GroupLayout(existingLocationsOuterPanel);
		existingLocationsOuterPanel.setLayout(existingLocationsOuterPanelLayout);
		existingLocationsOuterPanelLayout.setHorizontalGroup(existingLocationsOuterPanelLayout.createParallelGroup(
				org.jdesktop.layout.GroupLayout.LEADING).add(
				existingLocationsOuterPanelLayout.createSequentialGroup().addContainerGap().add(existingLocationsScrollPane,
						org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 522, Short.MAX_VALUE).addContainerGap()));
		existingLocationsOuterPanelLayout.setVerticalGroup(existingLocationsOuterPanelLayout.createParallelGroup(
				org.jdesktop.layout.GroupLayout.LEADING).add(
				existingLocationsOuterPanelLayout.createSequentialGroup().addContainerGap().add(existingLocationsScrollPane,
						org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 204, Short.MAX_VALUE).addContainerGap()));

		org.jdesktop.layout.GroupLayout topPanelLayout = new org.jdesktop.layout.GroupLayout(topPanel);
		topPanel.setLayout(topPanelLayout);
		topPanelLayout.setHorizontalGroup(topPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(
				org.jdesktop.layout.GroupLayout.TRAILING,
				topPanelLayout.createSequentialGroup().addContainerGap().add(
						topPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING).add(org.jdesktop.layout.GroupLayout.LEADING, createExtendedLocationPanel,
								org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(
								org.jdesktop.layout.GroupLayout.LEADING, existingLocationsOuterPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
								Short.MAX_VALUE)).addContainerGap()));
		// The creation panel keeps its preferred height, and the existing-locations panel takes
		// the remaining height.
		topPanelLayout.setVerticalGroup(topPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(
				topPanelLayout.createSequentialGroup().addContainerGap().add(createExtendedLocationPanel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE,
						org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE).addPreferredGap(
						org.jdesktop.layout.LayoutStyle.RELATED).add(existingLocationsOuterPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
						org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addContainerGap()));

		jSplitPane1.setLeftComponent(topPanel);

		org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(this);
		this.setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(jSplitPane1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
				576, Short.MAX_VALUE));
		layout.setVerticalGroup(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(jSplitPane1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
				656, Short.MAX_VALUE));
	}// </editor-fold>//GEN-END:initComponents

	/**
	 * Reads the current name, easting and northing components; these exist only after
	 * populateParametersPanel has built the form. The dialog returns the grid cell-centre point,
	 * or null, in which case nothing changes.
	 */
	private void mapToGridButtonActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_mapToGridButtonActionPerformed
		PiParameter name = moduleParameterComponentMap.get(NAME_ID).getPiParameter();
		PiParameter east = moduleParameterComponentMap.get(EASTING_ID).getPiParameter();
		PiParameter north = moduleParameterComponentMap.get(NORTHING_ID).getPiParameter();		
		GeoPoint point = MapToGridDialog.mapToGrid(seController, locationParameterSpecification.getExtendedLocation(), name, east, north);
		// On null, the previous coordinates and the up-to-date flag are left as they were.
		if(point == null ) return;
		xPiParameter.setValue(point.getX());
		yPiParameter.setValue(point.getY());
		// Lets the add action accept these cell-centre coordinates until the next reset.
		gridCellParametersUpToDate = true;
	}// GEN-LAST:event_mapToGridButtonActionPerformed

	/**
	 * Checks the name, then the profile, then the grid mapping, and shows the message for the
	 * first one missing. It then fills the first free slot, writes the copied parameters and the
	 * profile into the scenario, and rebuilds the panel.
	 */
	private void addButtonActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_addButtonActionPerformed
		final PiParameter name = moduleParameterComponentMap.get(NAME_ID).getPiParameter();
		final String locationName = name.getStringValue();
		// Blank or null names are rejected before any scenario state changes.
		if (locationName == null || locationName.equals("")) {
			// TODO msg properties
			JOptionPane.showMessageDialog(this, MESSAGES.getString("ScenarioEditorDialog.ExtendedLocationsDialog.error.noName"));
			return;
		} else if (dataSet == null) {
			JOptionPane.showMessageDialog(this, MESSAGES.getString("ScenarioEditorDialog.ExtendedLocationsDialog.error.noProfile"));
			return;
		} else if (xPiParameter == null || yPiParameter == null || !gridCellParametersUpToDate) {
			JOptionPane.showMessageDialog(this, MESSAGES.getString("ScenarioEditorDialog.ExtendedLocationsDialog.error.noMapping"));
			// TODO msg properties
			return;
		} else {
			// this map contains the copied PiParameter instances keyed by the
			// original parameter id
			Map<String, PiParameter> map = new Hashtable<String, PiParameter>();
			
			// null when every slot already holds an added location; then nothing is written, but
			// the graph tab is still shown below.
			final ExtendedLocationInfo extendedLocationInfo = getAvailableExtendedLocation();
			if (extendedLocationInfo != null) {
				// iterate component map to 'copy' PiParameter instances
				// creating new PiParameters with new Ids
				Location location = extendedLocationInfo.getLocation();
				String locationId = location.getId();
				// Each visible parameter is copied under the slot's location id. For example, slot
				// "loc3" and parameter "Easting" give a copy with id "loc3_Easting", stored in the
				// map under key "Easting".
				for (ModuleParameterComponent moduleParameterComponent : moduleParameterComponentMap.values()) {
					// create a new copy of the piParameter with the modified id
					PiParameter piParameter = moduleParameterComponent.getPiParameter();
					PiParameter piParameterCopy = copyPiParameter(piParameter, createLocationParameterId(locationId, piParameter));
					map.put(piParameter.getId(), piParameterCopy);
				}

				// finally add the previously determined Easting and Northing
				// for the new location
				PiParameter piParameterCopy = copyPiParameter(xPiParameter, createLocationParameterId(locationId, xPiParameter));
				map.put(xPiParameter.getId(), piParameterCopy);
				piParameterCopy = copyPiParameter(yPiParameter, createLocationParameterId(locationId, yPiParameter));
				map.put(yPiParameter.getId(), piParameterCopy);

				// write to scenario
				WhatIfScenarioDataSet whatIfScenarioDataSet = locationParameterSpecification.getScenarioInfo().getWhatIfScenarioDataSet();
				PiParameters scenarioPiParameters = whatIfScenarioDataSet.getPiParameterList();
				// moduleInstanceId is set at this point, because dataSet (checked above) is only
				// built by the profile button after it has stored the id.
				if (scenarioPiParameters == null) {
					whatIfScenarioDataSet.setPiParameterList(new PiParameters(moduleInstanceId, map.values().toArray(new PiParameter[0])));
				} else {
					for (PiParameter piParameterNew : map.values()) {
						scenarioPiParameters.addParameter(piParameterNew);
					}
				}
				// Removal goes through getPiParameterList, so it works both when the list was just
				// created and when it was appended to. setChanged is skipped on this path.
				try {
					// On a failure the parameters added above are removed again and the user is
					// told.
					addTypicalProfile(locationId, dataSet);
				} catch (Exception e) {
					log.error("Error occurred while saving typical profile for : " + locationName + " with location id: " + locationId, e);
					for (PiParameter piParameterNew : map.values()) {
						whatIfScenarioDataSet.getPiParameterList().removeParameter(piParameterNew.getId(), piParameterNew.getId());
					}
					JOptionPane.showMessageDialog(this, ExceptionUtils.getMessage(e),
							MESSAGES.getString("ScenarioEditorDialog.error.title"), JOptionPane.ERROR_MESSAGE);
					return;
				}
				// The scenario is marked changed and the dialog is notified only after the profile
				// has been stored.
				whatIfScenarioDataSet.setChanged();
				seController.handleWhatIfScenarioDataSetsStatusChange();
				if (log.isDebugEnabled()) {
					log.debug("Added extended location with name: " + locationName + " as location id: " + locationId);
				}

				// update dialog
				extendedLocationInfo.setAddedLocation(new AddedExtendedLocation(map));

				// refresh table
				setLocationParameterSpecification(locationParameterSpecification);

				// Notifies the dialog that the set of locations has changed after the panel has
				// been rebuilt.
				seController.triggerLocationsChanged();
				// Show graph ...
			} else {
				// No free slot is left; the add buttons are normally disabled in this state by
				// setLocationParameterSpecification.
				if (log.isDebugEnabled()) {
					log.debug("Attempted to add location, but there are no available location slots in the locationSet.");
				}
			}
			// Runs in both branches. With a null slot, showLocation falls back to the dialog's
			// chart bean, and any failure is only logged.
			tabbedPane.setSelectedIndex(GRAPH_TAB_INDEX);
			try {
				showLocation(extendedLocationInfo);
			} catch (Exception e) {
				log.error("Error while trying to update graph");
			}
		}

	}// GEN-LAST:event_addButtonActionPerformed

	/**
	 * Builds the id pattern location id, underscore, parameter id, for example
	 * "loc3_x_cellcentre". DeleteAction rebuilds the same pattern to remove the copies.
	 */
	private String createLocationParameterId(String locationId, PiParameter piParameter) {
		return locationId + "_" + piParameter.getId();
	}

	/**
	 * The new id is used as both id and name; the value, range, step size and adjust flag are
	 * copied from the source.
	 */
	private PiParameter copyPiParameter(PiParameter piParameter, String id) {
		return new PiParameter(id, id, piParameter.getValue(), piParameter.getMinValue(), piParameter
				.getMaxValue(), piParameter.getStepSize(), piParameter.getAllowAdjust());
	}

	/**
	 * save a new typical Profile to TimeSeries Navigate by location id, and
	 * duplicate the typical profile variable timeseries set. The new location
	 * index has to be a reflection of the duplicated variable.
	 */
	private void addTypicalProfile(final String locationId, final WhatIfScenarioTypicalProfileDataSet dataSet) throws Exception {
		// get old TimeSeriesSet
		VariableComplexType typicalProfileVariable = locationParameterSpecification.getExtendedLocation().getTypicalProfileVariable();
		// Base variable id of the configured typical profile; a location suffix is appended below.
		String variable = typicalProfileVariable.getVariableId();
		// Converts the configured time series set in GMT so its locations can be searched.
		TimeSeriesSet timeSeriesSet = TimeSeriesSet.createFromCastor(typicalProfileVariable.getTimeSeriesSet(),
				seController.getRegionConfig(), DateUtils.GMT);
		boolean found = false;
		Locations locations = timeSeriesSet.getLocations();
		// Compares case-insensitively. On a match, the set is narrowed to that single location and
		// the suffix uses the location id as spelled in the set.
		for (int i = 0, n = locations.size(); i < n; i++) {
			// only 1 location has to be expected
			Location location = locations.get(i);
			if (location.getId().equalsIgnoreCase(locationId)) {
				timeSeriesSet = timeSeriesSet.createSubSet(location.asList());
				variable = variable + ScenarioUtils.VARIABLELOCATIONSEPARATOR + location.getId();
				// The joined id passes through getCorrectedVariableId. The variable ids rebuilt in
				// showLocation and in the table's edit action go through the same step, so they
				// match.
				variable = WhatIfScenarioUtil.getCorrectedVariableId(variable);
				found = true;
				break;
			}
		}
		// The slot's location is not in the configured set, so a copy of the set's definition is
		// built with that location id as its only location.
		if (!found) {
			// location list not found, create 1 from locationId
			TimeSeriesSetComplexType thisTimeSeriesType = typicalProfileVariable.getTimeSeriesSet();
			TimeSeriesSetComplexType newTimeSeriesType = new TimeSeriesSetComplexType();

			newTimeSeriesType.setTimeSeriesSetComplexTypeChoice(thisTimeSeriesType.getTimeSeriesSetComplexTypeChoice());
			newTimeSeriesType.setTimeSeriesSetComplexTypeChoice3(thisTimeSeriesType.getTimeSeriesSetComplexTypeChoice3());
			newTimeSeriesType.setValueType(thisTimeSeriesType.getValueType());
			newTimeSeriesType.setParameterId(thisTimeSeriesType.getParameterId());
			newTimeSeriesType.setTimeSeriesType(thisTimeSeriesType.getTimeSeriesType());
			newTimeSeriesType.setTimeStep(thisTimeSeriesType.getTimeStep());
			newTimeSeriesType.setReadWriteMode(thisTimeSeriesType.getReadWriteMode());
			// -1 is treated as unset, so the synch level is copied only when one is present.
			if (thisTimeSeriesType.getSynchLevel() != -1){
				newTimeSeriesType.setSynchLevel(thisTimeSeriesType.getSynchLevel());
			}
			newTimeSeriesType.setExpiryTime(thisTimeSeriesType.getExpiryTime());
			TimeSeriesSetComplexTypeChoice2 choice2 = new TimeSeriesSetComplexTypeChoice2();
			choice2.addLocationId(locationId);
			newTimeSeriesType.setTimeSeriesSetComplexTypeChoice2(choice2);

			timeSeriesSet = TimeSeriesSet.createFromCastor(newTimeSeriesType, seController.getRegionConfig(), DateUtils.GMT);
			// In this branch the suffix uses the locationId argument as given.
			variable = variable + ScenarioUtils.VARIABLELOCATIONSEPARATOR + locationId;
			variable = WhatIfScenarioUtil.getCorrectedVariableId(variable);
		}
		// Overwrites the profile's variable with the location-specific id; this is the key later
		// used to find the stored profile.
		dataSet.setVariable(variable);
		WhatIfScenarioDataSet whatIfScenarioDataSet = locationParameterSpecification.getScenarioInfo().getWhatIfScenarioDataSet();
		// The profile is registered in the scenario only when the scenario data set exists.
		if (whatIfScenarioDataSet != null && dataSet != null) {
			whatIfScenarioDataSet.addTypicalProfileVariable(dataSet);
		}
	}

	/**
	 * Returns the first slot in list order that has no added location, or null when all slots are
	 * used. Its result also decides whether the buttons are enabled.
	 */
	private ExtendedLocationInfo getAvailableExtendedLocation() {
		for (ExtendedLocationInfo locationInfo : locationParameterSpecification.getLocationInfoList()) {
			if (locationInfo.getAddedLocation() == null) {
				return locationInfo;
			}
		}
		return null;

	}

	/**
	 * Builds a time series set for the first free slot and opens the profile editor on a profile
	 * data set. That data set is kept in dataSet so the add action can store it.
	 */
	private void profileButtonActionPerformed(java.awt.event.ActionEvent evt) {

		VariableComplexType typicalProfileVariable = locationParameterSpecification.getExtendedLocation().getTypicalProfileVariable();
		TimeSeriesSet timeSeriesSet ;
  		TimeSeriesSetComplexType thisTimeSeriesType = typicalProfileVariable.getTimeSeriesSet();

  		try {
  			// The set is copied from the configured definition for the one free slot; a Castor
  			// validation failure is reported to the user and stops the handler.
  			timeSeriesSet = ScenarioUtils.copyTimeSeriesSetFromComplexType(thisTimeSeriesType,
  					Arrays.asList(getAvailableExtendedLocation()),
  					seController.getRegionConfig());
  	    }
  	    catch (org.exolab.castor.xml.ValidationException e) {
  	        JOptionPane.showMessageDialog(this,
  	            MESSAGES.getString("ScenarioEditorDialog.transformationDialog.error.launchProfile.timeseries"),
  	            MESSAGES.getString("ScenarioEditorDialog.error.title"), JOptionPane.ERROR_MESSAGE);
  	        if(log.isDebugEnabled() ) log.debug("Exception thrown while launching profile editor: " + ExceptionUtils.getMessage(e), e);
  	        return;
  	    }
  		// A null set ends the handler silently, leaving moduleInstanceId and dataSet untouched.
  		if (timeSeriesSet == null ) return;

  		ModuleInstanceDescriptors theModInstanceList = timeSeriesSet.getModuleInstanceDescriptors(); 
  		// Without a module instance the profile cannot be built, so the user is told and the
  		// handler stops.
  		if( theModInstanceList == null || theModInstanceList.size() == 0 ) { 
  				if(log.isDebugEnabled() ) log.debug("Unable to launch profile editor, no module instance id specified.");
  				JOptionPane.showMessageDialog(seController.getView(), MESSAGES.getString("ScenarioEditorDialog.ExtendedLocationsDialog.error.launchProfileEditor"));
  				return;
  		}
  		else {
  		    moduleInstanceId = theModInstanceList.get(0).getId();
		}
  		// Built only once per rebuild. Later clicks reopen the same profile, so edits carry over
  		// until reset clears it.
  		if(dataSet == null) {
  			try {
				dataSet = new WhatIfScenarioTypicalProfileDataSet(typicalProfileVariable.getVariableId(),null, timeSeriesSet, true);
			} catch (Exception e) {
				if(log.isDebugEnabled()) log.debug("An error occurred while obtaining timeseries information for selection. There may be problems viewing the chart for this location.");
				if(log.isDebugEnabled()) log.debug("Exception details: " + e);
				JOptionPane.showMessageDialog(seController.getView(), MESSAGES.getString("ScenarioEditorDialog.ExtendedLocationsDialog.error.launchProfileEditor"));
				return;
			}
  		}
		  // Opens the editor on the kept data set; its values are read when the add button stores
		  // the profile.
		  seController.displayUserProfile(dataSet, true);
	}

	/**
	 * Turns editing on or off: the three creation buttons, the text fields of the form, and the
	 * delete and edit buttons in the table. View buttons always stay enabled.
	 */
	public void setEditable(boolean enabled) {
		// TODO disable all components except profile editor
		parameterPanel.setEnabled(enabled);
		mapToGridButton.setEnabled(enabled);
		profileButton.setEnabled(enabled);
		addButton.setEnabled(enabled);
		// Only direct children of parameterPanel are checked, and only those that are JTextField
		// instances.
		java.awt.Component components[] = parameterPanel.getComponents();
		for (int i = 0; i < components.length; i++) {
			if (components[i] instanceof JTextField) {
				((JTextField) components[i]).setEditable(enabled);
			}
		}
		// now set delete buttons to enabled
		components = existingLocationsPanel.getComponents();
		// Once populateExistingLocations has run, the viewport holds a JTable whose buttons are
		// cell values rather than child components. They are collected here in place of the
		// panel's children.
		if (existingLocationsScrollPane.getViewport().getView() instanceof JTable) {
			JTable table = (JTable) existingLocationsScrollPane.getViewport().getView();
			List<Component> buttons = new ArrayList<Component>();
			for (int row = 0; row < table.getRowCount(); row++) {
				for (int col = 0; col < table.getColumnCount(); col++) {
					if (table.getValueAt(row, col) instanceof JButton) {
						buttons.add((JButton) table.getValueAt(row, col));
					}
				}
			}
			components = buttons.toArray(new Component[buttons.size()]);
			// Table buttons are drawn by a renderer, so the table must be repainted to show their
			// new enabled state.
			table.repaint();
		}
		for (int i = 0; i < components.length; i++) {
			if (components[i] instanceof JButton) {
				JButton button = (JButton) components[i];
				// View buttons are recognised by their ViewAction and skipped. The edit button has
				// no Action set, so it is toggled along with delete.
				if (button.getAction() instanceof ViewAction) {
					continue;
				} else {
					button.setEnabled(enabled);
				}
			}
		}

	}

	/**
	 * Entry point that rebuilds the whole panel for a specification. If any mandatory parameter is
	 * missing, it logs the problem and returns, keeping the previous specification and components.
	 */
	public void setLocationParameterSpecification(LocationParameterSpecificationInfo info) {
		if (!checkModuleParameters(info.getExtendedLocation())) {
			// TODO msg properties
			log.error("One or more mandatory parameter missing for LocationParameterSpecification: " + info.getTraceText());
			// Lists every mandatory id at info level, so the log shows which ids the configuration
			// must contain.
			StringBuffer message = new StringBuffer("Mandatory parameters (id): ");
			for (String id : mandatoryParamIds) {
				message.append(" " + id);
			}
			log.info(message);
			return;
		}
			// The order matters: reset clears the old form state before the form is rebuilt, and
			// the filtered location list must exist before the table is built.
			locationParameterSpecification = info;
			// build up tables with parameterIds, and components
			reset();
			// Filters the slot list down to the locations the table and map markers should show.
			existingExtendedLocations = ScenarioEditorModel.filterExistingExtendedLocations(locationParameterSpecification.getLocationInfoList());
			// Reapplies the explanation with the panel's font, and moves the caret to the top so
			// the text starts scrolled to the beginning.
			explanationEditorPane.setText(ScenarioUtils.convertToHtmlWithFont(MESSAGES.getString("ScenarioEditorDialog.ExtendedLocationsDialog.Explanation"),null));
			explanationEditorPane.setCaretPosition(0);
			populateParametersPanel();
			populateExistingLocations();

			// Only changes the map tab when the configuration has a map reference.
			updateMap();
			// Enable / disable parts of the panel
			boolean enabled = (getAvailableExtendedLocation() != null) ? true : false;
			// These buttons are enabled only while a free slot remains, whatever setEditable set
			// earlier.
			mapToGridButton.setEnabled(enabled);
			profileButton.setEnabled(enabled);
			addButton.setEnabled(enabled);
			// Components were added and removed above, so a new layout pass is needed.
			this.validate();
			this.repaint();
	}

	/**
	 * Uses the configured map caption as the map tab title, or the default text when there is
	 * none, and switches the map to the referenced plot. A ValidationException is only logged at
	 * debug level.
	 */
	private void updateMap() {
		RefToMapDisplayComplexType mapRef = locationParameterSpecification.getExtendedLocation().getMapDisplayReference();
		if (mapRef != null) {
			String mapId = mapRef.getGeoMapId();
			String mapCaption = mapRef.getMapCaption();
			tabbedPane.setTitleAt(MAP_TAB_INDEX, (mapCaption == null) ? MESSAGES.getString("ScenarioEditorDialog.Map") : mapCaption);

			try {
				map.changePlot(mapId);
			} catch (ValidationException e) {
				if (log.isDebugEnabled()) {
					log.debug("Unable to display map: " + e);
				}
			}
		}

	}

	/**
	 * Clears the form components, the grid-mapping flag and the pending profile, so a rebuild
	 * starts without stale input.
	 */
	private void reset() {
		moduleParameterComponentMap.clear();
		gridCellParametersUpToDate = false;
		dataSet = null;
	}

	/**
	 * Collects the configured ids and logs every missing mandatory id rather than stopping at the
	 * first. For example, a configuration without "Northing" and "y_cellcentre" logs two warnings
	 * and returns false.
	 */
	private static boolean checkModuleParameters(LocationParameterSpecificationComplexType extendedLocation) {
		ModuleParameterComplexType[] params = extendedLocation.getLocationParameters().getParam();
		// determine all parameters ids present in the set
		List<String> idList = new ArrayList<String>();
		for (ModuleParameterComplexType param : params) {
			idList.add(param.getId());
		}
		// iterate mandatories and check if present in idList
		boolean valid = true;
		// Uses exact, case-sensitive matching, because it relies on List.contains.
		for (String id : mandatoryParamIds) {
			if (!idList.contains(id)) {
				log.warn("Missing mandatory module parameter with id: " + id + " in LocationParameterSpecification: "
						+ extendedLocation.getName());
				valid = false;
			}
		}
		return valid;
	}

	/**
	 * Builds the table with one column per configured parameter plus delete, view and edit
	 * columns. For example, 5 parameters give 8 columns: 0 to 4 for values, then 5, 6 and 7 for
	 * the buttons.
	 */
	private void populateExistingLocations() {

		// table with column for each moduleParameter + 3 buttons

		ModuleParameterComplexType[] params = locationParameterSpecification.getExtendedLocation().getLocationParameters().getParam();
		// build Table headers
		int i = 0;
		String[] headers = new String[params.length + 3];
		for (ModuleParameterComplexType param : params) {
			headers[i] = param.getName();
			i++;
		}
		headers[i] = MESSAGES.getString("ScenarioEditorDialog.Delete");
		headers[i + 1] = MESSAGES.getString("ScenarioEditorDialog.View");
		headers[i + 2] = MESSAGES.getString("ScenarioEditorDialog.Edit");

		SimpleObjectTableModel tableModel = new SimpleObjectTableModel(headers, existingExtendedLocations.size());
		i = 0;
		for (ExtendedLocationInfo info : existingExtendedLocations) {
			List<PiParameter> piParameterList = new ArrayList<PiParameter>();
			int j = 0;
			for (ModuleParameterComplexType param : params) {
				// Values are looked up by the original parameter id, the key the add action used.
				// The hidden location-id parameter is never copied by the add action, so its
				// column shows "N/A" for locations added here.
				PiParameter piParameter = info.getAddedLocation().getPiParameterMap().get(param.getId());
				tableModel.setValueAt(piParameter == null ? "N/A" : piParameter.getStringValue(), i, j);
				j++;
			}
			// create delete button
			JButton deleteButton = getTableButton();
			deleteButton.setAction(new DeleteAction(info));
			deleteButton.setToolTipText(MESSAGES.getString("ScenarioEditorDialog.transformationDialog.deleteTransformation.Tooltip"));
			// In a persistent scenario the delete and edit buttons are hidden, and only view stays
			// visible.
			boolean persistent = locationParameterSpecification.getScenarioInfo().getWhatIfScenarioDataSet().isPersistent();
			deleteButton.setVisible(!persistent);// TODO check
			tableModel.setValueAt(deleteButton, i, j); // view button
			j++;
			JButton viewButton = getTableButton();
			viewButton.setAction(new ViewAction(info));
			viewButton.setToolTipText(MESSAGES.getString("ScenarioEditorDialog.transformationDialog.viewTransformation.Tooltip"));
			tableModel.setValueAt(viewButton, i, j);
			j++;

			JButton modifyButton = getTableButton();
			modifyButton.setIcon(new javax.swing.ImageIcon(getClass().getResource(
					"/nl/ixvodex/fews/gui/plugin/scenarioeditor/icons/table_new.png"))); 
			modifyButton.setToolTipText(MESSAGES.getString("ScenarioEditorDialog.transformationDialog.modifyTransformation.Tooltip"));
			modifyButton.setBorder(null);
			modifyButton.setBorderPainted(false);
			modifyButton.setContentAreaFilled(false);
			modifyButton.setRolloverEnabled(true);
			modifyButton.setVisible(!persistent);// TODO check

			// Edit rebuilds the location-specific variable id, fetches the stored profile, reopens
			// it in the profile editor, and then redraws the graph.
			modifyButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent evt) {
					String locationVariableId = locationParameterSpecification.getExtendedLocation().getTypicalProfileVariable().getVariableId() + ScenarioUtils.VARIABLELOCATIONSEPARATOR
					+ info.getLocation().getId();
					locationVariableId = WhatIfScenarioUtil.getCorrectedVariableId(locationVariableId);
					WhatIfScenarioDataSet whatIfScenarioDataSet = locationParameterSpecification.getScenarioInfo().getWhatIfScenarioDataSet();
		
					WhatIfScenarioTypicalProfileDataSet profileDataSet = transformationManager.getTypicalProfileDataSet(whatIfScenarioDataSet, locationVariableId);
		
					// Without a stored profile nothing is opened and nothing is marked changed.
					if (profileDataSet == null) {
						log.error("Cannot get profile for scenario: " + whatIfScenarioDataSet + " and location: " + locationVariableId);
						return;
					}
					else {
						// launch profile editor for this location
						seController.displayUserProfile(profileDataSet, true);						
						 // The scenario is marked changed as soon as the editor has been opened,
						 // whether or not values were edited.
						 whatIfScenarioDataSet.setChanged();
						 seController.handleWhatIfScenarioDataSetsStatusChange();
						 try {
							showLocation(info);
						} catch (Exception e) {
							 log.warn("Encountered problems preparing the view for this location.", e);
						}
				}
				}
			});
		    tableModel.setValueAt(modifyButton, i, j);
			i++;
		}

		// Row height comes from the icon of the first row's last-column (edit) button plus 4
		// pixels, so the icons fit.
		JTable table = new JTable(tableModel);
		table.setRowSelectionAllowed(false);
		if (table.getRowCount() > 0 && table.getValueAt(0, table.getColumnCount() - 1) instanceof JButton) {
			JButton aButton = (JButton) table.getValueAt(0, table.getColumnCount() - 1);
			if (aButton.getIcon() != null) {
				table.setRowHeight(aButton.getIcon().getIconHeight() + 4); // add
				// border
				// columns...
			}
		}
		// Wraps the default renderer so JButton cell values are drawn as buttons. The mouse
		// listener forwards clicks to them, because cell buttons are not live components.
		TableCellRenderer defaultRenderer = table.getDefaultRenderer(JButton.class);

		table.setDefaultRenderer(JButton.class, new JTableButtonRenderer(defaultRenderer));
		table.addMouseListener(new JTableButtonMouseListener(table));
		existingLocationsScrollPane.setViewportView(table);
	}

	/**
	 * Flat, borderless button used for every action cell in the table.
	 */
	private JButton getTableButton() {
		JButton button = new JButton();
		button.setBorder(null);
		button.setBorderPainted(false);
		button.setContentAreaFilled(false);
		button.setRolloverEnabled(true);
		return button;
	}

	/**
	 * In a persistent scenario it only swaps in the warning row, leaving the form and the
	 * component map empty. Otherwise it builds one labelled input per visible parameter and turns
	 * the hidden cell-centre parameters into PiParameters.
	 */
	private void populateParametersPanel() {

		boolean persistent = locationParameterSpecification.getScenarioInfo().getWhatIfScenarioDataSet().isPersistent();

		nonPersistentPanel.setVisible(!persistent);
		persistentPanel.setVisible(persistent);
		if (!persistent) {
			ModuleParameterComplexType[] params = locationParameterSpecification.getExtendedLocation().getLocationParameters().getParam();

			List<JLabel> labels = new ArrayList<JLabel>();
			List<JComponent> components = new ArrayList<JComponent>();

			for (ModuleParameterComplexType param : params) {
				String paramId = param.getId();
				// hiddenParamIds.contains is an exact match; only ids that are hidden get as far
				// as the case-insensitive cell-centre checks below. The location-id parameter is
				// hidden and gets no component.
				if (!hiddenParamIds.contains(paramId)) {
					JLabel label = new JLabel(param.getName());

					ModuleParameterComponent moduleParameterComponent = ModuleParameterComponentFactory.getInstance(param);
					moduleParameterComponentMap.put(param.getId(), moduleParameterComponent);
					JComponent component = moduleParameterComponent.getComponent();
					component.setToolTipText(param.getComment());
					label.setLabelFor(component);

					labels.add(label);
					components.add(component);

					// Aartkoordinaten/ Cell coordinaten
				} else if (X_ID.equalsIgnoreCase(paramId)) {
					xPiParameter = CastorUtils.createPiParameterFromCastor(param);
				} else if (Y_ID.equalsIgnoreCase(paramId)) {
					yPiParameter = CastorUtils.createPiParameterFromCastor(param);
				}
			}

			// Removes the placeholder label and any earlier form before laying out the new
			// components.
			parameterPanel.removeAll();
			org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(parameterPanel);
			parameterPanel.setLayout(layout);

			layout.setAutocreateGaps(true);
			layout.setAutocreateContainerGaps(true);

			// Two columns (labels, then components) with one row per parameter, built from
			// matching list positions.
			org.jdesktop.layout.GroupLayout.ParallelGroup hCol1 = layout.createParallelGroup();
			org.jdesktop.layout.GroupLayout.ParallelGroup hCol2 = layout.createParallelGroup();
			org.jdesktop.layout.GroupLayout.SequentialGroup vRow = layout.createSequentialGroup();

			for (int i = 0; i < labels.size(); i++) {
				Component label = labels.get(i);
				Component textField = components.get(i);

				hCol1.add(label);
				hCol2.add(textField);
				vRow.add(layout.createParallelGroup().add(label).add(textField));
			}

			layout.setHorizontalGroup(layout.createSequentialGroup().add(hCol1).add(hCol2));
			layout.setVerticalGroup(vRow);
		}
	}

	/**
	 * Parameters that never get an input field in the form.
	 */
	private static List hiddenParamIds = Arrays.asList(new String[] { LOCATION_ID, X_ID, Y_ID });
	/**
	 * Every one of these ids must be configured, or setLocationParameterSpecification refuses to
	 * rebuild.
	 */
	private static List<String> mandatoryParamIds = Arrays.asList(new String[] { NAME_ID, EASTING_ID, NORTHING_ID, X_ID, Y_ID });

	// GUI variables
	private javax.swing.JButton addButton;
	private javax.swing.JPanel createExtendedLocationPanel;
	private javax.swing.JPanel existingLocationsOuterPanel;
	private javax.swing.JPanel existingLocationsPanel;
	private javax.swing.JScrollPane existingLocationsScrollPane;
	private javax.swing.JEditorPane explanationEditorPane;
	private javax.swing.JScrollPane explanationScrollPane;
	private javax.swing.JLabel jLabel2;
	private javax.swing.JPanel jPanel3;
	private javax.swing.JSplitPane jSplitPane1;
	private javax.swing.JButton mapToGridButton;
	private javax.swing.JPanel nonPersistentPanel;
	private javax.swing.JPanel parameterPanel;
	private javax.swing.JPanel persistentPanel;
	private javax.swing.JButton profileButton;
	private javax.swing.JTabbedPane tabbedPane;
	private javax.swing.JPanel topPanel;
	// End of variables declaration//GEN-END:variables

	private class DeleteAction extends AbstractAction {
		/**
		 * Slot whose added location this action removes.
		 */
		private ExtendedLocationInfo info;

		/**
		 * The button shows only the delete icon, with no text.
		 */
		public DeleteAction(ExtendedLocationInfo info) {
			super("", new ImageIcon(ExtendedLocationPanel.this.getClass().getResource("/nl/ixvodex/fews/gui/plugin/scenarioeditor/icons/del.png")));
			this.info = info;
		}

		/**
		 * Removes the copied parameter ids for every configured parameter, then the first typical
		 * profile whose variable matches the slot's location-specific id. It then frees the slot
		 * and rebuilds the panel.
		 */
		public void actionPerformed(final ActionEvent e) {
			String locationId = info.getLocation().getId();
			WhatIfScenarioDataSet theDataSet = locationParameterSpecification.getScenarioInfo().getWhatIfScenarioDataSet();
			for (ModuleParameterComplexType param : locationParameterSpecification.getExtendedLocation().getLocationParameters().getParam()) {
				theDataSet.getPiParameterList().removeParameter(locationId + "_"+ param.getId() , locationId + "_"+ param.getId());
			}
			// search for typicalprofile, and remove it

			int profileCount = theDataSet.getTotalTypicalProfile();
			String variable = locationParameterSpecification.getExtendedLocation().getTypicalProfileVariable().getVariableId();
			variable = info.getVariableLocationId(variable);
			for (int i = 0; i < profileCount; i++) {
				if (theDataSet.getTypicalProfileVariable(i).equals(variable)) {
					theDataSet.removeTypicalProfile(i);
					break;
				}
			}
			// A null added location makes this slot available again to
			// getAvailableExtendedLocation.
			info.setAddedLocation(null);
			theDataSet.setChanged();
			seController.handleWhatIfScenarioDataSetsStatusChange();
			// Rebuilding refreshes the table and re-enables the add buttons now that a slot is
			// free.
			setLocationParameterSpecification(locationParameterSpecification);
			seController.triggerLocationsChanged();
		}
	}

	private class ViewAction extends AbstractAction {
		/**
		 * Slot whose graph this action shows; setEditable relies on this class to keep view
		 * buttons enabled.
		 */
		private ExtendedLocationInfo info;

		/**
		 * The button shows only the chart icon, with no text.
		 */
		public ViewAction(ExtendedLocationInfo info) {
			super("", new ImageIcon(ExtendedLocationPanel.this.getClass().getResource("/nl/ixvodex/fews/gui/plugin/scenarioeditor/icons/line-chart.png")));
			this.info = info;
		}

		/**
		 * Failures while preparing the graph are logged as warnings and never reach the table.
		 */
		public void actionPerformed(final ActionEvent e) {
			//TODO put graph on next tab
			try {
				showLocation(info);
			} catch (Exception ex) {
				log.warn("Encountered problems preparing the view for this location.", ex);
			}
		}
	}

	/**
	 * Marks the location on the map, collects the stored profile and a time series set, and builds
	 * a chart bean in place of the graph tab. With a null slot, or when no arrays are found, it
	 * shows the dialog's shared chart bean with an empty title.
	 */
	private void showLocation(ExtendedLocationInfo extendedLocationInfo) throws Exception {

        // The map reference is read only when a typical profile variable is configured.
        RefToMapDisplayComplexType mapRef = null;
        TimeSeriesSetComplexType   thisTimeSeriesType = null;
	    LocationParameterSpecificationComplexType myConfiguration = locationParameterSpecification.getExtendedLocation();
        VariableComplexType myTypicalProfileVar = myConfiguration.getTypicalProfileVariable();
        if (myTypicalProfileVar != null) {
          thisTimeSeriesType = myTypicalProfileVar.getTimeSeriesSet();
          if (myConfiguration.getMapDisplayReference() != null){
              mapRef =  myConfiguration.getMapDisplayReference();
          }
        }

		// show all existing locations for reference and mark the selected one
		if (mapRef != null) {
			// The map is cleared, every existing location is drawn against the configured location
			// set, and the given slot, if any, is marked as selected.
			map.clear();
			map.addMapLocations(ScenarioUtils.toMappedLocations(existingExtendedLocations, map.getMapBean().getGeoDatum()), locationParameterSpecification.getExtendedLocation().getLocationSetId());
			if( extendedLocationInfo != null  ) map.addMapLocationSelected(ScenarioUtils.toMappedLocation(extendedLocationInfo, map.getMapBean().getGeoDatum()));
		}

		TimeSeriesSet theTimeSeriesSet = null;
		TimeSeriesArrays timeSeriesArrays = null;

		if (extendedLocationInfo != null) {

			// retrieve the typical profile of this location from the TransformationManager
			String locationVariableId = locationParameterSpecification.getExtendedLocation().getTypicalProfileVariable().getVariableId() + ScenarioUtils.VARIABLELOCATIONSEPARATOR
					+ extendedLocationInfo.getLocation().getId();
			// Same id pattern as the add action and the edit action, so the stored profile is
			// found under the key it was saved with.
			locationVariableId = WhatIfScenarioUtil.getCorrectedVariableId(locationVariableId);

			WhatIfScenarioDataSet whatIfScenarioDataSet = locationParameterSpecification.getScenarioInfo().getWhatIfScenarioDataSet();
			// Reads the stored values and the stored set from the scenario through the
			// transformation manager.
			timeSeriesArrays = transformationManager.getTypicalProfileTimeSeriesArray(whatIfScenarioDataSet, locationVariableId);
			theTimeSeriesSet = transformationManager.getTypicalProfileTimeSeriesSet(whatIfScenarioDataSet, locationVariableId);
		}
		// Display time is the reference for every period and cursor below.
		long displayTime = seController.getDisplayTime();
		// When both the configured set definition and a slot exist, a set rebuilt from the
		// configuration replaces the one returned by the manager.
		if( thisTimeSeriesType != null && extendedLocationInfo != null ) { 
  			theTimeSeriesSet = ScenarioUtils.copyTimeSeriesSetFromComplexType(thisTimeSeriesType,
			        Arrays.asList(extendedLocationInfo),
			        seController.getRegionConfig());
		}
		if( theTimeSeriesSet != null ) {
			//TODO: make listeners ins self
			FewsExplorerSelection selection = seController.getEnvironment().getSelection();
            // Uses the relative view period unless it is NEVER, in which case the relative
            // forecast period is used; it is then resolved against the display time.
            RelativePeriod relativePeriod;
            if (theTimeSeriesSet.getRelativeViewPeriod() != RelativePeriod.NEVER) {
                relativePeriod = theTimeSeriesSet.getRelativeViewPeriod();
            }
            else {
                relativePeriod = theTimeSeriesSet.getRelativeForecastPeriod();
            }
            Period newPeriod = relativePeriod.getPeriod(displayTime);
			// The view uses the explorer's current activity and task run selection, and always
			// forces the computed period.
			TimeSeriesView timeSeriesView = seController.getDataStore().createTimeSeriesView(selection.getSystemActivityDescriptor(), displayTime);
			timeSeriesView.setThresholdsVisible(true);
			timeSeriesView.setOverrulingViewPeriod(newPeriod);
			timeSeriesView.setOverruleViewPeriodAlways(true);
			timeSeriesView.setTaskRunSelection(selection.getTaskRunDescriptors());
			FewsTimeSeriesHeaders timeSeriesHeaders = timeSeriesView.createTimeSeriesHeaders(theTimeSeriesSet);
		    // An empty array is made for the set's first header; when stored values exist, a new
		    // array is built from that header and the first stored array.
		    TimeSeriesArray modifiedArray = timeSeriesView.createEmptyTimeSeriesArray(timeSeriesHeaders.get(0));
		    if( modifiedArray != null && timeSeriesArrays != null ) {
		    	modifiedArray = new TimeSeriesArray(modifiedArray.getHeader(),timeSeriesArrays.get(0));
		    }
		    // Even without a stored profile, the chart then gets the empty array for this set.
		    timeSeriesArrays = new TimeSeriesArrays(modifiedArray);
		}

		// The same period rule as above is applied again for the chart's time axis.
		TimeSeriesChartBean myTimeSeriesChartBean;
		if (timeSeriesArrays != null) {
            RelativePeriod relativePeriod;
            if (theTimeSeriesSet.getRelativeViewPeriod() != RelativePeriod.NEVER) {
                relativePeriod = theTimeSeriesSet.getRelativeViewPeriod();
            }
            else {
                relativePeriod = theTimeSeriesSet.getRelativeForecastPeriod();
            }
            Period newPeriod = relativePeriod.getPeriod(displayTime);

			// The environment's date format is cast to SimpleDateFormat for the chart's time
			// labels.
			myTimeSeriesChartBean = new TimeSeriesChartBean(newPeriod, (SimpleDateFormat) seController.getEnvironment().getDateFormat(), MESSAGES.getString("Global.LocalDatum"),
					seController.getGlobalDatumName());
            ChartBeanListener chartBeanListener = new ChartBeanListener(getDisplayOptions());
	        myTimeSeriesChartBean.addListener(chartBeanListener);
			// Both the time-zero and system-time markers are placed at the environment's time
			// zero.
			myTimeSeriesChartBean.putTimeMarker("timeZero", seController.getEnvironment().getTimeZero());
			myTimeSeriesChartBean.putTimeMarker("systemTime", seController.getEnvironment().getTimeZero());
			myTimeSeriesChartBean.putTimeMarker("displayTime", displayTime);
			myTimeSeriesChartBean.setUnzoomedPeriod(newPeriod);
			myTimeSeriesChartBean.setDatumLocal(true);
			// At most one lower and one upper threshold line is drawn.
			myTimeSeriesChartBean.setMaxLowerThresholdsIncluded(1);
			myTimeSeriesChartBean.setMaxUpperThresholdsIncluded(1);
			myTimeSeriesChartBean.setVerticalLegend(false);
			// The chart title is the location's name.
			myTimeSeriesChartBean.setTitle(extendedLocationInfo.getLocation().getName());
			myTimeSeriesChartBean.setIncludeUnreliableValuesInAutoRange(false);
			myTimeSeriesChartBean.setCursorTime(displayTime);
			// init loads the arrays; zoomOut then shows the unzoomed period set above.
			myTimeSeriesChartBean.init(timeSeriesArrays);
			myTimeSeriesChartBean.zoomOut();
		} else {
			// last 'panel' displays the overall graph. We need to reset the title
			myTimeSeriesChartBean = seController.timeSeriesChartBean;
			// The shared bean may still carry a location title from earlier, so it is cleared.
			myTimeSeriesChartBean.setTitle("");

		}
		// The tab title is kept while the tab is removed and reinserted at the same index with the
		// new chart, which is then selected.
		String title = tabbedPane.getTitleAt(GRAPH_TAB_INDEX);
		tabbedPane.removeTabAt(GRAPH_TAB_INDEX);
		tabbedPane.insertTab(title, null, myTimeSeriesChartBean, null, GRAPH_TAB_INDEX);
		tabbedPane.setSelectedIndex(GRAPH_TAB_INDEX);
	}

	/**
	 * Created lazily on first use. If creation fails, null is returned and the next call tries
	 * again.
	 */
	private TimeSeriesDisplayOptions getDisplayOptions() {
		if (displayOptions == null)
			try {
				displayOptions = new TimeSeriesDisplayOptions(seController.getEnvironment().getDataStore());
			} catch (Exception e) {
				log.error("No DisplayOptions", e);
			}
		return displayOptions;
	}


	/**
	 * Public way for the dialog to show a slot's graph; errors are logged and not passed on.
	 */
	public void setSelectedLocation(ExtendedLocationInfo info) {
		try {
			showLocation(info);
		} catch (Exception e) {
			log.warn("Encountered problems preparing the view for this location.", e);
		}
	}

}
