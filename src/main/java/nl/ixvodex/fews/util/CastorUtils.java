/*
 * Converts between Castor XML binding objects and the application's runtime types. It covers
 * module parameters, dates and times, time steps, relative periods, time zones, properties, map
 * layers and map beans, class breaks, grid plot layers, geo datums, table converters, and XML
 * (un)marshalling. Two pieces of static state are shared: each thread reuses one Calendar, and a
 * flag switches off the map layer file cache for the rest of the run once its directory turns out
 * unusable. Map setup runs through initMapBeanFromCastor in a fixed order: projection, connection
 * factories, then fixed overlay layers, then configured layers, then coverage and sketch layers,
 * then zoom extents, and finally the zoom to the default extent.
 */
package nl.ixvodex.fews.util;

import com.bbn.openmap.LatLonPoint;
import com.bbn.openmap.Layer;
import com.bbn.openmap.omGraphics.OMRect;
import com.bbn.openmap.proj.Gnomonic;
import com.bbn.openmap.proj.LLXYView;
import com.bbn.openmap.proj.Mercator;
import com.bbn.openmap.proj.Orthographic;
import com.bbn.openmap.proj.Proj;
import com.bbn.openmap.proj.Projection;

import java.awt.Color;
import java.io.CharArrayWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;

import javax.imageio.ImageIO;

import nl.ixvodex.fews.castor.ArcSdeConnectionComplexType;
import nl.ixvodex.fews.castor.BitmapLayerComplexType;
import nl.ixvodex.fews.castor.BoolPropertyComplexType;
import nl.ixvodex.fews.castor.BooleanData;
import nl.ixvodex.fews.castor.ClassBreakComplexType;
import nl.ixvodex.fews.castor.ClassBreaksComplexType;
import nl.ixvodex.fews.castor.ClassBreaksComplexTypeChoiceItem;
import nl.ixvodex.fews.castor.ClassBreaksComplexTypeChoiceSequence;
import nl.ixvodex.fews.castor.ColdStateComplexType;
import nl.ixvodex.fews.castor.DateTimeComplexType;
import nl.ixvodex.fews.castor.DoubleData;
import nl.ixvodex.fews.castor.ElevationLapseCoefficientsComplexType;
import nl.ixvodex.fews.castor.EsriAsciiGridLayerComplexType;
import nl.ixvodex.fews.castor.EsriShapeLayerComplexType;
import nl.ixvodex.fews.castor.FloatPropertyComplexType;
import nl.ixvodex.fews.castor.GeoMapComplexType;
import nl.ixvodex.fews.castor.GeoMapComplexTypeChoice2Item;
import nl.ixvodex.fews.castor.GeoMapComplexTypeChoiceSequence;
import nl.ixvodex.fews.castor.GeoMapExtentComplexType;
import nl.ixvodex.fews.castor.GeoMapExtentsComplexType;
import nl.ixvodex.fews.castor.GeoMapLayerComplexType;
import nl.ixvodex.fews.castor.GeoPointComplexType;
import nl.ixvodex.fews.castor.GridPlotComplexType;
import nl.ixvodex.fews.castor.GridPlotComplexTypeChoice;
import nl.ixvodex.fews.castor.GridPlotComplexTypeChoiceSequence;
import nl.ixvodex.fews.castor.GridPlotComplexTypeChoiceSequence2;
import nl.ixvodex.fews.castor.GridPlotComplexTypeChoiceSequence2Item;
import nl.ixvodex.fews.castor.GridPlotComplexTypeChoiceSequence3;
import nl.ixvodex.fews.castor.GridPlotComplexTypeChoiceSequence3Item;
import nl.ixvodex.fews.castor.GridPlotComplexTypeChoiceSequenceItem;
import nl.ixvodex.fews.castor.GridPlotDataLayerComplexType;
import nl.ixvodex.fews.castor.GridPlotDataLayerComplexTypeChoice;
import nl.ixvodex.fews.castor.GridProjection;
import nl.ixvodex.fews.castor.IntData;
import nl.ixvodex.fews.castor.IntPropertyComplexType;
import nl.ixvodex.fews.castor.LambertConformalConicGeoDatumComplexType;
import nl.ixvodex.fews.castor.LatLongComplexType;
import nl.ixvodex.fews.castor.LayerChoice;
import nl.ixvodex.fews.castor.LayerGroupComplexType;
import nl.ixvodex.fews.castor.LayerLineWidthComplexType;
import nl.ixvodex.fews.castor.LocaleComplexType;
import nl.ixvodex.fews.castor.ModuleParameterComplexType;
import nl.ixvodex.fews.castor.ModuleParameterDataComplexType;
import nl.ixvodex.fews.castor.ModuleParametersComplexType;
import nl.ixvodex.fews.castor.MonthDayWithAggregationPeriodComplexType;
import nl.ixvodex.fews.castor.PeriodComplexType;
import nl.ixvodex.fews.castor.PolarStereographicGeoDatumComplexType;
import nl.ixvodex.fews.castor.PolarStereographicGeoDatumComplexTypeChoice;
import nl.ixvodex.fews.castor.PropertiesComplexType;
import nl.ixvodex.fews.castor.PropertiesChoice;
import nl.ixvodex.fews.castor.PropertyComplexType;
import nl.ixvodex.fews.castor.RatingCurveTableComplexType;
import nl.ixvodex.fews.castor.RatingCurveTableRecordComplexType;
import nl.ixvodex.fews.castor.RelativePeriodComplexType;
import nl.ixvodex.fews.castor.RelativeTimeComplexType;
import nl.ixvodex.fews.castor.RotatedCartesianComplexType;
import nl.ixvodex.fews.castor.SampleSpanComplexType;
import nl.ixvodex.fews.castor.SeasonComplexType;
import nl.ixvodex.fews.castor.SeasonConditionComplexType;
import nl.ixvodex.fews.castor.ServerShapeLayerComplexType;
import nl.ixvodex.fews.castor.ShapeLayerElements;
import nl.ixvodex.fews.castor.ShapeLayerElementsChoice;
import nl.ixvodex.fews.castor.ShapeLayerElementsChoice2;
import nl.ixvodex.fews.castor.ShapeLayerElementsSequence;
import nl.ixvodex.fews.castor.StateSelectionComplexType;
import nl.ixvodex.fews.castor.StateSelectionComplexTypeChoice;
import nl.ixvodex.fews.castor.StateSelectionComplexTypeChoiceSequence;
import nl.ixvodex.fews.castor.StringPropertyComplexType;
import nl.ixvodex.fews.castor.TimeSeriesSetRelativePeriodComplexType;
import nl.ixvodex.fews.castor.TimeShiftComplexType;
import nl.ixvodex.fews.castor.TimeSpanComplexType;
import nl.ixvodex.fews.castor.TimeStepComplexType;
import nl.ixvodex.fews.castor.TimeZoneComplexType;
import nl.ixvodex.fews.castor.TransformationTableComplexType;
import nl.ixvodex.fews.castor.TransformationTableRecordComplexType;
import nl.ixvodex.fews.castor.VariableComplexType;
import nl.ixvodex.fews.castor.WarmStateComplexType;
import nl.ixvodex.fews.castor.WfsConnectionComplexType;
import nl.ixvodex.fews.castor.YearlyTimeStepComplexType;
import nl.ixvodex.fews.castor.types.CharsetEnumStringType;
import nl.ixvodex.fews.castor.types.ElevationLapseCoefficientsComplexTypeUseReferenceElevationType;
import nl.ixvodex.fews.castor.types.GridPlotDirectionTypeEnumStringType;
import nl.ixvodex.fews.castor.types.MapProjectionEnumStringType;
import nl.ixvodex.fews.castor.types.RatingCurveTypeEnumStringType;
import nl.ixvodex.fews.castor.types.TimeStepUnitEnumStringType;
import nl.ixvodex.fews.castor.types.TimeUnitEnumStringType;
import nl.ixvodex.fews.gui.plugin.grid.DataLayer;
import nl.ixvodex.fews.pi.EsriAsciiGridParser;
import nl.ixvodex.fews.pi.PiParameter;
import nl.ixvodex.fews.pi.PiParameters;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.region.IconDescriptor;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.MapLayerDescriptor;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.config.region.TimeSteps;
import nl.ixvodex.fews.system.data.config.shapes.DataStoreMapLayerResources;
import nl.ixvodex.fews.system.data.config.shapes.DataStoreSllFileResource;
import nl.ixvodex.fews.system.data.runs.ColdModuleInstanceStateSelection;
import nl.ixvodex.fews.system.data.runs.ModuleInstanceStateSelection;
import nl.ixvodex.fews.system.data.runs.WarmModuleInstanceStateSelection;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.permissions.Permissions;
import nl.ixvodex.fews.system.plugin.WorkflowPluginUtils;
import nl.ixvodex.fews.util.converter.Converter;
import nl.ixvodex.fews.util.converter.ElevationLapse;
import nl.ixvodex.fews.util.converter.ElevationLapseEquation;
import nl.ixvodex.fews.util.converter.TableConverter;
import nl.ixvodex.fews.util.geodatum.LambertConformalConicPoint;
import nl.ixvodex.libx.openmap.ArcSdeConnectionFactory;
import nl.ixvodex.libx.openmap.AttributedShapesResource;
import nl.ixvodex.libx.openmap.BitmapLayer;
import nl.ixvodex.libx.openmap.BufferedMapBeanx;
import nl.ixvodex.libx.openmap.CachedShapesResourceFactory;
import nl.ixvodex.libx.openmap.ClassBreaks;
import nl.ixvodex.libx.openmap.CoverageLayer;
import nl.ixvodex.libx.openmap.GeoDatumShapeLayer;
import nl.ixvodex.libx.openmap.GeoToolsConnectionFactory;
import nl.ixvodex.libx.openmap.GeoToolsShapesCacheBuilder;
import nl.ixvodex.libx.openmap.LayerGroup;
import nl.ixvodex.libx.openmap.LegendLayer;
import nl.ixvodex.libx.openmap.LocationLabelLayer;
import nl.ixvodex.libx.openmap.NorthArrowLayer;
import nl.ixvodex.libx.openmap.PolygonLayer;
import nl.ixvodex.libx.openmap.ScaleBarLayer;
import nl.ixvodex.libx.openmap.ShapeFileCacheBuilder;
import nl.ixvodex.libx.openmap.ShapeFileResourceFactory;
import nl.ixvodex.libx.openmap.SketchLayer;
import nl.ixvodex.libx.openmap.SymbolLayer;
import nl.ixvodex.libx.openmap.UserDefinedColorSettings;
import nl.ixvodex.libx.openmap.WfsConnectionFactory;
import nl.ixvodex.util.ColorUtils;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.HtmlColor;
import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.Season;
import nl.ixvodex.util.SortUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.geodatum.Wgs1984Point;
import nl.ixvodex.util.timeseries.ComplexEquidistantTimeStep;
import nl.ixvodex.util.timeseries.CoverageUtils;
import nl.ixvodex.util.timeseries.DaysOfMonthTimeStep;
import nl.ixvodex.util.timeseries.DaysOfYearTimeStep;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeStep;
import nl.ixvodex.util.timeseries.TimeStepUtils;
import nl.ixvodex.util.timeseries.TimesOfDayTimeStep;

import org.apache.log4j.Logger;
import org.exolab.castor.types.Date;
import org.exolab.castor.types.GMonthDay;
import org.exolab.castor.types.Time;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.xml.sax.InputSource;

/**
 * Holds only static helpers; the private constructor keeps it from being instantiated.
 */
public class CastorUtils {
	private static final Logger log = Logger.getLogger(CastorUtils.class);
	/**
	 * Set to true by validateCacheDir when the cache directory can not be created, and by
	 * getMapCacheFile when the configured directory is not absolute. Once true, getMapCacheFile
	 * returns null on every later call, so getMapResource hands out the original map layer files
	 * without caching. No shown code resets it.
	 */
	private static boolean mapCacheDirError = false;

	private CastorUtils() {
	}

	// ---------------
	// C A S T O R   T O   J A V A   M E T H O D S
	// ---------------

	// ---------------
	// ------ PiParameters
	// ---------------

	public static PiParameters createPiParametersFromCastor(String ownerName, ModuleParametersComplexType parametersComplexType) {
		// Both arguments are required. Each castor param is converted in order by
		// createPiParameterFromCastor, so the resulting array has the same length and order as the
		// config. An empty param list yields a PiParameters with no entries.
		if (ownerName == null) {
			throw new IllegalArgumentException("Argument 'ownerName' missing");
		}
		if (parametersComplexType == null) {
			throw new IllegalArgumentException("Argument 'ModuleParametersComplexType' missing");
		}

		ModuleParameterComplexType[] parameters = parametersComplexType.getParam();
		PiParameter[] listPiParameter = new PiParameter[parameters.length];
		for(int i=0, n=parameters.length;i<n;i++) {
			listPiParameter[i] = createPiParameterFromCastor(parameters[i]);			
		}

		return new PiParameters(ownerName, listPiParameter);
	}

	/**
	 * Reverse of createPiParametersFromCastor: the owner name becomes the castor id, and each
	 * PiParameter is converted and appended in array order.
	 */
	public static ModuleParametersComplexType getModuleParametersCastorObject(PiParameters piParameters) {
		if (piParameters == null) {
			throw new IllegalArgumentException("Argument piParameters missing");
		}

		ModuleParametersComplexType parametersComplexType = new ModuleParametersComplexType();
		parametersComplexType.setId(piParameters.getOwnerName());

		PiParameter[] parameters = piParameters.getPiParameter();
		for(int i=0; i<parameters.length;i++) {
			parametersComplexType.addParam(getModuleParameterCastorObject(parameters[i]));			
		}
		return parametersComplexType;
	}

	/**
	 * The runtime class of the value decides which data child is written: Boolean, Double, Integer
	 * or String. Any other value, including null, leaves the data element without a child, and
	 * createPiParameterFromCastor later reads that back as a null value.
	 */
	@SuppressWarnings("deprecation")
	public static ModuleParameterComplexType getModuleParameterCastorObject(PiParameter piParameter) {
		if (piParameter == null) {
			throw new IllegalArgumentException("Argument piParameter missing");
		}
		ModuleParameterComplexType parameterComplexType = new ModuleParameterComplexType();
		parameterComplexType.setId(piParameter.getId());
		parameterComplexType.setName(piParameter.getName());

		ModuleParameterDataComplexType parameterDataComplexType = new ModuleParameterDataComplexType();
		Object value = piParameter.getValue();
		if(value instanceof Boolean) {
			BooleanData booleanData= new BooleanData();
			booleanData.setContent((Boolean)value);
			// allowAdjust is written only when set, so an unset flag stays absent in the XML
			// rather than becoming false.
			if(piParameter.getAllowAdjust() != null) 
				booleanData.setAllowAdjust(piParameter.getAllowAdjust());
			parameterDataComplexType.setBooleanData(booleanData);
		}
		else if(value instanceof Double) {
			DoubleData doubleData = new DoubleData();
			doubleData.setContent((Double)value);
			if(piParameter.getAllowAdjust() != null) 
				doubleData.setAllowAdjust(piParameter.getAllowAdjust());
			// A bound is copied only when it has the same wrapper type as the value; otherwise the
			// value itself serves as the bound. Example: value 2.5 with no min or max writes
			// minVal=2.5 and maxVal=2.5, and an Integer maximum on a Double value is also replaced
			// by 2.5.
			if(piParameter.getMaxValue() != null && piParameter.getMaxValue() instanceof Double)
				doubleData.setMaxVal((Double)piParameter.getMaxValue());
			else
				doubleData.setMaxVal((Double)value);
			if(piParameter.getMinValue() != null && piParameter.getMinValue() instanceof Double)
				doubleData.setMinVal((Double)piParameter.getMinValue());
			else
				doubleData.setMinVal((Double)value);
			// Step size is optional and is only written when it is a Double, matching the value
			// type.
			if (piParameter.getStepSize() != null && piParameter.getStepSize() instanceof Double)
				doubleData.setStepSize((Double)piParameter.getStepSize());
			parameterDataComplexType.setDoubleData(doubleData);
		}
		else if(value instanceof Integer) {
			IntData intData = new IntData();
			intData.setContent((Integer)value);
			if(piParameter.getAllowAdjust() != null) 
				intData.setAllowAdjust(piParameter.getAllowAdjust());
			// Same bound rule as for doubles: value 7 with no Integer bounds writes minVal=7 and
			// maxVal=7.
			if(piParameter.getMaxValue() != null && piParameter.getMaxValue() instanceof Integer)
				intData.setMaxVal((Integer)piParameter.getMaxValue());
			else
				intData.setMaxVal((Integer)value);
			if(piParameter.getMinValue() != null && piParameter.getMinValue() instanceof Integer)
				intData.setMinVal((Integer)piParameter.getMinValue());
			else
				intData.setMinVal((Integer)value);
			if (piParameter.getStepSize() != null && piParameter.getStepSize() instanceof Integer)
				intData.setStepSize((Integer)piParameter.getStepSize());
			parameterDataComplexType.setIntData(intData);
		}
		else if(value instanceof String) {
			parameterDataComplexType.setStringData((String)value);
		}
		// The data element is attached even when no child was set, so the parameter element is
		// always present with a data element.
		parameterComplexType.setData(parameterDataComplexType);

		return parameterComplexType;
	}

	/**
	 * Data children are tested in a fixed order (boolean, double, int, string) and the first one
	 * present decides the value type. For doubles and ints the has* checks keep an absent min,
	 * max, step size or allowAdjust as null in the PiParameter, instead of taking whatever the
	 * getter returns for an unset field.
	 */
	public static PiParameter createPiParameterFromCastor(ModuleParameterComplexType castorParameter) {
		if (castorParameter == null) {
			throw new IllegalArgumentException("Argument castorParameter missing");
		}
		String id = castorParameter.getId();
		String key = castorParameter.getName();
		ModuleParameterDataComplexType parameterType = castorParameter.getData();

		if (parameterType.getBooleanData() != null) {
			return new PiParameter(id, key, Boolean.valueOf(parameterType.getBooleanData().getContent())) ;
		} else if (parameterType.getDoubleData() != null) {
			DoubleData doubleData = parameterType.getDoubleData();
			Double dValue = new Double(doubleData.getContent());
			Double dMinValue = null;
			if(doubleData.hasMinVal())
				dMinValue = new Double(doubleData.getMinVal());
			Double dMaxValue = null;
			if(doubleData.hasMaxVal())
				dMaxValue = new Double(doubleData.getMaxVal());
			Double dStepSize = null;
			if(doubleData.hasStepSize())
				dStepSize = new Double(doubleData.getStepSize());
			Boolean aBoolean = null;
			if(doubleData.hasAllowAdjust())
				aBoolean = new Boolean(doubleData.getAllowAdjust());

			return new PiParameter(id, key, dValue, dMinValue, dMaxValue, dStepSize, aBoolean);

		} else if (parameterType.getIntData() != null) {
			IntData intData = parameterType.getIntData();
			// The content is read through getIntData() again; it is the same object as intData
			// above.
			Integer iValue = new Integer(parameterType.getIntData().getContent());
			Integer iMinValue = null;
			if(intData.hasMinVal())
				iMinValue = new Integer(intData.getMinVal());
			Integer iMaxValue = null;
			if(intData.hasMaxVal())
				iMaxValue = new Integer(intData.getMaxVal());
			Integer iStepSize = null;
			if(intData.hasStepSize())
				iStepSize = new Integer(intData.getStepSize());
			Boolean aBoolean = null;
			if(intData.hasAllowAdjust())
				aBoolean = new Boolean(intData.getAllowAdjust());

			return new PiParameter(id, key, iValue, iMinValue, iMaxValue, iStepSize, aBoolean);
		} else if (parameterType.getStringData() != null) {
			return new PiParameter(id, key, parameterType.getStringData());
		} else {
			//In case the castorParameter has no ModuleParameterDataComplexType children yet,
			//build a PiParameter object with a null value.
			return new PiParameter(id, key, null);
		}
	}

