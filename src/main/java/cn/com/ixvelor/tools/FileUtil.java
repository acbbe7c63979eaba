/*
 * Creates files and directories from path strings and copies an input stream into a new file.
 * write2SDFromInput makes the directory, creates path + fileName and copies the stream in 20 KB
 * chunks; exceptions are printed rather than thrown, and the File reference is returned either
 * way.
 */
package cn.com.ixvelor.tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

	public File createSDFile(String fileName) throws IOException {
		File file = new File(fileName);
		file.createNewFile();
		return file;
	}

	public File createSDDir(String dirName) {
		File dir = new File(dirName);
		// mkdir creates only the last path level and its result is ignored, so the parent must
		// already exist.
		dir.mkdir();
		return dir;
	}

	public boolean isFileExist(String fileName) {
		File file = new File(fileName);
		return file.exists();
	}

	/**
	 * 将数据流写入SD卡中
	 * 
	 * @param path
	 *            文件存放路径
	 * @param fileName
	 *            文件名称
	 * @param input
	 *            数据流
	 * @return 创建好的文件
	 */
	public File write2SDFromInput(String path, String fileName, InputStream input) {
		File file = null;
		OutputStream output = null;
		try {
			createSDDir(path);
			// Path and name are joined with no separator, so path must end with one: "/a/b/" +
			// "c.txt" gives /a/b/c.txt.
			file = createSDFile(path + fileName);
			output = new FileOutputStream(file);
			byte buffer[] = new byte[20 * 1024];
			int hasRead = 0;
			// read returns -1 at end of stream, which ends the loop.
			while ((hasRead = input.read(buffer)) > 0) {
				output.write(buffer, 0, hasRead);
			}
			output.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				output.close();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		return file;
	}

}
