/*
 * Adapts Gson to the SDK's IJsonConverter interface. Parse errors are printed and turned into a
 * null result instead of being thrown, so callers must handle null.
 */
package renranex.game.lib.pass.ve;

import com.google.gson.Gson;
import com.google.gson.internal.Primitives;
import com.google.gson.stream.JsonReader;
import com.volcengine.androidcloud.common.api.IJsonConverter;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;

public class VeJsonConverter implements IJsonConverter {
    private final Gson gson;

    public VeJsonConverter() {
        gson = new Gson();
    }

    @Override
    public <T> T fromJson(String json, Class<T> classOfT) {
        // A null string returns null without reaching Gson.
        if (json == null) {
            return null;
        }
        try {
            return gson.fromJson(json, classOfT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public <T> T fromJson(InputStream json, Class<T> classOfT) {
        try {
            JsonReader jsonReader = new JsonReader(new InputStreamReader(json));
            // Primitives.wrap lets a primitive request such as int.class cast the boxed Integer
            // that Gson returns, where int.class.cast would throw.
            return Primitives.wrap(classOfT).cast(gson.fromJson(jsonReader, classOfT));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public <T> String toJson(T t) {
        // A null object serializes to null rather than to the JSON literal.
        if (t == null) {
            return null;
        }
        return gson.toJson(t);
    }

    @Override
    public <T> T fromJson(String json, Type typeOfT) {
        try {
            return gson.fromJson(json, typeOfT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
