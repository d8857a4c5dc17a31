import java.util.Enumeration;

/**
 * 数组 Enumeration 包装器
 * 将 Object[] 数组包装为 Enumeration 接口
 */
public final class ArrayEnumeration implements Enumeration {
    private Object[] elements;
    private int index;

    /**
     * 构造函数 - 接受 Object[] 数组
     */
    public ArrayEnumeration(Object[] elements) {
        // The array is held by reference; later changes to it show through. A null array gives an
        // empty enumeration.
        this.elements = null;
        this.index = 0;
        this.elements = elements; // 存储数组引用
    }

    /**
     * Enumeration.hasMoreElements 接口实现
     *
     * @return 如果有更多元素返回 true
     */
    public final boolean hasMoreElements() {
        if (this.elements != null && this.index < this.elements.length) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Enumeration.nextElement 接口实现
     *
     * @return 下一个 Object，如果完成返回 null
     */
    public final Object nextElement() {
        if (this.hasMoreElements()) {
            // 获取元素，index 递增
            return this.elements[this.index++];
        } else {
            // 无更多元素
            return null;
        }
    }
}
