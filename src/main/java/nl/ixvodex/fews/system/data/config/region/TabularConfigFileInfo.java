/*
 * Describes one tabular config file: its column layout, which locations, parameters, qualifiers or
 * module instances it covers, and per-row edit marks. The constructor decodes a flag word into the
 * kind booleans. It also picks each predefined column (id, name, parent, expression, last edit)
 * out of the column set once, so the getters are plain field reads. Membership checks combine a
 * kind flag, the main index range and an optional index set. The edit marks are the only mutable
 * state: the mark methods change them as the table is edited, and saveEditMarks and readEditMarks
 * write and restore them in the same stream format.
 */
package nl.ixvodex.fews.system.data.config.region;

import javax.annotation.Nullable;

import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.util.BinaryUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.IntRange;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.None;
import nl.ixvodex.util.NoneConstructor;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.ReferencesOtherNones;
import nl.ixvodex.util.UnmodifiableSet;
import nl.ixvodex.util.io.FastBufferedInputStream;
import nl.ixvodex.util.io.FastBufferedOutputStream;

public final class TabularConfigFileInfo implements None, MemorySizeProvider
{
	public static final Clasz<TabularConfigFileInfo> clasz = Clasz.get(TabularConfigFileInfo.class);
	/**
	 * Shared empty instance; isNone compares by identity, so only this exact object counts as
	 * none.
	 */
	public static final TabularConfigFileInfo NONE = new TabularConfigFileInfo();

	/**
	 * Bit flags combined into the constructor's flags argument; for example LOCATIONS |
	 * REQUIRE_ALL_ALLOWED_IDS is 4 | 1 = 5, which sets containsLocations and requireAllAllowedIds
	 * and leaves the rest false.
	 */
	static final int REQUIRE_ALL_ALLOWED_IDS = 1;
	static final int IGNORE_NOT_ALLOWED_IDS = 1 << 1;
	public static final int LOCATIONS = 1 << 2;
	public static final int PARAMETERS = 1 << 3;
	public static final int QUALIFIERS = 1 << 4;
	static final int MODULE_INSTANCES = 1 << 5;

	private final ConfigFile regionConfigFile;
	private final UnmodifiableSet<TabularConfigFileColumnInfo> set;
	private final IntRange mainIndexRange;
	/**
	 * When null, membership is decided by mainIndexRange alone; when set, an index must be in both
	 * the range and this set.
	 */
	private final @Nullable IntSet indices;
	private final ConfigFile tabularConfigFile;
	/**
	 * Indexed by row; the getters return null for a row past the end instead of throwing.
	 */
	private final String[] expressionIds;
	private final String[] expressionParentLocationIds;

	private final @Nullable UnmodifiableSet<String> allowedIds; // Restrict to allowed ids only if this set is not null
	private final CharSequence[] allowedNames; // Restricted location names

	private final boolean requireAllAllowedIds; // Are all ids required to be present?
	private final boolean ignoreNotAllowedIds; // Ignore ids that are not allowed?

	// Location/ Parameter/ Qualifier?
	private final boolean containsParameters;
	private final boolean containsLocations;
	private final boolean containsQualifiers;
	private final boolean containsModuleInstances;

	/**
	 * Each column field holds the first column in the set with the matching predefined
	 * AttributeDef, or TabularConfigFileColumnInfo.NONE when there is none, so callers test
	 * isNone() rather than null.
	 */
	private final TabularConfigFileColumnInfo idColumnInfo;
	private final TabularConfigFileColumnInfo parentLocationIdColumnInfo;
	private final TabularConfigFileColumnInfo referencedIdColumnInfo;

	private final TabularConfigFileColumnInfo expressionIdColumnInfo;
	private final TabularConfigFileColumnInfo expressionNameColumnInfo;
	private final TabularConfigFileColumnInfo expressionGeneratedParentLocationIdColumnInfo;

	private final TabularConfigFileColumnInfo nameColumnInfo;
	private final TabularConfigFileColumnInfo referencedNameColumnInfo;
	private final TabularConfigFileColumnInfo parentLocationNameColumnInfo;

	private final TabularConfigFileColumnInfo lastEditUserColumnInfo;
	private final TabularConfigFileColumnInfo lastEditTimeColumnInfo;

