/*
 * Backs the PolicyLawsActivity list, with one row per entry in the bean's subdivision list, each
 * showing that subdivision's name.
 */
package cn.com.ixvelor.zcfg;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.ixvelor.ssp.luan.R;
import cn.com.ixvelor.zcfg.bean.LawListBean;
import cn.com.ixvelor.zcfg.bean.Ssp_LawsSubdivision;

public class PolicyLawsAdapter extends BaseAdapter {
	private PolicyLawsActivity activity;

	private LawListBean lawListBean;
	private LayoutInflater inflater;

	public PolicyLawsAdapter(PolicyLawsActivity context, LawListBean lb) {
		this.activity = context;
		this.inflater = LayoutInflater.from(context);
		this.lawListBean = lb;
	}

	@Override
	public int getCount() {
		// The row count equals the subdivision count, so each list position is a valid index for
		// the activity's click listener.
		return lawListBean.getLawsSubdivisions().size();
	}

	@Override
	public Object getItem(int position) {
		return lawListBean.getLawsSubdivisions().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (lawListBean != null) {
			// A fresh row layout is inflated on every call rather than reusing convertView; when
			// the bean is null, the given convertView is returned untouched.
			convertView = inflater.inflate(R.layout.policylaws_item, null);
			TextView txtLawsName = (TextView) convertView
					.findViewById(R.id.lawsname);
			Ssp_LawsSubdivision lawsSubdivision = lawListBean
					.getLawsSubdivisions().get(position);
			txtLawsName.setText(lawsSubdivision.getName());
		}
		return convertView;
	}
}
