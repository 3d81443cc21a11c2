/*
 * Builds a launcher window whose panels each pair a combo box with a button that starts an
 * external program through SystemUtils.exec. The constructor first runs processConfig, which fills
 * the web-page arrays, the shared region list, the operation-mode lists and the region-plus-mode
 * lookup maps from the LauncherType actions. It then runs init, which builds only the panels the
 * security manager authorizes for the role, so the configuration must be read before anything is
 * rendered. Region combo boxes refill their mode combo boxes through listeners, and the button
 * handlers find an executable by joining the selected region and mode id. Started processes go
 * into a list that a Swing timer polls, so the launcher can take focus back when one of them ends.
 */
package nl.ixvodex.fews.launcher;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.RootPaneContainer;
import javax.swing.Timer;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;

import nl.ixvodex.fews.castor.ActionType;
import nl.ixvodex.fews.castor.ActionTypeChoice;
import nl.ixvodex.fews.castor.ArgumentsComplexType;
import nl.ixvodex.fews.castor.ExecutableType;
import nl.ixvodex.fews.castor.LauncherType;
import nl.ixvodex.fews.castor.WebPageType;
import nl.ixvodex.fews.system.security.Role;
import nl.ixvodex.util.App;
import nl.ixvodex.util.ConfigFile;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.swing.JDisposableFrame;
import nl.ixvodex.util.swing.VerticalFlowLayout;
import nl.ixvodex.util.swing.WindowClosingAdapter;

/**
 * Fews launcher containing a start pane to the Fews applications.
 */
public final class LauncherGui extends JDisposableFrame
{
   /**
    * Passed to every securityManager.authorize call and looked up in the roles map to find the
    * user groups handed to launched executables.
    */
   private final String roleId;            // user role
   /**
    * Working directory for every started process, and the prefix for web-page args that contain
    * "..".
    */
   private final File binDir;
   /**
    * Only used to locate the launcher image file.
    */
   private final File configDir;

   /**
    * Static and assigned in the constructor from SecurityManager.getInstance(); every method that
    * reads it runs after that assignment.
    */
   private static nl.ixvodex.fews.system.security.SecurityManager securityManager;

   // The image shown in the launcher window
   private final ImageIcon imageIcon;

   // ui objects
   private JPanel contentPane;
   /**
    * The left side holds the user label and control panels, and the right side holds the image.
    */
   private final JSplitPane splitPane = new JSplitPane();
   private final JPanel controlPanel = new JPanel();
   private JPanel viewPanel;
   private JPanel forecastPanel;
   private JPanel configMgmtPanel;
   private JPanel systemMgmtPanel;

   // Texts for panels
   private String viewPanelTitle = null;
   /**
    * These title fields are copied from action descriptions in processConfig. When one stays null,
    * init falls back to role text and then to message text.
    */
   private String forecastPanelTitle = null;
   private String configManagementPanelTitle = null;
   private String systemManagementPanelTitle = null;

   // the buttons
   private JButton viewButton;
   private JButton forecastButton;
   private JButton configMgmtButton;
   private JButton systemMgmtButton;

   // Texts for buttons
   private String viewButtonTitle = null;
   /**
    * A button title left null falls back to role button text and then to message text in
    * setupButtons.
    */
   private String forecastButtonTitle = null;
   private String configManagementButtonTitle = null;
   private String systemManagementButtonTitle = null;

   // the combos
   private final JComboBox<String> viewAppComboBox = new JComboBox<>();
   private final JComboBox<String> adminInterfaceComboBox = new JComboBox<>();
   private final JComboBox<String> regionsForecastComboBox = new JComboBox<>();
   /**
    * The mode combo boxes hold OperationMode objects and display their toString caption.
    */
   private final JComboBox<OperationMode> modesForecastComboBox = new JComboBox<>();
   private final JComboBox<String> regionsMaintenanceComboBox = new JComboBox<>();
   private final JComboBox<OperationMode> modesMaintenanceComboBox = new JComboBox<>();

