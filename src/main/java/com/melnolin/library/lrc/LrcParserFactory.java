/*
 * Turns LRC lyric text into a Lyric. Each static create overload wraps its input (byte stream,
 * string or reader) in a BufferedReader and builds an instance. The instance's constructor lets
 * LyricParser read the input and stores the parsed tags and sentences in one Lyric.
 */
package com.melnolin.library.lrc;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;

public class LrcParserFactory {

    private Lyric mLyric;

    private LrcParserFactory(LyricParser lyricParser) {
        mLyric = new Lyric(lyricParser.getTags(), lyricParser.getSentences());
    }

    public LrcParserFactory(BufferedReader reader) throws IOException {
        this(LyricParser.create(reader));
    }

    public static Lyric create(BufferedReader reader) throws IOException {
        return new LrcParserFactory(reader).getLyric();
    }

    public static Lyric create(InputStream is) throws IOException {
        // Bytes are decoded with the platform default charset.
        return create(new BufferedReader(new InputStreamReader(is)));
    }

    public static Lyric create(String lyrics) throws IOException {
        return create(new BufferedReader(new StringReader(lyrics)));
    }

    public Lyric getLyric() {
        return mLyric;
    }
}
