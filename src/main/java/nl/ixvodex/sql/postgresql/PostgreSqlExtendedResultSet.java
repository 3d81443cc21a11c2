/*
 * Adds PostgreSQL-specific behaviour to the generic result set wrapper by reading private fields
 * of the driver's PgResultSet through reflection. The constructor captures the driver's column
 * descriptors, so getDouble can parse text-format columns straight from their raw bytes and leave
 * binary columns to the driver; the float getters narrow that result. close clears the driver's
 * row cache before the base close.
 */
package nl.ixvodex.sql.postgresql;

import java.lang.reflect.Field;
import java.sql.ResultSet;
import java.sql.SQLException;

import nl.ixvodex.util.sql.ClosedResultSet;
import nl.ixvodex.sql.DefaultExtendedResultSet;
import nl.ixvodex.util.TextUtils;

import org.postgresql.jdbc.PgResultSet;

public class PostgreSqlExtendedResultSet extends DefaultExtendedResultSet
{
	/**
	 * Resolved once for the class; a missing field fails class initialisation with a
	 * RuntimeException.
	 */
	private static final Field FIELDS_FIELD;
	private static final Field ROWS_FIELD;
	static
	{
		try
		{
			FIELDS_FIELD = PgResultSet.class.getDeclaredField( "fields" );
			ROWS_FIELD = PgResultSet.class.getDeclaredField( "rows" );
		}
		catch ( final NoSuchFieldException e ) { throw new RuntimeException( e ); }
		FIELDS_FIELD.setAccessible( true );
		ROWS_FIELD.setAccessible( true );
	}

	/**
	 * Column descriptors of the native result set, or null when the reflective read fails, for
	 * example when it is not a PgResultSet; null sends every getDouble through the driver's own
	 * conversion.
	 */
	private org.postgresql.core.Field[] fields;

	PostgreSqlExtendedResultSet( final PostgreSqlExtendedStatement statement, final ResultSet nativeResultSet,
									final Recycled recycled )
	{
		super( statement, nativeResultSet, recycled );
		try { this.fields = (org.postgresql.core.Field[]) FIELDS_FIELD.get( nativeResultSet ); }
		catch ( final Exception e ) { this.fields = null; }
	}

	@Override
	public float getFloat( final int columnIndex ) throws SQLException
	{
		// Delegates to getDouble, so SQL NULL gives NaN and narrows to Float.NaN.
		return (float) getDouble( columnIndex );
	}

	@Override
	public float getFloat( final int columnIndex, final float defaultValue ) throws SQLException
	{
		return (float) getDouble( columnIndex, defaultValue );
	}

	@Override
	public double getDouble( final int columnIndex ) throws SQLException
	{
		return getDouble( columnIndex, Double.NaN );
	}

	@Override
	public double getDouble( final int columnIndex, final double defaultValue ) throws SQLException
	{
		markColumnUsed( columnIndex );
		wasNullValid = true;

		// columnIndex is 1-based; an index beyond the known descriptors also falls back to the
		// driver.
		final boolean isPgResultSet = fields != null && columnIndex <= fields.length;
		// format 1 is the binary format, anything else is parsed from the text bytes
		final boolean textFormat = isPgResultSet && fields[columnIndex - 1].getFormat() != 1;
		if ( !textFormat )
		{
			final double value = nativeResultSet.getDouble( columnIndex );
			logBytes( 8L );
			// Checked after reading because the driver returns 0 for SQL NULL.
			if ( nativeResultSet.wasNull() ) return defaultValue;
			return value;
		}
		final byte[] bytes = getBytes( columnIndex );
		if ( bytes == null ) return defaultValue;

		try
		{
			logBytes( bytes.length );
			// Text bytes are parsed with '.' as the decimal separator, so "3.5" gives 3.5; text
			// that cannot be parsed becomes an SQLException.
			return TextUtils.parseDouble( bytes, 0, bytes.length, '.' );
		}
		catch ( final NumberFormatException e ) { throw new SQLException( "Can not parse " + new String( bytes ) ); }
	}

	// Postgresql doesn't discard the rows vector when the result set is closed, so the garbage collector cannot clean it up and
	// this may therefore create an OutOfMemory. This method forces the rows vector to null.
	@Override
	public void close()
	{
		try
		{
			final ResultSet resultSet = this.nativeResultSet;
			// A ClosedResultSet placeholder is not a driver result set and has no rows field, so
			// it is skipped.
			if ( resultSet != ClosedResultSet.INSTANCE ) ROWS_FIELD.set( resultSet, null );
		}
		catch ( final IllegalAccessException e ) { throw new RuntimeException( e ); }
		super.close();
	}
}
