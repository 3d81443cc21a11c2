/*
 * Extends a chart panel so that dragging with the right mouse button pans the plot, a right click
 * without dragging opens the popup menu, and the mouse wheel zooms around the cursor. Panning and
 * wheel zoom only act on the axes whose flags were turned on through setDomainZoom and
 * setRangeZoom. The popup menu gets zoom-to-range and copy-to-clipboard items, and some inherited
 * labels are replaced with localized ones. The properties dialog takes a snapshot of the chart
 * settings and of the settings of each time series, keyed by series header, and then fires a
 * property change. startPanPoint is shared: the right-button handlers set it, and zoom-to-range
 * uses it to find the subplot under the last right press.
 */
package nl.ixvodex.libx.jfreechart;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.EventListener;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import javax.swing.ButtonGroup;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import nl.ixvodex.fews.gui.plugin.timeseries.ChartComponent;
import nl.ixvodex.fews.gui.plugin.timeseries.chart.TimeSeriesChartBeanModel;
import nl.ixvodex.fews.gui.plugin.timeseries.chart.TimeSeriesLongitudinalModel;
import nl.ixvodex.fews.util.display.SeriesShapes;
import nl.ixvodex.fews.util.swing.KeyStrokes;
import nl.ixvodex.util.ClipboardUtils;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.FastFileChooser;
import nl.ixvodex.util.swing.MnemonicUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.LegendItem;
import org.jfree.chart.LegendItemCollection;
import org.jfree.chart.axis.Axis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.editor.ChartEditor;
import org.jfree.chart.editor.ChartEditorManager;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.Plot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.PlotRenderingInfo;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.plot.Zoomable;
import org.jfree.chart.title.LegendTitle;
import org.jfree.data.Range;
import org.jfree.data.general.Dataset;
import org.jfree.ui.HorizontalAlignment;
import org.jfree.ui.RectangleEdge;
import org.jfree.ui.VerticalAlignment;
import org.jfree.util.ShapeUtilities;

/**
 * Right-button gestures are split between mousePressed, mouseDragged and mouseReleased, which
 * share startPanPoint and dragging; every other button is passed straight to the superclass.
 */
public class ChartPanelPlus extends FixedChartPanel implements ChartComponent
{
    /**
     * Action command of the copy item, routed by actionPerformed to copyToClipboard.
     */
    public static final String COPY_TO_CLIPBOARD = "COPY_TO_CLIPBOARD";

    /**
     * Event that is fired after closing the "Edit Properties" dialog.
     * Its event data contain a hashmap with all properties.
     */
    public static final String SERIES_PROPERTIES = "SERIES_PROPERTIES";
    /**
     * Fired instead of SERIES_PROPERTIES when the editor asked to restore defaults; the cache sent
     * with it has just been cleared and is empty.
     */
    public static final String SERIES_PROPERTIES_DEFAULT = "SERIES_PROPERTIES_DEFAULT";

    /**
     * Action command of the zoom-to-range item; actionPerformed handles it before the superclass
     * sees it.
     */
    private static final String ZOOM_TO_RANGE = "ZOOM_TO_RANGE";

    /**
     * Created even when the panel has no popup menu, because extendPopupMenu builds it before its
     * null check.
     */
    private JMenuItem copyToClipBoardMenuItem = null;
    /**
     * Stays null when the panel has no popup menu, which is why setRangeZoom checks it before
     * enabling it.
     */
    private JMenuItem zoomToRangeMenuItem = null;
    /**
     * Holds one ButtonGroup for each call to addPopupMenuItems, so the items added in one call
     * stay mutually exclusive.
     */
    Set<ButtonGroup> buttonGroups = new HashSet<ButtonGroup>();

    /**
     * Both flags start false, so panning and wheel zoom do nothing until setDomainZoom or
     * setRangeZoom is called with true and the plot itself allows zooming on that axis.
     */
    private boolean domainZoomable = false;
    private boolean rangeZoomable = false;
    private boolean mouseWheelEnabled = true;

    /**
     * Directory of the last saved file, so the next save dialog opens there.
     */
    private File lastSelectedDir = null;

    /**
     * Series settings captured when the properties dialog is closed with OK. Entries survive later
     * edits until a restore-default clears them or cleanUpProperties prunes them.
     */
    private HashMap<TimeSeriesHeader,SeriesProperties> seriesPropertiesCach = new HashMap<TimeSeriesHeader, SeriesProperties>();
    /**
     * Null until the properties dialog is first confirmed with OK.
     */
    private ChartProperties chartProperties;

