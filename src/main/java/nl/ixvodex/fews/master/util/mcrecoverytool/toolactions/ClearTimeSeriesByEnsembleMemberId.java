/*
 * Turns each ensembleMemberId range argument into one delete step on the TimeSeries table, all
 * chained onto a single MCRecoveryToolActionBuilder. A range such as "ens*$3-5" is split at the
 * dollar into a LIKE prefix and a numeric min..max. The SQL only narrows rows by LIKE.
 * reportAffectedRows then checks each row again in Java, against the prefix and the numeric range,
 * and stores the matching globalRowIds in rowIdSet. The delete query reads the same rows and
 * matchesGlobalRowId keeps only those ids, so the report must run before the delete filter for any
 * row to be removed.
 */
package nl.ixvodex.fews.master.util.mcrecoverytool.toolactions;

import java.sql.SQLException;
import java.util.regex.Pattern;

import nl.ixvodex.fews.common.commandline.CommandLineOption;
import nl.ixvodex.fews.common.commandline.CommandLineToolAction;
import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.fews.master.util.mcrecoverytool.MCRecoveryTool;
import nl.ixvodex.fews.master.util.mcrecoverytool.MCRecoveryToolActionBuilder;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.MemoryResultSet;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.TextUtils;

public final class ClearTimeSeriesByEnsembleMemberId {
    private final String title;
    private final String deleteSql;
    private final String affectedRowsSql;
    private final Range range;
    /**
     * Filled by reportAffectedRows and read by matchesGlobalRowId. Each range argument gets its
     * own instance, so ranges never share ids.
     */
    private final RowIdSet rowIdSet = new RowIdSet();

    /**
     * Parsed form of "prefix$pattern". It is used both for the command-line argument and for each
     * stored ensembleMemberId read back from the database.
     */
    private static final class Range {
        private final String identifier;
        private final String pattern;
        private final int min;
        private final int max;

        private Range(String rangeString) {
            int positionDollar = rangeString.indexOf('$');
            // Rejects -1, meaning no dollar at all, and 0, meaning an empty prefix before the
            // dollar.
            if (positionDollar <= 0) {
                throw new IllegalArgumentException(String.format("Missing $ prefix in ensembleMemberIdRange %s", rangeString));
            }
            // Example: "ens*$3-5" gives identifier "ens%$%". The star becomes a LIKE wildcard, and
            // any text may follow the dollar.
            this.identifier = rangeString.substring(0, positionDollar).replace('*', '%') + "$%";
            // Tests the raw prefix case-insensitively, so "MAIN$1" is refused as well.
            if (rangeString.substring(0, positionDollar).equalsIgnoreCase("main")) {
                throw new IllegalArgumentException("Cannot delete ensembleMemberId 'main' from timeseries.");
            }
            this.pattern = rangeString.substring(positionDollar + 1);
            int min, max;
            // A lone star accepts every int value.
            if ("*".equals(pattern)) {
                min = Integer.MIN_VALUE;
                max = Integer.MAX_VALUE;
            } else {
                int positionDash = this.pattern.indexOf('-');
                if (positionDash == -1) {
                    try {
                        // A single number is a one-point range: "7" gives min = max = 7.
                        min = max = TextUtils.parseInt(this.pattern);
                    } catch (Exception e) {
                        throw new IllegalArgumentException(String.format("illegal pattern %s", this.pattern));
                    }
                } else {
                    try {
                        // Splits at the first dash, so "3-5" gives 3..5. A failure to parse either
                        // side becomes an IllegalArgumentException naming the pattern.
                        min = TextUtils.parseInt(this.pattern.substring(0, positionDash));
                        max = TextUtils.parseInt(this.pattern.substring(positionDash + 1));
                    } catch (Exception e) {
                        throw new IllegalArgumentException(String.format("illegal pattern %s", this.pattern));
                    }
                }
            }
            this.min = min;
            this.max = max;
        }

        private String getIdentifier() {
            return identifier;
        }

        private String getPattern() {
            return pattern;
        }

        private boolean matches(int value) {
            return value >= min && value <= max;
        }

        /**
         * True when the other range overlaps this one. A stored "x$4" is one point, so it matches
         * when 4 lies within min..max; a stored "x$0-10" matches the pattern 5.
         */
        private boolean matches(Range range) {
            return range.min <= max && range.max >= min;
        }
    }

