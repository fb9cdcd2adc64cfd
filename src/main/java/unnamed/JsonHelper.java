package unnamed;

import com.google.gson.Gson;

/**
 * Reads and writes JSON with Gson: the saved answers (Letter[][]) and the grid content.
 */
public class JsonHelper {

    private final Gson gson = new Gson();

    public String toJson(Object object) {
        return this.gson.toJson(object);
    }

    public <T> T fromJson(String json, Class<T> type) {
        return this.gson.fromJson(json, type);
    }
}
