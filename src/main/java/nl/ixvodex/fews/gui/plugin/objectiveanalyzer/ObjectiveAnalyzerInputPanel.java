/*
 * Left-hand control panel of the objective analyzer display. It lists the sets, opens the selected
 * one, and lets the user switch historical mode, pick a past water day, and edit the what-if and
 * target flows. The day combo box's enabled state doubles as the historical mode flag, and most
 * methods branch on it. Every change ends in displaySetData, which works out displaySystemTime and
 * asks the ObjectiveAnalyzerEnvironment to redraw. The openingDataSet flag stops the field
 * listeners from starting recalculations while fields are filled in by code. initialize must run
 * before a set is opened, and loadWaterDays must fill the combo before historical mode is used.
 */
package nl.ixvodex.fews.gui.plugin.objectiveanalyzer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.LinkedHashMap;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import nl.ixvodex.fews.gui.plugin.FewsDialogUtil;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.util.swing.NumberField;

import org.apache.log4j.Logger;

public class ObjectiveAnalyzerInputPanel extends JPanel
{
    private static final Logger log = Logger.getLogger( ObjectiveAnalyzerInputPanel.class );

    private static SimpleDateFormat dateFormat = new SimpleDateFormat( "dd-MM-yyyy" );
    /**
     * Sets the number of past days offered in the combo. The same count is passed when target
     * series are read and written.
     */
    private static int numDaysHistoricalMode = 30;

    private JList objectiveAnalyzerSetList = new JList();
    private NumberField targetFlow;
    private NumberField whatifFlow;
    private JButton openButton = new JButton();
    private JButton saveTargetButton = new JButton();
    private JCheckBox modeCheckBox = new JCheckBox();
    private JComboBox dayComboBox = new JComboBox();

    /**
     * Starts true, so field edits are ignored until the first open, mode switch or day change has
     * finished.
     */
    private boolean openingDataSet = true; // Used to control the chain of events.

    private ObjectiveAnalyzerEnvironment displayEnvironment;
    private DataStore dataStore;
    private SystemActivityDescriptor systemActivityDescriptor;
    private long systemTime;
    /**
     * The time whose water day target is currently shown: the live system time, or one day after
     * the chosen historical day.
     */
    private long displaySystemTime;
    private ObjectiveAnalyzerSet selectedObjectiveAnalyzerSet = null;

    /**
     * A null environment is rejected because every display and status bar action goes through it.
     */
    public ObjectiveAnalyzerInputPanel( ObjectiveAnalyzerEnvironment displayEnvironment )
    {
        if( displayEnvironment == null )
        {
            throw new IllegalArgumentException( "Argument 'displayEnvironment' is null." );
        }
        this.displayEnvironment = displayEnvironment;
        init();
    }

