/*
 * Runs an interval workout: an optional prepare phase, then sets of work and rest cycles with a
 * separate rest between sets, each phase timed by a CountDownTimer that ticks every second. When a
 * phase's countdown finishes, advancePhase picks the next phase, tells the listener and starts the
 * next countdown. start must run first, since it sets startTime. Overall elapsed and remaining
 * time come from real time since startTime, which pause, skip and reset shift to match. toggle
 * pauses and resumes, skipPhase jumps ahead, and reset steps back one phase, or restarts the
 * current one when there is none before it.
 */
package app.timer;

import android.os.CountDownTimer;
import android.os.SystemClock;

public class CountdownController {
	private CountDownTimer countDownTimer;
	private TimerListener listener;

	private long prepDuration;
	private long workDuration;
	private long restDuration;
	private long restBetweenSetsDuration;
	private int cycles;
	private int sets;

	private TimerPhase phase;
	private int currentCycle;
	private int currentSet;
	private long totalDuration;
	private long totalRemaining;
	private long totalElapsed = 0;
	/**
	 * millisRemaining is the time left in the current phase; startTime is an elapsedRealtime base
	 * that is shifted rather than kept as the true start.
	 */
	private long millisRemaining, startTime;
	/**
	 * Set by pauseTimer; resume uses it to find how long the pause lasted.
	 */
	private long pausedAt;
	private boolean paused = false;

	private void resume() {
		paused = false;
		// The paused span is moved out of the total, which counts from startTime.
		startTime += SystemClock.elapsedRealtime() - pausedAt;
		startCountdown(millisRemaining);
	}

