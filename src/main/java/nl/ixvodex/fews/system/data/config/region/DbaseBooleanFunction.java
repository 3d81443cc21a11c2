/*
 * Evaluates a boolean from a configured expression against the current record of a dBase file
 * reader. The constructor classifies the expression once. The literals "true" and "false" become
 * constants, a single %column% tag is resolved to a column, and anything else is logged and marked
 * as an error. readBoolean then returns the constant or reads the column from the reader's current
 * record. NONE and error cases give null.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.io.IOException;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.None;
import nl.ixvodex.util.NoneConstructor;
import nl.ixvodex.util.ReferencesOtherNones;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.io.DBaseColumn;
import nl.ixvodex.util.io.DBaseColumnType;
import nl.ixvodex.util.io.DBaseFileReader;
import nl.ixvodex.util.io.DBaseUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Immutable
public final class DbaseBooleanFunction implements None {
	public static final Clasz<DbaseBooleanFunction> clasz = Clasz.get(DbaseBooleanFunction.class);
	private static final Logger log = LogManager.getLogger();
	public static final DbaseBooleanFunction NONE = new DbaseBooleanFunction();

	@Nullable
	private final String expression;
	@Nullable
	private final DBaseFileReader dBaseFileReader;
	@Nullable
	private final DBaseColumn column;
	@Nullable
	private final Boolean constantValue;
	/**
	 * Set when the expression is neither a literal nor a tag, or when its column cannot be found;
	 * readBoolean then always returns null.
	 */
	private final boolean error;

	@NoneConstructor(ReferencesOtherNones.NO)
	private DbaseBooleanFunction() {
		expression = null;
		dBaseFileReader = null;
		column = null;
		constantValue = null;
		error = false;
	}

	DbaseBooleanFunction(final String expression, final DBaseFileReader dBaseFileReader, final ConfigFile configFile, final Object source) {
		this.expression = expression;
		this.dBaseFileReader = dBaseFileReader;
		if (TextUtils.equals(expression, "true")) {
			constantValue = Boolean.TRUE;
			column = null;
			error = false;
		} else if (TextUtils.equals(expression, "false")) {
			constantValue = Boolean.FALSE;
			column = null;
			error = false;
		} else {
			constantValue = null;
			if (!TextUtils.isTagOnly(expression, '%', '%')) {
				log.error("Config.Error:Invalid expression '%s' in %s%n%s%n%s", expression, source, dBaseFileReader, configFile);
				error = true;
				column = null;
				return;
			}

			// Strips the enclosing percent signs, so "%ACTIVE%" looks up the column ACTIVE.
			final String columnName = expression.substring(1, expression.length() - 1);
			column = dBaseFileReader.getColumn(columnName);
			error = column == null;
			if (error)
				log.error("Config.Error: Can not find column '%s' in %s%n%s%nAvailable columns %s%n%s", columnName, source, dBaseFileReader, TextUtils.join(DBaseUtils.getColumnNames(dBaseFileReader), ';', '\0'), configFile);
		}
	}

	@Nullable
	Boolean readBoolean() throws IOException {
		// NONE has no expression and yields null.
		if (expression == null)
			return null;

		if (error)
			return null;

		if (constantValue != null)
			return constantValue;

		assert column != null;
		assert dBaseFileReader != null;
		// Numeric columns are mapped by value: NaN gives null, 0 gives false, and any other
		// number, such as 2.0 or -1, gives true. Other column types are left to the reader's own
		// boolean reading.
		if (column.getColumnType() != DBaseColumnType.NUMERIC)
			return dBaseFileReader.getBoolean(column);
		else {
			final double value = dBaseFileReader.getDouble(column);
			if (Double.isNaN(value))
				return null;
			else
				return value != 0;
		}
	}

	public boolean isError() {
		return error;
	}

	@Override
	public String toString() {
		if (this == NONE)
			return "none";
		assert expression != null;
		return expression;
	}

	public boolean isNone() {
		return this == NONE;
	}

	@Nullable
	public DBaseColumn getDBaseColumn() {
		return column;
	}
}
