/*
 * Decodes an execution report from a tag=value ASCII buffer into reusable per-field state, then
 * exposes that state through typed getters, a JSON-like text dump and a copy into an
 * ExecutionReportEncoder. decode hands the start of the buffer to the HeaderDecoder, walks the
 * body fields itself, and passes whatever is left to the TrailerDecoder, which the header also
 * holds. Problems found while decoding are stored in invalidTagId and rejectReason rather than
 * thrown. validate reads them afterwards, together with the header, trailer, unknown-tag and
 * missing-tag results, so validate belongs after decode. Getters that wrap an AsciiSequenceView
 * read the last decoded buffer, which reset clears.
 */
package uk.co.brisalin.artio.decoder;

import java.nio.charset.StandardCharsets;

import org.agrona.AsciiSequenceView;
import org.agrona.collections.IntHashSet;

import uk.co.brisalin.artio.Constants;
import uk.co.brisalin.artio.ExecType;
import uk.co.brisalin.artio.OrdStatus;
import uk.co.brisalin.artio.Side;
import uk.co.brisalin.artio.builder.CommonDecoderImpl;
import uk.co.brisalin.artio.builder.Encoder;
import uk.co.brisalin.artio.builder.ExecutionReportEncoder;
import uk.co.brisalin.artio.builder.RejectUnknownEnumValue;
import uk.co.brisalin.artio.builder.RejectUnknownField;
import uk.co.brisalin.artio.builder.Validation;
import uk.co.brisalin.artio.dictionary.CharArrayWrapper;
import uk.co.brisalin.artio.dictionary.generation.CodecUtil;
import uk.co.brisalin.artio.util.AsciiBuffer;

@SuppressWarnings("unused")
public class ExecutionReportDecoder extends CommonDecoderImpl implements InstrumentDecoder,MessageDecoder
{
    /**
     * Tags the body must carry, which are those of orderID, execID, execType, ordStatus, symbol
     * and side as the decode switch maps them. The set is filled only when codec validation is on;
     * with validation off it stays empty and decode never copies it.
     */
    public final IntHashSet REQUIRED_FIELDS = new IntHashSet(12);
    /**
     * Per-decode bookkeeping: alreadyVisitedFields catches repeated tags, unknownFields collects
     * tags rejected as unknown, and missingRequiredFields starts each decode as a copy of
     * REQUIRED_FIELDS and loses each tag as it is seen.
     */
    private final IntHashSet alreadyVisitedFields;
    private final IntHashSet unknownFields;
    private final IntHashSet missingRequiredFields;

    {
        if (Validation.CODEC_VALIDATION_ENABLED)
        {
            REQUIRED_FIELDS.add(37);
            REQUIRED_FIELDS.add(17);
            REQUIRED_FIELDS.add(150);
            REQUIRED_FIELDS.add(39);
            REQUIRED_FIELDS.add(55);
            REQUIRED_FIELDS.add(54);
        }
    }

    /**
     * 56 is the ASCII code of '8', the same value as MESSAGE_TYPE_AS_STRING in numeric form.
     */
    public static final long MESSAGE_TYPE = 56L;
    public static final String MESSAGE_TYPE_AS_STRING = "8";

    public ExecutionReportDecoder()
    {
        alreadyVisitedFields = new IntHashSet(14);
        unknownFields = new IntHashSet(10);
        missingRequiredFields = new IntHashSet(12);
        // Tags this message type accepts, a wider set than the body tags handled by the switch in
        // decode.
        messageFields = new IntHashSet(46);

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
        messageFields.add(37);
        messageFields.add(17);
        messageFields.add(150);
        messageFields.add(39);
        messageFields.add(55);
        messageFields.add(54);
        messageFields.add(60);
        messageFields.add(10);
    }

    private final TrailerDecoder trailer = new TrailerDecoder();

    /**
     * The header is built with this same trailer instance, so both decoders share one trailer for
     * the message.
     */
    private final HeaderDecoder header = new HeaderDecoder(trailer);

