// MakePack: writes the game's resource pack (every file the game loads) into <outDir>, under the
// classpath names "/" + hex id, from strings.txt in <inputDir> and the tables held below.
// Run: java MakePack.java <inputDir> <outDir>   (JDK only; the Maven build runs it in generate-resources)

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.Deflater;
import javax.imageio.ImageIO;

public class MakePack
{
	interface Body
	{
		void write(DataOutputStream d) throws IOException;
	}

	// Files stored as 8 zero bytes + zlib (ResourceLoader.isCompressed), besides 2a2-2bc
	static final List<String> ZIPPED = Arrays.asList(("16c 153 22e 1d1 185 156 133 24b 223 1f4 27b 1ac 1be 144 1b9 26a 14c"
		+ " 1a2 1d9 29b 100 101 102 103 104 1 2 3 4 6 7 8 b d f 10 11 12 13 14").split(" "));

	// Font glyphs: 9 rows of 5 pixels per char (rows 7-8 descenders), one base-32 digit per row
	static final String CHARS = "!\"#$%&'()*+,-./0123456789:;<=>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ[\\]^_`abcdefghijklmnopqrstuvwxyz{|}~\u2020\u2021\u2022";
	/**
	 * Glyph g is characters 9*g to 9*g+8 in CHARS order; bit 4 of a row digit is the leftmost
	 * column.
	 */
	static final String GLYPHS = "444440400aaa000000aavavaa004fke5u400op248j300cik8lid0044800000024888420084222480004lel4000044v4400000000c480"
		+ "000v0000000000cc0001248g000ehjlphe004c4444e00eh1248v00v2421he0026aiv2200vgu11he0068guhhe00v12488800ehhehhe00"
		+ "ehhf12c000cc0cc0000cc0c4800248g8420000v0v0000842124800eh1240400eh1dlle00ehhvhhh00uhhuhhu00ehggghe00uhhhhhu00"
		+ "vgguggv00vgguggg00ehgnhhf00hhhvhhh00e44444e0072222ic00hikokih00ggggggv00hrllhhh00hhpljhh00ehhhhhe00uhhuggg00"
		+ "ehhhlid00uhhukih00fgge11u00v44444400hhhhhhe00hhhhha400hhhllla00hha4ahh00hha444400v1248gv00e88888e000g8421000"
		+ "e22222e004ah000000000000v0084200000000e1fhf00ggmphhu0000egghe0011djhhf0000ehvge00698s8880000fhhhf1eggmphhh00"
		+ "40c444e002062222icggikoki00c44444e0000qllll0000mphhh0000ehhhe0000uhhhugg00fhhhf1100mpggg0000ege1u0088s889600"
		+ "00hhhjd0000hhha40000hhlla0000ha4ah0000hhhhf1e00v248v00244844200444444400844244800008l200004e44440004e44e4000"
		+ "00eee0000";

	// PNG images: hex id, width, height, colour, optional label
	static final String IMAGES = "284 16 16 2b3a4a;14a 8 8 3d6fb6;167 10 10 8fa3b8;133 4 10 8fa3b8;1fb 8 20 4a5f78;223 10 10 8fa3b8;"
		+ "24b 8 28 34465a;1f4 6 28 5c738c;27b 8 28 34465a;198 6 10 6e8296;193 6 4 b8c8d8;1bb 8 37 5e7048;170 8 37 4a5a38;"
		+ "292 8 37 5e7048;203 6 20 6b5a45;1ed 8 20 594a38;147 6 20 6b5a45;19d 8 2 a8b8c8;214 24 8 a07a40;229 24 8 a07a40;"
		+ "13d 8 4 a8b8c8;1e8 12 12 e0b040;239 8 8 e0b040;281 8 8 808080;1a7 8 8 808080;221 8 8 f0f0f0;1ac 240 24 2e4a2a HUNTING;"
		+ "150 16 16 1f2e1f;244 160 40 7a5230 HUNTING;166 6 6 ffc107;217 8 8 ff4040;28d 96 40 607d8b W0;28a 96 40 795548 W1;"
		+ "1af 96 40 8d6e63 W2;134 96 40 546e7a W3;1c5 96 40 6d4c41 W4;136 96 40 455a64 W5;208 48 48 00897b G0;257 48 48 5e35b1 G1;"
		+ "159 48 48 c62828 G2;1cc 48 48 ef6c00 G3;19b 48 48 558b2f G4;13e 48 48 1565c0 GPS;188 48 48 6d4c41 G7;252 16 16 6b4226;"
		+ "1fe 16 16 9e9e9e;182 16 16 c8a165;1dc 16 16 37474f;28b 16 16 3a3a3a";

