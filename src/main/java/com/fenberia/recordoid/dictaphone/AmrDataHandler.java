/*
 * Builds an AMR file by first writing the six-byte "#!AMR\n" magic and then appending, for each
 * source file, the audio payload taken from its ISO base media container. AppendAMRFile parses the
 * source in stream order: FileTypeBox reads the ftyp box, MediaDataBox reads only the 8-byte mdat
 * header, and AppendAMRData copies the remaining mdat bytes onto the end of the destination. The
 * inner box classes share the outer big-endian readers, and each box counts in boxSize the bytes
 * it has consumed. WriteAMRHeader must run first, because it truncates the destination.
 */
package com.fenberia.recordoid.dictaphone;

import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class AmrDataHandler {
    private final String TAG = "AmrDataHandler";
    /**
     * Upper bound on each read in AppendAMRData, so a large payload is copied in several chunks of
     * at most this size.
     */
    private final int TEMP_BUFFER_SIZE = 4096;

    //#!AMR\n
    private static byte[] AMR_MAGIC_HEADER = new byte[] { '#', '!', 'A', 'M', 'R', 0x0A };

    /**
     * Reads two bytes big-endian, first byte high: bytes 0x01 0x02 give 0x0102 = 258. An
     * IOException is printed and whatever was summed so far is returned.
     */
    private int readUInt16(FileInputStream is) {
        int value32 = 0;
        try {
            value32 += (is.read() << 8);
            value32 += (is.read());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return value32;
    }
    
    /**
     * Combines two 16-bit reads, high half first, into an unsigned 32-bit value held in a long:
     * bytes 00 00 00 18 give 24.
     */
    private long readUint32(FileInputStream is) {
        long value32 = 0;
            value32 += ((long)readUInt16(is) << 16);
            value32 += (long)readUInt16(is);
        return value32;
    }
    
    /**
     * Copies exactly dataSize bytes in chunks of at most TEMP_BUFFER_SIZE. Each read is capped at
     * the remaining count so the copy stops at the end of the payload, or earlier at the end of a
     * source shorter than its box says. A size of zero or less writes nothing.
     */
    private void AppendAMRData(FileInputStream src, FileOutputStream dst,
            int dataSize) throws IOException 
    {
        
        if (DicDebug.DEBUG) Log.d(TAG, "AppendAMRData size to write: " + dataSize);
        byte[] buffer = new byte[TEMP_BUFFER_SIZE];
        int totalReadSize = dataSize;
        while (totalReadSize > 0) {
            int readSize;
            if (totalReadSize > TEMP_BUFFER_SIZE)
                readSize = src.read(buffer, 0, TEMP_BUFFER_SIZE);
            else
                readSize = src.read(buffer, 0, totalReadSize);
            
            if (DicDebug.DEBUG) Log.d(TAG, "totalReadSize: " + totalReadSize + " readSize: " + readSize);
            if (readSize < 0)
                break;
            
            totalReadSize -= readSize;
            dst.write(buffer, 0, readSize);
        }
        buffer = null;
    }
    
    /**
     * Starts a new output file holding only the AMR magic, ready for AppendAMRFile calls. Returns
     * false if opening or writing throws.
     */
    public boolean WriteAMRHeader(String destPath) 
    {
        if (DicDebug.INFO) Log.i(TAG, "WriteAMRHeader");
        boolean ret = true;
        try {
            // Append mode is off, so any existing file at destPath is truncated and the magic
            // becomes its first bytes.
            FileOutputStream fout = new FileOutputStream(destPath, false);

            fout.write(AMR_MAGIC_HEADER);
            fout.flush();
            fout.close();
        } catch (Exception e) {
            e.printStackTrace();
            ret = false;
        }
        return ret;
    }
    
    /**
     * Appends the mdat payload of srcPath to destPath. The ftyp box must be parsed first, because
     * the mdat header starts where ftyp ends in the stream. Returns false if ftyp parsing fails or
     * any I/O throws. Both files are closed on every path.
     */
    public boolean AppendAMRFile(String srcPath, String destPath) 
    {
        if (DicDebug.DEBUG) Log.d(TAG, "<<<<<<<<<<<<<<<<<<<<<<<<<<<<<< APPEND >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
        boolean ret = true;
        
        if (DicDebug.DEBUG) Log.d(TAG, "src: " + srcPath + " destPath: " + destPath);
        
        try (
            // open input stream
            FileInputStream fin = new FileInputStream(srcPath);
            // open out stream (append)
            FileOutputStream fout = new FileOutputStream(destPath, true)) {
            
            FileTypeBox ftypHeader = new FileTypeBox();
            ret = ftypHeader.internalize(fin);
            if (!ret) return false;
            
            MediaDataBox mdatHeader = new MediaDataBox();
            // Box.internalize always returns true, so this leaves ret true; only exceptions turn
            // the result false after this point.
            ret = mdatHeader.internalize(fin);
            
            // Payload length is the mdat size minus its 8 header bytes: a declared size of 1000
            // gives 992 bytes to copy.
            int writeDataSize = mdatHeader.getDataLength();
            
            AppendAMRData(fin, fout, writeDataSize);
        } catch (Exception e) {
            e.printStackTrace();
            ret = false;
        }
        if (DicDebug.DEBUG) Log.d(TAG, ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>> APPEND <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
        return ret;
    }
    
    
    /**
     * Reads the common box header, a 32-bit size followed by a 32-bit type, from the current
     * stream position.
     */
    class Box {
        /**
         * Bytes this object has read from the stream so far; subclasses add to it as they read
         * more fields.
         */
        protected long boxSize;
        /**
         * Total box size as declared in the stream, header included.
         */
        protected long size;
        protected long type;
        
        public Box() {
            boxSize = 0;
        }
        
        public boolean internalize(FileInputStream fin) {
            size = readUint32(fin);
            boxSize += 4;
            type = readUint32(fin);
            boxSize += 4;
            return true;
        }
    }
    
    /**
     * Reads an ftyp box in full: header, brand, minor version, then as many 4-byte compatible
     * brands as the declared size leaves, so the stream ends up just past this box.
     */
    class FileTypeBox extends Box {
        protected long brand;
        protected long minorVersion;
        protected long compatibleBrands[] = null;
        
        FileTypeBox() {
        }
        
        @Override
        public boolean internalize(FileInputStream fin) {
            if (DicDebug.DEBUG) Log.d(TAG, "internalize FileTypeBox...");
            
            boolean ret = super.internalize(fin);
            
            brand = readUint32(fin);
            boxSize += 4;
            
            minorVersion = readUint32(fin);
            boxSize += 4;
            
            if (DicDebug.DEBUG) Log.d(TAG, "brand: " + brand + " minor version: " + minorVersion);
            
            // After 16 bytes consumed, the rest holds the compatible brands: a declared size of 28
            // leaves 12, which is read as 3 brands.
            int remainSize = (int)(size - boxSize);
            if (DicDebug.DEBUG) Log.d(TAG, "remainSize: " + remainSize);
            try {
                if (remainSize > 0) {
                    compatibleBrands = new long[remainSize/4];
                    for (int i = 0; i < compatibleBrands.length; i++) {
                        compatibleBrands[i] = readUint32(fin);
                        if (DicDebug.DEBUG) Log.d(TAG, "compatibleBrands: " + compatibleBrands[i]);
                    }
                }
            } catch (Exception e) {
                return false;
            }
            
            return ret;
        }
    }
    
    class MediaDataBox extends Box {
        protected byte data[] = null;
        
        MediaDataBox() {
        }
        
        @Override
        public boolean internalize(FileInputStream fin) {
            if (DicDebug.DEBUG) Log.d(TAG, "internalize MediaDataBox...");
            boolean ret = super.internalize(fin);
            return ret;
        }
        
        /**
         * Payload bytes that follow the header, found as declared size minus bytes consumed; after
         * the header alone this is size − 8.
         */
        public int getDataLength() {
            int ret = (int)(size - boxSize);
            if (DicDebug.DEBUG) Log.d(TAG, "getDataLength: " + ret);
            return ret;
        }
        
        /**
         * Inverse of getDataLength: sets the declared size to the header bytes consumed plus the
         * given payload length.
         */
        public void setDataLength(long newsize) {
            if (DicDebug.DEBUG) Log.d(TAG, "setDataLength: " + newsize);
            size = boxSize + newsize;
        }
    }
}
