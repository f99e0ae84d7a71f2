/*
 * Decodes a heartbeat message whose only body field is the optional TestReqID, using the same flow
 * as the execution report decoder. The HeaderDecoder consumes the header, decode walks the body
 * fields, and the TrailerDecoder, shared with the header, takes what remains. Decode errors are
 * stored in invalidTagId and rejectReason and read back by validate, which must therefore follow
 * decode. The decoded value can be read as chars, as a String or through an AsciiSequenceView over
 * the last decoded buffer; it can also be printed as JSON-like text or copied into a
 * HeartbeatEncoder.
 */
package uk.co.brisalin.artio.decoder;

import java.nio.charset.StandardCharsets;

import org.agrona.AsciiSequenceView;
import org.agrona.collections.IntHashSet;

import uk.co.brisalin.artio.Constants;
import uk.co.brisalin.artio.builder.CommonDecoderImpl;
import uk.co.brisalin.artio.builder.Encoder;
import uk.co.brisalin.artio.builder.HeartbeatEncoder;
import uk.co.brisalin.artio.builder.RejectUnknownField;
import uk.co.brisalin.artio.builder.Validation;
import uk.co.brisalin.artio.dictionary.generation.CodecUtil;
import uk.co.brisalin.artio.util.AsciiBuffer;

@SuppressWarnings("unused")
public class HeartbeatDecoder extends CommonDecoderImpl implements MessageDecoder,AbstractHeartbeatDecoder
{
    /**
     * Empty because the body has no required tag, so missingRequiredFields stays empty and the
     * missing-field check in validate always passes.
     */
    public final IntHashSet REQUIRED_FIELDS = new IntHashSet(0);
    private final IntHashSet alreadyVisitedFields;
    private final IntHashSet unknownFields;
    private final IntHashSet missingRequiredFields;

    /**
     * 48 is the ASCII code of '0', matching MESSAGE_TYPE_AS_STRING.
     */
    public static final long MESSAGE_TYPE = 48L;
    public static final String MESSAGE_TYPE_AS_STRING = "0";

    public HeartbeatDecoder()
    {
        alreadyVisitedFields = new IntHashSet(2);
        unknownFields = new IntHashSet(10);
        missingRequiredFields = new IntHashSet(0);
        // Holds the same leading and trailing tags as the execution report decoder lists, with
        // 112, the TestReqID tag as decode maps it, in place of that decoder's body tags.
        messageFields = new IntHashSet(34);

        messageFields.add(8);
        messageFields.add(9);
        messageFields.add(35);
        messageFields.add(49);
        messageFields.add(56);
        messageFields.add(34);
        messageFields.add(50);
        messageFields.add(142);
        messageFields.add(57);
        messageFields.add(143);
        messageFields.add(43);
        messageFields.add(97);
        messageFields.add(52);
        messageFields.add(122);
        messageFields.add(369);
        messageFields.add(112);
        messageFields.add(10);
    }

    private final TrailerDecoder trailer = new TrailerDecoder();

    private final HeaderDecoder header = new HeaderDecoder(trailer);

    /**
     * Stops at the first failing check, in this order: a reject recorded during decode, unknown
     * tags, header, trailer, then missing required tags. There are no enum fields to check here.
     */
    public boolean validate()
    {
        if (rejectReason != -1)
        {
            return false;
        }

        final IntHashSet.IntIterator missingFieldsIterator = missingRequiredFields.iterator();
        final IntHashSet.IntIterator unknownFieldsIterator = unknownFields.iterator();

        // unknownFields is filled only when unknown-field rejection is on, and only its first tag
        // is reported.
        if (RejectUnknownField.CODEC_REJECT_UNKNOWN_FIELD_ENABLED && unknownFieldsIterator.hasNext())
        {
            invalidTagId = unknownFieldsIterator.nextValue();
            // known tag not defined for this message type, otherwise an invalid tag number
            rejectReason = Constants.ALL_FIELDS.contains(invalidTagId) ?
                            2 : 0;
            return false;
        }

        if (!header.validate())
        {
            invalidTagId = header.invalidTagId();
            rejectReason = header.rejectReason();
            return false;
        }
        if (!trailer.validate())
        {
            invalidTagId = trailer.invalidTagId();
            rejectReason = trailer.rejectReason();
            return false;
        }

        if (missingFieldsIterator.hasNext())
        {
            invalidTagId = missingFieldsIterator.nextValue();
            rejectReason = 1;
            return false;
        }
        return true;
    }

