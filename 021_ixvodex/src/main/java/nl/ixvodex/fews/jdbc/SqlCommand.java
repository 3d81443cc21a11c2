/*
 * Parses one SQL statement into its parts and runs SELECT-style queries against in-memory rows
 * that a subclass supplies. The constructor normalises the text, and parseSQLCmd then cuts out the
 * command word, table name, columns, values, field list, WHERE text and ORDER BY text.
 * performQuery asks getRowData for rows and filters them through a clause tree built from the
 * WHERE text. It then sorts on the ORDER BY column, narrows the field list, applies DISTINCT and
 * copies the rows into a cached row set. Column names are resolved through the subclass's
 * getTableDescriptor.
 */
package nl.ixvodex.fews.jdbc;

import com.sun.rowset.CachedRowSetImpl;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.sql.RowSetMetaData;

import org.apache.log4j.Logger;

/**
 * Subclasses supply the rows and the table descriptor; cmd, tableName, columns, values, fields,
 * where, orderBy and distinct are set only by parseSQLCmd during construction.
 */
public abstract class SqlCommand
{
    private static final Logger log = Logger.getLogger(SqlCommand.class);

    /**
     * Rows from getRowData, which performQuery filters, sorts and narrows before copying them out.
     */
    private RowData rowData = null;
    /**
     * Normalised statement text: upper case outside quoted literals, operators spaced, runs of
     * spaces collapsed, TRUE and FALSE replaced.
     */
    protected String sqlString = null;
    /**
     * First word of the statement, e.g. SELECT or INSERT; parseSQLCmd compares it with upper-case
     * keywords.
     */
    private String cmd = null;
    private String tableName = null;
    /**
     * Text after the table name for CREATE and INSERT, e.g. "(A, B)"; split again on each call of
     * getColumnsVector.
     */
    private String columns = null;
    /**
     * INSERT text after VALUES, e.g. "(1, 2)".
     */
    private String values = null;
    /**
     * SELECT list between SELECT or DISTINCT and FROM; null for other commands, which makes
     * filterFields throw.
     */
    private String fields = null;
    /**
     * Text between WHERE and ORDER, or to the end of the statement; null when there is no WHERE.
     */
    private String where = null;
    /**
     * Starts at the BY keyword, e.g. "BY B DESC".
     */
    private String orderBy = null;
    /**
     * Set when the word after SELECT is DISTINCT.
     */
    private boolean distinct = false;
    /**
     * Supplies the row limit read in createCachedResults.
     */
    private FewsStatement statement = null;

    /**
     * Operator tokens that getFieldClauses accepts in a WHERE leaf; any other operator raises
     * SQLException.
     */
    private static final HashSet<String> supportedClauses = new HashSet<String>(6);

    static
    {
        supportedClauses.add("BETWEEN");
        supportedClauses.add("LIKE");
        supportedClauses.add("=");
        supportedClauses.add("<>");
        supportedClauses.add("<");
        supportedClauses.add(">");
    }

    public SqlCommand(FewsStatement statement, String sqlString)
    {
        // Spaces are collapsed after spaceOperators because spacing an already spaced "A >= 5"
        // yields "A  >=  5". parseSQLCmd runs last because it searches for single-spaced
        // upper-case keywords such as " FROM ".
        String tmpString = removeTrailingSemicolon(sqlString);
        tmpString = toUpperCaseIgnoreQuotedStrings(tmpString);
        tmpString = spaceOperators(tmpString);
        tmpString = removeSuccessiveSpaces(tmpString).trim();
        tmpString = tmpString.replaceAll("\n", " ");

        this.sqlString = replaceBoolsWithBytes(tmpString);
        this.statement = statement;

        parseSQLCmd(this.sqlString);
    }

