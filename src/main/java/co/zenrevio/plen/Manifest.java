package co.zenrevio.plen;

public final class Manifest {
    /**
     * Same permission name as the co.zenrevio.lib.plen Manifest.
     */
    public static final class permission {
        public static final String C2D_MESSAGE="co.zenrevio.android.shared.application.permission.C2D_MESSAGE";
    }
}
