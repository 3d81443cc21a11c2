package nl.ixvodex.fews.gui.plugin.forecast;

import com.toedter.calendar.JDateChooser;
import com.toedter.calendar.JSpinnerDateEditor;

import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import nl.ixvodex.fews.gui.plugin.timeseries.SpinnerTimeStepDateModel;
import nl.ixvodex.util.timeseries.TimeStep;

/**
 * Modal dialog that asks for a new expiry time. showDialog returns the chosen time in epoch
 * milliseconds, or null when the dialog is cancelled.
 */
public class ChangeExpiryTimeDialog extends JDialog
{
    private JDateChooser dateTimeChooser = null;
    private Long returnValue = null;

    /**
     * initialExpiryTime is in epoch milliseconds. It appears, formatted with dateFormat, both in
     * the label and as the chooser's starting value.
     */
    public ChangeExpiryTimeDialog(Dialog owner, TimeStep timeStep, SimpleDateFormat dateFormat, long initialExpiryTime)
    {
        // invoke super class constructor
        super(owner, ForecastDialog.getLanguage().getString("ChangeExpiryTimeDialog.ChangeExpiryTime"), true);

        createGUI(timeStep, dateFormat, initialExpiryTime);

        // position dialog in the middle of the owner
        setLocationRelativeTo(owner);
    }

    public Long showDialog()
    {
        // Cleared so a dialog shown a second time and closed from the window frame returns null
        // rather than the previous result.
        returnValue = null;

        // A JDialog hides on close by default, so closing from the frame also ends up here with
        // null.
        setVisible(true); // The call to setVisible(true) will not return until the dialog closes

        return returnValue;
    }

    private void apply()
    {
        // Read before hiding, while the chooser still holds the user's value.
        returnValue = new Long(getNewExpiryTime());
        setVisible(false);
    }

    private void cancel()
    {
        // Null tells showDialog's caller that nothing was chosen.
        returnValue = null;
        setVisible(false);
    }

    // private action classes

    private Action applyAction = new AbstractAction()
    {
        public void actionPerformed(ActionEvent e)
        {
            apply();
        }
    };

    private Action cancelAction = new AbstractAction()
    {
        public void actionPerformed(ActionEvent e)
        {
            cancel();
        }
    };

    // Local methods
    private long getNewExpiryTime()
    {
        // Epoch milliseconds of the date currently held in the chooser.
        return dateTimeChooser.getDate().getTime();
    }

    // GUI creation
    private void createGUI(TimeStep timeStep, SimpleDateFormat dateFormat, long initialExpiryTime)
    {
        // Create a box-panel with a vertical box-layout.
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.PAGE_AXIS));

        // Create a box-panel for the expiry time label and chooser.
        JPanel textPanel = new JPanel();
        textPanel.setLayout(new BoxLayout(textPanel, BoxLayout.LINE_AXIS));
        textPanel.setBorder(new EmptyBorder(15, 10, 10, 10));

        // Create message for the expiry time change.
        JLabel changeExpiryTimeLabel = new JLabel(ForecastDialog.getLanguage().getString("ChangeExpiryTimeDialog.ChangeExpiryTimeFrom") +
                                                  "  " + dateFormat.format(new Date(initialExpiryTime)) + "  " +
                                                  ForecastDialog.getLanguage().getString("ChangeExpiryTimeDialog.To") + "  ");
        changeExpiryTimeLabel.setHorizontalAlignment(JLabel.LEFT);
        textPanel.add(changeExpiryTimeLabel);

        // Create the dateTimeChooser.
        JSpinnerDateEditor spinnerDateEditor = new JSpinnerDateEditor();
        spinnerDateEditor.setModel(new SpinnerTimeStepDateModel(timeStep));

        // The chooser reuses the label's pattern, so the old and new times are shown in the same
        // form. The spinner model is built from timeStep.
        dateTimeChooser = new JDateChooser(null, new Date(initialExpiryTime), dateFormat.toPattern(), spinnerDateEditor);
        textPanel.add(dateTimeChooser);

        // Add the textPanel to the panel.
        panel.add(textPanel);

        // Create a (flow) panel for the buttons.
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

        // Create and add the buttons.
        JButton applyButton = new JButton(ForecastDialog.getLanguage().getString("ChangeExpiryTimeDialog.Apply"));
        applyButton.addActionListener(applyAction);
        buttonPanel.add(applyButton);

        JButton cancelButton = new JButton(ForecastDialog.getLanguage().getString("ChangeExpiryTimeDialog.Cancel"));
        cancelButton.addActionListener(cancelAction);
        buttonPanel.add(cancelButton);

        // Add the buttonPanel to the panel.
        panel.add(buttonPanel);

        // Add the panel to the dialog.
        getContentPane().add(panel);

        // finalize dialog
        pack();
        // pack runs first, so the non-resizable size is the packed preferred size.
        setResizable(false);
    }
}
