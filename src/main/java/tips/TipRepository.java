/*
 * Holds a fixed array of tips and picks today's one from the calendar's day of the year, keeping
 * no other state.
 */
package tips;

import com.telnovio.alarmclocknew.R;

import data.Tip;

import java.util.Calendar;

/**
 * The tips of the day. The tip changes once a day and goes through the list in order, starting
 * over after the last one.
 */
public class TipRepository {

    private static final Tip[] TIPS = {
            new Tip(R.string.tip_of_the_day_1),
            new Tip(R.string.tip_of_the_day_2),
            new Tip(R.string.tip_of_the_day_3),
            new Tip(R.string.tip_of_the_day_4),
            new Tip(R.string.tip_of_the_day_5),
            new Tip(R.string.tip_of_the_day_6),
            new Tip(R.string.tip_of_the_day_7),
    };

    private TipRepository() {
    }

    /**
     * Today's tip, picked by the day of the year.
     */
    public static Tip getCurrentTip() {
        int dayOfYear = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        // Day of year counts from 1, so with seven tips day 7 maps to index 0 and day 10 to index
        // 3.
        return TIPS[dayOfYear % TIPS.length];
    }
}
