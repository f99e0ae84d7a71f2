package uk.co.brisalin.artio.util;

import org.agrona.concurrent.UnsafeBuffer;

/**
 * A buffer of ASCII text, as the decoders read it: one byte a character.
 */
public class AsciiBuffer extends UnsafeBuffer
{
    public AsciiBuffer(final byte[] buffer)
    {
        super(buffer);
    }

    /**
     * Returns the index of the first byte in [startInclusive, endExclusive) equal to terminator, or
     * -1 when there is none.
     */
    public int scan(final int startInclusive, final int endExclusive, final int terminator)
    {
        for (int index = startInclusive; index < endExclusive; index++)
        {
            if (getByte(index) == terminator)
            {
                return index;
            }
        }
        return -1;
    }

    /**
     * Parses the ASCII integer in [startInclusive, endExclusive); a leading sign is allowed.
     */
    public int getInt(final int startInclusive, final int endExclusive)
    {
        return parseIntAscii(startInclusive, endExclusive - startInclusive);
    }

    /**
     * Reads the single ASCII byte at index.
     */
    @Override
    public char getChar(final int index)
    {
        return (char)getByte(index);
    }

    /**
     * Copies length bytes from offset into destination, or into a new array when it is too short,
     * and returns the array used.
     */
    public char[] getChars(final char[] destination, final int offset, final int length)
    {
        final char[] chars = destination.length < length ? new char[length] : destination;
        for (int i = 0; i < length; i++)
        {
            chars[i] = getChar(offset + i);
        }
        return chars;
    }

    public byte[] getBytes(final byte[] destination, final int offset, final int length)
    {
        final byte[] bytes = destination.length < length ? new byte[length] : destination;
        getBytes(offset, bytes, 0, length);
        return bytes;
    }
}