    private String replaceBoolsWithBytes(String s)
    {
        // Whole words TRUE and FALSE, in any case, become the text of JdbcUtils.bool2bytel for
        // that value; word boundaries keep a name such as TRUENESS intact. This runs on the whole
        // text, quoted literals included.
        String t = s.replaceAll("(?i)\\btrue\\b", "" + JdbcUtils.bool2bytel(true));
        return t.replaceAll("(?i)\\bfalse\\b", "" + JdbcUtils.bool2bytel(false));
    }

    /**
     * Matches one single-quoted literal with no embedded quote; the methods below find the
     * literals before and after changing the text and pair them by order.
     */
    private static Pattern quotedPattern = Pattern.compile("'[^']*'");

    /**
     * Replaces every parenthesis with a space, then puts each quoted literal back by position, so
     * parentheses inside quotes survive, e.g. "('a(b)')" becomes " 'a(b)' ".
     */
    private String removeParentheses(String str)
    {
        // first get quoted things and protect them
        ArrayList quoted = new ArrayList();
        Matcher m = quotedPattern.matcher(str);
        while (m.find())
            quoted.add(m.group());

        String upperString = str.replaceAll("\\(", " ");
        upperString = upperString.replaceAll("\\)", " ");

        m = quotedPattern.matcher(upperString);
        StringBuffer sb = new StringBuffer();
        int quoteIdx = 0;
        while (m.find())
            m.appendReplacement(sb,(String) quoted.get(quoteIdx++));
        m.appendTail(sb);

        return sb.toString();
    }

    /**
     * Turns every single and double quote into a space and trims, e.g. "'abc'" gives "abc" and
     * "'a'b'" gives "a b".
     */
    protected static String ripQuotes(String s)
    {
        String tmp = s.replace('\'', ' ').trim();
        return tmp.replace('"', ' ').trim();
    }

    private String removeSuccessiveSpaces(String s)
    {
        // Collapses each run of spaces into one, e.g. "A  B": at x = 1 the inner loop stops with y
        // = 4, and the text becomes "A" + " " + "B".
        for (int x = 0; x < s.length(); x++)
        {
            if (s.charAt(x) == ' ')
            {
                int y = x + 1;
                while (s.charAt(y++) == ' ') ; // intentional empty body
                s = s.substring(0, x) + " " + s.substring(y - 1, s.length());
            }
        }
        return s;
    }

    /**
     * True only when every character is a digit, so signs and decimal points fail; the empty
     * string passes because the loop never runs.
     */
    public static boolean isNumeric(String str)
    {
        if (str == null)
            return false;

        int sz = str.length();
        for (int i = 0; i < sz; i++)
            if (!Character.isDigit(str.charAt(i)))
                return false;

        return true;
    }

    /**
     * Upper-cases everything but quoted literals, e.g. "select a from t where n = 'Abc'" becomes
     * "SELECT A FROM T WHERE N = 'Abc'".
     */
    private String toUpperCaseIgnoreQuotedStrings(String str)
    {
        // first get quoted things and protect them
        ArrayList quoted = new ArrayList();
        Matcher m = quotedPattern.matcher(str);
        while (m.find())
            quoted.add(m.group());

        // Upper-casing leaves the quote characters in place, so the literals are found again in
        // the same order below.
        String upperString = str.toUpperCase().trim();

        m = quotedPattern.matcher(upperString);
        StringBuffer sb = new StringBuffer();
        int quoteIdx = 0;
        while (m.find())
            m.appendReplacement(sb, Matcher.quoteReplacement((String) quoted.get(quoteIdx++)));
        m.appendTail(sb);

        return sb.toString();
    }