	/**
	 * One entry per row, each a bitset over column indices; a null entry means the row has no edit
	 * marks. This field is not final because the mark methods replace or grow the array.
	 */
	private long[][] editedRowsColumnBits = Clasz.longArrays.emptyArray(); // marks which rows and columns have been edited (indexes are rows, values are bitsets for columns)

	/**
	 * Every column field is NONE, the kind flags are all false and no ids are restricted, so the
	 * contains checks return false.
	 */
	@NoneConstructor(ReferencesOtherNones.YES)
	private TabularConfigFileInfo()  // Strictly for NONE
	{
		regionConfigFile = ConfigFile.NONE;
		tabularConfigFile = ConfigFile.NONE;
		set = new UnmodifiableSet<>(TabularConfigFileColumnInfo.clasz.emptyArray());
		mainIndexRange = IntRange.ANY;
		indices = null;

		expressionIds = Clasz.strings.emptyArray();
		expressionParentLocationIds = Clasz.strings.emptyArray();

		// All allowed
		allowedIds = null;
		allowedNames = null;

		idColumnInfo = TabularConfigFileColumnInfo.NONE;
		parentLocationIdColumnInfo = TabularConfigFileColumnInfo.NONE;
		requireAllAllowedIds = false;
		ignoreNotAllowedIds = false;
		containsParameters = false;
		containsLocations = false;
		containsQualifiers = false;
		containsModuleInstances = false;

		referencedIdColumnInfo = TabularConfigFileColumnInfo.NONE;
		expressionIdColumnInfo = TabularConfigFileColumnInfo.NONE;
		expressionNameColumnInfo = TabularConfigFileColumnInfo.NONE;
		expressionGeneratedParentLocationIdColumnInfo = TabularConfigFileColumnInfo.NONE;
		parentLocationNameColumnInfo = TabularConfigFileColumnInfo.NONE;
		nameColumnInfo = TabularConfigFileColumnInfo.NONE;
		referencedNameColumnInfo = TabularConfigFileColumnInfo.NONE;

		lastEditUserColumnInfo = TabularConfigFileColumnInfo.NONE;
		lastEditTimeColumnInfo = TabularConfigFileColumnInfo.NONE;
	}

	TabularConfigFileInfo(
		final ConfigFile regionConfigFile,
		final ConfigFile tabularConfigFile, final UnmodifiableSet<TabularConfigFileColumnInfo> set,
		final IntRange mainIndexRange, final @Nullable IntSet indices,
		final String[] expressionIdArray, final String[] expressionParentLocationIdArray,
		final @Nullable UnmodifiableSet<String> allowedIds, final @Nullable CharSequence[] allowedNames, final int flags)
	{
		this.regionConfigFile = regionConfigFile;
		this.tabularConfigFile = tabularConfigFile;
		this.set = set;
		this.mainIndexRange = mainIndexRange;
		this.indices = indices;

		this.expressionIds = ObjectUtils.unsafe(expressionIdArray);
		this.expressionParentLocationIds = ObjectUtils.unsafe(expressionParentLocationIdArray);

		this.allowedIds = ObjectUtils.unsafeNullable(allowedIds); // Restrict to allowed ids only if allowedIds is not null
		this.allowedNames = ObjectUtils.unsafeNullable(allowedNames); // Restricted location names

		// getFirst keeps the first match in the set's order, so if two columns carry the ID
		// attribute, only the first one is used here.
		this.idColumnInfo = set.getFirst((TabularConfigFileColumnInfo column) -> column.getAttributeDef() == AttributeDef.Predefined.ID,
			TabularConfigFileColumnInfo.NONE);
		this.parentLocationIdColumnInfo = set.getFirst((TabularConfigFileColumnInfo column) -> column.getAttributeDef() == AttributeDef.Predefined.PARENT_ID,
			TabularConfigFileColumnInfo.NONE);

		// Each boolean is true when its bit is present in flags; bits not defined above are
		// ignored.
		this.requireAllAllowedIds = (flags & REQUIRE_ALL_ALLOWED_IDS) != 0;
		this.ignoreNotAllowedIds = (flags & IGNORE_NOT_ALLOWED_IDS) != 0;
		this.containsLocations = (flags & LOCATIONS) != 0;
		this.containsParameters = (flags & PARAMETERS) != 0;
		this.containsQualifiers = (flags & QUALIFIERS) != 0;
		this.containsModuleInstances = (flags & MODULE_INSTANCES) != 0;

		this.referencedIdColumnInfo = set.getFirst((TabularConfigFileColumnInfo column) -> column.getAttributeDef() == AttributeDef.Predefined.REFERENCED_ID,
			TabularConfigFileColumnInfo.NONE);
		this.expressionIdColumnInfo = set.getFirst((TabularConfigFileColumnInfo column) -> column.getAttributeDef() == AttributeDef.Predefined.EXPRESSION_ID,
			TabularConfigFileColumnInfo.NONE);
		this.expressionNameColumnInfo = set.getFirst((TabularConfigFileColumnInfo column) -> column.getAttributeDef() == AttributeDef.Predefined.EXPRESSION_NAME,
			TabularConfigFileColumnInfo.NONE);
		this.expressionGeneratedParentLocationIdColumnInfo = set.getFirst((TabularConfigFileColumnInfo column) -> column.getAttributeDef() == AttributeDef.Predefined.EXPRESSION_PARENT_ID,
			TabularConfigFileColumnInfo.NONE);
		this.parentLocationNameColumnInfo = set.getFirst((TabularConfigFileColumnInfo column) -> column.getAttributeDef() == AttributeDef.Predefined.PARENT_NAME,
			TabularConfigFileColumnInfo.NONE);

		this.nameColumnInfo = set.getFirst((TabularConfigFileColumnInfo column) -> column.getAttributeDef() == AttributeDef.Predefined.NAME,
			TabularConfigFileColumnInfo.NONE);
		this.referencedNameColumnInfo = set.getFirst((TabularConfigFileColumnInfo column) -> column.getAttributeDef() == AttributeDef.Predefined.REFERENCED_NAME,
			TabularConfigFileColumnInfo.NONE);

		this.lastEditUserColumnInfo = set.getFirst((TabularConfigFileColumnInfo column) -> column.getAttributeDef() == AttributeDef.Predefined.LAST_EDIT_USER,
			TabularConfigFileColumnInfo.NONE);
		this.lastEditTimeColumnInfo = set.getFirst((TabularConfigFileColumnInfo column) -> column.getAttributeDef() == AttributeDef.Predefined.LAST_EDIT_TIME,
			TabularConfigFileColumnInfo.NONE);
	}

