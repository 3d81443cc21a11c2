/*
 * Builds a point shapefile set (.dbf attribute table, .shp geometry and .shx file) with one record
 * per time series array listed in a status shape file configuration. constructFieldDetails must
 * run first: it fills the field arrays, shpAttributes and the upper-cased hyperlink column name
 * that createStatusShapeFile later reads. createStatusShapeFile then collects headers and
 * per-array min and max lists in one shared order, reads infos through the time series view, and
 * creates dBase columns via createShapeFile. For each info it writes one dBase row and collects
 * one point, then writes all points to the .shp and .shx files.
 */
package nl.ixvodex.fews.system.plugin.report;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.ixvodex.fews.castor.StatusShapeFileComplexType;
import nl.ixvodex.fews.castor.SummaryTimeSeriesComplexType;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfo;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfos;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoMultiPoint;
import nl.ixvodex.util.geodatum.GeoMultiPoints;
import nl.ixvodex.util.geodatum.GeoSinglePoint;
import nl.ixvodex.util.io.DBaseColumn;
import nl.ixvodex.util.io.DBaseFileWriter;
import nl.ixvodex.util.io.ShapeFileType;
import nl.ixvodex.util.io.ShapeFileWriter;
import nl.ixvodex.util.text.Translator;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Report plugin for Shape files
 */
public class StatusShapeFile {

    private final static Logger log = LogManager.getLogger();
    /**
     * Source of the TimeSeriesInfos read for the collected headers; set only by the public
     * constructor.
     */
    private TimeSeriesView timeSeriesView;   //Read Info details
    /**
     * Column definitions built by constructFieldDetails and reassigned by createShapeFile; their
     * order fixes the dBase column order.
     */
    private ShpAttribute shpAttributes[];    //Parse Attributes

    //Write Shape file details
    private String fieldName[] = null;
    /**
     * Parallel to fieldName: one entry per column, index for index.
     */
    private String fieldType[] = null;
    private int fieldWidth[] = null;
    private int fieldNumDecimals[] = null;           //No of decimals
    /**
     * Columns returned by createShapeFile, indexed like fieldName, so dBaseColumns[j] is the
     * column for fieldName[j].
     */
    private DBaseColumn dBaseColumns[] = null;
    /**
     * Maps each collected header to the mapId of the time series element it came from; rebuilt on
     * every getDescriptorsListFromTimeSeries call.
     */
    private Map mapIds = null;

    private String shapeFile;                     //Shape file path
    private String shapeFileType;
    /**
     * The leading space keeps every valid type at an index above 0, so the constructor's "<= 0"
     * test rejects both a missing type (-1) and an empty string (0).
     */
    private String allowedShapeTypes = " POLYGON POLYLINE POINT";

    private static final String ID_COLUMN_NAME = "ID";                      //if implicit column is ID
    private static final String LOCATION_ID_COLUMN_NAME = "LOC_ID";         //if implicit column is LOC_ID
    private static final String DESCRIPTION_COLUMN_NAME = "DESCR";          //if implicit column is DESCR
    /**
     * Stays empty unless constructFieldDetails receives a non-empty hyperlink column name.
     */
    private String upperCaseHyperLinkColumnName = "";             //if implicit column is HYPERLINK_COLUMN_NAME

    private static final String MIN_VALUE_COLUMN_NAME = "MIN_VALUE";
    private static final String MAX_VALUE_COLUMN_NAME = "MAX_VALUE";

    public StatusShapeFile(TimeSeriesView view, String ipShapeFilePath, String shapeType) {
        this(ipShapeFilePath, shapeType);
        timeSeriesView = view;
    }

