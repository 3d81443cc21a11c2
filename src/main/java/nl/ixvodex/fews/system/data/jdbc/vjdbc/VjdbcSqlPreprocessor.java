/*
 * Preprocesses SQL for vjdbc. Each regex pair in replacements is applied in order; the table is
 * empty, so only the SELECT rewrite takes effect. That rewrite turns "SELECT * FROM t ..." into
 * "SELECT t.* FROM t ...", and any other statement is returned unchanged.
 */
package nl.ixvodex.fews.system.data.jdbc.vjdbc;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nl.ixvodex.util.sql.SqlPreprocessor;

public final class VjdbcSqlPreprocessor implements SqlPreprocessor {
    public static final VjdbcSqlPreprocessor INSTANCE = new VjdbcSqlPreprocessor();

    private final String[][] replacements = new String[][] {
    };

    private VjdbcSqlPreprocessor() {

    }

    public String process(String sql) {
        String res = sql;
        // Each entry is a pair: regex, then replacement.
        for(String[] replacement : replacements)
            res = replaceAll(res, replacement[0], replacement[1]);

        res = filterSelect(res);
        return res;
    }

    /**
     * Example: "select * from A, B where x=1" gives the token "A,", so the name is "A" and the
     * result is "SELECT A.* FROM A, B where x=1". Whitespace between tokens collapses to single
     * spaces, even inside string literals.
     */
    private static String filterSelect(String sql) {
        final StringTokenizer tokenizer = new StringTokenizer(sql);
        String res;
        try {
            String select = tokenizer.nextToken();
            if(!select.equalsIgnoreCase("SELECT")) return sql;
            String star = tokenizer.nextToken();
            // Keywords are compared ignoring case, but "*" must be its own token, so "SELECT *FROM
            // t" is left unchanged.
            if(!star.equalsIgnoreCase("*")) return sql;
            String from = tokenizer.nextToken();
            if(!from.equalsIgnoreCase("FROM")) return sql;
            String table = tokenizer.nextToken();
            final int comma = table.indexOf(',');
            final String name = comma >= 0 ? table.substring(0, comma) : table;
            res = "SELECT " + name + ".* FROM " + table;

            while(tokenizer.hasMoreTokens()) res += ' ' + tokenizer.nextToken();
            return res;
        } catch (NoSuchElementException e) {
            // Fewer than four tokens leaves the SQL unchanged.
            return sql;
        }
    }

    private static String replaceAll(String s, String regex, String repl) {
        // The pattern is compiled again on every call.
        final Pattern p = Pattern.compile(regex);
        final Matcher m = p.matcher(s);
        return m.replaceAll(repl);
    }
}
