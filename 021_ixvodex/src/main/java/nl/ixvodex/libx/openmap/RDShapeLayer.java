package nl.ixvodex.libx.openmap;

import java.util.Properties;

import nl.ixvodex.util.geodatum.GeoDatum;

public class RDShapeLayer extends GeoDatumShapeLayer {
	/**
	 * Sets the properties for the <code>Layer</code>.
	 *
	 * @param prefix a token to prepend to the
	 *               property names.
	 * @param props  a <code>Properties</code> object.
	 */
	public void setProperties(String prefix, Properties props) {
		// Sets the datum before the superclass reads the properties. Any geoDatum already in props
		// is overwritten.
		props.setProperty(prefix + ".geoDatum", GeoDatum.RIJKS_DRIEHOEKSTELSEL.getName());
		super.setProperties(prefix, props);
	}
}
