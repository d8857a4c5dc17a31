import java.io.IOException;

/**
 * A slide of the slideshow: its image, its clickable regions and its name, written to and read
 * back from the slide cache.
 */
final class RecordData {

    // === 字段 ===
    public DownloadQueue image;
    public RecordEntry[] regions;
    public String name;

    /**
     * 默认构造函数
     */
    public RecordData() {
        this.image = null;
        this.regions = null;
        this.name = null;
    }

    /**
     * 参数构造函数
     *
     * @param image the slide's image (may be null)
     * @param regions the clickable regions (may be null)
     * @param name the slide's name
     */
    public RecordData(DownloadQueue image, RecordEntry[] regions, String name) {
        this.image = image;
        this.regions = regions;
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
        boolean hasImage = (this.image != null);
        writer.writeBoolean(hasImage);
        if (hasImage) {
            this.image.write(writer);
        }

        boolean hasRegions = (this.regions != null);
        writer.writeBoolean(hasRegions);
        if (hasRegions) {
            int regionCount = this.regions.length;
            writer.writeInt(regionCount);
            for (int i = 0; i < regionCount; i++) {
                RecordEntry region = this.regions[i];
                // Field order link, x, y, right, bottom, tag must match read().
                writer.writeEncodedString(region.link);
                writer.writeInt(region.x);
                writer.writeInt(region.y);
                writer.writeInt(region.right);
                writer.writeInt(region.bottom);
                writer.writeEncodedString(region.tag);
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
        boolean hasImage = reader.readBoolean();
        if (hasImage) {
            this.image = DownloadQueue.read(reader);
        }

        boolean hasRegions = reader.readBoolean();
        if (hasRegions) {
            int regionCount = reader.readInt();
            // The count comes from the stream unchecked; a negative value throws
            // NegativeArraySizeException.
            this.regions = new RecordEntry[regionCount];
            for (int i = 0; i < this.regions.length; i++) {
                this.regions[i] = new RecordEntry();
                RecordEntry region = this.regions[i];
                region.link = reader.readEncodedString();
                region.x = reader.readInt();
                region.y = reader.readInt();
                region.right = reader.readInt();
                region.bottom = reader.readInt();
                region.tag = reader.readEncodedString();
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
