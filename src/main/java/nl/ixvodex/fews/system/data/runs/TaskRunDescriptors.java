package nl.ixvodex.fews.system.data.runs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import nl.ixvodex.fews.system.data.ChangeListener;
import nl.ixvodex.fews.system.data.ChangeListeners;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.UpdatedExpiryTimes;
import nl.ixvodex.fews.system.data.config.Config;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Cache;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.EventListener;
import nl.ixvodex.util.IntRange;
import nl.ixvodex.util.EventListeners;
import nl.ixvodex.util.Listener;
import nl.ixvodex.util.Listeners;

/**
 * Set of task run descriptors keyed by system activity descriptor. Only the storage-bound
 * constructor gives a live set; the other constructors build fixed selections whose storage,
 * config and runs are null.
 */
public class TaskRunDescriptors implements Iterable<TaskRunDescriptor>{
   public static final TaskRunDescriptors NONE = new TaskRunDescriptors();

   /**
    * Stays null for a storage-bound set until the first refresh() creates a ConcurrentHashMap;
    * selections get a HashMap or LinkedHashMap.
    */
   private Map<SystemActivityDescriptor, TaskRunDescriptor> map = null;

   private ChangeListeners changeListeners = new ChangeListeners();
   private ChangeListeners obsoleteLocalTaskRunCompletedListeners = new ChangeListeners();
   private EventListeners<TaskRunDescriptor[]> completedListeners = new EventListeners<TaskRunDescriptor[]>();
   private EventListeners<TaskRunDescriptor[]> terminatedListeners = new EventListeners<TaskRunDescriptor[]>();
   private EventListeners<TaskRunDescriptor[]> runningListeners = new EventListeners<TaskRunDescriptor[]>();
   // Listeners registered with an owner (DataStore.removeListeners(owner)); told by the listeners above.
   private Listeners<TaskRunDescriptors> ownerChangeListeners = null;
   private Listeners<TaskRunDescriptor[]> ownerCompletedListeners = null;
   private Listeners<TaskRunDescriptor[]> ownerTerminatedListeners = null;

   private final TaskRunDescriptorsStorage storage;
   private final Config config;
   private final Runs runs;
   private final long defaultExpiryTimeSpanMillis;
   // Entries are cached with size 0: their memory is not counted, the soft reference of the cache frees them.
   private final Cache<String, TaskRunProperties> taskRunPropertiesCache = new Cache<String, TaskRunProperties>();
   private final Cache<String, ArchiveMetaData> archiveMetaDataCache = new Cache<String, ArchiveMetaData>();
   private final List<TaskRunDescriptor> unsavedCompletionsAndArchiveMetaData = new ArrayList<TaskRunDescriptor>();

   /**
    * Per-descriptor callback. The obsolete completed listeners fire before the completed
    * listeners, then terminated, and the change event always fires last, even when neither
    * transition happened.
    */
   private TaskRunDescriptor.StatusChangeListener statusChangeListener = new TaskRunDescriptor.StatusChangeListener() {
      public void statusChanged(TaskRunDescriptor taskRunDescriptor, TaskRunStatus oldStatus) {
         TaskRunStatus newStatus = taskRunDescriptor.getStatus();
         // Only a transition into a completed status counts, so a descriptor that was already
         // completed is never queued twice.
         boolean completed = !oldStatus.isCompleted() && newStatus.isCompleted();
         if (completed) {
            obsoleteLocalTaskRunCompletedListeners.fireChangeEvent();
            completedListeners.fire(new TaskRunDescriptor[] {taskRunDescriptor});
         }
         boolean terminated = oldStatus != TaskRunStatus.TERMINATED && newStatus == TaskRunStatus.TERMINATED;
         if (terminated) {
            terminatedListeners.fire(new TaskRunDescriptor[] {taskRunDescriptor});
         }
         if (completed) {
            // Locked because completions can arrive while flushCompletionsAndArchiveMetaData
            // copies and clears the same list.
            synchronized (unsavedCompletionsAndArchiveMetaData) {
               unsavedCompletionsAndArchiveMetaData.add(taskRunDescriptor);
            }
         }
         changeListeners.fireChangeEvent();
      }
   };

