/*
 * Immutable value holding one user's identity: mcId, a numeric entryId, login name, display name
 * and e-mail address, validated once in the constructor and afterwards only read back through
 * getters.
 */
package nl.ixvodex.fews.common.mc;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;

public final class User {

    public static final Clasz<User> clasz = Clasz.get(User.class);

    private final String mcId;
    private final long   entryId;
    private final String userName;
    private final String userDisplayName;
    private final String emailAddress;

    public User(final String mcId, final long entryId, final String userName, final String userDisplayName, final String emailAddress) {
        // Validation runs before any field is assigned, chained on Arguments.require: mcId,
        // userName and userDisplayName against null, entryId against negatives, and the e-mail
        // address through a String::contains test with "@".
        Arguments.require.notNull(mcId)
                .notNegative(entryId)
                .notNull(userName)
                .notNull(userDisplayName)
                .isTrue(String::contains, "@", emailAddress);
        this.mcId = mcId;
        this.entryId = entryId;
        this.userName = userName;
        this.userDisplayName = userDisplayName;
        this.emailAddress = emailAddress;
    }

    public String getMcId() {
        return mcId;
    }

    public long getEntryId() {
        return entryId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserDisplayName() {
        return userDisplayName;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    @Override
    public String toString() {
        // Prefers the e-mail address; otherwise shows the login name alone when it equals the
        // display name, or both together, e.g. "ops" and "Operator" give "ops (Operator)".
        if (emailAddress != null) return emailAddress;
        if (userName.equals(userDisplayName)) return userName;
        return userName + " (" + userDisplayName + ")";
    }
}
