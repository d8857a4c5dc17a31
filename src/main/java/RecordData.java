import java.io.IOException;

/**
 * 记录数据类 - 处理记录的序列化/反序列化
 */
final class RecordData {

    // === 字段 ===
    public SlideImage header;
    public RecordEntry[] entries;
    public String name;

    /**
     * 默认构造函数
     */
    public RecordData() {
        this.header = null;
        this.entries = null;
        this.name = null;
    }

    /**
     * 参数构造函数
     *
     * @param header 记录头（可为null）
     * @param entries 记录条目数组（可为null）
     * @param name 记录名称
     */
    public RecordData(SlideImage header, RecordEntry[] entries, String name) {
        this.header = header;
        this.entries = entries;
        this.name = name;
    }

    /**
     * 写入方法
     *
     * @param writer 数据写入器
     * @throws IOException IO异常
     */
    public final void write(GameDataWriter writer) throws IOException {
        // Each optional part is written as a presence flag and then its data; read() must follow
        // exactly this order.
        boolean hasHeader = (this.header != null);
        writer.writeBoolean(hasHeader);
        if (hasHeader) {
            this.header.write(writer);
        }

        boolean hasEntries = (this.entries != null);
        writer.writeBoolean(hasEntries);
        if (hasEntries) {
            int entryCount = this.entries.length;
            writer.writeInt(entryCount);
            for (int i = 0; i < entryCount; i++) {
                RecordEntry entry = this.entries[i];
                // Field order label, x, y, width, height, text must match read().
                writer.writeEncodedString(entry.label);
                writer.writeInt(entry.x);
                writer.writeInt(entry.y);
                writer.writeInt(entry.width);
                writer.writeInt(entry.height);
                writer.writeEncodedString(entry.text);
            }
        }

        writer.writeEncodedString(this.name);
    }

    /**
     * 读取方法
     *
     * @param reader 数据读取器
     * @throws IOException IO异常
     */
    public final void read(DataReader reader) throws IOException {
        // When a flag is false the field keeps its old value, so reusing an object can leave stale
        // data.
        boolean hasHeader = reader.readBoolean();
        if (hasHeader) {
            this.header = SlideImage.read(reader);
        }

        boolean hasEntries = reader.readBoolean();
        if (hasEntries) {
            int entryCount = reader.readInt();
            // The count comes from the stream unchecked; a negative value throws
            // NegativeArraySizeException.
            this.entries = new RecordEntry[entryCount];
            for (int i = 0; i < this.entries.length; i++) {
                this.entries[i] = new RecordEntry();
                RecordEntry entry = this.entries[i];
                entry.label = reader.readEncodedString();
                entry.x = reader.readInt();
                entry.y = reader.readInt();
                entry.width = reader.readInt();
                entry.height = reader.readInt();
                entry.text = reader.readEncodedString();
            }
        }

        this.name = reader.readEncodedString();
    }

    /**
     * 返回父类的默认字符串表示
     */
    public String toString() {
        return super.toString();
    }
}