   /**
    * Lazy loaders keyed by system activity id. Any DataStoreException or missing data yields null,
    * and null is never cached, so a later call tries storage again.
    */
   private TaskRunUnmarshaller unmarshaller = new TaskRunUnmarshaller() {
      public TaskRunProperties unmarshallTaskRunProperties(TaskRunDescriptor taskRunDescriptor) {
         TaskRunProperties res = taskRunPropertiesCache.get(taskRunDescriptor.getSystemActivityDescriptor().getId());
         if (res != null) return res;
         String xmlText;
         try {
            xmlText = storage.loadTaskRunPropertiesAsXmlText(taskRunDescriptor);
            if (xmlText == null) return null;
         } catch (DataStoreException e) {
            return null;
         }
         try {
            res = TaskRunProperties.createFromXmlText(xmlText, config, runs);
         } catch (DataStoreException e) {
            return null;
         }
         return taskRunPropertiesCache.cache(taskRunDescriptor.getSystemActivityDescriptor().getId(), res, 0L);
      }

      public ArchiveMetaData unmarshallArchiveMetaData(TaskRunDescriptor taskRunDescriptor) {
         ArchiveMetaData res = archiveMetaDataCache.get(taskRunDescriptor.getSystemActivityDescriptor().getId());
         if (res != null) return res;
         try {
            res = storage.loadArchiveMetaData(taskRunDescriptor, runs.getTaskRunDescriptors());
            if (res == null) return res;
         } catch (DataStoreException e) {
            return null;
         }
         return archiveMetaDataCache.cache(taskRunDescriptor.getSystemActivityDescriptor().getId(), res, 0L);
      }

      public DataStore getDataStore() {
         return runs.getDataStore();
      }
   };


   /**
    * NONE constructor
    * Consructs an empty set.
    */
   private TaskRunDescriptors() {
      storage = null;
      this.map = new HashMap<SystemActivityDescriptor, TaskRunDescriptor>(0);
      config = null;
      runs = null;
      unmarshaller = null;
      // Long.MIN_VALUE marks that selections have no default expiry span; add() is refused before
      // it would be read.
      defaultExpiryTimeSpanMillis = Long.MIN_VALUE;
   }

   /**
    * Creates a task run descriptors selection containing just one descriptor. This is needed by the application
    * for internal reasons and the corresponding consructor has therefore not to be used by anyone outside the application.
    *
    * @param taskRunDescriptor TaskRunDescriptor
    */
   public TaskRunDescriptors(TaskRunDescriptor taskRunDescriptor) {
      this.map = new HashMap<SystemActivityDescriptor, TaskRunDescriptor>(1);
      Object existing = map.put(taskRunDescriptor.getSystemActivityDescriptor(), taskRunDescriptor);
      assert existing == null;
      storage = null;
      config = null;
      runs = null;
      unmarshaller = null;
      defaultExpiryTimeSpanMillis = Long.MIN_VALUE;
   }

   /**
    * Not to be called.
    * Creates a task run descriptors selection of a list of descriptors. This is needed by the application
    * for internal reasons and the corresponding consructor has therefore not to be used by anyone outside the application.
    *
    * @param taskRunDescriptors TaskRunDescriptor[]
    */
   public TaskRunDescriptors(TaskRunDescriptor[] taskRunDescriptors) {
      // LinkedHashMap keeps the array order for iteration. With assertions disabled a duplicate
      // system activity descriptor silently replaces the earlier entry.
      this.map = new LinkedHashMap<SystemActivityDescriptor, TaskRunDescriptor>();
      for (int i = 0; i < taskRunDescriptors.length; i++) {
         TaskRunDescriptor taskRunDescriptor = taskRunDescriptors[i];
         if (taskRunDescriptor == null) {
            throw new IllegalArgumentException("taskRunDescriptors[" + i + "] == null");
         }
         if (taskRunDescriptor == TaskRunDescriptor.NONE) {
            throw new IllegalArgumentException("taskRunDescriptors[" + i + "] == TaskRunDescriptor.NONE");
         }
         Object existing = map.put(taskRunDescriptor.getSystemActivityDescriptor(), taskRunDescriptor);
         assert existing == null;
      }
      storage = null;
      config = null;
      runs = null;
      unmarshaller = null;
      defaultExpiryTimeSpanMillis = Long.MIN_VALUE;
   }

   /**
    * Construct a new task run descriptors set and adds a scanned list of task run descriptors for it.
    *
    * @param storage TaskRunDescriptorsStorage
    * @param config Config
    * @param defaultExpiryTimeSpanMillis long
    * @throws DataStoreException
    */
   public TaskRunDescriptors(final TaskRunDescriptorsStorage storage, final Runs runs, final Config config, long defaultExpiryTimeSpanMillis) throws DataStoreException {
      this.config = config;
      this.storage = storage;
      this.runs = runs;
      this.defaultExpiryTimeSpanMillis = defaultExpiryTimeSpanMillis;
      ownerChangeListeners = runs.listenersFactory.get();
      ownerCompletedListeners = runs.listenersFactory.get();
      changeListeners.add(() -> ownerChangeListeners.fire(this));
      completedListeners.add(ownerCompletedListeners::fire);
      ownerTerminatedListeners = runs.listenersFactory.get();
      terminatedListeners.add(ownerTerminatedListeners::fire);
      // Fills the new set from the first scan; a DataStoreException from it aborts construction.
      refresh();
   }

   /**
    * Returns the number of task run descriptors in this set
    * @return int
    */
   public int size() {
      return map.size();
   }

   /**
    * Return true, if this set contains no task run descriptors.
    * @return boolean
    */
   public boolean isEmpty() {
      return map.isEmpty();
   }

