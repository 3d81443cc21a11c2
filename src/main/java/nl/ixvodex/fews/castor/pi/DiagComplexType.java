/*
 * Holds line entries in insertion order, in a list that the constructor creates. Its accessors
 * add, read by index, count and remove lines.
 */
package nl.ixvodex.fews.castor.pi;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/**
 * Castor binding of the PI schema type DiagComplexType: the lines of a Diag file in file order.
 */
public class DiagComplexType implements Serializable {

	private List<LineComplexType> _lineList;

	public DiagComplexType() {
		super();
		this._lineList = new ArrayList<LineComplexType>();
	}

	public void addLine(final LineComplexType vLine) {
		this._lineList.add(vLine);
	}

	/**
	 * The index may range from 0 up to the current size; any other value makes the list throw
	 * IndexOutOfBoundsException.
	 */
	public void addLine(final int index, final LineComplexType vLine) {
		this._lineList.add(index, vLine);
	}

	public Enumeration<LineComplexType> enumerateLine() {
		return java.util.Collections.enumeration(this._lineList);
	}

	public LineComplexType getLine(final int index) {
		if (index < 0 || index >= this._lineList.size()) {
			// With three lines the message reads [0..2]; on an empty list it reads [0..-1].
			throw new IndexOutOfBoundsException("getLine: Index value '" + index + "' not in range [0.." + (this._lineList.size() - 1) + "]");
		}
		return this._lineList.get(index);
	}

	/**
	 * Returns a fresh array each call, so writing to it leaves the list unchanged.
	 */
	public LineComplexType[] getLine() {
		return this._lineList.toArray(new LineComplexType[0]);
	}

	public int getLineCount() {
		return this._lineList.size();
	}

	public void removeAllLine() {
		this._lineList.clear();
	}

	/**
	 * Has the same effect as removeAllLine.
	 */
	public void clearLine() {
		this._lineList.clear();
	}

	public boolean removeLine(final LineComplexType vLine) {
		return this._lineList.remove(vLine);
	}

	public LineComplexType removeLineAt(final int index) {
		return this._lineList.remove(index);
	}
}
