/*
 * Edits an MCComplexType configuration tree in place and then wraps it, along with the tree it
 * started from, in an McConfig through build(). Each section getter follows a get-or-create
 * pattern: it returns the existing section, or creates an empty one, attaches it to its parent and
 * returns it. Nested getters chain these calls, so one call may create several levels of the tree.
 * The add methods append to the sections these getters return. clearBeforeDownload empties the
 * server-supplied sections on the edited tree so later adds start from nothing.
 */
package nl.ixvodex.fews.common.mc.config;

import nl.ixvodex.fews.castor.AdminInterfaceComplexType;
import nl.ixvodex.fews.castor.BookmarkComplexType;
import nl.ixvodex.fews.castor.BookmarksComplexType;
import nl.ixvodex.fews.castor.EventActionComplexType;
import nl.ixvodex.fews.castor.EventActionConfigsComplexType;
import nl.ixvodex.fews.castor.EventActionMappingComplexType;
import nl.ixvodex.fews.castor.EventActionMappingsComplexType;
import nl.ixvodex.fews.castor.FolderComplexType;
import nl.ixvodex.fews.castor.FoldersComplexType;
import nl.ixvodex.fews.castor.FssGroupComplexType;
import nl.ixvodex.fews.castor.FssGroupsComplexType;
import nl.ixvodex.fews.castor.MCComplexType;
import nl.ixvodex.fews.castor.MCLoggingComplexType;
import nl.ixvodex.fews.castor.MCSynchProfilesComplexType;
import nl.ixvodex.fews.castor.RemoteMCComplexType;
import nl.ixvodex.fews.castor.RemoteMCsComplexType;
import nl.ixvodex.fews.castor.SynchComplexType;
import nl.ixvodex.fews.castor.TaskComplexType;
import nl.ixvodex.fews.castor.TaskGroup;
import nl.ixvodex.fews.castor.TaskRunDispatcherComplexType;
import nl.ixvodex.fews.castor.TasksComplexType;
import nl.ixvodex.fews.castor.TimeZoneComplexType;
import nl.ixvodex.fews.castor.WhatIfScenarioComplexType;
import nl.ixvodex.fews.castor.WhatIfScenariosComplexType;
import nl.ixvodex.fews.castor.WorkflowMappingComplexType;
import nl.ixvodex.fews.castor.WorkflowMappingsComplexType;
import nl.ixvodex.fews.castor.types.FailoverType;
import nl.ixvodex.fews.castor.types.TaskRunOptionEnumStringType;
import nl.ixvodex.fews.castor.types.TaskStatusEnumStringType;
import nl.ixvodex.fews.common.mc.Task;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.function.Function;

public class McConfigBuilder {
    /**
     * Tree passed to McConfig as the starting point; this class never modifies it directly.
     */
    private final MCComplexType originalMcComplexType;
    /**
     * Tree that every getter, add method and clear in this class reads and modifies.
     */
    private final MCComplexType mcComplexType;

    /**
     * Uses one tree for both roles, so edits and clears made through this builder also appear in
     * the tree returned by getOriginalMcComplexType.
     */
    public McConfigBuilder(MCComplexType originalMcComplexType) {
        this(originalMcComplexType, originalMcComplexType);
    }

    /**
     * Passing two separate trees keeps the original apart from later edits, so clearBeforeDownload
     * leaves the original intact.
     */
    public McConfigBuilder(MCComplexType originalMcComplexType, MCComplexType mcComplexType) {
        this.originalMcComplexType = originalMcComplexType;
        this.mcComplexType = mcComplexType;
    }

    public MCComplexType getOriginalMcComplexType() {
        return originalMcComplexType;
    }

    public MCComplexType getMcComplexType() {
        return mcComplexType;
    }

    /**
     * Returns the logging section, creating and attaching an empty one on first use so later calls
     * return that same instance.
     */
    public MCLoggingComplexType getMCLoggingComplexType() {
        MCLoggingComplexType logging = mcComplexType.getLogging();
        if (logging == null) {
            logging = new MCLoggingComplexType();
            getMcComplexType().setLogging(logging);
        }
        return logging;
    }

