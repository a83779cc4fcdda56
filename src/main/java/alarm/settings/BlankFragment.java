/*
 * Declares an empty androidx fragment with no layout or behavior of its own.
 */
package alarm.settings;

import androidx.fragment.app.Fragment;

public class BlankFragment extends Fragment {
}
