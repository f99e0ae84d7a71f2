package uk.co.brisalin.artio;

/**
 * The FIX 4.4 OrdStatus (39) values, each holding its char.
 */
public enum OrdStatus
{
    NEW('0'),
    PARTIALLY_FILLED('1'),
    FILLED('2'),
    DONE_FOR_DAY('3'),
    CANCELED('4'),
    REPLACED('5'),
    PENDING_CANCEL('6'),
    STOPPED('7'),
    REJECTED('8'),
    SUSPENDED('9'),
    PENDING_NEW('A'),
    CALCULATED('B'),
    EXPIRED('C'),
    ACCEPTED_FOR_BIDDING('D'),
    PENDING_REPLACE('E');

    private final char representation;

    OrdStatus(final char representation)
    {
        this.representation = representation;
    }

    /**
     * Returns the constant whose char is representation, or null when none has it.
     */
    public static OrdStatus decode(final char representation)
    {
        for (final OrdStatus value : values())
        {
            if (value.representation == representation)
            {
                return value;
            }
        }
        return null;
    }

    public static boolean isValid(final char representation)
    {
        return decode(representation) != null;
    }
}
