/*
 * Holds a lookup table read column by column, with one typed array per parameter column, plus
 * named coefficients and a growing set of calculated values, and interpolates rows of the table
 * for given key values. Loading goes through setValue, which writes into the row numbered by the
 * current row count, then incrementRowCount to move to the next row, and finally resize to trim
 * every column to that count. Interpolation first narrows each key column in turn to the row
 * groups just below and just at or above the query value, then merges those groups pairwise, from
 * the last key back to the first, by linear interpolation that is clamped unless extrapolation is
 * allowed. Results are either stored as calculated values, read back through getCalculatedValue,
 * or interpolated once more across numeric column headers. Missing names and mismatched column
 * types are reported through the shared LogMessage and answered with NaN, Integer.MIN_VALUE or
 * null.
 */
package nl.ixvodex.overtopping;

import java.lang.reflect.Array;
import java.util.ArrayList;

import nl.ixvodex.util.ArrayConversionUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.TextUtils;

/**
 * Column arrays, the row count and the calculated values are mutable state shared by the loading,
 * lookup and interpolation methods; resize should run before interpolating, because the row
 * searches take each column array's length, not maxRows, as the number of rows.
 */
public class OvertoppingModuleLookupTable {
    // Id of the lookup table
    private String variableId;
    // value collection per column, one array per parameter according to its datatype
    private ArrayList values;
    // Variable to identify the number of rows
    private int maxRows;
    // All required file parameters
    private String[] parameterIds;
    // Datatypes for each of the parameters
    private int[] dataTypes;
    // DataOrdering
    private boolean[] ordering;
    // Array of Coefficient Ids
    private String[] coefficientIds;
    // Array of Coefficient Values
    private float[] coefficientValues;
    // Array of Calculated Variable Ids
    private String[] calculatedVariableIds;
    // Array of Calculated Variable Values
    private float[] calculatedVariableValues;
    // log message
    private LogMessage logMessage;
    // String array for column headers
    private String[] columnHeaders;
    // Output Variable Id
    private String outputVariableId;

    /**
     * Takes identifiers, data types, ordering flags, headers and coefficients from the file
     * description and starts with zero rows and no calculated values; the arrays returned by the
     * getters are stored as they are, and the methods index ordering and dataTypes by column, so
     * both must be at least as long as parameterIds.
     */
    public OvertoppingModuleLookupTable(final OvertoppingModuleConfiguration.OvertoppingModuleFile lookupTableFile, LogMessage logMessage) {

        //Initialize File
        variableId = lookupTableFile.getId();
        parameterIds = lookupTableFile.getVariableIds();
        String[] coefficicientIds = lookupTableFile.getCoefficientIds();
        float[] coefficientValues = lookupTableFile.getCoefficientValues();
        ordering = lookupTableFile.getDataOrdering();
        dataTypes = lookupTableFile.getDataTypes();
        columnHeaders = lookupTableFile.getColumnHeaders();
        this.logMessage = logMessage;
        this.coefficientIds = coefficicientIds;
        this.coefficientValues = coefficientValues;
        this.outputVariableId = lookupTableFile.getOutputVariableId();

        //initialize arraylist for values according to datatype
        values = initializeValueArrayList(parameterIds.length, dataTypes);
        // The row counter doubles as the row that the next setValue call writes into.
        maxRows = 0;
        // Calculated ids and values start empty and are kept as parallel arrays of equal length by
        // setCalculatedValue.
        calculatedVariableIds = Clasz.strings.emptyArray();
        calculatedVariableValues = Clasz.floats.emptyArray();
    }

    /**
     * Builds one placeholder array of length one per column, typed by its data type code: 8 gives
     * float[], 0 gives String[] and 3 gives int[]; setValue later grows these and relies on their
     * runtime type to decide how to parse text, and interpolation uses the same method for its
     * scratch rows.
     */
    private ArrayList initializeValueArrayList(int parameterlength, int[] datatype) {
        final ArrayList legendvalues = new ArrayList(parameterlength);
        for (int i = 0; i < parameterlength; i++) {
            if (datatype[i] == 8) {
                float[] values = new float[1];
                legendvalues.add(values);
            } else if (datatype[i] == 0) {
                String[] values = new String[1];
                legendvalues.add(values);
            } else if (datatype[i] == 3) {
                int[] values = new int[1];
                legendvalues.add(values);
            }
        }
        return legendvalues;
    }

