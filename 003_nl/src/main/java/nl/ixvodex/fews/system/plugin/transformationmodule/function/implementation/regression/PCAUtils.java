/*
 * Static helpers for a station-based multiple linear regression that estimates a simulated value
 * from observed values at other stations. Input series are narrowed by filterTimeSeriesArrays and
 * the removeStations methods, and sortInput orders them by location. Matrix rows with NaN are
 * dropped by removeUnusableYears, then calculate tries every subset of stations through a
 * RegressionCalculator and keeps the best result of each subset that passes the value checks.
 * estimateModelResult and buildWeightsInfo apply the chosen coefficients to current observations
 * at one moment, and the remaining methods format equations, regression lines and confidence
 * bands. Throughout, matrix column 0 holds the simulated values and columns 1 onwards hold the
 * stations in time series id order.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.regression;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import nl.ixvodex.fews.system.data.config.region.Parameters;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

import org.apache.commons.math3.stat.regression.OLSMultipleLinearRegression;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jfree.data.xy.XYSeries;

public final class PCAUtils {
    /**
     * Only static methods are offered, so the private constructor keeps the class from being
     * instantiated.
     */
    private PCAUtils() {
    }

    /**
     * Holds 31 t factors that calculateConfidenceBand reads at index n - 1 for a sample size n of
     * 1 to 31. A larger n falls back to a fixed factor instead.
     */
    private static float[] STUDENT_T_TABLE = new float[]{
            12.7f, 4.3f, 3.18f, 2.77f,
            2.57f, 2.44f, 2.36f, 2.3f,
            2.26f, 2.22f, 2.2f, 2.17f,
            2.16f, 2.14f, 2.13f, 2.11f,
            2.1f, 2.1f, 2.1f, 2.09f,
            2.09f, 2.08f, 2.08f, 2.07f,
            2.07f, 2.06f, 2.06f, 2.06f,
            2.055f, 2.05f, 2.04f};

    private static final Logger log = LogManager.getLogger();

    /**
     * Orders the arrays by ascending location id by sorting the ids first and then placing an
     * input array into each sorted slot. Example: ids [B, A, B] sort to [A, B, B] and give [input
     * 1, input 0, input 2]. The result always has the same length as the input.
     */
    public static TimeSeriesArray[] sortInput(TimeSeriesArray[] timeSeriesArrayList) {
        String[] names = new String[timeSeriesArrayList.length];
        for (int i = 0, namesLength = names.length; i < namesLength; i++) {
            final TimeSeriesArray timeSeriesArray = timeSeriesArrayList[i];
            names[i] = timeSeriesArray.getHeader().getLocationId();
        }
        Arrays.sort(names);

        TimeSeriesArray[] sortedArray = new TimeSeriesArray[timeSeriesArrayList.length];
        boolean[] used = new boolean[timeSeriesArrayList.length];

        // This search is quadratic in the number of arrays, and the used flags make sure no input
        // array is placed twice.
        for (int i = 0; i < sortedArray.length; i++) {
            String name = names[i];
            for (int j = 0; j < names.length; j++) {
                // When several arrays share a location id, each slot for that id takes the next
                // array not yet placed.
                if (!used[j] && TextUtils.equals(name, timeSeriesArrayList[j].getHeader().getLocationId())) {
                    sortedArray[i] = timeSeriesArrayList[j];
                    used[j] = true;
                    break;
                }
            }
        }

        return sortedArray;
    }

    /**
     * Fits y against x with LinearRegression and returns the fitted value for each x as a chart
     * series. x and the forecast are assumed to have the same length.
     */
    private static XYSeries createRegressionLine(float[] x, float[] y, int count) {
        LinearRegression linearRegression = new LinearRegression();
        linearRegression.calculateCoefficients(x, y);
        // The two true flags make the series sort itself by x and accept repeated x values, so
        // duplicate x observations each keep their own point.
        XYSeries xySeries = new XYSeries("regression equation:" + count, true, true);
        float[] forecast = linearRegression.forecast(x);
        for (int i = 0; i < forecast.length; i++) {
            xySeries.add(x[i], forecast[i]);
        }
        return xySeries;
    }

    /**
     * Public entry point that only moves the series number to the front of the argument list.
     */
    public static XYSeries createRegressionLine(int i, float[] x, float[] y) {
        return createRegressionLine(x, y, i);
    }

    /**
     * Adds an upper and a lower band around the points of xySeries, which is normally a regression
     * line, and appends them to array in that order. The half width at each x comes from
     * calculateConfidenceBand.
     */
    public static void createConfidenceBand(XYSeries xySeries, ArrayList<XYSeries> array, double standardSquaredResiduals) {

        double mean = 0;
        for (int i = 0; i < xySeries.getItemCount(); i++) {
            mean += xySeries.getX(i).doubleValue();
        }

        // An empty series gives 0 / 0 here, so the mean is NaN and every band value follows it.
        mean = mean / xySeries.getItemCount();

        double divMean = 0;
        for (int i = 0; i < xySeries.getItemCount(); i++) {
            divMean += Math.pow(xySeries.getX(i).doubleValue() - mean, 2);
        }

        // divMean is the mean squared deviation of x, which is divided by n and not by n - 1.
        divMean = divMean / xySeries.getItemCount();

        XYSeries upperConfidenceBand = new XYSeries("upperConfidenceBand", true, true);
        XYSeries lowerConfidenceBand = new XYSeries("lowerConfidenceBand", true, true);

        for (int i = 0; i < xySeries.getItemCount(); i++) {
            double x = xySeries.getX(i).doubleValue();
            // The standard error argument is squared here because calculateConfidenceBand expects
            // the squared value.
            double confidenceBandDouble = calculateConfidenceBand(x, mean, xySeries.getItemCount(), divMean,
                    Math.pow(standardSquaredResiduals, 2));
            upperConfidenceBand.add(x, xySeries.getY(i).doubleValue() + confidenceBandDouble);
            lowerConfidenceBand.add(x, xySeries.getY(i).doubleValue() - confidenceBandDouble);
        }
        array.add(upperConfidenceBand);
        array.add(lowerConfidenceBand);
    }

    public static double calculateConfidenceBand(double x, double xBar, int n, double divMean,
                                                 double sxySquare) {
        //The half width of the confidence interval around the regression line at x is
        //R = SQRT(Sxy^2*(1/n + sqr(x-xBar)/(n-1)/divMean)) * t(n)
        //in which
        //Sxy^2 = squared regression standard error
        //divMean = mean of sqr(xi-xBar)
        //t = student's t value taken from the table, 1.645 when n exceeds the table
        double deltaX2 = Math.pow(x - xBar, 2);
        // Example: with x equal to xBar, the second term vanishes and divX is 1/n. For n = 4 and
        // sxySquare = 1 the result is sqrt(0.25) * 2.77 = 1.385.
        double divX = 1.0 / n + deltaX2 / (n - 1) / divMean;

        float approxT;
        // The table covers n from 1 to 31, so n = 10 reads index 9, which is 2.22.
        if (n <= STUDENT_T_TABLE.length) {
            approxT = STUDENT_T_TABLE[n - 1];
        } else {
            approxT = 1.645f;
        }
        return Math.sqrt(divX * sxySquare) * approxT;
    }

    /**
     * Builds "locationId:parameterId" for every array in the input order. The parameter part is
     * appended even when it is null.
     */
    public static String[] getTimeSeriesIds(TimeSeriesArray[] timeSeriesArray) {
        final String[] parameterId = new String[timeSeriesArray.length];
        for (int i = 0; i < timeSeriesArray.length; i++) {
            parameterId[i] = timeSeriesArray[i].getHeader().getLocationId() + ":" +
                    timeSeriesArray[i].getHeader().getParameterId();
        }
        return parameterId;
    }

    /**
     * Rejects null arguments with an IllegalArgumentException. The result is false only when the
     * historical simulated series is unusable, and the current series are only checked for null.
     */
    public static boolean validateInputTimeSeries(TimeSeriesArray[] historicalObservedArrayList,
                                                  TimeSeriesArray[] currentObservedArrayList,
                                                  TimeSeriesArray historicalSimulatedArray,
                                                  TimeSeriesArray currentSimulatedArray) {


        if (historicalObservedArrayList == null) {
            throw new IllegalArgumentException("historicalObserved == null");
        }

        if (currentObservedArrayList == null) {
            throw new IllegalArgumentException("currentObserved == null");
        }
        if (historicalSimulatedArray == null) {
            throw new IllegalArgumentException("historicalSimulated == null");
        }
        if (currentSimulatedArray == null) {
            throw new IllegalArgumentException("currentSimulated == null");
        }

        // Without at least one reliable historical simulated value the regression has nothing to
        // fit against, so the caller is told not to start.
        if (historicalSimulatedArray.isEmpty() || historicalSimulatedArray.isEveryValueUnreliable()) {
            log.info("The historical simulated data is empy or unreliable");
            log.info("calculation will not start");
            return false;
        }
        return true;
    }

    /**
     * Returns the first array whose id matches timeSeriesId, or null when none does.
     */
    public static TimeSeriesArray findMatchingArray(TimeSeriesArray[] timeSeriesArray, String timeSeriesId) {
        for (TimeSeriesArray timeSeriesArray1 : timeSeriesArray) {
            String id = timeSeriesArray1.getHeader().getLocationId();
            // With a null parameter id the id used for matching is the bare location id, with no
            // trailing ":null".
            if (timeSeriesArray1.getHeader().getParameterId() != null) {
                id += ":" + timeSeriesArray1.getHeader().getParameterId();
            }
            if (TextUtils.equals(id, timeSeriesId)) {
                return timeSeriesArray1;
            }
        }
        return null;
    }

    /**
     * Returns the percentage share of each station's term value * coefficient in the sum of all
     * terms at timeMillis. Example: values 2 and 3 with coefficients 1 and 2 give terms 2 and 6, a
     * sum of 8, and shares of 25% and 75%.
     */
    public static String buildWeightsInfo(TimeSeriesArray[] currentObservedSortedArray,
                                          long timeMillis,
                                          String[] timeSeriesId,
                                          double[] coefficients) throws Exception {
        final StringBuilder momentWeight = new StringBuilder();
        double sumCoefficient = 0;
        for (int i = 0; i < timeSeriesId.length; i++) {
            final String timeSeries = timeSeriesId[i];
            // An exception is thrown when the station has no array, has no entry at timeMillis, or
            // has NaN there.
            final TimeSeriesArray array = PCAUtils.findMatchingArray(currentObservedSortedArray, timeSeries);
            if (array == null) {
                throw new Exception("No current observations found for station:" + timeSeriesId[i]);
            }
            final int timeIndex = array.indexOfTime(timeMillis);
            if (timeIndex == -1) {
                throw new Exception("No current observations found for station:" + timeSeriesId[i]);
            }
            float value = array.getValue(timeIndex);
            if (Float.isNaN(value)) {
                throw new Exception("No current observations found for station:" + timeSeriesId[i]);
            }

            // The float value times the double coefficient is computed in double.
            sumCoefficient += value * coefficients[i];
        }

        // A zero sum would make every share a division by zero, so the method stops here. Terms
        // with opposite signs can give shares below 0 or above 100.
        if (sumCoefficient == 0) {
            throw new Exception("Cannot calculate wight: total value is 0");
        }
        final NumberFormat format = new DecimalFormat("##.##");
        for (int i = 0; i < timeSeriesId.length; i++) {
            final String timeSeries = timeSeriesId[i];
            // The second pass looks each station up again and repeats the same checks before
            // computing its share from the sum of the first pass.
            final TimeSeriesArray array = PCAUtils.findMatchingArray(currentObservedSortedArray, timeSeries);
            if (array == null) {
                throw new Exception("No current observations found for station:" + timeSeriesId[i]);
            }
            final int timeIndex = array.indexOfTime(timeMillis);
            if (timeIndex == -1) {
                throw new Exception("No current observations found for station:" + timeSeries);
            }
            float value = array.getValue(timeIndex);
            if (Float.isNaN(value)) {
                throw new Exception("No current observations found for station:" + timeSeries);
            }


            double momentWeightDouble = 100.0f * value * coefficients[i] / sumCoefficient;

            // Only the part before the first colon, the location id, is shown, and the share has
            // at most two decimals.
            momentWeight.append(timeSeries.split(":")[0] + "=" + format.format(momentWeightDouble) + "%  ");
        }
        return momentWeight.toString();
    }

    /**
     * Evaluates the regression equation at timeMillis as the constant plus each current value
     * times its coefficient. Example: constant 1.5 with values 2 and 4 and coefficients 0.5 and
     * 0.25 gives 1.5 + 1 + 1 = 3.5. A station without a value at that moment makes the whole
     * estimate fail with an exception.
     */
    public static double estimateModelResult(TimeSeriesArray[] currentObservedSortedArray,
                                             long timeMillis,
                                             String[] timeSeriesId,
                                             double regressionConstant,
                                             double[] coefficients) throws Exception {
        double estimateModelResult = regressionConstant;
        for (int i = 0; i < timeSeriesId.length; i++) {
            final String timeSeries = timeSeriesId[i];
            final TimeSeriesArray array = findMatchingArray(currentObservedSortedArray, timeSeries);
            if (array == null) {
                throw new Exception("No current observations found for station:" + timeSeriesId[i]);
            }
            final int timeIndex = array.indexOfTime(timeMillis);
            if (timeIndex == -1) {
                throw new Exception("No current observations found for station:" + timeSeriesId[i]);
            }
            float value = array.getValue(timeIndex);
            if (Float.isNaN(value)) {
                throw new Exception("No current observations found for station:" + timeSeriesId[i]);
            }

            estimateModelResult += value * coefficients[i];
        }
        return estimateModelResult;
    }

    //if current data is missing, we cannot make a forecast for that station/time combination.
    public static TimeSeriesArray[] removeStationsWithoutCurrentObservedData(
            TimeSeriesArray[] historicalObservedArrayList,
            TimeSeriesArray[] currentObservedArrayList,
            long moment)
            throws Exception {


        if (historicalObservedArrayList == null) {
            throw new IllegalArgumentException("historicalObserved == null");
        }

        if (currentObservedArrayList == null) {
            throw new IllegalArgumentException("currentObserved == null");
        }

        int i1 = 0;
        // Kept arrays are packed from index 0, so any slots after i1 stay null and are passed to
        // removeNull.
        TimeSeriesArray[] timeSeriesArrayFiltered = new TimeSeriesArray[historicalObservedArrayList.length];
        for (TimeSeriesArray historicalObserved : historicalObservedArrayList) {

            final String timeSeriesId = historicalObserved.getHeader().getLocationId() + ":" +
                    historicalObserved.getHeader().getParameterId();

            // The current series is matched on the full "location:parameter" id of the historical
            // series.
            final TimeSeriesArray currentTimeSeries = PCAUtils.findMatchingArray(currentObservedArrayList, timeSeriesId);

            if (currentTimeSeries == null) {
                if (log.isInfoEnabled()) log.info("No observed timeseries array found for location:" + historicalObserved.getHeader().getLocationId());
                if (log.isInfoEnabled())
                    log.info("Station " + historicalObserved.getHeader().getLocationId() + " will be excluded from the calculation");
                continue;
            }

            // A station is kept only when its current series has an entry at the moment and that
            // entry is not NaN.
            final int index = currentTimeSeries.indexOfTime(moment);
            if (index == -1) {
                if (log.isInfoEnabled())
                    log.info("No observed data found for station:" + historicalObserved.getHeader().getLocationName() + " at time " + new Date(moment));
            } else if (!Float.isNaN(currentTimeSeries.getValue(index))) {
                timeSeriesArrayFiltered[i1++] = historicalObserved;
            } else {
                if (log.isInfoEnabled())
                    log.info("Observed data is missing at station:" + historicalObserved.getHeader().getLocationName() + " at time " + new Date(moment));
            }
        }
        //now remove the nulls
        return (TimeSeriesArray[]) TimeSeriesArray.clasz.removeNull(timeSeriesArrayFiltered);
    }

    //if there is no data available for the locations, the parameterId will not be able to be calculated.
    public static TimeSeriesArray[] removeStationsWithoutData(TimeSeriesArray[] timeSeriesArrayList,
                                                              TimeSeriesArray historicalSimulatedArray) {

        if (timeSeriesArrayList == null) {
            throw new IllegalArgumentException("timeSeriesArrays == null");
        }

        int i1 = 0;
        // Same packing scheme as above: kept arrays fill the slots from 0 and the rest stay null.
        TimeSeriesArray[] timeSeriesArrayFiltered = new TimeSeriesArray[timeSeriesArrayList.length];
        for (int i = 0; i < timeSeriesArrayList.length; i++) {
            TimeSeriesArray timeSeriesArray = timeSeriesArrayList[i];
            // Stations are excluded when their series is empty, when all of its values are
            // unreliable, or when no value falls on a time of the historical simulated series.
            if (timeSeriesArray.isEmpty()) {
                if (log.isInfoEnabled())
                    log.info("No data available for station:" + timeSeriesArray.getHeader().getLocationName());
                if (log.isInfoEnabled()) log.info("Station will excluded from the calculation");
            } else if (timeSeriesArray.isEveryValueUnreliable()) {
                if (log.isInfoEnabled())
                    log.info("No data available for station:" + timeSeriesArray.getHeader().getLocationName());
                if (log.isInfoEnabled()) log.info("Station will excluded from the calculation");
            } else if (!findReliableValue(historicalSimulatedArray, timeSeriesArray)) {
                log.info("There is data available for station " + timeSeriesArray.getHeader().getLocationId() +
                        " but not in the period for which there is simulated historical data, station will be excluded");
            } else {
                timeSeriesArrayFiltered[i1++] = timeSeriesArrayList[i];
            }
        }
        return (TimeSeriesArray[]) TimeSeriesArray.clasz.removeNull(timeSeriesArrayFiltered);
    }

    //if all the stationIds contain missing values for all the moments in the simulated time series, the locations must be removed.
    private static boolean findReliableValue(TimeSeriesArray historicalSimulatedArray, TimeSeriesArray timeSeriesArray) {
        // Walks the simulated times and returns true at the first time where the station has a
        // non-NaN value. The result is false when no time matches or every matching value is NaN.
        for (int i = 0; i < historicalSimulatedArray.size(); i++) {
            long time = historicalSimulatedArray.getTime(i);
            int timeIndex = timeSeriesArray.indexOfTime(time);
            if (timeIndex != -1) {
                if (!Float.isNaN(timeSeriesArray.getValue(timeIndex))) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * method to resize the array to the required matrix size
     *
     * @param bigMatrix   double matrix
     * @param newMatrixRowCount number of rows to keep
     * @return double[][]
     */
    public static double[][] resizeMatrix(double[][] bigMatrix, int newMatrixRowCount) {
        // Keeps the first newMatrixRowCount row arrays by reference, without copying their
        // contents. The count must not exceed bigMatrix.length.
        double[][] resizedMatrix = new double[newMatrixRowCount][];
        for (int i = 0; i < newMatrixRowCount; i++) {
            resizedMatrix[i] = bigMatrix[i];
        }
        return resizedMatrix;
    }

    /**
     * Computes the product n * (n-1) * ... of k factors, the number of ordered
     * selections of size k from n objects.
     *
     * @param n number of items to choose from
     * @param k number of items chosen
     * @return number of possible ordered selections.
     */
    private static long comb(int n, int k) {
        // Example: n = 5 and k = 2 start with count 5. The first step multiplies by 4 to give 20,
        // then k reaches 0 and the loop stops at 20.
        long count = n;
        int numerator = n - 1;
        while (numerator > 0 && --k != 0) count = count * numerator--;
        return count;
    }


    //sum(for k=1 (k<=timeSeriesIds.length) of comb(numberOfDirectStationMetaData, k)
    public static int numberOfUniqueCombinations(int numberOfDirectStationMetaData) {
        // Sums the subset counts for each size from 1 to n, which totals 2^n - 1. Example: n = 3
        // gives 3 + 3 + 1 = 7, and n = 0 gives 0.
        int numberOfCombinations = 0;
        for (int k = 1; k <= numberOfDirectStationMetaData; k++) {
            numberOfCombinations += numberOfUniqueCombinations(numberOfDirectStationMetaData, k);
        }

        return numberOfCombinations;
    }

    public static long numberOfUniqueCombinations(int numberOfDirectStationMetaData, int k) {
        long comb = 1;
        // Builds the number of unordered subsets step by step, dividing exactly at each step.
        // Example: n = 4, k = 2 gives 4 / 1 = 4, then 4 * 3 / 2 = 6.
        for (int i = 0; i < k; i++) {
            comb = comb * (numberOfDirectStationMetaData - i) / (i + 1);
        }
        return comb;
    }

    public static float[][] getTransFloatMatrix(double[][] originalMatrix) {
        // Transposes the matrix into floats. All rows are assumed to be as long as the first, and
        // an empty matrix fails on originalMatrix[0].
        float[][] results = new float[originalMatrix[0].length][originalMatrix.length];
        for (int i = 0; i < originalMatrix.length; i++) {
            for (int j = 0; j < originalMatrix[0].length; j++) {
                results[j][i] = (float) originalMatrix[i][j];
            }
        }
        return results;
    }

    /**
     * Copies one column into a float array and narrows every value to float precision.
     */
    public static float[] getFloatColumn(double[][] data, int col) {
        float[] results = new float[data.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = (float) data[i][col];
        }
        return results;
    }

    /**
     * Copies one column as doubles. Every row must have an index col.
     */
    public static double[] getColumn(double[][] data, int col) {
        double[] results = new double[data.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = data[i][col];
        }
        return results;
    }

    /**
     * Calculates the model value for every row of the matrix from the regression coefficients.
     *
     * @param matrix       data matrix, first column is skipped
     * @param coefficients regression coefficients for the remaining columns
     * @param constant     regression constant
     * @return double []
     */
    public static double[] calculateModelData(double[][] matrix, double[] coefficients, double constant) {
        // The result has one model value per row: the sum of columns 1 onwards times their
        // coefficients, plus the constant.
        final int nrYears = matrix.length;  // nr of years has same value as nr of rows in dm
        double[] modelData = new double[nrYears];  // this vector will hold the model values
        for (int i = 0; i < matrix.length; i++) {
            // skip first column
            double sum = 0;
            // coefficients[j - 1] pairs with column j because column 0 holds the value being
            // modelled. A row with only one column gets just the constant.
            for (int j = 1; j < matrix[i].length; j++) {
                sum += matrix[i][j] * coefficients[j - 1];   // remember all betas have index j-1
                modelData[i] = sum;
            }
            modelData[i] += constant;  // ** add constant
        }
        return modelData;
    }


    /**
     * This method writes the matrix to the debug log
     *
     * @param matrix   double matrix
     * @param header   of matrix
     * @param title    of matrix
     * @param rowYears int array with years in this set
     */
    public static void printMatrix(double[][] matrix, String[] header, String title, int[] rowYears) {
        // Returns at once unless debug logging is on, so none of the formatting cost is paid
        // otherwise.
        if (!log.isDebugEnabled()) return;
        log.debug("Print data matrix :" + title);
        final DecimalFormat format = new DecimalFormat("#.00");

        // The header starts with "model" for column 0, followed by each station name.
        StringBuffer headerBuffer = new StringBuffer("model|");
        for (int i = 0; i < header.length; i++) {
            headerBuffer = headerBuffer.append(header[i] + "|");
        }
        log.debug(headerBuffer);
        for (int i = 0; i < matrix.length; i++) {
            StringBuilder row = new StringBuilder("|");
            // Every row prints as many columns as the first row has, and rowYears must have an
            // entry for each row.
            for (int j = 0; j < matrix[0].length; j++) {
                row.append(format.format(matrix[i][j]) + "| ");
            }
            row.append("   row is for year:" + rowYears[i]);
            log.debug(row);
        }
    }

    /**
     * Root mean square error, rounded to a resolution of 0.005.
     *
     * @param v         calculated values
     * @param measuredY measured values
     * @return float
     */
    public static float determineRMSE(double[] v, double[] measuredY) {
        // RMSE is sqrt(sum of squared differences / count). Example: v = [1, 3] and measured [2,
        // 1] give errors -1 and 2, a sum of 5, and sqrt(2.5) of about 1.581 before rounding.
        double sumposerror = 0;
        for (int i = 0; i < v.length; i++) {
            double error = (v[i] - measuredY[i]);
            sumposerror = error * error + sumposerror;
        }
        // measuredY must have at least v.length entries, and an empty v gives 0 / 0 before the
        // rounding.
        return MathUtils.roundToResolution((float) Math.sqrt(sumposerror / v.length), .005f);
    }

    /**
     * Regresses column 0 on the remaining columns with the given OLS instance and returns only the
     * slope coefficients, in column order. The instance keeps the new sample data after the call.
     */
    public static double[] getRegressionCoefficients(double[][] matrix, OLSMultipleLinearRegression inevitableRegression) {

        // extract first column from matrix
        double[] mX0 = PCAUtils.getColumn(matrix, 0);
        // extract all remaining columns from data matrix
        double[][] mY = new double[matrix.length][];
        for (int i = 0; i < matrix.length; i++) {
            mY[i] = new double[matrix[0].length - 1];
        }

        for (int i = 0; i < mY.length; i++) {
            for (int j = 0; j < mY[0].length; j++) {
                // Each regressor value passes through float before being stored in the double
                // matrix.
                mY[i][j] = (float) matrix[i][j + 1]; // skip the first column of the matrix
            }
        }
        // calculate multiple linear regression
        inevitableRegression.newSampleData(mX0, mY);

        // The first estimated parameter is the intercept when the regression includes one, and the
        // copy drops it so that only the slopes remain.
        double[] beta = inevitableRegression.estimateRegressionParameters();
        double[] usedBetas = new double[beta.length - 1];
        System.arraycopy(beta, 1, usedBetas, 0, usedBetas.length);
        return usedBetas;
    }

    /**
     * Runs one StandardRegressionCalculator on the full input. When the analysis fails, the result
     * is an empty PCAResults of size 0.
     */
    public static PCAResults calculate(CalculationInput calculationInput, long momentMillis, TimeSeriesArray[] currentObservedSortedArray, TimeSeriesArray currentSimulatedArray) {

        StandardRegressionCalculator inequalityRegressionCalculator = new StandardRegressionCalculator();
        if (inequalityRegressionCalculator.analyse(calculationInput, momentMillis, currentObservedSortedArray, currentSimulatedArray)) {
            return inequalityRegressionCalculator.getPcaResults();
        } else {
            return new PCAResults(0);
        }
    }

    /**
     * Returns a new input that keeps only the rows, or years, without any NaN, together with their
     * years. The station ids and simulated location are passed through unchanged.
     */
    public static CalculationInput removeUnusableYears(CalculationInput calculationInput) {

        double[][] dataMatrix = calculationInput.getMatrix();
        int[] rowYears = calculationInput.getYears();
        String[] timeSeriesId = calculationInput.getTimeSeriesIds();

        double[][] totalUsedData = new double[dataMatrix.length][];
        int[] newRowYears = new int[rowYears.length];
        int j = 0;
        // A row is dropped at its first NaN, and the log names the simulated location for column 0
        // or station i1 - 1 for the other columns.
        for (int i = 0; i < dataMatrix.length; i++) {
            double[] currentRow = dataMatrix[i];
            boolean usableRow = true;
            for (int i1 = 0; i1 < currentRow.length; i1++) {
                if (Double.isNaN(currentRow[i1])) {
                    usableRow = false;
                    if (log.isDebugEnabled())
                        log.debug("Missing value for station " + (i1 == 0 ? calculationInput.getSimulatedLocationId() : timeSeriesId[i1 - 1]) + " skipping year " + rowYears[i]);
                    break;
                }
            }
            if (usableRow) {
                // Kept rows are shared with the original matrix rather than copied.
                totalUsedData[j] = dataMatrix[i];
                newRowYears[j++] = rowYears[i];
            }
        }
        // j is the number of kept rows, so both the matrix and the years are cut to exactly j
        // entries.
        final double[][] resizeMatrix = PCAUtils.resizeMatrix(totalUsedData, j);
        rowYears = new int[j];
        System.arraycopy(newRowYears, 0, rowYears, 0, j);
        return new CalculationInput(resizeMatrix, rowYears, timeSeriesId, calculationInput.getSimulatedLocationId());
    }

    /**
     * Returns the arrays whose parameter is configured in parameters and whose value at
     * momentMillis meets the NaN test, in list order. With checkForNaN true only arrays without a
     * value at that moment are kept, and with false only arrays with one.
     */
    public static TimeSeriesArray[] filterTimeSeriesArrays(ArrayList<TimeSeriesArray> allTimeSeriesArrays, Parameters parameters,
                                                           long momentMillis, boolean checkForNaN) {
        TimeSeriesArray[] timeSeriesArrays = new TimeSeriesArray[allTimeSeriesArrays.size()];
        int j = 0;
        for (TimeSeriesArray timeSeriesArray : allTimeSeriesArrays) {
            if (parameters.get(timeSeriesArray.getHeader().getParameterId()) == null) {
                continue;
            }
            // A missing time is treated the same as a NaN value.
            final int indexOfTime = timeSeriesArray.indexOfTime(momentMillis);
            float value = Float.NaN;
            if (indexOfTime != -1) {
                value = timeSeriesArray.getValue(indexOfTime);
            }
            // The condition skips an array when its value state is the opposite of the one
            // checkForNaN asks for.
            if ((checkForNaN && !Float.isNaN(value)) || (!checkForNaN && Float.isNaN(value))) {
                continue;
            }
            timeSeriesArrays[j++] = timeSeriesArray;
        }
        final TimeSeriesArray[] newTimeSeriesArray = new TimeSeriesArray[j];
        System.arraycopy(timeSeriesArrays, 0, newTimeSeriesArray, 0, j);
        return newTimeSeriesArray;
    }

    /**
     * Builds text such as "F = -0.5*A + 1.25*B + 2" for constant 2, coefficients [-0.5, 1.25],
     * names ["A:Q", "B:Q"] and locationsParts 1. coeffs must have an entry for each station name.
     */
    public static String getEquation(double constant, String forecastName, String[] stationName, boolean addNewLineAfterTwoObservations, double[] coeffs, int locationsParts) {
        final StringBuilder equation = new StringBuilder(10);

        equation.append(forecastName + " = ");
        final DecimalFormat format1 = new DecimalFormat("#.###");
        int i = 1;
        for (int j = 0; j < stationName.length; j++) {
            String stationId = stationName[j];
            final StringBuilder station = new StringBuilder(10);
            String[] split = stationId.split(":");
            // Only the first term prints its own minus sign. Later signs come from the separator,
            // so every magnitude is printed as an absolute value.
            if (j == 0 && coeffs[j] < 0) {
                station.append('-');
            }
            station.append(format1.format(Math.abs(coeffs[j])) + "*");
            // At most locationsParts colon-separated parts of the id are printed, and fewer when
            // the id has fewer parts.
            for (int part = 0; part < locationsParts; part++) {
                if (part < split.length) {
                    if (part > 0) {
                        station.append(':');
                    }
                    station.append(split[part]);
                } else {
                    break;
                }
            }
            equation.append(station);

            // The separator takes the sign of the next coefficient, and a zero coefficient gets
            // the minus separator.
            if (j != stationName.length - 1) {
                if (coeffs[j + 1] > 0) {
                    equation.append(" + ");
                } else {
                    equation.append(" - ");
                }
            }
            // The counter i puts a line break after the 2nd, 4th and later even terms, but never
            // after the last term.
            if (i > 1 && addNewLineAfterTwoObservations && j != stationName.length - 1) {
                equation.append('\n');
                i = 0;
            }
            i++;
        }
        // A negative constant carries its own minus sign from the formatter, giving for example "
        // -1.5".
        if (constant >= 0) {
            equation.append(" + " + format1.format(constant));
        } else {
            equation.append(" " + format1.format(constant));
        }
        return equation.toString();
    }

    /**
     * Tries every subset of stations, from size 1 upwards, as regressors for column 0, and
     * collects the best result of each subset into one PCAResults. The search stops early after
     * the first subset size that adds no result.
     */
    public static PCAResults calculate(CalculationInput calculationInput,
                                       int maxNumberOfStations,
                                       long step,
                                       TimeSeriesArray[] currentObservedSortedArray,
                                       RegressionCalculator regressionCalculator,
                                       TimeSeriesArray currentSimulated,
                                       float maxValue) {

        final PCAResults totalPcaResults = new PCAResults(maxNumberOfStations);


        String[] timeSeriesId = calculationInput.getTimeSeriesIds();

        // For n stations this is 2^n - 1 subsets. It is used for the zero-station check and for
        // the progress percentage.
        final int totalUniqueCombinations = PCAUtils.numberOfUniqueCombinations(timeSeriesId.length);

        if (totalUniqueCombinations == 0) {
            PCAUtils.log.info("No stations defined, calculation will not start");
            return totalPcaResults;
        }

        // Above 25 stations the 2^n subsets are not attempted, and the empty result is returned.
        if (timeSeriesId.length > 25) {
            PCAUtils.log.info("too many stations defined calculation will not start");
            return totalPcaResults;
        }

        int totalProgressCounter = 0;
        int subProgressCounter = 0;


        for (int i = 0; i < timeSeriesId.length; i++) {
            // The changed flag is reset for each subset size so that the check after the inner
            // loop only sees results added at this size.
            totalPcaResults.setChanged(false);
            // Generates every subset of size i + 1 as index arrays into timeSeriesId. Example: 3
            // stations give 3, 3 and 1 subsets for sizes 1, 2 and 3.
            final CombinationGenerator gen = new CombinationGenerator(timeSeriesId.length, i + 1);

            while (gen.hasMore()) {
                ThreadUtils.checkInterrupted();
                // A progress line is logged once every 10000 subsets, and
                // ThreadUtils.checkInterrupted is called once for each subset.
                if (subProgressCounter >= 10000) {
                    subProgressCounter = 0;
                    PCAUtils.log.info("total of number of stations:" + timeSeriesId.length + " total of unique combinations:" +
                            totalUniqueCombinations + " combinations analysed:" + totalProgressCounter + " percentage:" +
                            (float) totalProgressCounter / totalUniqueCombinations * 100f + "%");
                }
                totalProgressCounter++;
                subProgressCounter++;
                int[] j = gen.getNext();
                if (PCAUtils.log.isDebugEnabled()) {
                    StringBuilder output = new StringBuilder(20);
                    for (int z = 0; z < j.length; z++) {
                        output.append(timeSeriesId[j[z]] + " ");
                    }
                    PCAUtils.log.debug("Starting calculation for stations: " + output);
                }

                // Example: the station subset [0, 2] becomes columns [0, 1, 3], with the simulated
                // column first and the station indices shifted by one.
                int[] locationsIndices = new int[j.length + 1];
                //the first one must always be column index 0.
                locationsIndices[0] = 0;
                // the station indices are shifted by one because column 0 is already taken
                for (int z = 0; z < j.length; z++) {
                    locationsIndices[z + 1] = j[z] + 1;
                }

                CalculationInput dataMatrixForColumns = calculationInput.createDataMatrixForColumns(locationsIndices);
                // One calculator is reused for all subsets, so it is cleared before each analysis.
                regressionCalculator.clear();
                try {
                    if (regressionCalculator.analyse(dataMatrixForColumns, step, currentObservedSortedArray, currentSimulated)) {
                        PCAResults pcaResultsLoop = regressionCalculator.getPcaResults();
                        PCAResult bestResult = pcaResultsLoop.getBestResult();
                        double estimatedPcaValue = regressionCalculator.getEstimate(step, currentObservedSortedArray);
                        bestResult.setEstimatedPcaValue(estimatedPcaValue);
                        // An estimate that is negative, or above maxValue when maxValue is not
                        // NaN, is logged and left out. Any exception during one subset only drops
                        // that subset.
                        if (estimatedPcaValue < 0) {
                            PCAUtils.log.info("The derived equation resulted in a negative value for the estimated model result, this equation will not be used.");
                        } else if (!Float.isNaN(maxValue) && estimatedPcaValue > maxValue) {
                            PCAUtils.log.info("The derived equation resulted in a value which is above the maximum value of " + maxValue);
                        } else {
                            totalPcaResults.addResult(bestResult);
                        }
                    }
                } catch (Exception e) {
                    PCAUtils.log.debug("Unable to estimate pca value with the current results, the current result will not be used");
                }
            }
            // The search stops at the first subset size that adds nothing, so larger subsets are
            // never tried.
            if (!totalPcaResults.isChanged()) {
                PCAUtils.log.info("Iteration with using " + i + " stations, didn't result in new equations, calculation can be stopped");
                return totalPcaResults;
            }
        }
        return totalPcaResults;
    }

    /**
     * Writes the years as runs of consecutive years. Example: [1990, 1991, 1993, 1994, 1995] gives
     * "1990 - 1991 1993 - 1995". The years are expected in ascending order.
     */
    public static String buildPeriodOfRecordInfo(int[] years) {
        StringBuilder stringBuilder = new StringBuilder(100);
        // At least one year is needed because years[0] is read unconditionally. A single year
        // gives "Y - Y".
        int startYear = years[0];
        for (int j = 1; j < years.length; j++) {
            final int lastYear = years[j - 1];
            final int thisYear = years[j];
            // A gap larger than one year closes the current run and starts a new one at thisYear.
            if (thisYear - lastYear > 1) {
                stringBuilder.append(startYear + " - " + lastYear + " ");
                startYear = thisYear;
            }
        }
        // The last run is always closed with the final year, since the loop only closes runs at
        // gaps.
        stringBuilder.append(startYear + " - " + years[years.length - 1]);
        return stringBuilder.toString();
    }
}