	/**
	 * One GregorianCalendar per thread, because Calendar instances are mutable and are reused here
	 * across calls. getCalendar only resets the time zone, so each caller must overwrite every
	 * field it depends on, as setFieldsCalendar and setTimeInMillis do.
	 */
	private static final ThreadLocal<Calendar> calendarsThreadLocal = new ThreadLocal<Calendar>();

	private static Calendar getCalendar(TimeZone timeZone) {
		Calendar res = calendarsThreadLocal.get();
		if (res == null) {
			// The constructor arguments only give the new calendar some initial fields; every user
			// overwrites them before reading.
			res = new GregorianCalendar(0, 0, 0);
			calendarsThreadLocal.set(res);
		}
		// The zone is set on every call because the cached calendar may still carry the zone of an
		// earlier caller on this thread.
		res.setTimeZone(timeZone);
		return res;
	}

	/**
	 * Relies on fixed positions: hours in characters 0-1, minutes in 3-4 and, only when the text
	 * is exactly 8 long, seconds in 6-7. Example: "08:30" gives 8*3600000 + 30*60000 = 30600000,
	 * and "08:30:15" adds 15000 to give 30615000. The sum is built in long and then cast; a full
	 * day of 86400000 fits in an int.
	 */
	public static int parseTime(String shortTime) {
		// Parses a castor time string of length 5 (HH:mm) or 8 (HH:mm:ss) to millis from midnight.
		int h = Integer.parseInt(shortTime.substring(0,2));
		int m = Integer.parseInt(shortTime.substring(3,5));
		int s = shortTime.length() == 8? Integer.parseInt(shortTime.substring(6,8)) : 0;
		return (int) (h * 3600000L + m * 60000L + s * 1000L);
	}

	/**
	 * A null text means the attribute was absent and yields defaultValue. Text that
	 * TextUtils.parseInt rejects becomes a ValidationException naming the element, so config
	 * errors are reported as validation failures.
	 */
	public static int parseInt(String text, final int defaultValue, String elementName) throws ValidationException {
		if (text == null) {
			return defaultValue;
		}
		try {
			return TextUtils.parseInt(text);
		} catch (NumberFormatException e) {
			throw new ValidationException("Property value ($) " + text + " should be integer for " + elementName);
		}
	}

	/**
	 * Applies the positivity rule only to given text. Example: an absent divider returns the
	 * default 1, while a divider of "0" or "-2" throws. The default itself is not checked.
	 */
	public static int parsePositiveInt(String text, final int defaultValue, String elementName) throws ValidationException {
		if (text == null) {
			return defaultValue;
		}
		int res = parseInt(text, defaultValue, elementName);
		if (res <= 0) {
			throw new ValidationException("Property value ($) should be positive integer for " + elementName);
		}
		return res;
	}

	/**
	 * Fills the thread's calendar in the given zone with the castor date and time, then reads the
	 * epoch milliseconds.
	 */
	public static long getDateTime(Date date, Time time, TimeZone timeZone) {
		Calendar calendar = getCalendar(timeZone);
		setFieldsCalendar(calendar, date, time);
		return calendar.getTimeInMillis();
	}

	/**
	 * When the time part is absent, a newly constructed castor Time is used, so a date-only value
	 * still has every field that setFieldsCalendar reads.
	 */
	public static long getDateTime(DateTimeComplexType castor, TimeZone timeZone) {
		if (castor == null) throw new IllegalArgumentException("castor == null");
		if (timeZone == null) throw new IllegalArgumentException("timeZone == null");

		Time time = castor.getTime() == null ? new Time() : castor.getTime();
		return getDateTime(castor.getDate(), time, timeZone);
	}

	/**
	 * The two long extremes are rejected because this class uses them as open bounds of relative
	 * periods, and they do not stand for real instants.
	 */
	public static DateTimeComplexType createDateTime(long dateTime, TimeZone timeZone ) {
		if (timeZone == null) throw new IllegalArgumentException("timeZone == null");
		if (dateTime == Long.MIN_VALUE) throw new IllegalArgumentException("dateTime == Long.MIN_VALUE");
		if (dateTime == Long.MAX_VALUE) throw new IllegalArgumentException("dateTime == Long.MAX_VALUE");

		Calendar calendar = getCalendar(timeZone);
		// setTimeInMillis recomputes every calendar field in the zone set by getCalendar, so the
		// date and time read next are local to that zone.
		calendar.setTimeInMillis(dateTime);

		DateTimeComplexType res = new DateTimeComplexType();
		res.setDate(CastorUtils.getCastorDate(calendar));
		res.setTime(CastorUtils.getCastorTime(calendar));
		return res;
	}

	/**
	 * Castor keeps century and year-of-century apart, so the four-digit year is split with /100
	 * and %100. Calendar months are 0-based and castor months 1-based: calendar month 0 is written
	 * as 1.
	 */
	public static Date getCastorDate(Calendar calendar) {
		if (calendar == null) {
			throw new IllegalArgumentException("calendar == null");
		}
		Date castorDate = new Date();
		int year = calendar.get(Calendar.YEAR);
		castorDate.setCentury((short) (year / 100));
		castorDate.setYear((short) (year % 100));
		castorDate.setMonth((short) (calendar.get(Calendar.MONTH) + 1));
		castorDate.setDay((short) calendar.get(Calendar.DAY_OF_MONTH));
		return castorDate;
	}

	/**
	 * Copies the wall clock fields of the calendar in its current zone, down to milliseconds.
	 */
	public static Time getCastorTime(Calendar calendar) {
		if (calendar == null) {
			throw new IllegalArgumentException("calendar == null");
		}
		Time castorTime = new Time();
		castorTime.setHour((short) calendar.get(Calendar.HOUR_OF_DAY));
		castorTime.setMinute((short) calendar.get(Calendar.MINUTE));
		castorTime.setSecond((short) calendar.get(Calendar.SECOND));
		castorTime.setMilliSecond((short) calendar.get(Calendar.MILLISECOND));
		return castorTime;
	}

	/**
	 * Inverse of getCastorDate and getCastorTime: it rebuilds the year as century*100+year and
	 * shifts the month back to 0-based. All seven fields from year to millisecond are set, so
	 * values left on the reused thread calendar are overwritten for each of them.
	 */
	public static void setFieldsCalendar(Calendar calendar, Date date, Time time) {
		calendar.set(Calendar.YEAR, date.getCentury() * 100 + date.getYear());
		calendar.set(Calendar.MONTH, date.getMonth() - 1);
		calendar.set(Calendar.DAY_OF_MONTH, date.getDay());
		calendar.set(Calendar.HOUR_OF_DAY, time.getHour());
		calendar.set(Calendar.MINUTE, time.getMinute());
		calendar.set(Calendar.SECOND, time.getSeconds());
		calendar.set(Calendar.MILLISECOND, time.getMilli());
	}

	// ---------------
	// ------ Period, Dates and Times
	// ---------------

	public static Period createPeriodFromCastor(PeriodComplexType castor) {
		if (castor == null)
			throw new IllegalArgumentException("PeriodComplexType cannot be null.");

		// The castor dates are converted to their epoch millisecond times; the period covers the
		// start time to the end time.
		long aStartTime = castor.getStartDate().getTime();
		long aEndTime = castor.getEndDate().getTime();

		return new Period(aStartTime, aEndTime);
	}

	public static Period createPeriodFromCastor(long time0, RelativePeriodComplexType castor) throws ValidationException {
		if (castor == null)
			throw new IllegalArgumentException("RelativePeriodComplexType cannot be null.");
		// The relative offsets are resolved against time0, the reference time passed in by the
		// caller.
		RelativePeriod relativePeriod = createRelativePeriodFromCastor(castor);
		return relativePeriod.getPeriod(time0);
	}

	// ---------------
	// ------ Properties
	// ---------------

	public static Properties createPropertiesFromCastor(PropertyComplexType[] castor) {
		if (castor == null)
			throw new IllegalArgumentException("PropertyComplexType[] cannot be null.");

		Properties result = new Properties();
		for (int i = 0; i < castor.length; i++) {
			PropertyComplexType property = castor[i];
			result.put(property.getName(), property.getValue());
		}
		return result;
	}

	// ---------------
	// ------ Time
	// ---------------

	public static TimeStep createTimeStepFromCastor(
			TimeStepComplexType castor,
			TimeSteps timeSteps,
			TimeZone defaultTimeZone) throws ValidationException {
		// A time step is either defined inline (no id) or refers by id to a time step defined in
		// the region config. In both cases the result passes through TimeStepUtils.register before
		// it is returned.
		if (castor == null) {
			throw new IllegalArgumentException("castor == null");
		}
		
		if (castor.getId() == null) {
			// registered so that time series groups in the database find it by its id
			return TimeStepUtils.register(createTimeStepFromCastorIgnoreId(castor, defaultTimeZone));
		}
		// With an id, the element must carry nothing else; each of the six inline attributes is
		// checked separately and rejected with the same message.
		if (castor.getUnit() != null) {
			throw new ValidationException("Other attribute besides id of time step not allowed when id attribute specified");
		}
		if (castor.hasMultiplier()) {
			throw new ValidationException("Other attribute besides id of time step not allowed when id attribute specified");
		}
		if (castor.hasDivider()) {
			throw new ValidationException("Other attribute besides id of time step not allowed when id attribute specified");
		}
		if (castor.getTimes() != null) {
			throw new ValidationException("Other attribute besides id of time step not allowed when id attribute specified");
		}
		if (castor.getDaysOfMonth() != null) {
			throw new ValidationException("Other attribute besides id of time step not allowed when id attribute specified");
		}
		if (castor.getMonthDays() != null) {
			throw new ValidationException("Other attribute besides id of time step not allowed when id attribute specified");
		}
		
		// The referenced step is looked up with the caller's default time zone; an unknown id is a
		// config error.
		TimeStep res = timeSteps.get(castor.getId(), defaultTimeZone);
		if (res == null) {
			throw new ValidationException("Referenced timeStep with id " + castor.getId() + " not defined in region config");			
		}
		return TimeStepUtils.register(res);
	}

	/**
	 * A nonequidistant unit is returned at once as the shared IrregularTimeStep, before the
	 * attribute count check. Otherwise exactly one of unit, times, daysOfMonth or monthDays must
	 * be present, and that attribute picks the time step class. A blank label is stored as null
	 * through trimToNull.
	 */
	public static TimeStep createTimeStepFromCastorIgnoreId(TimeStepComplexType castor, TimeZone defaultTimeZone) throws ValidationException {
		if (castor == null) {
			throw new IllegalArgumentException("castor == null");
		}

		if (TimeStepUnitEnumStringType.NONEQUIDISTANT.toString().equals(castor.getUnit()))
			return IrregularTimeStep.INSTANCE;

		TimeZone timeZone = createTimeZoneFromCastor(castor.getTimeZone(), defaultTimeZone);
		String label = TextUtils.trimToNull(castor.getLabel());

		// Counts the alternative attributes. Example: unit and times both set give c=2, which is
		// rejected below, while none set gives c=0.
		int c = 0;
		if (castor.getUnit() != null) c++;
		if (castor.getTimes() != null) c++;
		if (castor.getDaysOfMonth() != null) c++;
		if (castor.getMonthDays() != null) c++;
		if (c == 0) {
			throw new ValidationException("TimeStep without attributes, specify unit or times or daysOfMonth or monthDays");
		}
		if (c > 1) {
			throw new ValidationException("TimeStep with to much attributes, specify unit OR times OR daysOfMonth OR monthDays");
		}

		// Space separated times of day, e.g. "00:00 12:00" gives [0, 43200000]. Only the raw
		// offset of the zone is passed, so these steps ignore daylight saving.
		if (castor.getTimes() != null) {
			String[] shortTimes = TextUtils.split(castor.getTimes(), ' ');
			int[] times = new int[shortTimes.length];
			for (int i = 0; i < times.length; i++) {
				times[i] = parseTime(shortTimes[i]);
			}
			return new TimesOfDayTimeStep(times, timeZone.getRawOffset(), label);
		}

		// Space separated day numbers, e.g. "01 15" gives [1, 15]. Unlike times of day, the full
		// TimeZone is passed.
		if (castor.getDaysOfMonth() != null) {
			String[] daysStrings = TextUtils.split(castor.getDaysOfMonth(), ' ');
			int[] daysOfMonth = new int[daysStrings.length];
			for (int i = 0; i < daysOfMonth.length; i++) {
				daysOfMonth[i] = Integer.parseInt(daysStrings[i]);
			}
			return new DaysOfMonthTimeStep(daysOfMonth, timeZone, label);
		}

		// Each entry has the form "--MM-DD", so the month sits in characters 2-3 and the day in
		// 5-6. Example: "--03-15" gives month 3, day 15. getTimeStepCastorObject writes the same
		// format.
		if (castor.getMonthDays() != null) {
			String[] monthDays = TextUtils.split(castor.getMonthDays(), ' ');
			int[] months = new int[monthDays.length];
			int[] days = new int[monthDays.length];
			for (int i = 0; i < monthDays.length; i++) {
				String monthDay = monthDays[i];
				months[i] = Integer.parseInt(monthDay.substring(2, 4));
				days[i] = Integer.parseInt(monthDay.substring(5, 7));
			}
			return new DaysOfYearTimeStep(months, days, timeZone, label);
		}

		// Only the unit case is left here, because the count check allows exactly one attribute
		// and the other three returned above.
		String unitText = castor.getUnit().toString();
		TimeUnit timeUnit = TimeUnit.get(unitText);
		if (timeUnit == null) {
			throw new ValidationException("None existing time unit specified " + unitText);
		}

		// A unit reports Long.MIN_VALUE when it has no fixed length. With a fixed length and a
		// zone without daylight saving, every step has the same number of milliseconds. The
		// multiplier is applied before the divider, so less is lost to integer division. Example:
		// unit hour (3600000), multiplier "6", divider "2" gives 21600000 and then 10800000.
		if (timeUnit.getMillis() != Long.MIN_VALUE && !timeZone.useDaylightTime()) {
			// fixed length time unit and no daylight saving, then
			// simple equidistant time step implementation will do
			long stepMillis = timeUnit.getMillis();
			stepMillis *= parseInt(castor.getMultiplier(), 1, "multiplier");
			stepMillis /= parsePositiveInt(castor.getDivider(), 1, "divider");
			return SimpleEquidistantTimeStep.getInstance(stepMillis, timeZone.getRawOffset(), label);
		}
		else {
			// For the complex case only a divider of 1, or no divider, is accepted; any other
			// value throws.
			if (parsePositiveInt(castor.getDivider(), 1, "divider") != 1) {
				throw new ValidationException("Time step divider not supported for " + unitText + " and time zone " + timeZone);
			}
			// variable length time unit or daylight saving, then
			// we must use the more complex equidistant time step
			// because the steps do not always have the same number of millis
			TimeSpan timeSpan = TimeSpan.getInstance(timeUnit, parseInt(castor.getMultiplier(), 1, "multiplier"));
			return ComplexEquidistantTimeStep.getInstance(timeSpan, timeZone, label);
		}
	}

	/**
	 * Each monthDay element supplies a value day plus the start and end month-days of its
	 * aggregation window. The six parallel arrays share one index per element, so entry i of each
	 * array belongs to the same element. The label is taken as is, without trimming.
	 */
	public static DaysOfYearTimeStep createYearlyTimeStepFromCastorIgnoreId(YearlyTimeStepComplexType castor, TimeZone defaultTimeZone) throws ValidationException {
		if (castor == null) {
			throw new IllegalArgumentException("castor == null");
		}
		
		TimeZone timeZone = createTimeZoneFromCastor(castor.getTimeZone(), defaultTimeZone);
		MonthDayWithAggregationPeriodComplexType[] monthDayComplexTypes = castor.getMonthDay();
		String label = castor.getLabel(); 
		
		int[] months = new int[monthDayComplexTypes.length]; 
		int[] days = new int[monthDayComplexTypes.length];
		int[] startMonths = new int[monthDayComplexTypes.length]; 
		int[] startDays = new int[monthDayComplexTypes.length];
		int[] endMonths = new int[monthDayComplexTypes.length]; 
		int[] endDays = new int[monthDayComplexTypes.length];

		for (int i = 0; i < monthDayComplexTypes.length; i++) {
			GMonthDay valueMonthDay = monthDayComplexTypes[i].getValue();
			months[i] = valueMonthDay.getMonth();
			days[i] = valueMonthDay.getDay();
			
			GMonthDay startMonthDay = monthDayComplexTypes[i].getStart();
			startMonths[i] = startMonthDay.getMonth();
			startDays[i] = startMonthDay.getDay();
			
			GMonthDay endMonthDay = monthDayComplexTypes[i].getEnd();
			endMonths[i] = endMonthDay.getMonth();
			endDays[i] = endMonthDay.getDay();
		}
		
		return new DaysOfYearTimeStep(months, days, startMonths, startDays,
									  endMonths, endDays, timeZone, label); 
	}

