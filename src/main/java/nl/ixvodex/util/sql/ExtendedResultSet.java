/*
 * ResultSet extension that adds timestamps as epoch milliseconds, typed getters with a
 * defaultValue argument, and blob and clob access through byte arrays, strings and long handles.
 * Nearly every method comes as a pair, one taking a column index and one a column label, so both
 * forms must change together.
 */
package nl.ixvodex.util.sql;

import java.sql.ResultSet;
import java.sql.SQLException;

public interface ExtendedResultSet extends ResultSet {

	/**
	 * The long is milliseconds, matching getTimeStampAsMillis.
	 */
	void updateTimestamp( int columnIndex, long millis ) throws SQLException;

	void updateTimestamp( String columnLabel, long millis ) throws SQLException;

	long getTimeStampAsMillis( int columnIndex ) throws SQLException;

	long getTimeStampAsMillis( final int columnIndex, final long defaultValue ) throws SQLException;

	long getTimeStampAsMillis( String columnLabel ) throws SQLException;

	long getTimeStampAsMillis( String columnLabel, final long defaultValue ) throws SQLException;

	/**
	 * The defaultValue overloads add a fallback argument to the standard typed getters, with the
	 * same index and label pairing.
	 */
	byte getByte( String columnLabel, byte defaultValue ) throws SQLException;

	byte getByte( int columnIndex, byte defaultValue ) throws SQLException;

	short getShort( String columnLabel, short defaultValue ) throws SQLException;

	short getShort( int columnIndex, short defaultValue ) throws SQLException;

	int getInt( String columnLabel, int defaultValue ) throws SQLException;

	int getInt( int columnIndex, int defaultValue ) throws SQLException;

	long getLong( String columnLabel, long defaultValue ) throws SQLException;

	long getLong( int columnIndex, long defaultValue ) throws SQLException;

	float getFloat( String columnLabel, float defaultValue ) throws SQLException;

	float getFloat( int columnIndex, float defaultValue ) throws SQLException;

	double getDouble( String columnLabel, double defaultValue ) throws SQLException;

	double getDouble( int columnIndex, double defaultValue ) throws SQLException;

	byte[] getBlobAsBytes( final int columnIndex ) throws SQLException;

	byte[] getBlobAsBytes( String columnLabel ) throws SQLException;

	/**
	 * The handle methods below return long values, the type ExtendedConnection's getBlobSize(long)
	 * and getBlobInputStream(long) accept.
	 */
	boolean isBlobHandleSupported() throws SQLException;

	long getBlobHandle( int columnIndex ) throws SQLException;
	
	long getBlobHandle( final String columnLabel ) throws SQLException;

	long getBlobSize( final int columnIndex ) throws SQLException;
	
	long getBlobSize( final String columnLabel ) throws SQLException;
	
	void updateBlobWithBytes( final String columnLabel, final byte[] bytes ) throws SQLException;

	void updateBlobWithBytes( final int columnIndex, final byte[] bytes ) throws SQLException;

	String getClobAsString( String columnLabel ) throws SQLException;

	String getClobAsString( int columnIndex ) throws SQLException;

	void updateClobWithString( final String columnLabel, final String string ) throws SQLException;

	void updateClobWithString( final int columnIndex, final String string ) throws SQLException;

	/**
	 * Takes any Throwable, checked or not, and declares no exception itself.
	 */
	void error( Throwable exception );

	/**
	 * Narrows the standard return type to ExtendedStatement.
	 */
	ExtendedStatement getStatement() throws SQLException;

}
