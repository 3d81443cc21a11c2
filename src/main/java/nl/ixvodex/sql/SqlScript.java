/*
 * Parses a SQL script into a list of statements and directive lines, then runs them on one
 * connection, choosing blocks by database type and by which tables and columns exist. init joins
 * lines up to a trailing semicolon and drops -- remarks. It also records, with each statement, the
 * #define attribute set in force, kept in a list parallel to the statements. execute walks that
 * list once and evaluates directives against the caller's set of uppercase table names, which it
 * updates as tables are created and dropped. The getter methods rescan the same list for CREATE
 * TABLE statements to report table and column names without touching a database.
 */
package nl.ixvodex.sql;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.ReadOnlyHashSet;
import nl.ixvodex.util.StringArrayUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.function.BiConsumer;
import nl.ixvodex.util.function.BiFunction;
import nl.ixvodex.util.function.Predicate;
import nl.ixvodex.util.io.LineReader;

/**
 * SQL script class. Executes SQL statements from a text file.
 * Supports conditional execution of statement blocks based on table and column existence. Supports executing special statements.
 * */
public class SqlScript {

	/**
	 * Statements and directive lines in script order; entry i pairs with entry i of
	 * statementAttributes.
	 */
	private final List<String> statements = new ArrayList<>();
	/**
	 * The attribute set active when each statement was added; several entries may share one set
	 * object, which later #define or #undef lines leave unchanged because they replace it with a
	 * copy.
	 */
	private final List<Set<String>> statementAttributes = new ArrayList<>();
	/**
	 * Called before a CREATE TABLE runs; its return value is the statement actually executed, so
	 * it can rewrite the text.
	 */
	private BiFunction<ExtendedStatement, String, String, SQLException> beforeTableCreateListener = null;
	/**
	 * Called after a created table has been committed, with the statement as executed; a second
	 * commit follows the call.
	 */
	private BiConsumer<ExtendedStatement, String, SQLException> afterTableCreatedListener = null;
	private Set<String> currentAttributes = new HashSet<>();

	public SqlScript(String fileName) throws IOException {
		// Looked up through the context class loader, so fileName is a classpath resource path,
		// not a file system path.
		final InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(fileName);
		if (in == null) throw new FileNotFoundException("Could not find resource '" + fileName + '\'');
		// InputStreamReader without a charset decodes with the platform default; the try closes
		// the stream once parsing ends.
		try (BufferedReader r = new BufferedReader(new InputStreamReader(in))) {
			init(r, fileName);
		}
	}

	public SqlScript(File file) throws IOException {
		try (Reader r = new BufferedReader(new FileReader(file))) {
			init(r, file.getPath());
		}
	}

	/**
	 * The caller keeps ownership of r: it is read here but not closed.
	 */
	public SqlScript(Reader r, String name) throws IOException {
		init(r, name);
	}

	public void setBeforeTableCreateListener(BiFunction<ExtendedStatement, String, String, SQLException> listener) {
		beforeTableCreateListener = listener;
	}

	public void setAfterTableCreatedListener(BiConsumer<ExtendedStatement, String, SQLException> listener) {
		afterTableCreatedListener = listener;
	}

