/*
 * Serializes parameter values into a Gson JsonWriter, choosing a writer by the value's runtime
 * class. writeValue looks the writer up through getWriter, which tries an exact class match and
 * then falls back to Number, List or Map by assignability. The list and map writers recurse into
 * the element writers, so nested lists and maps become JSON arrays and objects. Values with no
 * matching writer, empty strings, empty lists and empty maps write nothing at all, not even their
 * name.
 */
package cn.ff.cloudphone.core.cp.cp_req;

import android.text.TextUtils;

import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

class ParamWriter {

    /**
     * Keyed by exact runtime class; subclasses not listed here are handled by the assignability
     * checks in getWriter.
     */
    private static Map<Class<?>, ValueWriter> writers = new HashMap<>();
    private static ValueWriter numberWriter = new NumberWriter();
    private static ValueWriter listWriter = new ListWriter();
    private static ValueWriter mapWriter = new MapWriter();

    static {
        writers.put(Boolean.class, new BooleanWriter());

        writers.put(Byte.class, numberWriter);
        writers.put(Short.class, numberWriter);
        writers.put(Integer.class, numberWriter);
        writers.put(Long.class, numberWriter);
        writers.put(Float.class, numberWriter);
        writers.put(Double.class, numberWriter);
        writers.put(Number.class, numberWriter);

        writers.put(Character.class, new CharWriter());
        writers.put(String.class, new StringWriter());

        writers.put(List.class, listWriter);
        writers.put(ArrayList.class, listWriter);
        writers.put(LinkedList.class, listWriter);

        writers.put(Map.class, mapWriter);
        writers.put(HashMap.class, mapWriter);
        writers.put(Hashtable.class, mapWriter);
        writers.put(TreeMap.class, mapWriter);
        writers.put(LinkedHashMap.class, mapWriter);
    }

    static void writeValue(JsonWriter writer, String name, Object value) {
        // value must be non-null because its class is read; Requester and MapWriter both skip null
        // values before calling. A value of an unsupported type, such as a Set, is silently
        // dropped.
        ValueWriter valueWriter = getWriter(value.getClass());
        if (valueWriter != null) {
            valueWriter.write(writer, name, value);
        }
    }

    static ValueWriter getWriter(Class<?> clazz) {
        // AtomicLong, for example, has no entry but is a Number, so it gets numberWriter; a list
        // from Arrays.asList is neither ArrayList nor LinkedList but is a List, so it gets
        // listWriter.
        ValueWriter valueWriter = writers.get(clazz);
        if (valueWriter == null) {
            if (Number.class.isAssignableFrom(clazz)) {
                valueWriter = numberWriter;
            } else if (List.class.isAssignableFrom(clazz)) {
                valueWriter = listWriter;
            } else if (Map.class.isAssignableFrom(clazz)) {
                valueWriter = mapWriter;
            }
        }
        return valueWriter;
    }

    interface ValueWriter {
        void write(JsonWriter writer, String name, Object value);
    }

    static class BooleanWriter implements ValueWriter {
        @Override
        public void write(JsonWriter writer, String name, Object value) {
            try{
                if (name != null) {
                    writer.name(name);
                }
                // A null value is written as false rather than as JSON null.
                boolean v = false;
                if (value != null) {
                    v = (boolean) value;
                }
                writer.value(v);
            } catch (IOException ex) {}
        }
    }

    static class NumberWriter implements ValueWriter {
        @Override
        public void write(JsonWriter writer, String name, Object value) {
            try{
                if (name != null) {
                    writer.name(name);
                }
                // A null value is written as 0.
                Number v = 0;
                if (value != null) {
                    v = (Number) value;
                }
                writer.value(v);
            } catch (IOException ex) {}
        }
    }

    static class CharWriter implements ValueWriter {
        @Override
        public void write(JsonWriter writer, String name, Object value) {
            try{
                // A char is written as a one-character JSON string, and null becomes the character
                // 0.
                char v = 0;
                if (value != null) {
                    v = (char) value;
                }
                if (name != null) {
                    writer.name(name);
                }
                writer.value("" + v);
            } catch (IOException ex) {}
        }
    }

    static class StringWriter implements ValueWriter {
        @Override
        public void write(JsonWriter writer, String name, Object value) {
            try {
                String v = (String) value;
                // A null or empty string returns before the name is written, so the key is left
                // out of the object; inside an array the element is dropped, so ["a", "", "b"]
                // becomes ["a","b"].
                if (TextUtils.isEmpty(v))
                    return;
                if (name != null) {
                    writer.name(name);
                }
                writer.value(v);
            } catch (IOException ex) {}
        }
    }

    static class ListWriter implements ValueWriter {
        @Override
        public void write(JsonWriter writer, String name, Object value) {
            try {
                List<Object> list = (List<Object>) value;
                // An empty list or a null first element writes nothing, so the key is left out
                // entirely.
                if (list == null || list.isEmpty() || list.get(0) == null)
                    return;
                // The element writer comes from the first element's exact class alone, without
                // getWriter's fallbacks, and is reused for every element; a first element of a
                // class not in the table, such as an Arrays.asList list, writes nothing.
                ValueWriter valueWriter = writers.get(list.get(0).getClass());
                if (valueWriter == null)
                    return;
                if (name != null) {
                    writer.name(name);
                }
                writer.beginArray();
                for (Object v : list) {
                    // Elements get a null name, because values inside a JSON array carry no names.
                    valueWriter.write(writer, null, v);
                }
                writer.endArray();
            } catch (IOException ex) {}
        }
    }

    static class MapWriter implements ValueWriter {
        @Override
        public void write(JsonWriter writer, String name, Object value) {
            if (value == null)
                return;
            try {
                // Keys become the JSON names, so the map is read as String-keyed.
                Map<String, Object> map = (Map<String, Object>) value;
                if (map == null || map.isEmpty()) {
                    return;
                }
                if (name != null) {
                    writer.name(name);
                }
                writer.beginObject();
                // Entries follow the map's own iteration order, sorted for a TreeMap and insertion
                // order for a LinkedHashMap; null values are skipped and the rest recurse through
                // writeValue.
                for (Map.Entry<String, Object> entry : map.entrySet()) {
                    if (entry.getValue() != null) {
                        writeValue(writer, entry.getKey(), entry.getValue());
                    }
                }
                writer.endObject();
            } catch (IOException ex) {}
        }
    }

}
