/*
 * Lays out the loaded law books as shelf rows of up to three buttons. forSafeNotifyDataSetChanged
 * copies PolicyLawsBook.lawListBeans, splits them in order into groups of three in lists, and
 * refreshes the view. getView then fills each row's buttons from its group and wires each visible
 * button to openLawsActivity. getCount adds three empty rows after the data rows, so the shelf
 * shows at least three rows, even before loading finishes.
 */
package cn.com.ixvelor.zcfg;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import cn.com.ixvelor.ssp.luan.R;
import cn.com.ixvelor.zcfg.bean.LawListBean;

import java.util.ArrayList;
import java.util.List;

public class PolicyLawsBookAdapter extends BaseAdapter {
	private PolicyLawsBook mContext;
	private LayoutInflater lInflater;
	/**
	 * A copy taken at each refresh, so when the loader reassigns lawListBeans the rows do not
	 * change until the next refresh.
	 */
	private List<LawListBean> receiveInfoList = new ArrayList<LawListBean>();
	/**
	 * One inner list per shelf row, each holding 1 to 3 beans in their original order.
	 */
	private List<List<LawListBean>> lists = new ArrayList<List<LawListBean>>();
	private int lawlistcount = 0;

	public PolicyLawsBookAdapter(PolicyLawsBook context) {
		this.mContext = context;
		lInflater = LayoutInflater.from(context);
	}

	public void forSafeNotifyDataSetChanged() {
		// Both lists are emptied first, so repeated refreshes never duplicate beans or rows.
		receiveInfoList.clear();
		receiveInfoList.addAll(mContext.lawListBeans);
		// The rows are rebuilt from scratch on every call.
		lists.clear();
		if (receiveInfoList != null) {
			lawlistcount = receiveInfoList.size();

			//如果加载的栏目数小于3,则只显示一行（没有栏目时没有数据行）
			if (lawlistcount > 0 && lawlistcount < 3) {
				List<LawListBean> lbBeans = new ArrayList<LawListBean>();
				for (int q = 0; q < receiveInfoList.size(); q++) {
					lbBeans.add(receiveInfoList.get(q));
				}
				lists.add(lbBeans);
			} else if (lawlistcount % 3 == 0) {
				//如果这个法律的个数总数能整除3,则计算出来在装进list里
				for (int i = 0; i < lawlistcount / 3; i++) {
					List<LawListBean> lbBeans = new ArrayList<LawListBean>();
					for (int j = 0; j < 3; j++) {
						lbBeans.add(receiveInfoList.get(i * 3 + j));
					}
					lists.add(lbBeans);
				}
			} else {
				//如果存在最后一行不足3个专栏,这将它添加到最后一行中
				int addcount = 0;
				// Trace with 5 beans: 5/3+1 gives 2 rows. Row 0 takes indexes 0 to 2, making
				// addcount 3. Row 1 takes 3 and 4, and addcount reaching 5 breaks before index 5
				// is read.
				for (int i = 0; i < lawlistcount / 3 + 1; i++) {
					List<LawListBean> lbBeans = new ArrayList<LawListBean>();
					for (int j = 0; j < 3; j++) {
						lbBeans.add(receiveInfoList.get(i * 3 + j));
						addcount++;
						if (addcount == receiveInfoList.size()) {
							break;
						}
					}
					lists.add(lbBeans);
				}
			}
			// This is the only point that tells the ListView to redraw. The handler calls this
			// method on the main thread after a successful load.
			notifyDataSetChanged();
		}

	}

	@Override
	public int getCount() {
		// The 3 extra positions are padding rows, and getView draws them with all three buttons
		// hidden.
		return lists.size() + 3;// 书架列表项个数
	}