    public static final char[] MESSAGE_TYPE_CHARS = MESSAGE_TYPE_AS_STRING.toCharArray();
    public static final byte[] MESSAGE_TYPE_BYTES = MESSAGE_TYPE_AS_STRING.getBytes(StandardCharsets.US_ASCII);
    public final IntHashSet messageFields;
    
    /**
     * Optional TestReqID: hasTestReqID tells whether the char copy, offset and length belong to
     * the current message. The array is reused, so only the first testReqIDLength chars count.
     */
    private char[] testReqID = new char[1];
    private boolean hasTestReqID;
    private int testReqIDOffset;
    private int testReqIDLength;

    @Override
    public TrailerDecoder trailer()
    {
        return trailer;
    }

    @Override
    public HeaderDecoder header()
    {
        return header;
    }

    /**
     * Throws rather than returning stale chars when the last decode saw no tag 112.
     */
    public char[] testReqID()
    {
        if (!hasTestReqID)
        {
          throw new IllegalArgumentException("No value for optional field: TestReqID");
        }
        return testReqID;
    }

    public boolean hasTestReqID()
    {
        return hasTestReqID;
    }

    public int testReqIDLength()
    {
        if (!hasTestReqID)
        {
          throw new IllegalArgumentException("No value for optional field: TestReqID");
        }
        return testReqIDLength;
    }

    /**
     * Returns null when the field is absent, unlike the accessors that throw.
     */
    public String testReqIDAsString()
    {
      return hasTestReqID ? new String(testReqID, 0, testReqIDLength) : null;
    }

    /**
     * Wraps the raw bytes of the buffer from the last decode; the view is invalid after reset,
     * which drops the buffer.
     */
    public void testReqID(final AsciiSequenceView value)
    {
        if (!hasTestReqID)
        {
          throw new IllegalArgumentException("No value for optional field: TestReqID");
        }
        value.wrap(buffer, testReqIDOffset, testReqIDLength);
    }

    /**
     * Returns the number of bytes consumed from offset, and the loop fills only TestReqID. Every
     * other tag is either skipped (with unknown-field rejection off and not a trailer tag) or ends
     * the body and sends the rest, from that field's start, to the trailer decoder.
     */
    public int decode(final AsciiBuffer buffer, final int offset, final int length)
    {
        if (Validation.CODEC_VALIDATION_ENABLED)
        {
            missingRequiredFields.copy(REQUIRED_FIELDS);
            alreadyVisitedFields.clear();
        }
        this.buffer = buffer;

        int position = offset;

        int endOfField;

        final int end = offset + length;

        position += header.decode(buffer, position, length);

        while (position < end)
        {
            final int equalsPosition = buffer.scan(position, end, '=');
            // Without another '=', the method returns early and skips the trailer.
            if(equalsPosition == -1)
            {
                return position - offset;
            }
            final int tag = buffer.getInt(position, equalsPosition);

            final int valueOffset = equalsPosition + 1;
            // fields are terminated by SOH
            endOfField = buffer.scan(valueOffset, end, (byte) 1);

            // On a missing SOH, reason 5 is recorded and the loop ends, then the trailer decodes
            // from this field's start.
            if(endOfField == -1 || equalsPosition == -1)
            {
                invalidTagId = tag;
                rejectReason = 5;
                break;
            }

            final int valueLength = endOfField - valueOffset;
            
            // Later checks overwrite earlier ones, so a repeated tag's reason 13 replaces any
            // reason from the same field. rejectReason is not cleared per call, so a reject from
            // an earlier message stays until reset.
            if (Validation.CODEC_VALIDATION_ENABLED)
            {
                if (tag <= 0)
                {
                    invalidTagId = tag;
                    rejectReason = 0;
                }
                else if (valueLength == 0)
                {
                    invalidTagId = tag;
                    rejectReason = 4;
                }
                if (!alreadyVisitedFields.add(tag))
                {
                    invalidTagId = tag;
                    rejectReason = 13;
                }
                missingRequiredFields.remove(tag);
            }
            
            switch (tag)
            {
                case 112:
                    hasTestReqID = true;
                    // A second tag 112 overwrites the first value; validation flags the repeat,
                    // but the last value is kept.
                    testReqID = buffer.getChars(testReqID, valueOffset, valueLength);
                    testReqIDOffset = valueOffset;
                    testReqIDLength = valueLength;
                    break;

                default:
                    // With rejection off, the unknown tag leaves the visited set, so its repeats
                    // are not flagged.
                    if (!RejectUnknownField.CODEC_REJECT_UNKNOWN_FIELD_ENABLED)
                    {
                        alreadyVisitedFields.remove(tag);
                    }
                    else if (!trailer.REQUIRED_FIELDS.contains(tag))
                    {
                        unknownFields.add(tag);
                    }
                    if (!RejectUnknownField.CODEC_REJECT_UNKNOWN_FIELD_ENABLED && !trailer.REQUIRED_FIELDS.contains(tag))
                    {
                        break;
                    }
                    position += trailer.decode(buffer, position, (end - position));
                    return position - offset;
            }

            // Example: for 112=T1 followed by SOH starting at 50, '=' is at 53, the value occupies
            // 54..55 and SOH is at 56, so position moves to 57.
            if (position < endOfField + 1)
            {
                position = endOfField + 1;
            }
        }
        

        position += trailer.decode(buffer, position, (end - position));

        return position - offset;
    }