    private void init()
    {
        targetFlow = new NumberField( 0.0d, 0.0d, 999999.0d, 0.5 );
        whatifFlow = new NumberField( 0.0d, 0.0d, 999999.0d, 0.5 );

        objectiveAnalyzerSetList.addMouseListener( new MouseAdapter()
        {
            public void mouseClicked( MouseEvent e )
            {
                objectiveAnalyzerSetListMouseClicked( e );
            }
        } );

        openButton.setPreferredSize( new Dimension( 80, 23 ) );
        openButton.setText( "Open" );
        openButton.setMnemonic( 'O' );
        openButton.setSelected( true );
        openButton.addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent e )
            {
                openButtonActionPerformed();
            }
        } );

        saveTargetButton.setPreferredSize( new Dimension( 80, 23 ) );
        saveTargetButton.setText( "Save target" );
        saveTargetButton.setMnemonic( 'S' );
        saveTargetButton.setEnabled( false );
        saveTargetButton.addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent e )
            {
                saveTargetButtonActionPerformed();
            }
        } );

        modeCheckBox.setText( "" );
        modeCheckBox.setMnemonic( 'H' );
        modeCheckBox.addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent e )
            {
                checkBoxModeActionPerformed();
            }
        } );

        dayComboBox.setEnabled( false );
        dayComboBox.setRenderer( new DateListCellRenderer( dateFormat ) );
        // Only SELECTED events go on, so the DESELECTED event that comes with each change does not
        // redraw a second time.
        dayComboBox.addItemListener( new ItemListener()
        {
            public void itemStateChanged( ItemEvent e )
            {
                if( e.getStateChange() == ItemEvent.SELECTED )
                {
                    dayComboBoxActionPerformed();
                }
            }
        } );

        setLayout( new BorderLayout() );
        setBorder( FewsDialogUtil.getTitledRaisedBorder( "" ) );

        objectiveAnalyzerSetList.setBorder( FewsDialogUtil.getTitledRaisedBorder( "" ) );
        add( objectiveAnalyzerSetList, BorderLayout.CENTER );

        JPanel bottomPanel = new JPanel();
        bottomPanel.setMinimumSize( new Dimension( 1, 200 ) );
        bottomPanel.setMaximumSize( new Dimension( 1, 200 ) );
        bottomPanel.setPreferredSize( new Dimension( 1, 200 ) );
        bottomPanel.setLayout( new GridBagLayout() );

        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets( 3, 4, 3, 4 );
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 0.5;
        c.gridx = 1;
        c.gridy = 0;
        c.gridwidth = 1;
        bottomPanel.add( openButton, c );

        JLabel modeLabel = new JLabel( "Historical mode" );
        c.gridx = 0;
        c.gridy = 1;
        bottomPanel.add( modeLabel, c );
        c.gridx = 1;
        c.gridy = 1;
        bottomPanel.add( modeCheckBox, c );

        JLabel waterDayLabel = new JLabel( "Water day" );
        c.gridx = 0;
        c.gridy = 2;
        bottomPanel.add( waterDayLabel, c );
        c.gridx = 1;
        c.gridy = 2;
        bottomPanel.add( dayComboBox, c );

        JLabel whatifFlowLabel = new JLabel( "WhatIf flow" );
        c.gridx = 0;
        c.gridy = 3;
        bottomPanel.add( whatifFlowLabel, c );
        c.gridx = 1;
        c.gridy = 3;
        bottomPanel.add( whatifFlow, c );

        JLabel targetFlowLabel = new JLabel( "Target flow" );
        c.gridx = 0;
        c.gridy = 4;
        bottomPanel.add( targetFlowLabel, c );
        c.gridx = 1;
        c.gridy = 4;
        bottomPanel.add( targetFlow, c );

        c.gridx = 1;
        c.gridy = 5;
        bottomPanel.add( saveTargetButton, c );
        add( bottomPanel, BorderLayout.SOUTH );

        // Bind the value of the numberFields to a method.
        JFormattedTextField textField = whatifFlow.getTextField();
        // Typing in either number field fires a "value" change, which starts a recalculation
        // unless openingDataSet is set.
        textField.addPropertyChangeListener( "value", new PropertyChangeListener()
        {
            public void propertyChange( PropertyChangeEvent e )
            {
                adjustWhatIf();
            }
        } );
        textField = targetFlow.getTextField();
        textField.addPropertyChangeListener( "value", new PropertyChangeListener()
        {
            public void propertyChange( PropertyChangeEvent e )
            {
                adjustMeanToHitTarget();
            }
        } );
        // No set opened at the beginning.
        enableControls( false );
    }

    /**
     * Fills the list from the map's values in the map's own iteration order and preselects the
     * first set. That set is not opened until Open is pressed or the list is double-clicked.
     */
    public void initialize( LinkedHashMap objectiveAnalyzerSets, DataStore dataStore, SystemActivityDescriptor systemActivityDescriptor, long systemTime, long displaySystemTime )
    {
        this.dataStore = dataStore;
        this.systemActivityDescriptor = systemActivityDescriptor;
        this.systemTime = systemTime;
        this.displaySystemTime = displaySystemTime;
        Collection sets = objectiveAnalyzerSets.values();
        objectiveAnalyzerSetList.setListData( sets.toArray() );
        if( objectiveAnalyzerSetList.getModel().getSize() > 0 )
        {
            objectiveAnalyzerSetList.setSelectedIndex( 0 );
        }
    }

    public JButton getDefaultButton()
    {
        return openButton;
    }

    public void setSystemTime( long systemTime )
    {
        this.systemTime = systemTime;
    }

    public ObjectiveAnalyzerSet getSelectedObjectiveAnalyzerSet()
    {
        return selectedObjectiveAnalyzerSet;
    }

    /**
     * Target flow and mode check box follow the argument. The what-if field depends only on the
     * mode and is disabled in historical mode whatever the argument.
     */
    public void enableControls( boolean enable )
    {
        targetFlow.setEnabled( enable );
        modeCheckBox.setEnabled( enable );
        // The whatif can only be changed outside historical mode.
        if( dayComboBox.isEnabled() )
        {
            whatifFlow.setEnabled( false );
        }
        else
        {
            whatifFlow.setEnabled( true );
        }
    }

    private void objectiveAnalyzerSetListMouseClicked( MouseEvent e )
    {
        // A double-click acts like pressing Open.
        if( e.getClickCount() == 2 )
        {
            openButtonActionPerformed();
        }
    }

    private void saveTargetButtonActionPerformed()
    {
        // Passes the water day now shown to the set, so a historical day's target is handled under
        // that day.
        if( selectedObjectiveAnalyzerSet != null )
        {
            selectedObjectiveAnalyzerSet.saveWaterDayTarget( displaySystemTime );
        }
    }

    /**
     * Opens the list selection, but only when it differs by name, ignoring case, from the set
     * already open, so choosing the same set again does nothing. The previous set's changed target
     * is written before the switch. The flag stays raised the whole time, so the programmatic
     * setValue calls here do not trigger recalculation.
     */
    public void openButtonActionPerformed()
    {
        openingDataSet = true; // Chain of events must be stopped.
        
        ObjectiveAnalyzerSet set = (ObjectiveAnalyzerSet) objectiveAnalyzerSetList.getSelectedValue();
        if( set != null )
        {
            if( selectedObjectiveAnalyzerSet == null ||
                !set.getName().equalsIgnoreCase( selectedObjectiveAnalyzerSet.getName() ) )
            {
                // New object.

                // Clear the statusBar.
                displayEnvironment.clearStatusBar();

                // Save the current data set, if necessary.
                saveSelectedObjectiveAnalyzerSetTarget();

                // The new object.
                selectedObjectiveAnalyzerSet = set;
                enableControls( true );
                // Saving is off by default and turned on below only when the target series was
                // read without error.
                saveTargetButton.setEnabled( false );

                if( selectedObjectiveAnalyzerSet.getTargetVariable() != null )
                {
                    // The target series is read only for sets with a target variable. The read
                    // goes back numDaysHistoricalMode days from the live system time.
                    selectedObjectiveAnalyzerSet.readTargetTimeSeriesArray( systemTime, numDaysHistoricalMode, dataStore, systemActivityDescriptor );

                    // Only non-historical mode can change targets.
                    if( selectedObjectiveAnalyzerSet.getLastStatus() == 0 )
                    {
                        if( !dayComboBox.isEnabled() )
                        {
                            saveTargetButton.setEnabled( true );
                        }
                    }

                }

                // Show the default whatif of the opened set.
                whatifFlow.setValue( new Float( selectedObjectiveAnalyzerSet.getWhatif() ) );
                // displaySetData clears the status bar, so the read messages are shown only after
                // it, or they would be wiped at once.
                displaySetData();

                // Errors about reading, shown after displaySetData has cleared the statusBar.
                if( selectedObjectiveAnalyzerSet.getTargetVariable() != null )
                {
                    displayObjectiveAnalyzerSetMessages( true );
                }
            }
        }
        else
        {
            // With nothing selected in the list, the controls are turned off but the previously
            // opened set stays selected.
            enableControls( false );
        }
        openingDataSet = false;
    }

    private void checkBoxModeActionPerformed()
    {
        openingDataSet = true; // Chain of events must be stopped.
        
        // Toggling the combo's enabled state is what switches historical mode on or off.
        dayComboBox.setEnabled( !dayComboBox.isEnabled() );
        if( selectedObjectiveAnalyzerSet != null )
        {
            // Only non-historical mode can change targets.
            if( selectedObjectiveAnalyzerSet.canSaveTargets() )
            {
                if( dayComboBox.isEnabled() )
                {
                    // When historical, neither save nor change whatif.
                    saveTargetButton.setEnabled( false );
                    whatifFlow.setEnabled( false );
                }
                else
                {
                    // Not historical, do buttons again.
                    saveTargetButton.setEnabled( true );
                    whatifFlow.setEnabled( true );
                }
            }
        }
        displaySetData();
        openingDataSet = false;
    }

    private void dayComboBoxActionPerformed()
    {
        openingDataSet = true; // Chain of events must be stopped.

        displaySetData();
        openingDataSet = false;
    }

    /**
     * Calculates the targets and call on the ObjectiveAnalyzerDisplay to redo the graph and calculations.
     */
    private void displaySetData()
    {
        if( selectedObjectiveAnalyzerSet != null )
        {
            // Clear the statusBar.
            displayEnvironment.clearStatusBar();

            // Historical mode is user-controlled...
            if( dayComboBox.isEnabled() )
            {
                // Historical
                Long dayInMillis = (Long) dayComboBox.getSelectedItem();
                // The chosen day is moved forward by 86,400,000 ms (one day). The redraw is also
                // given this time, while live mode uses the environment's default call.
                displaySystemTime = dayInMillis.longValue() + (24 * 3600 * 1000);
                displayTarget();
                displayEnvironment.displayObjectiveAnalyzerSet( selectedObjectiveAnalyzerSet, displaySystemTime );
            }
            else
            {
                // Non-historical
                displaySystemTime = systemTime;
                displayTarget();
                displayEnvironment.displayObjectiveAnalyzerSet( selectedObjectiveAnalyzerSet );
            }
        }
    }

    /**
     * Set the user a target value... Do NOT calculate yet.
     */
    private void displayTarget()
    {
        // Lets the set fix its target for the water day first, and then shows it. Callers hold
        // openingDataSet, so this setValue does not start adjustMeanToHitTarget.
        selectedObjectiveAnalyzerSet.setWaterDayTarget( displaySystemTime );
        targetFlow.setValue( new Float( selectedObjectiveAnalyzerSet.getTarget() ) );
    }

    private void adjustWhatIf()
    {
        if( openingDataSet ) return; // Chain of events must be stopped.

        if( selectedObjectiveAnalyzerSet != null )
        {
            // The field value is narrowed to float before it is stored on the set, and then the
            // environment recalculates from it.
            selectedObjectiveAnalyzerSet.setWhatif( (float) whatifFlow.getDoubleNumber() );
            displayEnvironment.adjustWhatIf( selectedObjectiveAnalyzerSet );
        }
    }

    private void adjustMeanToHitTarget()
    {
        if( openingDataSet ) return; // Chain of events must be stopped.

        if( selectedObjectiveAnalyzerSet != null )
        {
            // A user-entered target replaces the set's target, and the environment is asked to
            // work out the mean needed to hit it.
            selectedObjectiveAnalyzerSet.setTarget( (float) targetFlow.getDoubleNumber() );
            displayEnvironment.adjustMeanToHitTarget( selectedObjectiveAnalyzerSet );
        }
    }

    /**
     * Writes the target series only when the open set reports a changed target. Write errors are
     * shown in a dialog rather than the status bar.
     */
    public void saveSelectedObjectiveAnalyzerSetTarget()
    {
        // Only save when the target was changed.
        if( selectedObjectiveAnalyzerSet != null && selectedObjectiveAnalyzerSet.isTargetChanged() )
        {
            // Write the target time series array.
            selectedObjectiveAnalyzerSet.writeTargetTimeSeriesArray( systemTime, numDaysHistoricalMode, dataStore, systemActivityDescriptor );
            
            // Errors about writing.
            displayObjectiveAnalyzerSetMessages( false );
        }
    }

    /**
     * 
     * @param time non-historical time of being.
     */
    public void loadWaterDays( long time )
    {
        // Fills the combo with numDaysHistoricalMode past days, starting one day before the whole
        // day of the given time and going back a day each step. Example: from day D it adds D-1
        // through D-30. Items are appended without clearing, so each call adds another set of
        // days.
        long dayInMillis = ObjectiveAnalyzerUtil.timeToWholeDay( time );

        // Exclude today as a day.
        dayInMillis -= (24 * 3600 * 1000);

        for( int i = 0; i < numDaysHistoricalMode; i++ )
        {
            dayComboBox.addItem( new Long( dayInMillis ) );
            dayInMillis -= (24 * 3600 * 1000);
        }
    }

    private void displayObjectiveAnalyzerSetMessages( boolean displayInStatusBar )
    {
        // A status of 0 means the last read or write succeeded and nothing is shown.
        int status = selectedObjectiveAnalyzerSet.getLastStatus();
        if( status != 0 )
        {
            String moreMsg = "";
            // Exception details go to the log.
            if( selectedObjectiveAnalyzerSet.getLastException().length() > 0 )
            {
                log.error( selectedObjectiveAnalyzerSet.getLastException() );
                moreMsg = "   See details in log-file";
            }

            // Read results go to the status bar with their status. Write results, which come while
            // the user is switching sets, are shown in a modal dialog.
            if( displayInStatusBar )
            {
                displayEnvironment.setStatusBarText( status, selectedObjectiveAnalyzerSet.getLastMessage() + moreMsg );
            }
            else
            {
                JOptionPane.showMessageDialog( this, selectedObjectiveAnalyzerSet.getLastMessage() + moreMsg, "ObjectiveAnalyzerDisplay", JOptionPane.INFORMATION_MESSAGE );
            }
        }
    }
}
