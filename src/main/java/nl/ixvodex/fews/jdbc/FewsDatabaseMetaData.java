/*
 * Answers JDBC metadata queries for a read-only driver from data held in memory rather than from a
 * database. Fixed lists such as type info, table types, the catalog and the schema are built as
 * row arrays and turned into result sets by the shared ResultUtils instance. Table, column and
 * primary-key answers are read from TableDefinitions descriptors. getPrimaryKeys and getColumns
 * instead fill a MemoryResultSet row by row through the JDBC insert-row protocol, then rewind it
 * before returning. Several lookups return only a column layout with no rows, and any method not
 * overridden here falls through to DefaultDatabaseMetaData.
 */
package nl.ixvodex.fews.jdbc;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import nl.ixvodex.sql.MemoryResultSet;

/**
 * Overrides the identity strings, the read-only flag and the catalog-style queries of
 * DefaultDatabaseMetaData; every answer comes from constants or table descriptors.
 */
public class FewsDatabaseMetaData extends DefaultDatabaseMetaData {
	
	/**
	 * Reported by getDatabaseProductVersion, kept apart from DRIVER_VERSION, which
	 * getDriverVersion returns.
	 */
	private final static String DBVERSION    = "0.2";
	private final static String DRIVER_NAME  = "nl.ixvodex.fews.jdbc.FewsDriver";
	private final static String DRIVER_VERSION = "1.0";
	/**
	 * Schema and catalog carry the same text; CATALOG_NAME is also the product name and the
	 * TABLE_CAT value in every table, column and key row.
	 */
	protected final static String SCHEMA_NAME  = "FewsDataStore";
	protected final static String CATALOG_NAME = "FewsDataStore";

    /**
     * One static instance, built with the catalog name, is shared by every FewsDatabaseMetaData
     * object and turns field arrays and row lists into result sets.
     */
    protected static ResultUtils utils = new ResultUtils(CATALOG_NAME);

    private Connection conn = null;
	
	/**
	 * Only stores the given connection; no metadata query reaches the database through it.
	 */
	public FewsDatabaseMetaData(Connection conn) {
		super();
		
		this.conn = conn;
	}

	/**
	 * The product name is the catalog constant, so product and catalog always report the same
	 * text.
	 */
	public String getDatabaseProductName() throws SQLException {
		return CATALOG_NAME;
	}

	public String getDatabaseProductVersion()  throws SQLException {
		return DBVERSION;
	}

	public String getDriverName()  throws SQLException {
		return DRIVER_NAME;
	}

	/**
	 * String.getBytes() uses the platform default charset; the literals passed in getTypeInfo are
	 * plain ASCII, so each byte equals one character.
	 */
	private byte[] s2b(String s) {
		return s.getBytes();
	}
	
	/**
	 * Always reports no version columns: the table arguments are not consulted, and only the
	 * eight-column header is built.
	 */
	public ResultSet getVersionColumns(String catalog, String schema, String table) throws SQLException{
		//Define fields
		Field[] fields = {new Field("scope",5,0,5),
				new Field("COLUMN_NAME",1,1,32),
				new Field("DATA_TYPE",5,2,5),
				new Field("TYPE_NAME",1,3,16),
				new Field("COLUMN_SIZE",1,4,16),
				new Field("BUFFER_LENGTH",1,5,16),
				new Field("DECIMAL_DIGITS",1,6,16),
				new Field("PSEUDO_COLUMN",5,7,5)
		};

		// An empty row list gives a result set with the column layout above and no data rows.
		return utils.buildResultSet(fields,new ArrayList());
	}

