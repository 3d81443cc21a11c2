package nl.ixvodex.fews.pi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import nl.ixvodex.fews.castor.pi.ParameterComplexType;
import nl.ixvodex.fews.castor.pi.ParametersComplexType;

import org.xml.sax.helpers.XMLFilterImpl;

/**
 * Parameters of one owner, indexed first by id and then by name. Counts per value type are kept
 * alongside.
 */
public class PiParameters extends XMLFilterImpl {
    private String ownerName;    
    /**
     * These counters are changed only in addParameter and removeParameter, and must match the
     * contents of the nested maps.
     */
    private int nStringValues;
    private int nDoubleValues;
    private int nDoubleAdjustValues;
    private int nIntValues;
    private int nIntAdjustValues;
    private int nBooleanValues;
    
    // Taxonomy hashmap -> hashmapOfParameters
    private HashMap listPiParameter = new HashMap(); 

    /**
     * Static method to create PiParameters object
     * @param ownerName PiParameter file owner
     * @param parametersComplexType PiParameter object in castor format
     * @return PiParameters
     */
    public static PiParameters createFromCastor(String ownerName, ParametersComplexType parametersComplexType) {
        if (ownerName == null)
            throw new IllegalArgumentException("Argument 'ownerName' missing");
        if (parametersComplexType == null) 
            throw new IllegalArgumentException("Argument 'ParameterComplexType' missing");
        
        ParameterComplexType[] parameters = parametersComplexType.getParam();
        // The castor order decides which entry wins when two share id and name: the later one
        // replaces the earlier.
        PiParameter[] listPiParameter = new PiParameter[parameters.length];
        
        for (int i=0, n=parameters.length; i<n; i++)
            listPiParameter[i] = PiParameter.createFromCastor(parameters[i]);
        
        return new PiParameters(ownerName, listPiParameter);
    }
    
    
    /**
     * Create the PiParameters object for usage by the PI classes
     * @param ownerName : name of the owner of the parameters
     * @param listPiParameter : PiParameters that hold the contents of the piparameters xml file 
     * (or that you are going to write back to a new file)
     */
    public PiParameters(String ownerName, PiParameter[] listPiParameter) {
        if (ownerName == null)
            throw new IllegalArgumentException("Argument 'ownerName' missing");
        if (listPiParameter == null)
            throw new IllegalArgumentException("Argument 'PiParameter[]' missing");
        
        this.ownerName = ownerName;
        for (int i=0; i<listPiParameter.length; i++)
            addParameter(listPiParameter[i]);
    }
    
    
    /**
     * Get name of PIParameters file owner
     * @return name of PiParameters file owner
     */
    public String getOwnerName() {
        return ownerName;
    }

    /**
     * Get all ids specified in piparameter file 
     * @return list of key values
     */
    public String[] getIds() {
        // Ids are PiParameter.getId values, so a parameter without an id is listed under its name.
        return (String[]) listPiParameter.keySet().toArray(new String[listPiParameter.size()]);
    }
    
    /**
     * Get all parameters associated with at least one id
     * @return list of parameters
     */
    public String[] getParameters() {
        HashSet keyList = new HashSet();
        for (Iterator iter = listPiParameter.values().iterator(); iter.hasNext(); ) {
            HashMap list = (HashMap) iter.next();
            keyList.addAll(list.keySet());
        }
        
        // Each name appears once, even when several ids hold it.
        return (String[])keyList.toArray(new String[keyList.size()]);
    }
    
    /**
     * Get all parameter associated with a specific id
     * @return list of parameters
     */
    public String[] getParameters(String id) {
        // Returns null, not an empty array, for an unknown id.
        HashMap listOfPars = (HashMap) listPiParameter.get(id);
        if (listOfPars == null)
            return null;
        
        return (String[]) listOfPars.keySet().toArray(new String[listOfPars.size()]);
    }
    
