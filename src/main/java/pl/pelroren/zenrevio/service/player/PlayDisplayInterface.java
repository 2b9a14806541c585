/*
 * Display callbacks: a ready notice, start and stop notices for a CardSteps value, and a re-render
 * request.
 */
package pl.pelroren.zenrevio.service.player;

import co.zenrevio.android.components.common.CardSteps;

public interface PlayDisplayInterface
{
    void notifyAboutReadyToPlay();

    void startToZenrevio(CardSteps stepName);

    void stopToZenrevio(CardSteps stepName);

    void reenderViewElementsState();
}