   // Collections to hold operation modes for ConfigManager and FewsClient
   private final List<OperationMode> configManagerOperationModes = new ArrayList<>();
   /**
    * Each list holds modes for every region, in configuration order; fillOperationModeComboBox
    * filters it by region.
    */
   private final List<OperationMode> fewsClientOperationModes = new ArrayList<>();
   /**
    * Regions from both executable groups, without duplicates, in the order first seen. Both region
    * combo boxes show this same list, so a region may have no modes for one of them.
    */
   private final List<String> fewsRegions = new ArrayList<>();
   
   // Viewer applications
   private WebPageType[] reportWebs;
   /**
    * Indexed in parallel with adminInterfaceComboBox, which renderSystemMgmt fills in the same
    * order.
    */
   private WebPageType[] aiWebs;

   // ConfigManager & FewsClient applications with regions and operational modes
   private final Map<String, ExecutableType> cfgApps = new HashMap<>();
   /**
    * Keyed by region concatenated with mode id. For example, region "North" with mode "Local"
    * gives the key "NorthLocal". A later executable with the same key replaces the earlier one.
    */
   private final Map<String, ExecutableType> fewsApps = new HashMap<>();
   
   /**
    * Never reassigned in this class, so configuration GUIs are always started with a null
    * environment argument.
    */
   private String[] envp = null;

   // Properties for the Class
   private static String TITLE;
   /**
    * Static, so each construction overwrites the title used by the dialogs.
    */
   private static String FILENAME_IMAGE = "LauncherImage.jpg";

   /**
    * Filled by the button handlers after each successful exec; only the timer removes entries.
    */
   private final List<Process> processes = new ArrayList<>();
   private Timer focusOnProcessFinishedTimer = null;

   public LauncherGui(String title, String roleId, File binDir, File configDir, LauncherType launcherType)
   {
      this.roleId = roleId;
      this.binDir = binDir;
      this.configDir = configDir;

      // Load the image
      File file = new File(configDir, FILENAME_IMAGE);
      imageIcon = new ImageIcon(file.getPath());

      // When no title is given, the title comes from the message bundle.
      if (title != null)
         TITLE = title;
      else
         TITLE = Messages.get("LauncherGui.19");
      // Any exception from the security manager, processConfig or init is shown with its deepest
      // cause message, and then the JVM exits through exitApplication.
      try
      {
         securityManager = nl.ixvodex.fews.system.security.SecurityManager.getInstance();
         processConfig(launcherType);
         init();
      }
      catch (Exception e)
      {
         JOptionPane.showMessageDialog(App.getMainWindow(), Messages.get("LauncherGui.0") + " " + ExceptionUtils.getDeepestCause(e).getMessage(), TITLE, JOptionPane.WARNING_MESSAGE);
         exitApplication();
      }
   }
   
