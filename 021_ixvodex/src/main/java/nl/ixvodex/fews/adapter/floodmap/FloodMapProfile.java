/*
 * Builds one time series profile from a JDOM element. The constructor reads the location and
 * parameter ids, the timeStep unit and multiplier, and the start and end date and time as raw
 * strings. Each xdata child under event becomes one label and float value pair. getValue then
 * looks a value up by its label.
 */
package nl.ixvodex.fews.adapter.floodmap;

import java.util.List;

import nl.ixvodex.util.TextUtils;

import org.jdom.Element;
import org.jdom.Namespace;

public class FloodMapProfile{
	
	private String locationId;
	private String parameterId;
	private String timeStepUnit;
	private String timeStepMultiplier;
	private String startDate;
	private String startTime;
	private String endDate;
	private String endTime;
	/**
	 * label and value are parallel arrays: value[i] belongs to label[i].
	 */
	private String label[];
	private float value[]; 
	
	
	
/**
 * @param e Element
 * @param ns Namespace
 * @throws Exception
 */
public FloodMapProfile(Element e, Namespace ns) throws Exception{
	locationId = e.getChildText("locationId",ns);
 	parameterId=e.getChildText("parameterId",ns);
 	// The element needs timeStep, startDate, endDate and event children, because each is
 	// dereferenced without a check.
 	timeStepUnit=e.getChild("timeStep",ns).getAttributeValue("unit");
 	timeStepMultiplier=e.getChild("timeStep",ns).getAttributeValue("multiplier");
 	startDate = e.getChild("startDate",ns).getAttributeValue("date");
 	startTime = e.getChild("startDate",ns).getAttributeValue("time");
 	endDate = e.getChild("endDate",ns).getAttributeValue("date");
 	endTime= e.getChild("endDate",ns).getAttributeValue("time");
 	List p= e.getChild("event",ns).getChildren("xdata",ns);
 	
 	label = new String[p.size()];
 	value = new float[p.size()];
	for (int i = 0; i < p.size(); i++) {
		label[i]=((Element)p.get(i)).getAttributeValue("label");
		// For example, xdata with label "A" and value "1.5" stores label[0] = "A" and value[0] =
		// 1.5f.
		value[i]=TextUtils.parseFloat(((Element)p.get(i)).getAttributeValue("value"));
	}
 	
}

public String getLocationId(){ return locationId;}
public String getParameterId(){return parameterId;}
public String getTimeStepUnitId(){return timeStepUnit;}
public String getTimeStepMultiplier(){return timeStepMultiplier;}
public String getStartDate(){return startDate;}
public String getStartTime(){return startTime;}
public String getEndDate(){return endDate;}
public String getEndTime(){return endTime;}
public float getValue(String l) {
	// A linear search that returns the first matching label.
	for (int i = 0; i < label.length; i++) {
		if (TextUtils.equals(l,label[i]))
			return value[i];
		
	}
	// An unknown label gives 0.0F, which looks the same as a stored zero.
	return 0.0F;
}



}
