package uk.co.brisalin.artio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static uk.co.brisalin.artio.FixMessages.EXECUTION_REPORT;
import static uk.co.brisalin.artio.FixMessages.HEARTBEAT;
import static uk.co.brisalin.artio.FixMessages.buffer;
import static uk.co.brisalin.artio.FixMessages.executionReport;
import static uk.co.brisalin.artio.FixMessages.flyweightExecutionReport;
import static uk.co.brisalin.artio.FixMessages.flyweightHeartbeat;
import static uk.co.brisalin.artio.FixMessages.heartbeat;
import static uk.co.brisalin.artio.FixMessages.rejection;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.IntSupplier;
import java.util.function.Supplier;

import org.agrona.AsciiSequenceView;
import org.junit.jupiter.api.Test;

import uk.co.brisalin.artio.builder.Encoder;
import uk.co.brisalin.artio.builder.ExecutionReportEncoder;
import uk.co.brisalin.artio.builder.HeartbeatEncoder;
import uk.co.brisalin.artio.decoder.AbstractHeartbeatDecoder;
import uk.co.brisalin.artio.decoder.ExecutionReportDecoder;
import uk.co.brisalin.artio.decoder.HeartbeatDecoder;
import uk.co.brisalin.artio.example.DecodeMessages;

class DecodersTest
{
    /**
     * Includes its trailing '|', so replacing it with an empty string removes the whole field and
     * leaves its neighbours still separated.
     */
    private static final String TRANSACT_TIME = "60=20261217-09:30:00.000|";

    @Test
    void decodesEveryExecutionReportFieldInEachForm()
    {
        final ExecutionReportDecoder copying = executionReport(EXECUTION_REPORT);
        final var flyweight = flyweightExecutionReport(EXECUTION_REPORT);

        // Each text field must give the same value as chars with a length, as a String and through
        // a view.
        assertText("O1", copying::orderID, copying::orderIDLength, copying::orderIDAsString, copying::orderID);
        assertText("O1", flyweight::orderID, flyweight::orderIDLength, flyweight::orderIDAsString, flyweight::orderID);
        assertText("E1", copying::execID, copying::execIDLength, copying::execIDAsString, copying::execID);
        assertText("E1", flyweight::execID, flyweight::execIDLength, flyweight::execIDAsString, flyweight::execID);
        assertText("VOD.L", copying::symbol, copying::symbolLength, copying::symbolAsString, copying::symbol);
        assertText("VOD.L", flyweight::symbol, flyweight::symbolLength, flyweight::symbolAsString, flyweight::symbol);
        // TransactTime comes back as a byte array, so it is turned into a String with its length
        // and US-ASCII. All six forms, three per decoder, must match.
        assertEquals(List.of(
            "20261217-09:30:00.000", "20261217-09:30:00.000", "20261217-09:30:00.000",
            "20261217-09:30:00.000", "20261217-09:30:00.000", "20261217-09:30:00.000"), List.of(
            new String(copying.transactTime(), 0, copying.transactTimeLength(), StandardCharsets.US_ASCII),
            copying.transactTimeAsString(), view(copying::transactTime),
            new String(flyweight.transactTime(), 0, flyweight.transactTimeLength(), StandardCharsets.US_ASCII),
            flyweight.transactTimeAsString(), view(flyweight::transactTime)));
        // The enum and char accessors must agree with the enums' tables: 'F' is TRADE, '2' is
        // FILLED and '1' is BUY.
        assertEquals(List.of(ExecType.TRADE, OrdStatus.FILLED, Side.BUY, 'F', '2', '1'), List.of(
            copying.execTypeAsEnum(), copying.ordStatusAsEnum(), copying.sideAsEnum(),
            copying.execType(), copying.ordStatus(), copying.side()));
        assertEquals(List.of(ExecType.TRADE, OrdStatus.FILLED, Side.BUY, 'F', '2', '1'), List.of(
            flyweight.execTypeAsEnum(), flyweight.ordStatusAsEnum(), flyweight.sideAsEnum(),
            flyweight.execType(), flyweight.ordStatus(), flyweight.side()));
    }