   /**
    * Refreshes this set of task run descriptors from the backing store.
    *
    * This will also fire events for changed task run descriptors; so it can be used the get latest status.
    *
    * @throws DataStoreException
    */
   void refresh() throws DataStoreException {
      // Selections have no storage to scan, so refreshing them is refused.
      if (storage == null) throw new IllegalStateException("storage == null, this is a selection object not bounded to a storage");
      TaskRunDescriptor[] descriptors = storage.continueScan(runs.getTaskDescriptors(), runs.getSystemActivityDescriptors(), config, unmarshaller, statusChangeListener);
      if (map == null) map = new ConcurrentHashMap<SystemActivityDescriptor, TaskRunDescriptor>(descriptors.length);
      // The cast holds because refresh() only runs on a storage-bound set, whose map is always the
      // ConcurrentHashMap created above.
      ConcurrentMap<SystemActivityDescriptor, TaskRunDescriptor> concurrentMap = (ConcurrentMap<SystemActivityDescriptor, TaskRunDescriptor>) map;
      Map<TaskRunDescriptor, TaskRunStatus> oldStatuses = new HashMap<TaskRunDescriptor, TaskRunStatus>();
      for (int i = 0; i < descriptors.length; i++) {
         TaskRunDescriptor descriptor = descriptors[i];
         // putIfAbsent keeps an already known descriptor, so existing references and listeners
         // stay attached. New ones are recorded with old status INVALID, so whatever status they
         // carry is judged as a transition from INVALID.
         TaskRunDescriptor oldDescriptor = concurrentMap.putIfAbsent(descriptor.getSystemActivityDescriptor(), descriptor);
         if (oldDescriptor == null) oldStatuses.put(descriptor, TaskRunStatus.INVALID);
         else if (oldDescriptor.getStatus() != descriptor.getStatus() && !oldDescriptor.getStatus().isCompleted() && oldDescriptor.getSystemActivityDescriptor().getType() == SystemActivityType.FS) {
            oldStatuses.put(oldDescriptor, oldDescriptor.getStatus());
            oldDescriptor.updateStatus(descriptor.getStatus());
         }
      }
      // Must stay before the comparison loop: transitions are measured against each descriptor's
      // status after this call, so any completion info it applies is part of the events below.
      storage.continueScanCompletionInfo(this, oldStatuses);
      // When the scan added nothing and changed nothing, no listener fires, not even the change
      // listeners.
      if (oldStatuses.isEmpty()) return;
      List<TaskRunDescriptor> terminatedTaskRunDescriptors = new ArrayList<TaskRunDescriptor>();
      List<TaskRunDescriptor> completedTaskRunDescriptors = new ArrayList<TaskRunDescriptor>();
      List<TaskRunDescriptor> runningTaskRunDescriptors = new ArrayList<TaskRunDescriptor>();
      for (Map.Entry<TaskRunDescriptor, TaskRunStatus> entry : oldStatuses.entrySet()) {
         TaskRunDescriptor taskRunDescriptor = entry.getKey();
         TaskRunStatus oldStatus = entry.getValue();
         TaskRunStatus newStatus = taskRunDescriptor.getStatus();
         if (oldStatus != TaskRunStatus.TERMINATED && newStatus == TaskRunStatus.TERMINATED) {
            terminatedTaskRunDescriptors.add(taskRunDescriptor);
         }
         if (oldStatus != TaskRunStatus.RUNNING && newStatus == TaskRunStatus.RUNNING) {
            runningTaskRunDescriptors.add(taskRunDescriptor);
         }
         if (!oldStatus.isCompleted() && newStatus.isCompleted()) {
            completedTaskRunDescriptors.add(taskRunDescriptor);
         }
      }
      // Batch events fire in a fixed order: running, terminated, completed, then the general
      // change event. One descriptor can appear in several batches.
      if (!runningTaskRunDescriptors.isEmpty()) {
         TaskRunDescriptor[] array = runningTaskRunDescriptors.toArray(new TaskRunDescriptor[runningTaskRunDescriptors.size()]);
         runningListeners.fire(array);
      }
      if (!terminatedTaskRunDescriptors.isEmpty()) {
         TaskRunDescriptor[] array = terminatedTaskRunDescriptors.toArray(new TaskRunDescriptor[terminatedTaskRunDescriptors.size()]);
         terminatedListeners.fire(array);
      }
      if (!completedTaskRunDescriptors.isEmpty()) {
         TaskRunDescriptor[] array = completedTaskRunDescriptors.toArray(new TaskRunDescriptor[completedTaskRunDescriptors.size()]);
         completedListeners.fire(array);
      }
      changeListeners.fireChangeEvent();
   }

   /**
    * Returns an iterator over all task run descriptors in this set
    * @return Iterator
    */
   public Iterator<TaskRunDescriptor> iterator() {
      // For a storage-bound set this iterates a ConcurrentHashMap, so refresh() or add() running
      // at the same time does not throw ConcurrentModificationException.
      return map.values().iterator();
   }

