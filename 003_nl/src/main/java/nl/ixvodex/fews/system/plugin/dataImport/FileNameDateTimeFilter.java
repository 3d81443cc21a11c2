/*
 * Builds the list of date-time strings that file names should carry over an import period, and
 * tests file names against it. The public create turns each configured filter element into one
 * instance and stores it at the index of its subfolder level, so callers find the filter for a
 * directory depth by array index. Each instance keeps its strings twice: as an array in generation
 * order, used by toString, and as a hash set, used for lookups in matches.
 */
package nl.ixvodex.fews.system.plugin.dataImport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

import nl.ixvodex.fews.castor.FileNameDateTimeFilterComplexType;
import nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoice2Sequence;
import nl.ixvodex.fews.system.data.config.DataStoreCastorUtils;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.TimeSteps;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.TimeStep;

import org.exolab.castor.xml.ValidationException;

public class FileNameDateTimeFilter {

    public static final Clasz<FileNameDateTimeFilter> clasz = Clasz.get(FileNameDateTimeFilter.class);

    private final Set<String> set;
    private final String[] array;
    private final int prefixLength;
    private final int postfixLength;
    private final int subDirLevel;

    public FileNameDateTimeFilter(final String[] array, final int prefixLength, final int postfixLength, final int subDirLevel) {
        this.array = array;
        set = new HashSet<>(Arrays.asList(array));
        this.prefixLength = prefixLength;
        this.postfixLength = postfixLength;
        this.subDirLevel = subDirLevel;
    }

    public boolean matches(final String fileName) {
        // At least one character must remain between prefix and postfix, so substring never gets
        // an empty or negative range. Example: with prefix 4 and postfix 4, the name
        // "abc_1200.txt" (length 12) gives substring(4, 8) = "1200", which must be in the set.
        if (fileName.length() < prefixLength + postfixLength + 1 ) {
            return false;
        }
        return set.contains(fileName.substring(prefixLength, fileName.length() - postfixLength));
    }

    @Override
    public String toString() {
        // Shows only the first and last generated strings as the bounds of the list.
        if (array.length == 0) return  "empty";
        if (array.length == 1) return  array[0];
        return array[0] + " .. " + array[array.length - 1];
    }

    public static FileNameDateTimeFilter[] create(final TimeSeriesImportGeneralComplexTypeChoice2Sequence sequence, final Period period, TimeSteps timeSteps, TimeZone timeZone, ConfigFile configFile) throws Exception {
        if (sequence.getFileNameDateTimeFilterCount() == 0) {
            return clasz.emptyArray();
        }
        // An unbounded period cannot be stepped through into a finite list, so a concrete period
        // is required.
        if (period == Period.ANY_TIME) {
            throw new ValidationException("Also configure a period when using file name date time filter");
        }
        FileNameDateTimeFilter[] result = new FileNameDateTimeFilter[sequence.getFileNameDateTimeFilterCount()];
        for (int i = 0, n = sequence.getFileNameDateTimeFilterCount(); i < n; i++) {
            final FileNameDateTimeFilter filter = create(sequence.getFileNameDateTimeFilter(i), period, timeSteps, timeZone, configFile);
            // Slots follow subfolder level, not configuration order. The array grows to reach a
            // higher level, and a later element with the same level replaces an earlier one.
            if (filter.subDirLevel >= result.length) {
                result = clasz.resizeArray(result, filter.subDirLevel + 1);
            }
            result[filter.subDirLevel] = filter;
        }
        return result;
    }

    private static FileNameDateTimeFilter create(final FileNameDateTimeFilterComplexType fileNameDateTimeFilter, final Period period, TimeSteps timeSteps, TimeZone timeZone, ConfigFile configFile) throws Exception {
        TimeStep timeStep = DataStoreCastorUtils.createTimeStepFromCastor(fileNameDateTimeFilter.getTimeStep(), timeSteps, timeZone, configFile);
        long time = period.getStartTime();
        // When the period start lies exactly on a time step, the list starts one step earlier.
        // Otherwise the start time itself is formatted first, and nextTime moves on from it.
        if (timeStep.isValidTime(time)) {
            time = timeStep.previousTime(time);
        }
        // Locale.US fixes month and day names in the pattern whatever the platform locale is.
        FastDateFormat dateFormat = FastDateFormat.getInstance(fileNameDateTimeFilter.getDateTimePattern(), timeZone, Locale.US, null);
        List<String> fileNameDateTimes = new ArrayList<>();
        // The end time is inclusive, so a step that falls exactly on it is added.
        while (time <= period.getEndTime())
        {
            fileNameDateTimes.add(dateFormat.format(time));
            time = timeStep.nextTime(time);
        }
        String[] fileNameDateTimesArray = fileNameDateTimes.toArray(new String[fileNameDateTimes.size()]);
        return new FileNameDateTimeFilter(fileNameDateTimesArray, fileNameDateTimeFilter.getPreFixLength(), fileNameDateTimeFilter.getPostFixLength(), fileNameDateTimeFilter.getSubFolderLevel());
    }
}
