/*
 * Parses a GIF byte array in one pass inside the constructor, filling frames and delays in step.
 * pos is the shared read cursor for all helpers. A graphic control extension sets the delay,
 * transparency and disposal for the next image only. Each image descriptor draws onto one
 * persistent canvas, which is then snapshot as a frame, so frames stack like GIF compositing.
 * Reads past the end return 0 rather than throwing, so truncated data ends the loops early.
 */
package com.ellenex.budlightliving.custom;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Decodes every frame of a GIF into full-size bitmaps, with each frame's delay in milliseconds.
 * Handles global and local colour tables, transparency, interlacing and disposal methods 0-2.
 */
class GifDecoder {

	final List<Bitmap> frames = new ArrayList<Bitmap>();
	final List<Integer> delays = new ArrayList<Integer>();

	private final byte[] data;
	/**
	 * The cursor starts after the 6-byte "GIFxxx" signature and version.
	 */
	private int pos = 6;

	GifDecoder(byte[] data) {
		this.data = data;
		int width = u16(), height = u16();
		int flags = u8();
		// Skips the background colour index and pixel aspect ratio bytes.
		pos += 2;
		// The low 3 bits give the table size as 2^(n+1); for example, n=7 gives 2 << 7 = 256
		// entries.
		int[] globalTable = (flags & 0x80) != 0 ? colourTable(2 << (flags & 7)) : null;
		// The canvas outlives each frame, so a frame covering part of the screen keeps earlier
		// pixels elsewhere.
		int[] canvas = new int[width * height];
		// These defaults apply when an image has no graphic control extension.
		int delay = 100, transparent = -1, dispose = 0;
		while (pos < data.length) {
			int block = u8();
			if (block == 0x21) {
				if (u8() == 0xF9) {
					// Skips the extension's block-size byte.
					pos++;
					int packed = u8();
					// GIF delays are in hundredths of a second; 5 becomes 50 ms.
					delay = u16() * 10;
					int index = u8();
					transparent = (packed & 1) != 0 ? index : -1;
					dispose = (packed >> 2) & 7;
				}
				// Skips what remains of any extension, up to its zero terminator.
				skipBlocks();
			} else if (block == 0x2C) {
				int fx = u16(), fy = u16(), fw = u16(), fh = u16(), f = u8();
				int[] table = (f & 0x80) != 0 ? colourTable(2 << (f & 7)) : globalTable;
				byte[] pixels = lzw(fw * fh);
				// Interlaced rows come in four passes. For fh=10 the rows go 0,8, then 4, then
				// 2,6, then 1,3,5,7,9.
				int[] starts = {0, 4, 2, 1}, steps = {8, 8, 4, 2};
				int pass = 0, line = 0;
				for (int i = 0; i < fh; i++) {
					int row = i;
					if ((f & 0x40) != 0) {
						// A pass is skipped while its start row lies beyond the image, as for
						// small heights.
						while (line >= fh) {
							line = starts[++pass];
						}
						row = line;
						line += steps[pass];
					}
					int y = fy + row;
					// Pixels beyond the logical screen are dropped, so an oversized frame cannot
					// overrun the canvas.
					for (int x = 0; x < fw && y < height && fx + x < width; x++) {
						int index = pixels[i * fw + x] & 0xFF;
						// A transparent index leaves the pixel from the previous frame visible.
						if (index != transparent) {
							canvas[y * width + fx + x] = table[index];
						}
					}
				}
				// createBitmap copies the colour array, so later changes to canvas do not alter
				// earlier frames.
				frames.add(Bitmap.createBitmap(canvas, width, height, Bitmap.Config.ARGB_8888));
				// A zero delay becomes 100 ms so the frame still shows.
				delays.add(delay > 0 ? delay : 100);
				// Disposal 2 clears the frame's area to transparent after the snapshot, so only
				// the next frame sees it.
				if (dispose == 2) {
					for (int y = fy; y < fy + fh && y < height; y++) {
						for (int x = fx; x < fx + fw && x < width; x++) {
							canvas[y * width + x] = 0;
						}
					}
				}
				// Control values are reset so one extension affects only the image that follows
				// it.
				delay = 100;
				transparent = -1;
				dispose = 0;
			} else {
				// The trailer byte 0x3B, or any unknown block, ends parsing.
				break;
			}
		}
	}

