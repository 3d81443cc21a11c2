/*
 * Shows one parameter file series of a module instance. A combo box lists every stored version of
 * the named file, and choosing one loads its PI parameters into the CalibrationParameterTableBean
 * below it. Callers pass the file collection to initialize, then set the module instance, then set
 * the file name; the name fills the combo box, and its selection handler reads the chosen
 * version's XML text, showing an error for any schema other than pi_parameters.xsd. The Save As
 * button writes the table's current parameters as a new version one above the highest existing
 * one, then rebuilds the list and reselects the version shown before the save.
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
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import nl.ixvodex.fews.gui.plugin.FewsDialogUtil;
import nl.ixvodex.fews.pi.PiCastorUtils;
import nl.ixvodex.fews.pi.PiParameters;
import nl.ixvodex.fews.pi.PiParametersReader;
import nl.ixvodex.fews.pi.PiSchemaLocations;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFiles;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.XmlUtils;

/**
 * The fields record which file series, version and module instance are shown; both the load path
 * and the save path read them.
 */
public class CalibrationParameterPanel extends JPanel {

    /**
     * Table component that owns the parameter rows; this panel forwards parameters to it and reads
     * the edited rows back through getParameters.
     */
    private CalibrationParameterTableBean tableBean = new CalibrationParameterTableBean();
    private JComboBox modelParFilesComboBox = new JComboBox();
    private JButton saveParameterFileButton = new JButton();
    /**
     * Version selected in the combo box and the one that loading and saving work on; null until a
     * selection is made.
     */
    private ModuleParFileVersion moduleParFileVersion = null;
    /**
     * Series name that is matched case-insensitively against every file in moduleParFiles when the
     * version list is built and when the next save version is computed.
     */
    private String moduleParFileName = null;
    private ModuleInstanceDescriptor moduleInstanceDescriptor = null;
    /**
     * Set by initialize; displayModelParFileVersion, loadModuleParameters and saveParameterFile
     * all read it, so it must be set before a file name is given.
     */
    private ConfigFiles<ModuleInstanceDescriptor> moduleParFiles = null;
    private boolean loadingFileVersions = false;

