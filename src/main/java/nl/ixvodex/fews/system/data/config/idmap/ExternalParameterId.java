/*
 * Holds an immutable external parameter id with an optional qualifier; both constructors reject a
 * null id, so getId never returns null, while getQualifierId may.
 */
package nl.ixvodex.fews.system.data.config.idmap;

public class ExternalParameterId {
    private final String id;
    private final String qualifierId;

    public ExternalParameterId(String id) {
        if (id == null) {
            throw new IllegalArgumentException("Argument id is null");
        }
        this.id = id;
        // The one-argument form always leaves the qualifier null.
        this.qualifierId = null;
    }

    public ExternalParameterId(final String id, final String qualifierId) {
        if (id == null) {
            throw new IllegalArgumentException("Argument id is null");
        }
        this.id = id;
        // The qualifier is stored unchecked and may be null.
        this.qualifierId = qualifierId;
    }

    public String getId() {
        return id;
    }

    public String getQualifierId() {
        return qualifierId;
    }
}