	/**
	 * Reverse of createTimeStepFromCastorIgnoreId, chosen by identity and then by class. The first
	 * matching branch writes exactly one kind of attribute, plus a time zone only when its offset
	 * is not zero. An unknown class throws.
	 */
	public static TimeStepComplexType getTimeStepCastorObject(TimeStep timeStep) {
		TimeStepComplexType castor = new TimeStepComplexType();
		if (timeStep == IrregularTimeStep.INSTANCE) {
			castor.setUnit(TimeStepUnitEnumStringType.NONEQUIDISTANT.toString());
		}
		else if (timeStep instanceof SimpleEquidistantTimeStep) {
			SimpleEquidistantTimeStep simpleEquidistantTimeStep = (SimpleEquidistantTimeStep) timeStep;
			// The unit is picked by TimeUnit.getLargestUnit with HOUR as cap, and the step is
			// written as a whole multiple of it. Example: if hour is picked for 10800000 ms, the
			// multiplier is 10800000/3600000 = 3. A multiplier of 1 is not written, which reads
			// back as the default of 1.
			TimeUnit largestUnit = TimeUnit.getLargestUnit(simpleEquidistantTimeStep.getStepMillis(),TimeUnit.HOUR);
			castor.setUnit(TimeStepUnitEnumStringType.valueOf(largestUnit.getName()).toString());
			int multiplier = (int) (simpleEquidistantTimeStep.getStepMillis()/largestUnit.getMillis());
			if (multiplier != 1) {
				castor.setMultiplier(Integer.toString(multiplier));
			}
			if (simpleEquidistantTimeStep.getTimeZoneOffsetMillis() != 0) {
				castor.setTimeZone(TimeZoneUtils.getTimeZoneString(simpleEquidistantTimeStep.getTimeZoneOffsetMillis()));
			}
		}
		else if (timeStep instanceof ComplexEquidistantTimeStep) {
			ComplexEquidistantTimeStep complexEquidistantTimeStep = (ComplexEquidistantTimeStep) timeStep;
			TimeSpan length = complexEquidistantTimeStep.getSpan();
			castor.setUnit(TimeStepUnitEnumStringType.valueOf(length.getTimeUnit().getName()).toString());
			if (length.getMultiplier() != 1) {
				castor.setMultiplier(Integer.toString(length.getMultiplier()));				
			}
			// The zone is written through its raw offset only, as for the other step kinds.
			TimeZone timeZone = complexEquidistantTimeStep.getTimeZone();
			if (timeZone.getRawOffset() != 0) {
				castor.setTimeZone(TimeZoneUtils.getTimeZoneString(timeZone.getRawOffset()));
			}
		}
		else if (timeStep instanceof DaysOfMonthTimeStep) {
			// Writes each day as two zero-padded digits joined by spaces, e.g. [1, 15] becomes "01
			// 15", which the daysOfMonth parser reads back.
			DaysOfMonthTimeStep daysOfMonthTimeStep = (DaysOfMonthTimeStep) timeStep;
			StringBuilder builder = new StringBuilder();
			for (int i = 0, n = daysOfMonthTimeStep.getDaysOfMonthCount(); i < n; i++) {
				if (i > 0) {
					builder.append(' ');
				}
				int dayOfMonth = daysOfMonthTimeStep.getDayOfMonth(i);
				builder.append(TextUtils.padLeft(Integer.toString(dayOfMonth), 2, '0')); 
				
			}
			castor.setDaysOfMonth(builder.toString());
			if (daysOfMonthTimeStep.getTimeZoneOffset() != 0) {
				castor.setTimeZone(TimeZoneUtils.getTimeZoneString(daysOfMonthTimeStep.getTimeZoneOffset()));				
			}
		}
		else if (timeStep instanceof DaysOfYearTimeStep) {
			// Writes "--MM-DD" entries joined by spaces, e.g. month 3 day 15 becomes "--03-15",
			// which matches the substring positions used when parsing monthDays.
			DaysOfYearTimeStep daysOfYearTimeStep = (DaysOfYearTimeStep) timeStep;
			StringBuilder builder = new StringBuilder();
			for (int i = 0, n = daysOfYearTimeStep.getDaysOfYearSize(); i < n; i++) {
				if (i > 0) {
					builder.append(' ');
				}
				builder.append("--"); 
				int month = daysOfYearTimeStep.getMonth(i);
				builder.append(TextUtils.padLeft(Integer.toString(month), 2, '0')); 
				builder.append('-');
				int day = daysOfYearTimeStep.getDay(i);
				builder.append(TextUtils.padLeft(Integer.toString(day), 2, '0'));
				
			}
			castor.setMonthDays(builder.toString());
			if (daysOfYearTimeStep.getTimeZoneOffset() != 0) {
				castor.setTimeZone(TimeZoneUtils.getTimeZoneString(daysOfYearTimeStep.getTimeZoneOffset()));				
			}
		}
		else if (timeStep instanceof TimesOfDayTimeStep) {
			// Times of day are written as HH:mm. Example: 30615000 ms gives 30615000/60000 = 510
			// minutes, so hour 8 and minute 30, which is "08:30". Seconds and milliseconds are not
			// written.
			TimesOfDayTimeStep timesOfDayTimeStep = (TimesOfDayTimeStep) timeStep;
			StringBuilder builder = new StringBuilder();
			for (int i = 0, n = timesOfDayTimeStep.getTimesOfDayCount(); i < n; i++) {
				if (i > 0) {
					builder.append(' ');
				}
				int time = timesOfDayTimeStep.getTimeOfDay(i);
				int minutesFromMidnight = time / 60000;
				
				int hour = minutesFromMidnight / 60;
				builder.append(TextUtils.padLeft(Integer.toString(hour), 2, '0'));
				builder.append(':');
				
				int minute = minutesFromMidnight % 60;
				builder.append(TextUtils.padLeft(Integer.toString(minute), 2, '0'));  
			}
			castor.setTimes(builder.toString());
			if (timesOfDayTimeStep.getTimeZoneOffset() != 0) {
				castor.setTimeZone(TimeZoneUtils.getTimeZoneString(timesOfDayTimeStep.getTimeZoneOffset()));				
			}
		}
		else {
			// No castor form exists here for other TimeStep classes, so they fail loudly rather
			// than being written partly.
			throw new UnsupportedOperationException("create castor object for " + timeStep.getClass().getName() + " not implemented");
		}

		return castor;
	}

	
	/**
	 * The season's zone comes from the element and defaults to GMT; only month and day of start
	 * and end are used, and every season gets the same id.
	 */
	public static Season createSeasonFromCastor(SeasonComplexType castor) throws ValidationException {
		GMonthDay startMonthDay = castor.getStartMonthDay();
		GMonthDay endMonthDay = castor.getEndMonthDay();
		TimeZone timeZone = createTimeZoneFromCastor(castor.getTimeZone(), DateUtils.GMT);
		// @TODO fix season id
		String id = "season";
		return new Season(id, timeZone, startMonthDay.getMonth(),startMonthDay.getDay(),endMonthDay.getMonth(), endMonthDay.getDay());
	}

	
	/**
	 * Same as the other overload, except that the zone comes from the caller instead of the
	 * element.
	 */
	public static Season createSeasonFromCastor(SeasonConditionComplexType castor, TimeZone timeZone) throws ValidationException {
		GMonthDay startMonthDay = castor.getStartMonthDay();
		GMonthDay endMonthDay = castor.getEndMonthDay();
		// @TODO fix season id
		String id = "season";
		return new Season(id, timeZone, startMonthDay.getMonth(),startMonthDay.getDay(),endMonthDay.getMonth(), endMonthDay.getDay());
	}

	/**
	 * Returns a castor state selection: cold, warm, or null for ModuleInstanceStateSelection.NONE.
	 * Any other selection throws. The class checks come before the NONE identity check.
	 */
	public static StateSelectionComplexType getStateSelectionCastorObject(ModuleInstanceStateSelection stateSelection) {
		StateSelectionComplexType castorStateSelection = new StateSelectionComplexType();
		if (stateSelection instanceof ColdModuleInstanceStateSelection) {
			// cold state
			ColdModuleInstanceStateSelection coldSelection = (ColdModuleInstanceStateSelection)stateSelection;
			ColdStateComplexType stateComplexType = new ColdStateComplexType();
			if (coldSelection.getColdStateGroupId() != null) {
				stateComplexType.setGroupId(coldSelection.getColdStateGroupId());
			}
			// The relative cold state time is negated because getTimeSpanCastorObject refuses
			// negative spans. Example: a relative time of -86400000 is written as a span of
			// 86400000; a positive relative time would throw there.
			stateComplexType.setStartDate(getTimeSpanCastorObject(-coldSelection.getRelativeColdStateTime()));
			StateSelectionComplexTypeChoice choice = new StateSelectionComplexTypeChoice();
			choice.setColdState(stateComplexType);
			castorStateSelection.setStateSelectionComplexTypeChoice(choice);
		}
		else if (stateSelection instanceof WarmModuleInstanceStateSelection) {
			// warm state
			WarmModuleInstanceStateSelection warmSelection = (WarmModuleInstanceStateSelection)stateSelection;
			WarmStateComplexType stateComplexType = new WarmStateComplexType();
			// The warm state is stored through its search period, written by
			// getRelativePeriodCastorObject, which refuses ANY_TIME and NEVER.
			stateComplexType.setStateSearchPeriod(getRelativePeriodCastorObject(warmSelection.getStateSearchPeriod()));
			StateSelectionComplexTypeChoiceSequence sequence = new StateSelectionComplexTypeChoiceSequence();
			sequence.setWarmState(stateComplexType);
			StateSelectionComplexTypeChoice choice = new StateSelectionComplexTypeChoice();
			choice.setStateSelectionComplexTypeChoiceSequence(sequence);
			castorStateSelection.setStateSelectionComplexTypeChoice(choice);
		}
		else if (stateSelection == ModuleInstanceStateSelection.NONE) {
			return null;
		}
		else {
			throw new IllegalArgumentException("Unknown state selection type: " + stateSelection);
		}
		return castorStateSelection;
	}

    /**
     * Resolves a symbolic unit, then turns the optional start and end counts into millisecond
     * offsets. An absent start becomes Long.MIN_VALUE and an absent end Long.MAX_VALUE, which
     * leaves that side open. Example: unit hour, start "-24", end "0" gives -86400000 to 0. The
     * int count is widened to long before the multiplication.
     */
    public static RelativePeriod createRelativePeriodFromCastor(RelativePeriodComplexType castor) throws ValidationException {
        TimeUnit timeUnit = TimeUnit.get(castor.getUnit().toString());
        if (timeUnit == null) {
        	// On an unknown unit the element is marshalled to text so the error message shows the
        	// offending XML; if that marshalling fails, its own error is thrown instead.
        	CharArrayWriter writer = new CharArrayWriter();
        	try {
        		castor.marshal(writer);
        	} catch (MarshalException e) {
        		throw new ValidationException(e.getMessage(), e);
        	}finally {
        		writer.close();
        	}
            throw new ValidationException("TimeUnit " + castor.getUnit() + " does not exist:" + writer);
        }
        long start;
        if (castor.getStart() != null) {
        	start = Integer.parseInt(castor.getStart()) * timeUnit.getMillis();
        }else {
        	start = Long.MIN_VALUE;
        }
        long end;
        if (castor.getEnd() != null) {
        	end = Integer.parseInt(castor.getEnd()) * timeUnit.getMillis();
        }
        else {
        	end = Long.MAX_VALUE;
        }
        // Rejects an end before the start, again including the marshalled element in the message.
        if (end < start) {
        	CharArrayWriter writer = new CharArrayWriter();
        	try {
        		castor.marshal(writer);
        	} catch (MarshalException e) {
        		throw new ValidationException(e.getMessage(), e);
        	}finally {
        		writer.close();
        	}
            throw new ValidationException("Start time < end time in xml for relative period:" + writer);

        }
        return new RelativePeriod(start, end);
    }

    /**
     * One signed offset: value times unit length. Example: "2" with unit day gives 2*86400000 =
     * 172800000. An unknown unit throws with the element's XML in the message.
     */
    public static long getRelativeTimeFromCastor(RelativeTimeComplexType castor) throws ValidationException {
        TimeUnit timeUnit = TimeUnit.get(castor.getUnit().toString());
        if (timeUnit == null) {
        	CharArrayWriter writer = new CharArrayWriter();
        	try {
        		castor.marshal(writer);
        	} catch (MarshalException e) {
        		throw new ValidationException(e.getMessage(), e);
        	}finally {
        		writer.close();
        	}
            throw new ValidationException("TimeUnit " + castor.getUnit() + " does not exist:" + writer);
        }

        return Integer.parseInt(castor.getValue()) * timeUnit.getMillis();
    }
    
    /**
     * Same rules as the RelativePeriodComplexType overload, but start and end are ints whose
     * presence is tested through hasStart and hasEnd instead of a null check.
     */
    public static RelativePeriod createRelativePeriodFromCastor(TimeSeriesSetRelativePeriodComplexType castor) throws ValidationException {
        TimeUnit timeUnit = TimeUnit.get(castor.getUnit().toString());
        if (timeUnit == null) {
        	CharArrayWriter writer = new CharArrayWriter();
        	try {
        		castor.marshal(writer);
        	} catch (MarshalException e) {
        		throw new ValidationException(e.getMessage(), e);
        	}finally {
        		writer.close();
        	}
            throw new ValidationException("TimeUnit " + castor.getUnit() + " does not exist:" + writer);
        }
        long start;
        if (castor.hasStart()) {
        	start = castor.getStart() * timeUnit.getMillis();
        }else {
        	start = Long.MIN_VALUE;
        }
        long end;
        if (castor.hasEnd()) {
        	end = castor.getEnd() * timeUnit.getMillis();
        }
        else {
        	end = Long.MAX_VALUE;
        }
        if (end < start) {
        	CharArrayWriter writer = new CharArrayWriter();
        	try {
        		castor.marshal(writer);
        	} catch (MarshalException e) {
        		throw new ValidationException(e.getMessage(), e);
        	}finally {
        		writer.close();
        	}
            throw new ValidationException("Start time < end time in xml for relative period:" + writer);

        }
        return new RelativePeriod(start, end);
    }
    
    /**
     * Inverse of createRelativePeriodFromCastor. ANY_TIME and NEVER are refused, so only periods
     * with finite offsets are written. The unit comes from getLargestUnit over both offsets,
     * capped at HOUR, and each offset is written as a truncated int count. Example: if hour is
     * picked for -86400000..0, start is "-24" and end "0".
     */
    public static RelativePeriodComplexType getRelativePeriodCastorObject(RelativePeriod relativePeriod) {
        if (relativePeriod == null) {
            throw new IllegalArgumentException("relativePeriod == null");
        }
        if (relativePeriod == RelativePeriod.ANY_TIME) {
            throw new IllegalArgumentException("relativePeriod == RelativePeriod.ANY_TIME");
        }
        if (relativePeriod == RelativePeriod.NEVER) {
        	throw new IllegalArgumentException("relativePeriod == RelativePeriod.NEVER");
        }
        RelativePeriodComplexType castor = new RelativePeriodComplexType();
        TimeUnit largestUnit = TimeUnit.getLargestUnit(relativePeriod.getRelativeStartTime(),relativePeriod.getRelativeEndTime(), TimeUnit.HOUR);
        castor.setUnit(TimeUnitEnumStringType.valueOf(largestUnit.getName()).toString());
        castor.setStart(Integer.toString((int)(relativePeriod.getRelativeStartTime()/largestUnit.getMillis())));
        castor.setEnd(Integer.toString((int)(relativePeriod.getRelativeEndTime()/largestUnit.getMillis())));
        return castor;
    }

    /**
     * Returns null for a NEVER view period, so no relative view period is written. Otherwise it
     * writes the offsets like getRelativePeriodCastorObject and copies the set's two overrulable
     * flags.
     */
    public static TimeSeriesSetRelativePeriodComplexType getTimeSeriesSetRelativePeriodCastorObject(TimeSeriesSet timeSeriesSet) {
        if (timeSeriesSet == null) {
            throw new IllegalArgumentException("timeSeriesSet == null");
        }
        RelativePeriod relativePeriod = timeSeriesSet.getRelativeViewPeriod();
        if (relativePeriod == RelativePeriod.NEVER) {
        	return null;
        }

        TimeSeriesSetRelativePeriodComplexType castor = new TimeSeriesSetRelativePeriodComplexType();
        TimeUnit largestUnit = TimeUnit.getLargestUnit(relativePeriod.getRelativeStartTime(),relativePeriod.getRelativeEndTime(), TimeUnit.HOUR);
        castor.setUnit(TimeUnitEnumStringType.valueOf(largestUnit.getName()));
        castor.setStart((int)(relativePeriod.getRelativeStartTime()/largestUnit.getMillis()));
        castor.setEnd((int)(relativePeriod.getRelativeEndTime()/largestUnit.getMillis()));
        
        boolean startOverrulable = timeSeriesSet.isStartOverrulable(); 
        boolean endOverrulable = timeSeriesSet.isEndOverrulable();
        
        castor.setStartOverrulable(startOverrulable);
        castor.setEndOverrulable(endOverrulable);
        
        return castor;
    }

    /**
     * Create time shift from castor object.
     *
     * @param castor castor object
     * @return time shift in milliseconds
     */
	public static long createTimeShiftFromCastor(TimeShiftComplexType castor) throws ValidationException {
		if (castor == null) {
			throw new IllegalArgumentException("castor == null");
		}
		String unitText = castor.getUnit().toString();
		TimeUnit timeUnit = TimeUnit.get(unitText);
		if (timeUnit == null) {
			throw new ValidationException("None existing time unit specified;" + unitText);
		}
		long stepMillis = timeUnit.getMillis();

		if (castor.hasDivider()) {
			if (castor.getDivider() <= 0) {
				throw new ValidationException("Divider should be a positive integer;" + castor.getDivider());
			}
			stepMillis /= castor.getDivider();
		}

		if (castor.hasMultiplier()) {
			stepMillis *= Integer.parseInt(castor.getMultiplier());
		}
		return stepMillis;
	}

    /**
     * Create time span from castor object.
     *
     * @param castor castor object
     * @return time span in milliseconds
     */
	public static long createTimeSpanFromCastor(TimeSpanComplexType castor) {
		if (castor == null) {
			throw new IllegalArgumentException("castor == null");
		}

		String unitText = castor.getUnit().toString();
		TimeUnit timeUnit = TimeUnit.get(unitText);
		if (timeUnit == null) {
			throw new RuntimeException("xsd validation broken, None existing time unit specified;" + unitText);
		}
		long stepMillis = timeUnit.getMaximumMillis();

		if (castor.getDivider() != null) {
			stepMillis /= Integer.parseInt(castor.getDivider());
		}

		if (castor.getMultiplier() != null) {
			stepMillis *= Integer.parseInt(castor.getMultiplier());
		}
		return stepMillis;
	}
	
	/**
	 * The amount is returned as configured, with no unit conversion.
	 */
	public static long createSampleSpanFromCastor(SampleSpanComplexType castor) {
		if (castor == null) {
			throw new IllegalArgumentException("castor == null");
		}

		long amount = castor.getAmount();
		return amount;	 
	}

    /**
     * Create time span from castor object.
     *
     * @param castor castor object
     * @return time span
     */
	public static TimeSpan createTimeSpanObjectFromCastor(TimeSpanComplexType castor) {
		if (castor == null) {
			throw new IllegalArgumentException("castor == null");
		}
		String unitText = castor.getUnit().toString();
		TimeUnit timeUnit = TimeUnit.get(unitText);

		if(castor.getDivider() != null && Integer.parseInt(castor.getDivider()) != 1) {
			throw new UnsupportedOperationException(
					"divider not implementd for complex time span");
		}
		return TimeSpan.getInstance(timeUnit, castor.getMultiplier() == null ? 1 : Integer.parseInt(castor.getMultiplier()));
	}


    /**
     * Create time spans from castor objects.
     *
     * @param castor castor object
     * @return time spans in milliseconds
     */
	public static long[] createTimeSpansFromCastor(TimeSpanComplexType[] castor) throws ValidationException {
		long[] res = new long[castor.length];
		for (int i = 0; i < castor.length; i++) {
			res[i] = createTimeSpanFromCastor(castor[i]);
		}
		return res;
	}


    /**
     * Negative spans are refused. The unit is picked up to HOUR, and MILLI is replaced by SECOND,
     * so the multiplier is millis/1000 truncated to int. Example: 1500 ms with MILLI picked is
     * written as second with multiplier 1.
     */
    public static TimeSpanComplexType getTimeSpanCastorObject(long millis) {
		if (millis < 0) {
			throw new IllegalArgumentException("time span can not be less than zero");
		}
		TimeSpanComplexType res = new TimeSpanComplexType();
		TimeUnit largestUnit = TimeUnit.getLargestUnit(millis, TimeUnit.HOUR);
		if (largestUnit == TimeUnit.MILLI) {
			largestUnit = TimeUnit.SECOND;
		}
		res.setUnit(TimeUnitEnumStringType.valueOf(largestUnit.getName()).toString());
		res.setMultiplier(Integer.toString((int) (millis / largestUnit.getMillis())));
		return res;
	}

    /**
     * The unit is picked from the absolute value while the signed millis are divided, so the sign
     * ends up in the multiplier. Example: if hour is picked for -7200000, the multiplier is "-2".
     * When getLargestUnit gives null, the shift is written as 0 seconds.
     */
    public static TimeShiftComplexType getTimeShiftCastorObject(long millis) {
        TimeShiftComplexType castor = new TimeShiftComplexType();
        TimeUnit largestUnit = TimeUnit.getLargestUnit(Math.abs(millis), TimeUnit.HOUR);
        if (largestUnit == null) {
            castor.setUnit(TimeUnitEnumStringType.SECOND);
            castor.setMultiplier("0");
        } else {
            castor.setUnit(TimeUnitEnumStringType.valueOf(largestUnit.getName()));
            castor.setMultiplier(Integer.toString((int) (millis / largestUnit.getMillis())));
        }
        return castor;
    }

	/**
	 * A missing element means GMT. Otherwise a name wins over an offset, as in the two-string
	 * overload.
	 */
	public static TimeZone createTimeZoneFromCastor(TimeZoneComplexType castorTimeZone) throws ValidationException {
		if (castorTimeZone == null) {
			return DateUtils.GMT;
		}
		return createTimeZoneFromCastor(castorTimeZone.getTimeZoneName(), castorTimeZone.getTimeZoneOffset());
	}

	/**
	 * A null string falls back to the given default. Parse failures are turned into
	 * ValidationException so they count as config errors.
	 */
	public static TimeZone createTimeZoneFromCastor(String timeZone, TimeZone defaultTimeZone) throws ValidationException {
		if (timeZone == null) {
			return defaultTimeZone;
		}
		try {
			return TimeZoneUtils.parseTimeZone(timeZone);
		} catch (ParseException e) {
			throw new ValidationException(e.getMessage(), e);
		}
	}

	/**
	 * A name is parsed with GMT as fallback. Otherwise the offset gets a "GMT" prefix, e.g.
	 * "+01:00" is parsed as "GMT+01:00".
	 */
	public static TimeZone createTimeZoneFromCastor(String timeZoneName, String timeZoneOffSet) throws ValidationException {
		if (timeZoneName != null) {
			return createTimeZoneFromCastor(timeZoneName, DateUtils.GMT);
		}
		else {
			TimeZone res = createTimeZoneFromCastor("GMT" + timeZoneOffSet, DateUtils.GMT);
			return res;			
		}
	}
	
	

