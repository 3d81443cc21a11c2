/*
 * Builds an in-memory schematic status display configuration from a report configuration, then
 * renders its panel to a PNG or SVG snapshot, an AVI movie or an animated GIF.
 * createScadaDisplayComplexType takes one of two routes. With an inline panel, it uses the
 * report's own variables, transformation and converted date and number formats. With a panel id,
 * it copies all of these from the referenced display configuration. Each render method builds a
 * time-zero provider, a display, variable storage and a panel that share those objects. It then
 * updates the panel for a slider time, exports, and in a finally block disposes the panel and
 * display and cleans up transformation data. The animation methods get frame times from the
 * toolbar's time step and relative period. For each frame they move time zero, mark
 * transformations dirty, update the panel and transcode a clone of its SVG document into a frame
 * writer.
 */
package nl.ixvodex.fews.system.plugin.report;

import java.awt.Component;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.TimeZone;

import nl.ixvodex.fews.castor.ReportDateFormatComplexType;
import nl.ixvodex.fews.castor.ReportValueComplexType;
import nl.ixvodex.fews.castor.ScadaDateFormatComplexType;
import nl.ixvodex.fews.castor.ScadaDisplayComplexType;
import nl.ixvodex.fews.castor.ScadaDisplayComplexTypeChoice;
import nl.ixvodex.fews.castor.ScadaDisplayComplexTypeChoiceItem;
import nl.ixvodex.fews.castor.ScadaNumberFormatComplexType;
import nl.ixvodex.fews.castor.ScadaPanelComplexType;
import nl.ixvodex.fews.castor.ScadaTimeNavigatorToolbarSettingsComplexType;
import nl.ixvodex.fews.castor.ScadaTimeNavigatorToolbarSettingsComplexTypeChoice;
import nl.ixvodex.fews.castor.SchematicStatusDisplayPanelAnimationComplexType;
import nl.ixvodex.fews.castor.SchematicStatusDisplayPanelReportComplexType;
import nl.ixvodex.fews.castor.TimeStepComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.gui.plugin.scada.ScadaDisplay;
import nl.ixvodex.fews.gui.plugin.scada.ScadaExportUtils;
import nl.ixvodex.fews.gui.plugin.scada.ScadaPanel;
import nl.ixvodex.fews.gui.plugin.scada.ScadaTemplateSettingsProvider;
import nl.ixvodex.fews.gui.plugin.scada.ScadaVariableStorage;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.Config;
import nl.ixvodex.fews.system.data.config.DataStoreCastorUtils;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptorProvider;
import nl.ixvodex.fews.util.FewsUtils;
import nl.ixvodex.lib.avimoviemaker.AviWriterGeneral;
import nl.ixvodex.lib.avimoviemaker.ImageFileWriter;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TimeZeroProvider;
import nl.ixvodex.util.TimeZoneUtils;

import org.apache.batik.anim.dom.SVG12OMDocument;
import org.apache.batik.transcoder.SVGAbstractTranscoder;
import org.apache.batik.transcoder.TranscoderException;
import org.apache.batik.transcoder.TranscoderInput;
import org.apache.batik.transcoder.TranscoderOutput;
import org.apache.batik.transcoder.image.JPEGTranscoder;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.svg.SVGDocument;

/**
 * Holds only static helpers; the private constructor keeps the class from being instantiated.
 */
public final class SchematicStatusDisplayReportUtils {
  /**
   * Used for the missing-variable warning and for debug messages about the frames written to movie
   * files.
   */
  private static final Logger log = LogManager.getLogger();

  private SchematicStatusDisplayReportUtils() {
  }

  /**
   * Builds a new date format for each report date format, at the same index, copying the id, the
   * pattern (as the date-time pattern) and the time zone. An empty array gives an empty result. A
   * null array, or a null element, fails with a NullPointerException when it is read.
   */
  public static ScadaDateFormatComplexType[] convertDateFormatsForSSD(ReportDateFormatComplexType[] reportDateFormatsComplexTypes) {
    int length = reportDateFormatsComplexTypes.length;
    ScadaDateFormatComplexType[] ssdDateFormatsComplexTypes = new ScadaDateFormatComplexType[length];
    for (int i = 0; i < length; i++) {
      ScadaDateFormatComplexType scadaDateFormatComplexType = new ScadaDateFormatComplexType();
      ssdDateFormatsComplexTypes[i] = scadaDateFormatComplexType;
      ReportDateFormatComplexType reportDateFormatComplexType = reportDateFormatsComplexTypes[i];
      scadaDateFormatComplexType.setId(reportDateFormatComplexType.getId());
      scadaDateFormatComplexType.setDateTimePattern(reportDateFormatComplexType.getPattern());
      scadaDateFormatComplexType.setTimeZone(reportDateFormatComplexType.getTimeZone());
    }
    return ssdDateFormatsComplexTypes;
  }

