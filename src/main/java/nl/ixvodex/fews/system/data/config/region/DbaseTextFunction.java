/*
 * Builds text from the rows of a dBase table by filling %column% tags in an expression. A
 * reader-bound constructor resolves the tags once: columns go into varColumns and the surrounding
 * literal text is split into literalParts, one more part than there are columns. readText,
 * readInternedCharSequence and readTimeStamp then read the reader's current row. A second
 * constructor resolves tags to column indices from a map, for use with getText on a row object.
 * Instances keep mutable state: an error flag set during construction, caches of the last value
 * read, and literal parts that detectEscapedEndOfLineMark and internLiteralParts rewrite in place.
 * Results can therefore depend on earlier calls.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.Deduplicator;
import nl.ixvodex.util.IntArrayBuilder;
import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.None;
import nl.ixvodex.util.NoneConstructor;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.ReferencesOtherNones;
import nl.ixvodex.util.StringArrayUtils;
import nl.ixvodex.util.StringArrayWrapper;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.UnmodifiableList;
import nl.ixvodex.util.io.DBaseColumn;
import nl.ixvodex.util.io.DBaseColumnType;
import nl.ixvodex.util.io.DBaseFileReader;
import nl.ixvodex.util.io.DBaseUtils;
import nl.ixvodex.libx.geotools.DbaseFileReader;
import nl.ixvodex.util.text.Translator;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Immutable
public final class DbaseTextFunction implements None {
	public static final Clasz<DbaseTextFunction> clasz = Clasz.get(DbaseTextFunction.class);
	
	private static final Logger log = LogManager.getLogger();
	
	/**
	 * Has a null expression, so every read method returns null and toString gives "none".
	 */
	public static final DbaseTextFunction NONE = new DbaseTextFunction();

	@Nullable
	private final String expression;
	private final boolean simpleExpression;
	private final DBaseColumn[] varColumns;
	/**
	 * Either empty, meaning every minimum length is 0, or holding one entry per entry of
	 * varColumns.
	 */
	private final int[] varMinLengths; // sparse array
	/**
	 * Literal text before, between and after the columns. For N columns there are N+1 parts, some
	 * possibly empty.
	 */
	private final String[] literalParts;
	private final String[] validationEnumerationValues;
	private final Pattern validationRegularExpression;
	private final boolean validationNonNullResult;
	private final ConfigFile tabularConfigFile;

	/**
	 * Set when a column cannot be found or the expression cannot be parsed. After that, the read
	 * methods return null.
	 */
	private boolean error = false;

	@Nullable
	private final DBaseFileReader dBaseFileReader;
	private boolean detectEscapedEndOfLineMark = false;
	private boolean literalPartsInterned = false;

	/**
	 * Caches used by readText to skip rebuilding and revalidating when the column value repeats
	 * from the previous row.
	 */
	@Nullable
	private String lastRowValue = null;

	@Nullable
	private String lastText = null;

	/**
	 * Used only by the row constructor: one entry per tag in expression order, with -1 for ignored
	 * tags.
	 */
	private int[] rowColumnIndices = Clasz.ints.emptyArray();
	private String rowSource = "";

	@NoneConstructor(ReferencesOtherNones.NO)
	private DbaseTextFunction() {
		expression = null;
		simpleExpression = false;
		varColumns = Clasz.get(DBaseColumn.class).emptyArray();
		varMinLengths = Clasz.ints.emptyArray();
		literalParts = Clasz.strings.emptyArray();
		validationEnumerationValues = Clasz.strings.emptyArray();
		validationRegularExpression = TextUtils.MATCH_ALL;
		validationNonNullResult = false;
		tabularConfigFile = ConfigFile.NONE;
		dBaseFileReader = null;
	}

	public DbaseTextFunction(final String expression,
							 final DBaseFileReader dBaseFileReader,
							 final UnmodifiableList<String> vectorVars,
							 final ConfigFile referenceFileForLogging,
							 final Object owner) {
		// Delegates with no enumeration, no pattern and no non-null requirement, so validateText
		// accepts any text.
		this(expression, dBaseFileReader, vectorVars, Clasz.strings.emptyArray(), TextUtils.MATCH_ALL, false, referenceFileForLogging, ConfigFile.NONE, owner);
	}

	public DbaseTextFunction(final String expression,
							 final DBaseFileReader dBaseFileReader,
							 final UnmodifiableList<String> vectorVars,
							 final String[] validationEnumerationValues,
							 final Pattern validationRegularExpression,
							 final boolean validationNonNullResult,
							 final ConfigFile referenceFileForLogging,
							 final ConfigFile tabularConfigFile,
							 final Object owner) {
		this.expression = expression;
		this.dBaseFileReader = dBaseFileReader;
		this.validationEnumerationValues = ObjectUtils.unsafe(validationEnumerationValues);
		this.validationRegularExpression = validationRegularExpression;
		this.validationNonNullResult = validationNonNullResult;
		this.tabularConfigFile = tabularConfigFile;

		// optimization #1: check for simple expression
		simpleExpression = isSimpleExpression(expression, vectorVars);
		if (simpleExpression) {
			final String columnName = expression.substring(1, expression.length() - 1);
			assert !vectorVars.contains(columnName);
			final DBaseColumn column = dBaseFileReader.getColumn(columnName);
			// A missing column is logged and the arrays are left empty. Because error is set,
			// reads return null.
			if (column == null) {
				log.error("Config.Error:Can not find column '%s' in %s%n%s%nAvailable columns %s%n%s",
						columnName, owner, dBaseFileReader, TextUtils.join(DBaseUtils.getColumnNames(dBaseFileReader), ';', '\0'), referenceFileForLogging);
				error = true;
				varColumns = DBaseColumn.clasz.emptyArray();
				literalParts = Clasz.strings.emptyArray();
				varMinLengths = Clasz.ints.emptyArray();
				return;
			}
			varColumns = new DBaseColumn[]{column};
			literalParts = Clasz.strings.emptyArray();
			varMinLengths = Clasz.ints.emptyArray();
			return;
		}

		final ArrayBuilder<DBaseColumn> columnBuilder = DBaseColumn.clasz.newArrayBuilder();
		final IntArrayBuilder minLengthBuilder = Clasz.ints.newArrayBuilder();
		// translate records each resolved column and its minimum length and replaces the tag with
		// "\0". Vector variables and unknown columns keep their %name% form inside the literal
		// text.
		final Translator translator = tag -> translate(dBaseFileReader, vectorVars, referenceFileForLogging, owner, tag, columnBuilder, minLengthBuilder);
		String literalText;
		try {
			// For example, "ID_%LOC%_%NR#3%" gives literal text "ID_\0_\0", columns [LOC, NR] and
			// minimum lengths [0, 3].
			literalText = TextUtils.replaceTags(expression, '%', '%', translator);
		} catch (final Exception ex) {
			literalText = "";
			log.error("Config.Error: Can not parse function %s in %s%n%s", expression, owner, referenceFileForLogging);
			error = true;
		}
		varColumns = columnBuilder.build();
		final int[] minLengths = minLengthBuilder.build();
		// Min lengths that are all zero collapse to an empty array, which readText treats as 0 for
		// every column.
		varMinLengths = IntArrayUtils.sum(minLengths) == 0 ? Clasz.ints.emptyArray() : minLengths;
		// Splitting on the "\0" placeholders gives the literal parts, so "ID_\0_\0" becomes
		// ["ID_", "_", ""], as the assertion below expects.
		literalParts = TextUtils.split(literalText, '\0');
		for (int i = 0; i < literalParts.length; i++)
			literalParts[i] = TextUtils.intern(literalParts[i]);
		assert literalParts.length == varColumns.length + 1;
	}

	/**
	 * Row form used by the shape and dbf file parsers: columns are looked up by index in the given
	 * map and each row is read with getText(DbaseFileReader.Row). Ignored tags stay as %name%.
	 */
	public DbaseTextFunction(final String expression, final Map<String, Integer> dbaseColumnIndexMap, final List<String> ignoredTags,
							 final ConfigFile dbaseFile, final ConfigFile configFile, final String entityFormat, final Object... entityArgs) {
		this.expression = expression;
		simpleExpression = false;
		varColumns = DBaseColumn.clasz.emptyArray();
		varMinLengths = Clasz.ints.emptyArray();
		literalParts = Clasz.strings.emptyArray();
		validationEnumerationValues = Clasz.strings.emptyArray();
		validationRegularExpression = TextUtils.MATCH_ALL;
		validationNonNullResult = false;
		tabularConfigFile = ConfigFile.NONE;
		dBaseFileReader = null;
		// Names the entity, the dbf file and the config file in error messages.
		rowSource = String.format(entityFormat, entityArgs) + '\n' + dbaseFile + '\n' + configFile;
		if (expression == null) return;
		final IntArrayBuilder indices = Clasz.ints.newArrayBuilder();
		// This translator only records indices; the text it returns is ignored. An unknown name
		// adds no index but sets error, and that makes getText return null, so the shifted
		// positions are never used.
		final Translator translator = name -> {
			// ignored tags get -1 so the positions stay in step with the tag order
			if (ignoredTags != null && ignoredTags.contains(name)) {
				indices.add(-1);
				return name;
			}
			final Integer columnIndex = dbaseColumnIndexMap.get(name);
			if (columnIndex == null) {
				log.error("Config.Error:Can not find dbase column '%s' in %s", name, rowSource);
				error = true;
				return name;
			}
			indices.add(columnIndex);
			return name;
		};
		try {
			TextUtils.replaceTags(expression, '%', '%', translator);
		} catch (final Exception e) {
			log.error("Config.Error: Can not parse function %s in %s", expression, rowSource);
			error = true;
		}
		rowColumnIndices = indices.build();
	}

	@Nullable
	public String getText(final DbaseFileReader.Row row) {
		if (expression == null) return null;
		if (error) return null;
		// A one-element array serves as a mutable counter the lambda can advance, stepping through
		// rowColumnIndices in tag order.
		final int[] index = {0};
		// replaceTags visits the tags in the same order as in the constructor
		final Translator translator = name -> {
			final int columnIndex = rowColumnIndices[index[0]++];
			// Ignored tags are written back unchanged, and null column values become empty text.
			if (columnIndex == -1) return '%' + name + '%';
			final Object value = row.read(columnIndex);
			return value == null ? "" : value.toString();
		};
		try {
			// The filled text passes through trimToNull and intern. A parse failure here is
			// rethrown unchecked.
			return TextUtils.intern(TextUtils.trimToNull(TextUtils.replaceTags(expression, '%', '%', translator)));
		} catch (final java.text.ParseException e) {
			throw new RuntimeException(e);
		}
	}

	private String translate(final DBaseFileReader dBaseFileReader,
							 final UnmodifiableList<String> vectorVars,
							 final ConfigFile referenceFileForLogging,
							 final Object owner,
							 final String columnName,
							 final ArrayBuilder<DBaseColumn> columnBuilder,
							 final IntArrayBuilder minLengthBuilder) {
		// A "#n" suffix sets a zero-padded minimum length: "NR#3" gives column NR with length 3. A
		// trailing '#' ("NR#") or a suffix that is not a number ("A#B") leaves the whole tag as
		// the column name with length 0.
		int index = columnName.indexOf('#');
		if (index == columnName.length() - 1) // ['my_column#']
			index = -1;
		int minLength = index == -1 ? 0 : TextUtils.tryParseInt(columnName.substring(index + 1), -1);
		if (minLength == -1) {
			index = -1;
			minLength = 0;
		}
		final String name = index == -1 ? columnName : columnName.substring(0, index);
		if (vectorVars.contains(name))
			return '%' + name + '%';
		DBaseColumn column = dBaseFileReader.getColumn(name);
		// If the part before '#' is not a column, the full tag is tried as a column name. The
		// parsed minimum length is still applied if that lookup succeeds.
		if (column == null && index != -1)
			column = dBaseFileReader.getColumn(columnName);
		if (column == null) {
			log.error("Config.Error:Can not find dbase column '%s' in %s%n%s%n%s", name, owner, dBaseFileReader, referenceFileForLogging);
			error = true;
			return '%' + name + '%';
		}
		columnBuilder.add(column);
		minLengthBuilder.add(minLength);
		// The "\0" marks the column's position for the later split into literal parts.
		return "\0";
	}

	static boolean isSimpleExpression(final String expression, final UnmodifiableList<String> vectorVars) {
		// Matches the constructor's simple path: one whole tag, no '#', and not a vector variable.
		if (!TextUtils.isTagOnly(expression, '%', '%'))
			return false;
		if (expression.indexOf('#') != -1)
			return false;
		return !vectorVars.contains(expression.substring(1, expression.length() - 1));
	}

	@Nullable
	public String readText() throws IOException {
		if (expression == null)
			return null; // none
		if (error)
			return null;
		// With no columns resolved, the expression is returned as is, with no validation. Any
		// vector-variable tags stay as %name%.
		if (varColumns.length == 0)
			return expression;
		assert dBaseFileReader != null;
		if (simpleExpression) {
			final String columnText = dBaseFileReader.getString(varColumns[0]);
			// When the column text matches the last one read, it is returned without validating
			// again, so each distinct value is checked and logged only when it changes.
			if (ObjectUtils.same(columnText, lastText))
				return columnText;
			lastText = columnText;
			return validateText(columnText);
		}
		// shortcut for one column between two literal parts
		if (literalParts.length == 2 && varColumns.length == 1 && varMinLengths.length == 0) {
			final String value = dBaseFileReader.getString(varColumns[0]);
			if (value == null)
				return null;
			if (ObjectUtils.same(value, lastRowValue))
				return lastText;
			final String text = TextUtils.trimToNull(literalParts[0] + value + literalParts[1]);
			lastRowValue = value;
			lastText = text;
			return validateText(text);
		}
		// Columns with a null value are left out, but their literal parts stay. For example,
		// "%A%-%B#3%" with A="x" and B="7" gives "x-007".
		final StringBuilder sb = new StringBuilder(expression.length());
		boolean columnTextFound = false;
		for (int i = 0; i < varColumns.length; i++) {
			sb.append(literalParts[i]);
			final DBaseColumn dBaseColumn = varColumns[i];
			String columnValue = dBaseFileReader.getString(dBaseColumn);
			if (columnValue != null) {
				columnTextFound = true;
				// use sparse array
				final int minLength = varMinLengths.length == 0 ? 0 : varMinLengths[i];
				if (minLength > 0)
					columnValue = TextUtils.padLeft(columnValue, minLength, '0');
				sb.append(columnValue);
			}
		}
		// If every column is null, the result is null even when literal text exists.
		if (!columnTextFound) {
			return null;
		}
		sb.append(literalParts[literalParts.length - 1]);
		if (sb.isEmpty())
			return null;
		return validateText(TextUtils.trimToNull(sb.toString()));
	}

	@Nullable
	private String validateText(@Nullable final String text) {
		assert dBaseFileReader != null;

		// A missing value that is required is logged against the current row and marked on the
		// tabular config file, if there is one, and null is returned.
		if (text == null && validationNonNullResult) {
			log.error("Config.Error: Non empty value for %s is required for line %d%n%s", expression, dBaseFileReader.getCurrentRow() + 2, dBaseFileReader.getVirtualFileName());
			if (!this.tabularConfigFile.isNone() )
				this.tabularConfigFile.markTabularValidationError();
			return null;
		}

		if ( text == null )
			return null;

		// Enumeration and pattern failures are logged and marked, but the text is still returned.
		if ( validationEnumerationValues.length > 0 && ! StringArrayUtils.contains(validationEnumerationValues, text)) {
			log.error("Config.Error: Invalid value %s for %s result should be one of %s for line %d%n%s", text, expression,
					TextUtils.join(validationEnumerationValues), dBaseFileReader.getCurrentRow() + 2, dBaseFileReader.getVirtualFileName());
			if ( !this.tabularConfigFile.isNone() )
				this.tabularConfigFile.markTabularValidationError();
			return text;
		}

		// The pattern is compared by reference with MATCH_ALL, so the default pattern skips
		// matching entirely.
		if ( validationRegularExpression != TextUtils.MATCH_ALL && !validationRegularExpression.matcher(text).matches() ) {
			log.error("Config.Error: Invalid value %s for %s result should match %s for line %d%n%s", text, expression, validationRegularExpression.pattern(),
					dBaseFileReader.getCurrentRow() + 2, dBaseFileReader.getVirtualFileName());
			if ( !this.tabularConfigFile.isNone() ) {
				this.tabularConfigFile.markTabularValidationError();
			}
			return text;
		}

		return text;
	}

	@Nullable
	CharSequence readInternedCharSequence(final Deduplicator intern) throws IOException {
		if (expression == null)
			return null; // none
		if (error)
			return null;
		internLiteralParts();
		// With no columns, the whole expression is returned with literal "\n" escapes turned into
		// newlines.
		if (varColumns.length == 0)
			return TextUtils.intern(TextUtils.replaceAll(expression, "\\n", "\n"));
		assert dBaseFileReader != null;
		// In the simple case the raw column string is returned with no interning, validation or
		// newline handling.
		if (simpleExpression)
			return dBaseFileReader.getString(varColumns[0]);
		// Sized for the most parts possible. Empty literals and empty or null column values are
		// skipped, and the array is trimmed to the count actually filled.
		final String[] result = Clasz.strings.newArray(varColumns.length + literalParts.length);
		int index = 0;
		for (int i = 0; i < varColumns.length; i++) {
			final String part = literalParts[i];
			if (!part.isEmpty())
				result[index++] = part;
			final DBaseColumn dBaseColumn = varColumns[i];
			String string = dBaseFileReader.getString(dBaseColumn);
			if (string != null && !string.isEmpty()) {
				if (detectEscapedEndOfLineMark)
					string = TextUtils.replaceAll(string, "\\n", "\n");
				result[index++] = intern.intern(string);
			}
		}
		final String lastPart = literalParts[literalParts.length - 1];
		if (!lastPart.isEmpty())
			result[index++] = lastPart;
		// Returns null when nothing at all was collected.
		if (index == 0)
			return null;
		return new StringArrayWrapper(Clasz.strings.resizeArray(result, index));
	}

	boolean isTimeStampExpression() {
		// Only a simple expression that resolved without error can be a time stamp, and then only
		// when its single column is a date or time-stamp column.
		if (!simpleExpression) return false;
		if (error) return false;
		assert varColumns.length == 1;
		final DBaseColumnType columnType = varColumns[0].getColumnType();
		return columnType == DBaseColumnType.TIME_STAMP || columnType == DBaseColumnType.DATE;
	}

	long readTimeStamp(final long fallbackTimeStamp) throws IOException {
		// Callers must first check isTimeStampExpression. The fallback value is passed to the
		// reader's getTimeStamp unchanged.
		assert isTimeStampExpression();
		assert dBaseFileReader != null;
		return dBaseFileReader.getTimeStamp(varColumns[0], fallbackTimeStamp);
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

	@Nullable
	public String getExpression() {
		return expression;
	}

	public boolean isSimpleExpression() {
		return simpleExpression;
	}

	int getDbaseColumnCount() {
		return varColumns.length;
	}

	DBaseColumn getDbaseColumn(final int index) {
		return varColumns[index];
	}

	public UnmodifiableList<DBaseColumn> getDbaseColumns() {
		return DBaseColumn.clasz.listUnsafe(varColumns);
	}

	/**
	 * A one-way switch. It converts "\n" escapes in the literal parts now, which readText also
	 * uses, and makes readInternedCharSequence convert them in column values too.
	 */
	void detectEscapedEndOfLineMark() {
		detectEscapedEndOfLineMark = true;
		// convert escaped newlines
		for (int i = 0; i < literalParts.length; i++)
			literalParts[i] = TextUtils.replaceAll(literalParts[i], "\\n", "\n");
	}

	private void internLiteralParts() {
		// The flag ensures the literal parts are interned only on the first call.
		if (literalPartsInterned)
			return;
		literalPartsInterned = true;
		for (int i = 0; i < literalParts.length; i++)
			literalParts[i] = TextUtils.intern(literalParts[i]);
	}

	public boolean isNone() {
		return this == NONE;
	}
}
