/*
 * Shows the stored versions of one module instance's parameter file in a combo box, loads the
 * selected version into the parameter table, and saves the edited table as a new version.
 * initialize must be called before setModuleParFileName, because filling the version list reads
 * the stored file set. The module instance descriptor must be set before a version is selected, or
 * the combo box listener clears the table instead of loading it. Selecting a version runs
 * loadModuleParameters, which accepts only files whose schema is pi_parameters.xsd. Saving writes
 * the table's parameters to XML, stores them under the highest existing version plus one, rebuilds
 * the list and reselects the version that was shown before.
 */
package nl.ixvodex.fews.gui.plugin.calibration;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import nl.ixvodex.fews.gui.plugin.FewsDialogUtil;
import nl.ixvodex.fews.pi.PiParameters;
import nl.ixvodex.fews.pi.PiParametersReader;
import nl.ixvodex.fews.pi.PiParametersWriter;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFiles;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.XmlUtils;

/**
 * Displays and processes parameters of calibrated module instance.
 *
 */
public class CalibrationParameterPanel extends JPanel {
    /**
     * Table that shows the parameters and keeps their original and edited values.
     */
    private CalibrationParameterTableBean tableBean = new CalibrationParameterTableBean();
    private JComboBox modelParFilesComboBox = new JComboBox();
    private JButton saveParameterFileButton = new JButton();

    /**
     * Currently selected combo box entry; it supplies the version that is loaded and the version
     * that is saved.
     */
    private ModuleParFileVersion moduleParFileVersion = null;
    /**
     * Name of the parameter file whose versions are listed; matched case-insensitively against
     * each stored file name.
     */
    private String moduleParFileName = null;
    private ModuleInstanceDescriptor moduleInstanceDescriptor = null;
    /**
     * Stored parameter files for all versions; stays null until initialize is called.
     */
    private ConfigFiles<ModuleInstanceDescriptor> moduleParFiles = null;
    private boolean loadingFileVersions;

