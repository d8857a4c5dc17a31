/**
 * 整数对存储类
 */
public final class IntPair {

    // === 字段 ===
    public int first = -1;
    public int second = -1;

    /**
     * 构造函数 - 存储两个int值
     *
     * @param first 第一个int
     * @param second 第二个int
     * @param timestamp 时间戳（未使用）
     */
    public IntPair(int first, int second, long timestamp) {
        this.first = first;
        this.second = second;
    }
}