    /**
     * Reports only the first problem found, checking in a fixed order: a reject already recorded
     * by decode, then unknown tags, header, trailer, missing required tags and finally the enum
     * values. On failure, invalidTagId and rejectReason describe that single problem, and earlier
     * checks win when several apply.
     */
    public boolean validate()
    {
        // decode sets rejectReason for malformed, empty or repeated fields. Once set, that reason
        // is returned as is and no later check overwrites it, until reset restores -1.
        if (rejectReason != -1)
        {
            return false;
        }

        final IntHashSet.IntIterator missingFieldsIterator = missingRequiredFields.iterator();
        final IntHashSet.IntIterator unknownFieldsIterator = unknownFields.iterator();

        // Only the first tag the iterator yields is reported. With unknown-field rejection off,
        // unknownFields is never filled.
        if (RejectUnknownField.CODEC_REJECT_UNKNOWN_FIELD_ENABLED && unknownFieldsIterator.hasNext())
        {
            invalidTagId = unknownFieldsIterator.nextValue();
            // known tag not defined for this message type, otherwise an invalid tag number
            rejectReason = Constants.ALL_FIELDS.contains(invalidTagId) ?
                            2 : 0;
            return false;
        }

        // Header and trailer failures are copied into this decoder, so callers need read only its
        // own invalidTagId and rejectReason.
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

        // Any tag left in the set was required but not seen by decode; reason 1 is recorded for
        // the first such tag.
        if (missingFieldsIterator.hasNext())
        {
            invalidTagId = missingFieldsIterator.nextValue();
            rejectReason = 1;
            return false;
        }
        // The enum checks run on the stored char, which stays (char)1 when the tag was absent.
        // When validation is on, an absent tag has already been reported by the missing-field
        // check above.
        if (RejectUnknownEnumValue.CODEC_REJECT_UNKNOWN_ENUM_VALUE_ENABLED && !ExecType.isValid(execType()))
        {
            invalidTagId = 150;
            rejectReason = 5;
            return false;
        }
        if (RejectUnknownEnumValue.CODEC_REJECT_UNKNOWN_ENUM_VALUE_ENABLED && !OrdStatus.isValid(ordStatus()))
        {
            invalidTagId = 39;
            rejectReason = 5;
            return false;
        }
        if (RejectUnknownEnumValue.CODEC_REJECT_UNKNOWN_ENUM_VALUE_ENABLED && !Side.isValid(side()))
        {
            invalidTagId = 54;
            rejectReason = 5;
            return false;
        }
        return true;
    }

    public static final char[] MESSAGE_TYPE_CHARS = MESSAGE_TYPE_AS_STRING.toCharArray();
    public static final byte[] MESSAGE_TYPE_BYTES = MESSAGE_TYPE_AS_STRING.getBytes(StandardCharsets.US_ASCII);
    public final IntHashSet messageFields;
    
    /**
     * Each string field keeps a reusable char copy plus the offset and length of the raw value in
     * the buffer. The array is not cleared between messages, so only the first orderIDLength chars
     * belong to the current value.
     */
    private char[] orderID = new char[1];
    private int orderIDOffset;
    private int orderIDLength;
    private char[] execID = new char[1];
    private int execIDOffset;
    private int execIDLength;
    /**
     * (char)1 marks a char field that has not been decoded; resetExecType and its siblings put it
     * back.
     */
    private char execType = (char)1;
    private final CharArrayWrapper execTypeWrapper = new CharArrayWrapper();
    private char ordStatus = (char)1;
    private final CharArrayWrapper ordStatusWrapper = new CharArrayWrapper();
    private char[] symbol = new char[1];
    private int symbolOffset;
    private int symbolLength;
    private char side = (char)1;
    private final CharArrayWrapper sideWrapper = new CharArrayWrapper();
    /**
     * Optional field: hasTransactTime tells whether the bytes and offsets belong to the current
     * message, and the getters below throw when it is false.
     */
    private byte[] transactTime = new byte[24];
    private boolean hasTransactTime;
    private int transactTimeOffset;
    private int transactTimeLength;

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

