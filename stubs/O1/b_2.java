// Stand-in for the serialization library's module of contextual serializers (obfuscated as O1.b_2).
package O1;

public abstract class b_2 {
}
