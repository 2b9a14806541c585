/*
 * Returns a new byte array of newLength holding the leading bytes of src, so a longer src is cut
 * off and a shorter one leaves trailing zeros.
 */
package co.zenrevio.android.shared.application.utilities;

public class Arrays {
    public static byte[] copyOf(byte[] src, int newLength) {
        byte[] result = new byte[newLength];

        for (int i = 0; i < Math.min(newLength, src.length); i++) {
            result[i] = src[i];
        }

        return result;

    }
}
