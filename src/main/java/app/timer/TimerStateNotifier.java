/*
 * Process-wide singleton that holds an active flag and a remaining-time value and calls every
 * registered listener after either one is set. Listeners sit in a copy-on-write list, so adding or
 * removing one during a callback does not disturb the loop in progress.
 */
package app.timer;

import java.util.concurrent.CopyOnWriteArrayList;

public class TimerStateNotifier {
	private static TimerStateNotifier instance;

	public interface StateListener {
		void onStateChanged(TimerStateNotifier notifier);
	}

	private final CopyOnWriteArrayList<StateListener> listeners = new CopyOnWriteArrayList<>();

	private boolean active = false;
	private long remainingMillis = 0;

	private TimerStateNotifier() {
	}

	public static synchronized TimerStateNotifier getInstance() {
		if (instance == null) {
			instance = new TimerStateNotifier();
		}
		return instance;
	}

	public void addListener(StateListener listener) {
		// A listener added twice is still called once per change.
		listeners.addIfAbsent(listener);
	}

	public void removeListener(StateListener listener) {
		listeners.remove(listener);
	}

	private void notifyListeners() {
		for (StateListener listener : listeners) {
			listener.onStateChanged(this);
		}
	}

	public synchronized boolean isActive() {
		return active;
	}

	/**
	 * Listeners run on the caller's thread while this object's lock is held, and are called even
	 * when the value did not change.
	 */
	public synchronized void setActive(boolean active) {
		this.active = active;
		notifyListeners();
	}

	public synchronized long getRemainingMillis() {
		return remainingMillis;
	}

	public synchronized void setRemainingMillis(long remainingMillis) {
		this.remainingMillis = remainingMillis;
		notifyListeners();
	}
}
