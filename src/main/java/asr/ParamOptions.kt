/*
 * Recognition parameters whose defaults are PCM at 16000 Hz, punctuation and inverse text
 * normalization on, intermediate results, word info and disfluency filtering off, and a zero noise
 * threshold.
 */
package asr

import com.lib.nui.constant.NuiSrFormat

data class ParamOptions(
    @NuiSrFormat
    var srFormat: String="pcm",
    var sampleRate: Int = 16000,
    var enableIntermediateResult: Boolean = false,
    var enablePunctuationPrediction: Boolean = true,
    var enableInverseTextNormalization:Boolean=true,
    var maxSentenceSilence:Int=400,//asr容忍的静音时长
    var enableWords:Boolean=false,//词信息，开启后，识别结果将返回包含每个字/词的相关信息
    var enableIgnoreSentenceTimeout:Boolean=false,//忽略断句超时，开启后，即使静音超过断句时长，云端也不会进行断句，结果通过中间结果返回
    var disfluency:Boolean=false,//是否过滤语气词
    var speechNoiseThreshold:Float=0f,
)