   /**
    * Returns the task run descriptor corresponding to the specified created system activity descriptor or null, if there
    * is no corresponding task run descriptor
    * @param descriptor SystemActivityDescriptor
    * @return TaskRunDescriptor
    */
   public TaskRunDescriptor get(SystemActivityDescriptor descriptor) {
      if (descriptor == null) throw new IllegalArgumentException("descriptor == null");
      if (descriptor == SystemActivityDescriptor.NONE) throw new IllegalArgumentException("descriptor == SystemActivityDescriptor.NONE");
      return map.get(descriptor);
   }


   /**
    * Returns the first task run descriptor corresponding to a the specified task descriptor or null if
    * there is no corresponding task run descriptor in this selection.
    * @param taskDescriptor TaskDescriptor
    * @return TaskRunDescriptor
    */
   public TaskRunDescriptor getFirst(TaskDescriptor taskDescriptor) {
      if (taskDescriptor == null) throw new IllegalArgumentException("taskDescriptor == null");
      if (taskDescriptor == TaskDescriptor.NONE) throw new IllegalArgumentException("taskDescriptor == TaskDescriptor.NONE");
      for (TaskRunDescriptor d : this) {
         // Task descriptors are compared by reference, not by equals.
         if (d.getTaskDescriptor() == taskDescriptor) return d;
      }
      return null;
   }

   /**
    * Returns all task run descriptors in this selection associated to one of the task descriptors along with
    * the list of work flow ids in this parameter
    * @param workflowIds Set
    * @return TaskRunDescriptor[]
    */
   public TaskRunDescriptor[] getByWorkflowIds(Set<String> workflowIds) {
      List<TaskRunDescriptor> res = new ArrayList<TaskRunDescriptor>(5);
      for (TaskRunDescriptor descriptor : this) {
         // workflowIds must not be null.
         if (!workflowIds.contains(descriptor.getTaskDescriptor().getWorkFlowId())) continue;
         res.add(descriptor);
      }
      return res.toArray(new TaskRunDescriptor[res.size()]);
   }

   /**
    * Returns the task run descriptors in this selection of the workflow whose time zero lies within the period
    * @param workflowDescriptor WorkflowDescriptor
    * @param period Period
    * @return TaskRunDescriptor[]
    */
   public TaskRunDescriptor[] getByWorkflowIdAndPeriod(WorkflowDescriptor workflowDescriptor, Period period) {
      List<TaskRunDescriptor> res = new ArrayList<TaskRunDescriptor>(5);
      for (TaskRunDescriptor descriptor : this) {
         if (!descriptor.getTaskDescriptor().getWorkFlowId().equals(workflowDescriptor.getId())) continue;
         if (!period.contains(descriptor.getTime0())) continue;
         res.add(descriptor);
      }
      return res.toArray(new TaskRunDescriptor[res.size()]);
   }

   /**
    * Returns the task run descriptor with the specified created system activity identifier or null, if there
    * is no corrsponding task run descriptor
    * @param systemActivityId String
    * @return TaskRunDescriptor
    */
   public TaskRunDescriptor get(String systemActivityId) {
      if (storage == null) throw new IllegalStateException("storage == null, this is a selection object not bounded to a storage");
      // An id unknown to runs gives null rather than an exception.
      SystemActivityDescriptor systemActivityDescriptor = runs.getSystemActivityDescriptors().get(systemActivityId);
      if (systemActivityDescriptor == null) return null;
      return get(systemActivityDescriptor);
   }

   /**
    * Adds a newly created task run descriptor to the backing store with it's current state.
    * The e id needs to be unique among all systemActivityDescriptors of the same type. This is not checked and
    * double id's will result in corrupt data.
    *
    * @param systemActivityDescriptor SysteamActivityDescriptor
    * @param taskDescriptor TaskDescriptor
    * @return TaskRunDescriptor
    * @throws DataStoreException
    */
   public TaskRunDescriptor add(SystemActivityDescriptor systemActivityDescriptor, TaskDescriptor taskDescriptor) throws DataStoreException {
      return add(systemActivityDescriptor, taskDescriptor, Long.MIN_VALUE);
   }

   /**
    * As add(systemActivityDescriptor, taskDescriptor), with the run dispatched at dispatchTime
    * (Long.MIN_VALUE: at creation), e.g. for a run that records an imported forecast.
    */
   public TaskRunDescriptor add(SystemActivityDescriptor systemActivityDescriptor, TaskDescriptor taskDescriptor, long dispatchTime) throws DataStoreException {
      return add(systemActivityDescriptor, taskDescriptor, "none", dispatchTime);
   }

