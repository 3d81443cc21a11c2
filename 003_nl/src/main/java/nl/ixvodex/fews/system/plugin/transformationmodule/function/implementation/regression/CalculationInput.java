package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.regression;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import nl.ixvodex.util.FastGregorianCalendar;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Holds one row per record: column 0 is the historical simulated value and columns 1..n are
 * station values. timeSeriesIds[i] belongs to matrix column i + 1, and years[i] belongs to row i.
 */
public class CalculationInput {
    private static final Logger log = LogManager.getLogger();

    private double[][] matrix;
    private int[] years;
    private String[] timeSeriesIds;
    private String simulatedLocationId;

    /**
     * Remove year at index, returns a new CalculationInput
     */
    public CalculationInput getFilteredMatrixByRemovingRow(int index) {
        // The index must lie within the rows; otherwise every row is copied into an array one
        // shorter and indexing fails. The row arrays are shared with this instance, not copied.
        double[][] newMatrix = new double[matrix.length - 1][];
        int[] yearsInNewMatrix = new int[matrix.length - 1];

        int c = 0;
        for (int i = 0; i < matrix.length; i++) {
            if (i != index) {
                yearsInNewMatrix[c] = years[i];
                newMatrix[c++] = matrix[i];
            }
        }

        return new CalculationInput(newMatrix, yearsInNewMatrix, timeSeriesIds, simulatedLocationId);
    }

    /**
     * This method will return a new DataMatrix containing only the columns as defined in the columns array.
     * columns should always get 0 as first value (since column 0 is the historical simulated one), next value should be used columns.
     * If a column is to be skipped it should be missing altogether from the array.
     *
     * @return a new DataMatrix containing only the given columns
     */
    public CalculationInput createDataMatrixForColumns(int[] columns) {
        // columns[0] is expected to be 0 (the simulated column), so ids are mapped from
        // columns[1..]. Ids exclude column 0, hence the shift by one: columns {0,2,3} gives ids
        // {timeSeriesIds[1], timeSeriesIds[2]}.
        double[][] m = removeColumnsForUnusedStations(columns);
        String[] tsIds = new String[columns.length - 1];
        for (int i = 1; i < columns.length; i++) {
            int column = columns[i];
            tsIds[i - 1] = timeSeriesIds[column - 1];
        }
        // The years and simulatedLocationId are reused as is, because only columns change.
        return new CalculationInput(m, years, tsIds, simulatedLocationId);
    }

    public String[] getTimeSeriesIds() {
        return timeSeriesIds;
    }

    public double[][] getMatrix() {
        return matrix;
    }

    public int[] getYears() {
        return years;
    }

    public String getSimulatedLocationId() {
        return simulatedLocationId;
    }

    /**
     * At least three rows are required.
     */
    public boolean isValid() {
        return matrix.length > 2;
    }

    public CalculationInput(double[][] matrix, int[] years, String[] timeSeriesIds, String simulatedLocationId) {
        this.matrix = matrix;
        this.years = years;
        this.timeSeriesIds = timeSeriesIds;
        this.simulatedLocationId = simulatedLocationId;
    }

