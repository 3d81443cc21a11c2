/*
 * Renders a configured grid plot over a time range, either as a GIF or AVI animation or as a
 * single image. The constructor does all setup: it builds an offscreen map from the castor
 * configuration, reads the scalar, direction, u and v grid series, sets class breaks, and stores
 * the frame times. It must therefore finish before any output method runs. Each output method then
 * reuses the shared map bean, coverage layer and label layer. For each time it loads that time's
 * grid into the coverage, replaces the date label and paints the map into one reused image.
 * dispose releases the map bean once output is done.
 */
package nl.ixvodex.fews.gui.plugin.grid;

import com.bbn.openmap.LatLonPoint;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;

import nl.ixvodex.fews.castor.AviComplexType;
import nl.ixvodex.fews.castor.ClassBreaksComplexType;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.region.IconDescriptor;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.shapes.DataStoreMapLayerResources;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.GridTimeSeriesReadUtils;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.util.CastorUtils;
import nl.ixvodex.lib.avimoviemaker.AnimationWriter;
import nl.ixvodex.lib.avimoviemaker.AviWriterGeneral;
import nl.ixvodex.lib.avimoviemaker.AviWriterWindows;
import nl.ixvodex.lib.avimoviemaker.ImageFileWriter;
import nl.ixvodex.libx.openmap.BufferedMapBeanx;
import nl.ixvodex.libx.openmap.ClassBreaks;
import nl.ixvodex.libx.openmap.ContourLayer;
import nl.ixvodex.libx.openmap.CoverageLayer;
import nl.ixvodex.libx.openmap.LocationLabelLayer;
import nl.ixvodex.util.ArrowBitmapMaskFactory;
import nl.ixvodex.util.ColorUtils;
import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

import org.exolab.castor.xml.ValidationException;

/**
 * A builder of animated GIFs or AVI files from GridPlots defined by castor XML-documents. The animated GIF/AVI is
 * composed of MapBeans, which are rendered offscreen and added as a single frame to the animation-output.
 */
public class XmlGridPlotAviBuilder implements Disposable {
	private BufferedMapBeanx mapBean = new BufferedMapBeanx();
	/**
	 * Taken from the castor movie frame duration and passed unchanged to every writer as the
	 * per-frame delay.
	 */
	private int frameDurationMillis;
	private TimeSeriesArray timeSeriesGridArray = null;
	private TimeSeriesArray directionGridArray = null;
	private TimeSeriesArray uGridArray = null;
	private TimeSeriesArray vGridArray = null;
	private CoverageLayer coverageLayer = null;
	/**
	 * One frame per element, taken from the scalar grid's times when it exists, otherwise from the
	 * u grid's times.
	 */
	private long[] times;
	private DateFormat dateFormat;
	private LocationLabelLayer labelLayer;

	public void dispose() {
		mapBean.dispose();
	}


