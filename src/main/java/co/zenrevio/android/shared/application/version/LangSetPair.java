package co.zenrevio.android.shared.application.version;

/**
 * Each constant matches the prefix of a ZenrevioApplicationVersion constant name.
 */
public enum LangSetPair {
    PLEN,
    ESEN,
    PLES,
    DEEN,
    PLDE,
    ESDE,
    FRDE,
    PLFR
}
