/*
 * Shows a row of menu items, each with an icon and a name, and keeps one selected item drawn with
 * its pressed icon and color. setListData must come before the view asks for rows, because the
 * count, the items and the click listener all come from it. The icon lists run parallel to the
 * model list. Each bind asks Glide for the item's remote icons and writes them into those lists
 * when ready. The ImageView is not touched by that callback, so a loaded icon appears on the next
 * bind. A click or setFirstSelectPosition moves the selection, redraws and reports the item.
 */
package com.valtavo.msdk.custom.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.startobj.util.common.SOCommonUtil;
import com.startobj.util.device.SODensityUtil;
import com.valtavo.msdk.model.BallMenuModel;

import java.util.List;

public class RedEnvelopeAdapter extends BaseAdapter{

    private ItemClickListener mItemClickListener;
    /**
     * -1 matches no position, so no row is selected until a click or setFirstSelectPosition.
     */
    private int selectIndex = -1;
    private List<BallMenuModel> ballMenuModelList;
    private List<Drawable> normalDrawableList;
    private List<Drawable> pressDrawableList;
    /**
     * 0 means "use the default color", so a fully transparent color (0) cannot be picked as a
     * custom color.
     */
    private int pressTextColor = 0;
    private int normalTextColor = 0;
    private Context context;

    public RedEnvelopeAdapter(Context context) {
        this.context = context;
    }

    public interface ItemClickListener {
        public void onItemClick(BallMenuModel ballMenuModel);
    }

    /**
     * This runs on every bind of the row, so the same icons may be requested more than once.
     */
    private void obtainIconFromInternet(final int position, ViewHolder holder){
        if(!TextUtils.isEmpty(ballMenuModelList.get(position).getIcon()) && context != null){
            Glide.with(context).load(ballMenuModelList.get(position).getIcon()).centerCrop().into(new SimpleTarget<GlideDrawable>() {
                @Override
                public void onLoadStarted(Drawable placeholder) {
                }

                @Override
                public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                    if(resource != null){
                        // The list must already hold an entry at position, because set() throws if
                        // the index is past the end.
                        normalDrawableList.set(position,resource);
                    }
                }
            });
        }
        if(!TextUtils.isEmpty(ballMenuModelList.get(position).getSelected_icon()) && context != null){
            Glide.with(context).load(ballMenuModelList.get(position).getSelected_icon()).centerCrop().into(new SimpleTarget<GlideDrawable>() {
                @Override
                public void onLoadStarted(Drawable placeholder) {
                }

                @Override
                public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                    if(resource != null){
                        pressDrawableList.set(position,resource);
                    }
                }
            });
        }
    }

    private void setSelectIndex(int i) {
        selectIndex = i;
    }

    @Override
    public int getCount() {
        return ballMenuModelList.size();
    }

    @Override
    public Object getItem(int i) {
        return ballMenuModelList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(SOCommonUtil.getRes4Lay(context, "xp_ball_item2"), viewGroup,false);
            LinearLayout linearLayout = (LinearLayout) view.findViewById(SOCommonUtil.getRes4Id(context,"xp_ll2"));
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) linearLayout.getLayoutParams();
            int screenWidth;
            // The smaller screen side is used whatever the orientation, for example 1080 on a
            // 1080x2340 screen.
            if(SODensityUtil.getScreenHeight(context) > SODensityUtil.getScreenWidth(context)){
                screenWidth = SODensityUtil.getScreenWidth(context);
            }else{
                screenWidth = SODensityUtil.getScreenHeight(context);
            }
            // With 4 items or fewer each row is 1080/4 = 270 px high, and with more it is
            // (int)(1080/4.5) = 240. The height is fixed when the view is inflated, so recycled
            // views keep it even if the count changes later.
            if(getCount() <= 4){
                layoutParams.height = screenWidth/4;
            }else{
                layoutParams.height = (int)(screenWidth/4.5);
            }

            linearLayout.setLayoutParams(layoutParams);
            // The holder is created and stored as the tag in one step before its views are filled
            // in.
            view.setTag(holder = new ViewHolder());
            holder.linearLayout = linearLayout;
            holder.imageView = (ImageView) view.findViewById(SOCommonUtil.getRes4Id(context,"xp_iv"));
            holder.textView = (TextView) view.findViewById(SOCommonUtil.getRes4Id(context,"xp_tv"));
        } else {
            holder = (ViewHolder) view.getTag();
        }
        obtainIconFromInternet(position,holder);
        // Only the selected row uses the pressed drawable and color, and every other row falls
        // back to the normal ones.
        if(position == selectIndex){
            holder.imageView.setImageDrawable(pressDrawableList.get(position));
            // The default pressed and normal colors apply only while the matching setter has not
            // been given a non-zero color.
            int colorPress = pressTextColor != 0 ? pressTextColor : Color.parseColor("#ff2d35");
            holder.textView.setTextColor(colorPress);
        } else {
            holder.imageView.setImageDrawable(normalDrawableList.get(position));
            int colorNormal = normalTextColor != 0 ? normalTextColor : Color.parseColor("#d1d1d1");
            holder.textView.setTextColor(colorNormal);
        }
        // The listener is replaced on each bind so that it captures this row's current position.
        holder.linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectIndex(position);
                notifyDataSetChanged();
                // mItemClickListener must have been set through setListData, or this call throws.
                mItemClickListener.onItemClick(ballMenuModelList.get(position));
            }
        });
        holder.textView.setText(ballMenuModelList.get(position).getMenu_name());
        return view;
    }

    /**
     * The callback fires and the view redraws only when the list is non-empty. The position must
     * then be a valid index: with 3 items, position 3 throws in get().
     */
    public void setFirstSelectPosition(int position) {
        selectIndex = position;
        if(ballMenuModelList.size() > 0){
            notifyDataSetChanged();
            mItemClickListener.onItemClick(ballMenuModelList.get(position));
        }
    }

    private class ViewHolder {
        private LinearLayout linearLayout;
        private ImageView imageView;
        private TextView textView;
    }

    /**
     * All three lists are kept by reference. The drawable lists need at least as many entries as
     * the model list, and they are changed in place when icons finish loading.
     */
    public void setListData(List<BallMenuModel> ballMenuModelList,List<Drawable> normalDrawableList,List<Drawable> pressDrawableList,ItemClickListener listener){
        this.ballMenuModelList = ballMenuModelList;
        this.normalDrawableList = normalDrawableList;
        this.pressDrawableList = pressDrawableList;
        this.mItemClickListener = listener;
    }

    /**
     * The new color takes effect on the next redraw, because this setter does not call
     * notifyDataSetChanged.
     */
    public void setPressTextColor(int pressTextColor) {
        this.pressTextColor = pressTextColor;
    }

    public void setNormalTextColor(int normalTextColor) {
        this.normalTextColor = normalTextColor;
    }
}