    public String getVariableId() {
        return variableId;
    }

    public String[] getParameterIds() {
        return parameterIds;
    }

    public String getOutputVariableId() {
        return outputVariableId;
    }

    /**
     * Reports the ordering flag of a column, the flag the row searches use to choose between
     * ascending and descending bracketing.
     */
    public boolean isAscending(int index) {
        if (index > parameterIds.length)
            return true;

        return ordering[index];
    }

    /**
     * Moves loading on to the next row; call it after every column of the current row has been
     * set.
     */
    public void incrementRowCount() {
        maxRows++;
    }

    public int getMaxRows() {
        return maxRows;
    }

    /**
     * Trims or pads every column to exactly maxRows entries through the static resize, dropping
     * spare capacity left behind by setValue.
     */
    public void resize() {
        for (int i = 0; i < parameterIds.length; i++) {
            values.set(i, resize(values.get(i), maxRows));
        }
    }

    /**
     * Returns the stored column array itself, so changes made by the caller show up in the table.
     */
    public String[] getStringValues(final int index) {
        if (index > parameterIds.length)
            return null;
        if (values.get(index) instanceof String[])
            return (String[]) values.get(index);
        logMessage.setErrorMessage("No String Values returned for the Datatype in column " + index + " is not of type String!");
        return null;
    }

    /**
     * Float columns are returned as stored and integer columns are converted with
     * ArrayConversionUtils.toFloatArray; any other type logs an error and yields null.
     */
    public float[] getFloatValues(final int index) {
        if (index > parameterIds.length)
            return null;
        if (values.get(index) instanceof float[])
            return (float[]) values.get(index);
        if (values.get(index) instanceof int[])
            return ArrayConversionUtils.toFloatArray((int[]) values.get(index));
        logMessage.setErrorMessage("No Float Values returned for the Datatype in column " + index + " is not of type Float!");
        return null;
    }

    /**
     * Integer columns are returned as stored and float columns go through
     * ArrayConversionUtils.toIntArray with Integer.MIN_VALUE as its second argument; any other
     * type logs an error and yields null.
     */
    public int[] getIntValues(final int index) {
        if (index > parameterIds.length)
            return null;
        if (values.get(index) instanceof int[])
            return (int[]) values.get(index);
        if (values.get(index) instanceof float[])
            return ArrayConversionUtils.toIntArray((float[]) values.get(index), Integer.MIN_VALUE);
        logMessage.setErrorMessage("No Integer Values returned for the Datatype in column " + index + " is not of type Integer!");
        return null;
    }

    /**
     * Collects one row as floats across all columns: float columns directly, integer columns
     * widened, and string columns left at 0 with an error logged for each; interpolation uses it
     * to turn the first row of each bracket group into a numeric row.
     */
    public float[] getFloatValueperRow(final int index) {
        //returns the float values for each parameter at one whole row
        if (index > maxRows)
            return null;
        final float[] legendvalues = new float[parameterIds.length];
        for (int j = 0; j < parameterIds.length; j++) {
            if (dataTypes[j] == 8)
                legendvalues[j] = getFloatValue(index, j);
            else if (dataTypes[j] == 3)
                legendvalues[j] = getIntValue(index, j);
            else if (dataTypes[j] == 0) {
                logMessage.setErrorMessage("The Datatype for the value in column " + j + " is not of type String");
            }
        }
        return legendvalues;
    }

    /**
     * Answers NaN and logs an error, instead of throwing, when the column is not a float column.
     */
    private float getFloatValue(final int index, final int column) {
        if (column > parameterIds.length)
            return Float.NaN;
        if (index > maxRows)
            return Float.NaN;
        if (values.get(column) instanceof float[])
            return ((float[]) values.get(column))[index];
        logMessage.setErrorMessage("No Float Value returned for the Datatype in column " + column + " is not of type Float!");
        return Float.NaN;
    }

