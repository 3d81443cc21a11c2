/*
 * Immutable link from one user, identified by mcId and entryId, to one user group name; the
 * constructor stores its three arguments as given, without any checks, and the class only offers
 * getters to read them back.
 */
package nl.ixvodex.fews.common.mc;

import nl.ixvodex.util.Clasz;

public final class UserToGroupMapping {

    public static final Clasz<UserToGroupMapping> clasz = Clasz.get(UserToGroupMapping.class);

    private final String userMcId;
    private final long   userEntryId;
    private final String userGroup;

    public UserToGroupMapping(final String userMcId, final long userEntryId, final String userGroup) {
        this.userMcId = userMcId;
        this.userEntryId = userEntryId;
        this.userGroup = userGroup;
    }

    public String getUserMcId() {
        return userMcId;
    }

    public long getUserEntryId() {
        return userEntryId;
    }

    public String getUserGroup() {
        return userGroup;
    }

}
