/*
 * Extends a chart panel so that a right-button drag pans the plot, the mouse wheel zooms around
 * the cursor, and the popup menu gains copy-to-clipboard and a value-range dialog. A right press
 * stores startPanPoint and notifies the drag-start listener. Each right-drag step shifts the axes
 * by the mouse movement, measured as a fraction of the data area, and then moves startPanPoint. A
 * right release shows the popup if no drag happened, or otherwise ends the pan. Accepting the
 * properties editor takes a snapshot of the chart settings and of each series style keyed by time
 * series header, then fires a property change carrying that cache.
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
import java.io.IOException;
import java.util.EventListener;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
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
import nl.ixvodex.util.Listener;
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
 * Also serves as the ActionListener for its own popup items, telling them apart by action command
 * in actionPerformed.
 */
public class ChartPanelPlus extends FixedChartPanel implements ChartComponent {
	
	/**
	 * COPY_TO_CLIPBOARD is the action command of the copy menu item; the two SERIES_PROPERTIES
	 * names are the property-change events fired after the properties editor is accepted.
	 */
	public static final String COPY_TO_CLIPBOARD = "COPY_TO_CLIPBOARD";
	public static final String SERIES_PROPERTIES = "SERIES_PROPERTIES";
	public static final String SERIES_PROPERTIES_DEFAULT = "SERIES_PROPERTIES_DEFAULT";
	
	/**
	 * Action command of the zoom-to-range item; it is handled in actionPerformed before the base
	 * class sees it.
	 */
	private static final String ZOOM_TO_RANGE = "ZOOM_TO_RANGE";

	private JMenuItem copyToClipBoardMenuItem = null;
	private JMenuItem zoomToRangeMenuItem = null;
	/**
	 * Holds the ButtonGroup created by each addPopupMenuItems call.
	 */
	Set<ButtonGroup> buttonGroups = new HashSet<>();
	/**
	 * Local zoom flags set by setDomainZoom and setRangeZoom; while both are false, panning and
	 * wheel zoom leave every axis unchanged.
	 */
	private boolean domainZoomable = false;
	private boolean rangeZoomable = false;
	/**
	 * When false, mouseWheelMoved returns at once, so the wheel neither zooms in nor zooms out.
	 */
	private boolean mouseWheelEnabled = true;
	/**
	 * Series styles keyed by header; filled when the editor is accepted, emptied on
	 * restore-defaults and trimmed by cleanUpProperties.
	 */
	private HashMap<TimeSeriesHeader, SeriesProperties> seriesPropertiesCach = new HashMap<>();
	/**
	 * Null until the properties editor has been accepted once, so getChartProperties returns null
	 * before that.
	 */
	private ChartProperties chartProperties = null;
	//Drag listeners 
	private Listener<Double> dragStartListener = null;
	/**
	 * Receives the screen x of each right-drag step, clamped to the data area.
	 */
	private Listener<Double> dragListener = null;

	/**
	 * Installs the popup extras and the wheel listener, and always sets the extended editor
	 * factory.
	 */
	public ChartPanelPlus(JFreeChart chart) {
		super(chart);
		extendPopupMenu();
		addMouseWheelListener(this::mouseWheelMoved);
		setChartEditor();
	}

	public ChartPanelPlus(JFreeChart chart, boolean properties, boolean save, boolean print, boolean zoom, boolean tooltips) {
		super(chart, properties, save, print, zoom, tooltips);
		extendPopupMenu();
		addMouseWheelListener(this::mouseWheelMoved);
		// The editor factory is only installed when the properties menu is requested.
		if (properties) setChartEditor();
	}

	public ChartPanelPlus(JFreeChart chart, boolean properties) {
		super(chart, properties);
		extendPopupMenu();
		addMouseWheelListener(this::mouseWheelMoved);
		setChartEditor();
	}


	public ChartPanelPlus(
			JFreeChart chart,
			int width, int height,
			int minimumDrawWidth, int maximumDrawWidth,
			int minimumDrawHeight, int maximumDrawHeight,
			boolean useBuffer,
			boolean properties,
			boolean save,
			boolean print,
			boolean zoom,
			boolean tooltips) {

		super(
				chart,
				width, height,
				minimumDrawWidth, maximumDrawWidth,
				minimumDrawHeight, maximumDrawHeight,
				useBuffer,
				properties,
				save,
				print,
				zoom,
				tooltips);
		extendPopupMenu();
		addMouseWheelListener(this::mouseWheelMoved);
		if (properties) setChartEditor();
	}
	
