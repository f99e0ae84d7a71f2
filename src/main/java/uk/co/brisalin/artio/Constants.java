package uk.co.brisalin.artio;

import org.agrona.collections.IntHashSet;

public final class Constants
{
    /**
     * Every tag these codecs know: the standard header's, the message bodies' and the trailer's.
     */
    public static final IntHashSet ALL_FIELDS = new IntHashSet();

    static
    {
        for (final int tag : new int[] {
            8, 9, 35, 49, 56, 34, 50, 142, 57, 143, 43, 97, 52, 122, 369, 37, 17, 150, 39, 55, 54, 60, 112, 10 })
        {
            ALL_FIELDS.add(tag);
        }
    }

    private Constants()
    {
    }
}
