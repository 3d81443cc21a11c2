/*
 * Shows and edits one modifier's name, type, and start, end and valid times, and saves edits by
 * building a new descriptor, asking the controller to create the matching modifier, and then
 * deleting the old one. The three hour-stepped date spinners push period and valid-time changes to
 * the controller through change listeners, but only once the disableEvents flag is cleared. The
 * flag starts true and is cleared by initPeriodFields, so listeners stay silent until that call.
 * "Apply to" lists the sibling segments under the selected segment's group node, pre-selects those
 * the modifier already covers, builds a group name, and saves for the chosen segments.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay;

import com.toedter.calendar.JDateChooser;
import com.toedter.calendar.JSpinnerDateEditor;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.utils.ModuleParameterModifiersUtil;
import nl.ixvodex.fews.gui.plugin.timeseries.SpinnerTimeStepDateModel;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.Config;
import nl.ixvodex.fews.system.data.config.ModuleConfigQuickScanner;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.ModifierTypes;
import nl.ixvodex.fews.system.data.config.region.SegmentNode;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesFilters;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.Topology;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.util.modifiers.ModifierEditorType;
import nl.ixvodex.fews.util.modifiers.ModifiersUtil;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.StringArrayUtils;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.log4j.Logger;

/**
 * Editor panel bound to a ModifiersPanel controller that validates, stores and reselects
 * modifiers; the panel itself keeps only the modifier being edited and the inputs for it.
 */
public class ModifiersPropertiesPanel extends JPanel
{
	private static final Logger log = Logger.getLogger( ModifiersPropertiesPanel.class.getName() );
	/**
	 * The three choosers stay null until init builds them; the constructor runs init before
	 * setModifier, which enables or disables them.
	 */
	private JDateChooser startTimeChooser = null;
	private JDateChooser endTimeChooser = null;
	private JDateChooser validTimeChooser = null;

	private final JLabel startTimeLabel = new JLabel( "Start time" );
	private final JLabel endTimeLabel = new JLabel( "End time" );
	private final JLabel validTimeLabel = new JLabel( "Valid time" );

	private final JLabel typeLabel = new JLabel( "Type" );
	private final JTextField typeTextField = new JTextField();

	private final JLabel nameLabel = new JLabel( "Name" );
	private final JTextField nameTextField = new JTextField();

	private final JButton applyButton = new JButton( "  Apply  " );
	private final JButton applyToButton = new JButton( "Apply to" );

	private final ModifiersPanel controller;


	/**
	 * Modifier currently shown; setModifier replaces it, and saveAsModifier and the spinner
	 * listeners read its type and stored descriptor.
	 */
	private Modifier modifier = null;
	/**
	 * While true, the three spinner listeners return at once, so programmatic date changes neither
	 * reach the controller nor trigger undo; it stays true from construction until
	 * initPeriodFields or undoChange sets it false.
	 */
	private boolean disableEvents = true;
	/**
	 * Time series sets picked for the segments chosen in the "Apply to" dialog; setModifier resets
	 * it to null, and saveAsModifier passes whatever it holds to createTimeSeriesModifier, so a
	 * plain Apply sends null unless an apply-to save filled it.
	 */
	private TimeSeriesSets timeSeriesSetsFromApplyToDialog = null;

	/** component to display editor for specified modifier*/
	public ModifiersPropertiesPanel( final String environmentType,
											final ModifiersPanel controller,
											final Modifier modifier ){
		if( controller == null )
			throw new IllegalArgumentException( "controller == null" );

		if( modifier == null )
			throw new IllegalArgumentException( "modifier == null" );

		this.controller = controller;

		ActionListener applyButtonActionListener = new ActionListener(){
			public void actionPerformed( ActionEvent e ){
				try {
					// A false result aborts the save; any exception from validation is rethrown
					// unchecked out of the event handler.
					if( !controller.validateEditorPanel() ){
						return;
					}
				} catch ( Exception e1 ) {
					throw new RuntimeException( e1 );
				}
				saveAsModifier();
			}
		};
		applyButton.addActionListener( applyButtonActionListener );

		ActionListener applyToButtonActionListener = new ActionListener(){
			public void actionPerformed( ActionEvent e ) {
				// Checks start <= end before opening the dialog; on failure an error dialog has
				// already been shown.
				if( !isStartEndTimeValid(startTimeChooser.getCalendar().getTimeInMillis(),
										endTimeChooser.getCalendar().getTimeInMillis()) )
					return;
				openApplyToDialog();
			}
		};
		applyToButton.addActionListener( applyToButtonActionListener );

		// Order matters: setModifier enables the choosers, which exist only after init.
		init( environmentType );
		setModifier( modifier );
	}

