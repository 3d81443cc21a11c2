package nl.ixvodex.libx.openmap;

/**
 * Returns tooltip text for an object index found by an index color lookup on the map. Null means
 * no tooltip.
 */
public interface IndexToolTipGenerator {
	/**
	 * Deze methode wordt aangeroepen om een tooltip string te genereren voor een specifieke feature op de kaart. Niet de passende tooltip voor
	 * de muislocatie moet gegeven worden: doe een index lookup op de kaart en geef daar informatie bij.
	 * 
	 * @param objectnr
	 *            interne index van het door de gebruiker aangewezen object
	 * @return de gewenste informatie bij de tooltip, ofwel null als er geen tooltip is voor het object
	 */
	String getToolTip(int objectnr);
}
