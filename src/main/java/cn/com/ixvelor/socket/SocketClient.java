/*
 * Runs blocking, one-shot socket exchanges with a file server, one connection per call. `sendFile`
 * writes an XML request line and waits for a single byte from the server. It then streams the
 * file's raw bytes and reads UTF strings until a complete `</response>` arrives, which it parses
 * with `ResponseHandler`. `getFile` writes a request line, reads an 8-byte length, then copies
 * that many bytes from the socket into a local file. Both methods print any exception and return
 * false. Both close the socket in `finally`.
 */
package cn.com.ixvelor.socket;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/** 
 * 发送文件到服务器端
 * 
 */  
public class SocketClient {
	/** 
	 * 发送文件
	 * 
	 * @param String
	 *            server 服务器地址
	 * @param int port 服务器端口号
	 * @param File file
	 *            文件
	 * @param String
	 *            Xmlcontent 请求xml
	 * @return 发送文件的结果 true：成功，false：失败
	 */
    public static boolean sendFile(String server, int port, File file,String Xmlcontent) {// 返回值:true/false    
        Socket sc = null;  
        boolean returnresult = false ;
        StringBuffer result = new StringBuffer();
        try {     
            sc = new Socket(server, port);// 与服务器建立连接     
                                              
			// Auto-flush is on, and `println` appends the platform line separator, so the server
			// receives the request as one terminated line. The characters are encoded with the
			// platform default charset.
			PrintWriter output = new PrintWriter(new BufferedWriter(
					new OutputStreamWriter(sc.getOutputStream())), true);
			output.println(Xmlcontent);
			output.flush();
		    
			DataInputStream dis = new DataInputStream(new BufferedInputStream(
					sc.getInputStream()));          
			// Blocks until the server sends one byte and discards its value; the file is not sent
			// before that byte arrives. If the server closes first, an `EOFException` makes the
			// method return false.
			dis.readByte();           
            DataInputStream fis = new DataInputStream(new BufferedInputStream(// 要传输的文件流             
                    new FileInputStream(file)));  
            // The file bytes go out on the same socket stream right after the request line, with
            // no length or delimiter written around them.
            DataOutputStream ps = new DataOutputStream(sc.getOutputStream());  
           
            int bufferSize = 8192;     
            byte[] buf = new byte[bufferSize];     
            int read = 0;              
            while (true) {     
                read = 0;     
                if (fis != null) {     
                    read = fis.read(buf);// 读取的字节数      
                }     
                if (read == -1) {     
                    break;     
                }                 
                ps.write(buf, 0, read);     
                // Pauses 10 ms after every chunk; for example, a 1 MB file sent as 128 chunks of
                // 8192 bytes spends at least 1.28 s sleeping.
                Thread.sleep(10);     
            }     
            ps.flush();
            fis.close();
    		// Each `readUTF` consumes a 2-byte length followed by that many bytes of modified
    		// UTF-8. Pieces are appended until the buffer holds `</response>`; if the stream ends
    		// first, the `EOFException` yields false.
    		while(true){
    			result.append(dis.readUTF());
    			// The test is `> 0` rather than `>= 0`, so the closing tag only counts when
    			// something precedes it, which any well-formed response does.
    			if(result.lastIndexOf("</response>")>0){
    				break;
    			}
    		}
    		
    			// The collected text is re-encoded as UTF-8 bytes so the SAX parser can read it as
    			// a stream.
    			ByteArrayInputStream oInputStream = new ByteArrayInputStream(result.toString().getBytes("UTF-8"));
    			SAXParserFactory factory = SAXParserFactory.newInstance();
    			SAXParser parser;
    			
    			ResponseHandler handler = new ResponseHandler();
    			try {
    				// These two features stop the parser from resolving external general and
    				// parameter entities named in the response.
    				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
    				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    				try {
    					// This Apache feature URI is not known to every parser, so if it is
    					// unrecognized or unsupported it is skipped rather than failing the
    					// upload.
    					factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    				} catch (SAXNotRecognizedException e) {
    					// 解析器不支持该特性时忽略
    				} catch (SAXNotSupportedException e) {
    					// 解析器不支持该特性时忽略
    				}
    				parser = factory.newSAXParser();
    				parser.parse(oInputStream, handler);
    				String resultCode = handler.getresultCode();
    				// Only a result code of exactly "0000" counts as success; any other code,
    				// including null, leaves the result false.
    				if ("0000".equals(resultCode)) {
    					returnresult = true;
    				} 
    			} catch (ParserConfigurationException e) {
    				e.printStackTrace();
    			} catch (SAXException e) {
    				e.printStackTrace();
    			}
        } catch (IOException e) {     
            e.printStackTrace();     
        } catch (Exception e) {     
            e.printStackTrace();     
        } finally {     
            // Runs on every path, including after an exception, so the connection is released
            // whether or not the transfer worked.
            if (sc != null && sc.isConnected()) {     
                try {     
                    sc.close();     
                } catch (IOException e) {     
                    e.printStackTrace();     
                }     
            }     
        }
        
        return returnresult;     
    }  
    
