/*
 * Builds a point, polyline or polygon shapefile that shows, for each location, the highest warning
 * level of the report's time series. constructFieldDetails lays out the attribute columns and
 * keeps their names and types in instance arrays. createShapeFile hands those attributes to
 * ShapeLib to create the file and returns field numbers. createStatusShapeFile then reads time
 * series infos for the configured series, writes one record per header by matching column names,
 * and closes the file. The calls must come in that order, because each later call reads the arrays
 * and the ShapeLib file left by the earlier ones.
 */
package nl.ixvodex.fews.system.plugin.report;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.ixvodex.fews.castor.StatusShapeFileComplexType;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfo;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfos;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.lib.shapefile.ShapeLib;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.text.Translator;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

import org.apache.log4j.Logger;

public class StatusShapeFile {
    private static final Logger log = Logger.getLogger(StatusShapeFile.class);

    private TimeSeriesView timeSeriesView;
    /**
     * Attribute descriptors from the most recent constructFieldDetails or createShapeFile call;
     * createShapeFile replaces whatever constructFieldDetails built.
     */
    private ShapeLib.ShpAttribute[] shpAttributes;
    /**
     * These arrays run in parallel and are indexed by column position, and constructFieldDetails
     * fills them. createStatusShapeFile matches fieldName entries against the fixed names and
     * counts the STRING entries in fieldType. It therefore throws a NullPointerException if
     * constructFieldDetails was never called.
     */
    private String[] fieldName = null;
    private String[] fieldType = null;
    private int[] fieldWidth = null;
    private int[] fieldNumDecimals = null;
    /**
     * Field numbers handed to createStatusShapeFile, indexed like fieldName; entry j is the number
     * written for column j.
     */
    private int[] fieldNumbers = null;
    /**
     * Maps each time series header to the mapId of the configured time series it came from;
     * rebuilt on every createStatusShapeFile call.
     */
    private Map mapIds = null;
    String shapeFile;
    String shapeFileType;
    /**
     * The leading space means every real match starts at index 1 or later, so the constructor's
     * indexOf <= 0 test rejects an empty shape type, which would match at 0.
     */
    private String allowedShapeTypes = " POLYGON POLYLINE POINT";
    /**
     * Fixed column names; createStatusShapeFile compares against them ignoring case.
     */
    private static String idField = "ID";
    private static String locationIdField = "LOC_ID";
    private static String descriptionField = "DESCR";
    private String hyperLinkField = "";       //no hyperlink fields as default

    /**
     * The private constructor validates the path and shape type before the view is stored.
     */
    public StatusShapeFile(TimeSeriesView timeSeriesView, String path, String shapeType) {
        this( path, shapeType);
        this.timeSeriesView = timeSeriesView;
    }

    private StatusShapeFile(String path, String shapeType) {
        if (path == null) throw new NullPointerException("Argument  Shape File path  missing");
        // A null shapeType makes indexOf throw a NullPointerException.
        if (allowedShapeTypes.indexOf(shapeType) <= 0) throw  new IllegalArgumentException("only Shape of Types "+allowedShapeTypes+" allowed ");
        shapeFile = path;
        shapeFileType = shapeType;

    }

