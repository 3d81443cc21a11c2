/*
 * Lets a caller show or hide a layer's selection.
 */
package nl.ixvodex.libx.openmap;

public interface SelectionLayer
{
	public void setSelectionVisible(boolean aSelectionVisible);
}