    /**
     * Surrounds each run of the operator characters < > = with single spaces, e.g. "A>=5"
     * becomes "A >= 5". Quoted literals are then put back as they were.
     */
    private String spaceOperators(String str)
    {
        // first get quoted things and protect them
        ArrayList quoted = new ArrayList();
        Matcher m = quotedPattern.matcher(str);
        while (m.find())
            quoted.add(m.group());

        StringBuffer buf = new StringBuffer();
        String bos = "<>=";
        StringTokenizer st = new StringTokenizer(str, bos, true);
        int startIdx = 0, stopIdx = 0, curIdx = 0;
        String subString = str;
        while (st.hasMoreTokens())
        {
            String token = st.nextToken();

            if (bos.indexOf(token) > -1)
            {
                // subString is cut at the end of the previous operator run so indexOf finds this
                // operator and not an earlier one; stopIdx is reset to count from the new start.
                subString = subString.substring(stopIdx);
                stopIdx = 0;
                startIdx = subString.indexOf(token);
                buf.append(subString.substring(stopIdx, startIdx));
                stopIdx = startIdx + 1; // skip initial char
                // Extends the run over adjacent operator characters and consumes their tokens so
                // the outer loop skips them, e.g. ">" followed by "=" becomes one ">=" run.
                while (bos.indexOf(subString.charAt(stopIdx)) > -1)
                {
                    stopIdx++;
                    st.nextToken();
                }
                buf.append(" ".concat(subString.substring(startIdx, stopIdx)).concat(" "));
            }
        }
        // Appends the text after the last operator run, or the whole input when there was none.
        buf.append(subString.substring(stopIdx));

        String upperString = buf.toString();
        // Operators inside quotes were spaced as well; putting each literal back by position
        // undoes that.
        m = quotedPattern.matcher(upperString);
        StringBuffer sb = new StringBuffer();
        int quoteIdx = 0;
        while (m.find())
            m.appendReplacement(sb, Matcher.quoteReplacement((String) quoted.get(quoteIdx++)));
        m.appendTail(sb);

        return sb.toString();
    }

    /**
     * Example: "SELECT DISTINCT A, B FROM T WHERE A = 1 ORDER BY B DESC" gives cmd SELECT,
     * distinct true, fields "A, B", where "A = 1" and orderBy "BY B DESC". INSERT fills columns
     * and values.
     */
    private void parseSQLCmd(String sqlCmd)
    {
        cmd = sqlCmd.substring(0, sqlCmd.indexOf(" "));
        tableName = getTableName(sqlCmd);
        // tNameEnds is used only for CREATE and INSERT; the search starts after TABLE or INTO so
        // an earlier occurrence of the table name is not matched.
        String tNameKey = cmd.equals("CREATE") ? "TABLE " : "INTO ";
        int tNameEnds = sqlCmd.indexOf(tableName, sqlCmd.indexOf(tNameKey) + tNameKey.length()) + tableName.length();
        // For INSERT the columns end where " VALUES" begins.
        int columnsEnd = sqlCmd.indexOf(" VALUES");
        int valuesIndex = sqlCmd.indexOf(" VALUES");
        int fromIndex = sqlCmd.indexOf(" FROM ");
        int whereIndex = sqlCmd.indexOf(" WHERE ");
        int orderIndex = sqlCmd.indexOf(" ORDER ");
        // Searches for BY after ORDER; the value is read only when ORDER is present.
        int orderByIndex = sqlCmd.indexOf(" BY ", orderIndex);

        if (whereIndex > -1)
        {
            // Adds 7, which equals the length of " WHERE ", so the WHERE text starts right after
            // the keyword.
            whereIndex += " VALUES".length();
        }

        if (valuesIndex > -1)
        {
            // Moves past " VALUES" so values begins at the value list.
            valuesIndex += " VALUES".length();
        }

        // Other commands, such as UPDATE and DELETE, set only cmd and tableName.
        if (cmd.equals("CREATE"))
        {
            // For CREATE everything after the table name is kept, e.g. "(A INT, B VARCHAR)".
            columns = sqlCmd.substring(tNameEnds).trim();
        }
        else if (cmd.equals("INSERT"))
        {
            columns = sqlCmd.substring(tNameEnds, columnsEnd).trim();
            values = sqlCmd.substring(valuesIndex).trim();
        }
        else if (cmd.equals("SELECT"))
        {
            int fieldStartIdx = "SELECT".length();
            if (wordAfter(sqlCmd, "SELECT").compareToIgnoreCase("DISTINCT") == 0)
            {
                distinct = true;
                // The field list then starts after DISTINCT instead of after SELECT.
                fieldStartIdx = sqlCmd.indexOf("DISTINCT") + "DISTINCT".length();
            }
            fields = sqlCmd.substring(fieldStartIdx, fromIndex).trim();

            if (whereIndex > -1)
            {
                if (orderIndex > -1)
                {
                    where = sqlCmd.substring(whereIndex, orderIndex);
                }
                else
                {
                    where = sqlCmd.substring(whereIndex);
                }
                where = where.trim();
            }

            if (orderIndex > -1)
            {
                orderBy = sqlCmd.substring(orderByIndex).trim();
            }
        }
    }

