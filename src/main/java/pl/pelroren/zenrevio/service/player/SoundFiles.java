/*
 * Keeps one sound-file path per CardSteps in a HashMap: adding a step again replaces its path, an
 * unmapped step yields null, and getAll returns the map's backed entry view.
 */
package pl.pelroren.zenrevio.service.player;

import co.zenrevio.android.components.common.CardSteps;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class SoundFiles {

    private Map<CardSteps,String> stepsSounds=new HashMap<CardSteps,String>();

    public void add(CardSteps step,String pathToFile)
    {
        stepsSounds.put(step,pathToFile);
    }

    public Set<Map.Entry<CardSteps, String>> getAll()
    {
        return stepsSounds.entrySet();
    }

    public String getSoundForStep(CardSteps stepName)
    {
        return stepsSounds.get(stepName);
    }

}
