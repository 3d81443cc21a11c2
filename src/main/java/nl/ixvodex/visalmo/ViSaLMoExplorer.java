/*
 * Shows forecast charts for a fixed set of locations in a 4 by 5 grid inside a maximised frame,
 * and can save the frame's content as a GIF. setParent must supply the ViSaLMo instance before the
 * Load SMA File menu item is used, because that action reads the file through it. A successful
 * load first calls setStartDate, which fills the date fields and the header label, and then calls
 * initialize, which rebuilds the whole grid. saveGIF renders contentPanel to an image and names
 * the file from those same date fields and from reportDir. Closing the window, or choosing Exit,
 * ends the JVM.
 */
package nl.ixvodex.visalmo;

import java.awt.AWTEvent;
import java.awt.AWTException;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedHashMap;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToolBar;

import nl.ixvodex.fews.system.plugin.dataImport.TimeSeriesImportException;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.BlockableGlassPane;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

public class ViSaLMoExplorer extends JFrame {
  private JPanel contentPanel = new JPanel(new BorderLayout());

  private JPanel graphPanel = new JPanel();

  private JMenuBar menuBar = new JMenuBar();

  private JLabel startDateLabel = new JLabel();

  /**
   * When this is null, the GIF is written under its bare file name, which FileOutputStream
   * resolves against the process working directory.
   */
  private File reportDir = null;

  /**
   * Set only by setStartDate and used only to build the GIF file name. They stay 0 until a start
   * date is set, so a GIF saved earlier gets all-zero date parts.
   */
  private int year, month, day, hour;

  /**
   * Shared formatter whose minimum digit count captureJPanel changes on every call: it sets 4 for
   * the year, then 2 for the other parts.
   */
  private NumberFormat numberFormat = NumberFormat.getIntegerInstance();

  /**
   * Called without a null check by the Load SMA File action, so setParent must be called before
   * that menu item is used.
   */
  private ViSaLMo viSaLMo;

  private BlockableGlassPane glassPane = new BlockableGlassPane();

  /**
   * Base directory for the Icons subfolder read by getIcon; it is set by addRoorDir or setIcon.
   */
  private File rootDir;

  //Constructor
  public ViSaLMoExplorer(String title) {
    super(title);

    setExtendedState(JFrame.MAXIMIZED_BOTH);

    enableEvents(AWTEvent.WINDOW_EVENT_MASK);

    enableEvents(AWTEvent.MOUSE_EVENT_MASK);
    //Listen for house keeping events
    addWindowListener(new WindowAdapter() {
      // Goes through closeDialog, so closing the window ends the whole JVM and not only this
      // frame.
      public void windowClosing(WindowEvent e) {
        closeDialog();
      }

    });

    // The glass pane is installed before the content is built, so block() covers every component
    // that is added later.
    setGlassPane(glassPane);

    try {
      jbInit();
      pack();
    } catch (Exception e) {
      throw new RuntimeException(e);
    }

    // The frame is centred on an owner only when WindowUtils finds a top window; otherwise it
    // keeps its default position.
    if (WindowUtils.findTopWindow() != null)
      WindowUtils.centerToOwner(this);

    // The frame is left unblocked and enabled after construction, so the menu is usable at once.
    glassPane.unblock();
    setEnabled(true);
    setDefaultLookAndFeelDecorated(true);

  }

  /**
   * Reapplies the 725 by 350 minimum size on every call before returning the shared content panel.
   */
  public JComponent getUI() {
    contentPanel.setMinimumSize(new Dimension(725, 350));
    return contentPanel;
  }

  public JComponent getStatusBar() {
    return null;
  }

  public void helpAction() {

  }

  public JToolBar getCommandRow() {
    return null;
  }

  public JButton getDefaultButton() {
    return null;
  }

  public void closeDialog() {
    // Ends the JVM, so nothing after a call to closeDialog runs.
    System.exit(0);
  }

