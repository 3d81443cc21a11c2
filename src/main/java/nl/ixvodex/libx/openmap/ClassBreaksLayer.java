/*
 * Lets a layer expose the class breaks that classify its values.
 */
package nl.ixvodex.libx.openmap;

public interface ClassBreaksLayer {
	ClassBreaks getClassBreaks();
}
