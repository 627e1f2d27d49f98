/*
 * Converts FLV-wrapped H.264 data into Annex B byte streams and parses a sequence parameter set to
 * get the picture size; it also has small byte helpers. The SPS readers readBits, readUe and
 * readSe all advance the static bitPosition. parseSps resets that cursor to zero first, so one
 * parse must finish before another begins and the readers must be called in bitstream order.
 */
package com.garretix.sdk.common;

import android.util.Log;

public class H264Utils {
    /**
     * An interruption is caught and printed, so the method returns early without rethrowing and
     * the thread's interrupt status stays cleared.
     */
    public static void sleepQuietly(long sleepTime) {
        try {
            Thread.sleep(sleepTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //输入FLV 包
    //返回 AnnexB 起始码(4 bytes) + NALU 数据
    public static byte[] flvPacketToAnnexB(byte[] packet) {
        // Bytes 0 to 8 hold the FLV video header (frame/codec byte, packet type, three-byte
        // composition time) and then a four-byte big-endian NALU length, so a shorter packet has
        // no length to read.
        if (packet == null || packet.length < 9) {
            Log.d("makePackage", "packet too short");
            return null;
        }

        // 0x17 and 0x27 mark AVC key and inter frames; any other value is only logged and
        // conversion continues.
        if (packet[0] != 0x17 && packet[0] != 0x27) {
            Log.d("makePackage", "error");
        }

        // Example: length bytes 00 00 01 00 give 256, so a packet of at least 265 bytes yields a
        // 260-byte result.
        int naluSize = (packet[5] & 0xff) << 24;
        naluSize |= (packet[6] & 0xff) << 16;
        naluSize |= (packet[7] & 0xff) << 8;
        naluSize |= (packet[8] & 0xff);

        // Lengths above 10 MiB are rejected. A first length byte of 0x80 or more makes the int
        // negative, and the next check rejects that.
        if (naluSize > (1 << 20) * 10) {
            Log.d("makePackage", "length error. length = " + naluSize);
            return null;
        }

        if (naluSize < 0 || naluSize > packet.length - 9) {
            Log.d("makePackage", "length error. length = " + naluSize);
            return null;
        }

        byte[] annexb = null;

        try {
            annexb = new byte[(naluSize + 4)];
        } catch (Exception e) {
            return null;
        }

        annexb[0] = 0;
        annexb[1] = 0;
        annexb[2] = 0;
        annexb[3] = 1;

        // Only the first NALU after the length field is copied; any later NALUs in the packet are
        // ignored.
        System.arraycopy(packet, 9, annexb, 4, naluSize);
        return annexb;
    }

    //输入FLV包中SPS、PPS
    //返回所有NAL的 AnnexB格式
    public static byte[] avcConfigToAnnexB(byte[] avcc) {
        // Offset 11 skips the five-byte FLV video header and six bytes of the decoder
        // configuration record (version, profile, compatibility, level, length size, SPS count),
        // landing on the first SPS length.
        int index = 11;

        if (avcc == null || avcc.length < index + 2) {
            return null;
        }

        int spsSize = (avcc[index] & 0xff) << 8;
        index++;
        spsSize |= avcc[index] & 0xFF;

        // Index 12 is the low SPS length byte, so the SPS data starts at 13. The check requires
        // room for the SPS, the PPS count byte and the two PPS length bytes.
        if (avcc.length < index + 1 + spsSize + 3) {
            return null;
        }

        byte[] sps = new byte[spsSize];

        index++;
        int temp = 0;
        while (temp < spsSize) {
            sps[temp++] = avcc[index++];
        }


        // Skips the PPS count byte; only the first SPS and the first PPS are taken, whatever the
        // counts say.
        index++;
        int ppsSize = (avcc[index] & 0xff) << 8;
        ++index;
        ppsSize |= avcc[index] & 0xff;
        // index is on the low PPS length byte here, so the PPS data starts at index + 1.
        if (avcc.length < index + 1 + ppsSize) {
            return null;
        }
        byte[] pps = new byte[ppsSize];

        ++index;
        temp = 0;
        while (temp < ppsSize) {
            pps[temp++] = avcc[index++];
        }

        // The output is a start code, the SPS, a start code and the PPS; a 25-byte SPS and a
        // 4-byte PPS give 8 + 25 + 4 = 37 bytes.
        byte[] annexb = new byte[8 + spsSize + ppsSize];
        annexb[0] = 0;
        annexb[1] = 0;
        annexb[2] = 0;
        annexb[3] = 1;

        for (index = 0; index < spsSize; index++) {
            annexb[index + 4] = sps[index];
        }

        annexb[4 + spsSize] = 0;
        annexb[5 + spsSize] = 0;
        annexb[6 + spsSize] = 0;
        annexb[7 + spsSize] = 1;

        for (index = 0; index < ppsSize; index++) {
            annexb[index + 8 + spsSize] = pps[index];
        }

        return annexb;
    }

    /**
     * Bit cursor shared by every reader below, counting from the most significant bit of buf[0].
     */
    static int bitPosition = 0;

    /**
     * Decodes one unsigned Exp-Golomb value: it counts leading zero bits, skips the 1 bit, then
     * reads that many bits. For example, bits 00111 give two zeros and the suffix 11 = 3, so the
     * result is 3 + 4 - 1 = 6.
     */
    static long readUe(byte[] buf, long bufLen) {
        long zeroNum = 0;
        while (bitPosition < bufLen * 8 && bitPosition / 8 < buf.length
                && (buf[bitPosition / 8] & (0x80 >> (bitPosition % 8))) == 0) {
            zeroNum++;
            bitPosition++;
        }

        bitPosition++;
        int temp = 0;
        for (int i = 0; i < zeroNum; ++i) {
            temp <<= 1;
            if (bitPosition / 8 < buf.length
                    && (buf[bitPosition / 8] & (0x80 >> (bitPosition % 8))) != 0) {
                temp += 1;
            }

            bitPosition++;
        }

        long result = temp + (1 << zeroNum) - 1;

        return result;
    }

    /**
     * Maps the unsigned code k to ceil(k/2), negated when k is even: 0, 1, 2, 3, 4 become 0, 1,
     * -1, 2, -2.
     */
    static int readSe(byte[] buf, int bufLen) {
        long ue = readUe(buf, bufLen);
        int result = (int) Math.ceil(ue / 2.0);
        if (ue % 2 == 0) {
            result = -result;
        }
        return result;
    }

    /**
     * Reads bitsNum bits, most significant first. Positions past the end of buf count as zero
     * bits, so a short buffer yields zeros instead of an exception.
     */
    static int readBits(int bitsNum, byte[] buf) {
        int temp = 0;
        for (int i = 0; i < bitsNum; i++) {
            temp <<= 1;
            if (bitPosition / 8 < buf.length
                    && (buf[bitPosition / 8] & (0x80 >> (bitPosition % 8))) != 0) {
                temp += 1;
            }
            bitPosition++;
        }

        return temp;
    }

    /**
     * Consumes one scaling list from the stream without storing it. Once nextScale becomes 0, no
     * more deltas are read; for example, from 8 a delta of -8 gives 0 and ends reading for that
     * list.
     */
    private static void skipScalingList(byte[] buf, int size) {
        int lastScale = 8;
        int nextScale = 8;
        for (int j = 0; j < size; j++) {
            if (nextScale != 0) {
                int deltaScale = readSe(buf, buf.length);
                nextScale = (lastScale + deltaScale + 256) % 256;
            }
            lastScale = (nextScale == 0) ? lastScale : nextScale;
        }
    }

    public static class H264Info {
        public int width;
        public int height;
    }

    /**
     * Expects an SPS NAL that begins at its one-byte NAL header with no start code, and returns
     * null if the NAL type is not 7.
     */
    public static H264Info parseSps(byte[] sps) {
        // 跳过forbidden_zero_bit、nri，读取naluType

        bitPosition = 0;
        readBits(1, sps);
        readBits(2, sps);
        int naluType = readBits(5, sps);
        if (naluType != 7) {
            return null;
        }

        int profileIdc = readBits(8, sps);
        // 跳过constraint0~5 以及保留的标示位
        readBits(1, sps);
        readBits(1, sps);
        readBits(1, sps);
        readBits(1, sps);
        readBits(4, sps); // profile reserved
        // 跳过levelidc
        readBits(8, sps);

        readUe(sps, sps.length); // sps_id

        long chroma_format_idc = 1;
        int separateColourPlaneFlag = 0;
        // Only these profile_idc values carry the chroma format, bit depth and scaling matrix
        // fields; any other profile keeps the 4:2:0 default set above.
        if (profileIdc == 100 || profileIdc == 110 || profileIdc == 122 || profileIdc == 144) {
            chroma_format_idc = readUe(sps, sps.length);
            if (chroma_format_idc == 3) {
                separateColourPlaneFlag = readBits(1, sps); // separate_colour_plane_flag
            }
            readUe(sps, sps.length);  //bit_depth_luma_minus8
            readUe(sps, sps.length);  //bit_depth_chroma_minus8
            readBits(1, sps);//qpprime_y_zero_transform_bypass_flag

            long seqScalingMatrixPresentFlag = readBits(1, sps);
            int[] seqScalingListPresentFlag = new int[12];
            if (seqScalingMatrixPresentFlag != 0) {
                // Eight scaling lists are present unless chroma_format_idc is 3, which has twelve;
                // the first six are 4x4 (16 entries) and the rest 8x8 (64).
                for (int i = 0; i < (chroma_format_idc != 3 ? 8 : 12); i++) {
                    seqScalingListPresentFlag[i] = readBits(1, sps);
                    if (seqScalingListPresentFlag[i] != 0) {
                        skipScalingList(sps, i < 6 ? 16 : 64);
                    }
                }
            }
        }

        readUe(sps, sps.length); //log2_max_frame_num_minus4

        long pictureOrderCntType = readUe(sps, sps.length);
        if (pictureOrderCntType == 0) {
            readUe(sps, sps.length); // log2_max_pic_order_cnt_lsb_minus4
        } else if (pictureOrderCntType == 1) {
            readBits(1, sps);
            readSe(sps, sps.length);
            readSe(sps, sps.length);
            long temp1 = readUe(sps, sps.length);
            // The loop also stops at the end of the buffer, which bounds it if the count that was
            // read is corrupt.
            for (long i = 0; i < temp1 && bitPosition < sps.length * 8; i++) {
                readSe(sps, sps.length);
            }
        }

        readUe(sps, sps.length);  //num_ref_frames
        readBits(1, sps);  // gaps_in_frame_num_value_allowed_flag

        long picWidthInMbsMinus1 = readUe(sps, sps.length);
        long picHeightInMapUnitsMinus1 = readUe(sps, sps.length);
        int frameMbsOnlyFlag = readBits(1, sps);
        if (frameMbsOnlyFlag == 0) {
            readBits(1, sps); // mb_adaptive_frame_field_flag
        }
        readBits(1, sps); // direct_8x8_inference_flag
        long cropLeft = 0, cropRight = 0, cropTop = 0, cropBottom = 0;
        if (readBits(1, sps) != 0) { // frame_cropping_flag
            cropLeft = readUe(sps, sps.length);
            cropRight = readUe(sps, sps.length);
            cropTop = readUe(sps, sps.length);
            cropBottom = readUe(sps, sps.length);
        }
        // Crop offsets are counted in chroma units: for 4:2:0 frame-only video, cropUnitX is 2 and
        // cropUnitY is 1 * 2 = 2.
        int cropUnitX = 1;
        int cropUnitY = 2 - frameMbsOnlyFlag;
        if (separateColourPlaneFlag == 0 && chroma_format_idc != 0) {
            cropUnitX = chroma_format_idc == 3 ? 1 : 2;
            cropUnitY *= chroma_format_idc == 1 ? 2 : 1;
        }

        H264Info info = new H264Info();
        // Example for 1080p: a width minus one of 119 gives 120 * 16 = 1920. A height minus one of
        // 67 with frameMbsOnlyFlag 1 gives 1088, and subtracting cropBottom 4 * 2 leaves 1080.
        info.width = (int) ((picWidthInMbsMinus1 + 1) * 16 - (cropLeft + cropRight) * cropUnitX);
        info.height = (int) ((2 - frameMbsOnlyFlag) * (picHeightInMapUnitsMinus1 + 1) * 16
                - (cropTop + cropBottom) * cropUnitY);

        return info;
    }

    /**
     * Writes each byte as two uppercase hex digits plus a space, so 0x1F, 0xA0 becomes "1F A0 ".
     * It reads b[offset] through b[offset + length - 1].
     */
    public static String toHexString(byte[] b, int offset, int length) {
        //把字节转换为十六进制字符串
        char sth[] = {'0', '1', '2', '3', '4', '5',
                '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        String re = "";
        for (int i = offset; i < offset + length; i++) {
            re += sth[(b[i] >> 4) & 0x0f];//取高四位
            re += sth[b[i] & 0x0f];//取低四位
            re += " ";
        }
        return re;
    }


    /**
     * Reads 8 bytes, with buf[index] as the most significant byte.
     */
    public static long readLongBigEndian(byte[] buf, int index) {
        long temp = 0;
        for (int i = 0; i < 8; i++) {
            temp |= ((long) (buf[index + i] & 0xff)) << (8 * (7 - i));
        }
        return temp;
    }

    /**
     * Reads 4 bytes, with buf[index] as the least significant byte, so 01 00 00 00 gives 1.
     */
    public static int readIntLittleEndian(byte[] buf, int index) {
        int temp = 0;
        for (int i = 0; i < 4; i++) {
            temp |= ((buf[index + i] & 0xff) << (8 * i));
        }
        return temp;
    }

}
