/*
 * Decodes one Heartbeat message of tag=value fields, each ended by an SOH byte, straight from an
 * AsciiBuffer. It keeps only the offset and length of the optional tag 112 and reads the value out
 * of that buffer only when an accessor is called. decode hands the leading fields to
 * HeaderDecoder, walks the body, then passes the rest to TrailerDecoder. Along the way it fills
 * the visited, missing and unknown tag sets and the inherited rejectReason and invalidTagId, and
 * validate reads them, so validate means something only after decode. reset clears that state
 * between messages.
 */
package uk.co.brisalin.artio.decoder_flyweight;

import java.nio.charset.StandardCharsets;

import org.agrona.AsciiSequenceView;
import org.agrona.collections.IntHashSet;

import uk.co.brisalin.artio.Constants;
import uk.co.brisalin.artio.builder.CommonDecoderImpl;
import uk.co.brisalin.artio.builder.Encoder;
import uk.co.brisalin.artio.builder.HeartbeatEncoder;
import uk.co.brisalin.artio.builder.RejectUnknownField;
import uk.co.brisalin.artio.builder.Validation;
import uk.co.brisalin.artio.decoder.AbstractHeartbeatDecoder;
import uk.co.brisalin.artio.decoder.HeaderDecoder;
import uk.co.brisalin.artio.decoder.MessageDecoder;
import uk.co.brisalin.artio.decoder.TrailerDecoder;
import uk.co.brisalin.artio.dictionary.generation.CodecUtil;
import uk.co.brisalin.artio.util.AsciiBuffer;

public class HeartbeatDecoder extends CommonDecoderImpl implements MessageDecoder, AbstractHeartbeatDecoder
{

    /**
     * Nothing is ever added here, so the copy into missingRequiredFields in decode leaves it empty
     * and the missing-tag check in validate cannot fire for this message's body.
     */
    public final IntHashSet REQUIRED_FIELDS = new IntHashSet(0);

    private final IntHashSet alreadyVisitedFields;
    private final IntHashSet unknownFields;
    private final IntHashSet missingRequiredFields;

    /**
     * Holds the character code of the one-character type "0" in MESSAGE_TYPE_AS_STRING.
     */
    public static final long MESSAGE_TYPE = 48;

    public static final String MESSAGE_TYPE_AS_STRING = "0";

    public HeartbeatDecoder()
    {
        this.alreadyVisitedFields = new IntHashSet(2);
        this.unknownFields = new IntHashSet(10);
        this.missingRequiredFields = new IntHashSet(0);
        // Lists the tags this message accepts: the shared leading group, the body tag 112 and the
        // closing tag 10.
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

        trailer = new TrailerDecoder();
        // The header gets this decoder's own trailer, so both refer to one TrailerDecoder
        // instance.
        header = new HeaderDecoder(trailer);

        // The array is reused across messages and may be replaced by a larger one from getChars,
        // so only its first testReqIDLength chars belong to the current value.
        testReqID = new char[1];

    }

    public boolean validate()
    {

        // A reason recorded during decode takes precedence. Examples are a bad tag, an empty
        // value, a duplicate or a missing SOH. It is returned as is, and none of the checks below
        // overwrite it.
        if (rejectReason != -1)
        {
            return false;
        }

        final IntHashSet.IntIterator missingFieldsIterator = missingRequiredFields.iterator();
        final IntHashSet.IntIterator unknownFieldsIterator = unknownFields.iterator();

        // Checks run in a fixed order: unknown tags, then header, then trailer, then missing tags.
        // The first failure sets invalidTagId and rejectReason. Unknown tags are only collected
        // while unknown-field rejection is enabled.
        if (RejectUnknownField.CODEC_REJECT_UNKNOWN_FIELD_ENABLED &&
            unknownFieldsIterator.hasNext())
        {
            invalidTagId = unknownFieldsIterator.nextValue();
            // 2: tag not defined for this message type, 0: invalid tag number
            rejectReason = Constants.ALL_FIELDS.contains(invalidTagId)
                           ? 2
                           : 0;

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
            // required tag missing
            rejectReason = 1;
            return false;
        }

        return true;
    }

    public static final char[] MESSAGE_TYPE_CHARS = MESSAGE_TYPE_AS_STRING.toCharArray();

    public static final byte[] MESSAGE_TYPE_BYTES = MESSAGE_TYPE_AS_STRING.getBytes(StandardCharsets.US_ASCII);

    public final IntHashSet messageFields;

    private final TrailerDecoder trailer;

    private final HeaderDecoder header;

    private char[] testReqID;

    private boolean hasTestReqID;

    private int testReqIDOffset;

    private int testReqIDLength;

    public TrailerDecoder trailer()
    {
        return this.trailer;
    }

    public HeaderDecoder header()
    {
        return this.header;
    }

