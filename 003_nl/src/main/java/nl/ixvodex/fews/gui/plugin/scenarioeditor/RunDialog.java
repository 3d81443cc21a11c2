/*
 * Builds a dialog where the user chooses an initial cold state and a forecast length for a what-if
 * scenario's workflow, reviews a read-only summary of the scenario's interventions, and dispatches
 * the resulting forecast task. The constructor lays out the Run and Summary tabs, fills the
 * cold-state combo box from the workflow template, builds one summary table per intervention and
 * collects the selected location ids once. Picking a cold state enables the forecast-length radio
 * buttons, seeds the length fields and calendar date from that state, and stores it in
 * editorColdState for later validation. Pressing Run calls sendForecast, which resolves time zero,
 * asks createTaskProperties for the task settings and passes them to dispatchTask. The dialog
 * closes only when that whole chain reports success.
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
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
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
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import nl.ixvodex.fews.castor.ColdStateComplexType;
import nl.ixvodex.fews.castor.EditorColdStateComplexType;
import nl.ixvodex.fews.castor.ModuleParameterComplexType;
import nl.ixvodex.fews.castor.ScenarioWorkflowComplexType;
import nl.ixvodex.fews.castor.TimeSpanComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.gui.FewsGuiUtil;
import nl.ixvodex.fews.gui.plugin.manualforecast.ManualForecastDialog;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.customnodes.ConfigFileSelectionInfo;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.customnodes.ExtendedLocationInfo;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.customnodes.InterventionInfo;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.customnodes.LocationParameterSpecificationInfo;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.customnodes.ScenarioInfo;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.customnodes.TemplateInfo;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.customnodes.TransformationLocationInfo;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.customnodes.VariableTransformationInfo;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.customnodes.WorkflowSpecificScenarioTemplateInfo;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.selection.AreaSelectionInfo;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.selection.LocationSelectionInfo;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.transformation.AddedLocation;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.utils.NonEditableTableModel;
import nl.ixvodex.fews.gui.plugin.timeseries.SpinnerTimeStepDateModel;
import nl.ixvodex.fews.pi.PiParameter;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.config.DataStoreCastorUtils;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.runs.ForecastPriority;
import nl.ixvodex.fews.system.data.runs.SingleTask;
import nl.ixvodex.fews.system.data.runs.TaskDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskProperties;
import nl.ixvodex.fews.system.dispatcher.TaskDispatcherException;
import nl.ixvodex.fews.system.log.AuditLoggingUtils;
import nl.ixvodex.fews.util.FewsSpinnerDateEditor;
import nl.ixvodex.fews.util.FewsUtils;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.fews.util.whatIfScenario.WhatIfScenarioDataSet;
import nl.ixvodex.fews.util.whatIfScenario.WhatIfScenarioModuleFile;
import nl.ixvodex.util.ConfigFile;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.TimeUnitWrapper;
import nl.ixvodex.util.swing.JButtonPanel;
import nl.ixvodex.util.swing.JDisposableDialog;
import nl.ixvodex.util.swing.NumberField;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import static nl.ixvodex.fews.common.config.CastorUtils.createTimeSpanFromCastor;
import static nl.ixvodex.fews.gui.plugin.manualforecast.ManualForecastDialog.getLanguage;
import static nl.ixvodex.fews.gui.plugin.scenarioeditor.ScenarioEditorDialog.TITLECOLOR;
import static nl.ixvodex.fews.gui.plugin.scenarioeditor.ScenarioEditorDialog.TITLEFONT;
import static nl.ixvodex.fews.system.log.AuditLoggingUtils.getEventCodeLogMessage;
import static nl.ixvodex.util.TimeUnit.DAY;
import static nl.ixvodex.util.TimeUnit.HOUR;
import static nl.ixvodex.util.TimeUnit.MINUTE;
import static nl.ixvodex.util.TimeUnit.WEEK;

/**
 * Shows a dialog where forecast information can be specified. The forecast can
 * be started via this dialog.
 */
public class RunDialog extends JDisposableDialog
{
	private static final Logger log = LogManager.getLogger();

	/**
	 * Localized texts used by dispatchTask for the failure dialog and the manual-forecast log
	 * lines.
	 */
	private static final Messages MESSAGES = ManualForecastDialog.getLanguage();

	private static final int MAX_INT_NUMBER = 9999;

	/**
	 * Holds one shared wrapper per supported unit so the combo box model and every setSelectedItem
	 * call use the very same instances. A unit outside these four has no entry, so a lookup for it
	 * yields null. The combo box lists the units in the map's iteration order, which a HashMap
	 * does not tie to insertion order.
	 */
	private static final Map<TimeUnit, TimeUnitWrapper> TIME_UNIT_MAP = new HashMap<TimeUnit, TimeUnitWrapper>();
	static
	{
		TIME_UNIT_MAP.put(MINUTE, new TimeUnitWrapper(MINUTE));
		TIME_UNIT_MAP.put(HOUR, new TimeUnitWrapper(HOUR));
		TIME_UNIT_MAP.put(DAY, new TimeUnitWrapper(DAY));
		TIME_UNIT_MAP.put(WEEK, new TimeUnitWrapper(WEEK));
	}

	/**
	 * Source of the environment, display time, selected scenario workflow and descriptors used
	 * when the task is built and dispatched.
	 */
	private final ScenarioEditorDialog scenarioEditorDialog;
	private final WhatIfScenarioDataSet whatIfScenarioDataSet;
	/**
	 * Null when the scenario's template is not workflow-specific; in that case the combo box
	 * offers no cold states.
	 */
	private final WorkflowSpecificScenarioTemplateInfo workflowTemplate;
	private final ScenarioInfo scenarioInfo;

	/**
	 * Set only when the user picks a real cold-state entry and left unchanged otherwise.
	 * createTaskProperties reads it as the base for calendar lengths and for the minimal-length
	 * check, and skips both uses while it is null.
	 */
	private EditorColdStateComplexType editorColdState;
	/**
	 * Spinner editor that steps dates along the environment's display time step; it is also the
	 * editor of timeChooser.
	 */
	private final JSpinnerDateEditor spinnerDateEditor;
	private final JDateChooser timeChooser;
	private final JComboBox forecastLengthComboBox;
	private final NumberField forecastLengthMultiplierTextField;
	private final JComboBox initialStateComboBox;
	private final JTextArea initialStateTextArea;
	private final JTextField textFieldDescription;
	private final JRadioButton defForecastLengthRadioButton;
	private final JRadioButton userdefinedForecastLengthRadioButton;
	private final JRadioButton calendarRadioButton;
	/**
	 * Computed once in the constructor from the scenario's location selection; it is an empty
	 * array when no selection applies.
	 */
	private final String[] selectedLocationIds;

