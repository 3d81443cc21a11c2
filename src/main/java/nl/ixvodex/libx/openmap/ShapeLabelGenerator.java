/*
 * Builds per-shape label text from a template in which attribute names sit between percent signs.
 * setShapes must come before getText. getText stores the shape index in a field that the
 * translator reads. A template that is exactly one tag takes a shortcut that returns the attribute
 * column's value directly.
 */
package nl.ixvodex.libx.openmap;

import java.text.ParseException;

import nl.ixvodex.util.StringArrayUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.text.Translator;

public class ShapeLabelGenerator {
	private final String text;
	private final String singleAttributeName;

	private AttributedShapes shapes = null;
	private int shapeIndex = -1;

	private String[] singleAttribute = null;

	public ShapeLabelGenerator(String text) {
		this.text = text;
		// "%NAME%" has two percent signs at both ends, giving "NAME"; "%A% %B%" has four, giving
		// null.
		boolean singleAttribute = TextUtils.count(text, "%") == 2 && text.startsWith("%") && text.endsWith("%");
		this.singleAttributeName = singleAttribute ? text.substring(1, text.length() - 1) : null;
	}

	Translator translator = new Translator() {
		public String translate(String attributeName) {
			final String[] column = shapes.getAttributeTextValues(attributeName);
			// An unknown attribute is left in the output as its tag; a null value becomes an empty
			// string.
			if (column == null) return '%' + attributeName + '%';
			final String res = column[shapeIndex];
			return res == null ? "" : res;
		}
	};

	public AttributedShapes getShapes() {
		return shapes;
	}
	public void setShapes(AttributedShapes shapes) {
		if (this.shapes == shapes) return;
		this.shapes = shapes;
		// If the single attribute is missing the column is null, and getText falls back to the
		// template path.
		singleAttribute = singleAttributeName == null ? null : shapes.getAttributeTextValues(singleAttributeName);
	}
	public int getShapeIndex() {
		return shapeIndex;
	}
	public String getText(int shapeIndex) {
		// Returns the stored value as is, so it can be null, where the template path gives an
		// empty string.
		if (singleAttribute != null) return singleAttribute[shapeIndex];
		this.shapeIndex = shapeIndex;
		try {
			return TextUtils.replaceTags(text, '%', '%', translator);
		} catch (ParseException e) {
			return null;
		}
	}
	
	/**
	 * Lists the tag names in the template, or an empty array if the template cannot be parsed.
	 */
	public String[] getNeededAttributes() {
	try {
		return TextUtils.getTags(text, '%', '%');
	} catch (ParseException e) {
		return StringArrayUtils.EMPTY_ARRAY;
	}
	}
}
