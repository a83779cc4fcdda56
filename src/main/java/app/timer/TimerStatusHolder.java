/*
 * Process-wide singleton with two LiveData booleans, running and reset, both starting false, and a
 * plain ready flag. The LiveData setters use setValue, which must be called on the main thread;
 * ready is an ordinary field that nothing observes.
 */
package app.timer;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

public class TimerStatusHolder {
	private static TimerStatusHolder instance;
	private MutableLiveData<Boolean> runningData;
	private MutableLiveData<Boolean> resetData;
	private boolean ready;

	private TimerStatusHolder() {
		runningData = new MutableLiveData<>(false);
		resetData = new MutableLiveData<>(false);

		ready = false; // Default to not ready
	}

	public static synchronized TimerStatusHolder getInstance() {
		if (instance == null) {
			instance = new TimerStatusHolder();
		}
		return instance;
	}

	public LiveData<Boolean> getResetData() {
		return resetData;
	}

	public boolean isReady() {
		return ready;
	}

	/**
	 * Callers get the read-only LiveData type; changes go through the setters.
	 */
	public LiveData<Boolean> getRunningData() {
		return runningData;
	}

	public void setResetData(boolean value) {
		this.resetData.setValue(value);
	}

	public void setReady(boolean ready) {
		this.ready = ready;
	}

	public void setRunningData(boolean value) {
		this.runningData.setValue(value);
	}
}
