/*
 * Declares an empty serializable class with no fields or state, only a no-argument constructor.
 */
package nl.ixvodex.fews.castor.kisters;

/**
 * Class GroupType.
 */
@SuppressWarnings("serial")
public class GroupType implements java.io.Serializable {

	//----------------/
	//- Constructors -/
	//----------------/

	public GroupType() {
		super();
	}

}
