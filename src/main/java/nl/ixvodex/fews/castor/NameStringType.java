/*
 * Declares a serializable type with no fields and only a no-argument constructor.
 */
package nl.ixvodex.fews.castor;

import java.io.Serializable;

/**
 * Class NameStringType.
 */
public class NameStringType implements Serializable {
	//----------------/
	//- Constructors -/
	//----------------/

	public NameStringType() {
		super();
	}

}