  /**
   * Builds one number format per report value format at the same index. The id is copied, and the
   * element's content becomes the pattern, so a report value whose content is, say, "0.00" yields
   * a format with that pattern. An empty input gives an empty array.
   */
  public static ScadaNumberFormatComplexType[] convertNumberFormatsForSSD(ReportValueComplexType[] reportNumberFormats) {
    int length = reportNumberFormats.length;
    ScadaNumberFormatComplexType[] ssdNumberFormats = new ScadaNumberFormatComplexType[length];
    for (int i = 0; i < length; i++) {
      ScadaNumberFormatComplexType scadaNumberFormatComplexType = new ScadaNumberFormatComplexType();
      ssdNumberFormats[i] = scadaNumberFormatComplexType;
      ReportValueComplexType reportNumberFormatComplexType = reportNumberFormats[i];
      scadaNumberFormatComplexType.setId(reportNumberFormatComplexType.getId());
      scadaNumberFormatComplexType.setPattern(reportNumberFormatComplexType.getContent());
    }
    return ssdNumberFormats;
  }

  /**
   * Wraps the report's panel in a display definition that the render methods below accept.
   * displayName is used here only in the missing-variable warning, not as the display's name.
   * Every display built here gets a time navigator toolbar object, but only animation reports fill
   * it in.
   */
  static ScadaDisplayComplexType createScadaDisplayComplexType(String displayName,
                                                               SchematicStatusDisplayPanelReportComplexType report,
                                                               ReportDateFormatComplexType[] dateFormats,
                                                               ReportValueComplexType[] numberFormats,
                                                               Config config) throws Exception {
    ScadaDisplayComplexType scadaDisplayComplexType = new ScadaDisplayComplexType();
    // This fixed name is never null, so createScadaTemplateSettingsProvider never uses its
    // fallback name for displays built by this method.
    scadaDisplayComplexType.setDisplayName("Schematic Status Display Report created by Example Labs");

    ScadaTimeNavigatorToolbarSettingsComplexType scadaTimeNavigatorToolbarSettingsComplexType = new ScadaTimeNavigatorToolbarSettingsComplexType();

    // Only animation reports set the relative period, the time step and the frame duration.
    // createAnimationTimes throws when the relative period is missing, so a non-animation report
    // cannot be rendered as AVI or GIF.
    if (report instanceof SchematicStatusDisplayPanelAnimationComplexType) {
      SchematicStatusDisplayPanelAnimationComplexType animationReport = (SchematicStatusDisplayPanelAnimationComplexType) report;

      ScadaTimeNavigatorToolbarSettingsComplexTypeChoice scadaTimeNavigatorToolbarSettingsComplexTypeChoice = new ScadaTimeNavigatorToolbarSettingsComplexTypeChoice();
      scadaTimeNavigatorToolbarSettingsComplexTypeChoice.setTimeNavigatorRelativePeriod(animationReport.getRelativePeriod());

      scadaTimeNavigatorToolbarSettingsComplexType.setScadaTimeNavigatorToolbarSettingsComplexTypeChoice(scadaTimeNavigatorToolbarSettingsComplexTypeChoice);
      scadaTimeNavigatorToolbarSettingsComplexType.setTimeNavigatorTimeStep(animationReport.getTimeStep());
      scadaTimeNavigatorToolbarSettingsComplexType.setMovieFrameDurationMillis(animationReport.getMovieFrameDurationMillis());
    }
    // Set even when empty, so getShowTimeNavigatorToolbar returns a non-null object for every
    // display built here; the movie methods read the frame duration from it.
    scadaDisplayComplexType.setShowTimeNavigatorToolbar(scadaTimeNavigatorToolbarSettingsComplexType);

    // The report names either an inline panel or a panel id; a null inline panel selects the id
    // lookup.
    ScadaPanelComplexType panel = report.getSchematicStatusDisplayPanelReportComplexTypeChoice().getScadaPanel();
    if (panel == null) {
      // In this branch the report's own variables, transformation and format arrays are not used;
      // all of them come from the referenced display configuration, so the dateFormats and
      // numberFormats arguments are ignored.
      FewsUtils.ScadaConfig scadaConfig = FewsUtils.getScadaConfig(config, report.getSchematicStatusDisplayPanelReportComplexTypeChoice().getScadaPanelId());
      ScadaDisplayComplexTypeChoice scadaDisplayComplexTypeChoice = createScadaDisplayComplexTypeChoice(scadaConfig.getPanelConfig());
      scadaDisplayComplexType.setScadaDisplayComplexTypeChoice(new ScadaDisplayComplexTypeChoice[]{scadaDisplayComplexTypeChoice});
      scadaDisplayComplexType.setDateFormat(scadaConfig.getDisplayConfig().getDateFormat());
      scadaDisplayComplexType.setNumberFormat(scadaConfig.getDisplayConfig().getNumberFormat());
      scadaDisplayComplexType.setVariable(scadaConfig.getDisplayConfig().getVariable());
      scadaDisplayComplexType.setTransformation(scadaConfig.getDisplayConfig().getTransformation());
    } else {
      // A missing local variable only triggers a warning; the display is still built with the
      // empty variable array.
      if (report.getVariable().length == 0) {
        log.warn(displayName + " has no local <variable> configured !");
      }
      ScadaDisplayComplexTypeChoice scadaDisplayComplexTypeChoice = createScadaDisplayComplexTypeChoice(panel);
      scadaDisplayComplexType.setScadaDisplayComplexTypeChoice(new ScadaDisplayComplexTypeChoice[]{scadaDisplayComplexTypeChoice});
      // The report-level format arrays must be non-null here, because both converters read their
      // length.
      scadaDisplayComplexType.setDateFormat(convertDateFormatsForSSD(dateFormats));
      scadaDisplayComplexType.setNumberFormat(convertNumberFormatsForSSD(numberFormats));
      scadaDisplayComplexType.setVariable(report.getVariable());
      scadaDisplayComplexType.setTransformation(report.getTransformation());
    }
    return scadaDisplayComplexType;
  }

