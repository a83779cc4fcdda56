/*
 * Process-wide singleton holding a running flag, a run start value and a banked value; it only
 * stores them and does no arithmetic. Every accessor and getInstance is synchronized, so threads
 * see each other's latest writes.
 */
package app.timer;

public class SessionState {
	private static SessionState instance;

	private boolean running = false;
	private long runStartMillis = 0;
	private long bankedMillis = 0;

	private SessionState() {
		// Private constructor for singleton
	}

	/**
	 * The instance is made on first call, under the class lock, so only one is ever created.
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



	public synchronized long getRunStartMillis() {
		return runStartMillis;
	}

	public synchronized void setRunStartMillis(long runStartMillis) {
		this.runStartMillis = runStartMillis;
	}

	public synchronized long getBankedMillis() {
		return bankedMillis;
	}

	public synchronized void setBankedMillis(long bankedMillis) {
		this.bankedMillis = bankedMillis;
	}
}
