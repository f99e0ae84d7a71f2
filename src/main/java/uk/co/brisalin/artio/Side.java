package uk.co.brisalin.artio;

/**
 * The FIX 4.4 Side (54) values, each holding its char.
 */
public enum Side
{
    BUY('1'),
    SELL('2'),
    BUY_MINUS('3'),
    SELL_PLUS('4'),
    SELL_SHORT('5'),
    SELL_SHORT_EXEMPT('6'),
    UNDISCLOSED('7'),
    CROSS('8'),
    CROSS_SHORT('9'),
    CROSS_SHORT_EXEMPT('A'),
    AS_DEFINED('B'),
    OPPOSITE('C'),
    SUBSCRIBE('D'),
    REDEEM('E'),
    LEND('F'),
    BORROW('G');

    private final char representation;

    Side(final char representation)
    {
        this.representation = representation;
    }

    /**
     * Returns the constant whose char is representation, or null when none has it.
     */
    public static Side decode(final char representation)
    {
        for (final Side value : values())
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