    //todo: Replace with regex.
    protected static String removeTrailingSemicolon(String sql)
    {
        // Trims first so a semicolon followed by spaces is still found; at most one semicolon is
        // removed.
        String tmpStr = sql.trim();
        if (tmpStr.endsWith(";"))
        {
            tmpStr = tmpStr.substring(0, tmpStr.length() - 1);
        }

        return tmpStr;
    }

    /**
     * Works on its own normalised copy, so raw text is accepted, e.g. "select * from db.t;" gives
     * "T" after the prefix and quotes are stripped.
     */
    protected static String getTableName(String sqlCmd)
    {
        String cmd = removeTrailingSemicolon(sqlCmd);
        cmd = cmd.replaceAll("\n", " ");
        cmd = cmd.toUpperCase().trim();
        String tableName = null;

        if (cmd.startsWith("SELECT"))
        {
            tableName = wordAfter(cmd, "FROM ");
        }
        else if (cmd.startsWith("INSERT"))
        {
            tableName = wordAfter(cmd, "INTO ");
        }
        else if (cmd.startsWith("UPDATE"))
        {
            tableName = wordAfter(cmd, "UPDATE ");
        }
        else if (cmd.startsWith("DELETE"))
        {
            tableName = wordAfter(cmd, "FROM ");
        }
        else if (cmd.startsWith("CREATE"))
        {
            tableName = wordAfter(cmd, "TABLE ");
        }

        tableName = ripFieldPrefixes(tableName);

        return ripQuotes(tableName);
    }


    /**
     * Strips one leading "(" and one trailing ")", then splits at every comma and trims each part,
     * e.g. "(A, B,C)" gives [A, B, C]; text without commas gives a single element.
     */
    private Vector splitFields(String fields)
    {
        Vector<String> fieldVector = new Vector<String>();
        String wrkFields = fields.trim();

        if (wrkFields.startsWith("("))
        {
            wrkFields = wrkFields.substring(1);
        }

        if (wrkFields.endsWith(")"))
        {
            wrkFields = wrkFields.substring(0, wrkFields.length() - 1);
        }

        for (int comma = wrkFields.indexOf(","); comma >= 0; comma = wrkFields.indexOf(","))
        {
            String field = wrkFields.substring(0, comma).trim();
            fieldVector.addElement(field);
            wrkFields = wrkFields.substring(comma + 1).trim();
        }

        fieldVector.addElement(wrkFields.trim());

        return fieldVector;
    }

    private Vector splitColumns(String columns)
    {
        return splitFields(columns);
    }

    private Vector splitValues(String values)
    {
        return splitFields(values);
    }

