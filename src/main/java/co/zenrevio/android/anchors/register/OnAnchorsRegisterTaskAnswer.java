package co.zenrevio.android.anchors.register;

/**
 * type of listener for listening for answering final of registration task.
 *
 */
public interface OnAnchorsRegisterTaskAnswer {
    /**
     * Receives exactly one of the three answers per finished task.
     */
    public void onRegisterAnswer(AnchorsRegisterAnswer answer);
}