    public AdminInterfaceComplexType getAdminInterfaceComplexType() {
        AdminInterfaceComplexType adminInterface = mcComplexType.getAdminInterface();
        if (adminInterface == null) {
            adminInterface = new AdminInterfaceComplexType();
            mcComplexType.setAdminInterface(adminInterface);
        }
        return adminInterface;
    }

    /**
     * Chains through getAdminInterfaceComplexType, so one call can create both the admin interface
     * and its folders section.
     */
    private FoldersComplexType getAdminInterfaceFolders() {
        AdminInterfaceComplexType adminInterfaceComplexType = getAdminInterfaceComplexType();
        FoldersComplexType folders = adminInterfaceComplexType.getFolders();
        if (folders == null) {
            folders = new FoldersComplexType();
            adminInterfaceComplexType.setFolders(folders);
        }
        return folders;
    }

    /**
     * Same two-level get-or-create as the folders section, but for bookmarks.
     */
    private BookmarksComplexType getAdminInterfaceBookmarks() {
        AdminInterfaceComplexType adminInterfaceComplexType = getAdminInterfaceComplexType();
        BookmarksComplexType bookmarks = adminInterfaceComplexType.getBookmarks();
        if (bookmarks == null) {
            bookmarks = new BookmarksComplexType();
            adminInterfaceComplexType.setBookmarks(bookmarks);
        }
        return bookmarks;
    }

    public TaskRunDispatcherComplexType getTaskRunDispatcherComplexType() {
        TaskRunDispatcherComplexType taskRunDispatcher = mcComplexType.getTaskRunDispatcher();
        if (taskRunDispatcher == null) {
            taskRunDispatcher = new TaskRunDispatcherComplexType();
            mcComplexType.setTaskRunDispatcher(taskRunDispatcher);
        }
        return taskRunDispatcher;
    }

    public SynchComplexType getSynchComplexType() {
        SynchComplexType synch = mcComplexType.getSynch();
        if (synch == null) {
            synch = new SynchComplexType();
            mcComplexType.setSynch(synch);
        }
        return synch;
    }

    /**
     * Goes through getSynchComplexType first, so a missing synch section is created before the
     * remote MC list is attached to it.
     */
    public RemoteMCsComplexType getRemoteMCsComplexType() {
        SynchComplexType synchComplexType = getSynchComplexType();
        RemoteMCsComplexType remoteMCs = synchComplexType.getRemoteMCs();
        if (remoteMCs == null) {
            remoteMCs = new RemoteMCsComplexType();
            synchComplexType.setRemoteMCs(remoteMCs);
        }
        return remoteMCs;
    }

    /**
     * Finds a remote MC by a linear scan and returns the first one whose id equals the argument,
     * so duplicate ids resolve to the earliest entry. If none matches, it appends a new entry with
     * that id and returns it. A later call with the same id then finds this entry instead of
     * adding another.
     */
    public RemoteMCComplexType getRemoteMCComplexType(String id) {
        RemoteMCsComplexType remoteMCsComplexType = getRemoteMCsComplexType();
        for (RemoteMCComplexType remoteMC : remoteMCsComplexType.getRemoteMC()) {
            if (remoteMC.getId().equals(id)) {
                return remoteMC;
            }
        }
        RemoteMCComplexType remoteMC = new RemoteMCComplexType();
        remoteMC.setId(id);
        remoteMCsComplexType.addRemoteMC(remoteMC);
        return remoteMC;
    }

    public MCSynchProfilesComplexType getSynchProfilesComplexType() {
        MCSynchProfilesComplexType synchProfiles = getSynchComplexType().getSynchProfiles();
        if (synchProfiles == null) {
            synchProfiles = new MCSynchProfilesComplexType();
        }
        return synchProfiles;
    }

    private FssGroupsComplexType getFssGroupsComplexType() {
        FssGroupsComplexType fssGroups = mcComplexType.getFssGroups();
        if (fssGroups == null) {
            fssGroups = new FssGroupsComplexType();
            mcComplexType.setFssGroups(fssGroups);
        }
        return fssGroups;
    }

    private WorkflowMappingsComplexType getWorkflowMappingsComplexType() {
        WorkflowMappingsComplexType workflowMappings = mcComplexType.getWorkflowMappings();
        if (workflowMappings == null) {
            workflowMappings = new WorkflowMappingsComplexType();
            mcComplexType.setWorkflowMappings(workflowMappings);
        }
        return workflowMappings;
    }

