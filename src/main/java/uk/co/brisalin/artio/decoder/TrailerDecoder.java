package uk.co.brisalin.artio.decoder;

/**
 * Decodes the standard trailer's CheckSum (10). REQUIRED_FIELDS holds 10 whether validation is on
 * or not, since the message decoders read it to tell a trailer tag from an unknown one.
 */
public class TrailerDecoder extends FieldTableDecoder
{
    public TrailerDecoder()
    {
        super(new int[] {10}, 10);
    }
}
