/*
 * Runs the FFmpegCommands argument arrays through the RxFFmpegInvoke singleton and returns the
 * integer result. Each wrapper builds one command and passes it to runCommandArray.
 * runCommandArray turns any thrown error into -1, so callers get a code rather than an exception.
 * The same -1 comes back when convertAudio refuses its input, so callers cannot tell a refusal
 * from a failure.
 */
package media.ffmpeg

import media.command.FFmpegCommands

import io.microshow.rxffmpeg.RxFFmpegInvoke

/**
 * 封装ffmpeg操作
 */
class FFmpegRunner {

    companion object {

        const val LOG_LEVEL = 0

        @JvmStatic
        fun runCommandArray(cmd: Array<String>): Int {
            // Catches Throwable, so Errors as well as Exceptions are printed and reported as -1.
            try {
                return RxFFmpegInvoke.getInstance().runCommand(cmd, null)
            } catch (e: Throwable) {
                e.printStackTrace()
            }
            return -1
        }

        fun convertAudio(srcPath: String, tarPath: String, bitRate: Int, sampleRate: Int): Int {
            // With neither rate set, the command would only change the codec and channel count, so
            // nothing runs and -1 is returned.
            if (bitRate <= 0 && sampleRate <= 0) {
                return -1
            }
            return runCommandArray(
                FFmpegCommands.buildMp3Command(
                    srcPath,
                    tarPath,
                    bitRate,
                    sampleRate
                )
            )
        }

        fun concatAudio(srcPath1: String, srcPath2: String, tarPath: String): Int {
            return runCommandArray(
                FFmpegCommands.buildConcatCommand(srcPath1, srcPath2, tarPath)
            )
        }

        fun convertAudioFormat(srcPath: String, tarPath: String): Int {
            return runCommandArray(
                FFmpegCommands.buildCopyCommand(srcPath, tarPath)
            )
        }

        fun cutAudio(srcPath: String, tarPath: String, startTime: Long, endTime: Long): Int {
            return runCommandArray(
                FFmpegCommands.buildTrimCommand(srcPath, tarPath, startTime, endTime)
            )
        }

        fun reverseAudio(srcPath: String, tarPath: String): Int {
            return runCommandArray(
                FFmpegCommands.buildReverseCommand(srcPath, tarPath)
            )

        }

        /**
         * 淡入淡出设置
         *
         * @param fadeInS 淡入持续时间（秒）
         * @param fadeOutS 淡出持续时间（秒）
         * @param fadeOutStartS 开始淡出的时间点
         */
        fun fadeInOutAudio(
            srcPath: String,
            tarPath: String,
            fadeInS: Float,
            fadeOutStartS: Float,
            fadeOutS: Float
        ): Int {
            return runCommandArray(
                FFmpegCommands.buildFadeInOutCommand(srcPath, tarPath, fadeInS, fadeOutStartS, fadeOutS)
            )
        }

        /**
         * Applies volume and tempo through buildVolumeCommand. For example, volume 1 and speed 1
         * produce a plain re-encode of the input.
         */
        fun fadeOutAudio(srcPath: String, tarPath: String, volume: Float, speed: Float): Int {
            return runCommandArray(
                FFmpegCommands.buildVolumeCommand(srcPath, tarPath, volume, speed)
            )
        }


        @JvmStatic
        fun runCommandLine(cmd: String): Int {
            // Splits on single spaces and ignores quotes. "-i my song.mp3 out.mp3" becomes four
            // arguments and breaks the path, and a double space gives an empty argument.
            val cmds = cmd.split(" ").toTypedArray()
            return runCommandArray(cmds)
        }


        @JvmStatic
        fun exit() {
            RxFFmpegInvoke.getInstance().exit()
        }
    }
}
