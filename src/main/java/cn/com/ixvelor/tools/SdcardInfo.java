/*
 * Manages app storage folders on external storage. The constructor creates the pic, video, voice,
 * download and html folders under sspai and records the storage root in sdcardpath once an entry
 * with more than 100 MB free is found. Other methods delete files or whole folder trees, measure
 * free space, check whether storage is mounted, make timestamped folders under sdcardpath and save
 * bitmaps as JPEG. sdcardpath and the File_ paths are static, so every instance shares them, and
 * sdcardpath stays empty until a constructor succeeds.
 */
package cn.com.ixvelor.tools;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * SD卡工具类
 */
public class SdcardInfo {

	private static String sdcardpath = "";
	
	/**
	 * These paths have no trailing separator, so anything appended to them must start with one.
	 */
	public static  String File_Pic = Environment.getExternalStorageDirectory().getPath() + "/sspai/pic";
	public static  String File_Video = Environment.getExternalStorageDirectory().getPath() + "/sspai/video";
	public static  String File_Voice = Environment.getExternalStorageDirectory().getPath() + "/sspai/voice";
	public static  String File_Download = Environment.getExternalStorageDirectory().getPath() + "/sspai/download";		//文件下载
	public static  String File_Html = Environment.getExternalStorageDirectory().getPath() + "/sspai/html";		//详情本地化

	private File file;

	/**
	 * flag is shared by the delete methods and by the recursion; each method resets it before use.
	 */
	private boolean flag = false;

	/**
	 * The API level picks which StatFs methods spareCard(String) calls.
	 */
	int currentapiVersion = Build.VERSION.SDK_INT;

	public SdcardInfo() {
		createDir();
	}

	/**
	 * 在有足够剩余空间的SD卡上创建存储目录
	 */
	@SuppressLint("NewApi")
	private void createDir() {
		if (Environment.getExternalStorageDirectory()
				.getParentFile().exists()) {
			File fll = new File(Environment.getExternalStorageDirectory()
					.getPath());
			File[] fllist = fll.listFiles();
				
				if (fllist!=null) {
				// Each entry of the storage root is tested for free space at the entry's own path,
				// but the folders are always created under the root itself; the first entry
				// reporting over 100 MB triggers creation.
				for (File file : fllist) {
					if(file.exists()){
						if (spareCard(file.getAbsolutePath()) > 100) {
							// ml holds only the result of the last mkdirs that ran, or stays true
							// when every folder already existed, and that alone decides the break
							// and whether sdcardpath is set.
							boolean ml = true;
							// These lines reset four of the paths to the root, overwriting any
							// value assigned since; File_Html is not reset.
							File_Pic = Environment.getExternalStorageDirectory().getPath() + "/sspai/pic";
							File_Video = Environment.getExternalStorageDirectory().getPath() + "/sspai/video";
							File_Voice = Environment.getExternalStorageDirectory().getPath() + "/sspai/voice";
							File_Download = Environment.getExternalStorageDirectory().getPath() + "/sspai/download";		//文件下载
							File fl = new File(File_Pic);
							if (!fl.exists()) {
								ml = fl.mkdirs();
							}
							fl = new File(File_Video);
							if (!fl.exists()) {
								ml = fl.mkdirs();
							}
							fl = new File(File_Voice);
							if (!fl.exists()) {
								ml = fl.mkdirs();
							}
							fl = new File(File_Download);
							if (!fl.exists()) {
								ml = fl.mkdirs();
							}
							fl = new File(File_Html);
							if (!fl.exists()) {
								ml = fl.mkdirs();
							}
							if (ml) {
								sdcardpath = Environment
										.getExternalStorageDirectory()
										.getPath();
								break;
							}
						}
					}
				}
			}
		}
	}

	// /删除文件或文件夹
	// /
	// /文件或文件夹路径
	// /若删除成功则返回true，否则返回false
	public boolean DeleteFolder(String sPath) {
		// A path that does not exist counts as deleted and returns true.
		flag = true;
		File file = new File(sPath);
		// 判断目录或文件是否存在
		if (!file.exists()) { // 不存在返回 true
			return flag;
		} else {
			// 判断是否为文件
			if (file.isFile()) { // 为文件时调用删除文件方法
				return deleteFile(sPath);
			} else { // 为目录时调用删除目录方法
				return deleteDirectory(sPath);
			}
		}
	}

	// /删除单个文件
	// /
	// /被删除文件的文件名
	// /单个文件删除成功返回true，否则返回false
	public boolean deleteFile(String sPath) {
		flag = false;
		file = new File(sPath);
		// 路径为文件且不为空则进行删除
		if (file.isFile() && file.exists()) {
			flag = file.delete();
		}
		return flag;
	}

