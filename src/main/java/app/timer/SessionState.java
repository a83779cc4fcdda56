package app.timer;

/**
 * One instance per process. Every accessor is synchronized on it, so a read on any thread sees the
 * last completed write.
 */
public class SessionState {
	private static SessionState instance;

	private boolean running = false;
	private long totalMillis = 0;
	private long remainingMillis = 0;

	private SessionState() {
		// Private constructor for singleton
	}

	/**
	 * Created lazily under the class lock, so only one instance is ever made.
	 */
	public static synchronized SessionState getInstance() {
		if (instance == null) {
			instance = new SessionState();
		}
		return instance;
	}

	public synchronized boolean isRunning() {
		return running;
	}

	public synchronized void setRunning(boolean running) {
		this.running = running;
	}



	public synchronized long getTotalMillis() {
		return totalMillis;
	}

	public synchronized void setTotalMillis(long totalMillis) {
		this.totalMillis = totalMillis;
	}

	public synchronized long getRemainingMillis() {
		return remainingMillis;
	}

	public synchronized void setRemainingMillis(long remainingMillis) {
		this.remainingMillis = remainingMillis;
	}
}
