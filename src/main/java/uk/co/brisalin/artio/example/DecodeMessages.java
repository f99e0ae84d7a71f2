package uk.co.brisalin.artio.example;

import java.nio.charset.StandardCharsets;

import uk.co.brisalin.artio.builder.CommonDecoderImpl;
import uk.co.brisalin.artio.decoder.ExecutionReportDecoder;
import uk.co.brisalin.artio.decoder.HeartbeatDecoder;
import uk.co.brisalin.artio.util.AsciiBuffer;

/**
 * Decodes each FIX message given on the command line, '|' standing for SOH, with the decoder for
 * its MsgType, and prints the decoder and whether the message validates.
 */
public final class DecodeMessages
{
    public static void main(final String[] args)
    {
        for (final String message : args)
        {
            final byte[] bytes = message.replace('|', '\u0001').getBytes(StandardCharsets.US_ASCII);
            final AsciiBuffer buffer = new AsciiBuffer(bytes);
            final CommonDecoderImpl decoder;
            final boolean valid;
            if (message.contains("|35=8|"))
            {
                final ExecutionReportDecoder executionReport = new ExecutionReportDecoder();
                executionReport.decode(buffer, 0, bytes.length);
                valid = executionReport.validate();
                decoder = executionReport;
            }
            else if (message.contains("|35=0|"))
            {
                final HeartbeatDecoder heartbeat = new HeartbeatDecoder();
                heartbeat.decode(buffer, 0, bytes.length);
                valid = heartbeat.validate();
                decoder = heartbeat;
            }
            else
            {
                System.out.println("No decoder for the MsgType of " + message);
                continue;
            }
            System.out.println(decoder);
            System.out.println(valid ? "valid" :
                "invalid: tag " + decoder.invalidTagId() + ", reason " + decoder.rejectReason());
        }
    }
}
