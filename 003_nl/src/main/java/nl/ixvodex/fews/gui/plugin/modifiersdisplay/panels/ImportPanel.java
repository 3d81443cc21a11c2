/*
 * Collects the input for importing modifiers from a file: the file itself, a time shift given as
 * an amount plus a year, month or day unit, and whether creation time should come from the system
 * clock. OK stays disabled until a file is chosen. OK and Cancel record option and dispose the
 * modal dialog. As a TimeShiftCalculator it later applies the chosen shift, either by calendar
 * arithmetic in shiftTime or as a fixed millisecond span in getTimeShift.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.panels;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import nl.ixvodex.fews.gui.plugin.modifiersdisplay.Messages;
import nl.ixvodex.fews.system.plugin.archiveimportmodule.importers.modifiers.TimeShiftCalculator;
import nl.ixvodex.util.FastGregorianCalendar;
import nl.ixvodex.util.ThreadLocalCache;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.FastFileChooser;
import nl.ixvodex.util.swing.JButtonPanel;
import nl.ixvodex.util.swing.JDisposableDialog;
import nl.ixvodex.util.swing.MnemonicUtils;

public class ImportPanel extends JDisposableDialog implements TimeShiftCalculator {

    /**
     * The combo box is filled in this order and shiftTime switches on the selected index, so
     * indexes 0, 1 and 2 must stay year, month and day.
     */
    private static final TimeUnit[] TIME_UNITS = {TimeUnit.YEAR, TimeUnit.MONTH, TimeUnit.DAY};
    /**
     * Remains CLOSED_OPTION when the window is closed without pressing OK or Cancel.
     */
    private int option = JOptionPane.CLOSED_OPTION;
    private File selectedImportFile = null;
    private final JComboBox<TimeUnit> comboBox;
    private final SpinnerNumberModel timeShiftSpinnerModel;
    private final JButton okButton;
    private final static ThreadLocalCache<FastGregorianCalendar> CALENDARS_THREAD_LOCAL = new ThreadLocalCache<>();
    private final JCheckBox checkBox;
    /**
     * Reuses one calendar per thread and creates it on first use with the default locale; the zone
     * is set on every call because the cached calendar may have been made for another zone.
     */
    private static Calendar getCalendar(final TimeZone timeZone) {
        FastGregorianCalendar calendar = CALENDARS_THREAD_LOCAL.get();
        if (calendar == null) {
            calendar = new FastGregorianCalendar(timeZone, Locale.getDefault());
            CALENDARS_THREAD_LOCAL.set(calendar, FastGregorianCalendar.clasz.getShallowMemorySize());
        }
        calendar.setTimeZone(timeZone);
        return calendar;
    }

    public ImportPanel(final Window owner) {
        super(owner, ModalityType.APPLICATION_MODAL);


        JLabel label = MnemonicUtils.createLabel(Messages.get("ImportPanel.timeShift"));
        comboBox = new JComboBox<>();
        for (TimeUnit timeUnit : TIME_UNITS) {
            comboBox.addItem(timeUnit);
        }
        // Starts at 0 with step 1 over the whole int range, so a negative amount shifts times
        // backwards.
        timeShiftSpinnerModel = new SpinnerNumberModel(0, Integer.MIN_VALUE, Integer.MAX_VALUE, 1);
        final JSpinner timeShiftSpinner = new JSpinner(timeShiftSpinnerModel);
        ((JSpinner.DefaultEditor) timeShiftSpinner.getEditor()).getTextField().setColumns(15);
        // Index 2 makes day the default unit.
        comboBox.setSelectedIndex(2);

        final JPanel centerPanel = new JPanel();
        centerPanel.setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.weightx = .5;
        gbc.weighty = .5;
        gbc.anchor = GridBagConstraints.LINE_END;
        gbc.insets = new Insets(5, 5, 5, 5);

        final String selectedCsvFile = Messages.get("ImportPanel.selectedFile");
        JLabel selectFileLabel = MnemonicUtils.createLabel(selectedCsvFile);
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        centerPanel.add(selectFileLabel, gbc);

        final JLabel selectFile = MnemonicUtils.createLabel(Messages.get("ImportPanel.noFileSelected"));
        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        centerPanel.add(selectFile, gbc);

        final JButton openFileButton = MnemonicUtils.createButton(Messages.get("ImportPanel.selectFile"));
        openFileButton.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent actionEvent) {
                final FastFileChooser fastFileChooser = new FastFileChooser();
                // This local shadows the field option, so the chooser's result never changes the
                // dialog's result.
                int option = fastFileChooser.showOpenDialog(owner);
                if (option == JFileChooser.APPROVE_OPTION) {
                    selectedImportFile = fastFileChooser.getSelectedFile();
                    selectFile.setText(selectedImportFile.getName());
                    // okButton is assigned later in the constructor, but this runs only on a
                    // button click, after construction has finished.
                    okButton.setEnabled(true);
                }
            }
        });
        centerPanel.add(openFileButton);

        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        centerPanel.add(label, gbc);

        gbc.gridx = 1;
        gbc.gridy = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        centerPanel.add(timeShiftSpinner, gbc);

        gbc.gridx = 2;
        gbc.gridy = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        centerPanel.add(comboBox, gbc);


        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        centerPanel.add(MnemonicUtils.createLabel(Messages.get("ImportPanel.creationTime")), gbc);


        gbc.gridx = 1;
        gbc.gridy = 2;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        checkBox = new JCheckBox();
        centerPanel.add(checkBox, gbc);

        final Container cp = getContentPane();
        cp.setLayout(new BorderLayout());
        cp.add(centerPanel, BorderLayout.CENTER);

        final JButtonPanel buttonPanel = new JButtonPanel(rootPane);

        okButton = buttonPanel.addOkButton(actionEvent -> {
            option = JOptionPane.OK_OPTION;
            dispose();
        });
        // Disabled until the file chooser approves a file.
        okButton.setEnabled(false);
        buttonPanel.addCancelButton(actionEvent -> {
            option = JOptionPane.CANCEL_OPTION;
            dispose();
        });

        cp.add(buttonPanel, BorderLayout.SOUTH);

        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        // Packing, titling and centring happen only when an owner is given.
        if (owner != null) {
            pack();
            setTitle(Messages.get("ImportPanel.title"));
            WindowUtils.centerToOwner(this);
        }
    }

    public boolean useSystemTimeForCreationTime() {
        return checkBox.isSelected();
    }

    /**
     * Loads time into a calendar in the default time zone and adds the spinner amount to the field
     * matching the selected unit index. For example, 2 with index 1 adds two months. The result is
     * the shifted epoch milliseconds, and an index outside 0 to 2 leaves the time unchanged.
     */
    public long shiftTime(final long time) {
        Calendar calendar = getCalendar(TimeZone.getDefault());
        calendar.setTimeInMillis(time);
        int increment = (Integer) timeShiftSpinnerModel.getValue();
        switch (comboBox.getSelectedIndex()) {
            case 0:
                calendar.add(Calendar.YEAR, increment);
                break;
            case 1:
                calendar.add(Calendar.MONTH, increment);
                break;
            case 2:
                calendar.add(Calendar.DAY_OF_YEAR, increment);
                break;
        }
        return calendar.getTime().getTime();
    }

    /**
     * Scales the spinner amount by the selected unit's getMaximumMillis, a fixed length per unit;
     * shiftTime instead steps calendar fields.
     */
    public long getTimeShift() {
        final TimeUnit selectedItem = (TimeUnit) comboBox.getSelectedItem();
        Integer value = (Integer) timeShiftSpinnerModel.getValue();
        return value * selectedItem.getMaximumMillis();
    }

    /**
     * Null until the file chooser approves a file.
     */
    public File getSelectedImportFile() {
        return selectedImportFile;
    }

    public int getOption() {
        return option;
    }
}
