// Stand-in for the serialization library's deserialization strategy (obfuscated as I1.b_2),
// reading through the app's own codec.ValueDecoder.
package I1;

import codec.ValueDecoder;

public interface b_2 {
    Object deserialize(ValueDecoder decoder);
}