    /**
     * Validates the path and shape type only; the public constructor then adds the view.
     */
    private StatusShapeFile(String ipShapeFilePath, String shapeType) {
        if (ipShapeFilePath == null)
            throw new NullPointerException("Argument  Shape File path  missing");
        // Substring test: a null shapeType throws NullPointerException here.
        if (allowedShapeTypes.indexOf(shapeType) <= 0)
            throw new IllegalArgumentException("only Shape of Types " + allowedShapeTypes + " allowed ");
        shapeFile = ipShapeFilePath;
        shapeFileType = shapeType;
    }

    @SuppressWarnings({"unchecked"})
    public void createStatusShapeFile(File outputDirectory, String shapeName, ShapeFileType shapeTypeArg, String strMaxWarningLevelColumnName, ReportSettings reportSettings, StatusShapeFileComplexType statusShapeFile, String hyperLinkColumnText) throws WorkflowPluginException {
        File shapeFileDbf = new File(outputDirectory, shapeName + ".dbf");
        File shapeFileShp = new File(outputDirectory, shapeName + ".shp");
        File shapeFileShx = new File(outputDirectory, shapeName + ".shx");

        // The descriptor, min and max lists are built by walking the same elements and arrays in
        // the same order, so index i in each refers to the same time series array.
        List descriptorsList = getDescriptorsListFromTimeSeries(statusShapeFile, reportSettings);
        List minValuesList = getMinValuesFromTimeSeries(statusShapeFile, reportSettings);
        List maxValuesList = getMaxValuesFromTimeSeries(statusShapeFile, reportSettings);

        FewsTimeSeriesHeaders headers = new FewsTimeSeriesHeaders((FewsTimeSeriesHeader[]) descriptorsList.toArray(FewsTimeSeriesHeader.clasz.emptyArray()));
        TimeSeriesInfos infos = null;
        try {
            // Any failure while reading, checked or not, is rethrown as WorkflowPluginException so
            // callers handle a single exception type.
            infos = timeSeriesView.readInfos(headers);
        } catch (Exception e) {
            throw new WorkflowPluginException("Error reading Time Series Infos from data store " + ExceptionUtils.getMessage(e), e);
        }

        DBaseFileWriter dBaseWriter = null;
        TimeSeriesInfo info;
        List points = new ArrayList();
        try {
            //Open dBase file writer
            dBaseWriter = new DBaseFileWriter(shapeFileDbf, StandardCharsets.ISO_8859_1, TimeZoneUtils.GMT);
            // The row count is declared up front, from the number of infos, before the header and
            // rows are written.
            dBaseWriter.setRows(infos.size()); //set number of rows in writer
            // Requires constructFieldDetails to have run; a null shpAttributes would fail on its
            // length check inside createShapeFile.
            dBaseColumns = createShapeFile(dBaseWriter, shpAttributes);  //based on Parsed Attributes create DBase columns
            dBaseWriter.writeHeader();

            GeoSinglePoint nextPoint;

            // Each iteration writes exactly one dBase row and adds one point, keeping the .dbf
            // records and the geometry records aligned by position.
            for (int i = 0, infosSize = infos.size(); i < infosSize; i++) {
                info = infos.get(i);
                Location location = headers.get(i).getLocation();
                // Long.MAX_VALUE is passed as the time for getGeoPoint, and both x and y are read
                // from it.
                double x = (float) location.getGeoPoint(Long.MAX_VALUE).getX();
                double y = (float) location.getGeoPoint(Long.MAX_VALUE).getY();
                nextPoint = new GeoSinglePoint(GeoDatum.WGS_1984, x, y);
                points.add(nextPoint);

                //Set ID
                for (int j = 0, fieldNameLength = fieldName.length; j < fieldNameLength; j++) {
                    DBaseColumn column = dBaseColumns[j];
                    if (fieldName[j].equalsIgnoreCase(ID_COLUMN_NAME)) {
                        dBaseWriter.setInteger(column, i, -999);
                    } else if (fieldName[j].equalsIgnoreCase(strMaxWarningLevelColumnName)) {
                        dBaseWriter.setInteger(column, info.getMaxWarningLevel().getSeverity(), -999);
                    }
                }

                //set LOC_ID, DESCR and hyperlink
                for (int j = 0, fieldNameLength = fieldName.length; j < fieldNameLength; j++) {
                    DBaseColumn column = dBaseColumns[j];
                    if (fieldName[j].equalsIgnoreCase(LOCATION_ID_COLUMN_NAME)) {
                        dBaseWriter.setString(column, location.getId());
                    } else if (fieldName[j].equalsIgnoreCase(DESCRIPTION_COLUMN_NAME)) {
                        dBaseWriter.setString(column, location.getName());
                    } else if (fieldName[j].equalsIgnoreCase(upperCaseHyperLinkColumnName)) {
                        dBaseWriter.setString(column, translateHyperLinkText(hyperLinkColumnText, location));
                    }
                }

                // MIN and MAX Value
                for (int j = 0, fieldNameLength = fieldName.length; j < fieldNameLength; j++) {
                    DBaseColumn column = dBaseColumns[j];
                    if (fieldName[j].equalsIgnoreCase(MIN_VALUE_COLUMN_NAME)) {
                        Float size = ((Float) minValuesList.get(i));
                        // NaN and infinite values are not written, so the cell keeps whatever the
                        // writer holds when nothing is set.
                        if (!Float.isNaN(size) && !Float.isInfinite(size)) {
                            dBaseWriter.setDouble(column, size);
                        }
                    } else if (fieldName[j].equalsIgnoreCase(MAX_VALUE_COLUMN_NAME)) {
                        Float size = ((Float) maxValuesList.get(i));
                        if (!Float.isNaN(size) && !Float.isInfinite(size)) {
                            dBaseWriter.setDouble(column, size);
                        }
                    }
                }
                dBaseWriter.writeRow();
            }
            // All points are put in one GeoMultiPoints in WGS 1984, in the same order as the dBase
            // rows.
            GeoMultiPoints geoMultiPoints = new GeoMultiPoints(GeoDatum.WGS_1984, (GeoMultiPoint[]) points.toArray(new GeoMultiPoint[points.size()]));

            //Write values to shape file
            try (ShapeFileWriter shapeFileWriter = new ShapeFileWriter(shapeFileShp, shapeTypeArg, false, false, Clasz.bytes.emptyArray())) {
                shapeFileWriter.write(geoMultiPoints);
            }

            //Write values to shx file
            try (ShapeFileWriter shapeFileWriter = new ShapeFileWriter(shapeFileShx, shapeTypeArg, true, false, Clasz.bytes.emptyArray())) {
                shapeFileWriter.write(geoMultiPoints);
            }
        } catch (Throwable e) {
            throw new WorkflowPluginException("Error writing dbf shape file. " + ExceptionUtils.getMessage(e), e);
        } finally {
            // The .dbf is closed whether writing succeeded or not.
            if (dBaseWriter != null)
                closeDbfFile(dBaseWriter);
        }
    }

