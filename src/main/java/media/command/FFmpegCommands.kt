/*
 * Builds ffmpeg argument arrays for RxFFmpeg, one builder per audio edit: volume and tempo, mp3
 * conversion, joining two files, plain transcoding, trimming, fades and reversal. Each builder
 * appends to a fresh RxFFmpegCommandList in a fixed order: the input, then filters or codec
 * options, then the output path. Every builder passes AppProfile.LOG_DEBUG to build. Nothing runs
 * here; FFmpegRunner hands the arrays to RxFFmpegInvoke. Only the volume and fade builders add -y,
 * so the other commands carry no overwrite flag for an existing target.
 */
package media.command

import app.AppProfile

import com.lib.base.util.TimeUtils

import io.microshow.rxffmpeg.RxFFmpegCommandList

/**
 * 基础音频剪辑命令
 * eg. val result = RxFFmpegInvoke.getInstance().runCommand(cmd, null)
 **/
class FFmpegCommands {

    companion object {

        /**
         * 音量设置
         */
        fun buildVolumeCommand(
            srcPath: String,
            tarPath: String,
            volume: Float,
            speed: Float
        ): Array<String> {
            // Example: volume 0.5 and speed 1.5 give "-i src -af volume=0.5,atempo=1.5 -y tar".
            // With both at 1 no -af is added, and the command just re-encodes the input.
            val cmdList = RxFFmpegCommandList()
            cmdList.append("-i")
            cmdList.append(srcPath)
            val sb = StringBuilder()
            // Exact float comparison, so a value such as 0.9999 still adds a filter.
            if (volume != 1f) {
                sb.append("volume=$volume")
            }
            if (speed != 1f) {
                // The comma chains the two filters in series. It is written only when a volume
                // filter came first.
                if (sb.isNotEmpty()) {
                    sb.append(",")
                }
                sb.append("atempo=$speed")
            }
            if (sb.isNotEmpty()) {
                cmdList.append("-af")
                cmdList.append(sb.toString())
            }
            cmdList.append("-y")
            cmdList.append(tarPath)
            return cmdList.build(AppProfile.LOG_DEBUG)
        }

        /**
         * 转换为mp3
         * bitRate 输出码率
         */
        fun buildMp3Command(
            srcPath: String,
            tarPath: String,
            bitRate: Int,
            sampleRate: Int
        ): Array<String> {
            // For example, bitRate 128000 and sampleRate 44100 give "-i src -b:a 128000 -acodec
            // mp3 -ar 44100 -ac 1 tar". ffmpeg reads a plain number as bits per second.
            val cmdList = RxFFmpegCommandList()
            cmdList.append("-i")
            cmdList.append(srcPath)
            // A zero or negative bitRate or sampleRate leaves that flag out, so ffmpeg's default
            // applies. FFmpegRunner.convertAudio returns -1 when both are non-positive.
            if (bitRate > 0) {
                cmdList.append("-b:a")
                cmdList.append(bitRate.toString())
            }
            cmdList.append("-acodec")
            cmdList.append("mp3")
            if (sampleRate > 0) {
                cmdList.append("-ar")
                cmdList.append(sampleRate.toString()) // 采样率
            }
            // The output is always mixed down to one channel, whatever the source layout.
            cmdList.append("-ac")
            cmdList.append("1") // 单声道
            cmdList.append(tarPath)
            return cmdList.build(AppProfile.LOG_DEBUG)
        }

        /**
         * 音频合并
         */
        fun buildConcatCommand(srcPath1: String, srcPath2: String, tarPath: String): Array<String> {
            // Decodes both inputs and joins their first audio streams end to end: two segments, no
            // video, one audio output. The filter output has no label, so ffmpeg maps it to
            // tarPath by itself.
            return RxFFmpegCommandList()
                .append("-i")
                .append(srcPath1)
                .append("-i")
                .append(srcPath2)
                .append("-filter_complex")
                .append("[0:a][1:a]concat=n=2:v=0:a=1")
                .append(tarPath)
                .build(AppProfile.LOG_DEBUG)
        }

        /**
         * 格式转换通用
         */
        fun buildCopyCommand(srcPath: String, tarPath: String): Array<String> {
            // No codec or stream-copy option is given, so ffmpeg chooses the encoder from the
            // tarPath container and transcodes.
            return RxFFmpegCommandList()
                .append("-i")
                .append(srcPath)
                .append(tarPath)
                .build(AppProfile.LOG_DEBUG)

        }

        /**
         * 音频裁剪
         */
        fun buildTrimCommand(
            srcPath: String,
            tarPath: String,
            startTime: Long,
            endTime: Long
        ): Array<String> {
            // -ss and -to come after -i, so they act on output time; the audio is encoded again,
            // so the cut falls on the millisecond (a stream copy cuts only between packets).
            return RxFFmpegCommandList()
                .append("-i")
                .append(srcPath)
                .append("-ss")
                .append(TimeUtils.formatTimeMillis(startTime))
                .append("-to")
                .append(TimeUtils.formatTimeMillis(endTime))
                .append(tarPath)
                .build(AppProfile.LOG_DEBUG)
        }

        /**
         * 淡入淡出处理
         * @param fadeInS 淡入持续时间（秒）
         * @param fadeOutS 淡出持续时间（秒）
         * @param fadeOutStartS 开始淡出的时间点
         */
        fun buildFadeInOutCommand(
            srcPath: String,
            tarPath: String,
            fadeInS: Float,
            fadeOutStartS: Float,
            fadeOutS: Float
        ): Array<String> {
            // -map 0:a keeps only the audio streams of the input, so video and cover art are
            // dropped. The -filter_complex argument is appended by the when below.
            val cmd = RxFFmpegCommandList()
                .append("-i")
                .append(srcPath)
                .append("-map")
                .append("0:a")
                .append("-filter_complex")

            // In afade, ss is the start sample and st is the start time in seconds. Example: 2, 28
            // and 2 give "afade=t=in:ss=0:d=2.0,afade=t=out:st=28.0:d=2.0".
            val fadeIn = "afade=t=in:ss=0:d=$fadeInS"
            val fadeOut = "afade=t=out:st=$fadeOutStartS:d=$fadeOutS"

            // A fade whose duration is zero or negative is left out, and both fades are chained
            // when both are positive.
            when {
                fadeInS > 0f && fadeOutS > 0f -> {
                    cmd.append("$fadeIn,$fadeOut")
                }

                fadeInS > 0f -> {
                    cmd.append(fadeIn)
                }

                fadeOutS > 0f -> {
                    cmd.append(fadeOut)
                }

                else -> {
                    // anull passes the audio through unchanged, so -filter_complex still gets an
                    // argument when neither fade applies.
                    cmd.append("anull")
                }
            }
            cmd.append("-y") // 覆盖已存在文件
                .append(tarPath)
            return cmd.build(AppProfile.LOG_DEBUG)
        }

        /**
         * Same filter as the fade-in branch above, but with no duration check: a zero or negative
         * fadeInS is written as it is.
         */
        fun buildFadeInCommand(
            srcPath: String,
            tarPath: String,
            fadeInS: Float
        ): Array<String> {
            return RxFFmpegCommandList()
                .append("-i")
                .append(srcPath)
                .append("-map")
                .append("0:a")
                .append("-filter_complex")
                .append("afade=t=in:ss=0:d=$fadeInS")
                .append("-y")
                .append(tarPath)
                .build(AppProfile.LOG_DEBUG)
        }

        /**
         * fadeOutStartS is an absolute time from the start of the input, not an offset from the
         * end. For a 30 s clip with a 3 s fade, pass 27.
         */
        fun buildFadeOutCommand(
            srcPath: String,
            tarPath: String,
            fadeOutStartS: Float,
            fadeOutS: Float
        ): Array<String> {
            return RxFFmpegCommandList()
                .append("-i")
                .append(srcPath)
                .append("-map")
                .append("0:a")
                .append("-filter_complex")
                .append("afade=t=out:st=$fadeOutStartS:d=$fadeOutS")
                .append("-y") // 覆盖已存在文件
                .append(tarPath)
                .build(AppProfile.LOG_DEBUG)
        }

        /**
         * areverse has to buffer the whole decoded clip before it can write the first sample, so
         * memory use grows with the input length.
         */
        fun buildReverseCommand(srcPath: String, tarPath: String): Array<String> {
            return RxFFmpegCommandList()
                .append("-i")
                .append(srcPath)
                .append("-af")
                .append("areverse")
                .append("-preset")
                .append("superfast")
                .append(tarPath)
                .build(AppProfile.LOG_DEBUG)
        }
    }
}
