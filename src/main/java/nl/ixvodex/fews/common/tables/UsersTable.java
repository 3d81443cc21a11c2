/*
 * Manages the Users table: lookups by name, email or primary key, insert, update, soft delete by
 * renaming a user to the "*deleted" marker, and queueing of a user's rows in related tables for
 * deletion. Name and email lookups compare in upper case. When several rows match, they return the
 * one with the latest modificationTime, with globalRowId breaking ties. The SQL contains bracketed
 * optional parts such as "[, userDisplayName]". When that column is absent, findParameter returns
 * -2 and add/update put the display name into emailAddress. parseRow later reads a stored address
 * with no "@" back as a display name. addIfAbsent calls get and then upsert, and upsert ends in
 * add or update, so these form the find-or-create path.
 */
package nl.ixvodex.fews.common.tables;

import nl.ixvodex.fews.common.mc.User;
import nl.ixvodex.fews.common.rollingbarrel.DeletedRowsBuilder;
import nl.ixvodex.fews.common.rollingbarrel.DeletedRowsProcessor;
import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.MemoryResultSet;
import nl.ixvodex.util.TextUtils;

import static nl.ixvodex.fews.common.sql.FewsSqlUtils.checkIndex;
import static nl.ixvodex.fews.common.sql.FewsSqlUtils.checkPrimaryKey;
import static nl.ixvodex.fews.common.sql.FewsSqlUtils.commitInsert;
import static nl.ixvodex.fews.common.sql.FewsSqlUtils.getGlobalRowIdRegenerationTime;
import static nl.ixvodex.fews.common.sql.FewsSqlUtils.getMcId;
import static nl.ixvodex.fews.common.sql.FewsSqlUtils.tryCommitExecuteUpdate;
import static nl.ixvodex.util.Arguments.require;
import static nl.ixvodex.util.TextUtils.join;
import static nl.ixvodex.util.TextUtils.leftFrom;
import static nl.ixvodex.util.TextUtils.leftUtf;
import static nl.ixvodex.util.TextUtils.split;
import static nl.ixvodex.util.TextUtils.toFirstLetterUppercase;
import static nl.ixvodex.util.TextUtils.trimToNull;

public final class UsersTable {
    /**
     * This is the userName given to soft-deleted users. add and update refuse it, and getAll and
     * getByEmail filter it out.
     */
    private static final String DELETED_USER = "*deleted";

    private final ExtendedDataSource dataSource;

    public UsersTable(final ExtendedDataSource dataSource) {this.dataSource = dataSource;}

    public void checkKeysAndIndices() throws Exception {
        checkPrimaryKey(dataSource, "Users", "mcId", "entryId");
        checkIndex(dataSource, "Users", true, "globalRowId");
        checkIndex(dataSource, "Users", false, "userName");
    }

    public boolean exists() throws Exception {
        return dataSource.tableExists("Users");
    }

    /**
     * get may already write an email address to a found user. If get finds nothing, upsert
     * searches again by name and display name on dataSource rather than on the local source.
     */
    public User addIfAbsent(final String userName, final String userDisplayName, final String emailAddress) throws Exception {
        User existingUser = get(userName, userDisplayName, emailAddress);
        if (existingUser != null)
            return existingUser;
        return upsert(userName, userDisplayName, emailAddress);
    }

