package nl.ixvodex.util.io;

/**
 * A column of a dBase table: its name, its dBase field type, its width in bytes and decimals, and
 * where its bytes start in a record (after the one byte deletion flag).
 */
public final class DBaseColumn {
    public static final nl.ixvodex.util.Clasz<DBaseColumn> clasz = nl.ixvodex.util.Clasz.get(DBaseColumn.class);

    private final String name;
    private final char type;
    private final int length;
    private final int decimalCount;
    private final int offset;

    DBaseColumn(String name, char type, int length, int decimalCount, int offset) {
        this.name = name;
        this.type = type;
        this.length = length;
        this.decimalCount = decimalCount;
        this.offset = offset;
    }

    public String getName() {
        return name;
    }

    char getTypeCode() {
        return type;
    }

    public DBaseColumnType getType() {
        return DBaseColumnType.get(type);
    }

    public int getDecimals() {
        return decimalCount;
    }

    public DBaseColumnType getColumnType() {
        return DBaseColumnType.get(type);
    }

    int getLength() {
        return length;
    }

    int getDecimalCount() {
        return decimalCount;
    }

    int getOffset() {
        return offset;
    }

    /**
     * (used by region ParametersResourceParser): the number of distinct texts known for this column.
     * DBaseFileReader streams the records and keeps no dictionary, so it is 0 and callers read the
     * texts row by row.
     */
    public int getDictionarySize() {
        return 0;
    }

    public String getDictionaryString(int index) {
        throw new IndexOutOfBoundsException("no dictionary: " + index);
    }

    @Override
    public String toString() {
        return name;
    }
}
