/*
 * Shows one row per visitor in a confirmation list: avatar, a visitor tag numbered from
 * position+1, binding status, name with phone, ID type, ID number and plate number, all read from
 * a string map. Status "0" counts as unbound and shows the bind control in the layout's own status
 * colours. Any other status shows the tag code in the agree colour and hides the bind control. The
 * flag fixed at construction selects the screen: for 2, 3 and 5 the status, bind control and
 * imageView2 are hidden after all the other binding. No click listeners are attached here, so the
 * rows only display data.
 */
package com.TalnoVex.FiiRichHumanLogistics.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Map;

//访客-确认来访适配器
public class VisitorConfirmAdapter extends BaseAdapter {

    private Context context;
    private List<Map<String, String>> list;
    //通过flag来判断适配不同界面显示的东西
    private int flag;

    /**
     * flag is kept for the adapter's whole life; nothing here changes it later.
     */
    public VisitorConfirmAdapter(Context context, List<Map<String, String>> list, int flag) {
        super();
        this.context = context;
        this.list =list;
        this.flag = flag;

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
    public long getItemId(int i) {
        // Ids are not used; every row reports 0.
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;

        Map<String,String> map = (Map<String, String>) getItem(position);

        if (view==null){
            view = LayoutInflater.from(context).inflate(R.layout.fragment_visitor_confirm_item,null);
            holder = new ViewHolder();
            //获取并设置访客标记
            holder.tag = (TextView) view.findViewById(R.id.tv_visitor_confirm_tag);
            //设置访客状态
            holder.status = (TextView) view.findViewById(R.id.tv_visitor_confirm_status);
            // The layout's original status colours are saved once per inflated view so that an
            // unbound row can restore them after the view was used for a bound row.
            holder.statusColors = holder.status.getTextColors();
            //设置绑定按钮
            holder.binding = (TextView) view.findViewById(R.id.tv_visitor_confirm_binding);
            //设置头像
            holder.head = (ImageView) view.findViewById(R.id.img_visitor_confirm_head);
            //设置姓名
            holder.name = (TextView) view.findViewById(R.id.tv_visitor_confirm_name);
            //设置证件号
            holder.IDcard = (TextView) view.findViewById(R.id.tv_visitor_confirm_IDcard);
            //设置车牌号
            holder.carcode = (TextView) view.findViewById(R.id.tv_visitor_confirm_carcode);
            holder.imageView2 = (ImageView) view.findViewById(R.id.imageView2);
            //类型
            holder.identificationTypeId = (TextView) view.findViewById(R.id.tv_visitor_confirm_identificationTypeId);

            view.setTag(holder);
        }else {
            holder = (VisitorConfirmAdapter.ViewHolder) view.getTag();
        }

        //设置头像
        if (!map.get("visitorPicPath").isEmpty()) {
            // visitorPicPath must be present; an empty value loads the bundled header image
            // instead of a URI.
            Picasso.with(context).load(Uri.parse(map.get("visitorPicPath"))).placeholder(R.drawable.frame_fra_message_onduty_header).error(R.drawable.frame_fra_message_onduty_header).into(holder.head);
        } else {
            Picasso.with(context).load(R.drawable.frame_fra_message_onduty_header).into(holder.head);
        }

        //设置访客标志
        holder.tag.setText(context.getString(R.string.visitor_confirm_tag)+(position+1));
        //设置访客状态以及绑定标签
        if ("0".equals(map.get("status"))){
            //未绑定
            holder.status.setText("（"+context.getString(R.string.visitor_confirm_noband)+"）");
            // Restores the saved colours; without this a recycled view would keep the bound colour
            // on an unbound visitor.
            holder.status.setTextColor(holder.statusColors);
            holder.binding.setVisibility(View.VISIBLE);
            holder.binding.setTextColor(context.getResources().getColor(R.color.colorTextSelected));
        }else {
            //已绑定
            holder.status.setText("（"+context.getString(R.string.visitor_confirm_alband)+" "+ map.get("eTagCode")+"）");
            // Any status other than "0", including a missing one, is shown as bound along with its
            // eTagCode.
            holder.binding.setVisibility(View.GONE);
            holder.status.setTextColor(context.getResources().getColor(R.color.colorAgree));
        }
        //设置姓名
        holder.name.setText(map.get("visitorName")+"("+map.get("visitorPhone")+")");
        //设置证件类型
        switch (map.get("identificationTypeId")){
            // Types 0 to 4 each map to a label; identificationTypeId must be non-null for the
            // switch, and any other value keeps the recycled view's previous text.
            case "0":
                holder.identificationTypeId.setText(context.getString(R.string.visitor_application_add_ID));
                break;
            case "1":
                holder.identificationTypeId.setText(context.getString(R.string.visitor_confirm_IDcard));
                break;
            case "2":
                holder.identificationTypeId.setText(context.getString(R.string.visitor_confirm_IDcard2));
                break;
            case "3":
                holder.identificationTypeId.setText(context.getString(R.string.visitor_confirm_IDcard3));
                break;
            case "4":
                holder.identificationTypeId.setText(context.getString(R.string.visitor_confirm_IDcard4));
                break;
        }

        //设置证件号
        holder.IDcard.setText(map.get("identificationCardNumber"));
        //车牌号
        holder.carcode.setText(map.get("licencePlateNumber"));
        // Runs last so these screens override the visibility set above for the status and bind
        // views.
        if (flag == 2 || flag == 3 || flag ==5) {
            holder.status.setVisibility(View.GONE);
            holder.binding.setVisibility(View.GONE);
            holder.imageView2.setVisibility(View.GONE);
        }

        return view;
    }

    static class  ViewHolder{
        TextView tag;
        TextView status;
        ColorStateList statusColors;
        TextView binding;
        ImageView head;
        TextView name;
        TextView IDcard;
        TextView carcode;
        ImageView imageView2;
        TextView identificationTypeId;
    }
}
