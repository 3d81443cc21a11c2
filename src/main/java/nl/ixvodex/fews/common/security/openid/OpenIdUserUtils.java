package nl.ixvodex.fews.common.security.openid;

import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.fews.common.tables.UsersTable;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.util.TextUtils;

public final class OpenIdUserUtils {

    private OpenIdUserUtils() {
    }

    /**
     * Candidates are at most 30 characters. The preferred name comes first if it fits. Then come
     * ten names with a digit 0-9 appended, the root cut to 29 characters so root plus digit still
     * fits. A 35-character name gives only its first 29 characters plus "0" to "9".
     */
    public static List<String> getValidUserNames(String preferredUserName) {
        final List<String> validUserNames = new ArrayList<>();
        // Add preferred user name, unless it is too long:
        if (preferredUserName.length() <= 30) {
            validUserNames.add(preferredUserName);
        }
        // Generate potentially valid user names:
        String rootUserName = preferredUserName.length() >= 30 ? preferredUserName.substring(0, 29) : preferredUserName;
        for (int i = 0; i < 10; i++) {
            validUserNames.add(String.format("%s%d", rootUserName, i));
        }
        return validUserNames;
    }

    /**
     * Returns the email address itself when a user with that email already exists. Otherwise it
     * returns the first free candidate built from the part before '@', or from the whole address
     * when there is no '@'. Returns null if all candidates are taken.
     */
    public static String determineUserNameByEmailAddress(ExtendedConnection connection, String emailAddress) throws Exception {
        // Prefer the email address as established user name:
        Object foundUser = UsersTable.getByEmail(connection, emailAddress);
        if (foundUser != null) {
            return emailAddress;
        }

        // If we cannot use the email address as user name then find an available one:
        String localPart = TextUtils.defaultIfNull(TextUtils.leftFrom(emailAddress, '@'), emailAddress);
        List<String> validUserNames = getValidUserNames(localPart);
        String availableUserName = null;
        for (String validUserName : validUserNames) {
            foundUser = UsersTable.getByName(connection, validUserName);
            if (foundUser == null) {
                availableUserName = validUserName;
                break;
            }
        }
        return availableUserName;
    }

}
