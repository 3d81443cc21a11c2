/*
 * Gives the optional questions of a JDBC DatabaseMetaData a default body that throws
 * FewsJdbcException, so a concrete subclass overrides only the questions it can answer and any
 * other call fails instead of returning a made-up value. The two driver version getters are the
 * exceptions: they return fixed numbers and declare no exception. Interface methods that get no
 * body here stay abstract, so a concrete subclass must implement them itself. The class holds no
 * state, so its methods can be called in any order and from any thread.
 */
package nl.ixvodex.fews.jdbc;

import java.sql.DatabaseMetaData;
import java.sql.SQLException;

/**
 * Base DatabaseMetaData that fails on every question with "Not implemented", in the manner of
 * DefaultConnection and DefaultStatement. FewsDatabaseMetaData answers what the FEWS catalog knows.
 */
public abstract class DefaultDatabaseMetaData implements DatabaseMetaData {

    /**
     * Unlike the common JDBC convention of returning an empty ResultSet for unsupported catalog
     * queries, this throws, so a caller cannot mistake "not answered" for "no attributes".
     */
    @Override
    public java.sql.ResultSet getAttributes(String catalog, String schemaPattern, String typeNamePattern, String attributeNamePattern) throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    /**
     * The connection URL is not kept here; a subclass that knows how it was opened must override
     * this to report it.
     */
    @Override
    public String getURL() throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    /**
     * The capability flags below throw rather than guess false, because a false answer would be
     * read by JDBC callers as a firm statement about the data source.
     */
    @Override
    public boolean allProceduresAreCallable() throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public boolean allTablesAreSelectable() throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    /**
     * No user is tracked at this level, so the name must come from a subclass that has the
     * connection details.
     */
    @Override
    public String getUserName() throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    /**
     * The four null-ordering questions are exclusive alternatives in JDBC; overriding one to
     * return true without overriding the others leaves callers with partial answers, so a subclass
     * should override them together.
     */
    @Override
    public boolean nullsAreSortedHigh() throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public boolean nullsAreSortedLow() throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public boolean nullsAreSortedAtStart() throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public boolean nullsAreSortedAtEnd() throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    /**
     * This method and getDriverMinorVersion are the only ones here that never throw, so code that
     * only reads the driver version works on any subclass without overrides.
     */
    @Override
    public int getDriverMajorVersion() {
        // the driver's version is 1.0 (FewsDatabaseMetaData.getDriverVersion)
        return 1;
    }

    @Override
    public int getDriverMinorVersion() {
        // the driver's version is 1.0 (FewsDatabaseMetaData.getDriverVersion)
        return 0;
    }

