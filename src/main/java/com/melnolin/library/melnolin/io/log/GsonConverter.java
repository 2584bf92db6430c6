/*
 * Converts queue entries to and from JSON in UTF-8 with the given Gson, reading bytes into the
 * given class and writing an object into the queue's stream.
 */
package com.melnolin.library.melnolin.io.log;

import com.google.gson.Gson;
import com.melnolin.library.util.tape.FileObjectQueue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Keeps the queued log tasks as UTF-8 JSON.
 */
public class GsonConverter<T> implements FileObjectQueue.Converter<T> {

	private final Gson gson;
	private final Class<T> type;

	public GsonConverter(Gson gson, Class<T> type) {
		this.gson = gson;
		this.type = type;
	}

	@Override
	public T from(byte[] bytes) throws IOException {
		// The class token gives Gson the target type, which erasure removes from T.
		return gson.fromJson(new InputStreamReader(new ByteArrayInputStream(bytes), "UTF-8"), type);
	}

	@Override
	public void toStream(T object, OutputStream bytes) throws IOException {
		Writer writer = new OutputStreamWriter(bytes, "UTF-8");
		gson.toJson(object, writer);
		// Closing the writer flushes its buffered characters into the stream; without it the
		// written JSON could be cut short. It also closes the stream passed in.
		writer.close();
	}
}