    @Test
    void decodesHeartbeatWithAndWithoutTestReqID()
    {
        // Both decoders are used through AbstractHeartbeatDecoder, so only the shared TestReqID
        // accessors are checked.
        for (final AbstractHeartbeatDecoder decoder : List.of(heartbeat(HEARTBEAT), flyweightHeartbeat(HEARTBEAT)))
        {
            assertText("T1", decoder::testReqID, decoder::testReqIDLength, decoder::testReqIDAsString, decoder::testReqID);
        }
        // Removes the field together with its separator, so the fields on either side stay intact.
        final String withoutTestReqID = HEARTBEAT.replace("112=T1|", "");
        for (final AbstractHeartbeatDecoder decoder :
            List.of(heartbeat(withoutTestReqID), flyweightHeartbeat(withoutTestReqID)))
        {
            // With the field absent, hasTestReqID is false, the String form is null and the
            // char-array form throws IllegalArgumentException.
            assertFalse(decoder.hasTestReqID());
            assertNull(decoder.testReqIDAsString());
            assertThrows(IllegalArgumentException.class, decoder::testReqID);
        }
    }

    @Test
    void printsTheHeaderAndBodyFields()
    {
        // Only present fields appear, and each line ends in a comma. The header block closes one
        // level out, at two spaces. No CheckSum line is expected, so the trailer is not printed.
        final String executionReport = """
            {
              "MessageName": "ExecutionReport",
              "header": {
                "BeginString": "FIX.4.4",
                "BodyLength": "117",
                "MsgType": "8",
                "SenderCompID": "BROKER",
                "TargetCompID": "CLIENT",
                "MsgSeqNum": "2",
                "SendingTime": "20261217-09:30:00.000",
              }
              "OrderID": "O1",
              "ExecID": "E1",
              "ExecType": "F",
              "OrdStatus": "2",
              "Symbol": "VOD.L",
              "Side": "1",
              "TransactTime": "20261217-09:30:00.000",
            }""";
        assertEquals(executionReport, executionReport(EXECUTION_REPORT).toString());
        assertEquals(executionReport, flyweightExecutionReport(EXECUTION_REPORT).toString());

        final String heartbeat = """
            {
              "MessageName": "Heartbeat",
              "header": {
                "BeginString": "FIX.4.4",
                "BodyLength": "62",
                "MsgType": "0",
                "SenderCompID": "CLIENT",
                "TargetCompID": "BROKER",
                "MsgSeqNum": "3",
                "SendingTime": "20261217-09:30:01.000",
              }
              "TestReqID": "T1",
            }""";
        // The Heartbeat is printed through appendTo into a fresh builder instead of toString, and
        // both decoder forms must give the same text.
        assertEquals(heartbeat, heartbeat(HEARTBEAT).appendTo(new StringBuilder()).toString());
        assertEquals(heartbeat, flyweightHeartbeat(HEARTBEAT).appendTo(new StringBuilder()).toString());
    }

    @Test
    void toEncoderCopiesTheFieldsOfThisMessageOnly()
    {
        // The same report without TransactTime, used to check that toEncoder removes a value left
        // in a reused encoder.
        final String withoutTransactTime = EXECUTION_REPORT.replace(TRANSACT_TIME, "");
        final String executionReport = """
            {
              "MessageName": "ExecutionReport",
              "OrderID": "O1",
              "ExecID": "E1",
              "ExecType": "F",
              "OrdStatus": "2",
              "Symbol": "VOD.L",
              "Side": "1",
            }""";
        // One encoder is reused for all four calls. Because 952 fills TransactTime and 954 expects
        // none, that expectation proves the earlier fill was cleared.
        final ExecutionReportEncoder encoder = new ExecutionReportEncoder();
        executionReport(EXECUTION_REPORT).toEncoder(encoder);
        assertTrue(encoder.toString().contains("\"TransactTime\": \"20261217-09:30:00.000\""), encoder::toString);
        assertEquals(executionReport, executionReport(withoutTransactTime).toEncoder(encoder).toString());
        flyweightExecutionReport(EXECUTION_REPORT).toEncoder(encoder);
        // Passing the encoder typed as Encoder exercises the interface-typed parameter, and the
        // result must still print the same text.
        assertEquals(executionReport, flyweightExecutionReport(withoutTransactTime).toEncoder((Encoder)encoder).toString());

        // The result is kept and passed back in below, so the second decode must clear TestReqID
        // from it.
        final HeartbeatEncoder heartbeatEncoder = heartbeat(HEARTBEAT).toEncoder(new HeartbeatEncoder());
        assertEquals("{\n  \"MessageName\": \"Heartbeat\",\n  \"TestReqID\": \"T1\",\n}", heartbeatEncoder.toString());
        heartbeat(HEARTBEAT.replace("112=T1|", "")).toEncoder(heartbeatEncoder);
        assertEquals("{\n  \"MessageName\": \"Heartbeat\",\n}", heartbeatEncoder.toString());
    }