    /**
     * Every constructor builds the extra popup items and registers the wheel handler. This one and
     * the two-argument one always install the editor factory, while the others do so only when
     * properties is true.
     */
    public ChartPanelPlus(JFreeChart chart)
    {
        super(chart);
        extendPopupMenu();
        addMouseWheelListener(this::mouseWheelMoved);
        setChartEditor();
    }

    public ChartPanelPlus(JFreeChart chart, boolean properties, boolean save, boolean print, boolean zoom, boolean tooltips)
    {
        super(chart, properties, save, print, zoom, tooltips);
        extendPopupMenu();
        addMouseWheelListener(this::mouseWheelMoved);
        if (properties) setChartEditor();
    }

    public ChartPanelPlus(JFreeChart chart, boolean properties)
    {
        super(chart, properties);
        extendPopupMenu();
        addMouseWheelListener(this::mouseWheelMoved);
        setChartEditor();
    }

    public ChartPanelPlus(JFreeChart chart, int width, int height, int minimumDrawWidth, int minimumDrawHeight, int maximumDrawWidth, int maximumDrawHeight, boolean useBuffer, boolean properties, boolean save, boolean print, boolean zoom, boolean tooltips)
    {
        super(chart, width, height, minimumDrawWidth, minimumDrawHeight, maximumDrawWidth, maximumDrawHeight, useBuffer, properties, save, print, zoom, tooltips);
        extendPopupMenu();
        addMouseWheelListener(this::mouseWheelMoved);
        if (properties) setChartEditor();
    }

    /**
     * Panel coordinates of the last right press or pan step. It is left set after a plain right
     * click, so zoom-to-range can find the subplot that the menu was opened over.
     */
    private Point2D startPanPoint=null;
    private boolean dragging=false;

    public Point2D getStartPanPoint()
    {
        return startPanPoint;
    }

    public void mouseDragged(MouseEvent event)
    {
        // Left and middle button drags keep the superclass behaviour, such as rectangle zoom.
        if (!SwingUtilities.isRightMouseButton(event))
        {
            super.mouseDragged(event);
            return;
        }

        // Clamped into the data area so the pan deltas stay within the plot.
        Point2D point = ShapeUtilities.getPointInRectangle(event.getX(), event.getY(), getScreenDataArea());

        // A drag whose start was not recorded only records where it began, and pans nothing yet.
        if (startPanPoint == null)
        {
            startPanPoint = point;
            event.consume();
            return;
        }
        // Subplot lookup works in the chart's unscaled drawing space, so the point is unscaled
        // first.
        Point2D p = unscale(point);

        Rectangle2D panArea;
        if (getChartRenderingInfo().getPlotInfo().getSubplotCount() == 0)
        {
            panArea = getScreenDataArea();
        }
        else
        {
            int i = getChartRenderingInfo().getPlotInfo().getSubplotIndex(p);
            // Outside every subplot no pan is made, and the start point is kept for the next
            // event.
            if (i == -1)
            {
                return;
            }
            PlotRenderingInfo pieInfo = getChartRenderingInfo().getPlotInfo().getSubplotInfo(i);
            panArea = scale(pieInfo.getDataArea());
        }

        // Each delta is the fraction of the data area moved since the previous event. Y is negated
        // because screen y grows downward. For example, dragging 50 px right across a 500 px wide
        // area gives panX = 0.1.
        double panX = (event.getX() - startPanPoint.getX()) / panArea.getWidth();
        double panY = (event.getY() - startPanPoint.getY()) / -panArea.getHeight();

        Plot plot = getChart().getPlot();
        if (!(plot instanceof Zoomable)) return;
        Zoomable zoomable = (Zoomable) plot;

        try
        {
            // Bounds of -panX and 1 - panX keep the span of the axis and shift it. With panX = 0.1
            // the domain becomes -0.1..0.9 of its old range, so the data follows the mouse. In a
            // horizontal plot the domain runs vertically, so the two deltas swap roles.
            if (zoomable.getOrientation() == PlotOrientation.VERTICAL)
            {
                if (this.domainZoomable && zoomable.isDomainZoomable())
                    zoomable.zoomDomainAxes(-panX, 1.0 - panX, getChartRenderingInfo().getPlotInfo(), p);
                if (this.rangeZoomable && zoomable.isRangeZoomable())
                    zoomable.zoomRangeAxes(-panY, 1.0 - panY, getChartRenderingInfo().getPlotInfo(), p);
            }
            else
            {
                if (this.domainZoomable && zoomable.isDomainZoomable())
                    zoomable.zoomDomainAxes(-panY, 1.0 - panY, getChartRenderingInfo().getPlotInfo(), p);
                if (this.rangeZoomable && zoomable.isRangeZoomable())
                    zoomable.zoomRangeAxes(-panX, 1.0 - panX, getChartRenderingInfo().getPlotInfo(), p);
            }
        }
        catch (IndexOutOfBoundsException ignore)
        {
            // range error => do nothing
        }
        // Moving the start point to this event makes each event pan only by its own increment. The
        // flag tells mouseReleased not to show the popup.
        startPanPoint = point;
        dragging = true;
        event.consume();
    }

