/*
 * Rewrites generic SQL text into Oracle syntax before it is run. Sequence requests for one or
 * several values become nextval selects from DUAL, the multi-value form generating one row per
 * value with connect by level. Any other statement goes through filterSelect, which turns a plain
 * "SELECT * FROM table [alias]" into a qualified star, and then has words replaced from a small
 * fixed map. The single INSTANCE fills that map in its private constructor, and later calls only
 * read it.
 */
package nl.ixvodex.sql.oracle;

import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.function.Function;

public final class OracleSqlPreprocessor implements Function<String, String, Exception>
{
    public static final OracleSqlPreprocessor INSTANCE = new OracleSqlPreprocessor();

    /**
     * Filled only in the private constructor and only read after that, so calls on the shared
     * INSTANCE do not change it.
     */
    private final Map<String, String> map = new HashMap<>(5);

    // words that may follow the table name and are not a table alias
    private static final String CLAUSE_KEYWORDS = "(?i)WHERE|GROUP|ORDER|HAVING|CONNECT|START|UNION|INTERSECT|MINUS|FOR"
            + "|JOIN|INNER|LEFT|RIGHT|FULL|CROSS|NATURAL|PARTITION|SAMPLE|AS|WITH|OFFSET|FETCH|MODEL";

    private OracleSqlPreprocessor()
    {
        // Both length functions map to LENGTH; word lookups use the exact key, so these names are
        // only replaced when written in this case.
        CollectionUtils.extend(map, "CHAR_LENGTH", "LENGTH");
        CollectionUtils.extend(map, "OCTET_LENGTH", "LENGTH");
    }

    @Override
    public String apply(final String sql) throws Exception
    {
        // The prefix check is case-sensitive and the rest of the string is used verbatim as the
        // sequence name: "SELECT NEXT VALUE FOR seq_a" becomes "SELECT seq_a.nextval FROM DUAL".
        if (sql.startsWith("SELECT NEXT VALUE FOR "))
        {
            String sequenceName = sql.substring("SELECT NEXT VALUE FOR ".length());
            return "SELECT " + sequenceName + ".nextval FROM DUAL";
        }
        else if (sql.startsWith("SELECT NEXT ") && sql.contains("VALUES FOR"))
        {
            // For "SELECT NEXT 5 VALUES FOR seq_a", the text between offset1 (12) and "VALUES FOR
            // " is trimmed to "5", giving "SELECT seq_a.nextval FROM DUAL connect by level <=5"; a
            // count that is not a number throws NumberFormatException.
            int offset1 = "SELECT NEXT ".length();
            int offset = sql.indexOf("VALUES FOR ");

            String sequenceName = sql.substring(offset + "VALUES FOR ".length());
            int numValues = Integer.parseInt(sql.substring(offset1, offset).trim());

            return "SELECT " + sequenceName + ".nextval FROM DUAL connect by level <=" + numValues;
        }

        // Replacement runs on the output of filterSelect, and any word not found in the map is
        // kept as it is.
        return TextUtils.replaceWordsAndSeparators(filterSelect(sql), word ->
        {
            final String replacement = map.get(word);
            if (replacement != null)
                return replacement;
            return word;
        });
    }
    private static String filterSelect(String sql)
    {
        // Tokens are split on whitespace; when tokens run out early, nextToken throws and the
        // catch returns the original text, since sql is only reassigned after the last call that
        // can throw.
        final StringTokenizer tokenizer = new StringTokenizer(sql);
        try
        {
            // Only a statement that starts exactly with SELECT, *, FROM (in any case) is
            // rewritten.
            if (!tokenizer.nextToken().equalsIgnoreCase("SELECT"))
                return sql;
            if (!tokenizer.nextToken().equalsIgnoreCase("*"))
                return sql;
            if (!tokenizer.nextToken().equalsIgnoreCase("FROM"))
                return sql;

            String table = tokenizer.nextToken();
            String alias = tokenizer.hasMoreTokens() ? tokenizer.nextToken() : "";
            String after = tokenizer.hasMoreTokens() ? tokenizer.nextToken() : "";
            // The second token counts as an alias when it starts with a letter or quote, continues
            // with word characters, $, # or quotes, may end in one comma, and is not a clause
            // keyword. "SELECT * FROM emp e WHERE x=1" gives "SELECT e.* FROM emp e WHERE x=1",
            // while in "SELECT * FROM emp WHERE x=1" WHERE is a keyword, giving "SELECT emp.* FROM
            // emp WHERE x=1".
            boolean aliased = alias.matches("[\\p{L}\"][\\w$#\"]*,?") && !alias.matches(CLAUSE_KEYWORDS);
            // Any comma next to the table or alias means several tables are listed, and one
            // qualifier cannot cover them all, so such statements are left unchanged.
            if (table.indexOf(',') >= 0 || alias.startsWith(",")
                    || (aliased && (alias.endsWith(",") || after.startsWith(","))))
                return sql;
            sql = "SELECT " + (aliased ? alias : table) + ".* FROM " + table;
            if (alias.length() > 0)
                sql += " " + alias;
            if (after.length() > 0)
                sql += " " + after;
            // The remaining tokens are joined with single spaces, so the original spacing and line
            // breaks between tokens are not kept.
            while (tokenizer.hasMoreTokens())
                sql += ' ' + tokenizer.nextToken();

            return sql;
        }
        catch (NoSuchElementException ignore)
        {
            return sql;
        }
    }

}
