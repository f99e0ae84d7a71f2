package uk.co.brisalin.artio.builder;

/**
 * The Instrument component of a message encoder: its Symbol (55).
 */
public class InstrumentEncoder
{
    String symbol;

    public InstrumentEncoder symbol(final char[] value, final int offset, final int length)
    {
        symbol = new String(value, offset, length);
        return this;
    }

    public void reset()
    {
        symbol = null;
    }
}