    /**
     * If jbInit throws, the stack trace is printed and the panel is left only partly built.
     */
    public CalibrationParameterPanel() {
        try {
            jbInit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds a top row with the label, the version combo box and the save button, and puts the
     * parameter table below it.
     */
    private void jbInit() throws Exception {
        BorderLayout borderLayout = new BorderLayout();

        setLayout(borderLayout);

        // Top panel
        GridBagLayout gridBagLayout = new GridBagLayout();
        JPanel topPanel = new JPanel();
        topPanel.setBorder(FewsDialogUtil.getTitledEtchBorder(CalibrationDialog.getLanguage().getString("Global.ModuleInstance")));
        topPanel.setPreferredSize(new Dimension(12, 50));
        topPanel.setLayout(gridBagLayout);
        borderLayout.setHgap(5);
        borderLayout.setVgap(5);

        JLabel  modelParFilesLbl = new JLabel(CalibrationDialog.getLanguage().getString("CalibrationParameterPanel.0"));
        saveParameterFileButton.setText(CalibrationDialog.getLanguage().getString("Global.SaveAs"));
        saveParameterFileButton.setMnemonic(CalibrationDialog.getLanguage().getMnemonic("Global.SaveAs"));
        saveParameterFileButton.setBounds(new Rectangle(370, 506, 400, 23));
        saveParameterFileButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                saveParameterFileButtonActionPerformed();
            }
        });
        // The button is disabled until a version list with at least one entry is shown.
        saveParameterFileButton.setEnabled(false);
        //
        add(topPanel, BorderLayout.NORTH);
        topPanel.add(modelParFilesLbl,     new GridBagConstraints(0, 0, 1, 1, 0.1, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
        // The combo box has weight 1.0 against 0.1 for its neighbours, so it takes most of any
        // extra width.
        topPanel.add(modelParFilesComboBox, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 5), 0, 0));
        topPanel.add(saveParameterFileButton, new GridBagConstraints(2, 0, 1, 1, 0.1, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 5), 0, 0));

        // Table panel with table
        add(tableBean, BorderLayout.CENTER);
        //
        modelParFilesComboBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                modelParFilesComboBoxActionPerformed();
            }
        });
    }

    /**
     * Throws IllegalArgumentException with a localized message when given null, so the file set is
     * never reset to null here.
     */
    public void initialize(ConfigFiles<ModuleInstanceDescriptor> moduleParFiles) {
        if (moduleParFiles == null) {
            throw new IllegalArgumentException(CalibrationDialog.getLanguage().getString("CalibrationParameterPanel.1"));
        }
        this.moduleParFiles = moduleParFiles;
    }

    /**
     * Rebuilds the version list for this file name and selects its first entry, which loads that
     * version's parameters.
     */
    public void setModuleParFileName(String moduleParFileName) throws DataStoreException {
        this.moduleParFileName = moduleParFileName;
        displayModelParFileVersion(this.moduleParFileName);
    }

    public void setModuleInstanceDescriptor(ModuleInstanceDescriptor moduleInstanceDescriptor) {
        this.moduleInstanceDescriptor = moduleInstanceDescriptor;
    }

    public void setParameters(PiParameters piParameters) {
        tableBean.setParameters(piParameters);
    }

    /**
     * The isNew flag is passed on, but the table bean ignores it.
     */
    public void setParameters(PiParameters piParameters, boolean isNew) {
        tableBean.setParameters(piParameters, isNew);
    }

  public PiParameters getParameters() {
    return tableBean.getParameters();
  }

  public String getModuleParFileVersion() {
    // null when the module instance has no parameter file: the dialog reports it as not initialized
    return moduleParFileVersion == null ? null : moduleParFileVersion.getVersion();
  }

    /**
     * Reflects the Adjust check boxes as of the last getParameters call, because the table bean
     * sets this flag only while rebuilding the parameters.
     */
    public boolean isParametersAllowChanged() {
        return tableBean.isAllowChanged();
    }
    //-------------------------------- private methods -----------------------------------------------

    private void modelParFilesComboBoxActionPerformed() {
        int selIndex = modelParFilesComboBox.getSelectedIndex();
        // A negative index, as while the list is emptied, leaves the table and the current version
        // unchanged.
        if (selIndex >= 0) {
            moduleParFileVersion = (ModuleParFileVersion) modelParFilesComboBox.getSelectedItem();

            boolean done = false;
            if ((moduleInstanceDescriptor != null) && (moduleParFileVersion != null)) {
                try {
                    // A DataStoreException is swallowed here; the table is then cleared like any
                    // other failed load.
                    done = loadModuleParameters();
                } catch (DataStoreException e) {
                    done = false;
                }
            }
            if (!done) tableBean.clearTable();
        }
    }

    /**
     * Lists every stored file whose name matches, in store order, as version plus description read
     * from its XML. Adding the first item to the empty combo box, and selecting index 0, fire the
     * combo box listener and so load that version.
     */
    private void displayModelParFileVersion(String modParFileName) throws DataStoreException {
        loadingFileVersions = true;
        modelParFilesComboBox.removeAllItems();
        // A null name leaves the list empty and the save button disabled.
        if (modParFileName != null) {
            int n = moduleParFiles.size();
            for (int i = 0; i < n; i++) {
                ConfigFile configFile = moduleParFiles.get(i);
                if (configFile.getName().equalsIgnoreCase(modParFileName)) {
                    String version = configFile.getVersion();
                    String xmlText = configFile.getText();
                    String description = readDescription(xmlText);
                    ModuleParFileVersion moduleParFileVersion = new ModuleParFileVersion(version, description);
                    modelParFilesComboBox.addItem(moduleParFileVersion);
                }
            }

            if (modelParFilesComboBox.getItemCount() > 0) {
                modelParFilesComboBox.setSelectedIndex(0);
                saveParameterFileButton.setEnabled(true);
            } else {
                saveParameterFileButton.setEnabled(false);
            }

        } else {
          saveParameterFileButton.setEnabled(false);
        }
        loadingFileVersions = false;
    }

    /**
     * Selects the entry whose version matches case-insensitively and makes it current; when
     * nothing matches, the selection and the current version stay as they were. Selecting through
     * the combo box also fires its listener, which reloads that version's stored parameters into
     * the table.
     */
    public void setModuleParFileVersion(String version) {
        if (modelParFilesComboBox.getItemCount() > 0) {
            int iLength = modelParFilesComboBox.getItemCount();
            for (int i = 0; i < iLength; i++) {
                ModuleParFileVersion fileVersion = (ModuleParFileVersion) modelParFilesComboBox.getItemAt(i);
                String fileVer = fileVersion.getVersion();
                if (fileVer.equalsIgnoreCase(version)) {
                    modelParFilesComboBox.setSelectedIndex(i);
                    moduleParFileVersion = fileVersion;
                    saveParameterFileButton.setEnabled(true);
                    return;
                }
            }
        }
    }

    /**
     * Returns true only when the stored file for the descriptor and the selected version exists,
     * uses the pi_parameters.xsd schema and parses; on false the caller clears the table.
     */
    private boolean loadModuleParameters() throws DataStoreException {
        boolean done = false;
        ConfigFile moduleParFile = moduleParFiles.get(moduleInstanceDescriptor, moduleParFileVersion.getVersion());
        if (moduleParFile != null) {
            String xmlText = moduleParFile.getText();
            String schemaLocationString = XmlUtils.getSchemaLocationString(xmlText);
            // The schema file name is taken from the schema location in the XML text and compared
            // case-insensitively.
            String schemaFileName = XmlUtils.getSchemaFileName(schemaLocationString);
            // if not "pi_parameters.xsd" - error, do not accept other formats of calibrated module files
            if (!schemaFileName.equalsIgnoreCase("pi_parameters.xsd")) {
                StringBuilder msg = new StringBuilder("Parameters of module instance ");
                msg.append(moduleInstanceDescriptor.getId()).append(" are stored in unsupported format: ");
                msg.append(schemaFileName).append(" !");
                msg.append("\nCalibration accepts only pi_parameters.xsd format. Please select another module instance.");

                JOptionPane.showMessageDialog(this, msg.toString(), "CalibrationDialog", JOptionPane.ERROR_MESSAGE);
                return false;
            }
            // pi_parameters.xsd
            PiParameters piParameters = readParameters(xmlText);
            if (piParameters != null) {
                // Loads the parameters as the baseline, so later parameter sets are compared
                // against them.
                tableBean.initializeParameters(piParameters);
                done = true;
            }
        }
        return done;
    }

    /**
     * Returns the description from the file's XML, or null when reading throws an IOException; the
     * reader is closed in both cases.
     */
    private String readDescription(final String xmlText) {
        String description = null;
        PiParametersReader piParametersReader;
        try {
            piParametersReader = new PiParametersReader(xmlText);
            try {
                description = piParametersReader.getDescription();
            } finally {
                piParametersReader.close();
            }
        } catch (IOException ex) {
            StringBuffer msg = new StringBuffer(CalibrationDialog.getLanguage().getString("CalibrationParameterPanel.4") +
                                                xmlText + CalibrationDialog.getLanguage().getString("CalibrationParameterPanel.3"));
            msg.append(ExceptionUtils.getMessage(ex));
        }
        return description;
    }

    /**
     * Parses the whole XML text; on failure it shows an error dialog with a localized message that
     * embeds the XML text and the exception message, then returns null.
     */
    private PiParameters readParameters(final String xmlText) {
      PiParametersReader piParametersReader;

      StringBuffer msg = new StringBuffer(CalibrationDialog.getLanguage().getString("CalibrationParameterPanel.2") +
                                          xmlText + CalibrationDialog.getLanguage().getString("CalibrationParameterPanel.5"));

      PiParameters piParameters;
      try {
        piParametersReader = new PiParametersReader(xmlText);
        try {
          piParameters = piParametersReader.read();
        }
        finally {
          piParametersReader.close();
        }
      }
      catch (IOException ex) {
        piParameters = null;
        msg.append(ExceptionUtils.getMessage(ex));
      }
      if (piParameters == null) {
        JOptionPane.showMessageDialog(this, msg, CalibrationDialog.getLanguage().getString("Global.Calibration"), JOptionPane.ERROR_MESSAGE);
      }
      return piParameters;
    }

    /**
     * A cancelled input dialog returns null, so nothing is saved; an empty description still
     * saves.
     */
    private void saveParameterFileButtonActionPerformed() {
        // ask file description
        String fileDescription = getFileDescriptionFromUser();
        if (fileDescription != null) {
            // Disabled for the whole save, so a second click cannot start another save. If
            // rebuilding the list throws, the error is shown and the button is enabled only when
            // the list still has entries.
            saveParameterFileButton.setEnabled(false);
            // The version is read before the list is rebuilt, because rebuilding selects the first
            // entry and replaces the current version.
            String version = moduleParFileVersion.getVersion();

            saveParameterFile(fileDescription);

            try {
                // Rebuilding the list shows the newly added version next to the older ones.
                displayModelParFileVersion(moduleParFileName);
            } catch (DataStoreException e) {
                JOptionPane.showMessageDialog(this, ExceptionUtils.getMessage(e), CalibrationDialog.getLanguage().getString("Global.Calibration"),
                                              JOptionPane.ERROR_MESSAGE);
                saveParameterFileButton.setEnabled(modelParFilesComboBox.getItemCount() > 0);
                return;
            }

            // Goes back to the version that was shown before saving.
            setModuleParFileVersion(version);
            saveParameterFileButton.setEnabled(true);

        }
    }

    /**
     * Returns the trimmed input text, or null when the dialog is cancelled.
     */
    private String getFileDescriptionFromUser() {
        String description = null;
        new JOptionPane();
        // The trailing spaces pad the prompt text, which widens the dialog.
        String userInput = JOptionPane.showInputDialog(this, CalibrationDialog.getLanguage().getString("CalibrationParameterPanel.6") + "                                              ",
                                                       CalibrationDialog.getLanguage().getString("Global.CalibrationDialog"), JOptionPane.PLAIN_MESSAGE);
        if (userInput != null) description = userInput.trim();
        return description;
    }

    /**
     * Errors while writing or storing are shown in a dialog and the method returns; a null XML
     * text, or no stored file for the current version, ends the save without any message.
     */
    private void saveParameterFile(String fileDescription) {
      PiParameters piParameters = getParameters();

      String xmlText;
      try {
        // getParameters also rebuilds the table bean's parameters from the edits and updates its
        // Adjust flag.
        xmlText = PiParametersWriter.write(new CharArrayWriter(), piParameters);
      } catch (IOException e) {
              JOptionPane.showMessageDialog(this, ExceptionUtils.getMessage(e), CalibrationDialog.getLanguage().getString("Global.Calibration"),
                                          JOptionPane.ERROR_MESSAGE);
          return;
      }
      if (xmlText == null) return;

        ConfigFile moduleParFile = moduleParFiles.get(moduleInstanceDescriptor, moduleParFileVersion.getVersion());
        if (moduleParFile == null) return;

      // Starts at 1.0, so when no stored version is above 1.0 the new version is 2.00.
      float newVersion = 1.0f;
      // the new file gets the highest existing version of this file plus one
      int n = moduleParFiles.size();
      for (int i = 0; i < n; i++) {
        ConfigFile parFile = moduleParFiles.get(i);
        if (parFile.getName().equalsIgnoreCase(moduleParFileName)) {
          String version = parFile.getVersion();
          // Each version of this file name must parse as a float; for stored versions 1.00 and
          // 2.50 the maximum is 2.5 and the new version is 3.50.
          if (newVersion < (new Float(version)).floatValue()) {
            newVersion = (new Float(version)).floatValue();
          }
        }
      }
      newVersion += 1;

      DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols();
      // Forces a dot as decimal separator, so a locale with a comma still gives 3.50 and not 3,50.
      decimalFormatSymbols.setDecimalSeparator('.');
      // The pattern 0.00 always writes two decimals, so 3.5 becomes 3.50.
      NumberFormat nformat = new DecimalFormat("0.00", decimalFormatSymbols);
      String version = nformat.format(new Float(newVersion));

      try {
        // The new version is stored for the module instance descriptor, not under
        // moduleParFileName.
        moduleParFiles.addFile(moduleInstanceDescriptor, version, xmlText);
        return;
      } catch (DataStoreException e) {
          JOptionPane.showMessageDialog(this, ExceptionUtils.getMessage(e), CalibrationDialog.getLanguage().getString("Global.Calibration"),
                                        JOptionPane.ERROR_MESSAGE);
        return;
      }
    }


//-------------------------------- private class -----------------------------------------------
private class ModuleParFileVersion {
    private String version = "";
    private String description = "";

    /**
     * Null arguments keep the empty-string defaults, so getVersion and getDescription never return
     * null.
     */
    public ModuleParFileVersion(String version, String description) {
        if (version != null) this.version = version;
        if (description != null) this.description = description;
    }

    public String getVersion() {
        return version;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Trimming removes the two separating spaces when the description is empty, so only the
     * version is shown.
     */
    public String toString() {
        String str = version + "  " + description;
        return str.trim();
    }
}

}