   /**
    * Walks the actions in configuration order and dispatches on the action id. An action with any
    * Java app entry only produces a warning and is skipped, whatever its id. An unknown id raises
    * an error that the constructor turns into a dialog and exit. A repeated web-page id overwrites
    * the array and titles, but repeated executable ids keep adding to the maps and mode lists.
    */
   public void processConfig(LauncherType launcherType) throws Exception
   {
      ActionType[] actionTypes = launcherType.getAction();
      for(int i=0;i<actionTypes.length;i++)
      {
         ActionType actionType = actionTypes[i];
         String id = actionType.getId();
         ActionTypeChoice actionTypeChoice = actionType.getActionTypeChoice();
         if (actionTypeChoice.getJavaApp().length > 0)
         {
            JOptionPane.showMessageDialog(App.getMainWindow(), Messages.get("LauncherGui.22"), TITLE, JOptionPane.WARNING_MESSAGE);
         }
         else if (id.equals("ViewReports"))
         {
            reportWebs = actionTypeChoice.getWebPage();
            viewPanelTitle = actionType.getDescription();
            viewButtonTitle= actionType.getButtonText();
         }
         else if (id.equals("LaunchAdminInterface"))
         {
            aiWebs = actionTypeChoice.getWebPage();
            systemManagementPanelTitle = actionType.getDescription();
            systemManagementButtonTitle= actionType.getButtonText();
         }
         else if (id.equals("LaunchConfigManager"))
         {
            processExecutable(cfgApps,configManagerOperationModes, actionTypeChoice.getExecutable());

            configManagementPanelTitle = actionType.getDescription();
            configManagementButtonTitle= actionType.getButtonText();
         }
         else if (id.equals("LaunchFewsClient"))
         {
            processExecutable(fewsApps,fewsClientOperationModes, actionTypeChoice.getExecutable());
            forecastPanelTitle = actionType.getDescription();
            forecastButtonTitle= actionType.getButtonText();
         }
         else
            throw ConfigFile.NONE.error("Action configuration problem",new Object[0]);
      }
     
   }

   /**
    * Registers each executable three ways. Its region is added once to the shared region list, its
    * mode is appended to the given list without a duplicate check, and the executable is stored
    * under the key region+mode.
    */
   private void processExecutable(Map<String, ExecutableType> table, List<OperationMode> operationModes, ExecutableType[] executables)
   {
      for (int i = 0; i < executables.length; i++)
      {
         ExecutableType executable = executables[i];
         if (!fewsRegions.contains(executable.getRegion()))
            fewsRegions.add(executable.getRegion());
         // The mode id is the string form of the executable's mode, which matches the string
         // joined into the map key below, so lookups by region+getId() find this entry.
         operationModes.add(new OperationMode(executable.getOperationMode().toString(),executable.getOperationModeCaption(), executable.getRegion(), executable.getOperationModeHidden()));
         table.put(executable.getRegion()+executable.getOperationMode(), executable);
      }
   }

