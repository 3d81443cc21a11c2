/*
 * Serializable class with only a no-argument constructor, holding no state.
 */
package nl.ixvodex.fews.castor.archive;

public class NameStringType implements java.io.Serializable {
	// ----------------/
	// - Constructors -/
	// ----------------/

	public NameStringType() {
		super();
	}

}