	public XmlGridPlotAviBuilder(SystemActivityDescriptor systemActivityDescriptor, TaskRunDescriptor taskRunDescriptor, long time0, AviComplexType castor, DataStore dataStore, DateFormat dataFormat,
								 ConfigFile configFile, DataStoreMapLayerResources mapLayerResources, ConfigFileSelection<IconDescriptor> iconFiles)
			throws ValidationException, DataStoreException {
		// Ensure labels are visible: later on the date labels are shown on the map
		castor.getGeoMap().setLabelsVisible(true);
		mapBean.stopBackgroundThreads();
		// The layers looked up next come from this initialisation; the rendering methods call both
		// layers without null checks, so the geo map config must produce a label layer and a
		// coverage layer.
		CastorUtils.initMapBeanFromCastor(mapBean, castor.getGeoMap(), true, configFile, mapLayerResources, iconFiles, true);
		labelLayer = (LocationLabelLayer)mapBean.getLayer(LocationLabelLayer.class);
		coverageLayer = (CoverageLayer)mapBean.getLayer(CoverageLayer.class);
		if (castor.getContourLinesColor()!=null) {
			// The contour layer draws from the same coverage layer, so it follows whatever grid
			// and time setCoverage selects for each frame.
			ContourLayer contourLayer = new ContourLayer(
					(CoverageLayer)mapBean.getLayer(CoverageLayer.class));
			contourLayer.setColor(CastorUtils.createColorFromCastor(castor.getContourLinesColor()));
			// Inserted at position 0 of the map bean's layer list, ahead of the layers added
			// during initialisation.
			mapBean.add(contourLayer, 0);
		}
		ClassBreaksComplexType classBreaksComplexType = castor.getClassBreaks();
        RegionConfig regionConfig = taskRunDescriptor.getRegionConfig();
        // The size must be set before zoomToDefaultExtent so the extent is fitted to the output
        // width and height.
        mapBean.setSize(castor.getWidth(), castor.getHeight());
		mapBean.setVisible(true);
		mapBean.zoomToDefaultExtent();
		dateFormat = dataFormat;

        mapBean.setSize(castor.getWidth(), castor.getHeight());
		mapBean.setLocation(0,0);


        // The returned array is positional: index 0 scalar, 1 direction, 2 u, 3 v, matching the
        // read call below.
        TimeSeriesSets[] array = CastorUtils.createGridPlotTimeSeriesSets(castor, regionConfig, taskRunDescriptor.getWorkflowDescriptor().getTimeStepTimeZone());
        TimeSeriesSets timeSeriesSets = array[0];
        TimeSeriesSets directionTimeSeriesSets = array[1];
        TimeSeriesSets uTimeSeriesSets = array[2];
        TimeSeriesSets vTimeSeriesSets = array[3];


        TimeSeriesView timeSeriesView = dataStore.createTimeSeriesView(systemActivityDescriptor, time0);
		// Values come out in display units and irregular time step periods are extended, which
		// affects both the class-break range and the frame times.
		timeSeriesView.setDisplayUnitsUsed(true);
		timeSeriesView.setExtendIrregularTimeStepPeriod(true);

		// Read the grid time series
        TimeSeriesArray[] timeSeriesArrays = GridTimeSeriesReadUtils.read(timeSeriesView, timeSeriesSets, directionTimeSeriesSets, uTimeSeriesSets, vTimeSeriesSets);
		// The read results follow the same scalar, direction, u, v order as the selections passed
		// in.
		timeSeriesGridArray = timeSeriesArrays[0];
        directionGridArray = timeSeriesArrays[1];
        uGridArray = timeSeriesArrays[2];
        vGridArray = timeSeriesArrays[3];

        // Use the configured class breaks, otherwise derive them from the value range of the grid data
		if (classBreaksComplexType != null) {
			ClassBreaks classBreaks = CastorUtils.createClassBreaksFromCastor(classBreaksComplexType);
            coverageLayer.setClassBreaks(classBreaks);
            // When the configured breaks carry symbol sizes, they also define the arrow masks used
            // for vector cells.
            int[] symbolSizes = classBreaks.getSymbolSizes();
            if (symbolSizes != null)
                coverageLayer.setArrowBitmapMaskFactory(ArrowBitmapMaskFactory.createWindArrowBitmapMaskFactory(symbolSizes));
		}
		else {
            float minValue;
            float maxValue;
            // Without configured breaks, the range comes from reliable or doubtful values only.
            if (timeSeriesGridArray != null) {
                minValue = timeSeriesGridArray.getMinReliableOrDoubtful();
                maxValue = timeSeriesGridArray.getMaxReliableOrDoubtful();
            } else {
                // In the vector case the u and v minima are combined by MathUtils.modules, and
                // likewise the maxima. The range is therefore built from the component extremes,
                // not from the value of any single cell.
                minValue = (float)MathUtils.modules(uGridArray.getMinReliableOrDoubtful(), vGridArray.getMinReliableOrDoubtful());
                maxValue = (float)MathUtils.modules(uGridArray.getMaxReliableOrDoubtful(), vGridArray.getMaxReliableOrDoubtful());
            }
            // Builds 30 classes running from blue at minValue to red at maxValue, with the
            // transparent colour passed as the last argument.
            coverageLayer.setClassBreaks(new ClassBreaks(30, minValue, maxValue, Color.BLUE, Color.RED, 30, 70, ColorUtils.TRANSPARENT_COLOR));
		}

		// Obtain the list of times/frames
        times = timeSeriesGridArray!=null ? timeSeriesGridArray.toTimesArray() : uGridArray.toTimesArray();
		frameDurationMillis = castor.getMovieFrameDurationMillis();
	}

