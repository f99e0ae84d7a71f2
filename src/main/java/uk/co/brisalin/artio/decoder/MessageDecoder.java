package uk.co.brisalin.artio.decoder;

import uk.co.brisalin.artio.builder.Encoder;

/**
 * A decoder of one message type, with its standard header and trailer.
 */
public interface MessageDecoder
{
    HeaderDecoder header();

    TrailerDecoder trailer();

    /**
     * Copies the decoded fields into encoder, which must be the encoder of the same message type.
     */
    Encoder toEncoder(Encoder encoder);
}