  /**
   * Wraps the panel in a choice item inside a choice; callers put the result in a one-element
   * array, so each display built here has exactly one panel.
   */
  private static ScadaDisplayComplexTypeChoice createScadaDisplayComplexTypeChoice(ScadaPanelComplexType panel) {
    ScadaDisplayComplexTypeChoice scadaDisplayComplexTypeChoice = new ScadaDisplayComplexTypeChoice();
    ScadaDisplayComplexTypeChoiceItem scadaDisplayComplexTypeChoiceItem = new ScadaDisplayComplexTypeChoiceItem();
    scadaDisplayComplexTypeChoice.setScadaDisplayComplexTypeChoiceItem(scadaDisplayComplexTypeChoiceItem);
    scadaDisplayComplexTypeChoiceItem.setScadaPanel(panel);
    return scadaDisplayComplexTypeChoice;
  }

  /**
   * Rejects a null display definition up front. A null display name falls back to a fixed default,
   * and the locale is always Locale.US whatever the system locale is.
   */
  private static ScadaTemplateSettingsProvider createScadaTemplateSettingsProvider(ScadaDisplayComplexType scadaDisplayComplexType, ConfigFile fileLoader) {
    if (scadaDisplayComplexType == null) {
      throw new IllegalArgumentException("scadaDisplayComplexType == null");
    }
    String displayName = scadaDisplayComplexType.getDisplayName();
    if (displayName == null) {
      displayName = "Schematic Status Display";
    }
    return new ScadaTemplateSettingsProvider(displayName, scadaDisplayComplexType, Locale.US, fileLoader);
  }

  /**
   * The same variable storage, display and time-zero provider are handed to the panel. Later
   * setTimeZero calls on the provider therefore change the system time that the panel sees without
   * rebuilding it.
   */
  private static ScadaPanel createSsdPanel(ScadaDisplayComplexType scadaDisplayComplexType, ScadaPanelComplexType scadaPanelComplexType, DataStore dataStore, RegionConfig regionConfig, ScadaVariableStorage scadaVariableStorage, DefaultTimeZeroProvider defaultTimeZeroProvider, ScadaDisplay display, ConfigFile fileLoader) throws Exception {
    ScadaTemplateSettingsProvider scadaTemplateSettingsProvider = createScadaTemplateSettingsProvider(scadaDisplayComplexType, fileLoader);
    return new ScadaPanel(scadaPanelComplexType, scadaVariableStorage, display, dataStore, regionConfig, defaultTimeZeroProvider, scadaTemplateSettingsProvider, fileLoader);
  }

