/*
 * Edits the working MCComplexType tree of a config in place and turns it back into a McConfig with
 * build(). Each section getter returns its section, and when the section is missing it creates an
 * empty one and attaches it, so even a read leaves the section in the tree. The add methods append
 * entries through those getters. No method here writes to the original tree, but with the
 * one-argument constructor the original and working trees are the same object, so every edit shows
 * in both. clearBeforeDownload strips failover data and six whole sections, which later add calls
 * recreate on demand.
 */
package nl.ixvodex.fews.common.mc.config;

import nl.ixvodex.fews.castor.AdminInterfaceComplexType;
import nl.ixvodex.fews.castor.BookmarksComplexType;
import nl.ixvodex.fews.castor.EventActionComplexType;
import nl.ixvodex.fews.castor.EventActionConfigsComplexType;
import nl.ixvodex.fews.castor.EventActionMappingComplexType;
import nl.ixvodex.fews.castor.EventActionMappingsComplexType;
import nl.ixvodex.fews.castor.FoldersComplexType;
import nl.ixvodex.fews.castor.FssGroupComplexType;
import nl.ixvodex.fews.castor.FssGroupsComplexType;
import nl.ixvodex.fews.castor.MCComplexType;
import nl.ixvodex.fews.castor.RemoteMCComplexType;
import nl.ixvodex.fews.castor.RemoteMCsComplexType;
import nl.ixvodex.fews.castor.SynchComplexType;
import nl.ixvodex.fews.castor.TaskComplexType;
import nl.ixvodex.fews.castor.TaskGroup;
import nl.ixvodex.fews.castor.TasksComplexType;
import nl.ixvodex.fews.castor.WhatIfScenariosComplexType;
import nl.ixvodex.fews.castor.WorkflowMappingComplexType;
import nl.ixvodex.fews.castor.WorkflowMappingsComplexType;
import nl.ixvodex.fews.castor.types.FailoverType;
import nl.ixvodex.fews.castor.types.TaskRunOptionEnumStringType;
import nl.ixvodex.fews.castor.types.TaskStatusEnumStringType;
import nl.ixvodex.fews.common.mc.Task;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.function.Function;

public final class McConfigBuilder {
	/**
	 * Passed unchanged to build().
	 */
	private final MCComplexType                 originalMcComplexType;
	/**
	 * Edited in place; when the builder comes from McConfig.newBuilder, this is the same tree that
	 * config serializes.
	 */
	private final MCComplexType                 mcComplexType;
	private final String                        creationUserId;
	private final String                        commentText;
	private final long                          lastModificationTime;

	public McConfigBuilder(
			final MCComplexType originalMcComplexType,
			final MCComplexType mcComplexType,
			final String creationUserId,
			final String commentText,
			final long lastModificationTime) {
		this.originalMcComplexType = originalMcComplexType;
		this.mcComplexType = mcComplexType;
		this.creationUserId = creationUserId;
		this.commentText = commentText;
		this.lastModificationTime = lastModificationTime;
	}

	public McConfigBuilder(final MCComplexType originalMcComplexType) {
		// Uses no creation user or comment, and Long.MIN_VALUE as the modification time.
		this(originalMcComplexType, originalMcComplexType, null, null, Long.MIN_VALUE);
	}

	public MCComplexType getOriginalMcComplexType() {
		return originalMcComplexType;
	}

	public MCComplexType getMcComplexType() {
		return mcComplexType;
	}

	public AdminInterfaceComplexType getAdminInterfaceComplexType() {
		// A missing admin-interface section is created here and stays attached; the folder,
		// bookmark and time-zone methods all reach it through this getter.
		AdminInterfaceComplexType adminInterfaceComplexType = mcComplexType.getAdminInterface();
		if (adminInterfaceComplexType == null) {
			adminInterfaceComplexType = new AdminInterfaceComplexType();
			mcComplexType.setAdminInterface(adminInterfaceComplexType);
		}
		return adminInterfaceComplexType;
	}

	private FoldersComplexType getAdminInterfaceFolders() {
		final AdminInterfaceComplexType adminInterfaceComplexType = getAdminInterfaceComplexType();
		FoldersComplexType foldersComplexType = adminInterfaceComplexType.getFolders();
		if (foldersComplexType == null) {
			foldersComplexType = new FoldersComplexType();
			adminInterfaceComplexType.setFolders(foldersComplexType);
		}
		return foldersComplexType;
	}

