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
    public static int getLevelIconIdByLevelName(UnlockedLevelCodeEnum allPaidLevels, Activity parent, boolean levelDetails) {

        // Callers must handle -1 here and also 0, which getIdentifier returns when no drawable
        // matches.
        if (allPaidLevels == null) {
            return -1; // free level - not paid one
        }

        // Only Lang_2 selects PL; every other learn language falls back to EN.
        String langQualifier = SettingsController.get().getLearnLanguage() == LanguageSupport.Lang_2 ? CardHelper.get().PL : CardHelper.get().EN;


        // This icon also depends on the app language, where Lang_1, not Lang_2, selects PL.
        if (allPaidLevels == UnlockedLevelCodeEnum.ALL_PAID_LEVELS) {
            //In case of ALL_PAID_LEVELS qualifier is applicationLang
            String appQualifier = SettingsController.get().getApplicationLanguage() == LanguageSupport.Lang_1 ? CardHelper.get().PL : CardHelper.get().EN;

            String _suffix = "";
            if (levelDetails)
                _suffix = "info_";

            String iconDes = _suffix + "buy_" + "all_" + langQualifier + "_" + appQualifier;
            return parent.getResources().getIdentifier("" + iconDes, "drawable", ZenrevioApplication.getCurrentApplicationPackageName());
        }

        String decada;

        // Three levels use fixed letters; any other level uses its valueCode() as the suffix.
        if (allPaidLevels == UnlockedLevelCodeEnum.FREE_L1) {
            decada = "s";
        } else if (allPaidLevels == UnlockedLevelCodeEnum.FREE_L2) {
            decada = "v";
        } else if (allPaidLevels == UnlockedLevelCodeEnum.PAID_L4) {
            decada = "b";
        } else {
            decada = allPaidLevels.valueCode();
        }

        String resourceID;
        // Detail icons use the same name with an info_ prefix, e.g. info_lev_ico_ plus qualifier
        // plus _s for FREE_L1.
        if (levelDetails)
            resourceID = "info_lev_ico_" + langQualifier + "_" + decada;
        else
            resourceID = "lev_ico_" + langQualifier + "_" + decada;

        return parent.getResources().getIdentifier(resourceID, "drawable", ZenrevioApplication.getCurrentApplicationPackageName());
    }
}
