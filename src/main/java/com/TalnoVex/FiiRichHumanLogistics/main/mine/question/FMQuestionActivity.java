/*
 * Shows a paged list of common questions from a presenter and opens the chosen question's link in
 * a detail screen. onCreate sets up the toolbar and the list, then asks the presenter for page 1.
 * The presenter calls setQuestionInfo on the main thread with each page, which appends rows to the
 * shared list behind one SimpleAdapter. A pull-up on the list calls onLoad to ask for the next
 * page, and each load ends through loadComplete, or through noData once the row count reaches the
 * server's total.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.mine.question;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SimpleAdapter;

import com.TalnoVex.FiiRichHumanLogistics.MainApplication;
import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.data.local.ListViewForLoad;
import com.TalnoVex.FiiRichHumanLogistics.main.message.onduty.detail.FMOnDutyDetailActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 名称：常见问题Activity
 * */
public class FMQuestionActivity extends MainApplication implements FMQuestionActivity_Contract.View,
        ListViewForLoad.ILoadListener {

    private static final String TAG = "[FMP]" + FMQuestionActivity.class.getSimpleName();

    /**
     * Set through setPresenter, which onCreate calls before any load starts.
     */
    private FMQuestionActivity_Contract.Presenter mPresenter;
    private ListViewForLoad listView;
    private SimpleAdapter adapter;
    /**
     * Rows shown in the list, each holding questionTitle and questionUrl. The adapter reads this
     * same list, so rows are only appended here and the adapter is then told of the change.
     */
    private List<Map<String, String>> list = new ArrayList<>();
    /**
     * Page number of the last page received. It is set to 1 in onCreate and increased by one for
     * each page a pull-up load brings.
     */
    private int page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_mine_question);

        // The presenter must be in place before the load at the end of onCreate, which is skipped
        // while it is null.
        setPresenter(new FMQuestionActivity_Presenter(this, this));

        /**
         * <===========>初始化控件<===========>
         */
        Toolbar toolbar = findViewById(R.id.activity_toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            // The action bar's own title is blanked, and the up arrow is handled in
            // onOptionsItemSelected.
            ab.setTitle("");
            ab.setDisplayHomeAsUpEnabled(true);
        }

        listView = findViewById(R.id.mine_question_listview);
        // Registers this activity to receive onLoad when the list asks for more rows.
        listView.setInterface(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is used as an index into list, which is the adapter's own data.
                Map<String, String> map = list.get(position);
                String url = map.get("questionUrl");
                // Rows with an empty questionUrl open nothing; others pass the title and then the
                // URL, in that order, as the urlInfo extra.
                if (!url.isEmpty()) {
                    ArrayList<String> info = new ArrayList<>();
                    info.add(map.get("questionTitle"));
                    info.add(map.get("questionUrl"));
                    Log.d(TAG, "跳转url " + info.get(1));
                    Intent intent = new Intent(FMQuestionActivity.this, FMOnDutyDetailActivity.class);
                    intent.putStringArrayListExtra("urlInfo", info);
                    startActivity(intent);
                    overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
                }
            }
        });

        /**<===========>开始get<===========>*/
        if (mPresenter != null) {
            // page and the presenter's page both start at 1, and start then sends the first
            // request.
            page = 1;
            mPresenter.setPage(page);
            mPresenter.start();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow behaves like the back button.
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void setQuestionInfo(JSONObject success) {
        Log.d(TAG, "-----------setQuestionInfo()-----------");
        try {
            // questionList is read as text and parsed into an array; a missing field or bad JSON
            // lands in the catch below and the page is dropped.
            JSONArray jsonArray = new JSONArray(success.getString("questionList"));
            if (jsonArray.length() != 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonChild = jsonArray.getJSONObject(i);
                    Map<String, String> map = new HashMap<>();
                    map.put("questionTitle", jsonChild.getString("questionTitle"));
                    map.put("questionUrl", jsonChild.getString("questionUrl"));
                    list.add(map);
                }
                // A non-null adapter means this page was asked for by load-more.
                if (adapter != null) {
                    page++;
                }
                // The first non-empty page creates the adapter over list, and later pages only
                // notify it.
                if (adapter == null) {
                    adapter = new SimpleAdapter(
                            this,
                            list,
                            R.layout.fragment_mine_question_listitem,
                            new String[]{"questionTitle", "questionUrl"},
                            new int[]{R.id.question_item_title, R.id.question_item_url}
                    );
                    listView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
                // Paging ends when the rows held equal the server's count. With the presenter's
                // limit of 10 and a count of 23, pages bring the list to 10, 20, then 23 rows, and
                // only the third reply reaches noData.
                if (list.size() == success.getInt("count")) {
                    listView.noData();
                }else{
                    loadComplete();
                }
            } else {
                // An empty page with a total count of 0 means there are no questions at all, so
                // the list is hidden; any other empty page ends the loading.
                if (success.getInt("count") == 0) {
                    listView.setVisibility(View.GONE);
                } else {
                    listView.noData();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setPresenter(FMQuestionActivity_Contract.Presenter presenter) {
        Log.d(TAG, "-----------setPresenter()-----------");
        mPresenter = presenter;
    }

    /**
     * 名称：页面上拉加载
     */
    @Override
    public void onLoad() {
        Log.d(TAG, "-----------上拉加载-----------");
        // The next page is asked for; the page number goes up only once it has arrived, so a
        // failed page is asked for again.
        mPresenter.setPage(page + 1);
        mPresenter.loadMoreData();
    }

    /**
     * Ends the list's current load; the presenter also calls this after a failed or rejected
     * request.
     */
    public void loadComplete() {
        listView.loadComplete();
    }
}