    /**
     * Package-private, unlike the other section getters, so other classes in this package can
     * reach the scenarios section directly.
     */
    WhatIfScenariosComplexType getWhatIfScenariosComplexType() {
        WhatIfScenariosComplexType whatIfScenarios = mcComplexType.getWhatIfScenarios();
        if (whatIfScenarios == null) {
            whatIfScenarios = new WhatIfScenariosComplexType();
            mcComplexType.setWhatIfScenarios(whatIfScenarios);
        }
        return whatIfScenarios;
    }

    private TasksComplexType getTasksComplexType() {
        TasksComplexType tasks = mcComplexType.getTasks();
        if (tasks == null) {
            tasks = new TasksComplexType();
            mcComplexType.setTasks(tasks);
        }
        return tasks;
    }

    private EventActionMappingsComplexType getEventActionMappingsComplexType() {
        EventActionMappingsComplexType eventActionMappings = mcComplexType.getEventActionMappings();
        if (eventActionMappings == null) {
            eventActionMappings = new EventActionMappingsComplexType();
            mcComplexType.setEventActionMappings(eventActionMappings);
        }
        return eventActionMappings;
    }

    private EventActionConfigsComplexType getEventActionConfigsComplexType() {
        EventActionConfigsComplexType eventActions = mcComplexType.getEventActions();
        if (eventActions == null) {
            eventActions = new EventActionConfigsComplexType();
            mcComplexType.setEventActions(eventActions);
        }
        return eventActions;
    }

    /**
     * Maps the two task flags to a run option. wait=true with cancel=true gives ALLMOSTRECENTONLY,
     * and wait=true with cancel=false gives ALLONEATATIME. wait=false gives null whatever cancel
     * is, which leaves the run option unset.
     */
    private static TaskRunOptionEnumStringType getTaskRunOptionEnumStringType(boolean waitWhenAlreadyRunning,
                                                                             boolean cancelPendingOnDispatch) {
        return waitWhenAlreadyRunning && cancelPendingOnDispatch ?
                TaskRunOptionEnumStringType.ALLMOSTRECENTONLY :
                waitWhenAlreadyRunning ?
                        TaskRunOptionEnumStringType.ALLONEATATIME : null;
    }

    /**
     * Converts a Task into a new TaskComplexType with its TaskGroup and appends it to the tasks
     * section without checking for duplicates. mcIdFunction maps the task's owner MC id to the
     * value stored as the task's McId.
     */
    public void addTask(Task task, Function<String, String, Error> mcIdFunction) {
        TaskComplexType taskComplexType = new TaskComplexType();
        TaskGroup taskGroup = new TaskGroup();
        taskComplexType.setDescription(task.getDescription());
        taskComplexType.setTaskGroup(taskGroup);
        taskGroup.setTaskProperties(task.getTaskProperties());
        // Trimming to null means a blank or whitespace-only tag is stored as null instead of as an
        // empty tag.
        taskGroup.setTaskTag(TextUtils.trimToNull(task.getTaskTag()));
        taskGroup.setRunOption(getTaskRunOptionEnumStringType(task.isWaitWhenAlreadyRunning(), task.isCancelPendingOnDispatch()));
        // Both failover values come from the same failover policy, so getFailoverPolicy must
        // return non-null or this line throws.
        taskGroup.setRunOnFailOver(task.getFailoverPolicy().canRunOnFailover());
        taskGroup.setSuspendDutyInFailOver(task.getFailoverPolicy().suspendOnDutyInFailover());
        taskComplexType.setMcId(mcIdFunction.apply(task.getOwnerMcId()));
        // Converts by name: the status's string form must exactly match a constant name of
        // TaskStatusEnumStringType, or the lookup fails and the task is not added.
        taskGroup.setTaskStatus(TaskStatusEnumStringType.valueOf(String.valueOf(task.getTaskStatus())));
        // The task is appended only after every field is set, so a failure above leaves the tasks
        // section unchanged.
        getTasksComplexType().addTask(taskComplexType);
    }

    public void addWhatIfScenario(WhatIfScenarioComplexType whatIfScenario) {
        getWhatIfScenariosComplexType().addWhatIfScenario(whatIfScenario);
    }