	// Background colours per stage: far, middle, ground (tiles B are 3/4 as bright)
	static final int[] STAGES = { 0x5b7f5b, 0x3f7a3a, 0x6b8e23, 0x7e9c8a, 0x4e8a6a, 0x8da05a, 0x5e6e7e, 0x2f5d3a, 0x6a7f4a,
		0x9aae7a, 0x8db255, 0xb5c96a, 0x8e9aaf, 0x6e7f8f, 0xa0a0a0 };

	// Rect sprites 881-896: colour (-1 blank), width, height, zone flags
	static final int[] RECTS = { -1, 14, 12, 0, -1, 16, 14, 3, -1, 10, 10, 1, -1, 1, 1, 2, 0x6b4226, 80, 40, 4, 0x9e9e9e, 76, 38, 4,
		0xc8a165, 70, 34, 4, 0x37474f, 84, 42, 4, 0x3e2723, 8, 16, 4, 0, 48, 2, 4, 0, 2, 48, 4, 0x2e7d32, 24, 24, 4, 0x757575, 16, 8, 4,
		0xffb300, 40, 28, 4, 0xffffff, 4, 4, 4, 0xe53935, 6, 10, 4 };
	/**
	 * Rect ids are 881 plus the row in RECTS; 885-888 are the animal bodies, passed by number.
	 */
	static final int HEAD = 881, CHEST = 882, VITAL = 883, DOT = 884, LEG = 889, HBAR = 890, VBAR = 891, LEAF = 892, ROCK = 893,
		BUTTON = 894, LIGHT = 895, RED = 896;

	static File out;

	public static void main(String[] args) throws IOException
	{
		// Headless so BufferedImage and ImageIO work on a build machine with no display.
		System.setProperty("java.awt.headless", "true");
		out = new File(args[1]);
		out.mkdirs();
		// Strings go first, so a character with no glyph aborts the run before any other file is
		// written.
		strings(new File(args[0], "strings.txt"));
		// /14: splash PNGs, two empty preload lists, loading tips, INIT with the one locale (strings in /9)
		put(20, aggregate(0x12D, ints(0x02000244), ints(), ints(), new byte[0], ints(0x21FF0200, 0x21FF020A, 0x21FF0179), bin(d -> {
			d.writeInt(0);
			d.writeByte(1);
			d.writeUTF("en");
			d.writeUTF("English");
			d.writeInt(9);
		})));
		fonts();
		images();
		sprites();
		scenery();
		put(0x1BE, midi(56, 24, 60, 64, 67, 72));
		put(0x1B9, midi(60, 48, 55, 60, 64, 62, 60, 57, 59, 60));
		put(0x177, midi(127, 30, 40));
		put(0x144, midi(127, 30, 33));
	}

