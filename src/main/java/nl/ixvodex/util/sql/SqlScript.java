/*
 * Loads an SQL script from a classpath resource, a file or a Reader, splits it into statements and
 * runs them on an ExtendedConnection under simple # directives. init joins non-blank lines into
 * one statement until a blank line or a directive line comes, after cutting comments. A statement
 * is kept only if its first line starts with CREATE, DROP, ALTER, UPDATE or INSERT. execute walks
 * the entries in order: directive lines open or close an if block that decides whether the
 * following statements run, and #skipCreateExistingTables makes later CREATE TABLE statements skip
 * tables that already exist. The table and column checks run probe queries on the same Statement
 * that executes the script.
 */
package nl.ixvodex.util.sql;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Reader;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.util.TextUtils;

public class SqlScript {

	/**
	 * Statements and directive lines in script order, each held as one String; directive entries
	 * start with '#'.
	 */
	private final List statements = new ArrayList();

	/**
	 * Finds the resource through the current thread's context class loader, reads it in the
	 * platform default charset and closes it when reading is done.
	 */
	public SqlScript(String name) throws IOException {
		InputStream inputStream = Thread.currentThread().getContextClassLoader().getResourceAsStream(name);
		if (inputStream == null) throw new FileNotFoundException("Could not find resource '" + name + '\'');

		BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
		try {
			init(bufferedReader);
		} finally {
			bufferedReader.close();
		}
	}

	public SqlScript(File file) throws IOException {
		BufferedReader bufferedReader = new BufferedReader(new FileReader(file));
		try {
			init(bufferedReader);
		} finally {
			bufferedReader.close();
		}
	}

	/**
	 * Reads the reader to the end but leaves closing it to the caller, unlike the other two
	 * constructors.
	 */
	public SqlScript(Reader reader) throws IOException {
		init(reader);
	}

	private void init(Reader reader) throws IOException {
		LineNumberReader lineReader = new LineNumberReader(reader);
		StringBuffer sql = new StringBuffer();
		String line;
		while ((line = lineReader.readLine()) != null) {
		    line = removeRemark(line);
			line = line.trim();
			// A blank line, including one that held only a comment, ends the pending statement.
			if (line.length() == 0) {
			    if (sql.length() > 0) {
			        statements.add(sql.toString());
			        sql.setLength(0);
			    }
			} else if (line.startsWith("#")) {
	            // A directive first ends any pending statement and is then stored as its own
	            // entry, so it keeps its place between statements.
	            if (sql.length() > 0) {
	                statements.add(sql.toString());
	                sql.setLength(0);
	            }
	            statements.add(line);
			} else {
			    // Continuation lines are joined with one space, whatever word they start with.
			    if (sql.length() > 0) {
			        sql.append(' ');
			        sql.append(line);
			    } else if (line.startsWith("CREATE") || line.startsWith("DROP") ||
                    line.startsWith("ALTER") || line.startsWith("UPDATE") || line.startsWith("INSERT")) {
                    // A statement can only open with CREATE, DROP, ALTER, UPDATE or INSERT,
                    // matched in upper case only. Any other line that arrives while no statement
                    // is open, such as a SELECT or a lowercase "create", is dropped, and the next
                    // line is tested in the same way.
                    sql.append(line);
                }
			}
		}
		// Keeps the last statement when the input ends without a blank line.
		if (sql.length() > 0) statements.add(sql.toString());
	}

	/**
	 * Drops everything from the first "--". Only when there is none, everything from the first
	 * "REM" standing as a word of its own is dropped. Example: "DROP TABLE x -- old" gives
	 * "DROP TABLE x".
	 */
	private static String removeRemark(String line) {
        int posRemark = line.indexOf("--");
        if (posRemark == -1) {
            // Only upper-case REM is looked for, and only when the line has no "--".
            posRemark = line.indexOf("REM");
            // A REM that has a letter, digit, underscore or $ right before or after it, as in
            // REMARK or PREMIUM, is part of a word, so the search moves on to the next occurrence.
            while (posRemark != -1
                    && ((posRemark > 0 && Character.isJavaIdentifierPart(line.charAt(posRemark - 1)))
                    || (posRemark + 3 < line.length() && Character.isJavaIdentifierPart(line.charAt(posRemark + 3))))) {
                posRemark = line.indexOf("REM", posRemark + 1);
            }
        }
        if (posRemark == -1) return line;
        return line.substring(0, posRemark);
    }