    /**
     * Answers Integer.MIN_VALUE and logs an error when the column is not an integer column.
     */
    private int getIntValue(final int index, final int column) {
        if (column > parameterIds.length)
            return Integer.MIN_VALUE;
        if (index > maxRows)
            return Integer.MIN_VALUE;
        if (values.get(column) instanceof int[])
            return ((int[]) values.get(column))[index];
        logMessage.setErrorMessage("No Integer value returned for the Datatype in column " + column + " is not of type Integer!");
        return Integer.MIN_VALUE;
    }

    /**
     * Position of a parameter id within parameterIds, as found by ObjectArrayUtils.indexOf.
     */
    public int getColumnIndex(final String name) {
        // returns the index of a parameter
        if (parameterIds.length < 0)
            return -1;
        else
            return ObjectArrayUtils.indexOf(parameterIds, name);
    }

    /**
     * Writes one cell of any list built like values, parsing the text by the runtime type of the
     * column array; the array is first grown to at least row + 1 entries and the possibly new
     * array is stored back into the list, so an array reference held from before the call may be
     * stale.
     */
    private void setValue(ArrayList values, int parameterLength, int index, int row, String value) {
        if (index > parameterLength) {
            return;
        }
        if (values.get(index) instanceof String[]) {
            final String[] array = ObjectArrayUtils.ensureCapacity((String[]) values.get(index), row + 1);
            array[row] = value;
            values.set(index, array);
        } else if (values.get(index) instanceof float[]) {
            final float[] array = (float[]) values.get(index);
            final float[] dest = Clasz.floats.ensureCapacity(array, row + 1);
            dest[row] = TextUtils.parseFloat(value);
            values.set(index, dest);
        } else if (values.get(index) instanceof int[]) {
            final int[] array = (int[]) values.get(index);
            int[] dest = Clasz.ints.ensureCapacity(array, row + 1);
            try {
                // Integer text is parsed exactly; text that Integer.parseInt rejects, such as
                // "2.7", is parsed as a float and truncated toward zero, giving 2.
                dest[row] = Integer.parseInt(value);
            } catch (Exception e) {
                dest[row] = (int) TextUtils.parseFloat(value);
            }
            values.set(index, dest);
        }
    }

    /**
     * Writes the given column of the row currently being loaded, the row numbered by maxRows.
     */
    public void setValue(int index, String value) {
        setValue(values, parameterIds.length, index, maxRows, value);
    }

    /**
     * Returns the value of the first coefficient with this name; a missing name logs an error and
     * gives NaN, which carries through any arithmetic that uses it.
     */
    public float getCoefficientValue(String name) {
        // Returns coefficient value
        if (ObjectArrayUtils.contains(coefficientIds, name)) {
            for (int i = 0; i < coefficientIds.length; i++) {
                if (coefficientIds[i].equals(name)) {
                    return coefficientValues[i];
                }
            }
        }
        // no coefficient found! Set to NaN and log error
        logMessage.setErrorMessage("No Coefficient Id " + name + " found!");
        return Float.NaN;
    }

    /**
     * Reads a value stored by setCalculatedValue, such as the interpolation results that
     * getInterpolatedValue stores under the parameter ids of the result columns.
     */
    public float getCalculatedValue(String name) {
        //gets a calculated value (a combination of all the input variables)
        if (ObjectArrayUtils.contains(calculatedVariableIds, name)) {
            for (int i = 0; i < calculatedVariableIds.length; i++) {
                if (calculatedVariableIds[i].equals(name)) {
                    return calculatedVariableValues[i];
                }
            }
        }
        // no variable found! Set to NaN and log error
        logMessage.setErrorMessage("No Variable Id " + name + " found!");
        return Float.NaN;
    }

