/*
 * Provides a static logging entry point that fans each call out to every tree in the trees array
 * at the moment of the call. tag stores a tag in each tree's thread-local slot for the calling
 * thread and hands back the broadcasting tree. The broadcasting tree's methods loop over trees on
 * every call. The array is read through a volatile field, so a loop works on whichever array was
 * last assigned when it started.
 */
package app.log;

import java.util.ArrayList;
import java.util.List;

/**
 * Minimal log facade that dispatches to every registered tree.
 */
public abstract class Logger2 {
  /**
   * A shared empty array keeps trees non-null before any tree is set.
   */
  private static final LogTree[] EMPTY_TREES = {};
  private static final List<LogTree> forest = new ArrayList<>();

  /** Set of trees. May be an empty array. */
  static volatile LogTree[] trees = EMPTY_TREES;

  /** A {@link LogTree} which delegates to all trees. */
  private static final LogTree treeBroadcast =
      new LogTree() {
        @Override
        public void logVerbose(String message, Object... args) {
          // The enhanced for loop reads trees once, so replacing the array mid-loop does not
          // change which trees this call reaches; the same holds in each method below.
          for (LogTree tree : trees) {
            tree.logVerbose(message, args);
          }
        }

        @Override
        public void logWarning(Throwable error, String message, Object... args) {
          for (LogTree tree : trees) {
            tree.logWarning(error, message, args);
          }
        }

        @Override
        public void logDebug(String message, Object... args) {
          for (LogTree tree : trees) {
            tree.logDebug(message, args);
          }
        }

        @Override
        public void logThrowable(Throwable error) {
          for (LogTree tree : trees) {
            tree.logThrowable(error);
          }
        }

        @Override
        public void logError(Throwable error, String message, Object... args) {
          for (LogTree tree : trees) {
            tree.logError(error, message, args);
          }
        }

        @Override
        public void logInfo(String message, Object... args) {
          for (LogTree tree : trees) {
            tree.logInfo(message, args);
          }
        }

        @Override
        public void logWtf(String message, Object... args) {
          for (LogTree tree : trees) {
            tree.logWtf(message, args);
          }
        }

        @Override
        public void logWtfWithError(Throwable error, String message, Object... args) {
          for (LogTree tree : trees) {
            tree.logWtfWithError(error, message, args);
          }
        }
      };

  /** Sets the tag for the current thread on every tree and returns the broadcasting tree. */
  public static LogTree tag(String tag) {
    // Only trees present now get the tag, and it stays set on this thread until a later tag call
    // replaces it.
    for (LogTree tree : trees) {
      tree.threadTag.set(tag);
    }
    return treeBroadcast;
  }

  /**
   * Subclasses implement the eight log methods; each instance keeps its own per-thread tag in
   * threadTag, filled by tag.
   */
  public abstract static class LogTree {
    /** Tag set for the current thread. */
    final ThreadLocal<String> threadTag = new ThreadLocal<>();

    public abstract void logVerbose(String message, Object... args);

    public abstract void logWarning(Throwable error, String message, Object... args);

    public abstract void logDebug(String message, Object... args);

    public abstract void logThrowable(Throwable error);

    public abstract void logError(Throwable error, String message, Object... args);

    public abstract void logInfo(String message, Object... args);

    public abstract void logWtf(String message, Object... args);

    public abstract void logWtfWithError(
      Throwable error, String message, Object... args);
  }
}
