package uk.co.brisalin.artio.decoder;

import uk.co.brisalin.artio.dictionary.generation.CodecUtil;

/**
 * Decodes the standard header, which ends at the first tag that is not one of its own.
 */
public class HeaderDecoder extends FieldTableDecoder
{
    private static final int[] TAGS = {8, 9, 35, 49, 56, 34, 50, 142, 57, 143, 43, 97, 52, 122, 369};
    private static final String[] NAMES = {
        "BeginString", "BodyLength", "MsgType", "SenderCompID", "TargetCompID", "MsgSeqNum", "SenderSubID",
        "SenderLocationID", "TargetSubID", "TargetLocationID", "PossDupFlag", "PossResend", "SendingTime",
        "OrigSendingTime", "LastMsgSeqNumProcessed"};

    /**
     * Takes the message's trailer as the message decoders hand it on; the header reads nothing of it.
     */
    public HeaderDecoder(final TrailerDecoder trailer)
    {
        super(TAGS, 8, 9, 35, 49, 56, 34, 52);
    }

    /**
     * Prints each field present at level, and the closing brace one level out.
     */
    public StringBuilder appendTo(final StringBuilder builder, final int level)
    {
        builder.append("{\n");
        for (int index = 0; index < NAMES.length; index++)
        {
            CodecUtil.appendField(builder, level, NAMES[index], values[index]);
        }
        CodecUtil.indent(builder, level - 1);
        builder.append("}");
        return builder;
    }
}
