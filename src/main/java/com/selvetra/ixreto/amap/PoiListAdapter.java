/*
 * Adapts a list of map POI items to rows of the poi_item layout, each showing a title and a
 * description, with an arrow shown only on the selected row. The adapter keeps the caller's list
 * reference rather than a copy. setPoilist swaps the list and setSelectedPos marks a row, but
 * neither notifies the adapter, so the caller has to do that for the change to appear.
 */
package com.selvetra.ixreto.amap;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.selvetra.ixreto.R;

import java.util.List;

public class PoiListAdapter extends BaseAdapter {
	private Context context;
	private List<PoiItem> poiList;// 传递过来的poi数据
	/**
	 * -1 means no row is selected, and any negative value hides every arrow.
	 */
	private int selectedPos = -1;// 选中的位置

	public PoiListAdapter(Context context, List<PoiItem> poiList) {
		super();
		this.context = context;
		this.poiList = poiList;
	}

	@Override
	public int getCount() {
		return poiList.size();
	}

	@Override
	public Object getItem(int position) {
		return poiList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so a row's id changes when the list changes.
		return position;
	}

	public void setSelectedPos(int selectedPos) {
		this.selectedPos = selectedPos;
	}

	public void setPoilist(List<PoiItem> poilist) {
		this.poiList = poilist;
	}

	@Override
	public View getView(int pos, View convert, ViewGroup parent) {
		ViewHolder holder;
		// Recycled rows reuse the holder stored in the view's tag, which skips inflating and
		// findViewById.
		if (convert == null) {
			holder = new ViewHolder();
			convert = View.inflate(context, R.layout.poi_item, null);
			holder.poiName = (TextView) convert.findViewById(R.id.poi_name);
			holder.poiAddress = (TextView) convert.findViewById(R.id.poi_address);
			holder.poiArrow = (ImageView) convert.findViewById(R.id.iv_poi_arrow);
			convert.setTag(holder);
		} else {
			holder = (ViewHolder) convert.getTag();
		}
		PoiItem item = poiList.get(pos);
		String snippet = item.getTitle();// 地址名称
		String text = item.getSnippet();// 地址描述
		if (TextUtils.isEmpty(text)) {// 有的地址描述为空，用地址名称代替
			text = snippet;
		}
		holder.poiName.setText(snippet);
		holder.poiAddress.setText(text);
		if (selectedPos > -1 && selectedPos == pos) {// 选中的位置可见
			holder.poiArrow.setVisibility(View.VISIBLE);
		} else {
			holder.poiArrow.setVisibility(View.GONE);
		}
		return convert;
	}

	private static class ViewHolder {
		TextView poiName;
		TextView poiAddress;
		ImageView poiArrow;
	}
}
