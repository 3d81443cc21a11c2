/*
 * Swing panel that shows one or more config files for the workflow navigator. Callers set the
 * files, and optionally a viewer type, and then call run, which lays out a scroll pane and fills
 * it. For the module parameter property editor type, the first file's text is checked against the
 * pi_modelparameters schema and shown in a ParameterPropertiesViewPanel. Otherwise, or when that
 * check fails, each file is shown read-only in its own tab. Read and validation errors are logged
 * rather than thrown.
 */
package nl.ixvodex.fews.gui.plugin.workflownavigator;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

import nl.ixvodex.fews.gui.plugin.modifiersdisplay.parametermodeditor.ParameterPropertiesViewPanel;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.util.FewsException;
import nl.ixvodex.fews.util.FewsXmlValidator;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.XmlUtils;

import org.apache.log4j.Logger;

public class CustomViewPanel extends JPanel {
    private static final Logger log = Logger.getLogger(CustomViewPanel.class);
    /**
     * Ends with two spaces; setConfigFile appends one more space and the file URL.
     */
    private static final String panelTitle="WorkflowNavigator Custom Viewer:  ";

    private JScrollPane scrollPane = new JScrollPane();
    /**
     * Null until setConfigFiles or setConfigFile is called, and run refuses to work without it.
     */
    private ArrayList<ConfigFile> configFiles = null;
    /**
     * Null means the default tabbed text view.
     */
    private CustomViewerType customViewerType = null;
    private String title = panelTitle;

    /**
     * Must be called after the config files are set; it throws IllegalStateException otherwise.
     */
    public void run() {
        if (configFiles == null) throw new IllegalStateException("this.configFile == null ! Use method 'setConfigFile' or 'setConfigFiles' before running the plugin. ");

        JTextArea panel;
        JTabbedPane tabbedPane;
        JScrollPane scrollPane2;
        int n;
        ConfigFile cnfFile;
        String content;

        this.setLayout(new BorderLayout());
        // A new scroll pane is created and added on each call.
        scrollPane = new JScrollPane();
         scrollPane.setAutoscrolls(true);


        this.add(scrollPane, BorderLayout.CENTER);

        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Half the screen in each direction, e.g. 960 by 540 on a 1920 by 1080 screen.
        this.setPreferredSize( new Dimension((int)screenSize.getWidth()/2,(int)screenSize.getHeight()/2));

        boolean customViewerLoaded = false;
        if (customViewerType == CustomViewerType.MODULE_PARAMETER_PROPERTYEDITOR) {
           // Only the first file is used in this mode, so the list must not be empty.
           String configXml = getPiModelParametersXmlText(configFiles.get(0));
           if (configXml != null) {

                // show the table view of the model parameter properties
                ParameterPropertiesViewPanel parametersPanel = new ParameterPropertiesViewPanel(configXml);
               scrollPane.setAutoscrolls(true);
                 scrollPane.getViewport().add(parametersPanel);
                scrollPane.updateUI();

                customViewerLoaded = true;
            }
        }
        // Also reached when the parameter text could not be read or failed validation, so the user
        // still sees the raw files.
        if (!customViewerLoaded) {  // default custom viewer
               tabbedPane = new JTabbedPane();
               n = configFiles.size();
               for (int i = 0; i < n; i++) {
                   panel = new JTextArea();
                   cnfFile = configFiles.get(i);
                   // Files backed by a local File are read from disk and the others through the
                   // config file's text; a failed read leaves content null and the tab empty.
                   if (cnfFile.getFile() == null) content = getTextFromConfigFile(cnfFile);
                   else content = getTextFromFile(cnfFile.getFile());
                   panel.setText(content);
                   panel.setEditable(false);
                   scrollPane2 = new JScrollPane();
                   scrollPane2.getViewport().add(panel);
                   // Each tab is titled with that file's short URL.
                   tabbedPane.add(scrollPane2, cnfFile.getShortUrl());
               }
               scrollPane.getViewport().add(tabbedPane);
         }
    }


    /**
     * Keeps the given list itself and, unlike setConfigFile, leaves the title unchanged.
     */
    public void setConfigFiles(ArrayList<ConfigFile> configFiles) {
        if (configFiles == null) throw new IllegalArgumentException("configFiles == null");
        this.configFiles = configFiles;
    }

    public void setConfigFile(ConfigFile configFile) {
        if (configFile == null) throw new IllegalArgumentException("configFile == null");
        this.configFiles = new ArrayList<ConfigFile>(1);
        this.configFiles.add(configFile);
        // Example: a URL u gives the title "WorkflowNavigator Custom Viewer:" followed by three
        // spaces and u.
        title = panelTitle + " " + configFile.getUrl();
    }

    public String getTitle() {
        return title;
    }

    public void setCustomViewerType(CustomViewerType customViewerType) {
        if (customViewerType == null) throw new IllegalArgumentException("customViewerType == null");
        // NONE is rejected because leaving the type unset already selects the default view.
        if (customViewerType == CustomViewerType.NONE) throw new IllegalStateException("customViewerType == CustomViewerType.NONE");
        this.customViewerType = customViewerType;
    }

    /**
     * Returns null when the text cannot be read or is not a valid model-parameters document; both
     * cases are logged.
     */
    private String getPiModelParametersXmlText(ConfigFile configFile) {
        String xmlText = getTextFromConfigFile(configFile);
        if (xmlText == null) {
            log.error("Cannot obtain default model parameters from the configFile " + configFile.getUrl());
            return null;
        }

        if (!validatePiModelParametersXmlText(configFile.getUrl(), xmlText)) {
            return null;//<= invalid pi_parameters xml document
        }

        return xmlText;
    }

    /**
     * The schema file name is compared ignoring case, so PI_ModelParameters.xsd is accepted; a
     * missing schema location fails before full validation.
     */
    private boolean validatePiModelParametersXmlText(String resource, String xmlText) {
        String schemaLocation = XmlUtils.getSchemaLocationString(xmlText);
        if (schemaLocation == null) return false;//<= invalid pi_parameters xml document
        String schemaFileName = XmlUtils.getSchemaFileName(schemaLocation);
        if (!schemaFileName.equalsIgnoreCase("pi_modelparameters.xsd")) return false;//<= invalid pi_parameters xml document

        return validateXmlText(resource, xmlText);
    }


    /**
     * A FewsException is logged and reported as false.
     */
    private boolean validateXmlText(String resource, String xmlText) {
        try {
            FewsXmlValidator.validate(resource, xmlText);
        } catch (FewsException e) {
            log.error(e.getMessage(), e);
            return false;//<= invalid xml document
        }
        return true;
    }


    private String getTextFromFile(File file) {
        String content = null ;
        try {
            content = FileUtils.readText(file);
        }
        catch (IOException e) {
            log.error(e.getMessage(), e);
        }
        return content;
    }


    /**
     * A DataStoreException is logged and null is returned.
     */
    private String getTextFromConfigFile(ConfigFile cnfFile) {
        String content = null ;
        try {
            content = cnfFile.getText();
        }
        catch (DataStoreException e) {
            log.error(e);
        }
        return content;
    }
}
