package uk.co.brisalin.artio.decoder;

import java.util.Arrays;

import org.agrona.collections.IntHashSet;

import uk.co.brisalin.artio.builder.CommonDecoderImpl;
import uk.co.brisalin.artio.builder.Validation;
import uk.co.brisalin.artio.util.AsciiBuffer;

/**
 * Decodes a run of fields whose tags stand in a fixed table, as the standard header and trailer
 * are: it reads from offset up to the first tag outside the table and records problems as the
 * message decoders do.
 */
public abstract class FieldTableDecoder extends CommonDecoderImpl
{
    public final IntHashSet REQUIRED_FIELDS = new IntHashSet();
    private final int[] tags;
    /**
     * Each tag's value, at the tag's index in the table; null while absent.
     */
    final String[] values;

    FieldTableDecoder(final int[] tags, final int... requiredTags)
    {
        this.tags = tags;
        values = new String[tags.length];
        for (final int tag : requiredTags)
        {
            REQUIRED_FIELDS.add(tag);
        }
    }

    /**
     * Returns the number of bytes consumed from offset.
     */
    public int decode(final AsciiBuffer buffer, final int offset, final int length)
    {
        Arrays.fill(values, null);
        final int end = offset + length;
        int position = offset;
        while (position < end)
        {
            final int equalsPosition = buffer.scan(position, end, '=');
            final int index = equalsPosition == -1 ? -1 : indexOf(buffer.getInt(position, equalsPosition));
            if (index == -1)
            {
                break;
            }
            final int valueOffset = equalsPosition + 1;
            final int endOfField = buffer.scan(valueOffset, end, (byte)1);
            if (endOfField == -1)
            {
                invalidTagId = tags[index];
                rejectReason = 5;
                break;
            }
            final int valueLength = endOfField - valueOffset;
            if (Validation.CODEC_VALIDATION_ENABLED)
            {
                if (valueLength == 0)
                {
                    invalidTagId = tags[index];
                    rejectReason = 4;
                }
                if (values[index] != null)
                {
                    invalidTagId = tags[index];
                    rejectReason = 13;
                }
            }
            values[index] = buffer.getStringWithoutLengthAscii(valueOffset, valueLength);
            position = endOfField + 1;
        }
        return position - offset;
    }

    /**
     * Reports a problem recorded during decode, then, with validation on, a missing required tag
     * (reason 1).
     */
    public boolean validate()
    {
        if (rejectReason != -1)
        {
            return false;
        }
        if (Validation.CODEC_VALIDATION_ENABLED)
        {
            for (int index = 0; index < tags.length; index++)
            {
                if (values[index] == null && REQUIRED_FIELDS.contains(tags[index]))
                {
                    invalidTagId = tags[index];
                    rejectReason = 1;
                    return false;
                }
            }
        }
        return true;
    }

    public void reset()
    {
        Arrays.fill(values, null);
        invalidTagId = -1;
        rejectReason = -1;
    }

    private int indexOf(final int tag)
    {
        for (int index = 0; index < tags.length; index++)
        {
            if (tags[index] == tag)
            {
                return index;
            }
        }
        return -1;
    }
}
