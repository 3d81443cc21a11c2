/*
 * Holds one data set location: its parameters, its models and the group membership stamped on it
 * by PrtfGroup. The parameter map also stores the linked FEWS and scenario Location objects under
 * the reserved keys fewssitename and fewsscenarioname, so getParameters lists those keys once they
 * are set. Equality and hashing use the group id, location id and subgroup id, which setters can
 * change.
 */
package nl.ixvodex.fews.gui.plugin.prtf;

import java.util.Arrays;
import java.util.HashMap;

import nl.ixvodex.fews.system.data.config.region.Location;

public class PrtfLocation implements Comparable {
    public final static String ALL_LOCATIONS = "all locations";
    private String groupId;
    private final String id;
    private HashMap paramMap = new HashMap();
    private HashMap modelMap = new HashMap();
    private String subGroupId;

    public PrtfLocation(String id) {
        if(id == null) throw new IllegalArgumentException("id missing");
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /**
     * Uses the sitename parameter, or falls back to the id.
     */
    public String getName() {
        String name = (String)paramMap.get("sitename");
        if(name == null) name = id;
        return name;
    }

    /**
     * Returns the linked FEWS location, or a new Location built from the id when none has been
     * linked.
     */
    public Location getFewsLocation() {
        Object location = paramMap.get("fewssitename");
        if(location != null)
            return (Location)location;
        return new Location(id);
    }

    public void setFewsLocation(Location location) {
        paramMap.put("fewssitename",location);
    }

    public void setScenarionLocation(Location location) {
        paramMap.put("fewsscenarioname", location);
    }

    /**
     * Falls back to the FEWS location when no scenario location is linked.
     */
    public Location getScenarioLocation() {
        Object location = paramMap.get("fewsscenarioname");
        if(location != null) {
            return (Location)location;
        }
        return getFewsLocation();
    }

    public void addParameter(String paramId, Object value) {
        paramMap.put(paramId, value);
    }

    public Object getParameter(String paramId) {
        return paramMap.get(paramId);
    }

    public String[] getParameters() {
        return (String[]) paramMap.keySet().toArray(new String[paramMap.size()]);
    }

    /**
     * The defaultmodel parameter must be set before models are added to have any effect, and it
     * must parse as an int. For example, defaultmodel "2" marks a model whose id is "m_2" as
     * default. Models are keyed by name, so a second model with the same name replaces the first.
     */
    public void addModel(PrtfModel prtfModel) {
        String sIndex = (String)getParameter("defaultmodel");

        if(sIndex != null) {
            int defaultIndex = Integer.parseInt(sIndex);
            prtfModel.setDefault(prtfModel.getIndex() == defaultIndex);
        }

        modelMap.put(prtfModel.getName(), prtfModel);
    }

    public PrtfModel getModel(String modelName) {
        return (PrtfModel)modelMap.get(modelName);
    }

    public PrtfModel[] getModels() {
        PrtfModel[] prtfModels = (PrtfModel[]) modelMap.values().toArray(new PrtfModel[modelMap.size()]);
        Arrays.sort(prtfModels);
        return prtfModels;
    }

    /**
     * Picks the first model marked default in name order, otherwise the first by name. Returns
     * null when there are no models.
     */
    public PrtfModel getDefaultModel() {
        PrtfModel[] models = getModels();
        for(int i=0;i<models.length;i++) {
            PrtfModel model = models[i];
            if(model.isDefault())
                return model;
        }
        if(models.length > 0)
            return models[0];
        return null;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setSubGroupId(String subGroupId) {
        this.subGroupId = subGroupId;
    }

    public String getSubGroupId() {
        return subGroupId;
    }

    public String toString() {
        Location fewsLocation = getFewsLocation();
        if(fewsLocation != null)
            return fewsLocation.getName();
        return getName();
    }

    /**
     * Changing the group or subgroup id changes equality and the hash, so set them before putting
     * the location in a hash-based collection.
     */
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PrtfLocation)) return false;

        final PrtfLocation prtfLocation = (PrtfLocation) o;

        if (groupId != null ? !groupId.equals(prtfLocation.groupId) : prtfLocation.groupId != null) return false;
        if (!id.equals(prtfLocation.id)) return false;
        if (subGroupId != null ? !subGroupId.equals(prtfLocation.subGroupId) : prtfLocation.subGroupId != null) return false;

        return true;
    }

    public int hashCode() {
        int result = (groupId != null ? groupId.hashCode() : 0);
        result = 29 * result + id.hashCode();
        result = 29 * result + (subGroupId != null ? subGroupId.hashCode() : 0);
        return result;
    }

    /**
     * Orders by the display text from toString, which is the FEWS location's name.
     */
    public int compareTo(Object o) {
        return toString().compareTo(o.toString());
    }
}
