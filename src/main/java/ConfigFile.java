/*
 * Loads key/value lines into a Hashtable, reading each line as single bytes, as a length-prefixed
 * readUTF record, or as hand-decoded UTF-8. load may append an extension, then passes the opened
 * stream to parse. parse reads until the first empty or unreadable line, skips lines starting with
 * two slashes, and follows #INCLUDE directives by recursing into load. Other lines are split at
 * the current separator. A top-level parse clears the table and fixes the base path that nested
 * includes at every depth resolve against; getInt and getValues read the result.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * 配置文件加载器
 * 负责解析、存储、读取键值对格式的配置文件
 */
public final class ConfigFile {

    // === 配置参数 ===
    private char keySeparator;          // 键值分隔符 ('=' 或 ':')
    private boolean appendTxtExtension; // 是否自动追加.txt扩展名
    /**
     * Set only when isTopLevel is true, so it is null until the first top-level parse and nested
     * includes never change it.
     */
    private String basePath;            // 基础路径（用于解析#INCLUDE指令）
    private boolean lenient;

    // === 数据存储 ===
    protected final Hashtable values;   // 键值对存储

    // === 行读取格式常量 ===
    private static final int FORMAT_LINE = 0;    // 单字节逐行读取
    private static final int FORMAT_UTF = 1;     // readUTF读取
    private static final int FORMAT_UTF8 = 2;    // UTF-8格式逐字符读取

    /**
     * 默认构造函数
     * 使用'='作为分隔符，不自动追加.txt
     */
    public ConfigFile() {
        this(false);
    }

    /**
     * 私有构造函数（参数未使用）
     */
    private ConfigFile(boolean dummy) {
        this.keySeparator = '=';
        this.appendTxtExtension = false;
        this.values = new Hashtable();
        this.lenient = false;
    }

    // =========================================================================
    //  内部读取方法
    // =========================================================================

    /**
     * 从DataInputStream读取一行文本
     *
     * @param is DataInputStream输入流
     * @param format 格式类型（FORMAT_LINE=0, FORMAT_UTF=1, FORMAT_UTF8=2）
     * @return 读取的行字符串，读完返回null
     */
    private static String readLine(DataInputStream is, int format) {
        // FORMAT_UTF (1): readUTF
        if (format == FORMAT_UTF) {
            // Any failure, including end of stream, prints the trace and returns null, which the
            // caller treats as end of input.
            try {
                return is.readUTF();
            } catch (Throwable t) {
                t.printStackTrace();
                return null;
            }
        }

        // 其他格式：手动解析
        StringBuffer sb = new StringBuffer();
        // End of stream surfaces as an exception from readByte; the catch below keeps what was
        // collected, so a last line without a terminator is still returned.
        try {
            byte b;
            switch (format) {
                // A carriage return also consumes the byte after it, so a CRLF pair leaves no
                // newline at the start of the next line.
                case FORMAT_LINE: // 0: 逐字节读取，遇\n或\r停止
                    while ((b = is.readByte()) != '\n') {
                        if (b == '\r') {
                            // 跳过\r后的一个字节
                            is.readByte();
                            break;
                        }
                        sb.append((char) b);
                    }
                    break;

                case FORMAT_UTF8: // 2: UTF-8格式
                    char c;
                    // A byte-order mark is dropped wherever it appears, not only at the start of
                    // the file.
                    while (true) {
                        // 跳过BOM（\uFEFF）
                        if ((c = readUtf8Char(is)) == '\uFEFF') {
                            continue;
                        }
                        if (c == '\n') {
                            break;
                        }
                        if (c == '\r') {
                            readUtf8Char(is); // 跳过\r后的一个字符
                            break;
                        }
                        sb.append(c);
                    }
                    break;
            }
        } catch (Exception e) {
            // 读取错误，已收集的数据作为结果
        }

        // A blank line also yields null, so parse and readAll stop there as if the input had
        // ended.
        return sb.length() > 0 ? sb.toString() : null;
    }

    /**
     * 从DataInputStream读取一个UTF-8字符
     *
     * @param is DataInputStream输入流
     * @return 解码后的字符
     * @throws IOException 读取错误时
     */
    private static char readUtf8Char(DataInputStream is) throws IOException {
        byte b = is.readByte();
        int charVal;

        // Bytes below 128 are returned as they are. Lead bytes 128 to 223 start a two-byte
        // sequence, e.g. 0xC3 0xA9 gives (0x03 << 6) | 0x29 = 0xE9. Lead bytes of 224 and above
        // start a three-byte sequence, e.g. 0xE4 0xB8 0xAD gives 0x4000 | 0xE00 | 0x2D = 0x4E2D.
        if ((charVal = b & 0xFF) >= 128) {
            if (charVal < 224) {
                // 2-byte UTF-8 sequence
                int result = (charVal & 0x1F) << 6;
                charVal = result | (is.readByte() & 0x3F);
            } else {
                // 3-byte UTF-8 sequence
                int result = (charVal & 0x0F) << 12;
                result |= (is.readByte() & 0x3F) << 6;
                charVal = result | (is.readByte() & 0x3F);
            }
        }

        return (char) charVal;
    }