    /**
     * Expects constructFieldDetails to have set the column layout, and fieldNumbers to be the
     * array createShapeFile returned for the same columns; a null from createShapeFile fails here
     * at the first matched column.
     */
    public void createStatusShapeFile(String fileName,boolean addLocationId, boolean addDescription, String warningLevelField,ReportController.ReportSettings settings,StatusShapeFileComplexType statusShapeFileComplexType, int[] fieldNumbers,String hyperLinkText) throws WorkflowPluginException {
        this.fieldNumbers = fieldNumbers;
        List descriptorsList = getDescriptorsListFromTimeSeries(statusShapeFileComplexType,settings);
        // Every collected header must be a FewsTimeSeriesHeader, otherwise toArray throws an
        // ArrayStoreException.
        FewsTimeSeriesHeaders headers = new FewsTimeSeriesHeaders((FewsTimeSeriesHeader[]) descriptorsList.toArray(new FewsTimeSeriesHeader[0]));
        TimeSeriesInfos infos = null;
        // The outer try closes the shapefile even when reading infos or writing a record fails.
        try {
        try {
            // Infos are taken in the same order as the headers, so index i pairs an info with its
            // header below.
            infos = timeSeriesView.readInfos(headers);
        } catch (DataStoreException e) {
            throw new WorkflowPluginException("Error reading Time Series Infos from data store " + ExceptionUtils.getMessage(e),e);
        }
        int n = infos.size();
        for (int i = 0; i < n; i++) {
            TimeSeriesInfo info = infos.get(i);
            FewsTimeSeriesHeader header = headers.get(i);
            //get location from the time series header
            Location location = header.getLocation();


            // One-element coordinate arrays: each record is a single point at the location.
            float[] xCoord = new float[1];
            float[] yCoord = new float[1];
            // String arrays are sized to the STRING columns of the layout, e.g. 3 when location
            // id, description and hyperlink are all present.
            int nrOfStringFields = getNumberOfFieldsByType("STRING");
            String[] stringFieldValues = new String[nrOfStringFields];
            int[] stringFieldNumbers = new int[nrOfStringFields];
            // The layouts built here hold exactly two INTEGER columns, the ID and the warning
            // level, hence size 2; the float and double arrays keep their zero defaults because no
            // such columns are built.
            int[] intFieldValues = new int[2];
            int[] intFieldNumbers = new int[2];
            float[] floatFieldValues = new float[1];
            int[] floatFieldNumbers = new int[1];
            double[] doubleFieldValues = new double[1];
            int[] doubleFieldNumbers = new int[1];

            //coordinates of the location as float
            xCoord[0] =  (float) location.getGeoPoint().getX();
            yCoord[0] = (float) location.getGeoPoint().getY();

            //map temp String[] content to intFieldValues and intFieldNumbers[]
            int index = 0;
            int m = fieldName.length;
            for(int j=0;j<m;j++){

                // The ID column gets the record index i, so records are numbered 0, 1, 2 in header
                // order.
                if (fieldName[j].equalsIgnoreCase(idField)) {
                    intFieldValues[index] = i;
                } else if (fieldName[j].equalsIgnoreCase(warningLevelField)) {
                    // Matching ignores case, so the upper-casing in constructFieldDetails does not
                    // stop the caller's warning level name from matching.
                    intFieldValues[index] = info.getMaxWarningLevel();
                } else {
                    //IMPLEMENTED_FIELDNAME_TYPE fields only
                    continue;
                }

                // The field number comes from the column's position j in the layout, while index
                // counts only the integer columns filled so far.
                intFieldNumbers[index] = this.fieldNumbers[j];
                index++;
            }

            // map temp String[] content to stringFieldValues and stringFieldNumbers[]
            index = 0;
            int m1 = fieldName.length;
            for(int j=0;j<m1;j++){

                if (fieldName[j].equalsIgnoreCase(locationIdField)) {
                    stringFieldValues[index] = location.getId();
                } else if (fieldName[j].equalsIgnoreCase(descriptionField)) {
                    stringFieldValues[index] = location.getName();
                } else if (fieldName[j].equalsIgnoreCase(hyperLinkField)) {
                      // hyperLinkField stays empty until constructFieldDetails gets a non-empty
                      // name; the value is null when the link text cannot be parsed.
                      stringFieldValues[index] = translateHyperLinkText(hyperLinkText, location);
                } else {
                    //IMPLEMENTED_FIELDNAME_TYPE fields only
                    continue;
                }

                stringFieldNumbers[index] = this.fieldNumbers[j];
                index++;
            }
            // Writes one record per header from the arrays built above.
            ShapeLib.writeShapeFile(xCoord, yCoord,
                    stringFieldValues, stringFieldNumbers, intFieldValues,
                    intFieldNumbers, floatFieldValues, floatFieldNumbers,
                    doubleFieldValues, doubleFieldNumbers);

        }
        } finally {
            //close Shapefile
            ShapeLib.closeShapeFile();
        }

    }

    /**
     * Counts columns whose type equals s, ignoring case; for STRING the layouts built here give 0
     * to 3.
     */
    private int getNumberOfFieldsByType(String s) {
        int nrOfFields = 0;
        int n = fieldType.length;
        for(int i=0;i<n;i++){
            if(fieldType[i].equalsIgnoreCase(s))
                nrOfFields++;
        }
        return nrOfFields;
    }