    /**
     * Lookups go in this order: by email, then by userName, then by userDisplayName, which is also
     * matched against the userName column. Example: userName "u1" with email "u1@host" misses on
     * email and then looks up "u1". If a user is found by name and has no stored email, the given
     * email is saved through update. The returned User still carries the old null email.
     */
    public User get(final String userName, final String userDisplayName, final String emailAddress) throws Exception {
        final ExtendedDataSource localDataSource = dataSource.getLocal();
        User result = null;
        if (emailAddress != null) {
            result = localDataSource.tryExecute(con -> getByEmail(con, emailAddress));
            if (result != null) {
                return result;
            }
            // don't do a check by name if the email address == the user name. This saves
            // some SQL executions, since there won't be any user registered for the email address.
            if (TextUtils.equals(userName, emailAddress)) {
                return null;
            }
        }
        result = localDataSource.tryExecute(con -> getByName(con, userName));
        if (result == null && userDisplayName != null) {
            result = localDataSource.tryExecute(con -> getByName(con, userDisplayName));
        }
        if (result == null)
            return null;
        if (emailAddress != null && result.getEmailAddress() == null) {
            update(new User(result.getMcId(), result.getEntryId(), result.getUserName(), result.getUserDisplayName(), emailAddress));
        }
        return result;
    }

    /**
     * An existing user keeps its names, but its email is replaced by the argument, even when the
     * argument is null.
     */
    public User upsert(final String userName, final String displayName, final String emailAddress) throws Exception {
        require.notNull(userName).notNull(displayName).nullable(emailAddress);
        if (emailAddress != null) {
            require.isTrue(String::contains, "@", emailAddress);
        }

        User user = getByName(userName);
        if (user == null)
            user = getByName(displayName);

        if (user == null) {
            return add(userName, displayName, emailAddress);
        } else {
            final User newUser = new User(user.getMcId(), user.getEntryId(), user.getUserName(), user.getUserDisplayName(), emailAddress);
            update(newUser);
            return newUser;
        }
    }

    /**
     * The stored userName is cut to 30 characters and the display name to 128. The returned User
     * holds the untruncated values.
     */
    public User add(final String userName, final String userDisplayName, final String emailAddress) throws Exception {
        require.notNull(userName).notEquals(userName, DELETED_USER).notNull(userDisplayName);

        final String mcId = getMcId(dataSource);

        return dataSource.tryExecute("INSERT INTO Users (mcId, entryId, userName[, userDisplayName], emailAddress)", (con, ps) -> {
            ps.setString("mcId", mcId);
            long entryId = con.getLong("SELECT NEXT VALUE FOR entryIdSequence");
            ps.setLong("entryId", entryId);
            ps.setString("userName", leftUtf(userName, 30));
            // -2: the optional userDisplayName column is not present
            if (ps.findParameter("userDisplayName") == -2 && emailAddress == null) {
                ps.setString("emailAddress", leftUtf(userDisplayName, 128));
            } else {
                ps.setString("emailAddress", emailAddress);
            }
            ps.setString("userDisplayName", leftUtf(userDisplayName, 128));
            commitInsert(ps);
            return new User(mcId, entryId, userName, userDisplayName, emailAddress);
        });
    }

    /**
     * This applies the same missing-column fallback as add, but here the values are not truncated.
     * The returned flag is whatever tryCommitExecuteUpdate reports.
     */
    public boolean update(final User user) throws Exception {
        require.notNull(user.getMcId())
                .isTrue(user.getEntryId() > -1);
        require.notEquals(user.getUserName(), DELETED_USER);


        return dataSource.tryExecute("UPDATE Users SET [userDisplayName=?,] emailAddress=?, userName=? WHERE mcId=? AND entryId=?", (ps) -> {
            ps.setString("mcId", user.getMcId());
            ps.setLong("entryId", user.getEntryId());
            ps.setString("userName", user.getUserName());
            if (ps.findParameter("userDisplayName") == -2 && user.getEmailAddress() == null) {
                ps.setString("emailAddress", user.getUserDisplayName());
            } else {
                ps.setString("emailAddress", user.getEmailAddress());
            }
            ps.setString("userDisplayName", user.getUserDisplayName());
            return tryCommitExecuteUpdate(ps);
        });
    }

