/*
 * A modal dialog that asks for a time and a value, prefilled with the given start time and value.
 * The time is picked in a date chooser whose spinner steps by the given equidistant time step,
 * shown in the given date format. The caller shows the dialog, which blocks until it is closed. It
 * then reads getOption and, after OK, getTime and getValue.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.modifiers;

import com.toedter.calendar.JDateChooser;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;

import nl.ixvodex.fews.gui.plugin.timeseries.SpinnerTimeStepDateModel;
import nl.ixvodex.fews.util.FewsSpinnerDateEditor;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.JButtonPanel;
import nl.ixvodex.util.swing.JDisposableDialog;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;

public class AdjustSelectedTimeStepDialog extends JDisposableDialog {
    /**
     * Stays -1 until a button is pressed: 0 for OK, 2 for Cancel; closing the window leaves it at
     * -1.
     */
    int option = -1;
    private JTextField valueTextField;
    private JDateChooser dateChooser;

    /**
     * Disabling it keeps the prefilled time, so only the value can change.
     */
    public void enableTimeField(boolean value) {
        dateChooser.setEnabled(value);
    }

    public int getOption() {
        return option;
    }

    public AdjustSelectedTimeStepDialog(Window window, long startTime, float startValue, SimpleEquidistantTimeStep timeStep,
            FastDateFormat fastDateFormat) {
        super(window, Dialog.ModalityType.APPLICATION_MODAL);
        Container pane = this.getContentPane();
        pane.setLayout(new BorderLayout());

        JButtonPanel buttonPanel = new JButtonPanel(getRootPane());
        buttonPanel.addOkButton(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                option = 0;
                AdjustSelectedTimeStepDialog.this.dispose();
            }
        });
        buttonPanel.addCancelButton(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                option = 2;
                AdjustSelectedTimeStepDialog.this.dispose();
            }
        });
        pane.add(buttonPanel, BorderLayout.SOUTH);
        JPanel valuePanel = new JPanel();
        valuePanel.setLayout(new FlowLayout(FlowLayout.LEFT));

        FewsSpinnerDateEditor timeEditor = new FewsSpinnerDateEditor(new SpinnerTimeStepDateModel(timeStep), fastDateFormat);
        JDateChooser timeField = new JDateChooser(null, null, fastDateFormat.toPattern(), timeEditor);
        valueTextField = new JTextField();

        timeField.setDate(new Date(startTime));
        this.dateChooser = timeField;
        dateChooser.setDateFormatString(fastDateFormat.toPattern());

        valuePanel.add(timeField);
        valueTextField.setText(String.valueOf(startValue));
        valueTextField.setSize(100, valueTextField.getHeight());
        valuePanel.add(valueTextField);

        pane.add(valuePanel);

        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        // Without an owner window, the dialog is not packed, titled or centred here.
        if (window != null) {
            pack();
            setTitle("");
            WindowUtils.centerToOwner(this);
        }
    }

    public float getValue() {
        // Float.parseFloat throws NumberFormatException when the text is not a number, for example
        // after letters are typed.
        return Float.parseFloat(String.valueOf(valueTextField.getText()));
    }

    public long getTime() {
        return dateChooser.getDate().getTime();
    }
}