	/**
	 * Compares references, not equals, so an equal but separate ConfigFile object gives false.
	 */
	boolean configFileSame(final ConfigFile other) // same config file instance?
	{
		return tabularConfigFile == other;
	}

	/**
	 * Unlike contains, this ignores the indices set, so an item inside the main range counts even
	 * if indices leaves it out.
	 */
	boolean mainFileContains(final Location location) // Contains location, only checks the main index range
	{
		return containsLocations && mainIndexRange.contains(location.getIndex());
	}

	boolean mainFileContains(final Parameter parameter) // Contains parameter, only checks the main index range
	{
		return containsParameters && mainIndexRange.contains(parameter.getIndex());
	}

	boolean mainFileContains(final Qualifier qualifier) // Contains qualifier, only checks the main index range
	{
		return containsQualifiers && mainIndexRange.contains(qualifier.getIndex());
	}

	boolean mainFileContains(final ModuleInstanceDescriptor moduleInstanceDescriptor) // Contains module instance, only checks the main index range
	{
		return containsModuleInstances && mainIndexRange.contains(moduleInstanceDescriptor.getIndex());
	}

	public boolean contains(final Location location)
	{
		// For example, with a range covering 0 to 10 and indices {3, 7}, a location with index 7
		// passes, but index 5 fails because indices is not null and lacks 5.
		return containsLocations && mainIndexRange.contains(location.getIndex()) && (indices == null || indices.contains(location.getIndex()));
	}

	public boolean contains(final Parameter parameter)
	{
		return containsParameters && mainIndexRange.contains(parameter.getIndex()) && (indices == null || indices.contains(parameter.getIndex()));
	}

	public boolean contains(final ModuleInstanceDescriptor roughModuleInstance)
	{
		return containsModuleInstances && mainIndexRange.contains(roughModuleInstance.getIndex()) && (indices == null || indices.contains(roughModuleInstance.getIndex()));
	}

	public boolean contains(final Qualifier qualifier)
	{
		return containsQualifiers && mainIndexRange.contains(qualifier.getIndex()) && (indices == null || indices.contains(qualifier.getIndex()));
	}

	public boolean containsLocations()
	{
		return containsLocations;
	}