    public char[] orderID()
    {
        return orderID;
    }

    public int orderIDLength()
    {
        return orderIDLength;
    }

    /**
     * Allocates a new String on each call from the first orderIDLength chars.
     */
    public String orderIDAsString()
    {
        return new String(orderID, 0, orderIDLength);
    }

    /**
     * Points the view at the raw bytes in the buffer last passed to decode. After reset that
     * buffer is null, and the view is meaningful only while the buffer still holds the message.
     */
    public void orderID(final AsciiSequenceView value)
    {
        value.wrap(buffer, orderIDOffset, orderIDLength);
    }

    public char[] execID()
    {
        return execID;
    }

    public int execIDLength()
    {
        return execIDLength;
    }

    public String execIDAsString()
    {
        return new String(execID, 0, execIDLength);
    }

    public void execID(final AsciiSequenceView value)
    {
        value.wrap(buffer, execIDOffset, execIDLength);
    }

    public char execType()
    {
        return execType;
    }

    public ExecType execTypeAsEnum()
    {
      return ExecType.decode(execType);
    }

    public char ordStatus()
    {
        return ordStatus;
    }

    public OrdStatus ordStatusAsEnum()
    {
      return OrdStatus.decode(ordStatus);
    }

    public char[] symbol()
    {
        return symbol;
    }

    public int symbolLength()
    {
        return symbolLength;
    }

    public String symbolAsString()
    {
        return new String(symbol, 0, symbolLength);
    }

    public void symbol(final AsciiSequenceView value)
    {
        value.wrap(buffer, symbolOffset, symbolLength);
    }

    public char side()
    {
        return side;
    }

    public Side sideAsEnum()
    {
      return Side.decode(side);
    }

    public byte[] transactTime()
    {
        if (!hasTransactTime)
        {
          throw new IllegalArgumentException("No value for optional field: TransactTime");
        }
        return transactTime;
    }

    public boolean hasTransactTime()
    {
        return hasTransactTime;
    }

    public int transactTimeLength()
    {
        if (!hasTransactTime)
        {
          throw new IllegalArgumentException("No value for optional field: TransactTime");
        }
        return transactTimeLength;
    }

    /**
     * Unlike the other TransactTime accessors, this one returns null instead of throwing when the
     * field is absent.
     */
    public String transactTimeAsString()
    {
      return hasTransactTime ? new String(transactTime, 0, transactTimeLength) : null;
    }

    public void transactTime(final AsciiSequenceView value)
    {
        if (!hasTransactTime)
        {
          throw new IllegalArgumentException("No value for optional field: TransactTime");
        }
        value.wrap(buffer, transactTimeOffset, transactTimeLength);
    }

