/*
 * String keys naming playback statistics: average and maximum encode and decode latency, video
 * bitrate and frame rate. The averages use snake_case and the rest camelCase, so keys must be
 * matched exactly.
 */
package renranex.game.lib.core.inter;

public class PlayDataKey {
    /**
     * decode_time_avg, encode_time_avg：平均编码和解码时延
     * decodeTimeMax，encodeTimeMax：最大编码和解码时延
     */

    public static final String DECODE_TIME_AVG = "decode_time_avg";
    public static final String ENCODE_TIME_AVG = "encode_time_avg";
    public static final String DECODE_TIME_MAX = "decodeTimeMax";
    public static final String ENCODE_TIME_MAX = "encodeTimeMax";

    public static final String VIDEO_BITRATE = "videoBitrate";
    public static final String FPS = "fps";
}