    /**
     * Screen point of the last pan step, or null when no right drag is in progress;
     * getLeftValueAxis also uses it to find the subplot where the popup was opened.
     */
    private Point2D startPanPoint = null;
    /**
     * Set once a right-drag step is handled; mouseReleased uses it to choose between showing the
     * popup and ending the pan.
     */
    private boolean dragging = false;
    
    public Point2D getStartPanPoint() {
		return startPanPoint;
	}

	@Override
    public void mouseDragged(MouseEvent event) {
		// Drags with any other button get the base class handling.
		if (!SwingUtilities.isRightMouseButton(event)) {
			super.mouseDragged(event);
			return;
		}
		
		// Clamping to the data area makes a drag outside the plot act as if it were on the nearest
		// edge.
		Point2D point = ShapeUtilities.getPointInRectangle(event.getX(), event.getY(), getScreenDataArea());
		// A drag that arrives with no anchor, for example after the previous pan was reset, only
		// sets the anchor and does not move the axes.
		if (startPanPoint == null) {
			setStartPanPoint(point);
			event.consume();
			return;
		}
		// startPanPoint moves to the current point before the offset below is computed, so that
		// offset is zero while the mouse stays inside the data area; with a listener set, the drag
		// feeds the listener rather than panning the axes.
		if(dragListener != null) {
			startPanPoint = point;
			dragging = true;
			event.consume();
			dragListener.performed(point.getX());
		}
		// Subplot lookup in the rendering info works in unscaled chart coordinates, so the screen
		// point is converted first.
		Point2D privatePoint = privateUnscale(point);
		Rectangle2D dataArea;
		// A single plot uses the whole screen data area; a combined plot uses the area of the
		// subplot under the cursor, so offsets are relative to that subplot.
		if (getChartRenderingInfo().getPlotInfo().getSubplotCount() == 0) {
			dataArea = getScreenDataArea();
		} else {
			// get dataArea for subplot user clicked on
			int subplotIndex = getChartRenderingInfo().getPlotInfo().getSubplotIndex(privatePoint);
			// Outside every subplot the step is ignored: the anchor is not moved and dragging
			// stays unchanged.
			if (subplotIndex == -1) return;

			PlotRenderingInfo subplotInfo = getChartRenderingInfo().getPlotInfo().getSubplotInfo(subplotIndex);
			dataArea = scale(subplotInfo.getDataArea());
		}        
		// Example: a 50 px move to the right in a 500 px wide area gives x = 0.1, and
		// zoomDomainAxes(-0.1, 0.9) shifts the visible domain back by a tenth of its length, so
		// the data follows the mouse.
		double x = (event.getX() - startPanPoint.getX()) / dataArea.getWidth();
		// Negated because screen y grows downward: a 40 px move down in a 400 px high area gives y
		// = -0.1, so the range becomes 0.1 to 1.1 of its old span and the data moves down with the
		// mouse.
		double y = (event.getY() - startPanPoint.getY()) / -dataArea.getHeight();

		if (!(getChart().getPlot() instanceof Zoomable)) return;
		Zoomable plot = (Zoomable) getChart().getPlot();

		try {
			// In a horizontal plot the domain runs vertically, so the two mouse offsets swap
			// roles.
			if (plot.getOrientation() == PlotOrientation.VERTICAL) {
				if (domainZoomable && plot.isDomainZoomable())
					plot.zoomDomainAxes(-x, 1 - x, getChartRenderingInfo().getPlotInfo(), privatePoint);
				if (rangeZoomable && plot.isRangeZoomable())
					plot.zoomRangeAxes(-y, 1 - y, getChartRenderingInfo().getPlotInfo(), privatePoint);
			} else {
				if (domainZoomable && plot.isDomainZoomable())
					plot.zoomDomainAxes(-y, 1 - y, getChartRenderingInfo().getPlotInfo(), privatePoint);
				if (rangeZoomable && plot.isRangeZoomable())
					plot.zoomRangeAxes(-x, 1 - x, getChartRenderingInfo().getPlotInfo(), privatePoint);
			}

		} catch (IndexOutOfBoundsException e) {
		}
		startPanPoint = point; // save the startPanPoint for the next pan step
		// Marks the gesture as a pan so the following right release does not open the popup.
		dragging = true;
		event.consume();
	}
	
	public boolean isDragging() {
		return dragging;
	}

	public void setDragging(boolean dragging) {
		this.dragging = dragging;
	}

