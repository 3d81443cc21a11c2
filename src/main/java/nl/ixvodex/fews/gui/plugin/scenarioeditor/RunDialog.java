/*
 * Shows a modal Swing dialog that sends one forecast task for a what-if scenario built on a
 * workflow-specific template. Construction builds the form and fills the workflow and scenario
 * labels. It fills an initial-state combo from the template's editor cold states and builds a
 * read-only Summary tab with one table per scenario child. Picking a cold state enables three
 * forecast length modes (default, unit times multiplier, calendar end date) and preloads them from
 * that cold state, storing it in a field that later validation reads. The Run button calls
 * sendForecast, which builds TaskProperties through createTaskProperties and hands them to
 * dispatchTask; a null result or a dispatcher exception keeps the dialog open.
 */
package nl.ixvodex.fews.gui.plugin.scenarioeditor;

import com.toedter.calendar.JDateChooser;
import com.toedter.calendar.JSpinnerDateEditor;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import nl.ixvodex.fews.castor.ColdStateComplexType;
import nl.ixvodex.fews.castor.EditorColdStateComplexType;
import nl.ixvodex.fews.castor.ModuleParameterComplexType;
import nl.ixvodex.fews.castor.ScenarioWorkflowComplexType;
import nl.ixvodex.fews.castor.TimeSpanComplexType;
import nl.ixvodex.fews.castor.types.TimeUnitEnumStringType;
import nl.ixvodex.fews.gui.FewsGuiUtil;
import nl.ixvodex.fews.gui.plugin.manualforecast.ManualForecastDialog;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.customnodes.ConfigFileSelectionInfo;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.customnodes.ExtendedLocationInfo;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.customnodes.InterventionInfo;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.customnodes.LocationInfo;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.customnodes.LocationParameterSpecificationInfo;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.customnodes.ScenarioInfo;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.customnodes.TransformationLocationInfo;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.customnodes.VariableTransformationInfo;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.customnodes.WorkflowSpecificScenarioTemplateInfo;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.utils.NonEditableTableModel;
import nl.ixvodex.fews.gui.plugin.timeseries.SpinnerTimeStepDateModel;
import nl.ixvodex.fews.pi.PiParameter;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.runs.ColdModuleInstanceStateSelection;
import nl.ixvodex.fews.system.data.runs.ForecastPriority;
import nl.ixvodex.fews.system.data.runs.SingleTask;
import nl.ixvodex.fews.system.data.runs.TaskProperties;
import nl.ixvodex.fews.system.dispatcher.TaskDispatcher;
import nl.ixvodex.fews.system.dispatcher.TaskDispatcherException;
import nl.ixvodex.fews.util.CastorUtils;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.fews.util.whatIfScenario.WhatIfScenarioDataSet;
import nl.ixvodex.fews.util.whatIfScenario.WhatIfScenarioModuleFile;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.TimeUnitWrapper;
import nl.ixvodex.util.swing.JButtonPanel;
import nl.ixvodex.util.swing.NumberField;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.log4j.Logger;
import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

public class RunDialog extends JDialog
{
	private static final Logger log = Logger.getLogger(RunDialog.class);

	/**
	 * Owning editor; supplies the environment (time zero, time step, date format, dispatcher), the
	 * config, the display time, the selected scenario workflow and the scenario descriptors.
	 */
	private ScenarioEditorDialog myScenEditor;
	private WhatIfScenarioDataSet whatIfScenarioDataSet;
	/**
	 * Set only when the scenario's template is workflow-specific; otherwise it stays null.
	 */
	private WorkflowSpecificScenarioTemplateInfo workflowTemplate;
	private ScenarioInfo scenarioInfo;
	/**
	 * Language bundle from the manual forecast dialog, used here only for the dispatch error
	 * texts.
	 */
	static private Messages messages = ManualForecastDialog.getLanguage();
	/**
	 * Upper bound handed to the forecast length multiplier field.
	 */
	private static int maxIntNumber = 9999;
	/**
	 * Created in the two-argument constructor before initComponents, because the calendar chooser
	 * is built around this editor.
	 */
	private JSpinnerDateEditor	spinnerDateEditor = null;
	/**
	 * Holds one wrapper instance per unit, so setSelectedItem(timeUnitMap.get(unit)) hands the
	 * combo the very object its model contains. The combo's order follows HashMap iteration, not
	 * insertion order.
	 */
	private static java.util.Map<TimeUnit,TimeUnitWrapper> timeUnitMap = new HashMap<TimeUnit, TimeUnitWrapper>();              
	/**
	 * Only these four units can be selected; a cold state whose unit is not among them makes the
	 * map lookup return null.
	 */
	static
	{
		// Time units for initial forecast length:
		timeUnitMap.put(TimeUnit.MINUTE, new TimeUnitWrapper(TimeUnit.MINUTE));
		timeUnitMap.put(TimeUnit.HOUR, new TimeUnitWrapper(TimeUnit.HOUR));
		timeUnitMap.put(TimeUnit.DAY, new TimeUnitWrapper(TimeUnit.DAY));
		timeUnitMap.put(TimeUnit.WEEK, new TimeUnitWrapper(TimeUnit.WEEK));
	}

	/**
	 * Cold state chosen last in the combo, set by initialStateComboBoxActionPerformed.
	 * createTaskProperties reads this field, not the local of the same name in sendForecast, for
	 * time0 and the minimal forecast length.
	 */
	private EditorColdStateComplexType editorColdState;