	// ---------------
	// ------ Properties
	// ---------------

	public static Properties createPropertiesFromCastor(PropertiesComplexType propertiesComplexType, String prefix) {
		Properties res = new Properties();
		if (propertiesComplexType == null) {
			return res;
		}
		
		if (prefix == null) {
			prefix = new String();
		}
		for (PropertiesChoice propertiesComplexTypeChoiceItem : propertiesComplexType.getPropertiesChoice()) {
			FloatPropertyComplexType floatProperty = propertiesComplexTypeChoiceItem.getFloat();
                        IntPropertyComplexType intProperty = propertiesComplexTypeChoiceItem.getInt();
			StringPropertyComplexType stringProperty = propertiesComplexTypeChoiceItem.getString();
			// Int is tested before float and string; at most one of them is expected per choice
			// item.
			if(intProperty!=null) {
				res.put(prefix + intProperty.getKey(), intProperty.getValue());
			} else if (floatProperty != null) {
				res.put(prefix + floatProperty.getKey(), floatProperty.getValue());
			} else if (stringProperty != null) {
                                String stringValue = stringProperty.getValue();
                                res.put(prefix + stringProperty.getKey(), stringValue);
			} else {
				throw new RuntimeException("Schema is edited without updating the source code");
			}
		}

		return res;
	}

	// ---------------
	// ------ Maps
	// ---------------

	/**
	 * Create layer from castor object.
	 * This method creates a layer depending on the specified layer class name in castor object.
	 * Always a public default constructor should be available:  myLayer.getClass().newInstance()
	 *
	 * After creation properties are set based on attributes of castor object
	 *
	 * @param castor castor object
	 * @return layer
	 */
	@SuppressWarnings("unchecked")
	public static Layer createLayerFromCastor(GeoMapLayerComplexType castor) throws ValidationException {

		// The display name falls back to the id; it is also the prefix of every property key
		// passed to the layer.
		String name = castor.getName() == null ? castor.getId() : castor.getName();
        String className = castor.getClassName();
        className = TextUtils.replaceFirst(className,"nl.ixvodex.openmap","nl.ixvodex.libx.openmap");
        className = TextUtils.replaceFirst(className,"nl.ixvodex.libx.openmap.GridLayer","nl.ixvodex.libx.openmap.CoverageLayer");
        if(className.equals("nl.ixvodex.libx.openmap.NorthArrowLayer")) {
            return null;
        }
        if(className.equals("nl.ixvodex.libx.openmap.ScaleBarLayer")) {
            return null;
        }
        Class<Layer> clz;
        try{
            clz = (Class<Layer>) Class.forName(className);
        } catch (ClassNotFoundException e) {
            log.error("Specified class for layer " + castor.getId() + " " + castor.getName() + " not found: " + className);
            return null;
        }

        // The layer is created through its public no-argument constructor; the three catches turn
        // reflection failures into ValidationException with class, id and name.
        final Layer res;
		try
        {
            res = clz.newInstance();
		}
		catch(InstantiationException e) {
            throw new ValidationException("Layer class may not be abstract or an interface and should have a public default constructor" + className + ":" +  castor.getId() + ":" + castor.getName());

		}
		catch(IllegalAccessException e) {
            throw new ValidationException("Layer class or constructor is protected or private" + className + ":" + castor.getId() + ":" + castor.getName());
		}
		catch (ClassCastException e) {
            throw new ValidationException("Layer class not extends com.bbn.openmap.Layer" + className + ":" +  castor.getId() + ":" + castor.getName());
        }

        // Read properties from castor config
		Properties properties =   createPropertiesFromCastor(castor.getProperties(), name + '.');
		// Add label for layers menu in menu bar and tab-page
		properties.setProperty(name + ".prettyName", name);
		// The prefix given to setProperties matches the name + '.' prefix used to build the keys,
		// so the layer finds its own properties.
		res.setProperties(name, properties);

		// Visibility is changed only when configured; otherwise the layer keeps its own default.
		if (castor.hasVisible()) {
			res.setVisible(castor.getVisible());
        }

		return res;
	}

	/**
	 * Initializes map bean from castor object.
	 *
	 */

	public static void initMapBeanFromCastor(BufferedMapBeanx mapBean, GeoMapComplexType castor,
											 boolean addCoverageLayer, ConfigFile configFile,
											 DataStoreMapLayerResources mapLayerResources,
											 ConfigFileSelection<IconDescriptor> iconFiles)  throws ValidationException {
		// Same as the full overload with permission checks switched off, so every configured layer
		// is added.
		initMapBeanFromCastor(mapBean, castor, addCoverageLayer, configFile, mapLayerResources, iconFiles, false);
	}
	public static void initMapBeanFromCastor(BufferedMapBeanx mapBean, GeoMapComplexType castor,
											 boolean addCoverageLayer,  ConfigFile configFile,
											 DataStoreMapLayerResources mapLayerResources,
											 ConfigFileSelection<IconDescriptor> iconFiles, boolean checkPermissions)  throws ValidationException {
		// Clears all components so calling this again rebuilds the map from scratch instead of
		// adding a second set of layers.
		mapBean.removeAll();
		String geoDatumCastor = castor.getGeoDatum();

		final GeoDatum geoDatum;
		// Without a configured datum WGS 1984 is used. An unknown datum name is only caught by the
		// assert, which is off unless assertions are enabled.
		if (geoDatumCastor == null) geoDatum = GeoDatum.WGS_1984;
		else {
			geoDatum = GeoDatum.get(geoDatumCastor);
			assert geoDatum != null;
		}
		// Init projection
		initMapProjection(castor, mapBean);

		// Init connection factories, must be done before addLayerChoice(LayerChoice[]...
		Map<String, GeoToolsConnectionFactory> connectionFactories = createGeoToolsConnectionFactories(castor, configFile);

		// Init top layers
        boolean northArrowVisible = castor.getNorthArrowChoice() != null && castor.getNorthArrowChoice().hasNorthArrowVisible() && castor.getNorthArrowChoice().getNorthArrowVisible();
        // Five fixed layers are appended in this order: north arrow, scale bar, labels, locations,
        // polygons. Only the first three take their visibility from config; locations and polygons
        // are always visible.
        mapBean.add(initLayer(new NorthArrowLayer() ,"northArrow", "North Arrow", northArrowVisible));

		boolean scaleBarVisible = castor.getScaleBarChoice() != null && castor.getScaleBarChoice().hasScaleBarVisible() && castor.getScaleBarChoice().getScaleBarVisible();
		mapBean.add(initLayer(new ScaleBarLayer(), "scaleBar", "Scale Bar", scaleBarVisible));

		boolean labelsVisible = castor.hasLabelsVisible() && castor.getLabelsVisible();
        mapBean.add(initLayer(new LocationLabelLayer(),"labels", "Labels", labelsVisible));

        mapBean.add(initLayer(new SymbolLayer(),  "locations", "Locations", true));
		mapBean.add(initLayer(new PolygonLayer(),  "polygons", "Polygons", true));
        // Remembers the index right after the fixed layers, so a coverage layer added later is
        // inserted there, ahead of the configured layers in component order.
        int coverageLayerIndex = mapBean.getComponentCount();

		// Configured layers go in after the fixed ones; connectionFactories must already exist
		// because server shape layers look up their connection by id.
		LayerChoice[] layerChoice = castor.getLayerChoice();
		addLayerChoice(layerChoice, geoDatum, configFile,  mapBean, null,
                mapLayerResources, iconFiles, checkPermissions, connectionFactories);

		// Init bottom layers
		if(addCoverageLayer) {
			// A coverage layer is added only when none named coverage1 exists yet; a configured
			// grid layer entry creates one under that same id in addLayerChoice.
			if(mapBean.getLayer("coverage1")==null) {
				mapBean.setEveryLineOnTop(true);
				mapBean.add(initLayer(new CoverageLayer(), "coverage1", "Coverage1", true), coverageLayerIndex);
			}
			// The sketch layer is inserted at index 0, before all other components, and only if
			// the bean has none yet.
			if(mapBean.getLayer(SketchLayer.class)==null) {
				mapBean.add(initLayer(new SketchLayer(mapBean), "sketch", "Sketch", true), 0);
			}
		}

		// Then init extents
		GeoMapExtentsComplexType deprecatedExtentsComplexType = castor.getGeoMapComplexTypeChoice().getExtents();
		if (deprecatedExtentsComplexType == null) {
			GeoMapComplexTypeChoiceSequence extentSequence = castor.getGeoMapComplexTypeChoice().getGeoMapComplexTypeChoiceSequence();
			GeoMapExtentComplexType defaultExtent = extentSequence.getDefaultExtent();
			GeoMapExtentComplexType[] extraExtents = extentSequence.getExtraExtent();
			initMapExtents(mapBean, geoDatum, defaultExtent, extraExtents);
		}
		else {
			String extendsGeoDatumCastor = deprecatedExtentsComplexType.getGeoDatum();
			final GeoDatum extendsGeoDatum;
			// A deprecated extents element without its own datum falls back to the map datum.
			if (extendsGeoDatumCastor == null) extendsGeoDatum = geoDatum;
			else {
				extendsGeoDatum = GeoDatum.get(extendsGeoDatumCastor);
				assert extendsGeoDatum != null;
			}
			GeoMapExtentComplexType defaultExtent = deprecatedExtentsComplexType.getDefaultExtent();
			GeoMapExtentComplexType[] extraExtents = deprecatedExtentsComplexType.getExtraExtent();
			initMapExtents(mapBean, extendsGeoDatum, defaultExtent, extraExtents);
		}

		// Store user defined color settings
		UserDefinedColorSettings.checkUserSettings(mapBean);

		// Set last: the zoom needs the default extent that initMapExtents registered above.
		mapBean.setGeoDatum(geoDatum);
		mapBean.zoomToDefaultExtent();
	}

	/**
	 * Builds one connection factory per configured GIS connection, keyed by id. Each choice is
	 * treated as WFS when it has a WFS connection, otherwise as ArcSDE. With a duplicate id the
	 * later factory replaces the earlier one and an error is logged.
	 */
	private static Map<String, GeoToolsConnectionFactory> createGeoToolsConnectionFactories(GeoMapComplexType castor, ConfigFile configFile) {
		Map<String, GeoToolsConnectionFactory> res = new HashMap<String, GeoToolsConnectionFactory>();
		for (int i = 0, n = castor.getGeoMapComplexTypeChoice2Count(); i < n; i++) {
			GeoMapComplexTypeChoice2Item choice = castor.getGeoMapComplexTypeChoice2(i).getGeoMapComplexTypeChoice2Item();
			final GeoToolsConnectionFactory factory;
			final String id;
			if (choice.getWfsConnection() != null) {
				WfsConnectionComplexType connection = choice.getWfsConnection();
				factory = new WfsConnectionFactory(connection.getUrl());
				id = connection.getId();
			}
			else {
				ArcSdeConnectionComplexType connection = choice.getArcSdeConnection();
				factory = new ArcSdeConnectionFactory(
						connection.getServer(), connection.getPort(), connection.getUser(),
						connection.getPassword(), connection.getDatabase());
				id = connection.getId();
			}
			GeoToolsConnectionFactory existing = res.put(id, factory);
			if (existing != null) {
				log.error("Config.Error: Two gis connections with same id specified " + id + '\n' + configFile);
			}
		}

		return res;
	}

	/**
	 * Walks the layer choices from last to first and appends each layer, so the last configured
	 * entry comes first among the configured components. A layer group becomes a LayerGroup that
	 * is passed as parent to a recursive call; the group itself is not added to the bean, only its
	 * member layers.
	 */
	private static void addLayerChoice(LayerChoice[] layerChoice,
									   GeoDatum geoDatum,
									   ConfigFile configFile,
									   BufferedMapBeanx mapBean,
									   LayerGroup parent,
									   DataStoreMapLayerResources mapLayerResources,
									   ConfigFileSelection<IconDescriptor> iconFiles,
									   boolean checkPermissions,
									   final Map<String, GeoToolsConnectionFactory> connectionFactories) throws ValidationException {
		// Looked up once per call, including once per nested group.
		Permissions permissions=Permissions.getInstance();
		for (int i = layerChoice.length - 1; i >= 0; i--) {
			LayerChoice choice = layerChoice[i];
			if (choice.getLayerGroup() != null) {
				LayerGroup layerGroup = createLayerGroupFromCastor(choice.getLayerGroup(), parent);
				addLayerChoice(choice.getLayerGroup().getLayerChoice(), geoDatum, configFile,
                        mapBean, layerGroup, mapLayerResources,  iconFiles, checkPermissions, connectionFactories);
			}
			else {
				final Layer layer;
				try {
					if (choice.getEsriShapeLayer() != null) {
						// With checkPermissions set, a layer whose view permission the user lacks
						// is skipped before any file is read; the same check repeats in each
						// branch below.
						if (checkPermissions && !permissions.hasPermission(choice.getEsriShapeLayer().getViewPermission())) {continue;}
						layer = createEsriShapeLayerFromCastor(choice.getEsriShapeLayer(), geoDatum, configFile, mapLayerResources, iconFiles);
					}
					else if (choice.getEsriAsciiGridLayer() != null) {
						if (checkPermissions && !permissions.hasPermission(choice.getEsriAsciiGridLayer().getViewPermission())) {continue;}
						layer = createEsriAsciiGridLayerFromCastor(choice.getEsriAsciiGridLayer(), geoDatum, configFile, mapLayerResources.getMapLayerFiles().getDefaults());
					}
					else if (choice.getBitmapLayer() != null) {
						if (checkPermissions && !permissions.hasPermission(choice.getBitmapLayer().getViewPermission())) {continue;}
						layer = createBitmapLayerFromCastor(choice.getBitmapLayer(), geoDatum, configFile, mapLayerResources.getMapLayerFiles().getDefaults());
					}
					else if (choice.getServerShapeLayer() != null) {
						if (checkPermissions && !permissions.hasPermission(choice.getServerShapeLayer().getViewPermission())) {continue;}
						layer = createServerShapeLayerFromCastor(choice.getServerShapeLayer(), geoDatum, configFile,iconFiles, connectionFactories);
					}
					else if (choice.getGridLayer() != null) {
						if (checkPermissions && !permissions.hasPermission(choice.getGridLayer().getViewPermission())) {continue;}
						// A grid layer entry becomes an empty CoverageLayer with id coverage1, so
						// the later coverage check in initMapBeanFromCastor finds it and adds no
						// second one.
						layer = initLayer(new CoverageLayer(), "coverage1", "Coverage1", true);
					}
					else {
						if (checkPermissions && !permissions.hasPermission(choice.getLayer().getViewPermission())) {continue;}
						layer = createLayerFromCastor(choice.getLayer());
					}
			}
			catch (Exception e) {
				// Any failure while building one layer is logged and that layer is skipped, so one
				// broken entry does not stop the rest of the map.
				log.error("Can not add layer " + ExceptionUtils.getMessage(e), e);
				continue;
			}

                // Builders return null for missing files or unknown classes; those entries are
                // dropped without adding anything.
                if(layer != null)
                {
                    if(layer instanceof  LegendLayer)
                    {
                        // Legend layers get their enclosing group, which is null at the top level.
                        LegendLayer legendLayer = (LegendLayer)layer;
                        legendLayer.setGroup(parent);
                    }
                    mapBean.add(layer);
                }

			}
		}
	}

    /**
     * Replaces all zoom extents. The default extent falls back to "default" for id and name. Each
     * extra extent falls back to "Extent " plus its zero-based index, e.g. the third extra extent
     * without id or name becomes "Extent 2".
     */
    private static void initMapExtents(BufferedMapBeanx mapBean, GeoDatum geoDatum, GeoMapExtentComplexType defaultExtent,
                                       GeoMapExtentComplexType[] extraExtents) {
        mapBean.removeAllZoomExtents();
        OMRect defaultExtentOmRect = createExtentFromCastor(defaultExtent, geoDatum);
        String defaultExtentId = getExtentIdFromCastor(defaultExtent, "default");
        String defaultExtentName = getExtentNameFromCastor(defaultExtent, "default");
        mapBean.addZoomExtent(defaultExtentId, defaultExtentName, defaultExtentOmRect);

        for(int i=0; i<extraExtents.length; i++)
        {
            GeoMapExtentComplexType extraExtent = extraExtents[i];
            OMRect extraExtentOmRect = createExtentFromCastor(extraExtent, geoDatum);
            String extraExtentId = getExtentIdFromCastor(extraExtent, "Extent " + i);
            String extraExtentName = getExtentNameFromCastor(extraExtent, "Extent " + i);
            mapBean.addZoomExtent(extraExtentId, extraExtentName, extraExtentOmRect);
        }
    }

    /**
     * Switches projection type while keeping the current center, scale and size, so the view does
     * not jump. A missing projection means Mercator, and any value outside the four known ones
     * throws.
     */
    private static void initMapProjection(GeoMapComplexType castor, BufferedMapBeanx mapBean)
    {
        Projection oldProjection = mapBean.getProjection();
        LatLonPoint center = oldProjection.getCenter();
        float scale = oldProjection.getScale();
        int width = oldProjection.getWidth();
        int height = oldProjection.getHeight();

        MapProjectionEnumStringType castorProjection = castor.getProjection();
        final Projection projection;
        if (castorProjection  == null ) projection = new Mercator(center, scale, width, height);
        else if (castorProjection  == MapProjectionEnumStringType.MERCATOR ) projection = new Mercator(center, scale, width, height);
        else if (castorProjection  == MapProjectionEnumStringType.LLXY ) projection = new LLXYView(center, scale, width, height);
        else if (castorProjection  == MapProjectionEnumStringType.ORTHOGRAPHIC) projection = new Orthographic(center, scale, width, height);
        else  if (castorProjection  == MapProjectionEnumStringType.GNOMONIC ) projection = new Gnomonic(center, scale, width, height);
        else {
            throw new RuntimeException("Schema corrupt" + castorProjection + " not a valid projection");
        }
        final Color backgroundColor;
        // The background color defaults to white. It is set through Proj because the Projection
        // interface has no setter for it.
        if(castor.getBackgroundColor()==null) backgroundColor = HtmlColor.WHITE;
        else backgroundColor = HtmlColor.get(castor.getBackgroundColor().toString());
        ((Proj)projection).setBackgroundColor(backgroundColor);
        mapBean.setProjection(projection);
    }

	/**
	 * Sets id, pretty name and visibility of the given layer.
	 */
	public static Layer initLayer(Layer layer, String id, String name, boolean visible) {

		Properties props = new Properties();
		props.setProperty(id + ".prettyName", name);
		layer.setProperties(id, props);
		layer.setVisible(visible);

		return layer;
	}

	/**
	 * Named HTML colors are tried first, then hexadecimal RGB. Example: "ff0000" parses to
	 * 0xFF0000, and Color(int) makes it fully opaque red. Text that is neither throws a
	 * ValidationException.
	 */
	public static Color createColorFromCastor(String castorColor) throws ValidationException {
		HtmlColor res = HtmlColor.get(castorColor.toString());
		if (res != null) return res;

		int rgb = 0;
		try {
			rgb = Integer.parseInt(castorColor, 16);
		}
		catch (NumberFormatException e) {
			throw new ValidationException("unknown color " + castorColor, e);
		}
		return new Color(rgb);
	}

	/**
	 * The group's display name falls back to its id.
	 */
	private static LayerGroup createLayerGroupFromCastor(LayerGroupComplexType castor, LayerGroup parent) {
        String name = castor.getName();
        if(name==null) name=castor.getId();
		return new LayerGroup(parent, name);
	}