    @Test
    void resetLeavesNothingOfTheFirstMessage()
    {
        // The repeated ExecID makes the first message fail validation, which leaves a reject state
        // that reset must clear.
        final String first = EXECUTION_REPORT.replace("17=E1|", "17=E1|17=E1|");
        // The second message has a longer OrderID and a shorter Symbol and drops TransactTime, so
        // any value or length surviving from the first message would show.
        final String second = EXECUTION_REPORT.replace("37=O1|", "37=O22|").replace("55=VOD.L", "55=BP")
            .replace(TRANSACT_TIME, "");
        final ExecutionReportDecoder copying = executionReport(first);
        final var flyweight = flyweightExecutionReport(first);
        assertFalse(copying.validate());
        assertFalse(flyweight.validate());

        copying.reset();
        flyweight.reset();
        copying.decode(buffer(second), 0, second.length());
        flyweight.decode(buffer(second), 0, second.length());

        // validate must now pass, which shows reset cleared the invalidTagId and rejectReason set
        // by the first decode.
        assertTrue(copying.validate());
        assertTrue(flyweight.validate());
        assertText("O22", copying::orderID, copying::orderIDLength, copying::orderIDAsString, copying::orderID);
        assertText("BP", flyweight::symbol, flyweight::symbolLength, flyweight::symbolAsString, flyweight::symbol);
        assertFalse(copying.hasTransactTime() || flyweight.hasTransactTime());
        assertNull(copying.transactTimeAsString());
        // An absent TransactTime gives null from the copying decoder's String form but an
        // exception from the flyweight's byte form.
        assertThrows(IllegalArgumentException.class, flyweight::transactTime);
        assertFalse(copying.toString().contains("TransactTime"));
    }

    @Test
    void validateReportsTheBodysProblems()
    {
        // Expected results pair a tag with the reason codes FieldTableDecoder also records: 1 for
        // a required tag missing, 4 for an empty value, 13 for a repeated tag, and 5 for a value
        // with no SOH after it.
        assertEquals("valid", rejection(EXECUTION_REPORT));
        // The unknown tag 5000 is expected to validate under the default properties, where
        // RejectUnknownField is off.
        assertEquals("valid", rejection(EXECUTION_REPORT.replace("55=", "5000=x|55=")));
        assertEquals("37/1", rejection(EXECUTION_REPORT.replace("37=O1|", "")));
        assertEquals("55/4", rejection(EXECUTION_REPORT.replace("55=VOD.L", "55=")));
        assertEquals("17/13", rejection(EXECUTION_REPORT.replace("17=E1|", "17=E1|17=E1|")));
        // Cutting the text before "|54=" leaves 55=VOD.L as the last bytes with no SOH after them,
        // so tag 55 gets reason 5.
        assertEquals("55/5", rejection(EXECUTION_REPORT.substring(0, EXECUTION_REPORT.indexOf("|54="))));
    }