    public boolean isDragging()
    {
        return dragging;
    }

    public void setDragging(boolean val)
    {
        dragging = val;
    }

    public void mousePressed(MouseEvent e)
    {
        if (!SwingUtilities.isRightMouseButton(e))
        {
            super.mousePressed(e);
            return;
        }
        // The superclass never receives a right press, so the popup is shown only from
        // mouseReleased. The raw press point is kept for panning and for zoom-to-range.
        startPanPoint = e.getPoint();
    }

    public void mouseClicked(MouseEvent e)
    {
        // Right clicks are kept from the superclass click handling; the release handler deals with
        // them instead.
        if (SwingUtilities.isRightMouseButton(e)) return;
        super.mouseClicked(e);
    }

    public void mouseReleased(MouseEvent event)
    {
        if (!SwingUtilities.isRightMouseButton(event))
        {
            super.mouseReleased(event);
            return;
        }

        // A release without any pan step counts as a plain right click and opens the menu. After a
        // pan, the gesture state is reset instead.
        if (!dragging)
        {
            displayPopupMenu(event.getX(), event.getY());
        }
        else
        {
            dragging = false;
            startPanPoint = null;
        }
    }

    /**
     * Same step as one wheel notch: p is in panel coordinates and the span changes by 10%, with
     * the point under p kept fixed.
     */
    public void zoom(Point2D p, boolean zoomIn)
    {
        zoomFromPoint(p, zoomIn);
    }

    public void doSaveAs() throws IOException
    {
        JFileChooser fileChooser = getFileChooser(lastSelectedDir);
        int option = fileChooser.showSaveDialog(this);

        // Cancelling the dialog saves nothing and leaves lastSelectedDir unchanged.
        if (option != JFileChooser.APPROVE_OPTION) return;
        File selectedFile = ChartUtilitiesPlus.getSelectedFile(fileChooser);

        lastSelectedDir = selectedFile.getParentFile();
        // The image gets the panel's current size.
        ChartUtilitiesPlus.saveChart(selectedFile, getChart(), getWidth(), getHeight());
    }

    /**
     * Static, so callers can reuse the same chooser setup without a panel. The SVG and PDF
     * descriptions are made by replacing "PNG" in the localized PNG label. If that label has no
     * "PNG", all three descriptions read alike. PNG is preselected.
     */
    public static JFileChooser getFileChooser(File dir)
    {
        JFileChooser fileChooser = new FastFileChooser();
        if (dir != null) fileChooser.setCurrentDirectory(dir);

        ExtensionFileFilterPlus pngFilter = new ExtensionFileFilterPlus(localizationResources.getString("PNG_Image_Files"), ".png");
        fileChooser.addChoosableFileFilter(pngFilter);
        fileChooser.addChoosableFileFilter(new ExtensionFileFilterPlus(localizationResources.getString("PNG_Image_Files").replace("PNG", "SVG"), ".svg"));
        fileChooser.addChoosableFileFilter(new ExtensionFileFilterPlus(localizationResources.getString("PNG_Image_Files").replace("PNG", "PDF"), ".pdf"));
        fileChooser.setFileFilter(pngFilter);
        return fileChooser;
    }

    private void mouseWheelMoved(MouseWheelEvent event)
    {
        if (!mouseWheelEnabled) return;

        Point2D pOriginal = ShapeUtilities.getPointInRectangle(event.getX(), event.getY(), getScreenDataArea());
        // A negative rotation (wheel turned away from the user) zooms in.
        boolean zoomIn = (event.getWheelRotation() < 0);
        zoomFromPoint(pOriginal, zoomIn);
    }

