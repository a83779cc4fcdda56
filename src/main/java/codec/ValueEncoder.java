package codec;

import I1.k_2;

import o1.s_2;

public interface ValueEncoder {
    O1.b_2 getSerializersModule();

    StructEncoder beginStructure(K1.f descriptor);

    void encodeBoolean(boolean value);

    void encodeByte(byte value);

    void encodeShort(short value);

    void encodeInt(int value);

    void encodeLong(long value);

    void encodeFloat(float value);

    void encodeDouble(double value);

    void encodeChar(char value);

    void encodeString(String value);

    void encodeEnum(K1.f descriptor, int index);

    ValueEncoder encodeInline(K1.f descriptor);

    void encodeNull();

    void encodeSerializableValue(k_2 serializer, Object value);

    void encodeUnit();

    StructEncoder beginCollection(K1.f descriptor, int size);

    public static abstract class ValueEncoderDefaults {
        /**
         * The index is ignored; this only begins a plain structure for the descriptor.
         */
        public static StructEncoder beginElementDefault(ValueEncoder valueEncoder, K1.f descriptor, int index) {
            s_2.f(descriptor, "descriptor");
            return valueEncoder.beginStructure(descriptor);
        }

        /**
         * No-op, so by default the non-null marker below writes nothing.
         */
        public static void encodeUnitDefault(ValueEncoder valueEncoder) {
        }

        public static void encodeNullableSerializableValue(ValueEncoder valueEncoder, k_2 serializer, Object value) {
            s_2.f(serializer, "serializer");
            // When d() holds, the value, null included, goes straight to the serializer with no
            // null or non-null marker.
            if (serializer.getDescriptor().d()) {
                valueEncoder.encodeSerializableValue(serializer, value);
                return;
            }
            // Null writes only a null marker. A non-null value writes the unit marker first and
            // then the value, and that order must be kept.
            if (value == null) {
                valueEncoder.encodeNull();
            } else {
                valueEncoder.encodeUnit();
                valueEncoder.encodeSerializableValue(serializer, value);
            }
        }

        /**
         * Serialization is delegated entirely to the serializer, which writes through this
         * encoder.
         */
        public static void encodeSerializableValueDefault(ValueEncoder valueEncoder, k_2 serializer, Object value) {
            s_2.f(serializer, "serializer");
            serializer.serialize(valueEncoder, value);
        }
    }
}
