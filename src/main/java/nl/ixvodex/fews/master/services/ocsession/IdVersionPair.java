package nl.ixvodex.fews.master.services.ocsession;

/**
 * A config file id with the version the MC holds of it.
 */
public class IdVersionPair {
    private final String id;
    private final String version;

    public IdVersionPair(String id, String version) {
        this.id = id;
        this.version = version;
    }

    public String getId() {
        return id;
    }

    public String getVersion() {
        return version;
    }
}