    /**
     * Runs every entry in order on one Statement, which the finally block closes. Entries starting
     * with # are split into words and read as a directive with up to two arguments; all other
     * entries are SQL.
     */
    public void execute(ExtendedConnection connection) throws SQLException {

		Statement statement = connection.createStatement();
		try {
		    // Limits the probe queries in tableExists and columnExists to one row.
		    statement.setMaxRows(1);
		    boolean ifBlock = false;
		    boolean elseBlock = false;
		    boolean ifCondtionTrue = false;
		    boolean skipCreateExistingTables = false;

		    int n = statements.size();
		    for (int i = 0; i < n; i++) {
		        String sql = (String)statements.get(i);
		        if (sql.startsWith("#")) {
		            String[] strings = TextUtils.splitString(sql);
		            String directive = strings[0];
		            String argument1 = strings.length >= 2 ? strings[1] : null;
		            String argument2 = strings.length >= 3 ? strings[2] : null;
		            // Holds only when the table is missing and getDatabaseTypeName equals the
		            // second argument, ignoring case.
		            if (directive.equalsIgnoreCase("#iftablemissinganddatabasetype")) {
		                ifBlock = true;
                        ifCondtionTrue = !tableExists(argument1, statement) && connection.getDatabaseTypeName().equalsIgnoreCase(argument2);
		            } else if (directive.equalsIgnoreCase("#iftableexists")) {
                        // An #if that comes while another block is still open fails the script, so
                        // blocks cannot nest.
                        if (ifBlock) throw new SQLException("#nested if not allowed");
		                ifBlock = true;
		                ifCondtionTrue = tableExists(argument1, statement);
                    } else if (directive.equalsIgnoreCase("#iftablemissing")) {
                        if (ifBlock) throw new SQLException("#nested if not allowed");
		                ifBlock = true;
		                ifCondtionTrue = !tableExists(argument1, statement);
                    } else if (directive.equalsIgnoreCase("#ifcolumnexists")) {
                        if (ifBlock) throw new SQLException("#nested if not allowed");
		                ifBlock = true;
		                ifCondtionTrue = columnExists(argument1, argument2, statement);
                    } else if (directive.equalsIgnoreCase("#ifcolumnmissing")) {
                        if (ifBlock) throw new SQLException("#nested if not allowed");
		                ifBlock = true;
		                ifCondtionTrue = !columnExists(argument1, argument2, statement);
		            } else if (directive.equalsIgnoreCase("#endif")) {
		                // An #endif with no open block fails the script. A valid #endif closes the
		                // block, so the statements after it run unconditionally again.
		                if (!ifBlock && !elseBlock) throw new SQLException("#endif without #if or #else");
		                ifBlock = false;
		                elseBlock = false;
		            } else if (directive.equalsIgnoreCase("#skipCreateExistingTables")) {
                        // Once set, this stays on for the rest of the script.
                        skipCreateExistingTables = true;
		            } else {
                        // Any directive not listed above stops the script with an SQLException.
                        throw new SQLException("Unknow statement " + sql);
					}
                } else {
		            // Outside any block every statement runs; inside an #if block a statement runs
		            // only when that block's condition held.
		            boolean active = (ifCondtionTrue && ifBlock) || (!ifCondtionTrue && elseBlock) || (!ifBlock && !elseBlock);
                    if (active) {
                        if (skipCreateExistingTables && TextUtils.startsWithIgnoreCase(sql, "CREATE TABLE")) {
                            // The table name is the third word before the first '(': "CREATE TABLE
                            // users (id INT)" gives "users".
                            int endPos = sql.indexOf("(");
                            String[] strings = TextUtils.splitString(sql.substring(0, endPos));
                            String tableName = strings[2];
                            if (tableExists(tableName, statement)) continue;
                        }
                        // An SQLException here propagates and ends the run; the entries after it
                        // are not executed.
                        statement.execute(sql);
                    }
		        }
		    }
		} finally {
			statement.close();
		}
    }

    /**
     * Probes by selecting the column from the table. Any SQLException, including one for a missing
     * table, counts as the column being absent.
     */
    private boolean columnExists(String tableName, String columnName, Statement statement) throws SQLException {
	    try {
            ResultSet resultSet = statement.executeQuery("SELECT " + columnName + " FROM " + tableName);
            resultSet.close();
            return true;
        } catch (SQLException e) {
	        return false;
        }
    }

    /**
     * Probes with SELECT * limited to one row. Any SQLException, whatever its cause, counts as the
     * table being missing.
     */
    private boolean tableExists(String tableName, Statement statement) throws SQLException {
        try {
            statement.setMaxRows(1);
            ResultSet resultSet = statement.executeQuery("SELECT * FROM " + tableName);
            resultSet.close();
            return true;
        } catch (SQLException e) {
            return false;
        }
    }
}