	/**
	 * Writes one GIF frame per entry in times; the GIF loops continuously and does not capture the
	 * mouse.
	 */
	public void createAnimatedGif(File file) throws IOException  {
		int w = mapBean.getWidth();
		int h = mapBean.getHeight();
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics graphics = image.createGraphics();
		try {
			int imageType = BufferedImage.TYPE_INT_RGB;
			long frameDelayMS = frameDurationMillis;
			int transparentColorIndex = 0;
			boolean loopContinuously = true;
			boolean captureMouse = false;
			AnimationWriter aviWriter = new ImageFileWriter(file, ImageFileWriter.ImageWriterSuffix.GIF, imageType, frameDelayMS, transparentColorIndex, loopContinuously, captureMouse, w, h);
			// All layers are loaded once before the loop; per frame only the coverage and the
			// label change.
			mapBean.loadAndWait();
			try {
				// The date label is anchored 100 pixels in from the right edge and 10 up from the
				// bottom. It is converted once, because the projection stays fixed during the
				// loop.
				LatLonPoint latLonPoint = mapBean.getProjection().inverse(w - 100, h - 10);
				for (int i = 0; i < times.length; i++) {
					long time = times[i];
					coverageLayer.setCoverage(timeSeriesGridArray, directionGridArray, uGridArray, vGridArray, time);
					// Clearing first keeps exactly one date label on each frame.
					labelLayer.clear();
					labelLayer.addLabel(dateFormat.format(new Date(time)), latLonPoint.getLatitude(),
							latLonPoint.getLongitude(), 0, 0);
					mapBean.setRequestPaint(true);
					// Each frame is painted over the same image and handed to the writer before
					// the next paint overwrites it.
					mapBean.paintChildren(graphics);
					aviWriter.addFrame(image);
				}
			} finally {
				// Closing in finally finishes the output file even when a frame fails part way.
				aviWriter.close();
			}
		} finally {
			graphics.dispose();
		}
		image.flush();
	}

	/**
	 * Runs the same per-frame loop as createAnimatedGif, but writes an AVI with a writer chosen by
	 * operating system.
	 */
	public void createAvi(File file) throws IOException {
		int w = mapBean.getWidth();
		int h = mapBean.getHeight();
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics graphics = image.createGraphics();
		try {
			AnimationWriter aviWriter;
			if (SystemUtils.IS_MS_WINDOWS)
				aviWriter = new AviWriterWindows(file, frameDurationMillis, w, h);
			else
				aviWriter = new AviWriterGeneral(file, frameDurationMillis, w, h);
			mapBean.loadAndWait();
			try {
				LatLonPoint latLonPoint = mapBean.getProjection().inverse(w - 100, h - 10);
				for (int i = 0; i < times.length; i++) {
					long time = times[i];
					coverageLayer.setCoverage(timeSeriesGridArray, directionGridArray, uGridArray, vGridArray, time);
					labelLayer.clear();
					labelLayer.addLabel(dateFormat.format(new Date(time)), latLonPoint.getLatitude(),
							latLonPoint.getLongitude(), 0, 0);
					mapBean.setRequestPaint(true);
					mapBean.paintChildren(graphics);
					aviWriter.addFrame(image);
				}
			}
			finally {
				aviWriter.close();
			}
		}
		finally {
			graphics.dispose();
		}
		image.flush();
	}


    /**
     * Renders one frame for the given time into a new image, which the caller owns and which is
     * not flushed here. Unlike the animation methods, it sets the coverage and label before
     * loadAndWait.
     */
    public BufferedImage createSnapshot(long time) throws IOException  {
        int w = mapBean.getWidth();
        int h = mapBean.getHeight();
        BufferedImage res = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics graphics = res.createGraphics();
        // Long.MIN_VALUE asks for the first frame time: with times {t0, t1} it becomes t0. With no
        // times it stays Long.MIN_VALUE and is used as is.
        if (time==Long.MIN_VALUE && times.length>0) time = times[0]; // Use the first time of the time series in the coverage
        try {
            coverageLayer.setCoverage(timeSeriesGridArray, directionGridArray, uGridArray, vGridArray, time);
            LatLonPoint latLonPoint = mapBean.getProjection().inverse(w - 100, h - 10);
            labelLayer.clear();
            labelLayer.addLabel(dateFormat.format(new Date(time)), latLonPoint.getLatitude(), latLonPoint.getLongitude(), 0, 0);
            mapBean.loadAndWait();
            mapBean.setRequestPaint(true);
            mapBean.paintChildren(graphics);
        } finally {
            graphics.dispose();
        }
        return res;
    }


}
