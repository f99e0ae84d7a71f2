package uk.co.brisalin.artio.builder;

/**
 * An encoder of one message type, as the decoders' toEncoder fills it.
 */
public interface Encoder
{
    /**
     * Clears every field.
     */
    void reset();
}