	/**
	 * The grid is read in its own projection, falling back to the map datum. A missing or
	 * unreadable file yields null, so addLayerChoice drops the layer. The layer shows tooltips and
	 * a legend entry, and its class breaks carry the configured display unit.
	 */
	private static Layer createEsriAsciiGridLayerFromCastor(EsriAsciiGridLayerComplexType castor, GeoDatum defaultGeoDatum, ConfigFile configFile,
															ConfigFileSelection<MapLayerDescriptor> mapLayerFiles) throws ValidationException {

		GeoDatum gridProjection = getGridProjection(castor.getGridProjection(), defaultGeoDatum);
		Coverage coverage = readEsriAsciiGridCoverage(castor, gridProjection, configFile, mapLayerFiles);
        if(coverage == null) return null;

		CoverageLayer res = new CoverageLayer();
		res.setToolTipVisible(true);
		res.setCoverage(coverage);

		ClassBreaks classBreaks = createClassBreaksFromCastor(castor.getClassBreaks());
		classBreaks.setDisplayUnit(castor.getUnit());
		res.setClassBreaks(classBreaks);

		res.setShowInLeged(true);
        res.setMarkerName(castor.getId());

		if (castor.hasVisible()) {
			res.setVisible(castor.getVisible());
		}

		return res;
	}

	/**
	 * A missing resource and a read failure both log a warning and return null, so a broken grid
	 * file only removes this layer.
	 */
	private static Coverage readEsriAsciiGridCoverage(EsriAsciiGridLayerComplexType castor, GeoDatum geoDatum, ConfigFile configFile,
													  ConfigFileSelection<MapLayerDescriptor> mapLayerFiles) throws ValidationException {
		ConfigFile resource = getMapResource(mapLayerFiles, castor.getFile(), configFile);
		if (resource == null) {
			log.warn("Can not find ascii grid file " + castor.getFile() + "\n" + configFile);
			return null;
		}

		try {
			return CoverageUtils.read(resource.createInputStream(), resource.getUrl(), new EsriAsciiGridParser(), geoDatum);
		} catch (Exception e) {
			log.warn("Error reading ascii grid file " + resource + "\n" + configFile);
			return null;
		}
	}

	/**
	 * Needs both the image and its world file. The world file name swaps the image extension for
	 * the one BitmapLayer.getWorldFileExt gives, and the file is looked up in the same map layer
	 * files; if either is missing the layer is null. A resource without a local file is handed to
	 * the layer as resources; a local file is passed by path in the "file" property.
	 */
	private static Layer createBitmapLayerFromCastor(
			BitmapLayerComplexType castor, GeoDatum geoDatum,
            ConfigFile configFile,
            ConfigFileSelection<MapLayerDescriptor> mapLayerFiles) throws ValidationException {
        String id = castor.getId();
		String name = castor.getName() == null ? castor.getId() : castor.getName();
		Properties properties = new Properties();
		properties.setProperty(id + ".prettyName", name);

		BitmapLayer res = new BitmapLayer();
        String fileName = castor.getFile();
        ConfigFile bitmapResource = getMapResource(mapLayerFiles, fileName, configFile);
        if(bitmapResource == null) {
            log.warn("Can not find bitmap layer  " + castor.getFile() + "\n" + configFile);
            return null;
        }
		String ext = FileUtils.getFileExt(fileName);
		String worldFileExt = BitmapLayer.getWorldFileExt(ext);
        String worldFileName = FileUtils.getPathWithOtherExtension(fileName, worldFileExt);
        ConfigFile worldFileResource = getMapResource(mapLayerFiles, worldFileName, configFile);
        if(worldFileResource == null) {
            log.warn("Can not find word file grid file " + worldFileName + "\n" + configFile);
            return null;
        }

		if(bitmapResource.getFile()==null) {
			res.initResources(bitmapResource, worldFileResource, ext);
		}
		else {
			properties.setProperty(id + ".file", bitmapResource.getFile().getPath());
		}

		final GeoDatum layerGeoDatum;
		if (castor.getGeoDatum() == null) {
			layerGeoDatum = geoDatum;
		}
		else {
			layerGeoDatum = GeoDatum.get(castor.getGeoDatum());
			assert layerGeoDatum != null;
		}
		// The layer datum falls back to the map datum and is passed to the layer by name.
		properties.setProperty(id + ".geoDatum", layerGeoDatum.getName());

		// Convert config scales (1:<scale>) to openmap scales
		if (castor.getMinScale() != null) {
			properties.setProperty(id + ".minScale", String.valueOf(1 / createScaleFromCastor(castor.getMinScale())));
		}
		if (castor.getMaxScale() != null) {
			properties.setProperty(id + ".maxScale", String.valueOf(1 / createScaleFromCastor(castor.getMaxScale())));
		}
		res.setProperties(id, properties);

		if (castor.hasVisible()) {
			res.setVisible(castor.getVisible());
		}
		return res;
	}


	/**
	 * The datum falls back to the map datum. The charset defaults to ISO-8859-1, and a missing
	 * shapes resource gives null. The dbf check below only logs a warning and does not stop the
	 * layer.
	 */
	private static Layer createEsriShapeLayerFromCastor(EsriShapeLayerComplexType castor, GeoDatum geoDatum,
														ConfigFile configFile,
														DataStoreMapLayerResources mapLayerResources,
														ConfigFileSelection<IconDescriptor> iconFiles)
			throws ValidationException {
		final GeoDatum layerGeoDatum;
		if (castor.getGeoDatum() == null) layerGeoDatum = geoDatum;
		else {
			layerGeoDatum = GeoDatum.get(castor.getGeoDatum());
			assert layerGeoDatum != null;
		}

		Charset charset = getCharSet(configFile, castor.getShapeLayerElements().getCharset());
		String fileName = castor.getFile();
		AttributedShapesResource resource = getShapesResource(fileName, layerGeoDatum, charset, mapLayerResources, configFile);
		if (resource == null) {
			log.warn("LocalDataStore.Warn:  Can not find " + fileName + '\n' + configFile);
			return null;
		}


        // A '%' in the tooltip marks attribute placeholders. Either that or class breaks needs the
        // dbf attribute table, so a missing .dbf next to an existing .shp or .sll is reported.
        boolean containsToolTipAttributes = castor.getShapeLayerElements().getToolTip() != null && castor.getShapeLayerElements().getToolTip().contains("%");
        boolean dbfRequired = containsToolTipAttributes ||  castor.getShapeLayerElements().getShapeLayerElementsSequence() != null;
        if (dbfRequired && fileName != null) {

            ConfigFile shpResource = mapLayerResources.getMapLayerFiles().getDefaults().get(FileUtils.getPathWithOtherExtension(fileName, "shp"));
            ConfigFile sllResource = mapLayerResources.getMapLayerFiles().getDefaults().get(FileUtils.getPathWithOtherExtension(fileName, "sll"));
            ConfigFile dbfResource = mapLayerResources.getMapLayerFiles().getDefaults().get(FileUtils.getPathWithOtherExtension(fileName, "dbf"));
            if (dbfResource == null && (shpResource!=null || sllResource!=null)) {
                log.warn("LocalDataStore.Warn:  Dbf file is required when using attributes in tooltip or using class breaks " + fileName);
            }
        }
		String id = castor.getId();
		String name = castor.getName() == null ? castor.getId() : castor.getName();
		return createShapeLayerFromCastor(id, name, castor.getShapeLayerElements(), layerGeoDatum, configFile, iconFiles, resource);
	}

	/**
	 * Server layers need both a known connection id and the cached shapes resource factory;
	 * without either, an error is logged and null returned. Data is fetched through a cache
	 * builder for the connection and remote layer id, and always uses the map datum.
	 */
	private static Layer createServerShapeLayerFromCastor(ServerShapeLayerComplexType castor, GeoDatum geoDatum, ConfigFile configFile,
														  ConfigFileSelection<IconDescriptor> iconFiles,
														  final Map<String, GeoToolsConnectionFactory> connectionFactories)
			throws ValidationException {

		GeoToolsConnectionFactory connectionFactory = connectionFactories.get(castor.getConnectionId());
		if (connectionFactory == null) {
			log.error("Config.Error:  Can not find gis connection " + castor.getConnectionId() + '\n' + configFile);
			return null;
		}

		// Replace with local shape file cache resource
		CachedShapesResourceFactory cachedShapesResourceFactory = FewsInstance.getCachedShapesResourceFactory();
		if (cachedShapesResourceFactory == null) {
			log.error("Config.Error:  Global property  mapLayersCacheDir, required for gis connections\n" + configFile);
			return null;
		}
		AttributedShapesResource resource = cachedShapesResourceFactory.create(
				new GeoToolsShapesCacheBuilder(connectionFactory, castor.getLayerId()));

		String id = castor.getId();
		String name = castor.getName() == null ? castor.getId() : castor.getName();
		return createShapeLayerFromCastor(id, name, castor.getShapeLayerElements(), geoDatum, configFile, iconFiles, resource);
	}

	/**
	 * Without a configured charset, or when the JRE does not support it, ISO-8859-1 is used; only
	 * the second case logs an error.
	 */
	private static Charset getCharSet(ConfigFile configFile, CharsetEnumStringType charSet) {
		Charset charset;
		if (charSet == null) {
			charset = Charset.forName("ISO-8859-1");
		}
		else {
			try {
				charset = Charset.forName(charSet.toString());
			}
			catch (Exception e) {
				log.error("Charset missing in used jre " + charSet  + '\n' + configFile);
				charset = Charset.forName("ISO-8859-1");
			}
		}
		return charset;
	}

	/**
	 * Shared by local and server shape layers. It collects every display setting as properties
	 * keyed by the layer id and applies them in one setProperties call at the end; class breaks
	 * and point images are set on the layer directly.
	 */
	private static Layer createShapeLayerFromCastor(String id, String name,
													ShapeLayerElements castor, GeoDatum geoDatum,
													ConfigFile configFile,
													ConfigFileSelection<IconDescriptor> iconFiles,
													AttributedShapesResource resource) throws ValidationException {

		GeoDatumShapeLayer res = new GeoDatumShapeLayer(resource);
		Properties properties = new Properties();
		properties.setProperty(id + ".prettyName", name);
        properties.setProperty(id + ".geoDatum", geoDatum.getName());
        if (castor.getToolTip() != null) {
            properties.setProperty(id + ".toolTip", castor.getToolTip());
        }

		ShapeLayerElementsChoice2 castorFillColor  = castor.getShapeLayerElementsChoice2();
		Color fillColor;
		// No fill choice means the NONE color, and the line color logic below tests for that.
		if (castorFillColor  == null) {
			fillColor = HtmlColor.NONE;
			}
		else if (castorFillColor.getFillColor() != null) {
			fillColor = createColorFromCastor(castorFillColor.getFillColor());
		}
		else {
			fillColor = createColorFromCastor(castorFillColor.getFillRgbColor());
		}
		// The percentage becomes an alpha channel: 50 gives (int)(0.5*255) = 127, and 100 gives
		// 255.
		if (castor.hasOpaquenessPercentage()) {
			int alpha = (int) (castor.getOpaquenessPercentage() / 100. * 255.);
			fillColor = ColorUtils.createAlphaColor(fillColor, alpha);
		}
		properties.setProperty(id + ".fillColor", formatColor(fillColor));

		boolean containsToolTipAttributes = castor.getToolTip() != null && castor.getToolTip().contains("%");
		ShapeLayerElementsSequence classbreaksSequence = castor.getShapeLayerElementsSequence();
		// Class breaks are set before the line color is chosen because that choice reads
		// res.getClassBreaks().
		if (classbreaksSequence != null) {
			ClassBreaks classBreaks = createClassBreaksFromCastor(classbreaksSequence.getClassBreaks());
			res.setClassBreaks(classBreaks);
			res.setClassBreakAttributeName(classbreaksSequence.getClassBreaksAttributeName());
		}

		ShapeLayerElementsChoice2  castorLineColor = castor.getShapeLayerElementsChoice2() ;
		final Color lineColor;
		// With no line color configured, a layer with neither fill nor class breaks gets black
		// lines so it is still visible; otherwise lines get the NONE color.
		if (castorLineColor == null) {
			// in this situation some color required
			lineColor = fillColor == HtmlColor.NONE && res.getClassBreaks() == null? Color.BLACK : HtmlColor.NONE;
		}
		else if (castorLineColor.getLineColor() != null) {
			lineColor = createColorFromCastor(castorLineColor.getLineColor());
		}
		else {
			lineColor = createColorFromCastor(castorLineColor.getLineRgbColor());
		}
		properties.setProperty(id + ".lineColor", formatColor(lineColor));


		if (castor.getLinePattern() != null) {
			properties.setProperty(id + ".linePattern", castor.getLinePattern().toString());
		}

		if (castor.hasLineDashLength()) {
			properties.setProperty(id + ".lineDashLength", String.valueOf(castor.getLineDashLength()));
		}
		if (castor.hasLineDotLength()) {
			properties.setProperty(id + ".lineDotLength", String.valueOf(castor.getLineDotLength()));
		}
		if (castor.hasLineGapLength()) {
			properties.setProperty(id + ".lineGapLength", String.valueOf(castor.getLineGapLength()));
		}

		// A point size wins over a point icon. The icon is read from iconFiles by id with ImageIO,
		// the stream is closed in finally, and read failures are rethrown unchecked, which
		// addLayerChoice logs before skipping the layer. An unknown icon id only logs an error.
		if (castor.getShapeLayerElementsChoice3() != null) {
			if (castor.getShapeLayerElementsChoice3().hasPointSize()) {
				properties.setProperty(id + ".pointSize", String.valueOf(castor.getShapeLayerElementsChoice3().getPointSize()));
			}
			else {
				String pointIconId = castor.getShapeLayerElementsChoice3().getPointIconId();
				if (pointIconId != null) {
					ConfigFile iconFile = iconFiles.get(pointIconId);
					if (iconFile == null) {
						log.error("Can not find icon " + pointIconId);
					}
					else {
						try {
							InputStream inputStream = iconFile.createInputStream();
							try {
								res.setPointImage(ImageIO.read(inputStream));
							} finally {
								inputStream.close();
							}
						} catch (Exception e) {
							throw new RuntimeException(e);
						}
					}
				}
			}
		}

		if (castor.getMinScale() != null) {
			properties.setProperty(id + ".minScale",  String.valueOf(1 / createScaleFromCastor(castor.getMinScale())));
		}
		if (castor.getMaxScale() != null) {
			properties.setProperty(id + ".maxScale",  String.valueOf(1 / createScaleFromCastor(castor.getMaxScale())));
		}

		// Line widths per scale. Each entry yields a scale: from the obsolete maxScale, from a
		// "1:N" scale, or 1 when neither is given. The scales are sorted together with their
		// widths before they are written.
		if (castor.getLineWidthCount() > 0) {
			LayerLineWidthComplexType[] lineWidthsCastor = castor.getLineWidth();
			float[] scales = new float[lineWidthsCastor.length];
			float[] lineWidths = new float[lineWidthsCastor.length];
			boolean obsoleteMaxScaleUsed = false;

			for (int i = 0; i < lineWidthsCastor.length; i++) {
				LayerLineWidthComplexType lineWidthCastor = lineWidthsCastor[i];
				if (lineWidthCastor.hasMaxScale()) {
					// backware compatibility
					scales[i] = (float) (1.0 / (lineWidthCastor.getMaxScale() - 2.0)); // reversed scale used for sorting
					obsoleteMaxScaleUsed = true;
				}
				else if (lineWidthCastor.getScale() != null) {
					scales[i] = (float) createScaleFromCastor(lineWidthCastor.getScale());
				}
				else {
					scales[i] = 1;
				}
				lineWidths[i] = (float) lineWidthCastor.getValue();
			}
			SortUtils.sort(scales, lineWidths);

			// Each obsolete scale s becomes two points, 0.9999*s and 1.001*s. Below it the
			// previous width holds (1 for the first), above it the configured one. Example: one
			// entry with scale s and width 3 gives scales [0.9999s, 1.001s] and widths [1, 3].
			if (obsoleteMaxScaleUsed) {
				// backware compatibility: create discrete scales with very small intervals around the configured scale, to mimic old behaviour
				float[] newScales = new float[lineWidthsCastor.length * 2];
				float[] newLineWidths = new float[lineWidthsCastor.length * 2];
				float lastLineWidth = 1;
				for (int i = 0; i <lineWidths.length; i++) {
					newScales[i * 2] = 0.9999F * scales[i];
					newScales[i * 2 + 1] = 1.001F * scales[i];
					newLineWidths[i * 2] = lastLineWidth;
					newLineWidths[i * 2 + 1] = lineWidths[i];
					lastLineWidth = lineWidths[i];
				}
				scales = newScales;
				lineWidths = newLineWidths;
			}

			// Convert config scales (1:<scale>) to openmap scales
			float[] invertedScales = new float[scales.length];
			for (int i = 0; i < scales.length; i++) {
				invertedScales[i] = 1 / scales[i];
			}
			properties.setProperty(id + ".scales",  TextUtils.join(FloatArrayUtils.box(invertedScales), " "));
			properties.setProperty(id + ".scalesLineWidths", TextUtils.join(FloatArrayUtils.box(lineWidths), " "));
		}

		// The layer name is the id, and the same id prefixes every property key passed to
		// setProperties.
		res.setName(id);
		if (castor.hasVisible()) {
			res.setVisible(castor.getVisible());
		}
		res.setProperties(id, properties);
		return res;
	}

	/**
	 * Internal config files are returned as they are. For external files it uses the local cache
	 * when a cache directory is configured: a missing original falls back to an existing cache
	 * copy with a warning, otherwise null. With no cache directory the original is returned.
	 * Otherwise the cache is refreshed from the original when needed and the cached copy returned;
	 * an IO failure logs and returns null.
	 */
	public static ConfigFile getMapResource(ConfigFileSelection<MapLayerDescriptor> mapLayerFiles, String name,
            ConfigFile configFile) {
		ConfigFile resource = mapLayerFiles.get(name);
		if(resource != null && !resource.isExternalFile()) {
			// No external file, no caching
			return resource;
		}
		File cacheFile = getMapCacheFile(name);
		if (resource == null) {
			boolean cacheFileExists =  cacheFile != null && cacheFile.exists();
			if (cacheFileExists) {
				// Fall back to the cached copy
				log.warn("Config.Warn:Can not synchronise cache file with original map layer file "
						+ name + " specified in\n" + configFile);
				return new ConfigFile(cacheFile, true);
			}
			return null;
		}

		if (cacheFile == null) {
			return resource; // return (remote) original, no cache
		}

		// A directory that can not be created only sets mapCacheDirError here; this call still
		// goes on and may then fail with an IOException below.
		validateCacheDir(cacheFile.getParentFile());
		try {
			validateCacheFile(resource.getFile(), cacheFile);
			return new ConfigFile(cacheFile, true);
		}
		catch (IOException e) {
			log.error("MapCache.Error: Can not create map cache file " + cacheFile + " from " + resource + "\n" + resource + '\n' +
					ExceptionUtils.getMessage(e), e);
			return null;
		}
	}

	/**
	 * Creates the directory when missing. If it still does not exist, an error is logged once per
	 * call and mapCacheDirError switches caching off for later lookups.
	 */
	private static void validateCacheDir(File cacheDir) {
			if (cacheDir.exists()) return;
			cacheDir.mkdirs();
			if (cacheDir.exists()) return;

			log.error("MapCacheDir.Error: Can not create map cache dir " + cacheDir);
			mapCacheDirError  = true;
	}

	/**
	 * Reads the global property mapLayersCacheDir. Null is returned when caching is switched off,
	 * the property is unset, or the path is relative; a relative path is logged once and switches
	 * caching off. Invalid file name characters in the name become '_', so every resource maps to
	 * a single file directly inside the cache directory.
	 */
	public static File getMapCacheFile(String name) {
		if (mapCacheDirError) return null;
		File cacheDir = GlobalProperties.getFile("mapLayersCacheDir");
		if (cacheDir == null) return null;

		if (!cacheDir.isAbsolute()) {
			log.error("Config.Error: Specify absolute path for global property mapLayersCacheDir and not " + cacheDir);
			mapCacheDirError = true;
			return null;
		}
		String cacheFileName = FileUtils.replaceInvalidFileNameChars(name, '_');
		return new File(cacheDir, cacheFileName);
	}

