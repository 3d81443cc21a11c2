/*
 * Immutable user entry tied to an MC id whose fields are checked once in the constructor. toString
 * shows the user name and adds the display name in parentheses only when the two differ.
 */
package nl.ixvodex.fews.common.mc;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;

public class User {
    public static final Clasz<User> clasz = Clasz.get(User.class);

    private final String mcId;
    private final long entryId;
    private final String userName;
    private final String userDisplayName;
    private final String emailAddress;

    public User(String mcId, long entryId, String userName, String userDisplayName, String emailAddress) {
        // Rejects a null MC id, user name or display name, a negative entry id, and an email
        // address that does not contain '@'.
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

    public String toString() {
        // Example: name 'admin' with display name 'Administrator' gives 'admin (Administrator)',
        // while identical values give just 'admin'.
        if (userName.equals(userDisplayName))
            return userName;
        return userName + " (" + userDisplayName + ")";
    }
}
