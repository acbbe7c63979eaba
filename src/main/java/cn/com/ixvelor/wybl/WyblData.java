/*
 * Reads and writes rows of the t_blinfo table through a DbAdapter it is given: saveData inserts a
 * row built from a WyblBean, updateData rewrites the row with the bean's id, delData removes by
 * id, and the two query methods turn rows from caller-supplied SQL back into beans. The adapter is
 * never opened or closed here, so its lifecycle belongs to the caller; WtzzActivity opens it in
 * onCreate and closes it in onDestroy. Every write method returns false when no adapter was given.
 */
package cn.com.ixvelor.wybl;

import android.database.Cursor;

import cn.com.ixvelor.db.DbAdapter;
import cn.com.ixvelor.tools.Gongju;
import cn.com.ixvelor.wybl.bean.WyblBean;

import java.util.ArrayList;

/**
 * <b>项目名：</b>ssp<br/>
 * <b>包名：</b>cn.com.ixvelor.wybl<br/>
 * <b>文件名：</b>WyblData.java<br/>
 * <br/>
 */
public class WyblData {
	/**
	 * Holds the bean from the most recent save or update; the query methods use their own local
	 * bean instead.
	 */
	private WyblBean wBean;
	
	private DbAdapter mDbAdapter;

	public WyblData(DbAdapter dbAdapter) {
		mDbAdapter = dbAdapter;
	}

