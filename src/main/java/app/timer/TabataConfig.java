/*
 * Value object for one timer setup: a name, prepare, work and rest times, cycle and set counts,
 * the rest between sets, an enabled flag and an id. It only stores these values; equality covers
 * the id and the timing fields.
 */
package app.timer;

import java.util.Objects;

public class TabataConfig {
	private long id;
	private String name;
	private int prepTime;
	private int workTime;
	private int restTime;
	private int cycles;
	private int sets;
	private int restBetweenSets;
	private boolean enabled;

	/**
	 * Leaves id at its default 0; since equals and hashCode include the id, such a config never
	 * equals a stored one with a different id.
	 */
	public TabataConfig(String name, int prepTime, int workTime, int restTime, int cycles, int sets, int restBetweenSets, boolean enabled) {
		this.name = name;
		this.prepTime = prepTime;
		this.workTime = workTime;
		this.restTime = restTime;
		this.cycles = cycles;
		this.sets = sets;
		this.restBetweenSets = restBetweenSets;
		this.enabled = enabled;
	}

	public TabataConfig(long id, String name, int prepTime, int workTime, int restTime, int cycles, int sets, int restBetweenSets, boolean enabled) {
		this.id = id;
		this.name = name;
		this.prepTime = prepTime;
		this.workTime = workTime;
		this.restTime = restTime;
		this.cycles = cycles;
		this.sets = sets;
		this.restBetweenSets = restBetweenSets;
		this.enabled = enabled;
	}

	// Getters
	public int getCycles() { return cycles; }
	public long getId() { return id; }
	public String getName() { return name; }
	public int getPrepTime() { return prepTime; }
	public int getRestBetweenSets() { return restBetweenSets; }
	public int getRestTime() { return restTime; }
	public int getSets() { return sets; }
	public int getWorkTime() { return workTime; }

    public boolean isEnabled() {
        return enabled;
    }

	/**
	 * enabled is left out, so two configs that differ only in that flag are equal and hash the
	 * same.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		TabataConfig that = (TabataConfig) o;
		return id == that.id &&prepTime == that.prepTime &&workTime == that.workTime &&restTime == that.restTime && cycles == that.cycles &&sets == that.sets && restBetweenSets == that.restBetweenSets && Objects.equals(name, that.name);
	}

	@Override
	public int hashCode() {
		return Objects.hash(id, name, prepTime, workTime, restTime, cycles, sets, restBetweenSets);
	}

	@Override
	public String toString() {
		// enabled is not printed.
		return "TabataTimerConfig{" +
				"id=" + id +
				", name='" + name + '\'' +
				", prepTime=" + prepTime +
				", workTime=" + workTime +
				", restTime=" + restTime +
				", cycles=" + cycles +
				", sets=" + sets +
				", restBetweenSets=" + restBetweenSets +
				'}';
	}

}
