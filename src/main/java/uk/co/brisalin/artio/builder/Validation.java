package uk.co.brisalin.artio.builder;

/**
 * Codec validation is on unless the JVM starts with -Dfix.codecs.validation=false.
 */
public final class Validation
{
    public static final boolean CODEC_VALIDATION_ENABLED =
        !"false".equals(System.getProperty("fix.codecs.validation"));

    private Validation()
    {
    }
}
