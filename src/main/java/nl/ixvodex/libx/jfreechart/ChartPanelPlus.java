/*
 * Adds right-button panning, mouse-wheel zoom that keeps the point under the cursor fixed,
 * per-axis zoom switches, clipboard copy and PNG, SVG or PDF saving to FixedChartPanel. A right
 * press records a start point, and each right drag slides the visible axis ranges by the fraction
 * of the data area dragged. A right release without a drag opens the popup menu instead. Wheel and
 * drag zoom both require domainZoomable or rangeZoomable, which start false and change only
 * through setDomainZoom, setRangeZoom and their menu items. Every constructor extends the popup
 * menu after the superclass constructor returns, then adds the wheel listener.
 */
package nl.ixvodex.libx.jfreechart;

import com.lowagie.text.DocumentException;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.DefaultFontMapper;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfTemplate;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.EventListener;
import java.util.HashSet;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

import nl.ixvodex.util.ClipboardUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.Utf8EncodedPropertiesResourceLoader;

import org.apache.batik.dom.GenericDOMImplementation;
import org.apache.batik.svggen.SVGGraphics2D;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.editor.ChartEditorManager;
import org.jfree.chart.plot.Plot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.Zoomable;
import org.jfree.ui.ExtensionFileFilter;
import org.jfree.util.ShapeUtilities;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;

/**
 * Provides context menu and limits zoom in /out of X and Y graph domain (axis)
 *
 */
public class ChartPanelPlus extends FixedChartPanel {

   /**
    * Action commands of the added popup items; actionPerformed dispatches on these strings.
    */
   public static final String ALLOW_ZOOM_IN_DOMAIN_COMMAND = "ALLOW_ZOOM_IN_DOMAIN";
   public static final String ALLOW_ZOOM_IN_RANGE_COMMAND = "ALLOW_ZOOM_IN_RANGE";
   public static final String COPY_TO_CLIPBOARD = "COPY_TO_CLIPBOARD";

   /**
    * Labels for the added menu entries, looked up by this class's name in the default locale, read
    * as UTF-8 when the class loads.
    */
   private static final ResourceBundle BUNDLE = ResourceBundle.getBundle(ChartPanelPlus.class.getName(), Locale.getDefault(), Utf8EncodedPropertiesResourceLoader.INSTANCE);

   /**
    * Created in extendPopupMenu even when no popup menu exists, so the zoom setters can always
    * update their selection.
    */
   private JMenuItem allowDomainAxisZoomMenuItem = null;
   private JMenuItem allowRangeAxisZoomMenuItem = null;
   private JRadioButtonMenuItem copyToClipBoardMenuItem = null;

   /**
    * Holds each group built by addPopupMenuItems, one per call.
    */
   Set<ButtonGroup> buttonGroups = new HashSet<ButtonGroup>();

   /**
    * This panel's own zoom switches, checked together with the plot's capability before any wheel
    * or drag zoom.
    */
   private boolean domainZoomable = false;
   private boolean rangeZoomable = false;
   private ChartPanelListener chartPanelListener = null;

	/**
	 * Folder of the last saved file, reused as the chooser's starting folder; while null the
	 * chooser opens in its default folder.
	 */
	private File lastSelectedDir = null;

   /**
    * Constructs a panel that displays a chart.
    * @param chart a chart.
    */
   public ChartPanelPlus(JFreeChart chart) {
      super(chart);
      // Field initializers such as mouseWheelListener have already run once super returns, so the
      // listener added next is ready.
      extendPopupMenu();
      addMouseWheelListener(mouseWheelListener);
      // ChartEditorManager's factory is set through a static method, so this affects every chart
      // editor opened afterwards, not only this panel's.
      setChartEditor();
   }

   /**
	 * Constructs a panel that displays a chart.
	 *
	 * @param chart
	 *              the chart.
	 * @param properties
	 *              a flag to handle properties.
	 * @param save
	 *              a flag to handle saving.
	 * @param print
	 *              a flag to handle printing.
	 * @param zoom
	 *              a flag to handle zooming.
	 * @param tooltips
	 *              a flag to handle tooltips.
	 */
	public ChartPanelPlus(JFreeChart chart, boolean properties, boolean save, boolean print, boolean zoom, boolean tooltips) {
		super(chart, properties, save, print, zoom, tooltips);
      extendPopupMenu();
      addMouseWheelListener(mouseWheelListener);
   	// The editor factory is replaced only when the properties entry is requested.
   	if(properties) {
   		setChartEditor();
   	}
	}