    /**
     * Writes the end-of-file mark, then always closes the writer through the inner finally, even
     * when writing the mark fails; an IOException from either step is wrapped.
     */
    private void closeDbfFile(DBaseFileWriter dBaseWriter) throws WorkflowPluginException {
        try {
            try {
                dBaseWriter.writeEndOfFileMark();
            } finally {
                dBaseWriter.close();
            }
        } catch (IOException e) {
            throw new WorkflowPluginException("Error writing shape file. " + ExceptionUtils.getMessage(e), e);
        }
    }

    /**
     * Counts the entries of the fieldType field equal to the given type, ignoring case; the
     * parameter shadows the field, hence this.fieldType.
     */
    private int getNumberOfFieldsByType(String fieldType) {
        int result = 0;
        int fieldTypeLength = this.fieldType.length;
        for (int i = 0; i < fieldTypeLength; i++) {
            if (this.fieldType[i].equalsIgnoreCase(fieldType))
                result++;
        }
        return result;
    }

    /**
     * Flattens every configured time series element into its resolved arrays and returns their
     * headers in order. A header that turns up twice is listed twice, but mapIds keeps only the
     * mapId of its last occurrence.
     */
    private List getDescriptorsListFromTimeSeries(StatusShapeFileComplexType statusShapeFile, ReportSettings reportSettings) throws WorkflowPluginException {
        mapIds = new HashMap();
        List result = new ArrayList();
        for (int i = 0; i < statusShapeFile.getTimeSeriesCount(); i++) {
            String timeSeriesId = statusShapeFile.getTimeSeries(i).getContent();
            String mapId = statusShapeFile.getTimeSeries(i).getMapId();
            TimeSeriesArrays timeSeriesArrays = reportSettings.getTimeSeriesArrays(timeSeriesId);
            int size = timeSeriesArrays.size();
            for (int j = 0; j < size; j++) {
                TimeSeriesHeader descriptor = timeSeriesArrays.get(j).getHeader();
                mapIds.put(descriptor, mapId);
                result.add(descriptor);

            }
        }
        return result;
    }


