package nl.ixvodex.fews.system.plugin.transformation.constants;

/**
 * Class <code>PhysicalConstants.java</code>
 * Gravitational acceleration for water
 */
public class PhysicalConstants {
	
	/**
	 * Gravitational acceleration for water
	 */
	public final static float G = 9.81f;
}