	/**
	 * Creates new form RunDialog
	 */
	public RunDialog(ScenarioEditorDialog scenarioEditorDialog,
		ScenarioInfo scenarioInfo) throws Exception
	{
		// The editor's view is the owner, and the dialog is later centred on that same view.
		super(scenarioEditorDialog.getView(), true);

		TimeStep displayTimeStep = scenarioEditorDialog.getEnvironment().getSimpleEquidistantTimeStep();

		// The spinner moves in steps of the display time step and shows dates in the environment's
		// date format.
		spinnerDateEditor = new FewsSpinnerDateEditor(new SpinnerTimeStepDateModel(displayTimeStep),
			scenarioEditorDialog.getEnvironment().getDateFormat());

		ButtonGroup buttonGroup = new ButtonGroup();
		JTabbedPane runTabbedPane = new JTabbedPane();
		JPanel runPanel = new JPanel();
		JPanel runDetailsPanel = new JPanel();
		forecastLengthMultiplierTextField = new NumberField(1,1,9999,1);
		JLabel workflowNameLabel = new JLabel();
		JLabel scenarioNameLabel = new JLabel();
		JLabel coldStateLabel = new JLabel();
		JLabel workflowIdLabel = new JLabel();
		JLabel scenarioNameValueLabel = new JLabel();
		initialStateComboBox = new JComboBox();
		JLabel forecastDescriptionLabel = new JLabel();
		JScrollPane initialStateScrollPane = new JScrollPane();
		initialStateTextArea = new JTextArea();
		textFieldDescription = new JTextField();
		JLabel forecastLengthLabel = new JLabel();
		JSeparator jSeparator5 = new JSeparator();
		defForecastLengthRadioButton = new JRadioButton();
		userdefinedForecastLengthRadioButton = new JRadioButton();
		forecastLengthComboBox = new JComboBox();
		final String calendarTime = ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.CalendarControl");
		calendarRadioButton = new JRadioButton();
		// Starts with no date; setDateOfCalendarControl fills it in once a cold state is chosen.
		timeChooser = new JDateChooser(null, null, FewsInstance.getEnvironment().getDateFormat().toPattern(), spinnerDateEditor);

		JPanel buttonPanel = new JPanel();
		JPanel summaryPanel = new JPanel();

		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setTitle(ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.runDetails.title"));

		runDetailsPanel.setBorder(BorderFactory.createTitledBorder(ScenarioEditorDialog.MESSAGES.
			getString("ScenarioEditorDialog.runDetails.titles.RunDetails")));

		// Stays disabled until the user-defined radio button is selected; its value 1 is the
		// starting multiplier.
		forecastLengthMultiplierTextField.setEnabled(false);
		forecastLengthMultiplierTextField.setValue(1);

		workflowNameLabel.setText(ScenarioEditorDialog.MESSAGES.
			getString("ScenarioEditorDialog.runDetails.titles.WorkflowName"));

		scenarioNameLabel.setText(ScenarioEditorDialog.MESSAGES.
			getString("ScenarioEditorDialog.runDetails.titles.ScenarioName"));

		coldStateLabel.setText(ScenarioEditorDialog.MESSAGES.
			getString("ScenarioEditorDialog.runDetails.titles.ColdState"));

		// Placeholder text, replaced by the workflow id when the template is workflow-specific.
		workflowIdLabel.setText("jLabel4");

		// Placeholder text, replaced by the scenario name after the data set is known.
		scenarioNameValueLabel.setText("jLabel5");

		// Each selection change in the cold-state combo box re-seeds the description, the radio
		// buttons and the length fields.
		initialStateComboBox.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				initialStateComboBoxActionPerformed();
			}
		});

		forecastDescriptionLabel.setText(ScenarioEditorDialog.MESSAGES.
			getString("ScenarioEditorDialog.runDetails.titles.ForecastDescription"));

		initialStateTextArea.setColumns(20);
		// Read-only, wrapping text area that shows the description of the chosen cold state.
		initialStateTextArea.setEditable(false);
		initialStateTextArea.setLineWrap(true);
		initialStateTextArea.setRows(2);
		initialStateTextArea.setWrapStyleWord(true);
		initialStateTextArea.setOpaque(false);
		initialStateScrollPane.setViewportView(initialStateTextArea);

		forecastLengthLabel.setText(ScenarioEditorDialog.MESSAGES.
			getString("ScenarioEditorDialog.runDetails.titles.ForecastLength"));

		buttonGroup.add(defForecastLengthRadioButton);
		// The default length is preselected, so neither a user-defined nor a calendar length is
		// applied unless the user switches.
		defForecastLengthRadioButton.setSelected(true);
		defForecastLengthRadioButton.setText(ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.Default"));
		defForecastLengthRadioButton.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		defForecastLengthRadioButton.setMargin(new Insets(0, 0, 0, 0));
		// The handler deliberately does nothing; only the other two buttons drive enabling of
		// their fields.
		defForecastLengthRadioButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				defForecastLengthRadioButtonActionPerformed(e);
			}
		});

		buttonGroup.add(userdefinedForecastLengthRadioButton);
		userdefinedForecastLengthRadioButton.setText(ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.UserDefined"));
		userdefinedForecastLengthRadioButton.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		userdefinedForecastLengthRadioButton.setMargin(new Insets(0, 0, 0, 0));
		// A ChangeListener fires on every model change, such as arming or rollover and not only
		// selection, so the handler re-reads isSelected instead of relying on the event.
		userdefinedForecastLengthRadioButton.addChangeListener(new ChangeListener()
		{

			public void stateChanged(ChangeEvent e)
			{
				userdefinedForecastLengthRadioButtonStateChanged();
			}
		});

		// Enabled together with the multiplier field only while the user-defined option is
		// selected.
		forecastLengthComboBox.setEnabled(false);

		buttonGroup.add(calendarRadioButton);
		calendarRadioButton.setText(calendarTime);
		calendarRadioButton.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		calendarRadioButton.setMargin(new Insets(0, 0, 0, 0));
		// Toggles the date chooser whenever the calendar option's model changes.
		calendarRadioButton.addChangeListener(new ChangeListener()
		{

			public void stateChanged(ChangeEvent e)
			{
				calendarRadioButtonStateChanged();
			}
		});

		// Labels sit in a left column with their values in a right column; the forecast-length
		// heading, separator and the three radio rows follow below.
		GroupLayout runDetailsPanelLayout = new GroupLayout(runDetailsPanel);
		runDetailsPanel.setLayout(runDetailsPanelLayout);
		runDetailsPanelLayout.setHorizontalGroup(
			runDetailsPanelLayout.createParallelGroup(GroupLayout.LEADING)
			.add(runDetailsPanelLayout.createSequentialGroup()
			.add(10, 10, 10)
			.add(forecastLengthLabel)
			.addPreferredGap(LayoutStyle.RELATED)
			.add(jSeparator5, GroupLayout.DEFAULT_SIZE, 381, Short.MAX_VALUE)
			.addContainerGap())
			.add(runDetailsPanelLayout.createSequentialGroup()
			.addContainerGap()
			.add(defForecastLengthRadioButton, GroupLayout.DEFAULT_SIZE, 201, Short.MAX_VALUE)
			.add(286, 286, 286))
			.add(2, runDetailsPanelLayout.createSequentialGroup()
			.addContainerGap()
			.add(runDetailsPanelLayout.createParallelGroup(GroupLayout.LEADING)
			.add(2,
			runDetailsPanelLayout.createSequentialGroup()
			.add(runDetailsPanelLayout.createParallelGroup(GroupLayout.LEADING)
			.add(2, workflowNameLabel)
			.add(2, scenarioNameLabel)
			.add(2, forecastDescriptionLabel)
			.add(2, coldStateLabel))
			.addPreferredGap(LayoutStyle.RELATED))
			.add(runDetailsPanelLayout.createSequentialGroup()
			.add(runDetailsPanelLayout.createParallelGroup(GroupLayout.TRAILING, false)
			.add(1, calendarRadioButton, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
			.add(1, userdefinedForecastLengthRadioButton, GroupLayout.DEFAULT_SIZE, 197, Short.MAX_VALUE))
			.addPreferredGap(LayoutStyle.RELATED)))
			.add(runDetailsPanelLayout.createParallelGroup(GroupLayout.LEADING)
			.add(workflowIdLabel, GroupLayout.DEFAULT_SIZE, 271, Short.MAX_VALUE)
			.add(scenarioNameValueLabel, GroupLayout.DEFAULT_SIZE, 271, Short.MAX_VALUE)
			.add(runDetailsPanelLayout.createSequentialGroup()
			.add(forecastLengthComboBox, GroupLayout.PREFERRED_SIZE, 85, GroupLayout.PREFERRED_SIZE)
			.addPreferredGap(LayoutStyle.RELATED)
			.add(forecastLengthMultiplierTextField, GroupLayout.PREFERRED_SIZE, 71, GroupLayout.PREFERRED_SIZE))
			.add(textFieldDescription, GroupLayout.DEFAULT_SIZE, 271, Short.MAX_VALUE)
			.add(initialStateComboBox, 0, 271, Short.MAX_VALUE)
			.add(2, initialStateScrollPane, GroupLayout.DEFAULT_SIZE, 271, Short.MAX_VALUE)
			.add(runDetailsPanelLayout.createSequentialGroup()
			.addPreferredGap(LayoutStyle.RELATED)
			.add(timeChooser,
			GroupLayout.PREFERRED_SIZE, 211,
			GroupLayout.PREFERRED_SIZE)))
			.addContainerGap())
		);
		runDetailsPanelLayout.setVerticalGroup(
			runDetailsPanelLayout.createParallelGroup(GroupLayout.LEADING)
			.add(runDetailsPanelLayout.createSequentialGroup()
			.add(runDetailsPanelLayout.createParallelGroup(GroupLayout.BASELINE)
			.add(workflowNameLabel)
			.add(workflowIdLabel))
			.addPreferredGap(LayoutStyle.RELATED)
			.add(runDetailsPanelLayout.createParallelGroup(GroupLayout.BASELINE)
			.add(scenarioNameLabel)
			.add(scenarioNameValueLabel))
			.addPreferredGap(LayoutStyle.RELATED)
			.add(runDetailsPanelLayout.createParallelGroup(GroupLayout.BASELINE)
			.add(forecastDescriptionLabel)
			.add(textFieldDescription, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
			.addPreferredGap(LayoutStyle.RELATED)
			.add(runDetailsPanelLayout.createParallelGroup(GroupLayout.BASELINE)
			.add(coldStateLabel)
			.add(initialStateComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
			.addPreferredGap(LayoutStyle.RELATED)
			.add(initialStateScrollPane, GroupLayout.DEFAULT_SIZE, 130, Short.MAX_VALUE)
			.addPreferredGap(LayoutStyle.RELATED)
			.add(runDetailsPanelLayout.createParallelGroup(GroupLayout.TRAILING)
			.add(forecastLengthLabel)
			.add(jSeparator5, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE))
			.addPreferredGap(LayoutStyle.RELATED)
			.add(defForecastLengthRadioButton)
			.addPreferredGap(LayoutStyle.RELATED)
			.add(runDetailsPanelLayout.createParallelGroup(GroupLayout.BASELINE)
			.add(forecastLengthComboBox,
			GroupLayout.PREFERRED_SIZE,
			GroupLayout.DEFAULT_SIZE,
			GroupLayout.PREFERRED_SIZE)
			.add(forecastLengthMultiplierTextField,
			GroupLayout.PREFERRED_SIZE,
			GroupLayout.DEFAULT_SIZE,
			GroupLayout.PREFERRED_SIZE)
			.add(userdefinedForecastLengthRadioButton))
			.addPreferredGap(LayoutStyle.RELATED)
			.add(runDetailsPanelLayout.createParallelGroup(GroupLayout.LEADING)
			.add(timeChooser, GroupLayout.PREFERRED_SIZE,
			GroupLayout.DEFAULT_SIZE,
			GroupLayout.PREFERRED_SIZE)
			.add(calendarRadioButton, GroupLayout.PREFERRED_SIZE, 17, GroupLayout.PREFERRED_SIZE))
			.addContainerGap())
		);

		// Gives the unit combo box and the multiplier field the same height so their row lines up.
		runDetailsPanelLayout.linkSize(new Component[] {forecastLengthComboBox, forecastLengthMultiplierTextField}, GroupLayout.VERTICAL);

		buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));

		GroupLayout runPanelLayout = new GroupLayout(runPanel);
		runPanel.setLayout(runPanelLayout);
		runPanelLayout.setHorizontalGroup(
			runPanelLayout.createParallelGroup(GroupLayout.LEADING)
			.add(0, 524, Short.MAX_VALUE)
			.add(runPanelLayout.createParallelGroup(GroupLayout.LEADING)
			.add(runPanelLayout.createSequentialGroup()
			.addContainerGap()
			.add(runPanelLayout.createParallelGroup(GroupLayout.TRAILING)
			.add(runDetailsPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
			.add(buttonPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
			.addContainerGap()))
		);
		runPanelLayout.setVerticalGroup(
			runPanelLayout.createParallelGroup(GroupLayout.LEADING)
			.add(0, 361, Short.MAX_VALUE)
			.add(runPanelLayout.createParallelGroup(GroupLayout.LEADING)
			.add(GroupLayout.TRAILING, runPanelLayout.createSequentialGroup()
			.addContainerGap()
			.add(runDetailsPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
			.addPreferredGap(LayoutStyle.UNRELATED)
			.add(buttonPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
			.addContainerGap()))
		);

		// The Run tab holds the details panel with the button panel aligned to its right edge
		// underneath.
		runTabbedPane.addTab("Run", runPanel);

		// Temporary layout for the summary panel; the constructor installs the real layout once
		// the tables exist.
		GroupLayout summaryPanelLayout = new GroupLayout(summaryPanel);
		summaryPanel.setLayout(summaryPanelLayout);
		summaryPanelLayout.setHorizontalGroup(
			summaryPanelLayout.createParallelGroup(GroupLayout.LEADING)
			.add(0, 480, Short.MAX_VALUE)
		);
		summaryPanelLayout.setVerticalGroup(
			summaryPanelLayout.createParallelGroup(GroupLayout.LEADING)
			.add(0, 500, Short.MAX_VALUE)
		);

		runTabbedPane.addTab("Summary", new JScrollPane(summaryPanel));

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
			layout.createParallelGroup(GroupLayout.LEADING)
			.add(runTabbedPane, GroupLayout.DEFAULT_SIZE, 400, Short.MAX_VALUE)
		);
		layout.setVerticalGroup(
			layout.createParallelGroup(GroupLayout.LEADING)
			.add(runTabbedPane)
		);


		// The size is computed before the buttons and the summary tables are added to their
		// panels.
		pack();

		// The Run, Cancel and help buttons are placed in the right-aligned flow panel.
		buttonPanel.add(createButtonPanel());

		this.scenarioEditorDialog = scenarioEditorDialog;
		this.scenarioInfo = scenarioInfo;
		// scenarioInfo must be non-null, because it is dereferenced here.
		whatIfScenarioDataSet = scenarioInfo.getWhatIfScenarioDataSet();


		setLocationRelativeTo(scenarioEditorDialog.getView());
		scenarioNameValueLabel.setText(whatIfScenarioDataSet.getName());

		EditorColdStateComplexType[] coldStateArray = null;

		TemplateInfo templateInfo = scenarioInfo.getTemplateInfo();
		// Cold states exist only on workflow-specific templates; any other template leaves
		// coldStateArray null and workflowTemplate null.
		if (!(templateInfo instanceof WorkflowSpecificScenarioTemplateInfo))
		{
			log.warn("RunDialog should only be opened for workflow-specific scenario templates");
			workflowTemplate = null;
		}
		else
		{
			workflowTemplate = (WorkflowSpecificScenarioTemplateInfo) templateInfo;
			ScenarioWorkflowComplexType scenarioWorkflow = workflowTemplate.getScenarioWorkflow();
			workflowIdLabel.setText(scenarioWorkflow.getWorkflowId());
			coldStateArray = scenarioWorkflow.getColdStates();
		}

		// Index 0 holds the "make selection" prompt, so combo index i maps to coldStateArray[i -
		// 1], which initialStateComboBoxActionPerformed relies on. Example: cold states A and B
		// give the items [prompt, A, B], and choosing B (index 2) picks coldStateArray[1].
		if (coldStateArray != null)
		{
			String[] selectText =
				new String[] {ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.MakeSelection")};

			String[] stateValues;
			stateValues = new String[coldStateArray.length + 1];
			stateValues[0] = ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.MakeSelection");
			for(int i = 0; i < coldStateArray.length; i++)
			{
				stateValues[i + 1] = coldStateArray[i].getColdState().getGroupId();
			}
			initialStateComboBox.setModel(new DefaultComboBoxModel(stateValues));

			// The forecast-length controls stay disabled until a real cold state is chosen.
			enableRadioButtons(false);
		}
		else
		{
			// Without cold states the combo box shows one disabled notice, and the radio buttons
			// keep their enabled state.
			String[] noColdStatesItem = new String[] {
				ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.NoColdStates")};
			initialStateComboBox.setModel(new DefaultComboBoxModel(noColdStatesItem));
			initialStateComboBox.setEnabled(false);
		}

		// Fills the unit combo box from TIME_UNIT_MAP and preselects days.
		displayTimeUnits(forecastLengthComboBox, DAY);

		// setup the summary panel
		summaryPanel.setLayout(new BoxLayout(summaryPanel, BoxLayout.PAGE_AXIS));
		List<JLabel> headings = new ArrayList<JLabel>();
		List<JTable> tables = new ArrayList<JTable>();

		// Stays Location.NONE unless a location or area selection intervention provides one; when
		// there are several, the last one processed decides.
		Locations locationSelection = Location.NONE;

		if (scenarioInfo != null)
		{
			ScenarioEditorModel scenarioEditorModel = scenarioEditorDialog.getScenarioEditorModel();
			WhatIfScenarioDataSet whatIfScenarioDataSet = scenarioInfo.getWhatIfScenarioDataSet();

			// Each supported child intervention adds one heading and one table; the two lists stay
			// parallel by index for the layout below.
			List<InterventionInfo> interventionInfoList = scenarioEditorModel.createScenarioChildrenList(scenarioInfo);

			for(InterventionInfo interventionInfo: interventionInfoList)
			{
				if (interventionInfo instanceof LocationParameterSpecificationInfo)
				{
					// The raw cast is needed because createLocationList returns a list whose
					// element type depends on the intervention.
					List<ExtendedLocationInfo> extendedLocationInfos = (List) ScenarioEditorModel.createLocationList(interventionInfo);
					JTable table = getExtendedLocationsTable(extendedLocationInfos, (LocationParameterSpecificationInfo) interventionInfo);
					JLabel heading = new JLabel(interventionInfo.toString());
					heading.setBackground(TITLECOLOR);
					heading.setFont(TITLEFONT);
					headings.add(heading);
					tables.add(table);
				}
				else if (interventionInfo instanceof VariableTransformationInfo)
				{
					List<TransformationLocationInfo> transformationLocationInfos = (List) ScenarioEditorModel.createLocationList(interventionInfo);
					JTable table = getTransformationsTable(transformationLocationInfos);
					JLabel heading = new JLabel(interventionInfo.toString());
					heading.setBackground(TITLECOLOR);
					heading.setFont(TITLEFONT);
					heading.setHorizontalAlignment(JLabel.CENTER);
					headings.add(heading);
					tables.add(table);
				}
				else if (interventionInfo instanceof ConfigFileSelectionInfo)
				{
					// The config-file table lists the data set's module files rather than data
					// taken from the intervention itself.
					ArrayList<WhatIfScenarioModuleFile> moduleDataSetList = whatIfScenarioDataSet.getModuleDataSetList();
					JTable table = getConfigFilesTable(moduleDataSetList);
					JLabel heading = new JLabel(interventionInfo.toString());
					heading.setBackground(TITLECOLOR);
					heading.setFont(TITLEFONT);
					heading.setHorizontalAlignment(JLabel.CENTER);
					headings.add(heading);
					tables.add(table);
				}
				else if (interventionInfo instanceof LocationSelectionInfo)
				{
					// Location.NONE is a sentinel compared by identity, and it means that nothing
					// is selected.
					locationSelection = whatIfScenarioDataSet.getLocationSelection();
					if (locationSelection == Location.NONE)
						continue;
					Locations selectableLocations = ((LocationSelectionInfo) interventionInfo).getSelectableLocations();
					//select only the intersection of selectable and selected locations.
					if (selectableLocations.retainAll(locationSelection).isEmpty())
						continue;
					JTable table = getLocationSelectionTable("Location selection", selectableLocations, locationSelection);
					JLabel heading = new JLabel(interventionInfo.toString());
					heading.setBackground(TITLECOLOR);
					heading.setFont(TITLEFONT);
					heading.setHorizontalAlignment(JLabel.CENTER);
					headings.add(heading);
					tables.add(table);
				}
				else if (interventionInfo instanceof AreaSelectionInfo)
				{
					AreaSelectionInfo areaSelectionInfo = (AreaSelectionInfo) interventionInfo;
					byte[] areaSelectionBytes = this.whatIfScenarioDataSet.getAreaSelectionBytes();
					// The byte-count table appears only when area bytes exist and the import
					// button is not hidden; the location part below runs either way.
					if (areaSelectionBytes != null && !areaSelectionInfo.hideImportButton())
					{
						JTable table = getAreaSelectionTable(areaSelectionBytes);
						JLabel heading = new JLabel(interventionInfo.toString());
						heading.setBackground(TITLECOLOR);
						heading.setFont(TITLEFONT);
						heading.setHorizontalAlignment(JLabel.CENTER);
						headings.add(heading);
						tables.add(table);
					}

					locationSelection = whatIfScenarioDataSet.getLocationSelection();
					if (locationSelection == Location.NONE)
						continue;
					Locations selectableLocations = ((AreaSelectionInfo) interventionInfo).getSelectableLocations();
					//select only the intersection of selectable and selected locations.
					if (selectableLocations.retainAll(locationSelection).isEmpty())
						continue;
					JTable table = getLocationSelectionTable("Polygon selection", selectableLocations, locationSelection);
					JLabel heading = new JLabel(interventionInfo.toString());
					heading.setBackground(TITLECOLOR);
					heading.setFont(TITLEFONT);
					heading.setHorizontalAlignment(JLabel.CENTER);
					headings.add(heading);
					tables.add(table);
				}
				else
				{
					// Interventions of any other type are logged and get no summary table.
					log.warn("Unexpected type for scenarioEditor : " + interventionInfo.getClass());
				}
			}
		}

		// Collects the ids of the chosen locations and drops NONE entries. Example: a selection of
		// [L1, NONE, L2] yields {"L1", "L2"}.
		List<String> locationIds = new ArrayList<String>();
		if (locationSelection != Location.NONE)
		{
			for(int i = 0, stopLength = locationSelection.size(); i < stopLength; i++)
			{
				Location location = locationSelection.get(i);
				if (location == Location.NONE)
					continue;
				locationIds.add(location.getId());
			}
		}
		selectedLocationIds = locationIds.toArray(new String[locationIds.size()]);

		GroupLayout summaryLayout = new GroupLayout(summaryPanel);
		summaryPanel.setLayout(summaryLayout);

		// The tables are not inside scroll panes, so each table header is added to the layout as a
		// component of its own. Horizontally, every heading, header and table shares one
		// left-aligned column.
		GroupLayout.ParallelGroup pG = summaryLayout.createParallelGroup(GroupLayout.LEADING);
		for(int i = 0; i < headings.size(); i++)
		{
			JTable table = tables.get(i);
			pG.add(table.getTableHeader());
			pG.add(table);
			pG.add(headings.get(i));
		}
		summaryLayout.setHorizontalGroup(summaryLayout.createParallelGroup(GroupLayout.LEADING)
			.add(summaryLayout.createSequentialGroup()
			.addContainerGap()
			.add(pG)
			.addContainerGap(10, Short.MAX_VALUE))
		);

		// Vertically each block runs heading, small gap, header, table, then a larger gap before
		// the next block.
		GroupLayout.SequentialGroup sG = summaryLayout.createSequentialGroup();
		sG.addContainerGap();
		for(int i = 0; i < headings.size(); i++)
		{
			sG.add(headings.get(i));
			sG.addPreferredGap(LayoutStyle.RELATED);
			JTable table = tables.get(i);
			sG.add(table.getTableHeader());
			sG.add(table);
			sG.addPreferredGap(LayoutStyle.UNRELATED);
		}
		sG.addContainerGap(10, Short.MAX_VALUE);

		summaryLayout.setVerticalGroup(summaryLayout.createParallelGroup(GroupLayout.LEADING)
			.add(sG)
		);
	}

	@SuppressWarnings("SimplifiableIfStatement")
	private void enableRadioButtons(final boolean enabled)
	{
		userdefinedForecastLengthRadioButton.setEnabled(enabled);
		defForecastLengthRadioButton.setEnabled(enabled);
		calendarRadioButton.setEnabled(enabled);
		timeChooser.setEnabled(enabled && calendarRadioButton.isSelected());
		boolean userdefinedSelected = userdefinedForecastLengthRadioButton.isSelected();
		forecastLengthComboBox.setEnabled(enabled && userdefinedSelected);
		forecastLengthMultiplierTextField.setEnabled(enabled && userdefinedSelected);
	}

	/**
	 * Sets the chooser to a base time plus the state's initial display forecast length. The base
	 * is the state's time0 when set, otherwise the editor's display time. Example: a display time
	 * of midnight and a length of 2 days put the chooser 2 days after midnight. If the length
	 * cannot be read, it stays 0 and the chooser shows the base itself.
	 */
	private void setDateOfCalendarControl(final EditorColdStateComplexType editorColdState)
	{
		TimeSpanComplexType timeSpanType = editorColdState.getInitialDisplayForecastLength();

		// Finds the forecastlength and use this from the displaytime
		long forecastLength = 0;
		try
		{
			forecastLength = createTimeSpanFromCastor(timeSpanType, ConfigFile.NONE);
		}
		catch(Exception e)
		{
			log.error("Config.Error: " + e.getMessage());
		}
		long time0;
		if (editorColdState.getTime0() != null)
		{
			Date date2 = new Date(editorColdState.getTime0().getTime());
			System.out.println("Date is " + date2);
			time0 = forecastLength + editorColdState.getTime0().getTime();
		}
		else
			time0 = forecastLength + scenarioEditorDialog.getDisplayTime();

		Date date = new Date(time0);
		timeChooser.setDate(date);
	}


	/**
	 * Expresses millis in the unit of the given time span, truncated by integer division. Example:
	 * 36 hours in a DAY span give 1 followed by the unit's name.
	 */
	private static String convertTimeToMessageText(long millis, TimeSpanComplexType timeSpanComplexType)
	{
		TimeUnit unit = TimeUnit.get(timeSpanComplexType.getUnit());
		long l = millis / unit.getMillis();
		return l + " " + unit.getName();

	}

	/**
	 * Run disposes the dialog only after sendForecast succeeds; on failure the dialog stays open,
	 * and any error dialog has already been shown. Cancel disposes it without dispatching.
	 */
	private JPanel createButtonPanel()
	{
		JButtonPanel buttonPanel = new JButtonPanel(getRootPane());
		buttonPanel.addButton(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				if (sendForecast())
				{
					JOptionPane.showMessageDialog(RunDialog.this,
						ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.run.ok.message"),
						ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.run.title"),
						JOptionPane.INFORMATION_MESSAGE);
					dispose();
				}
			}
		}, ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.Run"));
		buttonPanel.addButton(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				dispose();
			}
		}, ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.Cancel"));
		buttonPanel.addHelpButton(FewsGuiUtil.createHelpTopicListener(this, 29, "Run Dialog"));
		return buttonPanel;
	}

	/**
	 * Keeps the unit combo box and the multiplier field enabled exactly while the user-defined
	 * option is selected.
	 */
	private void userdefinedForecastLengthRadioButtonStateChanged()
	{
		boolean userdefinedSelected = userdefinedForecastLengthRadioButton.isSelected();
		forecastLengthComboBox.setEnabled(userdefinedSelected);
		forecastLengthMultiplierTextField.setEnabled(userdefinedSelected);
	}

	private void defForecastLengthRadioButtonActionPerformed(final ActionEvent evt)
	{
		// This should do nothing User presses radiobutton to unchecked radiobutton
	}

	/**
	 * The date chooser is editable only while the calendar option is selected.
	 */
	private void calendarRadioButtonStateChanged()
	{
		boolean calendarSelected = calendarRadioButton.isSelected();
		timeChooser.setEnabled(calendarSelected);
	}

	/**
	 * Clears the description first, so choosing the prompt entry leaves it empty.
	 */
	private void initialStateComboBoxActionPerformed()
	{
		initialStateTextArea.setText("");
		int selectedIndex = initialStateComboBox.getSelectedIndex();
		// Index 0 is the prompt, so the length controls are disabled and editorColdState keeps its
		// previous value.
		if (selectedIndex == 0)
		{
			enableRadioButtons(false);
		}
		else
		{
			enableRadioButtons(true);

			EditorColdStateComplexType[] editorColdStates = null;
			ScenarioWorkflowComplexType scenarioWorkflow =
				((WorkflowSpecificScenarioTemplateInfo) scenarioInfo.getTemplateInfo()).getScenarioWorkflow();
			if (scenarioWorkflow != null)
				editorColdStates = scenarioWorkflow.getColdStates();
			// Index minus one skips the prompt entry; see the mapping set up in the constructor.
			editorColdState = editorColdStates[selectedIndex - 1];

			// Seeds the calendar before the description and length fields are filled.
			setDateOfCalendarControl(editorColdState);

			initialStateTextArea.setText(editorColdState.getColdStateTextDisplay().getDescription());
			initialStateTextArea.setCaretPosition(0);

			TimeSpanComplexType timeSpanComplexType = editorColdState.getInitialDisplayForecastLength();

			// When the state defines an initial display length, its multiplier and unit become the
			// user-defined defaults. A multiplier that does not parse as an integer becomes 0, and
			// a divider other than "1" is only logged and otherwise ignored.
			if (timeSpanComplexType != null)
			{
				// Divider is NOT supported
				if (!TextUtils.equals(timeSpanComplexType.getDivider(), "1"))
					log.warn("Divider attribute not supported for " + "initialDisplayForecastLength in editorColdState " +
							 "with groupId: " + editorColdState.getColdState().getGroupId());

				Integer multiplier = TextUtils.tryParseInteger(timeSpanComplexType.getMultiplier(), 0);
				forecastLengthMultiplierTextField.setValue(multiplier);

				timeSpanComplexType.getUnit();
				TimeUnit timeUnit = TimeUnit.get(timeSpanComplexType.getUnit());
				// Looking the unit up in TIME_UNIT_MAP gives the same wrapper instance that the
				// combo box model holds.
				forecastLengthComboBox.setSelectedItem(TIME_UNIT_MAP.get(timeUnit));
			}
		}
	}

	/**
	 * Returns true only when the task properties were built and the dispatch did not fail.
	 */
	private boolean sendForecast()
	{
		boolean success = false;
		ColdStateComplexType coldStateComplexType = null;
		EditorColdStateComplexType editorColdStateComplexType = null;

		int selectedIndex = initialStateComboBox.getSelectedIndex();
		// The cold state is looked up by group id, ignoring case, among the editor's currently
		// selected scenario workflow rather than the template. editorColdStateComplexType ends as
		// the entry examined last in the loop, which is the matching one when the loop breaks.
		if (selectedIndex != 0)
		{
			String coldState = (String) initialStateComboBox.getSelectedItem();

			EditorColdStateComplexType[] editorColdStates = null;
			ScenarioWorkflowComplexType scenarioWorkflow = null;
			// See if the coldstate can be found
			if (scenarioEditorDialog.getSelectedScenarioWorkflow() != null)
			{
				editorColdStates = scenarioEditorDialog.getSelectedScenarioWorkflow().getColdStates();

				if (editorColdStates != null)
				{
					for(int i = 0; i < editorColdStates.length; i++)
					{
						editorColdStateComplexType = editorColdStates[i];
						ColdStateComplexType coldStateLoop = editorColdStateComplexType.getColdState();

						if (coldStateLoop.getGroupId().equalsIgnoreCase(coldState))
						{
							coldStateComplexType = coldStateLoop;
							break;
						}
					}
				}
			}
		}

		long time0;
		// Time zero comes from that cold state's time0, else from the workflow's default time0,
		// else from the system time.
		if (editorColdStateComplexType != null && editorColdStateComplexType.getTime0() != null)
		{
			time0 = editorColdStateComplexType.getTime0().getTime();
		}
		else if (scenarioEditorDialog.getSelectedScenarioWorkflow() != null &&
				 scenarioEditorDialog.getSelectedScenarioWorkflow().getDefaultTime0() != null)
		{
			time0 = scenarioEditorDialog.getSelectedScenarioWorkflow().getDefaultTime0().getTime();
		}
		else
			time0 = scenarioEditorDialog.getEnvironment().getSystemTime();

		TimeStep displayTimeStep = scenarioEditorDialog.getEnvironment().getSimpleEquidistantTimeStep();
		// A time zero that is not on the display time step is replaced by the step time that
		// previousTime returns for it.
		if (!displayTimeStep.isValidTime(time0))
		{
			time0 = displayTimeStep.previousTime(time0);
		}

		// Null here means no workflow was selected, validation failed or the state selection could
		// not be built.
		TaskProperties taskProperties = createTaskProperties(true, time0, coldStateComplexType);
		if (taskProperties != null)
		{
			success = dispatchTask(taskProperties, time0);
		}

		return success;
	}

	/**
	 * Returns null when no scenario workflow is selected or when any check fails. An unknown
	 * workflow id throws IllegalArgumentException, which sendForecast does not catch.
	 */
	private TaskProperties createTaskProperties(final boolean isSingleTask,
		final long timeZero,
		final ColdStateComplexType coldStateComplexType)
	{
		boolean success = false;
		TaskProperties taskProperties = null;

		if (scenarioEditorDialog.getSelectedScenarioWorkflow() != null)
		{

			RegionConfig regionConfig = scenarioEditorDialog.getEnvironment().getRegionConfig();
			String selectedWorkflowId = scenarioEditorDialog.getSelectedScenarioWorkflow().getWorkflowId();
			WorkflowDescriptor workflowDescriptor = regionConfig.getWorkflowDescriptors().get(selectedWorkflowId);

			if (workflowDescriptor == null)
				throw new IllegalArgumentException("Unknown workflow id " + selectedWorkflowId);

			// The scenario's descriptor is matched by the data set's user-defined id, ignoring
			// case.
			taskProperties = new TaskProperties(workflowDescriptor,
				scenarioEditorDialog.getDescriptors().getByUserDefinedIdIgnoreCase(whatIfScenarioDataSet.getUserDefinedId()));
			taskProperties.setForecastPriority(ForecastPriority.NORMAL);
			taskProperties.setLocationSelection(selectedLocationIds);
			taskProperties.setAreaSelectionBytes(whatIfScenarioDataSet.getAreaSelectionBytes());

			// The user-defined length is the chosen unit's millis times the multiplier; with the
			// default option no length is set here.
			if (userdefinedForecastLengthRadioButton.isSelected())
			{
				TimeUnitWrapper timeUnitWrapper = (TimeUnitWrapper) forecastLengthComboBox.getSelectedItem();
				long multiplicatior = forecastLengthMultiplierTextField.getLongNumber();
				long forecastLength = createSpanFromUnitAndMultiplier(timeUnitWrapper, multiplicatior);
				taskProperties.setForecastLength(forecastLength);

				if (log.isDebugEnabled())
				{
					log.debug("Using user-defined forecast length of " + forecastLength + " milliseconds");
				}
			}

			// The calendar length is the chosen date minus the same base that
			// setDateOfCalendarControl added to. Example: with time0 at midnight and a chosen date
			// 3 days later, the length is 3 days.
			if (calendarRadioButton.isSelected() && timeChooser.getDate() != null)
			{
				// Add the correct forecastLength
				long dateInMillis = timeChooser.getDate().getTime();
				long forecastLength;
				if (editorColdState != null && editorColdState.getTime0() != null)
				{
					forecastLength = dateInMillis - editorColdState.getTime0().getTime();
				}
				else
				{
					forecastLength = dateInMillis - scenarioEditorDialog.getDisplayTime();
				}
				taskProperties.setForecastLength(forecastLength);
			}

			// The minimal length is enforced only for a user-defined or calendar length and only
			// when the chosen state defines one. Example: a minimum of 2 days rejects 1 day with
			// an error dialog. If the minimum cannot be read it becomes 0, so nothing is rejected.
			if (!defForecastLengthRadioButton.isSelected() && editorColdState != null && editorColdState.getMinimalForecastLength() != null)
			{
				long minimalForecastLengthInMillis;
				try
				{
					minimalForecastLengthInMillis = createTimeSpanFromCastor(editorColdState.getMinimalForecastLength(),
						ConfigFile.NONE);
				}
				catch(Exception e)
				{
					log.error("Config.Error: " + e.getMessage());
					minimalForecastLengthInMillis = 0;
				}
				if (taskProperties.getForecastLength() < minimalForecastLengthInMillis)
				{
					String minimalText = convertTimeToMessageText(minimalForecastLengthInMillis,
						editorColdState.getMinimalForecastLength());
					String ForecastText = convertTimeToMessageText(taskProperties.getForecastLength(),
						editorColdState.getMinimalForecastLength());
					String reason = TextUtils.format(
						ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.invalidForecastLength"),
						ForecastText,
						minimalText);

					JOptionPane.showMessageDialog(this, reason, "", JOptionPane.ERROR_MESSAGE);
					return null;
				}
			}

			taskProperties.setDescription(textFieldDescription.getText());

			success = true;

			// sendForecast always passes true, so the task is always a single task at timeZero.
			if (isSingleTask)
				taskProperties.setTaskType(new SingleTask(new Date(timeZero)));
			else
				success = false;


			if (success)
			{
				// A cold state that fails to convert to a state selection is logged and turns the
				// whole result into null.
				if (coldStateComplexType != null)
				{
					try
					{
						taskProperties.setStateSelection(DataStoreCastorUtils.createColdStateSelectionFromCastor(
							coldStateComplexType, nl.ixvodex.fews.system.data.config.files.ConfigFile.NONE));
					}
					catch(Exception e)
					{
						log.error(e);
						success = false;
					}
				}
			}

			if (!success)
				taskProperties = null;
		}
		return taskProperties;
	}

	/**
	 * A multiplier of 0 or a missing unit gives 0; otherwise the result is the unit's millis times
	 * the multiplier. Example: HOUR with 6 gives six times the millis of one hour.
	 */
	private static long createSpanFromUnitAndMultiplier(TimeUnitWrapper timeUnit, long multiplicator)
	{
		long foreCastLength;
		if (multiplicator == 0)
		{
			return 0;
		}
		else
		{
			if (timeUnit == null)
				return 0;
			assert multiplicator >= 1;
			TimeUnit unit = timeUnit.getTimeUnit();
			foreCastLength = unit.getMillis() * multiplicator;
		}
		return foreCastLength;
	}

	/**
	 * Returns false when the environment does not finish initializing or when the dispatcher
	 * throws TaskDispatcherException. Other exceptions propagate to the caller.
	 */
	@SuppressWarnings("SimplifiableIfStatement")
	private boolean dispatchTask(final TaskProperties taskProperties, final long timeZeroInMillis)
	{
		if (!FewsUtils.waitForInitializationWithProgressBar(scenarioEditorDialog.getEnvironment(), this, true, true))
			return false;

		boolean success = true;

		DateFormat dateFormat = scenarioEditorDialog.getEnvironment().getDateFormat();
		// Formats time zero, as resolved by the task properties, followed by the workflow id.
		String time0 = dateFormat.format(new Date(taskProperties.getTime0(timeZeroInMillis))) + " " +
					   taskProperties.getWorkflowId();
		String taskId = "";
		String[] arrayString = {time0, taskId};
		log.info("ManualForecast.Started: " + getLanguage().getString("ManualForecastEventType.Started"));
		try
		{
			TaskDescriptor task = scenarioEditorDialog.getEnvironment().getTaskDispatcher().dispatch(taskProperties, null,
				scenarioEditorDialog.getEnvironment().getRegionConfig());
			// A non-null task is recorded in the audit log under a code that ends with its
			// workflow id; a null task is still reported as success.
			if (task != null)
			{
				String message = "Added Scheduled Task with task id: '" + task.getId() + "'";
				String code = "SYSLOG.OC.AddScheduledTask." + task.getWorkflowId();
				AuditLoggingUtils.logAuditMessage(this.scenarioEditorDialog.getEnvironment(),
					code,
					getEventCodeLogMessage(message));
			}
		}
		catch(TaskDispatcherException e1)
		{
			success = false;
			// Shows the dispatcher's message to the user and logs the failure together with the
			// exception.
			JOptionPane.showMessageDialog(this, MESSAGES.getString("ManualForecastDialog.9") +
												ExceptionUtils.getMessage(e1),
				MESSAGES.getString("ManualForecastDialog.ManualForecast"),
				JOptionPane.ERROR_MESSAGE);
			log.error("ManualForecast.Failed: {}", ManualForecastDialog.getLanguage().getString("ManualForecastEventType.Failed"), e1);
		}

		return success;
	}


	/**
	 * The selected item must be the map's own wrapper instance so that the combo box finds it in
	 * the new model.
	 */
	private static void displayTimeUnits(JComboBox comboBox, TimeUnit timeUnit)
	{
		comboBox.setModel(new DefaultComboBoxModel(TIME_UNIT_MAP.values().toArray()));
		comboBox.setSelectedItem(TIME_UNIT_MAP.get(timeUnit));
	}

	/**
	 * Builds one row per transformed location. For profile transformations the second column shows
	 * the localized "Profile" text instead of a formula.
	 */
	private static JTable getTransformationsTable(List<TransformationLocationInfo> transformationLocations)
	{
		String[] colHeads = new String[] {
			ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.titles.Location"),
			ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.titles.Transformation")};
		String[][] data = new String[transformationLocations.size()][2];
		int row = 0;
		String profileText = ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.titles.Profile");
		for(TransformationLocationInfo transformationLocation : transformationLocations)
		{
			data[row][0] = transformationLocation.toString();
			AddedLocation addedLocation = transformationLocation.getAddedLocation();
			if (addedLocation.getType() == ScenarioEditorModel.TransformationType.PROFILE)
				data[row][1] = profileText;
			else
				data[row][1] = addedLocation.getFormula();
			row++;
		}
		JTable table = new JTable(new NonEditableTableModel(data, colHeads));
		table.setRowSelectionAllowed(false);
		return table;
	}


	/**
	 * Builds one column per configured parameter, headed by its name. Each cell is looked up by
	 * parameter id in the location's values and shows "N/A" when absent. Example: parameters p1
	 * and p2 with only p1 set give the row [value, "N/A"].
	 */
	private static JTable getExtendedLocationsTable(List<ExtendedLocationInfo> extendedLocations,
		LocationParameterSpecificationInfo parameterInfo)
	{
		ModuleParameterComplexType[] parameters =
			parameterInfo.getExtendedLocation().getLocationParameters().getParam();
		int col = 0;
		String[] colHeads = new String[parameters.length];
		for(ModuleParameterComplexType parameter : parameters)
			colHeads[col++] = parameter.getName();
		String[][] data = new String[extendedLocations.size()][parameters.length];
		int row = 0;
		for(ExtendedLocationInfo extendedLocation : extendedLocations)
		{
			col = 0;
			Map<String, PiParameter> valueMap = extendedLocation.getAddedLocation().getPiParameterMap();
			for(ModuleParameterComplexType parameter : parameters)
			{
				PiParameter parameterTypeValue = valueMap.get(parameter.getId());
				data[row][col] = parameterTypeValue == null ? "N/A" : parameterTypeValue.getStringValue();
				col++;
			}
			row++;
		}
		JTable table = new JTable(new NonEditableTableModel(data, colHeads));
		table.setRowSelectionAllowed(false);
		return table;
	}

	/**
	 * Builds one row per module file, showing the file followed by its version in parentheses.
	 */
	private static JTable getConfigFilesTable(ArrayList<WhatIfScenarioModuleFile> moduleDataSetList)
	{
		String[] colHeads = new String[] {
			ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.run.summary.configFilesHeading")};
		String[][] data = new String[moduleDataSetList.size()][1];
		for(int i = 0; i < moduleDataSetList.size(); i++)
		{
			WhatIfScenarioModuleFile moduleDataSet = moduleDataSetList.get(i);
			data[i][0] = moduleDataSet.getModuleFile() + " (" +
						 moduleDataSet.getModuleVersion() + " )";
		}
		JTable table = new JTable(new NonEditableTableModel(data, colHeads));
		table.setRowSelectionAllowed(false);
		return table;
	}

	/**
	 * Builds one row per location name in the intersection of the selected and selectable
	 * locations. The column title is the string given by the caller.
	 */
	private static JTable getLocationSelectionTable(String tableName, Locations selectableLocations,
		Locations selectedLocations)
	{
		String[] colHeads = {tableName};
		//Reduce the selected locations to the selectable locations
		selectedLocations = selectedLocations.retainAll(selectableLocations);
		String[][] data = new String[selectedLocations.size()][1];
		for(int i = 0, stopLength = selectedLocations.size(); i < stopLength; i++)
		{
			data[i][0] = selectedLocations.get(i).getName();
		}
		JTable table = new JTable(new NonEditableTableModel(data, colHeads));
		table.setRowSelectionAllowed(false);
		return table;
	}

	/**
	 * Builds a single cell holding the number of area-selection bytes rather than their content.
	 */
	private static JTable getAreaSelectionTable(byte[] areaSelectionBytes)
	{
		String[] colHeads = {"bytes"};
		int length = areaSelectionBytes.length;
		String[][] data = new String[][] {{String.valueOf(length)}};
		JTable table = new JTable(new NonEditableTableModel(data, colHeads));
		table.setRowSelectionAllowed(false);
		return table;
	}
}
