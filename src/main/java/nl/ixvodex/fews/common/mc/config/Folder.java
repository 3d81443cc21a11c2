/*
 * Holds the same four values as Bookmark, an id, owning mcId, name and url, stored unchecked in
 * the constructor and read only through getters; the two classes share no code or type.
 */
package nl.ixvodex.fews.common.mc.config;

import nl.ixvodex.util.Clasz;

public final class Folder {

    public static final Clasz<Folder> clasz = Clasz.get(Folder.class);

    private final String id;
    private final String mcId;
    private final String name;
    private final String url;

    public Folder(final String id, final String mcId, final String name, final String url) {
        this.id = id;
        this.mcId = mcId;
        this.name = name;
        this.url = url;
    }

    public String getId() {
        return id;
    }

    public String getMcId() {
        return mcId;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

}