    /** 
	 * 下载文件
	 */  
    public static boolean getFile(String server, int port, String Xmlcontent, String localpath){  
           
        Socket sc = null;  
        boolean returnresult = false ; 
        StringBuffer result = new StringBuffer();

          try{  
          sc = new Socket(server,port);  
  	  
			PrintWriter output = new PrintWriter(new BufferedWriter(
					new OutputStreamWriter(sc.getOutputStream())), true);
			output.println(Xmlcontent);
			output.flush();
			
          	String savePath = localpath;  
          	
          	int bufferSize=8192;     
            byte[] buf = new byte[bufferSize];     
            int passedlen=0;     
            long len=0;      
            
            File file = new File(savePath);
            // `getParentFile` is null for a bare file name, in which case the file is created in
            // the working directory and no directories are made.
            if(file.getParentFile() != null && !file.getParentFile().exists()){
            	file.getParentFile().mkdirs();
            }
            // If the file already exists this returns false and does nothing, and the
            // `FileOutputStream` below then truncates the existing file.
            file.createNewFile();
            DataOutputStream fileOut = new DataOutputStream(new BufferedOutputStream(new BufferedOutputStream(new FileOutputStream(file))));      
            DataInputStream inputStream = new DataInputStream(new BufferedInputStream(sc.getInputStream()));      
               
            // The server must send the file size first as an 8-byte big-endian long, before any
            // file bytes.
            len =inputStream.readLong();            
              
            System.out.println("文件的长度为:"+len+"\n");      
            System.out.println("开始接收文件!"+"\n");      
                          
            // Reads stop once the byte count equals the announced length, or at end of stream. For
            // example, with len 20000, reads of 8192, 8192 and 3616 bytes bring `passedlen` to
            // 20000 and end the loop.
            while (true) {     
                int read = 0;     
                if (inputStream != null) {     
                    read = inputStream.read(buf);     
                }     
                if (read == -1) {     
                    break;     
                }                 
                passedlen += read;   
                fileOut.write(buf, 0, read);    
                if (passedlen == len) {    
                	break;     
                }
            }     
            System.out.println("接收完成，文件存为" + savePath + "\n");             
            // The output file is closed only on this path; on an exception, whatever was written
            // so far stays at `localpath`.
            fileOut.close();

            // 连接在收全之前断开，文件不完整，按失败返回
            returnresult = passedlen == len ; 
            
        } catch (IOException e) {     
            e.printStackTrace();     
        } catch (Exception e) {     
            e.printStackTrace();     
        } finally {     
            if (sc != null && sc.isConnected()) {     
                try {     
                    sc.close();     
                } catch (IOException e) {     
                    e.printStackTrace();     
                }     
            }     
        }     
        return returnresult;
    }  
}
