import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import javax.microedition.lcdui.Image;
import org.junit.BeforeClass;
import org.junit.Test;

/** Images from bytes: the palette PNG decoder, sprite sheets with their font and text, and drawing their frames. */
public class ImagesTest
{
	@BeforeClass
	public static void start() throws Exception
	{
		Emu.start(); // the MIDP Image classes
	}

	/** An 8-bit palette PNG with one red entry of this tRNS alpha; raw (a filter byte, then an index per pixel, per row) is its IDAT. */
	private static byte[] png(int width, int height, int alpha, byte[] raw) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// The fixed 8-byte PNG signature.
		out.writeLong(0x89504E470D0A1A0AL);
		// Bit depth 8 and colour type 3 (palette), no interlace.
		chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height).put(new byte[] {8, 3, 0, 0, 0}).array());
		chunk(out, "PLTE", new byte[] {(byte) 0xff, 0, 0});
		chunk(out, "tRNS", new byte[] {(byte) alpha});
		Deflater deflater = new Deflater();
		deflater.setInput(raw);
		deflater.finish();
		// raw plus 64 bytes leaves room for the zlib header and the output of tiny inputs.
		byte[] zlib = new byte[raw.length + 64];
		// Keeps only the bytes the deflater wrote.
		chunk(out, "IDAT", Arrays.copyOf(zlib, deflater.deflate(zlib)));
		chunk(out, "IEND", new byte[0]);
		return bytes.toByteArray();
	}

	private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException
	{
		CRC32 crc = new CRC32();
		crc.update(type.getBytes());
		crc.update(data);
		out.writeInt(data.length);
		out.writeBytes(type);
		out.write(data);
		// The CRC covers the chunk type and its data, not the length.
		out.writeInt((int) crc.getValue());
	}

	/** A sheet's .bin: one 1x1 region at 0,0, one group of one frame with one cell of this mask; then a font's charset and letter spacing. */
	private static byte[] sheet(int mask, String charset) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// Each value is written as a 16-bit short.
		for (int v : new int[] {1, 0, 0, 1, 1, 1, 1, 1, 1, 0, mask})
			out.writeShort(v);          // regions, the region, groups, frames, duration, cells, region index, mask
		for (float m : new float[] {1, 0, 0, 0, 1, 0})
			out.writeFloat(m);
		out.writeUTF(charset);
		out.writeInt(2);
		return bytes.toByteArray();
	}

	@Test(timeout = 10000)
	public void pngDecoderDeclinesShortDataAndReadsAlphaUnsigned() throws Exception
	{
		// 2 rows of 1 filter byte plus 2 indexes need 6 bytes. With 3 the decoder returns null.
		assertNull(PngDecoder.decode(png(2, 2, 0x80, new byte[3])));   // 6 bytes wanted
		Image image = PngDecoder.decode(png(1, 1, 0x80, new byte[2]));
		assertNotNull(image);
		// The alpha 0x80 must come through as 128, not as a negative byte.
		assertEquals(0x80ff0000, Emu.rgb(image, 0, 0));
	}

	@Test
	public void sheetFromBytesReadsTheFontAndItsText() throws Exception
	{
		BitmapFont font = new BitmapFont();
		SpriteSheet sheet = new SpriteSheet();
		sheet.loadFromBytes(sheet(0, "A"), png(1, 1, 0xff, new byte[2]), "A=0".getBytes(), font);
		assertEquals("A", font.charset);
		assertEquals(0, sheet.getIndex("A"));
	}

	@Test
	public void drawFrameDrawsTheCellsOfItsFlags() throws Exception
	{
		SpriteSheet sheet = new SpriteSheet();
		sheet.loadFromBytes(sheet(4, "A"), png(1, 1, 0xff, new byte[2]), new byte[0], null);
		Image canvas = Image.createImage(1, 1);
		// Flags 4 match the cell's mask 4, so the cell is drawn.
		sheet.drawFrame(new DrawTarget(canvas.getGraphics()), 0, 0, 0, 0, 4, false);
		assertEquals(0xffff0000, Emu.rgb(canvas, 0, 0));
	}
}
