// Stand-in for the serialization library's serialization strategy (obfuscated as I1.k_2),
// writing through the app's own codec.ValueEncoder.
package I1;

import codec.ValueEncoder;

public interface k_2 {
    K1.f getDescriptor();

    void serialize(ValueEncoder encoder, Object value);
}