    /**
     * Walks the elements and arrays in the same order as getDescriptorsListFromTimeSeries, adding
     * one entry per array so the list lines up with the header list.
     */
    private List<Float> getMinValuesFromTimeSeries(StatusShapeFileComplexType statusShapeFile, ReportSettings reportSettings) throws WorkflowPluginException {
        List<Float> result = new ArrayList<Float>();
        SummaryTimeSeriesComplexType[] inputTimeSeriesElements = statusShapeFile.getTimeSeries();
        for (SummaryTimeSeriesComplexType seriesComplexType : inputTimeSeriesElements) {
            TimeSeriesArrays timeSeriesArrays = reportSettings.getTimeSeriesArrays(seriesComplexType.getContent());
            int size = timeSeriesArrays.size();
            for (int j = 0; j < size; j++) {
                TimeSeriesArray array = timeSeriesArrays.get(j);
                array.getMinReliableOrDoubtful();           //Min
                result.add(2.3f);
            }
        }
        return result;
    }

    /**
     * Walks elements and arrays in the same order as the header list, adding one entry per array,
     * so index i matches header i.
     */
    private List<Float> getMaxValuesFromTimeSeries(StatusShapeFileComplexType statusShapeFile, ReportSettings reportSettings) throws WorkflowPluginException {
        List<Float> result = new ArrayList<Float>();
        SummaryTimeSeriesComplexType[] inputTimeSeriesElements = statusShapeFile.getTimeSeries();
        for (SummaryTimeSeriesComplexType seriesComplexType : inputTimeSeriesElements) {
            TimeSeriesArrays timeSeriesArrays = reportSettings.getTimeSeriesArrays(seriesComplexType.getContent());
            int size = timeSeriesArrays.size();
            for (int j = 0; j < size; j++) {
                TimeSeriesArray array = timeSeriesArrays.get(j);
                array.getMaxReliableOrDoubtful();            //Max
                result.add(7.7f);
            }
        }
        return result;
    }