    /**
     * Updates every entry with this name, or appends the name and value as a new last entry of
     * both parallel arrays, growing each by one so their lengths stay equal.
     */
    public void setCalculatedValue(String name, float value) {
        //sets the calculated value - combination of input variable values
        if (ObjectArrayUtils.contains(calculatedVariableIds, name)) {
            for (int i = 0; i < calculatedVariableIds.length; i++) {
                if (calculatedVariableIds[i].equals(name)) {
                    calculatedVariableValues[i] = value;
                }
            }
        } else {
            // The old length is the slot of the new entry: with three names stored, both arrays
            // grow to four and the new pair lands at index 3.
            final int newCount = calculatedVariableIds.length;
            calculatedVariableIds = Clasz.strings.resizeArray(calculatedVariableIds, newCount + 1);
            calculatedVariableIds[newCount] = name;

            calculatedVariableValues = FloatArrayUtils.resize(calculatedVariableValues, newCount + 1);
            calculatedVariableValues[newCount] = value;
        }
    }

    /**
     * Interpolates the table with column 0 as the only key at value, then interpolates once more
     * across the result columns, whose numeric headers act as a second axis that logvalue is
     * placed on.
     */
    public float getInterpolatedValues(float value, float logvalue, boolean extrapolation2Max, boolean extrapolation2Min) {
        //interpolate the values to one exact value and return these
        int index = 0; // put to 0 as only one value is returned!
        // Key column 0 and its query value, wrapped as one-element arrays for the general
        // interpolation.
        int[] idx = new int[1];
        idx[0] = 0;
        float[] indexvalue = new float[1];
        indexvalue[0] = value;
        ArrayList interpolatedValues = getInterpolatedValues(idx, indexvalue, extrapolation2Max, extrapolation2Min);
        // now get value of given index
        int bottomTable = IntArrayUtils.max(idx);
        // The header search starts from -999 and 999, so only headers strictly between these can
        // become the lower or upper bracket.
        float lowerLogValue = -999;
        float upperLogValue = 999;
        float lowerValue = Float.NaN;
        float upperValue = Float.NaN;
        // Element 0 of the interpolated list is taken as the single resulting row.
        final float[] interpolatedResults = getFloatValuesFromArrayList(interpolatedValues, index);
        // Only columns after the key column are scanned; a header below logvalue competes for the
        // lower bracket, keeping the largest, and a header at or above it competes for the upper,
        // keeping the smallest. With headers 10, 20, 30 and logvalue 25 the brackets are 20 and
        // 30.
        for (int i = bottomTable + 1; i < parameterIds.length; i++) {
            float logval = TextUtils.parseFloat(columnHeaders[i]); // get header
            if (logval < logvalue) {
                if (logval > lowerLogValue) {
                    lowerLogValue = logval;
                    lowerValue = interpolatedResults[i];
                }
            } else if (logval >= logvalue) {
                if (logval < upperLogValue) {
                    upperLogValue = logval;
                    upperValue = interpolatedResults[i];
                }
            }
        }
        // If no header lies below logvalue, lowerValue stays NaN and so does the result; the same
        // holds when no header lies at or above it.
        float log_factor = upperLogValue - lowerLogValue;
        if (log_factor == 0.0)
            // only one possible
            return lowerValue;

        // Fraction of the way from the lower to the upper header: with brackets 20 and 30 and
        // logvalue 25 it is 0.5, giving the midpoint of the two column values.
        log_factor = (logvalue - lowerLogValue) / log_factor;

        return getInterpolatedValue(lowerValue, upperValue, log_factor);
    }

    /**
     * Single-key form of getInterpolatedValue: interpolates with column index as the key at value
     * and stores the results as calculated values instead of returning them.
     */
    public void getInterpolatedValues(int index, float value, boolean extrapolation2Max, boolean extrapolation2Min) {
        int[] idx = new int[1];
        idx[0] = index;
        float[] indexvalue = new float[1];
        indexvalue[0] = value;
        getInterpolatedValue(idx, indexvalue, extrapolation2Max, extrapolation2Min);
    }