    // =========================================================================
    //  公开API - 文件加载与解析
    // =========================================================================

    /**
     * 加载配置文件
     *
     * 如果路径无扩展名，且appendTxtExtension为true，自动追加".txt"
     *
     * @param path 文件路径
     * @param format 格式类型（FORMAT_LINE=0, FORMAT_UTF=1, FORMAT_UTF8=2）
     * @param isTopLevel true=从头加载（清空之前数据），false=追加加载（#INCLUDE引用）
     * @param upperCaseKeys true=键转大写，false=键保持原样
     */
    public final void load(String path, int format, boolean isTopLevel, boolean upperCaseKeys) {
        // 自动追加.txt扩展名
        if (appendTxtExtension && path.indexOf('.') < 0) {
            // Any dot suppresses the suffix: "data/items" becomes "data/items.txt", but
            // "v1.2/items" is left unchanged.
            path = path + ".txt";
        }

        // 打开流并解析
        parse(path, StreamUtil.openStream(path), format, isTopLevel, upperCaseKeys);
    }

    /**
     * 从InputStream解析配置内容
     *
     * @param path 源文件路径（用于解析#INCLUDE相对路径）
     * @param inputStream 输入流
     * @param format 格式类型
     * @param isTopLevel true=清空之前数据，false=追加
     * @param upperCaseKeys true=键转大写，false=键保持原样
     */
    public final void parse(String path, InputStream inputStream, int format,
                            boolean isTopLevel, boolean upperCaseKeys) {
        DataInputStream dis = new DataInputStream(inputStream);

        // 顶级加载：清空之前所有数据
        if (isTopLevel) {
            // Clearing happens before the null check, so a top-level load of a file that cannot be
            // opened leaves the table empty. Nested loads pass false and merge, with a later put
            // replacing an earlier value for the same key.
            values.clear();
            basePath = path;
        }

        if (inputStream != null) {
            try {
                String line;

                // 逐行读取并处理
                while ((line = readLine(dis, format)) != null) {
                    // 跳过注释行
                    if (line.startsWith("/" + "/")) {
                        // Only lines whose first two characters are slashes count as comments;
                        // indented ones fall through to key/value parsing.
                        continue;
                    }

                    // ---- #INCLUDE_JAVAUTF 指令 ----
                    if (line.toUpperCase().startsWith(new String("#INCLUDE_JAVAUTF"))) {
                        // 17 skips the 16-character directive plus one separator, and the name is
                        // lowercased and appended to basePath's directory. With "res/cfg/main.txt"
                        // and "#INCLUDE_JAVAUTF Items.bin", lastSlash is 7, giving
                        // "res/cfg/items.bin". With no slash, -1 leaves just the name.
                        String filename = line.substring(17).toLowerCase().trim();
                        int lastSlash = basePath.lastIndexOf('/');
                        String fullPath = basePath.substring(0, lastSlash + 1) + filename;
                        try {
                            // The included file is read as readUTF records whatever this file's
                            // format is, and an Exception from it is swallowed so parsing
                            // continues.
                            load(fullPath, FORMAT_UTF, false, upperCaseKeys);
                        } catch (Exception e) {
                            // 文件加载失败，跳过
                        }
                    }
                    // ---- #INCLUDE_TXT 指令 ----
                    else if (line.toUpperCase().startsWith(new String("#INCLUDE_TXT"))) {
                        // The longer prefixes must be tested before the bare #INCLUDE that they
                        // begin with. 13 skips the 12-character #INCLUDE_TXT plus one separator.
                        String filename = line.substring(13).toLowerCase().trim();
                        int lastSlash = basePath.lastIndexOf('/');
                        String fullPath = basePath.substring(0, lastSlash + 1) + filename;
                        try {
                            load(fullPath, FORMAT_LINE, false, upperCaseKeys);
                        } catch (Exception e) {
                            // 文件加载失败，跳过
                        }
                    }
                    // ---- #INCLUDE 指令 ----
                    else if (line.toUpperCase().startsWith(new String("#INCLUDE")) && !line.toUpperCase().startsWith(new String("#INCLUDE_HERO"))) {
                        // The bare directive keeps the current format, and #INCLUDE_HERO is
                        // excluded here because its branch comes later.
                        String filename = line.substring(9).toLowerCase().trim();
                        int lastSlash = basePath.lastIndexOf('/');
                        String fullPath = basePath.substring(0, lastSlash + 1) + filename;
                        try {
                            load(fullPath, format, false, upperCaseKeys);
                        } catch (Exception e) {
                            // 文件加载失败，跳过
                        }
                    }
                    // ---- #INCLUDE_HERO 指令 ----
                    else if (line.toUpperCase().startsWith(new String("#INCLUDE_HERO"))) {
                        String filename = line.substring(14).toLowerCase().trim();
                        int lastSlash = basePath.lastIndexOf('/');
                        String fullPath = basePath.substring(0, lastSlash + 1) + filename;

                        // 临时切换键分隔符为':'再加载
                        char savedSeparator = keySeparator;
                        // The recursive parse reads this shared field, so the included file and
                        // any files it includes split on ':'. Since an Exception from load is
                        // caught, the saved separator is restored before the next line.
                        keySeparator = ':';
                        try {
                            load(fullPath, FORMAT_UTF, false, upperCaseKeys);
                        } catch (Exception e) {
                            // 文件加载失败，跳过
                        }
                        keySeparator = savedSeparator;
                    }
                    // ---- 常规键值对 ----
                    else {
                        int sepIndex = line.indexOf(keySeparator);
                        if (sepIndex >= 0) {
                            // 处理分隔符规则：
                            // '=' 分隔符：值从分隔符后一个字符开始
                            // 其他分隔符：额外跳过分隔符后的一个字符
                            int offset = 2;
                            // Any separator other than '=' skips one extra character after it, so
                            // "NAME: Bob" gives key "NAME" and value "Bob". Nothing is trimmed, so
                            // "HP = 3" gives key "HP " and value " 3".
                            if (keySeparator == '=') {
                                offset = 1;
                                if (sepIndex == 0) {
                                    // A leading '=' becomes the key itself: "=5x" gives key "="
                                    // and value "x".
                                    sepIndex = 1; // 边缘情况：'='在列0
                                }
                            }

                            String key = line.substring(0, sepIndex);
                            String value = line.substring(sepIndex + offset, line.length());

                            // 键大小写处理
                            if (upperCaseKeys) {
                                // Only keys change case, and getInt looks keys up exactly as
                                // passed.
                                key = key.toUpperCase();
                            }

                            String upperValue = value.toUpperCase();

                            // ---- 值的内联#INCLUDE指令处理 ----
                            if (upperValue.startsWith(new String("#INCLUDE_JAVAUTF"))) {
                                // The value is replaced by the whole named file, one newline after
                                // each line, using the same prefix lengths and directory rule as
                                // line directives.
                                String filename = value.substring(17).toLowerCase().trim();
                                int lastSlash = basePath.lastIndexOf('/');
                                String fullPath = basePath.substring(0, lastSlash + 1) + filename;
                                value = readAll(fullPath, FORMAT_UTF);
                            } else if (upperValue.startsWith(new String("#INCLUDE_TXT"))) {
                                String filename = value.substring(13).toLowerCase().trim();
                                int lastSlash = basePath.lastIndexOf('/');
                                String fullPath = basePath.substring(0, lastSlash + 1) + filename;
                                value = readAll(fullPath, FORMAT_LINE);
                            } else if (upperValue.startsWith(new String("#INCLUDE"))) {
                                String filename = value.substring(9).toLowerCase().trim();
                                int lastSlash = basePath.lastIndexOf('/');
                                String fullPath = basePath.substring(0, lastSlash + 1) + filename;
                                value = readAll(fullPath, format);
                            }

                            // 存储键值对
                            values.put(key, value);
                        }
                    }
                }
            } catch (Exception e) {
                // 读取异常，已读部分作为结果
            }
            StreamUtil.closeStream(dis);
            System.gc();
        }
    }