  //initialize the dialog
  private void jbInit() {

    JMenu fileMenu = new JMenu();
    fileMenu.setMnemonic(KeyEvent.VK_F);
    fileMenu.setText("File");

    JMenuItem LoadSMAMenuItem = new JMenuItem();
    LoadSMAMenuItem.setMnemonic(KeyEvent.VK_L);
    LoadSMAMenuItem.setText("Load SMA File");
    LoadSMAMenuItem.setEnabled(true);
    LoadSMAMenuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        LoadSMAMenuItem_actionPerformed(e);

      }
    });

    fileMenu.add(LoadSMAMenuItem);

    JMenuItem SaveGIFMenuItem = new JMenuItem();
    SaveGIFMenuItem.setMnemonic(KeyEvent.VK_S);
    SaveGIFMenuItem.setText("Save as GiF");
    SaveGIFMenuItem.setEnabled(true);
    SaveGIFMenuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        SaveGIFMenuItem_actionPerformed(e);

      }
    });

    fileMenu.add(SaveGIFMenuItem);

    JMenuItem ExitMenuItem = new JMenuItem();
    ExitMenuItem.setMnemonic(KeyEvent.VK_X);
    ExitMenuItem.setText("Exit");
    ExitMenuItem.setEnabled(true);
    ExitMenuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        ExitMenuItem_actionPerformed(e);

      }
    });

    fileMenu.add(ExitMenuItem);

    setJMenuBar(menuBar);
    menuBar.add(fileMenu);

    // The header strip takes the full screen width and is 30 pixels tall; the graph panel takes
    // the screen height less 100.
    Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
    JPanel textPanel = new JPanel();
    textPanel.setLayout(new BorderLayout());
    textPanel.add(startDateLabel);

    textPanel.setMinimumSize(new Dimension(new Dimension(screen.width, 30)));
    textPanel.setPreferredSize(new Dimension(new Dimension(screen.width, 30)));
    textPanel.setBackground(Color.WHITE);
    textPanel.setBorder(BorderFactory.createEtchedBorder());

    contentPanel.setLayout(new BorderLayout());

    contentPanel.add(textPanel, BorderLayout.NORTH);

    // GridLayout fills cells row by row in the order they are added, so the add order in
    // initialize decides where each chart sits. initialize adds exactly 20 components to fill the
    // 4 by 5 grid.
    graphPanel.setLayout(new GridLayout(4, 5));
    graphPanel.setMinimumSize(new Dimension(screen.width, screen.height - 100));
    graphPanel.setPreferredSize(new Dimension(screen.width, screen.height - 100));
    contentPanel.add(graphPanel, BorderLayout.CENTER);
    this.setContentPane(contentPanel);

  }

  /**
   * Looks for the file in rootDir/Icons and returns null when it does not exist. Callers must
   * handle null.
   */
  private Icon getIcon(String name) {
    String iconDir = rootDir + "/Icons";
    File file = new File(iconDir, name);
    if (!file.exists())
      return null;
    return new ImageIcon(file.getPath());

  }

  private void ExitMenuItem_actionPerformed(ActionEvent e) {
    closeDialog();
  }

  private void LoadSMAMenuItem_actionPerformed(ActionEvent e) {
    JFileChooser fileChooser = new JFileChooser();

    // Removes the "All files" choice from the dialog's filter list.
    fileChooser.setAcceptAllFileFilterUsed(false);
    fileChooser.setCurrentDirectory(viSaLMo.getSMAFileDir());
    String title = "Select a SMA grid file";
    fileChooser.setDialogTitle(title);

    int ret = fileChooser.showOpenDialog(null);

    // Cancelling returns before anything is blocked or changed.
    if (ret == JFileChooser.CANCEL_OPTION)
      return;

    repaint();
    // Input stays blocked while the file is read. The error path below and the final line of this
    // method both unblock it.
    glassPane.block();

    File smaFile = fileChooser.getSelectedFile();

    try {
      viSaLMo.readSMAFile(smaFile);
    } catch (TimeSeriesImportException exception) {
      // The pane is unblocked before the modal error dialog, so the frame is usable again after
      // the message is dismissed. The charts already shown are kept.
      glassPane.unblock();
      JOptionPane.showMessageDialog(this, "Could not load SMA file " + smaFile + ": " + exception.getMessage(),
          "Load SMA File", JOptionPane.ERROR_MESSAGE);
      return;
    }

    // The date fields and header label are updated before the grid is rebuilt from the newly read
    // collections.
    setStartDate(viSaLMo.getStartDate());
    initialize(viSaLMo.getLocName(), viSaLMo.getTemperatureArrays(), viSaLMo.getPrecipitationArrays(), viSaLMo
        .getCumPrecipitationArrays(), viSaLMo.getZeroDegreTemperatureArrays());
    glassPane.unblock();
  }

  private void SaveGIFMenuItem_actionPerformed(ActionEvent e) {
    saveGIF();
  }

  /**
   * Clears the grid first, so each call replaces the previous charts. If any of the four
   * collections is null, the method returns and leaves the grid empty. locationName is looked up
   * with string ids "1" to "16", and its values are cast to String.
   */
  public void initialize(LinkedHashMap locationName, TimeSeriesArrays temperatureArrays,
      TimeSeriesArrays precipitationArrays, TimeSeriesArrays cumPrecipitationArrays,
      TimeSeriesArrays zeroDegreTemperatureArrays) {
    graphPanel.removeAll();
    if (temperatureArrays == null || precipitationArrays == null || cumPrecipitationArrays == null
        || zeroDegreTemperatureArrays == null)
      return;
    // The same left maximum, 30, goes to every location chart. Only the zero-degree chart uses a
    // different value.
    float leftMax = 30;
    float rightMax;
    String id;
    String name;
    TimeSeriesArray temperatureArray, precipitationArray, cumPrecipitationArray;
    ViSLaMoTimeSeriesChartBean timeSeriesChartBean;

    // All location charts share one right maximum taken from the largest cumulative value, with a
    // floor of 80. The result is then moved up to a fixed step: 60 gives 80, 95 gives 120, and 130
    // gives 160. Any value above 160 also gives 160.
    rightMax = getMaximumValue(cumPrecipitationArrays, 80);
    if (rightMax > 120)
      rightMax = 160;
    else if (rightMax > 80)
      rightMax = 120;

    //first row
    id = "14";
    name = (String) locationName.get(id);
    temperatureArray = getTimeSeriesFloatArray(temperatureArrays, id);
    precipitationArray = getTimeSeriesFloatArray(precipitationArrays, id);
    cumPrecipitationArray = getTimeSeriesFloatArray(cumPrecipitationArrays, id);
    // In every row, the first chart passes true as its first flag and the last chart passes true
    // as its second flag; the third flag is always true.
    timeSeriesChartBean = new ViSLaMoTimeSeriesChartBean(temperatureArray, precipitationArray, cumPrecipitationArray,
        name, true, false, true, leftMax, rightMax);
    graphPanel.add(timeSeriesChartBean);

    id = "15";
    name = (String) locationName.get(id);
    temperatureArray = getTimeSeriesFloatArray(temperatureArrays, id);
    precipitationArray = getTimeSeriesFloatArray(precipitationArrays, id);
    cumPrecipitationArray = getTimeSeriesFloatArray(cumPrecipitationArrays, id);
    timeSeriesChartBean = new ViSLaMoTimeSeriesChartBean(temperatureArray, precipitationArray, cumPrecipitationArray,
        name, false, false, true, leftMax, rightMax);
    graphPanel.add(timeSeriesChartBean);

    id = "16";
    name = (String) locationName.get(id);
    temperatureArray = getTimeSeriesFloatArray(temperatureArrays, id);
    precipitationArray = getTimeSeriesFloatArray(precipitationArrays, id);
    cumPrecipitationArray = getTimeSeriesFloatArray(cumPrecipitationArrays, id);
    timeSeriesChartBean = new ViSLaMoTimeSeriesChartBean(temperatureArray, precipitationArray, cumPrecipitationArray,
        name, false, true, true, leftMax, rightMax);
    graphPanel.add(timeSeriesChartBean);

    // Two empty charts fill the last two cells of the first row, so the next chart starts the
    // second row.
    timeSeriesChartBean = new ViSLaMoTimeSeriesChartBean();
    graphPanel.add(timeSeriesChartBean);
    timeSeriesChartBean = new ViSLaMoTimeSeriesChartBean();
    graphPanel.add(timeSeriesChartBean);

    //second row
    id = "9";
    name = (String) locationName.get(id);
    temperatureArray = getTimeSeriesFloatArray(temperatureArrays, id);
    precipitationArray = getTimeSeriesFloatArray(precipitationArrays, id);
    cumPrecipitationArray = getTimeSeriesFloatArray(cumPrecipitationArrays, id);
    timeSeriesChartBean = new ViSLaMoTimeSeriesChartBean(temperatureArray, precipitationArray, cumPrecipitationArray,
        name, true, false, true, leftMax, rightMax);
    graphPanel.add(timeSeriesChartBean);

    id = "10";
    name = (String) locationName.get(id);
    temperatureArray = getTimeSeriesFloatArray(temperatureArrays, id);
    precipitationArray = getTimeSeriesFloatArray(precipitationArrays, id);
    cumPrecipitationArray = getTimeSeriesFloatArray(cumPrecipitationArrays, id);
    timeSeriesChartBean = new ViSLaMoTimeSeriesChartBean(temperatureArray, precipitationArray, cumPrecipitationArray,
        name, false, false, true, leftMax, rightMax);
    graphPanel.add(timeSeriesChartBean);

    id = "11";
    name = (String) locationName.get(id);
    temperatureArray = getTimeSeriesFloatArray(temperatureArrays, id);
    precipitationArray = getTimeSeriesFloatArray(precipitationArrays, id);
    cumPrecipitationArray = getTimeSeriesFloatArray(cumPrecipitationArrays, id);
    timeSeriesChartBean = new ViSLaMoTimeSeriesChartBean(temperatureArray, precipitationArray, cumPrecipitationArray,
        name, false, false, true, leftMax, rightMax);
    graphPanel.add(timeSeriesChartBean);

    id = "12";
    name = (String) locationName.get(id);
    temperatureArray = getTimeSeriesFloatArray(temperatureArrays, id);
    precipitationArray = getTimeSeriesFloatArray(precipitationArrays, id);
    cumPrecipitationArray = getTimeSeriesFloatArray(cumPrecipitationArrays, id);
    timeSeriesChartBean = new ViSLaMoTimeSeriesChartBean(temperatureArray, precipitationArray, cumPrecipitationArray,
        name, false, false, true, leftMax, rightMax);
    graphPanel.add(timeSeriesChartBean);

    id = "13";
    name = (String) locationName.get(id);
    temperatureArray = getTimeSeriesFloatArray(temperatureArrays, id);
    precipitationArray = getTimeSeriesFloatArray(precipitationArrays, id);
    cumPrecipitationArray = getTimeSeriesFloatArray(cumPrecipitationArrays, id);
    timeSeriesChartBean = new ViSLaMoTimeSeriesChartBean(temperatureArray, precipitationArray, cumPrecipitationArray,
        name, false, true, true, leftMax, rightMax);
    graphPanel.add(timeSeriesChartBean);

    //third row
    id = "4";
    name = (String) locationName.get(id);
    temperatureArray = getTimeSeriesFloatArray(temperatureArrays, id);
    precipitationArray = getTimeSeriesFloatArray(precipitationArrays, id);
    cumPrecipitationArray = getTimeSeriesFloatArray(cumPrecipitationArrays, id);
    timeSeriesChartBean = new ViSLaMoTimeSeriesChartBean(temperatureArray, precipitationArray, cumPrecipitationArray,
        name, true, false, true, leftMax, rightMax);
    graphPanel.add(timeSeriesChartBean);

    id = "5";
    name = (String) locationName.get(id);
    temperatureArray = getTimeSeriesFloatArray(temperatureArrays, id);
    precipitationArray = getTimeSeriesFloatArray(precipitationArrays, id);
    cumPrecipitationArray = getTimeSeriesFloatArray(cumPrecipitationArrays, id);
    timeSeriesChartBean = new ViSLaMoTimeSeriesChartBean(temperatureArray, precipitationArray, cumPrecipitationArray,
        name, false, false, true, leftMax, rightMax);
    graphPanel.add(timeSeriesChartBean);

    id = "6";
    name = (String) locationName.get(id);
    temperatureArray = getTimeSeriesFloatArray(temperatureArrays, id);
    precipitationArray = getTimeSeriesFloatArray(precipitationArrays, id);
    cumPrecipitationArray = getTimeSeriesFloatArray(cumPrecipitationArrays, id);
    timeSeriesChartBean = new ViSLaMoTimeSeriesChartBean(temperatureArray, precipitationArray, cumPrecipitationArray,
        name, false, false, true, leftMax, rightMax);
    graphPanel.add(timeSeriesChartBean);

    id = "7";
    name = (String) locationName.get(id);
    temperatureArray = getTimeSeriesFloatArray(temperatureArrays, id);
    precipitationArray = getTimeSeriesFloatArray(precipitationArrays, id);
    cumPrecipitationArray = getTimeSeriesFloatArray(cumPrecipitationArrays, id);
    timeSeriesChartBean = new ViSLaMoTimeSeriesChartBean(temperatureArray, precipitationArray, cumPrecipitationArray,
        name, false, false, true, leftMax, rightMax);
    graphPanel.add(timeSeriesChartBean);

    id = "8";
    name = (String) locationName.get(id);
    temperatureArray = getTimeSeriesFloatArray(temperatureArrays, id);
    precipitationArray = getTimeSeriesFloatArray(precipitationArrays, id);
    cumPrecipitationArray = getTimeSeriesFloatArray(cumPrecipitationArrays, id);
    timeSeriesChartBean = new ViSLaMoTimeSeriesChartBean(temperatureArray, precipitationArray, cumPrecipitationArray,
        name, false, true, true, leftMax, rightMax);
    graphPanel.add(timeSeriesChartBean);

    //fourth row
    id = "1";
    name = (String) locationName.get(id);
    temperatureArray = getTimeSeriesFloatArray(temperatureArrays, id);
    precipitationArray = getTimeSeriesFloatArray(precipitationArrays, id);
    cumPrecipitationArray = getTimeSeriesFloatArray(cumPrecipitationArrays, id);
    timeSeriesChartBean = new ViSLaMoTimeSeriesChartBean(temperatureArray, precipitationArray, cumPrecipitationArray,
        name, true, false, true, leftMax, rightMax);
    graphPanel.add(timeSeriesChartBean);

    id = "2";
    name = (String) locationName.get(id);
    temperatureArray = getTimeSeriesFloatArray(temperatureArrays, id);
    precipitationArray = getTimeSeriesFloatArray(precipitationArrays, id);
    cumPrecipitationArray = getTimeSeriesFloatArray(cumPrecipitationArrays, id);
    timeSeriesChartBean = new ViSLaMoTimeSeriesChartBean(temperatureArray, precipitationArray, cumPrecipitationArray,
        name, false, false, true, leftMax, rightMax);
    graphPanel.add(timeSeriesChartBean);

    id = "3";
    name = (String) locationName.get(id);
    temperatureArray = getTimeSeriesFloatArray(temperatureArrays, id);
    precipitationArray = getTimeSeriesFloatArray(precipitationArrays, id);
    cumPrecipitationArray = getTimeSeriesFloatArray(cumPrecipitationArrays, id);
    timeSeriesChartBean = new ViSLaMoTimeSeriesChartBean(temperatureArray, precipitationArray, cumPrecipitationArray,
        name, false, true, true, leftMax, rightMax);
    graphPanel.add(timeSeriesChartBean);

    //zero degree temperature 
    leftMax = 4300;
    // Only the first array in zeroDegreeTemperatureArrays is charted. It uses the left maximum
    // 4300 and takes no right maximum.
    timeSeriesChartBean = new ViSLaMoTimeSeriesChartBean(zeroDegreTemperatureArrays.get(0), "0 degree line", true,
        false, true, leftMax);
    graphPanel.add(timeSeriesChartBean);

    // An empty chart fills the twentieth cell.
    timeSeriesChartBean = new ViSLaMoTimeSeriesChartBean();
    graphPanel.add(timeSeriesChartBean);
  }

  /**
   * A linear scan that compares location ids without regard to case. The first match wins when ids
   * repeat, and the result is null when there is no match or the collection is empty.
   */
  private TimeSeriesArray getTimeSeriesFloatArray(TimeSeriesArrays timeSeriesArrays, String id) {
    for (int i = 0; i < timeSeriesArrays.size(); i++)
      if (timeSeriesArrays.get(i).getHeader().getLocationId().equalsIgnoreCase(id))
        return timeSeriesArrays.get(i);
    return null;
  }

  /**
   * Returns the larger of defaultMaxValue and every series maximum. For example, a default of 80
   * with series maxima 50 and 95 gives 95. An empty collection returns the default.
   */
  private float getMaximumValue(TimeSeriesArrays timeSeriesArrays, float defaultMaxValue) {
    float max;
    max = defaultMaxValue;
    for (int i = 0; i < timeSeriesArrays.size(); i++)
      if (max < timeSeriesArrays.get(i).getMaxFloatValue())
        max = timeSeriesArrays.get(i).getMaxFloatValue();
    return max;
  }

  private void captureJPanel(JPanel jp) throws AWTException, IOException {
    // createImage on this frame returns null when the frame is not displayable, so the frame must
    // be shown before a capture.
    Image i = createImage(jp.getSize().width, jp.getSize().height);
    Graphics g = i.getGraphics();
    // The panel is painted into the offscreen image rather than copied from the screen, so
    // overlapping windows do not appear in the GIF.
    jp.paint(g);
    g.dispose();
    GIFEncoder gif = new GIFEncoder(i);
    // The placeholders are replaced in turn, year first. For example, month 3 and hour 6 become
    // "03" and "06".
    String reportFile = "aLMo_yyyymmdduu.gif";

    numberFormat.setMinimumIntegerDigits(4);
    // Grouping is off so that a four-digit year gets no locale grouping separator in the file
    // name.
    numberFormat.setGroupingUsed(false);
    reportFile = TextUtils.replaceAll(reportFile, "yyyy", numberFormat.format(year));
    numberFormat.setMinimumIntegerDigits(2);

    reportFile = TextUtils.replaceAll(reportFile, "mm", numberFormat.format(month));
    reportFile = TextUtils.replaceAll(reportFile, "dd", numberFormat.format(day));
    reportFile = TextUtils.replaceAll(reportFile, "uu", numberFormat.format(hour));

    // The bare name is used when no report directory has been given.
    if (reportDir != null)
      reportFile = new File(reportDir, reportFile).getAbsolutePath();

    // FileOutputStream overwrites an existing file of the same name, so a second save for the same
    // start date replaces the first. The finally block closes the stream even when Write throws.
    OutputStream output = new BufferedOutputStream(new FileOutputStream(reportFile));
    try {
      gif.Write(output);
    } finally {
      output.close();
    }

  }

  public void addReportDir(File reportDir) {
    this.reportDir = reportDir;
  }

  public void addRoorDir(File rootDir) {
    this.rootDir = rootDir;
  }

  /**
   * Stores rootDir first because getIcon builds its path from it. If Icons/wl.gif is missing, the
   * frame keeps its default icon.
   */
  public void setIcon(File rootDir) {
    addRoorDir(rootDir);
    ImageIcon wlIcon = (ImageIcon) getIcon("wl.gif");
    if (wlIcon != null)
      setIconImage(wlIcon.getImage());

  }

  /**
   * Checked failures are wrapped in RuntimeException. When the menu triggers a save, the exception
   * surfaces on the event thread.
   */
  public void saveGIF() {
    try {
      captureJPanel(contentPanel);
      return;
    } catch (AWTException e1) {
      throw new RuntimeException(e1);
    } catch (IOException e1) {
      throw new RuntimeException(e1);
    }
  }

  public void setStartDate(long startDate) {
    // The millisecond value is read in the default time zone, and both the date fields and the
    // label use that zone.
    Calendar calendar = Calendar.getInstance();
    calendar.setTimeInMillis(startDate);
    year = calendar.get(Calendar.YEAR);
    // Calendar.MONTH counts from 0, so 1 is added to make January 1 in the file name.
    month = calendar.get(Calendar.MONTH) + 1;
    day = calendar.get(Calendar.DAY_OF_MONTH);
    hour = calendar.get(Calendar.HOUR_OF_DAY);

    // The label uses day-month-year order with a 24-hour hour. It is separate from the year-first
    // order of the GIF file name.
    SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH");
    String title = "ViSaLMo - Temperatur- und Niederschlagsprognosen vom " + dateFormat.format(calendar.getTime())
        + " Uhr";
    startDateLabel.setText(title);
  }

  public void setParent(ViSaLMo viSaLMo) {
    this.viSaLMo = viSaLMo;
  }

  /**
   * Packs the window and centres it on the screen. The size is limited to the screen size only for
   * the position calculation; the window itself is not resized. For example, a 1920 by 1080 screen
   * and an 800 by 600 window give the position (560, 240). A window larger than the screen is
   * placed at 0 on that axis.
   */
  public static void centerAndShow(Window aWindow) {
    aWindow.pack();
    Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
    Dimension window = aWindow.getSize();

    if (window.height > screen.height)
      window.height = screen.height;
    if (window.width > screen.width)
      window.width = screen.width;

    int xCoord = (screen.width / 2) - (window.width / 2);
    int yCoord = (screen.height / 2) - (window.height / 2);

    aWindow.setLocation(xCoord, yCoord);
    aWindow.show();
  }

}
