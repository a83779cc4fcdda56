// Stand-in for the serialization library's descriptor of a serial type (obfuscated as K1.f).
package K1;

public interface f {
    /** Whether the described type admits null. */
    boolean d();
}
