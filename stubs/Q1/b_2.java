// Stand-in for the analytics SDK's per-application instance (obfuscated as Q1.b_2): d(context).
package Q1;

import android.content.Context;

public class b_2 {
    private static b_2 instance;

    private b_2() {
    }

    public static synchronized b_2 d(Context context) {
        if (instance == null) {
            instance = new b_2();
        }
        return instance;
    }
}
