/*
 * Modal Swing dialog for editing a schedule of slide actions, one row per step holding an action
 * type, a time and a level. The constructor builds the row components from a SlideDataSet, lays
 * them out in a grid under a header row, and only then attaches the combo box listeners. Choosing
 * the flow-off action in a row disables the later rows and the add-row button, while the add-row
 * button appends rows up to a fixed maximum. OK and Apply turn the rows up to the first flow-off
 * row into a new SlideDataSet. That data set replaces the one returned by getSlideDataSet and is
 * announced to the listener given through setApplyListener.
 */
package nl.ixvodex.fews.gui.plugin.slide;

import com.toedter.calendar.JDateChooser;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;

import nl.ixvodex.fews.gui.plugin.timeseries.SpinnerTimeStepDateModel;
import nl.ixvodex.fews.util.FewsSpinnerDateEditor;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.IconUtils;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.swing.JButtonPanel;
import nl.ixvodex.util.swing.JDisposableDialog;
import nl.ixvodex.util.swing.MnemonicUtils;
import nl.ixvodex.util.swing.NumberField;
import nl.ixvodex.util.timeseries.TimeStep;

public class SlideDialog extends JDisposableDialog {

	private JPanel timePanel;

	private JButtonPanel okCancelApplyButtonPanel;

	private TitledBorder titledBorder;

	private JLabel labelValue;

	/**
	 * Shared by init and addRow: each placement overwrites gridx and gridy, while the weights,
	 * insets, anchor and fill set once in init carry over to every cell added afterwards.
	 */
	private GridBagConstraints constraints = new GridBagConstraints();

	/**
	 * Row components live in three parallel arrays indexed by row number. Each array is sized
	 * MAX_NUMBER_OF_ROWS up front so addAction can fill the next slot, and only the first
	 * numberOfRows entries are populated.
	 */
	private JComboBox[] actionComboBox;

	private JDateChooser[] timeChooser;

	private NumberField[] levelNumberField;

	private JButton addRowButton;

	/**
	 * The constructor rejects null. Each successful storeCurrentSettings call replaces this with a
	 * newly built data set.
	 */
	private SlideDataSet currentSlideDataSet = null;

	public final static int MAX_NUMBER_OF_ROWS = 20;

	public final static int INITIAL_NUMBER_OF_ROWS = 2;

	/**
	 * createComponents overwrites this with the data set size, capped, so this initial value only
	 * holds until then.
	 */
	private int numberOfRows = INITIAL_NUMBER_OF_ROWS;

	private final TimeStep timeStep;
	private final FastDateFormat dateFormat;
	
	private final String unitName;

	/**
	 * Must be set before the user presses OK or Apply, since it is called whenever storing
	 * succeeds.
	 */
	private ActionListener applyListener = null;

	public SlideDialog(Frame parentFrame, TimeStep timeStep, FastDateFormat dateFormat, String unitName,
			SlideDataSet slideDataSet) {

		super(parentFrame, true);

		if (slideDataSet == null)
			throw new IllegalArgumentException("slideDataSet == null");
		
		this.timeStep = timeStep;
		this.dateFormat = dateFormat;
		currentSlideDataSet = slideDataSet;
		if (unitName != null) this.unitName = unitName;
		else this.unitName = "";

		// The order matters: init lays out the arrays and border that createComponents fills,
		// setLabels needs the label that init creates, and listeners come last.
		createComponents();
		init();
		setLabels();
		addActionListeners();
		
		pack();
	}
	
	private void addActionListeners() {
		// Attached only after createComponents has selected OPENCLOSE in each combo box. As a
		// result, those initial selections do not run handleOperationComboBoxAction, which would
		// reset the loaded levels to 0.
		for (int i = 0; i < numberOfRows; i++)
			actionComboBox[i].addActionListener(actionComboBoxActionListener);
	}

	/**
	 * @param applyListener applyListener
	 */
	public void setApplyListener(ActionListener applyListener) {
		this.applyListener = applyListener;
	}

	/**
	 * set labels (possibly multi language)
	 */
	private void setLabels() {
		titledBorder.setTitle(Messages.get("EditDialog.Frame"));
		labelValue.setText(TextUtils.format(Messages.get("EditDialog.LabelValue"), new Object[]{unitName}));
	}

	public SlideDataSet getSlideDataSet() {
		return currentSlideDataSet;
	}

