package uk.co.brisalin.artio.dictionary.generation;

/**
 * Helpers for the decoders' and encoders' text form.
 */
public final class CodecUtil
{
    private CodecUtil()
    {
    }

    /**
     * Appends two spaces a level.
     */
    public static void indent(final StringBuilder builder, final int level)
    {
        for (int i = 0; i < level; i++)
        {
            builder.append("  ");
        }
    }

    /**
     * Appends the first length bytes of data as ASCII chars.
     */
    public static void appendData(final StringBuilder builder, final byte[] data, final int length)
    {
        for (int i = 0; i < length; i++)
        {
            builder.append((char)data[i]);
        }
    }

    /**
     * Appends a {@code "name": "value",} line at level, or nothing when value is null.
     */
    public static void appendField(
        final StringBuilder builder, final int level, final String name, final CharSequence value)
    {
        if (value != null)
        {
            indent(builder, level);
            builder.append('"').append(name).append("\": \"").append(value).append("\",\n");
        }
    }
}