	/**
	 * A zero or negative duration moves straight to the next phase, so a phase set to 0 never gets
	 * a timer.
	 */
	private void startCountdown(long duration) {
		millisRemaining = duration;
		if (duration <= 0) {
			advancePhase();
			return;
		}
		// Cancelling first keeps at most one countdown running.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		// While paused, the old timer is cancelled but no new one is made; millisRemaining still
		// holds the duration, so resume starts from it.
		if (!paused)
		countDownTimer = new CountDownTimer(duration, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				millisRemaining = millisUntilFinished;
				long elapsedRealtime = SystemClock.elapsedRealtime();
				// Overall totals come from real time since start (less pauses and plus skips), not
				// from phase sums, clamped to the range 0 to totalDuration.
				long totalElapsedRealtime = elapsedRealtime - startTime;
				totalRemaining = totalDuration - totalElapsedRealtime;
				if (totalRemaining < 0) totalRemaining = 0;
				totalElapsed = totalDuration - totalRemaining;
				if (totalElapsed > totalDuration) totalElapsed = totalDuration;
				if (totalElapsed < 0) totalElapsed = 0;

				if (listener != null) listener.onTick(totalRemaining, totalElapsed, millisRemaining);
			}

			@Override
			public void onFinish() {
				millisRemaining = 0;
				long elapsedRealtime = SystemClock.elapsedRealtime();
				long totalElapsedRealtime = elapsedRealtime - startTime;
				totalRemaining = totalDuration - totalElapsedRealtime;
				if (totalRemaining < 0) totalRemaining = 0;
				totalElapsed = totalDuration - totalRemaining;
				if (totalElapsed > totalDuration) totalElapsed = totalDuration;
				if (totalElapsed < 0) totalElapsed = 0;
				if (listener != null) listener.onTick(totalRemaining, totalElapsed, millisRemaining);
				advancePhase();
			}
		}.start();
	}

	public void release() {
		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}
	}

	/**
	 * Each set has one fewer rest than cycles, so one rest per set is taken back out. Example:
	 * prepare 10 s, work 20 s, rest 10 s, 8 cycles, 2 sets, 60 s between sets gives 10 + 30·8·2 +
	 * 60·1 − 10·2 = 530 s.
	 */
	private long computeTotalDuration() {
		long total = prepDuration;
		total += (workDuration + restDuration) * cycles * sets;
		total += restBetweenSetsDuration * (sets - 1);
		total -= restDuration * sets;
		return total;
	}

	/**
	 * Durations are milliseconds, the unit CountDownTimer and elapsedRealtime use. Set and cycle
	 * stay 0 until the first WORK phase begins.
	 */
	public CountdownController(long prepDuration, long workDuration, long restDuration,
							   long restBetweenSetsDuration, int sets, int cycles) {
		this.prepDuration = prepDuration;
		this.workDuration = workDuration;
		this.restDuration = restDuration;
		this.restBetweenSetsDuration = restBetweenSetsDuration;
		this.sets = sets;
		this.cycles = cycles;
		this.phase = TimerPhase.PREPARE;
		this.currentSet = 0;
		this.currentCycle = 0;
		this.totalDuration = computeTotalDuration();
		this.totalRemaining = totalDuration;
	}

	public enum TimerPhase {
		PREPARE,
		WORK,
		REST,
		REST_BETWEEN_SETS,
		FINISHED
	}

	/**
	 * FINISHED has no time of its own and gives 0.
	 */
	private long phaseDuration(TimerPhase phase) {
		switch (phase) {
			case PREPARE:
				return prepDuration;
			case WORK:
				return workDuration;
			case REST:
				return restDuration;
			case REST_BETWEEN_SETS:
				return restBetweenSetsDuration;
			default:
				return 0;
		}
	}

	// Phase that came before the current one, or null if there is none
	private TimerPhase previousPhase() {
		switch (phase) {
			case WORK:
				if (currentCycle == 1) {
					if (currentSet == 1) {
						return TimerPhase.PREPARE;
					} else {
						return TimerPhase.REST_BETWEEN_SETS;
					}
				} else {
					return TimerPhase.REST;
				}
			case REST:
			case REST_BETWEEN_SETS:
				return TimerPhase.WORK;
		}
		return null;
	}

	/**
	 * Leaving PREPARE raises both counters from 0 to 1, so they are 1-based during every later
	 * phase.
	 */
	private void advancePhase() {
		switch (phase) {
			case PREPARE:
				phase = TimerPhase.WORK;
				currentSet++;
				currentCycle++;
				break;
			case WORK:
				// The last cycle of a set gets no REST; it goes to the rest between sets, or ends
				// the workout after the last set.
				if (currentCycle < cycles) {
					phase = TimerPhase.REST;
				} else {
					if (currentSet >= sets) {
						phase = TimerPhase.FINISHED;
						// The finish is reported only through onFinished; onPhaseChanged is not
						// called and no countdown starts.
						if (listener != null) listener.onFinished();
						return;
					}
					phase = TimerPhase.REST_BETWEEN_SETS;
				}
				break;
			case REST:
				phase = TimerPhase.WORK;
				currentCycle++;
				break;
			case REST_BETWEEN_SETS:
				phase = TimerPhase.WORK;
				currentSet++;
				currentCycle = 1;
				break;
			case FINISHED:
				return;
		}
		if (listener != null) listener.onPhaseChanged(phase);
		startCountdown(phaseDuration(phase));
	}


	/**
	 * millisRemaining keeps the value from the last tick, which is what resume counts down from.
	 */
	private void pauseTimer() {
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		pausedAt = SystemClock.elapsedRealtime();
		paused = true;
	}

	public void setListener(TimerListener listener) {
		this.listener = listener;
	}


	public void skipPhase() {
		if (countDownTimer != null) countDownTimer.cancel();
		// Time still left in the phase being skipped, read before advancePhase starts a new
		// countdown.
		long skippedDuration = millisRemaining;
		advancePhase();
		// Skipping the last phase finishes the workout; advancePhase has already reported it.
		if (phase == TimerPhase.FINISHED) return;

		// The ticks count the total from startTime, so the skipped time moves it back.
		startTime -= skippedDuration;
		totalElapsed += skippedDuration;
		totalRemaining -= skippedDuration;
		// totalRemaining is then rebuilt from the new phase and counters.
		recalculateRemaining();

		startCountdown(phaseDuration(phase));

		if (listener != null) {
			listener.onPhaseChanged(phase);
			listener.onTick(totalRemaining, totalElapsed, millisRemaining);
		}
	}

	/**
	 * With no prepare time, it enters WORK at set 1, cycle 1 directly, as advancePhase would on
	 * leaving PREPARE.
	 */
	public void start() {
		startTime = SystemClock.elapsedRealtime();
		paused = false;
		if (prepDuration > 0) {
			phase = TimerPhase.PREPARE;
			startCountdown(prepDuration);
		} else {
			phase = TimerPhase.WORK;
			currentSet = 1;
			currentCycle = 1;
			if (listener != null) listener.onPhaseChanged(TimerPhase.WORK);
			startCountdown(workDuration);
		}
	}

	public void toggle() {
		if (paused) {
			resume();
		} else {
			pauseTimer();
		}
	}

	/**
	 * Gives the time from the start of the current phase to the end of the workout. Example with 8
	 * cycles, 2 sets, 20 s work, 10 s rest and 60 s between sets, in WORK at set 1, cycle 1: 8·30
	 * + 1·(8·30 + 60) − 2·10 = 520 s.
	 */
	private void recalculateRemaining() {
		if (phase == TimerPhase.PREPARE) {
			totalRemaining = totalDuration;
			return;
		}
		totalRemaining = 0;
		// A REST phase adds its own time here; the current WORK is covered by the extra cycle
		// below, and the current rest between sets by the per-set term.
		if (phase != TimerPhase.WORK && phase != TimerPhase.REST_BETWEEN_SETS) {
			totalRemaining = phaseDuration(phase);
		}
		int countSets = (sets - currentSet);
		int cyclesRemaining = cycles - currentCycle;
		if (phase == TimerPhase.WORK) {
			cyclesRemaining += 1;
		}
		totalRemaining += cyclesRemaining * (workDuration + restDuration) + countSets * (cycles * (workDuration + restDuration) + restBetweenSetsDuration);
		// Takes back the rest missing from the end of each remaining set; during a rest between
		// sets the current set's missing rest is already behind.
		totalRemaining -= (countSets + (phase != TimerPhase.REST_BETWEEN_SETS ? 1 : 0)) * restDuration;
	}

	public void reset() {
		if (countDownTimer != null) countDownTimer.cancel();
		// Time already spent in the current phase, e.g. 15 s for a 20 s WORK with 5 s left.
		long skippedDuration = phaseDuration(phase) - millisRemaining;
		TimerPhase prev = previousPhase();
		if (prev != null) {
			// Going back to PREPARE resets both counters to 0 so that leaving it raises them to 1
			// again; with no prepare time it restarts WORK instead.
			if (prev.name().equals(TimerPhase.PREPARE.name())) {
				if (prepDuration == 0) {
					prev = TimerPhase.WORK;
				} else {
					currentSet = 0;
					currentCycle = 0;
				}
			}
			phase = prev;
			// A REST belongs to the cycle before the current one, and a rest between sets follows
			// the last cycle of the previous set, so the counters step back to match.
			if (phase == TimerPhase.REST) {
				currentCycle--;
			} else if (phase == TimerPhase.REST_BETWEEN_SETS) {
				currentSet--;
				currentCycle = cycles;
			}
		}
		// The ticks count the total from startTime, so the rewound time moves it forward.
		startTime += skippedDuration;
		totalElapsed = Math.max(0, totalElapsed - skippedDuration);
		totalRemaining = this.totalDuration - totalElapsed;
		// Overwrites the totalRemaining just set with the figure for the start of the new phase.
		recalculateRemaining();
		startCountdown(phaseDuration(phase));

		if (listener != null) {
			listener.onPhaseChanged(phase);
			listener.onTick(totalRemaining, totalElapsed, millisRemaining);
		}
	}

	// --- Listener Interface ---
	public interface TimerListener {
		/**
		 * All three values are milliseconds.
		 */
		void onTick(long totalRemaining, long totalElapsed, long millisRemainingPhase);
		void onPhaseChanged(TimerPhase newPhase);
		void onFinished();
	}

	public int getCurrentCycle() {
		return currentCycle;
	}

	public TimerPhase getPhase() {
		return phase;
	}

	public long getMillisRemaining() {
		return millisRemaining;
	}

	public int getCurrentSet() {
		return currentSet;
	}

	public int getCycles() {
		return cycles;
	}

	public long getTotalDuration() {
		return totalDuration;
	}

	public int getSets() {
		return sets;
	}

	public long getTotalRemaining() {
		return totalRemaining;
	}

	public boolean isPaused() {
		return paused;
	}
}