   /**
    * Creates a new instance of <code>ChartPanel</code>.
    *
    * @param chart  the chart (<code>null</code> permitted).
    */
   public ChartPanelPlus(JFreeChart chart, boolean useBuffer) {
      super(chart, useBuffer);
      extendPopupMenu();
      addMouseWheelListener(mouseWheelListener);
      setChartEditor();
   }

   /**
    * Constructs a JFreeChart panel.
    * @param chart  the chart.
    * @param width  the preferred width of the panel.
    * @param height  the preferred height of the panel.
    * @param minimumDrawWidth  the minimum width for drawing the chart.
    * @param minimumDrawHeight  the minimum height for drawing the chart.
    * @param maximumDrawWidth  the maximum width for drawing the chart.
    * @param maximumDrawHeight  the maximum height for drawing the chart.
    * @param useBuffer  if use buffer.
    */
   public ChartPanelPlus(JFreeChart chart, int width, int height,
                           int minimumDrawWidth, int minimumDrawHeight,
                           int maximumDrawWidth, int maximumDrawHeight,
                           boolean useBuffer, boolean properties, boolean save,
                           boolean print, boolean zoom, boolean tooltips) {


      super(chart,width,height,minimumDrawWidth,minimumDrawHeight,maximumDrawWidth,maximumDrawHeight
            , useBuffer,properties, save,print, zoom,tooltips);
      extendPopupMenu();
      addMouseWheelListener(mouseWheelListener);
	   if(properties) {
		   setChartEditor();
	   }
   }

   /**
    * Screen point of the previous pan step; null when no right-button pan is in progress. dragging
    * tells the right-button release that a pan happened, so no popup is shown.
    */
   private Point2D startPanPoint = null;
   private boolean dragging = false;

   /**
    * Pans on right-button drags; drags with any other button go to the superclass unchanged.
    */
   public void mouseDragged(MouseEvent e) {
   	if (!SwingUtilities.isRightMouseButton(e)) {
   		super.mouseDragged(e);
   		return;
   	}

       // clamp the mouse point to the area in which the plot is being drawn...
   	final Point2D point = ShapeUtilities.getPointInRectangle(e.getX(), e.getY(),
   			getScreenDataArea());
   	// A drag with no recorded start only records its point and pans nothing on this event.
   	if (startPanPoint == null) {
   		startPanPoint = point;
   		e.consume();
   		return;
   	}

   	// unscale the point
   	Point2D unscaledPoint = unscale(point);

   	// get the relevant subplot area...
   	Rectangle2D scaledDataArea;
   	// With subplots, the data area of the subplot under the pointer scales the movement; a point
   	// outside every subplot (index -1) cancels this step.
   	if (getChartRenderingInfo().getPlotInfo().getSubplotCount() == 0) {
   		scaledDataArea = getScreenDataArea();
   	}
   	else {
   		final int subplotIndex = getChartRenderingInfo().getPlotInfo()
   				.getSubplotIndex(unscaledPoint);
   		if (subplotIndex == -1) {
   			return;
   		}
   		scaledDataArea = scale(getChartRenderingInfo().getPlotInfo()
   				.getSubplotInfo(subplotIndex).getDataArea());
   	}

   	// work out the relative pan distance
   	final double deltaRelX = (point.getX() - startPanPoint.getX())
   	/ scaledDataArea.getWidth();
   	final double deltaRelY = (point.getY() - startPanPoint.getY())
   	/ -scaledDataArea.getHeight();

   	final Plot plot = getChart().getPlot();
   	if (!(plot instanceof Zoomable)) {
   		return;
   	}
   	final Zoomable zoomable = (Zoomable) plot;
   	// Bounds (-d, 1 - d) keep the span and slide it by d of its length: for d 0.1 the new range
   	// runs from -0.1 to 0.9 of the old one, so the data follows the pointer. Vertical plots move
   	// the domain by X and the range by Y; horizontal plots swap them.
   	if (zoomable.getOrientation() == PlotOrientation.VERTICAL) {
   		if (domainZoomable && zoomable.isDomainZoomable()) {
   			zoomable.zoomDomainAxes(-deltaRelX, 1.0 - deltaRelX,
   					getChartRenderingInfo().getPlotInfo(), unscaledPoint);
   		}
   		if (rangeZoomable && zoomable.isRangeZoomable()) {
   			zoomable.zoomRangeAxes(-deltaRelY, 1.0 - deltaRelY,
   					getChartRenderingInfo().getPlotInfo(), unscaledPoint);
   		}
   	}
   	else {
   		if (domainZoomable && zoomable.isDomainZoomable()) {
   			zoomable.zoomDomainAxes(-deltaRelY, 1.0 - deltaRelY,
   					getChartRenderingInfo().getPlotInfo(), unscaledPoint);
   		}
   		if (rangeZoomable && zoomable.isRangeZoomable()) {
   			zoomable.zoomRangeAxes(-deltaRelX, 1.0 - deltaRelX,
   					getChartRenderingInfo().getPlotInfo(), unscaledPoint);
   		}
   	}
   	// Each step is measured from the previous point, not the press point, so successive shifts add
   	// up to the total drag.
   	startPanPoint = point;
   	dragging = true;
   	e.consume();
   }

