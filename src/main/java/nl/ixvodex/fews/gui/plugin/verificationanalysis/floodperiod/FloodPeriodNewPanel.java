package nl.ixvodex.fews.gui.plugin.verificationanalysis.floodperiod;

import com.toedter.calendar.JDateChooser;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Window;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.plugin.timeseries.SpinnerTimeStepDateModel;
import nl.ixvodex.fews.gui.plugin.verificationanalysis.VerificationAnalysisDisplay;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.util.FewsSpinnerDateEditor;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.JButtonPanel;
import nl.ixvodex.util.swing.JDisposableDialog;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;

/**
 * Modal dialog for a new flood period of one area: its description, start and end. saveNewPeriod
 * adds the period to the data store for the session of the explorer.
 */
public class FloodPeriodNewPanel extends JDisposableDialog {
	private static final Messages MESSAGES = Messages.initLanguage(VerificationAnalysisDisplay.class.getPackage().getName(), "messages");

	private final String areaId;
	private final FewsEnvironment environment;
	private final JTextField floodPeriodDescriptionTextField = new JTextField();
	private final FewsSpinnerDateEditor floodPeriodStartDateTextField;
	private final FewsSpinnerDateEditor floodPeriodEndDateTextField;

	/**
	 * Stays -1 when the dialog is closed without pressing OK or Cancel.
	 */
	private int option = -1;

	public FloodPeriodNewPanel(Window frame, DateFormat dateFormat, String areaId, FewsEnvironment environment) {
		// Application-modal, so setVisible returns when the dialog is closed.
		super(frame, Dialog.ModalityType.APPLICATION_MODAL);
		this.areaId = areaId;
		this.environment = environment;

		JButtonPanel buttonPanel = new JButtonPanel(rootPane);
		buttonPanel.addOkButton(e -> {
			option = JOptionPane.OK_OPTION;
			if (!validateNewFloodPeriod()) return;
			dispose();
		});
		buttonPanel.addCancelButton(e -> {
			option = JOptionPane.CANCEL_OPTION;
			dispose();
		});

		// Both spinners step by hours.
		floodPeriodStartDateTextField = new FewsSpinnerDateEditor(new SpinnerTimeStepDateModel(SimpleEquidistantTimeStep.HOUR), dateFormat);
		floodPeriodEndDateTextField = new FewsSpinnerDateEditor(new SpinnerTimeStepDateModel(SimpleEquidistantTimeStep.HOUR), dateFormat);
		String pattern = ((SimpleDateFormat) dateFormat).toPattern();

		// Null layout: rows 40 pixels apart, labels at x=15 (100 wide), fields at x=115 (200 wide),
		// the date buttons at x=315.
		JPanel panel = new JPanel(null);
		JTextField areaIdTextField = new JTextField(areaId);
		areaIdTextField.setEnabled(false);
		addRow(panel, 0, "FloodPeriodDetailsPanel.FloodPeriodAreaIdLabel", areaIdTextField);
		addRow(panel, 1, "Description", floodPeriodDescriptionTextField);
		// A chooser takes its editor in; the editor is added to the panel after it, as the details panel does.
		JDateChooser startChooser = new JDateChooser(null, null, pattern, floodPeriodStartDateTextField);
		startChooser.setBounds(new Rectangle(315, 100, 20, 20));
		panel.add(startChooser);
		addRow(panel, 2, "FloodPeriodDetailsPanel.FloodPeriodStartDateLabel", floodPeriodStartDateTextField);
		JDateChooser endChooser = new JDateChooser(null, null, pattern, floodPeriodEndDateTextField);
		endChooser.setBounds(new Rectangle(315, 140, 20, 20));
		panel.add(endChooser);
		addRow(panel, 3, "FloodPeriodDetailsPanel.FloodPeriodEndDateLabel", floodPeriodEndDateTextField);
		// The period ends at the system time and starts a day before.
		endChooser.setDate(new Date(environment.getSystemTime()));
		startChooser.setDate(new Date(environment.getSystemTime() - 86400000L));

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(panel, BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		setTitle(MESSAGES.getString("CreateFloodPeriodPanel.title"));
		setSize(new Dimension(400, 260));
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		if (frame != null) WindowUtils.centerToOwner(this);
	}

	private static void addRow(JPanel panel, int row, String labelKey, JComponent field) {
		JLabel label = new JLabel(MESSAGES.getString(labelKey));
		label.setBounds(new Rectangle(15, 20 + row * 40, 100, 20));
		label.setLabelFor(field);
		panel.add(label);
		field.setBounds(new Rectangle(115, 20 + row * 40, 200, 20));
		panel.add(field);
	}

	/**
	 * Equal start and end pass; only a start after the end is rejected, with a message, and the
	 * dialog stays open.
	 */
	private boolean validateNewFloodPeriod() {
		if (floodPeriodStartDateTextField.getDate().after(floodPeriodEndDateTextField.getDate())) {
			JOptionPane.showMessageDialog(this, MESSAGES.getString("VerificationAnalysisDisplay.FloodPeriodEditPeriodEndShouldBeAfterStart"));
			return false;
		}
		return true;
	}

	public int getOption() {
		return option;
	}

	/**
	 * Adds a provisional period of the area, made by the session of the explorer.
	 */
	public void saveNewPeriod() throws Exception {
		DataStore dataStore = environment.getDataStore();
		dataStore.getRuns().getFloodPeriods()
				.newBuilder(dataStore.getRuns().getSystemActivityDescriptors().get(environment.getSessionManager().getSession().getSessionTaskRunId()))
				.setAreaId(areaId)
				.setDescription(floodPeriodDescriptionTextField.getText())
				.setPeriod(new Period(floodPeriodStartDateTextField.getDate().getTime(), floodPeriodEndDateTextField.getDate().getTime()))
				.build();
	}
}