    /**
     * Interpolates with several key columns at once, index holding the key columns and value their
     * query values at matching positions, then stores the value of every column after the highest
     * key column as a calculated value named by that column's parameter id.
     */
    public void getInterpolatedValue(int[] index, float[] value, boolean extrapolation2Max, boolean extrapolation2Min) {
        ArrayList interpolatedValues = getInterpolatedValues(index, value, extrapolation2Max, extrapolation2Min);

        // now calculate value per column for rest of columns
        int bottomTable = IntArrayUtils.max(index);
        for (int i = bottomTable + 1; i < parameterIds.length; i++) {
            // now put interpolated value in the calculated variables
            final String id = parameterIds[i];

            // Columns of any other type are stored as NaN; integer columns are read from the same
            // float row because interpolated rows hold only floats.
            float interpolatedValue = Float.NaN;
            if (dataTypes[i] == 8)
                interpolatedValue = ((float[]) interpolatedValues.get(0))[i];
            else if (dataTypes[i] == 3)
                interpolatedValue = ((float[]) interpolatedValues.get(0))[i];

            setCalculatedValue(id, interpolatedValue);
        }
    }

    /**
     * Returns interpolated rows as float arrays. The first phase narrows each key column in turn
     * to lower and upper row groups, giving at most 2^k groups for k keys, ordered so each lower
     * group sits next to its upper partner. The second phase turns each group into a row and
     * merges neighbouring pairs, from the last key back to the first, each pass interpolating
     * along that pass's key column.
     */
    private ArrayList getInterpolatedValues(int[] index, float[] value, boolean extrapolation2Max, boolean extrapolation2Min) {
        ArrayList indexlist = new ArrayList();
        // Get all indexes for each index and value
        for (int i = 0; i < index.length; i++)
            indexlist = getIndexes(index[i], value[i], ordering[index[i]], dataTypes[index[i]], indexlist);

        // all indexes for each of the indexes collected now perform interpolation
        int extent = parameterIds.length; // number of parameters
        ArrayList list_of_floatvalues = new ArrayList(0);
        for (int i = 0; i < indexlist.size(); i++) {
            int[] indexes = (int[]) indexlist.get(i);
            // A group with no rows keeps its place as null, so lower and upper brackets stay
            // paired. Only the first row of a group is used as its values.
            if (indexes != Clasz.ints.emptyArray() && indexes.length > 0) {
                list_of_floatvalues.add(getFloatValueperRow(indexes[0]));
            } else {
                list_of_floatvalues.add(null);
            }
        }

        // interpolate for each of the items inside the index array!
        int startrecord = 0;
        // Keys are merged innermost first: the last key split the groups most finely, so its pairs
        // are merged first, halving the list, and the first key is merged last. With two keys,
        // four rows become two, then one.
        for (int i = index.length - 1; i >= 0; i--) {
            if (list_of_floatvalues.size() > 1) {
                // interpolate all records!!!!
                ArrayList new_list_of_floatvalues = new ArrayList();
                for (int k = 0; k < list_of_floatvalues.size(); k++) {
                    ArrayList legendvalues = initializeValueArrayList(extent, dataTypes);
                    // k is advanced here as well, so entries are taken two at a time as a lower
                    // and an upper bracket. A bracket without rows passes the other one on.
                    float[] tableabove = (float[]) list_of_floatvalues.get(k++); //lower value
                    float[] tablebelow = (float[]) list_of_floatvalues.get(k);  // higher value
                    if (tableabove == null || tablebelow == null) {
                        new_list_of_floatvalues.add(tableabove == null ? tablebelow : tableabove);
                        continue;
                    }
                    // Key column and query value for this pass.
                    int continuousxaxis = index[i];
                    float continuousxValue = value[i];
                    // first put original values into array!
                    for (int j = 0; j < index.length; j++) {
                        // Key columns of the new row copy the lower bracket, except the current
                        // key, which takes the query value itself.
                        String val = "";

                        if (j != i)
                            val = String.valueOf(tableabove[index[j]]);
                        else
                            val = String.valueOf(continuousxValue);

                        // Writes into row startrecord, which stays 0, of the scratch legendvalues
                        // arrays.
                        setValue(legendvalues, extent, index[j], startrecord, val);
                    }

                    // The factor places the query between the two bracket key values: lower 2,
                    // upper 4 and query 3 give 0.5, while query 5 would give 1.5 before clamping.
                    float xvalueupper = tablebelow[continuousxaxis];
                    float xvaluelower = tableabove[continuousxaxis];
                    float factor = xvalueupper - xvaluelower;
                    // When both brackets carry the same key value no factor can be formed, so both
                    // rows are passed on unchanged.
                    if (factor == 0.0) {
                        new_list_of_floatvalues.add(tableabove);
                        new_list_of_floatvalues.add(tablebelow);
                        continue;
                    } else
                        factor = (continuousxValue - xvaluelower) / factor;

                    // Without extrapolation the factor is clamped to the range 0 to 1, so every
                    // result stays between the two bracket rows; with the matching flag set, a
                    // factor of 1.5 extends the line past the upper row.
                    if (extrapolation2Min == false && factor < 0.0)
                        factor = 0.0f;
                    if (extrapolation2Max == false && factor > 1.0)
                        factor = 1.0f;

                    // ok interpolate!
                    //put interpolated value into own legend array!
                    for (int j = 0; j < parameterIds.length; j++) {
                        // Only non-key columns are interpolated; the key columns were already
                        // written above.
                        if (!IntArrayUtils.contains(index, j))
                            setValue(legendvalues, extent, j, startrecord, String.valueOf(getInterpolatedValue(tableabove[j], tablebelow[j], factor)));
                    }
                    // Reads the single scratch row back as one float array.
                    new_list_of_floatvalues.add(getFloatValuesFromArrayListofValues(legendvalues));
                }
                list_of_floatvalues = new_list_of_floatvalues;
            }

        }
        return list_of_floatvalues;
    }