   /**
    * A right press only records where a possible pan starts, and the superclass is not called.
    */
   public void mousePressed(MouseEvent e) {
   	if (!SwingUtilities.isRightMouseButton(e)) {
   		super.mousePressed(e);
   		return;
   	}
   	startPanPoint = e.getPoint();
   }

   /**
    * Right clicks are ignored here because the popup opens on release instead.
    */
   public void mouseClicked(MouseEvent event) {
   	if (SwingUtilities.isRightMouseButton(event)) {
   		return;
   	}
   	super.mouseClicked(event);
   }

   public void mouseReleased(MouseEvent event) {
   	if(!SwingUtilities.isRightMouseButton(event)) {
   		super.mouseReleased(event);
   		return;
   	}

   	// A right press and release with no drag in between opens the popup at the release point;
   	// after a pan the state is reset instead.
   	if (!dragging) {
   		displayPopupMenu(event.getX(), event.getY());
   		return;
   	}

   	dragging = false;
   	startPanPoint = null;
   }

   /**
    * Zooms one wheel step about a screen point; unlike the wheel listener, this does not clamp the
    * point to the data area first.
    */
   public void zoom(Point2D zoomPoint, boolean zoomIn) {
   	zoomFromPoint(zoomPoint, zoomIn);
   }

   /**
	 * Opens a file chooser and saves the chart (in PNG, SVG or PDF format) to the
	 * file.
	 *
	 * @throws IOException
	 *            if there is an error saving the chart.
	 */
	public void doSaveAs() throws IOException {
		// Reopens in the folder of the previous save.
		final JFileChooser fileChooser = new JFileChooser();
		if (lastSelectedDir!=null){
			fileChooser.setCurrentDirectory(lastSelectedDir);
		}

		// PNG
		final ExtensionFileFilter pngFilter = new ExtensionFileFilter(
				localizationResources.getString("PNG_Image_Files"), ".png");
		fileChooser.addChoosableFileFilter(pngFilter);

		// SVG
		final ExtensionFileFilter svgFilter = new ExtensionFileFilter(
				localizationResources.getString("PNG_Image_Files").replace("PNG", "SVG"),
				".svg");
		fileChooser.addChoosableFileFilter(svgFilter);

		// PDF
		final ExtensionFileFilter pdfFilter = new ExtensionFileFilter(
				localizationResources.getString("PNG_Image_Files").replace("PNG", "PDF"),
				".pdf");
		fileChooser.addChoosableFileFilter(pdfFilter);
		fileChooser.setFileFilter(pngFilter);

		final int option = fileChooser.showSaveDialog(this);

		if (option != JFileChooser.APPROVE_OPTION) {
			return;
		}

		File selectedFile = fileChooser.getSelectedFile();
		// A name typed without an extension gets one from the active filter: "chart" with the PDF
		// filter becomes chart.pdf, and the PNG filter or any other adds .png.
		if (FileUtils.getFileExt(selectedFile) == null) {
			final FileFilter fileFilter = fileChooser.getFileFilter();
			if(fileFilter == pdfFilter) {
				selectedFile = new File(selectedFile + ".pdf");
			}
			else if(fileFilter==svgFilter) {
				selectedFile = new File (selectedFile + ".svg");
			}
			else {
				selectedFile = new File(selectedFile + ".png");
			}
		}
		lastSelectedDir = selectedFile.getParentFile();
		// The format follows the final extension, ignoring case; any extension other than svg or
		// pdf, such as .jpg, is written as PNG at the panel's current size.
		final String ext = FileUtils.getFileExt(selectedFile);
		if ("svg".equalsIgnoreCase(ext)) {
			saveChartAsSVG(selectedFile);
		}
		else if ("pdf".equalsIgnoreCase(ext)) {
			saveChartAsPDF(selectedFile);
		}
		else {
			ChartUtilities.saveChartAsPNG(selectedFile, getChart(), getWidth(),
					getHeight());
		}

	}

