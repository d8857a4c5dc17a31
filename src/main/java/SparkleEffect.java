/*
 * Draws an effect at a map tile in one of two ways. Mode 0 draws through TileWalker and picks
 * random directions. Any other mode draws twelve black 2x2 dots whose offsets swing back and forth
 * over time. Each particle row holds a base x and y offset, an x and y period of 400 to 1199 time
 * units, and an x and y swing amplitude.
 */
import javax.microedition.lcdui.Graphics;

public final class SparkleEffect extends TileWalker {

	private int mode = 0;
	private int[][] particles = new int[12][6];

	public SparkleEffect(Game p_game, int p_tx, int p_ty, int p_mode) {
		super(p_game, Game.cellSizes[0] * 5, 2, p_tx, p_ty, 5, SceneNode.createSpacer(0, 0), false);

		this.mode = p_mode;
		dir = -1;

		for (int i = 0; i < particles.length; ++i) {
			particles[i][0] = GameCanvas.randomInt(10);
			particles[i][1] = GameCanvas.randomInt(10);
			particles[i][2] = 400 + GameCanvas.randomInt(800);
			particles[i][3] = 400 + GameCanvas.randomInt(800);
			particles[i][4] = 10 + GameCanvas.randomInt(15 - particles[i][0]);
			particles[i][5] = 10 + GameCanvas.randomInt(15 - particles[i][1]);
		}
	}

	public final int pickDirection() {
		return this.mode == 0 ? Math.abs(GameCanvas.random.nextInt()) % 4 : -1;
	}

	public final void update(int p_delta) {
	}

	public final void draw(Graphics p_g) {
		if (this.mode == 0) {
			super.draw(p_g);
		} else {
			p_g.setColor(0);
			for (int i = 0; i < this.particles.length; ++i) {
				// The y swing is subtracted, so dots rise from the tile.
				p_g.fillRect(SpriteLayer.toScreen(posX) + particles[i][0] + pingPong(map.elapsed, particles[i][2], particles[i][4]), SpriteLayer.toScreen(posY) - particles[i][1] - pingPong(map.elapsed, particles[i][3], particles[i][5]), 2, 2);
			}
		}
	}

	/**
	 * Ramps from 0 up to p_mag and back. With p_t 500, p_length 400 and p_mag 10, cycle 1 is odd
	 * and phase is 100, giving 10 * 300 / 400 = 7.
	 */
	private static int pingPong(int p_t, int p_length, int p_mag) {
		int cycle = p_t / p_length;
		int phase = p_t % p_length;

		if (cycle % 2 == 0) {
			return ((p_mag * phase) / p_length);
		} else {
			return ((p_mag * (p_length - phase)) / p_length);
		}
	}

}