    /**
     * Reads entry 0 of each column array in a scratch list, as written by setValue at row 0;
     * string columns stay 0.
     */
    private float[] getFloatValuesFromArrayListofValues(ArrayList legendvalues) {
        final float[] result = new float[parameterIds.length];
        for (int k = 0; k < parameterIds.length; k++) {
            if (dataTypes[k] == 8)
                result[k] = ((float[]) legendvalues.get(k))[0];
            else if (dataTypes[k] == 3)
                result[k] = ((int[]) legendvalues.get(k))[0];
            else if (dataTypes[k] == 0) {
            }
        }
        return result;
    }

    /**
     * Reads the float row at position index of a list of interpolated rows, keeping float and
     * integer columns and leaving string columns at 0.
     */
    private float[] getFloatValuesFromArrayList(ArrayList legendvalues, int index) {
        final float[] result = new float[parameterIds.length];
        for (int k = 0; k < parameterIds.length; k++) {
            if (dataTypes[k] == 8)
                result[k] = ((float[]) legendvalues.get(index))[k];
            else if (dataTypes[k] == 3)
                result[k] = ((float[]) legendvalues.get(index))[k];
            else if (dataTypes[k] == 0) {
            }
        }
        return result;
    }

    /**
     * Linear interpolation: factor 0 gives lower and 1 gives upper, so factor 0.25 between 10 and
     * 20 gives 12.5.
     */
    private float getInterpolatedValue(float lower, float upper, float factor) {
        return lower + factor * (upper - lower);
    }

    /**
     * Applies one key column's search to the current groups: the first key searches the whole
     * column, and later keys search inside each group found so far, appending that group's lower
     * and upper result in order, so the two halves of one parent stay together.
     */
    private ArrayList getIndexes(int index, float value, boolean ordering, int datatype, ArrayList indexlist) {
        if (index > parameterIds.length)
            return null;

        ArrayList teller = new ArrayList();
        if (indexlist.size() <= 0) {
            teller.addAll(getIndexes(index, value, ordering, datatype, (int[]) null));
        } else {
            for (int q = 0; q < indexlist.size(); q++) {
                int[] indexes = (int[]) indexlist.get(q);
                // Groups that are the shared empty-array instance are not searched.
                if (indexes != Clasz.ints.emptyArray())
                    teller.addAll(getIndexes(index, value, ordering, datatype, indexes));
            }
        }
        return teller;

    }