    public CalculationInput(TimeSeriesArray historicSimulatedTs, TimeSeriesArray[] seTimeSeriesArrays, long startTime) {
        // log of some information, if required
        StringBuffer buffer = new StringBuffer(100);
        if (log.isDebugEnabled()) {
            log.debug("Start creating calculation matrix");
            log.debug("Simulated historical data available is:" + historicSimulatedTs);
            buffer.append("year -- model --");
        }

        // append the locationIds of the number of stations
        for (int i = 0; i < seTimeSeriesArrays.length; i++) {
            TimeSeriesArray ts = seTimeSeriesArrays[i];
            if (log.isDebugEnabled())
                buffer.append(ts.getHeader().getLocationId() + " ");
        }
        if (log.isDebugEnabled())
            log.debug(buffer);
        // Sized for every record; only the first noOfValidRows entries are filled and the rest are
        // trimmed below.
        double tempMatrix[][] = new double[historicSimulatedTs.size()][];
        int tempYearsArray[] = new int[historicSimulatedTs.size()];
        int noOfValidRows = 0;

        // use only the historical simulated data before startTime
        FastGregorianCalendar cal = FastGregorianCalendar.getInstance(TimeZoneUtils.GMT, Locale.US, null);
        for (int row = 0; row < historicSimulatedTs.size(); row++) {
            // determine location of data storage
            double[] rowData = new double[seTimeSeriesArrays.length + 1];

            // determine time of record to filter on (using the historical simulated)
            long time = historicSimulatedTs.getTime(row);
            // Stops at the first record at or after startTime, so records are expected in
            // ascending time order; any later records before startTime would be skipped too.
            if (time >= startTime)
                break;

            // first iterate over the historical time serie and remove nan records
            float value = historicSimulatedTs.getValue(row);
            Date dateOfRecord = new Date(time);
            // A NaN in the simulated series drops the whole row, while a missing or NaN station
            // value is kept as NaN in its column.
            if (Float.isNaN(value)) {
                // skip this record all together
                if (log.isDebugEnabled())
                    log.debug("historical simulated timeseries contains a NAN at time:" + dateOfRecord + "this data will not be used");
                continue;
            } else {
                // The historical simulated data is in column 0 of the dataMatrix
                rowData[0] = value;
            }

            // fill the dataMatrix with data, repeat for every station (column in matrix)
            for (int col = 0; col < seTimeSeriesArrays.length; col++) {

                // Set the values for each station (column) in the selected row
                int indexOf = seTimeSeriesArrays[col].indexOfTime(time);
                if (indexOf == -1) {
                    if (log.isDebugEnabled())
                        log.debug("No record found at time " + dateOfRecord + " for station:" + seTimeSeriesArrays[col].getHeader().getLocationId());
                    rowData[col + 1] = Double.NaN;
                } else {
                    rowData[col + 1] = seTimeSeriesArrays[col].getValue(indexOf);
                }
            }

            // log this added record to the matrix
            cal.setTimeInMillis(time);
            StringBuffer sb = new StringBuffer(100);
            for (int i = 0; i < rowData.length; i++)
                sb.append(rowData[i] + " ");
            // The year is taken in GMT, so records near midnight on New Year are assigned by GMT
            // and not by local time.
            int year = cal.get(Calendar.YEAR);

            if (log.isDebugEnabled()) log.debug(year + "--" + sb);

            // add datarow to matrix and increase valid rows count
            tempMatrix[noOfValidRows] = rowData;
            // One row is added per record, so several records in the same calendar year give
            // repeated year entries.
            tempYearsArray[noOfValidRows++] = year;
        }

        // create the matrix with the correct number of rows
        matrix = PCAUtils.resizeMatrix(tempMatrix, noOfValidRows);
        years = new int[noOfValidRows];
        System.arraycopy(tempYearsArray, 0, years, 0, noOfValidRows);

        // log to the active stream
        if (log.isDebugEnabled()) {
            log.debug("Building matrix completed. Using " + noOfValidRows + " years of data");
        }
        timeSeriesIds = PCAUtils.getTimeSeriesIds(seTimeSeriesArrays);
        simulatedLocationId = historicSimulatedTs.getHeader().getLocationId();
    }

    /**
     * Builds new row arrays, so the result does not share rows with this matrix. Every entry in
     * columns must be a valid column index of each row.
     */
    private double[][] removeColumnsForUnusedStations(int[] columns) {
        // haal relevante dataelementen uit dataMatrix
        double[][] result = new double[matrix.length][];
        // iterate over rows
        for (int i = 0; i < result.length; i++) {
            result[i] = new double[columns.length];
        }
        // iterate over rows
        for (int row = 0; row < matrix.length; row++) {
            // iterate over columns
            for (int col = 0; col < columns.length; col++) {
                int oldColumnIndex = columns[col];
                result[row][col] = matrix[row][oldColumnIndex];
            }
        }
        return result;
    }

}