  /**
   * Resolves the relative period against sliderTime into an absolute period, then asks the time
   * step for the times inside that period. The time step is built from the toolbar's
   * configuration, using the region's named time steps, in GMT. The resulting array can be empty;
   * the movie methods check for that.
   */
  private static long[] createAnimationTimes(ScadaDisplayComplexType scadaDisplayComplexType, DataStore dataStore, RegionConfig regionConfig, long sliderTime) throws Exception {
    ScadaTimeNavigatorToolbarSettingsComplexType showTimeNavigatorToolbarComplexType = scadaDisplayComplexType.getShowTimeNavigatorToolbar();
    TimeStepComplexType timeStepComplexType = showTimeNavigatorToolbarComplexType.getTimeNavigatorTimeStep();
    // Only displays built from animation reports carry a relative period, so this check is what
    // rejects movie export for any other display.
    if (showTimeNavigatorToolbarComplexType.getScadaTimeNavigatorToolbarSettingsComplexTypeChoice().getTimeNavigatorRelativePeriod() == null) {
      throw new IllegalStateException("Time navigator relative period not set.");
    }
    RelativePeriod relativePeriod = CastorUtils.createRelativePeriodFromCastor(showTimeNavigatorToolbarComplexType.getScadaTimeNavigatorToolbarSettingsComplexTypeChoice().getTimeNavigatorRelativePeriod(), "timeNavigatorRelativePeriod", nl.ixvodex.util.ConfigFile.NONE);
    return DataStoreCastorUtils.createTimeStepFromCastor(timeStepComplexType, regionConfig.getTimeSteps(), TimeZoneUtils.GMT, ConfigFile.NONE).createTimesArray(relativePeriod.getPeriod(sliderTime));
  }

  /**
   * A mutable time-zero source shared with the panel. getSystemTime returns whatever was last set,
   * so a movie loop must call setTimeZero before updating the panel for each frame.
   */
  private static class DefaultTimeZeroProvider implements TimeZeroProvider {
    private long timeZero;

    DefaultTimeZeroProvider(long timeZero) {
      this.timeZero = timeZero;
    }

    @Override
    public long getSystemTime() {
      return timeZero;
    }

    public void setTimeZero(long timeZero) {
      this.timeZero = timeZero;
    }
  }

  /**
   * A JPEG transcoder whose writeImage sends each rendered image to an AVI writer instead of a
   * TranscoderOutput. That is why callers pass a null output. close must be called to finish the
   * file.
   */
  private static class AviImageTranscoder extends JPEGTranscoder {
    private final AviWriterGeneral aviWriterGeneral;

    AviImageTranscoder(File file, long frameDuration) throws IOException {
      aviWriterGeneral = new AviWriterGeneral(file, frameDuration, null, false);
    }

    @Override
    public void writeImage(BufferedImage image, TranscoderOutput output) throws TranscoderException {
      // Both IOException and any other failure from addFrame are wrapped in TranscoderException,
      // the only checked exception writeImage may throw.
      try {
        aviWriterGeneral.addFrame(image);
      } catch (IOException e) {
        throw new TranscoderException(e);
      } catch (Exception e) {
        throw new TranscoderException(e);
      }
    }

    public void close() throws IOException {
      aviWriterGeneral.close();
    }
  }

  /**
   * A JPEG transcoder whose writeImage adds each rendered image as a frame of a GIF file, written
   * with the given canvas, frame duration and size. As with the AVI variant, the TranscoderOutput
   * argument is ignored and close must be called to finish the file.
   */
  public static class AnimatedGifImageTranscoder extends JPEGTranscoder {
    private final ImageFileWriter imageFileWriter;

    AnimatedGifImageTranscoder(File file, long frameDuration, Component canvas, int width, int height) throws IOException {
      imageFileWriter = new ImageFileWriter(
          file,
          ImageFileWriter.ImageWriterSuffix.GIF,
          canvas,
          1,
          frameDuration,
          0,
          true,
          false,
          width,
          height);
    }

    @Override
    public void writeImage(BufferedImage image, TranscoderOutput output) throws TranscoderException {
      try {
        imageFileWriter.addFrame(image);
      } catch (IOException e) {
        throw new TranscoderException(e);
      } catch (Exception e) {
        throw new TranscoderException(e);
      }
    }