    /**
     * Finds where pOriginal lies inside the data area of the plot or subplot under it as fractions
     * x and y in 0..1, with y measured from the bottom. It then zooms the axes by 0.9 or 1.1
     * around that point, subject to the same flags as panning.
     */
    private void zoomFromPoint(Point2D pOriginal, boolean zoomIn)
    {
        Point2D p = unscale(pOriginal);

        Rectangle2D dataArea;

        if (getChartRenderingInfo().getPlotInfo().getSubplotCount() == 0)
        {
            dataArea = getScreenDataArea();
        }
        else
        {
            int i = getChartRenderingInfo().getPlotInfo().getSubplotIndex(p);
            if (i == -1)
            {
                return;
            }
            PlotRenderingInfo pieInfo = getChartRenderingInfo().getPlotInfo().getSubplotInfo(i);
            dataArea = scale(pieInfo.getDataArea());
        }
        // dataArea is rescaled to panel coordinates, so pOriginal is used here rather than the
        // unscaled p.
        double x = (pOriginal.getX() - dataArea.getMinX()) / dataArea.getWidth();
        double y = 1.0 - ((pOriginal.getY() - dataArea.getMinY()) / dataArea.getHeight());

        double factor = zoomIn ? .9 : 1.1;
        // The bounds keep the fraction under the cursor fixed. With factor 0.9 and x = 0.5, x0 =
        // 0.05 and x1 = 0.95, a centred 90% span. With x = 0, x0 = 0 and x1 = 0.9, so the left
        // edge stays put. With factor 1.1 and x = 0.5 the bounds are -0.05..1.05.
        double y0 = (1.0 - factor) * y;
        double y1 = 1.0 - ((1.0 - factor) * (1.0 - y));
        double x0 = (1.0 - factor) * x;
        double x1 = 1.0 - ((1.0 - factor) * (1.0 - x));

        Plot plot = getChart().getPlot();
        if (!(plot instanceof Zoomable)) return;
        Zoomable zoomable = (Zoomable) plot;

        if (zoomable.getOrientation() == PlotOrientation.VERTICAL)
        {
            if (rangeZoomable && zoomable.isRangeZoomable())
            {
                zoomable.zoomRangeAxes(y0, y1, getChartRenderingInfo().getPlotInfo(), p);
            }
            if (domainZoomable && zoomable.isDomainZoomable())
            {
                zoomable.zoomDomainAxes(x0, x1, getChartRenderingInfo().getPlotInfo(), p);
            }
        }
        else
        {
            // In a horizontal plot the range axis runs across the screen, so it takes the x
            // fractions and the domain takes y.
            if (rangeZoomable && zoomable.isRangeZoomable())
            {
                zoomable.zoomRangeAxes(x0, x1, getChartRenderingInfo().getPlotInfo(), p);
            }
            if (domainZoomable && zoomable.isDomainZoomable())
            {
                zoomable.zoomDomainAxes(y0, y1, getChartRenderingInfo().getPlotInfo(), p);
            }
        }
    }

    /**
     * Inverse of the inherited scale: removes the panel insets and divides by the drawing scale
     * factors, giving the Java2D coordinates in which the rendering info records its subplot
     * areas.
     */
    private Point2D unscale(Point2D point)
    {
        double xx = (point.getX() - getInsets().left) / getScaleX();
        double yy = (point.getY() - getInsets().top) / getScaleY();
        return new Point2D.Double(xx, yy);

    }

    private void extendPopupMenu()
    {
        copyToClipBoardMenuItem = MnemonicUtils.createMenuItem(Messages.get("ChartPanelPlus.CopyToClipboard"));
        copyToClipBoardMenuItem.addActionListener(this);
        copyToClipBoardMenuItem.setActionCommand(COPY_TO_CLIPBOARD);

        JPopupMenu popupMenu = getPopupMenu();
        // With popups disabled only the copy item exists; nothing is added to a menu.
        if (popupMenu == null) return;

        setPopupMenuTexts(popupMenu);
        popupMenu.addSeparator();

        // The menu ends with a separator, zoom-to-range, a separator and copy. Zoom-to-range stays
        // disabled until setRangeZoom(true) is called on a zoomable plot.
        zoomToRangeMenuItem = MnemonicUtils.createMenuItem(Messages.get("ChartPanelPlus.ZoomToRange"));
        zoomToRangeMenuItem.addActionListener(this);
        zoomToRangeMenuItem.setActionCommand(ZOOM_TO_RANGE);
        zoomToRangeMenuItem.setEnabled(false);
        popupMenu.add(zoomToRangeMenuItem);
        popupMenu.addSeparator();
        popupMenu.add(copyToClipBoardMenuItem);
        // Escape hides the popup while the panel's window has focus.
        popupMenu.registerKeyboardAction(e -> getPopupMenu().setVisible(false),
                KeyStrokes.ESCAPE.getKeyStroke(), WHEN_IN_FOCUSED_WINDOW);
    }