	private BookmarksComplexType getAdminInterfaceBookmarks() {
		final AdminInterfaceComplexType adminInterfaceComplexType = getAdminInterfaceComplexType();
		BookmarksComplexType bookmarksComplexType = adminInterfaceComplexType.getBookmarks();
		if (bookmarksComplexType == null) {
			bookmarksComplexType = new BookmarksComplexType();
			adminInterfaceComplexType.setBookmarks(bookmarksComplexType);
		}
		return bookmarksComplexType;
	}

	public SynchComplexType getSynchComplexType() {
		// setManualFailover and the remote-MC getters also come through here, so any of them
		// attaches an empty synch section when none exists.
		SynchComplexType synchComplexType = mcComplexType.getSynch();
		if (synchComplexType == null) {
			synchComplexType = new SynchComplexType();
			mcComplexType.setSynch(synchComplexType);
		}
		return synchComplexType;
	}

	public RemoteMCsComplexType getRemoteMCsComplexType() {
		// Going through getSynchComplexType creates a missing synch section before the remote-MC
		// list inside it.
		final SynchComplexType synchComplexType = getSynchComplexType();
		RemoteMCsComplexType remoteMCsComplexType = synchComplexType.getRemoteMCs();
		if (remoteMCsComplexType == null) {
			remoteMCsComplexType = new RemoteMCsComplexType();
			synchComplexType.setRemoteMCs(remoteMCsComplexType);
		}
		return remoteMCsComplexType;
	}

	/**
	 * Find-or-create: returns the first remote MC whose id equals the argument, or else appends a
	 * new entry with only that id set and returns it. Repeated calls with one id therefore add it
	 * once.
	 */
	public RemoteMCComplexType getRemoteMCComplexType(final String id) {
		final RemoteMCsComplexType remoteMCsComplexType = getRemoteMCsComplexType();
		for (final RemoteMCComplexType remoteMCComplexType : remoteMCsComplexType.getRemoteMC()) {
			if (remoteMCComplexType.getId().equals(id)) {
				return remoteMCComplexType;
			}
		}

		final RemoteMCComplexType remoteMCComplexType = new RemoteMCComplexType();
		remoteMCComplexType.setId(id);
		remoteMCsComplexType.addRemoteMC(remoteMCComplexType);
		return remoteMCComplexType;
	}

	private FssGroupsComplexType getFssGroupsComplexType() {
		FssGroupsComplexType fssGroupsComplexType = mcComplexType.getFssGroups();
		if (fssGroupsComplexType == null) {
			fssGroupsComplexType = new FssGroupsComplexType();
			mcComplexType.setFssGroups(fssGroupsComplexType);
		}
		return fssGroupsComplexType;
	}

	private WorkflowMappingsComplexType getWorkflowMappingsComplexType() {
		WorkflowMappingsComplexType workflowMappingsComplexType = mcComplexType.getWorkflowMappings();
		if (workflowMappingsComplexType == null) {
			workflowMappingsComplexType = new WorkflowMappingsComplexType();
			mcComplexType.setWorkflowMappings(workflowMappingsComplexType);
		}
		return workflowMappingsComplexType;
	}

	WhatIfScenariosComplexType getWhatIfScenariosComplexType() {
		WhatIfScenariosComplexType whatIfScenariosComplexType = mcComplexType.getWhatIfScenarios();
		if (whatIfScenariosComplexType == null) {
			whatIfScenariosComplexType = new WhatIfScenariosComplexType();
			mcComplexType.setWhatIfScenarios(whatIfScenariosComplexType);
		}
		return whatIfScenariosComplexType;
	}

	private TasksComplexType getTasksComplexType() {
		TasksComplexType tasksComplexType = mcComplexType.getTasks();
		if (tasksComplexType == null) {
			tasksComplexType = new TasksComplexType();
			mcComplexType.setTasks(tasksComplexType);
		}
		return tasksComplexType;
	}

