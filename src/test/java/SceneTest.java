import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The drawing rules the screens rest on: animations, tinted images, scene-node cycles. */
public class SceneTest
{
	@BeforeClass
	public static void start() throws Exception
	{
		Emu.start(); // the animation packages
	}

	private static int[] pixels(Image image)
	{
		int[] rgb = new int[image.getWidth() * image.getHeight()];
		image.getRGB(rgb, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
		return rgb;
	}

	@Test
	public void anAnimationDrawsTheAnimationItIsMadeFor()
	{
		Image played = Image.createImage(100, 40), drawn = Image.createImage(100, 40);
		// An Animation made for id 3 must draw exactly frame 0 of animation 3.
		new Animation(3).render(played.getGraphics(), 0, 0);
		Animation.drawFrame(drawn.getGraphics(), 0, 0, 3, 0);
		assertArrayEquals(pixels(drawn), pixels(played));
	}

	@Test
	public void tintBlendsEveryChannelAndAnimationWithoutFrameDelayCountsNoCycles()
	{
		Image white = Image.createRGBImage(new int[] {0xffffffff}, 1, 1, true);
		// At strength 1024, white is replaced entirely by the tint: 10, 20, 30 become 0x0a, 0x14,
		// 0x1e, and the alpha stays 0xff.
		assertEquals(0xff0a141e, Emu.rgb(SceneNode.tintImage(white, 1024, 10, 20, 30, null, 0, 0, 1, 1), 0, 0));
		// A frame delay of 0 means advancing never counts a frame, whatever the time given.
		SceneNode still = SceneNode.createAnimation(new SceneNode[] {SceneNode.createSpacer(4, 4)}, 0);
		still.advance(100);
		assertEquals(0, still.getElapsedFrames());
	}
}