	/**
	 * init gui components
	 */
	private void init() {

		setTitle("SlideDialog");
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE); // windowClosingAndCancelButtonListener handles it
		addWindowListener(windowClosingAndCancelButtonListener);
		getContentPane().setLayout(new BorderLayout());
		timePanel = new JPanel();
		timePanel.setLayout(new GridBagLayout());
		timePanel.setBorder(titledBorder);
		okCancelApplyButtonPanel = new JButtonPanel(this.getRootPane());
		okCancelApplyButtonPanel.addOkButton(okButtonActionListener);
		okCancelApplyButtonPanel.addCancelButton(windowClosingAndCancelButtonListener);
		okCancelApplyButtonPanel.addApplyButton(applyButtonListener);
		constraints.weightx = 0.5;
		constraints.weighty = 0.5;
		constraints.anchor = GridBagConstraints.LINE_END;
		constraints.insets = new Insets(6, 6, 6, 6);
		constraints.fill = GridBagConstraints.HORIZONTAL;
		JLabel labelTime = MnemonicUtils.createLabel(Messages.get("EditDialog.LabelTime"));
		labelValue = new JLabel(TextUtils.format(Messages.get("EditDialog.LabelValue"), new Object[]{unitName}));
		// Grid row 0 holds the column headers, so data row i is placed at grid row i + 1 by
		// addRow.
		constraints.gridy = 0;
		constraints.gridx = 1;
		timePanel.add(labelTime, constraints);
		constraints.gridx = 2;
		timePanel.add(labelValue, constraints);
		addRowButton = new JButton(IconUtils.getIcon(SlideDialog.class, "icons", "next.png"));
		addRowButton.addActionListener(addRowButtonActionListener);
		for (int i = 0; i < numberOfRows; i++)
			addRow(i);
		getContentPane().add(timePanel, BorderLayout.CENTER);
		getContentPane().add(okCancelApplyButtonPanel, BorderLayout.SOUTH);
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE); // windowClosingAndCancelButtonListener handles it
		addWindowListener(windowListener);
		setResizable(false);
	}

	private void handleOperationComboBoxAction(JComboBox actionComboBox) {

		// The action command is the row index, stored as text when the combo box was created.
		int rowNr = Integer.parseInt(actionComboBox.getActionCommand());
		Object comboBoxObject = actionComboBox.getSelectedItem();

		assert comboBoxObject != null;

		// Flow-off ends the schedule. No row may be appended, and any rows after this one are
		// greyed out and later ignored by storeCurrentSettings.
		if (((SlideActionType) comboBoxObject) == SlideActionType.FLOWOFF) {
			addRowButton.setEnabled(false);
			if (rowNr < numberOfRows - 1) setRowsEnabled(rowNr, false);
			return;
		}
		
		// Any other action resets this row's level to 0 and re-enables the rows that a previous
		// flow-off choice disabled.
		levelNumberField[rowNr].setValue(new Float(0f));
		addRowButton.setEnabled(numberOfRows < MAX_NUMBER_OF_ROWS);
		if (rowNr < numberOfRows - 1) setRowsEnabled(rowNr, true);
	}

	private void setRowsEnabled(int rowNr, boolean flag) {
		// Only rows after rowNr are changed, so the row holding the flow-off choice stays
		// editable.
		for (int i = rowNr + 1; i < numberOfRows; i++) {
			actionComboBox[i].setEnabled(flag);
			timeChooser[i].setEnabled(flag);
			levelNumberField[i].setEnabled(flag);
		}
	}
	
	// row numbers have array index value
	private void addRow(int row) {
		// The add-row button goes in column 3 beside the last row only, and addAction removes it
		// before calling this for the new last row.
		int yRow = row + 1;
		constraints.gridy = yRow;
		constraints.gridx = 0;
		timePanel.add(actionComboBox[row], constraints);
		constraints.gridx = 1;
		timePanel.add(timeChooser[row], constraints);
		constraints.gridx = 2;
		timePanel.add(levelNumberField[row], constraints);
	
		if (row == numberOfRows - 1) {
			constraints.gridx = 3;
			timePanel.add(addRowButton, constraints);
		}
	}
	
	private void addAction() {
		timePanel.remove(addRowButton);
		
		// Called before numberOfRows is incremented, so the old count is the index of the new free
		// slot. The new row reads its time from the row above.
		createNewLastRow(numberOfRows);
	
		numberOfRows++;
	
		// After the increment the new row is the last one, so addRow also places the add-row
		// button beside it.
		addRow(numberOfRows - 1);
	
		if (numberOfRows == MAX_NUMBER_OF_ROWS) addRowButton.setEnabled(false);
	
		// pack is needed so the non-resizable dialog grows to fit the new row.
		timePanel.updateUI();
		pack();
	}
	
	private void createNewLastRow(int lastRow) {
		FewsSpinnerDateEditor spinnerEditor = new FewsSpinnerDateEditor(new SpinnerTimeStepDateModel(timeStep), dateFormat);
		this.timeChooser[lastRow] = new JDateChooser(null,null, dateFormat.toPattern(), spinnerEditor);
		// The new row starts at the previous row's time, rounded with a 60000 ms step, plus
		// getTijdInMiddenstand from the slide properties. Its level starts at 0 within the range 0
		// to maxOpenedValue.
		long lastTime = DateUtils.roundTime(timeChooser[lastRow-1].getDate().getTime(), 0, 60000);
		this.timeChooser[lastRow].setDate(new Date(lastTime + currentSlideDataSet.getSlideProperties().getTijdInMiddenstand()));
		double maxOpenedValue = currentSlideDataSet.getSlideProperties().getMaxOpenedValue();
		this.levelNumberField[lastRow] = new NumberField(0.0, 0.0, maxOpenedValue, 1.0);
	
		this.actionComboBox[lastRow] = new JComboBox();
		this.actionComboBox[lastRow].setActionCommand(String.valueOf(lastRow));
		initActionComboBox(actionComboBox[lastRow]);
		this.actionComboBox[lastRow].setSelectedItem(SlideActionType.OPENCLOSE);
		this.actionComboBox[lastRow].addActionListener(actionComboBoxActionListener);
	}
	
	private void createComponents() {
		titledBorder = new TitledBorder("");
		actionComboBox = new JComboBox[MAX_NUMBER_OF_ROWS];
		timeChooser = new JDateChooser[MAX_NUMBER_OF_ROWS];
		levelNumberField = new NumberField[MAX_NUMBER_OF_ROWS];
	
		numberOfRows = currentSlideDataSet.size();
		// At most MAX_NUMBER_OF_ROWS - 1 rows are loaded, which leaves room to append one. For
		// example, a data set of 25 entries shows only its first 19.
		if (numberOfRows >= MAX_NUMBER_OF_ROWS) numberOfRows = MAX_NUMBER_OF_ROWS - 1;
		
		final int nrIf = numberOfRows;
		Date aDate;
		for (int i = 0; i < nrIf; i++) {
			double modelLevel = currentSlideDataSet.getValue(i);
			long modelDateTime = currentSlideDataSet.getTime(i);
			long timeSpan = currentSlideDataSet.getSlideProperties().getUpDownTimeSpan();
			// Shown times are shifted back by the up/down time span unless that span is
			// Long.MIN_VALUE or the time is 0. storeCurrentSettings adds it back, so a stored
			// 12:30 with a 30-minute span shows as 12:00 and is saved as 12:30 again.
			if ((timeSpan != Long.MIN_VALUE) && (modelDateTime != 0L)) modelDateTime -= timeSpan;
	
			FewsSpinnerDateEditor editor = new FewsSpinnerDateEditor(new SpinnerTimeStepDateModel(timeStep), dateFormat);
	
			timeChooser[i] = new JDateChooser(null,null, dateFormat.toPattern(), editor);
			timeChooser[i].setDateFormatString(dateFormat.toPattern());
			aDate = new Date(modelDateTime);
			timeChooser[i].setDate(aDate);
			// The level is clamped into the range from the start value (0 if NaN) to
			// maxOpenedValue, and a NaN level takes the lower bound. For example, with start NaN
			// and max 100, a level of 150 becomes 100 and NaN becomes 0.
			double minLevel = currentSlideDataSet.getStartValue();
			if (Float.isNaN((float) minLevel)) minLevel = 0.0;
			double maxOpenedValue = currentSlideDataSet.getSlideProperties().getMaxOpenedValue();
			if (Double.isNaN(modelLevel)) modelLevel = minLevel;
			if (modelLevel < minLevel) modelLevel = minLevel;
			if (modelLevel > maxOpenedValue) modelLevel = maxOpenedValue;
			levelNumberField[i] = new NumberField(modelLevel, 0.0, maxOpenedValue, 1.0);
	
			actionComboBox[i] = new JComboBox();
			actionComboBox[i].setActionCommand(String.valueOf(i));
			initActionComboBox(actionComboBox[i]);
			actionComboBox[i].setSelectedItem(SlideActionType.OPENCLOSE);
	
			// The first row's action cannot be changed, so the schedule always begins with the
			// OPENCLOSE selection made above.
			if (i == 0) actionComboBox[i].setEnabled(false);
		}
	}

	private void initActionComboBox(JComboBox comboBox) {
		SlideActionType types[] = SlideActionType.values();
		final int nr = types.length;
		for (int i = 0; i < nr; i++)
			if (types[i].isActiveForLanguage()) comboBox.addItem(types[i]);
	}
	
	private boolean storeCurrentSettings() {
		long[] times = new long[numberOfRows];
		float[] values = new float[numberOfRows];
		double dHoogte;
		long fromTime;
		long modelEndTime;
		boolean isValid = true;
		int valueCounter = 0;
	
		for (int i = 0; (i < numberOfRows) && isValid; i++) {
			dHoogte = levelNumberField[i].getDoubleNumber();
			values[i] = (float) dHoogte;
			
			fromTime = timeChooser[i].getDate().getTime();
			fromTime = DateUtils.roundTime(fromTime, 0, 60000);
	
			valueCounter++;
	
			// Non-flow-off rows store their rounded time plus the up/down time span, undoing the
			// shift applied when the rows were loaded.
			if (((SlideActionType) actionComboBox[i].getSelectedItem()) != SlideActionType.FLOWOFF) {
				long timeSpan = currentSlideDataSet.getSlideProperties().getUpDownTimeSpan();
				if ((timeSpan != Long.MIN_VALUE) && (fromTime != 0L)) fromTime += timeSpan;
				
				times[i] = fromTime;
				continue;
			}
	
			// A flow-off row keeps its level but takes the view period's end as its time. Rows
			// after it are dropped, so with three rows and flow-off in row 1, only two entries are
			// saved.
			modelEndTime = currentSlideDataSet.getViewPeriod().getEndTime();
			// no bounded view period: end two days after the flow-off time
			if ((modelEndTime == Long.MIN_VALUE) || (modelEndTime == Long.MAX_VALUE)) modelEndTime = fromTime + 172800000L;
			
			times[i] = modelEndTime;
	
			// FLOWOFF is the last action
			break;
		}
	
		if (valueCounter < 1) return false;
	
		// Copies trim the arrays to the rows actually read before the new data set is built with
		// the old view period, start value and properties.
		long[] destTimes = new long[valueCounter];
		float[] destValues = new float[valueCounter];
		LongArrayUtils.arraycopy(times, 0, destTimes, 0, valueCounter);
		FloatArrayUtils.arraycopy(values, 0, destValues, 0, valueCounter);
	
		if (isValid) {
			currentSlideDataSet = new SlideDataSet(destTimes, destValues, currentSlideDataSet.getViewPeriod(), currentSlideDataSet.getStartValue(),
					currentSlideDataSet.getSlideProperties());
			// A data set that yields no chart values counts as a failed store, so OK and Apply
			// skip the apply listener.
			if (currentSlideDataSet.getChartValuesLength() < 1) return false;
		}
	
		return isValid;
	}

	/**
	 * okButtonActionListener: stores the current settings, notifies the apply listener and then closes the dialog.
	 */
	private ActionListener okButtonActionListener = new ActionListener() {

		@Override
		public void actionPerformed(final ActionEvent event) {
			if (storeCurrentSettings()) {
				applyListener.actionPerformed(new ActionEvent(SlideDialog.this, 0, "apply"));
			}
			// The dialog closes even when storing fails. In that case the previous data set stays
			// in place and the apply listener is not called.
			dispose();
		}
	};

	private ActionListener addRowButtonActionListener = new ActionListener() {

		@Override
		public void actionPerformed(final ActionEvent e) {
			addAction();
		}
	};

	/**
	 * applyButtonListener: stores the current settings and notifies the apply listener.
	 */
	private ActionListener applyButtonListener = new ActionListener() {

		@Override
		public void actionPerformed(final ActionEvent event) {
			// Unlike OK, Apply leaves the dialog open, so the user can keep editing and apply
			// again.
			if (storeCurrentSettings()) {
				applyListener.actionPerformed(new ActionEvent(SlideDialog.this, 0, "apply"));
			}
		}
	};

	/**
	 * windowClosingAndCancelButtonListener: when the cancel button is pressed or the window is closed, this method is called to close the dialog.
	 */
	private WindowListener windowClosingAndCancelButtonListener = new WindowAdapter() {

		@Override
		public void windowClosing(final WindowEvent event) {
			dispose();
		}
	};

	/**
	 * actionComboBoxActionListener: for every combo box. If one of these is changed for a row, this listener calls the handleOperationComboBoxAction method within that row.
	 */
	private ActionListener actionComboBoxActionListener = new ActionListener() {

		@Override
		public void actionPerformed(final ActionEvent actionEvent) {
			Object oComboBox = actionEvent.getSource();
			// Events from anything other than a combo box are ignored.
			if (!(oComboBox instanceof JComboBox)) return;
			JComboBox comboBox = (JComboBox) oComboBox;
			handleOperationComboBoxAction(comboBox);
		}
	};

	/**
	 * init registers this second closing listener as well, so closing the window disposes the
	 * dialog through either adapter.
	 */
	private WindowAdapter windowListener = new WindowAdapter() {

		@Override
		public void windowClosing(final WindowEvent event) {
			dispose();
		}
	};

}