	// /删除目录（文件夹）以及目录下的文件
	// /
	// /被删除目录的文件路径
	// /目录删除成功返回true，否则返回false
	public boolean deleteDirectory(String sPath) {
		// 如果sPath不以文件分隔符结尾，自动添加文件分隔符
		if (!sPath.endsWith(File.separator)) {
			sPath = sPath + File.separator;
		}
		File dirFile = new File(sPath);
		// 如果dir对应的文件不存在，或者不是一个目录，则退出
		if (!dirFile.exists() || !dirFile.isDirectory()) {
			return false;
		}
		flag = true;
		// 删除文件夹下的所有文件(包括子目录)
		File[] files = dirFile.listFiles();
		// Deletion is depth first and stops at the first failure, leaving the remaining entries
		// and this directory in place.
		for (int i = 0; i < files.length; i++) {
			// 删除子文件
			if (files[i].isFile()) {
				flag = deleteFile(files[i].getAbsolutePath());
				if (!flag)
					break;
			} // 删除子目录
			else {
				flag = deleteDirectory(files[i].getAbsolutePath());
				if (!flag)
					break;
			}
		}
		if (!flag)
			return false;
		// 删除当前目录
		if (dirFile.delete()) {
			return true;
		} else {
			return false;
		}
	}

	public String getSdcardpath() {
		return sdcardpath;
	}

	public void setSdcardpath(String sdcardpath) {
		// An instance method, but it writes the static field, so the change is seen by every
		// instance.
		SdcardInfo.sdcardpath = sdcardpath;
	}

	/**
	 * SD卡是否已满
	 */
	public boolean Sdcardisfull() {
		// Full when 10 MB or less is free; while sdcardpath is still empty the external storage
		// root, where the folders are made, is measured.
		return (spareCard(sdcardpath.equals("") ? Environment.getExternalStorageDirectory()
				.getPath() : sdcardpath) > 10) ? false : true;
	}

	/**
	 * 计算SD卡的百分比
	 */
	private double spareCard() {

		StatFs statfs = new StatFs(sdcardpath);

		long Block = statfs.getBlockCount();

		long Available = statfs.getAvailableBlocks();

		double Ava = (double) (Block - Available) / Block;

		return Ava;
	}

	/**
	 * 判断SDcard是否存在
	 */
	public boolean isExistSDcard() {
		boolean rt = false;
		// Only the mounted state counts; a read-only mount reports another state and gives false.
		if (android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {

			Log.i("SDcardpath is@@@@@@@@", sdcardpath);

			rt = true;
		}
		return rt;
	}

	/**
	 * 计算sdcard上的剩余空间（MB）
	 */
	private double spareCard(String path) {

		StatFs statfs = new StatFs(path);

		long blocSize;
		long availableBlocks;
		// Below KITKAT the int-returning StatFs methods are used and their values are widened to
		// long.
		if (currentapiVersion < Build.VERSION_CODES.KITKAT) {
			 blocSize = statfs.getBlockSize();
			 availableBlocks = statfs.getAvailableBlocks();
		}else {
			 blocSize = statfs.getBlockSizeLong();
			 availableBlocks = statfs.getAvailableBlocksLong();
		}


		// The long is cast to double before multiplying, so the byte count cannot overflow:
		// 2,560,000 blocks of 4096 bytes gives 10000 MB.
		return (double) availableBlocks * blocSize / (1024 * 1024);
	}

	public String createFileDir(String appname, String filetype) {
		String picString = "";
		// The name is a 14-digit timestamp to the second, so two calls in the same second return
		// the same folder.
		String filedir = filename();
		// This gives sdcardpath/appname/filetype/timestamp; while sdcardpath is empty the result
		// starts at the filesystem root.
		picString = sdcardpath + File.separator + appname + File.separator
				+ filetype + File.separator + filedir;
		try {
			File flFile = new File(picString);
			if (!flFile.exists()) {
				flFile.mkdirs();
			}
		} catch (Exception e) {
			// "" is returned only when an exception is thrown; a failed mkdirs returns false
			// without throwing, so the path is still returned.
			picString = "";
		}
		return picString;
	}

	public String filename() {
		Calendar c = Calendar.getInstance();
		// A new formatter is made on each call, in the default locale and time zone.
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
		Date date = c.getTime();
		String systime = df.format(date);
		return systime;
	}
	
	
	public void saveFile(Bitmap bm, String fileName) throws IOException {
		File dirFile = new File(File_Pic);
		if(!dirFile.exists()){
		             dirFile.mkdirs();
               }
		// File_Pic has no trailing separator, so fileName must begin with one: "/a.jpg" gives
		// .../sspai/pic/a.jpg.
		File myCaptureFile = new File(File_Pic + fileName);
		BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
		// The bitmap is written as JPEG at quality 80 out of 100.
		bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
		bos.flush();
		bos.close();
	}
}