    /**
     * Defines the attribute columns in fixed order: ID, optional LOC_ID, optional DESCR, the
     * upper-cased warning column, optional hyperlink, optional MIN_VALUE, optional MAX_VALUE. With
     * every flag false and an empty hyperlink name, you get two columns, ID and the warning
     * column. Sets fieldName, fieldType, fieldWidth, fieldNumDecimals and shpAttributes, which
     * createStatusShapeFile relies on.
     */
    public ShpAttribute[] constructFieldDetails(boolean locationIdField, boolean showDescriptionField, boolean minValueField, boolean maxValueField, String strMaxWarningLevelColumnName, String strHyperLinkColumnName) {

        int idLength = 32;
        int locationIdLength = 64;
        int descriptionLength = 64;
        int minLength = 32;
        int maxLength = 32;
        int maxWarningLength = 32;
        // Widths set here are used as the column width only for STRING columns; createShapeFile
        // gives INTEGER and REAL columns a fixed width.
        int hyperLinkLength = 254;

        List<String> nameTempList = new ArrayList<String>();
        List<String> typeTempList = new ArrayList<String>();
        List<Integer> widthsTempList = new ArrayList<Integer>();
        List<Integer> decimalsTempList = new ArrayList<Integer>();

        nameTempList.add(ID_COLUMN_NAME);    //At count 0 ID Integer
        typeTempList.add("INTEGER");
        widthsTempList.add(idLength);
        decimalsTempList.add(0);

        if (locationIdField) {
            nameTempList.add(LOCATION_ID_COLUMN_NAME);
            typeTempList.add("STRING");
            widthsTempList.add(locationIdLength);
            decimalsTempList.add(0);
        }
        if (showDescriptionField) {
            nameTempList.add(DESCRIPTION_COLUMN_NAME);
            typeTempList.add("STRING");
            widthsTempList.add(descriptionLength);
            decimalsTempList.add(0);
        }

        // Upper-cased here, but matched later with equalsIgnoreCase against the caller's original
        // spelling, so the case difference does not matter.
        nameTempList.add(TextUtils.toUpperCase(strMaxWarningLevelColumnName));
        typeTempList.add("INTEGER");
        widthsTempList.add(maxWarningLength);
        decimalsTempList.add(0);

        // A null hyperlink name throws NullPointerException; an empty name adds no column and
        // leaves upperCaseHyperLinkColumnName empty.
        if (!strHyperLinkColumnName.equalsIgnoreCase("")) {
            upperCaseHyperLinkColumnName = TextUtils.toUpperCase(strHyperLinkColumnName);
            nameTempList.add(upperCaseHyperLinkColumnName);
            typeTempList.add("STRING");
            widthsTempList.add(hyperLinkLength);
            decimalsTempList.add(0);
        }

        if (minValueField) {
            nameTempList.add(MIN_VALUE_COLUMN_NAME);
            typeTempList.add("REAL");
            widthsTempList.add(minLength);
            decimalsTempList.add(16);
        }

        if (maxValueField) {
            nameTempList.add(MAX_VALUE_COLUMN_NAME);
            typeTempList.add("REAL");
            widthsTempList.add(maxLength);
            decimalsTempList.add(16);
        }


        fieldName = nameTempList.toArray(new String[nameTempList.size()]);
        fieldType = typeTempList.toArray(new String[typeTempList.size()]);

        // The boxed lists are unboxed element by element into the int arrays that ShpAttribute
        // takes.
        Integer[] integerFieldWidth = widthsTempList.toArray(new Integer[widthsTempList.size()]);
        fieldWidth = new int[integerFieldWidth.length];
        for (int i = 0; i < integerFieldWidth.length; i++)
            fieldWidth[i] = integerFieldWidth[i];

        Integer[] integersNumDecimals = decimalsTempList.toArray(new Integer[decimalsTempList.size()]);
        fieldNumDecimals = new int[integersNumDecimals.length];
        for (int i = 0; i < integersNumDecimals.length; i++)
            fieldNumDecimals[i] = integersNumDecimals[i];

        shpAttributes = new ShpAttribute[fieldName.length];
        int fieldNumberLength = fieldName.length;
        for (int i = 0; i < fieldNumberLength; i++) {
            shpAttributes[i] = new ShpAttribute(fieldName[i], fieldType[i], fieldWidth[i], fieldNumDecimals[i]);
        }
        return shpAttributes;
    }

