package nl.ixvodex.libx.openmap;

import java.util.EventListener;

/**
 * Receives a MapBeanxEvent for each clicked shape.
 */
public interface MapBeanxListener extends EventListener {

	/** A shape was clicked. */
	public void shapeClicked(MapBeanxEvent mapBeanxEvent);

}