    public void close() throws IOException {
      imageFileWriter.close();
    }
  }

  /**
   * Renders a single frame at sliderTime to a PNG of width by height pixels. The time-zero
   * provider stays fixed at sliderTime, because nothing changes it afterwards.
   */
  public static void createSnapshotPng(ScadaDisplayComplexType scadaDisplayComplexType,
                                       ScadaPanelComplexType scadaPanelComplexType,
                                       DataStore dataStore,
                                       RegionConfig regionConfig,
                                       SystemActivityDescriptorProvider descriptorProvider,
                                       long sliderTime,
                                       TimeZone displayTimeZone,
                                       File destinationFile,
                                       int width,
                                       int height,
                                       ConfigFile fileLoader) throws Exception {
    // All argument checks run before any panel, display or storage is created, so a rejected call
    // leaves nothing to release. The message says outputFile for the destinationFile argument.
    if (destinationFile == null) {
      throw new IllegalArgumentException("outputFile == null");
    }
    if (width <= 0) {
      throw new IllegalArgumentException("width <= 0");
    }
    if (height <= 0) {
      throw new IllegalArgumentException("height <= 0");
    }
    DefaultTimeZeroProvider defaultTimeZeroProvider = new DefaultTimeZeroProvider(sliderTime);
    ScadaDisplay display = new ScadaDisplay();
    display.setTimeZone(displayTimeZone);
    ScadaVariableStorage scadaVariableStorage = new ScadaVariableStorage(scadaDisplayComplexType, dataStore, regionConfig, descriptorProvider, null, fileLoader);
    ScadaPanel scadaPanel = createSsdPanel(scadaDisplayComplexType, scadaPanelComplexType, dataStore, regionConfig, scadaVariableStorage, defaultTimeZeroProvider, display, fileLoader);

    // Panel, display and transformation data are released even when the update or export throws.
    try {
      // A deep clone of the panel's document is set on the canvas before the update. When the
      // clone is Batik's SVG 1.2 document type, it is explicitly flagged as SVG 1.2.
      SVGDocument documentClone = (SVGDocument) scadaPanel.getSvgDocument().cloneNode(true);
      if (documentClone instanceof SVG12OMDocument) {
        ((SVG12OMDocument) documentClone).setIsSVG12(true);
      }
      scadaPanel.getSvgCanvas().setSVGDocument(documentClone);
      // Every render path marks transformations dirty right before updateForSliderTime, in that
      // order.
      scadaVariableStorage.markTransformationsDirty();
      scadaPanel.updateForSliderTime(sliderTime);

      ScadaExportUtils.exportToPngFile(scadaPanel, destinationFile, width, height);
    } finally {
      scadaPanel.dispose();
      display.dispose();
      scadaVariableStorage.cleanupTransformationData();
    }
  }

  /**
   * Same setup as the PNG snapshot, but it writes SVG. width and height are validated here but not
   * passed to the SVG export.
   */
  public static void createSnapshotSvg(ScadaDisplayComplexType scadaDisplayComplexType,
                                       ScadaPanelComplexType scadaPanelComplexType,
                                       DataStore dataStore,
                                       RegionConfig regionConfig,
                                       SystemActivityDescriptorProvider descriptorProvider,
                                       long sliderTime,
                                       TimeZone displayTimeZone,
                                       File destinationFile,
                                       int width,
                                       int height,
                                       ConfigFile fileLoader) throws Exception {
    if (destinationFile == null) {
      throw new IllegalArgumentException("outputFile == null");
    }
    if (width <= 0) {
      throw new IllegalArgumentException("width <= 0");
    }
    if (height <= 0) {
      throw new IllegalArgumentException("height <= 0");
    }
    DefaultTimeZeroProvider defaultTimeZeroProvider = new DefaultTimeZeroProvider(sliderTime);
    ScadaDisplay display = new ScadaDisplay();
    display.setTimeZone(displayTimeZone);
    ScadaVariableStorage scadaVariableStorage = new ScadaVariableStorage(scadaDisplayComplexType, dataStore, regionConfig, descriptorProvider, null, fileLoader);
    ScadaPanel scadaPanel = createSsdPanel(scadaDisplayComplexType, scadaPanelComplexType, dataStore, regionConfig, scadaVariableStorage, defaultTimeZeroProvider, display, fileLoader);

    SVGDocument documentClone = (SVGDocument) scadaPanel.getSvgDocument().cloneNode(true);
    if (documentClone instanceof SVG12OMDocument) {
      ((SVG12OMDocument) documentClone).setIsSVG12(true);
    }
    scadaPanel.getSvgCanvas().setSVGDocument(documentClone);
    scadaVariableStorage.markTransformationsDirty();
    scadaPanel.updateForSliderTime(sliderTime);

    try {
      ScadaExportUtils.exportToSvgFile(scadaPanel, destinationFile);
    } finally {
      scadaPanel.dispose();
      display.dispose();
      scadaVariableStorage.cleanupTransformationData();
    }
  }