	/**
	 * Timestamps decide whether the cache is current. A new copy is first written to a temporary
	 * file and then renamed over the cache file, so a failed copy does not leave a partial cache
	 * file under the final name. Names ".temp", then ".temp0", ".temp1" and so on are tried, with
	 * at most 100 creation attempts.
	 */
	private static void validateCacheFile(File mapRemoteFile, File mapCacheFile) throws IOException {
		if (FileUtils.lastModifiedApproximatelyEquals(mapRemoteFile, mapCacheFile)) {
			return; // File already found in cache dir folder
		}
		log.info("MapCache.Info: Create new cache file for " + mapRemoteFile);

		// Create a temporary copy of the original ShapeFileResource.
		// The copy will temporarily be used as a cache and is made persistent on success
		File tempMapCacheFile = new File(mapCacheFile + ".temp");
		int i = 0;
		while(i<100 && !tempMapCacheFile.createNewFile() ) {
			tempMapCacheFile = new File(mapCacheFile + ".temp" + i);
			i++;
		}
		if (!tempMapCacheFile.exists()) {
			throw new IOException("Failed to create cache file");
		}
		try {
			//Create a copy of the shapeFile
			FileUtils.copy(mapRemoteFile, tempMapCacheFile);
			// The copy gets the original's modification time, so the next
			// lastModifiedApproximatelyEquals check finds it current and skips copying.
			tempMapCacheFile.setLastModified(mapRemoteFile.lastModified());
			//Delete the already existing cache file
			mapCacheFile.delete();
			//Create a persistent copy of the cache file
			tempMapCacheFile.renameTo(mapCacheFile);
		}
		finally {
			//Remove the temporary file
			tempMapCacheFile.delete();
		}
		// Checked again after the rename: if the cache file does not carry the original's
		// timestamp, the copy is treated as failed.
		if (FileUtils.lastModifiedApproximatelyEquals(mapRemoteFile, mapCacheFile))
			return;// Copy to cache folder is ok
		throw new IOException("Failed to create cache file");
	}

	/**
	 * Convert config scale string to double scale value, where the config scale is 1:<scale>.
	 */
	private static double createScaleFromCastor(String scaleText) throws ValidationException{
		if (scaleText == null) {
			throw new IllegalArgumentException("scale == null");
		}
		if (!scaleText.startsWith("1:")) {
			throw new ValidationException("scale should start with 1: " + scaleText);
		}
		if (scaleText.length() < 3) {
			throw new ValidationException("scale should start with 1: followed by an positive integer " + scaleText);
		}
		int invertedScale;
		try {
			invertedScale = Integer.parseInt(scaleText.substring(2));
			if(invertedScale == 0) {
				throw new ValidationException("scale should start with 1: followed by an positive integer " + scaleText);
			}
		} catch (NumberFormatException e) {
			throw new ValidationException(e);
		}

		return 1. / invertedScale;
	}

	/**
	 * getRGB includes alpha in the top byte, so the hex text carries it and is padded to 8 digits.
	 * Example: opaque red gives "ffff0000", and a color whose ARGB value is 0 gives "0", padded to
	 * "00000000".
	 */
	private static String formatColor(Color color) {
		return TextUtils.padLeft(Integer.toHexString(color.getRGB()), 8, '0');
	}

    /**
     * The id prefers the configured id, then the name, then the fallback; getExtentNameFromCastor
     * uses the opposite preference for the display name.
     */
    private static String getExtentIdFromCastor(GeoMapExtentComplexType castor, String defaultName) {
        if(castor.getId()!=null) return castor.getId();
        if(castor.getName()!=null) return castor.getName();
        return defaultName;
    }

    private static String getExtentNameFromCastor(GeoMapExtentComplexType castor, String defaultName) {
        if(castor.getName()!=null) return castor.getName();
        if(castor.getId()!=null) return castor.getId();
        return defaultName;
    }

    /**
     * Top/left form the north-west corner and right/bottom the south-east corner, given as x/y in
     * the datum. Both corners are converted to latitude/longitude and passed to OMRect as
     * north-west lat, lon, then south-east lat, lon.
     */
    private static OMRect createExtentFromCastor(GeoMapExtentComplexType castor, GeoDatum geoDatum) {
    	double nwy = Double.parseDouble(castor.getTop());
    	double nwx = Double.parseDouble(castor.getLeft());
    	double sex = Double.parseDouble(castor.getRight());
    	double sey = Double.parseDouble(castor.getBottom());
    	GeoPoint nw = geoDatum.createXYZ(nwx,nwy,0);
    	GeoPoint se = geoDatum.createXYZ(sex,sey,0);
    	OMRect omRect = new OMRect((float)nw.getLatitude(),(float)nw.getLongitude(),(float)se.getLatitude(),(float)se.getLongitude(), 0);
    	return omRect;
    }

    /**
     * A missing period throws NullPointerException explicitly; start and end dates are copied to
     * the castor object.
     */
    public static PeriodComplexType getPeriodCastorObject(Period period){
        if(period == null)
            throw new NullPointerException("Argument period missing");

        PeriodComplexType castorPeriod = new PeriodComplexType();
        castorPeriod.setStartDate(period.getStartDate());
        castorPeriod.setEndDate(period.getEndDate());
        return castorPeriod;
    }

    // ---------------
    // ------ Other methods
    // ---------------

    public static Locale createLocale(LocaleComplexType castor) {
        String language    = castor.getLanguage();
        String country     = castor.getCountry() == null ? language : castor.getCountry();
        String variant     = castor.getVariant() == null ? "" : castor.getVariant();
        return new Locale(language.toLowerCase(), country.toUpperCase(), variant);
    }

	/**
	 * Fills res with one TimeSeriesArrays per variable. Entries with a time series set are read
	 * through the view; flat-file entries are read by WorkflowPluginUtils at the view's system
	 * time; entries with neither are skipped. A repeated variable id logs a warning and the later
	 * data replaces the earlier.
	 */
	public static void getVariableTimeSeries(
			VariableComplexType[] variableComplexTypes,
			RegionConfig regionConfig, TimeSeriesView timeSeriesView, ConfigFile configFile,
			Map<String, TimeSeriesArrays> res,
			TimeZone defaultTimeStepTimeZone)
	throws ValidationException, DataStoreException {
		// reading full time series for all specified time series sets and locations
		for (int i = 0; i < variableComplexTypes.length; i++) {
			VariableComplexType variableComplexType = variableComplexTypes[i];
			
			// Time series datastore type definition
			if (variableComplexType.getTimeSeriesSet() != null) {
				TimeSeriesSet timeSeriesSet = TimeSeriesSet.createFromCastor(variableComplexType.getTimeSeriesSet(), regionConfig, defaultTimeStepTimeZone);

				TimeSeriesArrays timeSeriesArrays = timeSeriesView.read(timeSeriesSet);
				// The key comes from getVariableId, which may replace the parameter id with the
				// configured variable id or type.
				String variableId = getVariableId(timeSeriesSet, variableComplexType);
				Object previous = res.put(variableId, timeSeriesArrays);
				if (previous != null) {
					logConfigWarning("Duplicate variable id found " + variableId, configFile);
				}
			}
			else {
				// Flat file datastore type definition
				if (variableComplexType.getVariableComplexTypeSequence() != null) {
					// Flat-file entries without a variable id all share one key, so a second such
					// entry replaces the first and logs a duplicate warning.
					String variableId = "";
					if (variableComplexType.getVariableId() != null) {
						variableId = variableComplexType.getVariableId();
					}
					TimeSeriesArrays timeSeriesArrays = WorkflowPluginUtils.readVariableData(timeSeriesView.getSystemTime(), variableComplexType);
					Object previous = res.put(variableId, timeSeriesArrays);
					if (previous != null) {
						logConfigWarning("Duplicate variable id found " + variableId, configFile);
					}
				}
			}
		}
	}
	
	/**
	 * Restricted variant: every variable must have a time series set, which is cut down to the
	 * given locations before reading. Duplicates are logged as errors and the later one is kept.
	 */
	public static void getVariableTimeSeries(
			Locations locations,
			VariableComplexType[] variableComplexTypes, 
			RegionConfig regionConfig, TimeSeriesView timeSeriesView, ConfigFile configFile,
			Map<String, TimeSeriesArrays> res,
			TimeZone defaultTimeStepTimeZone)
	throws ValidationException, DataStoreException {

		
		if (locations == null) throw new IllegalArgumentException("locations == null");
		
		// Only reading full time series for specified locations
		for (int i = 0; i < variableComplexTypes.length; i++) {
			VariableComplexType variableComplexType = variableComplexTypes[i];
			if (variableComplexType.getTimeSeriesSet() == null) {
				throw new ValidationException("VariableComplexType must contain TimeSeriesSetComplexType !  Variable Id :" + variableComplexType.getVariableId()); 
			}

            TimeSeriesSet timeSeriesSet = TimeSeriesSet.createFromCastor(variableComplexType.getTimeSeriesSet(), regionConfig, defaultTimeStepTimeZone);
            TimeSeriesSet subSet = timeSeriesSet.createSubSet(locations);
            TimeSeriesArrays timeSeriesArrays = timeSeriesView.read(subSet);
            String variableId = getVariableId(subSet, variableComplexType);
            TimeSeriesArrays previous = res.put(variableId, timeSeriesArrays);
            if (previous != null) {
                log.error("Duplicate variable id found: " + variableId+ "  config file:" + configFile);
            }
		}
	}



    /**
     * Precedence: a variable type other than "any" (any case) wins, then an explicit variable id,
     * then the parameter id. Example: parameter "Q", variable id "flow", type "any" gives "flow".
     */
    private static String getVariableId(TimeSeriesSet timeSeriesSet, VariableComplexType variableComplexType) {
		String variableId = timeSeriesSet.getParameter().getId();
		if (variableComplexType.getVariableId() != null) {
			variableId = variableComplexType.getVariableId();
		}
		if (variableComplexType.getVariableType() != null) {
			String variableType = variableComplexType.getVariableType().toString();
			if (!variableType.equalsIgnoreCase("any")) variableId = variableType;
		}
		return variableId;
	}


    /**
     * Builds class breaks from single breaks and from gradient sequences. A first pass only counts
     * entries so the arrays can be sized: each sequence adds its number of lower values, each
     * single break adds 1. A second pass fills lower values, colors, pixel sizes and labels at a
     * running index k that follows config order.
     */
    public static ClassBreaks createClassBreaksFromCastor(ClassBreaksComplexType castor) throws ValidationException {
		// NaN marks that no rescale ordinal value is configured.
		float ordinalValue = Float.NaN;
		if (castor.hasRescaleAroundOrdinalValue()) ordinalValue = castor.getRescaleAroundOrdinalValue();

		boolean unitVisible = false;
		if (castor.hasUnitVisible()) unitVisible =   castor.getUnitVisible();

        // First pass: count the number of class breaks to size the arrays
        int size = 0;
        for(int i=0,n=castor.getClassBreaksComplexTypeChoiceCount();i<n;i++) {
            ClassBreaksComplexTypeChoiceItem choice = castor.getClassBreaksComplexTypeChoice(i).getClassBreaksComplexTypeChoiceItem();
            ClassBreaksComplexTypeChoiceSequence sequence =  choice.getClassBreaksComplexTypeChoiceSequence ();
            if(sequence!=null)  size += sequence.getLowerValueCount();
            else size += 1;
        }
        float[] lowerValues = new float[size];
        Color[] colors = new Color[size];
        String[] labels = new String[size];
        int[] pixelSizes = new int[size];
        int k=0;
        for(int i=0,n=castor.getClassBreaksComplexTypeChoiceCount();i<n;i++) {
            ClassBreaksComplexTypeChoiceItem choice = castor.getClassBreaksComplexTypeChoice(i).getClassBreaksComplexTypeChoiceItem();
            ClassBreaksComplexTypeChoiceSequence sequence =  choice.getClassBreaksComplexTypeChoiceSequence ();
            if(sequence!=null) {
                float[] values = sequence.getLowerValue();
                Color lowerColor = createColorFromCastor(sequence.getLowerColor());
                Color upperColor = createColorFromCastor(sequence.getUpperColor());
                // Colors are interpolated between lowerColor and upperColor, one per lower value
                // of the sequence.
                Color[] gradientColors = ColorUtils.getGradientColors(lowerColor, upperColor, values.length);
                int lowerOpaqueness;
                if (sequence.hasLowerOpaquenessPercentage()) {
                    lowerOpaqueness = sequence.getLowerOpaquenessPercentage();
                }
                else {lowerOpaqueness = 100;}
                int upperOpaqueness;
                if (sequence.hasUpperOpaquenessPercentage()) {
                    upperOpaqueness = sequence.getUpperOpaquenessPercentage();
                }
                else {upperOpaqueness = 100;}
                for (int j = 0; j < gradientColors.length; j++) {
                    // Opaqueness runs linearly in integer arithmetic. Example: 5 values from 100
                    // to 0 give percentages 100, 75, 50, 25, 0, and then alphas 255, 191, 127, 63,
                    // 0. A missing percentage counts as 100.
                    int percentage = lowerOpaqueness + j * (upperOpaqueness - lowerOpaqueness) / (gradientColors.length -1);
                    int alpha = (percentage * 255) / 100;
                    gradientColors[j] = ColorUtils.createAlphaColor(gradientColors[j], alpha);
                }

                System.arraycopy(gradientColors, 0, colors, k , values.length);
                System.arraycopy(values , 0 , lowerValues, k , values.length);

                int lowerLength, upperLength;
                // Symbol sizes are interpolated only when both ends are given, e.g. 3 values from
                // 8 to 16 give 8, 12, 16; otherwise each gets the default size 12.
                if ( sequence.hasLowerSymbolSize() && sequence.hasUpperSymbolSize() ){
                    lowerLength=sequence.getLowerSymbolSize();
                    upperLength=sequence.getUpperSymbolSize();

                    for (int j = 0; j < values.length; j++) {
                        pixelSizes[k+j] = lowerLength + j * (upperLength - lowerLength) / (values.length - 1) ;
                    }
                }
                else{
                    for (int j = 0; j < values.length; j++) {
                        pixelSizes[k+j]=12;
                    }
                }
                k+=values.length;

            }else{
                // A single break arrives as either a color element or a break element, with the
                // same content type.
                ClassBreakComplexType breakComplexType = choice.getColor() != null ?  choice.getColor() : choice.getBreak();
                lowerValues[k] = breakComplexType.getLowerValue();
                Color color =  createColorFromCastor(breakComplexType.getColor());
                if (breakComplexType.hasOpaquenessPercentage()) {
                    int alpha = (int) (breakComplexType.getOpaquenessPercentage() / 100. * 255.);
                    color = ColorUtils.createAlphaColor(color, alpha);
                }
                colors[k] = color;
                if (breakComplexType.hasSymbolSize()  ){
                    pixelSizes[k] = breakComplexType.getSymbolSize();
                } else {
                    pixelSizes[k] = 12;
                }
                // Only single breaks carry labels; sequence entries leave their label slots null.
                labels[k] = breakComplexType.getLabel();
                k++;
            }
        }

        // When no break has a label, the labels array is replaced by null.
        if(!ObjectArrayUtils.containsNonNull(labels)) {
            labels=null;
        }
        // Missing values default to the transparent color; a configured opaqueness replaces the
        // alpha of whichever color is used.
        Color missingValueColor = castor.getMissingValueColor() == null ? ColorUtils.TRANSPARENT_COLOR :  createColorFromCastor(castor.getMissingValueColor());
		if (castor.hasMissingValueOpaquenessPercentage()) {
			int alpha = (int) (castor.getMissingValueOpaquenessPercentage() / 100. * 255.);
			missingValueColor = ColorUtils.createAlphaColor(missingValueColor, alpha);
		}
		// When every size is the default 12, the array is dropped, which leaves ClassBreaks
		// without per-class pixel sizes.
		if ( IntArrayUtils.max(pixelSizes) == 12 && IntArrayUtils.min(pixelSizes) == 12 ) {
		    pixelSizes = null;
		}

		return new ClassBreaks(lowerValues, colors, pixelSizes, labels, missingValueColor, unitVisible, ordinalValue);
	}