	/**
	 * Writes the chart to the specified file as an SVG file.
	 *
	 * @param file
	 *            The file to write.
	 *
	 * @throws IOException
	 *             if an error occurs.
	 */
	public void saveChartAsSVG(File file) throws IOException {
		// Get a DOMImplementation.
		final DOMImplementation domImpl = GenericDOMImplementation.getDOMImplementation();

		// Create an instance of org.w3c.dom.Document.
		final Document document = domImpl.createDocument(null, "svg", null);

		// Create an instance of the SVG Generator.
		final SVGGraphics2D svgGenerator = new SVGGraphics2D(document);

		// draw the chart in the SVG generator
		getChart().draw(svgGenerator,
				new Rectangle2D.Double(0, 0, getWidth(), getHeight()));
		// The SVG keeps the panel's current pixel size; true makes Batik write styles as CSS, and
		// the file stream is closed even if streaming throws.
		final FileOutputStream outputStream = new FileOutputStream(file);
		try {
			final Writer out = new OutputStreamWriter(outputStream, "UTF-8");
			svgGenerator.stream(out, true);
			outputStream.flush();
		}
		finally {
			outputStream.close();
		}
	}

	/**
	 * Writes the chart to the specified file as an PDF file.
	 *
	 * @param file
	 *            The file to write.
	 *
	 * @throws IOException
	 *             if an error occurs.
	 */

