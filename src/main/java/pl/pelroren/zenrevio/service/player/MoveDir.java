/*
 * Two-constant enum, L and R, with no fields or methods.
 */
package pl.pelroren.zenrevio.service.player;

public enum MoveDir {
    L,
    R
}