	@Override
	public void mousePressed(MouseEvent event) {
		// A right press never reaches the base class; it only anchors a possible pan, and the
		// popup waits for the release.
		if (SwingUtilities.isRightMouseButton(event)) {
			setStartPanPoint(event.getPoint());
		}
		else {
			super.mousePressed(event);	
		}
	}
	
	/**
	 * Notifies the drag-start listener, if any, with the x of the new anchor.
	 */
	private void setStartPanPoint(Point2D point) {
		startPanPoint = point;
		if(dragStartListener == null) return;
		dragStartListener.performed(startPanPoint.getX());		
	}

	@Override
	public void mouseClicked(MouseEvent event) {
		// Right clicks are kept from the base click handling entirely.
		if(SwingUtilities.isRightMouseButton(event)) return;
		super.mouseClicked(event);
	}
	
	@Override
	public void mouseReleased(MouseEvent event) {
		if (SwingUtilities.isRightMouseButton(event)) {
			// A release without a drag keeps startPanPoint, which zoomToRange later uses to find
			// the subplot where the menu was opened.
			if (!dragging) {
				displayPopupMenu(event.getX(), event.getY());
			} 
			else {
				dragging = false;
				startPanPoint = null;
			}
		}
		else {
			super.mouseReleased(event);
		}
	}
	
	/**
	 * Runs one wheel-style step anchored at startPoint: 10 % in or out.
	 */
	public void zoom(Point2D startPoint, boolean zoomIn) {
		zoomFromPoint(startPoint, zoomIn);
	}	
	
	@Override
	@SuppressWarnings("unused")
	public void doSaveAs() throws IOException {

		// Cancelling the dialog returns quietly; the saved image takes the current panel width and
		// height.
		JFileChooser fileChooser = getFileChooser();
	    if (fileChooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) return;
	    
		ChartUtilitiesPlus.saveChart(
				ChartUtilitiesPlus.getSelectedFile(fileChooser),
				getChart(),
				getWidth(), getHeight());

	}
	
    public static JFileChooser getFileChooser() {
        JFileChooser fileChooser = new FastFileChooser();

        // The SVG and PDF labels are built by replacing "PNG" in the localized PNG label, so a
        // label without "PNG" gives all three filters the same text.
        ExtensionFileFilterPlus imageFilter = new ExtensionFileFilterPlus(localizationResources.getString("PNG_Image_Files"), ".png");
        fileChooser.addChoosableFileFilter(imageFilter);
        
        ExtensionFileFilterPlus filter = new ExtensionFileFilterPlus(localizationResources.getString("PNG_Image_Files").replace("PNG", "SVG"), ".svg");
        fileChooser.addChoosableFileFilter(filter);

        filter = new ExtensionFileFilterPlus(localizationResources.getString("PNG_Image_Files").replace("PNG", "PDF"), ".pdf");
        fileChooser.addChoosableFileFilter(filter);
        
        // PNG is the filter selected when the dialog opens.
        fileChooser.setFileFilter(imageFilter);
        
        return fileChooser;
    }


	private void mouseWheelMoved(final MouseWheelEvent e) {
		if (!mouseWheelEnabled) return;
		// Negative rotation (wheel turned away from the user) zooms in; the cursor is clamped to
		// the data area first.
		zoomFromPoint(ShapeUtilities.getPointInRectangle(e.getX(), e.getY(), getScreenDataArea()), e.getWheelRotation() < 0);
	}
	
