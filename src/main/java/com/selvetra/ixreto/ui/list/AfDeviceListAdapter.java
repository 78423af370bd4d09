/*
 * Binds a list of DeviceModel entries to rows that show a title, a camera status label and an icon
 * picked by door control type. onBindHolder maps cameraStatus through textIds and statusColorIds,
 * and maps the numeric string doorControlTypeId through drawIds and colorIds. Each lookup checks
 * its range and falls back to a default. The edit and delete buttons of every row share one
 * listener and carry the row position as their tag. The adapter keeps the caller's list itself, so
 * any change to that list has to be followed by a notify call.
 */
package com.selvetra.ixreto.ui.list;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selvetra.ixreto.R;
import com.selvetra.ixreto.model.DeviceModel;
import com.selvetra.ixreto.widget.BGAProgressBar;
import com.selvetra.ixreto.widget.BaseRecyclerAdapter;

import java.util.ArrayList;

public class AfDeviceListAdapter extends BaseRecyclerAdapter<AfDeviceListAdapter.ViewHolder> {
    private Context context;
    private ArrayList<DeviceModel> workerModels;
    private View.OnClickListener onClickListener;
    /**
     * Indexed by camera status: 0 is offline, 1 is online and 2 is unknown. getStatusText maps any
     * other index to the unknown string.
     */
    private static final int[] textIds = {
            R.string.status_offline,
            R.string.status_online,
            R.string.status_unknown
    };

    /**
     * Only statuses 0 and 1 have a colour here. getStatusColor gives status 2, and any other
     * value, colorMcdcdcd, the same colour as offline.
     */
    private static final int[] statusColorIds = {
            R.color.colorMcdcdcd,
            R.color.colorPrimary,
    };

    /**
     * Indexed by door control type id. Slot 0 is 0, not a colour resource, so getBgColor never
     * reads it; the table must stay the same length as drawIds.
     */
    private static final int[] colorIds = {
            0,
            R.color.colorPrimary,
            R.color.colorMf2a653,
            R.color.colorMeb5f62,
            R.color.colorMeb5f62,
            R.color.colorM36b1f5,
            R.color.colorMf2a653,

            R.color.colorM6dc143,
            R.color.colorMee647f,
            R.color.colorMcdcdcd,
            R.color.colorM03dab1,
            R.color.colorffa345,
            R.color.colorM6dc143,
            R.color.colorM03dab1
    };

    /**
     * Holds the icon for each door control type id and runs parallel to colorIds. Slot 0 is not a
     * drawable, and getStatusDrawId never reads it.
     */
    private static final int[] drawIds = {
            0,
            R.drawable.icon_af_device_menjin,
            R.drawable.icon_af_device_zhaji,
            R.drawable.icon_af_device_kaoqin,
            R.drawable.icon_af_device_jiankong,
            R.drawable.icon_af_device_tadiao,
            R.drawable.icon_af_device_yangchen,
            R.drawable.icon_af_device_xunjian,
            R.drawable.icon_af_device_jiankongfenbu,
            R.drawable.icon_af_device_yanganfenbu,
            R.drawable.icon_af_device_shengjiangji,
            R.drawable.icon_af_device_xieliaopingtai,
            R.drawable.icon_af_device_yangan,
            R.drawable.icon_af_device_kaoqin
    };

    public AfDeviceListAdapter(Context context, ArrayList<DeviceModel> workerModels) {
        this.context = context;
        this.workerModels = workerModels;
    }