   /**
    * Builds the frame layout. It must run after processConfig, because the render methods read the
    * arrays, lists and titles that method fills.
    */
   private void init() throws Exception
   {
      this.setTitle(TITLE);
      this.setResizable(false);
      setIconImage(imageIcon.getImage());
      contentPane = (JPanel) this.getContentPane();
      contentPane.setLayout(new BorderLayout());
      // Closing the window does nothing by default. The listener below routes it to
      // exitApplication, so the timer stops and the JVM exits.
      setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
      addWindowListener(new WindowClosingAdapter(e -> this_windowClosing((WindowEvent) e)));

      splitPane.setDividerSize(5);
      splitPane.setOneTouchExpandable(false);

      contentPane.add(splitPane, BorderLayout.CENTER);

      JPanel leftPanel = new JPanel(new BorderLayout());
      leftPanel.add(controlPanel, BorderLayout.CENTER);
      splitPane.add(leftPanel, JSplitPane.LEFT);

      controlPanel.setLayout(new VerticalFlowLayout());

      // The buttons and combo listeners must exist before the render methods add them to panels
      // and select the first region.
      setupButtons();
      setupOperationModeComboBoxes();

      JPanel userPanel = new JPanel();
      userPanel.setLayout(new VerticalFlowLayout());
      // The label text comes from the description of the "Logged on as" role entry when it has
      // one.
      userPanel.add(new JLabel(getBorderText("Logged on as", "LauncherGui.LoggedOnAs") + ": " + roleId, JLabel.CENTER));
      userPanel.add(Box.createRigidArea(new Dimension(0, 5)));
      leftPanel.add(userPanel, BorderLayout.NORTH);

      // Each panel is built and rendered only when the role is authorized for its action id;
      // otherwise its panel field stays null.
      if (securityManager.authorize(roleId, "ViewReports"))
      {
         controlPanel.add(Box.createRigidArea(new Dimension(0, 5)));
         viewPanel = new JPanel();
         viewPanel.setLayout(new VerticalFlowLayout());
         TitledBorder viewBorder = new TitledBorder("");
         // The configured action description takes precedence over the role description and the
         // message text.
         if (viewPanelTitle == null)
            viewBorder.setTitle(getBorderText("Viewer", "LauncherGui.1"));
         else
            viewBorder.setTitle(viewPanelTitle);         
         viewPanel.setBorder(viewBorder);
         renderViewer();
         controlPanel.add(viewPanel);
      }

      if (securityManager.authorize(roleId, "LaunchFewsClient"))
      {
         controlPanel.add(Box.createRigidArea(new Dimension(0, 5)));
         forecastPanel = new JPanel();
         forecastPanel.setLayout(new VerticalFlowLayout());
         TitledBorder forecastBorder = new TitledBorder("");
         if (forecastPanelTitle == null)
            forecastBorder.setTitle(getBorderText("Forecaster", "LauncherGui.2"));
         else
            forecastBorder.setTitle(forecastPanelTitle);         
         forecastPanel.setBorder(forecastBorder);
         renderForecast();
         controlPanel.add(forecastPanel);
      }

      if (securityManager.authorize(roleId, "LaunchConfigManager"))
      {
         controlPanel.add(Box.createRigidArea(new Dimension(0, 5)));
         configMgmtPanel = new JPanel();
         configMgmtPanel.setLayout(new VerticalFlowLayout());
         TitledBorder configMgmtBorder = new TitledBorder("");
         if (configManagementPanelTitle == null)
            configMgmtBorder.setTitle(getBorderText("ConfigManager", "LauncherGui.3"));
         else
            configMgmtBorder.setTitle(configManagementPanelTitle);         
         configMgmtPanel.setBorder(configMgmtBorder);
         renderConfigMgmt();
         controlPanel.add(configMgmtPanel);
      }

      if (securityManager.authorize(roleId, "LaunchAdminInterface"))
      {
         controlPanel.add(Box.createRigidArea(new Dimension(0, 5)));
         systemMgmtPanel = new JPanel();
         systemMgmtPanel.setLayout(new VerticalFlowLayout());
         TitledBorder systemMgmtBorder = new TitledBorder("");
         if (systemManagementPanelTitle == null)
            systemMgmtBorder.setTitle(getBorderText("SystemManager", "LauncherGui.4"));
         else
            systemMgmtBorder.setTitle(systemManagementPanelTitle);         
         systemMgmtPanel.setBorder(systemMgmtBorder);
         renderSystemMgmt();
         controlPanel.add(systemMgmtPanel);
      }

      // The same icon is used for the window icon and the picture on the right.
      JLabel bitmapDisplay = new JLabel(imageIcon);

      JPanel rightPanel = new JPanel();
      rightPanel.add(bitmapDisplay);
      splitPane.add(rightPanel, JSplitPane.RIGHT);
      this.setLocation(0, 0);

      // Set timer to do periodic check of process list and to focus on Launcher window if one of the started
      // processes is finished and the Launcher frame is visible.
      focusOnProcessFinishedTimer = new Timer(100, this::focusOnProcessFinishedTimerActionListener);
      focusOnProcessFinishedTimer.start();
   }

   /**
    * Scans from the end so that removing by index never skips an entry. For example, with three
    * processes where the one at index 1 has ended, removing it still leaves index 0 to be checked.
    * Focus is requested only on ticks that removed at least one process, and only while the frame
    * is visible.
    */
   private void focusOnProcessFinishedTimerActionListener(ActionEvent e)
   {
      boolean processRemoved = false;
      for(int i=processes.size()-1; i>=0; i--)
      {
         if(!processes.get(i).isAlive())
         {
            processes.remove(i);
            processRemoved = true;
         }
      }

      if(processRemoved)
      {
         if (this.isVisible())
            this.requestFocus();
      }
   }

