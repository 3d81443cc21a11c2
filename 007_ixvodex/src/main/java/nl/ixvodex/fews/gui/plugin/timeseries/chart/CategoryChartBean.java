/*
 * Shows a set of scalar time series as a horizontal stacked-bar category chart inside a Swing
 * panel, built on JFreeChart. One subplot is created for each distinct plot key, and all subplots
 * share a single value axis through a combined range plot. `init` or `updateTimeSeriesArrays`
 * checks the input, resets the colour map and calls `rebuild`. `rebuild` records the current axis
 * and legend widths, removes the old subplots and titles, builds new subplots with colours,
 * renderers and range axes, and then adds the legends and titles again. The recorded widths keep
 * the layout steady across rebuilds, and a resize resets them. Methods that walk the subplots need
 * a prior `init` or `updateTimeSeriesArrays`, because `subPlots` is null until the first rebuild.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.chart;

import com.keypoint.PngEncoder;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.VirtualTime;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.ParameterGroup;
import nl.ixvodex.fews.system.data.config.system.PredefinedColor;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversion;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.util.UniqueColorReleaser;
import nl.ixvodex.fews.util.display.RemappingColorFactory;
import nl.ixvodex.libx.jfreechart.CategoryAxisPlus;
import nl.ixvodex.libx.jfreechart.ChartPanelPlus;
import nl.ixvodex.libx.jfreechart.ChartProperties;
import nl.ixvodex.libx.jfreechart.JFreeChartPlus;
import nl.ixvodex.libx.jfreechart.LegendTitlePlus;
import nl.ixvodex.libx.jfreechart.NumberAxisPlus;
import nl.ixvodex.libx.jfreechart.SeriesProperties;
import nl.ixvodex.libx.jfreechart.TableTitle;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.swing.MouseReleasedAdapter;
import nl.ixvodex.util.swing.SwingUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.Axis;
import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.NumberTickUnit;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.CombinedRangeCategoryPlot;
import org.jfree.chart.plot.Plot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.CategoryItemRenderer;
import org.jfree.chart.renderer.category.StackedBarRenderer;
import org.jfree.chart.title.TextTitle;
import org.jfree.chart.title.Title;
import org.jfree.data.Range;
import org.jfree.data.category.CategoryDataset;
import org.jfree.ui.HorizontalAlignment;
import org.jfree.ui.RectangleEdge;
import org.jfree.ui.RectangleInsets;
import org.jfree.ui.VerticalAlignment;

public class CategoryChartBean extends JPanel implements CustomChartBean {
	private Color backgroundColor = PredefinedColor.PANEL_BACKGROUND.getColor();
	private Color plotBackgroundColor = PredefinedColor.PLOT_BACKGROUND.getColor();
	private Image plotBackgroundImage = null;
	private final Locale languageLocale;
	/**
	 * Time shown in the timestamp subtitle; `addLegendsAndTitles` skips that subtitle only when
	 * this is `Long.MIN_VALUE`.
	 */
	private long displayTime = VirtualTime.currentTimeMillis();
	private DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");

	/**
	 * Distinct plot keys in first-seen order, one per subplot; `subPlots` is built index by index
	 * from this array.
	 */
	private Object[] plotKeys = null;
	private ChartPanelPlus chartPanel = null;
	/**
	 * Saved zoom ranges for previous/next navigation; `indexPreviousRange` is the current
	 * position, and -1 means no position has been chosen yet.
	 */
	private LinkedList<Range> savedRangesXAxis = new LinkedList<Range>();
	private LinkedList<List<Range>> savedRangesYAxis = new LinkedList<List<Range>>();
	private int indexPreviousRange = -1;
	/**
	 * When set, this replaces the computed minimum range on every range axis built afterwards.
	 */
	private Range subplotsMinimumRange = null;

	private TimeSeriesArrays timeSeriesArrays = null;
	/**
	 * Colour per series header. `init` and `initialize` replace it with an empty map, so each new
	 * data set gets its colours assigned again.
	 */
	private Map<FewsTimeSeriesHeader, Color> colors = null;
	/**
	 * When no per-series override exists, this decides whether datum offsets are left out (local)
	 * or added (global) in `getMinimumRange`.
	 */
	private boolean datumLocal = true;
	private String localDatumName = "local datum";
	private String globalDatumName = "global datum";
	private boolean verticalLegend = false;
	private String title = null;
	private String bottomTitle = null;
	private String xAxisLabel = null;
	private boolean legendVisible = true;
	/**
	 * Parallel to `plotKeys`; the right legends, when present, hold one entry per element of this
	 * array.
	 */
	private CategoryPlot[] subPlots = null;
	private CombinedRangeCategoryPlot plot;
	private LegendTitlePlus[] rightLegends = null;


	private LegendTitlePlus bottomLegend = null;
	private TableTitle bottomTextTitle = null;
	/**
	 * Shared value axis of the combined plot; `rebuild` replaces it only when the data set is not
	 * empty.
	 */
	private NumberAxisPlus rangeAxis;

	private final ChartOptions chartOptions;
	private JFreeChartPlus chart;

	/**
	 * Last range axis created for each (plot key, left side) pair, so that a rebuild can carry a
	 * manually set range over to the new axis.
	 */
	Map<CompoundKey<Object, Boolean>, ValueAxis> existingAxesMap = new HashMap<CompoundKey<Object, Boolean>, ValueAxis>();
	// fonts
	private Font axisTitleFont = Axis.DEFAULT_AXIS_LABEL_FONT;
	private Font tickLabelFont = Axis.DEFAULT_TICK_LABEL_FONT;
	private Font bottomTitleFont = SwingUtils.getScaledFont(new Font("SansSerif", Font.PLAIN, 12));
	private Font legendFont = null;
	private Font titleFont = JFreeChart.DEFAULT_TITLE_FONT;

	
	// save previous room reserved for axes to optimize space
	private double leftAxisTickLabelSpace = 0.0;		
	/**
	 * These widths only grow during the detect methods, which keep the larger of the stored and
	 * measured value, and they are reset to zero on resize.
	 */
	private double leftAxisLabelSpace = 0.0;
	private double rightAxisTickLabelSpace = 0.0;
	private double rightAxisLabelSpace = 0.0;
	private double rightLegendSpace = 0.0;
		
	private final FewsEnvironment environment;
	
	/**
	 * The listener than will handle resize events. This will clear the
	 * existing space for the vertical axes and right legend.
	 */
	private final ComponentAdapter resizeListener = new ComponentAdapter() {		
		// After a resize, the old minimum widths would fit the old panel size, so they are cleared
		// on the live axes and legends and in the stored fields; the next layout then measures
		// them again.
		public void componentResized(ComponentEvent event) {
			clearExistingRightLegendSpace();		
			clearExistingVerticalAxisSpace();	

			leftAxisLabelSpace = 0.0;
			leftAxisTickLabelSpace = 0.0;
			rightAxisLabelSpace = 0.0;
			rightAxisTickLabelSpace = 0.0;
			rightLegendSpace = 0.0;
			
			repaint();
		}
	};	
	
	public CategoryChartBean(ChartOptions chartOptions) {
		// Passes nulls so that the default locale, title font, background colour and date format
		// are used.
		this(null, null, null, null, chartOptions);
	}

	/**
	 * Optional arguments are applied before `initChart` because it reads `titleFont` and
	 * `backgroundColor`; the panel itself always takes the predefined panel background, and the
	 * argument colour goes to the chart paint.
	 */
	public CategoryChartBean(Locale language, Font titleFont, Color backgroundColor, DateFormat dateFormat, ChartOptions chartOptions) {
		if (chartOptions == null)
			throw new IllegalArgumentException("chartOptions == null");
		this.environment = FewsInstance.getEnvironment();
		this.chartOptions = chartOptions;
		if (language != null) {
			this.languageLocale = language;
		} else {
			this.languageLocale = Locale.getDefault();
		}
		if (backgroundColor != null)
			this.backgroundColor = backgroundColor;
		if (this.languageLocale == null)
			throw new IllegalArgumentException("argument languageLocale is null.");
		if (titleFont != null)
			this.titleFont = titleFont;
		if (dateFormat != null)
			this.dateFormat = dateFormat;
		
		addComponentListener(resizeListener);
		
		super.setOpaque(true);
		super.setLayout(new BorderLayout());
		super.setBackground(PredefinedColor.PANEL_BACKGROUND.getColor());
		initChart();
	}

	// -----------------------------------------------------------------------------------------------------------------------------------
	public void setXAxisLabel(String xAxisLabel) {
		this.xAxisLabel = xAxisLabel;
	}

	public BufferedImage createBufferedImage(int width, int height) {
		return chart.createBufferedImage(width, height);
	}

	/**
	 * A null argument restores the library default title font; the new font is used at the next
	 * rebuild, when the title is created again.
	 */
	public void setTitleFont(Font titleFont) {

		if (titleFont == null)
			this.titleFont = JFreeChart.DEFAULT_TITLE_FONT;
		else
			this.titleFont = titleFont;
	}
	
	public String getBottomTitle() {
		return bottomTitle;
	}
	
	/**
	 * Only the menu items are passed on to the chart panel's popup menu.
	 */
	public void addPopupMenuItems(JMenuItem[] menuItems, boolean separator) {
		chartPanel.addPopupMenuItems(menuItems);	
	}

	public void setPlotBackgroundColor(Color color) {
		this.plotBackgroundColor = color;
	}

	public void setPlotBackgroundImage(Image image) {
		this.plotBackgroundImage = image;
	}

	/**
	 * Re-runs `configure` on each subplot's range axis and on the domain axis of the combined
	 * plot, which recomputes auto ranges after a zoom. `subPlots` must exist, so call this only
	 * after `init`.
	 */
	public void zoomOut() {
		for (int i = 0; i < subPlots.length; i++) {
			CategoryPlot plot = subPlots[i];
			plot.getRangeAxis().configure();
		}
		CategoryAxis axis = (CategoryAxis) plot.getDomainAxis();
		if (axis != null)
			axis.configure();
	}

	/**
	 * Only axes still in auto-range mode are configured again; axes with a fixed range keep it.
	 */
	public void adjustAutoRange() {
		for (int i = 0; i < subPlots.length; i++) {
			CategoryPlot subPlot = subPlots[i];
			ValueAxis vaxis = (ValueAxis) subPlot.getRangeAxis();
			boolean autoRanged = vaxis.isAutoRange();
			if (autoRanged) {
				vaxis.configure();
			}
		}
	}

	/**
	 * Requires `timeSeriesArrays` to be set. The space detection must run before `clearPlot` and
	 * `createSubPlots`, because those replace the axes and legends whose widths are being
	 * recorded.
	 */
	public void rebuild() {
		// save room reserved for axes to optimize space
		detectExistingLeftAxisSpace();		
		detectExistingRightLegendSpace();
				
		// Settings the user changed through the panel's chart properties (title, paints, outline,
		// insets) are read back here, so they survive the rebuild.
		ChartProperties chartProperties = chartPanel.getChartProperties();
		if (chartProperties != null) {
			if (chartProperties.getChartTitle() != null)
				title = chartProperties.getChartTitle().getText();
			backgroundColor = (Color) chartProperties.getBackgroundPaint();
			plotBackgroundColor = (Color) chartProperties.getPlotBackgroundPaint();
			plot.setOutlinePaint(chartProperties.getOutlinePaint());
			plot.setOutlineStroke(chartProperties.getOutlineStroke());
			plot.setInsets(chartProperties.getInsets());
		}
				
		clearPlot();
		plotKeys = getPlotKeys();
		createSubPlots();
		
		// The shared axis is configured from the first series' left axis key and datum name; with
		// an empty data set the previous axis stays in place.
		if (!timeSeriesArrays.isEmpty()) {
			String localDatumName = getDatumName(timeSeriesArrays.get(0));
			rangeAxis = createRangeAxis(timeSeriesArrays,localDatumName);
			plot.setRangeAxis(rangeAxis);
		}
		addSubPlots();
		bottomLegend = createBottomLegend();
		rightLegends = createRightLegends();
		bottomTextTitle = createBottomTextTitle();
		
		addLegendsAndTitles(); 	
	}

	/**
	 * The titles are stored before `initialize`, so the rebuild it triggers uses them.
	 */
	public void updateTimeSeriesArrays(TimeSeriesArrays timeSeriesArrays, String title, String bottomTitle) {
		this.title = title;
		this.bottomTitle = bottomTitle;		
		initialize(timeSeriesArrays);
		updateUI();
	}

	public void updateTimeSeriesArrays(TimeSeriesArrays cachedTimeSeries) {

		// Validates the arrays and rebuilds through `initialize`, then resets both titles and
		// refreshes the Swing UI.
		initialize(cachedTimeSeries);
		title = null;
		bottomTitle = null;		

		updateUI();
	}

	public boolean isDatumLocal() {
		return datumLocal;
	}

	public void setAllowHorizontalZoom(boolean allowZoom) {
		chartPanel.setDomainZoom(allowZoom);  
	}

	public boolean getAllowHorizontalZoom() {
		return chartPanel.getDomainZoomable();
	}

	public void setAllowVerticalZoom(boolean allowZoom) {
		chartPanel.setRangeZoom(allowZoom); 
	}

	public boolean getAllowVerticalZoom() {
		return chartPanel.getRangeZoomable();
	}

	public boolean isPreviousZoomAvailable() {
		// True only when the position is past the first saved range; -1 and 0 both count as having
		// no previous zoom.
		return indexPreviousRange > 0;
	}

	public boolean isNextZoomAvailable() {
		return indexPreviousRange < savedRangesXAxis.size() - 1;
	}

	public Range getPreviousXRange() {
		// Steps back one position and clamps at 0; for example, an index of 0 stays 0 and returns
		// the first saved range.
		indexPreviousRange--;
		if (indexPreviousRange < 0)
			indexPreviousRange = 0;
		return savedRangesXAxis.get(indexPreviousRange);
	}
				
	public List<Range> getYRange() {
		// Uses the current position without moving it, so call it after `getPreviousXRange` or
		// `getNextXRange` has set that position.
		return savedRangesYAxis.get(indexPreviousRange);
	}
	
	public Range getNextXRange() {
		// Steps forward and clamps to the last saved entry; with 3 saved ranges and the index at
		// 2, it goes to 3, then 3+1 > 3 resets it to 2.
		indexPreviousRange++;
		if (indexPreviousRange + 1 > savedRangesXAxis.size())
			indexPreviousRange = savedRangesXAxis.size() - 1;
		return savedRangesXAxis.get(indexPreviousRange);
	}

	public Color getTimeSeriesArrayColor(TimeSeriesArray timeSeriesArray) {
		// Before `init` there is no colour map and this returns null; a header with no assigned
		// colour also gives null.
		if (colors == null)
			return null;
		else
			return colors.get(timeSeriesArray.getHeader());
	}	
	
	public void setMinimumRange(Range minimumRange) {
		// Used only by range axes created later, so it takes effect at the next rebuild.
		this.subplotsMinimumRange = minimumRange;
	}

	public void saveChartAs(File file, int width, int height) throws IOException {		
		ChartUtilities.saveChartAsPNG(file, chartPanel.getChart(), width, height);  
	}
	
    public void chartToOutputStream(OutputStream outputStream, int width, int height) throws IOException {
       	ChartUtilities.writeChartAsPNG(outputStream, chartPanel.getChart(), width, height);
    }	

    /**
     * The image is drawn without rendering info and PNG-encoded with no alpha channel and no
     * filter; `compression` is passed straight to the encoder.
     */
    public byte[] chartToByteArray(int width, int height, int compression) throws IOException {
    	BufferedImage bufferedImage = chartPanel.getChart().createBufferedImage(width, height, null);
        PngEncoder encoder = new PngEncoder(bufferedImage, false, PngEncoder.FILTER_NONE,
                compression);
        return encoder.pngEncode();
    }
    
    /**
     * Same encoding as `chartToByteArray`, with the bytes wrapped in an in-memory stream.
     */
    public InputStream chartToInputStream(int width, int height, int compression) throws IOException {
    	BufferedImage bufferedImage = chartPanel.getChart().createBufferedImage(width, height, null);
        PngEncoder encoder = new PngEncoder(bufferedImage, false, PngEncoder.FILTER_NONE,
                compression);
        byte[] encodedImage = encoder.pngEncode();
        return new ByteArrayInputStream(encodedImage);
    }
    
	/**
	 * Same checks and reset as `initialize`, except that the chart panel's series properties are
	 * not cleaned up for the new arrays.
	 */
	public void init(TimeSeriesArrays timeSeriesArrays) {
		if (timeSeriesArrays == null)
			throw new IllegalArgumentException("timeSeriesArrays == null");
		// Coverages and rating curves are rejected because every step below treats each array as a
		// scalar series with a category model.
		if (timeSeriesArrays.containsCoverages() || timeSeriesArrays.containsRatingCurve())
			throw new IllegalArgumentException("timeSeriesArrays must contain only  scalar time series arrays !");
		this.timeSeriesArrays = timeSeriesArrays;
		plotKeys = getPlotKeys();
		colors = new HashMap<FewsTimeSeriesHeader, Color>(timeSeriesArrays.size());
		rebuild();
	}

	public void update(long displayTime) {
		// Unlike `setTime`, this also replaces the subtitles at once, so the new timestamp is
		// shown without a rebuild.
		this.displayTime = displayTime;
		setChartSubTitle(displayTime);
	}

	public void dispose() {
	}

	public void setTime(long displayTime) {
		// Only stores the time; it appears the next time `addLegendsAndTitles` or `update` sets
		// the subtitles.
		this.displayTime = displayTime;
	}

	public void setDateFormat(DateFormat dateFormat) {
		if (dateFormat == null)
			throw new IllegalArgumentException("dateFormat == null");
		this.dateFormat = dateFormat;
	}

	/**
	 * This setter and the legend, title and bottom-title setters below only store values, which
	 * the next rebuild reads.
	 */
	public void setDatumLocal(boolean datumLocal) {
		this.datumLocal = datumLocal;
	}

	public void setVerticalLegend(boolean verticalLegend) {
		this.verticalLegend = verticalLegend;
	}

	public void setLegendVisible(boolean legendVisible) {
		this.legendVisible = legendVisible;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setLegendFont(Font legendFont) {
		if (legendFont == null)
			return;
		this.legendFont = legendFont;
	}

	public void setAxisTitleFont(Font axisTitleFont) {
		// Besides storing the font for axes created later, this updates the domain axis of the
		// combined plot immediately, if there is one.
		this.axisTitleFont = axisTitleFont;
		CategoryAxis axis = (CategoryAxis) plot.getDomainAxis();
		if (axis != null)
			axis.setLabelFont(axisTitleFont);
	}

	public void setBottomTitleFont(Font bottomTitleFont) {
		this.bottomTitleFont = bottomTitleFont;
		if (bottomTextTitle != null)
			bottomTextTitle.setFont(bottomTitleFont);	
	}

	public void setTickLabelFont(Font tickLabelFont) {
		this.tickLabelFont = tickLabelFont;
		CategoryAxis axis = (CategoryAxis) plot.getDomainAxis();
		if (axis != null)
			axis.setTickLabelFont(tickLabelFont);
	}

	public void setBottomTitle(String bottomTitle) {
		this.bottomTitle = bottomTitle;
	}

	private void setChartSubTitle(long displayTime) {
		// Rebuilds the subtitle list in the order bottom legend, bottom text, timestamp;
		// `setSubtitles` replaces the whole list, while the right legends are kept separately as
		// subplot titles.
		List<Title> textTitles = new ArrayList<Title>(3);
		if (bottomLegend != null)
			textTitles.add(bottomLegend);
		if (bottomTextTitle != null)
			textTitles.add(bottomTextTitle);
		textTitles.add(new TextTitle(dateFormat.format(new Date(displayTime)), TextTitle.DEFAULT_FONT, PredefinedColor.PLOT_LABEL.getColor(),
				Title.DEFAULT_POSITION, Title.DEFAULT_HORIZONTAL_ALIGNMENT, Title.DEFAULT_VERTICAL_ALIGNMENT, Title.DEFAULT_PADDING));
		chart.setSubtitles(textTitles);
	}

	private CategoryAxis createCategoryAxis() {
		// A category margin of 0.05 gives the gaps between categories 5% of the axis length.
		CategoryAxisPlus domainAxis = new CategoryAxisPlus();
		domainAxis.setLabelFont(axisTitleFont);
		domainAxis.setTickLabelFont(tickLabelFont);
		domainAxis.setCategoryMargin(0.05);
		return domainAxis;
	}	
	
	private void addLegendsAndTitles() {
		// add legend to chart
		if (bottomLegend != null) {
			chart.addSubtitle(bottomLegend);
		}

		if (rightLegends != null) {
			chart.setSubPlotTitles(Arrays.asList(rightLegends), false);
		}
		
		if (bottomTextTitle != null) {
			chart.addSubtitle(bottomTextTitle);
		}
		final CategoryAxis axis = (CategoryAxis) plot.getDomainAxis();
		if (axis != null)
			axis.setLabel(this.xAxisLabel);
		String title = this.title;
		// A null title removes any chart title rather than showing an empty one.
		if (title == null) {
			chart.setTitle(title);
		} else
			chart.setTitle(new TextTitle(title, titleFont, PredefinedColor.PLOT_LABEL.getColor(),
					Title.DEFAULT_POSITION, Title.DEFAULT_HORIZONTAL_ALIGNMENT, Title.DEFAULT_VERTICAL_ALIGNMENT, Title.DEFAULT_PADDING));
		if (displayTime != Long.MIN_VALUE)
			setChartSubTitle(displayTime);
	}
	
	private LegendTitlePlus createBottomLegend() {
		// Only for a horizontal, visible legend; it is built on the combined plot, so it collects
		// the items of all subplots in one legend.
		LegendTitlePlus bottomLegend=null;
		if (!verticalLegend && legendVisible) {
			bottomLegend = new LegendTitlePlus(plot);
			bottomLegend.setMargin(new RectangleInsets(1.0D, 1.0D, 1.0D, 1.0D));
			bottomLegend.setPosition(RectangleEdge.BOTTOM);
			bottomLegend.setVerticalAlignment(VerticalAlignment.TOP);
			if (this.legendFont != null) {
				bottomLegend.setItemFont(this.legendFont);
			}
		}
		return bottomLegend;
	}
	
	private TableTitle createBottomTextTitle() {
		TableTitle bottomTextTitle = null;
		// The bottom text is shown only while legends are visible, even when a bottom title is
		// set.
		if (this.bottomTitle != null  && legendVisible) {
			bottomTextTitle = new TableTitle(this.bottomTitle);
			bottomTextTitle.setMargin(new RectangleInsets(1d, 1d, 1d ,1d));
			bottomTextTitle.setPosition(RectangleEdge.BOTTOM);
			bottomTextTitle.setHorizontalAlignment(HorizontalAlignment.LEFT);
			bottomTextTitle.setVerticalAlignment(VerticalAlignment.TOP);	
			bottomTextTitle.setFont(bottomTitleFont);
		}
		return bottomTextTitle;
	}

	private LegendTitlePlus[] createRightLegends(){
		// Vertical legends are built per subplot instead. Each starts at the recorded
		// `rightLegendSpace` width, so the legend column keeps its width from the previous
		// rebuild.
		if (!verticalLegend || !legendVisible) {
			return null;
		} else {
			LegendTitlePlus[] rightLegends = new LegendTitlePlus[subPlots.length];
			for (int s=0; s<subPlots.length; s++){
				LegendTitlePlus rightLegend = new LegendTitlePlus(subPlots[s]);
				// set position and alignment
				rightLegend.setMargin(new RectangleInsets(1.0d,1.0d,1.0d,1.0d));
				rightLegend.setPosition(RectangleEdge.LEFT);		
				rightLegend.setHorizontalAlignment(HorizontalAlignment.LEFT);
				rightLegend.setVerticalAlignment(VerticalAlignment.TOP);
				if (legendFont != null)
					rightLegend.setItemFont(legendFont);
				rightLegend.setMinimumWidth(rightLegendSpace);
				rightLegends[s] = rightLegend;
			}
			return rightLegends;
		}
	}
	
	private void createColors(TimeSeriesArrays timeSeriesArrays2, UniqueColorReleaser colorReleaser) {
		// Only headers that have no colour yet get one, so a series listed in several groups keeps
		// its first colour. Each header must be a `FewsTimeSeriesHeader`, or the cast throws. The
		// configured colour is passed through the line colour remapper and reserved in the
		// releaser.
		for (int i = 0, n = timeSeriesArrays2.size(); i < n; i++) {
			TimeSeriesArray timeSeriesArray = timeSeriesArrays2.get(i);
			FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();
			if (!colors.containsKey(header)) {
				Color color = chartOptions.getSeriesColor(timeSeriesArray);
				color = RemappingColorFactory.getInstance(RemappingColorFactory.Type.LINES).getColor(color);
				colorReleaser.reserveColor(color);
				colors.put(header, color);
			}
		}
	}

	private Object[] getPlotKeys() {
		// create a plot for each unique plotKey
		Set<Object> plotKeys = new LinkedHashSet<Object>();
		for (int i = 0, n = timeSeriesArrays.size(); i < n; i++) {
			TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(i);
			Object plotKey = chartOptions.getPlotKey(timeSeriesArray);
			if (plotKey == null)
				plotKey = timeSeriesArray.getHeader();
			plotKeys.add(plotKey);
		}
		return plotKeys.toArray();
	}

	private void reservePreferredColors(TimeSeriesArrays timeSeriesArrays, UniqueColorReleaser colorReleaser) {
		// For each series this reserves its explicit colour or, failing that, its preferred
		// colour, so the releaser knows those colours are taken before `createColors` runs.
		for (int i = 0, n = timeSeriesArrays.size(); i < n; i++) {
			TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(i);
			Color color = chartOptions.getSeriesColor(timeSeriesArray);
			if (color != null)
				colorReleaser.reserveColor(color);
			else {
				color = chartOptions.getPreferredSeriesColor(timeSeriesArrays.get(i));
				if (color != null)
					colorReleaser.reserveColor(color);
			}
		}
	}
		

	private void initChart() {
		// Horizontal orientation puts the categories on the vertical axis and the values along the
		// bottom, where the shared range axis sits. Zoom is enabled horizontally only, and
		// clearing the entity collection stops the panel from recording chart entities.
		rangeAxis = new NumberAxisPlus();
		rangeAxis.setLabelFont(axisTitleFont);
		rangeAxis.setTickLabelFont(tickLabelFont);
		plot = new CombinedRangeCategoryPlot(rangeAxis);
		plot.setGap(15);
		plot.setRangeAxisLocation(AxisLocation.BOTTOM_OR_LEFT);
		plot.setOrientation(PlotOrientation.HORIZONTAL);
		chart = new JFreeChartPlus(null, this.titleFont, plot, false);			
			
		chartPanel = new ChartPanelPlus(chart, true, true, true, true, true);		
		// A maximum draw size of 10000 pixels lets large panels be drawn at their real size
		// instead of scaling up a smaller buffer.
		chartPanel.setMaximumDrawWidth(10000);
		chartPanel.setMaximumDrawHeight(10000);

		chartPanel.setBackground(PredefinedColor.PANEL_BACKGROUND
				.getColor());

		chartPanel.setRefreshBuffer(true);
		chartPanel.setHorizontalZoom(true);
		chartPanel.setVerticalZoom(false);
		chartPanel.addMouseListener(new MouseReleasedAdapter(
				event -> mouseReleasedListener((MouseEvent) event)));
		chartPanel.getChartRenderingInfo().setEntityCollection(null);
	
		chart.setAntiAlias(false);

		chart.setBackgroundPaint(backgroundColor);

		add(chartPanel);
	}

	private void clearPlot() {
		// Removes the subplots created by the previous rebuild and all titles; `rebuild` creates
		// the legends and titles again afterwards.
		if (subPlots != null) {
			for (int i = 0; i < subPlots.length; i++) {
				plot.remove(subPlots[i]);
			}
		}

		chart.clearSubPlotTitles();
		chart.clearSubtitles();
	}

	private void addSubPlots() {
		// Each subplot is added with the weight that `initPlot` took from the chart options, so
		// its share of the height follows the configuration.
		for (CategoryPlot subPlot : subPlots) {
			plot.add(subPlot, subPlot.getWeight());
		}

		// reduce the gap between the plots if axisFont size is 0
		if (axisTitleFont.getSize() == 0)
			plot.setGap(3);
	}

	private void createSubPlots() {
		// detach all existing range axes from their plots
		for (ValueAxis next : existingAxesMap.values()) {
			Plot plot = next.getPlot();
			// Old axes stay in `existingAxesMap` for `copyRangeSettings`, but they are detached so
			// they stop notifying plots that are being thrown away.
			if (plot == null)
				continue;
			next.removeChangeListener(plot);
			next.setPlot(null);
		}
				
		CategoryPlot[] subPlots = new CategoryPlot[plotKeys.length];
		for (int i = 0; i < plotKeys.length; i++) {
			// Subplot titles are numbered from 1, with the text "Plot", two spaces and the number.
			subPlots[i] = createSubPlot(plotKeys[i], "Plot  " + (i + 1));
		}
		this.subPlots = subPlots;
	}

	private CategoryPlot createSubPlot(Object plotKey, String title) {
		// Plot background paint and image are applied to each new subplot; setting an image also
		// makes the background fully opaque.
		CategoryPlot subPlot = new CategoryPlot();
		subPlot.setBackgroundPaint(plotBackgroundColor);
		if (plotBackgroundImage != null) {
			subPlot.setBackgroundAlpha(1f);
			subPlot.setBackgroundImage(plotBackgroundImage);
		}
		subPlot.setDomainAxis(createCategoryAxis());
		TimeSeriesArrays arraysOnLeftAxis = getTimeSeriesArrays(plotKey, true);
		final TimeSeriesArrays arraysOnRightAxis = getTimeSeriesArrays(plotKey, false);
		// One releaser per subplot: preferred colours for both axis sides are reserved first, then
		// any missing colours are assigned.
		final UniqueColorReleaser colorReleaser = new UniqueColorReleaser();
		reservePreferredColors(arraysOnLeftAxis, colorReleaser);
		reservePreferredColors(arraysOnRightAxis, colorReleaser);
		createColors(arraysOnLeftAxis, colorReleaser);
		createColors(arraysOnRightAxis, colorReleaser);
		// Shared by all renderers of this subplot, so each legend key appears only once in the
		// subplot.
		Set<Object> legendKeys = new HashSet<Object>();
		// The left-axis series become dataset and renderer 0 through `initPlot`, and the resulting
		// axis inherits a manual range from the previous rebuild.
		NumberAxis numberAxis = initPlot(subPlot, arraysOnLeftAxis, true, title, legendKeys);
		copyRangeSettings(numberAxis, plotKey, true);
		subPlot.setRangeAxisLocation(AxisLocation.BOTTOM_OR_LEFT);
		// Dataset 1 is mapped to axis 1, the slot used for the right side.
		subPlot.mapDatasetToRangeAxis(1, 1);
		// Gridlines are hidden when the axis font size is 0, matching the reduced gap in
		// `addSubPlots`.
		subPlot.setDomainGridlinesVisible(axisTitleFont.getSize() != 0);
		subPlot.setRangeGridlinesVisible(axisTitleFont.getSize() != 0);
		return subPlot;
	}
	
	private void detectExistingLeftAxisSpace() {
		// Keeps the widest label and tick-label space seen on the current axes: axis 0 feeds the
		// left fields and axis 1 the right ones. New axes start from these widths, so switching
		// data does not shift the plot area.
		if (subPlots == null)
			return;
		
		for (int i = 0; i < subPlots.length; i++) {
			CategoryPlot subPlot = subPlots[i];
						
			if (subPlot.getRangeAxisCount() > 0) {
				NumberAxisPlus axis = (NumberAxisPlus) subPlot.getRangeAxis(0);
				double labelSpace = axis.getMinLabelSpace();				
				if (labelSpace >= leftAxisLabelSpace)
					leftAxisLabelSpace = labelSpace;
				double tickLabelSpace = axis.getMinTickLabelSpace();				
				if (tickLabelSpace >= leftAxisTickLabelSpace)
					leftAxisTickLabelSpace = tickLabelSpace;
			}

			if (subPlot.getRangeAxisCount() > 1) {
				NumberAxisPlus axis = (NumberAxisPlus) subPlot.getRangeAxis(1);
				double labelSpace = axis.getMinLabelSpace();				
				if (labelSpace >= rightAxisLabelSpace)
					rightAxisLabelSpace = labelSpace;
				double tickLabelSpace = axis.getMinTickLabelSpace();				
				if (tickLabelSpace >= rightAxisTickLabelSpace)
					rightAxisTickLabelSpace = tickLabelSpace;				
			}
		}
	}
	
	private void detectExistingRightLegendSpace() {
		// The test `!(a < b)` keeps the larger width, with equal values counted as a match.
		if (rightLegends == null)
			return;
		
		for (int i = 0; i < rightLegends.length; i++) {
			LegendTitlePlus legend = rightLegends[i];						
			double legendSpace = legend.getMinimumWidth();		
			if (!(legendSpace < rightLegendSpace))
				rightLegendSpace = legendSpace;
		}
	}
	
	private void clearExistingVerticalAxisSpace() {
		// Zeroes the minimum widths on every range axis of every subplot, so the next layout
		// measures them again.
		if (subPlots==null)
			return;
		for (int i = 0; i < subPlots.length; i++) {
			CategoryPlot subPlot = subPlots[i];
			int rangeAxisCount = subPlot.getRangeAxisCount();
			for (int j = 0; j < rangeAxisCount; j++) {
				NumberAxisPlus axis = (NumberAxisPlus) subPlot.getRangeAxis(j);
				axis.setMinLabelSpace(0);
				axis.setMinTickLabelSpace(0);
			}
		}
	}
	
	private void clearExistingRightLegendSpace() {
		if (rightLegends==null)
			return;
		for (int i = 0; i < rightLegends.length; i++) {
			LegendTitlePlus legend = rightLegends[i];
			legend.setMinimumWidth(0);
		}
	}	
	
	private void copyRangeSettings(NumberAxis axis, Object plotKey, boolean left) {
		// A null axis, which comes from an empty series group, leaves the stored entry as it is.
		if (axis == null)
			return;

		final CompoundKey<Object, Boolean> key = new CompoundKey<Object, Boolean>(plotKey, left);
		ValueAxis existingAxis = existingAxesMap.get(key);
		// When the previous rebuild had an axis for the same key and side, its auto-range flag is
		// copied, and its range as well if the user fixed it; the new axis then becomes the stored
		// one.
		if (existingAxis != null) {
			boolean autoRange = existingAxis.isAutoRange();
			axis.setAutoRange(autoRange);
			if (!autoRange)
				axis.setRange(existingAxis.getRange());
		}
		existingAxesMap.put(key, axis);
	}

	private NumberAxis initPlot(CategoryPlot plot, TimeSeriesArrays timeSeriesArrays, boolean left, String title,
			Set<Object> legendKeys) {
		if (timeSeriesArrays.isEmpty())
				return null;
		
		// A datum name is only set when the first series overrides the global datum; without an
		// override the caption gets no datum suffix.
		String datumName = null;
		Boolean overrulingGlobalDatum = chartOptions.getOverrulingGlobalDatum(timeSeriesArrays.get(0));
		boolean localDatum;
		if (overrulingGlobalDatum != null) {
			localDatum = !overrulingGlobalDatum;
			if (localDatum) {
				datumName = localDatumName;
			} else {
				datumName = globalDatumName;
			}
		}
		else {
			localDatum = this.datumLocal;
		}
		
		plot.setWeight(chartOptions.getPlotWeight(timeSeriesArrays.get(0)));
		CategoryDataset dataset = (CategoryDataset) chartOptions.getSeriesObject(timeSeriesArrays.get(0));
		NumberAxis axis = createRangeAxis(timeSeriesArrays, left, datumName);
		// Left axes go in slot 0; a right axis also goes in slot 0 when that slot is still empty,
		// otherwise in slot 1.
		int axisIndex = left || plot.getRangeAxis(0) == null ? 0 : 1;
		plot.setRangeAxis(axisIndex, axis);
		axis.setInverted(chartOptions.isSeriesValueAxisInverted(timeSeriesArrays.get(0)));
		CategoryItemRenderer renderer = createRenderer(timeSeriesArrays, legendKeys);
		plot.setDataset(axisIndex, dataset);
		plot.setRenderer(axisIndex, renderer);
		ValueAxis vaxis = plot.getRangeAxis(axisIndex);
		double rangeHeight = vaxis.getRange().getLength();
		return checkVerticalAxisLabels(axis, rangeHeight);
	}	
	
	private NumberAxis checkVerticalAxisLabels(NumberAxis axis, double rangeHeight) {
		// Label height is the font size plus the top and bottom insets plus 4 pixels; the panel
		// height divided by that gives how many tick labels fit.
		double labelHeight = axis.getTickLabelFont().getSize() +
			axis.getTickLabelInsets().getTop() +
			axis.getTickLabelInsets().getBottom() + 4;
			
		int height = getHeight();		
		int maxNrOfTickLabels = height / (int) labelHeight;
				
		double unitSize = axis.getTickUnit().getSize();
		
		// Automatic tick units are chosen by the library, so only a fixed tick unit is adjusted
		// here.
		if (Double.isNaN(unitSize) || axis.isAutoTickUnitSelection())
			return axis;
			
		int nrOfTickLabels = (int) (rangeHeight / unitSize);
				
		// The unit doubles until the labels fit. For example, height 360 with label height 18
		// allows 20 labels; range 100 with unit 2 gives 50, then 25 at unit 4 and 12 at unit 8,
		// where the loop stops. A panel with no height yet allows 0 labels, so doubling continues
		// until the unit exceeds the range.
		while (nrOfTickLabels > maxNrOfTickLabels) {
			unitSize *= 2;
			nrOfTickLabels = (int) (rangeHeight / (double) unitSize);
		}
			
		axis.setTickUnit(new NumberTickUnit(unitSize));
		
		return axis;
	}
		
	private static float getDatum(TimeSeriesArray timeSeriesArray, boolean localDatum, long displayTime) {
		// Returns 0 for other header types, for local datum, or for parameter groups without a
		// datum; otherwise it returns the location's height at the given time, converted to
		// display units when the group has a display unit conversion.
		assert timeSeriesArray != null;
		float datum = 0f;
		if (timeSeriesArray.getHeader() instanceof FewsTimeSeriesHeader) {
			FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();
			ParameterGroup parameterGroup = header.getTimeSeriesSet().getParameter().getGroup();
			if (parameterGroup.hasDatum() && !localDatum) {
				datum = (float) header.getLocation().getGeoPoint(displayTime).getZ();
				UnitConversion displayUnitConversion = header.getParameter().getGroup().getDisplayUnitConversion();
				if (displayUnitConversion != null)
					datum = (float) displayUnitConversion.convert(datum);
			}
		}
		return datum;
	}

	private CategoryItemRenderer createRenderer(TimeSeriesArrays timeSeriesArrays, Set<Object> legendKeys) {
		// Each series is styled from the chart options first; properties edited through the chart
		// panel then override the stroke, shape and outline for that series.
		StackedBarRenderer renderer = new StackedBarRenderer();
		for (int i = 0, n = timeSeriesArrays.size(); i < n; i++) {
			final TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(i);

			Shape shape = chartOptions.getSeriesShape(timeSeriesArray);
			final double lineWidth = chartOptions.getSeriesLineWidth(timeSeriesArray);
			Stroke stroke = SeriesShapes.getStroke(chartOptions.getSeriesLineStyle(timeSeriesArray),
					(float) lineWidth);
			Color colorStroke = getTimeSeriesArrayColor(timeSeriesArray);

			Paint colorOutline = colorStroke;
			Paint colorFill = colorStroke;
			Stroke outlineStroke = stroke;
			SeriesProperties seriesProperties = chartPanel.getSeriesProperties(timeSeriesArray.getHeader());
			if (seriesProperties != null) {
				String strokeStyle = seriesProperties.getStrokeStyle();
				String outlineStyle = seriesProperties.getOutlineStyle();
				if (seriesProperties.isStrokeVisible()) {
					colorStroke = (Color) seriesProperties.getStrokeColor();
					stroke = SeriesShapes.getStroke(strokeStyle, seriesProperties.getStrokeWidth());
				} else {
					// A hidden stroke is painted in the background colour; the bar stroke is kept
					// so the bars still draw, and any other stroke is replaced by the empty
					// stroke.
					colorStroke = (Color) chart.getBackgroundPaint();
					if (stroke != SeriesShapes.STROKE_BAR)
						stroke = SeriesShapes.STROKE_NONE;
				}
				if (seriesProperties.isShapeVisible()) {
					colorFill = seriesProperties.getFillColor();
					shape = SeriesShapes.getShape(seriesProperties.getShapeStyle(), seriesProperties.getShapeSize());
				} else {
					colorFill = chart.getBackgroundPaint();
					shape = SeriesShapes.SHAPE_NONE;
				}
				if (seriesProperties.isOutlineVisible()) {
					colorOutline = seriesProperties.getOutlineColor();
					outlineStroke = SeriesShapes.getStroke(outlineStyle, seriesProperties.getOutlineWidth());
				} else
					colorOutline = chart.getBackgroundPaint();
			}

			FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();
			TimeSeriesCategoryModel model = (TimeSeriesCategoryModel) chartOptions.getSeriesObject(timeSeriesArray);
			// The renderer slot is the series' position in the shared category model, not its
			// position in this loop.
			int seriesIndex = model.getSeriesIndex(header);
			Object key = chartOptions.getLegendItemKey(timeSeriesArray);
			// A series gets a legend entry only if it has a legend key that no earlier series in
			// this subplot used and a caption that is not blank.
			boolean displayInLegend = key != null && legendKeys.add(key)
					&& TextUtils.trimToNull(chartOptions.getSeriesCaption(timeSeriesArray)) != null;
			renderer.setSeriesVisibleInLegend(seriesIndex, displayInLegend);
			renderer.setSeriesShape(seriesIndex, shape);
			renderer.setSeriesStroke(seriesIndex, stroke);
			// Paints are set only while the slot has none, so the first series mapped to a slot
			// decides its colours; shape and strokes are overwritten, so the last series decides
			// those.
			if (renderer.getSeriesPaint(seriesIndex) == null)
				renderer.setSeriesPaint(seriesIndex, colorStroke);
			if (renderer.getSeriesFillPaint(seriesIndex) == null)
				renderer.setSeriesFillPaint(seriesIndex, colorFill);
			if (renderer.getSeriesOutlinePaint(seriesIndex) == null)
				renderer.setSeriesOutlinePaint(seriesIndex, colorOutline);
			renderer.setSeriesOutlineStroke(seriesIndex, outlineStroke);			
		}
		return renderer;
	}

	private TimeSeriesArrays getTimeSeriesArrays(Object subPlotKey, boolean left) {
		// Uses the same rule as `getPlotKeys` for a missing plot key, falling back to the header.
		// A series with both a left and a right axis key appears in both lists.
		TimeSeriesArrays result = new TimeSeriesArrays(timeSeriesArrays.getHeaderClass(), 1);
		for (int i = 0, n = timeSeriesArrays.size(); i < n; i++) {
			TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(i);
			Object plotKey = chartOptions.getPlotKey(timeSeriesArray);
			if (plotKey == null)
				plotKey = timeSeriesArray.getHeader();
			if (plotKey.equals(subPlotKey)) {
				if (left ? chartOptions.getLeftAxisKey(timeSeriesArray) != null
						: chartOptions.getRightAxisKey(timeSeriesArray) != null)
					result.add(timeSeriesArray);
			}
		}
		return result;
	}
	
	private NumberAxis createRangeAxis(TimeSeriesArrays timeSeriesShownArrays, boolean left, String localDatumn) {
		// The first series' axis key decides every setting of this axis: tick values or tick unit,
		// margins, number format, scale unit, caption and auto range.
		Object axisKey;
		if (left) {
			axisKey = chartOptions.getLeftAxisKey(timeSeriesShownArrays.get(0));
		} else {
			axisKey = chartOptions.getRightAxisKey(timeSeriesShownArrays.get(0));
		}

		double[] tickValues = chartOptions.getAxisTickValues(axisKey);
		timeSeriesShownArrays.getPeriod();

		ValueAxis rangeAxis;

		// Explicit tick values select an axis with non-linear ticks; otherwise a fixed tick unit
		// is set when the configured step is not NaN.
		if (tickValues != null) {
			rangeAxis = new NonLinearTicksNumberAxis(tickValues);
		} else {
			rangeAxis = new NumberAxisPlus();
			double yStepSize = chartOptions.getAxisTickUnit(axisKey);
			if (!Double.isNaN(yStepSize))
				((NumberAxisPlus) rangeAxis).setTickUnit(new NumberTickUnit(yStepSize));
		}

		((NumberAxisPlus) rangeAxis).setUpperMargin(chartOptions.getAxisUpperMargin(axisKey));
		((NumberAxisPlus) rangeAxis).setLowerMargin(chartOptions.getAxisLowerMargin(axisKey));
		NumberFormat numberFormat = chartOptions.getAxisTickNumberFormat(axisKey);
		if (numberFormat != null)
			((NumberAxisPlus) rangeAxis).setNumberFormatOverride(numberFormat);
		((NumberAxisPlus) rangeAxis).setAutoRangeIncludesZero(false);
		((NumberAxisPlus) rangeAxis).setLabelFont(axisTitleFont);
		((NumberAxisPlus) rangeAxis).setTickLabelFont(tickLabelFont);
		
		// keep room reserved for axes if present
		if (left) {
		((NumberAxisPlus) rangeAxis).setMinLabelSpace(leftAxisLabelSpace);
		((NumberAxisPlus) rangeAxis).setMinTickLabelSpace(leftAxisTickLabelSpace);
		} else {
		((NumberAxisPlus) rangeAxis).setMinLabelSpace(rightAxisLabelSpace);
		((NumberAxisPlus) rangeAxis).setMinTickLabelSpace(rightAxisTickLabelSpace);			
		}
			
		((NumberAxisPlus) rangeAxis).setScaleUnit(chartOptions.getAxisScaleUnit(axisKey));

		// Sticky zero is switched on when the computed range starts or ends exactly at 0, so auto
		// ranging does not add margin past zero. A range set through `setMinimumRange` takes
		// priority over the computed one.
		Range minimumRange = getMinimumRange(timeSeriesShownArrays);
		((NumberAxisPlus) rangeAxis).setAutoRangeStickyZero(minimumRange == null ? false : minimumRange.getLowerBound() == 0 || minimumRange.getUpperBound() == 0);
		if (subplotsMinimumRange != null) {
			((NumberAxisPlus) rangeAxis).setMinimumRange(subplotsMinimumRange);
		} else if ( minimumRange==null && timeSeriesShownArrays.getMaxReliableOrDoubtful() == timeSeriesShownArrays.getMinReliableOrDoubtful()) {
			((NumberAxisPlus) rangeAxis).setMinimumRange(new Range(timeSeriesShownArrays.getMinReliableOrDoubtful() - 1, timeSeriesShownArrays.getMaxReliableOrDoubtful() + 1));
		} else {
			((NumberAxisPlus) rangeAxis).setMinimumRange(minimumRange);
		}

		// Set axis caption
		if (axisTitleFont.getSize() <= 1.1) {
			((NumberAxisPlus) rangeAxis).setLabel("");
		} else {
			// Font sizes up to 1.1 give an empty label. Otherwise the caption falls back to the
			// axis key's text, and the datum name is appended after two spaces when the key is a
			// Parameter whose group has a datum.
			String caption = chartOptions.getAxisCaption(axisKey);
			if (caption == null)
				caption = axisKey.toString();
			
			boolean hasDatum = false;
			if (axisKey instanceof Parameter) {
				Parameter parameter = (Parameter) axisKey; 					
				if (parameter.getGroup() != ParameterGroup.NONE) {
					ParameterGroup parameterGroup = parameter.getGroup();
					hasDatum = parameterGroup.hasDatum();
				}
			}
			if (localDatumn != null && hasDatum)
				caption += "  " + localDatumn;
			((NumberAxisPlus) rangeAxis).setLabel(caption);
		}

		// autoRange ?
		boolean autoRange = chartOptions.isVerticalAxisAutoRange(axisKey);
		((NumberAxisPlus) rangeAxis).setAutoRange(autoRange);

		return (NumberAxis) rangeAxis;
	}

	private NumberAxisPlus createRangeAxis(TimeSeriesArrays timeSeriesArrays,  String localDatumn) {
		// Builds the shared axis of the combined plot. It always uses the first series' left axis
		// key and the left-side spacing, and it has the same minimum-range and caption rules as
		// the per-subplot axis.
		Object axisKey;
		axisKey = chartOptions.getLeftAxisKey(timeSeriesArrays.get(0));

		double[] tickValues = chartOptions.getAxisTickValues(axisKey);
		ValueAxis rangeAxis;
		if (tickValues != null) {
			rangeAxis = new NonLinearTicksNumberAxis(tickValues);
			// The non-linear axis is installed on the combined plot right away; `rebuild` sets it
			// again after this returns.
			plot.setRangeAxis(rangeAxis);
		} else {
			rangeAxis = new NumberAxisPlus();
			double yStepSize = chartOptions.getAxisTickUnit(axisKey);
			if (!Double.isNaN(yStepSize))
				((NumberAxisPlus) rangeAxis).setTickUnit(new NumberTickUnit(yStepSize));
		}
		((NumberAxisPlus) rangeAxis).setUpperMargin(chartOptions.getAxisUpperMargin(axisKey));
		((NumberAxisPlus) rangeAxis).setLowerMargin(chartOptions.getAxisLowerMargin(axisKey));
		NumberFormat numberFormat = chartOptions.getAxisTickNumberFormat(axisKey);
		if (numberFormat != null)
			((NumberAxisPlus) rangeAxis).setNumberFormatOverride(numberFormat);
		((NumberAxisPlus) rangeAxis).setAutoRangeIncludesZero(false);
		((NumberAxisPlus) rangeAxis).setLabelFont(axisTitleFont);
		((NumberAxisPlus) rangeAxis).setTickLabelFont(tickLabelFont);
		((NumberAxisPlus) rangeAxis).setMinLabelSpace(leftAxisLabelSpace);
		((NumberAxisPlus) rangeAxis).setMinTickLabelSpace(leftAxisTickLabelSpace);
		((NumberAxisPlus) rangeAxis).setScaleUnit(chartOptions.getAxisScaleUnit(axisKey));

		Range minimumRange = getMinimumRange(timeSeriesArrays);
		((NumberAxisPlus) rangeAxis).setAutoRangeStickyZero(minimumRange == null ? false : minimumRange.getLowerBound() == 0 || minimumRange.getUpperBound() == 0);
		if (subplotsMinimumRange != null) {
			((NumberAxisPlus) rangeAxis).setMinimumRange(subplotsMinimumRange);
		} else if ( minimumRange==null && timeSeriesArrays.getMaxReliableOrDoubtful() == timeSeriesArrays.getMinReliableOrDoubtful()) {
			((NumberAxisPlus) rangeAxis).setMinimumRange(new Range(timeSeriesArrays.getMinReliableOrDoubtful() - 1, timeSeriesArrays.getMaxReliableOrDoubtful() + 1));
		} else {
			((NumberAxisPlus) rangeAxis).setMinimumRange(minimumRange);
		}
		// Set axis caption
		if (axisTitleFont.getSize() <= 1.1) {
			((NumberAxisPlus) rangeAxis).setLabel("");
		} else {
			String caption = chartOptions.getAxisCaption(axisKey);
			if (caption == null)
				caption = axisKey.toString();
			boolean hasDatum = false;
			if (axisKey instanceof Parameter) {
				Parameter parameter = (Parameter) axisKey; 					
				if (parameter.getGroup() != ParameterGroup.NONE) {
					ParameterGroup parameterGroup = parameter.getGroup();
					hasDatum = parameterGroup.hasDatum();
				}
			}
			if (localDatumn != null && hasDatum)
				caption += "  " + localDatumn;
			((NumberAxisPlus) rangeAxis).setLabel(caption);
		}
		boolean autoRange = chartOptions.isVerticalAxisAutoRange(axisKey);
		((NumberAxisPlus) rangeAxis).setAutoRange(autoRange);
		return ((NumberAxisPlus) rangeAxis);
	}


	private Range getMinimumRange(TimeSeriesArrays timeSeriesArrays) {
		// The model's overall minimum and maximum are the starting bounds.
		TimeSeriesCategoryModel model = (TimeSeriesCategoryModel) chartOptions.getSeriesObject(timeSeriesArrays.get(0));
		double seriesMin = model.getSeriesMin();
		double seriesMax = model.getSeriesMax();

		double max = Double.MIN_VALUE;
		for (int i = 0, n = timeSeriesArrays.size(); i < n; i++) {
			TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(i);
			Boolean overrulingGlobalDatum = chartOptions.getOverrulingGlobalDatum(timeSeriesArray);
			// The datum is added only when the series does not force a local datum and the
			// chart-wide setting asks for the global datum; it is taken at the environment's
			// system time.
			boolean datumLocal = !(overrulingGlobalDatum != null && overrulingGlobalDatum) && this.datumLocal;
			float datum = getDatum(timeSeriesArray, datumLocal, environment.getSystemTime());
			// A series minimum that, with its datum, lies below the current minimum lowers it; a
			// NaN minimum fails the comparison and is ignored.
			double min = (chartOptions.getSeriesMin(timeSeriesArray)) + datum ;
			if (min < seriesMin)	
				seriesMin = min;
			double seriesMaxWithDatum = (chartOptions.getSeriesMax(timeSeriesArray)) + datum;
			if (!Double.isNaN(seriesMaxWithDatum) && seriesMaxWithDatum > max)
				max = seriesMaxWithDatum;
		}
		// When some series gave a maximum, it replaces the model maximum even if it is lower. For
		// example, a model range of 0..10 with a series min of -2, a max of 8 and a datum of 1
		// gives -1..9.
		if (max != Double.MIN_VALUE) {		
			seriesMax = max;
		}
		return new Range(seriesMin, seriesMax);
	}

	private void mouseReleasedListener(MouseEvent event) {
		// A popup trigger is consumed, so other listeners skip it. Only left-button releases reach
		// the chart, and a double click without Ctrl calls the double-click handler before the
		// normal click handler.
		if (event.isConsumed())
			return;
		if (event.isPopupTrigger())
			event.consume();
		if (!SwingUtilities.isLeftMouseButton(event))
			return;			
        if (event.getClickCount() == 2 && !event.isControlDown())
            chart.handleDoubleClick(event.getX(), event.getY(), chartPanel.getChartRenderingInfo());
        chart.handleClick(event.getX(), event.getY(), chartPanel.getChartRenderingInfo(),event.isControlDown());
	}

	private void initialize(TimeSeriesArrays timeSeriesArrays) {
		// Same as `init`, but the new arrays are also passed to the chart panel's
		// `cleanUpProperties` before the plot keys and colours are reset and the chart is rebuilt.
		if (timeSeriesArrays == null)
			throw new IllegalArgumentException("timeSeriesArrays == nul");
		if (timeSeriesArrays.containsCoverages() || timeSeriesArrays.containsRatingCurve())
			throw new IllegalArgumentException("timeSeriesArrays must contain only SCALAR time series arrays !");
		this.timeSeriesArrays = timeSeriesArrays;
		chartPanel.cleanUpProperties(timeSeriesArrays);		
		plotKeys = getPlotKeys();
		colors = new HashMap<FewsTimeSeriesHeader, Color>(timeSeriesArrays.size());
		rebuild();
	}

	private String getDatumName(TimeSeriesArray timeSeriesArray) {
		// Returns null when the series has no override, so that no datum suffix is added to the
		// axis caption; otherwise it returns the local or global datum name.
		String localDatumName = null;
		Boolean overrulingGlobalDatum = chartOptions.getOverrulingGlobalDatum(timeSeriesArray);
		boolean localDatum;
		if (overrulingGlobalDatum != null) {
			localDatum = !overrulingGlobalDatum;
			if (localDatum) {
				localDatumName = this.localDatumName;
			} else {
				localDatumName = globalDatumName;
			}
		}
		else {
			localDatum = this.datumLocal;
		}
		return localDatumName;			
	}
	
}