	public boolean containsParameters()
	{
		return containsParameters;
	}

	public boolean containsQualifiers()
	{
		return containsQualifiers;
	}

	boolean containsAttributeDef(final AttributeDef attributeDef) // Is AttributeDef declared for any column?
	{
		// The set is passed as the lambda's context argument only to fit the anyMatch signature;
		// the check looks at each column's AttributeDef alone.
		return set.anyMatch(set, (columnSet, columnInfo) -> columnInfo.getAttributeDef() == attributeDef);
	}

	boolean containsLocationRelation(final LocationRelation locationRelation)
	{
		return set.anyMatch(set, (columnSet, columnInfo) -> columnInfo.getLocationRelation() == locationRelation);
	}

	/**
	 * A null id is rejected even when no restriction applies. Otherwise the id is looked up by its
	 * hash code and String.equals.
	 */
	public boolean isIdAllowed(final @Nullable String id) // Affected by allowed ids?
	{
		if (id == null)
		{
			return false;
		}
		if (allowedIds == null) // null means all ids allowed
		{
			return true;
		}

		// indexOf gives -1 when the id is absent, so any other position means allowed.
		final int index = allowedIds.indexOf(id.hashCode(), id, String::equals);
		return index != -1;
	}

	public @Nullable UnmodifiableSet<String> getAllowedIds()
	{
		return allowedIds; // null means no restrictions
	}

	/**
	 * The index is a position in the allowed names array; a null entry or a position past its end
	 * both yield null.
	 */
	public @Nullable String getAllowedName(final int index)
	{
		if (index >= allowedNames.length) // Name list is shorter than ID list
		{
			return null;
		}
		final CharSequence name = allowedNames[index];
		if (name == null)
		{
			return null;
		}
		return name.toString();
	}

	public boolean isRequireAllAllowedIds() // Are all allowed ids required?
	{
		return requireAllAllowedIds;
	}

	public boolean isIgnoreNotAllowedIds() // Should not allowed ids be ignored?
	{
		return ignoreNotAllowedIds;
	}

	public TabularConfigFileColumnInfo getIdColumnInfo()
	{
		return idColumnInfo;
	}

	public TabularConfigFileColumnInfo getParentLocationIdColumnInfo()
	{
		return parentLocationIdColumnInfo;
	}

	public TabularConfigFileColumnInfo getReferencedIdColumnInfo()
	{
		return referencedIdColumnInfo;
	}

	public TabularConfigFileColumnInfo getExpressionIdColumnInfo()
	{
		return expressionIdColumnInfo;
	}

	public TabularConfigFileColumnInfo getExpressionNameColumnInfo()
	{
		return expressionNameColumnInfo;
	}

	public TabularConfigFileColumnInfo getNameColumnInfo()
	{
		return nameColumnInfo;
	}

	public TabularConfigFileColumnInfo getReferencedNameColumnInfo()
	{
		return referencedNameColumnInfo;
	}

	public TabularConfigFileColumnInfo getExpressionParentLocationIdColumnInfo()
	{
		return expressionGeneratedParentLocationIdColumnInfo;
	}

	public TabularConfigFileColumnInfo getParentLocationNameColumnInfo()
	{
		return parentLocationNameColumnInfo;
	}

	public TabularConfigFileColumnInfo getLastEditUserColumnInfo()
	{
	    return lastEditUserColumnInfo;
	}

	public TabularConfigFileColumnInfo getLastEditTimeColumnInfo()
	{
	    return lastEditTimeColumnInfo;
	}

	/**
	 * Picks the column that identifies rows: an expression id column first, then the plain id
	 * column, then a referenced id column. It returns null when the file has none of the three.
	 */
	public @Nullable String getIdColumnName()
	{
		if (!expressionIdColumnInfo.isNone())
		{
			return expressionIdColumnInfo.getColumnName(); // Priority Expression ID
		}
		if (!idColumnInfo.isNone())
		{
			return idColumnInfo.getColumnName(); // Regular id column
		}
		if (!referencedIdColumnInfo.isNone())
		{
			return referencedIdColumnInfo.getColumnName(); // Then find a referenced id
		}
		return null;
	}

	public ConfigFile getRegionConfigFile()
	{
		return regionConfigFile;
	}

	public ConfigFile getTabularConfigFile()
	{
		return tabularConfigFile;
	}