    /**
     * Splits the WHERE text into leaf tests and the tokens AND, OR, "(" and ")", e.g. "A = 1 AND
     * (B BETWEEN 2 AND 3 OR C LIKE 'x y')" gives [A = 1, AND, (, B BETWEEN 2 AND 3, OR, C LIKE 'x
     * y', ), ""]. Text inside single quotes is copied unchanged.
     */
    private ArrayList<String> splitWhereClause(String whereClause)
    {
        ArrayList<String> where = new ArrayList<String>();
        boolean betweenClause = false;
        boolean quotedString = false;      // TODO: What if the string in single or double quotes?

        if (whereClause != null)
        {
            String subTest = "";
            StringTokenizer st = new StringTokenizer(whereClause, " ()'", true);

            while (st.hasMoreTokens())
            {
                String token = st.nextToken();

                // Each quote toggles quoted mode; the opening quote is appended by the quoted
                // branch, and the closing quote, with the mode already off, by the final else.
                if (token.equals("'"))
                {
                    quotedString = !quotedString;
                }

                if (quotedString)
                {
                    subTest = subTest + token;
                }
                else if (token.equals("AND") || token.equals("OR") || token.equals("(") || token.equals(")"))
                {
                    // The AND of BETWEEN x AND y stays in the test and clears the flag, so the
                    // next AND splits again.
                    if (token.equals("AND") && betweenClause)
                    {
                        betweenClause = false;
                        subTest = subTest + token;
                    }
                    else
                    {
                        subTest = subTest.trim();
                        if (subTest.length() > 0)
                        {
                            where.add(subTest);
                        }

                        where.add(token);
                        subTest = "";
                    }
                }
                else if (token.equals("BETWEEN"))
                {
                    betweenClause = true;
                    subTest = subTest + token;
                }
                else
                {
                    subTest = subTest + token;
                }
            }

            where.add(subTest.trim());
        }

        return where;
    }

    public String getCmd()
    {
        return cmd;
    }

    public String getTableName()
    {
        return tableName;
    }

    public String getOrderBy()
    {
        return orderBy;
    }

    /**
     * Splits on every call, so each caller gets a new Vector.
     */
    public Vector getColumnsVector()
    {
        return splitColumns(columns);
    }

    public Vector getValues()
    {
        return splitValues(values);
    }

    public Vector getFieldsVector()
    {
        return splitFields(fields);
    }

    public String getFields()
    {
        return fields;
    }

    /**
     * Re-tokenised on every call; a null WHERE gives an empty list.
     */
    public ArrayList<String> getWhereClauses()
    {
        return splitWhereClause(where);
    }

    public String getWhere()
    {
        return where;
    }

    public String getColumns()
    {
        return columns;
    }

    /**
     * Returns the first space-delimited word after the first occurrence of after, e.g.
     * wordAfter("SELECT * FROM T WHERE", "FROM ") gives "T".
     */
    protected static String wordAfter(String sqlCmd, String after)
    {
        String word = sqlCmd.substring(sqlCmd.indexOf(after) + after.length()).trim();
        if (word.indexOf(" ") > -1)
        {
            word = word.substring(0, word.indexOf(" "));
        }
        return word.trim();
    }

    /**
     * Returns the text before the first space, trimmed, or the whole trimmed string when it has no
     * space.
     */
    protected String getNestedOperandFromString(String str)
    {
        String operand = str.trim();
        if (str.indexOf(" ") > -1)
        {
            operand = str.substring(0, str.indexOf(" ")).trim();
        }
        return operand;
    }

    /**
     * Runs on the rows from the subclass; the steps below change rowData in place before it is
     * copied into the result.
     */
    public ResultSet performQuery() throws SQLException
    {
        if (log.isDebugEnabled()) log.debug("Get rowdata for query: " + sqlString);

        rowData = getRowData();

        if (log.isDebugEnabled()) log.debug("Get rowdata returned " + rowData.size() + " records");

        // Rows of a TimeSeriesGraphSqlCommand are returned as getRowData produced them, with no
        // WHERE, ORDER BY, field or DISTINCT processing.
        if (!(this instanceof TimeSeriesGraphSqlCommand))
        {
            filterRows();
            sortRows();
            // createCachedResults still reads each cell by its field's default index after this
            // step, so the narrowed field list picks cells out of the full row.
            filterFields();
            distinctFields();
        }

        if (log.isDebugEnabled()) log.debug("After filtering rowdata contains " + rowData.size() + " records");

        return createCachedResults();
    }

