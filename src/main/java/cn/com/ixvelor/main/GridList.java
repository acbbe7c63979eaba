/*
 * Keeps the main menu's grid items in the SQLite table t_mainlist through DbAdapter, one row per
 * item holding its label, its icon resource name and its position. The constructor opens the
 * adapter and creates the table if it is missing, so the table is ready for every later call.
 * getGridInfos reads the rows into the held list. setGridInfos swaps in a new list and rewrites
 * the whole table on a background thread. updateGridInfo swaps positions between neighbours and
 * writes each change back by name.
 */
package cn.com.ixvelor.main;

import android.content.Context;
import android.database.Cursor;

import cn.com.ixvelor.db.DbAdapter;

import java.util.ArrayList;
import java.util.List;

public class GridList {
	private Context mContext;
	private List<GridInfo> mgridInfos;
	DbAdapter dbAdapter;

	public GridList(Context context) {
		mContext = context;
		dbAdapter = new DbAdapter(mContext);
		dbAdapter.open();
		// The table is created only when it is missing, so building another GridList keeps the
		// rows already stored.
		if (!dbAdapter.tabIsExist("t_mainlist")) {
			dbAdapter
					.exeSql("create table t_mainlist(name text,resourcename text,_index INTEGER);");
		}
		mgridInfos = new ArrayList<GridInfo>();
	}

	public boolean isEmpty() {
		return dbAdapter.tableIsEmpty("t_mainlist");
	}

	public void closeDb() {
		if (dbAdapter != null) {
			dbAdapter.close();
		}
	}

	public List<GridInfo> getGridInfos() {
		String sql = "select * from t_mainlist t ";
		Cursor cursor = dbAdapter.getSomedata(sql);
		if (cursor != null) {
			// Each row becomes a GridInfo marked as shown and is added to mgridInfos, which is the
			// list returned.
			while (!cursor.isAfterLast()) {
				GridInfo gInfo = new GridInfo();
				gInfo.setText(cursor.getString(cursor.getColumnIndex("name")));
				gInfo.setDrawsrcname(cursor.getString(cursor
						.getColumnIndex("resourcename")));
				gInfo.setIndex(cursor.getInt(cursor.getColumnIndex("_index")));
				gInfo.setIsshow(true);
				mgridInfos.add(gInfo);
				cursor.moveToNext();
			}
			cursor.close();
		}
		return mgridInfos;
	}

	public synchronized void setGridInfos(final List<GridInfo> gridInfos) {
		this.mgridInfos = gridInfos;
		// A null or empty list only replaces the held reference and leaves the table as it is.
		if (gridInfos != null && gridInfos.size() > 0) {
			// The thread writes a copy taken now, so later calls or changes to the list do not
			// change what gets written.
			final List<GridInfo> rows = new ArrayList<GridInfo>(gridInfos);
			new Thread(new Runnable() {

				@Override
				public void run() {
					// The table is emptied and then refilled in list order. The index is inserted
					// as quoted text, which SQLite's INTEGER affinity stores as a number.
					dbAdapter.clearOneTable("t_mainlist");
					for (int i = 0; i < rows.size(); i++) {
						GridInfo gInfo = rows.get(i);
						String sql = "insert into t_mainlist values('"
								+ gInfo.getText() + "','"
								+ gInfo.getDrawsrcname() + "','"
								+ gInfo.getIndex() + "')";
						dbAdapter.exeSql(sql);
					}
				}
			}).start();

		}
	}

	public void clearData() {
		dbAdapter.clearOneTable("t_mainlist");
	}

	public void updateGridInfo(List<GridInfo> gInfos) {
		if (gInfos != null) {
			// Walks neighbouring pairs and swaps their indexes. For A, B and C with indexes 0, 1
			// and 2, the first step gives A=1 and B=0, and the second gives B=2 and C=0. Lists
			// with fewer than two items do nothing.
			for (int i = 0; i < gInfos.size() - 1; i++) {
				GridInfo current = gInfos.get(i);
				GridInfo next = gInfos.get(i + 1);
				int temp = current.getIndex();
				current.setIndex(next.getIndex());
				next.setIndex(temp);
				update(current);
				update(next);
			}
		}
	}

	/**
	 * Rows are matched by name, so every row with that label gets the new index.
	 */
	private void update(GridInfo giInfo) {
		String sql = "update t_mainlist "
				+ " set _index = '"
				+ giInfo.getIndex() + "' where name='" + giInfo.getText()
				+ "' ";
		dbAdapter.exeSql(sql);
	}

}