	/** here values, etc. are used from editor panels specified modifier*/
	public void setModifier( final Modifier modifier ){
		this.modifier = modifier;
		// Cleared so a newly shown modifier does not reuse another modifier's apply-to selection;
		// the date values themselves are set separately by initPeriodFields.
		timeSeriesSetsFromApplyToDialog = null;

		nameTextField.setText( modifier.getName() );
		typeTextField.setText( modifier.getModifierTypeId() );
		typeTextField.setEditable( false );

		// Which times are editable depends only on the modifier type id, as decided by
		// ModifiersDisplayUtil.
		final boolean startTimeEnabled = ModifiersDisplayUtil.isStartTimeEnabled( modifier.getModifierTypeId() );
		final boolean endTimeEnabled = ModifiersDisplayUtil.isEndTimeEnabled( modifier.getModifierTypeId() );

		enablePeriodChoosers( startTimeEnabled, endTimeEnabled );
		enableValidTimeChoosers( ModifiersDisplayUtil.isValidTimeEnabled(modifier.getModifierTypeId()) );
	}

	public void enableApplyButtons( final boolean forecastMode ){
		// Apply follows forecastMode alone; Apply to also needs the editor type for this modifier
		// type to allow it.
		applyButton.setEnabled( forecastMode );

		final ModifierEditorType editorType =
			ModifierEditorType.getByName( modifier.getModifierTypeId() );
		final boolean enableApplyToButton = forecastMode && editorType.isEnableApplyToButton();
		applyToButton.setEnabled( enableApplyToButton );
	}

	public void setSegmentNode( final SegmentNode segmentNode ){
	}

	private void init( final String environmentType ){
		setBorder( BorderFactory.createTitledBorder( "Modifier Properties" ) );
		setLayout( new GridBagLayout() );

		// All three spinners step by one hour.
		final TimeStep timeStep = SimpleEquidistantTimeStep.HOUR;
		// The environment's date format is cast to SimpleDateFormat so its pattern can be handed
		// to the choosers.
		SimpleDateFormat simpleDateFormat = (SimpleDateFormat) FewsInstance.getEnvironment().getDateFormat();

		JSpinnerDateEditor spinnerDateEditorStartTime = new JSpinnerDateEditor();
		spinnerDateEditorStartTime.setModel(new SpinnerTimeStepDateModel(timeStep));
		JSpinnerDateEditor spinnerDateEditorEndTime = new JSpinnerDateEditor();
		spinnerDateEditorEndTime.setModel(new SpinnerTimeStepDateModel(timeStep));
		JSpinnerDateEditor spinnerDateEditorValidTime = new JSpinnerDateEditor();
		spinnerDateEditorValidTime.setModel(new SpinnerTimeStepDateModel(timeStep));

		// Listeners are attached before the choosers exist; they read the chooser fields, which is
		// harmless here because disableEvents is still true.
		addChangeListenersToDateFields( spinnerDateEditorStartTime, spinnerDateEditorEndTime,
				spinnerDateEditorValidTime );
		validTimeChooser = new JDateChooser( null, null, null, spinnerDateEditorValidTime );
		validTimeChooser.setDateFormatString( simpleDateFormat.toPattern() );
		endTimeChooser = new JDateChooser( null, null, null, spinnerDateEditorEndTime );
		endTimeChooser.setDateFormatString( simpleDateFormat.toPattern() );
		startTimeChooser = new JDateChooser( null, null, null, spinnerDateEditorStartTime );
		startTimeChooser.setDateFormatString( simpleDateFormat.toPattern() );
		placeComponentsOnPanel( environmentType );
	}

