/*
 * Immutable value holding a workflow id, a module instance id, pending and run times in
 * milliseconds, a partition range and a modification time. Instances are made only through the
 * nested Builder. It rejects null object values in its setters and, in build, reports every
 * property that was never set. Equality and hash code use all six values.
 */
package nl.ixvodex.fews.common.tables;

import nl.ixvodex.util.IntRange;

/**
 * The constructor is private, so Builder.build is the only way to create instances, and it
 * guarantees that no field is null.
 */
final class AutoValue_ModuleRunTime extends ModuleRunTime {

  private final String workflowId;
  private final String moduleInstanceId;
  private final long pendingMillis;
  private final long runTimeMillis;
  private final IntRange partitionRange;
  private final long modificationTime;

  private AutoValue_ModuleRunTime(
      String workflowId,
      String moduleInstanceId,
      long pendingMillis,
      long runTimeMillis,
      IntRange partitionRange,
      long modificationTime) {
    this.workflowId = workflowId;
    this.moduleInstanceId = moduleInstanceId;
    this.pendingMillis = pendingMillis;
    this.runTimeMillis = runTimeMillis;
    this.partitionRange = partitionRange;
    this.modificationTime = modificationTime;
  }

  @Override
  public String workflowId() {
    return workflowId;
  }

  @Override
  public String moduleInstanceId() {
    return moduleInstanceId;
  }

  @Override
  public long pendingMillis() {
    return pendingMillis;
  }

  @Override
  public long runTimeMillis() {
    return runTimeMillis;
  }

  @Override
  public IntRange partitionRange() {
    return partitionRange;
  }

  @Override
  public long modificationTime() {
    return modificationTime;
  }

  @Override
  public String toString() {
    return "ModuleRunTime{"
         + "workflowId=" + workflowId + ", "
         + "moduleInstanceId=" + moduleInstanceId + ", "
         + "pendingMillis=" + pendingMillis + ", "
         + "runTimeMillis=" + runTimeMillis + ", "
         + "partitionRange=" + partitionRange + ", "
         + "modificationTime=" + modificationTime
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Any ModuleRunTime implementation can compare equal, because the other object's values are
    // read through its accessors.
    if (o instanceof ModuleRunTime) {
      ModuleRunTime that = (ModuleRunTime) o;
      return (this.workflowId.equals(that.workflowId()))
           && (this.moduleInstanceId.equals(that.moduleInstanceId()))
           && (this.pendingMillis == that.pendingMillis())
           && (this.runTimeMillis == that.runTimeMillis())
           && (this.partitionRange.equals(that.partitionRange()))
           && (this.modificationTime == that.modificationTime());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each field is mixed in a fixed order by multiplying and then xoring, so equal values always
    // give equal hashes.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= workflowId.hashCode();
    h$ *= 1000003;
    h$ ^= moduleInstanceId.hashCode();
    h$ *= 1000003;
    // A long is folded by xoring its high 32 bits into its low bits, and the compound assignment
    // keeps the low 32 bits; for example, 4294967298 (2^32 + 2) gives 1 ^ 4294967298 = 4294967299,
    // which contributes 3.
    h$ ^= (pendingMillis >>> 32) ^ pendingMillis;
    h$ *= 1000003;
    h$ ^= (runTimeMillis >>> 32) ^ runTimeMillis;
    h$ *= 1000003;
    h$ ^= partitionRange.hashCode();
    h$ *= 1000003;
    h$ ^= (modificationTime >>> 32) ^ modificationTime;
    return h$;
  }

  static final class Builder implements ModuleRunTime.Builder {
    private String workflowId;
    private String moduleInstanceId;
    /**
     * The primitive properties are stored as boxed Long, so null can mean not yet set, which build
     * checks.
     */
    private Long pendingMillis;
    private Long runTimeMillis;
    private IntRange partitionRange;
    private Long modificationTime;
    Builder() {
    }
    @Override
    public ModuleRunTime.Builder workflowId(String workflowId) {
      if (workflowId == null) {
        throw new NullPointerException("Null workflowId");
      }
      this.workflowId = workflowId;
      return this;
    }
    @Override
    public ModuleRunTime.Builder moduleInstanceId(String moduleInstanceId) {
      if (moduleInstanceId == null) {
        throw new NullPointerException("Null moduleInstanceId");
      }
      this.moduleInstanceId = moduleInstanceId;
      return this;
    }
    @Override
    public ModuleRunTime.Builder pendingMillis(long pendingMillis) {
      this.pendingMillis = pendingMillis;
      return this;
    }
    @Override
    public ModuleRunTime.Builder runTimeMillis(long runTimeMillis) {
      this.runTimeMillis = runTimeMillis;
      return this;
    }
    @Override
    public ModuleRunTime.Builder partitionRange(IntRange partitionRange) {
      if (partitionRange == null) {
        throw new NullPointerException("Null partitionRange");
      }
      this.partitionRange = partitionRange;
      return this;
    }
    @Override
    public ModuleRunTime.Builder modificationTime(long modificationTime) {
      this.modificationTime = modificationTime;
      return this;
    }
    @Override
    public ModuleRunTime build() {
      // Every missing name is collected before throwing, so one error lists them all; a builder
      // that only had workflowId set fails with "Missing required properties: moduleInstanceId
      // pendingMillis runTimeMillis partitionRange modificationTime".
      String missing = "";
      if (workflowId == null) {
        missing += " workflowId";
      }
      if (moduleInstanceId == null) {
        missing += " moduleInstanceId";
      }
      if (pendingMillis == null) {
        missing += " pendingMillis";
      }
      if (runTimeMillis == null) {
        missing += " runTimeMillis";
      }
      if (partitionRange == null) {
        missing += " partitionRange";
      }
      if (modificationTime == null) {
        missing += " modificationTime";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_ModuleRunTime(
          workflowId,
          moduleInstanceId,
          pendingMillis,
          runTimeMillis,
          partitionRange,
          modificationTime);
    }
  }

}
