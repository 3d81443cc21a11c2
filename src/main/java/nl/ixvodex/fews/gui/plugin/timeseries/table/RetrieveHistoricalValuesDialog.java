/*
 * Lets the user pick one calendar year inside a given period and reports whether OK or Cancel
 * ended the dialog. The constructor fills the year list from the period's start and end years
 * before building the UI, because the combo box copies that list once when the options panel is
 * created. After the dialog closes, the caller checks isOkPressed or isCancelPressed. It then
 * reads the choice through selectedYearAsLong, which turns the year into milliseconds for 1
 * January at local midnight.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.table;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpringLayout;

import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.Period;

public class RetrieveHistoricalValuesDialog extends JDialog {
    private JPanel jContentPane = null;
    private JPanel buttonPanel = null;
    private JButton okButton = null;
    private JButton cancelButton = null;

    private JPanel optionsPanel = null;
    private JLabel yearLabel = null;
    private JComboBox yearComboBox = null;
    private ArrayList<Integer> lstYear = new ArrayList<>();
    private ArrayList<String> lstMonth = new ArrayList<>();
    private boolean okPressed = false;
    /**
     * Cancel starts out true so a dialog closed through the window frame, without either button,
     * reads as cancelled.
     */
    private boolean cancelPressed = true;
    private static Messages messages = Messages.initLanguage(RetrieveHistoricalValuesDialog.class.getPackage().getName(),"messages");

    /**
     * Leaves the year list empty, so the combo box offers no years, and sets no owner frame.
     */
    public RetrieveHistoricalValuesDialog() {

        this.initialize();
    }


    public RetrieveHistoricalValuesDialog(Frame owner, Period period) {
        super(owner);

        // Years are read in the default time zone; a period from 2019-06-01 to 2021-02-01 yields
        // 2019, 2020 and 2021.
        Calendar cal = Calendar.getInstance();
        cal.setTime(period.getStartDate());
        int startYear = cal.get(Calendar.YEAR);

        cal.setTime(period.getEndDate());
        int endYear = cal.get(Calendar.YEAR);

        // Inclusive range; if the end year comes before the start year the list stays empty.
        for(int i = startYear ;i <= endYear;i++) {
            lstYear.add(new Integer(i)) ;
        }

        // Month names come from the default locale, and only the first twelve entries, January to
        // December, are copied.
        String strMonths[] = DateFormatSymbols.getInstance().getMonths();
        for(int i = 0;i<12;i++) {
            lstMonth.add(strMonths[i]);
        }

        // Must run after lstYear is filled, since the options panel built here copies the list
        // into the combo box.
        this.initialize();
    }

    private void initialize() {
        // A fixed size is used rather than pack, and the dialog is not resizable, so the panels
        // must fit in 220 by 100 pixels.
        this.setSize(220, 100);
        this.setTitle(messages.getString("retrieve.historical.values"));
        this.setContentPane(this.getJContentPane());
        this.setResizable(false);
    }

    private JPanel getJContentPane() {
        if (this.jContentPane == null) {
            this.jContentPane = new JPanel();
            this.jContentPane.setLayout(new BorderLayout());
            this.jContentPane.add(this.getButtonPanel(), BorderLayout.SOUTH);
            this.jContentPane.add(this.getOptionsPanel(), BorderLayout.CENTER);
        }
        return this.jContentPane;
    }

    private JPanel getButtonPanel() {
        if (this.buttonPanel == null) {
            // OK keeps default constraints and takes the first free column, while Cancel is pinned
            // to column 1 of row 0. Both buttons therefore sit on one row with 5 pixel margins.
            GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
            gridBagConstraints11.ipadx = 1;
            gridBagConstraints11.insets = new Insets(5, 5, 5, 5);
            GridBagConstraints gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.gridx = 1;
            gridBagConstraints.insets = new Insets(5, 5, 5, 5);
            gridBagConstraints.gridy = 0;
            this.buttonPanel = new JPanel();
            this.buttonPanel.setLayout(new GridBagLayout());
            this.buttonPanel.add(getOkButton(), gridBagConstraints11);
            this.buttonPanel.add(getCancelButton(), gridBagConstraints);
        }
        return this.buttonPanel;
    }


    private JButton getOkButton() {
        if (this.okButton == null) {
            this.okButton = new JButton();
            this.okButton.setText(messages.getString("Global.OK"));
            this.okButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    okPressed = true;
                    // Both flags are set so the two getters agree after OK.
                    cancelPressed = false;
                    dispose();
                }
            });
        }
        return this.okButton;
    }

    private JButton getCancelButton() {
        if (this.cancelButton == null) {
            this.cancelButton = new JButton();
            this.cancelButton.setText(messages.getString("Global.Cancel"));

            this.cancelButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    cancelPressed = true;
                    dispose();
                }
            });

        }
        return this.cancelButton;
    }

    private JPanel getOptionsPanel() {
        if (this.optionsPanel == null) {
            yearLabel = new JLabel();
            yearLabel.setText(messages.getString("Global.Year"));
            // The combo box takes a snapshot of lstYear here, so later changes to the list do not
            // show.
            yearComboBox = new JComboBox(lstYear.toArray());
            optionsPanel = new JPanel();
            SpringLayout opLayout = new SpringLayout();
            optionsPanel.setLayout(opLayout);
            optionsPanel.add(yearLabel);
            optionsPanel.add(yearComboBox);

            // The label sits 5 pixels in from the panel's left and top edges, and the combo box 5
            // pixels right of the label on the same top line.
            opLayout.putConstraint(SpringLayout.WEST, yearLabel, 5, SpringLayout.WEST, optionsPanel);
            opLayout.putConstraint(SpringLayout.NORTH, yearLabel, 5, SpringLayout.NORTH, optionsPanel);

            opLayout.putConstraint(SpringLayout.WEST, yearComboBox, 5, SpringLayout.EAST, yearLabel);
            opLayout.putConstraint(SpringLayout.NORTH, yearComboBox, 5, SpringLayout.NORTH, optionsPanel);


        }
        return this.optionsPanel;
    }

    public long selectedYearAsLong() {
        // Builds 1 January of the chosen year, for example 2020 becomes 01/01/2020, which parses
        // to midnight in the default time zone.
        String theDate = "01/01/" + yearComboBox.getSelectedItem().toString();
        DateFormat df = new SimpleDateFormat ("dd/MM/yyyy");
        Date d1=null;
        try {
            d1 = df.parse(theDate);
        } catch(Exception ex) {
            System.out.println(ex.toString());
            System.out.println(ex.toString());
        }
        return d1.getTime();
    }

    /**
     * True only when OK closed the dialog.
     */
    public boolean isOkPressed() {
        return okPressed;
    }

    public boolean isCancelPressed() {
        return cancelPressed;
    }
}
