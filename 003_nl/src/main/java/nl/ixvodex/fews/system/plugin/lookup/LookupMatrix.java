package nl.ixvodex.fews.system.plugin.lookup;

/**
 * Lookup Table.
 */
public class LookupMatrix {

	/**
	 * Flat row-major storage, addressed internally with 1-based row, column and page.
	 */
	private Object[] values;

	private int initialCapacity;

	/**
	 * Both default to 1. The capacity constructor makes a single column with capacity rows.
	 */
	private int rows = 1;

	private int cols = 1;

	/**
	 * Creates a single column matrix.
	 *
	 * @param capacity number of rows
	 */
	public LookupMatrix(int capacity) {
		initialCapacity = capacity;
		rows = initialCapacity;
		values = new Object[initialCapacity];
	}

	/**
	 * @param data
	 */
	public LookupMatrix(float[] data) {
		// Each float goes through setValue(int, float), which shifts the 0-based index to 1-based
		// and stores a Float parsed back from its string form.
		this(data.length);

		for(int index=0;index<rows;index++) {
			setValue(index, data[index]);
		}
	}

	/**
	 * @param rows
	 * @param cols
	 */
	public LookupMatrix(int rows,int cols) {
		// The delegated constructor first sets rows to rows*cols; both fields are then corrected
		// here.
		this(rows*cols);
		this.cols = cols;
		this.rows = rows;
	}

	/**
	 * Gets the value.
	 *
	 * @param row
	 *            the row (1-based)
	 *
	 * @return the value
	 */
	public Object getValue(int row) {
		return getValue(row, 1);
	}

	/**
	 * Gets the value.
	 *
	 * @param row
	 *            the row (1-based)
	 * @param col
	 *            the column (1-based)
	 *
	 * @return the value
	 */
	public Object getValue(int row, int col) {
		return getValue(row, col, 1);
	}

	/**
	 * Gets the value private, one and 2 dimensions used on external acces
	 *
	 * @param row
	 *            the row (1-based)
	 * @param col
	 *            the column (1-based)
	 * @param page
	 *            the page (1-based)
	 *
	 * @return the value, or null when out of range
	 */
	private Object getValue(int row, int col, int page) {
		// For example, with rows=2 and cols=3, row 2 col 3 page 1 gives 3+3+0=6, which reads
		// values[5]. Only the upper bound is checked: col 4 of row 1 reads row 2 col 1, and a
		// position of 0 or less throws ArrayIndexOutOfBoundsException.
		int lastOutnew = ((col  + (((row - 1) * cols))) + (((page - 1) * (cols * rows))));
		if ( lastOutnew <= values.length) {
			return values[lastOutnew - 1];
		}
		return null;
	}

	/**
	 * Set the value.
	 *
	 * @param row
	 *            Position 1
	 *
	 */
	private void setValue(int row, Object value) {
		setValue(row,1,1,value);
	}

	/**
	 * Set the value.
	 *
	 * @param row
	 *            Position 1
	 * @param col
	 *            Position 2
	 *
	 */
	private void setValue(int row, int col, Object value) {
		setValue(row,col,1,value);
	}

	/**
	 * Sets the value at a 1-based position.
	 *
	 * @param row
	 *            Position 1
	 * @param col
	 *            Position 2
	 * @param page
	 *            Position 3
	 */
	private void setValue(int row, int col, int page, Object value) {
		int lastOutnew = ((col  + (((row - 1) * cols))) + (((page - 1) * (cols * rows))));

		// No bounds check, so an out-of-range position throws ArrayIndexOutOfBoundsException.
		values[lastOutnew - 1] = value;
	}

	public int getRows() {
		return rows;
	}

	public int getCols() {
		return cols;
	}

	public int getCapacity() {
		return initialCapacity;
	}

	/**
	 *
	 * @param row
	 * @param value
	 */
	public void setValue(int row, float value) {
		// Public setters take a 0-based row and column. Type 8 stores a Float.
		setValue(row , 0, Float.toString(value), 8);
	}

	/**
	 *
	 * @param row
	 * @param parsedStrValue
	 */
	public void setValue(int row, String parsedStrValue) {
		setValue(row,0,parsedStrValue,8);
	}

	/**
	 *
	 * @param row
	 * @param parsedStrValue
	 * @param xmlType
	 */
	public void setValue(int row, String parsedStrValue, int xmlType) {
		setValue(row,0,parsedStrValue,xmlType);
	}

	/**
	 *
	 * @param row
	 * @param col
	 * @param strValue
	 * @param xmlType float or double
	 */
	public void setValue(int row, int col, String strValue, int xmlType) {
		// Shifts the 0-based arguments to the 1-based positions used internally.
		setValue(row+1,col+1,getValue( strValue, xmlType));
	}

	/**
	 * Parses a value; xmlType 8 gives a Float, 1 a Double, anything else the string itself.
	 *
	 * @param parsedStrValue
	 * @param xmlType
	 */
	public static Object getValue(String parsedStrValue, int xmlType) {

		// "missing" is matched case-insensitively and becomes -9999 for types 8 and 1. For other
		// types the text itself is returned. Unparseable text throws NumberFormatException, and
		// null throws NullPointerException.
		if(parsedStrValue.equalsIgnoreCase("missing")) {
			if(xmlType == 8) {
				return new Float(-9999.0F);
			} else if(xmlType == 1) {
				return new Double(-9999.0);
			}
		}

		if(xmlType == 8) {
			return Float.parseFloat(parsedStrValue);
		}
		if(xmlType == 1) {
			return Double.parseDouble(parsedStrValue);
		}

		return parsedStrValue; //to string
	}

}