	private EventActionMappingsComplexType getEventActionMappingsComplexType() {
		EventActionMappingsComplexType eventActionMappingsComplexType = mcComplexType.getEventActionMappings();
		if (eventActionMappingsComplexType == null) {
			eventActionMappingsComplexType = new EventActionMappingsComplexType();
			mcComplexType.setEventActionMappings(eventActionMappingsComplexType);
		}
		return eventActionMappingsComplexType;
	}

	private EventActionConfigsComplexType getEventActionConfigsComplexType() {
		EventActionConfigsComplexType eventActionConfigsComplexType = mcComplexType.getEventActions();
		if (eventActionConfigsComplexType == null) {
			eventActionConfigsComplexType = new EventActionConfigsComplexType();
			mcComplexType.setEventActions(eventActionConfigsComplexType);
		}
		return eventActionConfigsComplexType;
	}

	/**
	 * Only waitWhenAlreadyRunning selects an option. With cancel it gives ALLMOSTRECENTONLY,
	 * without cancel it gives ALLONEATATIME, and when it is false the result is null whatever the
	 * cancel flag, e.g. (false, true) gives null.
	 */
	private static TaskRunOptionEnumStringType getTaskRunOptionEnumStringType(final boolean waitWhenAlreadyRunning, final boolean cancelPendingOnDispatch) {
		return waitWhenAlreadyRunning && cancelPendingOnDispatch ? TaskRunOptionEnumStringType.ALLMOSTRECENTONLY :
		       waitWhenAlreadyRunning ? TaskRunOptionEnumStringType.ALLONEATATIME :
		       null;
	}

	/**
	 * The task element is filled completely before it is appended, so an exception from the mapper
	 * or the status conversion leaves the tree unchanged, without even creating the tasks section.
	 */
	public void addTask(final Task task, final Function<String, String, Error> ownerMcIdMapper) {
		final TaskComplexType taskComplexType = new TaskComplexType();
		final TaskGroup taskGroup = new TaskGroup();

		taskComplexType.setDescription(task.getDescription());
		taskComplexType.setTaskGroup(taskGroup);
		taskGroup.setTaskProperties(task.getTaskProperties());
		taskGroup.setTaskTag(TextUtils.trimToNull(task.getTaskTag()));
		taskGroup.setRunOption(getTaskRunOptionEnumStringType(task.isWaitWhenAlreadyRunning(), task.isCancelPendingOnDispatch()));
		taskGroup.setRunOnFailOver(task.getFailoverPolicy().canRunOnFailover());
		taskGroup.setSuspendDutyInFailOver(task.getFailoverPolicy().suspendOnDutyInFailover());
		// ownerMcIdMapper turns the task's owner id into the id written into the task element.
		taskComplexType.setMcId(ownerMcIdMapper.apply(task.getOwnerMcId()));
		// The status is converted through its string form, so that string must be a name
		// TaskStatusEnumStringType.valueOf accepts.
		taskGroup.setTaskStatus(TaskStatusEnumStringType.valueOf(String.valueOf(task.getTaskStatus())));

		getTasksComplexType().addTask(taskComplexType);
	}

	/**
	 * This method and the three add methods after it append their element as given, with no
	 * duplicate check, first creating the holding section when it is missing.
	 */
	public void addEventActionMapping(final EventActionMappingComplexType eventActionMappingComplexType) {
		getEventActionMappingsComplexType().addEventActionMapping(eventActionMappingComplexType);
	}

	public void addWorkflowMapping(final WorkflowMappingComplexType workflowMappingComplexType) {
		getWorkflowMappingsComplexType().addWorkflowMapping(workflowMappingComplexType);
	}

	public void addEventAction(final EventActionComplexType eventActionComplexType) {
		getEventActionConfigsComplexType().addEventAction(eventActionComplexType);
	}

	public void addFssGroup(final FssGroupComplexType fssGroupComplexType) {
		getFssGroupsComplexType().addFssGroup(fssGroupComplexType);
	}

	public void setManualFailover(final FailoverType manualFailoverType) {
		// Creates the synch section when it is absent, then sets the failover type on it.
		getSynchComplexType().setFailoverType(manualFailoverType);
	}

	public McConfig build() throws Exception {
		// Derived values are computed again from the current tree, so defaults apply to anything
		// left unset, and errors from converting settings surface here.
		return new McConfig(originalMcComplexType, mcComplexType, creationUserId, commentText, lastModificationTime);
	}

