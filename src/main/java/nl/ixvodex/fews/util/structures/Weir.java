/*
 * Structure contract for a weir, exposing its width and crest height and whether that height is
 * fixed.
 */
package nl.ixvodex.fews.util.structures;

public interface Weir extends Structure
{
	float getWidth();
	float getHeight();
	boolean isFixedHeight();
}
