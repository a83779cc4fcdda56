// Stand-in for the serialization library's serialization strategy (obfuscated as I1.k_2),
// writing through the app's own codec.ValueEncoder.
package I1;

import codec.ValueEncoder;

import kotlinx.serialization.descriptors.SerialDescriptor;

public interface k_2 {
    SerialDescriptor getDescriptor();

    void serialize(ValueEncoder encoder, Object value);
}
