/*
 * Base for general adapter activities: holds a description and the owning adapter. A null adapter
 * is rejected at construction, so subclasses can use getGeneralAdapter without a check. toString
 * returns only the description, which subclasses append to their own text.
 */
package nl.ixvodex.fews.system.plugin.generaladapter;

public abstract class GeneralAdapterActivity implements GeneralAdapterRunnable {

    private String description;
    private GeneralAdapter generalAdapter;

    public GeneralAdapterActivity(String description, GeneralAdapter generalAdapter) throws Exception {
        if (generalAdapter == null) throw new GeneralAdapterException("GeneralAdapter is null.");
        this.description = description;
        this.generalAdapter = generalAdapter;
    }

    public String getDescription() {
        return description;
    }

    public GeneralAdapter getGeneralAdapter() {
        return generalAdapter;
    }

    public String toString() {
        return description;
    }
}
