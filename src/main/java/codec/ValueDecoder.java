/*
 * Declares the single-value reading side of a decoder, covering primitives, strings, enums by
 * descriptor, inline values, null marks and nested values. beginStructure opens a StructDecoder
 * for a composite value.
 */
package codec;

import kotlin.jvm.internal.Intrinsics;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.modules.SerializersModule;

public interface ValueDecoder {
    SerializersModule getSerializersModule();

    StructDecoder beginStructure(SerialDescriptor descriptor);

    boolean decodeBoolean();

    byte decodeByte();

    short decodeShort();

    int decodeInt();

    long decodeLong();

    float decodeFloat();

    double decodeDouble();

    char decodeChar();

    String decodeString();

    int decodeEnum(SerialDescriptor descriptor);

    ValueDecoder decodeInline(SerialDescriptor descriptor);

    boolean decodeNotNullMark();

    Void decodeNull();

    Object decodeSerializableValue(I1.b_2 deserializer);

    public static abstract class ValueDecoderDefaults {
        /**
         * Checks that deserializer is non-null, then passes this decoder to
         * deserializer.deserialize and returns the result unchanged.
         */
        public static Object decodeSerializableValueDefault(ValueDecoder valueDecoder, I1.b_2 deserializer) {
            Intrinsics.checkNotNullParameter(deserializer, "deserializer");
            return deserializer.deserialize(valueDecoder);
        }
    }
}
