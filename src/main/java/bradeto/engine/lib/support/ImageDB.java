/*
 * Packs sprite assets into one binary file with an index, and reads them back. createImageDB
 * copies each numbered .spr, .ani and image asset into a .bin file on external storage. It also
 * writes a matching .ndx file of eight-byte big-endian (offset, size) records. The readInfo
 * methods turn such an index back into a list of ImageDBInfo, and loadByteData, loadImageFromDB
 * and loadSprite use those offsets to skip into a newly opened .bin stream. The public loaders
 * open the stream and the private helpers close it. Failures are caught and are logged only after
 * setDebug(true); they become empty lists, zero-filled arrays, null or an unloaded Sprite.
 */
package bradeto.engine.lib.support;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import bradeto.engine.lib.Sprite;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class ImageDB {
	protected static final String DEBUG_TAG = "*** ImageDB ***";
	/**
	 * Off by default; when true, failures print stack traces and each index entry is logged as it
	 * is saved or loaded.
	 */
	protected static boolean m_bFlagLog = false;
	
	/**
	 * Resolved once when the class loads; createImageDB writes both output files directly under
	 * this directory.
	 */
	public static final String SDCARD = Environment.getExternalStorageDirectory().getAbsolutePath();
	public static final String EXT_BIN = ".bin";
	public static final String EXT_INDEX = ".ndx";
	
	/**
	 * When non-empty, this replaces the ten-byte prefix at the start of the .bin, and the first
	 * entry's offset becomes its byte length in the platform default charset rather than 10.
	 */
	private static String HEADER = "";
	
	public static void setDebug(boolean debug) {
		m_bFlagLog = debug;
	}
	
	/**
	 * A null header is ignored and the previous one is kept.
	 */
	public static void setHeader(String header) {
		if( header != null ) HEADER = header;
	}
	
	/**
	 * Writes three entries per file number: the .spr, the .ani and the image, in that order.
	 * Example with the ten-byte prefix and sizes 200, 50 and 3000: entries (10,200), (210,50) and
	 * (260,3000). A file that cannot be read gets an empty entry (size 0) at the running offset, so
	 * every file number keeps its three entries.
	 */
	public static void createImageDB(Context context, List<ImageInfo> infoList, String assetFileName) {
		
		// Holds one entry per stored asset, in the order the bytes were written; its positions are
		// what loadSprite later multiplies by three.
		List<ImageDBInfo> mInfoList = new ArrayList<ImageDBInfo>();
		DataOutputStream mOut;
		try {
			mOut = new DataOutputStream(new FileOutputStream(SDCARD + "/" + assetFileName + EXT_BIN));
			
			byte[] bData;
			
			int nFilesize;
			int nFileLocation = 0;
			for( int loop = 0; loop < infoList.size(); loop++ ) {
				ImageInfo mImgInfo = infoList.get(loop);
				for(int i = 1; i <= mImgInfo.getFileCount(); i++) {
					// Taken before any read so the catch knows how many entries this file number
					// had already added.
					int nEntries = mInfoList.size() + 3;
					DataInputStream mIn = null;
					try {
						// The sprite name serves as a format pattern filled with the file number;
						// for example "hero%d" with i = 2 opens "hero2.spr".
						mIn = new DataInputStream(context.getAssets().open(String.format(mImgInfo.getSpriteName()+".spr", i)));
						if( m_bFlagLog ) Log.i(DEBUG_TAG, "open file " + String.format(mImgInfo.getSpriteName()+".spr", i));
						bData = new byte[1024];
						nFilesize = 0;
						int nReadSize;
						while( (nReadSize = mIn.read(bData)) > 0 ) {
							// The prefix is written only once, just before the first data bytes,
							// so every stored offset counts it.
							if( nFileLocation == 0 ) {
								if( HEADER.length() > 0 ) {
									mOut.write(HEADER.getBytes());
									nFileLocation = HEADER.getBytes().length;
								} else {
									mOut.write(new byte[]{1,2,3,4,5,6,7,8,9,10});
									nFileLocation = 10;
								}
							}
							mOut.write(bData, 0, nReadSize);
							nFilesize += nReadSize;
						}
						if( mIn != null ) mIn.close();
						// The entry records the offset from before this asset's bytes, and then
						// the offset moves past them.
						mInfoList.add(new ImageDBInfo(nFileLocation, nFilesize));
						nFileLocation += nFilesize;
						
						mIn = new DataInputStream(context.getAssets().open(String.format(mImgInfo.getSpriteName()+".ani", i)));
						if( m_bFlagLog ) Log.i(DEBUG_TAG, "open file " + String.format(mImgInfo.getSpriteName()+".ani", i));
						nFilesize = 0;
						while( (nReadSize = mIn.read(bData)) > 0 ) {
							mOut.write(bData,  0, nReadSize);
							nFilesize += nReadSize;
						}
						if( mIn != null ) mIn.close();
						mInfoList.add(new ImageDBInfo(nFileLocation, nFilesize));
						nFileLocation += nFilesize;
						
						// The image name comes from its own format pattern, filled with the same
						// file number.
						mIn = new DataInputStream(context.getAssets().open(String.format(mImgInfo.getFilenameFormat(), i)));
						if( m_bFlagLog ) Log.i(DEBUG_TAG, "open file " + String.format(mImgInfo.getFilenameFormat(), i));
						nFilesize = 0;
						while( (nReadSize = mIn.read(bData)) > 0 ) {
							mOut.write(bData,  0, nReadSize);
							nFilesize += nReadSize;
						}
						if( mIn != null ) mIn.close();
						mInfoList.add(new ImageDBInfo(nFileLocation, nFilesize));
						nFileLocation += nFilesize;
					} catch( IOException e ) {
						if( m_bFlagLog ) e.printStackTrace();
						close(mIn);
						while( mInfoList.size() < nEntries ) mInfoList.add(new ImageDBInfo(nFileLocation, 0));
					}
				}
			}
			
			if( mOut != null ) {
				try{
					mOut.close();
				} catch(IOException e ) {
					if( m_bFlagLog ) e.printStackTrace();
				}
			}
		} catch( FileNotFoundException e ) {
			if( m_bFlagLog ) e.printStackTrace();
		}
		
		// The index is written even when the .bin could not be created; the list is then empty,
		// and so is the index file.
		FileOutputStream mInfoOut = null;
		File mFile = new File(SDCARD+"/"+assetFileName+EXT_INDEX);
		try{
			mInfoOut = new FileOutputStream(mFile);
			for(int i = 0; i < mInfoList.size(); i++ ) {
				ImageDBInfo mInfo = mInfoList.get(i);
				// write(int) keeps only the low eight bits, so these four calls emit the value
				// most significant byte first; location 260 becomes 00 00 01 04.
				mInfoOut.write((mInfo.getLocation() & 0xFF000000) >>> 24);
				mInfoOut.write((mInfo.getLocation() & 0x00FF0000) >> 16);
				mInfoOut.write((mInfo.getLocation() & 0x0000FF00) >> 8);
				mInfoOut.write((mInfo.getLocation() & 0x000000FF));
				
				mInfoOut.write((mInfo.getSize() & 0xFF000000) >>> 24);
				mInfoOut.write((mInfo.getSize() & 0x00FF0000) >> 16);
				mInfoOut.write((mInfo.getSize() & 0x0000FF00) >> 8);
				mInfoOut.write((mInfo.getSize() & 0x000000FF));
				
				if( m_bFlagLog ) Log.i(DEBUG_TAG, "FileInfo save : " + (i + 1) + " - Location : " + mInfo.getLocation() + ", Size : " + mInfo.getSize());
			}
			mInfoOut.close();
		} catch(IOException e) {
			close(mInfoOut);
			// A half-written index file is removed rather than left with partial records.
			if( mFile != null ) mFile.delete();
			if( m_bFlagLog ) e.printStackTrace();
		}
		
		if( m_bFlagLog ) {
			// With logging on, the index just written is read back, so each saved entry is logged
			// again as it loads.
			readInfoFile(SDCARD+"/"+assetFileName);
		}
	}
	/**
	 * File에서 인덱스 파일 읽어오기
	 * @param infoFile - 불러올 인덱스파일명 (폴더명+파일명, 확장자는 붙이지 않음)
	 */
	public static List<ImageDBInfo> readInfoFile(String infoFile) {
		List<ImageDBInfo> mInfoList = new ArrayList<ImageDBInfo>();
		
		File mFile = new File(infoFile + EXT_INDEX);
		FileInputStream mIn = null;
		try {
			// A missing index file gives an empty list rather than an error.
			if( mFile != null && mFile.exists() ) {
				mIn = new FileInputStream(mFile);
				int nLocation;
				int nSize;
				int nReadCount = 0;
				while( mIn.available() > 0 ) {
					nReadCount++;
					// Each record is eight bytes, location then size, most significant byte first;
					// bytes 00 00 00 0A 00 00 00 C8 give location 10 and size 200.
					nLocation = mIn.read() << 24|mIn.read() << 16|mIn.read() << 8|mIn.read();
					nSize = mIn.read() << 24|mIn.read() << 16|mIn.read() << 8|mIn.read();
					mInfoList.add(new ImageDBInfo(nLocation, nSize));
					if( m_bFlagLog ) Log.i(DEBUG_TAG, "FileInfo load : " + nReadCount + " - Location : " + mInfoList.get(nReadCount-1).getLocation() + ", Size : " + mInfoList.get(nReadCount-1).getSize());
				}
				mIn.close();
			}
		} catch (IOException e) {
			if( m_bFlagLog ) e.printStackTrace();
			close(mIn);
		}

		return mInfoList;
	}
	/**
	 * assets에서 인덱스 파일 읽어오기
	 * @param infoFile - assets 에 저장된 인덱스파일명 (확장자는 붙이지 않음)
	 */
	public static List<ImageDBInfo> readInfoAsset(Context context, String infoFile) {
		List<ImageDBInfo> mInfoList;
		
		try {
			// If the index asset cannot be opened, an empty list is returned.
			mInfoList = readInfoAsset(context.getAssets().open(infoFile + EXT_INDEX));
		} catch ( IOException e ) {
			if( m_bFlagLog ) e.printStackTrace();
			mInfoList = new ArrayList<ImageDBInfo>();
		}
		
		return mInfoList;
	}
	public static List<ImageDBInfo> readInfoAsset(AssetFileDescriptor asset) {
		
		List<ImageDBInfo> mInfoList = new ArrayList<ImageDBInfo>();
		
		try {
			// A null descriptor returns the empty list created above.
			if( asset != null )
				mInfoList = readInfoAsset(asset.createInputStream());
		} catch ( IOException e ) {
			if( m_bFlagLog ) e.printStackTrace();
		}
	
		return mInfoList;
	}
	
	/**
	 * Shared reader for both asset overloads; it closes the stream it is given after success and
	 * also after a failure.
	 */
	private static List<ImageDBInfo> readInfoAsset(InputStream mIn) {
		List<ImageDBInfo> mInfoList = new ArrayList<ImageDBInfo>();
		
		if( mIn != null ) {
			try {
				int nLocation;
				int nSize;
				int nReadCount = 0;
				while( mIn.available() > 0 ) {
					nReadCount++;
					nLocation = mIn.read() << 24|mIn.read() << 16|mIn.read() << 8|mIn.read();
					nSize = mIn.read() << 24|mIn.read() << 16|mIn.read() << 8|mIn.read();
					mInfoList.add(new ImageDBInfo(nLocation, nSize));
					if( m_bFlagLog ) Log.i(DEBUG_TAG, "FileInfo load : " + nReadCount + " - Location : " + mInfoList.get(nReadCount-1).getLocation() + ", Size : " + mInfoList.get(nReadCount-1).getSize());
				}
				mIn.close();
			} catch(IOException e) {
				if( m_bFlagLog ) e.printStackTrace();
				close(mIn);
			}
		}
		
		return mInfoList;
	}
	
	public static byte[] loadByteData(Context context, String assetFileName, int nLocation, int nSize) {
		
		byte[] bData;
		DataInputStream mIn;
		try {
			mIn = new DataInputStream(context.getAssets().open(assetFileName + EXT_BIN));
			bData = loadByteData(mIn, nLocation, nSize);
		} catch( IOException e ) {
			if( m_bFlagLog ) e.printStackTrace();
			// On failure the caller still gets nSize zero bytes, so a failed read looks like
			// stored zeros.
			bData = new byte[nSize];
		}
		return bData;
	}
	public static byte[] loadByteData(AssetFileDescriptor asset, int nLocation, int nSize) {
		
		byte[] bData;
		DataInputStream mIn;
		try {
			if( asset != null ) {
				mIn = new DataInputStream(asset.createInputStream());
				bData = loadByteData(mIn, nLocation, nSize);
			} else {
				bData = new byte[nSize];
			}
		} catch( IOException e ) {
			if( m_bFlagLog ) e.printStackTrace();
			bData = new byte[nSize];
		}
		return bData;
	}
	/**
	 * Skips nLocation bytes from the start of the .bin and reads exactly nSize bytes; if reading
	 * stops early, the part already filled stays and the rest is zero.
	 */
	private static byte[] loadByteData(DataInputStream mIn, int nLocation, int nSize) {
		byte[] bData;
		bData = new byte[nSize];
		try {
			mIn.skipBytes(nLocation);
			
			mIn.readFully(bData);
			
			mIn.close();
		} catch( IOException e ) {
			if( m_bFlagLog ) e.printStackTrace();
			close(mIn);
		}
		
		return bData;
	}
	/**
	 * DB에서 이미지 생성
	 */
	public static Bitmap loadImageFromDB(Context context, String assetFileName, int nLocation, int nSize) {

		Bitmap mImg;
		DataInputStream mIn;
		try {
			mIn = new DataInputStream(context.getAssets().open(assetFileName + EXT_BIN));
			mImg = loadImageFromDB(mIn, nLocation, nSize);
		} catch( IOException e ) {
			if( m_bFlagLog ) e.printStackTrace();
			// Returns null when the .bin asset cannot be opened.
			mImg = null;
		}
		return mImg;
	}
	public static Bitmap loadImageFromDB(AssetFileDescriptor asset, int nLocation, int nSize) {

		Bitmap mImg = null;
		DataInputStream mIn;
		try {
			if( asset != null ) {
				mIn = new DataInputStream(asset.createInputStream());
				mImg = loadImageFromDB(mIn, nLocation, nSize);
			}
		} catch( IOException e ) {
			if( m_bFlagLog ) e.printStackTrace();
		}
		return mImg;
	}
	
	private static Bitmap loadImageFromDB(DataInputStream mIn, int nLocation, int nSize) {

		Bitmap mImg = null;
		try {
			mIn.skipBytes(nLocation);
			
			// Decodes starting at nLocation; BitmapFactory returns null when the data there is not
			// a decodable image.
			mImg = BitmapFactory.decodeStream(mIn);
			
			mIn.close();
		} catch( IOException e ) {
			if( m_bFlagLog ) e.printStackTrace();
			close(mIn);
		}
		
		return mImg;
	}

	/**
	 * 스프라이트 생성
	 * @param nIndex - 스프라이트 인덱스 0, 1, 2 ... 
	 */
	public static Sprite loadSprite(Context context, GL10 gc, String assetFileName, int nIndex) {
		// Reads the index asset again on each call; passing an already-read list to the next
		// overload avoids that.
		List<ImageDBInfo> mList = readInfoAsset(context, assetFileName);
		return loadSprite(context, gc, assetFileName, mList, nIndex);
	}
	public static Sprite loadSprite(Context context, GL10 gc, String assetFileName, List<ImageDBInfo> mList, int nIndex) {

		Sprite mPattern = null;
		DataInputStream mIn;
		if( mList != null ) {
			try {
				// If the .bin cannot be opened, null is returned; a null list skips opening
				// altogether.
				mIn = new DataInputStream(context.getAssets().open(assetFileName+EXT_BIN));
				mPattern = loadSprite(context, gc, mIn, mList, nIndex);
			} catch(IOException e) {
				if( m_bFlagLog ) e.printStackTrace();
				mPattern = null;
			}
		}
		return mPattern;
	}
	public static Sprite loadSprite(Context context, GL10 gc, AssetFileDescriptor asset, List<ImageDBInfo> mList, int nIndex) {

		Sprite mPattern = null;
		DataInputStream mIn;
		try {
			if( asset != null ) {
				if( mList != null ) {
					mIn = new DataInputStream(asset.createInputStream());
					mPattern = loadSprite(context, gc, mIn, mList, nIndex);
				}
			}
		} catch(IOException e) {
			if( m_bFlagLog ) e.printStackTrace();
			mPattern = null;
		}
		return mPattern;
	}
	private static Sprite loadSprite(Context context, GL10 gc, DataInputStream mIn, List<ImageDBInfo> mList, int nIndex) {
		// Created before the try, so a read failure returns this Sprite without LoadSprite having
		// run, not null.
		Sprite mPattern = new Sprite();
		if( mList == null ) mPattern = null;
		else {
			// each sprite occupies three entries: .spr, .ani and the image
			int startIndex = nIndex * 3;
			try {
				// Only the .spr offset is used for skipping; the .ani and image are read straight
				// after it because createImageDB writes the three entries back to back. For nIndex
				// 2 this reads entries 6 and 7.
				mIn.skipBytes(mList.get(startIndex).getLocation());
				byte[] bSprite = new byte[mList.get(startIndex).getSize()];
				mIn.readFully(bSprite);
				
				byte[] bAni = new byte[mList.get(startIndex+1).getSize()];
				mIn.readFully(bAni);
				
				// The image is decoded from the byte just after the .ani data, so its own index
				// entry is not consulted.
				Bitmap mImg = BitmapFactory.decodeStream(mIn);
				
				mIn.close();
				
				mPattern.LoadSprite(gc, mImg, bSprite, bAni);
				
			} catch(IOException e) {
				if( m_bFlagLog ) e.printStackTrace();
			} finally {
				// Runs after the close above and also when reading failed, so the stream is closed
				// on both paths.
				close(mIn);
			}
		}
		return mPattern;
	}
	
	/**
	 * Close helper for error paths; ignores null and catches a failing close.
	 */
	private static void close(Closeable mStream) {
		try {
			if( mStream != null ) mStream.close();
		} catch( IOException e ) {
			if( m_bFlagLog ) e.printStackTrace();
		}
	}
}