	/**
	 * This method responds to the date changes in start, end and valid time and adds related behaviour.
	 */
	private void addChangeListenersToDateFields( JSpinnerDateEditor spinnerDateEditorStartTime,
			JSpinnerDateEditor spinnerDateEditorEndTime, JSpinnerDateEditor spinnerDateEditorValidTime )
	{
		// Start listener: reverts the start chooser to the stored enabled-period start when start
		// > end, otherwise sends the new period to the controller.
		spinnerDateEditorStartTime.addChangeListener(new ChangeListener(){
			public void stateChanged( ChangeEvent e ){
				if( disableEvents ) return;
				//When the end time chooser is disabled, the end time follows the start time
				long startTime = startTimeChooser.getCalendar().getTimeInMillis();
				long endTime = endTimeChooser.getCalendar().getTimeInMillis();
				if( !endTimeChooser.isEnabled() ){
					endTime = startTime;
					endTimeChooser.setDate( new Date( endTime ) );
				}
				// Example: end 10:00, start spun from 10:00 to 11:00, so 11:00 > 10:00 and an
				// error is shown; start returns to the descriptor's stored start.
				if ( !isStartEndTimeValid(startTime, endTime) ){
					undoChange( startTimeChooser, modifier.getDescriptor().getEnabledPeriod().getStartTime() );
					return;
				}
				controller.setPeriod( new Period( startTime, endTime ) );
			}
		}
		);

		// End listener: reverts the end chooser to the stored enabled-period end when start > end,
		// otherwise sends the new period.
		spinnerDateEditorEndTime.addChangeListener(new ChangeListener(){
			public void stateChanged( ChangeEvent e ){
				if( disableEvents ) return;
				long startTime = startTimeChooser.getCalendar().getTimeInMillis();
				long endTime = endTimeChooser.getCalendar().getTimeInMillis();
				if ( !isStartEndTimeValid(startTimeChooser.getCalendar().getTimeInMillis(), endTime) ){
					undoChange( endTimeChooser, modifier.getDescriptor().getEnabledPeriod().getEndTime() );
					return ;
				}
				controller.setPeriod( new Period( startTime, endTime ) );
			}
		} );

		// Valid time is passed to the controller with no range check.
		spinnerDateEditorValidTime.addChangeListener(new ChangeListener(){
			public void stateChanged( ChangeEvent e ){
				if( disableEvents ) return;
				controller.setValidTime(
					validTimeChooser.getCalendar().getTimeInMillis() );
			}
		} );
	}

	/** set value of the given time chooser to old value */
	private void undoChange( JDateChooser startTimeChooser, long time ){
		disableEvents = true;
		startTimeChooser.setDate( new Date(time) );
		disableEvents = false;
	}


	/**
	 * This method places all components on main panel.
	 */
	private void placeComponentsOnPanel(String environmentType){
		// Grid: row 0 holds the type; row 1 the name, spanning three columns; row 2 holds start,
		// end and valid labels and choosers in columns 0 to 5; row 3 holds the buttons at column
		// 4, spanning two columns.
		final GridBagConstraints constraints = new GridBagConstraints();
		final Insets defaultInsets = new Insets( 5, 10, 0, 0 );
		constraints.insets = defaultInsets;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weighty = 0;

		constraints.gridwidth = 1;

		//type
		constraints.insets = new Insets( 5, 30, 0, 0 );
		constraints.weightx = 0;
		constraints.gridx = 0; constraints.gridy = 0;
		add( typeLabel, constraints );
		constraints.insets = defaultInsets;
		constraints.weightx = 0.3;
		constraints.gridx = 1; constraints.gridy = 0;
		constraints.gridwidth = 1;
		add( typeTextField, constraints );

		//name
		constraints.insets = new Insets( 5, 30, 0, 0 );
		constraints.weightx = 0;
		constraints.gridx = 0; constraints.gridy = 1;
		add( nameLabel, constraints );
		// The start label reuses column 0 and the 30-pixel left inset of the name label, one row
		// lower.
		constraints.gridy = 2;

		constraints.gridwidth = 1;
		add( startTimeLabel, constraints );

		constraints.insets = defaultInsets;
		constraints.weightx = 0.3;
		constraints.gridx = 1; constraints.gridy = 1;
		constraints.gridwidth = 3;
		add( nameTextField, constraints );

		constraints.gridy = 2;
		constraints.gridwidth = 1;
		// Each chooser sits in a left-aligned FlowLayout panel, so it keeps its preferred width
		// instead of being stretched by the HORIZONTAL fill.
		final JPanel startTimeChoosePanel = new JPanel( new FlowLayout( FlowLayout.LEFT ) );
		startTimeChoosePanel.add( startTimeChooser );
		add( startTimeChoosePanel, constraints );

		constraints.insets = new Insets( 5, 5, 0, 0 );
		constraints.weightx = 0;
		constraints.gridx = 2; constraints.gridy = 2;
		add( endTimeLabel, constraints );

		constraints.insets = defaultInsets;
		constraints.weightx = 0.3;
		constraints.gridx = 3; constraints.gridy = 2;
		final JPanel endTimeChooserPanel = new JPanel( new FlowLayout( FlowLayout.LEFT ) );
		endTimeChooserPanel.add( endTimeChooser );
		add( endTimeChooserPanel, constraints );

		constraints.insets = new Insets( 5, 5, 0, 0 );
		constraints.weightx = 0;
		constraints.gridx = 4; constraints.gridy = 2;
		add( validTimeLabel, constraints );

		constraints.insets = defaultInsets;
		constraints.weightx = 0.3;
		constraints.gridx = 5;
		constraints.gridy = 2;
		final JPanel validTimeChooserPanel = new JPanel( new FlowLayout( FlowLayout.LEFT ) );
		validTimeChooserPanel.add( validTimeChooser );
		add( validTimeChooserPanel, constraints );

		// buttons apply/applyTo
		JPanel applyToPanel = new JPanel();
		constraints.gridwidth = 2;
		constraints.gridx = 4; constraints.gridy = 3;
		constraints.fill = GridBagConstraints.NONE;
		applyToPanel.add( applyButton );
		// Apply to is only placed when environmentType equals "default", ignoring case; otherwise
		// only Apply is shown.
		if (environmentType.equalsIgnoreCase("default")) {
			constraints.anchor = GridBagConstraints.EAST;
			applyToPanel.add(applyToButton);
		}
		add( applyToPanel, constraints );
	}

