/*
 * Fetches one set of activity figures for the user and company stored in preferences and fills two
 * groups of labels: the tv_p_ fields from "userRecord" and the tv_c_ fields from "companyRecord"
 * plus the top-level "pm". onCreate calls init to bind views and hide the scroll view, then
 * xuexijiluXN shows loadingDialog and starts the request on a worker thread. The worker puts the
 * response in the json field and posts a message; mHandler parses it on the main thread, reveals
 * the scroll view and dismisses the dialog.
 */
package com.soldadex;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.prilazo.utillibrary.SharedPreferencesUtil;
import com.soldadex.httpservice.UserHtttpService;
import com.soldadex.widget.CustomDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class XXJLActivity extends Activity implements View.OnClickListener {


    private ImageView back, home;
    private CustomDialog loadingDialog;
    private String user_id;
    private String company_id;
    /**
     * Written by the worker thread just before it posts WHAT_SUCCES and read only in mHandler.
     */
    private JSONObject json = null;
    private ScrollView sv_xxjl;
    private TextView tv_p_zjf, tv_p_dlcs, tv_p_fbxd, tv_p_gksp, tv_p_dtjf, tv_p_llcs, tv_p_dzjf, tv_p_fbpl;
    private TextView tv_c_dwmc, tv_c_dwjf, tv_c_fbxd, tv_c_gksp, tv_c_dtjf, tv_c_dwpm, tv_c_dzjf, tv_c_fbpl;

    private static final int WHAT_SUCCES = 1;
    private static final int WHAT_FAIL = -1;
    /**
     * Created during field initialisation, so it is bound to the main thread's looper and may
     * touch the views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_SUCCES:
                    try {
                        String result = json.getString("result");
                        // Any result other than "success" still reveals the scroll view, with the
                        // labels left as the layout defines them.
                        if (result.equals("success")) {
                            JSONObject userRecord = json.getJSONObject("userRecord");
                            JSONObject companyRecord = json.getJSONObject("companyRecord");
                            String p_zjf = userRecord.getString("yhjf").toString();//积分
                            String p_dlcs = userRecord.getString("dlcs").toString();//登陆次数
                            String p_fbxd = userRecord.getString("wxd").toString();//微心得
                            String p_gksp = userRecord.getString("time").toString();//观看视频
                            String p_dtjf = userRecord.getString("dt").toString();//答题积分
                            String p_llcs = userRecord.getString("mkcs").toString();//浏览频道
                            String p_dzjf = userRecord.getString("dz").toString();//点赞积分
                            // The comment count is the sum of two integer fields: spcs 3 and xwcs
                            // 4 show as "7".
                            String p_fbpl = (userRecord.getInt("spcs") + userRecord.getInt("xwcs")) + "";//发布评论
                            tv_p_zjf.setText(p_zjf);
                            tv_p_dlcs.setText("登陆次数：" + p_dlcs);
                            tv_p_fbxd.setText("发表心得：" + p_fbxd);
                            tv_p_gksp.setText("观看视频：" + p_gksp);
                            tv_p_dtjf.setText("答题积分：" + p_dtjf);
                            tv_p_llcs.setText("浏览次数：" + p_llcs);
                            tv_p_dzjf.setText("点赞次数：" + p_dzjf);
                            tv_p_fbpl.setText("发表评论：" + p_fbpl);

                            String c_dwmc = companyRecord.getString("realName").toString();
                            String c_dwjf = companyRecord.getString("yhjf").toString();
                            String c_fbxd = companyRecord.getString("wxd").toString();
                            String c_gksp = companyRecord.getString("time").toString();
                            String c_dtjf = companyRecord.getString("dt").toString();
                            // The rank is read from the top level of the response, not from
                            // companyRecord.
                            String c_dwpm = json.getString("pm").toString();
                            String c_dzjf = companyRecord.getString("dz").toString();
                            String c_fbpl = (companyRecord.getInt("spcs") + companyRecord.getInt("xwcs")) + "";
                            tv_c_dwmc.setText(c_dwmc);
                            tv_c_dwjf.setText("单位积分：" + c_dwjf);
                            tv_c_fbxd.setText("发表心得：" + c_fbxd);
                            tv_c_gksp.setText("观看视频：" + c_gksp);
                            tv_c_dtjf.setText("答题积分：" + c_dtjf);
                            tv_c_dwpm.setText("单位排名：" + c_dwpm);
                            tv_c_dzjf.setText("点赞次数：" + c_dzjf);
                            tv_c_fbpl.setText("发表评论：" + c_fbpl);
                        }
                    } catch (JSONException e) {
                        // A parse error midway leaves earlier labels filled and later ones
                        // unchanged; the view is still shown below.
                        e.printStackTrace();
                    }
                    // Reached after both success and parse failure, so the dialog is dismissed
                    // either way.
                    sv_xxjl.setVisibility(View.VISIBLE);
                    loadingDialog.dismiss();
                    break;
                case WHAT_FAIL:
                    loadingDialog.dismiss();
                    // A request exception shows a toast and leaves the scroll view hidden.
                    Toast.makeText(getApplicationContext(), "接口异常！", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xxjl);
        init();
        xuexijiluXN(user_id, company_id);
    }

    private void init() {
        loadingDialog = new CustomDialog(this);
        // Both ids come from preferences and are passed unchanged to the request.
        user_id = SharedPreferencesUtil.getString(getApplicationContext(), "user_id");
        company_id = SharedPreferencesUtil.getString(getApplicationContext(), "company_id");
        TextView title = (TextView) findViewById(R.id.title);
        title.setText("学习记录");
        back = (ImageView) findViewById(R.id.back);
        home = (ImageView) findViewById(R.id.home);
        back.setOnClickListener(this);
        home.setOnClickListener(this);
        sv_xxjl = (ScrollView) findViewById(R.id.sv_xxjl);
        // Hidden until a WHAT_SUCCES message arrives.
        sv_xxjl.setVisibility(View.GONE);
        tv_p_zjf = (TextView) findViewById(R.id.p_zjf);
        tv_p_dlcs = (TextView) findViewById(R.id.p_dlcs);
        tv_p_fbxd = (TextView) findViewById(R.id.p_fbxd);
        tv_p_gksp = (TextView) findViewById(R.id.p_gksp);
        tv_p_dtjf = (TextView) findViewById(R.id.p_dtjf);
        tv_p_llcs = (TextView) findViewById(R.id.p_llcs);
        tv_p_dzjf = (TextView) findViewById(R.id.p_dzjf);
        tv_p_fbpl = (TextView) findViewById(R.id.p_fbpl);
        tv_c_dwmc = (TextView) findViewById(R.id.c_dwmc);
        tv_c_dwjf = (TextView) findViewById(R.id.c_dwjf);
        tv_c_fbxd = (TextView) findViewById(R.id.c_fbxd);
        tv_c_gksp = (TextView) findViewById(R.id.c_gksp);
        tv_c_dtjf = (TextView) findViewById(R.id.c_dtjf);
        tv_c_dwpm = (TextView) findViewById(R.id.c_dwpm);
        tv_c_dzjf = (TextView) findViewById(R.id.c_dzjf);
        tv_c_fbpl = (TextView) findViewById(R.id.c_fbpl);
    }

    private void xuexijiluXN(final String user_id, final String company_id) {
        // The dialog is shown on the calling thread before the worker starts, and each handler
        // branch dismisses it.
        loadingDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A new UserHtttpService is created for each call instead of being kept in a
                    // field.
                    json = new UserHtttpService(XXJLActivity.this).xuexijiluXN(user_id, company_id);
                    mHandler.sendEmptyMessage(WHAT_SUCCES);
                } catch (Exception e) {
                    mHandler.sendEmptyMessage(WHAT_FAIL);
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

}