	public void saveChartAsPDF(File file) throws IOException {

		// The page matches the panel size. The 50-unit margins do not move the drawing, because it
		// goes onto the direct content through a template placed at the origin.
		final BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(
				file));
		try {
			final Rectangle pagesize = new Rectangle(getWidth(),
					getHeight());
			final com.lowagie.text.Document document = new com.lowagie.text.Document(pagesize, 50, 50, 50, 50);
			// The nested finally blocks close the document before the stream it writes to.
			try {
				PdfWriter writer;
				try {
					writer = PdfWriter.getInstance(document, out);
				}
				catch (DocumentException e) {
					// DocumentException is wrapped so that callers only ever see the declared
					// IOException.
					throw new IOException(e.getMessage(), e);
				}
				document.addAuthor("JFreeChart");
				document.open();
				final PdfContentByte cb = writer.getDirectContent();
				final PdfTemplate tp = cb.createTemplate(getWidth(), getHeight());
				final Graphics2D g2 = tp.createGraphics(getWidth(), getHeight(),
						new DefaultFontMapper());
				final Rectangle2D r2D = new Rectangle2D.Double(0, 0, getWidth(),
						getHeight());
				// The chart is drawn without rendering info into a template the size of the page,
				// which then fills the page from the origin.
				getChart().draw(g2, r2D, null);
				g2.dispose();
				cb.addTemplate(tp, 0, 0);
			}
			finally {
				document.close();
			}
		}
		finally {
			out.close();
		}
	}


   /**
    * Wheel rotation below zero (away from the user) zooms in, anything else zooms out; the point
    * is clamped to the data area first.
    */
   private final MouseWheelListener mouseWheelListener = new MouseWheelListener() {
      public void mouseWheelMoved(MouseWheelEvent e) {
         final Point2D point = ShapeUtilities.getPointInRectangle(e.getX(), e.getY(),
               getScreenDataArea());
         final boolean zoomIn = e.getWheelRotation() < 0;
         zoomFromPoint(point, zoomIn);
      }
   };

   /**
    * Zooms around a screen point so that the data under it stays under the pointer.
    */
   private void zoomFromPoint(final Point2D point, boolean zoomIn) {
      // unscale the point
      final Point2D unscaledPoint = unscale(point);

      // get the relevant subplot area
      final Rectangle2D scaledDataArea;
      if (getChartRenderingInfo().getPlotInfo().getSubplotCount() == 0) {
         scaledDataArea = getScreenDataArea();
      }
      else {
         final int subplotIndex = getChartRenderingInfo().getPlotInfo()
               .getSubplotIndex(unscaledPoint);
         if (subplotIndex == -1) {
            return;
         }
         scaledDataArea = scale(getChartRenderingInfo().getPlotInfo()
               .getSubplotInfo(subplotIndex).getDataArea());
      }

      // work out the current anchor point in percentages
      final double currentPercentX = (point.getX() - scaledDataArea.getMinX())
      / scaledDataArea.getWidth();
      final double currentPercentY = 1d - (point.getY() - scaledDataArea.getMinY())
      / scaledDataArea.getHeight();

      // Each step shows 90% (in) or 110% (out) of the current span.
      final double factor = zoomIn ? 0.9 : 1.1;

      // The bounds split the change around the anchor. Zooming in at 0.2 gives 0.02 to 0.92, and
      // the anchor stays at (0.2 - 0.02) / 0.9 = 0.2 of the new span. Zooming out at 0.5 gives
      // -0.05 to 1.05.
      final double lowerPercentY = (1d - factor) * currentPercentY;
      final double upperPercentY = 1d - (1d - factor) * (1d - currentPercentY);
      final double lowerPercentX = (1d - factor) * currentPercentX;
      final double upperPercentX = 1d - (1d - factor) * (1d - currentPercentX);

      // zoom the axes depending on the plot orientation
      final Plot plot = getChart().getPlot();
      if (!(plot instanceof Zoomable)) {
         return;
      }
      final Zoomable zoomable = (Zoomable) plot;
      // Vertical plots zoom the range by the Y fractions and the domain by the X fractions;
      // horizontal plots swap them.
      if (zoomable.getOrientation() == PlotOrientation.VERTICAL) {
         if (rangeZoomable && zoomable.isRangeZoomable()) {
            zoomable.zoomRangeAxes(lowerPercentY, upperPercentY, getChartRenderingInfo()
                  .getPlotInfo(), unscaledPoint);
         }
         if (domainZoomable && zoomable.isDomainZoomable()) {
            zoomable.zoomDomainAxes(lowerPercentX, upperPercentX, getChartRenderingInfo()
                  .getPlotInfo(), unscaledPoint);
         }
      }
      else {
         if (rangeZoomable && zoomable.isRangeZoomable()) {
            zoomable.zoomRangeAxes(lowerPercentX, upperPercentX, getChartRenderingInfo()
                  .getPlotInfo(), unscaledPoint);
         }
         if (domainZoomable && zoomable.isDomainZoomable()) {
            zoomable.zoomDomainAxes(lowerPercentY, upperPercentY, getChartRenderingInfo()
                  .getPlotInfo(), unscaledPoint);
         }
      }

   }

   /**
    * Unscales a point.
    *
    * @param point
    *           the point.
    *
    * @return An unscaled point.
    */
   private Point2D unscale(Point2D point) {

      // Converts panel pixels to chart drawing coordinates: with a left inset of 5 and a scale of
      // 2, x 105 becomes 50.
      double x = (point.getX() - getInsets().left) / getScaleX();
      double y = (point.getY() - getInsets().top) / getScaleY();
      return new Point2D.Double(x, y);
   }

   private void extendPopupMenu() {

      allowDomainAxisZoomMenuItem = new JRadioButtonMenuItem(BUNDLE.getString("ChartPanelPlus.AllowDomainAxisZoom"));
      allowRangeAxisZoomMenuItem = new JRadioButtonMenuItem(BUNDLE.getString("ChartPanelPlus.AllowRangeAxisZoom"));
      copyToClipBoardMenuItem = new JRadioButtonMenuItem(BUNDLE
            .getString("ChartPanelPlus.CopyToClipboard"));

      allowDomainAxisZoomMenuItem.addActionListener(this);
      allowRangeAxisZoomMenuItem.addActionListener(this);
      copyToClipBoardMenuItem.addActionListener(this);

      allowDomainAxisZoomMenuItem.setActionCommand(ALLOW_ZOOM_IN_DOMAIN_COMMAND);
      allowRangeAxisZoomMenuItem.setActionCommand(ALLOW_ZOOM_IN_RANGE_COMMAND);
      copyToClipBoardMenuItem.setActionCommand(COPY_TO_CLIPBOARD);


      // Check if a popup menu exists
      JPopupMenu popupMenu = getPopupMenu();
      // Without a popup menu the items stay detached, but they still exist for the zoom setters.
      if (popupMenu == null) {
         return;
      }
      // Renames superclass entries by position before anything is appended, so the positions
      // checked still refer to the original entries.
      setPopupMenuTexts(popupMenu);
      popupMenu.addSeparator();
      popupMenu.add(allowDomainAxisZoomMenuItem);
      popupMenu.add(allowRangeAxisZoomMenuItem);
      popupMenu.addSeparator();
      popupMenu.add(copyToClipBoardMenuItem);
      // Escape hides the popup whenever the panel's window has focus.
      popupMenu.registerKeyboardAction(escapeActionListener,KeyStroke.getKeyStroke("ESCAPE"), JComponent.WHEN_IN_FOCUSED_WINDOW);
   }

   private ActionListener escapeActionListener = new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
         getPopupMenu().setVisible(false);
      }
   };

   /**
    * The three reset commands are separate ifs, so after notifying the listener (if one is set)
    * they still reach the superclass through the final else.
    */
   public void actionPerformed(ActionEvent event) {
      String command = event.getActionCommand();
      if (chartPanelListener != null) {
         if (command.equals("ZOOM_RESET_BOTH")) {
            chartPanelListener.fireZoomResetBoth();
         }
         if (command.equals("ZOOM_RESET_RANGE")) {
            chartPanelListener.fireZoomResetRange();
         }
         if (command.equals("ZOOM_RESET_DOMAIN")) {
            chartPanelListener.fireZoomResetDomain();
         }
      }

      // The radio item has already toggled its selection when the action fires, so its state
      // becomes the new switch value.
      if (command.equals(ALLOW_ZOOM_IN_DOMAIN_COMMAND)) {
         setDomainZoom(allowDomainAxisZoomMenuItem.isSelected());
      }
      else if (command.equals(ALLOW_ZOOM_IN_RANGE_COMMAND)) {
         setRangeZoom(allowRangeAxisZoomMenuItem.isSelected());
      }
      else if (command.equals(COPY_TO_CLIPBOARD)) {
         copyToClipboard();
      }
      else {
         super.actionPerformed(event);
      }
   }

   /**
    * Renders the chart afresh at the panel's current size, without rendering info, and hands the
    * image to the clipboard helper.
    */
   private void copyToClipboard() {
		final BufferedImage image = getChart().createBufferedImage(getWidth(),
				getHeight(), null);
      ClipboardUtils.copyImageToClipboard(image);
   }

   protected void displayPopupMenu(int x, int y) {

      // With no popup menu, a right click without a drag does nothing.
      if (super.getPopupMenu() == null) {
         return;
      }
      super.displayPopupMenu(x, y);
   }

   /**
    * Horizontal always maps to the domain axis and vertical to the range axis, whatever the plot
    * orientation.
    */
   public void setHorizontalZoom(boolean flag) {
      setDomainZoom(flag);
      allowDomainAxisZoomMenuItem.setSelected(flag);
   }

   public void setVerticalZoom(boolean flag) {
      setRangeZoom(flag);
      allowRangeAxisZoomMenuItem.setSelected(rangeZoomable);
   }

   /**
    * Appends the items after a separator, all in one new ButtonGroup, so selecting one deselects
    * the others in that group; nothing is added when there is no popup menu.
    */
   public void addPopupMenuItems(JMenuItem[] menuItems) {

      final JPopupMenu popupMenu = super.getPopupMenu();
      if(popupMenu == null) {
         return;
      }
      popupMenu.addSeparator();
      ButtonGroup buttonGroup = new ButtonGroup();
      for (int i = 0; i < menuItems.length; i++) {
         JMenuItem menuItem = menuItems[i];
         EventListener[] listeners = menuItem.getListeners(ActionListener.class);
         // An item with an accelerator and at least one ActionListener has its first listener
         // bound to the panel, so the shortcut works while the window has focus even with the
         // popup closed.
         if (listeners.length > 0 && menuItem.getAccelerator() != null) {
            super.registerKeyboardAction((ActionListener) listeners[0], menuItem.getAccelerator(), JComponent.WHEN_IN_FOCUSED_WINDOW);
         }
         popupMenu.add(menuItem);
         buttonGroup.add(menuItem);
      }
      buttonGroups.add(buttonGroup);
   }


   public void setChartPanelListener(ChartPanelListener chartPanelListener) {
      this.chartPanelListener = chartPanelListener;
   }

   private void setPopupMenuTexts(JPopupMenu mainPopupMenu) {
      Component[] components = mainPopupMenu.getComponents();
      // Relies on the layout of the superclass popup: with more than 7 entries, the entries at
      // positions 4, 5 and 7 are treated as submenus whose texts may be replaced.
      if (components.length > 7) {
         overruleMenuText(components[4]);
         overruleMenuText(components[5]);
         overruleMenuText(components[7]);

      }
   }

   private void overruleMenuText(Component component) {

      if (component instanceof JMenu) {
         JMenu menu = (JMenu) component;
         final JPopupMenu popupMenu = menu.getPopupMenu();
         if (popupMenu != null) {
            Component[] popupMenuComp = popupMenu.getComponents();
            // Entries 2 and 3 are renamed only if their current text matches the expected English
            // label, ignoring case, so any other layout leaves them untouched.
            if (popupMenuComp.length > 3) {
               overruleMenuItemtext("Domain Axis", popupMenuComp[2], BUNDLE
                     .getString("ChartPanelPlus.Domain_Axis"));
               overruleMenuItemtext("Range Axis", popupMenuComp[3], BUNDLE
                     .getString("ChartPanelPlus.Range_Axis"));
            }
         }
      }
   }

   private static void overruleMenuItemtext(String originalText, Component comp, String text) {
      if (comp instanceof JMenuItem) {
         JMenuItem menuItem = (JMenuItem) comp;
         if(menuItem.getText().equalsIgnoreCase(originalText)) {
            menuItem.setText(text);
         }
      }
   }

   /**
    * Enabling follows the plot's own capability, so a plot whose domain cannot zoom stays off. A
    * plot that is not Zoomable leaves the switch as it was. The menu item and the superclass flag
    * take the requested value in every case.
    */
   public void setDomainZoom(boolean flag) {
      if (flag) {
         final Plot plot = getChart().getPlot();
         if (plot instanceof Zoomable) {
            final Zoomable z = (Zoomable) plot;
            domainZoomable = z.isDomainZoomable();
         }
      } else {
         domainZoomable = false;
      }
      allowDomainAxisZoomMenuItem.setSelected(flag);
      super.setDomainZoomable(flag);
   }

   public void setRangeZoom(boolean flag) {
      if (flag) {
         final Plot plot = getChart().getPlot();
         if (plot instanceof Zoomable) {
            final Zoomable z = (Zoomable) plot;
            rangeZoomable = z.isRangeZoomable();
         }
      } else {
         rangeZoomable = false;
      }
      allowRangeAxisZoomMenuItem.setSelected(flag);
      super.setRangeZoomable(flag);
   }

   public void zoomInRange(double x, double y) {
      final Plot p = getChart().getPlot();
      if (p instanceof Zoomable) {
         final Zoomable z = (Zoomable) p;
       // Zooms the range axes by the zoom-in factor about a screen point. The point is truncated
       // to whole pixels and translated to Java2D space; plots that are not Zoomable are left
       // alone.
       z.zoomRangeAxes(getZoomInFactor(), getChartRenderingInfo().getPlotInfo(), translateScreenToJava2D(new Point((int)x,(int)y)));
      }
   }

   private void setChartEditor() {
		ChartEditorManager.setChartEditorFactory(new ExtendedChartEditorFactory());
	}


}