    /**
     * Rows are sorted by userName, then modificationTime, then globalRowId.
     * isKeyDifferentFromNextRow keeps only the last row of each run that shares a userName, which
     * is the newest. Example: two "u1" rows with modificationTime 5 and 9 give one User, the one
     * from the row with 9.
     */
    public User[] getAll() throws Exception {
        final MemoryResultSet resultSet = dataSource.parse(
                "SELECT mcId, entryId, userName[, userDisplayName], emailAddress, modificationTime, globalRowId FROM Users WHERE userName <> '*deleted' "
                , MemoryResultSet::new);
        if (resultSet.isEmpty()) {
            return User.clasz.emptyArray();
        }
        resultSet.sort("userName", "modificationTime", "globalRowId");
        resultSet.setKeyColumns("userName");
        return resultSet.toArrayWhere(User.clasz, resultSet::error, resultSet::isKeyDifferentFromNextRow, () -> parseRow(resultSet));
    }

    /**
     * Returns null without querying when the Users table does not exist.
     */
    public User getByName(final String userName) throws Exception {
        if (!dataSource.tableExists("Users")) {
            return null;
        }
        return dataSource.tryExecute(c -> getByName(c, userName));
    }

    /**
     * The name is cut to 30 characters before upper-casing, matching how add truncates, so a long
     * name still finds its stored row. Rows named "*deleted" are not excluded here.
     */
    public static User getByName(final ExtendedConnection con, final String userName) throws Exception {
        require.notNull(con).notNull(userName);
        final MemoryResultSet resultSet = con.parse("SELECT mcId, entryId, userName [, userDisplayName], emailAddress, modificationTime, globalRowId FROM Users WHERE UPPER(userName) = ?",
                ps -> {
                    ps.setString(1, leftUtf(userName, 30).toUpperCase());
                    ps.setFetchSize(0);
                },
                MemoryResultSet::new);
        if (resultSet.isEmpty())
            return null;
        resultSet.sort("modificationTime", "globalRowId");
        resultSet.last();
        return parseRow(resultSet);
    }

    /**
     * Unlike getByName, the address is not truncated and soft-deleted rows are excluded.
     */
    public static User getByEmail(final ExtendedConnection con, final String emailAddress) throws Exception {
        require.notNull(con).notNull(emailAddress);
        final MemoryResultSet resultSet = con.parse("SELECT mcId, entryId, userName as userName [, userDisplayName], emailAddress, modificationTime, globalRowId FROM Users WHERE UPPER(emailAddress) = ? AND userName <> ?",
                ps -> {
                    ps.setString(1, emailAddress.toUpperCase());
                    ps.setString(2, DELETED_USER);
                    ps.setFetchSize(0);
                },
                MemoryResultSet::new);
        if (resultSet.isEmpty())
            return null;
        resultSet.sort("modificationTime", "globalRowId");
        resultSet.last();
        return parseRow(resultSet);
    }

    /**
     * Returns null, not an empty array, when nothing matches. Otherwise it returns every matching
     * row, including soft-deleted ones, in result-set order.
     */
    public User[] getAllUsersByNameForDeletion(final String userName) throws Exception {
        require.notNull(userName);
        final MemoryResultSet resultSet = dataSource.getLocal().parse("SELECT mcId, entryId, userName as userName [, userDisplayName], emailAddress, modificationTime, globalRowId FROM Users WHERE UPPER(userName) = ?",
                ps -> ps.setString(1, leftUtf(userName, 30).toUpperCase()),
                MemoryResultSet::new);
        if (resultSet.isEmpty())
            return null;
        resultSet.setKeyColumns("userName");
        return resultSet.toArray(User.clasz, resultSet::error, () -> parseRow(resultSet));
    }

    /**
     * When several rows match, the one with the latest creationTime is kept, not the one with the
     * latest modificationTime.
     */
    public User getByPrimaryKey(final long entryId, final String mcId) throws Exception {
        final MemoryResultSet resultSet = dataSource.getLocal().parse(
                "SELECT mcId, entryId, userName[, userDisplayName], emailAddress, creationTime, globalRowId FROM Users WHERE entryId = ? AND mcId= ?",
                p -> {p.setLong("entryId", entryId); p.setString("mcId", mcId); },
                MemoryResultSet::new);
        if (resultSet.isEmpty())
            return null;
        resultSet.sort("creationTime", "globalRowId");
        resultSet.last();
        return parseRow(resultSet);
    }