    /**
     * Builds a top row with the label, the version combo box and the save button in one
     * GridBagLayout row, and puts the table in the centre of the BorderLayout; the combo box has
     * weight 1.0, so it takes the spare width.
     */
    public CalibrationParameterPanel() {
        BorderLayout borderLayout1 = new BorderLayout();
        GridBagLayout gridBagLayout1 = new GridBagLayout();

        JPanel jPanel1 = new JPanel();
        jPanel1.setBorder(FewsDialogUtil.getTitledEtchBorder(CalibrationDialog.getLanguage().getString("Global.ModuleInstance")));
        jPanel1.setPreferredSize(new Dimension(12, 50));

        jPanel1.setLayout(gridBagLayout1);
        borderLayout1.setHgap(5);
        borderLayout1.setVgap(5);

        JLabel jLabel1 = new JLabel(CalibrationDialog.getLanguage().getString("CalibrationParameterPanel.0"));

        saveParameterFileButton.setText(CalibrationDialog.getLanguage().getString("Global.SaveAs"));
        saveParameterFileButton.setMnemonic(CalibrationDialog.getLanguage().getMnemonic("Global.SaveAs"));
        saveParameterFileButton.setBounds(new Rectangle(370, 506, 400, 23));
        saveParameterFileButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                saveParameterFileButtonActionPerformed();
            }
        });
        // Stays disabled until displayModelParFileVersion finds at least one version of the named
        // file.
        saveParameterFileButton.setEnabled(false);

        setLayout(borderLayout1);
        add(jPanel1, BorderLayout.NORTH);
        jPanel1.add(jLabel1, new GridBagConstraints(0, 0, 1, 1, 0.1, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
        jPanel1.add(modelParFilesComboBox, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 5), 0, 0));
        jPanel1.add(saveParameterFileButton, new GridBagConstraints(2, 0, 1, 1, 0.1, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 5), 0, 0));

        add(tableBean, BorderLayout.CENTER);

        // Every selection change runs the loader, including the selection made by
        // displayModelParFileVersion and setModuleParFileVersion.
        modelParFilesComboBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                modelParFilesComboBoxActionPerformed();
            }
        });
    }

    /**
     * Initialization of ModuleParFiles
     * @param moduleParFiles ModuleParFiles
     */
    public void initialize(ConfigFiles<ModuleInstanceDescriptor> moduleParFiles) {
        // A null collection is rejected at once, because every later lookup of versions goes
        // through it.
        if (moduleParFiles == null) {
            throw new IllegalArgumentException(CalibrationDialog.getLanguage().getString("CalibrationParameterPanel.1"));
        }
        this.moduleParFiles = moduleParFiles;
    }

    /**
     * Set the parameterfile name and show all saved versions of this parameterfile in the drop-down list.
     * @param moduleParFileName String
     */
    public void setModuleParFileName(String moduleParFileName) throws DataStoreException {
        this.moduleParFileName = moduleParFileName;
        // Rebuilding the list selects its first entry, which loads that version into the table; a
        // null name only empties the list and disables saving.
        displayModelParFileVersion(this.moduleParFileName);
    }

    /**
     * Set the ModuleInstance
     * @param moduleInstanceDescriptor ModuleInstanceDescriptor
     */
    public void setModuleInstanceDescriptor(ModuleInstanceDescriptor moduleInstanceDescriptor) {
        // Must be set before a version is selected: with a null descriptor the combo box handler
        // skips loading and clears the table.
        this.moduleInstanceDescriptor = moduleInstanceDescriptor;
    }

    /**
     * Show the parameters in a table
     * @param parameters PiParameters
     */
    public void setParameters(PiParameters parameters) {
         tableBean.setParameters(parameters);
    }
    /**
     * Show the parameters in a table
     * @param parameters PiParameters
     */
    public void setParameters(PiParameters parameters, boolean showAllParameters) {
        // The flag is passed on to the table bean, whose two-argument setParameters ignores it.
        tableBean.setParameters(parameters, showAllParameters);
   }

    /**
     * Return the parameters in the table of Calibrationcomponent
     * @return PiParameters
     */
    public PiParameters getParameters() {
        // Rebuilds the parameters from the current table rows, so table edits are included;
        // returns null after the table has been cleared.
        return tableBean.getParameters();
    }

    /**
     * Returns the version of current moduleParameter-File.
     * @return String
     */
    public String getModuleParFileVersion() {
        // Returns the version held in moduleParFileVersion, which is set by the combo box handler
        // and by setModuleParFileVersion.
        return moduleParFileVersion.getVersion();
    }

    public boolean isParametersAllowChanged(){
        // True when the last read of the table found at least one Adjust box ticked; ticking a box
        // does not change it until getParameters runs again.
        return tableBean.isAllowChanged();
    }
    /**
     * Event handler for the drop-down list.
     */
    private void modelParFilesComboBoxActionPerformed() {
        // A negative index means the list is empty, so nothing is loaded and the table is not
        // cleared.
        if (modelParFilesComboBox.getSelectedIndex() >= 0) {
            moduleParFileVersion = (ModuleParFileVersion) modelParFilesComboBox.getSelectedItem();

            boolean loadOK = false;
            // Without a module instance or a selected version there is nothing to look up, so
            // loadOK stays false and the table is emptied.
            if (moduleInstanceDescriptor != null && moduleParFileVersion != null) {
               try {
                loadOK = loadModuleParameters();
               }
               catch (DataStoreException ex) {
                   // A store failure is handled like a missing file: the table is cleared instead
                   // of still showing the previous version.
                   loadOK = false;
              }
            }
            if (!loadOK) {
                tableBean.clearTable();
            }
        }
    }

    /**
     * Displays all the parameterfiles with series name <fileName>
     * @param fileName The name of the parametersfile that we are displaying
     */
    private void displayModelParFileVersion(String fileName) throws DataStoreException {
        loadingFileVersions = true;
        // Removing the old items first keeps versions of a previously shown series out of the
        // list.
        modelParFilesComboBox.removeAllItems();
        if (fileName != null) {
            int size = moduleParFiles.size();
            for (int i = 0; i < size; i++) {
                ConfigFile modelParFile = moduleParFiles.get(i);
                // Each file whose name matches adds one entry labelled with its version and the
                // description read from its XML text; files with other names are skipped.
                if (modelParFile.getName().equalsIgnoreCase(fileName)) {
                    String version = modelParFile.getVersion();
                    String description = readDescription(modelParFile.getText());
                    ModuleParFileVersion mpfVersion = new ModuleParFileVersion(version, description);
                    modelParFilesComboBox.addItem(mpfVersion);
                }
            }

            if (modelParFilesComboBox.getItemCount() > 0) {
                // Selecting the first entry fires the combo box action listener, so the table is
                // loaded with that version straight away.
                modelParFilesComboBox.setSelectedIndex(0);
                saveParameterFileButton.setEnabled(true);
            } else
                saveParameterFileButton.setEnabled(false);
        }
        else
            saveParameterFileButton.setEnabled(false);

        loadingFileVersions = false;
    }

    /**
     * Sets in the drop-down list the moduleParFileVersion = version.
     * @param version String
     */
   public void setModuleParFileVersion(String version) {
       // Selects the first entry whose version matches case-insensitively; if none matches, the
       // selection, moduleParFileVersion and the button stay as they were.
       if (modelParFilesComboBox.getItemCount() > 0) {
           int itemCount = modelParFilesComboBox.getItemCount();
           for (int i = 0; i < itemCount; i++) {
                ModuleParFileVersion modPF = (ModuleParFileVersion) modelParFilesComboBox.getItemAt(i);
                if (modPF.getVersion().equalsIgnoreCase(version)) {
                    modelParFilesComboBox.setSelectedIndex(i);
                    // Recorded here as well as by the listener that setSelectedIndex triggers.
                    this.moduleParFileVersion = modPF;
                    saveParameterFileButton.setEnabled(true);
                    break;
                }
           }
       }
   }

    private boolean loadModuleParameters() throws DataStoreException {
        boolean foundPiParameters = false;
        // Looks the file up by module instance and selected version, not by series name; a null
        // result means that version does not exist, and false is returned.
        ConfigFile modelParFile = moduleParFiles.get(moduleInstanceDescriptor, moduleParFileVersion.getVersion());
        if (modelParFile != null) {
            String fileName = modelParFile.getText();
            // The schema file name comes from the document's schemaLocation. A location ending in
            // pi_parameters.xsd is parsed; any other schema shows the error dialog and returns
            // false.
            String schemaFileName = XmlUtils.getSchemaFileName(XmlUtils.getSchemaLocationString(fileName));
            if (schemaFileName.equalsIgnoreCase("pi_parameters.xsd")) {
                PiParameters ppt = readParameters(fileName);
                if (ppt != null) {
                    // initializeParameters makes this version the baseline that later
                    // setParameters calls compare against.
                    tableBean.initializeParameters(ppt);
                    foundPiParameters = true;
                }
            }
            else {
                JOptionPane.showMessageDialog(this, "Parameters of module instance " +
                                                    moduleInstanceDescriptor.getId() +
                                                    " are stored in unsupported format: " +
                                                    schemaFileName + " !\n" +
                                                    "Calibration accepts only " + "pi_parameters.xsd" + " format. " + "Please select another module instance.",
                                              "CalibrationDialog",
                                              JOptionPane.ERROR_MESSAGE);
            }
        }

        return foundPiParameters;
    }

    /**
     * Returns the description stored in a parameter file's text, or null if the reader throws;
     * ModuleParFileVersion turns that null into an empty description.
     */
    private String readDescription(String fileName) {
        String description = null;
        try {
            PiParametersReader moduleParFileReader = new PiParametersReader(fileName, "calibrationPanel");
            try {
                description = moduleParFileReader.getDescription();
            } finally {
                // close runs in finally, so the reader is closed even when getDescription throws.
                moduleParFileReader.close();
            }
        }
        catch (IOException ioException) {
            StringBuffer message = new StringBuffer(CalibrationDialog.getLanguage().getString("CalibrationParameterPanel.4") + fileName +
                                                    CalibrationDialog.getLanguage().getString("CalibrationParameterPanel.3"));
            message.append(ExceptionUtils.getMessage(ioException));
        }
        return description;
    }

    /**
     * Parses the given XML text into PiParameters; when an IOException occurs or the result is
     * null, the user sees an error dialog and null is returned.
     */
    private PiParameters readParameters(String fileName) {
        PiParameters parameters = null;

        // The message prefix is built before reading, so on failure the exception text only has to
        // be appended.
        StringBuffer exceptionErrorMessage = new StringBuffer(CalibrationDialog.getLanguage().getString("CalibrationParameterPanel.2") + fileName +
            CalibrationDialog.getLanguage().getString("CalibrationParameterPanel.5"));

        try {
            PiParametersReader moduleParFileReader = new PiParametersReader(fileName, "calibrationPanel");
            try {
                parameters = moduleParFileReader.read();
            } finally {
                moduleParFileReader.close();
            }
        }
        catch (IOException ioException) {
            exceptionErrorMessage.append(ExceptionUtils.getMessage(ioException));
        }

        // The dialog appears both when reading threw and when the reader returned null without an
        // error; in the second case the message has no exception text.
        if (parameters == null) {
            JOptionPane.showMessageDialog(this,
                                          exceptionErrorMessage,
                                          CalibrationDialog.getLanguage().getString("Global.Calibration"),
                                          JOptionPane.ERROR_MESSAGE);
        }
        return parameters;
    }

  private void saveParameterFileButtonActionPerformed() {
      // Cancelling the input dialog gives null and nothing is saved; an empty or blank description
      // still goes ahead.
      String fileDescription = getFileDescriptionFromUser();

      if (fileDescription != null) {
         // Disabled for the duration of the save and the list rebuild that follows it.
         saveParameterFileButton.setEnabled(false);
         // Kept before saving because rebuilding the list selects index 0 and overwrites
         // moduleParFileVersion.
         String actualSelectedModuleParFileVersion = this.moduleParFileVersion.getVersion();
         saveParameterFile(fileDescription);
         try {
             //display all parameterfiles and reselect the previously selected version.
             displayModelParFileVersion(moduleParFileName);
         } catch (DataStoreException ex) {
            JOptionPane.showMessageDialog(this,
                                          ExceptionUtils.getMessage(ex),
                                          CalibrationDialog.getLanguage().getString("Global.Calibration"),
                                          JOptionPane.ERROR_MESSAGE);
            // After a failed rebuild the button is enabled again only if some versions are still
            // listed.
            saveParameterFileButton.setEnabled(modelParFilesComboBox.getItemCount() > 0);
            return;
         }
         // Restores the earlier selection, which fires the listener and reloads that version's
         // stored parameters into the table.
         setModuleParFileVersion(actualSelectedModuleParFileVersion);
         saveParameterFileButton.setEnabled(true);
      }
  }


    private String getFileDescriptionFromUser() {
        String fileDescription = null;
        new JOptionPane();
        String rawDescription = JOptionPane.showInputDialog(this,
            CalibrationDialog.getLanguage().getString("CalibrationParameterPanel.6") + "                                              ",
            CalibrationDialog.getLanguage().getString("Global.CalibrationDialog"),
                JOptionPane.PLAIN_MESSAGE);
        if (rawDescription != null) {
            // Surrounding whitespace is removed, so an input of "  run 3 " is returned as "run 3".
            fileDescription = rawDescription.trim();
        }
        return fileDescription;
    }

    /**
    * Store calibration parameters as a new version of the parameterfile,
    * numbered one above the highest existing version.
    * @param fileDescription String
    */
    private void saveParameterFile(String fileDescription) {
        // Reads the table through getParameters, so empty new-value cells fall back to their
        // original values.
        PiParameters parameters = getParameters();

        String text;
        try {
             // Serialises the parameters to XML that declares the pi_parameters.xsd schema
             // location, which is the schema loadModuleParameters accepts.
             text = PiCastorUtils.getXmlText(PiParameters.getCastorObject(parameters), "Parameters", PiSchemaLocations.get("pi_parameters.xsd"));
        }
        catch (IOException ioException) {
            JOptionPane.showMessageDialog(this,
                                          ExceptionUtils.getMessage(ioException),
                                          CalibrationDialog.getLanguage().getString("Global.Calibration"),
                                          JOptionPane.ERROR_MESSAGE);
            return;
        }
        if (text == null)
            return;

        // only save when the selected version exists for this module instance.
        if (moduleParFiles.get(moduleInstanceDescriptor, moduleParFileVersion.getVersion()) == null)
            return;

        String savingFileVersion = "0";
        // Starting at 1 makes 2.00 the lowest version this method can write, even if every
        // existing version is below 1.
        float actualVersion = 1;
        // find the highest existing version of this parameterFile series.
        int size = moduleParFiles.size();
        // Example: versions "1.00", "1.50" and "3.00" of this series give a maximum of 3.0, so the
        // new file becomes "4.00". A version string that Float.parseFloat cannot read throws
        // NumberFormatException out of the save.
        for (int i = 0; i < size; i++) {
            ConfigFile mpf = moduleParFiles.get(i);
            if (mpf.getName().equalsIgnoreCase(this.moduleParFileName)) {
                String version = mpf.getVersion();
                if (actualVersion < Float.parseFloat(version)) {
                   actualVersion = Float.parseFloat(version);
                }
            }
        }
        actualVersion += 1;
        DecimalFormatSymbols dfs = new DecimalFormatSymbols();
        // A fixed '.' separator gives the same version text in every locale, for example "4.00"
        // and not "4,00", so Float.parseFloat can read it again in the next save.
        dfs.setDecimalSeparator('.');
        DecimalFormat df = new DecimalFormat("0.00", dfs);
        // The "0.00" pattern always writes two decimals, so 4.0 becomes "4.00".
        savingFileVersion = df.format(new Float(actualVersion));

        try {
            // The new file is added under the module instance with the computed version; a failure
            // only shows a dialog, and the caller still rebuilds the list.
            this.moduleParFiles.addFile(moduleInstanceDescriptor,savingFileVersion,text);
        }
        catch (DataStoreException dse) {
            JOptionPane.showMessageDialog(this,
                                          ExceptionUtils.getMessage(dse),
                                          CalibrationDialog.getLanguage().getString("Global.Calibration"),
                                          JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Item for the drop-down list of parameterfile versions.
     */
    private static class ModuleParFileVersion  {
        private String version ="";
        private String description="";

        public ModuleParFileVersion(String version, String description) {
            if (version != null)
                this.version = version;
            if (description != null)
                this.description = description;
        }

        public String getVersion() {
            return this.version;
        }

        public String getDescription() {
            return this.description;
        }

        public String toString() {
            // Example: version "2.00" with description "winter run" shows "2.00  winter run"; with
            // an empty description, trim leaves only "2.00".
            String s = version + "  " + description;
            return s.trim();
        }

    }
}
