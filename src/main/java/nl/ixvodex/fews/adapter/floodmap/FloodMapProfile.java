/*
 * Holds one profile element read from XML: location and parameter ids, time step unit and
 * multiplier, and start and end date and time kept as raw attribute strings. It also keeps the
 * label and value pairs from the xdata children of its event element, in document order.
 */
package nl.ixvodex.fews.adapter.floodmap;

import java.util.List;

import nl.ixvodex.util.TextUtils;

import org.jdom2.Element;
import org.jdom2.Namespace;

public class FloodMapProfile {

	private String locationId;

	private String parameterId;

	private String timeStepUnit;

	private String timeStepMultiplier;

	private String startDate;

	private String startTime;

	private String endDate;

	private String endTime;

	private String[] label;

	private float[] value;

	/**
	 * A missing timeStep, startDate, endDate or event child makes getChild return null, and
	 * dereferencing it throws NullPointerException. Values are parsed with TextUtils.parseFloat.
	 */
	public FloodMapProfile(Element element, Namespace namespace) throws Exception {

		locationId = element.getChildText("locationId", namespace);
		parameterId = element.getChildText("parameterId", namespace);
		timeStepUnit = element.getChild("timeStep", namespace).getAttributeValue("unit");
		timeStepMultiplier = element.getChild("timeStep", namespace).getAttributeValue("multiplier");

		startDate = element.getChild("startDate", namespace).getAttributeValue("date");
		startTime = element.getChild("startDate", namespace).getAttributeValue("time");

		endDate = element.getChild("endDate", namespace).getAttributeValue("date");
		endTime = element.getChild("endDate", namespace).getAttributeValue("time");

		List<?> xdataElements = element.getChild("event", namespace).getChildren("xdata", namespace);
		label = new String[xdataElements.size()];
		value = new float[xdataElements.size()];

		for (int v = 0; v < xdataElements.size(); v++) {
			label[v] = ((Element) xdataElements.get(v)).getAttributeValue("label");
			value[v] = TextUtils.parseFloat(((Element) xdataElements.get(v)).getAttributeValue("value"));
		}
	}

	public String getLocationId() {
		return locationId;
	}

	public String getParameterId() {
		return parameterId;
	}

	public String getTimeStepUnitId() {
		return timeStepUnit;
	}

	public String getTimeStepMultiplier() {
		return timeStepMultiplier;
	}

	public String getStartDate() {
		return startDate;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getEndDate() {
		return endDate;
	}

	public String getEndTime() {
		return endTime;
	}

	/**
	 * Linear search in which the first matching label wins. An unknown label returns 0, which
	 * cannot be told apart from a stored 0.
	 */
	public float getValue(String locationId) {
		for (int i = 0; i < label.length; i++)
			if (TextUtils.equals(locationId, label[i]))
				return value[i];

		return 0;
	}
}
