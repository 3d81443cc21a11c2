/*
 * Lets the user pick one X series from a combo box and one or more Y series from a multi-select
 * list. The caller fills both with setXCombobox and setYSeriesList, may preset choices with
 * setSelectedXSeries and setSelectedYSeriesList, and shows the dialog. Afterwards it checks
 * isCanceled and reads getSelectedXSeries and getSelectedYSeries, which only a successful OK sets.
 * OK is refused, with an error message, while no Y series is selected. canceled starts as true and
 * only OK clears it, so any other way of closing counts as cancel.
 */
package nl.ixvodex.fews.gui.plugin.timeseries;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Arrays;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.EmptyBorder;

import nl.ixvodex.util.swing.JButtonPanel;
import nl.ixvodex.util.swing.JDisposableDialog;

public class SeriesSelectionDialog extends JDisposableDialog
{
    private JButtonPanel buttonPanel;

    private JPanel selectionPanel = new JPanel();
    private JComboBox comboBox = new JComboBox();
    /**
     * The array last passed to setYSeriesList; setSelectedYSeriesList maps names to list indices
     * through it.
     */
    private String[] ySeriesListData;
    private JList list = new JList(ySeriesListData);

    private String selectedXSeries;
    private String[] selectedYSeries;
    /**
     * Stays true unless apply succeeds.
     */
    private boolean canceled = true;

    public SeriesSelectionDialog(Frame parentFrame)
    {
        super(parentFrame);
        init();
    }

    private void init()
    {
        setSize(200, 250);
        setTitle(Messages.get("SeriesSelectionDialog.Title"));
        // Closing the window does nothing by itself; the closing listener marks the dialog
        // canceled and disposes it.
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        addWindowListener(windowClosingAndCancelButtonListener);
        setContentPane(getJContentPane());
        setResizable(false);

        addWindowListener(windowListener);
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
        buttonPanel = new JButtonPanel(getRootPane());
        buttonPanel.addOkButton(okButtonActionListener);
        buttonPanel.addCancelButton(windowClosingAndCancelButtonListener);
        return buttonPanel;
    }

    private ActionListener okButtonActionListener = new ActionListener()
    {
        public void actionPerformed(final ActionEvent actionEvent)
        {
            // When apply refuses, the dialog stays open and canceled keeps its value.
            if(!apply())
            {
                return;
            }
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
    private WindowAdapter windowListener =  new WindowAdapter()
    {
        public void windowClosing(final WindowEvent e)
        {
            //This dialog was closed, so "Cancel"
            canceled = true;
            dispose();
        }

    };

    private JPanel getSelectionPanel()
    {

        selectionPanel.setLayout(new GridBagLayout());
        selectionPanel.setBorder(new EmptyBorder(2, 2, 2, 2));
        selectionPanel.setPreferredSize(new Dimension(-1, 100));

        GridBagConstraints lc = new GridBagConstraints();
        lc.weightx = 0.5;
        lc.weighty = 0.5;
        lc.anchor = GridBagConstraints.LINE_END;
        lc.insets = new Insets(5,5,5,5);

        JLabel xLabel = new JLabel("X-series");
        JLabel yLabel = new JLabel("Y-series");
        // Allows several separate ranges, so any set of Y series can be chosen.
        list.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        JScrollPane scrollPane = new JScrollPane(list);
        scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

        lc.gridx = 0;
        lc.gridy = 0;
        lc.fill = GridBagConstraints.NONE;
        selectionPanel.add(xLabel, lc);
        lc.gridx = 1;
        lc.gridy = 0;
        lc.fill = GridBagConstraints.HORIZONTAL;
        selectionPanel.add(comboBox, lc);

        lc.gridx = 0;
        lc.gridy = 1;
        lc.fill = GridBagConstraints.NONE;
        selectionPanel.add(yLabel, lc);
        lc.gridx = 1;
        lc.gridy = 1;
        lc.fill = GridBagConstraints.HORIZONTAL;
        selectionPanel.add(scrollPane, lc);

        return selectionPanel;
    }

    /**
     * Replaces all items, keeping the given order. Call this before setSelectedXSeries, which can
     * only select items already present.
     */
    public void setXCombobox(String[] xSeries)
    {
        comboBox.removeAllItems();
        for (String xSeries1 : xSeries) {
            comboBox.addItem(xSeries1);
        }

    }

    public void setYSeriesList(String[] ySeries)
    {
        ySeriesListData = ySeries;
        list.setListData(ySeriesListData);
    }

    /**
     * Selected values come back in increasing index order and are converted to strings.
     */
    public String[] getSelectedListData()
    {
        Object[] selectedValues = list.getSelectedValues();
        String[] returnValue = new String[selectedValues.length];
        for(int i=0; i<selectedValues.length; i++)
            returnValue[i] = new String(selectedValues[i].toString());
        return returnValue;
    }

    /**
     * Selects the first item equal to the name. If no item matches, the current selection is kept.
     */
    public void setSelectedXSeries(String selectedSeries)
    {
        for (int i = 0; i < comboBox.getItemCount(); i++)
        {
            if(selectedSeries.equals(comboBox.getItemAt(i)))
            {
                comboBox.setSelectedIndex(i);
                break;
            }
        }
    }

    /**
     * Requires setYSeriesList to have run first. It adds to the existing selection and does not
     * clear it. For example, the list {"a","b","c"} with the argument {"c","a"} selects indices 0
     * and 2.
     */
    public void setSelectedYSeriesList(String [] selectedSeries)
    {
        int i=0;
        for(String series: ySeriesListData)
        {
            if(Arrays.asList(selectedSeries).contains(series))
                list.addSelectionInterval(i, i);
            i++;
        }

    }

    /**
     * Remains null until OK has succeeded at least once.
     */
    public String getSelectedXSeries()
    {
        return selectedXSeries;
    }

    public String[] getSelectedYSeries()
    {
        return selectedYSeries;
    }

    /**
     * Validates the input and captures the result. Copying into the fields happens only after the
     * check, so a refused OK leaves the earlier results untouched.
     */
    private boolean apply()
    {
        //Check if at least one Y-series is selected
        if(list.getSelectedIndices().length==0)
        {
            JOptionPane.showMessageDialog(this, Messages.get("SeriesSelectionDialog.NoSeriesSelected"), Messages.get("SeriesSelectionDialog.InvalidSelection"), JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // This is null when the combo box is empty or nothing is selected.
        selectedXSeries = (String)comboBox.getSelectedItem();
        selectedYSeries = getSelectedListData();
        return true;
    }
}
