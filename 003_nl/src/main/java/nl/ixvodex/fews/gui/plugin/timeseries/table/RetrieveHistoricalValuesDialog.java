/*
 * Lets the user pick one calendar year out of those a period covers, then reports which button
 * closed the dialog and the chosen year, either as a number or as the millisecond time of its
 * first local midnight. The constructor fills the year list from the period's start and end dates
 * before initialize runs, because the combo box copies that list once, when the options panel is
 * first built. Each panel getter builds its component on its first call and returns the same
 * instance afterwards, so initialize wires the whole content through getJContentPane. The button
 * handlers record the choice and dispose the dialog.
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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpringLayout;

import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FastGregorianCalendar;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.swing.JDisposableDialog;
import nl.ixvodex.util.swing.MnemonicUtils;

/**
 * Dialog for selecting the year for which historical values are retrieved.
 *
 */
public class RetrieveHistoricalValuesDialog extends JDisposableDialog {

    private JPanel jContentPane = null;
    private JPanel buttonPanel = null;
    private JButton okButton = null;
    private JButton cancelButton = null;
    private JPanel optionsPanel = null;
    private JLabel yearLabel = null;
    private JComboBox<Integer> yearComboBox = null;

    private ArrayList<Integer> lstYear = new ArrayList<Integer>();
    private ArrayList<String> lstMonth = new ArrayList<String>();

    /**
     * okPressed is set only by the OK button, while cancelPressed already starts true, so a dialog
     * closed through the window controls reads as not OK.
     */
    private boolean okPressed = false;
    private boolean cancelPressed = true;

    /**
     * This method initializes
     */
    public RetrieveHistoricalValuesDialog() {
        // On this path the year list stays empty, so the combo box offers no years.
        initialize();
    }

    /**
     * Constructs a new dialog for retrieving values.
     *
     * @param owner the owner frame
     * @param period the period whose years can be selected
     */
    public RetrieveHistoricalValuesDialog(Frame owner, Period period) {
        super(owner);

        // Both years are taken in the default time zone and locale, the same zone that
        // selectedYearAsLong parses in.
        FastGregorianCalendar calendar = FastGregorianCalendar.getInstance(TimeZone.getDefault(), Locale.getDefault(), null);

        calendar.setTime(period.getStartDate());
        int yearStart = calendar.get(Calendar.YEAR);

        calendar.setTime(period.getEndDate());
        int yearEnd = calendar.get(Calendar.YEAR);

        // add all years to combobox
        for (int i = yearStart; i <= yearEnd; i++) {
            // Adds each year from the start year to the end year inclusive, so a period inside one
            // year gives a single entry.
            lstYear.add(i);
        }

        // collect the month names
        DateFormatSymbols dfs = DateFormatSymbols.getInstance();
        String[] months = dfs.getMonths();
        // Stops before the last entry of getMonths, which returns thirteen slots for the Gregorian
        // calendar, so at most twelve names are kept.
        for (int i = 0; i < months.length - 1; i++) {
            lstMonth.add(months[i]);
        }

        // Must follow the list filling above, because getOptionsPanel copies lstYear into the
        // combo box only when the panel is first created.
        initialize();
    }

    /**
     * This method initializes this
     */
    private void initialize() {
        // The dialog has a fixed 220 by 100 pixel size and cannot be resized, so its content must
        // fit that space.
        this.setSize(220, 100);
        this.setTitle(Messages.get("retrieve.historical.values"));
        this.setContentPane(getJContentPane());
        this.setResizable(false);
    }

    /**
     * This method initializes jContentPane
     *
     * @return javax.swing.JPanel
     */
    private JPanel getJContentPane() {
        if (jContentPane == null) {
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
    private JPanel getButtonPanel() {
        if (buttonPanel == null) {
            GridBagConstraints gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.ipadx = 1;
            gridBagConstraints.insets = new Insets(5, 5, 5, 5);
            // Cancel goes in column 1 of row 0, to the right of OK; both buttons get 5-pixel
            // insets on every side.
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
     * This method initializes the okButton
     *
     * @return javax.swing.JButton
     */
    private JButton getOkButton() {
        if (okButton == null) {
            okButton = new JButton();
            MnemonicUtils.setTextAndMnemonic(okButton, Messages.get("Global.OK"));
            okButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    okPressed = true;
                    dispose();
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
    private JButton getCancelButton() {
        if (cancelButton == null) {
            cancelButton = new JButton();
            MnemonicUtils.setTextAndMnemonic(cancelButton, Messages.get("Global.Cancel"));
            cancelButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    cancelPressed = true;
                    dispose();
                }
            });
        }
        return cancelButton;
    }

    /**
     * This method initializes optionsPane
     *
     * @return javax.swing.JPanel
     */
    private JPanel getOptionsPanel() {
        if (optionsPanel == null) {
            yearLabel = new JLabel();
            yearLabel.setText(TimeUnit.YEAR.getLocaleName());
            // The array is a snapshot of lstYear at this moment, and the combo box starts with its
            // first and earliest year selected.
            yearComboBox = new JComboBox<Integer>(lstYear.toArray(new Integer[lstYear.size()]));

            optionsPanel = new JPanel();
            SpringLayout layout = new SpringLayout();
            optionsPanel.setLayout(layout);
            optionsPanel.add(yearLabel);
            optionsPanel.add(yearComboBox);

            // The label sits 5 pixels in from the panel's left and top edges, and the combo box
            // sits 5 pixels to the right of the label at the same top offset.
            layout.putConstraint(SpringLayout.WEST, yearLabel, 5, SpringLayout.WEST, optionsPanel);
            layout.putConstraint(SpringLayout.NORTH, yearLabel, 5, SpringLayout.NORTH, optionsPanel);
            layout.putConstraint(SpringLayout.WEST, yearComboBox, 5, SpringLayout.EAST, yearLabel);
            layout.putConstraint(SpringLayout.NORTH, yearComboBox, 5, SpringLayout.NORTH, optionsPanel);
        }
        return optionsPanel;
    }

    /**
     * Returns the value corresponding to the selected year at 01/01/YEAR 00:00 as a long.
     *
     * @return the start of the selected year in milliseconds
     */
    public long selectedYearAsLong() {
        // For a selected year Y, this builds the text 01/01/Y, which the dd/MM/yyyy pattern below
        // reads as midnight on the first of January.
        String yearStr = "01/01/" + yearComboBox.getSelectedItem().toString();

        // The text is parsed in the default time zone, so the result is local midnight expressed
        // as milliseconds since the epoch.
        DateFormat formatter = FastDateFormat.getInstance("dd/MM/yyyy", TimeZone.getDefault(), Locale.getDefault(), null);
        Date date = null;
        try {
            date = formatter.parse(yearStr);
        } catch (Exception ex) {
            System.out.println(ex.toString());
            System.out.println(ex.toString());
        }

        return date.getTime();
    }

    public int selectedYearAsInt() {
        // The selected item is an Integer; parsing its text form back gives the chosen year
        // unchanged.
        return Integer.parseInt(yearComboBox.getSelectedItem().toString());
    }

    public boolean isOkPressed() {
        return okPressed;
    }

    public boolean isCancelPressed() {
        return cancelPressed;
    }
}
