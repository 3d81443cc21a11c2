/*
 * Reads an XML file of profile elements into FloodMapProfile objects and looks them up by location
 * id, by label, or by location and parameter. The SAX builder is set so that it does not load
 * external entities or DTDs. Every child lookup uses the root element's namespace.
 */
package nl.ixvodex.fews.adapter.floodmap;

import java.io.File;
import java.util.List;

import nl.ixvodex.util.TextUtils;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;

public class FloodMapProfileSet {
    private FloodMapProfile[] fmpSet;

    public FloodMapProfileSet(String filename) throws Exception{

        SAXBuilder builder = new SAXBuilder();
        // do not resolve external entities or DTDs
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        Document doc = new Document();

        doc = builder.build(new File(filename));
        Element root = doc.getRootElement();
        Namespace ns = root.getNamespace();
    	// Only direct children named profile in the root's namespace are read, in document order.
    	List profiles = root.getChildren("profile",ns);
        
    	
    	fmpSet = new FloodMapProfile[profiles.size()];
    	
        for (int i = 0; i < profiles.size(); i++) {
			fmpSet[i]=new FloodMapProfile((Element) profiles.get(i),ns);
		}

    }
    
    /**
     * Uses only the first profile whose location id matches, even if later profiles share that
     * location.
     */
    public float getValue(String locationId, String label){
    	
    	for (int i = 0; i < fmpSet.length; i++) {
    		FloodMapProfile floodMapProfile= fmpSet[i];
    		
			if (TextUtils.equals(floodMapProfile.getLocationId(), locationId))
				return floodMapProfile.getValue(label);
		}
    	
    	// Returns 0.0f both when no profile matches and when the matched profile lacks the label.
    	return 0.0f;}


	/**
	 * Both ids must match. The first such profile in file order is returned, or null if there is
	 * none.
	 */
	public FloodMapProfile getFloodMapProfile(String locationId, String parameterId){
    	
    	for (int i = 0; i < fmpSet.length; i++) {
    		FloodMapProfile floodMapProfile= fmpSet[i];
    		
			if (TextUtils.equals(floodMapProfile.getLocationId(), locationId)&&
				TextUtils.equals(floodMapProfile.getParameterId(), parameterId))
				return floodMapProfile;
		}
    	
    	return null;
	}
	
}
