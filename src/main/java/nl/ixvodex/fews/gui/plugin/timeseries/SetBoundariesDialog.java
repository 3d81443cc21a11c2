/*
 * Edits the lowest and highest bin boundaries as numbers and tracks whether the boundaries are
 * automatic, meaning equal to the data's minimum and maximum. The constructor fills the fields
 * with those automatic values or with the given boundaries, and only then attaches the listener
 * that clears the automatic flag on any value change. The "Automatic" button restores the data
 * range and sets the flag again. NaN stands for an empty field in both directions. After closing,
 * the caller checks isCanceled and reads isAutomaticBoundarySelectionSelected and the two getters.
 */
package nl.ixvodex.fews.gui.plugin.timeseries;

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
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.NumberFormat;

import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import nl.ixvodex.fews.gui.plugin.timeseries.statistics.Messages;
import nl.ixvodex.util.swing.JButtonPanel;
import nl.ixvodex.util.swing.JDisposableDialog;

public class SetBoundariesDialog extends JDisposableDialog
{
    private JFormattedTextField lowestBinBoundaryField;
    private JFormattedTextField highestBinBoundaryField;
    /**
     * Starts as the constructor argument. Any field value change clears it, and the Automatic
     * button sets it again.
     */
    private boolean automaticBoundarySelection = true;
    /**
     * The data range that the Automatic button and automatic mode put into the fields.
     */
    private final float minDataValue;
    private final float maxDataValue;

    private boolean canceled = true;

    public SetBoundariesDialog(Frame parentFrame, float lowestBinBoundary, float highestBinBoundary,
                               boolean automaticBoundarySelection, float minDataValue, float maxDataValue)
    {
        super(parentFrame);
        this.automaticBoundarySelection = automaticBoundarySelection;
        this.minDataValue = minDataValue;
        this.maxDataValue = maxDataValue;
        init();

        // In automatic mode the given boundaries are ignored and the data range is shown instead.
        if (automaticBoundarySelection)
        {
            setSelectedLowestBinBoundary(minDataValue);
            setSelectedHighestBinBoundary(maxDataValue);
        }
        else
        {
            setSelectedLowestBinBoundary(lowestBinBoundary);
            setSelectedHighestBinBoundary(highestBinBoundary);
        }

        // These listeners are attached after the initial values are set, so filling the fields
        // does not clear the automatic flag.
        lowestBinBoundaryField.addPropertyChangeListener("value", propertyChangeListener);
        highestBinBoundaryField.addPropertyChangeListener("value", propertyChangeListener);
    }

    private void init()
    {
        setTitle(Messages.get("SetBoundariesDialog.Title"));
        // Closing the window goes through the closing listener, which marks the dialog canceled
        // and disposes it.
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        addWindowListener(windowClosingAndCancelButtonListener);
        setContentPane(getJContentPane());
        pack();
        setResizable(false);
    }

    public boolean isCanceled()
    {
        return canceled;
    }

    private JPanel getJContentPane()
    {
        JPanel jContentPane = new JPanel();
        jContentPane.setLayout(new BorderLayout());
        jContentPane.add(getButtonPanel(), BorderLayout.SOUTH);
        jContentPane.add(getSelectionPanel(), BorderLayout.CENTER);
        return jContentPane;
    }

    private JPanel getButtonPanel()
    {
        JButtonPanel buttonPanel = new JButtonPanel(getRootPane());
        buttonPanel.addOkButton(okButtonActionListener);
        buttonPanel.addCancelButton(windowClosingAndCancelButtonListener);
        buttonPanel.addButton(setToAutomaticButtonActionListener, Messages.get("SetBoundariesDialog.Automatic"));
        return buttonPanel;
    }

    /**
     * Accepts the fields as they are; the values are read afterwards through the getters.
     */
    private ActionListener okButtonActionListener = new ActionListener()
    {
        public void actionPerformed(final ActionEvent actionEvent)
        {
            canceled = false;
            dispose();
        }
    };
    private WindowListener windowClosingAndCancelButtonListener = new WindowAdapter()
    {
        public void windowClosing(final WindowEvent e)
        {
            //This dialog was closed, so "Cancel"
            canceled = true;
            dispose();
        }
    };