    public void actionPerformed(ActionEvent event)
    {
        String command = event.getActionCommand();

        // Commands of this class are handled first; anything else, including the inherited
        // properties, save and print commands, goes to the superclass.
        if (command.equals(ZOOM_TO_RANGE))
        {
            zoomToRange();
        }
        else if (command.equals(COPY_TO_CLIPBOARD))
        {
            copyToClipboard();
        }
        else
        {
            super.actionPerformed(event);
        }
    }

    public void printChart()
    {
        // Goes through actionPerformed with the inherited command, so print and save behave
        // exactly as the menu items do.
        actionPerformed(new ActionEvent(this, 0, PRINT_COMMAND));
    }

    public void saveChart()
    {
        actionPerformed(new ActionEvent(this, 0, SAVE_COMMAND));
    }

    private void copyToClipboard()
    {
        // Renders the chart again at the panel's current size. Null rendering info leaves the info
        // of the on-screen rendering untouched.
        BufferedImage bufferedImage = getChart().createBufferedImage(getWidth(), getHeight(), null);
        ClipboardUtils.copyImageToClipboard(bufferedImage);
    }

    /**
     * Displays a popup menu for the chart.
     *
     * @param x x-coordinate (in Java2D space) for the popup menu.
     * @param y y-coordinate (in Java2D space) for the popup menu.
     */
    protected void displayPopupMenu(int x, int y)
    {
        // Avoids showing a menu for panels built with the popup disabled.
        if (super.getPopupMenu() == null) return;
        super.displayPopupMenu(x, y);
    }

    public void setMouseWheelEnabled(boolean mouseWheelEnabled)
    {
        this.mouseWheelEnabled = mouseWheelEnabled;
    }

    public void setHorizontalZoom(boolean enable)
    {
        // Aliases that map horizontal to the domain axis and vertical to the range axis.
        setDomainZoom(enable);
    }

    public void setVerticalZoom(boolean enable)
    {
        setRangeZoom(enable);
    }

    /**
     * Appends a separator and the given items to the popup. Items that have an action listener and
     * an accelerator also get their first listener registered on the panel, so the shortcut works
     * without opening the menu. An empty array adds only the separator; with no popup, nothing
     * happens.
     */
    public void addPopupMenuItems(JMenuItem[] menuItems)
    {
        JPopupMenu popupMenu = super.getPopupMenu();
        if (popupMenu == null) return;

        popupMenu.addSeparator();
        ButtonGroup buttonGroup = new ButtonGroup();

        for (int i = 0; i < menuItems.length; i++)
        {
            JMenuItem mi = menuItems[i];
            EventListener[] actionListeners = mi.getListeners(ActionListener.class);
            if ((actionListeners.length > 0) && (mi.getAccelerator() != null))
            {
                super.registerKeyboardAction((ActionListener) actionListeners[0], mi.getAccelerator(), WHEN_IN_FOCUSED_WINDOW);
            }
            popupMenu.add(mi);
            // All items from this call share one group, so among toggle items only one can be
            // selected.
            buttonGroup.add(mi);
        }
        buttonGroups.add(buttonGroup);
    }

    private void setPopupMenuTexts(JPopupMenu popupMenu)
    {
        // Relies on fixed positions in the inherited menu: entries 6, 7 and 9 are treated as
        // submenus whose axis items get localized labels. Menus with 9 or fewer entries are left
        // alone.
        Component[] components = popupMenu.getComponents();
        if (components.length > 9)
        {
            overruleMenuText(components[6]);
            overruleMenuText(components[7]);
            overruleMenuText(components[9]);
        }
    }

    private void overruleMenuText(Component component)
    {
        if (component instanceof JMenu)
        {
            JPopupMenu popupMenu = ((JMenu) component).getPopupMenu();
            if (popupMenu == null) return;
            Component components[] = popupMenu.getComponents();
            // Items 2 and 3 of the submenu are renamed only if their current text matches the
            // English label, ignoring case. A mismatch leaves the text unchanged.
            if (components.length > 3)
            {
                overruleMenuItemtext("Domain Axis", components[2], Messages.get("ChartPanelPlus.Domain_Axis"));
                overruleMenuItemtext("Range Axis", components[3], Messages.get("ChartPanelPlus.Range_Axis"));
            }
        }

    }

    private static void overruleMenuItemtext(String oldtext, Component component, String newText)
    {
        if (!(component instanceof JMenuItem)) return;
        JMenuItem menuItem = (JMenuItem) component;
        if (menuItem.getText().equalsIgnoreCase(oldtext)) menuItem.setText(newText);
    }

