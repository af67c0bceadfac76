package com.welsara.kk.ScreenCap;

import android.media.MediaCodec;

import java.nio.ByteBuffer;

import com.welsara.kk.util.AppLogger;

/**
 * Reads PCM from audioRecord into audioEncoder until status is Stopped or audioEos is set. It then
 * releases both objects and nulls their fields.
 */
class AudioEncodeThread extends Thread {
    final ScreenCap cap;

    AudioEncodeThread(ScreenCap capture) {
        this.cap = capture;
    }

    @Override
    public void run() {
        int bytesRcd;
        int samplesQueued;
        boolean eosQueued = false;

        AppLogger.info(cap.tag, "AudioEncodeThread started");
        samplesQueued = 0;

        // take audio data & encode
        int bufsize = 1024 * 8;
        while ((CaptureStatus.Status_Stopped != cap.status) && !cap.audioEos) {
            // Blocks on pauseLock until notified. After waking it rechecks paused and status,
            // because of the continue. paused is read again under the lock that resume and stop
            // notify under, so a wakeup between the two reads is not lost.
            if (cap.paused) {
                synchronized (cap.pauseLock) {
                    try {
                        if (cap.paused)
                            cap.pauseLock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                continue;
            }
            // After END_OF_STREAM the codec takes no input: only its output is drained.
            if (eosQueued) {
                cap.drainAudioEncoder();
                continue;
            }

            // The read size is capped at audioBuffer's length. Once the first input buffer is
            // seen, the size becomes that buffer's capacity, still capped here.
            bufsize = cap.audioBuffer.length > bufsize ? bufsize : cap.audioBuffer.length;
            bytesRcd = cap.audioRecord.read(cap.audioBuffer, 0, bufsize);
            AppLogger.debug(cap.tag, "AudioEncodeThread read byte=" + bytesRcd + ",mAudioBuffer.length=" + cap.audioBuffer.length);
            if (bytesRcd <= 0)
                continue;

            int offset = 0;
            while (bytesRcd > 0) {
                ByteBuffer[] inputBuffers;
                int bufferIndex;
                try {
                    inputBuffers = cap.audioEncoder.getInputBuffers();
                    bufferIndex = cap.audioEncoder.dequeueInputBuffer(0);
                } catch (IllegalStateException ex) {
                    break;
                }
                // No input buffer is free yet. The same bytes are retried at once, without
                // sleeping.
                if (bufferIndex < 0)
                    continue;

                ByteBuffer inputBuffer = inputBuffers[bufferIndex];
                inputBuffer.clear();
                // samplesQueued only works as a flag, so bufsize is taken from the first dequeued
                // buffer only.
                if (samplesQueued == 0) {
                    bufsize = inputBuffer.capacity();
                    samplesQueued = 1;
                }
                int bytesQueued;
                // A read larger than one input buffer is split across several buffers, and offset
                // tracks how far it got.
                if (bytesRcd > inputBuffer.capacity()) {
                    bytesQueued = inputBuffer.capacity();
                    inputBuffer.put(cap.audioBuffer, offset, bytesQueued);
                } else {
                    inputBuffer.put(cap.audioBuffer, offset, bytesRcd);
                    bytesQueued = bytesRcd;
                }
                // Advances by the duration of the queued bytes in microseconds, before queuing. So
                // the first buffer's timestamp is its own length, not 0. Example: 4096 bytes at
                // 44100 Hz with 4 sample bytes gives 4096/44100/4*1e6 ≈ 23219.
                cap.syncTimestamp = (long) (bytesQueued / (double) ScreenCap.sampleRate / ScreenCap.getSampleBytes(cap, ScreenCap.audioFormat, ScreenCap.channelConfig) * 1000000.0 + cap.syncTimestamp);
                AppLogger.info(cap.tag, "AudioEncodeThread inputBuffer.capacity()=" + inputBuffer.capacity() + ",mAudioTimeStamp=" + cap.syncTimestamp + ",bytesqueued=" + bytesQueued);

                int flag = 0;
                // The first buffer queued while Stopping carries END_OF_STREAM, and is the last.
                if (cap.status == CaptureStatus.Status_Stopping) {
                    flag = MediaCodec.BUFFER_FLAG_END_OF_STREAM;
                    eosQueued = true;
                }
                cap.audioEncoder.queueInputBuffer(bufferIndex, 0, bytesQueued, cap.syncTimestamp, flag);
                AppLogger.debug(cap.tag, "audio data input length=" + bytesQueued + "mAudioTimeStamp=" + cap.syncTimestamp + "flag=" + flag);

                bytesRcd -= bytesQueued;
                offset += bytesQueued;
                cap.drainAudioEncoder();
                if (eosQueued)
                    break;
            }
        }

        // The codec is torn down before the recorder. Both fields are null afterwards, so later
        // users must check for null.
        cap.audioEncoder.stop();
        cap.audioEncoder.release();
        cap.audioEncoder = null;
        cap.audioRecord.stop();
        cap.audioRecord.release();
        cap.audioRecord = null;
        AppLogger.info(cap.tag, "AudioEncodeThread end");
    }
}