   /*
    * Creates buttons for launcher
    */
    public void setupButtons()
    {
        // Label precedence is the configured button text, then the role's button text, then the
        // message text.
        viewButton = new JButton(viewButtonTitle!=null? viewButtonTitle :
              getButtonText("Viewer", "LauncherGui.5"));
        // All four buttons get the same fixed 200 by 27 size, so they line up in the vertical
        // layouts.
        viewButton.setMaximumSize(new Dimension(200, 27));
        viewButton.setMinimumSize(new Dimension(200, 27));
        viewButton.setPreferredSize(new Dimension(200, 27));
        viewButton.setMnemonic('W');
        viewButton.setSelected(false);
        viewButton.setToolTipText(Messages.get("LauncherGui.5"));
        viewButton.addActionListener(e -> viewButton_actionPerformed(e));

        forecastButton = new JButton(forecastButtonTitle!=null? forecastButtonTitle: getButtonText("Forecaster", "LauncherGui.6"));
        forecastButton.setMaximumSize(new Dimension(200, 27));
        forecastButton.setMinimumSize(new Dimension(200, 27));
        forecastButton.setPreferredSize(new Dimension(200, 27));
        forecastButton.setMnemonic('F');
        forecastButton.setSelected(false);
        forecastButton.setToolTipText(Messages.get("LauncherGui.7"));
        forecastButton.addActionListener(e -> forecastButton_actionPerformed(e));

        configMgmtButton = new JButton(configManagementButtonTitle!=null? configManagementButtonTitle : getButtonText("ConfigManager", "LauncherGui.8"));
        configMgmtButton.setMaximumSize(new Dimension(200, 27));
        configMgmtButton.setMinimumSize(new Dimension(200, 27));
        configMgmtButton.setPreferredSize(new Dimension(200, 27));
        configMgmtButton.setMargin(new Insets(1, 1, 1, 1));
        configMgmtButton.setMnemonic('C');
        configMgmtButton.setSelected(false);
        configMgmtButton.setToolTipText(Messages.get("LauncherGui.9"));
        configMgmtButton.addActionListener(e -> configManageButton_actionPerformed(e));

        systemMgmtButton = new JButton(systemManagementButtonTitle!=null? systemManagementButtonTitle: getButtonText("SystemManager", "LauncherGui.10"));
        systemMgmtButton.setMaximumSize(new Dimension(200, 27));
        systemMgmtButton.setMinimumSize(new Dimension(200, 27));
        systemMgmtButton.setPreferredSize(new Dimension(200, 27));
        systemMgmtButton.setMargin(new Insets(1, 1, 1, 1));
        systemMgmtButton.setMnemonic('A');
        systemMgmtButton.setSelected(false);
        systemMgmtButton.setToolTipText(Messages.get("LauncherGui.11"));
        systemMgmtButton.addActionListener(e -> adminInterfaceButton_actionPerformed(e));
    }

    private void setupOperationModeComboBoxes()
    {
        // Each change of region selection rebuilds the matching mode combo box for the newly
        // selected region.
        regionsForecastComboBox.addActionListener(e -> initModesForecastComboBox());
        regionsMaintenanceComboBox.addActionListener(e -> initModesMaintenanceComboBox());
    }
    
    /**
     * Its roleId parameter is a role-map key such as "Viewer", not the logged-on role. A missing
     * role and a null button text both lead to the message fallback.
     */
    private String getButtonText(String roleId, String defaultMessage)
    {
        String buttonText = null;
        Role role = securityManager.getRoles().get(roleId);
        if(role != null)
            buttonText = role.getButtonText();
        if(buttonText == null)
            buttonText = Messages.get(defaultMessage);
        return buttonText;
    }