	public void clearBeforeDownload() {
		// Unlike the getters, this reads sections without creating them, hence the null checks;
		// absent synch or remote-MC data is skipped.
		final SynchComplexType synchComplexType = mcComplexType.getSynch();
		if (synchComplexType != null) {
			synchComplexType.deleteFailoverPriority();
			final RemoteMCsComplexType remoteMCsComplexType = synchComplexType.getRemoteMCs();
			if (remoteMCsComplexType != null && remoteMCsComplexType.getRemoteMC() != null) {
				// Remote MCs stay in the list; only their failover priority and synch-enabled
				// values are removed.
				for (final RemoteMCComplexType remoteMCComplexType : remoteMCsComplexType.getRemoteMC()) {
					remoteMCComplexType.deleteFailoverPriority();
					remoteMCComplexType.deleteSynchEnabled();
				}
			}
		}

		// These six sections are dropped entirely; a later add call creates the one it needs again
		// as an empty section.
		mcComplexType.setFssGroups(null);
		mcComplexType.setWorkflowMappings(null);
		mcComplexType.setWhatIfScenarios(null);
		mcComplexType.setTasks(null);
		mcComplexType.setEventActions(null);
		mcComplexType.setEventActionMappings(null);
	}

	/**
	 * Linear scan by name that skips null slots; the zone is appended only when no entry has the
	 * same name, so calling twice with "UTC" leaves one entry.
	 */
	public void addTimeZoneIfAbsent(String timeZoneName) throws Exception {
		AdminInterfaceComplexType adminInterfaceComplexType = getAdminInterfaceComplexType();
		int timeZoneCount = adminInterfaceComplexType.getTimeZoneCount();
		for (int i = 0; i < timeZoneCount; i++) {
			nl.ixvodex.fews.castor.TimeZoneComplexType timeZone = adminInterfaceComplexType.getTimeZone(i);
			if (timeZone != null && TextUtils.equals(timeZoneName, timeZone.getTimeZoneName())) {
				return;
			}
		}
		nl.ixvodex.fews.castor.TimeZoneComplexType timeZoneComplexType = new nl.ixvodex.fews.castor.TimeZoneComplexType();
		timeZoneComplexType.setTimeZoneName(timeZoneName);
		adminInterfaceComplexType.addTimeZone(timeZoneComplexType);
	}

	public void addFolder(String id, String name, String url) throws Exception {
		nl.ixvodex.fews.castor.FolderComplexType folder = new nl.ixvodex.fews.castor.FolderComplexType();
		// No duplicate check on the id, unlike addTimeZoneIfAbsent, so a repeated id gives a
		// second entry; addBookmark follows the same pattern.
		getAdminInterfaceFolders().addFolder(folder);
		folder.setId(id);
		folder.setName(name);
		folder.setUrl(url);
	}

	public void addBookmark(String id, String name, String url) throws Exception {
		nl.ixvodex.fews.castor.BookmarkComplexType bookmark = new nl.ixvodex.fews.castor.BookmarkComplexType();
		getAdminInterfaceBookmarks().addBookmark(bookmark);
		bookmark.setId(id);
		bookmark.setName(name);
		bookmark.setUrl(url);
	}

	/** Creates and attaches an empty logging section when none exists, like the getters above. */
	public nl.ixvodex.fews.castor.MCLoggingComplexType getMCLoggingComplexType() {
		nl.ixvodex.fews.castor.MCLoggingComplexType logging = mcComplexType.getLogging();
		if (logging == null) {
			logging = new nl.ixvodex.fews.castor.MCLoggingComplexType();
			mcComplexType.setLogging(logging);
		}
		return logging;
	}

	public nl.ixvodex.fews.castor.TaskRunDispatcherComplexType getTaskRunDispatcherComplexType() {
		// McConfig reads the task-run max late time from this section and uses 15 minutes when the
		// section or that value is missing.
		nl.ixvodex.fews.castor.TaskRunDispatcherComplexType taskRunDispatcher = mcComplexType.getTaskRunDispatcher();
		if (taskRunDispatcher == null) {
			taskRunDispatcher = new nl.ixvodex.fews.castor.TaskRunDispatcherComplexType();
			mcComplexType.setTaskRunDispatcher(taskRunDispatcher);
		}
		return taskRunDispatcher;
	}
}