    /**
     * Chooses the search by data type: code 3 searches an int column with the value truncated to
     * int, so 2.9 becomes 2, and any other code searches it as a float column.
     */
    private ArrayList getIndexes(int index, float value, boolean ordering, int datatype, int[] indexlist) {
        if (index > parameterIds.length)
            return null;

        ArrayList teller;
        if (datatype == 3)
            // get index Values
            teller = getIndexes((int) value, ordering, (int[]) values.get(index), indexlist);
        else {
            // get index Values
            teller = getIndexes(value, ordering, (float[]) values.get(index), indexlist);
        }
        return teller;
    }

    /**
     * Integer keys are matched exactly instead of bracketed: after the value is clamped into the
     * range, every row in the range equal to it is collected. The result pairs an empty lower
     * group with the matching rows as the upper group, so interpolation passes the match on
     * without mixing rows.
     */
    private ArrayList getIndexes(int value, boolean ordering, int[] indexvalues, int[] indexlist) {
        int[] lower = new int[indexvalues.length]; //arrayIndexes contain: '0' the lower row values '1' the upper row values
        int nrelements = 0;
        // get the min value lower or upper bound depending on the ordering
        int minvalue = 0;
        int maxvalue = indexvalues.length - 1;
        // A previous group limits the search to the rows from its first to its last entry, taken
        // as one contiguous range.
        if (indexlist != null) {
            minvalue = indexlist[0];
            maxvalue = indexlist[indexlist.length - 1];
        }

        // Clamping follows the ordering: in an ascending column the first row holds the smallest
        // value, so a value below it is raised to it and one above the last row is lowered to it;
        // a descending column reverses both comparisons.
        if (ordering) {//ascending

            // see if the value is even between the bounds!
            if (value < indexvalues[minvalue])
                value = indexvalues[minvalue]; // set to the minimum value
            if (value > indexvalues[maxvalue])
                value = indexvalues[maxvalue]; // set to the maximum value
        } else {
            if (value > indexvalues[minvalue])
                value = indexvalues[minvalue];
            if (value < indexvalues[maxvalue])
                value = indexvalues[maxvalue];
        }

        // search for the record!
        for (int i = minvalue; i <= maxvalue; i++) {
            if (Float.compare(indexvalues[i], value) == 0) {
                lower[nrelements] = i;
                nrelements++;
            }
        }
        final ArrayList result = new ArrayList(1);

        result.add(Clasz.ints.emptyArray());
        result.add(Clasz.ints.resizeArray(lower, nrelements));

        return result;
    }


