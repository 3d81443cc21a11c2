/*
 * Edits five time periods (min and max T0 difference, dispatch time difference, early and late
 * difference) in a dialog, along with a choice to apply them globally or to the selection. Each
 * period is a number field paired with a MINUTE/HOUR/DAY/WEEK combo box. setPeriods and
 * resetSettings turn milliseconds into that pair through displayPeriod. storeCurrentSettings turns
 * the pairs back into milliseconds through determinePeriod and writes them into the current
 * SkillScorePeriods object. OK and Apply both store the settings and notify the listener from
 * setApplyListener only when something changed; OK then disposes the dialog, while Apply keeps it
 * open. Callers read the result through getPeriods and isMatchingCriteriaGlobal.
 */
package nl.ixvodex.fews.gui.plugin.thresholdskillscore;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;

import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.swing.JButtonPanel;
import nl.ixvodex.util.swing.NumberField;

public class ThresholdSkillScorePeriodSelectDialog extends JDialog {
	/**
	 * These constants are passed to each of the five NumberField constructors in init as the
	 * arguments MIN, MIN, MAX, STEP.
	 */
	private static final double MIN_VALUE = 1.0d;
	private static final double MAX_VALUE = 1000.d;
	private static final double DEFAULT_VALUE = 1.0d;
    private static final double STEP_VALUE = 1.0d;
	/**
	 * Receives an "apply" ActionEvent, with this dialog as its source, after OK or Apply whenever
	 * storeCurrentSettings reports a change. It stays null until setApplyListener is called, so it
	 * must be set before either button can store a change.
	 */
	private ActionListener applyListener = null;
    // apply options
	private JRadioButton applyGlobalRadioButton = new JRadioButton(ThresholdSkillScoreDisplay.getLanguage().getString("ThresholdSkillScorePeriodSelectDialog.applyGlobal"), true);
    private JRadioButton applyToSelectedRadioButton = new JRadioButton(ThresholdSkillScoreDisplay.getLanguage().getString("ThresholdSkillScorePeriodSelectDialog.applyToSelected"));

    // UI components
	private JPanel timePanel;
	private JButtonPanel okCancelApplyButtonPanel;
    // min T0 diff
	private JLabel minTime0DiffLabel;
	private JLabel maxTime0DiffLabel;
	private JLabel dispatchTimeDiffLabel;
	private JLabel earlyDiffLabel;
	private JLabel lateDiffLabel;
	private NumberField minTime0DiffNumberField;
    private NumberField maxTime0DiffNumberField;
    private NumberField dispatchTimeDiffNumberField;
	private NumberField earlyDiffNumberField;
	private NumberField lateDiffNumberField;
	/**
	 * Each combo holds the TimeUnit items from createPeriodComboBox. The selected unit is
	 * multiplied by the value in the NumberField on the same row.
	 */
	private JComboBox	minTime0DiffComboBox;
    private JComboBox	maxTime0DiffComboBox;
    private JComboBox	dispatchTimeDiffComboBox;
	private JComboBox	earlyDiffComboBox;
	private JComboBox	lateDiffComboBox;

   // apply radio buttons
    private boolean matchingCriteriaGlobal;

   // auxiliary variables
   private final SkillScorePeriods defaultPeriods;
   /**
    * This is the object getPeriods returns. storeCurrentSettings changes it in place through its
    * setters instead of replacing it.
    */
   private SkillScorePeriods currentPeriods;
   
	
	private ActionListener okButtonActionListener = new ActionListener() {
		public void actionPerformed(ActionEvent e)
		{
			// The listener fires only on a real change, but the dialog is disposed either way, so
			// OK with unchanged values just closes it.
			if (storeCurrentSettings())
			{
				applyListener.actionPerformed(new ActionEvent(ThresholdSkillScorePeriodSelectDialog.this, 0, "apply"));
            }
			dispose();
		}
		
	};
	
	/**
	 * Registered as the dialog's window listener and also handed to addCancelButton. Closing the
	 * window disposes the dialog without calling storeCurrentSettings, so edits since the last
	 * Apply are dropped.
	 */
	private WindowListener windowClosingAndCancelButtonListener = new WindowAdapter() {
		public void windowClosing(WindowEvent e)
		{
			dispose();
		}
	};
	