  /**
   * Writes one AVI frame for each animation time, each frame lasting the toolbar's movie frame
   * duration. The times come from the display's relative period resolved around sliderTime, so
   * sliderTime itself is not necessarily a frame.
   */
  public static void createAvi(ScadaDisplayComplexType scadaDisplayComplexType,
                               ScadaPanelComplexType scadaPanelComplexType,
                               DataStore dataStore,
                               RegionConfig regionConfig,
                               SystemActivityDescriptorProvider descriptorProvider,
                               long sliderTime,
                               TimeZone displayTimeZone,
                               File destinationFile,
                               int width,
                               int height,
                               ConfigFile fileLoader) throws Exception {
    if (destinationFile == null) {
      throw new IllegalArgumentException("outputFile == null");
    }
    if (width <= 0) {
      throw new IllegalArgumentException("width <= 0");
    }
    if (height <= 0) {
      throw new IllegalArgumentException("height <= 0");
    }
    long[] times = createAnimationTimes(scadaDisplayComplexType, dataStore, regionConfig, sliderTime);
    // With no times, the method returns before any panel, display or writer exists; this method
    // does not create or write the destination file.
    if (times.length == 0) {
      if (log.isDebugEnabled()) {
        log.debug("no times available to write to " + destinationFile);
      }
      return;
    }
    // The provider starts at the first frame time; the loop then sets it again for every frame,
    // including the first.
    DefaultTimeZeroProvider defaultTimeZeroProvider = new DefaultTimeZeroProvider(times[0]);
    ScadaDisplay display = new ScadaDisplay();
    display.setTimeZone(displayTimeZone);
    ScadaVariableStorage scadaVariableStorage = new ScadaVariableStorage(scadaDisplayComplexType, dataStore, regionConfig, descriptorProvider, null, fileLoader);
    ScadaPanel scadaPanel = createSsdPanel(scadaDisplayComplexType, scadaPanelComplexType, dataStore, regionConfig, scadaVariableStorage, defaultTimeZeroProvider, display, fileLoader);
    // Starts as null so the finally block closes the writer only if its constructor succeeded.
    AviImageTranscoder transcoder = null;
    try {
      long frameDuration = scadaDisplayComplexType.getShowTimeNavigatorToolbar().getMovieFrameDurationMillis();
      transcoder = new AviImageTranscoder(destinationFile, frameDuration);
      // Batik's width and height hints fix the raster size of each rendered frame; the transcoder
      // expects them as Float values, hence the casts.
      transcoder.addTranscodingHint(SVGAbstractTranscoder.KEY_WIDTH, (float) width);
      transcoder.addTranscodingHint(SVGAbstractTranscoder.KEY_HEIGHT, (float) height);
      // Fetched once before the loop. Each frame clones it after that frame's update, so every
      // transcoded copy reflects the panel's state at that frame time.
      SVGDocument svgDocument = scadaPanel.getSvgDocument();
      if (log.isDebugEnabled()) {
        log.debug("Adding " + times.length + " images from " + DateUtils.toString(times[0]) +
            " to " + DateUtils.toString(times[times.length - 1]) + " to file " + destinationFile);
      }
      // Each frame runs the same sequence: move time zero, mark transformations dirty, update the
      // panel, clone and transcode. For example, three times give three frames written in array
      // order.
      for (int i = 0, timesLength = times.length; i < timesLength; i++) {
        long timeZero = times[i];
        defaultTimeZeroProvider.setTimeZero(timeZero);
        scadaVariableStorage.markTransformationsDirty();
        scadaPanel.updateForSliderTime(timeZero);

        SVGDocument documentClone = (SVGDocument) svgDocument.cloneNode(true);
        // The null output is accepted because the overridden writeImage never uses it.
        transcoder.transcode(
            new TranscoderInput(documentClone),
            null // destination is defined in the transcoder itself
        );
        if (log.isDebugEnabled()) {
          log.debug("Adding image " + i + " at " + DateUtils.toString(timeZero) + " to " + destinationFile);
        }
      }
    } finally {
      // Cleanup order: dispose the panel, close the writer to finish the movie file, then dispose
      // the display and clean up transformation data. A failure in close skips the last two steps.
      scadaPanel.dispose();
      if (transcoder != null) {
        transcoder.close();
      }
      display.dispose();
      scadaVariableStorage.cleanupTransformationData();
    }
  }

