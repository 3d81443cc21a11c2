package nl.ixvodex.sql.postgresql;

import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.function.Function;

/**
 * Rewrites portable SQL into PostgreSQL syntax: the sequence forms become nextval calls, the
 * length functions LENGTH, ROWID CTID, and IDENTITY SERIAL.
 */
public final class PostgreSqlSqlPreprocessor implements Function<String, String, Exception>
{
    public static final PostgreSqlSqlPreprocessor INSTANCE = new PostgreSqlSqlPreprocessor();

    private final Map<String, String> map = new HashMap<>(5);

    private PostgreSqlSqlPreprocessor()
    {
        CollectionUtils.extend(map, "CHAR_LENGTH", "LENGTH");
        CollectionUtils.extend(map, "OCTET_LENGTH", "LENGTH");
        CollectionUtils.extend(map, "ROWID", "CTID");
    }

    @Override
    public String apply(String sql) throws Exception
    {
        // "SELECT NEXT VALUE FOR s" becomes "SELECT nextval('s')".
        if (sql.startsWith("SELECT NEXT VALUE FOR "))
            return "SELECT nextval('" + sql.substring("SELECT NEXT VALUE FOR ".length()).trim() + "')";

        // "SELECT NEXT 10 VALUES FOR s" returns 10 rows, one value each.
        if (sql.startsWith("SELECT NEXT ") && sql.contains("VALUES FOR"))
        {
            int offset1 = "SELECT NEXT ".length();
            int offset = sql.indexOf("VALUES FOR ");
            String sequenceName = sql.substring(offset + "VALUES FOR ".length()).trim();
            int numValues = Integer.parseInt(sql.substring(offset1, offset).trim());
            return "SELECT nextval('" + sequenceName + "') FROM generate_series(1, " + numValues + ")";
        }

        // The portable column types of the create scripts, as the Derby and HSQLDB preprocessors
        // map them to BLOB and CLOB.
        sql = TextUtils.replaceAll(sql, "LONG VARBINARY", "BYTEA");
        sql = TextUtils.replaceAll(sql, "LONG VARCHAR", "TEXT");

        final String translated = TextUtils.replaceWordsAndSeparators(filterSelect(sql), word ->
        {
            final String replacement = map.get(word);
            if (replacement != null)
                return replacement;
            return word;
        });
        return TextUtils.replaceAll(translated, "IDENTITY", "SERIAL");
    }

    /**
     * Qualifies a bare star with the table name, so "SELECT * FROM t WHERE a=1" becomes "SELECT
     * t.* FROM t WHERE a=1". Input with too few tokens comes back as given.
     */
    private static String filterSelect(String sql)
    {
        final StringTokenizer tokenizer = new StringTokenizer(sql);
        try
        {
            if (!tokenizer.nextToken().equalsIgnoreCase("SELECT"))
                return sql;
            if (!tokenizer.nextToken().equalsIgnoreCase("*"))
                return sql;
            if (!tokenizer.nextToken().equalsIgnoreCase("FROM"))
                return sql;

            String table = tokenizer.nextToken();
            String res = "SELECT " + table + ".* FROM " + table;
            while (tokenizer.hasMoreTokens())
                res += ' ' + tokenizer.nextToken();
            return res;
        }
        catch (NoSuchElementException e)
        {
            return sql;
        }
    }
}