    public char[] testReqID()
    {
        // Throws unless tag 112 was decoded since the last reset, so callers check hasTestReqID
        // first.
        if (!hasTestReqID)
        {
            throw new IllegalArgumentException("No value for optional field: TestReqID");
        }
        if (buffer != null && testReqIDLength > 0)
        {
            testReqID = buffer.getChars(testReqID, testReqIDOffset, testReqIDLength);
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

    public String testReqIDAsString()
    {
        // Unlike the other accessors, this one returns null for an absent value instead of
        // throwing.
        return hasTestReqID ? buffer.getStringWithoutLengthAscii(testReqIDOffset, testReqIDLength) : null;
    }

    public void testReqID(final AsciiSequenceView value)
    {
        if (!hasTestReqID)
        {
            throw new IllegalArgumentException("No value for optional field: TestReqID");
        }
        value.wrap(buffer, testReqIDOffset, testReqIDLength);
    }

    public int decode(final AsciiBuffer buffer, final int offset, final int length)
    {
        // Only the per-message tag sets are rebuilt here. rejectReason, invalidTagId and
        // unknownFields are cleared only by reset, so reset must run before a buffer is decoded
        // again.
        if (Validation.CODEC_VALIDATION_ENABLED)
        {
            missingRequiredFields.copy(REQUIRED_FIELDS);
            alreadyVisitedFields.clear();
        }

        this.buffer = buffer;
        final int end = offset + length;
        int position = offset;

        // The header decoder consumes its own fields and returns the byte count, which moves
        // position to the first body field.
        position += header.decode(buffer, position, length);

        while (position < end)
        {
            final int equalsPosition = buffer.scan(position, end, '=');
            // With no '=' left, decoding stops and returns the bytes used so far, and the trailer
            // is not decoded.
            if (equalsPosition == -1)
            {

                return position - offset;
            }

            final int tag = buffer.getInt(position, equalsPosition);
            final int valueOffset = equalsPosition + 1;

            final int endOfField = buffer.scan(valueOffset, end, (byte)'\001');
            // A value with no ending SOH records reason 5 and leaves the loop, so the trailer is
            // still decoded from the current position.
            if (endOfField == -1 || equalsPosition == -1)
            {
                invalidTagId = tag;
                rejectReason = 5;
                break;
            }

            final int valueLength = endOfField - valueOffset;

            if (Validation.CODEC_VALIDATION_ENABLED)
            {
                // These checks record a reason but keep decoding, so a later problem overwrites an
                // earlier one. For example, a second "112=" followed at once by SOH first sets
                // reason 4 (empty value) and then 13 (duplicate), leaving 13.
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
                {

                    hasTestReqID = true;
                    testReqIDOffset = valueOffset;
                    testReqIDLength = valueLength;

                    break;
                }

                default:
                    // With unknown-field rejection off, the tag leaves the visited set, so a
                    // repeated unknown tag is never reported as a duplicate. With it on, any tag
                    // the trailer does not require is recorded as unknown.
                    if (!RejectUnknownField.CODEC_REJECT_UNKNOWN_FIELD_ENABLED)
                    {
                        alreadyVisitedFields.remove(tag);
                    }
                    else
                    if (!trailer.REQUIRED_FIELDS.contains(tag))
                    {
                        unknownFields.add(tag);
                    }

                    // position still points at the start of this field, so the trailer decoder
                    // parses it again with the remaining bytes. With rejection on, the first
                    // unhandled tag ends the body. With it off, only a tag the trailer requires
                    // does, and other unknown tags are skipped.
                    if (RejectUnknownField.CODEC_REJECT_UNKNOWN_FIELD_ENABLED || trailer.REQUIRED_FIELDS.contains(tag))
                    {
                        position += trailer.decode(buffer, position, end - position);
                        return position - offset;
                    }
                    break;
            }

            // Nothing in the switch moves position, so this always skips past the SOH. For
            // example, "112=AB" starting at 10 gives '=' at 13, value at 14, length 2, SOH
            // at 16, and the next field at 17.
            if (position < endOfField + 1)
            {
                position = endOfField + 1;
            }
        }

        // This point is reached when the bytes run out or a value lacks its SOH, and in both cases
        // whatever follows is given to the trailer.
        position += trailer.decode(buffer, position, end - position);

        return position - offset;
    }

    public void reset()
    {
        header.reset();
        trailer.reset();
        resetMessage();
        // With buffer null, testReqID() returns the cached array without reading, while the
        // presence flag cleared above makes the optional accessors throw or return null.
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

        // Only the presence flag is cleared. The old offset and length stay but cannot be reached,
        // because every accessor checks the flag first.
        resetTestReqID();
    }

    public void resetTestReqID()
    {

        hasTestReqID = false;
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
     * Builds JSON-like text in which level sets the indent and the header is nested one level
     * deeper. TestReqID appears only when present, since its accessors would throw otherwise.
     */
    public StringBuilder appendTo(final StringBuilder builder, final int level)
    {
        builder.append("{\n");

        {
            CodecUtil.indent(builder, level);

            builder.append("\"MessageName\": \"Heartbeat\",\n");

            builder.append("  \"header\": ");
            header.appendTo(builder, level + 1);
            builder.append("\n");
        }

        {
            if (hasTestReqID())
            {
                CodecUtil.indent(builder, level);

                builder.append("\"TestReqID\": \"");

                builder.append(testReqID(), 0, testReqIDLength());
                builder.append("\",\n");
            }
        }
        CodecUtil.indent(builder, level - 1);
        builder.append("}");

        return builder;
    }

    public HeartbeatEncoder toEncoder(final Encoder encoder)
    {
        // The cast throws ClassCastException when given any other kind of encoder.
        return toEncoder((HeartbeatEncoder)encoder);
    }

    public HeartbeatEncoder toEncoder(final HeartbeatEncoder encoder)
    {
        // The encoder is reset first so nothing from its previous use carries over, and TestReqID
        // is copied only when this message had one.
        encoder.reset();

        if (hasTestReqID())
        {
            encoder.testReqID(testReqID(), 0, testReqIDLength());
        }

        return encoder;
    }

}