    private void updateCount_add(PiParameter piParameter) {
        Object value = piParameter.getValue();
        // getAllowAdjust never returns null, so the unboxing below cannot fail on null.
        Boolean allowAdjust = piParameter.getAllowAdjust();
        
        if (value instanceof Boolean) {
            nBooleanValues++;
        }
        else if (value instanceof Double) {
            if (allowAdjust) 
                nDoubleAdjustValues++;
            nDoubleValues++;
        }
        else if (value instanceof Integer) {
            if (allowAdjust) 
                nIntAdjustValues++;
            nIntValues++;
        }
        else if (value instanceof String) {
            nStringValues++;
        }
        else
            throw new IllegalArgumentException("Argument values does not fall under category Boolean/Double/Interger/String Java Object");
    }
    
    
    private void updateCount_remove(PiParameter piParameter) {
        Object value = piParameter.getValue();
        Boolean allowAdjust = piParameter.getAllowAdjust();
        
        if (value instanceof Boolean) {
            nBooleanValues--;
        }
        else if (value instanceof Double) {
            if (allowAdjust) 
                nDoubleAdjustValues--;
            nDoubleValues--;
        }
        else if (value instanceof Integer) {
            if (allowAdjust) 
                nIntAdjustValues--;
            nIntValues--;
        }
        else if (value instanceof String) {
            nStringValues--;
        }
        else
            throw new IllegalArgumentException("Argument values does not fall under category Boolean/Double/Interger/String Java Object");
    }
    
    /**
     * Add a parameter to a pi parameter file
     * @param piParameter parameter object to add to the piparameters file
     */
    public void addParameter(PiParameter piParameter) {
        PiParameter oldParameter;
        String id = piParameter.getId();
        HashMap idList = (HashMap)listPiParameter.get(id);
        if (idList == null) {
            idList = new HashMap();
            listPiParameter.put(id, idList);
        }
        
        // Adding with an existing id and name replaces the earlier parameter. Its counts are
        // subtracted again, so each counter still reflects what is stored.
        oldParameter = (PiParameter)idList.put(piParameter.getName(), piParameter);
        updateCount_add(piParameter);
        if (oldParameter != null)
            updateCount_remove(oldParameter);
    }
    
    /**
     * Remove a parameter from a (current) pi par file
     * @param id id to remove
     * @param name name of the parameter to remove
     */
    public void removeParameter(String id, String name) {
        HashMap listOfParams = (HashMap) listPiParameter.get(id); 
        if (listOfParams != null) {
            // Removing an unknown id or name does nothing. The inner map stays even when it
            // becomes empty, so getIds still lists that id.
            PiParameter piParameter = (PiParameter)listOfParams.remove(name);
            if (piParameter != null)
                updateCount_remove(piParameter);
        }
    }


    /**
     *  Get list of parameters that may be adjusted 
     * @return list of parameters
     */
    public String[] getAllowAdjustParameters() {
        ArrayList strings = new ArrayList();
        for (Iterator iter = listPiParameter.values().iterator(); iter.hasNext(); ) {
            HashMap listOfParams = (HashMap) iter.next();
            
            for (Iterator iter2 = listOfParams.values().iterator(); iter2.hasNext(); ) {
                PiParameter piParameter = (PiParameter) iter2.next();
                // A name can appear more than once when several ids allow adjusting a parameter of
                // that name.
                if (piParameter.getAllowAdjust())
                    strings.add(piParameter.getName());
            }
        }
        
        return (String[]) strings.toArray(new String[strings.size()]);
    }
    
    /**
     * Does any id have at least one parameter with a certain name?
     * @param name   parameter name
     * @return true if any id has a parameter with certain name
     */
    public boolean containsParameter(String name) {
        // A null id searches every id.
        return getPiParameter(null, name) != null;
    }

    /**
     * Does a user with a specific id have a parameter with a certain name?
     * @param id user id 
     * @param name   parameter name
     * @return true if the user with a specific id has a parameter with certain name
     */
    public boolean containsParameter(String id, String name) {
        return getPiParameter(id, name) != null;
    }

    
    /**
     * @return number of Strings values
     */
    public int getNumberStringValues() {
        return nStringValues;
    }

    /**
     * @return number of Double values
     */
    public int getNumberDoubleValues() {
        return nDoubleValues;
    }

