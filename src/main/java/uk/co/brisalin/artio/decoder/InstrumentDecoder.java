/*
 * Reads an Instrument's Symbol as chars with a length, as a String, or into a view.
 */
package uk.co.brisalin.artio.decoder;

import org.agrona.AsciiSequenceView;

/**
 * The Instrument component: its Symbol (55).
 */
public interface InstrumentDecoder
{
    char[] symbol();

    int symbolLength();

    String symbolAsString();

    void symbol(AsciiSequenceView value);
}
