/*
 * Enum pairing each language-set prefix with a FULL or LITE variant, each holding a fixed numeric
 * value from 1 to 16, with a reverse lookup from that value.
 */
package co.zenrevio.android.shared.application.version;

public enum ZenrevioApplicationVersion {
    PLEN_FULL(1),
    PLEN_LITE(2),
    ESEN_FULL(3),
    ESEN_LITE(4),
    PLES_FULL(5),
    PLES_LITE(6),
    DEEN_FULL(7),
    DEEN_LITE(8),
    PLDE_FULL(9),
    PLDE_LITE(10),
    ESDE_FULL(11),
    ESDE_LITE(12),
    FRDE_FULL(13),
    FRDE_LITE(14),
    PLFR_FULL(15),
    PLFR_LITE(16);

    private final long value;

    private ZenrevioApplicationVersion(long value) {
        this.value = value;
    }

    public long value(){
        return value;
    }

    /**
     * Scans constants in declaration order. For example, 7 returns DEEN_FULL, while any value
     * outside 1 to 16 throws IllegalArgumentException whose message is just the number.
     */
    public static ZenrevioApplicationVersion fromValue(long value){
        for (ZenrevioApplicationVersion zenrevioApplicationVersion: values()){
            if (zenrevioApplicationVersion.value == value){
                return zenrevioApplicationVersion;
            }
        }
        throw new IllegalArgumentException("" + value);
    }
}