    /**
     * The own flag becomes true only when enabling and the plot allows domain zoom. If the plot is
     * not Zoomable, enabling leaves the flag as it was. The requested value is still passed to the
     * superclass.
     */
    public void setDomainZoom(boolean enable)
    {
        if (enable)
        {
            Plot plot = getChart().getPlot();
            if (plot instanceof Zoomable) domainZoomable = ((Zoomable) plot).isDomainZoomable();
        }
        else
        {
            domainZoomable = false;
        }
        super.setDomainZoomable(enable);

    }

    public boolean getDomainZoomable()
    {
        return domainZoomable;
    }

    /**
     * Same rule as setDomainZoom. In addition, the zoom-to-range item follows the flag, except
     * that enabling on a non-Zoomable plot leaves the item as it was.
     */
    public void setRangeZoom(boolean enable)
    {
        if (enable)
        {
            Plot plot = getChart().getPlot();
            if (plot instanceof Zoomable)
            {
                rangeZoomable = ((Zoomable) plot).isRangeZoomable();
                if (zoomToRangeMenuItem != null) zoomToRangeMenuItem.setEnabled(true);
            }
        }
        else
        {
            rangeZoomable = false;
            if (zoomToRangeMenuItem != null) zoomToRangeMenuItem.setEnabled(false);
        }
        super.setRangeZoomable(enable);
    }

    public boolean getRangeZoomable()
    {
        return rangeZoomable;
    }

    /**
     * x and y are screen coordinates, truncated to whole pixels and converted to Java2D. The zoom
     * uses the inherited zoom-in factor and does not consult rangeZoomable.
     */
    public void zoomInRange(double x, double y)
    {
        Plot plot = getChart().getPlot();
        Point2D p = translateScreenToJava2D(new Point((int) x, (int) y));
        if (plot instanceof Zoomable)
        {
            ((Zoomable) plot).zoomRangeAxes(
                    getZoomInFactor(),
                    getChartRenderingInfo().getPlotInfo(),
                    p);
        }
    }

    /**
     * Same conversion as zoomInRange, using the inherited zoom-out factor.
     */
    public void zoomOutRange(double x, double y)
    {
        Plot plot = getChart().getPlot();
        Point2D p = translateScreenToJava2D(new Point((int) x, (int) y));
        if (plot instanceof Zoomable)
        {
            ((Zoomable) plot).zoomRangeAxes(
                    getZoomOutFactor(),
                    getChartRenderingInfo().getPlotInfo(),
                    p);
        }
    }

    /**
     * The factory is set statically on ChartEditorManager, so it applies to every chart editor
     * requested afterwards, not just to this panel's editor.
     */
    private void setChartEditor()
    {
        ChartEditorManager.setChartEditorFactory(new ExtendedChartEditorFactory());
    }

