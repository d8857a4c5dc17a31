/*
 * Sets global layout for the device and slices images into grids. configureForScreen picks one of
 * eight size tiers from the shorter screen side, sets exactly one matching Main flag, and writes
 * unit sizes, panel and list positions, button and box sizes and the sprite scale into static
 * fields of Main, Game and SpriteLayer. A GridSheet instance cuts a SceneNode into equal cells and
 * draws a single cell clipped to its bounds, optionally mirrored horizontally, at an anchored
 * position.
 */
import javax.microedition.lcdui.Graphics;

public class GridSheet
{

	// Picks the layout metrics from the shorter side of the screen
	public static void configureForScreen() {
		// The thresholds are tested from largest to smallest and the first match wins: 1280x720
		// gives min 720 and the top tier, 800x480 gives 480 and the 400 tier, and 320x240 gives
		// the 240 tier.
		if (Math.min(GameCanvas.getInstance().getScreenWidth(), GameCanvas.getInstance().getScreenHeight()) >= 700) {
			Main.is720p = true;
			Main.is1024 = false;
			Main.is800 = false;
			Main.is640 = false;
			Main.is480 = false;
			Main.is240 = false;
			Main.is176 = false;
			Main.is128 = false;
			// isQvga and the Game metrics are written only from the 240 tier upward; the two
			// smallest tiers leave them at whatever values they already held.
			Main.isQvga = true;

			Game.unitSize = 31;
			Game.smallUnitSize = 21;
			Game.largeUnitSize = 43;
			Game.panelX = 196;
			Game.panelY = 216;
			Game.listX = 196;
			Game.listY = 243;
			Game.iconsX = 150;
			Game.iconsY = 576;
			Game.labelX = 16;
			Game.labelY = 111;
			Game.titleX = 16;
			Game.titleY = 33;
			Game.footerX = 76;
			Game.footerY = 364;
			Game.barY = 315;
			Game.buttonWidth = 57;
			Game.buttonMargin = 15;
			Game.boxWidth = 172;
			Game.boxHeight = 43;
			SpriteLayer.scale = 75;
			Game.sidePanelWidth = 248;
		} else if (Math.min(GameCanvas.getInstance().getScreenWidth(), GameCanvas.getInstance().getScreenHeight()) >= 500) {
			Main.is720p = false;
			Main.is1024 = true;
			Main.is800 = false;
			Main.is640 = false;
			Main.is480 = false;
			Main.is240 = false;
			Main.is176 = false;
			Main.is128 = false;
			Main.isQvga = true;

			Game.unitSize = 26;
			Game.smallUnitSize = 17;
			Game.largeUnitSize = 36;
			Game.panelX = 163;
			Game.panelY = 180;
			Game.listX = 163;
			Game.listY = 202;
			Game.iconsX = 125;
			Game.iconsY = 480;
			Game.labelX = 13;
			Game.labelY = 92;
			Game.titleX = 13;
			Game.titleY = 27;
			Game.footerX = 63;
			Game.footerY = 303;
			Game.barY = 262;
			Game.buttonWidth = 47;
			Game.buttonMargin = 12;
			Game.boxWidth = 143;
			Game.boxHeight = 36;
			SpriteLayer.scale = 65;
			Game.sidePanelWidth = 207;
			// Shorter screens move the lower layout up
			if (GameCanvas.getInstance().getScreenHeight() <= 560) {
				Game.verticalShift = -28;
				Game.panelY += Game.verticalShift;
				Game.listY += Game.verticalShift;
				Game.labelY += Game.verticalShift;
				Game.titleY += Game.verticalShift;
				Game.footerY += Game.verticalShift;
				Game.barY += Game.verticalShift;
				Game.iconsY += Game.verticalShift - 22;
				// Only a width of exactly 960 in this shifted case turns on forceAnims800.
				if (GameCanvas.getInstance().getScreenWidth() == 960) {
					Main.forceAnims800 = true;
					System.out.println("screen 960x540");
				}
			}
		} else if (Math.min(GameCanvas.getInstance().getScreenWidth(), GameCanvas.getInstance().getScreenHeight()) >= 400) {
			Main.is720p = false;
			Main.is1024 = false;
			Main.is800 = true;
			Main.is640 = false;
			Main.is480 = false;
			Main.is240 = false;
			Main.is176 = false;
			Main.is128 = false;
			Main.isQvga = true;

			Game.unitSize = 21;
			Game.smallUnitSize = 14;
			Game.largeUnitSize = 29;
			Game.panelX = 131;
			Game.panelY = 144;
			Game.listX = 131;
			Game.listY = 162;
			Game.iconsX = 100;
			Game.iconsY = 384;
			Game.labelX = 11;
			Game.labelY = 74;
			Game.titleX = 11;
			Game.titleY = 22;
			Game.footerX = 51;
			Game.footerY = 243;
			Game.barY = 210;
			Game.buttonWidth = 38;
			Game.buttonMargin = 10;
			Game.boxWidth = 115;
			Game.boxHeight = 29;
			SpriteLayer.scale = 50;
			Game.sidePanelWidth = 165;
		} else if (Math.min(GameCanvas.getInstance().getScreenWidth(), GameCanvas.getInstance().getScreenHeight()) >= 360) {
			Main.is720p = false;
			Main.is1024 = false;
			Main.is800 = false;
			Main.is640 = true;
			Main.is480 = false;
			Main.is240 = false;
			Main.is176 = false;
			Main.is128 = false;
			Main.isQvga = true;

			Game.unitSize = 14;
			Game.smallUnitSize = 8;
			Game.largeUnitSize = 20;
			Game.panelX = 99;
			Game.panelY = 107;
			Game.listX = 99;
			Game.listY = 121;
			Game.iconsX = 75;
			Game.iconsY = 285;
			Game.titleX = 10;
			Game.titleY = 15;
			Game.labelX = 10;
			Game.labelY = 50;
			Game.footerX = 33;
			Game.footerY = 184;
			Game.barY = 159;
			Game.buttonWidth = 33;
			Game.buttonMargin = 12;
			Game.boxWidth = 67;
			Game.boxHeight = 22;
			SpriteLayer.scale = 35;
			Game.sidePanelWidth = 124;
		} else if (Math.min(GameCanvas.getInstance().getScreenWidth(), GameCanvas.getInstance().getScreenHeight()) >= 320) {
			Main.is720p = false;
			Main.is1024 = false;
			Main.is800 = false;
			Main.is640 = false;
			Main.is480 = true;
			Main.is240 = false;
			Main.is176 = false;
			Main.is128 = false;
			Main.isQvga = true;

			Game.unitSize = 12;
			Game.smallUnitSize = 8;
			Game.largeUnitSize = 18;
			Game.panelX = 86;
			Game.panelY = 96;
			Game.listX = 86;
			Game.listY = 108;
			Game.iconsX = 64;
			Game.iconsY = 248;
			Game.labelX = 10;
			Game.labelY = 45;
			Game.titleX = 10;
			Game.titleY = 15;
			Game.footerX = 32;
			Game.footerY = 162;
			Game.barY = 138;
			Game.buttonWidth = 20;
			Game.buttonMargin = 7;
			Game.boxWidth = 67;
			Game.boxHeight = 22;
			SpriteLayer.scale = 30;
			Game.sidePanelWidth = 110;
		} else if (Math.min(GameCanvas.getInstance().getScreenWidth(), GameCanvas.getInstance().getScreenHeight()) >= 240) {
			// The grid fields are set only by tiers below 320; the larger tiers leave them
			// untouched.
			Game.gridColumns = 6;
			Game.gridRows = 3;
			Game.gridGap = 2;
			Game.gridPadding = 3;
			Main.is720p = false;
			Main.is1024 = false;
			Main.is800 = false;
			Main.is640 = false;
			Main.is480 = false;
			Main.is240 = true;
			Main.is176 = false;
			Main.is128 = false;
			Main.isQvga = true;

			Game.unitSize = 11;
			Game.smallUnitSize = 7;
			Game.largeUnitSize = 16;
			Game.panelX = 65;
			Game.panelY = 71;
			Game.listX = 65;
			Game.listY = 81;
			Game.iconsX = 50;
			Game.iconsY = 188;
			Game.labelX = 7;
			Game.labelY = 35;
			Game.titleX = 7;
			Game.titleY = 11;
			Game.footerX = 24;
			Game.footerY = 122;
			Game.barY = 104;
			Game.buttonWidth = 20;
			Game.buttonMargin = 7;
			Game.boxWidth = 58;
			Game.boxHeight = 20;
			SpriteLayer.scale = 25;
			Game.sidePanelWidth = 83;
		} else if (Math.min(GameCanvas.getInstance().getScreenWidth(), GameCanvas.getInstance().getScreenHeight()) >= 176) {
			Game.gridColumns = 6;
			Game.gridRows = 3;
			Game.gridGap = 2;
			Game.gridPadding = 3;
			Main.is720p = false;
			Main.is1024 = false;
			Main.is800 = false;
			Main.is640 = false;
			Main.is480 = false;
			Main.is240 = false;
			Main.is176 = true;
			Main.is128 = false;
			SpriteLayer.scale = 25;
		} else {
			Game.gridColumns = 6;
			Game.gridRows = 2;
			Game.gridGap = 1;
			Game.gridPadding = 2;
			Main.is720p = false;
			Main.is1024 = false;
			Main.is800 = false;
			Main.is640 = false;
			Main.is480 = false;
			Main.is240 = false;
			Main.is176 = false;
			Main.is128 = true;
			SpriteLayer.scale = 25;
		}
	}
	/**
	 * One {x, y, width, height} entry per cell in the source's coordinates, stored row by row.
	 */
	int[][] cells;
	SceneNode source;
	public GridSheet() {}
	public GridSheet(SceneNode n, int columns, int rows)
	{
		source = n;
		// Integer division drops the remainder, so a 100x40 node split into 3 columns and 2 rows
		// gives 33x20 cells, and pixel column 99 falls in no cell. Cell x+y*columns, such as index
		// 4 for column 1 and row 1, is {33, 20, 33, 20}.
		int cw = n.getWidth() / columns, ch = n.getHeight() / rows;
		cells = new int[columns * rows][];
		for (int y=0; y<rows; y++)
			for (int x=0; x<columns; x++)
				cells[x+y*columns] = new int[]{x*cw, y*ch, cw, ch};
	}
	public int getCellWidth(int cell) {return cells[cell][2];}
	public int getCellHeight(int cell) {return cells[cell][3];}
	public void drawCell(Graphics g, int x, int y, int cell, int anchor, boolean flip)
	{
		// The anchor is converted to a top-left corner, the clip is narrowed to the cell, and the
		// whole source is drawn shifted so that only the cell shows at x0, y0; popClip restores
		// the earlier clip.
		GameCanvas.pushClip(g);
		int y0 = alignY(y, getCellHeight(cell), anchor);
		int x0 = alignX(x, getCellWidth(cell), anchor);
		g.clipRect(x0, y0, cells[cell][2], cells[cell][3]);
		if (!flip)
			source.draw(g, x0 - cells[cell][0], y0 - cells[cell][1], Graphics.TOP | Graphics.LEFT);
		else
		{
			source.setFlipped(true);
			// When mirrored, the cell's left edge is measured from the source's right edge: with
			// width 100 and a cell at x 33 of width 33, the shift is 100 - 33 - 33 = 34.
			source.draw(g, x0 - (source.getWidth() - cells[cell][0] - getCellWidth(cell)), y0 - cells[cell][1], Graphics.TOP | Graphics.LEFT);
			source.setFlipped(false);
		}
		GameCanvas.popClip(g);
	}
	/**
	 * BOTTOM makes y the cell's last row, so y 50 and h 20 give 31; VCENTER subtracts half the
	 * height, rounded down.
	 */
	public static int alignY(int y, int h, int anchor)
	{
		if ((anchor & Graphics.BOTTOM) > 0)
			return y - h + 1;
		if ((anchor & Graphics.VCENTER) > 0)
			return y - h/2;
		return y;
	}
	/**
	 * RIGHT subtracts the full width, so x 50 and w 20 give 30, one less than the vertical rule
	 * would give; HCENTER subtracts half the width.
	 */
	public static int alignX(int x, int w, int anchor)
	{
		if ((anchor & Graphics.RIGHT) > 0)
			return x - w;
		if ((anchor & Graphics.HCENTER) > 0)
			return x - w/2;
		return x;
	}
}
