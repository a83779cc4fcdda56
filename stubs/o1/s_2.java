// Stand-in for the Kotlin runtime's parameter checks (obfuscated as o1.s_2):
// f(value, name) rejects a null argument.
package o1;

public final class s_2 {
    private s_2() {
    }

    public static void f(Object value, String paramName) {
        if (value == null) {
            throw new NullPointerException("Parameter specified as non-null is null: " + paramName);
        }
    }
}