   /**
    * As add(systemActivityDescriptor, taskDescriptor, dispatchTime), for a run of the master
    * controller masterControllerId (a forecasting shell runs the tasks its MC dispatches).
    */
   public TaskRunDescriptor add(SystemActivityDescriptor systemActivityDescriptor, TaskDescriptor taskDescriptor, String masterControllerId, long dispatchTime) throws DataStoreException {
      if (storage == null) throw new IllegalStateException("storage == null, this is a selection object not bounded to a storage");

      TaskProperties taskProperties = taskDescriptor.getTaskProperties();

      // A run expiry of Long.MIN_VALUE means the task sets none, so the default span is used. The
      // span must keep now plus span inside the long range, or the sum wraps negative.
      long expiryTimeSpanMillis = taskProperties.getRunExpiryMillis() == Long.MIN_VALUE ? defaultExpiryTimeSpanMillis : taskProperties.getRunExpiryMillis();
      long expiryTime = DateUtils.roundTimeToWholeSeconds(System.currentTimeMillis() + expiryTimeSpanMillis);
      // A run never outlives its task. Example: now plus a span of 3600000 ms gives 11:00:00, but
      // the task expires at 10:30:00, so 10:30:00 is used.
      expiryTime = Math.min(expiryTime, taskDescriptor.getExpiryTime());

      final TaskRunDescriptor res = new TaskRunDescriptor(storage, systemActivityDescriptor, taskDescriptor, masterControllerId, config, unmarshaller, expiryTime, statusChangeListener, dispatchTime);
      // The descriptor is in the map before it is stored; if addAll throws, it is removed from the
      // map again and no change event fires.
      map.put(res.getSystemActivityDescriptor(), res);
      // Synchronized on this, as flushCompletionsAndArchiveMetaData is, so adding a run and
      // flushing completions never write to storage at the same time.
      synchronized (this) {
      	try {
      	   storage.addAll(new TaskRunDescriptor[] {res});
      	} catch (DataStoreException | RuntimeException e) {
      	   map.remove(res.getSystemActivityDescriptor());
      	   throw e;
      	}
      }
      changeListeners.fireChangeEvent();
      return res;
   }

   /**
    * The task run of a forecast read back from an archive under its own id: the one known under that id, else a new
    * run (activity of the given type under that id, task of the given properties) dispatched at storageTime and
    * RUNNING until the importer completes it. There is no archive import mode: a known run is handed back as
    * stored, a new one is added and set running as OpenArchiveDataImporter does.
    */
   public TaskRunDescriptor addArchivedIfAbsent(String archiveImportId, SystemActivityType type, TaskProperties taskProperties, long storageTime) throws DataStoreException {
      final TaskRunDescriptor existing = get(archiveImportId);
      if (existing != null) return existing;
      final SystemActivityDescriptor systemActivityDescriptor = runs.getSystemActivityDescriptors().addArchiveIfAbsent(archiveImportId, type);
      if (type == SystemActivityType.ARCHIVE_INTEGRATION) systemActivityDescriptor.setTemporary(true);
      final TaskDescriptor taskDescriptor = runs.getTaskDescriptors().add(systemActivityDescriptor, type.getName(), taskProperties);
      final TaskRunDescriptor res = add(systemActivityDescriptor, taskDescriptor, storageTime);
      res.setStatus(TaskRunStatus.RUNNING);
      return res;
   }

   /**
    * Returns true if this set contains the specified task run descriptor.
    *
    * @param taskRunDescriptor TaskRunDescriptor
    * @return boolean
    */
   public boolean contains(TaskRunDescriptor taskRunDescriptor) {
      // NONE is answered without a map lookup.
      if (taskRunDescriptor == TaskRunDescriptor.NONE) return false;
      return map.containsKey(taskRunDescriptor.getSystemActivityDescriptor());
   }

   /**
    * Add a change listener
    * @param changeListener ChangeListener
    */
   public void addChangeListener(ChangeListener changeListener) {
      changeListeners.add(changeListener);
   }

   /**
    * Remove a change listener
    * @param changeListener ChangeListener
    */
   public void removeChangeListener(ChangeListener changeListener) {
      changeListeners.remove(changeListener);
   }

   /**
    * These listeners only fire from the status change listener, once per descriptor that becomes
    * completed. Completions found by refresh() do not reach them.
    */
   public void addCompletedStatusChangeListener(ChangeListener changeListener) {
      this.obsoleteLocalTaskRunCompletedListeners.add(changeListener);
   }

   public void removeCompletedStatusChangeListener(ChangeListener changeListener) {
      this.obsoleteLocalTaskRunCompletedListeners.remove(changeListener);
   }


   public void addChangeListener(Object owner, Listener<TaskRunDescriptors> listener) {
      ownerChangeListeners.add(owner, listener);
   }

   public void addCompletedListener(Object owner, Listener<TaskRunDescriptor[]> listener) {
      ownerCompletedListeners.add(owner, listener);
   }

   public void addCompletedListener(EventListener<TaskRunDescriptor[]> listener) {
      this.completedListeners.add(listener);
   }

