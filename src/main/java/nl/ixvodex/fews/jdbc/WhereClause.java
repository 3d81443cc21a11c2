package nl.ixvodex.fews.jdbc;

import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * Leaf clause of a WHERE: a column of the table compared with an operand by one of the tests the
 * SQL commands accept (=, <>, <, >, BETWEEN low AND high, LIKE with % and _). The operand is text;
 * it is converted to the column's type (Field.getTypedValue) before it is compared with the value
 * of the row. A row without a value for the column never matches.
 */
public class WhereClause extends DefaultClause {

    protected Field field;
    protected String test;
    protected String operand;

    protected WhereClause() {
    }

    public WhereClause(Field field, String test, String operand) {
        this.field = field;
        this.test = test;
        this.operand = operand;
    }

    public Field getField() {
        return field;
    }

    public String getTest() {
        return test;
    }

    public Object getOperand() {
        return operand;
    }

    @Override
    public boolean checkClause(ArrayList row) {
        Object value = row.get(field.getDefaultIndex());
        if (value == null) return false;
        if (test.equals("LIKE")) return checkLike(value.toString());
        if (test.equals("BETWEEN")) return checkBetween((Comparable) value);
        int res = compare(value, operand);
        if (test.equals("=")) return res == 0;
        if (test.equals("<>")) return res != 0;
        if (test.equals("<")) return res < 0;
        return res > 0;
    }

    /**
     * The operand has the form "low AND high"; both ends are included.
     */
    protected boolean checkBetween(Comparable obj) {
        int and = operand.indexOf("AND");
        String low = ripQuotes(operand.substring(0, and));
        String high = ripQuotes(operand.substring(and + 3));
        return compare(obj, low) >= 0 && compare(obj, high) <= 0;
    }

    /**
     * SQL LIKE: % stands for any text, _ for one character, the rest must match as written.
     */
    protected boolean checkLike(String value) {
        StringBuilder regex = new StringBuilder();
        for (String part : ripQuotes(operand).split("((?<=[%_])|(?=[%_]))")) {
            if (part.equals("%")) regex.append(".*");
            else if (part.equals("_")) regex.append('.');
            else regex.append(Pattern.quote(part));
        }
        return value.matches(regex.toString());
    }

    protected static String ripQuotes(String s) {
        return SqlCommand.ripQuotes(s);
    }

    @SuppressWarnings("unchecked")
    private int compare(Object value, String text) {
        Object other = field.getTypedValue(ripQuotes(text));
        if (value instanceof Number && other instanceof Number)
            return Double.compare(((Number) value).doubleValue(), ((Number) other).doubleValue());
        return ((Comparable) value).compareTo(other);
    }
}
