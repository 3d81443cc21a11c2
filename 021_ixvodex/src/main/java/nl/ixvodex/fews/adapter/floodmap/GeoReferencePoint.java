/*
 * Holds one labelled group of geo reference points: a label, a map section id and a list of
 * GeoPoint objects. The constructor enforces a non-empty label, a section id of 0 or more, and a
 * non-null list.
 */
package nl.ixvodex.fews.adapter.floodmap;

import java.util.ArrayList;

import nl.ixvodex.util.geodatum.GeoPoint;

public class GeoReferencePoint {

	private String label;
	private int sectionId;
	private ArrayList points;

/**
	 *
	 *
	 * @param label
	 */
	public GeoReferencePoint(String label, int sectionId, ArrayList points){
		if (label == null)
			throw new IllegalArgumentException("Label should be given");
		// Only the empty string is rejected here; a label of blanks passes.
		if (label.equalsIgnoreCase(""))
			throw new IllegalArgumentException("Label should be given");

		this.label = label;

		// Zero is accepted; only negative ids throw.
		if (sectionId <0)
			throw new IllegalArgumentException("Section Id should be a valid positive number given");
		this.sectionId =sectionId;

		if (points == null)
			throw new IllegalArgumentException("Points should be given");
		this.points = points;
	}

	public String getLabel(){

		return label;
	}

	public int getSectionId(){
		return sectionId;
	}

	public GeoPoint getPoints(int index) {
		// The list is expected to contain GeoPoint objects; the cast is unchecked until read.
		return (GeoPoint) points.get(index);
	}

	public int size() {
		return points.size();
	}

}