	@Override
	public Object getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		HandlerView handlerView;
		// Row views are recycled, so each branch below must set the visibility of all three
		// buttons. Otherwise a reused row could still show books from its last position.
		if (convertView == null) {
			handlerView = new HandlerView();
			convertView = lInflater.inflate(R.layout.shelf_list_item, null);
			handlerView.book1 = (Button) convertView
					.findViewById(R.id.button_1);
			handlerView.book2 = (Button) convertView
					.findViewById(R.id.button_2);
			handlerView.book3 = (Button) convertView
					.findViewById(R.id.button_3);
			convertView.setTag(handlerView);
		} else {
			handlerView = (HandlerView) convertView.getTag();
		}
		if (lists != null) {
			if (position < lists.size()) { //该行有数据

				List<LawListBean> lBeans = lists.get(position);
				// Each visible button gets a new listener bound to its own bean, replacing the
				// recycled row's listener. Unused buttons are made INVISIBLE, not GONE, so the
				// shown ones keep their places on the shelf.
				if (lBeans.size() == 1) { //判断列表数据个数，在改变界面显示
					handlerView.book1.setBackgroundResource(R.drawable.default_book_cover);
					handlerView.book1.setText(lBeans.get(0).getLawsLarge().getName());
					handlerView.book1.setVisibility(View.VISIBLE);
					final LawListBean lbBean = lBeans.get(0);
					handlerView.book1.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							mContext.openLawsActivity(lbBean);
						}
					});
					handlerView.book2.setVisibility(View.INVISIBLE);
					handlerView.book3.setVisibility(View.INVISIBLE);
				} else if (lBeans.size() == 2) {
					//显示两个按钮
					handlerView.book1.setBackgroundResource(R.drawable.default_book_cover);
					handlerView.book1.setText(lBeans.get(0).getLawsLarge().getName());
					handlerView.book1.setVisibility(View.VISIBLE);
					final LawListBean lbBean = lBeans.get(0);
					handlerView.book1.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							mContext.openLawsActivity(lbBean);
						}
					});
					handlerView.book2.setBackgroundResource(R.drawable.default_book_cover);
					handlerView.book2.setText(lBeans.get(1).getLawsLarge().getName());
					handlerView.book2.setVisibility(View.VISIBLE);
					final LawListBean lbBean2 = lBeans.get(1);
					handlerView.book2.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							mContext.openLawsActivity(lbBean2);
						}
					});
					handlerView.book3.setVisibility(View.INVISIBLE);
				} else if (lBeans.size() == 3) {
					//显示三个按钮
					handlerView.book1.setBackgroundResource(R.drawable.default_book_cover);
					handlerView.book1.setText(lBeans.get(0).getLawsLarge().getName());
					handlerView.book1.setVisibility(View.VISIBLE);
					final LawListBean lbBean = lBeans.get(0);
					handlerView.book1.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							mContext.openLawsActivity(lbBean);
						}
					});
					handlerView.book2.setBackgroundResource(R.drawable.default_book_cover);
					handlerView.book2.setText(lBeans.get(1).getLawsLarge().getName());
					handlerView.book2.setVisibility(View.VISIBLE);
					final LawListBean lbBean2 = lBeans.get(1);
					handlerView.book2.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							mContext.openLawsActivity(lbBean2);
						}
					});
					handlerView.book3.setBackgroundResource(R.drawable.default_book_cover);
					handlerView.book3.setText(lBeans.get(2).getLawsLarge().getName());
					handlerView.book3.setVisibility(View.VISIBLE);
					final LawListBean lbBean3 = lBeans.get(2);
					handlerView.book3.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							mContext.openLawsActivity(lbBean3);
						}
					});
				}
			} else { //隐藏按钮
				// Padding rows past the data keep their height but show no books.
				handlerView.book1.setVisibility(View.INVISIBLE);
				handlerView.book2.setVisibility(View.INVISIBLE);
				handlerView.book3.setVisibility(View.INVISIBLE);
			}
		}
		return convertView;
	}

	/**
	 * Caches the three button lookups on the row view through setTag, so findViewById runs only
	 * when a row is first inflated.
	 */
	class HandlerView {
		public Button book1;
		public Button book2;
		public Button book3;
	}

}