	private ActionListener applyButtonListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) 
		{
		   // Runs the same store-and-notify step as OK, but the dialog stays open. A second press
		   // with no new edits fires nothing, because the stored values now match the fields.
		   if (storeCurrentSettings())
           {
			  applyListener.actionPerformed(new ActionEvent(ThresholdSkillScorePeriodSelectDialog.this, 0, "apply"));
           }
		}
	};
	
	private ActionListener resetButtonActionListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) 
		{
			// Only refills the fields from defaultPeriods; nothing is stored until OK or Apply.
			resetSettings();
		}
	};

	private WindowAdapter windowListener = new WindowAdapter() {
			public void windowClosing(WindowEvent e)
			{
				dispose();
			}
		};

        
   /**
    * The period fields are not filled from any periods here, so setPeriods (or Reset) must run
    * before the dialog shows real values.
    */
   public ThresholdSkillScorePeriodSelectDialog( JFrame owner , 
                                                 boolean modal, 
                                                 SkillScorePeriods defaultGlobalCriteria, 
                                                 boolean matchingCriteriaGlobal )
   {
      super( owner , modal );
      defaultPeriods = defaultGlobalCriteria;
      currentPeriods = defaultGlobalCriteria;
      this.matchingCriteriaGlobal = matchingCriteriaGlobal;
      init(matchingCriteriaGlobal);
   }

	private void init(boolean criteriaGlobal)
	{
		setTitle( ThresholdSkillScoreDisplay.getLanguage().getString("ThresholdSkillScorePeriodSelectDialog.Title") );

		// Closing is left to the window listeners, which dispose the dialog.
		setDefaultCloseOperation( WindowConstants.DO_NOTHING_ON_CLOSE);
		this.addWindowListener( windowClosingAndCancelButtonListener );

		// use BorderLayout
		getContentPane().setLayout( new BorderLayout());
		
		// buttons for global apply option
		// a panel containing the 2 radio buttons
		JPanel applyPanel = new JPanel();
		applyPanel.setLayout( new BorderLayout());
		applyPanel.setBorder( new TitledBorder( ThresholdSkillScoreDisplay.getLanguage().getString( "ThresholdSkillScorePeriodSelectDialog.ApplyFrameText")));

		// add radiobuttons to a button group that ensures only 1 can be selected
        ButtonGroup buttonGroup = new ButtonGroup();
		buttonGroup.add(applyGlobalRadioButton);
        buttonGroup.add(applyToSelectedRadioButton);
        
		// add radiobuttons to the applypanel
        applyPanel.add(applyGlobalRadioButton, BorderLayout.NORTH);
        applyPanel.add(applyToSelectedRadioButton, BorderLayout.SOUTH);

		// select the matching criteria use that was last active
        if (!criteriaGlobal)
        {
        	applyToSelectedRadioButton.setSelected(true);
        }
        else
        {
        	applyGlobalRadioButton.setSelected(true);
        }
        
		// print fields for minimum time difference in combination with combo box for period
		timePanel = new JPanel();
		timePanel.setLayout( new GridBagLayout() );
		timePanel.setBorder( new TitledBorder( ThresholdSkillScoreDisplay.getLanguage().getString( "ThresholdSkillScorePeriodSelectDialog.CriteriaFrameText")));

		// create the layout constraints
		GridBagConstraints constraints = new GridBagConstraints();
		// One constraints object is reused for every cell, which works because GridBagLayout
		// copies the constraints on each add. Rows 0 to 4 hold the five periods; columns 0, 1 and
		// 2 hold the label, number field and unit combo.
		constraints.weightx = 0.5;
		constraints.weighty = 0.5;
		constraints.anchor= GridBagConstraints.LINE_END;
		constraints.insets = new Insets(5,5,5,5);
		// add minimum time difference fields
		minTime0DiffLabel = new JLabel(ThresholdSkillScoreDisplay.getLanguage().getString( "ThresholdSkillScorePeriodSelectDialog.minT0Difference"));
		minTime0DiffNumberField = new NumberField(MIN_VALUE, MIN_VALUE, MAX_VALUE, STEP_VALUE);
		minTime0DiffLabel.setLabelFor(minTime0DiffNumberField);
		minTime0DiffComboBox = createPeriodComboBox();
		// Index 1 is HOUR in the list built by createPeriodComboBox, and the same default is used
		// on all five rows.
		minTime0DiffComboBox.setSelectedIndex(1);
		// add to panel
		constraints.gridx = 0;
		constraints.gridy = 0;
		timePanel.add( minTime0DiffLabel , constraints );
		constraints.gridx = 1;
		constraints.gridy = 0;
		timePanel.add( minTime0DiffNumberField , constraints );
		constraints.gridx = 2;
		constraints.gridy = 0;
		timePanel.add( minTime0DiffComboBox , constraints );

		// add maximum time difference fields
        maxTime0DiffLabel = new JLabel(ThresholdSkillScoreDisplay.getLanguage().getString( "ThresholdSkillScorePeriodSelectDialog.maxT0Difference"));
        maxTime0DiffNumberField = new NumberField(MIN_VALUE, MIN_VALUE, MAX_VALUE, STEP_VALUE);
        maxTime0DiffLabel.setLabelFor(maxTime0DiffNumberField);
        maxTime0DiffComboBox = createPeriodComboBox();
        maxTime0DiffComboBox.setSelectedIndex(1);
        // add to panel
        constraints.gridx = 0;
        constraints.gridy = 1;
        timePanel.add( maxTime0DiffLabel , constraints );
        constraints.gridx = 1;
        constraints.gridy = 1;
        timePanel.add( maxTime0DiffNumberField , constraints );
        constraints.gridx = 2;
        constraints.gridy = 1;
        timePanel.add( maxTime0DiffComboBox , constraints );
        
        // add dispatch time difference fields
        dispatchTimeDiffLabel = new JLabel(ThresholdSkillScoreDisplay.getLanguage().getString( "ThresholdSkillScorePeriodSelectDialog.maxDispatchTimeDifference"));
        dispatchTimeDiffNumberField = new NumberField(MIN_VALUE, MIN_VALUE, MAX_VALUE, STEP_VALUE);
        dispatchTimeDiffLabel.setLabelFor(dispatchTimeDiffNumberField);
        dispatchTimeDiffComboBox = createPeriodComboBox();
        dispatchTimeDiffComboBox.setSelectedIndex(1);
        // add to panel
        constraints.gridx = 0;
        constraints.gridy = 2;
        timePanel.add( dispatchTimeDiffLabel , constraints );
        constraints.gridx = 1;
        constraints.gridy = 2;
        timePanel.add( dispatchTimeDiffNumberField , constraints );
        constraints.gridx = 2;
        constraints.gridy = 2;
        timePanel.add( dispatchTimeDiffComboBox , constraints );
        
		// add early difference fields
		earlyDiffLabel = new JLabel(ThresholdSkillScoreDisplay.getLanguage().getString( "ThresholdSkillScorePeriodSelectDialog.earlyDifference"));
		earlyDiffNumberField = new NumberField(MIN_VALUE, MIN_VALUE, MAX_VALUE, STEP_VALUE);
		earlyDiffLabel.setLabelFor(earlyDiffNumberField);
		earlyDiffComboBox = createPeriodComboBox();
		earlyDiffComboBox.setSelectedIndex(1);
		// add to panel
		constraints.gridx = 0;
		constraints.gridy = 3;
		timePanel.add( earlyDiffLabel , constraints );
		constraints.gridx = 1;
		constraints.gridy = 3;
		timePanel.add( earlyDiffNumberField , constraints );
		constraints.gridx = 2;
		constraints.gridy = 3;
		timePanel.add( earlyDiffComboBox , constraints );

		// add late difference fields
		lateDiffLabel = new JLabel( ThresholdSkillScoreDisplay.getLanguage().getString( "ThresholdSkillScorePeriodSelectDialog.lateDifference"));
		lateDiffNumberField = new NumberField(MIN_VALUE, MIN_VALUE, MAX_VALUE, STEP_VALUE);
		lateDiffLabel.setLabelFor(lateDiffNumberField);
		lateDiffComboBox = createPeriodComboBox();
		lateDiffComboBox.setSelectedIndex(1);
		// add to panel
		constraints.gridx = 0;
		constraints.gridy = 4;
		timePanel.add( lateDiffLabel , constraints );
		constraints.gridx = 1;
		constraints.gridy = 4;
		timePanel.add( lateDiffNumberField , constraints );
		constraints.gridx = 2;
		constraints.gridy = 4;
		timePanel.add( lateDiffComboBox , constraints );

		// add Ok, Cancel, Apply and Reset buttons
		okCancelApplyButtonPanel = new JButtonPanel( getRootPane());
		okCancelApplyButtonPanel.addOkButton( okButtonActionListener);
		okCancelApplyButtonPanel.addCancelButton( windowClosingAndCancelButtonListener );
		okCancelApplyButtonPanel.addApplyButton( applyButtonListener );
		okCancelApplyButtonPanel.addButton( resetButtonActionListener ,
					ThresholdSkillScoreDisplay.getLanguage().getString("ThresholdSkillScorePeriodSelectDialog.reset"),
					ThresholdSkillScoreDisplay.getLanguage().getMnemonic("ThresholdSkillScorePeriodSelectDialog.reset"));
		
		// Periods go at the top, the apply choice in the middle and the buttons at the bottom.
		getContentPane().add( timePanel , BorderLayout.NORTH);
		// add apply panel
		getContentPane().add( applyPanel , BorderLayout.CENTER);
		getContentPane().add( okCancelApplyButtonPanel , BorderLayout.SOUTH);
		
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE );

		addWindowListener( windowListener );
		
		setResizable(false);
		pack();
		
	}
	
    
	/**
	 * The item order matters: init selects index 1, which is HOUR. displayPeriod can only select a
	 * unit that is present in this list.
	 */
	private JComboBox createPeriodComboBox()
	{
		JComboBox comboBox = new JComboBox();
		comboBox.addItem( TimeUnit.MINUTE);
		comboBox.addItem( TimeUnit.HOUR);
		comboBox.addItem( TimeUnit.DAY);
		comboBox.addItem( TimeUnit.WEEK);
		return comboBox;
	}
	
    
	/**
	 * Converts a millisecond period into a whole count of the unit returned by
	 * TimeUnit.getLargestUnit, called with HOUR as the second argument, and selects that unit. The
	 * division truncates: if DAY were picked for 36 hours, 129,600,000 / 86,400,000 would show 1.
	 * A non-editable JComboBox ignores setSelectedItem for an item not in its list, leaving the
	 * old unit next to the new count.
	 */
	private void displayPeriod( long relTime , NumberField numberField , JComboBox comboBox)
	{	// determine the largest unit that remains > 0 
		TimeUnit largestUnit = TimeUnit.getLargestUnit(relTime , TimeUnit.HOUR);
		// cast the number of these units to long and display it in the numberfield
		long numberOfUnits = relTime / largestUnit.getMillis();
		numberField.setValue( Long.valueOf( numberOfUnits ) );
		comboBox.setSelectedItem( largestUnit );
	}		

	
	private void resetSettings()
	{
		// Shows the default periods on all five rows without touching currentPeriods or the radio
		// buttons.
		displayPeriod( defaultPeriods.getMinTimeZeroDifference() , minTime0DiffNumberField , minTime0DiffComboBox );
        displayPeriod( defaultPeriods.getMaxTimeZeroDifference() , maxTime0DiffNumberField , maxTime0DiffComboBox );
        displayPeriod( defaultPeriods.getDispatchTimeDifference() , dispatchTimeDiffNumberField , dispatchTimeDiffComboBox );
		displayPeriod( defaultPeriods.getEarlyDifference() , earlyDiffNumberField , earlyDiffComboBox );
		displayPeriod( defaultPeriods.getLateDifference() , lateDiffNumberField , lateDiffComboBox );
	}
	
	
	/**
	 * Reads each row through determinePeriod and writes the value into currentPeriods only when it
	 * differs from the stored one; the radio choice is checked the same way. Returns true if any
	 * of the six values changed. For example, 2 with HOUR at 3,600,000 ms gives 7,200,000; if
	 * currentPeriods already holds that value, nothing is set for that row.
	 */
	private boolean storeCurrentSettings()
	{
	    boolean changed = false;
	    long period;
		
		period = determinePeriod( minTime0DiffNumberField , minTime0DiffComboBox);
		if ( currentPeriods.getMinTimeZeroDifference() != period )
		{
		    changed = true;
			currentPeriods.setMinTimeZeroDifference( period );
		}
		period = determinePeriod( maxTime0DiffNumberField , maxTime0DiffComboBox);
        if ( currentPeriods.getMaxTimeZeroDifference() != period )
        {
            changed = true;
            currentPeriods.setMaxTimeZeroDifference( period );
        }
        period = determinePeriod( dispatchTimeDiffNumberField , dispatchTimeDiffComboBox);
        if ( currentPeriods.getDispatchTimeDifference() != period )
        {
            changed = true;
            currentPeriods.setDispatchTimeDifference( period );
        }
		period = determinePeriod( earlyDiffNumberField , earlyDiffComboBox);
		if ( currentPeriods.getEarlyDifference() != period )
        {
            changed = true;
            currentPeriods.setEarlyDifference( period );
        }
		period = determinePeriod( lateDiffNumberField , lateDiffComboBox);
		if ( currentPeriods.getLateDifference() != period )
        {
            changed = true;
            currentPeriods.setLateDifference( period );
        }
		// store the last set value
		boolean applyGlobal = applyGlobalRadioButton.isSelected();
		if (matchingCriteriaGlobal!=applyGlobal)
		{
		    changed = true;
		    matchingCriteriaGlobal = applyGlobal;
		}
		return changed;	
	}
	

	private long determinePeriod( NumberField numberField , JComboBox comboBox)
	{
		// Multiplies the unit length in milliseconds by the field value and truncates toward zero.
		// Fractional input is kept: 1.5 with HOUR at 3,600,000 ms gives 5,400,000.
		double multiplier =  numberField.getDoubleNumber();
		// The cast holds as long as the combo contains only the TimeUnit items added by
		// createPeriodComboBox.
		TimeUnit timeUnit = (TimeUnit) comboBox.getSelectedItem();
		return (long) ( timeUnit.getMillis() * multiplier);
	}


    public void setPeriods( SkillScorePeriods currentPeriods )
    {
        // Stores the caller's object itself, so later OK and Apply presses write into it. The
        // fields then show its five periods, and the radio buttons are left unchanged.
        this.currentPeriods = currentPeriods;
        displayPeriod( this.currentPeriods.getMinTimeZeroDifference() , minTime0DiffNumberField , minTime0DiffComboBox );
        displayPeriod( this.currentPeriods.getMaxTimeZeroDifference() , maxTime0DiffNumberField , maxTime0DiffComboBox );
        displayPeriod( this.currentPeriods.getDispatchTimeDifference() , dispatchTimeDiffNumberField , dispatchTimeDiffComboBox );
        displayPeriod( this.currentPeriods.getEarlyDifference() , earlyDiffNumberField , earlyDiffComboBox );
        displayPeriod( this.currentPeriods.getLateDifference() , lateDiffNumberField , lateDiffComboBox );        
    }


	public SkillScorePeriods getPeriods() {
		// Returns the live object that OK and Apply modify.
		return currentPeriods;
	}
	
	
	// apply options parameter
	public boolean isMatchingCriteriaGlobal(){
		// Reflects the radio choice as of the last OK or Apply that stored it; Cancel leaves the
		// previous value.
		return matchingCriteriaGlobal;
	}
	
	
	public void setApplyListener( ActionListener applyListener )
	{
		this.applyListener = applyListener;
	}
}