	/**
	 * Resolves a column name in two passes: first columns whose dBase expression is empty, then
	 * those with one. It can still return null when no column of that name exists.
	 */
	public TabularConfigFileColumnInfo get(final String columnName)
	{
		final TabularConfigFileColumnInfo columnInfo = get(columnName, true); // Columns without dBase expression first
		if (columnInfo != null)
		{
			return columnInfo;
		}
		return get(columnName, false); // Then columns with a dBase expression
	}

	/**
	 * The flag is compared with getDBaseExpression().isEmpty(), so true selects columns without an
	 * expression. Within that group, a column with a predefined attribute wins over others of the
	 * same name.
	 */
	private @Nullable TabularConfigFileColumnInfo get(final String columnName, final boolean isPredefinedAttribute)
	{
		// Get pre-defined attribute
		final TabularConfigFileColumnInfo competitor = set.get(columnName.hashCode(), columnName, (final TabularConfigFileColumnInfo columnInfo, final String columnNameKey)
			-> columnInfo.columnNameEquals(columnNameKey)
			&& columnInfo.getAttributeDef().isPredefined()
			&& columnInfo.getDBaseExpression().isEmpty() == isPredefinedAttribute);
		// Falls back to the same name lookup without the predefined condition only when no
		// predefined column matched.
		if (competitor != null)
		{
			return competitor; // Found it
		}

		// Get any attribute
		return set.get(columnName.hashCode(), columnName, (final TabularConfigFileColumnInfo columnInfo, final String columnNameKey)
			-> columnInfo.columnNameEquals(columnNameKey) && columnInfo.getDBaseExpression().isEmpty() == isPredefinedAttribute);
	}

	@Override
	public String toString()
	{
		return tabularConfigFile.toString();
	}

	public @Nullable String getExpressionId(final int rowIndex)
	{
		if (rowIndex >= expressionIds.length)
		{
			return null;
		}
		return expressionIds[rowIndex];
	}

	public @Nullable String getExpressionParentLocationId(final int rowIndex)
	{
		if (rowIndex >= expressionParentLocationIds.length)
		{
			return null;
		}
		return expressionParentLocationIds[rowIndex];
	}

	/**
	 * Editing needs a last edit time column, so a file without one is always treated as read only.
	 */
	public boolean isReadOnly()
	{
		// Editable only when there is a last edit time column
		if (lastEditTimeColumnInfo.isNone())
		{
			return true;
		}
		return false;
	}

	/**
	 * Sets one mark, growing the row array and the row's bitset as needed. For example, marking
	 * row 3 ensures the outer array holds at least 4 rows before reading entry 3.
	 */
	public void markCellChanged(final int rowIndex, final int columnIndex)
	{
		// Grow array
		editedRowsColumnBits = Clasz.longArrays.ensureCapacity(editedRowsColumnBits, rowIndex + 1);

		// Get bitSet
		long[] bitSet = editedRowsColumnBits[rowIndex];
		if (bitSet == null)
		{
			// A fresh bitset is sized for columnIndex + 1 bits, since columns are counted from 0.
			bitSet = BinaryUtils.createBitSet(columnIndex + 1, null); // bitset with columnIndex + 1 (start from 0 index)
		}

		// Grow bitSet

		bitSet = Clasz.longs.ensureCapacity(bitSet, BinaryUtils.getBitSetArrayLength(columnIndex + 1));

		// mark cell as edited

		BinaryUtils.setBit(bitSet, columnIndex);

		// The bitset may be a new array after creation or growth, so it is written back to the row
		// slot.
		editedRowsColumnBits[rowIndex] = bitSet; // store
	}

	/**
	 * Keeps the marks aligned with the table's rows after a deletion. For example, with 5 rows and
	 * row 1 removed, the marks of rows 2 to 4 move to 1 to 3 and slot 4 becomes null; the array
	 * length is unchanged.
	 */
	public void markRowRemoved(final int rowIndex)
	{
		// A row beyond the array has no marks, and no later row has any either, so there is
		// nothing to shift.
		if (rowIndex >= editedRowsColumnBits.length)
		{
			return;
		}
		System.arraycopy(editedRowsColumnBits, rowIndex + 1, editedRowsColumnBits, rowIndex, editedRowsColumnBits.length - rowIndex - 1);
		editedRowsColumnBits[editedRowsColumnBits.length - 1] = null;
	}

