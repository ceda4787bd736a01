package com.TalnoVex.FiiRichHumanLogistics.data.local;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.TalnoVex.FiiRichHumanLogistics.R;

/**
 * Asks its load listener for more rows in two cases: the footer is tapped, or scrolling stops with
 * the footer in view.
 */
public class ListViewForLoad extends ListView implements AbsListView.OnScrollListener{
    /**
     * Asked for the next page. Shared with ExpandableListViewForLoad.
     */
    public interface ILoadListener {
        void onLoad();
    }

    private static final String TAG = "[FMP]" + ListViewForLoad.class.getSimpleName();

    private View footerView;
    private Context mContext;
    private ILoadListener iLoadListener;

    private int mTotalItemCount;
    /**
     * Blocks overlapping loads. It is set when a load starts and cleared only by loadComplete() or
     * ifloading(false).
     */
    private boolean isLoading = false;

    public ListViewForLoad(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    private void initView(){
        footerView = LayoutInflater.from(mContext).inflate(R.layout.fragment_message_onduty_listfooter,null);
        footerView.setOnClickListener(footlistener);
        // Added in the constructor, before any adapter can be set, which older platform versions
        // require for footers.
        addFooterView(footerView);

        setOnScrollListener(this);
    }

    private View.OnClickListener footlistener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if(!isLoading){
                isLoading = true;
                loading();
                // Without a listener, the footer still shows progress and isLoading stays true
                // until loadComplete() is called.
                if(iLoadListener != null){
                    iLoadListener.onLoad();
                }
            }
        }
    };


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The count includes the footer, so the last position is the footer itself. The load fires
        // only once scrolling stops.
        if(view.getLastVisiblePosition() == (mTotalItemCount-1) && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
            if(!isLoading){
                isLoading = true;
                loading();
                if(iLoadListener != null){
                    iLoadListener.onLoad();
                }
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Row count, footer included.
        mTotalItemCount = totalItemCount;
    }

    public void loadComplete(){
        isLoading = false;
        // With 5 rows or fewer (footer included), the "more" text stays visible so the user can
        // tap it. Longer lists hide all footer content.
        if (mTotalItemCount <= 5){
            footerView.findViewById(R.id.footer_progress).setVisibility(GONE);
            footerView.findViewById(R.id.tv_footer_more).setVisibility(VISIBLE);
            footerView.findViewById(R.id.tv_footer_onloading).setVisibility(GONE);
        }else {
            footerView.findViewById(R.id.footer_progress).setVisibility(GONE);
            footerView.findViewById(R.id.tv_footer_more).setVisibility(GONE);
            footerView.findViewById(R.id.tv_footer_onloading).setVisibility(GONE);
        }
    }

    public void loading(){
        Log.d(TAG, "-----------loading()-----------");
        footerView.findViewById(R.id.footer_progress).setVisibility(VISIBLE);
        footerView.findViewById(R.id.tv_footer_more).setVisibility(GONE);
        footerView.findViewById(R.id.tv_footer_onloading).setVisibility(VISIBLE);
    }
    public void ifloading(Boolean loadingState){
        isLoading = loadingState;
    }
    public void noData(){
        Log.d(TAG, "-----------noData()-----------");
        footerView.findViewById(R.id.footer_progress).setVisibility(GONE);
        footerView.findViewById(R.id.tv_footer_more).setVisibility(GONE);
        footerView.findViewById(R.id.tv_footer_onloading).setVisibility(GONE);
    }
    public void setInterface(ILoadListener iLoadListener){
        this.iLoadListener = iLoadListener;
    }

}
