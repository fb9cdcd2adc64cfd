package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * The cross-promotion list as the content server sends it: the apps and the package name of the
 * app of the day.
 */
public class CrossPromoData {
    public List<CrossPromoApp> apps = new ArrayList<>();
    public String appOfTheDay;

    public static class CrossPromoApp {
        public String title;
        public String packageName;
    }
}