    /**
     * Brackets a float key: lower gets the rows holding the nearest value below the query and
     * upper the rows holding the nearest value at or above it, searched within the given range
     * after the query is clamped into it. For an ascending column 1, 1, 2, 2, 3 and query 1.5,
     * lower is rows 0 and 1 and upper rows 2 and 3; a query of 5 is clamped to 3, giving lower
     * rows 2 and 3 and upper row 4.
     */
    private ArrayList getIndexes(float value, boolean ordering, float[] prevPlaceholderValues, int[] indexes) {
        int upper_arraypos = 0;
        int lower_arraypos = 0;
        int[] upper = new int[prevPlaceholderValues.length]; //arrayIndexes contain: '0' the lower row values '1' the upper row values
        int[] lower = new int[prevPlaceholderValues.length]; //arrayIndexes contain: '0' the lower row values '1' the upper row values
        float upperLimit = Float.NaN;
        float lowerLimit = Float.NaN;
        // low and high are compared with the sign results of Float.compare to tell a row below the
        // query from one above it.
        int low = -1;
        int high = 1;

        // get the min value lower or upper bound depending on the ordering
        int minvalue = 0;
        int maxvalue = prevPlaceholderValues.length - 1;
        if (indexes != null && indexes.length > 0) {
            minvalue = indexes[0];
            maxvalue = indexes[indexes.length - 1];
        }

        if (ordering) {//ascending

            // see if the value is even between the bounds!
            if (value < prevPlaceholderValues[minvalue])
                value = prevPlaceholderValues[minvalue]; // set to the minimum value
            if (value > prevPlaceholderValues[maxvalue])
                value = prevPlaceholderValues[maxvalue]; // set to the maximum value
        } else {
            if (value > prevPlaceholderValues[minvalue])
                value = prevPlaceholderValues[minvalue];
            if (value < prevPlaceholderValues[maxvalue])
                value = prevPlaceholderValues[maxvalue];
        }

        // search for the record!
        for (int i = minvalue; i <= maxvalue; i++) {
            float temp = prevPlaceholderValues[i];
            // search upper
            if (Float.compare(temp, value) == high || Float.compare(temp, value) == 0) {
                // In a descending column the rows at or above the query come first, so the upper
                // limit shrinks toward the query and the collection restarts each time a smaller
                // value appears.
                if (ordering == false) { // descending
                    if (Float.isNaN(upperLimit)) {
                        upperLimit = temp;
                    }
                    if (temp < upperLimit) {
                        upperLimit = temp;
                        upper_arraypos = 0;
                    }
                } else {// ascending
                    // In an ascending column the first row at or above the query fixes the upper
                    // limit, and the scan stops at the first larger value, since every lower row
                    // has already been passed.
                    if (Float.isNaN(upperLimit)) {
                        upperLimit = temp;
                    }
                    if (temp > upperLimit) {
                        break;
                    }
                }
                upper[upper_arraypos] = i;
                upper_arraypos++;
            }
            // search lower
            else if (Float.compare(temp, value) == low || Float.compare(temp, value) == 0) {
                // In a descending column the first row below the query fixes the lower limit, and
                // the scan stops once values drop below it.
                if (ordering == false) { // descending
                    if (Float.isNaN(lowerLimit)) {
                        lowerLimit = temp;
                    }
                    if (temp < lowerLimit) {
                        break;
                    }
                } else { // ascending
                    // In an ascending column the lower limit climbs toward the query, restarting
                    // the collection at each larger value, so only the rows of the largest value
                    // below the query remain.
                    if (Float.isNaN(lowerLimit)) {
                        lowerLimit = temp;
                    }
                    if (temp > lowerLimit) {
                        lowerLimit = temp;
                        lower_arraypos = 0;
                    }
                }
                lower[lower_arraypos] = i;
                lower_arraypos++;
            }
        }
        // get the records!!!
        final ArrayList result = new ArrayList(1);
        // Lower is the shared empty array when no row lies below the query, which later marks that
        // group as having no rows; upper is cut to the number of rows found.
        if (lower_arraypos > 0) {
            result.add(Clasz.ints.resizeArray(lower, lower_arraypos));
        } else {
            result.add(Clasz.ints.emptyArray());
        }
        result.add(Clasz.ints.resizeArray(upper, upper_arraypos));

        return result;
    }

    /**
     * Returns a column's data type code, the same codes that select the array types in
     * initializeValueArrayList.
     */
    public int getDatatype(int index) {
        if (index > parameterIds.length)
            return 0;

        return dataTypes[index];
    }

    /**
     * Returns an array of the same component type with newCount entries: the same array when the
     * length already matches, otherwise a new one holding the first min(length, newCount) entries,
     * with the rest left at the type's default, such as 0 or null.
     */
    public static Object resize(Object target, int newCount) {
        final Class componentType = target.getClass().getComponentType();
        final int arrayCount = Array.getLength(target);
        if (arrayCount == newCount) {
            return target;
        }
        final Object dest = Array.newInstance(componentType, newCount);
        final int count = newCount < arrayCount ? newCount : arrayCount;
        if (count > 0) {
            System.arraycopy(target, 0, dest, 0, count);
        }
        return dest;
    }
}