    @Override
    public AfDeviceListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(context, R.layout.item_af_device, null);
        AfDeviceListAdapter.ViewHolder viewHolder = new AfDeviceListAdapter.ViewHolder(view);
        return viewHolder;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public void onBindHolder(ViewHolder holder, int position) {
        DeviceModel model = workerModels.get(position);
        String title = context.getString(R.string.device_name_and_type, model.name, model.doorControlTypeName);
        holder.title.setText(title);
        // The tag is the adapter position, which is how the shared listener tells which row's
        // button was pressed.
        holder.edit.setTag(position);
        holder.delete.setTag(position);
        holder.edit.setOnClickListener(onClickListener);
        holder.delete.setOnClickListener(onClickListener);
        // A cameraStatus of -1 takes the else branch: the unknown text in black with a transparent
        // outline. Example: status 1 shows the online string in colorPrimary, while status 2 shows
        // the unknown string in colorMcdcdcd because statusColorIds has no slot 2.
        if (model.cameraStatus != -1) {
            holder.status.setText(getStatusText(model.cameraStatus));
            int color = getStatusColor(model.cameraStatus);
            holder.status.setTextColor(color);
            // A plain colour background is filled with the status colour. A shape background gets
            // a 0.5dp outline in that colour, converted to pixels by dp2px. Any other drawable
            // type is left as it is.
            Drawable bg = holder.status.getBackground();
            if (bg instanceof ColorDrawable) {
                ((ColorDrawable) bg).setColor(color);
            } else if (bg instanceof GradientDrawable) {
                ((GradientDrawable) bg).setStroke(BGAProgressBar.dp2px(context, 0.5f), color);
            }
        } else {
            holder.status.setText(getStatusText(2));
            holder.status.setTextColor(Color.BLACK);
            Drawable bg = holder.status.getBackground();
            if (bg instanceof GradientDrawable) {
                ((GradientDrawable) bg).setStroke(BGAProgressBar.dp2px(context, 0.5f), Color.TRANSPARENT);
            }
        }
        // A type id with no icon gives 0, and the ImageView then keeps the image it already has.
        // The icon background must be a GradientDrawable, or the cast below throws.
        int drawId = getStatusDrawId(model.doorControlTypeId);
        if (drawId > 0) holder.headIcon.setImageResource(drawId);
        ((GradientDrawable) holder.headIcon.getBackground()).setColor(getBgColor(model.doorControlTypeId));
    }

    @Override
    public int getItemCount() {
        return workerModels.size();
    }

    private int getStatusText(int index) {
        if (index >= 0 && index < textIds.length) return textIds[index];
        return R.string.status_unknown;
    }

    /**
     * Resolves the colour resource to an ARGB value. Context.getColor exists only from API 23 (M),
     * so older devices go through Resources.getColor.
     */
    private int getStatusColor(int index) {
        int color = R.color.colorMcdcdcd;
        if (index >= 0 && index < statusColorIds.length) color = statusColorIds[index];
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.getColor(color);
        } else {
            return context.getResources().getColor(color);
        }
    }

    /**
     * typeIdStr must parse as an int, or Integer.parseInt throws NumberFormatException. Ids 1 to
     * 13 use colorIds, and 0, negative ids and 14 or more use colorM36b1f5. Example: "3" gives
     * colorMeb5f62 and "20" gives the fallback.
     */
    private int getBgColor(String typeIdStr) {
        int typeId = Integer.parseInt(typeIdStr);
        int color = R.color.colorM36b1f5;
        if (typeId >= 1 && typeId < colorIds.length) color = colorIds[typeId];
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.getColor(color);
        } else {
            return context.getResources().getColor(color);
        }
    }

    /**
     * Uses the same parse rule as getBgColor. It returns 0 for ids outside 1 to 13, such as "0" or
     * "14", and onBindHolder treats 0 as no icon.
     */
    private int getStatusDrawId(String typeIdStr) {
        int typeId = Integer.parseInt(typeIdStr);
        int drawId = 0;
        if (typeId >= 1 && typeId < drawIds.length) {
            drawId = drawIds[typeId];
        }
        return drawId;
    }


    class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView headIcon;
        public TextView title;
        public TextView status;
        public TextView edit;
        public TextView delete;

        ViewHolder(View v) {
            super(v);
            headIcon = v.findViewById(R.id.iv_icon);
            title = v.findViewById(R.id.tv_type_name);
            status = v.findViewById(R.id.tv_status);
            edit = v.findViewById(R.id.tv_edit);
            delete = v.findViewById(R.id.tv_delete);
        }
    }
}