  /**
   * Same frame sequence as createAvi, but the frames go to an animated GIF. The writer also
   * receives the panel as its canvas component, together with the requested width and height.
   */
  public static void createAnimatedGif(ScadaDisplayComplexType scadaDisplayComplexType,
                                       ScadaPanelComplexType scadaPanelComplexType,
                                       DataStore dataStore,
                                       RegionConfig regionConfig,
                                       SystemActivityDescriptorProvider descriptorProvider,
                                       long sliderTime,
                                       TimeZone displayTimeZone,
                                       File destinationFile,
                                       int width,
                                       int height,
                                       ConfigFile fileLoader) throws Exception {
    if (destinationFile == null) {
      throw new IllegalArgumentException("outputFile == null");
    }
    if (width <= 0) {
      throw new IllegalArgumentException("width <= 0");
    }
    if (height <= 0) {
      throw new IllegalArgumentException("height <= 0");
    }
    long[] times = createAnimationTimes(scadaDisplayComplexType, dataStore, regionConfig, sliderTime);
    // As with AVI, no times means an early return before any resources are created.
    if (times.length == 0) {
      if (log.isDebugEnabled()) {
        log.debug("no times available to write to " + destinationFile);
      }
      return;
    }
    DefaultTimeZeroProvider defaultTimeZeroProvider = new DefaultTimeZeroProvider(times[0]);
    ScadaDisplay display = new ScadaDisplay();
    display.setTimeZone(displayTimeZone);
    ScadaVariableStorage scadaVariableStorage = new ScadaVariableStorage(scadaDisplayComplexType, dataStore, regionConfig, descriptorProvider, null, fileLoader);
    ScadaPanel scadaPanel = createSsdPanel(scadaDisplayComplexType, scadaPanelComplexType, dataStore, regionConfig, scadaVariableStorage, defaultTimeZeroProvider, display, fileLoader);
    AnimatedGifImageTranscoder transcoder = null;
    try {
      long frameDuration = scadaDisplayComplexType.getShowTimeNavigatorToolbar().getMovieFrameDurationMillis();
      // The panel is passed as the canvas argument, so the GIF writer gets the component that is
      // being rendered.
      transcoder = new AnimatedGifImageTranscoder(destinationFile, frameDuration, scadaPanel, width, height);
      transcoder.addTranscodingHint(SVGAbstractTranscoder.KEY_WIDTH, (float) width);
      transcoder.addTranscodingHint(SVGAbstractTranscoder.KEY_HEIGHT, (float) height);
      SVGDocument svgDocument = scadaPanel.getSvgDocument();
      if (log.isDebugEnabled()) {
        log.debug("Adding " + times.length + " images from " + DateUtils.toString(times[0]) +
            " to " + DateUtils.toString(times[times.length - 1]) + " to file " + destinationFile);
      }
      for (int i = 0, timesLength = times.length; i < timesLength; i++) {
        long timeZero = times[i];
        defaultTimeZeroProvider.setTimeZero(timeZero);
        scadaVariableStorage.markTransformationsDirty();
        scadaPanel.updateForSliderTime(timeZero);

        SVGDocument documentClone = (SVGDocument) svgDocument.cloneNode(true);
        transcoder.transcode(
            new TranscoderInput(documentClone),
            null // destination is defined in the transcoder itself
        );
        if (log.isDebugEnabled()) {
          log.debug("Adding image " + i + " at " + DateUtils.toString(timeZero) + " to " + destinationFile);
        }
      }
    } finally {
      // Same cleanup order as createAvi: panel, then writer, then display and transformation data.
      scadaPanel.dispose();
      if (transcoder != null) {
        transcoder.close();
      }
      display.dispose();
      scadaVariableStorage.cleanupTransformationData();
    }
  }

}
