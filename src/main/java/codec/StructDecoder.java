/*
 * Declares the element-by-element reading side of a structured decoder. Each element read gets the
 * structure's descriptor and the element's index, and endStructure takes the same descriptor.
 * ValueDecoder.beginStructure returns this type, and decodeInlineElement hands back a ValueDecoder
 * for one element, so control passes between the two interfaces. The nested class holds static
 * fallbacks that take the decoder as their first argument.
 */
package codec;

import kotlin.jvm.internal.Intrinsics;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.modules.SerializersModule;

public interface StructDecoder {
    SerializersModule getSerializersModule();

    void endStructure(SerialDescriptor descriptor);

    int decodeElementIndex(SerialDescriptor descriptor);

    int decodeCollectionSize(SerialDescriptor descriptor);

    boolean shouldDecodeSequentially();

    boolean decodeBooleanElement(SerialDescriptor descriptor, int elementIndex);

    byte decodeByteElement(SerialDescriptor descriptor, int elementIndex);

    short decodeShortElement(SerialDescriptor descriptor, int elementIndex);

    int decodeIntElement(SerialDescriptor descriptor, int elementIndex);

    long decodeLongElement(SerialDescriptor descriptor, int elementIndex);

    float decodeFloatElement(SerialDescriptor descriptor, int elementIndex);

    double decodeDoubleElement(SerialDescriptor descriptor, int elementIndex);

    char decodeCharElement(SerialDescriptor descriptor, int elementIndex);

    String decodeStringElement(SerialDescriptor descriptor, int elementIndex);

    Object decodeSerializableElement(SerialDescriptor descriptor, int elementIndex, I1.b_2 deserializer, Object previousValue);

    Object decodeNullableSerializableElement(SerialDescriptor descriptor, int elementIndex, I1.b_2 deserializer, Object previousValue);

    ValueDecoder decodeInlineElement(SerialDescriptor descriptor, int elementIndex);

    /**
     * Implementations can forward to these static methods instead of writing their own bodies.
     */
    public static abstract class StructDecoderDefaults {
        /**
         * Only checks that descriptor is non-null, then returns -1 for every descriptor and never
         * reads the decoder.
         */
        public static int defaultElementIndex(StructDecoder structDecoder, SerialDescriptor descriptor) {
            Intrinsics.checkNotNullParameter(descriptor, "descriptor");
            return -1;
        }

        /**
         * Returns false whatever decoder is passed.
         */
        public static boolean defaultShouldDecodeSequentially(StructDecoder structDecoder) {
            return false;
        }

        // Bit 8 of the mask means previousValue was left at its default (null).
        public static Object decodeSerializableElementDefaults(StructDecoder structDecoder, SerialDescriptor descriptor, int elementIndex, I1.b_2 deserializer, Object previousValue, int mask, Object marker) {
            // A non-null marker is rejected before any decoding happens.
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: decodeSerializableElement");
            }
            // For example, mask 8 passes null, mask 0 passes previousValue, and mask 9 also passes
            // null because only that bit is tested.
            return structDecoder.decodeSerializableElement(descriptor, elementIndex, deserializer, (mask & 8) != 0 ? null : previousValue);
        }
    }
}