    /**
     * Returns the number of bytes consumed from offset, with fields read as tag '=' value SOH.
     * Each known body tag overwrites its slot, so a repeated tag keeps its last value while
     * validation notes the repeat. Body parsing ends at the first tag that is not a body tag here
     * and is not skipped as unknown; the trailer decoder then takes over from that field's start.
     */
    public int decode(final AsciiBuffer buffer, final int offset, final int length)
    {
        // The required and visited sets are rebuilt for each message only when validation is on.
        // rejectReason and invalidTagId are not cleared here, so a reject from an earlier message
        // persists until reset.
        if (Validation.CODEC_VALIDATION_ENABLED)
        {
            missingRequiredFields.copy(REQUIRED_FIELDS);
            alreadyVisitedFields.clear();
        }
        this.buffer = buffer;

        int position = offset;

        int endOfField;

        final int end = offset + length;

        // The header decoder consumes the leading header fields and reports how many bytes it
        // used; body parsing starts right after them.
        position += header.decode(buffer, position, length);

        while (position < end)
        {
            final int equalsPosition = buffer.scan(position, end, '=');
            // With no '=' left, the remaining bytes are left unconsumed and the trailer is not
            // decoded.
            if(equalsPosition == -1)
            {
                return position - offset;
            }
            // Parses the digits between the field start and '=' as the tag number.
            final int tag = buffer.getInt(position, equalsPosition);

            final int valueOffset = equalsPosition + 1;
            // fields are terminated by SOH
            endOfField = buffer.scan(valueOffset, end, (byte) 1);

            // A value without a closing SOH ends the loop with reason 5 for that tag. The trailer
            // is still decoded, starting from this field's start.
            if(endOfField == -1 || equalsPosition == -1)
            {
                invalidTagId = tag;
                rejectReason = 5;
                break;
            }

            final int valueLength = endOfField - valueOffset;
            
            // Each check overwrites invalidTagId and rejectReason, so the last problem seen is the
            // one kept. A non-positive tag takes precedence over an empty value for the same
            // field, but a repeat overrides both.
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
                // Seeing a required tag once clears it, even if its value was empty.
                missingRequiredFields.remove(tag);
            }
            
            switch (tag)
            {
                case 37:
                    orderID = buffer.getChars(orderID, valueOffset, valueLength);
                    orderIDOffset = valueOffset;
                    orderIDLength = valueLength;
                    break;

                case 17:
                    execID = buffer.getChars(execID, valueOffset, valueLength);
                    execIDOffset = valueOffset;
                    execIDLength = valueLength;
                    break;

                case 150:
                    // Only the first character of the value is kept, so longer values are cut to
                    // one char.
                    this.execType = buffer.getChar(valueOffset);
                    break;

                case 39:
                    this.ordStatus = buffer.getChar(valueOffset);
                    break;

                case 55:
                    symbol = buffer.getChars(symbol, valueOffset, valueLength);
                    symbolOffset = valueOffset;
                    symbolLength = valueLength;
                    break;

                case 54:
                    this.side = buffer.getChar(valueOffset);
                    break;

                case 60:
                    hasTransactTime = true;
                    // TransactTime is kept as raw bytes, starting in a 24-byte array, unlike the
                    // char copies used for the other string fields.
                    transactTime = buffer.getBytes(transactTime, valueOffset, valueLength);
                    transactTimeOffset = valueOffset;
                    transactTimeLength = valueLength;
                    break;

                default:
                    // With unknown-field rejection off, the tag is dropped from the visited set,
                    // so repeats of unrecognised tags are not flagged. With rejection on, any tag
                    // outside the trailer's required set is recorded as unknown.
                    if (!RejectUnknownField.CODEC_REJECT_UNKNOWN_FIELD_ENABLED)
                    {
                        alreadyVisitedFields.remove(tag);
                    }
                    else if (!trailer.REQUIRED_FIELDS.contains(tag))
                    {
                        unknownFields.add(tag);
                    }
                    // With rejection off and a non-trailer tag, the field is skipped and the loop
                    // continues. Otherwise, which includes every unrecognised tag when rejection
                    // is on, the trailer decoder parses from the start of this field and the
                    // method returns.
                    if (!RejectUnknownField.CODEC_REJECT_UNKNOWN_FIELD_ENABLED && !trailer.REQUIRED_FIELDS.contains(tag))
                    {
                        break;
                    }
                    position += trailer.decode(buffer, position, (end - position));
                    return position - offset;
            }

            // Example: for 37=ABC followed by SOH starting at position 100, '=' is at 102,
            // valueOffset is 103 and SOH is at 106. That gives valueLength 3, and position moves
            // to 107.
            if (position < endOfField + 1)
            {
                position = endOfField + 1;
            }
        }
        

        // Reached when the loop runs to end or breaks on a missing SOH; the trailer gets whatever
        // bytes remain, possibly none.
        position += trailer.decode(buffer, position, (end - position));