	private void zoomFromPoint(Point2D point, boolean zoomedIn) {
		// point coordinates are scaled, the start point coordinates must be unscaled
		Point2D privatePoint = privateUnscale(point);
		Rectangle2D dataArea;
		if (getChartRenderingInfo().getPlotInfo().getSubplotCount() == 0) {
			dataArea = getScreenDataArea();
		} else {
			int subplotIndex = getChartRenderingInfo().getPlotInfo().getSubplotIndex(privatePoint);
			if (subplotIndex == -1) return;
			PlotRenderingInfo subplotInfo = getChartRenderingInfo().getPlotInfo().getSubplotInfo(subplotIndex);
			dataArea = scale(subplotInfo.getDataArea());
		}        
		// Cursor position as a fraction of the data area; y is flipped so that 0 is the bottom
		// edge, matching the direction of the range axis.
		double x = (point.getX() - dataArea.getMinX()) / dataArea.getWidth();
		double y = 1 - (point.getY() - dataArea.getMinY()) / dataArea.getHeight();	

		// Example zooming in with the cursor at x = 0.25: minX = 0.1 * 0.25 = 0.025 and maxX = 1 -
		// 0.1 * 0.75 = 0.925, giving a span of 0.9 in which 0.25 maps to (0.25 - 0.025) / 0.9 =
		// 0.25, so the value under the cursor stays in place.
		double zoomFactor = zoomedIn ? 0.9 : 1.1;
		double minY = (1 - zoomFactor) * y;
		double maxY = 1 - (1 - zoomFactor) * (1 - y);
		double minX = (1 - zoomFactor) * x;
		double maxX = 1 - (1 - zoomFactor) * (1 - x);
		// A plot that is not Zoomable is left unchanged.
		if (!(getChart().getPlot() instanceof Zoomable)) return;
		Zoomable plot = (Zoomable) getChart().getPlot();
		if (plot.getOrientation() == PlotOrientation.VERTICAL) {
			if (rangeZoomable && plot.isRangeZoomable()) 
				plot.zoomRangeAxes(minY, maxY, getChartRenderingInfo().getPlotInfo(), privatePoint);
			if (domainZoomable && plot.isDomainZoomable()) 
				plot.zoomDomainAxes(minX, maxX, getChartRenderingInfo().getPlotInfo(), privatePoint);
		} else {
			// for horizontal plots the range axis runs along x and the domain axis along y
			if (rangeZoomable && plot.isRangeZoomable())
				plot.zoomRangeAxes(minX, maxX, getChartRenderingInfo().getPlotInfo(), privatePoint);
			if (domainZoomable && plot.isDomainZoomable()) 
				plot.zoomDomainAxes(minY, maxY, getChartRenderingInfo().getPlotInfo(), privatePoint);
		}			
	}

	/**
	 * Reverses the panel scaling: with left inset 5 and scale 2, screen x 105 becomes chart x 50.
	 */
	private Point2D privateUnscale(Point2D point) {
		double x = (point.getX() - getInsets().left) / getScaleX();
		double y = (point.getY() - getInsets().top) / getScaleY();
		return new Point2D.Double(x, y);
	}
	
	/**
	 * The copy item is created before the popup check, while zoomToRangeMenuItem stays null
	 * without a popup; setRangeZoom checks for that null.
	 */
	private void extendPopupMenu() {
		copyToClipBoardMenuItem = MnemonicUtils.createMenuItem(Messages.get("ChartPanelPlus.CopyToClipboard"));
		copyToClipBoardMenuItem.addActionListener(this);
		copyToClipBoardMenuItem.setActionCommand(COPY_TO_CLIPBOARD);

		final JPopupMenu popupMenu = getPopupMenu();
		// Without a popup menu the copy item exists but is never shown.
		if (popupMenu == null) return;
		/* overrule original texts for Domain and Range axes */
		setPopupMenuTexts(popupMenu);
		
		popupMenu.addSeparator();
		
		zoomToRangeMenuItem = MnemonicUtils.createMenuItem(Messages.get("ChartPanelPlus.ZoomToRange"));
		zoomToRangeMenuItem.addActionListener(this);
		zoomToRangeMenuItem.setActionCommand(ZOOM_TO_RANGE);
		// Disabled until setRangeZoom(true) is called on a Zoomable plot.
		zoomToRangeMenuItem.setEnabled(false);
		zoomToRangeMenuItem.setToolTipText(Messages.get("ChartPanelPlus.ZoomToRangeToolTip"));
		popupMenu.add(zoomToRangeMenuItem);
		
		popupMenu.addSeparator();
		popupMenu.add(copyToClipBoardMenuItem);
		// Escape anywhere in the focused window hides the popup.
		popupMenu.registerKeyboardAction(e -> getPopupMenu().setVisible(false), KeyStrokes.ESCAPE.getKeyStroke(), JComponent.WHEN_IN_FOCUSED_WINDOW);
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		// Any other command, such as PRINT or SAVE, goes to the base class.
		String command = event.getActionCommand();
		if (command.equals(ZOOM_TO_RANGE)) {
			zoomToRange();
		} else 		
		if (command.equals(COPY_TO_CLIPBOARD)) {
			copyToClipboard();
		} else {
			super.actionPerformed(event);
		}
	}
	
	public void printChart() {
		// Reuses the base command strings through actionPerformed, so printing and saving behave
		// as if chosen from the popup.
		actionPerformed(new ActionEvent(this, 0, "PRINT"));
	}
	
	public void saveChart() {
		actionPerformed(new ActionEvent(this, 0, "SAVE"));
	}

