package codec;

import I1.k_2;

import o1.s_2;

/**
 * Encoding one structure element by element. Every call names the descriptor and the element index
 * being written.
 */
public interface StructEncoder {
    void endStructure(K1.f descriptor);

    boolean shouldEncodeElement(K1.f descriptor, int elementIndex);

    void encodeBooleanElement(K1.f descriptor, int elementIndex, boolean value);

    void encodeByteElement(K1.f descriptor, int elementIndex, byte value);

    void encodeShortElement(K1.f descriptor, int elementIndex, short value);

    void encodeIntElement(K1.f descriptor, int elementIndex, int value);

    void encodeLongElement(K1.f descriptor, int elementIndex, long value);

    void encodeFloatElement(K1.f descriptor, int elementIndex, float value);

    void encodeDoubleElement(K1.f descriptor, int elementIndex, double value);

    void encodeCharElement(K1.f descriptor, int elementIndex, char value);

    void encodeStringElement(K1.f descriptor, int elementIndex, String value);

    void encodeSerializableElement(K1.f descriptor, int elementIndex, k_2 serializer, Object value);

    void encodeNullableSerializableElement(K1.f descriptor, int elementIndex, k_2 serializer, Object value);

    ValueEncoder encodeInlineElement(K1.f descriptor, int elementIndex);

    public static abstract class StructEncoderDefaults {
        /**
         * Always true, so by default no element is skipped. The structure encoder and the index
         * are ignored.
         */
        public static boolean shouldEncodeElementDefault(StructEncoder structEncoder, K1.f descriptor, int index) {
            s_2.f(descriptor, "descriptor");
            return true;
        }
    }
}