    /**
     * Returns four sets in a fixed order: values, directions, u components, v components; kinds
     * that are not used are null. The first non-empty form decides the mode: plain sets,
     * value/direction pairs, u/v pairs, or dataLayer elements. A null value type from
     * TimeSeriesSets is taken as a mix of types and rejected.
     */
    public static TimeSeriesSets[] createGridPlotTimeSeriesSets(GridPlotComplexType gridPlot, RegionConfig regionConfig, TimeZone defaultTimeStepTimeZone)
            throws ValidationException {

        GridPlotComplexTypeChoice choice1  = gridPlot.getGridPlotComplexTypeChoice();

        int count1 = choice1.getGridPlotComplexTypeChoiceSequenceCount();
        int count2 = choice1.getGridPlotComplexTypeChoiceSequence2Count();
        int count3 = choice1.getGridPlotComplexTypeChoiceSequence3Count();
        int dataLayerCount = choice1.getDataLayerCount();

        final TimeSeriesSets timeSeriesSets;
        final TimeSeriesSets directionTimeSeriesSets;
        final TimeSeriesSets uTimeSeriesSets;
        final TimeSeriesSets vTimeSeriesSets ;
        // All specified times series set should be  of  the same type, otherwise ValidationException is thrown
        if(count1 > 0) {
            TimeSeriesSet[] timeSeriesSetArray = new TimeSeriesSet [count1];
            for (int i = 0; i < count1; i++) {
                GridPlotComplexTypeChoiceSequence sequence = choice1.getGridPlotComplexTypeChoiceSequence(i);
                GridPlotComplexTypeChoiceSequenceItem item = sequence.getGridPlotComplexTypeChoiceSequenceItem();
                //From top to bottom
                timeSeriesSetArray[count1 - 1 - i] = TimeSeriesSet.createFromCastor(item.getTimeSeriesSet(), regionConfig, defaultTimeStepTimeZone);
            }
            timeSeriesSets = new TimeSeriesSets(timeSeriesSetArray);
            directionTimeSeriesSets = null;
            uTimeSeriesSets = null;
            vTimeSeriesSets = null;
            TimeSeriesValueType valueType = timeSeriesSets.getValueType();
            if(valueType== null ) {
                throw new ValidationException("All specified times series set should be of the same type" + gridPlot.getId());
            }
        }
        else  if(count2 > 0) {

            TimeSeriesSet[] valueTimeSeriesSetArray = new TimeSeriesSet [count2];
            TimeSeriesSet[] directionTimeSeriesSetArray = new TimeSeriesSet [count2];

            for (int i = 0; i < count2; i++) {
                GridPlotComplexTypeChoiceSequence2 sequence = choice1.getGridPlotComplexTypeChoiceSequence2(i);
                GridPlotComplexTypeChoiceSequence2Item item = sequence.getGridPlotComplexTypeChoiceSequence2Item();
                //From top to bottom
                valueTimeSeriesSetArray[count2 - 1 - i] = TimeSeriesSet.createFromCastor(item.getValueTimeSeriesSet(), regionConfig,  defaultTimeStepTimeZone);
                directionTimeSeriesSetArray[count2 - 1 - i] = TimeSeriesSet.createFromCastor(item.getDirectionTimeSeriesSet(), regionConfig, defaultTimeStepTimeZone);
            }

            timeSeriesSets = new TimeSeriesSets(valueTimeSeriesSetArray);
            directionTimeSeriesSets = new TimeSeriesSets(directionTimeSeriesSetArray);
            uTimeSeriesSets = null;
            vTimeSeriesSets = null;
            TimeSeriesValueType valueType = timeSeriesSets.getValueType();
            TimeSeriesValueType valueType2 = directionTimeSeriesSets.getValueType();
            // Value and direction sets must both have a single type, and the same one.
            if(valueType== null  || valueType2 == null || valueType != valueType2  ) {
                throw new ValidationException("All specified times series set should be of the same type" + gridPlot.getId());
            }

        }else  if(count3 > 0) {

            TimeSeriesSet[] uTimeSeriesSetArray = new TimeSeriesSet [count3];
            TimeSeriesSet[] vTimeSeriesSetArray = new TimeSeriesSet [count3];

            for (int i = 0; i < count3; i++) {
                GridPlotComplexTypeChoiceSequence3 sequence = choice1.getGridPlotComplexTypeChoiceSequence3(i);
                GridPlotComplexTypeChoiceSequence3Item item = sequence.getGridPlotComplexTypeChoiceSequence3Item();
                //From top to bottom
                uTimeSeriesSetArray[count3 - 1 - i] = TimeSeriesSet.createFromCastor(item.getUTimeSeriesSet(),regionConfig,  defaultTimeStepTimeZone);
                vTimeSeriesSetArray[count3 - 1 - i] = TimeSeriesSet.createFromCastor(item.getVTimeSeriesSet(), regionConfig, defaultTimeStepTimeZone);
            }

            uTimeSeriesSets = new TimeSeriesSets(uTimeSeriesSetArray);
            vTimeSeriesSets = new TimeSeriesSets(vTimeSeriesSetArray);
            timeSeriesSets = null;
            directionTimeSeriesSets = null;

            TimeSeriesValueType valueType = uTimeSeriesSets.getValueType();
            TimeSeriesValueType valueType2 = vTimeSeriesSets.getValueType();
            if(valueType== null  || valueType2 == null || valueType != valueType2  ) {
                throw new ValidationException("All specified times series set should be of the same type" + gridPlot.getId());
            }

        }else  if(dataLayerCount > 0){

            // In dataLayer mode the kinds may not be mixed across layers, and lists keep config
            // order, unlike the reversed legacy forms. Each branch checks the lists filled by
            // earlier layers, so a mix is caught whichever kind comes first.
            ArrayList<TimeSeriesSet> timeSeriesSetList = new ArrayList<TimeSeriesSet>();
            ArrayList<TimeSeriesSet> directionTimeSeriesSetList = new ArrayList<TimeSeriesSet>();
            ArrayList<TimeSeriesSet> uTimeSeriesSetList = new ArrayList<TimeSeriesSet>();
            ArrayList<TimeSeriesSet> vTimeSeriesSetList = new ArrayList<TimeSeriesSet>();

            GridPlotDataLayerComplexType[] dataLayers = choice1.getDataLayer();
            for (int i = 0; i < dataLayerCount; i++) {
                GridPlotDataLayerComplexTypeChoice choice = dataLayers[i].getGridPlotDataLayerComplexTypeChoice();

                if(choice.getTimeSeriesSet() != null) {
                    timeSeriesSetList.add(TimeSeriesSet.createFromCastor(choice.getTimeSeriesSet(), regionConfig, defaultTimeStepTimeZone));
                    if(directionTimeSeriesSetList.size() > 0 || uTimeSeriesSetList.size() > 0 || vTimeSeriesSetList.size() > 0 ) {
                        throw new ValidationException("Time series sets in different dataLayers should be of the same type " + gridPlot.getId());
                    }

                }else if(choice.getGridPlotDataLayerComplexTypeChoiceSequence() != null ){

                    timeSeriesSetList.add(TimeSeriesSet.createFromCastor(choice.getGridPlotDataLayerComplexTypeChoiceSequence().getValueTimeSeriesSet(), regionConfig, defaultTimeStepTimeZone));
                    directionTimeSeriesSetList.add(TimeSeriesSet.createFromCastor(choice.getGridPlotDataLayerComplexTypeChoiceSequence().getDirectionTimeSeriesSet(), regionConfig, defaultTimeStepTimeZone));
                    // A value/direction layer after a value-only layer leaves the two lists with
                    // different sizes, which is rejected too.
                    if( uTimeSeriesSetList.size() > 0 ||  vTimeSeriesSetList.size() > 0 || (timeSeriesSetList.size() != directionTimeSeriesSetList.size()) ) {
                        throw new ValidationException("Time series sets in different dataLayers should be of the same type " + gridPlot.getId());
                    }
                }else if( choice.getGridPlotDataLayerComplexTypeChoiceSequence2() != null ){
                   uTimeSeriesSetList.add(TimeSeriesSet.createFromCastor(choice.getGridPlotDataLayerComplexTypeChoiceSequence2().getUTimeSeriesSet(), regionConfig, defaultTimeStepTimeZone));
                   vTimeSeriesSetList.add(TimeSeriesSet.createFromCastor(choice.getGridPlotDataLayerComplexTypeChoiceSequence2().getVTimeSeriesSet(), regionConfig, defaultTimeStepTimeZone));
                    if( directionTimeSeriesSetList.size() > 0 || timeSeriesSetList.size() > 0  ) {
                        throw new ValidationException("Time series sets in different dataLayers should be of the same type " + gridPlot.getId());
                    }

                }
            }
            timeSeriesSets = timeSeriesSetList.size() > 0 ? new TimeSeriesSets(timeSeriesSetList) : null;
            directionTimeSeriesSets = directionTimeSeriesSetList.size() > 0 ? new TimeSeriesSets(directionTimeSeriesSetList) : null;
            uTimeSeriesSets = uTimeSeriesSetList.size() > 0 ? new TimeSeriesSets(uTimeSeriesSetList) : null;
            vTimeSeriesSets = vTimeSeriesSetList.size() > 0 ? new TimeSeriesSets(vTimeSeriesSetList) : null;

        }else{
            // No form had any entry, which the schema is expected to prevent.
            throw new RuntimeException("schema corrupt");
        }

        return new TimeSeriesSets[] {  timeSeriesSets,  directionTimeSeriesSets , uTimeSeriesSets, vTimeSeriesSets};
    }


    /**
     * Like createGridPlotTimeSeriesSets, but it builds DataLayer objects and keeps only locations
     * visible at the given time. Every location of every set, before filtering, is added to
     * usedLocations. Sets with no visible location are dropped, and pairs are kept only when both
     * halves are non-empty and have the same size. The result may be an empty list when nothing is
     * visible.
     */
    public static ArrayList<DataLayer> createGridPlotDataLayers(GridPlotComplexType gridPlot, RegionConfig regionConfig, TimeZone defaultTimeStepTimeZone, long time, Set<Location> usedLocations )
            throws ValidationException {

        GridPlotComplexTypeChoice choice1  = gridPlot.getGridPlotComplexTypeChoice();

        int count1 = choice1.getGridPlotComplexTypeChoiceSequenceCount();
        int count2 = choice1.getGridPlotComplexTypeChoiceSequence2Count();
        int count3 = choice1.getGridPlotComplexTypeChoiceSequence3Count();
        int dataLayerCount = choice1.getDataLayerCount();

        ArrayList<DataLayer> dataLayerList = new ArrayList<DataLayer>();
        // All specified times series set should be  of  the same type, otherwise ValidationException is thrown
        if(count1 > 0) {

            ArrayList<TimeSeriesSet> timeSeriesSetList = new ArrayList<TimeSeriesSet>();
            for (int i = 0; i < count1; i++) {
                GridPlotComplexTypeChoiceSequence sequence = choice1.getGridPlotComplexTypeChoiceSequence(i);
                GridPlotComplexTypeChoiceSequenceItem item = sequence.getGridPlotComplexTypeChoiceSequenceItem();
                //From top to bottom
                TimeSeriesSet timeSeriesSet = TimeSeriesSet.createFromCastor(item.getTimeSeriesSet(), regionConfig, defaultTimeStepTimeZone);
                addToUsedLocations(timeSeriesSet.getLocations(),usedLocations);
                // Filtering comes after the used-location bookkeeping, so hidden locations still
                // count as used.
                timeSeriesSet = TimeSeriesSet.retainVisibleLocations(timeSeriesSet, time);
                if(!timeSeriesSet.getLocations().isEmpty()) {
                    // Inserting at index 0 reverses config order, matching the array order of the
                    // legacy forms in createGridPlotTimeSeriesSets.
                    timeSeriesSetList.add(0, timeSeriesSet);
                }
            }

            if (!timeSeriesSetList.isEmpty()) {

                DataLayer dataLayer = new DataLayer();
                TimeSeriesSets timeSeriesSets = new TimeSeriesSets(timeSeriesSetList);
                dataLayer.setTimeSeriesSets(timeSeriesSets);
                dataLayerList.add(dataLayer);

                TimeSeriesValueType valueType = timeSeriesSets.getValueType();
                if (valueType == null) {
                    // The type check runs only when something is visible; an all-hidden plot
                    // returns no layer without checking.
                    throw new ValidationException("All specified times series set should be of the same type " + gridPlot.getId());
                }
            }
        }
        else  if(count2 > 0) {

            ArrayList<TimeSeriesSet> valueTimeSeriesSetList = new ArrayList<TimeSeriesSet>();
            ArrayList<TimeSeriesSet> directionTimeSeriesSetList = new ArrayList<TimeSeriesSet>();

            for (int i = 0; i < count2; i++) {
                GridPlotComplexTypeChoiceSequence2 sequence = choice1.getGridPlotComplexTypeChoiceSequence2(i);
                GridPlotComplexTypeChoiceSequence2Item item = sequence.getGridPlotComplexTypeChoiceSequence2Item();
                //From top to bottom
                TimeSeriesSet valueTimeSeriesSet = TimeSeriesSet.createFromCastor(item.getValueTimeSeriesSet(), regionConfig,  defaultTimeStepTimeZone);
                TimeSeriesSet directionTimeSeriesSet = TimeSeriesSet.createFromCastor(item.getDirectionTimeSeriesSet(), regionConfig, defaultTimeStepTimeZone);
                addToUsedLocations(valueTimeSeriesSet.getLocations(),usedLocations);
                addToUsedLocations(directionTimeSeriesSet.getLocations(),usedLocations);
                valueTimeSeriesSet  = TimeSeriesSet.retainVisibleLocations(valueTimeSeriesSet, time);
                directionTimeSeriesSet = TimeSeriesSet.retainVisibleLocations(directionTimeSeriesSet, time);

                if (!valueTimeSeriesSet.getLocations().isEmpty() && !directionTimeSeriesSet.getLocations().isEmpty() &&
                        (valueTimeSeriesSet.getLocations().size() == directionTimeSeriesSet.getLocations().size())
                        ) {
                    valueTimeSeriesSetList.add(0,valueTimeSeriesSet);
                    directionTimeSeriesSetList.add(0,directionTimeSeriesSet);
                }
            }

            if (!valueTimeSeriesSetList.isEmpty() && !directionTimeSeriesSetList.isEmpty() &&
                    (valueTimeSeriesSetList.size() == directionTimeSeriesSetList.size()) ) {
                DataLayer dataLayer = new DataLayer();
                TimeSeriesSets valueTimeSeriesSets = new TimeSeriesSets(valueTimeSeriesSetList);
                TimeSeriesSets directionTimeSeriesSets = new TimeSeriesSets(directionTimeSeriesSetList);
                dataLayer.setTimeSeriesSets(valueTimeSeriesSets);
                dataLayer.setDirectionTimeSeriesSets(directionTimeSeriesSets);
                dataLayerList.add(dataLayer);
                TimeSeriesValueType valueType = valueTimeSeriesSets.getValueType();
                TimeSeriesValueType valueType2 = directionTimeSeriesSets.getValueType();
                if (valueType == null || valueType2 == null || valueType != valueType2) {
                    throw new ValidationException("All specified times series sets should be of the same type " + gridPlot.getId());
                }
            }

        }
        else if( count3 > 0 ){

            ArrayList<TimeSeriesSet> uTimeSeriesSetList = new ArrayList<TimeSeriesSet>();
            ArrayList<TimeSeriesSet> vTimeSeriesSetList = new ArrayList<TimeSeriesSet>();

            for (int i = 0; i < count3; i++) {
                GridPlotComplexTypeChoiceSequence3 sequence = choice1.getGridPlotComplexTypeChoiceSequence3(i);
                GridPlotComplexTypeChoiceSequence3Item item = sequence.getGridPlotComplexTypeChoiceSequence3Item();
                //From top to bottom
                TimeSeriesSet uTimeSeriesSet = TimeSeriesSet.createFromCastor(item.getUTimeSeriesSet(), regionConfig,  defaultTimeStepTimeZone);
                TimeSeriesSet vTimeSeriesSet = TimeSeriesSet.createFromCastor(item.getVTimeSeriesSet(), regionConfig, defaultTimeStepTimeZone);
                addToUsedLocations(uTimeSeriesSet.getLocations(),usedLocations);
                addToUsedLocations(vTimeSeriesSet.getLocations(),usedLocations);
                uTimeSeriesSet  = TimeSeriesSet.retainVisibleLocations(uTimeSeriesSet, time);
                vTimeSeriesSet = TimeSeriesSet.retainVisibleLocations(vTimeSeriesSet, time);

                if (!uTimeSeriesSet.getLocations().isEmpty() && !vTimeSeriesSet.getLocations().isEmpty() &&
                        (uTimeSeriesSet.getLocations().size() == vTimeSeriesSet.getLocations().size())
                        ) {
                    uTimeSeriesSetList.add(0,uTimeSeriesSet);
                    vTimeSeriesSetList.add(0,vTimeSeriesSet);
                }
            }

            if (!uTimeSeriesSetList.isEmpty() && !vTimeSeriesSetList.isEmpty()
                    && (uTimeSeriesSetList.size() == vTimeSeriesSetList.size())  ) {
                DataLayer dataLayer = new DataLayer();
                TimeSeriesSets uTimeSeriesSets = new TimeSeriesSets(uTimeSeriesSetList);
                TimeSeriesSets vTimeSeriesSets = new TimeSeriesSets(vTimeSeriesSetList);
                dataLayer.setUTimeSeriesSets(uTimeSeriesSets);
                dataLayer.setVTimeSeriesSets(vTimeSeriesSets);
                dataLayerList.add(dataLayer);

                TimeSeriesValueType valueType = uTimeSeriesSets.getValueType();
                TimeSeriesValueType valueType2 = vTimeSeriesSets.getValueType();
                if (valueType == null || valueType2 == null || valueType != valueType2) {
                    throw new ValidationException("All specified times series set should be of the same type " + gridPlot.getId());
                }
            }

        }else  if(dataLayerCount > 0){

            GridPlotDataLayerComplexType[] dataLayersComplexTypes = choice1.getDataLayer();
            for (int i = 0; i < dataLayerCount; i++) {

                // Data layers are visited in reverse config order, so the returned list starts
                // with the last configured layer.
                GridPlotDataLayerComplexType dataLayerComplexType = dataLayersComplexTypes[dataLayerCount - 1 - i];
                GridPlotDataLayerComplexTypeChoice choice = dataLayerComplexType.getGridPlotDataLayerComplexTypeChoice();

                DataLayer dataLayer = new DataLayer();

                Color arrowColor = (dataLayerComplexType.getArrowColor() == null)?null:createColorFromCastor(dataLayerComplexType.getArrowColor());
                dataLayer.setArrowColor(arrowColor);

                dataLayer.setArrowSymbol(dataLayerComplexType.getArrowSymbol());
                // Arrows are flipped when the configured direction is FROM.
                dataLayer.setFlipArrow(dataLayerComplexType.getArrowDirection()== GridPlotDirectionTypeEnumStringType.FROM);
                dataLayer.setMultipleArrowsPerValue(dataLayerComplexType.getMultipleArrowsPerValue());
                dataLayer.setArrowOverlap(dataLayerComplexType.getArrowOverlap());
                dataLayer.setArrowMinimumPixelDistanceBetweenTwoCellCenters(dataLayerComplexType.getArrowMinimumPixelDistanceBetweenTwoCellCenters());

                if(choice.getTimeSeriesSet() != null) {

                    TimeSeriesSet timeSeriesSet = TimeSeriesSet.createFromCastor(choice.getTimeSeriesSet(), regionConfig, defaultTimeStepTimeZone);
                    addToUsedLocations(timeSeriesSet.getLocations(),usedLocations);
                    timeSeriesSet = TimeSeriesSet.retainVisibleLocations(timeSeriesSet, time);

                    if(!timeSeriesSet.getLocations().isEmpty()) {
                        dataLayer.setTimeSeriesSets(new TimeSeriesSets(timeSeriesSet));
                    }else{
                        // A layer with nothing visible is skipped entirely, including its arrow
                        // settings.
                        continue;
                    }

                }else if(choice.getGridPlotDataLayerComplexTypeChoiceSequence() != null ){

                    TimeSeriesSet valueTimeSeriesSet = TimeSeriesSet.createFromCastor(choice.getGridPlotDataLayerComplexTypeChoiceSequence().getValueTimeSeriesSet(), regionConfig, defaultTimeStepTimeZone);
                    TimeSeriesSet directionTimeSeriesSet = TimeSeriesSet.createFromCastor(choice.getGridPlotDataLayerComplexTypeChoiceSequence().getDirectionTimeSeriesSet(), regionConfig, defaultTimeStepTimeZone);
                    addToUsedLocations(valueTimeSeriesSet.getLocations(),usedLocations);
                    addToUsedLocations(directionTimeSeriesSet.getLocations(),usedLocations);
                    valueTimeSeriesSet  = TimeSeriesSet.retainVisibleLocations(valueTimeSeriesSet, time);
                    directionTimeSeriesSet = TimeSeriesSet.retainVisibleLocations(directionTimeSeriesSet, time);

                    if ( !valueTimeSeriesSet.getLocations().isEmpty() && !directionTimeSeriesSet.getLocations().isEmpty() &&
                            valueTimeSeriesSet.getLocations().size() == directionTimeSeriesSet.getLocations().size()
                            ) {

                        dataLayer.setTimeSeriesSets(new TimeSeriesSets(valueTimeSeriesSet));
                        dataLayer.setDirectionTimeSeriesSets(new TimeSeriesSets(directionTimeSeriesSet));

                    }else {
                        continue;
                    }

                }else if( choice.getGridPlotDataLayerComplexTypeChoiceSequence2() != null ){

                    TimeSeriesSet uTimeSeriesSet = TimeSeriesSet.createFromCastor(choice.getGridPlotDataLayerComplexTypeChoiceSequence2().getUTimeSeriesSet(), regionConfig, defaultTimeStepTimeZone);
                    TimeSeriesSet vTimeSeriesSet = TimeSeriesSet.createFromCastor(choice.getGridPlotDataLayerComplexTypeChoiceSequence2().getVTimeSeriesSet(), regionConfig, defaultTimeStepTimeZone);
                    addToUsedLocations(uTimeSeriesSet.getLocations(),usedLocations);
                    addToUsedLocations(vTimeSeriesSet.getLocations(),usedLocations);
                    uTimeSeriesSet  = TimeSeriesSet.retainVisibleLocations(uTimeSeriesSet, time);
                    vTimeSeriesSet = TimeSeriesSet.retainVisibleLocations(vTimeSeriesSet, time);

                    if ( !uTimeSeriesSet.getLocations().isEmpty() && !vTimeSeriesSet.getLocations().isEmpty() &&
                            uTimeSeriesSet.getLocations().size() == vTimeSeriesSet.getLocations().size() )  {

                        dataLayer.setUTimeSeriesSets(new TimeSeriesSets(uTimeSeriesSet));
                        dataLayer.setVTimeSeriesSets(new TimeSeriesSets(vTimeSeriesSet));
                    }else {
                        continue;
                    }

                }

                // Each data layer holds exactly one kind of set: values, value/direction, or u/v.
                dataLayerList.add(dataLayer);
            }

        }else{
            throw new RuntimeException("schema corrupt");
        }

        return dataLayerList;
    }

	/**
	 * Either argument may be null, and then nothing is recorded. The Set keeps each location once
	 * even when several time series sets share it.
	 */
	private static void addToUsedLocations(Locations locations, Set<Location> usedLocations) {
		if(usedLocations!=null && locations != null) {
			for(int i=0;i<locations.size();i++) {
				usedLocations.add(locations.get(i));
			}
		}
	}

    /**
     * Writes the message followed by the config file on the next line, with the LocalDataStore
     * warning prefix.
     */
    public static void logConfigWarning(String msg, ConfigFile configFile) {
		log.warn("LocalDataStore.Warn: " + msg + '\n' + configFile);
	}