    /**
     * Clears the header, the trailer, TestReqID presence and the buffer reference. invalidTagId,
     * rejectReason and the tag sets are reset only when validation is on.
     */
    public void reset()
    {
        header.reset();
        trailer.reset();
        resetMessage();
        buffer = null;
        if (Validation.CODEC_VALIDATION_ENABLED)
        {
            invalidTagId = -1;
            rejectReason = -1;
            missingRequiredFields.clear();
            unknownFields.clear();
            alreadyVisitedFields.clear();
        }
    }

    public void resetMessage()
    {
        resetTestReqID();
    }

    /**
     * Only the presence flag is cleared; the array, offset and length keep their old values, which
     * the throwing accessors hide.
     */
    public void resetTestReqID()
    {
        this.hasTestReqID = false;
    }

    public String toString()
    {
        return appendTo(new StringBuilder()).toString();
    }

    public StringBuilder appendTo(final StringBuilder builder)
    {
        return appendTo(builder, 1);
    }

    /**
     * level sets the indentation and the header nests one level deeper. TestReqID is written only
     * when present, since its accessors throw otherwise.
     */
    public StringBuilder appendTo(final StringBuilder builder, final int level)
    {
        builder.append("{\n");
        CodecUtil.indent(builder, level);
        builder.append("\"MessageName\": \"Heartbeat\",\n");
        builder.append("  \"header\": ");
        header.appendTo(builder, level + 1);
        builder.append("\n");
        if (hasTestReqID())
        {
            CodecUtil.indent(builder, level);
            builder.append("\"TestReqID\": \"");
            builder.append(testReqID(), 0, testReqIDLength());
            builder.append("\",\n");
        }
        CodecUtil.indent(builder, level - 1);
        builder.append("}");
        return builder;
    }

    /**
     * The cast means any non-heartbeat encoder causes ClassCastException.
     */
    @Override
    public HeartbeatEncoder toEncoder(Encoder encoder)
    {
      return toEncoder((HeartbeatEncoder)encoder);
    }

    /**
     * Resets the encoder, then copies TestReqID only when present; header fields are not copied.
     */
    public HeartbeatEncoder toEncoder(final HeartbeatEncoder encoder)
    {
        encoder.reset();
        if (hasTestReqID())
        {
            encoder.testReqID(testReqID(), 0, testReqIDLength());
        }
        
        return encoder;
    }
}