	private void copyToClipboard() {
		// Renders a fresh image at the panel's current size, without collecting rendering info.
		BufferedImage image = getChart().createBufferedImage(getWidth(), getHeight(), null);
		ClipboardUtils.copyImageToClipboard(image);
	}
	
	@Override
	protected void displayPopupMenu(int x, int y) {
		// Does nothing when the panel was built without a popup menu.
		if (super.getPopupMenu() == null) return;
		super.displayPopupMenu(x, y);
	}	

	public void setMouseWheelEnabled(boolean value) {
		mouseWheelEnabled = value;
	}
	
	public void setHorizontalZoom(boolean value) {
		// Horizontal zoom maps to the domain zoom.
		setDomainZoom(value);
	}
	
	public void setVerticalZoom(boolean value) {
		setRangeZoom(value);
	}
	
	/**
	 * Appends the items after a separator and puts them all in one ButtonGroup, so at most one can
	 * be selected at a time. An empty array adds only the separator and an empty group.
	 */
	public void addPopupMenuItems(JMenuItem[] items) {
		JPopupMenu popupMenu = super.getPopupMenu();
		if (popupMenu == null) return;
		
		popupMenu.addSeparator();
		
	    ButtonGroup radioMenu = new ButtonGroup();
		for (int i = 0; i < items.length; i++) {
			JMenuItem item = items[i];
			
			EventListener[] listeners = item.getListeners(ActionListener.class);
			// Only items with both a listener and an accelerator get the shortcut, bound to their
			// first listener, so it works without opening the menu.
			if (listeners.length > 0 && item.getAccelerator() != null) {
				super.registerKeyboardAction(
						(ActionListener) listeners[0], item.getAccelerator(), JComponent.WHEN_IN_FOCUSED_WINDOW);
			}
			
			popupMenu.add(item);
			radioMenu.add(item);
		}
		buttonGroups.add(radioMenu);
	}

	private void setPopupMenuTexts(final JPopupMenu popupMenu) {
		// Only menus with more than 9 components are touched; the submenus at positions 6, 7 and 9
		// get their "Domain Axis" and "Range Axis" entries localized.
		final int length = 9;
		int itemCount = popupMenu.getComponents().length;
		if(itemCount > length) {
			Component menuItem = popupMenu.getComponents()[6];
			overruleMenuText(menuItem);
			menuItem = popupMenu.getComponents()[7];
			overruleMenuText(menuItem);
			menuItem = popupMenu.getComponents()[9];
			overruleMenuText(menuItem);
		}
	}

	private void overruleMenuText(final Component menuItem) {
		if (menuItem instanceof JMenu) {
			JPopupMenu popupMenuSubmenu = ((JMenu) menuItem).getPopupMenu();
			if (popupMenuSubmenu != null) {
				int itemCount = popupMenuSubmenu.getComponents().length;
				// Both positions 2 and 3 are read, so at least 4 entries are required.
				if(itemCount > 3) {
					// text is still not overruled with Messages
					Component component = popupMenuSubmenu.getComponents()[2];
					ChartPanelPlus.overruleMenuItemtext("Domain Axis", component, Messages.get("ChartPanelPlus.Domain_Axis"));
					component = popupMenuSubmenu.getComponents()[3];
					ChartPanelPlus.overruleMenuItemtext("Range Axis", component, Messages.get("ChartPanelPlus.Range_Axis"));
				}
			}
		}
	}
	/**
	 * Replaces the text only on a case-insensitive match with oldText, so an entry that has
	 * already been localized is left alone.
	 */
	private static void overruleMenuItemtext(String oldText, Component component, String newText) {
		if (component instanceof JMenuItem) {
			if (((JMenuItem) component).getText().equalsIgnoreCase(oldText)) {
	             ((JMenuItem) component).setText(newText);
			}			
		}
	}	
	
	/**
	 * The local flag becomes true only when requested and the plot allows domain zoom; for a plot
	 * that is not Zoomable, a true request leaves the flag as it was. The base class always
	 * receives the requested value.
	 */
	public void setDomainZoom(boolean value) {
		if (value) {
			if (getChart().getPlot() instanceof Zoomable)
				domainZoomable = ((Zoomable) getChart().getPlot()).isDomainZoomable(); 
		} else {
			domainZoomable = false;
		}
		super.setDomainZoomable(value);
	}
	
	public boolean getDomainZoomable() {
		return domainZoomable;
	}
	