	public Modifier getModifier() {
		return modifier;
	}

	/**
	 * Builds a fresh descriptor through the data store for the same mod type, rather than editing
	 * the existing one. User id, description and priority are copied from the existing descriptor;
	 * the name and period come from the inputs. Valid time is set only when its chooser is
	 * enabled.
	 */
	private ModifierDescriptor updateModifierDescriptor( final ModifierDescriptor existingDescriptor ){
		String modName = nameTextField.getText().trim();

		ModifierDescriptor descriptor = controller.getDataStore().getRuns().getModifierDescriptors().addCancelableInvisible(
										FewsInstance.getEnvironment().getSystemActivityDescriptor(),
										existingDescriptor.getModType());
		descriptor.setEnabled(true);
		descriptor.setUserId(existingDescriptor.getUserId());
		descriptor.setVisible(true);
		descriptor.setEnabledPeriod( new Period (	startTimeChooser.getDate().getTime(),
													endTimeChooser.getDate().getTime())  );
		if( validTimeChooser.isEnabled() )
			descriptor.setValidTime( validTimeChooser.getCalendar().getTimeInMillis() );
		descriptor.setName( modName );
		descriptor.setDescription( existingDescriptor.getDescription() );
		descriptor.setVisible( true );
		descriptor.setPriority( existingDescriptor.getPriority() );
		return descriptor;
	}

	public void initPeriodFields( Period period, Modifier modifier )
	{
		// Events are off while the choosers are filled; clearing the flag at the end is what first
		// enables the spinner listeners.
		disableEvents = true;
		// Open bounds map to fixed display dates: a start of Long.MIN_VALUE shows YEAR1000.
		if( period.getStartTime() == Long.MIN_VALUE )
			startTimeChooser.setDate( new Date( DateUtils.YEAR1000 ) );
		else
			startTimeChooser.setDate( period.getStartDate() );
		// An open end shows YEAR3000 only when the start is also open; with a real start it copies
		// the start, e.g. a period [08:00, MAX] shows end 08:00.
		if( period.getEndTime() == Long.MAX_VALUE )
		{
			if( period.getStartTime() == Long.MIN_VALUE )
				endTimeChooser.setDate( new Date( DateUtils.YEAR3000 ) );
			else endTimeChooser.setDate( startTimeChooser.getDate() );
		}
		else {
			endTimeChooser.setDate( period.getEndDate() );
		}
		// Valid time comes from the given modifier's descriptor, not from the period;
		// Long.MAX_VALUE shows YEAR3000.
		final long validTime = modifier.getDescriptor().getValidTime();
		if( validTime == Long.MAX_VALUE )
			validTimeChooser.setDate( new Date( DateUtils.YEAR3000 ) );
		else
			validTimeChooser.setDate( new Date( validTime ) );

		disableEvents = false;
	}

