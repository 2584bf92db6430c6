/*
 * Streams a JSON string through Gson's JsonReader to pull out the value at ret.retcode, skipping
 * every other member without building a tree. The public overload walks the top level and hands
 * the reader to the private one when it reaches "ret".
 */
package com.melnolin.library.melnolin.io;

import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.io.StringReader;

public class RetBuilder {

    private String readRetcode(JsonReader reader) throws IOException {
        String retcode = null;
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("retcode")) {
                retcode = reader.nextString();
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return retcode;
    }

    public String readRetcode(String data){
        StringReader stringReader = new StringReader(data);
        JsonReader jsonReader = new JsonReader(stringReader);
        String retcode = null;
        try {
            jsonReader.beginObject();
            while (jsonReader.hasNext()) {
                String name = jsonReader.nextName();
                if (name.equals("ret")) {
                    // If "ret" appears twice, the later one decides, and a later "ret" with no
                    // retcode resets the result to null.
                    retcode = readRetcode(jsonReader);
                } else {
                    jsonReader.skipValue();
                }
            }
            jsonReader.endObject();
        } catch (Exception e) {
            // malformed input: return whatever retcode was read so far
        } finally {
            try {
                jsonReader.close();
            } catch (IOException e) {
            }
        }
        // For {"ret":{"retcode":"0"},"x":1} this returns "0"; when there is no ret.retcode it
        // returns null.
        return retcode;
    }
}