	public void setRangeZoom(boolean value) {
		if (value) {
			if (getChart().getPlot() instanceof Zoomable) {
				// The zoom-to-range item is enabled and disabled together with range zoom.
				rangeZoomable = ((Zoomable) getChart().getPlot()).isRangeZoomable();
				if (zoomToRangeMenuItem != null) zoomToRangeMenuItem.setEnabled(true);
			}
		} else {
			rangeZoomable = false;
			if (zoomToRangeMenuItem != null) zoomToRangeMenuItem.setEnabled(false);			
		}
		super.setRangeZoomable(value);
	}

	public boolean getRangeZoomable() {
		return rangeZoomable;
	}

	public void zoomInRange(double x, double y) {
		Plot plot = getChart().getPlot();
		if (!(plot instanceof Zoomable)) return;
		Zoomable zoomable = (Zoomable)plot;
 		// Zooms by the base zoom-in factor about the screen point, whose coordinates are truncated
 		// to int and converted to Java2D space.
 		zoomable.zoomRangeAxes(getZoomInFactor(), getChartRenderingInfo().getPlotInfo(), translateScreenToJava2D(new Point((int)x, (int)y)));
	} 
	
	public void zoomOutRange(double x, double y) {
		Plot plot = getChart().getPlot();
		if (!(plot instanceof Zoomable)) return;
		Zoomable zoomable = (Zoomable)plot;
		zoomable.zoomRangeAxes(getZoomOutFactor(), getChartRenderingInfo().getPlotInfo(), translateScreenToJava2D(new Point((int)x, (int)y)));
	}
	
	private void setChartEditor() {
		// The factory is static in ChartEditorManager, so it applies to every editor the manager
		// creates afterwards.
		ChartEditorManager.setChartEditorFactory(new ExtendedChartEditorFactory());
	}
	
	public void doEditChartProperties() {
		JFreeChart chart = getChart();
		if (!isEditorSupported(chart)) return;
		
		// store title for possible auto-generated title
		String title = chart.getTitle() == null ? null : chart.getTitle().getText();

		// open dialog with properties of the chart
		ChartEditor editor = ChartEditorManager.getChartEditor(chart);
		// Shows the editor in a modal OK/Cancel dialog; any result other than OK leaves the chart
		// and the caches untouched.
		int accept = JOptionPane.showConfirmDialog(
				this,
				editor,
				localizationResources.getString("Chart_Properties"),
				JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.PLAIN_MESSAGE);
		
		// if the dialog is accepted, always re-apply the changes of the editor on the chart
		if (accept != JOptionPane.OK_OPTION) return;

		// Only an ExtendedChartEditor can request a restore, so the cast below happens only when
		// the flag is true.
		boolean restoreDefaultProperties = false;
		if (editor instanceof ExtendedChartEditor)
			restoreDefaultProperties = ((ExtendedChartEditor)editor).isRestoreDefaultProperties();
		
		// Runs before editor.updateChart, so it reads the chart and legend as they stand at that
		// moment.
		saveChartAndSeriesProperties(chart, restoreDefaultProperties, 
				restoreDefaultProperties ? (ExtendedChartEditor)editor : null);
		
		String mainTitle = chartProperties.getChartTitle() == null ? null : chartProperties.getChartTitle().getText();
		
		// a main title was created on the fly, so clear the main title for now
		if (title != null && title.equals(mainTitle))
			chartProperties.setChartTitle(null);

		// Applies the editor's fields to the chart after the snapshot has been taken.
		editor.updateChart(chart);

		// The old value is null, so the event always fires and listeners receive the cache itself
		// as the new value.
		if (restoreDefaultProperties)
			firePropertyChange(SERIES_PROPERTIES_DEFAULT, null, seriesPropertiesCach);
		else firePropertyChange(SERIES_PROPERTIES, null, seriesPropertiesCach);
	}

	/**
	 * Only the dataset of the first legend item is checked; a chart with no legend items is always
	 * allowed.
	 */
	private boolean isEditorSupported(JFreeChart chart) {
		LegendItemCollection itemColl = chart.getPlot().getLegendItems();
		if (itemColl.getItemCount() < 1) return true;
		Dataset dataSet = itemColl.get(0).getDataset();

		if (!(dataSet instanceof TimeSeriesLongitudinalModel)) return true;
		JOptionPane.showMessageDialog(this, "Properties editor not available for longitudinal plot", "Properties editor not available", JOptionPane.WARNING_MESSAGE);
		return false;
	}
	
