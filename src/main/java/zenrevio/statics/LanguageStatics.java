/*
 * Builds a drawable name for a level icon from the learn language, the application language, the
 * level and the details flag. It then resolves that name to a resource ID in the current
 * application package.
 */
package zenrevio.statics;

import android.app.Activity;

import co.zenrevio.android.shared.application.ZenrevioApplication;
import co.zenrevio.android.shared.application.cards.CardHelper;
import co.zenrevio.android.shared.application.controls.settings.SettingsController;
import co.zenrevio.android.shared.application.objects.enums.products.UnlockedLevelCodeEnum;

import pl.pelroren.helpers.database.LanguageSupport;

public final class LanguageStatics {
    /**
     * retrieve resource ID by code of level name
     */
    public static int getLevelIconIdByLevelName(UnlockedLevelCodeEnum level, Activity parent, boolean levelDetails) {

        if (level == null) {
            return -1; // free level - not paid one
        }

        // Lang_2 learners get the PL qualifier, and every other learn language gets EN.
        String langQualifier = SettingsController.get().getLearnLanguage() == LanguageSupport.Lang_2 ? CardHelper.get().PL : CardHelper.get().EN;


        // Example: learning Lang_2 with application language Lang_1 and levelDetails true gives
        // "info_buy_all_" + PL + "_" + PL, where PL is CardHelper.get().PL.
        if (level == UnlockedLevelCodeEnum.ALL_PAID_LEVELS) {
            //In case of ALL_PAID_LEVELS qualifier is applicationLang
            String appQualifier = SettingsController.get().getApplicationLanguage() == LanguageSupport.Lang_1 ? CardHelper.get().PL : CardHelper.get().EN;

            String prefix = "";
            if (levelDetails)
                prefix = "info_";

            String iconName = prefix + "buy_" + "all_" + langQualifier + "_" + appQualifier;
            return parent.getResources().getIdentifier(iconName, "drawable", ZenrevioApplication.getCurrentApplicationPackageName());
        }

        String levelSuffix;

        // FREE_L1, FREE_L2 and PAID_L4 use the fixed suffixes s, v and b, and any other level uses
        // its valueCode.
        if (level == UnlockedLevelCodeEnum.FREE_L1) {
            levelSuffix = "s";
        } else if (level == UnlockedLevelCodeEnum.FREE_L2) {
            levelSuffix = "v";
        } else if (level == UnlockedLevelCodeEnum.PAID_L4) {
            levelSuffix = "b";
        } else {
            levelSuffix = level.valueCode();
        }

        String resourceID;
        if (levelDetails)
            resourceID = "info_lev_ico_" + langQualifier + "_" + levelSuffix;
        else
            resourceID = "lev_ico_" + langQualifier + "_" + levelSuffix;

        // getIdentifier returns 0 when no drawable has that name, so callers may see 0 for a
        // missing icon as well as -1 for a null level.
        return parent.getResources().getIdentifier(resourceID, "drawable", ZenrevioApplication.getCurrentApplicationPackageName());
    }
}
