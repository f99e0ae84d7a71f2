/*
 * Collects an ExecutionReport's fields as Strings. Each setter copies its argument and returns
 * this, so calls chain. The Instrument component lives in a nested InstrumentEncoder, which reset
 * also clears. toString prints the set fields in a fixed order and skips any that are null.
 */
package uk.co.brisalin.artio.builder;

import static uk.co.brisalin.artio.dictionary.generation.CodecUtil.appendField;

import java.nio.charset.StandardCharsets;

/**
 * Holds a copy of each ExecutionReport field set; toString lists them.
 */
public class ExecutionReportEncoder implements Encoder
{
    /**
     * Final and created once, so Symbol written through instrument() always lands in the object
     * this encoder prints and resets.
     */
    private final InstrumentEncoder instrument = new InstrumentEncoder();
    private String orderID;
    private String execID;
    private String execType;
    private String ordStatus;
    private String side;
    private String transactTime;

    public ExecutionReportEncoder orderID(final char[] value, final int offset, final int length)
    {
        orderID = new String(value, offset, length);
        return this;
    }

    public ExecutionReportEncoder execID(final char[] value, final int offset, final int length)
    {
        execID = new String(value, offset, length);
        return this;
    }

    /**
     * Single-char fields are kept as one-char Strings, so null marks them unset and appendField
     * can print them.
     */
    public ExecutionReportEncoder execType(final char value)
    {
        execType = String.valueOf(value);
        return this;
    }

    public ExecutionReportEncoder ordStatus(final char value)
    {
        ordStatus = String.valueOf(value);
        return this;
    }

    public ExecutionReportEncoder side(final char value)
    {
        side = String.valueOf(value);
        return this;
    }

    /**
     * Takes bytes rather than chars and decodes them as US-ASCII, one char per byte.
     */
    public ExecutionReportEncoder transactTimeAsCopy(final byte[] value, final int offset, final int length)
    {
        transactTime = new String(value, offset, length, StandardCharsets.US_ASCII);
        return this;
    }

    public InstrumentEncoder instrument()
    {
        return instrument;
    }

    public void reset()
    {
        orderID = null;
        execID = null;
        execType = null;
        ordStatus = null;
        side = null;
        transactTime = null;
        instrument.reset();
    }

    public String toString()
    {
        final StringBuilder builder = new StringBuilder("{\n  \"MessageName\": \"ExecutionReport\",\n");
        appendField(builder, 1, "OrderID", orderID);
        appendField(builder, 1, "ExecID", execID);
        appendField(builder, 1, "ExecType", execType);
        appendField(builder, 1, "OrdStatus", ordStatus);
        // Symbol is read straight from the component's package-private field and printed between
        // OrdStatus and Side.
        appendField(builder, 1, "Symbol", instrument.symbol);
        appendField(builder, 1, "Side", side);
        appendField(builder, 1, "TransactTime", transactTime);
        return builder.append("}").toString();
    }
}