	private void saveChartAndSeriesProperties(JFreeChart chart, boolean restoreDefaultProperties, ExtendedChartEditor editor) {	
		// Replaced on every accepted edit.
		chartProperties = createChartProperties(chart);

		LegendItemCollection itemColl = chart.getPlot().getLegendItems();
		if (restoreDefaultProperties) {
			// Restoring defaults drops every cached series style.
			seriesPropertiesCach.clear();

			// apply default labels in (naked) series
			editor.restoreDefaultLabels();
		}
		else {
			// Only series from a TimeSeriesChartBeanModel are cached; properties built for other
			// legend items are discarded. An entry for the same header is overwritten, and entries
			// for headers not in the legend are kept.
			for (int i = 0; i < itemColl.getItemCount(); i ++) {
				LegendItem legendItem = itemColl.get(i);
				SeriesProperties properties = createSeriesProperties(legendItem);
				Dataset dataSet = legendItem.getDataset();
				if (TimeSeriesChartBeanModel.class.isInstance(dataSet)) {
					TimeSeriesChartBeanModel model = (TimeSeriesChartBeanModel) dataSet;
					TimeSeriesArray series = (TimeSeriesArray) model.getSeries(legendItem.getSeriesIndex());
					seriesPropertiesCach.put(series.getHeader(), properties);
				}
			}
		}
	}	

	/**
	 * Copies line, shape, outline and fill settings from the legend item, with the stroke and
	 * shape styles and sizes derived by SeriesShapes.
	 */
	private SeriesProperties createSeriesProperties(LegendItem legendItem) {
		SeriesProperties properties = new SeriesProperties();
		
		properties.setStrokeVisible(legendItem.isLineVisible());
		properties.setStrokeStyle(SeriesShapes.getStrokeStyle(legendItem.getLineStroke()));
		properties.setStrokeWidth(SeriesShapes.getStrokeWidth(legendItem.getLineStroke()));
		properties.setStrokeColor((Color)legendItem.getLinePaint());
		
		properties.setShapeVisible(legendItem.isShapeVisible());
		properties.setShapeStyle(SeriesShapes.getShapeStyle(legendItem.getShape()));
		properties.setShapeSize(SeriesShapes.getShapeSize(legendItem.getShape()));
		
		properties.setOutlineVisible(legendItem.isShapeOutlineVisible());
		properties.setOutlineStyle(SeriesShapes.getStrokeStyle(legendItem.getOutlineStroke()));
		properties.setOutlineWidth(SeriesShapes.getStrokeWidth(legendItem.getOutlineStroke()));
		properties.setOutlineColor((Color)legendItem.getOutlinePaint());
		
		properties.setFillVisible(legendItem.isShapeFilled());
		properties.setFillColor((Color)legendItem.getFillPaint());
		
		return properties;
	}
	
	/**
	 * Axes and orientation are recorded only for CategoryPlot and XYPlot; for any other plot they
	 * are left unset.
	 */
	private ChartProperties createChartProperties(JFreeChart chart) {
		ChartProperties properties = new ChartProperties();
		
		properties.setAntiAlias(chart.getAntiAlias());
		properties.setChartTitle(chart.getTitle());
		properties.setBackgroundPaint(chart.getBackgroundPaint());

		Plot plot = chart.getPlot();
		properties.setOutlinePaint(plot.getOutlinePaint());
		properties.setOutlineStroke(plot.getOutlineStroke());
		properties.setPlotBackgroundPaint(plot.getBackgroundPaint());
		properties.setInsets(plot.getInsets());

		Axis axis = null;
		if (plot instanceof CategoryPlot) {
			axis = ((CategoryPlot) plot).getDomainAxis();
		} else
		if (plot instanceof XYPlot) {
			axis = ((XYPlot) plot).getDomainAxis();
		} 
		if (axis != null) {
			properties.setDomainAxis(axis);
		}	

		axis = null;
		if (plot instanceof CategoryPlot) {
			axis = ((CategoryPlot) plot).getRangeAxis();
		} else
		if (plot instanceof XYPlot) {
			axis = ((XYPlot) plot).getRangeAxis();
		}
		if (axis != null) {
			properties.setRangeAxis(axis);
		}

		PlotOrientation orientation = null;
		if (plot instanceof CategoryPlot) {
			orientation = ((CategoryPlot) plot).getOrientation();
		} else
		if (plot instanceof XYPlot) {
			orientation = ((XYPlot) plot).getOrientation();
		} 
		if (orientation != null) {
			properties.setOrientation(orientation);
		}
		
		return properties;
	}