	private void enablePeriodChoosers( final boolean enableStartTime, final boolean enableEndTime ){
		startTimeChooser.setEnabled( enableStartTime );
		endTimeChooser.setEnabled( enableEndTime );
	}

	private void enableValidTimeChoosers( final boolean enable )
	{
		validTimeChooser.setEnabled( enable );
	}

	/**
	 * Read back from the choosers, so periods with open bounds come back as the YEAR1000 or
	 * YEAR3000 values set in initPeriodFields.
	 */
	public Period getPeriod(){
		return new Period( startTimeChooser.getDate().getTime(),
							endTimeChooser.getDate().getTime() );
	}

	public long getValidTime(){
		return validTimeChooser.getDate().getTime();
	}

	public String getModifierName(){
		return nameTextField.getText().trim();
	}

	/**
	 * Equal start and end count as valid; on failure a modal error names the rule and false is
	 * returned.
	 */
	private static boolean isStartEndTimeValid( long start, long end ){
		if( start > end ){
			JOptionPane.showMessageDialog( WindowUtils.findTopWindow(),
									"Start time must be before or equal to end time !",
									"ModifiersDisplay",
									JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}

	/**
	 * Gathers, for every segment, the config files this modifier type may edit, keeping any
	 * duplicates across segments. It stores them on the modifier, which is cast to
	 * DisplayParameterModifier, and then saves. A DataStoreException from any segment aborts as an
	 * unchecked exception before anything is saved.
	 */
	public void saveModuleParameterModForMultipleSegments( final SegmentNode[] segmentNodes ){
		ArrayList<String> configFileNames = new ArrayList<String>();
		for( int i = 0; i < segmentNodes.length; i ++ )
		{
			try {
				configFileNames.addAll( ModifiersDisplayUtil.getConfigFileNameWhichAreEditableByMod( segmentNodes[ i ],
														modifier.getModifierTypeId() ));
			} catch ( DataStoreException e ) {
				throw new RuntimeException( e );
			}
		}
		String[] configFileNamesArray = configFileNames.toArray( new String[ configFileNames.size() ] );
		DisplayParameterModifier displayParameterModifier = (DisplayParameterModifier) modifier ;
		displayParameterModifier.setModAppliesToConfigFiles( configFileNamesArray );
		saveAsModifier();
	}

	/**
	 * For time series modifiers, collects each segment's workflow descriptor and asks the quick
	 * scanner for the sets matching this modifier type's filters. The result is stored in
	 * timeSeriesSetsFromApplyToDialog for saveAsModifier. Other modifiers are saved without that
	 * step.
	 */
	public void saveTimeSeriesModForMultipleSegments(final SegmentNode[] segmentNodes) {
		ModuleConfigQuickScanner quickScanner = FewsInstance.getDataStore().getConfig().getModuleConfigQuickScanner();
		FewsEnvironment environment = FewsInstance.getEnvironment();
		if (modifier instanceof DisplayTimeSeriesModifier) {
			WorkflowDescriptor[] workflowDescriptors = new WorkflowDescriptor[segmentNodes.length];

			for (int i = 0; i < segmentNodes.length; i++) {
				workflowDescriptors[i] = segmentNodes[i].getWorkflowDescriptor();
			}
			try {
				ModifierTypes modifierTypes = environment.getDataStore().getConfig().
						getDefaultRegionConfig().getModifierTypes();
				TimeSeriesFilters filters = modifierTypes.getModifierTypesTimeSeriesFilters().get(modifier.getModifierTypeId());
				timeSeriesSetsFromApplyToDialog = quickScanner.getTimeSeriesSets(filters, environment.getDataStore().getConfig().getDefaultRegionConfig(),
						workflowDescriptors);
			} catch (DataStoreException e) {
				throw new RuntimeException(e);
			}
		}
		saveAsModifier();
	}

	/**
	 * Steps run in order: check that the controller needs a save, check the times, build the
	 * descriptor, then create the modifier by its kind. Only after a successful create is the old
	 * modifier deleted and the selection refreshed, so a failed create leaves the old modifier in
	 * place.
	 */
	public void saveAsModifier(){
		if( !controller.saveIsNeeded() ){
			return;
		}
		if ( !isStartEndTimeValid(startTimeChooser.getCalendar().getTimeInMillis(), endTimeChooser.getCalendar().getTimeInMillis()) )
			return;
		// Keeps the modifier being replaced so it can be deleted once its successor exists.
		final Modifier oldModifier = modifier;
		final ModifierDescriptor newDescriptor = updateModifierDescriptor( modifier.getDescriptor() );
		if( newDescriptor == null ) {
			return;
		}
		boolean modCreated = false;
		if( modifier instanceof DisplayParameterModifier ){
			DisplayParameterModifier paramMod = (DisplayParameterModifier)modifier;
			String [] configFileNames = paramMod.getModAppliesToConfigFiles();
			modCreated = controller.createModuleParameterModifier( configFileNames, newDescriptor );
		}
		else //timeSeriesModifier
		{
			// Every modifier that is not a parameter modifier takes this path, with the apply-to
			// sets or null.
			modCreated = controller.createTimeSeriesModifier(timeSeriesSetsFromApplyToDialog, newDescriptor);
		}
		// update only if modifier is successfully created
		if( modCreated ){
			//Mark the selected segmentNode as modified
			FewsInstance.getEnvironment().getSegmentSelection().getSelectedSegment().setSegmentStatusToInvalid();
			// Deletion follows creation; update and setSelectedModifier then show the new
			// descriptor.
			controller.getModifiersDataHandler().deleteModifier( oldModifier);
			controller.update();
			controller.setSelectedModifier( newDescriptor );
		}
	}

	/**
	 * Scans the child segments of the selected segment's group node. A child is selectable when
	 * the quick scanner finds module parameter files for the type's required parameter ids under
	 * its workflow. It is also pre-selected when one of those file names is already in the
	 * modifier's applies-to list. Children without a workflow are skipped, and a
	 * DataStoreException for one child is logged and that child skipped.
	 */
	private void determinePreSelectedAndSelectableSegments( DisplayParameterModifier displayParameterModifier,
									ArrayList<SegmentNode> preSelectedNodes, ArrayList<SegmentNode> selectableNodes )
			throws DataStoreException
	{
		FewsEnvironment environment = FewsInstance.getEnvironment();
		final SegmentNode parentNode = environment.getSegmentSelection().getSelectedSegment().getGroupNode();
		Config config = environment.getDataStore().getConfig();
		List<String> requiredModuleParameterIds = ModuleParameterModifiersUtil.getRequiredModuleParameters(
				config.getDefaultRegionConfig().getModifierTypes().getModifierType( modifier.getModifierTypeId() ) );
		String[] modifiedModuleParameterFileNames = displayParameterModifier.getModAppliesToConfigFiles();
		for( int i =0 ; i < parentNode.getChildNodes().size() ; i++  ){
			SegmentNode segmentNode = parentNode.getChildNodes().get( i );
			ModuleConfigQuickScanner quickScanner = config.getModuleConfigQuickScanner();
			WorkflowDescriptor workflowDescriptor = segmentNode.getWorkflowDescriptor();
			if( workflowDescriptor != null ){
				try {
					List<ConfigFile> moduleParameterFiles = quickScanner.getModuleParameterFiles( requiredModuleParameterIds,
														config.getDefaultRegionConfig() , workflowDescriptor );
					if( !moduleParameterFiles.isEmpty() ){ //mod can be applied
						selectableNodes.add( parentNode.getChildNodes().get( i ) );
						if( isModified( moduleParameterFiles , modifiedModuleParameterFileNames) ) //modifier has already been applied
							preSelectedNodes.add( segmentNode );
					}
				} catch ( DataStoreException e ) {
					log.error(e.getMessage(),e); //allow user to complete action. Non fatal exception
				}
			}
		}
	}


	/**
	 * Linear scan that returns true at the first file whose name appears in the given name array.
	 */
	private static boolean isModified( List<ConfigFile> moduleParameterFiles,
														String[] modifiedModuleParameterFileNames ){
		int m = moduleParameterFiles.size();
		for( int j = 0; j < m; j++ ){
			if( StringArrayUtils.contains(modifiedModuleParameterFileNames,
					moduleParameterFiles.get( j ).getName()) )
				return true;
		}
		return false;
	}

	/**
	 * Time series variant: a child segment is selectable when its sets for this modifier type are
	 * not empty. It is pre-selected when any of its locations is among the modifier's own
	 * locations. The break stops a child being added twice when several locations match.
	 */
	public void determinePreSelectedAndSelectableSegments( DisplayTimeSeriesModifier displayTimeSeriesModifier,
									ArrayList<SegmentNode> preSelectedNodes,
									ArrayList<SegmentNode> selectableNodes )
		throws DataStoreException
	{
		TimeSeriesSets modAppliesToTimeSeriesSets = displayTimeSeriesModifier.getTimeSeriesSets();
		if( modAppliesToTimeSeriesSets == null || modAppliesToTimeSeriesSets.size() == 0 )
			modAppliesToTimeSeriesSets = displayTimeSeriesModifier.getTimeSeriesSets();
		Locations locations = modAppliesToTimeSeriesSets.getLocations();
		SegmentNode parentNode = FewsInstance.getEnvironment().getSegmentSelection().getSelectedSegment().getGroupNode();
		for( int i =0 ; i < parentNode.getChildNodes().size() ; i++  )
		{
			SegmentNode segmentNode = parentNode.getChildNodes().get( i );
			TimeSeriesSets timeSeriesSets =
					ModifiersUtil.getModifiersTimeSeriesSets( modifier.getModifierTypeId(),
																	segmentNode );
			if( !timeSeriesSets.isEmpty() ){
				Locations segmentLocations = timeSeriesSets.getLocations();
				for( int j = 0; j < segmentLocations.size(); j++ ){
					if( locations.contains( segmentLocations.get( j ) ) ){
						preSelectedNodes.add( segmentNode );
						break;
					}
				}
				selectableNodes.add( segmentNode );
			}
		}
	}


	/**
	 * Opens the segment chooser only when the default region's topology has level-1 nodes;
	 * otherwise it shows an information message and returns.
	 */
	private  void openApplyToDialog(){
		Topology topology = FewsInstance.getDataStore().getConfig().getDefaultRegionConfig().getTopology();
		if(  topology == null  || topology.getNodesAtLevel(1).isEmpty()){
			JOptionPane.showMessageDialog(
                WindowUtils.findTopWindow(),
                "No topology configured , 'apply to' is not relevant for your configuration.",
                "ModifiersDisplay",
                JOptionPane.INFORMATION_MESSAGE
                );
			return;
		}
		try {
			ArrayList<SegmentNode> selectableSegments = new ArrayList<SegmentNode>();
			ArrayList<SegmentNode> preSelectedSegments = new ArrayList<SegmentNode>();
			// The two lists are filled by the matching overload; any other modifier kind aborts
			// with an unchecked exception.
			if( modifier instanceof DisplayTimeSeriesModifier ){
				determinePreSelectedAndSelectableSegments( (DisplayTimeSeriesModifier)modifier,
						                                  preSelectedSegments, selectableSegments );
			}else if( modifier instanceof DisplayParameterModifier  ){
				determinePreSelectedAndSelectableSegments( (DisplayParameterModifier)modifier,
									                              preSelectedSegments, selectableSegments );
			}
			else{
				throw new RuntimeException("Unknow modifier type found, cannot start apply to dialog");
			}
			ApplyToDialog dlg = new ApplyToDialog(WindowUtils.findTopWindow(),
					topology.getNodesAtLevel(1),
					preSelectedSegments, selectableSegments );
			dlg.setVisible(true);
			// Do nothing if apply button is not pressed
			if (dlg.getOption() != 0)
				return;

			final SegmentNode[] segments = dlg.getSelectedSegments();
			// The group name is the upper-cased type id with "_" and each chosen node id appended,
			// e.g. type "shift" with nodes A and B gives "SHIFT_A_B". Each chosen segment is
			// marked invalid here, before the save, whatever its outcome.
			StringBuilder nameForGroupMod = new StringBuilder( modifier.getModifierTypeId().toUpperCase() );
			for( int i = 0; i < segments.length; i++ ){
				segments[ i ].setSegmentStatusToInvalid();
				nameForGroupMod.append( '_' + segments[ i ].getNode().getId() );
			}
			// Written into the name field so that updateModifierDescriptor picks it up as the new
			// descriptor's name.
			nameTextField.setText( nameForGroupMod.toString() );
			if (modifier instanceof DisplayTimeSeriesModifier) {
				saveTimeSeriesModForMultipleSegments(segments);
			} else if (modifier instanceof DisplayParameterModifier) {
				saveModuleParameterModForMultipleSegments(segments);
			} else {
				throw new RuntimeException("Unknow modifier type found, cannot start apply to dialog");
			}
		} catch ( DataStoreException e ) {
			throw new RuntimeException( e );
		}
	}
}
