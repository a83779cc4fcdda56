package codec;

import o1.s_2;

/**
 * Decoding one structure's elements from a descriptor. Primitives, nested values and inline
 * elements each take the element index within the descriptor.
 */
public interface StructDecoder {
    O1.b_2 getSerializersModule();

    void endStructure(K1.f descriptor);

    int decodeElementIndex(K1.f descriptor);

    int decodeCollectionSize(K1.f descriptor);

    boolean shouldDecodeSequentially();

    boolean decodeBooleanElement(K1.f descriptor, int elementIndex);

    byte decodeByteElement(K1.f descriptor, int elementIndex);

    short decodeShortElement(K1.f descriptor, int elementIndex);

    int decodeIntElement(K1.f descriptor, int elementIndex);

    long decodeLongElement(K1.f descriptor, int elementIndex);

    float decodeFloatElement(K1.f descriptor, int elementIndex);

    double decodeDoubleElement(K1.f descriptor, int elementIndex);

    char decodeCharElement(K1.f descriptor, int elementIndex);

    String decodeStringElement(K1.f descriptor, int elementIndex);

    Object decodeSerializableElement(K1.f descriptor, int elementIndex, I1.b_2 deserializer, Object previousValue);

    Object decodeNullableSerializableElement(K1.f descriptor, int elementIndex, I1.b_2 deserializer, Object previousValue);

    ValueDecoder decodeInlineElement(K1.f descriptor, int elementIndex);

    public static abstract class StructDecoderDefaults {
        /**
         * Always returns -1, whatever the descriptor. The decoder argument is not used.
         */
        public static int defaultElementIndex(StructDecoder structDecoder, K1.f descriptor) {
            s_2.f(descriptor, "descriptor");
            return -1;
        }

        /**
         * Always false, so the default never asks for in-order decoding.
         */
        public static boolean defaultShouldDecodeSequentially(StructDecoder structDecoder) {
            return false;
        }

        // Bit 8 of the mask means previousValue was left at its default (null).
        public static Object decodeSerializableElementDefaults(StructDecoder structDecoder, K1.f descriptor, int elementIndex, I1.b_2 deserializer, Object previousValue, int mask, Object marker) {
            // Any non-null marker is rejected; only the mask form of the default call is
            // supported.
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: decodeSerializableElement");
            }
            // When (mask & 8) is nonzero, previousValue is replaced by null before delegating. For
            // example, mask 9 passes null and mask 1 passes previousValue.
            return structDecoder.decodeSerializableElement(descriptor, elementIndex, deserializer, (mask & 8) != 0 ? null : previousValue);
        }
    }
}