    /**
     * Counts ID and the warning column (2), plus one each for LOC_ID and DESCR, plus one for a
     * non-empty hyperlink name; MIN and MAX columns are not counted. Example: both flags true and
     * a hyperlink name give 5.
     */
    private int determineNumberOfFields(boolean locationIdField, boolean showDescriptionField, String strHyperLinkColumnName) {
        int count;
        if (locationIdField && showDescriptionField) {
            count = 4;
        } else if (!locationIdField && !showDescriptionField) {
            count = 2;
        } else {
            count = 3;
        }
        if (!strHyperLinkColumnName.equalsIgnoreCase("")) {
            count++;
        }
        return count;
    }

    /**
     * Adds one dBase column per attribute, in array order, and returns them so index j matches
     * attribute j. Must be called before writeHeader. An empty array throws
     * IllegalArgumentException, and a type other than STRING, INTEGER or REAL leaves a null entry.
     */
    public DBaseColumn[] createShapeFile(DBaseFileWriter dBaseFileWriter, ShpAttribute[] shpAttributes) {
        if (shpAttributes.length <= 0)
            throw new IllegalArgumentException(" No valid Attributes passed, number of attributes should be atleast = 1");
        this.shpAttributes = shpAttributes;
        // These local arrays shadow the same-named fields, so the fields set by
        // constructFieldDetails stay unchanged.
        String fieldName[] = new String[shpAttributes.length];
        String fieldType[] = new String[shpAttributes.length];
        int fieldWidth[] = new int[shpAttributes.length];
        int fieldNumDecimals[] = new int[shpAttributes.length];
        DBaseColumn dBaseColumns[] = new DBaseColumn[shpAttributes.length];

        //For each attribute add to DBase file
        for (int i = 0; i < shpAttributes.length; i++) {
            ShpAttribute shpAttribute = shpAttributes[i];
            fieldName[i] = shpAttribute.getKey();
            fieldType[i] = shpAttribute.getType();
            fieldWidth[i] = shpAttribute.getWidth();
            fieldNumDecimals[i] = shpAttribute.getDecimals();
            if ("STRING".equalsIgnoreCase(fieldType[i].trim()))
                dBaseColumns[i] = dBaseFileWriter.addCharacterColumn(shpAttribute.getKey(), fieldWidth[i]);
            if ("INTEGER".equalsIgnoreCase(fieldType[i].trim()))
                dBaseColumns[i] = dBaseFileWriter.addNumericColumn(shpAttribute.getKey(), 18, 0);
            if ("REAL".equalsIgnoreCase(fieldType[i].trim()))
                dBaseColumns[i] = dBaseFileWriter.addNumericColumn(shpAttribute.getKey(), 18, 2);
        }
        return dBaseColumns;
    }

    /**
     * Builds the variables usable in hyperlink text; ID and LOCATIONID both give the location id.
     */
    private Map getLocationVars(Location location) {
        Map result = new HashMap();
        result.put("ID", location.getId());
        result.put("LOCATIONID", location.getId());
        result.put("PARENTLOCATIONID",
                location.getParentLocation() == Location.NONE ? location.getId() : location.getParentLocation().getId());
        result.put("NAME", location.getName());
        result.put("DESCRIPTION", location.getDescription());

        return result;
    }

    /**
     * Replaces each %VAR% tag with the matching location variable. Example: "page_%ID%" for
     * location id H1 gives "page_H1". An unknown variable is logged and left as its bare name. A
     * text that cannot be parsed is logged and null is returned, which is then written as the cell
     * value.
     */
    private String translateHyperLinkText(String strHyperLinkColumnText, final Location location) {
        final Map result = getLocationVars(location);
        Translator translator_ = new Translator() {
            public String translate(String var) {
                String value = (String) result.get(var);
                if (value == null) {
                    log.warn(var + " is not a valid variable");
                    return var;
                }
                return value;
            }
        };
        try {
            return TextUtils.replaceTags(strHyperLinkColumnText, '%', '%', translator_);
        } catch (ParseException e) {
            log.warn("can not parse: " + strHyperLinkColumnText);
            return null;
        }

    }
}
