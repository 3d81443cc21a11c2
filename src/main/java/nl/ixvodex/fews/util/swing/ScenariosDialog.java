/*
 * Modal-capable dialog that builds one row per scenario, with the scenario name, each variable
 * name and one editable number field per value of that variable. initialize must run before the
 * dialog is shown or setUpdatedValues is called, because it stores the data set and creates the
 * field array. setUpdatedValues writes the field values back in the same scenario, variable and
 * value order that initialize used to create the fields. runScenario reports whether the dialog
 * was closed through the Run button.
 */
package nl.ixvodex.fews.util.swing;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToolBar;

import nl.ixvodex.fews.gui.FewsGuiUtil;
import nl.ixvodex.fews.gui.plugin.FewsDialog;
import nl.ixvodex.fews.gui.plugin.FewsDialogUtil;
import nl.ixvodex.fews.system.plugin.scenario.ScenarioDataSet;
import nl.ixvodex.fews.util.whatIfScenario.WhatIfScenarioTransformationDataSet;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.NumberField;

/**
 * Dialog showing the values of all scenario variables in editable number fields.
 */
public class ScenariosDialog
	extends FewsDialog
{
	
	private static float maxFloatNumber = 9999;
	private static float minFloatNumber = -9999;
	
	JPanel contentPanel = new JPanel(new BorderLayout());
	
	/**
	 * Number of grid columns the scenario name label spans; variable labels start in the column
	 * after it.
	 */
	private static int LABELWIDTH = 5;
	
	NumberField[] field;
	private ScenarioDataSet scenarioDataSet;
	
	JToolBar toolBar;
	
	private boolean run;
	
	public ScenariosDialog( JFrame frame, String title, boolean modal )
	{
		super(frame, title, modal);

		try
		{
			jbInit();         
			pack();
		}
		catch (Exception e)
		{
			// Checked exceptions from building the toolbar are rethrown unchecked, so construction
			// fails instead of leaving a dialog without its command row.
			throw new RuntimeException(e);    
		}   

		if(WindowUtils.findTopWindow() != null) 
			WindowUtils.centerToOwner(this);
	}
	
	/**
	 * Dialog main panel
	 */
	public JComponent getGUI(){
		contentPanel.setMinimumSize(new Dimension(725,725));
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		contentPanel.setSize(screenSize.width, screenSize.height);   			
		contentPanel.validate();
		return contentPanel; 
	}
	
	/**
	 * Dialog status bar for now empty
	 */
	public JComponent getStatusBar(){
		return null;
	}

	/**
	 * Action performed on help button
	 */
	public ActionListener createHelpTopicListener() {
		return FewsGuiUtil.createHelpTopicListener(this, 29, "Scenario Editor");
	}
	/**
	 * Returns toolBar
	 */
  public JToolBar getCommandRow() {
    return toolBar;
  }
  
  /**
   * No default button
   */
  public JButton getDefaultButton() {
    return null;
  }
	
	private void jbInit()
	{    
		jbInitToolbar();     
	}
	
	private void jbInitToolbar()
	{
		JButton cancelButton = new JButton();
		cancelButton.setText("Cancel");
		cancelButton.setMnemonic('C');

		cancelButton.setBounds(new Rectangle(370, 506, 168, 23));

		cancelButton.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				cancelButtonActionPerformed();    
			}
		});
		
		JButton runButton = new JButton();
		runButton.setText("Run Scenarios");
		runButton.setMnemonic('R');

		runButton.setBounds(new Rectangle(370, 506, 168, 23));
		
		runButton.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				runButtonActionPerformed();    
			}
		});
		
		JButton saveButton = new JButton();
		saveButton.setText("Save as Default");
		saveButton.setMnemonic('S');

		saveButton.setBounds(new Rectangle(370, 506, 168, 23));
		
		saveButton.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				saveButtonActionPerformed();    
			}
		});
		
		saveButton.setEnabled(false);
		
		List buttons = new ArrayList();
		buttons.add(runButton);
		buttons.add(cancelButton);
		buttons.add(super.getHelpButton());
		
		// The save button is built but left out of this list, so only Run, Cancel and Help appear
		// in the toolbar.
		toolBar = super.getCommandRow(buttons);
		toolBar.setFloatable(false);
	}
	
	private void cancelButtonActionPerformed()
	{
		closeDialog();
	}
	
	private void saveButtonActionPerformed()
	{
	}
	private void runButtonActionPerformed()
	{
		// Set before closing, so a caller reading runScenario after the dialog closes can tell Run
		// apart from Cancel.
		run = true;
		closeDialog();	
	}
	
	public boolean runScenario(){
		return run;
	}
	
	public void initialize ( long time0, ScenarioDataSet scenarioDataSet, File defaultDataFile ){
		
		// Reset on each call, so a Run from an earlier use of the dialog does not carry over.
		run = false;
		
		if ( scenarioDataSet == null )
			throw new IllegalArgumentException("no scenarios defined");
		
		this.scenarioDataSet = scenarioDataSet;
		
		if ( defaultDataFile.exists() ){
		}
		
		//Set the panel for this dialog
		JPanel scenarioPanel = new JPanel();
		
		int nrScenarios = scenarioDataSet.size();
		
		// First pass only counts values over all scenarios and variables, to size the field array
		// before any field is created.
		int nrFields = 0;
		
		for ( int iScenario=0; iScenario<nrScenarios; iScenario++){
			
			//get the name of the scenario
			String name = scenarioDataSet.getScenarioName(iScenario);
			//and the arraylist with the transformation data sets
			ArrayList list = scenarioDataSet.getScenario(name);
			
			for ( int iVariable=0; iVariable<list.size(); iVariable++){
				
				//get the data set
				WhatIfScenarioTransformationDataSet set = (WhatIfScenarioTransformationDataSet) list.get(iVariable);
				
				//fields
				for ( int iValue=0; iValue<set.getValueCount(); iValue++)
					nrFields++;
				
			}
			
		}
		
		scenarioPanel.setLayout(new GridBagLayout());
		scenarioPanel.setMinimumSize(new Dimension(725, 350	));

		GridBagConstraints c = new GridBagConstraints();
		
		//width of each column and height every row
    c.fill = GridBagConstraints.HORIZONTAL;
    c.ipadx = FewsDialogUtil.THREE_SPACES;     
    c.ipady = FewsDialogUtil.THREE_SPACES;    
    c.weightx = 1.0;
    c.weighty = 1.0;
    c.gridheight = 1;
    
    // Each scenario increments gridy before placing its label, so the first scenario goes in row
    // 1.
    c.gridy=0;
    
    c.insets 	= new Insets(FewsDialogUtil.FIVE_SPACES,
    											 FewsDialogUtil.FIVE_SPACES,
                           FewsDialogUtil.FIVE_SPACES,
                           FewsDialogUtil.FIVE_SPACES);                       

    //create the number fields
    field = new NumberField[nrFields];
    
    // The counter is reused as the next free slot in the field array for the second pass.
    nrFields=0;
    for ( int iScenario=0; iScenario<nrScenarios; iScenario++){
			
    	
			//get the name of the scenario and fill the first scenario name label
			String name = scenarioDataSet.getScenarioName(iScenario);
			c.gridx=0;
    	c.gridy++;
			c.gridwidth = LABELWIDTH;
			JLabel label = new JLabel(name); 
			scenarioPanel.add(label,c);	
    	
			//and the arraylist with the transformation data sets
			c.gridx=LABELWIDTH-1;
			c.gridwidth = 1;
			ArrayList list = scenarioDataSet.getScenario(name);
			
			for ( int iVariable=0; iVariable<list.size(); iVariable++){
				
				//get the data set
				WhatIfScenarioTransformationDataSet set = (WhatIfScenarioTransformationDataSet) list.get(iVariable);
				
				c.gridx++;
				JLabel variableName = new JLabel(set.getVariable()); 
				scenarioPanel.add(variableName,c);	
				
				//fields
				for ( int iValue=0; iValue<set.getValueCount(); iValue++){
				
					c.gridx++;
	    		// Each field starts at the data set's current value and is bounded by the static
	    		// minimum and maximum of -9999 and 9999.
	    		field[nrFields] = new NumberField(set.getValue(iValue), minFloatNumber, maxFloatNumber, 0.01);
					scenarioPanel.add(field[nrFields],c);
					nrFields++;
				}
				
			}
			
			
		}
    // Clears the panel from any earlier initialize call, so only the new scenario grid is shown.
    contentPanel.removeAll();
    contentPanel.setLayout(new BorderLayout());
		contentPanel.add(scenarioPanel, BorderLayout.CENTER);
	}
	
	public void initialize (long time0, ScenarioDataSet scenarioDataSet, String defaultDataFileName ){
		File defaultDataFile = new File(defaultDataFileName);
		initialize(  time0, scenarioDataSet, defaultDataFile );
	}
	
	public void setUpdatedValues(){
		
		//update the ScenarioDataSet with the new values from the number fields
		int nrFields = 0;
		
		int nrScenarios = scenarioDataSet.size();
		
		for ( int iScenario=0; iScenario<nrScenarios; iScenario++){
			
			//get the name of the scenario
			String name = scenarioDataSet.getScenarioName(iScenario);
			//and the arraylist with the data sets;
			ArrayList list = scenarioDataSet.getScenario(name);
			
			for ( int iVariable=0; iVariable<list.size(); iVariable++){
				
				//get the data set
				WhatIfScenarioTransformationDataSet set = (WhatIfScenarioTransformationDataSet) list.get(iVariable);
				
				//fields
				for ( int iValue=0; iValue<set.getValueCount(); iValue++){
					// Walks the same nested order as initialize, so field index n maps back to the
					// nth value created there.
					set.setValue(iValue,new Double(field[nrFields].getDoubleNumber()));
					nrFields++;
				}
				
			}
			
		}
		
	}
	
}