   public void removeCompletedListener(EventListener<TaskRunDescriptor[]> listener) {
      this.completedListeners.remove(listener);
   }

   public void addTerminatedListener(Object owner, Listener<TaskRunDescriptor[]> listener) {
      ownerTerminatedListeners.add(owner, listener);
   }

   public void addTerminatedListener(EventListener<TaskRunDescriptor[]> listener) {
      this.terminatedListeners.add(listener);
   }

   public void removeTerminatedListener(EventListener<TaskRunDescriptor[]> listener) {
      this.terminatedListeners.remove(listener);
   }

   public void addRunningListener(EventListener<TaskRunDescriptor[]> listener) {
      this.runningListeners.add(listener);
   }

   public void removeRunningListener(EventListener<TaskRunDescriptor[]> listener) {
      this.runningListeners.remove(listener);
   }

   private final EventListeners<TaskRunDescriptor> localRunProgressListeners = new EventListeners<TaskRunDescriptor>();

   /**
    * Told when a task run running in this process reaches another workflow node or progress
    * percentage.
    */
   public void addLocalRunProgressListener(EventListener<TaskRunDescriptor> listener) {
      localRunProgressListeners.add(listener);
   }

   public void removeLocalRunProgressListener(EventListener<TaskRunDescriptor> listener) {
      localRunProgressListeners.remove(listener);
   }

   void fireLocalRunProgressListener(TaskRunDescriptor taskRunDescriptor) {
      localRunProgressListeners.fire(taskRunDescriptor);
   }

   /**
    * Task runs of this version are not split into partitions, so the range is the whole run.
    */
   long getMinDispatchTime(TaskRunDescriptor taskRunDescriptor, IntRange partitions) {
      return taskRunDescriptor.getDispatchTime();
   }

   long getMaxCompletionTime(TaskRunDescriptor taskRunDescriptor, IntRange partitions) {
      return taskRunDescriptor.getCompletionTime();
   }

   /**
    * None of the system activity types of this version come from an archive.
    */
   public boolean containsAnyFromArchive() {
      return false;
   }


   /**
    * Remove al expired task run descriptors
    */
   public void removeExpired(long currentTime, UpdatedExpiryTimes updatedExpiryTimes) {
      // Expiry is recomputed before removal. An updated run expiry is looked up by system activity
      // id, falling back to the current one, then capped by the task expiry. Example: run 12:00
      // and task 11:00 give 11:00.
      for (TaskRunDescriptor descriptor : this) {
         long taskExpiryTime = descriptor.getTaskDescriptor().getExpiryTime();
         long taskRunExpiryTime = updatedExpiryTimes.getTaskRunExpiryTime(descriptor.getSystemActivityDescriptor().getId(), descriptor.getExpiryTime());
         descriptor.setExpiryTime(Math.min(taskRunExpiryTime, taskExpiryTime));
      }
      boolean successful = CollectionUtils.removeExpired(this, currentTime);
      // The change event fires only when CollectionUtils.removeExpired returns true.
      if (successful) changeListeners.fireChangeEvent();
   }


   /**
    * Returns latest not fully failed task run descriptor in this selection or null if there is no such
    * descriptor.
    * @return TaskRunDescriptor
    */
   public TaskRunDescriptor getLatestNotFullyFailed() {
      TaskRunDescriptor res = null;
      long latestTime = Long.MIN_VALUE;
      for (TaskRunDescriptor taskRunDescriptor : this) {
         // With <, an equal creation time replaces the current result, so among ties the last one
         // in iteration order wins. An empty set or no match gives null.
         if (taskRunDescriptor.getCreationTime() < latestTime) continue;
         if (!taskRunDescriptor.getStatus().isCompleted()) continue;
         if (taskRunDescriptor.getStatus().isFailed()) continue;
         res = taskRunDescriptor;
         latestTime = taskRunDescriptor.getCreationTime();
      }
      return res;
   }

   public long getMaxTime0() {
      long res = Long.MIN_VALUE;
      for (TaskRunDescriptor taskRunDescriptor : this) {
         // An empty set gives Long.MIN_VALUE.
         if (taskRunDescriptor.getTime0() < res) continue;
         res = taskRunDescriptor.getTime0();
      }
      return res;
   }

   /**
    * Returns latest task run descriptor with current forecasts in this selection or null if there is no such
    * descriptor.
    * @return TaskRunDescriptor
    */
   public TaskRunDescriptor getLatestCurrent(ModuleInstanceRunDescriptors moduleInstanceRunDescriptors) {
      try {
         TaskRunDescriptor res = null;
         long latestTime = Long.MIN_VALUE;
         for (TaskRunDescriptor taskRunDescriptor : this) {
            if (!moduleInstanceRunDescriptors.isForecastCurrent(taskRunDescriptor)) continue;
            if (taskRunDescriptor.getCreationTime() < latestTime) continue;
            res = taskRunDescriptor;
            latestTime = taskRunDescriptor.getCreationTime();
         }
         return res;
      } catch (DataStoreException e) {
         return null;
      }
   }