	/**
	 * Index information is never reported; the thirteen fields only define the shape of an empty
	 * result.
	 */
	public ResultSet getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate) throws SQLException {
		//Define fields
		Field[] fields = {new Field("TABLE_CAT",Types.CHAR,1,255),
				new Field("TABLE_SCHEM",Types.CHAR,2,0),
				new Field("TABLE_NAME",Types.CHAR,3,255),
				new Field("NON_UNIQUE",Types.CHAR,4,3),
				new Field("INDEX_QUALIFIER",Types.CHAR,1),
				new Field("INDEX_NAME",Types.CHAR,5,32),
				new Field("TYPE",Types.CHAR,6,32),
				new Field("ORDINAL_POSITION",Types.SMALLINT,7,5),
				new Field("COLUMN_NAME",Types.CHAR,8,32),
				new Field("ASC_OR_DESC",Types.CHAR,9,1),
				new Field("CARDINALITY",Types.INTEGER,10,10),
				new Field("PAGES",Types.INTEGER,11,10),
				new Field("FILTER_CONDITION",Types.CHAR,12,32),
		};
		
		return utils.buildResultSet(fields,new ArrayList());
	}

	public String getDriverVersion()  throws SQLException {
		return DRIVER_VERSION;
	}

	/**
	 * Fixed at true for every connection, matching a driver that offers no writes.
	 */
	public boolean isReadOnly()  throws SQLException {
		return true;
	}

	/**
	 * No stored procedures exist, so the five procedure columns come back with zero rows.
	 */
	public ResultSet getProcedures(String catalog, String schema, String procedure) throws SQLException {
		Field[] fields = {new Field("PROCEDURE_CAT",Types.VARCHAR,1,30),
				new Field("PROCEDURE_SCHEM",Types.VARCHAR,2,30),
				new Field("PROCEDURE_NAME",Types.VARCHAR,3,30),
				new Field("REMARKS",Types.VARCHAR,4,30),
				new Field("PROCEDURE_TYPE",Types.INTEGER,5,10)
		};
				return utils.buildResultSet(fields,new ArrayList());
	}

	/**
	 * Lists one row per field that the table's descriptor marks as a primary key, filled through
	 * the insert row of a MemoryResultSet.
	 */
	public ResultSet getPrimaryKeys(String catalog, String schema, String table) throws SQLException {
		Field[] fields = {
				new Field("TABLE_CAT",Types.VARCHAR,1,255),
				new Field("TABLE_SCHEM",Types.VARCHAR,2,0),
				new Field("TABLE_NAME",Types.VARCHAR,3,255),
				new Field("COLUMN_NAME",Types.VARCHAR,4,32),
				new Field("KEY_SEQ",Types.SMALLINT,5,5),
				new Field("PK_NAME",Types.VARCHAR,6,32),
		};
		
		// Unlike getColumns, the metadata here is created with the table name as well as the
		// fields.
		MemoryResultSet mrs = new MemoryResultSet(utils.createMetaData(fields,table),"no sql");
		
		String tableName = table;
		// The table argument is used as an exact descriptor key, not as a pattern, and is copied
		// unchanged into TABLE_NAME.
		TableDescriptor tableDef = TableDefinitions.getTableDescriptor(tableName);
		Collection myFields = tableDef.getFields().values();
		Iterator iterator = myFields.iterator();
		while (iterator.hasNext()) {
			Field field = (Field)iterator.next();
			// Fields not marked as primary key are skipped, so a table without key fields yields
			// an empty result set.
			if (field.isPrimaryKey()) {
				// Each key row follows the insert-row protocol: move to the insert row, set every
				// column, then insertRow adds it to the set.
				mrs.moveToInsertRow();
				mrs.updateString("TABLE_CAT",CATALOG_NAME);
				mrs.updateString("TABLE_SCHEM","");
				mrs.updateString("TABLE_NAME",tableName);
				mrs .updateString("COLUMN_NAME",field.getName());
				// KEY_SEQ comes from the descriptor, but rows are added in the iteration order of
				// the field collection, not sorted by this value.
				mrs .updateInt("KEY_SEQ",field.getPrimarySequence());
				// The key name is derived from the table, for example table "locations" gives
				// "locations_pk", and every key column of one table shares it.
				mrs .updateString("PK_NAME",tableName + "_pk");
				mrs.insertRow();
			}
		}
		// Leaving the insert row and moving before the first row lets the caller's first next()
		// land on the first key row.
		mrs.moveToCurrentRow();
		mrs.beforeFirst();
		return mrs;
	}

	/**
	 * Builds a fixed list of 34 type descriptions, one byte-array row per SQL type name, in the
	 * order written below.
	 */
	public ResultSet getTypeInfo() throws SQLException{
		// Shared text for the many columns that are zero, such as the scales and SQL_DATA_TYPE.
		final String s_0 = "0";
		// Eighteen fields, one for each slot of the byte[18][] rows below; slot k of a row holds
		// the value of the k-th field in this list.
		Field[] fields = {new Field("TYPE_NAME",Types.VARCHAR,0,32),
				new Field("DATA_TYPE",Types.INTEGER,1,10),
				new Field("PRECISION",Types.INTEGER,2,10),
				new Field("LITERAL_PREFIX",Types.VARCHAR,3,4),
				new Field("LITERAL_SUFFIX",Types.VARCHAR,4,4),
				new Field("CREATE_PARAMS",Types.VARCHAR,5,32),
				new Field("NULLABLE",Types.SMALLINT,6,5),
				new Field("CASE_SENSITIVE",Types.BOOLEAN,7,3),
				new Field("SEARCHABLE",Types.SMALLINT,8,3),
				new Field("UNSIGNED_ATTRIBUTE",Types.BOOLEAN,9,5),
				new Field("FIXED_PREC_SCALE",Types.BOOLEAN,10,3),
				new Field("AUTO_INCREMENT",Types.BOOLEAN,11,5),
				new Field("LOCAL_TYPE_NAME",Types.VARCHAR,12,32),
				new Field("MINIMUM_SCALE",Types.SMALLINT,13,5),
				new Field("MAXIMUM_SCALE",Types.SMALLINT,14,5),
				new Field("SQL_DATA_TYPE",Types.INTEGER,15,10),
				new Field("SQL_DATETIME_SUB",Types.INTEGER,16,10),
				new Field("NUM_PREC_RADIX",Types.INTEGER,17,10)
		};
		
		// Holds byte[][] rows, whereas getTableTypes, getCatalogs, getSchemas and getTables give
		// buildResultSet String arrays.
		List rows = new ArrayList();

		// Every slot holds the text form of its value as bytes: numbers as decimal digits and
		// booleans as "true" or "false".
		byte[][] row0 = new byte[18][];
		row0[0] = s2b("BIT");
		// The JDBC type code is stored as decimal text produced by Integer.toString, not as a
		// binary int.
		row0[1] = Integer.toString(Types.BIT).getBytes();
		row0[2] = s2b("1");
		row0[3] = s2b("");
		row0[4] = s2b("");
		row0[5] = s2b("");
		// NULLABLE and SEARCHABLE take their codes from the DatabaseMetaData constants rather than
		// literals; every row in this method uses typeNullable and typeSearchable.
		row0[6] = Integer.toString(DatabaseMetaData.typeNullable).getBytes();
		// CASE_SENSITIVE is true for BIT, BOOL, the binary and the blob rows, and false for the
		// text, numeric and date rows.
		row0[7] = s2b("true");
		row0[8] = Integer.toString(DatabaseMetaData.typeSearchable).getBytes();
		row0[9] = s2b("false");
		row0[10] = s2b("false");
		row0[11] = s2b("false");
		row0[12] = s2b("BIT");
		row0[13] = s2b(s_0);
		row0[14] = s2b(s_0);
		row0[15] = s2b(s_0);
		row0[16] = s2b(s_0);
		row0[17] = s2b("10");
		rows.add(row0);
				
		byte[][] row1 = new byte[18][];
		// BOOL repeats the BIT code, so a caller matching rows on DATA_TYPE finds two rows for
		// Types.BIT.
		row1[0] = s2b("BOOL");
		row1[1] = Integer.toString(Types.BIT).getBytes();
		row1[2] = s2b("1");
		row1[3] = s2b("");
		row1[4] = s2b("");
		row1[5] = s2b("");
		row1[6] = Integer.toString(DatabaseMetaData.typeNullable).getBytes();
		row1[7] = s2b("true");
		row1[8] = Integer.toString(DatabaseMetaData.typeSearchable).getBytes();
		row1[9] = s2b("false");
		row1[10] = s2b("false");
		row1[11] = s2b("false");
		row1[12] = s2b("BOOL");
		row1[13] = s2b(s_0);
		row1[14] = s2b(s_0);
		row1[15] = s2b(s_0);
		row1[16] = s2b(s_0);
		row1[17] = s2b("10");
		rows.add(row1);

		byte[][] row2 = new byte[18][];
		row2[0] = s2b("TINYINT");
		row2[1] = Integer.toString(Types.TINYINT).getBytes();
		row2[2] = s2b("3");
		row2[3] = s2b("");
		row2[4] = s2b("");
		// CREATE_PARAMS is a syntax hint: bracketed parts are optional, and M stands for a length
		// given in the type declaration.
		row2[5] = s2b("[(M)] [UNSIGNED] [ZEROFILL]");
		row2[6] = Integer.toString(DatabaseMetaData.typeNullable).getBytes();
		row2[7] = s2b("false");
		row2[8] = Integer.toString(DatabaseMetaData.typeSearchable).getBytes();
		row2[9] = s2b("true");
		row2[10] = s2b("false");
		// AUTO_INCREMENT is true only for the integer rows and for NUMERIC, DECIMAL, FLOAT,
		// DOUBLE, DOUBLE PRECISION and REAL.
		row2[11] = s2b("true");
		row2[12] = s2b("TINYINT");
		row2[13] = s2b(s_0);
		row2[14] = s2b(s_0);
		row2[15] = s2b(s_0);
		row2[16] = s2b(s_0);
		row2[17] = s2b("10");
		rows.add(row2);
        
		byte[][] row3 = new byte[18][];
		row3[0] = s2b("BIGINT");
		row3[1] = Integer.toString(Types.BIGINT).getBytes();
		row3[2] = s2b("19");
		row3[3] = s2b("");
		row3[4] = s2b("");
		row3[5] = s2b("[(M)] [UNSIGNED] [ZEROFILL]");
		row3[6] = Integer.toString(DatabaseMetaData.typeNullable).getBytes();
		row3[7] = s2b("false");
		row3[8] = Integer.toString(DatabaseMetaData.typeSearchable).getBytes();
		row3[9] = s2b("true");
		row3[10] = s2b("false");
		row3[11] = s2b("true");
		row3[12] = s2b("BIGINT");
		row3[13] = s2b(s_0);
		row3[14] = s2b(s_0);
		row3[15] = s2b(s_0);
		row3[16] = s2b(s_0);
		row3[17] = s2b("10");
		rows.add(row3);

		byte[][] row4 = new byte[18][];
		// This row and the MEDIUMBLOB, LONGBLOB, BLOB and TINYBLOB rows all report LONGVARBINARY
		// and differ only in PRECISION.
		row4[0] = s2b("LONG VARBINARY");
		row4[1] = Integer.toString(Types.LONGVARBINARY).getBytes();
		row4[2] = s2b("16777215");
		row4[3] = s2b("'");
		row4[4] = s2b("'");
		row4[5] = s2b("");
		row4[6] = Integer.toString(DatabaseMetaData.typeNullable).getBytes();
		row4[7] = s2b("true");
		row4[8] = Integer.toString(DatabaseMetaData.typeSearchable).getBytes();
		row4[9] = s2b("false");
		row4[10] = s2b("false");
		row4[11] = s2b("false");
		row4[12] = s2b("LONG VARBINARY");
		row4[13] = s2b(s_0);
		row4[14] = s2b(s_0);
		row4[15] = s2b(s_0);
		row4[16] = s2b(s_0);
		row4[17] = s2b("10");
		rows.add(row4);

		byte[][] row5 = new byte[18][];
		row5[0] = s2b("MEDIUMBLOB");
		row5[1] = Integer.toString(Types.LONGVARBINARY).getBytes();
		row5[2] = s2b("16777215");
		row5[3] = s2b("'");
		row5[4] = s2b("'");
		row5[5] = s2b("");
		row5[6] = Integer.toString(DatabaseMetaData.typeNullable).getBytes();
		row5[7] = s2b("true");
		row5[8] = Integer.toString(DatabaseMetaData.typeSearchable).getBytes();
		row5[9] = s2b("false");
		row5[10] = s2b("false");
		row5[11] = s2b("false");
		row5[12] = s2b("MEDIUMBLOB");
		row5[13] = s2b(s_0);
		row5[14] = s2b(s_0);
		row5[15] = s2b(s_0);
		row5[16] = s2b(s_0);
		row5[17] = s2b("10");
		rows.add(row5);

		byte[][] row6 = new byte[18][];
		row6[0] = s2b("LONGBLOB");
		row6[1] = Integer.toString(Types.LONGVARBINARY).getBytes();
		// Integer.MAX_VALUE is written out as "2147483647", the largest precision any row reports.
		row6[2] = Integer.toString(Integer.MAX_VALUE).getBytes();
		row6[3] = s2b("'");
		row6[4] = s2b("'");
		row6[5] = s2b("");
		row6[6] = Integer.toString(DatabaseMetaData.typeNullable).getBytes();
		row6[7] = s2b("true");
		row6[8] = Integer.toString(DatabaseMetaData.typeSearchable).getBytes();
		row6[9] = s2b("false");
		row6[10] = s2b("false");
		row6[11] = s2b("false");
		row6[12] = s2b("LONGBLOB");
		row6[13] = s2b(s_0);
		row6[14] = s2b(s_0);
		row6[15] = s2b(s_0);
		row6[16] = s2b(s_0);
		row6[17] = s2b("10");
		rows.add(row6);

		byte[][] row7 = new byte[18][];
		row7[0] = s2b("BLOB");
		row7[1] = Integer.toString(Types.LONGVARBINARY).getBytes();
		row7[2] = s2b("65535");
		row7[3] = s2b("'");
		row7[4] = s2b("'");
		row7[5] = s2b("");
		row7[6] = Integer.toString(DatabaseMetaData.typeNullable).getBytes();
		row7[7] = s2b("true");
		row7[8] = Integer.toString(DatabaseMetaData.typeSearchable).getBytes();
		row7[9] = s2b("false");
		row7[10] = s2b("false");
		row7[11] = s2b("false");
		row7[12] = s2b("BLOB");
		row7[13] = s2b(s_0);
		row7[14] = s2b(s_0);
		row7[15] = s2b(s_0);
		row7[16] = s2b(s_0);
		row7[17] = s2b("10");
		rows.add(row7);

		byte[][] row8 = new byte[18][];
		row8[0] = s2b("TINYBLOB");
		row8[1] = Integer.toString(Types.LONGVARBINARY).getBytes();
		row8[2] = s2b("255");
		row8[3] = s2b("'");
		row8[4] = s2b("'");
		row8[5] = s2b("");
		row8[6] = Integer.toString(DatabaseMetaData.typeNullable).getBytes();
		row8[7] = s2b("true");
		row8[8] = Integer.toString(DatabaseMetaData.typeSearchable).getBytes();
		row8[9] = s2b("false");
		row8[10] = s2b("false");
		row8[11] = s2b("false");
		row8[12] = s2b("TINYBLOB");
		row8[13] = s2b(s_0);
		row8[14] = s2b(s_0);
		row8[15] = s2b(s_0);
		row8[16] = s2b(s_0);
		row8[17] = s2b("10");
		rows.add(row8);

		byte[][] row9 = new byte[18][];
		row9[0] = s2b("VARBINARY");
		row9[1] = Integer.toString(Types.VARBINARY).getBytes();
		// VARBINARY and BINARY each have their own type code, a precision of 255 and an "(M)"
		// length parameter.
		row9[2] = s2b("255");
		row9[3] = s2b("'");
		row9[4] = s2b("'");
		row9[5] = s2b("(M)");
		row9[6] = Integer.toString(DatabaseMetaData.typeNullable).getBytes();
		row9[7] = s2b("true");
		row9[8] = Integer.toString(DatabaseMetaData.typeSearchable).getBytes();
		row9[9] = s2b("false");
		row9[10] = s2b("false");
		row9[11] = s2b("false");
		row9[12] = s2b("VARBINARY");
		row9[13] = s2b(s_0);
		row9[14] = s2b(s_0);
		row9[15] = s2b(s_0);
		row9[16] = s2b(s_0);
		row9[17] = s2b("10");
		rows.add(row9);

		byte[][] row10 = new byte[18][];
		row10[0] = s2b("BINARY");
		row10[1] = Integer.toString(Types.BINARY).getBytes();
		row10[2] = s2b("255");
		row10[3] = s2b("'");
		row10[4] = s2b("'");
		row10[5] = s2b("(M)");
		row10[6] = Integer.toString(DatabaseMetaData.typeNullable).getBytes();
		row10[7] = s2b("true");
		row10[8] = Integer.toString(DatabaseMetaData.typeSearchable).getBytes();
		row10[9] = s2b("false");
		row10[10] = s2b("false");
		row10[11] = s2b("false");
		row10[12] = s2b("BINARY");
		row10[13] = s2b(s_0);
		row10[14] = s2b(s_0);
		row10[15] = s2b(s_0);
		row10[16] = s2b(s_0);
		row10[17] = s2b("10");
		rows.add(row10);

		byte[][] row11 = new byte[18][];
		// This row and MEDIUMTEXT, LONGTEXT, TEXT and TINYTEXT all share LONGVARCHAR, with
		// precisions ranging from 255 up to Integer.MAX_VALUE.
		row11[0] = s2b("LONG VARCHAR");
		row11[1] = Integer.toString(Types.LONGVARCHAR).getBytes();
		row11[2] = s2b("16777215");
		row11[3] = s2b("'");
		row11[4] = s2b("'");
		row11[5] = s2b("");
		row11[6] = Integer.toString(DatabaseMetaData.typeNullable).getBytes();
		// Text rows report case-insensitive comparison, unlike the binary and blob rows above,
		// which report true.
		row11[7] = s2b("false");
		row11[8] = Integer.toString(DatabaseMetaData.typeSearchable).getBytes();
		row11[9] = s2b("false");
		row11[10] = s2b("false");
		row11[11] = s2b("false");
		row11[12] = s2b("LONG VARCHAR");
		row11[13] = s2b(s_0);
		row11[14] = s2b(s_0);
		row11[15] = s2b(s_0);
		row11[16] = s2b(s_0);
		row11[17] = s2b("10");
		rows.add(row11);

		byte[][] row12 = new byte[18][];
		row12[0] = s2b("MEDIUMTEXT");
		row12[1] = Integer.toString(Types.LONGVARCHAR).getBytes();
		row12[2] = s2b("16777215");
		row12[3] = s2b("'");
		row12[4] = s2b("'");
		row12[5] = s2b("");
		row12[6] = Integer.toString(DatabaseMetaData.typeNullable).getBytes();
		row12[7] = s2b("false");
		row12[8] = Integer.toString(DatabaseMetaData.typeSearchable).getBytes();
		row12[9] = s2b("false");
		row12[10] = s2b("false");
		row12[11] = s2b("false");
		row12[12] = s2b("MEDIUMTEXT");
		row12[13] = s2b(s_0);
		row12[14] = s2b(s_0);
		row12[15] = s2b(s_0);
		row12[16] = s2b(s_0);
		row12[17] = s2b("10");
		rows.add(row12);

		byte[][] row13 = new byte[18][];
		row13[0] = s2b("LONGTEXT");
		row13[1] = Integer.toString(Types.LONGVARCHAR).getBytes();
		// As for LONGBLOB, the precision is the largest int value, written as decimal text.
		row13[2] = Integer.toString(Integer.MAX_VALUE).getBytes();
		row13[3] = s2b("'");
		row13[4] = s2b("'");
		row13[5] = s2b("");
		row13[6] = Integer.toString(DatabaseMetaData.typeNullable).getBytes();
		row13[7] = s2b("false");
		row13[8] = Integer.toString(DatabaseMetaData.typeSearchable).getBytes();
		row13[9] = s2b("false");
		row13[10] = s2b("false");
		row13[11] = s2b("false");
		row13[12] = s2b("LONGTEXT");
		row13[13] = s2b(s_0);
		row13[14] = s2b(s_0);
		row13[15] = s2b(s_0);
		row13[16] = s2b(s_0);
		row13[17] = s2b("10");
		rows.add(row13);

		byte[][] row14 = new byte[18][];
		row14[0] = s2b("TEXT");
		row14[1] = Integer.toString(Types.LONGVARCHAR).getBytes();
		row14[2] = s2b("65535");
		row14[3] = s2b("'");
		row14[4] = s2b("'");
		row14[5] = s2b("");
		row14[6] = Integer.toString(DatabaseMetaData.typeNullable).getBytes();
		row14[7] = s2b("false");
		row14[8] = Integer.toString(DatabaseMetaData.typeSearchable).getBytes();
		row14[9] = s2b("false");
		row14[10] = s2b("false");
		row14[11] = s2b("false");
		row14[12] = s2b("TEXT");
		row14[13] = s2b(s_0);
		row14[14] = s2b(s_0);
		row14[15] = s2b(s_0);
		row14[16] = s2b(s_0);
		row14[17] = s2b("10");
		rows.add(row14);

		byte[][] row15 = new byte[18][];
		row15[0] = s2b("TINYTEXT");
		row15[1] = Integer.toString(Types.LONGVARCHAR).getBytes();
		row15[2] = s2b("255");
		row15[3] = s2b("'");
		row15[4] = s2b("'");
		row15[5] = s2b("");
		row15[6] = Integer.toString(DatabaseMetaData.typeNullable).getBytes();
		row15[7] = s2b("false");
		row15[8] = Integer.toString(DatabaseMetaData.typeSearchable).getBytes();
		row15[9] = s2b("false");
		row15[10] = s2b("false");
		row15[11] = s2b("false");
		row15[12] = s2b("TINYTEXT");
		row15[13] = s2b(s_0);
		row15[14] = s2b(s_0);
		row15[15] = s2b(s_0);
		row15[16] = s2b(s_0);
		row15[17] = s2b("10");
		rows.add(row15);

		byte[][] row16 = new byte[18][];
		row16[0] = s2b("CHAR");
		row16[1] = Integer.toString(Types.CHAR).getBytes();
		row16[2] = s2b("255");
		row16[3] = s2b("'");
		row16[4] = s2b("'");
		row16[5] = s2b("(M)");
		row16[6] = Integer.toString(DatabaseMetaData.typeNullable).getBytes();
		row16[7] = s2b("false");
		row16[8] = Integer.toString(DatabaseMetaData.typeSearchable).getBytes();
		row16[9] = s2b("false");
		row16[10] = s2b("false");
		row16[11] = s2b("false");
		row16[12] = s2b("CHAR");
		row16[13] = s2b(s_0);
		row16[14] = s2b(s_0);
		row16[15] = s2b(s_0);
		row16[16] = s2b(s_0);
		row16[17] = s2b("10");
		rows.add(row16);

		byte[][] row17 = new byte[18][];
		row17[0] = s2b("NUMERIC");
		row17[1] = Integer.toString(Types.NUMERIC).getBytes();
		row17[2] = s2b("17");
		row17[3] = s2b("");
		row17[4] = s2b("");
		row17[5] = s2b("[(M[,D])] [ZEROFILL]");
		row17[6] = Integer.toString(DatabaseMetaData.typeNullable).getBytes();
		row17[7] = s2b("false");
		row17[8] = Integer.toString(DatabaseMetaData.typeSearchable).getBytes();
		row17[9] = s2b("false");
		row17[10] = s2b("false");
		row17[11] = s2b("true");
		row17[12] = s2b("NUMERIC");
		// NUMERIC and DECIMAL report minimum and maximum scales of -308 and 308, the same pair the
		// DOUBLE rows use.
		row17[13] = s2b("-308");
		row17[14] = s2b("308");
		row17[15] = s2b(s_0);
		row17[16] = s2b(s_0);
		row17[17] = s2b("10");
		rows.add(row17);

		byte[][] row18 = new byte[18][];
		row18[0] = s2b("DECIMAL");
		row18[1] = Integer.toString(Types.DECIMAL).getBytes();
		row18[2] = s2b("17");
		row18[3] = s2b("");
		row18[4] = s2b("");
		row18[5] = s2b("[(M[,D])] [ZEROFILL]");
		row18[6] = Integer.toString(DatabaseMetaData.typeNullable).getBytes();
		row18[7] = s2b("false");
		row18[8] = Integer.toString(DatabaseMetaData.typeSearchable).getBytes();
		row18[9] = s2b("false");
		row18[10] = s2b("false");
		row18[11] = s2b("true");
		row18[12] = s2b("DECIMAL");
		row18[13] = s2b("-308");
		row18[14] = s2b("308");
		row18[15] = s2b(s_0);
		row18[16] = s2b(s_0);
		row18[17] = s2b("10");
		rows.add(row18);

		byte[][] row19 = new byte[18][];
		row19[0] = s2b("INTEGER");
		row19[1] = Integer.toString(Types.INTEGER).getBytes();
		row19[2] = s2b("10");
		row19[3] = s2b("");
		row19[4] = s2b("");
		row19[5] = s2b("[(M)] [UNSIGNED] [ZEROFILL]");
		row19[6] = Integer.toString(DatabaseMetaData.typeNullable).getBytes();
		row19[7] = s2b("false");
		row19[8] = Integer.toString(DatabaseMetaData.typeSearchable).getBytes();
		row19[9] = s2b("true");
		row19[10] = s2b("false");
		row19[11] = s2b("true");
		row19[12] = s2b("INTEGER");
		row19[13] = s2b(s_0);
		row19[14] = s2b(s_0);
		row19[15] = s2b(s_0);
		row19[16] = s2b(s_0);
		row19[17] = s2b("10");
		rows.add(row19);

		byte[][] row20 = new byte[18][];
		row20[0] = s2b("INT");
		row20[1] = Integer.toString(Types.INTEGER).getBytes();
		row20[2] = s2b("10");
		row20[3] = s2b("");
		row20[4] = s2b("");
		row20[5] = s2b("[(M)] [UNSIGNED] [ZEROFILL]");
		row20[6] = Integer.toString(DatabaseMetaData.typeNullable).getBytes();
		row20[7] = s2b("false");
		row20[8] = Integer.toString(DatabaseMetaData.typeSearchable).getBytes();
		row20[9] = s2b("true");
		row20[10] = s2b("false");
		row20[11] = s2b("true");
		row20[12] = s2b("INT");
		row20[13] = s2b(s_0);
		row20[14] = s2b(s_0);
		row20[15] = s2b(s_0);
		row20[16] = s2b(s_0);
		row20[17] = s2b("10");
		rows.add(row20);

		byte[][] row21 = new byte[18][];
		row21[0] = s2b("MEDIUMINT");
		row21[1] = Integer.toString(Types.INTEGER).getBytes();
		row21[2] = s2b("7");
		row21[3] = s2b("");
		row21[4] = s2b("");
		row21[5] = s2b("[(M)] [UNSIGNED] [ZEROFILL]");
		row21[6] = Integer.toString(DatabaseMetaData.typeNullable).getBytes();
		row21[7] = s2b("false");
		row21[8] = Integer.toString(DatabaseMetaData.typeSearchable).getBytes();
		row21[9] = s2b("true");
		row21[10] = s2b("false");
		row21[11] = s2b("true");
		row21[12] = s2b("MEDIUMINT");
		row21[13] = s2b(s_0);
		row21[14] = s2b(s_0);
		row21[15] = s2b(s_0);
		row21[16] = s2b(s_0);
		row21[17] = s2b("10");
		rows.add(row21);

		byte[][] row22 = new byte[18][];
		row22[0] = s2b("SMALLINT");
		row22[1] = Integer.toString(Types.SMALLINT).getBytes();
		row22[2] = s2b("5");
		row22[3] = s2b("");
		row22[4] = s2b("");
		row22[5] = s2b("[(M)] [UNSIGNED] [ZEROFILL]");
		row22[6] = Integer.toString(DatabaseMetaData.typeNullable).getBytes();
		row22[7] = s2b("false");
		row22[8] = Integer.toString(DatabaseMetaData.typeSearchable).getBytes();
		row22[9] = s2b("true");
		row22[10] = s2b("false");
		row22[11] = s2b("true");
		row22[12] = s2b("SMALLINT");
		row22[13] = s2b(s_0);
		row22[14] = s2b(s_0);
		row22[15] = s2b(s_0);
		row22[16] = s2b(s_0);
		row22[17] = s2b("10");
		rows.add(row22);

		byte[][] row23 = new byte[18][];
		row23[0] = s2b("FLOAT");
		// FLOAT is reported with the REAL type code, a precision of 10 and scales of -38 to 38.
		row23[1] = Integer.toString(Types.REAL).getBytes();
		row23[2] = s2b("10");
		row23[3] = s2b("");
		row23[4] = s2b("");
		row23[5] = s2b("[(M,D)] [ZEROFILL]");
		row23[6] = Integer.toString(DatabaseMetaData.typeNullable).getBytes();
		row23[7] = s2b("false");
		row23[8] = Integer.toString(DatabaseMetaData.typeSearchable).getBytes();
		row23[9] = s2b("false");
		row23[10] = s2b("false");
		row23[11] = s2b("true");
		row23[12] = s2b("FLOAT");
		row23[13] = s2b("-38");
		row23[14] = s2b("38");
		row23[15] = s2b(s_0);
		row23[16] = s2b(s_0);
		row23[17] = s2b("10");
		rows.add(row23);

		byte[][] row24 = new byte[18][];
		row24[0] = s2b("DOUBLE");
		row24[1] = Integer.toString(Types.DOUBLE).getBytes();
		row24[2] = s2b("17");
		row24[3] = s2b("");
		row24[4] = s2b("");
		row24[5] = s2b("[(M,D)] [ZEROFILL]");
		row24[6] = Integer.toString(DatabaseMetaData.typeNullable).getBytes();
		row24[7] = s2b("false");
		row24[8] = Integer.toString(DatabaseMetaData.typeSearchable).getBytes();
		row24[9] = s2b("false");
		row24[10] = s2b("false");
		row24[11] = s2b("true");
		row24[12] = s2b("DOUBLE");
		row24[13] = s2b("-308");
		row24[14] = s2b("308");
		row24[15] = s2b(s_0);
		row24[16] = s2b(s_0);
		row24[17] = s2b("10");
		rows.add(row24);

		byte[][] row25 = new byte[18][];
		row25[0] = s2b("DOUBLE PRECISION");
		row25[1] = Integer.toString(Types.DOUBLE).getBytes();
		row25[2] = s2b("17");
		row25[3] = s2b("");
		row25[4] = s2b("");
		row25[5] = s2b("[(M,D)] [ZEROFILL]");
		row25[6] = Integer.toString(DatabaseMetaData.typeNullable).getBytes();
		row25[7] = s2b("false");
		row25[8] = Integer.toString(DatabaseMetaData.typeSearchable).getBytes();
		row25[9] = s2b("false");
		row25[10] = s2b("false");
		row25[11] = s2b("true");
		row25[12] = s2b("DOUBLE PRECISION");
		row25[13] = s2b("-308");
		row25[14] = s2b("308");
		row25[15] = s2b(s_0);
		row25[16] = s2b(s_0);
		row25[17] = s2b("10");
		rows.add(row25);
		
		byte[][] row26 = new byte[18][];
		row26[0] = s2b("REAL");
		// REAL is reported with the DOUBLE type code, and all of its values match the DOUBLE and
		// DOUBLE PRECISION rows.
		row26[1] = Integer.toString(Types.DOUBLE).getBytes();
		row26[2] = s2b("17");
		row26[3] = s2b("");
		row26[4] = s2b("");
		row26[5] = s2b("[(M,D)] [ZEROFILL]");
		row26[6] = Integer.toString(DatabaseMetaData.typeNullable).getBytes();
		row26[7] = s2b("false");
		row26[8] = Integer.toString(DatabaseMetaData.typeSearchable).getBytes();
		row26[9] = s2b("false");
		row26[10] = s2b("false");
		row26[11] = s2b("true");
		row26[12] = s2b("REAL");
		row26[13] = s2b("-308");
		row26[14] = s2b("308");
		row26[15] = s2b(s_0);
		row26[16] = s2b(s_0);
		row26[17] = s2b("10");
		rows.add(row26);

		byte[][] row27 = new byte[18][];
		row27[0] = s2b("VARCHAR");
		row27[1] = Integer.toString(Types.VARCHAR).getBytes();
		row27[2] = s2b("255");
		row27[3] = s2b("'");
		row27[4] = s2b("'");
		row27[5] = s2b("(M)");
		row27[6] = Integer.toString(DatabaseMetaData.typeNullable).getBytes();
		row27[7] = s2b("false");
		row27[8] = Integer.toString(DatabaseMetaData.typeSearchable).getBytes();
		row27[9] = s2b("false");
		row27[10] = s2b("false");
		row27[11] = s2b("false");
		row27[12] = s2b("VARCHAR");
		row27[13] = s2b(s_0);
		row27[14] = s2b(s_0);
		row27[15] = s2b(s_0);
		row27[16] = s2b(s_0);
		row27[17] = s2b("10");
		rows.add(row27);
		
		byte[][] row28 = new byte[18][];
		row28[0] = s2b("ENUM");
		row28[1] = Integer.toString(Types.VARCHAR).getBytes();
		// ENUM and SET are listed as VARCHAR types with precisions of 65535 and 64, quoted with
		// single quotes and without create parameters.
		row28[2] = s2b("65535");
		row28[3] = s2b("'");
		row28[4] = s2b("'");
		row28[5] = s2b("");
		row28[6] = Integer.toString(DatabaseMetaData.typeNullable).getBytes();
		row28[7] = s2b("false");
		row28[8] = Integer.toString(DatabaseMetaData.typeSearchable).getBytes();
		row28[9] = s2b("false");
		row28[10] = s2b("false");
		row28[11] = s2b("false");
		row28[12] = s2b("ENUM");
		row28[13] = s2b(s_0);
		row28[14] = s2b(s_0);
		row28[15] = s2b(s_0);
		row28[16] = s2b(s_0);
		row28[17] = s2b("10");
		rows.add(row28);
		
		byte[][] row29 = new byte[18][];
		row29[0] = s2b("SET");
		row29[1] = Integer.toString(Types.VARCHAR).getBytes();
		row29[2] = s2b("64");
		row29[3] = s2b("'");
		row29[4] = s2b("'");
		row29[5] = s2b("");
		row29[6] = Integer.toString(DatabaseMetaData.typeNullable).getBytes();
		row29[7] = s2b("false");
		row29[8] = Integer.toString(DatabaseMetaData.typeSearchable).getBytes();
		row29[9] = s2b("false");
		row29[10] = s2b("false");
		row29[11] = s2b("false");
		row29[12] = s2b("SET");
		row29[13] = s2b(s_0);
		row29[14] = s2b(s_0);
		row29[15] = s2b(s_0);
		row29[16] = s2b(s_0);
		row29[17] = s2b("10");
		rows.add(row29);

		byte[][] row30 = new byte[18][];
		row30[0] = s2b("DATE");
		row30[1] = Integer.toString(Types.DATE).getBytes();
		// The four date and time rows report a precision of "0" and quote literals with single
		// quotes.
		row30[2] = s2b(s_0);
		row30[3] = s2b("'");
		row30[4] = s2b("'");
		row30[5] = s2b("");
		row30[6] = Integer.toString(DatabaseMetaData.typeNullable).getBytes();
		row30[7] = s2b("false");
		row30[8] = Integer.toString(DatabaseMetaData.typeSearchable).getBytes();
		row30[9] = s2b("false");
		row30[10] = s2b("false");
		row30[11] = s2b("false");
		row30[12] = s2b("DATE");
		row30[13] = s2b(s_0);
		row30[14] = s2b(s_0);
		row30[15] = s2b(s_0);
		row30[16] = s2b(s_0);
		row30[17] = s2b("10");
		rows.add(row30);
		
		byte[][] row31 = new byte[18][];
		row31[0] = s2b("TIME");
		row31[1] = Integer.toString(Types.TIME).getBytes();
		row31[2] = s2b(s_0);
		row31[3] = s2b("'");
		row31[4] = s2b("'");
		row31[5] = s2b("");
		row31[6] = Integer.toString(DatabaseMetaData.typeNullable).getBytes();
		row31[7] = s2b("false");
		row31[8] = Integer.toString(DatabaseMetaData.typeSearchable).getBytes();
		row31[9] = s2b("false");
		row31[10] = s2b("false");
		row31[11] = s2b("false");
		row31[12] = s2b("TIME");
		row31[13] = s2b(s_0);
		row31[14] = s2b(s_0);
		row31[15] = s2b(s_0);
		row31[16] = s2b(s_0);
		row31[17] = s2b("10");
		rows.add(row31);
		
		byte[][] row32 = new byte[18][];
		row32[0] = s2b("DATETIME");
		// DATETIME and TIMESTAMP share Types.TIMESTAMP; only the TIMESTAMP row offers an optional
		// "[(M)]" parameter.
		row32[1] = Integer.toString(Types.TIMESTAMP).getBytes();
		row32[2] = s2b(s_0);
		row32[3] = s2b("'");
		row32[4] = s2b("'");
		row32[5] = s2b("");
		row32[6] = Integer.toString(DatabaseMetaData.typeNullable).getBytes();
		row32[7] = s2b("false");
		row32[8] = Integer.toString(DatabaseMetaData.typeSearchable).getBytes();
		row32[9] = s2b("false");
		row32[10] = s2b("false");
		row32[11] = s2b("false");
		row32[12] = s2b("DATETIME");
		row32[13] = s2b(s_0);
		row32[14] = s2b(s_0);
		row32[15] = s2b(s_0);
		row32[16] = s2b(s_0);
		row32[17] = s2b("10");
		rows.add(row32);

		byte[][] row33 = new byte[18][];
		row33[0] = s2b("TIMESTAMP");
		row33[1] = Integer.toString(Types.TIMESTAMP).getBytes();
		row33[2] = s2b(s_0);
		row33[3] = s2b("'");
		row33[4] = s2b("'");
		row33[5] = s2b("[(M)]");
		row33[6] = Integer.toString(DatabaseMetaData.typeNullable).getBytes();
		row33[7] = s2b("false");
		row33[8] = Integer.toString(DatabaseMetaData.typeSearchable).getBytes();
		row33[9] = s2b("false");
		row33[10] = s2b("false");
		row33[11] = s2b("false");
		row33[12] = s2b("TIMESTAMP");
		row33[13] = s2b(s_0);
		row33[14] = s2b(s_0);
		row33[15] = s2b(s_0);
		row33[16] = s2b(s_0);
		row33[17] = s2b("10");
		rows.add(row33);
		
		// The 34 rows reach the result set in the order they were added, from BIT through
		// TIMESTAMP.
		return utils.buildResultSet(fields,rows);
	}

	/**
	 * Reports two table types, TABLE and VIEW, whether or not any descriptor uses them.
	 */
	public ResultSet getTableTypes() throws SQLException {
		Field[] fields = {new Field("TABLE_TYPE",Types.VARCHAR,1,30)};
		ArrayList rows = new ArrayList();
		rows.add(new String[]{"TABLE"});
		rows.add(new String[]{"VIEW"});
		
		return utils.buildResultSet(fields,rows);
	}

	/**
	 * There is only one catalog.
	 * 
	 *@return ResultSet
	 *@exception SQLException
	 */
	public ResultSet getCatalogs() throws SQLException {
		// Exactly one row holding CATALOG_NAME.
		Field[] fields = {new Field("TABLE_CAT",Types.VARCHAR,1,30)};
		ArrayList rows = new ArrayList();
		rows.add(new String[]{CATALOG_NAME});
		
		return utils.buildResultSet(fields,rows);
	}

	/**
	 * One row naming the schema together with its catalog, both the same text.
	 */
	public ResultSet getSchemas() throws SQLException {
		Field[] fields = {new Field("TABLE_SCHEM",Types.VARCHAR,1,30),
				new Field("TABLE_CATALOG",Types.VARCHAR,2,30)
		};
		ArrayList rows = new ArrayList();
		rows.add(new String[]{ SCHEMA_NAME, CATALOG_NAME });	
		return utils.buildResultSet(fields,rows);
	}

	/**
	 * Lists every table descriptor, or only those whose type matches an entry of types, with the
	 * catalog constant, an empty schema and empty remarks.
	 */
	public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types) throws SQLException{
		Field[] fields = {
				new Field("TABLE_CAT",Types.VARCHAR,1),
				new Field("TABLE_SCHEM",Types.VARCHAR,2),
				new Field("TABLE_NAME",Types.VARCHAR,3),
				new Field("TABLE_TYPE",Types.VARCHAR,4),
				new Field("REMARKS",Types.VARCHAR,5)
		};
		// The catalog and pattern arguments do not narrow this list; descriptors are taken in the
		// collection's iteration order.
		Collection tables = TableDefinitions.getTableDescriptors();

		ArrayList rows = new ArrayList();
		Iterator iter = tables.iterator();
		TableDescriptor tableDef;
		while (iter.hasNext()) {
			tableDef = (TableDescriptor) iter.next();
			// With a types array, a descriptor is added once for each entry that matches it
			// exactly and case-sensitively, so ["TABLE","TABLE"] adds each table twice and an
			// empty array adds nothing.
			if (types != null) {
				for (int i=0;i<types.length; i++){
					if (tableDef.getTableType().compareTo(types[i]) == 0) {
						// The row order follows the five fields: catalog, empty schema, table
						// name, table type, empty remarks.
						rows.add(new String[]{CATALOG_NAME,
								"",
								tableDef.getTableName(),
								tableDef.getTableType(),
								""});			
					}
				}
			}
			else {
				// A null types array means no filter, so every descriptor gives exactly one row.
				rows.add(new String[]{CATALOG_NAME,
						"",
						tableDef.getTableName(),
						tableDef.getTableType(),
						""});
			}
		}

		return utils.buildResultSet(fields,rows);
	}

	/**
	 * This device can support any number of statements
	 *@return always 0
	 *@exception SQLException
	 */
	public int getMaxStatements() throws SQLException {
		return 0;
	}

	/**
	 * A single space is the JDBC answer for a driver that does not support quoting identifiers.
	 */
	public String getIdentifierQuoteString() throws SQLException {
		return " ";
	}

	/**
	 * Builds one row per field of a single table descriptor, filled through the insert row of a
	 * MemoryResultSet; most size and nullability columns are constants.
	 */
	public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException {
		Field[] fields = {
				new Field("TABLE_CAT",Types.VARCHAR,1,32),
				new Field("TABLE_SCHEM",Types.VARCHAR,2,32),
				new Field("TABLE_NAME",Types.VARCHAR,3,32),
				new Field("COLUMN_NAME",Types.VARCHAR,4,32),
				new Field("DATA_TYPE",Types.INTEGER,5,10),
				new Field("TYPE_NAME",Types.VARCHAR,6,32),
				new Field("COLUMN_SIZE",Types.INTEGER,7,10),
				new Field("BUFFER_LENGTH",Types.INTEGER,8,10),
				new Field("DECIMAL_DIGITS",Types.INTEGER,9,10),
				new Field("NUM_PREC_RADIX",Types.INTEGER,10,10),
				new Field("NULLABLE",Types.INTEGER,11,10),
				new Field("REMARKS",Types.VARCHAR,12,32),
				new Field("COLUMN_DEF",Types.VARCHAR,13,32),
				new Field("SQL_DATA_TYPE",Types.INTEGER,0,10),
				new Field("SQL_DATETIME_SUB",Types.INTEGER,0,10),
				new Field("CHAR_OCTET_LENGTH",Types.INTEGER,0,10),
				new Field("ORDINAL_POSITION",Types.INTEGER,0,10),
				new Field("IS_NULLABLE",Types.VARCHAR,0,32)
		};
		// tableNamePattern is used as an exact descriptor key, and the same text is written back
		// into TABLE_NAME for every row.
		TableDescriptor tableDef = TableDefinitions.getTableDescriptor(tableNamePattern);

		// The metadata is created from the fields alone, unlike getPrimaryKeys, which also passes
		// the table name.
		MemoryResultSet mrs = new MemoryResultSet(utils.createMetaData(fields),"no sql");

		// Counts the rows written so far and supplies ORDINAL_POSITION.
		int i = 0;
		try {
			Collection allFields = tableDef.getFields().values();
			Iterator iter = allFields.iterator();
			while (iter.hasNext()) {
				Field fd = (Field)iter.next();
				// Incremented before the row is written, so the first column gets position 1 and a
				// table with three fields gets 1, 2 and 3 in iteration order.
				i++;
				mrs.moveToInsertRow();
				mrs.updateString("TABLE_CAT",CATALOG_NAME);
				mrs.updateString("TABLE_SCHEM","");
				mrs.updateString("TABLE_NAME",tableNamePattern);
				mrs .updateString("COLUMN_NAME",fd.getName());
				// DATA_TYPE and COLUMN_SIZE come from the field's SQL type and display size, while
				// TYPE_NAME holds the field's Java type name.
				mrs .updateInt("DATA_TYPE",fd.getSqlType());
				mrs .updateString("TYPE_NAME",fd.getJavaType());
				mrs .updateInt("COLUMN_SIZE",fd.getDisplaySize());
				// BUFFER_LENGTH, DECIMAL_DIGITS, NUM_PREC_RADIX and NULLABLE are the same for
				// every column, whatever the field's actual type.
				mrs .updateInt("BUFFER_LENGTH",65535);
				mrs .updateInt("DECIMAL_DIGITS",10);
				mrs .updateInt("NUM_PREC_RADIX",10);
				mrs .updateInt("NULLABLE",1);
				mrs .updateString("REMARKS",null);
				mrs .updateString("COLUMN_DEF",null);
				mrs .updateInt("SQL_DATA_TYPE",0);
				mrs .updateInt("SQL_DATETIME_SUB",0);
				// CHAR_OCTET_LENGTH is fixed at 100 and IS_NULLABLE at "YES" for every column.
				mrs .updateInt("CHAR_OCTET_LENGTH",100);
				mrs .updateInt("ORDINAL_POSITION",i);
				mrs .updateString("IS_NULLABLE","YES");
				mrs.insertRow();
			}
		}
		catch (Exception e){
			System.out.println(e.getMessage());
		}
		// Leaves the insert row and rewinds, so the caller's first next() reads the first column
		// row.
		mrs.moveToCurrentRow();
		mrs.beforeFirst();
		
		return mrs;
	}	
}