    private void distinctFields()
    {
        if (distinct)
            rowData.distinct();
    }

    /**
     * Keeps the text after the last dot, e.g. "DB.T.COL" gives "COL".
     */
    protected static String ripFieldPrefixes(String fieldName)
    {
        if (fieldName.indexOf(".") > -1)
            return fieldName.substring(fieldName.lastIndexOf(".") + 1);
        else
            return fieldName;
    }

    /**
     * Throws when there is no SELECT list; "*" keeps every field, and otherwise the result columns
     * follow the SELECT order.
     */
    private void filterFields() throws SQLException
    {
        if (getFields() == null)
            throw new SQLException("No fields specified");

        if (!getFields().equals("*"))
        {
            Vector fields = getFieldsVector();
            ArrayList<Field> newLists = new ArrayList<Field>(fields.size());

            // now loop through cols and remove not selected
            for (Iterator iter = fields.iterator(); iter.hasNext();)
            {
                String colString;
                colString = ripFieldPrefixes((String) iter.next());
                Field field;
                // Descriptor lookups use the upper-case, prefix-stripped name; an unknown name
                // raises SQLException.
                if ((field = (Field) getTableDescriptor().getFields().get(colString)) == null)
                    throw new SQLException("Unknown field: " + colString);
                newLists.add(field);
            }
            rowData.setFields(newLists);
        }
    }

    /**
     * Reads a single sort column, e.g. "BY T.B DESC" gives field "B" and order "DESC"; a missing
     * order defaults to ASC.
     */
    private void sortRows() throws SQLException
    {
        if (orderBy != null && orderBy.length() > 0)
        {
            String field = ripFieldPrefixes(wordAfter(orderBy, "BY"));
            Field decField;
            if ((decField = (Field) getTableDescriptor().getFields().get(field)) == null)
                throw new SQLException("Unknown sort field: " + field);

            // Searching the text after BY for the field name finds the word that follows the
            // column, here "DESC".
            String subStr = orderBy.substring(orderBy.indexOf("BY") + 2);
            String order = wordAfter(subStr, field);
            if (order == null || order.length() == 0)
                order = "ASC";

            try
            {
                // RowData.SortOrder.valueOf accepts only an exact constant name, so other text is
                // reported as an unknown sort order.
                rowData.sort(decField.getDefaultIndex(), RowData.SortOrder.valueOf(order));
            }
            catch (IllegalArgumentException e)
            {
                throw new SQLException("Unknown sort order: " + order + ". Expected DESC | ASC");
            }
        }
    }

