/*
 * Holds one model of a PRTF location: its id, a numeric index parsed from the id, free-form
 * parameters and a default flag. Equality uses the id, while ordering uses the display name.
 */
package nl.ixvodex.fews.gui.plugin.prtf;

import java.util.HashMap;

public class PrtfModel implements Comparable {
    private String id;
    private int index;
    private HashMap paramMap = new HashMap();
    private boolean isDefault = false;

    public PrtfModel(String id) {
        if(id == null) throw new IllegalArgumentException("id missing");
        setId(id);
    }

    /**
     * The index is the text after the first underscore. "m_3" gives 3, but "m_x", "a_b_2" and ids
     * without an underscore give -1.
     */
    public void setId(String id) {
        if(id == null) throw new IllegalArgumentException("id missing");
        this.id = id;

        int index = id.indexOf('_');
        if(index > -1) {
            index++;
            String sIndex = id.substring(index);
            try {
                this.index = Integer.parseInt(sIndex);
            }catch (NumberFormatException e) {
                this.index = -1;
            }
        }
        else this.index = -1;

    }

    public String getId() {
        return id;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Uses the modelname parameter, or falls back to the id.
     */
    public String getName() {
        String name = (String)paramMap.get("modelname");
        if(name == null) name = id;
        return name;
    }

    public void addParameter(String paramId, Object value) {
        paramMap.put(paramId, value);
    }

    public Object getParameter(String paramId) {
        return paramMap.get(paramId);
    }

    public String toString() {
        return getName();
    }

    public int compareTo(Object o) {
        return toString().compareTo(o.toString());
    }

    /**
     * Only the id counts here, unlike compareTo, which compares names.
     */
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PrtfModel)) return false;

        final PrtfModel prtfModel = (PrtfModel) o;

        if (!id.equals(prtfModel.id)) return false;

        return true;
    }

    public int hashCode() {
        return id.hashCode();
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean aDefault) {
        isDefault = aDefault;
    }

    /**
     * Any value stored under showTuneDialog marks the model as tuned.
     */
    public boolean isTuned() {
        return getParameter("showTuneDialog") != null;
    }

}
