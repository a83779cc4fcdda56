/*
 * Declares the single-value writing side of an encoder, matching ValueDecoder call for call and
 * adding encodeUnit and beginCollection, which opens a StructEncoder with a known size. The nested
 * class holds static fallbacks that take the encoder as their first argument.
 */
package codec;

import I1.k_2;

import kotlin.jvm.internal.Intrinsics;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.modules.SerializersModule;

public interface ValueEncoder {
    SerializersModule getSerializersModule();

    StructEncoder beginStructure(SerialDescriptor descriptor);

    void encodeBoolean(boolean value);

    void encodeByte(byte value);

    void encodeShort(short value);

    void encodeInt(int value);

    void encodeLong(long value);

    void encodeFloat(float value);

    void encodeDouble(double value);

    void encodeChar(char value);

    void encodeString(String value);

    void encodeEnum(SerialDescriptor descriptor, int index);

    ValueEncoder encodeInline(SerialDescriptor descriptor);

    void encodeNull();

    void encodeSerializableValue(k_2 serializer, Object value);

    void encodeUnit();

    StructEncoder beginCollection(SerialDescriptor descriptor, int size);

    public static abstract class ValueEncoderDefaults {
        /**
         * Ignores index and opens an ordinary structure through beginStructure.
         */
        public static StructEncoder beginElementDefault(ValueEncoder valueEncoder, SerialDescriptor descriptor, int index) {
            Intrinsics.checkNotNullParameter(descriptor, "descriptor");
            return valueEncoder.beginStructure(descriptor);
        }

        /**
         * Does nothing, so this default encodeUnit writes no output.
         */
        public static void encodeUnitDefault(ValueEncoder valueEncoder) {
        }

        public static void encodeNullableSerializableValue(ValueEncoder valueEncoder, k_2 serializer, Object value) {
            Intrinsics.checkNotNullParameter(serializer, "serializer");
            // When the descriptor is nullable, the value, null included, goes straight to the
            // serializer with no null or non-null marker.
            if (serializer.getDescriptor().isNullable()) {
                valueEncoder.encodeSerializableValue(serializer, value);
                return;
            }
            // With a non-nullable descriptor, a null value leads only to encodeNull. A value such
            // as "x" leads to encodeUnit and then encodeSerializableValue, in that order.
            if (value == null) {
                valueEncoder.encodeNull();
            } else {
                valueEncoder.encodeUnit();
                valueEncoder.encodeSerializableValue(serializer, value);
            }
        }

        /**
         * Checks that serializer is non-null, then passes this encoder and the value to
         * serializer.serialize.
         */
        public static void encodeSerializableValueDefault(ValueEncoder valueEncoder, k_2 serializer, Object value) {
            Intrinsics.checkNotNullParameter(serializer, "serializer");
            serializer.serialize(valueEncoder, value);
        }
    }
}
