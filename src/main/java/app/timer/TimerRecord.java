package app.timer;

import android.os.Parcel;
import android.os.Parcelable;

public class TimerRecord  implements android.os.Parcelable {
	/**
	 * Starts at -1, and the public constructor leaves it there.
	 */
	private int state = -1;
	private int cycles;
	private long startTime;
	private long endTime;

	public TimerRecord(int cycles, long startTime, long firstCycleTime) {
		this.cycles = cycles;
		this.startTime = startTime;
		// firstCycleTime is stored as endTime.
		this.endTime = firstCycleTime;
	}

	/**
	 * The read order must match writeToParcel: state, cycles, startTime, endTime.
	 */
	protected TimerRecord(Parcel in) {
		state = in.readInt();
		cycles = in.readInt();
		startTime = in.readLong();
		endTime = in.readLong();
	}

	public static final Creator<TimerRecord> CREATOR = new Creator<>() {
		@Override
		public TimerRecord createFromParcel(Parcel in) {
			return new TimerRecord(in);
		}

		@Override
		public TimerRecord[] newArray(int size) {
			return new TimerRecord[size];
		}
	};

	public long getEndTime() {
		return endTime;
	}

	public long getStartTime() {
		return startTime;
	}

	public int getCycles() {
		return cycles;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		parcel.writeInt(state);
		parcel.writeInt(cycles);
		parcel.writeLong(startTime);
		parcel.writeLong(endTime);
	}
}