    /**
     * Works the same way as getButtonText, but reads the role description.
     */
    private String getBorderText(String roleId, String defaultMessage)
    {
        String description = null;
        Role role = securityManager.getRoles().get(roleId);
        if(role != null)
            description = role.getDescription();
        if(description == null)
            description = Messages.get(defaultMessage);
        return description;
    }

   // View button pressed
    // Start selected web page based on arg. attribute in config file from the application defined by appPath attribute.
    private void viewButton_actionPerformed(ActionEvent e)
    {
        // The combo box was filled from reportWebs in the same order, so the index maps directly.
        // It is -1 when nothing is selected.
        int index = viewAppComboBox.getSelectedIndex();
        if (index < 0)
            return;
        String arg    = reportWebs[index].getArg();
        String appPath = reportWebs[index].getAppPath();
        try
        {
            String[] args;
            // An arg containing ".." is passed as a single argument prefixed with binDir and a
            // backslash. Otherwise TextUtils.split breaks it into several arguments.
            if (arg.indexOf("..") > -1)
                args = new String[] {binDir + "\\" + arg};
            else
            {
                args = TextUtils.split(arg, ' ', '"');
            }
            // If exec fails, the warning is shown and no process is tracked.
            Process p = SystemUtils.exec(new File(appPath), args, null, binDir);
            processes.add(p);
        }
        catch (Exception ex)
        {
            JOptionPane.showMessageDialog(App.getMainWindow(), Messages.get("LauncherGui.12"), Messages.get("LauncherGui.14"), JOptionPane.WARNING_MESSAGE);
        }
   }

    // Forecast button pressed
    // Start FewsClient
   private void forecastButton_actionPerformed(ActionEvent e)
   {
      // The key is built the same way processExecutable stores it. An empty mode combo box gives a
      // null executable, which runConfigurationGui reports.
      String region = (String)regionsForecastComboBox.getSelectedItem();
      OperationMode operationMode = (OperationMode)modesForecastComboBox.getSelectedItem();
      runConfigurationGui(operationMode == null ? null : fewsApps.get(region+operationMode.getId()));
    }

    // Configure button pressed
    // Start ConfigManager
   private void configManageButton_actionPerformed(ActionEvent e)
   {
      String region = (String)regionsMaintenanceComboBox.getSelectedItem();
      OperationMode operationMode = (OperationMode)modesMaintenanceComboBox.getSelectedItem();
      runConfigurationGui(operationMode == null ? null : cfgApps.get(region+operationMode.getId()));
   }

    /**
     * Puts the user-groups system property first, then the configured arguments. For example, user
     * groups "a,b" make the first argument "-DFEWS_USER_GROUPS_FOR_CURRENT_USER=a,b". The result
     * is empty when there is no role with groups and no arguments element.
     */
    private String[] getArgumets(ExecutableType executable)
    {
        ArgumentsComplexType type = executable.getArguments();
        List<String> args = new ArrayList<>();
        Role role = securityManager.getRoles().get(roleId);
        if (role != null)
        {
            String userGroups = role.getUserGroups();
            if (userGroups != null)
               args.add("-DFEWS_USER_GROUPS_FOR_CURRENT_USER=" + userGroups);
        }
        if (type != null)
            args.addAll(Arrays.asList(type.getArgument()));
        return args.stream().toArray(String[]::new);
    }
    
   // Start a configuration gui with arguments listed in config file
    private void runConfigurationGui(ExecutableType app)
    {
        // A null app means no mode was selected or no executable is stored under the joined key.
        if (app == null)
        {
           JOptionPane.showMessageDialog(App.getMainWindow(), Messages.get("LauncherGui.21"), TITLE, JOptionPane.WARNING_MESSAGE);
           return;
        }
      
        // The arguments are computed before the thread body so it captures a finished, effectively
        // final array.
        final String[] params  = getArgumets(app);

        new Thread("_run java.exe")
        {
           @Override
           public void run()
           {
              try
              {
                 Process p = SystemUtils.exec(new File(app.getAppPath()), params, envp, binDir);
                 processes.add(p);
                 // After a successful start, the last argument, when there is one, is echoed to
                 // standard output.
                 if (params.length > 0)
                    System.out.println(params[params.length -1]);
              }
              catch(Exception e)
              {
                 JOptionPane.showMessageDialog(App.getMainWindow(), Messages.get("LauncherGui.20"), TITLE, JOptionPane.WARNING_MESSAGE);
              }
           }
        }.run();
   }

