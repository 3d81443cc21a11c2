/*
 * Serializable class holding no fields, with only a no-argument constructor.
 */
package nl.ixvodex.fews.castor.pi;

/**
 * List of minutes.
 * 
 */
public class ShortMinutesListType implements java.io.Serializable {


	public ShortMinutesListType() {
		super();
	}


}