    /**
     * Both storage questions describe how the data source keeps its tables on disk; neither has a
     * default here.
     */
    @Override
    public boolean usesLocalFiles() throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public boolean usesLocalFilePerTable() throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    /**
     * The eight identifier-case questions come in two sets of four, unquoted and quoted; within
     * each set JDBC expects exactly one stores answer to be true, so a subclass should override a
     * whole set at once.
     */
    @Override
    public boolean supportsMixedCaseIdentifiers() throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public boolean storesUpperCaseIdentifiers() throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public boolean storesLowerCaseIdentifiers() throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public boolean storesMixedCaseIdentifiers() throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public boolean storesUpperCaseQuotedIdentifiers() throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public boolean storesLowerCaseQuotedIdentifiers() throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public boolean storesMixedCaseQuotedIdentifiers() throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    /**
     * Each function list getter returns, in JDBC, a comma-separated list of names; an empty string
     * would claim no functions, so throwing avoids that false claim.
     */
    @Override
    public String getSQLKeywords() throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public String getNumericFunctions() throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public String getStringFunctions() throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public String getSystemFunctions() throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public String getTimeDateFunctions() throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    /**
     * The escape string is what a caller would insert before wildcard characters in a metadata
     * pattern; with no answer here, callers cannot build escaped patterns against this base class.
     */
    @Override
    public String getSearchStringEscape() throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public String getExtraNameCharacters() throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    /**
     * The ALTER TABLE questions cover adding and dropping columns separately, so a subclass may
     * override each on its own.
     */
    @Override
    public boolean supportsAlterTableWithAddColumn() throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public boolean supportsAlterTableWithDropColumn() throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public boolean supportsColumnAliasing() throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    /**
     * This concerns SQL expression semantics, where JDBC requires true for compliant drivers; the
     * base class still refuses to answer.
     */
    @Override
    public boolean nullPlusNonNullIsNull() throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    /**
     * Both overloads of supportsConvert throw, so neither the general question nor the per-type
     * question given by java.sql.Types codes has an answer without an override.
     */
    @Override
    public boolean supportsConvert() throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public boolean supportsConvert(int fromType, int toType) throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public boolean supportsTableCorrelationNames() throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public boolean supportsDifferentTableCorrelationNames() throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    /**
     * The ORDER BY and GROUP BY questions describe query features the data source would have to
     * execute; none is assumed here.
     */
    @Override
    public boolean supportsExpressionsInOrderBy() throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public boolean supportsOrderByUnrelated() throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public boolean supportsGroupBy() throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public boolean supportsGroupByUnrelated() throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public boolean supportsGroupByBeyondSelect() throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public boolean supportsLikeEscapeClause() throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public boolean supportsMultipleResultSets() throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public boolean supportsMultipleTransactions() throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public boolean supportsNonNullableColumns() throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    /**
     * The three grammar levels nest in JDBC, minimum below core below extended, so an override
     * that answers true for a higher level should also answer true for the lower ones.
     */
    @Override
    public boolean supportsMinimumSQLGrammar() throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public boolean supportsCoreSQLGrammar() throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public boolean supportsExtendedSQLGrammar() throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    /**
     * The three ANSI-92 levels nest in the same way: full implies intermediate, which implies
     * entry level.
     */
    @Override
    public boolean supportsANSI92EntryLevelSQL() throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public boolean supportsANSI92IntermediateSQL() throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public boolean supportsANSI92FullSQL() throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public boolean supportsIntegrityEnhancementFacility() throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    /**
     * JDBC treats full outer join support as implying limited outer join support, so these three
     * should be overridden together.
     */
    @Override
    public boolean supportsOuterJoins() throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public boolean supportsFullOuterJoins() throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public boolean supportsLimitedOuterJoins() throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    /**
     * The three term getters return vendor words for schema, procedure and catalog; none is
     * assumed here.
     */
    @Override
    public String getSchemaTerm() throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public String getProcedureTerm() throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public String getCatalogTerm() throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    /**
     * isCatalogAtStart and getCatalogSeparator together say how a catalog name joins a table name;
     * a subclass that answers one should answer both.
     */
    @Override
    public boolean isCatalogAtStart() throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public String getCatalogSeparator() throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    /**
     * The five schema questions each name a kind of SQL statement; a subclass may answer true for
     * some and false for others.
     */
    @Override
    public boolean supportsSchemasInDataManipulation() throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public boolean supportsSchemasInProcedureCalls() throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public boolean supportsSchemasInTableDefinitions() throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public boolean supportsSchemasInIndexDefinitions() throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    /**
     * The catalog questions mirror the schema questions above, one per kind of statement.
     */
    @Override
    public boolean supportsCatalogsInDataManipulation() throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public boolean supportsCatalogsInProcedureCalls() throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public boolean supportsCatalogsInTableDefinitions() throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public boolean supportsCatalogsInIndexDefinitions() throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public boolean supportsCatalogsInPrivilegeDefinitions() throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    /**
     * Positioned delete and update depend on cursor support, which this class does not describe
     * either.
     */
    @Override
    public boolean supportsPositionedDelete() throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public boolean supportsPositionedUpdate() throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public boolean supportsSelectForUpdate() throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    /**
     * No procedure support is assumed, matching the throwing getProcedureColumns further down.
     */
    @Override
    public boolean supportsStoredProcedures() throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    /**
     * The five subquery questions each cover a place a subquery may appear, so an override can be
     * partial.
     */
    @Override
    public boolean supportsSubqueriesInComparisons() throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public boolean supportsSubqueriesInExists() throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public boolean supportsSubqueriesInIns() throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public boolean supportsSubqueriesInQuantifieds() throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public boolean supportsCorrelatedSubqueries() throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    /**
     * JDBC lets a source support UNION ALL without UNION, so these two are separate questions.
     */
    @Override
    public boolean supportsUnion() throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public boolean supportsUnionAll() throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    /**
     * These four questions concern what stays open after a commit or rollback; they only matter
     * once transactions are described, which the base class does not do.
     */
    @Override
    public boolean supportsOpenCursorsAcrossCommit() throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public boolean supportsOpenCursorsAcrossRollback() throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public boolean supportsOpenStatementsAcrossCommit() throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public boolean supportsOpenStatementsAcrossRollback() throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    /**
     * For every max limit below, JDBC reads a return of 0 as no limit or unknown; throwing keeps
     * the base class from claiming either.
     */
    @Override
    public int getMaxBinaryLiteralLength() throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public int getMaxCharLiteralLength() throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public int getMaxColumnNameLength() throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public int getMaxColumnsInGroupBy() throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public int getMaxColumnsInIndex() throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public int getMaxColumnsInOrderBy() throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public int getMaxColumnsInSelect() throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public int getMaxColumnsInTable() throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public int getMaxConnections() throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public int getMaxCursorNameLength() throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public int getMaxIndexLength() throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public int getMaxSchemaNameLength() throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public int getMaxProcedureNameLength() throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public int getMaxCatalogNameLength() throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public int getMaxRowSize() throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    /**
     * This qualifies getMaxRowSize and only has meaning once that limit is overridden.
     */
    @Override
    public boolean doesMaxRowSizeIncludeBlobs() throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public int getMaxStatementLength() throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public int getMaxTableNameLength() throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public int getMaxTablesInSelect() throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public int getMaxUserNameLength() throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    /**
     * The value would be one of the Connection.TRANSACTION_ constants; no isolation level is
     * assumed here.
     */
    @Override
    public int getDefaultTransactionIsolation() throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    /**
     * The transaction questions below should be answered consistently with this one, since the
     * others describe how transactions behave.
     */
    @Override
    public boolean supportsTransactions() throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    /**
     * The level argument is a Connection.TRANSACTION_ constant; it is not checked, since the call
     * always throws.
     */
    @Override
    public boolean supportsTransactionIsolationLevel(int level) throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public boolean supportsDataDefinitionAndDataManipulationTransactions() throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public boolean supportsDataManipulationTransactionsOnly() throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public boolean dataDefinitionCausesTransactionCommit() throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public boolean dataDefinitionIgnoredInTransactions() throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    /**
     * The ResultSet-returning queries below all throw instead of returning empty results, so a
     * caller can tell that no answer was given at all.
     */
    @Override
    public java.sql.ResultSet getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern, String columnNamePattern) throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    /**
     * Only this two-argument getSchemas has a body here; the no-argument form is not defined in
     * this class and is left to a subclass.
     */
    @Override
    public java.sql.ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public java.sql.ResultSet getColumnPrivileges(String catalog, String schema, String table, String columnNamePattern) throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public java.sql.ResultSet getTablePrivileges(String catalog, String schemaPattern, String tableNamePattern) throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public java.sql.ResultSet getBestRowIdentifier(String catalog, String schema, String table, int scope, boolean nullable) throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    /**
     * The three key queries describe foreign key links between tables; none is given here.
     */
    @Override
    public java.sql.ResultSet getImportedKeys(String catalog, String schema, String table) throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public java.sql.ResultSet getExportedKeys(String catalog, String schema, String table) throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public java.sql.ResultSet getCrossReference(String parentCatalog, String parentSchema, String parentTable, String foreignCatalog, String foreignSchema, String foreignTable) throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    /**
     * The type argument is a ResultSet.TYPE_ constant and is not checked before the throw.
     */
    @Override
    public boolean supportsResultSetType(int type) throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public boolean supportsResultSetConcurrency(int type, int concurrency) throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    /**
     * The nine visibility and detection questions below each take a ResultSet type; none is
     * answered here, whatever type is passed.
     */
    @Override
    public boolean ownUpdatesAreVisible(int type) throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public boolean ownDeletesAreVisible(int type) throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public boolean ownInsertsAreVisible(int type) throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public boolean othersUpdatesAreVisible(int type) throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public boolean othersDeletesAreVisible(int type) throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public boolean othersInsertsAreVisible(int type) throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public boolean updatesAreDetected(int type) throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public boolean deletesAreDetected(int type) throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public boolean insertsAreDetected(int type) throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public boolean supportsBatchUpdates() throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    /**
     * The types array is not read, so a null or empty array gives the same exception.
     */
    @Override
    public java.sql.ResultSet getUDTs(String catalog, String schemaPattern, String typeNamePattern, int[] types) throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    /**
     * No connection is held at this level, so this throws; a subclass that keeps the connection
     * that made it should override this.
     */
    @Override
    public java.sql.Connection getConnection() throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    /**
     * The features below belong to later JDBC versions; each throws like the older ones.
     */
    @Override
    public boolean supportsSavepoints() throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public boolean supportsNamedParameters() throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public boolean supportsMultipleOpenResults() throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public boolean supportsGetGeneratedKeys() throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public java.sql.ResultSet getSuperTypes(String catalog, String schemaPattern, String typeNamePattern) throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public java.sql.ResultSet getSuperTables(String catalog, String schemaPattern, String tableNamePattern) throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    /**
     * The holdability argument is a ResultSet.HOLD_ or CLOSE_ constant; no holdability is reported
     * either.
     */
    @Override
    public boolean supportsResultSetHoldability(int holdability) throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public int getResultSetHoldability() throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    /**
     * The database and JDBC version getters throw, unlike the driver version getters above, so
     * only the driver's own version is known here.
     */
    @Override
    public int getDatabaseMajorVersion() throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public int getDatabaseMinorVersion() throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public int getJDBCMajorVersion() throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public int getJDBCMinorVersion() throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    /**
     * The SQL state type would say which standard the SQLState codes follow; none is declared
     * here.
     */
    @Override
    public int getSQLStateType() throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public boolean locatorsUpdateCopy() throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public boolean supportsStatementPooling() throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    /**
     * JDBC's RowIdLifetime enum has a ROWID_UNSUPPORTED value, which this method does not return;
     * it throws instead.
     */
    @Override
    public java.sql.RowIdLifetime getRowIdLifetime() throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public boolean autoCommitFailureClosesAllResultSets() throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    /**
     * Client info properties would list the names a Connection accepts in setClientInfo; none are
     * listed here.
     */
    @Override
    public java.sql.ResultSet getClientInfoProperties() throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    /**
     * The function queries pair with getProcedureColumns above and, like it, give no rows.
     */
    @Override
    public java.sql.ResultSet getFunctions(String catalog, String schemaPattern, String functionNamePattern) throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public java.sql.ResultSet getFunctionColumns(String catalog, String schemaPattern, String functionNamePattern, String columnNamePattern) throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public java.sql.ResultSet getPseudoColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public boolean generatedKeyAlwaysReturned() throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    /**
     * unwrap and isWrapperFor both throw, so a caller cannot use isWrapperFor to test for an
     * interface before calling unwrap; a subclass that wraps another object must override both.
     */
    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }
}