	/**
	 * Delegates to the modal constructor first so every form component exists before the labels
	 * and combo models are filled here.
	 */
	public RunDialog(ScenarioEditorDialog theScenEditor, ScenarioInfo scenarioInfo)
	{
		this(theScenEditor, true);
		this.myScenEditor = theScenEditor;
		this.scenarioInfo = scenarioInfo;
		this.whatIfScenarioDataSet = scenarioInfo.getWhatIfScenarioDataSet();

		// Centres the dialog on the editor's view.
		this.setLocationRelativeTo(theScenEditor.getView());

		labelScenarioValue.setText(whatIfScenarioDataSet.getName());

		//fetch the Workflow from the base scenario
		EditorColdStateComplexType[] theColdStates = null; 
		// For other template kinds only a warning is logged; the workflow label keeps its
		// placeholder text and the combo falls through to the no-cold-states branch.
		if (!(scenarioInfo.getTemplateInfo() instanceof WorkflowSpecificScenarioTemplateInfo))
		{
			log.warn("RunDialog should only be opened for workflow-specific scenario templates");
		}
		else{
			workflowTemplate = (WorkflowSpecificScenarioTemplateInfo) scenarioInfo.getTemplateInfo();
			labelWorkflowValue.setText(((WorkflowSpecificScenarioTemplateInfo)scenarioInfo.getTemplateInfo()).getScenarioWorkflow().getWorkflowId());
			theColdStates = workflowTemplate.getScenarioWorkflow().getColdStates();
		}

		//populate combo box with cold states
		if (theColdStates != null){
			String[] coldStateChoices = {ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.MakeSelection")};;
			// Slot 0 holds the prompt and slot i+1 the group id of cold state i; with two cold
			// states the array is [prompt, groupA, groupB]. That offset is why the combo handler
			// subtracts one from the index.
			coldStateChoices = new String[theColdStates.length+1];
			coldStateChoices[0] = ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.MakeSelection");
			for (int i = 0; i<theColdStates.length; i++){
				coldStateChoices[i+1] = theColdStates[i].getColdState().getGroupId();
			}
			initialStateComboBox.setModel(new DefaultComboBoxModel<String>(coldStateChoices));

			// The length options stay disabled until a real cold state is picked, since the prompt
			// entry is selected at first.
			enableRadioButtons(false);
		}
		else{//i.e. theColdstates == null
			// With a single disabled entry the selected index stays 0, so sendForecast then runs
			// without a cold state.
			initialStateComboBox.setModel(new DefaultComboBoxModel<String>(new String[]{ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.NoColdStates")}));
			initialStateComboBox.setEnabled(false);
			enableRadioButtons(false);

		}


		// Fills the unit combo from timeUnitMap and preselects DAY.
		displayTimeUnits(forecastLengthComboBox, TimeUnit.DAY);
		// Runs after scenarioInfo is assigned, because the summary reads the scenario's children
		// from it.
		populateSummaryPanel();
	}

	/**
	 * Each dependent field needs both the enable flag and its own radio button to be selected, so
	 * re-enabling turns on only the inputs of the mode already chosen.
	 */
	private void enableRadioButtons(boolean enable)
	{
		userdefinedForecastLengthRadioButton.setEnabled(enable);
		defForecastLengthRadioButton.setEnabled(enable);
		calendarRadioButton.setEnabled(enable);
		timeChooser.setEnabled(enable && calendarRadioButton.isSelected());
		forecastLengthComboBox.setEnabled(enable && userdefinedForecastLengthRadioButton.isSelected());
		forecastLengthMultiplierTextField.setEnabled(enable && userdefinedForecastLengthRadioButton.isSelected());
	}

	/**
	 * The proposed end date is the initial display forecast length added to the cold state's
	 * time0, or to the editor's display time when time0 is absent. For example, a length of 2 days
	 * on a time0 of midnight proposes midnight two days later.
	 */
	private void setDateOfCalendarControl(ScenarioEditorDialog theScenEditor, EditorColdStateComplexType coldState)
	{
		TimeSpanComplexType timeSpanComplexType = coldState.getInitialDisplayForecastLength();
		long initialForecastEndDate = CastorUtils.createTimeSpanFromCastor(timeSpanComplexType);

		if (coldState.getTime0() != null)
			initialForecastEndDate += coldState.getTime0().getTime();
		else
			initialForecastEndDate += myScenEditor.getDisplayTime();

		Date initialDate = new Date(initialForecastEndDate);
		timeChooser.setDate(initialDate);
	}


	/**
	 * Divides the span by the unit's milliseconds using integer division, so fractions are
	 * dropped. A 36-hour span shown in DAY gives a count of 1 followed by the unit's name.
	 */
	private String convertTimeToMessageText(long time, TimeSpanComplexType timeSpanComplexType)
	{
		String timeUnitEnumStringType = timeSpanComplexType.getUnit();
		TimeUnit timeUnit = TimeUnit.get(timeUnitEnumStringType.toString());
		long timeUnitCount = time / timeUnit.getMillis();
		return timeUnitCount + " " + timeUnit.getName();
	}

	/**
	 * The date spinner gets a model built from the environment's equidistant time step before
	 * initComponents, which passes the editor into the JDateChooser.
	 */
	public RunDialog(ScenarioEditorDialog theScenEditor, boolean modal)
	{
		super(theScenEditor.getView(), modal);

		TimeStep timeStep = theScenEditor.getEnvironment().getSimpleEquidistantTimeStep();
		spinnerDateEditor = new JSpinnerDateEditor();
		spinnerDateEditor.setModel(new SpinnerTimeStepDateModel(timeStep));

		initComponents();
		timeChooser.setDateFormatString("d-MM-yyyy HH:mm:ss");
		// The Run, Cancel and Help buttons sit in a placeholder panel that initComponents has
		// already laid out.
		buttonPanelPlaceholder.add( createButtonPanel());
	}

	/**
	 * Run disposes the dialog only when sendForecast reports success. A failed validation or
	 * dispatch leaves the dialog and its inputs in place for another try.
	 */
	private JPanel createButtonPanel()
	{
		JButtonPanel buttonPanel = new JButtonPanel( getRootPane());
		buttonPanel.addButton( new ActionListener(){
			public void actionPerformed( ActionEvent e){
				boolean sentOk = sendForecast();
				if (sentOk)
				{
					JOptionPane.showMessageDialog( RunDialog.this, ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.run.ok.message"),
							ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.run.title"), JOptionPane.INFORMATION_MESSAGE);
					RunDialog.this.dispose();
				}
			}
		},  ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.Run") );

		buttonPanel.addButton( new ActionListener(){
			public void actionPerformed( ActionEvent e){
				RunDialog.this.dispose();
			}
		},  ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.Cancel") );

		buttonPanel.addHelpButton( FewsGuiUtil.createHelpTopicListener( this,29, "Run Dialog") ); 

		return buttonPanel;
	}

	/** This method is called from within the constructor to
	 * initialize the form.
	 */
	@SuppressWarnings({"unchecked", "serial"})
	private void initComponents()
	{
		// Every component is created before any layout call, because the group layouts below
		// reference them all.
		forecastLengthButtonGroup = new ButtonGroup();
		jTabbedPane1 = new JTabbedPane();
		runTab = new JPanel();
		runDetailPanel = new JPanel();
		forecastLengthMultiplierTextField = new NumberField(1, 1, maxIntNumber, 1);
		labelWorkflow = new JLabel();
		labelScenario = new JLabel();
		labelInitialState = new JLabel();
		labelWorkflowValue = new JLabel();
		labelScenarioValue = new JLabel();
		initialStateComboBox = new JComboBox();
		labelDescription = new JLabel();
		initialStateScrollPane = new JScrollPane();
		initialStateTextArea = new JTextArea();
		textFieldDescription = new JTextField();
		jLabel1 = new JLabel();
		jSeparator1 = new JSeparator();
		defForecastLengthRadioButton = new JRadioButton();
		userdefinedForecastLengthRadioButton = new JRadioButton();
		forecastLengthComboBox = new JComboBox();
		String text = ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.CalendarControl");
		calendarRadioButton = new JRadioButton();
		// Relies on spinnerDateEditor being non-null, which the two-argument constructor ensures
		// before calling this method.
		timeChooser = new JDateChooser(null, null, null, spinnerDateEditor);
		buttonPanelPlaceholder = new JPanel();
		summaryTab = new JPanel();
		extendedLocationPanel = new JPanel();
		transformationLocationPanel = new JPanel();
		configFilePanel = new JPanel();

		// Closing the window disposes the dialog, the same as Cancel.
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setTitle(ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.runDetails.title")); // NOI18N

		runDetailPanel.setBorder(BorderFactory.createTitledBorder(ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.runDetails.titles.RunDetails"))); // NOI18N

		// The multiplier starts at 1 and disabled; it becomes editable only through the
		// user-defined radio listener or enableRadioButtons.
		forecastLengthMultiplierTextField.setEnabled(false);
		forecastLengthMultiplierTextField.setValue(1);


		labelWorkflow.setText(ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.runDetails.titles.WorkflowName")); // NOI18N

		labelScenario.setText(ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.runDetails.titles.ScenarioName")); // NOI18N

		labelInitialState.setText(ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.runDetails.titles.ColdState")); // NOI18N

		// Placeholder texts; the constructor overwrites the scenario label always and the workflow
		// label only for workflow-specific templates.
		labelWorkflowValue.setText("jLabel4"); // NOI18N

		labelScenarioValue.setText("jLabel5"); // NOI18N

		// Every combo selection change goes to initialStateComboBoxActionPerformed, which loads or
		// clears the chosen cold state.
		initialStateComboBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				initialStateComboBoxActionPerformed(evt);
			}
		});

		labelDescription.setText(ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.runDetails.titles.ForecastDescription")); // NOI18N

		initialStateTextArea.setColumns(20);
		initialStateTextArea.setEditable(false);
		initialStateTextArea.setLineWrap(true);
		initialStateTextArea.setRows(2);
		initialStateTextArea.setWrapStyleWord(true);
		initialStateTextArea.setOpaque(false);
		initialStateScrollPane.setViewportView(initialStateTextArea);

		jLabel1.setText(ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.runDetails.titles.ForecastLength")); // NOI18N

		// All three length radios share one group, so exactly one mode is selected, and default is
		// the initial one.
		forecastLengthButtonGroup.add(defForecastLengthRadioButton);
		defForecastLengthRadioButton.setSelected(true);
		defForecastLengthRadioButton.setText(ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.Default")); // NOI18N
		defForecastLengthRadioButton.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		defForecastLengthRadioButton.setMargin(new Insets(0, 0, 0, 0));
		defForecastLengthRadioButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				defForecastLengthRadioButtonActionPerformed(evt);
			}
		});

		forecastLengthButtonGroup.add(userdefinedForecastLengthRadioButton);
		userdefinedForecastLengthRadioButton.setText(ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.UserDefined")); // NOI18N
		userdefinedForecastLengthRadioButton.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		userdefinedForecastLengthRadioButton.setMargin(new Insets(0, 0, 0, 0));
		// A change listener fires on deselection as well as selection, so the unit combo and
		// multiplier are disabled again when another mode is picked.
		userdefinedForecastLengthRadioButton.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent evt) {
				userdefinedForecastLengthRadioButtonStateChanged(evt);
			}
		});

		forecastLengthComboBox.setEnabled(false);

		forecastLengthButtonGroup.add(calendarRadioButton);
		calendarRadioButton.setText(text);
		calendarRadioButton.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		calendarRadioButton.setMargin(new Insets(0, 0, 0, 0));
		// Same pattern as the user-defined button: the calendar chooser follows this radio's
		// selected state in both directions.
		calendarRadioButton.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent evt) {
				calendarRadioButtonStateChanged(evt);
			}
		});

		timeChooser.setDateFormatString("d-MM-yyyy HH:mm:ss");
		GroupLayout runDetailPanelLayout = new GroupLayout(runDetailPanel);
		runDetailPanel.setLayout(runDetailPanelLayout);
		runDetailPanelLayout.setHorizontalGroup(
				runDetailPanelLayout.createParallelGroup(GroupLayout.LEADING)
				.add(runDetailPanelLayout.createSequentialGroup()
						.add(10, 10, 10)
						.add(jLabel1)
						.addPreferredGap(LayoutStyle.RELATED)
						.add(jSeparator1, GroupLayout.DEFAULT_SIZE, 381, Short.MAX_VALUE)
						.addContainerGap())
						.add(runDetailPanelLayout.createSequentialGroup()
								.addContainerGap()
								.add(defForecastLengthRadioButton, GroupLayout.DEFAULT_SIZE, 201, Short.MAX_VALUE)
								.add(286, 286, 286))
								.add(GroupLayout.TRAILING, runDetailPanelLayout.createSequentialGroup()
										.addContainerGap()
										.add(runDetailPanelLayout.createParallelGroup(GroupLayout.LEADING)
												.add(GroupLayout.TRAILING, runDetailPanelLayout.createSequentialGroup()
														.add(runDetailPanelLayout.createParallelGroup(GroupLayout.LEADING)
																.add(GroupLayout.TRAILING, labelWorkflow)
																.add(GroupLayout.TRAILING, labelScenario)
																.add(GroupLayout.TRAILING, labelDescription)
																.add(GroupLayout.TRAILING, labelInitialState))
																.addPreferredGap(LayoutStyle.RELATED))
																.add(runDetailPanelLayout.createSequentialGroup()
																		.add(runDetailPanelLayout.createParallelGroup(GroupLayout.TRAILING, false)
																				.add(GroupLayout.LEADING, calendarRadioButton, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
																				.add(GroupLayout.LEADING, userdefinedForecastLengthRadioButton, GroupLayout.DEFAULT_SIZE, 197, Short.MAX_VALUE))
																				.addPreferredGap(LayoutStyle.RELATED)))
																				.add(runDetailPanelLayout.createParallelGroup(GroupLayout.LEADING)
																						.add(labelWorkflowValue, GroupLayout.DEFAULT_SIZE, 271, Short.MAX_VALUE)
																						.add(labelScenarioValue, GroupLayout.DEFAULT_SIZE, 271, Short.MAX_VALUE)
																						.add(runDetailPanelLayout.createSequentialGroup()
																								.add(forecastLengthComboBox, GroupLayout.PREFERRED_SIZE, 85, GroupLayout.PREFERRED_SIZE)
																								.addPreferredGap(LayoutStyle.RELATED)
																								.add(forecastLengthMultiplierTextField, GroupLayout.PREFERRED_SIZE, 71, GroupLayout.PREFERRED_SIZE))
																								.add(textFieldDescription, GroupLayout.DEFAULT_SIZE, 271, Short.MAX_VALUE)
																								.add(initialStateComboBox, 0, 271, Short.MAX_VALUE)
																								.add(GroupLayout.TRAILING, initialStateScrollPane, GroupLayout.DEFAULT_SIZE, 271, Short.MAX_VALUE)
																								.add(runDetailPanelLayout.createSequentialGroup()
																										.addPreferredGap(LayoutStyle.RELATED)
																										.add(timeChooser, GroupLayout.PREFERRED_SIZE, 211, GroupLayout.PREFERRED_SIZE)))
																										.addContainerGap()));
		runDetailPanelLayout.setVerticalGroup(
				runDetailPanelLayout.createParallelGroup(GroupLayout.LEADING)
				.add(runDetailPanelLayout.createSequentialGroup()
						.add(runDetailPanelLayout.createParallelGroup(GroupLayout.BASELINE)
								.add(labelWorkflow)
								.add(labelWorkflowValue))
								.addPreferredGap(LayoutStyle.RELATED)
								.add(runDetailPanelLayout.createParallelGroup(GroupLayout.BASELINE)
										.add(labelScenario)
										.add(labelScenarioValue))
										.addPreferredGap(LayoutStyle.RELATED)
										.add(runDetailPanelLayout.createParallelGroup(GroupLayout.BASELINE)
												.add(labelDescription)
												.add(textFieldDescription, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
												.addPreferredGap(LayoutStyle.RELATED)
												.add(runDetailPanelLayout.createParallelGroup(GroupLayout.BASELINE)
														.add(labelInitialState)
														.add(initialStateComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
														.addPreferredGap(LayoutStyle.RELATED)
														.add(initialStateScrollPane, GroupLayout.DEFAULT_SIZE, 130, Short.MAX_VALUE)
														.addPreferredGap(LayoutStyle.RELATED)
														.add(runDetailPanelLayout.createParallelGroup(GroupLayout.TRAILING)
																.add(jLabel1)
																.add(jSeparator1, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE))
																.addPreferredGap(LayoutStyle.RELATED)
																.add(defForecastLengthRadioButton)
																.addPreferredGap(LayoutStyle.RELATED)
																.add(runDetailPanelLayout.createParallelGroup(GroupLayout.BASELINE)
																		.add(forecastLengthComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
																		.add(forecastLengthMultiplierTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
																		.add(userdefinedForecastLengthRadioButton))
																		.addPreferredGap(LayoutStyle.RELATED)
																		.add(runDetailPanelLayout.createParallelGroup(GroupLayout.LEADING)
																				.add(timeChooser, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
																				.add(calendarRadioButton, GroupLayout.PREFERRED_SIZE, 17, GroupLayout.PREFERRED_SIZE))
																				.addContainerGap()));
		// Gives the unit combo and the multiplier field the same height.
		runDetailPanelLayout.linkSize(new Component[] {forecastLengthComboBox, forecastLengthMultiplierTextField}, GroupLayout.VERTICAL);

		// Alignment 2 is FlowLayout.RIGHT, so the buttons align to the right with no gaps.
		buttonPanelPlaceholder.setLayout(new FlowLayout(2, 0, 0));

		GroupLayout runTabLayout = new GroupLayout(runTab);
		runTab.setLayout(runTabLayout);
		runTabLayout.setHorizontalGroup(
				runTabLayout.createParallelGroup(GroupLayout.LEADING)
				.add(0, 524, Short.MAX_VALUE)
				.add(runTabLayout.createParallelGroup(GroupLayout.LEADING)
						.add(runTabLayout.createSequentialGroup()
								.addContainerGap()
								.add(runTabLayout.createParallelGroup(GroupLayout.TRAILING)
										.add(runDetailPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
										.add(buttonPanelPlaceholder, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
										.addContainerGap())));
		runTabLayout.setVerticalGroup(
				runTabLayout.createParallelGroup(GroupLayout.LEADING)
				.add(0, 361, Short.MAX_VALUE)
				.add(runTabLayout.createParallelGroup(GroupLayout.LEADING)
						.add(GroupLayout.TRAILING, runTabLayout.createSequentialGroup()
								.addContainerGap()
								.add(runDetailPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.addPreferredGap(LayoutStyle.UNRELATED)
								.add(buttonPanelPlaceholder, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.addContainerGap())));

		jTabbedPane1.addTab("Run", runTab); // NOI18N

		// Empty placeholder layout; populateSummaryPanel later replaces it with one that holds the
		// tables.
		GroupLayout summaryTabLayout = new GroupLayout(summaryTab);
		summaryTab.setLayout(summaryTabLayout);
		summaryTabLayout.setHorizontalGroup(
				summaryTabLayout.createParallelGroup(GroupLayout.LEADING)
				.add(0, 480, Short.MAX_VALUE)
				);
		summaryTabLayout.setVerticalGroup(
				summaryTabLayout.createParallelGroup(GroupLayout.LEADING)
				.add(0, 500, Short.MAX_VALUE));

		// The summary panel sits in a scroll pane so that many or long tables stay reachable.
		jTabbedPane1.addTab("Summary", new JScrollPane(summaryTab));

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
				layout.createParallelGroup(GroupLayout.LEADING)
				.add(jTabbedPane1, GroupLayout.DEFAULT_SIZE, 400, Short.MAX_VALUE)
				);
		layout.setVerticalGroup(
				layout.createParallelGroup(GroupLayout.LEADING)
				.add(jTabbedPane1)
				);

		// pack runs here, before the constructor fills the summary tab; nothing in the shown code
		// packs again afterwards.
		pack();
	}

	private void userdefinedForecastLengthRadioButtonStateChanged(ChangeEvent evt)
	{
		boolean b = userdefinedForecastLengthRadioButton.isSelected();
		forecastLengthComboBox.setEnabled(b);
		forecastLengthMultiplierTextField.setEnabled(b);

	}

	/**
	 * Needs no work because the other two radios' change listeners disable their own inputs when
	 * this one becomes selected.
	 */
	private void defForecastLengthRadioButtonActionPerformed(ActionEvent evt)
	{
	}

	private void calendarRadioButtonStateChanged(ChangeEvent evt)
	{
		boolean b = calendarRadioButton.isSelected();
		timeChooser.setEnabled(b);
	}

	private void initialStateComboBoxActionPerformed(ActionEvent evt)
	{

		// Cleared first so the description never shows text from a previous choice, including when
		// the prompt is re-selected.
		initialStateTextArea.setText("");

		int coldStateChoice = initialStateComboBox.getSelectedIndex();
		// Index 0 is the prompt entry, so any other index maps to cold state index minus one.
		if (coldStateChoice != 0){//i.e. not "--Make a selection--"
			enableRadioButtons(true);

			EditorColdStateComplexType[] theColdStates = null;
			//fetch the cold states of the workflow template
			WorkflowSpecificScenarioTemplateInfo workflowInfo = (WorkflowSpecificScenarioTemplateInfo) scenarioInfo.getTemplateInfo(); 
			ScenarioWorkflowComplexType workflowScenario = workflowInfo.getScenarioWorkflow();
			if (workflowScenario != null)
				theColdStates = workflowScenario.getColdStates();

			// Stores the choice in the field so that createTaskProperties can later use its time0
			// and minimal forecast length.
			this.editorColdState = theColdStates[coldStateChoice-1];
			setDateOfCalendarControl(myScenEditor, editorColdState);

			initialStateTextArea.setText(editorColdState.getColdStateTextDisplay().getDescription());
			// Moves the caret to the start so the scroll pane shows the beginning of the
			// description.
			initialStateTextArea.setCaretPosition(0);
			TimeSpanComplexType initialDisplayForecastLength = editorColdState.getInitialDisplayForecastLength();
			if (initialDisplayForecastLength != null)
			{
				// Only a divider of exactly 1 is honoured; any other value is logged and ignored.
				// A length of multiplier 3, unit day and divider 2 still preloads 3 days.
				if (initialDisplayForecastLength.getDivider() != null && Integer.parseInt(initialDisplayForecastLength.getDivider().trim()) != 1)
				{
					log.warn("Divider attribute not supported for initialDisplayForecastLength in editorColdState with groupId: " + editorColdState.getColdState().getGroupId());
				}
				forecastLengthMultiplierTextField.setValue(initialDisplayForecastLength.getMultiplier());
				initialDisplayForecastLength.getUnit();
				TimeUnit unit1 = TimeUnit.get(initialDisplayForecastLength.getUnit().toString());
				// Selects the shared wrapper for that unit; a unit outside timeUnitMap passes null
				// to setSelectedItem.
				forecastLengthComboBox.setSelectedItem(timeUnitMap.get(unit1));
			}

		}
		else{
			// Default is selected before disabling, so enableRadioButtons also disables the
			// calendar chooser and the unit and multiplier inputs.
			defForecastLengthRadioButton.setSelected(true);
			enableRadioButtons(false);
		}

	}

	private boolean sendForecast()
	{
		boolean sent = false;
		// Collect all data from the GUI objects

		//Add cold state get Actual start date if cold state was used
		ColdStateComplexType coldStateType = null;
		EditorColdStateComplexType editorColdState = null;

		int coldStateChoice = initialStateComboBox.getSelectedIndex();
		// The cold state is looked up again by the combo's text, not by index, against the
		// editor's selected scenario workflow.
		if (coldStateChoice != 0)
		{//i.e. not "--Make a selection--"
			String coldStateId = (String)initialStateComboBox.getSelectedItem();

			EditorColdStateComplexType[] theColdStates = null;
			if ( myScenEditor.getSelectedScenarioWorkflow() != null)
			{
				theColdStates = myScenEditor.getSelectedScenarioWorkflow().getColdStates();
				if (theColdStates != null){
					// The group id comparison ignores case. The loop leaves the local at the last
					// element checked; with no match coldStateType stays null while the local
					// still points at that element.
					for (int i =0; i<theColdStates.length; i++){
						editorColdState = theColdStates[i];
						if (editorColdState.getColdState().getGroupId().equalsIgnoreCase(coldStateId)){
							coldStateType = editorColdState.getColdState();
							break;
						}
					}
				}
			}
		}

		// Use editorColdState time0 if there is one specified for the COLD state.
		// Else use the time zero of the environment.

		long timeZero;
		// Time zero comes from the matched cold state's time0 if present, otherwise from the
		// environment's time zero.
		if (editorColdState != null && editorColdState.getTime0() != null)
			timeZero = editorColdState.getTime0().getTime();
		else
			timeZero = myScenEditor.getEnvironment().getTimeZero();

		TimeStep timeStep = myScenEditor.getEnvironment().getSimpleEquidistantTimeStep();

		// adjust timeZero to a valid time of the time step
		if (!timeStep.isValidTime(timeZero))
			timeZero = timeStep.previousTime(timeZero);

		// Set the fields

		boolean createSingleTask = true; // true makes SingleTask
		// createSingleTask is always true here, so only the SingleTask branch of
		// createTaskProperties runs.
		TaskProperties taskProperties = createTaskProperties(createSingleTask,timeZero,coldStateType);

		// Null means validation failed or a check did not pass. Nothing is dispatched and false is
		// returned, which keeps the dialog open.
		if (taskProperties != null)
		{
			sent = dispatchTask(taskProperties, timeZero);
		}
		return sent;

	}

	/**
	 * This method creates a TaskProperties object to be dispatched. It
	 * collects the data from all GUI objects and sets up a TaskProperties
	 * object accordingly.
	 *
	 * @return a TaskProperties object based on the entered forecast data, or null
	 */
	private TaskProperties createTaskProperties(boolean createSingleTask, long time0, ColdStateComplexType coldStateType)
	{
		boolean statusOK = false;

		TaskProperties taskProperties = null;

		// Without a selected scenario workflow, statusOK stays false and null is returned.
		ScenarioWorkflowComplexType theWorkflow = myScenEditor.getSelectedScenarioWorkflow();
		if ( theWorkflow != null){
			RegionConfig regionConfig = myScenEditor.getConfig().getDefaultRegionConfig();
			WorkflowDescriptor workflowDescriptor;
			String workflowId = myScenEditor.getSelectedScenarioWorkflow().getWorkflowId();
			workflowDescriptor = regionConfig.getWorkflowDescriptors().get(workflowId);
			// This exception is not caught in sendForecast or in the Run listener, so it leaves
			// the button handler.
			if (workflowDescriptor == null) throw new IllegalArgumentException("Unknown workflow id " + workflowId);

			// The scenario descriptor is looked up by the what-if data set's id.
			taskProperties = new TaskProperties(workflowDescriptor, myScenEditor.getDescriptors().get( whatIfScenarioDataSet.getId()));
			taskProperties.setForecastPriority( ForecastPriority.NORMAL);


			// In default mode neither this block nor the calendar block runs, so the forecast
			// length is whatever TaskProperties holds by default.
			if (userdefinedForecastLengthRadioButton.isSelected())
			{//overrule default for editorColdstate (if any)

				// Unit milliseconds times multiplier: HOUR with multiplier 6 gives 21,600,000 ms.
				long len = createSpanFromUnitAndMultiplier(
						(TimeUnitWrapper)forecastLengthComboBox.getSelectedItem(),
						forecastLengthMultiplierTextField.getLongNumber());

				taskProperties.setForecastLength(len);
				if (log.isDebugEnabled()) log.debug("Using user-defined forecast length of "+ len + " milliseconds");
			}

			// Uses the same base as setDateOfCalendarControl, so an untouched calendar yields the
			// cold state's initial display length. An end date two days after time0 gives
			// 172,800,000 ms.
			if (calendarRadioButton.isSelected())
			{
				long endDate = timeChooser.getDate().getTime();
				long forecastLength;
				if (editorColdState.getTime0() != null)
					forecastLength = endDate - editorColdState.getTime0().getTime();
				else
					forecastLength = endDate - myScenEditor.getDisplayTime();
				taskProperties.setForecastLength(forecastLength);
			}

			//if the user-defined or calendar forecast length is shorter than the cold state's minimal forecast length
			//a message is displayed and null returned

			if (!defForecastLengthRadioButton.isSelected() && //only for user-defined forecastlength or calendar
					editorColdState.getMinimalForecastLength() != null)
			{
				long minimumlength = CastorUtils.createTimeSpanFromCastor(editorColdState.getMinimalForecastLength());

				if ( taskProperties.getForecastLength() < minimumlength){

					// Both values are rendered in the minimal length's unit. A minimum of 2 days
					// against 36 hours reads as 1 versus 2 of that unit.
					String minimumForecastLengthText= convertTimeToMessageText(minimumlength, editorColdState.getMinimalForecastLength());
					String userDefinedLengthText=convertTimeToMessageText(taskProperties.getForecastLength(), editorColdState.getMinimalForecastLength());
					String message = ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.invalidForecastLength");
					message = TextUtils.format(message, new Object[]{userDefinedLengthText, minimumForecastLengthText} );
					JOptionPane.showMessageDialog(this, message ,"", JOptionPane.ERROR_MESSAGE );
					// Returning null after the error message makes sendForecast skip dispatch and
					// keeps the dialog open.
					return null;
				}
			}

			// The description is taken as typed; an empty field gives an empty description.
			taskProperties.setDescription(textFieldDescription.getText());
			boolean taskPropOK = true;
			if (createSingleTask)
			{

				SingleTask singleTaskType;
				{
					// The task is anchored at the time zero already aligned to the time step in
					// sendForecast.
					singleTaskType = new SingleTask(new Date(time0));
				}

				taskProperties.setTaskType(singleTaskType);

			}else{
				taskPropOK = false;
				// no other tasktype possible 
			}

			if (taskPropOK)
			{
				//use Cold states where appropriate
				if (coldStateType != null)
				{ 
					// Reset so that a cold state without a positive start date span ends in a null
					// result, which is reported only at debug level.
					taskPropOK = false;
					//update start date coldState
					long timeSpanToTime0 = CastorUtils.createTimeSpanFromCastor(coldStateType.getStartDate());
					// The start date span is stored as a negative offset from time zero; 10 days
					// becomes -864,000,000 ms.
					if ( timeSpanToTime0 > 0)
					{

						ColdModuleInstanceStateSelection coldState;
						String groupId = coldStateType.getGroupId(); 
						// Without a group id the selection is built from the offset alone.
						if ( groupId == null)
							coldState = new ColdModuleInstanceStateSelection(-timeSpanToTime0);
						else
							coldState = new ColdModuleInstanceStateSelection(groupId, -timeSpanToTime0);
						
						if (coldState != null){
							taskProperties.setStateSelection(coldState);
							taskPropOK = true;
						}
					}
					else{
						if (log.isDebugEnabled()) log.debug("Cold state start date is not correct");
					}

				}
				if (taskPropOK)
				{
					statusOK = true;
				}
			}//end if taskPropOK
		}

		// statusOK is set only at the end of the full success path, so any failed step above
		// discards the partly filled properties.
		if ( !statusOK)
			taskProperties = null;

		return taskProperties;
	}

	/**
	 * Returns 0 for a zero multiplier or no selected unit. The assert checks the multiplier is at
	 * least 1 only when assertions are enabled.
	 */
	private long createSpanFromUnitAndMultiplier(TimeUnitWrapper selectedTimeUnit, long multiplier)
	{
		if (multiplier == 0) return 0;

		if (selectedTimeUnit == null)
			return 0;
		assert multiplier >= 1;

		return selectedTimeUnit.getTimeUnit().getMillis() * multiplier;
	}

	private boolean dispatchTask(TaskProperties taskProperties, long timeZero)
	{
		boolean sent = true;
		// The cast requires the environment's date format to be a SimpleDateFormat.
		DateFormat dateFormat =(SimpleDateFormat) myScenEditor.getEnvironment().getDateFormat();

		String[] logArgs = new String[]{
				dateFormat.format(new Date(taskProperties.getTime0(timeZero)))+" "+  taskProperties.getWorkflowId(), "" };

		// The start is logged before dispatching, so it appears even when dispatch fails.
		log.info("ManualForecast.Started: " +  //
				ManualForecastDialog.getLanguage().getString("ManualForecastEventType.Started"));

		try
		{
			TaskDispatcher taskScheduler = myScenEditor.getEnvironment().getTaskDispatcher();
			// Only TaskDispatcherException is caught; the user sees its message and the method
			// returns false.
			taskScheduler.dispatch(taskProperties);
		}
		catch (TaskDispatcherException e)
		{
			sent= false;
			JOptionPane.showMessageDialog(this, messages.getString("ManualForecastDialog.9")+ ExceptionUtils.getMessage(e),
					messages.getString("ManualForecastDialog.ManualForecast"), JOptionPane.ERROR_MESSAGE);
			if (log.isDebugEnabled()) log.debug("ManualForecast.Failed: "+//
					ManualForecastDialog.getLanguage().getString("ManualForecastEventType.Failed"), e);
		}

		return sent;
	}

	private void displayTimeUnits(JComboBox comboBox, TimeUnit defaultTimeUnit) {
		// The model holds the map's own wrapper instances, which lets the next line select by
		// identity from a map lookup.
		comboBox.setModel(new DefaultComboBoxModel(timeUnitMap.values().toArray()));
		comboBox.setSelectedItem( timeUnitMap.get(  defaultTimeUnit));
	}

	/**
	 * The summary panel is filled each time a RunDialog is created. It shows a header
	 * and a table for every extended location, transformation and config file selection
	 * of the scenario.
	 */
	@SuppressWarnings({"unchecked", "serial"})
	private void populateSummaryPanel()
	{

		//for each scenario child a header and a table
		summaryTab.setLayout(new BoxLayout(summaryTab, BoxLayout.PAGE_AXIS));

		// Kept in step: label i is the header for table i, which the layout loops below rely on.
		final ArrayList<JLabel> labels = new ArrayList<JLabel>();
		final ArrayList<JTable> tables  = new ArrayList<JTable>();
		
		// With no scenario the lists stay empty and the tab gets a layout with only container
		// gaps.
		if( scenarioInfo != null )
		{
			ScenarioEditorModel scenarioEditorModel = myScenEditor.getScenarioEditorModel();
			WhatIfScenarioDataSet dataSet = scenarioInfo.getWhatIfScenarioDataSet();

			List<InterventionInfo> scenarioChildren = scenarioEditorModel.createScenarioChildrenList( scenarioInfo );
			
			for (InterventionInfo child : scenarioChildren)
			{
				if (child instanceof LocationParameterSpecificationInfo)
				{               
					// The location list is cast unchecked to the list type the table builder
					// expects; the annotation on the method suppresses the warning.
					List<? extends LocationInfo> locationList = scenarioEditorModel.createLocationList(child);
					JTable table = getExtentedLocationsTable((List<ExtendedLocationInfo>) locationList,
							(LocationParameterSpecificationInfo)child );
					JLabel headerLabel = new JLabel( child.toString() );
					headerLabel.setBackground(ScenarioEditorDialog.TITLECOLOR);
					headerLabel.setFont(ScenarioEditorDialog.TITLEFONT);
					labels.add(headerLabel);
					tables.add(table);
				}
				else if (child instanceof VariableTransformationInfo)
				{
					List<? extends LocationInfo> locationList = scenarioEditorModel.createLocationList(child);
					JTable table = getTransformationsTable((List<TransformationLocationInfo>) locationList,
							(VariableTransformationInfo)child);
					JLabel headerLabel = new JLabel( child.toString() );
					headerLabel.setBackground(ScenarioEditorDialog.TITLECOLOR);
					headerLabel.setFont(ScenarioEditorDialog.TITLEFONT);
					headerLabel.setHorizontalAlignment(SwingConstants.CENTER);
					labels.add(headerLabel);
					tables.add(table);
				}
				else if (child instanceof ConfigFileSelectionInfo)
				{               
					// The config file table lists every module file of the data set, not a subset
					// tied to this child.
					ArrayList configFiles = dataSet.getModuleDataSetList(); 
					JTable table = getConfigFilesTable(configFiles, (ConfigFileSelectionInfo)child);
					JLabel headerLabel = new JLabel( child.toString() );
					headerLabel.setBackground(ScenarioEditorDialog.TITLECOLOR);
					headerLabel.setFont(ScenarioEditorDialog.TITLEFONT);
					headerLabel.setHorizontalAlignment(SwingConstants.CENTER);
					labels.add(headerLabel);
					tables.add(table);
				}
				else
				{
					// Other child types get no table, only a warning.
					log.warn("Unexpected type for scenarioEditor : " + child.getClass() );
				}
			}

			
		}

		// Replaces the BoxLayout set at the top of the method; only this GroupLayout stays in
		// effect.
		GroupLayout summaryTabLayout = new GroupLayout(summaryTab);
		summaryTab.setLayout(summaryTabLayout);

		//set the width (horizontal dimensions)

		GroupLayout.ParallelGroup parallelGroup = summaryTabLayout.createParallelGroup(GroupLayout.LEADING);
		for (int i =0; i<labels.size(); i++)
		{
			// Tables here are not inside their own scroll panes, where Swing would show headers
			// automatically, so each header is added as a separate component.
			parallelGroup.add(tables.get(i).getTableHeader());
			parallelGroup.add(tables.get(i));
			parallelGroup.add(labels.get(i));
		}
		// One parallel group aligns every label, header and table on the same leading edge.
		summaryTabLayout.setHorizontalGroup(
				summaryTabLayout.createParallelGroup(GroupLayout.LEADING)
				.add(	summaryTabLayout.createSequentialGroup()
						.addContainerGap()
						.add(parallelGroup)
						.addContainerGap(10, Short.MAX_VALUE)
				));

		//set the height (vertical dimension)
		GroupLayout.SequentialGroup sequentialGroup= summaryTabLayout.createSequentialGroup();
		sequentialGroup.addContainerGap();
		summaryTab.getSize();
		// Vertically each block stacks label, header and table, with a larger gap before the next
		// block.
		for (int i =0; i<labels.size(); i++)
		{
			sequentialGroup.add(labels.get(i));
			sequentialGroup.addPreferredGap(LayoutStyle.RELATED);
			sequentialGroup.add(tables.get(i).getTableHeader());
			sequentialGroup.add(tables.get(i));
			sequentialGroup.addPreferredGap(LayoutStyle.UNRELATED);
		}
		sequentialGroup.addContainerGap(10, Short.MAX_VALUE);

		summaryTabLayout.setVerticalGroup(
				summaryTabLayout.createParallelGroup(GroupLayout.LEADING)
				.add(sequentialGroup)
				);

	}

	/**
	 * Builds a two-column, non-editable table in list order: location text and either the formula
	 * or, for profile transformations, the localized profile word.
	 */
	private JTable getTransformationsTable(List<TransformationLocationInfo> existingTransformations,
			VariableTransformationInfo transformationHint)
	{
		String[] headers = new String[2];
		String[][] values = new String[existingTransformations.size()][2];

		headers[0] = ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.titles.Location" );
		headers[1] = ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.titles.Transformation");
		String profile = ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.titles.Profile");

		int i = 0;
		for(TransformationLocationInfo thisLocation : existingTransformations){

			values[i][0] = thisLocation.toString();
			if (thisLocation.getAddedLocation().getType() == ScenarioEditorModel.TransformationType.PROFILE){
				values[i][1]= profile;
			}else{
				values[i][1]= thisLocation.getAddedLocation().getFormula();
			}

			i++;
		}
		JTable table = new JTable(new NonEditableTableModel(values, headers));
		table.setRowSelectionAllowed(false);
		return table;
	}

	/**
	 * Columns come from the specification's parameter names in order. Each cell is looked up by
	 * parameter id in that location's parameter map, and a missing id shows N/A.
	 */
	private JTable getExtentedLocationsTable(List<ExtendedLocationInfo> existingExtendedLocations,
			LocationParameterSpecificationInfo locationParameterSpecification)
	{
		ModuleParameterComplexType[] params = locationParameterSpecification.getExtendedLocation().getLocationParameters().getParam();
		int i = 0;
		String[] headers = new String[params.length];
		for (ModuleParameterComplexType param : params){
			headers[i]=param.getName();
			i++;
		}

		// One row per location and one column per parameter, so a spec with 3 parameters and 4
		// locations gives a 4 by 3 grid.
		String[][] values = new String[existingExtendedLocations.size()][params.length];



		i = 0;
		for(ExtendedLocationInfo info : existingExtendedLocations)
		{
			ArrayList<String> rowVals = new ArrayList<String>();
			int j = 0;
			for (ModuleParameterComplexType param : params)
			{
				PiParameter piParameter = info.getAddedLocation().getPiParameterMap().get(param.getId());
				values[i][j]  = piParameter == null? "N/A" : piParameter.getStringValue();
				j++;
			}
			i++;
		}
		JTable table = new JTable(new NonEditableTableModel(values, headers));
		table.setRowSelectionAllowed(false);
		return table;
	}

	/**
	 * Builds a single-column table with one row per module file, each reading as the file, a
	 * space, then the version in parentheses. Every list element is cast to
	 * WhatIfScenarioModuleFile.
	 */
	private JTable getConfigFilesTable(ArrayList configFiles, ConfigFileSelectionInfo configFileSelectionInfo)
	{
		String[] headers = new String[]{ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.run.summary.configFilesHeading")};

		String values[][] = new String[configFiles.size()][1];

		for (int i =0; i<configFiles.size(); i++)
		{
			WhatIfScenarioModuleFile file = (WhatIfScenarioModuleFile)configFiles.get(i);
			values[i][0]=file.getModuleFile() + " (" + file.getModuleVersion() + " )";
		}

		JTable table = new JTable(new NonEditableTableModel(values, headers));
		table.setRowSelectionAllowed(false);
		return table;
	}



	// Form components
	private ButtonGroup forecastLengthButtonGroup;
	private JLabel locationHeadingLabel;
	private JLabel transformationHeadingLabel;
	private JPanel buttonPanelPlaceholder;
	private JRadioButton calendarRadioButton;
	private JRadioButton defForecastLengthRadioButton;
	private JComboBox forecastLengthComboBox;
	/**
	 * Read with getLongNumber when the user-defined mode builds the forecast length.
	 */
	private NumberField forecastLengthMultiplierTextField;
	private JComboBox initialStateComboBox;
	private JScrollPane initialStateScrollPane;
	private JTextArea initialStateTextArea;
	private JLabel jLabel1;
	private JSeparator jSeparator1;
	private JTabbedPane jTabbedPane1;
	private JLabel labelDescription;
	private JLabel labelInitialState;
	private JLabel labelScenario;
	private JLabel labelScenarioValue;
	private JLabel labelWorkflow;
	private JLabel labelWorkflowValue;
	private JRadioButton userdefinedForecastLengthRadioButton;
	private JPanel runDetailPanel;
	private JPanel runTab;
	private JPanel extendedLocationPanel;
	private JPanel transformationLocationPanel;
	private JPanel configFilePanel;
	/**
	 * Filled by populateSummaryPanel and shown through the scroll pane added as the Summary tab.
	 */
	private JPanel summaryTab;
	private JScrollPane summaryScrollPane;

	private JTextArea summaryTextArea;
	private JTextField textFieldDescription;
	/**
	 * Holds the calendar end date; createTaskProperties subtracts time0 or the display time from
	 * it.
	 */
	private JDateChooser timeChooser;

}