    /**
     * Matches the view handler, but adds a middle case for HTML page arguments.
     */
    private void adminInterfaceButton_actionPerformed(ActionEvent e)
    {
        int index = adminInterfaceComboBox.getSelectedIndex();
        if (index < 0)
        {
            return;
        }
        String appPath = aiWebs[index].getAppPath();
        String arg     = aiWebs[index].getArg();
        try
        {
            String[] args;
            if (arg.indexOf("..") > -1)
                args = new String[] {binDir + "\\" + arg};
            else if (arg.endsWith(".html") || arg.endsWith(".HTML") || arg.startsWith(".htm") || arg.startsWith(".HTM"))
            {
                args = new String[] {arg};
            }
            else
            {
                args = TextUtils.split(arg, ' ', '"');
            }
            Process p = SystemUtils.exec(new File(appPath), args, null, binDir);
            processes.add(p);
        }
        catch (Exception ex)
        {
            JOptionPane.showMessageDialog(App.getMainWindow(), Messages.get("LauncherGui.17"), Messages.get("LauncherGui.14"), JOptionPane.WARNING_MESSAGE);
        }
    }

    /**
     * Clearing the panel and the combo box first makes rendering repeatable. The item order
     * matches the reportWebs indexes that viewButton_actionPerformed uses.
     */
    private void renderViewer()
    {
        viewPanel.removeAll();
        viewAppComboBox.removeAllItems();
        for (int i = 0; i < reportWebs.length; i++)
            viewAppComboBox.addItem(reportWebs[i].getName());
        viewPanel.add(viewAppComboBox);
        viewPanel.add(viewButton);
   }

   private void initModesForecastComboBox()
   {
      // Returns early when the region combo box is empty or has no selection.
      if (regionsForecastComboBox.getSelectedIndex() < 0) return;
      String region = (String)regionsForecastComboBox.getSelectedItem();
      fillOperationModeComboBox(modesForecastComboBox, region, fewsClientOperationModes);
    }

    private void initModesMaintenanceComboBox()
    {
      if (regionsMaintenanceComboBox.getSelectedIndex() < 0) return;
      String region = (String)regionsMaintenanceComboBox.getSelectedItem();
      fillOperationModeComboBox(modesMaintenanceComboBox, region, configManagerOperationModes);
    }

   /**
    * Keeps only the modes of the given region, in list order. The whole combo box is hidden if any
    * kept mode is hidden. For example, a region with a visible "Local" and a hidden "Remote" hides
    * the box, but its auto-selected first item is still used by the button.
    */
   private static void fillOperationModeComboBox(final JComboBox<OperationMode> comboBox, final String region, final List<OperationMode> operationModes)
   {
      comboBox.removeAllItems();
      boolean isVisible = true;
      for(int i=0; i<operationModes.size(); i++)
      {
         OperationMode operationMode = operationModes.get(i);
         if (region.equals(operationMode.getRegion()))
         {
            comboBox.addItem(operationMode);
            if (operationMode.isHidden()) isVisible = false;
         }
      }
      comboBox.setVisible(isVisible);
   }
   
   /**
    * Enable forecast pane with FewsClient's functionality.
    */
    private void renderForecast()
    {
        forecastPanel.removeAll();
        regionsForecastComboBox.removeAllItems();
        for (int i = 0; i < fewsRegions.size(); i++)
        {
           regionsForecastComboBox.addItem(fewsRegions.get(i));
        }
        forecastPanel.add(regionsForecastComboBox);
        
        // Selects the first region and fills its modes directly, so a mode is ready even before
        // any user selection.
        if (fewsRegions.size() > 0)
        {
           regionsForecastComboBox.setSelectedIndex(0);
           initModesForecastComboBox();
        }
        forecastPanel.add(modesForecastComboBox);
        forecastPanel.add(forecastButton);
    }

