/*
 * Reads a launcher configuration into report pages, admin pages and Java applications grouped by
 * region and operation mode, then shows a window with one titled panel for each action the
 * security manager allows for the role, and an image on the right. The constructor runs
 * processConfig, envSetUserGroups and init in that order; init must come last because its render
 * methods read the arrays, lists and maps that processConfig fills. Buttons start external
 * processes: web pages through their configured application path, and Java applications as a new
 * JVM that reuses the launcher's classpath. Each started process joins a shared list, which a
 * one-second timer polls so the window can take focus back when one ends. Any failure during setup
 * shows a warning and ends the JVM.
 */
package nl.ixvodex.fews.launcher;

import com.borland.jbcl.layout.VerticalFlowLayout;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.RootPaneContainer;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import nl.ixvodex.fews.castor.ActionType;
import nl.ixvodex.fews.castor.ActionTypeChoice;
import nl.ixvodex.fews.castor.JavaAppType;
import nl.ixvodex.fews.castor.LauncherType;
import nl.ixvodex.fews.castor.WebPageType;
import nl.ixvodex.fews.castor.types.OperationModeEnumType;
import nl.ixvodex.fews.system.security.Role;
import nl.ixvodex.fews.system.security.SecurityManager;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.process.NativeProcess;
import nl.ixvodex.util.process.ShowWindow;

public class LauncherGui extends JFrame
{

	/**
	 * User role passed to every authorize call and used to look up the Role whose user groups go
	 * into the child environment.
	 */
	private String roleId;

	/**
	 * Working directory for web-page processes, and the prefix for arguments containing "..".
	 */
	private File binDir;
	/**
	 * Used only to locate the launcher image file.
	 */
	private File configDir;
	/**
	 * Static, so it is set again by each constructor call; the text helpers and all authorize
	 * checks read it.
	 */
	private static SecurityManager securityManager;
	/**
	 * Loaded from configDir/LauncherImage.jpg and used both as the frame icon and as the picture
	 * in the right pane.
	 */
	private ImageIcon imageIcon;
	
	private JPanel      contentPane;
    private JSplitPane  splitPane = new JSplitPane();
    private JPanel      controlPanel = new JPanel();
    private JPanel      viewPanel;
    private JPanel      forecastPanel;
    private JPanel      configMgmtPanel;
    private JPanel      systemMgmtPanel;
    
    /**
     * Null means no description came from the configuration; init then falls back to the Role
     * description and then to a language string.
     */
    private String      viewPanelTitle          = null;
	private String		forecastPanelTitle      = null;
	private String      configMgmtPanelTitle    = null;
	private String      systemMgmtPanelTitle    = null;
    
    private JButton     viewButton;
    private JButton     forecastButton;
    private JButton     configManageButton;
    private JButton     adminInterfaceButton;
    
    /**
     * Kept as fields so the button handlers can read the current selection, and so the render
     * methods can clear and refill the same instances.
     */
    private JComboBox   mViewAppComboBox = new JComboBox();
    private JComboBox   mAdminInterfaceComboBox = new JComboBox();
    private JComboBox   mRegionsForecastComboBox = new JComboBox();
    private JComboBox   mModesForecastComboBox = new JComboBox();
    private JComboBox   mRegionsMaintenanceComboBox = new JComboBox();
    private JComboBox   mModesMaintenanceComboBox = new JComboBox();   
    
	/**
	 * One entry per configured Java application, in configuration order and tagged with its
	 * region; the mode combo boxes are filtered from these lists.
	 */
	private ArrayList<OperationMode>   configManagerOperationModes = new ArrayList<OperationMode>();
	private ArrayList<OperationMode>   fewsClientOperationModes = new ArrayList<OperationMode>();
	/**
	 * Distinct regions from both Java actions, in first-seen order; the forecast and maintenance
	 * region combo boxes both list all of them.
	 */
	private ArrayList   mFewsRegions = new ArrayList();
	 