	private void init(final Reader sqlReader, final String fileName) throws IOException {
		final LineReader lineReader = new LineReader(sqlReader, fileName);
		lineReader.setCommentLinePrefix('\0');
		lineReader.setSkipEmptyLines(false);
		final StringBuilder statementBuilder = new StringBuilder(100);

		for(String line; (line=lineReader.readLine())!=null; ) {
			final String l = line.trim();
			if(l.startsWith("--")) continue; // comment line
			// A trailing -- remark is cut off before the semicolon check, e.g. "SELECT 1; -- note"
			// becomes "SELECT 1;", so that statement still ends on this line.
			final String s = removeRemark(l).trim();
			if(s.isEmpty()) continue; // empty line

			// Only #define and #undef are handled while parsing; every other # line is stored as
			// its own statement, needs no semicolon, and is interpreted later by execute.
			if(s.startsWith("#define")) {
				// Copy before changing, so statements already added keep the attribute set that
				// was active for them.
				currentAttributes = new HashSet<>(currentAttributes);
				currentAttributes.add(s.substring("#define".length()).trim());
			} else if(s.startsWith("#undef")) {
				currentAttributes = new HashSet<>(currentAttributes);
				currentAttributes.remove(s.substring("#undef".length()).trim());
			} else if(s.charAt(0)=='#') addStatement(s);
			else {
				// Continuation lines are joined with one space, and the statement ends at a line
				// ending in ';', which is dropped, e.g. "CREATE TABLE t (" then "a INT);" gives
				// "CREATE TABLE t ( a INT)".
				if(statementBuilder.length() > 0) statementBuilder.append(' ');
				if(s.endsWith(";")) {
					statementBuilder.append(s, 0, s.length()-1);
					addStatement(statementBuilder.toString());
					statementBuilder.setLength(0);
				} else statementBuilder.append(s);
			}
		}
		// A last statement without its semicolon is reported rather than silently dropped.
		if(statementBuilder.length() > 0) throw new IOException("Semicolon missing " + statementBuilder);
	}

	private void addStatement(final String ss) {
		statements.add(ss);
		statementAttributes.add(currentAttributes);
	}

	private static String removeRemark(final String s){
		// Returns the text before the first "--"; the caller trims the result.
		int i = s.indexOf("--");
		if(i==-1) return s;
		while(i>0 && s.charAt(i)==' ') i--;
		return s.substring(0, i);
	}

	/**
	 * statements supported:
	 <pre>
	 #ifNotDatabaseType oracle|postgres
	 #ifDatabaseType oracle|postgres
	 #ifTableExists tableName
	 #ifTableMissing tableName
	 #ifColumnExists tableName columnName
	 #ifColumnExistsAndDatabaseType tableName columnName oracle|postgres
	 #ifColumnMissing tableName columnName
	 #ifColumnMissingAndDatabaseType tableName columnName oracle|postgres
	 #endif
	 #skipCreateExistingTables
	 #skipCreateColumnsInMissingTables
	 </pre>
	 * @param dataSource
	 * @param existingTables names of all existing tables in uppercase in the schema of the active user
	 * @throws SQLException
	 */
	public void execute(final ExtendedDataSource dataSource, final Set<String> existingTables) throws SQLException {
		// The connection is opened for this run and closed when it ends, also when a statement
		// fails.
		try (ExtendedConnection conn = dataSource.getConnection()) {
			execute(conn, existingTables);
		}
	}

