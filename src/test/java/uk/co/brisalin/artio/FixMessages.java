package uk.co.brisalin.artio;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;

import uk.co.brisalin.artio.builder.CommonDecoderImpl;
import uk.co.brisalin.artio.decoder.ExecutionReportDecoder;
import uk.co.brisalin.artio.decoder.HeartbeatDecoder;
import uk.co.brisalin.artio.util.AsciiBuffer;

/**
 * Messages for the tests, '|' standing for SOH, and the decoders of both families over them.
 */
final class FixMessages
{
    static final String EXECUTION_REPORT = "8=FIX.4.4|9=117|35=8|49=BROKER|56=CLIENT|34=2|52=20261217-09:30:00.000|" +
        "37=O1|17=E1|150=F|39=2|55=VOD.L|54=1|60=20261217-09:30:00.000|10=100|";
    static final String HEARTBEAT = "8=FIX.4.4|9=62|35=0|49=CLIENT|56=BROKER|34=3|52=20261217-09:30:01.000|" +
        "112=T1|10=163|";

    private FixMessages()
    {
    }

    static AsciiBuffer buffer(final String message)
    {
        return new AsciiBuffer(message.replace('|', '\u0001').getBytes(StandardCharsets.US_ASCII));
    }

    static ExecutionReportDecoder executionReport(final String message)
    {
        final ExecutionReportDecoder decoder = new ExecutionReportDecoder();
        decoder.decode(buffer(message), 0, message.length());
        return decoder;
    }

    static uk.co.brisalin.artio.decoder_flyweight.ExecutionReportDecoder flyweightExecutionReport(final String message)
    {
        final var decoder = new uk.co.brisalin.artio.decoder_flyweight.ExecutionReportDecoder();
        decoder.decode(buffer(message), 0, message.length());
        return decoder;
    }

    static HeartbeatDecoder heartbeat(final String message)
    {
        final HeartbeatDecoder decoder = new HeartbeatDecoder();
        decoder.decode(buffer(message), 0, message.length());
        return decoder;
    }

    static uk.co.brisalin.artio.decoder_flyweight.HeartbeatDecoder flyweightHeartbeat(final String message)
    {
        final var decoder = new uk.co.brisalin.artio.decoder_flyweight.HeartbeatDecoder();
        decoder.decode(buffer(message), 0, message.length());
        return decoder;
    }

    /**
     * Validates message with the copying and the flyweight decoder of its MsgType, checks that
     * they agree and returns "valid" or "tag/reason".
     */
    static String rejection(final String message)
    {
        final String copying;
        final String flyweight;
        if (message.contains("|35=0|"))
        {
            final HeartbeatDecoder decoder = heartbeat(message);
            final var flyweightDecoder = flyweightHeartbeat(message);
            copying = outcome(decoder, decoder.validate());
            flyweight = outcome(flyweightDecoder, flyweightDecoder.validate());
        }
        else
        {
            final ExecutionReportDecoder decoder = executionReport(message);
            final var flyweightDecoder = flyweightExecutionReport(message);
            copying = outcome(decoder, decoder.validate());
            flyweight = outcome(flyweightDecoder, flyweightDecoder.validate());
        }
        assertEquals(copying, flyweight, "the copying and flyweight decoders disagree");
        return copying;
    }

    private static String outcome(final CommonDecoderImpl decoder, final boolean valid)
    {
        return valid ? "valid" : decoder.invalidTagId() + "/" + decoder.rejectReason();
    }
}
