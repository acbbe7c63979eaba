/*
 * Stores Ssp_consult records in the "t_consult" table through a DbAdapter and reads them back from
 * SQL supplied by the caller. Each public method opens the adapter, runs one insert, delete,
 * update or query, and closes it before returning, so no connection is held between calls. Every
 * value is written as text: createtime as its decimal digits and issend as "true" or "false". The
 * two read methods turn these back into a long and a boolean. Writes report success as a boolean
 * taken from the adapter's result.
 */
package cn.com.ixvelor.gengduo.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;

import cn.com.ixvelor.db.DbAdapter;

import java.util.ArrayList;
import java.util.List;

public class ConsultData {
	
	/**
	 * Shared by all methods, but opened and closed inside each call rather than kept open.
	 */
	private DbAdapter mDbAdapter;
	
	public ConsultData(Context context) {
		mDbAdapter = new DbAdapter(context);
	}
	
	/**
	 * Inserts one row and returns true unless createRow reports -1.
	 */
	@SuppressLint("SimpleDateFormat")
	public boolean saveData(Ssp_consult consult){
		mDbAdapter.open();
		boolean issuccess=false;
		
		// The column array and the value array are matched by position, so both must keep the same
		// order. With createtime 1234 and issend true, the row holds "1234" and "true".
		if(mDbAdapter.createRow("t_consult", 
				new String[]{"id","desc","calltel",
		"type","msgsourceid","medianame","mediapath","pathtype","createtime","issend"}, 
				new String[]{consult.getId(),consult.getDesc(),
				consult.getCalltel(),consult.getType(),consult.getMsgsourceid(),consult.getMedianame(),
				consult.getMediapath(),consult.getPathtype(),consult.getCreatetime()+"",consult.isIssend()+""})!=-1){
			issuccess=true;
		}
		
		mDbAdapter.close();
		return issuccess;
	}
	
	/**
	 * Removes rows whose createtime text equals the argument, which must be the same digits
	 * saveData wrote. Returns true only when the adapter reports a count above zero.
	 */
	public boolean delData(String createtime){
		mDbAdapter.open();
		
		boolean issuccess = false;
		if(mDbAdapter==null){
			return false;
		}else{
			if(mDbAdapter.deleteDiary("t_consult", "createtime", createtime)>0){
				issuccess=true;
			}
			mDbAdapter.close();
			return issuccess;
		}
	}
	
	/**
	 * Finds the row by id and rewrites the other nine columns. id is not in the updated columns,
	 * so the key never changes. If no row has that id, nothing is written and the result is false.
	 */
	@SuppressLint("SimpleDateFormat")
	public boolean updateData(Ssp_consult consult){
		mDbAdapter.open();
		boolean issuccess=false;
		
		if(mDbAdapter.updateDiary("t_consult", 
				new String[]{"desc","calltel",
		"type","msgsourceid","medianame","mediapath","pathtype","createtime","issend"}, 
				new String[]{consult.getDesc(),
				consult.getCalltel(),consult.getType(),consult.getMsgsourceid(),consult.getMedianame(),
				consult.getMediapath(),consult.getPathtype(),consult.getCreatetime()+"",consult.isIssend()+""},
				"id",consult.getId())>0){
			issuccess=true;
		}
		
		mDbAdapter.close();
		return issuccess;
	}
	
	/**
	 * Every row the query returns is written into the same object, so the result holds the last
	 * row's values. With no rows or a null cursor it returns a blank Ssp_consult: null strings,
	 * createtime 0 and issend false. The query must select all ten columns by these names.
	 */
	@SuppressLint("SimpleDateFormat")
	public Ssp_consult getConsultBean(String sql){
		mDbAdapter.open();
		
		Ssp_consult consult = new Ssp_consult();
		Cursor c = mDbAdapter.getSomedata(sql);
		if(c!=null){
			while(!c.isAfterLast()){
				consult.setId(c.getString(c.getColumnIndex("id")));
				consult.setDesc(c.getString(c.getColumnIndex("desc")));
				consult.setCalltel(c.getString(c.getColumnIndex("calltel")));
				consult.setType(c.getString(c.getColumnIndex("type")));
				consult.setMsgsourceid(c.getString(c.getColumnIndex("msgsourceid")));
				consult.setMedianame(c.getString(c.getColumnIndex("medianame")));
				consult.setMediapath(c.getString(c.getColumnIndex("mediapath")));
				consult.setPathtype(c.getString(c.getColumnIndex("pathtype")));
				// The stored text must be numeric: a null or non-numeric value makes parseLong
				// throw NumberFormatException.
				consult.setCreatetime(Long.parseLong(c.getString(c.getColumnIndex("createtime"))));
				// parseBoolean gives false for any text other than "true" (in any case), including
				// null.
				consult.setIssend(Boolean.parseBoolean(c.getString(c.getColumnIndex("issend"))));
				c.moveToNext();
			}
			c.close();
		}
		mDbAdapter.close();
		return consult;
	}
	
	/**
	 * Uses the same column mapping as getConsultBean, but creates a new object for each row and
	 * keeps the query's row order. Returns an empty list when there are no rows or the cursor is
	 * null.
	 */
	public List<Ssp_consult> getConsultList(String sql){
		mDbAdapter.open();
		List<Ssp_consult> lists = new ArrayList<Ssp_consult>();
		Cursor c = mDbAdapter.getSomedata(sql);
		if(c != null){
			while(!c.isAfterLast()){
				Ssp_consult consult = new Ssp_consult();
				consult.setId(c.getString(c.getColumnIndex("id")));
				consult.setDesc(c.getString(c.getColumnIndex("desc")));
				consult.setCalltel(c.getString(c.getColumnIndex("calltel")));
				consult.setType(c.getString(c.getColumnIndex("type")));
				consult.setMsgsourceid(c.getString(c.getColumnIndex("msgsourceid")));
				consult.setMedianame(c.getString(c.getColumnIndex("medianame")));
				consult.setMediapath(c.getString(c.getColumnIndex("mediapath")));
				consult.setPathtype(c.getString(c.getColumnIndex("pathtype")));
				consult.setCreatetime(Long.parseLong(c.getString(c.getColumnIndex("createtime"))));
				consult.setIssend(Boolean.parseBoolean(c.getString(c.getColumnIndex("issend"))));
				
				lists.add(consult);
				
				c.moveToNext();
			}
			c.close();
		}
		mDbAdapter.close();
		return lists;
	}
	
}
