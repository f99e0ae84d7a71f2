package uk.co.brisalin.artio;

/**
 * The FIX 4.4 ExecType (150) values, each holding its char.
 */
public enum ExecType
{
    NEW('0'),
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
    RESTATED('D'),
    PENDING_REPLACE('E'),
    TRADE('F'),
    TRADE_CORRECT('G'),
    TRADE_CANCEL('H'),
    ORDER_STATUS('I');

    private final char representation;

    ExecType(final char representation)
    {
        this.representation = representation;
    }

    /**
     * Returns the constant whose char is representation, or null when none has it.
     */
    public static ExecType decode(final char representation)
    {
        for (final ExecType value : values())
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