   /**
    * Returns a selection of completed task run descriptors in this selection
    * @return TaskRunDescriptor[]
    */
   public TaskRunDescriptor[] getCompleted() {
      ArrayList<TaskRunDescriptor> res = new ArrayList<TaskRunDescriptor>();
      for (TaskRunDescriptor taskRunDescriptor : this) {
         if (!taskRunDescriptor.getStatus().isCompleted()) continue;
         res.add(taskRunDescriptor);
      }
      return res.toArray(new TaskRunDescriptor[res.size()]);
   }


   /**
    * Returns a selection of fully or partly successful task run descriptors in this selection
    * @return TaskRunDescriptor[]
    */
   public TaskRunDescriptor[] getFullySuccessful() {
      ArrayList<TaskRunDescriptor> res = new ArrayList<TaskRunDescriptor>();
      for (TaskRunDescriptor taskRunDescriptor : this) {
         if (!taskRunDescriptor.getStatus().isFullyOrPartlySuccessful()) continue;
         res.add(taskRunDescriptor);
      }
      return res.toArray(new TaskRunDescriptor[res.size()]);
   }

   /**
    * Returns the set as a new array
    *
    * @return TaskRunDescriptor[]
    */
   public TaskRunDescriptor[]toArray() {
      // Snapshot of the current values; later changes to the set do not show in it.
      return map.values().toArray(new TaskRunDescriptor[map.size()]);
   }

   /**
    *  Returns a selection of partially successful task run descriptors in this selection
    * @return TaskRunDescriptor[]
    */
   public TaskRunDescriptor[] getPartiallySuccessful() {
      ArrayList<TaskRunDescriptor> res = new ArrayList<TaskRunDescriptor>();
      for (TaskRunDescriptor taskRunDescriptor : this) {
         if (!taskRunDescriptor.getStatus().isPartlySuccessFul()) continue;
         res.add(taskRunDescriptor);
      }
      return res.toArray(new TaskRunDescriptor[res.size()]);
   }


   /**
    * Returns a selection of fully and partially successful task run descriptors in this selection
    * @return TaskRunDescriptor[]
    */
   public TaskRunDescriptor[] getFullyAndPartiallySuccessful() {
      List<TaskRunDescriptor> res = new ArrayList<TaskRunDescriptor>();
      for (TaskRunDescriptor taskRunDescriptor : this) {
         if (!taskRunDescriptor.getStatus().isFullyOrPartlySuccessful()) continue;
         res.add(taskRunDescriptor);
      }
      return res.toArray(new TaskRunDescriptor[res.size()]);
   }

   public boolean containsKey(SystemActivityDescriptor creatorSystemActivityDescriptor) {
      return map.containsKey(creatorSystemActivityDescriptor);
   }

	public synchronized void  flushCompletionsAndArchiveMetaData() throws DataStoreException {
		if (unsavedCompletionsAndArchiveMetaData.isEmpty()) return;
      TaskRunDescriptor[] descriptors;
      // Copy and clear under the lock so completions can keep arriving during the store writes;
      // anything added after the copy waits for the next flush.
      synchronized (unsavedCompletionsAndArchiveMetaData) {
         descriptors = unsavedCompletionsAndArchiveMetaData.toArray(new TaskRunDescriptor[unsavedCompletionsAndArchiveMetaData.size()]);
         unsavedCompletionsAndArchiveMetaData.clear();
      }
      for (int i = 0; i < descriptors.length; i++) {
	      final TaskRunDescriptor taskRunDescriptor = descriptors[i];
	      assert taskRunDescriptor != null;
	      ArchiveMetaData unsavedArchiveMetaData = taskRunDescriptor.getUnsavedArchiveMetaData();
	      if (unsavedArchiveMetaData != null) unsavedArchiveMetaData.freeze();
	      // Non-forecast runs are marked saved without any write to storage.
	      if (!taskRunDescriptor.isForecast()){
	      	taskRunDescriptor.markCompletelySaved();
	      }
	      else{
	        // A DataStoreException here ends the loop. This descriptor and the rest of the batch are
	        // put back on the pending list, so the next flush includes them.
	        try {
	           this.storage.addTaskRunCompletionAndArchiveMetaData(taskRunDescriptor);
	        } catch (DataStoreException e) {
	           synchronized (unsavedCompletionsAndArchiveMetaData) {
	              unsavedCompletionsAndArchiveMetaData.addAll(0, Arrays.asList(descriptors).subList(i, descriptors.length));
	           }
	           throw e;
	        }
	
	        String id = taskRunDescriptor.getSystemActivityDescriptor().getId();
	        // Caching after the store write lets the unmarshaller answer later requests without
	        // reloading from storage.
	        if (unsavedArchiveMetaData != null) this.archiveMetaDataCache.cache(id, unsavedArchiveMetaData, 0L);
	        taskRunPropertiesCache.cache(id, taskRunDescriptor.getTaskRunProperties(), 0L);
	        taskRunDescriptor.markCompletelySaved();
	      }
		}
   }