	/**
	 * Returns null when no style is cached for the header.
	 */
	public SeriesProperties getSeriesProperties(TimeSeriesHeader header) {
		return seriesPropertiesCach.get(header);
	}

	public boolean hasSeriesProperties() {
		return !seriesPropertiesCach.isEmpty();
	}

	public ChartProperties getChartProperties() {
		return chartProperties;
	}
	
	/** Removes properties of series that are not in timeSeriesArrays, as long as more than 20 are cached. */
	public void cleanUpProperties(TimeSeriesArrays timeSeriesArrays) { 
		// Keys are copied to an array first so that entries can be removed from the map while
		// looping.
		TimeSeriesHeader[] headers = seriesPropertiesCach.keySet().toArray(new TimeSeriesHeader[seriesPropertiesCach.size()]);
		for (int i = 0; i < headers.length; i ++) {
			TimeSeriesHeader header = headers[i];
			// Removal stops once 20 entries remain: with 23 cached and 5 stale, 3 are removed and
			// 2 stay, and which ones stay depends on the hash map's order.
			if (timeSeriesArrays.get(header) == null && seriesPropertiesCach.size() > 20) seriesPropertiesCach.remove(header);
		}
	}
	
	@Override
	public void setLegendVisibility(boolean value) {
		JFreeChart chart = getChart();
		if (!value) {
			chart.removeLegend();
			chart.clearSubtitles();
		}
	}
	
	@Override
	public void setLegendAlignment(Alignment fromValue) {
		JFreeChart chart = getChart();
		// getLegend(i) returns the i-th legend among the subtitles or null, so looping up to the
		// subtitle count reaches every legend.
		for (int i = 0; i < chart.getSubtitleCount(); i ++) {
			LegendTitle legend = chart.getLegend(i);
			if (legend == null) continue;
			if (Alignment.RIGHT == fromValue) {
				legend.setPosition(RectangleEdge.RIGHT);
				legend.setHorizontalAlignment(HorizontalAlignment.LEFT);
			} else {
				// Any alignment other than RIGHT puts the legend at the bottom.
				legend.setPosition(RectangleEdge.BOTTOM);
			}
			legend.setVerticalAlignment(VerticalAlignment.TOP);			
		}
	}	
	
	@SuppressWarnings("unused")
    private void zoomToRange() {
		// Works on the subplot under the last right press, and returns without effect when no axis
		// is found.
		ValueAxis valueAxis = getLeftValueAxis();
		if (valueAxis == null) return;
		
		Range selectedRange = valueAxis.getRange();
		ValueAxisRangeDialog dialog = new ValueAxisRangeDialog (WindowUtils.getParentFrame(this), selectedRange);
		dialog.setVisible(true);

		Range chosenRange = dialog.getRange();
		// A null range or an unchanged range leaves the axis as it is.
		if (chosenRange == null) return;

		if (chosenRange.equals(selectedRange)) return;
		
		// Turns off auto-range and notifies listeners, so the chosen range stays fixed until
		// changed again.
		valueAxis.setRange(chosenRange, true, true);
	}

	private ValueAxis getLeftValueAxis() {
		// A plot with no subplots gives null, so zoom-to-range does nothing on a plot that is not
		// combined.
		if (getChartRenderingInfo().getPlotInfo().getSubplotCount() < 1) return null;

		// there is at least one subplot
		Point2D point = ShapeUtilities.getPointInRectangle(startPanPoint.getX(), startPanPoint.getY(), getScreenDataArea());
		point = privateUnscale(point);

		// get dataArea for subplot user clicked on
		int subplotIndex = getChartRenderingInfo().getPlotInfo().getSubplotIndex(point);
		if (subplotIndex < 0) return null;
		// The subplot index from the rendering info selects the matching subplot of the combined
		// plot, and range axis 0 of that subplot is returned.
		Object subplot = ((CombinedDomainXYPlotPlus)getChart().getPlot()).getSubplots().get(subplotIndex);
		if (!(subplot instanceof XYPlot)) return null;
		XYPlot plot = (XYPlot) subplot;
		return plot.getRangeAxis(0);
	}
    
	/**
	 * Once set, right drags feed this listener rather than panning the axes.
	 */
	public void setDragListener(Listener<Double> dragListener) {
		this.dragListener = dragListener;
	}

	/**
	 * Called with the x of each new pan anchor, both on right press and on a drag that starts
	 * without an anchor.
	 */
	public void setDragStartListener(Listener<Double> dragStartListener) {
		this.dragStartListener = dragStartListener;
	}

}
