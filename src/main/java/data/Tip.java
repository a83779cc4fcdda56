/*
 * An immutable holder of one string resource id, which callers resolve to text themselves.
 */
package data;

import androidx.annotation.StringRes;

/**
 * One tip of the day, shown on the screen after waking up; its text is a string resource.
 */
public class Tip {

    @StringRes
    private final int textResId;

    public Tip(@StringRes int textResId) {
        this.textResId = textResId;
    }

    @StringRes
    public int getTextResId() {
        return textResId;
    }
}
