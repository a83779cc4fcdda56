package codec;

import o1.s_2;

public interface ValueDecoder {
    O1.b_2 getSerializersModule();

    StructDecoder beginStructure(K1.f descriptor);

    boolean decodeBoolean();

    byte decodeByte();

    short decodeShort();

    int decodeInt();

    long decodeLong();

    float decodeFloat();

    double decodeDouble();

    char decodeChar();

    String decodeString();

    int decodeEnum(K1.f descriptor);

    ValueDecoder decodeInline(K1.f descriptor);

    boolean decodeNotNullMark();

    Void decodeNull();

    Object decodeSerializableValue(I1.b_2 deserializer);

    public static abstract class ValueDecoderDefaults {
        /**
         * The deserializer receives this decoder and drives which decode calls happen. Its result
         * is returned as is.
         */
        public static Object decodeSerializableValueDefault(ValueDecoder valueDecoder, I1.b_2 deserializer) {
            s_2.f(deserializer, "deserializer");
            return deserializer.deserialize(valueDecoder);
        }
    }
}
