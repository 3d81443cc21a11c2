/*
 * Shows the area id, area name, start and end dates, status and description of one selected flood
 * period in a fixed-position form, and lets the user edit and save them. setSelectedFloodPeriods
 * fills the form when exactly one period is selected and hides it otherwise. setEditMode only sets
 * a flag; updateDisplay then applies it to the editable controls and to the host display's save
 * and edit buttons. saveFloodPeriod compares the fields with the selected period, checks the date
 * order and writes changes through the data store's flood period editor. stopEditing asks whether
 * to save pending edits before a new selection replaces the shown one.
 */
package nl.ixvodex.fews.gui.plugin.verificationanalysis.floodperiod;

import com.toedter.calendar.JDateChooser;

import java.awt.BorderLayout;
import java.awt.Rectangle;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.plugin.consumers.StopEditingConsumer;
import nl.ixvodex.fews.gui.plugin.timeseries.SpinnerTimeStepDateModel;
import nl.ixvodex.fews.gui.plugin.verificationanalysis.FloodPeriodSelection;
import nl.ixvodex.fews.gui.plugin.verificationanalysis.VerificationAnalysisDisplay;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.runs.FloodPeriod;
import nl.ixvodex.fews.util.FewsSpinnerDateEditor;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;

/**
 * Display used to view the details of a selected flood period.
 * The user can edit an selection
 *
 */
public class FloodPeriodDetailsPanel extends JPanel implements FloodPeriodSelection, StopEditingConsumer {
	/**
	 * Keys are looked up in the messages bundle of the VerificationAnalysisDisplay package, not in
	 * this subpackage.
	 */
	private static final Messages MESSAGES = Messages.initLanguage(VerificationAnalysisDisplay.class.getPackage().getName(), "messages");
	
	private final FewsEnvironment environment;
	private final VerificationAnalysisDisplay verificationAnalysisDisplay;
	
	/**
	 * Outer container for the form; setSelectedFloodPeriods hides it unless exactly one period is
	 * selected.
	 */
	private JPanel floodPeriodDetailsPanel;
	private JTextField floodAreaIdTextField;
	private JTextField floodAreaNameTextField;
	private JTextField floodPeriodDescriptionTextField;
	/**
	 * These choosers are built around the spinner editors below, so picking a date in a chooser
	 * and typing in the spinner edit the same value; they are only visible in edit mode.
	 */
	private JDateChooser timeChooserfloodPeriodStartDateTimeChooser;
	private JDateChooser timeChooserfloodPeriodEndDateTimeChooser;
	private FewsSpinnerDateEditor floodPeriodStartDateTextField;
	private FewsSpinnerDateEditor floodPeriodEndDateTextField;
	private JComboBox floodPeriodStatusList;
	/**
	 * saveFloodPeriod clears this flag only when there is nothing to save or the save succeeded,
	 * so stopEditing reads a flag still set after saving as a failed save.
	 */
	private boolean editMode = false;
	/**
	 * Null when zero or several periods are selected; isFloodPeriodDirty then reports no changes.
	 */
	private FloodPeriod selectedFloodPeriod = null;

	public FloodPeriodDetailsPanel(FewsEnvironment environment, VerificationAnalysisDisplay verificationAnalysisDisplay) {
		this.environment = environment;
		this.verificationAnalysisDisplay = verificationAnalysisDisplay;

		this.setLayout(new BorderLayout());

		add(initFloodPeriodDetailsDisplay(), BorderLayout.CENTER);
		add(initButtonPanel(), BorderLayout.SOUTH);
	}
	
