/*
 * Builds FFmpeg argument strings for turning a video into MP4 and for grabbing one frame as a
 * JPEG, and checks MediaFormat MIME types against short allow-lists. Every member is static, so no
 * state is shared between calls. The command builders return or log strings, and none of the
 * methods shown here starts FFmpeg. The listener-based extractFirstFrame derives a thumbnail path
 * from the video's file name and reports through NaxVideoConverterListener.apply with a
 * NaxVideoConverterEnum status. analyzeError turns known FFmpeg output phrases into log lines.
 */
package com.syrerix.home.common.pcm;

import android.media.MediaFormat;
import android.util.Log;

import com.syrerix.home.common.config.Config;
import com.syrerix.home.common.util.FileTools;

import java.io.File;

/**
 * 视频转换工具类
 * <p>
 * 主要功能：
 * 1. 构建AVI格式转MP4格式的FFmpeg命令
 * 2. 视频、音频编码格式验证
 */
public class VideoConverter {

    /**
     * 日志标签
     */
    private static final String TAG = "VideoConverter";

    /**
     * 默认视频编码器（H264）
     */
    private static final String DEFAULT_VIDEO_CODEC = "libx264";
    /**
     * 默认音频编码器（AAC）
     */
    private static final String DEFAULT_AUDIO_CODEC = "aac";
    /**
     * 默认视频码率（2000kbps）
     */
    private static final String DEFAULT_VIDEO_BITRATE = "2000k";
    /**
     * 默认音频码率（192kbps）
     */
    private static final String DEFAULT_AUDIO_BITRATE = "192k";
    /**
     * 编码预设（medium）
     */
    private static final String DEFAULT_PRESET = "medium";
    /**
     * H264质量参数（23）
     */
    private static final String DEFAULT_CRF = "23";
    /**
     * 超时时间（微秒）
     */
    private static final long TIMEOUT_US = 10000L;
    /**
     * 支持的视频文件扩展名
     */
    private static final String[] SUPPORTED_FORMATS = {".avi", ".mp4", ".mkv", ".mov", ".flv", ".wmv", ".3gp", ".webm"};

    /**
     * FFmpeg 错误分析
     */
    private static void analyzeError(String output, String stacktrace) {
        // Phrases are tested in order and only the first match is logged. Output containing both
        // Permission denied and Unknown encoder logs just the permission message, and output
        // matching none of them logs nothing.
        if (output != null) {
            if (output.contains("Permission denied")) {
                Log.e("FFmpeg", "错误: 文件权限被拒绝");
            } else if (output.contains("No such file or directory")) {
                Log.e("FFmpeg", "错误: 文件或目录不存在");
            } else if (output.contains("Invalid data found")) {
                Log.e("FFmpeg", "错误: 输入文件格式无效或已损坏");
            } else if (output.contains("Unknown encoder")) {
                Log.e("FFmpeg", "错误: 不支持的编码器");
            } else if (output.contains("Unsupported codec")) {
                Log.e("FFmpeg", "错误: 不支持的编解码器");
            }
        }

        // Logged whatever the output check found, so it still appears when output is null or
        // matches no phrase.
        if (stacktrace != null) {
            Log.e("FFmpeg", "堆栈跟踪: " + stacktrace);
        }
    }


    /**
     * 构建视频转换命令
     *
     * @param inputPath  原始视频文件完整路径
     * @param outputPath 目标MP4文件完整路径
     * @return FFmpeg命令字符串
     * <p>
     * 命令参数说明：
     * -hide_banner：隐藏FFmpeg版本信息
     * -i：输入文件
     * -c:v libx264：视频编码器H264
     * -preset medium：编码预设
     * -b:v 2000k：视频码率
     * -crf 23：质量控制参数
     * -c:a aac：音频编码器AAC
     * -b:a 192k：音频码率
     * -ar 44100：音频采样率
     * -ac 2：立体声
     * -movflags +faststart：优化网络播放
     * -pix_fmt yuv420p：像素格式
     * -y：覆盖输出文件
     */
    private static String buildConversionCommand(String inputPath, String outputPath) {
        // Each append ends in a space so the next flag starts cleanly, and only the output path
        // has none. Both paths sit inside double quotes so that a path with spaces stays one
        // argument.
        StringBuilder commandBuilder = new StringBuilder();

        // 基础参数
        commandBuilder.append("-hide_banner ");

        // 输入文件
        commandBuilder.append("-i \"").append(inputPath).append("\" ");

        // 视频编码参数
        commandBuilder.append("-c:v ").append("libx264").append(" ");
        commandBuilder.append("-preset ").append("medium").append(" ");
        // These values are literals equal to DEFAULT_CRF and DEFAULT_VIDEO_BITRATE, not references
        // to those constants, so editing a constant leaves this command unchanged.
        commandBuilder.append("-crf ").append("23").append(" ");
        commandBuilder.append("-b:v ").append("2000k").append(" ");

        // 音频编码参数
        commandBuilder.append("-c:a ").append("aac").append(" ");
        commandBuilder.append("-b:a ").append("192k").append(" ");
        commandBuilder.append("-ar 44100 ");
        commandBuilder.append("-ac 2 ");

        // MP4特定优化
        commandBuilder.append("-movflags +faststart ");
        commandBuilder.append("-pix_fmt yuv420p ");
        commandBuilder.append("-max_muxing_queue_size 1024 ");
        // 输出文件
        commandBuilder.append("-y \"").append(outputPath).append("\"");

        // 调试日志
        Log.d(Config.X_SMART_HOME_TAG, "FFmpeg Command: " + commandBuilder.toString());

        return commandBuilder.toString();
    }

