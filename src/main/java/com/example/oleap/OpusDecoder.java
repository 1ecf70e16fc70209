/*
 * Reads an input file of fixed 84-byte records, each a 4-byte header followed by 80 bytes of Opus
 * data, and decodes every payload with a 16 kHz mono decoder using 640-sample frames. The PCM is
 * either written into a WAV file whose header is patched at the end, or written to a temporary PCM
 * file that Mp3Encoder then turns into MP3. The isInitialized flag is shared by init(), decode()
 * and release(). Both file conversions call init() themselves, and they call release() both on
 * success and before rethrowing an IOException.
 */
package com.example.oleap;

import android.util.Log;

import com.theeasiestway.opus.Constants;
import com.theeasiestway.opus.Opus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class OpusDecoder {
    private final Opus codec;
    /**
     * Set only by a successful init() and cleared by release(). decode() refuses to run while it
     * is false, and release() frees the native decoder only when it is true, so a repeated
     * release() does nothing.
     */
    private boolean isInitialized;

    public OpusDecoder() {
        this.codec = new Opus();
        this.isInitialized = false;
    }

    /**
     * 初始化 Opus 解码器。
     * 
     * @return 初始化成功返回true，否则返回false。
     */
    public boolean init() {
        try {
            // The rate and channel count are fixed here, and Mp3Encoder and the WAV header assume
            // the same 16000 Hz mono, so all three must change together.
            Constants.SampleRate sampleRate = Constants.SampleRate.Companion._16000();
            Constants.Channels channels = Constants.Channels.Companion.mono();
            codec.decoderInit(sampleRate, channels);
            isInitialized = true;
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 解码Opus数据。
     * 
     * @param encodedData Opus 编码后的字节数据。
     * @param frameSize 帧大小 (例如：640)。
     * @return 解码后的PCM字节数据。
     */
    public byte[] decode(byte[] encodedData, int frameSize) {
        if (!isInitialized) {
            // Calling decode() before init() throws; failures inside the frame-size lookup or the
            // codec are caught and become a null result that callers must check.
            throw new IllegalStateException("Decoder is not initialized. Call init() first.");
        }
        try {
            return codec.decode(encodedData, Constants.FrameSize.Companion.fromValue(frameSize), 0);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 解码Opus数据，并转换为MP3格式。
     * 
     * @param inputFileName 输入的Opus文件名。
     * @param outputFileName 输出的MP3文件名。
     * @throws IOException 文件I/O错误。
     */
    public void decodeOpusToMp3(String inputFileName, String outputFileName) throws IOException {
        init();
        File inputFile = new File(inputFileName);
        ensureOutputDirExists(outputFileName);

        // 创建一个临时的PCM文件用于存储解码后的数据
        File tempPcmFile = File.createTempFile("decoded", ".pcm");
        Log.d("OpusDecoder", "Input file: " + inputFileName + ", Temp PCM file: " + tempPcmFile.getAbsolutePath());

        try (FileOutputStream fos = new FileOutputStream(tempPcmFile);
             FileInputStream fis = new FileInputStream(inputFile)) {

            // 201600 bytes is exactly 2400 records of 84 bytes, so a full read ends on a record
            // boundary.
            byte[] buffer = new byte[20160 * 10]; // Read buffer, a multiple of the 84-byte frame size
            byte[] bufferEncode = new byte[84];

            int read;
            Constants.FrameSize frameSize = Constants.FrameSize.Companion._640();

            while ((read = fis.read(buffer)) != -1) {
                int offset = 0;
                // Only whole records are consumed. Bytes after the last complete 84-byte record in
                // a single read are not carried into the next read.
                while (offset + 84 <= read) {
                    System.arraycopy(buffer, offset, bufferEncode, 0, 84);

                    byte[] encodedData = new byte[80];
                    // Drops the 4-byte record header and keeps the 80-byte Opus payload.
                    System.arraycopy(bufferEncode, 4, encodedData, 0, 80);

                    // With 16-bit samples, one 640-sample mono frame is 1280 bytes of PCM, which
                    // is 40 ms at 16 kHz.
                    byte[] decodedBytes = codec.decode(encodedData, frameSize, 0);

                    if (decodedBytes != null) {
                        fos.write(decodedBytes);
                    } else {
                        Log.e("OpusDecoder", "Decoding failed for a frame.");
                    }
                    
                    offset += 84;
                }
            }
        } catch (IOException e) {
            // The temporary file is removed and the decoder is released before rethrowing, so a
            // failed read or write leaves neither behind.
            tempPcmFile.delete();
            release();
            throw e;
        }

        Log.d("OpusDecoder", "Temp PCM file size: " + tempPcmFile.length() + " bytes");

        // 将PCM文件转换为MP3格式
        boolean converted = convertPcmToMp3(tempPcmFile.getAbsolutePath(), outputFileName);

        // 删除临时PCM文件
        if (tempPcmFile.exists()) {
            // The file is deleted before the result is checked, so the temporary PCM is removed
            // whether or not the MP3 conversion worked.
            tempPcmFile.delete();
        }
        if (!converted) {
            release();
            throw new IOException("MP3 conversion failed: " + outputFileName);
        }

        Log.i("OpusDecoder", "Decoding and conversion completed successfully. Output saved to " + outputFileName);
        release();
    }

    /**
     * 检查并创建输出文件的目录。
     * 
     * @param outputFileName 输出文件名。
     * @throws IOException 目录创建失败。
     */
    private static void ensureOutputDirExists(String outputFileName) throws IOException {
        File outputFile = new File(outputFileName);
        File parentDir = outputFile.getParentFile();
        // A bare file name has no parent, so nothing is created and the file lands in the current
        // directory. If mkdirs() fails, an IOException is thrown before any output is opened.
        if (parentDir != null && !parentDir.exists()) {
            Log.d("OpusDecoder", "Output directory does not exist, creating: " + parentDir.getAbsolutePath());
            if (parentDir.mkdirs()) {
                Log.d("OpusDecoder", "Output directory created successfully.");
            } else {
                Log.e("OpusDecoder", "Failed to create output directory: " + parentDir.getAbsolutePath());
                throw new IOException("Failed to create output directory: " + parentDir.getAbsolutePath());
            }
        }
    }

    /**
     * 调用Mp3Encoder将PCM转换为MP3。
     * 
     * @param pcmFilePath 临时PCM文件路径。
     * @param mp3FilePath 输出MP3文件路径。
     * @return 转换成功返回true，否则返回false。
     */
    private boolean convertPcmToMp3(String pcmFilePath, String mp3FilePath) {
        // A fresh encoder is made for each call. Its static block loads the native library on
        // first use.
        Mp3Encoder encoder = new Mp3Encoder();
        return encoder.convertPcmToMp3(pcmFilePath, mp3FilePath);
    }

    /**
     * 解码Opus数据，并转换为WAV格式。
     * 
     * @param inputFileName 输入的Opus文件名。
     * @param outputFileName 输出的WAV文件名。
     * @throws IOException 文件I/O错误。
     */
    public void decodeOpusToWav(String inputFileName, String outputFileName) throws IOException {
        // 初始化解码器
        init();

        File inputFile = new File(inputFileName);
        ensureOutputDirExists(outputFileName);

        Log.d("OpusDecoder", "Input file: " + inputFileName);

        // 每一帧为84字节：4个字节的头，80个字节的Opus数据
        try (FileOutputStream fos = new FileOutputStream(outputFileName);
             FileInputStream fis = new FileInputStream(inputFile)) {

            Constants.FrameSize frameSize = Constants.FrameSize.Companion._640();
            // 分块读取数据
            byte[] buffer = new byte[20160 * 10];
            byte[] bufferEncode = new byte[84];
            int read;
            // Counts only bytes from frames that decoded. After the loop this total patches the
            // placeholder header while the stream is still open. For example, 100 good frames give
            // 128000.
            int totalPcmSize = 0;

            // 写入WAV头占位 (之后会更新它)
            fos.write(createWavHeader(0, 16000, 1, 16));

            // 循环读取和解码
            while ((read = fis.read(buffer)) != -1) {
                int offset = 0;
                // 检查是否有足够的数据来组成一个完整的帧
                while (offset + 84 <= read) {
                    // 从缓冲区复制84字节的一帧到bufferEncode
                    System.arraycopy(buffer, offset, bufferEncode, 0, 84);

                    // 提取实际的Opus数据（跳过前4字节）
                    byte[] encodedData = new byte[80];
                    System.arraycopy(bufferEncode, 4, encodedData, 0, 80);

                    // 解码Opus数据
                    byte[] decodedBytes = codec.decode(encodedData, frameSize, 0);

                    // A frame that fails is logged and skipped without writing silence, so the WAV
                    // can be shorter than the input's record count implies.
                    if (decodedBytes != null) {
                        fos.write(decodedBytes);
                        totalPcmSize += decodedBytes.length;
                    } else {
                        Log.e("OpusDecoder", "Decoding failed for a frame.");
                    }

                    // 移动到下一帧
                    offset += 84;
                }
                // 本次读取中不足一帧的剩余数据会被忽略
            }

            // 更新WAV头
            updateWavHeader(new File(outputFileName), totalPcmSize, 16000, 1, 16);
        } catch (IOException e) {
            release();
            throw e;
        }

        Log.i("OpusDecoder", "Decoding and WAV conversion completed successfully. Output saved to " + outputFileName);
        release();
    }

    /**
     * 创建WAV文件头。
     * 
     * @param pcmDataSize PCM数据大小。
     * @param sampleRate 采样率。
     * @param channels 声道数。
     * @param bitsPerSample 采样位数。
     * @return WAV文件头字节数组。
     */
    private byte[] createWavHeader(int pcmDataSize, int sampleRate, int channels, int bitsPerSample) {
        // This is the standard 44-byte PCM header, with the RIFF, fmt and data chunks in that
        // order.
        byte[] header = new byte[44];
        // For 16000 Hz, 1 channel and 16 bits, the byte rate is 16000 × 1 × 2 = 32000 bytes per
        // second.
        int byteRate = sampleRate * channels * (bitsPerSample / 8);
        // The RIFF size field excludes the 8-byte "RIFF" tag and size field, which leaves 36
        // header bytes plus the data.
        int totalDataLength = pcmDataSize + 36; // Total file size - 8

        ByteBuffer bb = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);

        bb.put("RIFF".getBytes());
        bb.putInt(totalDataLength);
        bb.put("WAVE".getBytes());
        bb.put("fmt ".getBytes());
        bb.putInt(16); // Sub-chunk size for PCM
        bb.putShort((short) 1); // AudioFormat (1 for PCM)
        bb.putShort((short) channels);
        bb.putInt(sampleRate);
        bb.putInt(byteRate);
        bb.putShort((short) (channels * (bitsPerSample / 8))); // Block align
        bb.putShort((short) bitsPerSample);
        bb.put("data".getBytes());
        bb.putInt(pcmDataSize);

        return header;
    }

    /**
     * 更新WAV文件头。
     * 
     * @param wavFile WAV文件。
     * @param pcmDataSize PCM数据大小。
     * @param sampleRate 采样率。
     * @param channels 声道数。
     * @param bitsPerSample 采样位数。
     * @throws IOException 文件I/O错误。
     */
    private void updateWavHeader(File wavFile, int pcmDataSize, int sampleRate, int channels, int bitsPerSample) throws IOException {
        try (RandomAccessFile raf = new RandomAccessFile(wavFile, "rw")) {
            // Update total data length (WAV header fields are little-endian)
            raf.seek(4);
            // RandomAccessFile.writeInt writes big-endian, so the bytes are reversed to keep the
            // field little-endian. Offset 4 is the RIFF size; for 1280 data bytes it becomes 1316.
            raf.writeInt(Integer.reverseBytes(pcmDataSize + 36));

            // Update data chunk size
            raf.seek(40);
            // Offset 40 is the data chunk size, the last four bytes of the 44-byte header.
            raf.writeInt(Integer.reverseBytes(pcmDataSize));
        }
    }

    /**
     * 释放解码器资源。
     */
    public void release() {
        // Guarding on the flag means release() is safe to call after a failed init() or after an
        // earlier release.
        if (isInitialized) {
            codec.decoderRelease();
            isInitialized = false;
        }
    }
}