	/** Executes all statements of the script
	 * @param conn
	 * @param existingTables names of all existing tables in uppercase in the schema of the active user
	 * @throws SQLException
	 */
	@SuppressWarnings({"SqlNoDataSourceInspection", "SqlDialectInspection"})
	public void execute(final ExtendedConnection conn, final Set<String> existingTables) throws SQLException {
		final String databaseTypeName = conn.getDataSource().getDatabaseTypeName();
		// Taken before any statement runs, since the set grows as tables are created; an empty set
		// marks a fresh schema, where every statement error is rethrown.
		final boolean firstTimeInitialization = existingTables.isEmpty();
		try (ExtendedStatement st = conn.createStatement()) {
			// This one statement object serves both the directive checks and all executed
			// statements.
			st.setMaxRows(1);
			// inIf marks an open #if block and matchedIf whether its condition held; the skip
			// flags, once set by their directives, stay on for the rest of the run.
			boolean inIf = false, inElse=false, matchedIf=false, skipCreateExisting=false;
			boolean skipCreateColumnsInMissingTables = false, skipCreateExistingColumns = false;
			for(int i=0, n=statements.size(); i<n; i++){
				final String s = statements.get(i);
				if(!s.isEmpty() && s.charAt(0)=='#'){
					// Directive words are split on spaces, and absent arguments become null, e.g.
					// "#ifTableExists FOO" gives arg1 FOO and arg2 null.
					final String[] cmds = TextUtils.split(s, ' ', '"');
					final String cmd = cmds[0];
					final String arg1 = cmds.length>=2 ? cmds[1] : null;
					final String arg2 = cmds.length>=3 ? cmds[2] : null;
					final String arg3 = cmds.length>=4 ? cmds[3] : null;
					// Database types are compared ignoring case, and table names are uppercased
					// before lookup in existingTables; the table, column and constraint checks
					// throw when another #if is still open.
					if (cmd.equalsIgnoreCase("#ifNotDatabaseType")) { inIf = true; matchedIf = !databaseTypeName.equalsIgnoreCase(arg1); }
					else if (cmd.equalsIgnoreCase("#ifDatabaseType")) { inIf=true; matchedIf = databaseTypeName.equalsIgnoreCase(arg1); }
					else if (cmd.equalsIgnoreCase("#ifTableMissingAndDatabaseType")) { inIf=true; matchedIf = !existingTables.contains(arg1.toUpperCase()) && databaseTypeName.equalsIgnoreCase(arg2); }
					else if (cmd.equalsIgnoreCase("#ifTableExists")) { if(inIf) throw new SQLException("nested if not allowed "); inIf=true; matchedIf = existingTables.contains(arg1.toUpperCase()); }
					else if (cmd.equalsIgnoreCase("#ifTableMissing")) { if(inIf) throw new SQLException("nested if not allowed"); inIf=true; matchedIf = !existingTables.contains(arg1.toUpperCase()); }
					else if (cmd.equalsIgnoreCase("#ifColumnExists")) { if(inIf) throw new SQLException("nested if not allowed"); inIf=true; matchedIf = columnExists(existingTables, arg1, arg2, st); }
					else if (cmd.equalsIgnoreCase("#ifColumnExistsAndDatabaseType")) { if(inIf) throw new SQLException("nested if not allowed"); inIf=true; matchedIf = columnExists(existingTables, arg1, arg2, st) && databaseTypeName.equalsIgnoreCase(arg3); }
					else if (cmd.equalsIgnoreCase("#ifColumnMissingAndDatabaseType")) { if(inIf) throw new SQLException("nested if not allowed"); inIf=true; matchedIf = !columnExists(existingTables, arg1, arg2, st) && databaseTypeName.equalsIgnoreCase(arg3); }
					else if (cmd.equalsIgnoreCase("#ifColumnMissing")) { if(inIf) throw new SQLException("nested if not allowed"); inIf=true; matchedIf = !columnExists(existingTables, arg1, arg2, st); }
					else if (cmd.equalsIgnoreCase("#ifColumnMissingTableExists")) { if(inIf) throw new SQLException("nested if not allowed"); inIf=true; matchedIf = columnMissingTableExists(existingTables, arg1, arg2, st); }
					else if (cmd.equalsIgnoreCase("#ifConstraintExists")) { if(inIf) throw new SQLException("nested if not allowed"); inIf=true; matchedIf = constraintExists(arg1, arg2, st); }
					else if (cmd.equalsIgnoreCase("#endIf")) { if(!inIf && !inElse) throw new SQLException("endIf without #if or #else"); inIf=false; inElse=false; }
					else if (cmd.equalsIgnoreCase("#skipCreateExistingTables")) { skipCreateExisting = true; }
					else if (cmd.equalsIgnoreCase("#skipCreateColumnsInMissingTables")) { skipCreateColumnsInMissingTables = true; }
					else if (cmd.equalsIgnoreCase("#skipCreateExistingColumns")) { skipCreateExistingColumns = true; }
					else throw new SQLException("Unknown statement " + s);
				} else {
					// Outside any block every statement runs; inside an #if block it runs only
					// when the condition matched. Example: after "#ifTableMissing FOO" with FOO
					// present, statements are skipped until #endIf.
					final boolean e = (matchedIf && inIf) || (!matchedIf && inElse) || (!inIf && !inElse);
					if(e){
						// SYNCHRONIZED and MODIFIABLE are removed before execution, so the
						// database sees a plain CREATE TABLE; the getters read these words from
						// the stored text.
						if(TextUtils.startsWithIgnoreCase(s, "CREATE TABLE") || TextUtils.startsWithIgnoreCase(s, "CREATE SYNCHRONIZED TABLE")) {
							final String cs = TextUtils.startsWithIgnoreCase(s, "CREATE SYNCHRONIZED TABLE") ? "CREATE TABLE" + s.substring("CREATE SYNCHRONIZED TABLE".length()) : s;
							final String us = TextUtils.replaceAll(cs, "MODIFIABLE", "");
							final String tableNameAndColumns = us.substring(0, us.indexOf('('));
							// The table name is the third word before '(', e.g. "CREATE TABLE foo
							// (a INT)" gives foo.
							final String tableName = TextUtils.split(tableNameAndColumns, ' ', '"')[2];
							if(skipCreateExisting && existingTables.contains(tableName.toUpperCase())) continue;
							final String actualStatement = beforeTableCreateListener != null ? beforeTableCreateListener.apply(st, us) : us;
							st.execute(actualStatement);
							// Committed before the name is recorded and before the after-listener
							// runs.
							conn.commit();
							// new table detected
							existingTables.add(tableName.toUpperCase());
							if(afterTableCreatedListener != null){
								afterTableCreatedListener.accept(st, actualStatement);
								conn.commit();
							}
						} else {
							// For ALTER TABLE ... ADD, the table name lies between ALTER TABLE and
							// the first " ADD ", and the column name is the next word: "ALTER
							// TABLE t ADD c INT" gives t and c, which the skip flags check.
							if (TextUtils.startsWithIgnoreCase(s, "ALTER TABLE") && TextUtils.containsIgnoreCase(s, " ADD ")) {
								final int idx = TextUtils.indexOfIgnoreCase(s, " ADD ", 0);
								final String tabName = s.substring("ALTER TABLE".length(), idx).trim();
								if(skipCreateColumnsInMissingTables && !existingTables.contains(tabName.toUpperCase())) continue;
								String rest = s.substring(idx+" ADD ".length()).trim();
								final int idx2 = rest.indexOf(' ');
								final String colName = idx2 == -1 ? rest : rest.substring(0, idx2);
								if(skipCreateExistingColumns && SqlUtils.columnExists(st, tabName, colName)) continue;
							} else if(TextUtils.startsWithIgnoreCase(s, "DROP TABLE")) {
								// just assume the table name is the 3rd token
								String[] tokens = TextUtils.split(s, ' ', '"');
								// The name is removed before the statement runs, so later
								// directives treat the table as missing.
								existingTables.remove(tokens[2].toUpperCase());
							}
							// When the schema was not empty at start, errors from statements
							// containing CREATE INDEX or CREATE SEQUENCE are swallowed; all other
							// failures, and every failure on a fresh schema, propagate and end the
							// run.
							try {
								st.execute(s);
								conn.commit();
							} catch (final SQLException e2) {
								// ignore index and sequence errors when tables already exist
								if (firstTimeInitialization || (!s.toUpperCase().contains("CREATE INDEX") && !s.toUpperCase().contains("CREATE SEQUENCE"))) {
									throw e2;
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Lists the table from every CREATE TABLE statement, whatever #if block it sits in; the name
	 * is the last word before '('.
	 */
	public String[] getTables(){
		final List<String> tables = new ArrayList<>();
		for(int i=0, n=statements.size(); i<n; i++){
			final String s = statements.get(i);
			if((s.isEmpty() || s.charAt(0) != '#') &&
			   (TextUtils.startsWithIgnoreCase(s, "CREATE TABLE") || TextUtils.startsWithIgnoreCase(s, "CREATE SYNCHRONIZED TABLE"))){
				final String tName = s.substring(0, s.indexOf('('));
				final String[] tTokens = TextUtils.split(tName, ' ', '"');
				tables.add(tTokens[tTokens.length-1]);
			}
		}
		return Clasz.strings.newArrayFrom(tables);
	}

	/**
	 * Keeps only CREATE statements whose text contains expiryTime anywhere, matched with case.
	 */
	public String[] getRollingBarreledTables(){
		final List<String> tables = new ArrayList<>();
		for(int i=0, n=statements.size(); i<n; i++){
			final String s = statements.get(i);
			if((s.isEmpty() || s.charAt(0) != '#') &&
			   (TextUtils.startsWithIgnoreCase(s, "CREATE TABLE") || TextUtils.startsWithIgnoreCase(s, "CREATE SYNCHRONIZED TABLE"))){
				final String tName = s.substring(0, s.indexOf('('));
				final String[] tTokens = TextUtils.split(tName, ' ', '"');
				if(s.contains("expiryTime"))
					tables.add(tTokens[tTokens.length-1]);
			}
		}
		return Clasz.strings.newArrayFrom(tables);
	}

	/**
	 * filter gets the #define set in force where each statement appeared; statements it rejects
	 * are left out before any other check.
	 */
	public String[] getAllTables(final Predicate<Set<String>, Error> filter){
		final List<String> tables = new ArrayList<>();
		for(int i=0, n=statements.size(); i<n; i++){
			if(!filter.test(statementAttributes.get(i))) continue;
			final String s = statements.get(i);
			if(( 	s.isEmpty() || s.charAt(0) != '#') &&
			   (TextUtils.startsWithIgnoreCase(s, "CREATE TABLE") || TextUtils.startsWithIgnoreCase(s, "CREATE SYNCHRONIZED TABLE"))){
				final String tName = s.substring(0, s.indexOf('('));
				final String[] tTokens = TextUtils.split(tName, ' ', '"');
				tables.add(tTokens[tTokens.length-1]);
			}
		}
		return Clasz.strings.newArrayFrom(tables);
	}

	/**
	 * Only statements written as CREATE SYNCHRONIZED TABLE count.
	 */
	public String[] getSynchronizedTables(){
		final List<String> tables = new ArrayList<>();
		for(int i=0, n=statements.size(); i<n; i++){
			final String s = statements.get(i);
			if((s.isEmpty() || s.charAt(0) != '#') &&
			   TextUtils.startsWithIgnoreCase(s, "CREATE SYNCHRONIZED TABLE")){
				final String tName = s.substring(0, s.indexOf('('));
				final String[] tTokens = TextUtils.split(tName, ' ', '"');
				tables.add(tTokens[tTokens.length-1]);
			}
		}
		return Clasz.strings.newArrayFrom(tables);
	}

	/**
	 * Per table, the columns whose definition holds the given token (for example the type
	 * "BIGINT"); tables without such columns get no entry. Names are compared ignoring case.
	 */
	public Map<String, ReadOnlyHashSet<String>> getColumns(final String token){
		final HashMap<String, ReadOnlyHashSet<String>> map = new HashMap<>();
		for(int i=0, n=statements.size(); i<n; i++){
			final String s = statements.get(i);
			if(!s.isEmpty() && s.charAt(0) == '#') continue;
			if(!TextUtils.startsWithIgnoreCase(s, "CREATE TABLE") && !TextUtils.startsWithIgnoreCase(s, "CREATE SYNCHRONIZED TABLE")) continue;
			final String[] tTokens = TextUtils.split(s.substring(0, s.indexOf('(')), ' ', '"');
			final String tableName = tTokens[tTokens.length-1];
			final List<String> columnNamesList = new ArrayList<>();
			// The text between the first '(' and the last ')' is split on commas and each part on
			// spaces; the first word of a part is taken as the column name.
			for(String column: TextUtils.split(s.substring(s.indexOf('(')+1, s.lastIndexOf(')')), ',', '"')) {
				final String[] columnDefinitionTokens = TextUtils.split(column, ' ', '"');
				if(StringArrayUtils.contains(columnDefinitionTokens, token)) columnNamesList.add(columnDefinitionTokens[0]);
			}
			if(!columnNamesList.isEmpty())
				CollectionUtils.extend(map, tableName, new ReadOnlyHashSet<>(Clasz.strings.newArrayFrom(columnNamesList), TextUtils::hash32IgnoreCase));
		}
		return map;
	}

	/**
	 * The same scan as getColumns, but limited to CREATE SYNCHRONIZED TABLE statements and the
	 * MODIFIABLE token, which execute strips before running.
	 */
	public Map<String, ReadOnlyHashSet<String>> getModifiableColumns(){
		final HashMap<String, ReadOnlyHashSet<String>> map = new HashMap<>();
		for(int i=0, n=statements.size(); i<n; i++){
			final String s = statements.get(i);
			if((s.isEmpty() || s.charAt(0) != '#') && TextUtils.startsWithIgnoreCase(s, "CREATE SYNCHRONIZED TABLE")){
				final String tName = s.substring(0, s.indexOf('('));
				final String[] tTokens = TextUtils.split(tName, ' ', '"');
				final String tableName = tTokens[tTokens.length-1];

				// The column list between the parentheses is split on commas; a segment containing
				// the token MODIFIABLE contributes its first token, e.g. "b INT MODIFIABLE" gives "b".
				final String[] columnDefinitions = TextUtils.split(s.substring(s.indexOf('(') + 1, s.lastIndexOf(')')).trim(), ',', '"');
				final List<String> columnNamesList = new ArrayList<>();
				for(String column: columnDefinitions) {
					final String[] columnDefinitionTokens = TextUtils.split(column, ' ', '"');
					if(StringArrayUtils.contains(columnDefinitionTokens, "MODIFIABLE")) columnNamesList.add(columnDefinitionTokens[0]);
				}
				if(!columnNamesList.isEmpty())
					CollectionUtils.extend(map, tableName, new ReadOnlyHashSet<>(Clasz.strings.newArrayFrom(columnNamesList), TextUtils::hash32IgnoreCase));
			}
		}
		return map;
	}

	/**
	 * Looks only at foreign keys, in the connection's current catalog and schema; the name is
	 * matched ignoring case.
	 */
	private static boolean constraintExists(String table, String constraint, Statement st) throws SQLException {
		st.setMaxRows(1);
		final Connection con = st.getConnection();
		final DatabaseMetaData md = con.getMetaData();
		// The foreign keys of the table, whatever table they reference; column 12 is FK_NAME.
		try(final ResultSet rs = md.getImportedKeys(con.getCatalog(), con.getSchema(), table)){
			while(rs.next()) { if(constraint.equalsIgnoreCase(rs.getString(12))) return true; }
			return false;
		}
	}

	private static boolean columnExists(Set<String> existingTables, String tableName, String colName, Statement st)
			throws SQLException{
		// Queries the database only when the table is already in existingTables; a missing table
		// counts as a missing column.
		return existingTables.contains(tableName.toUpperCase()) && SqlUtils.columnExists(st, tableName, colName);
	}

	private static boolean columnMissingTableExists(Set<String> existingTables, String tableName, String colName, Statement st)
			throws SQLException{
		// Unlike !columnExists, this is false when the table itself is missing, so
		// #ifColumnMissingTableExists skips its block for tables not yet created.
		return existingTables.contains(tableName.toUpperCase()) && !SqlUtils.columnExists(st, tableName, colName);
	}
}