    public void addEventActionMapping(EventActionMappingComplexType eventActionMapping) {
        getEventActionMappingsComplexType().addEventActionMapping(eventActionMapping);
    }

    public void addWorkflowMapping(WorkflowMappingComplexType workflowMapping) {
        getWorkflowMappingsComplexType().addWorkflowMapping(workflowMapping);
    }

    public void addEventAction(EventActionComplexType eventAction) {
        getEventActionConfigsComplexType().addEventAction(eventAction);
    }

    public void addFssGroup(FssGroupComplexType fssGroup) {
        getFssGroupsComplexType().addFssGroup(fssGroup);
    }

    /**
     * Sets the failover type on the synch section, creating that section first if it is absent.
     */
    public void setManualFailover(FailoverType failoverType) {
        getSynchComplexType().setFailoverType(failoverType);
    }

    /**
     * Adds a time zone entry only when no existing entry has the same name under TextUtils.equals.
     * Null entries in the list are skipped during the scan, so calling it twice with the same name
     * leaves one entry.
     */
    public void addTimeZoneIfAbsent(String timeZoneName) throws Exception {
        AdminInterfaceComplexType adminInterfaceComplexType = getAdminInterfaceComplexType();
        int timeZoneCount = adminInterfaceComplexType.getTimeZoneCount();
        for (int i = 0; i < timeZoneCount; i++) {
            TimeZoneComplexType timeZone = adminInterfaceComplexType.getTimeZone(i);
            if (timeZone != null && TextUtils.equals(timeZoneName, timeZone.getTimeZoneName())) {
                return;
            }
        }
        TimeZoneComplexType timeZoneComplexType = new TimeZoneComplexType();
        timeZoneComplexType.setTimeZoneName(timeZoneName);
        adminInterfaceComplexType.addTimeZone(timeZoneComplexType);
    }

    public void addFolder(String id, String name, String url) throws Exception {
        FolderComplexType folder = new FolderComplexType();
        // The folder is attached before its fields are set; the section holds this same object, so
        // the setters below still show up in the tree. Duplicate ids are not checked.
        getAdminInterfaceFolders().addFolder(folder);
        folder.setId(id);
        folder.setName(name);
        folder.setUrl(url);
    }

    public void addBookmark(String id, String name, String url) throws Exception {
        BookmarkComplexType bookmark = new BookmarkComplexType();
        // As with folders, the bookmark is attached first and filled in afterwards, and nothing
        // rejects an existing id.
        getAdminInterfaceBookmarks().addBookmark(bookmark);
        bookmark.setId(id);
        bookmark.setName(name);
        bookmark.setUrl(url);
    }

    /**
     * Hands both trees to McConfig; any exception thrown by its constructor propagates from here.
     */
    public McConfig build() throws Exception {
        return new McConfig(originalMcComplexType, mcComplexType);
    }

    /**
     * Removes failover priority from the synch section and from each remote MC, and removes each
     * remote MC's synch-enabled flag. It then sets the six list sections to null. A later
     * get-or-create call then builds fresh empty sections, so the following adds do not mix with
     * the cleared entries.
     */
    public void clearBeforeDownload() {
        // do not clear the originalMCComplexType
        SynchComplexType synch = mcComplexType.getSynch();
        // A missing synch section is left missing and is not created here, because this method
        // reads the field directly instead of calling getSynchComplexType.
        if (synch != null) {
            synch.deleteFailoverPriority();
            RemoteMCsComplexType remoteMCs = synch.getRemoteMCs();
            if (remoteMCs != null && remoteMCs.getRemoteMC() != null) {
                for (RemoteMCComplexType remoteMC : remoteMCs.getRemoteMC()) {
                    remoteMC.deleteFailoverPriority();
                    remoteMC.deleteSynchEnabled();
                }
            }
        }
        // These nulls are what let the add methods start from empty sections, since their getters
        // create a new section whenever the field is null.
        mcComplexType.setFssGroups(null);
        mcComplexType.setWorkflowMappings(null);
        mcComplexType.setWhatIfScenarios(null);
        mcComplexType.setTasks(null);
        mcComplexType.setEventActions(null);
        mcComplexType.setEventActionMappings(null);
    }
}
