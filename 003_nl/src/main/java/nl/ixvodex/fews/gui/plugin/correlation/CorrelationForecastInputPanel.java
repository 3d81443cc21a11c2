/*
 * Swing panel where the user picks a forecast time zero in a date field and presses a refresh
 * button, which asks the linked CorrelationDialog to evaluate and show the hydrograph forecast.
 * The dialog link is set through setEnvironment, and until then the button does nothing. The date
 * field starts with the "yyyy-MM-dd HH:mm" pattern and a fifteen-minute minimum step, and
 * customize can replace both later.
 */
package nl.ixvodex.fews.gui.plugin.correlation;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpringLayout;

import nl.ixvodex.util.swing.DateField;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeStep;

public class CorrelationForecastInputPanel extends JPanel {
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    private DateField timeZeroTextField = new DateField();
    private JLabel timeZeroLabel = new JLabel(CorrelationDialog.getLanguage().getString("CorrelationForecastInputPanel.0"));
    private JButton evaluateButton = new JButton( CorrelationDialog.getLanguage().getString("Global.Refresh"));
    /**
     * Stays null until setEnvironment is called, and the refresh handler checks it before calling
     * back.
     */
    private CorrelationDialog parentDialog = null;


    public CorrelationForecastInputPanel() {
        super();
        final SpringLayout springLayout = new SpringLayout();
        setLayout(springLayout);
        add(timeZeroLabel);
        add(timeZeroTextField);
        add(evaluateButton);

        springLayout.putConstraint(SpringLayout.WEST, timeZeroLabel, 5, SpringLayout.WEST, this);
        springLayout.putConstraint(SpringLayout.NORTH, timeZeroLabel, 5, SpringLayout.NORTH, this);

        // The date field sits 5 pixels right of the label, and both are 5 pixels below the panel's
        // top edge.
        springLayout.putConstraint(SpringLayout.WEST, timeZeroTextField, 5, SpringLayout.EAST, timeZeroLabel);
        springLayout.putConstraint(SpringLayout.NORTH, timeZeroTextField, 5, SpringLayout.NORTH, this);


        // The button's right edge is pinned 10 pixels inside the panel's right edge, so it stays
        // at the right as the panel widens.
        springLayout.putConstraint(SpringLayout.EAST, evaluateButton, -10, SpringLayout.EAST, this);
        springLayout.putConstraint(SpringLayout.NORTH, evaluateButton, 5, SpringLayout.NORTH, this);


        timeZeroLabel.setDisplayedMnemonic(CorrelationDialog.getLanguage().getMnemonic("CorrelationForecastInputPanel.0"));
        // The label's mnemonic moves keyboard focus to the date field.
        timeZeroLabel.setLabelFor(timeZeroTextField);
        // The defaults go through the same null-checked path that outside callers use.
        customize(dateFormat, SimpleEquidistantTimeStep.FIFTEEN_MINUTES);


        evaluateButton.setMnemonic(CorrelationDialog.getLanguage().getMnemonic("Global.Refresh"));

        evaluateButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                evaluateButtonActionPerformed();
            }
        });
    }

    /**
     * Clicks made before setEnvironment has linked a dialog are ignored.
     */
    private void evaluateButtonActionPerformed(){
        if (parentDialog!=null)
            parentDialog.evaluateAndShowHydrographForecast();
    }

    public void setEnvironment(CorrelationDialog dlg) {
        parentDialog = dlg;
    }

    public void setTimeZero(long timeZero){
        timeZeroTextField.setTime(timeZero);
    }


    public long getTimeZero() {
        return timeZeroTextField.getTime();
    }

    /**
     * Both arguments are required, and a null throws NullPointerException before the date field is
     * changed.
     */
    public void customize(SimpleDateFormat format, TimeStep minimumTimeStep) {
       if (format == null) throw new NullPointerException("Argument 'format' missing");
       if (minimumTimeStep == null) throw new NullPointerException("Argument 'timeStep' missing");
        timeZeroTextField.customize(format, minimumTimeStep);
    }
}