	/**
	 * When this was the last marked row, the array is reset to empty so that isAnyCellEdited
	 * reports false again.
	 */
	public void markRowReverted(final int rowIndex) // Clear the edit marks of this row
	{
		if (rowIndex >= editedRowsColumnBits.length)
		{
			return;
		}
		editedRowsColumnBits[rowIndex] = null;

		if (!ObjectArrayUtils.containsNonNull(editedRowsColumnBits))
		{
			editedRowsColumnBits = Clasz.longArrays.emptyArray(); // No edited rows left
		}
	}

	/**
	 * Relies on the array being empty when nothing is marked; it checks the length, not the
	 * individual entries.
	 */
	public boolean isAnyCellEdited()
	{
		return editedRowsColumnBits.length > 0;
	}

	public boolean isCellEdited(final int rowIndex, final int columnIndex)
	{
		if (rowIndex >= editedRowsColumnBits.length)
		{
			return false;
		}

		final long[] bitSet = editedRowsColumnBits[rowIndex];
		if (bitSet == null)
		{
			return false;
		}
		// Rejects a column beyond the stored bitset before isBitSet reads it, so a column never
		// marked in a short row reads as false.
		if (bitSet.length < BinaryUtils.getBitSetArrayLength(columnIndex + 1))
		{
			return false;
		}

		return BinaryUtils.isBitSet(bitSet, columnIndex);
	}

	/**
	 * A row counts as edited if it holds any bitset array, without checking which bits are set.
	 */
	public boolean isRowEdited(final int rowIndex)
	{
		if (rowIndex >= editedRowsColumnBits.length)
		{
			return false;
		}

		final long[] bitSet = editedRowsColumnBits[rowIndex];
		// An empty bitset also counts as not edited.
		return bitSet != null && bitSet.length > 0;
	}

	/**
	 * Drops all marks at once, for example after the edits have been saved or discarded.
	 */
	public void clearEditMarks()
	{
		editedRowsColumnBits = Clasz.longArrays.emptyArray();
	}

	/**
	 * Writes the row count, then for each row the number of longs (0 for a null row) followed by
	 * those longs, in row order.
	 */
	void saveEditMarks(final FastBufferedOutputStream outputStream) throws Exception
	{
		// Save number of rows
		outputStream.writeInt(editedRowsColumnBits.length);

		// Save rows
		for (final long[] bitSet : editedRowsColumnBits)
		{
			outputStream.writeInt(bitSet == null ? 0 : bitSet.length);
			if (bitSet != null)
			{
				for (final long value : bitSet)
				{
					outputStream.writeLong(value);
				}
			}
		}
	}

	/**
	 * Mirrors saveEditMarks. A length of 0 gives a null row.
	 */
	void readEditMarks(final FastBufferedInputStream inputStream) throws Exception
	{
		// Read number of rows
		editedRowsColumnBits = new long[inputStream.readInt()][];

		// Read row content
		for (int i = 0; i < editedRowsColumnBits.length; i++)
		{
			// A 0 length read here is how a null row written by saveEditMarks comes back, so both
			// methods must keep exactly this field order. The marks already in memory are replaced
			// by what is read.
			final long[] bitSet = Clasz.longs.newArray(inputStream.readInt());
			for (int j = 0; j < bitSet.length; j++)
			{
				bitSet[j] = inputStream.readLong();
			}
			editedRowsColumnBits[i] = bitSet.length == 0 ? null : bitSet;
		}
	}

	@Override
	public boolean isNone()
	{
		return this == NONE;
	}

	@Override
	public long getMemorySize()
	{
		// Adds the shallow sizes of this object and its arrays and sets, plus the full size of
		// each column info. The referenced config files are not counted.
		long size = clasz.getShallowMemorySize();
		if (allowedIds != null)
		{
			size += allowedIds.getShallowMemUsage();
		}
		size += MemorySizeUtils.getShallowSizeOf(allowedNames);
		size += MemorySizeUtils.getShallowSizeOf(expressionIds);
		size += MemorySizeUtils.getShallowSizeOf(expressionParentLocationIds);
		size += MemorySizeUtils.sizeOf(indices);
		size += set.getShallowMemUsage();

		final int setSize = set.size();
		for (int i = 0; i < setSize; i++)
		{
			size += set.get(i).getMemorySize();
		}

		return size;
	}
}