   /*
    * Enable maintenance pane with ConfigManager functionality.
    */
    private void renderConfigMgmt()
    {
        configMgmtPanel.removeAll();
        regionsMaintenanceComboBox.removeAllItems();
        for (int i = 0; i < fewsRegions.size(); i++)
            regionsMaintenanceComboBox.addItem(fewsRegions.get(i));
        configMgmtPanel.add(regionsMaintenanceComboBox);
        // Clears stale modes even when there are no regions, leaving the button to report that no
        // executable was found.
        modesMaintenanceComboBox.removeAllItems();
        if (fewsRegions.size() >0  )
        {
            regionsMaintenanceComboBox.setSelectedIndex(0);
            initModesMaintenanceComboBox();
        }
        configMgmtPanel.add(modesMaintenanceComboBox);
        configMgmtPanel.add(configMgmtButton);
    }

   /*
    * Enable admin pane with administrator functionality.
    */
    private void renderSystemMgmt()
    {
        // Rebuilt in aiWebs order, so adminInterfaceButton_actionPerformed can index aiWebs with
        // the combo index.
        systemMgmtPanel.removeAll();
        adminInterfaceComboBox.removeAllItems();
        for (int i = 0; i < aiWebs.length; i++)
            adminInterfaceComboBox.addItem(aiWebs[i].getName());
        systemMgmtPanel.add(adminInterfaceComboBox);
        systemMgmtPanel.add(systemMgmtButton);
   }

   private void this_windowClosing(WindowEvent e)
   {
      exitApplication();
   }

   /**
    * Stops the timer before disposing, so no tick runs against a disposed frame. It then ends the
    * JVM. The processes list is not touched, so started programs are not stopped here.
    */
   private void exitApplication()
   {
      // stop focus timer
      if(focusOnProcessFinishedTimer != null)
         focusOnProcessFinishedTimer.stop();

      // dispose ui
      dispose();

      // stop application
      System.exit(0);
   }

   /**
    * The component must already sit in a top-level window that is a RootPaneContainer, because the
    * cast and the glass-pane calls depend on it. The wait cursor is shown on the visible glass
    * pane.
    */
   public static void startWaitCursor(JComponent component)
   {
      RootPaneContainer root = (RootPaneContainer) component.getTopLevelAncestor();
      root.getGlassPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      root.getGlassPane().setVisible(true);
   }

   /**
    * Reverses startWaitCursor by restoring the default cursor and hiding the glass pane again.
    */
   public static void stopWaitCursor(JComponent component)
   {
      RootPaneContainer root = (RootPaneContainer) component.getTopLevelAncestor();
      root.getGlassPane().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
      root.getGlassPane().setVisible(false);
   }

   /**
    * One selectable operation mode for one region. Its toString caption is what the mode combo
    * boxes display.
    */
   private static class OperationMode
   {
      private final String id;
      private final String caption;
      private final String region;
      private final boolean hidden;

      public OperationMode(final String id, final String caption, final String region, final boolean hidden)
      {
         this.hidden = hidden;
         this.id = id;
         this.region = region;
         // A null or blank caption falls back to the id. For example, a caption of "  " with id
         // "Local" displays "Local".
         if (caption == null || caption.trim().length() < 1)
            this.caption = id;
         else
            this.caption = caption;
      }

      public String getId()
      {
         return id;
      }

      public String getRegion()
      {
         return region;
      }

      @Override
      public String toString()
      {
         return caption;
      }

      public boolean isHidden()
      {
         return hidden;
      }
   }
}