    /**
     * Collects the header of every time series array that settings holds for each configured
     * variable id, in configuration order, and records the mapId for each header. A header that
     * occurs twice appears twice in the list, while mapIds keeps the mapId of its last occurrence.
     */
    private List getDescriptorsListFromTimeSeries(StatusShapeFileComplexType statusShapeFileComplexType,ReportController.ReportSettings settings) throws WorkflowPluginException {
        mapIds = new HashMap();
        List descriptorsList = new ArrayList();
        for (int i = 0; i < statusShapeFileComplexType.getTimeSeriesCount(); i++) {
            String variableId = statusShapeFileComplexType.getTimeSeries(i).getContent();
            String mapId = statusShapeFileComplexType.getTimeSeries(i).getMapId();

            TimeSeriesArrays timeSeriesArrays = settings.getTimeSeriesArrays(variableId);
            int m = timeSeriesArrays.size();
            for(int j=0;j<m;j++){
                TimeSeriesHeader header = timeSeriesArrays.get(j).getHeader();
                //create hashMap with HEADER / mapIds
                mapIds.put(header,mapId);
                descriptorsList.add(header);
            }
        }
        return descriptorsList;
    }

    /**
     * Column order is ID first, then the optional location id and description, then the warning
     * level, then the hyperlink column last when hLinkField is non-empty. Example: addLocationId
     * true, addDescription false and hLinkField "url" give 4 columns: ID INTEGER 32, LOC_ID STRING
     * 64, the upper-cased warning level name INTEGER 32 and URL STRING 254.
     */
    public ShapeLib.ShpAttribute[] constructFieldDetails(boolean addLocationId, boolean addDescription,
                                                     String warningLevelField,String hLinkField) {
            final int shapeIdLength = 32;
        final int locationIdLength = 64;
        final int descriptionLength = 64;
        final int warningLevelLength = 32;
        final int hyperLinkLength = 254;
        int totFields;
        //assume warninglevel is in upper case
        warningLevelField = TextUtils.toUpperCase(warningLevelField);
        //determine number of fields
        totFields = determineNumberOfFields(addLocationId, addDescription, hLinkField);
        //destroy exisiting attributes, if any.
        shpAttributes = new ShapeLib.ShpAttribute[totFields];
        fieldName = new String[totFields];
        fieldType = new String[totFields];
        fieldWidth = new int[totFields];
        fieldNumDecimals = new int[totFields];

        //always create Shape Id field
        fieldName[0] = idField;
        fieldType[0] = "INTEGER";
        fieldWidth[0] = shapeIdLength;
        //Add locationId Description field and warninglevel field
        if (addLocationId && addDescription) {
            fieldName[1] = locationIdField;
            fieldName[2] = descriptionField;
            fieldName[3] = warningLevelField;
            fieldType[1] = "STRING";
            fieldType[2] = "STRING";
            fieldType[3] = "INTEGER";
            fieldWidth[1] = locationIdLength;
            fieldWidth[2] = descriptionLength;
            fieldWidth[3] = warningLevelLength;
        }
        //add locationId field
        if (addLocationId && !addDescription) {
            fieldName[1] = locationIdField;
            fieldName[2] = warningLevelField;
            fieldType[1] = "STRING";
            fieldType[2] = "INTEGER";
            fieldWidth[1] = locationIdLength;
            fieldWidth[2] = warningLevelLength;
        }
        //add Description field only
        if (!addLocationId && addDescription) {
            fieldName[1] = descriptionField;
            fieldName[2] = warningLevelField;
            fieldType[1] = "STRING";
            fieldType[2] = "INTEGER";

            fieldWidth[1] = descriptionLength;
            fieldWidth[2] = warningLevelLength;
        }
        //only warninglevel field
        if (!addLocationId && !addDescription) {
            fieldName[1] = warningLevelField;
            fieldType[1] = "INTEGER";
            fieldWidth[1] = warningLevelLength;
        }
        //add hyperlink field if specified
        if(!hLinkField.equalsIgnoreCase("")){
            // hyperLinkField is per instance, so this name belongs to this instance only.
            hyperLinkField = TextUtils.toUpperCase(hLinkField);
            // The last slot is the extra one determineNumberOfFields counted for the hyperlink.
            fieldName[totFields-1] = hyperLinkField;
            fieldType[totFields-1] = "STRING";
            fieldWidth[totFields-1] = hyperLinkLength;
        }
        //no decimals
        int n = fieldNumDecimals.length;
        for (int i = 0; i < n; i++) {
                fieldNumDecimals[i] = 0;
            }
        //create shpattributes
        int n1 = fieldName.length;
        for(int i=0;i<n1;i++){
            shpAttributes[i] = new ShapeLib.ShpAttribute(fieldName[i],fieldType[i],fieldWidth[i],fieldNumDecimals[i]);
        }

        return  shpAttributes;
    }