    /**
     * @return number of Integer values
     */
    public int getNumberIntValues() {
        return nIntValues;
    }

    /**
     * @return number of Double values that may be adjuted
     */
    public int getNumberDoubleAdjustValues() {
        return nDoubleAdjustValues;
    }

    /**
     * @return number of Integer values that may be adjuted
     */
    public int getNumberIntAdjustValues() {
        return nIntAdjustValues;
    }

    /**
     * @return number of Boolean values
     */
    public int getNumberBooleanValues() {
        return nBooleanValues;
    }
    
    /**
     * @return total number of parameters
     */
    public int size() {
        // Counted from the nested maps, not from the per-type counters.
        int size = 0;
        for (Iterator iter = listPiParameter.values().iterator(); iter.hasNext(); ) {
            HashMap list = (HashMap) iter.next();
            size += list.size();
        }
        
        return size;
    }
    
    /**
     * Returns the selected parameter. The function returns the first parameter with the correct name
     * it can find otherwise null.
     * @param name The value we are looking for
     * @return The PiParameter
     */
    public PiParameter getPiParameter(String name) {
        return getPiParameter(null, name);
    }

    
    /**
     * Returns the selected parameter.
     * @param id The id of user we are looking for; otherwise any id will do
     * @param name The value we are looking for
     * @return The PiParameter
     */
    public PiParameter getPiParameter(String id, String name) {
        // With a null id the search walks all ids in HashMap order, so which match is returned is
        // unspecified when several ids share the name.
        if (id == null) {
            for (Iterator iter = listPiParameter.values().iterator(); iter.hasNext(); ) {
                HashMap list = (HashMap) iter.next();
                Object parameter = list.get(name);
                if (parameter != null) {
                    return (PiParameter)parameter;                    
                }
            }
        }
        
        // After the loop, a null id falls through to a lookup under the null key.
        HashMap listOfParams = (HashMap) listPiParameter.get(id);
        if (listOfParams != null)
            return (PiParameter) listOfParams.get(name);
        
        return null;
    }

    /**
     * @return all PiParameter
     */
    public PiParameter[] getPiParameter() {
        ArrayList paramList = new ArrayList();
        for (Iterator iter = listPiParameter.values().iterator(); iter.hasNext(); ) {
            HashMap list = (HashMap) iter.next();
            paramList.addAll(list.values());
        }

        // The order follows HashMap iteration, not the order of addition.
        return (PiParameter[])paramList.toArray(new PiParameter[paramList.size()]);
    }

    /**
     * Return a copy of all piParameters
     * @return copy of PiParameters in array format
     */
    public PiParameter[] getPiParameterCopy() {
        PiParameter[] parameters = getPiParameter();
        PiParameter[] clones = new PiParameter[parameters.length];
        
        for (int i=0; i<parameters.length; i++)
            clones[i] = parameters[i].clone();
        
        return clones;
    }
    
    
    @Override
    public boolean equals(Object o) {
    	if (this == o) return true;
    	if (!(o instanceof PiParameters)) {
    		return false;
    	}
    	
    	PiParameters piParameters = (PiParameters)o;
    	if (!ownerName.equals(piParameters.ownerName)) {
    		return false;
    	}
    	
    	// Compares the nested maps. PiParameter does not override equals, so two instances match
    	// only when they hold the same parameter objects.
    	if (!listPiParameter.equals(piParameters.listPiParameter)) {
    		return false;
    	}
    	return true;    	
    }
    
	public void close() {
		// none of the data structures needs closing
	}
	
    /**
     * Parameters are written in getPiParameter order, which need not match the order they were
     * read in.
     */
    public static ParametersComplexType getCastorObject(PiParameters piParameters) {
        if (piParameters == null)
            throw new IllegalArgumentException("Argument piParameters missing");
        
        ParametersComplexType parametersComplexType = new ParametersComplexType();
        
        PiParameter[] parameters = piParameters.getPiParameter();
        for (int i=0; i<parameters.length; i++)
            parametersComplexType.addParam(parameters[i].getCastorObject());
        
        return parametersComplexType;
    }
}
