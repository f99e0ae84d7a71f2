package uk.co.brisalin.artio.decoder;

import org.agrona.AsciiSequenceView;

/**
 * What the Heartbeat decoders share: the optional TestReqID (112).
 */
public interface AbstractHeartbeatDecoder
{
    char[] testReqID();

    boolean hasTestReqID();

    int testReqIDLength();

    String testReqIDAsString();

    void testReqID(AsciiSequenceView value);
}
