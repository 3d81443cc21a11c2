package nl.ixvodex.util.io;

/**
 * The kind of a dBase column, from the one-letter field type in the file header.
 */
public enum DBaseColumnType {
    CHARACTER('C'),
    NUMERIC('N'),
    DOUBLE('O'),
    LOGICAL('L'),
    DATE('D'),
    TIME_STAMP('@');

    private final char code;

    DBaseColumnType(char code) {
        this.code = code;
    }

    public char getCode() {
        return code;
    }

    /**
     * 'F' (float) reads as DOUBLE and 'T' (FoxPro date time) as TIME_STAMP; unknown codes are
     * read as text.
     */
    public static DBaseColumnType get(char code) {
        switch (Character.toUpperCase(code)) {
            case 'N':
                return NUMERIC;
            case 'F':
            case 'O':
                return DOUBLE;
            case 'L':
                return LOGICAL;
            case 'D':
                return DATE;
            case '@':
            case 'T':
                return TIME_STAMP;
            default:
                return CHARACTER;
        }
    }
}
