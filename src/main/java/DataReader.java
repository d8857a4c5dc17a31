import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * 数据读取器
 * 封装 DataInputStream 并提供额外读取方法
 */
public final class DataReader extends DataInputStream {

    /**
     * 构造函数
     *
     * @param inputStream 要包装的标准 InputStream
     */
    public DataReader(InputStream inputStream) {
        super(inputStream);
    }

    /**
     * 读取输入流到结尾（字节数组）
     *
     * @return 所有字节的字节数组
     * @throws IOException 读取错误时抛出
     */
    public final byte[] readToEnd() throws IOException {
        byte[] buffer = new byte[1024];
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int bytesRead;

        // Reads until the end of the stream and buffers everything in memory.
        while ((bytesRead = this.read(buffer)) != -1) {
            baos.write(buffer, 0, bytesRead);
        }

        return baos.toByteArray();
    }

    /**
     * 读取文本行（从底层字节读取，直到 \r 或 \n）
     *
     * @return 行字符串，空行或EOF时为 null
     * @throws IOException 读取错误时抛出
     */
    public final String readTextLine() throws IOException {
        StringBuffer sb = new StringBuffer();
        try {
            byte b;
            // The byte after '\r' is always consumed, assuming CRLF. Bytes map to chars as
            // Latin-1, so multibyte text is not decoded.
            while ((b = this.readByte()) != '\r' && b != '\n') {
                sb.append((char) b);
            }
            // 跳过 \r 后的一个字节
            if (b == '\r') {
                this.readByte();
            }
        } catch (EOFException e) {
            // EOF 达到，已读取累积字符返回
        }

        // An empty line and end of stream both give null.
        return sb.length() > 0 ? sb.toString() : null;
    }

    /**
     * 读取整数数组 - 先读长度，然后顺序读取各个整数
     *
     * @return 读取的整数数组
     * @throws IOException 读取错误时抛出
     */
    public final int[] readIntArray() throws IOException {
        // The length prefix is not checked; a negative value throws.
        int[] result = new int[this.readInt()];
        for (int i = 0; i < result.length; i++) {
            result[i] = this.readInt();
        }
        return result;
    }

    /**
     * Reads a slide
     *
     * @return the slide read
     * @throws IOException 读取错误时抛出
     */
    public final RecordData readRecord() throws IOException {
        RecordData r = new RecordData();
        r.read(this);
        return r;
    }

    /**
     * 读取并解码字符串（两遍解码）
     *
     * 第一步: UTF字符串使用 Keys.stringKey 的密钥解码
     * 第二步: 结果再解码一次
     *
     * @return 解码后的字符串，如果为标记值则为 null
     * @throws IOException 读取错误时抛出
     */
    public final String readEncodedString() throws IOException {
        // 两遍解码流程
        String firstPass = StreamUtil.decode(this.readUTF(), Keys.stringKey.get(), false);
        // The second pass uses the one-key decode overload; the order of the two passes matters.
        String result = StreamUtil.decode(firstPass, false);

        // 检查空标记
        String emptyMarker = "_1dRe3seTv3_";
        // Strings equal to this marker stand for null, since writeUTF can't encode null.
        if (emptyMarker.equals(result)) {
            return null;
        }
        return result;
    }
}