    /**
     * Opens the editor in an OK/Cancel dialog; Cancel changes nothing. On OK the editor's changes
     * are applied, the settings are captured, and one of the two property events is fired with the
     * series cache. A null old value makes the event fire every time.
     */
    public void doEditChartProperties()
    {
        JFreeChart chart = getChart();
        if (!isEditorSupported(chart)) return;
        // The old title text is read before the editor changes the chart, so it can be compared
        // afterwards.
        String title = chart.getTitle() == null ? null : chart.getTitle().getText();
        ChartEditor chartEditor = ChartEditorManager.getChartEditor(chart);
        int result = JOptionPane.showConfirmDialog(this, chartEditor, localizationResources.getString("Chart_Properties"),
                JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
        if (result == JOptionPane.OK_OPTION)
        {
            chartEditor.updateChart(chart);
            boolean initToDefault = false;
            if (chartEditor instanceof ExtendedChartEditor)
            {
                initToDefault = ((ExtendedChartEditor) chartEditor).isRestoreDefaultProperties();
            }
            // Must run before chartProperties is read below, because it creates that object.
            saveChartAndSeriesProperties(chart, initToDefault);

            String newTitle = chartProperties.getChartTitle() == null ? null : chartProperties.getChartTitle().getText();
            // An unchanged title is reported as null, so listeners only see a title that was
            // edited. When the chart had no title, nothing is cleared.
            if (title != null && title.equals(newTitle)) chartProperties.setChartTitle(null);

            if (initToDefault) firePropertyChange(SERIES_PROPERTIES_DEFAULT, null, seriesPropertiesCach);
            else firePropertyChange(SERIES_PROPERTIES, null, seriesPropertiesCach);
        }
    }

    /**
     * Only the dataset of the first legend item is checked. A chart with no legend items is
     * allowed. A longitudinal model shows a warning and blocks the editor.
     */
    private boolean isEditorSupported(JFreeChart chart)
    {
        LegendItemCollection items = chart.getPlot().getLegendItems();
        if (items.getItemCount() < 1) return true;
        LegendItem legendItem = items.get(0);
        Dataset dataset = legendItem.getDataset();
        if (!(dataset instanceof TimeSeriesLongitudinalModel)) return true;

        JOptionPane.showMessageDialog(this,
                "Properties editor not available for longitudinal plot", "Properties editor not available",
                JOptionPane.WARNING_MESSAGE);

        return false;
    }

    private void saveChartAndSeriesProperties(JFreeChart chart, boolean initToDefault)
    {
        // The chart settings are captured even when restoring defaults. In that case the series
        // cache is only emptied.
        chartProperties = createChartProperties(chart);

        LegendItemCollection items = chart.getPlot().getLegendItems();

        if (initToDefault)
        {
            seriesPropertiesCach.clear();
            return;
        }

        for (int i = 0; i < items.getItemCount(); i++)
        {
            LegendItem legendItem = items.get(i);

            SeriesProperties seriesProperties =  createSeriesProperties(legendItem);
            Dataset dataset = legendItem.getDataset();

            // Only series from a TimeSeriesChartBeanModel are stored, keyed by the header of the
            // series at the legend item's index. A later item with the same header overwrites an
            // earlier one, and entries for series no longer shown are kept.
            if (TimeSeriesChartBeanModel.class.isInstance(dataset))
            {
                TimeSeriesChartBeanModel beanModel = (TimeSeriesChartBeanModel)dataset;
                TimeSeriesArray array = (TimeSeriesArray) beanModel.getSeries(legendItem.getSeriesIndex());
                seriesPropertiesCach.put( array.getHeader(), seriesProperties);
            }

        }
    }

    /**
     * Converts the legend item's line, shape, outline and fill settings through SeriesShapes. The
     * three paints are cast to Color, so plain colour paints are expected.
     */
    private SeriesProperties createSeriesProperties(LegendItem legendItem)
    {
        SeriesProperties sp = new SeriesProperties();
        //line properties
        sp.setStrokeVisible(legendItem.isLineVisible());
        sp.setStrokeStyle(SeriesShapes.getStrokeStyle(legendItem.getLineStroke()));
        sp.setStrokeWidth(SeriesShapes.getStrokeWidth(legendItem.getLineStroke()));
        sp.setStrokeColor((Color) legendItem.getLinePaint());
        //shape properties
        sp.setShapeVisible(legendItem.isShapeVisible());
        sp.setShapeStyle(SeriesShapes.getShapeStyle(legendItem.getShape()));
        sp.setShapeSize(SeriesShapes.getShapeSize(legendItem.getShape()));
        //outline properties
        sp.setOutlineVisible(legendItem.isShapeOutlineVisible());
        sp.setOutlineStyle(SeriesShapes.getStrokeStyle(legendItem.getOutlineStroke()));
        sp.setOutlineWidth(SeriesShapes.getStrokeWidth(legendItem.getOutlineStroke()));
        sp.setOutlineColor((Color) legendItem.getOutlinePaint());
        //fill properties
        sp.setFillVisible(legendItem.isShapeFilled());
        sp.setFillColor((Color) legendItem.getFillPaint());
        return sp;
    }

    private ChartProperties createChartProperties(JFreeChart chart)
    {
        ChartProperties cp = new ChartProperties();
        //general chart properties
        cp.setAntiAlias(chart.getAntiAlias());
        cp.setChartTitle(chart.getTitle());
        cp.setBackgroundPaint(chart.getBackgroundPaint());
        //plot properties
        Plot plot = chart.getPlot();
        cp.setOutlinePaint(plot.getOutlinePaint());
        cp.setOutlineStroke(plot.getOutlineStroke());
        cp.setPlotBackgroundPaint(plot.getBackgroundPaint());
        cp.setInsets(plot.getInsets());
        //domain axis properties
        Axis domainAxis = null;
        if (plot instanceof CategoryPlot)
        {
            domainAxis = ((CategoryPlot) plot).getDomainAxis();
        }
        else if (plot instanceof XYPlot)
        {
            domainAxis = ((XYPlot) plot).getDomainAxis();
        }
        if (domainAxis != null)
        {
            cp.setDomainAxis(domainAxis);
        }
        //range axis properties
        ValueAxis rangeAxis = null;
        if (plot instanceof CategoryPlot)
        {
            rangeAxis = ((CategoryPlot) plot).getRangeAxis();
        }
        else if (plot instanceof XYPlot)
        {
            rangeAxis = ((XYPlot) plot).getRangeAxis();
        }
        if (rangeAxis != null)
        {
            cp.setRangeAxis(rangeAxis);
        }
        //Orientation
        PlotOrientation orientation = null;
        if (plot instanceof CategoryPlot)
        {
            orientation = ((CategoryPlot) plot).getOrientation();
        }
        else if (plot instanceof XYPlot)
        {
            orientation = ((XYPlot) plot).getOrientation();
        }
        if (orientation != null)
        {
            cp.setOrientation(orientation);
        }

        return cp;
    }

    public SeriesProperties getSeriesProperties(TimeSeriesHeader seriesHeader)
    {
        // Returns null for a header that has never been stored.
        return seriesPropertiesCach.get(seriesHeader);
    }

    public ChartProperties getChartProperties()
    {
        return chartProperties;
    }

    public void cleanUpProperties(TimeSeriesArrays seriesArrays)
    {
        // The keys are copied first, so entries can be removed while looping without disturbing
        // the map's iteration.
        TimeSeriesHeader[] keys= seriesPropertiesCach.keySet().toArray(new TimeSeriesHeader[seriesPropertiesCach.size()]);
        for (TimeSeriesHeader key :keys)
        {
            // Stale entries (headers absent from seriesArrays) are removed only while the cache
            // holds more than 20 entries. For example, 25 entries with 8 stale lose the first 5
            // stale ones met in hash order, leaving 20.
            if (seriesArrays.get(key) == null && seriesPropertiesCach.size() > 20)
                seriesPropertiesCach.remove(key);
        }
    }

    public void setLegendVisibility(boolean visible)
    {
        JFreeChart chart = getChart();
        // Only hides: passing true does nothing. Clearing the subtitles removes every subtitle,
        // not just the legend.
        if (!visible)
        {
            chart.removeLegend();
            chart.clearSubtitles();
        }
    }

    @Override
    public void setLegendAlignment(ChartComponent.Alignment alignment)
    {
        JFreeChart chart= getChart();
        // getLegend(i) counts only legend titles, so looping to the subtitle count covers every
        // legend and skips the nulls past the last one.
        for (int i = 0; i < chart.getSubtitleCount(); i++)
        {
            LegendTitle legend = chart.getLegend(i);
            if (legend == null) continue;
            if (ChartComponent.Alignment.RIGHT == alignment)
            {
                // A right-hand legend also gets its series labels aligned left. A bottom legend
                // keeps its horizontal alignment.
                legend.setPosition(RectangleEdge.RIGHT);
                //align labels from serie name
                legend.setHorizontalAlignment(HorizontalAlignment.LEFT);
            }
            else
            {
                legend.setPosition(RectangleEdge.BOTTOM);
            }
            //align blocks of serienames
            legend.setVerticalAlignment(VerticalAlignment.TOP);
        }
    }

    private void zoomToRange()
    {
        // The axis comes from the subplot under the last right press. Without subplots there is
        // none, and nothing happens.
        ValueAxis yAxis = getLeftValueAxis();
        if (yAxis == null) return;
        Range range = yAxis.getRange();
        ValueAxisRangeDialog dialog = new ValueAxisRangeDialog(WindowUtils.getParentFrame(this), range);
        dialog.setVisible(true);
        range = dialog.getRange();

        // A null or unchanged range leaves the axis alone. Otherwise the new range turns off auto
        // range and notifies listeners.
        if (range == null) return;
        if (range.equals(yAxis.getRange())) return;
        yAxis.setRange(range, true, true);
    }

    private ValueAxis getLeftValueAxis()
    {
        // A chart without subplots has no axis here.
        if (getChartRenderingInfo().getPlotInfo().getSubplotCount()<1) return null;

        // startPanPoint is clamped and unscaled the same way as in the pan and zoom code, so the
        // subplot lookup matches what was clicked.
        Point2D p = ShapeUtilities.getPointInRectangle(startPanPoint.getX(), startPanPoint.getY(), getScreenDataArea());
        p = unscale(p);

        int i = getChartRenderingInfo().getPlotInfo().getSubplotIndex(p);
        if (i <0) return null;

        // Whenever subplots exist, the plot is taken to be a CombinedDomainXYPlotPlus. The primary
        // range axis of the hit subplot is returned, or null if that subplot is not an XYPlot.
        Object plot = ((CombinedDomainXYPlotPlus) getChart().getPlot()).getSubplots().get(i);

        if (!(plot instanceof XYPlot)) return null;
        XYPlot subXYPlot = (XYPlot) plot;
        return subXYPlot.getRangeAxis(0);
    }

}