   /**
    * Returns the latest task run descriptor to the specified work flow descriptor or null
    * if there is no such task run
    */
   public TaskRunDescriptor getLatestTaskRun(WorkflowDescriptor workflowDescriptor) {
      return getLatestTaskRun(workflowDescriptor.getId());
   }

   /**
    * @param workflowId String
    * @return TaskRunDescriptor
    */
   public TaskRunDescriptor getLatestTaskRun(String workflowId) {
      TaskRunDescriptor res = null;
      for (TaskRunDescriptor taskRunDescriptor : this) {
         if (!taskRunDescriptor.getTaskDescriptor().getWorkFlowId().equals(workflowId)) continue;
         // Ties on dispatch time go to the last one in iteration order.
         if (res != null && taskRunDescriptor.getDispatchTime() < res.getDispatchTime()) continue;
         res = taskRunDescriptor;
      }
      return res;
   }

   public TaskRunDescriptor getLatestCurrentTaskRun(WorkflowDescriptor workflowDescriptor, ModuleInstanceRunDescriptors moduleInstanceRunDescriptors) {
      TaskRunDescriptor res = null;
      for (TaskRunDescriptor taskRunDescriptor : this) {
         if (!taskRunDescriptor.getTaskDescriptor().getWorkFlowId().equals(workflowDescriptor.getId())) continue;
         if (res != null && taskRunDescriptor.getDispatchTime() < res.getDispatchTime()) continue;
         // Runs without any current child are skipped without replacing an earlier match.
         if (!moduleInstanceRunDescriptors.isAnyTaskRunChildCurrent(taskRunDescriptor)) continue;
         res = taskRunDescriptor;
      }
      return res;
   }

   public TaskRunDescriptor getLatestCurrentTaskRunOrDispatchedTaskRun(WorkflowDescriptor workflowDescriptor, ModuleInstanceRunDescriptors moduleInstanceRunDescriptors) {
      TaskRunDescriptor res = null;
      for (TaskRunDescriptor taskRunDescriptor : this) {
         if (!taskRunDescriptor.getTaskDescriptor().getWorkFlowId().equals(workflowDescriptor.getId())) continue;
         if (res != null && taskRunDescriptor.getDispatchTime() < res.getDispatchTime()) continue;
         // A run is also accepted while its start time is still Long.MIN_VALUE, whether or not any
         // child is current.
         if (!moduleInstanceRunDescriptors.isAnyTaskRunChildCurrent(taskRunDescriptor) && taskRunDescriptor.getStartTime() != Long.MIN_VALUE)
            continue;
         res = taskRunDescriptor;
      }
      return res;
   }

   void clear() {
      // Pending completions are dropped as well, so a later flush writes nothing for runs that
      // were cleared.
      synchronized (unsavedCompletionsAndArchiveMetaData) {
         unsavedCompletionsAndArchiveMetaData.clear();
      }
      map.clear();
      changeListeners.fireChangeEvent();
   }

   public TaskRunDescriptor[] getCreatedLocalByOcSession(SystemActivityDescriptor sessionSystemActivityDescriptor) {
      List<TaskRunDescriptor> res = new ArrayList<TaskRunDescriptor>();
      for (TaskRunDescriptor taskRunDescriptor : this) {
         // Matches ids that start with the session id plus an underscore. Example: session abc
         // matches abc_1 but not abcd_1 or abc itself.
         if (!taskRunDescriptor.getSystemActivityDescriptor().getId().startsWith(sessionSystemActivityDescriptor.getId() + '_')) continue;
         res.add(taskRunDescriptor);
      }
      return res.toArray(new TaskRunDescriptor[res.size()]);
   }

   /**
    * Returns a new list in iteration order; an empty result is an empty list, never null.
    */
   public List<TaskRunDescriptor> find(TaskRunSelector selector) {
      List<TaskRunDescriptor> res = new ArrayList<TaskRunDescriptor>();
      for (TaskRunDescriptor taskRunDescriptor : this) {
         if (selector.isSelected(taskRunDescriptor)) {
            res.add(taskRunDescriptor);
         }
      }
      return res;
   }


   /**
    * TaskRunDescriper selector interface
    */
   public interface TaskRunSelector {
      /**
       * Evaluated wether the specified task run descriptor is to be selected
       *
       * @param taskRunDescriptor TaskRunDescriptor
       * @return boolean
       */
      boolean isSelected(TaskRunDescriptor taskRunDescriptor);
   }

   /**
    * Only usable on a storage-bound set; runs is null in selections.
    */
   public String intern(String taskRunId) {
      return this.runs.getSystemActivityDescriptors().intern(taskRunId);
   }
}
