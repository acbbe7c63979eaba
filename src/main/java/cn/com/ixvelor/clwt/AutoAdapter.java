/*
 * Supplies the drop-down suggestions for the plate-number field from a list of saved plates that
 * are also rows in a database table. The first filter run copies mList into mUnfilteredData. Each
 * query then keeps the entries that start with the upper-cased prefix. Publishing swaps the result
 * into mList, hands it to the application object and appends a blank row. getView draws each real
 * row with its own delete button and draws the blank last row as a delete-all button. Both deletes
 * update the table, the unfiltered copy and the shown list, then refresh.
 */
package cn.com.ixvelor.clwt;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import cn.com.ixvelor.appcontext.SspApplication;
import cn.com.ixvelor.db.DbAdapter;
import cn.com.ixvelor.kuozhan.SweetAlertDialog.SweetAlertDialog;
import cn.com.ixvelor.ssp.luan.R;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class AutoAdapter extends BaseAdapter implements Filterable {

	/**
	 * Created lazily by getFilter and then reused, so every filter request works from the same
	 * mUnfilteredData.
	 */
	private ArrayFilter mFilter;
	/**
	 * Full list of saved plates, and the source every prefix is matched against; it stays null
	 * until the first performFiltering copies mList into it.
	 */
	private ArrayList<String> mUnfilteredData;
	/**
	 * Rows currently shown; after a filter run this is the result list plus a trailing empty
	 * string that stands for the delete-all row.
	 */
	private List<String> mList;
	private Context context;
	DbAdapter dbAdapter;
	String table;
	SspApplication application ;
	private int i = 0;

	public AutoAdapter(List<String> mList, Context context,DbAdapter dbAdapter,String table ,SspApplication application) {
		super();
		this.mList = mList;
		this.context = context;
		this.table = table;
		this.application = application;
		// A new DbAdapter is opened for this context and stored in the field in place of the one
		// passed in.
		dbAdapter = new DbAdapter(context);
		dbAdapter.open();
		this.dbAdapter = dbAdapter;
		
	}

	@Override
	public int getCount() {
		return (this.mList == null) ? 0 : this.mList.size();
	}

	@Override
	public Object getItem(int position) {
		return this.mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Deletes one plate: removes table rows whose name equals carno and drops it from the
	 * unfiltered list. The caller must already have removed it from mList, as the row listener
	 * does. If only the blank row is then left, mList is cleared; for example ["ZA1",""] becomes
	 * [""] and then empty.
	 */
	private void detele (String carno){
		dbAdapter = new DbAdapter(context);
		dbAdapter.open();
		// Single quotes are doubled so the upper-cased plate stays inside the SQL string literal.
		String sql = "select * from " + table +" where name = '" + carno.toUpperCase().replace("'", "''") + "' ";
		Cursor cr = dbAdapter.getSomedata(sql);
		if (cr != null && cr.getCount() > 0) {
				String no = cr.getString(cr.getColumnIndex("name"));
				if (no != null&&no.length()>6) {
					cr.close();
				}else {
					cr.close();
				}
			} else if (cr != null) {
				cr.close();
			}
		dbAdapter.deleteDiary(table, "name", carno);
		mUnfilteredData.remove(carno);
		if (mList.size()==1) {
			mList.clear();
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Used by the delete-all confirmation; empties the table and both in-memory lists before
	 * refreshing.
	 */
	private void deteleTable (String table){		
		dbAdapter.clearOneTable(table);
		mList.clear();
		mUnfilteredData.clear();
		notifyDataSetChanged();
	}
	
	
	
	@Override
	@SuppressLint("ViewHolder")
	public View getView(final int position, View convertView, ViewGroup parent) {
		
			// A new row view is inflated for every position; convertView is not reused.
			View view = View.inflate(context, R.layout.apprecommend_list, null);
			TextView carNo = (TextView) view.findViewById(R.id.carNo);
			Button detele = (Button) view.findViewById(R.id.detele);
			Button deteleAll = (Button) view.findViewById(R.id.deteleall);
			
			// With more than one row, every row but the last hides delete-all, and the last
			// (blank) row hides its text and delete button. For example, ["ZA1","ZA2",""] shows
			// two plates with delete buttons and a third row holding only delete-all.
			if (mList.size()>1) {
				if (position<mList.size()-1) {
					deteleAll.setVisibility(View.GONE);
				}else {
					carNo.setVisibility(View.GONE);
					detele.setVisibility(View.GONE);
					detele.setVisibility(View.INVISIBLE);
				}
				
			}
			
			if (mList.size()==1) {
				detele.setBackground(null);
			}
			
			String carno = mList.get(position);
			
			carNo.setText(carno);
			
			detele.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {

					// position is captured when the view is built; the entry is read and removed
					// from mList before detele runs, because detele checks the remaining size.
					String s = mList.get(position);
					mList.remove(position);
					detele(s);
				}
			});

			deteleAll.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Only the confirm button calls deteleTable; cancel just closes the dialog and
					// nothing is deleted.
					new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
					.setTitleText(" 是否确实要删除所有记录？ ")
					.setContentText(null)
					.setCancelText(" 取  消 ")
					.setConfirmText(" 确  定 ")
					.showCancelButton(true)
					.setCancelClickListener(
							new SweetAlertDialog.OnSweetClickListener() {
								@Override
								public void onClick(final SweetAlertDialog sDialog) {
									sDialog.cancel();
								}
							})
					.setConfirmClickListener(
							new SweetAlertDialog.OnSweetClickListener() {
								@Override
								public void onClick(
										final SweetAlertDialog sDialog) {
									deteleTable(table);
								}
							}).show();
				}
			});
		return view;
	}

	@Override
	public Filter getFilter() {
		if (mFilter == null) {
			mFilter = new ArrayFilter();
		}
		return mFilter;
	}

	public class ArrayFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence prefix) {
			FilterResults results = new FilterResults();
			if (mUnfilteredData == null) {
				mUnfilteredData = new ArrayList<String>(mList);
			}
			// An empty prefix returns a copy of every saved plate.
			if (prefix == null || prefix.length() == 0) {
				ArrayList<String> list = new ArrayList<String>(mUnfilteredData);
				results.values = list;
				results.count = list.size();
			} else {
				// Plates are saved upper-case and startsWith is case-sensitive, so upper-casing
				// the prefix lets "za" match "ZA123".
				String prefixString = prefix.toString().toUpperCase();

				ArrayList<String> unfilteredValues = mUnfilteredData;
				int count = unfilteredValues.size();

				ArrayList<String> newValues = new ArrayList<String>(count);

				for (int i = 0; i < count; i++) {
					String pc = unfilteredValues.get(i);
					if (pc != null) {
						if (pc.startsWith(prefixString)) {
							newValues.add(pc);
						}
					}
				}

				results.values = newValues;
				results.count = newValues.size();

			}

			return results;
		}

		/**
		 * Runs on the UI thread. The result becomes mList and is given to the application object,
		 * where WtajActivity looks up a clicked suggestion by position. The blank string appended
		 * next is the delete-all row that getView draws last.
		 */
		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			// noinspection unchecked
			mList = (List<String>) results.values;
			application.setListCarNo(mList);
			mList.add("");
			// results.count does not include the appended blank, so no matches invalidates the
			// data set even though mList holds one blank entry.
			if (results.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}

	}
}