    private ClearTimeSeriesByEnsembleMemberId(String ensembleMemberIdRange) {
        this.range = new Range(ensembleMemberIdRange);
        this.title = "Clear timeseries with ensembleMemberId " + range.getIdentifier() + " and pattern " + range.getPattern();
        String sql = " FROM TimeSeries WHERE ensembleMemberId LIKE ?";
        // Both queries share the same WHERE clause. The delete query needs only the id, because
        // row selection is left to matchesGlobalRowId.
        this.deleteSql = "SELECT globalRowId" + sql;
        this.affectedRowsSql = "SELECT globalRowId, ensembleMemberId" + sql;
    }

    private void setParameters(ExtendedPreparedStatement ps) throws SQLException {
        ps.setString("ensembleMemberId", range.getIdentifier());
    }

    /**
     * Runs on the affected-rows result. It counts and remembers only rows that pass
     * matchesEnsembleMemberId, so the confirmed count equals the number of ids the delete filter
     * will keep.
     */
    private Box<Long, String> reportAffectedRows(MemoryResultSet resultSet) throws SQLException {
        long count = 0;
        while (resultSet.next()) {
            if (matchesEnsembleMemberId(resultSet)) {
                rowIdSet.add(resultSet.getLong("globalRowId"));
                count++;
            }
        }
        return new Box<>(count, String.format("Clear %d timeseries with ensembleMemberId %s and pattern %s", count, range.getIdentifier(), range.getPattern()));
    }

    private boolean matchesEnsembleMemberId(ExtendedResultSet resultSet) throws SQLException {
        String ensembleMemberId = resultSet.getString("ensembleMemberId");
        // The stored value is itself parsed as a Range, so a stored "ens1$4" becomes the point
        // 4..4 and passes for "ens*$3-5". A stored value that the Range constructor rejects makes
        // this method throw.
        return matchesIdentifier(range.getIdentifier(), ensembleMemberId) && range.matches(new Range(ensembleMemberId));
    }

    private static boolean matchesIdentifier(String likePattern, String value) {
        // Only '%' acts as a wildcard here; every other character must match literally.
        String[] parts = likePattern.split("%", -1);
        // split with limit -1 keeps trailing empty parts. So "ens%$%" gives "ens", "$" and "", and
        // the regex is quoted "ens", then .*, quoted "$", .*, and an empty quote. The match covers
        // the whole string and ignores case.
        StringBuilder regex = new StringBuilder(Pattern.quote(parts[0]));
        for (int i = 1; i < parts.length; i++) {
            regex.append(".*").append(Pattern.quote(parts[i]));
        }
        return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(value).matches();
    }

    private boolean matchesGlobalRowId(ExtendedResultSet resultSet) throws SQLException {
        return rowIdSet.contains(resultSet.getLong("globalRowId"));
    }

    public static CommandLineToolAction create(CommandLineOption<MCRecoveryTool> commandLineOption) {

        MCRecoveryTool mcRecoveryTool = commandLineOption.getCommandLineTool();

        MCRecoveryToolActionBuilder builder = new MCRecoveryToolActionBuilder(mcRecoveryTool, "Deletion of timeseries for ensembleMemberIds " + commandLineOption.getArgumentValuesAsText());

        // Each argument adds its own step. The builder returned by deleteFromTable is kept for the
        // next argument.
        for (String ensembleMemberIdRange : commandLineOption.getArgumentValues()) {
            ClearTimeSeriesByEnsembleMemberId clearTimeSeriesByEnsembleMemberId = new ClearTimeSeriesByEnsembleMemberId(ensembleMemberIdRange);
            builder = builder.deleteFromTable(clearTimeSeriesByEnsembleMemberId.title,
                    "TimeSeries",
                    clearTimeSeriesByEnsembleMemberId.affectedRowsSql,
                    clearTimeSeriesByEnsembleMemberId::setParameters,
                    clearTimeSeriesByEnsembleMemberId::reportAffectedRows,
                    clearTimeSeriesByEnsembleMemberId.deleteSql,
                    clearTimeSeriesByEnsembleMemberId::matchesGlobalRowId);
        }
        return builder.build();
    }
}