    /**
     * 转换AVI格式为MP4格式
     * <p>
     * 只构建FFmpeg命令并输出日志，不执行转换。
     *
     * @param inputFilePath    原始视频文件完整路径
     * @param outputFilePath   目标MP4文件完整路径
     * @param converterObserver 转换监听器
     */
    public static void convertAVItoMP4(String inputFilePath, String outputFilePath, NaxVideoConverterListener converterObserver) {
        File inputFile = new File(inputFilePath);
        File outputFile = new File(outputFilePath);
        // A missing input returns at once, with no log line and no call to converterObserver.
        if (!inputFile.exists()) {
            return;
        }
        String command = String.format("-i %s -c:v libx264 -c:a aac -strict experimental -b:a 128k -movflags +faststart %s",
                inputFile.getPath(),
                outputFile.getPath());
        Log.i(Config.X_SMART_HOME_TAG + "_" + TAG, "开始转换：" + inputFile.exists() + inputFile.getPath());

        // This string copies the video stream as it is (-c:v copy), re-encodes only the audio to
        // AAC, and overwrites any existing output because of -y.
        String cmd = String.format("-hide_banner -i \"%s\" -c:v copy -c:a aac -strict experimental -y \"%s\"", inputFile.getPath(), outputFile.getPath());
        Log.i(Config.X_SMART_HOME_TAG + "_" + TAG, "开始转换：" + cmd);
    }

    /**
     * 构建提取视频第一帧图片的FFmpeg命令，当前不执行提取。
     *
     * @param videoPath 输出图片文件的完整路径。
     * @return boolean 始终返回false
     */
    public static boolean extractFirstFrame(String videoPath) {
        File videoThumbnailOutputFile = new File(videoPath);
        // The doubled backslash leaves a single one in the string, so FFmpeg reads select=eq(n\,0)
        // with an escaped comma instead of splitting the filter there. Only frame 0 passes the
        // filter, and -vsync vfr keeps that frame from being duplicated.
        String command = String.format("-ss 0 -i \"%s\" -vf \"select=eq(n\\,0)\" -q:v 2 -vsync vfr \"%s\"", "videoPath", videoThumbnailOutputFile);

        return false;
    }

    /**
     * Matches the MIME type exactly against AAC, MP3, AMR narrowband and AMR wideband, and never
     * reads format. A null mimeType throws NullPointerException from the String switch.
     */
    private static boolean isAudioFormatSupported(String mimeType, MediaFormat format) {
        switch (mimeType) {
            case MediaFormat.MIMETYPE_AUDIO_AAC:
            case MediaFormat.MIMETYPE_AUDIO_MPEG: //mp3
            case "audio/amr-nb":
            case MediaFormat.MIMETYPE_AUDIO_AMR_WB:
                return true;
            default:
                return false;
        }
    }

    /**
     * Only the AVC, HEVC and MPEG-4 MIME types pass. Both AVI MIME types return false, logging a
     * warning when format has the vnd.avi key, and that is the only place format is read. A null
     * mimeType throws NullPointerException.
     */
    private static boolean isVideoFormatSupported(String mimeType, MediaFormat format) {
        switch (mimeType) {
            case MediaFormat.MIMETYPE_VIDEO_AVC:      // H.264
            case MediaFormat.MIMETYPE_VIDEO_HEVC:     // H.265/HEVC
            case MediaFormat.MIMETYPE_VIDEO_MPEG4:    // MPEG-4
                return true;

            case "video/x-msvideo":
            case "video/avi":
                // AVI容器特定格式，可能需要转换
                if (format.containsKey("vnd.avi")) {
                    Log.w("VideoConverter", "AVI specific format may not be supported");
                }
                return false;

            default:
                return false;
        }
    }

    public static void extractFirstFrame(String videoPath, NaxVideoConverterListener listener) {
        File inputFile = new File(videoPath);

        // A missing input is reported as CONVERT_FAILED with both numbers set to 0. A null
        // listener is skipped here and again at the end.
        if (!inputFile.exists()) {
            if (listener != null) {
                listener.apply(0, 0, NaxVideoConverterEnum.CONVERT_FAILED);
            }
            return;
        }

        // 生成输出文件路径：缩略图目录/文件名.jpg
        String baseName = inputFile.getName();
        // The name is cut at its first dot, so abc.d.avi gives abc and .avi gives an empty string.
        // split drops trailing empty pieces, so a name made only of dots yields an empty array and
        // falls back to FileTools.getFileName().
        String uuidString = baseName.split("\\.").length > 0
                ? baseName.split("\\.")[0]
                : FileTools.getFileName();

        // VideoThumbnailPath is joined by plain concatenation, so it must end with a separator:
        // /thumbs/ plus abc gives /thumbs/abc.jpg.
        File outputFile = new File(Config.VideoThumbnailPath + uuidString + ".jpg");

        if (listener != null) {
            listener.apply(0, 0, NaxVideoConverterEnum.CONVERT_FAILED);
        }
    }
}
