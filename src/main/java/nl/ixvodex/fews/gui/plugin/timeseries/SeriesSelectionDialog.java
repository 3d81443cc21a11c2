/*
 * Lets the user pick one X series from a combo box and one or more Y series from a multi-select
 * list, and hands both choices back after the dialog closes. The caller fills the widgets with
 * setXCombobox and setYSeriesList, may preselect entries with setSelectedXSeries and
 * setSelectedYSeriesList, shows the dialog, then checks isCanceled before it reads
 * getSelectedXSeries and getSelectedYSeries. Only apply copies the widget selections into those
 * result fields, and it runs only when OK is pressed. Closing or cancelling leaves the result
 * fields unchanged, which is null if OK has never succeeded.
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
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.EmptyBorder;

import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.swing.JButtonPanel;

public class SeriesSelectionDialog extends JDialog
{
    private static Messages messages = Messages.initLanguage(SeriesSelectionDialog.class.getPackage().getName(), "messages");

    private JButtonPanel buttonPanel;
    private JPanel selectionPanel = new JPanel();
    private JComboBox comboBox = new JComboBox();
    private String[] ySeriesListData;
    private JList list = new JList(ySeriesListData);

    private String selectedXSeries;
    private String[] selectedYSeries;
    private boolean canceled = true; //Was the Dialog canceled (at startup always true).

    public SeriesSelectionDialog(Frame owner)
    {
        super(owner);
        init();
    }

    private void init()
    {
        setSize(200, 250);
        setTitle(messages.getString("SeriesSelectionDialog.Title"));
        // The close button does nothing by default here, so the window cross goes through the
        // listener, which records the cancel before it disposes the dialog.
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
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
        public void actionPerformed(ActionEvent e)
        {
            // When apply refuses because no Y series is selected, the dialog stays open and
            // canceled stays true. The user can then fix the selection or cancel.
            boolean successful = apply();
            if (!successful)
                return;

            // This is the only place that clears canceled, so a caller sees false only after a
            // successful OK.
            canceled = false;
            dispose();
        }
    };

    private WindowListener windowClosingAndCancelButtonListener = new WindowAdapter()
    {
        public void windowClosing(WindowEvent e)
        {
            canceled = true;
            dispose();
        }
    };

    private WindowAdapter windowListener = new WindowAdapter()
    {
        public void windowClosing(WindowEvent e)
        {
            canceled = true;
            dispose();
        }
    };

    private JPanel getSelectionPanel()
    {
        selectionPanel.setLayout(new GridBagLayout());
        selectionPanel.setBorder(new EmptyBorder(2, 2, 2, 2));
        selectionPanel.setPreferredSize(new Dimension(-1, 100));
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.weightx = 0.5;
        constraints.weighty = 0.5;
        constraints.anchor = GridBagConstraints.LINE_END;
        constraints.insets = new Insets(5, 5, 5, 5);

        JLabel xLabel = new JLabel("X-series");
        JLabel yLabel = new JLabel("Y-series");

        // Multiple-interval mode allows several Y series, including rows that are not next to each
        // other.
        list.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        JScrollPane jScrollPane = new JScrollPane(list);
        jScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.fill = GridBagConstraints.NONE;
        selectionPanel.add(xLabel, constraints);

        constraints.gridx = 1;
        constraints.gridy = 0;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        selectionPanel.add(comboBox, constraints);

        constraints.gridx = 0;
        constraints.gridy = 1;
        constraints.fill = GridBagConstraints.NONE;
        selectionPanel.add(yLabel, constraints);

        constraints.gridx = 1;
        constraints.gridy = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        selectionPanel.add(jScrollPane, constraints);

        return selectionPanel;
    }

    public void setXCombobox(String[] seriesListData)
    {
        // The items replace the earlier ones rather than being added to them. Adding the first
        // item to an empty combo box makes it the selection, so the first entry becomes the
        // default X series.
        comboBox.removeAllItems();
        for (String item : seriesListData)
            comboBox.addItem(item);
    }

    public void setYSeriesList(String[] seriesListData)
    {
        // The array is kept so that setSelectedYSeriesList can map names to row indices in the
        // same order as the list.
        this.ySeriesListData = seriesListData;

        list.setListData(ySeriesListData);
    }

    public String[] getSelectedListData()
    {
        // The values come back in ascending row order, and an empty selection gives an empty array
        // rather than null.
        Object[] values = list.getSelectedValues();
        String[] listData = new String[values.length];

        for (int i = 0; i < values.length; i++)
            listData[i] = new String(values[i].toString());

        return listData;
    }

    public void setSelectedXSeries(String series)
    {
        // This is a linear search by equals. The argument must not be null, and a name that
        // matches no item leaves the current selection as it was.
        for (int i = 0; i < comboBox.getItemCount(); i++)
        {
            if (series.equals(comboBox.getItemAt(i)))
            {
                comboBox.setSelectedIndex(i);
                break;
            }
        }
    }

    /**
     * The matching rows are added to any existing selection rather than replacing it, and
     * setYSeriesList must have been called first because the loop walks ySeriesListData. Example:
     * with the list {"A","B","C"} and the sorted selection {"A","C"}, rows 0 and 2 become
     * selected.
     */
    public void setSelectedYSeriesList(String[] selectedSeries)
    {
        int index = 0;
        for (String item : ySeriesListData)
        {
            // selectedSeries needs to be sorted for this binarySearch to work
            if (Arrays.binarySearch(selectedSeries, item) > -1)
                list.addSelectionInterval(index, index);

            index++;
        }
    }

    public String getSelectedXSeries()
    {
        return selectedXSeries;
    }

    public String[] getSelectedYSeries()
    {
        return selectedYSeries;
    }

    private boolean apply()
    {
        // Only the Y list is checked. The X series can still come back null if the combo box has
        // no items.
        if (list.getSelectedIndices().length == 0)
        {
            JOptionPane.showMessageDialog
                (this,
                 messages.getString("SeriesSelectionDialog.NoSeriesSelected"),
                 messages.getString("SeriesSelectionDialog.InvalidSelection"),
                 JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // The cast holds because setXCombobox adds only Strings.
        selectedXSeries = (String) comboBox.getSelectedItem();
        selectedYSeries = getSelectedListData();
        return true;
    }

}