    /**
     * @noinspection ConstantConditions
     */
    protected ArrayList<Clause> getFieldClauses() throws SQLException
    {
        ArrayList<String> wheres = getWhereClauses();
        ArrayList<Clause> fieldClauses = new ArrayList<Clause>();
        NestedClause parent = null;

        Clause lastClause = null;
        for (Iterator<String> iter = wheres.iterator(); iter.hasNext();)
        {
            String clause = iter.next();
            // An opening parenthesis starts a new group that becomes the current parent.
            if (clause.equals("("))
            {
                parent = new NestedClause();
                continue;
            }
            else if (clause.equals(")"))
            {
                lastClause = parent;
                assert parent != null;
                parent = parent.getParent();
                continue;
            }
            else if (clause.equals("OR"))
            {
                // With no group yet, the previous leaf is wrapped in a new OR group, e.g. "A = 1
                // OR B = 2" gives OR(A = 1, B = 2).
                if (parent == null)
                {
                    parent = new NestedClause();
                    parent.addClause(lastClause);
                    parent.setOr();
                    lastClause = parent;
                    continue;
                }
                else if (parent.getMode().equals("UNDEFINED"))
                {
                    parent.setOr();
                    continue;
                }
                else if (!parent.getMode().equals("OR"))
                {
                    // A group already in AND mode is wrapped, so "A AND B OR C" becomes OR(AND(A,
                    // B), C).
                    NestedClause bClause = new NestedClause();
                    bClause.addClause(parent);
                    bClause.setOr();
                    lastClause = bClause;
                    parent = bClause;
                    continue;
                }
                else
                { // both are OR
                    parent.setOr();
                    continue;
                }
            }
            else if (clause.equals("AND"))
            {
                // Mirrors the OR branch with AND mode.
                if (parent == null)
                {
                    parent = new NestedClause();

                    parent.addClause(lastClause);
                    parent.setAnd();
                    lastClause = parent;
                    continue;
                }
                else if (parent.getMode().equals("UNDEFINED"))
                {
                    parent.setAnd();
                    continue;
                }
                else if (!parent.getMode().equals("AND"))
                {
                    NestedClause bClause = new NestedClause();
                    bClause.addClause(parent);
                    bClause.setAnd();
                    lastClause = bClause;
                    parent = bClause;
                    continue;
                }
                else
                { // both are AND
                    parent.setAnd();
                    continue;
                }
            }
            else
            {
                // Spaces and "=" are kept as tokens, e.g. "A = 1" gives "A", " ", "=", " ", "1";
                // "<>" stays whole because only "=" is a delimiter.
                StringTokenizer st = new StringTokenizer(clause, " =", true);
                while (st.hasMoreTokens())
                {
                    boolean isNumClause = false;
                    String fieldName = ripFieldPrefixes(st.nextToken().trim());
                    Field decField = null;
                    // A numeric left side such as the "1" of "1 = 1" makes a NumClause without a
                    // descriptor lookup.
                    if (isNumeric(fieldName))
                    {
                        isNumClause = true;
                    }
                    else
                    {
                        if ((decField = (Field) getTableDescriptor().getFields().get(fieldName)) == null)
                          JdbcUtils.logNThrowSqlException(new UnknownColumnException(fieldName), log);
                    }
                    // The first token read is the space after the field name; the second is the
                    // operator.
                    String test = st.nextToken();
                    test = st.nextToken().trim();

                    if (!supportedClauses.contains(test))
                        throw new SQLException("Where clause: '" + test + "' not supported");

                    StringBuffer operandBuf = new StringBuffer();
                    // The rest of the test is the operand, e.g. " 1", or "2 AND 3" for BETWEEN;
                    // ripQuotes then strips the quotes and trims.
                    while (st.hasMoreTokens())
                        operandBuf.append(st.nextToken());
                    String operand = ripQuotes(operandBuf.toString());
                    Clause currentClause = null;
                    if (isNumClause)
                        currentClause = new NumClause(fieldName, test, operand);
                    else
                        currentClause = new WhereClause(decField, test, operand);

                    // A leaf inside a group is added to it, and the group becomes the last clause.
                    if (parent != null)
                    {
                        parent.addClause(currentClause);
                        lastClause = parent;
                    }
                    else
                    {
                        lastClause = currentClause;
                    }
                }
            }
        }
        // Only the final clause or group is added, so the list holds at most one root clause.
        if (lastClause != null)
            fieldClauses.add(lastClause);

        return fieldClauses;
    }

    private void filterRows() throws SQLException
    {
        ArrayList<Clause> fieldClauses = getFieldClauses();

        this.rowData.filter(fieldClauses);
    }


