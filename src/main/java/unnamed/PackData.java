package unnamed;

import java.util.Date;

/**
 * What the content server says about the packs it offers.
 */
public class PackData {

    /**
     * One pack unit: a pack of one language, and for the daily types one date.
     */
    public static class PackStatus {
        public String type;
        public Date date;
        public int packId;
        public String packName;
        public String language;
        public int gridCount;
        public boolean unlocked;
    }
}
