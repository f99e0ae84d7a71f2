package uk.co.brisalin.artio.builder;

import uk.co.brisalin.artio.util.AsciiBuffer;

/**
 * Base of every decoder: the buffer last decoded and the first problem found in it. -1 in
 * invalidTagId and rejectReason means no problem.
 */
public abstract class CommonDecoderImpl
{
    protected AsciiBuffer buffer;
    protected int invalidTagId = -1;
    protected int rejectReason = -1;

    public int invalidTagId()
    {
        return invalidTagId;
    }

    public int rejectReason()
    {
        return rejectReason;
    }
}