	/**
	 * 保存事件信息
	 * 
	 * @param wyblBean
	 * @return
	 */
	public boolean saveData(WyblBean wyblBean) {
		wBean = wyblBean;

		boolean result = false;
		if (mDbAdapter != null) {
			if (mDbAdapter.createRow("t_blinfo", new String[] { "id",
					"eventid", "eventtype", "eventtaskcode", "msgsrcid",
					"desc", "picpath", "voicepath", "voicelength", "videopath",
					"coordx", "coordy", "createdate", "parentid", "sendstate",
					"score" }, new String[] { wBean.getId(),
					wBean.getEventid(), wBean.getEventtype(),
					wBean.getEventtaskcode(), wBean.getMsgsrcid(),
					wBean.getDesc(), wBean.getPicpath(), wBean.getVoicepath(),
					wBean.getVoicelength(), wBean.getVideopath(),
					wBean.getCoordx(), wBean.getCoordy(),
					wBean.getCreatedate(), wBean.getParentid(),
					wBean.getSendstate(), wBean.getScore() }) != -1) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * 删除事件
	 * 
	 * @param id
	 * @return
	 */
	public boolean delData(String id) {
		boolean result = false;
		if (null == mDbAdapter) {
			result = false;
		} else {
			if (mDbAdapter.deleteDiary("t_blinfo", "id", id) > 0)
				result = true;
		}
		return result;
	}

	/**
	 * 更新事件信息
	 * 
	 * @param wyblBean
	 * @return
	 */
	public boolean updateData(WyblBean wyblBean) {
		wBean = wyblBean;

		boolean result = false;
		if (null == mDbAdapter) {
			result = false;
		} else {
			// The row is found by the bean's id and keeps it, so later updates and deletes by that
			// id still find it. The createdate string is converted with stringtoLong before saving.
			if (mDbAdapter.updateDiary("t_blinfo",
					new String[] { "id", "eventid", "eventtype",
							"eventtaskcode", "msgsrcid", "desc", "picpath",
							"voicepath", "voicelength", "videopath", "coordx",
							"coordy", "createdate", "sendstate", "score" },
					new String[] { wBean.getId(), wBean.getEventid(),
							wBean.getEventtype(), wBean.getEventtaskcode(),
							wBean.getMsgsrcid(), wBean.getDesc(),
							wBean.getPicpath(), wBean.getVoicepath(),
							wBean.getVoicelength(), wBean.getVideopath(),
							wBean.getCoordx(), wBean.getCoordy(),
							Gongju.stringtoLong(wBean.getCreatedate()),
							wBean.getSendstate(), wBean.getScore() }, "id",
					wBean.getId()) > 0)
				result = true;
		}
		// False when the adapter is missing or no row carried the bean's id.
		return result;
	}

	/**
	 * 获取事件列表信息
	 * 
	 * @param sql
	 * @return
	 */
	public ArrayList<WyblBean> getWyblBeans(String sql) {
		ArrayList<WyblBean> wyblBeans = new ArrayList<WyblBean>();
		WyblBean wBean;
		Cursor cursor = mDbAdapter.getSomedata(sql);
		if (cursor != null) {
			while (!cursor.isAfterLast()) {
				wBean = new WyblBean();
				wBean.setId(cursor.getString(cursor.getColumnIndex("id")));
				wBean.setEventid(cursor
						.getString(cursor.getColumnIndex("eventid")));
				wBean.setEventtype(cursor.getString(cursor
						.getColumnIndex("eventtype")));
				wBean.setEventtaskcode(cursor.getString(cursor
						.getColumnIndex("eventtaskcode")));
				wBean.setMsgsrcid(cursor.getString(cursor
						.getColumnIndex("msgsrcid")));
				wBean.setDesc(cursor.getString(cursor.getColumnIndex("desc")));
				wBean.setPicpath(cursor.getString(cursor
						.getColumnIndex("picpath")));
				wBean.setVoicepath(cursor.getString(cursor
						.getColumnIndex("voicepath")));
				wBean.setVideopath(cursor.getString(cursor
						.getColumnIndex("videopath")));
				wBean.setVoicelength(cursor.getString(cursor
						.getColumnIndex("voicelength")));
				wBean.setCoordx(cursor.getString(cursor
						.getColumnIndex("coordx")));
				wBean.setCoordy(cursor.getString(cursor
						.getColumnIndex("coordy")));
				wBean.setCreatedate(cursor.getString(cursor
						.getColumnIndex("createdate")));
				wBean.setParentid(cursor.getString(cursor
						.getColumnIndex("parentid")));
				wBean.setSendstate(cursor.getString(cursor
						.getColumnIndex("sendstate")));
				wBean.setScore(cursor.getString(cursor.getColumnIndex("score")));

				wyblBeans.add(wBean);
				cursor.moveToNext();
			}
			cursor.close();
		}
		return wyblBeans;
	}

	/**
	 * 获取单条事件信息
	 * 
	 * @param sql
	 * @return
	 */
	public WyblBean getWyblBean(String sql) {
		WyblBean wBean = new WyblBean();
		Cursor cursor = mDbAdapter.getSomedata(sql);
		if (cursor != null) {
			// All rows are copied into the same bean, so later rows overwrite earlier ones: a
			// query matching two rows returns the second row's values, and one matching none
			// returns a bean that was never filled.
			while (!cursor.isAfterLast()) {
				wBean.setId(cursor.getString(cursor.getColumnIndex("id")));
				wBean.setEventid(cursor
						.getString(cursor.getColumnIndex("eventid")));
				wBean.setEventtype(cursor.getString(cursor
						.getColumnIndex("eventtype")));
				wBean.setEventtaskcode(cursor.getString(cursor
						.getColumnIndex("eventtaskcode")));
				wBean.setMsgsrcid(cursor.getString(cursor
						.getColumnIndex("msgsrcid")));
				wBean.setDesc(cursor.getString(cursor.getColumnIndex("desc")));
				wBean.setPicpath(cursor.getString(cursor
						.getColumnIndex("picpath")));
				wBean.setVoicepath(cursor.getString(cursor
						.getColumnIndex("voicepath")));
				wBean.setVideopath(cursor.getString(cursor
						.getColumnIndex("videopath")));
				wBean.setVoicelength(cursor.getString(cursor
						.getColumnIndex("voicelength")));
				wBean.setCoordx(cursor.getString(cursor
						.getColumnIndex("coordx")));
				wBean.setCoordy(cursor.getString(cursor
						.getColumnIndex("coordy")));
				wBean.setCreatedate(cursor.getString(cursor
						.getColumnIndex("createdate")));
				wBean.setParentid(cursor.getString(cursor
						.getColumnIndex("parentid")));
				wBean.setSendstate(cursor.getString(cursor
						.getColumnIndex("sendstate")));
				wBean.setScore(cursor.getString(cursor.getColumnIndex("score")));
				cursor.moveToNext();
			}
			cursor.close();
		}
		return wBean;
	}
}
