/*
 * Immutable marker for a parameter, made of a style, a text or both, plus a size. The argument
 * constructor requires a style or a text and a size of at least 1. The configuration constructor
 * takes the style and the interned text from the element's choice and uses size 6 when no size is
 * given.
 */
package nl.ixvodex.fews.util.display;

import nl.ixvodex.fews.castor.MarkerElements;
import nl.ixvodex.fews.castor.MarkerElementsChoice;
import nl.ixvodex.fews.castor.types.MarkerStyleEnumStringType;
import nl.ixvodex.util.TextUtils;

public class ParameterDisplayMarker
{
	private static final int DEFAULT_SIZE = 6;

	private final MarkerStyleEnumStringType style;
	private final String                    text;
	private final int                       size;

	public ParameterDisplayMarker(MarkerStyleEnumStringType style, String text, int size)
	{
		if (style == null && text == null)
		{
			throw new IllegalArgumentException("style == null AND text == null");
		}
		if (size < 1)
		{
			throw new IllegalArgumentException("size < 1");
		}
		this.style = style;
		this.text = text;
		this.size = size;
	}

	public ParameterDisplayMarker(MarkerElements markerElements)
	{
		MarkerElementsChoice choice = markerElements.getMarkerElementsChoice();
		this.style = choice.getMarkerStyle();
		this.text = TextUtils.intern(choice.getMarkerText());
		// This path does not check the style, text or size.
		this.size = !markerElements.hasMarkerSize() ? DEFAULT_SIZE : markerElements.getMarkerSize();
	}

	public MarkerStyleEnumStringType getStyle()
	{
		return style;
	}

	public String getStyleName()
	{
		return style != null ? style.toString() : null;
	}

	public String getText()
	{
		return text;
	}

	public int getSize()
	{
		return size;
	}

	public boolean hasDefaultSize()
	{
		// Also true when size 6 was given explicitly.
		return size == DEFAULT_SIZE;
	}
}
