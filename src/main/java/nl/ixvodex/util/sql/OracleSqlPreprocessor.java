/*
 * Rewrites SQL text before it goes to Oracle. process applies each regex replacement pair in array
 * order and then passes the result to filterSelect. filterSelect turns a leading "SELECT * FROM
 * table" into a select of "table.*", or of "alias.*" when a valid alias follows the table. A
 * statement that has another shape, names several tables with commas, or has too few tokens comes
 * back unchanged. The constructor is private, so the shared INSTANCE is the only way in.
 */
package nl.ixvodex.util.sql;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Adjust SQL statement not supported by Oracle */
public class OracleSqlPreprocessor implements SqlPreprocessor {

    public static final OracleSqlPreprocessor INSTANCE = new OracleSqlPreprocessor();

    /**
     * Each row is a {regex, replacement} pair, applied in order; with no rows, process only does
     * the SELECT rewrite.
     */
    private String[][] replacements = {};

    // words that may follow the table name and are not a table alias
    private static final String CLAUSE_KEYWORDS = "(?i)WHERE|GROUP|ORDER|HAVING|CONNECT|START|UNION|INTERSECT|MINUS|FOR"
            + "|JOIN|INNER|LEFT|RIGHT|FULL|CROSS|NATURAL|PARTITION|SAMPLE|AS|WITH|OFFSET|FETCH|MODEL";

    private OracleSqlPreprocessor() {}

    public String process(String sql) {
        String res = sql;
        for (int i = 0; i < replacements.length; i++)
            res = replaceAll(res, replacements[i][0], replacements[i][1]);
        res = filterSelect(res);
        return res;
    }

    /**
     * Splits on whitespace; SELECT, * and FROM must be the first three tokens, ignoring case.
     * Example: "select * from EMP e where x=1" becomes "SELECT e.* FROM EMP e where x=1", and
     * "select * from EMP where x=1" becomes "SELECT EMP.* FROM EMP where x=1" because "where" is a
     * clause keyword.
     */
    private String filterSelect(String sql) {
        StringTokenizer tokenizer = new StringTokenizer(sql);
        try {
            String select = tokenizer.nextToken();
            if (!select.equalsIgnoreCase("SELECT"))
                return sql;
            String star = tokenizer.nextToken();
            if (!star.equalsIgnoreCase("*"))
                return sql;
            String from = tokenizer.nextToken();
            if (!from.equalsIgnoreCase("FROM"))
                return sql;
            String table = tokenizer.nextToken();
            // An empty alias and next token let a bare "SELECT * FROM t" still become "SELECT t.*
            // FROM t".
            String alias = tokenizer.hasMoreTokens() ? tokenizer.nextToken() : "";
            String after = tokenizer.hasMoreTokens() ? tokenizer.nextToken() : "";
            // An alias starts with a letter or a double quote, goes on with word characters, $, #
            // or quotes, and may end in one comma. matches() tests the whole token, so a token
            // that equals a clause keyword, in any case, is not an alias.
            boolean aliased = alias.matches("[\\p{L}\"][\\w$#\"]*,?") && !alias.matches(CLAUSE_KEYWORDS);
            // Comma lists such as "FROM a, b", "FROM a,b" or "FROM a x, b" stay as they are,
            // because a single prefix would select only one table's columns.
            if (table.indexOf(',') >= 0 || alias.startsWith(",")
                    || (aliased && (alias.endsWith(",") || after.startsWith(","))))
                return sql;
            String res = "SELECT " + (aliased ? alias : table) + ".* FROM " + table;
            if (alias.length() > 0)
                res += " " + alias;
            if (after.length() > 0)
                res += " " + after;
            // The remaining tokens are joined with single spaces, so runs of whitespace in the
            // input collapse to one space.
            while (tokenizer.hasMoreTokens())
                res += " " + tokenizer.nextToken();
            return res;
        } catch (NoSuchElementException e) {
            return sql;
        }
    }

    /**
     * Compiles the pattern on each call. replaceAll replaces every match, and $n in repl refers to
     * a captured group.
     */
    private static String replaceAll(String s, String regex, String repl) {
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(s);
        return m.replaceAll(repl);
    }
}
