/*
 * Keeps a copy of the optional TestReqID. reset sets it back to null, and toString then prints
 * only the MessageName line.
 */
package uk.co.brisalin.artio.builder;

import static uk.co.brisalin.artio.dictionary.generation.CodecUtil.appendField;

/**
 * Holds a copy of each Heartbeat field set; toString lists them.
 */
public class HeartbeatEncoder implements Encoder
{
    private String testReqID;

    public HeartbeatEncoder testReqID(final char[] value, final int offset, final int length)
    {
        testReqID = new String(value, offset, length);
        return this;
    }

    public void reset()
    {
        testReqID = null;
    }

    /**
     * When testReqID is null, appendField adds nothing, which gives the bare two-line form.
     */
    public String toString()
    {
        final StringBuilder builder = new StringBuilder("{\n  \"MessageName\": \"Heartbeat\",\n");
        appendField(builder, 1, "TestReqID", testReqID);
        return builder.append("}").toString();
    }
}
