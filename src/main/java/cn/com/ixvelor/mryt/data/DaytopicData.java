/*
 * Stores and reads daily-topic rows in the local t_daytopic table through DbAdapter, and each
 * method opens the adapter, runs its operation and closes it again. saveData inserts a topic and
 * then calls delData to drop the rows with other ids. updateData rewrites every column except id
 * for the matching row. getSsp_Daytopic maps the rows of a caller-supplied SQL query onto one
 * Ssp_Daytopic.
 */
package cn.com.ixvelor.mryt.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;

import cn.com.ixvelor.db.DbAdapter;

public class DaytopicData {
	private DbAdapter mDbAdapter;

	public DaytopicData(Context context) {
		this.mDbAdapter = new DbAdapter(context);
	}

	/**
	 * 保存每日一题数据
	 */
	@SuppressLint("SimpleDateFormat")
	public boolean saveData(Ssp_Daytopic day) {
		boolean isTrue = false;
		this.mDbAdapter.open();
		// Field names and contents are matched by index, so both arrays must keep the same order
		// and length; numeric values are stored as strings.
		String[] fields = new String[] { "id", "topic", "result", "option1",
				"option2", "option3", "option4", "optiontype", "fbtime",
				"selectNum", "explain" };
		String[] contents = new String[] { day.getId(), day.getTopic(),
				day.getResult(), day.getOption1(), day.getOption2(),
				day.getOption3(), day.getOption4(),
				day.getOptiontype() + "", day.getFbtime(),
				day.getSelectNum() + "", day.getExplain() };
		// A row is inserted first; only when the insert succeeds does delData remove the rows of
		// every other id (deleteOther deletes where id differs), so the table keeps just this topic.
		long commit = mDbAdapter.createRow("t_daytopic", fields, contents);
		if (commit != -1) {
			delData(day.getId());
			isTrue = true;
		}
		this.mDbAdapter.close();
		return isTrue;
	}

	// 删除id不等于newid的数据
	public boolean delData(String newid) {
		this.mDbAdapter.open();
		boolean isTrue = false;
		long l;
		l = this.mDbAdapter.deleteOther("t_daytopic", "id", newid);
		// Returns true only when at least one row was removed, so it is false when the table
		// already held nothing but newid.
		if (l > 0) {
			isTrue = true;
		}
		this.mDbAdapter.close();
		return isTrue;
	}

	@SuppressLint("SimpleDateFormat")
	public boolean updateData(Ssp_Daytopic day) {
		boolean isTrue = false;
		this.mDbAdapter.open();
		// id is left out of the columns and serves only as the match key; the result is true only
		// when at least one row had that id.
		String[] fields = new String[] { "topic", "result", "option1",
				"option2", "option3", "option4", "optiontype", "fbtime",
				"selectNum", "explain" };
		String[] contents = new String[] { day.getTopic(), day.getResult(),
				day.getOption1(), day.getOption2(), day.getOption3(),
				day.getOption4(), day.getOptiontype() + "",
				day.getFbtime(), day.getSelectNum() + "", day.getExplain() };

		if (mDbAdapter.updateDiary("t_daytopic", fields, contents, "id",
				day.getId()) > 0) {
			isTrue = true;
		}
		this.mDbAdapter.close();
		return isTrue;
	}

	// 查询每日一题
	@SuppressLint("SimpleDateFormat")
	public Ssp_Daytopic getSsp_Daytopic(String sql) {
		this.mDbAdapter.open();
		// An object is always returned. With no rows or a null cursor its fields stay unset, and
		// with several rows each row overwrites the same fields, so the last row wins.
		Ssp_Daytopic daytopic = new Ssp_Daytopic();
		Cursor c = mDbAdapter.getSomedata(sql);
		if (c != null) {
			while (!c.isAfterLast()) {
				daytopic.setId(c.getString(c.getColumnIndex("id")));
				daytopic.setTopic(c.getString(c.getColumnIndex("topic")));
				daytopic.setResult(c.getString(c.getColumnIndex("result")));
				daytopic.setOption1(c.getString(c.getColumnIndex("option1")));
				daytopic.setOption2(c.getString(c.getColumnIndex("option2")));
				daytopic.setOption3(c.getString(c.getColumnIndex("option3")));
				daytopic.setOption4(c.getString(c.getColumnIndex("option4")));
				// optiontype and selectNum are read as text and parsed, so a null or non-numeric
				// value throws NumberFormatException here.
				daytopic.setOptiontype(Integer.parseInt(c.getString(c
						.getColumnIndex("optiontype"))));
				daytopic.setFbtime(c.getString(c.getColumnIndex("fbtime")));
				daytopic.setSelectNum(Integer.parseInt(c.getString(c
						.getColumnIndex("selectNum"))));
				daytopic.setExplain(c.getString(c.getColumnIndex("explain")));
				c.moveToNext();
			}
			c.close();
		}
		this.mDbAdapter.close();
		return daytopic;
	}
}
