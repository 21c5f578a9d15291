/*
 * Turns audio from a raw resource, a content Uri or a path string into an IntArray of amplitudes
 * with Amplituda. Each public loader builds a new Amplituda, starts processing and hands the
 * output to deliverAmplitudes. That method passes an error listener that prints the stack trace,
 * then calls onSuccess with the amplitude list converted to ints.
 */
package app.media

import android.content.Context
import android.net.Uri
import com.lib.amplituda.Amplituda
import com.lib.amplituda.AmplitudaProcessingOutput
import com.lib.amplituda.callback.AmplitudaErrorListener
import com.lib.amplituda.exceptions.AmplitudaException

object WaveformLoader {

    @JvmStatic
    fun loadFromResource(context: Context, rawRes: Int, onSuccess: (IntArray) -> Unit) {
        val amplituda = Amplituda(context)
        deliverAmplitudes(amplituda.processAudio(rawRes), onSuccess)
    }

    @JvmStatic
    fun loadFromUri(context: Context, uri: Uri, onSuccess: (IntArray) -> Unit) {
        val amplituda = Amplituda(context)
        // The Uri is first copied into a cache file by uriToFile, so processing works on a File.
        deliverAmplitudes(amplituda.processAudio(context.uriToFile(uri)), onSuccess)
    }

    @JvmStatic
    fun loadFromPath(context: Context, pathOrUrl: String, onSuccess: (IntArray) -> Unit) {
        val amplituda = Amplituda(context)
        deliverAmplitudes(amplituda.processAudio(pathOrUrl), onSuccess)
    }

    private fun deliverAmplitudes(
        output: AmplitudaProcessingOutput<*>,
        onSuccess: (IntArray) -> Unit,
    ) {
        val amplitudes = output.get(AmplitudaErrorListener {
            logError(it)
        }).amplitudesAsList().toIntArray()

        onSuccess(amplitudes)
    }

    private fun logError(exception: AmplitudaException) = exception.printStackTrace()
}