    @Test
    void validateReportsTheHeadersAndTrailersProblems()
    {
        // Header and trailer problems surface through the message's validate. 52 is one of
        // HeaderDecoder's required tags, and 10 is the trailer's only one.
        assertEquals("valid", rejection(HEARTBEAT));
        assertEquals("52/1", rejection(HEARTBEAT.replace("52=20261217-09:30:01.000|", "")));
        assertEquals("49/4", rejection(HEARTBEAT.replace("49=CLIENT", "49=")));
        assertEquals("34/13", rejection(HEARTBEAT.replace("34=3|", "34=3|34=3|")));
        assertEquals("10/1", rejection(HEARTBEAT.replace("10=163|", "")));
        // Dropping only the '|' after the checksum leaves tag 10's value unterminated, so the
        // reason is 5 rather than 1.
        assertEquals("10/5", rejection(HEARTBEAT.replace("10=163|", "10=163")));
    }

    @Test
    void decodeReturnsTheBytesConsumedFromItsOffset()
    {
        final String unterminated = HEARTBEAT.replace("10=163|", "");
        // Offset 4 skips the four "xxxx" bytes, and the length also covers the three bytes of
        // "end". The expected count is the message's length alone, so decoding must stop before
        // "end".
        assertEquals(unterminated.length(), new HeartbeatDecoder().decode(buffer("xxxx" + unterminated + "end"), 4, unterminated.length() + 3));
        assertEquals(unterminated.length(), new uk.co.brisalin.artio.decoder_flyweight.HeartbeatDecoder()
            .decode(buffer("xxxx" + unterminated + "end"), 4, unterminated.length() + 3));
        final String unterminatedReport = EXECUTION_REPORT.replace("10=100|", "");
        assertEquals(unterminatedReport.length(), new ExecutionReportDecoder()
            .decode(buffer("xxxx" + unterminatedReport + "end"), 4, unterminatedReport.length() + 3));
        assertEquals(unterminatedReport.length(), new uk.co.brisalin.artio.decoder_flyweight.ExecutionReportDecoder()
            .decode(buffer("xxxx" + unterminatedReport + "end"), 4, unterminatedReport.length() + 3));
        // With no bytes after it, the full report, trailer included, must be consumed.
        assertEquals(EXECUTION_REPORT.length(), new ExecutionReportDecoder()
            .decode(buffer("xxxx" + EXECUTION_REPORT), 4, EXECUTION_REPORT.length()));
    }

    @Test
    void exampleDecodesAndValidatesEachMessage()
    {
        // System.out is swapped for a capture stream and restored in finally, so a failing main
        // does not leave later output captured.
        final PrintStream out = System.out;
        final ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, StandardCharsets.US_ASCII));
        try
        {
            // Three inputs: a valid report, a Heartbeat missing the required SendingTime (52), and
            // a MsgType D that DecodeMessages has no branch for.
            DecodeMessages.main(new String[] {
                EXECUTION_REPORT, HEARTBEAT.replace("52=20261217-09:30:01.000|", ""), "8=FIX.4.4|35=D|" });
        }
        finally
        {
            System.setOut(out);
        }
        final String text = printed.toString(StandardCharsets.US_ASCII);
        assertTrue(text.contains("\"MessageName\": \"ExecutionReport\"") && text.contains("}\nvalid\n"), text);
        // The decoder's text ends with "}" and a newline and is followed by the validity line, so
        // both are matched in one string.
        assertTrue(text.contains("\"TestReqID\": \"T1\",\n}\ninvalid: tag 52, reason 1\n"), text);
        assertTrue(text.contains("No decoder for the MsgType of 8=FIX.4.4|35=D|"), text);
    }

    private static void assertText(
        final String expected,
        final Supplier<char[]> chars,
        final IntSupplier length,
        final Supplier<String> asString,
        final Consumer<AsciiSequenceView> view)
    {
        // The char array is read only up to the reported length, so chars past the value are not
        // compared.
        assertEquals(expected, new String(chars.get(), 0, length.getAsInt()));
        assertEquals(expected, asString.get());
        assertEquals(expected, view(view));
    }

    /**
     * Fills a fresh AsciiSequenceView through the accessor and returns its text, so the view's
     * contents are compared as a String.
     */
    private static String view(final Consumer<AsciiSequenceView> accessor)
    {
        final AsciiSequenceView view = new AsciiSequenceView();
        accessor.accept(view);
        return view.toString();
    }
}
