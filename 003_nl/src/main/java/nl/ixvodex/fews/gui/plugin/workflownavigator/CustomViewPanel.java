/*
 * Shows one or more configuration files read-only inside a Swing panel. Callers first supply files
 * with setConfigFiles or setConfigFile, may choose a CustomViewerType, and then call run, which
 * builds the layout. In MODULE_PARAMETER_PROPERTYEDITOR mode, the first file is read, validated as
 * pi_modelparameters XML and shown in a ParameterPropertiesViewPanel. In any other mode, or when
 * that read or validation fails, each file becomes a read-only text tab.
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
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.utils.ModifiersUtil;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.XmlUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CustomViewPanel extends JPanel 
{
	private static final Logger log = LogManager.getLogger();
    
	/**
	 * Prefix for getTitle; setConfigFile appends a space and the file's URL after it, while
	 * setConfigFiles leaves the bare prefix.
	 */
	private static final String panelTitle = "WorkflowNavigator Custom Viewer:  "; 
	
	private JScrollPane scrollPane = new JScrollPane();
	/**
	 * Null until a setter runs; run throws IllegalStateException while it is still null.
	 */
	private ArrayList<ConfigFile> configFiles = null;
	/**
	 * Left null when no type is set, which run treats like any type other than the property
	 * editor: it shows tabs.
	 */
	private CustomViewerType customViewerType = null;
    private String title = panelTitle;

	public void run()
	{
		if (this.configFiles==null)
		{
			String message = "this.configFile == null !" +
							" Use method 'setConfigFile' or 'setConfigFiles' before running the plugin. "; 
			throw new IllegalStateException(message);
		}
		this.setLayout(new BorderLayout());
		this.scrollPane = new JScrollPane();
		this.scrollPane.setAutoscrolls(true);
		this.add(this.scrollPane, BorderLayout.CENTER);
				
		Dimension dimension =Toolkit.getDefaultToolkit().getScreenSize();
		// Preferred size is half the screen in each direction; for example, a 1920x1080 screen
		// gives 960x540.
		setPreferredSize(new Dimension((int)dimension.getWidth()/2, (int)dimension.getHeight() /2));
                
		boolean propertyEditorShown = false;
		if (this.customViewerType == CustomViewerType.MODULE_PARAMETER_PROPERTYEDITOR)
		{
		    // Only the first file is used in editor mode; an empty list, which setConfigFiles
		    // accepts, throws IndexOutOfBoundsException at this get.
		    ConfigFile modelParametersXmlUrl = this.configFiles.get(0);
		    String piModelParameters = getPiModelParametersXmlText(modelParametersXmlUrl);
		    // Null means the text was unreadable or failed validation; the flag then stays false,
		    // so the tab view below is built instead.
		    if (piModelParameters != null)
		    {
                ParameterPropertiesViewPanel parameterPropertiesEditorPanel = new ParameterPropertiesViewPanel(piModelParameters);
        		this.scrollPane.setAutoscrolls(true);
        		this.scrollPane.getViewport().add(parameterPropertiesEditorPanel);
                this.scrollPane.updateUI();
                propertyEditorShown = true;
		    }
        }
                        
		if (!propertyEditorShown)
		{
			JTabbedPane tabs = new JTabbedPane();			
			int size = this.configFiles.size();
			for (int i = 0; i < size; i++)
            {
                ConfigFile url = this.configFiles.get(i);
                String text;
                // Files backed by a local File are read from disk, and others through
                // ConfigFile.getText. A failed read gives null, and the JTextArea then shows an
                // empty tab.
                if (url.getFile() == null)
                {
                    text = getTextFromConfigFile(url);
                }
                else
                {
                    text = getTextFromFile(url.getFile());                    
                }
                JTextArea textArea = new JTextArea(text);
                textArea.setEditable(false);
                JScrollPane scrollPane = new JScrollPane();
                scrollPane.getViewport().add(textArea);
                String title = url.getShortUrl();
                tabs.add(scrollPane, title);
			}	
			this.scrollPane.getViewport().add(tabs);
		}
	}	
	
	/**
	 * Keeps the caller's list itself, not a copy, and does not change the title.
	 */
	public void setConfigFiles(ArrayList<ConfigFile> configFiles)
	{
		if (configFiles==null)
			throw new IllegalArgumentException("configFiles == null");

		this.configFiles = configFiles;
	}
	
	/**
	 * Replaces any earlier list with a new one-element list.
	 */
	public void setConfigFile(ConfigFile configFile)
	{
		if (configFile==null)
			throw new IllegalArgumentException("configFile == null");

		this.configFiles = new ArrayList<ConfigFile>(1);
		this.configFiles.add(configFile);
		
		this.title = panelTitle + " " +  configFile.getUrl(); 
	}

	public String getTitle()
	{	
		return title;
	}

	/**
	 * Null is rejected with IllegalArgumentException and NONE with IllegalStateException; any
	 * other type is stored.
	 */
	public void setCustomViewerType(CustomViewerType customViewerType)
	{	
        
		if (customViewerType == null)
			throw new IllegalArgumentException("customViewerType == null");
			
		if (customViewerType == CustomViewerType.NONE)
			throw new IllegalStateException("customViewerType == CustomViewerType.NONE");
		
		this.customViewerType = customViewerType;		 
	}
    
    /**
     * Returns the XML text only when it can be read and passes validation, otherwise null; the
     * file's URL serves as the root element URI for validation.
     */
    private static String getPiModelParametersXmlText(ConfigFile modelParametersXmlUrl)
    {
        String piModelParametersXmlText = getTextFromConfigFile(modelParametersXmlUrl);
        if (piModelParametersXmlText == null)
        {
            log.error("Cannot obtain default model parameters from the configFile " + modelParametersXmlUrl.getUrl());
            return null;
        }
    
        String rootElementURI = modelParametersXmlUrl.getUrl();
        if (!validatePiModelParametersXmlText(rootElementURI, piModelParametersXmlText))
            return null;
    
        return piModelParametersXmlText;
    }
    
    /**
     * Runs three checks in order, each returning false on failure: a schemaLocation must be
     * present, its schema file name must equal pi_modelparameters.xsd ignoring case, and
     * ModifiersUtil must accept the text against the root element URI.
     */
    private static boolean  validatePiModelParametersXmlText(String rootElementURI, String piModelParametersXmlText)
    {
        //Check schema location
        String schemaLocationString = XmlUtils.getSchemaLocationString(piModelParametersXmlText);
        if (schemaLocationString == null)
            return false;
        
        String schemaFileName = XmlUtils.getSchemaFileName(schemaLocationString);                
        String pi_modelsparameter_xsd = "pi_modelparameters.xsd";                
        if (!schemaFileName.equalsIgnoreCase(pi_modelsparameter_xsd))
            return false;
        
        //Validate the xml document against schema
        if (!ModifiersUtil.validateXmlText(rootElementURI, piModelParametersXmlText))
            return false;
        
        return true;
    }

    
    /**
     * An IOException is logged and null is returned instead of an exception.
     */
    private static String getTextFromFile(File file)
    {
        String fileContentText = null;
        try
        {                   
            fileContentText = FileUtils.readText(file);
        }
        catch (IOException e)
        {
            log.error(e);
        }
        return fileContentText;
    }
    
    /**
     * A DataStoreException is logged and null is returned; both callers cope with that null.
     */
    private static String getTextFromConfigFile(ConfigFile configFile)
    {
        String text = null;
        try
        {
            text = configFile.getText();
        }
        catch (DataStoreException e)
        {
            log.error(e);
        }
        return text;
    }
}
