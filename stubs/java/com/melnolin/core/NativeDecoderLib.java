/*
 * Stand-in for the player's native audio decoder library (a JNI library that can't be had here).
 */
package com.melnolin.core;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.SampleBuffer;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

/**
 * It keeps the calls OMAudioPlayer makes on an int handle and hands the decoding of MP3 frames to
 * JLayer (javazoom:jlayer). decode fills the caller's buffer with interleaved 16-bit PCM for
 * AudioTrack and returns the number of bytes written; times are in milliseconds.
 */
public class NativeDecoderLib {

	private static final Map<Integer, Stream> streams = new HashMap<Integer, Stream>();
	private static int nextHandle = 1;

	/** One open source: the bitstream, its decoder and the PCM of the frame not yet handed out. */
	private static final class Stream {
		final String path;
		InputStream in;
		Bitstream bitstream;
		Decoder decoder;
		int channels;
		int sampleRate;
		int bitrate;
		int duration;
		float msPerFrame;
		int frames;
		boolean ended;
		short[] pcm;
		int pcmOffset;
		int pcmLength;

		Stream(String path) {
			this.path = path;
		}

		void open() throws Exception {
			long length;
			if (path.contains("://")) {
				URLConnection connection = new URL(path).openConnection();
				length = connection.getContentLength();
				in = new BufferedInputStream(connection.getInputStream());
			} else {
				File file = new File(path);
				length = file.length();
				in = new BufferedInputStream(new FileInputStream(file));
			}
			bitstream = new Bitstream(in);
			decoder = new Decoder();
			frames = 0;
			ended = false;
			pcmOffset = pcmLength = 0;
			Header header = bitstream.readFrame();
			if (header == null) {
				throw new IllegalStateException("no MPEG audio frame in " + path);
			}
			msPerFrame = header.ms_per_frame();
			bitrate = header.bitrate() / 1000;
			if (length > 0) {
				duration = (int) header.total_ms((int) length);
			}
			decodeFrame(header);
		}

		void decodeFrame(Header header) throws Exception {
			SampleBuffer output = (SampleBuffer) decoder.decodeFrame(header, bitstream);
			bitstream.closeFrame();
			frames++;
			channels = output.getChannelCount();
			sampleRate = output.getSampleFrequency();
			pcm = output.getBuffer();
			pcmOffset = 0;
			pcmLength = output.getBufferLength();
		}

		/** Reads and decodes the next frame; false at the end of the stream or on a broken one. */
		boolean nextFrame() {
			try {
				Header header = bitstream.readFrame();
				if (header == null) {
					ended = true;
					return false;
				}
				decodeFrame(header);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				ended = true;
				return false;
			}
		}

		void close() {
			try {
				if (bitstream != null) {
					bitstream.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			bitstream = null;
			in = null;
		}
	}

	private static Stream get(int handle) {
		synchronized (streams) {
			return streams.get(handle);
		}
	}

	/**
	 * Opens path (a file path or a URL), freeing the previous handle first. Returns the new handle,
	 * or 0 when the source can't be opened or holds no MPEG audio.
	 */
	public static int start(int previous, String path) {
		if (previous != 0) {
			stop(previous);
		}
		if (path == null) {
			return 0;
		}
		Stream stream = new Stream(path);
		try {
			stream.open();
		} catch (Exception e) {
			e.printStackTrace();
			stream.close();
			return 0;
		}
		synchronized (streams) {
			int handle = nextHandle++;
			streams.put(handle, stream);
			return handle;
		}
	}

	public static void stop(int handle) {
		Stream stream;
		synchronized (streams) {
			stream = streams.remove(handle);
		}
		if (stream != null) {
			synchronized (stream) {
				stream.close();
			}
		}
	}

	/**
	 * Copies up to len samples of the decoded PCM into buffer, decoding the next frame when the
	 * last one is used up. Returns the bytes written (two per sample), 0 at the end.
	 */
	public static int decode(int handle, short[] buffer, int len) {
		Stream stream = get(handle);
		if (stream == null) {
			return 0;
		}
		synchronized (stream) {
			// A frame can decode to no samples (the first one after a seek lacks its reservoir).
			while (stream.pcmOffset >= stream.pcmLength) {
				if (stream.ended || !stream.nextFrame()) {
					return 0;
				}
			}
			int count = Math.min(len, stream.pcmLength - stream.pcmOffset);
			System.arraycopy(stream.pcm, stream.pcmOffset, buffer, 0, count);
			stream.pcmOffset += count;
			return count * 2;
		}
	}

	/** 1 once the stream has no more frames, else 0. */
	public static int end(int handle) {
		Stream stream = get(handle);
		if (stream == null) {
			return 1;
		}
		synchronized (stream) {
			return stream.ended && stream.pcmOffset >= stream.pcmLength ? 1 : 0;
		}
	}

	public static int nchannel(int handle) {
		Stream stream = get(handle);
		return stream != null ? stream.channels : 0;
	}

	public static int samplerate(int handle) {
		Stream stream = get(handle);
		return stream != null ? stream.sampleRate : 0;
	}

	/** Bitrate in kbit/s of the first frame. */
	public static int bitrate(int handle) {
		Stream stream = get(handle);
		return stream != null ? stream.bitrate : 0;
	}

	/** Length in ms, estimated from the source's byte length; 0 when that is unknown. */
	public static int duration(int handle) {
		Stream stream = get(handle);
		return stream != null ? stream.duration : 0;
	}

	/** Time in ms of the frames decoded so far. */
	public static int position(int handle) {
		Stream stream = get(handle);
		if (stream == null) {
			return 0;
		}
		synchronized (stream) {
			return (int) (stream.frames * stream.msPerFrame);
		}
	}

	/**
	 * Reopens the source and skips whole frames up to ms. Returns the position reached, or -1
	 * when the source can't be reopened.
	 */
	public static int seek(int handle, int ms) {
		Stream stream = get(handle);
		if (stream == null) {
			return -1;
		}
		synchronized (stream) {
			stream.close();
			try {
				stream.open();
				while (stream.frames * stream.msPerFrame < ms) {
					Header header = stream.bitstream.readFrame();
					if (header == null) {
						stream.ended = true;
						break;
					}
					stream.bitstream.closeFrame();
					stream.frames++;
					stream.pcmOffset = stream.pcmLength;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return -1;
			}
			return (int) (stream.frames * stream.msPerFrame);
		}
	}
}
