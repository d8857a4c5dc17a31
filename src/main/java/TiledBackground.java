/*
 * Actor that stacks a randomly chosen tile node until it covers the level height and moves at a
 * speed derived from the level's scroll range and time. Each update tests box overlap against
 * every actor in the layer's list 1 and hits any TileWalker it touches. For the first 2000 units
 * of accumulated delta its x is held at 0. paint fills the screen from its x leftwards with the
 * current stage's background image.
 */
import javax.microedition.lcdui.Graphics;

public final class TiledBackground extends Actor {
   private int elapsed;

   public TiledBackground(int kind) {
      super(0, 0, 8, SceneNode.createSpacer(1, 1));
   }

   public final void init() {
      super.init();
      currentFrame = SceneNode.createContainer();
      SceneNode tile = SceneNode.forIndex(GameCanvas.randomInt(2) == 0?77:78);

      // stack tiles until the whole level height is covered
      for(int filled = 0; filled < Game.current.heightInTiles() * SpriteLayer.scale; filled += tile.getHeight()) {
         // Each tile is added at the container's current height, so tiles stack downwards until
         // the filled height reaches heightInTiles times scale.
         currentFrame.addChild(0, currentFrame.getHeight(), tile);
      }

      // Moves posY down by the stacked height; posY serves as the bottom edge in the overlap test.
      this.posY += this.getHeight();
      this.speed = SpriteLayer.toLogical(Game.current.scrollRange) * 1000 / Game.current.scrollTime;
   }

   public final void update(int delta) {
      super.update(delta);
      this.elapsed += delta;
      if(this.elapsed <= 2000) {
         this.posX = 0;
      }

      // List 1 is circular with nodes[1] as its head, so the walk stops on returning there.
      for(Actor other = this.layer.nodes[1].next; other != this.layer.nodes[1]; other = other.next) {
         // Boxes span posX to posX + width and posY - height to posY; strict comparisons mean
         // touching edges do not count.
         if(this != other && this.posX + this.getWidth() > other.posX && other.posX + other.getWidth() > this.posX && this.posY > other.posY - other.getHeight() && other.posY > this.posY - this.getHeight()) {
            this.onHit(other);
         }
      }

   }

   public final void onHit(Actor other) {
      if(other instanceof TileWalker) {
         TileWalker walker = (TileWalker)other;
         if(other.kind == 1) {
            ((PlayerBomber)walker).invulnerable = false;
            walker.consumeTime(1073741823);
         } else {
            walker.consumeTime(1000000);
         }
      }

   }

   public final void paint(Graphics graphics) {
      super.paint(graphics);
      int left = -graphics.getTranslateX();
      int top = -graphics.getTranslateY();
      int tileX = SpriteLayer.toScreen(this.posX);
      // Rows begin at the actor's top or the screen top, whichever is lower, floored to a multiple
      // of scale: with scale 16, 37 becomes 32.
      int startY = Math.max(SpriteLayer.toScreen(this.posY - this.getHeight() + 1), top) / SpriteLayer.scale * SpriteLayer.scale;

      for(; tileX >= left; tileX -= SpriteLayer.scale) {
         for(int tileY = startY; tileY < top + Game.current.height; tileY += SpriteLayer.scale) {
            // Anchoring at RIGHT makes tileX each tile's right edge, so columns step leftwards
            // from posX until they pass the visible left edge.
            graphics.drawImage(Game.current.images[Game.backgroundIds[Game.current.stage]], tileX, tileY, Graphics.TOP | Graphics.RIGHT);
         }
      }

   }
}