	/**
	 * Indexed in step with the matching combo box, so the selected index picks the page entry
	 * directly.
	 */
	private WebPageType[]    reportWebs;
	private WebPageType[]    aiWebs;
	/**
	 * Keys are the region followed directly by the operation mode text; for example, region "R1"
	 * with mode text "M" gives "R1M". The handlers rebuild the same key from the selected region
	 * and OperationMode id.
	 */
	private Hashtable   cfgApps = new Hashtable();
	private Hashtable   fewsApps = new Hashtable();
	/**
	 * Single-entry environment for launched JVMs; envSetUserGroups fills it, or sets it to null
	 * when the role has no user groups.
	 */
	private String[]	envp = new String[1];

	/**
	 * Static window and dialog title, overwritten by each constructor call.
	 */
	private static String TITLE;
	private static String FILENAME_IMAGE = "LauncherImage.jpg";
	  
    /**
     * Stores the paths and resolves the title, then runs the setup steps. A null title falls back
     * to the language string "LauncherGui.19".
     */
    public LauncherGui(String title, String roleId, File binDir, File configDir, LauncherType launcherConfig) {
    	
    	this.roleId = roleId;
        this.binDir = binDir;
        this.configDir = configDir;
        File imageFile = new File(this.configDir, FILENAME_IMAGE );
        imageIcon = new ImageIcon(imageFile.getPath());
        if ( title != null)
        {
        	TITLE = title;
        }
        else
        {
        	TITLE = Launcher.getLanguage().getString( "LauncherGui.19" );
        }
        try {
			SecurityManager sm = securityManager;
			// Stored in the static field before processConfig runs, because the later steps and
			// the text helpers read it from there.
			securityManager = SecurityManager.getInstance();
			processConfig(launcherConfig);
			envSetUserGroups();
			init();
		}
		catch (Exception e)
		{
			// Shows the message of the deepest cause rather than the wrapper; exitApplication then
			// ends the JVM, so no half-built window remains.
			JOptionPane.showMessageDialog(null, 
											  Launcher.getLanguage().getString("LauncherGui.0") + " " + ExceptionUtils.getDeepestCause(e).getMessage(),
											  LauncherGui.TITLE,
											  JOptionPane.WARNING_MESSAGE);

			exitApplication();
		}
    }
  	/**
  	 * Sorts each action by its id into the matching field. A repeated web-page action replaces the
  	 * earlier array and title, while repeated Java actions add to the lists and maps. Any other id
  	 * throws, which sends the constructor into its warning-and-exit path.
  	 */
  	public void processConfig(LauncherType launcherConfig) throws Exception {
  		
  		ActionType[] actions = launcherConfig.getAction();
		
		for (int i = 0; i < actions.length; i++)
		{
			ActionType actionType = actions[i];
			String action = actionType.getId();
		
			ActionTypeChoice choice = actionType.getActionTypeChoice();
			if (action.equals("ViewReports"))
			{
				reportWebs = choice.getWebPage();  
				viewPanelTitle = actionType.getDescription();
								
			}
			else if (action.equals("LaunchAdminInterface"))
			{
				aiWebs = choice.getWebPage();
				systemMgmtPanelTitle = actionType.getDescription();
			}
			else if (action.equals("LaunchConfigManager"))
			{
				processJavaApp(cfgApps, configManagerOperationModes, choice.getJavaApp());
				configMgmtPanelTitle = actionType.getDescription();
			}
			else if (action.equals("LaunchFewsClient"))
			{
				processJavaApp(fewsApps, fewsClientOperationModes, choice.getJavaApp());
				forecastPanelTitle = actionType.getDescription();
			}
			else 
			{
				throw new Exception("Action configuration problem");
			}
		
		}		

	}
    /**
     * For each application, records its region once, adds an OperationMode and stores the
     * application under its region+mode key. If two applications share a key, the map keeps only
     * the later one, but both modes stay in the list and appear in the combo box.
     */
    private void processJavaApp(Hashtable apps, ArrayList operationModes, JavaAppType[] xml)
    {
    	for (int i = 0; i < xml.length; i++)
		{
			JavaAppType app = xml[i];
			if (!mFewsRegions.contains(app.getRegion()))
			{
				mFewsRegions.add(app.getRegion());
			}
			OperationMode operMode = new OperationMode(app.getOperationMode().toString(), 
					app.getOperationModeCaption(), 
					app.getRegion());
			operationModes.add(operMode);
			apps.put(app.getRegion() + app.getOperationMode(), app);
		}
	
    }	
	/**
	 * Builds the JVM command line: -cp with the launcher's own classpath, the JVM options, the
	 * start class, then the program arguments. Options are split on single whitespace characters
	 * and empty tokens are dropped, so "-Xmx512m  -Dx=1" gives two entries. Program-argument
	 * tokens are all kept, including empty ones, so an empty argument string adds one empty
	 * argument.
	 */
	private ArrayList assembleJavaArguments(String startClass, String jvmOptions, String arguments)
	{
	
		ArrayList argList = new ArrayList();

		String curClassPath = System
				.getProperty("java.class.path");

		// start with classpath
		argList.add("-cp");
		argList.add(curClassPath);

		// add any jvm arguments
		String[] optArray = jvmOptions.split("\\s");
		for (int i = 0; i < optArray.length; i++)
		{
			if (optArray[i].length() > 0)
			{
				argList.add(optArray[i]);
			}
		}

		// add java program to start
		argList.add(startClass);
		
		// add any program arguments
		String[] anArgArray = arguments.split("\\s");
		for (int i = 0; i < anArgArray.length; i++)
		{
			argList.add(anArgArray[i]);			
		}

		// return arguments for new java process
		return argList;

	}

