/*
 * Animates a sprite over four seconds, starting from its first render. First it grows from its
 * scaled start size while moving from where it was first drawn to the view centre. Then it shrinks
 * toward a point near the top, just past the status panel's width. Four frame sequences are drawn
 * centred on the same spot as an overlay, and update advances them with the same delta as the
 * actor. onComplete marks the actor removed, counts it in Game.current, and calls
 * onEffectsCompleted when the count reaches effectsRequired.
 */
import javax.microedition.lcdui.Graphics;

/**
 * 过场特效
 *
 * 渲染阶段：
 * 0-2000ms: 精灵从起始位置飞向屏幕中央并放大到100%
 * 2000-4000ms: 精灵从屏幕中央缩小并飞向右上方的目标位置
 * 叠加动画始终与精灵绘制在同一位置
 */
public final class TransitionEffect extends Actor {
    private boolean firstFrame;
    private int startTick;
    private SceneNode overlay;
    private int originX;
    private int originY;

    /**
     * 构造过场特效
     *
     * @param x X坐标
     * @param y Y坐标
     * @param node 精灵节点
     */
    public TransitionEffect(int x, int y, SceneNode node) {
        super(x, y, 7, node);
        this.firstFrame = true;

        // 创建与精灵同尺寸的叠加动画节点
        this.overlay = new SceneNode(node.getWidth(), node.getHeight());

        // 四个叠加动画序列
        this.overlay.addAligned(node.getWidth() / 4, node.getWidth() * 3 / 4,
                SceneNode.createFrames(Game.effectImage, new int[]{0, 1, 2}, 700), Graphics.HCENTER | Graphics.VCENTER);
        // Both coordinates of all four anchors come from the width. Width 40 gives (10,30),
        // (26,13), (20,8) and (30,26), and the alternating orders and durations keep neighbouring
        // sequences out of step.
        this.overlay.addAligned((node.getWidth() << 1) / 3, node.getWidth() / 3,
                SceneNode.createFrames(Game.effectImage, new int[]{2, 0, 1}, 650), Graphics.HCENTER | Graphics.VCENTER);
        this.overlay.addAligned(node.getWidth() / 2, node.getWidth() / 5,
                SceneNode.createFrames(Game.effectImage, new int[]{0, 1, 2}, 700), Graphics.HCENTER | Graphics.VCENTER);
        this.overlay.addAligned(node.getWidth() * 3 / 4, (node.getWidth() << 1) / 3,
                SceneNode.createFrames(Game.effectImage, new int[]{2, 0, 1}, 650), Graphics.HCENTER | Graphics.VCENTER);
    }

    /**
     * 完成回调
     */
    public final void onComplete() {
        // The equality test fires onEffectsCompleted once, on the effect whose completion brings
        // the shared count to effectsRequired.
        removed = true;
        Game.current.effectsCompleted++;
        if (Game.current.effectsRequired == Game.current.effectsCompleted) {
            Game.current.onEffectsCompleted();
        }
    }

    /**
     * 渲染方法 - 过场特效动画
     */
    @Override
    public final void render(Graphics g) {
        // Runs once: the origin and startTick are captured, and currentFrame is replaced by a copy
        // at scale*100/width percent. With scale 24 and width 48 that is 50, so the drawn width
        // equals SpriteLayer.scale.
        if (firstFrame) {
            // 第一帧：记录起始位置
            originX = SpriteLayer.toLogical(
                g.getTranslateX() + SpriteLayer.scale / 2) + posX;
            originY = SpriteLayer.toLogical(
                g.getTranslateY() - SpriteLayer.scale / 2) + posY;
            firstFrame = false;
            startTick = Game.current.elapsed;
            // 按 SpriteLayer.scale 缩放精灵
            currentFrame = SceneNode.ofPercent(currentFrame, SpriteLayer.scale * 100 / currentFrame.getWidth());

            launch(4000);
        }

        // 计算屏幕中央位置
        int targetX = SpriteLayer.toLogical(
            -g.getTranslateX() + Game.current.width / 2 + Game.current.viewOffsetX);
        int targetY = SpriteLayer.toLogical(
            -g.getTranslateY() + Game.current.height / 2);

        // 已经过的时间 0-4000
        final int flyTime = Math.min(4000, Game.current.elapsed - startTick);
        // 起始缩放百分比
        int startPercent = SpriteLayer.scale * 100 / currentFrame.inner.getWidth();

        // At 3000 ms, phase is 1000 and the size is 100 - 1000*99/2000 = 51 percent, halfway from
        // centre to end. From 4000 ms on, the clamp holds it at 1 percent on the end point.
        if (flyTime > 2000) {
            // 后半段 2000-4000ms: 精灵缩小并飞向目标位置
            int phase = flyTime - 2000;
            int endX = SpriteLayer.toLogical(
                -g.getTranslateX() + Game.statusPanel.getWidth() + 5 + SceneNode.forIndex(3).getWidth() / 2);
            int endY = SpriteLayer.toLogical(
                -g.getTranslateY() + SceneNode.forIndex(3).getHeight() / 2);

            // 从屏幕中央出发
            originX = SpriteLayer.toLogical(
                -g.getTranslateX() + Game.current.width / 2 + Game.current.viewOffsetX);
            originY = SpriteLayer.toLogical(
                -g.getTranslateY() + Game.current.height / 2);
            currentFrame.setSize(100 - phase * 99 / 2000);
            posX = originX + (endX - originX) * phase / 2000;
            posY = originY + (endY - originY) * phase / 2000;
        } else {
            // 前半段 0-2000ms: 精灵从起始位置飞向屏幕中央并放大
            currentFrame.setSize(startPercent + (100 - startPercent) * flyTime / 2000);
            // Removing the current translation keeps the start fixed on screen while the view
            // scrolls. At 1000 ms the sprite is halfway, and a 50 percent start has grown to 75.
            posX = originX - SpriteLayer.toLogical(g.getTranslateX())
                + (targetX - (originX - SpriteLayer.toLogical(g.getTranslateX()))) * flyTime / 2000;
            posY = originY - SpriteLayer.toLogical(g.getTranslateY())
                + (targetY - (originY - SpriteLayer.toLogical(g.getTranslateY()))) * flyTime / 2000;
        }

        // 绘制精灵
        currentFrame.draw(g, SpriteLayer.toScreen(posX), SpriteLayer.toScreen(posY), Graphics.HCENTER | Graphics.VCENTER);
        // 绘制叠加动画
        overlay.draw(g, SpriteLayer.toScreen(posX), SpriteLayer.toScreen(posY), Graphics.HCENTER | Graphics.VCENTER);
    }

    /**
     * 更新方法 - 同时推进叠加动画
     */
    @Override
    public final void update(int delta) {
        super.update(delta);
        overlay.advance(delta);
    }
}
