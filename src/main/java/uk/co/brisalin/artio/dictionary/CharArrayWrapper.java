package uk.co.brisalin.artio.dictionary;

/**
 * Held by the decoders beside each single-char field; they call nothing on it.
 */
public class CharArrayWrapper
{
}
