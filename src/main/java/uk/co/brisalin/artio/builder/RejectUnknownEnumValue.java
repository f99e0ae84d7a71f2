package uk.co.brisalin.artio.builder;

/**
 * Values outside an enum field's list are rejected only when the JVM starts with
 * -Dfix.codecs.reject.unknown.enum.value=true.
 */
public final class RejectUnknownEnumValue
{
    public static final boolean CODEC_REJECT_UNKNOWN_ENUM_VALUE_ENABLED =
        Boolean.getBoolean("fix.codecs.reject.unknown.enum.value");

    private RejectUnknownEnumValue()
    {
    }
}
