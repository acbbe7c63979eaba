/*
 * Uploads local media files over a socket, then registers their server paths with a web service
 * for one event. isSendSuccess runs the steps in order: sendMedia refills namelist and
 * server_dirlist in matching order, and sendMdiamsg joins them into strings for sendMdiainfo.
 */
package cn.com.ixvelor.attatchment;

import android.content.Context;
import android.util.Log;

import cn.com.ixvelor.socket.ClientConstant;
import cn.com.ixvelor.socket.SendRequest;
import cn.com.ixvelor.socket.SocketClient;
import cn.com.ixvelor.tools.Gongju;
import cn.com.ixvelor.webservices.webservice;
import cn.com.ixvelor.wybl.tool.xmlhelp;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SendFile {
	private Context mContext;
	private ArrayList<String> filelist = new ArrayList<String>();
	private ArrayList<String> namelist = new ArrayList<String>();
	private ArrayList<String> server_dirlist = new ArrayList<String>();
	public SendFile(Context context) {
		mContext=context;
	}
	
	/**
	 * A null list gives false and an empty list true without any network call; otherwise both the
	 * uploads and the registration must succeed.
	 */
	public boolean isSendSuccess(ArrayList<String> fiList,String eventid,String casetype){
		boolean issuccess=false;
		if(fiList!=null){
			if(fiList.size()==0){
				issuccess=true;
			}else{
				filelist=fiList;
				if(sendMedia(fiList,eventid)){
					if(sendMdiamsg(eventid,casetype)){
						issuccess=true;
					}else{
						issuccess=false;
					}
				}else{
					issuccess=false;
				}	
			}
		}
		return issuccess;	
	}

	
	private boolean sendMedia(List<String> piclist,String eventid) {
		// The time string is split on '-', and its first three parts become folders of the server
		// path.
		String[] temparr=Gongju.getSystemtime().split("-");
		boolean result = false;
		namelist.clear();
		server_dirlist.clear();
		try {
		  for(int i=0;i<piclist.size();i++){
			  String picpath=piclist.get(i);
			  File file=new File(picpath);
              // Missing files are skipped and add no entry to namelist or server_dirlist, so those
              // lists hold only the files that were sent.
              if(file.exists()){
            	  namelist.add(file.getName());
            	  // Strips one leading zero in place, so "05" becomes "5"; later files reuse the
            	  // stripped array.
            	  if(temparr[1].startsWith("0")){
            		  temparr[1]=temparr[1].substring(1);
            		  

            	  }
            	  if(temparr[2].startsWith("0")){
            		  temparr[2]=temparr[2].substring(1); 
            	  }
            	  // Builds part0/part1/part2/eventid/filename, for example 5/7/<eventid>/a.jpg for
            	  // parts "05" and "07".
            	  String insqlpath=temparr[0]+"/"+temparr[1]+
                  "/"+temparr[2]+"/"+eventid+"/"+file.getName();
                  server_dirlist.add(insqlpath);
                  String filelength=String.valueOf(file.length());
                  String requestxml=SendRequest.sendRequest("upload",insqlpath,filelength);
                  int sendfilenum=3;
                  ClientConstant cc=new ClientConstant(mContext);
                  // Up to three attempts per file, ending at the first success.
                  do{
                	  result=false;
                	  result=SocketClient.sendFile(cc.getServerip(), cc.getPort(), file, requestxml);
                	  sendfilenum--;  
                  }while(result==false&&sendfilenum>0);
                 
                  // A file failing all three attempts ends the batch with result false.
                  if(!result){
                	  break;
                  }
                  
			  }
			   
			   // Sleeps 100 ms after each entry, including skipped missing files.
			   Thread.sleep(100);
		  }
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// If no file existed, result stays false.
		return result;
	 
	}

	
	private boolean sendMdiamsg(String eventid,String casetype){
		String filetype = "";
		String sendfilepath= "";
		String filename = "";
		for (int i = 0; i < server_dirlist.size(); i++) {
			String file = namelist.get(i);
			// Codes by extension: 1 for .jpg, 2 for audio, 3 for .3gp and .mp4; other names add
			// nothing to filetype.
			if (file.endsWith(".jpg")) {
				filetype = filetype + "1" + ";";
			} else if (file.endsWith(".mp3") || file.endsWith(".war")
					|| file.endsWith(".amr")) {
				filetype = filetype + "2" + ";";
			} else if (file.endsWith(".3gp") || file.endsWith(".mp4")) {
				filetype = filetype + "3" + ";";
			}
		     // Only the files that were sent are listed; a missing file was skipped in sendMedia.
		     sendfilepath =sendfilepath+server_dirlist.get(i)+ ";";
		     filename = filename+namelist.get(i)+ ";";
		}

		return sendMdiainfo(filetype, sendfilepath, filename,eventid,casetype);
	}


	
	private boolean sendMdiainfo(String filetype,String filepath,String filename,String eventid,
			String pictype) {
		Gongju.GetSystime();
		webservice webservice = new webservice(mContext);
		String cmdstr = "sendMsgMedialist";
		String[] para = { "msgId", "mediaType", "path" };
		boolean result = false;
		// Sends the event id, type codes and server paths as msgId, mediaType and path.
		boolean resultxml = webservice.callFromweb(cmdstr, para, new String[] {
				eventid, filetype, filepath });
		if (resultxml) {
			String xml = webservice.getXmlString();
			try {
				xmlhelp xl = new xmlhelp();
				String resultcode = xl.resultcode(xml);
				// Only a result code of "1" succeeds; a failed call, another code or a parse
				// exception returns false.
				if (resultcode != null && resultcode.equals("1")) {
					result = true;
				}

			} catch (Exception e) {
				Log.i("sendMsgMedialist", webservice.toString());
			}
		}
		return result;

	}
}