    /**
     * Counts ID and warning level, plus one each for location id and description, plus one for a
     * non-empty hyperlink name; both flags with a hyperlink give 5.
     */
    private int determineNumberOfFields(boolean addLocationId, boolean addDescription,String hyperLinkField) {
        int nrOfFields ;
        if(addLocationId && addDescription)
            nrOfFields = 4;
        else if(!addLocationId && !addDescription)
            nrOfFields= 2;
        else
            nrOfFields = 3;

        //add hyperlinkfield if necessary
        if(!hyperLinkField.equalsIgnoreCase(""))
            nrOfFields++;
        return nrOfFields;
    }

    /**
     * Creates the shapefile at the constructor's path from the given attributes and returns the
     * array that was passed to ShapeLib.createShapeFile. On a non-zero error code it returns null
     * and logs only at debug level, so callers must check for null before handing the result to
     * createStatusShapeFile.
     */
    public int[] createShapeFile(ShapeLib.ShpAttribute[] shpAttributes) {
        if (shpAttributes.length <= 0)
            throw new IllegalArgumentException(" No valid Attributes passed, number of attributes should be atleast = 1");

        this.shpAttributes = shpAttributes;
        String[] fieldNames = new String[shpAttributes.length];
        String[] fieldType = new String[shpAttributes.length];
        int[] fieldWidth = new int[shpAttributes.length];
        int[] fieldNumDecimals = new int[shpAttributes.length];
        int[] fieldNumbers = new int[shpAttributes.length];

        for(int i=0; i< shpAttributes.length;i++){
            ShapeLib.ShpAttribute shpAttribute = shpAttributes[i];
            fieldNames[i]= shpAttribute.getKey();
            fieldType[i] = shpAttribute.getType();
            fieldWidth[i] = shpAttribute.getWidth();
            fieldNumDecimals[i] = shpAttribute.getDecimals();
        }
        int errorCode = ShapeLib.createShapeFile(shapeFile, shapeFileType,
                fieldNames, fieldType, fieldWidth,  fieldNumDecimals, fieldNumbers);
        if (errorCode != 0) {
            Integer anErrorCode = new Integer(errorCode);
            if (log.isDebugEnabled()) {
                log.debug("Shapelib.createShapeFile returned" + " error code " + anErrorCode);
            }
            return null;
        }
        return fieldNumbers;
    }

    /**
     * Variables available to hyperlink templates; PARENTLOCATIONID falls back to the location's
     * own id when there is no parent.
     */
    private Map getLocationVars(Location location) {
        Map res = new HashMap();
        res.put("ID", location.getId());
        res.put("LOCATIONID", location.getId());
        res.put("PARENTLOCATIONID", location.getParentLocation() == null ? location.getId() : location.getParentLocationId());
        res.put("NAME", location.getName());
        res.put("DESCRIPTION", location.getDescription());
        return res;
    }


    //translates text like http://example.org/page_for_%ID%.dsp to  http://example.org/page_for_<location id>.dsp
    // currently only supports  %xxx% style tags , which will be replace by the location internal value.
    private String translateHyperLinkText(String hyperLinkText, final Location location) {

        final Map locationVars = getLocationVars(location);
        // An unknown variable name is logged and returned unchanged as its replacement.
        Translator translator = new Translator() {
			public String translate(String text) {
                String res = (String) locationVars.get(text);
                if (res == null) {
                    log.warn(text + " is not a valid variable");
                    return text;
                }
                return res;
            }
        };
        try {
            return TextUtils.replaceTags(hyperLinkText,'%','%',translator);
        } catch (ParseException e) {
           log.warn("can not parse: "+hyperLinkText) ;
        }

        // A parse failure is logged and yields null, which becomes the attribute value.
        return null;
    }
}