    /**
     * 读取整个文件为单个字符串
     * 用于#INCLUDE指令的内联值处理
     */
    private static String readAll(String path, int format) {
        // A stream that cannot be opened, or a file whose first line is blank, yields the empty
        // string.
        InputStream is = StreamUtil.openStream(path);
        DataInputStream dis = new DataInputStream(is);
        StringBuffer sb = new StringBuffer();

        if (is != null) {
            try {
                String line;
                while ((line = readLine(dis, format)) != null) {
                    sb.append(line);
                    sb.append('\n');
                }
            } catch (Exception e) {
                // 读取错误
            }
            StreamUtil.closeStream(dis);
            System.gc();
        }

        return sb.toString();
    }

    // =========================================================================
    //  公开API - 数据访问
    // =========================================================================

    /**
     * 获取整型值
     * 从键值对中读取整数值
     * 如果键不存在返回-1
     * 如果值无法解析为int返回-1
     *
     * @param key 键名
     * @param defaultVal 默认值（实际未使用，返回-1用于指示无值）
     * @return 整数值或-1
     */
    public final int getInt(String key, int defaultVal) {
        // 获取字符串值
        String strVal = (String) values.get(key);
        // A missing key, an unparsable value and a stored "-1" all return -1. parseInt rejects
        // spaces, so the " 3" from "HP = 3" also gives -1.
        if (strVal == null) {
            return -1;
        }

        // 解析为整数
        int result;
        try {
            result = Integer.parseInt(strVal);
        } catch (Exception e) {
            result = -1;
        }

        return result;
    }

    /**
     * 获取Hashtable引用
     *
     * @return Hashtable值存储
     */
    final Hashtable getValues() {
        // Returns the live table, so changes made through it are visible to getInt, and a later
        // top-level load clears it for every holder.
        return values;
    }
}