    /**
     * The display name falls back first to one derived from the email and then to userName. An
     * email without "@" is dropped only after that step, so a display name that add or update
     * stored in emailAddress becomes the display name again: convertEmailToUserDisplayName returns
     * the whole string when leftFrom yields null.
     */
    private static User parseRow(ExtendedResultSet resultSet) throws Exception {
        final String mcId = resultSet.getRequiredString("mcId");
        final long entryId = resultSet.getRequiredLong("entryId");
        final String userName = resultSet.getRequiredString("userName");

        String userDisplayName = trimToNull(resultSet.getString("userDisplayName"));
        String emailAddress = trimToNull(resultSet.getString("emailAddress"));

        if (userDisplayName == null && emailAddress != null)
            userDisplayName = convertEmailToUserDisplayName(emailAddress);
        if (userDisplayName == null)
            userDisplayName = userName;
        if (emailAddress != null && !emailAddress.contains("@")) {
            emailAddress = null;
        }

        return new User(mcId, entryId, userName, userDisplayName, emailAddress);
    }

    /**
     * The part before "@" is split on dots, and only the first and last parts get a capital first
     * letter. Example: "first.middle.last@host" gives the parts First, middle and Last, which
     * TextUtils.join then joins.
     */
    private static String convertEmailToUserDisplayName(final String emailAddress) {
        final String username = leftFrom(emailAddress, '@');
        if (username == null) {
            return emailAddress;
        }
        if (!username.contains(".")) {
            return username;
        }

        final String[] nameComponents = split(username, '.');
        nameComponents[0] = toFirstLetterUppercase(nameComponents[0]);
        nameComponents[nameComponents.length - 1] = toFirstLetterUppercase(nameComponents[nameComponents.length - 1]);
        return join(nameComponents);
    }

    /**
     * This is a soft delete. Only userName changes, so the row and any mappings that reference it
     * through the foreign key stay in place.
     */
    public void markDeleted(User user) throws Exception {
        dataSource.execute("UPDATE Users SET userName=? WHERE entryId = ? AND mcId=?",
                ps -> {
                    ps.setString("userName", DELETED_USER);
                    ps.setLong("entryId", user.getEntryId());
                    ps.setString("mcId", user.getMcId());
                    tryCommitExecuteUpdate(ps);
                });
    }

    /**
     * Queues the user's rows from UserSettings, AccessKeyHashes and UserToGroupsMappings, but not
     * the Users row itself. Both the processor and the builder use "AI". If none of the three
     * tables has rows for the user, the method returns before a new globalRowId is drawn from
     * Sequences.
     */
    public static void addRelatedRowsToDeletedRowsTable(User user, ExtendedDataSource dataSource) throws Exception {
        var settingsTable = new UserSettingsTable(dataSource);
        var accessKeyHashTable = new AccessKeyHashesTable(dataSource);
        var userToGroupsMappingsTable = new UserToGroupsMappingsTable(dataSource);
        var rawData = new DeletedRowsProcessor(dataSource, "AI", new RowIdSet(), Long.MAX_VALUE);
        var deletedRows = new DeletedRowsBuilder(getGlobalRowIdRegenerationTime(dataSource), "AI");
        deletedRows.addForEach("USERSETTINGS", settingsTable.getRowIds(user));
        deletedRows.addForEach("ACCESSKEYHASHES", accessKeyHashTable.getRowIds(user));
        deletedRows.addForEach("USERTOGROUPSMAPPINGS", userToGroupsMappingsTable.getRowIds(user));
        if (deletedRows.isEmpty())
            return;
        rawData.deleteRows(deletedRows.build(Sequences.getNewGlobalRowId(dataSource)));
    }
}