	/**
	 * Update display
	 */
	public void updateDisplay() {
		// The area id and name fields are never enabled here, so they stay read-only in both
		// modes.
		floodPeriodStartDateTextField.setEnabled(editMode);
		floodPeriodEndDateTextField.setEnabled(editMode);
		floodPeriodDescriptionTextField.setEnabled(editMode);
		floodPeriodStatusList.setEnabled(editMode);
		timeChooserfloodPeriodEndDateTimeChooser.setVisible(editMode);
		timeChooserfloodPeriodStartDateTimeChooser.setVisible(editMode);
		verificationAnalysisDisplay.getSaveFloodPeriodButton().setEnabled(editMode);
		verificationAnalysisDisplay.getEditFloodPeriodButton().setEnabled(!editMode);
	}
	
	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
	}

	/**
	 * Returns an empty panel for the south area; it holds no buttons, since the save and edit
	 * buttons belong to the host display.
	 */
	private static JPanel initButtonPanel() {
		return new JPanel(new BorderLayout());
	}

	private JPanel initFloodPeriodDetailsDisplay() {
		JPanel panel = new JPanel(new BorderLayout());

		JLabel floodAreaIdLabel = new JLabel();
		floodAreaIdTextField = new JTextField();
		JLabel floodAreaNameLabel = new JLabel();
		floodAreaNameTextField = new JTextField();
		JLabel floodPeriodDescriptionLabel = new JLabel();
		floodPeriodDescriptionTextField = new JTextField();

		JLabel floodPeriodStartDateLabel = new JLabel();
		// Both spinner models are given the same time step instance.
		SimpleEquidistantTimeStep timeStep = SimpleEquidistantTimeStep.getInstance(1000L);
		SpinnerTimeStepDateModel dateModelStart = new SpinnerTimeStepDateModel(timeStep);
		SpinnerTimeStepDateModel dateModelEnd = new SpinnerTimeStepDateModel(timeStep);
		floodPeriodStartDateTextField = new FewsSpinnerDateEditor(dateModelStart, environment.getDateFormat());
		// The cast throws ClassCastException if the environment's date format is not a
		// SimpleDateFormat, because the chooser needs its pattern string.
		timeChooserfloodPeriodStartDateTimeChooser = new JDateChooser(null, null,
				((SimpleDateFormat) environment.getDateFormat()).toPattern(), floodPeriodStartDateTextField);
		timeChooserfloodPeriodStartDateTimeChooser.setVisible(false);

		JLabel floodPeriodEndDateLabel = new JLabel();
		floodPeriodEndDateTextField = new FewsSpinnerDateEditor(dateModelEnd, environment.getDateFormat());
		timeChooserfloodPeriodEndDateTimeChooser = new JDateChooser(null, null,
				((SimpleDateFormat) environment.getDateFormat()).toPattern(), floodPeriodEndDateTextField);
		timeChooserfloodPeriodEndDateTimeChooser.setVisible(false);

		JLabel floodPeriodStatusLabel = new JLabel();
		floodPeriodStatusList = new JComboBox();
		floodPeriodStatusList.addItem(FloodPeriodStatus.Provisional);
		floodPeriodStatusList.addItem(FloodPeriodStatus.Approved);
		floodPeriodStatusList.addItem(FloodPeriodStatus.Abandoned);

		floodPeriodDetailsPanel = new JPanel(new BorderLayout());

		// With no layout manager, each component appears only where its setBounds rectangle puts
		// it.
		panel.setLayout(null);
		// Layout constants: labels sit at x 15 with width 100, fields at x 115 with width 200, and
		// date pickers at x 315 with width 20.
		int y = 20;
		int x = 15;
		int yDesign = 20;
		int xDesign = 100;
		int xDesignBox = 200;
		int xDesignList = 300;
		int ypositionGab = 20;
		int xdatePicker = 20;
		int ydatePicker = 20;
		// Start of the right-hand column: 15 + 100 + 300 = 415, so the status label is at 415 and
		// the status combo at 515.
		int xposListComponents = x + xDesign + xDesignList;

		int i = 0;
		// Rows are 40 apart: row 0 at 20, row 1 at 60, row 2 at 100, row 3 at 140.
		int ypositionGabBox = y + i * ypositionGab * 2;
		panel.add(floodAreaIdLabel);
		floodAreaIdLabel.setText(MESSAGES.getString("FloodPeriodDetailsPanel.FloodPeriodAreaIdLabel"));
		floodAreaIdLabel.setBounds(new Rectangle(x, ypositionGabBox, xDesign, yDesign));
		floodAreaIdLabel.setLabelFor(floodAreaIdTextField);
		panel.add(floodAreaIdLabel);
		floodAreaIdTextField.setEnabled(false);
		floodAreaIdTextField.setBounds(new Rectangle(x + xDesign, y, xDesignBox, yDesign));
		panel.add(floodAreaIdTextField);

		i++;
		ypositionGabBox = y + i * ypositionGab * 2;
		floodAreaNameLabel.setText(MESSAGES.getString("FloodPeriodDetailsPanel.FloodPeriodAreaNameLabel"));
		floodAreaNameLabel.setBounds(new Rectangle(x, ypositionGabBox, xDesign, yDesign));
		floodAreaNameLabel.setLabelFor(floodAreaNameTextField);
		panel.add(floodAreaNameLabel);
		floodAreaNameTextField.setEnabled(false);
		floodAreaNameTextField.setBounds(new Rectangle(x + xDesign, ypositionGabBox, xDesignBox, yDesign));
		panel.add(floodAreaNameTextField);

		i++;
		ypositionGabBox = y + i * ypositionGab * 2;
		panel.add(floodPeriodStartDateLabel);
		floodPeriodStartDateLabel.setText(MESSAGES.getString("FloodPeriodDetailsPanel.FloodPeriodStartDateLabel"));
		floodPeriodStartDateLabel.setBounds(new Rectangle(x, ypositionGabBox, xDesign, yDesign));
		panel.add(floodPeriodStartDateTextField);
		// Date fields start disabled; updateDisplay enables them in edit mode.
		floodPeriodStartDateTextField.setEnabled(false);
		floodPeriodStartDateTextField.setBounds(new Rectangle(x + xDesign, ypositionGabBox, xDesignBox, yDesign));
		panel.add(floodPeriodStartDateTextField);

		timeChooserfloodPeriodStartDateTimeChooser.setBounds(new Rectangle (x + xDesign + xDesignBox, ypositionGabBox, xdatePicker, ydatePicker));
		panel.add(timeChooserfloodPeriodStartDateTimeChooser);

		i++;
		ypositionGabBox = y + i * ypositionGab * 2;
		panel.add(floodPeriodEndDateLabel);
		floodPeriodEndDateLabel.setText(MESSAGES.getString("FloodPeriodDetailsPanel.FloodPeriodEndDateLabel"));
		floodPeriodEndDateLabel.setBounds(new Rectangle(x, ypositionGabBox, xDesign, yDesign));
		panel.add(floodPeriodStartDateTextField);
		floodPeriodEndDateTextField.setEnabled(false);
		floodPeriodEndDateTextField.setBounds(new Rectangle(x + xDesign, ypositionGabBox, xDesignBox, yDesign));
		panel.add(floodPeriodEndDateTextField);

		timeChooserfloodPeriodEndDateTimeChooser.setBounds(new Rectangle (x + xDesign + xDesignBox, ypositionGabBox, xdatePicker, ydatePicker));
		panel.add(timeChooserfloodPeriodEndDateTimeChooser);

		// The right-hand column restarts at the top row, so status shares row 0 (y 20) and
		// description shares row 1 (y 60) with the left column.
		i = 0;
		ypositionGabBox = y + i * ypositionGab * 2;
		panel.add(floodPeriodStatusLabel);
		floodPeriodStatusLabel.setText(MESSAGES.getString("FloodPeriodDetailsPanel.FloodPeriodStatusLabel"));
		floodPeriodStatusLabel.setBounds(new Rectangle(xposListComponents, ypositionGabBox, xDesign, yDesign));
		floodPeriodStatusLabel.setLabelFor(floodPeriodStatusList);
		panel.add(floodPeriodStatusLabel);
		floodPeriodStatusList.setEnabled(false);
		floodPeriodStatusList.setBounds(new Rectangle(xposListComponents + xDesign, ypositionGabBox, xDesign, yDesign));
		panel.add(floodPeriodStatusList);

		floodPeriodDetailsPanel.add(panel);

		i++;
		ypositionGabBox = y + i * ypositionGab * 2;
		panel.add(floodPeriodDescriptionLabel);
		floodPeriodDescriptionLabel.setText(MESSAGES.getString("Description"));
		floodPeriodDescriptionLabel.setBounds(new Rectangle(xposListComponents, ypositionGabBox, xDesign, yDesign));
		floodPeriodDescriptionLabel.setLabelFor(floodPeriodDescriptionTextField);
		// Unlike the other fields, the description field is not disabled here; its enabled state
		// comes only from updateDisplay.
		floodPeriodDescriptionTextField.setBounds(new Rectangle(xposListComponents + xDesign, ypositionGabBox, xDesignBox, yDesign));
		panel.add(floodPeriodDescriptionTextField);

		return floodPeriodDetailsPanel;
	}
	
	/**
	 * Check if flood period was edited
	 * @return true if modified
	 */
	private boolean isFloodPeriodDirty(){
		// Reports no change when nothing is selected or a field is empty, so saveFloodPeriod then
		// just leaves edit mode.
		FloodPeriodStatus newStatus = (FloodPeriodStatus) floodPeriodStatusList.getSelectedItem();
		FloodPeriod oldFloodPeriod = this.selectedFloodPeriod;
		if (newStatus == null || oldFloodPeriod == null) {
			return false;
		}
		Date newStartDate = floodPeriodStartDateTextField.getDate();
		Date newEndDate = floodPeriodEndDateTextField.getDate();
		if (newStartDate == null || newEndDate == null) {
			return false;
		}
		// A null stored description counts as empty, so an empty text field over a null
		// description is not a change.
		String oldDescription = oldFloodPeriod.getDescription() == null ? "" : oldFloodPeriod.getDescription();
		// Dates are compared to the millisecond, and the status is compared after mapping the
		// stored period to the local status enum.
		return newStartDate.getTime() != oldFloodPeriod.getPeriod().getStartTime() || 
				newEndDate.getTime() != oldFloodPeriod.getPeriod().getEndDate().getTime() || 
				newStatus != FloodPeriodStatus.getFloodPeriodStatus(this.selectedFloodPeriod) ||
				!floodPeriodDescriptionTextField.getText().equals(oldDescription);
	}
	
	/**
	 * Save flood period
	 */
	public void saveFloodPeriod() {
		// With no changes there is nothing to write; the panel just returns to view mode.
		if (!isFloodPeriodDirty()) {
			editMode = false;
			updateDisplay();
			return;
		}
		// On a bad date order the panel stays in edit mode, which makes stopEditing refuse to
		// continue.
		if (!validatedFloodPeriod()) {
			return;
		}
		try {
			FloodPeriod.Builder floodPeriodsEditor = environment.getDataStore()
					.getRuns().getFloodPeriods().newEditor(selectedFloodPeriod);
			Period newDatePeriod = new Period(floodPeriodStartDateTextField.getDate().getTime(),
					floodPeriodEndDateTextField.getDate().getTime());
			String newDescription = floodPeriodDescriptionTextField.getText();
			// The local enum's ordinal is used as the data-layer status id, so the local constants
			// must keep the same order as those ids.
			nl.ixvodex.fews.system.data.runs.FloodPeriodStatus newStatus = nl.ixvodex.fews.system.data.runs.FloodPeriodStatus
					.getByIntId(((FloodPeriodStatus) floodPeriodStatusList.getSelectedItem()).ordinal());
			floodPeriodsEditor.setPeriod(newDatePeriod).setStatus(newStatus).setDescription(newDescription).build();
			editMode = false;
			// Tells the host display that the stored flood periods changed.
			verificationAnalysisDisplay.setFloodPeriodsGuiDirty();
            updateDisplay();
		}
		catch (Exception e) {
			// Any failure is rethrown unchecked before editMode is cleared, so the panel stays in
			// edit mode.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Validate flood period settings
	 * @return true if ok
	 */
	private boolean validatedFloodPeriod() {
		// Both dates are non-null here, because this runs only after isFloodPeriodDirty returned
		// true, which needs both dates.
		Date startDate = floodPeriodStartDateTextField.getDate();
		Date endDate = floodPeriodEndDateTextField.getDate();
		// Only a start strictly after the end is rejected; equal start and end dates pass.
		if (startDate.after(endDate)) {
			JOptionPane.showMessageDialog(this, MESSAGES.getString("VerificationAnalysisDisplay.FloodPeriodEditPeriodEndShouldBeAfterStart"));
			return false;
		}
		return true;
	}
	
	@Override
	public void setFloodPeriods(List<FloodPeriod> floodPeriods) {
		// nothing to do
	}
	
	@Override
	public void setSelectedFloodPeriods(List<FloodPeriod> floodPeriods) {
		// If the user cancels or the save fails, the old selection stays shown and the new one is
		// ignored.
		if(editMode) {
			if (!stopEditing()) {
                return;
            }
			editMode = false;
		}
		// Cleared first, so any selection other than exactly one leaves the form hidden and
		// nothing selected.
		floodPeriodDetailsPanel.setVisible(false);
		selectedFloodPeriod = null;
		if (floodPeriods.size() == 1) {
			selectedFloodPeriod = floodPeriods.get(0);
			floodPeriodDetailsPanel.setVisible(true);
			FloodPeriod floodPeriod = floodPeriods.get(0);
			floodAreaIdTextField.setText(floodPeriod.getAreaId());
			floodAreaNameTextField.setText(getAreaNameById(floodPeriod.getAreaId(), environment.getRegionConfig()));
			floodPeriodStartDateTextField.setVisible(true);
			floodPeriodDescriptionTextField.setText(floodPeriod.getDescription() == null ? "" : floodPeriod.getDescription());
			floodPeriodStatusList.setSelectedItem(FloodPeriodStatus.getFloodPeriodStatus(floodPeriod));
			// An open start (Long.MIN_VALUE) is shown as the epoch, time 0, because the spinner
			// cannot show the stored value.
			if (floodPeriod.getPeriod().getStartTime() == Long.MIN_VALUE) {
				floodPeriodStartDateTextField.setDate(new Date(0));
			} else {
				floodPeriodStartDateTextField.setDate(new Date(floodPeriod.getPeriod().getStartDate().getTime()));
			}	
			// An open end (Long.MAX_VALUE) is shown as the current time.
			if (floodPeriod.getPeriod().getEndTime() == Long.MAX_VALUE) {
				floodPeriodEndDateTextField.setDate(new Date());
			} else {
				floodPeriodEndDateTextField.setDate(new Date(floodPeriod.getPeriod().getEndTime()));
			}	
		}
		// Refreshes the controls for the edit mode that results, which is always view mode after a
		// change that is carried out.
		updateDisplay();
	}
	
	/**
	 * Looks up the area id among the region's locations; an unknown id gives an empty name.
	 */
	private static String getAreaNameById(String areaId, RegionConfig regionConfig) {	
		Location location = regionConfig.getLocations().get(areaId);
		if (location==null){
			return "";
		}else{
			return location.getName();	
		}
	}
	
	/**
	 * Area changes do not affect the shown details; only setSelectedFloodPeriods changes them.
	 */
	@Override
	public void setAreaIds(List<String> areaIds) {
	}
	
	@Override
	public void dispose() {
		// nothing to do
	}
	
	@Override
	public boolean stopEditing() {
		// 0 equals JOptionPane.OK_OPTION, so when no question is asked (not editing, or nothing
		// changed) the switch reaches the default case and returns true.
		int response = 0;
		if (editMode){
			if(isFloodPeriodDirty()){
				// The default confirm dialog offers Yes, No and Cancel; Yes returns OK_OPTION and
				// triggers a save.
				response = JOptionPane.showConfirmDialog(this, MESSAGES.getString("VerificationAnalysisDisplay.FloodPeriodEditModeWarning"));
				if (response == JOptionPane.OK_OPTION) {
					saveFloodPeriod();
					// Still in edit mode after saving means validation failed, so the caller must
					// not continue.
					if (editMode) {
						return false;
					}
				}
			}
		}
		// Cancel blocks the caller, and No lets it go on with the edits dropped. Closing the
		// dialog returns CLOSED_OPTION (-1), which reaches the default case and also lets the
		// caller go on.
		switch (response) {
		case JOptionPane.CANCEL_OPTION :
			return false;
		case JOptionPane.NO_OPTION :
			return true;
		default :		
			return true;
		}
	}
}
