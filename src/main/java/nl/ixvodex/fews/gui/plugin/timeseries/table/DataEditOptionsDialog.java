/*
 * A small dialog asks the user for a maximum gap size as a whole number, starting from 80 or a
 * caller-supplied value. Child panels and buttons are built lazily by getter methods on their
 * first call from initialize. Every edit of the text field reparses it into intGap and enables OK
 * only for positive numbers. OK and Cancel set the pressed flags and dispose the dialog; the
 * caller then reads isOkPressed or isCancelPressed and getIntGap.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.table;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import nl.ixvodex.fews.util.language.Messages;

public class DataEditOptionsDialog extends JDialog 
{

    private JPanel jContentPane = null;
    private JPanel buttonPanel = null;
    private JButton okButton = null;
    private JButton cancelButton = null;
    private JPanel optionsPanel = null;
    private JLabel intGapLabel = null;
    private JTextField intGapTextField = null;
    /**
     * The default gap size, used when no value is passed in; each successful parse overwrites it,
     * positive or not.
     */
    private int intGap = 80;
    /**
     * Set only by OK, so it stays false when the dialog is cancelled or closed.
     */
    private boolean okPressed = false;
    /**
     * Starts true, so closing the window by other means counts as cancel. OK clears it.
     */
    private boolean cancelPressed = true;

    private static Messages messages = Messages.initLanguage(DataEditOptionsDialog.class.getPackage().getName(),"messages");

    /**
     * This is the default constructor
     */
    public DataEditOptionsDialog() 
    {
        super();
        initialize();
    }

    /**
     * Stores the initial gap before initialize, which copies it into the text field.
     */
    public DataEditOptionsDialog(Frame owner,int intGap)
    {
        super(owner);
        this.intGap=intGap;
        initialize();
    }

    /**
     * This method initializes this
     */
    private void initialize() 
    {
        // The content pane must be set before the text is written, because getJContentPane is what
        // creates intGapTextField. Writing the text then fires the document listener, which parses
        // it and sets OK's enabled state.
        this.setSize(220, 100);
        this.setTitle(messages.getString("set.max.fill.gap"));
        this.setContentPane(getJContentPane());
        this.setResizable(false);
        intGapTextField.setText("" + intGap);
    }

    /**
     * This method initializes jContentPane
     *
     * @return javax.swing.JPanel
     */
    private JPanel getJContentPane() 
    {
        if (jContentPane == null) 
        {
            jContentPane = new JPanel();
            jContentPane.setLayout(new BorderLayout());
            jContentPane.add(getButtonPanel(), BorderLayout.SOUTH);
            jContentPane.add(getOptionsPanel(), BorderLayout.CENTER);
        }
        return jContentPane;
    }

    /**
     * This method initializes buttonPanel
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getButtonPanel() 
    {
        // OK goes in the first cell of row 0 and Cancel at column 1 of the same row, so they sit
        // side by side.
        if (buttonPanel == null) 
        {
            GridBagConstraints gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.ipadx = 1;
            gridBagConstraints.insets = new Insets(5, 5, 5, 5);           
            GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
            gridBagConstraints1.gridx = 1;
            gridBagConstraints1.insets = new Insets(5, 5, 5, 5);

            gridBagConstraints1.gridy = 0;
            buttonPanel = new JPanel();
            buttonPanel.setLayout(new GridBagLayout());
            buttonPanel.add(getOkButton(), gridBagConstraints);
            buttonPanel.add(getCancelButton(), gridBagConstraints1);
        }
        return buttonPanel;
    }

    /**
     * This method initializes okButton
     * 
     * @return javax.swing.JButton
     */
    private JButton getOkButton() 
    {
        if (okButton == null) 
        {
            okButton = new JButton();
            okButton.setText(messages.getString("Global.OK"));
            okButton.addActionListener(new java.awt.event.ActionListener()
            {
                public void actionPerformed(java.awt.event.ActionEvent e)
                {
                   // Clears cancelPressed so the two flags do not both read true after OK.
                   okPressed=true;
                   cancelPressed=false;
                   DataEditOptionsDialog.this.dispose();
                }
            });
        }
        return okButton;
    }

    /**
     * This method initializes cancelButton
     * 
     * @return javax.swing.JButton
     */
    private JButton getCancelButton() 
    {
        if (cancelButton == null) 
        {
            cancelButton = new JButton();
            cancelButton.setText(messages.getString("Global.Cancel"));
            cancelButton.addActionListener(new java.awt.event.ActionListener()
            {
                public void actionPerformed(java.awt.event.ActionEvent e)
                {
                   cancelPressed=true;
                   DataEditOptionsDialog.this.dispose();
                }
            });
        }
        return cancelButton;
    }

    /**
     * This method initializes optionsPanel
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getOptionsPanel() 
    {
        if (optionsPanel == null) 
        {
            // The text field sits at column 1 and takes all spare width (weightx 1, horizontal
            // fill); the label keeps its natural size at column 0.
            GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
            gridBagConstraints3.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints3.gridy = 0;
            gridBagConstraints3.weightx = 1.0;
            gridBagConstraints3.insets = new Insets(5, 5, 5, 5);
            gridBagConstraints3.gridx = 1;
            GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
            gridBagConstraints2.gridx = 0;
            gridBagConstraints2.insets = new Insets(5, 5, 5, 5);
            gridBagConstraints2.gridy = 0;
            intGapLabel = new JLabel();
            intGapLabel.setText(messages.getString("gap.size") + ":");
            optionsPanel = new JPanel();
            optionsPanel.setLayout(new GridBagLayout());
            optionsPanel.add(intGapLabel, gridBagConstraints2);
            optionsPanel.add(getIntGapTextField(), gridBagConstraints3);
        }
        return optionsPanel;
    }

    /**
     * This method initializes intGapTextField
     * 
     * @return javax.swing.JTextField
     */
    private JTextField getIntGapTextField() 
    {
        if (intGapTextField == null) {
            intGapTextField = new JTextField();
            // All three document events reparse, so typing, deleting and attribute changes keep
            // intGap and the OK button in step with the text.
            intGapTextField.getDocument().addDocumentListener(new DocumentListener(){

                public void changedUpdate(DocumentEvent e)
                {
                    updateIntGap();
                }
                public void insertUpdate(DocumentEvent e)
                {
                    updateIntGap();
                }
                public void removeUpdate(DocumentEvent e)
                {
                    updateIntGap();
                }
                

            });

        }
        return intGapTextField;
    }

    /**
     * Parses the gap size from the text field and enables the OK button only for a positive value.
     */
    private void updateIntGap()
    {
        try
        {
            // "12" sets intGap to 12 and enables OK; "0" or "-5" are stored but disable OK. "" or
            // "abc" throw NumberFormatException, which leaves intGap at its last parsed value with
            // OK disabled.
            intGap=Integer.parseInt(intGapTextField.getText());
            okButton.setEnabled(intGap>0);
        }
        catch (NumberFormatException nfe)
        {
          okButton.setEnabled(false);
        }
    }

    /**
     * @return Returns the okPressed.
     */
    public boolean isOkPressed()
    {
        return okPressed;
    }

    /**
     * @return Returns the cancelPressed.
     */
    public boolean isCancelPressed()
    {
        return cancelPressed;
    }

    /**
     * @return Returns the intGap.
     */
    public int getIntGap()
    {
        // After Cancel this still holds the last successfully parsed text, not the initial value,
        // so it is meaningful only when isOkPressed is true.
        return intGap;
    }

}