        return position - offset;
    }

    /**
     * Readies the decoder for a new message by clearing header, trailer and body fields and
     * dropping the buffer reference. The AsciiSequenceView getters therefore must not be used
     * until the next decode. Reject state and tag sets are cleared only when validation is on.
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

    /**
     * Clears only the body fields; header, trailer, buffer and validation state are untouched.
     */
    public void resetMessage()
    {
        resetOrderID();
        resetExecID();
        resetExecType();
        resetOrdStatus();
        resetSide();
        resetTransactTime();
        resetSymbol();
    }

    /**
     * Zeroes offset and length but keeps the char array, so orderIDAsString returns an empty
     * string afterwards.
     */
    public void resetOrderID()
    {
        orderIDOffset = 0;
        orderIDLength = 0;
    }

    public void resetExecID()
    {
        execIDOffset = 0;
        execIDLength = 0;
    }

    public void resetExecType()
    {
        this.execType = (char)1;
    }

    public void resetOrdStatus()
    {
        this.ordStatus = (char)1;
    }

    public void resetSide()
    {
        this.side = (char)1;
    }

    public void resetTransactTime()
    {
        this.hasTransactTime = false;
    }

    public void resetSymbol()
    {
        symbolOffset = 0;
        symbolLength = 0;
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
     * Writes a JSON-like view in which level controls indentation. The header is nested one level
     * deeper, the closing brace is indented one level less, and TransactTime is written only when
     * present.
     */
    public StringBuilder appendTo(final StringBuilder builder, final int level)
    {
        builder.append("{\n");
        CodecUtil.indent(builder, level);
        builder.append("\"MessageName\": \"ExecutionReport\",\n");
        builder.append("  \"header\": ");
        header.appendTo(builder, level + 1);
        builder.append("\n");
        
        CodecUtil.indent(builder, level);
        builder.append("\"OrderID\": \"");
        builder.append(orderID(), 0, orderIDLength());
        builder.append("\",\n");
        
        CodecUtil.indent(builder, level);
        builder.append("\"ExecID\": \"");
        builder.append(execID(), 0, execIDLength());
        builder.append("\",\n");
        
        CodecUtil.indent(builder, level);
        builder.append("\"ExecType\": \"");
        builder.append(execType);
        builder.append("\",\n");
        
        CodecUtil.indent(builder, level);
        builder.append("\"OrdStatus\": \"");
        builder.append(ordStatus);
        builder.append("\",\n");

        CodecUtil.indent(builder, level);
        builder.append("\"Symbol\": \"");
        builder.append(symbol(), 0, symbolLength());
        builder.append("\",\n");

        CodecUtil.indent(builder, level);
        builder.append("\"Side\": \"");
        builder.append(side);
        builder.append("\",\n");

        if (hasTransactTime())
        {
            CodecUtil.indent(builder, level);
            builder.append("\"TransactTime\": \"");
            CodecUtil.appendData(builder, transactTime, transactTimeLength);
            builder.append("\",\n");
        }
        CodecUtil.indent(builder, level - 1);
        builder.append("}");
        return builder;
    }

    /**
     * The cast means passing any other encoder type throws ClassCastException.
     */
    @Override
    public ExecutionReportEncoder toEncoder(Encoder encoder)
    {
      return toEncoder((ExecutionReportEncoder)encoder);
    }

    /**
     * Resets the encoder and copies each body field into it. Symbol goes into the encoder's
     * instrument component, TransactTime is set only when present, and header fields are not
     * copied.
     */
    public ExecutionReportEncoder toEncoder(final ExecutionReportEncoder encoder)
    {
        encoder.reset();
        encoder.orderID(orderID(), 0, orderIDLength());
        encoder.execID(execID(), 0, execIDLength());
        encoder.execType(execType());
        encoder.ordStatus(ordStatus());
        encoder.instrument().symbol(symbol(), 0, symbolLength());
        encoder.side(side());
        if (hasTransactTime())
        {
            encoder.transactTimeAsCopy(transactTime(), 0, transactTimeLength());
        }
        
        return encoder;
    }
}
