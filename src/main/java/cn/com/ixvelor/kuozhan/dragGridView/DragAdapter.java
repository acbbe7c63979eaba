/*
 * Adapter for the draggable icon grid, working directly on the caller's list. The grid view calls
 * setHidePosition when a drag starts, exchange each time the finger reaches another cell, and
 * dropEnd on release. The cell at hidePosition is drawn invisible, so only the floating image
 * shows. If any exchange happened, dropEnd passes the reordered list to the registered
 * MainGridInterface.
 */
package cn.com.ixvelor.kuozhan.dragGridView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.ixvelor.interfacepage.MainGridInterface;
import cn.com.ixvelor.main.GridInfo;
import cn.com.ixvelor.ssp.luan.R;
import cn.com.ixvelor.tools.ResourcImageUtil;

import java.util.List;

/**
 * 首页可拖动宫格的适配器：拖动时就地调整列表顺序，松手后把新顺序交给 MainGridInterface
 */
public class DragAdapter extends BaseAdapter {

	private Context context;
	private List<GridInfo> list;
	private MainGridInterface mInterface;
	private ResourcImageUtil resourcImageUtil;
	// 正在拖动的项所在位置（不显示），-1 表示没有
	private int hidePosition = -1;
	// 本次拖动是否改变了顺序
	private boolean isChanged = false;

	public DragAdapter(Context context, List<GridInfo> list) {
		this.context = context;
		// Kept by reference: exchange reorders this same list, so the caller sees the new order.
		this.list = list;
		resourcImageUtil = new ResourcImageUtil(context);
	}

	public void setmInterface(MainGridInterface mInterface) {
		this.mInterface = mInterface;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.grid_item, parent, false);
		}
		GridInfo gInfo = list.get(position);
		ImageView iconimg = (ImageView) convertView.findViewById(R.id.iconimg);
		TextView texttv = (TextView) convertView.findViewById(R.id.texttv);
		iconimg.setImageResource(resourcImageUtil.getResource(gInfo.getDrawsrcname()));
		texttv.setText(gInfo.getText());
		// Set on every bind, because convertView may be a recycled cell that was hidden earlier.
		convertView.setVisibility(position == hidePosition ? View.INVISIBLE : View.VISIBLE);
		return convertView;
	}

	/**
	 * 开始拖动：隐藏被拖动的项
	 */
	public void setHidePosition(int position) {
		hidePosition = position;
		// Resets the flag, so a drag that makes no moves does not trigger the callback.
		isChanged = false;
		notifyDataSetChanged();
	}

	/**
	 * 把 from 位置的项移到 to 位置，其余项依次顺移
	 */
	public void exchange(int from, int to) {
		// Removing and then inserting shifts the items in between: moving 0 to 3 in [A,B,C,D]
		// gives [B,C,D,A].
		GridInfo gInfo = list.remove(from);
		list.add(to, gInfo);
		// The hidden slot follows the dragged item to its new place.
		hidePosition = to;
		isChanged = true;
		notifyDataSetChanged();
	}

	/**
	 * 拖动结束：全部显示，顺序变了就回调刷新
	 */
	public void dropEnd() {
		hidePosition = -1;
		notifyDataSetChanged();
		if (isChanged && mInterface != null) {
			mInterface.refrushList(list);
		}
		isChanged = false;
	}
}
