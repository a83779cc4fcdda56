/*
 * Parcelable record of one lap: its number, its own duration and the total elapsed when it was
 * taken. A state int starting at -1 has no accessor; only parcelling copies it. The parcel
 * constructor and writeToParcel must keep the same field order.
 */
package app.timer;

import android.os.Parcel;
import android.os.Parcelable;

public class TimerRecord  implements android.os.Parcelable {
	private int state = -1;
	private int lapNumber;
	private long lapDuration;
	private long totalElapsed;

	public TimerRecord(int lapNumber, long lapDuration, long totalElapsed) {
		this.lapNumber = lapNumber;
		this.lapDuration = lapDuration;
		this.totalElapsed = totalElapsed;
	}

	/**
	 * The read order must match writeToParcel: state, lapNumber, lapDuration, totalElapsed.
	 */
	protected TimerRecord(Parcel in) {
		state = in.readInt();
		lapNumber = in.readInt();
		lapDuration = in.readLong();
		totalElapsed = in.readLong();
	}

	/**
	 * Rebuilds records through the parcel constructor, which reads the fields in writeToParcel's
	 * order.
	 */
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

	public long getTotalElapsed() {
		return totalElapsed;
	}

	public long getLapDuration() {
		return lapDuration;
	}

	public int getLapNumber() {
		return lapNumber;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		// The unread state field is still written first, so reading stays aligned with this order.
		parcel.writeInt(state);
		parcel.writeInt(lapNumber);
		parcel.writeLong(lapDuration);
		parcel.writeLong(totalElapsed);
	}
}
