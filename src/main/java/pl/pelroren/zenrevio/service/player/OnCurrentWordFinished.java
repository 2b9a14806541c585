/*
 * Package-private callback interface declaring a single no-argument method, wordFinished.
 */
package pl.pelroren.zenrevio.service.player;

interface OnCurrentWordFinished {

    public abstract void wordFinished();

}