    /**
     * Writes one cell, read from the row at the field's default index, into column index of the
     * insert row, choosing the update method by SQL type; numeric values must be non-null objects
     * of exactly the cast wrapper type.
     */
    private void updateFieldValue(Field field, ArrayList row, CachedRowSetImpl crs, int index) throws SQLException
    {
        switch (field.getSqlType())
        {
            case Types.BIGINT:
                crs.updateLong(index, ((Long) row.get(field.getDefaultIndex())).longValue());
                break;
            case Types.LONGVARBINARY:
                crs.updateBytes(index, (byte[]) row.get(field.getDefaultIndex()));
                break;
            case Types.CHAR:
            // CHAR cells are stored as Byte, like TINYINT.
            case Types.TINYINT:
                crs.updateByte(index, ((Byte) row.get(field.getDefaultIndex())).byteValue());
                break;
            case Types.BOOLEAN:
                crs.updateObject(index, ((Boolean) row.get(field.getDefaultIndex())).booleanValue());
                break;
            case Types.DOUBLE:
                crs.updateDouble(index, ((Double) row.get(field.getDefaultIndex())).doubleValue());
                break;
            case Types.FLOAT:
                crs.updateFloat(index, ((Float) row.get(field.getDefaultIndex())).floatValue());
                break;
            case Types.INTEGER:
                crs.updateInt(index, ((Integer) row.get(field.getDefaultIndex())).intValue());
                break;
            case Types.BLOB:
                crs.updateObject(index, row.get(field.getDefaultIndex()));
                break;
            case Types.TIMESTAMP:
                crs.updateTimestamp(index, (Timestamp) row.get(field.getDefaultIndex()));
                break;
            case Types.VARCHAR:
                crs.updateString(index, (String) row.get(field.getDefaultIndex()));
                break;
            // Unknown types raise IllegalArgumentException, not SQLException.
            default:
                throw new IllegalArgumentException("Unexpected column type: " + field.getSqlType());
        }
    }

    /**
     * Copies the processed rows into a CachedRowSetImpl using metadata built from the current
     * field list, then wraps it in a CachedRowSetWrapper.
     */
    private ResultSet createCachedResults() throws SQLException
    {
        // create metadata
        RowSetMetaData rsMD = createMetaData();
        CachedRowSetImpl crs = new CachedRowSetImpl();
        crs.setMetaData(rsMD);
        crs.setTableName(getTableName());

        ArrayList<ArrayList> rows = rowData.getRows();
        ArrayList<Field> fields = rowData.getFields();
        // A limit of 0 means no limit, as in JDBC setMaxRows.
        int maxRows = statement.getMaxRows() == 0 ? Integer.MAX_VALUE : statement.getMaxRows();
        for (int i = 0; i < rows.size() && i < maxRows; i++)
        {
            ArrayList row = (ArrayList) rows.get(i);
            // Each row is filled in the insert row at columns 1, 2, … in field-list order and then
            // inserted.
            crs.moveToInsertRow();
            int index = 1;
            for (Iterator iter = fields.iterator(); iter.hasNext();)
            {
                Field col = (Field) iter.next();
                updateFieldValue(col, row, crs, index++);
            }
            crs.insertRow();
        }

        // Leaves the insert row and moves before the first row, so the caller's first next() lands
        // on row one.
        crs.moveToCurrentRow();
        crs.beforeFirst();
        CachedRowSetWrapper crsw = null;
        crsw = new CachedRowSetWrapper(crs);
        return crsw;
    }

    private RowSetMetaData createMetaData() throws SQLException
    {
        ArrayList<Field> fields = rowData.getFields();
        String tableName = getTableName();

        // Metadata columns follow the same field list used to fill the rows.
        return FewsDatabaseMetaData.utils.createMetaData(fields, tableName);
    }

    /**
     * Supplies the unfiltered rows that performQuery processes.
     */
    protected abstract RowData getRowData() throws SQLException;

    /**
     * Maps field names to Field objects through getFields(); every lookup passes an upper-case,
     * prefix-stripped name.
     */
    protected abstract TableDescriptor getTableDescriptor() throws SQLException;

}
