/*
 * Reads a CREATE TABLE statement from a Swing input dialog and prints Java source for a matching
 * table class. The printed code has constants for the table and column names, an int field per
 * column and a constructor that prepares read-only and updatable statements and finds each column
 * index with findColumn. Parsing strips "--" comments, then takes one column name after the
 * opening parenthesis and after each top-level comma, stopping at CONSTRAINT.
 */
package nl.ixvodex.util.sql;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

import nl.ixvodex.util.TextUtils;

public class ColumnIndexCodeGenerator {

    public static void main(String[] args) {
        // The dialog returns null when cancelled, and the split below then throws
        // NullPointerException.
        String sql = JOptionPane.showInputDialog("Paste CreateTableSTring");

        // Runs of exactly five spaces are treated as line breaks of the pasted text. Everything
        // after "--" in each piece is dropped as an SQL comment, then the pieces are rejoined with
        // single spaces.
        String[] lines = sql.split("     ");
        for (int i = 0; i < lines.length; i++) {
            int pos = lines[i].indexOf("--");
            if (pos!=-1) {
                lines[i] = lines[i].substring(0, pos);
            }
        }
        sql = TextUtils.join(lines, " ");

        // The match is case-sensitive and needs exactly one space after TABLE.
        if (!sql.startsWith("CREATE TABLE ")) {
            throw new RuntimeException("Sql should start with CREATE TABLE");
        }

        // The name is everything up to the first '(', including any space before it; "CREATE TABLE
        // Person (" gives "Person ".
        int nameStart= "CREATE TABLE ".length();
        int nameEnd = sql.indexOf('(', nameStart);
        String tableName = sql.substring(nameStart, nameEnd);

        List list= new ArrayList();
        // pos points at the opening '(' or at a top-level comma. Each pass skips the spaces after
        // it and reads the next word as a column name. The loop ends on CONSTRAINT or when no
        // later top-level comma exists and pos becomes -1.
        int pos = sql.indexOf('(');
        while (pos>=0) {
            pos++;
            // skip leading spaces before the column name
            for(;;) {
                char c = sql.charAt(pos);
                if (c!=' ')
                    break;
                pos++;
            }

            // The name ends at the next space, so a space must follow each column name; "(Id
            // INTEGER, Name VARCHAR(20))" yields Id and Name.
            int posSpace = sql.indexOf(' ', pos);
            String name = sql.substring(pos, posSpace).trim();
            if (name.equalsIgnoreCase("CONSTRAINT")) {
                break;
            }

            // Nesting depth starts at 0 from just past the name, so the comma inside DECIMAL(10,2)
            // is skipped. The table's closing ')' drives depth to -1, so no comma after it can
            // match.
            pos = indexOfTopLevelComma(sql, pos+1);
            list.add(name);
        }
        String[] names = (String[])list.toArray(new String[list.size()]);

        System.out.println("private static final String TABLE_NAME = \"" + tableName +"\";");
        System.out.println("private static final String SQL_WHOLE_TABLE = \"SELECT * FROM \" + TABLE_NAME;");
        System.out.println();

        for (int i = 0; i < names.length; i++) {
            String name = names[i];
            System.out.println("private static final String " + toUpperCaseWithUnderscores(name) + "_COLUMN_NAME = \"" + name+"\";");
        }
        System.out.println();

        for (int i = 0; i < names.length; i++) {
            String name = names[i];
            // Only the first letter is lowercased: "FirstName" becomes firstNameColumn.
            System.out.println("private final int " + name.substring(0,1).toLowerCase() + name.substring(1) +"Column;");
        }
        System.out.println();
        System.out.println("private ExtendedConnection connection;");
        System.out.println("private PreparedStatement readOnlyStatement;");
        System.out.println("private PreparedStatement updatableStatement;");
        System.out.println();

        System.out.println(tableName + "Table(ExtendedConnection connection) throws DataStoreException {");
        System.out.println();
        System.out.println("this.connection = connection;");
        System.out.println();
        System.out.println("try {");
        System.out.println("this.readOnlyStatement = connection.prepareStatement(");
        System.out.println("SQL_WHOLE_TABLE, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);");
        System.out.println("this.updatableStatement = connection.prepareStatement(");
        System.out.println("SQL_WHOLE_TABLE, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE);");
        System.out.println("} catch (SQLException e) {");
        System.out.println("throw new DataStoreException(\"Error preparing sql statements:\" + SQL_WHOLE_TABLE, e);");
        System.out.println("}");
        System.out.println();
        System.out.println("try {");
        System.out.println("ResultSet resultSet = readOnlyStatement.executeQuery();");
        for (int i = 0; i < names.length; i++) {
            String name = names[i];
            System.out.println("this." + name.substring(0,1).toLowerCase() + name.substring(1) + "Column" + " = resultSet.findColumn(" + toUpperCaseWithUnderscores(name)+"_COLUMN_NAME);");
        }
        System.out.println("resultSet.close();");
        System.out.println("} catch (SQLException e) {");
        System.out.println("throw new DataStoreException(\"Error finding columns in\" + TABLE_NAME, e);");
        System.out.println("}");
        System.out.println("}");
    }

    private static int indexOfTopLevelComma(String sql, int from) {
        int depth = 0;
        for (int i = from; i < sql.length(); i++) {
            char c = sql.charAt(i);
            if (c == '(') depth++;
            else if (c == ')') depth--;
            else if (c == ',' && depth == 0) return i;
        }
        // -1 tells the caller's loop that no further column follows.
        return -1;
    }

    /**
     * An underscore is added only where a lowercase letter is followed by an uppercase one:
     * "firstName" gives FIRST_NAME, and "ID" stays ID.
     */
    private static String toUpperCaseWithUnderscores(String name) {
        if (name.length()==0)
            return name;

        StringBuffer res = new StringBuffer();
        res.append(Character.toUpperCase(name.charAt(0)));
        for (int i = 1; i <name.length(); i++) {
            char cp = name.charAt(i-1);
            char c = name.charAt(i);
            if (Character.isUpperCase(c) && Character.isLowerCase(cp)) {
                res.append('_');
            }
            res.append(Character.toUpperCase(c));
        }
        return res.toString();
    }

}