	/**
	 * No projection element means the caller's default. Otherwise the alternatives are tried in a
	 * fixed order and the first present one is used. An unknown datum name, or no alternative at
	 * all, is treated as an unvalidated file and throws unchecked.
	 */
	public static GeoDatum getGridProjection(GridProjection castor, GeoDatum defaultProjection) {
		if (castor == null) {
			return defaultProjection;
		}
		if (castor.getGeoDatum() != null) {
			GeoDatum res = GeoDatum.get(castor.getGeoDatum());
			if (res == null) {
				throw new RuntimeException("grids.xml file is not validated, unknown geodatum " + castor.getGeoDatum());
			}
			return res;
		}
		else if (castor.getPolarStereographic() != null) {
			return createPolarStereoGraphic(castor.getPolarStereographic());
		}
		else if (castor.getRotatedNorthPole() != null) {
			return createRotatedNorthPole(castor.getRotatedNorthPole());
		}
		else if (castor.getRotatedSouthPole() != null) {
			return createRotatedSouthPole(castor.getRotatedSouthPole());
		}
		else if (castor.getRotatedCartesian() != null) {
			return createRotatedCartesianFromCastor(castor.getRotatedCartesian());
		}
		else if  (castor.getLambertConformalConic() != null) {
			return createLambertConformalConic(castor.getLambertConformalConic());
		}
		else {
			throw new RuntimeException("grids.xml file is not validated");
		}
	}

	/**
	 * The rotation point is given as x/y in the base datum, which is named by the element.
	 */
	private static GeoDatum createRotatedCartesianFromCastor(RotatedCartesianComplexType rotatedCartesian) {
		GeoDatum baseGeoDatum = GeoDatum.get(rotatedCartesian.getGeoDatum());
		double x = rotatedCartesian.getX();
		double y = rotatedCartesian.getY();
		GeoPoint rotationPoint = baseGeoDatum.createXYZ(x, y, 0);
		return GeoDatum.getRotatedCartesian(baseGeoDatum, rotationPoint, rotatedCartesian.getCounterClockwiseAngle());
	}

	private static GeoDatum createRotatedSouthPole(LatLongComplexType rotatedSouthPole) {
		return GeoDatum.getRotatedSouthPole(new Wgs1984Point(rotatedSouthPole.getLatitude(), rotatedSouthPole.getLongitude()));
	}

	private static GeoDatum createRotatedNorthPole(LatLongComplexType rotatedNorthPole) {
		return GeoDatum.getRotatedNorthPole(new Wgs1984Point(rotatedNorthPole.getLatitude(), rotatedNorthPole.getLongitude()));
	}

	/**
	 * The origin is given as WGS 1984 latitude/longitude. A true scaling latitude or a scale at
	 * origin that is absent is passed as NaN.
	 */
	private static GeoDatum createPolarStereoGraphic(PolarStereographicGeoDatumComplexType castor) {

		GeoPoint origin = GeoDatum.WGS_1984.createLatLongZ(
				castor.getOriginLatitude(),
				castor.getOriginLongitude(),
				0);
		PolarStereographicGeoDatumComplexTypeChoice choice = castor.getPolarStereographicGeoDatumComplexTypeChoice();
		final double trueScalingLatitude;
		if (choice.hasTrueScalingLatitude()) {
			trueScalingLatitude = choice.getTrueScalingLatitude();
		}
		else {
			trueScalingLatitude = Double.NaN;
		}
		final double scaleAtOrigin;
		if (choice.hasScaleAtOrigin()) {
			scaleAtOrigin = choice.getScaleAtOrigin();
		}
		else {
			scaleAtOrigin = Double.NaN;
		}

		return GeoDatum.getPolarStereographic(origin, trueScalingLatitude, scaleAtOrigin, castor.getEquatorRadius(), castor.getPoleRadius());

	}
	/**
	 * Origin in WGS 1984 plus the two standard parallel latitudes.
	 */
	private static GeoDatum createLambertConformalConic(LambertConformalConicGeoDatumComplexType castor) {
		return LambertConformalConicPoint.getGeoDatum(new Wgs1984Point(castor.getOriginLatitude(), castor.getOriginLongitude()),
													   castor.getFirstStandardParallelLatitude(),
													   castor.getSecondStandardParallelLatitude());
	}

    /**
     * Without coefficients only the lapse rate variable is set, to 0.6. Otherwise the configured
     * rate is set, plus the reference elevation under ZIN or ZOUT depending on
     * useReferenceElevation; other values set no elevation.
     */
    public static Converter createFromCastor(ElevationLapseCoefficientsComplexType castorEquations) {
        HashMap<String,Double> coefficients = new HashMap<String,Double>();
        if(castorEquations==null) {
        	coefficients.put(ElevationLapseEquation.LAPSERATE_VARIABLE, 0.6);
        }
        else {
	        double lapseRate = castorEquations.getTemperatureLapseRate();
	        coefficients.put(ElevationLapseEquation.LAPSERATE_VARIABLE, lapseRate);

	        if(castorEquations.getUseReferenceElevation().equals(ElevationLapseCoefficientsComplexTypeUseReferenceElevationType.INPUT)){
	            double elevation = castorEquations.getReferenceElevation();
	            coefficients.put(ElevationLapseEquation.ZIN_VARIABLE, elevation);
	        }
	        else if(castorEquations.getUseReferenceElevation().equals(ElevationLapseCoefficientsComplexTypeUseReferenceElevationType.OUTPUT)){
	            double elevation = castorEquations.getReferenceElevation();
	            coefficients.put(ElevationLapseEquation.ZOUT_VARIABLE, elevation);
	        }
        }
        return new ElevationLapse(new ElevationLapseEquation(coefficients));
    }

	/**
	 * Builds a two-row table with one column per record. The type puts level and flow in opposite
	 * rows: type 0 puts level in row 0 and flow in row 1, type 1 swaps them. Example: one record
	 * with level 1.0 and flow 5.0 under type 0 gives rows [1.0] and [5.0]. Other types throw.
	 */
	public static Converter createFromCastor(RatingCurveTypeEnumStringType ratingCurveType, RatingCurveTableComplexType castorTable) {
		if (castorTable == null) {
			throw new IllegalArgumentException("castorTable missing");
		}
		if (ratingCurveType == null) {
			throw new IllegalArgumentException("ratingCurveType");
		}

		RatingCurveTableRecordComplexType[] records = castorTable.getRatingCurveTableRecord();
		int level;
		int flow;
		if (ratingCurveType.getType() == 0) {
			level = 0; flow = 1;
		}
		else if (ratingCurveType.getType() == 1) {
			level = 1; flow = 0;
		}
		else {
			throw new IllegalArgumentException("Unknow RatingCurve type: " + ratingCurveType);
		}

		float[][] table = new float[2][records.length];
		for (int i = 0; i < records.length; i++) {
			table[level][i] = records[i].getLevel();
			table[flow][i] = records[i].getFlow();
		}
		return new TableConverter(table);
	}

	/**
	 * Row 0 holds the inputs and row 1 the outputs, one column per record in config order.
	 */
	public static TableConverter createFromCastor(TransformationTableComplexType castorTable) {
		if (castorTable == null) {
			throw new IllegalArgumentException("castorTable missing");
		}
		
		TransformationTableRecordComplexType[] records = castorTable.getTableRecord();
		float[][] table = new float[2][records.length];
		for (int i = 0; i < records.length; i++) {
			table[0][i] = records[i].getInput();
			table[1][i] = records[i].getOutput();
		}
		return new TableConverter(table);
	}

	/**
	 * Reads the whole file as text and validates it with FewsXmlValidator. It then unmarshals with
	 * Castor validation off, since the text was already checked. The file path serves as system id
	 * for parser messages.
	 */
	public static <T> T unmarshal(File file, Class<T> complexTypeClass) throws IOException, FewsException, MarshalException, ValidationException {
		final String xmlText = FileUtils.readText(file);
		FewsXmlValidator.validate(file.getPath(), xmlText);
		return unmarshallSkipValidation(xmlText, file.getPath(), complexTypeClass);
	}

	public static <T> T unmarshallSkipValidation(String xmlText, String virtualFileName, Class<T> complexTypeClass) throws MarshalException, ValidationException {
		return unmarshallSkipValidation(new StringReader(xmlText), virtualFileName, complexTypeClass);
	}

	/**
	 * A new Unmarshaller is created per call. The virtual file name becomes the InputSource system
	 * id, so parser messages and relative references use it.
	 */
	public static <T> T unmarshallSkipValidation(Reader reader, String virtualFileName, Class<T> complexTypeClass) throws MarshalException, ValidationException {
		Unmarshaller unmarshaller = new Unmarshaller(complexTypeClass);
		InputSource is = new InputSource(reader);
		is.setSystemId(virtualFileName);
		unmarshaller.setValidation(false);
		return (T) unmarshaller.unmarshal(is);
	}

	/**
	 * The writer is closed in every case, also when marshalling fails. Any failure becomes an
	 * IOException that names the virtual file. Validation is off, and the schema location is
	 * looked up by schema name.
	 */
	public static void marshal(Writer writer, String virtualFileName, Object castor, String rootElementName, String schemaName) throws IOException {
		try {
			try {
				Marshaller marshaller = new Marshaller(writer);
				marshaller.setValidation(false);
				marshaller.setRootElement(rootElementName);
				marshaller.setSchemaLocation(FewsSchemaLocations.get(schemaName));
				marshaller.marshal(castor);
			}
			finally {
				writer.close();	
			}			
		}
		catch (Exception e) {
			throw new IOException("Can not write " + virtualFileName + ' ' + ExceptionUtils.getMessage(e), e);
		}			
	}
	
	/**
	 * The root element name also serves as the file name in error messages. Closing a StringWriter
	 * has no effect, so its text is still available after marshal closes it.
	 */
	public static String getXmlText(Object castor, String rootElementName, String schemaName) throws IOException {
		StringWriter writer = new StringWriter(100);
		marshal(writer, rootElementName,  castor, rootElementName, schemaName);
		return writer.toString();
	}
	
	/**
	 * Unlike the prefixed overload, values are typed: Integer, Float, String or Boolean. A bool
	 * must be exactly "true" or "false", case sensitive. Numbers and bools that do not parse throw
	 * ValidationException. A repeated key keeps the later value.
	 */
	public static Map<String,Object> createPropertiesFromCastor(PropertiesComplexType propertiesComplexType)
			throws ValidationException {
		if (propertiesComplexType == null) {
			return new HashMap<>();
		}
		Map<String,Object> res = new HashMap<>(propertiesComplexType.getPropertiesChoiceCount());
		for (PropertiesChoice propertiesComplexTypeChoiceItem : propertiesComplexType.getPropertiesChoice()) {
			FloatPropertyComplexType floatProperty = propertiesComplexTypeChoiceItem.getFloat();
			IntPropertyComplexType intProperty = propertiesComplexTypeChoiceItem.getInt();
			StringPropertyComplexType stringProperty = propertiesComplexTypeChoiceItem.getString();
			BoolPropertyComplexType boolProperty = propertiesComplexTypeChoiceItem.getBool(); 
			if (intProperty != null) {
				try {
					final int value = TextUtils.parseInt(intProperty.getValue());
					res.put(intProperty.getKey(), value);
				}
				catch (NumberFormatException e) {
					throw new ValidationException("Config.Error: Value " + intProperty.getValue() + " specified for " + intProperty.getKey() + " property is not an integer");
				}
			}
			else if (floatProperty != null) {
				try {
					final float value = TextUtils.parseFloat(floatProperty.getValue());
					res.put(floatProperty.getKey(), value);
				}
				catch (NumberFormatException e) {
					throw new ValidationException("Config.Error: Value " + floatProperty.getValue() + " specified for " + floatProperty.getKey() + " property is not a float");
				}
			}
			else if (stringProperty != null) {
				res.put(stringProperty.getKey(), stringProperty.getValue());
			}
			else if (boolProperty != null) {
				final boolean value;
				if (boolProperty.getValue().equals("true")) {
					value = true;
				}
				else if (boolProperty.getValue().equals("false")) {
					value = false;
				}
				else {
					throw new ValidationException("Config.Error: Value " + boolProperty.getValue() + " specified for " + boolProperty.getKey() + " property is not a boolean");
				}
				res.put(boolProperty.getKey(), value);
			}
			else {
				throw new RuntimeException("Schema is edited without updating the source code");
			}
		}

		return res;
	}

	/**
	 * Inverse of createPropertiesFromCastor: a null map gives null, meaning no properties. Only
	 * String, Float, Integer and Boolean values are accepted; anything else, such as a Double,
	 * throws. Elements follow the map's iteration order.
	 */
	public static PropertiesComplexType createCastorPropertiesFromMap(Map<String, Object> map) {
		if (map == null) {
			return null; // Meaning no properties
		}

		PropertiesComplexType res = new PropertiesComplexType();
		char[] tempBuffer = null;
		for (Map.Entry<String, Object> entry : map.entrySet()) {
			PropertiesChoice choiceItem = new PropertiesChoice();
			String key = entry.getKey();
			Object value = entry.getValue();
			if (value instanceof String) {
				StringPropertyComplexType property = new StringPropertyComplexType();
				property.setKey(key);
				property.setValue((String)value);
				choiceItem.setString(property);
			}
			else if (value instanceof Float) {
				FloatPropertyComplexType property = new FloatPropertyComplexType();
				property.setKey(key);
				// The format buffer is allocated at the first Float and reused for every later
				// one.
				if(tempBuffer == null) {
					tempBuffer = new char[20];
				}
				float number = (Float) value;
				// The float is written with '.' as decimal separator and at most as many decimals
				// as MathUtils.getMaxNumberOfDecimals gives for it.
				String text = TextUtils.format(number, '.', 0, MathUtils.getMaxNumberOfDecimals(number), tempBuffer);
				property.setValue(text);
				choiceItem.setFloat(property);
			}
			else if (value instanceof Integer) {
				IntPropertyComplexType property = new IntPropertyComplexType();
				property.setKey(key);
				property.setValue(value.toString());
				choiceItem.setInt(property);
			}
			else if (value instanceof Boolean) {
				BoolPropertyComplexType property = new BoolPropertyComplexType();
				property.setKey(key);
				property.setValue(value.toString());
				choiceItem.setBool(property);
			}
			else {
				throw new IllegalArgumentException();
			}
			res.addPropertiesChoice(choiceItem);
		}
		return res;
	}

	/**
	 * Resolves a shape layer by its path without extension, looking for a .shp and an .sll. When a
	 * cache factory exists, an external .shp is cached in the layer datum, and an external .sll or
	 * an absolute path found in neither is cached as WGS 1984. Otherwise a local .shp is opened
	 * directly, then an .sll through the data store resources. Failing both, an error is logged
	 * and null returned.
	 */
	public static AttributedShapesResource getShapesResource(String fileName, GeoDatum geoDatum, Charset charset,
															 DataStoreMapLayerResources mapLayerResources,   ConfigFile configFile) {
		String pathWithoutExt = FileUtils.getPathWithoutExt(fileName);
		ConfigFile shpResource = mapLayerResources.getMapLayerFiles().getDefaults().get(pathWithoutExt + ".shp");
		ConfigFile sllResource = mapLayerResources.getMapLayerFiles().getDefaults().get(pathWithoutExt + ".sll");

		// Use cached ESRI shape resources if a cache factory is available
		if (FewsInstance.getCachedShapesResourceFactory() != null) {
			if (shpResource != null && shpResource.isExternalFile()) {
				return FewsInstance.getCachedShapesResourceFactory().create(
						new ShapeFileCacheBuilder(shpResource.getFile(), geoDatum, charset));
			}
			else if (sllResource != null && sllResource.isExternalFile()) {
				return FewsInstance.getCachedShapesResourceFactory().create(
						new ShapeFileCacheBuilder(sllResource.getFile(), GeoDatum.WGS_1984, charset));
			}
			else {
				// Not found in the map layer files, try the file name as absolute path
				File file = new File(fileName);
				if (shpResource == null && sllResource == null && file.isAbsolute()) {
					return FewsInstance.getCachedShapesResourceFactory().create(
							new ShapeFileCacheBuilder(file, GeoDatum.WGS_1984, charset));
				}
			}
		}

		// Use  original esri shape resources
		if (shpResource != null && shpResource.getFile() != null) {
			return ShapeFileResourceFactory.create(shpResource.getFile(), geoDatum, charset);
		}
		if (sllResource != null) {
			// Shape store resources
			return mapLayerResources.getSllResource(pathWithoutExt, charset, geoDatum);
		}

		// A .shp found without a local file gets a message asking for an .sll instead.
		if (shpResource != null) {
			log.error("Config.Error: Please upload sll file instead of shp file " +
                    pathWithoutExt + ".sll" + '\n' + configFile);
		}
		if (shpResource == null) {
			log.error("Config.Error: Can not find " + pathWithoutExt + ".sll" + '\n' + configFile);
		}
		return null;
	}


    /**
     * Same lookup order as the DataStoreMapLayerResources overload, but it reads from a plain file
     * selection and wraps an .sll in a DataStoreSllFileResource over that selection.
     */
    public static AttributedShapesResource getShapesResource(String fileName, GeoDatum geoDatum,
                                                                      Charset charset,
                                                                      ConfigFileSelection<MapLayerDescriptor> mapLayerFiles,
                                                                      ConfigFile configFile) {
        String pathWithoutExt = FileUtils.getPathWithoutExt(fileName);
        ConfigFile shpResource = mapLayerFiles.get(pathWithoutExt + ".shp");
        ConfigFile sllResource = mapLayerFiles.get(pathWithoutExt + ".sll");

        // Use cached ESRI shape resources if a cache factory is available
        if (FewsInstance.getCachedShapesResourceFactory() != null) {
            if (shpResource != null && shpResource.isExternalFile()) {
                return FewsInstance.getCachedShapesResourceFactory().create(
                        new ShapeFileCacheBuilder(shpResource.getFile(), geoDatum, charset));
            }
            else if (sllResource != null && sllResource.isExternalFile()) {
                return FewsInstance.getCachedShapesResourceFactory().create(
                        new ShapeFileCacheBuilder(sllResource.getFile(), GeoDatum.WGS_1984, charset));
            }
            else {
                // Not found in the map layer files, try the file name as absolute path
                File file = new File(fileName);
                if (shpResource == null && sllResource == null && file.isAbsolute()) {
                    return FewsInstance.getCachedShapesResourceFactory().create(
                            new ShapeFileCacheBuilder(file, GeoDatum.WGS_1984, charset));
                }
            }
        }

        // Use  original esri shape resources
        if (shpResource != null && shpResource.getFile() != null) {
            return ShapeFileResourceFactory.create(shpResource.getFile(), geoDatum, charset);
        }
        if (sllResource != null)
        {
            // Shape store resources, use original sll file
            return new DataStoreSllFileResource(mapLayerFiles, pathWithoutExt, charset, geoDatum);
        }

        if (shpResource != null) {
            log.error("Config.Error: Please upload sll file instead of shp file " +
                    pathWithoutExt + ".sll" + '\n' + configFile);
        }
        if (shpResource == null) {
            log.error("Config.Error: Can not find " + pathWithoutExt + ".sll" + '\n' + configFile);
        }
        return null;
    }

	/**
	 * Converts each point in the same datum; the result has the same length and order as the
	 * input.
	 */
	public static GeoPoint[] createGeoPointsFromCastor(GeoPointComplexType[] castor, GeoDatum geoDatum) {
		GeoPoint[] res = new GeoPoint[castor.length];
		for (int i = 0; i < res.length; i++) {
			res[i] = createGeoPointFromCastor(castor[i], geoDatum);
		}
		return res;
	}

	/**
	 * A missing z is taken as 0.
	 */
	public static GeoPoint createGeoPointFromCastor(GeoPointComplexType castor, GeoDatum geoDatum) {
		double x = castor.getX();
		double y = castor.getY();
		double z = castor.hasZ() ? castor.getZ() : 0;
		return geoDatum.createXYZ(x, y, z);
	}

	/**
	 * z is written only when the point has one, so a point without z reads back with the default z
	 * of 0.
	 */
	public static GeoPointComplexType createCastorGeoPoint(GeoPoint geoPoint) {
		GeoPointComplexType res = new GeoPointComplexType();
		res.setX(geoPoint.getX());
		res.setY(geoPoint.getY());
		if (geoPoint.isZAvailable()) {
			res.setZ(geoPoint.getZ());
		}
		return res;
	}

	
	
}
