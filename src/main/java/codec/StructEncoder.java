/*
 * Declares the element-by-element writing side of a structured encoder, mirroring StructDecoder.
 * Each encode*Element call gets the structure's descriptor, the element's index and its value, and
 * endStructure takes the same descriptor. ValueEncoder.beginStructure and beginCollection return
 * this type, and encodeInlineElement hands back a ValueEncoder for one element.
 */
package codec;

import I1.k_2;

import kotlin.jvm.internal.Intrinsics;
import kotlinx.serialization.descriptors.SerialDescriptor;

public interface StructEncoder {
    void endStructure(SerialDescriptor descriptor);

    /**
     * Gives a yes or no for each element; the default below answers true for every descriptor and
     * index.
     */
    boolean shouldEncodeElement(SerialDescriptor descriptor, int elementIndex);

    void encodeBooleanElement(SerialDescriptor descriptor, int elementIndex, boolean value);

    void encodeByteElement(SerialDescriptor descriptor, int elementIndex, byte value);

    void encodeShortElement(SerialDescriptor descriptor, int elementIndex, short value);

    void encodeIntElement(SerialDescriptor descriptor, int elementIndex, int value);

    void encodeLongElement(SerialDescriptor descriptor, int elementIndex, long value);

    void encodeFloatElement(SerialDescriptor descriptor, int elementIndex, float value);

    void encodeDoubleElement(SerialDescriptor descriptor, int elementIndex, double value);

    void encodeCharElement(SerialDescriptor descriptor, int elementIndex, char value);

    void encodeStringElement(SerialDescriptor descriptor, int elementIndex, String value);

    void encodeSerializableElement(SerialDescriptor descriptor, int elementIndex, k_2 serializer, Object value);

    void encodeNullableSerializableElement(SerialDescriptor descriptor, int elementIndex, k_2 serializer, Object value);

    ValueEncoder encodeInlineElement(SerialDescriptor descriptor, int elementIndex);

    public static abstract class StructEncoderDefaults {
        /**
         * Only checks that descriptor is non-null; the encoder and index are ignored.
         */
        public static boolean shouldEncodeElementDefault(StructEncoder structEncoder, SerialDescriptor descriptor, int index) {
            Intrinsics.checkNotNullParameter(descriptor, "descriptor");
            return true;
        }
    }
}
