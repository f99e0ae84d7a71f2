package uk.co.brisalin.artio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static uk.co.brisalin.artio.FixMessages.EXECUTION_REPORT;
import static uk.co.brisalin.artio.FixMessages.rejection;

import org.junit.jupiter.api.Test;

/**
 * Runs in a surefire execution of its own, with validation off and both rejection switches on.
 */
class SwitchesTest
{
    @Test
    void unknownTagsAreRejectedAsInvalidOrNotInThisMessage()
    {
        assertEquals("valid", rejection(EXECUTION_REPORT));
        // Tag 5000 is not a known tag, giving reason 0; tag 112 appears in Heartbeat but not in an
        // execution report, giving reason 2.
        assertEquals("5000/0", rejection(EXECUTION_REPORT.replace("55=", "5000=x|55=")));
        assertEquals("112/2", rejection(EXECUTION_REPORT.replace("55=", "112=T1|55=")));
    }

    @Test
    void unknownEnumValuesAreRejected()
    {
        // Z lies outside each field's enum, so the rejection names that field's tag.
        assertEquals("150/5", rejection(EXECUTION_REPORT.replace("150=F", "150=Z")));
        assertEquals("39/5", rejection(EXECUTION_REPORT.replace("39=2", "39=Z")));
        assertEquals("54/5", rejection(EXECUTION_REPORT.replace("54=1", "54=Z")));
    }

    @Test
    void missingRequiredTagsAreNotReportedWithValidationOff()
    {
        // Dropping OrderID, SendingTime and CheckSum leaves 9=117 stale too, yet the result is
        // still "valid".
        assertEquals("valid", rejection(EXECUTION_REPORT.replace("37=O1|", "")
            .replace("52=20261217-09:30:00.000|", "").replace("10=100|", "")));
    }
}
