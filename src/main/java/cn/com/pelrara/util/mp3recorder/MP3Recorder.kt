package cn.com.pelrara.util.mp3recorder

import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.util.Log
import de.sciss.jump3r.mp3.BitStream
import de.sciss.jump3r.mp3.GainAnalysis
import de.sciss.jump3r.mp3.ID3Tag
import de.sciss.jump3r.mp3.Lame
import de.sciss.jump3r.mp3.LameGlobalFlags
import de.sciss.jump3r.mp3.MPEGMode
import de.sciss.jump3r.mp3.Presets
import de.sciss.jump3r.mp3.Quantize
import de.sciss.jump3r.mp3.QuantizePVT
import de.sciss.jump3r.mp3.Reservoir
import de.sciss.jump3r.mp3.Takehiro
import de.sciss.jump3r.mp3.VBRTag
import de.sciss.jump3r.mp3.Version
import de.sciss.jump3r.mpg.Common
import de.sciss.jump3r.mpg.Interface
import de.sciss.jump3r.mpg.MPGLib
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream

/**
 * 录音并编码成 MP3：start2() 用 AudioRecord（单声道、16 位 PCM、sampleRate）在后台线程录音，
 * 边录边用 LAME（jump3r）编码写入 path；stop() 结束录音、冲刷编码器并关闭文件。
 */
class MP3Recorder(private val path: String?, private val sampleRate: Int) {

    @Volatile
    private var recording = false
    private var worker: Thread? = null

    /**
     * 开始录音；已在录音时不重复开始
     */
    @Synchronized
    fun start2() {
        if (recording) return
        val file = File(requireNotNull(path) { "MP3Recorder needs an output path" })
        val minBufferSize = AudioRecord.getMinBufferSize(sampleRate, CHANNEL, ENCODING)
        // 至少能放下 0.1 秒的声音
        val bufferSize = Math.max(minBufferSize, sampleRate / 10 * BYTES_PER_SAMPLE)
        val audioRecord = AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, CHANNEL, ENCODING, bufferSize)
        if (audioRecord.state != AudioRecord.STATE_INITIALIZED) {
            audioRecord.release()
            throw IllegalStateException("AudioRecord could not be initialized")
        }
        val encoder = Mp3Encoder(sampleRate)
        val output = FileOutputStream(file)
        audioRecord.startRecording()
        recording = true
        worker = Thread({ record(audioRecord, encoder, output, bufferSize / BYTES_PER_SAMPLE) }, "MP3Recorder").apply {
            start()
        }
    }

    /**
     * 停止录音，等后台线程写完 MP3 的最后几帧并关闭文件后返回；未在录音时什么也不做
     */
    fun stop() {
        val thread: Thread
        synchronized(this) {
            thread = worker ?: return
            recording = false
            worker = null
        }
        thread.join()
    }

    private fun record(audioRecord: AudioRecord, encoder: Mp3Encoder, output: OutputStream, samplesPerRead: Int) {
        val pcm = ShortArray(samplesPerRead)
        try {
            while (recording) {
                val read = audioRecord.read(pcm, 0, pcm.size)
                if (read < 0) {
                    Log.e(TAG, "AudioRecord.read failed: $read")
                    break
                }
                if (read > 0) output.write(encoder.encode(pcm, read))
            }
        } catch (e: Exception) {
            Log.e(TAG, "recording failed", e)
        } finally {
            recording = false
            try {
                audioRecord.stop()
            } catch (e: IllegalStateException) {
                Log.e(TAG, "AudioRecord.stop failed", e)
            }
            audioRecord.release()
            try {
                output.use { it.write(encoder.flush()) }
            } catch (e: Exception) {
                Log.e(TAG, "finishing the mp3 file failed", e)
            } finally {
                encoder.close()
            }
        }
    }

    /**
     * jump3r 的 LAME 编码器（单声道 CBR），各模块按 LAME 的方式相互连接
     */
    private class Mp3Encoder(sampleRate: Int) {
        private val lame = Lame()
        private val flags: LameGlobalFlags
        private var mp3Buffer = ByteArray(MIN_MP3_BUFFER)

        init {
            val gainAnalysis = GainAnalysis()
            val bitStream = BitStream()
            val presets = Presets()
            val quantizePvt = QuantizePVT()
            val quantize = Quantize()
            val vbrTag = VBRTag()
            val version = Version()
            val id3Tag = ID3Tag()
            val reservoir = Reservoir()
            val takehiro = Takehiro()
            val mpgLib = MPGLib()
            val mpgInterface = Interface()
            val common = Common()
            lame.setModules(gainAnalysis, bitStream, presets, quantizePvt, quantize, vbrTag, version, id3Tag, mpgLib)
            bitStream.setModules(gainAnalysis, mpgLib, version, vbrTag)
            id3Tag.setModules(bitStream, version)
            presets.setModules(lame)
            quantize.setModules(bitStream, reservoir, quantizePvt, takehiro)
            quantizePvt.setModules(takehiro, reservoir, lame.enc.psy)
            reservoir.setModules(bitStream)
            takehiro.setModules(quantizePvt)
            vbrTag.setModules(lame, bitStream, version)
            mpgLib.setModules(mpgInterface, common)
            mpgInterface.setModules(vbrTag, common)

            flags = lame.lame_init()
            flags.num_channels = 1
            flags.in_samplerate = sampleRate
            flags.mode = MPEGMode.MONO
            flags.brate = BITRATE_KBPS
            flags.quality = QUALITY
            // 不写 Xing/ID3 标签：文件只含音频帧，停止后无需回头改写文件头
            flags.bWriteVbrTag = false
            id3Tag.id3tag_init(flags)
            flags.write_id3tag_automatic = false
            val result = lame.lame_init_params(flags)
            if (result < 0) throw IllegalStateException("lame_init_params failed: $result")
        }

        /**
         * 编码 pcm 的前 count 个采样，返回这次产出的 MP3 字节（可能为空，LAME 会攒够一帧再输出）
         */
        fun encode(pcm: ShortArray, count: Int): ByteArray {
            // lame_encode_buffer_int 取满 32 位幅度的采样：16 位采样左移 16 位
            val samples = IntArray(count) { pcm[it].toInt() shl 16 }
            ensureBuffer(count)
            val size = lame.lame_encode_buffer_int(flags, samples, samples, count, mp3Buffer, 0, mp3Buffer.size)
            if (size < 0) throw IllegalStateException("lame_encode_buffer_int failed: $size")
            return mp3Buffer.copyOf(size)
        }

        /**
         * 输出编码器中剩余的帧
         */
        fun flush(): ByteArray {
            val size = lame.lame_encode_flush(flags, mp3Buffer, 0, mp3Buffer.size)
            if (size < 0) throw IllegalStateException("lame_encode_flush failed: $size")
            return mp3Buffer.copyOf(size)
        }

        fun close() {
            lame.lame_close(flags)
        }

        private fun ensureBuffer(samples: Int) {
            // LAME 的最坏情况：1.25 × 采样数 + 7200 字节
            val needed = (1.25 * samples).toInt() + MIN_MP3_BUFFER
            if (mp3Buffer.size < needed) mp3Buffer = ByteArray(needed)
        }
    }

    companion object {
        private const val TAG = "MP3Recorder"
        private const val CHANNEL = AudioFormat.CHANNEL_IN_MONO
        private const val ENCODING = AudioFormat.ENCODING_PCM_16BIT
        private const val BYTES_PER_SAMPLE = 2
        private const val BITRATE_KBPS = 32
        private const val QUALITY = 5
        private const val MIN_MP3_BUFFER = 7200
    }
}
