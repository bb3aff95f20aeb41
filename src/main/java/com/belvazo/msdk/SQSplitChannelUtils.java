/*
 * Writes a channel string into the trailing ZIP comment of an APK file, in place.
 * splitChannelTouTiao rejects files that already end with the split mark, then requires the last
 * two bytes to be zero (an empty comment length), and only then appends the channel block. All
 * helpers share one open RandomAccessFile and the original length, so both checks must run before
 * the write grows the file.
 */
package com.belvazo.msdk;

import com.social.sdk.common.util.LogUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

public class SQSplitChannelUtils {
    /** 原始的渠道包结尾标记 这里是两个0字节 主要用于做标识 */
    public static final byte[] ORIGINAL_END_MARK = {0x00, 0x00};
    /** 头条分包的标记 */
    public static final String TOUTIAO_SPLIT_CHANNEL_MARK = "ltlovezh";

    /**
     * 头条分包渠道号
     */
    public static boolean splitChannelTouTiao(String path, String channel) {
        File file = new File(path);
        // A missing path returns false before anything is opened.
        if (!file.exists()) {
            LogUtils.e("分包的apk 地址不存在 path :" + path);
            return false;
        }

        // The file is opened read-write. Any exception from the helpers is logged and turned into
        // false, and try-with-resources closes the file on every path.
        try (RandomAccessFile randomAccessFile = new RandomAccessFile(file, "rw");) {
            long length = randomAccessFile.length();
            //是否已有分包特征
            if (isTouTiaoSplitChannelPackage(randomAccessFile, length)) {
                LogUtils.e("已经是头条的分包了，不做处理~");
                return false;
            }
            //是否是原始的空白包
            if (!isOriginalPackage(randomAccessFile, length)) {
                LogUtils.e("已经不是原始的包了，不做处理~");
                return false;
            }

            //写入分包 渠道号
            writeChannelInPackage(randomAccessFile, length, channel);
            LogUtils.i("写入渠道号成功: path:" + path);
            LogUtils.i("写入渠道号成功: channel:" + channel);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e("写入发生异常:" + e.getLocalizedMessage());
            return false;
        }
    }

    /** 往apk中写入渠道号 */
    private static void writeChannelInPackage(RandomAccessFile randomAccessFile, long length, String mChanel) throws IOException{
        // The last two bytes are overwritten with a little-endian length, followed by the JSON,
        // the JSON's own two-byte length and the 8-byte mark. For channel "123" the JSON
        // {"hume_channel_id": "123"} is 26 characters, so the first length is 2 + 26 + 8 = 36.
        // That is exactly the number of bytes after it, and the file grows by 36. Only the low
        // byte of each length is written; the high byte is always 0.
        String channel = String.format("{\"hume_channel_id\": \"%s\"}", mChanel);
        //渠道号的长度
        long channelLength = channel.length();
        //结尾字节的长度
        int endLength = ORIGINAL_END_MARK.length;

        //先把指针移动到3个区块的开始位置
        randomAccessFile.seek(length - endLength);
        //写入下面三个部分内容的总长度  渠道号  渠道号的长度 分包的标记
        randomAccessFile.write((int) (2 + channelLength + 8));
        //长度的高字节
        randomAccessFile.write(0);

        //写入  渠道号
        randomAccessFile.write(channel.getBytes(StandardCharsets.UTF_8));
        //写入  渠道号的长度
        randomAccessFile.write((int) channelLength);
        //长度的高字节
        randomAccessFile.write(0);

        //写入  分包的标记
        randomAccessFile.write(TOUTIAO_SPLIT_CHANNEL_MARK.getBytes(StandardCharsets.UTF_8));
    }

    /** 是否是原始的空白包 */
    private static boolean isOriginalPackage(RandomAccessFile randomAccessFile, long length) throws IOException{
        int endMarkLength = ORIGINAL_END_MARK.length;
        byte[] bytes = new byte[endMarkLength];
        //从length -ORIGINAL_END_MARK的位置读取数据 正常的渠道包最后的两个标记为ORIGINAL_END_MARK
        randomAccessFile.seek(length - endMarkLength);

        // Both bytes read back must equal ORIGINAL_END_MARK, that is, zero.
        randomAccessFile.read(bytes);
        for (int i = 0; i < bytes.length; i++) {
            if (bytes[i] != ORIGINAL_END_MARK[i]) {
                return false;
            }
        }
        return true;
    }

    /** 是否是头条的分包 */
    private static boolean isTouTiaoSplitChannelPackage(RandomAccessFile randomAccessFile, long length) throws IOException {

        byte[] bytes = new byte[8];
        //从length - 8的位置读取分包的标记
        randomAccessFile.seek(length - 8);
        // The final 8 bytes are compared with the mark that writeChannelInPackage writes last, so
        // an already-processed file is recognised and left alone.
        randomAccessFile.read(bytes);
        byte[] markBytes = TOUTIAO_SPLIT_CHANNEL_MARK.getBytes(StandardCharsets.UTF_8);

        for (int i = 0; i < markBytes.length; i++) {
            if (markBytes[i] != bytes[i]) {
                return false;
            }
        }
        return true;
    }
}
