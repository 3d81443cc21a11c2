/*
 * Immutable named link with an id, the mcId it belongs to, a display name and a url; the
 * constructor stores all four as given, with no null or format checks, and only getters read them
 * back.
 */
package nl.ixvodex.fews.common.mc.config;

import nl.ixvodex.util.Clasz;

public final class Bookmark {

    public static final Clasz<Bookmark> clasz = Clasz.get(Bookmark.class);

    private final String id;
    private final String mcId;
    private final String name;
    private final String url;

    public Bookmark(final String id, final String mcId, final String name, final String url) {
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