    private ActionListener setToAutomaticButtonActionListener = new ActionListener()
    {
        public void actionPerformed(final ActionEvent actionEvent)
        {
            // The fields are set before the flag, because these setValue calls can fire the value
            // listener, which clears the flag. Setting it afterwards leaves it true.
            setSelectedLowestBinBoundary(minDataValue);
            setSelectedHighestBinBoundary(maxDataValue);
            automaticBoundarySelection = true;
        }
    };

    /**
     * Fires for each "value" change on either field, including edits the user commits.
     */
    private PropertyChangeListener propertyChangeListener = new PropertyChangeListener()
    {
        public void propertyChange(final PropertyChangeEvent evt)
        {
            automaticBoundarySelection = false;
        }
    };

    private JPanel getSelectionPanel()
    {
        JPanel selectionPanel = new JPanel();
        selectionPanel.setLayout(new GridBagLayout());
        selectionPanel.setBorder(new EmptyBorder(2, 2, 2, 2));

        JLabel lowestBinLabel = new JLabel(Messages.get("SetBoundariesDialog.LowestBinBoundary"));
        lowestBinLabel.setBorder(new EmptyBorder(2, 2, 2, 2));
        // The format follows the default locale. A committed edit becomes a Number parsed by it,
        // such as a Long for "2", so the getters work on Number rather than Float.
        lowestBinBoundaryField = new JFormattedTextField(NumberFormat.getNumberInstance());
        lowestBinBoundaryField.setColumns(10);
        lowestBinBoundaryField.setHorizontalAlignment(SwingConstants.CENTER);
        lowestBinLabel.setLabelFor(lowestBinBoundaryField);

        JLabel highestBinLabel = new JLabel(Messages.get("SetBoundariesDialog.HighestBinBoundary"));
        highestBinLabel.setBorder(new EmptyBorder(2, 2, 2, 2));
        highestBinBoundaryField = new JFormattedTextField(NumberFormat.getNumberInstance());
        highestBinBoundaryField.setColumns(10);
        highestBinBoundaryField.setHorizontalAlignment(SwingConstants.CENTER);
        highestBinLabel.setLabelFor(highestBinBoundaryField);

        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.weighty = 0.5;
        gridBagConstraints.anchor = GridBagConstraints.LINE_END;
        gridBagConstraints.insets = new Insets(5,5,5,5);

        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.NONE;
        selectionPanel.add(lowestBinLabel, gridBagConstraints);
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        selectionPanel.add(lowestBinBoundaryField, gridBagConstraints);

        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.NONE;
        selectionPanel.add(highestBinLabel, gridBagConstraints);
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        selectionPanel.add(highestBinBoundaryField, gridBagConstraints);

        return selectionPanel;
    }

    /**
     * NaN empties the field by setting its value to null; any other value is stored as a boxed
     * Float.
     */
    public void setSelectedLowestBinBoundary(float lowestBinBoundary)
    {
        if (Float.isNaN(lowestBinBoundary))
        {
            lowestBinBoundaryField.setValue(null);
        }
        else
        {
            lowestBinBoundaryField.setValue(lowestBinBoundary);
        }
    }

    public void setSelectedHighestBinBoundary(float highestBinBoundary)
    {
        if (Float.isNaN(highestBinBoundary))
        {
            highestBinBoundaryField.setValue(null);
        }
        else
        {
            highestBinBoundaryField.setValue(highestBinBoundary);
        }
    }

    public boolean isAutomaticBoundarySelectionSelected()
    {
        return automaticBoundarySelection;
    }

    /**
     * Returns NaN when the field is empty, holds a non-number, or holds NaN. Otherwise it converts
     * the value to float; for example, a parsed Long 2 becomes 2.0f.
     */
    public float getSelectedLowestBinBoundary()
    {
        if (lowestBinBoundaryField.getValue() != null && lowestBinBoundaryField.getValue() instanceof Number
                && !Float.isNaN(((Number)lowestBinBoundaryField.getValue()).floatValue()))
        {
            return ((Number)lowestBinBoundaryField.getValue()).floatValue();
        }
        return Float.NaN;
    }

    /**
     * Works the same way as getSelectedLowestBinBoundary, but for the highest boundary field.
     */
    public float getSelectedHighestBinBoundary()
    {
        if (highestBinBoundaryField.getValue() != null && highestBinBoundaryField.getValue() instanceof Number
                && !Float.isNaN(((Number)highestBinBoundaryField.getValue()).floatValue()))
        {
            return ((Number)highestBinBoundaryField.getValue()).floatValue();
        }
        return Float.NaN;
    }
}
