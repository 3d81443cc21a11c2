/*
 * Rewrites SQL text before it is sent to Oracle. process first applies each regex/replacement pair
 * in order, then passes the result to filterSelect, which qualifies a leading "SELECT *" with the
 * table or its alias. Statements that do not match the exact "SELECT * FROM table" shape come back
 * unchanged.
 */
package nl.ixvodex.libx.oracle;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nl.ixvodex.util.sql.SqlPreprocessor;

public class OracleSqlPreprocessor implements SqlPreprocessor {

    /**
     * Shared singleton used by OracleExtendedDataSource; the private constructor prevents other
     * instances.
     */
    public static final OracleSqlPreprocessor INSTANCE = new OracleSqlPreprocessor();

    // pairs of {regex, replacement}
    private String[][] replacements = new String[0][];

    // words that may follow the table name and are not a table alias
    private static final String CLAUSE_KEYWORDS = "(?i)WHERE|GROUP|ORDER|HAVING|CONNECT|START|UNION|INTERSECT|MINUS|FOR"
            + "|JOIN|INNER|LEFT|RIGHT|FULL|CROSS|NATURAL|PARTITION|SAMPLE|AS|WITH|OFFSET|FETCH|MODEL";

    private OracleSqlPreprocessor() {
    }

    @Override
    public String process(final String sql) {
        String res = sql;
        for (int i = 0; i < replacements.length; i++)
            res = replaceAll(res, replacements[i][0], replacements[i][1]);

        res = filterSelect(res);
        return res;
    }

    /**
     * Rewrites "SELECT * FROM table ..." as "SELECT table.* FROM table ...".
     * Any other statement is returned unchanged.
     */
    private String filterSelect(final String sql) {
        // Splits on whitespace. A rewritten statement is rebuilt with single spaces between
        // tokens, while an unchanged one keeps its original spacing.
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
            String alias = tokenizer.hasMoreTokens() ? tokenizer.nextToken() : "";
            String after = tokenizer.hasMoreTokens() ? tokenizer.nextToken() : "";
            // The token after the table counts as an alias when it looks like an identifier,
            // optionally with a trailing comma, and is not a clause keyword. For example, in
            // "SELECT * FROM emp WHERE x=1" the word WHERE is not an alias, so the result is
            // "SELECT emp.* FROM emp WHERE x=1".
            boolean aliased = alias.matches("[\\p{L}\"][\\w$#\"]*,?") && !alias.matches(CLAUSE_KEYWORDS);
            // Commas mean a multi-table FROM list, such as "FROM a, b" or "FROM emp e, dept d",
            // which is left unchanged because a single prefix would be ambiguous.
            if (table.indexOf(',') >= 0 || alias.startsWith(",")
                    || (aliased && (alias.endsWith(",") || after.startsWith(","))))
                return sql;

            // For "SELECT * FROM emp e WHERE x=1" the alias is e, giving "SELECT e.* FROM emp e
            // WHERE x=1".
            String res = "SELECT " + (aliased ? alias : table) + ".* FROM " + table;
            if (alias.length() > 0)
                res += " " + alias;
            if (after.length() > 0)
                res += " " + after;
            while (tokenizer.hasMoreTokens())
                res += " " + tokenizer.nextToken();
            return res;
        } catch (NoSuchElementException e) {
            return sql;
        }
    }

    private static String replaceAll(String s, final String regex, final String repl) {
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(s);
        return m.replaceAll(repl);
    }
}