	static byte[] bin(Body body) throws IOException
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		body.write(new DataOutputStream(bos));
		return bos.toByteArray();
	}

	static void put(int id, byte[] data) throws IOException
	{
		String name = Integer.toHexString(id);
		// The whole range 0x2A2-0x2BC is compressed, whether listed or not.
		if (ZIPPED.contains(name) || id >= 0x2A2 && id <= 0x2BC)
		{
			Deflater z = new Deflater(Deflater.BEST_COMPRESSION);
			z.setInput(data);
			z.finish();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// The 8 zero bytes precede the zlib stream.
			bos.write(new byte[8]);
			byte[] buf = new byte[8192];
			// Deflate drains in 8 KB chunks until the stream is finished.
			while (!z.finished())
				bos.write(buf, 0, z.deflate(buf));
			data = bos.toByteArray();
		}
		Files.write(new File(out, name).toPath(), data);
	}

	// Aggregate: consecutive ids from base, s32 offsets
	static byte[] aggregate(int base, byte[]... entries) throws IOException
	{
		return bin(d -> {
			// Header is 6 bytes (marker, count, base) plus count + 1 offsets of 4 bytes, hence 10
			// + 4n.
			d.writeShort(0xC000);
			d.writeShort(entries.length);
			d.writeShort(base);
			// Offsets count from the file start: entries of 3 and 5 bytes give 18, 21, 26.
			int offset = 10 + 4 * entries.length;
			for (byte[] e : entries)
			{
				d.writeInt(offset);
				offset += e.length;
			}
			// The closing offset marks the end, so entry i spans offset i to offset i + 1.
			d.writeInt(offset);
			for (byte[] e : entries)
				d.write(e);
		});
	}

	static byte[] ints(int... values) throws IOException
	{
		return bin(d -> {
			// Count first, then the values, the layout StreamUtil.readInts reads.
			d.writeInt(values.length);
			for (int v : values)
				d.writeInt(v);
		});
	}

	static int[] cat(int[]... parts)
	{
		return Arrays.stream(parts).flatMapToInt(Arrays::stream).toArray();
	}

	// strings.txt: "hexid<TAB>text" per line, "\n" = line break; ids 0x135-0x2A0 not listed stay empty
	static void strings(File file) throws IOException
	{
		// One empty entry per id 0x135-0x2A0 (364 in all); an id outside that throws, a repeated
		// id keeps its last text.
		byte[][] entries = new byte[0x2A1 - 0x135][0];
		for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8))
		{
			int tab = line.indexOf('\t');
			if (tab < 0)
				continue;
			// The file holds a backslash followed by n; it becomes a real line break.
			String text = line.substring(tab + 1).replace("\\n", "\n");
			for (char c : text.toCharArray())
				if (c != '\n' && c != ' ' && CHARS.indexOf(c) < 0)
					throw new IOException("No glyph for '" + c + "' in: " + line);
			entries[Integer.parseInt(line.substring(0, tab), 16) - 0x135] = text.getBytes(StandardCharsets.UTF_8);
		}
		put(9, aggregate(0x135, entries));
	}

	static int columns(int g)
	{
		int mask = 0;
		for (int y = 0; y < 9; y++)
			mask |= Character.digit(GLYPHS.charAt(9 * g + y), 32);
		return mask;
	}

	static int left(int g)
	{
		// A 5-bit mask in an int has 27 leading zeros spare: mask 01110 has 28, so 1 blank column
		// on the left.
		return Integer.numberOfLeadingZeros(columns(g)) - 27;
	}

	static int width(int g)
	{
		// Columns minus blank ones each side: mask 01110 gives 5 - 1 - 1 = 3.
		return 5 - left(g) - Integer.numberOfTrailingZeros(columns(g));
	}

	static void fill(BufferedImage im, int x, int y, int w, int h, int rgb)
	{
		// Clipped to the image, so the shadow past an edge is dropped.
		for (int i = Math.max(x, 0); i < Math.min(x + w, im.getWidth()); i++)
			for (int j = Math.max(y, 0); j < Math.min(y + h, im.getHeight()); j++)
				im.setRGB(i, j, 0xFF000000 | rgb);
	}

	// Glyph g with its cell at (x, y), pixels s x s, over a dark shadow 1 px down-right
	static void glyph(BufferedImage im, int g, int x, int y, int s, int rgb)
	{
		// Pass 0 draws the shadow shifted by (1, 1), pass 1 the colour over it.
		for (int pass = 0; pass < 2; pass++)
			for (int r = 0; r < 9; r++)
				for (int c = 0; c < 5; c++)
					if ((Character.digit(GLYPHS.charAt(9 * g + r), 32) >> (4 - c) & 1) != 0)
						fill(im, x + c * s + 1 - pass, y + r * s + 1 - pass, s, s, pass == 0 ? 0x202020 : rgb);
	}

	// Draws a label (im null: only measures); returns the end x
	static int text(BufferedImage im, String s, int x, int y, int scale)
	{
		for (char ch : s.toCharArray())
		{
			int g = CHARS.indexOf(ch);
			if (g < 0)
			{
				// Unknown characters advance 4 px per scale step, as space does in the font
				// metrics.
				x += 4 * scale;
				continue;
			}
			if (im != null)
				glyph(im, g, x - left(g) * scale, y, scale, 0xFFFFFF);
			// Ink width plus a 1 px gap.
			x += (width(g) + 1) * scale;
		}
		return x;
	}

	static byte[] png(BufferedImage im) throws IOException
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ImageIO.write(im, "png", bos);
		return bos.toByteArray();
	}

	static byte[] rect(int w, int h, int rgb, String label) throws IOException
	{
		BufferedImage im = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		fill(im, 0, 0, w, h, rgb);
		if (label != null)
		{
			// Scale 2 only from 24 px high; centring uses the 7 rows above the descenders.
			int s = h >= 24 ? 2 : 1;
			text(im, label, (w - text(null, label, 0, 0, s)) / 2, (h - 7 * s) / 2, s);
		}
		return png(im);
	}

	// Six fonts, one row of glyphs each, differing only in colour: line height 11, baseline 8, spacing 1, space 4
	static void fonts() throws IOException
	{
		// sheet, metrics, colour: menu, title, hud, body, label, caption
		int[] fonts = { 0x20E, 0x16C, 0xFFFFFF, 0x23C, 0x153, 0xFFD54F, 0x23F, 0x22E, 0xE1F5FE, 0x1CB, 0x1D1, 0xD7CCC8,
			0x215, 0x185, 0xDCEDC8, 0x19E, 0x156, 0xB3E5FC };
		int n = CHARS.length();
		for (int i = 0; i < fonts.length; i += 3)
		{
			// Cells are 6 x 10: 5 x 9 glyph pixels plus the shadow's extra column and row.
			BufferedImage sheet = new BufferedImage(6 * n, 10, BufferedImage.TYPE_INT_ARGB);
			for (int g = 0; g < n; g++)
				glyph(sheet, g, 6 * g, 0, 1, fonts[i + 2]);
			put(fonts[i], png(sheet));
			put(fonts[i + 1], bin(d -> {
				d.writeInt(0);
				// Baseline 8, line height 11, spacing 1, as in the header comment.
				d.write(new byte[] { 8, 11, 1, 0 });
				d.writeShort(n);
				d.writeShort(1);
				d.writeUTF(CHARS);
				for (int g = 0; g < n; g++)
				{
					// Sheet x of the glyph's first ink column.
					d.writeShort(6 * g + left(g));
					d.writeShort(0);
					// Advance is ink width + 1; cell height 10.
					d.write(new byte[] { (byte) (width(g) + 1), 10, 0, 1, (byte) width(g), 0 });
				}
				d.writeUTF(" ");
				// Space advance of 4.
				d.write(new byte[] { 0, 4 });
			}));
		}
	}

	static void images() throws IOException
	{
		for (String spec : IMAGES.split(";"))
		{
			String[] p = spec.split(" ");
			put(Integer.parseInt(p[0], 16), rect(Integer.parseInt(p[1]), Integer.parseInt(p[2]), Integer.parseInt(p[3], 16), p.length > 4 ? p[4] : null));
		}
		// /5 background tiles, six per stage: sky, far, middle A/B, ground A/B
		byte[][] tiles = new byte[30][];
		for (int i = 0; i < 30; i++)
		{
			// i / 6 is the stage, k the tile; k / 2 picks far, middle or ground. i = 9: STAGES[4],
			// darkened.
			int k = i % 6, rgb = k == 0 ? 0x9FD3F0 : STAGES[i / 6 * 3 + k / 2];
			if (k == 3 || k == 5)
				rgb = (rgb >> 1 & 0x7F7F7F) + (rgb >> 2 & 0x3F3F3F);
			// Sky 80 x 60, far and middle 80 x 80, ground 80 x 120.
			tiles[i] = rect(80, k == 0 ? 60 : k < 4 ? 80 : 120, rgb, null);
		}
		// Base 1, so the 30 tiles are ids 1-30.
		put(5, aggregate(1, tiles));
	}

	static class Arch
	{
		final List<int[]> frames = new ArrayList<>(), anims = new ArrayList<>();

		void frame(int... spriteXY)
		{
			frames.add(spriteXY);
		}

		void anim(int... frameDuration)
		{
			anims.add(frameDuration);
		}

		// Archetype /2a3+a with one rect-only character
		void write(int a) throws IOException
		{
			put(0x2A3 + a, bin(d -> {
				d.writeShort(frames.size());
				for (int[] f : frames)
				{
					// Parts are sprite, x, y triples.
					d.writeByte(f.length / 3);
					for (int v : f)
						d.writeShort(v);
				}
				d.writeShort(anims.size());
				for (int[] s : anims)
				{
					// Steps are frame, duration pairs.
					d.writeByte(s.length / 2);
					for (int v : s)
						d.writeShort(v);
				}
				d.writeByte(1);
				d.writeShort(881);
				d.writeShort(0);
				d.write(new byte[111]);
			}));
		}
	}

	// Archetype whose sequence i is frame i, one step
	static void still(int a, int[]... frames) throws IOException
	{
		Arch arch = new Arch();
		for (int i = 0; i < frames.length; i++)
		{
			arch.frame(frames[i]);
			// Sequence i shows frame i for 100.
			arch.anim(i, 100);
		}
		arch.write(a);
	}

	static int[] box(int x, int y)
	{
		// Corner dots span 2x by 2y: box(80, 80) bounds a 160 x 160 area.
		return new int[] { DOT, -x, -y, DOT, x - 1, y - 1 };
	}

	// Animal seen from the side, facing right, feet centre at (0, oy); dy lowers the head, p moves the legs
	static int[] side(int body, int w, int h, boolean antlers, int p, int dy, int oy)
	{
		// Legs take the bottom 16 px; t is the body top, the head sits 12 above it.
		int t = oy - 16 - h, hx = w / 2 - 4, hy = t - 12 + dy;
		return cat(new int[] { HEAD, hx - 3, hy, CHEST, w / 2 - 20, t + h / 2 - 4, VITAL, -5, t + h / 2 - 5, LEG, hx, hy },
			antlers ? new int[] { ROCK, hx - 4, hy - 8 } : new int[0],
			new int[] { body, -w / 2, t, LEG, 8 + p - w / 2, oy - 16, LEG, w / 2 - 16 - p, oy - 16 });
	}

	// Animal seen from the front (toward) or the back (head behind the body, tail light)
	static int[] front(int body, int w, int h, boolean antlers, int p, int dy, boolean toward)
	{
		int t = -16 - h, hy = t - 10 + dy;
		int[] zones = { HEAD, -7, hy, CHEST, -8, t + 4, VITAL, -5, t + h / 2 };
		int[] head = cat(new int[] { LEG, -4, hy }, antlers ? new int[] { ROCK, -8, hy - 8 } : new int[0]);
		int[] rest = { body, -w / 2, t, LEG, 8 + p - w / 2, -16, LEG, w / 2 - 16 - p, -16 };
		// Part order is draw order: seen from behind, the head is drawn after the body.
		return toward ? cat(zones, head, rest) : cat(zones, new int[] { LIGHT, -2, t + 6 }, rest, head);
	}

	// 24 sequences (Target.frameMap): 0 walk, 1 away, 2 toward, 3 run away, 4 run, 5 graze, 6 graze facing, 7 charge,
	// 8 alert, 14-17 and 19 turns, 21-23 deaths; unused ones repeat the walk
	static void animal(int a, int body, int w, int h, boolean antlers) throws IOException
	{
		Arch arch = new Arch();
		arch.frame(side(body, w, h, antlers, 0, 0, 0));
		arch.frame(side(body, w, h, antlers, 4, 0, 0));
		arch.frame(side(body, w, h, antlers, 0, h + 10, 0));
		arch.frame(side(body, w, h, antlers, 0, -6, 0));
		arch.frame(front(body, w, h, antlers, 0, 0, false));
		arch.frame(front(body, w, h, antlers, 4, 0, false));
		arch.frame(front(body, w, h, antlers, 0, 0, true));
		arch.frame(front(body, w, h, antlers, 4, 0, true));
		arch.frame(front(body, w, h, antlers, 0, 20, true));
		// Frame 9, body and antler rect only, ends the death sequences.
		arch.frame(body, -w / 2, -h, ROCK, w / 2 - 4, -8);
		int[] walk = { 0, 20, 1, 20 };
		int[][] sequences = { walk, { 4, 20, 5, 20 }, { 6, 20, 7, 20 }, { 4, 10, 5, 10 }, { 0, 10, 1, 10 }, { 0, 20, 2, 80 },
			{ 6, 20, 8, 80 }, { 6, 25, 7, 25, 6, 25, 7, 25 }, { 0, 10, 3, 50 }, walk, walk, walk, walk, walk, { 0, 15, 6, 15 },
			{ 6, 15, 4, 15 }, { 0, 15, 4, 15 }, { 4, 15, 6, 15 }, walk, { 6, 15, 0, 15 }, walk, { 0, 10, 9, 100 },
			{ 0, 10, 9, 100 }, { 6, 10, 9, 100 } };
		for (int[] s : sequences)
			arch.anim(s);
		arch.write(a);
	}

	// Sprite DB /2a2 (rect only) and the archetypes
	static void sprites() throws IOException
	{
		put(0x2A2, bin(d -> {
			// RECTS records follow, 9 bytes each: int colour, two shorts, one flag byte.
			d.write(new byte[20 + 881 * 4]);
			for (int i = 0; i < RECTS.length; i += 4)
			{
				d.writeInt(RECTS[i]);
				d.writeShort(RECTS[i + 1]);
				d.writeShort(RECTS[i + 2]);
				d.writeByte(RECTS[i + 3]);
			}
		}));
		// trophy portraits: species 1, 2, 0, 3, doe
		still(0, side(886, 76, 38, false, 0, 0, 36), side(887, 70, 34, true, 0, 0, 34), side(885, 80, 40, true, 0, 12, 38),
			side(888, 84, 42, false, 0, 0, 38), side(887, 70, 34, false, 0, 0, 34));
		// map animals 0-3 and the wounded one: blinking blip, last frame the track mark
		for (int a = 1; a <= 5; a++)
		{
			Arch arch = new Arch();
			arch.frame(a == 5 ? new int[] { LIGHT, -2, -2, RED, -3, -5 } : new int[] { RED, -3, -5 });
			arch.frame(DOT, 0, 0);
			arch.frame(LIGHT, -2, -2);
			// Three 60/20 blinks, a 100 hold, then frame 2 for 1.
			arch.anim(0, 60, 1, 20, 0, 60, 1, 20, 0, 60, 1, 20, 0, 100, 2, 1);
			arch.write(a);
		}
		// scenery props standing on y 0: bush, tree, rock, two bushes, rocks
		int[][] props = { { LEAF, -12, -24 }, { LEAF, -12, -52, LEAF, -12, -34, LEG, -4, -16 }, { ROCK, -8, -8 },
			{ LEAF, -24, -24, LEAF, 0, -24 }, { ROCK, -16, -8, ROCK, 0, -8, ROCK, -8, -16 } };
		int[][] scenery = new int[13][];
		for (int i = 0; i < 13; i++)
			scenery[i] = props[i % props.length];
		still(6, scenery);
		// aim view: scopes (hole = bounds), open sights, the window of seq 6
		int[] cross = { HBAR, -24, -1, VBAR, -1, -24 }, post = { RED, -3, -5, VBAR, -1, 0 };
		still(7, cat(cross, box(80, 80)), cat(cross, box(90, 90)), cat(cross, box(70, 70)), cat(post, box(110, 140)),
			cat(cross, box(100, 100)), cat(post, box(110, 140)), box(100, 120));
		// weapon held: offsets from y 0 down, placed flush on the screen bottom (BonusWheel.setupSideBar); scoped ones carry a red lens
		int[] gun = { LEG, -4, 8, ROCK, -8, 24, LEG, -4, 32 }, lens = { RED, -3, 0 };
		still(8, cat(lens, gun), cat(lens, gun), cat(lens, gun), gun, gun, cat(lens, gun));
		// wind arrow: red mark toward 270, 315, 0, 45 ... degrees (0 = up) in a 24 x 24 box
		int[][] wind = new int[8][];
		for (int k = 0; k < 8; k++)
		{
			double r = Math.toRadians(k * 45 + 270);
			// Radius 7 round (9, 7): k = 0 is 270 degrees, sin -1, cos 0, mark at (2, 7). The
			// corner dots span 24 x 24.
			wind[k] = new int[] { RED, 9 + (int) Math.round(7 * Math.sin(r)), 7 - (int) Math.round(7 * Math.cos(r)), LIGHT, 10, 10, DOT, 0, 0, DOT, 23, 23 };
		}
		still(9, wind);
		still(10, new int[] { LIGHT, -2, -2, DOT, -6, -6, DOT, 5, 5 });
		// softkey (seq 1) and 12 x 12 pips: off, skill level, owned
		int[] pip = { DOT, 0, 0, DOT, 11, 11 };
		still(12, new int[] { DOT, 0, 0 }, new int[] { BUTTON, 0, 0 }, new int[] { DOT, 0, 0 }, cat(new int[] { LIGHT, 4, 4 }, pip),
			cat(new int[] { RED, 3, 1 }, pip), cat(new int[] { RED, 0, 1, RED, 6, 1 }, pip));
		// rounds left, seq n = n rounds (magazines up to 6)
		int[][] rounds = new int[7][];
		for (int n = 0; n < 7; n++)
		{
			rounds[n] = new int[] { DOT, 0, 0 };
			for (int i = 0; i < n; i++)
				rounds[n] = cat(new int[] { RED, 4 + 8 * i, 4 }, rounds[n]);
		}
		for (int a : new int[] { 13, 14, 15, 17, 18, 19 })
			still(a, rounds);
		// softkey (seq 0) and touch buttons, each with its own light mark
		int[][] buttons = new int[9][];
		for (int k = 0; k < 9; k++)
			buttons[k] = new int[] { LIGHT, 2 + 4 * k, 2, BUTTON, 0, 0 };
		still(20, buttons);
		animal(21, 885, 80, 40, true);
		animal(22, 886, 76, 38, false);
		animal(23, 887, 70, 34, true);
		animal(24, 887, 70, 34, false);
		animal(25, 888, 84, 42, false);
	}

	// TileLayer record: origin (0, y), size w x h, tiles tw x th cycling through the given /5 indices
	static byte[] layer(int y, int w, int h, int tw, int th, int... tiles) throws IOException
	{
		return bin(d -> {
			// Tiles across times down: 720 x 80 with 80 x 80 tiles gives 9.
			int n = w / tw * (h / th);
			for (int v : new int[] { 0, y, w, h, tw, th, n })
				d.writeShort(v);
			for (int i = 0; i < n; i++)
				d.writeShort(tiles[i % tiles.length]);
		});
	}

	// Backgrounds /100-/104 and level area files (left of x 120 variant 0, right variant 1)
	static void scenery() throws IOException
	{
		int[] levels = { 0x26A, 0x14C, 0x1A2, 0x1D9, 0x29B };
		for (int s = 0; s < 5; s++)
		{
			int b = 6 * s;
			byte[][] records = { layer(0, 240, 60, 80, 60, b), layer(60, 480, 80, 80, 80, b + 1), layer(140, 720, 80, 80, 80, b + 2, b + 3),
				layer(140, 720, 80, 80, 80, b + 2, b + 2, b + 3), layer(200, 720, 120, 80, 120, b + 4, b + 5),
				layer(200, 720, 120, 80, 120, b + 4, b + 4, b + 5) };
			// layer id, variant, record: variants 0 and 3 (gallery) share the first pattern
			int[] toc = { 0, 0, 0, 1, 0, 1, 1, 1, 1, 1, 3, 1, 2, 0, 2, 2, 1, 3, 2, 3, 2, 3, 0, 4, 3, 1, 5, 3, 3, 4 };
			put(0x100 + s, bin(d -> {
				d.writeByte(0);
				d.writeByte(toc.length / 3);
				int[] at = new int[records.length];
				// 2 header bytes, 4 per entry and the 0xFF end byte: 3 + 10 * 4 = 43 for the first
				// record.
				at[0] = 3 + toc.length / 3 * 4;
				for (int i = 1; i < at.length; i++)
					at[i] = at[i - 1] + records[i - 1].length;
				for (int i = 0; i < toc.length; i += 3)
				{
					d.writeByte(toc[i]);
					d.writeByte(toc[i + 1]);
					// Offsets are written as shorts, so a file must stay under 65536 bytes.
					d.writeShort(at[toc[i + 2]]);
				}
				d.writeByte(0xFF);
				for (byte[] r : records)
					d.write(r);
			}));
			put(levels[s], bin(d -> {
				// writeShort keeps the low 16 bits, so 0xFFFF lands as all ones.
				for (int v : new int[] { 0, 0, 0xFFFF, 0xFFFF, 0, 120, 0, 0xFFFF, 0xFFFF, 0x100 })
					d.writeShort(v);
			}));
		}
	}

	// Type-0 MIDI file: one program, the notes in turn, each dur ticks (< 128)
	static byte[] midi(int program, int dur, int... notes) throws IOException
	{
		byte[] track = bin(d -> {
			// Delta 0, program change on channel 0.
			d.write(new byte[] { 0, (byte) 0xC0, (byte) program });
			for (int n : notes)
				d.write(new byte[] { 0, (byte) 0x90, (byte) n, 100, (byte) dur, (byte) 0x80, (byte) n, 0 });
			// End-of-track meta event.
			d.write(new byte[] { 0, (byte) 0xFF, 0x2F, 0 });
		});
		return bin(d -> {
			d.writeBytes("MThd");
			d.writeInt(6);
			// Format 0, one track, 96 ticks per quarter note.
			d.writeShort(0);
			d.writeShort(1);
			d.writeShort(96);
			d.writeBytes("MTrk");
			d.writeInt(track.length);
			d.write(track);
		});
	}
}
