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
     * @param val1 第一个int
     * @param val2 第二个int
     * @param timestamp 时间戳（未使用）
     */
    public IntPair(int val1, int val2, long timestamp) {
        this.first = val1;
        this.second = val2;
    }
}