    /**
     * Builds the window. It must run after processConfig, because renderViewer, renderForecast,
     * renderConfigMgmt and renderSystemMgmt read the configured data.
     */
    private void init() throws Exception 
    {
    	
		// set the look & feel to that of the underlying window manager
		UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());

		// now create the rest of the gui
		setTitle(TITLE);
        setResizable(false);
        setIconImage(imageIcon.getImage());
    	
        contentPane = (JPanel) this.getContentPane();
        contentPane.setLayout(new BorderLayout());
        // The size is set twice more below; the last call, 670 by 570, is the one that holds.
        setSize(new Dimension(942, 776));
        // Closing does nothing by default; the listener sends it through exitApplication, which
        // stops the timer and ends the JVM.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        this.addWindowListener(new WindowAdapter() {
        	public void windowClosing(WindowEvent e) { this_windowClosing(e); }
        });
        
        // The 200-pixel divider matches the 200-pixel fixed button width.
        splitPane.setDividerLocation(200);
        splitPane.setLastDividerLocation(200);
        splitPane.setDividerSize(5);
        splitPane.setOneTouchExpandable(false);
        contentPane.add(splitPane, BorderLayout.CENTER);
        
        splitPane.add(controlPanel, JSplitPane.LEFT);
        controlPanel.setLayout(new BoxLayout(controlPanel, BoxLayout.Y_AXIS));
        
        // The buttons must exist before the render methods add them to their panels.
        setupButtons();

        // Attaches the region listeners that refill the mode combo boxes whenever the selected
        // region changes.
        setupOperationModeComboBoxes();
        
        //
        // Viewer
        //
        if (securityManager.authorize(roleId, "ViewReports")) {

        // Create panel
            viewPanel = new JPanel();
            viewPanel.setLayout(new VerticalFlowLayout());
            TitledBorder border = new TitledBorder(
                BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));

            // Title precedence: the action description from the configuration, then the
            // description of the "Viewer" Role, then a language string. The other three panels
            // follow the same pattern with their own keys.
            if (viewPanelTitle == null) {
                border.setTitle(getBorderText("Viewer", "LauncherGui.1"));
            }
            else
            {
            	border.setTitle(viewPanelTitle);
            }

            viewPanel.setBorder(border);
            renderViewer();
        	controlPanel.add(viewPanel);
        }

        //
        // Forecaster
        //
        if (securityManager.authorize(roleId, "LaunchFewsClient")) {

        // Create panel
            forecastPanel = new JPanel();
            forecastPanel.setLayout(new VerticalFlowLayout());
            TitledBorder border = new TitledBorder(
                BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
            
            if (forecastPanelTitle == null) {
                border.setTitle(getBorderText("Forecaster", "LauncherGui.2"));
            }
            else
            {
            	border.setTitle(forecastPanelTitle);
            }
            
            forecastPanel.setBorder(border);
            renderForecast();
        	controlPanel.add(forecastPanel);
        }

        //
        // Config Manager
        //
        if (securityManager.authorize(roleId, "LaunchConfigManager")) {

        // Create panel
            configMgmtPanel = new JPanel();
            configMgmtPanel.setLayout(new VerticalFlowLayout());
            TitledBorder border = new TitledBorder(
                BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));

            if (configMgmtPanelTitle == null) {
                border.setTitle(getBorderText("ConfigManager", "LauncherGui.3"));
            }
            else
            {
            	border.setTitle(configMgmtPanelTitle);
            }

            configMgmtPanel.setBorder(border);
            renderConfigMgmt();
        	controlPanel.add(configMgmtPanel);
        }
 
        //
        // Admin Interface
        //
        if (securityManager.authorize(roleId, "LaunchAdminInterface")) {

        // Create panel
            systemMgmtPanel = new JPanel();
            systemMgmtPanel.setLayout(new VerticalFlowLayout());
            TitledBorder border = new TitledBorder(
                BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));

            if (systemMgmtPanelTitle == null) {
                border.setTitle(getBorderText("SystemManager", "LauncherGui.4"));
            }
            else
            {
            	border.setTitle(systemMgmtPanelTitle);
            }

            systemMgmtPanel.setBorder(border);
            renderSystemMgmt();
        	controlPanel.add(systemMgmtPanel);
        }

        JLabel imageLabel = new JLabel(imageIcon);
        JPanel imagePanel = new JPanel();
        imagePanel.setBorder( BorderFactory.createEtchedBorder() );
        imagePanel.add(imageLabel);
        // Sizes the label to the image's own pixel dimensions.
        Dimension imageDimension = new Dimension(imageIcon.getIconWidth(), imageIcon.getIconHeight());
        imageLabel.setSize(imageDimension);
        setSize(imageDimension);
        
        splitPane.add(imagePanel, JSplitPane.RIGHT);
        
        Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
        this.setSize(670,570);
        this.setLocation(0,0);
        // Polls every 1000 ms for finished child processes.
        focusOnProcessFinishedTimer = new Timer(1000, focusOnProcessFinishedTimerActionListener);
        focusOnProcessFinishedTimer.start();
        // Centred only after the final size is set, so the centring uses 670 by 570.
        WindowUtils.centerToScreen(this);
        

    }
	
	/**
	 * Walks the list from the end, so remove(i) shifts only entries already checked. Focus is
	 * requested only if at least one process ended during this tick and the window is visible.
	 */
	private final ActionListener focusOnProcessFinishedTimerActionListener = new ActionListener()
	{
		public void actionPerformed(ActionEvent e)
		{
			boolean processFinished = false;
			for (int i = processes.size() - 1; i >= 0; i--)
			{
				NativeProcess process = processes.get(i);
				if (!process.isStillActive())
				{
					processes.remove(i);
					processFinished = true;
				}
			}
			if (processFinished && isVisible())
			{
				requestFocus();
			}
		}
	};

    /**
     * Creates the four action buttons at a fixed 200x27 size, each with a mnemonic and a handler.
     * The label comes from the named Role's button text, or from a language string if there is
     * none.
     */
    public void setupButtons() {
       
        viewButton = new JButton (getButtonText("Viewer", "LauncherGui.5"));
        viewButton.setMaximumSize(new Dimension(200, 27));
        viewButton.setMinimumSize(new Dimension(200, 27));
        viewButton.setPreferredSize(new Dimension(200, 27));
        viewButton.setMnemonic('W');
        viewButton.setSelected(false);
        viewButton.setToolTipText(Launcher.getLanguage().getString("LauncherGui.5"));
        viewButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                viewButton_actionPerformed(e);
            }
        });

        forecastButton = new JButton(getButtonText("Forecaster", "LauncherGui.6"));
        forecastButton.setMaximumSize(new Dimension(200, 27));
        forecastButton.setMinimumSize(new Dimension(200, 27));
        forecastButton.setPreferredSize(new Dimension(200, 27));
        forecastButton.setMnemonic('F');
        forecastButton.setSelected(false);
        forecastButton.setToolTipText(Launcher.getLanguage().getString("LauncherGui.7"));
        forecastButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                forecastButton_actionPerformed(e);
            }
        });
       
        configManageButton = new JButton(getButtonText("ConfigManager", "LauncherGui.8"));
        configManageButton.setMaximumSize(new Dimension(200, 27));
        configManageButton.setMinimumSize(new Dimension(200, 27));
        configManageButton.setPreferredSize(new Dimension(200, 27));
        configManageButton.setMargin(new Insets(1, 1, 1, 1));
        configManageButton.setMnemonic('C');
        configManageButton.setSelected(false);
        configManageButton.setToolTipText(Launcher.getLanguage().getString("LauncherGui.9"));
        configManageButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                configManageButton_actionPerformed(e);
            }
        });
       
        adminInterfaceButton = new JButton(getButtonText("SystemManager", "LauncherGui.10"));
        adminInterfaceButton.setMaximumSize(new Dimension(200, 27));
        adminInterfaceButton.setMinimumSize(new Dimension(200, 27));
        adminInterfaceButton.setPreferredSize(new Dimension(200, 27));
        adminInterfaceButton.setMargin(new Insets(1, 1, 1, 1));
        adminInterfaceButton.setMnemonic('A');
        adminInterfaceButton.setSelected(false);
        adminInterfaceButton.setToolTipText(Launcher.getLanguage().getString("LauncherGui.11"));
        adminInterfaceButton.addActionListener(new ActionListener()	{
            public void actionPerformed(ActionEvent e) {
                adminInterfaceButton_actionPerformed(e);
            }
        });
    }
    
    /**
     * Changing the region in either combo box refills its paired mode combo box with the modes for
     * that region.
     */
    private void setupOperationModeComboBoxes()
    {
    	mRegionsForecastComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                initModesForecastComboBox();
            }
        });
    	
    	mRegionsMaintenanceComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                initModesMaintenanceComboBox();
            }
        });
    }

    /**
     * The roleId parameter is a role key such as "Viewer", not the user's role field. The result
     * is the Role's button text, or the language string when the role or its text is missing.
     */
    private String getButtonText(String roleId, String defaultProperty)
	{        
        String buttonText = null;
        Role role = (Role)securityManager.getRoles().get(roleId);
		if (role != null)
		{
        	buttonText = role.getButtonText();
		} 
			
		if (buttonText == null)
		{
            buttonText = Launcher.getLanguage().getString(defaultProperty);
		}
               
        return buttonText;
    }

    /**
     * Same lookup as getButtonText, but it uses the Role's description as the panel border title.
     */
    private String getBorderText(String roleId, String defaultProperty)
	{        
        
        String borderText = null;
        Role role = (Role)securityManager.getRoles().get(roleId);
		if (role != null)
		{
			borderText = role.getDescription();
		} 
			
        if (borderText == null) {
            borderText = Launcher.getLanguage().getString(defaultProperty);
        }
        return borderText;
    }
 	/**
 	 * Publishes the role's user groups to launched Java applications through envp, and to this
 	 * process through SystemUtils. A role without groups sets envp to null. An unknown role leaves
 	 * envp as it is.
 	 */
 	private void envSetUserGroups()
	{
		String userGroups = null;
		Role role = (Role)securityManager.getRoles().get(roleId);
		if (role != null)
		{
			userGroups = role.getUserGroups();
			if (userGroups != null)
			{
				envp[0] = "FEWS_USER_GROUPS_FOR_CURRENT_USER=" + userGroups;
				SystemUtils.setEnvironmentVariable( "FEWS_USER_GROUPS_FOR_CURRENT_USER", userGroups);
			} 
			else 
			{
				envp = null;
			}
		}
	}
    /**
     * The selected index maps straight into reportWebs; it is -1 when the combo box is empty, and
     * then nothing happens.
     */
    private void viewButton_actionPerformed(ActionEvent e) {

        int selIndex = mViewAppComboBox.getSelectedIndex();
        if ( selIndex < 0 ) return;
        String mViewArg = reportWebs[selIndex].getArg();
        String mViewCmd = reportWebs[selIndex].getAppPath();

        try {
            String[] args;
            // An argument containing ".." becomes one path under binDir joined with a backslash;
            // for example, binDir C:\fews\bin and ..\rep\index.html give
            // C:\fews\bin\..\rep\index.html. Any other argument goes through TextUtils.split on
            // spaces, with the double quote as its other argument.
            if ( mViewArg.indexOf("..") > -1)
            {
                args = new String[] {binDir + "\\" + mViewArg};
            }
            else
            {
                args = TextUtils.split(mViewArg, ' ', '"');
		    }                
			NativeProcess process = NativeProcess.exec (new File(mViewCmd), args, null, binDir, ShowWindow.SHOW_DEFAULT);  
            // Tracked so the timer can bring focus back once the viewer process ends.
            processes.add(process);
		}
		catch (Exception ee)
		{
			JOptionPane.showMessageDialog(null, Launcher.getLanguage().getString("LauncherGui.12"), 
										  Launcher.getLanguage().getString("LauncherGui.14"),
										  JOptionPane.WARNING_MESSAGE);
		}

    }

    /**
     * Builds the region+mode key from the selections. With no mode selected, it passes null so
     * runConfigurationGui shows its warning.
     */
    private void forecastButton_actionPerformed(ActionEvent e) {
        
        String curRegion = mRegionsForecastComboBox.getSelectedItem().toString();
        OperationMode mode = (OperationMode)mModesForecastComboBox.getSelectedItem();
        String curMode = mode == null ? null : mode.getId();
        
        runConfigurationGui(mode == null ? null : (JavaAppType)fewsApps.get(curRegion + curMode), curMode, false);
    }

    /**
     * Same as the forecast handler but reads cfgApps, and passes true so the upload restriction is
     * checked.
     */
    private void configManageButton_actionPerformed(ActionEvent e) {
        
        String curRegion = mRegionsMaintenanceComboBox.getSelectedItem().toString();
        OperationMode mode = (OperationMode)mModesMaintenanceComboBox.getSelectedItem();
        String curMode = mode == null ? null : mode.getId();
        
        runConfigurationGui(mode == null ? null : (JavaAppType)cfgApps.get(curRegion + curMode), curMode, true);
    }

    /**
     * Starts a Java application in a new JVM. A null app, meaning the region has no application
     * for the chosen mode, shows a warning and starts nothing.
     */
    private void runConfigurationGui(JavaAppType app, String mode, boolean hasUploadOption) {
        
    	if (app == null)
		{
			//ERROR - UNCONFIGURED REGION OR MODE
			JOptionPane.showMessageDialog(
					null, 
					Launcher.getLanguage().getString("LauncherGui.21"),
					LauncherGui.TITLE,
					JOptionPane.WARNING_MESSAGE);

			return;
		}

		ArrayList args = assembleJavaArguments(app.getJavaClass(), app.getJvmOption(), app.getArgument());
		
		if (hasUploadOption)
		{
		
			// Only ONLINE and OFFLINE applications are restricted, each by its own upload
			// permission. For example, an ONLINE application, a role without "Upload OnLine" and
			// arguments "-r R1" produce a list ending "-r", "R1", "-no-upload". The flag is not
			// added a second time if the arguments already contain it, in any letter case.
			if (((app.getOperationMode() == OperationModeEnumType.OFFLINE && 
					!securityManager.authorize(roleId, "Upload OffLine")) ||
				 (app.getOperationMode() == OperationModeEnumType.ONLINE &&
					!securityManager.authorize(roleId, "Upload OnLine"))) &&
				  !TextUtils.containsIgnoreCase(app.getArgument(), "-no-upload"))
			{
				args.add("-no-upload");
			}
		
		}
	
		final String[] argArray = (String[])args.toArray(new String[0]);
	
		final Thread aLaunchThread = new Thread()
		{
			public void run()
			{
				String jvmExecutable = null;
				// On Windows, javaw starts the JVM without a console window.
				if (SystemUtils.IS_MS_WINDOWS)
				{
					jvmExecutable = "javaw";
				}
				else
				{
					jvmExecutable = "java";
				}
				// Uses the same Java runtime as the launcher, from java.home/bin.
				File jvmFile = new File(System.getProperty("java.home") + 
										System.getProperty("file.separator") + "bin", 
										jvmExecutable);
				// This local value shadows the binDir field, so Java applications run in the
				// launcher's current working directory.
				File binDir = new File(System.getProperty("user.dir"));		        
				try
				{
				    NativeProcess process = NativeProcess.exec(jvmFile, argArray, envp, binDir, ShowWindow.SHOW_DEFAULT); 
				    processes.add(process);
					// Prints the last argument of the command line to standard output.
					System.out.println(argArray[argArray.length - 1]);
				}
				catch (Exception e)
				{
					JOptionPane.showMessageDialog(null, Launcher.getLanguage().getString("LauncherGui.20"), LauncherGui.TITLE,
												  JOptionPane.WARNING_MESSAGE);
				}
			}
		};
		// Calling run() directly executes the body on the calling thread, here the event dispatch
		// thread, so no separate thread is started.
		aLaunchThread.run();
	
    }

    private void adminInterfaceButton_actionPerformed(ActionEvent e) {
        
        // The selected index maps straight into aiWebs; -1 means nothing is selected and the
        // method returns.
        int selIndex = mAdminInterfaceComboBox.getSelectedIndex();
        if ( selIndex < 0 ) return;
        String mAdminInterfaceArg = aiWebs[selIndex].getArg();
        String mAdminInterfaceCmd = aiWebs[selIndex].getAppPath();

	    try
	    {
	
	        String[] args;
	        // Same rule as for the viewer: a ".." argument becomes one backslash-joined path under
	        // binDir. Otherwise an html page is passed whole, and anything else is split with quotes
	        // respected.
	        if ( mAdminInterfaceArg.indexOf("..") > -1)
	        {
	            args = new String[] {binDir + "\\" + mAdminInterfaceArg};
	        }
	        else if (mAdminInterfaceArg.endsWith(".html") || mAdminInterfaceArg.endsWith(".HTML") ||
			    mAdminInterfaceArg.startsWith(".htm") || mAdminInterfaceArg.startsWith(".HTM"))
	        {
	            args = new String[] { mAdminInterfaceArg };
	        }
	        else
	        {
	            args = TextUtils.split(mAdminInterfaceArg, ' ', '"');
	        }
	
			// Runs in binDir with no environment override; unlike the Java launches, envp is not
			// passed.
			NativeProcess process = NativeProcess.exec(new File(mAdminInterfaceCmd), args, null, binDir, ShowWindow.SHOW_DEFAULT);
            processes.add(process);
	    }
	    catch (Exception ee)
	    {
			JOptionPane.showMessageDialog(null, Launcher.getLanguage().getString("LauncherGui.17"),
										  Launcher.getLanguage().getString("LauncherGui.14"),
										  JOptionPane.WARNING_MESSAGE);
	    }
    }

    /**
     * Refills the combo box from reportWebs in order, so index i stays paired with reportWebs[i]
     * for viewButton_actionPerformed.
     */
    private void renderViewer() {
        viewPanel.removeAll();

        mViewAppComboBox.removeAllItems();
        for (int i = 0; i < reportWebs.length; i++) 
        {
        	mViewAppComboBox.addItem(reportWebs[i].getName());
        }

        viewPanel.add(mViewAppComboBox);
        viewPanel.add(viewButton);
    }

    private void initModesForecastComboBox() {
    
        // Returns early when no region is selected, such as while the region combo box is empty.
        if (mRegionsForecastComboBox.getSelectedIndex() < 0) {
            return;
        }

        String regionName = mRegionsForecastComboBox.getSelectedItem().toString();
        fillOperationModeComboBox(mModesForecastComboBox, regionName, fewsClientOperationModes);
    }

    private void initModesMaintenanceComboBox() {
    
        if (mRegionsMaintenanceComboBox.getSelectedIndex() < 0) {
            return;
        }

        String regionName = mRegionsMaintenanceComboBox.getSelectedItem().toString();
        fillOperationModeComboBox(mModesMaintenanceComboBox, regionName, configManagerOperationModes);
    }
    
    /**
     * Clears the combo box, then adds every mode whose region matches, in list order; the
     * OperationMode objects are added themselves, so the handlers can read getId from the
     * selection.
     */
    private void fillOperationModeComboBox(JComboBox comboBox, String regionName, ArrayList<OperationMode> operationModes)
    {
        comboBox.removeAllItems();

        for (int i = 0; i < operationModes.size(); i++) {
            OperationMode mode = operationModes.get(i);
            if (regionName.equals(mode.getRegion())) {
                comboBox.addItem(mode);
            }
        }
    }
    
    /**
     * The region list holds regions from both Java actions, so a region configured only for the
     * config manager shows an empty mode list here; pressing the button then shows the
     * unconfigured warning.
     */
    private void renderForecast() {
        forecastPanel.removeAll();
        
        mRegionsForecastComboBox.removeAllItems();
        for (int i = 0; i < mFewsRegions.size(); i++) 
        {
            mRegionsForecastComboBox.addItem(mFewsRegions.get(i));
        }
        forecastPanel.add(mRegionsForecastComboBox);
        
        // Selects the first region explicitly and refills its modes, so a mode is already selected
        // when the panel first appears.
        if (mFewsRegions.size() > 0) {
            mRegionsForecastComboBox.setSelectedIndex(0);
            initModesForecastComboBox();
        }
        forecastPanel.add(mModesForecastComboBox);
        
        forecastPanel.add(forecastButton);
    }

    private void renderConfigMgmt() {
        configMgmtPanel.removeAll();
        
        mRegionsMaintenanceComboBox.removeAllItems();
        for (int i = 0; i < mFewsRegions.size(); i++) 
        {
            mRegionsMaintenanceComboBox.addItem(mFewsRegions.get(i));
        }
        configMgmtPanel.add(mRegionsMaintenanceComboBox);

        // Cleared here explicitly; fillOperationModeComboBox also clears it when a region exists.
        mModesMaintenanceComboBox.removeAllItems();
        if (mFewsRegions.size() > 0) {
            mRegionsMaintenanceComboBox.setSelectedIndex(0);
            initModesMaintenanceComboBox();
        }
        configMgmtPanel.add(mModesMaintenanceComboBox);
        
        configMgmtPanel.add(configManageButton);
    }

    /**
     * Same pattern as renderViewer: the combo box index matches the index into aiWebs.
     */
    private void renderSystemMgmt() {

        systemMgmtPanel.removeAll();

        mAdminInterfaceComboBox.removeAllItems();
        for (int i = 0; i < aiWebs.length; i++) 
        {
        	mAdminInterfaceComboBox.addItem(aiWebs[i].getName());
        }

        systemMgmtPanel.add(mAdminInterfaceComboBox);
        systemMgmtPanel.add(adminInterfaceButton);
    }

    private void this_windowClosing(WindowEvent e) {
        exitApplication();
    }

    /**
     * The null check covers a constructor failure that happens before init creates the timer.
     */
    private void exitApplication() {
        if (focusOnProcessFinishedTimer != null)
        {
            focusOnProcessFinishedTimer.stop();
        }
        dispose();
        System.exit(0);
    }
    
    /**
     * One selectable mode for a region; toString supplies the combo box label. A null or blank
     * caption, such as "  ", falls back to the id.
     */
    private class OperationMode {
        
        private final String id;
        private final String caption;
        private final String region;
        
        public OperationMode(String id, String caption, String region) {
            this.id = id;
            this.region = region;
            if (caption == null || caption.trim().length() < 1) {
                this.caption = id;
            }
            else {
                this.caption = caption;
            }
        }
        
        public String getId() {
            return id;
        }
        
        public String getRegion() {
            return region;
        }
        
        public String toString() {
            return caption;
        }
    }

	/**
	 * Shows a wait cursor over the component's window by making its glass pane visible. The
	 * component's top-level ancestor must be a RootPaneContainer; stopWaitCursor undoes it.
	 */
	public static void startWaitCursor(JComponent component)
	{
			RootPaneContainer root = (RootPaneContainer)component.getTopLevelAncestor();
			root.getGlassPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			root.getGlassPane().setVisible(true);
	}

	public static void stopWaitCursor(JComponent component)
	{
			RootPaneContainer root = (RootPaneContainer)component.getTopLevelAncestor();
			root.getGlassPane().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			root.getGlassPane().setVisible(false);
	}

	/**
	 * Button handlers add to it and the Swing timer removes from it; both run on the event
	 * dispatch thread.
	 */
	private ArrayList<NativeProcess> processes = new ArrayList<NativeProcess>();
    /**
     * Null until init creates it, which is why exitApplication checks for null.
     */
    private Timer focusOnProcessFinishedTimer = null;
}
