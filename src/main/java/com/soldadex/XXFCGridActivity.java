/*
 * Shows a paged grid of items for the category named by the launching intent's "type_name" extra,
 * loading each page on a worker thread and drawing it through the inner XFFCGridAdapter. onCreate
 * runs init to read preferences and wire the views, builds the Handler, and only then makes the
 * first getJJList call, because the worker posts its result to that Handler. getJJList stores the
 * response in the shared json field and posts WHAT_SUCCESS or WHAT_FAIL. On success the handler
 * parses "rows" into string maps and either replaces news_list with a fresh adapter or, after a
 * load-more tap, appends to it. Tapping a cell opens JJNewsActivity and, for a signed-in user,
 * also sends a read record and greys the title.
 */
package com.soldadex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prilazo.utillibrary.CustomDialog;
import com.prilazo.utillibrary.SharedPreferencesUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.soldadex.app.Application;
import com.soldadex.httpservice.UserHtttpService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XXFCGridActivity extends Activity implements View.OnClickListener {


    /**
     * Message codes that handleMessage switches on; WHAT_ADD only dismisses loadingProgress.
     */
    private static final int WHAT_SUCCESS = 1;
    private static final int WHAT_ADD = 2;
    private static final int WHAT_FAIL = -1;
    private TextView txt_tip;
    private LinearLayout linear_loading;
    private ImageView back,home;
    private UserHtttpService mHttpService;
    /**
     * Latest response; written by the getJJList worker just before it posts WHAT_SUCCESS, then
     * read by the handler on the main thread.
     */
    private JSONObject json = null;
    private GridView xffc_grid;
    private XFFCGridAdapter xffcGridAdapter;
    private String type_name;
    private String title;
    /**
     * One-based page number sent to the server; each load-more tap raises it before the request,
     * and WHAT_FAIL lowers it again.
     */
    private int page;
    private int rows;
    /**
     * Shared by the adapter and the item click listener, so grid positions index straight into it;
     * it is either appended to or swapped together with a new adapter.
     */
    List<Map<String, String>> news_list = new ArrayList<Map<String, String>>();
    private Handler handler;
    private LinearLayout layout_loadmore;
    private CustomDialog loadingProgress;
    /**
     * An empty string means no signed-in user: read records are then neither sent nor shown.
     */
    private String user_id = "";
    /**
     * Set by the load-more tap and never cleared, so after the first tap every success appends and
     * every failure rolls page back.
     */
    private boolean isLoadMore = false;
    private String area_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xffc_grid);

        init();
        // Assigned before the first fetch below, because the worker thread posts to this field.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case WHAT_SUCCESS:
                        linear_loading.setVisibility(View.GONE);
                        xffc_grid.setVisibility(View.VISIBLE);

                        try {
                            JSONArray jarr = json.getJSONArray("rows");
                            int count = json.getInt("total");
                            int len = jarr.length();
                            if (len > 0) {
                                ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
                                for (int i = 0; i < len; i++) {

                                    // Shadows the json field for the rest of the loop; the field
                                    // still holds the whole response.
                                    JSONObject json = jarr.getJSONObject(i);
                                    Map<String, String> map = new HashMap<String, String>();
                                    map.put("id", json.getString("id"));
                                    map.put("title", json.getString("title"));
                                    map.put("createDate", json.getString("createDate"));
                                    // Removes literal "&nbsp;" entities from the content before it
                                    // is shown as plain text.
                                    map.put("content", json.getString("content").replaceAll("&nbsp;", ""));
                                    map.put("pic", json.getString("pic"));
                                    map.put("count", json.getString("count"));
                                    // "record" is read only for a signed-in user; otherwise it is
                                    // an empty string, which getView treats as neither read nor
                                    // unread.
                                    if (!user_id.equals("")) {
                                        map.put("record", json.getString("record"));
                                    } else {
                                        map.put("record", "");
                                    }
                                    list.add(map);
                                }
                                if (isLoadMore) {
                                    news_list.addAll(list);
                                    xffcGridAdapter.notifyDataSetChanged();
                                } else {
                                    // A new adapter is needed here because the previous one still
                                    // points at the old list object.
                                    news_list = list;
                                    xffcGridAdapter = new XFFCGridAdapter(XXFCGridActivity.this, news_list);
                                    xffc_grid.setAdapter(xffcGridAdapter);
                                }

                                // Shows load more while the page was full and the rows fetched so
                                // far differ from the total. With rows 10 and total 25, page 2
                                // returns 10 and 20 != 25, so it stays; page 3 returns 5 and hides
                                // it. With total 20, page 2 gives 20 == 20 and hides it.
                                if (len >= rows && rows * page != count) {
                                    linear_loading.setVisibility(View.GONE);
                                    layout_loadmore.setVisibility(View.VISIBLE);

                                } else {
                                    linear_loading.setVisibility(View.GONE);
                                    layout_loadmore.setVisibility(View.GONE);

                                }
                            } else {
                                // An empty page, including an empty load-more page, hides the
                                // whole grid and shows txt_tip.
                                xffc_grid.setVisibility(View.GONE);
                                txt_tip.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case WHAT_ADD:
                        loadingProgress.dismiss();
                        break;
                    case WHAT_FAIL:
                        linear_loading.setVisibility(View.GONE);
                        // Undoes the increment from the load-more tap, so the next tap asks for
                        // the same page again.
                        if (isLoadMore) {
                            page--;
                            layout_loadmore.setVisibility(View.VISIBLE);
                        }
                        // A short network-error toast is shown for first loads and for load-more
                        // requests alike.
                        Toast.makeText(getApplicationContext(), "网络异常，请重试", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        };
        getJJList(type_name, title, area_id, page, rows, user_id);
    }

    private void init() {
        // The launching intent must carry extras; getExtras returns null otherwise.
        type_name = getIntent().getExtras().getString("type_name");
        title = "";
        page = 1;
        // Fixed page size, also used in the handler to decide whether a page was full.
        rows = 10;
        user_id = SharedPreferencesUtil.getString(this, "user_id");
        area_id = SharedPreferencesUtil.getString(this, "area_id");
        loadingProgress = new CustomDialog(this);
        mHttpService = new UserHtttpService(this);
        TextView titletop = (TextView) findViewById(R.id.title);
        titletop.setText(type_name);
        back = (ImageView) findViewById(R.id.back);
        home = (ImageView) findViewById(R.id.home);
        back.setOnClickListener(this);
        home.setOnClickListener(this);
        txt_tip = (TextView) findViewById(R.id.txt_tip);
        linear_loading = (LinearLayout) findViewById(R.id.linear_loading);
        layout_loadmore = (LinearLayout) findViewById(R.id.loade_more);
        xffc_grid = (GridView) findViewById(R.id.xffc_grid);
        // A transparent selector removes the grid's default press highlight.
        xffc_grid.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // The first adapter wraps the still-empty news_list, so the grid has an adapter before any
        // data arrives.
        xffcGridAdapter = new XFFCGridAdapter(this, news_list);
        xffc_grid.setAdapter(xffcGridAdapter);
        xffc_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent infoIntent = new Intent(XXFCGridActivity.this, JJNewsActivity.class);
                // The item's id is sent to the detail screen and also identifies the read record
                // below.
                infoIntent.putExtra("id", news_list.get(position).get("id").toString());
                infoIntent.putExtra("type_name", type_name);
                startActivityForResult(infoIntent, 0);
                if (!user_id.equals("")) {
                    AddReadRecord(user_id, news_list.get(position).get("id").toString());
                    // Greys the tapped cell at once; after rebinding, the colour comes from the
                    // "record" value of the last fetch instead.
                    TextView txt_title = (TextView) view.findViewById(R.id.tv_name);
                    txt_title.setTextColor(getResources().getColor(R.color.plan_gray));
                }
            }
        });
        layout_loadmore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isLoadMore = true;
                // Hides the button while the request runs so a second tap cannot start another
                // page.
                layout_loadmore.setVisibility(View.GONE);
                linear_loading.setVisibility(View.VISIBLE);
                page++;
                getJJList(type_name, title, area_id, page, rows, user_id);
            }
        });
    }

    /**
     * Runs the network call off the main thread and stores the response in json for the
     * WHAT_SUCCESS case. On an exception it posts WHAT_FAIL.
     */
    private void getJJList(final String type_name, final String title, final String area_id,
                           final int page, final int rows, final String user_id) {

        // The HTTP call runs off the main thread; results reach the UI only through handler
        // messages.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    json = mHttpService.getXdxxList(type_name, title, area_id, page, rows, user_id);
                    handler.sendEmptyMessage(WHAT_SUCCESS);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(WHAT_FAIL);
                }
            }
        }).start();

    }

    /**
     * Sends the read record in the background; failures are only logged and nothing is posted to
     * the handler.
     */
    private void AddReadRecord(final String user_id, final String id) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    mHttpService.AddReadRecord(user_id, id);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v == back) {
            // Back and home both just close this screen.
            finish();
        }
        if (v == home) {
            finish();
        }

    }


    /**
     * Keeps a reference to the list it is given, so appends by the activity show after
     * notifyDataSetChanged.
     */
    public class XFFCGridAdapter extends BaseAdapter {

        protected List<Map<String, String>> list;
        protected LayoutInflater mInflater;
        private Application application;

        private ImageLoader imageLoader;

        public XFFCGridAdapter(Context context, List<Map<String, String>> list_g) {
            list = list_g;
            mInflater = LayoutInflater.from(context);
            application = Application.getInstance();
            imageLoader = ImageLoader.getInstance();
            imageLoader.init(application.getConfig(context));
        }

        public int getCount() {
            return list.size();
        }

        public Object getItem(int position) {
            return list.get(position);
        }

        public long getItemId(int position) {
            // The row position doubles as the item id.
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates a cell only when no recycled view is offered, caching the child lookups in
            // a ViewHolder stored as the view's tag.
            if (convertView == null) {
                convertView = mInflater.inflate(
                        R.layout.xffc_grid, null);
                holder = new ViewHolder();
                holder.iv_url = (ImageView) convertView.findViewById(R.id.iv_url);
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            String url = list.get(position).get("pic");
            String name = list.get(position).get("title");
            String desc = list.get(position).get("content");
            String record = list.get(position).get("record");
            // "1" greys the title and "0" sets the normal font colour; any other value, such as
            // the empty string used without a user, keeps whatever colour the recycled view had.
            if (record.equals("1")) {
                holder.tv_name.setTextColor(convertView.getResources().getColor(R.color.plan_gray));
            } else if (record.equals("0")) {
                holder.tv_name.setTextColor(convertView.getResources().getColor(R.color.main_font));
            }
            holder.tv_name.setText(name);
            holder.tv_desc.setText(desc);
            System.out.println(url);
            if (!"".equals(url)) {
                // The placeholder drawable covers loading, empty URI and failure; images are
                // cached in memory and on disk, and RoundedBitmapDisplayer with radius 0 draws
                // square corners.
                imageLoader.displayImage(url, holder.iv_url,
                        new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.xffc_xjgr)
                                .showImageForEmptyUri(R.drawable.xffc_xjgr).showImageOnFail(R.drawable.xffc_xjgr)
                                .cacheInMemory(true).cacheOnDisc(true).displayer(new RoundedBitmapDisplayer(0)).build(),
                        application.getAnimateFirstDisplayListener());
            } else {
                // A recycled cell drops the last item's picture, and a load still on the way for it.
                imageLoader.cancelDisplayTask(holder.iv_url);
                holder.iv_url.setImageResource(R.drawable.xffc_xjgr);
            }
            return convertView;
        }

        private class ViewHolder {
            ImageView iv_url;
            TextView tv_name;
            TextView tv_desc;
        }

    }

}
