/*
 * Serializable class holding no fields, with only a no-argument constructor.
 */
package nl.ixvodex.fews.castor.pi;

/**
 * List of times.
 * 
 */
public class ShortTimeListType implements java.io.Serializable {


	public ShortTimeListType() {
		super();
	}


}