	private int u8() {
		// Returns 0 past the end. A zero acts as the block terminator, so truncated input stops
		// the sub-block loops.
		return pos < data.length ? data[pos++] & 0xFF : 0;
	}

	private int u16() {
		// GIF stores 16-bit values little-endian.
		return u8() | (u8() << 8);
	}

	private int[] colourTable(int size) {
		// Always 256 entries, so any byte index is in range. Unfilled entries are 0, which is
		// fully transparent.
		int[] table = new int[256];
		for (int i = 0; i < size; i++) {
			// Entries are opaque ARGB built from the stored red, green and blue bytes.
			table[i] = 0xFF000000 | (u8() << 16) | (u8() << 8) | u8();
		}
		return table;
	}

	private void skipBlocks() {
		int n;
		while ((n = u8()) > 0) {
			pos += n;
		}
	}

	/** Reads the image's data sub-blocks and expands their LZW codes into colour indices. */
	private byte[] lzw(int count) {
		int minSize = u8();
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		int n;
		while ((n = u8()) > 0) {
			// Clamped so a truncated last sub-block copies only the bytes that exist.
			n = Math.min(n, data.length - pos);
			buffer.write(data, pos, n);
			pos += n;
		}
		byte[] in = buffer.toByteArray();
		byte[] out = new byte[count];
		short[] prefix = new short[4096];
		byte[] suffix = new byte[4096];
		byte[] stack = new byte[4097];
		// For minSize 8: clear is 256, end is 257, the first free code is 258 and codes start 9
		// bits wide.
		int clear = 1 << minSize;
		for (int c = 0; c < clear; c++) {
			suffix[c] = (byte) c;
		}
		int codeSize = minSize + 1, next = clear + 2, old = -1, first = 0;
		int bits = 0, datum = 0, inPos = 0, op = 0;
		while (op < count) {
			while (bits < codeSize) {
				if (inPos >= in.length) {
					// Running out of input returns the indices decoded so far. The rest stay 0,
					// which is colour index 0.
					return out;
				}
				// Codes are packed least-significant bit first, so new bytes are added above the
				// bits already held.
				datum |= (in[inPos++] & 0xFF) << bits;
				bits += 8;
			}
			int code = datum & ((1 << codeSize) - 1);
			datum >>= codeSize;
			bits -= codeSize;
			if (code == clear) {
				codeSize = minSize + 1;
				next = clear + 2;
				old = -1;
				continue;
			}
			if (code == clear + 1) {
				break;
			}
			// The first code after a clear is a root code and is output directly.
			if (old == -1) {
				out[op++] = suffix[code];
				old = first = code;
				continue;
			}
			int current = code, top = 0;
			// A code not yet in the table stands for the previous string plus that string's first
			// index, so first is pushed and decoding continues from old.
			if (code >= next) {
				stack[top++] = (byte) first;
				code = old;
			}
			// Walks the prefix chain, pushing suffixes in reverse until a root code is reached.
			while (code >= clear) {
				stack[top++] = suffix[code];
				code = prefix[code];
			}
			first = suffix[code] & 0xFF;
			stack[top++] = (byte) first;
			// The table stops growing at 4096 entries. Codes then stay 12 bits until a clear code
			// arrives.
			if (next < 4096) {
				prefix[next] = (short) old;
				suffix[next] = (byte) first;
				next++;
				// The code width grows once next reaches 2^codeSize. For example, at 512 it goes
				// from 9 to 10 bits.
				if (next == (1 << codeSize) && codeSize < 12) {
					codeSize++;
				}
			}
			old = current;
			// Popping the stack restores the string's order. Output past count is dropped.
			while (top > 0 && op < count) {
				out[op++] = stack[--top];
			}
		}
		return out;
	}
}
