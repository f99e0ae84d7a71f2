package uk.co.brisalin.artio.builder;

/**
 * Unknown tags are rejected only when the JVM starts with -Dfix.codecs.reject.unknown.field=true.
 */
public final class RejectUnknownField
{
    public static final boolean CODEC_REJECT_UNKNOWN_FIELD_ENABLED =
        Boolean.getBoolean("fix.codecs.reject.unknown.field");

    private RejectUnknownField()
    {
    }
}
