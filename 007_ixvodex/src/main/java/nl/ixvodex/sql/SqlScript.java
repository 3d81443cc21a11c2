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
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.ReadOnlyHashSet;
import nl.ixvodex.util.StringArrayUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.function.BiConsumer;
import nl.ixvodex.util.function.BiFunction;
import nl.ixvodex.util.function.Predicate;
import nl.ixvodex.util.io.LineReader;

public class SqlScript {
	private final List<String> statements = new ArrayList<String>();
	private BiFunction<ExtendedStatement, String, String, SQLException> beforeTableCreateListener = null;
	private BiConsumer<ExtendedStatement, String, SQLException> afterTableCreatedListener = null;

	public SqlScript(String resource) throws IOException {
		ClassLoader cl = Thread.currentThread().getContextClassLoader();
		InputStream is = cl.getResourceAsStream(resource);
		if (is == null) throw new FileNotFoundException("Could not find resource '" + resource + "'");
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(is))) {
			init(reader, resource);
		}
	}

	public SqlScript(File file) throws IOException {
		try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
			init(reader, file.getPath());
		}
	}

	public SqlScript(Reader r, String name) throws IOException {
		init(r, name);
	}

	public void setBeforeTableCreateListener(BiFunction<ExtendedStatement, String, String, SQLException> beforeTableCreateListener) {
		this.beforeTableCreateListener = beforeTableCreateListener;
	}

	public void setAfterTableCreatedListener(BiConsumer<ExtendedStatement, String, SQLException> afterTableCreatedListener) {
		this.afterTableCreatedListener = afterTableCreatedListener;
	}

	private void init(Reader reader, String resource) throws IOException {
		final LineReader lineReader = new LineReader(reader, resource);
		lineReader.setCommentLinePrefix('\u0000');
		lineReader.setSkipEmptyLines(false);

		final StringBuilder sb = new StringBuilder(100);
		for (String line; (line = lineReader.readLine()) != null; ) {
			final String trimLine = line.trim();
			if (trimLine.startsWith("--")) continue;

			final String statementPart = removeRemark(trimLine).trim();
			if (statementPart.isEmpty()) continue;

			if (statementPart.charAt(0) == '#') {
				addStatement(statementPart);
			} else {
				if (sb.length() > 0) sb.append(' ');
				if (statementPart.endsWith(";")) {
					sb.append(statementPart, 0, statementPart.length() - 1);
					addStatement(sb.toString());
					sb.setLength(0);
				} else {
					sb.append(statementPart);
				}
			}
		}
		if (sb.length() > 0) throw new IOException("Semicolon missing " + sb);
	}

	private void addStatement(String statement) {
		statements.add(statement);
	}

	private static String removeRemark(String text) {
		int c0 = text.indexOf("--");
		if (c0 == -1) return text;
		for (; c0 > 0 && text.charAt(c0) == ' '; c0--) ;
		return text.substring(0, c0);
	}

	public void execute(ExtendedDataSource dataSource, Set<String> tables) throws SQLException {
		try (ExtendedConnection connection = dataSource.getConnection()) {
			execute(connection, tables);
		}
	}

	public void execute(ExtendedConnection connection, Set<String> tables) throws SQLException {
		final String databaseType = connection.getDataSource().getDatabaseTypeName();
		final boolean emptySchema = tables.isEmpty();

		try (ExtendedStatement stmt = connection.createStatement()) {
			stmt.setMaxRows(1);

			boolean inIf = false;
			boolean ignoreIf = false;
			boolean inElse = false;
			boolean skipCreateExistingTable = false;
			boolean skipCreateExistingColumns = false;
			boolean skipCreateColumnsInMissingTables = false;

			for (int i = 0, len = statements.size(); i < len; i++) {
				String statement = statements.get(i);

				if (!statement.isEmpty() && statement.charAt(0) == '#') {
					final String[] args = TextUtils.split(statement, ' ', '"');
					final String command = args[0];
					final String arg1 = args.length >= 2 ? args[1] : null;
					final String arg2 = args.length >= 3 ? args[2] : null;
					final String arg3 = args.length >= 4 ? args[3] : null;

					if (command.equalsIgnoreCase("#ifNotDatabaseType")) {
						inIf = true;
						ignoreIf = !databaseType.equalsIgnoreCase(arg1);

					} else if (command.equalsIgnoreCase("#ifDatabaseType")) {
						inIf = true;
						ignoreIf = databaseType.equalsIgnoreCase(arg1);

					} else if (command.equalsIgnoreCase("#ifTableMissingAndDatabaseType")) {
						inIf = true;
						ignoreIf = !tables.contains(arg1.toUpperCase()) && databaseType.equalsIgnoreCase(arg2);

					} else if (command.equalsIgnoreCase("#ifTableExists")) {
						if (inIf) throw new SQLException("nested if not allowed ");
						inIf = true;
						ignoreIf = tables.contains(arg1.toUpperCase());

					} else if (command.equalsIgnoreCase("#ifTableMissing")) {
						if (inIf) throw new SQLException("nested if not allowed");
						inIf = true;
						ignoreIf = !tables.contains(arg1.toUpperCase());

					} else if (command.equalsIgnoreCase("#ifColumnExists")) {
						if (inIf) throw new SQLException("nested if not allowed");
						inIf = true;
						ignoreIf = columnExists(tables, arg1, arg2, stmt);

					} else if (command.equalsIgnoreCase("#ifColumnExistsAndDatabaseType")) {
						if (inIf) throw new SQLException("nested if not allowed");
						inIf = true;
						ignoreIf = columnExists(tables, arg1, arg2, stmt) && databaseType.equalsIgnoreCase(arg3);

					} else if (command.equalsIgnoreCase("#ifColumnMissingAndDatabaseType")) {
						if (inIf) throw new SQLException("nested if not allowed");
						inIf = true;
						ignoreIf = !columnExists(tables, arg1, arg2, stmt) && databaseType.equalsIgnoreCase(arg3);

					} else if (command.equalsIgnoreCase("#ifColumnMissing")) {
						if (inIf) throw new SQLException("nested if not allowed");
						inIf = true;
						ignoreIf = !columnExists(tables, arg1, arg2, stmt);

					} else if (command.equalsIgnoreCase("#ifColumnMissingTableExists")) {
						if (inIf) throw new SQLException("nested if not allowed");
						inIf = true;
						ignoreIf = columnMissingTableExists(tables, arg1, arg2, stmt);

					} else if (command.equalsIgnoreCase("#ifConstraintExists")) {
						if (inIf) throw new SQLException("nested if not allowed");
						inIf = true;
						ignoreIf = constraintExists(arg1, arg2, stmt);

					} else if (command.equalsIgnoreCase("#endIf")) {
						if (!inIf && !inElse) throw new SQLException("endIf without #if or #else");
						inIf = false;
						inElse = false;

					} else if (command.equalsIgnoreCase("#skipCreateExistingTables")) {
						skipCreateExistingTable = true;

					} else if (command.equalsIgnoreCase("#skipCreateColumnsInMissingTables")) {
						skipCreateColumnsInMissingTables = true;

					} else if (command.equalsIgnoreCase("#skipCreateExistingColumns")) {
						skipCreateExistingColumns = true;

					} else {
						throw new SQLException("Unknown statement " + statement);
					}
				} else if (!(ignoreIf && inIf || !ignoreIf && inElse || !inIf && !inElse)) {
					// statement is inside a conditional block whose condition does not hold
				} else {
					final String tableComment = getTableComment(statement);
					if (tableComment != null) {
						if (!tableComment.isEmpty()) { // remove all attributes
							statement = TextUtils.replaceAll(statement, " " + tableComment + " ", " ");
							statement = TextUtils.replaceAll(statement, tableComment, "");
						}
						final String statement2 = TextUtils.replaceAll(statement, "/*MODIFIABLE*/", "");
						final String tableName = TextUtils.split(statement2.substring(0, statement2.indexOf('(')), ' ', '"')[2];
						if (skipCreateExistingTable && tables.contains(tableName.toUpperCase())) {
							continue;
						}
						String finalStatement = statement2;
						if (beforeTableCreateListener != null) {
							finalStatement = beforeTableCreateListener.apply(stmt, finalStatement);
						}
						stmt.execute(finalStatement);
						connection.commit();
						tables.add(tableName.toUpperCase());
						if (afterTableCreatedListener != null) {
							afterTableCreatedListener.accept(stmt, finalStatement);
							connection.commit();
						}
					} else {
						if (TextUtils.startsWithIgnoreCase(statement, "ALTER TABLE") && TextUtils.containsIgnoreCase(statement, " ADD ")) {
							final int addPos = TextUtils.indexOfIgnoreCase(statement, " ADD ", 0);
							final String tableName = statement.substring("ALTER TABLE".length(), addPos).trim();
							if (skipCreateColumnsInMissingTables && !tables.contains(tableName.toUpperCase())) {
								continue;
							}
							String columnName = statement.substring(addPos + " ADD ".length()).trim();
							final int cPos = columnName.indexOf(' ');
							if (cPos != -1) columnName = columnName.substring(0, cPos);
							if (skipCreateExistingColumns && SqlUtils.columnExists(stmt, tableName, columnName))
								continue;
						} else if (TextUtils.startsWithIgnoreCase(statement, "DROP TABLE")) {
							final String droppedTableName = TextUtils.split(statement, ' ', '"')[2];
							tables.remove(droppedTableName.toUpperCase());
						}
						try {
							stmt.execute(statement);
							connection.commit();
						} catch (SQLException e) {
							if (!emptySchema && (statement.toUpperCase().contains("CREATE INDEX")
									|| statement.toUpperCase().contains("CREATE SEQUENCE"))) {
								// skip failing index or sequence creation on an existing schema
							} else {
								throw e;
							}
						}
					}
				}
			}
		}
	}

	private static String[] getTableAttributes(String statement) {
		final String comment = getTableComment(statement);
		if (comment == null) return null;
		if (comment.isEmpty()) return Clasz.strings.emptyArray();
		return TextUtils.split(comment.substring(2, comment.length() - 2).trim(), ' ');
	}

	private static String getTableComment(String statement) {
		if (!TextUtils.startsWithIgnoreCase(statement, "CREATE")) return null;

		final int pos = TextUtils.indexOfIgnoreCase(statement, "TABLE", 0);
		if (pos == -1) return null;

		if ("CREATE ".length() == pos) return ""; // e.g. CREATE TABLE xyz

		final String comment = statement.substring("CREATE ".length(), pos - 1).trim();
		if (comment.isEmpty()) return "";
		if (!comment.startsWith("/*")) return null; // e.g. CREATE GLOBAL TABLE xyz
		if (!comment.endsWith("*/")) return null;

		return comment; // e.g. CREATE /* WHATEVER */ TABLE XYZ
	}

	public String[] getRollingBarreledTables() {
		final ArrayBuilder<String> b = Clasz.strings.newArrayBuilder();
		for (int i = 0, len = statements.size(); i < len; i++) {
			String statement = statements.get(i);
			if (statement.isEmpty() || statement.charAt(0) == '#') continue;

			final String tableComment = getTableComment(statement);
			if (tableComment == null) continue;

			final String[] tokens = TextUtils.split(statement.substring(0, statement.indexOf('(')), ' ', '"');
			if (statement.contains("expiryTime")) {
				b.add(tokens[tokens.length - 1]);
			}
		}
		return b.build();
	}

	public String[] getAllTables(Predicate<String[], Error> filter) {
		final ArrayBuilder<String> b = Clasz.strings.newArrayBuilder();
		for (int i = 0, len = statements.size(); i < len; i++) {
			final String statement = statements.get(i);
			if (statement.isEmpty() || statement.charAt(0) == '#') continue;

			final String[] tableAttribs = getTableAttributes(statement);
			if (tableAttribs == null) continue;
			if (!filter.test(tableAttribs)) continue;

			final String[] tokens = TextUtils.split(statement.substring(0, statement.indexOf('(')), ' ', '"');
			b.add(tokens[tokens.length - 1]);
		}
		return b.build();
	}

	public Map<String, ReadOnlyHashSet<String>> getModifiableColumns() {
		final Map<String, ReadOnlyHashSet<String>> tableMap = new HashMap<>();
		for (int i = 0, len = statements.size(); i < len; i++) {
			final String statement = statements.get(i);
			if (statement.isEmpty() || statement.charAt(0) == '#') continue;

			final String[] tableAttribs = getTableAttributes(statement);
			if (tableAttribs == null) continue;
			final boolean synchronizable = StringArrayUtils.contains(tableAttribs, "SYNCHRONIZED");
			if (!synchronizable) continue;

			final String[] tokens = TextUtils.split(statement.substring(0, statement.indexOf('(')), ' ', '"');
			final String tableName = tokens[tokens.length - 1];

			final String[] columnDefinitions = TextUtils.split(statement.substring(statement.indexOf('(') + 1).trim(), ',', '"');
			final List<String> modifiableColumns = new ArrayList<>();
			for (String columnDefinition : columnDefinitions) {
				final String[] columnParts = TextUtils.split(columnDefinition, ' ', '"');
				final boolean modifiable = StringArrayUtils.contains(columnParts, "/*MODIFIABLE*/");
				if (modifiable) modifiableColumns.add(columnParts[0]);
			}
			if (!modifiableColumns.isEmpty()) {
				final ReadOnlyHashSet<String> columnSet = new ReadOnlyHashSet<>(
						Clasz.strings.newArrayFrom(modifiableColumns), TextUtils::hash32IgnoreCase);
				CollectionUtils.extend(tableMap, tableName, columnSet);
			}
		}
		return tableMap;
	}

	public Map<String, ReadOnlyHashSet<String>> getColumns(String columnName) {
		final Map<String, ReadOnlyHashSet<String>> tableMap = new HashMap<>();
		for (int i = 0, len = statements.size(); i < len; i++) {
			final String statement = statements.get(i);
			if (statement.isEmpty() || statement.charAt(0) == '#') continue;

			final String tableComment = SqlScript.getTableComment(statement);
			if (tableComment == null) continue;

			final String[] tokens = TextUtils.split(statement.substring(0, statement.indexOf('(')), ' ', '"');
			final String tableName = tokens[tokens.length - 1];

			final String[] columnDefinitions = TextUtils.split(statement, ',', '"');
			final List<String> modifiableColumns = new ArrayList<>();
			for (String columnDefinition : columnDefinitions) {
				final String[] columnParts = TextUtils.split(columnDefinition, ' ', '"');
				final boolean modifiable = StringArrayUtils.contains(columnParts, columnName);
				if (modifiable) modifiableColumns.add(columnParts[0]);
			}
			if (!modifiableColumns.isEmpty()) {
				final ReadOnlyHashSet<String> columnSet = new ReadOnlyHashSet<>(
						Clasz.strings.newArrayFrom(modifiableColumns), TextUtils::hash32IgnoreCase);
				CollectionUtils.extend(tableMap, tableName, columnSet);
			}
		}
		return tableMap;
	}

	private static boolean constraintExists(String tableName, String constraintName, Statement stmt) throws SQLException {
		stmt.setMaxRows(1);
		final Connection connection = stmt.getConnection();
		try (ResultSet rs = connection.getMetaData().getImportedKeys(connection.getCatalog(), connection.getSchema(), tableName)) {
			while (rs.next()) {
				if (rs.getString(12).equalsIgnoreCase(constraintName)) {
					return true;
				}
			}
		}
		return false;
	}

	private static boolean columnMissingTableExists(Set<String> tables, String tableName, String colName, Statement stmt) throws SQLException {
		return tables.contains(tableName.toUpperCase()) && !SqlUtils.columnExists(stmt, tableName, colName);
	}

	private static boolean columnExists(Set<String> tables, String tableName, String colName, Statement stmt) throws SQLException {
		return tables.contains(tableName.toUpperCase()) && SqlUtils.columnExists(stmt, tableName, colName);
	}
}
